/*
 * Buffers incoming audio frames in a bounded queue of 20 and hands them, one at a time, to a
 * registered callback on a single worker thread. Producers call sendAudioData, start launches the
 * worker task that polls the shared queue, and stop ends the task and empties the queue. With
 * dropping enabled, the producer thins out frames as the queue fills, and the worker sleeps for
 * each frame's play time so output runs near real time. Without dropping, the producer blocks
 * whenever the queue is full.
 */
package com.velravik.video.controller;

import android.support.annotation.NonNull;

import com.velravik.sdk.device.bean.AvData;
import com.velravik.sdk.device.constant.DataCode;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioProcess {
    private static final String TAG = AudioProcess.class.getSimpleName();
    private static final int DEFALUT_SAMPLE_RATE = 8000;
    private static final int NORMAL_SIZE = 10;
    private static final int MIDDEL_SIZE = 15;
    private static int MAX_SIZE = NORMAL_SIZE * 2;
    private static final int DROP_STATE_1 = 1;
    private static final int DROP_STATE_2 = 2;
    private static final int NORMAL_STATE = 0;
    private long firstFrameTimeStamp = 0;
    private long firstSystemTimeStamp = 0;
    private boolean dropMode = false;
    private boolean mDrop;
    private int state = NORMAL_STATE;
    private int stateCount = 0;
    private int defaultSampleBit = 16;
    private float mSampleRate = DEFALUT_SAMPLE_RATE;
    private OnAudioDataProcessed callback;
    private BlockingQueue<AvData> mQueue = new LinkedBlockingQueue<>(MAX_SIZE);

    private static final ThreadFactory THREADFACTORY = new ThreadFactory() {
        private AtomicInteger mThreadCount = new AtomicInteger(0);

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            // Threads are named like AudioProcess#0, AudioProcess#1, numbered by one counter
            // shared across all instances.
            return new Thread(runnable, TAG + '#' + mThreadCount.getAndIncrement());
        }
    };
    private ExecutorService exe = Executors.newSingleThreadExecutor(THREADFACTORY);
    private CatchAudioDataTask task = new CatchAudioDataTask(mQueue);

    public void setDropOldData(boolean canDrop) {
        mDrop = canDrop;
    }

    public void setSampleRate(int rate) {
        this.mSampleRate = rate;
    }

    /**
     * A shut-down executor rejects new work, so after stop a fresh executor and task are built
     * around the same queue.
     */
    public void start() {
        if (exe.isShutdown()) {
            exe = Executors.newSingleThreadExecutor(THREADFACTORY);
            task = new CatchAudioDataTask(mQueue);
        }
        task.setRunning(true);
        exe.execute(task);
    }

    public void stop() {
        task.setRunning(false);
        exe.shutdown();
        mQueue.clear();
        stateCount = 0;
        state = 0;
    }

    public void setOnAudioDataProcessCallback(OnAudioDataProcessed callback) {
        this.callback = callback;
    }

    public OnAudioDataProcessed getCallback() {
        return callback;
    }

    /**
     * Set when a drop-mode frame arrives at an empty queue; the worker then waits until two frames
     * are buffered before it resumes playing.
     */
    boolean isStore;

    public void sendAudioData(AvData data) {

        firstSystemTimeStamp = System.currentTimeMillis();
        if (mDrop) {
            if (mQueue.size() < 1) {
                isStore = true;
            }
            // The state is chosen from the queue size before this frame is added.
            updateState();
            // Between 16 and 20 queued frames. When the queue is full, the 12 oldest frames are
            // discarded and the new one is queued, leaving 20 - 12 + 1 = 9. Otherwise only
            // odd-counted frames are kept: count 1 is queued, count 2 is dropped, count 3 is
            // queued.
            if (state == DROP_STATE_2) {
                if (mQueue.size() == MAX_SIZE) {
                    for (int i = 0; i < 12; i++) {
                        mQueue.remove();
                    }
                    mQueue.offer(data);
                } else {

                    stateCount++;
                    if (stateCount % 2 != 0) {
                        mQueue.offer(data);
                    }
                }

            } else if (state == DROP_STATE_1) {
                // Between 11 and 15 queued frames, every third frame is dropped: counts 1 and 2
                // are queued, and count 3 is not.
                stateCount++;
                if (stateCount % 3 != 0) {
                    mQueue.offer(data);
                }
            } else if (state == NORMAL_STATE) {
                firstSystemTimeStamp = System.currentTimeMillis();
                mQueue.offer(data);
            }
        } else {
            try {
                // Without dropping, put blocks the caller until the worker frees a slot.
                mQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps the queue size to a state: up to 10 is normal, up to 15 is the first drop level, and up
     * to 20 is the second. The frame counter restarts whenever the state changes, so each drop
     * pattern begins fresh.
     */
    private void updateState() {

        int badState = state;
        int nowSize = mQueue.size();
        if (nowSize <= NORMAL_SIZE) {
            state = NORMAL_STATE;
        } else if (nowSize <= MIDDEL_SIZE) {
            state = DROP_STATE_1;
        } else if (nowSize <= MAX_SIZE) {
            state = DROP_STATE_2;
        } else {
            state = NORMAL_STATE;
        }

        if (state != badState) {
            stateCount = 0;
        }

    }

    /**
     * Estimates a frame's play time in milliseconds from its byte size, 16-bit samples and the
     * sample rate, then subtracts 3. For example, 320 bytes of PCM at 8000 Hz gives 320*8/16 = 160
     * samples, which is 20 ms, so the result is 17. G711A sizes are doubled first, so 160 bytes of
     * G711A also gives 17.
     */
    private int getAudioFrameWaitTime(AvData data) {
        int t;
        if (data != null) {

            if (data.getData_code() == DataCode.PCM) {
                t = (int) (data.getSize() * 8 / (float) defaultSampleBit / mSampleRate * 1000) - 3;
            } else if (data.getData_code() == DataCode.G711A) {
                t = (int) (data.getSize() * 2 * 8 / (float) defaultSampleBit / mSampleRate * 1000) - 3;

            } else {
                t = (int) (data.getSize() * 8 / (float) defaultSampleBit / mSampleRate * 1000) - 3;
            }

        } else {
            t = (int) (data.getSize() * 8 / (float) defaultSampleBit / mSampleRate * 1000) - 3;
        }

        return t;

    }


    public interface OnAudioDataProcessed {
        void onAudioDataProcessed(AvData data);
    }

    class CatchAudioDataTask implements Runnable {
        private BlockingQueue<AvData> queue;
        private volatile boolean isRunning;

        public CatchAudioDataTask(BlockingQueue<AvData> mQueue) {

            queue = mQueue;
        }

        private void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        @Override
        public void run() {

            while (isRunning) {
                try {

                    // While the buffer refills after running dry, the worker waits in 5 ms steps
                    // until at least two frames are queued.
                    while (isStore) {
                        if (queue.size() < 2) {
                            Thread.sleep(5);
                        } else {
                            break;
                        }
                    }
                    isStore = false;
                    // The 20 ms timeout lets the loop recheck isRunning regularly, so stop takes
                    // effect even when no data arrives.
                    AvData data = queue.poll(20, TimeUnit.MILLISECONDS);
                    if (data != null) {

                        if (mDrop) {
                            // A negative estimate becomes zero. Sleeping for each frame's duration
                            // paces delivery near playback speed.
                            Thread.sleep(Math.max(0, getAudioFrameWaitTime(data)));
                        }

                        if (callback != null) {
                            // The callback runs on the worker thread, so a slow callback delays
                            // every later frame.
                            callback.onAudioDataProcessed(data);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isRunning = false;
                }
            }
        }
    }
}
