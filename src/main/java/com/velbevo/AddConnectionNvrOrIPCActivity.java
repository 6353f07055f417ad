/*
 * Lets the user add a device once the phone is on Wi-Fi, either by opening CaptureActivity or by
 * searching the local network. Both of these click paths first run checkWifiState. That method
 * asks for permission on API levels above 22, switches Wi-Fi on if it is off, and requires a
 * non-empty SSID and a connected active network; otherwise it shows a toast and stops. The add
 * type from the launching intent decides which search screen opens. A child result of 1114 on
 * request 1113 is passed to this screen's caller before this screen closes.
 */
package com.velbevo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.AddDeivceIpcLanSearchActivity;
import com.sylato.AddDeivceLanSearchActivity;
import com.sylato.base.BaseActivity;
import com.sylato.util.PermissionUtils;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;
import com.zbar.lib.CaptureActivity;

public class AddConnectionNvrOrIPCActivity extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout connect_mode, lan_search_ll;
    private ImageView back;
    private TextView title;
    /**
     * Read from "ADDTYPE_CONFIG_STR" and -1 when absent; only 1 and 65280 lead anywhere from the
     * LAN search row.
     */
    private int addType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Eyedot);
        this.setContentView(R.layout.add_connect__nvr_ipc);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR",
                -1);
        initView();
    }

    private void initView() {
        connect_mode = (LinearLayout) findViewById(R.id.connect_network);
        lan_search_ll = (LinearLayout) findViewById(R.id.lan_search_ll);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(
                R.string.TianJiaFangShi));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        // All three rows share this activity as listener, and onClick tells them apart by view id;
        // left_ll acts as the back button.
        findViewById(R.id.left_ll).setOnClickListener(this);
        connect_mode.setOnClickListener(this);
        lan_search_ll.setOnClickListener(this);
    }

    /**
     * Returns true only when permission is granted, the SSID is non-empty and the active network
     * is connected. As side effects it may enable Wi-Fi and shows a toast whenever it returns
     * false.
     */
    private boolean checkWifiState() {
        Boolean ifPermission = false;

        // API 22 and below are treated as already granted; above that, the boolean returned by
        // PermissionUtils is taken as the grant result.
        if (Build.VERSION.SDK_INT > 22) {
            boolean bRequestSuccess = PermissionUtils.requestPermission(
                    this, 3);
            ifPermission = bRequestSuccess;
        } else {
            ifPermission = true;
        }

        if (ifPermission) {
            WifiManager wifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The network info is read before Wi-Fi is switched on, so this call judges
            // connectivity from the state before enabling.
            NetworkInfo mNetWorkInfo = connectivityManager.getActiveNetworkInfo();
            if (wifimanager.isWifiEnabled() == false) {
                wifimanager.setWifiEnabled(true);
            }
            String ssid = new WifiAdmin(this).getSSID();
            // Both conditions must hold: with an SSID present but a null active network, for
            // example, the toast below shows and false is returned.
            if (!StringUtils.isEmpty(ssid) && (mNetWorkInfo != null && mNetWorkInfo.isConnected())) {
                return true;
            } else {
                ToastUtils.show(this, R.string.ShouJiHaiWeiLianShangWIFIQXLJWIFI, Toast.LENGTH_SHORT);
                return false;
            }
        } else {
            // Reached when the permission request did not report success.
            ToastUtils.showShort(AddConnectionNvrOrIPCActivity.this, AddConnectionNvrOrIPCActivity.this.getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_network:
                if (this.checkWifiState()) {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    // The child gets "hasAdd" set to true and this screen's add type, under
                    // request code 1113 so its result comes back through onActivityResult.
                    intent.putExtra("hasAdd", true);
                    intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                    startActivityForResult(intent, 1113);
                }

                break;
            case R.id.lan_search_ll:
                if (this.checkWifiState()) {
                    // For any add type other than 1 or 65280 nothing opens, although the Wi-Fi
                    // check has already run and may have enabled Wi-Fi or shown a toast.
                    if (addType == 1) {
                        Intent intent_lan = new Intent(this,
                                AddDeivceLanSearchActivity.class);
                        // Here the add type goes under "ENTERCONFIGWAY_CONFIG_STR", not
                        // "ADDTYPE_CONFIG_STR".
                        intent_lan.putExtra("ENTERCONFIGWAY_CONFIG_STR",
                                addType);
                        startActivityForResult(intent_lan, 1113);
                    } else if (addType == 65280) {
                        Intent intent_lan = new Intent(this,
                                AddDeivceIpcLanSearchActivity.class);
                        intent_lan.putExtra("ENTERCONFIGWAY_CONFIG_STR",
                                addType);
                        startActivityForResult(intent_lan, 1113);
                    }
                }
                break;

            case R.id.left_ll:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves this screen open, so the user can pick another way.
        if (requestCode == 1113 && resultCode == 1114) {
            this.setResult(1114, data);
            finish();
        }
    }
}
