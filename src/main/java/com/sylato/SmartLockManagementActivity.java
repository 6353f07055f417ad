/*
 * Menu screen for one smart lock, chosen by the "uid" intent extra. onCreate uses that uid once to
 * look up a DeviceInfo through MainCameraFragment.getexistDevice. The user row passes that object
 * to FingerLockUseManagerActivity, the share row passes only the uid to UserManagementActivity,
 * and the back row closes the screen.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.wise.brasalix.R;

/**
 * 智能门锁，管理界面
 */

public class SmartLockManagementActivity extends BaseActivity implements View.OnClickListener {
    private ImageView left_iv;
    private RelativeLayout smartlock_share_management_rel, smartlock_user_management_rel;
    private String dev_uid;
    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_lock_management);

        dev_uid = getIntent().getStringExtra("uid");
        // The looked-up object is kept in mDeviceInfo and later sent unchanged as the
        // "mDeviceInfo" extra, whatever getexistDevice returned for this uid.
        mDeviceInfo = MainCameraFragment.getexistDevice(dev_uid);
        initView();
    }

    public void initView() {
        // The shared header layout is adjusted: the title line is hidden, the back image is shown
        // and the title text is set.
        findViewById(R.id.title_line).setVisibility(View.GONE);
        left_iv = findViewById(R.id.back);
        left_iv.setImageResource(R.drawable.selector_back_img);
        left_iv.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.ZhiNengMenSuo));

        findViewById(R.id.left_ll).setOnClickListener(this);

        smartlock_share_management_rel = findViewById(R.id.smartlock_share_management_rel);
        smartlock_user_management_rel = findViewById(R.id.smartlock_user_management_rel);

        smartlock_user_management_rel.setOnClickListener(this);
        smartlock_share_management_rel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.smartlock_user_management_rel://用户
                Intent intent = new Intent(this, FingerLockUseManagerActivity.class);
                // The two target screens use different extras: the user screen receives the whole
                // DeviceInfo under "mDeviceInfo", while the share screen below receives only the
                // uid string under "uid".
                intent.putExtra("mDeviceInfo",mDeviceInfo);
                startActivity(intent);
                break;
            case R.id.smartlock_share_management_rel://分享
                Intent intent1 = new Intent(this, UserManagementActivity.class);
                intent1.putExtra("uid",dev_uid);
                startActivity(intent1);
                break;
            case R.id.left_ll:
                finish();
                break;
        }
    }
}
