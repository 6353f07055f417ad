/*
 * Offers the ways to connect a device to the network: wired, Wi-Fi setup, hotspot (AP) and a reset
 * screen. It reuses the add_nvr_ipc layout, relabels two of its rows and hides the LAN search row.
 * Which hotspot and WPS rows show depends on the app's version-name suffix and the enter type,
 * applied in order. Each choice starts a child with request code 1113, passing the enter type and
 * add type. A 1114 result from a child is passed to this screen's caller before this screen
 * closes.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.ConnectWifiHotspotActivity;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.keeperap.KeerperApResetActivity;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

public class AddNvrOrIPCWithNetWorkStateActivity extends BaseActivity
        implements View.OnClickListener {

    private int addType;
    private LinearLayout un_connect_mode, connect_mode, connect_network_wps_ll,
            connect_network_ap_ll, connect_network_ap_ll2;
    private TextView direct_mode, un_connect_mode_tv, connect_mode_tv;
    private ImageView back, un_connect_network_img, connect_network_img;
    private TextView title;
    /**
     * Read from "ENTERCONFIGWAY_CONFIG_STR" and -1 when absent; the value 240 hides the Wi-Fi
     * setup row and both hotspot rows.
     */
    private int enterType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Eyedot);
        // Same layout as AddNvrOrIPCActivity, so the rows are adapted in initView rather than in a
        // layout of their own.
        this.setContentView(R.layout.add_nvr_ipc);
        enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR",
                -1);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR",
                -1);
        initView();
    }

    private void initView() {
        un_connect_mode = (LinearLayout) findViewById(R.id.un_connect_network);
        connect_mode = (LinearLayout) findViewById(R.id.connect_network);
        connect_network_wps_ll = (LinearLayout) findViewById(R.id.connect_network_wps_ll);
        connect_network_ap_ll = (LinearLayout) findViewById(R.id.connect_network_ap_ll);
        connect_network_ap_ll.setOnClickListener(this);
        connect_network_ap_ll2 = (LinearLayout) findViewById(R.id.connect_network_ap_ll2);
        connect_network_ap_ll2.setOnClickListener(this);

        TextView text1 = findViewById(R.id.add_camera_prompt_tv);
        TextView text2 = findViewById(R.id.add_camera_prompt_tv2);
        if (UIFuntionUtil.isSineojiAddTip()){
            text1.setText(R.string.ZaiJiXuXiaYiBuZQQQBNDSJ);
            text2.setText(R.string.VelbeVoJieDaoWuXianWL);
        }

        // The WPS row is hidden here, and no later rule shows it again.
        connect_network_wps_ll.setVisibility(View.GONE);

        // These visibility rules run in order, and a later one overrides an earlier one. With
        // suffix "13", only the second hotspot row shows; with any other suffix, both hotspot rows
        // start hidden.
        if (UbiaApplication.getInstance().getVersionNameSub().equals("13")) {
            connect_network_ap_ll.setVisibility(View.GONE);
            connect_network_ap_ll2.setVisibility(View.VISIBLE);
        } else {
            connect_network_ap_ll.setVisibility(View.GONE);
            connect_network_ap_ll2.setVisibility(View.GONE);
        }

        // For suffix "20" all three optional rows stay hidden.
        if (UbiaApplication.getInstance().getVersionNameSub().equals("20")) {
            connect_network_ap_ll.setVisibility(View.GONE);
            connect_network_wps_ll.setVisibility(View.GONE);
            connect_network_ap_ll2.setVisibility(View.GONE);
        }

        // Enter type 240 hides all three optional rows whatever the suffix.
        if (enterType == 240) {
            connect_network_ap_ll.setVisibility(View.GONE);
            connect_network_wps_ll.setVisibility(View.GONE);
            connect_network_ap_ll2.setVisibility(View.GONE);
        }
        // Checked last, so it wins. For example, suffix "45" with enter type 240 still shows the
        // first hotspot row, while the WPS and second hotspot rows stay hidden.
        if (UbiaApplication.isVersionNameSub("45")) {
            connect_network_ap_ll.setVisibility(View.VISIBLE);
        }

        direct_mode = (TextView) findViewById(R.id.direct_mode);
        un_connect_mode_tv = (TextView) findViewById(R.id.un_connect_network_tv);
        connect_mode_tv = (TextView) findViewById(R.id.connect_network_tv);
        // The two reused rows become the wired and Wi-Fi setup options, with matching icons set
        // below.
        un_connect_mode_tv.setText(R.string.YouXianLianJie);
        connect_mode_tv.setText(R.string.WiFiPeiZhi);
        LinearLayout lan_search_ll = (LinearLayout) findViewById(R.id.lan_search_ll);
        lan_search_ll.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.SheBeiLianJie));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        un_connect_network_img = (ImageView) findViewById(R.id.un_connect_network_img);
        connect_network_img = (ImageView) findViewById(R.id.connect_network_img);
        un_connect_network_img
                .setImageResource(R.drawable.selector_wire_connect);
        connect_network_img
                .setImageResource(R.drawable.selector_wifi_configuretion);

        un_connect_mode.setOnClickListener(this);
        connect_mode.setOnClickListener(this);
        direct_mode.setOnClickListener(this);
        connect_network_ap_ll.setOnClickListener(this);
        connect_network_wps_ll.setOnClickListener(this);

        // With enter type 240 the Wi-Fi setup row is hidden, which leaves the wired row and, for
        // suffix "45", the first hotspot row.
        if (enterType == 240) {
            connect_mode.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.un_connect_network:
                //有线连接
                Intent intentWire = new Intent(this, WireInstallActivity.class);
                // Both values are forwarded unchanged, so WireInstallActivity sees the same enter
                // type this screen received.
                intentWire.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                intentWire.putExtra("ADDTYPE_CONFIG_STR", addType);
                startActivityForResult(intentWire, 1113);
                break;
            case R.id.connect_network:
                //Wi-Fi配置
                Intent intent1 = new Intent(this, AddNvrOrIPCWithWifiActivity.class);
                intent1.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                intent1.putExtra("ADDTYPE_CONFIG_STR", addType);
                startActivityForResult(intent1, 1113);
                break;
            case R.id.connect_network_ap_ll:
                Intent intentT = new Intent(this, ConnectWifiHotspotActivity.class);
                intentT.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                intentT.putExtra("ADDTYPE_CONFIG_STR", addType);
                // This second put under the same key replaces the first, so
                // ConnectWifiHotspotActivity always receives 242 instead of this screen's enter
                // type.
                intentT.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
                startActivityForResult(intentT, 1113);
                break;
            case R.id.connect_network_wps_ll:
                //WPS配置
                Intent intent2 = new Intent(this, AddNvrOrIPCWithWifiActivity.class);
                intent2.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                intent2.putExtra("ADDTYPE_CONFIG_STR", addType);
                // Likewise, this replaces the earlier value, so AddNvrOrIPCWithWifiActivity
                // receives 243 here, while the Wi-Fi setup row sends the original enter type.
                intent2.putExtra("ENTERCONFIGWAY_CONFIG_STR", 243);
                startActivityForResult(intent2, 1113);
                break;
            case R.id.connect_network_ap_ll2:
                Intent intent3 = new Intent(this, KeerperApResetActivity.class);
                // Unlike the hotspot and WPS rows, this path forwards the enter type unchanged.
                intent3.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                intent3.putExtra("ADDTYPE_CONFIG_STR", addType);
                startActivityForResult(intent3, 1113);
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
        // Any other result keeps this screen open so another way can be tried.
        if (requestCode == 1113
                && resultCode == 1114) {
            this.setResult(1114, data);
            finish();
        }
    }
}
