/*
 * Shows one album's track list and lets the user play tracks on a connected device, queue the
 * whole album, mark the album as a favorite and mark single tracks as favorites. Tracks come from
 * one of three sources, chosen in onCreate: the device channel, which replies with JSON in chunks
 * through a callback; the SDK's CommonRequest.getTracks; or a background HTTP thread when the
 * album's baiduType is nonzero. Each source appends to mDeviceMusicInfoList and hands the whole
 * list to the adapter. The two network sources also run a task that gives every track one cover
 * drawable. Callbacks post message codes to mXiMaLaYaHandler, which does every view update, and
 * scrolling to the last row while idle posts MESSAGE_LOAD_MORE to fetch the next page.
 */
package com.velbevo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.UbiaApplication;
import com.sylato.adapter.AlbumsInfoAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceBlueToothMusicInfo;
import com.sylato.bean.DeviceBlueToothSystemInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.bean.MusicDifTypeBean;
import com.sylato.bean.XiMaLaYaAlbum;
import com.sylato.manager.XiMaLaYaMusicCallback;
import com.sylato.manager.callbackif.XiMaLaYaMusicInterface;
import com.sylato.util.ImageLoaderHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.SerializableDataUtil;
import com.sylato.util.StringUtils;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, heart, queue and mini-player controls, and as the
 * list's scroll listener that triggers paging.
 */
public class AlbumsInfoActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private ImageView 			back;
	private TextView 			title;
	private ImageView 			album_img;
	private TextView 			album_title_tv;
	private TextView 			album_play_cout_tv;
	private Button 				album_download_btn;
	private ListView 			album_song_listview;
	private AlbumsInfoAdapter 	mAlbumsInfoAdapter;
	/**
	 * True once the album's ID is found in the stored favorites list; flipped by the heart image
	 * and used to pick which heart drawable is shown.
	 */
	private boolean              isCollection;		//是否已经收藏
	private ImageView       music_details_love_img;
	//选中的要播放的歌曲
	private DeviceMusicInfo 		mCurDeviceMusicInfo;
	/**
	 * Mini-player row, made visible once a current track is known; tapping it finishes with result
	 * code 12.
	 */
	private RelativeLayout 			cur_music_rel;
	private TextView 				cur_music_name_tv;

	//选中的要播放的专辑
	private XiMaLaYaAlbum mXiMaLaYaAlbum;
	//收藏的专辑
	private List<XiMaLaYaAlbum> mXiMaLaYaCollectionAlbumList;
	private ImageView cur_play_status_img;
	
	/**
	 * One shared channel instance through which every device command in this screen is sent.
	 */
	public CPPPPIPCChannelManagement  mCPPPPIPCChannelManagement = CPPPPIPCChannelManagement.getInstance();
	 
	/**
	 * Cover passed in the intent, or set by the loader thread in onCreate when the intent carried
	 * none.
	 */
	private Bitmap album_bitmap;
	/**
	 * Collects tracks across all loaded pages; each page is appended and the full list is handed
	 * to the adapter again.
	 */
	private List<DeviceMusicInfo> mDeviceMusicInfoList = new ArrayList<DeviceMusicInfo>();
	
	private DeviceInfo mDevice;
	private int mPlayState;
	//分页加载
	private int page=1;				//页面
	/**
	 * Page size, sent only with the device request; the SDK params carry no count.
	 */
	private final int ALBUMS_GETSIZE = 10;   //每次请求10首歌曲
	/**
	 * While this dialog is showing, onScrollStateChanged posts no further load-more, so it also
	 * marks a request in flight.
	 */
	private MyProgressBar mProgressBar;		//加载数据loading
	
	/**
	 * Reader state for BaiduAlbumFetchThread; response lines are joined into sb before being
	 * parsed as JSON.
	 */
	BufferedReader buffer = null;
	String line = null;
	StringBuffer sb = new StringBuffer();
	private String tagName = "";
	/**
	 * Copied from the album: 0 selects the SDK request and type 0 in MusicDifTypeBean, any other
	 * value selects the HTTP thread and type 2.
	 */
	private int baiduType = 0;
	/**
	 * Album ID placed in the HTTP query by BaiduAlbumFetchThread.
	 */
	private int requestAlbum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: favorites are read and setCollectionState runs before initView, so the
		// heart drawable is correct on first draw, and views exist before any track request is
		// sent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albums_info);
		
		Bundle mBundle = getIntent().getExtras();
		mXiMaLaYaAlbum = (XiMaLaYaAlbum) mBundle.getSerializable("album");
		album_bitmap = (Bitmap) mBundle.getParcelable("album_img");
		mPlayState   = mBundle.getInt("playState");
		mCurDeviceMusicInfo  = (DeviceMusicInfo) mBundle.getSerializable("DeviceMusicInfo");
		mDevice = (DeviceInfo) mBundle.getSerializable("deviceInfo");
		baiduType = mXiMaLaYaAlbum.getBaiduType();
		requestAlbum = mXiMaLaYaAlbum.getAlbumID();
		// Favorites are stored per device; a null read becomes an empty list so later add and
		// remove calls work.
		mXiMaLaYaCollectionAlbumList = (List<XiMaLaYaAlbum>) SerializableDataUtil.readCollectionAlbumObject(mDevice);
		if(mXiMaLaYaCollectionAlbumList==null) {
			mXiMaLaYaCollectionAlbumList = new ArrayList<XiMaLaYaAlbum>();
		}else {
			setCollectionState();
		}
		if(album_bitmap == null){
			// With no cover in the extras, the large cover is downloaded on a worker thread. The
			// posted runnable runs on the main thread only after onCreate returns, by which point
			// initView has assigned album_img.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Drawable  result = ImageLoaderHelper.getInstance().loadImageFromNetwork(mXiMaLaYaAlbum.getCover_url_large());
					if (result!=null) {
						// Casts the loader's result to BitmapDrawable to keep the bitmap in
						// album_bitmap.
						BitmapDrawable bmpDraw= (BitmapDrawable) result;
						album_bitmap = bmpDraw.getBitmap();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								album_img.setImageDrawable(result);
							}
						});
					}
				}
			}).start();
		}
		
		initView();
		// Device path: asks the device for page 1 of the album's files, ALBUMS_GETSIZE at a time;
		// the reply arrives in chunks through getAlbumVoiceFileListCallback.
		if (!UbiaApplication.ISXMLYFROMNET) {
			if (mDevice != null) {
			    mProgressBar = new MyProgressBar(this);
				mProgressBar.show();
				mCPPPPIPCChannelManagement.getAlbumVoiceFileList(mDevice.UID, mXiMaLaYaAlbum.getAlbumID(), 0, page, ALBUMS_GETSIZE);
			}
		}else {
			// SDK path: requests the album's tracks in ascending order for the current page, with
			// the result going to mIDataCallBack.
			if (mXiMaLaYaAlbum.getBaiduType() == 0) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("album_id", ""+mXiMaLaYaAlbum.getAlbumID());
				params.put("sort", "asc");
				params.put("page", ""+page);
				CommonRequest.getTracks(params, mIDataCallBack);
			}else {
				// HTTP path: one request returns the whole album, so loading more pages does
				// nothing for these albums.
				BaiduAlbumFetchThread mBaiduAlbumFetchThread = new BaiduAlbumFetchThread();
				mBaiduAlbumFetchThread.start();
			}
		}
	}
	/**
	 * 设置收藏状态
	 */
	public void setCollectionState(){
		// Linear scan by album ID that can only set the flag to true; it never clears it.
		for (XiMaLaYaAlbum xiMaLaYaAlbum : mXiMaLaYaCollectionAlbumList) {
			if (mXiMaLaYaAlbum.getAlbumID() == xiMaLaYaAlbum.getAlbumID()) {
				isCollection = true;
				break;
			}
		}
	}
	
	public void addMusicDifBean(List<MusicDifTypeBean> mDifTypes , DeviceMusicInfo mDeviceMusicInfo){
		// Tags a track ID with type 0 when baiduType is 0, otherwise 2; for example, baiduType 3
		// and track 55 give (55, 2).
		mDifTypes.add(baiduType == 0 ? new MusicDifTypeBean(mDeviceMusicInfo.getTrack_id() , 0)
		:new MusicDifTypeBean(mDeviceMusicInfo.getTrack_id() , 2));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On every resume, asks the device for its play status and installs this screen's listener
		// on the shared callback instance, so replies reach this screen again after another one
		// has run.
		CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDevice.UID);
		setCallback();
	}
	
	public void setCallback() {
		// Most methods here are empty; only the album file list, play status, play control and
		// favorite add or delete replies are acted on.
		XiMaLaYaMusicCallback.getInstance().setCallback(new XiMaLaYaMusicInterface() {
			
			@Override
			public void getMusicTagCallback(boolean result, boolean isEnd, byte[] track_info) {
				
			}
			
			@Override
			public void getMusicListCallback(boolean result, boolean isEnd, byte[] track_info) {
				
			}
			
			@Override
			public void getSongListCallback(boolean result, boolean isEnd,
					byte[] track_info) {
				
			}
			
			@Override
			public void getMusicCategoryListCallback(boolean result, boolean isEnd, byte[] track_info) {
				
			}
			
			@Override
			public void getAlbumVoiceFileListCallback(boolean result, boolean isEnd,
					byte[] track_info) {
				// Chunks whose result flag is false are dropped. Each other chunk is appended to
				// audioStrByte, and on the final chunk the bytes up to the current position are
				// decoded and posted. For example, chunks of 4000 and 1500 bytes give position
				// 5500 and a 5500-byte temp. The whole reply must fit in the 20480-byte buffer,
				// because ByteBuffer.put throws BufferOverflowException past that.
				if (result){
					if (isEnd){
						audioStrByte.put(track_info);
						// The array length is taken from the position before position(0) rewinds
						// the buffer, so get copies exactly the bytes written.
						byte[] temp = new byte[audioStrByte.position()];
						audioStrByte.position(0);
						audioStrByte.get(temp, 0, temp.length);
						audioStr.append(StringUtils.getStringFromByte(temp));
						Message message = mXiMaLaYaHandler.obtainMessage(MESSAGE_HANDLE_ALBUMLIST);
						// Posts the StringBuffer itself; the handler calls toString on it when
						// parsing.
						message.obj = audioStr;
						mXiMaLaYaHandler.sendMessage(message);
					}else{
						audioStrByte.put(track_info);
					}
				}
			}
			@Override
			public void getMusicAlbumListCallback(boolean result, boolean isEnd, byte[] track_info) {
				
			}
			@Override
			public void controlMusicPlayStatusWithTimeCallback(boolean result) {

			}

			@Override
			public void getBtPlaySystemStatusCallback(boolean result,
					DeviceBlueToothSystemInfo mDeviceBlueToothSystemInfo) {

			}

			@Override
			public void getCurrentMusicPlayStatusCallback(int play_status_now) {
				// Stores the reported status and lets the handler redraw the play icon on the main
				// thread.
				playState = play_status_now;
				mXiMaLaYaHandler.sendEmptyMessage(HANDLE_MUSIC_PLAY_IS_STOP);
				
			}

			@Override
			public void getCurrentMusicPlayStatusCallback(
					DeviceMusicInfo deviceBlueToothMusicInfo) {

			}

			@Override
			public void controlMusicPlayStatusCallback(boolean result) {
				// After a successful command, the status is queried again so the icon follows what
				// the device reports; a failure shows a toast through the handler.
				if(result){
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDevice.UID);
				}else{
					mXiMaLaYaHandler.sendEmptyMessage(HANDLE_MUSIC_PLAY_FAIL);
				}
			}
			@Override
			public void addFavoriteTrackCallback(boolean result) {
				// Only successful replies are forwarded; the handler then updates
				// mCurDeviceMusicInfo, the track chosen in setCollectionStatus.
				if (result) {
					mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_HANDLE_COLLECTION_ADD_SUCCESS);
				}
			}
			@Override
			public void delFavoriteTrackCallback(boolean result) {
				if (result) {
					mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_HANDLE_COLLECTION_DEL_SUCCESS);
				}
			}

			@Override
			public void playHistoryMusicCallback(boolean result) {

			}

			@Override
			public void getHistoryPlayListCallback(boolean result, DeviceMusicInfo deviceMusicInfo, boolean isEnd) {

			}

			@Override
			public void delHistoryMusicCallback(boolean result) {

			}

			@Override
			public void setMusicPlayModeCallback(boolean result) {

			}
			@Override
			public void getCategoryRecommendCallback(boolean result, boolean isEnd,
					byte[] track_info) {

			}
			@Override
			public void getCollectionMusicCallback(boolean result, boolean isEnd, DeviceMusicInfo track_info) {

			}
			@Override
			public void getLastTimePlayListCallback(boolean result, boolean isEnd, DeviceMusicInfo track_info) {

			}

			@Override
			public void searchMusicCallback(boolean result, boolean isEnd, byte[] track_info) {

			}

			@Override
			public void delLastTimePlayListCallback(boolean result) {

			}

			@Override
			public void downLoadXMLYMusicCallback(boolean result) {

			}

			@Override
			public void getDownLoadMusicListCallback(boolean result, boolean isEnd,
					byte[] track_info) {

			}

			@Override
			public void delDownLoadMusicCallback(boolean result) {

			}

			@Override
			public void getDownLoadMusicStatusCallback(boolean result, boolean isEnd,
					byte[] track_info) {

			}

			@Override
			public void getBlueToothMusicListCallback(boolean result, boolean isEnd,
					byte[] track_info) {

			}

			@Override
			public void getCurBtPlayMusicStatusCallback(boolean result,
					DeviceBlueToothMusicInfo mDeviceBlueToothMusicInfo) {

			}

			@Override
			public void setBtPlayModeCallback(boolean result) {

			}

			@Override
			public void setBtPlayInputModeCallback(boolean result) {

			}

			@Override
			public void setBtPlayVoiceCallback(boolean result) {

			}

			@Override
			public void controlBtPlayModeCallback(boolean result) {

			}

			@Override
			public void selectBtPlayFileCallback(boolean result) {

			}

			@Override
			public void setBtPlayProgressCallback(boolean result) {

			}

			@Override
			public void playXMLYAlbumCallback(boolean result) {

			}
		});
		
	}
	
	/**
	 * Looks up the views, fills the header from the album, picks the heart and play drawables from
	 * the current state, then attaches the adapter and listeners.
	 */
	public void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.ZhuanJiXiangQing);
		
		
		album_img = (ImageView) findViewById(R.id.album_img);
		album_title_tv = (TextView) findViewById(R.id.album_title_tv);
		album_play_cout_tv = (TextView) findViewById(R.id.album_play_cout_tv);
		album_download_btn = (Button) findViewById(R.id.album_download_btn);
		album_song_listview = (ListView) findViewById(R.id.album_song_listview);
		album_song_listview.setOnScrollListener(this);
		album_title_tv.setText(mXiMaLaYaAlbum.getAlbumName());
		album_play_cout_tv.setText(getString(R.string.BoFang) +" " +mXiMaLaYaAlbum.getPlay_count());
		mAlbumsInfoAdapter = new AlbumsInfoAdapter(this,mDevice,mAlbumListener);
		
		music_details_love_img = (ImageView) findViewById(R.id.music_details_love_img);
		music_details_love_img.setOnClickListener(this);
		if (isCollection) {
			music_details_love_img.setImageResource(R.drawable.music_details_love_press);
		}else {
			music_details_love_img.setImageResource(R.drawable.music_details_love);
		}
		
		
		cur_music_rel = (RelativeLayout) findViewById(R.id.cur_music_rel);
		cur_music_rel.setOnClickListener(this);
		
		cur_music_name_tv = (TextView) findViewById(R.id.cur_music_name_tv);
		cur_play_status_img = (ImageView) findViewById(R.id.cur_play_status_img);
		cur_play_status_img.setOnClickListener(this);
		// States 0, 3 and 4 show the pause drawable, states 1 and 2 show the play drawable, and
		// any other value leaves the layout's default.
		if (playState == 0
				|| playState == 3
				|| playState == 4) {
			cur_play_status_img.setImageResource(R.drawable.pause);
		}else if (playState == 1
				|| playState == 2) {
			cur_play_status_img.setImageResource(R.drawable.play);
		}
		
		// The mini-player is shown only when the intent supplied a current track.
		if (mCurDeviceMusicInfo != null) {
			cur_music_rel.setVisibility(View.VISIBLE);
			cur_music_name_tv.setText(mCurDeviceMusicInfo.getSongName());
		}
		album_song_listview.setAdapter(mAlbumsInfoAdapter);
		if (album_bitmap != null) {
			album_img.setImageBitmap(album_bitmap);
		}
		back.setOnClickListener(this);
		album_download_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		List<Integer> mIdList = null;
		ArrayList<MusicDifTypeBean> mDifTypes = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.music_details_love_img:					//收藏
			// Flips the flag first, then adds or removes by album ID, and rewrites the whole list
			// to per-device storage. Adding stamps the current baiduType so the album reopens from
			// the same source.
			isCollection = !isCollection;
			if(isCollection){
				mXiMaLaYaAlbum.setBaiduType(baiduType);
				mXiMaLaYaCollectionAlbumList.add(mXiMaLaYaAlbum);		//添加XiMaLaYaAlbum对象
				music_details_love_img.setImageResource(R.drawable.music_details_love_press);
			}else{
				for (int i = 0 ; i < mXiMaLaYaCollectionAlbumList.size() ; i++) {
					XiMaLaYaAlbum xiMaLaYaAlbum = mXiMaLaYaCollectionAlbumList.get(i);
					if (mXiMaLaYaAlbum.getAlbumID() == xiMaLaYaAlbum.getAlbumID()) {
						mXiMaLaYaCollectionAlbumList.remove(xiMaLaYaAlbum);		//删除XiMaLaYaAlbum对象
					}
				}
				music_details_love_img.setImageResource(R.drawable.music_details_love);
			}
			SerializableDataUtil.writeCollectionAlbumObject(mXiMaLaYaCollectionAlbumList, mDevice);
			break;
		case R.id.album_download_btn:						//加入播放列表
			// Queues every track loaded so far, meaning only the pages already fetched. Devices
			// whose p2p version is above 12 get typed entries and older ones get plain IDs; the
			// screen then closes.
			mIdList = new ArrayList<Integer>();
			mDifTypes = new ArrayList<MusicDifTypeBean>();
			for (int i = 0 ; i < mDeviceMusicInfoList.size() ; i++) {
				DeviceMusicInfo mDeviceMusicInfo = mDeviceMusicInfoList.get(i);
				if (mDevice.getP2pVersion() > 12) {
					addMusicDifBean(mDifTypes, mDeviceMusicInfo);
				}else {
					mIdList.add(mDeviceMusicInfo.getTrack_id());
				}
			}
			if (mDevice.getP2pVersion() > 12) {
				CPPPPIPCChannelManagement.getInstance().playSelectMusicsWitDifType(mDevice.UID, mDifTypes);
			}else {
				CPPPPIPCChannelManagement.getInstance().playSelectMusics(mDevice.UID, mIdList);
			}
			finish();
			break;
		case R.id.cur_play_status_img:						//播放 刚进入页面 没有播放音乐 不能任意点击音乐状态键
			// With no current track no command is sent, because the state icon has nothing to act
			// on.
			if(mCurDeviceMusicInfo==null){
				showToast(R.string.WuGeQu);
				break;
			}
			// Sends 1 for states 0, 3 and 4 and 0 for states 1 and 2; the outcome arrives in
			// controlMusicPlayStatusCallback.
			if (playState == 0
					|| playState == 3
					|| playState == 4) {
				CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDevice.UID, 1);
			}else if (playState == 1
					|| playState == 2) {
				CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDevice.UID, 0);
			}
			break;
		case R.id.cur_music_rel:
			setResult(12);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Last play status reported by the device, read by initView, onClick and the handler.
	 */
	private int playState;
	private static final int HANDLE_MUSIC_PLAY_IS_STOP =  101;
	private static final int HANDLE_MUSIC_PLAY_FAIL    =  102;
	private static final int MESSAGE_HANDLE_COLLECTION_ADD_SUCCESS = 1;
	private static final int MESSAGE_HANDLE_COLLECTION_DEL_SUCCESS = 4;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and can touch views.
	 */
	Handler mXiMaLaYaHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_HANDLE_COLLECTION_ADD_SUCCESS:
				mCurDeviceMusicInfo.setCollection(true);
				mAlbumsInfoAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_HANDLE_DATA:
				// Clears the chunk buffer and the decoded text ready for a new reply.
				audioStrByte.clear();
				audioStrByte.position(0);
				audioStr.delete(0, audioStr.length());
				break;
			case MESSAGE_HANDLE_COLLECTION_DEL_SUCCESS:
				mCurDeviceMusicInfo.setCollection(false);
				mAlbumsInfoAdapter.notifyDataSetChanged();
				break;
			case HANDLE_MUSIC_PLAY_IS_STOP:
				if (playState == 0
						|| playState == 3
						|| playState == 4) {
					cur_play_status_img.setImageResource(R.drawable.pause);
				}else if (playState == 1
						|| playState == 2) {
					cur_play_status_img.setImageResource(R.drawable.play);
				}
				break;
			case HANDLE_MUSIC_PLAY_FAIL:
				showToast(R.string.CaoZuoShiBai);
				break;
			case MESSAGE_HANDLE_ALBUMLIST:
			    try {
			    	JSONObject resultJSONObject;
					// Reads the "tracks" array; each entry's id, track_title and play_count become
					// a new DeviceMusicInfo appended to the list. A JSON error is logged, and
					// entries parsed before it stay in the list.
					resultJSONObject = new JSONObject(msg.obj.toString());
					JSONArray infoListJSONArray = resultJSONObject.getJSONArray("tracks");
					for(int i=0; i< infoListJSONArray.length(); i++){
							JSONObject infoJSONObject = infoListJSONArray.getJSONObject(i);
							int id 		 = infoJSONObject.getInt("id");
							String trackTitle = infoJSONObject.getString("track_title");
							int play_count = infoJSONObject.getInt("play_count");
							DeviceMusicInfo mDeviceMusicInfo = new DeviceMusicInfo();
							mDeviceMusicInfo.setSongName(trackTitle);
							mDeviceMusicInfo.setPlay_count(play_count);
							mDeviceMusicInfo.setTrack_id(id);
							mDeviceMusicInfoList.add(mDeviceMusicInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    // When the list has tracks, any pending reset message is dropped and the adapter
			    // receives the full list. Only when the dialog is showing is it dismissed and are
			    // the buffers cleared for the next chunked reply.
			    if (mDeviceMusicInfoList.size() >0) {
			    	mXiMaLaYaHandler.removeMessages(MESSAGE_HANDLE_DATA);
			    	mAlbumsInfoAdapter.setData(mDeviceMusicInfoList);	
			    	if (mProgressBar != null && mProgressBar.isShowing()) {
						mProgressBar.dismiss();
						audioStrByte.clear();;
						audioStrByte.position(0);
						audioStr.delete(0, audioStr.length());
			    	}
				}
				break;
			case HANDLE_BAIDU_ALBUM_LIST:
				if (mDeviceMusicInfoList.size() >0) {
					// HTTP path result: starts the cover task, then shows the list.
					new AlbumCoverLoadTask().execute(mDeviceMusicInfoList);
			    	mAlbumsInfoAdapter.setData(mDeviceMusicInfoList);	
			    	if (mProgressBar != null && mProgressBar.isShowing()) {
						mProgressBar.dismiss();
			    	}
				}
				break;
			case MESSAGE_LOAD_MORE:
				// Shows the dialog and moves to the next page, then asks the same source as
				// onCreate did. For nonzero baiduType there is no paged request, so the dialog is
				// dismissed at once while page still advances.
				mProgressBar = new MyProgressBar(AlbumsInfoActivity.this);
				mProgressBar.show();
				page++;
				if (!UbiaApplication.ISXMLYFROMNET) {
					CPPPPIPCChannelManagement.getInstance().
					getAlbumVoiceFileList(mDevice.UID,
							mXiMaLaYaAlbum.getAlbumID(), 0, page, ALBUMS_GETSIZE);
				}else if (baiduType == 0) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("album_id", ""+mXiMaLaYaAlbum.getAlbumID());
					params.put("sort", "asc");
					params.put("page", ""+page);
					CommonRequest.getTracks(params, mIDataCallBack);
				}else {
					mProgressBar.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private static final int MESSAGE_LOAD_MORE = 404;
	private static final int MESSAGE_HANDLE_DATA = 3;
	private static final int MESSAGE_HANDLE_ALBUMLIST = 4447;
	private static final int HANDLE_BAIDU_ALBUM_LIST = 115;
	/**
	 * Decoded text of the device's album reply, built from audioStrByte.
	 */
	StringBuffer audioStr = new StringBuffer();
	private static final int STR_BUFFER_SIZE = 20480;
	/**
	 * Direct buffer of STR_BUFFER_SIZE bytes that collects raw reply chunks until the final one
	 * arrives.
	 */
	ByteBuffer audioStrByte = ByteBuffer.allocateDirect(STR_BUFFER_SIZE);
	
	/**
	 * Receives SDK track pages; both methods adjust the list, page or dialog for the current
	 * request.
	 */
	IDataCallBack<TrackList> mIDataCallBack = new IDataCallBack<TrackList>() {
		
		@Override
		public void onSuccess(TrackList object) {
			addTracks(object);
		}
		
		// Keeps only tracks whose 64 play URL is non-empty and contains ".mp3" after its first
		// character; "song.m4a" is skipped. The small cover URL fills both cover fields, and the
		// cast to int keeps the low 32 bits of the data ID.
		public void addTracks(TrackList trackList) {
			for(Track track : trackList.getTracks()){
				String url = track.getPlayUrl64();
				if (!StringUtils.isEmpty(url)){
					if (url.indexOf(".mp3") > 0) {
						DeviceMusicInfo mDeviceMusicInfo = new DeviceMusicInfo();
						mDeviceMusicInfo.setSongName(track.getTrackTitle());
						mDeviceMusicInfo.setPlay_count(track.getPlayCount());
						mDeviceMusicInfo.setTrack_id((int)track.getDataId());
						mDeviceMusicInfo.setCover_url_large(track.getCoverUrlSmall());
						mDeviceMusicInfo.setCoverUrlSmall(track.getCoverUrlSmall());
						mDeviceMusicInfoList.add(mDeviceMusicInfo);
					}
				}
			}
			// Same finishing steps as the HTTP path: the cover task, the adapter update and
			// dismissal of the dialog.
			if (mDeviceMusicInfoList.size() >0) {
				new AlbumCoverLoadTask().execute(mDeviceMusicInfoList);
		    	mAlbumsInfoAdapter.setData(mDeviceMusicInfoList);	
		    	if (mProgressBar != null && mProgressBar.isShowing()) {
					mProgressBar.dismiss();
		    	}
			}
		}
		@Override
		public void onError(int code, String message) {
			// Rolls the page back so the next load-more asks for the same page again.
			page--;
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
		}
	};
	
	/**
	 * Downloads one cover on a worker thread and shares it across the list, then refreshes the
	 * adapter on the main thread. The list must be non-empty, and every caller checks size > 0
	 * first.
	 */
	class AlbumCoverLoadTask extends AsyncTask<List<DeviceMusicInfo>,Void,Void>{

		@Override
		protected Void doInBackground(List<DeviceMusicInfo>... params) {
			return loadCovers(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			notifyAdapterChanged(result);
		}

		/**
		 * Called from onPostExecute, so the adapter is notified on the main thread after the
		 * covers are set.
		 */
		protected void notifyAdapterChanged(Void result) {
			super.onPostExecute(result);
			mAlbumsInfoAdapter.notifyDataSetChanged();
		}
		
		protected Void loadCovers(List<DeviceMusicInfo>...params){		//加载专辑封面
			// Only the first track's large cover URL is fetched; every track receives that one
			// image.
			DeviceMusicInfo mDeviceMusicInfo3 = params[0].get(0);		//将专辑封面赋值给歌曲的
			Drawable  result3 = ImageLoaderHelper.getInstance().loadImageFromNetwork(mDeviceMusicInfo3.getCover_url_large());
			// Sets mDrawable on every entry, including those from earlier pages, because the whole
			// accumulated list is passed in.
			for(int j = 0; j < params[0].size(); j++){
				DeviceMusicInfo mDeviceMusicInfo= params[0].get(j);
				mDeviceMusicInfo.mDrawable = result3;
			}
	        return null;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Posts load-more only when the last visible row is the adapter's last row, the list is
		// idle and no dialog is showing. For example, with 10 rows, a last visible position of 9
		// equals 10 - 1.
		if (album_song_listview.getLastVisiblePosition() == (album_song_listview.getAdapter().getCount() - 1)) {
			if (scrollState == SCROLL_STATE_IDLE) {
				if (!(mProgressBar != null && mProgressBar.isShowing())) {
					mXiMaLaYaHandler.sendEmptyMessage(MESSAGE_LOAD_MORE);
				}
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Row actions from the adapter: toggling a track favorite, playing a track and downloading a
	 * track.
	 */
	AlbumsInfoAdapter.AlbumListener mAlbumListener = new AlbumsInfoAdapter.AlbumListener() {
		@Override
		public void setCollectionStatus(DeviceMusicInfo mDeviceMusicInfo) {
			// The current track is set before the request so the handler's add or delete success
			// updates that track. A favorited track is deleted through a one-element ID list;
			// otherwise it is added with its ID, name and downloaded state.
			mCurDeviceMusicInfo = mDeviceMusicInfo;
			if(mCurDeviceMusicInfo.isCollection()){
				List<Integer> trackids = new ArrayList<Integer>();
				trackids.add(mDeviceMusicInfo.getTrack_id());
				mCPPPPIPCChannelManagement.delFavoriteTrack(mDevice.UID, trackids);
			}else{
				mCPPPPIPCChannelManagement.addFavoriteTrack(mDevice.UID, mDeviceMusicInfo.getTrack_id(), mDeviceMusicInfo.getSongName(),mDeviceMusicInfo.getDownloadedState());
			}
		}
		
		@Override
		public void playSelectMusic(DeviceInfo mDeviceInfo,
				DeviceMusicInfo mDeviceMusicInfo, List<Integer> ids) {
			// Sends a typed request when the device's p2p version is above 12 and the track's
			// music type is not -1, otherwise the adapter's ID list. The mini-player then shows
			// the track with the pause drawable, without waiting for a status reply.
			if (mDeviceInfo.getP2pVersion() > 12 && mDeviceMusicInfo.getMusicType() != -1) {
				ArrayList<MusicDifTypeBean> mDifTypes = new ArrayList<MusicDifTypeBean>();
				addMusicDifBean(mDifTypes, mDeviceMusicInfo);
				mCPPPPIPCChannelManagement.playSelectMusicsWitDifType(mDeviceInfo.UID, mDifTypes);
			}else {
				mCPPPPIPCChannelManagement.playSelectMusics(mDeviceInfo.UID, ids);
			}
			mCurDeviceMusicInfo = mDeviceMusicInfo;
			cur_music_rel.setVisibility(View.VISIBLE);
			cur_music_name_tv.setText(mDeviceMusicInfo.getSongName());
			cur_play_status_img.setImageResource(R.drawable.pause);
		}
		
		@Override
		public void downLoadMusic(DeviceInfo mDeviceInfo,
				DeviceMusicInfo mDeviceMusicInfo) {
			// Asks the device to download the track by ID; the reply goes to
			// downLoadXMLYMusicCallback, which does nothing here.
			mCPPPPIPCChannelManagement.downLoadXMLYMusic(mDeviceInfo.UID, mDeviceMusicInfo.getTrack_id());
		}
		
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fetches the album as JSON over HTTP off the main thread and appends one track per "songlist"
	 * entry, then posts HANDLE_BAIDU_ALBUM_LIST. A missing key throws JSONException, which ends
	 * the loop with no message posted; an IOException is logged.
	 */
	class BaiduAlbumFetchThread extends Thread{
		@Override
		public void run() {
			try {
				String baiduAlbumUrl = MusicLibraryKeeperPlusActivity.BAIDU_TING_URL + "?from=android&version=5.6.5.0&method=baidu.ting.album.getAlbumInfo&format=json&album_id="+requestAlbum;
				URL mUrl = new URL(baiduAlbumUrl);
				HttpURLConnection mURLConnection = (HttpURLConnection) mUrl.openConnection();
				InputStreamReader mIs = new InputStreamReader(mURLConnection.getInputStream());
				buffer = new BufferedReader(mIs);
				while((line = buffer.readLine())!=null){
					sb.append(line);
				}
				try {
					JSONObject json = new JSONObject(sb.toString());
					JSONArray songlist = json.getJSONArray("songlist");
					for(int i=0; i<songlist.length(); i++) {
						JSONObject songObj = (JSONObject)songlist.get(i);
					    String trackTitle = songObj.getString("title");
					    songObj.getString("author");
						String trackId = songObj.getString("song_id");
						String smallurl = songObj.getString("pic_premium");
						String square	= songObj.getString("pic_small");
						// Keeps the part of each cover URL before "@s_1"; "a.jpg@s_1,w_90" becomes
						// "a.jpg", and a URL without the marker is kept whole.
						String mUrlMiddle = smallurl.split("@s_1")[0];
						String mUrlSmall = square.split("@s_1")[0];
						// song_id and hot are strings parsed as long and then cast to int, keeping
						// the low 32 bits.
						long trackid=Long.parseLong(trackId);
						DeviceMusicInfo mDeviceMusicInfo = new DeviceMusicInfo();
						mDeviceMusicInfo.setSongName(trackTitle);
						mDeviceMusicInfo.setPlay_count((int)Long.parseLong(songObj.getString("hot")));
						mDeviceMusicInfo.setTrack_id((int)trackid);
						mDeviceMusicInfo.setCover_url_large(mUrlMiddle);
						mDeviceMusicInfo.setCoverUrlSmall(mUrlSmall);
						mDeviceMusicInfoList.add(mDeviceMusicInfo);
						LogHelper.d(" musicName:"+trackTitle+"id:"+trackid+"  mUrlMiddle:"+mUrlMiddle+"   requestAlbum:"+requestAlbum);
					}
					mXiMaLaYaHandler.sendEmptyMessage(HANDLE_BAIDU_ALBUM_LIST);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
