/*
 * Shows a device's event history as a list with tabs for all events, motion, alarm and bell types,
 * plus entries that open cloud screens. On creation, records cached for the device are loaded,
 * sorted into per-tab lists and shown under the all tab. On each resume the activity asks the
 * channel manager for doorbell and fingerprint-lock logs and registers a callback. The callback
 * passes each record and each end-of-list signal to mHandler, which collects records, writes them
 * to the cache at the end and sorts them again.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvivia.CloudSaveMessageListActivity;
import com.velbevo.VelbevoDoorBellOSSInfoActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.adapter.HistoryEventAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.DoorBellLogCallBack;
import com.sylato.manager.callbackif.DoorBellLogInterface;
import com.sylato.util.SerializableDataUtil;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class KannskyDoorbellHistoryEventActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ListView 	history_event_lv;
	/**
	 * Placeholder shown instead of the list when the current tab has no records.
	 */
	private FrameLayout event_playback_empty_fl;
	private HistoryEventAdapter mHistoryEventAdapter;
	
	private RelativeLayout all_rel,motion_rel,liveview_rel,bell_rel,bell_video_rel,bell_message_rel;
	private View all_line,motion_line,liveview_line,bell_line,bell_video_line,bell_message_line;
	private TextView 	all_tv,motion_tv,liveview_tv,bell_tv,bell_video_tv,bell_message_tv;
	
	private String mDevUID;
	private DeviceInfo mDeviceInfo;
	private Date mDate;
	private long endTime;
	
	/**
	 * Working list of records loaded from cache or received since the last resume; it is cleared
	 * after the first sort and at each resume, while the tab lists below keep what is shown.
	 */
	private List<DoorBellLog> mDoorBellLogList = new ArrayList<DoorBellLog>();
	private List<DoorBellLog>	mDoorBellMotionLogList	= new ArrayList<DoorBellLog>();
	private List<DoorBellLog>	mDoorBellAlermLogList	= new ArrayList<DoorBellLog>();	
	private List<DoorBellLog>	mDoorBellBellLogList	= new ArrayList<DoorBellLog>();
	/**
	 * Copy of the working list that backs the all tab, so clearing the working list after sorting
	 * does not empty the screen.
	 */
	private List<DoorBellLog>	mDoorBellBellLogList2	= new ArrayList<DoorBellLog>();	
	
	/**
	 * Records from the current fetch keyed by alarm time, so the TreeMap keeps them in ascending
	 * time order and a later record with the same time replaces the earlier one; this map takes
	 * fingerprint-lock records, the next one doorbell records, and each is written to the cache
	 * and emptied when its end signal arrives.
	 */
	private TreeMap<Integer,DoorBellLog> mSeriDoorBellSDLogMap = new TreeMap<Integer,DoorBellLog>();		
	private TreeMap<Integer,DoorBellLog> mSeriDoorBellLogMap=new TreeMap<Integer,DoorBellLog>();			
	/**
	 * Id of the tab view shown; it starts at 0, which matches no tab, until distinguishDoorbellLog
	 * selects the all tab.
	 */
	private int showTypeEvent=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell_event);
		mDevUID = getIntent().getStringExtra("uid");
		// The lookup may return null; initView and onResume both handle that case.
		mDeviceInfo =  MainCameraFragment.getexistDevice(mDevUID);

		mDate =  new Date();
		// Captured once, so every later resume requests logs up to the moment this screen was
		// created.
		endTime =  mDate.getTime();
			
		// Returns null when nothing is stored for the device, in which case the lists start empty.
		TreeMap<Integer,DoorBellLog> seriDoorBellLogMap = (TreeMap<Integer,DoorBellLog>) SerializableDataUtil.readDoorRBellLogObject(mDeviceInfo,"");
		
		if(seriDoorBellLogMap != null){
			Collection<DoorBellLog> coll = seriDoorBellLogMap.values(); 
			mDoorBellLogList.addAll(coll);
		}
		initView();
	}

	public void initView(){
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(""+getString(R.string.ShiJianJiLu2));

		findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The back key sets the same result code 1, so the caller sees one result either
				// way.
				setResult(1);
				finish();
			}
		});		

		all_rel=(RelativeLayout)findViewById(R.id.all_rel);
		motion_rel=(RelativeLayout)findViewById(R.id.motion_rel);
		liveview_rel=(RelativeLayout)findViewById(R.id.liveview_rel);
		bell_rel=(RelativeLayout)findViewById(R.id.bell_rel);
		bell_video_rel=(RelativeLayout)findViewById(R.id.bell_video_rel);
		bell_message_rel=(RelativeLayout)findViewById(R.id.bell_message_rel);
		event_playback_empty_fl = (FrameLayout) findViewById(R.id.event_playback_empty_fl);
		
		all_line=(View)findViewById(R.id.all_line);
		motion_line=(View)findViewById(R.id.motion_line);
		liveview_line=(View)findViewById(R.id.liveview_line);
		bell_line=(View)findViewById(R.id.bell_line);
		bell_video_line=(View)findViewById(R.id.bell_video_line);
		bell_message_line=(View)findViewById(R.id.bell_message_line);
		
		all_tv=(TextView)findViewById(R.id.all_tv);
		motion_tv=(TextView)findViewById(R.id.motion_tv);
		liveview_tv=(TextView)findViewById(R.id.liveview_tv);
		bell_tv=(TextView)findViewById(R.id.bell_tv);
		bell_video_tv=(TextView)findViewById(R.id.bell_video_tv);
		bell_message_tv=(TextView)findViewById(R.id.bell_message_tv);
		
		history_event_lv = (ListView) findViewById(R.id.history_event_lv);
		mHistoryEventAdapter = new HistoryEventAdapter(this);
		history_event_lv.setAdapter(mHistoryEventAdapter);
		history_event_lv.setOnItemClickListener(this);
		
		all_rel.setOnClickListener(this);
		motion_rel.setOnClickListener(this);
		liveview_rel.setOnClickListener(this);
		bell_rel.setOnClickListener(this);
		bell_video_rel.setOnClickListener(this);
		bell_message_rel.setOnClickListener(this);
		
		// The cloud video tab appears only when the device supports the server, its extra settings
		// were fetched, the cloud flag is 1 and this is not a smart-lock build; the message tab is
		// hidden in every branch.
		if(mDeviceInfo  != null ){
			if(mDeviceInfo.getFgSupportOssServer() == 1 && mDeviceInfo.getMoreSettingInfo && mDeviceInfo.fgYunEnable == 1 && !UIFuntionUtil.isSmartLock()){// 如果云存储模块打开。则 enent能看到 回放事件
				bell_video_rel.setVisibility(View.VISIBLE);
				bell_message_rel.setVisibility(View.GONE);
			}else{
				bell_video_rel.setVisibility(View.GONE);
				bell_message_rel.setVisibility(View.GONE);
			}
		}else{
			bell_video_rel.setVisibility(View.GONE);
			bell_message_rel.setVisibility(View.GONE);
		}
		
		ScrollView msgScroll = (ScrollView) findViewById(R.id.msg_scroll);
		// The message scroll area stays visible only for low-power devices or when no device was
		// found.
		if(mDeviceInfo != null && !mDeviceInfo.isLowPowerDevice){
			msgScroll.setVisibility(View.GONE);
		}
		
		// Each underline is sized to its label's drawn text width plus 20 px, e.g. a label
		// measuring 48 px gets a 68 px line.
		TextPaint tpaint=all_tv.getPaint();	
		int textWidth=(int)Layout.getDesiredWidth(all_tv.getText().toString(), 0, all_tv.getText().length(), tpaint);
		all_line.getLayoutParams().width=textWidth+20;
		
		tpaint=motion_tv.getPaint();	
		textWidth=(int)Layout.getDesiredWidth(motion_tv.getText().toString(), 0, motion_tv.getText().length(), tpaint);
		motion_line.getLayoutParams().width=textWidth+20;
		
		tpaint=liveview_tv.getPaint();	
		textWidth=(int)Layout.getDesiredWidth(liveview_tv.getText().toString(), 0, liveview_tv.getText().length(), tpaint);
		liveview_line.getLayoutParams().width=textWidth+20;
		
		tpaint=all_tv.getPaint();	
		textWidth=(int)Layout.getDesiredWidth(bell_tv.getText().toString(), 0, bell_tv.getText().length(), tpaint);
		bell_line.getLayoutParams().width=textWidth+20;
		
		tpaint=bell_video_tv.getPaint();	
		textWidth=(int)Layout.getDesiredWidth(bell_video_tv.getText().toString(), 0, bell_video_tv.getText().length(), tpaint);
		bell_video_line.getLayoutParams().width=textWidth+20;
				
		tpaint=bell_message_tv.getPaint();	
		textWidth=(int)Layout.getDesiredWidth(bell_message_tv.getText().toString(), 0, bell_message_tv.getText().length(), tpaint);
		bell_message_line.getLayoutParams().width=textWidth+20;
		
		// Only the all tab's underline starts visible.
		motion_line.setVisibility(View.GONE);
		liveview_line.setVisibility(View.GONE);
		bell_line.setVisibility(View.GONE);
		bell_message_line.setVisibility(View.GONE);
		bell_video_line.setVisibility(View.GONE);
		// Sorts the cached records and shows the all tab; because that tab holds its own copy,
		// clearing the working list afterwards leaves the cached records on screen.
		distinguishDoorbellLog();
		mDoorBellLogList.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDeviceInfo =  MainCameraFragment.getexistDevice(mDevUID); 
		// The device may have been removed while this screen was hidden, so the screen closes.
		if(mDeviceInfo == null){
			finish();
		}else{
			// A direct connection is reopened only for devices without cloud server support, or on
			// smart-lock builds; the sleep time is 86400 when the no-sleep setting applies and 200
			// otherwise.
			if((mDeviceInfo !=null && !mDeviceInfo.getSupportOssServer())||UIFuntionUtil.isSmartLock()){
				super.reConnectDevice(mDeviceInfo, 3);
				
				if(UIFuntionUtil.showKaanskySettingNoSleep()){
					CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID, 86400);
				}else{
					CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID, 200);
				}
			}
			mDoorBellLogList.clear();
			// cloudStorage ends true only when the server is supported, extra settings were
			// fetched, the cloud flag is 1 and sdTotal is not above 0; e.g. a cloud-enabled device
			// with sdTotal 32 passes false.
			boolean cloudStorage = true;
			if(mDeviceInfo.getSupportOssServer() && mDeviceInfo.getMoreSettingInfo && mDeviceInfo.fgYunEnable == 1){// 如果云存储
				cloudStorage = true;
			}else{
				cloudStorage = false;
			}
			if(mDeviceInfo.sdTotal>0){
				cloudStorage = false;
			}
			// The range runs from 0 to endTime converted to seconds, e.g. endTime 5,000,999 ms
			// becomes 5,000.
			CPPPPIPCChannelManagement.getInstance().getDoorBellLogs(mDevUID, 0, (int)(endTime/1000L),cloudStorage);
			CPPPPIPCChannelManagement.getInstance().getFingerLockLogs(mDevUID);
			
			setCallBack();
			// The tab shown before pausing is restored at once; it goes back to the all tab when
			// the new logs finish sorting.
			setViewShowEvent(showTypeEvent);	
		}
	}
	

	public void setCallBack(){
		// Each result is posted to mHandler rather than handled here, so lists and views change on
		// the handler's thread: what 1 and 3 carry one doorbell or fingerprint-lock record, 2 and
		// 4 mark the end of each, and 0 reports a failure of either.
		DoorBellLogCallBack.getInstance().setCallback(new DoorBellLogInterface() {
			@Override
			public void getDoorBellLog(boolean bSuccess, boolean isEnd, DoorBellLog dbl ) {
				if(bSuccess){
					if(isEnd==true){
						mHandler.sendEmptyMessage(2);
					}else{
						Message msg = mHandler.obtainMessage(1);
						msg.obj = dbl;
						mHandler.sendMessage(msg);
					}
				}else{
					mHandler.sendEmptyMessage(0);
				}
			}
			@Override
			public void getFingerLockLogs(boolean bSuccess, boolean isEnd, DoorBellLog dbl ) {
				if(bSuccess){
					if(isEnd==true){
						mHandler.sendEmptyMessage(4);
					}else{
						Message msg = mHandler.obtainMessage(3);
						// Only fingerprint-lock records have setDate called before they are
						// queued.
						dbl.setDate();
						msg.obj = dbl;
						mHandler.sendMessage(msg);
					}
				}else{
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0://获取失败
					ToastUtils.show(KannskyDoorbellHistoryEventActivity.this,getString(R.string.HuoQuShiBai), 0);
					break;
					
				// Each record goes both to the working list and to the per-fetch map; the map
				// exists only for the cache write.
				case 1:
					DoorBellLog mDoorBellLog=(DoorBellLog)msg.obj;
					mDoorBellLogList.add(mDoorBellLog);
					mSeriDoorBellLogMap.put(mDoorBellLog.getDwAlarmTime(),mDoorBellLog);
					break;
					
				case 2:
					// At the end of the list the map is saved for the device, every record
					// gathered since the resume is sorted again, and the map is emptied for the
					// next fetch.
					SerializableDataUtil.writeDoorRBellLogObject(mSeriDoorBellLogMap,mDeviceInfo,"");
					distinguishDoorbellLog();
					mSeriDoorBellLogMap.clear();
					break;
				case 3:
					DoorBellLog mDoorBellLog2=(DoorBellLog)msg.obj;
					mDoorBellLogList.add(mDoorBellLog2);
					mSeriDoorBellSDLogMap.put(mDoorBellLog2.getDwAlarmTime(),mDoorBellLog2);
					break;
					
				case 4:
					SerializableDataUtil.writeDoorRBellLogObject(mSeriDoorBellSDLogMap,mDeviceInfo,"");
					distinguishDoorbellLog();
					mSeriDoorBellSDLogMap.clear();
					break;
					
			}
		};
	};
	/**
	 * Rebuilds every tab list from the working list: the all tab gets a copy, types 43 and 44 go
	 * to motion, 50 to bell, and 51, 52 and 1001 to the alarm tab, while any other type appears
	 * only under all; it always ends by showing the all tab.
	 */
	public void distinguishDoorbellLog() {
		mDoorBellMotionLogList.clear();
		mDoorBellAlermLogList.clear();
		mDoorBellBellLogList.clear();
		
		mDoorBellBellLogList2.clear();
		mDoorBellBellLogList2.addAll(mDoorBellLogList);
		
		// The adapter briefly points at the working list; the setViewShowEvent call below swaps it
		// to the all-tab copy.
		mHistoryEventAdapter.setData(mDoorBellLogList);
		mHistoryEventAdapter.setDeviceInfo(mDeviceInfo);
		
		for (DoorBellLog mDoorBellLog : mDoorBellBellLogList2)
		{
			switch(mDoorBellLog.getbAlarmType())
			{
				case 43:
				case 44:
					mDoorBellMotionLogList.add(mDoorBellLog);
					break;
					
				case 50:
					mDoorBellBellLogList.add(mDoorBellLog);
					break;
					
				case 51:
				case 52:
				case 1001:
					mDoorBellAlermLogList.add(mDoorBellLog);
					break;
					
			}
		}
	
		setViewShowEvent(all_rel.getId());
	}
	
	private void checkDataView(List<DoorBellLog> models)
	{
		// An empty list hides the list view and shows the placeholder.
		if(models.size()==0){
			history_event_lv.setVisibility(View.GONE);
			event_playback_empty_fl.setVisibility(View.VISIBLE);
		}else{
			history_event_lv.setVisibility(View.VISIBLE);
			event_playback_empty_fl.setVisibility(View.GONE);	
		}
		
	}
	/**
	 * Stores the chosen tab id, shows its list and shows only its underline among the four filter
	 * tabs; an id that matches no tab, such as the starting 0, only updates showTypeEvent.
	 */
	private void setViewShowEvent(int id){
		this.showTypeEvent=id;
		switch (showTypeEvent){
		case R.id.all_rel:
			checkDataView(mDoorBellBellLogList2);
			mHistoryEventAdapter.setData(mDoorBellBellLogList2);
			all_line.setVisibility(View.VISIBLE);
			motion_line.setVisibility(View.GONE);
			liveview_line.setVisibility(View.GONE);
			bell_line.setVisibility(View.GONE);
		break;
		
		case R.id.motion_rel:
			checkDataView(mDoorBellMotionLogList);
			mHistoryEventAdapter.setData(mDoorBellMotionLogList);
			all_line.setVisibility(View.GONE);
			motion_line.setVisibility(View.VISIBLE);
			liveview_line.setVisibility(View.GONE);
			bell_line.setVisibility(View.GONE);
		break;
		
		case R.id.liveview_rel:
			checkDataView(mDoorBellAlermLogList);
			mHistoryEventAdapter.setData(mDoorBellAlermLogList);
			all_line.setVisibility(View.GONE);
			motion_line.setVisibility(View.GONE);
			liveview_line.setVisibility(View.VISIBLE);
			bell_line.setVisibility(View.GONE);
		break;
		
		case R.id.bell_rel:
			checkDataView(mDoorBellBellLogList);
			mHistoryEventAdapter.setData(mDoorBellBellLogList);
			all_line.setVisibility(View.GONE);
			motion_line.setVisibility(View.GONE);
			liveview_line.setVisibility(View.GONE);
			bell_line.setVisibility(View.VISIBLE);
		break;	
		}
		
		
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.all_rel:
			setViewShowEvent(arg0.getId());
		break;
		case R.id.motion_rel:		
			setViewShowEvent(arg0.getId());
		break;
		case R.id.liveview_rel:
			setViewShowEvent(arg0.getId());
		break;	
		
		case R.id.bell_rel:
			setViewShowEvent(arg0.getId());
		break;	
		// The cloud entries open other screens instead of filtering, passing the device fields as
		// extras with request code 1; this entry can be tapped only when mDeviceInfo was non-null
		// in initView.
		case R.id.bell_video_rel:
			DeviceInfo deviceInfo = mDeviceInfo;
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			bundle.putString("dev_uid", deviceInfo.UID);
			bundle.putString("dev_uuid", deviceInfo.UUID);
			bundle.putString("dev_nickName", deviceInfo.nickName);
			bundle.putString("conn_status", deviceInfo.Status);
			bundle.putString("view_acc", deviceInfo.viewAccount);
			bundle.putString("view_pwd", deviceInfo.viewPassword);
			bundle.putInt("camera_channel", deviceInfo.channelIndex);	
		
			intent.putExtras(bundle);
			intent.setFlags(0x00010000);
			intent.setClass(this, VelbevoDoorBellOSSInfoActivity.class);		
		
			startActivityForResult(intent, 1);	
			
			break;
		case R.id.bell_message_rel:
			DeviceInfo deviceInfo2 =mDeviceInfo;
			Bundle bundle2 = new Bundle();
			Intent intent2 = new Intent();
			bundle2.putString("dev_uid", deviceInfo2.UID);
			bundle2.putString("dev_uuid", deviceInfo2.UUID);
			bundle2.putString("dev_nickName", deviceInfo2.nickName);
			bundle2.putString("conn_status", deviceInfo2.Status);
			bundle2.putString("view_acc", deviceInfo2.viewAccount);
			bundle2.putString("view_pwd", deviceInfo2.viewPassword);
			bundle2.putInt("camera_channel", deviceInfo2.channelIndex);	
		
			intent2.putExtras(bundle2);
			intent2.setFlags(0x00010000);
			intent2.setClass(KannskyDoorbellHistoryEventActivity.this, CloudSaveMessageListActivity.class);		
			startActivityForResult(intent2, 1);	
			
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 1 and finishes, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		DoorBellLog mDoorBellLog = (DoorBellLog) parent.getItemAtPosition(position);
		if(mDeviceInfo != null && mDoorBellLog != null){
			// A record opens the picture screen only when its alarm type has a picture for this
			// kind of device; the device counts as a doorbell when it is low-power or its
			// fingerprint-lock flag is 1.
			boolean isDoorbell = (mDeviceInfo.isLowPowerDevice || mDeviceInfo.getFgSupportDbFpLock() == 1) ? true:false;
			if(AVIOCTRLDEFs.eSENSORALARM.typeWithPicture(isDoorbell, mDoorBellLog.getbAlarmType())){
				Intent mIntent = new Intent(this,DoorBellPictureActivity.class);
				mIntent.putExtra("mDoorBellLog", mDoorBellLog);
				mIntent.putExtra("mDeviceInfo", mDeviceInfo);
				startActivity(mIntent);
			}
		}
	}
	
	
}
