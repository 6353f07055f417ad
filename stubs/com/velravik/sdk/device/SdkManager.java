/*
 * Stand-in for the vendor's device SDK entry point (com.velravik.sdk.device.SdkManager), which is not on any
 * registry. Of the SDK, com.velravik.video uses only the video callback registry:
 * get().cbDispatcher().videoDispatcher().register/unregister(deviceId, OnVideoDataCallback). Here that registry is
 * real, and dispatch(deviceId, msgType, avData) is the SDK's receive side: whoever receives a device's frames (the
 * transport, or a test) hands each one in, and it reaches every callback registered for that device, on the
 * caller's thread.
 */
package com.velravik.sdk.device;

import com.velravik.sdk.device.bean.AvData;
import com.velravik.sdk.device.callback.data.OnVideoDataCallback;
import com.velravik.sdk.device.constant.MsgType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkManager {
    private static final SdkManager INSTANCE = new SdkManager();

    private final CbDispatcher mCbDispatcher = new CbDispatcher();

    private SdkManager() {
    }

    public static SdkManager get() {
        return INSTANCE;
    }

    public CbDispatcher cbDispatcher() {
        return mCbDispatcher;
    }

    public static class CbDispatcher {
        private final VideoDispatcher mVideoDispatcher = new VideoDispatcher();

        public VideoDispatcher videoDispatcher() {
            return mVideoDispatcher;
        }
    }

    public static class VideoDispatcher {
        private final ConcurrentHashMap<String, CopyOnWriteArrayList<OnVideoDataCallback>> mCallbacks =
                new ConcurrentHashMap<>();

        public void register(String deviceId, OnVideoDataCallback callback) {
            if (deviceId == null || callback == null) {
                return;
            }
            CopyOnWriteArrayList<OnVideoDataCallback> list = mCallbacks.get(deviceId);
            if (list == null) {
                mCallbacks.putIfAbsent(deviceId, new CopyOnWriteArrayList<OnVideoDataCallback>());
                list = mCallbacks.get(deviceId);
            }
            list.addIfAbsent(callback);
        }

        public void unregister(String deviceId, OnVideoDataCallback callback) {
            CopyOnWriteArrayList<OnVideoDataCallback> list = deviceId != null ? mCallbacks.get(deviceId) : null;
            if (list != null) {
                list.remove(callback);
            }
        }

        /** Publishes one frame of a device to the callbacks registered for it; returns how many got it. */
        public int dispatch(String deviceId, MsgType msgType, AvData avData) {
            CopyOnWriteArrayList<OnVideoDataCallback> list = deviceId != null ? mCallbacks.get(deviceId) : null;
            if (list == null) {
                return 0;
            }
            for (OnVideoDataCallback callback : list) {
                callback.onRecieve(deviceId, msgType, avData);
            }
            return list.size();
        }
    }
}
