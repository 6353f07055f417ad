/*
 * Incoming doorbell call screen built from the AlarmMessage2 in the alarmMessage extra; without
 * one, or without an alarm ID, it closes at once. onCreate starts the ringtone and vibration
 * according to the push settings and schedules a 60-second timeout. Answering, hanging up, Back
 * and the timeout each stop ringing through stopRing. isCallEnded keeps hangUp, and so the cancel
 * broadcast, from running twice or after an answer. onDestroy stops ringing again for any other
 * exit.
 */
package com.calmedor;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.LiveViewIPCActivity;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.DateUtils;
import com.sylato.util.LogHelper;
import com.sylato.util.PreferenceUtil;
import com.wise.brasalix.R;

/**
 * 门铃来电界面：响铃（按推送静音/振动设置），显示门铃名称、快照和来电时间；
 * 接听进入门铃直播，挂断（或超时未接）发送 android.intent.phone.cancel，主界面退到后台并让门铃休眠
 */
public class PhoneMessageActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PhoneMessageActivity";
	// 无人接听时自动挂断
	private static final long RING_TIMEOUT = 60 * 1000;
	/**
	 * Pattern in milliseconds: start at once, vibrate 1000, pause 1000.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] { 0, 1000, 1000 };

	private AlarmMessage2 mAlarmMessage;
	private DeviceInfo mDevice;
	private String mDevUID;
	private MediaPlayer mRingPlayer;
	private Vibrator mVibrator;
	/**
	 * Set by answer and hangUp; once true, hangUp returns at once, so a late Back press sends no
	 * second cancel broadcast.
	 */
	private boolean isCallEnded = false;
	private Handler mHandler = new Handler();

	/**
	 * Posted once from onCreate and removed in stopRing, so it fires only if nobody answers or
	 * hangs up within RING_TIMEOUT.
	 */
	private Runnable ringTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			LogHelper.d(TAG, "门铃来电无人接听 " + mDevUID);
			hangUp();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 锁屏时也显示来电并点亮屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_phone_message);

		mAlarmMessage = (AlarmMessage2) getIntent().getSerializableExtra("alarmMessage");
		// Finishing here, before startRing and the timeout are set up, means an intent without a
		// usable message never rings.
		if (mAlarmMessage == null || TextUtils.isEmpty(mAlarmMessage.getAlarmID())) {
			finish();
			return;
		}
		mDevUID = mAlarmMessage.getAlarmID();
		// Null when the UID is not a local device. The screen still rings, showing the UID and a
		// default image, and answering then just closes it.
		mDevice = MainCameraFragment.getLoaclDevice(mDevUID);
		initView();
		startRing();
		mHandler.postDelayed(ringTimeoutRunnable, RING_TIMEOUT);
	}

	private void initView() {
		ImageView deviceImg = (ImageView) findViewById(R.id.phone_device_img);
		TextView nameTv = (TextView) findViewById(R.id.phone_device_name_tv);
		TextView messageTv = (TextView) findViewById(R.id.phone_message_tv);
		TextView timeTv = (TextView) findViewById(R.id.phone_time_tv);

		if (mDevice != null && !TextUtils.isEmpty(mDevice.nickName)) {
			nameTv.setText(mDevice.nickName);
		} else {
			nameTv.setText(mDevUID);
		}
		if (mDevice != null && mDevice.getSnapshot() != null) {
			deviceImg.setImageBitmap(mDevice.getSnapshot());
		} else {
			deviceImg.setImageResource(R.drawable.home_pics_defualt);
		}
		messageTv.setText(getString(R.string.MenLingLaiDian));
		String time = mAlarmMessage.getTime();
		// Falls back to the current local time when the message carries no time.
		timeTv.setText(TextUtils.isEmpty(time) ? DateUtils.getLocalTime_All(System.currentTimeMillis()) : time);

		findViewById(R.id.phone_answer_ll).setOnClickListener(this);
		findViewById(R.id.phone_hangup_ll).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// 门铃未连接时唤醒连接，接听时可直接观看
		super.onResume(mDevice);
	}

	/**
	 * 响铃：推送静音时不响，开启振动时振动
	 */
	private void startRing() {
		// Both preferences default to false, so ringing is on and vibration is off unless the user
		// changed them.
		boolean isMute = PreferenceUtil.getInstance().getBoolean("IS_PUSHMUTE_CHECKED", false);
		boolean isVibrate = PreferenceUtil.getInstance().getBoolean("IS_VIBRATE_CHECKED", false);
		if (!isMute) {
			try {
				// Uses the user's chosen ringtone, or else the system default ringtone URI.
				Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
				if (uri == null) {
					uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				}
				mRingPlayer = new MediaPlayer();
				mRingPlayer.setDataSource(this, uri);
				// Plays on the ring stream so the ringer volume applies; set before prepare, as
				// MediaPlayer requires.
				mRingPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mRingPlayer.setLooping(true);
				mRingPlayer.prepare();
				mRingPlayer.start();
			} catch (Exception e) {
				LogHelper.e(TAG, "门铃来电铃声播放失败 " + e);
				// Any setup failure frees the half-built player; vibration below is still started.
				releaseRing();
			}
		}
		if (isVibrate) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (mVibrator != null) {
				// Repeat index 0 loops the pattern from its start until stopRing cancels it.
				mVibrator.vibrate(VIBRATE_PATTERN, 0);
			}
		}
	}

	private void releaseRing() {
		if (mRingPlayer != null) {
			try {
				// isPlaying or stop can throw in an invalid player state; ignoring that lets
				// release still run.
				if (mRingPlayer.isPlaying()) {
					mRingPlayer.stop();
				}
			} catch (Exception e) {
			}
			mRingPlayer.release();
			mRingPlayer = null;
		}
	}

	private void stopRing() {
		// Removing the timeout first keeps it from calling hangUp after an answer or after the
		// screen is gone.
		mHandler.removeCallbacks(ringTimeoutRunnable);
		releaseRing();
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
	}

	/**
	 * 接听：进入门铃直播
	 */
	private void answer() {
		isCallEnded = true;
		stopRing();
		// Without a known device there are no connection details to pass, so answering only closes
		// the screen, with no cancel broadcast.
		if (mDevice == null) {
			finish();
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", mDevice.UID);
		bundle.putString("dev_uuid", mDevice.UUID);
		bundle.putString("dev_nickName", mDevice.nickName);
		bundle.putString("conn_status", mDevice.Status);
		bundle.putString("view_acc", mDevice.viewAccount);
		bundle.putString("view_pwd", mDevice.viewPassword);
		bundle.putInt("camera_channel", mDevice.getChannelIndex());
		bundle.putInt("isdoolbeel", 100);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, LiveViewIPCActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 挂断：通知主界面退到后台、门铃休眠
	 */
	private void hangUp() {
		if (isCallEnded) {
			return;
		}
		isCallEnded = true;
		stopRing();
		sendBroadcast(new Intent("android.intent.phone.cancel"));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_answer_ll:
			answer();
			break;
		case R.id.phone_hangup_ll:
			hangUp();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is treated as a hang-up and consumed, so it does not close the screen without going
		// through hangUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hangUp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Covers any other exit; stopRing can run again because it nulls the player and vibrator
		// it releases.
		stopRing();
		super.onDestroy();
	}
}
