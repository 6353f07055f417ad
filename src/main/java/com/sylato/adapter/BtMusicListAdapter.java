/*
 * Adapter for a device's play queue: each row shows a 1-based index, the song name, a second line
 * and a playing marker for the track whose isCurPlaying is set. setData copies the given list, and
 * setisXMLY switches the second line between album name and singer name; both refresh the list.
 */
package com.sylato.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.bean.DeviceMusicInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙音箱的播放列表（存储卡里的歌，或喜马拉雅列表 isXMLY）：正在放的那首高亮
 */
public class BtMusicListAdapter extends BaseAdapter {
	Context mContext;
	List<DeviceMusicInfo> mMusicList = new ArrayList<DeviceMusicInfo>();
	/**
	 * Defaults to false, so rows show singer names until setisXMLY(true) is called.
	 */
	boolean isXMLY = false;

	public BtMusicListAdapter(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Null leaves the list empty.
	 */
	public void setData(List<DeviceMusicInfo> list) {
		this.mMusicList.clear();
		if (list != null) {
			this.mMusicList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void setisXMLY(boolean isXMLY) {
		this.isXMLY = isXMLY;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMusicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_bt_music_list, null);
			viewHolder.music_index_tv = (TextView) convertView.findViewById(R.id.music_index_tv);
			viewHolder.music_name_tv = (TextView) convertView.findViewById(R.id.music_name_tv);
			viewHolder.singer_name_tv = (TextView) convertView.findViewById(R.id.singer_name_tv);
			viewHolder.music_playing_img = (ImageView) convertView.findViewById(R.id.music_playing_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DeviceMusicInfo deviceMusicInfo = mMusicList.get(position);
		viewHolder.music_index_tv.setText("" + (position + 1));
		viewHolder.music_name_tv.setText(deviceMusicInfo.getSongName());
		if (isXMLY) {
			// 喜马拉雅的歌显示所属专辑
			viewHolder.singer_name_tv.setText(deviceMusicInfo.getAlbumName() == null ? "" : deviceMusicInfo.getAlbumName());
		} else {
			// A null name is replaced with an empty string.
			viewHolder.singer_name_tv.setText(deviceMusicInfo.getSingerName() == null ? "" : deviceMusicInfo.getSingerName());
		}
		if (deviceMusicInfo.isCurPlaying) {
			viewHolder.music_playing_img.setVisibility(View.VISIBLE);
			viewHolder.music_name_tv.setTextColor(mContext.getResources().getColor(R.color.ap_titile_color));
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not a
			// row is playing.
			viewHolder.music_playing_img.setVisibility(View.INVISIBLE);
			viewHolder.music_name_tv.setTextColor(mContext.getResources().getColor(R.color.music_color));
		}
		return convertView;
	}

	class ViewHolder {
		TextView music_index_tv;
		TextView music_name_tv;
		TextView singer_name_tv;
		ImageView music_playing_img;
	}
}
