/*
 * Lets the user name a camera found by UID, enter its account and password, and register it either
 * with the signed-in user's cloud account or in the local database. The UID comes from the
 * "cameraUid" extra and fills both the UID label and the default name. Submitting from the finish
 * button or from the keyboard's done action goes through configureFinish and loginOk. Both paths
 * end in goNext, which returns result code 1114 with the database id. Back and cancel open a
 * full-screen popup that either closes itself or goes to MainActivity.
 */
package com.sylato;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.MyHttpThread;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.StringUtils;
import com.sylato.widget.EditTextDrawable;
import com.wise.brasalix.R;

public class AddDeivceLoginFromCaptureActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG="AddDeivceLoginFromCaptureActivity";
    private ImageView back;
    private TextView title;
    private EditText login_camera_name_et;
    private EditText login_account_et;
    private EditTextDrawable login_pwd_et;
    private TextView selectuid_tv;
    private String loginAccount,loginPwd;
    private String cameraName;

    private String cameraUid;
    MediaPlayer alarmAudio;
    private boolean flag_showpsd=true;
    private PopupWindow popWindow;
    private LinearLayout scan_camera_root;
    private boolean isOne=false;
    /**
     * Only the local-database path in loginOk assigns this; otherwise it keeps its default 0, and
     * goNext still returns that value.
     */
    private long db_id;//本地数据库保存的id

    /**
     * Default and fallback add type; only this value shows the camera icon beside the name field,
     * and a value of 1 changes a flag in the database insert.
     */
    private int addtype = 65280;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_login_camera2);
        cameraUid=getIntent().getStringExtra("cameraUid");
        addtype = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", 65280);
        // When isOne is true the connection-success clip plays once, with the Chinese or default
        // recording chosen by UbiaApplication.isChinaSetting().
        isOne=getIntent().getBooleanExtra("isOne", false);
        initView();
        if(isOne){
            if(UbiaApplication.isChinaSetting()){
                alarmAudio = MediaPlayer.create(this, R.raw.connection_successful_ch2);//连接成功语音
            }else{
                alarmAudio = MediaPlayer.create(this, R.raw.connection_successful);
            }

            alarmAudio.setLooping(false);
            alarmAudio.start();
        }
    }



    @Override
    protected void onDestroy() {
        if(alarmAudio!=null){
            alarmAudio.stop();
            alarmAudio.release();
            alarmAudio=null;
        }
        super.onDestroy();
    }

    private void initView() {
        back=(ImageView)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title);
        title.setText(getResources().getString(R.string.DengLuSheXiangJi));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        login_camera_name_et=(EditText) findViewById(R.id.login_camera_name_et);
        if(addtype == 65280){
            Drawable drawable= getResources().getDrawable(R.drawable.guide_connect_step03_icon_camera);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//代码设置图片宽高，这样看起来图片大小一样了
            login_camera_name_et.setCompoundDrawables(drawable, null, null, null);
        }


        // The default name is the first three characters of the UID, as StringUtils.substring
        // returns them for indexes 0 to 3.
        login_camera_name_et.setText(StringUtils.substring(cameraUid, 0, 3));

        login_account_et=(EditText) findViewById(R.id.login_account_et);
        scan_camera_root=(LinearLayout) findViewById(R.id.scan_camera_root);
        login_pwd_et=(EditTextDrawable) findViewById(R.id.login_pwd_et);
        selectuid_tv=(TextView)findViewById(R.id.selectuid_tv);
        findViewById(R.id.camera_login_uid_delete).setOnClickListener(this);
        selectuid_tv.setText(cameraUid);//显示设备的uid
        findViewById(R.id.left_ll).setOnClickListener(this);
        findViewById(R.id.finish_bt).setOnClickListener(this);
        findViewById(R.id.cancel_bt).setOnClickListener(this);
        new PasswordUnSeeUtil(this, login_pwd_et).pwdUnSee(R.drawable.guide_connect_step03_icon_seen, R.drawable.guide_connect_step03_icon_unseen);
        login_pwd_et.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isInputDone  = false;
                // Only the done action is handled: it hides the keyboard if it is active and
                // submits the form. Returning true consumes the event; any other action returns
                // false so default handling continues.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {

                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                    }

                    configureFinish();
                    isInputDone  = true;
                }

                return isInputDone ;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_bt:
                configureFinish();
                break;
            case R.id.cancel_bt:
            case R.id.left_ll:
                // The popup is built on first use and reused afterwards; the dismiss cases below
                // are only reachable from the popup's own views, so it exists by then.
                if(popWindow==null){
                    showCancelPopWindow();
                }
                popWindow.showAtLocation(scan_camera_root, Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.camera_login_uid_delete:
                login_camera_name_et.setText("");
                break;
            case R.id.popup_create_group_cancel_d://"继续添加"
                popWindow.dismiss();
                break;
            case R.id.dismess_outside:
                popWindow.dismiss();
                break;
            case R.id.popup_create_group_create_d://"完成配置"
                // Opens MainActivity and finishes this screen without adding the camera.
                startActivity(new Intent(AddDeivceLoginFromCaptureActivity.this, MainActivity.class));
                popWindow.dismiss();
                this.finish();
                break;
            default:
                break;
        }
    }

    private void showCancelPopWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_cancel_add_camera, null);

        // The popup fills the screen, and its three clickable views are routed to this activity's
        // onClick.
        popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popWindow.setOutsideTouchable(true);
        popView.findViewById(R.id.popup_create_group_cancel_d).setOnClickListener(this);
        popView.findViewById(R.id.dismess_outside).setOnClickListener(this);
        popView.findViewById(R.id.popup_create_group_create_d).setOnClickListener(this);
    }





    //检查输入是否完整
    private void configureFinish() {
        cameraName=login_camera_name_et.getText().toString().trim();
        loginAccount=login_account_et.getText().toString().trim();
        loginPwd=login_pwd_et.getText().toString().trim();
        // Trimming means a field holding only whitespace counts as empty, which shows the
        // QingWanShanPeiZhiXinX message instead of submitting.
        if(loginAccount.length()>0&&loginPwd.length()>0&&cameraName.length()>0){
            loginOk();
        }else{
            showToast(R.string.QingWanShanPeiZhiXinX);
        }
    }
    //完成登录
    private void loginOk(){
        if(cameraName.length()==0){
            getHelper().showMessage(R.string.QingShuRuMingCheng);
        }else if(loginPwd.length()==0){
            getHelper().showMessage(R.string.QingShuRuMiMa);
        }else{
            // A UID already in MainCameraFragment's local list is refused with a message before
            // any network or database work.
            boolean isLoaclAdd = MainCameraFragment.getLoaclDevice(cameraUid)!=null;
            if(isLoaclAdd){
                getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
            }else{
                // When loginUserUI() is true the device is added to the account over the network;
                // otherwise it is only written to the local database.
                if(MainCameraFragment.loginUserUI()){
                    new MyHttpThread(){

                        @Override
                        public void doWork() {
                            // Runs on the MyHttpThread worker. The name sent is the first three
                            // UID characters, not the edited cameraName, and the UID must be at
                            // least three characters long.
                            final boolean isSuccess = EyedotRegisteredUtil.addDevice(cameraUid, loginPwd, cameraUid.substring(0, 3));
                            // The result is moved back to the UI thread because toasts and
                            // finishing the activity must run there; on failure the code left in
                            // EyedotRegisteredUtil.errorCode is shown.
                            AddDeivceLoginFromCaptureActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (isSuccess) {
                                        Toast.makeText(AddDeivceLoginFromCaptureActivity.this, AddDeivceLoginFromCaptureActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(), Toast.LENGTH_SHORT)
                                                .show();
                                        goNext();
                                    } else {
                                        UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
                                    }
                                }
                            });
                        }

                    }.start();
                }else{
                    DatabaseManager databaseManager= new DatabaseManager(this);
                    // Inserts the entered name, UID, account and password. The flag argument is 0
                    // when addtype is 1 and 1 for any other type, including the default 65280. The
                    // returned row id goes back to the caller.
                    db_id = databaseManager.addDevice(cameraName,
                            cameraUid, "", "", loginAccount, loginPwd,
                            3, 0, 0, 0, 0,
                            4, addtype==1?0:1, 0, 0);

                    goNext();
                }

            }

        }
    }

    public void goNext() {
        //添加成功，返回搜索界面
        Toast.makeText(this, AddDeivceLoginFromCaptureActivity.this.getText(R.string.ChengGongTianJiaSheBei).toString(), Toast.LENGTH_SHORT)
                .show();
        // Sets the application-wide add_mycamera flag before returning result code 1114 with
        // db_id.
        UbiaApplication.add_mycamera = true;
        Intent intent=new Intent();
        intent.putExtra("db_id", db_id);
        AddDeivceLoginFromCaptureActivity.this.setResult(1114, intent);
        AddDeivceLoginFromCaptureActivity.this.finish();
    }
}
