/*
 * Keeps one stream processor per device and stream category in a process-wide singleton, keyed by
 * device id plus category name. playDevice creates, reuses or replaces the processor for a key,
 * starts it and, for most categories, registers its video callback with the SDK video dispatcher
 * so device frames reach it. The other methods find processors in the shared concurrent map and
 * pass calls on to them: pause and resume, recording, frame-rate and traffic listeners, and custom
 * audio or video callbacks. stopPlayDevice(category, deviceId) or removeVideoRawDataCallback end
 * that cycle by removing the processor from the map, unregistering it from the dispatcher and
 * stopping it.
 */
package com.velravik.video.controller;

import android.content.Context;

import com.velravik.sdk.device.SdkManager;
import com.velravik.sdk.device.callback.data.OnAudioDataCallback;
import com.velravik.sdk.device.callback.data.OnVideoDataCallback;
import com.velravik.video.callback.OnFigureOutFrameListener;
import com.velravik.video.callback.OnRecordInitResultCallback;
import com.velravik.video.constant.Category;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 播放设备
 *
 */
public class DevicePlayHelper {
    public static final String TAG = "DevicePlayHelper";
    /**
     * Set lazily by getInstance; volatile so a thread that reads a non-null value also sees the
     * fully built object.
     */
    private static volatile DevicePlayHelper mInstance = null;
    /**
     * Holds the live processors, keyed by generaKey. The concurrent map lets callers on different
     * threads add, look up and remove entries without outside locking.
     */
    private ConcurrentHashMap<String, RawDataProcessor> mProcessorCache = new ConcurrentHashMap<>();

    private DevicePlayHelper() {
    }

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second check inside the lock keeps two threads that both saw null from each building an
     * instance.
     */
    public static DevicePlayHelper getInstance() {
        if (mInstance == null) {
            synchronized (DevicePlayHelper.class) {
                if (mInstance == null) {
                    mInstance = new DevicePlayHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 播放设备，注册视频回调开始播放
     *
     * @param context           上下文
     * @param category          数据类型
     * @param deviceId          设备 id
     * @param localAuthPassword 设备本地密码
     * @param hasAudio          是否播放音频
     * @param needPrepare       是否播放之前需要准备工作
     * @param listener          解码监听
     * @return 是否复用已有的数据处理类
     */
    public boolean playDevice(Context context, Category category, String deviceId, int[] localAuthPassword,
                              boolean hasAudio, boolean needPrepare, OnFigureOutFrameListener listener) {
        // The lookup key needs a non-null category, because generaKey calls name() on it.
        RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
        // No processor for this device and category yet: build one, cache it, attach the frame
        // listener, start it, and report that nothing was reused.
        if (rawDataProcessor == null) {
            rawDataProcessor = new RawDataProcessor(context, deviceId, category, localAuthPassword, hasAudio, needPrepare);
            // The processor is cached before it starts, so a concurrent lookup on the same key
            // already finds it.
            mProcessorCache.put(generaKey(deviceId, category), rawDataProcessor);
            if (listener != null) {
                rawDataProcessor.registOnFigureOutFrameListener(listener);
            }
            rawDataProcessor.start();
            // CLOUD_VIDEO and MP4_TRANS streams are not registered with the device video
            // dispatcher here. getVideoRawDataCallback exposes the same callback to callers that
            // feed it some other way.
            if (category != null && category != Category.CLOUD_VIDEO && category != Category.MP4_TRANS)
                SdkManager.get().cbDispatcher().videoDispatcher().register(deviceId, rawDataProcessor.getVideoRawDataCallback());
            return false;
        } else {
            // isSame compares only the device id, category, local password and audio flag. A
            // differing context or needPrepare still leads to reuse, and the existing processor
            // keeps the values it was built with.
            if (rawDataProcessor.isSame(deviceId, category, localAuthPassword, hasAudio)) {
                if (listener != null) {
                    rawDataProcessor.registOnFigureOutFrameListener(listener);
                }
                rawDataProcessor.start();
                if (category != null && category != Category.CLOUD_VIDEO && category != Category.MP4_TRANS)
                    SdkManager.get().cbDispatcher().videoDispatcher().register(deviceId, rawDataProcessor.getVideoRawDataCallback());
                // true tells the caller that the existing processor was reused rather than
                // rebuilt.
                return true;
            } else {
                // The settings differ. The old callback is unregistered before stop so the
                // dispatcher delivers no more frames to a stopped processor. put then replaces the
                // old map entry under the same key.
                SdkManager.get().cbDispatcher().videoDispatcher().unregister(deviceId, rawDataProcessor.getVideoRawDataCallback());
                rawDataProcessor.stop();
                rawDataProcessor = new RawDataProcessor(context, deviceId, category, localAuthPassword, hasAudio, needPrepare);
                mProcessorCache.put(generaKey(deviceId, category), rawDataProcessor);
                if (listener != null) {
                    rawDataProcessor.registOnFigureOutFrameListener(listener);
                }
                rawDataProcessor.start();
                if (category != null && category != Category.CLOUD_VIDEO && category != Category.MP4_TRANS)
                    SdkManager.get().cbDispatcher().videoDispatcher().register(deviceId, rawDataProcessor.getVideoRawDataCallback());
                return false;
            }
        }

    }

    /**
     * 播放设备，注册视频回调开始播放
     *
     * @param context           上下文
     * @param category          数据类型
     * @param deviceId          设备 id
     * @param localAuthPassword 设备本地密码
     * @param hasAudio          是否播放音频
     * @param needPrepare       是否播放之前需要准备工作
     * @param listener          解码监听
     * @return 是否复用已有的数据处理类
     */
    public boolean playDevice(Context context, Category category, String deviceId, int[] localAuthPassword, int audioReso, int bitDepth, int channel,
                              boolean hasAudio, boolean needPrepare, OnFigureOutFrameListener listener) {
        // Same flow as the overload above, except that each new processor also gets its audio
        // sample rate, channel count and bit depth before it starts.
        RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
        if (rawDataProcessor == null) {
            rawDataProcessor = new RawDataProcessor(context, deviceId, category, localAuthPassword, hasAudio, needPrepare);
            // setAudioParam takes channel before bitDepth, unlike this method's parameter order.
            rawDataProcessor.setAudioParam(audioReso, channel, bitDepth);
            mProcessorCache.put(generaKey(deviceId, category), rawDataProcessor);
            if (listener != null) {
                rawDataProcessor.registOnFigureOutFrameListener(listener);
            }
            rawDataProcessor.start();
            if (category != null && category != Category.CLOUD_VIDEO && category != Category.MP4_TRANS)
                SdkManager.get().cbDispatcher().videoDispatcher().register(deviceId, rawDataProcessor.getVideoRawDataCallback());
            return false;
        } else {
            // The audio parameters are not compared, and setAudioParam is not called on this path,
            // so a reused processor keeps the audio settings it was built with.
            if (rawDataProcessor.isSame(deviceId, category, localAuthPassword, hasAudio)) {
                if (listener != null) {
                    rawDataProcessor.registOnFigureOutFrameListener(listener);
                }
                rawDataProcessor.start();
                if (category != null && category != Category.CLOUD_VIDEO && category != Category.MP4_TRANS)
                    SdkManager.get().cbDispatcher().videoDispatcher().register(deviceId, rawDataProcessor.getVideoRawDataCallback());
                return true;
            } else {
                SdkManager.get().cbDispatcher().videoDispatcher().unregister(deviceId, rawDataProcessor.getVideoRawDataCallback());
                rawDataProcessor.stop();
                rawDataProcessor = new RawDataProcessor(context, deviceId, category, localAuthPassword, hasAudio, needPrepare);
                rawDataProcessor.setAudioParam(audioReso, channel, bitDepth);
                mProcessorCache.put(generaKey(deviceId, category), rawDataProcessor);
                if (listener != null) {
                    rawDataProcessor.registOnFigureOutFrameListener(listener);
                }
                rawDataProcessor.start();
                if (category != null && category != Category.CLOUD_VIDEO && category != Category.MP4_TRANS)
                    SdkManager.get().cbDispatcher().videoDispatcher().register(deviceId, rawDataProcessor.getVideoRawDataCallback());
                return false;
            }
        }

    }

    /**
     * 暂停播放指定设备
     *
     * @param deviceId 设备id
     */
    public void pause(String deviceId) {
        // Acts on every processor whose key contains deviceId as a substring, which takes in every
        // category cached for that device.
        if (deviceId == null || mProcessorCache == null) {
            return;
        }
        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            if (key.contains(deviceId)) {
                // The key set of a ConcurrentHashMap is weakly consistent, so an entry can be
                // removed between the iteration and this get. The null check covers that case.
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.pause();
                }
            }
        }
    }

    /**
     * 恢复播放指定设备
     *
     * @param deviceId 设备id
     */
    public void resume(String deviceId) {
        // Uses the same substring match as pause, so each category of the device resumes together.
        if (deviceId == null || mProcessorCache == null) {
            return;
        }
        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            if (key.contains(deviceId)) {
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.resume();
                }
            }
        }
    }

    /**
     * 开始录像
     *
     * @param deviceId     设备id
     * @param filePath     录像保存路径
     * @param initCallback 录像初始化结果回调
     */
    public void startRecord(String deviceId, String filePath, OnRecordInitResultCallback initCallback) {
        // Recording starts on every matching processor, and each one receives the same file path
        // and init callback.
        if (deviceId == null || mProcessorCache == null) {
            return;
        }

        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            if (key.contains(deviceId)) {
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.startRecord(filePath, initCallback);
                }
            }
        }
    }

    /**
     * Matches keys that contain the full device-category key, for example "cam1-CLOUD_VIDEO", so
     * only that category records. No init callback is passed on.
     */
    public void startRecord(String deviceId, String filePath, Category category) {
        if (deviceId == null || mProcessorCache == null) {
            return;
        }
        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            // generaKey is rebuilt on every pass of the loop, and it throws if category is null.
            if (key.contains(generaKey(deviceId, category))) {
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.startRecord(filePath, null);
                }
            }
        }
    }

    /**
     * 结束录像
     *
     * @param deviceId 设备id
     */
    public void stopRecord(String deviceId, Category category) {
        // Limited to one category like the startRecord overload above. stopRecord(deviceId) below
        // stops every category of the device.
        if (deviceId == null || mProcessorCache == null) {
            return;
        }
        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            if (key.contains(generaKey(deviceId, category))) {
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.stopRecord();
                }
            }
        }
    }

    /**
     * Stops recording on each processor whose key contains deviceId.
     */
    public void stopRecord(String deviceId) {
        if (deviceId == null || mProcessorCache == null) {
            return;
        }
        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            if (key.contains(deviceId)) {
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.stopRecord();
                }
            }
        }
    }

    /**
     * 设置画面帧率过低监听
     *
     * @param deviceId 设备id
     * @param listener 监听回调
     */
    public void registLowFrameRateListener(String deviceId, LowFrameRateMonitorHelper.OnLowFrameRateListener listener) {
        // The listener is attached only to processors cached at the time of this call. A processor
        // that playDevice creates later does not get it.
        if (deviceId == null || mProcessorCache == null) {
            return;
        }
        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            if (key.contains(deviceId)) {
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.registOnLowFrameRateListener(listener);
                }
            }
        }
    }

    /**
     * 取消画面帧率过低监听
     *
     * @param deviceId 设备id
     */
    public void unregistLowFrameRateListener(String deviceId) {
        // Removes the low-frame-rate listener from every matching category of the device.
        if (deviceId == null || mProcessorCache == null) {
            return;
        }
        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            if (key.contains(deviceId)) {
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.unregistOnLowFrameRateListener();
                }
            }
        }
    }

    /**
     * 设置流量统计监听
     *
     * @param deviceId 设备id
     * @param listener 监听回调
     */
    public void registTrafficMonitor(String deviceId, TrafficMonitorHelper.OnTrafficMonitorListener listener) {
        // Same lifetime as the low-frame-rate listener: only processors cached now receive it, and
        // replacing a processor in playDevice drops it.
        if (deviceId == null || mProcessorCache == null) {
            return;
        }
        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            if (key.contains(deviceId)) {
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.registTrafficMonitor(listener);
                }
            }
        }
    }

    /**
     * 取消流量统计监听
     *
     * @param deviceId 设备id
     */
    public void unregistTrafficMonitor(String deviceId) {
        // stopPlayDevice also calls this for the single processor it stops.
        if (deviceId == null || mProcessorCache == null) {
            return;
        }
        Set<String> keys = mProcessorCache.keySet();
        for (String key : keys) {
            if (key.contains(deviceId)) {
                RawDataProcessor rawDataProcessor = mProcessorCache.get(key);
                if (rawDataProcessor != null) {
                    rawDataProcessor.unregistTrafficMonitor();
                }
            }
        }
    }

    /**
     * Returns null when no processor is cached for this device and category.
     */
    public OnVideoDataCallback getVideoRawDataCallback(Category category, String deviceId) {
        RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
        if (rawDataProcessor != null) {
            return rawDataProcessor.getVideoRawDataCallback();
        }
        return null;
    }

    /**
     * Does nothing if no processor is cached yet, so call it after playDevice for the same key.
     */
    public void setCustomVideoRawDataCallback(Category category, String deviceId, OnVideoDataCallback customCallback) {
        RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
        if (rawDataProcessor != null) {
            rawDataProcessor.setCustomVideoRawDataCallback(customCallback);
        }
    }

    /**
     * Like the setter, does nothing when no processor is cached for the key.
     */
    public void removeCustomVideoRawDataCallback(Category category, String deviceId) {
        RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
        if (rawDataProcessor != null) {
            rawDataProcessor.removeCustomVideoRawDataCallback();
        }

    }

    /**
     * Passes the custom audio callback to the processor cached for this key. Without a cached
     * processor the callback is dropped.
     */
    public void setCustomAudioRawDataCallback(Category category, String deviceId, OnAudioDataCallback customCallback) {
        RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
        if (rawDataProcessor != null) {
            rawDataProcessor.setCustomAudioDataCallback(customCallback);
        }
    }

    /**
     * Clears the processor's custom audio callback and leaves the processor in the map.
     */
    public void removeCustomAudioRawDataCallback(Category category, String deviceId) {
        RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
        if (rawDataProcessor != null) {
            rawDataProcessor.removeCustomAudioDataCallback();
        }
    }

    /**
     * 移除视频流数据回调监听
     */
    public void removeVideoRawDataCallback(Category category, String deviceId) {
        // The null guard keeps generaKey from throwing and returns quietly for incomplete
        // arguments.
        if (category != null && deviceId != null) {
            // The entry is removed first, so later lookups no longer find a processor that is
            // about to be stopped.
            RawDataProcessor rawDataProcessor = mProcessorCache.remove(generaKey(deviceId, category));
            if (rawDataProcessor != null) {
                // Unlike stopPlayDevice(category, deviceId), this path does not call unregistAll
                // or clear the traffic and frame-rate listeners before stop.
                SdkManager.get().cbDispatcher().videoDispatcher().unregister(deviceId, rawDataProcessor.getVideoRawDataCallback());
                rawDataProcessor.stop();
            }
        }
    }

    /**
     * 获取音频流数据回调
     */
    public OnAudioDataCallback getAudioRawDataCallback(Category category, String deviceId) {
        // Returns null when no processor is cached for the key.
        RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
        if (rawDataProcessor != null) {
            return rawDataProcessor.getAudioDataCallback();
        }
        return null;
    }

    /**
     * 移除音频流数据回调监听
     */
    public void removeAudioRawDataCallback(Category category, String deviceId) {
        // Unlike removeVideoRawDataCallback, the processor stays cached and playing. Only its
        // audio callback entry is changed.
        if (category != null && deviceId != null) {
            RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
            if (rawDataProcessor != null) {
                // Passes index 0 with a null callback to the processor's insert method.
                rawDataProcessor.insertAudioDataCallback(category, 0, null);
            }
        }
    }

    /**
     * The index is passed through to the processor unchanged, and nothing happens when no
     * processor is cached for this device and category.
     */
    public void insertAudioDataCallback(Category category, String devId, int index, OnAudioDataCallback customCallback) {
        RawDataProcessor processor = mProcessorCache.get(generaKey(devId, category));
        if (processor != null) {
            processor.insertAudioDataCallback(category, index, customCallback);
        }
    }

    /**
     * 移除播放设备注册的解码监听和流量监听
     *
     * @param category 流数据类型
     * @param deviceId 设备id
     */
    public void stopPlayDevice(Category category, String deviceId, OnFigureOutFrameListener frameListener) {
        // Detaches one caller's frame listener and the traffic monitor but keeps the processor
        // cached and running. A later playDevice with the same settings therefore reuses it and
        // returns true.
        RawDataProcessor rawDataProcessor = mProcessorCache.get(generaKey(deviceId, category));
        if (rawDataProcessor != null) {
            rawDataProcessor.unregistOnFigureOutFrameListener(frameListener);
            //停止播放监听流量
            rawDataProcessor.unregistTrafficMonitor();
        }
    }

    /**
     * 停止播放并销毁播放数据处理类
     *
     * @param category 流数据类型
     * @param deviceId 设备id
     */
    public void stopPlayDevice(Category category, String deviceId) {
        // Full teardown. The processor leaves the map first, so concurrent lookups miss it, and
        // then it is cut off from the dispatcher before it stops.
        RawDataProcessor rawDataProcessor = mProcessorCache.remove(generaKey(deviceId, category));
        if (rawDataProcessor != null) {
            SdkManager.get().cbDispatcher().videoDispatcher().unregister(deviceId, rawDataProcessor.getVideoRawDataCallback());
            // unregistAll runs before stop, so no registered listener is still attached while the
            // processor shuts down.
            rawDataProcessor.unregistAll();
            //停止播放
            rawDataProcessor.stop();
            //停止播放监听流量
            rawDataProcessor.unregistTrafficMonitor();
            rawDataProcessor.unregistOnLowFrameRateListener();
        }
    }

    /**
     * Builds the map key as the device id, a hyphen and the enum constant's name, for example
     * "cam1" with CLOUD_VIDEO gives "cam1-CLOUD_VIDEO". A null deviceId becomes the text "null"
     * through string concatenation, while a null category throws.
     */
    private String generaKey(String deviceId, Category category) {
        return deviceId + "-" + category.name();
    }
}
