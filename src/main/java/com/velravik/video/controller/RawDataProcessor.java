/*
 * Routes one device's raw audio and video packets to a per-channel DistributeController, each
 * paired with a DecoderHelper that decodes that channel and handles its recording commands.
 * start() builds or trims the channel-to-controller map from the channel array, and stop() tears
 * it down; pause, resume and recording act on the first channel's controller only. Video packets
 * enter through getVideoRawDataCallback(), feed the traffic and low-frame-rate monitors, then go
 * to the controller picked by channel; audio enters through getAudioDataCallback() and, for live
 * video, passes through an AudioProcess first. A custom callback, when set, takes every packet of
 * its kind instead of this routing. Decoded frames come back through onDecodedData and are fanned
 * out to the registered frame listeners.
 */
package com.velravik.video.controller;

import android.content.Context;
import android.util.Log;

import com.velravik.sdk.device.bean.AvData;
import com.velravik.sdk.device.callback.data.OnAudioDataCallback;
import com.velravik.sdk.device.callback.data.OnVideoDataCallback;
import com.velravik.sdk.device.constant.MsgType;
import com.velravik.video.callback.OnDecodedDataCallback;
import com.velravik.video.callback.OnFigureOutFrameListener;
import com.velravik.video.callback.OnRecordCmdCallback;
import com.velravik.video.callback.OnRecordInitResultCallback;
import com.velravik.video.constant.Category;
import com.velravik.video.decode.DecoderHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 控制每个设备的Channel，CallBack，DistributeController(数据分发控制器)
 */
public class RawDataProcessor implements OnDecodedDataCallback {
    /**
     * Keyed by channel number; start() keeps its keys equal to mChannels and stop() empties it.
     */
    private ConcurrentHashMap<Integer, DistributeController> mDistributeController;//按频道保存的数据分发控制器
    private String mDeviceId;//设备ID
    /**
     * Read at index 0 by pause, resume, recording and single-channel routing, so those paths need
     * at least one entry.
     */
    private int[] mChannels;//频道
    private Context mContext;
    private Category mCategory;//当前视频数据类型
    private AudioProcess mAudioProcess;//音频处理

    /**
     * When non-null, receives every audio packet and all audio routing in mAudioDataCallback is
     * skipped.
     */
    private OnAudioDataCallback mCustomAudioDataCallbakc;
    /**
     * When non-null, receives every video packet in place of traffic counting, frame counting and
     * distribution.
     */
    private OnVideoDataCallback mCustomVideoDataCallback;
    /**
     * Set by insertAudioDataCallback; gets each audio packet (after AudioProcess for live video)
     * before the record handler does.
     */
    private OnAudioDataCallback mInsertAudioCallback;

    private TrafficMonitorHelper mTrafficMonitorHelper;//流量帮助类
    private LowFrameRateMonitorHelper mLowFrameRateMonitorHelper;//低帧率监测帮助类

    /**
     * Zero until setAudioParam runs; start() passes these values to each new DecoderHelper at
     * creation, so they must be set before the channels are started.
     */
    private int mAudioSampleRate;
    private int mAudioChannel;
    private int mAudioSampleBit;
    private boolean mIsOneChannel;
    /**
     * Created on first registration and may stay null, which onDecodedData and the unregister
     * method check.
     */
    private CopyOnWriteArrayList<OnFigureOutFrameListener> mOnFigureOutFrameListenerList;//图片帧侦听器列表

    private boolean mIsFishDev = false;//是否鱼眼设备
    /**
     * Only affects single-channel video routing: when true, the packet's own channel number picks
     * the controller instead of mChannels[0].
     */
    private boolean mIsNvrOrDvr = false;//是否NVR或DVR

    public RawDataProcessor(Context context, String deviceId, Category category, int[] channels, boolean isFishDev, boolean isNvrOrDvr) {
        mDistributeController = new ConcurrentHashMap<>();//初始化数据分发控制器
        mDeviceId = deviceId;
        mIsNvrOrDvr = isNvrOrDvr;

        mContext = context;
        mCategory = category;
        mChannels = channels;//初始化频道
        mIsFishDev = isFishDev;

        mTrafficMonitorHelper = TrafficMonitorHelper.newTrafficMonitorHelper(context, deviceId);
        mLowFrameRateMonitorHelper = new LowFrameRateMonitorHelper(deviceId);
        // Thresholds for the low-frame-rate alert; the monitor only runs between
        // registOnLowFrameRateListener and unregistOnLowFrameRateListener.
        mLowFrameRateMonitorHelper.setAlertLowFrameRate(20);
        mLowFrameRateMonitorHelper.setAlertLastTime(3);
        mLowFrameRateMonitorHelper.setSafeNormalFrameRate(30);
        mLowFrameRateMonitorHelper.setSafeLastTime(3);
    }

    public void setAudioParam(int sampleRate, int channel, int sampleBit) {
        mAudioSampleRate = sampleRate;
        mAudioChannel = channel;
        mAudioSampleBit = sampleBit;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public Category getCategory() {
        return mCategory;
    }

    public int[] getChannels() {
        return mChannels;
    }

    /**
     * 是否只有一个频道
     */
    public boolean isOneChannel() {
        if (mChannels != null && mChannels.length == 1) return true;
        else return false;
    }

    /**
     * Compares the same fields as equals (device id, category, channel array contents, fisheye
     * flag); the NVR/DVR flag is not compared, and a null deviceId returns false.
     */
    public boolean isSame(String deviceId, Category category, int[] channels, boolean isFishDevice) {
        if (deviceId != null && deviceId.equals(this.mDeviceId) && category == this.mCategory) {
            return Arrays.equals(channels, mChannels) && isFishDevice == this.mIsFishDev;
        } else return false;
    }

    public void start() {
        // First pass stops and removes controllers whose channel is no longer in mChannels;
        // ConcurrentHashMap's key set allows removal while iterating. Example: keys {1,2} with
        // mChannels {2,3} removes 1 and keeps 2.
        if (mDistributeController != null) {
            for (int key : mDistributeController.keySet()) {
                boolean b = false;
                for (int channel : mChannels) {
                    if (key == channel) {
                        b = true;
                        break;
                    }
                }
                if (!b) {
                    DistributeController dc = mDistributeController.remove(key);
                    dc.stop();
                }
            }

            // Second pass builds a controller only for channels missing from the map, so calling
            // start() again leaves running channels untouched; in the example only channel 3 is
            // created.
            for (int channel : mChannels) {
                if (!mDistributeController.containsKey(channel)) {
                    DistributeController dc = new DistributeController(mDeviceId, channel);
                    // MP4_TRANS controllers are set never to drop data.
                    if (this.mCategory == Category.MP4_TRANS) dc.setNeverNotDrop(true);
                    DecoderHelper dh = new DecoderHelper(mContext, channel);
                    // The decoder reports frames back to onDecodedData and serves as both the
                    // distribution target and the recording-command handler of its controller.
                    dh.setOnDecodedDataCallback(this);
                    // Output type is chosen by the fisheye flag.
                    dh.setOutType(mIsFishDev ? 0 : 2);
                    dh.setAudioParam(mAudioSampleRate, mAudioChannel, mAudioSampleBit);
                    dc.setDistributeCallback(dh);
                    dc.setOnRecordCmdCallback(dh);
                    // Speed limiting is on for every category except LIVE_VIDEO.
                    dc.setIslimitSpeed(Category.LIVE_VIDEO != mCategory);
                    mDistributeController.put(channel, dc);//设置到channel视频数据中
                    dc.start();
                    dh.start();
                }
            }
        }
    }

    public void pause() {
        if (mDistributeController != null) {
            // Only the first channel's controller is paused; any other channels keep running.
            DistributeController dc = mDistributeController.get(mChannels[0]);
            if (dc != null) {
                dc.pause();
            }
        }
    }

    public void resume() {
        if (mDistributeController != null) {
            // Mirrors pause(): resumes only the controller for mChannels[0].
            DistributeController dc = mDistributeController.get(mChannels[0]);
            if (dc != null) {
                dc.resume();
            }
        }
    }

    public void stop() {
        if (mDistributeController != null) {
            for (int k : mDistributeController.keySet()) {
                // Each controller is removed and then stopped; the map ends empty, so a later
                // start() rebuilds every channel.
                DistributeController dc = mDistributeController.remove(k);
                dc.stop();
            }
            mDistributeController.clear();
        }
    }


    public void startRecord(String path, OnRecordInitResultCallback callback) {
        if (mDistributeController != null) {
            // Recording goes to the first channel's record-command handler, which start() set to
            // that channel's DecoderHelper, together with the controller's current video fps.
            DistributeController dc = mDistributeController.get(mChannels[0]);
            if (dc != null) {
                OnRecordCmdCallback ch = dc.getOnRecordCmdCallback();
                if (ch != null) {
                    ch.onStartRecord(path, dc.getVideoFps(), callback);
                }
            }
        }
    }

    public void stopRecord() {
        if (mDistributeController != null) {
            // Stops recording on the same first-channel handler that startRecord used.
            DistributeController dc = mDistributeController.get(mChannels[0]);
            if (dc != null) {
                OnRecordCmdCallback ch = dc.getOnRecordCmdCallback();
                if (ch != null) {
                    ch.onStopRecord();
                }
            }
        }
    }

    public String getCurrentTraffic() {
        // Reports the per-second figure, for example 1536 bytes gives "1.50KB/s".
        return mTrafficMonitorHelper != null ? mTrafficMonitorHelper.getPrettyTrafficStat(TrafficMonitor.Unit.SECOND) : "0B/S";
    }

    public void registOnFigureOutFrameListener(OnFigureOutFrameListener listener) {
        if (this.mOnFigureOutFrameListenerList == null) {
            this.mOnFigureOutFrameListenerList = new CopyOnWriteArrayList<>();
        }
        // Duplicates are ignored, so a listener registered twice is still called once per frame
        // and removed by one unregister call.
        if (!mOnFigureOutFrameListenerList.contains(listener)) this.mOnFigureOutFrameListenerList.add(listener);
        Log.e("DevicePlayHelper", "registOnFigureOutFrameListener , device ID = " + mDeviceId + "; mOnFigureOutFrameListenerList size = " + mOnFigureOutFrameListenerList.size());
    }

    public void unregistOnFigureOutFrameListener(OnFigureOutFrameListener listener) {
        if (mOnFigureOutFrameListenerList != null) {
            mOnFigureOutFrameListenerList.remove(listener);
            Log.e("DevicePlayHelper", "unregistOnFigureOutFrameListener , device ID = " + mDeviceId + "; mOnFigureOutFrameListenerList size = " + mOnFigureOutFrameListenerList.size());
        }
    }

    public void registOnLowFrameRateListener(LowFrameRateMonitorHelper.OnLowFrameRateListener listener) {
        if (mLowFrameRateMonitorHelper != null)
            mLowFrameRateMonitorHelper.setOnLowFrameRateListener(listener);
        // Setting the listener also starts the monitor; unregistOnLowFrameRateListener clears the
        // listener and stops it.
        if (mLowFrameRateMonitorHelper != null) mLowFrameRateMonitorHelper.startMonitor();
    }

    public void unregistOnLowFrameRateListener() {
        if (mLowFrameRateMonitorHelper != null) mLowFrameRateMonitorHelper.setOnLowFrameRateListener(null);
        if (mLowFrameRateMonitorHelper != null) mLowFrameRateMonitorHelper.stopMonitor();
    }

    public void registTrafficMonitor(TrafficMonitorHelper.OnTrafficMonitorListener listener) {
        // Starts the helper's once-per-second report to the listener; calling again while running
        // only swaps the listener.
        if (mTrafficMonitorHelper != null) mTrafficMonitorHelper.startMonitor(mDeviceId, listener);
    }

    public void unregistTrafficMonitor() {
        if (mTrafficMonitorHelper != null) mTrafficMonitorHelper.stopMonitor(mDeviceId);
    }

    /**
     * Only clears the frame listeners; the low-frame-rate and traffic listeners need their own
     * unregister calls.
     */
    public void unregistAll() {
        if (mOnFigureOutFrameListenerList != null) mOnFigureOutFrameListenerList.clear();
    }

    /**
     * Returns the single video entry point, the same instance on every call.
     */
    public synchronized OnVideoDataCallback getVideoRawDataCallback() {
        return mVideoRawDataCallback;
    }

    public synchronized void setCustomVideoRawDataCallback(OnVideoDataCallback callback) {
        this.mCustomVideoDataCallback = callback;
    }

    public synchronized void removeCustomVideoRawDataCallback() {
        this.mCustomVideoDataCallback = null;
    }

    public synchronized void setCustomAudioDataCallback(OnAudioDataCallback callback) {
        this.mCustomAudioDataCallbakc = callback;
    }

    public synchronized void removeCustomAudioDataCallback() {
        this.mCustomAudioDataCallbakc = null;
    }

    /**
     * Returns the single audio entry point, the same instance on every call.
     */
    public OnAudioDataCallback getAudioDataCallback() {
        return mAudioDataCallback;
    }

    /**
     * A null callback stops and discards the AudioProcess. A different non-null callback stops any
     * old AudioProcess and, only when the given category is LIVE_VIDEO, starts a new one that
     * drops old data and uses the stored sample rate if it is non-zero. Passing the same callback
     * again changes nothing. Audio routing itself checks mCategory, not this parameter.
     */
    public void insertAudioDataCallback(Category category, int sampleRate, OnAudioDataCallback audioDataCallback) {
        if (audioDataCallback == null) {
            if (mAudioProcess != null) {
                mAudioProcess.stop();
            }
            mAudioProcess = null;
        } else {
            if (audioDataCallback != mInsertAudioCallback) {
                if (mAudioProcess != null) {
                    mAudioProcess.stop();
                }
                if (category == Category.LIVE_VIDEO) {
                    mAudioProcess = new AudioProcess();
                    mAudioProcess.setDropOldData(true);
                    if (mAudioSampleRate != 0) mAudioProcess.setSampleRate(mAudioSampleRate);
                    mAudioProcess.start();
                }
            }
        }
        // Stored in every branch, null included, so the next call compares against it.
        mInsertAudioCallback = audioDataCallback;
    }

    private OnVideoDataCallback mVideoRawDataCallback = new OnVideoDataCallback() {
        @Override
        public void onRecieve(String deviceId, MsgType msgType, AvData avData) {
            // A custom callback takes the packet and skips monitoring and distribution; it is
            // given this processor's device id, not the incoming one.
            if (mCustomVideoDataCallback != null) {
                mCustomVideoDataCallback.onRecieve(mDeviceId, msgType, avData);//直接调用接口
            } else {
                // Packets for other devices are ignored.
                if (deviceId.equals(mDeviceId)) {//判断当设备正确时，
                    //计算数据
                    if (mTrafficMonitorHelper != null)
                        mTrafficMonitorHelper.addTrafficStat(System.currentTimeMillis(), avData != null ? avData.getSize() : 0);//就是计算数据的大小
                    //计算帧
                    if (mLowFrameRateMonitorHelper != null) mLowFrameRateMonitorHelper.addFrame(deviceId);

                    //开始分发数据 -注意这里是分发回掉
                    if (mDistributeController != null) {
                        DistributeController dc = null;
                        // A single-channel device that is not an NVR/DVR always uses mChannels[0]
                        // whatever the packet says; NVR/DVR or multi-channel setups use the
                        // packet's channel number. Example: mChannels {5} on a plain camera routes
                        // a packet tagged channel 0 to controller 5.
                        if (isOneChannel()) {
                            if (!mIsNvrOrDvr) {
                                dc = mDistributeController.get(mChannels[0]);//获取当前频道的分发控制器
                            } else {
                                int ch = avData.getCh_no();
                                dc = mDistributeController.get(ch);
                            }
                        } else {
                            int ch = avData.getCh_no();
                            dc = mDistributeController.get(ch);//获取数据所属频道的分发控制器
                        }
                        // Packets for channels with no controller, or with a controller that is
                        // not running, are dropped.
                        if (dc != null && dc.isRunning()) {//判断当前频道还是否在播放状态中
                            dc.sendVideoData(avData);//发送视频数据
                        }
                    }
                }
            }
        }
    };

    private OnAudioDataCallback mAudioDataCallback = new OnAudioDataCallback() {
        @Override
        public void onRecieve(String deviceId, MsgType msgType, AvData avData) {
            // A custom audio callback takes the packet unchanged and bypasses all routing below.
            if (mCustomAudioDataCallbakc != null) {
                mCustomAudioDataCallbakc.onRecieve(deviceId, msgType, avData);//直接调用接口
            } else {
                if (deviceId.equals(mDeviceId)) {//判断当设备正确时，
                    // Non-live audio goes straight to the inserted callback and to the channel
                    // controller's record handler, with no AudioProcess step.
                    if (mCategory != Category.LIVE_VIDEO) {
                        if (mInsertAudioCallback != null) {
                            mInsertAudioCallback.onRecieve(deviceId, msgType, avData);//插入音频
                        }

                        if (mDistributeController != null) {//开始分发数据
                            DistributeController dc = null;
                            // Unlike video, the NVR/DVR flag is not consulted here: one channel
                            // always means mChannels[0].
                            if (isOneChannel()) {
                                dc = mDistributeController.get(mChannels[0]);//获取当前频道的分发控制器
                            } else {
                                dc = mDistributeController.get(avData.getCh_no());//获取数据所属频道的分发控制器
                            }
                            if (dc != null && dc.isRunning()) {//判断当前频道还是否在播放状态中
                                // Audio reaches the channel only as recording data through the
                                // record-command handler, never through sendVideoData.
                                OnRecordCmdCallback cb = dc.getOnRecordCmdCallback();
                                if (cb != null) {
                                    cb.onAudioDataReceive(deviceId, msgType, avData);
                                }
                            }
                        }
                    } else {
                        // Live audio flows only while insertAudioDataCallback has created an
                        // AudioProcess; otherwise it is dropped.
                        if (mAudioProcess != null) {
                            // The processed-output callback is installed once, by the first
                            // packet, and reports every later processed packet with that first
                            // packet's deviceId and msgType.
                            if (mAudioProcess.getCallback() == null)
                                mAudioProcess.setOnAudioDataProcessCallback(new AudioProcess.OnAudioDataProcessed() {
                                    @Override
                                    public void onAudioDataProcessed(AvData avData) {
                                        if (avData != null) {
                                            //插入音频数据
                                            if (mInsertAudioCallback != null) {
                                                mInsertAudioCallback.onRecieve(deviceId, msgType, avData);
                                            }

                                            if (mDistributeController != null) {//开始分发数据
                                                DistributeController dc = null;
                                                if (isOneChannel()) {
                                                    dc = mDistributeController.get(mChannels[0]);//获取当前频道的分发控制器
                                                } else {
                                                    dc = mDistributeController.get(avData.getCh_no());//获取数据所属频道的分发控制器
                                                }
                                                if (dc != null && dc.isRunning()) {//判断当前频道还是否在播放状态中
                                                    OnRecordCmdCallback cb = dc.getOnRecordCmdCallback();
                                                    if (cb != null) cb.onAudioDataReceive(deviceId, msgType, avData);
                                                }
                                            }
                                        }
                                    }
                                });
                            mAudioProcess.sendAudioData(avData);//将音频数据交给AudioProcess处理
                        }
                    }
                }
            }
        }
    };


    @Override
    public synchronized void onDecodedData(int channel, long timestamp, int test, int error, ByteBuffer buffer, int width, int height) {
        // Called by each channel's DecoderHelper; being synchronized, frames from different
        // channels reach the listeners one at a time, with the device id added.
        if (mOnFigureOutFrameListenerList != null) {
            for (OnFigureOutFrameListener listener : mOnFigureOutFrameListenerList) {
                listener.onFigureOutFrame(mDeviceId, channel, width, height, buffer, timestamp, test, error);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        else {
            if (o instanceof RawDataProcessor) {
                // Uses the same four fields as isSame; the NVR/DVR flag plays no part in equality.
                return Arrays.equals(((RawDataProcessor) o).mChannels, this.mChannels)
                        && ((RawDataProcessor) o).mCategory == mCategory
                        && ((RawDataProcessor) o).mDeviceId != null && ((RawDataProcessor) o).mDeviceId.equals(mDeviceId)
                        && ((RawDataProcessor) o).mIsFishDev == mIsFishDev;
            }
        }
        return false;
    }
}
