/*
 * Every show() runs startRegist. It picks the first empty fingerprint slot, writes the requested
 * type into the bean's edit bytes and sends the user edit. It then starts a once-per-second
 * countdown on a handler bound to the thread that created the dialog. When the countdown runs out,
 * the dialog is dismissed with a timeout toast; removeMessage stops the countdown.
 */
package com.sylato.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FingerLockBean;
import com.sylato.bean.FingerLockKey;
import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.wise.brasalix.R;

/**
 * 指纹锁用户录入指纹：把用户一个空的指纹位设成要录的类型（2 开锁指纹，1 胁迫报警指纹）发给锁，
 * 锁进入录入状态；录入结果由锁推送（RegistFingerLockUserIDCallback），界面收到后关闭本框。
 * 倒计时走完还没结果就提示录入超时。
 */
public class RegistUserIDDialog extends Dialog {
	/** 录入等待时间（秒） */
	private static final int REGIST_TIMEOUT_SEC = 60;

	private Activity mActivity;
	private DeviceInfo mDeviceInfo;
	private FingerLockBean mFingerLockBean;
	private int mType;
	private TextView regist_countdown_tv;
	private int mLeftSec;
	private Handler mHandler = new Handler();

	/**
	 * Each tick is one second. Starting from 60, the label shows 59 down to 1, and the 60th tick,
	 * about 60 s after the start, times out instead of showing 0.
	 */
	private Runnable mCountDown = new Runnable() {
		@Override
		public void run() {
			mLeftSec--;
			if (mLeftSec <= 0) {
				Toast.makeText(mActivity, R.string.LuRuChaoShi, Toast.LENGTH_SHORT).show();
				dismiss();
				return;
			}
			regist_countdown_tv.setText(mActivity.getString(R.string.DaoJiShiMiao, mLeftSec));
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * @param type 指纹类型：2 开锁指纹，1 胁迫报警指纹
	 * @param title 标题
	 */
	public RegistUserIDDialog(Activity activity, DeviceInfo deviceInfo, FingerLockBean fingerLockBean, int type, String title) {
		super(activity, R.style.Theme_Transparent);
		mActivity = activity;
		mDeviceInfo = deviceInfo;
		mFingerLockBean = fingerLockBean;
		mType = type;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_regist_user_id_dialog);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.regist_title_tv)).setText(title);
		regist_countdown_tv = (TextView) findViewById(R.id.regist_countdown_tv);
		findViewById(R.id.regist_cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show(), so each showing repeats the slot search and restarts the
		// countdown.
		startRegist();
	}

	private void startRegist() {
		FingerLockKey[] ids = mFingerLockBean.getmFingerLockID();
		int index = -1;
		for (int i = 0; i < ids.length; i++) {
			// A slot counts as empty when its entry is present and has wId 0; null entries are
			// skipped.
			if (ids[i] != null && ids[i].wId == 0) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			Toast.makeText(mActivity, R.string.ZhiWenShuLiangYiDaSX, Toast.LENGTH_SHORT).show();
			dismiss();
			return;
		}
		// 指纹位 index：[96+4i] 有效位/启用位，[97+4i] 指纹类型，[98+4i] 指纹 ID（锁录入后分配）
		byte[] editData = mFingerLockBean.getEditFingerLockBeanBytesMore4Finger();
		// For index 2, the four bytes written are 104 to 107.
		editData[96 + 4 * index] = 0x03;
		editData[97 + 4 * index] = (byte) mType;
		editData[98 + 4 * index] = 0;
		editData[99 + 4 * index] = 0;
		CPPPPIPCChannelManagement.getInstance().editFingerLockUser(mDeviceInfo.UID, mFingerLockBean);

		mLeftSec = REGIST_TIMEOUT_SEC;
		regist_countdown_tv.setText(mActivity.getString(R.string.DaoJiShiMiao, mLeftSec));
		// Clears any earlier countdown so a second showing does not run two at once.
		mHandler.removeCallbacks(mCountDown);
		mHandler.postDelayed(mCountDown, 1000);
	}

	/** 关闭时停掉倒计时 */
	public void removeMessage() {
		// Removes every pending callback on this handler, including the countdown.
		mHandler.removeCallbacksAndMessages(null);
	}
}
