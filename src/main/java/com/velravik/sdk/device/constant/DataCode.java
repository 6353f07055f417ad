/*
 * Codec tags that each carry an int code. H265 and H265_HISILICON share 4, so intVal cannot tell
 * them apart.
 */
package com.velravik.sdk.device.constant;

/**
 * 音视频数据编码，视频的值即解码器类型（Decoder.DECODE_TYPE_*）
 */
public enum DataCode {
    H264(1),
    H265(4),
    H265_HISILICON(4),
    PCM(16),
    G711A(17);

    private final int mValue;

    DataCode(int value) {
        mValue = value;
    }

    public int intVal() {
        return mValue;
    }
}
