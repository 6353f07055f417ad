/*
 * Callback for frames tagged with a device id, plus a release method.
 */
package com.velravik.video.callback;

import com.velravik.sdk.device.bean.AvData;

/**
 * 分发控制器把一帧数据交给解码的回调
 */
public interface DistributeCallback {

    void onDistributeAvData(String did, AvData avData);

    void release();
}
