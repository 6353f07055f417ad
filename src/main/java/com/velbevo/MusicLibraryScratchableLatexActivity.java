/*
 * Adds to MusicLibraryActivity a grid of music tags, each cell paired with one album. After the
 * parent's setup, initView builds AlbumAdapter with the device, a loading dialog and a handler,
 * then calls getMusicTags. That call keeps only tag names equal to four string resources and
 * starts one getTagAlbum request for each match. Each album answer is stored in musicTagsMap under
 * its tag name, and the adapter gets the name list and the map again, so cells fill in as the
 * answers arrive, in any order.
 */
package com.velbevo;

import android.os.Handler;
import android.widget.GridView;

import com.sylato.util.LogHelper;
import com.sylato.widget.LoadingDialog;
import com.wise.brasalix.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.velbevo.adapter.AlbumAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宫格式的音乐库：上面是电台、纯音乐、古典、电子四个音乐标签，每格是这个标签最热的专辑，点一下让音箱播放；
 * 下面是分类，点分类进入这个分类的专辑列表（AlbumPlaylistActivity）
 */
public class MusicLibraryScratchableLatexActivity extends MusicLibraryActivity {
	private GridView music_gv;
	private AlbumAdapter mAlbumAdapter;
	private LoadingDialog dialog;
	private Handler mHandler = new Handler();
	private List<String> tagNameList = new ArrayList<String>();
	private Map<String, Album> musicTagsMap = new HashMap<String, Album>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_music_library_scratchable_latex;
	}

	@Override
	protected void initView() {
		super.initView();
		mCategoryAdapter.isKeerPerLive(true);
		music_gv = (GridView) findViewById(R.id.music_gv);
		mAlbumAdapter = new AlbumAdapter(this, mDeviceInfo);
		dialog = new LoadingDialog(this);
		dialog.setCancelable(true);
		mAlbumAdapter.setDialog(dialog);
		// The adapter gets the dialog and this handler; onDestroy clears the handler and dismisses
		// the dialog.
		mAlbumAdapter.setHander(mHandler);
		music_gv.setAdapter(mAlbumAdapter);
		getMusicTags();
	}

	/** 音乐分类（category 2）的标签，只显示这四个 */
	private void getMusicTags() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("category_id", "2");
		map.put("type", "0");
		CommonRequest.getTags(map, new IDataCallBack<TagList>() {
			@Override
			public void onSuccess(TagList tagList) {
				for (Tag tag : tagList.getTagList()) {
					String tagName = tag.getTagName();
					if (tagName.equals(getString(R.string.DianTai)) || tagName.equals(getString(R.string.ChunYinLe))
							|| tagName.equals(getString(R.string.GuDian)) || tagName.equals(getString(R.string.DianZi))) {
						// A repeated tag name adds only one cell, though its album request still
						// runs again and the last answer wins.
						if (!tagNameList.contains(tagName)) {
							tagNameList.add(tagName);
						}
						getTagAlbum(tagName);
					}
				}
				// Runs before any album answer can arrive, so the map may still lack entries for
				// these names.
				mAlbumAdapter.setData(tagNameList, musicTagsMap);
			}

			@Override
			public void onError(int code, String message) {
				LogHelper.d("getTags code = " + code + ", message = " + message);
			}
		});
	}

	/** 标签最热的专辑 */
	private void getTagAlbum(final String tagName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("category_id", "2");
		map.put("tag_name", tagName);
		map.put("calc_dimension", "1");
		// Page 1 with a count of 1 asks for only the first album under the tag.
		map.put("page", "1");
		map.put("count", "1");
		CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
			@Override
			public void onSuccess(AlbumList albumList) {
				// A tag with no albums keeps its name in tagNameList but gets no map entry.
				if (albumList.getAlbums() != null && albumList.getAlbums().size() > 0) {
					musicTagsMap.put(tagName, albumList.getAlbums().get(0));
					mAlbumAdapter.setData(tagNameList, musicTagsMap);
				}
			}

			@Override
			public void onError(int code, String message) {
				LogHelper.d("getAlbumList " + tagName + " code = " + code + ", message = " + message);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears any messages the adapter may have posted to this handler after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
