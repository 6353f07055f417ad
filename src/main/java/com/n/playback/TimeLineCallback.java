package com.n.playback;

/**
 * 时间轴操作回调
 */
public interface TimeLineCallback {
	/**
	 * 拖动结束，从这个时间开始回放
	 * 
	 * @param utcTime UTC 秒
	 */
	void TimeLinePlayStatecallback(int utcTime);

	/**
	 * 拖动中，时间轴中线指到的时间
	 * 
	 * @param second 当天零点起的秒数
	 */
	void TimeLinePlayRockTimecallback(int second);
}
