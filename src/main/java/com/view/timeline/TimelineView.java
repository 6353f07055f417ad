/*
 * Draws a wide, horizontally scrollable timeline whose measured width spans several screen widths,
 * depending on the time unit and the number of days shown. onMeasure sets the major and minor tick
 * spacing from the screen width. drawContent then paints the recording bitmap as vertical bars,
 * then the alarm bitmap in the alarm colour, and then the major ticks with time or date labels and
 * the minor ticks. Each BitMapTimeData holds a start time in seconds and one bit per minute, most
 * significant bit first. The selected year, month and day together with viewDayLong give the day
 * start used to align the bitmaps, and hasNoteAt and nextNoteTime read the same recording bitmap.
 */
package com.view.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.sylato.bean.BitMapTimeData;
import com.sylato.util.LogHelper;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimelineView extends View {
	/**
	 * Filters which layers drawContent paints: -1 shows both, 0 or 2 show only recordings, and 13
	 * shows only alarms. The default byte value 0 therefore shows only the recording layer.
	 */
	private byte currentEventType;
	int screenWidth;
	int screenHeight;
	private static final int MODE_DAY_INDEX = 1;
	private static final int TEXT_SIZE_DP = 12;                    
	private static final int HIDE_HOUR_COUNT = 6;
	/**
	 * onMeasure replaces this with a quarter of the screen width; it is the spacing between major
	 * ticks and their labels.
	 */
	float nodeWidthHide = 120;// 每个显示小时时间轴上的节点宽度

	BitMapTimeData noteInfoData = new BitMapTimeData(); // 录像时间bitmap位图数据
	BitMapTimeData noteInfoAlarmData =new BitMapTimeData(); // 报警时间bitmap位图数据

	/**
	 * onMeasure sets this to a fifth of the major spacing; it is the spacing of the shorter minor
	 * ticks.
	 */
	float nodeTickWidth = 120;// 小刻度的宽度
	float scrollOffset = 0;
	/**
	 * getTheDayStartTime moves the first shown midnight back by (viewDayLong - 1) days, and
	 * onMeasure makes the view wider as this grows.
	 */
	private int viewDayLong = 1; // 视图长度  1day 2day：48 hours
	
	private float density;
	private int lineTopY;
	private int lineInset = 10;
	
	private int alarmTopY = 20;
	
	private static final float MINUTE_UNIT = 60f;
	
	private static final int HALF_HOUR_STEP = 30;
	
	
	private int tickHeight = 20;
	private int labelHeight;
	Context context;

	/**
	 * Exposes the multiplier that onMeasure applies to the measured width.
	 */
	public int getSCREEN_SHOW_HOURNODE_DIVIDER_NUM() {
		return hoursDividerNum;
	}


    private static final int QUARTER_DIVISOR = 4;

    private static final int MIN_VIEW_DAYS = 1;

    private static final int UNIT_TYPE_ZERO = 0;

    private static final int UNIT_TYPE_BLOCK = 2;

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "MM/dd";

    public static final int SECONDS_PER_DAY = 24 * 60 * 60;
	
	public static int getShowHidehourTime() {
		return HIDE_HOUR_COUNT;
	}

	/**
	 * In the bitmap loops only 0 and 1 draw per-minute bars and only 2 draws per-byte bars; the
	 * label code treats any value other than 0 or 1 like 2.
	 */
	int timeUnit = 0;// 0:half hour 1:hour 2:day

	public int getViewDayLong() {
		return viewDayLong;
	}

	/**
	 * Any value of 1 or less is clamped to 1, so the start day is never moved forward past the
	 * selected date.
	 */
	public void setViewDayLong(int viewDayHour) {
		if(viewDayHour <= MIN_VIEW_DAYS) {
			viewDayHour = MIN_VIEW_DAYS;
		}
		viewDayLong = viewDayHour;
	}

	public int getCurrentMonth() {
		return currentMonth;
	}

	/**
	 * The month is 1-based here, as in setToToday. The computed midnight is only logged, because
	 * getTheDayStartTime recomputes it from the fields on every call.
	 */
	public void setCurrentMonth(int currentMonth) {
		this.currentMonth = currentMonth;
		String dayString = String.format("%d-%d-%d 00:00:00", currentYear, currentMonth, currentDay);
		long dayStart = parseDateTime(dayString);
		LogHelper.d("","getLongTimeDefault   dayStartTime ="+(int)(dayStart/1000)+"  dayString:"+dayString);
	}

	public int getCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(int currentDay) {
		this.currentDay = currentDay;
		String dayString = String.format("%d-%d-%d 00:00:00", currentYear, currentMonth, currentDay);
		long dayStart = parseDateTime(dayString);
		LogHelper.d("","getLongTimeDefault   dayStartTime ="+(int)(dayStart/1000)+"  dayString:"+dayString);
	}

	public int getCurrentYear() {
		return currentYear;
	}

	public void setCurrentYear(int currentYear) {
		this.currentYear = currentYear;
		String dayString = String.format("%d-%d-%d 00:00:00", currentYear, currentMonth, currentDay);
		long dayStart = parseDateTime(dayString);
		LogHelper.d("","getLongTimeDefault   dayStartTime ="+(int)(dayStart/1000)+"  dayString:"+dayString);
	}

	int currentYear;
	int currentMonth;
	int currentDay;

	private int hoursDividerNum = 1;

	/**
	 * The width multiplier is chosen as 36, 6 or 1 by time unit; onMeasure repeats this choice, so
	 * a later setTimeUnit applies at the next measure. viewHeight stays 300 until onDraw reads the
	 * real height.
	 */
	public TimelineView(Context context, int timeUnit) {
		super(context);
		this.context = context;
		this.timeUnit = timeUnit;
		viewHeight = 300;
		
		if (timeUnit == 0) {
			hoursDividerNum = 36;
		} else if (timeUnit == 1) {
			hoursDividerNum = 6;
		} else {
			hoursDividerNum = 1;
		}
		
	}

	public int getTimeUnit() {
		return timeUnit;
	}

	/**
	 * Requests neither layout nor redraw, so hoursDividerNum and the measured width change only at
	 * the next onMeasure.
	 */
	public void setTimeUnit(int timeUnit) {
		this.timeUnit = timeUnit;
	}

	/**
	 * 返回隐藏时间段最小分辨率的宽度
	 * 
	 * @return
	 */
	public float getNodeWidthHide() {
		return nodeWidthHide;
	}
	
	/**
	 * 测量高度时会调用这个方法
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size recorded by super is overwritten below by setMeasuredDimension.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获取窗口管理器
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// 获取屏幕宽高
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		
		// With a 1080 px screen, major ticks fall every 270 px and minor ticks every 54 px.
		nodeWidthHide = screenWidth / 4f;
		nodeTickWidth = nodeWidthHide / 5f;
		if (timeUnit == 0) {
			hoursDividerNum = 36;
		} else if (timeUnit == 1) {
			hoursDividerNum = 6;
		} else {
			hoursDividerNum = 1;
		}
		if(timeUnit == 0||timeUnit == 1)
		{
			// The integer division happens before /4f. With viewDayLong 1 and timeUnit 1, (24+6)/6
			// = 5, and 5/4 * 6 = 7.5 screens, or 8100 px at a 1080 px width. timeUnit 0 gives 1.25
			// * 36 = 45 screens.
			this.setMeasuredDimension((int) (((viewDayLong * 24+HIDE_HOUR_COUNT)/HIDE_HOUR_COUNT / 4f * hoursDividerNum)* screenWidth), heightMeasureSpec);
		}else{
			// With one day, (24+24)/6 = 8, and 8/4 * 1 = 2 screens, matching 24 hours at 6 hours
			// per quarter screen plus the leading 12 hours.
			this.setMeasuredDimension((int) (((viewDayLong * 24+24)/HIDE_HOUR_COUNT / 4f * hoursDividerNum)* screenWidth), heightMeasureSpec);
		}
		
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Caches the density that drawContent uses for text size and insets.
		this.density = getContext().getResources().getDisplayMetrics().density;
		super.onLayout(changed, l, t, r, b);
	}

	private int viewHeight;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Re-read on every draw so that the vertical proportions in drawContent follow the actual
		// size.
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		drawContent(canvas);

	}

	float viewWidth;
	int unusedIntG;
	int unusedIntH;
	int unusedIntI;
	int unusedIntM;
	int unusedIntN;

	/**
	 * 画主要的内容
	 * 
	 * @param canvas
	 */
	private void drawContent(Canvas canvas) {
		// With a 300 px height this gives lineTopY 214, alarmTopY 85, tickHeight 75 and
		// labelHeight 50.
		lineTopY = viewHeight * 5 / 7;
		alarmTopY = viewHeight * 2 / 7;
		tickHeight = (int) (viewHeight / 4f);
		labelHeight = (int) (viewHeight / 6f);

		Paint firstMainPaint = new Paint();
		firstMainPaint.setStrokeWidth(2);
		if(UIFuntionUtil.isKeeperplus()) {
			firstMainPaint.setColor(context.getResources().getColor(R.color.bg5));
		}else {
			firstMainPaint.setColor(context.getResources().getColor(R.color.color_less_text_timeline));
		}


		float nodeNum = viewWidth / nodeWidthHide;

		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TEXT_SIZE_DP * density);
		if(UIFuntionUtil.isKeeperplus()) {
			textPaint.setColor(context.getResources().getColor(R.color.bg5));
		}else {
			textPaint.setColor(context.getResources().getColor(R.color.color_less_text_timeline));
		}

		  TextPaint hourTextPaint  = new TextPaint(
				TextPaint.ANTI_ALIAS_FLAG);

		  hourTextPaint.setTextSize(TEXT_SIZE_DP * density);
		  hourTextPaint.setColor(Color.rgb(255, 125, 0));

		// Midnight of the first shown day, in seconds; used to build the date labels.
		int dayStartTime = getTheDayStartTime();
		
		  Paint drawNotePaint = new Paint();

		  drawNotePaint.setStrokeWidth(2);
			if(UIFuntionUtil.isKeeperplus()) {
				drawNotePaint.setColor(context.getResources().getColor(R.color.skin_text_color));
			}else {
				drawNotePaint.setColor(context.getResources().getColor(R.color.color_less_blue_timeline));
			}


		//录像
		if (noteInfoData != null && (currentEventType == -1 || currentEventType == 2 || currentEventType == 0)) {

			int starttime = noteInfoData.starttime;
			// A positive difference means the bitmap starts before the shown day, so whole minutes
			// are skipped. If the bitmap starts 100 minutes early, minuteSub becomes 100, which
			// gives startByte 12 and bit offset 4. If it starts at or after the day start, drawing
			// begins at byte 0, bit 0.
			int minuteSub = getTheDayStartTime() - starttime;
			int startByte = 0;
			int beginTempBit = 0;
			if(minuteSub > 0){
				minuteSub = minuteSub / 60;

				startByte = minuteSub / 8;
				int beginBit = minuteSub % 8;

				beginTempBit = beginBit;
			}
			int k = beginTempBit;
			float lineWidth;
			// Width of one bar: per minute for units 0 and 1, and per 8-minute byte for unit 2. At
			// 1080 px this is 27, 4.5 or 6 px, which puts exactly 10 minutes, 60 minutes or 6
			// hours in each major interval.
			if(timeUnit == 0){
				lineWidth = screenWidth / (HALF_HOUR_STEP * 4f/3);
			}else if(timeUnit == 1){
				lineWidth = screenWidth / 240f;
			}else{
				lineWidth = screenWidth / (1440f) * 8;
			}
			
			drawNotePaint.setStrokeWidth(lineWidth);	
			
			boolean isFirst = true;

			for (int i = startByte; i < noteInfoData.bytes; i++) {
				// Draws one bar per non-zero byte, so any recorded minute in an 8-minute group
				// fills it. The 2-interval offset lines the bar up with the midnight label at i =
				// 2.
				if(timeUnit == 2 ){
					if(noteInfoData.dataBitMap[i] != 0){
						float startX =  (lineWidth * (i-startByte))+ 2 * getNodeWidthHide();
						// With isKeeperplus the bars run down to half the height; otherwise they
						// stop above the label band.
						canvas.drawLine(startX, UIFuntionUtil.isKeeperplus()?lineInset*density:lineInset*density, startX, UIFuntionUtil.isKeeperplus()?viewHeight/2:(viewHeight - getPaddingBottom() - labelHeight-lineInset*density), drawNotePaint);
					}
				}else{
					int beginBit = 0;
					// Only the first byte starts at the bit offset k; every later byte is read
					// from bit 0.
					if(isFirst){
						isFirst = false;
						beginBit = k;
					}
					for (int j = beginBit; j < 8; j++) {

						// Bit j of byte i is minute 8*i + j after starttime, reading the most
						// significant bit first.
						int numNote = (noteInfoData.dataBitMap[i] >> (7 - j)) & 1;
						float startX;
						if (numNote == 1) {
							if(timeUnit == 0){
								 // The offset of 18 major intervals matches the midnight label at
								 // i = 18. The bar for minute m after the day start then sits at
								 // (m + 1) * lineWidth past it, because the k term cancels the bit
								 // offset of the first byte.
								 startX =  getNodeWidthHide()*6/2f*6 + (lineWidth * (8 * (i-startByte) + (j+1)))-(lineWidth * k);
								canvas.drawLine(
										startX, UIFuntionUtil.isKeeperplus()?lineInset*density:lineInset*density, startX,  UIFuntionUtil.isKeeperplus()?viewHeight/2:(viewHeight - getPaddingBottom() - labelHeight-lineInset*density), drawNotePaint);
							}else if(timeUnit == 1){
								 // The offset of 3 major intervals matches the midnight label at i
								 // = 3 for the hourly unit.
								 startX =  getNodeWidthHide()*3 + (lineWidth * (8 * (i-startByte) + (j+1)))-(lineWidth*k);
								canvas.drawLine(
										startX,  UIFuntionUtil.isKeeperplus()?lineInset*density:lineInset*density, startX, UIFuntionUtil.isKeeperplus()?viewHeight/2:(viewHeight - getPaddingBottom() - labelHeight-lineInset*density), drawNotePaint);
							}
						}
					}
				}
			}
		}

		//报警
		Paint alarmNotePaint = new Paint();
		alarmNotePaint.setStrokeWidth(2);
		alarmNotePaint.setColor(context.getResources().getColor(R.color.color_less_alarm_timeline));
		// Uses the same minute-to-x mapping as the recording layer, but reads the alarm bitmap and
		// is shown only for -1 or 13.
		if (noteInfoAlarmData != null && (currentEventType == -1 ||currentEventType == 13)) {

			int starttime = noteInfoAlarmData.starttime;
			int minuteSub = getTheDayStartTime() - starttime;
			int startByte = 0;
			int beginTempBit = 0;
			if(minuteSub>0){
				minuteSub = minuteSub / 60;

				startByte = minuteSub / 8;
				int beginBit = minuteSub % 8;

				beginTempBit = beginBit;
			}
			
			int k = beginTempBit;

			float lineWidth;
			if(timeUnit == 0){
				lineWidth = screenWidth / (HALF_HOUR_STEP * 4f/3);
			}else if(timeUnit == 1){
				lineWidth = screenWidth / 240f;
			}else{
				lineWidth = screenWidth / (1440f) * 8;
			}
			alarmNotePaint.setStrokeWidth(lineWidth);	
			
			boolean isFirst = true;
			for (int i = startByte; i < noteInfoAlarmData.bytes; i++) {
				if(timeUnit == 2 ){
					if(noteInfoAlarmData.dataBitMap[i] != 0){
						float startX =  (lineWidth * (i-startByte))+ 2 * getNodeWidthHide();
						canvas.drawLine(startX, UIFuntionUtil.isKeeperplus()?lineInset*density:lineInset*density, startX, UIFuntionUtil.isKeeperplus()?viewHeight/2:(viewHeight - getPaddingBottom() - labelHeight-lineInset*density), alarmNotePaint);
					}
				}else{
					
					int beginBit = 0;
					if(isFirst){
						isFirst = false;
						beginBit = k;
					}
					for (int j = beginBit; j < 8; j++) {
						int numNote = noteInfoAlarmData.dataBitMap[i] >> (7 - j) & 1;
						float startX;
						if (numNote == 1) {
							if(timeUnit == 0){
								 startX =  getNodeWidthHide()*6/2f*6 + (lineWidth * (8 * (i-startByte) + (j+1)))-lineWidth * k;
								// For unit 0 with isKeeperplus, alarm bars start at the top edge
								// rather than at the inset.
								canvas.drawLine(
										startX, UIFuntionUtil.isKeeperplus()?0:lineInset*density, startX, UIFuntionUtil.isKeeperplus()?viewHeight/2:(viewHeight - getPaddingBottom() - labelHeight-lineInset*density), alarmNotePaint);
							}else if(timeUnit == 1){
								 startX =  getNodeWidthHide()*3 + (lineWidth * (8 * (i-startByte) + (j+1)))-(lineWidth*k);
								canvas.drawLine(
										startX,  UIFuntionUtil.isKeeperplus()?lineInset*density:lineInset*density, startX,  UIFuntionUtil.isKeeperplus()?viewHeight/2:(viewHeight - getPaddingBottom() - labelHeight-lineInset*density), alarmNotePaint);
							}
						}
					}
				}
				
				
			}
		}
		
		 
		
		// Each step draws a short major tick at the top and bottom edges at i * nodeWidthHide, and
		// one label below it.
		for (int i = 0; i < screenHeight; i++) {
			canvas.drawLine(i * nodeWidthHide, 0, i * nodeWidthHide, getPaddingTop()
					+ tickHeight - 5 * density, firstMainPaint);

			canvas.drawLine(i * nodeWidthHide, viewHeight, i * nodeWidthHide, viewHeight
					- (getPaddingTop() + tickHeight - 5 * density), firstMainPaint);

			float textY =viewHeight - getPaddingBottom()-labelHeight
					- 2 * density;

			if (timeUnit == 0) {
				if (noteInfoData != null) {
					// Each interval is ten minutes and i = 0 is 21:00, so i = 1 gives 21:10, i = 6
					// gives 22:00, and i = 18 gives midnight.
					int seconds = ((i / 6 + 21) % 24) * 3600 + (600*i)%3600; // 每格十分钟
					if (seconds % (3600 * 24) == 0) {
						// At midnight the label shows the date instead: (i/6 + 21) * 3600 minus
						// one day reduces to the start of the day that begins there, so i = 18
						// shows dayStartTime itself.
						int secondAllSub = dayStartTime + (i / 6 + 21) * 3600;
						String dateString = formatDate(secondAllSub - 3600 * 24);
						canvas.drawText(dateString,
								(float) (i * nodeWidthHide - nodeTickWidth / 2),
								textY, hourTextPaint);
					} else {
						canvas.drawText(formatHourMinute(seconds),
								(float) (i * nodeWidthHide - nodeTickWidth / 2),
								textY, textPaint);
					}

				} else {
					canvas.drawText(formatHourMinute(((i / 6 + 21) % 24) * 3600+(600*i)%3600),
							(float) (i * nodeWidthHide - nodeTickWidth / 2),
							textY, textPaint);
				}
			} else if (timeUnit == 1) {
				if (noteInfoData != null) {
					// Each interval is one hour starting at 21:00, so midnight falls at i = 3, 27
					// and so on, and gets the date label.
					int seconds = ((i + 21) % 24) * 3600;
					if (seconds % (3600 * 24) == 0) {
						int secondAllSub = 	dayStartTime + (i + 21) * 3600;
						String dateString = formatDate(secondAllSub - 3600 * 24);
						canvas.drawText(dateString,
								(float) (i * nodeWidthHide - nodeTickWidth / 2),
								textY, hourTextPaint);
					} else {
						canvas.drawText(formatHourMinute(seconds),
								(float) (i * nodeWidthHide - nodeTickWidth / 2),
								textY, textPaint);
					}

				} else {
					canvas.drawText(formatHourMinute(((i + 21) % 24) * 3600),
							(float) (i * nodeWidthHide - nodeTickWidth / 2),
							textY, textPaint);
				}
			} else {
				if (noteInfoData != null) {
					// Each interval is six hours starting at 12:00, so midnight falls at i = 2, 6,
					// 10 and so on. At i = 2 the date is that of dayStartTime.
					int seconds = ((i * 6 + 12) % 24) *3600;
					if (seconds % (3600 * 24) == 0) {
						int secondAllSub = dayStartTime
								+ (i * 6 + 12) * 3600;
						String dateString = formatDate(secondAllSub
								- 3600 * 24);
						android.util.Log.d("", "second ="+dateString);
						canvas.drawText(dateString,
								(float) (i * nodeWidthHide - nodeTickWidth / 2),
								textY, hourTextPaint);
					} else {
						canvas.drawText(formatHourMinute(seconds),
								(float) (i * nodeWidthHide - nodeTickWidth / 2),
								textY, textPaint);
					}

				} else {
					canvas.drawText(formatHourMinute(((i * 6 + 12) % 24) * 3600
							),
							(float) (i * nodeWidthHide - nodeTickWidth / 2),
							textY, textPaint);
				}
			}
		}

		firstMainPaint.setStrokeWidth(1);
		// Minor ticks cover the whole width and are shorter than the major ticks, since
		// labelHeight is smaller than tickHeight.
		float numD = (viewWidth / nodeTickWidth);
		for (int i = 0; i < numD; i++) {
			canvas.drawLine(i * nodeTickWidth, 0, i * nodeTickWidth, getPaddingTop()
					+ labelHeight-5*density, firstMainPaint);

			canvas.drawLine(i * nodeTickWidth, viewHeight, i * nodeTickWidth, viewHeight
					- (getPaddingTop() + labelHeight-5*density), firstMainPaint);
		}

	}

	/**
	 * 获取当前时间早上0点0分0秒的時間
	 * 
	 * @return
	 */
	public int getTheDayStartTime() {
		// When no date has been set, today's date is stored. Time.month is 0-based, which is why 1
		// is added.
		if(currentYear ==0){
			Time time = new Time();
			time.setToNow();
			currentYear = time.year;
			currentMonth = time.month+1;
			currentDay = time.monthDay;
		}
		String dayString = String.format("%d-%d-%d 00:00:00", currentYear, currentMonth, currentDay);
		long dayStart = parseDateTime(dayString);
		int dayMorningTime = (int) (dayStart / 1000);
		// Returns the selected day's midnight in seconds, moved back (viewDayLong - 1) days. With
		// viewDayLong 2 it is the previous day's midnight.
		return dayMorningTime - (viewDayLong-1)*SECONDS_PER_DAY;
	}

	/**
	 * 获取当天23点59分59秒的時間
	 * 
	 * @return
	 */
	public int getTheDayEndTime() {
		if(currentYear ==0){
			Time time = new Time();
			time.setToNow();
			currentYear = time.year;
			currentMonth = time.month+1;
			currentDay = time.monthDay;
		}
		// Unlike the start time, this end time is not shifted by viewDayLong.
		String dayString = String.format("%d-%d-%d 23:59:59", currentYear, currentMonth, currentDay);
		long dayStart = parseDateTime(dayString);
		int dayMorningTime = (int) (dayStart / 1000);
		return dayMorningTime;
	}

	/**
	 * convert specified time string to timeinmillis
	 *
	 * @param time
	 * @return
	 */
	public static long parseDateTime(String time) {
		long ms = 0;
		try {
			// The pattern is parsed in the default time zone. Lenient parsing accepts the unpadded
			// month and day from the callers' %d format, and any parse failure leaves the result
			// at 0.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
			ms = simpleDateFormat.parse(time).getTime();
		} catch (Exception e) {
			//never handle
		}
		return ms;
	}

	/**
	 * Builds "HH:mm" with the hour wrapped modulo 24 and the seconds dropped: 4500 gives "01:15"
	 * and 600 gives "00:10".
	 */
	public static String formatHourMinute(int timeseconds) {
		int hour = 0;
		int minute = 0;
		int seconds = 0;
		int remainder = 0;
		if (timeseconds >= 3600) {
			hour = timeseconds / 3600;
			hour = hour % 24;
			remainder = timeseconds % 3600;
			if (remainder != 0) {
				if (remainder > 60) {
					minute = remainder / 60;
					if (remainder % 60 != 0) {
						seconds = remainder % 60;
					}
				} else {
					seconds = remainder;
				}
			}
		} else {
			minute = timeseconds / 60;
			seconds = timeseconds % 60;
		}

		String fotmatHour = hour < 10 ? "0" + hour : "" + hour;
		String fotmatMinute = minute < 10 ? "0" + minute : "" + minute;
		String fotmatSecond = seconds < 10 ? "0" + seconds : "" + seconds;
		return fotmatHour + ":" + fotmatMinute;
	}

	public void setNoteInfoData(BitMapTimeData noteInfoData) {
		// postInvalidate lets the new data be set from a background thread.
		this.noteInfoData = noteInfoData;
		postInvalidate();
	}

	public void setNoteInfoAlarmData(BitMapTimeData noteInfoData) {
		this.noteInfoAlarmData = noteInfoData;
		postInvalidate();
	}

	/**
	 * 判断时间点是否在有录像片段
	 * 
	 * @param time
	 * @return
	 */
	public boolean hasNoteAt(int time) {
		// For a start time T, the time T + 725 is minute 12, which is byte 1, bit 3 counting from
		// the least significant bit. Times past the end of the bitmap return false.
		boolean hasNote = false;
		if (noteInfoData != null) {
			int seconds = time - noteInfoData.starttime;
			int currentMinute = (int)(seconds / 60f);
			int byteIndex = (int) (currentMinute / 8);
			int bitIndex = 7 - currentMinute % 8;

			if (byteIndex < noteInfoData.bytes && byteIndex >= 0)
				hasNote = ((noteInfoData.dataBitMap[byteIndex] >> bitIndex) & 1) == 1;
		}

		return hasNote;
	}

	/**
	 * 获取当前时间之后的第一个录像分段时间点
	 * 
	 * @param time
	 * @return
	 */
	public int nextNoteTime(int time) {
		// Returns 0 when there is no data or the time lies outside the bitmap. It returns -1 when
		// no set bit is found, or when the only one found is the bitmap's final bit.
		if (noteInfoData == null)
			return 0;
		int seconds = time - noteInfoData.starttime;
		int currentMinute = (int)(seconds / 60f);
		int byteIndex = (int) (currentMinute / 8);
		int bitIndex = currentMinute % 8;

		if (byteIndex > noteInfoData.bytes || byteIndex < 0) {
			return 0;
		}
		boolean firstbt = true;

		for (int i = byteIndex; i < noteInfoData.bytes; i++) {
			int startBit = 0;
			if (firstbt) {
				startBit = bitIndex;
				firstbt = false;
			}

			for (int j = startBit; j < 8; j++) {
				if (((noteInfoData.dataBitMap[i] >> (7 - j)) & 1) == 1) {
					//当前时间轴bitmap位图数据中 找到最后一个数据点，那就判定为没有数据
					if (i == noteInfoData.bytes - 1 && j == 7) {
						return -1;
					}
					//返回第一个数据点的时间
					return (int) (noteInfoData.starttime + i * MINUTE_UNIT * 8 + j * 60)//位图对应的时间点
							- (noteInfoData.starttime) % 60;
				}
			}
		}
		return -1;
	}
    public static String formatDateTime(long timeMillis){
        // Takes seconds, not milliseconds. The GMT calendar only carries the instant, and the text
        // is rendered in the device's default zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        calendar.setTimeInMillis(timeMillis*1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }
    public static String formatDate(long timeMillis){
        // Same conversion as formatDateTime, giving only month and day, as used for the midnight
        // labels.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
        calendar.setTimeInMillis(timeMillis*1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }

    public void setToToday() {
        // Changes the date fields without requesting a redraw.
        Time time = new Time();
        time.setToNow();
        currentYear = time.year;
        currentMonth = time.month+1;
        currentDay = time.monthDay;
    }

    public void setCurrentShowEventType(byte eventType){
		this.currentEventType = eventType;
		// invalidate must be called on the UI thread, unlike the data setters that use
		// postInvalidate.
		invalidate();

	}
}
