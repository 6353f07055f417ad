/*
 * Shows the AP-mode reset instructions and, on Next, collects the phone's current Wi-Fi connection
 * before moving on in the add-camera flow. onClick may request a permission through
 * PermissionUtils, switches Wi-Fi on if needed, reads the SSID and IP through WifiAdmin, and takes
 * SECURITY_MODE from the matching scan result. It then opens VelbeVoVoiceWaveSelectWifiActivity or
 * VelbeVoApConnectActivity, depending on UIFuntionUtil.apModePasswordFirst. On smart-lock builds a
 * right-hand button opens VelbeVoAddDeviceActivity instead. A 1114 result with data for request
 * 1113 is passed back to the caller.
 */
package com.sylato.yilianap;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.ENC_TYPE;
import com.sylato.util.PermissionUtils;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;
import com.velbevo.VelbeVoAddDeviceActivity;

import java.util.List;

import object.p2pipcam.system.SystemConfig;

import pl.droidsonroids.gif.GifImageView;

public class VelbeVoApResetActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView title, camera_reset_next;
	private View title_line;
	private AnimationDrawable mIvFrameAnim;
	private ImageView mIvFrame;
	private int ipAddress;
	private String ssid;
	/**
	 * Encryption type from ENC_TYPE.getSecurity for the scan result whose SSID matches. When none
	 * matches it keeps its previous value, which is 0 until a match is found.
	 */
	private int SECURITY_MODE;
	/**
	 * -1 when the ADDTYPE_CONFIG_STR extra is missing; passed unchanged to every screen opened
	 * here.
	 */
	private int addType;
	/**
	 * Forwarded only on the VelbeVoApConnectActivity path; the voice-wave path always sends 242
	 * instead.
	 */
	private int enterType;
	/**
	 * Passed through StringUtils.dealUIDData before being sent to the next screen.
	 */
	private String scanResult;
	private RelativeLayout title_rel;
	//智能门锁下显示，用于进入其他添加方式
	private TextView right2_tv;
	private boolean isLowPowerDevice;

	private TextView ap_reset2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.velbevo_ap_reset);
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		isLowPowerDevice = getIntent().getBooleanExtra("isLowPowerDevice", false);
		scanResult = getIntent().getStringExtra("SCANRESULT_STR");
		initView();
		// Replaces the second instruction line with alternate tip text when
		// AddDeviceDrawableHelper.setTipsWord returns true.
		if (AddDeviceDrawableHelper.setTipsWord()) {
			ap_reset2.setText(R.string.DaYue10MiaoHouSBZZDDPZTDTSYDDPZ);
		}
	}

	public void initView() {
		title_rel = (RelativeLayout) findViewById(R.id.title_father);
		if (!UIFuntionUtil.isKeeperplus()) {
			title_rel.setBackgroundColor(getResources()
					.getColor(R.color.ap_titile_color));
		}
		title_line = (View) findViewById(R.id.title_line);
		title_line.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.APMoShi));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.left_ll).setOnClickListener(this);
		camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
		camera_reset_next.setOnClickListener(this);

		GifImageView img = (GifImageView) findViewById(R.id.img);
		img.setImageResource(AddDeviceDrawableHelper.getAdd_ap_animation());

		ap_reset2 = (TextView) findViewById(R.id.ap_reset2);
		// right2_tv is looked up and given a listener only here, so the right2_tv click case is
		// reachable only on smart-lock builds.
		if (UIFuntionUtil.isSmartLock()) {
			right2_tv = (TextView) findViewById(R.id.right2_tv);
			right2_tv.setVisibility(View.VISIBLE);
			right2_tv.setOnClickListener(this);
			right2_tv.setText(R.string.QiTaFangShi);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.camera_reset_next:
				Boolean flag = false;
				// On API 22 and below the permission request is skipped and flag is true.
				if (Build.VERSION.SDK_INT > 22) {
					flag = PermissionUtils.requestPermission(
							this, 3);
				} else {
					flag = true;
				}
				if (flag) {
					WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					ConnectivityManager conManager = (ConnectivityManager) getSystemService(
							Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
					if (!mWifiManager.isWifiEnabled()) {
						// Wi-Fi is switched on only when it is off; the SSID and connection checks
						// below still run right away.
						mWifiManager.setWifiEnabled(true);
					}
					WifiAdmin wifiAdmin = new WifiAdmin(VelbeVoApResetActivity.this);
					ssid = wifiAdmin.getSSID();
					ipAddress = wifiAdmin.getIpAddress();

					// With no SSID, no active network, or one that is not connected, a toast is
					// shown and the break leaves the switch without opening a screen.
					if (StringUtils.isEmpty(ssid) || networkInfo == null || networkInfo.isConnected() == false) {
						ToastUtils.show(this, R.string.ShouJiHaiWeiLianShangWIFIQXLJWIFI,
								Toast.LENGTH_SHORT);
						break;
					}
					// Only SSIDs longer than one character are matched against the scan list, and
					// the loop stops at the first matching entry.
					if (ssid != null && ssid.length() > 1) {
						List<ScanResult> results = mWifiManager.getScanResults();
						for (ScanResult result : results) {
							if (ssid.equals(result.SSID)) {
								SECURITY_MODE = ENC_TYPE.getSecurity(result);
								break;
							}
						}
					}
					if (UIFuntionUtil.apModePasswordFirst()) {
						Intent intent = new Intent(this, VelbeVoVoiceWaveSelectWifiActivity.class);
						// Clears the pending AP SSID and password kept in SystemConfig before the
						// voice-wave screen opens.
						SystemConfig.pendingApSsid = "";
						SystemConfig.pendingApPassword = "";
						intent.putExtra("INT_IP_STR", ipAddress);
						intent.putExtra("SSID_STR", ssid);
						intent.putExtra("ENTERCONFIGWAY_CONFIG_STR",
								242);
						intent.putExtra("ADDTYPE_CONFIG_STR", addType);
						intent.putExtra("SECURITY_MODE", SECURITY_MODE);
						intent.putExtra("SCANRESULT_STR", StringUtils.dealUIDData(scanResult));
						startActivityForResult(intent, 1113);
					} else {
						Intent intent = new Intent(this, VelbeVoApConnectActivity.class);
						intent.putExtra("INT_IP_STR", ipAddress);
						intent.putExtra("SSID_STR", ssid);
						intent.putExtra("ADDTYPE_CONFIG_STR", addType);
						intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
						intent.putExtra("SECURITY_MODE", SECURITY_MODE);
						intent.putExtra("SCANRESULT_STR", StringUtils.dealUIDData(scanResult));
						startActivityForResult(intent, 1113);
					}
				} else {
					ToastUtils.showShort(this,
							getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
				}
				break;
			case R.id.back:
				finish();
				break;
			case R.id.right2_tv:
				Intent intent = new Intent(this, VelbeVoAddDeviceActivity.class);
				intent.putExtra("ADDTYPE_CONFIG_STR", addType);
				intent.putExtra("hasAdd", true);
				startActivityForResult(intent, 1113);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1114
				&& requestCode == 1113) {
			// A 1114 result with null data leaves this screen open.
			if (data != null) {
				setResult(1114, data);
				finish();
			}
		}
	}
}
