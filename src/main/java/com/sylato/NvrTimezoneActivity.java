/*
 * Shows a list of time zones from a string-array resource and lets the user read or change the
 * zone on the device whose UID comes in the launching intent. onResume registers a callback with
 * NvrSetting_Manager and then asks CPPPPChannelManagement for the current zone. Callback results
 * become messages on mTzHandler, which updates the highlighted row, shows toasts or closes the
 * screen. mTimezoneIndex is shared between the callback, the handler and the adapter, and decides
 * which row is drawn highlighted and which tap is ignored.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.UpdateType;
import com.sylato.manager.NvrSetting_Manager;
import com.sylato.manager.callbackif.NvrSettingInterface;
import com.sylato.util.LogHelper;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

public class NvrTimezoneActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back;
	private TextView title;
	/**
	 * Stays null until initView runs, which is why the adapter's getCount checks for null.
	 */
	private String[] timeZoneList;

	private ListView timezonelistview;
	ListAdapter mListAdapter = new ListAdapter();
	/**
	 * Starts at 0, so the first row is highlighted until the device replies.
	 */
	int mTimezoneIndex;
	String dev_uid;
	UpdateType mUpdateType;

	@SuppressLint("HandlerLeak")
	Handler mTzHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 and arg2 carry the device's hour and hundredths-of-hour minute, and
			// mTimezoneIndex already holds the index the device sent.
			case 100:
				int updateIndex = timeSelect(msg.arg1, msg.arg2);
				// The device's index is replaced by the matched one only when both the hour digits
				// and the minute digits of the two entries differ, and only when both indices are
				// valid array positions.
				if ((updateIndex >= 0)
						&& (mTimezoneIndex >= 0)
						&& (mTimezoneIndex < timeZoneList.length)
						&& (Integer.parseInt(""
								+ timeZoneList[updateIndex].subSequence(6, 8)) != Integer
								.parseInt(""
										+ timeZoneList[mTimezoneIndex]
												.subSequence(6, 8)))
						&& (Integer.parseInt(""
								+ timeZoneList[updateIndex].subSequence(9, 11)) != Integer
								.parseInt(""
										+ timeZoneList[mTimezoneIndex]
												.subSequence(9, 11)))) {
					mTimezoneIndex = updateIndex;
				}
				// A negative index from the device leaves the list position and colours unchanged.
				if (mTimezoneIndex >= 0) {
					timezonelistview.setSelection(mTimezoneIndex);
					mListAdapter.notifyDataSetChanged();
				}
				break;
			case 101:
				showToast(R.string.HuoQuShuJuShiBai);
				break;
			case 102:
				showToast(R.string.XiuGaiChengGong);
				finish();
				break;
			case 103:
				showToast(R.string.XiuGaiShiBai);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ShiQu);
		setContentView(R.layout.activity_select_timezone_list);

		dev_uid = getIntent().getStringExtra("dev_uid");
		if (dev_uid == null) {
			ToastUtils.showShort(this, getString(R.string.ShuJuYiChang));
			finish();
		} else {
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callback is registered before the request on the last line of this method, so the
		// reply has a listener when it arrives.
		NvrSetting_Manager.getInstance().setmCallback(new NvrSettingInterface() {
			
			@Override
			public void setNvrTimeZone(boolean result) {
				if (result)
					mTzHandler.sendEmptyMessage(102);
				else
					mTzHandler.sendEmptyMessage(103);
			}
			
			@Override
			public void setNvrChildRecordType(boolean result) {
			}
			
			@Override
			public void setConversionNvrChannelResult(String UID, boolean result) {
			}
			
			@Override
			public void searchEventList(String did, com.sylato.bean.EventInfo lEventInfo,
					boolean endFlag) {
			}
			
			@Override
			public void getNvrTimeZone(int hour, int minute, int bShowGMT) {
				// All three values at -1 mean the read failed.
				if ((hour==-1)&&(minute==-1)&&(bShowGMT==-1)) {
					mTzHandler.sendEmptyMessage(101);
				} else{
					Message msg = new Message();
					msg.arg1 = hour;
					msg.arg2 =  minute;
					msg.what = 100;
					// The index is stored before the message is sent, so the handler sees it when
					// it compares entries.
					mTimezoneIndex = bShowGMT;
					mTzHandler.sendMessage(msg);
				}
				
			}
			
			@Override
			public void getNvrChildRecordType(int ch, int type, boolean result) {
			}
		});
		CPPPPChannelManagement.getInstance().getNvrTimeZone(dev_uid);
	}

	// Returns the list index whose offset matches the given hour and
	// minute (minute in hundredths of an hour), or -1 if none does.
	private int timeSelect(int hour, int minute) {
		int i;
		for (i = 0; i < timeZoneList.length; i++) {
			int timehour = Integer.parseInt(""
					+ timeZoneList[i].subSequence(6, 8));
			int timeminute = Integer.parseInt(""
					+ timeZoneList[i].subSequence(9, 11));
			int realtimehour;
			// The first 34 entries subtract 12 from the parsed hour and the rest add 12. For
			// example, an hour field of "05" gives 7 at index 10 but 17 at index 40.
			if (i < 34) {
				realtimehour = Math.abs(timehour - 12);
			} else {
				realtimehour = Math.abs(timehour + 12);
			}
			// Converts minutes to hundredths of an hour: 30 gives 50 and 45 gives 75, and any
			// fraction is dropped by the int cast.
			int realtiemminute = (int) (timeminute * 100.0F / 60.0F);
			if ((hour == realtimehour) && (minute == realtiemminute))
				return i;
		}
		return -1;
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.ShiQu));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.left_ll).setOnClickListener(this);

		timezonelistview = (ListView) findViewById(R.id.timezonelistview);
		// Tapping a list item only closes the screen, while a zone change is started by the row
		// layout's own click listener set in getView.
		timezonelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long arg3) {
				finish();
			}
		});

		timeZoneList = getResources().getStringArray(R.array.TimeZoneList);
		timezonelistview.setAdapter(mListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_ll:
			finish();
			break;
		}
	}

	class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return timeZoneList == null ? 0 : timeZoneList.length;
		}

		@Override
		public Object getItem(int position) {
			return timeZoneList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new timezoneViewHolder();
				convertView = View.inflate(NvrTimezoneActivity.this,
						R.layout.item_time_zone, null);

				holder.timezoneName = (TextView) convertView
						.findViewById(R.id.timezoneName);
				holder.timezoneTime = (TextView) convertView
						.findViewById(R.id.timezoneTime);
				holder.time_zone_change_rl = (RelativeLayout) convertView
						.findViewById(R.id.time_zone_change_rl);
				convertView.setTag(holder);
			} else {
				holder = (timezoneViewHolder) convertView.getTag();
			}
			// Each entry is split at character 13: the first 13 characters are shown as the time
			// text and the remainder as the name.
			String timezone = timeZoneList[position];
			holder.timezoneTime.setText(""
					+ timezone.subSequence(0, 13));
			holder.timezoneName.setText(""
					+ timezone.subSequence(13, timezone.length()));
			holder.time_zone_change_rl.setTag(position);
			holder.time_zone_change_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the row that is already current sends nothing.
					if (position == mTimezoneIndex) {
						return;
					}
					LogHelper.v("test", "mTimezoneIndex ="+ mTimezoneIndex + "   position =" + position);
					int timehour = Integer.parseInt(""
							+ timeZoneList[position].subSequence(6, 8));
					int timeminute = Integer.parseInt(""
							+ timeZoneList[position].subSequence(9, 11));
					int realtimehour;
					if (position < 34) {
						realtimehour = Math.abs(timehour - 12);
					} else {
						realtimehour = Math.abs(timehour + 12);
					}
					int realtiemminute = (int) (timeminute * 100.0F / 60.0F);
					// Uses the same hour and minute conversion as timeSelect and also sends the
					// row position. The result comes back through setNvrTimeZone, which closes the
					// screen on success.
					CPPPPChannelManagement.getInstance().setNvrTimeZone(
							dev_uid, realtimehour, realtiemminute, position);
				}
			});
			// Recycled views are recoloured on every bind, so a row that was once current does not
			// keep the highlight.
			if (mTimezoneIndex == position) {
				holder.timezoneName.setTextColor(getResources().getColor(
						R.color.blue_light));
				holder.timezoneTime.setTextColor(getResources().getColor(
						R.color.blue_light));
			} else {
				holder.timezoneName.setTextColor(getResources().getColor(
						R.color.grgray));
				holder.timezoneTime.setTextColor(getResources().getColor(
						R.color.grgray));
			}
			return convertView;
		}

		/**
		 * Holds the holder for the row being bound and is overwritten on each getView call.
		 */
		timezoneViewHolder holder;

		class timezoneViewHolder {
			TextView timezoneName;
			TextView timezoneTime;
			RelativeLayout time_zone_change_rl;
		}
	}
}
