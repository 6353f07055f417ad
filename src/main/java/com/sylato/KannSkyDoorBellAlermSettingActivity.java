/*
 * Shows and edits per-device doorbell notification settings kept in PreferenceUtil: the alert
 * style, the visitor ring, the PIR alarm sound, and a do-not-disturb switch with a start–end time
 * window. onCreate reads the device UID first, because initView and every stored key append it.
 * Each option tap writes its choice to preferences at once, recolors its group so the chosen entry
 * is green and the others dark grey, and shows a success toast; the save button rewrites all
 * fields together. The time dialog reuses the hour and minute lists built in onCreate and edits
 * startTime and endTime in memory.
 */
package com.sylato;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.sylato.widget.DatePiView;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class KannSkyDoorBellAlermSettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView banners_tv;
	private TextView telephone_mode_tv;
	private TextView system_ring_tv;
	private TextView dingdong_tv;
	// 当前选择项（1：顶部弹出横幅 2：来电模式）
	private int chooseItem;
	// 当前选择项（0：叮咚 1：系统铃声 2：静音）
	private int chooseVoiceItem;
	// 当前选择项pir铃声（1：系统铃声 2：风铃 3：静音）
	private int choosePirVoice;
	private TextView pir_system_ring_tv;
	private TextView wind_bell_tv;
	private TextView alarm_mute_tv;

	private RelativeLayout dont_disturb_rl;
	private ImageView dont_disture_iv;
	private TextView dont_disture_starttime_tv;
	// true为选中状态
	private boolean isDontDisture;
	private TextView save_tv;
	/**
	 * Device UID from the intent's "uid" extra; it is suffixed to every preference key so each
	 * device keeps its own settings, e.g. "PIR_VOICE" + uid.
	 */
	private String mDevUID;
	/**
	 * Window bounds as "hh:mm" text; the dialog and its listeners split them at the first colon,
	 * so they must keep that form.
	 */
	private String startTime, endTime;
	private RelativeLayout time_rel;

	//开始时间开始结束时间
	private String mStartDialogHour;
	private String mStartDialogMin;
	private String mEndDialogHour;
	private String mEndDialogMin;
	private List<String> dataHours = new ArrayList<>();//小时
	private List<String> dataMin = new ArrayList<>();//分钟

	private TextView visite_mute_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kannsky_doorbell_alerm_setting);
		// Read before initView, since initView builds its preference keys from mDevUID.
		mDevUID = getIntent().getStringExtra("uid");
		initView();
		isDontDisture = PreferenceUtil.getInstance().getBoolean("IS_NODISTRUB_CHECKED"+mDevUID,false);
		// 默认开始时间为00:00 结束时间为23:59
		startTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_START_TIME"+mDevUID,"00:00");
		endTime = PreferenceUtil.getInstance().getString("IS_DONT_DISTURE_END_TIME"+mDevUID,"23:59");
		
		setImageBackground(dont_disture_iv,isDontDisture);
		setImageBackground(dont_disture_iv, isDontDisture);
		dont_disture_starttime_tv.setText(startTime + "-" + endTime);
		if (isDontDisture) {
			dont_disture_starttime_tv.setVisibility(View.VISIBLE);
		}
		setImageBackground(dont_disture_iv, isDontDisture);
		//将时间放进去
		for (int i = 0; i < 60; i++) {
			// Fills the picker lists: hours only while i < 24, giving "00".."23", and minutes
			// "00".."59"; single digits get a leading zero, e.g. i = 5 gives "05", so each entry's
			// position equals its numeric value.
			if (i < 24) {
				dataHours.add(i < 10 ? "0" + i : "" + i);
			}
			dataMin.add(i < 10 ? "0" + i : "" + i);
		}
	}

	/**
	 * Shows the switch-on drawable when mflag is true, otherwise the switch-off drawable.
	 */
	private void setImageBackground(ImageView imgview,boolean mflag){
		if (mflag) {
			imgview.setImageResource(R.drawable.setting_switch_on);
		} else {
			imgview.setImageResource(R.drawable.setting_switch_off);
		}
	}
	public void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		if (UIFuntionUtil.isKeeperplus()) {
			title.setText("" + getString(R.string.LingShengSheZhi));
		} else {
			title.setText("" + getString(R.string.QingJingMoShi));
		}

		findViewById(R.id.left_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Stored selections are read before the views are colored below; each if chain that
		// follows gives a default highlight to any value outside the ones it lists.
		chooseItem = PreferenceUtil.getInstance().getInt("MESSAGETYPE_CHECK"+mDevUID);
		chooseVoiceItem = PreferenceUtil.getInstance().getInt("MESSAGETYPE_VOICE"+mDevUID);
		choosePirVoice = PreferenceUtil.getInstance().getInt("PIR_VOICE"+mDevUID);

		telephone_mode_tv = (TextView) findViewById(R.id.telephone_mode_tv);
		banners_tv = (TextView) findViewById(R.id.banners_tv);
		system_ring_tv = (TextView) findViewById(R.id.system_ring_tv);
		dingdong_tv = (TextView) findViewById(R.id.dingdong_tv);
		visite_mute_tv = (TextView) findViewById(R.id.visite_mute_tv);
		pir_system_ring_tv = (TextView) findViewById(R.id.pir_system_ring_tv);
		wind_bell_tv = (TextView) findViewById(R.id.wind_bell_tv);
		alarm_mute_tv = (TextView) findViewById(R.id.alarm_mute_tv);
		dont_disturb_rl = (RelativeLayout) findViewById(R.id.dont_disturb_rl);// 开关
		dont_disture_iv = (ImageView) findViewById(R.id.data_traffic_remind_iv);// 开关
		dont_disture_starttime_tv = (TextView) findViewById(R.id.nodisturb_time_tv);// 开始时间
		save_tv = (TextView) findViewById(R.id.save_tv);
		time_rel = (RelativeLayout)findViewById(R.id.time_rel);
		// PIR sound: 1 highlights system ring, 3 highlights mute, and any other value, including
		// 2, highlights wind bell.
		if (choosePirVoice == 1) {
			pir_system_ring_tv.setTextColor(getResources().getColor(R.color.green));
		} else if (choosePirVoice == 3) {
			alarm_mute_tv.setTextColor(getResources().getColor(R.color.green));
		}else {
			wind_bell_tv.setTextColor(getResources().getColor(R.color.green));
		}

		// When the stored alert style is neither 1 nor 2, value 2 is written to preferences and
		// telephone mode is highlighted; chooseItem itself keeps the value read above.
		if (chooseItem == 1) {
			banners_tv.setTextColor(getResources().getColor(R.color.green));
		} else if (chooseItem == 2){
			telephone_mode_tv.setTextColor(getResources().getColor(R.color.green));
		} else {
			PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK"+mDevUID, 2);
			telephone_mode_tv.setTextColor(getResources().getColor(R.color.green));
		}

		// Visitor ring: 0 highlights ding-dong, 2 highlights mute, anything else highlights system
		// ring.
		if (chooseVoiceItem == 0) {
			dingdong_tv.setTextColor(getResources().getColor(R.color.green));
		} else if (chooseVoiceItem == 2){
			visite_mute_tv.setTextColor(getResources().getColor(R.color.green));
		} else {
			system_ring_tv.setTextColor(getResources().getColor(R.color.green));
		}

		// All option views share this activity's onClick; the back area uses its own listener set
		// above.
		telephone_mode_tv.setOnClickListener(this);
		banners_tv.setOnClickListener(this);
		system_ring_tv.setOnClickListener(this);
		dingdong_tv.setOnClickListener(this);
		pir_system_ring_tv.setOnClickListener(this);
		wind_bell_tv.setOnClickListener(this);
		dont_disturb_rl.setOnClickListener(this);
		save_tv.setOnClickListener(this);
		time_rel.setOnClickListener(this);
		visite_mute_tv.setOnClickListener(this);
		alarm_mute_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each option case writes that group's preference, turns the tapped view green and its
		// siblings dark grey, and shows a toast; the matching field is set too, so a later save_tv
		// tap writes the same value again.
		switch (v.getId()) {
		case R.id.alarm_mute_tv:
			
			choosePirVoice = 3;
			PreferenceUtil.getInstance().putInt("PIR_VOICE"+mDevUID, choosePirVoice);

			alarm_mute_tv.setTextColor(getResources().getColor(R.color.green));
			pir_system_ring_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			wind_bell_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			
			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			break;
		// Opens the time-window picker; changes made there only update startTime, endTime and the
		// label, and reach preferences on the next switch toggle or save tap.
		case R.id.time_rel:
				showChangeTimeDialog();
			break;
		case R.id.visite_mute_tv:
			
			PreferenceUtil.getInstance().putInt("MESSAGETYPE_VOICE"+mDevUID, 2);

			visite_mute_tv.setTextColor(getResources().getColor(R.color.green));
			system_ring_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			dingdong_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			
			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			
			chooseVoiceItem = 2;
			break;
		case R.id.dont_disturb_rl:
			// Flips the switch and redraws it, then stores the flag together with the current
			// window, so a window picked in the dialog is persisted here as well.
			isDontDisture = isDontDisture == true ? false : true;
			changeTrafficRemind();
			PreferenceUtil.getInstance().putBoolean("IS_NODISTRUB_CHECKED"+mDevUID, isDontDisture);
			PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME"+mDevUID, startTime);
			PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME"+mDevUID, endTime);
			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			break;
		case R.id.telephone_mode_tv:
			telephone_mode_tv.setTextColor(getResources().getColor(R.color.green));
			banners_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK"+mDevUID, 2);

			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			chooseItem = 2;
			break;
		case R.id.banners_tv:
			PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK"+mDevUID, 1);

			banners_tv.setTextColor(getResources().getColor(R.color.green));
			telephone_mode_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			chooseItem = 1;
			break;
		case R.id.system_ring_tv:
			PreferenceUtil.getInstance().putInt("MESSAGETYPE_VOICE"+mDevUID, 1);

			system_ring_tv.setTextColor(getResources().getColor(R.color.green));
			dingdong_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			visite_mute_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			chooseVoiceItem = 1;
			break;
		case R.id.dingdong_tv:
			PreferenceUtil.getInstance().putInt("MESSAGETYPE_VOICE"+mDevUID, 0);

			dingdong_tv.setTextColor(getResources().getColor(R.color.green));
			system_ring_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			visite_mute_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			chooseVoiceItem = 0;
			break;
		case R.id.pir_system_ring_tv:
			
			choosePirVoice = 1;
			PreferenceUtil.getInstance().putInt("PIR_VOICE"+mDevUID, choosePirVoice);

			pir_system_ring_tv.setTextColor(getResources().getColor(R.color.green));
			wind_bell_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			alarm_mute_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			break;
		case R.id.wind_bell_tv:
			
			choosePirVoice = 2;
			PreferenceUtil.getInstance().putInt("PIR_VOICE"+mDevUID, choosePirVoice);

			pir_system_ring_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			wind_bell_tv.setTextColor(getResources().getColor(R.color.green));
			alarm_mute_tv.setTextColor(getResources().getColor(R.color.dark_grey));
			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			break;
		// Writes every field at once, including a time window that was only changed in the dialog.
		case R.id.save_tv:
			PreferenceUtil.getInstance().putInt("PIR_VOICE"+mDevUID, choosePirVoice);
			PreferenceUtil.getInstance().putInt("MESSAGETYPE_CHECK"+mDevUID, chooseItem);
			PreferenceUtil.getInstance().putInt("MESSAGETYPE_VOICE"+mDevUID, chooseVoiceItem);
			PreferenceUtil.getInstance().putBoolean("IS_NODISTRUB_CHECKED"+mDevUID, isDontDisture);
			PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_START_TIME"+mDevUID, startTime);
			PreferenceUtil.getInstance().putString("IS_DONT_DISTURE_END_TIME"+mDevUID, endTime);
			ToastUtils.show(this, R.string.XiuGaiChengGong, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 免打扰的状态变更
	 */
	private void changeTrafficRemind() {
		setImageBackground(dont_disture_iv,isDontDisture);
		if (isDontDisture) {
			dont_disture_starttime_tv.setVisibility(View.VISIBLE);
		} else {
			dont_disture_starttime_tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * String转int
	 */
	private int stringToInt(String str) {
		// Passes 0 as the fallback argument to StringUtils.stringToInt; the time listeners below
		// use this for every hour and minute conversion.
		return StringUtils.stringToInt(str, 0);
	}

	/**
	 * 显示修改开始结束时间的对话框
	 */
	private void showChangeTimeDialog() {
		// Builds a new dialog on each call, using the transparent theme and the doorbell time-pick
		// layout.
		AlertDialog mAlert = new AlertDialog.Builder(KannSkyDoorBellAlermSettingActivity.this, R.style.Theme_Transparent).create();
		View view = mAlert.getLayoutInflater().inflate(R.layout.dialog_doorbell_time_pick, null);
		mAlert.setView(view);
		DatePiView start_hours_pv = (DatePiView) view.findViewById(R.id.start_hours_pv);
		DatePiView start_min_pv = (DatePiView) view.findViewById(R.id.start_min_pv);
		DatePiView end_hours_pv = (DatePiView) view.findViewById(R.id.end_hours_pv);
		DatePiView end_min_pv = (DatePiView) view.findViewById(R.id.end_min_pv);
		start_hours_pv.setData(dataHours);
		start_min_pv.setData(dataMin);
		end_hours_pv.setData(dataHours);
		end_min_pv.setData(dataMin);
		// Splits the "hh:mm" strings at the first colon; Integer.parseInt below throws
		// NumberFormatException if a part is not a plain number. For "08:30" the hour part "08"
		// parses to 8, which is also the position of "08" in dataHours.
		mStartDialogHour = startTime.substring(0, startTime.indexOf(":"));
		mStartDialogMin = startTime.substring(startTime.indexOf(":") + 1);
		mEndDialogHour = endTime.substring(0, endTime.indexOf(":"));
		mEndDialogMin = endTime.substring(endTime.indexOf(":") + 1);
		start_hours_pv.setSelected(Integer.parseInt(mStartDialogHour));
		start_min_pv.setSelected(Integer.parseInt(mStartDialogMin));
		end_hours_pv.setSelected(Integer.parseInt(mEndDialogHour));
		end_min_pv.setSelected(Integer.parseInt(mEndDialogMin));

		// Each of the four listeners rebuilds the candidate window in seconds (hours × 3600 +
		// minutes × 60), replacing only the part its picker controls, and rejects it with a toast
		// when end is strictly earlier than start; equal times pass. Example: end 07:00 and a new
		// start hour 08 with start minutes 30 gives 25200 < 30600, so the toast shows and
		// startTime stays unchanged.
		start_hours_pv.setOnSelectListener(new DatePiView.onSelectListener() {

			@Override
			public void onSelect(String hours) {
				if (((stringToInt(endTime.substring(0, endTime.indexOf(":"))) * 3600) + (stringToInt(endTime.substring(endTime.indexOf(":") + 1)) * 60)) < (stringToInt(hours) * 3600) + (stringToInt(startTime.substring(startTime.indexOf(":") + 1)) * 60)) {
					ToastUtils.showShort(KannSkyDoorBellAlermSettingActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
				} else {
					// Keeps the current start minutes, swaps in the picked hour, then refreshes
					// the window label.
					startTime = hours + ":" + startTime.substring(startTime.indexOf(":") + 1);
					dont_disture_starttime_tv.setText(startTime + "-" + endTime);
					mStartDialogHour = hours;
				}
			}
		});
		end_hours_pv.setOnSelectListener(new DatePiView.onSelectListener() {

			@Override
			public void onSelect(String hours) {
				// The candidate end is the picked hour with the current end minutes, checked
				// against the unchanged start.
				if ((stringToInt(hours) * 3600) + (stringToInt(endTime.substring(endTime.indexOf(":") + 1)) * 60) < (stringToInt(startTime.substring(0, startTime.indexOf(":"))) * 3600) + (stringToInt(startTime.substring(startTime.indexOf(":") + 1)) * 60)) {
					ToastUtils.showShort(KannSkyDoorBellAlermSettingActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
				} else {
					endTime = hours + ":" + endTime.substring(endTime.indexOf(":") + 1);
					dont_disture_starttime_tv.setText(startTime + "-" + endTime);
					mEndDialogHour = hours;
				}
			}
		});
		start_min_pv.setOnSelectListener(new DatePiView.onSelectListener() {

			@Override
			public void onSelect(String mins) {
				// The candidate start is the current start hour with the picked minutes, checked
				// against the unchanged end.
				if ((stringToInt(endTime.substring(0, endTime.indexOf(":"))) * 3600) + (stringToInt(endTime.substring(endTime.indexOf(":") + 1)) * 60) < (stringToInt(startTime.substring(0, startTime.indexOf(":"))) * 3600) + (stringToInt(mins) * 60)) {
					ToastUtils.showShort(KannSkyDoorBellAlermSettingActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
				} else {
					startTime = startTime.substring(0, startTime.indexOf(":")) + ":" + mins;
					dont_disture_starttime_tv.setText(startTime + "-" + endTime);
					mStartDialogMin = mins;
				}
			}
		});
		end_min_pv.setOnSelectListener(new DatePiView.onSelectListener() {

			@Override
			public void onSelect(String mins) {
				// The candidate end is the current end hour with the picked minutes; on success
				// endTime and the label take the new value.
				if ((stringToInt(endTime.substring(0, endTime.indexOf(":"))) * 3600) + (stringToInt(mins) * 60) < (stringToInt(startTime.substring(0, startTime.indexOf(":"))) * 3600) + (stringToInt(startTime.substring(startTime.indexOf(":") + 1)) * 60)) {
					ToastUtils.showShort(KannSkyDoorBellAlermSettingActivity.this, R.string.JieShuShiJianBuNengXYKSSJ);
				} else {
					endTime = endTime.substring(0, endTime.indexOf(":")) + ":" + mins;
					dont_disture_starttime_tv.setText(startTime + "-" + endTime);
					mEndDialogHour = mins;
				}
			}
		});
		// Nothing in the dialog writes to preferences; the chosen window stays in startTime and
		// endTime until a toggle or save.
		mAlert.show();
	}
}
