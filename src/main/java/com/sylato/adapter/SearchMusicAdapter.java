/*
 * Displays device music entries as list rows and reuses inflated rows through a view holder. Each
 * row shows the song name, the album name in brackets, and collection and download icons chosen
 * from the entry's state. In keeperplus mode the currently playing row is highlighted with a play
 * animation that runs or stops following the host activity's pause flag. Taps on the heart icon
 * and on the whole row go to the SearchMusicListener given at construction. Taps on the download
 * icon send a download request for the track to the device's UID through the
 * CPPPPIPCChannelManagement singleton.
 */
package com.sylato.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.AlwaysMarqueeTextView;
import com.wise.brasalix.R;
import com.velbevo.MusicLibraryKeeperPlusActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Starts empty, so getCount is 0 until setData supplies entries.
	 */
	List<DeviceMusicInfo> mDeviceMusicInfoList= new ArrayList<>();
	DeviceInfo mDevice;
	SearchMusicListener mSearchMusicListener;
	public SearchMusicAdapter(Context mContext,DeviceInfo mDevice,SearchMusicListener mSearchMusicListener) {
		this.mContext = mContext;
		this.mDevice = mDevice;
		this.mSearchMusicListener = mSearchMusicListener;
	}
	
	/**
	 * Copies the given entries into the adapter's own list, so later changes to the caller's list
	 * show only after another setData call.
	 */
	public void setData(List<DeviceMusicInfo> mDeviceMusicInfoList) {
		this.mDeviceMusicInfoList.clear();
		this.mDeviceMusicInfoList.addAll(mDeviceMusicInfoList);
		notifyDataSetChanged();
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
		// The id is just the position, so it does not follow an entry when setData reorders the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext,R.layout.item_search_music, null);
				viewHolder.album_name_tv = (AlwaysMarqueeTextView) convertView.findViewById(R.id.music_name_tv);
				viewHolder.singer_name_tv = (TextView) convertView.findViewById(R.id.singer_name_tv);
				viewHolder.collection_img = (ImageView) convertView.findViewById(R.id.collection_img);
				viewHolder.down_load_img = (ImageView) convertView.findViewById(R.id.down_load_img);
				viewHolder.keeperplus_music_play_anim =  (ImageView) convertView.findViewById(R.id.keeperplus_music_play_anim);
				// The heart icon is hidden once, when the row is inflated, and stays hidden on
				// recycled rows.
				if (UIFuntionUtil.isKeeperplus()){
					viewHolder.collection_img.setVisibility(View.GONE);
				}
				convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final DeviceMusicInfo deviceMusicInfo = mDeviceMusicInfoList.get(position);
		// Both branches set the text colours because recycled rows keep the colours of the entry
		// they showed before. The animation is started or stopped only when the context is
		// MusicLibraryKeeperPlusActivity.
		if (UIFuntionUtil.isKeeperplus()){
			if (deviceMusicInfo.isCurPlaying){
				viewHolder.keeperplus_music_play_anim.setVisibility(View.VISIBLE);
				viewHolder.album_name_tv.setTextColor(mContext.getResources().getColor(R.color.ap_titile_color));
				viewHolder.singer_name_tv.setTextColor(mContext.getResources().getColor(R.color.ap_titile_color));
				AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.keeperplus_music_play_anim.getDrawable();
				if (mContext instanceof MusicLibraryKeeperPlusActivity){
					if (((MusicLibraryKeeperPlusActivity)mContext).isNetWorkMusicPause){
						animationDrawable.stop();
					}else
					{
						animationDrawable.start();
					}
				}


			}else {
				viewHolder.album_name_tv.setTextColor(mContext.getResources().getColor(R.color.music_color));
				viewHolder.singer_name_tv.setTextColor(mContext.getResources().getColor(R.color.music_color));
				viewHolder.keeperplus_music_play_anim.setVisibility(View.GONE);
			}
		}
		//填充数据
		viewHolder.album_name_tv.setText(deviceMusicInfo.getSongName());
		// The album name goes into the singer text view, wrapped in corner brackets with two
		// trailing spaces.
		viewHolder.singer_name_tv.setText("《"+deviceMusicInfo.getAlbumName()+"》  ");
		if (deviceMusicInfo.isCollection()) {
			viewHolder.collection_img.setImageResource(R.drawable.music_details_love_press);
		}else {
			viewHolder.collection_img.setImageResource(R.drawable.music_details_love);
		}
		// States 0 and 2 show the download icon, and states 1 and 4 show the check icon. Any other
		// value, such as 3, leaves the icon the recycled row already had.
		if (deviceMusicInfo.getDownloadedState() == 0) {
			viewHolder.down_load_img.setImageResource(R.drawable.music_details_download);
		}else if (deviceMusicInfo.getDownloadedState() == 2) {
			viewHolder.down_load_img.setImageResource(R.drawable.music_details_download);
		}else if (deviceMusicInfo.getDownloadedState() == 1 || deviceMusicInfo.getDownloadedState() == 4) {
			viewHolder.down_load_img.setImageResource(R.drawable.add_tbn_edit_yes);
		}
		// The listeners are set again on every bind and read the entry by position at click time,
		// so they act on whatever the list holds at that position when tapped.
		viewHolder.collection_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceMusicInfo deviceMusicInfo = mDeviceMusicInfoList.get(position);
				if (mSearchMusicListener != null) {
					mSearchMusicListener.setCollectionStatus(deviceMusicInfo);
				}
			}
		});
		viewHolder.down_load_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceMusicInfo deviceMusicInfo = mDeviceMusicInfoList.get(position);
				// States 0 and 3 request a download by track id, and state 2 shows a toast. Other
				// states do nothing on tap.
				if (deviceMusicInfo.getDownloadedState() == 0) {
					//下载吧
					CPPPPIPCChannelManagement.getInstance().downLoadXMLYMusic(mDevice.UID, deviceMusicInfo.getTrack_id());
				}else if (deviceMusicInfo.getDownloadedState() == 3) {
					//下载吧
					CPPPPIPCChannelManagement.getInstance().downLoadXMLYMusic(mDevice.UID, deviceMusicInfo.getTrack_id());
				}else if (deviceMusicInfo.getDownloadedState() == 2) {
					ToastUtils.showShort(mContext,R.string.ZhengZaiXiaZai);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceMusicInfo deviceMusicInfo = mDeviceMusicInfoList.get(position);
				// A one-element id list is passed, so the listener gets only the tapped track as
				// its play list.
				List<Integer> music_list_id_array = new ArrayList<>();
				music_list_id_array.add(deviceMusicInfo.getTrack_id());
				if (mSearchMusicListener != null) {
					mSearchMusicListener.playSelectMusic(mDevice,deviceMusicInfo,music_list_id_array);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		AlwaysMarqueeTextView album_name_tv;
		TextView singer_name_tv;
		ImageView collection_img;
		ImageView down_load_img;
		ImageView keeperplus_music_play_anim;
	}

	/**
	 * Implemented by the host screen, which decides how collection changes and playback are
	 * carried out.
	 */
	public interface SearchMusicListener {
		void setCollectionStatus(DeviceMusicInfo deviceMusicInfo);
		void playSelectMusic(DeviceInfo mDevice, DeviceMusicInfo deviceMusicInfo, List<Integer> music_list_id_array);
	}
}
