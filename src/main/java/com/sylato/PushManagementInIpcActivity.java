/*
 * Lists the per-sensor push notification settings of a standalone camera, addressed only by the
 * uid extra, and lets the user toggle each one through CPPPPIPCChannelManagement. initView reads
 * the uid, looks up the camera and binds the adapter. Each onResume installs a callback on the
 * shared GetPushNoteStateCallback_Manager, empties dataList and requests every entry. Replies are
 * posted to mHandler, which appends entries and shows them when the finish flag arrives. A toggle
 * sends the inverted flag, and the row flips only on a success reply; onDestroy removes the
 * listener from the manager.
 */
package com.sylato;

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
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.NoteInfoData;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class PushManagementInIpcActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView title;
	/**
	 * Taken from the uid extra; used for the camera lookup, the adapter and every request.
	 */
	private String dev_uid;

	private ListView push_management_msg_lv;
	
	private GetPushNoteStateCallback_Manager mGetPushNoteStateCallback_Manager = GetPushNoteStateCallback_Manager.getInstance();
	
	/**
	 * Gains one entry per message 2, is emptied on each onResume and reaches the adapter on
	 * message 1.
	 */
	private List<NoteInfoData> dataList = new ArrayList<NoteInfoData>();
	private PushManagementAdapter mAdapter;
	private MyCamera mMyCamera;


	
	private ImageView motion_notify_img;
	private ImageView infrared_notify_img;
	private ImageView Remote_control_img;
	private boolean isOpenMotion = false;
	private boolean isOpenInfrared = false;
	private boolean isOpenRemote = false;
	/**
	 * Row waiting for a set reply; it stays null until the first toggle.
	 */
	private NoteInfoData mNoteInfoData;
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// 1 means the batch is complete, 2 carries one entry in msg.obj, 999 means a set
			// succeeded and 1000 means it failed.
			switch(msg.what){
				case 1:
					mAdapter.setData(dataList);
					break;
				case 2:
					NoteInfoData _NoteInfoData = (NoteInfoData)msg.obj;
					dataList.add(_NoteInfoData);
					break;
				case 999:
					// A success reply that arrives with no toggled row changes nothing and shows
					// no toast.
					if (mNoteInfoData != null) {
						if (mNoteInfoData.fgDisplayPush > 0) {
							// Mirrors the value sent by changeOnePro, e.g. 1 becomes 0, so the row
							// matches the device without a new query.
							mNoteInfoData.fgDisplayPush = 0;
						} else {
							mNoteInfoData.fgDisplayPush = 1;
						}
						mAdapter.notifyDataSetChanged();
						ToastUtils.showShort(PushManagementInIpcActivity.this, getString(R.string.XiuGaiChengGong));
					}
					break;
				case 1000:
					ToastUtils.showShort(PushManagementInIpcActivity.this, getString(R.string.XiuGaiShiBai));
					break;
			}
			
		};
	};

	private PushManagementAdapter.OnChangeListener mChangePro = new PushManagementAdapter.OnChangeListener() {
		@Override
		public void changeOnePro(String uid,NoteInfoData mNoteInfoData) {
			Log.i("oop", "changeOnePro========"+mNoteInfoData);
			// Remembered so the 999 reply flips this row; a second toggle before the reply
			// replaces it.
			PushManagementInIpcActivity.this.mNoteInfoData = mNoteInfoData;
			// A positive fgDisplayPush sends 0, and zero or below sends 1; the row itself changes
			// only on the reply.
			if (mNoteInfoData.fgDisplayPush > 0) {
				CPPPPIPCChannelManagement.getInstance().setNoteInfo(uid, mNoteInfoData.bSensorIndex, 0);
			} else {
				CPPPPIPCChannelManagement.getInstance().setNoteInfo(uid, mNoteInfoData.bSensorIndex, 1);
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_management);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Installed on every resume so this screen gets replies even after another screen replaced
		// the listener.
		setCallBack();
		if(dataList!=null&&dataList.size()>0){
			// Emptied before the new request so the reloaded entries do not pile onto the old
			// ones.
			dataList.clear();
		}
		
		// An mBIpcType of 1 selects getAllNoteInfoNew; a null camera falls back to getAllNoteInfo.
		if (mMyCamera!=null&&mMyCamera.mBIpcType == 1) {
			CPPPPIPCChannelManagement.getInstance().getAllNoteInfoNew(dev_uid);
		}else {
			CPPPPIPCChannelManagement.getInstance().getAllNoteInfo(dev_uid);
		}
	}

	private void initView() {
		// onCreate calls this before onResume runs, so dev_uid is set before the first request
		// uses it.
		dev_uid = getIntent().getStringExtra("uid");
		mMyCamera = CPPPPChannelManagement.getInstance().getexistCamera(dev_uid);
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.TongZhiGuanLi));

		back.setVisibility(View.VISIBLE);

		push_management_msg_lv = (ListView) findViewById(R.id.push_management_msg_lv);
		
		
		mAdapter = new PushManagementAdapter(this, dev_uid);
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener that setCallBack installed on the shared manager.
		mGetPushNoteStateCallback_Manager.setmCallback(null);
	}
	/**
	 * 设置百度推送回调 查询消息状态
	 */
	public void setCallBack() {
		mGetPushNoteStateCallback_Manager.setmCallback(new GetPushNoteStatebackInterface() {


			@Override
			public void SetPushNoteStatecallback(boolean success) {
				Log.i("oop", "SetPushNoteStatecallback========"+success);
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
