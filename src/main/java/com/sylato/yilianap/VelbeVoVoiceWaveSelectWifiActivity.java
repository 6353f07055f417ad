/*
 * Collects the Wi-Fi name and password that a camera is to be configured with and hands them to
 * the next setup screen. The SSID arrives from the previous screen and is then kept in step with
 * the phone's connection by a connectivity receiver. The receiver caches scan results and, through
 * handler message 404, looks up the network's security type. A handler message 1, posted a second
 * after each resume, shows a connect-to-Wi-Fi prompt when there is no active connection. Passwords
 * are remembered per SSID in PreferenceUtil while the save toggle is on, and after goNext starts
 * the next screen a 1114 result is passed back up before this screen closes.
 */
package com.sylato.yilianap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.bean.KeeperApWifiInfo;
import com.sylato.util.AddDeviceDrawableHelper;
import com.sylato.util.ENC_TYPE;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PermissionUtils;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.wise.brasalix.R;
import com.velbevo.FastConfigureKeeperCameraActivity;

import java.util.ArrayList;
import java.util.List;

public class VelbeVoVoiceWaveSelectWifiActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private RelativeLayout title_rel;

    private TextView title;
    private TextView wifi_name_tv;
    private String ssid;
    private View view_line;

    private TextView change_wifi_tv;
    private EditTextDrawable wifi_pwd_edit;

    private TextView camera_reset_next;

    private ImageView save_wifi_pwd_img;
    private LinearLayout save_wifi_pwd_ll;

    /**
     * Save-password toggle; when true, nextStep stores the typed password under the SSID, and when
     * false it overwrites the stored value with an empty string.
     */
    private boolean isSavePwd = false;

    private String scanResult;
    private RelativeLayout change_wifi_ll;
    /**
     * Latest scan results captured by the receiver; null until the first connectivity broadcast,
     * and while null getWifiSecurity does nothing.
     */
    private List<ScanResult> wifiList;
    private IntentFilter filter;
    private int addType;
    private PopupWindow mAlertDialog;
    private PreferenceUtil mPreferenceUtil;

    private View title_line;
    /**
     * Security type forwarded to the next screen; it starts from the intent extra, -1 if absent,
     * and is overwritten by getWifiSecurity or by a WIFI_SELECT result.
     */
    private int SECURITY_MODE;
    /**
     * Entry way from the launching screen; goNext sends 242 to VelbeVoApConnectActivity and every
     * other value, including -1 when the extra is absent, to FastConfigureKeeperCameraActivity.
     */
    private int enterType;
    /**
     * Request and result code pair for picking a network; onActivityResult reads the chosen
     * ScanResult from the extra named by SELECT_WIFI_RESULT.
     */
    public static final int WIFI_SELECT = 2;
    public static final String SELECT_WIFI_RESULT = "select wifi result";
    private PopupWindow mPwdPopWindow;
    private ImageView ap_offconnectted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velbevo_select_wifi_activity);
        ssid = getIntent().getStringExtra("SSID_STR");
        SECURITY_MODE = getIntent().getIntExtra("SECURITY_MODE", -1);
        scanResult = getIntent().getStringExtra("SCANRESULT_STR");
        // Passed on unchanged to VelbeVoApConnectActivity in goNext; it becomes -1 when the extra
        // is absent, replacing the 0 initializer.
        ipAddress=getIntent().getIntExtra("INT_IP_STR",-1);

        mPreferenceUtil = PreferenceUtil.getInstance();
        mPreferenceUtil.init(this);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver stays registered for the life of the activity and is removed in onDestroy,
        // so each register has exactly one matching unregister.
        registerReceiver(mReceiver, filter);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    public void initView() {
        title_rel = (RelativeLayout) findViewById(R.id.title_father);
        if(!UIFuntionUtil.isKeeperplus()){
            title_rel.setBackgroundColor(getResources().getColor(R.color.ap_titile_color));
        }
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.ShuRuWIFIMM));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        wifi_name_tv = (TextView) findViewById(R.id.wifi_name_tv);
        change_wifi_ll = (RelativeLayout) findViewById(R.id.change_wifi_ll);
        change_wifi_ll.setOnClickListener(this);

        change_wifi_tv = (TextView) findViewById(R.id.change_wifi_tv);

        view_line = findViewById(R.id.view_line);
        wifi_pwd_edit = (EditTextDrawable) findViewById(R.id.wifi_pwd_edit);


        save_wifi_pwd_img = (ImageView) findViewById(R.id.save_wifi_pwd_img);

        camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
        camera_reset_next.setOnClickListener(this);


        // Prefills from the value stored under the key "SSID_STR"; onResume runs right after and
        // replaces it with the value stored under the displayed SSID, which is the key nextStep
        // writes to.
        String ssidKey = mPreferenceUtil.getString("SSID_STR");
        save_wifi_pwd_ll = (LinearLayout) findViewById(R.id.save_wifi_pwd_ll);
        save_wifi_pwd_ll.setOnClickListener(this);

        if (!StringUtils.isEmpty(ssid)) {
            // Quotes are stripped for display, and this stripped text is what nextStep sends and
            // uses as the preference key.
            wifi_name_tv.setText(ssid.replace("\"", ""));
        }

        if (!StringUtils.isEmpty(ssidKey)) {
            wifi_pwd_edit.setText(ssidKey);
            isSavePwd = true;
            save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
        } else {
            isSavePwd = false;
            wifi_pwd_edit.setText("");
            save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
        }
        TextPaint paint = change_wifi_tv.getPaint();
        // Measures the single-line pixel width of the change-Wi-Fi label so the line below it is
        // exactly as wide as the text.
        int desired = (int) Layout.getDesiredWidth(change_wifi_tv.getText().toString(), 0, change_wifi_tv.getText().length(), paint);
        view_line.getLayoutParams().width = desired;

        new PasswordUnSeeUtil(this, wifi_pwd_edit).pwdUnSee(R.drawable.add_icon_new_seen, R.drawable.add_icon_new_unseen);
        ap_offconnectted = (ImageView) findViewById(R.id.ap_offconnectted_iv);
        ap_offconnectted.setImageResource(AddDeviceDrawableHelper.getAp_connectted());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the SSID back from the label, so a name set by the receiver or by a WIFI_SELECT
        // result while the screen was away is used as the key here.
        String ssid = wifi_name_tv.getText().toString();
        String ss = mPreferenceUtil.getString(ssid);
        if (!StringUtils.isEmpty(ss)) {
            isSavePwd = true;
            save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
            wifi_pwd_edit.setText(ss);
        }else {
            isSavePwd = false;
            wifi_pwd_edit.setText("");
            save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
        }
        // Checks the connection a second after each resume; getWifiState shows the prompt only
        // when there is no connected active network.
        mHandler.sendEmptyMessageDelayed(1,1000);
    }

    private int ipAddress = 0;
    private boolean isGoNextConfig = false;//set once the next configuration step is started; connectivity changes are ignored afterwards


    /**
     * Shows a prompt asking the user to connect the phone to Wi-Fi
     */
    public void showWifiDialog() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.dialog_ipc_replace, null);
        // Focusable full-screen popup; the outside-touch interceptor, the "tran" view and the
        // confirm button all dismiss it, and confirm also opens the system Wi-Fi settings.
        mAlertDialog = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        TextView replaceTitleTv = (TextView) popupView.findViewById(R.id.replace_title);
        TextView replaceTv = (TextView) popupView.findViewById(R.id.replace_tv);
        View lineView = popupView.findViewById(R.id.line_view);
        LinearLayout controlLl = (LinearLayout) popupView.findViewById(R.id.control_ll);
        TextView confirmTv = (TextView) popupView.findViewById(R.id.comfirm_tv);

        lineView.setVisibility(View.GONE);
        controlLl.setVisibility(View.GONE);
        confirmTv.setVisibility(View.VISIBLE);
        replaceTitleTv.setText(R.string.XuYaoJiangShouJiLianJDWi_Fi);
        replaceTitleTv.setTextColor(getResources().getColor(R.color.txt_black));
        replaceTv.setText(R.string.QingDaoSheZhi_Wi_FiGNZKQWi_FiBLJDWL);
        confirmTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                mAlertDialog.dismiss();
            }
        });

        mAlertDialog.setOutsideTouchable(true);
        mAlertDialog.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
                    mAlertDialog.dismiss();
                    return false;
                }
                return false;
            }
        });
        View view = popupView.findViewById(R.id.tran);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mAlertDialog.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);
    }

    private boolean isNetConnect;
    private String mWifiSSID;
    private ScanResult mCurScanResult;
    private List<KeeperApWifiInfo> mWifiNameList = new ArrayList<KeeperApWifiInfo>();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isGoNextConfig) {

                    return;
                }
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                WifiManager wifiM = (WifiManager) getSystemService(WIFI_SERVICE);
                WifiAdmin mWifiAdmin = new WifiAdmin(VelbeVoVoiceWaveSelectWifiActivity.this);
                Boolean requestPermission_result = false;
                // The permission request repeats on every broadcast; without a true result nothing
                // below runs, and the cached scan list and SSID stay as they were.
                if(Build.VERSION.SDK_INT>22){
                    requestPermission_result = PermissionUtils.requestPermission(VelbeVoVoiceWaveSelectWifiActivity.this, 3);
                }else{
                    requestPermission_result = true;
                }
                if(requestPermission_result){
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    // startScan only asks for a new scan, while getScanResults returns the results
                    // already held, so the cached list can come from an earlier scan.
                    wifiM.startScan();
                    if (wifiM.getScanResults() != null && wifiM.getScanResults().size() > 0) {
                        wifiList = wifiM.getScanResults();
                    } else {
                        wifiList = new ArrayList<ScanResult>();
                    }
                    mWifiSSID = mWifiAdmin.getSSID();
                    // With no active network, nothing changes here, not even the connected flag.
                    if (info == null) {
                        return;
                    } else {
                        if (info.isConnected()) {
                            isNetConnect = true;
                            // The label follows whichever network is connected, and message 404
                            // then looks up that network's security type in the list just cached.
                            wifi_name_tv.setText(mWifiSSID.replace("\"", ""));
                            mHandler.sendEmptyMessage(404);
                        } else if(isNetConnect && !info.isConnected()){
                            Toast.makeText(VelbeVoVoiceWaveSelectWifiActivity.this,getString(R.string.WangLuoLianJieBuKeY),Toast.LENGTH_LONG).show();
                            isNetConnect = false;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.camera_reset_next:
                nextStep();
                break;
            case R.id.save_wifi_pwd_ll:
                // Only the toggle state and icon change here; nothing is stored until nextStep
                // runs.
                isSavePwd = !isSavePwd;
                if (isSavePwd) {
                    save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
                } else {
                    save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
                }
                break;
            case R.id.change_wifi_ll:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // On return, the screen is refreshed by onResume and by the connectivity receiver
                // rather than by onActivityResult, which has no branch for this code.
                startActivityForResult(intent, 16715777);
                break;
            default:
                break;
        }

    }
    /**
     * Created on the main thread, so it handles messages there and may touch views; 1 and 404 are
     * the only codes acted on.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getWifiState();
                    break;
                case 404:
                    getWifiSecurity();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Shows the Wi-Fi prompt when the phone is not connected to a network
     */
    public void getWifiState() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        WifiAdmin mWifiAdmin = new WifiAdmin(VelbeVoVoiceWaveSelectWifiActivity.this);
        NetworkInfo info = manager.getActiveNetworkInfo();
        mWifiSSID = mWifiAdmin.getSSID();
        if (info == null || !info.isConnected()) {
            showWifiDialog();
        }
    }

    /**
     * Linear search for the first cached scan entry whose SSID equals mWifiSSID exactly; with no
     * cached list or no match, SECURITY_MODE and mCurScanResult keep their previous values.
     */
    public void getWifiSecurity() {
        if (wifiList != null && wifiList.size() > 0) {
            for (int i = 0; i < wifiList.size(); i++) {
                ScanResult mScanResult = wifiList.get(i);
                if (mWifiSSID.equals(mScanResult.SSID)) {
                    mCurScanResult = mScanResult;
                    SECURITY_MODE = ENC_TYPE.getSecurity(mCurScanResult);
                    break;
                }
            }
        }
    }

    /**
     * Asks whether to go on with an empty password; yes calls goNext with the same SSID and the
     * empty string, while no just closes the popup.
     */
    public void showPwdEmptyDialog(final String string, final String pwdStr) {
        LayoutInflater	inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_ipc_replace, null);
        mPwdPopWindow = new PopupWindow(view, -1, -1);
        TextView replaceTitleTv = (TextView) view.findViewById(R.id.replace_title);
        replaceTitleTv.setVisibility(View.GONE);
        TextView replaceTv = (TextView) view.findViewById(R.id.replace_tv);
        replaceTv.setText(R.string.MiMaWeiKongShiFouXYB);
        TextView ok = (TextView) view.findViewById(R.id.replace_ok);
        ok.setText(R.string.Shi);
        TextView cance = (TextView) view.findViewById(R.id.replace_cancel);
        cance.setText(R.string.Fou);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext(string,pwdStr);
                mPwdPopWindow.dismiss();
            }
        });
        cance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPwdPopWindow.dismiss();
            }
        });
        mPwdPopWindow.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);
    }

    public void nextStep() {
        // The password is trimmed, so a password made only of spaces counts as empty below.
        String wifiPwdStr = wifi_pwd_edit.getText().toString().trim();
        String wifiSSIDStr = wifi_name_tv.getText().toString().trim();
        // The password is stored or cleared before validation, so it is written even when the step
        // then stops at a toast or at the empty-password prompt.
        if (isSavePwd) {
            mPreferenceUtil.putString(wifiSSIDStr, wifiPwdStr);
        } else {
            mPreferenceUtil.putString(wifiSSIDStr, "");
        }
        if (StringUtils.isEmpty(wifiSSIDStr)) {
            ToastUtils.show(this,R.string.QingXuanZeYaoLianJieDWiFi,Toast.LENGTH_SHORT);
        } else if(wifiPwdStr == null || wifiPwdStr.length() == 0 || wifiPwdStr.isEmpty()){
            showPwdEmptyDialog(wifiSSIDStr,wifiPwdStr);
        }else {
            goNext(wifiSSIDStr,wifiPwdStr);
        }
    }

    public void goNext(String wifiSSIDStr,String wifiPwdStr){
        if (enterType == 242) {
            Intent intent = new Intent(VelbeVoVoiceWaveSelectWifiActivity.this, VelbeVoApConnectActivity.class);
            intent.putExtra("INT_IP_STR", ipAddress);
            intent.putExtra("SSID_STR", wifiSSIDStr);
            intent.putExtra("SSID_KEY_STR2", wifiPwdStr);
            intent.putExtra("ADDTYPE_CONFIG_STR", addType);
            intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
            intent.putExtra("SECURITY_MODE", SECURITY_MODE);
            intent.putExtra("SCANRESULT_STR", StringUtils.dealUIDData(scanResult));
            startActivityForResult(intent, 1113);
        } else {
            // Refreshes SECURITY_MODE from the cached scan list just before launch; the 242 branch
            // forwards the current value without this lookup.
            getWifiSecurity();
            Intent intent = new Intent(VelbeVoVoiceWaveSelectWifiActivity.this, FastConfigureKeeperCameraActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.putExtra("SSID_STR", wifiSSIDStr);
            intent.putExtra("SSID_KEY_STR2", wifiPwdStr);
            intent.putExtra("SECURITY_MODE", SECURITY_MODE);
            intent.putExtra("ADDTYPE_CONFIG_STR", addType);
            intent.putExtra("SCANRESULT_STR", StringUtils.dealUIDData(scanResult));
            startActivityForResult(intent, 1113);
        }
        // Set after either launch so the receiver returns early from then on; nothing in this
        // class sets it back to false, so coming back to this screen keeps the receiver inactive.
        isGoNextConfig = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1114 result for request 1113 is passed up with its data, or without data when none
        // came back, and then this screen closes so the previous screen can forward it as well.
        if (resultCode == 1114 && requestCode == 1113) {
            if(data!=null){
                setResult(1114, data);
            }else{
                setResult(1114);
            }
            finish();
        } else if (requestCode == WIFI_SELECT && resultCode == WIFI_SELECT) {
            if (data.getExtras() != null) {
                ScanResult result = (ScanResult) data.getExtras().getParcelable(SELECT_WIFI_RESULT);
                if(result != null){
                    // The picked network replaces the displayed name and security type; the
                    // password field is not reloaded here, but onResume, which runs after
                    // onActivityResult, reloads it for the new name.
                    wifi_name_tv.setText(result.SSID.replace("\"", ""));
                    SECURITY_MODE = ENC_TYPE.getSecurity(result);
                }
            }
        }
    }
}
