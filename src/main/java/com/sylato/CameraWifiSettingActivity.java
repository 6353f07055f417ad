/*
 * Puts the phone onto a camera's own access point and then lets the user choose a Wi-Fi network
 * for the camera. A click runs scanWIFI, which looks for an access point named "MyAP", registers
 * ConnectionChangeReceiver once and joins that network. When the receiver sees Wi-Fi connected, it
 * unregisters itself and, after three seconds, starts doWifiSearch with a fresh attempt count. The
 * handler parses camera replies: message 833 rebuilds mWifiList from a packed byte array and opens
 * the selection dialog, and message 835 reports whether the camera accepted the setting. mWifiList
 * is shared by the handler, the WifiApManager callback and the dialog's spinner.
 */
package com.sylato;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.wifiap.manager.WifiApManager;
import com.wifiap.callback.SWifiApCallback;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.st_LanSearchInfo;
import com.sylato.base.BaseActivity;
import com.sylato.util.AntsUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class CameraWifiSettingActivity extends BaseActivity implements View.OnClickListener
{
	private static final int ERR_CONNECT = -1;
	/**
	 * Holds the phone's SSID as it was when the screen opened; it is used to preselect the
	 * matching camera access point in the dialog.
	 */
	private String mLastWifiSsid;
	private List<SWifiAp> mWifiList = new ArrayList<SWifiAp>();
	private SWifiAp mSelectedAp;
	private WifiAdmin wifiAdmin;
	private MyCamera myCamera;
	private MyProgressBar mProgressBar;
	private ConnectionChangeReceiver mRecevier;
	/**
	 * True while mRecevier is registered. It keeps scanWIFI from registering twice and keeps
	 * onDestroy from unregistering a receiver that isn't registered, which Android rejects with an
	 * exception.
	 */
	private boolean isRegister;
	
	/**
	 * Counts search attempts since the last reset; doWifiSearch increments it and stops retrying
	 * once it reaches 3.
	 */
	private int tryTime = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERR_CONNECT:
				mProgressBar.dismiss();
				getHelper().showMessage(R.string.LianJieSheXiangJiShiB);
				break;
			case 833: {
				mProgressBar.dismiss();
				byte[] data = msg.getData().getByteArray("data");
				mWifiList.clear();
				// The layout is a 4-byte little-endian AP count, then one record of
				// SWifiAp.getTotalSize() bytes per AP. Each record holds a 32-byte SSID followed
				// by signal, enctype, index and status bytes. With a record size of S, AP 1's SSID
				// starts at 4 + S and its status byte sits at 4 + S + 35.
				int nApCount = Packet.byteArrayToInt_Little(data, 0);
				int size = SWifiAp.getTotalSize();

				byte[] ssidbytes = new byte[32];
				for (int i = 0; i < nApCount; i++) {
					System.arraycopy(data, 4 + size * i, ssidbytes, 0, 32);
					byte signal = data[4 + size * i + 32];
					byte enctype = data[4 + size * i + 32 + 1];
					byte index = data[4 + size * i + 32 + 2];
					byte status = data[4 + size * i + 32 + 3];

					SWifiAp ap = new SWifiAp(ssidbytes, signal, enctype, index, status);
					mWifiList.add(ap);
				}
				
				showWifiSetDialog();
				break;
			}
			case 835:
				// A reply value of 0 is treated as success. Phone Wi-Fi is turned off, turned back
				// on 500 ms later, and a second posted step dismisses the progress bar, shows
				// success and finishes. The break inside the if keeps the failure message below
				// from also showing.
				if (AntsUtil.bytes2int(msg.getData().getByteArray("data")) == 0) {
					wifiAdmin.closeWifi();
					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							wifiAdmin.openWifi();
							
							new Handler().postAtTime(new Runnable() {
								
								@Override
								public void run() {
									mProgressBar.dismiss();
									getHelper().showMessage(R.string.SheZhiWiFiCG);
									finish();
								}
							}, 2000);
							
						}
					}, 500);
					break;
				}
				getHelper().showMessage(R.string.SheZhiwifiLJSBKNYYMMCWLYXZ);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_config);
		
		findViewById(R.id.btnFirstConfig).setOnClickListener(this);
		
		wifiAdmin = new WifiAdmin(this);
		mLastWifiSsid = wifiAdmin.getSSID();
		
		mRecevier = new ConnectionChangeReceiver();
		
		mProgressBar = new MyProgressBar(this);
		// Replaces the contents of mWifiList in place, keeping the same list object, with the
		// access points the manager reports.
		WifiApManager.getInstance().setCallback(new SWifiApCallback() {
			@Override
			public void getSWifiApCallback(List<SWifiAp> wifiList) {
				// 这里就是扫描到wifi热点的列表
				mWifiList.clear();
				mWifiList.addAll(wifiList);
			}
		});
	}
	
	private void scanWIFI(){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgressBar.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					wifiAdmin.openWifi();
					wifiAdmin.startScan(CameraWifiSettingActivity.this);
					// Gives the scan started just before it one second to produce results before
					// onPostExecute reads them on the main thread.
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			
			protected void onPostExecute(Void aVoid) {
				List<ScanResult> list = wifiAdmin.getWifiList();
				String ssid = null;
				for (int i = 0; i < list.size(); i++) {
					ScanResult result = list.get(i);
					LogHelper.d("result", result.SSID);
					// Only an SSID exactly equal to "MyAP" counts, and the first match stops the
					// loop. No match shows a not-found message and dismisses the progress bar.
					if (result.SSID.equals("MyAP")) {
						ssid = result.SSID;
						break;
					}
				}
				if (ssid == null) {
					getHelper().showMessage(R.string.MeiYouZhaoDaoSheXiangJDAPQZS);
					mProgressBar.dismiss();
				} else {
					if (!isRegister) {
						IntentFilter filter = new IntentFilter();
						filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
						registerReceiver(mRecevier, filter);
						isRegister = true;
					}

					// The connectivity change from joining this network is what the receiver
					// registered just above waits for.
					wifiAdmin.addAndEnableNetwork(wifiAdmin.createWifiInfo(ssid));
				}
			};
		}.execute();
	}

	private void doWifiSearch() {
		// Counting happens before each attempt, so after a reset to 0 the attempts run with
		// tryTime 1, 2 and 3. If the third attempt fails, 3 < 3 is false, so the not-found message
		// is shown instead of another retry.
		tryTime ++;
		new AsyncTask<Void, Void, st_LanSearchInfo[]>() {
			@Override
			protected void onPreExecute() {
				mProgressBar.show();
			}

			@Override
			protected st_LanSearchInfo[] doInBackground(Void... params) {
				return null;
			}

			protected void onPostExecute(st_LanSearchInfo[] result) {
				if(result != null && result.length > 0){
					// The first device found supplies the UID, which is built from its UID bytes
					// with the platform's default charset.
					String uid = new String(result[0].UID);
					startGetCameraWifiList(uid);
				}else{
					mProgressBar.dismiss();
					if(tryTime < 3){
						doWifiSearch();
					}else{
						getHelper().showMessage(R.string.SheXiangJiWeiZhaoDaoQZS);
					}
				}
			};
		}.execute();
	}
	
	protected void startGetCameraWifiList(String uid) {
		String defViditStr = "";
		String uidSub = uid;
		for (int i = 0; i < 10; i++) {
			char uidC = uidSub.charAt(i * 2);
			defViditStr += uidC;
		}
	}

	@Override
	public void onClick(View v) {
		scanWIFI();
	}

	protected void showWifiSetDialog() {
		// An empty list shows a no-Wi-Fi message. Otherwise the default selection is index 0,
		// unless an access point's ssid equals mLastWifiSsid, in which case the first such index
		// is used.
		if (mWifiList.size() <= 0) {
			getHelper().showMessage(R.string.SheXiangJiWuFaSouSDWiFiQZS);
		} else {
			int defultIndex = 0;
			if (mLastWifiSsid != null) {
				for (int i = 0; i < mWifiList.size(); i++) {
					SWifiAp wifiAp = mWifiList.get(i);
					if (mLastWifiSsid.equals(wifiAp.ssid)) {
						defultIndex = i;
						break;
					}
				}
			}
			
			showWifiDialog(defultIndex);
		}
	}
	
	/**
	 * Enctype:
INVALID =0; NONE 1; WEP =2; WPA_TKIP =3; WPA_AES =4; WPA2_TKIP =5; WPA2_AES =6;
	 * @param enctype
	 * @return
	 */
	private String getEnctype(int enctype){
		// Any code outside 0 to 6 falls through the switch and yields an empty string; for
		// example, 4 gives "WPA AES".
		String res = "";
		switch(enctype){
		case 0:
			res = "INVALID";
			break;
		case 1:
			res = "NONE";
			break;
		case 2:
			res = "WEP";
			break;
		case 3:
			res = "WPA TKIP";
			break;
		case 4:
			res = "WPA AES";
			break;
		case 5:
			res = "WPA2 TKIP";
			break;
		case 6:
			res = "WPA2 AES";
			break;
		}
		return res;
	}
	private void showWifiDialog(int defultIndex) {
		final SWifiAp wifiAp = mWifiList.get(defultIndex);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View httpSetView = inflater.inflate(R.layout.setwifidialog2, null);
		final TextView tvSignal = (TextView) httpSetView.findViewById(R.id.text5);
		final TextView tvEnctype = (TextView) httpSetView.findViewById(R.id.text6);
		final EditText tvPassword = (EditText) httpSetView.findViewById(R.id.text4);
		
		ArrayAdapter<SWifiAp> adapter = new ArrayAdapter<SWifiAp>(this, android.R.layout.simple_spinner_item, mWifiList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner nameSpinner =  (Spinner) httpSetView.findViewById(R.id.apname);
		
		nameSpinner.setAdapter(adapter);
		// The labels are filled for the default access point directly below. The listener attached
		// next updates them whenever the spinner selection changes.
		nameSpinner.setSelection(defultIndex);
		
		nameSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SWifiAp wifiap = (SWifiAp) nameSpinner.getSelectedItem();
				tvSignal.setText(wifiap.signal + "%");
				tvEnctype.setText(getEnctype(wifiap.enctype));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		tvSignal.setText(wifiAp.signal + "%");
		tvEnctype.setText(getEnctype(wifiAp.enctype));
		
		// The password starts masked, and the check box switches it between shown and masked text.
		tvPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

		CheckBox mCheckBox = (CheckBox) httpSetView.findViewById(R.id.checkBox1);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					tvPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setView(httpSetView)
				.setTitle(R.string.SheXiangJiWiFiSZ)
				.setPositiveButton(R.string.QueDing, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								SWifiAp wifiAp = (SWifiAp) nameSpinner.getSelectedItem();
								String password = tvPassword.getText().toString();
								
								mProgressBar.show();
							}
						})
				.setNegativeButton(R.string.QuXiao, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
		AlertDialog dialog = builder.setCancelable(true).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded by isRegister because the receiver may already have unregistered itself after a
		// connection.
		if(isRegister){
			unregisterReceiver(mRecevier);
		}
		if (myCamera != null) {
		}
	}

	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Acts only once Wi-Fi is both connected and available. The flag is cleared before
			// unregistering so that onDestroy won't unregister again, and a search with tryTime
			// reset to 0 follows after a three-second delay.
			if (wifi != null && wifi.isConnected() && wifi.isAvailable()) {
				wifi.getExtraInfo();
				isRegister = false;
				unregisterReceiver(mRecevier);
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tryTime = 0;
						doWifiSearch();
					}
				}, 3000);
			}
		}
	}
}
