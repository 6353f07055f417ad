/*
 * Stand-in for the Tencent XG push SDK's XGIOperateCallback (com.tencent.android.tpush, not on Maven Central):
 * the result of an XG operation such as registerPush.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
