/*
 * Shows and edits a doorbell's PIR motion and alarm settings for the device whose uid arrives in
 * the intent, talking to it through the CPPPPIPCChannelManagement singleton. onCreate reads the
 * uid and pirValue, then initView builds one of two layouts. onResume registers the callbacks,
 * requests the current PIR level and sensitivity, and sets the sleep time. Device replies come
 * back through the KannSky and PirSensitivetyLevel callback singletons, which post numbered
 * messages to mHandler, and through CallBack_SetPIRParamCallback, which updates views on the UI
 * thread. User changes go out as set calls, and a successful set often triggers a re-read, so
 * fields such as mode and the alarm flags follow the device rather than the click.
 */
package com.sylato;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.CPPPPIPCChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.NvrDiskInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.manager.KannSkyDoorBellWorkModeCallback;
import com.sylato.manager.PirSensitivetyLevelCallback;
import com.sylato.manager.callbackif.KannskyDoorbellLowPowerWorkModeInterface;
import com.sylato.manager.callbackif.PirSensitivetyLevelInterface;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorBellWorkModeActivity extends BaseActivity implements View.OnClickListener, BridgeService.CallBack_GSetSystemParmCallbackResult {
	/**
	 * PIR switch state: 0 shows the switch off, 1 shows it on, and -1 (the default when the intent
	 * has no extra) means unknown. With -1, openMode and the two alarm setters do nothing at all,
	 * not even show a toast.
	 */
	private int pirValue;
	/**
	 * Last alarm mode read from the device JSON in message 0. Night toggles are accepted only when
	 * it is 1, and all-day toggles only when it is 2. openMode does not write it, so it changes
	 * only after the device is re-read.
	 */
	private int mode;
	/**
	 * Last 0/1 flags parsed from the device JSON. onClick flips each one to build the value it
	 * sends, e.g. night_alarm_led 0 gives option 1, but the field itself is refreshed only by the
	 * next message 0.
	 */
	private int night_alarm_led, night_alarm_sound, night_expul_led,
			daytime_alarm_led, daytime_alarm_sound, daytime_expul_led;
	private RelativeLayout motion_rel,doorbell_rel, pir_change_timedelay_ll,doorbell_saving_power_rel,doorbell_smart_rel;
	private LinearLayout doorbell_ll;
	private ImageView bell_mode_img,pir_senstive_switch_img,doorbell_smart_img,doorbell_saving_power_img ;
	private ImageView motion_img,  lighting_mode_img;
	private ImageView all_day_alarm_jindi_img,
			all_day_alarm_quzhudeng_img, all_day_alarm_jindeng_img,
			night_alarm_jindi_img, night_alarm_quzhudeng_img,
			night_alarm_mode_img, night_alarm_jindeng_img, all_day_alarm_mode_img;
	private TextView pir_change_timedelay_tv,pir_change_timedelay_tv2,start_sensitive_tv,setting_item_tv2,end_sensitive_tv,default_tv,setting_item_tv;
	private SeekBar pir_sensitive_seekbar;
	private String mDevUID;
	private DeviceInfo mDeviceInfo;
	private EditText delay_edit,linger_edit;
	private LinearLayout kannSky_ll,kannsky_not_lowpower_ll;
	private TextWatcher myTextWatcher;

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so every
	 * case runs on the main thread and may touch views. Codes: 0/1 are PIR info read ok/fail, 2/3
	 * are set fail/ok, 11 and 12 are the debounced linger and delay sends, and 13 is a reported
	 * sensitivity level.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				// msg.obj is the Editable queued by the linger watcher, so its text is parsed
				// here, when the delay expires, not when it was typed. For example, "5" becomes
				// setPirSensitive(uid, 5).
				int sentive = Integer.parseInt(msg.obj.toString());
				CPPPPIPCChannelManagement.getInstance().setPirSensitive(mDeviceInfo.UID, sentive);
				
				break;
			case 13:
				// Unboxes the Integer that getPirSensitivetyLevelCallback stored. Setting
				// linger_edit's text also fires its watcher, which queues message 11 with the same
				// value after one second.
				int getVal=(int) msg.obj;
				if (linger_edit!=null) {
					linger_edit.setText(""+getVal);
				}
				break;
			case 12:
				int time = Integer.parseInt(msg.obj.toString());
				// The value is kept in mPirDelayLever before sending, because the type -999 reply
				// in CallBack_SetPIRParamCallback reads it back to refresh the seek bar and labels
				// on success.
				mDeviceInfo.mPirDelayLever=time;
				CPPPPIPCChannelManagement.getInstance()
						.setPIRSensitiveLever(mDeviceInfo.UID,mDeviceInfo.pirsetting,
								0, (short) time);
				break;
			case 0:
				JSONObject obj = (JSONObject) msg.obj;
				try {
					
					mode = obj.getInt("mode");
					night_alarm_led = obj.getInt("night_alarm_led");
					night_alarm_sound = obj.getInt("night_alarm_sound");
					night_expul_led = obj.getInt("night_expul_led");
					daytime_alarm_led = obj.getInt("daytime_alarm_led");
					daytime_alarm_sound = obj.getInt("daytime_alarm_sound");
					daytime_expul_led = obj.getInt("daytime_expul_led");
					// The numbers map to the option images as 0 lighting, 1 night alarm and 2
					// all-day alarm. Any other value leaves the three mode images as they were,
					// but the fields above are still updated.
					switch (mode) {
					case 0:
						
						lighting_mode_img
								.setImageResource(R.drawable.guide_btn_choose);
						all_day_alarm_mode_img
								.setImageResource(R.drawable.guide_btn_choose_un);
						night_alarm_mode_img
								.setImageResource(R.drawable.guide_btn_choose_un);
						// Both sets of switches are redrawn in every mode, so the inactive group
						// still shows the device's stored flags.
						setNightAlarmImage(night_alarm_led, night_alarm_sound,
								night_expul_led);
						setAllDayAlarmImage(daytime_alarm_led,
								daytime_alarm_sound, daytime_expul_led);
						
						break;
					case 2:
						
						lighting_mode_img
								.setImageResource(R.drawable.guide_btn_choose_un);
						all_day_alarm_mode_img
								.setImageResource(R.drawable.guide_btn_choose);
						night_alarm_mode_img
								.setImageResource(R.drawable.guide_btn_choose_un);
						setNightAlarmImage(night_alarm_led, night_alarm_sound,
								night_expul_led);
						setAllDayAlarmImage(daytime_alarm_led,
								daytime_alarm_sound, daytime_expul_led);
						break;
					case 1:
						
						lighting_mode_img
								.setImageResource(R.drawable.guide_btn_choose_un);
						all_day_alarm_mode_img
								.setImageResource(R.drawable.guide_btn_choose_un);
						night_alarm_mode_img
								.setImageResource(R.drawable.guide_btn_choose);
						setNightAlarmImage(night_alarm_led, night_alarm_sound,
								night_expul_led);
						setAllDayAlarmImage(daytime_alarm_led,
								daytime_alarm_sound, daytime_expul_led);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				ToastUtils.show(DoorBellWorkModeActivity.this,
						R.string.HuoQuXinXiShiBai, Toast.LENGTH_SHORT);

				break;
			case 2:
				ToastUtils.show(DoorBellWorkModeActivity.this,
						R.string.SheZhiXinXiShiBai, Toast.LENGTH_SHORT);

				break;
			case 3:
				ToastUtils.show(DoorBellWorkModeActivity.this,
						R.string.XiuGaiChengGong, Toast.LENGTH_SHORT);

				// A successful set is followed by a full re-read. The reply arrives as message 0,
				// which is where mode and the six alarm flags actually get their new values.
				CPPPPIPCChannelManagement.getInstance().getPirInfomation(
						mDevUID);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_doorbell_work_mode);
		// pirValue falls back to -1 when the caller passes no extra. In that case the device's
		// advanced info is requested, and none of the pirValue-specific view states below is
		// applied.
		mDevUID = getIntent().getStringExtra("uid");
		pirValue = getIntent().getIntExtra("pirValue", -1);
		// mDeviceInfo may be null if the uid is not a known device. initView checks for that, but
		// onResume and the handler dereference it directly.
		mDeviceInfo = MainCameraFragment.getexistDevice(mDevUID);
		if (pirValue == -1) {
			CPPPPIPCChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(
					mDevUID);
		}
		initView();
	}

	public void initView() {
		ImageView head_back = (ImageView) findViewById(R.id.back);
		head_back.setImageResource(R.drawable.selector_back_img);
		head_back.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		if (UIFuntionUtil.useKannSky()||UIFuntionUtil.isWise()) {
			title.setText(""+getString(R.string.GongZuoMoShi));
		}else{
			title.setText(""+getString(R.string.ZhiNengSheZhi));
		}
		findViewById(R.id.left_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		doorbell_saving_power_rel=(RelativeLayout)findViewById(R.id.doorbell_saving_power_rel);
		doorbell_saving_power_img=(ImageView) findViewById(R.id.doorbell_saving_power_img);
		setting_item_tv=(TextView) findViewById(R.id.setting_item_tv);
		setting_item_tv2=(TextView) findViewById(R.id.setting_item_tv2);
		doorbell_smart_rel=(RelativeLayout)findViewById(R.id.doorbell_smart_rel);
		doorbell_smart_img=(ImageView) findViewById(R.id.doorbell_smart_img);
		
		pir_change_timedelay_ll=(RelativeLayout)findViewById(R.id.pir_change_timedelay_ll);
		pir_change_timedelay_tv=(TextView) findViewById(R.id.pir_change_timedelay_tv);
		pir_change_timedelay_tv2=(TextView) findViewById(R.id.pir_change_timedelay_tv2);
		// Starts at "0" so the parseInt in showPirTimeDelayDialog always has a number, even before
		// the device reports a delay. With "0", no option is highlighted.
		pir_change_timedelay_tv2.setText("0");
		
		doorbell_saving_power_rel.setOnClickListener(this);
		doorbell_smart_rel.setOnClickListener(this);
		pir_change_timedelay_ll.setOnClickListener(this);
		

		doorbell_ll = (LinearLayout) findViewById(R.id.doorbell_ll);
		kannSky_ll = (LinearLayout) findViewById(R.id.kannsky_ll);
		bell_mode_img = (ImageView) findViewById(R.id.bell_mode_img);
		motion_img = (ImageView) findViewById(R.id.motion_img);
		doorbell_rel = (RelativeLayout) findViewById(R.id.doorbell_rel);
		motion_rel = (RelativeLayout) findViewById(R.id.motion_rel);
		motion_rel.setOnClickListener(this);
		doorbell_rel.setOnClickListener(this);
		kannsky_not_lowpower_ll=(LinearLayout)findViewById(R.id. kannsky_not_lowpower_ll);

		if (UIFuntionUtil.useKannSky()||UIFuntionUtil.isWise()) {
			doorbell_ll.setVisibility(View.GONE);
			kannSky_ll.setVisibility(View.VISIBLE);
			if(mDeviceInfo!=null){
				// A device with getFgPirAlarmModeKaansky set gets the low-power section inflated
				// from the ViewStub. The null check matters because inflate replaces the stub, so
				// a second lookup would find nothing.
				if (mDeviceInfo.getFgPirAlarmModeKaansky()) {
					kannsky_not_lowpower_ll.setVisibility(View.GONE);
					ViewStub viewStub=(ViewStub) findViewById(R.id.kannsky_lowerpower_viewstub);
					if (viewStub != null) {
						viewStub.inflate();
					}
				}else {
					kannsky_not_lowpower_ll.setVisibility(View.VISIBLE);	
				}
			}
		} else {
			doorbell_ll.setVisibility(View.VISIBLE);
			kannSky_ll.setVisibility(View.GONE);
		}

		// Only this branch looks up the seek bar, the edit fields and the alarm images. In the
		// other layout those fields stay null, which is why CallBack_SetPIRParamCallback
		// null-checks delay_edit and pir_sensitive_seekbar.
		if (mDeviceInfo != null && mDeviceInfo.getFgPirAlarmModeKaansky()&&UIFuntionUtil.showPirAlarmModeMore()) {
			pir_sensitive_seekbar = (SeekBar) findViewById(R.id.pir_sensitive_seekbar);
			end_sensitive_tv = (TextView) findViewById(R.id.end_sensitive_tv);
			start_sensitive_tv = (TextView) findViewById(R.id.start_sensitive_tv);
			pir_senstive_switch_img = (ImageView) findViewById(R.id.pir_senstive_switch_img);
			// A maximum of 300 matches the 0..300 range the delay watcher accepts. The progress is
			// sent as the delay level in seconds, as the "S" suffix on the label shows.
			pir_sensitive_seekbar.setMax(300);
			delay_edit=(EditText)findViewById(R.id.delay_edit);
			linger_edit=(EditText)findViewById(R.id.linger_edit);
			default_tv=(TextView)findViewById(R.id.default_tv);
			default_tv.setOnClickListener(this);
			
			// Non-low-power devices hide the linger and delay rows, but only when both are found.
			if(!mDeviceInfo.isLowPowerDevice){
				View lingerView=findViewById(R.id.linger_rel);
				View delayView=findViewById(R.id.delay_rel);
				if(delayView!=null&& lingerView!=null){
					delayView.setVisibility(View.GONE);
					lingerView.setVisibility(View.GONE);
					
				}
			}
			// This watcher is created here but is attached to delay_edit only in
			// CallBack_SetPIRParamCallback, around its setText. Edits to delay_edit reach the
			// device only after the first delay report has arrived.
			myTextWatcher=new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// debounce the delay value before sending it to the device
					mHandler.removeMessages(12);
					String val=s.toString();
					if (!StringUtils.isEmpty(val)) {
						int temp=Integer.parseInt(val);
						// Each keystroke cancels the pending send and queues a new one. For
						// example, typing 4 then 5 within two seconds sends only 45, while 301
						// shows the range toast and leaves nothing queued.
						if(temp>=0&&temp<=300){
							Message message=mHandler.obtainMessage(12);
							message.obj=s;
							mHandler.sendMessageDelayed(message, 2 *1000);
						}else{
							ToastUtils.show(DoorBellWorkModeActivity.this, R.string.ShuZhiBiXuZaiZhiJ300, Toast.LENGTH_SHORT);
								
						}
						
					}
				}
			};
			// Same debounce scheme as the delay watcher, with message 11, a 0..10 range and a
			// one-second wait. Typing 1 then 2 queues 1, then cancels it and shows the toast, so
			// nothing is sent.
			linger_edit.addTextChangedListener( new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					mHandler.removeMessages(11);
					String val=s.toString();
					if (!StringUtils.isEmpty(val)) {
						int temp=Integer.parseInt(val);
						if(temp>=0&&temp<=10){
							Message message=mHandler.obtainMessage(11);
							message.obj=s;
							mHandler.sendMessageDelayed(message, 1 *1000);
						}else{
							ToastUtils.show(DoorBellWorkModeActivity.this, R.string.ShuZhiBiXuZaiZhiJ10, Toast.LENGTH_SHORT);
								
						}
						
					}
				}
			});
			

			lighting_mode_img = (ImageView) findViewById(R.id.lighting_mode_img);
			night_alarm_mode_img = (ImageView) findViewById(R.id.night_alarm_mode_img);
			night_alarm_jindeng_img = (ImageView) findViewById(R.id.night_alarm_jindeng_img);
			night_alarm_jindi_img = (ImageView) findViewById(R.id.night_alarm_jindi_img);
			night_alarm_quzhudeng_img = (ImageView) findViewById(R.id.night_alarm_quzhudeng_img);
			all_day_alarm_mode_img = (ImageView) findViewById(R.id.all_day_alarm_mode_img);
			all_day_alarm_jindeng_img = (ImageView) findViewById(R.id.all_day_alarm_jindeng_img);
			all_day_alarm_jindi_img = (ImageView) findViewById(R.id.all_day_alarm_jindi_img);
			all_day_alarm_quzhudeng_img = (ImageView) findViewById(R.id.all_day_alarm_quzhudeng_img);

			lighting_mode_img.setOnClickListener(this);
			night_alarm_mode_img.setOnClickListener(this);
			night_alarm_jindeng_img.setOnClickListener(this);
			night_alarm_jindi_img.setOnClickListener(this);
			night_alarm_quzhudeng_img.setOnClickListener(this);
			all_day_alarm_mode_img.setOnClickListener(this);
			all_day_alarm_jindeng_img.setOnClickListener(this);
			all_day_alarm_jindi_img.setOnClickListener(this);
			all_day_alarm_quzhudeng_img.setOnClickListener(this);
			pir_senstive_switch_img.setOnClickListener(this);
			// With pirValue 0, all three mode options are drawn unselected. With 1, the current
			// info is requested, and the reply selects one of them through message 0.
			if (pirValue == 0) {

				pir_senstive_switch_img
						.setImageResource(R.drawable.setting_switch_off);
				lighting_mode_img
						.setImageResource(R.drawable.guide_btn_choose_un);
				all_day_alarm_mode_img
						.setImageResource(R.drawable.guide_btn_choose_un);
				night_alarm_mode_img
						.setImageResource(R.drawable.guide_btn_choose_un);
			} else if (pirValue == 1) {
				CPPPPIPCChannelManagement.getInstance().getPirInfomation(
						mDevUID);
				pir_senstive_switch_img
						.setImageResource(R.drawable.setting_switch_on);
			}

			pir_sensitive_seekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						// The value is sent only when the drag ends, so dragging does not flood
						// the device. It is stored in mPirDelayLever first for the type -999
						// reply.
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							mDeviceInfo.mPirDelayLever=seekBar.getProgress();
							CPPPPIPCChannelManagement.getInstance()
									.setPIRSensitiveLever(mDeviceInfo.UID,mDeviceInfo.pirsetting,
											0, (short) seekBar.getProgress());
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Only the label follows the thumb while it moves; nothing is sent
							// here.
							start_sensitive_tv.setText(progress + "S");
						}
					});
		} else {
			// The simpler layout reflects pirValue with the bell/motion pair: 0 highlights the
			// saving-power row and 1 highlights the smart row. onClick repeats the same view
			// changes.
			if (pirValue == 0) {
				doorbell_saving_power_img.setVisibility(View.VISIBLE);
				doorbell_smart_img.setVisibility(View.GONE);
				bell_mode_img.setVisibility(View.VISIBLE);
				bell_mode_img.setBackgroundResource(R.drawable.guide_btn_choose);
				motion_img.setBackgroundResource(R.drawable.guide_btn_choose_un);
				setting_item_tv.setTextColor(getResources().getColor(R.color.blue_light));
				setting_item_tv2.setTextColor(getResources().getColor(R.color.music_color));
			} else if (pirValue == 1) {
				doorbell_saving_power_img.setVisibility(View.GONE);
				doorbell_smart_img.setVisibility(View.VISIBLE);
				bell_mode_img
						.setBackgroundResource(R.drawable.guide_btn_choose_un);
				motion_img.setBackgroundResource(R.drawable.guide_btn_choose);
				motion_img.setVisibility(View.VISIBLE);
				setting_item_tv.setTextColor(getResources().getColor(R.color.music_color));
				setting_item_tv2.setTextColor(getResources().getColor(R.color.blue_light));
			}

		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The callbacks are registered before the requests below are issued, so their replies have
		// somewhere to land. onPause clears only the system-parameter callback.
		setLowPowerCallback();
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(this);
		
		setPirSensitivetyLevelCallback();
		CPPPPIPCChannelManagement.getInstance().getPIRSensitiveLever(mDeviceInfo.UID);
		CPPPPIPCChannelManagement.getInstance().getPirSensitive(mDeviceInfo.UID);
		// Sends a sleep time of 86400 when showKaanskySettingNoSleep is set, and 200 otherwise.
		if (UIFuntionUtil.showKaanskySettingNoSleep()) {
			CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID,86400);
		}else {
			CPPPPIPCChannelManagement.getInstance().setSleepTime(mDevUID,200);
		}
	}
	public void setPirSensitivetyLevelCallback(){
		
		PirSensitivetyLevelCallback.getInstance().setCallback(new PirSensitivetyLevelInterface() {
			
			@Override
			public void setPirSensitivetyCallback(boolean flag) {
			}
			
			@Override
			public void getPirSensitivetyLevelCallback(boolean flag, int info) {
				// A failed read is dropped silently. A success is handed to the main thread as
				// message 13, because the callback may not run there.
				if (flag) {
					Message msg=mHandler.obtainMessage(13);
					msg.obj=info;
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	public void setLowPowerCallback() {
		KannSkyDoorBellWorkModeCallback.getInstance().setCallback(
				new KannskyDoorbellLowPowerWorkModeInterface() {
					
					@Override
					public void setPirInfomation(boolean success) {
						// Success becomes message 3, which shows a toast and re-reads the info.
						// Failure becomes message 2, which only shows a toast.
						if (success) {
							mHandler.sendEmptyMessage(3);
						} else {
							mHandler.sendEmptyMessage(2);
						}
					}
					
					@Override
					public void getPirInfomation(boolean success, JSONObject obj) {
						if (success) {
							Message msg = mHandler.obtainMessage(0);
							msg.obj = obj;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				});
	}

	/**
	 * Values other than 0 or 1 leave the matching switch image unchanged. setAllDayAlarmImage
	 * follows the same rule for the daytime flags.
	 */
	public void setNightAlarmImage(int night_alarm_led, int night_alarm_sound,
			int night_expul_led) {
		if (night_alarm_led == 1) {
			night_alarm_jindeng_img
					.setImageResource(R.drawable.setting_switch_on);
		} else if (night_alarm_led == 0) {
			night_alarm_jindeng_img
					.setImageResource(R.drawable.setting_switch_off);
		}
		if (night_alarm_sound == 1) {
			night_alarm_jindi_img.setImageResource(R.drawable.setting_switch_on);
		} else if (night_alarm_sound == 0) {
			night_alarm_jindi_img
					.setImageResource(R.drawable.setting_switch_off);
		}
		if (night_expul_led == 1) {
			night_alarm_quzhudeng_img
					.setImageResource(R.drawable.setting_switch_on);
		} else if (night_expul_led == 0) {

			night_alarm_quzhudeng_img
					.setImageResource(R.drawable.setting_switch_off);
		}
	}

	public void setAllDayAlarmImage(int daytime_alarm_led,
			int daytime_alarm_sound, int daytime_expul_led) {
		if (daytime_alarm_led == 1) {
			all_day_alarm_jindeng_img
					.setImageResource(R.drawable.setting_switch_on);
		} else if (daytime_alarm_led == 0) {
			all_day_alarm_jindeng_img
					.setImageResource(R.drawable.setting_switch_off);
		}
		if (daytime_alarm_sound == 1) {
			all_day_alarm_jindi_img
					.setImageResource(R.drawable.setting_switch_on);
		} else if (daytime_alarm_sound == 0) {
			all_day_alarm_jindi_img
					.setImageResource(R.drawable.setting_switch_off);
		}
		if (daytime_expul_led == 1) {
			all_day_alarm_quzhudeng_img
					.setImageResource(R.drawable.setting_switch_on);
		} else if (daytime_expul_led == 0) {
			all_day_alarm_quzhudeng_img
					.setImageResource(R.drawable.setting_switch_off);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared here and set again in onResume, so CallBack_SetPIRParamCallback is delivered
		// only while this screen is in the foreground.
		CPPPPIPCChannelManagement.getInstance().setCallBack_GSetSystemParmCallbackResult(null);
	}
	/**
	 * The switch image is changed before the device confirms. The night_alarm_* field keeps its
	 * old value until the re-read after message 3, so a second tap before then sends the same
	 * option again.
	 */
	public void setNightAlarmBaoJing(String cmd, int option,
			ImageView target_img) {
		if (pirValue == 1) {
			if (mode != 1) {
				ToastUtils.show(this, R.string.QingXianKaiQiYeWanJBMO, Toast.LENGTH_SHORT);
			} else {
				if (option == 0) {
					target_img.setImageResource(R.drawable.setting_switch_off);
				} else {
					target_img.setImageResource(R.drawable.setting_switch_on);
				}
				CPPPPIPCChannelManagement.getInstance().setPirInformation(
						mDevUID, cmd, option, -1);
			}
		} else if (pirValue == 0) {
			ToastUtils.show(this, R.string.QingKaiQiYiDongZhenC, Toast.LENGTH_SHORT);

		}
	}


	/**
	 * Mirror of setNightAlarmBaoJing, except that it requires mode 2 instead of 1.
	 */
	public void setAllDayAlarmBaoJing(String cmd, int option,
			ImageView target_img) {
		if (pirValue == 1) {
			if (mode != 2) {
				ToastUtils.show(this, R.string.QingKaiQiQuanTianJingBMOS, Toast.LENGTH_SHORT);
			} else {
				if (option == 0) {
					target_img.setImageResource(R.drawable.setting_switch_off);
				} else {
					target_img.setImageResource(R.drawable.setting_switch_on);
				}
				CPPPPIPCChannelManagement.getInstance().setPirInformation(
						mDevUID, cmd, option, -1);
			}
		} else if (pirValue == 0) {
			ToastUtils.show(this, R.string.QingKaiQiYiDongZhenC, Toast.LENGTH_SHORT);

		}
	}

	/**
	 * tempMode is sent under the "mode" key, and setImg becomes the only selected image. The mode
	 * field is not updated here; it changes when the re-read triggered by message 3 returns.
	 */
	public void openMode(int tempMode, ImageView setImg, ImageView img1,
			ImageView img2) {
		if (pirValue == 1) {
			setImg.setImageResource(R.drawable.guide_btn_choose);
			img1.setImageResource(R.drawable.guide_btn_choose_un);
			img2.setImageResource(R.drawable.guide_btn_choose_un);
			CPPPPIPCChannelManagement.getInstance().setPirInformation(mDevUID,
					"mode", tempMode, -1);
		} else if (pirValue == 0) {

			ToastUtils.show(this, R.string.QingKaiQiYiDongZhenC, Toast.LENGTH_SHORT);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both layouts' rows share one handler, since only one layout is visible at a time. These
		// branches change views only and leave pirValue as it is.
		case R.id.doorbell_saving_power_rel:
		case R.id.doorbell_rel:
			CPPPPIPCChannelManagement.getInstance().SetPIRParam(mDevUID, 0);
			doorbell_saving_power_img.setVisibility(View.VISIBLE);
			doorbell_smart_img.setVisibility(View.GONE);
			bell_mode_img.setVisibility(View.VISIBLE);
			bell_mode_img.setBackgroundResource(R.drawable.guide_btn_choose);
			motion_img.setBackgroundResource(R.drawable.guide_btn_choose_un);
			setting_item_tv.setTextColor(getResources().getColor(R.color.blue_light));
			setting_item_tv2.setTextColor(getResources().getColor(R.color.music_color));
			break;

		case R.id.doorbell_smart_rel:
		case R.id.motion_rel:
			CPPPPIPCChannelManagement.getInstance().SetPIRParam(mDevUID, 1);
			doorbell_saving_power_img.setVisibility(View.GONE);
			doorbell_smart_img.setVisibility(View.VISIBLE);
			bell_mode_img.setBackgroundResource(R.drawable.guide_btn_choose_un);
			motion_img.setBackgroundResource(R.drawable.guide_btn_choose);
			motion_img.setVisibility(View.VISIBLE);
			setting_item_tv.setTextColor(getResources().getColor(R.color.music_color));
			setting_item_tv2.setTextColor(getResources().getColor(R.color.blue_light));
			break;
		case R.id.pir_change_timedelay_ll:
			showPirTimeDelayDialog();
			break;
		case R.id.pir_senstive_switch_img:
			if (pirValue == 0) {
				CPPPPIPCChannelManagement.getInstance().SetPIRParam(mDevUID, 1);
			} else if (pirValue == 1) {
				CPPPPIPCChannelManagement.getInstance().SetPIRParam(mDevUID, 0);
				pir_senstive_switch_img
						.setImageResource(R.drawable.setting_switch_off);
			}
			break;
		case R.id.default_tv:
			// Both setText calls fire their watchers. linger_edit's always queues message 11 with
			// 2, and delay_edit's does so too if it is attached, so the direct sends below are
			// followed by the same values again.
			linger_edit.setText("2");
			delay_edit.setText("30");
			CPPPPIPCChannelManagement.getInstance()
			.setPIRSensitiveLever(mDeviceInfo.UID,mDeviceInfo.pirsetting,
					0, (short) 30);
			CPPPPIPCChannelManagement.getInstance().setPirSensitive(mDeviceInfo.UID, 2);
		
			break;
		case R.id.lighting_mode_img:
			openMode(0, lighting_mode_img, night_alarm_mode_img,
					all_day_alarm_mode_img);
			break;
		case R.id.night_alarm_mode_img:

			openMode(1, night_alarm_mode_img, lighting_mode_img,
					all_day_alarm_mode_img);

			break;
		case R.id.night_alarm_jindeng_img:
			// The option is the inverse of the stored flag, e.g. night_alarm_led 1 sends 0.
			setNightAlarmBaoJing("night_alarm_led",
					night_alarm_led == 0 ? 1 : 0, night_alarm_jindeng_img);

			break;
		case R.id.night_alarm_jindi_img:

			setNightAlarmBaoJing("night_alarm_sound",
					night_alarm_sound == 0 ? 1 : 0, night_alarm_jindi_img);
			break;
		case R.id.night_alarm_quzhudeng_img:

			setNightAlarmBaoJing("night_expul_led",
					night_expul_led == 0 ? 1 : 0, night_alarm_quzhudeng_img);
			break;
		case R.id.all_day_alarm_mode_img:

			openMode(2, all_day_alarm_mode_img, lighting_mode_img,
					night_alarm_mode_img);
			break;
		case R.id.all_day_alarm_jindeng_img:
			setAllDayAlarmBaoJing("daytime_alarm_led",
					daytime_alarm_led == 0 ? 1 : 0, all_day_alarm_jindeng_img);
			break;
		case R.id.all_day_alarm_jindi_img:
			setAllDayAlarmBaoJing("daytime_alarm_sound",
					daytime_alarm_sound == 0 ? 1 : 0, all_day_alarm_jindi_img);
			break;
		case R.id.all_day_alarm_quzhudeng_img:
			setAllDayAlarmBaoJing("daytime_expul_led",
					daytime_expul_led == 0 ? 1 : 0, all_day_alarm_quzhudeng_img);
			break;

		}

	}

	/**
	 * The dialog offers five fixed delays, 30, 60, 300, 600 and 900 seconds. The current one is
	 * highlighted by matching the number in pir_change_timedelay_tv2 that setPirDelayTime writes.
	 */
	public void showPirTimeDelayDialog() {
		final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		View setting_dialog_view = mAlertDialog.getLayoutInflater().inflate(R.layout.item_ipc_setting_choose, (ViewGroup) null);
		mAlertDialog.setView(setting_dialog_view);

		TextView title_tv = (TextView) setting_dialog_view.findViewById(R.id.setting_title_tv);
		TextView options0_tv = (TextView) setting_dialog_view.findViewById(R.id.options01_tv);
		TextView options1_tv = (TextView) setting_dialog_view.findViewById(R.id.options02_tv);
		TextView options2_ll = (TextView) setting_dialog_view.findViewById(R.id.options03_tv);
		TextView options3_ll = (TextView) setting_dialog_view.findViewById(R.id.options04_tv);
		TextView options4_ll = (TextView) setting_dialog_view.findViewById(R.id.options05_tv);
		title_tv.setText(getString(R.string.HongWaiBaoJingShiYan));
		options0_tv.setText(getString(R.string.s30));
		options0_tv.setVisibility(View.VISIBLE);
		options1_tv.setText(getString(R.string.min1));
		options1_tv.setVisibility(View.VISIBLE);
		options2_ll.setText(getString(R.string.min5));
		options2_ll.setVisibility(View.VISIBLE);
		options3_ll.setText(getString(R.string.min10));
		options3_ll.setVisibility(View.VISIBLE);
		options4_ll.setText(getString(R.string.min15));
		options4_ll.setVisibility(View.VISIBLE);
		// For example, "300" highlights the third option. "0", or any other value, highlights
		// none.
		int i = Integer.parseInt(pir_change_timedelay_tv2.getText().toString().trim());
		switch (i) {
		case 30:

			options0_tv.setTextColor(getResources().getColor(R.color.blue_light));
			break;
		case 60:
			options1_tv.setTextColor(getResources().getColor(R.color.blue_light));

			break;
		case 300:

			options2_ll.setTextColor(getResources().getColor(R.color.blue_light));
			break;
		case 600:
			options3_ll.setTextColor(getResources().getColor(R.color.blue_light));
			break;
		case 900:
			options4_ll.setTextColor(getResources().getColor(R.color.blue_light));
			break;
		}

		options0_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each option stores its seconds in mPirDelayLever before sending, so the type
				// -999 success reply can show them, then closes the dialog.
				mDeviceInfo.mPirDelayLever=30;
				CPPPPIPCChannelManagement.getInstance()
				.setPIRSensitiveLever(mDeviceInfo.UID,mDeviceInfo.pirsetting,
						0, (short) 30);
				mAlertDialog.dismiss();
			}
		});

		options1_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDeviceInfo.mPirDelayLever=60;
				CPPPPIPCChannelManagement.getInstance()
				.setPIRSensitiveLever(mDeviceInfo.UID,mDeviceInfo.pirsetting,
						0, (short) 60);
				mAlertDialog.dismiss();
			}
		});

		options2_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDeviceInfo.mPirDelayLever=300;
				CPPPPIPCChannelManagement.getInstance()
				.setPIRSensitiveLever(mDeviceInfo.UID,mDeviceInfo.pirsetting,
						0, (short) 300);
				mAlertDialog.dismiss();
			}
		});
		options3_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDeviceInfo.mPirDelayLever=600;
				CPPPPIPCChannelManagement.getInstance()
				.setPIRSensitiveLever(mDeviceInfo.UID,mDeviceInfo.pirsetting,
						0, (short) 600);
				mAlertDialog.dismiss();
			}
		});
		options4_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDeviceInfo.mPirDelayLever=900;
				CPPPPIPCChannelManagement.getInstance()
				.setPIRSensitiveLever(mDeviceInfo.UID,mDeviceInfo.pirsetting,
						0, (short) 900);
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}
	/**
	 * Only the five dialog values update the labels. Any other number, e.g. 45 from the seek bar
	 * or the edit field, leaves both labels as they were.
	 */
	public void setPirDelayTime(int type){
		 switch (type) {
         case 30:
                 pir_change_timedelay_tv.setText(R.string.s30);
                 pir_change_timedelay_tv2.setText("30");
                 break;
         case 60:

                 pir_change_timedelay_tv.setText(R.string.min1);
                 pir_change_timedelay_tv2.setText("60");
                 break;
         case 300:

                 pir_change_timedelay_tv.setText(R.string.min5);
                 pir_change_timedelay_tv2.setText("300");
                 break;
         case 600:

                 pir_change_timedelay_tv.setText(R.string.min10);
                 pir_change_timedelay_tv2.setText("600");
                 break;
         case 900:

                 pir_change_timedelay_tv.setText(R.string.min15);
                 pir_change_timedelay_tv2.setText("900");
                 break;
                 
         default:
        	 break;
         }
         
	}
	/**
	 * This and most of the other interface callbacks have empty bodies; this screen acts only on
	 * CallBack_SetPIRParamCallback.
	 */
	@Override
	public void CallBack_ProcessEventSensorReport(String did,
			byte[] degreeHumidity, int sensitivity, int temperatureId,
			int enable, int eventMask, int sensorType, int resultEventId,
			int roomId) {
	}

	@Override
	public void CallBack_Get_Updatefileinfo(String did, UpdateType version) {
	}

	@Override
	public void callBack_PushEventData(String did, byte[] degreeHumidity,
			int sensitivity, int temperatureId, int enable, int eventMask,
			int sensorType, int resultEventId, int eventNumber, int roomId) {
	}

	@Override
	public void CallBack_CameraCapabilityInfo(String did, String manuFacturer,
			String modelName, int videoNum, int audioNum, int ioInNum,
			int ioOutNum, int videoWidth, int videoHeigth, int hasAllP2pSerByGroup,
			int hasAllP2pSerByUser, int ptzApi, int irledNum, int igd_scan,
			int isNAT, int isCall, int isAlarmEMail, int isAlarmIO,
			int isAlarmFTP, int isAlarmCGI, int isAlarmLanBell, int isWireless,
			int noSide, int isVoiceAlarm, int isconfig433Kei, int isVideoRtsp,
			int ioAlarmCtrlLed, int isMobileAlarm, int cpuTemp, int cpuPress) {
	}

	@Override
	public void CallBackGetWIFIList(String did, byte[] wifiList, int wifiCount) {
	}

	@Override
	public void CallBack_GetRecordTimeWeekResult(String did,
			byte[] recordSchedule, int resultMode) {
	}

	@Override
	public void CallBackCameraAdvanceInfo(String did, String firewareVer,
			String hardwareVer, int icutMode, int icutStatus, int irLedMode,
			int irLedStatus, int sysLanguage, int sysVolumeOfOutdoor,
			int sysVolumeOfBell, int sysVolumeOfSound, int snapMode,
			int recordingMode, int videoResolution, int recordSize,
			int recordInterval, int alarmConnect, int alarmActInterval,
			int isPwdEnabled, int ledStatus, int flipMode, int recordTimeLapse,
			int recordType, int enableAwake, int setMotionDetectMode,
			int recordVoice, int deviceId, int extParam1, int extParam2,
			byte[] deviceName,
			String pppp_Version, String sysBtVer, String sysBtMacName,
			String wifiMacAddr, String sysPlantUpdateName, int internetSt) {
	}

	@Override
	public void callBack433Data(String did, byte[] data, int enable,
			int length, int result, int errorNum, int sensorType,
			int resultEventId, int controlInfo) {
	}

	@Override
	public void CallBack_SetSpeakParamCallback(String did, int result, int type) {
	}

	@Override
	public void CallBack_SetTimeZoneParamCallback(String did, int result,
			int type) {
	}

	@Override
	public void CallBack_SetIRParamCallback(String did, int result, int type) {
	}

	@Override
	public void CallBack_SetIRLedParamCallback(String did, int result, int type) {
	}

	@Override
	public void CallBack_SetPIRParamCallback(String did, final int result, final int type) {
		// The report is ignored unless getRunningActivityName returns true for this class's simple
		// name and the uid matches this screen's device.
		if (!MainCameraFragment.getRunningActivityName(this.getClass().getSimpleName())||!did.equals(mDevUID)) {
			return;
		}
		// View changes are posted with runOnUiThread, so they run on the main thread whichever
		// thread delivers the callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A type from 0 to 255 means result is the current delay. If the edit field
				// exists, values up to 300 are shown with the watcher detached, so the shown value
				// is not sent straight back. Otherwise the seek bar and labels take it.
				if (type>=0&&type<=255) {
					if (delay_edit!=null) {
						if (result<301) {
							delay_edit.removeTextChangedListener(myTextWatcher);
							delay_edit.setText(""+result);
							delay_edit.addTextChangedListener(myTextWatcher);
						}
						
					}else {
						if (pir_sensitive_seekbar != null) {
							pir_sensitive_seekbar.setProgress(result);
							start_sensitive_tv.setText(result + "S");
						}
						setPirDelayTime(result);
					}
					
					
					
				} else if (type==-999) {
					if(result==0){
						if (pir_sensitive_seekbar != null) {
							pir_sensitive_seekbar.setProgress(mDeviceInfo.mPirDelayLever);
							start_sensitive_tv.setText(mDeviceInfo.mPirDelayLever + "S");
						}
						setPirDelayTime(mDeviceInfo.mPirDelayLever);
						showToast(R.string.XiuGaiChengGong);
					}else{
						showToast(R.string.XiuGaiShiBai);
					}
					
				} else {
					
					// Any other type is taken as the reply to SetPIRParam. On success, pirValue
					// flips only in the extended layout; turning on also re-reads the alarm info
					// so the mode options fill in.
					if(result==0){
						if (UIFuntionUtil.showPirAlarmModeMore()&&mDeviceInfo.getFgPirAlarmModeKaansky()) {
							if (pirValue == 0) {
								pirValue = 1;
								pir_senstive_switch_img.setImageResource(R.drawable.setting_switch_on);
								CPPPPIPCChannelManagement.getInstance().getPirInfomation(mDevUID);

							} else if (pirValue == 1) {
								pirValue = 0;
								pir_senstive_switch_img.setImageResource(R.drawable.setting_switch_off);
							}
							showToast(R.string.XiuGaiChengGong);
						}
					}else{
						showToast(R.string.XiuGaiShiBai);
					}
					
				}
				
				
			}
		});
		
		
	}

	/**
	 * Detaches the work-mode callback, and drops any queued 11/12 sends and other messages, so the
	 * handler does not act on views after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		KannSkyDoorBellWorkModeCallback.getInstance().setCallback(null);
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Empty: MIC results are not used on this screen.
	 */
	@Override
	public void CallBack_SetMICParamCallback(String did, int result, int type) {
	}

	@Override
	public void CallBack_SetMotiondetectParamCallback(String did, int result,
			int type) {
	}

	@Override
	public void CallBack_SetAlarmModeParamCallback(String did, int result,
			int type) {
	}

	@Override
	public void CallBack_SetRecordTypeParamCallback(String did, int result,
			int type) {
	}

	@Override
	public void CallBack_SetVideoModeParamCallback(String did, int result,
			int type) {
	}

	@Override
	public void CallBack_SetEnvironmentModeParamCallback(String did,
			int result, int type) {
	}

	@Override
	public void CallBack_SetOSDItemParamCallback(String did, int result,
			int type) {
	}

	@Override
	public void CallBack_SetNewPasswordParamCallback(String did, int result,
			int type) {
	}

	@Override
	public void CallBack_SetWifiParamCallback(String did, int result, int type) {
	}

	@Override
	public void CallBack_SetFormatSDParamCallback(String did, int result,
			int type) {
	}

	@Override
	public void CallBack_SetSensorAddPreset(boolean flag) {
	}

	@Override
	public void CallBack_DelSensorToPreset(boolean flag) {
	}

	@Override
	public void getWifiState(String did, int sysWifiMode, int sysWifiState) {
	}

	@Override
	public void getNvrDeviceInfoCallback(String did, String IPCLiveIndex,
			String FrameServerVersion, String CPUType, String AudioOutVolume,
			String MainboardVersion, String MicrophoneVolume, byte[] templist) {
	}

	@Override
	public void callBackIpcAllConfiguration(boolean flag) {
	}

	/**
	 * Empty: disk information plays no part in the PIR settings here.
	 */
	@Override
	public void callBackGetNvrDiskInfo(NvrDiskInfo diskInfo) {
	}

}
