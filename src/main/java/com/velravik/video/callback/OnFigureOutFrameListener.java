/*
 * Receives a device channel's frame buffer with its size, timestamp, and test and error values.
 */
package com.velravik.video.callback;

import java.nio.ByteBuffer;

/**
 * 解出一帧画面的监听
 */
public interface OnFigureOutFrameListener {

    void onFigureOutFrame(String deviceId, int channel, int width, int height, ByteBuffer buffer, long timestamp, int test, int error);
}
