/*
 * Walks the user through resetting a camera or recorder before it joins Wi-Fi, then opens the next
 * setup screen. onCreate reads the entry type and add type from the intent and turns Wi-Fi on.
 * initView chooses the instruction text and either a static image or a blinking indicator. The
 * Next button checks permission and the Wi-Fi connection before passing the entry type, add type
 * and phone IP address to one of three follow-up activities. When that child activity finishes
 * with result 1114, onActivityResult passes the result back to this activity's caller and closes
 * this screen.
 */
package com.velbevo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.ConnectWifiHotspotActivity;
import com.sylato.UbiaApplication;
import com.sylato.WIfiAddDeviceActivity;
import com.sylato.WpsResetActivity;
import com.sylato.base.BaseActivity;
import com.sylato.util.PermissionUtils;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;

import java.util.Iterator;
import java.util.List;

public class AddNvrOrIPCWithWifiActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private ImageView tip_bg_iv ;
	private ImageView ll_layout_anim2;
	private TextView camera_reset_next ;
	private TextView camera_reset1 ;
	private TextView camera_reset2;
	private TextView connect_power;
	/**
	 * The value comes from the "ENTERCONFIGWAY_CONFIG_STR" extra and stays -1 when that extra is
	 * absent; 242 and 243 select both the power-on text and the next activity, and any other value
	 * takes the default path.
	 */
	private int enterType = -1;
	private int addType ;
	private boolean isLight = true;
	/**
	 * The phone's current Wi-Fi IP address; it is read in onCreate, read again when Next is
	 * tapped, and forwarded as "INT_IP_STR".
	 */
	private int ipAddress;
	/**
	 * This handler is used only to post the blink runnable; handleMessage does nothing, so sent
	 * messages would have no effect.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
		};

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Eyedot);
		setContentView(R.layout.camera_reset2);
		enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
		addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
		initView();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on before WifiAdmin is queried, because the SSID and IP lookups below
		// need an active Wi-Fi connection.
		if (!wifiManager.isWifiEnabled())
		{ 
			wifiManager.setWifiEnabled(true);
		}
		ipAddress = new WifiAdmin(this).getIpAddress();

		WifiAdmin admin = new WifiAdmin(this);
		String ssid = admin.getSSID(); // 获取当前连接的wifi
		// An SSID containing "unknown" while Wi-Fi is on means the network name could not be read,
		// so the permission with code 3 is requested early rather than waiting for Next.
		if( admin.isWifiEnabled() && ssid.contains("unknown")){
			PermissionUtils.requestPermission(AddNvrOrIPCWithWifiActivity.this, 3);
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ZhiNengKuaiPei));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);

		ll_layout_anim2 = (ImageView) findViewById(R.id.ll_layout_anim2);
		tip_bg_iv = (ImageView) findViewById(R.id.tip_bg_iv);
		if (UbiaApplication.isChinaSetting()) {
			tip_bg_iv.setImageResource(R.drawable.add_pics_new_reset);
		}
		camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
		camera_reset1 = (TextView)  findViewById(R.id.camera_reset1);
		camera_reset2 = (TextView)  findViewById(R.id.camera_reset2);
		connect_power=(TextView)findViewById(R.id.tv);
		// For entry types 242 and 243 the generic power-on text from the layout is replaced with
		// mode-specific instructions; other types keep the layout text.
		if(enterType == 242 ){

			connect_power.setText(R.string.LianJieDianYuanQingZhaoDFWAJZAHFCCAJDDnSBZQZQHSBDYSJRAPLJ);
		}
		else if(enterType == 243 ){

			connect_power.setText(R.string.LianJieDianYuanQingZhaoDFWAJZSBKJZTDAnXY2sHFCCAJSFAJHTDDYSJRnWPSMS);
		}
		camera_reset1.setText(R.string.QingShiYongZhongZhiZhenDARESETAN);
		camera_reset2.setText(R.string.DengDai10Miao);
		camera_reset_next.setText(R.string.TingDaoTiShiYinHuoZSDLDSS);
		camera_reset_next.setOnClickListener(this);


		
		// For these version sub-codes, or when useKannSky is true, a static reset image replaces
		// the blinking indicator and the Next label changes; all other builds start the blink
		// loop.
		if (UbiaApplication.getInstance().getVersionNameSub().equals("16") ||
				UbiaApplication.getInstance().getVersionNameSub().equals("27") ||
				UbiaApplication.getInstance().getVersionNameSub().equals("20") ||
				UbiaApplication.getInstance().getVersionNameSub().equals("13") ||
				UIFuntionUtil.useKannSky() ||
				 ("33").equals(UbiaApplication.versionNameSub) ||
				("42").equals(UbiaApplication.versionNameSub)
				){
			tip_bg_iv.setImageResource(R.drawable.add_pics_new_reset02);
			ll_layout_anim2.setVisibility(View.GONE);
			camera_reset_next.setText(R.string.TingDaoDiDiDTSY);
		}else {
			// The runnable reposts itself every 1000 ms and toggles isLight, so the indicator
			// alternates between visible and gone once per second until onDestroy removes the
			// callbacks.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mHandler.postDelayed(this, 1000);
					isLight = !isLight;
					if (isLight) {
						ll_layout_anim2.setVisibility(View.VISIBLE);
					} else {
						ll_layout_anim2.setVisibility(View.GONE);
					}
				}
			}, 1000);

		}

		TextView tip1 = (TextView) findViewById(R.id.tv);
		// This tip variant inflates extra text lines from the ViewStub, overwrites the earlier
		// text in tv, hides the animation and reset areas, and relabels Next.
		if (UIFuntionUtil.isSineojiAddTip()) {
			((ViewStub) findViewById(R.id.tv_viewstub)).inflate();
			TextView tip2 = (TextView) findViewById(R.id.tv2);
			TextView tip3 = (TextView) findViewById(R.id.tv3);
			TextView tip4 = (TextView) findViewById(R.id.tv4);
			TextView tip5 = (TextView) findViewById(R.id.tv5);
			tip1.setText(R.string.DaKaiSheXiangJiDianYRSXJXZZZTZ);
			tip2.setText(R.string.JiangTiGongDeDingZhenCRWY);
			tip3.setText(R.string.AnZhuZhiDaoTingDaoYYTS);
			tip4.setText(R.string.SheXiangJiJiangKaiShiXZZDNTDYYTS);
			tip5.setText(R.string.DianJiXiaMianDeJiX);

			findViewById(R.id.ll_layout_anim3).setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_camera_reset).setVisibility(View.INVISIBLE);
			camera_reset_next.setText(R.string.JiXuXiaYiYe);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.left_ll:
				finish();
				break;
			case R.id.camera_reset_next:
				Boolean canNext = false;
				// Runtime permissions exist only from API 23, so on API 22 and lower Next is
				// allowed without asking.
				if(Build.VERSION.SDK_INT >22) {
					canNext = PermissionUtils.requestPermission(AddNvrOrIPCWithWifiActivity.this,
							3);
				}else {
					canNext = true;
				}

				if (canNext) {
					WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = cm.getActiveNetworkInfo();//获取当前可用的网络
					if (!wm.isWifiEnabled()) {//没打开wifi则打开wifi
						wm.setWifiEnabled(true);
					}
					WifiAdmin admin = new WifiAdmin(this);
					String ssid = admin.getSSID(); // 获取当前连接的wifi
					ipAddress = admin.getIpAddress();

					// Setup stops here with a toast if there is no SSID or no connected active
					// network, because the next screens rely on the phone's Wi-Fi connection.
					if (StringUtils.isEmpty(ssid) || netInfo == null || !netInfo.isConnected()) { //没有连接wifi
						ToastUtils.show(this, R.string.ShouJiHaiWeiLianShangWIFIQXLJWIFI, 0);
						return;
					}
					boolean canConnectSSID = false;
					if (ssid.length() > 1) {
						List<ScanResult> list = wm.getScanResults(); //搜索有没有符合的WIFI
						Iterator<ScanResult> iterator = list.iterator();
						while (iterator.hasNext()) {
							ScanResult scan = iterator.next();
							if (ssid.equals(scan.SSID)) {
								canConnectSSID = true;
								break;
							}
						}
					}
					// All three branches forward the same three extras and use request code 1113,
					// so onActivityResult handles every path in the same way.
					if (enterType == 242) {

						Intent intent = new Intent(this, ConnectWifiHotspotActivity.class);
						intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
						intent.putExtra("ADDTYPE_CONFIG_STR",addType );
						intent.putExtra("INT_IP_STR", ipAddress);
						startActivityForResult(intent,1113);
					} else if (enterType == 243){
						Intent intent = new Intent(this, WpsResetActivity.class);
						intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
						intent.putExtra("ADDTYPE_CONFIG_STR",addType );
						intent.putExtra("INT_IP_STR", ipAddress);
						startActivityForResult(intent,1113);

					} else {
						Intent intent = new Intent(this, WIfiAddDeviceActivity.class);
						intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
						intent.putExtra("ADDTYPE_CONFIG_STR", addType);
						intent.putExtra("INT_IP_STR", ipAddress);
						startActivityForResult(intent, 1113);

					}
                }else {
					ToastUtils.showShort(this,getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
				}
				break;
			default:
				break;
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair 1113/1114 is handled: the result and its data go back to this activity's
		// caller and this screen closes; any other result leaves it open.
		if(requestCode==1113&&resultCode==1114){
			this.setResult(1114, data);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Removing every queued callback stops the self-reposting blink runnable, which would
		// otherwise keep running and touching views after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
