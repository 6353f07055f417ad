/*
 * Lists scanned Wi-Fi networks and returns the tapped ScanResult to the caller with result code 2.
 * Before returning, it either joins the network with a fixed password or asks for one in a dialog.
 * Two intent extras read in onCreate steer this: enterType 242 takes the fixed-password path, and
 * any other value opens the dialog. isConnectWifi decides whether the dialog actually connects or
 * only stores the password. wifiList is shared by the adapter, the refresh button and the click
 * handler. Passwords typed in the dialog are stored in PreferenceUtil under the SSID and prefilled
 * the next time that SSID is chosen.
 */
package com.sylato;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.util.DialogUtil;
import com.sylato.util.ENC_TYPE;
import com.sylato.util.NetworkUtil;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.data.WifiSettingsHolder;

public class WifiListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * The password used for every connection made on the enterType 242 path, both for the WPA and
	 * the open cipher type.
	 */
	private static final String AP_PASSWORD = "88886666";
	private ListView mWifiList;
	private WifiAdmin wifiAdmin;
	private List<ScanResult> wifiList;
	private WifiListAdapter mAdapter;
	private LinearLayout wifi_list_root;
	PreferenceUtil mPreferenceUtil;
	private PopupWindow popWindow;
	private LinearLayout pwd22;
	/**
	 * 0, which is also the value when the extra is missing, makes the dialog's connect button call
	 * wifiAdmin.connect. Any other value only saves the password and returns the result.
	 */
	private int isConnectWifi;
	/**
	 * -1 when the extra is missing, which sends item clicks to the password dialog.
	 */
	private int enterType;
	private EditText edtSSID_wifi;
	private EditTextDrawable edtKEY_wifi;
	private ImageView device_key_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifilist);
		initTitle();
		mWifiList = (ListView) findViewById(R.id.lv_wifi_list);
		wifi_list_root = (LinearLayout) findViewById(R.id.wifi_list_root);
		mPreferenceUtil = PreferenceUtil.getInstance();
		// The preferences must be initialised here, because the dialog reads and writes saved
		// passwords through this instance.
		mPreferenceUtil.init(this);
		mWifiList.setOnItemClickListener(this);
		wifiAdmin = new WifiAdmin(this);
		wifiAdmin.startScan();
		enterType=getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		isConnectWifi=getIntent().getIntExtra("isConnectWifi", 0);
		if (!wifiAdmin.isWifiEnabled()) {
			ToastUtils.showShort(this,
					getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
		} else {
			wifiAdmin.startScan();
		}
		// Takes whatever scan results are available at this moment. A null or empty list becomes a
		// new empty ArrayList, so the adapter and onItemClick never see null here.
		if (wifiAdmin.getWifiList() != null
				&& wifiAdmin.getWifiList().size() > 0) {
			wifiList = wifiAdmin.getWifiList();
		} else {
			wifiList = new ArrayList<ScanResult>();
		}
		mAdapter = new WifiListAdapter(this);
		mWifiList.setAdapter(mAdapter);

		// On API 23 and later, scan results are only delivered while location is enabled, so a
		// notice is shown when location mode is off. Both of its callbacks take no action.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!isLocationEnabled()) {
				// 不具备“位置信息”能力
				DialogUtil.getInstance().showDelDialog(WifiListActivity.this,  getText(R.string.QuanXianQingQiu).toString(),
						getText(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ).toString(),
						new DialogUtil.Dialogcallback() {
							@Override
							public void commit() {
								
							}
							
							@Override
							public void cancel() {
								
							}
						});

			}
		}

}

	/**
	 * 检查位置权限是否打开
	 *
	 * @return true 已打开
	 */
	private boolean isLocationEnabled() {
		int locationMode = 0;
		// A missing setting falls back to LOCATION_MODE_OFF, so it is reported as disabled.
		locationMode = Settings.Secure.getInt(getContentResolver(),
				Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
		return locationMode != Settings.Secure.LOCATION_MODE_OFF;

	}

	private void initTitle() {
		((ImageView) findViewById(R.id.back)).setImageResource(R.drawable.selector_back_img);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WifiListActivity.this.finish();
					}
				});
		((TextView) findViewById(R.id.title))
				.setText(R.string.XuanZeWiFi);
		TextView right2tv = (TextView) findViewById(R.id.right2_tv);
		right2tv.setVisibility(View.VISIBLE);
		right2tv.setText(""+getText(R.string.ShuaXin));
		// Refresh starts a new scan, then reads the current results. A null result is replaced by
		// an empty list before the adapter redraws.
		right2tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wifiAdmin.startScan();
				List<ScanResult> results = wifiAdmin.getWifiList();
				wifiList = results != null ? results : new ArrayList<ScanResult>();
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 242 selects the hotspot path, which uses the fixed password and shows no dialog.
		if (enterType == 242) {
			ScanResult mScanResult = wifiList.get(position);
			// A nonzero security value is treated as WPA, and zero as an open network. Both
			// branches record the SSID in WifiSettingsHolder and pass AP_PASSWORD.
			if (ENC_TYPE.getSecurity(mScanResult) != 0) {
				WifiSettingsHolder.ssid = mScanResult.SSID;

				wifiAdmin.connect(mScanResult.SSID,
						AP_PASSWORD, WifiAdmin.WifiCipherType.WIFICIPHER_WPA);

			} else {
				wifiAdmin.connect(mScanResult.SSID,
						AP_PASSWORD, WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);
				WifiSettingsHolder.ssid = mScanResult.SSID;
			}
			// The intent is only handed back through setResult and is never started. The caller
			// reads the ScanResult under "select wifi result".
			Intent intent = new Intent(this, ConnectWifiHotspotActivity.class);
			intent.putExtra("select wifi result", mScanResult);
			setResult(2, intent);
			finish();
		}else{
			showChangeSystemWiFiDialog(wifiList.get(position));
		}
	}

	/**
	 * wifi列表适配器
	 */
	private class WifiListAdapter extends BaseAdapter {
		private Context mContext;

		public WifiListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return wifiList != null ? wifiList.size() : 0;
		}

		@Override
		public ScanResult getItem(int position) {
			// A position past the end of the list gives null rather than an exception.
			return wifiList != null && wifiList.size() > position ? wifiList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated once and cache their child views in a ViewHolder tag. Recycled
			// rows reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_wifi_list,
						null);
				viewHolder = new ViewHolder();
				viewHolder.wifissid = (TextView) convertView
						.findViewById(R.id.tv_wifi_ssid);

				viewHolder.needPwd = (ImageView) convertView
						.findViewById(R.id.iv_wifi_needpwd);
				viewHolder.level = (ImageView) convertView
						.findViewById(R.id.iv_wifi_level);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ScanResult scanResult = getItem(position);
			if (scanResult != null) {
				viewHolder.wifissid.setText(scanResult.SSID);
				viewHolder.level.setBackgroundResource(NetworkUtil
						.getWifiLevelRes(scanResult.level));
			}
			// The lock icon is hidden for open networks (security 0) and shown for any secured
			// one.
			if (ENC_TYPE.getSecurity(scanResult) == 0) {
				viewHolder.needPwd.setVisibility(View.GONE);
			} else {
				viewHolder.needPwd.setVisibility(View.VISIBLE);
			}

			return convertView;
		}


	}

	private class ViewHolder {
		TextView wifissid;
		ImageView needPwd;
		ImageView level;
	}
	// 更改系统wifi
			private void showChangeSystemWiFiDialog(final ScanResult mScanResult) {
				// Builds a dialog with the SSID and password fields. Its views are stored in
				// activity fields, so each call replaces the ones from the previous dialog.
				final AlertDialog mAlertDialog = new AlertDialog.Builder(WifiListActivity.this)
						.create();
				LayoutInflater factoryLayoutInflater = mAlertDialog.getLayoutInflater();
				final View dialogView = factoryLayoutInflater.inflate(R.layout.change_system_wifi,
						null);
				mAlertDialog.setView(dialogView);

				edtSSID_wifi = (EditText) dialogView
						.findViewById(R.id.edtSSID_wifi);
				edtKEY_wifi = (EditTextDrawable) dialogView
						.findViewById(R.id.edtKEY_wifi);
				pwd22 = (LinearLayout) dialogView.findViewById(R.id.pwd22);
				device_key_img = (ImageView) dialogView
						.findViewById(R.id.device_key_img);
				Button cancel_wifi = (Button) dialogView
						.findViewById(R.id.cancel_wifi);
				Button connect_wifi = (Button) dialogView
						.findViewById(R.id.connect_wifi);
		
		// Open networks hide both the password row and its key image. That hidden state is what
		// lets the connect check below accept an empty password.
		if (ENC_TYPE.getSecurity(mScanResult) != 0) {
			pwd22.setVisibility(View.VISIBLE);
			device_key_img.setVisibility(View.VISIBLE);
		}else{
			pwd22.setVisibility(View.GONE);
			device_key_img.setVisibility(View.GONE);
		}
		
		edtKEY_wifi.requestFocus();
		
		new PasswordUnSeeUtil(this, edtKEY_wifi).pwdUnSee(R.drawable.guide_connect_step03_icon_seen, R.drawable.guide_connect_step03_icon_unseen);
		
		edtSSID_wifi.setText(mScanResult.SSID);
		// Prefills the password last saved for this SSID, if there is one.
		String str = mPreferenceUtil.getString(mScanResult.SSID);
		if (!StringUtils.isEmpty(str)) {
			edtKEY_wifi.setText(str);
		}
		
		
		cancel_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mAlertDialog.dismiss();
			}
		});

		connect_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Since && binds tighter than ||, this accepts a password that is non-empty and at
				// least 8 characters, or any input when the password field is not shown. For
				// example, "abc" in a visible field shows the toast, while an open network with a
				// hidden field passes.
				if (!StringUtils.isEmpty(edtKEY_wifi.getText().toString())&&edtKEY_wifi.getText().toString().length()>=8||!edtKEY_wifi.isShown()) {
					if (ENC_TYPE.getSecurity(mScanResult)!=0) {			
						if (isConnectWifi==0) {
							wifiAdmin.connect(mScanResult.SSID,edtKEY_wifi.getText().toString(), WifiAdmin.WifiCipherType.WIFICIPHER_WPA);								
						}
						// The password is saved under the SSID whether or not a connection was
						// attempted.
						mPreferenceUtil.putString(mScanResult.SSID, edtKEY_wifi.getText().toString());
					}else{
						if (isConnectWifi==0) {
							wifiAdmin.connect(mScanResult.SSID,edtKEY_wifi.getText().toString(), WifiAdmin.WifiCipherType.WIFICIPHER_NOPASS);					
						}
						mPreferenceUtil.putString(mScanResult.SSID, edtKEY_wifi.getText().toString());
					}
					// Uses the same result code 2 and extra key as the hotspot path, so the caller
					// handles both results the same way.
					Intent intent = new Intent(WifiListActivity.this, WIfiAddDeviceActivity.class);
					intent.putExtra("select wifi result", mScanResult);
					setResult(2, intent);
					finish();
					mAlertDialog.dismiss();
				}else {
					Toast.makeText(WifiListActivity.this, getString(R.string.QingShuRu8WeiWiFiMM), Toast.LENGTH_SHORT).show();
				}
			}

		});
		mAlertDialog.show();
				
				}

}
