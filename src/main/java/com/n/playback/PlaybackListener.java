package com.n.playback;

import com.sylato.bean.BitMapTimeData;

/**
 * 回放的录像时间位图与状态通知
 */
public interface PlaybackListener {
	void onStateChanged(boolean state);

	/**
	 * @param noteInfoData 一段时间的录像/报警位图（每位一分钟）
	 * @param state 是否是最后一包
	 */
	void onBitmapReceived(BitMapTimeData noteInfoData, boolean state);
}
