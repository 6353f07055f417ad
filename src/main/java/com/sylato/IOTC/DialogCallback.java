package com.sylato.IOTC;

/**
 * 弹框按钮回调（添加设备失败弹框等）
 */
public interface DialogCallback {
	/** 选了第 index 个选项 */
	void onSelected(int index);

	/** 点了确定 */
	void onSure();
}
