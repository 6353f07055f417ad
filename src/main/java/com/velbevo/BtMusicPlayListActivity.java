/*
 * Lists the music files held by a device's Bluetooth player, page by page, and asks the device to
 * play a tapped file. Requests go out through CPPPPIPCChannelManagement with the device UID, a
 * page index and a page size of 15. Replies come back through the listener installed on the
 * XiMaLaYaMusicCallback singleton in onResume, where getBlueToothMusicListCallback gathers reply
 * chunks in mBtListStrByte until the last one arrives. The joined text is posted to mBtHandler,
 * which parses it as a JSON array, appends the rows to mDeviceMusicInfoList and refreshes the
 * adapter. Scrolling to the bottom loads the next page, and the refresh button starts again from
 * page 0.
 */
package com.velbevo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceBlueToothMusicInfo;
import com.sylato.bean.DeviceBlueToothSystemInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.manager.XiMaLaYaMusicCallback;
import com.sylato.manager.callbackif.XiMaLaYaMusicInterface;
import com.sylato.util.StringUtils;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.MusicListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BtMusicPlayListActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private TextView title;
	
	private RelativeLayout music_list_rl;
	private LinearLayout ll_no_music_list_tips;
	
	private ImageView right_image;//刷新列表按钮
	private ListView music_play_list;
	private MusicListAdapter adapter;
	//播放列表
	private List<DeviceMusicInfo> mDeviceMusicInfoList = new ArrayList<DeviceMusicInfo>();
	/**
	 * Must arrive as the serializable extra "deviceInfo"; onCreate reads its UID immediately to
	 * send the first request.
	 */
	private DeviceInfo mDeviceInfo;
	private ProgressBar mListprogressBar;//显示正在加载的进度条
	/**
	 * Shown while a further page is loading; its showing state also blocks a second load from
	 * starting at the same time.
	 */
	private MyProgressBar mProgressBar;// 更多进度条
	private int lastItem; // 最后一条
	//每次向服务器请求获得的个数
	private final int ACTEGORY_GETSIZE = 15;
	//当前页数
	private int page = 0;

	/**
	 * All chunks of one reply must fit in these 20480 bytes, because ByteBuffer.put throws
	 * BufferOverflowException when a chunk is larger than the remaining space.
	 */
	private static final int STR_BUFFER_SIZE = 1024*20;
	/**
	 * Chunks are written one after another, so position() counts the bytes received so far for the
	 * current reply.
	 */
	ByteBuffer mBtListStrByte = ByteBuffer.allocateDirect(STR_BUFFER_SIZE);
	/**
	 * Holds the decoded text of one complete reply; it is sent by reference in the message and
	 * emptied after a successful parse.
	 */
	StringBuffer mBtLisStr = new StringBuffer();
	/**
	 * When non-null, rows whose id equals its getCurIndex() are marked as currently playing during
	 * parsing.
	 */
	public DeviceBlueToothMusicInfo mCurDeviceBlueToothMusicInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_play_list);
		
		mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		// Asks for page 0 with 15 entries as soon as the activity is created.
		CPPPPIPCChannelManagement.getInstance().getBlueToothMusicList(mDeviceInfo.UID, page, ACTEGORY_GETSIZE);
		
		initView();
	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.BoFangLieBiao));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		
		right_image = (ImageView) findViewById(R.id.right_image);
		right_image.setImageResource(R.drawable.selector_refresh_img);
		right_image.setVisibility(View.VISIBLE);
		right_image.setOnClickListener(this);
		
		ll_no_music_list_tips = (LinearLayout) findViewById(R.id.ll_no_music_list_tips);
		ll_no_music_list_tips.setVisibility(View.GONE);
		music_list_rl = (RelativeLayout) findViewById(R.id.music_list_rl);
		music_list_rl.setVisibility(View.VISIBLE);
		
		music_play_list=(ListView) findViewById(R.id.music_play_list);
		
        mProgressBar = new MyProgressBar(this);
        
        music_play_list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// A new page is requested only when the last row is visible, scrolling has come to
				// rest and no load is already showing its progress bar, so repeated idle events at
				// the bottom do not send duplicate requests.
				if(music_play_list.getLastVisiblePosition() ==(music_play_list.getAdapter().getCount()-1))
				{
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						if(mProgressBar ==null || !mProgressBar.isShowing())
						{
							mBtHandler.sendEmptyMessage(404);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					lastItem = firstVisibleItem +visibleItemCount;
			}
		});
		
		mListprogressBar = (ProgressBar)findViewById(R.id.ListprogressBar);
		mListprogressBar.setVisibility(View.GONE);
		adapter=new MusicListAdapter(this,mDeviceInfo.UID);
		// The adapter is built with the same UID that the requests use.
		adapter.setEditMode(true);
		music_play_list.setAdapter(adapter);
		
		music_play_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				// pos is used as an index into mDeviceMusicInfoList, which relies on the adapter
				// rows following the order of the list given to setMusicList; the device is told
				// which file to play by track id, not by position.
				DeviceMusicInfo deviceMusicInfo = mDeviceMusicInfoList.get(pos);
				CPPPPIPCChannelManagement.getInstance().selectBtPlayFile(mDeviceInfo.UID, deviceMusicInfo.getTrack_id());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume replaces whatever listener was set on the shared singleton, so
		// list replies reach this activity each time it returns to the foreground.
		setCallback();
	}
	
	public void setCallback(){
		//设置新的回调
		XiMaLaYaMusicCallback.getInstance().setCallback(new XiMaLaYaMusicInterface() {

			@Override
			public void getMusicAlbumListCallback(boolean isSuccess,
					boolean isFinish, byte[] data) {

			}

			@Override
			public void getAlbumVoiceFileListCallback(boolean isSuccess,
					boolean isFinish, byte[] data) {

			}

			@Override
			public void getMusicListCallback(boolean isSuccess, boolean isFinish,
					byte[] data) {

			}

			@Override
			public void getSongListCallback(boolean isSuccess, boolean isFinish,
					byte[] data) {

			}

			@Override
			public void getCurrentMusicPlayStatusCallback(int status) {

			}

			@Override
			public void controlMusicPlayStatusCallback(boolean isSuccess) {

			}

			@Override
			public void getCurrentMusicPlayStatusCallback(
					DeviceMusicInfo deviceMusicInfo) {

			}

			@Override
			public void addFavoriteTrackCallback(boolean isSuccess) {

			}

			@Override
			public void delFavoriteTrackCallback(boolean isSuccess) {

			}

			@Override
			public void getMusicCategoryListCallback(boolean isSuccess,
					boolean isFinish, byte[] data) {

			}

			@Override
			public void getMusicTagCallback(boolean isSuccess, boolean isFinish,
					byte[] data) {

			}

			@Override
			public void getHistoryPlayListCallback(boolean hasHistory,
					DeviceMusicInfo deviceMusicInfo, boolean bFinish) {

			}

			@Override
			public void delHistoryMusicCallback(boolean isSuccess) {

			}

			@Override
			public void setMusicPlayModeCallback(boolean mIsSuccess) {
				
			}

			@Override
			public void getCategoryRecommendCallback(boolean mIsSuccess,
					boolean bFinish, byte[] data) {
				
			}

			@Override
			public void getCollectionMusicCallback(boolean mIsSuccess,
					boolean bFinish, DeviceMusicInfo deviceMusicInfo) {
				
			}

			@Override
			public void getLastTimePlayListCallback(boolean mIsSuccess,
					boolean bFinish, DeviceMusicInfo deviceMusicInfo) {
				
			}

			@Override
			public void controlMusicPlayStatusWithTimeCallback(
					boolean mIsSuccess) {
				
			}

			@Override
			public void searchMusicCallback(boolean mIsSuccess,
					boolean bFinish, byte[] data) {
				
			}

			@Override
			public void delLastTimePlayListCallback(boolean mIsSuccess) {
				
				
			}

			@Override
			public void playHistoryMusicCallback(boolean mIsSuccess) {
				
			}

			@Override
			public void downLoadXMLYMusicCallback(boolean mIsSuccess) {
				
			}

			@Override
			public void getDownLoadMusicListCallback(boolean mIsSuccess,
					boolean bFinish, byte[] data) {
				
			}

			@Override
			public void delDownLoadMusicCallback(boolean mIsSuccess) {
				
			}

			@Override
			public void getDownLoadMusicStatusCallback(boolean mIsSuccess,
					boolean bFinish, byte[] data) {
				
			}

			@Override
			public void getBlueToothMusicListCallback(boolean isSuccess, boolean isFinish, byte[] data) {
				if(isSuccess){
					// Intermediate chunks are only appended; on the final chunk the buffer holds
					// the whole reply. Example: chunks of 1000 and 300 bytes leave position 1300,
					// so dataSum gets 1300 bytes copied from offset 0.
					if(isFinish){
						mBtListStrByte.put(data);
						byte[] dataSum = new byte[mBtListStrByte.position()];
						// Rewinding before get makes the copy start at the first byte instead of
						// after the last one written.
						mBtListStrByte.position(0);
						mBtListStrByte.get(dataSum, 0, dataSum.length);
						mBtLisStr.append(StringUtils.getStringFromByte(dataSum));
						
						Message msg = mBtHandler.obtainMessage(1);
						msg.obj = mBtLisStr;
						mBtHandler.sendMessage(msg);
					}else{
						mBtListStrByte.put(data);
					}
				}else{
					// A failure sends code 1 with no obj, so the handler skips parsing and only
					// closes the progress bar.
					mBtHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void getCurBtPlayMusicStatusCallback(boolean mIsSuccess,
					DeviceBlueToothMusicInfo deviceBlueToothMusicInfo) {
			}

			@Override
			public void getBtPlaySystemStatusCallback(boolean mIsSuccess,
					DeviceBlueToothSystemInfo deviceBlueToothSystemInfo) {
				
			}

			@Override
			public void setBtPlayVoiceCallback(boolean mIsSuccess) {
				
			}

			@Override
			public void setBtPlayModeCallback(boolean mIsSuccess) {
				
			}

			@Override
			public void setBtPlayInputModeCallback(boolean mIsSuccess) {
				
			}

			@Override
			public void controlBtPlayModeCallback(boolean mIsSuccess) {
				
			}

			@Override
			public void selectBtPlayFileCallback(boolean mIsSuccess) {

			}

			@Override
			public void setBtPlayProgressCallback(boolean mIsSuccess) {

			}

			@Override
			public void playXMLYAlbumCallback(boolean mIsSuccess) {
				
			}  
			
		});
	}
	
	/**
	 * Code 1 carries a finished reply or a failure, and code 404 means load the next page; both
	 * run on the main thread's looper, so the list and adapter are changed there.
	 */
	Handler mBtHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				StringBuffer bfListStrTemp = (StringBuffer) msg.obj;
				if(bfListStrTemp!=null){
					try {
						// Each element must be an object with an integer "id" and a string "name";
						// a missing key or wrong type throws JSONException, which is caught below,
						// and the adapter is then not updated.
						JSONArray array = new JSONArray(bfListStrTemp.toString());
						DeviceMusicInfo deviceMusicInfo;
						for(int index = 0;index<array.length();index++){
							JSONObject listJsonObject = (JSONObject) array.get(index);
							deviceMusicInfo = new DeviceMusicInfo();
							int id = listJsonObject.getInt("id");
							deviceMusicInfo.setTrack_id(id);
							String songNameStr = listJsonObject.getString("name");
							//去除后缀名
							int suffixInt = songNameStr.lastIndexOf(".");
							if(suffixInt>=0){
								songNameStr = songNameStr.substring(0, suffixInt);
							}else{
								songNameStr = "";
							}
							deviceMusicInfo.setSongName(songNameStr);
							if(mCurDeviceBlueToothMusicInfo!=null&&id==mCurDeviceBlueToothMusicInfo.getCurIndex()){
								deviceMusicInfo.isCurPlaying=true;
							}
							// Rows are appended, so each page adds to what earlier pages loaded;
							// only the refresh button empties the list.
							mDeviceMusicInfoList.add(deviceMusicInfo);
						}
						adapter.setMusicList(mDeviceMusicInfoList);
						// Both buffers are reset so the next reply starts at byte 0 with empty
						// text.
						mBtListStrByte.clear();
						mBtListStrByte.position(0);
			        	mBtLisStr.delete(0, mBtLisStr.length());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs for success, parse failure and device failure alike, so a pending load
				// indicator is always closed.
				if(mProgressBar!=null)
		            mProgressBar.dismiss();
				break;
			case 404:
				mProgressBar.show();
				// The page number goes up before the request: after the initial page 0, the first
				// load at the bottom asks for page 1 with 15 entries.
				page++;
				CPPPPIPCChannelManagement.getInstance().getBlueToothMusicList(mDeviceInfo.UID, page, ACTEGORY_GETSIZE);
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.right_image:
			// The list is cleared and the empty state shown before page 0 is requested again; the
			// reply is then appended into the emptied list.
			mDeviceMusicInfoList.clear();
			adapter.setMusicList(mDeviceMusicInfoList);
			page = 0;
			CPPPPIPCChannelManagement.getInstance().getBlueToothMusicList(mDeviceInfo.UID, page, ACTEGORY_GETSIZE);
			break;
		}
	}

}
