package com.sylato.util;

/**
 * 确认/取消对话框的回调：ok 为 true 表示用户点了确定
 */
public interface ShowDialogCallback {
	void callback(boolean ok);
}
