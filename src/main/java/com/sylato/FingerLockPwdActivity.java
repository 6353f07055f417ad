/*
 * Shows a lock's name and, on request, an unlock password that FingerLockUtils builds from the
 * saved login token and the lock's own secret. onCreate reads the FingerLockBean from the
 * launching Intent before initView, which needs it to show the name. Each password button goes
 * through onClick to getPassword. getPassword does the work on a MyHttpThread and passes the
 * result back to the UI thread. One-time and time-limited passwords differ only in which
 * FingerLockUtils method is called; both calls get exactly the same arguments, including
 * EXPIRED_MINUTES.
 */
package com.sylato;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FingerLockBean;
import com.sylato.util.FingerLockUtils;
import com.sylato.util.MyHttpThread;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * 指纹锁开门密码：向密码服务器要一次性密码或有时效的密码，显示给用户在锁上输入
 */
public class FingerLockPwdActivity extends BaseActivity implements View.OnClickListener {
    /** 有时效密码的有效分钟数 */
    private static final int EXPIRED_MINUTES = 60;
    /**
     * Passed unchanged as the first argument to both FingerLockUtils password calls.
     */
    private static final int CLIENT_ID = 1;
    private static final String CLIENT_SECRET = "";
    private ImageView back;
    private TextView title;
    private TextView lock_name_tv;
    private TextView finger_lock_pwd_tv;
    private TextView expired_time_tv;
    private DeviceInfo deviceInfo;
    private FingerLockBean mFingerLockBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_lock_pwd);
        // The caller must put both extras under exactly these keys. initView and getPassword call
        // getters on mFingerLockBean, so a missing "mFingerLockBean" extra fails as soon as the
        // screen is built.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        mFingerLockBean = (FingerLockBean) getIntent().getSerializableExtra("mFingerLockBean");
        initView();
    }

    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.KaiSuoMiMa));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        lock_name_tv = (TextView) findViewById(R.id.lock_name_tv);
        lock_name_tv.setText(mFingerLockBean.getName());
        finger_lock_pwd_tv = (TextView) findViewById(R.id.finger_lock_pwd_tv);
        expired_time_tv = (TextView) findViewById(R.id.expired_time_tv);
        findViewById(R.id.get_once_pwd_bt).setOnClickListener(this);
        findViewById(R.id.get_timeliness_pwd_bt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.get_once_pwd_bt:
                getPassword(false);
                break;
            case R.id.get_timeliness_pwd_bt:
                getPassword(true);
                break;
            default:
                break;
        }
    }

    private void getPassword(final boolean timeliness) {
        // The "getting" text replaces any earlier password, and the old expiry line is cleared
        // before the request starts, so stale values are not shown while the worker runs.
        finger_lock_pwd_tv.setText(R.string.HuoQuZhong);
        expired_time_tv.setText("");
        // The token and the lock secret are read on the UI thread and captured as finals, so the
        // worker thread does not touch the activity's fields for them.
        final String token = getHelper().getConfig("TOKEN");
        final String secret = mFingerLockBean.getmSecret();
        new MyHttpThread() {
            @Override
            public void doWork() {
                // Both formatters print the same instant. local uses the device time zone and utc
                // uses UTC, so in a UTC+8 zone 10:00:00 local is passed along with 02:00:00 UTC.
                Date now = new Date();
                SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Milliseconds divided by 1000 give whole seconds, cut to int; for example
                // 1,700,000,000,123 ms becomes 1,700,000,000.
                int timestamp = (int) (now.getTime() / 1000);
                // The random int is written in hex as its unsigned value, so 255 gives "ff" and -1
                // gives "ffffffff".
                String nonstr = Integer.toHexString(new Random().nextInt());
                final String password;
                if (timeliness) {
                    password = FingerLockUtils.getTimeLinessFingerLockPassword(CLIENT_ID, CLIENT_SECRET, timestamp,
                            nonstr, token, secret, local.format(now), utc.format(now), EXPIRED_MINUTES);
                } else {
                    password = FingerLockUtils.getFingerLockPassword(CLIENT_ID, CLIENT_SECRET, timestamp,
                            nonstr, token, secret, local.format(now), utc.format(now), EXPIRED_MINUTES);
                }
                // Views may only be changed on the UI thread, so the result is posted back from
                // the worker with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null password counts as failure: the "getting" text is cleared and a
                        // failure toast is shown.
                        if (password == null) {
                            finger_lock_pwd_tv.setText("");
                            ToastUtils.show(FingerLockPwdActivity.this, R.string.HuoQuMiMaShiBai, Toast.LENGTH_SHORT);
                        } else {
                            finger_lock_pwd_tv.setText(password);
                            // The expiry line shows whatever the static FingerLockUtils.mExpired
                            // holds after the password call has returned.
                            expired_time_tv.setText(getString(R.string.YouXiaoQiZhi) + FingerLockUtils.mExpired);
                        }
                    }
                });
            }
        }.start();
    }
}
