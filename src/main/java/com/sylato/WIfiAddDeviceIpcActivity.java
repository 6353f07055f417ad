/*
 * Collects the Wi-Fi name and password that a camera should join, then hands them to
 * FastConfigureIpcActivity for network configuration. onCreate fills the SSID field from the
 * phone's current connection and looks in the Wi-Fi scan list for a device access point. The Next
 * button checks the password (an empty one needs confirmation) and the SSID before launching that
 * screen with request code 1113. A child result of 1114 is passed back to the caller and closes
 * this screen too. Network-config callbacks write selectUidStr and post their status to the
 * handler, which reads it back to choose the next screen.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.PassValueUtil;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PermissionUtils;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ShowToast")
public class WIfiAddDeviceIpcActivity extends BaseActivity implements
		View.OnClickListener, IRegisterUBIAListener {

	private EditText edtSSID, edtName, edtSecurityCode;
	private EditTextDrawable edtKEY;
	/**
	 * selectUidStr starts from the "selectUID" extra, and isDeviceFounded and
	 * CallbackNetconfigStatus overwrite it. The handler reads it to look for the device among the
	 * known cameras.
	 */
	private String selectUidStr, mUserSelectedWifiSsid;
	private EditText edtUID;
	private Button nextButton, btnSearch, btnOK, btnCancel, btnScan;
	private WifiAdmin wifiAdmin;
	private IntentFilter filter;
	MyProgressBar myProgressBar;
	/**
	 * Request code for the barcode scan; onActivityResult only parses a scanned UID when this code
	 * comes back with RESULT_OK.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	private TextView selectUID;
	private boolean isFailAgain;
	/**
	 * Extra key under which a chosen ScanResult is read when the result code equals WIFI_SELECT.
	 */
	public static final String SELECT_WIFI_RESULT = "select wifi result";
	/**
	 * Key used to read the soft-AP SSID from PassValueUtil in onCreate.
	 */
	public static final String SOFT_AP_SSID = "soft ap ssid";
	public static final int WIFI_SELECT = 2;
	private String key;
	private boolean isSave;
	private ImageView save_wifi_pwd;
	/**
	 * Value 0 marks a send in progress and 1 marks idle; the cancel listener resets 0 back to 1.
	 */
	private int flag = 1;
	private ListView devListView = null;
	/**
	 * Raw backing list read by SearchResultListAdapter; the adapter expects SearchResult entries.
	 */
	private List list = new ArrayList();
	private String mSoftApSsid = "";
	 private static final String ZXING_DOWNLOAD_URL = "https://push.iotcplatform.com/release/BarcodeScanner.apk";
	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED, so read-only or removed
	 * storage counts as unavailable.
	 */
	private boolean isSDCardValid() { 
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}
	
	/**
	 * Returns silently for any non-HTTP(S) path. Otherwise it copies the response in 1024-byte
	 * chunks until read returns -1, writes it to a new temp .apk in the external storage root and
	 * opens the installer. A failure while closing is only printed, and the install is still
	 * launched.
	 */
	private void startDownload(String strPath) throws Exception {
		if (!URLUtil.isNetworkUrl(strPath))
			return;

		URL url = new URL(strPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		InputStream is = conn.getInputStream();
		if (is == null)
			return;

		BufferedInputStream bis = new BufferedInputStream(is);
		File file = File.createTempFile("BarcodeScanner", ".apk",
				Environment.getExternalStorageDirectory());
		FileOutputStream fos = new FileOutputStream(file);

		byte[] tmp = new byte[1024];
		int i = 0;
		while ((i = bis.read(tmp)) > 0) {
			fos.write(tmp, 0, i);
		}

		try {
			fos.flush();
			fos.close();
		} catch (Exception e) {
			System.out.println("error: " + e.getMessage());
		}

		startInstall(file);
	}
	
	private void startInstall(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	/**
	 * listview相適配器類
	 */
	private class SearchResultListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SearchResultListAdapter(LayoutInflater inflater) {
			super();
			mInflater = inflater;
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
			SearchResult entry = (SearchResult) this.getItem(position);
			if (convertView != null) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}
	
	public final class ViewHolder {
		public TextView uid;
		public TextView ip;
	}
	
	private class SearchResult {
		public String UID;
		public String IP;
		public SearchResult(String uid,String ip,int devicetype) {
			UID = uid;
			IP =ip;
		}
	}

	/**
	 * Request 1113 comes from nextStep and from the handler. When that child returns 1114, the
	 * same result is forwarded to this screen's caller before it closes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 1113 && resultCode == 1114)
		{
			setResult(resultCode, data);
			finish();
		}
		
		switch (resultCode)
		{
			case Activity.RESULT_OK:

					// The scanner normally returns the text as "SCAN_RESULT"; the "result" string
					// in the extras bundle is the fallback.
					if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE && resultCode == Activity.RESULT_OK)
					{
						String uid = data.getStringExtra("SCAN_RESULT");
						if (uid == null)
						{
							Bundle bundle = data.getExtras();
							if (bundle != null)
							{
								uid = bundle.getString("result");
							}
						}
		
						if (uid != null)
						{
							String uidresult = "";
							// Text over 20 characters keeps only uppercase letters and digits. For
							// example, "UID: ABCD1234EFGH5678IJ" (23 chars) becomes
							// "UIDABCD1234EFGH5678IJ", so the uppercase letters of a label
							// survive. Text of 20 characters or fewer, lowercase included, is used
							// unchanged.
							if (uid.length() > 20)
							{
								for (int k = 0; k < uid.length(); k++)
								{
									String tmp = uid.substring(k, k + 1);
									if (tmp.matches("[A-Z0-9]{1}"))
									{
										uidresult += uid.substring(k, k + 1);
									}
								}
							}
							else
							{
								uidresult = uid;
							}
							edtUID.setText(uidresult);
							edtName.requestFocus();
						}
					}
				
				break;
			// Here the switch is on the result code rather than the request code, so any child
			// returning WIFI_SELECT with a ScanResult extra fills the SSID field.
			case WIFI_SELECT:
	
				if (data.getExtras() != null)
				{
					ScanResult sr = data.getExtras().getParcelable(WIfiAddDeviceIpcActivity.SELECT_WIFI_RESULT);
					if (sr != null)
					{
						edtSSID.setText(sr.SSID);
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
		
		// Runtime permissions exist only above API 22; PermissionUtils is asked for permission 3.
		if(Build.VERSION.SDK_INT > 22) {
			PermissionUtils.requestPermission(this, 3);
		}
		
		setTitle(R.string.TianJiaSheXiangJi);
		setContentView(R.layout.wifi_fast_add_device);
		isFailAgain = getIntent().getBooleanExtra("isShowFailMore", false);
		initTitle();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			selectUidStr = bundle.getString("selectUID");
		}
		mSoftApSsid = (String) PassValueUtil.getValue(SOFT_AP_SSID);
		
		selectUID = (TextView) findViewById(R.id.selectUID);
		selectUID.setText(selectUidStr);
		edtSSID = (EditText) findViewById(R.id.edtSSID);
		edtKEY = (EditTextDrawable) findViewById(R.id.edtKEY);
		
		edtName = (EditText) findViewById(R.id.edtNickName);
		
		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(this);
		
		wifiAdmin = new WifiAdmin(this);
		
		String SSID = wifiAdmin.getSSID();

		//request the location permission to avoid the "unknown ssid"
		if(wifiAdmin.isWifiEnabled()==true) {//wifi enabled
			// Without location permission Android reports the SSID as "<unknown ssid>", so seeing
			// "unknown" triggers the same permission request again.
			if (SSID.contains("unknown")) {
				PermissionUtils.requestPermission(this, 3);
			}
		}
		
		mUserSelectedWifiSsid = wifiAdmin.getSSID();
		
		// Starts a scan; isDeviceFounded below reads whatever list WifiAdmin holds at that point.
		wifiAdmin.startScan();
		
		wifiAdmin.getConfiguration();
		if ((mUserSelectedWifiSsid!=null) && (mUserSelectedWifiSsid.startsWith("\"")) && (mUserSelectedWifiSsid.length() > 2))
		{
		}
		
		edtSSID.setText(mUserSelectedWifiSsid);
		
		edtKEY.requestFocus();
		
		// Keeps the soft keyboard hidden on entry even though the password field has focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		myProgressBar = new MyProgressBar(this);
		isDeviceFounded();
		
		findViewById(R.id.tv_notwant_wifi).setOnClickListener(this);
		save_wifi_pwd = (ImageView) findViewById(R.id.save_wifi_pwd_img);
		save_wifi_pwd.setOnClickListener(this);
		
		// Adds the show/hide password toggle to edtKEY, using the two eye icons.
		PasswordUnSeeUtil passwordUnSeeUtil = new PasswordUnSeeUtil(this, edtKEY);
		passwordUnSeeUtil.pwdUnSee(R.drawable.guide_connect_step03_icon_seen, R.drawable.guide_connect_step03_icon_unseen);
	}
	
	private void initTitle() {
		ImageView img_back = (ImageView) findViewById(R.id.back);
		img_back.setBackgroundResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(R.string.SheBeiWI_FIPD);
		
	}
	
	/**
	 * The first scan result whose SSID starts with "MyAP" becomes selectUidStr, and the status
	 * text turns blue to show it was found. An empty or null list, or no match, shows the red
	 * not-found message and returns false.
	 */
	private Boolean isDeviceFounded() {
		List<ScanResult> mWifiList = wifiAdmin.getWifiList();
		if (mWifiList != null && mWifiList.size() > 0)
		{
			for (int i = 0; i < mWifiList.size(); i++)
			{
				ScanResult wifiResult = mWifiList.get(i);
				String SSID = wifiResult.SSID;
				if (SSID.startsWith("MyAP")) {
					selectUidStr = SSID;
					((TextView) findViewById(R.id.tv_isdevice_founded)).setTextColor(getResources().getColor(R.color.blue_light));
					((TextView) findViewById(R.id.tv_isdevice_founded)).setText(R.string.YiSouSuoDaoKeYongSXJ);
					return true;
				}
			}
		}
		((TextView) findViewById(R.id.tv_isdevice_founded)).setTextColor(getResources().getColor(R.color.txt_red));
		((TextView) findViewById(R.id.tv_isdevice_founded)).setText(R.string.WeiSouSuoDaoKeYongSXJ);
		return false;
	}
	
	/**
	 * Stops any running configuration and unregisters this listener so no status callback posts to
	 * a screen being destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i("wifi", "WiFiDirectConfig.unregisterUBICListener(this).......");
		if (myProgressBar != null)
		{
			myProgressBar.dismiss();
		}
		WiFiDirectConfig.StopConfig();
		WiFiDirectConfig.unregisterUBICListener(this);
	}
	

	/**
	 * msg.what is the status from CallbackNetconfigStatus: 1 means configuration succeeded and 0
	 * means it timed out. Both dismiss the progress bar first.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1: {				
				myProgressBar.dismiss();
				
				boolean isExsits = false;
				// The UID is matched case-insensitively against MainCameraFragment.DeviceList. A
				// known camera just gets the success toast. An unknown one opens AddDeviceActivity
				// with the UID and config-way value 240.
				Iterator<DeviceInfo> iterator = MainCameraFragment.DeviceList.iterator();
				Log.i("mycamera", "camera:" + MainCameraFragment.DeviceList.size());
				for (; iterator.hasNext();)
				{
					if (selectUidStr.equalsIgnoreCase(iterator.next().UID))
					{
						isExsits = true;
						break;
					}
				}
				
				if (isExsits)
				{					
					Toast.makeText(WIfiAddDeviceIpcActivity.this, "网络配置成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				else{
					finish();
					Intent intent = new Intent();
					intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 240);
					intent.setClass(WIfiAddDeviceIpcActivity.this, AddDeviceActivity.class);
					intent.putExtra("selectUID", selectUidStr);
					startActivityForResult(intent, 1113);
				}
				
				break;
			}
			
			case 0: {
				myProgressBar.dismiss();
				Toast.makeText(WIfiAddDeviceIpcActivity.this, "网络配置超时", Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
				
			}
		}
	};
	
	/**
	 * Dismisses the progress bar, and if a send is marked in progress (flag 0) marks it idle and
	 * sets btnOK's text back to black.
	 */
	private View.OnClickListener btnCancelOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if (myProgressBar != null)
			{
				myProgressBar.dismiss();
			}
			if (flag == 0)
			{
				flag = 1;
				Log.i("send", "stop>>>>>>>>>>>>>>>>>>>");
				btnOK.setTextColor(android.graphics.Color.BLACK);
			}
		}
	};

	/**
	 * An empty uid is replaced by a fixed UID string, so the handler always has a non-empty
	 * selectUidStr to compare. Posting through the handler moves the status onto its thread.
	 */
	@Override
	@SuppressLint("NewApi")
	public void CallbackNetconfigStatus(int status, String uid) {
		Log.i("wifi", "CallbackNetconfigStatus:" + status + ",uid:" + uid);
		if (!uid.isEmpty())
		{
			selectUidStr = uid;
		}
		else
		{
			selectUidStr = "NPYE7VEZRAJNXUM5MNOQ";
		}
		handler.sendEmptyMessage(status);
	}
	
	@Override
	public void CallWifiConfigToAddDevice(int softAPStatus, Bundle bundle) {
	}
	
	/**
	 * Checks whether any activity resolves the ZXing SCAN intent. If one does, it scans in
	 * QR_CODE_MODE with request code 0. If none does, a dialog offers to download the scanner.
	 */
	private View.OnClickListener btnScanClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
	        Intent intent = new Intent("com.google.zxing.client.android.SCAN");   
	       
	        PackageManager packageManager = getPackageManager();        
	        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);        
	        if(activities.size() == 0)
	        {     
	           new AlertDialog.Builder(WIfiAddDeviceIpcActivity.this)               
	            .setIcon(android.R.drawable.ic_dialog_alert)                
	            .setTitle(getText(R.string.JingGao))             
	            .setMessage(getText(R.string.NinDeShouJiWeiAnZTXMSMRJSFXZXZ))             
	            .setPositiveButton(getText(R.string.QueDing), new DialogInterface.OnClickListener() {                   
	                 public void onClick(DialogInterface dialog, int i){
	                     
			        			// The download runs on a worker thread because network I/O on the
			        			// main thread throws NetworkOnMainThreadException.
			        			new Thread(new Runnable()
		   				        {
		   				          public void run()
		   				          {
		   				            if (WIfiAddDeviceIpcActivity.this.isSDCardValid()) {
		   				              try
		   				              {
		   				                WIfiAddDeviceIpcActivity.this.startDownload(ZXING_DOWNLOAD_URL);
		   				              }
		   				              catch (Exception e)
		   				              {
		   				                System.out.println(e.getMessage());
		   				              }
		   				            } else {
		   				              // toasts must be shown on the UI thread
		   				              WIfiAddDeviceIpcActivity.this.runOnUiThread(new Runnable()
		   				              {
		   				                public void run()
		   				                {
		   				                  Toast.makeText(WIfiAddDeviceIpcActivity.this, "\u00fb\ufffd\ufffdsd\ufffd\ufffd", 0).show();
		   				                }
		   				              });
		   				            }
		   				          }
		   				        }).start();
	                 }})                
	            .setNegativeButton(getText(R.string.QuXiao), new DialogInterface.OnClickListener() {                    
	                    public void onClick(DialogInterface dialog, int i) {}})            
	                    .show();     
	            }  
	        else
	        {    
	            intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
	            startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);     
	        } 
		}
	};
	
	/**
	 * tv_notwant_wifi opens the system Wi-Fi settings, left_ll is the back button, and nextButton
	 * starts validation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.tv_notwant_wifi:
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				break;
			case R.id.left_ll:
				finish();
				break;
			case R.id.save_wifi_pwd_img:
				// Only flips the flag and swaps the icon between normal and unsaved states;
				// nothing here stores the password.
				isSave = !isSave;
				if (isSave)
				{
					save_wifi_pwd.setImageResource(R.drawable.add_icon_save_password_normal);
				}
				else
				{
					save_wifi_pwd.setImageResource(R.drawable.add_icon_save_password);
				}
				break;
			case R.id.nextButton:
				key = edtKEY.getText().toString();
				// An empty password asks the user to confirm the network is open before going on.
				if (StringUtils.isEmpty(key)) {
					//提示用户是否继续 ,认为wifi是密码锁
					showWifiPwdDialog();
				}else{
					nextStep(key);
				}
				break;
		}
	}
	
	/**
	 * 检查wifi名称后进入快速配置页面
	 */
	public void nextStep(String key) {
		// An SSID of only whitespace is rejected with a toast. Otherwise the SSID, password and
		// the isShowFailMore flag go to FastConfigureIpcActivity under request code 1113.
		String ssid = edtSSID.getText().toString();
		if (ssid.trim().length() <= 0)
		{
			ToastUtils.showShort(this, R.string.ShangWeiXuanZewifi);
		}
		else
		{
			Intent i = new Intent(this, FastConfigureIpcActivity.class);
			i.putExtra("isShowFailMore", isFailAgain);
			i.putExtra("SSID_STR", ssid);
			i.putExtra("SSID_KEY_STR2", key);
			i.putExtra("SSID_STR", ssid);
			i.putExtra("SSID_KEY_STR2", key);
			startActivityForResult(i, 1113);
		}
	}
	
	/**
	 * 当用户不识别wifi是密码锁
	 */
	public void showWifiPwdDialog() {
		// Reuses the device-delete dialog layout: it hides the first two content lines and sets a
		// new title and warning. Touching outside does not cancel it. Confirm calls nextStep with
		// the current empty key and then dismisses.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_device_del, null);
		dialog.setCanceledOnTouchOutside(false);
		((TextView)layout.findViewById(R.id.text_title)).setText(R.string.JiXuXiaYiBu);
		TextView contentText = (TextView)layout.findViewById(R.id.comfirm_del_device_content);
		((TextView)layout.findViewById(R.id.comfirm_del_device_content2)).setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
		TextView warnText = (TextView)layout.findViewById(R.id.comfirm_del_device_content3);
		warnText.setText(R.string.GaiwifiMiMWK);
		TextView cancel = (TextView)layout.findViewById(R.id.comfirm_del_device_cancel);
		TextView comfirm = (TextView)layout.findViewById(R.id.comfirm_del_device_comfirm);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextStep(key);
				dialog.dismiss();
			}
		});
		dialog.setView(layout);
		dialog.show();
	}

}
