/*
 * First step of the hotspot setup: in onCreate it makes sure Wi-Fi is on, reads the phone's IP
 * through WifiAdmin and starts the reset animation. The next button sends that IP as INT_IP_STR to
 * KeerperApConnectActivity on request 1113. A 1114 result coming back is handed to this screen's
 * caller and this screen closes, so the whole chain unwinds in one step.
 */
package com.sylato.keeperap;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;

public class KeerperApResetActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView back;
    private TextView camera_reset_next;
    private ImageView mIvFrame;
    private AnimationDrawable mIvFrameAnim;
    private int ipAddress;
    private RelativeLayout title_rel;
    private View title_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keerper_ap_reset);
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            // Wi-Fi is switched on if it was off; the IP is read right after, without waiting for
            // a connection.
            wifiManager.setWifiEnabled(true);
        }
        WifiAdmin mWifiAdmin= new WifiAdmin (this);
        ipAddress =mWifiAdmin.getIpAddress();
        initView();
    }

    public void initView() {
        title_rel = (RelativeLayout) findViewById(R.id.title_father);
        if (!UIFuntionUtil.isKeeperplus()) {
            title_rel.setBackgroundColor(getResources().getColor(R.color.ap_titile_color));
        }
        title_line = findViewById(R.id.title_line);
        title_line.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.APLianJie));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        findViewById(R.id.left_ll).setOnClickListener(this);
        camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
        camera_reset_next.setOnClickListener(this);
        mIvFrame = (ImageView) findViewById(R.id.tip_bg_iv);
        mIvFrame.setBackgroundResource(R.drawable.keerper_reset_anim);
        mIvFrameAnim = (AnimationDrawable) mIvFrame.getBackground();
        // Unlike the connect screen, the animation starts as soon as the views are set up.
        mIvFrameAnim.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.camera_reset_next:
                Intent it = new Intent(KeerperApResetActivity.this, KeerperApConnectActivity.class);
                it.putExtra("INT_IP_STR", ipAddress);
                startActivityForResult(it, 1113);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result's data through unchanged, so whatever the later screens put in the
        // intent reaches this screen's caller.
        if (resultCode == 1114 && requestCode == 1113) {
            setResult(1114, data);
            finish();
        }
    }
}
