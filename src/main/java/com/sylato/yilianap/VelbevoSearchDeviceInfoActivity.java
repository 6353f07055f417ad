/*
 * Checks whether a scanned device, identified by the UID string in the launching intent, can be
 * reached, then forwards to the online configuration screen or the offline-add screen. onCreate
 * starts a LAN listener whose results arrive on MyHandle and collect in mList. One second later
 * the handler runs MyAyncTask, which calls NetworkUtil.scanLocalAreaNetwork in the background.
 * canGoNext combines that result with mList, and a 20-second Timer decides from listener results
 * alone if the background call has not returned. The cancel flag, timer and task are torn down in
 * onStop and onDestroy, and a 1114 result from either forwarded screen is passed back up before
 * finishing.
 */
package com.sylato.yilianap;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.LanSearchResult;
import com.sylato.base.BaseActivity;
import com.sylato.db.DatabaseManager;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.DeviceSerachHelper;
import com.sylato.util.LogHelper;
import com.sylato.util.NetworkUtil;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;
import com.velbevo.ConfigAddVelbevoDeviceInfoActivity;
import com.velbevo.VelbevoDeviceAddWithOfflineActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VelbevoSearchDeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * addType, scanResult, hasAdd and enterType are copied from the launching intent and forwarded
     * unchanged, under the same extra keys, to whichever screen canGoNext or the timeout picks.
     */
    private int addType;
    private String scanResult;
    private ImageView back;
    private TextView title;
    private MyHandle mMyHandle;
    /**
     * Holds listener results, added on the main thread by MyHandle; hasContain keeps it free of
     * duplicate UIDs, compared case-insensitively.
     */
    private List<LanSearchResult> mList = new ArrayList<>();
    private boolean hasAdd;
    private int enterType;
    private static final int SLEEP_TIME = 2000;
    private static final int SEARCHLAN_SUCCESS = 17;

    private DeviceSerachHelper mDeviceSerachHelper;

    private boolean isOnLine;
    private MyAyncTask myAyncTask;
    private Timer mTimer;
    private static final int TIME_OUT = 20000;

    /**
     * Set by onStop and onDestroy and read by both onPostExecute and the Timer thread, so that
     * neither of them navigates after the screen has stopped.
     */
    private boolean myAyncTaskdeCancel;

    private View title_line;
    private RelativeLayout title_rel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velbevo_search_device_info_acitvity);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR", -1);
        scanResult = getIntent().getStringExtra("SCANRESULT_STR");
        hasAdd = getIntent().getBooleanExtra("hasAdd", false);
        enterType = getIntent().getIntExtra("ENTERCONFIGWAY_CONFIG_STR", -1);
        mMyHandle = new MyHandle();
        // startSearch runs before the delayed 1111 message is posted, so the listener collects
        // results for about one second before the scan starts.
        startSearch();
        initView();
        mMyHandle.sendEmptyMessageDelayed(1111, 1000L);

        mTimer = new Timer();
        // Creating the task after posting 1111 still works, because the delayed message is handled
        // on the main thread only after onCreate returns. An AsyncTask can execute only once, and
        // only one 1111 message is sent.
        myAyncTask = new MyAyncTask();
        myAyncTaskdeCancel = false;
    }

    /**
     * 检查是否已添加到数据库
     */
    private boolean hasAddInDb(String resultsUID) {
        // Does a linear, case-insensitive search of the shared static DeviceList_SearchHistory
        // list; with an empty list it returns false, so the caller writes a history entry.
        boolean bFound = false;
        for (int i = 0; i < MainCameraFragment.DeviceList_SearchHistory.size(); i++) {

            if (MainCameraFragment.DeviceList_SearchHistory.get(i).UID.equalsIgnoreCase(resultsUID)) {
                bFound = true;
                break;
            }
        }
        return bFound;

    }

    /**
     * 防止list中出现重复的数据
     */
    boolean hasContain(String str) {
        // Does a linear scan over mList; with an empty list it returns false, so the first result
        // is always added.
        boolean result = false;
        for (LanSearchResult l : mList) {
            if (l.UID.equalsIgnoreCase(str)) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending 1111 message stops the scan from starting after destroy when that
        // happens within the first second.
        mMyHandle.removeMessages(1111);
        mDeviceSerachHelper.StopListen();
        myAyncTaskdeCancel = true;
        destroyTimer();
    }

    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCHLAN_SUCCESS:// 搜索到设备

                    LanSearchResult mLanSearchResult = (LanSearchResult) msg.obj;
                    if (mLanSearchResult != null) {
                        LogHelper.d("deviceinfo", "Search device in lan mLanSearchResult= " + mLanSearchResult.UID + "==============");
                        // isCheck records whether the device already exists in the camera list,
                        // and iscamera is true only when getFgSupportCamera returns exactly 1.
                        mLanSearchResult.isCheck = MainCameraFragment.CheckgetexistDevice(mLanSearchResult.UID);
                        mLanSearchResult.iscamera = mLanSearchResult.getFgSupportCamera() == 1;
                        if (!hasContain(mLanSearchResult.UID)) {
                            mList.add(mLanSearchResult);
                        }
                        // The history entry is written only when the UID is absent from
                        // DeviceList_SearchHistory; that list is only read here and is not
                        // updated.
                        if (!hasAddInDb(mLanSearchResult.UID)) {
                            DatabaseManager deviceDB = new DatabaseManager(
                                    VelbevoSearchDeviceInfoActivity.this);
                            deviceDB.addSearchHistory(mLanSearchResult.UID, 3, 0L, 0L);
                        }
                    }
                    break;
                default:
                    break;
                case 1111:// 开始在局域网中查询设备
                    // This is null once destroyTimer has cancelled an unfinished task, for example
                    // when onStop runs within the first second, so the scan is skipped.
                    if (myAyncTask != null) {
                        myAyncTask.execute();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }

    public void startSearch() {
        // The helper is kept in a field so that onDestroy can call StopListen on it.
        mDeviceSerachHelper = new DeviceSerachHelper(24220);
        mDeviceSerachHelper.setCallBackAndStartListenSearch(mMyHandle);
    }

    public void initView() {
        title_rel = (RelativeLayout) findViewById(R.id.title_father);
        // The title bar gets the ap title colour unless UIFuntionUtil.isKeeperplus returns true.
        if (!UIFuntionUtil.isKeeperplus()) {
            title_rel.setBackgroundColor(getResources().getColor(R.color.ap_titile_color));
        }
        title_line = findViewById(R.id.title_line);
        title_line.setVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.TianJiaSheBei));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        back.setOnClickListener(this);
        findViewById(R.id.left_ll).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back image finishes the screen; left_ll also uses this listener, but its id
            // falls through to default.
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    class MyAyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * 后台线程是否已执行完成
         */
        private boolean done = false;

        @Override
        protected Boolean doInBackground(Void... params) {
            LogHelper.d("MyAyncTask doInBackground 查询设备 ");
            // The timer is armed before the blocking scan, so the 20-second limit counts from the
            // start of the background work; done tells the timer whether the scan returned in
            // time.
            cancelSelfWhenTimeOut();
            isOnLine = NetworkUtil.scanLocalAreaNetwork(scanResult);
            done = true;
            return isOnLine;
        }

        @Override
        protected void onPostExecute(Boolean isOnline) {
            super.onPostExecute(isOnline);
            LogHelper.d("MyAyncTask onPostExecute  ");
            // canGoNext starts the configuration screen itself when it returns true, so the branch
            // below only handles the offline case.
            boolean canGo = canGoNext(isOnline);
            // If the screen is destroyed or stopped, the task cancels itself and finishes the
            // activity instead of opening the offline screen.
            if (isDestroyed() || myAyncTaskdeCancel) {
                this.cancel(true);
                finish();
                return;
            }
            if (!canGo) {
                Intent intent = new Intent(VelbevoSearchDeviceInfoActivity.this,
                        VelbevoDeviceAddWithOfflineActivity.class);//选择离线添加界面
                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                intent.putExtra("SCANRESULT_STR", scanResult);
                intent.putExtra("hasAdd", hasAdd);
                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                startActivityForResult(intent, 1113);
            }
        }

        private void cancelSelfWhenTimeOut() {
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread TIME_OUT ms after the scan began. If done is
                    // already true, the scan has returned and onPostExecute handles navigation, so
                    // nothing happens here.
                    if (!isDestroyed() && !myAyncTaskdeCancel) {
                        if (!done) {
                            MyAyncTask.this.cancel(true);
                            // Passing false means the timeout decides from listener results alone:
                            // canGoNext returns true only if mList already holds scanResult.
                            boolean canGo = canGoNext(false);
                            if (!canGo) {
                                Intent intent = new Intent(VelbevoSearchDeviceInfoActivity.this,
                                        VelbevoDeviceAddWithOfflineActivity.class);//选择离线添加界面
                                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                                intent.putExtra("SCANRESULT_STR", scanResult);
                                intent.putExtra("hasAdd", hasAdd);
                                intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
                                startActivityForResult(intent, 1113);
                            }
                            LogHelper.d("MyAyncTask cancelSelfWhenTimeOut 查询设备超时");
                        }
                    } else {
                        MyAyncTask.this.cancel(true);
                        finish();
                    }
                }
            }, TIME_OUT);
        }
    }

    public boolean canGoNext(boolean isOline) {
        // Example: isOline is false, scanResult is "abc12", and mList holds a result whose UID is
        // "ABC12". equalsIgnoreCase matches, canGo becomes true, and the configuration screen
        // starts with request code 1113.
        boolean canGo = isOline;
        for (LanSearchResult l : mList) {
            if (l.UID.equalsIgnoreCase(scanResult)) {
                canGo = true;
                break;
            }
        }
        // Starting the activity here is a side effect of the check; callers open the offline
        // screen only when this returns false.
        if (canGo) {
            Intent intent = new Intent(VelbevoSearchDeviceInfoActivity.this, ConfigAddVelbevoDeviceInfoActivity.class);
            intent.putExtra("ADDTYPE_CONFIG_STR", addType);
            intent.putExtra("SCANRESULT_STR", scanResult);
            intent.putExtra("hasAdd", hasAdd);
            intent.putExtra("ENTERCONFIGWAY_CONFIG_STR", enterType);
            startActivityForResult(intent, 1113);
        }
        return canGo;
    }

    private void destroyTimer() {
        // Timer.cancel drops the pending timeout, and nulling the field lets repeated calls from
        // onStop, onDestroy and onActivityResult pass harmlessly.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // A finished task is kept, so the null check in MyHandle only blocks a task that never ran
        // or was cancelled.
        if (myAyncTask != null && myAyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            myAyncTask.cancel(true);
            myAyncTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping happens when a forwarded screen covers this one, and cancelling the timer here
        // keeps the pending timeout from firing afterwards.
        myAyncTaskdeCancel = true;
        destroyTimer();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1113 is the request code for both forwarded screens. A 1114 result from either one is
        // handed to this screen's caller, and this screen closes.
        if (requestCode == 1113 && resultCode == 1114) {
            setResult(resultCode, data);
            destroyTimer();
            finish();
        }
    }
}
