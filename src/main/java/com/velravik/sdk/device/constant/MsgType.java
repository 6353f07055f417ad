/*
 * Tells a data callback whether a frame is video or audio.
 */
package com.velravik.sdk.device.constant;

/**
 * 设备数据消息类型
 */
public enum MsgType {
    VIDEO,
    AUDIO
}
