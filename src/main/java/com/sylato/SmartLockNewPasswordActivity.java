/*
 * Resets a password using a phone number, a verification code and a new password. The send-code
 * tap asks EyedotRegisteredUtil.getVfCode for a code, then counts down 300 seconds on the same
 * worker thread and shows the remaining seconds on the button. isOutTime stops a second countdown
 * from starting while one is still running. The confirm tap checks the phone format and that the
 * code and new password are filled, then calls changePassword on a worker thread. Success shows a
 * toast and closes the screen, and failure passes errorCode to the application's errorMsg.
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
 * 设置新密码
 */

public class SmartLockNewPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView left_iv;
    private EditTextDrawable login_account_edit, yzm_edit, new_pwd_edit;
    private TextView registered_tv, return_tv, send_code_tv;
    /**
     * True while no countdown is running. The send-code tap sets it false, and the worker sets it
     * back to true once the countdown loop ends.
     */
    private boolean isOutTime = true;
    private MyHttpThread mMyHttpThread;
    /**
     * Seconds left in the countdown, shared by the worker loop and the runnables it posts; each
     * new countdown resets it to 300.
     */
    private int time = 300;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eyedot_set_pwd);

        initView();
    }

    public void initView() {
        findViewById(R.id.title_line).setVisibility(View.GONE);
        left_iv = findViewById(R.id.back);
        left_iv.setImageResource(R.drawable.selector_back_img);
        left_iv.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.SheZhiMiMa));

        findViewById(R.id.left_ll).setOnClickListener(this);

        login_account_edit = findViewById(R.id.login_account_edit);
        yzm_edit = findViewById(R.id.yzm_edit);
        new_pwd_edit = findViewById(R.id.new_pwd_edit);
        registered_tv = findViewById(R.id.registered_tv);
        return_tv = findViewById(R.id.return_tv);
        send_code_tv = findViewById(R.id.send_code_tv);

        send_code_tv.setOnClickListener(this);
        registered_tv.setOnClickListener(this);
        return_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
            // The header back row and the return text both close the screen the same way.
            case R.id.return_tv:
                finish();
                break;
            case R.id.registered_tv://确定
                final String account = login_account_edit.getText().toString().trim();
                final String vfCode = yzm_edit.getText().toString().trim();
                final String new_pwd = new_pwd_edit.getText().toString().trim();
                // The phone must be non-empty and pass isPhoneNumber, while the send-code tap
                // below checks only that it is non-empty. Checks run in order and only the first
                // failure is reported.
                if (StringUtils.isEmpty(account) || !StringUtils.isPhoneNumber(account)) {
                    ToastUtils.show(SmartLockNewPasswordActivity.this, getString(R.string.QingShuRuShouJiHao), Toast.LENGTH_SHORT);
                    return;
                }
                if (StringUtils.isEmpty(vfCode)) {
                    ToastUtils.show(SmartLockNewPasswordActivity.this, getString(R.string.QingShuRuYanZhengMa), Toast.LENGTH_SHORT);
                    return;
                }
                if (StringUtils.isEmpty(new_pwd)) {
                    ToastUtils.show(SmartLockNewPasswordActivity.this, getString(R.string.QingShuRuXinMiMa), Toast.LENGTH_SHORT);
                    return;
                }
                // changePassword runs off the main thread; its result is posted back with
                // runOnUiThread.
                new MyHttpThread() {
                    @Override
                    public void doWork() {
                        if (EyedotRegisteredUtil.changePassword(account, vfCode, new_pwd)) {
                            SmartLockNewPasswordActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(SmartLockNewPasswordActivity.this, SmartLockNewPasswordActivity.this.getString(R.string.XiuGaiChengGong), Toast.LENGTH_SHORT);
                                    SmartLockNewPasswordActivity.this.finish();
                                }
                            });
                        } else {
                            SmartLockNewPasswordActivity.this.runOnUiThread(new Runnable() {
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
                if (StringUtils.isEmpty(mobile)) {
                    ToastUtils.show(SmartLockNewPasswordActivity.this, getString(R.string.QingShuRuShouJiHao), Toast.LENGTH_SHORT);
                    return;
                }
                // A tap during a running countdown is ignored silently.
                if (!isOutTime)
                    return;
                // time is reset and the flag cleared before the thread starts, so the loop begins
                // at 300 and a quick second tap already finds isOutTime false.
                time = 300;
                isOutTime = false;
                mMyHttpThread = new MyHttpThread() {
                    @Override
                    public void doWork() {
                        // The countdown starts after getVfCode returns, whatever its result.
                        EyedotRegisteredUtil.getVfCode(mobile);
                        // Each pass posts the current value, decrements it and sleeps one second.
                        // Starting at 300, this gives 300 updates from "300 S" down to about "1
                        // S", roughly five minutes in total.
                        while (time > 0) {
                            SmartLockNewPasswordActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    send_code_tv.setText(time + " S");
                                }
                            });
                            time--;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // An interrupted sleep is only logged, and the loop goes on until
                                // time reaches 0.
                                e.printStackTrace();
                            }
                        }
                        SmartLockNewPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Puts back the send-code label once the countdown is over.
                                send_code_tv.setText(R.string.FaSongYanZhengMa);
                            }
                        });
                        // Cleared after the label reset is posted, so the next tap can start a
                        // fresh countdown.
                        isOutTime = true;
                    }
                };
                mMyHttpThread.start();
                break;
        }
    }
}
