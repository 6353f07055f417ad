/*
 * Adapter for an album's tracks, showing index, name, duration, favourite state and download
 * state; all actions go to an AlbumListener supplied by the owning screen. A tap on the heart
 * calls setCollectionStatus, and a tap on the download icon calls downLoadMusic or shows a toast,
 * depending on the state. Tapping a row builds a play order that starts at that track and calls
 * playSelectMusic. isCurPlaying on each DeviceMusicInfo holds the highlight state, which row taps
 * rewrite here.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.util.DateUtils;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑里的歌曲列表：点歌从这首开始播放整张专辑，右边收藏、下载到设备
 */
public class AlbumsInfoAdapter extends BaseAdapter {
	Context mContext;
	List<DeviceMusicInfo> mDeviceMusicInfoList = new ArrayList<DeviceMusicInfo>();
	DeviceInfo mDevice;
	AlbumListener mAlbumListener;

	public AlbumsInfoAdapter(Context mContext, DeviceInfo mDevice, AlbumListener mAlbumListener) {
		this.mContext = mContext;
		this.mDevice = mDevice;
		this.mAlbumListener = mAlbumListener;
	}

	/**
	 * Replaces the adapter's copy of the tracks with the contents of the given list.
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_albums_info, null);
			viewHolder.album_cover_img = (ImageView) convertView.findViewById(R.id.album_cover_img);
			viewHolder.music_name_tv = (TextView) convertView.findViewById(R.id.music_name_tv);
			viewHolder.music_time_tv = (TextView) convertView.findViewById(R.id.music_time_tv);
			viewHolder.collection_img = (ImageView) convertView.findViewById(R.id.collection_img);
			viewHolder.down_load_img = (ImageView) convertView.findViewById(R.id.down_load_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final DeviceMusicInfo deviceMusicInfo = mDeviceMusicInfoList.get(position);
		// This adapter loads no covers itself; it uses a drawable already on the item, or else the
		// default music icon.
		if (deviceMusicInfo.mDrawable != null) {
			viewHolder.album_cover_img.setImageDrawable(deviceMusicInfo.mDrawable);
		} else {
			viewHolder.album_cover_img.setImageResource(R.drawable.music_icon_music);
		}
		// Numbering is 1-based, e.g. position 0 shows 1. before the song name.
		viewHolder.music_name_tv.setText((position + 1) + ". " + deviceMusicInfo.getSongName());
		if (deviceMusicInfo.isCurPlaying) {
			viewHolder.music_name_tv.setTextColor(mContext.getResources().getColor(R.color.ap_titile_color));
		} else {
			viewHolder.music_name_tv.setTextColor(mContext.getResources().getColor(R.color.music_color));
		}
		// Total seconds are formatted by DateUtils into minutes and seconds.
		viewHolder.music_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(deviceMusicInfo.getTotal_time_sec(), false));
		if (deviceMusicInfo.isCollection()) {
			viewHolder.collection_img.setImageResource(R.drawable.music_details_love_press);
		} else {
			viewHolder.collection_img.setImageResource(R.drawable.music_details_love);
		}
		// Only states 1 and 4 show the pressed icon; the tap handler below treats 0 and 3 as
		// downloadable and 2 as in progress.
		if (deviceMusicInfo.getDownloadedState() == 1 || deviceMusicInfo.getDownloadedState() == 4) {
			viewHolder.down_load_img.setImageResource(R.drawable.music_details_download_press);
		} else {
			viewHolder.down_load_img.setImageResource(R.drawable.music_details_download);
		}
		viewHolder.collection_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlbumListener != null) {
					mAlbumListener.setCollectionStatus(deviceMusicInfo);
				}
			}
		});
		viewHolder.down_load_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps in states 1, 4 or any other value do nothing.
				if (deviceMusicInfo.getDownloadedState() == 0 || deviceMusicInfo.getDownloadedState() == 3) {
					if (mAlbumListener != null) {
						mAlbumListener.downLoadMusic(mDevice, deviceMusicInfo);
					}
				} else if (deviceMusicInfo.getDownloadedState() == 2) {
					ToastUtils.showShort(mContext, R.string.ZhengZaiXiaZai);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从点中的这首开始，接着放专辑里的其余歌曲
				List<Integer> music_list_id_array = new ArrayList<Integer>();
				// Rotated play order, e.g. for tracks t0..t4 and a tap on position 2, the ids run
				// t2, t3, t4, t0, t1.
				for (int i = position; i < mDeviceMusicInfoList.size(); i++) {
					music_list_id_array.add(mDeviceMusicInfoList.get(i).getTrack_id());
				}
				for (int i = 0; i < position; i++) {
					music_list_id_array.add(mDeviceMusicInfoList.get(i).getTrack_id());
				}
				// Clear every flag first so that only the tapped track is highlighted after the
				// refresh.
				for (DeviceMusicInfo info : mDeviceMusicInfoList) {
					info.isCurPlaying = false;
				}
				deviceMusicInfo.isCurPlaying = true;
				// The redraw happens before the callback, so the highlight moves even when
				// mAlbumListener is null.
				notifyDataSetChanged();
				if (mAlbumListener != null) {
					mAlbumListener.playSelectMusic(mDevice, deviceMusicInfo, music_list_id_array);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView album_cover_img;
		TextView music_name_tv;
		TextView music_time_tv;
		ImageView collection_img;
		ImageView down_load_img;
	}

	/**
	 * Implemented by the owning screen; if it is null, icon taps do nothing and row taps only move
	 * the highlight.
	 */
	public interface AlbumListener {
		void setCollectionStatus(DeviceMusicInfo deviceMusicInfo);

		void playSelectMusic(DeviceInfo mDevice, DeviceMusicInfo deviceMusicInfo, List<Integer> music_list_id_array);

		void downLoadMusic(DeviceInfo mDevice, DeviceMusicInfo deviceMusicInfo);
	}
}
