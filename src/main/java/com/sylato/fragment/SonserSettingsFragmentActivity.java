/*
 * Shows a settings screen for one device, found in MainCameraFragment.DeviceList by the "dev_uuid"
 * and "dev_uid" extras, with rows that open the sensor list, open the alarm areas, or start
 * pairing. The sensor and alarm-area rows pass the device's id, credentials, nickname, channel and
 * public flag to the next activity in a bundle. The pairing row shows a countdown popup, and
 * MyTimeThread counts down on a background thread. Each tick posts a message to MyHandLer, which
 * updates the popup on the main thread, plays a connecting sound once and dismisses the popup at
 * the end. The time and isTime fields are shared by the thread, the click handlers and MyHandLer.
 */
package com.sylato.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.sylato.AlarmAreaListActivity;
import com.sylato.SensorListActivity;
import com.sylato.UbiaApplication;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.util.ActivityHelper;
import com.wise.brasalix.R;

public class SonserSettingsFragmentActivity extends BaseActivity implements
		View.OnClickListener, IRegisterIOTCListener {
	private PopupWindow showWindow;// 对码倒计时提示窗口
	private View popv;
	private TextView tv_showtext;

	/**
	 * Reads the requesting device name and the byte payload from the message bundle, but no branch
	 * acts on either value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			String requestDevice = data.getString("requestDevice");
			byte[] pwdValue = data.getByteArray("data");
			if (pwdValue == null) {

			}
		};
	};

	String userIcon = "admin";
	protected static final int REQUEST_CROP_ICON = 0;
	/**
	 * The countdown start; the sound fires at one less than this (7). The literal "8" texts in
	 * this class mirror this value and must change with it.
	 */
	protected static final int REQUEST_CROP_TIME = 8;// 倒计时的秒数
	protected static final int RCODE_FROM_ALBUME = 0;
	private PopupWindow popupWindow_group;
	private View popv_group;
	private Button btn_createsss;
	private Button btn_cancelsss;
	private EditText editText_GroupName;
	private EditText editText_presGroupName;
	private ProgressBar mListprogressBar;

	private AVIOCTRLDEFs.SMsgAVIoctrlSensorDataInfoStruct sersonBeanthis;
	/**
	 * 倒计时秒数
	 */
	private int time = REQUEST_CROP_TIME;
	MediaPlayer alarmAudio;
	// Handler
	private Handler MyHandLer = new Handler() {
		// what 1 ends pairing by clearing ISMATCHCODING, closing the popup and resetting the text;
		// what 2 shows the seconds left.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (showWindow != null && showWindow.isShowing()) {
					UbiaApplication.ISMATCHCODING = false;
					showWindow.dismiss();
				}
				tv_showtext.setText("8");
			} else if (msg.what == 2) {
				tv_showtext.setText(time + "");
				// Only the first tick after a start has time equal to 7, so the sound plays once
				// per countdown, and only while IsSound is true.
				if (time == REQUEST_CROP_TIME - 1 && IsSound) {
					UbiaApplication.ISMATCHCODING = true;
					// The Chinese voice clip is picked when isChinaSetting is true, and the
					// default clip otherwise.
					if(UbiaApplication.isChinaSetting()){
						alarmAudio = MediaPlayer.create(SonserSettingsFragmentActivity.this,
								R.raw.connecting_ch1);
					}else{
					alarmAudio = MediaPlayer.create(SonserSettingsFragmentActivity.this,
							R.raw.connecting);
					}
					alarmAudio.setLooping(false);
					alarmAudio.start();
					// The player is released 2 s after it starts so it does not hold resources.
					// The null check stops a second release once the field has been cleared.
					MyHandLer.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (alarmAudio != null) {
								alarmAudio.release();
								alarmAudio = null;
							}
						}
					}, 2000);
				}
			}
		};
	};
	// ///for match code
	boolean IsSound = true;
	/**
	 * Keeps MyTimeThread looping. The thread clears it at zero, and the popup's cancel and create
	 * buttons also clear it.
	 */
	private   boolean isTime=false;

	@Override
	public ActivityHelper getHelper() {
		return super.getHelper();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 初始化按钮页面弹框和设置点击事件
	 */
	public void initExitPopupWindow2() {
		// Must run before a pairing click, because onClick and MyHandLer use showWindow and
		// tv_showtext without null checks.
		popv = LayoutInflater.from(SonserSettingsFragmentActivity.this).inflate(
				R.layout.popup_show, null);

		tv_showtext = (TextView) popv.findViewById(R.id.textView1);
		tv_showtext.setText("8");

		showWindow = new PopupWindow(popv, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		showWindow.setAnimationStyle(R.style.AnimationPreview);// 设置动画效果
		showWindow.setFocusable(true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private DeviceInfo mDevice = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.CaiDan);
		setContentView(R.layout.fragment_sonser_settings);
		findViewById(R.id.rlsensor_setting).setOnClickListener(this);
		findViewById(R.id.rlmatchcode_setting).setOnClickListener(this);
		findViewById(R.id.rlalarmarea_setting).setOnClickListener(this);
		// Expects extras holding both keys, because device_uuid is dereferenced for every entry.
		// If no entry matches, mDevice stays null, and the sensor and alarm-area rows then
		// dereference it.
		Bundle bundle = getIntent().getExtras();
		String device_uuid = bundle.getString("dev_uuid");
		String device_uid = bundle.getString("dev_uid");
		for (DeviceInfo tmpDevice : MainCameraFragment.DeviceList) {
			if (device_uuid.equalsIgnoreCase(tmpDevice.UUID)
					&& device_uid.equalsIgnoreCase(tmpDevice.UID)) {
				mDevice = tmpDevice;
				break;
			}
		}
		initExitPopupWindow2();
		initPopuWindow();
	}

	/**
	 * popupwindow的初始化，用于给创建分组用
	 */
	private void initPopuWindow() {
		// The progress bar comes from the activity layout, not from the popup, and starts hidden.
		mListprogressBar = (ProgressBar) findViewById(R.id.ListprogressBar);
		
		mListprogressBar.setVisibility(View.GONE);
		popv_group = LayoutInflater.from(this).inflate(R.layout.popup_create_group,null);
		btn_createsss = (Button) popv_group.findViewById(R.id.popup_create_group_create);
		btn_cancelsss = (Button) popv_group.findViewById(R.id.popup_create_group_cancel);
		editText_GroupName = (EditText) popv_group.findViewById(R.id.popup_create_group_edittext);
		editText_presGroupName = (EditText) popv_group.findViewById(R.id.popup_create_group_presedittext);
		editText_presGroupName.setVisibility(View.GONE);
		TextView mTextView=(TextView) popv_group.findViewById(R.id.inputpresettxtid);
		mTextView.setVisibility(View.GONE);
		TextView setting_sensor_nameid=(TextView) popv_group.findViewById(R.id.setting_sensor_nameid);
		setting_sensor_nameid.setText(getText(R.string.XiuGaiChuanGanQiMingC));

		btn_createsss.setOnClickListener(this);
		btn_cancelsss.setOnClickListener(this);
		// The popup is full-screen and focusable. With INPUT_METHOD_NEEDED and ADJUST_RESIZE, the
		// soft keyboard can open for the name field and the layout shrinks to fit it.
		popupWindow_group = new PopupWindow(popv_group, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		popupWindow_group.setFocusable(true);
		popupWindow_group.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow_group.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 点击外边可消失
		popupWindow_group.setOutsideTouchable(true);
		// 设置背景透明
		popupWindow_group.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow_group.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss()
			{
				popupWindow_group.dismiss();
			}
		});
		// A touch outside the popup closes it. Returning false lets the event carry on to normal
		// handling.
		popupWindow_group.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					popupWindow_group.dismiss();
					return false;
				}

				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.rlsensor_setting:// sensor
			bundle = new Bundle();
			intent = new Intent();
			bundle.putString("Activity", "SensorListActivity");
			bundle.putLong("db_id", mDevice.DBID);
			bundle.putString("dev_uuid", mDevice.UUID);
			bundle.putString("dev_uid", mDevice.UID);
			bundle.putString("view_acc", mDevice.viewAccount);
			bundle.putString("view_pwd", mDevice.viewPassword);
			bundle.putString("dev_nickName", mDevice.nickName);
			bundle.putInt("camera_channel", mDevice.channelIndex);
			int isPublic = 0;
			// The boolean is sent as an int, 1 for public and 0 otherwise. The alarm-area case
			// sends the same key with a ternary.
			if(mDevice.isPublic)
			{
				isPublic = 1;
			}
			bundle.putInt("camera_public", isPublic);
			intent.putExtras(bundle);
			intent.setClass(this, SensorListActivity.class);
			startActivity(intent);
			break;
		case R.id.rlalarmarea_setting:
			bundle = new Bundle();
			intent = new Intent();
			bundle.putLong("db_id", mDevice.DBID);
			bundle.putString("dev_uuid", mDevice.UUID);
			bundle.putString("dev_uid", mDevice.UID);
			bundle.putString("view_acc", mDevice.viewAccount);
			bundle.putString("view_pwd", mDevice.viewPassword);
			bundle.putString("dev_nickName", mDevice.nickName);
			bundle.putInt("camera_channel", mDevice.channelIndex);
			bundle.putInt("camera_public", mDevice.isPublic?1:0);
			intent.putExtras(bundle);
			intent.setClass(this, AlarmAreaListActivity.class);
			startActivity(intent);
			break;
		case R.id.rlmatchcode_setting:// matching code
			// Each tap resets time to 8, shows the popup and starts a new MyTimeThread.
			showWindow.showAtLocation(popv, Gravity.CENTER, 0, 0);
			isTime=true;
			time = REQUEST_CROP_TIME;//8
			tv_showtext.setText("8");
			MyTimeThread myTimeThread = new MyTimeThread();
			myTimeThread.start();
			break;
		case R.id.popup_create_group_cancel:
			MyHandLer.sendEmptyMessage(1);
			isTime=false;
			popupWindow_group.dismiss();
			
			break;
		case R.id.popup_create_group_create:
			// 如果分组名字为空，提示
			if (editText_GroupName.getText().toString().trim().equals(""))
			{
				Toast.makeText(this, getText(R.string.QingShuRuMingCheng).toString(), Toast.LENGTH_SHORT).show();
			}
			else
			{//设置sensor 的name
				// The trimmed name is stored as bytes in the platform default charset. Then, like
				// cancel, this stops the countdown and closes the popups.
				sersonBeanthis.setName(editText_GroupName.getText().toString().trim().getBytes());
				MyHandLer.sendEmptyMessage(1);
				isTime=false;
				popupWindow_group.dismiss();
			}

			break;

		}
	}
	// 倒计时线程
	class MyTimeThread extends Thread {

		public void run() {
			// Worked trace from 8: after one second time is 7, and message 2 shows "7" and plays
			// the sound. Later ticks show 6 down to 0. At 0 the thread waits one more second, then
			// sends message 1 and ends. Clearing isTime from the UI stops the loop only after the
			// current sleep.
			while (isTime) {
				try {
					
					// An interrupt is only printed. The countdown still decrements and goes on.
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time--;
				MyHandLer.sendEmptyMessage(2);
				if (time == 0) {
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MyHandLer.sendEmptyMessage(1);
					isTime=false;
				}
			}

			super.run();
		}

	}

}
