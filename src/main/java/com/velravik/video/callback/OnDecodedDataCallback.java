/*
 * Receives a decoded frame buffer with its channel, timestamp, input and output types, and
 * dimensions.
 */
package com.velravik.video.callback;

import java.nio.ByteBuffer;

/**
 * 解码完成一帧的回调，参数顺序与 DecoderHelper 传入的顺序一致
 */
public interface OnDecodedDataCallback {

    void onDecodedData(int channel, long timestamp, int intoType, int outType, ByteBuffer buffer, int width, int height);
}
