package com.n.playback;

/**
 * 时间轴拖到当前时间之后时，回到当前时间
 */
public interface RollBackCallback {
	/**
	 * @param currentTime 当前时间（当天零点起的秒数）
	 */
	void RollBackToCurrentTimecallback(int currentTime);
}
