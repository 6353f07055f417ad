/*
 * Lets the user pick which firmware parts of a camera device to upgrade, sends the upgrade request
 * through CPPPPChannelManagement and follows it to a success or failure dialog. onCreate finds the
 * device in MainCameraFragment.DeviceList by the uuid and uid extras and shows a checkbox for each
 * part that the UpdateType extra flags with 1. Confirm packs the checked boxes into a bitmask, and
 * the confirmation dialog's OK sends it along with a fixed application-only mask. After that,
 * checkHandler polls the device and advances a simulated progress bar. Results come back through
 * the DevIpAddressCallback_Manager callback, which posts codes 101 to 103 to checkHandler;
 * onDestroy clears every pending message.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.push.DevIpAddressCallback_Manager;
import com.baidu.push.DevIpAddressInterface;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DevIpInfo;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.UpdateType;
import com.sylato.fragment.MainCameraFragment;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.Random;

public class CheckUpdateFilesActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * One box per firmware part plus an "all" box; onCheckedChanged keeps the "all" box exclusive
	 * with the others.
	 */
	private CheckBox IncludeUboot, IncludeEnv, IncludeKernel, IncludeRootfs, IncludeConfig, IncludeIpcupg,
			IncludeAllUpdateFile;
	private TextView title;
	private ImageView back;

	private DeviceInfo mDeviceInfo;

	/**
	 * Number of getLastUpdateState polls sent by message 100; reaching 50 ends the wait as a
	 * failure and resets it to 0.
	 */
	private int checkCount = 0;
	UpdateType mUpdateType;
	ProgressDialog progressDialog;
	/**
	 * Bitmask built by confirm, kept for the OK button of showDialog; it stays null until confirm
	 * runs with at least one box checked.
	 */
	private byte[] mSelectedFileStatusArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.SheBeiBanBenJianCeGX);
		setContentView(R.layout.activity_check_updatefile);
		mUpdateType = (UpdateType) getIntent().getSerializableExtra("mUpdateType");
		Bundle b = getIntent().getExtras();
		String dev_uuid = b.getString("dev_uuid");
		String dev_uid = b.getString("dev_uid");
		// Both ids must match, ignoring case, and the first matching entry wins.
		for (DeviceInfo device : MainCameraFragment.DeviceList) {
			if (dev_uuid.equalsIgnoreCase(device.UUID) && dev_uid.equalsIgnoreCase(device.UID)) {
				mDeviceInfo = device;
				break;
			}
		}
		// Without a matching device the activity finishes before initView and setCallback, so no
		// views are bound and no callback is registered.
		if (mDeviceInfo == null) {
			ToastUtils.showShort(CheckUpdateFilesActivity.this, "设备信息未读取到");
			finish();
		} else {
			initView();
			setCallback();

		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.SheBeiBanBenJianCeGX));
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		IncludeUboot = (CheckBox) findViewById(R.id.ck_IncludeUboot);
		IncludeEnv = (CheckBox) findViewById(R.id.ck_IncludeEnv);
		IncludeKernel = (CheckBox) findViewById(R.id.ck_IncludeKernel);
		IncludeRootfs = (CheckBox) findViewById(R.id.ck_IncludeRootfs);
		IncludeConfig = (CheckBox) findViewById(R.id.ck_IncludeConfig);
		IncludeIpcupg = (CheckBox) findViewById(R.id.ck_IncludeIpcupg);
		IncludeAllUpdateFile = (CheckBox) findViewById(R.id.ck_IncludeAllUpdateFile);
		// Every box starts unchecked, so a box that is hidden below can never add a bit to the
		// confirm mask.
		IncludeUboot.setChecked(false);
		IncludeEnv.setChecked(false);
		IncludeKernel.setChecked(false);
		IncludeRootfs.setChecked(false);
		IncludeConfig.setChecked(false);
		IncludeIpcupg.setChecked(false);
		IncludeAllUpdateFile.setChecked(false);
		IncludeUboot.setOnCheckedChangeListener(this);
		IncludeEnv.setOnCheckedChangeListener(this);
		IncludeKernel.setOnCheckedChangeListener(this);
		IncludeRootfs.setOnCheckedChangeListener(this);
		IncludeConfig.setOnCheckedChangeListener(this);
		IncludeIpcupg.setOnCheckedChangeListener(this);
		IncludeAllUpdateFile.setOnCheckedChangeListener(this);
		// Only the value 1 shows a box; any other value hides it, along with its divider line
		// where it has one.
		if (mUpdateType.getIncludeAllUpdateFile() == 1) {
			IncludeAllUpdateFile.setVisibility(View.VISIBLE);
		} else {
			IncludeAllUpdateFile.setVisibility(View.GONE);
		}
		if (mUpdateType.getIncludeUboot() == 1) {
			findViewById(R.id.line_IncludeUboot).setVisibility(View.VISIBLE);
			IncludeUboot.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.line_IncludeUboot).setVisibility(View.GONE);
			IncludeUboot.setVisibility(View.GONE);
		}
		if (mUpdateType.getIncludeEnv() == 1) {
			findViewById(R.id.line_IncludeEnv).setVisibility(View.VISIBLE);
			IncludeEnv.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.line_IncludeEnv).setVisibility(View.GONE);
			IncludeEnv.setVisibility(View.GONE);
		}
		if (mUpdateType.getIncludeKerne() == 1) {
			findViewById(R.id.line_IncludeKernel).setVisibility(View.VISIBLE);
			IncludeKernel.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.line_IncludeKernel).setVisibility(View.GONE);
			IncludeKernel.setVisibility(View.GONE);
		}
		if (mUpdateType.getIncludeRootfs() == 1) {
			findViewById(R.id.line_IncludeRootfs).setVisibility(View.VISIBLE);
			IncludeRootfs.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.line_IncludeRootfs).setVisibility(View.GONE);
			IncludeRootfs.setVisibility(View.GONE);
		}

		if (mUpdateType.getIncludeConfig() == 1) {
			findViewById(R.id.line_IncludeConfig).setVisibility(View.VISIBLE);
			IncludeConfig.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.line_IncludeConfig).setVisibility(View.GONE);
			IncludeConfig.setVisibility(View.GONE);
		}
		if (mUpdateType.getIncludeIpcupg() == 1) {
			findViewById(R.id.line_IncludeIpcupg).setVisibility(View.VISIBLE);
			IncludeIpcupg.setVisibility(View.VISIBLE);
			// The application box label carries the version from UpdateType, the same version
			// shown in the confirmation dialog.
			IncludeIpcupg.setText(getText(R.string.YingYongWenJian) + "  " + mUpdateType.getIpcupgVer());
		} else {
			findViewById(R.id.line_IncludeIpcupg).setVisibility(View.GONE);
			IncludeIpcupg.setVisibility(View.GONE);
		}
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking "all" clears every single box, and any change to a single box clears "all", so
		// the mask never has bit 6 set together with another bit.
		if (buttonView.getId() == R.id.ck_IncludeAllUpdateFile) {
			if (isChecked) {
				IncludeUboot.setChecked(false);
				IncludeEnv.setChecked(false);
				IncludeKernel.setChecked(false);
				IncludeRootfs.setChecked(false);
				IncludeConfig.setChecked(false);
				IncludeIpcupg.setChecked(false);
			}

		} else {
			IncludeAllUpdateFile.setChecked(false);
		}
		// Clearing a checked single box above calls this listener again, and its else branch
		// unchecks the "all" box; setting the box that fired back to isChecked undoes that.
		CheckBox ck = (CheckBox) findViewById(buttonView.getId());
		ck.setChecked(isChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_confirm:
			// each selected file type sets one bit of the first byte
			byte[] UpdateFileSelStatusArr = new byte[8];
			byte IncludeUbootInt = (byte) (IncludeUboot.isChecked() ? 1 : 0);
			// Shift binds tighter than |, so each line ORs one more bit onto the previous byte:
			// uboot is bit 0, env 1, kernel 2, rootfs 3, config 4, application 5 and all 6. For
			// example, env and kernel checked give 2|4 = 6, and the "all" box alone gives 64.
			byte IncludeEnvInt = (byte) ((IncludeUbootInt) | (IncludeEnv.isChecked() ? 1 : 0) << 1);
			byte IncludeKernelInt = (byte) ((IncludeEnvInt) | (IncludeKernel.isChecked() ? 1 : 0) << 2);
			byte IncludeRootfsInt = (byte) ((IncludeKernelInt) | (IncludeRootfs.isChecked() ? 1 : 0) << 3);
			byte IncludeConfigInt = (byte) ((IncludeRootfsInt) | (IncludeConfig.isChecked() ? 1 : 0) << 4);
			byte IncludeIpcupgInt = (byte) ((IncludeConfigInt) | (IncludeIpcupg.isChecked() ? 1 : 0) << 5);
			byte IncludeAllUpdateFileInt = (byte) ((IncludeIpcupgInt)
					| (IncludeAllUpdateFile.isChecked() ? 1 : 0) << 6);
			UpdateFileSelStatusArr[0] = IncludeAllUpdateFileInt;
			// A zero mask means nothing was checked: the user gets a toast and neither the mask
			// nor the dialog is touched.
			if (UpdateFileSelStatusArr[0] == 0) {
				showToast(getText(R.string.QingXuanZeYaoShengJiDWJ).toString());
				return;
			} else {
				mSelectedFileStatusArr = UpdateFileSelStatusArr;
				showDialog();
			}
			break;
		case R.id.left_ll:
			finish();
			break;
		}

	}

	/**
	 * Asks for confirmation with the device nickname and the application version. Only OK sends
	 * anything to the device and starts polling; cancel just closes the dialog.
	 */
	public void showDialog() {
		AlertDialog mAlertDialog = new AlertDialog.Builder(CheckUpdateFilesActivity.this, R.style.Theme_Transparent)
				.create();
		View dialog_view = mAlertDialog.getLayoutInflater().inflate(R.layout.dialog_update_netgate, null);
		mAlertDialog.setView(dialog_view);
		TextView sys_show_tv = (TextView) dialog_view.findViewById(R.id.sys_show_tv);

		sys_show_tv.setText(getText(R.string.QueRenDuiSheBei) + mDeviceInfo.nickName
				+ getText(R.string.JinXingGuJianShengJiXBBNRW) + mUpdateType.getIpcupgVer());

		TextView CancelBT = (TextView) dialog_view.findViewById(R.id.name_change_cancel);
		TextView OkBT = (TextView) dialog_view.findViewById(R.id.name_change_ok);
		OkBT.setText(getString(R.string.QueDing));
		OkBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// only the application file bit is sent here
				byte[] UpdateFileSelStatusArr = new byte[8];
				byte IncludeUbootInt = (byte) (0);
				byte IncludeEnvInt = (byte) ((IncludeUbootInt) | (0) << 1);
				byte IncludeKernelInt = (byte) ((IncludeEnvInt) | (0) << 2);
				byte IncludeRootfsInt = (byte) ((IncludeKernelInt) | (0) << 3);
				byte IncludeConfigInt = (byte) ((IncludeRootfsInt) | (0) << 4);
				// Only bit 5 is set here, so this mask is always 1<<5 = 32.
				byte IncludeIpcupgInt = (byte) ((IncludeConfigInt) | (1) << 5);
				byte IncludeAllUpdateFileInt = (byte) ((IncludeIpcupgInt) | (0) << 6);
				UpdateFileSelStatusArr[0] = IncludeAllUpdateFileInt;
				if (UpdateFileSelStatusArr[0] == 0) {
					showToast(getText(R.string.QingXuanZeYaoShengJiDWJ).toString());
					return;
				} else {
					// The mask chosen at confirm goes first, to the uid held by UpdateType. The
					// fixed mask of 32 then goes to the device's own UID.
					if (mSelectedFileStatusArr != null) {
						CPPPPChannelManagement.getInstance().setUpdatefileinfo(mUpdateType.getDevUid(),
								mSelectedFileStatusArr, 0);
					}
					CPPPPChannelManagement.getInstance().setUpdatefileinfo(mDeviceInfo.UID, UpdateFileSelStatusArr, 0);
					// The first status poll waits 30 s, which gives the device time to start the
					// upgrade before getLastUpdateState is asked.
					checkHandler.sendEmptyMessageDelayed(100, 30000);
					mAlertDialog.dismiss();
					showUpdateProgressDialog();
				}

			}
		});
		CancelBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler checkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 100 polls every 2 s after the first 30 s wait, so after 50 polls a failure
			// is shown at about 30 + 50 × 2 = 130 s if no result arrived.
			if (msg.what == 100) {
				if (checkCount < 50) {
					this.sendEmptyMessageDelayed(100, 2000);
					CPPPPChannelManagement.getInstance().getLastUpdateState(mDeviceInfo.UID, 0);
					checkCount++;
				} else {
					// Removing 100 and 104 stops both the polling and the simulated progress
					// before the failure dialog replaces the progress dialog.
					this.removeMessages(100);
					this.removeMessages(104);
					showUpdatedResult(false);
					checkCount = 0;
				}
			} else if (msg.what == 101) {
				this.removeMessages(104);
				this.removeMessages(100);
				showUpdatedResult(false);
			} else if (msg.what == 102) {
				showUpdatedResult(false);
				this.removeMessages(100);
				this.removeMessages(104);
			} else if (msg.what == 103) {
				// 125 equals the bar maximum set in showUpdateProgressDialog, so the bar fills
				// completely. This branch needs showUpdateProgressDialog to have run, because that
				// method assigns configure_pb and configure_tv.
				progressValue = 125;
				configure_pb.setProgress(progressValue);
				configure_tv.setText("100%");
				this.removeMessages(104);
				this.removeMessages(100);
				showUpdatedResult(true);
				// After a success the device's advanced info is requested again through the same
				// channel manager.
				CPPPPChannelManagement.getInstance().PPPPGetDevAdvanceInfoCTL(mDeviceInfo.UID, 0);

			} else if (msg.what == 104) {
				// Message 104 is a simulated tick that adds 0, 1 or 2 every 2 s, about 1 on
				// average.
				int j = new Random().nextInt(3);
				progressValue = j + progressValue;
				// Ticks stop rescheduling once the value reaches 97, so only message 103 shows
				// 100%. For example, 95 plus 2 gives 97, which is neither drawn nor rescheduled.
				if (progressValue < 97) {
					configure_pb.setProgress(progressValue);
					configure_tv.setText(progressValue + "%");
					this.sendEmptyMessageDelayed(104, 2000);
				}
			}
		};
	};

	private AlertDialog mUpdateProgressDialog;

	/**
	 * Closes the progress dialog if it exists and shows a one-button result dialog. The text
	 * defaults to success and is switched to the failure strings with a red title when updateState
	 * is false.
	 */
	private void showUpdatedResult(boolean updateState) {
		if (mUpdateProgressDialog != null) {
			mUpdateProgressDialog.dismiss();
		}
		String message;
		message = getString(R.string.ShengJiChengGong);
		String show = getString(R.string.SheBei) + mDeviceInfo.nickName + getString(R.string.ShengJiChengGong);

		AlertDialog mUpdatedResultDialog = new AlertDialog.Builder(CheckUpdateFilesActivity.this,
				R.style.Theme_Transparent).create();
		View dialog_view = mUpdatedResultDialog.getLayoutInflater().inflate(R.layout.dialog_addscenario_commit_, null);

		TextView sys_title_tv = (TextView) dialog_view.findViewById(R.id.sys_title_tv);
		TextView sys_show_tv = (TextView) dialog_view.findViewById(R.id.sys_show_tv);

		mUpdatedResultDialog.setView(dialog_view);

		if (!updateState) {
			message = getString(R.string.ShengJiShiBai);
			sys_title_tv.setTextColor(getResources().getColor(R.color.red));
			show = getString(R.string.SheBei) + mDeviceInfo.nickName + getString(R.string.ShengJiShiBaiQingShaoHZS);

		}
		sys_title_tv.setText(message);
		sys_show_tv.setText(show);
		sys_show_tv.setSingleLine(false);
		sys_show_tv.setGravity(Gravity.NO_GRAVITY);
		dialog_view.findViewById(R.id.separator).setVisibility(View.GONE);
		// The cancel button and its separator are hidden, leaving OK as the only way to close the
		// dialog.
		dialog_view.findViewById(R.id.name_change_cancel).setVisibility(View.GONE);
		TextView sys_timeset_adddev_tv = (TextView) dialog_view.findViewById(R.id.name_change_ok);
		sys_timeset_adddev_tv.setText(getString(R.string.QueDing));
		sys_timeset_adddev_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUpdatedResultDialog.dismiss();

			}
		});

		mUpdatedResultDialog.show();

	}

	/**
	 * Resets the simulated value to 0 and binds configure_pb and configure_tv, which handler
	 * messages 103 and 104 write to. Touches outside the dialog do not close it.
	 */
	private void showUpdateProgressDialog() {
		progressValue = 0;
		mUpdateProgressDialog = new AlertDialog.Builder(CheckUpdateFilesActivity.this, R.style.Theme_Transparent)
				.create();
		View dialog_view = mUpdateProgressDialog.getLayoutInflater().inflate(R.layout.dialog_progress_value, null);
		mUpdateProgressDialog.setView(dialog_view);

		configure_pb = (ProgressBar) dialog_view.findViewById(R.id.configure_pb);
		configure_tv = (TextView) dialog_view.findViewById(R.id.configure_tv);
		// The bar maximum is 125, while the text shows the raw value as a percent. A value of 50
		// reads "50%" but fills 40% of the bar.
		configure_pb.setMax(125);
		configure_tv.setText("0%");
		mUpdateProgressDialog.setCanceledOnTouchOutside(false);
		mUpdateProgressDialog.show();
		// The first simulated tick runs 2 s after the dialog appears and then keeps rescheduling
		// itself.
		checkHandler.sendEmptyMessageDelayed(104, 2000);
	}

	private ProgressBar configure_pb;
	private TextView configure_tv;
	private int progressValue = 0;

	@Override
	protected void onDestroy() {
		// Dropping every pending message stops polling and ticks from touching dialogs after the
		// activity is gone.
		checkHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void setCallback() {
		// Registers with a shared manager, so this callback replaces whichever one was set before.
		DevIpAddressCallback_Manager.getInstance().setmCallback(new DevIpAddressInterface() {

			@Override
			public void getNetGateLastUpdateState(boolean lanModle, boolean success) {
				// Results are mapped to handler codes: a LAN success posts 103, a LAN failure 102,
				// and non-LAN 101. Posting through checkHandler runs the dialog work on the thread
				// that created the handler, the activity's main thread.
				if (lanModle) {

					if (success) {
						checkHandler.sendEmptyMessage(103);
					} else {
						checkHandler.sendEmptyMessage(102);
					}
				} else {
					checkHandler.sendEmptyMessage(101);
				}

			}

			@Override
			public void setNetWorkInfo(boolean isWifiModle) {

			}

			@Override
			public void getDevIpAndType(DevIpInfo devIpInfoModel) {

			}

			@Override
			public void getDevIpAddress(boolean lanModle, String ipInfo) {

			}
		});
	}
}
