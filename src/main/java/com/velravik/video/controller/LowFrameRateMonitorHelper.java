/*
 * Watches how many frames a device delivers each second and reports when the state switches
 * between LOW and NORMAL. Callers report frames through addFrame. An RxJava interval starts 3 s
 * after startMonitor and fires each second on the Android main thread; each tick pushes that
 * second's count into a history, trims it, decides the state, tells the listener about a change
 * and resets the count. A switch to LOW needs the count at or below the alert rate for the last
 * mAlertLastTime seconds, and the return to NORMAL needs it at or above the safe rate for
 * mSafeLastTime seconds, so the two thresholds give hysteresis.
 */
package com.velravik.video.controller;

import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LowFrameRateMonitorHelper {

    public enum FrameRateStatus {
        LOW,
        NORMAL
    }

    private FrameRateStatus mFrameRateState = FrameRateStatus.NORMAL;

    private int mAlertLowFrameRate;
    private int mAlertLastTime;
    private int mSafeNormalFrameRate;
    private int mSafeLastTime;
    private long mLastTime = 0;
    private String mDeviceId;
    private Subscription mSubscription = null;
    private boolean mIsStarted = false;

    private LowFrameRateMonitorHelper.OnLowFrameRateListener mOnLowFrameRateListener = null;
    /**
     * Counts per second, oldest first, trimmed to the longer of the two durations.
     */
    private LinkedList<Integer> mRateRecordQueue = new LinkedList<>();
    /**
     * Frames counted since the last tick; addFrame raises it and each tick resets it.
     */
    private int tempCount = 0;


    public LowFrameRateMonitorHelper(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * 定义帧率低的最低值
     * @param rate
     */
    public void setAlertLowFrameRate(int rate) {
        mAlertLowFrameRate = rate;
    }

    /**
     * 帧率低的持续时间
     * @param time
     */
    public void setAlertLastTime(int time) {
        mAlertLastTime = time;
    }

    /**
     * 帧率正常的帧率
     * @param rate
     */
    public void setSafeNormalFrameRate(int rate) {
        mSafeNormalFrameRate = rate;
    }

    /**
     * 帧率正常的持续时间
     * @param time
     */
    public void setSafeLastTime(int time) {
        mSafeLastTime = time;
    }
    public void setOnLowFrameRateListener(OnLowFrameRateListener listener) {
        mOnLowFrameRateListener = listener;
    }

    public void startMonitor() {
        // Does nothing while a subscription is live, so repeated calls don't start a second timer.
        if (mSubscription == null || mSubscription.isUnsubscribed()) {
            Log.e("LowFrame", "startMonitor");
            mSubscription = Observable.interval(3 * 1000, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long tick) {
                            if (!isStarted()) {
                                // Counting begins only with the first tick, so frames during the 3
                                // s initial delay are not counted.
                                setIsStarted(true);
                            }
                            FrameRateStatus oldState = mFrameRateState;
                            mFrameRateState = statisticsFrameRate();
                            Log.e("LowFrame", "onFrameRateStatusChanged mFrameState = " + mFrameRateState);
                            if (oldState != mFrameRateState) {
                                Log.e("LowFrame", "onFrameRateStatusChanged");
                                if (mOnLowFrameRateListener != null) {
                                    mOnLowFrameRateListener.onFrameRateStatusChanged(mDeviceId, mFrameRateState);
                                }
                            }
                            tempCount = 0;
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    public void stopMonitor() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        Log.e("LowFrame", "stopMonitor");
        mSubscription = null;
        // Clearing the flag makes addFrame stop counting until the first tick of the next start.
        setIsStarted(false);
    }

    /**
     * Counts one frame, but only after the first tick of a running monitor.
     */
    public synchronized void addFrame(String deviceId) {
        if (isStarted()) {
            ++tempCount;
        }
    }

    private synchronized FrameRateStatus statisticsFrameRate() {
        if (mRateRecordQueue != null) {

            mRateRecordQueue.offer(tempCount);
        }
        // Trimming keeps only as many counts as the longer duration needs.
        thinCacheQueue();
        if (tempCount <= mAlertLowFrameRate) {  // 设备当前帧率偏低
            // Needs at least mAlertLastTime recorded seconds, and the loop walks back over exactly
            // the newest mAlertLastTime counts. For example, with alert rate 5 and duration 3, a
            // history of 8, 4, 3, 2 checks 4, 3 and 2, all at or below 5, so a NORMAL state
            // becomes LOW.
            if (mRateRecordQueue.size() >= mAlertLastTime) {  // 队列里的数据达到了预警的时间
                int startIndex = mRateRecordQueue.size() - 1;
                boolean isLowestRate = true;
                for (int i = startIndex; i > mRateRecordQueue.size() - 1 - mAlertLastTime; i--) {
                    if (mRateRecordQueue.get(i) <= mAlertLowFrameRate) {
                        continue;
                    }
                    isLowestRate = false;
                    break;
                }
                // Here the state can only change from NORMAL to LOW; when it is already LOW, the
                // current state is returned unchanged.
                if (isLowestRate && mFrameRateState == FrameRateStatus.NORMAL) {
                    return FrameRateStatus.LOW;
                }
            }
        } else if (tempCount >= mSafeNormalFrameRate) { // 设备当前帧率恢复正常
            if (mRateRecordQueue.size() >= mSafeLastTime) {  // 队列里的数据达到了正常所需要的时间
                int startIndex = mRateRecordQueue.size() - 1;
                boolean isNormalRate = true;
                // The same check for recovery: each of the newest mSafeLastTime counts must be at
                // least mSafeNormalFrameRate.
                for (int i = startIndex; i > mRateRecordQueue.size() - 1 - mSafeLastTime; i--) {
                    if (mRateRecordQueue.get(i) >= mSafeNormalFrameRate) {
                        continue;
                    }
                    isNormalRate = false;
                    break;
                }
                if (isNormalRate && mFrameRateState == FrameRateStatus.LOW) {
                    return FrameRateStatus.NORMAL;
                }
            }
        }
        return mFrameRateState;
    }

    private void thinCacheQueue() {
        int size = Math.max(mAlertLastTime, mSafeLastTime);
        if (mRateRecordQueue != null) {
            while (mRateRecordQueue.size() > size) {
                mRateRecordQueue.poll();
            }
        }
    }

    private void setIsStarted(boolean isStarted) {
        mIsStarted = isStarted;
    }

    private boolean isStarted() {
        return mIsStarted;
    }

    public interface OnLowFrameRateListener {
        /**
         * Called on the Android main thread, only when a tick changes the state.
         */
        void onFrameRateStatusChanged(String deviceId, FrameRateStatus state);
    }
}
