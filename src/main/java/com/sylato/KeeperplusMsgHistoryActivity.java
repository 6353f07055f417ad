/*
 * Shows a device's event history as date-grouped lists, with tabs for all, motion, alarm and bell
 * events and links to two other screens. onResume asks the channel manager for logs from 0 up to
 * the moment the screen opened and registers a callback. The callback posts each log, the end of
 * the data or a failure to mHandler. mHandler buffers the logs and, at the end, sorts them into
 * per-type TreeMaps keyed by date string. switchLogType then hands one map to the adapter
 * according to the remembered tab.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvivia.CloudSaveMessageListActivity;
import com.velbevo.VelbevoDoorBellOSSInfoActivity;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.adapter.KeeperplusLogHistoryDateAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.DoorBellLog;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.DoorBellLogCallBack;
import com.sylato.manager.callbackif.DoorBellLogInterface;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.LoadingProgressBar;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class KeeperplusMsgHistoryActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView history_event_lv;
	private LoadingProgressBar dialog;
	private String mDevUID;
	private DeviceInfo mDeviceInfo;
	/**
	 * Raw buffer of the current fetch: one log is appended per handler message 1, and the list is
	 * consumed and cleared on message 2.
	 */
	private List<DoorBellLog> mDoorBellLogList = new ArrayList<DoorBellLog>();
	private List<DoorBellLog> mDoorBellMotionLogList = new ArrayList<DoorBellLog>();
	private List<DoorBellLog> mDoorBellAlermLogList = new ArrayList<DoorBellLog>();
	private List<DoorBellLog> mDoorBellBellLogList = new ArrayList<DoorBellLog>();
	private List<DoorBellLog> mDoorBellBellLogList2 = new ArrayList<DoorBellLog>();
	private List<DoorBellLog> mMotionAndAlermLogList = new ArrayList<DoorBellLog>();
	/**
	 * Every TreeMap here maps a date string to the logs of that date in arrival order, so groups
	 * are ordered by string comparison of the keys.
	 */
	private TreeMap<String, ArrayList<DoorBellLog>> mGroupLogsMap = new TreeMap<String, ArrayList<DoorBellLog>>();
	private TreeMap<String, ArrayList<DoorBellLog>> mGroupDoorBellMotionLogsMap = new TreeMap<String, ArrayList<DoorBellLog>>();
	private TreeMap<String, ArrayList<DoorBellLog>> mGroupBellAlermLogLogsMap = new TreeMap<String, ArrayList<DoorBellLog>>();
	private TreeMap<String, ArrayList<DoorBellLog>> mGroupDoorBellBellLogMap = new TreeMap<String, ArrayList<DoorBellLog>>();
	/**
	 * Copy of mGroupLogsMap made on the low-power path; the ALL tab reads it for low-power
	 * devices.
	 */
	private TreeMap<String, ArrayList<DoorBellLog>> mGroupLogsMap2 = new TreeMap<String, ArrayList<DoorBellLog>>();

	private KeeperplusLogHistoryDateAdapter mKeeperplusLogHistoryDateAdapter;
	private Date mDate;
	/**
	 * Milliseconds captured once in onCreate, so every later onResume refetches up to the same
	 * moment, not up to the current time.
	 */
	private long endTime;

	private RelativeLayout all_rel;
	private RelativeLayout motion_rel;
	private RelativeLayout liveview_rel;
	private RelativeLayout bell_rel;
	private RelativeLayout bell_message_rel;
	private RelativeLayout bell_video_rel;

	private TextView all_tv;
	private TextView motion_tv;
	private TextView liveview_tv;
	private TextView bell_tv;
	private TextView bell_video_tv;
	private TextView bell_message_tv;

	private View all_line;
	private View motion_line;
	private View liveview_line;
	private View bell_line;
	private View bell_video_line;
	private View bell_message_line;
	private ImageView event_playback_empty_iv;
	/**
	 * Holds one of ALLTYPE to BELLTYPE and survives reloads, so a refetch redraws whichever tab
	 * was last chosen.
	 */
	private int mCurrentType = 0;
	private final int ALLTYPE = 0;
	private final int MOTIONTYPE = 1;
	private final int ALERMTYPE = 2;
	private final int BELLTYPE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doorbell_event);
		// An absent or unknown uid leaves mDeviceInfo null; the code guards against that in most
		// places.
		mDevUID = getIntent().getStringExtra("uid");

		mDeviceInfo = MainCameraFragment.getexistDevice(mDevUID);
		if (mDeviceInfo != null) {
			mDeviceInfo.hasNewMsg = false;
			// Clears the per-device "new message" flag both in memory and in preferences, under
			// the key "IS_MESSAGE_COMING" plus the UID.
			PreferenceUtil.getInstance().putBoolean("IS_MESSAGE_COMING" + mDeviceInfo.UID, false);
		}

		mDate = new Date();
		endTime = mDate.getTime();

		initView();
		dialog = new LoadingProgressBar(this);
		dialog.show();
		// Sleep time for this UID is set to 200 while the screen is open and back to 10 in
		// onDestroy.
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID, 200);
	}

	public void initView() {
		// 返回按钮
		ImageView iv = (ImageView) findViewById(R.id.back);
		iv.setImageResource(R.drawable.selector_back_img);
		iv.setVisibility(View.VISIBLE);
		// 设置标题
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("" + getString(R.string.ShiJianJiLu));

		findViewById(R.id.left_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ScrollView mMsgScroll = (ScrollView) findViewById(R.id.msg_scroll);

		// On Keeperplus builds a device that is not low-power has its tab strip hidden, which
		// leaves only the ALL list (motion events only, see disgustingCameraLog).
		if (UIFuntionUtil.isKeeperplus()) {
			if (mDeviceInfo != null) {
				if (mDeviceInfo.isLowPowerDevice == false) {
					mMsgScroll.setVisibility(View.GONE);
				}
			}
		}

		all_rel = (RelativeLayout) findViewById(R.id.all_rel);
		motion_rel = (RelativeLayout) findViewById(R.id.motion_rel);
		liveview_rel = (RelativeLayout) findViewById(R.id.liveview_rel);
		bell_rel = (RelativeLayout) findViewById(R.id.bell_rel);
		bell_video_rel = (RelativeLayout) findViewById(R.id.bell_video_rel);
		bell_message_rel = (RelativeLayout) findViewById(R.id.bell_message_rel);
		event_playback_empty_iv = (ImageView) findViewById(R.id.event_playback_empty_iv);

		all_line = findViewById(R.id.all_line);
		motion_line = findViewById(R.id.motion_line);
		liveview_line = findViewById(R.id.liveview_line);
		bell_line = findViewById(R.id.bell_line);
		bell_video_line = findViewById(R.id.bell_video_line);
		bell_message_line = findViewById(R.id.bell_message_line);

		all_tv = (TextView) findViewById(R.id.all_tv);
		motion_tv = (TextView) findViewById(R.id.motion_tv);
		liveview_tv = (TextView) findViewById(R.id.liveview_tv);
		bell_tv = (TextView) findViewById(R.id.bell_tv);
		bell_video_tv = (TextView) findViewById(R.id.bell_video_tv);
		bell_message_tv = (TextView) findViewById(R.id.bell_message_tv);

		history_event_lv = (ListView) findViewById(R.id.history_event_lv);
		mKeeperplusLogHistoryDateAdapter = new KeeperplusLogHistoryDateAdapter(
				this);
		history_event_lv.setAdapter(mKeeperplusLogHistoryDateAdapter);
		mKeeperplusLogHistoryDateAdapter.setDeviceInfo(mDeviceInfo);
		all_rel.setOnClickListener(this);
		motion_rel.setOnClickListener(this);
		liveview_rel.setOnClickListener(this);
		bell_rel.setOnClickListener(this);
		bell_video_rel.setOnClickListener(this);
		bell_message_rel.setOnClickListener(this);
		// The two OSS rows appear only for a non-null device whose OSS flag is 1; onClick relies
		// on this when it reads mDeviceInfo without a null check.
		if (mDeviceInfo != null && mDeviceInfo.getFgSupportOssServer() == 1) {
			bell_video_rel.setVisibility(View.VISIBLE);
			bell_message_rel.setVisibility(View.VISIBLE);
		} else {
			bell_video_rel.setVisibility(View.GONE);
			bell_message_rel.setVisibility(View.GONE);
		}
		// 设置下划线长度
		TextPaint editPaint = all_tv.getPaint();
		// Each underline is the measured pixel width of its label plus 20. For example, a label
		// measured at 64 px gets an 84 px line.
		int alltextwidth = (int) Layout.getDesiredWidth(all_tv.getText()
				.toString(), 0, all_tv.getText().length(), editPaint);
		all_line.getLayoutParams().width = alltextwidth + 20;

		TextPaint editPaint1 = motion_tv.getPaint();
		int motiontextwidth = (int) Layout.getDesiredWidth(motion_tv.getText()
				.toString(), 0, motion_tv.getText().length(), editPaint1);
		motion_line.getLayoutParams().width = motiontextwidth + 20;

		TextPaint editPaint2 = liveview_tv.getPaint();
		int liveviewtextwidth = (int) Layout.getDesiredWidth(liveview_tv
				.getText().toString(), 0, liveview_tv.getText().length(),
				editPaint2);
		liveview_line.getLayoutParams().width = liveviewtextwidth + 20;

		// The bell label is measured with all_tv's paint, not bell_tv's.
		TextPaint editPaint3 = all_tv.getPaint();
		int belltextwidth = (int) Layout.getDesiredWidth(bell_tv.getText()
				.toString(), 0, bell_tv.getText().length(), editPaint3);
		bell_line.getLayoutParams().width = belltextwidth + 20;

		TextPaint editPaint4 = bell_video_tv.getPaint();
		int belltextwidth4 = (int) Layout.getDesiredWidth(bell_video_tv
				.getText().toString(), 0, bell_video_tv.getText().length(),
				editPaint4);
		bell_video_line.getLayoutParams().width = belltextwidth4 + 20;

		TextPaint editPaint5 = bell_message_tv.getPaint();
		int belltextwidth5 = (int) Layout.getDesiredWidth(bell_message_tv
				.getText().toString(), 0, bell_message_tv.getText().length(),
				editPaint5);
		bell_message_line.getLayoutParams().width = belltextwidth5 + 20;

		// Only all_line stays visible, matching the initial mCurrentType of ALLTYPE.
		motion_line.setVisibility(View.GONE);
		liveview_line.setVisibility(View.GONE);
		bell_line.setVisibility(View.GONE);
		bell_message_line.setVisibility(View.GONE);
		bell_video_line.setVisibility(View.GONE);
	}

	private void checkDataView(int size) {
		LogHelper.d("  checkDataView:" + size);
		// size is the number of date groups in the shown map, not the number of logs; zero swaps
		// the list for the empty-state image.
		if (size == 0) {
			history_event_lv.setVisibility(View.GONE);
			event_playback_empty_iv.setVisibility(View.VISIBLE);
		} else {
			history_event_lv.setVisibility(View.VISIBLE);
			event_playback_empty_iv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID, 10);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The window is passed in seconds: an endTime of 5000 ms becomes 5.
		CPPPPIPCChannelManagement
				.getInstance()
				.getDoorBellLogs(mDevUID, 0, (int) (endTime / 1000),
						mDeviceInfo != null && mDeviceInfo.getOssData());
		// Replaces whatever callback the shared DoorBellLogCallBack held before.
		setCallBack();
	}

	public void setCallBack() {
		DoorBellLogCallBack.getInstance().setCallback(
				new DoorBellLogInterface() {

					@Override
					public void getFingerLockLogs(boolean result, boolean end,
							DoorBellLog log) {
					}

					@Override
					public void getDoorBellLog(boolean result, boolean end,
							DoorBellLog log) {
						// Protocol: a failure sends message 0, each log sends message 1, and the
						// end-of-data signal sends message 2. Everything goes through mHandler, so
						// the lists and views are touched only on the thread that created it.
						if (result) {
							if (end) {
								LogHelper.d("getDoorBellLog 2");

								mHandler.sendEmptyMessage(2);
							} else {
								Message msg = mHandler.obtainMessage(1);
								log.setDate();
								msg.obj = log;
								mHandler.sendMessage(msg);
								LogHelper.d("getDoorBellLog 1");
							}
						} else {
							LogHelper.d("getDoorBellLog 0");
							mHandler.sendEmptyMessage(0);
						}
					}
				});
	}

	/**
	 * Created during activity construction, so it handles messages on that thread's looper.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				ToastUtils.show(KeeperplusMsgHistoryActivity.this,
						getString(R.string.HuoQuMenLingRiZhiSB), 0);
				break;
			// The dialog closes on the first log, and later logs just accumulate until message 2.
			case 1:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				DoorBellLog log = (DoorBellLog) msg.obj;
				mDoorBellLogList.add(log);
				break;
			case 2:
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

				distinguishDoorbellLog();
				// Must run after distinguishDoorbellLog, which iterates this list; clearing it
				// keeps the next onResume fetch from duplicating entries.
				mDoorBellLogList.clear();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Rebuilds every derived list and map from scratch, so repeated fetches never mix old and new
	 * groupings.
	 */
	public void distinguishDoorbellLog() {
		mDoorBellMotionLogList.clear();
		mDoorBellAlermLogList.clear();
		mDoorBellBellLogList.clear();
		mDoorBellBellLogList2.clear();
		mMotionAndAlermLogList.clear();
		mGroupDoorBellMotionLogsMap.clear();
		mGroupBellAlermLogLogsMap.clear();
		mGroupDoorBellBellLogMap.clear();
		mGroupLogsMap.clear();
		mGroupLogsMap2.clear();
		// If the build is not Keeperplus or the device is null, the maps stay empty and the view
		// is not refreshed.
		if (UIFuntionUtil.isKeeperplus()) {
			if (mDeviceInfo != null) {
				if (mDeviceInfo.isLowPowerDevice) {
					disgustingDollBellLog();
				} else {
					disgustingCameraLog();
				}
				switchLogType(mCurrentType);
			}
		}
	}

	/**
	 * Appends to the date's existing list or starts a new one. For example, two logs sharing one
	 * dateString end up in a single list of two entries.
	 */
	public void addMapData(DoorBellLog log,
			TreeMap<String, ArrayList<DoorBellLog>> map) {
		ArrayList<DoorBellLog> list = map.get(log.dateString);
		if (null != list) {
			list.add(log);
		} else {
			ArrayList<DoorBellLog> newList = new ArrayList<DoorBellLog>();
			newList.add(log);
			map.put(log.dateString, newList);
		}
	}

	/**
	 * Low-power path: every log goes into the ALL map, types 43/44 into motion, 50 into bell, and
	 * 51/52 into alarm. Any other type appears only under ALL.
	 */
	public void disgustingDollBellLog() {

		for (DoorBellLog log : mDoorBellLogList) {
			addMapData(log, mGroupLogsMap);
			switch (log.getbAlarmType()) {
			case 43:
			case 44:// 动体检测指令
				addMapData(log, mGroupDoorBellMotionLogsMap);
				mDoorBellMotionLogList.add(log);
				break;

			case 50:
				addMapData(log, mGroupDoorBellBellLogMap);
				mDoorBellBellLogList.add(log);
				break;
			case 51:
			case 52:
				addMapData(log, mGroupBellAlermLogLogsMap);
				mDoorBellAlermLogList.add(log);
				break;
			default:
				break;
			}

		}

		// putAll copies the key-to-list entries, so both maps share the same list objects.
		mGroupLogsMap2.putAll(mGroupLogsMap);
		mKeeperplusLogHistoryDateAdapter.setData(mGroupLogsMap);

		switchLogType(mCurrentType);

	}

	/**
	 * Non-low-power path: only types 43/44 are kept, and they fill the ALL map; every other type
	 * is dropped.
	 */
	public void disgustingCameraLog() {
		for (DoorBellLog log : mDoorBellLogList) {
			switch (log.getbAlarmType()) {
			case 43:
			case 44:// 动体检测指令
				mMotionAndAlermLogList.add(log);
				addMapData(log, mGroupLogsMap);

				break;
			default:
				break;
			}
		}
		mKeeperplusLogHistoryDateAdapter.setData(mGroupLogsMap);
	}

	/**
	 * Stores the tab, feeds its map to the adapter, updates the empty view and moves the
	 * underline. The OSS rows' underlines are never changed here.
	 */
	private void switchLogType(int type) {
		mCurrentType = type;
		switch (type) {
		case ALLTYPE:
			// Low-power devices show the copied map, and other devices show mGroupLogsMap, which
			// disgustingCameraLog filled.
			if (mDeviceInfo != null && mDeviceInfo.isLowPowerDevice == true) {
				mKeeperplusLogHistoryDateAdapter.setData(mGroupLogsMap2);
				checkDataView(mGroupLogsMap2.size());
			} else {
				mKeeperplusLogHistoryDateAdapter.setData(mGroupLogsMap);
				checkDataView(mGroupLogsMap.size());
			}
			all_line.setVisibility(View.VISIBLE);
			motion_line.setVisibility(View.GONE);
			liveview_line.setVisibility(View.GONE);
			bell_line.setVisibility(View.GONE);

			break;
		case MOTIONTYPE:
			mKeeperplusLogHistoryDateAdapter
					.setData(mGroupDoorBellMotionLogsMap);
			checkDataView(mGroupDoorBellMotionLogsMap.size());
			all_line.setVisibility(View.GONE);
			motion_line.setVisibility(View.VISIBLE);
			liveview_line.setVisibility(View.GONE);
			bell_line.setVisibility(View.GONE);

			break;
		// The alarm tab is bound to the liveview_rel row and its underline.
		case ALERMTYPE:
			mKeeperplusLogHistoryDateAdapter.setData(mGroupBellAlermLogLogsMap);
			checkDataView(mGroupBellAlermLogLogsMap.size());
			all_line.setVisibility(View.GONE);
			motion_line.setVisibility(View.GONE);
			liveview_line.setVisibility(View.VISIBLE);
			bell_line.setVisibility(View.GONE);

			break;
		case BELLTYPE:
			mKeeperplusLogHistoryDateAdapter.setData(mGroupDoorBellBellLogMap);
			checkDataView(mGroupDoorBellBellLogMap.size());
			all_line.setVisibility(View.GONE);
			motion_line.setVisibility(View.GONE);
			liveview_line.setVisibility(View.GONE);
			bell_line.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bd;
		switch (v.getId()) {

		case R.id.all_rel:
			switchLogType(ALLTYPE);
			break;
		case R.id.motion_rel:
			switchLogType(MOTIONTYPE);
			break;
		case R.id.liveview_rel:
			switchLogType(ALERMTYPE);
			break;
		case R.id.bell_rel:
			switchLogType(BELLTYPE);
			break;
		case R.id.bell_video_rel:
			// mDeviceInfo is assumed non-null here because this row is only visible when initView
			// found the device.
			DeviceInfo device = mDeviceInfo;
			bd = new Bundle();
			bd.putString("dev_uid", device.UID);
			bd.putString("dev_uuid", device.UUID);
			bd.putString("dev_nickName", device.nickName);
			bd.putString("conn_status", device.Status);
			bd.putString("view_acc", device.viewAccount);
			bd.putString("view_pwd", device.viewPassword);
			bd.putInt("camera_channel", device.channelIndex);
			intent = new Intent();
			intent.putExtras(bd);
			// setFlags replaces all of the intent's flags with this value; result code 1 is passed
			// to startActivityForResult.
			intent.setFlags(65536);
			intent.setClass(KeeperplusMsgHistoryActivity.this,
					VelbevoDoorBellOSSInfoActivity.class);
			this.startActivityForResult(intent, 1);
			break;
		case R.id.bell_message_rel:
			DeviceInfo device2 = mDeviceInfo;
			bd = new Bundle();
			bd.putString("dev_uid", device2.UID);
			bd.putString("dev_uuid", device2.UUID);
			bd.putString("dev_nickName", device2.nickName);
			bd.putString("conn_status", device2.Status);
			bd.putString("view_acc", device2.viewAccount);
			bd.putString("view_pwd", device2.viewPassword);
			bd.putInt("camera_channel", device2.channelIndex);
			intent = new Intent();
			intent.putExtras(bd);
			intent.setFlags(65536);
			intent.setClass(KeeperplusMsgHistoryActivity.this,
					CloudSaveMessageListActivity.class);
			this.startActivityForResult(intent, 1);
			break;
		}
	}
}
