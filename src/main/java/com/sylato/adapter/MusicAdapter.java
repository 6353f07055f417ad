/*
 * Binds DeviceMusicInfo songs to rows and forwards row actions to a MusicInterface listener. Flags
 * set before binding decide the layout and which buttons show: isKeerPerLive picks the inflated
 * layout, while isHistoryMusic, isLocalMusic and isFavorite control the download and favourite
 * icons and choose which delete callback fires. Tapping a row asks the listener to play that one
 * track, and tapping the download icon sends a request straight to the channel manager for the
 * device's UID. Each handler looks the song up by position when clicked, so it acts on the list as
 * it is at that moment.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.util.ToastUtils;
import com.sylato.widget.AlwaysMarqueeTextView;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends BaseAdapter {
	Context mContext;
	List<DeviceMusicInfo> mDeviceMusicInfoList = new ArrayList<DeviceMusicInfo>();
	private MusicInterface mMusicListener;
	/**
	 * Read only when a new row is inflated, so changing it after rows exist leaves recycled rows
	 * on their old layout.
	 */
	private boolean isKeerPerLive;
	private boolean isLocalMusic;
	boolean isFavorite;
	boolean isHistoryMusic;

	/**
	 * Device passed along with play requests; its UID addresses download requests.
	 */
	DeviceInfo mDevice;

	public MusicAdapter(Context context, DeviceInfo device, MusicInterface listener) {
		this.mContext = context;
		this.mDevice = device;
		this.mMusicListener = listener;
		
	}

	public void setIsKeerPerLive(boolean isKeerPerLive) {
		this.isKeerPerLive = isKeerPerLive;
	}
	public void isMyFavoriteAdapter(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
	
	public void isLocalMusic(boolean isLocalMusic) {
		this.isLocalMusic = isLocalMusic;
	}
	

	/**
	 * Replaces the whole list; the caller's list must be non-null.
	 */
	public void setData(List<DeviceMusicInfo> list) {
		mDeviceMusicInfoList.clear();
		mDeviceMusicInfoList.addAll(list);
		notifyDataSetChanged();
	}

	public void isHistoryMusic(boolean isHistoryMusic) {
		this.isHistoryMusic = isHistoryMusic;
	}
	
	public void setListener(MusicInterface l){
		this.mMusicListener = l;
	}
	

	@Override
	public int getCount() {
		return mDeviceMusicInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceMusicInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View pView, ViewGroup arg2) {
		final ViewHolder holder;

		if (pView == null) {
			holder = new ViewHolder();
			// Both layouts must contain all four ids looked up below, since the holder keeps
			// whatever findViewById returns.
			if(isKeerPerLive){
				pView = View.inflate(mContext, R.layout.item_keerper_history_music, null);
			}else{
				pView = View.inflate(mContext, R.layout.item_collection_music, null);
			}
			holder.collection_music_name_tv = (AlwaysMarqueeTextView) pView
					.findViewById(R.id.collection_music_name_tv);
			holder.collection_music_del_img = (ImageView) pView
					.findViewById(R.id.collection_music_del_img);
			holder.collection_music_img = (ImageView) pView
					.findViewById(R.id.collection_music_img);
			holder.download_music_img = (ImageView) pView
					.findViewById(R.id.download_music_img);
			

			pView.setTag(holder);
		} else {
			holder = (ViewHolder) pView.getTag();
		}

		DeviceMusicInfo deviceMusicInfo = mDeviceMusicInfoList.get(position);
		// The favourite icon follows isCollection on every bind, including rows where the icon is
		// then hidden.
		if (deviceMusicInfo.isCollection()) {
			holder.collection_music_img
					.setImageResource(R.drawable.music_details_love_press);
		} else {
			holder.collection_music_img
					.setImageResource(R.drawable.music_details_love);
		}
		
		// History takes precedence over the other flags: with isHistoryMusic set, both icons are
		// hidden whatever else is set.
		if(isHistoryMusic){
			holder.download_music_img.setVisibility(View.GONE);
			holder.collection_music_img.setVisibility(View.GONE);
		}else{
			if (isLocalMusic) {
				holder.download_music_img.setVisibility(View.GONE);
				holder.collection_music_img.setVisibility(View.VISIBLE);
			} else if(isFavorite){
				holder.download_music_img.setVisibility(View.GONE);
				holder.collection_music_img.setVisibility(View.GONE);
			}
		}
		
			// Downloaded states 0 and 2 share one icon, and states 1 and 4 share another. Any
			// other state, such as 3, leaves the icon the row already had.
			if (deviceMusicInfo.getDownloadedState() == 0) {
				holder.download_music_img.setImageResource(R.drawable.music_details_download);
			} else if(deviceMusicInfo.getDownloadedState() == 2){
				holder.download_music_img.setImageResource(R.drawable.music_details_download); // 正在下载中
			} else if(deviceMusicInfo.getDownloadedState() == 1 || deviceMusicInfo.getDownloadedState() == 4){
				holder.download_music_img.setImageResource(R.drawable.add_tbn_edit_yes);
			}
		
		holder.collection_music_name_tv.setText(deviceMusicInfo.getSongName());
		//播放
		pView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//喜马拉雅的list直接播放单首音乐
				DeviceMusicInfo info = mDeviceMusicInfoList.get(position);
				List<Integer> mFilelist = new ArrayList<Integer>();
				// A single-element list holding only this song's track id, so the listener is
				// handed just this one track to play.
				mFilelist.add(info.getTrack_id());
				if(mMusicListener != null){
					mMusicListener.playFavoriteMusic(mDevice, info, mFilelist);
				}
			}
		});
		//删除
		holder.collection_music_del_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceMusicInfo info = mDeviceMusicInfoList.get(position);
				List<Integer> mFilelist = new ArrayList<Integer>();
				mFilelist.add(info.getTrack_id());
				
				if (mMusicListener != null) {
					// The first matching flag picks the callback, in the order history, favourite,
					// local. With none of them set, the tap does nothing.
					if (isHistoryMusic) {
						mMusicListener.delLastTimeMusic(info);
					}else if (isFavorite) {
						mMusicListener.delMyFavoriteMusic(info);
					} else if (isLocalMusic) {
						mMusicListener.delLocalMusic(info);
					}
				}
			}
		});
		//下载
		holder.download_music_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceMusicInfo info = mDeviceMusicInfoList.get(position);
				// States 0 and 3 start a download by track id, state 2 only shows a short toast,
				// and any other state is ignored.
				if (info.getDownloadedState() == 0 || info.getDownloadedState() == 3) {
					CPPPPIPCChannelManagement.getInstance().downLoadXMLYMusic(mDevice.UID, info.getTrack_id());
				} else if (info.getDownloadedState() == 2) {
					ToastUtils.showShort(mContext, R.string.ZhengZaiXiaZai);
				}  
			}
		});
		
		holder.collection_music_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A favourite toggle is passed to the listener only in local-music mode; in every
				// other mode the tap does nothing.
				if (isLocalMusic) {
					DeviceMusicInfo musicInfo = mDeviceMusicInfoList.get(position);
					if (mMusicListener != null) {
						mMusicListener.setCollectionStatus(musicInfo);
					}
				}
			}
		});

		return pView;
	}

	class ViewHolder {
		ImageView collection_music_del_img;
		ImageView collection_music_img;
		ImageView download_music_img;
		AlwaysMarqueeTextView collection_music_name_tv;
	}

	/**
	 * Callbacks the host implements to act on songs. This adapter itself calls playFavoriteMusic,
	 * delLastTimeMusic, delMyFavoriteMusic, delLocalMusic and setCollectionStatus.
	 */
	public interface MusicInterface{
		void playFavoriteMusic(DeviceInfo device,DeviceMusicInfo musicInfo, List<Integer> mXmlyFilelist);
		
		void playHistoryMusic(DeviceInfo device,DeviceMusicInfo info);
		
		void delMyFavoriteMusic(DeviceMusicInfo musicInfo);

		void delLastTimeMusic(DeviceMusicInfo musicInfo);
		
		void setCollectionStatus(DeviceMusicInfo musicInfo);
		
		void delLocalMusic(DeviceMusicInfo info);
		
		void downLoadMusic(DeviceInfo device,DeviceMusicInfo musicInfo);
		
	}
}
