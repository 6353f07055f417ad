/*
 * Shows a full-screen popup for filtering recorded events by time range, event type and record
 * source, then posts the chosen filter to a Handler. The constructor stores the initial times,
 * type and source, inflates the layout and calls initView, which fills the two time fields, the
 * device list and the checkbox groups. Tapping a time field opens a second popup with a time
 * wheel; that popup's confirm button writes the picked time back into the field and into starttime
 * or endtime. goNext validates the fields and sends message 1001 with the filter in a Bundle.
 * showSDCardInfoDialog may first show a storage-card notice, and its format option goes through
 * formatSDCard, whose result arrives in CallBack_SetFormatSDParamCallback.
 */
package com.sylato.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.BridgeService;
import com.sylato.EventDeviceShowUpActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.DateUtils;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.timewheeltools.ScreenInfo;
import kankan.wheel.widget.timewheeltools.TimeWheelPicker;

/**
 * Also registers as a BridgeService callback target, but only the format-SD result callback does
 * any work. Every other interface method is an empty body.
 */
public class PopEventScreening extends PopupWindow implements OnClickListener, OnCheckedChangeListener, BridgeService.CallBack_GSetSystemParmCallbackResult
{
	View parent, popupView;
	private View conentView, sd_nvr_divider;
	/**
	 * Holds the time-wheel popup that is built fresh on each tap of a time field. The dismiss
	 * listener in initView closes it together with this window.
	 */
	private PopupWindow mPopupWindowDialog;
	private Handler mHandler;
	private Context mContext;
	/**
	 * Event type codes as goNext sends them for the NVR source. The SD source uses its own codes
	 * for motion and alarm, as mapped in goNext and setmEventType.
	 */
	public static final int EVENT_TYPE_ALLDAY = 0;
	public static final int EVENT_TYPE_ALARM = 1;
	public static final int EVENT_TYPE_MOTON = 2;
	public static final int EVENT_TYPE_ALL = 255;
	public static final int EVENT_ORIGIN_NVR = 1;
	public static final int EVENT_ORIGIN_SD = 2;
	public static final int EVENT_VIDEO_TWO_RECORD = 5;
	/**
	 * mEventType and mEventOrigin hold the preset passed to the constructor and only seed the
	 * checkboxes. eventType and eventOrigin are recomputed from the checkboxes on each goNext.
	 */
	private int mEventType = -1;
	private EditText etStartTime;
	private EditText etEndTime;
	private ListView mLvDeviceList;
	private List<DeviceInfo> deviceInfos;
	private DeviceAdapter mAdapter;
	private int selectPosition = -1;
	private CheckBox ck_all_event;
	private CheckBox ck_day_event;
	private CheckBox ck_motion_event;
	private CheckBox io_alarm_event;
	private TimeWheelPicker wheelMain;
	private Button determine;
	private Button cacel;
	private int eventType = -1;
	private int eventOrigin = -1;
	private CheckBox nvr_file_checkbox;
	private CheckBox nvr_sd_card_checkbox;
	private PopupWindow popWindow;
	private ScrollView sc_event_search;
	private LinearLayout ll_event_search;
	private LinearLayout ll_device_list;
	private boolean isShowCameraList = true;
	private int mEventOrigin = -1;

	/**
	 * The time, type and origin fields must be stored before initView runs, because initView reads
	 * them to fill the time fields and preselect the checkboxes. A null activity leaves the window
	 * completely unset up.
	 */
	public PopEventScreening(Activity activity, View v, Handler handler, long startTime, long endTime, int type, int origin)
	{
		if (activity != null)
		{
			mEventType = type;
			mEventOrigin = origin;
			starttime = startTime;
			endtime = endTime;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conentView = inflater.inflate(R.layout.popup_screening_event, null);
			mContext = activity;
			this.parent = v;
			this.mHandler = handler;
			// Seeds the wheel fields with the current date and time. The time-field click handlers
			// overwrite them from starttime or endtime before showing the picker.
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			min = c.get(Calendar.MINUTE);

			setContentView(conentView);
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(false);
			this.update();
			ColorDrawable dw = new ColorDrawable(0x66000000);
			this.setBackgroundDrawable(dw);
			setAnimationStyle(R.style.AnimationPopEvent);
			initView();

			// Consuming ACTION_OUTSIDE by returning true keeps a tap outside the window from
			// reaching it. All other events pass through because false is returned.
			this.setTouchInterceptor(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
					{
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Hides the record-source row and its divider. The checkbox states are left unchanged, so
	 * goNext still reads whichever source box is checked.
	 */
	public void disSdCardPlane()
	{
		this.sd_nvr_divider.setVisibility(View.GONE);
		conentView.findViewById(R.id.nvr_sd_card_ll).setVisibility(View.GONE);
	}

	private void initView()
	{
		etStartTime = (EditText) conentView.findViewById(R.id.et_screening_starttime);
		sd_nvr_divider = conentView.findViewById(R.id.sd_nvr_divider);
		etStartTime.setOnClickListener(this);
		// A value under 1000 ms is treated as "not given". The end then defaults to now and the
		// start to one hour earlier. For example, now = 7,200,000 gives start = 7,200,000 -
		// 3,600,000 = 3,600,000.
		if (endtime < 1000)
		{
			endtime = System.currentTimeMillis();
		}
		if (starttime < 1000)
		{
			starttime = System.currentTimeMillis() - 60 * 60 * 1000;
		}
		String endTime = DateUtils.getStringTime(endtime, "yyyy-MM-dd HH:mm");
		String startTime = DateUtils.getStringTime(starttime, "yyyy-MM-dd HH:mm");
		etStartTime.setText(startTime);
		etEndTime = (EditText) conentView.findViewById(R.id.et_screening_endtime);
		etEndTime.setOnClickListener(this);
		etEndTime.setText(endTime);
		mLvDeviceList = (ListView) conentView.findViewById(R.id.lv_screening_device);
		// The adapter is built around the shared device list from MainCameraFragment. The list is
		// then sized to show every row at once, so it scrolls with the outer ScrollView instead of
		// on its own.
		deviceInfos = MainCameraFragment.DeviceList;
		mAdapter = new DeviceAdapter(deviceInfos);
		mLvDeviceList.setAdapter(mAdapter);
		setListViewHeightBasedOnChildren(mLvDeviceList);
		ck_all_event = (CheckBox) conentView.findViewById(R.id.ck_all_event);
		ck_day_event = (CheckBox) conentView.findViewById(R.id.ck_day_event);
		ck_motion_event = (CheckBox) conentView.findViewById(R.id.ck_motion_event);
		io_alarm_event = (CheckBox) conentView.findViewById(R.id.io_alarm_event);
		// The defaults are "all events" and the NVR source. The setEventOrigin and setmEventType
		// calls below may replace them, and the checkbox listener unchecks the other boxes in the
		// same group.
		ck_all_event.setChecked(true);
		ck_all_event.setOnCheckedChangeListener(this);
		ck_day_event.setOnCheckedChangeListener(this);
		ck_motion_event.setOnCheckedChangeListener(this);
		io_alarm_event.setOnCheckedChangeListener(this);
		conentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		conentView.findViewById(R.id.tv_confirm).setOnClickListener(this);
		ll_device_list = (LinearLayout) conentView.findViewById(R.id.ll_device_list);
		sc_event_search = (ScrollView) conentView.findViewById(R.id.sc_event_search);
		ll_event_search = (LinearLayout) conentView.findViewById(R.id.ll_event_search);

		nvr_file_checkbox = (CheckBox) conentView.findViewById(R.id.nvr_file_checkbox);
		nvr_file_checkbox.setChecked(true);
		nvr_sd_card_checkbox = (CheckBox) conentView.findViewById(R.id.nvr_sd_card_checkbox);
		nvr_file_checkbox.setOnCheckedChangeListener(this);
		nvr_sd_card_checkbox.setOnCheckedChangeListener(this);

		this.setOnDismissListener(new OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing())
				{
					mPopupWindowDialog.dismiss();
				}

			}
		});
		// setEventOrigin must run before setmEventType. setmEventType picks its mapping from
		// mEventOrigin, so a source other than NVR or SD leaves the type checkboxes at their
		// defaults.
		setEventOrigin(mEventOrigin);
		setmEventType(mEventType);

		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Sets the ListView height to the sum of its rows so it does not scroll by itself. Each row is
	 * measured with an unspecified size via measure(0, 0), and dividers are added between rows.
	 * Example: 3 rows of 48 px with 2 px dividers gives 144 + 2 * 2 = 148 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int height = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++)
		{
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			height += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Toggles the window: it shows below the anchor when hidden and dismisses when already
	 * showing. The adapter is told to redraw before showing so device online states are current.
	 */
	public void showPopupWindow(View parent)
	{
		if (!isShowing())
		{
			deviceInfos = MainCameraFragment.DeviceList;
			mAdapter.notifyDataSetChanged();
			showAsDropDown(parent, 0, 0);
		}
		else
		{
			dismiss();
		}
	}

	/**
	 * The flag also gates the device check in goNext. The list is only ever hidden here, never
	 * shown again.
	 */
	public void setIsShwoCameraList(boolean isShwoCameraList)
	{
		isShowCameraList = isShwoCameraList;
		if (mLvDeviceList != null && !isShwoCameraList)
		{
			ll_device_list.setVisibility(View.GONE);
		}
	}

	public void dismissPopupWindow(PopupWindow cPopupWindow)
	{
		if (cPopupWindow != null && cPopupWindow.isShowing())
		{
			cPopupWindow.dismiss();
		}
	}

	/**
	 * Lists the devices as name plus online or offline label. Tapping an online row records its
	 * position and UID, and the UID is later used by formatSDCard and the format callback.
	 */
	private class DeviceAdapter extends BaseAdapter
	{
		private List<DeviceInfo> deviceInfos;

		public DeviceAdapter(List<DeviceInfo> deviceInfos)
		{
			this.deviceInfos = deviceInfos;
		}

		@Override
		public int getCount()
		{
			// A null or empty list gives a count of 0, so getView is never asked for a row.
			if (deviceInfos != null && deviceInfos.size() > 0)
			{
				return deviceInfos.size();
			}
			return 0;
		}

		@Override
		public DeviceInfo getItem(int position)
		{
			if (deviceInfos != null && deviceInfos.size() > 0)
			{
				return deviceInfos.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			// The ViewHolder is stored in the row's tag, so a recycled row reuses its looked-up
			// views instead of calling findViewById again.
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = View.inflate(mContext, R.layout.item_devicelist_screening, null);
				holder = new ViewHolder();
				holder.deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
				holder.checkState = (ImageView) convertView.findViewById(R.id.rb_state);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final DeviceInfo device = getItem(position);
			if (device.online)
			{

				holder.deviceName.setText(device.nickName + "\t(" + mContext.getString(R.string.ZaiXian) + ")");
			}
			else
			{
				holder.deviceName.setText(device.nickName + "\t(" + mContext.getString(R.string.LiXian) + ")");
			}

			convertView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Offline devices cannot be selected and only show a toast. Otherwise the
					// selection image is moved, and selectPosition and uid are updated before the
					// adapter redraws.
					if (device.offline)
					{
						ToastUtils.showShort(mContext, mContext.getText(R.string.DangQianSheBeiBuZaiX));
					}
					else
					{
						((ImageView) parent.getChildAt(position).findViewById(R.id.rb_state)).setImageResource(R.drawable.guide_btn_choose_un);
						((ImageView) v.findViewById(R.id.rb_state)).setImageResource(R.drawable.guide_btn_choose);
						selectPosition = position;
						uid = device.UID;
						DeviceAdapter.this.notifyDataSetChanged();
					}

				}
			});

			return convertView;
		}

	}

	/**
	 * Row view cache for DeviceAdapter. divider_iv is never assigned in getView.
	 */
	class ViewHolder
	{
		TextView deviceName;
		ImageView checkState;
		View divider_iv;
	}

	/**
	 * Dispatches the cancel and confirm buttons and the two time fields. Each time-field tap
	 * inflates a new picker layout and a new popup, so no state from an earlier pick carries over
	 * except starttime and endtime.
	 */
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.tv_cancel:
				dismiss();
				break;
			case R.id.tv_confirm:
				goNext();
				break;
			case R.id.et_screening_starttime:
			{
				popupView = inflater.inflate(R.layout.choose_dialog, null);
				setPopupWindowDialog();
				// The casts to Activity assume the context passed to the constructor is an
				// Activity. ScreenInfo supplies the screen height that the time wheel needs for
				// sizing.
				ScreenInfo timeWheelHelper = new ScreenInfo((Activity) mContext);
				wheelMain = new TimeWheelPicker(popupView, 0);
				wheelMain.screenHeight = timeWheelHelper.getHeight();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(starttime);
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
				hour = c.get(Calendar.HOUR_OF_DAY);
				min = c.get(Calendar.MINUTE);
				// Calendar months are 0-based, so a start in March passes month 2 to the wheel.
				wheelMain.setDateTime(year, month, day, hour, min);
				if (mPopupWindowDialog != null)
				{
					mPopupWindowDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
				// showAtLocation does not block, so the parse on the next line reads the field's
				// text from before the pick. The newly chosen time is stored later by the confirm
				// handler wired in bottomBtn.
				bottomBtn((EditText) arg0);
				starttime = DateUtils.getLongTime("yyyy-MM-dd HH:mm", etStartTime.getText().toString());
			}
				break;
			case R.id.et_screening_endtime:
			{
				popupView = inflater.inflate(R.layout.choose_dialog, null);
				setPopupWindowDialog();
				ScreenInfo timeWheelHelper = new ScreenInfo((Activity) mContext);
				wheelMain = new TimeWheelPicker(popupView, 0);
				wheelMain.screenHeight = timeWheelHelper.getHeight();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(endtime);
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
				hour = c.get(Calendar.HOUR_OF_DAY);
				min = c.get(Calendar.MINUTE);
				wheelMain.setDateTime(year, month, day, hour, min);
				if (mPopupWindowDialog != null)
				{
					mPopupWindowDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
				bottomBtn((EditText) arg0);
				endtime = DateUtils.getLongTime("yyyy-MM-dd HH:mm", etEndTime.getText().toString());
			}
				break;
		}

	}

	/**
	 * Posting defers the scroll until after the pending layout pass, so the measured heights are
	 * current. The offset is inner height minus viewport height, clamped at 0. Example: 1200 - 800
	 * = 400 px. The Handler binds to the calling thread's Looper, so this must be called from a
	 * thread that has one, such as the UI thread.
	 */
	public static void scrollToBottom(final View scroll, final View inner)
	{
		Handler mHandler = new Handler();
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (scroll == null || inner == null)
				{
					return;
				}
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				if (offset < 0)
				{
					offset = 0;
				}
				scroll.scrollTo(0, offset);
			}
		});
	}

	int year, month, day, hour, min;
	long starttime, endtime;
	LayoutInflater inflater;

	/**
	 * Must run after popupView has been inflated, because the two buttons are looked up in it.
	 * bottomBtn relies on determine and cacel being set here.
	 */
	protected void setPopupWindowDialog()
	{
		determine = ((Button) popupView.findViewById(R.id.textview_dialog_album));
		cacel = ((Button) popupView.findViewById(R.id.textview_dialog_cancel));
		mPopupWindowDialog = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		ColorDrawable dw = new ColorDrawable(0x66000000);
		mPopupWindowDialog.setBackgroundDrawable(dw);
		mPopupWindowDialog.setOutsideTouchable(true);
	}

	/**
	 * The confirm handler copies the wheel's text into the tapped field and then re-parses it into
	 * starttime or endtime, chosen by the field's id. Cancel only closes the picker, so the field
	 * and its time stay as they were.
	 */
	protected void bottomBtn(final EditText etTime)
	{
		determine.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				etTime.setText(wheelMain.getDateText());
				if (etTime.getId() == R.id.et_screening_starttime)
				{
					starttime = DateUtils.getLongTime("yyyy-MM-dd HH:mm", etStartTime.getText().toString());
				}
				else if (etTime.getId() == R.id.et_screening_endtime)
				{
					endtime = DateUtils.getLongTime("yyyy-MM-dd HH:mm", etEndTime.getText().toString());
				}
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing())
					mPopupWindowDialog.dismiss();
			}
		});
		cacel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing())
					mPopupWindowDialog.dismiss();
			}
		});
	}

	/**
	 * Makes each group mutually exclusive: checking one box unchecks the others in its group.
	 * Unchecking sets a box to the same value, and setChecked does not fire the listener again for
	 * an unchanged state, so nothing recurses. Every box in a group can end up unchecked, and
	 * goNext reports that case with a toast.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
			case R.id.ck_all_event:
				if (isChecked)
				{
					ck_day_event.setChecked(false);
					ck_motion_event.setChecked(false);
					io_alarm_event.setChecked(false);
				}
				ck_all_event.setChecked(isChecked);
				break;
			case R.id.ck_day_event:
				if (isChecked)
				{
					ck_all_event.setChecked(false);
					ck_motion_event.setChecked(false);
					io_alarm_event.setChecked(false);
				}
				ck_day_event.setChecked(isChecked);
				break;
			case R.id.ck_motion_event:
				if (isChecked)
				{
					ck_all_event.setChecked(false);
					ck_day_event.setChecked(false);
					io_alarm_event.setChecked(false);
				}
				ck_motion_event.setChecked(isChecked);
				break;
			case R.id.io_alarm_event:
				if (isChecked)
				{
					ck_all_event.setChecked(false);
					ck_day_event.setChecked(false);
					ck_motion_event.setChecked(false);
				}
				io_alarm_event.setChecked(isChecked);
				break;
			case R.id.nvr_file_checkbox:
				if (isChecked)
				{
					nvr_sd_card_checkbox.setChecked(false);
				}
				nvr_file_checkbox.setChecked(isChecked);
				break;
			case R.id.nvr_sd_card_checkbox:
				if (isChecked)
				{
					nvr_file_checkbox.setChecked(false);
				}
				nvr_sd_card_checkbox.setChecked(isChecked);
				break;
		}

	}

	/**
	 * Values other than EVENT_ORIGIN_NVR and EVENT_ORIGIN_SD change nothing, so the NVR default
	 * from initView stays.
	 */
	public void setEventOrigin(int eventOrigin)
	{
		switch (eventOrigin)
		{
			case EVENT_ORIGIN_NVR:
				nvr_file_checkbox.setChecked(true);
				break;
			case EVENT_ORIGIN_SD:
				nvr_sd_card_checkbox.setChecked(true);
				break;
		}

	}

	/**
	 * The inverse of goNext's type mapping. With NVR, code 1 is alarm and code 2 is motion. With
	 * SD, code 1 is motion and code 4 is alarm. Unmatched codes, including EVENT_TYPE_ALLDAY,
	 * leave the current checkboxes unchanged.
	 */
	public void setmEventType(int eventType)

	{
		if (mEventOrigin == EVENT_ORIGIN_NVR)
		{
			switch (eventType)
			{
				case EVENT_TYPE_ALARM:
					io_alarm_event.setChecked(true);
					break;
				case EVENT_TYPE_MOTON:
					ck_motion_event.setChecked(true);
					break;
				case EVENT_TYPE_ALL:
					ck_all_event.setChecked(true);
					break;
			}
		}
		else if (mEventOrigin == EVENT_ORIGIN_SD)
		{
			// SD card events use 1 for motion and 4 for alarm
			switch (eventType)
			{
				case 1:
					ck_motion_event.setChecked(true);
					break;
				case 4:
					io_alarm_event.setChecked(true);
					break;
				case EVENT_TYPE_ALL:
					ck_all_event.setChecked(true);
					break;
			}

		}

	}

	/**
	 * Set by tapping a device row. It is the device that formatSDCard and the format callback act
	 * on.
	 */
	public String uid;

	/**
	 * Checks are made in this order: start empty, end empty, end not after start, device list,
	 * source, type. The first failure shows a toast and nothing is sent.
	 */
	public void goNext()
	{
		if (StringUtils.isEmpty(etStartTime.getText().toString()))
		{
			ToastUtils.showShort(mContext, mContext.getText(R.string.QingXianXuanZeKaiShiSJ));
		}
		else if (StringUtils.isEmpty(etEndTime.getText().toString()))
		{
			ToastUtils.showShort(mContext, mContext.getText(R.string.QingXianXuanZeJieShuSJ));
		}
		else if (etEndTime.getText().toString().compareTo(etStartTime.getText().toString()) <= 0)
		{
			ToastUtils.showShort(mContext, mContext.getText(R.string.JieShuShiJianBuNengXYKSSJ));
		}
		else if (isShowCameraList && ((EventDeviceShowUpActivity) mContext).mSelected_ipc_list.size() < 0)
		{
			ToastUtils.showShort(mContext, mContext.getText(R.string.SheBeiXuanZeBuZaiXSBBKXZ));
		}
		else
		{
			// The source must be chosen before the type, because the motion and alarm codes depend
			// on it. Example: motion with SD sends 1, and with NVR sends EVENT_TYPE_MOTON (2).
			if (nvr_file_checkbox.isChecked())
			{
				eventOrigin = EVENT_ORIGIN_NVR;
			}
			else if (nvr_sd_card_checkbox.isChecked())
			{
				eventOrigin = EVENT_ORIGIN_SD;
			}
			else
			{
				ToastUtils.showShort(mContext, mContext.getText(R.string.QingXuanZeYiGeShiJLY));
				return;
			}
			if (ck_all_event.isChecked())
			{
				eventType = EVENT_TYPE_ALL;

			}
			else if (ck_day_event.isChecked())
			{
				eventType = EVENT_TYPE_ALLDAY;
			}
			else if (ck_motion_event.isChecked())
			{
				if (eventOrigin == EVENT_ORIGIN_SD)
				{
					eventType = 1;
				}
				else
				{
					eventType = EVENT_TYPE_MOTON;
				}
			}
			else if (io_alarm_event.isChecked())
			{
				if (eventOrigin == EVENT_ORIGIN_SD)
				{
					eventType = 4;
				}
				else
				{
					eventType = EVENT_TYPE_ALARM;
				}
			}
			else
			{
				ToastUtils.showShort(mContext, mContext.getText(R.string.QingXuanZeYiGeShiJLX));
				scrollToBottom(sc_event_search, ll_event_search);
				return;
			}
			// The receiver gets what = 1001 with startTime and endTime in epoch millis, parsed
			// again from the fields, plus eventType and eventOrigin.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putLong("startTime", DateUtils.getLongTime("yyyy-MM-dd HH:mm", etStartTime.getText().toString()));
			data.putLong("endTime", DateUtils.getLongTime("yyyy-MM-dd HH:mm", etEndTime.getText().toString()));
			data.putInt("eventType", eventType);
			data.putInt("eventOrigin", eventOrigin);
			msg.setData(data);
			msg.what = 1001;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * value must have at least 7 entries, because indices 2 to 6 are read. The first positive
	 * entry, checked in the order 2, 3, 4, 5, 6, picks which notice is shown. If none is positive,
	 * goNext runs directly with no popup.
	 */
	public void showSDCardInfoDialog(final int[] value, View vv)
	{
		View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.dialog_device_del_sd, null);
		popWindow = new PopupWindow(popupWindowView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		TextView text_title = (TextView) popupWindowView.findViewById(R.id.text_title);
		TextView comfirm_del_device_content = (TextView) popupWindowView.findViewById(R.id.comfirm_del_device_content);
		TextView comfirm_del_device_content2 = (TextView) popupWindowView.findViewById(R.id.comfirm_del_device_content2);
		TextView comfirm_del_device_content3 = (TextView) popupWindowView.findViewById(R.id.comfirm_del_device_content3);
		TextView comfirm_del_device_content4 = (TextView) popupWindowView.findViewById(R.id.comfirm_del_device_content4);
		TextView sd_comfirm = (TextView) popupWindowView.findViewById(R.id.sd_comfirm);
		ImageView separator = (ImageView) popupWindowView.findViewById(R.id.separator);
		TextView comfirm_del_device_cancel = (TextView) popupWindowView.findViewById(R.id.comfirm_del_device_cancel);
		TextView comfirm_del_device_comfirm = (TextView) popupWindowView.findViewById(R.id.comfirm_del_device_comfirm);

		comfirm_del_device_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				popWindow.dismiss();
			}
		});
		// The format path is blocked while MainCameraFragment reports that a format is in
		// progress. Otherwise the confirmation alert is shown and this popup is closed.
		comfirm_del_device_comfirm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (MainCameraFragment.FormattingSD)
				{
					ToastUtils.showShort(mContext, mContext.getString(R.string.GeShiHuaZhong));
				}
				else
				{
					formatSDCard();
					popWindow.dismiss();
				}
			}
		});
		// The single confirm button continues to goNext only in the value[6] case. In the other
		// single-button cases it just closes the notice.
		sd_comfirm.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (value[6] > 0)
				{
					goNext();
				}
				popWindow.dismiss();
			}
		});
		popupWindowView.findViewById(R.id.tran_iv).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popWindow.dismiss();
			}
		});
		// The first outside touch only swaps in a second interceptor, and that one dismisses on
		// the next outside touch, so two outside taps are needed to close. Both interceptors
		// return false, so events still pass on.
		popWindow.setTouchInterceptor(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					popWindow.setTouchInterceptor(new OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
							{
								popWindow.dismiss();
							}
							return false;
						}
					});
				}
				return false;
			}
		});
		popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tran));
		// This branch keeps the title and both content lines from the layout and shows the cancel
		// and format buttons. The branches for value[3], value[4] and value[6] instead show one
		// message line with a single confirm button.
		if (value[2] > 0)
		{
			comfirm_del_device_content3.setVisibility(View.VISIBLE);
			comfirm_del_device_content4.setVisibility(View.VISIBLE);
			comfirm_del_device_cancel.setVisibility(View.VISIBLE);
			comfirm_del_device_comfirm.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			sd_comfirm.setVisibility(View.GONE);
			popWindow.showAtLocation(vv, Gravity.CENTER, 0, 0);
		}
		else if (value[3] > 0)
		{
			comfirm_del_device_content2.setVisibility(View.GONE);
			text_title.setVisibility(View.GONE);
			comfirm_del_device_content3.setVisibility(View.GONE);
			comfirm_del_device_content4.setVisibility(View.GONE);
			comfirm_del_device_cancel.setVisibility(View.GONE);
			comfirm_del_device_comfirm.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			sd_comfirm.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setText(R.string.SDKaXieCuoWu);
			popWindow.showAtLocation(vv, Gravity.CENTER, 0, 0);
		}
		else if (value[4] > 0)
		{
			comfirm_del_device_content2.setVisibility(View.GONE);
			text_title.setVisibility(View.GONE);
			comfirm_del_device_content3.setVisibility(View.GONE);
			comfirm_del_device_content4.setVisibility(View.GONE);
			comfirm_del_device_cancel.setVisibility(View.GONE);
			comfirm_del_device_comfirm.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			sd_comfirm.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setText(R.string.SDKaDuCuoWu);
			popWindow.showAtLocation(vv, Gravity.CENTER, 0, 0);
		}
		else if (value[5] > 0)
		{
			comfirm_del_device_content3.setVisibility(View.GONE);
			comfirm_del_device_content4.setVisibility(View.GONE);
			comfirm_del_device_cancel.setVisibility(View.GONE);
			comfirm_del_device_comfirm.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			sd_comfirm.setVisibility(View.VISIBLE);
			text_title.setText(R.string.SDKaSunHuai);
			comfirm_del_device_content.setText(R.string.SheBeiJianCeDaoSDKYSHWFLXJ);
			comfirm_del_device_content2.setText(R.string.BoFangQingZiXiJianC);
			popWindow.showAtLocation(vv, Gravity.CENTER, 0, 0);
		}
		else if (value[6] > 0)
		{
			comfirm_del_device_content2.setVisibility(View.GONE);
			text_title.setVisibility(View.GONE);
			comfirm_del_device_content3.setVisibility(View.GONE);
			comfirm_del_device_content4.setVisibility(View.GONE);
			comfirm_del_device_cancel.setVisibility(View.GONE);
			comfirm_del_device_comfirm.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
			sd_comfirm.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setVisibility(View.VISIBLE);
			comfirm_del_device_content.setText(R.string.KuaiManLeDangQianZhuangTWFGLX);
			popWindow.showAtLocation(vv, Gravity.CENTER, 0, 0);
		}
		else
		{
			goNext();
		}
	}

	/**
	 * The empty overrides here and below only satisfy the BridgeService callback interface and
	 * ignore their data.
	 */
	@Override
	public void CallBack_Get_Updatefileinfo(String did, UpdateType UID)
	{

	}

	/**
	 * Asks for confirmation, then sends the format command for the selected device uid. The result
	 * comes back through CallBack_SetFormatSDParamCallback, not here.
	 */
	private void formatSDCard()
	{
		new AlertDialog.Builder(mContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle(mContext.getText(R.string.JingGao))
				.setMessage(mContext.getText(R.string.GeShiHuaMingLingJiangYQCSDCardNSYSJJX))
				.setPositiveButton(mContext.getText(R.string.QueDing), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						CPPPPChannelManagement.getInstance().FormatSD(uid, 0);
					}
				}).setNegativeButton(mContext.getText(R.string.QuXiao), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				}).show();
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String user1, String user2, int resolution, int channel, int mic, int speaker,
			int io_input, int io_output, int compress, int tcp, int p2p, int relay, int video, int exter_mic, int ptz, int dish, int emaphore,
			int upgrade, int zoom_in, int preset_point, int auto_cruise, int user_cruise, int pir, int arming, int record_video,
			int record_image, int parameter, int relay_type, int wifi_quality)
	{

	}

	@Override
	public void callBack_PushEventData(String did, byte[] eventData, int alarmType, int enableMotion, int enableExtIo, int enablePanaddic,
			int motionSwitch, int extIoSwitch, int panaddicSwitch, int defenceOn)
	{

	}

	@Override
	public void CallBackGetWIFIList(String did, byte[] byteAPlist, int AP_mount)
	{

	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String did, byte[] bt_heatdata, int week_day_type)
	{

	}

	@Override
	public void CallBackCameraAdvanceInfo(String did, String user1, String user2, int resolution, int channel, int mic, int speaker, int io_input,
			int io_output, int compress, int tcp, int p2p, int relay, int video, int exter_mic, int ptz, int dish, int emaphore, int upgrade,
			int zoom_in, int preset_point, int auto_cruise, int user_cruise, int pir, int arming, int record_video, int record_image,
			int parameter, int relay_type, byte[] advance_struct, String resolution_aviable,
			String video_mode, String video_compress, String alarm_mode, String record_type, int is_Support_New_GetFun)
	{

	}

	@Override
	public void CallBack_ProcessEventSensorReport(String did, byte[] event, int date1, int date2, int date3, int date4, int date5, int date6,
			int isSetSD)
	{

	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did, int status, int error)
	{

	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean ret)
	{

	}

	@Override
	public void CallBack_DelSensorToPreset(boolean ret)
	{

	}

	@Override
	public void callBack433Data(String did, byte[] data433Array, int switchCount, int lightCount, int cameraCount, int receiverCount,
			int recordIndex, int recordCount, int isSetSD)
	{

	}

	@Override
	public void CallBack_SetMICParamCallback(String did, int switchValue, int result)
	{

	}

	@Override
	public void CallBack_SetSpeakParamCallback(String did, int switchValue, int result)
	{

	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int result, int id)
	{

	}

	@Override
	public void CallBack_SetIRParamCallback(String did, int switchValue, int result)
	{

	}

	@Override
	public void CallBack_SetIRLedParamCallback(String did, int switchValue, int result)
	{

	}

	@Override
	public void CallBack_SetPIRParamCallback(String did, int switchValue, int result)
	{

	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String did, int switchValue, int result)
	{

	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int format, int result)
	{

	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int format, int result)
	{

	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int sensor, int result)
	{

	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int switchVaule, int result)
	{

	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String did, int switchVaule, int result)
	{

	}

	@Override
	public void CallBack_SetWifiParamCallback(String did, int switchVaule, int result)
	{

	}

	/**
	 * The result is handled on the UI thread so the toast and flag update run there whatever
	 * thread delivers the callback. A result of 0 marks a format as in progress, which blocks a
	 * second format request, and asks the device for advanced info when a uid is selected. Any
	 * other result only shows a failure toast.
	 */
	@Override
	public void CallBack_SetFormatSDParamCallback(String did, final int result, int status)
	{
		Activity a = (Activity) mContext;
		a.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (result == 0)
				{
					ToastUtils.showLong(mContext, mContext.getString(R.string.GeShiHuaZhong));
					MainCameraFragment.setFormattingSD(true);
					if (!StringUtils.isEmpty(uid))
					{
						CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(uid, 0);
					}
				}
				else
				{
					ToastUtils.showLong(mContext, mContext.getString(R.string.GeShiHuaShiBai));
				}
			}
		});
	}

	@Override
	public void getWifiState(String did, int state, int quality)
	{

	}

	@Override
	public void getNvrDeviceInfoCallback(String did, String swVersion, String nvrType, String cameraType, String diskVolume, String ip, String port,
			byte[] relayNo)
	{

	}

	@Override
	public void callBackIpcAllConfiguration(boolean isConfiguration)
	{

	}

	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo info)
	{

	}
}
