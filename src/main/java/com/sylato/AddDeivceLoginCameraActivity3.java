/*
 * Collects a name, account and password for one camera channel of a network video recorder and
 * asks the shared channel manager to add it. The launching intent must carry a serializable
 * DeviceInfo under "deviceInfo". In onCreate its UID, channel, recorder id, recorder IP and IPC
 * type are copied into fields, which are reused when the request is built. The result comes back
 * through the Nvr_Manager callback registered in onResume, which posts a message to mHandler. The
 * handler shows a toast and, on success or on some error codes, returns the recorder UID to the
 * caller with result code 1112.
 */
package com.sylato;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.Push_ErrorMessageCallback_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.manager.callbackif.Push_ErrorMessageInterface;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.EditTextDrawable;
import com.wise.brasalix.R;

//deviceInfo    获取到的设备信息
//uid            网络连接设备的UID
//channal        通道号
//NVRDeviceId    网络连接设备ID（NVR）
//ip            NVR IP
//channelIpcType
// //通道ipc类型
public class AddDeivceLoginCameraActivity3 extends BaseActivity implements View.OnClickListener{
    private static String TAG="AddDeivceLoginCameraActivity";
    private ImageView back;
    private TextView title;
    private EditText login_camera_name_et;
    private EditText login_account_et;
    private TextView camera_init_pwd;
    private EditTextDrawable login_pwd_et2;
    private EditTextDrawable login_pwd_et;
    private TextView selectuid_tv;
    private String loginAccount,loginPwd;
    private String cameraName;
    private Bundle bundle;
    private int channal;//通道号
    private DeviceInfo deviceInfo;
    private String uid;
    MediaPlayer alarmAudio;
    private int enterType;
    private int NVRDeviceId;
    private int addType;
    private int ip;
    private boolean flag_showpsd=true;
    private CPPPPChannelManagement channelManagement;
    private boolean isOne=false;
    private int channelIpcType;

    /**
     * Message codes passed from the add callback to mHandler; their values only need to differ
     * from each other.
     */
    private final int ADD_IPC_SUCCESS=11111;
    private final int ADD_IPC_FAIL=11112;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_login_camera);
        channelManagement = CPPPPChannelManagement.getInstance();

        // getExtras() and its "deviceInfo" entry must both be present, otherwise the following
        // lines throw a NullPointerException.
        bundle = getIntent().getExtras();
        deviceInfo = (DeviceInfo) bundle.getSerializable("deviceInfo");
        uid=deviceInfo.UID;
        channal=deviceInfo.getiChannel();
        NVRDeviceId=deviceInfo.getNvrDeviceId();
        channelIpcType = deviceInfo.channelIpcType;
        // Both config extras fall back to -1 when the intent does not carry them.
        enterType =  getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        ip=deviceInfo.getNvrIp();
        Log.i("ui", deviceInfo+"=deviceInfo="+uid+"=uid="+deviceInfo.getNvrIpStr()+"=ip="+ip+"==="+channal+"=channal="+deviceInfo.getNvrDeviceId()+"=nvrID="+NVRDeviceId);

        // When isOne is true the connection-success clip plays once, with the Chinese or default
        // recording chosen by UbiaApplication.isChinaSetting().
        isOne=getIntent().getBooleanExtra("isOne",false);
        initView();
        if(isOne){
            if(UbiaApplication.isChinaSetting()){
                alarmAudio = MediaPlayer.create(this, R.raw.connection_successful_ch2);
            }else{
                alarmAudio = MediaPlayer.create(this, R.raw.connection_successful);
            }

            alarmAudio.setLooping(false);
            alarmAudio.start();
        }
    }



    @Override
    protected void onDestroy() {
        // The player exists only when isOne was true, hence the null check; stopping, releasing
        // and clearing it frees the native player along with the screen.
        if(alarmAudio!=null){
            alarmAudio.stop();
            alarmAudio.release();
            alarmAudio=null;
        }
        // Clears the play interface on the shared CPPPPChannelManagement instance when this screen
        // goes away.
        channelManagement.setPlayInterface(null);
        super.onDestroy();
    }

    private void initView() {
        back=(ImageView)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title);
        title.setText(getResources().getString(R.string.PeiZhiSheXiangJiSheB));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        login_camera_name_et=(EditText) findViewById(R.id.login_camera_name_et);
        login_camera_name_et.setText(getString(R.string.SheXiangJi)+StringUtils.substring(deviceInfo.getNvrIpStr(), deviceInfo.getNvrIpStr().length()-2, deviceInfo.getNvrIpStr().length()));//设备名称
        login_account_et=(EditText) findViewById(R.id.login_account_et);
        camera_init_pwd=(TextView) findViewById(R.id.camera_init_pwd);
        camera_init_pwd.setVisibility(View.VISIBLE);
        // The view ids are crossed: the field login_pwd_et holds view login_pwd_et2, which is made
        // visible and read in configureFinish, while the other field's view is hidden.
        login_pwd_et2=(EditTextDrawable) findViewById(R.id.login_pwd_et);
        login_pwd_et=(EditTextDrawable) findViewById(R.id.login_pwd_et2);
        if(login_pwd_et2!=null)login_pwd_et2.setVisibility(View.GONE);
        login_pwd_et.setVisibility(View.VISIBLE);
        selectuid_tv=(TextView)findViewById(R.id.selectuid_tv);
        // uid.substring(0, 3) needs a UID of at least three characters, otherwise it throws
        // StringIndexOutOfBoundsException.
        selectuid_tv.setText("NVR "+uid.substring(0, 3)+" "+getString(R.string.TongDao)+channal+" IP: "+deviceInfo.getNvrIpStr());//显示NVR UID
        findViewById(R.id.camera_login_uid_delete).setOnClickListener(this);
        findViewById(R.id.left_ll).setOnClickListener(this);
        findViewById(R.id.finish_bt).setOnClickListener(this);
        // Attaches the seen/unseen toggle icons to the visible password field.
        new PasswordUnSeeUtil(this, login_pwd_et).pwdUnSee(R.drawable.guide_connect_step03_icon_seen, R.drawable.guide_connect_step03_icon_unseen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_bt:
                configureFinish();
                break;
            case R.id.left_ll:
                this.finish();
                break;
            case R.id.camera_login_uid_delete:
                login_camera_name_et.setText("");
                break;
            default:
                break;
        }
    }


    //检查输入是否完整
    private void configureFinish() {
        // All three inputs are trimmed, so a field holding only whitespace counts as empty and
        // blocks the request.
        cameraName=login_camera_name_et.getText().toString().trim();
        loginAccount=login_account_et.getText().toString().trim();
        loginPwd=login_pwd_et.getText().toString().trim();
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
            // A new local DeviceInfo, shadowing the field, carries the entered credentials and
            // name plus the channel, recorder IP, recorder id and IPC type taken from the intent;
            // the target recorder is identified separately by uid.
            DeviceInfo deviceInfo=new DeviceInfo();
            deviceInfo.viewAccount=loginAccount;
            deviceInfo.viewPassword=loginPwd;
            deviceInfo.nickName=cameraName;
            deviceInfo.channelIpcType = channelIpcType;
            deviceInfo.setNvrIp(ip);
            deviceInfo.setNvrDeviceId(NVRDeviceId);
            deviceInfo.setiChannel(channal);
            // Nothing is returned here; the outcome arrives later through addNvrDevice in the
            // callback registered by setCallBack.
            channelManagement.addDeviceToNvr(uid, deviceInfo);
        }
    }

    /**
     * Registers this screen's listeners with Nvr_Manager and Push_ErrorMessageCallback_Manager.
     * Only addNvrDevice and push_ErrorMessage do any work; the other callbacks are empty.
     */
    public void setCallBack(){
        Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {
            @Override
            public void searchNvrDeviceInfo(boolean isSuccess, DeviceInfo deviceInfo) {

            }

            @Override
            public void getNvrInfo(String uid, boolean success, int errorCode,
                                   int devcieState) {

            }

            @Override
            public void getNvrDeviceList(String uid, boolean isSuccess,
                                         DeviceInfo deviceInfo) {

            }

            @Override
            public void editNvrDevice(String uid, boolean isSuccess) {

            }

            @Override
            public void delNvrDevice(String uid, boolean isSuccess) {

            }

            @Override
            public void addNvrDevice(String uid, boolean isSuccess) {
                // The callback only forwards the success flag and the UID to mHandler, so toasts
                // and finishing run on the handler's thread instead of the caller's.
                if(isSuccess){
                    Message msg=mHandler.obtainMessage(ADD_IPC_SUCCESS);
                    msg.obj=uid;
                    mHandler.sendMessage(msg);
                }else{
                    Message msg=mHandler.obtainMessage(ADD_IPC_FAIL);
                    msg.obj=uid;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void getNvrApAccout(String acc, String pwd, boolean isSuccess) {

            }

            @Override
            public void startApConnectionListener(boolean isSuccess) {

            }

            @Override
            public void nvrChildConectInfo(DeviceInfo deviceInfo, int channelNum) {

            }

            @Override
            public void replaceNvrChildChannel(boolean isSuccess) {

            }

            @Override
            public void startPlayLive(boolean isSuccess) {

            }

            @Override
            public void editNvrDevicePwd(String uid, boolean isSuccess) {

            }

            @Override
            public void getNvrChildDeviceConnectionState(String uid, int state1,
                                                         int state2, int state3, boolean isSuccess) {

            }

            @Override
            public void channelHasNewChange(String uid) {

            }

            @Override
            public void getNvrChildDeviceCurrentImg(String uid, int channel, Bitmap b) {

            }
        });

        Push_ErrorMessageCallback_Manager.getInstance().setmCallback(new Push_ErrorMessageInterface() {
            @Override
            public void push_ErrorMessage(String uid, int error) {
                // Stored for mHandler. It only affects a failure if it is written before the
                // ADD_IPC_FAIL message is handled; otherwise that branch sees 0 or an older code.
                errorCode=error;
            }
        });
    }
    private int errorCode=0;
    /**
     * Created while the activity is constructed, so the handler is bound to the main thread's
     * looper and handleMessage runs on the UI thread.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_IPC_SUCCESS:
                    //添加成功，返回搜索界面
                    ToastUtils.show(AddDeivceLoginCameraActivity3.this, getString(R.string.TianJiaChengGong), 0);
                    returnToMainFrgment(msg);
                    break;
                case ADD_IPC_FAIL:
                    // Codes -30002, -30003 and -30006 each show a resource text and still return
                    // to the caller, as a success does. Any other code, including 0, only shows
                    // the TianJiaShiBai text and leaves the screen open.
                    if(errorCode==-30002){
                        ToastUtils.show(AddDeivceLoginCameraActivity3.this, getString(R.string.TianJiaChengGongDanSheBLX), 0);
                        returnToMainFrgment(msg);
                    }else if(errorCode==-30003){
                        //密码错误
                        ToastUtils.show(AddDeivceLoginCameraActivity3.this, getString(R.string.TianJiaChengGongDanMiMCW), 0);
                        returnToMainFrgment(msg);
                    }else if(errorCode==-30006){
                        ToastUtils.show(AddDeivceLoginCameraActivity3.this, getString(R.string.TianJiaChengGongDanMiMCW), 0);
                        returnToMainFrgment(msg);
                    }else{
                        ToastUtils.show(AddDeivceLoginCameraActivity3.this, getString(R.string.TianJiaShiBai), 0);
                    }
                    break;
            }
        };

        private void returnToMainFrgment(Message msg) {
            // msg.obj is the UID passed by addNvrDevice; it is returned under "dev_uid" with
            // result code 1112 before the screen finishes.
            String uid=(String)msg.obj;
            Intent intent = new Intent();
            Bundle bundle=new Bundle();
            bundle.putString("dev_uid", uid);
            intent.putExtras(bundle);
            AddDeivceLoginCameraActivity3.this.setResult(1112, intent);
            AddDeivceLoginCameraActivity3.this.finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the listeners are registered again each time this screen
        // returns to the foreground.
        setCallBack();
    }
}
