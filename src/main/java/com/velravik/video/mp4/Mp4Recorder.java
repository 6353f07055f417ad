/*
 * Records an MP4 by taking video frames and audio buffers from producer callbacks, queueing them
 * in small bounded queues and draining them on two single-thread executors into a native recorder
 * reached through LibMp4Recorder. The setters must run before start, which picks one of two video
 * paths. In one path, YUV frames are encoded to H.264 by MediaCodec in Java and the encoded output
 * is written. In the other, native frame addresses are written directly and then freed. Both video
 * workers keep the frame rate by comparing the time elapsed since firstFrameTime with the frames
 * recorded, repeating the previous frame to fill gaps. stop clears the running flag, then tears
 * down the codec, executors and queues under the worker locks.
 */
package com.velravik.video.mp4;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.velravik.video.jni.Decoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class Mp4Recorder implements Decoder.OnRecordFrameCallback {
    
         
    public static final int VIDEO_TYPE_ADDR = 0x02;
    public static final int VIDEO_TYPE_YUV = 0x01;

    private String mFilePath;
    private int mFps;
    private int mChannel;
    private int mSampleRate;
    private int mSampleBit;
    private int mWidth;
    private int mHeight;

    private MediaCodec mMediaCodec;

    private boolean mIsRunning;

    private ReentrantLock mVideoLock = new ReentrantLock();
    private ReentrantLock mAudioLock = new ReentrantLock();

    /**
     * Each queue holds at most three items. offer drops a new item when the queue is full, so
     * producers never block and surplus frames are lost instead of delaying the caller.
     */
    private ArrayBlockingQueue<byte[]> mYuvVideoFrameAddrCache = new ArrayBlockingQueue<>(3);
    private ArrayBlockingQueue<Long> mAddrVideoFrameAddrCache = new ArrayBlockingQueue<>(3);
    private ArrayBlockingQueue<byte[]> mAudioFrameCache = new ArrayBlockingQueue<>(3);

    private long mp4Handler;
    private ExecutorService videoEs;
    private ExecutorService audioEs;
    private int mFrameInterval = 33;
    private volatile int count = 0;
    private volatile int totalCount = 0;
    private volatile long firstFrameTime = 0;
    private volatile int recordedFrameCount = 0;

    private Runnable mVideoRecordRunnable = null;
    private RecordAudioRunnable mAudioRecordRunnable = null;

    private static final String TAG = Mp4Recorder.class.getSimpleName();

    /**
     * Shared by all instances, so thread numbers keep rising across recorders; a first start names
     * its video thread Mp4Recorder#0 and its audio thread Mp4Recorder#1.
     */
    private static ThreadFactory THREADFACTORY = new ThreadFactory() {

        private AtomicInteger mThreadCount = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, TAG + "#" + mThreadCount.getAndIncrement());
        }
    };

    byte[] pps = null;
    ByteBuffer ppsData;

    byte[] preYuvBuf;
    private int needTotalFrame;

    public void setRecordFilePath(String path) {
        this.mFilePath = path;
    }

    public void setFps(int fps) {
        // The interval is truncated: 30 fps gives 33 ms (1000/30 = 33.3) and 25 fps gives 40 ms.
        // With fps 0 the float division yields infinity, which casts to Integer.MAX_VALUE, so
        // calLostFrameCount asks for no repeat frames.
        this.mFps = fps;
        this.mFrameInterval = (int) (1000.0f / mFps);
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    public void setChannel(int channel) {
        this.mChannel = channel;
    }

    public void setSampleBit(int sampleBit) {
        this.mSampleBit = sampleBit;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public int start() {
        int ret = VIDEO_TYPE_ADDR;
        try {
            mMediaCodec = MediaCodec.createEncoderByType("video/avc");
            startRecord(mFilePath, mFps, mChannel, mSampleRate, mSampleBit, mWidth, mHeight);
            if (mWidth >= mHeight) {
                MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
                format.setInteger(MediaFormat.KEY_BIT_RATE, 5000000);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // one second
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
                format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mMediaCodec.start();
                ret = VIDEO_TYPE_YUV;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Executors and queues are recreated only when a previous stop has nulled them, so start
        // can follow stop on the same object.
        if (videoEs == null) {
            videoEs = Executors.newSingleThreadExecutor(THREADFACTORY);
        }
        if (audioEs == null) {
            audioEs = Executors.newSingleThreadExecutor(THREADFACTORY);
        }
        if (ret == VIDEO_TYPE_YUV) {
            mVideoRecordRunnable = new RecordYuvVideoRunnable();
        } else {
            mVideoRecordRunnable = new RecordAddrVideoRunnable();
        }
        mAudioRecordRunnable = new RecordAudioRunnable();
        if (mYuvVideoFrameAddrCache == null) {
            mYuvVideoFrameAddrCache = new ArrayBlockingQueue<>(3);
        }
        if (mAddrVideoFrameAddrCache == null) {
            mAddrVideoFrameAddrCache = new ArrayBlockingQueue<>(3);
        }
        if (mAudioFrameCache == null) {
            mAudioFrameCache = new ArrayBlockingQueue<>(3);
        }
        // Starts the pacing clock; stop resets it to 0, so a restart measures from its own start.
        if (firstFrameTime == 0)
            firstFrameTime = System.currentTimeMillis();
        setIsRunning(true);
        videoEs.execute(mVideoRecordRunnable);
        audioEs.execute(mAudioRecordRunnable);
        count = 0;
        return ret;
    }


    public void stop() {
        setIsRunning(false);
        stopRecord();
        try {
            mMediaCodec.stop();
            mMediaCodec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Waits up to three seconds for the video worker to finish its current iteration. The
            // result is not checked, so teardown continues after a timeout, and the finally block
            // unlocks only if the lock was actually taken.
            mVideoLock.tryLock(3, TimeUnit.SECONDS);
            if (videoEs != null) {
                // shutdown does not interrupt the worker. If the worker polls again after the
                // queues are nulled below, it throws, and the worker treats that exception as a
                // stop.
                videoEs.shutdown();
                videoEs = null;
            }
            mVideoRecordRunnable = null;
            clearVideoCacheFrame();
            firstFrameTime = 0;
            recordedFrameCount = 0;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (mVideoLock.isHeldByCurrentThread()) {
                mVideoLock.unlock();
            }
        }


        try {
            mAudioLock.tryLock(3, TimeUnit.SECONDS);
            if (audioEs != null) {
                audioEs.shutdown();
                audioEs = null;
            }
            mAudioRecordRunnable = null;
            clearAudioCacheFrame();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (mAudioLock.isHeldByCurrentThread()) {
                mAudioLock.unlock();
            }
        }

    }

    private void clearAudioCacheFrame() {
        if (mAudioFrameCache != null) {
            mAudioFrameCache.clear();
            mAudioFrameCache = null;
        }
    }

    /**
     * Pending native frame addresses are freed one by one before the queue is dropped, so none
     * stay allocated once the queue is gone.
     */
    private void clearVideoCacheFrame() {
        if (mYuvVideoFrameAddrCache != null) {
            mYuvVideoFrameAddrCache.clear();
            mYuvVideoFrameAddrCache = null;
        }
        if (mAddrVideoFrameAddrCache != null) {
            Iterator<Long> iterator = mAddrVideoFrameAddrCache.iterator();
            while (iterator.hasNext()) {
                Long addr = iterator.next();
                freeVideoDataAddr(addr);
            }
            mAddrVideoFrameAddrCache.clear();
            mAddrVideoFrameAddrCache = null;
        }
    }

    public void setIsRunning(boolean running) {
        this.mIsRunning = running;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * width and height are ignored. The buffer is queued only while running and while the queue
     * exists, and 1 is returned whether the frame was queued or dropped.
     */
    public int writeVideo(int width, int height, byte[] buf) {
        totalCount++;
        if (isRunning()) {
            if (mYuvVideoFrameAddrCache != null) {
                try {
                    mYuvVideoFrameAddrCache.offer(buf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 1;
    }

    @Override
    public void onRecordFrameCallback(int width, int height, byte[] buf) {
        totalCount++;
        if (isRunning()) {
            if (mYuvVideoFrameAddrCache != null) {
                try {
                    mYuvVideoFrameAddrCache.offer(buf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRecordFrameCallback(long addr) {
        totalCount++;
        if (isRunning()) {
            if (mAddrVideoFrameAddrCache != null) {
                try {
                    if (!mAddrVideoFrameAddrCache.offer(addr)) {
                        freeVideoDataAddr(addr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                freeVideoDataAddr(addr);
            }
        } else {
            freeVideoDataAddr(addr);
        }
    }

    @Override
    public int onRecordAudioFrameCallback(byte[] buf) {
        int ret;
        if (buf == null) {
            ret = -1;
        } else {
            ret = 1;
            if (isRunning()) {
                if (mAudioFrameCache != null) {
                    try {
                        mAudioFrameCache.offer(buf);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Worker for the address path; each iteration holds mVideoLock so stop can wait for it. It
     * polls for at most 5 ms, then writes the address and frees it right away. It then asks the
     * native side to repeat the previous frame as many times as calLostFrameCount reports,
     * sleeping 2 ms between repeats. Any exception clears the running flag and ends the loop.
     */
    class RecordAddrVideoRunnable implements Runnable {

        @Override
        public void run() {
            while (isRunning()) {
                mVideoLock.lock();
                try {
                    Long videoFrameAddr = mAddrVideoFrameAddrCache.poll(5, TimeUnit.MILLISECONDS);
                    if (videoFrameAddr != null) {
                        writeVideoDataAddr(VIDEO_TYPE_ADDR, true, videoFrameAddr);
                        count++;
                        freeVideoDataAddr(videoFrameAddr);
                        increaseRecordedFrame();
                        int lost = calLostFrameCount();
                        for (int i = 0; i < lost; i++) {
                            Thread.sleep(2);
                            writePreVideoData();
                            count++;
                            increaseRecordedFrame();
                        }
                    } else {
                        int lost = calLostFrameCount();
                        for (int i = 0; i < lost; i++) {
                            Thread.sleep(2);
                            writePreVideoData();
                            count++;
                            increaseRecordedFrame();
                        }
                    }
                } catch (Exception e) {
                    /**
                     * we may want to stop running
                     */
                    setIsRunning(false);
                } finally {
                    mVideoLock.unlock();
                }
            }
        }
    }

    /**
     * Worker for the encoder path. A new frame becomes preYuvBuf and is encoded, and gaps are
     * filled by re-encoding preYuvBuf; this does nothing before the first frame, because offerData
     * ignores null. recordedFrameCount rises inside offerData for each encoded output written, not
     * for each input here.
     */
    class RecordYuvVideoRunnable implements Runnable {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void run() {
            while (isRunning()) {
                mVideoLock.lock();
                try {
                    byte[] buf = mYuvVideoFrameAddrCache.poll(5, TimeUnit.MILLISECONDS);
                    if (buf != null) {
                        preYuvBuf = buf;
                        offerData(preYuvBuf);
                    }
                    int lost = calLostFrameCount();
                    for (int i = 0; i < lost; i++) {
                        Thread.sleep(1);
                        offerData(preYuvBuf);
                    }
                } catch (Exception e) {
                    /**
                     * we may want to stop running
                     */
                    setIsRunning(false);
                } finally {
                    mVideoLock.unlock();
                }
            }
        }
    }


    /**
     * Drains the audio queue into the native recorder, with the same per-iteration lock and
     * exception-as-stop handling as the video workers.
     */
    class RecordAudioRunnable implements Runnable {

        @Override
        public void run() {
            while (isRunning()) {
                mAudioLock.lock();
                try {
                    byte[] buf = mAudioFrameCache.poll(5, TimeUnit.MILLISECONDS);
                    if (buf != null) {
                        writeAudioData(buf);
                    }
                } catch (Exception e) {
                    /**
                     * we may want to stop running
                     */
                    setIsRunning(false);
                } finally {
                    mAudioLock.unlock();
                }
            }
        }
    }

    static {
        LibMp4Recorder.loadLibrary("mp4recorder");
    }


    private void increaseRecordedFrame() {
        this.recordedFrameCount += 1;
    }

    private int getRecordedFrameCount() {
        return this.recordedFrameCount;
    }

    /**
     * Returns the frames the elapsed time calls for, minus those already recorded. Example: with
     * mFrameInterval 40 and 1000 ms elapsed, 25 frames are needed; with 22 recorded, it returns 3.
     * A negative result, when recording is ahead, makes the callers' repeat loops do nothing, and
     * 0 is returned before the clock starts.
     */
    private int calLostFrameCount() {
        if (firstFrameTime == 0)
            return 0;
        float totalPassFrameTime = (System.currentTimeMillis() - firstFrameTime) / 1.0f;
        int needTotalFrameCount = (int) (totalPassFrameTime / mFrameInterval);
        needTotalFrame = needTotalFrameCount;
        int lostFrameCount = needTotalFrameCount - getRecordedFrameCount();
        return lostFrameCount;
    }

    private boolean hasWriteFirstIFrame = false;
    public int freeVideoDataAddr(long addr) { return LibMp4Recorder.of(this).freeVideoDataAddr(addr); }

    int startRecord(String pullUrl, int fps, int channel, int sampleRate, int sampleBit, int width, int height) { return LibMp4Recorder.of(this).startRecord(pullUrl, fps, channel, sampleRate, sampleBit, width, height); }

    public int writeVideoData(int videoType, boolean hasAudio, ByteBuffer buf, int bufLen) { return LibMp4Recorder.of(this).writeVideoData(videoType, hasAudio, buf, bufLen); }

    public int writePreVideoData() { return LibMp4Recorder.of(this).writePreVideoData(); }

    public int writeVideoDataAddr(int videoType, boolean hasAudio, long bufaddr) { return LibMp4Recorder.of(this).writeVideoDataAddr(videoType, hasAudio, bufaddr); }

    public int writeAudioData(byte[] buf) { return LibMp4Recorder.of(this).writeAudioData(buf); }

    public void stopRecord() { LibMp4Recorder.of(this).stopRecord(); }


    /**
     * dequeueInputBuffer(-1) waits without limit for a free input buffer, and the whole frame is
     * queued with presentation time 0. Output is then drained with a zero timeout, so the loop
     * ends at the first negative index instead of waiting for more.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void offerData(byte[] buf) {
        if (buf == null) {
            return;
        }
        int index = mMediaCodec.dequeueInputBuffer(-1);
        if (index >= 0) {
            final ByteBuffer inputBuffer = mMediaCodec.getInputBuffers()[index];
            inputBuffer.clear();
            inputBuffer.put(buf);
            mMediaCodec.queueInputBuffer(index, 0, buf.length, 0, 0);
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        while (outputBufferIndex >= 0) {
            ByteBuffer outputBuffer = mMediaCodec.getOutputBuffers()[outputBufferIndex];
            // Until configuration data is stored, each output is copied and kept only if its first
            // five bytes match the expected header pattern. A match is written to the recorder
            // once; any other output is dropped, and the next one is tested.
            if (ppsData == null) {
                pps = new byte[bufferInfo.size];
                outputBuffer.get(pps);
                if (pps[0] == 0x00 && pps[1] == 0x00 && pps[2] == 0x00 && pps[3] == 0x01 && pps[4] == 0x67) {
                    ppsData = ByteBuffer.allocateDirect(bufferInfo.size);
                    ppsData.put(pps);
                    ppsData.position(0);
                    writeVideoData(VIDEO_TYPE_YUV, true, ppsData, ppsData.capacity());
                }
            } else {
                outputBuffer.position(0);
                // The first output after the stored configuration is written as is. Later outputs
                // that pass the byte check get the stored configuration written just ahead of
                // them.
                if (!hasWriteFirstIFrame) {
                    hasWriteFirstIFrame = true;
                } else {
                    byte type1 = outputBuffer.get(4);
                    byte type2 = outputBuffer.get(4);
                    if (type1 == 0x25 || type2 == 0x65) { // an IDR frame
                        writeVideoData(VIDEO_TYPE_YUV, true, ppsData, ppsData.capacity());
                    }
                }
                writeVideoData(VIDEO_TYPE_YUV, true, outputBuffer, bufferInfo.size);
                increaseRecordedFrame();
            }
            mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }

    }
}
