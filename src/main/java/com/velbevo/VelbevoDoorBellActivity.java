/*
 * Screen for one device that shows its battery, Wi-Fi state and a merged, sorted list of bell and
 * lock log entries, and offers live view, settings, lock opening and an OSS page. onCreate reads
 * the device identity from the Intent extras and registers the activity with the
 * CPPPPIPCChannelManagement singleton. onResume installs the log and Wi-Fi list callbacks and then
 * issues the requests. Replies come back through callback methods and are forwarded as Messages to
 * mHandler, which buffers log entries until an end marker, merges them into
 * mDevice.mDoorBellLogList and refreshes the adapter. The live, settings and lock buttons either
 * start a connection thread or, when myCamera reports status 2, open the matching screen or send
 * the command.
 */
package com.velbevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wifiap.manager.WifiApManager;
import com.wifiap.callback.SWifiApCallback;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.StartPPPPThreadOne;
import com.sylato.BridgeService;
import com.sylato.DeviceIpcSettingActivity;
import com.sylato.LiveViewIPCActivity;
import com.sylato.MyCamera;
import com.sylato.adapter.VelbevoDoorBellLogAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.DoorBellLogCallBack;
import com.sylato.manager.callbackif.DoorBellLogInterface;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.NetworkUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.dpUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VelbevoDoorBellActivity extends BaseActivity implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface{
	private ImageView back;
	
	private TextView door_bell_wifi_img;
	
	private TextView title;
	private ImageView pir_battry_img;
	private TextView new_watch_live_tv;
	private TextView more_tv;
	private LinearLayout bottom_ll;
	private ListView doorbell_log_lv;
	private VelbevoDoorBellLogAdapter mVelbevoDoorBellLogAdapter;
	private LinearLayout doorbell_setting_ll,doorbell_oss_ll,doorbell_openclock_ll;
	
	private int camera_channel;
	private String view_acc,viewPassword;
	private String mDevUUID;
	private String mDevUID;
	private String dev_nickName;
	private String mConnStatus;
	private DeviceInfo mDevice;
	/**
	 * Per-load buffer of bell log entries: it gets one entry per DOORBELLLOG message, is copied
	 * into mDevice.mDoorBellLogList on ADDLOG and is then cleared, so it only holds the batch
	 * still arriving.
	 */
	private List<DoorBellLog> mDoorBellLogList = new ArrayList<DoorBellLog>();
	/**
	 * Same buffering role for fingerprint lock entries, flushed on FINGERLOCKLOG.
	 */
	private List<DoorBellLog> mFingerLockLogList = new ArrayList<DoorBellLog>();
	private Date mDate;
	/**
	 * startTime and endTime are epoch seconds that bound today in local time and form the window
	 * passed to getDoorBellLogs; millisecond is the time since local midnight used to derive them.
	 */
	private int startTime,endTime,millisecond;
	private String key;
	private boolean isRunning;
	/**
	 * Channel-level camera object for the same UID; its connectionStatus, not mDevice's, decides
	 * whether live view, settings and lock opening may go ahead.
	 */
	private MyCamera myCamera;
	/**
	 * Set from msg.obj in Wi-Fi state 3; wifiLockShow compares each AP's SSID against it.
	 */
	private String mCurSSID;
	/**
	 * Latest AP list from WifiApManager, replaced as a whole on each callback.
	 */
	private List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();

	/**
	 * Reads the extras, computes today's log window and registers this activity as both the
	 * system-parameter callback and the play interface of the channel manager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_velbevo_doorbell);
		initView();
		
		Bundle bundle = getIntent().getExtras();  
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");
		mConnStatus = bundle.getString("conn_status");
		dev_nickName = bundle.getString("dev_nickName");
		view_acc = bundle.getString("view_acc");
		viewPassword = bundle.getString("viewPassword");
		camera_channel = bundle.getInt("camera_channel"); 
		dev_nickName = bundle.getString("dev_nickName");
		// mDevice comes from the main fragment's device lookup; the code below checks it for null
		// before most uses.
		mDevice = MainCameraFragment.getexistDevice(mDevUID);
		mDate = new Date();
		// Milliseconds since local midnight. At 14:30:15 this is (14*3600 + 30*60 + 15) * 1000 =
		// 52,215,000.
		millisecond=(mDate.getHours() * 3600 + mDate.getMinutes() * 60 + mDate.getSeconds()) * 1000;
		// Subtracting that from now and dividing by 1000 gives today's local midnight in epoch
		// seconds; endTime adds 86,400 seconds to cover the whole day.
		startTime = (int) ((System.currentTimeMillis() - millisecond) / 1000);
        endTime = startTime + 24 * 60 * 60 ;
        key = DateUtils.getLocalTime(System.currentTimeMillis());
        myCamera = CPPPPIPCChannelManagement.getInstance().getexistCamera(mDevUID);
		initView();
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
	}
	/**
	 * Binds the views, sets the listeners and picks the live button text from
	 * mDevice.connectionStatus; it can run more than once, and each call creates a fresh adapter.
	 */
	public void initView()
	{

		if (!UIFuntionUtil.blueTitleBar()) {
			findViewById(R.id.title_father).setBackgroundColor(getResources().getColor(R.color.bg5));
		}
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(dev_nickName);
		findViewById(R.id.left_ll).setOnClickListener(this);
		pir_battry_img = (ImageView) findViewById(R.id.door_bell_battery_img);
		
		new_watch_live_tv = (TextView) findViewById(R.id.watch_live_tv);
		door_bell_wifi_img = (TextView) findViewById(R.id.door_bell_wifi_img);
		
		new_watch_live_tv.setOnClickListener(this);
		more_tv = (TextView)findViewById(R.id.more_tv);
		more_tv.setOnClickListener(this);

		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);
		if(mDevice != null)
		{
			// Status 2 gets R.string.GuanKanShiShiHuaMian; status 0 and every other value get
			// R.string.SheBeiXiuMianHuanXingZ.
			if(mDevice.connectionStatus == 2)
			{
				new_watch_live_tv.setText(getString(R.string.GuanKanShiShiHuaMian));
			}
			else if(mDevice.connectionStatus == 0)
			{
				new_watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));

			}
			else
			{
				new_watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
			}
		}
		
		doorbell_log_lv = (ListView)findViewById(R.id.doorbell_log_lv);
		mVelbevoDoorBellLogAdapter = new VelbevoDoorBellLogAdapter(this);
		doorbell_log_lv.setAdapter(mVelbevoDoorBellLogAdapter);
		doorbell_setting_ll = (LinearLayout)findViewById(R.id.doorbell_setting_ll);
		doorbell_oss_ll = (LinearLayout)findViewById(R.id.doorbell_oss_ll);
		doorbell_openclock_ll = (LinearLayout)findViewById(R.id.doorbell_openclock_ll);
		if(mDevice !=null){
			if(mDevice.getFgSupportOssServer() !=1){
			}
		}
		// The OSS entry is made visible whatever getFgSupportOssServer returns.
		doorbell_oss_ll.setVisibility(View.VISIBLE);
		
		 
		// Every row opens the same log-info screen with the whole DeviceInfo; the clicked position
		// is not passed on.
		doorbell_log_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(VelbevoDoorBellActivity.this, VelbevoDoorBellLogInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("deviceInfo", mDevice);
					intent.putExtras(bundle);
					startActivity(intent);
				}});
		
		doorbell_setting_ll.setOnClickListener(this);
		doorbell_openclock_ll.setOnClickListener(this);
		doorbell_oss_ll.setOnClickListener(this);
	}
	
	/**
	 * Sets the device sleep time back to 10 after onResume set it to 200, detaches this activity
	 * from the channel manager and clears the log callback.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID, 10);
		CPPPPIPCChannelManagement.getInstance().unsetPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(null);
		DoorBellLogCallBack.getInstance().setCallback(null);
		mHandler.removeCallbacks(null);
		isRunning = false;
		// Drops the pending what=3 message that ADDLOG schedules 500 ms after each bell log load.
		mHandler.removeMessages(3);
		mHandler.removeCallbacks(null);

	}
	
	/**
	 * Clears the running flag and the same delayed what=3 message; the callbacks stay registered
	 * until onDestroy.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		isRunning = false;
		mHandler.removeMessages(3);
	}

	/**
	 * Installs the log and Wi-Fi AP callbacks. onResume calls it before it issues any request, so
	 * the replies have a listener. Apart from setDate, each reply is only posted to mHandler, so
	 * lists and views change only in handleMessage.
	 */
	public void setCallBack()
	{
		DoorBellLogCallBack.getInstance().setCallback(new DoorBellLogInterface(){

			@Override
			public void getDoorBellLog(boolean isSuccess, boolean isEnd,
					DoorBellLog log) {
				if(isSuccess)
				{
					// On isEnd the log argument is not used and only the flush message is sent;
					// otherwise the entry gets setDate() before it is queued.
					if(isEnd)
					{
						mHandler.sendEmptyMessage(ADDLOG);
					}
					else
					{
						Message msg = mHandler.obtainMessage(DOORBELLLOG);
						log.setDate();
						msg.obj = log;
						mHandler.sendMessage(msg);
					}
				}
				else
				{
					mHandler.sendEmptyMessage(0);
				}
				
			}

			@Override
			public void getFingerLockLogs(boolean isSuccess, boolean isEnd,
					DoorBellLog log) {
				if(isSuccess)
				{
					if(isEnd)
					{
						mHandler.sendEmptyMessage(FINGERLOCKLOG);
					}
					else
					{
						Message msg = mHandler.obtainMessage(FINGERLOCKINFO);
						log.setDate();
						msg.obj = log;
						mHandler.sendMessage(msg);
					}
				}
				else
				{
					mHandler.sendEmptyMessage(0);
				}
			}});
		// Each AP list replaces m_wifiList, the manager is released after the delivery, and WIFIS
		// makes the handler run wifiLockShow.
		WifiApManager.getInstance().setCallback(new SWifiApCallback(){

			@Override
			public void getSWifiApCallback(List<AVIOCTRLDEFs.SWifiAp> wifiList) {
				m_wifiList.clear();
				m_wifiList.addAll(wifiList);
				WifiApManager.getInstance().release();
				mHandler.sendEmptyMessage(WIFIS);
				
			}});
	}
	
	/**
	 * Finds the first AP whose SSID bytes, read as a string, equal mCurSSID and sets the Wi-Fi
	 * view background from its signal level; an empty mCurSSID or no match leaves the view
	 * unchanged.
	 */
	private void wifiLockShow() {
		for (int i = 0; i < m_wifiList.size(); i++) {
			AVIOCTRLDEFs.SWifiAp ap = m_wifiList.get(i);
			if(StringUtils.isEmpty(mCurSSID))
			{
				break;
			}
			else
			{
				if(mCurSSID.equals(StringUtils.getStringFromByte(ap.ssid)))
				{
					door_bell_wifi_img.setBackgroundResource(NetworkUtil.getCurWifiLevel(ap.signal));
					break;
				}
			}
		}
	}
	
	/**
	 * Passes mDevice to BaseActivity's onResume, shows a toast for status 12 or the connecting
	 * text for status 0, then asks again for battery, Wi-Fi state, logs and advance info each time
	 * the screen comes back to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume(mDevice);
		if(mDevice != null)
		{
			if(mDevice.connectionStatus == 12)
			{
				int resid=R.string.SheBeiXiuMianHuanXingZ;
				ToastUtils.showShort(this, getString(resid));
			}
			else if(mDevice.connectionStatus == 0)
			{
				new_watch_live_tv.setText(getString(R.string.ZhengZaiLianJie));

			}
		}
		
		// setCallBack must run before getDoorBellLogs and getFingerLockLogs below so that their
		// replies find a listener.
		setCallBack();
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		CPPPPIPCChannelManagement.getInstance().setPlayInterface(this);
		CPPPPIPCChannelManagement.getInstance().getDoorbellBattery(mDevUID);
		CPPPPIPCChannelManagement.getInstance().getWifiState(mDevUID);
		if(mDevice != null)
		{
			// All three lists are emptied before a new request; without this, each resume would
			// append the same day's entries again.
			mDevice.mDoorBellLogList.clear();
			mDoorBellLogList.clear();
			mFingerLockLogList.clear();
			CPPPPIPCChannelManagement.getInstance().getDoorBellLogs(mDevUID,startTime, endTime,mDevice.getOssData());
			CPPPPIPCChannelManagement.getInstance().getFingerLockLogs(mDevUID);
		}
		CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevUID);
		// Sleep time is 200 while this screen is visible; onDestroy sets it back to 10.
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID, 200);
		isRunning = true;
		mHandler.removeMessages(3);
		
	}
	
	
	/**
	 * The live, settings and lock actions share one gate. When mDevice exists with a status other
	 * than 2 or 0, a StartPPPPThreadOne run starts on a new thread, with a toast for status 12,
	 * and nothing else happens. Otherwise the action needs myCamera with status 2, or a toast is
	 * shown. Example: mDevice status 0 and myCamera status 2 opens live view.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.left_ll:
			finish();
			break;
		case R.id.more_tv:
			Intent intent = new Intent(VelbevoDoorBellActivity.this, VelbevoDoorBellLogInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("deviceInfo", mDevice);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.watch_live_tv:
			if(mDevice != null && mDevice.connectionStatus != 2 && mDevice.connectionStatus != 0)
			{
				try {
				    Thread thread = new Thread(new StartPPPPThreadOne(mDevice));
				    thread.start();
				} catch (Exception e2) {
				}
				
				if(mDevice.connectionStatus == 12)
				{
					int resid=R.string.SheBeiXiuMianHuanXingZ;
					ToastUtils.showShort(this, getString(resid));
				}
			}
			else
			{
				if(myCamera != null && myCamera.connectionStatus == 2)
				{
					// Starts the stream on channel 1 before opening LiveViewIPCActivity. That
					// screen gets the same identity extras, the password under "view_pwd",
					// isdoolbeel set to 100, and, when showCallingViewLive() is true,
					// isReceiveCall 1 and isLive true.
					CPPPPIPCChannelManagement.getInstance().StartPPPPLivestream(mDevUID, 1);
					bundle = new Bundle();
					bundle.putString("dev_uid", mDevUID);
					bundle.putString("dev_uuid", mDevUUID);
					bundle.putString("dev_nickName", dev_nickName);
					bundle.putString("conn_status",mConnStatus);
					bundle.putString("view_acc", view_acc);
					bundle.putString("view_pwd", viewPassword); 
					bundle.putInt("camera_channel", camera_channel);
					bundle.putInt("isdoolbeel", 100);
					if (UIFuntionUtil.showCallingViewLive()) {
						bundle.putInt("isReceiveCall", 1);
						bundle.putBoolean("isLive", true);
					}
					intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(VelbevoDoorBellActivity.this, LiveViewIPCActivity.class);
					startActivity(intent);
				}
				else
				{
					ToastUtils.showShort(this, getString(R.string.SheBeiXiuMianHuanXingZ));
				}
			}
			break;
		case R.id.doorbell_setting_ll:
			if(mDevice != null && mDevice.connectionStatus != 2 && mDevice.connectionStatus != 0)
			{
				try {
				    Thread thread = new Thread(new StartPPPPThreadOne(mDevice));
				    thread.start();
				} catch (Exception e2) {
					
				}
				
				if(mDevice.connectionStatus == 12)
				{
					int resid=R.string.SheBeiXiuMianHuanXingZ;
					ToastUtils.showShort(this, getString(resid));
				}
			}
			else
			{
				if(myCamera != null && myCamera.connectionStatus == 2)
				{
					// myCamera has status 2 here, but mDevice can still be null, in which case
					// nothing opens.
					if(mDevice != null)
					{
						Intent intent2 = new Intent();
						Bundle bundle2 = new Bundle();
						bundle2.putString("dev_uuid", mDevUUID);
						bundle2.putString("dev_uid", mDevUID);
						// "From" carries this class's simple name to DeviceIpcSettingActivity.
						bundle2.putString("From", this.getClass().getSimpleName());
						intent2.putExtras(bundle2);
						intent2.setClass(this, DeviceIpcSettingActivity.class);
						startActivity(intent2);
					}
				}
				else
				{
					ToastUtils.showShort(this, getString(R.string.SheBeiXiuMianHuanXingZ));
				}
				
			}
			break;
			
			case R.id.doorbell_openclock_ll:
				if(mDevice != null && mDevice.connectionStatus != 2 && mDevice.connectionStatus != 0)
				{
					try {
					    Thread thread = new Thread(new StartPPPPThreadOne(mDevice));
					    thread.start();
					} catch (Exception e2) {
					}
					
					if(mDevice.connectionStatus == 12)
					{
						int resid=R.string.SheBeiXiuMianHuanXingZ;
						ToastUtils.showShort(this, getString(resid));
					}
				}
				else
				{
					if(myCamera != null && myCamera.connectionStatus == 2)
					{
						if(mDevice != null){
							CPPPPIPCChannelManagement.getInstance().openLock(mDevice.UID);
						}
					}
					else
					{
						ToastUtils.showShort(this, getString(R.string.SheBeiXiuMianHuanXingZ));
					}
					
				}
				break;
			
			case R.id.doorbell_oss_ll:
				// The OSS page has no connection check; it opens with the device's UID and UUID
				// whenever mDevice is set, with no transition animation.
				DeviceInfo dev = mDevice;
					Bundle bundle2 = new Bundle();
					if (null != dev) {
						bundle2.putString("dev_uid", dev.UID);
						bundle2.putString("dev_uuid", dev.UUID);
						Intent intent3 = new Intent();
						intent3.putExtras(bundle2);
						intent3.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent3.setClass(VelbevoDoorBellActivity.this,
								VelbevoDoorBellOSSInfoActivity.class);
						startActivity(intent3);
					}
				break;
		}
	}
	
	/**
	 * What codes for mHandler: each log pair is one entry versus the end of a batch. MSGWIFISTATE
	 * comes from getWifiState and WIFIS from the AP list callback. Code 3 is the delayed message
	 * posted by ADDLOG.
	 */
	private static final int DOORBELLLOG = 1,ADDLOG = 2,FINGERLOCKINFO = 4,FINGERLOCKLOG = 5,MSGWIFISTATE = 1112,WIFIS = 10241;
	// sent on connectivity changes; not handled by mHandler
	private static final int NETWORKCHANGE = 1111;
	/**
	 * Created on the main thread during construction, so it binds to the main Looper and
	 * handleMessage runs there; all list and view changes go through it.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				// Flushes the finished bell batch: appends it to the device list, sorts by
				// DoorBellLog's natural order and hands the result to the adapter.
				case ADDLOG:
					mDevice.mDoorBellLogList.addAll(mDoorBellLogList);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) bottom_ll.getLayoutParams();
					// The threshold counts only this batch, not the merged list. Five new entries
					// give a 13 dp top margin and a visible more_tv; four or fewer give 46 dp and
					// hide it.
					if(mDoorBellLogList.size() > 4)
					{
						param.topMargin = dpUtils.dp2px(VelbevoDoorBellActivity.this, 13);
						more_tv.setVisibility(View.VISIBLE);
					}
					else
					{
						param.topMargin = dpUtils.dp2px(VelbevoDoorBellActivity.this, 46);
						more_tv.setVisibility(View.GONE);
					}
					Collections.sort(mDevice.mDoorBellLogList);
					mVelbevoDoorBellLogAdapter.setData(mDevice.mDoorBellLogList);
					// Emptied after the merge so the next load starts a fresh batch.
					mDoorBellLogList.clear();
					mHandler.sendEmptyMessageDelayed(3, 500);
					break;
					
				case DOORBELLLOG :
					DoorBellLog log = (DoorBellLog) msg.obj;
					mDoorBellLogList.add(log);
					break;
					
				// Merges lock entries. Unlike ADDLOG, the >4 test here counts the whole merged
				// list, so 3 lock entries plus 3 earlier bell entries make 6 and show more_tv.
				case FINGERLOCKLOG:
					mDevice.mDoorBellLogList.addAll(mFingerLockLogList);
					mVelbevoDoorBellLogAdapter.setData(mDevice.mDoorBellLogList);
					param = (LinearLayout.LayoutParams) bottom_ll.getLayoutParams();
					if(mDevice.mDoorBellLogList.size() > 4)
					{
						param.topMargin = dpUtils.dp2px(VelbevoDoorBellActivity.this, 13);
						more_tv.setVisibility(View.VISIBLE);
					}
					else
					{
						param.topMargin = dpUtils.dp2px(VelbevoDoorBellActivity.this, 46);
						more_tv.setVisibility(View.GONE);
					}
					// Sorting after the merge puts lock and bell entries into one order; setData
					// is then called again with the sorted list.
					Collections.sort(mDevice.mDoorBellLogList);
					mVelbevoDoorBellLogAdapter.setData(mDevice.mDoorBellLogList);
					mFingerLockLogList.clear();
					break;
					
				case FINGERLOCKINFO:
					DoorBellLog logs = (DoorBellLog) msg.obj;
					mFingerLockLogList.add(logs);
					break;
					
				case WIFIS:
					wifiLockShow();
					break;
				// arg1 holds the state code. States 0, 1, 2 and 4 set the text, 3 starts an AP
				// search, and any other value changes nothing.
				case MSGWIFISTATE:
					int state = msg.arg1;
					switch (state) {
					case 0:
						door_bell_wifi_img.setText(getText(R.string.BuZhiChiwifi));
						break;
					case 1:
						door_bell_wifi_img.setText(getText(R.string.WeiLianJie)+"WiFi");
						break;
					case 2:
						door_bell_wifi_img.setText("WiFi"+getText(R.string.LianJieZhong));
						break;
					case 3:
						// mCurSSID has to be set before the AP list arrives, because wifiLockShow
						// matches against it.
						mCurSSID = (String) msg.obj;
						// 开始搜索不同的SSID
						CPPPPIPCChannelManagement.getInstance().GetListWifiAp(mDevUID);
						break;
					case 4:
						door_bell_wifi_img.setText("WiFi"+getText(R.string.WIFILianJieSB));
						break;
					}
					break;
				}
			
			
			}
	};

	/**
	 * On a connectivity change, replaces any pending NETWORKCHANGE with one fresh message, so a
	 * burst of broadcasts queues only one.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
			{
				mHandler.removeMessages(NETWORKCHANGE);
				mHandler.sendEmptyMessage(NETWORKCHANGE);
			}
		}
	};

	/**
	 * Play and data callbacks this screen has no use for keep empty bodies; only
	 * callBackMessageNotify, CallBack_SetPIRParamCallback and getWifiState act.
	 */
	@Override
    public void callBaceVideoData(String did, byte[] data, int offset, int type, int width, int height, int len) {
    }

    @Override
    public void CallBack_SetSensorAddPreset(boolean isSuccess) {
    }

    @Override
    public void CallBack_DelSensorToPreset(boolean paramBoolean) {
    }
	@Override
	public void callBackAudioData(byte[] data, int len, int head,
			long timestamp) {
	}

	@Override
	public void callBackH264Data(String did, byte[] data, int offset, int type,
			int width, int height, int len,AVFrame avFrame) {
	}

	@Override
	public void playStartError(int errorCode) {

	}

	@Override
	public void callBackRecordFileSearchResult(String did, byte[] data,
			int number, long size, int startTime, int endTime, int count,
			int index) {
		
	}

	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {
		
	}

	@Override
	public void callBackGetSystemParamsResult(String did, int paramType,
			int result) {
		
	}

	/**
	 * Ignores notices when this activity is not the running one or did names another device. For
	 * msgType 0, param picks the live button text, and param 2 also asks again for battery, Wi-Fi
	 * state, logs and advance info.
	 */
	@Override
	public void callBackMessageNotify(final String did, final int msgType,
			final int param) {
		if (!MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName()) || !did.equals(mDevUID))
		{
			LogHelper.v("test", this.getClass().getSimpleName() +"return      callBackMessageNotify  msgType＝"+msgType+"   param＝"+param+"  did:"+did);
			return;
		}
		if(did != null && did.equalsIgnoreCase(mDevUID))
		{
			LogHelper.v("test", this.getClass().getSimpleName() +"   callBackMessageNotify  msgType＝"+msgType+"   param＝"+param+"  did:"+did);
			if(msgType == 0)
			{
				if(param == 2)
				{
					runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
							new_watch_live_tv.setText(getString(R.string.GuanKanShiShiHuaMian));
							CPPPPIPCChannelManagement.getInstance().getDoorbellBattery(mDevUID);
							// A queued Wi-Fi state from before this notice is dropped, so only the
							// reply to the new getWifiState updates the view.
							mHandler.removeMessages(MSGWIFISTATE);
							CPPPPIPCChannelManagement.getInstance().getWifiState(mDevUID);
							// With useKannSky() the log lists keep their current contents and no
							// logs are requested.
							if (UIFuntionUtil.useKannSky()) {
								
							}else if (mDevice != null) {
								mDevice.mDoorBellLogList.clear();
								mDoorBellLogList.clear();
								mFingerLockLogList.clear();
								CPPPPIPCChannelManagement.getInstance().getDoorBellLogs(mDevUID,startTime, endTime,mDevice.getOssData());
								CPPPPIPCChannelManagement.getInstance().getFingerLockLogs(mDevUID);
							}
							CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDevUID);
						}});
				}
				else if(param == 0)
				{
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							new_watch_live_tv.setText(getString(R.string.ZhengZaiLianJie));
						}});
					
				}
				else if(param == 8)
				{
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							new_watch_live_tv.setText(getString(R.string.MiMaCuoWu));
						}});
					
				}
				else if(param == 0)
				{
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							new_watch_live_tv.setText(getString(R.string.SheBeiXiuMianHuanXingZ));
						}});
					
				}
				else if(param == 12)
				{
					runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
							new_watch_live_tv.setText(getString(R.string.XiuMian));
						}});
				}
				else if(param == 7)
				{
					runOnUiThread(new Runnable(){
	
						@Override
						public void run() {
							new_watch_live_tv.setText(getString(R.string.LianJieShiBai));
						}});
				}
			}
		}
	}
	@Override
	public void Callback_GetPresetList(String did, int total, boolean is433) {
		
	}
	@Override
	public void callback_presetAddSuccess(boolean isOk) {
		
	}
	@Override
	public void callback_presetDelOneSuccess(boolean isOk) {
		
	}
	@Override
	public void callback_presetReSuccess(boolean isOk) {
		
	}
	@Override
	public void callback_GetPresetGuradsInfo(String did, String presetName,
			int type, int index, int channel) {
		
	}
	@Override
	public void callBackGetWIFIList(String did, byte[] data, int type) {
	}
	@Override
	public void callBack433Data(String did, byte[] data, int len, int head,
			int isDataVideo, int width, int height, int num, int type) {
	}
	@Override
	public void CallBack_SetMICParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetSpeakParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int cmd,
			int result) {
	}
	@Override
	public void CallBack_SetIRParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetIRLedParamCallback(String did, int cmd, int result) {
	}
	/**
	 * Filtered the same way as callBackMessageNotify; the view work is posted through
	 * runOnUiThread.
	 */
	@Override
	public void CallBack_SetPIRParamCallback(String did, final int cmd, final int result) {
		if (!MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName()) || !did.equals(mDevUID))
		{
			return;
		}
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				// battery level report
				if(mDevice != null && cmd == 0x2900)
				{
					// Battery level is the low byte of result: 0x0164 gives 0x64, which is 100. A
					// helper result of -1 leaves the icon unchanged.
					int battery = result & 0xff;
					int battry_img = AddDeviceDrawableHelper.getBattery_imgWithLock(battery);
					if(battry_img != -1 && !UIFuntionUtil.useKannSky() && pir_battry_img != null)
					{
						pir_battry_img.setImageResource(battry_img);
					}
				}
				else if(mDevice != null && result == 0x1242)
				{
	
					if(cmd == 0)
					{
						showToast(R.string.XiuGaiChengGong);
					}
					else
					{
						showToast(R.string.XiuGaiShiBai);
					}
				}
			
			}});
	}
	@Override
	public void CallBack_SetMotiondetectParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did, int cmd,
			int result) {
	}
	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetNewPasswordParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetWifiParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void CallBack_SetFormatSDParamCallback(String did, int cmd, int result) {
	}
	@Override
	public void callBackCameraParamNotify(String did, int resolution, int av_channel,
			int quality, int channel_no, int mode, int framerate, int AlarmSwitch) {
	}
	@Override
	public void callBackCameraParamInfo(String did, String gW_ssid,
			String gw_key, int gw_flag, int gw_len, int camera_version,
			int resolution, int av_channel, int quality, int camera_channel,
			int mode, int framerate, int AlarmSwitch, int osdEnable, int led) {
	}
	@Override
	public void CallBackCameraAdvanceInfo(String did, String devname,
			String devpssword, int motor_enable, int ptz_hspeed,
			int ptz_lspeed, int ptz_h_enable, int ptz_h_low_speed,
			int channelToMainList, int main2list, int main3list, int main4list,
			int fg12, int fg23, int fg34, int fg41, int screen_list,
			int record_mode, int record_begin_hour, int record_begin_min,
			int record_end_hour, int record_end_min, int rpd,
			int picturetimeoverlay, int schedule_status, int actionDelay,
			int alarm_mode, int reserved1, int reserved2, byte[] gwwifi, String wifi7, String wifi8,
			String wifi9, String wifi10, String wifi11, int type) {
	}
	@Override
	public void callBackCameraAdvanceInfo(String did, String devname,
			String devpssword, int motor_enable, int ptz_hspeed,
			int ptz_lspeed, int ptz_h_enable, int ptz_h_low_speed,
			int fg7List, int fg8List, int fg9List, int fg10List, int fg11List, int fg12, int fg23, int fg34, int fg41,
			int record_mode, int record_begin_hour, int record_begin_min,
			int record_end_hour, int record_end_min, int rpd,
			int picturetimeoverlay, int schedule_status, int actionDelay,
			int alarm_mode, int definition, int fgupdateMask,
			byte[] bridge_did, String ossAddr, String ossUid, String ossPassword, String ossBucket, String ossRegion, int type) {
	}
	@Override
	public void CallBackGetWIFIList(String did, byte[] data, int flag) {
	}
	@Override
	public void CallBack_Get_Updatefileinfo(String did, UpdateType fileInfo) {
	}
	/**
	 * Packs did into obj, state into arg1 and strength into arg2 and posts to mHandler, so the
	 * MSGWIFISTATE case runs on the main thread; that case does not read arg2.
	 */
	@Override
	public void getWifiState(String did, int state, int strength) {
		Message msg = new Message();
		msg.what = MSGWIFISTATE;
		msg.obj = did;
		msg.arg1 = state;
		msg.arg2 = strength;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void getNvrDeviceInfoCallback(String did, String cameraName, String cameraGid, String cameraUsername, String cameraPassword, String cameraVendor, String WanIPAddr, byte[] extraData) {
	}
	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo diskinfo) {
		
	}
	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] eventItem, int channel, int eventType, int timestamp, int preset, int eventStatus, int battery, int signal) {
	}
	@Override
	public void CallBack_CameraCapabilityInfo(String did, String gW_ssid, String gw_key, int gw_flag, int gw_len, int cameraVersion, int resolution, int av_channel, int quality, int camera_channel, int mode, int framerate, int AlarmSwitch, int osdEnable,
			int wifi, int batterylog, int recordEnable, int recordTime, int collectEnable, int remoteServerEnable, int remoteServerAddr, int pushEnable, int alarmRemoteEnable, int rfEnable, int dropEnable, int frequency,
			int pirEnable, int motionTemplate, int extstorage, int reserve) {
	}
	@Override
	public void callBack_PlayBackControlResult(String did, int channel, int command) {
	}
	@Override
	public void callBack_PushEventData(String did, byte[] data, int time, int channel,
			int msgType, int year, int month, int day, int hour, int min) {
	}
	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, byte[] data, int length) {
	}
	/**
	 * Configuration results are not acted on by this screen.
	 */
	@Override
	public void callBackIpcAllConfiguration(boolean success){
		
	}
}
