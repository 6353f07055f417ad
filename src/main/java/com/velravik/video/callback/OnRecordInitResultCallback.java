/*
 * Reports whether recording set-up succeeded or failed, with one method per outcome.
 */
package com.velravik.video.callback;

/**
 * 录像初始化结果回调
 */
public interface OnRecordInitResultCallback {

    void onRecordInitSucess();

    void onRecordInitFailure();
}
