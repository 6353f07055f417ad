/*
 * Picks drawable resources for the add-device screens and device lists. Most getters read the
 * static scanResult and take the four characters after the 20-character UID as the model. They
 * choose the low-power variant when DeviceTypeName reports that model as low power.
 * getDeviceMode_img and the battery getters work from their arguments instead.
 */
package com.sylato.util;

import com.wise.brasalix.R;

/**
 * 添加设备流程里随设备类型变化的图片。
 * scanResult 是扫到的设备码：UID(20位) + 型号(4位) [+ 产品后缀]，型号决定用门铃/门锁还是摄像机的图。
 */
public class AddDeviceDrawableHelper {

	/**
	 * Read by every scan-based getter, so it must hold the current code before they run.
	 */
	public static String scanResult = "";

	private static final int UID_LENGTH = 20;
	private static final int MODE_LENGTH = 4;

	/**
	 * 设备码里的型号，没有型号时返回 ""
	 */
	public static String getDeviceMode() {
		// Shorter codes, for example a bare 20-character UID, give an empty model.
		if (scanResult == null || scanResult.length() < UID_LENGTH + MODE_LENGTH) {
			return "";
		}
		return scanResult.substring(UID_LENGTH, UID_LENGTH + MODE_LENGTH);
	}

	/**
	 * 低功耗设备（门铃、门锁）配网提示语不同
	 */
	public static boolean setTipsWord() {
		return DeviceTypeName.isLowPowerDevice(getDeviceMode());
	}

	private static boolean isDoorBell(String model) {
		return model != null && DeviceTypeName.isLowPowerDevice(model) && !model.contains("SAS1");
	}

	private static boolean isLock(String model) {
		return model != null && model.contains("SAS1");
	}

	public static int getAp_connectted() {
		return setTipsWord() ? R.drawable.add_ap_connectted_doorbell : R.drawable.add_ap_connectted;
	}

	public static int getAdd_btn_refresh_modify_password() {
		return R.drawable.add_btn_refresh_modify_password;
	}

	public static int getDeviceAddWithOfflineDrawable() {
		return setTipsWord() ? R.drawable.add_device_offline_doorbell : R.drawable.add_device_offline;
	}

	public static int getFastDeviceAddWithOfflineDrawable() {
		return setTipsWord() ? R.drawable.add_fast_device_offline_doorbell : R.drawable.add_fast_device_offline;
	}

	public static int getAdd_ap_animation() {
		return setTipsWord() ? R.drawable.add_ap_animation_doorbell : R.drawable.add_ap_animation;
	}

	public static int getAdd_wifi_animation() {
		return setTipsWord() ? R.drawable.add_wifi_animation_doorbell : R.drawable.add_wifi_animation;
	}

	/**
	 * 门铃电量：最高位为充电标志，低7位为百分比；数值无效时返回 -1
	 */
	public static int getBattery_img(int bat) {
		// Bit 7 of the low byte is the charging flag and bits 0-6 are the percentage: 0xE4 is
		// charging at 100, and 0x32 is 50 on battery. Values 101-127 are rejected before the
		// charging check, so they return -1 even while charging.
		boolean isCharging = ((bat & 0xFF) >>> 7) > 0;
		int value = bat & 0x7F;
		if (value > 100) {
			return -1;
		}
		if (isCharging) {
			return R.drawable.battery_charging;
		}
		// Each icon covers a band of values; for example, 30 falls in 11-35 and shows the quarter
		// icon.
		if (value <= 10) {
			return R.drawable.battery_0;
		} else if (value <= 35) {
			return R.drawable.battery_25;
		} else if (value <= 60) {
			return R.drawable.battery_50;
		} else if (value <= 85) {
			return R.drawable.battery_75;
		}
		return R.drawable.battery_100;
	}

	/**
	 * 门锁电量（0~100）；数值无效时返回 -1
	 */
	public static int getBattery_imgWithLock(int battery) {
		if (battery < 0 || battery > 100) {
			return -1;
		}
		if (battery <= 10) {
			return R.drawable.battery_lock_0;
		} else if (battery <= 35) {
			return R.drawable.battery_lock_25;
		} else if (battery <= 60) {
			return R.drawable.battery_lock_50;
		} else if (battery <= 85) {
			return R.drawable.battery_lock_75;
		}
		return R.drawable.battery_lock_100;
	}

	/**
	 * 按设备型号取设备图
	 */
	public static int getDeviceMode_img(String jmodel) {
		// The lock test comes first because a lock model may also count as low power. Any other
		// model, including null, gets the camera image.
		if (isLock(jmodel)) {
			return R.drawable.device_mode_lock;
		}
		if (isDoorBell(jmodel)) {
			return R.drawable.device_mode_doorbell;
		}
		return R.drawable.device_mode_camera;
	}
}
