/*
 * List adapter that binds XiMaLaYaAlbum items to rows showing cover, name and play count; it marks
 * the album the device is playing and opens AlbumsInfoActivity on tap. setData replaces the
 * adapter's own copy of the list. getView recycles rows through ViewHolder, loads covers with
 * ImageLoader and caches each loaded bitmap on its album. The device, current track and playState
 * given to the constructor drive the playing marker and are also passed as extras to the details
 * screen.
 */
package com.sylato.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.bean.XiMaLaYaAlbum;
import com.velbevo.AlbumsInfoActivity;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐库分类展开后的专辑列表：封面、名称、播放次数；正在播放的专辑有标记，点专辑进入专辑详情
 */
public class AlbumsAdapter extends BaseAdapter {
	Context mContext;
	DeviceInfo mDevice;
	DeviceMusicInfo mCurPlayMusicInfo;
	/**
	 * Set by the constructor and not updated by this class; only 0, 3 and 4 count as playing in
	 * isPlayingAlbum.
	 */
	int playState;
	List<XiMaLaYaAlbum> mAlbumList = new ArrayList<XiMaLaYaAlbum>();

	public AlbumsAdapter(Context mContext, DeviceInfo mDevice, DeviceMusicInfo mCurPlayMusicInfo, int playState) {
		this.mContext = mContext;
		this.mDevice = mDevice;
		this.mCurPlayMusicInfo = mCurPlayMusicInfo;
		this.playState = playState;
	}

	/**
	 * Copies into the adapter's own list, so later changes to the caller's list don't show until
	 * setData runs again; null clears the list.
	 */
	public void setData(List<XiMaLaYaAlbum> list) {
		mAlbumList.clear();
		if (list != null) {
			mAlbumList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAlbumList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAlbumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_albums, null);
			holder.album_img = (ImageView) convertView.findViewById(R.id.album_img);
			holder.album_name_tv = (TextView) convertView.findViewById(R.id.album_name_tv);
			holder.album_play_count_tv = (TextView) convertView.findViewById(R.id.album_play_count_tv);
			holder.album_playing_img = (ImageView) convertView.findViewById(R.id.album_playing_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final XiMaLaYaAlbum album = mAlbumList.get(position);
		holder.album_name_tv.setText(album.getAlbumName());
		holder.album_play_count_tv.setText("" + album.getPlay_count());
		if (ImageLoader.getInstance().isInited()) {
			// A recycled row may still have a pending load for another album's cover; cancelling
			// it stops that image from landing on this row.
			ImageLoader.getInstance().cancelDisplayTask(holder.album_img);
		}
		// Once a cover has loaded it is kept on the album object, so scrolling back shows it
		// without a new request and the tap can pass it on.
		if (album.mBitmap != null) {
			holder.album_img.setImageBitmap(album.mBitmap);
		} else {
			holder.album_img.setImageResource(R.drawable.music_icon_music);
			if (album.getCover_url_large() != null && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(album.getCover_url_large(), holder.album_img,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								album.mBitmap = loadedImage;
							}
						});
			}
		}
		if (isPlayingAlbum(album)) {
			holder.album_playing_img.setVisibility(View.VISIBLE);
		} else {
			holder.album_playing_img.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AlbumsInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("album", album);
				// mBitmap stays null until the cover has loaded, so the details screen may receive
				// no image.
				bundle.putParcelable("album_img", album.mBitmap);
				bundle.putInt("playState", playState);
				bundle.putSerializable("DeviceMusicInfo", mCurPlayMusicInfo);
				bundle.putSerializable("deviceInfo", mDevice);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Matches by album name only, e.g. playState 3 with the current track's album name equal to
	 * this album's shows the marker, while playState 1 never does.
	 */
	private boolean isPlayingAlbum(XiMaLaYaAlbum album) {
		return (playState == 0 || playState == 3 || playState == 4) && mCurPlayMusicInfo != null && album.getAlbumName() != null
				&& album.getAlbumName().equals(mCurPlayMusicInfo.getAlbumName());
	}

	class ViewHolder {
		ImageView album_img;
		TextView album_name_tv;
		TextView album_play_count_tv;
		ImageView album_playing_img;
	}
}
