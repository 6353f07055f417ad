/*
 * Offers four ways to add a camera, each opening a different setup screen. The plain options only
 * start the next screen. The automatic option is started for a result with request code 1113, and
 * that result is passed back to this screen's caller before it closes.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

public class AddDeivceIpcChooseActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "AddDeivceChooseActivity";
    private ImageView back;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_ipc_choose);

        initView();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources()
                .getString(R.string.TianJiaSheXiangJi));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);

        findViewById(R.id.left_ll).setOnClickListener(this);

        findViewById(R.id.add_new_camera_tv).setOnClickListener(this);
        findViewById(R.id.add_new_camera_so_tv).setOnClickListener(this);
        // The add_using_camera_tv and add_new_camera_so_tv options both open
        // CameraWiredInstallActivity.
        findViewById(R.id.add_using_camera_tv).setOnClickListener(this);
        findViewById(R.id.automatic_configuration_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:// 返回
                finish();
                break;
            case R.id.add_new_camera_tv:// 添加全新机

                startActivity(new Intent(AddDeivceIpcChooseActivity.this,
                        AddDeivceResetActivity.class));

                break;
            case R.id.add_using_camera_tv:// 添加已使用过摄像机

                startActivity(new Intent(
                        AddDeivceIpcChooseActivity.this,
                        CameraWiredInstallActivity.class));
                break;
            case R.id.automatic_configuration_tv:// 自动识别

                // Request code 1113 marks this launch so onActivityResult can tell its result
                // apart from any other.
                startActivityForResult(new Intent(
                        AddDeivceIpcChooseActivity.this,
                        CameraIpcResetActivity.class), 1113);
                break;
            case R.id.add_new_camera_so_tv:// 添加全新机

                startActivity(new Intent(AddDeivceIpcChooseActivity.this,
                        CameraWiredInstallActivity.class));

                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are passed on unchanged, including a cancel, and this screen
        // then closes. Any other request code is ignored.
        if (requestCode == 1113) {

            setResult(resultCode, data);
            finish();
        }
    }

}
