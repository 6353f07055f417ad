/*
 * Shows the sensors attached to one device, or to one child of its getNvrList(), and lets the user
 * refresh, pair, add, rename, delete and bind sensors to presets. Commands go to the device
 * through the CPPPPChannelManagement singleton, mostly as Write433Data calls. Replies arrive on
 * callback methods, which pack them into a Bundle and post them to handler, so parsing and view
 * changes run on the main thread. Two pieces of state are shared: sensorList, which is cleared
 * before list requests and refilled from 40-byte records, and sersonBeanthis, the sensor the next
 * popup or dialog acts on. Pairing runs a 15-second countdown in PairingDialog that sets
 * UbiaApplication.ISMATCHCODING, and match results come back either as message 8193 or through
 * PushMatchCode_Manager. Preset binding uses a second handler, presetHandle, which the preset
 * callbacks feed.
 */
package com.sylato;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT;
import com.tutk.IOTC.AVIOCTRLDEFs.sDefenceAreaInfoType;
import com.tutk.IOTC.AVIOCTRLDEFs.sSensorInfoType;
import com.tutk.IOTC.AVIOCTRLDEFs.tSENSOR_ALARM_ADD_INFO_STRUCT;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.PresetInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.PushMatchCode_Manager;
import com.sylato.manager.callbackif.Match_codeInterface;
import com.sylato.manager.sSensorMatchCodeInfoType;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapter.SensorDataListAdapter;
import kankan.wheel.widget.adapter.DefenceAreaAdapter;
import kankan.wheel.widget.adapter.SensorInfoAdapter;

public class SmartHomeListActivity extends BaseActivity implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult, BridgeService.PlayInterface {

    private static String TAG = "SmartHomeListActivity";
    private TextView title;
    private EditText pres_change_et;
    private View popv_group_add;
    private PopupWindow popupWindow_group_add;
    private View popv_group_del;
    private PopupWindow popupWindow_group_del;
    private View popv_group_edit;
    private PopupWindow popupWindow_group_edit;
    /**
     * Backing list of adapter. The 8451 / Eventtype 3 branch of handler fills it from 40-byte
     * records in the order they arrive, and refresh, add and delete clear it right after sending a
     * new list request.
     */
    private List<sSensorInfoType> sensorList;
    private EditText sensor_change_et;
    /**
     * Sensor the open popup or dialog acts on. It is set from the list callbacks showEdit, showDel
     * and sensorAddPreset, or replaced by a blank sSensorInfoType when a new sensor has just been
     * matched and the add popup opens.
     */
    private sSensorInfoType sersonBeanthis;
    private ImageView back;
    private Button btn_createsss_del;
    private Button btn_cancelsss_del;
    /**
     * Assigned only in getDataFromFather, which runs 500 ms after onCreate, so every
     * adapter.notifyDataSetChanged() call here depends on that having happened.
     */
    SensorInfoAdapter adapter;
    DefenceAreaAdapter AlarmAreaadapter;
    SensorDataListAdapter alarmadapter;
    /**
     * AlarmList holds defence-area records parsed by the 8455 branches of handler and is shown in
     * AlarmareaListview inside the add popup through AlarmAreaadapter.
     */
    private List<sSensorInfoType> AlarmsensorList;
    private List<sDefenceAreaInfoType> AlarmList;
    private ImageView right_image;
    private View orderViewGroup;
    private ListView mListView;
    private MyProgressBar mProgressBar;
    private EditText sensor_add_areaname_et;
    private ImageView rightIco;
    private RelativeLayout senor_list_rl;
    private LinearLayout ll_no_smart_home_tips;
    private ProgressBar mListprogressBar;
    private Button btn_cancel;
    private Button btn_ok;
    private Button sensor_add_bt;
    private EditText sensor_add_et;
    private ImageView switchimage;
    final int ResultIndex = 0;
    SensorAddPresetDialog mSensorAddPresetDialog;
    /**
     * volatile because each MyTimeThread reads it off the main thread. When the field points at a
     * newer dialog, the older dialog's countdown returns at its next check.
     */
    volatile PairingDialog pairingDialog;
    /**
     * Activity-wide run flag for the countdown loop, written on the main thread and read by
     * MyTimeThread. Clearing it ends the loop at the next while check, after the iteration in
     * progress finishes.
     */
    private volatile boolean isTime = false;
    /**
     * Set by the date_clear button so that confirming the shared delete popup sends the clear-all
     * command instead of deleting sersonBeanthis. Both confirm paths reset it to false.
     */
    private boolean date_clearall = false;
    /**
     * 0 when idle, 1 after an add, 2 after a rename. The 8451 / Eventtype 2 reply reads it to
     * choose the success toast and then resets it to 0.
     */
    private int isEditSensor = 0;
    /**
     * Full-screen pairing dialog. A tap on one of the two start areas chooses sensor or
     * remote-control mode and starts a MyTimeThread. The thread ticks once a second to MyHandLer,
     * which updates the label, starts matching at the first tick and stops matching when the count
     * runs out. A match reply dismisses the dialog from outside: the 8193 branch and the push
     * callbacks both do this.
     */
    public class PairingDialog extends Dialog implements
            View.OnClickListener {


        private LinearLayout add_ll;
        private FrameLayout retry_tips_fl;
        private FrameLayout add_tips_remote_fl;
        private FrameLayout add_tips_fl;
        private RelativeLayout retry_rl;
        private RelativeLayout pairing_rl;
        private ImageView add_pairing_iv;
        private TextView add_pairing_tv;
        private FrameLayout add_pairing_fl;

        /**
         * Seconds left. Each onClick path resets it to 15 before startPairing, and MyTimeThread
         * decrements it once per tick.
         */
        private int time=15;
        MediaPlayer alarmAudio;
        /**
         * Gates the sound and the start command at the 14-second tick.
         */
        boolean IsSound = true;
        private boolean isRemoteControl = false;//是否是遥控器配对，默认否

        public PairingDialog(Context context) {
            super(context,R.style.dialog_fullscreen);
        }

        /**
         * Created while the dialog is constructed on the main thread, so handleMessage runs there.
         * Message 1 means the countdown ran out; message 2 is one tick.
         */
        private Handler MyHandLer = new Handler(){
            public void handleMessage(android.os.Message msg) {
                if(msg.what == 1){
                    // Timeout path. The flag is cleared first, so a late 8193 match reply no
                    // longer opens the add popup or shows the exists toast. Then the stop command,
                    // with 2 as the first parseContent argument, is sent and the retry panel
                    // replaces the countdown.
                    UbiaApplication.ISMATCHCODING = false;
                    CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8458, SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2,0,0,0, Packet.intToByteArray_Little(0)), 16,mNvrChannel);//停止匹配
                    setRetry();
                }else if(msg.what == 2){
                    // The first tick after startPairing carries time 14, so the block below runs
                    // once per attempt, one second after it starts. The label then counts 14, 13
                    // and so on down to 0.
                    add_pairing_tv.setText(time+"");
                    if(time == 14 && IsSound){
                        //点击后播放声音,2秒后自动停止
                        UbiaApplication.ISMATCHCODING = true;
                        if(UbiaApplication.isChinaSetting()){
                            alarmAudio = MediaPlayer.create(SmartHomeListActivity.this, R.raw.connecting_ch1);
                        }else{
                            alarmAudio = MediaPlayer.create(SmartHomeListActivity.this, R.raw.connecting);
                        }
                        alarmAudio.setLooping(false);
                        alarmAudio.start();
                        // The two start commands differ only in the first parseContent argument: 1
                        // in remote-control mode and 0 in sensor mode. The other fields and the
                        // length of 16 are the same.
                        if(isRemoteControl){
                            CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8458, SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(1,0,0,0, Packet.intToByteArray_Little(0)), 16,mNvrChannel);//开启匹配
                        }else{
                            CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8458, SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(0,0,0,0, Packet.intToByteArray_Little(0)), 16,mNvrChannel);//开启匹配
                        }
                        // Frees the prompt sound two seconds after it starts. The runnable is
                        // posted on this dialog's handler, so the release runs on the main thread,
                        // and it nulls the field afterwards.
                        MyHandLer.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (alarmAudio != null) {
                                    alarmAudio.release();
                                    alarmAudio = null;
                                }
                            }
                        }, 2000);
                    }
                }
            };
        };

        /**
         * Background one-second ticker. Trace from 15: the ticks post 14, 13 … 0. At 0 the thread
         * sleeps one more second, posts message 1 and clears isTime, so about 16 seconds pass
         * before the retry panel appears. The thread also exits early once pairingDialog points at
         * another dialog.
         */
        class MyTimeThread extends Thread{
            @Override
            public void run() {
                while (isTime) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The dialog can be replaced while this thread sleeps. Returning here stops
                    // the outdated dialog from posting ticks, and it leaves isTime alone, because
                    // the newer dialog's thread now depends on that flag.
                    if (pairingDialog != PairingDialog.this)
                        return;//已重新配对，本框的计时停止
                    time--;
                    MyHandLer.sendEmptyMessage(2);
                    if(time == 0){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked again after the final sleep. Without it, an outdated dialog
                        // would post the timeout and send the stop command while a newer pairing
                        // is running.
                        if (pairingDialog != PairingDialog.this)
                            return;
                        MyHandLer.sendEmptyMessage(1);
                        // Cleared after posting the timeout so that the while loop ends. The next
                        // startPairing sets it true again.
                        isTime = false;
                    }
                }
                super.run();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Inflates fragment_add_sensor. Only the three tip areas get click listeners; the
            // pairing and retry panels are switched by visibility.
            View alarmView = getLayoutInflater().inflate(R.layout.fragment_add_sensor, null);
            retry_rl = (RelativeLayout)alarmView.findViewById(R.id.retry_rl);
            pairing_rl = (RelativeLayout)alarmView.findViewById(R.id.pairing_rl);
            add_tips_fl = (FrameLayout)alarmView.findViewById(R.id.add_tips_fl);
            add_tips_remote_fl = (FrameLayout)alarmView.findViewById(R.id.add_tips_remote_fl);
            add_ll = (LinearLayout)alarmView.findViewById(R.id.add_ll);
            add_pairing_fl = (FrameLayout)alarmView.findViewById(R.id.add_pairing_fl);
            retry_tips_fl = (FrameLayout)alarmView.findViewById(R.id.retry_tips_fl);
            add_pairing_iv = (ImageView)alarmView.findViewById(R.id.add_pairing_iv);
            add_pairing_tv = (TextView)alarmView.findViewById(R.id.add_pairing_tv);

            add_tips_fl.setOnClickListener(this);
            add_tips_remote_fl.setOnClickListener(this);
            retry_tips_fl.setOnClickListener(this);
            setContentView(alarmView);

        }

        /**
         * Both start areas set the mode and reset the count. Retry leaves isRemoteControl as it
         * was, so it repeats the mode chosen last.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.add_tips_fl:
                    isRemoteControl = false;
                    isTime = false;
                    time=15;
                    startPairing();
                    break;
                case R.id.add_tips_remote_fl:
                    isRemoteControl = true;
                    isTime = false;
                    time=15;
                    startPairing();
                    break;
                case R.id.retry_tips_fl:
                    // Swaps the retry panel back to the pairing panel, then restarts the countdown
                    // from 15.
                    pairing_rl.setVisibility(View.VISIBLE);
                    retry_rl.setVisibility(View.GONE);
                    time=15;
                    startPairing();
                    break;
                default:
                    break;
            }
        }

        /**
         * Hides the start area and shows the spinning progress view. The label is set to "15" to
         * match time before the first tick changes it. Each call starts a new MyTimeThread.
         */
        private void startPairing(){
            add_ll.setVisibility(View.GONE);//隐藏点击开始添加
            add_pairing_fl.setVisibility(View.VISIBLE);//显示添加中进度条
            Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_rotation);
            add_pairing_iv.setAnimation(operatingAnim);
            isTime = true;
            add_pairing_tv.setText("15");
            new MyTimeThread().start();
        }

        /**
         * Reached only from the timeout message: the countdown panel is hidden and the retry panel
         * is shown.
         */
        private void setRetry(){
            pairing_rl.setVisibility(View.GONE);
            retry_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Startup order: build the lists and the area adapter, build the views and popups, show the
     * initial empty state, register for callbacks, read the intent 500 ms later, and then listen
     * for pushed match results.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_list);
        sensorList = new ArrayList<sSensorInfoType>();
        sensorList.clear();
        AlarmsensorList = new ArrayList<sSensorInfoType>();
        AlarmsensorList.clear();
        AlarmList = new ArrayList<sDefenceAreaInfoType>();
        AlarmList.clear();
        // Built before initView because initAddSensorPopuWindow attaches this adapter to
        // AlarmareaListview.
        AlarmAreaadapter = new DefenceAreaAdapter(
                this , this, AlarmList);

        initView();//初始化控件
        // No case in handler matches what 1, so only its trailing empty-state block runs. With
        // sensorList still empty, that block shows ll_no_smart_home_tips and hides senor_list_rl.
        Message message = this.handler.obtainMessage();
        message.what = 1;
        this.handler.sendMessage(message);
        // Registers this activity for the system-parameter callbacks. getDataFromFather later
        // registers it as the PlayInterface as well.
        CPPPPChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
        // Until this runs, mDevice, mDevUID, StringActivity and adapter are still unset. Clicks
        // and callbacks that arrive earlier see them that way.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getDataFromFather();
            }
        }, 500);

        initListenPushMatchcode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide matching flag so that it does not stay set after this screen is
        // destroyed, for instance if a countdown was still running.
        UbiaApplication.ISMATCHCODING = false;
    }

    private ProgressDialog progressDialog;
    /**
     * Creates a new spinner each call and stores it in progressDialog, so the handler's later
     * isShowing and cancel calls reach only the most recently shown one. Touches outside it do not
     * close it.
     */
    public void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.ZhengZaiShuaXinLieBiao).toString());
        progressDialog.setCanceledOnTouchOutside(false);//设置点击屏幕外侧不取消对话框
        //弹出对话框
        progressDialog.show();
    }

    /**
     * Wires the title bar. right_image2 is refresh and right_image is add. It also builds the
     * delete, add and edit popups once; later actions only show or dismiss these same instances.
     */
    private void initView() {
        back = (ImageView) this.findViewById(R.id.back);
        title = (TextView) this.findViewById(R.id.title);
        title.setText(getResources().
                getString(R.string.ChuanGanQiGuanLi));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);

        orderViewGroup = findViewById(R.id.content_frame);
        rightIco = (ImageView) this.findViewById(R.id.right_image2);
        rightIco.setImageResource(R.drawable.selector_refresh_img);
        rightIco.setVisibility(View.VISIBLE);
        right_image = (ImageView) findViewById(R.id.right_image);
        right_image.setImageResource(R.drawable.title_bar_guide_connect_add_press);
        right_image.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        rightIco.setOnClickListener(this);
        right_image.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.list);
        senor_list_rl = (RelativeLayout) findViewById(R.id.senor_list_rl);
        // Created in code with no attributes rather than found in the layout; the handler
        // dismisses it when replies arrive.
        mProgressBar = new MyProgressBar(this, null);
        ll_no_smart_home_tips = (LinearLayout) findViewById(R.id.ll_no_smart_home_tips);
        mListprogressBar = (ProgressBar) this.findViewById(R.id.ListprogressBar);
        initExitPopupWindow_Group_d();
        initAddSensorPopuWindow();
        initEditSensorPopuWindow();
    }

    /**
     * Builds the delete confirmation popup. The same popup serves both single-sensor delete
     * (showDel) and clear-all (date_clear); date_clearall tells the confirm button which one is
     * meant.
     */
    public void initExitPopupWindow_Group_d() {

        popv_group_del = LayoutInflater.from(this).inflate(
                R.layout.popup_create_group_d, null);
        btn_createsss_del = (Button) popv_group_del
                .findViewById(R.id.popup_create_group_create_d);
        btn_cancelsss_del = (Button) popv_group_del
                .findViewById(R.id.popup_create_group_cancel_d);
        ((TextView) popv_group_del.findViewById(R.id.delsonsertxt)).setText(getText(R.string.ShanChuChuanGanQi));

        btn_createsss_del.setOnClickListener(this);
        btn_cancelsss_del.setOnClickListener(this);

        // Full-screen and focusable, with input-method resizing enabled. The same setup is
        // repeated for the edit and add popups.
        popupWindow_group_del = new PopupWindow(popv_group_del, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_group_del.setFocusable(true);// 取得焦点
        popupWindow_group_del.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
        //设置可以软键盘挤压视图
        popupWindow_group_del.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置可触
        popupWindow_group_del.setOutsideTouchable(true);

        // The literal 0000 is octal zero, so the background is a fully transparent colour.
        ColorDrawable dw = new ColorDrawable(0000);
        popupWindow_group_del.setBackgroundDrawable(dw);
        popupWindow_group_del.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow_group_del.dismiss();
            }
        });
        // Dismisses when a touch lands outside the popup. Returning false lets the event go on to
        // the popup's normal touch handling.
        popupWindow_group_del.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_group_del.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Single click handler for the title bar, the delete, edit and add popups, and the area
     * switch; buttons are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 返回
            case R.id.left_ll:
                finish();
                break;
            case R.id.right_image2:
                // Refresh and add both require the device found in getDataFromFather to be online;
                // otherwise only a toast is shown.
                if(mDevice == null || !mDevice.online){
                    showToast(R.string.LiXian);
                    return;
                }
                showDialog();
                // The list is emptied and the adapter notified in the same click, so the screen
                // shows no rows until the reply's records arrive.
                sensorList.clear();
                CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8450,
                        SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0, "".getBytes()), 16,mNvrChannel);//获取传感器列表
                adapter.notifyDataSetChanged();
                break;
            case R.id.right_image:
                if(mDevice == null || !mDevice.online){
                    showToast(R.string.LiXian);
                    return;
                }
                // A new dialog is made on each tap. Assigning it to the volatile field makes any
                // countdown thread of an earlier dialog return at its next check.
                pairingDialog = new PairingDialog(this);
                pairingDialog.show();

                break;
            case R.id.switch_img://添加画面的切换新建防区的ImageView
                // Flips between typing a new area name and the existing-area mode. Both branches
                // hide AlarmareaListview, and only the name field and the switch image change.
                addin_newarea = !addin_newarea;

                if (addin_newarea) {//新建防区的时候
                    sensor_add_areaname_et.setVisibility(View.VISIBLE);
                    AlarmareaListview.setVisibility(View.GONE);
                    switchimage.setImageResource(R.drawable.setting_switch_on);
                } else {
                    sensor_add_areaname_et.setVisibility(View.GONE);
                    AlarmareaListview.setVisibility(View.GONE);
                    switchimage.setImageResource(R.drawable.setting_switch_off);
                }
                break;
            case R.id.sensor_add_bt://添加传感器后的确定键
                // Validation example: an empty trimmed name only shows a toast. The size check
                // counts bytes in the platform default charset (UTF-8 on Android), so 31 ASCII
                // letters pass, 32 fail, and 11 CJK characters (33 bytes) fail as well.
                String sersonname = sensor_add_et.getText().toString().trim();
                if (sersonname.length() <= 0) {
                    Toast.makeText(this, getText(R.string.QingShuRuMingCheng).toString(), Toast.LENGTH_SHORT).show();
                } else if (sersonname != null && sersonname.getBytes().length >=32){
                    ToastUtils.showShort(this,getString(R.string.QingShuRuXiaoYu32GZJ));
                }else {
                    sersonBeanthis.setName(sersonname.getBytes());
                    mProgressBar.show();
                    // Marks the pending reply as an add, so a final 8451 / Eventtype 2 reply shows
                    // the add-success toast.
                    isEditSensor = 1;
                    if(sersonname.equals("")) {
                        sersonname = "Device_";
                    }
                    sersonBeanthis.setName(sersonname.getBytes());
                    // In every Write433Data call in this class, the length argument is 16 more
                    // than parseContent's second argument: 72 gives 88 here, 40 gives 56 for a
                    // rename, and 0 gives 16 for the others.
                    CPPPPChannelManagement
                            .getInstance()
                            .Write433Data(
                                    mDevice.UID,
                                    8450,
                                    SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(
                                            0, 72, 0, 1,
                                            tSENSOR_ALARM_ADD_INFO_STRUCT.parsesAddInfoType(sersonname.getBytes(), 0xff
                                                    , (sersonname.toString().trim()).getBytes(),0)), 88,mNvrChannel);
                    // Stops any pairing countdown still running, because the matched sensor is now
                    // being added.
                    isTime = false;
                    popupWindow_group_add.dismiss();
                    // The list is requested again right after the add. Clearing sensorList after
                    // the send is still in time, because replies are posted to handler on this
                    // same main thread and cannot be handled until this click returns.
                    CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8450,
                            SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0, "".getBytes()), 16,mNvrChannel);//获取传感器返回信息
                    showDialog();
                    sensorList.clear();
                }
                break;
            case R.id.popup_create_group_cancel_d:
                popupWindow_group_del.dismiss();
                break;
            // 确定
            case R.id.popup_create_group_create_d:
                // Confirm path of the delete popup. It reads mDevice.online directly, so it relies
                // on getDataFromFather having found the device.
                if(!mDevice.online){
                    showToast(R.string.LiXian);
                    return;
                }
                // Delete is acted on only in sensor-list mode; in any other mode the popup just
                // closes.
                if (StringActivity.equals("SmartHomeListActivity")) {
                    if (date_clearall) {
                        // Clear-all sends a bare 4-byte little-endian 1 instead of a parseContent
                        // structure, and then asks for the list again.
                        CPPPPChannelManagement
                                .getInstance()
                                .Write433Data(
                                        mDevice.UID,
                                        8450,
                                        Packet.intToByteArray_Little(1), 4,mNvrChannel);
                        CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8450,
                                SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0, "".getBytes()), 16,mNvrChannel);//获取传感器返回信息
                        sensorList.clear();
                        adapter.notifyDataSetChanged();
                        date_clearall = false;
                    }
                    else {

                        mProgressBar.show();
                        // Single delete: first parseContent argument 1, the chosen sensor's index
                        // and a zero int payload. The list is cleared and re-requested so that it
                        // is rebuilt from the device's reply.
                        CPPPPChannelManagement
                                .getInstance()
                                .Write433Data(
                                        mDevice.UID,
                                        8450,
                                        SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(
                                                1, 0, sersonBeanthis.getbSensorIndex(), 0,
                                                Packet.intToByteArray_Little(0)),
                                        16,mNvrChannel);
                        sensorList.clear();
                        adapter.notifyDataSetChanged();
                        date_clearall = false;
                        CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8450,
                                SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0, "".getBytes()), 16,mNvrChannel);//获取传感器返回信息
                    }
                }
                popupWindow_group_del.dismiss();
                break;
            case R.id.popup_create_group_cancel:
                popupWindow_group_edit.dismiss();
                break;
            // Confirm path of the rename popup. Validation is the same as for adding, and
            // isEditSensor = 2 makes the final reply show the rename-success toast.
            case R.id.popup_create_group_create://编辑传感器对话框
                String sername = sensor_change_et.getText().toString().trim();
                // 输入框不能为空
                if (sername.length() <= 0) {
                    Toast.makeText(this, getText(R.string.QingShuRuMingCheng).toString(), Toast.LENGTH_SHORT).show();
                } else if (sername != null && sername.getBytes().length >= 32){
                    ToastUtils.showShort(this,getString(R.string.QingShuRuXiaoYu32GZJ));
                }else {
                    // setName runs before getsSensorInfoType() is read for the payload below.
                    sersonBeanthis.setName(sername.getBytes());
                    mProgressBar.show();
                    isEditSensor = 2;
                    // Rename: first argument 2, the sensor index, and the sensor's info structure
                    // as payload. The payload size 40 matches the record size the list parser
                    // uses, and 56 = 16 + 40.
                    CPPPPChannelManagement
                            .getInstance()
                            .Write433Data(
                                    mDevice.UID,
                                    8450,
                                    SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(
                                            2, 40, sersonBeanthis.getbSensorIndex(), 1,
                                            sersonBeanthis.getsSensorInfoType()),
                                    56,mNvrChannel);

                    popupWindow_group_edit.dismiss();
                }
                break;
            case R.id.date_clear:
                // Same popup as single delete; the flag set here switches its confirm button to
                // clear-all.
                date_clearall = true;
                popupWindow_group_del.showAtLocation(mListprogressBar, Gravity.CENTER, 0, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Taken from the "Activity" extra. The value "SmartHomeListActivity" selects sensor-list mode;
     * any other value selects area mode, which hides rlbottom and changes the title. It is null
     * until getDataFromFather runs.
     */
    String StringActivity;
    /**
     * Device the commands talk to. It stays null if no entry in MainCameraFragment.DeviceList
     * matches mDevUID, or if no child channel matches.
     */
    private DeviceInfo mDevice = null;
    private String mDevUID;
    private int nvrConversionChannel;
    /**
     * Defaults to -1 when the "nvrChannel" extra is absent. It is passed with every Write433Data
     * call, and the preset calls take it as well.
     */
    int mNvrChannel;

    /**
     * Reads the launch extras, resolves mDevice, creates the list adapter and sends the first
     * requests: the sensor list, an 8454 query, and the preset list. It ends by showing the
     * spinner, which the EndFlag replies cancel.
     */
    private void getDataFromFather() {
        Bundle bundle = getIntent().getExtras();
        StringActivity = bundle.getString("Activity");
        LogHelper.e("R", "var2.getString =" + StringActivity);

        String uuid = bundle.getString("dev_uuid");
        mDevUID = bundle.getString("dev_uid");
        // Registers this activity as the PlayInterface, whose callbacks include callBack433Data
        // and the preset results.
        CPPPPChannelManagement.getInstance().setPlayInterface(this);

        mNvrChannel = bundle.getInt("nvrChannel", -1);
        nvrConversionChannel = bundle.getInt("nvrConversionChannel", -1);
        // The UID match is case-insensitive. Only the first matching node is used, because of the
        // break at the end of the block.
        for (DeviceInfo node : MainCameraFragment.DeviceList) {
            if(mDevUID.equalsIgnoreCase(node.UID)){

                List<DeviceInfo> nvrList = node.getNvrList();
                if(nvrList!=null && nvrList.size()>0 && mNvrChannel >= 0){
                    for (int i = 0; i < nvrList.size(); i++) {
                        // Example: with mNvrChannel 2 and nvrConversionChannel 5, the search looks
                        // for a child with iChannel 5. With nvrConversionChannel -1 or 2, it looks
                        // for iChannel 2. If no child matches, mDevice stays null.
                        int conversionChannel = mNvrChannel;
                        if(nvrConversionChannel != -1){
                            if(nvrConversionChannel != mNvrChannel){
                                conversionChannel = nvrConversionChannel;
                            }
                        }
                        if (nvrList.get(i).getiChannel() == conversionChannel) {
                            mDevice = nvrList.get(i);
                            break;
                        }
                    }
                }else{
                    // A node without children, or a negative mNvrChannel, makes the node itself
                    // the target device.
                    mDevice = node;
                }

                break;
            }
        }

        adapter = new SensorInfoAdapter(getApplicationContext(), this, sensorList);
        mListView.setAdapter(adapter);
        // Both modes send the same list request. The area-mode branch hides rlbottom before
        // sending its request.
        if (StringActivity.equals("SmartHomeListActivity")) {
            CPPPPChannelManagement.getInstance().Write433Data(mDevUID, 8450,
                    SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0, "".getBytes()), 16,mNvrChannel);//获取传感器列表信息

            setTitle(R.string.ChuanGanQiGuanLi);

        } else {//防区
            RelativeLayout rlbottom=(RelativeLayout)findViewById(R.id.rlbottom);
            rlbottom.setVisibility(View.GONE);

            setTitle(R.string.FangQuChuanGanQiGuanL);
            CPPPPChannelManagement.getInstance().Write433Data(mDevUID, 8450,
                    SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(3,0,0,0, "".getBytes()), 16,mNvrChannel);//获取传感器列表信息
        }

        // Sent only when a device was resolved. It uses mDevice.UID, which is the child's UID when
        // a channel was chosen, while the list requests use mDevUID from the intent.
        if(mDevice != null){
            CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8454,
                    SMsg_SENSOR_ALARM_TUTK_EDIT_INFO_STRUCT.parseContent(2,0,0,0, "".getBytes()), 16,mNvrChannel);
        }

        // Preset names arrive through Callback_GetPresetList, and the finish call there enables
        // the bind dialog.
        CPPPPChannelManagement.getInstance().getPresetList(mDevUID,mNvrChannel);
        showDialog();
    }

    @Override
    public void showLiandong(sSensorInfoType sersonBean) {

    }

    @Override
    public void showDel(sSensorInfoType sersonBean) {
        // Remembers the sensor to delete for the confirm button, then shows the popup.
        // mListprogressBar serves only as the anchor that supplies the window.
        sersonBeanthis = sersonBean;
        popupWindow_group_del.showAtLocation(mListprogressBar, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the bind dialog only after the preset list has been fully received; otherwise a toast
     * explains that it is not ready. One dialog instance is created lazily and reused.
     */
    public void sensorAddPreset(sSensorInfoType sersonBean) {
        sersonBeanthis = sersonBean;
        if(sersonBeanthis != null){//传感器添加预置点
            if(isGetPresetListSuccess){
                if(mSensorAddPresetDialog == null){
                    mSensorAddPresetDialog = new SensorAddPresetDialog(this);
                }
                mSensorAddPresetDialog.show();
            }else{
                ToastUtils.showLong(this,getString(R.string.YuZhiWeiLieBiaoHuoQZ));
            }
        }
    }

    /**
     * Builds the rename popup. Its confirm and cancel buttons route to the activity's onClick.
     */
    private void initEditSensorPopuWindow() {
        popv_group_edit = LayoutInflater.from(this).inflate(
                R.layout.popup_create_group, null);
        btn_ok = (Button) popv_group_edit
                .findViewById(R.id.popup_create_group_create);
        btn_cancel = (Button) popv_group_edit
                .findViewById(R.id.popup_create_group_cancel);
        sensor_change_et = (EditText) popv_group_edit
                .findViewById(R.id.popup_create_group_edittext);
        pres_change_et = (EditText) popv_group_edit
                .findViewById(R.id.popup_create_group_presedittext);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        popupWindow_group_edit = new PopupWindow(popv_group_edit, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_group_edit.setFocusable(true);// 取得焦点
        popupWindow_group_edit.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
        //设置可以软键盘挤压视图
        popupWindow_group_edit.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        popupWindow_group_edit.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0000);
        popupWindow_group_edit.setBackgroundDrawable(dw);

        popupWindow_group_edit.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow_group_edit.dismiss();
            }
        });

        popupWindow_group_edit.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_group_edit.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void showEdit(sSensorInfoType sersonBean) {
        // Only sensor-list mode opens the rename popup. trim() also removes leading and trailing
        // chars at or below U+0020, which include NUL, before the name is placed in the field.
        sersonBeanthis = sersonBean;

        if (StringActivity.equals("SmartHomeListActivity")) {


            sensor_change_et.setText(new String(sersonBeanthis.getName()).trim());
            ((TextView)popv_group_edit.findViewById(R.id.setting_sensor_nameid)).setText(getText(R.string.XiuGaiChuanGanQiMingC));//设置名称
            popupWindow_group_edit.showAtLocation(mListprogressBar, Gravity.CENTER,
                    0, 0);


        }

    }

    /**
     * Builds the popup shown after a successful match: a name field, the new-area switch with its
     * area-name field, and the area list backed by AlarmAreaadapter.
     */
    private void initAddSensorPopuWindow() {
        popv_group_add = LayoutInflater.from(this).inflate(
                R.layout.popup_add_sensor_name, null);
        sensor_add_bt = (Button) popv_group_add
                .findViewById(R.id.sensor_add_bt);
        sensor_add_et = (EditText) popv_group_add
                .findViewById(R.id.sensor_add_et);
        sensor_add_bt.setOnClickListener(this);
        switchimage = (ImageView) popv_group_add.findViewById(R.id.switch_img);
        switchimage.setOnClickListener(this);
        sensor_add_areaname_et = (EditText) popv_group_add.findViewById(R.id.sensor_add_areaname_et);

        AlarmareaListview = (ListView) popv_group_add.findViewById(R.id.list);
        AlarmareaListview.setAdapter(AlarmAreaadapter);

        popupWindow_group_add = new PopupWindow(popv_group_add, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow_group_add.setFocusable(true);// 取得焦点
        popupWindow_group_add.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
        //设置可以软键盘挤压视图
        popupWindow_group_add.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置可触
        popupWindow_group_add.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0000);
        popupWindow_group_add.setBackgroundDrawable(dw);
        popupWindow_group_add.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow_group_add.dismiss();
            }
        });
        popupWindow_group_add.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_group_add.dismiss();
                }
                return false;
            }
        });

    }

    private ListView AlarmareaListview;
    private boolean addin_newarea = true;
    private boolean AlarmListExist(int alarmindex) {
        return false;
    }

    /**
     * Set true only by the finishing Callback_GetPresetList call; sensorAddPreset checks it before
     * opening the bind dialog.
     */
    private boolean isGetPresetListSuccess = false;
    /**
     * Filled one entry at a time by presetHandle case 2 on the main thread; SensorAddPresetAdapter
     * reads it directly.
     */
    private List<PresetInfo> presetList = new ArrayList<PresetInfo>();
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        isTime = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handler = null;
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Main-thread dispatcher for device replies. msg.what is the message type the callbacks pass
     * in: 8193 for match results, 8451 for sensor add, delete and list results, and 8455 for area
     * data. Eventtype chooses the branch inside each type, and EndFlag 1 marks the final message
     * of a reply.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // All keys are read up front. A key that a sender did not set gives null or 0: the
            // onCreate message has no data, and push events carry no EndFlag or Allcounts.
            Bundle bundle = msg.getData();
            String device = bundle.getString("requestDevice");
            int Eventtype = bundle.getInt("Eventtype");
            int SaveIndex = bundle.getInt("SaveIndex");
            int Allcounts = bundle.getInt("Allcounts");
            byte[] data = bundle.getByteArray("data");
            int EndFlag = bundle.getInt("EndFlag");
            switch (msg.what) {
                case 8193:
                    // Any match reply closes the pairing dialog, whether or not matching is
                    // currently flagged.
                    if (pairingDialog != null) {
                        pairingDialog.dismiss();
                    }
                    if (UbiaApplication.ISMATCHCODING) {
                        if (Eventtype == 0) {//对过码，添加传感器
                            // 弹出对话框
                            try {
                                // A blank sensor becomes the target of the add popup; its name is
                                // filled when the user confirms with sensor_add_bt.
                                sersonBeanthis = new sSensorInfoType();
                                popupWindow_group_add.showAtLocation(popv_group_add, Gravity.CENTER,
                                        0, 0);

                                mListprogressBar.setVisibility(View.GONE);
                                LogHelper.v("PushData","PushData 没有对过");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (UbiaApplication.ISMATCHCODING) {
                        // Eventtype 2 means the sensor is already known to the device. The flag is
                        // cleared, a 4-byte little-endian 2 is sent as message 8458, and the
                        // countdown is stopped.
                        if (Eventtype == 2) {//传感器已经存在
                            ToastUtils.showShort(SmartHomeListActivity.this,R.string.ChuanGanQiYiCunZai);
                            UbiaApplication.ISMATCHCODING = false;
                            LogHelper.v("PushData","PushData 已经对过");
                            CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8458, Packet.intToByteArray_Little(2), 4,mNvrChannel);
                            isTime = false;
                        }
                    }
                    break;
                case 8451:
                    switch (Eventtype) {
                        case 1:
                            mProgressBar.dismiss();
                            // Delete result. Only the final message cancels the spinner and shows
                            // the delete-success toast; both branches then choose between the
                            // empty tips and the list.
                            if (EndFlag == 1) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                ToastUtils.showShort(SmartHomeListActivity.this, R.string.ShanChuChengGong);
                                if (sensorList.size() <= 0) {
                                    ll_no_smart_home_tips.setVisibility(View.VISIBLE);
                                    senor_list_rl.setVisibility(View.GONE);
                                } else {
                                    ll_no_smart_home_tips.setVisibility(View.GONE);
                                    senor_list_rl.setVisibility(View.VISIBLE);
                                }

                            } else {
                                if (sensorList.size() <= 0) {
                                    ll_no_smart_home_tips.setVisibility(View.VISIBLE);
                                    senor_list_rl.setVisibility(View.GONE);
                                } else {
                                    ll_no_smart_home_tips.setVisibility(View.GONE);
                                    senor_list_rl.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case 2:
                            mProgressBar.dismiss();
                            // Add or rename result. isEditSensor chooses the toast: 2 only if the
                            // list is not empty, 1 always. It is reset to 0 whether or not a toast
                            // was shown.
                            if (EndFlag == 1) {

                                if (sensorList != null && sensorList.size() > 0) {//编辑传感器成功
                                    if(isEditSensor == 2){
                                        ToastUtils.showShort(SmartHomeListActivity.this,R.string.XiuGaiChengGong);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                if (isEditSensor == 1) {
                                    ToastUtils.showShort(SmartHomeListActivity.this,
                                            R.string.TianJiaChengGong);
                                }
                                if (sensorList.size() <= 0) {
                                    ll_no_smart_home_tips
                                            .setVisibility(View.VISIBLE);
                                    senor_list_rl.setVisibility(View.GONE);
                                } else {
                                    ll_no_smart_home_tips
                                            .setVisibility(View.GONE);
                                    senor_list_rl.setVisibility(View.VISIBLE);
                                }
                                isEditSensor = 0;
                            }

                            break;
                        case 3://获取传感器列表信息数据
                            mProgressBar.dismiss();
                            // Final list message: the spinners are removed and the adapter
                            // refreshed once, after all records have been added.
                            if (EndFlag == 1) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                mListprogressBar.setVisibility(View.GONE);
                                if (!StringActivity.equals("SmartHomeListActivity")) {

                                }

                                adapter.notifyDataSetChanged();

                            } else {
                                LogHelper.v("main", "sssssssssssssssssssssssssssssssssss");

                                // Payload example: 120 bytes with Allcounts 3 gives three records
                                // at offsets 0, 40 and 80. If Allcounts is 5 for the same 120
                                // bytes, the loop stops after three, because (3 + 1) * 40 = 160 >
                                // 120. A length of 100 fails the modulus test and adds nothing.
                                if (data.length % 40 == 0) {
                                    for (int i = 0; i < Allcounts && (i + 1) * 40 <= data.length; i++) {
                                        byte[] buf = new byte[40];
                                        System.arraycopy(data, i * 40 + 0, buf,
                                                0, buf.length);
                                        sSensorInfoType sSensorInfoType = new sSensorInfoType(
                                                buf);

                                            sensorList.add(sSensorInfoType);
                                    }

                                    if (sensorList.size() <= 0) {
                                        ll_no_smart_home_tips.setVisibility(View.VISIBLE);
                                        senor_list_rl.setVisibility(View.GONE);
                                    } else {
                                        ll_no_smart_home_tips.setVisibility(View.GONE);
                                        senor_list_rl.setVisibility(View.VISIBLE);
                                    }

                                    adapter.notifyDataSetChanged();

                                    mListprogressBar.setVisibility(View.GONE);

                                } else {
                                    // incomplete record data: skip the list refresh below
                                    return;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case 8455:
                    switch (Eventtype) {
                        case 0:
                            if (EndFlag == 1) { // 结束
                                adapter.notifyDataSetChanged();
                            }

                            break;
                        case 1:
                            if (EndFlag == 1) { // 结束
                                adapter.notifyDataSetChanged();
                            }

                            break;
                        case 2:
                            // Area list reply. The final message refreshes the area adapter; every
                            // other message appends its records to AlarmList.
                            if (EndFlag == 1) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                mListprogressBar.setVisibility(View.GONE);
                                AlarmAreaadapter.notifyDataSetChanged();
                            } else {
                                try {
                                    LogHelper.v("R", "AlarmAreaData.getName() = " + new String(data,"UTF-8") );
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // Same bounded slicing as the sensor list, with 36-byte records:
                                // 72 bytes with Allcounts 4 yields two areas.
                                for (int i = 0; i < Allcounts && (i + 1) * 36 <= data.length; i++) {
                                    byte[] buf = new byte[36];
                                    System.arraycopy(data, i * 36 + 0, buf, 0, buf.length);
                                    sDefenceAreaInfoType AlarmAreaData = new sDefenceAreaInfoType(buf);
                                    try {
                                        LogHelper.v("R", "AlarmAreaData.getName() = " + new String(AlarmAreaData.getName(),"UTF-8") );
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    AlarmList.add(AlarmAreaData);
                                }

                                AlarmAreaadapter.notifyDataSetChanged();
                                mListprogressBar.setVisibility(View.GONE);
                            }

                            break;
                        case 3:
                            if (EndFlag == 1) { // 结束
                                adapter.notifyDataSetChanged();
                            } else {
                                // Single-record reply. A payload shorter than 36 bytes is
                                // zero-padded in buf, and a longer one is cut to its first 36
                                // bytes.
                                byte[] buf = new byte[36];
                                System.arraycopy(data, 0, buf, 0, Math.min(data.length, buf.length));
                                sDefenceAreaInfoType AlarmAreaData = new sDefenceAreaInfoType(buf);
                                try {
                                    LogHelper.v("R", "AlarmAreaData.getName() = " + new String(AlarmAreaData.getName(),"UTF-8") );
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                AlarmList.add(AlarmAreaData);
                                mListprogressBar.setVisibility(View.GONE);
                            }

                            break;
                        case 4:
                            if (EndFlag == 1) { // 结束
                                adapter.notifyDataSetChanged();
                            }

                            break;
                        case 5:
                            if (EndFlag == 1) { // 结束
                                adapter.notifyDataSetChanged();
                            }

                            break;
                        case 6:
                            if (EndFlag == 1) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                byte[] buf = new byte[36];
                                System.arraycopy(data, 0, buf, 0, Math.min(data.length, buf.length));
                                sDefenceAreaInfoType AlarmAreaData = new sDefenceAreaInfoType(buf);
                                try {
                                    LogHelper.v("R", "AlarmAreaData.getName() = " + new String(AlarmAreaData.getName(),"UTF-8") );
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                AlarmList.add(AlarmAreaData);
                                mListprogressBar.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
            // Runs after every message except the early return for a partial list, so the empty
            // tips and the list always follow sensorList's current size.
            if(sensorList.size()>0){
                ll_no_smart_home_tips
                        .setVisibility(View.GONE);
                senor_list_rl.setVisibility(View.VISIBLE);
            }else{
                ll_no_smart_home_tips
                        .setVisibility(View.VISIBLE);
                senor_list_rl.setVisibility(View.GONE);
            };
            super.handleMessage(msg);
        }

        // Adds sensorInfo only if no entry with the same sensor index is already in sensorList.
        private void ChangeList(sSensorInfoType sensorInfo) {
            for (sSensorInfoType item : sensorList) {
                if (item.getbSensorIndex() == sensorInfo.getbSensorIndex()) {
                    return;
                }
            }
            sensorList.add(sensorInfo);
        }

        // Removes the entry whose index matches sersonBeanthis. It returns right after the
        // removal, so the for-each iterator is not advanced after the list was changed.
        private void ChangeDelList() {
            try {
                for (sSensorInfoType item : sensorList) {
                    if (item.getbSensorIndex() == sersonBeanthis.getbSensorIndex()) {
                        sensorList.remove(item);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resets all three progress indicators and shows the failure toast. progressDialog must
     * already have been created by showDialog.
     */
    Runnable errortip = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            mProgressBar.dismiss();
            mListprogressBar.setVisibility(View.GONE);
            showToast(R.string.XiuGaiShiBai);
        }
    };

    /**
     * Callback interface methods that this screen leaves empty.
     */
    @Override
    public void CallBackGetWIFIList(String uid, byte[] result, int len) {

    }

    /**
     * Entry point for sensor and area replies, called by the channel layer. A reply is dropped
     * when this activity is not the one running, when the UID differs (exact, case-sensitive
     * equals against mDevUID), when handler is null after back, or when the channel is negative.
     */
    @Override
    public void callBack433Data(String uuid, final byte[] data, final int avIOCtrlMsgType, int Eventtype, final int Allcounts, int SaveIndex, final int EndFlag,int DataType,int channel)
    {
        if(!MainCameraFragment.getRunningActivityName(getClass().getSimpleName())){
            return;
        }
        if(!uuid.equals(mDevUID)){
            return;
        }

        if(handler == null || channel < 0){
            return;
        }

        // Only data, Eventtype, SaveIndex, Allcounts and EndFlag are copied. msg.what carries
        // avIOCtrlMsgType, which handler switches on.
        Bundle b = new Bundle();
        b.putByteArray("data", data);
        b.putInt("Eventtype", Eventtype);
        b.putInt("SaveIndex", SaveIndex);
        b.putInt("Allcounts", Allcounts);
        b.putInt("EndFlag", EndFlag);

        Message msg = new Message();
        msg.what = avIOCtrlMsgType;
        msg.setData(b);
        handler.sendMessage(msg);

    }

    @Override
    public void CallBack_ProcessEventSensorReport(final String deviceUID,final byte[] data, int cmdType, int eventType, int timeOfDaySec, int sensorId,
                                                  int groupId, int managermode, int alarmType) {
        // Sensor report callback. It forwards to the same handler under msg.what = cmdType, with
        // eventType stored as "Eventtype" so the 8193 branch can read it.
        if(MainCameraFragment.getRunningActivityName(getClass().getSimpleName()))
        {
            if (deviceUID.equals(mDevUID) ) {
                if(handler == null){
                    return;
                };
                LogHelper.d("ddd","jdoe CallBack_ProcessEventSensorReport  this.handler.sendMessage cmdtype=" + cmdType);
                if(managermode < 0){
                    return;
                }
                final Bundle bundle = new Bundle();
                // Reads byte 20 of data, so the report is expected to be longer than 20 bytes.
                bundle.putInt("alarm_mode", data[20]);
                bundle.putByteArray("data", data);
                bundle.putString("requestDevice", deviceUID);
                bundle.putInt("cmdtype", cmdType);
                bundle.putInt("Eventtype", eventType);
                bundle.putInt("t_of_day_sec", timeOfDaySec);
                final Message message = new Message();
                message.what = cmdType;
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void callBack_PushEventData(String deviceUID, byte[] data, int cmdType, int eventType, int timeOfDaySec, int sensorId,
                                       int groupId, int alarmType, int channel, int alarmChannel) {
        // Pushed event callback. The filters match the sensor report callback, except that a
        // negative channel drops the event here.
        if(MainCameraFragment.getRunningActivityName(getClass().getSimpleName()))
        {
            if (deviceUID.equals(mDevUID) ) {
                if(handler == null){
                    return;
                }
                LogHelper.d("ddd","jdoe callBack_PushEventData  this.handler.sendMessage(cmdtype=" + cmdType);
                if(channel < 0){
                    return;
                }
                Bundle bundle = new Bundle();
                // Takes byte 16 of data as alarm_mode, so this payload is expected to be longer
                // than 16 bytes.
                bundle.putInt("alarm_mode", data[16]);
                bundle.putString("requestDevice", deviceUID);
                bundle.putByteArray("data", data);
                bundle.putInt("cmdtype", cmdType);
                bundle.putInt("Eventtype", eventType);
                bundle.putInt("t_of_day_sec", timeOfDaySec);
                bundle.putInt("alarmChannel", alarmChannel);
                Message message = new Message();
                message.what = cmdType;
                message.setData(bundle);
                if(handler != null){
                    handler.sendMessage(message);
                }
            }
        }
    }

    @Override
    public void showLiandong(sDefenceAreaInfoType areaInfo) {
        // Area-list callbacks only log the area name, decoded with the default charset.
        LogHelper.d("ddd","jdoe showLiandong " + new String(areaInfo.getName()));
    }

    @Override
    public void showEdit(sDefenceAreaInfoType areaInfo) {
        LogHelper.d("ddd","jdoe showEdit   " + new String(areaInfo.getName()));
    }

    @Override
    public void showDel(sDefenceAreaInfoType areaInfo) {
        LogHelper.d("ddd","jdoe showDel  " + new String(areaInfo.getName()));
    }

    @Override
    public void CallBack_DelSensorToPreset(boolean isSuccess) {
        // On a successful unbind the sensor's preset index is set to 15, the same value the unbind
        // button treats as no binding. The toast is delayed 500 ms through presetHandle.
        if(isSuccess){
            if(mSensorAddPresetDialog != null){
                mSensorAddPresetDialog.dismiss();
            }
            mNewPresetIndex = 15;
            setNewData();
            presetHandle.sendEmptyMessageDelayed(999,500);
        }else{
            presetHandle.sendEmptyMessageDelayed(1000,500);
        }
    }

    @Override
    public void CallBack_GetRecordTimeWeekResult(String uid, byte[] result, int avIOCtrlMsgType) {

    }

    @Override
    public void CallBackCameraAdvanceInfo(String uid, String cver,
                                          String mac, int resolution, int video_mode, int env_mode,
                                          int motor_mode, int ir_mode, int change_ir, int quality, int bitRate,
                                          int effective, int PWfrequency, int activeCheck, int timezone_gm,
                                          int isSetTimeZone, int reserved1, int reserved2, int reserved3,
                                          int reserved4, int reserved5, int reserved6, int reserved7, int reserved8,
                                          int reserved9, int reserved10, int reserved11, int reserved12, int reserved13,
                                          byte[] sensorInfo, String reservedText1, String reservedText2,
                                          String reservedText3, String reservedText4, String reservedText5, int reserved14) {

    }

    @Override
    public void CallBack_SetMICParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetSpeakParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetTimeZoneParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetIRParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetIRLedParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetPIRParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetMotiondetectParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetAlarmModeParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetRecordTypeParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetVideoModeParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetEnvironmentModeParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetOSDItemParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetNewPasswordParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetWifiParamCallback(String uid, int type, int result) {

    }

    @Override
    public void CallBack_SetFormatSDParamCallback(String uid, int type, int result) {

    }

    @Override
    public void callBackCameraParamNotify(String uid, int channelCount,
                                          int channel0Status, int channel1Status, int channel0Record,
                                          int channel1Record, int alarmStatus, int type) {
    }

    @Override
    public void callBackCameraParamInfo(String uid, String name,
                                        String pwd, int resolution, int video_mode, int env_mode,
                                        int led_mode, int flipMode, int lightFrequency1, int lightFrequency2, int framerate,
                                        int m_SensorInfraredAdcType1_x, int m_SensorInfraredAdcType1_y,
                                        int reserved1, int reserved2) {
    }

    @Override
    public void callBackIpcAllConfiguration(boolean result) {

    }

    @Override
    public void callback_presetDelOneSuccess(boolean isOk) {
    }

    @Override
    public void callBackRecordFileSearchResult(String uid, byte[] result,
                                               int type, long paramLong, int paramInt3, int paramInt4,
                                               int paramInt5, int paramInt6) {
    }

    @Override
    public void callBack_PlayBackControlResult(String uid, int type,
                                               int result) {
    }

    @Override
    public void callBaceVideoData(String uid, byte[] videoBuffer,
                                  int h264Data, int videoBufSize, int videoFrmNo,
                                  int streamCodecId, int fps) {
    }

    @Override
    public void callBackAudioData(byte[] pcm, int size, int channel, long uiTimeStamp) {
    }

    @Override
    public void callBackH264Data(String uid, byte[] videoBuffer,
                                 int h264Data, int videoBufSize, int width, int height,
                                 int timeStamp, AVFrame avFrame) {
    }

    @Override
    public void callBackCameraAdvanceInfo(String uid, String cver,
                                          String mac, int resolution, int video_mode, int env_mode,
                                          int motor_mode, int ir_mode, int change_ir, int quality, int bitRate,
                                          int effective, int PWfrequency, int activeCheck, int timezone_gm,
                                          int isSetTimeZone, int reserved1, int reserved2, int reserved3,
                                          int reserved4, int reserved5, int reserved6, int reserved7, int reserved8,
                                          int reserved9, int reserved10, int reserved11, int reserved12, int reserved13,
                                          byte[] sensorInfo, String reservedText1, String reservedText2,
                                          String reservedText3, String reservedText4, String reservedText5, int reserved14) {

    }

    @Override
    public void getNvrDeviceInfoCallback(String uid, String NVRUid, String NVRPwd, String digitalStatus, String digitalNum, String diskStatus, String diskNum, byte[] data) {

    }

    @Override
    public void callBackMessageNotify(String uid, int paramInt1, int paramInt2) {

    }

    @Override
    public void callBackSetSystemParamsResult(String uid, int bSubCmd,
                                              int result) {

    }

    @Override
    public void callBackGetSystemParamsResult(String uid, int nSubCmd,
                                              int result) {

    }

    @Override
    public void callBackGetWIFIList(String uid, byte[] result, int len) {
    }

    // 得到预置点列表回调
    @Override
    public void Callback_GetPresetList(String name, int ID, boolean binish) {
        // A call with binish true marks the end of the list. Each other call carries one preset,
        // which is moved to presetHandle so that presetList is only changed on the main thread.
        if(binish){
            isGetPresetListSuccess = true;
        }else{
            Message msg = new Message();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("presetName",name);
            bundle.putInt("presetIndex",ID);
            msg.setData(bundle);
            presetHandle.sendMessage(msg);
        }
    }

    /**
     * Writes mNewPresetIndex into every sensorList entry that has sersonBeanthis's index, so the
     * list reflects the change without a new request.
     */
    private void setNewData(){
        for (int i = 0;i < sensorList.size(); i++) {
            if(sensorList.get(i).getbSensorIndex() == sersonBeanthis.getbSensorIndex()){
                sensorList.get(i).setbPresetIndex((byte)mNewPresetIndex);
            }
        }
    }

    @Override
    public void CallBack_SetSensorAddPreset(boolean isSuccess) {
        // Bind result for the preset tapped in SensorAddPresetAdapter. mNewPresetIndex was set at
        // that tap, and setNewData copies it into the list.
        if(isSuccess){
            if(mSensorAddPresetDialog != null){
                mSensorAddPresetDialog.dismiss();
            }
            setNewData();
            presetHandle.sendEmptyMessageDelayed(998,500);
        }else{
            presetHandle.sendEmptyMessageDelayed(1000,500);
        }
    }

    @Override
    public void CallBack_CameraCapabilityInfo(String uid, String cver, String mac,
                                              int value1, int value2, int value3, int value4, int value5,
                                              int value6, int value7, int value8, int value9, int value10,
                                              int value11, int value12, int value13, int value14, int value15,
                                              int value16, int value17, int value18, int value19, int value20,
                                              int value21, int value22, int value23, int value24, int value25,
                                              int value26, int value27) {

    }

    @Override
    public void callback_GetPresetGuradsInfo(String uid, String name,
                                             int presetId, int staytime, int bHasRunCruise) {

    }

    @Override
    public void callback_presetAddSuccess(boolean isOk) {
    }

    @Override
    public void callback_presetReSuccess(boolean isOk) {
    }

    @Override
    public void getWifiState(String uid,int result, int isWifi) {

    }

    @Override
    public void playStartError(int result) {

    }

    /**
     * Preset index pending on the device, set just before a bind request and set to 15 after a
     * successful unbind.
     */
    private int mNewPresetIndex;
    /**
     * Bottom sheet listing presets for sersonBeanthis. Tapping a row binds the sensor to that
     * preset, and bn_canel_bind removes its current binding; results come back through the two
     * CallBack_ preset methods.
     */
    class SensorAddPresetDialog extends Dialog implements View.OnClickListener{

        private ListView presetListLv;
        SensorAddPresetAdapter adapter = new SensorAddPresetAdapter(this.getContext());

        public SensorAddPresetDialog(Context context) {
            super(context,R.style.preset_dialog);
        }

        @Override
        public void show() {
            // The adapter is refreshed on every show, because sersonBeanthis may be a different
            // sensor than last time and getView marks the bound row from it.
            super.show();
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_sensor_preset_panel);
            findViewById(R.id.bn_cancel).setOnClickListener(this);
            findViewById(R.id.bn_canel_bind).setOnClickListener(this);
            presetListLv = (ListView)findViewById(R.id.preset_list);
            presetListLv.setAdapter(adapter);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bn_cancel:
                    dismiss();
                    break;
                case R.id.bn_canel_bind:
                    // 15 is treated as no preset bound, so there is nothing to unbind.
                    if(sersonBeanthis.getbPresetIndex() == 15){
                        ToastUtils.showLong(this.getContext(),R.string.ZanWuBangDingYuZhiW);
                        return;
                    }
                    CPPPPChannelManagement.getInstance().sensorDelPreset(mDevUID,sersonBeanthis.getbPresetIndex(),sersonBeanthis.getbSensorIndex(),0);
                    break;

                default:
                    break;
            }
        }

        class SensorAddPresetAdapter extends BaseAdapter{

            private Context mContext;

            public SensorAddPresetAdapter(Context context) {
                mContext = context;
            }

            @Override
            public int getCount() {
                return presetList == null ? 0 : presetList.size();
            }

            @Override
            public Object getItem(int position) {
                return presetList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Reuses row views through ViewHolder. binding_tv is shown on the row whose preset
             * index equals the sensor's current binding.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                if(convertView == null){
                    convertView = View.inflate(mContext, R.layout.item_sensor_add_preset, null);
                    holder = new ViewHolder();
                    holder.presetNameTv = (TextView)convertView.findViewById(R.id.preset_name_tv);
                    holder.binding_tv = (TextView)convertView.findViewById(R.id.binding_tv);
                    convertView.setTag(holder);
                }else{
                    holder = (ViewHolder)convertView.getTag();
                }
                final PresetInfo mPresetInfo = presetList.get(position);
                holder.presetNameTv.setText(mPresetInfo.getPresetName());
                if(sersonBeanthis.getbPresetIndex() == mPresetInfo.getPresetIndex() ){
                    holder.binding_tv.setVisibility(View.VISIBLE);
                }else{
                    holder.binding_tv.setVisibility(View.GONE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row that is already bound only shows a toast. Any other row
                        // records mNewPresetIndex and then sends the bind request.
                        if(sersonBeanthis.getbPresetIndex() == mPresetInfo.getPresetIndex() ){
                            ToastUtils.showLong(getContext(),R.string.GaiChuanGanQiYiYuGYZWBDCG);
                            return;
                        }

                        mNewPresetIndex = mPresetInfo.getPresetIndex();
                        CPPPPChannelManagement.getInstance().sensorAddPreset(mDevUID,mPresetInfo.getPresetIndex(),sersonBeanthis.getbSensorIndex(),0,mNvrChannel);
                    }
                });
                return convertView;
            }

            class ViewHolder{
                TextView presetNameTv;
                TextView binding_tv;

            }
        }
    }

    /**
     * Main-thread sink for preset messages. Case 2 appends one preset, and 998, 999 and 1000 show
     * the bind, unbind and failure toasts. The bundle is empty for the toast cases, so name and ID
     * are null and 0 there.
     */
    private Handler presetHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String name = bundle.getString("presetName");
            int ID = bundle.getInt("presetIndex");
            switch(msg.what){
                case 2:
                    PresetInfo info = new PresetInfo();
                    info.setPresetName(name);
                    info.setPresetIndex(ID);
                    presetList.add(info);
                    Log.i("presetInfo","name = "+name+", index = "+ID);
                    break;
                case 998:
                    showToast(R.string.BangDingChengGong);
                    break;
                case 999:
                    showToast(R.string.QuXiaoBangDingChengGong);
                    break;
                case 1000:
                    showToast(R.string.CaoZuoShiBai);
                    break;

            }
        }
    };

    @Override
    public void callBackGetNvrDiskInfo(NvrDiskInfo info) {

    }

    @Override
    public void CallBack_Get_Updatefileinfo(String uid,UpdateType updateType) {

    }

    PushMatchCode_Manager matchcodeManager = PushMatchCode_Manager.getInstance();
    /**
     * Second route for match results. The manager's callbacks may arrive off the main thread, so
     * success and exist hand their view work to runOnUiThread, while timeout and invalid only
     * clear the flag.
     */
    private void initListenPushMatchcode(){
        matchcodeManager.setmCallback(new Match_codeInterface() {
            //对码过程中没有对上码
            @Override
            public void push_MatchcodeTimeout() {
                UbiaApplication.ISMATCHCODING = false;
            }
            //本地对码成功
            @Override
            public void push_MatchcodeSuccess(sSensorMatchCodeInfoType sensorMatchCodeInfoType) {
                // Same steps as the 8193 / Eventtype 0 branch, with two differences: ISMATCHCODING
                // is not checked first, and it is cleared once the add popup is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pairingDialog != null) {
                            pairingDialog.dismiss();
                        }
                            // 弹出对话框
                        try {
                            sersonBeanthis = new sSensorInfoType();
                            popupWindow_group_add.showAtLocation(popv_group_add, Gravity.CENTER,
                                    0, 0);
                            mListprogressBar.setVisibility(View.GONE);
                            LogHelper.v("PushData", "PushData 没有对过");
                            UbiaApplication.ISMATCHCODING = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void push_MatchcodeInvalid() {
                UbiaApplication.ISMATCHCODING = false;
            }
            //传感器已经存在
            @Override
            public void push_MatchcodeExist(sSensorMatchCodeInfoType sensorMatchCodeInfoType) {
                // Mirrors the 8193 / Eventtype 2 branch: close the pairing dialog, show the exists
                // toast, clear the flag, send message 8458 with a 4-byte 2, and stop the
                // countdown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pairingDialog != null) {
                            pairingDialog.dismiss();
                        }
                        ToastUtils.showShort(SmartHomeListActivity.this,R.string.ChuanGanQiYiCunZai);
                        UbiaApplication.ISMATCHCODING = false;
                        LogHelper.v("PushData","PushData 已经对过");
                        CPPPPChannelManagement.getInstance().Write433Data(mDevice.UID, 8458, Packet.intToByteArray_Little(2), 4,mNvrChannel);
                        isTime = false;
                    }
                });
            }
        });
    }
}
