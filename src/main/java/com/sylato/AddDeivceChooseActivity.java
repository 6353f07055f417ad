/*
 * A menu screen for adding a camera that offers three setup routes, each opening its own activity,
 * plus a back button. The three routes are wired installation, a device reset flow and camera
 * reset for automatic configuration. This screen stays in the back stack when a route is opened,
 * so returning leads back here.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

public class AddDeivceChooseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private static String TAG = AddDeivceChooseActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_choose);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.TianJiaSheXiangJi));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        // The back arrow's container, not the arrow image, receives the click that closes this
        // screen.
        findViewById(R.id.left_ll).setOnClickListener(this);
        findViewById(R.id.add_new_camera_tv).setOnClickListener(this);
        findViewById(R.id.add_using_camera_tv).setOnClickListener(this);
        findViewById(R.id.automatic_configuration_tv).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Each option starts its activity without finishing this screen, and each intent carries
        // no extras.
        switch (v.getId()) {
            case R.id.add_using_camera_tv:
                intent = new Intent(this, CameraWiredInstallActivity.class);
                startActivity(intent);
                break;
            case R.id.add_new_camera_tv:
                intent = new Intent(this, AddDeivceResetActivity.class);
                startActivity(intent);
                break;
            case R.id.automatic_configuration_tv:
                intent = new Intent(this, CameraResetActivity.class);
                startActivity(intent);
                break;
            case R.id.left_ll:
                finish();
                break;
        }

    }
}
