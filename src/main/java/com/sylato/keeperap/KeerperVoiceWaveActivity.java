/*
 * Lets the user pick or type a Wi-Fi name and password, remembers the password per network name
 * when the save toggle is on, and then sends both to a device over several channels at once. On
 * the connect button, connectionDevice plays a spoken prompt and starts WiFiDirectConfig. It also
 * runs a loop calling start2 on the DeviceDiscovery instance, plays tones encoding the credentials
 * and local address, and listens on UDP port 24240. When the listener reports message 2 with a
 * UID, every sender stops and the device setup screen opens a second later. Pausing stops sending
 * and resuming restarts it.
 */
package com.sylato.keeperap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennora.config.DeviceDiscovery;
import com.wifiap.manager.WifiApManager;
import com.wifiap.callback.SWifiApCallback;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.util.ByteUtil;
import com.sylato.util.ENC_TYPE;
import com.sylato.util.LogHelper;
import com.sylato.util.MyVoicePlayer;
import com.sylato.util.NetworkUtil;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UDPHelper;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.wise.brasalix.R;
import com.velbevo.ConfigAddDeviceInfoActivity;

import java.util.ArrayList;
import java.util.List;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/**
 * 写 WiFi 密码的activity
 * <p>
 * */
public class KeerperVoiceWaveActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Message code the main handler uses to stop sending and open the setup screen; it is posted
	 * one second after the UDP listener reports a device.
	 */
	private static final int CONNECT_NVR_SUCCESS = 999;	
	
	private RelativeLayout title_rel;//整个标题栏布局
	private View title_line;//底下那条线
	private ImageView back;
	private TextView title;
	private LinearLayout exchange_wifi_ll;
	private EditText wifi_name_edit;
	private EditTextDrawable wifi_pwd_edit;
	private TextView camera_reset_next;
	private boolean flag_showpsd = true;//切换WIFI密码显示<-->不显示图片
	private List<ScanResult> wifiList;
	private ListView mWifiList;
	private WifiListAdapter mAdapter;
	public ScanResult mCurSelectedScanResult;
	private ImageView wifi_arrow;
	private LinearLayout wifi_arrow_ll;
	private RelativeLayout wifi_name_rel;
	private boolean isShowWiFiList;
	Thread mThread = null;
	public Intent intent33;
	private ImageView mIvFrame;
	private LinearLayout save_wifi_pwd_ll;
	private ImageView save_wifi_pwd_img;
	private PreferenceUtil mPreferenceUtil;
	private boolean hasFinish;
	/**
	 * Set in onPause only after a send was started; onResume then restarts sending, and
	 * connectionDevice uses it to skip the spoken prompt.
	 */
	private boolean hasPause;
	private boolean isTryAgain;
	/**
	 * Guards startSendSoundWave so later connect clicks only refresh ssid, pwd and the saved
	 * password, without starting another send.
	 */
	private boolean isStart;
	/**
	 * Becomes true on the first connect click and stays true; onPause and onDestroy stop the
	 * senders only when it is set.
	 */
	private boolean hasSend;
	private String pwd;
	private String ssid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keerper_voice_wave);
		mPreferenceUtil = PreferenceUtil.getInstance();
		mPreferenceUtil.init(this);
		object = new Object();	
		initView();
	}
	
	/**
	 * Rebuilds the scan list on each resume: when the admin returns no results the list becomes
	 * empty rather than null, so the adapter shows zero rows, and a new adapter is attached every
	 * time.
	 */
	public void initWiFiList(){
		wifiAdmin = new WifiAdmin(this);
		wifiAdmin.startScan();		
		if (!wifiAdmin.isWifiEnabled()){
			ToastUtils.showShort(KeerperVoiceWaveActivity.this,""+getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
		}else
			wifiAdmin.startScan();				
		if(wifiAdmin.getWifiList() != null && wifiAdmin.getWifiList().size() > 0){
			wifiList = wifiAdmin.getWifiList();
		}else{
			wifiList = new ArrayList<ScanResult>();
		}		
		mAdapter = new WifiListAdapter(this);
		mWifiList.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		initWiFiList();
		// mDone and mThread are reset first because connectionDevice treats mDone == true as a
		// request to stop; without the reset, resuming would end the send instead of restarting
		// it.
		if(hasPause && !hasFinish){//not finish
			mDone = false;
			mThread = null;
			connectionDevice();
		}
		String wifiname = wifiAdmin.getSSID();
		if(wifiname != null && wifiname.startsWith("\"") && wifiname.length() > 2){
		}		
		// The password field is filled from the preference stored under the current network name,
		// then showSavePwd reads it again by the name field's text and sets the save toggle to
		// match.
		wifi_pwd_edit.setText(mPreferenceUtil.getString(wifiname));
		wifi_name_edit.setText(""+wifiname);
		showSavePwd();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Senders are stopped only when a send was started; hasPause tells onResume that it must
		// restart it.
		if(hasSend){
			mRunning = false;
			WiFiDirectConfig.StopConfig();
			if (mHelper != null)
				mHelper.StopListen();
			if (player != null)
				player.stop();
			if (mMultiCast != null)
				mMultiCast.running = false;
			hasPause = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.i("wifi","退出窗口1");
		// Besides stopping the same senders as onPause, releases the prompt MediaPlayer so it is
		// not held after the screen closes.
		if(!hasSend){
		}else{
			mRunning = false;
			if (alarmAudio != null) {
				alarmAudio.stop();
				alarmAudio.release();
				alarmAudio = null;
			}
			mDone = false;
			mThread = null;
			WiFiDirectConfig.StopConfig();
			if (mHelper != null)
				mHelper.StopListen();
			if (player != null)
				player.stop();
			if (mMultiCast != null)
				mMultiCast.running = false;
		}
		finish();
		super.onDestroy();
	}
	/**
	 * Access points reported through the WifiApManager callback; each callback replaces the whole
	 * list.
	 */
	private ArrayList<AVIOCTRLDEFs.SWifiAp> mSWifiApWifiList;
	private void startSendSoundWave() {
		wifiAdmin = new WifiAdmin(this);
		mSWifiApWifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
		
		// initView set the frame view's background to keeper_send_sound_wave2; this cast needs it
		// to be an animation drawable, or a ClassCastException is thrown here.
		mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
		mIvFrameAnim.start();
		connectionDevice();
		
		WifiApManager.getInstance().setCallback(new SWifiApCallback() {
			
			@Override
			public void getSWifiApCallback(List<AVIOCTRLDEFs.SWifiAp> list) {
				mSWifiApWifiList.clear();
				mSWifiApWifiList.addAll(list);
			}
		});
	}

	// 对WiFi名称的字节和密码的字符逐位异或，求校验值
	public int getCRC(String username, String psswd) {
		// Example: name "ab" (bytes 0x61, 0x62) and password "c" (0x63) give 0x61 ^ 0x63 = 0x02,
		// then 0x02 ^ 0x62 = 0x60, so 96; past its end, the shorter input contributes 0.
		int internal = 0;
		int name_Len = username.getBytes().length;
		int pwd_Len = psswd.length();
		
		int len = Math.max(name_Len, pwd_Len);
		for (int i=0; i<len; i++) {
			int yM, yN;

			yM = 0;
			yN = 0;

			if(i < name_Len)
				yN = username.getBytes()[i] & 0xFF;
			if (i < pwd_Len)
				yM = (int) psswd.charAt(i);
			internal = internal ^ yN ^ yM;
		}
		return internal;
	}
	
	//自动把音量设为最大音量的一半
	public void autoSetAudioVolumn() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// Example: with a maximum of 15 the stream is set to 7, because 7.5 is truncated; flag 0
		// changes it without showing the volume panel.
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float percentage = 0.5f;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) (max * percentage), 0);
	}
	/**
	 * True while credentials are being sent; the send loop, the mThread loop and the delayed tone
	 * all check it, and they stop or skip once it is false.
	 */
	private boolean mRunning;
	private String content;
	
	/**
	 * Builds the text encoded into tones: a length digit for the name, the name, a length digit
	 * for the password, the password, then the value ByteUtil.htonl gives for the socket source
	 * address as eight lowercase hex digits.
	 */
	private String getSendData(String username, String psswd) {
		int name_Len = username.length();
		int pwd_Len = psswd.length();
		int len = 128;
		int value = 0;
		int srcIp = 0;
		
		// The body runs once, since value becomes 24240 on the first pass; it waits 200 ms before
		// reading the source address.
		while(value == 0){//等待200毫秒后获取IP
			try {
				Thread.sleep(200);
			} catch (Exception e) {
			}
			value = 24240;
			srcIp = WiFiDirectConfig.GetSocketSrcIPAddr();

		}
		char[] str = new char[len];

		// The buffer starts all zero so trim drops the unused tail; connectionDevice rejects
		// totals of 120 or more, so the highest index written stays inside the 128 slots.
		for (int j=0; j<len; j++) {
			str[j] = (char) 0;
		}
		// Length digits are offset by 48, so a length of 2 becomes '2'; lengths of 10 or more
		// become the characters after '9', such as ':' for 10.
		str[0] = (char) (name_Len + 48);
		char[] urlbyte = username.toCharArray();
		for (int j=0; j<name_Len; j++) {
			str[1 + j] = urlbyte[j]; // 1
		}
		str[name_Len + 1] = (char) (pwd_Len + 48);
		if (pwd_Len > 0) {
			char[] pwdbyte = psswd.toCharArray();
			for (int j=0; j<pwd_Len; j++) {
				str[name_Len + 1 + 1 + j] = pwdbyte[j]; // 1 1
			}
		}

		String sIP = ((srcIp >> 24) & 0xff) + "." +
				     ((srcIp >> 16) & 0xff) + "." +
				     ((srcIp >> 8) & 0xff) + "." +
				     ((srcIp) & 0xff);		
		
		// Example: name "ab" and password "12" give "2ab212" followed by the eight hex digits.
		String ssid_key = String.format("%s%08x",
				new String(str).trim(), ByteUtil.htonl(srcIp));
		
		LogHelper.v("token ", "ssidkey length " + ssid_key.length());
		return ssid_key;
	}
	
	@SuppressLint("HandlerLeak")
	private void connectionDevice() {//发送wifi名称和密码
		// Rejects the send when the name's bytes plus the password's characters reach 120, which
		// also keeps getSendData inside its buffer.
		int name_len = ssid.getBytes().length;
		int pwd_len = pwd.length();
		if(name_len+pwd_len>=120){
			getHelper().showMessage(R.string.wifiMingChengHMMZZDBXXY120GZF);
			return;
		}
		WiFiDirectConfig.StartnetConfig("", ssid, pwd, 50000);

		// mDone is true while a send set up here is active, so calling again with it set takes the
		// stop branch instead.
		if (!mDone) {
			if (alarmAudio != null) {
				alarmAudio.stop();
				alarmAudio.release();
				alarmAudio = null;
			}

			// The spoken prompt plays on a first send, on a retry or after a finish, but not on
			// the restart from onResume, which leaves hasPause true.
			if (!hasPause || isTryAgain || hasFinish) {//初次发送，提示连接正在与设备连接中
				if (UbiaApplication.isChinaSetting()) {
					alarmAudio = MediaPlayer.create(this, R.raw.connecting_ch2);
				} else {
					alarmAudio = MediaPlayer.create(this, R.raw.connecting);
				}

				alarmAudio.setLooping(false);
				alarmAudio.start();
			}

			socket_src_ipaddr = WiFiDirectConfig.GetSocketSrcIPAddr();
			// Header of '=' (character 61), then the name's and the password's byte lengths as
			// digits offset by 48, the checksum as two hex digits and the converted address as
			// eight.
			content = String.format(
					"%c%c%c%02x%08x",
					61, // 1
					ssid.getBytes().length + 48, // 1
					pwd.getBytes().length + 48,// 1
					getCRC(ssid, pwd), // 2
					ByteUtil.htonl(socket_src_ipaddr)); // 4

			int mMutilcHeader = 0x08;
			mMultiCast.running = true;
			// Example: password "12345678" gives "0808" + "12345678" + the eight hex digits of the
			// address.
			mMultiCastkey = String.format("%02x%02x%s%08x",
					pwd.getBytes().length, // 1
					mMutilcHeader, // 1
					pwd, // n
					ByteUtil.htonl(socket_src_ipaddr));

			// The name gets the same length and header prefix with a zero address, so "home" gives
			// "0408home00000000".
			mMultiCastssid = String.format("%02x%02x%s%08x",
					ssid.getBytes().length, mMutilcHeader, ssid, 0, 0);

			autoSetAudioVolumn();

			mRunning = true;
			// Each pass calls start2, then waits 2, 5 and 7 seconds, about 14 in all, checking
			// mRunning between waits; because it holds object, a thread from a later call waits
			// until this one leaves its loop.
			new Thread() {
				public void run() {
					synchronized (object) {
						while (mRunning) {
							if (mRunning) {
								if (mRunning) {
									mMultiCast.start2(mMultiCastssid,
											mMultiCastkey);
									LogHelper.e("smart", "StartSmartConnection 一键配置mMultiCastssid："
											+ mMultiCastssid);
									try {
										sleep(2 * 1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									if (mRunning) {
										if (mRunning) {
											try {
												sleep(5 * 1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											if (!mRunning)//停止语音
												break;

											mMultiCast.running = false;
											if (!mRunning)
												break;
											try {
												sleep(7 * 1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										} else
											break;
									} else
										break;
								} else
									break;
							} else
								break;
						}
					}
				};
			}.start();

			player = MyVoicePlayer.getInstance();
			// The tone starts two seconds later and only if sending is still on; the 19
			// frequencies run from 4000 to 6700 in steps of 150.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (mRunning) {
						int[] freqs = new int[19];
						for (int i = 0; i < freqs.length; i++)
							freqs[i] = 4000 + i * 150;
						player.setFreqs(freqs);
						String str = DataEncoder.encodeString(getSendData(ssid,pwd));
						player.play(str, 300, 3000);
					}
				}
			}, 2000);

			isTryAgain = false;
			hasFinish = false;

			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			
			mHelper = new UDPHelper(24240, wm);

			// Replies arrive through this callback; message 2 carries the device UID under the key
			// "UID".
			mHelper.setCallBack(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 2:
						Bundle bd = msg.getData();
						String sUID = bd.getString("UID");
						
							mDone = false;
							mThread = null;
							mRunning = false;

							WiFiDirectConfig.StopConfig();
							if (mHelper != null)
								mHelper.StopListen();
							if (player != null)
								player.stop();

							if (mMultiCast != null)
								mMultiCast.running = false;
							
							// The success message is queued before intent33 is built, but its
							// one-second delay means the intent exists when the handler starts it;
							// the setup screen gets the UID, "admin" as selectPWD and isOne true.
							handler.sendEmptyMessageDelayed(CONNECT_NVR_SUCCESS,1000);
							intent33 = new Intent();
							intent33.setClass(KeerperVoiceWaveActivity.this,
									ConfigAddDeviceInfoActivity.class);
							intent33.putExtra("SCANRESULT_STR", sUID);
							intent33.putExtra("selectPWD", "admin");
							intent33.putExtra("isOne", true);
						break;

					default:
						break;
					}
				}
			});
			// Set before listening starts, so any later call takes the stop branch until onResume
			// or a reply clears it.
			mDone = true;
			mHelper.StartListen();
			hasPause = false;
			if (mThread == null) {
				// Sleeps in 32.2-second steps while both mDone and mRunning hold, and ends on the
				// first check that finds mRunning false.
				mThread = new Thread() {
					public void run() {
						while (mDone) {
							if (mRunning) {
								{
									try {
										sleep(32200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							} else
								break;
						}
					};

				};
				mThread.start();
			}
		} else

		{
			// Stop branch: clears the same state and senders as the success path.
			mDone = false;
			mThread = null;
			mRunning = false;

			WiFiDirectConfig.StopConfig();
			if (mHelper != null)
				mHelper.StopListen();
			if (player != null)
				player.stop();

			if (mMultiCast != null)
				mMultiCast.running = false;
		}

	}
	
	private boolean isSavePwd;
	/**
	 * 显示保存密码图片
	 */
	public void showSavePwd(){
		// A non-empty saved password for the typed name turns the save toggle on and fills the
		// field; otherwise the toggle goes off and the field is cleared.
		String wifi_name = wifi_name_edit.getText().toString();
		String pwd = mPreferenceUtil.getString(wifi_name); 
		if(!StringUtils.isEmpty(pwd)){
			isSavePwd = true;
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
			wifi_pwd_edit.setText(pwd);
		}else{
			isSavePwd = false;
			wifi_pwd_edit.setText("");
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);;
		}
	}
	
	public void initView(){
		title_rel = (RelativeLayout)findViewById(R.id.title_father);
		if(!UIFuntionUtil.isKeeperplus()){
			title_rel.setBackgroundColor(getResources().getColor(R.color.ap_titile_color));
		}
		title_line = (View)findViewById(R.id.title_line);
		title_line.setVisibility(View.GONE);
		back = (ImageView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ShengBoLianJie));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		exchange_wifi_ll = (LinearLayout)findViewById(R.id.exchange_wifi_ll);
		exchange_wifi_ll.setOnClickListener(this);
		wifi_name_edit = (EditText)findViewById(R.id.wifi_name_edit);
		wifi_pwd_edit = (EditTextDrawable)findViewById(R.id.wifi_pwd_edit);
		camera_reset_next = (TextView)findViewById(R.id.camera_reset_next);
		mWifiList = (ListView) findViewById(R.id.wifi_listview);
		wifi_arrow = (ImageView) findViewById(R.id.wifi_arrow);
		wifi_arrow_ll = (LinearLayout) findViewById(R.id.wifi_arrow_ll);
		mIvFrame = (ImageView) findViewById(R.id.tip_bg_iv3);
		mIvFrame.setBackgroundResource(R.drawable.keeper_send_sound_wave2);
		save_wifi_pwd_ll = (LinearLayout) findViewById(R.id.save_wifi_pwd_ll);
		save_wifi_pwd_img = (ImageView) findViewById(R.id.save_wifi_pwd_img);
		
		save_wifi_pwd_ll. setOnClickListener(this);		
		wifi_arrow_ll.setOnClickListener(this);
		camera_reset_next.setOnClickListener(this);
		
		// Adds show and hide behaviour to the password field using the two eye drawables.
		PasswordUnSeeUtil mPasswordUnSeeUtil = new PasswordUnSeeUtil(this, wifi_pwd_edit);
		mPasswordUnSeeUtil.pwdUnSee(R.drawable.add_icon_new_seen, R.drawable.add_icon_new_unseen);
		// Leaving the name field reloads the saved password for whatever name was typed.
		wifi_name_edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					showSavePwd();
				}
				
			}
			
		});
	}
	
	
	@Override
	public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.camera_reset_next://连接,开始发送wifi名称和密码
				// Both values are trimmed before use; with the save toggle off an empty string is
				// stored, which showSavePwd later reads as nothing saved.
				ssid = wifi_name_edit.getText().toString().trim();
				pwd = wifi_pwd_edit.getText().toString().trim();
				if(StringUtils.isEmpty(ssid))
				{
					ToastUtils.show(KeerperVoiceWaveActivity.this, getString(R.string.QingXuanZeYaoLianJieDWiFi),Toast.LENGTH_SHORT);
					return; 
				}
				if(isSavePwd)
					mPreferenceUtil.putString(ssid, pwd);
				else {
					mPreferenceUtil.putString(ssid, "");
				}
				hasSend = true;
				//显示动画
				if(!isStart){
					startSendSoundWave();
				}
				isStart = true;		    
				break;
			case R.id.save_wifi_pwd_ll:
				isSavePwd = isSavePwd ? false : true;
				if(isSavePwd)
					save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
				else 
					save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
				break;
				//点击右边的三角
			case R.id.wifi_arrow_ll:
				isShowWiFiList = isShowWiFiList?false:true;
				if(isShowWiFiList){
					mWifiList.setVisibility(View.VISIBLE);
				}else{
					mWifiList.setVisibility(View.GONE);
				}
				break;
			case R.id.exchange_wifi_ll://去设置界面连接WiFi
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				break;
			}
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1114 from the setup screen started with request 1113 is passed on to this
		// screen's caller, and this screen closes.
		if(resultCode == 1114 && requestCode == 1113){
			setResult(1114,data);
			finish();
		}
	}

	/**
	 * Shows scan results in the drop-down list; tapping a row copies its SSID and any saved
	 * password into the fields and hides the list.
	 */
	private class WifiListAdapter extends BaseAdapter {
		private Context mContext;

		public WifiListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return wifiList != null ? wifiList.size() : 0;
		}

		@Override
		public ScanResult getItem(int position) {
			// Returns null past the end of the list instead of throwing.
			return wifiList != null && wifiList.size() > position ? wifiList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: the holder is made once per inflated view and read back from its
			// tag afterwards.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_wifi_list,
						null);
				holder = new ViewHolder();
				holder.wifissid = (TextView) convertView
						.findViewById(R.id.tv_wifi_ssid);
				holder.needPwd = (ImageView) convertView
						.findViewById(R.id.iv_wifi_needpwd);
				holder.level = (ImageView) convertView
						.findViewById(R.id.iv_wifi_level);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ScanResult sr = getItem(position);
			if (sr != null) {
				holder.wifissid.setText(sr.SSID);//wifi名称
				holder.level.setBackgroundResource(NetworkUtil
						.getWifiLevelRes(sr.level));
			}
			int defendType = ENC_TYPE.getSecurity(sr);
			// A security type of 0 hides the lock icon; any other type shows it.
			if (defendType == 0) {
				holder.needPwd.setVisibility(View.GONE);
			} else {
				holder.needPwd.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCurSelectedScanResult = getItem(position);//wifi
					wifi_pwd_edit.setText(mPreferenceUtil.getString(mCurSelectedScanResult.SSID));//密码
					wifi_name_edit.setText(mCurSelectedScanResult.SSID);//wifi名
					mWifiList.setVisibility(View.GONE);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView needPwd;
			TextView wifissid;
			ImageView level;
		}
	}

	/**
	 * Lock held by the send loop for its whole run.
	 */
	private Object object;
	private UDPHelper mHelper;
	private String mMultiCastkey;
	private String mMultiCastssid;
	private int socket_src_ipaddr;

	/**
	 * Created with the activity and reused by every send; its running flag is set and cleared
	 * around each send.
	 */
	private DeviceDiscovery mMultiCast = new DeviceDiscovery();
	private WifiAdmin wifiAdmin;
	boolean mDone = false;
	MediaPlayer alarmAudio;
	private VoicePlayer player;

	private AnimationDrawable mIvFrameAnim;
	
	/**
	 * Main-thread handler; CONNECT_NVR_SUCCESS stops all senders again and opens the prepared
	 * setup intent with request code 1113.
	 */
	private Handler handler = new Handler() {
		byte[] src = null;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
	
			case CONNECT_NVR_SUCCESS:
				mRunning = false;				
				WiFiDirectConfig.StopConfig();
				if (mHelper != null)
					mHelper.StopListen();
				if (player != null)
					player.stop();

				if (mMultiCast != null)
					mMultiCast.running = false;
				startActivityForResult(intent33, 1113);
				
				break;
			default:
				break;
			}
		}
	};

}
