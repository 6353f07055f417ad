/*
 * Fills the five wheels of a date-time dialog and reads them back. setDateTime must run first. It
 * finds the wheels in the given view, gives each a list of Integers, and selects the passed values
 * as offsets: year minus 1990, day minus 1, and month, hour and minute as they are. getDateText
 * turns the selected offsets back into a "yyyy-MM-dd HH:mm" string. A type other than 0 hides the
 * hour and minute wheels and returns them as 00:00. screenHeight is read only in setDateTime, so
 * callers set it before that call.
 */
package kankan.wheel.widget.timewheeltools;

import android.view.View;

import com.wise.brasalix.R;

import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapter.ArrayWheelAdapter;

/**
 * 日期时间滚轮：弹框里的年、月、日、时、分五个 WheelView（月份与 Calendar 一样从 0 开始）
 */
public class TimeWheelPicker {
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** 屏幕高度，用来算滚轮字体大小 */
	public int screenHeight;
	/** 0：日期加时间 */
	private int type;

	public TimeWheelPicker(View view, int type) {
		this.view = view;
		this.type = type;
	}

	/**
	 * 弹出日期时间选择器
	 * @param month 0-11
	 */
	public void setDateTime(int year, int month, int day, int hour, int minute) {
		// 字号取屏幕高度的 3%（像素），换成 sp
		float scaledDensity = view.getResources().getDisplayMetrics().scaledDensity;
		// Integer division happens before the multiplication. For 1920 px at scaledDensity 3: 1920
		// / 100 = 19, times 3 = 57, divided by 3 gives 19. For 480 px at 1.5: 4 * 3 / 1.5 = 8,
		// raised to 12 below. A screenHeight of 0 gives 18.
		int textSize = screenHeight > 0 ? (int) ((screenHeight / 100) * 3 / scaledDensity) : 18;
		if (textSize < 12) {
			textSize = 12;
		}

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setViewAdapter(adapter(START_YEAR, END_YEAR, "%d", textSize));
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setViewAdapter(adapter(1, 12, "%02d", textSize));
		// The month wheel holds 1 to 12, so a 0-based month selects its own label directly: month
		// 0 shows 1.
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setViewAdapter(adapter(1, 31, "%02d", textSize));
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (type == 0) {
			wv_hours.setViewAdapter(adapter(0, 23, "%02d", textSize));
			wv_hours.setCurrentItem(hour);
			wv_mins.setViewAdapter(adapter(0, 59, "%02d", textSize));
			wv_mins.setCurrentItem(minute);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	/**
	 * @return 选中的时间 "yyyy-MM-dd HH:mm"（日超出当月天数时取当月最后一天）
	 */
	public String getDateText() {
		int year = wv_year.getCurrentItem() + START_YEAR;
		int month = wv_month.getCurrentItem();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() followed by set(year, month, 1) fixes the day at 1 and zeroes the time, so
		// getActualMaximum measures the chosen month and not one rolled over from today's date.
		calendar.set(year, month, 1);
		// The day wheel always offers 31 days. Day 31 in February 2023 gives min(31, 28), so the
		// result is "2023-02-28 ...".
		int day = Math.min(wv_day.getCurrentItem() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		int hour = type == 0 ? wv_hours.getCurrentItem() : 0;
		int minute = type == 0 ? wv_mins.getCurrentItem() : 0;
		// Locale.US keeps the digits ASCII whatever the device language.
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
	}

	private ArrayWheelAdapter<Integer> adapter(int min, int max, String format, int textSize) {
		// Items run from min to max inclusive: 1990 to 2100 gives 111 entries, and 0 to 59 gives
		// 60.
		Integer[] items = new Integer[max - min + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = min + i;
		}
		ArrayWheelAdapter<Integer> adapter = new ArrayWheelAdapter<Integer>(view.getContext(), items, format);
		adapter.setTextSize(textSize);
		return adapter;
	}
}
