/*
 * Shows a one-step guide for connecting a device by cable: it sets the title, a guide picture and
 * three tip texts, shows the nvr block and hides the ipc block. Tapping left_ll closes the screen.
 * Tapping camera_reset_next2 opens CameraWiredInstallActivity and waits for its result under
 * request code 1113. When that screen returns result code 1114, this activity passes the same code
 * and data to its own caller and closes, so the outcome reaches the screen that started this one.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

public class AddNVRDeivceChooseActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "AddDeivceChooseActivity";

    private TextView title;
    private ImageView back;

    private TextView connect_tips1;
    private TextView connect_tips2;
    private TextView connect_tips3;

    private ImageView guide_connect_step01_pics;
    private LinearLayout nvr_ll;
    private LinearLayout ipc_ll;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_choose);

        // initView must run after setContentView, because findViewById only finds views once the
        // layout is inflated; called earlier it returns null and the setText calls would throw.
        initView();
    }

    private void initView() {

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.TianJiaLuXiangJiSheB));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);

        connect_tips2 = (TextView) findViewById(R.id.connect_tips2);
        connect_tips1 = (TextView) findViewById(R.id.connect_tips1);
        connect_tips3 = (TextView) findViewById(R.id.connect_tips3);

        guide_connect_step01_pics = (ImageView) findViewById(R.id.guide_connect_step01_pics);

        nvr_ll = (LinearLayout) findViewById(R.id.nvr_ll);
        ipc_ll = (LinearLayout) findViewById(R.id.ipc_ll);

        guide_connect_step01_pics.setImageResource(R.drawable.guide_connect_step02_pics);
        connect_tips1.setText(getString(R.string.YiTaiVelbeVoJieHLWDLYQ1));
        connect_tips2.setText(getString(R.string.JiangLuXiangJiSheBLSDY2));
        connect_tips3.setText(getString(R.string.QingJiangWangXianChaRLXJSBWKBDD10M3));

        // GONE, unlike INVISIBLE, also frees the ipc block's space, leaving the nvr block alone on
        // screen.
        nvr_ll.setVisibility(View.VISIBLE);
        ipc_ll.setVisibility(View.GONE);


        // Both clickable views share this activity as listener, so onClick tells them apart by
        // view id.
        findViewById(R.id.left_ll).setOnClickListener(this);
        findViewById(R.id.camera_reset_next2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                finish();
                break;
            case R.id.camera_reset_next2:
                Intent intent = new Intent(this, CameraWiredInstallActivity.class);
                intent.putExtra("ADDTYPE_CONFIG_STR", 1);
                // Request code 1113 is the value onActivityResult checks to recognise this launch.
                startActivityForResult(intent, 1113);


                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request or result code leaves this screen open, so the user comes back here.
        if (requestCode == 1113 && resultCode == 1114) {
            setResult(resultCode, data);
            finish();
        }
    }
}
