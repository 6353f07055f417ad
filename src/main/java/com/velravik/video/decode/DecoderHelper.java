/*
 * Decodes one channel's incoming media packets on a single worker thread and hands each decoded
 * frame to an OnDecodedDataCallback, optionally feeding frames and audio to the decoder's
 * recorder. Producers call onDistributeAvData, which records the packet's input type and puts the
 * packet into a small blocking queue. run() takes packets, rebuilds the Decoder when the type
 * changed or it is unusable, copies each packet into a native buffer, decodes it, and copies the
 * output into a heap buffer for the callback. start() must come before packets are accepted.
 * stop() enqueues a marker that ends the worker, which then frees its native buffers; recording
 * calls share the monitor on this with the worker's YUV copy step.
 */
package com.velravik.video.decode;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;

import com.velravik.sdk.device.bean.AvData;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.video.callback.DistributeCallback;
import com.velravik.video.callback.OnDecodedDataCallback;
import com.velravik.video.callback.OnRecordCmdCallback;
import com.velravik.video.callback.OnRecordInitResultCallback;
import com.velravik.video.jni.Decoder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DecoderHelper implements DistributeCallback, OnRecordCmdCallback, Runnable {
    /**
     * Read only in start(): true gives a queue of 12 slots (DEFAULT_SIZE * 3) instead of 4, so it
     * must be set before start() to take effect.
     */
    boolean needMaxCache;
    /**
     * Volatile because onStopRecord nulls it while the audio thread and onAudioDataReceive read
     * it; both readers copy it to a local before use.
     */
    private volatile ArrayBlockingQueue<AvData> mRecordAudioQueue;
    private Context mContext;
    /**
     * -1 until the first packet arrives, so the first compareAndSetType call always differs and
     * raises mTypeChanged, which makes the worker create its first decoder.
     */
    private int mIntoType = -1;
    private int mOutType = 2;
    private OnDecodedDataCallback mDecodedDataCallback;
    private Decoder mDecoder;
    private ExecutorService es;
    private static final String TAG = DecoderHelper.class.getSimpleName();
    private volatile boolean mIsStarted = false;
    /**
     * Raised by the distributing thread and cleared by the worker, which rebuilds the decoder
     * before decoding the next packet.
     */
    private volatile boolean mTypeChanged = false;

    /**
     * Both stay -1 until a frame with a known size is decoded; onStartRecord refuses to start
     * while either is -1.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    private ByteBuffer mPreDecodeBuffer;      //专用于解码前的buffer，每次解码前都要清空，然后把解码前待解码内容全部放入
    private ByteBuffer mDecodedContentBuffer; //专用于保存解码后的数据
    private ByteBuffer mTransBuffer;          //作为临时容器传输解码后的数据
    private ByteBuffer mYuvCopyBuffer;        //专门用于存储YUV数据的buffer，录像时拷贝用的临时变量

    private volatile boolean mIsRecording = false;

    /**
     * A heap buffer, so array() can hand its backing bytes to writeVideoData.
     */
    private ByteBuffer mYuvTransBuffer;

    /**
     * Reset to 0 whenever mDecodedContentBuffer is reallocated, and passed as the output offset to
     * decodeFrameToDirectBuffer.
     */
    private int mBufferOffset = 0;

    private Thread mReadAudioThread = null;

    /**
     * Result of startRecordv; only the value 1 makes run() copy each decoded YUV frame into the
     * recording, and onStopRecord sets it back to 0.
     */
    private int mRecordType = 0;

    private long mPerDecodeTime = 0L;

    /**
     * Recreated by each start(); put blocks when it is full, which holds back the distributing
     * thread while the worker is busy.
     */
    private ArrayBlockingQueue<AvData> mBlockingQueue;

    /**
     * Defaults of 8000 Hz, one channel and 16 bits, passed to startRecordv when recording starts.
     */
    private int mSampleRate = 8000;
    private int mChannel = 1;
    private int mSampleBit = 16;

    private int mChannelNo;
    private volatile boolean mIsRunning;
    private static final int DEFAULT_SIZE = 4;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss:SSS", Locale.US);
    /**
     * Smallest capacity for a newly allocated buffer: a 3000-byte packet still gets 100000 bytes,
     * so later small packets can reuse it instead of reallocating.
     */
    private static final int DEFAULT_BUFFER_SIZE = 100 * 1000;
    /**
     * Static, so the counter is shared by every instance and worker threads are named TAG#0, TAG#1
     * and so on.
     */
    private static final ThreadFactory THREADFACTORY = new ThreadFactory() {
        private AtomicInteger mThreadCount = new AtomicInteger(0);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, TAG + "#" + mThreadCount.getAndIncrement());
        }
    };

    public DecoderHelper(Context context, int channelNo) {
        mContext = context;
        mChannelNo = channelNo;
    }

    /**
     * Zero means "not given" and falls back to the default, so (0, 2, 0) yields 8000 Hz, 2
     * channels, 16 bits.
     */
    public void setAudioParam(int sampleRate, int channel, int samplebit) {
        mSampleRate = (0 == sampleRate) ? 8000 : sampleRate;
        mChannel = (0 == channel) ? 1 : channel;
        mSampleBit = (0 == samplebit) ? 16 : samplebit;

    }

    public void setOutType(int outType) {
        mOutType = outType;
    }

    public void setNeedMaxCache(boolean needMaxCache) {
        this.needMaxCache = needMaxCache;
    }

    /**
     * Both types are stored together and the flag is raised only when either differs, so a stream
     * of packets with the same type never rebuilds the decoder.
     */
    public void compareAndSetType(int intoType, int outType) {
        if ((mIntoType != intoType) || (mOutType != outType)) {
            mIntoType = intoType;
            mOutType = outType;
            mTypeChanged = true;
        }
    }

    public Decoder obtainNewDecode(int intoType, int outType) {
        Decoder decoder = new Decoder(mContext, intoType);
        decoder.setFormat(outType);
        return decoder;
    }

    public void destoryDecode(Decoder decoder) {
        if (decoder != null) {
            decoder.destroy();
        }
    }


    public void setOnDecodedDataCallback(OnDecodedDataCallback dataCallback) {
        mDecodedDataCallback = dataCallback;
    }

    /**
     * The executor is reused unless it is missing or shut down; since stop() shuts it down, a
     * later start() gets a fresh one. A new queue replaces any old one.
     */
    public void start() {
        mIsStarted = true;
        if (null == es || es.isShutdown()) {
            es = Executors.newSingleThreadExecutor(THREADFACTORY);
        }
        if (needMaxCache) {
            mBlockingQueue = new ArrayBlockingQueue<>(DEFAULT_SIZE * 3);
        } else {
            mBlockingQueue = new ArrayBlockingQueue<>(DEFAULT_SIZE);
        }

        setIsRunning(true);
        es.execute(this);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Held under mLock so no producer put can slip in between clearing the queue and adding the
     * marker; the marker wakes a worker blocked in take(), and shutdown lets that task finish.
     */
    public void stop() {
        synchronized (mLock) {
            setIsRunning(false);
            if (mBlockingQueue != null) {
                mBlockingQueue.clear();
            }
            try {
                AvData data = new AvData();
                data.setGentleInterrupt();
                if (mBlockingQueue != null) {
                    mBlockingQueue.put(data);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (null != es) {
            es.shutdown();
        }

    }

    public void setIsRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void run() {
        try {
            while (isRunning()) {
                // Blocks until a packet arrives; an interrupt here ends the loop through the catch
                // and still runs releaseDecode.
                AvData data = mBlockingQueue.take();

                // The marker from stop() ends the loop without being decoded.
                if (data.isGentleInterrupt()) {
                    setIsRunning(false);
                    continue;
                }

                if (mTypeChanged) {
                    mTypeChanged = false;
                    destoryDecode(mDecoder);
                    mDecoder = obtainNewDecode(mIntoType, mOutType);
                }

                if ((data != null) && (mDecoder != null)) {
                    // A decoder that reports it cannot be used is replaced before the packet is
                    // fed, using the latest input and output types.
                    if (!mDecoder.canUse()) {
                        destoryDecode(mDecoder);
                        mDecoder = obtainNewDecode(mIntoType, mOutType);
                    }
                    //解码前先把数据拷贝到解码用的buffer中
                    mPreDecodeBuffer = checkAndAdjustBufferSize(mPreDecodeBuffer, data.getSize(), false);
                    // checkAndAdjustBufferSize returns the buffer at position 0, so the packet
                    // bytes are written from the start each time.
                    mPreDecodeBuffer.put(data.getData());

                    //类型为1时重建解码器，并送入数据
                    if (data.getType() == 1) {
                        // A packet of type 1 always gets a brand-new decoder; the readiness check
                        // is made on that new decoder before the data is fed.
                        destoryDecode(mDecoder);
                        mDecoder = obtainNewDecode(mIntoType, mOutType);
                        if (!mDecoder.isFrameReady()) {
                            mDecoder.consumeNalUnitsFromDirectBuffer(mPreDecodeBuffer, data.getSize(),
                                    data.getTime_stamp(), data.getKey_frame() == 1);
                        }
                    } else {
                        mDecoder.consumeNalUnitsFromDirectBuffer(mPreDecodeBuffer, data.getSize(),
                                data.getTime_stamp(), data.getKey_frame() == 1);
                    }
                    if (mDecoder.isFrameReady()) {
                        int width = mDecoder.getWidth();
                        int height = mDecoder.getHeight();

                        // A -1 size means the decoder has no picture size yet, so the frame is
                        // skipped without touching any buffer.
                        if (width == -1 || height == -1) {
                            continue;
                        }

                        //宽度或高度变化时释放YUV buffer
                        if ((mWidth != width || mHeight != height) && mYuvCopyBuffer != null) {
                            // Freeing it here sets it to null, which forces the allocation further
                            // down at the new size.
                            mDecoder.freeDecodeBuffer(mYuvCopyBuffer);
                            mYuvCopyBuffer = null;
                        }

                        if ((mDecodedContentBuffer == null) || mWidth != width || mHeight != height) { //更换buffer
                            mWidth = width;
                            mHeight = height;

                            int lenToSave = mDecoder.getOutputByteSize();
                            // -1 means the decoder cannot report an output size, so the frame is
                            // skipped.
                            if (lenToSave == -1) {
                                continue;
                            }

                            mDecodedContentBuffer = mDecoder.allocDecodeBuffer(lenToSave);
                            //新建了内存，偏移量从0开始
                            mBufferOffset = 0;
                            //通知底层变分辨率
                            mDecoder.changeResolution();
                        } else {
                            //不需要重新分配内存，每次解码都重写就可以了
                            ((Buffer) mDecodedContentBuffer).rewind();
                        }

                        if (mYuvCopyBuffer == null) { //buffer没有分配或者因为分辨率改变了而被释放掉，所以要确保在解码之前已经分配好了这块内存
                            // The size assumes 4:2:0 YUV: 640 x 480 gives 640 * 480 * 3 / 2 =
                            // 460800 bytes, and any result under 100000 is raised to that minimum.
                            mYuvCopyBuffer = checkAndAdjustBufferSize(mYuvCopyBuffer, (mWidth * mHeight * 3 / 2), false);
                        }
                        long decodeLength = mDecoder.decodeFrameToDirectBuffer(mDecodedContentBuffer, mBufferOffset,
                                mYuvCopyBuffer, 0);

                        // -1 means nothing was decoded, so neither the recorder nor the callback
                        // sees this packet.
                        if (decodeLength != -1L) {
                            synchronized (this) { //与开始、停止录像共用YUV buffer
                                if (mIsRecording && mRecordType == 1) { //录像时把解码出来的YUV数据拷贝到数组中写入
                                    // put copies the YUV bytes into the heap buffer; the source is
                                    // rewound afterwards so the next decode or onStartRecord reads
                                    // it from the start.
                                    mYuvTransBuffer = checkAndAdjustBufferSize(mYuvTransBuffer, mYuvCopyBuffer.capacity(), true);
                                    mYuvTransBuffer.put(mYuvCopyBuffer);
                                    ((Buffer) mYuvCopyBuffer).rewind();
                                    mDecoder.writeVideoData(mYuvTransBuffer.array());
                                }
                            }

                            // The decoded bytes are copied into a reused heap buffer; the callback
                            // receives it with its position just past the copied data, and its
                            // contents are overwritten by the next frame.
                            mTransBuffer = checkAndAdjustBufferSize(mTransBuffer, mDecodedContentBuffer.capacity(), true);
                            mTransBuffer.put(mDecodedContentBuffer);
                            if (mDecodedDataCallback != null) {
                                mDecodedDataCallback.onDecodedData(mChannelNo, data.getTime_stamp(),
                                        mIntoType, mOutType, mTransBuffer, mWidth, mHeight);
                                mPerDecodeTime = System.currentTimeMillis();
                            }
                        }
                    }
                }

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            releaseDecode();
        }
    }

    /**
     * Runs on the worker in run()'s finally block; the native buffers are freed through mDecoder
     * before the decoder is destroyed, so this order must be kept. The heap buffer is only
     * dropped.
     */
    private void releaseDecode() {

        //释放内存分支，清空全部buffer

        if (mPreDecodeBuffer != null) {
            ((Buffer) mPreDecodeBuffer).rewind();
            // This mDecoder call and the ones below assume a decoder was created while a buffer
            // existed; both native buffers are allocated through it.
            mDecoder.freeDecodeBuffer(mPreDecodeBuffer);
            mPreDecodeBuffer = null;
        }

        if (mDecodedContentBuffer != null) {
            ((Buffer) mDecodedContentBuffer).rewind();
            mDecoder.freeDecodeBuffer(mDecodedContentBuffer);
            mDecodedContentBuffer = null;
        }

        if (mYuvCopyBuffer != null) {
            mDecoder.freeDecodeBuffer(mYuvCopyBuffer);
            mYuvCopyBuffer = null;
        }

        if (mTransBuffer != null) {
            mTransBuffer = null;
            System.gc();
        }


        // Destroyed only after every native buffer above has been freed through it.
        if (null != mDecoder) {
            mDecoder.destroy();
        }

        if (null != mBlockingQueue) {
            mBlockingQueue.clear();
        }

        if (mDecodedContentBuffer != null) {
            ((Buffer) mDecodedContentBuffer).clear();
            mDecodedContentBuffer = null;
        }

    }

    /**
     * Runs on the distributing thread; the input type comes from the packet's data code while the
     * output type is kept. Packets arriving when not running are dropped, and a full queue blocks
     * here while mLock is held, so stop() waits for it.
     */
    @Override
    public void onDistributeAvData(String did, final AvData avData) {
        synchronized (mLock) {
            compareAndSetType(avData.getData_code().intVal(), mOutType);
            if (mBlockingQueue != null && isRunning()) {
                try {
                    mBlockingQueue.put(avData);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void release() {
        // Releasing is the same as stopping: the worker ends and frees its buffers.
        stop();
    }

    @Override
    public synchronized void onStartRecord(String filePath, int timeDiff, OnRecordInitResultCallback resultCallback) {
        if (!mIsRecording) {
            if (mWidth == -1 || mHeight == -1) {
                if (resultCallback != null) {
                    resultCallback.onRecordInitFailure();
                }
                return;
            }

            // Holds up to 50 audio packets between onAudioDataReceive and the audio thread.
            mRecordAudioQueue = new ArrayBlockingQueue<>(50);

            if (mDecoder != null && mDecoder.canUse()) {
                mRecordType = mDecoder.startRecordv(filePath, 20, mSampleRate, mChannel, mSampleBit, mWidth, mHeight);
                Log.e("recorder", "sampleRate = " + mSampleRate + "; channel = " + mChannel + "; samplebit = " + mSampleBit);
                if (mRecordType == 1) {
                }

                //即使在写入文件的情况下也要复制一份数据写入数组
                mYuvTransBuffer = checkAndAdjustBufferSize(mYuvTransBuffer, mYuvCopyBuffer.capacity(), true);
                mYuvTransBuffer.put(mYuvCopyBuffer);
                ((Buffer) mYuvCopyBuffer).rewind();
                mDecoder.writeVideoData(mYuvTransBuffer.array());

                // Set before the thread starts because the audio thread's loop exits as soon as
                // this flag is false.
                mIsRecording = true;
                startAudioRecordThread();
            }

            mIsRecording = true;
        }

        if (resultCallback != null) {
            resultCallback.onRecordInitSucess();
        }
    }

    @Override
    public synchronized void onStopRecord() {
        if (mIsRecording) {
            mIsRecording = false;
            mRecordAudioQueue.clear();
            mRecordAudioQueue = null;
            if (mDecoder != null && mDecoder.canUse()) {
                mDecoder.stopRecordv();
                mReadAudioThread = null;
            }

            if (mYuvTransBuffer != null) {
                mYuvTransBuffer = null;
            }

            mRecordType = 0;
        }
    }

    @Override
    public void onAudioDataReceive(String did, MsgType dataType, AvData avData) {
        // Copied to a local because onStopRecord can null the field at any moment.
        ArrayBlockingQueue<AvData> queue = mRecordAudioQueue;
        if (mIsRecording && (mDecoder != null && mDecoder.canUse()) && queue != null) {
            try {
                // A zero timeout means a full queue drops the packet, so the caller is never
                // blocked.
                queue.offer(avData, 0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startAudioRecordThread() {
        // Polls with a 30 ms timeout so it rechecks mIsRecording at least that often, and checks
        // the flag again before writing in case recording stopped during the wait.
        mReadAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsRecording) {
                    ArrayBlockingQueue<AvData> queue = mRecordAudioQueue;
                    if (queue != null) {
                        try {
                            AvData data = queue.poll(30, TimeUnit.MILLISECONDS);

                            if (data != null && mDecoder != null && mDecoder.canUse() && mIsRecording) {
                                mDecoder.writeAudioDatav(data.getData());
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        mReadAudioThread.start();
    }


    private final Object mLock = new Object();

    /**
     * Returns a buffer holding at least length bytes: a null buffer gets max(length, 100000)
     * bytes, a too-small one is replaced with exactly length bytes (native ones are freed first),
     * and a large enough one is rewound and reused. Existing contents are not cleared. Example:
     * capacity 100000 with length 3000 gives the same buffer at position 0.
     */
    private ByteBuffer checkAndAdjustBufferSize(ByteBuffer buf, int length, boolean isHeap) {
        if (buf == null) { //buf为null
            int bufLength = length < DEFAULT_BUFFER_SIZE ? DEFAULT_BUFFER_SIZE : length;
            if (isHeap) {
                buf = ByteBuffer.allocate(bufLength);
            } else {
                // This native path relies on mDecoder being set, as it is whenever run() reaches a
                // buffer check.
                buf = mDecoder.allocDecodeBuffer(bufLength);
            }
        } else {
            if (buf.capacity() < length) {   //现在的容量已经不够用了
                if (isHeap) {
                    buf = ByteBuffer.allocate(length);
                } else {
                    if (mDecoder != null) {
                        mDecoder.freeDecodeBuffer(buf);
                    }
                    buf = mDecoder.allocDecodeBuffer(length);
                }
            } else {   //容量足够
                ((Buffer) buf).rewind();
            }
        }


        return buf;

    }

    /**
     * Appends one line to pluginDecode.log under the external storage directory, creating the file
     * if needed; I/O errors are only printed.
     */
    private static void writeFile(String content) {
        String ROOT_DIR = Environment.getExternalStorageDirectory() + File.separator + "Vendor" + File.separator + "HomeApp";
        String fileName = ROOT_DIR + File.separator + "pluginDecode.log";

        final File file = new File(fileName);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            FileWriter writer = new FileWriter(fileName, true);
            writer.append(content);
            writer.append("\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
