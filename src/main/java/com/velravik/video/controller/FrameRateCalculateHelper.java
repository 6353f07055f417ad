/*
 * Estimates a stream's frame rate from a sliding window of recent frame timestamps. offer keeps
 * only timestamps later than the newest one held, dropping the oldest when the window is full.
 * getFrameRate averages the gaps between neighbours and turns the mean gap into frames per second,
 * falling back to 15 when there is too little data or the result is out of range. The window
 * methods are synchronized, so one thread can offer while another reads the rate.
 */
package com.velravik.video.controller;

import android.util.Log;

import java.util.LinkedList;

/**
 * 本地计算帧率的辅助类
 */
public class FrameRateCalculateHelper {
    public static final int DEFAULT_FRAME_RATE = 15;

    private int mFrameRate; // 当前的帧率
    private LinkedList<Long> mCacheList; // 缓存当前帧的时间戳
    private int mTotalSize;
    private int mChannel;
    public FrameRateCalculateHelper(int channel, int totalSize, int frameRate) {
        mFrameRate = -1;
        mChannel = -1;
        mTotalSize = totalSize;
        mCacheList = new LinkedList<>();
        mChannel = channel;
    }

    public int getChannel() {
        return mChannel;
    }

    public synchronized void offer(long currentTimeStamp) {
        if (mCacheList != null && isUsefulTime(currentTimeStamp)) {
            // The window holds at most mTotalSize timestamps; once full, each new one pushes out
            // the oldest.
            if (mCacheList.size() < mTotalSize) {
                mCacheList.add(currentTimeStamp);
            } else {
                if (mCacheList.size() > 0)
                    mCacheList.removeFirst();
                mCacheList.addLast(currentTimeStamp);
            }
        }
    }

    public synchronized void clear() {
        if (mCacheList != null) {
            mCacheList.clear();
        }
        mFrameRate = -1;
        mChannel = -1;
        mTotalSize = -1;
    }

    public int getFrameRate() {
        mFrameRate = calculateFrameRate();
        Log.e("frameRate", "frameRate = " + mFrameRate);
        return mFrameRate;
    }

    private synchronized int calculateFrameRate() {
        if (mCacheList != null && mCacheList.size() > 1) {
            int totalTime = 0;
            long preFrameTime = 0;
            for (long frameTime : mCacheList) {
                if (preFrameTime == 0) {
                    preFrameTime = frameTime;
                } else {
                    totalTime += frameTime - preFrameTime;
                    preFrameTime = frameTime;
                }
            }
            // Example: timestamps 0, 40, 80 give totalTime 80 and averageTime 40, so 1000 / 40 =
            // 25 fps. A mean gap of 200 ms gives 5, which is not above 5, so 15 is returned.
            int averageTime = totalTime / (mCacheList.size() - 1);
            if (averageTime != 0) {
                int frameRate =  1000 / averageTime;
                return frameRate < 40 && frameRate > 5 ? frameRate : DEFAULT_FRAME_RATE;
            }
        }
        return DEFAULT_FRAME_RATE;
    }

    private synchronized boolean isUsefulTime(long currentTime) {
        // Rejects duplicate or earlier timestamps, so the window stays strictly increasing.
        return mCacheList != null ?
                mCacheList.size() == 0 ? true : mCacheList.getLast() < currentTime ? true : false
                : false;
    }

}
