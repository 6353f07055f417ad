/*
 * Shows a speaker's music categories with their albums, and the song the speaker is playing.
 * Categories come from the device in pieces through the XiMaLaYaMusicInterface callbacks, or from
 * CommonRequest when UbiaApplication.ISXMLYFROMNET is set. Both paths produce the same JSON text,
 * which mXiMaLaYaHandler parses and merges into mCategoryList, the list that the adapter shows and
 * the cache stores. Album replies go through setCategoryAlbums, which opens the matching category.
 * setCallback runs before the first request and again in onResume, which also asks the device for
 * its play state.
 */
package com.velbevo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.UbiaApplication;
import com.sylato.adapter.CategoryAdapter;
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
import com.sylato.util.SerializableDataUtil;
import com.sylato.util.StringUtils;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐库：音箱（或手机直接）从喜马拉雅取到的分类，点分类展开它的专辑（CategoryAdapter / AlbumsAdapter），
 * 点专辑进入专辑详情；底部显示音箱正在播放的歌，可以暂停/继续
 */
public class MusicLibraryActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title;
	protected ListView category_listview;
	private TextView tips_tv;
	private RelativeLayout cur_music_rel;
	private TextView cur_music_name_tv;
	private ImageView cur_play_status_img;

	protected DeviceInfo mDeviceInfo;
	protected CategoryAdapter mCategoryAdapter;
	private List<XiMaLaYaCategory> mCategoryList = new ArrayList<XiMaLaYaCategory>();
	/** 分类展开时随机取的那一页没有专辑时，再取一次第一页（每个分类一次） */
	private Set<Integer> mFirstPageCategory = new HashSet<Integer>();
	private MyProgressBar mProgressBar;

	//音箱正在播放的歌和播放状态（0 播放中，1 暂停，2 停止）
	public DeviceMusicInfo mCurPlayMusicInfo;
	/**
	 * Starts at 2 until the device reports. The bottom button and its image treat 0, 3 and 4 as
	 * playing and every other value as not playing.
	 */
	public int playState = 2;
	public CPPPPIPCChannelManagement mChannelManagement = CPPPPIPCChannelManagement.getInstance();

	/**
	 * Each device reply is gathered in one of these 20 KiB buffers. Categories and albums use
	 * separate buffers, so their pieces never mix in one text.
	 */
	private static final int STR_BUFFER_SIZE = 20 * 1024;
	ByteBuffer mCategoryStrByte = ByteBuffer.allocateDirect(STR_BUFFER_SIZE);
	ByteBuffer mAlbumStrByte = ByteBuffer.allocateDirect(STR_BUFFER_SIZE);

	/**
	 * The what codes of mXiMaLaYaHandler. Results from callbacks and from the network path arrive
	 * as these messages, with the reply text or the album list in obj.
	 */
	private static final int MESSAGE_CATEGORY_LIST = 4444;
	private static final int MESSAGE_DEVICE_ALBUM_LIST = 4445;
	private static final int MESSAGE_ALBUM_LIST = 4446;
	private static final int MESSAGE_PLAY_STATE = 101;
	private static final int MESSAGE_OPERATION_FAIL = 102;
	private static final int MESSAGE_CUR_MUSIC = 103;
	private static final int MESSAGE_CATEGORY_FAIL = 104;
	private static final int MESSAGE_ALBUM_FAIL = 105;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// The starting Intent must carry the device under "deviceInfo"; if it has no extras, this
		// line throws.
		mDeviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("deviceInfo");
		initView();

		// A cached category list is shown at once, collapsed and with no albums, so no album list
		// from an earlier visit appears. The fresh list that getCategoryList fetches below still
		// replaces it.
		List<XiMaLaYaCategory> cached = (List<XiMaLaYaCategory>) SerializableDataUtil.readCategoryObject(mDeviceInfo);
		if (cached != null && cached.size() > 0) {
			mCategoryList.clear();
			mCategoryList.addAll(cached);
			for (XiMaLaYaCategory category : mCategoryList) {
				category.isOpen = false;
				category.mXiMaLaYaAlbumList = null;
			}
			mCategoryAdapter.setData(mCategoryList);
		} else {
			// With nothing cached, the progress bar and the tips text stay up until the first
			// reply or failure dismisses the bar.
			mProgressBar = new MyProgressBar(this);
			mProgressBar.show();
			tips_tv.setText(R.string.HuoQuZhong);
			tips_tv.setVisibility(View.VISIBLE);
		}
		// The callback is set before getCategoryList sends the device request.
		setCallback();
		getCategoryList();
	}

	protected int getLayoutId() {
		return R.layout.activity_music_library;
	}

	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.YinLeKu);
		findViewById(R.id.left_ll).setOnClickListener(this);

		tips_tv = (TextView) findViewById(R.id.tips_tv);
		tips_tv.setOnClickListener(this);
		category_listview = (ListView) findViewById(R.id.category_listview);
		mCategoryAdapter = new CategoryAdapter(this, mDeviceInfo);
		category_listview.setAdapter(mCategoryAdapter);

		cur_music_rel = (RelativeLayout) findViewById(R.id.cur_music_rel);
		cur_music_rel.setVisibility(View.GONE);
		cur_music_name_tv = (TextView) findViewById(R.id.cur_music_name_tv);
		cur_play_status_img = (ImageView) findViewById(R.id.cur_play_status_img);
		cur_play_status_img.setOnClickListener(this);
	}

	/** 分类：音箱取（默认），或手机直接向喜马拉雅取 */
	private void getCategoryList() {
		if (!UbiaApplication.ISXMLYFROMNET) {
			// Emptying the buffer makes the pieces of this reply start at position 0, with nothing
			// left over from an earlier reply.
			mCategoryStrByte.clear();
			mChannelManagement.getMusicCategoryList(mDeviceInfo.UID);
		} else {
			// On the network path the categories become the same JSON array of id and
			// category_name objects that the device sends, so MESSAGE_CATEGORY_LIST parses both
			// the same way. If a JSONException occurs, the loop stops early and whatever was
			// already added is still sent.
			CommonRequest.getCategories(new HashMap<String, String>(), new IDataCallBack<CategoryList>() {
				@Override
				public void onSuccess(CategoryList categoryList) {
					JSONArray array = new JSONArray();
					try {
						for (Category category : categoryList.getCategories()) {
							array.put(new JSONObject().put("id", category.getId())
									.put("category_name", category.getCategoryName()));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = mXiMaLaYaHandler.obtainMessage(MESSAGE_CATEGORY_LIST);
					msg.obj = array.toString();
					mXiMaLaYaHandler.sendMessage(msg);
				}

				@Override
				public void onError(int code, String message) {
					LogHelper.d("getCategories code = " + code + ", message = " + message);
					mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_CATEGORY_FAIL);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callback is registered again on each resume, and then the device is asked for its
		// play state. The answer arrives in getCurrentMusicPlayStatusCallback.
		setCallback();
		mChannelManagement.getCurrentMusicPlayStatus(mDeviceInfo.UID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the messages still queued, so no late reply touches the views after the screen is
		// gone.
		mXiMaLaYaHandler.removeCallbacksAndMessages(null);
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
			// Tapping the tips text retries only while no category is shown.
			if (mCategoryList.size() <= 0) {
				tips_tv.setText(R.string.HuoQuZhong);
				getCategoryList();
			}
			break;
		case R.id.cur_play_status_img:
			// With no current song, a tap only shows a toast. States 0, 3 and 4 send control value
			// 1 and any other state sends 0, the same split the image uses in MESSAGE_PLAY_STATE.
			if (mCurPlayMusicInfo == null) {
				showToast(R.string.WuGeQu);
			} else if (playState == 0 || playState == 3 || playState == 4) {
				mChannelManagement.controlMusicPlayStatus(mDeviceInfo.UID, 1);
			} else {
				mChannelManagement.controlMusicPlayStatus(mDeviceInfo.UID, 0);
			}
			break;
		default:
			break;
		}
	}

	/** 一段文字（分几次收到）收完时返回全文，否则返回 null */
	private String appendText(ByteBuffer buffer, boolean isFinish, byte[] data) {
		// A piece is added only if it fits in the space left. With the 20 KiB buffer, pieces of 12
		// KiB and then 10 KiB keep only the first, because 10 KiB exceeds the 8 KiB that remain.
		// On the finishing piece, the bytes up to position are copied out and the buffer is
		// cleared for the next reply.
		if (data.length <= buffer.remaining()) {
			buffer.put(data);
		}
		if (!isFinish) {
			return null;
		}
		byte[] temp = new byte[buffer.position()];
		buffer.position(0);
		buffer.get(temp, 0, temp.length);
		buffer.clear();
		return StringUtils.getStringFromByte(temp);
	}

	public void setCallback() {
		XiMaLaYaMusicCallback.getInstance().setCallback(new XiMaLaYaMusicInterface() {

			@Override
			public void getMusicCategoryListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
				// A failed reply drops the pieces gathered so far, so they cannot become the start
				// of the next reply's text.
				if (!isSuccess) {
					mCategoryStrByte.clear();
					mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_CATEGORY_FAIL);
					return;
				}
				String text = appendText(mCategoryStrByte, isFinish, data);
				if (text != null) {
					Message msg = mXiMaLaYaHandler.obtainMessage(MESSAGE_CATEGORY_LIST);
					msg.obj = text;
					mXiMaLaYaHandler.sendMessage(msg);
				}
			}

			@Override
			public void getMusicAlbumListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
				if (!isSuccess) {
					mAlbumStrByte.clear();
					mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_ALBUM_FAIL);
					return;
				}
				String text = appendText(mAlbumStrByte, isFinish, data);
				if (text != null) {
					Message msg = mXiMaLaYaHandler.obtainMessage(MESSAGE_DEVICE_ALBUM_LIST);
					msg.obj = text;
					mXiMaLaYaHandler.sendMessage(msg);
				}
			}

			@Override
			public void getCurrentMusicPlayStatusCallback(int curr_status) {
				// playState is set before the message is sent, so handleMessage reads the new
				// value.
				playState = curr_status;
				mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_PLAY_STATE);
			}

			@Override
			public void getCurrentMusicPlayStatusCallback(DeviceMusicInfo musicInfo) {
				mCurPlayMusicInfo = musicInfo;
				mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_CUR_MUSIC);
			}

			@Override
			public void controlMusicPlayStatusCallback(boolean isSuccess) {
				// A successful control is confirmed by asking the device for the state again;
				// playXMLYAlbumCallback follows the same pattern.
				if (isSuccess) {
					mChannelManagement.getCurrentMusicPlayStatus(mDeviceInfo.UID);
				} else {
					mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_OPERATION_FAIL);
				}
			}

			// The remaining callbacks take no action on this screen.
			@Override
			public void getMusicTagCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void getMusicListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
			}

			@Override
			public void playXMLYAlbumCallback(boolean isSuccess) {
				if (isSuccess) {
					mChannelManagement.getCurrentMusicPlayStatus(mDeviceInfo.UID);
				} else {
					mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_OPERATION_FAIL);
				}
			}

			@Override
			public void controlMusicPlayStatusWithTimeCallback(boolean isSuccess) {
			}

			@Override
			public void searchMusicCallback(boolean isSuccess, boolean isFinish, byte[] data) {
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

	/** 收到一个分类的专辑：放进这个分类，展开显示 */
	private void setCategoryAlbums(int categoryId, List<XiMaLaYaAlbum> albumList) {
		XiMaLaYaCategory category = null;
		// There is no break, so if ids repeat, the last matching category wins. An id that matches
		// no category leaves category null, and then only the adapter's progress bar is dismissed.
		for (XiMaLaYaCategory temp : mCategoryList) {
			if (temp.getCat_id() == categoryId) {
				category = temp;
			}
		}
		if (category == null) {
			dismissAdapterProgressBar();
			return;
		}
		// Set.add returns true only the first time, so each category gets one retry, and only on
		// the device path. The adapter's progress bar stays up during the retry. A second empty
		// reply opens the category with an empty list.
		if (albumList.size() == 0 && !UbiaApplication.ISXMLYFROMNET && mFirstPageCategory.add(categoryId)) {
			mChannelManagement.getMusicAlbumList(mDeviceInfo.UID, categoryId, "", 3, 1, 5);
			return;
		}
		// The albums and the open flag go on the same object that mCategoryList holds, so
		// notifyDataSetChanged shows the category expanded.
		category.mXiMaLaYaAlbumList = albumList;
		category.isOpen = true;
		mCategoryAdapter.notifyDataSetChanged();
		dismissAdapterProgressBar();
	}

	private void dismissAdapterProgressBar() {
		if (mCategoryAdapter.mProgressBar != null && mCategoryAdapter.mProgressBar.isShowing()) {
			mCategoryAdapter.mProgressBar.dismiss();
		}
	}

	private XiMaLaYaAlbum toXiMaLaYaAlbum(long id, String title, String cover, long playCount, long categoryId) {
		XiMaLaYaAlbum album = new XiMaLaYaAlbum();
		album.setAlbumID((int) id);
		album.setAlbumName(title);
		album.setCover_url_large(cover);
		album.setPlay_count((int) playCount);
		album.setCatagory_id(categoryId);
		album.setBaiduType(0);
		return album;
	}

	public Handler mXiMaLaYaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_CATEGORY_LIST: {
				// Any reply dismisses the first-load progress bar, whether or not it parses.
				if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
				List<XiMaLaYaCategory> categoryList = new ArrayList<XiMaLaYaCategory>();
				try {
					// A reply that is not a JSON array of objects with id and category_name sends
					// MESSAGE_CATEGORY_FAIL, and the list already shown stays in place.
					JSONArray array = new JSONArray((String) msg.obj);
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						XiMaLaYaCategory category = new XiMaLaYaCategory();
						category.setCat_id(json.getInt("id"));
						category.setCategory_name(json.getString("category_name"));
						categoryList.add(category);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendEmptyMessage(MESSAGE_CATEGORY_FAIL);
					break;
				}
				// Open state and albums carry over by category id. For example, if category 7 was
				// open, it stays open with its albums after the refresh, while new ids start
				// closed.
				Map<Integer, XiMaLaYaCategory> old = new HashMap<Integer, XiMaLaYaCategory>();
				for (XiMaLaYaCategory category : mCategoryList) {
					old.put(category.getCat_id(), category);
				}
				for (XiMaLaYaCategory category : categoryList) {
					XiMaLaYaCategory shown = old.get(category.getCat_id());
					if (shown != null) {
						category.isOpen = shown.isOpen;
						category.mXiMaLaYaAlbumList = shown.mXiMaLaYaAlbumList;
					}
				}
				mCategoryList.clear();
				mCategoryList.addAll(categoryList);
				mCategoryAdapter.setData(mCategoryList);
				// A copy of the parsed list is written as the cache that onCreate reads. The
				// carried-over open state is written along with it, and onCreate resets it on
				// read.
				SerializableDataUtil.writeCategoryObject(new ArrayList<XiMaLaYaCategory>(categoryList), mDeviceInfo);
				if (mCategoryList.size() > 0) {
					tips_tv.setVisibility(View.GONE);
				} else {
					tips_tv.setText(R.string.WuGeQu);
					tips_tv.setVisibility(View.VISIBLE);
				}
			}
				break;
			case MESSAGE_CATEGORY_FAIL:
				if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
				}
				// The tips text changes to the failure text only when no category is shown, but
				// the toast appears on every failure.
				if (mCategoryList.size() <= 0) {
					tips_tv.setText(R.string.HuoQuShuJuShiBai);
					tips_tv.setVisibility(View.VISIBLE);
				}
				showToast(R.string.HuoQuShuJuShiBai);
				break;
			case MESSAGE_DEVICE_ALBUM_LIST: {
				List<XiMaLaYaAlbum> albumList = new ArrayList<XiMaLaYaAlbum>();
				int categoryId;
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// A missing category_id gives -1, which setCategoryAlbums finds in no
					// category. A missing albums array or an album without id or album_title fails
					// the whole reply.
					categoryId = json.optInt("category_id", -1);
					JSONArray array = json.getJSONArray("albums");
					for (int i = 0; i < array.length(); i++) {
						JSONObject albumJson = array.getJSONObject(i);
						albumList.add(toXiMaLaYaAlbum(albumJson.getLong("id"), albumJson.getString("album_title"),
								albumJson.optString("cover_url_large"), albumJson.optLong("play_count"), categoryId));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendEmptyMessage(MESSAGE_ALBUM_FAIL);
					break;
				}
				setCategoryAlbums(categoryId, albumList);
			}
				break;
			case MESSAGE_ALBUM_LIST: {
				List<Album> albums = (List<Album>) msg.obj;
				List<XiMaLaYaAlbum> albumList = new ArrayList<XiMaLaYaAlbum>();
				int categoryId = -1;
				if (albums != null) {
					for (Album album : albums) {
						// The network album list carries no separate category id, so the id is
						// taken from the albums themselves, with the last album winning. A null or
						// empty list leaves -1, which only dismisses the progress bar.
						categoryId = (int) album.getCategoryId();
						albumList.add(toXiMaLaYaAlbum(album.getId(), album.getAlbumTitle(), album.getCoverUrlLarge(),
								album.getPlayCount(), album.getCategoryId()));
					}
				}
				setCategoryAlbums(categoryId, albumList);
			}
				break;
			case MESSAGE_ALBUM_FAIL:
				dismissAdapterProgressBar();
				showToast(R.string.HuoQuShuJuShiBai);
				break;
			case MESSAGE_PLAY_STATE:
				if (playState == 0 || playState == 3 || playState == 4) {
					cur_play_status_img.setImageResource(R.drawable.pause);
				} else {
					cur_play_status_img.setImageResource(R.drawable.play);
				}
				mCategoryAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_CUR_MUSIC:
				// A null song hides the bottom bar; otherwise the bar shows the song's name.
				if (mCurPlayMusicInfo != null) {
					cur_music_rel.setVisibility(View.VISIBLE);
					cur_music_name_tv.setText(mCurPlayMusicInfo.getSongName());
				} else {
					cur_music_rel.setVisibility(View.GONE);
				}
				break;
			case MESSAGE_OPERATION_FAIL:
				showToast(R.string.CaoZuoShiBai);
				break;
			default:
				break;
			}
		}
	};
}
