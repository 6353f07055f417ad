/*
 * Shows a dialog that can't be cancelled and has two buttons, then reports the choice to a
 * DialogCallback: retry calls onSelected(SELECT_RETRY) and the confirm button calls onSure.
 */
package com.sylato.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.sylato.IOTC.DialogCallback;
import com.wise.brasalix.R;

/**
 * 配网添加设备失败弹框：重试（留在本页重新配置）或确定（退出）
 */
public class AddDeviceFailedDialog extends Dialog implements View.OnClickListener {
	/** 重试 */
	public static final int SELECT_RETRY = 0;

	private DialogCallback mCallback;

	public AddDeviceFailedDialog(Activity activity, DialogCallback callback) {
		super(activity, R.style.Theme_Transparent);
		mCallback = callback;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_add_device_failed_dialog);
		// Both the back key and outside taps are disabled, so the dialog closes only through one
		// of its two buttons.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.add_failed_retry_tv).setOnClickListener(this);
		findViewById(R.id.add_failed_sure_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the null check, so a button press closes it even when no
		// callback was given.
		dismiss();
		if (mCallback == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.add_failed_retry_tv:
			mCallback.onSelected(SELECT_RETRY);
			break;
		case R.id.add_failed_sure_tv:
			mCallback.onSure();
			break;
		default:
			break;
		}
	}
}
