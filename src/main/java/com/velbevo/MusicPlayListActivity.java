/*
 * Shows a camera device's history play list and lets the user replay a track, refresh the list or
 * open the music library. onCreate builds the views and resolves the device from the "dev_uid"
 * extra. onResume asks the device for the history list and registers a callback. The callback
 * receives the list one track per call and posts numbered messages to mMusicHandler, which updates
 * the views on the main thread. The track list is shared by the callback, the handler, the adapter
 * and the item click listener.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.XiMaLaYaMusicCallback;
import com.sylato.manager.callbackif.XiMaLaYaMusicInterface;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.MusicListAdapter;

/**
 * 歌曲播放列表界面
 */
public class MusicPlayListActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = "MusicPlayListActivity";
	private ImageView back,right_image;
	private TextView title,go_music_library_tv;
	private ListView music_play_list;
	private LinearLayout ll_no_music_list_tips;
	private ProgressBar mListprogressBar;
	private RelativeLayout music_list_rl;
	/**
	 * Filled one track at a time by getHistoryPlayListCallback and read by position in the item
	 * click listener, so list order must match the adapter's rows.
	 */
	private List<DeviceMusicInfo> musicList = new ArrayList<DeviceMusicInfo>();
	
	private MusicListAdapter adapter;
	
	private DeviceInfo mDeviceInfo  = null;
	
	/**
	 * Set when a history request goes out and cleared on failure or on the last reply, so repeated
	 * refreshes never stack a second request on a pending one.
	 */
	private boolean isGetingMusicListData = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_play_list);
		initView();
		getDataFromFather();
	}
	
	
	private void getMusicListData(){
		if(!isGetingMusicListData){
			isGetingMusicListData = true;
			CPPPPIPCChannelManagement.getInstance().getHistoryPlayList(mDeviceInfo.UID);
		}
	}
	
	
	/**
	 * The fetch runs only while the list is empty, so coming back to this screen keeps a loaded
	 * list. The callback is registered again on every resume.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		if(musicList.size()<=0)
		getMusicListData();
		
		XiMaLaYaMusicCallback.getInstance().setCallback(new XiMaLaYaMusicInterface() {
			
			@Override
			public void setMusicPlayModeCallback(boolean isSucess) {
				
			}
			
			@Override
			public void playHistoryMusicCallback(boolean isSucess) {
				
			}
			
			@Override
			public void getSongListCallback(boolean isSucess, boolean isLast,
					byte[] str) {
				
			}
			
			@Override
			public void getMusicTagCallback(boolean isSucess, boolean isLast,
					byte[] str) {
				
			}
			
			@Override
			public void getMusicCategoryListCallback(boolean isSucess,
					boolean isLast, byte[] str) {
				
			}
			
		

			@Override
			public void getAlbumVoiceFileListCallback(boolean isSucess,
					boolean isLast, byte[] str) {
				
			}

			@Override
			public void getCurrentMusicPlayStatusCallback(int MusicPlayStatus) {
				
			}

			@Override
			public void controlMusicPlayStatusCallback(boolean isSucess) {
				
			}

			@Override
			public void controlMusicPlayStatusWithTimeCallback(boolean isSucess) {
				
			}

			@Override
			public void getCurrentMusicPlayStatusCallback(
					DeviceMusicInfo deviceMusicInfo) {
				
			}

			// Favorite, delete-history and delete-favorite results share one pattern: 100 on
			// success shows a toast and reloads the list, and 103 on failure shows a failure toast
			// only.
			@Override
			public void addFavoriteTrackCallback(boolean isSuccess) {
				if(isSuccess)
					mMusicHandler.sendEmptyMessage(100);
				else
					mMusicHandler.sendEmptyMessage(103);
					
					
			}

			// Message 104 is sent for every result, so the list reloads even after a failed
			// download, and a failure also adds the 103 toast.
			@Override
			public void downLoadXMLYMusicCallback(boolean isSuccess) {
				mMusicHandler.sendEmptyMessage(104);
					if(!isSuccess)
						mMusicHandler.sendEmptyMessage(103);
			}

			@Override
			public void delFavoriteTrackCallback(boolean isSuccess) {
				if(isSuccess)
					mMusicHandler.sendEmptyMessage(100);
				else
					mMusicHandler.sendEmptyMessage(103);
			}

			// The device streams the list: each successful call with isLast false carries one
			// track, and a final call with isLast true carries no track to keep and ends the
			// request. For example, two tracks arrive as calls (true, A, false), (true, B, false)
			// and (true, x, true): A and B are appended, and 101 shows them. Any failed call ends
			// the request with 102, which closes the screen.
			@Override
			public void getHistoryPlayListCallback  (boolean isSuccess, DeviceMusicInfo deviceMusicInfo, boolean isLast) {
				if(!isSuccess){
					isGetingMusicListData = false;
					mMusicHandler.sendEmptyMessage(102);
					
				}else{
					if(isLast){
						isGetingMusicListData = false;
						mMusicHandler.sendEmptyMessage(101);
					}else{
						musicList.add(deviceMusicInfo);
					}
				}
			}

			@Override
			public void delHistoryMusicCallback(boolean isSuccess) {
				if(isSuccess)
					mMusicHandler.sendEmptyMessage(100);
				else
					mMusicHandler.sendEmptyMessage(103);
			}

			@Override
			public void searchMusicCallback(boolean isSucess,boolean isLast,byte[] str) {
				
			}

			@Override
			public void getCollectionMusicCallback(boolean isSuccess,
					boolean isLast, DeviceMusicInfo deviceMusicInfo) {
				
			}

			@Override
			public void getLastTimePlayListCallback(boolean isSuccess,
					boolean isLast, DeviceMusicInfo deviceMusicInfo) {
				
			}

			@Override
			public void delLastTimePlayListCallback(boolean isSuccess) {
				
			}

			@Override
			public void getCategoryRecommendCallback(boolean isSucess,
					boolean isLast, byte[] str) {
				
			}

			@Override
			public void getMusicAlbumListCallback(boolean isSucess,
					boolean isLast, byte[] str) {
				
			}
			
			
			
			public void getMusicListCallback(boolean isSucess,boolean isLast,byte[] str){
				
			}

			@Override
			public void getDownLoadMusicListCallback(boolean isSucess,
					boolean isLast, byte[] str) {
				
			}

			@Override
			public void delDownLoadMusicCallback(boolean isSucess) {
				
			}

			@Override
			public void getDownLoadMusicStatusCallback(boolean isSucess,
					boolean isLast, byte[] str) {
				
			}

			@Override
			public void getBlueToothMusicListCallback(boolean isSucess,
					boolean isLast, byte[] str) {
				
			}

			@Override
			public void getCurBtPlayMusicStatusCallback(boolean isSucess,
					DeviceBlueToothMusicInfo deviceBlueToothMusicInfo) {
				
			}

			@Override
			public void getBtPlaySystemStatusCallback(boolean isSucess,
					DeviceBlueToothSystemInfo deviceBlueToothSystemInfo) {
				
			}

			@Override
			public void setBtPlayVoiceCallback(boolean isSucess) {
				
			}

			@Override
			public void setBtPlayModeCallback(boolean isSucess) {
				
			}

			@Override
			public void setBtPlayInputModeCallback(boolean isSucess) {
				
			}

			@Override
			public void controlBtPlayModeCallback(boolean isSucess) {
				
			}

			@Override
			public void selectBtPlayFileCallback(boolean isSucess) {
				
			}

			@Override
			public void setBtPlayProgressCallback(boolean isSucess) {
				
			}

			@Override
			public void playXMLYAlbumCallback(boolean isSucess) {
				
			}
		});
	}
	
	
	/**
	 * Wires the title bar, with the back area closing the screen and the right image refreshing.
	 * It also holds the empty-list tip with its library link, the list and its progress bar. The
	 * adapter is attached later in getDataFromFather, once the device is known.
	 */
	private void initView(){
		back = (ImageView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.BoFangLieBiao));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		
		right_image = (ImageView)findViewById(R.id.right_image);
		right_image.setImageResource(R.drawable.selector_refresh_img);
		right_image.setVisibility(View.VISIBLE);
		right_image.setOnClickListener(this);
		
		ll_no_music_list_tips = (LinearLayout)findViewById(R.id.ll_no_music_list_tips);
		go_music_library_tv = (TextView)findViewById(R.id.go_music_library_tv);
		go_music_library_tv.setOnClickListener(this);
		
		music_list_rl = (RelativeLayout)findViewById(R.id.music_list_rl);
		music_play_list = (ListView)findViewById(R.id.music_play_list);
		mListprogressBar = (ProgressBar)findViewById(R.id.ListprogressBar);

		music_play_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Playback takes a list of track ids, so the tapped track is sent as a one-element
				// list.
				List<Integer> info = new ArrayList<Integer>();
				info.add(musicList.get(position).getTrack_id());
				CPPPPIPCChannelManagement.getInstance().playSelectMusics(mDeviceInfo.UID,info);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		case R.id.go_music_library_tv:
			// The library screen receives the whole device object under "deviceInfo", not the uid
			// string this screen was started with.
			Intent intent = new Intent(MusicPlayListActivity.this,MusicLibraryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("deviceInfo", mDeviceInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.right_image:
			getHistoryPlayListData();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Shows the progress bar and sends the request, unless one is already pending. It then empties
	 * the list and hands it to the adapter so the old rows disappear. New tracks are appended to
	 * the same list and shown when message 101 arrives.
	 */
	private void getHistoryPlayListData(){
		mListprogressBar.setVisibility(View.VISIBLE);
		getMusicListData();
		musicList.clear();
		adapter.setMusicList(musicList);
	}
	

	/**
	 * The caller must pass "dev_uid" in the extras. The first device in the shared list whose UID
	 * matches, ignoring case, is used.
	 */
	private void getDataFromFather(){
        Bundle bundle = this.getIntent().getExtras();
        String devUid = bundle.getString("dev_uid");
        for(DeviceInfo temp : MainCameraFragment.DeviceList){
        	if(devUid.equalsIgnoreCase(temp.UID)){
        		mDeviceInfo = temp;
        		break;
        	}
        }
        // When no device matches, the screen closes before the adapter is created.
        if(mDeviceInfo==null){
        	showToast(R.string.ShuJuYiChang);
    		finish();
    		return;
        }
        
        adapter = new MusicListAdapter(MusicPlayListActivity.this,mDeviceInfo.UID);
    	music_play_list.setAdapter(adapter);
	}
	
	
	
	/**
	 * Created when the activity is constructed, so it uses the main thread's looper. Callback
	 * threads post only message codes here, and all view changes happen in this handler.
	 */
	private Handler mMusicHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				showToast(R.string.CaoZuoChengGong);
				getHistoryPlayListData();
				break;
			// The request has finished. With no tracks, the tip linking to the music library
			// replaces the list. Otherwise the collected tracks are pushed to the adapter.
			case 101:
				mListprogressBar.setVisibility(View.GONE);
				if(musicList.size()<=0){
					ll_no_music_list_tips.setVisibility(View.VISIBLE);
					music_list_rl.setVisibility(View.GONE);
				}else{
					adapter.setMusicList(musicList);
					ll_no_music_list_tips.setVisibility(View.GONE);
					music_list_rl.setVisibility(View.VISIBLE);
				}
				break;
			// A failed history fetch closes the screen, while a failed track operation (103) only
			// shows a toast.
			case 102:
				showToast(R.string.ShuJuYiChang);
				finish();
				break;
			case 103:
				showToast(R.string.CaoZuoShiBai);
				break;
			// Sent after every download result and reloads without the success toast that 100
			// shows.
			case 104:
				getHistoryPlayListData();
				break;
			default:
				break;
			}
		}
		};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};
}
