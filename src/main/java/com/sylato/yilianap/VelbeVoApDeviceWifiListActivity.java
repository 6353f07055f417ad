/*
 * Lets the user pick, from Wi-Fi networks reported by the camera, the one the camera should join,
 * and enter its password. onCreate starts a KeerperAPWiFiHelper with the IP string from the intent
 * and hands it mHandler. A GET_WIFI_SUCCESS message carrying a byte array is parsed by getWifiData
 * into mWifiNameList, which fills the list adapter and stops the helper from listening. The Next
 * button runs nextStep, which finds the selected entry and stores or clears its password per SSID
 * in PreferenceUtil. It then calls goNext directly, or through a confirmation popup when the
 * password is empty. A 1114 result from the configuration screen that goNext opens is passed back,
 * and this screen closes.
 */
package com.sylato.yilianap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.KeeperApWifiInfo;
import com.sylato.util.KeerperAPWiFiHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.KeerperApWifiAdapter;
import com.wise.brasalix.R;
import com.velbevo.FastConfigureKeeperCameraActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于keerperAp模式 显示摄像机发出来的所有wifi
 */
public class VelbeVoApDeviceWifiListActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private ListView device_wifi_list;
	private TextView title, camera_reset_next;
	private View title_line;
	/** 标志:摄像机wifi获取结果 */
	private static final int GET_WIFI_SUCCESS = 1111;
	/** 存储wifi列表后续需要更新UI */
	private List<KeeperApWifiInfo> mWifiNameList = new ArrayList<KeeperApWifiInfo>();
	private KeerperApWifiAdapter mKeerperApWifiAdapter;

	private WifiAdmin wifiAdmin;
	/**
	 * IP as an int from the INT_IP_STR extra, -1 when absent; goNext forwards it unchanged.
	 */
	private int ipAddress;
	private KeerperAPWiFiHelper mKeerperAPWiFiHelper;
	/**
	 * When this is null no helper is created, so the refresh, onDestroy and getWifiData helper
	 * calls are all skipped by their null checks.
	 */
	private String ipstring;
	private RelativeLayout title_rel;
	private EditTextDrawable wifi_pwd_edit;

	private PopupWindow mPwdPopWindow;
	private PreferenceUtil mPreferenceUtil;
	/**
	 * Set by nextStep from the first entry whose isSelect is true; a later nextStep that finds no
	 * selected entry keeps the old value, and goNext reads its dwEncType.
	 */
	public KeeperApWifiInfo mCurSelectKeeperApWifiInfo;
	/**
	 * Whether the typed password is remembered for the SSID; toggled by the save row, set by
	 * showSavePwd, and acted on only when nextStep runs.
	 */
	private boolean isSavePwd;
	private LinearLayout save_wifi_pwd_ll;
	private ImageView save_wifi_pwd_img;

	/**
	 * Created on the thread that builds the activity and given to the helper in onCreate; a
	 * GET_WIFI_SUCCESS message must carry the raw byte[] reply in obj, or the cast fails.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case GET_WIFI_SUCCESS:
					byte[] mByte = (byte[]) msg.obj;
					getWifiData(mByte);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keerper_ap_device_wifi_list);
		ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);
		ipstring = getIntent().getStringExtra("STR_IP_STR");
		mPreferenceUtil = PreferenceUtil.getInstance();
		// The preference store must be initialised with this context before showSavePwd or
		// nextStep read or write it.
		mPreferenceUtil.init(this);
		if (ipstring != null) {
			mKeerperAPWiFiHelper = new KeerperAPWiFiHelper();
			mKeerperAPWiFiHelper.ipString = ipstring;
			mKeerperAPWiFiHelper.setmHandler(mHandler);
			// The refresh button calls startWork again on this same helper.
			mKeerperAPWiFiHelper.startWork();
		} else {
			ToastUtils.show(this, getString(R.string.QingZhongXinLianJieSheB), Toast.LENGTH_SHORT);
		}
		// mHandler handles messages on this thread only after onCreate returns, so the adapter
		// created in initView exists before getWifiData runs.
		initView();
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
		title.setText(getResources().getString(R.string.APLianJie));
		findViewById(R.id.right2_tv).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.right2_tv)).setText(R.string.ShuaXin);
		((TextView) findViewById(R.id.right2_tv)).setOnClickListener(this);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		device_wifi_list = (ListView) findViewById(R.id.device_wifi_list);
		mKeerperApWifiAdapter = new KeerperApWifiAdapter(this);
		device_wifi_list.setAdapter(mKeerperApWifiAdapter);
		camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);

		camera_reset_next.setOnClickListener(this);

		wifi_pwd_edit = (EditTextDrawable) findViewById(R.id.wifi_pwd_edit);

		save_wifi_pwd_ll = (LinearLayout) findViewById(R.id.save_wifi_pwd_ll);
		save_wifi_pwd_ll.setOnClickListener(this);

		save_wifi_pwd_img = (ImageView) findViewById(R.id.save_wifi_pwd_img);

		// Switches wifi_pwd_edit between shown and hidden text, using the seen and unseen icons.
		PasswordUnSeeUtil passwordUnSeeUtil = new PasswordUnSeeUtil(this, wifi_pwd_edit);
		int seeId = R.drawable.add_icon_new_seen;
		int unseeId = R.drawable.add_icon_new_unseen;
		passwordUnSeeUtil.pwdUnSee(seeId, unseeId);
	}

	/**
	 * Parses the camera reply. The short at offset 2 must be positive, and the short at offset 16
	 * is the record count, capped by how many full 36-byte records fit after offset 20. For
	 * example, a 92-byte reply fits (92 - 20) / 36 = 2 records, so a claimed count of 5 is cut to
	 * 2. The list is emptied first, so a reply of 16 bytes or fewer leaves it blank with no toast.
	 */
	public void getWifiData(byte[] mByte) {
		mWifiNameList.clear();
		mKeerperApWifiAdapter.setData(mWifiNameList);
		int wificount = Packet.byteArrayToShort_Little(mByte, 2);
		if (wificount > 0) {
			if (mByte.length > 16) {
				int count = Packet.byteArrayToShort_Little(mByte, 16);
				int maxCount = (mByte.length - 20) / 36;
				if (count > maxCount) {
					count = maxCount;
				}
				byte[] singleApData = new byte[36];
				byte[] tmpWiFi = new byte[32];
				// 每条wifi记录占36字节，从偏移20开始；前4字节为加密类型和信号强度，后32字节为名称
				for (int k = 0; k < count; k++) {
					System.arraycopy(mByte, 20 + k * 36, singleApData, 0, 36);
					System.arraycopy(singleApData, 4, tmpWiFi, 0, 32);
					KeeperApWifiInfo mKeeperApWifiInfo = new KeeperApWifiInfo();
					mKeeperApWifiInfo.mWifiName = StringUtils.getStringFromByte(tmpWiFi);
					mKeeperApWifiInfo.dwEncType = Packet.byteArrayToShort_Little(
							singleApData, 0);
					mKeeperApWifiInfo.dwSignlLevel = Packet.byteArrayToShort_Little(
							singleApData, 2);
					mWifiNameList.add(mKeeperApWifiInfo);
					LogHelper.d("  mKeeperApWifiInfo.mWifiName :" + mKeeperApWifiInfo.mWifiName);
				}

				// Listening stops once a list has been parsed; only the refresh button restarts
				// it.
				if (null != mKeerperAPWiFiHelper) {
					mKeerperAPWiFiHelper.stopListen();
				}
				mKeerperApWifiAdapter.setData(mWifiNameList);
			}
		} else {
			// The toast is posted through runOnUiThread, so it is shown on the UI thread whichever
			// thread called this method.
			VelbeVoApDeviceWifiListActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtils.show(VelbeVoApDeviceWifiListActivity.this,
							R.string.SheXiangJiWuFaSouSDWiFiQZS, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the helper from listening once the screen is destroyed.
		if (null != mKeerperAPWiFiHelper) {
			mKeerperAPWiFiHelper.stopListen();
		}
	}

	/**
	 * Fills the password field and save icon from the password stored under the selected SSID. The
	 * lookup key is empty when nothing is selected.
	 */
	public void showSavePwd() {
		String ssId = mCurSelectKeeperApWifiInfo != null ?
				mCurSelectKeeperApWifiInfo.mWifiName : "";
		String pwd = mPreferenceUtil.getString(ssId);
		if (!StringUtils.isEmpty(pwd)) {
			isSavePwd = true;
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
			wifi_pwd_edit.setText(pwd);
		} else {
			isSavePwd = false;
			wifi_pwd_edit.setText("");
			save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.camera_reset_next:
				nextStep();
				break;
			case R.id.back:
				finish();
				break;
			case R.id.right2_tv:
				if (null != mKeerperAPWiFiHelper) {
					mKeerperAPWiFiHelper.startWork();
				}
				break;
			case R.id.save_wifi_pwd_ll:
				// Only the flag and icon change here; the password is written or cleared when
				// nextStep runs.
				isSavePwd = !isSavePwd;
				if (isSavePwd) {
					save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);

				} else {
					save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
				}
				break;
			case R.id.del_img:
				wifi_pwd_edit.setText("");
				break;
			default:
				break;
		}
	}

	/**
	 * Full-screen popup asking whether to continue with an empty password. Yes calls goNext with
	 * the same SSID and password, then dismisses; No only dismisses.
	 */
	public void showPwdEmptyDialog(final String ssidStr, final String pwd) {
		View popupView = getLayoutInflater().inflate(R.layout.dialog_ipc_replace, null);
		mPwdPopWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View title = popupView.findViewById(R.id.replace_title);
		title.setVisibility(View.GONE);

		TextView tvContent = (TextView) popupView.findViewById(R.id.replace_tv);
		tvContent.setText(R.string.MiMaWeiKongShiFouXYB);
		TextView yesBtn = (TextView) popupView.findViewById(R.id.replace_ok);
		yesBtn.setText(R.string.Shi);
		TextView noBtn = (TextView) popupView.findViewById(R.id.replace_cancel);
		noBtn.setText(R.string.Fou);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goNext(ssidStr, pwd);
				mPwdPopWindow.dismiss();
			}
		});

		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mPwdPopWindow.dismiss();
			}
		});
		mPwdPopWindow.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);
	}

	/**
	 * The password is trimmed, so a password of only spaces counts as empty and leads to the
	 * confirmation popup rather than goNext.
	 */
	public void nextStep() {
		for (KeeperApWifiInfo mKeeperApWifiInfo : mWifiNameList) {
			if (mKeeperApWifiInfo.isSelect) {
				mCurSelectKeeperApWifiInfo = mKeeperApWifiInfo;
				break;
			}
		}
		String ssidStr = "";
		final String pwd = wifi_pwd_edit.getText().toString().trim();
		if (null != mCurSelectKeeperApWifiInfo) {
			ssidStr = mCurSelectKeeperApWifiInfo.mWifiName;
		}

		// The preference is written before the selection check, keyed by ssidStr; when nothing is
		// selected the key is the empty string.
		if (isSavePwd) {
			mPreferenceUtil.putString(ssidStr, pwd);
		} else {
			mPreferenceUtil.putString(ssidStr, "");
		}

		if (null == mCurSelectKeeperApWifiInfo) {
			ToastUtils.show(this, R.string.QingXuanZeYaoLianJieDWiFi, Toast.LENGTH_SHORT);
		} else {
			if (pwd != null && pwd.length() != 0 && !pwd.isEmpty()) {
				goNext(ssidStr, pwd);
			} else {
				showPwdEmptyDialog(ssidStr, pwd);
			}
		}
	}

	/**
	 * Needs mCurSelectKeeperApWifiInfo to be non-null. Both callers reach it only after nextStep
	 * has found a selection. Its encryption type is sent as SECURITY_MODE, and the camera IP
	 * values are passed on unchanged.
	 */
	public void goNext(String ssidStr, String pwd) {
		Intent intent = new Intent(this, FastConfigureKeeperCameraActivity.class);
		intent.putExtras(new Bundle());
		intent.putExtra("SSID_STR", ssidStr);
		intent.putExtra("SSID_KEY_STR2", pwd);
		intent.putExtra("INT_IP_STR", ipAddress);
		intent.putExtra("STR_IP_STR", ipstring);
		intent.putExtra("SECURITY_MODE", mCurSelectKeeperApWifiInfo.dwEncType);
		intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
		startActivityForResult(intent, 1113);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match, so results from other requests are left alone; the data is
		// forwarded even when null.
		if (resultCode == 1114
				&& requestCode == 1113) {
			setResult(1114, data);
			finish();
		}
	}

}
