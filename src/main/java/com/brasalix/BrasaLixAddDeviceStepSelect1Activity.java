/*
 * Collects the Wi-Fi network name and password that a camera or NVR child device should join,
 * hands them to a fast-configuration screen, and relays that screen's outcome back to this
 * screen's caller. onCreate reads the device info, retry flag and IP from the launching intent,
 * fills the SSID from the phone's current connection and checks the scan list for a device
 * hotspot; onResume then restores any password saved for that SSID. onClick sends the next button
 * through startConfig, first showing a confirmation dialog when the password is blank, and also
 * opens LAN search, QR scan or hotspot adding. Each of these child screens is started for a
 * result, and onActivityResult finishes this screen with a forwarded code when the child reports
 * one of the expected codes. The saved-password flag is shared by onClick, startConfig and
 * onResume, and passwords are stored per SSID in preferences.
 */
package com.brasalix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.AddDeivceIpcLanSearchActivity;
import com.sylato.ConnectWifiHotspotActivity;
import com.sylato.FastConfigureCameraActivity;
import com.sylato.FastConfigureNVRChildActivity;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.ENC_TYPE;
import com.sylato.util.PassValueUtil;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PermissionUtils;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;
import com.velbevo.FastConfigureKeeperCameraActivity;
import com.velbevo.FastConfigureKeeperNVRChildActivity;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备-设置WIFI界面
 */
@SuppressLint("ShowToast")
public class BrasaLixAddDeviceStepSelect1Activity extends BaseActivity implements OnClickListener, IRegisterUBIAListener {

    /**
     * Result code that onActivityResult treats as a Wi-Fi pick, reading a ScanResult stored under
     * SELECT_WIFI_RESULT_KEY.
     */
    public static final int SELECT_WIFI_RESULT_CODE = 2;
    public static final String SELECT_WIFI_RESULT_KEY = "select wifi result";
    /**
     * Key under which PassValueUtil holds the soft AP SSID that onCreate reads.
     */
    public static final String SOFT_AP_SSID_KEY = "soft ap ssid";
    private PreferenceUtil preferenceUtil;
    private IntentFilter networkIntentFilter;
    private WifiAdmin wifiAdmin;
    private EditText ssidEdit, nickNameEdit, uidEdit, extraEdit;
    private EditTextDrawable pwdEdit;
    /**
     * Encryption type of the network picked through the Wi-Fi pick result, computed by
     * ENC_TYPE.getSecurity.
     */
    private int securityType;
    private Button nextButton, actionButton;
    private LinearLayout savePwdLayout;
    private ImageView rightImage, savePwdImage;
    /**
     * Captured when next is pressed, so the blank-password dialog's OK button can pass the same
     * value to startConfig.
     */
    private String password;
    /**
     * Whether startConfig stores the password for the SSID; the save row toggles it and onResume
     * resets it from preferences.
     */
    private boolean savePassword;
    MyProgressBar progressBar;
    /**
     * Read from the launching intent and passed unchanged to the configuration screen.
     */
    private boolean failAgain;
    private TextView uidText;
    /**
     * uid starts as the "selectUID" extra and can be replaced by a hotspot SSID in
     * checkDeviceFound or by the UID reported to CallbackNetconfigStatus.
     */
    private String uid, ipAddress;
    private String ssid;
    LinearLayout qrAddDeviceLayout, apAddDeviceLayout;
    /**
     * startConfig checks nvrDeviceInfo first; when it is non-null the NVR child screen opens,
     * otherwise the camera screen opens with deviceInfo.
     */
    private DeviceInfo nvrDeviceInfo, deviceInfo;
    private int addStep = 1;

    /**
     * Opens the system package installer for the given APK file in a new task.
     */
    private void installApk(File f) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Three request/result pairs end this screen and pass the child's data upward: 1111 with 1112
     * forwards 1112, 1111 with successResultCode (1117) forwards 111, and 1113 with 1114 forwards
     * 1114. These checks are independent, so the switch below still runs afterward.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111 && resultCode == 1112) {
            setResult(resultCode, data);
            finish();
        }
        if (requestCode == 1111 && resultCode == successResultCode) {
            setResult(111, data);
            finish();
        }
        if (requestCode == 1113 && resultCode == 1114) {
            setResult(1114, data);
            finish();
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                    // The scanned text is looked up as "SCAN_RESULT" first, then under "result" in
                    // the extras bundle.
                    String result = data.getStringExtra("SCAN_RESULT");
                    if (result == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            result = bundle.getString("result");
                        }
                    }
                    if (result != null) {
                        String newUidStr = result;
                        // Results longer than 20 characters keep only uppercase letters and
                        // digits, so "UID=ABCD-1234-EFGH-5678" (23 characters) becomes
                        // "UIDABCD1234EFGH5678"; shorter results are used unchanged.
                        if (result.length() > 20) {
                            newUidStr = "";
                            for (int i = 0; i < result.length(); i++) {
                                String codeUid = result.substring(i, i + 1);
                                if (codeUid.matches("[A-Z0-9]{1}")) {
                                    newUidStr = newUidStr + result.substring(i, i + 1);
                                }
                            }
                        }
                        uidEdit.setText(newUidStr);
                        // Moves focus to the nickname field so the user can name the device next.
                        nickNameEdit.requestFocus();
                    }
                }
                break;
            // Matches SELECT_WIFI_RESULT_CODE; this is the only place securityType is set.
            case 2:
                if (data.getExtras() != null) {
                    ScanResult result = data.getExtras().getParcelable(SELECT_WIFI_RESULT_KEY);
                    if (result != null) {
                        ssidEdit.setText(result.SSID);
                        securityType = ENC_TYPE.getSecurity(result);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays true below API 23, where runtime permissions are not requested; otherwise it takes
        // the value returned by PermissionUtils.requestPermission for request 3.
        boolean hasLocationPmsGranted = true;
        if (Build.VERSION.SDK_INT > 22) {
            hasLocationPmsGranted = PermissionUtils.requestPermission(this, 3);
        }
        setTitle(R.string.TianJiaSheXiangJi);
        setContentView(R.layout.brasalix_add_device_step1);

        preferenceUtil = PreferenceUtil.getInstance();
        preferenceUtil.init(this);

        // getExtras() is dereferenced directly, so the screen must be launched with extras.
        deviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("deviceInfo");
        nvrDeviceInfo = (DeviceInfo) getIntent().getExtras().getSerializable("deviceInfoNVR");
        failAgain = getIntent().getBooleanExtra("isFailAgain", false);
        ipAddress = getIntent().getStringExtra("STR_IP_STR");
        // -1 when the caller passes no INT_IP_STR; it is forwarded unchanged to the configuration
        // screen.
        intIp = getIntent().getIntExtra("INT_IP_STR", -1);

        initTitleBar();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            uid = bundle.getString("selectUID");
        }
        softApSsid = (String) PassValueUtil.getValue(SOFT_AP_SSID_KEY);
        uidText = (TextView) this.findViewById(R.id.selectUID);
        uidText.setText(uid);
        ssidEdit = (EditText) findViewById(R.id.edtSSID);
        pwdEdit = (EditTextDrawable) findViewById(R.id.edtKEY);
        nickNameEdit = (EditText) findViewById(R.id.edtNickName);
        nextButton = (Button) findViewById(R.id.nextButton);
        savePwdLayout = (LinearLayout) this.findViewById(R.id.save_wifi_pwd_ll);
        savePwdImage = (ImageView) this.findViewById(R.id.save_wifi_pwd_img);
        savePwdLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        wifiAdmin = new WifiAdmin(this);

        if (wifiAdmin != null) {
            if (!wifiAdmin.isWifiEnabled()) {
                ToastUtils.showShort(this, "" + getString(R.string.DangQianShouJiBanBenHQWI_FIXXXYKQDWFWQDSZDKWZSQ));
            }
        }
        // The connected SSID is read and a scan started only when location permission was granted;
        // Android reports the SSID in quotes, so "\"HomeNet\"" becomes HomeNet.
        if (wifiAdmin != null && hasLocationPmsGranted) {
            ssid = wifiAdmin.getSSID();
            ssid = ssid.replace("\"", "");
            wifiAdmin.startScan(this);
            wifiAdmin.getConfiguration();
        }

        if (ssid != null && ssid.startsWith("\"") && ssid.length() > 2) {

        }
        // The SSID is read again regardless of permission and placed in the field, so the field is
        // filled even when the scan above was skipped.
        if (wifiAdmin != null) {
            ssid = wifiAdmin.getSSID();
            ssid = ssid.replace("\"", "");
            ssidEdit.setText(ssid);
        }

        pwdEdit.requestFocus();
        // Keeps the keyboard hidden on entry even though the password field holds focus.
        this.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        progressBar = new MyProgressBar(this);

        // Must run after wifiAdmin is created, because it reads wifiAdmin's scan list.
        checkDeviceFound();
        findViewById(R.id.tv_notwant_wifi).setOnClickListener(this);
        new PasswordUnSeeUtil(this, pwdEdit).pwdUnSee(R.drawable.add_icon_seen_press, R.drawable.add_icon_seen);
        qrAddDeviceLayout = (LinearLayout) findViewById(R.id.qr_add_device_ll);
        qrAddDeviceLayout.setOnClickListener(this);
        apAddDeviceLayout = (LinearLayout) findViewById(R.id.ap_add_device_ll);
        apAddDeviceLayout.setOnClickListener(this);
    }

    private void initTitleBar() {
        ImageView leftBack = ((ImageView) findViewById(R.id.back));
        leftBack.setImageResource(R.drawable.selector_back_img);
        ((View) findViewById(R.id.back)).setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.SheBeiWI_FIPD);
        rightImage = ((ImageView) findViewById(R.id.right_image));
        rightImage.setImageResource(R.drawable.brasalix_lansearch_selector);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);
    }

    /**
     * Takes the first scanned network whose SSID starts with "MyAP", stores it as uid and shows
     * the found message in blue; with no match, or an empty list, it shows the not-found message
     * in red. Returns whether a match was found.
     */
    private Boolean checkDeviceFound() {
        Boolean result = false;
        List<ScanResult> list = wifiAdmin.getWifiList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).SSID.startsWith("MyAP")) {
                    uid = list.get(i).SSID;
                    result = true;
                    ((TextView) findViewById(R.id.tv_isdevice_founded)).setTextColor(getResources().getColor(R.color.blue_light));
                    ((TextView) findViewById(R.id.tv_isdevice_founded)).setText(R.string.YiSouSuoDaoKeYongSXJ);
                    return result;
                }
            }
        }
        ((TextView) findViewById(R.id.tv_isdevice_founded)).setTextColor(getResources().getColor(R.color.txt_red));
        ((TextView) findViewById(R.id.tv_isdevice_founded)).setText(R.string.WeiSouSuoDaoKeYongSXJ);

        return result;
    }

    /**
     * Also stops any running WiFiDirectConfig configuration and unregisters this listener, so
     * callbacks do not reach a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressBar != null) {
            progressBar.dismiss();
        }
        WiFiDirectConfig.StopConfig();
        WiFiDirectConfig.unregisterUBICListener(this);
    }

    /**
     * Stores the UID reported by the network-configuration callback, falling back to a fixed UID
     * when the reported one is empty; cuid must be non-null, since isEmpty is called on it.
     */
    @SuppressLint("NewApi")
    @Override
    public void CallbackNetconfigStatus(int netconfigStatus, String cuid) {
        Log.i("wifi", "CallbackNetconfigStatus:" + netconfigStatus + ",uid:" + cuid);
        if (cuid.isEmpty() == false) {
            uid = cuid;
        } else {
            uid = "NPYE7VEZRAJNXUM5MNOQ";
        }

    }

    @Override
    public void CallWifiConfigToAddDevice(int doorbellUserId, Bundle param) {

    }

    /**
     * Result code from the NVR configuration screen that onActivityResult turns into 111 for this
     * screen's caller.
     */
    private int successResultCode = 1117;

    @Override
    public void onClick(View arg0) {
        Intent intent;
        switch (arg0.getId()) {
            case R.id.tv_notwant_wifi:
                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
            case R.id.left_ll:
                finish();
                break;
            // LAN search, QR scan and hotspot adding all pass add type 0xff00 and request 1113, so
            // their 1114 results are forwarded; they differ only in entry-way value (241, -1,
            // 242).
            case R.id.right_image:
                intent = new Intent(this, AddDeivceIpcLanSearchActivity.class);
                intent.putExtra("ADDTYPE_CONFIG_STR", 0xff00);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 241);
                startActivityForResult(intent, 1113);
                break;
            case R.id.nextButton:
                password = pwdEdit.getText().toString();
                if (StringUtils.isEmpty(password)) {
                    showPasswordConfirmDialog();
                } else
                    startConfig(password);
                break;
            // Only flips the flag and icon; the password itself is written or cleared when
            // startConfig runs.
            case R.id.save_wifi_pwd_ll:
                savePassword = !savePassword;
                if (savePassword)
                    savePwdImage.setImageResource(R.drawable.add_icon_save_password_normal);
                else
                    savePwdImage.setImageResource(R.drawable.add_icon_save_password);
                break;
            case R.id.qr_add_device_ll:
                intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("hasAdd", true);
                intent.putExtra("ADDTYPE_CONFIG_STR", 0xff00);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
                startActivityForResult(intent, 1113);
                break;
            case R.id.ap_add_device_ll:
                intent = new Intent(this, ConnectWifiHotspotActivity.class);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 242);
                intent.putExtra("ADDTYPE_CONFIG_STR", 0xff00);
                startActivityForResult(intent, 1113);
                break;
        }
    }

    private ListView deviceListView = null;
    private List resultList = new ArrayList<String>();

    /**
     * SSID of the device's soft AP, taken from PassValueUtil in onCreate.
     */
    private String softApSsid = "";

    /**
     * IP passed in as INT_IP_STR, -1 when absent, forwarded to the configuration screen.
     */
    private int intIp = -1;

    /**
     * 开始配置
     */
    public void startConfig(String pwd) {
        // An SSID that is blank after trimming is rejected with a toast. Otherwise the password,
        // or an empty string when saving is off, is stored under the SSID before navigating, so
        // onResume can restore or clear it on return.
        String configSsid = ssidEdit.getText().toString();
        if (configSsid.trim().getBytes().length <= 0) {
            ToastUtils.showShort(BrasaLixAddDeviceStepSelect1Activity.this, R.string.ShangWeiXuanZewifi);
        } else {
            if (savePassword)
                preferenceUtil.putString(configSsid, pwd);
            else
                preferenceUtil.putString(configSsid, "");
            Intent intent;
            Bundle bundle = new Bundle();
            // NVR children use request 1111, so their results map through 1112 or 1117; cameras
            // use 1113, which maps through 1114. A version suffix of "13" selects the Keeper
            // variant of either screen.
            if (nvrDeviceInfo != null) {
                if (UbiaApplication.versionNameSub.equals("13")) {
                    intent = new Intent(BrasaLixAddDeviceStepSelect1Activity.this, FastConfigureKeeperNVRChildActivity.class);
                } else {
                    intent = new Intent(BrasaLixAddDeviceStepSelect1Activity.this, FastConfigureNVRChildActivity.class);
                }
                bundle.putSerializable("deviceInfoNVR", nvrDeviceInfo);
            } else {
                if (UbiaApplication.versionNameSub.equals("13")) {
                    intent = new Intent(BrasaLixAddDeviceStepSelect1Activity.this, FastConfigureKeeperCameraActivity.class);
                } else {
                    intent = new Intent(BrasaLixAddDeviceStepSelect1Activity.this, FastConfigureCameraActivity.class);
                }
                bundle.putSerializable("deviceInfo", deviceInfo);
            }
            intent.putExtras(bundle);
            // Extras read by the configuration screen; entry way 240 marks this Wi-Fi path, as
            // opposed to 241 and 242 used in onClick.
            intent.putExtra("SSID_STR", configSsid);
            intent.putExtra("SSID_KEY_STR2", pwd);
            intent.putExtra("INT_IP_STR", intIp);
            intent.putExtra("isFailAgain", failAgain);
            intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", 240);
            if (nvrDeviceInfo != null)
                startActivityForResult(intent, 1111);
            else
                startActivityForResult(intent, 1113);
        }
    }

    /**
     * Asks the user to confirm continuing with an empty password. OK runs startConfig with the
     * captured password, and cancel only closes the dialog. It reuses the delete-device dialog
     * layout with two of its text rows hidden.
     */
    public void showPasswordConfirmDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_Transparent).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_device_del, null);
        // Only the two buttons can close the dialog; tapping outside does not.
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) v.findViewById(R.id.text_title)).setText(R.string.JiXuXiaYiBu);
        ((TextView) v.findViewById(R.id.comfirm_del_device_content2)).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.comfirm_del_device_content)).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.comfirm_del_device_content3)).setText(R.string.GaiwifiMiMWK);
        TextView btnClose = (TextView) v.findViewById(R.id.comfirm_del_device_cancel);
        TextView btnOK = (TextView) v.findViewById(R.id.comfirm_del_device_comfirm);
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startConfig(password);
                dialog.dismiss();
            }
        });
        dialog.setView(v);
        dialog.show();
    }

    /**
     * Holds the title and detail text views of one list row.
     */
    public final class ViewHolder {
        public TextView titleView;
        public TextView detailView;
    }

    /**
     * Runs after onCreate fills the SSID and again on every return, so the password field and save
     * toggle match what preferences hold for the SSID currently shown. An empty stored value turns
     * saving off and clears the field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String configSsid = ssidEdit.getText().toString();
        String pwd = preferenceUtil.getString(configSsid);
        if (!StringUtils.isEmpty(pwd)) {
            savePassword = true;
            savePwdImage.setImageResource(R.drawable.add_icon_save_password_normal);
            pwdEdit.setText(pwd);
        } else {
            savePassword = false;
            pwdEdit.setText("");
            savePwdImage.setImageResource(R.drawable.add_icon_save_password);
        }
    }

}
