/*
 * Lets the user edit when a fingerprint-lock user is valid: which weekdays repeat, and either the
 * whole day or a custom start–end range in minutes. onCreate reads the device and user beans from
 * the intent, builds the weekday and time-range option lists, and shows the current values.
 * Tapping either row opens one popup whose list and hour/minute pickers edit shared fields.
 * Confirm saves the previous values, changes the bean and sends it with editFingerLockUser. The
 * callback registered in onResume posts 1113 or 1114 to mHandler, which either updates the text or
 * restores the saved values.
 */
package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.adapter.SmartLockRepeatTimeAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FingerLockBean;
import com.sylato.bean.Fixation;
import com.sylato.manager.FingerLockUserManagerCallback;
import com.sylato.manager.callbackif.FingerLockUserManagerInterface;
import com.sylato.util.DateUtils;
import com.sylato.util.ToastUtils;
import com.sylato.widget.DatePiView;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class SmartLockSelectFingerLockAgingTimeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView left_iv;
	private RelativeLayout repeat_rl, time_rl;
	private TextView repeat_tv, time_tv, title_tv;
	private ListView repeat_time_lv;
	private PopupWindow mRepeatTimePopWindow;
	private LinearLayout timepick_ll;
	
	private SmartLockRepeatTimeAdapter mSmartLockRepeatTimeAdapter;
	
	/**
	 * Replaced in initData by the week string array. Its order fixes the index-to-bit mapping:
	 * bits 1 to 6 map to indexes 0 to 5, and bit 0 maps to index 6.
	 */
	private String[] mStrArray = new String[7];
	/**
	 * One Fixation per weekday label; the isSelect flags are the working selection the repeat
	 * popup toggles before confirm.
	 */
	private List<Fixation> mRepeatTimeList = new ArrayList<Fixation>();
	/**
	 * Holds exactly two entries: index 0 is the whole-day option and index 1 is the custom option.
	 * onItemClick keeps at most one of them selected.
	 */
	private List<Fixation> mTimeRangeList = new ArrayList<Fixation>();
	private DeviceInfo mDeviceInfo;
	private FingerLockBean mCurSelectedFingerLockUser;
	/**
	 * isRepeatTime and isTimeType record which row opened the popup. isTimePick is true while the
	 * custom-range option is chosen.
	 */
	private boolean isRepeatTime;
	private boolean isTimePick;
	private boolean isTimeType;	//time类型   选择重复时间或时间范围
	
	private List<String> dataHours = new ArrayList<String>();
	private List<String> dataMin = new ArrayList<String>();
	/**
	 * "HH:mm" strings, changed live by the picker listeners and split at ':' each time the popup
	 * opens.
	 */
	private String startTime = "00:00";
	private String endTime = "00:00";
	/**
	 * Two-digit picker values that the confirm button parses into minutes since midnight.
	 */
	private String mStartDialogHour;
	private String mStartDialogMin;
	private String mEndDialogHour;
	private String mEndDialogMin;
	
	/**
	 * sb is the text shown in repeat_tv. mSelectSb is the pending label built by setRepeatTime or
	 * setWeekText, copied into sb only on success. mSundaySB collects the bit-0 label so it lands
	 * at the end.
	 */
	private StringBuilder sb = new StringBuilder();
	private StringBuilder mSundaySB = new StringBuilder();
	private StringBuilder mSelectSb = new StringBuilder();
	private int bWeek;
	/**
	 * Bean values captured just before each send, written back if the device reports failure.
	 */
	private int mPrevWeek;
	private long mPrevStartTimeMin;
	private long mPrevEndTimeMin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_lock_aging_time);
		Bundle bundle = this.getIntent().getExtras();
		mDeviceInfo = (DeviceInfo) bundle.getSerializable("mDeviceInfo");
		
		mCurSelectedFingerLockUser = (FingerLockBean) bundle.getSerializable("FingerLockBean");
		
		CPPPPIPCChannelManagement.getInstance().setSleepTime(mDeviceInfo.UID, 200);

		// initData must run first, because initView shows sb, which initRepeatTime fills.
		initData();
		initView();
	}
	
	public void initData() {
		mStrArray = getResources().getStringArray(R.array.week_zhou_time);
		for (int i = 0; i < mStrArray.length; i++) {
			Fixation mFixation = new Fixation();
			mFixation.time = mStrArray[i];
			mRepeatTimeList.add(mFixation);
		}
		initRepeatTime();
		Fixation mFixation = new Fixation();
		mFixation.time = getResources().getString(R.string.QuanTianHou);
		Fixation time_mFixation = new Fixation();
		time_mFixation.time = getResources().getString(R.string.ZiDingYi);
		// 0 to 1440 minutes (24 × 60) means the whole day; any other range is treated as custom.
		if (mCurSelectedFingerLockUser.uStartTimeMin == 0 && mCurSelectedFingerLockUser.uEndTimeMin == 1440) {
			mFixation.isSelect = true;
			isTimePick = false;
		} else {
			time_mFixation.isSelect = true;
			isTimePick = true;
		}
		mTimeRangeList.add(mFixation);
		mTimeRangeList.add(time_mFixation);
		//小时和分钟的数据
		for (int i = 0; i < 60; i++) {
			if (i < 24) {
				dataHours.add(i < 10 ? "0" + i : "" + i);
			}
			dataMin.add(i < 10 ? "0" + i : "" + i);
		}
	}
	
	public void initView() {
		((View)findViewById(R.id.title_line)).setVisibility(View.GONE);
		left_iv = (ImageView) this.findViewById(R.id.back);
		left_iv.setImageResource(R.drawable.selector_back_img);
		left_iv.setVisibility(View.VISIBLE);
		TextView titleTx = (TextView) this.findViewById(R.id.title);
		titleTx.setText(getString(R.string.XuanZeShiXiaoShiJian));

		this.findViewById(R.id.left_ll).setOnClickListener(this);
		
		repeat_rl = (RelativeLayout) findViewById(R.id.repeat_rl);
		time_rl = (RelativeLayout) findViewById(R.id.time_rl);
		repeat_tv = (TextView) findViewById(R.id.repeat_tv);
		repeat_tv.setText(sb);
		time_tv = (TextView) findViewById(R.id.time_tv);
		
		repeat_rl.setOnClickListener(this);
		time_rl.setOnClickListener(this);

		mSmartLockRepeatTimeAdapter = new SmartLockRepeatTimeAdapter(this);
		
		if (mCurSelectedFingerLockUser.uStartTimeMin == 0 && mCurSelectedFingerLockUser.uEndTimeMin == 1440) {
			time_tv.setText(R.string.QuanTianHou);		
		} else {
			// Minutes are multiplied by 60 to give seconds; for example, 510 becomes 30600. The
			// popup later splits these strings at ':', so the result must contain one.
			startTime = DateUtils.localSecToTimeNoSec(mCurSelectedFingerLockUser.uStartTimeMin * 60);
			endTime = DateUtils.localSecToTimeNoSec(mCurSelectedFingerLockUser.uEndTimeMin * 60);
			time_tv.setText(startTime + "-" + endTime);		
		}		
	}
	
	/**
	 * Rebuilds sb and the weekday flags from the saved bWeek. For example, 0x03 selects index 6
	 * (bit 0) and index 0 (bit 1), so sb reads "<index 0 label> <index 6 label>". Bits above 6 are
	 * ignored.
	 */
	public void initRepeatTime() {
		sb.delete(0, sb.length());
		mSundaySB.delete(0, mSundaySB.length());
		boolean have_bAction_info;
		have_bAction_info = setWeekText(mCurSelectedFingerLockUser.bWeek);
		if (!have_bAction_info) {
			// Each flag is cleared before it is tested, so selections left over from a cancelled
			// popup are discarded.
			for (int i = 0; i <= 6; i++) {
				int k = mCurSelectedFingerLockUser.bWeek >> i & 0x1;	//一位一位的，先拿到低位的
				if (i == 0) {	//因为周日放在0位，所以-1
					Fixation fixation = mRepeatTimeList.get(6);
					fixation.isSelect = false;
					if (k == 1) {
						fixation.isSelect = true;
						mSundaySB.append(fixation.time);
					}
					
				} else {
					Fixation fixation = mRepeatTimeList.get(i - 1);
					fixation.isSelect = false;
					if (k == 1) {
						fixation.isSelect = true;
						sb.append((fixation.time) + " ");
					}
				}
			}
			sb.append(mSundaySB);
		} else {
			// Mask recognised as every day: setWeekText has already selected all entries and built
			// the combined label.
			sb.append(mSelectSb);
		}
	}
	
	/**
	 * Selects indexes begin to end inclusive and clears the rest; (0, 6) selects all seven.
	 */
	public void setmRepeatTimeList(int begin, int end) {
		for (int i = 0; i < mRepeatTimeList.size(); i++) {	//区间内的选中，其余取消
			if (i >= begin && i <= end) {
				mRepeatTimeList.get(i).isSelect = true;
			} else {
				mRepeatTimeList.get(i).isSelect = false;
			}
		}
	}
	
	/**
	 * Only 0x7f (bits 0 to 6) or -1 (a byte 0xff widened to int) count as every day; these replace
	 * mSelectSb with the range label. Any other mask leaves mSelectSb as it was and returns false.
	 */
	public boolean setWeekText(int bWeek) {
		boolean have_bAction_info = false;

		switch (bWeek) {
		case 0xffffffff:
		case 0x7f:
			setmRepeatTimeList(0,6);
			mSelectSb.delete(0, mSelectSb.length());
			mSelectSb.append(getResources().getString(R.string.ZhouYi) + getResources().getString(R.string.Zhi) + getResources().getString(R.string.ZhouRi) );
			have_bAction_info = true;
			break;
		default:
			break;
		}
		return have_bAction_info;
	}
	
	/**
	 * Converts the selected flags back into a mask. Indexes 0 to 5 set bits 1 to 6, and index 6
	 * sets bit 0; for example, indexes 0 and 6 give 0x02 | 0x01 = 0x03. The label lists the chosen
	 * days with trailing spaces, unless the mask is 0x7f.
	 */
	public void setRepeatTime() {
		mSelectSb.delete(0, mSelectSb.length());
		bWeek = 0;
		for (int i = 0; i < mRepeatTimeList.size(); i++) {
			Fixation fixation = mRepeatTimeList.get(i);
			if (fixation.isSelect) {
				mSelectSb.append(fixation.time + " ");
				switch (i) {
				case 0:
					bWeek |= 1<<1;
					break;
				case 1:
					bWeek |= 1<<2;
					break;
				case 2:
					bWeek |= 1<<3;
					break;
				case 3:
					bWeek |= 1<<4;
					break;
				case 4:
					bWeek |= 1<<5;
					break;
				case 5:
					bWeek |= 1<<6;
					break;
				case 6:
					bWeek |= 1<<0;
					break;

				default:
					break;
				}
			}
		}

		setWeekText(bWeek);

		// The bean is changed before the device answers. The display is updated only when message
		// 1113 arrives.
		mCurSelectedFingerLockUser.bWeek= (byte) bWeek;
		mCurSelectedFingerLockUser.editTimeWeek(bWeek);
		CPPPPIPCChannelManagement.getInstance().editFingerLockUser(mDeviceInfo.UID, mCurSelectedFingerLockUser);
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure: restores the three values saved by the confirm button and pushes them back
			// into the bean. The on-screen text was never changed, so it needs no reset.
			case 1114:
				//修改失败
				mCurSelectedFingerLockUser.bWeek = (byte) mPrevWeek;
				mCurSelectedFingerLockUser.uStartTimeMin = (int) mPrevStartTimeMin;
				mCurSelectedFingerLockUser.uEndTimeMin = (int) mPrevEndTimeMin;
				mCurSelectedFingerLockUser.editTimeWeek(mPrevWeek);
				mCurSelectedFingerLockUser.editTimeStartEnd(mCurSelectedFingerLockUser.uStartTimeMin, mCurSelectedFingerLockUser.uEndTimeMin);
				ToastUtils.show(SmartLockSelectFingerLockAgingTimeActivity.this, R.string.XiuGaiShiBai, Toast.LENGTH_SHORT);
				break;
			case 1113:
				//修改成功
				if (isRepeatTime == true) {
					sb.delete(0, sb.length());
					sb.append(mSelectSb);
					repeat_tv.setText(mSelectSb);
				} else if (isTimePick == true) {
					time_tv.setText(startTime+ "-" +endTime);
				}
				
				ToastUtils.show(SmartLockSelectFingerLockAgingTimeActivity.this, R.string.XiuGaiChengGong, Toast.LENGTH_SHORT);				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Only editFingerLockUser is handled. It posts to mHandler so the UI work runs on the
	 * handler's thread, the one that built the activity.
	 */
	public void setCallback() {
		FingerLockUserManagerCallback.getInstance().setCallback(new FingerLockUserManagerInterface() {

			@Override
			public void getFingerLockUsersList(boolean success, FingerLockBean userInfo) {
			}

			@Override
			public void addFingerLockUser(boolean success, int errCode) {

			}

			@Override
			public void editFingerLockUser(boolean success) {
				if (success) {
					mHandler.sendEmptyMessage(1113);
				} else {
					mHandler.sendEmptyMessage(1114);
				}
				
			}

			@Override
			public void delFingerLockUser(boolean success) {
			}

			@Override
			public void openLockCallback(boolean success) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen's listener with the shared callback manager each time it resumes.
		setCallback();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repeat_rl:
			isRepeatTime = true;
			isTimeType = false;
			// Reloads the flags from the saved mask, so the popup starts from the device's current
			// weekdays.
			initRepeatTime();
			showRepeatTimeSelectPopwindow(isRepeatTime);
			break;
		case R.id.time_rl:
			isRepeatTime = false;
			isTimeType = true;
			showRepeatTimeSelectPopwindow(isRepeatTime);
			break;
		case R.id.left_ll:
			// Returns the bean's current week mask and minute range with result code 112; the back
			// key does the same.
			Intent intent = new Intent();
			intent.putExtra("bWeek", mCurSelectedFingerLockUser.bWeek);
			intent.putExtra("startTime", mCurSelectedFingerLockUser.uStartTimeMin);
			intent.putExtra("endTime", mCurSelectedFingerLockUser.uEndTimeMin);
			this.setResult(112, intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("bWeek", mCurSelectedFingerLockUser.bWeek);
			intent.putExtra("startTime", mCurSelectedFingerLockUser.uStartTimeMin);
			intent.putExtra("endTime", mCurSelectedFingerLockUser.uEndTimeMin);
			this.setResult(112, intent);
			this.finish();
		}
		// Still calls super after finish, so the key's default handling also runs.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Throws NumberFormatException on non-digit text. Picker values are always zero-padded digits.
	 */
	private int stringToInt(String str){
		return Integer.valueOf(str);
	}
	
	/**
	 * Builds a new full-screen, focusable popup on each call. The list and picker views it creates
	 * are stored in fields that its listeners read later.
	 */
	public void showRepeatTimeSelectPopwindow(final boolean isRepeatTime) {
		View view = LayoutInflater.from(SmartLockSelectFingerLockAgingTimeActivity.this).inflate(R.layout.dialog_smart_lock_repeat_time, null);
		mRepeatTimePopWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		mRepeatTimePopWindow.setContentView(view);
		mRepeatTimePopWindow.setOutsideTouchable(true);
		
		view.findViewById(R.id.close_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In custom-time mode with the pickers showing, cancel steps back to the option
				// list instead of closing.
				if (isTimeType) {
					if (isTimePick && timepick_ll.getVisibility() == View.VISIBLE) {
						title_tv.setText(R.string.QingXuanZeShiJian);
						repeat_time_lv.setVisibility(View.VISIBLE);
						timepick_ll.setVisibility(View.GONE);
					} else {
						mRepeatTimePopWindow.dismiss(); // 取消
					}
				} else {
					mRepeatTimePopWindow.dismiss(); // 取消
				}
			}
		});

		view.findViewById(R.id.comfirm_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 确定
				mPrevWeek = mCurSelectedFingerLockUser.bWeek;
				mPrevStartTimeMin = mCurSelectedFingerLockUser.uStartTimeMin;
				mPrevEndTimeMin = mCurSelectedFingerLockUser.uEndTimeMin;
				if (isRepeatTime) {
					setRepeatTime();
					repeat_time_lv.setVisibility(View.VISIBLE);
					timepick_ll.setVisibility(View.GONE);
					mRepeatTimePopWindow.dismiss();
				} else if (isTimeType) {
					if (isTimePick) {
						// Custom time is a two-step confirm: the first press swaps the list for
						// the pickers, and the second press sends.
						if (timepick_ll.getVisibility() == View.GONE) {
							title_tv.setText(R.string.ZiDingYiShiJian);
							repeat_time_lv.setVisibility(View.GONE);
							timepick_ll.setVisibility(View.VISIBLE);
						} else {
							// Minutes since midnight; for example, 08:30 gives 8 × 60 + 30 = 510.
							int startTimeSec = stringToInt(mStartDialogHour) * 60 + stringToInt(mStartDialogMin);
							int endTimeSec = stringToInt(mEndDialogHour) * 60 + stringToInt(mEndDialogMin);
							mCurSelectedFingerLockUser.uStartTimeMin = startTimeSec;
							mCurSelectedFingerLockUser.uEndTimeMin = endTimeSec;
							mCurSelectedFingerLockUser.editTimeStartEnd(mCurSelectedFingerLockUser.uStartTimeMin, mCurSelectedFingerLockUser.uEndTimeMin);
							CPPPPIPCChannelManagement.getInstance().editFingerLockUser(mDeviceInfo.UID, mCurSelectedFingerLockUser);
							mRepeatTimePopWindow.dismiss();
						}
					} else {
						// Whole day sends 0 to 1440 and updates time_tv at once, without waiting
						// for the device result.
						time_tv.setText(R.string.QuanTianHou);
						mCurSelectedFingerLockUser.uStartTimeMin = 0;
						mCurSelectedFingerLockUser.uEndTimeMin = 1440;
						mCurSelectedFingerLockUser.editTimeStartEnd(mCurSelectedFingerLockUser.uStartTimeMin, mCurSelectedFingerLockUser.uEndTimeMin);
						CPPPPIPCChannelManagement.getInstance().editFingerLockUser(mDeviceInfo.UID, mCurSelectedFingerLockUser);
						mRepeatTimePopWindow.dismiss();
					}
				}
			}
		});
		
		// These fields are read by the cancel and confirm listeners above only when clicked, so
		// assigning them here is early enough.
		timepick_ll = (LinearLayout) view.findViewById(R.id.timepick_ll);
		
		repeat_time_lv = (ListView) view.findViewById(R.id.repeat_time_lv);
		repeat_time_lv.setAdapter(mSmartLockRepeatTimeAdapter);
		repeat_time_lv.setOnItemClickListener(this);
		
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		if (isRepeatTime) {
			title_tv.setText(R.string.ChongFu);
		} else if (isTimeType) {
			title_tv.setText(R.string.QingXuanZeShiJian);
		}
		
		DatePiView start_hours_pv = (DatePiView) view.findViewById(R.id.start_hours_pv);
		start_hours_pv.setmTextSize(50);
		DatePiView start_min_pv = (DatePiView) view.findViewById(R.id.start_min_pv);
		start_min_pv.setmTextSize(50);
		DatePiView end_hours_pv = (DatePiView) view.findViewById(R.id.end_hours_pv);
		end_hours_pv.setmTextSize(50);
		DatePiView end_min_pv = (DatePiView) view.findViewById(R.id.end_min_pv);
		end_min_pv.setmTextSize(50);
		
		start_hours_pv.setData(dataHours);
		start_min_pv.setData(dataMin);
		end_hours_pv.setData(dataHours);
		end_min_pv.setData(dataMin);
		
		// Loads the dialog values from the current range, so confirming without moving a picker
		// resends it unchanged.
		mStartDialogHour = startTime.substring(0, startTime.indexOf(":"));
		mStartDialogMin = startTime.substring(startTime.indexOf(":") + 1);
		mEndDialogHour = endTime.substring(0, endTime.indexOf(":"));
		mEndDialogMin = endTime.substring(endTime.indexOf(":") + 1);
		
		start_hours_pv.setSelected(Integer.parseInt(mStartDialogHour));
		start_min_pv.setSelected(Integer.parseInt(mStartDialogMin));
		end_hours_pv.setSelected(Integer.parseInt(mEndDialogHour));
		end_min_pv.setSelected(Integer.parseInt(mEndDialogMin));
		
		//开始时间
		start_hours_pv.setOnSelectListener(new DatePiView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// Compares candidate times in seconds (hour × 3600 + minute × 60). For example,
				// end 09:00 is 32400 and start 10:00 is 36000, so the change is refused with a
				// toast and startTime keeps its old value. Equal times pass, because the test is a
				// strict less-than.
				if (stringToInt(endTime.substring(0, endTime.indexOf(":"))) * 3600 + stringToInt(endTime.substring(endTime.indexOf(":") + 1)) * 60 < stringToInt(text) * 3600 + stringToInt(startTime.substring(startTime.indexOf(":") + 1)) * 60) {
					ToastUtils.showShort(SmartLockSelectFingerLockAgingTimeActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
				} else {
					startTime = text + ":" + startTime.substring(startTime.indexOf(":") + 1);
					mStartDialogHour = text;
				}
			}
		});
		//结束时间
		end_hours_pv.setOnSelectListener(new DatePiView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				//结束时间小于开始时间(分钟)
				if (stringToInt(text) * 3600 + stringToInt(endTime.substring(endTime.indexOf(":") + 1)) * 60 < stringToInt(startTime.substring(0, startTime.indexOf(":"))) * 3600 + stringToInt(startTime.substring(startTime.indexOf(":") + 1)) * 60) {
					ToastUtils.showShort(SmartLockSelectFingerLockAgingTimeActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
				} else {
					endTime = text + ":" + endTime.substring(endTime.indexOf(":") + 1);
					mEndDialogHour = text;
				}
			}
		});
		//开始时间
		start_min_pv.setOnSelectListener(new DatePiView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				//结束时间小于开始时间(分钟)
				if (stringToInt(endTime.substring(0, endTime.indexOf(":"))) * 3600 + stringToInt(endTime.substring(endTime.indexOf(":") + 1)) * 60 < stringToInt(startTime.substring(0, startTime.indexOf(":"))) * 3600 + stringToInt(text) * 60) {
					ToastUtils.showShort(SmartLockSelectFingerLockAgingTimeActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
				} else {
					startTime = startTime.substring(0, startTime.indexOf(":")) + ":" + text;
					mStartDialogMin = text;
				}
			}
		});
		//结束时间
		end_min_pv.setOnSelectListener(new DatePiView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				//结束时间小于开始时间(分钟)
				if (stringToInt(endTime.substring(0, endTime.indexOf(":"))) * 3600 + stringToInt(text) * 60 < stringToInt(startTime.substring(0, startTime.indexOf(":"))) * 3600 + stringToInt(startTime.substring(startTime.indexOf(":") + 1)) * 60) {
					ToastUtils.showShort(SmartLockSelectFingerLockAgingTimeActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
				} else {
					endTime = endTime.substring(0, endTime.indexOf(":")) + ":" + text;
					mEndDialogMin = text;
				}
			}
		});
		
		// Both modes share one adapter; only the backing list changes.
		if (isRepeatTime) {
			mSmartLockRepeatTimeAdapter.setData(mRepeatTimeList);
		} else {
			mSmartLockRepeatTimeAdapter.setData(mTimeRangeList);
		}
		
		mRepeatTimePopWindow.showAtLocation((View) findViewById(R.id.root_ll), Gravity.CENTER, 0, 0);
	}

	/**
	 * In repeat mode a tap simply toggles the weekday. In time mode, selecting one option clears
	 * the other and sets isTimePick by comparing the label with the custom-option string.
	 * Deselecting leaves both cleared and isTimePick unchanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isRepeatTime) {
			Fixation fixation = mRepeatTimeList.get(position);
			fixation.isSelect = !fixation.isSelect;
		} else {
			Fixation fixation = mTimeRangeList.get(position);
			fixation.isSelect = !fixation.isSelect;
			if (fixation.isSelect) {
				if (getResources().getString(R.string.ZiDingYi).equals(fixation.time)) {
					mTimeRangeList.get(0).isSelect = false;
					isTimePick = true;
				} else {
					mTimeRangeList.get(1).isSelect = false;
					isTimePick = false;
				}
			}
		}
		mSmartLockRepeatTimeAdapter.notifyDataSetChanged();
	}
}
