/*
 * Shows the wired-connection step of device setup, hiding one of two illustrations depending on
 * the entry type from the intent. Next passes the entry and add types on to CaptureActivity for a
 * result. When that activity returns the success result code, the screen hands the result data
 * back to its own caller and closes.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;
import com.zbar.lib.CaptureActivity;

public class WireInstallActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private ImageView back;
    private int enterType;//判断是ipc还是nvr或者摄像头
    private int addType;//判断是联网还是添加

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Eyedot);
        setContentView(R.layout.camera_reset);
        Intent intent = getIntent();
        // Both extras default to -1 when the caller does not set them and are forwarded unchanged
        // to CaptureActivity.
        enterType = intent.getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        addType = intent
                .getIntExtra("ADDTYPE_CONFIG_STR", -1);
        initView();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);

        title = (TextView) findViewById(R.id.title);

        title.setText(getResources().getString(R.string.YouXianLianJie));
        back.setImageResource(R.drawable.selector_back_img);

        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        findViewById(R.id.tv).setVisibility(View.GONE);

        // enterType 1 hides add_connections_ipc_iv and 65280 hides add_connections_nvr_iv. Any
        // other value, including the -1 default, leaves both images visible.
        if (enterType == 1) {
            findViewById(R.id.add_connections_ipc_iv).setVisibility(View.GONE);
        } else if (enterType == 65280) {
            findViewById(R.id.add_connections_nvr_iv).setVisibility(View.GONE);
        }
        findViewById(R.id.camera_reset_next).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_ll:
                finish();
                break;
            case R.id.camera_reset_next:
                // The same extra keys are reused, so CaptureActivity receives exactly the values
                // this screen was started with.
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                // 1113: 扫码配置的请求码
                startActivityForResult(intent, 1113);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1114: 扫码配置成功后返回的结果码，继续传给上一个界面
        if (requestCode == 1113 && resultCode == 1114) {
            // Passing the scan result's data intent upward lets the caller of this screen see the
            // outcome without reopening the scanner. Other result codes leave this screen open.
            setResult(1114, data);
            finish();
        }
    }

}
