/*
 * Registers a new account from phone number, verification code, nickname, email and password. The
 * send-code tap checks the phone format, requests a code through EyedotRegisteredUtil.getVfCode
 * and runs a 300-second countdown on the same worker thread, showing the remaining seconds on the
 * button. isOutTime keeps a second countdown from starting. The register tap checks the fields one
 * by one, calls EyedotRegisteredUtil.registered on a worker thread and posts the result to the UI
 * thread: success closes the screen and failure reports errorCode. onDestroy ends any countdown
 * that is still running.
 */
package com.sylato;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.MyHttpThread;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.EditTextDrawable;
import com.wise.brasalix.R;

/**
 * 注册
 */

public class SmartLockRegisteredActivity extends BaseActivity implements View.OnClickListener {

    private EditTextDrawable login_account_edit, nickname_edit, email_edit, pwd_edit, yzm_edit;
    private TextView send_code_tv, login_tv;
    private ImageView left_iv;
    /**
     * Remaining countdown seconds, shared by the worker loop and its posted runnables. It is reset
     * to 300 for each countdown, and onDestroy sets it to -1 to end the loop.
     */
    private int time = 300;
    /**
     * True while no countdown is running; it is false from the send-code tap until the worker loop
     * ends.
     */
    private boolean isOutTime = true;
    /**
     * Holds the countdown thread so onDestroy can stop it.
     */
    private MyHttpThread mMyHttpThread;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eyedot_registered);
        initView();
    }

    public void initView() {
        findViewById(R.id.title_line).setVisibility(View.GONE);
        left_iv = findViewById(R.id.back);
        left_iv.setImageResource(R.drawable.selector_back_img);
        left_iv.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.ZhuCe));

        findViewById(R.id.left_ll).setOnClickListener(this);

        login_account_edit = findViewById(R.id.login_account_edit);
        nickname_edit = findViewById(R.id.nickname_edit);
        email_edit = findViewById(R.id.email_edit);
        pwd_edit = findViewById(R.id.pwd_edit);
        yzm_edit = findViewById(R.id.yzm_edit);
        send_code_tv = findViewById(R.id.send_code_tv);
        login_tv = findViewById(R.id.login_tv);

        send_code_tv.setOnClickListener(this);
        login_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll://返回
                finish();
                break;
            case R.id.login_tv://注册
                final String account = login_account_edit.getText().toString().trim();
                final String pwd = pwd_edit.getText().toString().trim();
                final String email = email_edit.getText().toString().trim();
                final String nickName = nickname_edit.getText().toString().trim();
                final String vfCode = yzm_edit.getText().toString().trim();
                // The fields are checked in this order: phone, code, nickname, email, password.
                // Only the first failure shows a toast and returns.
                if (StringUtils.isEmpty(account) || !StringUtils.isPhoneNumber(account)) {
                    ToastUtils.show(SmartLockRegisteredActivity.this, getString(R.string.QingShuRuShouJiHao), Toast.LENGTH_SHORT);
                    return;
                }
                if (StringUtils.isEmpty(vfCode)) {
                    ToastUtils.show(SmartLockRegisteredActivity.this, getString(R.string.QingShuRuYanZhengMa), Toast.LENGTH_SHORT);
                    return;
                }
                if (StringUtils.isEmpty(nickName)) {
                    ToastUtils.show(SmartLockRegisteredActivity.this, getString(R.string.QingShuRuShouNiCheng), Toast.LENGTH_SHORT);
                    return;
                }
                // The email must be non-empty and also pass isEmail.
                if (StringUtils.isEmpty(email) || !StringUtils.isEmail(email)) {
                    ToastUtils.show(SmartLockRegisteredActivity.this, getString(R.string.QingShuRuYouXiang), Toast.LENGTH_SHORT);
                    return;
                }
                if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.show(SmartLockRegisteredActivity.this, getString(R.string.QingShuRuMiMa), Toast.LENGTH_SHORT);
                    return;
                }
                new MyHttpThread() {
                    @Override
                    public void doWork() {
                        // The arguments go in the order account, nickName, email, pwd, vfCode;
                        // swapping them would send values under the wrong fields.
                        if (EyedotRegisteredUtil.registered(account, nickName, email, pwd, vfCode)) {
                            SmartLockRegisteredActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(SmartLockRegisteredActivity.this, SmartLockRegisteredActivity.this.getString(R.string.ZhuCeChengGong), Toast.LENGTH_SHORT);
                                    SmartLockRegisteredActivity.this.finish();
                                }
                            });
                        } else {
                            SmartLockRegisteredActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
                                }
                            });
                        }

                    }
                }.start();
                break;
            case R.id.send_code_tv://发送验证码
                final String mobile = login_account_edit.getText().toString().trim();
                // Unlike the reset-password screen, this send-code path also checks the phone
                // format before asking for a code.
                if (StringUtils.isEmpty(mobile) || !StringUtils.isPhoneNumber(mobile)) {
                    ToastUtils.show(SmartLockRegisteredActivity.this, getString(R.string.QingShuRuShouJiHao), Toast.LENGTH_SHORT);
                    return;
                }
                // A tap while a countdown is running returns without a message.
                if (!isOutTime)
                    return;
                // time is reset and the flag cleared before the thread starts, so the loop begins
                // at 300 and repeated taps are blocked at once.
                time = 300;
                isOutTime = false;
                mMyHttpThread = new MyHttpThread() {
                    @Override
                    public void doWork() {
                        EyedotRegisteredUtil.getVfCode(mobile);
                        // Each pass posts the current value, decrements it and sleeps one second.
                        // From 300 this takes about five minutes, unless onDestroy sets time to
                        // -1, which makes this condition false.
                        while (time > 0) {
                            SmartLockRegisteredActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    send_code_tv.setText(time + " S");
                                }
                            });
                            time--;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // An interrupted sleep is only logged, and the loop then re-checks
                                // time to decide whether to stop.
                                e.printStackTrace();
                            }
                        }
                        SmartLockRegisteredActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                send_code_tv.setText(R.string.FaSongYanZhengMa);
                            }
                        });
                        // Set after the label reset is posted, so the button becomes usable again.
                        isOutTime = true;
                    }
                };
                mMyHttpThread.start();
                break;
        }
    }

    /**
     * time is set to -1 before interrupt, so when the interrupted sleep returns through the catch
     * block the loop condition fails and the worker ends. The field is nulled so the check above
     * skips a repeated cleanup.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mMyHttpThread != null) {
            time = -1;
            mMyHttpThread.interrupt();
            mMyHttpThread = null;
        }
    }
}
