/*
 * Recording control. onStartRecord gets a file path, a frame rate and a result callback for the
 * outcome; onStopRecord ends recording; onAudioDataReceive passes audio frames in.
 */
package com.velravik.video.callback;

import com.velravik.sdk.device.bean.AvData;
import com.velravik.sdk.device.constant.MsgType;

/**
 * 录像命令回调：开始、结束录像，以及录像时写入的音频数据
 */
public interface OnRecordCmdCallback {

    void onStartRecord(String filePath, int fps, OnRecordInitResultCallback resultCallback);

    void onStopRecord();

    void onAudioDataReceive(String did, MsgType dataType, AvData avData);
}
