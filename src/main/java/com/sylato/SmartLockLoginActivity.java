/*
 * Shows the account login screen. On creation it starts a background request through
 * EyedotRegisteredUtil.getCode, binds the views and refills the form from a saved account and
 * password. A login tap checks that both fields are filled, saves or clears the stored credentials
 * according to isRemember, and calls EyedotRegisteredUtil.login on a worker thread. The result is
 * handed back to the UI thread: success opens MainActivity and closes this screen, and failure
 * passes EyedotRegisteredUtil.errorCode to the application's errorMsg. Other taps open the
 * new-password or registration screens, or enter MainActivity directly after clearing
 * UbiaApplication.isHttpLogin.
 */
package com.sylato;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.base.Constants;
import com.sylato.util.BitmapUtil;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.MyHttpThread;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.EditTextDrawable;
import com.wise.brasalix.R;

/**
 * 登录界面
 */

public class SmartLockLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditTextDrawable login_account_edit, pwd_edit;// 用户名密码
    private TextView login_tv, forget_pwd_tv, registered_tv, direct_coming_tv;
    /**
     * Set true when stored credentials are found and flipped by each tap on the remember row; the
     * login tap reads it to decide whether to save the credentials or blank them.
     */
    private boolean isRemember;
    private ImageView remember_img, title_img;
    private LinearLayout remember_ll;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eyedot_login);// 登录界面

        // getCode runs on a MyHttpThread so the network call stays off the main thread; initView
        // runs straight away without waiting for it.
        new MyHttpThread() {
            @Override
            public void doWork() {
                EyedotRegisteredUtil.getCode();// 获取code
            }
        }.start();

        initView();
    }

    /**
     * 获取用户账号和密码
     */
    public void getUserAccountAndPwd() {
        // The login tap stores the value as account, then the LOGIN_USER_ACCOUNT_AND_PWD constant,
        // then the password, so the preference key also serves as the separator; when remembering
        // is off an empty string is stored, which leads to the else branch below.
        String accountAndPwd = PreferenceUtil.getInstance().getString(Constants.LOGIN_USER_ACCOUNT_AND_PWD);
        if (!StringUtils.isEmpty(accountAndPwd)) {
            isRemember = true;
            // Splitting on the same constant gives {account, password}, so temp[0] fills the
            // account field and temp[1] fills the password field.
            String[] temp = accountAndPwd.split(Constants.LOGIN_USER_ACCOUNT_AND_PWD);//取出账号密码
            login_account_edit.setText(temp[0]);
            pwd_edit.setText(temp[1]);

            // This is the same icon that onClick sets when isRemember becomes true, so the row
            // starts in the remembered state.
            remember_img.setImageResource(R.drawable.add_icon_save_password_normal);
        } else {
            remember_img.setImageResource(R.drawable.add_icon_save_password);
        }
    }

    public void initView() {
        login_account_edit = findViewById(R.id.login_account_edit);
        pwd_edit = findViewById(R.id.pwd_edit);
        login_tv = findViewById(R.id.login_tv);
        forget_pwd_tv = findViewById(R.id.forget_pwd_tv);
        registered_tv = findViewById(R.id.registered_tv);
        direct_coming_tv = findViewById(R.id.direct_coming_tv);
        remember_ll = findViewById(R.id.remember_ll);
        remember_img = findViewById(R.id.remember_img);
        title_img = findViewById(R.id.title_img);
        // The app icon is decoded from resources and given rounded corners of radius 25 before it
        // is shown as the title image.
        title_img.setImageBitmap(BitmapUtil.toRoundCorner(BitmapFactory.decodeResource(UbiaApplication.getInstance().getResources(), R.drawable.icon_144),25));
        registered_tv.setOnClickListener(this);
        forget_pwd_tv.setOnClickListener(this);
        login_tv.setOnClickListener(this);
        direct_coming_tv.setOnClickListener(this);
        remember_ll.setOnClickListener(this);

        // This must come after the findViewById calls above, because it writes into
        // login_account_edit, pwd_edit and remember_img.
        getUserAccountAndPwd();

        // PasswordUnSeeUtil is attached to pwd_edit with a pressed eye drawable and a normal eye
        // drawable.
        new PasswordUnSeeUtil(this, pwd_edit)
                .pwdUnSee(R.drawable.add_icon_seen_press, R.drawable.add_icon_seen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remember_ll://记住密码
                // Only the flag and the icon change here; the preference is written or cleared at
                // the next login tap.
                isRemember = !isRemember;
                if (isRemember) {
                    remember_img.setImageResource(R.drawable.add_icon_save_password_normal);
                } else {
                    remember_img.setImageResource(R.drawable.add_icon_save_password);
                }
                break;
            case R.id.login_tv://登录--》主页面
                // Both values are trimmed and final so the worker thread below can capture them; a
                // field holding only spaces counts as empty.
                final String account = login_account_edit.getText().toString().trim();
                final String pwd = pwd_edit.getText().toString().trim();
                if (StringUtils.isEmpty(account)) {
                    ToastUtils.show(this, getString(R.string.QingShuRuShouJiHao), Toast.LENGTH_SHORT);
                    return;
                }
                if (StringUtils.isEmpty(pwd)) {
                    ToastUtils.show(this, getString(R.string.QingShuRuMiMa), Toast.LENGTH_SHORT);
                    return;
                }
                // The credentials are saved or cleared before the server answers, so the choice
                // takes effect even if the login then fails.
                if (isRemember) {
                    PreferenceUtil.getInstance().putString(Constants.LOGIN_USER_ACCOUNT_AND_PWD, account + Constants.LOGIN_USER_ACCOUNT_AND_PWD + pwd);
                } else {
                    PreferenceUtil.getInstance().putString(Constants.LOGIN_USER_ACCOUNT_AND_PWD, "");
                }
                new MyHttpThread() {
                    @Override
                    public void doWork() {
                        // login blocks on the worker thread. Each outcome is posted with
                        // runOnUiThread because toasts, startActivity and finish must run on the
                        // UI thread.
                        if (EyedotRegisteredUtil.login(account, pwd)) {
                            SmartLockLoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //登录
                                    ToastUtils.show(SmartLockLoginActivity.this, SmartLockLoginActivity.this.getString(R.string.DengLuChengGong), Toast.LENGTH_SHORT);
                                    Intent intent = new Intent(SmartLockLoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // Finishing after starting MainActivity removes the login
                                    // screen from the back stack.
                                    SmartLockLoginActivity.this.finish();
                                }
                            });
                        } else {
                            SmartLockLoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure reason is read from the static
                                    // EyedotRegisteredUtil.errorCode after login returns false.
                                    UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
                                }
                            });
                        }
                    }
                }.start();
                break;
            case R.id.forget_pwd_tv://忘记密码--》设置新密码界面
                Intent intent = new Intent(this, SmartLockNewPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.registered_tv://注册--》注册界面
                startActivity(new Intent(this, SmartLockRegisteredActivity.class));
                break;
            case R.id.direct_coming_tv://直接进入主页面
                // isHttpLogin is set false before MainActivity opens, marking an entry that made
                // no server login.
                UbiaApplication.isHttpLogin = false;
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }
}
