/*
 * Drives a remote device's audio from one screen: a list of music stored on the device, a
 * bluetooth-input mode, a network music list, and a voice broadcast that records an AMR clip and
 * streams it to every device of a chosen group. Commands go out through the
 * CPPPPIPCChannelManagement singleton. Replies reach the callback registered in setCallback, which
 * stores results and posts numbered messages to mBtHandler, where views change and follow-up
 * queries go out. Four flags record the active tab and panelSwitch shows its layout. A Timer task
 * ticks the shown play position each second between 5-second status polls.
 */
package com.velbevo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.push.DeviceInfoStateCallback_Manager;
import com.baidu.push.DeviceInfoStatecallbackInterface;
import com.recordSend.recorder.SoundMeter;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.AddDeivceGroupActivity;
import com.sylato.UbiaApplication;
import com.sylato.adapter.BtMusicListAdapter;
import com.sylato.adapter.BtVoiceDeviceAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceBlueToothMusicInfo;
import com.sylato.bean.DeviceBlueToothSystemInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DeviceMusicInfo;
import com.sylato.bean.MusicDifTypeBean;
import com.sylato.bean.XiMaLaYaAlbum;
import com.sylato.db.DataBaseHelper;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.XiMaLaYaMusicCallback;
import com.sylato.manager.callbackif.XiMaLaYaMusicInterface;
import com.sylato.util.DateUtils;
import com.sylato.util.DialogUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.SerializableDataUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.UbiaUtil;
import com.sylato.widget.AlwaysMarqueeTextView;
import com.sylato.widget.MyProgressBar;
import com.sylato.widget.MySeekbar;
import com.wise.brasalix.R;

import io.kvh.media.amr.AmrDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every button, the scroll listener that pages the
 * device music list, the item listener for both song lists, and the receiver of the group add,
 * edit and long-press events raised by BtVoiceDeviceAdapter.
 */
public class BlueToothMusicActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, BtVoiceDeviceAdapter.BtVoiceAddDeviceInterface {
    private AlwaysMarqueeTextView music_title;
    private TextView music_singer;
    private TextView music_play_time_tv;
    private TextView music_play_alltime_tv;
    private ImageView music_collection_img;
    private ImageView music_download_img;
    private ImageView music_mode_img;
    private ImageView music_sound_img;
    private ImageView sound_open_img;
    private SeekBar music_voice_seekbar;
    private MySeekbar music_play_seekbar;
    private LinearLayout play_last_ll;
    private LinearLayout play_pause_ok_ll;
    private LinearLayout play_next_ll;
    private LinearLayout music_ll;
    private LinearLayout voice_ll;
    private LinearLayout bluetooth_ll;
    private LinearLayout network_music_ll;
    private RelativeLayout music_list_rel;
    private RelativeLayout voice_seek_bar_rel;
    private RelativeLayout xmly_voice_seek_bar_rel;
    private LinearLayout ll;
    private TextView title;
    private TextView voice_reciprocal_txt;
    private ListView music_list;
    private ListView voice_device_list;
    private ListView xmly_music_list;
    private LinearLayout bt_play_panel_ll;
    private ImageView control_bt_play_img;
    private LinearLayout bt_music_play_panel_ll;
    private LinearLayout xmly_music_play_panel_ll;
    private LinearLayout bt_voice_broadcast_ll;
    private ImageView music_icon_img;
    private EditText bt_device_name_edt;
    private EditText bt_device_pwd_edt;
    private SeekBar bt_play_seekbar;
    private SeekBar bt_voice_seekbar;
    private LinearLayout xmly_play_last_ll;
    private LinearLayout xmly_play_pause_ok_ll;
    private LinearLayout xmly_play_next_ll;
    private ImageView bt_sound_close_img;
    private ImageView bt_sound_open_img;
    private LinearLayout bt_play_last_ll;
    private LinearLayout bt_play_pause_ok_ll;
    private LinearLayout bt_play_next_ll;
    private boolean isClickMusic_ll;
    /**
     * Set while a recorded clip is being played. The playback thread in readAmrAudio loops only
     * while it is true, so clearing it from the UI thread (a second tap, back, onDestroy) ends
     * playback.
     */
    private boolean playrecord;
    private View space_view;
    private View xmly_space_view;
    private Button bntRecord;
    private ImageView back;
    private SeekBar sound_seekbar,xmly_music_voice_seekbar;
    private ImageView sound_close_img;
    private MediaPlayer player;
    private PlayProgressTask mMusicPlaySecTimeTask;
    private Timer mTimer;
    private String groupName;
    /**
     * On commit, asks the device to switch input: code 2 while the music tab is active, 1 while
     * the bluetooth tab is active, and nothing otherwise. A successful switch arrives as
     * setBtPlayInputModeCallback, which posts message 3 to reload the system status.
     */
    DialogUtil.Dialogcallback mDialogcallback = new DialogUtil.Dialogcallback() {
		
		@Override
		public void commit() {
			ToastUtils.show(BlueToothMusicActivity.this, getString(R.string.ZhengZaiQieHuanMoShiQSHDJ), 0);
			if (isMusicPanel) {
				CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDevUID, 2);	
			} else if (isBtPanel) {
				CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDevUID, 1);
			}
		}
		
		@Override
		public void cancel() {
			
		}
	};
    private ImageView music_lib_img;
    private AudioManager mAudioManager;

    /** Advances the displayed play position by one second while a track is playing. */
    class PlayProgressTask extends TimerTask{

        @Override
        public void run() {
            // Runs on the Timer thread once a second. It only bumps the cached position of the
            // track in the active tab and posts 1001 or 1002, so the views are touched on the
            // handler's thread. Counting stops at the track length and while paused, and the next
            // status reply overwrites the guessed value.
            if (isMusicPanel) {
                if (!isMusicPause && mCurDeviceBlueToothMusicInfo != null) {
                    if (mCurDeviceBlueToothMusicInfo.getwCurrSec() < mCurDeviceBlueToothMusicInfo.getwSecNs()) {
                        mCurDeviceBlueToothMusicInfo.setwCurrSec(mCurDeviceBlueToothMusicInfo.getwCurrSec() + 1);
                        mBtHandler.sendEmptyMessage(1001);
                    }
                }
            }else if (isNetWorkMusic) {
                if (!isNetWorkMusicPause && mCurrentPlayXMLYMusicInfo != null) {
                    if (mCurrentPlayXMLYMusicInfo.getCur_play_sec() < mCurrentPlayXMLYMusicInfo.getTotal_time_sec()) {
                        mCurrentPlayXMLYMusicInfo.setCur_play_sec(mCurrentPlayXMLYMusicInfo.getCur_play_sec() + 1);
                        mBtHandler.sendEmptyMessage(1002);
                        
                    }
                }
            }
        }
    }
    private TextView music_lib_tv;
    private boolean isShowVoiceBar;
    private boolean isShowXMLYVoiceBar;
    private boolean isBtPanel;
    private boolean isSoundPanel;
    private boolean isOSD;
    private int micvalue;
    private int flag = 1;// 1: not recording, 2: recording
    private long startVoiceT, endVoiceT;
    private String voiceName;
    private boolean isSendingVoice;
   private SoundMeter mSensor;
   int talkVolume;
   /**
    * Countdown state for a recording, in seconds. initTimer sets both to the limit, and each
    * chronometer tick lowers timeLeftInS until it reaches 0.
    */
   private long timeTotalInS = 0;
   private long timeLeftInS = 0;
   private Chronometer timedown;
   private RelativeLayout send_voice_rlayout,send_voice_parent_rlayout;
   private ImageView send_voice_img,send_voice_data_img;
   private View rcChat_popup;
   private TextView voice_time_lenght_txt;
   private ImageView voice_send_img;
   private ImageView voice_state;
   /**
    * Adapter of the group chooser dialog. It is null until the dialog is first built, which is why
    * other code checks it before use.
    */
   SendBroadcastToDeviceAdapter mSendBroadcastToDeviceAdapter;
   private Dialog mChooseSendBroadcastEquipmentDialog;
   /**
    * Frame index 0 to 3 of the playback animation. mPlayLocationVoicePollTask advances it and
    * updateVoicePollImgDisplay reads it.
    */
   int mPlayLocationVoicePollTaskImg;
   
   public static final int SHOW_MUSIC_LIST = 0;
    private ImageView xmly_music_collection_img;
    private ImageView xmly_music_download_img;
    private ImageView xmly_music_mode_img;
    private ImageView xmly_music_sound_img;
    private TextView xmly_music_play_time_tv;
    private TextView xmly_music_play_alltime_tv;
    private SeekBar xmly_music_play_seekbar;
    private AlwaysMarqueeTextView xmly_music_title;
    /**
     * Tab flags. After any tab switch exactly one of the four is true, and they decide which
     * player the timer task, onResume and the library button address.
     */
    private boolean isMusicPanel;
    private boolean isNetWorkMusic;
    /**
     * Latest play status of the device's stored-music player. Being non-null also tells the back
     * handling that something may be playing. onItemClick replaces it with a holder that carries
     * only the track id until the next status reply.
     */
    public DeviceBlueToothMusicInfo mCurDeviceBlueToothMusicInfo;
    private BtMusicListAdapter mBtMusicListAdapter;
    private BtMusicListAdapter mXMLYMusicAdapter;
    private BtVoiceDeviceAdapter mBtVoiceDeviceAdapter;
    /**
     * Static, so the loaded pages of the device list outlive this activity instance. Message 1
     * appends to it, and messages 2 and 107 clear it before reloading from page 0.
     */
    public static List<DeviceMusicInfo> mMusicList = new ArrayList<DeviceMusicInfo>();
    private DeviceInfo mDeviceInfo;
    private ImageView music_play_pause_ok_img;
    
    private byte bPlayType = -1;
    private int spvalue;
    private ImageView xmly_music_play_pause_ok_img;
    
    /**
     * Bound to the thread that builds the activity. It runs the recording level poll, the playback
     * animation and the countdown clean-up, including runnables posted from worker threads.
     */
    private Handler mHandler = new Handler();
    /**
     * Both players start as paused, so PlayProgressTask does not count before the first status
     * reply.
     */
    private boolean isMusicPause = true;
    private boolean isNetWorkMusicPause = true;
    public static final int SHOW_BT_PLAY = 1;
    public static final int SHOW_VOICE_BROADCAST = 2;
	String mDevUID;
	/**
	 * Zero-based page of the device music list last requested. Message 404 increments it and
	 * requests 5 more entries.
	 */
	private int page = 0;
	private int mXMLYPage = 0;
	/**
	 * Chunks of one list page are gathered in mBtListStrByte until the last chunk arrives. A page
	 * whose bytes exceed 20 * 1024 = 20480 makes ByteBuffer.put throw BufferOverflowException.
	 */
	private static final int STR_BUFFER_SIZE = 20 * 1024;
	ByteBuffer mBtListStrByte = ByteBuffer.allocateDirect(STR_BUFFER_SIZE);
    /**
     * Text of the completed page. It is handed to message 1 by reference and emptied there after a
     * successful parse.
     */
    StringBuffer mBtLisStr = new StringBuffer();
    /**
     * Volume kept on three scales: mCurDeviceVoice 0-255 for the speaker, mCurSystemVoice on the
     * phone's master stream, and mCurBtVoice 0-15 for the bluetooth player.
     */
    private int mCurDeviceVoice;
    private int mCurSystemVoice;
    private int mCurBtVoice;
    /**
     * Play-order codes as the device reports them. The two players number their orders
     * differently; see setPlayModeView and setXMLYPlayModeView.
     */
    private int playMode;
    private int playXMLYMode;
    /**
     * Network player state code. States 0, 3 and 4 are shown as playing and states 1 and 2 as
     * paused (see message 996).
     */
    private int playXMLYState;
    private List<DeviceMusicInfo> mXMLYMusicList=new ArrayList<DeviceMusicInfo>();
    private List<DeviceMusicInfo> mAllMusicList=new ArrayList<DeviceMusicInfo>();
    private int musicTimeTaskGetDataCount = 0;
	private long mDecoderState;
    /**
     * Current network track, set by the status callback or by onItemClick. While it is null, the
     * previous, play and next buttons start the first collected album instead.
     */
    public DeviceMusicInfo mCurrentPlayXMLYMusicInfo;
    /**
     * Guard that lets only one history-list download run at a time. It is set before the request
     * and cleared by getHistoryPlayListCallback on failure or on the end item.
     */
    private boolean isGetingMusicListData;
    private List<String> mSendBroadcastDevice = new ArrayList<String>();
    private DeviceBlueToothSystemInfo mCurDeviceBlueToothSystemInfo;
    long ThisClickTime;
    long LastClickTime;
    /**
     * Counts the 5-second status polls of each player. When a count reaches Integer.MAX_VALUE, a
     * toast is shown and the count restarts at 0.
     */
    private int getMusicPlayStateCount;
	private int getMusicPlayXMLYStateCount;
	private final int ACTEGORY_GETSIZE = 5;
	DataBaseHelper helper = DataBaseHelper.getInstance(this);
    private Runnable mSleepTask = new Runnable() {

        @Override
        public void run() {
            stop();
        }
    };
    public static final int SHOW_XMLY_MUSIC = 3;
    /**
     * Offline members of the selected group. It is rebuilt whenever the selected row is drawn and
     * read by StartCameraPPPP on a worker thread, hence the synchronized wrapper.
     */
    final List<DeviceInfo> reConDeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    /**
     * Loop flag of sendAmrAudio. sendVoice clears it first so that a transfer still running ends
     * before new ones start.
     */
    boolean isSendvoice;
    /**
     * While recording, samples the microphone level every POLL_INTERVAL (300 ms) by reposting
     * itself. Only stop() breaks the cycle.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
             updateDisplay(amp);
             mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };
    
    private static final int POLL_INTERVAL = 300;
    
    private List<XiMaLaYaAlbum> mXiMaLaYaCollectionAlbumList;
    
    /**
     * Animates the playback icon through four frames, one every 300 ms. readAmrAudio starts it and
     * its finally block removes it.
     */
    private Runnable mPlayLocationVoicePollTask  = new Runnable() {
        public void run() {
        	updateVoicePollImgDisplay();
        	mPlayLocationVoicePollTaskImg++;
        	if (mPlayLocationVoicePollTaskImg >= 4) {
        		mPlayLocationVoicePollTaskImg = 0;
        	}
             mHandler.postDelayed(mPlayLocationVoicePollTask, POLL_INTERVAL);
        }
    };
    
    /**
     * Stores the stored-music play order and shows its icon: 2 order, 0 single, 1 single-one, 3
     * random, matching the cycle in the music_mode_img click. Any other value updates playMode but
     * leaves the icon unchanged.
     */
    private void setPlayModeView(int mode){
    	playMode = mode;
    	 if(playMode == 2){
         	music_mode_img.setImageResource(R.drawable.music_order);
         }else if(playMode == 0){
         	music_mode_img.setImageResource(R.drawable.music_single);
         }else if(playMode == 1){
         	music_mode_img.setImageResource(R.drawable.music_single_one);
         }else if(playMode == 3){
         	music_mode_img.setImageResource(R.drawable.music_random);
         }
    }
    /**
     * Same for the network player, whose numbering differs: 0 order, 1 single, 2 single-one, 3
     * random. So a value of 2 means order on one player and single-one on the other.
     */
    private void setXMLYPlayModeView(int mode){
    	playXMLYMode = mode;
    	if(playXMLYMode == 0){
    		xmly_music_mode_img.setImageResource(R.drawable.music_order);
    	}else if(playXMLYMode == 1){
    		xmly_music_mode_img.setImageResource(R.drawable.music_single);
    	}else if(playXMLYMode == 2){
    		xmly_music_mode_img.setImageResource(R.drawable.music_single_one);
    	}else if(playXMLYMode == 3){
    		xmly_music_mode_img.setImageResource(R.drawable.music_random);
    	}
    }
    
    /**
     * Starts a fresh download of the device's history play list unless one is already running.
     * Items arrive one by one in getHistoryPlayListCallback, and message 997 hands the finished
     * list to the adapter.
     */
    private void getMusicListData() {
    	 if (!isGetingMusicListData) {
         	isGetingMusicListData = true;
         	mXMLYMusicList.clear();
         	CPPPPIPCChannelManagement.getInstance().getHistoryPlayList(mDeviceInfo.UID);
         }
	}
    /**
     * Runs each time the screen returns. It re-registers the player callbacks, asks the active
     * tab's player for its status, reloads the history list on devices with network music,
     * refreshes the group names and starts watching device connection state.
     */
    @Override
	protected void onResume() {
		super.onResume();
		 setCallback();
	        if (isNetWorkMusic) {
	        	CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
			}
	        if (isMusicPanel) {
	        	CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDevUID);
			}
	        if (mDeviceInfo.getFgSupportMusicXMLY() == 1) {
	        	getMusicListData();
			}
	        
	        getGroupName();
	        DeviceInfoStateCallback_Manager.getInstance().setmCallback(
					new DeviceInfoStatecallbackInterface() {

						@Override
						public void DeviceInfoStatecallback(final String uid, final int state) {
							LogHelper.d("DeviceInfoStatecallback  uid:"+uid+"  state:"+state);
							// State 2 is handled as connected: the matching known device is marked
							// online, and the chooser list is redrawn on the UI thread so its
							// offline marker can update.
							if (state == 2) {
								DeviceInfo de=MainCameraFragment.getexistDevice(uid);
								if(de!=null){
									de.connectionStatus=state;
									de.online=true;

								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if(mSendBroadcastToDeviceAdapter!=null)
										mSendBroadcastToDeviceAdapter.notifyDataSetChanged();

									}
								});
							}

						}
					});
	}
    
	public void setCallback() {
		 // Registers one object for all player replies. The methods that do work only store what
		 // the device sent and post a message code to mBtHandler, or send the next query directly.
		 // Codes 101 and 102 are the success and failure toasts.
		 XiMaLaYaMusicCallback.getInstance().setCallback(new XiMaLaYaMusicInterface() {
			
			@Override
			public void setMusicPlayModeCallback(final boolean success) {
				if (success) {
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDevUID);
				} else{
					mBtHandler.sendEmptyMessage(102);
				}
			}
			
			@Override
			public void searchMusicCallback(boolean isSuccess, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void selectBtPlayFileCallback(final boolean success) {
				if (success) {
					mBtHandler.sendEmptyMessage(4);
				}
			}
			
			@Override
			public void setBtPlayVoiceCallback(boolean success) {
				
			}
			
			@Override
			public void setBtPlayModeCallback(final boolean success) {
				if (success) {
					mBtHandler.sendEmptyMessage(107);
				} else{
					mBtHandler.sendEmptyMessage(102);
				}
			}
			
			@Override
			public void setBtPlayInputModeCallback(final boolean success) {
				if (success) {
					mBtHandler.sendEmptyMessage(3);
				} 
			}
			
			@Override
			public void setBtPlayProgressCallback(final boolean success) {
				if (!success) {
					mBtHandler.sendEmptyMessage(102);
					mBtHandler.sendEmptyMessage(104);
				}
			}
			
			@Override
			public void playXMLYAlbumCallback(final boolean success) {
				if (success) {	
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDevUID);
				}
			}
			
			@Override
			public void playHistoryMusicCallback(boolean success) {
				
			}
			
			@Override
			public void getSongListCallback(boolean success, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void getMusicTagCallback(boolean success, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void getMusicListCallback(boolean isSuccess, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void getMusicCategoryListCallback(boolean isSuccess, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void getMusicAlbumListCallback(boolean isSuccess, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void getDownLoadMusicStatusCallback(boolean state, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void getDownLoadMusicListCallback(boolean isSuccess, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void delDownLoadMusicCallback(boolean success) {
				
			}
			
			@Override
			public void getCurrentMusicPlayStatusCallback(int status) {
				// Posts 996 to redraw the play button and arms one 995 poll 5 seconds later. The
				// hasMessages check keeps polls from piling up, and because 995 asks for status
				// again, this forms a steady 5-second loop.
				playXMLYState = status;
				mBtHandler.sendEmptyMessage(996);
				if (!mBtHandler.hasMessages(995)) {
					mBtHandler.sendEmptyMessageDelayed(995, 5000);
				}
			}
			
			@Override
			public void getCurrentMusicPlayStatusCallback(DeviceMusicInfo currentPlayMusicInfo) {
				mCurrentPlayXMLYMusicInfo = currentPlayMusicInfo;
				mBtHandler.sendEmptyMessage(994);
			}
			
			@Override
			public void getCollectionMusicCallback(boolean isSuccess, boolean isBegin, DeviceMusicInfo collectionInfo) {
				
			}
			
			@Override
			public void getCategoryRecommendCallback(boolean isSuccess, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void getBtPlaySystemStatusCallback(boolean success, DeviceBlueToothSystemInfo systemInfo) {
				if (success) {
					mCurDeviceBlueToothSystemInfo = systemInfo;
					mBtHandler.sendEmptyMessage(2);
				}
			}
			
			@Override
			public void getCurBtPlayMusicStatusCallback(boolean success,
					DeviceBlueToothMusicInfo musicInfo) {
				if (success) {
					// A good reply posts 5 to redraw the stored-music panel and arms one 105 poll
					// in 5 seconds. This is the same self-renewing loop as the network player's
					// 995.
					mCurDeviceBlueToothMusicInfo = musicInfo;
					mBtHandler.sendEmptyMessage(5);
					if (!mBtHandler.hasMessages(105)) {
						mBtHandler.sendEmptyMessageDelayed(105,5000);
					}
				}
			}
			
			@Override
			public void getAlbumVoiceFileListCallback(boolean isSuccess, boolean isBegin, byte[] data) {
				
			}
			
			@Override
			public void downLoadXMLYMusicCallback(boolean state) {
				mBtHandler.sendEmptyMessage(1003);
				if (!state) {
					mBtHandler.sendEmptyMessage(1004);
				}
			}
			
			@Override
			public void delLastTimePlayListCallback(boolean success) {
				
			}
			
			@Override
			public void delHistoryMusicCallback(boolean success) {
				
			}
			
			@Override
			public void delFavoriteTrackCallback(boolean isSuccess) {
				if (isSuccess) {
					mBtHandler.sendEmptyMessage(101);
				}else{
					mBtHandler.sendEmptyMessage(102);
				}
			}
			
			@Override
			public void getLastTimePlayListCallback(boolean success, boolean isEmptyItem, DeviceMusicInfo de) {
				
			}
			
			@Override
			public void getHistoryPlayListCallback(boolean success, DeviceMusicInfo historyInfo, boolean isEndItem) {
				// The history list comes one item per call. Items are appended to mXMLYMusicList,
				// the end item (whose own data is not kept) posts 997, and a failure stops the
				// download with a toast.
				if (!success) {
					isGetingMusicListData = false;
					mBtHandler.sendEmptyMessage(102);
				}
				else if (isEndItem) {
					isGetingMusicListData = false;
					mBtHandler.sendEmptyMessage(997);
				}else{
					mXMLYMusicList.add(historyInfo);
				}
			}
			
			@Override
			public void controlMusicPlayStatusCallback(final boolean success) {
				if (success) {
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDevUID);
				}else{
					mBtHandler.sendEmptyMessage(102);
				}
			}
			
			@Override
			public void controlMusicPlayStatusWithTimeCallback(final boolean success) {
				if (!success) {
					mBtHandler.sendEmptyMessage(222);
					mBtHandler.sendEmptyMessage(224);
				}
			}
			
			@Override
			public void controlBtPlayModeCallback(final boolean success) {
				if (success) {
					CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDevUID);
				}else{
					mBtHandler.sendEmptyMessage(102);
				}
			}
			
			@Override
			public void addFavoriteTrackCallback(final boolean isSuccess) {
				if (isSuccess) {
					mBtHandler.sendEmptyMessage(101);
				}else{
					mBtHandler.sendEmptyMessage(102);
				}
			}
			
			@Override
			public void getBlueToothMusicListCallback(boolean success, boolean isEnd, byte[] data) {
				// A list page may arrive in several chunks, each appended to mBtListStrByte. On
				// the last one, the bytes from 0 to position are copied out, turned into text and
				// sent as message 1. Example: chunks of 3000 and 1200 bytes leave position 4200,
				// so temp holds 4200 bytes. Chunks reported as failed are dropped.
				if (success) {
					if (isEnd) {
						mBtListStrByte.put(data);
						byte[] temp = new byte[mBtListStrByte.position()];
						mBtListStrByte.position(0);
						mBtListStrByte.get(temp,0,temp.length);
						mBtLisStr.append(StringUtils.getStringFromByte(temp));
						Message msg = mBtHandler.obtainMessage(1);
	            		msg.obj = mBtLisStr;
						mBtHandler.sendMessage(msg);
					}
					else{
						mBtListStrByte.put(data);
					}
				}
			}
		}); 
	}
	
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Needs the "device_uid" extra to resolve to a known device, since mDeviceInfo is used
        // without a null check. It asks for the system status, then maps the phone volume onto
        // both device scales by integer division. Example: max 15 and current 9 give 9 * 255 / 15
        // = 153 and 9 * 15 / 15 = 9; max 7 and current 5 give 182 and 10.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_music);
		Random random = new Random();
        mDevUID = this.getIntent().getStringExtra("device_uid");
        mDeviceInfo = MainCameraFragment.getexistDevice(mDevUID);
        mXiMaLaYaCollectionAlbumList = (List<XiMaLaYaAlbum>) SerializableDataUtil.readCollectionAlbumObject(mDeviceInfo);
        CPPPPIPCChannelManagement.getInstance().getBtPlaySystemStatus(mDevUID);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int max = mAudioManager
				.getStreamMaxVolume(UbiaUtil
						.getMasterStreamType(mAudioManager));
		mCurSystemVoice = mAudioManager
				.getStreamVolume(UbiaUtil
						.getMasterStreamType(mAudioManager));
		mCurDeviceVoice = mCurSystemVoice * 255 / max;
		mCurBtVoice = mCurSystemVoice * 15 / max;
        initView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key down without repeat is handled as follows. If a track is known, it asks
        // whether to stop playback; a network track counts unless its state is 2. Other back
        // events are swallowed. Volume keys recompute both device volumes from the phone volume,
        // push them through setDeviceMusicVoice, and return false so the event is not reported as
        // handled.
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        	 if (mCurDeviceBlueToothMusicInfo != null || (mCurrentPlayXMLYMusicInfo != null && (playXMLYState != 2)) ) {
                 showExistBtMusicPopWindow();
             } else {
                 setResult(113);
                 finish();
             }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
           
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int max = mAudioManager
  				.getStreamMaxVolume(UbiaUtil
  						.getMasterStreamType(mAudioManager));
            mCurSystemVoice = mAudioManager
            				.getStreamVolume(UbiaUtil
            						.getMasterStreamType(mAudioManager));
            mCurDeviceVoice = mCurSystemVoice * 255 / max;
    		mCurBtVoice = mCurSystemVoice * 15 / max;
            setDeviceMusicVoice();
            handled = false;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int max = mAudioManager
              				.getStreamMaxVolume(UbiaUtil
              						.getMasterStreamType(mAudioManager));
            mCurSystemVoice = mAudioManager
              				.getStreamVolume(UbiaUtil
              						.getMasterStreamType(mAudioManager));
            mCurDeviceVoice = mCurSystemVoice * 255 / max;
          		mCurBtVoice = mCurSystemVoice * 15 / max;
          		setDeviceMusicVoice();
            handled = false;
        }
        else if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }
    
    public void setDeviceMusicVoice() {
    	// Runs only when UIFuntionUtil.isKeeperplus() is true and the device has network music or
    	// a bluetooth card. It clamps the bluetooth volume to 0-15 and the speaker volume to
    	// 0-255, moves both seek bars and sends both values. spvalue ends holding the speaker
    	// value.
    	if ((mDeviceInfo.getFgSupportMusicXMLY() == 1 || mDeviceInfo.getgSupportUartBt() == 1)
    			&& UIFuntionUtil.isKeeperplus()) {
    		if (mCurBtVoice > 15) {
    			mCurBtVoice = 15;
    		}
    		if (mCurBtVoice < 0) {
    			mCurBtVoice = 0;
    		}
    		music_voice_seekbar.setProgress(mCurBtVoice);
    		spvalue = music_voice_seekbar.getProgress();
    		CPPPPIPCChannelManagement.getInstance().setBtPlayVoice(mDevUID, spvalue);
    		if (mCurDeviceVoice > 255) {
    			mCurDeviceVoice = 255;
    		}
    		if (mCurDeviceVoice < 0) {
    			mCurDeviceVoice = 0;
    		}
    		xmly_music_voice_seekbar.setProgress(mCurDeviceVoice);
    		CPPPPIPCChannelManagement.getInstance().SetSpeakParam(mDeviceInfo.UID, xmly_music_voice_seekbar.getProgress());
    		spvalue = xmly_music_voice_seekbar.getProgress();
    	}
    }
    
    public void initView() {
        // Binds every view, then picks the starting tab from two device flags. Neither flag shows
        // only the voice broadcast tab; network music alone shows the network tab; the bluetooth
        // card alone shows the stored-music list; both leave the choice to the system status reply
        // (message 2). Every branch except the first starts the one-second PlayProgressTask.
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.BenDiYinLe));
        music_title = (AlwaysMarqueeTextView) findViewById(R.id.music_title_tv);
        music_singer = (TextView) findViewById(R.id.music_singer_tv);
        bt_catory_tv = (TextView) findViewById(R.id.bt_catory_tv);
        music_lib_tv = (TextView) findViewById(R.id.music_lib_tv);
        music_list = (ListView) findViewById(R.id.music_list);
        voice_device_list = (ListView) findViewById(R.id.voice_device_list);
        xmly_music_list = (ListView) findViewById(R.id.xmly_music_list);
        
        mXMLYMusicAdapter = new BtMusicListAdapter(this);
        xmly_music_list.setAdapter(mXMLYMusicAdapter);
        mXMLYMusicAdapter.setisXMLY(true);
        xmly_music_list.setOnItemClickListener(this);
        music_list.setOnItemClickListener(this);
        music_list.setOnScrollListener(this);
        bntRecord = (Button) findViewById(R.id.bntRecord);
        music_collection_img = (ImageView) findViewById(R.id.music_collection_img);
        music_download_img = (ImageView) findViewById(R.id.music_download_img);
        music_mode_img = (ImageView) findViewById(R.id.music_mode_img);
        music_sound_img = (ImageView) findViewById(R.id.music_sound_img);
        music_voice_seekbar = (SeekBar) findViewById(R.id.music_voice_seekbar);
        play_last_ll = (LinearLayout) findViewById(R.id.play_last_ll);
        play_pause_ok_ll = (LinearLayout) findViewById(R.id.play_pause_ok_ll);
        play_next_ll = (LinearLayout) findViewById(R.id.play_next_ll);
        music_play_seekbar = (MySeekbar) findViewById(R.id.music_play_seekbar);
        music_play_time_tv = (TextView) findViewById(R.id.music_play_time_tv);
        music_play_alltime_tv = (TextView) findViewById(R.id.music_play_alltime_tv);
        music_ll = (LinearLayout) findViewById(R.id.music_ll);
        bluetooth_ll=(LinearLayout) findViewById(R.id.bluetooth_ll);
        voice_ll = (LinearLayout) findViewById(R.id.voice_ll);
        music_icon_img = (ImageView) findViewById(R.id.music_icon_img);
        bt_voice_broadcast_ll = (LinearLayout) findViewById(R.id.bt_voice_broadcast_ll);
        bt_music_play_panel_ll = (LinearLayout) findViewById(R.id.bt_music_play_panel_ll);
        xmly_music_play_panel_ll = (LinearLayout) findViewById(R.id.xmly_music_play_panel_ll);
        music_list_rel = (RelativeLayout) findViewById(R.id.music_list_rel);
        ll = (LinearLayout) findViewById(R.id.ll);
        bt_play_panel_ll = (LinearLayout) findViewById(R.id.bt_play_panel_ll);
        control_bt_play_img = (ImageView) findViewById(R.id.control_bt_play_img);
        control_bt_play_img.setOnClickListener(this);
        bt_device_name_edt = (EditText) findViewById(R.id.bt_device_name_edt);
        bt_device_pwd_edt = (EditText) findViewById(R.id.bt_device_pwd_edt);
        bt_sound_close_img = (ImageView) findViewById(R.id.bt_sound_close_img);
        bt_sound_close_img.setOnClickListener(this);
        bt_voice_seekbar = (SeekBar) findViewById(R.id.bt_voice_seekbar);
        bt_sound_open_img = (ImageView) findViewById(R.id.bt_sound_open_img);
        bt_sound_open_img.setOnClickListener(this);
        bt_play_last_ll = (LinearLayout) findViewById(R.id.bt_play_last_ll);
        bt_play_last_ll.setOnClickListener(this);
        bt_play_pause_ok_ll = (LinearLayout) findViewById(R.id.bt_play_pause_ok_ll);
        bt_play_pause_ok_ll.setOnClickListener(this);
        bt_play_next_ll = (LinearLayout) findViewById(R.id.bt_play_next_ll);
        bt_play_next_ll.setOnClickListener(this);
        bt_play_seekbar = (SeekBar) findViewById(R.id.bt_play_seekbar);
        music_play_pause_ok_img = (ImageView) findViewById(R.id.music_play_pause_ok_img);
        
        sound_close_img = (ImageView) findViewById(R.id.sound_close_img);
        sound_close_img.setOnClickListener(this);
        sound_open_img = (ImageView) findViewById(R.id.sound_open_img);
        sound_open_img.setOnClickListener(this);
        sound_seekbar = (SeekBar) findViewById(R.id.send_sound_seekbar);
        music_lib_img = (ImageView) findViewById(R.id.music_lib_img);
        
        // The talk volume is sent as one byte, so its bar spans 0-255 and starts at 200.
        sound_seekbar.setMax(255);
        sound_seekbar.setProgress(200);
        talkVolume = 200;
        voice_seek_bar_rel = (RelativeLayout) findViewById(R.id.voice_seek_bar_rel);
        mBtMusicListAdapter = new BtMusicListAdapter(this);
        mBtVoiceDeviceAdapter = new BtVoiceDeviceAdapter(this);
        music_list.setAdapter(mBtMusicListAdapter);
        voice_device_list.setAdapter(mBtVoiceDeviceAdapter);
        voice_state = (ImageView)this.findViewById(R.id.voice_state);
		// The animation of voice_state is started on every pre-draw pass, so it runs whenever the
		// view is drawn.
		if (voice_state != null) {

			final AnimationDrawable drawable = (AnimationDrawable) voice_state
					.getDrawable();
			ViewTreeObserver vto = voice_state.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					drawable.start();
					return true;
				}
			});
		}
		voice_reciprocal_txt = (TextView)this.findViewById(R.id.voice_reciprocal_txt);
		getGroupName();
		mBtVoiceDeviceAdapter.setData(mSendBroadcastDevice);
		mBtVoiceDeviceAdapter.setBtVoiceAddDeviceInterface(this);
		space_view = findViewById(R.id.space_view);
	    network_music_ll = (LinearLayout) this.findViewById(R.id.network_music_ll);
        
        music_ll.setSelected(true);
        music_lib_tv.setText(getString(R.string.YinLeBoFangLieBiao));
        xmly_voice_seek_bar_rel = (RelativeLayout) findViewById(R.id.xmly_voice_seek_bar_rel);
        xmly_music_title = (AlwaysMarqueeTextView)findViewById(R.id.xmly_music_title_tv);
        xmly_music_play_pause_ok_img = (ImageView) findViewById(R.id.xmly_music_play_pause_ok_img);
        xmly_music_collection_img = (ImageView) findViewById(R.id.xmly_music_collection_img);
        xmly_music_download_img = (ImageView) findViewById(R.id.xmly_music_download_img);
        xmly_music_mode_img = (ImageView) findViewById(R.id.xmly_music_mode_img);
        xmly_music_sound_img = (ImageView) findViewById(R.id.xmly_music_sound_img);
        xmly_music_voice_seekbar = (SeekBar) findViewById(R.id.xmly_music_voice_seekbar);
        xmly_play_last_ll = (LinearLayout) findViewById(R.id.xmly_play_last_ll);
        xmly_play_pause_ok_ll = (LinearLayout) findViewById(R.id.xmly_play_pause_ok_ll);
        xmly_play_next_ll = (LinearLayout) findViewById(R.id.xmly_play_next_ll);
        xmly_music_play_seekbar = (SeekBar) findViewById(R.id.xmly_music_play_seekbar);
        xmly_music_play_time_tv = (TextView) findViewById(R.id.xmly_music_play_time_tv);
        xmly_music_play_alltime_tv = (TextView) findViewById(R.id.xmly_music_play_alltime_tv);
        xmly_space_view = findViewById(R.id.xmly_space_view);
        
        xmly_music_collection_img.setOnClickListener(this);
        xmly_music_download_img.setOnClickListener(this);
        xmly_music_mode_img.setOnClickListener(this);
        xmly_music_sound_img.setOnClickListener(this);
        xmly_play_last_ll.setOnClickListener(this);
        xmly_play_pause_ok_ll.setOnClickListener(this);
        xmly_play_next_ll.setOnClickListener(this);
        xmly_music_voice_seekbar.setMax(255);
        xmly_music_voice_seekbar.setProgress(mDeviceInfo.speakervolume);
        
        bt_connet_status_tv = (TextView)findViewById(R.id.bt_connet_status_tv);
        
        // UIFuntionUtil.showBtMusicImg() picks either an icon or a text label as the library
        // button. Both route to the same click case.
        if (UIFuntionUtil.showBtMusicImg()) {
			music_lib_img.setVisibility(View.VISIBLE);
			music_lib_img.setOnClickListener(this);
			music_lib_tv.setVisibility(View.GONE);
		}else{
			music_lib_tv.setVisibility(View.VISIBLE);
			music_lib_img.setVisibility(View.GONE);
		}
		
		if (mDeviceInfo.getgSupportUartBt() != 1 && mDeviceInfo.getFgSupportMusicXMLY() != 1) {
			music_list.setVisibility(View.GONE);
			bt_music_play_panel_ll.setVisibility(View.GONE);
			bt_play_panel_ll.setVisibility(View.GONE);
			music_ll.setVisibility(View.GONE);
			bluetooth_ll.setVisibility(View.GONE);
			network_music_ll.setVisibility(View.GONE);
			xmly_music_list.setVisibility(View.GONE);
			xmly_music_play_panel_ll.setVisibility(View.GONE);
			music_lib_tv.setVisibility(View.GONE);
	        voice_device_list.setVisibility(View.VISIBLE);
			bt_voice_broadcast_ll.setVisibility(View.VISIBLE);
			voice_ll.setSelected(true);
			music_ll.setSelected(false);
			bluetooth_ll.setSelected(false);
	        voice_ll.setSelected(true);
	        network_music_ll.setSelected(false);
	        isMusicPanel = false;
	        isBtPanel = false;
	        isSoundPanel = true;
	        isNetWorkMusic = false;

	        panelSwitch(2);
	        isMusicPanel = false;
	        isNetWorkMusic = false;
	        isBtPanel = false;
		}
		else if (mDeviceInfo.getgSupportUartBt()!= 1 && mDeviceInfo.getFgSupportMusicXMLY() == 1) {
			music_list.setVisibility(View.GONE);
			bt_music_play_panel_ll.setVisibility(View.GONE);
			bt_play_panel_ll.setVisibility(View.GONE);
			music_ll.setVisibility(View.GONE);
			bluetooth_ll.setVisibility(View.GONE);
			xmly_music_list.setVisibility(View.VISIBLE);
			xmly_music_play_panel_ll.setVisibility(View.VISIBLE);
			network_music_ll.setVisibility(View.VISIBLE);
			
			network_music_ll.setSelected(true);
	        music_lib_tv.setText(getString(R.string.YinLeKu));
	        
	        isMusicPanel = false;
	        isNetWorkMusic = true;
	        isBtPanel = false;
				title.setText(getString(R.string.WangLuoYinLe));
				
				// Network music counts play time locally between status polls, so the timer starts
				// here; onDestroy cancels it.
				mTimer = new Timer();
				mMusicPlaySecTimeTask = new PlayProgressTask();
				mTimer.schedule(mMusicPlaySecTimeTask, 0,1000);
		}
		else if(mDeviceInfo.getgSupportUartBt() == 1 && mDeviceInfo.getFgSupportMusicXMLY() != 1){
			music_list.setVisibility(View.VISIBLE);
			bt_music_play_panel_ll.setVisibility(View.VISIBLE);
			bt_play_panel_ll.setVisibility(View.GONE);
			music_ll.setVisibility(View.VISIBLE);
			// Builds whose version suffix is "13" hide the bluetooth tab. The same suffix also
			// disables the volume bar toggles and their auto-hide messages.
			if (UbiaApplication.getInstance().getVersionNameSub().equals("13")) {
				bluetooth_ll.setVisibility(View.GONE);
			}else{
				bluetooth_ll.setVisibility(View.VISIBLE);
			}
			xmly_music_list.setVisibility(View.GONE);
			xmly_music_play_panel_ll.setVisibility(View.GONE);
			network_music_ll.setVisibility(View.GONE);
			music_lib_tv.setText(getString(R.string.YinLeBoFangLieBiao));
			mTimer = new Timer();
			mMusicPlaySecTimeTask = new PlayProgressTask();
			mTimer.schedule(mMusicPlaySecTimeTask, 0,1000);
		}
		else{
			mTimer = new Timer();
			mMusicPlaySecTimeTask = new PlayProgressTask();
			mTimer.schedule(mMusicPlaySecTimeTask, 0,1000);
		}

        
        back.setOnClickListener(this);
        music_lib_tv.setOnClickListener(this);
        music_collection_img.setOnClickListener(this);
        music_download_img.setOnClickListener(this);
        music_mode_img.setOnClickListener(this);
        music_sound_img.setOnClickListener(this);
        play_last_ll.setOnClickListener(this);
        play_pause_ok_ll.setOnClickListener(this);
        play_next_ll.setOnClickListener(this);
        music_ll.setOnClickListener(this);
        bluetooth_ll.setOnClickListener(this);
        network_music_ll.setOnClickListener(this);
        voice_ll.setOnClickListener(this);
        // The bluetooth player volume runs 0-15 and the speaker 0-255, the same scales used in
        // onCreate.
        music_voice_seekbar.setMax(15);
        
        xmly_music_voice_seekbar.setMax(255);
        xmly_music_voice_seekbar.setProgress(mDeviceInfo.speakervolume);
        // A network seek is sent only when the finger lifts, as a position in seconds. Without a
        // current track the bar snaps back to 0. A failed seek posts 222 and 224, which restore
        // the bar from the cached position.
        xmly_music_play_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				if (mCurrentPlayXMLYMusicInfo != null) {
					CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatusWithTime(mDevUID, arg0.getProgress()) ;	
				}else{
					arg0.setProgress(0);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});
        
        // Any movement cancels the pending hide (1000). Lifting the finger sends the speaker
        // volume and hides the bar 10 seconds later, unless it is moved again.
        xmly_music_voice_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mBtHandler.sendEmptyMessageDelayed(1000, 10000);
				CPPPPIPCChannelManagement.getInstance().SetSpeakParam(mDeviceInfo.UID, seekBar.getProgress());
				spvalue = seekBar.getProgress();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				mBtHandler.removeMessages(1000);
			}
		});
        
        
        // talkVolume follows the bar live and is later passed to PPPPStartTalk masked to one byte.
        sound_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				talkVolume = arg0.getProgress();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				talkVolume = arg1;
			}
		});
        
        bt_play_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});
        
        bt_voice_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
        
        // Works like the speaker bar, but on the 0-15 bluetooth volume, with message 999 as the
        // delayed hide.
        music_voice_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				mBtHandler.sendEmptyMessageDelayed(999, 10000);
				spvalue = arg0.getProgress();
				CPPPPIPCChannelManagement.getInstance().setBtPlayVoice(mDevUID, spvalue);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				mBtHandler.removeMessages(999);
			}
		});
        // The time label follows the bar for both user drags and the handler's own updates. A
        // release sends the new second for the current track index. A failed seek posts 102 and
        // 104, and 104 puts the bar back.
        music_play_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				if (mCurDeviceBlueToothMusicInfo != null) {
					CPPPPIPCChannelManagement.getInstance().setBtPlayProgress(mDevUID, mCurDeviceBlueToothMusicInfo.getCurIndex(), arg0.getProgress()) ;
				}else{
					arg0.setProgress(0);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(progress,false));
			}
		});
        
        rcChat_popup = findViewById(R.id.rcChat_popup);
        volume = (ImageView)this.findViewById(R.id.volume);
        send_voice_parent_rlayout = (RelativeLayout) findViewById(R.id.send_voice_parent_rlayout);
        send_voice_rlayout = (RelativeLayout) findViewById(R.id.send_voice_rlayout);
        send_voice_img = (ImageView) findViewById(R.id.send_voice_img);
        voice_time_lenght_txt = (TextView) findViewById(R.id.voice_time_lenght_txt);
        send_voice_data_img = (ImageView) findViewById(R.id.send_voice_data_img);
        voice_send_img = (ImageView) findViewById(R.id.voice_send_img);
        voice_send_img.setOnClickListener(this);
    timedown = (Chronometer)this.findViewById(R.id.timedown);
    // Recordings use this name, and soundUse and sendVoice read the file back from the hq_100
    // folder of external storage.
    voiceName = "MySound.amr";
    mSensor = new SoundMeter();
    // Press-and-hold recording. A press while idle (flag 1), with external storage present, starts
    // recording and a 60-second countdown and sets flag 2. A release while recording stops it,
    // resets flag 1 and shows the clip bubble through soundUse. Returning false leaves the events
    // to the button's own handling.
    bntRecord.setOnTouchListener(new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				playrecord = false;
				
				int[] location = new int[2];
				bntRecord.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];

				if (flag == 1) {// flag 默认为1
					
					if (!Environment.getExternalStorageDirectory().exists()) {
						showToast("No SDCard");
					} else {
						System.out.println("2");
						System.out.println(event.getY() + "..." + btn_rc_Y + "...."+ event.getX() + "...." + btn_rc_X);

						System.out.println("3");
						
						rcChat_popup.setVisibility(View.GONE);
						if(voice_state != null){
							voice_state.setVisibility(View.VISIBLE);
						}
						
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
							}
						}, 300);
							// 正常录制
							start(voiceName);
						
						timedown.setVisibility(View.GONE);
						// The limit is 60 seconds; initTimer's tick handler ends the recording
						// when the count reaches 0.
						initTimer(60);
	        			timedown.start();
						flag = 2;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				playrecord = false;
				timedown.stop();
				if (flag == 2) {// 正在录音
					rcChat_popup.setVisibility(View.GONE);
					timedown.setVisibility(View.GONE);
					if (voice_reciprocal_txt.getVisibility() == View.VISIBLE) {
						voice_reciprocal_txt.setVisibility(View.GONE);
					}
					if(voice_state != null){
						voice_state.setVisibility(View.GONE);
					}
					
					stop();
					flag = 1;
					soundUse(voiceName);
				} else {
					stop();

					endVoiceT = SystemClock.currentThreadTimeMillis();
					flag = 1;
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					voice_time_lenght_txt.setText(time + "''");
					changeSendVoiceDataImg(time);
				}

			}
			return false;
		}
	});
   // Shows the clip from an earlier session if the file already exists.
   soundUse(voiceName);
	}
    
    @Override
    protected void onDestroy() {
    	// Clearing the three flags ends the playback and send loops on their threads. The timer
    	// and the player are released only if they were created.
    	super.onDestroy();
		playrecord = false;
		isSendvoice = false;
		isSendingVoice = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		try {
	    	if (player != null) {
	    		if (player.isPlaying()) {
					player.stop();
				}
	    		player.release();
	    		player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * 开启录音定时器倒计时
     * 
     */
    private void initTimer(long timeTotal) {

    	
    	// Both counters start at the limit. The listener set below replaces any earlier one on the
    	// shared chronometer.
    	timeTotalInS = timeTotal;
    	timeLeftInS = timeTotal;

    	timedown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
    	{
			public void onChronometerTick(Chronometer arg0) {
				// Each tick lowers timeLeftInS, and at 9 or fewer seconds left the animation gives
				// way to the remaining digits. Example: starting from 60, the 51st tick leaves 9
				// and shows "9", and the tick after the one that reaches 0 stops recording. flag
				// stays 2, so the later finger release still runs soundUse.
				if (timeLeftInS <= 0)
				{
					showToast("录音时间到");
					timedown.stop();
					
					stop();
					rcChat_popup.setVisibility(View.GONE);
					timedown.setVisibility(View.GONE);
					if(voice_state != null){
						voice_state.setVisibility(View.GONE);
					}
					voice_reciprocal_txt.setVisibility(View.GONE);
				
					stop();
				}
				else
				{
					timeLeftInS--;
					if (timeLeftInS <=9 ) {
						if (voice_state != null
								&& voice_state.getVisibility() != View.GONE) {
							voice_state.setVisibility(View.GONE);
						}
						if (voice_reciprocal_txt.getVisibility() != View.VISIBLE) {
							voice_reciprocal_txt.setVisibility(View.VISIBLE);
						}
						voice_reciprocal_txt.setText(""+timeLeftInS);
					}
					refreshTimeLeft();
				}
			}
    	});
    }

    /**
     * 刷新并显示剩余的录音时间
     * 
     */
    private void refreshTimeLeft()
    {
        timedown.setText("录音时间剩余：" + timeLeftInS);
    }
    
    /**
     * Estimates an AMR file's length in whole seconds. After the 6-byte file header, bits 3-6 of
     * each frame's first byte give its type, and packedSize gives that type's payload, so the
     * frame takes payload + 1 bytes and adds 20 ms. When a read hits the end, (length - 6) / 650
     * is added as well. The result is milliseconds / 1000 + 1, or 0 for an unreadable file.
     */
    private int getAmrDuration(File file){
    	long duration = -1;
        int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0,
                0 };
        try {
           RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
           long length = file.length();//文件的长度
           int pos = 6;//设置初始位置
           int frameCount = 0;//初始帧数
           int packedPos = -1;
           
           byte[] datas = new byte[1];//初始数据值
           while (pos <= length) {
               randomAccessFile.seek(pos);
               if (randomAccessFile.read(datas, 0, 1) != 1) {
                  duration = length > 0 ? ((length - 6) / 650) : 0;
                  break;
              }
              // Example: type 7 gives 31 + 1 = 32 bytes per frame. A file of 6 + 250 * 32 = 8006
              // bytes counts 250 frames; the read at 8006 fails and sets 8000 / 650 = 12, so 12 +
              // 5000 = 5012 ms returns 6 seconds.
              packedPos = (datas[0] >> 3) & 0x0F;
              pos += packedSize[packedPos] + 1;
              frameCount++;
          }
           
           duration += frameCount * 20;//帧数*20
           randomAccessFile.close();
           return (int) (duration/1000+1);
       } catch (IOException e) {
           // unreadable file: report no duration
       }
       return 0;
    }
    private void stop() {
		// Ends a recording and its visuals. It drops the sleep, level and playback animation
		// callbacks, stops the sound meter and shows the lowest level icon.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mHandler.removeCallbacks(mPlayLocationVoicePollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);// 停止时显示的图片
	}
    
    private void updateDisplay(double signalEMA) {
		// Maps the measured amplitude to one of seven level icons, two integer steps per icon
		// after truncation. For example, 5.8 becomes 5 and shows amp3; 12 and above show amp7, and
		// so do values of -1 and below.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
    
    private void updateVoicePollImgDisplay() {
		// Values outside 0-3 leave the icon unchanged; the poll task wraps the index before it
		// reaches 4.
		switch (mPlayLocationVoicePollTaskImg) {
		case 0:
			send_voice_img.setImageResource(R.drawable.wifi03);
			break;
		case 1:
			send_voice_img.setImageResource(R.drawable.wifi);
			break;
		case 2:
			send_voice_img.setImageResource(R.drawable.wifi01);
			break;
		case 3:
			send_voice_img.setImageResource(R.drawable.wifi02);
			break;
		default:
			break;
		}
	}
    
    private void start(String name) {
    	// Starts the sound meter on the given name and takes the first level sample 300 ms later.
    	mSensor.start(name);
    	mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}
    
    private void changeSendVoiceDataImg(int time){
		// Sizes the clip bubble from its length in seconds. Up to 10 seconds it stays 280 pixels
		// wide; beyond that it grows 8 pixels per second, so 20 seconds gives 280 + 10 * 8 = 360.
		int width = 280; //初始大小
		if (time > 10) {
			width = 280 + ((time - 10) * 8);
		} else if (time >= 55) {
			width = 450;
		}
		ViewGroup.LayoutParams rlp = send_voice_rlayout.getLayoutParams();
		rlp.width = width;
		send_voice_rlayout.setLayoutParams(rlp);
	}
    
    private void soundUse(String mFileName) {
		// If a clip exists, shows its bubble with its estimated length and makes the bubble a play
		// toggle. A press while idle starts readAmrAudio; a press during playback clears
		// playrecord, which stops the decoding loop. The path is built from the voiceName field.
		String newNewName = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/hq_100/" + voiceName;
		File file = new File(newNewName); // 如果要播放的文件存在
		if (file.exists()) {
			send_voice_parent_rlayout.setVisibility(View.VISIBLE);
			int time = getAmrDuration(file);
			voice_time_lenght_txt.setText(time + "''");
			changeSendVoiceDataImg(time);
			final String newName = file.getName();// 文件名
			send_voice_rlayout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						String newNewName = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/hq_100/" + newName;

						if (player == null) {
							player = new MediaPlayer();
						}
						
						try {
							if (playrecord) {
								playrecord = false;
							}else{
								playrecord = true;
								
								readAmrAudio(newNewName);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						finally{
							// readAmrAudio returns right after starting its thread, so this
							// removes any earlier frame animation before the new thread posts its
							// own.
							mHandler.removeCallbacks(mPlayLocationVoicePollTask);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {

					}
					return true;
				}
			});
		}
	}
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
	
	private void readAmrAudio(final String audioName) throws Exception {
		// Plays an AMR file on a new thread. It opens an 8 kHz mono 16-bit AudioTrack, reads the
		// whole file, then decodes fixed 32-byte frames from offset 6 into 160 samples each (20 ms
		// at 8 kHz). The 25 ms sleep runs on the calling thread.
		SystemClock.sleep(25);
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				AudioTrack track = null;
				try {
					playrecord = true;
					mDecoderState = AmrDecoder.init();
					int frequency = 8000;
					int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
					int EncodingBitrate = AudioFormat.ENCODING_PCM_16BIT;
					int minSize = AudioTrack.getMinBufferSize(frequency,
							channel, EncodingBitrate);
					try {
						track = new AudioTrack(AudioManager.STREAM_MUSIC,
								frequency, channel, EncodingBitrate,
								minSize * 2, AudioTrack.MODE_STREAM);
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					}
					try {
						track.play();
					} catch (Exception e) {
						e.printStackTrace();
					}
					FileInputStream fis = new FileInputStream(audioName);

					int offset = 6;
					byte[] buf = null;
					short[] raw = new short[160];
					byte[] data = null;
					int len = fis.available();
					data = new byte[len];

					fis.read(data);

		            buf = new byte[32];

					// The animation runs on mHandler's thread even though it is posted from this
					// worker thread.
					mHandler.postDelayed(mPlayLocationVoicePollTask, POLL_INTERVAL);
					// Ends when playrecord is cleared or the data runs out. Example: 8006 bytes
					// give frames at offsets 6, 38, … 7974. After the last one, offset 8006 + 32
					// exceeds the length with nothing left over, so 250 frames are played.
					while (playrecord) {
						System.arraycopy(data, offset, buf, 0, 32);
							
							AmrDecoder.decode(mDecoderState, buf, raw);
							
							track.write(raw, 0, raw.length);
						

						offset += 32;
						
						if (offset + 32 > len) {
							if (offset < len) {
								System.arraycopy(data, offset, buf, 0, len - offset);
								AmrDecoder.decode(mDecoderState, buf, raw);
								track.write(raw, 0, raw.length);
							}
							break;
						}
						SystemClock.sleep(15);
					}
					playrecord = false;
					track.stop();
		            
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					mHandler.removeCallbacks(mPlayLocationVoicePollTask);
				}

			}
		}).start();
	}
	
    @Override
    public void onClick(View v) {
        // Dispatches every button: back, the library entry, the four tabs, both players' controls,
        // favourite and download, the volume toggles and the broadcast send.
        switch (v.getId()) {
            case R.id.back:
            	playrecord = false;
            	isSendvoice = false;
    			isSendingVoice = false;
                // Same test as the back key: if something is known to be playing, the stop-or-keep
                // prompt opens; otherwise the screen closes with result 113.
                if (mCurDeviceBlueToothMusicInfo != null || (mCurrentPlayXMLYMusicInfo != null && (playXMLYState != 2)) ) {
                    showExistBtMusicPopWindow();
                } else {
                    setResult(113);
                    finish();
                }
                break;
            case R.id.music_lib_img:
            case R.id.music_lib_tv:
            	// The library entry depends on the tab. Network music opens one of two library
            	// screens, chosen by UIFuntionUtil.showGridViewMusic(); the stored-music tab opens
            	// the play list for a result. Other tabs do nothing.
            	if (isNetWorkMusic) {
            			Intent musicIntent = new Intent(this, MusicLibraryScratchableLatexActivity.class);
						Intent intent=null;
						if(UIFuntionUtil.showGridViewMusic()){
							intent = new Intent(this, MusicLibraryScratchableLatexActivity.class);
						}else {
							intent = new Intent(this, MusicLibraryActivity.class);
						}
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("deviceInfo", mDeviceInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
				}
				else if (isMusicPanel) {
					Intent intent = new Intent(this, BtMusicPlayListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceInfo", mDeviceInfo);
                    intent.putExtras(bundle);
					startActivityForResult(intent, 1);

				}
                break;
            case R.id.music_ll:
            	music_ll.setSelected(true);
            	bluetooth_ll.setSelected(false);
            	voice_ll.setSelected(false);
            	network_music_ll.setSelected(false);
            	
            	isMusicPanel = true;
            	isBtPanel = false;
            	isSoundPanel = false;
            	isNetWorkMusic = false;
            	isClickMusic_ll = true;
				music_lib_tv.setText(getString(R.string.YinLeBoFangLieBiao));
				// Each tab sends the device its input mode: 2 for stored music, 3 for network
				// music and 1 for bluetooth; the voice tab sends none. The reply comes back as
				// message 3, which reloads the system status and applies the mode the device
				// reports.
				CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDevUID, 2);
            	panelSwitch(0);
            	break;
            case R.id.network_music_ll:
            	music_ll.setSelected(false);
            	bluetooth_ll.setSelected(false);
            	voice_ll.setSelected(false);
            	network_music_ll.setSelected(true);
            	isNetWorkMusic = true;
            	isMusicPanel = false;
            	isBtPanel = false;
            	isSoundPanel = false;
            	music_lib_tv.setText(getString(R.string.YinLeKu));
            	CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDevUID, 3);
            	CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
            	panelSwitch(3);
            	break;
            case R.id.bluetooth_ll:
            	music_ll.setSelected(false);
            	bluetooth_ll.setSelected(true);
            	voice_ll.setSelected(false);
            	network_music_ll.setSelected(false);
            	isMusicPanel = false;
            	isBtPanel = true;
            	isSoundPanel = false;
            	isNetWorkMusic = false;
            	music_collection_img.setVisibility(View.GONE);
            	music_download_img.setVisibility(View.GONE);
            	CPPPPIPCChannelManagement.getInstance().setBtPlayInputMode(mDevUID, 1);
            	panelSwitch(1);
                break;
            case R.id.voice_ll:
            	music_ll.setSelected(false);
            	bluetooth_ll.setSelected(false);
            	voice_ll.setSelected(true);
            	network_music_ll.setSelected(false);
            	
            	isMusicPanel = false;
            	isBtPanel = false;
            	isSoundPanel = true;
            	isNetWorkMusic = false;
            	panelSwitch(2);
            	break;
            case R.id.music_mode_img:
            	// Cycles the stored-music order 2 → 0 → 1 → 3 → 2. The icon changes only after the
            	// device confirms: message 107 reloads the list and status, and the status reply
            	// calls setPlayModeView.
            	if (playMode == 2) {
            		CPPPPIPCChannelManagement.getInstance().setBtPlayMode(mDevUID, 0);
				}
            	else if (playMode == 0) {
            		CPPPPIPCChannelManagement.getInstance().setBtPlayMode(mDevUID, 1);
				}
            	else if (playMode == 1) {
            		CPPPPIPCChannelManagement.getInstance().setBtPlayMode(mDevUID, 3);
				}
            	else if (playMode == 3) {
            		CPPPPIPCChannelManagement.getInstance().setBtPlayMode(mDevUID, 2);
				}
                break;
            case R.id.music_sound_img:
            	// Toggles the bluetooth volume bar and arms a hide after 10 seconds. The
            	// removeMessages call in both branches keeps only the newest timer.
            	if (!UbiaApplication.getInstance().getVersionNameSub().equals("13")) {
            		isShowVoiceBar = !isShowVoiceBar;
                	if (isShowVoiceBar) {
                		mBtHandler.removeMessages(999);
                		voice_seek_bar_rel.setVisibility(View.VISIBLE);
                		space_view.setVisibility(View.GONE);
					}
                	else {
                		mBtHandler.removeMessages(999);
                		voice_seek_bar_rel.setVisibility(View.GONE);
                		space_view.setVisibility(View.VISIBLE);
					}
                	mBtHandler.sendEmptyMessageDelayed(999, 10000);
				}
                
                break;
            case R.id.play_last_ll: //上一首
            	// Stored-music controls act only while the device reports input mode 2. Codes
            	// sent: 3 for previous, 4 for next, 2 when the play state is 1 and 1 when it is 0.
            	// Results arrive via controlBtPlayModeCallback, which re-reads the status.
            	if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 2) {
					CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDevUID, 3);
				}
                break;
            case R.id.play_pause_ok_ll:
            	if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 2) {
            		if (mCurDeviceBlueToothMusicInfo != null && mCurDeviceBlueToothMusicInfo.getPlayState() == 1) {
            			CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDevUID, 2);
					}else if (mCurDeviceBlueToothMusicInfo != null && mCurDeviceBlueToothMusicInfo.getPlayState() == 0) {
						CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDevUID, 1);
					}
					
				}
                break;
            case R.id.play_next_ll: //下一首
            	if (mCurDeviceBlueToothSystemInfo != null && mCurDeviceBlueToothSystemInfo.getMode() == 2) {
					CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDevUID, 4);
				}
                break;
            case R.id.xmly_music_collection_img: //收藏
            	// Favourite toggles on the cached flag: a collected track is removed by id,
            	// otherwise it is added with its name and download state. Both answer with 101 or
            	// 102.
            	if (mCurrentPlayXMLYMusicInfo == null) {
					showToast(R.string.WuGeQu);
				}else if (mCurrentPlayXMLYMusicInfo.isCollection()) {
					List<Integer> tempIdList = new ArrayList<Integer>();
		        	tempIdList.add(mCurrentPlayXMLYMusicInfo.getTrack_id());
            		CPPPPIPCChannelManagement.getInstance().delFavoriteTrack(mDevUID, tempIdList);
            	}
            	else {
            		CPPPPIPCChannelManagement.getInstance().addFavoriteTrack(mDevUID, mCurrentPlayXMLYMusicInfo.getTrack_id(),mCurrentPlayXMLYMusicInfo.getSongName(),mCurrentPlayXMLYMusicInfo.getDownloadedState());
				}
            	break;
            case R.id.xmly_music_download_img: //下载
            	// Download states 0 and 3 start a download, state 2 shows a toast, and any other
            	// state does nothing. When it finishes, message 1003 reloads the list and status.
            	if (mCurrentPlayXMLYMusicInfo == null) {
            		showToast(R.string.WuGeQu);
				}
            	else if (mCurrentPlayXMLYMusicInfo.getDownloadedState() == 0 || mCurrentPlayXMLYMusicInfo.getDownloadedState() == 3) {
            		
            		CPPPPIPCChannelManagement.getInstance().downLoadXMLYMusic(mDevUID, mCurrentPlayXMLYMusicInfo.getTrack_id());
				}
            	else if (mCurrentPlayXMLYMusicInfo.getDownloadedState() == 2) {
					ToastUtils.showShort(this, R.string.ZhengZaiXiaZai);
				}
            	break;
            case R.id.xmly_music_mode_img: 
            	// Cycles the network order 0 → 1 → 2 → 3 → 0. The confirmation re-reads the
            	// status, whose play mode then redraws the icon.
            	if (mCurrentPlayXMLYMusicInfo == null) {
            		showToast(R.string.WuGeQu);
				}
            	else if (playXMLYMode == 0) {
            		CPPPPIPCChannelManagement.getInstance().setMusicPlayMode(mDevUID, 1);
				}
            	else if (playXMLYMode == 1) {
            		CPPPPIPCChannelManagement.getInstance().setMusicPlayMode(mDevUID, 2);
				}
            	else if (playXMLYMode == 2) {
            		CPPPPIPCChannelManagement.getInstance().setMusicPlayMode(mDevUID, 3);
				}
            	else if (playXMLYMode == 3) {
            		CPPPPIPCChannelManagement.getInstance().setMusicPlayMode(mDevUID, 0);
				}
            	break;
            case R.id.xmly_music_sound_img:
            	if (!UbiaApplication.getInstance().getVersionNameSub().equals("13")) {
            		isShowXMLYVoiceBar = !isShowXMLYVoiceBar;
            		if (isShowXMLYVoiceBar) {
            			mBtHandler.removeMessages(1000);
            			xmly_voice_seek_bar_rel.setVisibility(View.VISIBLE);
            			space_view.setVisibility(View.GONE);
					}
            		else {
            			mBtHandler.removeMessages(1000);
            			xmly_voice_seek_bar_rel.setVisibility(View.GONE);
            			space_view.setVisibility(View.VISIBLE);
					}
            		mBtHandler.sendEmptyMessageDelayed(1000, 10000);
				}
            	
				break;
            case R.id.xmly_play_last_ll: //上一首
            	// Without a current network track, previous, play and next all start the first
            	// collected album. With one, they send 3, the play/pause code or 4.
            	if (mCurrentPlayXMLYMusicInfo == null) {
            		playAlbumMusic();
				}else{
					CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDevUID, 3);
				}
				
				break;
            case R.id.xmly_play_pause_ok_ll:
            	if (mCurrentPlayXMLYMusicInfo == null) {
            		playAlbumMusic();
				}
            	else {
            		// States 0, 3 and 4 count as playing and send 1; states 1 and 2 send 0. Any
            		// other state sends nothing.
            		if (playXMLYState == 0 || playXMLYState == 3 || playXMLYState == 4) {
            			CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDevUID, 1);
					}
            		else if (playXMLYState == 1 || playXMLYState == 2) {
            			CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDevUID, 0);
					}
				}
				break;
            case R.id.xmly_play_next_ll: //下一首
            	if (mCurrentPlayXMLYMusicInfo == null) {
            		playAlbumMusic();
				}else{
					CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDevUID, 4);
				}
				break;
            case R.id.voice_send_img:
            	// The broadcast needs at least one group in the list before the chooser opens.
            	if (mBtVoiceDeviceAdapter.getDeviceInfoList().size() <= 0) {
                	showToast(R.string.WuXuanZhongSheBei);
				}else{
					showChooseSendBroadcastEquipmentDialog();
				}
                break;
            default:
                break;
        }
    }
    
    private void panelSwitch(int pageType){
    	// Shows the layout of one tab. SHOW_BT_PLAY only hides the list area and shows the
    	// bluetooth panel, leaving the other views as they were. SHOW_VOICE_BROADCAST also reloads
    	// the group names. Unknown values change nothing.
    	switch (pageType) {
		case SHOW_MUSIC_LIST:
			music_list_rel.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			bt_play_panel_ll.setVisibility(View.GONE);
			bt_voice_broadcast_ll.setVisibility(View.GONE);
			bt_music_play_panel_ll.setVisibility(View.VISIBLE);
			bt_catory_tv.setText(getString(R.string.BoFangLieBiao));
			if (UIFuntionUtil.showBtMusicImg()) {
				music_lib_img.setVisibility(View.VISIBLE);
				music_lib_tv.setVisibility(View.GONE);
			}else{
				music_lib_tv.setVisibility(View.VISIBLE);
				music_lib_img.setVisibility(View.GONE);
			}
			xmly_music_play_panel_ll.setVisibility(View.GONE);
			music_list.setVisibility(View.VISIBLE);
			xmly_music_list.setVisibility(View.GONE);
			voice_device_list.setVisibility(View.GONE);
			music_icon_img.setImageResource(R.drawable.music_icon_music);
			title.setText(getString(R.string.BenDiYinLe));
			
			break;
		case SHOW_BT_PLAY:
			music_list_rel.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			bt_play_panel_ll.setVisibility(View.VISIBLE);
			title.setText(getString(R.string.LanYaBoFang));
			break;
		case SHOW_VOICE_BROADCAST:
			getGroupName();
			music_list_rel.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			bt_play_panel_ll.setVisibility(View.GONE);
			music_list.setVisibility(View.GONE);
			voice_device_list.setVisibility(View.VISIBLE);
			bt_voice_broadcast_ll.setVisibility(View.VISIBLE);
			bt_music_play_panel_ll.setVisibility(View.GONE);
			bt_catory_tv.setText(getString(R.string.ZuHeFangAn));
			music_lib_tv.setVisibility(View.GONE);
			music_lib_img.setVisibility(View.GONE);
			
			xmly_music_play_panel_ll.setVisibility(View.GONE);
			music_list.setVisibility(View.GONE);
			xmly_music_list.setVisibility(View.GONE);
			voice_device_list.setVisibility(View.VISIBLE);
			music_icon_img.setImageResource(R.drawable.radio_icon_radio);
			title.setText(getString(R.string.YuYinGuangBo));
			
			break;
		case SHOW_XMLY_MUSIC:
			music_list_rel.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			bt_play_panel_ll.setVisibility(View.GONE);
			bt_voice_broadcast_ll.setVisibility(View.GONE);
			bt_music_play_panel_ll.setVisibility(View.GONE);
			bt_catory_tv.setText(getString(R.string.BoFangLieBiao));
			if (UIFuntionUtil.showBtMusicImg()) {
				music_lib_img.setVisibility(View.VISIBLE);
				music_lib_tv.setVisibility(View.GONE);
			}else{
				music_lib_tv.setVisibility(View.VISIBLE);
				music_lib_img.setVisibility(View.GONE);
			}
			
			xmly_music_play_panel_ll.setVisibility(View.VISIBLE);
			music_list.setVisibility(View.GONE);
			xmly_music_list.setVisibility(View.VISIBLE);
			voice_device_list.setVisibility(View.GONE);
			music_icon_img.setImageResource(R.drawable.music_icon_music);
			title.setText(getString(R.string.WangLuoYinLe));
			
			break;
		default:
			break;
		}
    }
    
	/**
	 * Handles device replies on the thread that built the activity. Codes: 1 parses a list page; 2
	 * applies the input mode; 3-5 and 105 cover stored-music status; 994-997 cover network status
	 * and history; 999 and 1000 hide the volume bars; 1001 and 1002 redraw a timer tick; 404 loads
	 * the next page; 101, 102, 222 and 1004 show toasts.
	 */
	Handler mBtHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // parse a received bluetooth music list page
                    StringBuffer temp = (StringBuffer) msg.obj;
                    // Each entry needs an integer "id" and a string "name". The name loses its
                    // last extension, so "a.b.mp3" becomes "a.b" and a name without a dot becomes
                    // empty. The whole accumulated list goes to the adapter, and the buffers are
                    // emptied for the next page.
                    if (temp != null) {
						try {
							JSONArray jsonList = new JSONArray(temp
									.toString());
							for (int index = 0; index < jsonList.length(); index++) {
								JSONObject json = (JSONObject) jsonList.get(index);
								DeviceMusicInfo deviceMusicInfo = new DeviceMusicInfo();
								int trackId = json.getInt("id");
								deviceMusicInfo.setTrack_id(trackId);
								String temps = json.getString("name");
								int beginIndex = temps.lastIndexOf(".");
								String songName = "";
								if (beginIndex >= 0) {
									songName = temps.substring(0, beginIndex);
								}
								
								deviceMusicInfo.setSongName(songName);
								if (mCurDeviceBlueToothMusicInfo != null && trackId == mCurDeviceBlueToothMusicInfo.getCurIndex()) {
									deviceMusicInfo.isCurPlaying = true;
								}
								mMusicList.add(deviceMusicInfo);
							}
							mBtMusicListAdapter.setData(mMusicList);
							
							// 清空一次使用结束的容器
								mBtListStrByte.clear();
								mBtListStrByte.position(0);
								mBtLisStr.delete(0, mBtLisStr.length());
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
                    }
                    
                    break;
                case 2: // device input mode received
                	// Follows the input mode the device reports, but only where the device has the
                	// matching feature. Mode 1 opens the bluetooth tab and shows its connection
                	// state. Mode 2 opens the stored-music tab, sets its volume bar and reloads
                	// status and list from page 0 in pages of 5. Mode 3 opens the network tab and
                	// loads status and history. Tab views are switched only when that tab is not
                	// already active.
                	switch (mCurDeviceBlueToothSystemInfo.getMode()) {
	        			case 1:
	        				// 蓝牙播放
	        				if (mDeviceInfo.getgSupportUartBt() == 1) {
		        				if (!isBtPanel) {
		    						music_ll.setSelected(false);
		    		            	bluetooth_ll.setSelected(true);
		    		            	voice_ll.setSelected(false);
		    		            	network_music_ll.setSelected(false);
		    		            	isMusicPanel = false;
		    		            	isBtPanel = true;
		    		            	isSoundPanel = false;
		    		            	isNetWorkMusic = false;
		    		            	music_collection_img.setVisibility(View.GONE);
		    		            	music_download_img.setVisibility(View.GONE);
		    		            	panelSwitch(SHOW_BT_PLAY);
		    					}
		        				if (mCurDeviceBlueToothSystemInfo.getFgBtConn() == 1) {
		        					bt_connet_status_tv.setText(getString(R.string.VelbeVoJie));
								}else {
									bt_connet_status_tv.setText(getString(R.string.MeiYouLianJie));
								}
	        					
	        				}
	        				break;
	        			case 2:
	        				if (mDeviceInfo.getgSupportUartBt() == 1) {
	        					if (!isMusicPanel) {
		        					music_ll.setSelected(true);
			            			bluetooth_ll.setSelected(false);
			            			voice_ll.setSelected(false);
			            			network_music_ll.setSelected(false);
			            			isMusicPanel = true;
			            			isBtPanel = false;
			            			isSoundPanel = false;
			            			isNetWorkMusic = false;
			            			isClickMusic_ll = true;
			            			music_lib_tv.setText(getString(R.string.YinLeBoFangLieBiao));
			            			panelSwitch(SHOW_MUSIC_LIST);
		    					}
	        					mMusicList.clear();
	            				page = 0;
	            				
	            				music_voice_seekbar.setProgress(mCurDeviceBlueToothSystemInfo.getbVol());
            					
	        					CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDevUID);
	        					CPPPPIPCChannelManagement.getInstance().getBlueToothMusicList(mDevUID, page, 5);
	        					
							}
	        				break;
	        			case 3: //网络音乐
	        				if (mDeviceInfo.getFgSupportMusicXMLY() == 1) {
		        				if (!isNetWorkMusic) {
		    						music_ll.setSelected(false);
		    		            	bluetooth_ll.setSelected(false);
		    		            	voice_ll.setSelected(false);
		    		            	network_music_ll.setSelected(true);
		    		            	isNetWorkMusic = true;
		    		            	isMusicPanel = false;
		    		            	isBtPanel = false;
		    		            	isSoundPanel = false;
		    		            	
		    		    			music_lib_tv.setText(getString(R.string.YinLeKu));
		    		    			
		    		    			panelSwitch(SHOW_XMLY_MUSIC);
		    					}
		        				
		        				CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDeviceInfo.UID);
		        				if(!isGetingMusicListData){
		        					isGetingMusicListData = true;
		        					mXMLYMusicList.clear();
		        					CPPPPIPCChannelManagement.getInstance().getHistoryPlayList(mDevUID);
		        		        }
	        				}
	        				break;
	        			default:
	        				break;
						}
	                    break;
                case 3:
                	CPPPPIPCChannelManagement.getInstance().getBtPlaySystemStatus(mDevUID);
                	break;
                case 4:
                	CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDevUID);
                	break;
                case 5: // bluetooth music play status received
                	// Play state 1 means playing; any other value stops the local second counter.
                	// The bar range becomes the track length, and each list row is flagged by
                	// comparing its id with the playing index.
                	if (mCurDeviceBlueToothMusicInfo.getPlayState() == 1) {
						isMusicPause = false;
					}
                	else{
                		isMusicPause = true;
                	}
        	        music_title.setText(mCurDeviceBlueToothMusicInfo.getSongName());
        	        music_play_seekbar.setMax(mCurDeviceBlueToothMusicInfo.getwSecNs());
        	        music_play_seekbar.setProgress(mCurDeviceBlueToothMusicInfo.getwCurrSec());
        	        music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurDeviceBlueToothMusicInfo.getwCurrSec(), false));
        	        music_play_alltime_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurDeviceBlueToothMusicInfo.getwSecNs(),false));
        	        if(mCurDeviceBlueToothMusicInfo.getPlayState() == 1){
                        music_play_pause_ok_img.setImageResource(R.drawable.music_pause);
                       
                    }
                    else{
                        music_play_pause_ok_img.setImageResource(R.drawable.music_play);
                    }
        	        
        	        for (DeviceMusicInfo tempInfo : mMusicList) {
        	        	
       				 	if (tempInfo.getTrack_id() == mCurDeviceBlueToothMusicInfo.getCurIndex()) {
       				 		tempInfo.isCurPlaying = true;
					    }else{
					    	tempInfo.isCurPlaying = false;
					    }
       				}
        	        mBtMusicListAdapter.notifyDataSetChanged();
        	        
                	setPlayModeView(mCurDeviceBlueToothMusicInfo.getPlayOrder());
                	break;
                case 101:
                    showToast(R.string.CaoZuoChengGong);
                    break;
                case 102:
                    showToast(R.string.CaoZuoShiBai);
                    break;
                case 104:
                	// Puts the bar back to the cached position after a rejected seek; it reads
                	// mCurDeviceBlueToothMusicInfo without a null check.
                	music_play_seekbar.setProgress(mCurDeviceBlueToothMusicInfo.getwCurrSec());
	                music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurDeviceBlueToothMusicInfo.getwCurrSec(),false));
                	break;
                case 105:
                	// Renews the 5-second poll. Each status reply re-arms 105, so polling lasts as
                	// long as replies keep arriving.
                	if (getMusicPlayStateCount < Integer.MAX_VALUE) {
                		CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDevUID);
                		getMusicPlayStateCount ++ ;
					}else{
						showToast(R.string.ShuJuYiChangQingZhongXJRYLJM);
						getMusicPlayStateCount = 0;
					}
                	
                	break;
                case 107:
                	// After an order change, the music tab reloads status and list from page 0,
                	// and the bluetooth tab reloads the system status.
                	if (isMusicPanel) {
        				page = 0;
        				mMusicList.clear();
        				CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDevUID);
        				CPPPPIPCChannelManagement.getInstance().getBlueToothMusicList(mDevUID, page, 5);
					} else if (isBtPanel) {
						CPPPPIPCChannelManagement.getInstance().getBtPlaySystemStatus(mDevUID);
					}
					break;
                case 222:
                	showToast(R.string.CaoZuoShiBai);
                	break;
                case 224:
                	xmly_music_play_seekbar.setProgress(mCurrentPlayXMLYMusicInfo.getCur_play_sec());
	                xmly_music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurrentPlayXMLYMusicInfo.getCur_play_sec(),false));
                	break;
                case 404: // load the next page of the bluetooth music list
                	// Requests the next 5 entries; message 1 appends the reply to mMusicList.
                	page++;
                	CPPPPIPCChannelManagement.getInstance().getBlueToothMusicList(mDevUID, page, 5);
                	break;
                case 993:
                	xmly_music_play_seekbar.setProgress(mCurrentPlayXMLYMusicInfo.getCur_play_sec());
	                xmly_music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurrentPlayXMLYMusicInfo.getCur_play_sec(),false));
                	break;
                case 994: // network music play info received
                	// Marks the playing row, shows the download and favourite state, and sets the
                	// bar range and position. A null track is ignored.
                	if (mCurrentPlayXMLYMusicInfo != null) {
                		for (DeviceMusicInfo tempInfo : mXMLYMusicList) {
          				 if (tempInfo.getTrack_id() == mCurrentPlayXMLYMusicInfo.getTrack_id()) {
          					tempInfo.isCurPlaying = true;
          				}else{
          					tempInfo.isCurPlaying = false;
          				}
	       				}
                		if (mCurrentPlayXMLYMusicInfo.getDownloadedState() == 1) {
                			xmly_music_download_img.setImageResource(R.drawable.music_details_download_press);
						}
                		else {
                			xmly_music_download_img.setImageResource(R.drawable.music_details_download);
						}
						xmly_music_title.setText(mCurrentPlayXMLYMusicInfo.getSongName());
						xmly_music_play_seekbar.setMax(mCurrentPlayXMLYMusicInfo.getTotal_time_sec());
						xmly_music_play_seekbar.setProgress(mCurrentPlayXMLYMusicInfo.getCur_play_sec());
						xmly_music_play_time_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurrentPlayXMLYMusicInfo.getCur_play_sec(),false));
						xmly_music_play_alltime_tv.setText(DateUtils.secToTimeMinuteAndSecond(mCurrentPlayXMLYMusicInfo.getTotal_time_sec(),false));
						if (mCurrentPlayXMLYMusicInfo.isCollection()) {
							xmly_music_collection_img.setImageResource(R.drawable.music_details_love_press);
						}else{
							xmly_music_collection_img.setImageResource(R.drawable.music_details_love);
						}
						mXMLYMusicAdapter.notifyDataSetChanged();
						setXMLYPlayModeView(mCurrentPlayXMLYMusicInfo.getPlayMode());
					}
                	break;
                case 995:
                	if (getMusicPlayXMLYStateCount < Integer.MAX_VALUE) {
						CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDevUID);
						getMusicPlayXMLYStateCount = getMusicPlayXMLYStateCount + 1;
					}else{
						showToast(R.string.ShuJuYiChangQingZhongXJRYLJM);
						getMusicPlayXMLYStateCount = 0;
					}
					break;
                case 996: // network music play state received
                	// Drives both the button icon and isNetWorkMusicPause, which tells
                	// PlayProgressTask whether to count. States outside 0-4 change neither.
                	if (playXMLYState == 0 || playXMLYState == 3 || playXMLYState == 4) {
            			xmly_music_play_pause_ok_img.setImageResource(R.drawable.music_pause);
            			isNetWorkMusicPause = false;
            		}
            		else if (playXMLYState == 1 || playXMLYState == 2) {
            			xmly_music_play_pause_ok_img.setImageResource(R.drawable.music_play);
            			isNetWorkMusicPause = true;
            		}
                	break;
                case 997: // history play list fully received
                	// Flags only the first row with the playing id before handing the list to the
                	// adapter.
                	if (mCurrentPlayXMLYMusicInfo != null) {
                		for (DeviceMusicInfo tempInfo : mXMLYMusicList) {
                			if (tempInfo.getTrack_id() == mCurrentPlayXMLYMusicInfo.getTrack_id()) {
                				tempInfo.isCurPlaying = true;
                				break;
                			}
                		}
                	}
                	mXMLYMusicAdapter.setData(mXMLYMusicList);
                	break;
                case 998:
					CPPPPIPCChannelManagement.getInstance().getBtPlaySystemStatus(mDevUID);
                	break;
                case 999: // hide the bluetooth volume bar
                	// On "13" builds the bar is never shown, so there is nothing to hide.
                	if (UbiaApplication.getInstance().getVersionNameSub().equals("13")) {
                		return;
					}
                	if (voice_seek_bar_rel.isShown()) {
                		isShowVoiceBar = false;
                		voice_seek_bar_rel.setVisibility(View.GONE);
                		space_view.setVisibility(View.VISIBLE);
                		removeMessages(999);
					}
                	break;
                	
                case 1000: // hide the network music volume bar
                	if (UbiaApplication.getInstance().getVersionNameSub().equals("13")) {
                		return;
					}
					if (xmly_voice_seek_bar_rel.isShown()) {
						isShowXMLYVoiceBar = false;
						xmly_voice_seek_bar_rel.setVisibility(View.GONE);
						space_view.setVisibility(View.VISIBLE);
						removeMessages(1000);
					}
					break;
                case 1001: 
                	{
                		// When the counted time reaches the track length, compared as formatted
                		// text, the status is requested again so the next track's data replaces
                		// the finished one.
                		music_play_seekbar.setMax(mCurDeviceBlueToothMusicInfo.getwSecNs());
                		music_play_seekbar.setProgress(mCurDeviceBlueToothMusicInfo.getwCurrSec());
                    	String temp1 = DateUtils.secToTimeMinuteAndSecond(mCurDeviceBlueToothMusicInfo.getwCurrSec(), false);
                    	String temp2 = DateUtils.secToTimeMinuteAndSecond(mCurDeviceBlueToothMusicInfo.getwSecNs(), false);
                    	music_play_time_tv.setText(temp1);
                    	music_play_alltime_tv.setText(temp2);
                    	if (temp1.equals(temp2)) {
                    		CPPPPIPCChannelManagement.getInstance().getCurBtPlayMusicStatus(mDevUID);
                    	}
                	}
                    break;
                case 1002:
                	{
                		xmly_music_play_seekbar.setMax(mCurrentPlayXMLYMusicInfo.getTotal_time_sec());
                		xmly_music_play_seekbar.setProgress(mCurrentPlayXMLYMusicInfo.getCur_play_sec());
                    	String temp11 = DateUtils.secToTimeMinuteAndSecond(mCurrentPlayXMLYMusicInfo.getCur_play_sec(), false);
                    	String temp21 = DateUtils.secToTimeMinuteAndSecond(mCurrentPlayXMLYMusicInfo.getTotal_time_sec(), false);
                    	xmly_music_play_time_tv.setText(temp11);
                    	xmly_music_play_alltime_tv.setText(temp21);
                    	if (temp11.equals(temp21)) {
                    		CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDevUID);
                    	}
                	}
                	break;
                case 1003:
                	// After a download attempt, the history list and status are reloaded so the
                	// new download state shows.
                	getMusicListData();
					CPPPPIPCChannelManagement.getInstance().getCurrentMusicPlayStatus(mDevUID);
                	break;
                case 1004:
                	showToast(R.string.CaoZuoShiBai);
                	break;
                default:
                	break;
            }
        }
    };
    private TextView bt_catory_tv;
    private TextView bt_connet_status_tv;
    public void showExistBtMusicPopWindow() {
	        // Shown on exit while something may be playing. Tapping the background only dismisses
	        // it. The cancel button sends pause to both players (controlBtPlayMode 2 and
	        // controlMusicPlayStatus 2) and closes with result 113. The ok button closes with 112
	        // and leaves playback running.
	        final View popWindowView = LayoutInflater.from(
	                BlueToothMusicActivity.this).inflate(R.layout.dialog_exist_btmusic,
	                null); 
	        final PopupWindow popWindow = new PopupWindow(popWindowView,
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
	        
	        TextView cancelTxt = (TextView) popWindowView.findViewById(R.id.cancel);
	        TextView okTxt = (TextView)popWindowView.findViewById(R.id.ok);
	        popWindowView.findViewById(R.id.tran).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					popWindow.dismiss();
				}
			});
	        
	        cancelTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//暂停
					CPPPPIPCChannelManagement.getInstance().controlBtPlayMode(mDevUID, 2);
					CPPPPIPCChannelManagement.getInstance().controlMusicPlayStatus(mDevUID, 2);
					popWindow.dismiss();
					setResult(113);
					finish();
				}
			});
	        okTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					popWindow.dismiss();
					setResult(112);
					finish();
				}
			});
	       
	        popWindow.showAtLocation((View) findViewById(R.id.mview_rl), Gravity.CENTER, 0, 0);
	    }
    
    public void playAlbumMusic() {
    	// Starts the first saved favourite album. Devices with a p2p version above 12 get the
    	// typed call, with 0 when the album's type is 0 and 2 otherwise; older devices get the
    	// plain call. With no saved album, a toast is shown instead.
    	if(mXiMaLaYaCollectionAlbumList != null && mXiMaLaYaCollectionAlbumList.size() > 0 ){
    		XiMaLaYaAlbum musicAlbumInfo = mXiMaLaYaCollectionAlbumList.get(0);
    		if (mDeviceInfo.getP2pVersion() > 12) {
	    		if (musicAlbumInfo.getBaiduType() == 0) {
		    		CPPPPIPCChannelManagement.getInstance().playXMLYAlbumWithDifType(mDevUID, musicAlbumInfo.getAlbumID(), 0);
				}else{
					CPPPPIPCChannelManagement.getInstance().playXMLYAlbumWithDifType(mDevUID, musicAlbumInfo.getAlbumID(), 2);
				}
    		}else{
    			CPPPPIPCChannelManagement.getInstance().playXMLYAlbum(mDevUID, musicAlbumInfo.getAlbumID());
    		}
    	}else{
    		showToast(R.string.WuGeQu);
    	}
    	
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-reads the saved album list whenever a child screen returns, so playAlbumMusic uses
		// the stored copy.
		mXiMaLaYaCollectionAlbumList = (List<XiMaLaYaAlbum>) SerializableDataUtil.readCollectionAlbumObject(mDeviceInfo);
	}
    
    
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		 // Asks for the next page when scrolling stops with the last loaded row visible. Example:
		 // with 5 rows loaded, first visible 0 and 5 visible, lastItem is 5 and page 1 is
		 // requested. Each later stop at the bottom asks for one more page.
		 if(lastItem == mMusicList.size() && arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)  
		 {
		    mBtHandler.sendEmptyMessage(404);
		  }
	}
	private int lastItem;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Holds one past the index of the last visible row.
		lastItem = firstVisibleItem + visibleItemCount;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg0.getId()) {
		// Selecting a stored track marks its row at once and replaces the cached status with a
		// holder that has only the track id. selectBtPlayFileCallback then posts 4 to fetch the
		// real status.
		case R.id.music_list:
			for(DeviceMusicInfo tempMusicInfo : mMusicList){
				tempMusicInfo.isCurPlaying = false;
			}
			DeviceMusicInfo tempDeviceMusicInfo = (DeviceMusicInfo) arg0.getItemAtPosition(arg2);
			tempDeviceMusicInfo.isCurPlaying = true;
			mCurDeviceBlueToothMusicInfo = new DeviceBlueToothMusicInfo();
			mCurDeviceBlueToothMusicInfo.setCurIndex(tempDeviceMusicInfo.getTrack_id());
			mBtMusicListAdapter.notifyDataSetChanged();
			
			CPPPPIPCChannelManagement.getInstance().selectBtPlayFile(mDevUID, tempDeviceMusicInfo.getTrack_id());
			break;
		case R.id.xmly_music_list:
        	for(DeviceMusicInfo tempMusicInfo : mXMLYMusicList){
				tempMusicInfo.isCurPlaying = false;
			}
			DeviceMusicInfo tempDeviceMusicInfo1 = (DeviceMusicInfo) arg0.getItemAtPosition(arg2);
			tempDeviceMusicInfo1.isCurPlaying = true;
			mCurrentPlayXMLYMusicInfo = new DeviceMusicInfo();
			mCurrentPlayXMLYMusicInfo.setTrack_id(tempDeviceMusicInfo1.getTrack_id());
			mXMLYMusicAdapter.notifyDataSetChanged();
			// Devices above p2p version 12 get the track with its music type, unless the type is
			// -1; other devices get a plain id list.
			if (mDeviceInfo.getP2pVersion() > 12 && tempDeviceMusicInfo1.getMusicType() != -1) {
				List<MusicDifTypeBean> tempList = new ArrayList<MusicDifTypeBean>();
	        	tempList.add(new MusicDifTypeBean(tempDeviceMusicInfo1.getTrack_id(), tempDeviceMusicInfo1.getMusicType()));
	        	CPPPPIPCChannelManagement.getInstance().playSelectMusicsWitDifType(mDevUID, tempList);
			}else{
				List<Integer> tempIdList = new ArrayList<Integer>();
	        	tempIdList.add(tempDeviceMusicInfo1.getTrack_id());
	        	CPPPPIPCChannelManagement.getInstance().playSelectMusics(mDevUID, tempIdList);
			}
			
			break;
		default:
			break;
		}
	}
	
	private void sendVoice(final List<DeviceInfo> deviceList){

        // Broadcasts the clip to each device on its own thread: start talk with the talk volume,
        // stream the file, stop talk, then wait 2 seconds. isSendingVoice rejects another
        // broadcast until the first device finishes, which clears it, or until the list proves
        // empty. If the clip file is missing, talk is started and stopped with nothing sent.
        if (!isSendingVoice) {
            isSendingVoice = true;
            
            // Clearing isSendvoice and pausing 100 ms lets a transfer still looping in
            // sendAmrAudio stop first.
            isSendvoice = false;
	    	SystemClock.sleep(100);
            for (final DeviceInfo deviceInfo : deviceList) {
            	new Thread(new Runnable() {
    				
    				@Override
    				public void run() {
    					CPPPPIPCChannelManagement.getInstance().PPPPStartTalk(deviceInfo.UID, (byte)(talkVolume & 0xff), (byte)1);
            			String newNewName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hq_100/" + voiceName;
            			    				File file = new File(newNewName);
            			    				if (file.exists()) {
            		                            try {
            		                            	sendAmrAudio(newNewName,deviceInfo.UID);
            		                            } catch (Exception e) {
            		                                isSendingVoice = false;
            		                                e.printStackTrace();
            		                            } finally{
            		                            	isSendingVoice = false;
            		                            }
            		                        }
            			    				isSendingVoice = false;
            			    				CPPPPIPCChannelManagement.getInstance().PPPPStopTalk(deviceInfo.UID);
            			    				SystemClock.sleep(2000);
    				}
    				}).start();
            	
			}
            if (deviceList.isEmpty()) {
                isSendingVoice = false;
            }
        } else {
            showToast(R.string.ZhengZaiZhiXingZhong);
        }
	}
	
	private void sendAmrAudio(String audioName, String deviceUid) throws Exception{
		// Streams an AMR file to one device in 320-byte pieces starting at offset 6, one every 200
		// ms, until the data ends or isSendvoice is cleared. It then stops talk and closes the
		// file.
		FileInputStream fis = new FileInputStream(audioName);

		int offset = 6;
		byte[] buf = null;
		byte[] data = null;
		int len = fis.available();
		data = new byte[len];

		fis.read(data);
	        	
	        	buf = new byte[320];
	        	isSendvoice = true;
				while (isSendvoice) {
	        	
				if (offset > len ) {
					int temp = len - (offset - 320);
					System.arraycopy(data, offset - 320, buf, 0, temp);
					CPPPPIPCChannelManagement.getInstance().PPPPTalkAudioData(deviceUid, buf, temp, 144);
					
					break;
				}
				if (offset + 320 > len) {
					System.arraycopy(data, offset, buf, 0, len - offset);
				}else{
					System.arraycopy(data, offset, buf, 0, 320);
				}
				
				CPPPPIPCChannelManagement.getInstance().PPPPTalkAudioData(deviceUid, buf, 320, 144);
				offset += 320;
				SystemClock.sleep(200);
			}
			
		CPPPPIPCChannelManagement.getInstance().PPPPStopTalk(deviceUid);
		fis.close();
		
	}
	
	 /**
     * 显示分组信息
     */
    @SuppressLint("InflateParams")
	private void showChooseSendBroadcastEquipmentDialog() {
        // Builds the group chooser once and reuses it; each showing reloads the group names. The
        // refresh icon reconnects the group's offline devices on a worker thread, at most once per
        // 1.5 seconds.
        if(mChooseSendBroadcastEquipmentDialog == null){
        	mChooseSendBroadcastEquipmentDialog = new Dialog(this);
        	
        	mChooseSendBroadcastEquipmentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	View dialogView = mChooseSendBroadcastEquipmentDialog.getLayoutInflater().inflate(R.layout.item_send_broadcast_to_device_choose, null);
        	mChooseSendBroadcastEquipmentDialog.setContentView(dialogView);
        	ListView mSendBroadcastToDeviceListView = (ListView) dialogView.findViewById(R.id.send_broadcast_device_list);
        	
        	mSendBroadcastToDeviceAdapter = new SendBroadcastToDeviceAdapter();
        	mSendBroadcastToDeviceAdapter.setData(mSendBroadcastDevice);
    		mSendBroadcastToDeviceListView.setAdapter(mSendBroadcastToDeviceAdapter);
    		TextView okTxt = (TextView) dialogView.findViewById(R.id.ok_txt);
    		ImageView getGroupNameImg=(ImageView)dialogView.findViewById(R.id.group_refresh);
    		getGroupNameImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					groupName = mSendBroadcastToDeviceAdapter.getSendBroadcastDeviceUid();
					ThisClickTime = System.currentTimeMillis();//记录当前时间
					if ((ThisClickTime - LastClickTime) >= 1500) {//两次点击时间间隔大于1.5s
						LastClickTime = ThisClickTime;
						ToastUtils.showShort(BlueToothMusicActivity.this, ""+getText(R.string.ZhongXinLianJie));
						new Thread(new StartPPPPThread()).start();
					}
				}
			});
    		okTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resolves the selected group through the database into known devices, offline
					// ones included, and broadcasts to them. Column 1 of each row is the group
					// name and column 2 a device UID.
					groupName = mSendBroadcastToDeviceAdapter.getSendBroadcastDeviceUid();
					List<DeviceInfo> temp = Collections.synchronizedList(new ArrayList<DeviceInfo>());
					Cursor cursor=helper.queryAllGroupByName(groupName);
					List<String> temp2 = Collections.synchronizedList(new ArrayList<String>());
					while (cursor.moveToNext()) { 
           				String groupCursorName = cursor.getString(1);
		            	String groupCursoruid = cursor.getString(2);
		            	LogHelper.v("deviceinfo", "groupCursorName ="+groupCursorName+"   groupCursoruid="+groupCursoruid);
		            	groupName=groupCursorName;
		            	temp2.add(groupCursoruid);
					}
					 for (String uid : temp2) {
						 DeviceInfo deviceInfo = MainCameraFragment.getexistDevice(uid);
						if (deviceInfo != null) {
						   if (deviceInfo.online) {
							  
							}else{
							} 
							temp.add(deviceInfo);
						}
			       }
					sendVoice(temp);
					mChooseSendBroadcastEquipmentDialog.dismiss();
				}
			});
    		TextView cancelTxt = (TextView) dialogView.findViewById(R.id.cancel_txt);
    		cancelTxt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mChooseSendBroadcastEquipmentDialog.dismiss();
				}
			});
        }
        mChooseSendBroadcastEquipmentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				mSendBroadcastToDeviceAdapter.setData(mSendBroadcastDevice);
			}
		});
        mChooseSendBroadcastEquipmentDialog.show();
    }
	
	/**
	 * Lists group names with a single choice held in tempSelectGroupName; tapping a row selects it
	 * and redraws. Only the selected row runs the database lookup, which also rebuilds
	 * reConDeviceList with the group's offline devices.
	 */
	public class SendBroadcastToDeviceAdapter extends BaseAdapter {
    	
    	private List<String> tempSendBroadcastDevice = new ArrayList<String>();
        private String tempSelectGroupName="";
        public void setData(List<String> sendBroadcastDevice){
        	tempSendBroadcastDevice.clear();
        	tempSendBroadcastDevice.addAll(sendBroadcastDevice);
        	
        	notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tempSendBroadcastDevice.size();
        }

        @Override
        public String getItem(int position) {
            return tempSendBroadcastDevice.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        private String getSendBroadcastDeviceUidList(){
  		  return (tempSelectGroupName);
  	  }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(BlueToothMusicActivity.this, R.layout.item_devicelist_multichannel_sendgroup, null);
                holder = new DeviceViewHolder();
                
                holder.onlineStateImg=(ImageView)convertView.findViewById(R.id.online_state_img);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_name_txt);
                holder.stateImg = (ImageView) convertView.findViewById(R.id.state_img);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            
            final String item = getItem(position);
        
            if (!tempSelectGroupName.equals(item)) {
     	       holder.stateImg.setVisibility(View.VISIBLE);
     	       
     	     } else {
     	       holder.stateImg.setVisibility(View.VISIBLE);
     	     }
            
            holder.deviceName.setText(item);
       
            // For the selected row, gathers the group's known devices. If any is offline, it shows
            // a marker whose dialog offers to broadcast to all of them anyway.
            if (tempSelectGroupName.equals(item)) {
                holder.stateImg.setImageResource(R.drawable.guide_btn_choose);
                groupName = mSendBroadcastToDeviceAdapter.getSendBroadcastDeviceUid();
    			final List<DeviceInfo> deviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
    			Cursor cursor=helper.queryAllGroupByName(groupName);
    			List<String> uidList = Collections.synchronizedList(new ArrayList<String>());
    			while (cursor.moveToNext()) { 
        				String groupCursorName = cursor.getString(1);
      		            	String groupCursoruid = cursor.getString(2);
      		            	LogHelper.v("deviceinfo", "groupCursorName ="+groupCursorName+"   groupCursoruid="+groupCursoruid);
      		            	groupName=groupCursorName;
      		            	uidList.add(groupCursoruid);
 				}
    			boolean isAllDeviceOnline = true;
    			reConDeviceList.clear();
    			for (String uid : uidList) {
    				DeviceInfo deviceInfo = MainCameraFragment.getexistDevice(uid);
					if (deviceInfo != null) {
						if (deviceInfo.online) {

						} else {
							isAllDeviceOnline = false;
							reConDeviceList.add(deviceInfo);
						}
						deviceList.add(deviceInfo);
					}
				}
               if (isAllDeviceOnline) {
               	holder.onlineStateImg.setVisibility(View.GONE);
			   }else{
				   holder.onlineStateImg.setVisibility(View.VISIBLE);
				   holder.onlineStateImg.setOnClickListener(new View.OnClickListener() {
					   
					   @Override
					   public void onClick(View arg0) {
						   DialogUtil.getInstance().showDelDialog(BlueToothMusicActivity.this, ""+getText(R.string.TiShi), ""+getText(R.string.YouSheBeiBuZaiXSFJXFS), new DialogUtil.Dialogcallback() {
							   @Override
							   public void commit() {
								                         sendVoice(deviceList);
							   }
							   @Override
							   public void cancel() {
								   
							   }
						   });
					   }
				   });
			   }
            }else{
            	   holder.onlineStateImg.setVisibility(View.GONE);
            	   holder.stateImg.setImageResource(R.drawable.guide_btn_choose_un);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tempSelectGroupName = item;
					notifyDataSetChanged();
				}
			});

            return convertView;
    }

    
    /**
     * 获取当前处于选择状态的集合
     * */
    public String getSendBroadcastDeviceUid(){
      return tempSelectGroupName;
    }

        class DeviceViewHolder {
            ImageView onlineStateImg, stateImg;
                  TextView deviceName;
        }
		}
	
    /**
     * Waits 500 ms before reconnecting; any exception is ignored.
     */
    public class StartPPPPThread implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(500);
                StartCameraPPPP();
            } catch (Exception e) {
            }
        }
    }	
    
    private void StartCameraPPPP() {

        // Reconnects each device in reConDeviceList in turn. A device flagged offline has its
        // connection stopped first. It is then started again with its nickname, UID and view
        // credentials, with 100 ms pauses around the start.
        int size = reConDeviceList.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo deviceInfo = reConDeviceList.get(i);
            if (deviceInfo.offline){
                if(deviceInfo.isNvrHost){
                    CPPPPIPCChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
                }else {
                    CPPPPIPCChannelManagement.getInstance().StopPPPP(deviceInfo.UID);
                }
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            CPPPPIPCChannelManagement.getInstance().StartPPPP(deviceInfo.nickName, deviceInfo.UID, deviceInfo.viewAccount, deviceInfo.viewPassword, "");
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }
    
	private MyProgressBar mProgressBar;
	private ImageView volume;
	
	public void getGroupName() {
        // Reloads the distinct group names in first-seen order, drops empty names, and pushes the
        // result to both adapters. Example: rows (A, u1), (B, u2), (A, u3), ("", u4) give [A, B].
        mSendBroadcastDevice.clear();
		Cursor cursor = helper.queryAllGroup();
		Map<String, String> temp = new LinkedHashMap<String, String>();
		String groupCursorName;
		String groupCursoruid;
		while (cursor.moveToNext()) {
			groupCursorName = cursor.getString(1);
			groupCursoruid = cursor.getString(2);
			LogHelper.v("deviceinfo", "groupCursorName =" + groupCursorName
					+ "   groupCursoruid=" + groupCursoruid);
			temp.put(groupCursorName, "");
		}
		for (String key : temp.keySet()) {
			if (!key.equals("")) {
				mSendBroadcastDevice.add(key);
			}
		}
		if (mSendBroadcastToDeviceAdapter != null) {
			mSendBroadcastToDeviceAdapter.setData(mSendBroadcastDevice);
		}
		if (mSendBroadcastDevice != null) {
			mBtVoiceDeviceAdapter.setData(mSendBroadcastDevice);
		}
	}

	@Override
	public void BtAddDevice() {
		// An empty group name opens the group editor for a new group; editAddDevice passes an
		// existing name instead.
		Intent intent=new Intent(this, AddDeivceGroupActivity.class);
		intent.setClass(this, AddDeivceGroupActivity.class);
		intent.putExtra("groupName", "");
 	    this.startActivity(intent);
	}

	@Override
	public void editAddDevice(String groupName) {
		Intent intent=new Intent(this, AddDeivceGroupActivity.class);
		intent.setClass(this, AddDeivceGroupActivity.class);
		intent.putExtra("groupName", groupName);
 	    this.startActivity(intent);
	}

	@Override
	public void longDevice(final String groupName) {
		// Deletes the group only after confirmation, then reloads the names.
		DialogUtil.getInstance().showDelDialog(BlueToothMusicActivity.this, ""+getText(R.string.ShanChuZu), ""+getText(R.string.ShiFouQueRenShanCGZ)+groupName, new DialogUtil.Dialogcallback() {
			@Override
			public void commit() {
				helper.delGroup(groupName);
				getGroupName();
			}
			@Override
			public void cancel() {
				
			}
		});
	}
}
