/*
 * Lists cameras found by a LAN search and adds the ones the user picks. onCreate builds the views
 * and starts a DeviceSerachNVRHelper that reports to the MyHandle handler. SEARCHLAN_SUCCESS
 * messages carry a LanSerchNVRResult, which is filtered into mList and pushed to the adapter. The
 * same handler is given to the adapter, and SELECT_NVR_CHANGE messages carrying a count keep the
 * select-all icon in step. mSelectedCamera holds the picks: with one, the finish button opens a
 * configuration screen; with more, each new UID is registered remotely when a user is logged in,
 * or stored locally otherwise. On destroy, found UIDs missing from the search history are saved
 * and listening stops.
 */
package com.sylato;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.LanSerchNVRResult;
import com.sylato.adapter.SerachLanDeivceAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.DeviceSerachNVRHelper;
import com.sylato.util.EyedotRegisteredUtil;
import com.sylato.util.LogHelper;
import com.sylato.util.MyHttpThread;
import com.sylato.util.StringUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.util.WifiAdmin;
import com.wise.brasalix.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.velbevo.ConfigAddDeviceInfoActivity;
import com.velbevo.ConfigAddVelbevoDeviceInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: LanSearch
 */
public class AddDeivceLanSearchActivity extends BaseActivity implements View.OnClickListener, BridgeService.AddCameraInterface {
    private View addTipView;
    /** 返回键 */
    private ImageView back;
    /** 标题 */
    private TextView title;
    /** WiFi名字 */
    private TextView wifi_name;
    /** 右上角图标 */
    private ImageView rightIco;
    private TextView data_suggest_tv;
    /** wifi管理 */
    private WifiManager wifiManager;
    /**
     * Rebuilt in onResume and on a re-search click so the shown SSID reflects the current network.
     */
    private WifiAdmin wifiInfo;
    /**
     * Receives mList through addAll after each search result or select-all toggle.
     */
    private SerachLanDeivceAdapter mSerachLanDeivceAdapter;
    private ListView lv_deivce_list;

    private Button camera_select_finish;

    private LinearLayout list_tips;
    private LinearLayout list_tips2;

    /** 默认摄像机的用户名 */
    private String cameraName="admin"; ;
    /** 默认摄像机的用户密码 */
    private String cameraPwd ="admin";
    /**
     * 是否正在搜索
     */
    private boolean isSearching = false;
    /**
     * 已选中的摄像机
     */
    public List<LanSerchNVRResult> mSelectedCamera = new ArrayList<LanSerchNVRResult>();

    private static String TAG = AddDeivceLanSearchActivity.class.getSimpleName();

    private static final int SEARCHLAN_SUCCESS=17;
    private static final int SEARCHLAN_ERROR=18;
    public static final int MATCH_GATEWAY_RESULT = 18;
    private static final int GET_ALL_LANSEARCH_ITEM = 2222;
    /** Sent by the list adapter with the number of selected items */
    private final int SELECT_NVR_CHANGE = 2009;
    /**
     * Found devices in arrival order; handler-added entries are unique by UID, while
     * callBackSearchResultData appends directly.
     */
    private List<LanSerchNVRResult> mList = new ArrayList<LanSerchNVRResult>();

    /**
     * Created in initData, so it stays null if onCreate did not reach that point; onDestroy checks
     * for that.
     */
    DeviceSerachNVRHelper mDeviceSerachHelper;
    private MyHandle mHandle;
    private int enterType;
    /**
     * -1 when the intent has no ADDTYPE_CONFIG_STR extra; the single-add path then forwards 1
     * instead.
     */
    private int addType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_device_lan_search);
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        wifiInfo = new WifiAdmin(this);
        mHandle = new MyHandle();
        enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        initView();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SSID label is shown only when WiFi is enabled and the SSID is longer than one
        // character; a disabled adapter hides it.
        if (wifiManager.getWifiState()==WifiManager.WIFI_STATE_DISABLED) {
            wifi_name.setVisibility(View.GONE);
        }else{ 
            wifiInfo = new WifiAdmin(this);
            if (null != wifiInfo && wifiManager.getWifiState()== WifiManager.WIFI_STATE_ENABLED && wifiInfo.getSSID().length() >1) {
                wifi_name.setVisibility(View.VISIBLE);
                String wifiName =getString(R.string.Wi_Fi) + wifiInfo.getSSID();
                wifi_name.setText(wifiName);
            }
            // Posted again on every resume while WiFi is not disabled, 3 * 1000 = 3000 ms later.
            mHandle.sendEmptyMessageDelayed(GET_ALL_LANSEARCH_ITEM,3*1000);
        }
    }

    private void initView() {
        back = (ImageView)findViewById(R.id.back);
        title = (TextView)findViewById(R.id.title);
        rightIco = (ImageView)findViewById(R.id.right_image);
        wifi_name = (TextView)findViewById(R.id.add_camera_wifi_name);
        data_suggest_tv = (TextView)findViewById(R.id.data_suggest_tv);
        lv_deivce_list = (ListView) findViewById(R.id.lv_deivce_list);

        title.setText(getResources().getString(R.string.JuYuWangSouSuoTianJ));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);

        rightIco.setImageResource(R.drawable.selector_search_img);
        rightIco.setVisibility(View.VISIBLE);

        findViewById(R.id.left_ll).setOnClickListener(this);
        findViewById(R.id.select_finish).setOnClickListener(this);
        // Swaps the finish button's background and text colour for the alternate UI variant.
        if(UIFuntionUtil.isKannSkyAddView()){
            findViewById(R.id.select_finish).setBackgroundResource(R.drawable.selector_velbevo_btn);
            ((Button) findViewById(R.id.select_finish)).setTextColor(getResources().getColor(R.color.white));
        }
        list_tips =  (LinearLayout) findViewById(R.id.list_tips);
        select_imgs = (ImageView) findViewById(R.id.select_imgs);
        findViewById(R.id.select_all_rel).setOnClickListener(this);

        rightIco.setOnClickListener(this);
        // The adapter gets mHandle so it can post selection changes back to this activity.
        mSerachLanDeivceAdapter = new SerachLanDeivceAdapter(this,mHandle);

        lv_deivce_list.setVisibility(View.VISIBLE);
        lv_deivce_list.setAdapter(mSerachLanDeivceAdapter);
    }

    private ImageView select_imgs;
    /**
     * Toggled by the select-all row and overwritten whenever a SELECT_NVR_CHANGE count arrives.
     */
    private boolean select_all_hasSelected;

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        /** 退出 */
        case R.id.left_ll:
            close();
            break;
        case R.id.right_image://重新搜索一次
            // A new search starts only if none is running; the handler clears isSearching on a
            // success or error message.
            if(!isSearching){
                isSearching = true;
                mDeviceSerachHelper.Research();
            }
            // Unlike onResume, this refresh shows the SSID without checking its length.
            if (wifiManager.getWifiState()==WifiManager.WIFI_STATE_DISABLED) {

                wifi_name.setVisibility(View.GONE);
            }else{ 
                wifiInfo = new WifiAdmin(this);
                if (null != wifiInfo && wifiManager.getWifiState()== WifiManager.WIFI_STATE_ENABLED) {
                    wifi_name.setVisibility(View.VISIBLE);
                    String wifiName =getString(R.string.Wi_Fi) + wifiInfo.getSSID();
                    wifi_name.setText(wifiName);
                }
            }
            break;
        case R.id.select_all_rel:
            // The selection is rebuilt from scratch on every toggle.
            mSelectedCamera.clear();
            select_all_hasSelected = !select_all_hasSelected;
            if (select_all_hasSelected) {
                select_imgs.setImageResource(R.drawable.guide_btn_choose);
                for (LanSerchNVRResult _model : mList) {
                    _model.isSelect = true;
                    // Devices already known (isCheck) are marked selected but not queued; with 3
                    // found and 1 known, 2 are queued.
                    if (!_model.isCheck) {
                        mSelectedCamera.add(_model);
                    }
                }
            } else {
                select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
                for (LanSerchNVRResult _model : mList) {
                    _model.isSelect = false;
                }
                mSelectedCamera.removeAll(mList);
            }
            // Re-feeding the adapter redraws every row's check state.
            mSerachLanDeivceAdapter.addAll(mList);
            break;
        case R.id.select_finish:
            // Exactly one selection goes to a configuration screen instead of being added here.
            if (mSelectedCamera.size() == 1) {
                Intent intent;
                if(UIFuntionUtil.showKaanskySetUpDev())
                    intent = new Intent(this,ConfigAddVelbevoDeviceInfoActivity.class);
                else
                    intent = new Intent(this,ConfigAddDeviceInfoActivity.class);

                Bundle mBundle=new Bundle();
                LanSerchNVRResult lanSerchResult=mSelectedCamera.get(0);
                // Passes entry code 241, the flag hasAdd and the whole result as a Serializable;
                // the UID travels separately as SCANRESULT_STR.
                mBundle.putInt("ENTERCONFIGWAY_CONFIG_STR", 241);
                mBundle.putBoolean("hasAdd", true);
                intent.putExtra("SCANRESULT_STR", lanSerchResult.UID);
                mBundle.putSerializable("deviceInfo2", lanSerchResult);
                if(addType==-1){
                    intent.putExtra("ADDTYPE_CONFIG_STR",1);
                }else{
                    intent.putExtra("ADDTYPE_CONFIG_STR",addType);
                }
                intent.putExtras(mBundle);
                // Request code 1113 pairs with result 1114 in onActivityResult, which forwards the
                // result and finishes this screen too.
                startActivityForResult(intent, 1113);
            } else if(mSelectedCamera.size() > 1){
                for(int i=0;i<mSelectedCamera.size();i++){
                    boolean hasTF=false;
                    final LanSerchNVRResult _model=mSelectedCamera.get(i);
                    // Case-insensitive UID match against the existing device list; a match shows a
                    // message and that entry is skipped.
                    for (DeviceInfo deviceInfo : com.sylato.fragment.MainCameraFragment.DeviceList) {
                        if(_model.UID.equalsIgnoreCase(deviceInfo.UID)){
                            hasTF=true;
                            break;
                        }
                    }
                    if(hasTF){
                        getHelper().showMessage(R.string.GaiSheYingJiYiCunZQSRLYGBH);
                        continue;
                    }
                    // Nickname is the localized prefix, a space and the first three UID
                    // characters, so a UID starting "ABC" gives "<prefix> ABC"; the UID needs at
                    // least three characters.
                    final String dev_nickName=getString(R.string.LuXiangJi)+" "+_model.UID.substring(0, 3);
                    UbiaApplication.add_mycamera = true;
                    // Logged in: registration runs on a MyHttpThread and reports back through
                    // runOnUiThread. The loop does not wait, so the toast and finish below happen
                    // before these results arrive.
                    if(MainCameraFragment.loginUserUI()){
                        new MyHttpThread(){
                            @Override
                            public void doWork() {
                                final boolean isSuccess=EyedotRegisteredUtil.addDevice(_model.UID, cameraPwd, dev_nickName);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(isSuccess){
                                            MiPushClient.setUserAccount(AddDeivceLanSearchActivity.this, StringUtils.dealUIDData(_model.UID), null);
                                            Toast.makeText(AddDeivceLanSearchActivity.this, getText(R.string.ChengGongTianJiaSheBei).toString(),
                                                    Toast.LENGTH_SHORT).show();
                                        }else{
                                            UbiaApplication.getInstance().errorMsg(EyedotRegisteredUtil.errorCode);
                                        }
                                    }
                                });
                            }
                        }.start();
                    }else{
                        // Offline: the device is stored with user "admin" and cameraPwd, and db_id
                        // keeps the id of the last row written.
                        db_id = new DatabaseManager(this).addDevice(dev_nickName, _model.UID, "", "", "admin", cameraPwd, 3, 0,0,_model.getDwSupportMaxChannelNs(),_model.getFgSupportApMode(),4,0,0,0);
                        MiPushClient.setUserAccount(this, StringUtils.dealUIDData(_model.UID), null);
                    }
                }
                // Shown after the loop whatever happened to each entry, including skipped
                // duplicates.
                Toast.makeText(this, getText(R.string.ChengGongTianJiaSheBei).toString(),
                        Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                data.putExtra("db_id",db_id);
                // Result 1114 with db_id is the same code the single-add path forwards from the
                // configuration screen.
                this.setResult(1114, data);
                finish();
            }else {
                // Reached when nothing is selected.
                Toast.makeText(this, getText(R.string.QingXuanZeXuYaoTianJDLXJSB).toString(),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Back goes through close so add_mycamera is set before finishing; other keys set it and
        // use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }else{
            UbiaApplication.add_mycamera = true;
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shared exit path for the back button and the title-bar back area.
     */
    private void close() {
        UbiaApplication.add_mycamera = true;
        finish();
    }

    private void initData() {
        mList.clear();
        // Marked searching so a re-search click does nothing until the first result or error
        // message arrives.
        isSearching = true;
        data_suggest_tv.setText(getResources().getString(R.string.ZhengZaiSouSuo));
        data_suggest_tv.setVisibility(View.VISIBLE);
        mDeviceSerachHelper = new DeviceSerachNVRHelper(34228);
        // Results arrive as messages on mHandle, which was created on the main thread, so list and
        // view updates run there.
        mDeviceSerachHelper.setCallBackAndStartListenSearch(mHandle);
    }

    /**
     * Posts SEARCHLAN_SUCCESS with no object after 3000 ms, so the handler only refreshes the
     * display from mList.
     */
    private void startSearch() {
        mList.clear();
        data_suggest_tv.setText(getResources().getString(R.string.ZhengZaiSouSuo));
        data_suggest_tv.setVisibility(View.VISIBLE);
        Thread searchThread = new Thread(new SearchThread());
        searchThread.start();
        mHandle.sendEmptyMessageDelayed(SEARCHLAN_SUCCESS,3*1000);
    }
    /**
     * Handles search results, errors and selection counts posted by the search helper and the
     * adapter.
     */
    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SEARCHLAN_SUCCESS:
                LogHelper.d("deviceinfo","Search device in lan -- End. listSize = " + mList.size());
                // msg.obj may be null, as with the delayed message from startSearch; then only the
                // display is refreshed.
                LanSerchNVRResult mLanSearchResult = (LanSerchNVRResult)msg.obj;
                if (mLanSearchResult != null){
                    LogHelper.d("deviceinfo","Search device in lan mLanSearchResult= " + mLanSearchResult.UID + "==============");
                    // isCheck marks devices that already exist, and select-all skips queuing them.
                    mLanSearchResult.isCheck=MainCameraFragment.CheckgetexistDevice(mLanSearchResult.UID);
                    // Only a non-empty, 20-character UID not already in mList is added, so repeat
                    // reports of one device leave a single row.
                    if(!hasContain(mLanSearchResult.UID) && !StringUtils.isEmpty(mLanSearchResult.UID)&& mLanSearchResult.UID.length() == 20){
                        mList.add(mLanSearchResult);
                    }
                }
                // Any result, even a rejected or empty one, ends the searching state.
                isSearching = false;
                // An empty list keeps the hint visible with the no-camera text instead of showing
                // the list.
                if (mList.size() > 0) {
                    mSerachLanDeivceAdapter.addAll(mList);
                    data_suggest_tv.setVisibility(View.GONE);
                    lv_deivce_list.setVisibility(View.VISIBLE);
                } else {
                    data_suggest_tv.setText(getResources().getString(R.string.WeiJianCeDaoSheXiangJ));
                    data_suggest_tv.setVisibility(View.VISIBLE);

                }
                break;
            case SELECT_NVR_CHANGE:
                // obj is the adapter's selected count; with 4 found, a count of 4 checks the
                // select-all icon and 3 clears it.
                int temAllItemNum=(Integer)msg.obj;
                if(mList.size()==temAllItemNum){
                    select_all_hasSelected = true;
                    select_imgs.setImageResource(R.drawable.guide_btn_choose);
                }else{
                    select_all_hasSelected = false;
                    select_imgs.setImageResource(R.drawable.guide_btn_choose_un);
                }
                break;
            // Ends the search and shows the no-camera text while leaving mList as it was.
            case SEARCHLAN_ERROR:
                isSearching = false;
                data_suggest_tv.setText(getResources().getString(R.string.WeiJianCeDaoSheXiangJ));
                data_suggest_tv.setVisibility(View.VISIBLE);
                break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Its run method only logs the start of a search.
     */
    private class SearchThread implements Runnable{  
        public void run(){  
            LogHelper.d("deviceinfo","Search device in lan -- Start");
        }
    }

    /**
     * Filled only by the offline branch of the multi-add path and returned to the caller as
     * "db_id".
     */
    private long db_id;

    /**
     * Results delivered here skip the handler, so they get no UID filtering, existence check or
     * adapter refresh until a later handler message re-feeds mList.
     */
    @Override
    public void callBackSearchResultData(int cameraType, String strMac,
                                         String strName, String strDeviceID, String strIPAddress,
                                         int nPort) {
        Log.i("IOTCamera", "have resouce.  IPAddress = " + strIPAddress + ", DeviceID = "
                + strDeviceID + ", strMac = " + strMac + ", prot = " + nPort);

        // The device ID is passed through StringUtils.replaceStr with "-" and "" before it is
        // stored as the UID.
        mList.add(new LanSerchNVRResult(strIPAddress,StringUtils.replaceStr(strDeviceID,"-","") ,strMac,nPort));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The pairs 18/18 and 1113/1114 pass the result up and close this screen; any other result
        // leaves it open.
        if (18 == requestCode && 18 == resultCode) {
            setResult(resultCode, intent);
            finish();
        }
        if(requestCode==1113&&resultCode==1114){
            setResult(resultCode, intent);
            finish();
        }

    }

    /**
     * Exact, case-sensitive scan of mList, unlike the case-insensitive check on finish.
     */
    boolean hasContain(String uid){
        for (LanSerchNVRResult deviceInfo : mList) {
            if(deviceInfo.UID.equals(uid)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Each found UID not already in the search history is saved with type 3 and zero
        // timestamps.
        for (LanSerchNVRResult deviceInfo : mList) {
            if(!hasAddInDb(deviceInfo.UID)){
                new DatabaseManager(this).addSearchHistory(deviceInfo.UID, 3, 0L, 0L);
            }
        }
        // Stops the listener started in initData.
        if(mDeviceSerachHelper!=null){
            mDeviceSerachHelper.StopListen();
        }
        super.onDestroy();
    }

    /**
     * Exact, case-sensitive scan of MainCameraFragment.DeviceList_SearchHistory.
     */
    private boolean hasAddInDb(String uid){
        for (DeviceInfo deviceInfo : MainCameraFragment.DeviceList_SearchHistory) {
            if(deviceInfo.UID.equals(uid)){
                return true;
            }
        }
        return false;
    }

}
