/*
 * Runs the quick Wi-Fi setup of a camera. It takes the chosen network name and password from the
 * launching intent, plays a prompt sound, and keeps sending both as formatted strings through the
 * discovery sender while a UDP listener on port 24240 waits for the camera to answer. A
 * four-minute on-screen countdown and a delayed timeout task run side by side; whichever comes
 * first, the timeout or a UDP reply carrying a UID, decides between the failure panel and the
 * login screen. Several Handlers bring results from background threads to the main thread, and
 * shared flags (mDone, mRunning and the sender's running field) tell the worker threads when to
 * stop.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.config.DeviceDiscovery;
import com.wifiap.callback.SWifiApCallback;
import com.wifiap.manager.WifiApManager;
import com.my.IOTC.UBICAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.sylato.IOTC.DialogCallback;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.ByteUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.PassValueUtil;
import com.sylato.util.UDPHelper;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.AddDeviceFailedDialog;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class FastConfigureIpcActivity extends BaseActivity
	implements OnKeyListener, android.view.View.OnClickListener, IRegisterIOTCListener
{
	/**
	 * Message codes for mHandler; ProgressHandler switches only on UPDATE_ADDDEVICE_PROGRESS and
	 * ADDDEVICE_FAILED.
	 */
	private static final int UPDATE_ADDDEVICE_PROGRESS = 1;
	private static final int ADDDEVICE_PROGRESS_MAX = 2;
	private static final int ADDDEVICE_FAILED = 3;
	/**
	 * Sent to handler after a successful reply; its case 999 then launches intent33.
	 */
	private static final int CONNECT_NVR_SUCCESS = 999;
	/**
	 * Result code returned, together with the isFailAgain extra, when the try-again button is
	 * pressed.
	 */
	private static final int NO_ACTION_RESULT = 1117;
	private WifiAdmin wifiAdmin;
	private ImageView refIcon;
	/**
	 * Reset to -1 before each new attempt: in initView, the retry dialog and the refresh icon.
	 */
	private int mProgressCount = -1;
	private ProgressBar mProgressBar;
	private ImageView mIvFrame;
	private AnimationDrawable mIvFrameAnim;
	private TextView mTvProgress;
	/**
	 * Filled both by the WifiApManager callback and by the 833 message, and each of them clears it
	 * first.
	 */
	private ArrayList<SWifiAp> mWifiList;
	private Handler mHandler = new ProgressHandler();
	private MyCamera myCamera;
	private AlertDialog mAlertDialog;
	/**
	 * Holds the last filtered access point list and its names, at most seven entries each, as
	 * passed to showListDialog.
	 */
	AVIOCTRLDEFs.SWifiAp[]  mFoundedAp;
	String mStringBuffer[];
	int mLocalIp;
	private DeviceInfo deviceInfo;
	/**
	 * mSsid and key come from the launching intent and feed the length check, the CRC and both
	 * broadcast strings.
	 */
	private String softapssid = "",mSsid="",key="";
	
	private RelativeLayout connect_fail_root, rela_connecting_root;
	
	private TextView ipc_connect_fail_msg1,ipc_connect_fail_msg2;

	private Button tryAgainButton;
	/**
	 * Built once a camera answers, then started by the 999 message with request code 1113.
	 */
	private Intent intent33;
	private RelativeLayout connect_success_root;
	private TextView tv_time;
	
	private DeviceInfo connectionChildDev;
	/**
	 * When true, the failure panel shows the second pair of texts. It is read from the isFailAgain
	 * extra, which the try-again path puts on its result intent.
	 */
	private boolean isFailAgain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastconfigure_camera);
		initTitle();
		isFailAgain = getIntent().getBooleanExtra("isFailAgain", false);
		deviceInfo = new DeviceInfo();
		softapssid = (String) PassValueUtil.getValue("soft ap ssid");
		mSsid = getIntent().getStringExtra("SSID_STR");
		key = getIntent().getStringExtra("SSID_KEY_STR2");
		// Only an empty SSID ends the screen here; any other value goes on to start the setup.
		if(mSsid!=null&&mSsid.equals("")){
			showToast(R.string.ShangWeiXuanZewifi);
			finish();
		}else{
			initView();
			// Registered after initView because mWifiList is created there; the callback replaces
			// the list contents with whatever the manager reports.
			WifiApManager.getInstance().setCallback(new SWifiApCallback() {
				@Override
				public void getSWifiApCallback(List<SWifiAp> list) {
					mWifiList.clear();
					mWifiList.addAll(list);
				}
			});
			// Starts the first broadcast attempt at once.
			connectionDevice();
		}
		
	}


	/**
	 * Binds the views, wires the click listeners and starts the looping frame animation; the
	 * countdown label begins at timeLength, "04:00".
	 */
	private void initView() {
		ipc_connect_fail_msg1 = (TextView) findViewById(R.id.ipc_connect_fail_msg1);
		ipc_connect_fail_msg2 = (TextView) findViewById(R.id.ipc_connect_fail_msg2);
		mIvFrame = (ImageView) findViewById(R.id.iv_configure_anim);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_configure_camera);
		mTvProgress = (TextView) findViewById(R.id.tv_adddevice_progress);
		refIcon = (ImageView)findViewById(R.id.right_image2);
		tv_time  = (TextView)findViewById(R.id.tv_time);
		
		connect_fail_root = (RelativeLayout)findViewById(R.id.connect_fail_root);
		rela_connecting_root = (RelativeLayout)findViewById(R.id.rela_connecting_root);
		tryAgainButton = (Button) findViewById(R.id.tryAgainButton);
		connect_success_root = (RelativeLayout) findViewById(R.id.connect_success_root);
		tryAgainButton.setOnClickListener(FastConfigureIpcActivity.this);
		tv_time.setText(timeLength);
		refIcon.setImageResource(R.drawable.selector_refresh_img);
		refIcon.setOnClickListener(this);
		wifiAdmin = new WifiAdmin(this);
		mWifiList = new ArrayList<SWifiAp>();
		findViewById(R.id.tv_failed_connect).setOnClickListener(this);
		// The ImageView's drawable must be an AnimationDrawable, or this cast fails.
		mIvFrameAnim = (AnimationDrawable) mIvFrame.getDrawable();
		mIvFrameAnim.start();
		new Thread(progressRnnable).start();
		mProgressCount = -1;
		mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns result code 1112 with the UID learned so far under "dev_uid", then closes the
	 * screen.
	 */
	private void returnMain() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", deviceInfo.UID);
		intent.putExtras(bundle);
		setResult(1112, intent);
		finish();
	}
	/**
	 * Handles codes 102 to 105. 102 retries connectionDevice, 103 and 105 return through
	 * returnMain with a success or failure toast, and 104 shows a timeout toast and runs the
	 * timeout task at once.
	 */
	private Handler nvrHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				connectionDevice();
				break;
			case 103:
				returnMain();
				// returnMain has already called finish, but the toast is still shown; iChannel and
				// iName come from the message bundle.
				final String iName=msg.getData().getString("iName");
				int iChannel=msg.getData().getInt("iChannel");
				showToastLong(getString(R.string.TianJiaChengGongnMoRTD)+iChannel+getString(R.string.nMoRenMingCheng)+iName);
				finish();
				break;
			case 104:
				showToast(R.string.ChaoShi);
				// A zero delay runs myrunable on handler's next pass, the same path taken by the
				// four-minute timeout.
				handler.postDelayed(myrunable, 0);
				break;
			case 105:
				returnMain();
				showToast(R.string.TianJiaShiBai);
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs on the main thread for each tick sent by the Timer in connectionDevice and formats the
	 * remaining seconds. For example, 125 gives m 2, s 5 and the text "02:05"; the minutes always
	 * get one leading zero.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			int m = timeLength2 / 60;
			int s = timeLength2 % 60;
			String ss = s > 9 ? "" + s : "0" + s;
			String sss = "0" + m + ":" + ss;
			tv_time.setText(sss);
		}
	};
	private boolean isListenering = false;
	MediaPlayer alarmAudio;
	/**
	 * Discovery sender; its running flag is cleared on timeout, on a UDP reply and in onDestroy.
	 */
	private DeviceDiscovery mMultiCast = new DeviceDiscovery();
	/**
	 * Keep-alive thread created by connectionDevice; it is set to null whenever an attempt stops,
	 * so the next attempt builds a new one.
	 */
	Thread mThread = null;
    /**
     * Both start at four minutes, matching the 240000 ms delay of the timeout task; timeLength2 is
     * the value that counts down.
     */
    String timeLength = "04:00";
    int timeLength2 = 240;
    /**
     * Main-thread handler for the access point list (833), the delayed launch after success (999)
     * and a Wi-Fi restart followed by the configure screen (835). The timeout task is also posted
     * on it.
     */
    private Handler handler = new Handler(){
		byte[] src = null;
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
	            case 833: {
	            	mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS); 
	            	Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP......."+System.currentTimeMillis());
	            	src = msg.getData().getByteArray("data");
	            	mWifiList.clear();
	            	// The record count is a little-endian int at offset 0; records of
	            	// SWifiAp.getTotalSize() bytes follow from offset 4.
	            	int count = Packet.byteArrayToInt_Little(src, 0);

	    	        Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP.......count:"+count);
	            			
	            	int head = SWifiAp.getTotalSize();
	            	byte[] ssid_temp = new byte[32];
	            	for (int i = 0; i < count; i ++) {
	            		// Each record holds a 32-byte SSID and then four single bytes at offsets
	            		// 32 to 35 of the record; for a record size of 36, the second record
	            		// starts at byte 40.
	            		System.arraycopy(src, head*i+4,ssid_temp ,0, 32);
	      	            byte temp1 =src[head*i+4+32];
	      	            byte temp2 =src[head*i+4+33];
	      	            byte temp3 =src[head*i+4+34];
	      	            byte temp4 =src[head*i+4+35];
    					SWifiAp ap = new SWifiAp(ssid_temp, temp1, temp2, temp3, temp4);
    	            	
	    				mWifiList.add(ap);
	    	            
	    	        }	
	            	// The dialog shows at most seven networks, so a count of 10 gives arrays of
	            	// length 7.
	            	if (count >= 7) {
	            		count = 7;
	            	}
	            	AVIOCTRLDEFs.SWifiAp[] ap_buffer = new AVIOCTRLDEFs.SWifiAp[count];
	            	String str_buffer[] = new String[count];
	            	count = 0;
	            	// Only non-empty trimmed SSIDs are copied in; if fewer entries than the array
	            	// length are non-empty, the trailing slots stay null.
	            	for(SWifiAp ap:mWifiList){
	            		String ss = new String(ap.ssid).trim();
	            		if(!ss.isEmpty()){
	            			str_buffer[count] = ss;
	            			ap_buffer[count] =  ap;
	            			count++;
	            		}
	            		if(count>=7){
	            			break;
	            		}
	            	}
	            	mStringBuffer = str_buffer;
	            	mFoundedAp = ap_buffer;
	            	mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS); 
	            	showListDialog(mStringBuffer, mFoundedAp);
	               }
	     		break;
	     		
				case 999:
					startActivityForResult(intent33, 1113);
					break;
	
	            case 835: {
	            	    if( myCamera != null )
			    			;
	            	
	    	            // Wi-Fi is turned off now and turned back on half a second later.
	    	            wifiAdmin.closeWifi();
	    		    	new Handler().postDelayed(new Runnable() {
	    				public void run() {
	    					wifiAdmin.openWifi();
	    	    		}
	    	    	},500);
	    		    		
	    		    // After ten seconds the animation stops and the configure screen opens with
	    		    // the camera UID and the password "admin"; this step needs myCamera to be set,
	    		    // as connectToMyAp does.
	    		    new Handler().postDelayed(new Runnable() {
	    				public void run() {
	    					mIvFrameAnim.stop();
	    					mHandler.removeCallbacks(progressRnnable);
	    					finish();
	    					Intent intent = new Intent();
	    					intent.setClass(getApplicationContext(), AddDeivceConfigureActivity.class);
	    					intent.putExtra("selectUID", myCamera.getUID());
	    					intent.putExtra("selectPWD", "admin");
	    					startActivityForResult(intent,201);
	    					finish();
	    				}
	    			},10000);
	    		    
	    		    if( myCamera != null )
		    					;
	    		}
	    		break;
			}
		};
	};
	Runnable progressRnnable =new Runnable() {
		@Override
		public void run() {
		}
	};
	
    boolean mRunning = false;
    /**
     * UDP listener built in connectionDevice; every stop path calls StopListen on it.
     */
    UDPHelper mHelper;
    /**
     * Timeout task. It shows the failure panel, clears mDone so the next connectionDevice call
     * starts afresh, and stops the listener.
     */
    private Runnable myrunable = new Runnable() {
		@Override
		public void run() {
			refIcon.setVisibility(View.GONE);
			showConnectionTimeOutTipDialog();
			mDone = false;
			mThread = null;
			mHelper.StopListen();
		}
	};
	boolean mDone=false;
    
	/**
	 * Starts one setup attempt when mDone is false and stops the running attempt when it is true,
	 * so repeated calls toggle.
	 */
	@SuppressLint("HandlerLeak")
	private void connectionDevice() {
		// The SSID's byte length plus the key's char length must stay under 120; for example 100 +
		// 20 = 120 is refused before anything starts.
		int bytes = mSsid.getBytes().length+key.length();
		if(bytes >= 120){
			getHelper().showMessage(R.string.wifiMingChengHMMZZDBXXY120GZF);
			return ;
		}
		if (mDone == false) {
			// Releases any prompt sound left from an earlier attempt before creating a new one.
			if (alarmAudio != null) {
				alarmAudio.stop();
				alarmAudio.release();
				alarmAudio = null;
			}
			// Picks the prompt by UbiaApplication.isChinaSetting(); it plays once, not in a loop.
			if(UbiaApplication.isChinaSetting()){
				alarmAudio = MediaPlayer.create(FastConfigureIpcActivity.this, R.raw.connecting_ch2);
			}else{
				alarmAudio = MediaPlayer.create(FastConfigureIpcActivity.this, R.raw.connecting);
			}
			alarmAudio.setLooping(false);
			alarmAudio.start();
			refIcon.setVisibility(View.GONE);
			// The socket source address is sent in network byte order as eight hex digits.
			int Ip = WiFiDirectConfig.GetSocketSrcIPAddr();
			// A fixed first character, then characters for the SSID byte length plus 0x30 and the
			// key byte length plus 48, then the CRC as two hex digits and the address as eight. A
			// 4-byte SSID gives the character 0x34, and a CRC of 0x40 gives "40".
			String broadcastKey = String.format("%c%c%c%02x%08x", 0x3d, mSsid.getBytes().length+0x30, key.getBytes().length+48, getCRC(mSsid, key), ByteUtil.htonl(Ip));
			mMultiCast.running = true;
			// payload: hex length, hex 0x08, text, hex address
			final String mMultiCastkey = String.format("%02x%02x%s%08x", key.getBytes().length, 0x08, key, ByteUtil.htonl(Ip));
			// The address slot takes the first extra argument, 0, so an SSID "home" gives
			// "0408home00000000"; the formatter ignores the last argument.
			final String mMultiCastssid = String.format("%02x%02x%s%08x", mSsid.getBytes().length, 0x08, mSsid, 0, 0);
			
			// Sets the music stream to half volume before the prompt and broadcast continue.
			autoSetAudioVolumn();
			
			// Sender thread. Each 14-second cycle calls start2 with both strings, waits 7 s,
			// clears the sender's running flag and waits 7 s more. It loops while mRunning is
			// true, and only onDestroy clears that flag.
			mRunning = true;
			new Thread() {
				public void run() {
					while(mRunning){
						mMultiCast.start2(mMultiCastssid, mMultiCastkey);
						try {
			                sleep(2000);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
						try {
			                sleep(5000);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
						mMultiCast.running = false;
						try {
			                sleep(7000);
			            } catch (InterruptedException e) {
			                e.printStackTrace();
			            }
					}
				}
			}.start();
			// The Timer ticks every second on its own thread: it decrements timeLength2, asks
			// timeHandler to redraw, and cancels itself once the count reaches zero.
			try {
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(timeLength2<=0){
							timer.cancel();
							return;
						}
						timeLength2--;
						timeHandler.sendMessage(new Message());
					}
				}, 0, 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The timeout fires after 240 s, in step with the countdown.
			handler.postDelayed(myrunable, 240000);
			WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
			mHelper = new UDPHelper(24240, wm);
			mHelper.setCallBack(new Handler() {
				@Override
				public void handleMessage(android.os.Message msg1) {
					switch (msg1.what) {
					// Code 1 cancels the timeout and clears the sender's running flag, but the
					// listener keeps listening.
					case 1:
						handler.removeCallbacks(myrunable);
						mMultiCast.running = false;
						break;
					case 2:
						// Code 2 carries the camera UID under "UID". It stops every part of the
						// attempt, builds intent33 for the login screen, switches to the success
						// panel and launches one second later through message 999.
						String uid = msg1.getData().getString("UID");
						deviceInfo.UID=uid;
						LogHelper.tipOutPut(getClass().getSimpleName(), uid+" connection success");
						Log.i("test", "connection success====");
						handler.removeCallbacks(myrunable);
						mDone = false;
						mThread = null;
						mMultiCast.running = false;
						mHelper.StopListen();
						
						intent33 = new Intent();
						intent33.setClass(FastConfigureIpcActivity.this, AddDeivceLoginCameraActivity.class);
						intent33.putExtra("cameraUid", uid);
						intent33.putExtra("selectPWD", "admin");
						intent33.putExtra("isOne", true);
						intent33.putExtra("cameraUid",uid);
					    Bundle mBundle = new Bundle();
					    mBundle.putSerializable("deviceInfo", deviceInfo);
					    intent33.putExtras(mBundle);
					    rela_connecting_root.setVisibility(View.GONE);
					    connect_success_root.setVisibility(View.VISIBLE);  
						handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS, 1000);
						break;
					}
				}
			});
			// mDone is set before the keep-alive thread starts, so that thread's loop runs.
			mDone = true;
			mHelper.StartListen();
			if (mThread == null){
				// Wakes every 32.2 s and exits once mDone turns false.
				mThread = new Thread() {
					@Override
					public void run() {
						while (mDone) {
							try {
					                sleep(32200);
					            } catch (InterruptedException e) {
					                e.printStackTrace();
					            }
						}
					}
				};
			}
			mThread.start();
		} 
		else {
			// Stop path, also reached from the refresh icon while an attempt is running.
			mDone = false;
			mThread = null;
			mMultiCast.running = false;
			mHelper.StopListen();
			handler.removeCallbacks(myrunable);
		}
	}
	/**
	 * Sets the music stream to half its maximum, truncated; for example a maximum of 15 gives 7.
	 * Flag 0 shows no volume UI.
	 */
	public void autoSetAudioVolumn(){
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


		int max = am.getStreamMaxVolume( AudioManager.STREAM_MUSIC );

		int volume = (int)(max * 0.5f);

		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * Same stop-and-succeed steps as reply code 2, but it opens AddDeivceLoginCameraActivity3 with
	 * deviceInfo's UID and passes connectionChildDev as "deviceInfo".
	 */
	public void jumpPage(){
		handler.removeCallbacks(myrunable);
		mDone = false;
		mThread = null;
		mMultiCast.running = false;
		mHelper.StopListen();
		intent33 = new Intent();
		intent33.setClass(FastConfigureIpcActivity.this, AddDeivceLoginCameraActivity3.class);
		intent33.putExtra("cameraUid", deviceInfo.UID);
		intent33.putExtra("selectPWD", "admin");
		intent33.putExtra("isOne", true);
		 Bundle mBundle = new Bundle();
		 mBundle.putSerializable("deviceInfo", connectionChildDev);
	    intent33.putExtras(mBundle);
	    rela_connecting_root.setVisibility(View.GONE);
	    connect_success_root.setVisibility(View.VISIBLE);  
		handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS, 1000);
	 }
	
	/**
	 * Builds, but does not show, a timeout dialog: its confirm text retries connectionDevice, its
	 * cancel text closes the screen, and key presses go to onKey.
	 */
	private void createDialog() {
		mAlertDialog = new AlertDialog.Builder(FastConfigureIpcActivity.this).create();
		final LayoutInflater factory = mAlertDialog.getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.item_camera_setting_choose_ok_cancel, null);
		mAlertDialog.setView(textEntryView);
		TextView title = (TextView) textEntryView.findViewById(R.id.setting_title_tv);
		TextView nameOk = (TextView) textEntryView.findViewById(R.id.name_change_ok);
		TextView nameCancel = (TextView) textEntryView.findViewById(R.id.name_change_cancel);
		TextView first_option = (TextView) textEntryView.findViewById(R.id.options01_tv);
		TextView second_option = (TextView) textEntryView.findViewById(R.id.options02_tv);
		TextView third_option = (TextView) textEntryView.findViewById(R.id.options03_tv);
		title.setText(getString(R.string.LianJieChaoShi));
		first_option.setText(getString(R.string.RuGuoMeiYouLianJieSQZXYXBZZX));
		first_option.setVisibility(View.VISIBLE);
		second_option.setText(getString(R.string.YongZhenCiZhongZhiANSXJJZXQDQSD1));
		second_option.setVisibility(View.VISIBLE);
		third_option.setText(getString(R.string.ZhongQiHouDianJiXFZXLJ2));
		third_option.setVisibility(View.VISIBLE);
		nameOk.setText(getString(R.string.ZhongXinLianJie));
		nameCancel.setText(getString(R.string.GuanBi));
		nameOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mProgressCount = -1;
				connectionDevice();
				mAlertDialog.dismiss();
			}
		});
		nameCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				finish();
			}
		});
		mAlertDialog.setOnKeyListener(this);
		mAlertDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Shows the failure panel with one of two text pairs chosen by isFailAgain, and hides the
	 * connecting panel.
	 */
	private void showConnectionTimeOutTipDialog() {
		connect_fail_root.setVisibility(View.VISIBLE);
		if(isFailAgain){
			ipc_connect_fail_msg1.setText(getString(R.string.DangQianwifiWLKNBWDQJCLYQS));
			ipc_connect_fail_msg2.setText(getString(R.string.FouZuoLeTeShuSheZYKFHCSYXLJ));
		}else{
			ipc_connect_fail_msg1.setText(getString(R.string.DangQianwifiWLKNBWD));
			ipc_connect_fail_msg2.setText(getString(R.string.QingDianJiZhongShiHuoSHTJ));
		}
		rela_connecting_root.setVisibility(View.GONE);
	}
	/**
	 * Back stops the keep-alive loop and the listener and finishes; the timeout task and the
	 * sender flag are cleared afterwards in onDestroy.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				mDone = false;
				mThread = null;
				if(mHelper != null)
					mHelper.StopListen();
				finish();
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Lists the names; picking one opens a password dialog whose hint is that name. Cancelling
	 * either dialog, or pressing its Cancel button, finishes the activity, while OK only
	 * dismisses.
	 */
	private void showListDialog(final String [] provinces,final AVIOCTRLDEFs.SWifiAp[] foundedAp){
		Builder listDialog =new AlertDialog.Builder(this);  
        listDialog.setTitle("请选择WIFI");  
        
        listDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});
        listDialog.setItems(provinces, new DialogInterface.OnClickListener(){  
             public void onClick(DialogInterface dialog, final int which) { 
            	 
             	if( foundedAp != null )
             	{
             			mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
	        			final AlertDialog wifiselectDlg = (new AlertDialog.Builder(new ContextThemeWrapper(FastConfigureIpcActivity.this, R.style.HoloAlertDialog))).create();
	                    wifiselectDlg.setCanceledOnTouchOutside(false);
	                    wifiselectDlg.setOnCancelListener(new OnCancelListener() {
	            			public void onCancel(DialogInterface arg0) {
	            				finish();
	            			}
	            		});
	        			wifiselectDlg.setTitle(R.string.SheZhiWIFIMM);
	        			wifiselectDlg.setIcon(android.R.drawable.ic_menu_more);
	        			View wifiselectDlgView = wifiselectDlg.getLayoutInflater().inflate(R.layout.wifi_security_code, null);
	        			wifiselectDlg.setView(wifiselectDlgView);
	        			final EditText pwdEdit = (EditText)wifiselectDlgView.findViewById(R.id.edtNewPassword);
						pwdEdit.setHint(provinces[which]);
	        			
	        			Button OK_Button = (Button) wifiselectDlgView.findViewById(R.id.btnOK);
	        			Button Cancel_Button = (Button) wifiselectDlgView.findViewById(R.id.btnCancel);
	        			OK_Button.setOnClickListener(new android.view.View.OnClickListener() {
	        				public void onClick(View v) {
	        					String pwd = pwdEdit.getText().toString();
	        					Log.i("wifi", "ssid:"+provinces[which]);
	        					mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
	        					if(pwd.length()!=0){
	        						wifiselectDlg.dismiss();
	        					}else{
	        						wifiselectDlg.dismiss();
	        					}
	        				}
	        			});
	        			Cancel_Button.setOnClickListener(new android.view.View.OnClickListener() {
	        				public void onClick(View v) {
	        					wifiselectDlg.dismiss();
	        					if( myCamera != null )
	    							;
	    		            	finish();
	        				}
	        			});
	        			
	        			wifiselectDlg.show();
             	}
             }  
        });  
        listDialog.create().show();  
	}
	/**
	 * Joins the network named myapxxx, then on a new thread searches the LAN with 3000 as the
	 * timeout argument; 20 empty results end the search. A device matches when "MyAP" plus its UID
	 * contains myapxxx, so "MyAPABC" matches a UID starting with "ABC".
	 */
	private void connectToMyAp(final String myapxxx){
		wifiAdmin.addAndEnableNetwork(wifiAdmin.createWifiInfo(myapxxx));
		new Thread(){
            public void run() {
            	Log.i("wifi", "搜索UID");
            	// The search loop also ends when onDestroy clears mRunning.
            	mRunning = true;
            	int cnt = 0;
            	String uid =null;
            	boolean succeed = false;
            	while( mRunning ){
	            	int[] nCnt = new int[1];
	            	st_LanSearchInfo[] result = UBICAPIs.IOTC_Lan_Search(nCnt, 3000);
	            	
	            	if( result == null || result.length <= 0 ){
	            		Log.i("wifi", "IOTC_Lan_Search is  null");
	            		cnt++;
	            		if( cnt >= 20 ){
	            			break;
	            		}
	            	}else{
	            		Log.i("wifi", "IOTC_Lan_Search is NOT null");
	            		for(st_LanSearchInfo device:result){
	            			if( ("MyAP"+ new String (device.UID)).indexOf(myapxxx) != -1 ){
	            				uid = new String (device.UID);
	            				Log.i("wifi", "IOTC_Lan_Search is "+uid);
	            				succeed = true;
	            				break;
	            			}
	            		}
	            		if(succeed){
	            			break;
	            		}
	            	}
            	}
            	if( uid != null ){
            		Log.i("wifi", "开始连接设备。。。"+uid);
            		// A camera object with user and password "admin" is created only if none
            		// exists yet.
            		if( myCamera != null ){
            			Log.i("wifi", "开始连接设备。。。1:"+uid);
			    	}else{
			    		Log.i("wifi", "开始连接设备。。。2:"+uid);
		            	myCamera = new MyCamera("", uid, "admin", "admin");
			    	}
            		mHandler.sendEmptyMessage(UPDATE_ADDDEVICE_PROGRESS);
            		Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP....start..."+System.currentTimeMillis());
            	}
            }
        }.start();
    }
	
	/**
	 * Clears every loop flag and stops the timeout task, the prompt sound and the listener before
	 * the superclass call.
	 */
	protected void onDestroy() {
		Log.i("wifi", "退出窗口1");
		mRunning = false;
		mMultiCast.running = false;
		handler.removeCallbacks(myrunable);
		if (alarmAudio != null) {
			alarmAudio.stop();
			alarmAudio.release();
			alarmAudio = null;
		}
		mDone = false;
		mThread = null;
		if(mHelper != null)
			mHelper.StopListen();
		finish();
		handler.removeCallbacks(myrunable);
		super.onDestroy();
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_ll:
			mDone = false;
			mThread = null;
			if(mHelper != null)
				mHelper.StopListen();
			handler.removeCallbacks(myrunable);
			finish();
			break;
		// Refresh toggles connectionDevice; the icon is hidden while an attempt runs.
		case R.id.right_image2:
			mProgressCount = -1;
			connectionDevice();
			break;
		case R.id.tv_failed_connect:
			showFailedDialog();
			break;
		// Returns NO_ACTION_RESULT with isFailAgain set to true, then closes.
		case R.id.tryAgainButton:
			intent = new Intent(this, WIfiAddDeviceIpcActivity.class);
			intent.putExtra("isFailAgain", true);
			setResult(NO_ACTION_RESULT, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * For UPDATE_ADDDEVICE_PROGRESS it only checks whether the current thread is interrupted;
	 * ADDDEVICE_FAILED shows the failure dialog.
	 */
	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ADDDEVICE_PROGRESS:
			
				if(Thread.currentThread().isInterrupted())
					return;
				break;
			case ADDDEVICE_FAILED:
				showFailedDialog();
				break;
			}
		}
	}

	/**
	 * Confirming the dialog closes this screen; a selection changes nothing.
	 */
	@SuppressLint("HandlerLeak")
	private void showFailedDialog() {
		AddDeviceFailedDialog dialog=new AddDeviceFailedDialog(FastConfigureIpcActivity.this, new DialogCallback() {
			
			@Override
			public void onSure() {
				finish();
			}
			
			@Override
			public void onSelected(int type) {
				
			}
		});
		dialog.show();
	}

	/**
	 * Sets the back icon and the title; left_ll routes taps to onClick.
	 */
	private void initTitle() {
		((ImageView) findViewById(R.id.back)).setBackgroundResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.SheBeiWI_FIPD);
	}

	/**
	 * Consumes only the back key on the timeout dialog, dismissing it and finishing; other keys
	 * return false so the dialog handles them itself.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				ret = true;
				if(mAlertDialog!=null)
					mAlertDialog.dismiss();
				finish();
				break;
		}
		return ret;
	}


	/**
	 * Passes result 1114 from the login screen (request 1113) back to this screen's caller and
	 * closes; other results leave the screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1113&&resultCode==1114){
			setResult(resultCode, data);
			finish();
		}
	};


	/**
	 * XORs the SSID bytes (default charset) and the password chars up to the longer length,
	 * counting missing positions as 0. For example, "AB" and "C" give 0x41 ^ 0x43 ^ 0x42 = 0x40.
	 */
	public int getCRC(String ssid, String pwd) {
		int crc = 0;
		int index = 0;;
		int i = 0;
		int nlen = ssid.getBytes().length > pwd.length() ? ssid.getBytes().length : pwd.length();
		byte b;
		char p;
		for (i = 0; i < nlen; i++) {
			if (i < ssid.getBytes().length)
				b = ssid.getBytes()[i];
			else
				b = 0;
			if (i < pwd.length())
				p = pwd.charAt(i);
			else
				p = 0;
			index = b & 0xff;
			crc = crc ^ index;
			index = p;
			crc = crc ^ index;
		}
		return crc;
	}

}
