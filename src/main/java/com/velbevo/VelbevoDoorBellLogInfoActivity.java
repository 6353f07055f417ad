/*
 * Shows either a device's door bell event records or its fingerprint lock user logs, grouped by
 * date string. The SendGetLogCmd extra picks the mode. In lock mode the screen registers a
 * callback on the DoorBellLogCallBack singleton and asks the channel manager for that UID's logs.
 * The callback posts to a main-thread handler: what 0 for failure, 1 for each record, which is
 * appended to the list, and 2 for the end. In event mode the list is copied from the DeviceInfo
 * instead. In both modes initData groups the list into a TreeMap on a worker thread and hands it
 * to a new adapter on the UI thread. Loading starts each time the window gains focus.
 */
package com.velbevo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.adapter.VelbevoDoorBellLogInfoAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.manager.DoorBellLogCallBack;
import com.sylato.manager.callbackif.DoorBellLogInterface;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.MyProgressBar;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class VelbevoDoorBellLogInfoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView back;
	private TextView title;
	private ListView date_lv;
	private String mDevUID;
	public MyProgressBar mProgressBar;
	private DeviceInfo mDeviceInfo;
	private List<DoorBellLog> mDoorBellLogList = new ArrayList<DoorBellLog>();
	/**
	 * Groups keyed by each log's dateString; TreeMap keeps the keys in string order, and the
	 * adapter receives the whole map.
	 */
	private TreeMap<String, ArrayList<DoorBellLog>> mGroupLogsMap = new TreeMap<String, ArrayList<DoorBellLog>>();
	private VelbevoDoorBellLogInfoAdapter mVelbevoDoorBellLogInfoAdapter;
	/**
	 * Mode flag read from the extras: true means fingerprint lock logs fetched from the device,
	 * and a missing key means stored event records.
	 */
	private boolean SendGetLogCmd;
	/**
	 * Created during construction on the main thread, so messages run there in the order they are
	 * sent, and every record message is handled before the end message.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 0:
				// On failure the progress bar closes and a toast appears; any records already
				// received stay in the list and are not shown.
				if(mProgressBar!=null){
					mProgressBar.dismiss();
				}
				ToastUtils.show(VelbevoDoorBellLogInfoActivity.this, R.string.HuoQuShiBai, 0);
				break;
			case 1:
				DoorBellLog logs = (DoorBellLog)msg.obj;
				mDoorBellLogList.add(logs);
				break;
			case 2:
				initData();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell_log_info);

		Bundle bundle = getIntent().getExtras();
		SendGetLogCmd = bundle.getBoolean("SendGetLogCmd");
		mDeviceInfo = (DeviceInfo)bundle.getSerializable("deviceInfo");	
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only lock mode registers a callback, so only lock mode clears it.
		if (SendGetLogCmd) {
			DoorBellLogCallBack.getInstance().setCallback(null);
			mHandler.removeCallbacks(null);
		}
	}
	
	public void setCallBack() {
		DoorBellLogCallBack.getInstance().setCallback(new DoorBellLogInterface() {
			
			@Override
			public void getDoorBellLog(boolean success, boolean isEnd, DoorBellLog logs) {
			}
			
			@Override
			public void getFingerLockLogs(boolean success, boolean isEnd,
					DoorBellLog logs) {
				if (success) {
					if(isEnd) {
						mHandler.sendEmptyMessage(2);
					} else {
						Message msg = mHandler.obtainMessage(1);
						// setDate must run before posting, because initData groups by the
						// dateString it fills in.
						logs.setDate();
						msg.obj = logs;
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	public void initView(){
		if(!UIFuntionUtil.blueTitleBar()){
			findViewById(R.id.title_father).setBackgroundColor(this.getResources().getColor(R.color.bg5));
		}
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		title = (TextView)findViewById(R.id.title);
		if (SendGetLogCmd) {
			title.setText(R.string.ZhiWenSuoYongHuRiZ);
		} else {
			title.setText(R.string.ShiJianJiLu);
		}
		findViewById(R.id.left_ll).setOnClickListener(this);
		date_lv = (ListView) findViewById(R.id.date_lv);
		// Shown at once; closed either by initData's UI step or by the failure message.
		mProgressBar= new MyProgressBar(this);
		mProgressBar.show();
	}
	
	/**
	 * Returns early in event mode or when there is no device. Otherwise it empties both
	 * collections before registering the callback and sending the request, so each new fetch
	 * starts from an empty list.
	 */
	public void initFingerLockLogs() {
		if (!SendGetLogCmd) {
			return;
		}
		
		if (mDeviceInfo == null) {
			return;
		}
		mDoorBellLogList.clear();
		mGroupLogsMap.clear();
		setCallBack();
		CPPPPIPCChannelManagement.getInstance().getFingerLockLogs(mDeviceInfo.UID);
	}
	
	public void initData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				mGroupLogsMap.clear();
				
				// Event mode reloads the list from the device info each time; lock mode keeps the
				// received records and sorts them with DoorBellLog's own compareTo.
				if (!SendGetLogCmd) {
					mDoorBellLogList.clear();
					if (null != mDeviceInfo) {
						mDoorBellLogList.addAll(mDeviceInfo.mDoorBellLogList);
					}
				} else {
					Collections.sort(mDoorBellLogList);
				}

				// Logs a and b with dateString X and log c with Y give {X:[a,b], Y:[c]}; inside a
				// group the order follows the list.
				for(DoorBellLog logs:mDoorBellLogList){
					ArrayList<DoorBellLog> logList=mGroupLogsMap.get(logs.dateString);
					if(null != logList){
						logList.add(logs);
					}else{
						ArrayList<DoorBellLog> temp = new ArrayList<DoorBellLog>();
						temp.add(logs);
						mGroupLogsMap.put(logs.dateString, temp);
					}
				}
				// Views can only be touched on the UI thread, so the adapter is built and bound
				// there after the grouping finishes.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mProgressBar!=null){
							mProgressBar.dismiss();
						}
						mVelbevoDoorBellLogInfoAdapter = new VelbevoDoorBellLogInfoAdapter(VelbevoDoorBellLogInfoActivity.this);
						date_lv.setAdapter(mVelbevoDoorBellLogInfoAdapter);
						mVelbevoDoorBellLogInfoAdapter.setData(mGroupLogsMap);
					}
				});
			}
		}).start();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, including a return from a dialog, so in lock mode the request
		// is sent again and the list is rebuilt.
		if (hasFocus) {
			if (SendGetLogCmd) {
				initFingerLockLogs();
			} else {
				initData();
			}
		}
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		}
	}
}
