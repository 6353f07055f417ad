/*
 * Video counterpart of the audio callback: a device id, a message type and a frame.
 */
package com.velravik.sdk.device.callback.data;

import com.velravik.sdk.device.bean.AvData;
import com.velravik.sdk.device.constant.MsgType;

/**
 * 设备视频数据回调
 */
public interface OnVideoDataCallback {

    void onRecieve(String deviceId, MsgType msgType, AvData avData);
}
