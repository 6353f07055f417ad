/*
 * Buffers video frames from a producer thread and passes them one at a time to a
 * DistributeCallback on a single worker thread that runs this object's run loop. sendVideoData
 * fills a bounded queue and feeds each queued timestamp to a FrameRateCalculateHelper. Once the
 * queue fills, it drops frames until the next key frame, unless never-drop is set. start launches
 * the loop, and run can wait for a prebuffer, blocks while paused, polls the queue and can pace
 * output to the frames' own timestamps. stop ends the loop, releases the callback and clears the
 * queue and the frame-rate history.
 */
package com.velravik.video.controller;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.velravik.sdk.device.bean.AvData;
import com.velravik.sdk.device.constant.DataCode;
import com.velravik.video.callback.DistributeCallback;
import com.velravik.video.callback.OnRecordCmdCallback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DistributeController implements Runnable {

    private static final String TAG = DistributeController.class.getSimpleName();
    /**
     * Shared by all instances, so the static counter gives every worker thread a distinct name of
     * the form TAG#n, numbered from 0.
     */
    private static final ThreadFactory THREADFACTORY = new ThreadFactory() {
        private AtomicInteger mThreadCount = new AtomicInteger(0);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, TAG + "#" + mThreadCount.getAndIncrement());
        }
    };

    private volatile boolean mIsRunning;
    private ExecutorService mExecutor;
    private BlockingQueue<AvData> mCacheQueue;
    private DistributeCallback mCallback;
    private String mDeviceId;
    private int mChannel;
    private FrameRateCalculateHelper mFrameRateCalculateHelper;
    private boolean mLimitSpeed;
    private boolean mUseBufferCache;
    private int mCacheFrameSize;
    /**
     * Capacity of the frame queue and the size at which drop mode starts; setMaxSize only changes
     * the capacity if called before the first sendVideoData, because the queue is built from this
     * value then.
     */
    private int mMaxSize = 80;
    /* 限速用的参数 */
    private long preFrameTimeStamp = 0;
    /**
     * A preSystemTimeStamp of 0 means no paced frame has been seen since start or resume, so the
     * next frame only sets the baseline.
     */
    private long preSystemTimeStamp = 0;
    /**
     * Counts paced frames; its parity decides whether 1 ms is taken off the sleep.
     */
    private long sleepControlCount = 0;

    /**
     * The worker waits on this monitor while mIsPausing is true, and resume notifies it.
     */
    private Object mPauseLock = new Object();
    /**
     * Set when a frame arrives at a full queue; while it is set, incoming frames are discarded
     * until a key frame can be queued.
     */
    private boolean mDropMode;
    private boolean mNeverNotDrop;
    private volatile boolean mIsPausing;

    private boolean mIsFirst;
    /**
     * True while the worker holds back so the queue can refill to getCacheFrameSize frames.
     */
    private boolean mIsCaching;
    private long mPreDistributeTime;

    private OnRecordCmdCallback mOnRecordCmdCallback;

    public DistributeController(String deviceId, int channel) {
        mIsPausing = false;
        mLimitSpeed = false;
        mIsFirst = true;
        mUseBufferCache = false;
        mCacheFrameSize = 0;
        mIsCaching = false;
        mDropMode = false;
        mPreDistributeTime = 0;
        mNeverNotDrop = false;
        mDeviceId = deviceId;
        mChannel = channel;
        // Keeps the last 50 queued timestamps for the frame-rate estimate.
        mFrameRateCalculateHelper = new FrameRateCalculateHelper(channel, 50, 15);
    }

    public void pause() {
        // Only sets the flag; the worker checks it before its next poll, so a frame already taken
        // is still delivered.
        mIsPausing = true;
    }

    public void resume() {
        mIsPausing = false;
        // Resetting the pacing baseline makes the first frame after the pause start a fresh
        // baseline instead of being compared with a frame from before it.
        preFrameTimeStamp = 0;
        preSystemTimeStamp = 0;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    /**
     * 传输到解码这一块不能做任何的丢帧操作
     * @param neverNotDrop
     */
    public void setNeverNotDrop(boolean neverNotDrop) {
        // When true, sendVideoData blocks the caller on a full queue instead of entering drop
        // mode.
        mNeverNotDrop = neverNotDrop;
    }

    public void setDistributeCallback(DistributeCallback callback) {
        mCallback = callback;
    }

    public void setOnRecordCmdCallback(OnRecordCmdCallback onRecordCmdCallback) {
        mOnRecordCmdCallback = onRecordCmdCallback;
    }

    public OnRecordCmdCallback getOnRecordCmdCallback() {
        return mOnRecordCmdCallback;
    }

    public void setIslimitSpeed(boolean limitSpeed) {
        mLimitSpeed = limitSpeed;
    }

    public boolean isLimitSpeed() {
        return mLimitSpeed;
    }

    public boolean isDropMode() {
        return mDropMode;
    }

    public void setDropMode(boolean dropMode) {
        mDropMode = dropMode;
    }

    public void setUseBufferCache(boolean useBufferCache) {
        mUseBufferCache = useBufferCache;
    }

    public boolean isUseBufferCache() {
        return mUseBufferCache;
    }

    /**
     * 缓冲帧的大小
     * @param cacheFrameSize
     */
    public void setCacheFrameSize(int cacheFrameSize) {
        mCacheFrameSize = cacheFrameSize;
    }

    public int getCacheFrameSize() {
        return mCacheFrameSize;
    }

    public void setMaxSize(int size) {
        mMaxSize = size;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void setIsRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }

    public void sendVideoData(AvData avData) {
        // The queue is created on the first frame, with capacity mMaxSize.
        if (mCacheQueue == null) {
            mCacheQueue = new ArrayBlockingQueue<>(mMaxSize);
        }
        try {
            if (mIsFirst) {
                mIsFirst = false;
            }
            if (mNeverNotDrop) {
                // put blocks this thread until the worker frees a slot, so no frame is lost in
                // this mode.
                mCacheQueue.put(avData);
                // Only frames that enter the queue feed the frame-rate estimate.
                mFrameRateCalculateHelper.offer(avData.getTime_stamp());
            } else if (mCacheQueue.size() == mMaxSize) {
                setDropMode(true);
            } else if (isDropMode()) {
                // The key flag is corrected from the NAL header first, so a key frame the source
                // did not mark can still end drop mode.
                adjustKeyFrame(avData);
                // Requiring fewer than two queued frames means output restarts at a key frame with
                // almost nothing older waiting ahead of it.
                if (avData.getKey_frame() == 1 && mCacheQueue.size() < 2) {
                    mCacheQueue.put(avData);
                    setDropMode(false);
                    mFrameRateCalculateHelper.offer(avData.getTime_stamp());
                }
            } else {
                mCacheQueue.put(avData);
                mFrameRateCalculateHelper.offer(avData.getTime_stamp());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public int getVideoFps() {
        // Returns the helper's estimate, which is itself 15 when there are too few timestamps or
        // the rate is out of range.
        return mFrameRateCalculateHelper != null ? mFrameRateCalculateHelper.getFrameRate() : 15;
    }

    public void start() {
        // Each start re-enters caching, so with buffer cache on, output waits for a full prebuffer
        // again.
        mIsCaching = true;
        if (!isRunning()) {
            // A pool shut down by stop can't accept tasks, so a new single-thread pool is created.
            if (mExecutor == null || mExecutor.isShutdown()) {
                mExecutor = Executors.newFixedThreadPool(1, THREADFACTORY);
            }
            setIsRunning(true);
            mExecutor.execute(this);
        }
    }

    public void stop() {
        if (isRunning()) {
            // Waking a paused worker first lets it leave wait and see mIsRunning false; shutdown
            // does not interrupt it, so the loop ends after at most one 300 ms poll.
            resume();
            setIsRunning(false);
            if (mExecutor != null) {
                mExecutor.shutdown();
            }
        }

        if (mCallback != null) {
            mCallback.release();
        }

        mCallback = null;
        if (mCacheQueue != null) {
            mCacheQueue.clear();
        }

        if (mFrameRateCalculateHelper != null) {
            mFrameRateCalculateHelper.clear();
        }
    }

    /**
     * Changes and returns the same frame, reading the byte at index 4 as the NAL header. For H.264
     * the low five bits are the NAL unit type, and any type other than 1 marks the frame as key.
     * For H.265 bits 1 to 6 are the type and type 32 sets the key flag, while a frame already
     * flagged as key is left alone.
     */
    public AvData adjustKeyFrame(AvData avData) {
        if (avData.getData_code() == DataCode.H264) {
            int naluType = avData.getData()[4] & 0x1f;
            if (naluType != 1) {
                avData.setKey_frame(1);
            }
        } else if (avData.getData_code() == DataCode.H265) {
            if (avData.getKey_frame() != 1) {
                int h265Type = (avData.getData()[4] & 0x7E) >> 1;
                if (h265Type == 32) {
                    avData.setKey_frame(1);
                }
            }
        }
        return avData;
    }

    public AvData adjustDataCode(AvData avData) {
        // The HiSilicon H.265 code is relabelled as plain H265 before the frame reaches the
        // callback.
        if (avData.getData_code() == DataCode.H265_HISILICON) {
            avData.setData_code(DataCode.H265);
        }
        return avData;
    }

    @Override
    public void run() {
        while (isRunning()) {
            if (mCacheQueue != null) {
                if (isUseBufferCache()) {
                    // With buffer cache on and caching active, the loop goes round without polling
                    // until the queue holds getCacheFrameSize frames. For example, with size 10
                    // nothing is sent until ten frames are queued; frames then flow until the
                    // queue empties and caching starts again.
                    if (mCacheQueue.size() < (long) getCacheFrameSize() ) {
                        if (mIsCaching) {
                            continue;
                        }
                    }
                    if (mCacheQueue.size() >= (long) getCacheFrameSize()) {
                        mIsCaching = false;
                    }
                }

                synchronized (mPauseLock) {
                    while (mIsPausing) {  // 如果暂停直接不分发了...
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // The timeout lets the loop recheck mIsRunning at least every 300 ms when no
                    // frames arrive.
                    AvData avData = mCacheQueue.poll(300, TimeUnit.MILLISECONDS);
                    if (avData != null) {
                        adjustDataCode(avData);
                        if (isLimitSpeed()) {
                            // The first frame after start or resume only records the baseline and
                            // is sent without delay.
                            if (preSystemTimeStamp == 0) {
                                preFrameTimeStamp = avData.getTime_stamp();
                                preSystemTimeStamp = System.currentTimeMillis();
                            } else {
                                long systemTimeStamp = System.currentTimeMillis();
                                if (avData.getTime_stamp() >= preFrameTimeStamp) {  // 时间戳回退时不限速
                                    long t = avData.getTime_stamp() - preFrameTimeStamp;
                                    long dtime = systemTimeStamp - preSystemTimeStamp;
                                    // Sleeps only when less wall time has passed since the last
                                    // frame than the gap between their timestamps. For example,
                                    // timestamps 1000 then 1040 give t = 40; if 15 ms have passed,
                                    // sleep_time is 25, or 24 on even counts.
                                    if (dtime < t) {
                                        if (t <= 2000) { // 时间间隔过大时不限速
                                            long sleep_time = t - dtime;
                                            if (sleepControlCount % 2 == 0) {
                                                sleep_time = sleep_time - 1;
                                            } else {
                                                sleep_time = sleep_time - 0;
                                            }
                                            if (sleep_time < 0) sleep_time = 0;
                                            SystemClock.sleep(sleep_time);
                                        }
                                    }
                                }
                                // The baseline is taken after any sleep, so the next interval is
                                // measured from when this frame was released.
                                preFrameTimeStamp = avData.getTime_stamp();
                                preSystemTimeStamp = System.currentTimeMillis();
                                ++sleepControlCount;
                            }
                        }
                        // A local copy, so a concurrent stop that sets mCallback to null can't
                        // take effect between the null check and the call.
                        DistributeCallback callback = mCallback;
                        if (callback != null) {
                            callback.onDistributeAvData(mDeviceId, avData);
                            mPreDistributeTime = System.currentTimeMillis();
                        }
                    }
                    if (isUseBufferCache()) {
                        // Once the queue is empty, caching starts again so the buffer refills
                        // before more output.
                        if (mCacheQueue.size() <= 0) {
                            mIsCaching = true;
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs on the worker after the loop exits and discards any leftover frames and the rate
        // history.
        if (mCacheQueue != null) {
            mCacheQueue.clear();
        }
        if (mFrameRateCalculateHelper != null) {
            mFrameRateCalculateHelper.clear();
        }
    }

}
