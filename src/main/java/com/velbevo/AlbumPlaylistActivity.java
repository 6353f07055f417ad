/*
 * Pages through the album list of one category and lets the user either open an album's detail
 * screen or make the device play the whole album. onCreate reads the device, category and tag name
 * from the intent extras, builds the list and calls getAlbums, which requests page + 1 and appends
 * the answer. Scrolling to the last row loads the next page until a short page marks the end.
 * onResume registers a music callback with the XiMaLaYaMusicCallback singleton and asks the device
 * for its play status. The answers are kept in playState and mCurPlayMusicInfo and passed on to
 * the detail screen, while play results become toasts through mHandler.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceBlueToothMusicInfo;
import com.sylato.bean.DeviceBlueToothSystemInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.bean.XiMaLaYaAlbum;
import com.sylato.bean.XiMaLaYaCategory;
import com.sylato.manager.XiMaLaYaMusicCallback;
import com.sylato.manager.callbackif.XiMaLaYaMusicInterface;
import com.sylato.util.LogHelper;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.velbevo.adapter.AlbumPlaylistAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个分类的专辑列表（喜马拉雅，按热度分页）：点封面进入专辑详情，点专辑让音箱播放整张专辑
 */
public class AlbumPlaylistActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private ImageView back;
	private TextView title;
	private TextView category_name_tv;
	private TextView tips_tv;
	private ListView album_listview;
	private AlbumPlaylistAdapter mAlbumPlaylistAdapter;
	private MyProgressBar mProgressBar;

	private DeviceInfo mDeviceInfo;
	private XiMaLaYaCategory mXiMaLaYaCategory;
	private String tagName;
	/**
	 * Holds every loaded page in order; after each page the adapter is handed this same list
	 * again.
	 */
	private List<Album> mAlbumList = new ArrayList<Album>();
	/**
	 * Counts the pages already loaded. The request asks for page + 1, so the first request is page
	 * 1, and page only grows on success, so a failed page is asked for again on the next try.
	 */
	private int page = 0;
	/**
	 * Set when a response has no albums or fewer than ALBUMS_GETSIZE. For example, pages of 20, 20
	 * and then 7 albums stop paging after 47 rows.
	 */
	private boolean isLastPage;
	private final int ALBUMS_GETSIZE = 20;

	/**
	 * The device's last reported status. playState starts at 2 until the first status callback
	 * overwrites it, and both values go unchanged to AlbumsInfoActivity.
	 */
	private DeviceMusicInfo mCurPlayMusicInfo;
	private int playState = 2;

	private static final int MESSAGE_PLAY_SUCCESS = 1;
	private static final int MESSAGE_PLAY_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_playlist);
		Bundle bundle = getIntent().getExtras();
		// initView and getAlbums read the device and the category with no null check, so the
		// starting intent has to supply both extras.
		mDeviceInfo = (DeviceInfo) bundle.getSerializable("deviceInfo");
		mXiMaLaYaCategory = (XiMaLaYaCategory) bundle.getSerializable("XiMaLaYaCategory");
		tagName = bundle.getString("tagName");
		initView();
		getAlbums();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(tagName);
		category_name_tv = (TextView) findViewById(R.id.category_name_tv);
		category_name_tv.setText(mXiMaLaYaCategory.getCategory_name());
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		tips_tv.setVisibility(View.GONE);
		tips_tv.setOnClickListener(this);

		album_listview = (ListView) findViewById(R.id.album_listview);
		mAlbumPlaylistAdapter = new AlbumPlaylistAdapter(this);
		album_listview.setAdapter(mAlbumPlaylistAdapter);
		album_listview.setOnScrollListener(this);
		mAlbumPlaylistAdapter.setmAlbumClickListener(new AlbumPlaylistAdapter.AlbumClickListener() {
			@Override
			public void goXmlaAlbumDetail(Album album) {
				// Copies the SDK Album fields into a serializable XiMaLaYaAlbum so that they can
				// travel in the intent bundle; the id and the play count are cast to int.
				XiMaLaYaAlbum xiMaLaYaAlbum = new XiMaLaYaAlbum();
				xiMaLaYaAlbum.setAlbumID((int) album.getId());
				xiMaLaYaAlbum.setAlbumName(album.getAlbumTitle());
				xiMaLaYaAlbum.setCover_url_large(album.getCoverUrlLarge());
				xiMaLaYaAlbum.setPlay_count((int) album.getPlayCount());
				xiMaLaYaAlbum.setCatagory_id(album.getCategoryId());
				xiMaLaYaAlbum.setBaiduType(album.getComposedPriceType());
				Intent intent = new Intent(AlbumPlaylistActivity.this, AlbumsInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("album", xiMaLaYaAlbum);
				// The detail screen gets whatever status arrived last, which can still be the
				// initial value if the status request from onResume has not been answered yet.
				bundle.putInt("playState", playState);
				bundle.putSerializable("DeviceMusicInfo", mCurPlayMusicInfo);
				bundle.putSerializable("deviceInfo", mDeviceInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void playAllVoices(Album album) {
				// Devices reporting a P2P version above 12 get the command with an extra type
				// argument, here 0; older ones get the two-argument album play.
				if (mDeviceInfo.getP2pVersion() > 12) {
					CPPPPIPCChannelManagement.getInstance().playXMLYAlbumWithDifType(mDeviceInfo.UID, (int) album.getId(), 0);
				} else {
					CPPPPIPCChannelManagement.getInstance().playXMLYAlbum(mDeviceInfo.UID, (int) album.getId());
				}
			}
		});
	}

	/** 下一页专辑 */
	private void getAlbums() {
		// The progress bar is created on the first load and reused. Its showing state also marks a
		// request in flight, which onScrollStateChanged checks so that it does not start a second
		// one.
		if (mProgressBar == null) {
			mProgressBar = new MyProgressBar(this);
		}
		mProgressBar.show();
		Map<String, String> map = new HashMap<String, String>();
		// Asks for the category from the intent with calc_dimension 1, the next page number and a
		// page size of ALBUMS_GETSIZE.
		map.put("category_id", "" + mXiMaLaYaCategory.getCat_id());
		map.put("calc_dimension", "1");
		map.put("page", "" + (page + 1));
		map.put("count", "" + ALBUMS_GETSIZE);
		CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
			@Override
			public void onSuccess(AlbumList albumList) {
				// The answer can arrive after the user has left; returning here avoids touching
				// the views of a finishing activity.
				if (isFinishing()) {
					return;
				}
				mProgressBar.dismiss();
				page++;
				List<Album> albums = albumList.getAlbums();
				isLastPage = albums == null || albums.size() < ALBUMS_GETSIZE;
				if (albums != null) {
					mAlbumList.addAll(albums);
				}
				mAlbumPlaylistAdapter.setData(mAlbumList);
				// The tip text shows only when the whole list is still empty after this page;
				// otherwise it is hidden.
				if (mAlbumList.size() > 0) {
					tips_tv.setVisibility(View.GONE);
				} else {
					tips_tv.setText(R.string.WuGeQu);
					tips_tv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(int code, String message) {
				LogHelper.d("getAlbumList code = " + code + ", message = " + message);
				if (isFinishing()) {
					return;
				}
				mProgressBar.dismiss();
				// The failure tip appears only when nothing is loaded yet. With rows already
				// shown, only the toast appears. The tip is also the retry button in onClick.
				if (mAlbumList.size() <= 0) {
					tips_tv.setText(R.string.HuoQuShuJuShiBai);
					tips_tv.setVisibility(View.VISIBLE);
				}
				showToast(R.string.HuoQuShuJuShiBai);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callback is set before the status request so that its answer reaches this activity's
		// listener.
		setCallback();
		CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending toast messages so that none are handled after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (mProgressBar != null && mProgressBar.isShowing()) {
			mProgressBar.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.tips_tv:
			// Tapping the tip reloads only when the list is empty, which is when the tip shows the
			// failure or empty message.
			if (mAlbumList.size() <= 0) {
				getAlbums();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only once scrolling stops with the final adapter row visible. For example,
		// with 40 rows it loads when position 39 is the last visible one. isLastPage stops this at
		// the end of the category.
		if (scrollState == SCROLL_STATE_IDLE && !isLastPage
				&& album_listview.getLastVisiblePosition() == album_listview.getAdapter().getCount() - 1) {
			// Skips the call while an earlier page request still shows the progress bar.
			if (mProgressBar == null || !mProgressBar.isShowing()) {
				getAlbums();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Play results are sent through this handler, so the toast is shown on the thread that created
	 * it, the main thread that builds the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_PLAY_SUCCESS:
				showToast(R.string.CaoZuoChengGong);
				break;
			case MESSAGE_PLAY_FAIL:
				showToast(R.string.CaoZuoShiBai);
				break;
			default:
				break;
			}
		}
	};

	public void setCallback() {
		XiMaLaYaMusicCallback.getInstance().setCallback(new XiMaLaYaMusicInterface() {

			@Override
			public void playXMLYAlbumCallback(boolean isSuccess) {
				// After a successful play the status is asked for again, so playState and
				// mCurPlayMusicInfo describe the new album before a detail screen is opened.
				mHandler.sendEmptyMessage(isSuccess ? MESSAGE_PLAY_SUCCESS : MESSAGE_PLAY_FAIL);
				if (isSuccess) {
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
				}
			}

			@Override
			public void getCurrentMusicPlayStatusCallback(int curr_status) {
				// Overwrites the stored state on every report; goXmlaAlbumDetail reads it later.
				playState = curr_status;
			}

			@Override
			public void getCurrentMusicPlayStatusCallback(DeviceMusicInfo musicInfo) {
				mCurPlayMusicInfo = musicInfo;
			}

			// The callbacks from here down do nothing on this screen; the interface requires them.
			@Override
			public void getMusicTagCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void getMusicAlbumListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void getMusicListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void controlMusicPlayStatusCallback(boolean isSuccess) {
			}

			@Override
			public void controlMusicPlayStatusWithTimeCallback(boolean isSuccess) {
			}

			@Override
			public void searchMusicCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void getMusicCategoryListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void getAlbumVoiceFileListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void getSongListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void addFavoriteTrackCallback(boolean isSuccess) {
			}

			@Override
			public void delFavoriteTrackCallback(boolean isSuccess) {
			}

			@Override
			public void downLoadXMLYMusicCallback(boolean isSuccess) {
			}

			@Override
			public void getDownLoadMusicListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void delDownLoadMusicCallback(boolean isSuccess) {
			}

			@Override
			public void playHistoryMusicCallback(boolean isSuccess) {
			}

			@Override
			public void getHistoryPlayListCallback(boolean isSuccess, DeviceMusicInfo musicInfo, boolean isFinish) {
			}

			@Override
			public void delHistoryMusicCallback(boolean isSuccess) {
			}

			@Override
			public void getCollectionMusicCallback(boolean isSuccess, boolean isFinish, DeviceMusicInfo musicInfo) {
			}

			@Override
			public void delLastTimePlayListCallback(boolean isSuccess) {
			}

			@Override
			public void getLastTimePlayListCallback(boolean isSuccess, boolean isFinish, DeviceMusicInfo musicInfo) {
			}

			@Override
			public void getBlueToothMusicListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void controlBtPlayModeCallback(boolean isSuccess) {
			}

			@Override
			public void getCurBtPlayMusicStatusCallback(boolean isSuccess, DeviceBlueToothMusicInfo bluetoothMusicInfo) {
			}

			@Override
			public void selectBtPlayFileCallback(boolean isSuccess) {
			}

			@Override
			public void setBtPlayModeCallback(boolean isSuccess) {
			}

			@Override
			public void setBtPlayProgressCallback(boolean isSuccess) {
			}

			@Override
			public void getBtPlaySystemStatusCallback(boolean isSuccess, DeviceBlueToothSystemInfo deviceBlueToothSystemInfo) {
			}

			@Override
			public void setBtPlayVoiceCallback(boolean isSuccess) {
			}

			@Override
			public void setBtPlayInputModeCallback(boolean isSuccess) {
			}

			@Override
			public void setMusicPlayModeCallback(boolean isSuccess) {
			}

			@Override
			public void getCategoryRecommendCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void getDownLoadMusicStatusCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}
		});
	}
}
