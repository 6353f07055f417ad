/*
 * Lists the IP cameras that an NVR reports on its network and lets the user add them to that NVR.
 * onCreate reads the NVR from the intent, marks which of its 32 channels are already taken and
 * starts the search. Results arrive through NvrManagerInterface.searchNvrDeviceInfo into ipc_list,
 * and the finish signal is posted to MyHandle to fill the list. Picking one camera opens a login
 * screen. Picking several assigns each a free channel and adds it straight to the NVR.
 * addNvrDevice callbacks are counted in addNum on mHandler, and the screen finishes with a result
 * once the count reaches the size of the selection.
 */
package com.sylato;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.adapter.SerachIPCLanDeivceAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.Nvr_Manager;
import com.sylato.manager.Push_ErrorMessageCallback_Manager;
import com.sylato.manager.callbackif.NvrManagerInterface;
import com.sylato.manager.callbackif.Push_ErrorMessageInterface;
import com.sylato.util.LogHelper;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, list-item and BridgeService add-camera listener, so every UI event lands
 * in the methods below.
 */
public class AddIPCDeivceLanSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BridgeService.AddCameraInterface {
    private static final int GET_ALL_LANSEARCH_ITEM = 2222;
    /**
     * Used as both the request code and the expected result code in onActivityResult.
     */
    public static final int MATCH_GATEWAY_RESULT = 18;
    private static final int SEARCHLAN_SUCCESS = 17;
    private static final int SEARCHLAN_ERROR = 18;
    /**
     * Serves three roles: the MyHandle message for search completion, the request code for the
     * login screen, and, plus one (1112), the result code this screen returns on success.
     */
    public static final int SEARCHLAN_FINISH = 1111;
    /**
     * What mHandler handles after addDeviceToNvr completes; msg.obj carries the uid from the
     * callback.
     */
    final private int ADD_IPC_SUCCESS = 11111;
    final private int ADD_IPC_FAIL = 11112;
    private WifiManager wifiManager;
    private static final int SELECT_NVR_CHANGE = 2009;
    /**
     * Last error code pushed by Push_ErrorMessageCallback_Manager; mHandler reads it to decide how
     * a failed add is reported.
     */
    public int errorCode = 0;

    /**
     * Starts true because onCreate begins a search. It is cleared only when SEARCHLAN_FINISH is
     * handled, and the search button starts a new search only while it is false.
     */
    private boolean isSearching = true;

    private static String TAG = "AddDeivceLanSearchActivity";
    private LinearLayout list_tips;
    private ImageView back;
    private TextView title;
    private ImageView rightIco;
    private ListView lv_deivce_list;
    private SerachIPCLanDeivceAdapter mSerachLanDeivceAdapter;
    /**
     * Cameras chosen for adding. Items already saved on the NVR are never put here.
     */
    public  List<DeviceInfo> mSelectedCamera = new ArrayList<DeviceInfo>();
    private TextView data_suggest_tv;
    private View addTipView;
    private String uid;
    private TextView wifi_name;
    private WifiAdmin wifiInfo;
    private Button camera_select_finish;
    /**
     * Login credentials given to every camera in the multi-select path; the single-camera path
     * leaves them to the login screen.
     */
    private String viewAccount = "admin", viewPassword = "admin";
    private Bundle bundle;
    private MyHandle mHandle;
    private DeviceInfo deviceInfo;

    private int[] channal = new int[32];
    /**
     * One flag per NVR channel, 0 to 31, set for channels in use or already handed out by
     * setChannal.
     */
    private boolean[] occupied = new boolean[32];
    private DeviceInfo device;
    /**
     * hasUse is the number of children the NVR already has; maxNum is its channel limit. Both are
     * read once in onCreate.
     */
    private int hasUse;
    private int maxNum;
    private ImageView select_imgs;
    private boolean select_all_hasSelected;
    /**
     * Number of listed cameras already saved on the NVR, recounted on each item click and used by
     * SELECT_NVR_CHANGE.
     */
    private int hasSelectCount = 0;
    /**
     * Search results, appended by the search callback and cleared before each new search.
     */
    private List<DeviceInfo> ipc_list = new ArrayList<>();

    private CPPPPChannelManagement channelManagement;


    /**
     * Number of adds counted as done. It is compared with mSelectedCamera.size() and reset to 0 in
     * returnToMainFragment.
     */
    private int addNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_lan_search2);
        wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = new WifiAdmin(this);
        mHandle = new MyHandle();
        channelManagement = CPPPPChannelManagement.getInstance();
        bundle = getIntent().getExtras();
        // The extras must hold the NVR under "deviceInfo"; its UID, channel limit and child list
        // drive everything else here.
        deviceInfo = (DeviceInfo) bundle.getSerializable("deviceInfo");
        maxNum = deviceInfo.getNvrMaxChannelNs();
        hasUse = deviceInfo.getNvrList().size();
        uid = deviceInfo.UID;

        initView();
        initData();
        // Must run before any setChannal call, or channels of existing children could be handed
        // out again.
        initChannal();

        // Results come back through the callback registered in setCallBack, not as a return value.
        channelManagement.searchNvrConnectedDevices(deviceInfo.UID);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            wifi_name.setVisibility(View.GONE);
        } else {
            wifiInfo = new WifiAdmin(this);
            // The SSID label is shown only when Wi-Fi is enabled and the SSID is longer than one
            // character; otherwise the label keeps its current state.
            if (wifiInfo != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && wifiInfo.getSSID().length() > 1) {
                wifi_name.setVisibility(View.VISIBLE);
                String wifiname = getString(R.string.DangQianNVRLianJWiFi) + wifiInfo.getSSID();
                wifi_name.setText(wifiname);
            }
        }
        // Registers the NVR and error-push listeners again each time the screen resumes.
        setCallBack();
    }

    private void setCallBack() {
        Nvr_Manager.getInstance().setmCallback(new NvrManagerInterface() {

            @Override
            public void searchNvrDeviceInfo(boolean isFinish, DeviceInfo deviceInfo) {
                // A finish event only posts SEARCHLAN_FINISH, so the list is filled inside
                // MyHandle.handleMessage rather than in this callback. Every other event appends
                // one camera.
                if (isFinish) {
                    mHandle.sendEmptyMessage(SEARCHLAN_FINISH);
                } else {
                    ipc_list.add(deviceInfo);
                }
            }

            // The remaining callbacks, apart from addNvrDevice and the error push, have empty
            // bodies on this screen.
            @Override
            public void getNvrInfo(String uid, boolean isSuccess, int iEntries, int iTotal) {

            }

            @Override
            public void getNvrDeviceList(String uid, boolean isSuccess, DeviceInfo devInfoArray) {

            }

            @Override
            public void editNvrDevice(String uid, boolean isSuccess) {

            }

            @Override
            public void delNvrDevice(String uid, boolean isSuccess) {

            }

            @Override
            public void addNvrDevice(String uid, boolean success) {
                // Successes are counted, and a single ADD_IPC_SUCCESS is sent when the count
                // reaches the selection size. With 3 cameras selected, only the third success
                // sends it. Each failure sends its own ADD_IPC_FAIL.
                if (success) {
                    addNum++;
                    if (addNum == mSelectedCamera.size()) {
                        Message msg = mHandler.obtainMessage(ADD_IPC_SUCCESS);
                        msg.obj = uid;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage(ADD_IPC_FAIL);
                    msg.obj = uid;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void getNvrApAccout(String devID, String nvrApAccount, boolean isSuccess) {

            }

            @Override
            public void startApConnectionListener(boolean isSuccess) {

            }

            @Override
            public void nvrChildConectInfo(DeviceInfo deviceInfo, int type) {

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
            public void getNvrChildDeviceConnectionState(String uid, int channel, int netType, int state,
                                                         boolean isSuccess) {

            }

            @Override
            public void channelHasNewChange(String uid) {
            }

            @Override
            public void getNvrChildDeviceCurrentImg(String uid, int channelId, Bitmap picture) {

            }
        });
        Push_ErrorMessageCallback_Manager.getInstance().setmCallback(new Push_ErrorMessageInterface() {

            @Override
            public void push_ErrorMessage(String did, int nErrorCode) {
                // Stored rather than acted on here; the ADD_IPC_FAIL branch of mHandler reads it.
                errorCode = nErrorCode;
            }
        });
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        rightIco = (ImageView) findViewById(R.id.right_image);
        wifi_name = (TextView) findViewById(R.id.add_camera_wifi_name);
        data_suggest_tv = (TextView) findViewById(R.id.data_suggest_tv);
        lv_deivce_list = (ListView) findViewById(R.id.lv_deivce_list);

        title.setText(getResources().getString(R.string.JuYuWangSouSuoTianJ));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        rightIco.setImageResource(R.drawable.selector_search_img);
        rightIco.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);
        rightIco.setOnClickListener(this);

        mSerachLanDeivceAdapter = new SerachIPCLanDeivceAdapter(this, mHandle);
        findViewById(R.id.select_finish).setOnClickListener(this);
        list_tips = (LinearLayout) findViewById(R.id.list_tips);
        select_imgs = (ImageView) findViewById(R.id.select_imgs);
        findViewById(R.id.select_all_rel).setOnClickListener(this);
        lv_deivce_list.setVisibility(View.VISIBLE);
        lv_deivce_list.setOnItemClickListener(this);
        lv_deivce_list.setAdapter(mSerachLanDeivceAdapter);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.select_all_rel:
                // The selection is rebuilt from scratch on each toggle. Selecting all flags every
                // item but adds only unsaved ones, so saved cameras show as ticked without being
                // added again.
                mSelectedCamera.clear();
                select_all_hasSelected = !select_all_hasSelected;
                if (select_all_hasSelected) {
                    select_imgs.setImageResource(R.drawable.guide_btn_choose);
                    for (DeviceInfo deviceInfo : ipc_list) {
                        deviceInfo.isIPCSelect = true;
                        if (!deviceInfo.isSave()) {
                            mSelectedCamera.add(deviceInfo);
                        }
                    }
                } else {
                    select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
                    for (DeviceInfo deviceInfo : ipc_list) {
                        deviceInfo.isIPCSelect = false;
                    }
                    mSelectedCamera.clear();
                }
                // Passes the updated list to the adapter so the check marks redraw.
                mSerachLanDeivceAdapter.addAll(ipc_list);
                break;
            case R.id.select_finish:

                // A single camera goes to AddDeivceLoginCameraActivity3 with a free channel and
                // the NVR's UID. Its result is handled in onActivityResult under request code
                // SEARCHLAN_FINISH.
                if (mSelectedCamera.size() == 1) {
                    if (hasUse == maxNum) {
                        ToastUtils.show(this,
                                R.string.DangQianNVRKeTJZSBYDSX, Toast.LENGTH_SHORT);
                        return;
                    }
                    device = mSelectedCamera.get(0);
                    // Scans from channel 0 upward and stores the first free one on device.
                    setChannal(0);
                    device.UID = deviceInfo.UID;
                    Intent intent = new Intent(AddIPCDeivceLanSearchActivity.this,
                            AddDeivceLoginCameraActivity3.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("deviceInfo", device);

                    intent.putExtras(mBundle);
                    startActivityForResult(intent, SEARCHLAN_FINISH);
                } else if (mSelectedCamera.size() > 1) {
                    if (hasUse == maxNum) {
                        ToastUtils.show(this,
                                R.string.DangQianNVRKeTJZSBYDSX, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Rejects a selection that would exceed the limit. Example: maxNum 8, hasUse
                    // 6, 3 selected gives 9 > 8, so the toast reports 8 - 6 = 2 more allowed.
                    if (hasUse + mSelectedCamera.size() > maxNum) {
                        int string = maxNum - hasUse;
                        ToastUtils.show(this,
                                getString(R.string.XuanZeSheBeiGuoDuoCNVRZDHKTJ) + string
                                        + getString(R.string.GeZiSheBeiQingZhongXXZ),
                                Toast.LENGTH_SHORT);
                        return;
                    }

                    // Each pass takes the lowest free channel. Because setChannal marks it
                    // occupied, consecutive cameras get distinct channels, e.g. with 0 and 1 taken
                    // they get 2, 3, 4.
                    for (int i = 0; i < mSelectedCamera.size(); i++) {
                        device = mSelectedCamera.get(i);
                        setChannal(0);
                        device.UID = deviceInfo.UID;
                        device.viewAccount = viewAccount;
                        device.viewPassword = viewPassword;
                        if (UIFuntionUtil.isSineojiName()) {
                            device.nickName = "Sineoji"
                                    + StringUtils.substring(
                                    device.getNvrIpStr(), device
                                            .getNvrIpStr().length() - 3, device
                                            .getNvrIpStr().length());
                        } else {

                            device.nickName = getString(R.string.SheXiangJi)
                                    + StringUtils.substring(
                                    device.getNvrIpStr(), device
                                            .getNvrIpStr().length() - 3, device
                                            .getNvrIpStr().length());

                        }
                        // Completion is reported asynchronously through addNvrDevice, which drives
                        // addNum.
                        channelManagement.addDeviceToNvr(device.UID, device);

                    }

                } else {
                    Toast.makeText(AddIPCDeivceLanSearchActivity.this, getText(R.string.QingXuanZeXuYaoTianJDSXJSB).toString(),
                            Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.left_ll:
                close();
                break;
            case R.id.right_image:
                // Ignored while a search is running, which keeps results from two searches from
                // mixing in ipc_list.
                if (!isSearching) {
                    ipc_list.clear();
                    isSearching = true;
                    channelManagement.searchNvrConnectedDevices(uid);
                }
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
                    wifi_name.setVisibility(View.GONE);
                } else {
                    wifiInfo = new WifiAdmin(this);
                    // Unlike onResume, this refresh shows the label even when the SSID is empty.
                    if (wifiInfo != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                        wifi_name.setVisibility(View.VISIBLE);
                        String wifiname = getString(R.string.DangQianNVRLianJWiFi) + wifiInfo.getSSID();
                        wifi_name.setText(wifiname);
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = false;
        // Back closes the screen and reports the key as consumed; other keys fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            isKeyDown = true;
        } else {
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    private void close() {
        finish();
    }

    private void initData() {
        ipc_list.clear();
        // Shows the searching text until MyHandle receives SEARCHLAN_FINISH.
        isSearching = true;
        data_suggest_tv.setText(getResources().getString(R.string.ZhengZaiSouSuo));
        data_suggest_tv.setVisibility(View.VISIBLE);
    }

    private void startSearch() {
        ipc_list.clear();
        data_suggest_tv.setText(getResources().getString(R.string.ZhengZaiSouSuo));
        data_suggest_tv.setVisibility(View.VISIBLE);
        // SearchThread only logs, and SEARCHLAN_SUCCESS is posted to MyHandle after 3 seconds.
        new Thread(new SearchThread()).start();
        mHandle.sendEmptyMessageDelayed(SEARCHLAN_SUCCESS, 3000);
    }

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
                                         String strIpAddr, int port) {
        // Only logs the reported camera; the list is filled by the NVR search callback instead.
        Log.i("IOTCamera", "have resouce.  IPAddress = " + strIpAddr + ", DeviceID = " + strDeviceID + ", strMac = " + strMac + ", prot = " + port);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (MATCH_GATEWAY_RESULT == requestCode && MATCH_GATEWAY_RESULT == resultCode) {
            setResult(resultCode, result);
            finish();
        }
        // When the login screen returns 1112, the same code returnToMainFragment uses, its result
        // is passed up unchanged and this screen closes too.
        if (SEARCHLAN_FINISH == requestCode && SEARCHLAN_FINISH + 1 == resultCode) {
            setResult(resultCode, result);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initChannal() {
        // Marks the channel of each existing child as occupied. Channel numbers are used directly
        // as indexes into the 32-entry table.
        for (int i = 0; i < deviceInfo.getNvrList().size(); i++) {
            DeviceInfo info = (DeviceInfo) deviceInfo.getNvrList().get(i);
            occupied[info.getiChannel()] = true;
        }
    }

    public void setChannal(int i) {
        // Recursive linear scan for the first free channel at or above i. It marks the channel and
        // assigns it to the device field, so callers must set device first.
        if (!occupied[i] && i < 32) {
            occupied[i] = true;
            device.setiChannel(i);
        } else {
            setChannal(i + 1);
        }
    }

    class MyHandle extends Handler {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SEARCHLAN_FINISH:
                    // Clearing the flag lets the search button start another search.
                    isSearching = false;
                    // An empty result leaves the list hidden and shows a "none found" text
                    // instead.
                    if (ipc_list.size() > 0) {
                        mSerachLanDeivceAdapter.addAll(ipc_list);
                        data_suggest_tv.setVisibility(View.GONE);
                        list_tips.setVisibility(View.VISIBLE);
                        lv_deivce_list.setVisibility(View.VISIBLE);
                    } else {
                        data_suggest_tv.setText(getResources().getString(R.string.WeiJianCeDaoSheXiangJ));
                        data_suggest_tv.setVisibility(View.VISIBLE);
                    }
                    break;

                case SELECT_NVR_CHANGE:
                    // Counts saved cameras as selected when deciding the select-all icon. Example:
                    // 5 listed, 2 saved, 3 selected gives 3 + 2 = 5, so the icon shows all
                    // selected.
                    if (ipc_list.size() == mSelectedCamera.size() + hasSelectCount) {
                        select_all_hasSelected = true;
                        select_imgs.setImageResource(R.drawable.guide_btn_choose);
                    } else {
                        select_all_hasSelected = false;
                        select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }


    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ADD_IPC_SUCCESS: {
                    returnToMainFragment(msg);
                }
                break;
                case ADD_IPC_FAIL: {
                    // Failures with error code -30002, -30003 or -30006 show their own messages
                    // and still count toward addNum. Any other code only shows a failure toast and
                    // is not counted.
                    if (errorCode == -30002) {
                        ToastUtils.show(AddIPCDeivceLanSearchActivity.this,
                                getString(R.string.TianJiaChengGongDanSheBLX),
                                Toast.LENGTH_SHORT);
                        addNum++;
                    } else if (errorCode == -30003) {
                        ToastUtils.show(AddIPCDeivceLanSearchActivity.this,
                                getString(R.string.TianJiaChengGongDanMiMCW),
                                Toast.LENGTH_SHORT);
                        addNum++;
                    } else if(errorCode == -30006) {
                        ToastUtils.show(AddIPCDeivceLanSearchActivity.this,
                                getString(R.string.TianJiaChengGongDanMiMCW),
                                Toast.LENGTH_SHORT);
                        addNum++;
                    } else {
                        ToastUtils.show(AddIPCDeivceLanSearchActivity.this,
                                getString(R.string.TianJiaShiBai),
                                Toast.LENGTH_SHORT);
                    }
                    // Once the counted adds reach the selection size, the screen finishes the same
                    // way as a full success.
                    if (addNum == mSelectedCamera.size()) {
                        returnToMainFragment(msg);
                    }
                }
                break;
            }
        }

        private void returnToMainFragment(android.os.Message msg) {
            // Resets the counter, then returns the uid from the callback under "dev_uid" with
            // result code 1112.
            addNum = 0;
            ToastUtils.show(AddIPCDeivceLanSearchActivity.this,
                    getString(R.string.TianJiaChengGong),
                    Toast.LENGTH_SHORT);
            String uid = (String) msg.obj;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", uid);
            intent.putExtras(bundle);
            setResult(SEARCHLAN_FINISH + 1, intent);
            finish();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DeviceInfo deviceinfo = (DeviceInfo) parent.getItemAtPosition(position);
        // Flips the tapped item's flag, then rebuilds the whole selection from ipc_list, so the
        // selection always matches the flags of the unsaved items. A saved item only shows a
        // toast.
        deviceinfo.isIPCSelect = !deviceinfo.isIPCSelect;
        if (deviceinfo != null) {
            if (deviceinfo.isSave()) {
                ToastUtils.showShort(this,
                        R.string.GaiSheYingJiYiCunZQSRLYGBH);
            } else {
                mSelectedCamera.clear();
                hasSelectCount = 0;
                for (DeviceInfo device : ipc_list) {
                    if (device.isIPCSelect && !device.isSave()) {
                        mSelectedCamera.add(device);
                    }
                    if (device.isSave()) {
                        hasSelectCount++;
                    }
                }
                mSerachLanDeivceAdapter.notifyDataSetChanged();
                // Lets MyHandle update the select-all icon from the new counts.
                mHandle.sendEmptyMessage(SELECT_NVR_CHANGE);
            }
        }
    }

    /**
     * Its run method only writes a log line.
     */
    private class SearchThread implements Runnable {

        @Override
        public void run() {
            LogHelper.d("deviceinfo", "Search device in lan -- Start");
        }

    }

}
