/*
 * Lets the user pick a Wi-Fi network from the list that a camera's own access point reports, then
 * returns that name to the calling screen. onCreate makes sure Wi-Fi is on and reads the current
 * SSID. Only when that SSID contains "IPC_" does it work out the camera address, create the list
 * adapter and start the helper with mHandler. Reply bytes arrive through mHandler into
 * getWifiData, which parses them into mWifiNameList and the adapter. A tap looks up the same list
 * by position, so list order and adapter order must match.
 */
package com.sylato;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.KeeperApWifiInfo;
import com.sylato.util.KeerperAPWiFiHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.PermissionUtils;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.KeerperApWifiAdapter;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

//选择WIFI页面
public class DeviceWifiListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	String ssid;
	private LinearLayout wifi_list_root;
	PreferenceUtil mPreferenceUtil;

	private WifiAdmin wifiAdmin;

	private ListView mWifiList;
	private final static String AP_PASSWORD = "88886666";
	private KeerperAPWiFiHelper mKeerperAPWiFiHelper;
	String ipAddress;
	private static final int GET_WIFI_SUCCESS = 1111;
	private KeerperApWifiAdapter mKeerperApWifiAdapter;
	private List<KeeperApWifiInfo> mWifiNameList = new ArrayList<KeeperApWifiInfo>();
	private PopupWindow popWindow;
	private LinearLayout pwd22;
	private EditText edtSSID_wifi;
	private EditTextDrawable edtKEY_wifi;
	private ImageView device_key_img;
	private int enterType;
	private int isConnectWifi;
	/**
	 * Only messages whose what is GET_WIFI_SUCCESS are handled; their obj must be the raw reply
	 * byte array, otherwise the cast throws.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_WIFI_SUCCESS:
				byte[] data = (byte[]) msg.obj;
				getWifiData(data);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifilist);
		initTitle();
		mWifiList = (ListView) findViewById(R.id.lv_wifi_list);
		wifi_list_root = (LinearLayout) findViewById(R.id.wifi_list_root);
		// SharedPreferences设置
		mPreferenceUtil = PreferenceUtil.getInstance();
		mPreferenceUtil.init(this);
		// 连接试响应
		mWifiList.setOnItemClickListener(this);

		wifiAdmin = new WifiAdmin(DeviceWifiListActivity.this);
		wifiAdmin.startScan();
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		isConnectWifi = getIntent().getIntExtra("isConnectWifi", 0);
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		connManager.getActiveNetworkInfo();

		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		ssid = new WifiAdmin(DeviceWifiListActivity.this).getSSID();

		WifiAdmin wm = new WifiAdmin(DeviceWifiListActivity.this);
		ssid = wm.getSSID();
		// An SSID containing "unknown" while Wi-Fi is on triggers a permission request with
		// request code 3 instead of the AP flow.
		if (wm.isWifiEnabled() && ssid.contains("unknown")) {
			PermissionUtils.requestPermission(this, 3);
		}
		if (ssid.contains("IPC_") && (wm.isWifiEnabled())) {
			ssid = wm.getSSID();
			wm.getConfiguration();
			int ip = wm.getIPAddress();

			// Splits the int into bytes from high (ip1) to low (ip4); ip1 is not used when
			// building the address below.
			int ip1 = ip >> 24 & 0xFF;
			int ip2 = ip >> 16 & 0xFF;
			int ip3 = ip >> 8 & 0xFF;
			int ip4 = ip & 0xFF;
			// A zero in either of the two lowest bytes only shows a toast; the address is still
			// built from those bytes.
			if (ip4 == 0 || ip3 == 0) {
				ToastUtils.showShort(DeviceWifiListActivity.this, "" + getString(R.string.LianJieZhong));
			}

			// The camera's AP is assumed to be at .1 of the phone's subnet
			ipAddress = (ip4 & 0xFF) + "." + (ip3 & 0xFF) + "." + (ip2 & 0xFF) + ".1";
			if (ipAddress != null) {
				mKeerperAPWiFiHelper = new KeerperAPWiFiHelper();
				mKeerperAPWiFiHelper.ipString = ipAddress;
				mKeerperAPWiFiHelper.setmHandler(mHandler);
				mKeerperAPWiFiHelper.startWork();
			} else {
				ToastUtils.show(DeviceWifiListActivity.this, getString(R.string.QingZhongXinLianJieSheB), 0);
			}

			// The adapter exists only inside this branch, and getWifiData relies on it because
			// replies come only from the helper started here.
			mKeerperApWifiAdapter = new KeerperApWifiAdapter(DeviceWifiListActivity.this);
			mWifiList.setAdapter(mKeerperApWifiAdapter);
			mKeerperApWifiAdapter.setShowInWifiList(true);

		}

	}

	private boolean isLocationEnabled() {

		// Returns true for any location mode except off; if the setting is absent it defaults to
		// off and gives false.
		return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;

	}

	private void initTitle() {
		((ImageView) findViewById(R.id.back)).setImageResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeviceWifiListActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(R.string.XuanZeWiFi);
		TextView rightText1 = (TextView) findViewById(R.id.right2_tv);
		rightText1.setVisibility(View.VISIBLE);
		rightText1.setText("" + getText(R.string.ShuaXin));
		rightText1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Refresh re-runs the helper only once the camera AP branch has created it;
				// otherwise the tap does nothing.
				if (mKeerperAPWiFiHelper != null) {
					mKeerperAPWiFiHelper.startWork();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
		// position indexes mWifiNameList directly, which works because the adapter was given this
		// same list.
		KeeperApWifiInfo mKeeperApWifiInfo = mWifiNameList.get(position);
		Intent toVideo = new Intent();
		toVideo.putExtra("select wifi result", mKeeperApWifiInfo.mWifiName);
		// Result code 2 with the extra "select wifi result" carries the chosen SSID back to the
		// caller.
		setResult(2, toVideo);
		finish();
		
	}

	public void getWifiData(byte[] bytebuffer) {
		// Clears both the list and the adapter before parsing, so a failed reply leaves an empty
		// list rather than stale entries.
		mWifiNameList.clear();
		mKeerperApWifiAdapter.setData(mWifiNameList);
		// The little-endian short at offset 2 is the status; zero or negative shows the "cannot
		// search" toast on the UI thread.
		short result = Packet.byteArrayToShort_Little(bytebuffer, 2);
		if (result <= 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					ToastUtils.show(DeviceWifiListActivity.this, R.string.SheXiangJiWuFaSouSDWiFiQZS, 0);

				}

			});

		} else {
			// At least 18 bytes are needed so the entry count at offset 16 can be read.
			if (bytebuffer.length > 17) {
				short wifiNums = Packet.byteArrayToShort_Little(bytebuffer, 16);

				// Each AP entry: enctype at 0, signal level at 2, 32-byte SSID at 4
				byte[] apBuf = new byte[36];
				byte[] dstBuf = new byte[32];
				int startPos = 20;
				int perApLen = 36;
				// Entries start at byte 20 and are 36 bytes each, so a 92-byte reply holds
				// (92-20)/36 = 2 whole entries. The loop stops at whichever is smaller, this or
				// the declared count, so it never reads past the buffer.
				int availableNums = bytebuffer.length > startPos ? (bytebuffer.length - startPos) / perApLen : 0;
				for (int i = 0; i < wifiNums && i < availableNums; i++) {
					System.arraycopy(bytebuffer, startPos + perApLen * i, apBuf, 0, 36);
					System.arraycopy(apBuf, 4, dstBuf, 0, 32);

					KeeperApWifiInfo mKeeperApWifiInfo = new KeeperApWifiInfo();
					mKeeperApWifiInfo.mWifiName = StringUtils.getStringFromByte(dstBuf);
					mKeeperApWifiInfo.dwEncType = Packet.byteArrayToShort_Little(apBuf, 0);
					mKeeperApWifiInfo.dwSignlLevel = Packet.byteArrayToShort_Little(apBuf, 2);
					mWifiNameList.add(mKeeperApWifiInfo);

					LogHelper.d("  mKeeperApWifiInfo.mWifiName :" + mKeeperApWifiInfo.mWifiName);
				}

				// Listening stops only after a reply with entries has been parsed; failures leave
				// the helper running.
				if (null != mKeerperAPWiFiHelper) {
					mKeerperAPWiFiHelper.stopListen();
				}
				mKeerperApWifiAdapter.setData(mWifiNameList);

			}
		}
	}

}
