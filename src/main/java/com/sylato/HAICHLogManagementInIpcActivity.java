/*
 * Shows a device's event log for one day as a coloured list, fetched over a device channel and
 * filtered by a category code held in fitType. onResume registers the log callback and asks for
 * today's entries; the date/filter popup opened from the right-hand icon asks again for another
 * day. The callback turns results into mHandler messages, either one parsed bean at a time or raw
 * packets whose JSON body jiexiLog parses. Every path appends to dataList, which backs
 * ListAdapter, and the end of a stream reverses that list.
 */
package com.sylato;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.push.GetHaichLogCallback_Manager;
import com.baidu.push.GetHaichLogbackInterface;
import com.baidu.push.GetPushNoteStateCallback_Manager;
import com.codec.packet.PacketDecoder;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.tutk.IOTC.Packet;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.HaichDeviceLogBean;
import com.sylato.bean.HaichUserBean;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.DateUtils;
import com.sylato.util.StringUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.timewheeltools.ScreenInfo;
import kankan.wheel.widget.timewheeltools.TimeWheelPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HAICHLogManagementInIpcActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
	private ImageView back;
	private TextView title;
	private ImageView motion_notify_img;
	private ImageView Remote_control_img;
	private ImageView infrared_notify_img;
	private ImageView rightIco;
	private boolean isOpenMotion, isOpenRemote, isOpenInfrared;
	private ListView push_management_msg_lv;
	private String dev_uid;
	private MyCamera mMyCamera;
	private DeviceInfo mdevice;
	private PopupWindow mPopupWindowDialog;
	private Button determine, cacel;
	View popupView;
	private TimeWheelPicker wheelMain;
	private GetPushNoteStateCallback_Manager mGetPushNoteStateCallback_Manager = GetPushNoteStateCallback_Manager.getInstance();

	private HaichDeviceLogBean mHaichDeviceLogBean;
	/**
	 * Backs ListAdapter; it is cleared before each new request and filled from mHandler, either
	 * one bean at a time or in batches through jiexiLog.
	 */
	private List<HaichDeviceLogBean> dataList = new ArrayList<HaichDeviceLogBean>();

	private ListAdapter mAdapter;
	private CheckBox ck_alarm_event, ck_all_event, ck_system_event, ck_enablealarm_event;
	int year;
	int month;
	int day;
	int hour;
	int min;
	/**
	 * Reused by jiexiLog to build each entry's message; it is emptied at the start of every JSON
	 * element.
	 */
	private StringBuffer sb = new StringBuffer();
	/**
	 * Day of month recorded in onResume; the confirm button compares the chosen day against it to
	 * set isCurDate.
	 */
	int mCurDay = -1;
	/**
	 * When false, onResume neither clears the list nor re-requests today's log, so a log for
	 * another chosen day survives a pause and resume.
	 */
	boolean isCurDate = true;
	/**
	 * Passed as the last argument of PacketDecoder.decodeToString: 0 when
	 * UbiaApplication.isChinaSetting() is true, otherwise 1.
	 */
	private int lan;

	/**
	 * Category filter sent with every log request and mirrored by the popup checkboxes: 0 all, 1
	 * ck_alarm_event, 2 ck_enablealarm_event, 3 ck_system_event.
	 */
	int fitType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.push_management);
		mAdapter = new ListAdapter();
		if (UbiaApplication.isChinaSetting()) {
			lan = 0;
		} else {
			lan = 1;
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callback is registered before the request below, so no result can arrive without a
		// listener.
		setCallBack();
		Calendar instanceTemp = Calendar.getInstance();
		instanceTemp.setTimeInMillis(System.currentTimeMillis());
		year = instanceTemp.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added; a March date yields 3 here.
		month = instanceTemp.get(Calendar.MONTH) + 1;
		day = instanceTemp.get(Calendar.DAY_OF_MONTH);
		hour = instanceTemp.get(Calendar.HOUR_OF_DAY);
		min = instanceTemp.get(Calendar.MINUTE);
		mCurDay = day;
		if (dataList != null && dataList.size() > 0 && isCurDate) {
			dataList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		// NVR hosts are queried through CPPPPChannelManagement and every other device through
		// CPPPPIPCChannelManagement; both receive the same uid, date and filter.
		if (mdevice != null && mdevice.isNvrHost) {
			if (isCurDate) {
				CPPPPChannelManagement.getInstance().getHAICHLog(dev_uid, year, month, day, fitType);
			}
		} else {
			if (isCurDate) {
				CPPPPIPCChannelManagement.getInstance().getHAICHLog(dev_uid, year, month, day, fitType);
			}
		}

	}

	private void initView() {
		dev_uid = getIntent().getStringExtra("uid");
		// mMyCamera and mdevice are looked up by the uid passed in the intent; mdevice supplies
		// the title and decides which channel manager is used.
		mMyCamera = CPPPPChannelManagement.getInstance().getexistCamera(dev_uid);
		mdevice = MainCameraFragment.getexistDevice(dev_uid);
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);

		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText(mdevice.nickName+"  "+getString(R.string.ShiJian));
		back.setVisibility(View.VISIBLE);
		rightIco = (ImageView) findViewById(R.id.right_image);
		rightIco.setImageResource(R.drawable.selector_playback_date_screen);

		rightIco.setOnClickListener(this);
		rightIco.setVisibility(View.VISIBLE);
		push_management_msg_lv = (ListView) findViewById(R.id.push_management_msg_lv);
		push_management_msg_lv.setAdapter(mAdapter);
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			timezoneViewHolder holder = null;
			if (convertView == null) {
				holder = new timezoneViewHolder();
				convertView = View.inflate(HAICHLogManagementInIpcActivity.this, R.layout.item_haich_log, null);
				holder.timezoneName = ((TextView) convertView.findViewById(R.id.timezoneName));
				holder.timezoneTime = ((TextView) convertView.findViewById(R.id.timezoneTime));
				holder.time_zone_change_rl = ((RelativeLayout) convertView.findViewById(R.id.time_zone_change_rl));
				convertView.setTag(holder);
			} else {
				holder = (timezoneViewHolder) convertView.getTag();
			}
			// The bounds check stops a stale row request from reading past dataList after the list
			// has been cleared.
			if (dataList.size() > 0 && position < dataList.size()) {
				HaichDeviceLogBean markitem = dataList.get(position);
				// Colour is chosen by log type: 18 gives blue_light, 0 through 8 red, 19 green,
				// and any other value black.
				if (markitem.getType() == 18) {
					holder.timezoneName.setTextColor(getResources().getColor(R.color.blue_light));
					holder.timezoneTime.setTextColor(getResources().getColor(R.color.blue_light));
				} else if (markitem.getType() >= 0 && markitem.getType() <= 8) {
					holder.timezoneName.setTextColor(getResources().getColor(R.color.red));
					holder.timezoneTime.setTextColor(getResources().getColor(R.color.red));
				} else if (markitem.getType() == 19) {
					holder.timezoneName.setTextColor(getResources().getColor(R.color.green));
					holder.timezoneTime.setTextColor(getResources().getColor(R.color.green));
				} else {
					holder.timezoneName.setTextColor(getResources().getColor(R.color.black));
					holder.timezoneTime.setTextColor(getResources().getColor(R.color.black));
				}

				holder.timezoneName.setText(markitem.getShowString());
				holder.timezoneTime.setText(markitem.getShowDateString());
			}

			return convertView;
		}

		class timezoneViewHolder {
			TextView timezoneName;
			TextView timezoneTime;
			RelativeLayout time_zone_change_rl;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_image:// 时间筛选
			// A fresh popup view, PopupWindow, wheel and checkboxes are built on every tap, so the
			// listeners below attach to new views each time.
			popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.haich_devicelog_choose_dialog, null);
			this.setPopupWindowDialog();
			ScreenInfo adapter;
			adapter = new ScreenInfo(this);
			wheelMain = new TimeWheelPicker(popupView, 0);
			wheelMain.screenHeight = adapter.getHeight();

			ck_alarm_event = (CheckBox) popupView.findViewById(R.id.ck_alarm_event);
			ck_all_event = (CheckBox) popupView.findViewById(R.id.ck_all_event);
			ck_system_event = (CheckBox) popupView.findViewById(R.id.ck_system_event);
			ck_enablealarm_event = (CheckBox) popupView.findViewById(R.id.ck_enablealarm_event);

			Calendar instanceTemp = Calendar.getInstance();
			instanceTemp.setTimeInMillis(System.currentTimeMillis());
			year = instanceTemp.get(Calendar.YEAR);
			// Unlike onResume and the confirm handler, this month is left zero-based exactly as
			// Calendar returns it before going to wheelMain.setDateTime.
			month = instanceTemp.get(Calendar.MONTH);
			day = instanceTemp.get(Calendar.DAY_OF_MONTH);
			hour = instanceTemp.get(Calendar.HOUR_OF_DAY);
			min = instanceTemp.get(Calendar.MINUTE);
			wheelMain.setDateTime(year, month, day, hour, min);
			if (mPopupWindowDialog != null) {
				mPopupWindowDialog.showAtLocation(push_management_msg_lv, Gravity.CENTER, 0, 0);
			}
			// All four boxes are cleared, then the one matching fitType is ticked; listeners are
			// attached only afterwards, so this initial state does not fire onCheckedChanged or
			// change fitType.
			ck_alarm_event.setChecked(false);
			ck_all_event.setChecked(false);
			ck_enablealarm_event.setChecked(false);
			ck_system_event.setChecked(false);
			switch (fitType) {
			case 0:// 所有日志
				ck_all_event.setChecked(true);
				break;
			case 1:
				ck_alarm_event.setChecked(true);
				break;
			case 2:
				ck_enablealarm_event.setChecked(true);
				break;
			case 3: // 系统日志
				ck_system_event.setChecked(true);
				break;
			default:
				break;

			}

			ck_all_event.setOnCheckedChangeListener(this);
			ck_system_event.setOnCheckedChangeListener(this);
			ck_enablealarm_event.setOnCheckedChangeListener(this);
			ck_alarm_event.setOnCheckedChangeListener(this);
			bottomBtn();

			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box acts like a radio button: ticking it unticks the other three. Those unticks
		// re-enter this method with isChecked false and set fitType to their own codes, but the
		// assignment in the outer call runs last. Example: with ck_all_event ticked, ticking
		// ck_alarm_event briefly sets fitType to 0 and then to 1.
		switch (buttonView.getId()) {
		case R.id.ck_all_event:// 所有日志
			if (isChecked) {
				ck_alarm_event.setChecked(false);
				ck_enablealarm_event.setChecked(false);
				ck_system_event.setChecked(false);
			}
			ck_all_event.setChecked(isChecked);
			// fitType is assigned even when the box is being unticked, so clearing the only ticked
			// box leaves fitType at that box's code.
			fitType = 0;
			break;
		case R.id.ck_enablealarm_event:
			if (isChecked) {
				ck_alarm_event.setChecked(false);
				ck_all_event.setChecked(false);
				ck_system_event.setChecked(false);
			}
			ck_enablealarm_event.setChecked(isChecked);
			fitType = 2;

			break;
		case R.id.ck_alarm_event:
			if (isChecked) {
				ck_all_event.setChecked(false);
				ck_enablealarm_event.setChecked(false);
				ck_system_event.setChecked(false);
			}
			ck_alarm_event.setChecked(isChecked);
			fitType = 1;
			break;
		case R.id.ck_system_event: // 系统日志
			if (isChecked) {
				ck_alarm_event.setChecked(false);
				ck_all_event.setChecked(false);
				ck_enablealarm_event.setChecked(false);
			}
			ck_system_event.setChecked(isChecked);
			fitType = 3;
			break;

		}

	}

	protected void setPopupWindowDialog() {
		determine = (Button) popupView.findViewById(R.id.textview_dialog_album);
		cacel = (Button) popupView.findViewById(R.id.textview_dialog_cancel);
		// Must run after popupView is inflated, because it looks up the two buttons inside it;
		// bottomBtn then wires those same buttons.
		mPopupWindowDialog = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);

		mPopupWindowDialog.update();
		// The background drawable and setOutsideTouchable together let a touch outside the popup
		// close it; 0x66000000 is a translucent black.
		mPopupWindowDialog.setBackgroundDrawable(new ColorDrawable(0x66000000));
		mPopupWindowDialog.setOutsideTouchable(true);
	}

	protected void bottomBtn() {
		determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择好时间
				long time = DateUtils.getLongTime("yyyy-MM-dd HH:mm", wheelMain.getDateText());
				Calendar instanceTemp = Calendar.getInstance();
				instanceTemp.setTimeInMillis(time);
				year = instanceTemp.get(Calendar.YEAR);
				month = instanceTemp.get(Calendar.MONTH) + 1;
				day = instanceTemp.get(Calendar.DAY_OF_MONTH);
				// Only the day of month is compared with mCurDay, so isCurDate is true whenever
				// the chosen day number equals today's.
				if (mCurDay != day) {
					isCurDate = false;
				} else {
					isCurDate = true;
				}
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
				// The list is emptied before the request so that rows from the previous query do
				// not mix with the new results.
				dataList.clear();
				mAdapter.notifyDataSetChanged();
				getHelper().showMessage("" + getText(R.string.ZhengZaiJiaZai));
				if (mdevice != null && mdevice.isNvrHost) {
					CPPPPChannelManagement.getInstance().getHAICHLog(dev_uid, year, month, day, fitType);
				} else {
					CPPPPIPCChannelManagement.getInstance().getHAICHLog(dev_uid, year, month, day, fitType);
				}

			}
		});
		cacel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}

			}

		});
	}

	public void setCallBack() {
		// Translates device results into mHandler messages: what 2 carries one parsed bean, 1
		// marks the end of that stream, 4 carries an intermediate raw packet and 3 carries the
		// final raw packet.
		GetHaichLogCallback_Manager.getInstance().setmCallback(new GetHaichLogbackInterface() {

			@Override
			public void getHaichUserList(HaichUserBean result, boolean isEnd) {

			}

			@Override
			public void GetLoginBeancallback(HaichDeviceLogBean result, boolean isEnd) {
				if (isEnd) {
					mHandler.sendEmptyMessage(1);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.obj = result;
					msg.what = 2;
					mHandler.sendMessage(msg);
				 
					Log.i("oop", result.getShowDateString()+"====="+result.getShowString());
				}

			}

			@Override
			public void delHaichUser(boolean isSuccess) {

			}

			@Override
			public void addHaichUser(boolean isSuccess) {

			}

			@Override
			public void getAllHaichLog(byte[] result, boolean isEnd) {
				if (isEnd) {
					Message msg = mHandler.obtainMessage();
					msg.obj = result;
					msg.what = 3;
					mHandler.sendMessage(msg);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.obj = result;
					msg.what = 4;
					mHandler.sendMessage(msg);
				}

			}
		});

	}

	/**
	 * Created without a looper argument, so it binds to the thread that builds the activity; all
	 * list and adapter changes therefore happen on that thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 历史报警记录获取完成
				mAdapter.notifyDataSetChanged();
				// The adapter is notified before the reversal, so the reversed order shows only on
				// the next redraw.
				Collections.reverse(dataList);
				break;
			case 2:// 获取到一条历史报警记录
				HaichDeviceLogBean sDeviceLogBean = (HaichDeviceLogBean) msg.obj;
				dataList.add(sDeviceLogBean);
				mAdapter.notifyDataSetChanged();
				break;
			case 3:
				byte[] logbyte = (byte[]) msg.obj;
				int contentLength = readContentLength(logbyte);
				if (contentLength > 0) {
					// 32-byte header followed by the content
					byte[] contentbyte = new byte[32 + contentLength];
					System.arraycopy(logbyte, 0, contentbyte, 0, contentbyte.length);
					String jsonString = PacketDecoder.decodeToString(0, contentbyte, contentbyte.length, lan);

					jiexiLog(jsonString, true);
				} else {
					// A final packet without content still ends the stream the same way as a
					// parsed one: notify, then reverse.
					mAdapter.notifyDataSetChanged();
					Collections.reverse(dataList);
				}
				break;
			case 4:// 获取到历史报警记录集合
				byte[] logbyte2 = (byte[]) msg.obj;
				int contentLength2 = readContentLength(logbyte2);
				if (contentLength2 > 0) {
					byte[] contentbyte = new byte[32 + contentLength2];
					System.arraycopy(logbyte2, 0, contentbyte, 0, contentbyte.length);
					String jsonString = PacketDecoder.decodeToString(0, contentbyte, contentbyte.length, lan);

					jiexiLog(jsonString, false);
					// Intermediate packets only append rows and refresh; reversal waits for the
					// final packet.
					mAdapter.notifyDataSetChanged();
				}

				break;
			default:
				break;
			}

		};
	};

	/**
	 * Reads a little-endian int at byte offset 8 of the 32-byte header. The result is 0 for null,
	 * for fewer than 32 bytes, or when the length exceeds the bytes after the header. Example: a
	 * 100-byte packet claiming 68 returns 68, while one claiming 69 returns 0. A negative value
	 * passes through, and callers treat it as empty.
	 */
	private static int readContentLength(byte[] packet) {
		if (packet == null || packet.length < 32) {
			return 0;
		}
		int length = Packet.byteArrayToInt_Little(packet, 8);
		return length > packet.length - 32 ? 0 : length;
	}

	/**
	 * Expects a JSON array of objects with time, event, other and type. Each object becomes a bean
	 * whose message is event alone, or event(other) when other is non-empty: event A with other B
	 * gives "A(B)". If any field is missing, a JSONException stops the loop, but beans added
	 * before it stay in dataList.
	 */
	public void jiexiLog(String jsonString, boolean isMore) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				sb.delete(0, sb.length());
				JSONObject obj = (JSONObject) jsonArray.get(i);
				String timeString = obj.getString("time");
				String eventString = obj.getString("event");
				String other = obj.getString("other");
				int type = obj.getInt("type");
				if (StringUtils.isEmpty(other)) {
					sb.append(eventString);
				} else {
					sb.append(eventString + "(" + other + ")");
				}
				HaichDeviceLogBean bean = new HaichDeviceLogBean();
				bean.setDayString(timeString);
				bean.setMsg(sb.toString());
				bean.setType((short) type);
				dataList.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// isMore is true only for the final packet, which gets the same end-of-stream notify and
		// reverse as what 1.
		if (isMore) {
			mAdapter.notifyDataSetChanged();
			Collections.reverse(dataList);
		}
	}
}
