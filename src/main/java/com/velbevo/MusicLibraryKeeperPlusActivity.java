/*
 * Drives an Android screen that browses and controls music on a remote device, switching between
 * an online catalogue and the device's own local song list. Button presses and list scrolling send
 * requests through CPPPPIPCChannelManagement, keyed by mDeviceInfo.UID, or through the
 * CommonRequest SDK and two HTTP threads that call BAIDU_TING_URL. Device replies arrive through
 * the XiMaLaYaMusicInterface installed in setCallback. Most replies and background results become
 * a numbered message on xmlyHandler, which updates lists, the bottom player bar and the seek bar
 * on the main thread. The flags isNetWorkMusic and isStorageMusic, together with the mode in
 * mCurDeviceBlueToothSystemInfo, decide which player the shared controls act on. A one-second
 * PlaybackProgressTask moves the shown position forward between device status polls.
 */
package com.velbevo;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.UbiaApplication;
import com.sylato.adapter.AlbumsInfoAdapter;
import com.sylato.adapter.SearchHistoryAdapter;
import com.sylato.adapter.SearchMusicAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.CustomAlbum;
import com.sylato.bean.DeviceBlueToothMusicInfo;
import com.sylato.bean.DeviceBlueToothSystemInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.bean.MusicDifTypeBean;
import com.sylato.bean.XiMaLaYaAlbum;
import com.sylato.bean.XiMaLaYaCategory;
import com.sylato.manager.XiMaLaYaMusicCallback;
import com.sylato.manager.callbackif.XiMaLaYaMusicInterface;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.SerializableDataUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.UbiaUtil;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.LoadingDialog;
import com.sylato.widget.MyProgressBar;
import com.sylato.widget.MySeekbar;
import com.wise.brasalix.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.velbevo.adapter.AlbumAdapter;
import com.velbevo.adapter.AlbumPlaylistAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.adapter.MusicListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, scroll and item-click listener: onClick dispatches on the view id
 * of every button and tab, onScrollStateChanged pages three lists, and onItemClick switches the
 * category grid. UI callbacks, the device callback interface, two HTTP threads and a Timer thread
 * all share the fields below. Only tempAlbumList is guarded by a lock.
 */
public class MusicLibraryKeeperPlusActivity extends BaseActivity implements OnClickListener,
		OnScrollListener, OnItemClickListener {
	private static final int STR_BUFFER_SIZE = 20480;
	/**
	 * Category entry currently selected in the grid. Its baiduType decides which category
	 * getMusicAlbumFromTag loads, and it also decides which fetched album tracks are kept.
	 */
	private CustomAlbum mCurCustomAlbum;
	private List<CustomAlbum> mCustomAlbumList = new ArrayList<CustomAlbum>();
	private ImageView back_img;
	private TextView network_tv;
	private TextView storage_tv;
	private View network_line;
	private View storage_line;
	private TextView music_name_tv;
	private TextView singer_name_tv;
	private TextView music_play_time_tv;
	private TextView music_play_alltime_tv;
	private MySeekbar music_play_seekbar;
	private ImageView play_order_img;
	private TextView play_order_tv;
	private ImageView play_last_img;
	private ImageView music_play_pause_ok_img;
	private ImageView play_next_img;
	private ImageView music_anim_img;
	private AnimationDrawable anim;
	private LinearLayout play_last_ll;
	private LinearLayout play_next_ll;
	private TextView del_history_tv;
	private ListView search_history_listview;
	
	private EditTextDrawable search_song_edit;
	private ListView search_music_listview;
	private View space_view;
	private View space_view4;
	private View space_view2;
	private TextView sreach_song_cancel_tv;
	private GridView catogary_gv;
	private ListView music_lv;
	private RelativeLayout network_music_rel;
	private RelativeLayout local_music_rel;
	private ListView single_music_lv;
	/**
	 * One-second timer, created in initView and cancelled in onDestroy. It runs
	 * mMusicPlaySecTimeTask on its own background thread.
	 */
	private Timer mTimer;
	private PlaybackProgressTask mMusicPlaySecTimeTask;
	private AudioManager mAudioManager;
	private ProgressBar mListprogressBar;

	private DeviceInfo mDeviceInfo;
	private MyProgressBar mProgressBar,mLocalMusicProgressBar;
	private PopupWindow mProgressBarPopWindow;
	private List<String> mSearchHistoryList = new ArrayList<String>();
	/**
	 * BaiduBillboardThread fills this list while holding a lock on it, and message 105 drains it
	 * into mAlbumList on the handler. That way the background thread never touches the adapter's
	 * list directly.
	 */
	List<Album> tempAlbumList = new ArrayList<Album>();  //是一百度返回的音乐集合，放入这个集合，通知界面更新
	private SearchHistoryAdapter mSearchHistoryAdapter;
	/**
	 * Page size of 10, used three ways: as the size sent in the billboard URL, as the step added
	 * to offset for each extra page, and as the count passed to getAlbumVoiceFileList.
	 */
	private final int ALBUMS_GETSIZE = 10;
	private List<DeviceMusicInfo> mSearchMusicList = new ArrayList<DeviceMusicInfo>();
	private SearchMusicAdapter mSearchMusicAdapter;
	/**
	 * Track the device reports as playing in the online view. It is set by
	 * getCurrentMusicPlayStatusCallback and by the play listeners, and PlaybackProgressTask moves
	 * it forward one second per tick. The seek bar reads it, and message 224 uses it to restore
	 * progress.
	 */
	private DeviceMusicInfo mCurPlayMusicInfo;
	/**
	 * Latest local-player status from getCurBtPlayMusicStatusCallback. While it is non-null, Back
	 * opens the exit dialog instead of finishing directly.
	 */
	private DeviceBlueToothMusicInfo mCurDeviceBlueToothMusicInfo;
	private BaiduBillboardThread mBaiduMusicThread;
	/** The Baidu music (Ting) API: a setting, default the stand-in music API server (com.ximalaya.standin.XimalayaServer) */
	public static String BAIDU_TING_URL = System.getProperty("baidu.ting.url", "http://127.0.0.1:8091/v1/restserver/ting");
	private String tagName = "";  		   //根据tagName获取对应的专辑
	/**
	 * Type number sent as the billboard type parameter and stamped onto each fetched Album as its
	 * composed price type. getXMLYMusicAlbum sets it to 0, and playAllVoices maps 0 to play type 0
	 * and any other value to 2.
	 */
	private int baiduType = 0;
	/**
	 * Local play mode as last reported by the device, one of 0 to 3. setPlayModeView stores it,
	 * and the order button chooses the next mode from it.
	 */
	private int localMusicPlayMode;     //本地音乐的播放模式
	private int playXMLYMode;     //喜马拉雅音乐的播放模式
	/**
	 * Online play state from getCurrentMusicPlayStatusCallback. Message 101 and clickMusicPlayImg
	 * treat 0, 3 and 4 as playing and 1 and 2 as paused.
	 */
	private int playState;
	private List<String> tagNameList = new ArrayList<String>();
	private Map<String, Album> musicTagsMap = new HashMap<String, Album>();
	private Map<String, List<Album>> allMusicTagsMap = new HashMap<String, List<Album>>();
	/**
	 * Item offset for the billboard request. It grows by ALBUMS_GETSIZE each time message 404
	 * loads another page and is reset to 0 when a category is picked. Example: the first page uses
	 * offset 0, and after two scroll-to-bottom loads it is 20.
	 */
	private int offset = 0;
	private final boolean songSourceFromBAIDU = true;
	private List<Album> mAlbumList = new ArrayList<Album>();
	private List<Album> mCategoryAlbumList = new ArrayList<Album>();
	private List<Album> mXiMaLaYaAlbumList = new ArrayList<Album>();
	/**
	 * AlbumPage is incremented before each album-list request, so the first request after a reset
	 * asks for page 1. The two state counters count the status polls made by messages 8 and 995.
	 */
	private int AlbumPage = 0,getAlbumDataCount,getMusicPlayStateCount,getMusicPlayXMLYStateCount;
	private int MusicPage = 0;
	/**
	 * Zero-based page for getBlueToothMusicList. It is reset to 0 whenever the local list is
	 * cleared and incremented by message 406.
	 */
	private int storagePage;
	private boolean isShowSingleMusic;
	private LinearLayout ll_no_music_list_tips;
	private RelativeLayout music_list_rl;
	private ListView music_play_list;
	private List<DeviceMusicInfo> mDeviceMusicInfoList = new ArrayList<DeviceMusicInfo>();  //显示在音乐界面的音乐列表
	private List<DeviceMusicInfo> mDeviceLocalMusicInfoList = new ArrayList<DeviceMusicInfo>();  //本地的音乐列表
	private AlbumsInfoAdapter mAlbumsInfoAdapter;
	private AlbumAdapter mAlbumAdapter;
	private AlbumPlaylistAdapter mAlbumPlaylistAdapter;
	private int requestAlbum = 0;
	/**
	 * mXiMaLaYaAlbum is the album whose tracks are shown, and mLastXiMaLaYaAlbum is the one opened
	 * before it, so reopening the same album id skips a new track request. Only mLastXiMaLaYaAlbum
	 * gets an initial object here; mXiMaLaYaAlbum starts null.
	 */
	private XiMaLaYaAlbum mXiMaLaYaAlbum,mLastXiMaLaYaAlbum = new XiMaLaYaAlbum();
	private LoadingDialog dialog;

	private boolean isNetWorkMusic ;  //是否处于网络音乐界面
	private boolean isStorageMusic ;  //是否处于本地音乐界面
	private MusicListAdapter mMusicLocalListAdapter;  // 本地音乐adapter
	/**
	 * Volume in three scales: the phone stream level, a device level clamped to 0..255 and a
	 * player level clamped to 0..15 in setDeviceMusicVoice.
	 */
	private float mCurSystemVoice,mCurDeviceVoice, mCurBtVoice;
	/**
	 * 20480-byte direct buffer that collects the chunks of one getSongList reply; its position is
	 * the number of bytes received so far. It must be cleared before each new search, or the next
	 * reply would be appended to the old one.
	 */
	ByteBuffer mSearchMusicStrbyte = ByteBuffer.allocateDirect(1024 * 20);
	StringBuffer mSearchMusicStr = new StringBuffer();
	
	private URL url;
	/**
	 * buffer and line are shared instance fields that AlbumInfoThread reuses while it reads its
	 * HTTP response.
	 */
	BufferedReader buffer = null;
	private final int ACTEGORY_GETSIZE = 10;
	String line = null;
	/**
	 * Same chunk-collecting scheme for the local song list reply. It is cleared once message 1 has
	 * parsed the assembled text successfully.
	 */
	ByteBuffer mBtListStrByte = ByteBuffer.allocateDirect(1024 * 20);
	StringBuffer mBtLisStr = new StringBuffer();
	/**
	 * True while the local player is shown as paused. PlaybackProgressTask only moves local
	 * seconds forward while it is false.
	 */
	public boolean isStorageMusicPause = true;
	
	private DeviceBlueToothSystemInfo mCurDeviceBlueToothSystemInfo;
	/**
	 * Tapping the right-hand drawable of the search box starts the same search as the Enter key.
	 * The left drawable does nothing.
	 */
	EditTextDrawable.DrawableListener	drawableListener = new EditTextDrawable.DrawableListener() {
		
		@Override
		public void onRight() {
			searchMusic();
		}
		
		@Override
		public void onLeft() {
		}
	};
	
	/**
	 * Callbacks for rows in the search list. Collection toggling is ignored, and play sends the
	 * chosen ids to the device.
	 */
	SearchMusicAdapter.SearchMusicListener mSearchMusicListener = new SearchMusicAdapter.SearchMusicListener()
	{

		@Override
		public void setCollectionStatus(DeviceMusicInfo mDeviceMusicInfo) {
		}

		@Override
		public void playSelectMusic(DeviceInfo mDeviceInfo,
				DeviceMusicInfo mDeviceMusicInfo, List<Integer> mTrackIdList) {
			
			CPPPPIPCChannelManagement.getInstance().playSelectMusics(MusicLibraryKeeperPlusActivity.this.mDeviceInfo.UID, mTrackIdList);
			
			mCurPlayMusicInfo = mDeviceMusicInfo;
			mDeviceMusicInfo.isCurPlaying = true;
			for(int i = 0; i < mSearchMusicList.size(); i++)
			{
				DeviceMusicInfo mTmpMusicInfo = mSearchMusicList.get(i);
				if(mTmpMusicInfo.getTrack_id() != mCurPlayMusicInfo.getTrack_id())
				{
					mTmpMusicInfo.isCurPlaying = false;
				}
			}
		}
		
	};
	
	public SearchHistoryAdapter.SearchHistoryInterface mSearchHistoryInterface = new SearchHistoryAdapter.SearchHistoryInterface()
	{
		@Override
		public void delHistory(String mHistoryStr)
		{
			mSearchHistoryList.remove(mHistoryStr);
			mSearchHistoryAdapter.setData(mSearchHistoryList);
			SerializableDataUtil.writeSearchHistoryObject(mSearchHistoryList, mDeviceInfo);
			if(mSearchHistoryList.size() <= 0)
			{
				search_history_listview.setVisibility(View.GONE);
				del_history_tv.setVisibility(View.GONE);
			}
		}

		@Override
		public void selectHistory(String mHistoryStr)
		{
			if(mProgressBarPopWindow == null || !mProgressBarPopWindow.isShowing())
				showPopWindow();
			
			search_song_edit.setText(mHistoryStr);
			mSearchMusicList.clear();
			mSearchMusicAdapter.setData(mSearchMusicList);
			search_music_listview.setVisibility(View.VISIBLE);
			search_history_listview.setVisibility(View.GONE);
			del_history_tv.setVisibility(View.GONE);
			mSearchMusicStrbyte.clear();
			mSearchMusicStr.delete(0, mSearchMusicStr.length());
			mSearchMusicStrbyte.position(0);
			
			// With ISXMLYFROMNET the query goes to the CommonRequest SDK and the results come back
			// in SearchTrackCallback. Otherwise the device runs the query, and the answer arrives
			// in chunks through getSongListCallback and then message 5000. Both paths ask for page
			// 1 with 10 results.
			if(UbiaApplication.ISXMLYFROMNET)
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("q",mHistoryStr);
				map.put("category_id","2");
				map.put("page","1");
				map.put("count","10");
				map.put("calc_dimension","3");
				CommonRequest.getSearchedTracks(map,new SearchTrackCallback());
			}else
			{
				CPPPPIPCChannelManagement.getInstance().getSongList(mDeviceInfo.UID, 2, 1, 10,
						mHistoryStr);	
			}
			
		}

	};
	public boolean isNetWorkMusicPause = true;
	/**
	 * Callbacks for rows in an album's track list. Unlike the search listener, play here sends
	 * only the tapped track together with its type.
	 */
	AlbumsInfoAdapter.AlbumListener		mAlbumListener = new AlbumsInfoAdapter.AlbumListener() {
			
			@Override
			public void setCollectionStatus(DeviceMusicInfo mDeviceMusicInfo) {
			}

			@Override
			public void playSelectMusic(DeviceInfo mDeviceInfo,
					DeviceMusicInfo mDeviceMusicInfo, List<Integer> mTrackIdList) {
				ArrayList<MusicDifTypeBean> mAlbumTrackIdList = new ArrayList<>();
				addMusicDifBean(mAlbumTrackIdList,mDeviceMusicInfo);
				CPPPPIPCChannelManagement.getInstance().playSelectMusicsWitDifType(mDeviceInfo.UID, mAlbumTrackIdList);
				mCurPlayMusicInfo = mDeviceMusicInfo;
				
			}

			@Override
			public void downLoadMusic(DeviceInfo mDeviceInfo,
					DeviceMusicInfo mDeviceMusicInfo) {
				CPPPPIPCChannelManagement.getInstance().downLoadXMLYMusic(mDeviceInfo.UID, mDeviceMusicInfo.getTrack_id());
			}

		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keeperplus_music_library);
		Bundle mBundle = this.getIntent().getExtras();
		mDeviceInfo = (DeviceInfo) mBundle.getSerializable("deviceInfo");
		mProgressBar = new MyProgressBar(this);
		mProgressBar.show();
		CPPPPIPCChannelManagement.getInstance().getBtPlaySystemStatus(mDeviceInfo.UID);
		mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = mAudioManager
				.getStreamMaxVolume(UbiaUtil.getMasterStreamType(mAudioManager));
		mCurSystemVoice = mAudioManager.getStreamVolume(UbiaUtil
				.getMasterStreamType(mAudioManager));
		// Maps the phone volume into the device's 0..255 scale and the player's 0..15 scale, using
		// integer division for the ratios. Example: a maximum of 15 and a current level of 9 give
		// 255/15 = 17, so 153, and 15/15 = 1, so 9.
		mCurDeviceVoice = mCurSystemVoice * (255 / maxVolume);
		mCurBtVoice = mCurSystemVoice * (15 / maxVolume);
		initView();
		// The online category grid and the tag request are only set up under the China setting.
		if(UbiaApplication.isChinaSetting())
		{
			initData();
		}
		
		mSearchHistoryList = (List<String>) SerializableDataUtil
		.readSearchHistoryObject(mDeviceInfo); 
		// A device without online-music support opens straight on the local view: the seek bar is
		// locked, the page is reset to 0 and the local list is emptied before status is requested.
		// setBtPlayInputMode 2 is sent after the status request, and its success reply leads
		// through messages 3 and 2 to the first page of the list.
		if(mDeviceInfo.getFgSupportMusicXMLY() != 1)
		{
			music_play_seekbar.canScroll(false);
			if(mProgressBar != null && !mProgressBar.isShowing()) 
				mProgressBar.show();
			isNetWorkMusic = false;
			isStorageMusic = true;
			storagePage = 0;
			mDeviceLocalMusicInfoList.clear();
			network_tv.setTextColor(getResources().getColor(
					R.color.keeperplus_music_tv));
			network_line.setVisibility(View.GONE);
			storage_tv.setTextColor(getResources().getColor(R.color.black));
			storage_line.setVisibility(View.VISIBLE);

			isNetWorkMusicPause = true;
			network_music_rel.setVisibility(View.GONE);
			local_music_rel.setVisibility(View.VISIBLE);
			
			CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDeviceInfo.UID);
			CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDeviceInfo.UID, 2);
		}
	}

	/**
	 * Binds every view, wires up the adapters and listeners, decides from the device's two support
	 * flags which tabs exist, and starts the one-second progress timer. It has to run before
	 * initData and before the handler processes any message, because both use the views and
	 * adapters created here.
	 */
	public void initView()
	{
		mLocalMusicProgressBar = new MyProgressBar(this);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setOnClickListener(this);
		network_tv = (TextView) findViewById(R.id.network_tv);
		storage_tv = (TextView) findViewById(R.id.storage_tv);
		network_line = (View) findViewById(R.id.network_line);
		storage_line = (View) findViewById(R.id.storage_line);

		music_name_tv = (TextView) findViewById(R.id.music_name_tv);
		singer_name_tv = (TextView) findViewById(R.id.singer_name_tv);
		music_play_time_tv = (TextView) findViewById(R.id.music_play_time_tv);
		music_play_alltime_tv = (TextView) findViewById(R.id.music_play_alltime_tv);
		music_play_seekbar = (MySeekbar) findViewById(R.id.music_play_seekbar);
		play_order_img = (ImageView) findViewById(R.id.play_order_img);
		play_order_tv = (TextView) findViewById(R.id.play_order_tv);
		play_last_img = (ImageView) findViewById(R.id.play_last_img);
		music_play_pause_ok_img = (ImageView) findViewById(R.id.music_play_pause_ok_img);
		play_next_img = (ImageView) findViewById(R.id.play_next_img);
		music_anim_img = (ImageView) findViewById(R.id.music_anim_img);
		play_last_ll = (LinearLayout) findViewById(R.id.play_last_ll);
		play_next_ll = (LinearLayout) findViewById(R.id.play_next_ll);
		search_song_edit = (EditTextDrawable) findViewById(R.id.search_song_edit);
		search_song_edit.setDrawableListener(drawableListener);
		search_song_edit.setEnabled(true);
		search_song_edit.setFocusable(true);

		del_history_tv = (TextView) findViewById(R.id.del_history_tv);
		search_music_listview = (ListView) findViewById(R.id.search_music_listview);
		search_history_listview = (ListView) findViewById(R.id.search_history_listview);
		mSearchHistoryAdapter = new SearchHistoryAdapter(this, mSearchHistoryInterface);
		search_history_listview.setAdapter(mSearchHistoryAdapter);
		mSearchHistoryAdapter.setData(mSearchHistoryList);
		mSearchMusicAdapter = new SearchMusicAdapter(this, mDeviceInfo, mSearchMusicListener);
		search_music_listview.setAdapter(mSearchMusicAdapter);
		del_history_tv.setOnClickListener(this);
		space_view = (View) findViewById(R.id.space_view);
		space_view4 = (View) findViewById(R.id.space_view4);
		space_view2 = (View) findViewById(R.id.space_view2);

		sreach_song_cancel_tv = (TextView) findViewById(R.id.sreach_song_cancel_tv);
		sreach_song_cancel_tv.setOnClickListener(this);
		search_song_edit.setOnClickListener(this);
		play_order_img.setOnClickListener(this);
		music_play_pause_ok_img.setOnClickListener(this);

		play_last_ll.setOnClickListener(this);
		play_next_ll.setOnClickListener(this);

		// Sizes each underline to the measured pixel width of its tab label, so the line spans the
		// text rather than the whole tab.
		TextPaint nettv = network_tv.getPaint();
		int nettw = (int) Layout.getDesiredWidth(network_tv.getText()
				.toString(), 0, network_tv.getText().length(), nettv);
		network_line.getLayoutParams().width = nettw;

		TextPaint stotv = storage_tv.getPaint();
		int storagetw = (int) Layout.getDesiredWidth(storage_tv.getText()
				.toString(), 0, storage_tv.getText().length(), stotv);
		storage_line.getLayoutParams().width = storagetw;

		catogary_gv = (GridView) findViewById(R.id.catogary_gv);
		mAlbumAdapter = new AlbumAdapter(this, mDeviceInfo);
		catogary_gv.setAdapter(mAlbumAdapter);
		dialog = new LoadingDialog(this);
		dialog.setCancelable(true);
		mAlbumAdapter.setDialog(dialog);
		mAlbumAdapter.setHander(xmlyHandler);
		catogary_gv.setOnItemClickListener(this);
		music_lv = (ListView) findViewById(R.id.music_lv);
		music_lv.setOnScrollListener(this);
		mAlbumPlaylistAdapter = new AlbumPlaylistAdapter(this);
		mAlbumPlaylistAdapter.setData(mAlbumList);
		music_lv.setAdapter(mAlbumPlaylistAdapter);

		single_music_lv = (ListView) findViewById(R.id.single_music_lv);
		mAlbumsInfoAdapter = new AlbumsInfoAdapter(this,mDeviceInfo,mAlbumListener);
		single_music_lv.setAdapter(mAlbumsInfoAdapter);
		single_music_lv.setOnScrollListener(this);

		network_music_rel = (RelativeLayout) findViewById(R.id.network_music_rel);
		local_music_rel = (RelativeLayout) findViewById(R.id.local_music_rel);
		ll_no_music_list_tips = (LinearLayout) findViewById(R.id.ll_no_music_list_tips);
		ll_no_music_list_tips.setVisibility(View.GONE);
		music_list_rl = (RelativeLayout) findViewById(R.id.music_list_rl);
		music_list_rl.setVisibility(View.VISIBLE);
		music_play_list = (ListView) findViewById(R.id.music_play_list);
		music_play_list.setOnScrollListener(this);
		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);
		mListprogressBar.setVisibility(View.GONE);
		mMusicLocalListAdapter = new MusicListAdapter(this,mDeviceInfo.UID);
		mMusicLocalListAdapter.setEditMode(true);
		music_play_list.setAdapter(mMusicLocalListAdapter);
		LinearLayout	network_tab_ll = (LinearLayout) findViewById(R.id.network_tab_ll);
		LinearLayout	storage_tab_ll = (LinearLayout) findViewById(R.id.storage_tab_ll);
		// position indexes mDeviceLocalMusicInfoList, which must be the same list the adapter
		// shows. The device's success reply posts message 4, which requests fresh status so the
		// playing row and the bar update.
		music_play_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeviceMusicInfo mDeviceMusicInfo = mDeviceLocalMusicInfoList.get(position);
				CPPPPIPCChannelManagement.getInstance().selectBtPlayFile(mDeviceInfo.UID, mDeviceMusicInfo.getTrack_id());
			}
		});
		music_play_list.setOnScrollListener(this);
		
		isNetWorkMusic = true;
		View	space_view6 = (View) findViewById(R.id.space_view6);
		// There are three layouts. Online only is used when getgSupportUartBt is off and online
		// music is on; local only is used for the opposite case. Otherwise both tabs get click
		// handlers, but the online tab is still hidden outside the China setting. When neither
		// flag is set, that last branch runs too.
		if(mDeviceInfo.getgSupportUartBt() != 1 && mDeviceInfo.getFgSupportMusicXMLY() == 1)   //只显示在线音乐
		{
			storage_tab_ll.setVisibility(View.GONE);
			isNetWorkMusic = true;
			network_tv.setText(R.string.WangLuoYinLe);
			network_line.setVisibility(View.GONE);
			space_view6.setVisibility(View.GONE);
			
		}else if(mDeviceInfo.getgSupportUartBt() == 1 && mDeviceInfo.getFgSupportMusicXMLY() != 1)
		{
			network_tab_ll.setVisibility(View.GONE);
			space_view6.setVisibility(View.GONE);
			isNetWorkMusic = false;
			isStorageMusic = true;
			storage_tv.setText(R.string.BenDiYinLe);
			network_line.setVisibility(View.GONE);
			storage_line.setVisibility(View.GONE);
		}else
		{
			if(!UbiaApplication.isChinaSetting())
			{
				network_tab_ll.setVisibility(View.GONE);
			}
			network_tv.setOnClickListener(this);
			storage_tv.setOnClickListener(this);
		}
		// Dragging is enabled only when the online view is active at startup. The tab handlers and
		// message 2 change this later.
		if(isNetWorkMusic)
			music_play_seekbar.canScroll(true);
		else
			music_play_seekbar.canScroll(false);
		music_play_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 3) {
					if(mCurPlayMusicInfo != null)
						CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatusWithTime(mDeviceInfo.UID, seekBar.getProgress());
					else
						seekBar.setProgress(0);
				}else if(mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 2)
				{
					if(mCurDeviceBlueToothMusicInfo != null) {
						CPPPPIPCChannelManagement.getInstance().setBtPlayProgress(mDeviceInfo.UID, mCurDeviceBlueToothMusicInfo.getCurIndex(), seekBar.getProgress());
					}else
						seekBar.setProgress(0);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 2) {
					music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(progress, false));
				}
			}
		});
		
		mTimer = new Timer();
		mMusicPlaySecTimeTask = new PlaybackProgressTask();
		// The first tick runs immediately and then every 1000 ms. The task only posts messages, so
		// all view changes stay on the handler's thread.
		mTimer.schedule(mMusicPlaySecTimeTask, 0, 1000);
		mAlbumPlaylistAdapter.setmAlbumClickListener(new AlbumPlaylistAdapter.AlbumClickListener() {
			@Override
			public void goXmlaAlbumDetail(Album album) {
				isShowSingleMusic = true;
				mDeviceMusicInfoList.clear();
				single_music_lv.setSelection(0);
				single_music_lv.setVisibility(View.VISIBLE);
				music_lv.setVisibility(View.GONE);
				MusicPage = 1;
				mXiMaLaYaAlbum = new XiMaLaYaAlbum();
				mXiMaLaYaAlbum.setAlbumName(album.getAlbumTitle());
				mXiMaLaYaAlbum.setCatagory_id(album.getCategoryId());
				mXiMaLaYaAlbum.setCover_url_large(album.getCoverUrlMiddle());
				mXiMaLaYaAlbum.setAlbumID((int) album.getId());
				mXiMaLaYaAlbum.setPlay_count((int) album.getPlayCount());
				mXiMaLaYaAlbum.setBaiduType(album.getComposedPriceType());
				if(mXiMaLaYaAlbum.getBaiduType() == 0 )
				{
					if(mLastXiMaLaYaAlbum.getAlbumID() != mXiMaLaYaAlbum.getAlbumID()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("album_id",""+ mXiMaLaYaAlbum.getAlbumID());
						map.put("sort","asc");
						map.put("page",""+MusicPage);
						CommonRequest.getTracks(map, mIDataCallBack);
					}
				}else
				{
					if(mLastXiMaLaYaAlbum.getAlbumID() != mXiMaLaYaAlbum.getAlbumID())
					{
						requestAlbum = mXiMaLaYaAlbum.getAlbumID();
						new AlbumInfoThread().start();
					}
				}
				// Recorded after the request check, so that the next tap on the same album is
				// recognised.
				mLastXiMaLaYaAlbum = mXiMaLaYaAlbum;
			}

			@Override
			public void playAllVoices(Album album) {
				if(baiduType == 0) {
					CPPPPIPCChannelManagement.getInstance().playXMLYAlbumWithDifType(mDeviceInfo.UID, (int) album.getId(),0);
				}else
				{
					CPPPPIPCChannelManagement.getInstance().playXMLYAlbumWithDifType(mDeviceInfo.UID, (int) album.getId(),2);
				}
			}
		});
		// Enter or Search starts a search only on key release, so one press runs one search. Back
		// closes the screen. Returning false lets the text field still handle every key.
		search_song_edit.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(  View v,   int keyCode,   KeyEvent event)
				{
					if((keyCode == KeyEvent.KEYCODE_ENTER||keyCode == KeyEvent.KEYCODE_SEARCH) && event.getAction() == KeyEvent.ACTION_UP) {
						searchMusic();
					} else if(keyCode == KeyEvent.KEYCODE_DEL){
							String searchContent = search_song_edit.getText().toString();
							int len = searchContent.length();
							if(searchContent.endsWith("-")){
								
							}
					} else if(keyCode == KeyEvent.KEYCODE_BACK){
						MusicLibraryKeeperPlusActivity.this.finish();
					}
					return false;
				}
			});
		
	}
	
	/**
	 * Runs the typed query: it shows the loading popup, clears old results, resets both reply
	 * buffers and sends the request. It then stores the trimmed query at the front of the history
	 * and saves it. An empty box still sends a request and stores an empty entry.
	 */
	private void searchMusic() {
		if(mProgressBarPopWindow == null || !mProgressBarPopWindow.isShowing()) 
			showPopWindow();
		mSearchMusicList.clear();
		mSearchMusicAdapter.setData(mSearchMusicList);
		search_music_listview.setVisibility(View.VISIBLE);
		search_history_listview.setVisibility(View.GONE);
		del_history_tv.setVisibility(View.GONE);
		String SearchKeyWord = search_song_edit.getText().toString().trim();
		mSearchMusicStrbyte.clear();
		mSearchMusicStr.delete(0, mSearchMusicStr.length());
		mSearchMusicStrbyte.position(0);
		
		if(UbiaApplication.ISXMLYFROMNET)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("category_id","2");
			map.put("page","1");
			map.put("count","10");
			map.put("calc_dimension","3");
			map.put("q",SearchKeyWord.toString());
			CommonRequest.getSearchedTracks(map,new SearchTrackCallback());
		}else
		{
			CPPPPIPCChannelManagement.getInstance().getSongList(mDeviceInfo.UID, 2, 1, 10,
					SearchKeyWord.toString());		
		}
		
		//添加到历史记录中
		mSearchHistoryList.add(0, SearchKeyWord.toString());	
		// Caps the history at six entries by dropping the oldest one; duplicates are not merged.
		// Example: six saved queries plus a new one make seven, and the seventh, the oldest, is
		// removed.
		if(mSearchHistoryList.size() > 6)
		{
			mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
		}
		SerializableDataUtil.writeSearchHistoryObject(mSearchHistoryList, mDeviceInfo);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SerializableDataUtil.writeSearchHistoryObject(mSearchHistoryList, mDeviceInfo);	
		if(mTimer != null)
			mTimer.cancel();
		xmlyHandler.removeCallbacksAndMessages(null); //清除所有待处理的message
		
		XiMaLaYaMusicCallback.getInstance().setCallback(null);
	}
	
	
	/**
	 * 显示加载进度弹窗
	 */
	public void showPopWindow() {
		View	contentView 	= LayoutInflater.from(MusicLibraryKeeperPlusActivity.this).inflate(R.layout.progress_bar,null);
		mProgressBarPopWindow = new PopupWindow(contentView, 500, 500, true);
		mProgressBarPopWindow.setContentView(contentView);
		mProgressBarPopWindow.setTouchInterceptor(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_OUTSIDE) {
					mProgressBarPopWindow.setTouchInterceptor(new OnTouchListener() {
								@Override
								public boolean onTouch(View v,
										MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
										mProgressBarPopWindow.dismiss();
									}
									return false;
								}
							});
				}
				return false;
			}
		});
		mProgressBarPopWindow.showAtLocation((View) findViewById(R.id.root_layout),
				Gravity.CENTER, 0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setCallback();
		if(isNetWorkMusic && UbiaApplication.isChinaSetting()) {
			music_play_seekbar.canScroll(true);
			CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
		}
		if(isStorageMusic)
		{
			music_play_seekbar.canScroll(false);
			CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDeviceInfo.UID);
		}
	}


	/**
	 * Installs one callback object on the XiMaLaYaMusicCallback singleton, replacing any earlier
	 * one. The replies it handles mostly just post a message code to xmlyHandler; the empty
	 * methods are replies this screen ignores.
	 */
	public void setCallback() {
		XiMaLaYaMusicCallback.getInstance().setCallback(new XiMaLaYaMusicInterface() {
			@Override
			public void getMusicCategoryListCallback(boolean result, boolean hasData, byte[] value) {

			}

			@Override
			public void getMusicTagCallback(boolean result, boolean hasData, byte[] value) {

			}

			@Override
			public void getMusicAlbumListCallback(boolean result, boolean hasData, byte[] value) {

			}

			@Override
			public void getAlbumVoiceFileListCallback(boolean result, boolean hasData, byte[] value) {

			}

			@Override
			public void getMusicListCallback(boolean result, boolean hasData, byte[] value) {
				if(result)
				{
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
				}
			}

			@Override
			public void getSongListCallback(boolean result, boolean hasData, byte[] value) {
				if(result)
				{
					if(hasData)
					{
						mSearchMusicStrbyte.put(value);
						byte[] mTmpByte = new byte[mSearchMusicStrbyte.position()];
						mSearchMusicStrbyte.position(0);
						mSearchMusicStrbyte.get(mTmpByte, 0, mTmpByte.length);
						String mTmpStr = StringUtils.getStringFromByte(mTmpByte);
						mSearchMusicStr.append(mTmpStr);
						Message	mMessage = xmlyHandler.obtainMessage(5000);
						mMessage.obj = mSearchMusicStr;
						xmlyHandler.sendMessage(mMessage);
					}else
					{
						mSearchMusicStrbyte.put(value);
					}
				}
			}

			@Override
			public void getCurrentMusicPlayStatusCallback(int musicPlayStatus) {
				playState = musicPlayStatus;
				xmlyHandler.sendEmptyMessage(101);
				if(!xmlyHandler.hasMessages(995))
					xmlyHandler.sendEmptyMessageDelayed(995, 5*1000);
			}

			@Override
			public void controlMusicPlayStatusCallback(boolean result) {
				if(result)
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
				else
					xmlyHandler.sendEmptyMessage(102);
			}

			@Override
			public void controlMusicPlayStatusWithTimeCallback(boolean result) {
				if(result)
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
				else
				{
					xmlyHandler.sendEmptyMessage(222);
					xmlyHandler.sendEmptyMessage(224);
				}
			}

			@Override
			public void getCurrentMusicPlayStatusCallback(DeviceMusicInfo info) {	
				mCurPlayMusicInfo = info;
				xmlyHandler.sendEmptyMessage(103);
			}

			@Override
			public void addFavoriteTrackCallback(boolean result) {

			}

			@Override
			public void delFavoriteTrackCallback(boolean result) {

			}

			@Override
			public void getHistoryPlayListCallback(boolean result, DeviceMusicInfo info, boolean hasHead) {

			}

			@Override
			public void delHistoryMusicCallback(boolean result) {

			}

			@Override
			public void setMusicPlayModeCallback(boolean result) {
				if(result)
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
				else
					xmlyHandler.sendEmptyMessage(102);
			}

			@Override
			public void getCategoryRecommendCallback(boolean result, boolean hasData, byte[] value) {

			}

			@Override
			public void getCollectionMusicCallback(boolean result, boolean hasData, DeviceMusicInfo info) {

			}

			@Override
			public void getLastTimePlayListCallback(boolean result, boolean hasData, DeviceMusicInfo info) {

			}

			@Override
			public void searchMusicCallback(boolean result, boolean hasData, byte[] value) {

			}

			@Override
			public void delLastTimePlayListCallback(boolean result) {

			}

			@Override
			public void playHistoryMusicCallback(boolean result) {

			}

			@Override
			public void downLoadXMLYMusicCallback(boolean result) {

			}

			@Override
			public void getDownLoadMusicListCallback(boolean result, boolean hasData, byte[] value) {

			}

			@Override
			public void delDownLoadMusicCallback(boolean result) {

			}

			@Override
			public void getDownLoadMusicStatusCallback(boolean result, boolean hasData, byte[] value) {

			}

			@Override
			public void getBlueToothMusicListCallback(boolean result, boolean hasData, byte[] value) {
				if(result)
				{
					if(hasData)
					{
						mBtListStrByte.put(value);
						byte[] mTmpByte = new byte[mBtListStrByte.position()];
						mBtListStrByte.position(0);
						mBtListStrByte.get(mTmpByte, 0, mTmpByte.length);
						String mTmpStr = StringUtils.getStringFromByte(mTmpByte);
						mBtLisStr.append(mTmpStr);
						Message	msg = xmlyHandler.obtainMessage(1);
						msg.obj = mBtLisStr;
						xmlyHandler.sendMessage(msg);
					}else
					{
						mBtListStrByte.put(value);
					}
				}
			}

			@Override
			public void getCurBtPlayMusicStatusCallback(boolean result, DeviceBlueToothMusicInfo info) {
				if(result)
				{
					mCurDeviceBlueToothMusicInfo = info;
					xmlyHandler.sendEmptyMessage(5);
					if(!xmlyHandler.hasMessages(8))
						xmlyHandler.sendEmptyMessageDelayed(8, 5*1000);
				}
			}

			@Override
			public void getBtPlaySystemStatusCallback(boolean result, DeviceBlueToothSystemInfo info) {
				if(result)
				{
					mCurDeviceBlueToothSystemInfo = info;
					xmlyHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void setBtPlayVoiceCallback(boolean result) {

			}

			@Override
			public void setBtPlayModeCallback(boolean result) {
				if(result)
					xmlyHandler.sendEmptyMessage(107);
				else
					xmlyHandler.sendEmptyMessage(102);
			}

			@Override
			public void setBtPlayInputModeCallback(boolean result) {
				if(result)
					xmlyHandler.sendEmptyMessage(3);
			}

			@Override
			public void controlBtPlayModeCallback(boolean result) {

			}

			@Override
			public void selectBtPlayFileCallback(boolean result) {
				if(result)
					xmlyHandler.sendEmptyMessage(4);
			}

			@Override
			public void setBtPlayProgressCallback(boolean result) {

			}

			@Override
			public void playXMLYAlbumCallback(boolean result) {
				xmlyHandler.sendEmptyMessageDelayed(104, 500);				
			}
		});
	}
	
	/**
	 * Runs on the thread that created the activity and is the one place where callback results
	 * touch views. Codes 1 to 8 serve the local player, 101 to 115 and 1001 to 1003 the bars and
	 * lists, 222 and 224 failed seeks, 404 to 410 paging, 995 online polling, 4446 category albums
	 * and 5000 search results.
	 */
	private Handler xmlyHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			  String strResult = "";
			switch(msg.what)
			{
				case 1:
				{
					
					// Parses the assembled local list, a JSON array of objects with id and name,
					// and appends the rows to mDeviceLocalMusicInfoList so that pages accumulate.
					// The reply buffers are reset only after a successful parse, while the
					// progress bar is dismissed either way.
					StringBuffer	mTmpStr = (StringBuffer) msg.obj;
					if(mTmpStr != null)
					{
						try {
							JSONArray jsonObjs = new JSONArray(mTmpStr.toString());
							for(int i = 0; i < jsonObjs.length(); i++){
							JSONObject jsonObjtp = (JSONObject) jsonObjs.get(i);
							DeviceMusicInfo	mDeviceMusicInfo = new DeviceMusicInfo();
							mDeviceMusicInfo.setTrack_id(jsonObjtp.getInt("id"));
								strResult = jsonObjtp.getString("name");
								// Strips the extension at the last dot: "song.mp3" gives "song",
								// "a.b.mp3" gives "a.b", and a name with no dot gives an empty
								// title.
								int index = strResult.lastIndexOf(".");
								String songName = "";
								if(index >= 0)
								{
									songName = strResult.substring(0, index);
								}
								mDeviceMusicInfo.setSongName(songName);
								mDeviceLocalMusicInfoList.add(mDeviceMusicInfo);					
							}
							mMusicLocalListAdapter.setMusicList(mDeviceLocalMusicInfoList);
							mBtListStrByte.clear();
							mBtListStrByte.position(0);
							mBtLisStr.delete(0, mBtLisStr.length());
							if(mProgressBar != null && mProgressBar.isShowing()) 
								mProgressBar.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(mProgressBar != null)
						mProgressBar.dismiss();

				}
					break;
				case 2:   			 //再次连接蓝牙设备，判断是蓝牙还是XMLY还是本地
				{
					// mCurDeviceBlueToothSystemInfo is always set just before this message is
					// sent. Mode 1 asks the device to change input, mode 2 opens the local view
					// and mode 3 the online view. Any other mode changes nothing.
					switch(mCurDeviceBlueToothSystemInfo.getMode())
					{
						case 1:
							// Requests input 3 when online music is supported, otherwise input 2
							// on a getgSupportUartBt device. The success reply comes back here
							// through messages 3 and 2 carrying the new mode.
							if(mDeviceInfo.getFgSupportMusicXMLY() == 1)
								CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDeviceInfo.UID, 3);
							else if(mDeviceInfo.getgSupportUartBt() == 1)
								CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDeviceInfo.UID, 2);
							break;
						case 2:
						{
							// Only a getgSupportUartBt device switches to the local view. The list
							// and page are reset, then status and the first 10 songs are
							// requested. The storage underline is shown only when both tabs exist.
							if(mDeviceInfo.getgSupportUartBt() == 1)
							{
								mDeviceLocalMusicInfoList.clear();
								storagePage = 0 ;
								local_music_rel.setVisibility(View.VISIBLE);
								network_music_rel.setVisibility(View.GONE);
								isNetWorkMusic = false;
								isStorageMusic = true;
								network_tv.setTextColor(getResources().getColor(
										R.color.keeperplus_music_tv));
								network_line.setVisibility(View.GONE);
								storage_tv.setTextColor(getResources().getColor(R.color.black));
								if(mDeviceInfo.getFgSupportMusicXMLY() == 1)
									storage_line.setVisibility(View.VISIBLE);
								music_play_seekbar.canScroll(false);
								CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDeviceInfo.UID);
								CPPPPIPCChannelManagement.getInstance().getBlueToothMusicList(mDeviceInfo.UID, storagePage, 10);
							}
						}
							break;
						case 3:
							// Opens the online view when it is supported and asks for status,
							// which also starts the 995 polling chain.
							if(mDeviceInfo.getFgSupportMusicXMLY() == 1)
							{
								isNetWorkMusic = true;
								isStorageMusic = false;
								local_music_rel.setVisibility(View.GONE);
								network_music_rel.setVisibility(View.VISIBLE);
								network_tv.setTextColor(getResources().getColor(R.color.black));
								if(mDeviceInfo.getgSupportUartBt() == 1)
									network_line.setVisibility(View.VISIBLE);
								storage_tv.setTextColor(getResources().getColor(
										R.color.keeperplus_music_tv));
								storage_line.setVisibility(View.GONE);
								music_play_seekbar.canScroll(true);
								if(mDeviceInfo.getFgSupportMusicXMLY() == 1)
									CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
							}
							break;
					}						
				}
					break;
				case 3:   			//切换到蓝牙设备
				{
					CPPPPIPCChannelManagement.getInstance().getBtPlaySystemStatus(mDeviceInfo.UID);
					
				}
					break;
				case 4:    		    //点击某一首歌以后
				{
					CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDeviceInfo.UID);
				}
					break;
				case 5:   //获取当前播放音乐实体信息,并设置界面
				{

					// Redraws the local bar only while the device is in mode 2 and the local view
					// is active, so a late reply cannot overwrite the online bar. Play state 1
					// shows the pause image and runs the animation; any other state stops it.
					if(mCurDeviceBlueToothSystemInfo != null) {
						if (mCurDeviceBlueToothSystemInfo.getMode() == 2 && isStorageMusic) {
							music_name_tv.setText(mCurDeviceBlueToothMusicInfo.getSongName());
							singer_name_tv.setText(mCurDeviceBlueToothMusicInfo.getSingerName());
							music_play_seekbar.setMax(mCurDeviceBlueToothMusicInfo.getwSecNs());
							music_play_seekbar.setProgress(mCurDeviceBlueToothMusicInfo.getwCurrSec());
							music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurDeviceBlueToothMusicInfo.getwCurrSec(), false));
							music_play_alltime_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurDeviceBlueToothMusicInfo.getwSecNs(), false));

							if (mCurDeviceBlueToothMusicInfo.getPlayState() == 1) {
								isStorageMusicPause = false;
								music_play_pause_ok_img.setImageResource(R.drawable.keeperlive_yinyue_zantinganjian);
								anim = (AnimationDrawable) music_anim_img.getDrawable();
								anim.start();
							} else {
								isStorageMusicPause = true;
								music_play_pause_ok_img.setImageResource(R.drawable.keeperlive_yinyue_bofanganjian);
								if (anim != null)
									anim.stop();
								anim = null;
							}
							// The row whose track id equals the device's current index is flagged
							// as playing, so list ids and device indices must use the same
							// numbering.
							for (DeviceMusicInfo deviceMusicInfo : mDeviceLocalMusicInfoList) {
								if (deviceMusicInfo.getTrack_id() == mCurDeviceBlueToothMusicInfo.getCurIndex())
									deviceMusicInfo.isCurPlaying = true;
								else
									deviceMusicInfo.isCurPlaying = false;
							}
							mMusicLocalListAdapter.notifyDataSetChanged();
							setPlayModeView(mCurDeviceBlueToothMusicInfo.getPlayOrder());
						}
					}
				}
			
					break;			
				// Each tick requests local status again, and that reply schedules the next tick.
				// The counter only caps the number of polls: when it reaches Integer.MAX_VALUE a
				// toast is shown and it restarts from 0. Leaving the local view ends the chain,
				// because no request is sent.
				case 8:   //蓝牙div设备播放音乐的定时器
				{
					if(isStorageMusic)
					{
						if(getMusicPlayStateCount < Integer.MAX_VALUE)
						{
							CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDeviceInfo.UID);
							++getMusicPlayStateCount;
						}else
						{
							showToast(R.string.ShuJuYiChangQingZhongXJRYLJM);
							getMusicPlayStateCount = 0;
						}
					}
				}
					break;
				case 101:
				{
					// Redraws only while the online view is active; states outside 0 to 4 leave
					// the button as it is.
					if(isNetWorkMusic)
					{
					if(playState == 0 || playState == 3 || playState == 4)
					{
						music_play_pause_ok_img.setImageResource(R.drawable.keeperlive_yinyue_zantinganjian);
						isNetWorkMusicPause = false;
						anim = (AnimationDrawable) music_anim_img.getDrawable();
						anim.start();
					}else if(playState == 1 || playState == 2)
					{
						music_play_pause_ok_img.setImageResource(R.drawable.keeperlive_yinyue_bofanganjian);
						isNetWorkMusicPause = true;
						if(anim != null)
							anim.stop();
						anim = null;
					}
				}
				}
					break;
				case 102:
					showToast(R.string.CaoZuoShiBai);
					break;
				case 103:  //获取当前播放音乐实体信息,并设置界面
				{
					// On a getgSupportUartBt device the bar is redrawn only in mode 3, while
					// devices without that flag always redraw. The search list is refreshed as
					// well, so its playing marks follow the device.
					if(isNetWorkMusic)
					{
						if(mDeviceInfo.getgSupportUartBt() == 1)
						{
							if(mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 3 && isNetWorkMusic)
							{
								setBottomMusicUI();
							}
						}else
							setBottomMusicUI();
						if(search_music_listview != null && search_music_listview.isShown())         //搜索列表可见时更新歌曲列表的播放状态
						{
							mSearchMusicAdapter.notifyDataSetChanged();
						}
					}
				}

					break;
				case 104:
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
					break;
				// Posted by BaiduBillboardThread after parsing, and also after an I/O failure so
				// the spinner still closes. The lock is the same one the thread holds while adding
				// rows.
				case 105:
					if(mProgressBar != null && mProgressBar.isShowing())
					{
						mProgressBar.dismiss();
					}
					synchronized (tempAlbumList) {
						mAlbumList.addAll(tempAlbumList);
						tempAlbumList.clear();
					}
					mAlbumPlaylistAdapter.setData(mAlbumList);
					break;
				case 107:    //设置蓝牙播放模式
					if(isStorageMusic)
					{
						CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDeviceInfo.UID);
					}
					break;
				// Shows the collected album tracks. An empty list keeps the spinner open.
				case 115:    //构建每个专辑的歌曲库，
					if(mDeviceMusicInfoList.size() > 0)
					{
						mAlbumsInfoAdapter.setData(mDeviceMusicInfoList);
						if(mProgressBar != null && mProgressBar.isShowing())
						{
							mProgressBar.dismiss();
						}
					}
					break;
				case 222:        //拖动进度条以后请求失败时提示
					showToast(R.string.CaoZuoShiBai);
					break;
				case 224:        //拖动进度条以后请求失败时恢复原状态
					// Restores the bar and the label from mCurPlayMusicInfo after a rejected seek.
					music_play_seekbar.setProgress(mCurPlayMusicInfo.getCur_play_sec());
					music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurPlayMusicInfo.getCur_play_sec(), false));
					break;
				// Loads the next billboard page: offset moves forward by 10, any running thread is
				// interrupted and a new one is started. Example: offset 10 gives a URL with
				// offset=10 and size=10, and message 105 appends the rows.
				case 404:    //获取专辑
				{
					mProgressBar = new MyProgressBar(MusicLibraryKeeperPlusActivity.this);
					mProgressBar.show();
					offset = offset + ALBUMS_GETSIZE;
					if(mBaiduMusicThread != null && !mBaiduMusicThread.isInterrupted())
						mBaiduMusicThread.interrupt();
					mBaiduMusicThread = new BaiduBillboardThread();
					mBaiduMusicThread.start();
				}
					break;	
				// Reloads albums for the current category. getMusicAlbumFromTag takes the category
				// from mCurCustomAlbum.
				case 405:
				{
					mProgressBar = new MyProgressBar(MusicLibraryKeeperPlusActivity.this);
					mProgressBar.show();
					getMusicAlbumFromTag(tagName, false);
				}
					break;
				// Next page of the local list: the page number goes up by one and 10 songs are
				// requested, which message 1 then appends.
				case 406:   //滑到本地音乐底部后载入更多歌曲
				{
					mProgressBar.show();
					storagePage++;
					CPPPPIPCChannelManagement.getInstance().getBlueToothMusicList(mDeviceInfo.UID, storagePage, 10);
				}
					break;
				// Shows a new spinner and requests the next page of category albums; the results
				// come back as message 4446.
				case 409:    //获取儿童信息
				{
					mProgressBar = new MyProgressBar(MusicLibraryKeeperPlusActivity.this);
					mProgressBar.show();
					getXMLYMusicAlbum();
				}
					break;
				// Requests the next page of tracks for the open album, from the device or from
				// CommonRequest depending on ISXMLYFROMNET. With no open album, only the page
				// number and the spinner change.
				case 410:   //滑到专辑底部后载入更多歌曲
					mProgressBar = new MyProgressBar(MusicLibraryKeeperPlusActivity.this);
					mProgressBar.show();
					MusicPage++;
					if(mXiMaLaYaAlbum != null)
					{
						
						if(!UbiaApplication.ISXMLYFROMNET)
							CPPPPIPCChannelManagement.getInstance().getAlbumVoiceFileList(mDeviceInfo.UID, mXiMaLaYaAlbum.getAlbumID(), 0, MusicPage, ALBUMS_GETSIZE);
						if(UbiaApplication.ISXMLYFROMNET)
						{
							Map<String,String> map = new HashMap<String,String>();
							map.put("album_id",""+mXiMaLaYaAlbum.getAlbumID());
							map.put("sort","asc");
							map.put("page",""+MusicPage);
							CommonRequest.getTracks(map, mIDataCallBack);
						}
					}
					break;
				// Online counterpart of message 8: one status request per tick, and that reply
				// schedules the next tick five seconds later.
				case 995:  
					if(isNetWorkMusic)
					{
						if(getMusicPlayXMLYStateCount < Integer.MAX_VALUE)
						{
							CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
							++getMusicPlayXMLYStateCount;
						}else
						{
							showToast(R.string.ShuJuYiChangQingZhongXJRYLJM);
							getMusicPlayXMLYStateCount = 0;
						}
					}
					break;
				// Dismisses any spinner and fills the category grid. initData posts this message
				// before it sends the tag request.
				case 1001:
				{
					if(mProgressBar != null)
						mProgressBar.dismiss();
					setAlbumDataToAdapter();
				}
					break;
				// Tick update for the online bar. When the formatted current time equals the
				// formatted total, status is read again to pick up the next track instead of
				// waiting for the five-second poll.
				case 1002:
				{
					music_play_seekbar.setMax(mCurPlayMusicInfo.getTotal_time_sec());
					music_play_seekbar.setProgress(mCurPlayMusicInfo.getCur_play_sec());
					
					String mCurTimeStr = DateUtils.secToTimeMinuteAndSecond(mCurPlayMusicInfo.getCur_play_sec(),false);
					String mTotalTimeStr = DateUtils.secToTimeMinuteAndSecond(mCurPlayMusicInfo.getTotal_time_sec(),false);
					music_play_time_tv.setText(mCurTimeStr);
					music_play_alltime_tv.setText(mTotalTimeStr);
					if(mCurTimeStr.equals(mTotalTimeStr))
					{
						CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
					}
				}
					break;
				// The same tick update for the local bar, ending in a local status request when
				// the two times match.
				case 1003:
				{
					music_play_seekbar.setMax(mCurDeviceBlueToothMusicInfo.getwSecNs());
					music_play_seekbar.setProgress(mCurDeviceBlueToothMusicInfo.getwCurrSec());
					String mCurTimeStr = DateUtils.secToTimeMinuteAndSecond(mCurDeviceBlueToothMusicInfo.getwCurrSec(),false);
					String mTotalTimeStr = DateUtils.secToTimeMinuteAndSecond(mCurDeviceBlueToothMusicInfo.getwSecNs(),false);
					music_play_time_tv.setText(mCurTimeStr);
					music_play_alltime_tv.setText(mTotalTimeStr);
					if(mCurTimeStr.equals(mTotalTimeStr))
					{
						CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDeviceInfo.UID);
					}
				}
					break;
				case 4446: 
					// Accepts the album page only while the selected category's title equals the
					// ErTong string, so a late reply that arrives after a category switch is
					// dropped. Pages are appended to mXiMaLaYaAlbumList.
					if(mCurCustomAlbum != null && mCurCustomAlbum.getAlbumTitle().equals(getString(R.string.ErTong)))
					{
						mCategoryAlbumList = new ArrayList<Album>();
						mCategoryAlbumList = (List<Album>) msg.obj;
						mXiMaLaYaAlbumList.addAll(mCategoryAlbumList);
						mAlbumPlaylistAdapter.setData(mXiMaLaYaAlbumList);
						if(mProgressBar != null && mProgressBar.isShowing())
						{
							mProgressBar.dismiss();
						}
					}
					break;
				// Builds search rows from the assembled device reply, a JSON object whose tracks
				// array supplies id, track_title, can_download and subordinated_album.album_title.
				// Rows that match the current track id are flagged. A parse error leaves the
				// loading popup open.
				case 5000:
					mSearchMusicList.clear();
					StringBuffer	mTmpStr = (StringBuffer) msg.obj;
					try {
						JSONObject jsonsons = new JSONObject(mTmpStr.toString());
						JSONArray trackarr = (JSONArray) jsonsons.get("tracks");
						JSONObject	jsonObj;
						for(int i = 0; i < trackarr.length(); i++){
							jsonObj = trackarr.getJSONObject(i);
							int track_id = jsonObj.getInt("id");
							String song_name = jsonObj.getString("track_title");
							boolean canDownLoad = jsonObj.getBoolean("can_download");
							JSONObject subJsonObj = jsonObj.getJSONObject("subordinated_album");
							String catagory_name = subJsonObj.getString("album_title");
							
							DeviceMusicInfo	mDeviceMusicInfo = new DeviceMusicInfo();
							mDeviceMusicInfo.setAlbumName(catagory_name);
							mDeviceMusicInfo.setSongName(song_name);
							mDeviceMusicInfo.setCan_download(canDownLoad);
							mDeviceMusicInfo.setTrack_id(track_id);
							if(mCurPlayMusicInfo != null && (mCurPlayMusicInfo.getTrack_id() == mDeviceMusicInfo.getTrack_id()))
							{
								mDeviceMusicInfo.isCurPlaying = true;
							}
							mSearchMusicList.add(mDeviceMusicInfo);
						}
						mSearchMusicAdapter.setData(mSearchMusicList);
						if(mProgressBarPopWindow != null && mProgressBarPopWindow.isShowing())
							mProgressBarPopWindow.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
		
	};
	
	/**
	 * Appends one bean for the track: type 0 when baiduType is 0 and type 2 for any other value.
	 * Example: a track fetched under category type 22 is sent with type 2.
	 */
	public void addMusicDifBean(List<MusicDifTypeBean> mAlbumList,DeviceMusicInfo info)
	{
		MusicDifTypeBean differentTypeBean = null;
		if(info.baiduType == 0)
		{
			differentTypeBean = new MusicDifTypeBean(info.getTrack_id(),0);
		}else
		{
			differentTypeBean = new MusicDifTypeBean(info.getTrack_id(),2);
		}
		mAlbumList.add(differentTypeBean);
	}
	/**
	 * Local mode numbers map to icons as 2 order, 0 single, 1 single-one and 3 random, while
	 * setXMLYPlayModeView uses 0 to 3 in that icon order instead. An unknown value leaves the icon
	 * unchanged but is still stored.
	 */
	private void setPlayModeView(int playMode) {
		localMusicPlayMode = playMode;
		if(localMusicPlayMode == 2)
		{
			play_order_img.setImageResource(R.drawable.music_order);
			play_order_tv.setText(R.string.ShunXuBoFan);
		}else if(localMusicPlayMode == 0)
		{
			play_order_img.setImageResource(R.drawable.music_single);
			play_order_tv.setText(R.string.XunHuanBoFan);
		}else if(localMusicPlayMode == 1)
		{
			play_order_img.setImageResource(R.drawable.music_single_one);
			play_order_tv.setText(R.string.DanQuXunHuan);
		}else if(localMusicPlayMode == 3)
		{
			play_order_img.setImageResource(R.drawable.music_random);
			play_order_tv.setText(R.string.SuiJiBoFan);
		}
	}
	/**
	 * Needs mCurPlayMusicInfo. It flags the playing row again among the open album's tracks, then
	 * fills in the title, singer, bar, times and online mode icon from that track.
	 */
	private void setBottomMusicUI() {
		if(mCurPlayMusicInfo != null)
		{
			for(DeviceMusicInfo mDeviceMusicInfo: mDeviceMusicInfoList)
			{
				mDeviceMusicInfo.isCurPlaying = false;
				if(mDeviceMusicInfo.getTrack_id() == mCurPlayMusicInfo.getTrack_id())
				{
					mDeviceMusicInfo.isCurPlaying = true;
				}
			}
			mAlbumsInfoAdapter.notifyDataSetChanged();

			music_name_tv.setText(mCurPlayMusicInfo.getSongName());
			singer_name_tv.setText(mCurPlayMusicInfo.getSingerName());
			music_play_seekbar.setMax(mCurPlayMusicInfo.getTotal_time_sec());
			music_play_seekbar.setProgress(mCurPlayMusicInfo.getCur_play_sec());
			music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(
					mCurPlayMusicInfo.getCur_play_sec(), false));
			music_play_alltime_tv.setText(DateUtils.secToTimeMinuteAndSecond(
					mCurPlayMusicInfo.getTotal_time_sec(), false));
			setXMLYPlayModeView(mCurPlayMusicInfo.getPlayMode());
		}
	}

	/**
	 * Stores the online mode and shows its icon; clickPlayModeImg steps from this value to the
	 * next one.
	 */
	private void setXMLYPlayModeView(int playMode) {
		playXMLYMode = playMode;
		if(playXMLYMode == 0)
		{
			play_order_img.setImageResource(R.drawable.music_order);
			play_order_tv.setText(R.string.ShunXuBoFan);
		}else if(playXMLYMode == 1)
		{
			play_order_img.setImageResource(R.drawable.music_single);
			play_order_tv.setText(R.string.XunHuanBoFan);
		}else if(playXMLYMode == 2)
		{
			play_order_img.setImageResource(R.drawable.music_single_one);
			play_order_tv.setText(R.string.DanQuXunHuan);
		}else if(playXMLYMode == 3)
		{
			play_order_img.setImageResource(R.drawable.music_random);
			play_order_tv.setText(R.string.SuiJiBoFan);
		}
	}
	/**
	 * 设置专辑的类别信息
	 */
	private void setAlbumDataToAdapter() {
		mCustomAlbumList.clear();
		
		CustomAlbum mCustomAlbum1 = new CustomAlbum();
		mCustomAlbum1.setImgType(1);
		mCustomAlbum1.setAlbumTags(getString(R.string.XinGe));
		mCustomAlbum1.setAlbumTitle(getString(R.string.XinGe));
		tagNameList.add(getString(R.string.XinGe));
		mCustomAlbum1.isSelected = true;
		
		CustomAlbum mCustomAlbum2 = new CustomAlbum();
		mCustomAlbum2.setImgType(2);
		mCustomAlbum2.setAlbumTitle(getString(R.string.LaoGe));
		mCustomAlbum2.setAlbumTags(getString(R.string.LaoGe));
		tagNameList.add(getString(R.string.LaoGe));
		
		CustomAlbum mCustomAlbum3 = new CustomAlbum();
		mCustomAlbum3.setImgType(3);
		mCustomAlbum3.setAlbumTitle(getString(R.string.OuMeiGeQu));
		mCustomAlbum3.setAlbumTags(getString(R.string.OuMeiGeQu));
		tagNameList.add(getString(R.string.OuMeiGeQu));
		
		mCustomAlbum1.setBaiduType(1);
		mCustomAlbum2.setBaiduType(22);
		mCustomAlbum3.setBaiduType(21);
		
		// The first entry becomes current before getMusicAlbumFromTag runs, because that method
		// reads its baiduType. Example: type 1 goes into the first billboard URL.
		mCurCustomAlbum = mCustomAlbum1;
		tagName = getString(R.string.XinGe);
		mCustomAlbumList.add(mCustomAlbum1);
		mCustomAlbumList.add(mCustomAlbum2);
		mCustomAlbumList.add(mCustomAlbum3);
		
		CustomAlbum mCustomAlbum4 = new CustomAlbum();
		mCustomAlbum4.setImgType(3);
		mCustomAlbum4.setAlbumTitle("摇滚");
		mCustomAlbum4.setAlbumTags("摇滚");
		mCustomAlbum4.setBaiduType(11);
		tagNameList.add("摇滚");
		mCustomAlbumList.add(mCustomAlbum4);
		
		CustomAlbum mCustomAlbum5 = new CustomAlbum();
		mCustomAlbum5.setImgType(3);
		mCustomAlbum5.setAlbumTitle("热歌");
		mCustomAlbum5.setAlbumTags("热歌");
		mCustomAlbum5.setBaiduType(2);
		tagNameList.add("热歌");
		mCustomAlbumList.add(mCustomAlbum5);
		
		CustomAlbum mCustomAlbum6 = new CustomAlbum();
		mCustomAlbum6.setImgType(3);
		mCustomAlbum6.setAlbumTitle("流行");
		mCustomAlbum6.setAlbumTags("流行");
		mCustomAlbum6.setBaiduType(16);
		tagNameList.add("流行");
		mCustomAlbumList.add(mCustomAlbum6);
		
		CustomAlbum mCustomAlbum7 = new CustomAlbum();
		mCustomAlbum7.setImgType(3);
		mCustomAlbum7.setAlbumTitle("影视金曲");
		mCustomAlbum7.setAlbumTags("影视金曲");
		mCustomAlbum7.setBaiduType(24);
		tagNameList.add("影视金曲");
		mCustomAlbumList.add(mCustomAlbum7);
		
		CustomAlbum mCustomAlbum8 = new CustomAlbum();
		mCustomAlbum8.setImgType(3);
		mCustomAlbum8.setAlbumTitle("网络歌曲");
		mCustomAlbum8.setAlbumTags("网络歌曲");
		mCustomAlbum8.setBaiduType(25);
		tagNameList.add("网络歌曲");
		mCustomAlbumList.add(mCustomAlbum8);
		
		mCustomAlbumList.get(0).isSelected = true;
		mAlbumAdapter.setData(mCustomAlbumList);
		getMusicAlbumFromTag(tagNameList.get(0), true);
	}

	/**
	 * 通过预定义的标签获取音乐专辑
	 * @param tagName
	 */
	private void getMusicAlbumFromTag(String tagName,boolean fromCreateView) {
		AlbumPage++;
		baiduType = mCurCustomAlbum.getBaiduType();
		if(mBaiduMusicThread != null && !mBaiduMusicThread.isInterrupted())
			mBaiduMusicThread.interrupt();
		mBaiduMusicThread = new BaiduBillboardThread();
		mBaiduMusicThread.start();
	}

	/**
	 * 获取喜马拉雅的音乐标签
	 */
	private void initData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("category_id", "2");
		map.put("type", "0");

		xmlyHandler.sendEmptyMessage(1001);
		CommonRequest.getTags(map, new IDataCallBack() {
			@Override
			public void onSuccess(final Object o) {
				handleTags((TagList) o);
			}

			public void handleTags(TagList tagList) {
				for (Tag tag : tagList.getTagList()) {
					//只显示这四个
					if (tag.getTagName().equals(getString(R.string.DianTai))) {
						musicTagsMap.put(tag.getTagName(), null);
						allMusicTagsMap.put(tag.getTagName(), new ArrayList<Album>());
						tagNameList.add(tag.getTagName());
						LogHelper.d("getAlbumFromTag:" + tag.getTagName());
					} else if (tag.getTagName().equals(getString(R.string.ChunYinLe))) {
						musicTagsMap.put(tag.getTagName(), null);
						allMusicTagsMap.put(tag.getTagName(), new ArrayList<Album>());
						tagNameList.add(tag.getTagName());
						LogHelper.d("getAlbumFromTag:" + tag.getTagName());
					} else if (tag.getTagName().equals(getString(R.string.GuDian))) {
						musicTagsMap.put(tag.getTagName(), null);
						allMusicTagsMap.put(tag.getTagName(), new ArrayList<Album>());
						tagNameList.add(tag.getTagName());
						LogHelper.d("getAlbumFromTag:" + tag.getTagName());
					} else if (tag.getTagName().equals(getString(R.string.DianZi))) {
						musicTagsMap.put(tag.getTagName(), null);
						allMusicTagsMap.put(tag.getTagName(), new ArrayList<Album>());
						tagNameList.add(tag.getTagName());
						LogHelper.d("getAlbumFromTag:" + tag.getTagName());
					}
				}
			}

			@Override
			public void onError(int i, String s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				// If a local status is known, or an online track is set with a mode other than 2,
				// the exit dialog asks first. Otherwise result 113 is set and the screen closes.
				if(mCurDeviceBlueToothMusicInfo != null || (mCurPlayMusicInfo != null && playXMLYMode != 2))
				{
					showExistBtMusicPopWindow();
					
				}else
				{
					setResult(113);
					MusicLibraryKeeperPlusActivity.this.finish();
				}
				break;
			// 清除历史
			case R.id.del_history_tv:
				mSearchHistoryList.clear();
				SerializableDataUtil.writeSearchHistoryObject(mSearchHistoryList, mDeviceInfo);
				mSearchHistoryAdapter.setData(mSearchHistoryList);
				search_history_listview.setVisibility(View.GONE);
				del_history_tv.setVisibility(View.GONE);
				break;
			// 播放暂停按钮
			case R.id.music_play_pause_ok_img:
				// On a getgSupportUartBt device, mode 3 on the online tab toggles the online
				// player and mode 2 on the local tab toggles the local one; any other combination
				// does nothing. The button image changes at once, and the next status poll
				// corrects it.
				if(mDeviceInfo.getgSupportUartBt() == 1) {
					if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 3 && isNetWorkMusic) {
						clickMusicPlayImg();
					} else if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 2 && isStorageMusic) {
						
						// State 1 sends controlBtPlayMode 2 and state 0 sends 1; other states send
						// nothing.
						if(mCurDeviceBlueToothMusicInfo != null && mCurDeviceBlueToothMusicInfo.getPlayState() == 1)
						{
							CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDeviceInfo.UID,2);
							isStorageMusicPause = true;
							music_play_pause_ok_img.setImageResource(R.drawable.keeperlive_yinyue_bofanganjian);
						}else if(mCurDeviceBlueToothMusicInfo != null && mCurDeviceBlueToothMusicInfo.getPlayState() == 0)
						{
							CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDeviceInfo.UID,1);
							isStorageMusicPause = false;
							music_play_pause_ok_img.setImageResource(R.drawable.keeperlive_yinyue_zantinganjian);
							
						}
					}
				}else
				{
					clickMusicPlayImg();
				}
				
				break;
			// Switching to online unlocks the seek bar and sets the local pause flag, so the timer
			// stops moving local seconds forward. It then requests status and asks the device for
			// input 3.
			case R.id.network_tv:
				music_play_seekbar.canScroll(true);
				isNetWorkMusic = true;
				isStorageMusic = false;
				
				network_tv.setTextColor(getResources()
						.getColor(R.color.black));
				network_line.setVisibility(View.VISIBLE);
				storage_tv.setTextColor(getResources().getColor(
						R.color.keeperplus_music_tv));
				storage_line.setVisibility(View.GONE);
				network_music_rel.setVisibility(View.VISIBLE);
				local_music_rel.setVisibility(View.GONE);
				
				isStorageMusicPause = true;
				CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
				CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDeviceInfo.UID, 3);
				break;
			// Switching to local resets the list and page, shows the spinner and sets the online
			// pause flag, then requests status and input 2. The input reply leads through messages
			// 3 and 2 to the first page.
			case R.id.storage_tv:
				music_play_seekbar.canScroll(false);
				if(mProgressBar != null && !mProgressBar.isShowing()) 
					mProgressBar.show();
				isNetWorkMusic = false;
				isStorageMusic = true;
				
				storagePage = 0 ;
				mDeviceLocalMusicInfoList.clear();
				network_tv.setTextColor(getResources().getColor(
						R.color.keeperplus_music_tv));
				network_line.setVisibility(View.GONE);
				storage_tv.setTextColor(getResources().getColor(R.color.black));
				storage_line.setVisibility(View.VISIBLE);
				isNetWorkMusicPause = true;
				network_music_rel.setVisibility(View.GONE);
				local_music_rel.setVisibility(View.VISIBLE);
				
				CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDeviceInfo.UID);
				CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDeviceInfo.UID, 2);
				break;
			// 播放上一曲
			case R.id.play_last_img:
			// Previous track is code 3 for both players and next track is code 4. A press is
			// ignored when the matching current track is unknown.
			case R.id.play_last_ll:
				if(mDeviceInfo.getgSupportUartBt() == 1) {
					if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 3 && isNetWorkMusic) {
						if (mCurPlayMusicInfo != null)
							CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDeviceInfo.UID, 3);
					} else if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 2 && isStorageMusic) {
						if (mCurDeviceBlueToothMusicInfo != null)
							CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDeviceInfo.UID, 3);
					}
				}else
				{
					if (mCurPlayMusicInfo != null)
						CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDeviceInfo.UID, 3);	
				}
				break;
			case R.id.play_next_img:
			case R.id.play_next_ll:
				if(mDeviceInfo.getgSupportUartBt() == 1) {
					if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 3 && isNetWorkMusic) {
						if (mCurPlayMusicInfo != null)
							CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDeviceInfo.UID, 4);
					} else if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 2 && isStorageMusic) {
						if (mCurDeviceBlueToothMusicInfo != null)
							CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDeviceInfo.UID, 4);
					}
				}else
				{
					if (mCurPlayMusicInfo != null)
						CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDeviceInfo.UID, 4);
				}
				break;
			// Local modes step 2, 0, 1, 3 and back to 2, which is the same icon order as the
			// online 0 to 3 cycle. The device reply triggers message 107, which shows the mode
			// that was accepted.
			case R.id.play_order_img:
				if(mDeviceInfo.getgSupportUartBt() == 1)
				{
					if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 3 && isNetWorkMusic)
					{
						clickPlayModeImg();
					}else if(mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 2 && isStorageMusic)
					{
						if(localMusicPlayMode == 2)
						{
							CPPPPIPCChannelManagement.getInstance().setBtPlayMode(mDeviceInfo.UID, 0);
						}else if(localMusicPlayMode == 0)
						{
							CPPPPIPCChannelManagement.getInstance().setBtPlayMode(mDeviceInfo.UID, 1);
						}else if(localMusicPlayMode == 1)
						{
							CPPPPIPCChannelManagement.getInstance().setBtPlayMode(mDeviceInfo.UID, 3);
						}else if(localMusicPlayMode == 3)
						{
							CPPPPIPCChannelManagement.getInstance().setBtPlayMode(mDeviceInfo.UID, 2);
						}
						
					}
				}else
				{
					clickPlayModeImg();					
				} 
				break;
			// Opens search mode: the popup is created and dismissed at once, the field takes
			// focus, and the content lists hide. The history is read again from storage, falling
			// back to an empty list when nothing is stored. The clear link appears only when there
			// is history.
			case R.id.search_song_edit:
				if(mProgressBarPopWindow == null || !mProgressBarPopWindow.isShowing())
					showPopWindow();
				if(mProgressBarPopWindow != null && mProgressBarPopWindow.isShowing())
					mProgressBarPopWindow.dismiss();
				search_song_edit.setFocusable(true);
				search_song_edit.setFocusableInTouchMode(true);
				search_song_edit.requestFocus();
				
				sreach_song_cancel_tv.setVisibility(View.VISIBLE);
				space_view4.setVisibility(View.GONE);
				search_music_listview.setVisibility(View.GONE);
				catogary_gv.setVisibility(View.GONE);
				music_lv.setVisibility(View.GONE);
				single_music_lv.setVisibility(View.GONE);

				mSearchHistoryList = (List<String>) SerializableDataUtil
						.readSearchHistoryObject(mDeviceInfo);
				if (mSearchHistoryList == null) {
					mSearchHistoryList = new ArrayList<String>();
				}

				search_history_listview.setVisibility(View.VISIBLE);
				if (mSearchHistoryList != null && mSearchHistoryList.size() > 0) {
					del_history_tv.setVisibility(View.VISIBLE);

					mSearchHistoryAdapter.setData(mSearchHistoryList);
				}
				break;
			// Leaves search mode and returns to the album list or the track list, whichever
			// isShowSingleMusic says was open.
			case R.id.sreach_song_cancel_tv:
				if(mProgressBar != null && mProgressBar.isShowing())
					mProgressBar.dismiss();
				search_music_listview.setVisibility(View.GONE);
				search_history_listview.setVisibility(View.GONE);
				del_history_tv.setVisibility(View.GONE);
				sreach_song_cancel_tv.setVisibility(View.GONE);
				search_song_edit.setText("");
				space_view4.setVisibility(View.VISIBLE);
				catogary_gv.setVisibility(View.VISIBLE);
				if(isShowSingleMusic)
				{
					music_lv.setVisibility(View.GONE);
					single_music_lv.setVisibility(View.VISIBLE);
				}else
				{
					music_lv.setVisibility(View.VISIBLE);
					single_music_lv.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Full-screen focusable dialog shown on exit while device playback exists. Tapping the tran
	 * backdrop only closes it. Cancel sends controlBtPlayMode 2 and controlMusicPlayStatus 2 and
	 * then finishes with result 113; ok finishes with 112 without sending anything.
	 */
	public void showExistBtMusicPopWindow() {
		final View	contentView 	= LayoutInflater.from(MusicLibraryKeeperPlusActivity.this).inflate(R.layout.dialog_exist_btmusic,null);
		final PopupWindow mExistBtMusicPopWindow 	= new PopupWindow(contentView, -1,-1, true);
		TextView cancel = (TextView) contentView .findViewById(R.id.cancel);
		TextView ok = (TextView) contentView .findViewById(R.id.ok);
		   
		contentView.findViewById(R.id.tran).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mExistBtMusicPopWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDeviceInfo.UID,2);
				CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDeviceInfo.UID, 2);
				mExistBtMusicPopWindow.dismiss();
				setResult(113);
				MusicLibraryKeeperPlusActivity.this.finish();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mExistBtMusicPopWindow.dismiss();
				setResult(112);
				MusicLibraryKeeperPlusActivity.this.finish();
			}
		});
		mExistBtMusicPopWindow.showAtLocation((View) findViewById(R.id.root_layout), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 点击播放模式
	 */
	private void clickPlayModeImg(){
		if (mCurPlayMusicInfo == null) {
			showToast(R.string.WuGeQu);
		} else {
			if (playXMLYMode == 0 ) {
				CPPPPIPCChannelManagement.getInstance().setMusicPlayMode(mDeviceInfo.UID, 1);
			} else if (playXMLYMode == 1) {
				CPPPPIPCChannelManagement.getInstance().setMusicPlayMode(mDeviceInfo.UID, 2);
			} else if (playXMLYMode == 2) {
				CPPPPIPCChannelManagement.getInstance().setMusicPlayMode(mDeviceInfo.UID, 3);
			} else if(playXMLYMode ==3){
				CPPPPIPCChannelManagement.getInstance().setMusicPlayMode(mDeviceInfo.UID, 0);
			}
		}
	}
	/**
	 * 控制音乐播放与暂停
	 */
	private void clickMusicPlayImg(){
		if (mCurPlayMusicInfo != null) {
			if (playState == 0||playState == 3||playState == 4) {  //暂停

				CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDeviceInfo.UID, 1);
				music_play_pause_ok_img.setImageResource(R.drawable.keeperlive_yinyue_bofanganjian);
				isNetWorkMusicPause = true;
			} else if (playState == 1||playState == 2) {
				CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDeviceInfo.UID, 0);
				isNetWorkMusicPause = false;
				music_play_pause_ok_img.setImageResource(R.drawable.keeperlive_yinyue_zantinganjian);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (mBaiduMusicThread != null && !mBaiduMusicThread.isInterrupted()) {
			mBaiduMusicThread.interrupt();
		}
		xmlyHandler.removeMessages(404);  //移除所有将要执行的动作，不然有的界面刚切换，这边就能执行应该切换后执行的动作
		xmlyHandler.removeMessages(405);
		xmlyHandler.removeMessages(409);
		xmlyHandler.removeMessages(105);
		xmlyHandler.removeMessages(4446);
		music_lv.setSelection(0);
		AlbumPage = 0;
		offset = 0;
		MusicPage = 0;
		mDeviceMusicInfoList.clear();
		mAlbumList.clear();
		mDeviceLocalMusicInfoList.clear();
		isShowSingleMusic = false;
		mXiMaLaYaAlbum = null;
		mLastXiMaLaYaAlbum = new XiMaLaYaAlbum();
		single_music_lv.setVisibility(View.GONE);
		music_lv.setVisibility(View.VISIBLE);
		CustomAlbum mCustomAlbum = mCustomAlbumList.get(position);
		mCustomAlbum.isSelected = true;
		mCurCustomAlbum = mCustomAlbum;
		tagName = mCustomAlbum.getAlbumTitle();
		for(int i = 0; i < mCustomAlbumList.size(); i++)
		{
			CustomAlbum mTempCustomAlbum = mCustomAlbumList.get(i);
			if(i != position)
				mTempCustomAlbum.isSelected = false;
		}
		if(mCustomAlbum.getAlbumTitle().equals(getString(R.string.ErTong)))
			getXMLYMusicAlbum();
		else
			getBaiDuAlbums(mCustomAlbum.getBaiduType());
		mAlbumAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (view.getId()) {
			case R.id.music_lv:
				if (music_lv.getLastVisiblePosition() == (music_lv.getAdapter()
						.getCount() - 1) && scrollState == SCROLL_STATE_IDLE) {
					if (mProgressBar == null || !mProgressBar.isShowing()) {
						xmlyHandler.sendEmptyMessage(404);
					}
				}
				break;
			case R.id.music_play_list:
				if (music_play_list.getLastVisiblePosition() == (music_play_list
						.getAdapter().getCount() - 1) && scrollState == SCROLL_STATE_IDLE) {
					if(mProgressBar == null || !mProgressBar.isShowing())
					{
						xmlyHandler.sendEmptyMessage(406);
					}
				}
				break;
			case R.id.single_music_lv:
				if (single_music_lv.getLastVisiblePosition() == (single_music_lv
						.getAdapter().getCount() - 1) && scrollState == SCROLL_STATE_IDLE) {
					if(mProgressBar == null || !mProgressBar.isShowing())
					{
						xmlyHandler.sendEmptyMessage(410);
					}
				}
				break;

		}
	}

	/**
	 * Fetches one billboard page of type baiduType at offset, with ALBUMS_GETSIZE rows, and turns
	 * each song entry into an Album. Message 105 is posted after a good parse and after an
	 * IOException, but not after a JSONException.
	 */
	class BaiduBillboardThread extends Thread {
		@Override
		public void run() {
			try {
				// Example: baiduType 21 and offset 20 append "...&type=21&offset=20&size=10" to
				// BAIDU_TING_URL.
				String	urlStr = BAIDU_TING_URL + "?from=qianqian&format=json&version=2.1.0&method=baidu.ting.billboard.billList&type=" + baiduType +"&offset=" + offset +"&size=" + ALBUMS_GETSIZE;
				URL url = new URL(urlStr);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				StringBuffer temp = new StringBuffer();
				String line;
				while ((line = buffer.readLine()) != null) {
					temp.append(line);
				
				}
				try {
					JSONObject jsonObject2 = new JSONObject(temp.toString());
					JSONArray jsonObjs = jsonObject2.getJSONArray("song_list");

					for(int i = 0; i < jsonObjs.length(); i++){
						JSONObject jsonObjtp = (JSONObject) jsonObjs.get(i);
						String musicNam = jsonObjtp.getString("title");
						String singerNam = jsonObjtp.getString("author");
						String id = jsonObjtp.getString("song_id");
						// album_id and hot must be numeric strings. A NumberFormatException is
						// caught by neither handler and ends the thread.
						long album_id = Long.parseLong(jsonObjtp.getString("album_id"));
						// Keeps the text before the first "@s_1": "cover.jpg@s_1,w_300" gives
						// "cover.jpg", and a URL without the marker is kept whole.
						String mUrlMiddle = jsonObjtp.getString("pic_premium").split("@s_1")[0];
						String mUrlSmall = jsonObjtp.getString("pic_small").split("@s_1")[0];
						long xmlyId = Long.parseLong(id);
						
						Album mAlbum = new Album();
						mAlbum.setId(album_id);
						mAlbum.setAlbumIntro(jsonObjtp.getString("artist_name"));
						mAlbum.setPlayCount(Long.parseLong(jsonObjtp.getString("hot")));
						mAlbum.setCoverUrlMiddle(mUrlMiddle);
						mAlbum.setCoverUrlSmall(mUrlSmall);
						mAlbum.setAlbumTitle("" + musicNam);
						mAlbum.setComposedPriceType(baiduType);
						synchronized (tempAlbumList) {
							tempAlbumList.add(mAlbum);
						}
						LogHelper.d(" musicName:" + musicNam + "id:"+ xmlyId  +"   album_id:" + album_id
								+ "  mUrlMiddle:" + mUrlMiddle);
					}
					connection.disconnect();
					temp.delete(0, temp.length());
					xmlyHandler.sendEmptyMessage(105);
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			} catch (IOException e) {
				xmlyHandler.sendEmptyMessage(105);
				
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int scrollstate, int i2, int i3) {

	}
	
	/**
	 * Sets the type and restarts the billboard thread at the current offset. mBaiduMusicThread
	 * must already exist when this runs.
	 */
	public void getBaiDuAlbums(int type) {
		baiduType = type;
		if(!mBaiduMusicThread.isInterrupted())
			mBaiduMusicThread.interrupt();
		mBaiduMusicThread = new BaiduBillboardThread();
		mBaiduMusicThread.start();	

	}
	
	/**
	 * 获取喜马拉雅的音乐专辑
	 */
	public void getXMLYMusicAlbum() {
		baiduType = 0;
		XiMaLaYaCategory mXiMaLaYaCategory = new XiMaLaYaCategory();
		mXiMaLaYaCategory.setCat_id(6);
		mXiMaLaYaCategory.setCategory_name(tagName);
		AlbumPage++;
		Map<String, String> map = new HashMap<String, String>();
		map.put("category_id",""+ mXiMaLaYaCategory.getCat_id());
		map.put("calc_dimension","1");
		map.put("page",""+AlbumPage);
		CommonRequest.getAlbumList(map, new IDataCallBack() {
			@Override
			public void onSuccess(Object o) {
				handleAlbums((AlbumList) o);
			}

			public void handleAlbums(AlbumList albumList) {
				Message msg = xmlyHandler.obtainMessage(4446);
				msg.obj = albumList.getAlbums();
				xmlyHandler.sendMessage(msg);
			}

			@Override
			public void onError(int i, String s) {
				System.out.println("code = [" + i + "], message = [" + s + "]");
			}
		});

	}
	
	/**
	 * Search results from the CommonRequest SDK. The rows are rebuilt inside runOnUiThread because
	 * they change adapters and views.
	 */
	class SearchTrackCallback implements IDataCallBack<SearchTrackList> {
		@Override
		public void onSuccess(final SearchTrackList trackList) {
			handleSearchTracks(trackList);
		}

		public void handleSearchTracks(final SearchTrackList trackList) {
			runOnUiThread(new Runnable() {
			
				@Override
				public void run() {
					mSearchMusicList.clear();
					for (Track track : trackList.getTracks()) {
						String trackUrl = track.getPlayUrl64();
						// Keeps a track only when its getPlayUrl64 value contains ".mp3" after the
						// first character. The long data id is narrowed to int.
						if(!StringUtils.isEmpty(trackUrl) && trackUrl.indexOf(".mp3") > 0)
						{
							int track_id = (int) track.getDataId();
							String song_name = track.getTrackTitle();
							boolean canDownLoad = track.getDownloadStatus() > 0;
							String catagory_name = track.getAlbum().getAlbumTitle();
							
							DeviceMusicInfo	mDeviceMusicInfo = new DeviceMusicInfo();
							mDeviceMusicInfo.setAlbumName(catagory_name);
							mDeviceMusicInfo.setSongName(song_name);
							mDeviceMusicInfo.setCan_download(canDownLoad);
							mDeviceMusicInfo.setTrack_id(track_id);
							
							mSearchMusicList.add(mDeviceMusicInfo);
							
						}
					}
					search_music_listview.setVisibility(View.VISIBLE);
					search_history_listview.setVisibility(View.GONE);
					mSearchMusicAdapter.setData(mSearchMusicList);
					if(mProgressBarPopWindow != null && mProgressBarPopWindow.isShowing())
						mProgressBarPopWindow.dismiss();
				}
			});
		}

		@Override
		public void onError(int i, String s) {
		}
	}
	
	/**
	 * Acts only for a device that supports either music source and when isKeeperplus holds. It
	 * clamps the player level to 0..15 and the device level to 0..255, then sends both with
	 * fractions truncated. Example: 10.6 is sent as 10.
	 */
	public void setDeviceMusicVoice()
	{
		if((mDeviceInfo.getFgSupportMusicXMLY() == 1 || mDeviceInfo.getgSupportUartBt() == 1) && UIFuntionUtil.isKeeperplus())
		{
			if(mCurBtVoice > 15.0f)
				mCurBtVoice = 15.0f;
				
			if(mCurBtVoice < 00.0f)
				mCurBtVoice = 0.0f;
			CPPPPIPCChannelManagement.getInstance().setBtPlayVoice(mDeviceInfo.UID, (int)mCurBtVoice);
			
			if(mCurDeviceVoice > 255.0f)
				mCurDeviceVoice = 255.0f;
				
			if(mCurDeviceVoice < 0.0f)
				mCurDeviceVoice = 0.0f;
			CPPPPIPCChannelManagement.getInstance().SetSpeakParam(mDeviceInfo.UID, (int)mCurDeviceVoice);				
		}
	}

	/**
	 * Back events are consumed: only the first Back key-down acts, opening the exit dialog or
	 * finishing. Volume keys never reach super; a key-down adjusts volume through setMusicVoice,
	 * and the method returns false. Every other key goes to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean mVoiceBool = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
			if( mCurDeviceBlueToothMusicInfo != null || (mCurPlayMusicInfo != null && playXMLYMode != 2))
			{
				showExistBtMusicPopWindow();
				
			}else
			{
				setResult(113);
				MusicLibraryKeeperPlusActivity.this.finish();
			}
		} else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			if(event.getAction() == KeyEvent.ACTION_DOWN)
				setMusicVoice(false);
			mVoiceBool = false;
		}
		else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
		{
			if(event.getAction() == KeyEvent.ACTION_DOWN)
				setMusicVoice(true);
			mVoiceBool = false;
		}
		else if(event.getKeyCode() != KeyEvent.KEYCODE_BACK)
		{
			return super.dispatchKeyEvent(event);
		}
		return mVoiceBool;		
	}
	
	
	/**
	 * Reads the music stream before changing it and scales that level to the device and player
	 * ranges. It then moves the stream by a tenth of its maximum and sends the scaled levels, so
	 * the device receives the level from before this press. Example: a maximum of 15 and a current
	 * level of 9 give device 153 and player 9, and volume up sets (int)10.5 = 10.
	 */
	private void setMusicVoice(boolean mSign)
	{

		
		mAudioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		float maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurSystemVoice = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(maxVolume == mCurSystemVoice)
		{
			mCurDeviceVoice = 255;
			mCurBtVoice = 15;
		}else
		{
			mCurDeviceVoice = 255 * (mCurSystemVoice / maxVolume) ;
			mCurBtVoice = 15 * (mCurSystemVoice / maxVolume);
		}
		if(mSign)
		{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ( mCurSystemVoice + (maxVolume * 0.1)), 0);
		}else
		{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ( mCurSystemVoice - (maxVolume * 0.1)), 0);
		}
		setDeviceMusicVoice();
	}

	/**
	 * Fetches the track list of album requestAlbum from BAIDU_TING_URL. It keeps the songs only
	 * when an album is open and that album's type still equals the selected category's, so a reply
	 * for a category the user has left is discarded. Message 115 follows a good parse; I/O and
	 * JSON errors are only printed.
	 */
	class AlbumInfoThread extends Thread {
		@Override
		public void run() {

			try {
				String 	urlStr = BAIDU_TING_URL + "?from=android&version=5.6.5.0&method=baidu.ting.album.getAlbumInfo&format=json&album_id=" + requestAlbum;
				URL 		url = new URL(urlStr);
				HttpURLConnection 		connection = (HttpURLConnection) url.openConnection();
				buffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuffer	temp = new StringBuffer();
				while ((line = buffer.readLine()) != null) {
					temp.append(line);
					
				}
				try {
					JSONObject	jsonObject2 = new JSONObject(temp.toString());
					JSONArray jsonObjs = jsonObject2.getJSONArray("songlist");

						for(int i = 0; i < jsonObjs.length(); i++){
							JSONObject jsonObjtp = (JSONObject) jsonObjs.get(i);
							String musicNam = jsonObjtp.getString("title");
							String singerNam = jsonObjtp.getString("author");
							String id = jsonObjtp.getString("song_id");
							String duration = jsonObjtp.getString("file_duration");
							String mUrlMiddle = jsonObjtp.getString("pic_premium").split("@s_1")[0];
							String mUrlSmall = jsonObjtp.getString("pic_small").split("@s_1")[0];
							long xmlyId = Long.parseLong(id);
							
							DeviceMusicInfo mDeviceMusicInfo = new DeviceMusicInfo();
							// file_duration and hot must be numeric; a parse failure on either is
							// not caught here.
							mDeviceMusicInfo.setTotal_time_sec(Integer.parseInt(duration));
							mDeviceMusicInfo.setSongName(musicNam);
							mDeviceMusicInfo.setSingerName(singerNam);
							mDeviceMusicInfo.setPlay_count((int) Long.parseLong(jsonObjtp.getString("hot")));
							mDeviceMusicInfo.setTrack_id((int)xmlyId);
							mDeviceMusicInfo.setCover_url_large(mUrlMiddle);
							mDeviceMusicInfo.setCoverUrlSmall(mUrlSmall);
							if(mXiMaLaYaAlbum != null)
							{
								mDeviceMusicInfo.baiduType = mXiMaLaYaAlbum.getBaiduType();
								if(mDeviceMusicInfo.baiduType == mCurCustomAlbum.baiduType)
								{
									if(mCurPlayMusicInfo != null && mDeviceMusicInfo.getTrack_id() == mCurPlayMusicInfo.getTrack_id())
										mDeviceMusicInfo.isCurPlaying = true;
									mDeviceMusicInfoList.add(mDeviceMusicInfo);
								}
							}
						}
					connection.disconnect();
					xmlyHandler.sendEmptyMessage(115);
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
	}	
	
	
	/**
	 * Track page from CommonRequest.getTracks. It keeps only ".mp3" tracks of the open album, and
	 * only while that album's type still matches the selected category. Kept tracks are appended
	 * to the album's list, and message 115 is posted only when that list is non-empty.
	 */
	IDataCallBack<TrackList>			mIDataCallBack = new IDataCallBack() {
		@Override
		public void onSuccess(final Object o) {
			handleTracks((TrackList) o);
		}

		public void handleTracks(TrackList trackList) {
			for (Track track : trackList.getTracks()) {
				String trackUrl = track.getPlayUrl64();
				if(!StringUtils.isEmpty(trackUrl) && trackUrl.indexOf(".mp3") > 0)
				{
					DeviceMusicInfo	mDeviceMusicInfo = new DeviceMusicInfo();
					mDeviceMusicInfo.setSongName(track.getTrackTitle());
					mDeviceMusicInfo.setPlay_count((int) track.getPlayCount());
					mDeviceMusicInfo.setTrack_id((int) track.getDataId());
					mDeviceMusicInfo.setCover_url_large(track.getCoverUrlSmall());
					mDeviceMusicInfo.setCoverUrlSmall(track.getCoverUrlSmall());
					mDeviceMusicInfo.setTotal_time_sec(track.getDuration());
					if(mXiMaLaYaAlbum != null)
					{
						mDeviceMusicInfo.baiduType = mXiMaLaYaAlbum.getBaiduType();
						if(mDeviceMusicInfo.baiduType == mCurCustomAlbum.baiduType)
						{
							if(mCurPlayMusicInfo != null && mDeviceMusicInfo.getTrack_id() == mCurPlayMusicInfo.getTrack_id())
								mDeviceMusicInfo.isCurPlaying = true;
							mDeviceMusicInfoList.add(mDeviceMusicInfo);
						}
							
					}
						
				}
			}
			if(mDeviceMusicInfoList.size() > 0)
			{
				xmlyHandler.sendEmptyMessage(115);
			}
		}

		@Override
		public void onError(int i, String s) {

		}
	};
	/**
	 * Runs on the Timer thread once a second. While the active view is not paused and its current
	 * track is below its total, the track moves forward one second, and message 1002 or 1003
	 * redraws it. Example: 58 of 60 becomes 59 and then 60, after which it stops until the next
	 * status reply.
	 */
	class PlaybackProgressTask extends TimerTask 
	{
		@Override
		public void run() {
			if(isStorageMusic)
			{
				if(!isStorageMusicPause)
				{
					if(mCurDeviceBlueToothMusicInfo != null && mCurDeviceBlueToothMusicInfo.getwCurrSec() < mCurDeviceBlueToothMusicInfo.getwSecNs())
					{	
						mCurDeviceBlueToothMusicInfo.setwCurrSec(mCurDeviceBlueToothMusicInfo.getwCurrSec() + 1);
						xmlyHandler.sendEmptyMessage(1003);
					}
				}
			}else if(isNetWorkMusic)
			{
				if(!isNetWorkMusicPause)
				{
					if(mCurPlayMusicInfo != null && mCurPlayMusicInfo.getCur_play_sec() < mCurPlayMusicInfo.getTotal_time_sec())
					{	
						mCurPlayMusicInfo.setCur_play_sec(mCurPlayMusicInfo.getCur_play_sec() + 1);
						xmlyHandler.sendEmptyMessage(1002);
					}
				}
			}
			
		}
	}
}
