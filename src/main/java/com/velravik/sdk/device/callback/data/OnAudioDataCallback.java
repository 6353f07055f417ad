/*
 * Callback handed an audio frame with its device id and message type.
 */
package com.velravik.sdk.device.callback.data;

import com.velravik.sdk.device.bean.AvData;
import com.velravik.sdk.device.constant.MsgType;

/**
 * 设备音频数据回调
 */
public interface OnAudioDataCallback {

    void onRecieve(String deviceId, MsgType msgType, AvData avData);
}
