/*
 * Shows a dialog-style notice that the mobile data limit stored in preferences has been reached,
 * and lets the user dismiss it. On creation and again on destruction it zeroes the shared upload
 * and download counters in NetworkTraffic and clears its suspend flag.
 */
package com.velbevo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.NetworkTraffic;
import com.sylato.util.PreferenceUtil;
import com.wise.brasalix.R;

public class DataTrafficMaxTipActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "DataTrafficMaxTipActivity";
    private TextView dataTip_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_data_traffic_max);
        findViewById(R.id.tip_comfirm).setOnClickListener(this);

        dataTip_tv = (TextView) findViewById(R.id.comfirm_del_device_content);
        // The message is the string resource followed by the stored limit and "MB"; with nothing
        // stored the default 1 gives "...1MB", and a stored 50 gives "...50MB".
        dataTip_tv.setText(getString(R.string.BenCiShiYongDeShuJLLnYJCGLNSDD)
                + PreferenceUtil.getInstance().getInt("MOBLIE_TRAFFIC_MAXSIZE", 1) + "MB");
        // The counters restart from zero once the notice is shown.
        NetworkTraffic.UploadTraffic = 0.0;
        NetworkTraffic.DownloadTraffic = 0.0;
        NetworkTraffic.isSuspendMonitoring = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tip_comfirm:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The reset is repeated here so it also happens when the activity closes some other way
        // than through the confirm button.
        NetworkTraffic.UploadTraffic = 0.0;
        NetworkTraffic.DownloadTraffic = 0.0;
        NetworkTraffic.isSuspendMonitoring = false;
        super.onDestroy();
    }
}
