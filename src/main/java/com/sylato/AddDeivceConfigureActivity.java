/*
 * Shows a camera-naming screen for a device whose UID and password arrive in the launching intent,
 * then registers that device. configureFinish checks the inputs and rejects a UID that
 * MainCameraFragment.getLoaclDevice already knows. When MainCameraFragment.loginUserUI() returns
 * true, the device is added through EyedotRegisteredUtil.addDevice inside a MyHttpThread, and the
 * outcome is handed back with runOnUiThread. Otherwise the device is written to the local
 * DatabaseManager. Both success paths end in goNext, which sets the activity result, opens
 * MainActivity and finishes this screen.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.MyHttpThread;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

public class AddDeivceConfigureActivity extends BaseActivity implements
        View.OnClickListener {
    private static String TAG = "AddDeivceConfigureActivity";
    private ImageView back;
    private TextView title;
    private EditText camera_name_et;
    private LinearLayout ll_default;
    private ImageView camera_now_iv;
    /**
     * This class never assigns faceDirection or isVRmode, so the local addDevice call always
     * receives 0 for both.
     */
    private int faceDirection;
    private String mSelectUid = "";
    private String mSelectPwd = "";
    private boolean isVRmode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_configure);
        Intent intent = getIntent();
        mSelectUid = intent.getStringExtra("selectUID");
        // The UID is passed through StringUtils.dealUIDData before it is used to build the default
        // name or to check and store the device.
        mSelectUid = StringUtils.dealUIDData(mSelectUid);
        mSelectPwd = intent.getStringExtra("selectPWD");
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.PeiZhiSheXiangJi));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);

        camera_name_et = (EditText) findViewById(R.id.camera_name_et);
        // The default name is a prefix followed by the first three UID characters, but only when
        // the UID is longer than three. For example, UID "ABCD…" gives "SineojiABC". A UID of
        // exactly three characters gets the bare prefix.
        if (UIFuntionUtil.isSineojiName()) {
            if (mSelectUid.length() > 3) {
                camera_name_et.setText("Sineoji" + StringUtils.substring(mSelectUid, 0, 3));
            } else {
                camera_name_et.setText("Sineoji");
            }
        } else {
            if (mSelectUid.length() > 3) {
                camera_name_et.setText(getString(R.string.SheXiangJi) + StringUtils.substring(mSelectUid, 0, 3));
            } else {
                camera_name_et.setText("" + getString(R.string.SheXiangJi));
            }
        }

        ll_default = (LinearLayout) findViewById(R.id.ll_default);
        camera_now_iv = (ImageView) findViewById(R.id.camera_now_iv);

        findViewById(R.id.left_ll).setOnClickListener(this);
        findViewById(R.id.finish_tv).setOnClickListener(this);// 完成

        // This only starts the rot_img rotation; nothing here stops it, so it runs until the
        // activity finishes.
        Animation rotateAnimation = AnimationUtils.loadAnimation(this,
                R.anim.image_rotation);

        findViewById(R.id.rot_img).startAnimation(rotateAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:// 返回
                finish();
                break;
            case R.id.finish_tv:// 完成

                configureFinish();

                break;
            default:
                break;
        }

    }

    private void configureFinish() {
        final String cameraName = camera_name_et.getText().toString().trim();
        final String uid = mSelectUid.trim();
        final String pwd = mSelectPwd.trim();
        // The checks run in a fixed order and only the first failure is shown. A name plus a
        // 19-character UID stops at the "must be 20 characters" message and never reaches the
        // password check.
        if (cameraName.length() == 0) {
            getHelper().showMessage(R.string.QingShuRuMingCheng);
        } else if (uid.length() == 0) {
            getHelper().showMessage(R.string.QingShuRuBianHao);
        } else if (uid.length() != 20) {
            getHelper().showMessage(R.string.BianHaoBiXuShuRu20GZF);
        } else if (pwd.length() == 0) {
            getHelper().showMessage(R.string.QingShuRuMiMa);
        } else {

            // A duplicate UID only shows a message; nothing is added and the screen stays open.
            boolean hasUid = (MainCameraFragment.getLoaclDevice(uid) != null);
            if (hasUid) {
                getHelper().showMessage(
                        R.string.GaiSheYingJiYiCunZQSRLYGBH);
            } else {
                // The flag is set before either registration path runs, so it stays true even if
                // the remote add later fails.
                UbiaApplication.add_mycamera = true;
                long id = 0L;
                if (MainCameraFragment
                        .loginUserUI()) {

                    // The remote path passes no database id, so goNext receives 0. Toasts and
                    // navigation are wrapped in runOnUiThread because they touch views.
                    new MyHttpThread() {

                        @Override
                        public void doWork() {

                            if (EyedotRegisteredUtil.addDevice(uid, pwd, cameraName)) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(AddDeivceConfigureActivity.this,
                                                getString(R.string.TianJiaChengGong), Toast.LENGTH_SHORT);

                                        goNext(0, cameraName, uid, pwd);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the stored EyedotRegisteredUtil.errorCode is
                                        // reported and the screen stays open, so the user can
                                        // press finish again.
                                        UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
                                    }
                                });
                            }

                        }
                    }.start();

                } else {
                    DatabaseManager dbManager = new DatabaseManager(this);
                    // The local row uses view account "admin", the entered password, a set of
                    // fixed numeric fields and the VR flag mapped to 1 or 0. The returned row id
                    // goes on to goNext.
                    id = dbManager.addDevice(cameraName, uid, "",
                            "", "admin",
                            pwd, 3, 0, 0, 0, 0, 4, 0, faceDirection ,isVRmode?1:0);

                    Toast.makeText(this,
                            getText(R.string.ChengGongTianJiaSheBei).toString(),
                            Toast.LENGTH_SHORT).show();
                    goNext(id, cameraName, uid, pwd);
                }

            }
        }
    }

    public void goNext(long id, String cameraName, String uid, String pwd) {

        // The password is placed under view_pwd with account "admin", while dev_name and dev_pwd
        // are empty strings. Quality and channel are both 0.
        Bundle bundle = new Bundle();
        bundle.putLong("db_id", id);
        bundle.putString("dev_nickname", cameraName);
        bundle.putString("dev_uid", uid);
        bundle.putString("dev_name", "");
        bundle.putString("dev_pwd", "");
        bundle.putString("view_acc", "admin");
        bundle.putString("view_pwd", pwd);
        bundle.putInt("video_quality", 0);
        bundle.putInt("camera_channel", 0);

        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        // The result is set before finish(), so a caller that started this screen for a result
        // receives RESULT_OK with these extras, even though MainActivity is also started.
        setResult(RESULT_OK, mIntent);

        startActivity(new Intent(AddDeivceConfigureActivity.this, MainActivity.class));
        finish();
    }

}
