/*
 * Lists the Wi-Fi networks a camera reports over its access-point link and collects the network
 * and password that the next setup screen needs. onCreate gives the IP string and mHandler to a
 * KeerperAPWiFiHelper and starts it. The helper's reply reaches getWifiData through the handler,
 * which parses the byte buffer into mWifiNameList and feeds the adapter. The Next button runs
 * nextStep, which takes the entry the user marked, stores or blanks the password in PreferenceUtil
 * under the network name, and opens FastConfigureKeeperCameraActivity. A result of 1114 from that
 * screen is passed back to this activity's caller.
 */
package com.sylato.keeperap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.KeeperApWifiInfo;
import com.sylato.util.KeerperAPWiFiHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.PasswordUnSeeUtil;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.sylato.widget.EditTextDrawable;
import com.sylato.widget.KeerperApWifiAdapter;
import com.wise.brasalix.R;
import com.velbevo.FastConfigureKeeperCameraActivity;

import java.util.ArrayList;
import java.util.List;

public class keerperApDeviceWifiListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    /**
     * The same list is cleared and refilled by getWifiData, handed to the adapter, and scanned by
     * nextStep for the entry whose isSelect flag is set.
     */
    private List<KeeperApWifiInfo> mWifiNameList = new ArrayList<KeeperApWifiInfo>();
    private ListView device_wifi_list;
    private KeerperApWifiAdapter mKeerperApWifiAdapter;
    private TextView camera_reset_next;
    private EditTextDrawable wifi_pwd_edit;
    private ImageView save_wifi_pwd_img;
    private LinearLayout save_wifi_pwd_ll;
    /**
     * Decides whether nextStep keeps the typed password in preferences; flipped by the save row
     * and set by showSavePwd from what is already stored.
     */
    private boolean isSavePwd;
    private PreferenceUtil mPreferenceUtil;
    /**
     * Set in nextStep from the marked list entry; its mWifiName is the preference key used by
     * nextStep and showSavePwd.
     */
    public KeeperApWifiInfo mCurSelectKeeperApWifiInfo;
    private KeerperAPWiFiHelper mKeerperAPWiFiHelper;
    private WifiAdmin wifiAdmin;
    private String ipstring;
    private int ipAddress;
    /**
     * Value of msg.what for replies whose obj holds the raw network-list bytes.
     */
    private static final int GET_WIFI_SUCCESS = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keerper_ap_device_wifi_list);
        // Both IP extras are forwarded unchanged to the next screen; the int falls back to -1 when
        // the caller did not supply it.
        this.ipAddress = getIntent().getIntExtra("INT_IP_STR", -1);
        this.ipstring = getIntent().getStringExtra("STR_IP_STR");
        mPreferenceUtil = PreferenceUtil.getInstance();
        mPreferenceUtil.init(this);
        // Without the string IP no helper is created, so the refresh button also does nothing and
        // the list stays empty.
        if (ipstring != null) {
            mKeerperAPWiFiHelper = new KeerperAPWiFiHelper();
            // The helper gets its address and this activity's handler before startWork, because
            // its reply comes back only through mHandler.
            mKeerperAPWiFiHelper.ipString = ipstring;
            mKeerperAPWiFiHelper.setmHandler(mHandler);
            mKeerperAPWiFiHelper.startWork();
        } else {
            ToastUtils.show(this, getString(R.string.QingZhongXinLianJieSheB), Toast.LENGTH_SHORT);
        }
        initView();
    }

    private RelativeLayout title_rel;
    private View title_line;

    public void initView() {
        title_rel = (RelativeLayout) findViewById(R.id.title_father);
        if (!UIFuntionUtil.isKeeperplus()){
            title_rel.setBackgroundColor(getResources().getColor(R.color.ap_titile_color));
        }
        title_line = findViewById(R.id.title_line);
        title_line.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.APLianJie));
        ((TextView) findViewById(R.id.right2_tv)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right2_tv)).setText(R.string.ShuaXin);
        ((TextView) findViewById(R.id.right2_tv)).setOnClickListener(this);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        device_wifi_list = (ListView) findViewById(R.id.device_wifi_list);
        mKeerperApWifiAdapter = new KeerperApWifiAdapter(this);
        device_wifi_list.setAdapter(mKeerperApWifiAdapter);

        camera_reset_next = (TextView) findViewById(R.id.camera_reset_next);
        camera_reset_next.setOnClickListener(this);
        wifi_pwd_edit = (EditTextDrawable) findViewById(R.id.wifi_pwd_edit);

        save_wifi_pwd_ll = (LinearLayout) findViewById(R.id.save_wifi_pwd_ll);
        save_wifi_pwd_ll.setOnClickListener(this);
        save_wifi_pwd_img = (ImageView) findViewById(R.id.save_wifi_pwd_img);
        new PasswordUnSeeUtil(this, wifi_pwd_edit).pwdUnSee(R.drawable.add_icon_new_seen, R.drawable.add_icon_new_unseen);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so handleMessage runs there and getWifiData can update the adapter directly.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case GET_WIFI_SUCCESS:
                    byte[] contentbyte = (byte[]) msg.obj;
                    getWifiData(contentbyte);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parses a reply: a little-endian 16-bit total at offset 2, a second count at offset 16, and
     * 36-byte network entries starting at offset 20.
     */
    public void getWifiData(byte[] wifilistbyte) {

        // Emptying the list and the adapter first means a reply that yields no entries leaves
        // nothing stale on screen.
        mWifiNameList.clear();
        mKeerperApWifiAdapter.setData(mWifiNameList);
        int totalWifiCount = Packet.byteArrayToShort_Little(wifilistbyte, 2);
        // A zero or negative total only shows a toast; stopListen is not called, so the helper
        // keeps listening.
        if (totalWifiCount <= 0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(keerperApDeviceWifiListActivity.this, R.string.SheXiangJiWuFaSouSDWiFiQZS, Toast.LENGTH_SHORT);
                }
            });
        } else {
            // Buffers of 16 bytes or fewer are dropped without a message, leaving the list empty.
            if (wifilistbyte.length > 16) {
                int wifiCount = Packet.byteArrayToShort_Little(wifilistbyte, 16);
                byte[] itembyte = new byte[36];
                byte[] wifinamebyte = new byte[32];
                // The header count is capped by how many whole entries fit after offset 20: a
                // 92-byte buffer holds (92 - 20) / 36 = 2, so a header count of 5 gives 2 entries,
                // and a 40-byte buffer gives 0.
                int wificount = Math.min((int) wifiCount, Math.max(0, (wifilistbyte.length - 20) / 36));
                // Each 36-byte entry: encryption type, signal level, then the 32-byte SSID
                for (int i = 0; i < wificount; i++) {
                    // Entry i starts at 20 + i * 36, so entry 1 covers bytes 56 to 91.
                    System.arraycopy(wifilistbyte, 20 + i * 36, itembyte,
                            0, 36);
                    System.arraycopy(itembyte, 4, wifinamebyte, 0, 32);
                    KeeperApWifiInfo mKeeperApWifiInfo = new KeeperApWifiInfo();
                    mKeeperApWifiInfo.mWifiName = StringUtils.getStringFromByte(wifinamebyte);
                    mKeeperApWifiInfo.dwEncType = Packet.byteArrayToShort_Little(itembyte, 0);
                    mKeeperApWifiInfo.dwSignlLevel = Packet.byteArrayToShort_Little(itembyte, 2);
                    mWifiNameList.add(mKeeperApWifiInfo);
                    LogHelper.d("  mKeeperApWifiInfo.mWifiName :" + mKeeperApWifiInfo.mWifiName);
                }
                // Listening stops once a list has been parsed; the refresh button calls startWork
                // again to ask for a new one.
                if (mKeerperAPWiFiHelper != null) {
                    mKeerperAPWiFiHelper.stopListen();
                }
                mKeerperApWifiAdapter.setData(mWifiNameList);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the helper's listening when the screen goes away.
        if (mKeerperAPWiFiHelper != null) {
            mKeerperAPWiFiHelper.stopListen();
        }
    }

    /**
     * Loads the password stored under the selected network's name. A non-empty value fills the
     * field and turns saving on; otherwise the field is cleared and saving is off.
     */
    public void showSavePwd() {
        String wifiName = "";
        if (mCurSelectKeeperApWifiInfo != null) {
            wifiName = mCurSelectKeeperApWifiInfo.mWifiName;
        }
        String pwd = mPreferenceUtil.getString(wifiName);
        if (!StringUtils.isEmpty(pwd)) {
            isSavePwd = true;
            save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
            wifi_pwd_edit.setText(pwd);
        } else {
            isSavePwd = false;
            wifi_pwd_edit.setText("");
            save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_reset_next:
                nextStep();
                break;
            case R.id.back:
                finish();
                break;

            // Refresh asks the helper for the list again; the answer arrives through mHandler as
            // before.
            case R.id.right2_tv:
                if (mKeerperAPWiFiHelper != null) {
                    mKeerperAPWiFiHelper.startWork();
                }
                break;
            case R.id.save_wifi_pwd_ll:
                // Toggles saving and swaps the icon to match; the preference itself is written
                // only in nextStep.
                isSavePwd = !isSavePwd;
                if (isSavePwd) {
                    save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password_normal);
                } else {
                    save_wifi_pwd_img.setImageResource(R.drawable.add_icon_save_password);
                }

                break;

            case R.id.del_img:
                wifi_pwd_edit.setText("");
                break;
        }
    }

    public void nextStep() {
        // The first entry with isSelect set wins.
        for (KeeperApWifiInfo mKeeperApWifiInfo : mWifiNameList) {
            if (mKeeperApWifiInfo.isSelect) {
                mCurSelectKeeperApWifiInfo = mKeeperApWifiInfo;
                break;
            }
        }

        String wifiName = "";
        String pwd = wifi_pwd_edit.getText().toString().trim();
        if (mCurSelectKeeperApWifiInfo != null) {
            wifiName = mCurSelectKeeperApWifiInfo.mWifiName;
        }
        // The preference is written before the checks below, so it changes even when this step
        // then stops with a toast.
        if (isSavePwd) {
            mPreferenceUtil.putString(wifiName, pwd);
        } else {
            mPreferenceUtil.putString(wifiName, "");
        }

        if (mCurSelectKeeperApWifiInfo == null) {
            ToastUtils.show(this, R.string.QingXuanZeYaoLianJieDWiFi, Toast.LENGTH_SHORT);
        } else if (pwd == null || pwd.length() == 0 || pwd.isEmpty()) {
            ToastUtils.show(this, R.string.QingShuRuMiMa, Toast.LENGTH_SHORT);
        } else {
            Intent i = new Intent(this, FastConfigureKeeperCameraActivity.class);
            Bundle mBundle = new Bundle();
            i.putExtras(mBundle);
            i.putExtra("SSID_STR", wifiName);
            i.putExtra("SSID_KEY_STR2", pwd);
            i.putExtra("INT_IP_STR",ipAddress);
            i.putExtra("STR_IP_STR",ipstring);
            // dwEncType comes from the first two bytes of the chosen entry.
            i.putExtra("SECURITY_MODE", mCurSelectKeeperApWifiInfo.dwEncType);
            i.putExtra("ENTERCONFIGWAY_CONFIG_STR", 0xf2);
            // Request code 1113 is matched in onActivityResult.
            startActivityForResult(i, 1113);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1114 for request 1113 is passed back and closes this screen; any other
        // outcome leaves it open.
        if (resultCode == 1114 && requestCode == 1113) {
            setResult(1114,data);
            finish();
        }
    }
}
