/*
 * Confirmation screen for sharing a lock. It reads the "dev_uid" and "deviceName" extras and
 * forwards both to SmartLockShareUserScanQRCodeActivity, started for a result with request code 0.
 * When that screen returns result code 1, this one closes as well, so the user goes back past both
 * screens; the back row just closes this screen.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

/**
 * 智锁分享界面
 */

public class SmartLockShareActivity extends BaseActivity implements View.OnClickListener {
    private ImageView left_iv;
    private TextView comfirm_tv;
    /**
     * Both values are copied from the starting intent and only passed on to the scan screen.
     */
    private String dev_uid, deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_lock_share);
        dev_uid = getIntent().getStringExtra("dev_uid");
        deviceName = getIntent().getStringExtra("deviceName");
        initView();
    }

    public void initView() {
        findViewById(R.id.title_line).setVisibility(View.GONE);
        left_iv = findViewById(R.id.back);
        left_iv.setImageResource(R.drawable.selector_back_img);
        left_iv.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.FenXiangGuanLi));

        findViewById(R.id.left_ll).setOnClickListener(this);

        comfirm_tv = findViewById(R.id.comfirm_tv);
        comfirm_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comfirm_tv://确认--》扫码分享界面
                Intent intent = new Intent(this, SmartLockShareUserScanQRCodeActivity.class);
                intent.putExtra("dev_uid", dev_uid);
                intent.putExtra("deviceName",deviceName);
                // Request code 0 is matched in onActivityResult below.
                startActivityForResult(intent, 0);
                break;
            case R.id.left_ll:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1). Any other result,
        // such as a cancel (0), leaves this screen open.
        if(requestCode == 0 && resultCode == 1){
            finish();
        }
    }
}
