/*
 * Screen for the WPS step of adding a device: it shows the phone's current Wi‑Fi name and the WPS
 * instructions, then hands off to FastConfigureCameraActivity. The three int extras read in
 * onCreate are passed through unchanged. The SSID is both stored in WifiSettingsHolder and sent as
 * an extra. When the configuring screen finishes with result 1114 for request 1113, this screen
 * returns the same result and data to its own caller and closes.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;

import object.p2pipcam.data.WifiSettingsHolder;

/**
 * WPS 连接：提示先按路由器的 WPS 键，再按设备的 WPS 键，
 * 然后等设备连上路由器后报上来（FastConfigureCameraActivity 的 243 分支）
 */
public class WpsResetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private TextView current_wifi_name_tv;//当前wifi名字
    private TextView next_step_tv;//下一步
    private WifiAdmin wifiAdmin;
    private int ipAddress;
    private int enterType;
    private int addType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Eyedot);
        setContentView(R.layout.wps_reset);
        wifiAdmin = new WifiAdmin(this);
        // Only a warning; the screen still opens, and the check is repeated when next is tapped.
        if (!wifiAdmin.isWifiEnabled()) {
            ToastUtils.showShort(WpsResetActivity.this, ""
                    + getString(R.string.ShouJiHaiWeiLianShangWIFIQXLJWIFI));
        }
        // Pass-through values for FastConfigureCameraActivity, each -1 when the caller left it
        // out.
        ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);
        enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.LianJieWPS));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        current_wifi_name_tv = (TextView) findViewById(R.id.current_wifi_name_tv);
        current_wifi_name_tv.setText("WiFi: " + wifiAdmin.getSSID());
        ((TextView) findViewById(R.id.wps_tips_tv)).setText(R.string.XianAnXiaLuYouQiDWPSJZANXSBDWPSJ);
        next_step_tv = (TextView) findViewById(R.id.next_step_tv);
        next_step_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_tv:
                String ssid = wifiAdmin.getSSID();
                // The next screen needs an SSID, so Wi‑Fi must be on and the SSID non-empty before
                // moving on.
                if (!wifiAdmin.isWifiEnabled() || ssid.length() == 0) {
                    ToastUtils.showShort(WpsResetActivity.this, ""
                            + getString(R.string.ShouJiHaiWeiLianShangWIFIQXLJWIFI));
                    break;
                }
                // Kept statically as well as passed as SSID_STR.
                WifiSettingsHolder.wifiSsid = ssid;
                Intent i = new Intent(this, FastConfigureCameraActivity.class);
                i.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                i.putExtra("ADDTYPE_CONFIG_STR", addType);
                i.putExtra("INT_IP_STR", ipAddress);
                i.putExtra("SSID_STR", ssid);
                startActivityForResult(i, 1113);
                break;
            case R.id.left_ll:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 处理返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the next screen, leaves this screen open so the
        // user can retry.
        if (requestCode == 1113 && resultCode == 1114) {
            setResult(1114, data);
            finish();
        }
    }

}
