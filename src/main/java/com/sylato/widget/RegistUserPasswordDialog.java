/*
 * Collects a password for the slot index chosen by the caller. On OK, a non-empty trimmed password
 * is written into the bean at that slot and the whole user is sent with editFingerLockUser, and
 * the dialog stays open. Cancel only dismisses it.
 */
package com.sylato.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FingerLockBean;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.wise.brasalix.R;

/**
 * 指纹锁用户添加开锁密码：输入密码写进用户的第 index 个密码位，发给锁；修改结果回调后界面关闭本框
 */
public class RegistUserPasswordDialog extends Dialog implements View.OnClickListener {
	private Activity mActivity;
	private DeviceInfo mDeviceInfo;
	private FingerLockBean mFingerLockBean;
	/**
	 * Used as given; the dialog does not check the range itself.
	 */
	private int mIndex;
	private EditText regist_pwd_et;

	/**
	 * @param index 空的密码位（0-2）
	 * @param title 标题
	 */
	public RegistUserPasswordDialog(Activity activity, DeviceInfo deviceInfo, FingerLockBean fingerLockBean, int index, String title) {
		super(activity, R.style.Theme_Transparent);
		mActivity = activity;
		mDeviceInfo = deviceInfo;
		mFingerLockBean = fingerLockBean;
		mIndex = index;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_regist_user_password_dialog);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.regist_title_tv)).setText(title);
		regist_pwd_et = (EditText) findViewById(R.id.regist_pwd_et);
		findViewById(R.id.regist_cancel_tv).setOnClickListener(this);
		findViewById(R.id.regist_ok_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_cancel_tv:
			dismiss();
			break;
		case R.id.regist_ok_tv:
			// Trimmed, so leading and trailing spaces are dropped and input made only of spaces is
			// rejected.
			String pwd = regist_pwd_et.getText().toString().trim();
			if (pwd.length() == 0) {
				Toast.makeText(mActivity, R.string.QingShuRuMiMa, Toast.LENGTH_SHORT).show();
				return;
			}
			// Must come before the send, which reads the edited bean.
			mFingerLockBean.editPassWordFingerLockBeanBytesMore4Finger(pwd, mIndex);
			CPPPPIPCChannelManagement.getInstance().editFingerLockUser(mDeviceInfo.UID, mFingerLockBean);
			break;
		default:
			break;
		}
	}
}
