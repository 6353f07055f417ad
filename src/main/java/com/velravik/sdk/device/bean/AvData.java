/*
 * Carries one audio or video frame and its metadata from a device callback to its consumers.
 * setData also sets size from the array length, 0 for null, so size has no setter of its own. type
 * has only a getter and keeps its default 0 in this class. The gentleInterrupt flag, once set
 * through setGentleInterrupt, cannot be cleared, and nothing else in the object changes when it is
 * set.
 */
package com.velravik.sdk.device.bean;

import com.velravik.sdk.device.constant.DataCode;

/**
 * 设备发来的一帧音视频数据
 */
public class AvData {
    private byte[] data;
    private int size;
    private int type;           // 1: 重建解码器
    private long time_stamp;    // 毫秒
    private int key_frame;      // 1: 关键帧
    private DataCode data_code;
    private int ch_no;
    private boolean gentleInterrupt;

    public AvData() {
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
        this.size = data != null ? data.length : 0;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public int getKey_frame() {
        return key_frame;
    }

    public void setKey_frame(int key_frame) {
        this.key_frame = key_frame;
    }

    public DataCode getData_code() {
        return data_code;
    }

    public void setData_code(DataCode data_code) {
        this.data_code = data_code;
    }

    public int getCh_no() {
        return ch_no;
    }

    public void setCh_no(int ch_no) {
        this.ch_no = ch_no;
    }

    /**
     * 标记为结束解码线程的空帧
     */
    public void setGentleInterrupt() {
        this.gentleInterrupt = true;
    }

    public boolean isGentleInterrupt() {
        return gentleInterrupt;
    }
}
