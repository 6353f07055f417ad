/*
 * Lists the per-sensor push notification settings for one NVR channel of a device and lets the
 * user toggle each one. onCreate resolves the DeviceInfo from the intent extras and
 * MainCameraFragment.DeviceList, then binds the adapter. Each onResume installs a callback on the
 * shared GetPushNoteStateCallback_Manager, empties dataList and requests every entry from
 * CPPPPChannelManagement. Replies are posted to mHandler, which appends entries one at a time and
 * hands the list to the adapter when the finish flag comes. A toggle sends the inverted flag to
 * the device, and the row flips locally only after a success reply.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.push.GetPushNoteStateCallback_Manager;
import com.baidu.push.GetPushNoteStatebackInterface;
import com.g.a.a.PushManagementAdapter;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NoteInfoData;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class PushManagementActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView title;

	private ListView push_management_msg_lv;
	
	/**
	 * Shared instance from getInstance; replies reach this screen only while the listener
	 * installed by setCallBack is the one it holds.
	 */
	private GetPushNoteStateCallback_Manager mGetPushNoteStateCallback_Manager = GetPushNoteStateCallback_Manager.getInstance();
	
	/**
	 * Gains one entry per message 2 and is emptied on each onResume; the adapter receives it only
	 * on message 1.
	 */
	private List<NoteInfoData> dataList = new ArrayList<NoteInfoData>();
	private PushManagementAdapter mAdapter;
	private MyCamera mMyCamera;
	private DeviceInfo mDeviceInfo;
	/**
	 * Row whose toggle request is waiting for a reply; message 999 flips its fgDisplayPush.
	 */
	private NoteInfoData mNoteInfoData;
	/**
	 * Channel from the intent, -1 when absent; sent with every get and set request.
	 */
	private int mNvrChannel;
	/**
	 * Used only in initData to choose which NVR sub-device to match.
	 */
	private int nvrConversionChannel;
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// 1 means the batch is complete, 2 carries one entry in msg.obj, 999 means a set
			// succeeded and 1000 means it failed; all are sent from setCallBack's listener.
			switch(msg.what){
				case 1:
					// The adapter refreshes only once the whole batch has arrived, so entries
					// added by case 2 stay hidden until then.
					mAdapter.setData(dataList);
					break;
				case 2:
					NoteInfoData _NoteInfoData = (NoteInfoData)msg.obj;
					dataList.add(_NoteInfoData);
					break;
				case 999:
					// Flips the local flag the same way changeOnePro inverted it on the device,
					// e.g. 1 becomes 0, so the row matches without a new query.
					if (mNoteInfoData.fgDisplayPush > 0) {
						mNoteInfoData.fgDisplayPush = 0;

					} else {
						mNoteInfoData.fgDisplayPush = 1;
					}
					mAdapter.notifyDataSetChanged();
					ToastUtils.showShort(PushManagementActivity.this, getString(R.string.XiuGaiChengGong));
					break;
				case 1000:
					ToastUtils.showShort(PushManagementActivity.this, getString(R.string.XiuGaiShiBai));
					break;
			}
			
		};
	};
	private PushManagementAdapter.OnChangeListener mChangePro = new PushManagementAdapter.OnChangeListener() {
		@Override
		public void changeOnePro(String uid, NoteInfoData mNoteInfoData) {
			Log.i("oop", "changeOnePro========"+mNoteInfoData);
			// Remembered so the 999 reply knows which row to flip; a second toggle before that
			// reply replaces it.
			PushManagementActivity.this.mNoteInfoData = mNoteInfoData;
			// Sends the opposite of the current state: a positive fgDisplayPush sends 0, zero or
			// below sends 1. The row itself is left unchanged here.
			if (mNoteInfoData.fgDisplayPush > 0) {
				CPPPPChannelManagement.getInstance().setNoteInfoForNvr(uid, mNoteInfoData.bSensorIndex, 0, mNvrChannel);
			} else {
				CPPPPChannelManagement.getInstance().setNoteInfoForNvr(uid, mNoteInfoData.bSensorIndex, 1, mNvrChannel);
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_management);
		// initData may call finish() and leave mDeviceInfo null; returning skips initView, which
		// reads mDeviceInfo.UID.
		initData();
		if (mDeviceInfo == null) {
			return;
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Installed on every resume so this screen gets replies even after another screen replaced
		// the listener.
		setCallBack();
		if(dataList!=null&&dataList.size()>0){
			// Emptied before the new request so the reloaded entries are not appended to the old
			// ones.
			dataList.clear();
		}
		
		// An mBIpcType of 1 selects the New request variant; a null camera uses the other one.
		if (mMyCamera!=null&&mMyCamera.mBIpcType == 1) {
			CPPPPChannelManagement.getInstance().getAllNoteInfoForNvrNew(mDeviceInfo.UID, mNvrChannel);
		}else {
			CPPPPChannelManagement.getInstance().getAllNoteInfoForNvr(mDeviceInfo.UID, mNvrChannel);
		}
	}

	private void initData() {
		// Expects extras carrying a dev_uid string.
		Bundle localBundle = getIntent().getExtras();
		String uid = localBundle.getString("dev_uid");
		mMyCamera = CPPPPChannelManagement.getInstance().getexistCamera(uid);
		mNvrChannel = localBundle.getInt("nvrChannel", -1);
		nvrConversionChannel = localBundle.getInt("nvrConversionChannel", -1);
		// The uid match ignores case, and only the first matching device is examined because the
		// loop body always ends in a break.
		for (DeviceInfo info : MainCameraFragment.DeviceList) {
			if(!uid.equalsIgnoreCase(info.UID)){
				continue;
			}
			List<DeviceInfo> list = info.getNvrList();
			// With no NVR sub-list or no channel given, the top-level device itself is used.
			if(list==null||list.size()<=0||mNvrChannel<0) {
				mDeviceInfo = info;
				break;
			}
			for(int i=0;i<list.size();i++){
				// a converted channel that differs from the NVR channel takes precedence
				int realChannel = mNvrChannel;
				// Example: nvrChannel 2 with nvrConversionChannel 5 searches for iChannel 5; with
				// a conversion of -1 or 2 it searches for 2.
				if(nvrConversionChannel!=-1&&nvrConversionChannel!=mNvrChannel){
					realChannel = nvrConversionChannel;
				}
					if(list.get(i).getiChannel()==realChannel){
						mDeviceInfo = list.get(i);
						break;
				}
			}
			// If no sub-device matches, mDeviceInfo stays null and the check below ends the
			// activity.
			break;
		}
		
		if(mDeviceInfo==null){
			ToastUtils.showShort(this, "设备信息未读取到");
			finish();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.TongZhiGuanLi));

		back.setVisibility(View.VISIBLE);

		push_management_msg_lv = (ListView) findViewById(R.id.push_management_msg_lv);
		
		
		// The adapter is built with the resolved device's UID, and its toggles are routed to
		// mChangePro.
		mAdapter = new PushManagementAdapter(this, mDeviceInfo.UID);
		mAdapter.setOnChangeListener(mChangePro);
		push_management_msg_lv.setAdapter(mAdapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * 设置百度推送回调 查询消息状态
	 */
	public void setCallBack() {
		mGetPushNoteStateCallback_Manager.setmCallback(new GetPushNoteStatebackInterface() {


			@Override
			public void SetPushNoteStatecallback(boolean success) {
				Log.i("oop", "SetPushNoteStatecallback========"+success);
				// The set result becomes 999 or 1000 so that the flag flip and the toast run on
				// mHandler's thread.
				if(success){
					mHandler.sendEmptyMessage(999);
				}else {
					mHandler.sendEmptyMessage(1000);
				}
			}

			@Override
			public void GetPushNoteStatecallback(NoteInfoData noteInfoData,
					boolean isFinish) {
				// isFinish marks the end of the batch, and its noteInfoData is not used.
				if (isFinish == true) {
					mHandler.sendEmptyMessage(1);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.obj =noteInfoData;
					msg.what = 2;
					mHandler.sendMessage(msg);
					Log.i("oop", noteInfoData.cSensorName+"====="+(int) noteInfoData.fgDisplayPush);
				}
				
			}

		});

	}
}
