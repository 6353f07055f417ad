/*
 * Collects the Wi-Fi name and password that a camera or NVR child device should join, then passes
 * them to a fast-configuration screen. onCreate reads the device objects and routing flags from
 * the launching intent and wires up the form. onResume refills the SSID from the phone's current
 * connection (unless enterType is 242) and restores any password saved under that SSID. The
 * connectivity receiver and mHandler keep mWifiSSID, wifiList and SECURITY_MODE in step with the
 * network. nextStep picks the next screen, and onActivityResult hands some of its result codes
 * back to the caller and finishes.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.ENC_TYPE;
import com.sylato.util.LogHelper;
import com.sylato.util.PassValueUtil;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PermissionUtils;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.velbevo.FastConfigureKeeperCameraActivity;
import com.velbevo.FastConfigureKeeperNVRChildActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 快速连接
 * 
 */
@SuppressLint("ShowToast")
public class WIfiAddDeviceActivity extends BaseActivity implements OnClickListener, IRegisterUBIAListener {

	
	private static final String ZXING_DOWNLOAD_URL = "http://push.iotcplatform.com/release/BarcodeScanner.apk";
	
	/**
	 * 扫描到二维码后回显二维码uid
	 */
	private EditText edtUID;
	/**
	 * 名称
	 */
	private EditText edtName;
	
	/**
	 * Shows selectUidStr as read from the "selectUID" intent extra in onCreate.
	 */
	private TextView selectUID;
	/**
	 * 下一步按钮
	 */
	private Button nextButton;
	/**
	 * 我的wifi
	 */
	private EditText edtSSID;
	/**
	 * 输入的wi-fi密码
	 */
	private EditTextDrawable edtKEY;

	private EditText edtSecurityCode;

	/**
	 * 搜索wifi按钮
	 */
	private Button btnSearch;

	/**
	 * 取消按钮
	 */
	private Button btnCancel;
	/**
	 * 保存wifi密码布局
	 */
	private LinearLayout save_wifi_pwd_ll;
	/**
	 * 保存wifi密码checkbox
	 */
	private ImageView save_wifi_pwd_img;
	/**
	 * Full-screen popup built by showWifiDialog; each call replaces it, and the popup's own
	 * dismiss handlers go through this field.
	 */
	private PopupWindow mAlertDialog;
	/**
	 * Holds saved Wi-Fi passwords keyed by SSID: nextStep writes the key or an empty string, and
	 * onResume reads it back.
	 */
	private PreferenceUtil mPreferenceUtil;
	
	/**
	 * Latest scan results, filled by the receiver or initWiFiList; either one leaves an empty list
	 * rather than null when the scan has nothing.
	 */
	private List<ScanResult> wifiList;
	private WifiAdmin wifiAdmin;
	private DeviceInfo deviceInfo;
	private DeviceInfo deviceInfoNVR;
	/**
	 * Read from the "isFailAgain" extra and passed unchanged to the next screen.
	 */
	private boolean isFailAgain;
	/**
	 * Records that the last broadcast saw a connected network, so the "network unavailable" toast
	 * shows once per drop rather than on every broadcast.
	 */
	private boolean isNetConnect;

	/**
	 * Extra key read under the WIFI_SELECT result in onActivityResult.
	 */
	public static final String SELECT_WIFI_RESULT = "select wifi result";

	private ScanResult mCurScanResult;
	private String mWifiSSID;
	private IntentFilter filter;
	/**
	 * Set by getWifiSecurity and kept at its old value (initially 0) when the SSID is not in
	 * wifiList; it is only forwarded when enterType is 242.
	 */
	private int SECURITY_MODE;//wifi加密方式
	private String key;
	MyProgressBar myProgressBar;
	private String ipString;
	private String mUserSelectedWifiSsid;
	/**
	 * Taken from ENTERCONFIGWAY_CONFIG_STR, or -1 when absent. The value 242 keeps onResume from
	 * overwriting the SSID, sends tv_notwant_wifi to DeviceWifiListActivity, and makes nextStep
	 * add the IP string and security mode.
	 */
	private int enterType = -1;
	private boolean isSavePwd;//是否保存Wi-Fi密码标识，true保存，false不保存
	public final static int WIFI_SELECT = 2;//进入选择Wi-Fi界面标识
	/**
	 * PassValueUtil key whose value onCreate copies into mSoftApSsid.
	 */
	public final static String SOFT_AP_SSID = "soft ap ssid";
	private int addType;
	private String selectUidStr;
	/**
	 * Request code 0; a RESULT_OK reply to it is treated as a scanned code in onActivityResult.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private int flag = 1;
	private ListView devListView = null;
	private List list = new ArrayList<>();
	/**
	 * Result code 1117 from the NVR screen (request 1111), which is passed on to the caller as
	 * 111.
	 */
	private int NO_ACTION_RESULT = 1117;
	/**
	 * From INT_IP_STR, -1 when absent, and forwarded as-is by nextStep and the Wi-Fi list screen.
	 */
	private int ipAddress = -1;
	private String mSoftApSsid = "";

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity. Message 1
	 * checks the connection and may show the Wi-Fi dialog; message 404 repeats the security lookup
	 * for the current mWifiSSID.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getWifiState();
				break;
			case 404:
				getWifiSecurity();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on each connectivity change: it rescans when permitted, then updates the SSID field and
	 * connection flag from the phone's Wi-Fi.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				WifiAdmin admin = new WifiAdmin(WIfiAddDeviceActivity.this);
				NetworkInfo mWifi = connManager.getActiveNetworkInfo();
				Boolean isPermission = false;
				// Runtime permissions apply from API 23, so older versions skip the request and
				// scan directly.
				if (Build.VERSION.SDK_INT > 22) {
					isPermission = PermissionUtils.requestPermission(WIfiAddDeviceActivity.this, 3);
				} else {
					isPermission = true;
				}
				if (isPermission) {
					// startScan finishes asynchronously, so getScanResults returns the most recent
					// results the system already holds.
					mWifiManager.startScan();
					if (mWifiManager.getScanResults() != null && mWifiManager.getScanResults().size() > 0) {
						wifiList = mWifiManager.getScanResults();
					} else {
						wifiList = new ArrayList<>();
					}
				} else {
					ToastUtils.showShort(WIfiAddDeviceActivity.this, getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
				}
				// SSIDs of two characters or fewer are ignored, so the field keeps its previous
				// text.
				if (admin != null && admin.getSSID().length() > 2) {
					mWifiSSID = admin.getSSID();
					if (mWifi != null) {
						if (mWifi.isConnected()) {
							isNetConnect = true;
							edtSSID.setText(mWifiSSID);
							// Posted rather than called, so the security lookup runs on the next
							// handler turn with mWifiSSID already updated.
							mHandler.sendEmptyMessage(404);
						} else if (isNetConnect) {
							Toast.makeText(WIfiAddDeviceActivity.this, getString(R.string.WangLuoLianJieBuKeY), Toast.LENGTH_LONG).show();
							isNetConnect = false;
						}
					} else if (isNetConnect) {
						Toast.makeText(WIfiAddDeviceActivity.this, getString(R.string.WangLuoLianJieBuKeY), Toast.LENGTH_LONG).show();
						isNetConnect = false;
					}
				}
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 1111 (NVR) and 1113 (camera) come from nextStep. Codes 1112 and 1114 are passed
		// through, 1117 becomes 111, and each of these ends this screen.
		if(requestCode==1111&&resultCode==1112){
			setResult(resultCode, data);
			finish();
		}
		if(requestCode==1111&&resultCode==NO_ACTION_RESULT){
			setResult(111,data);
			finish();
		}
		if(requestCode==1113&&resultCode==1114) {
			setResult(1114,data);
			finish();
		}
		// The switch is keyed on resultCode. RESULT_OK with request 0 carries a scanned code; code
		// 2 (WIFI_SELECT) carries the SSID picked in DeviceWifiListActivity.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE && resultCode == RESULT_OK) {
				String code = data.getStringExtra("SCAN_RESULT");// 用于扫码
				if (code == null) {
					Bundle bundle = data.getExtras(); // 用于扫一扫
					if (bundle != null) {
						code = bundle.getString("result");
					}
				}
				if (code != null) {
					String scanResultUid = "";
					// Codes longer than 20 characters keep only uppercase letters and digits, so
					// "uid:ABCD-1234-EFGH-5678" (23 characters) becomes "ABCD1234EFGH5678".
					// Shorter codes are used as they are.
					if(code.length()>20){//较长的扫码结果只保留大写字母和数字
						for(int i=0;i<code.length();i++){
							String info=code.substring(i, i+1);
							if(info.matches("[A-Z0-9]{1}")){
								scanResultUid = scanResultUid + info;
							}
						}
					}else{
						scanResultUid = code;
					}
					edtUID.setText(scanResultUid);
					// Moves focus to the name field once the UID is filled in.
					edtName.requestFocus();
				}
			}
			break;
		case WIFI_SELECT:
			if (data.getExtras() != null) {
				String ssid = data.getExtras().getString(SELECT_WIFI_RESULT);
				if (ssid != null) {
					edtSSID.setText(ssid);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Boolean isPermission = false;
		if (Build.VERSION.SDK_INT > 22) {
			isPermission = PermissionUtils.requestPermission(this, 3);
		} else {
			isPermission = true;
		}
		setTitle(R.string.TianJiaSheXiangJi);
		setContentView(R.layout.wifi_fast_add_device);
		mPreferenceUtil = PreferenceUtil.getInstance();
		mPreferenceUtil.init(this);
		// The launching intent must carry an extras bundle; either device object may be absent,
		// and deviceInfoNVR being present later selects the NVR flow.
		deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("deviceInfo");
		deviceInfoNVR = (DeviceInfo) getIntent().getExtras().getSerializable("deviceInfoNVR");
		isFailAgain = getIntent().getBooleanExtra("isFailAgain", false);
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
		ipString = getIntent().getStringExtra("STR_IP_STR");
		ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);
		initTitle();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			selectUidStr = extras.getString("selectUID");
		}
		mSoftApSsid = (String) PassValueUtil.getValue(SOFT_AP_SSID);
		selectUID = (TextView) findViewById(R.id.selectUID);
		selectUID.setText(selectUidStr);
		edtSSID = (EditText) findViewById(R.id.edtSSID);
		edtKEY = (EditTextDrawable) findViewById(R.id.edtKEY);
		edtName = (EditText) findViewById(R.id.edtNickName);
		nextButton = (Button) findViewById(R.id.nextButton);
		save_wifi_pwd_ll = (LinearLayout) findViewById(R.id.save_wifi_pwd_ll);
		save_wifi_pwd_img = (ImageView) findViewById(R.id.save_wifi_pwd_img);
		save_wifi_pwd_ll.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		LogHelper.d("", "requestPermission:" + isPermission + "  Build.VERSION.SDK_INT :" + Build.VERSION.SDK_INT);
		if (isPermission) {
			// Turns Wi-Fi on if needed, then reads the SSID. An empty value, or one containing
			// "unknow" (which also matches "unknown"), triggers another permission request, since
			// the platform hides the SSID without it.
			WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (!mWifiManager.isWifiEnabled()) {
				mWifiManager.setWifiEnabled(true);
			}
			mUserSelectedWifiSsid = new WifiAdmin(this).getSSID();
			if (StringUtils.isEmpty(mUserSelectedWifiSsid) || mUserSelectedWifiSsid.contains("unknow")) {
				PermissionUtils.requestPermission(this, 3);
			}
		}
		if (UIFuntionUtil.isSineojiAddTip()) {
			((TextView) findViewById(R.id.prompt_tv)).setText(R.string.QingQueBaoNinDeShouJYLJDWXWLRGBSQZJXZXYXBZZQJSJCXLJDWXWL);
		}
		// Starts with the password field focused, since the SSID is usually filled in
		// automatically.
		edtKEY.requestFocus();
		myProgressBar = new MyProgressBar(this);
		findViewById(R.id.tv_notwant_wifi).setOnClickListener(this);
		// Adds the show/hide toggle to the password field, using the two drawables for its states.
		new PasswordUnSeeUtil(this, edtKEY).pwdUnSee(R.drawable.add_icon_seen_press, R.drawable.add_icon_seen);
		// The IME Done action hides the keyboard and consumes the event; other actions return
		// false so default handling still runs.
		edtKEY.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		});
		edtSSID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Starts a scan and shows a toast when Wi-Fi is off. wifiList gets whatever results WifiAdmin
	 * already holds, or an empty list.
	 */
	public void initWiFiList() {
		wifiAdmin = new WifiAdmin(this);
		wifiAdmin.startScan();
		if (!wifiAdmin.isWifiEnabled()) {
			ToastUtils.showShort(this, "" + getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
		} else {
			wifiAdmin.startScan();
		}
		if (wifiAdmin.getWifiList() != null && wifiAdmin.getWifiList().size() > 0) {
			wifiList = wifiAdmin.getWifiList();
		} else {
			wifiList = new ArrayList<>();
		}
	}

	/**
	 * 根据当前wifi名称查找其加密方式
	 */
	public void getWifiSecurity() {
		// Linear search in which the first entry whose SSID equals mWifiSSID wins, so with two
		// "Home" entries only the first sets SECURITY_MODE. mWifiSSID must be non-null whenever
		// the list is non-empty.
		if (wifiList != null && wifiList.size() > 0) {
			for (int index = 0; index < wifiList.size(); index++) {
				ScanResult result = wifiList.get(index);
				if (mWifiSSID.equals(result.SSID)) {
					mCurScanResult = result;
					SECURITY_MODE = ENC_TYPE.getSecurity(mCurScanResult);
					return;
				}
			}
		}
	}
	
	/**
	 * 提示将手机连接至wi-fi
	 */
	public void showWifiDialog(){
		//需要将手机连接至wi-fi
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_ipc_replace, null);
		// Full-screen and focusable, so it takes all touches until dismissed.
		mAlertDialog=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		TextView title=(TextView) view.findViewById(R.id.replace_title);
		TextView tv=(TextView) view.findViewById(R.id.replace_tv);
		View line=view.findViewById(R.id.line_view);
		LinearLayout llcontrol=(LinearLayout) view.findViewById(R.id.control_ll);
		TextView comfirm=(TextView) view.findViewById(R.id.comfirm_tv);
		line.setVisibility(View.GONE);
		llcontrol.setVisibility(View.GONE);
		comfirm.setVisibility(View.VISIBLE);
		title.setText(R.string.XuYaoJiangShouJiLianJDWi_Fi);
		title.setTextColor(getResources().getColor(R.color.txt_black));
		tv.setText(R.string.QingDaoSheZhi_Wi_FiGNZKQWi_FiBLJDWL);
		comfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the system Wi-Fi settings; on return, onResume refreshes the SSID.
				Intent intent=new Intent("android.settings.WIFI_SETTINGS");
				startActivity(intent);
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.setOutsideTouchable(true);
		// A touch outside the popup closes it; returning false lets the touch continue to normal
		// handling.
		mAlertDialog.setTouchInterceptor(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
					mAlertDialog.dismiss();
				}
				return false;
			}
		});
		view.findViewById(R.id.tran).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				mAlertDialog.dismiss();
			}
		});
		// Anchored on root_ll and centred both ways.
		mAlertDialog.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
	}
	
	private void initTitle(){
		ImageView back=(ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(R.string.SheBeiWI_FIPD);
	}

	
	/**
	 * Requires wifiAdmin to be set, as onResume or initWiFiList do. The first SSID starting with
	 * "MyAP" becomes selectUidStr and the label turns blue; otherwise the label turns red and
	 * false is returned.
	 */
	private Boolean isDeviceFounded() {
		List<ScanResult> scanResults = wifiAdmin.getWifiList();
		if (scanResults != null && scanResults.size() > 0) {
			for(int index=0;index<scanResults.size();index++){
				if (scanResults.get(index).SSID.startsWith("MyAP")) {
					selectUidStr=scanResults.get(index).SSID;
					((TextView)findViewById(R.id.tv_isdevice_founded)).setTextColor(getResources().getColor(R.color.blue_light));
					((TextView)findViewById(R.id.tv_isdevice_founded)).setText(R.string.YiSouSuoDaoKeYongSXJ);
					return true;
				}
			}
		}
		((TextView)findViewById(R.id.tv_isdevice_founded)).setTextColor(getResources().getColor(R.color.txt_red));
		((TextView)findViewById(R.id.tv_isdevice_founded)).setText(R.string.WeiSouSuoDaoKeYongSXJ);
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("wifi","WiFiDirectConfig.unregisterUBICListener(this).......");
		if(myProgressBar!=null)
			myProgressBar.dismiss();
		// Stops configuration and removes this listener so WiFiDirectConfig stops calling back
		// into a destroyed activity.
		WiFiDirectConfig.StopConfig();
		WiFiDirectConfig.unregisterUBICListener(this);
		
	}

    @SuppressLint("NewApi")
	@Override
    public void CallbackNetconfigStatus(int contextID, final String uid) {
		    
    	// contextID is only logged, as the network status.
    	final int networkStat=contextID;
    	Log.i("wifi", "CallbackNetconfigStatus:"+networkStat+",uid:"+uid);

    	// A non-empty uid from the callback replaces selectUidStr; an empty one sets the fixed
    	// fallback string.
    	if(!uid.isEmpty()){
    		selectUidStr=uid;
    	}else {
			selectUidStr="NPYE7VEZRAJNXUM5MNOQ";
		}
	}
	
	@Override
	public void CallWifiConfigToAddDevice(int contextID,Bundle netInfo){
		
		 
	}
	/**
	 * Reads the SSID from WifiInfo and shows the Wi-Fi dialog when there is no active network or
	 * it is not connected; a connected mobile network does not trigger it.
	 */
	public void getWifiState()
    {
        ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager mWifiManager=(WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        WifiInfo info=mWifiManager.getConnectionInfo();
        mWifiSSID=info.getSSID();
        if(mWifi==null){
        	showWifiDialog();
        	
        }else{
        	 if(!mWifi.isConnected()){
        		showWifiDialog();
        	 }
        }
        
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_notwant_wifi:
			// With enterType 242, the Wi-Fi list screen returns its choice through WIFI_SELECT;
			// otherwise the system settings open and onResume picks up the new SSID.
			if(enterType==242){
				Intent InUp=new Intent(this, DeviceWifiListActivity.class);
				if(enterType==242){
					InUp.putExtra("isConnectWifi", 2);
					InUp.putExtra("INT_IP_STR", ipAddress);
				}
				startActivityForResult(InUp, WIFI_SELECT);
			}else{
				Intent intent=new Intent("android.settings.WIFI_SETTINGS");
				startActivity(intent);
			}
			break;
		case R.id.nextButton:
			// An empty password first needs confirmation in showWifiPwdDialog; a non-empty one
			// goes straight to nextStep.
			key = edtKEY.getText().toString();
			if (StringUtils.isEmpty(key)) {
				showWifiPwdDialog();
			}else {
				nextStep(key);
			}
			break;
			case R.id.left_ll:
				finish();
				break;
			case R.id.save_wifi_pwd_ll:
				// Only flips the flag and icon; nextStep reads the flag when deciding what to
				// save.
				isSavePwd = !isSavePwd;
				if (isSavePwd) {
					save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
				} else {
					save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Builds and starts the configuration screen from the typed SSID and the given key.
	 */
	public void nextStep(String key){
		Intent intent = null;
		Bundle bundle = null;
		String wifiName = edtSSID.getText().toString();
		// Looks up the typed name's security mode before forwarding it, so SECURITY_MODE matches
		// the SSID actually sent.
		mWifiSSID = wifiName;
		getWifiSecurity();
		// The name is trimmed first, so one made only of spaces counts as no selection.
		if (wifiName.trim().getBytes().length <= 0) {

			ToastUtils.showShort(WIfiAddDeviceActivity.this, R.string.ShangWeiXuanZewifi);
		} else {
			if(isSavePwd){
				mPreferenceUtil.putString(wifiName, key);
			}else{
				// Saving an empty string replaces any earlier password, so onResume shows the
				// field blank next time.
				mPreferenceUtil.putString(wifiName, "");
			}
			// deviceInfoNVR picks the NVR branch over the camera one; versionNameSub "13" then
			// picks the Keeper variant of each.
			if(deviceInfoNVR != null){
				if(UbiaApplication.versionNameSub.equals("13")) {
					intent = new Intent(this, FastConfigureKeeperNVRChildActivity.class);
				}else{
					intent = new Intent(this, FastConfigureNVRChildActivity.class);
				}
				bundle = new Bundle();
				bundle.putSerializable("deviceInfoNVR", deviceInfoNVR);
			}else{
				if(UbiaApplication.versionNameSub.equals("13")) {
					intent = new Intent(this, FastConfigureKeeperCameraActivity.class);
				}else{
					intent = new Intent(this, FastConfigureCameraActivity.class);
				}
				bundle = new Bundle();
				bundle.putSerializable("deviceInfo", deviceInfo);
			}
			intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
			intent.putExtra("ADDTYPE_CONFIG_STR",addType);
			intent.putExtras(bundle);
			intent.putExtra("SSID_STR", wifiName);
			intent.putExtra("SSID_KEY_STR2",key);
			intent.putExtra("INT_IP_STR", ipAddress);
			if(enterType==242){
				intent.putExtra("STR_IP_STR", ipString);
				intent.putExtra("SECURITY_MODE", SECURITY_MODE);
			}
			intent.putExtra("isFailAgain", isFailAgain);
			intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
			// These request codes must match the 1111 and 1113 checks in onActivityResult.
			if(deviceInfoNVR != null){
				startActivityForResult(intent,1111);
			}else{
				startActivityForResult(intent,1113);
			}
			
		}
	}
	//Wi-Fi密码为空时的确认对话框
	public void showWifiPwdDialog(){
		// Confirming runs nextStep with the empty key from the field; cancelling only closes.
		// Touches outside do not close it.
		final AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.Theme_Transparent).create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_del, null);
		alertDialog.setCanceledOnTouchOutside(false);
		TextView textTitle = (TextView)view.findViewById(R.id.text_title);
		textTitle.setText(R.string.JiXuXiaYiBu);
		TextView textView =(TextView)view.findViewById(R.id.comfirm_del_device_content);
		TextView textView2=(TextView)view.findViewById(R.id.comfirm_del_device_content2);
		textView2.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		TextView textView3=(TextView)view.findViewById(R.id.comfirm_del_device_content3);
	
		textView3.setText(R.string.GaiwifiMiMWK);
		TextView comfirm = (TextView)view.findViewById(R.id.comfirm_del_device_comfirm);
		TextView cancel = (TextView)view.findViewById(R.id.comfirm_del_device_cancel);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		comfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				nextStep(key);
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(view);
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With enterType 242 the SSID chosen in the list screen is kept. Otherwise the SSID is
		// refreshed from the current connection on every resume; if Wi-Fi is off, the value from
		// onCreate is kept.
		if(enterType!=242){
			wifiAdmin = new WifiAdmin(this);
			if (wifiAdmin.isWifiEnabled()) {
				mUserSelectedWifiSsid = wifiAdmin.getSSID();
				wifiAdmin.startScan();
				wifiAdmin.getConfiguration();
				if(mUserSelectedWifiSsid.contains("unknown")){
					PermissionUtils.requestPermission(this,3);
				}

			}
			edtSSID.setText(mUserSelectedWifiSsid);
		}
		// Restores the saved password for whatever SSID is now shown, and sets the save flag and
		// icon to match.
		String wifiName = edtSSID.getText().toString();
		String wifiPwd = mPreferenceUtil.getString(wifiName);
		if(!StringUtils.isEmpty(wifiPwd)){
			isSavePwd = true;
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
			edtKEY.setText(wifiPwd);
		}else{
			isSavePwd = false;
			edtKEY.setText("");
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
		}
	}

	/**
	 * Hands the APK file to the system installer through ACTION_VIEW in a new task.
	 */
	private void startInstall(File file) {
		Intent intent = new Intent();// 启动安装apk
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Count and items come from the shared list field, and each item id is its position.
	 */
	private class SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SearchResultListAdapter(LayoutInflater inflater) {
			this.mInflater = inflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResult result = (SearchResult) getItem(position);
			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}

	/**
	 * Holds the IP and UID text views of a result row, stored as the row's tag.
	 */
	public final class ViewHolder {
		public TextView ip;
		public TextView uid;
	}

	/**
	 * Pairs a device UID with its IP address.
	 */
	private class SearchResult {
		public String UID;
		public String IP;

		public SearchResult(String uid, String ip, int port) {
			UID = uid;
			IP = ip;
		}
	}
}
