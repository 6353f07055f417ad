package com.sylato;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.ToastUtils;
import com.velbevo.SelectTimezoneYLianIpcActivity;
import com.wise.brasalix.R;

/**
 * 摄像机（IPC）设置：DeviceSettingActivity 的 IPC 版本，列出各项设置并打开对应界面。
 * 从直播进入时（liveViewGoSetting）子界面返回 123 则一并关闭。
 */
public class DeviceIpcSettingActivity extends BaseActivity implements View.OnClickListener {

	private DeviceInfo mDeviceInfo;
	private String dev_uid;
	private String dev_uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_ipc_setting);
		Bundle bundle = getIntent().getExtras();
		dev_uid = bundle == null ? null : bundle.getString("dev_uid");
		dev_uuid = bundle == null ? null : bundle.getString("dev_uuid");
		mDeviceInfo = dev_uid == null ? null : MainCameraFragment.getexistDevice(dev_uid);
		if (mDeviceInfo == null) {
			ToastUtils.showShort(this, getString(R.string.SheBeiXinXiHuoQuZ));
			finish();
			return;
		}
		((TextView) findViewById(R.id.title)).setText(mDeviceInfo.nickName);
		((TextView) findViewById(R.id.camera_uid_tv)).setText(dev_uid);
		int[] ids = { R.id.back, R.id.camera_details_rl, R.id.alarmarea_setting_rl, R.id.preset_change_ll,
				R.id.recodetime_settings_change_rl, R.id.smart_home_rl, R.id.push_management_rl,
				R.id.user_key_management_rl, R.id.haich_log_rl, R.id.advance_setting_rl, R.id.upgrade_rl,
				R.id.timezone_rl };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	private Bundle deviceBundle() {
		Bundle bundle = new Bundle();
		bundle.putLong("db_id", mDeviceInfo.DBID);
		bundle.putString("dev_uuid", dev_uuid != null ? dev_uuid : mDeviceInfo.UUID);
		bundle.putString("dev_uid", mDeviceInfo.UID);
		bundle.putString("dev_nickName", mDeviceInfo.nickName);
		bundle.putString("view_acc", mDeviceInfo.viewAccount);
		bundle.putString("view_pwd", mDeviceInfo.viewPassword);
		bundle.putInt("camera_channel", mDeviceInfo.channelIndex);
		return bundle;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			return;
		case R.id.camera_details_rl:
			intent.setClass(this, DeviceInfoIpcSettingActivity.class);
			break;
		case R.id.alarmarea_setting_rl:
			intent.setClass(this, AlarmListInIpcActivity.class);
			break;
		case R.id.preset_change_ll:
			intent.setClass(this, PresetListInIpcActivity.class);
			break;
		case R.id.recodetime_settings_change_rl:
			intent.setClass(this, RecodeTimeListInIpcActivity.class);
			break;
		case R.id.smart_home_rl:
			intent.setClass(this, SmartHomeListInIpcActivity.class);
			break;
		case R.id.push_management_rl:
			intent.setClass(this, PushManagementInIpcActivity.class);
			intent.putExtra("uid", mDeviceInfo.UID);
			break;
		case R.id.user_key_management_rl:
			intent.setClass(this, UserKeyManagementInIpcActivity.class);
			intent.putExtra("uid", mDeviceInfo.UID);
			break;
		case R.id.haich_log_rl:
			intent.setClass(this, HAICHLogManagementInIpcActivity.class);
			intent.putExtra("uid", mDeviceInfo.UID);
			break;
		case R.id.advance_setting_rl:
			intent.setClass(this, CameraAdvanceSettingActivity.class);
			intent.putExtra("device", mDeviceInfo);
			break;
		case R.id.upgrade_rl:
			intent.setClass(this, CameraUpgradeActivity.class);
			intent.putExtra("device", mDeviceInfo);
			break;
		case R.id.timezone_rl:
			intent.setClass(this, SelectTimezoneYLianIpcActivity.class);
			break;
		default:
			return;
		}
		if (!mDeviceInfo.online && v.getId() != R.id.camera_details_rl) {
			showToast(R.string.DangQianSheBeiBuZaiX);
			return;
		}
		intent.putExtras(deviceBundle());
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 123 || resultCode == 3) {
			setResult(resultCode);
			finish();
		}
	}
}
