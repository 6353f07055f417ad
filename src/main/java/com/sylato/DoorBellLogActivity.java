/*
 * Lists one device's doorbell events for a chosen day and opens a picture view for events that
 * carry an image. The device UID comes from the launching Intent, and the matching DeviceInfo is
 * looked up on create and again on resume. Each time a day is picked, the logs cached on disk for
 * that day are shown first and a fresh range request goes to the device. The DoorBellLogCallBack
 * callback posts each returned log to mHandler, which collects them in mDoorBellLogList. When the
 * device signals the end, the handler writes the batch to disk and hands it to the adapter newest
 * first.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.DoorBellLogCallBack;
import com.sylato.manager.callbackif.DoorBellLogInterface;
import com.sylato.util.DateUtils;
import com.sylato.util.SerializableDataUtil;
import com.sylato.util.ToastUtils;
import com.sylato.widget.DoorBellLogsAdapter;
import com.wise.brasalix.R;

import java.util.Date;
import java.util.NavigableMap;
import java.util.TreeMap;

public class DoorBellLogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView log_lv;
    private Date mDate;
    private TextView live_time_tv, live_time_tv2;
    private LinearLayout date_select_pre_v_ll, date_select_next_v_ll;
    /**
     * One day in milliseconds: 86,400,000.
     */
    private long oneDay = 60 * 60 * 24 * 1000;
    /**
     * Collects the logs of the request in progress, keyed by alarm time, so a repeated alarm time
     * keeps only the last log and iteration runs in time order.
     */
    private TreeMap<Integer, DoorBellLog> mDoorBellLogList = new TreeMap<>();
    private TreeMap<Integer, DoorBellLog> mSeriDoorBellLogList = new TreeMap<>();
    private DoorBellLogsAdapter mDoorBellLogsAdapter;
    /**
     * key is the DateUtils.getLocalTime text for the selected day. It names the on-disk cache
     * together with mDeviceInfo.
     */
    private String mDevUID, key;
    private DeviceInfo mDeviceInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_log);
        mDevUID = getIntent().getStringExtra("uid");
        mDeviceInfo = MainCameraFragment.getexistDevice(mDevUID);
        mDate = new Date();
        key = DateUtils.getLocalTime(System.currentTimeMillis());
        initView();
    }

    public void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("" + getString(R.string.XiaoXiJiLu));
        findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        date_select_pre_v_ll = (LinearLayout) findViewById(R.id.date_select_pre_v_ll);
        date_select_next_v_ll = (LinearLayout) findViewById(R.id.date_select_next_v_ll);
        live_time_tv = (TextView) findViewById(R.id.live_time_tv);
        live_time_tv2 = (TextView) findViewById(R.id.live_time_tv2);
        live_time_tv.setText("" + DateUtils.getLocalTime(System.currentTimeMillis()));
        // live_time_tv2 holds the selected day as raw epoch milliseconds. getStartTime and the day
        // buttons parse it back with Long.decode.
        live_time_tv2.setText("" + mDate.getTime());
        date_select_pre_v_ll.setOnClickListener(this);
        date_select_next_v_ll.setOnClickListener(this);

        log_lv = (ListView) findViewById(R.id.log_lv);
        mDoorBellLogsAdapter = new DoorBellLogsAdapter(this, mDeviceInfo);
        log_lv.setAdapter(mDoorBellLogsAdapter);
        log_lv.setOnItemClickListener(this);
        initData();
    }

    public void initData() {
        // Loads the cached logs for this device and day. When nothing is stored, an empty map is
        // used so the adapter still gets non-null data.
        mSeriDoorBellLogList = (TreeMap<Integer, DoorBellLog>) SerializableDataUtil.readDoorRBellLogObject(mDeviceInfo, key);
        if (mSeriDoorBellLogList == null) {
            mSeriDoorBellLogList = new TreeMap<>();
        }
        mDoorBellLogsAdapter.setData(mSeriDoorBellLogList);

    }

    /**
     * Runs on the looper of the thread that built the activity, so the callbacks below reach the
     * map and adapter only through messages. Message 1 adds one log, 0 reports a failed fetch, and
     * 2 ends the batch.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DoorBellLog log = (DoorBellLog) msg.obj;
                    mDoorBellLogList.put(log.getDwAlarmTime(), log);
                    break;

                case 0:
                    ToastUtils.show(DoorBellLogActivity.this, getString(R.string.HuoQuMenLingRiZhiSB), 0);

                    break;
                case 2:
                    NavigableMap<Integer, DoorBellLog> mMap = mDoorBellLogList.descendingMap();

                    // The whole batch is persisted under the current day's key, so initData can
                    // show it later without a device round trip.
                    SerializableDataUtil.writeDoorRBellLogObject(mDoorBellLogList, mDeviceInfo, key);
                    mDoorBellLogsAdapter.setData(mMap);
                    mDoorBellLogList.clear();
                    break;

            }
        }
    };

    // start of the selected day, in seconds, using the time of day captured at creation
    public int getStartTime() {
        // Worked example: if the activity was created at 14:30:00, mCurMinutes is 52,200, so
        // 52,200,000 ms are removed and the result is that day's local midnight in epoch seconds.
        long ml = Long.decode(live_time_tv2.getText().toString().trim());
        int mCurMinutes = mDate.getHours() * 3600 + mDate.getMinutes() * 60 + mDate.getSeconds();
        ml = ml - mCurMinutes * 1000;

        return (int) (ml / 1000);
    }

    /**
     * Returns exactly 86,400 seconds after getStartTime.
     */
    public int getEndTime() {
        Long.decode(live_time_tv2.getText().toString().trim());
        return (int) (getStartTime() + oneDay / 1000);
    }

    @Override
    protected void onResume() {
        mDeviceInfo = MainCameraFragment.getexistDevice(mDevUID);
        super.onResume(mDeviceInfo);
        // The callback is registered before the request, so replies to it are delivered to this
        // screen's handler.
        setCallBack();
        CPPPPIPCChannelManagement.getInstance().getDoorBellLogs(mDevUID, getStartTime(), getEndTime(), mDeviceInfo.getOssData());
    }


    public void setCallBack() {
        DoorBellLogCallBack.getInstance().setCallback(new DoorBellLogInterface() {


            @Override
            public void getDoorBellLog(boolean success, boolean finish, DoorBellLog mDoorBellLog) {
                if (success) {
                    if (finish) {
                        mHandler.sendEmptyMessage(2);
                    } else {
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = mDoorBellLog;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void getFingerLockLogs(boolean success, boolean isEnd, DoorBellLog mDoorBellLog) {

            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both arrows move the stored milliseconds by one day, update the shown date and cache
            // key, request that day's logs, and then show the cached copy until the device
            // replies.
            case R.id.date_select_pre_v_ll:

                long mTimePre = Long.decode(live_time_tv2.getText().toString().trim());

                live_time_tv.setText("" + DateUtils.getLocalTime(mTimePre - oneDay));
                live_time_tv2.setText("" + (mTimePre - oneDay));


                key = live_time_tv.getText().toString().trim();
                CPPPPIPCChannelManagement.getInstance().getDoorBellLogs(mDevUID, getStartTime(), getEndTime(), mDeviceInfo.getOssData());
                initData();

                break;

            case R.id.date_select_next_v_ll:

                long mTimeNext = Long.decode(live_time_tv2.getText().toString().trim());
                live_time_tv.setText("" + DateUtils.getLocalTime(mTimeNext + oneDay));
                live_time_tv2.setText("" + (mTimeNext + oneDay));

                key = live_time_tv.getText().toString().trim();
                CPPPPIPCChannelManagement.getInstance().getDoorBellLogs(mDevUID, getStartTime(), getEndTime(), mDeviceInfo.getOssData());

                initData();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DoorBellLog mDoorBellLog = (DoorBellLog) parent.getItemAtPosition(position);
        // The picture screen opens only when the device is known and typeWithPicture accepts the
        // alarm type. That check depends on whether the device is low power or supports the
        // fingerprint lock.
        if (mDeviceInfo != null && mDoorBellLog != null && AVIOCTRLDEFs.eSENSORALARM.typeWithPicture
                (mDeviceInfo.isLowPowerDevice || mDeviceInfo.getFgSupportDbFpLock() == 1, mDoorBellLog.getbAlarmType())) {
            Intent intent = new Intent(this, DoorBellPictureActivity.class);
            intent.putExtra("mDoorBellLog", mDoorBellLog);
            intent.putExtra("mDeviceInfo", mDeviceInfo);
            startActivity(intent);
        }
    }
}
