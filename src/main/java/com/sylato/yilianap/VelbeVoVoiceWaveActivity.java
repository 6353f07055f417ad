/*
 * Shows the smart quick-configuration intro screen with a setup animation. When the user taps
 * next, it reads the phone's current Wi-Fi SSID, looks up that network's security type in the
 * latest scan results, and opens VelbeVoVoiceWaveSelectWifiActivity. It passes those values along
 * with the add type and scan result received from the launching screen. On smart-lock builds a
 * second button opens VelbeVoAddDeviceActivity instead. Both child screens are started with
 * request code 1113, and a 1114 result from either is passed back up with the same data before
 * this screen closes, so a finished setup unwinds the whole chain.
 */
package com.sylato.yilianap;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.ENC_TYPE;
import com.sylato.util.LogHelper;
import com.sylato.util.PermissionUtils;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;
import com.velbevo.VelbeVoAddDeviceActivity;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class VelbeVoVoiceWaveActivity extends BaseActivity implements View.OnClickListener {

    private int addType;
    private ImageView back;
    private RelativeLayout title_rel;
    private TextView title;
    private TextView ap_reset2;
    private TextView camera_reset_next;
    private TextView right2_tv;
    private View title_line;
    /**
     * Raw scan result string from the launching intent; it is only forwarded to the next screen
     * after passing through StringUtils.dealUIDData.
     */
    private String scanResult;
    private String ssid;
    /**
     * Stays 0, the int default, when no scan result matches the SSID, and keeps the last matched
     * value across taps because it is a field.
     */
    private int SECURITY_MODE;
    private boolean isLowPowerDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API levels above 22, runtime permissions are requested up front; onClick repeats the
        // same request and uses its boolean result to decide whether the SSID is read.
        if(Build.VERSION.SDK_INT>22){
            PermissionUtils.requestPermission(this, 3);
        }
        setContentView(R.layout.velbevo_ap_reset);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        isLowPowerDevice = getIntent().getBooleanExtra("isLowPowerDevice",false);
        scanResult=getIntent().getStringExtra("SCANRESULT_STR");
        String scanResult2 = getIntent().getStringExtra("scanResult2");
        initView();
        // Replaces the layout's tip text when AddDeviceDrawableHelper.setTipsWord() returns true;
        // this must come after initView, which assigns ap_reset2.
        if(AddDeviceDrawableHelper.setTipsWord()){
            ap_reset2.setText(R.string.DaYue10MiaoHouSBZZDDPZTDTSYDDPZ);
        }
    }

    public void initView() {
        title_rel = (RelativeLayout) findViewById(R.id.title_father);
        if(!UIFuntionUtil.isKeeperplus()){
            title_rel.setBackgroundColor(getResources().getColor(R.color.ap_titile_color));
        }
        title_line = findViewById(R.id.title_line);
        title_line.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.ZhiNengKuaiPei));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        findViewById(R.id.left_ll).setOnClickListener(this);

        GifImageView img = (GifImageView) findViewById(R.id.img);
        img.setImageResource(AddDeviceDrawableHelper.getAdd_wifi_animation());
        camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
        camera_reset_next.setOnClickListener(this);
        ap_reset2 = (TextView) findViewById(R.id.ap_reset2);
        if (UIFuntionUtil.isSmartLock()) {
            right2_tv = (TextView) findViewById(R.id.right2_tv);
            right2_tv.setVisibility(View.VISIBLE);
            right2_tv.setOnClickListener(this);
            right2_tv.setText(R.string.QiTaFangShi);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.camera_reset_next:
                Boolean requestPermission_result = false;
                // Below API 23, permissions are granted at install time, so the check is treated
                // as passed.
                if(Build.VERSION.SDK_INT>22){
                    requestPermission_result = PermissionUtils.requestPermission(this, 3);
                }else{
                    requestPermission_result = true;
                }
                LogHelper.d("","requestPermission:"+requestPermission_result+"  Build.VERSION.SDK_INT :"+Build.VERSION.SDK_INT);
                if(requestPermission_result){
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    // Turns Wi-Fi on if it is off, because the SSID and scan results below are
                    // read from it.
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                    WifiAdmin wifiAdmin = new WifiAdmin(this);
                    ssid = wifiAdmin.getSSID();
                    // An empty SSID, or one containing "unknow", is treated as unreadable; the
                    // else branch asks for permission again and no screen opens.
                    if(!StringUtils.isEmpty(ssid)&& !ssid.contains("unknow")) {
                        if (ssid.length() > 2) {
                            // temp is the whole SSID. The loop stops at the first scan entry whose
                            // SSID equals it exactly, so when two networks share a name, the first
                            // one listed sets SECURITY_MODE.
                            String temp = ssid.substring(0, ssid.length());
                            List<ScanResult> mWifiList = wifiManager.getScanResults();
                            for (int i = 0; i < mWifiList.size(); i++) {
                                ScanResult mScanResult = mWifiList.get(i);
                                if (temp.equals(mScanResult.SSID)) {
                                    SECURITY_MODE = ENC_TYPE.getSecurity(mScanResult);
                                    break;
                                }
                            }
                        }

                        Intent intent = new Intent(this, VelbeVoVoiceWaveSelectWifiActivity.class);
                        intent.putExtra("SSID_STR", ssid);
                        // 240 is the entry way; the next screen's goNext routes to
                        // VelbeVoApConnectActivity only for 242, so this value sends it to
                        // FastConfigureKeeperCameraActivity.
                        intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 240);
                        intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                        intent.putExtra("SECURITY_MODE", SECURITY_MODE);
                        intent.putExtra("SCANRESULT_STR", StringUtils.dealUIDData(scanResult));
                        startActivityForResult(intent, 1113);
                    }else {
                        PermissionUtils.requestPermission(this, 3);
                    }
                }else {
                    ToastUtils.showShort(this,getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
                }
                break;
            case R.id.right2_tv:
                Intent intent = new Intent(this, VelbeVoAddDeviceActivity.class);
                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                intent.putExtra("hasAdd", true);
                startActivityForResult(intent,1113);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 1114 result for request 1113 is forwarded; any other result, including a plain
        // back press in the child, leaves this screen open.
        if (resultCode == 1114 && requestCode == 1113) {
            setResult(1114, data);
            finish();
        }
    }
}
