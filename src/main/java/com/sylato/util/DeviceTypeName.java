/*
 * Maps a device model string to a display name and to a low-power flag by substring checks,
 * reading app string resources through UbiaApplication.
 */
package com.sylato.util;

import com.sylato.UbiaApplication;
import com.wise.brasalix.R;

public class DeviceTypeName {
	
	public static String getDeviceModeName(String model)
	{
		String deviceName = UbiaApplication.getInstance().getString(R.string.SheXiangJi);
		// The Sineoji setting wins over any model and skips reading it, so a null model fails only
		// in the branches below.
		if(UIFuntionUtil.isSineojiName()) {
			deviceName = "Sineoji";
		}
		else if (model.contains("SAS1"))
		{
			deviceName = UbiaApplication.getInstance().getString(R.string.ZhiNengMenSuo);
		}
		else if (model.contains("C15") || model.contains("C14") || model.contains("C13") || model.contains("C12"))
		{
			deviceName = UbiaApplication.getInstance().getString(R.string.ZhiNengMenLing);
		}
		else if (model.contains("C31"))
		{
			deviceName = UbiaApplication.getInstance().getString(R.string.SheXiangJi);
		}
		else if (model.contains("C32"))
		{
			deviceName = UbiaApplication.getInstance().getString(R.string.SheXiangJi);
		}
		return deviceName;
	}
	/**
	 * @param model
	 * @return true = 标示该设备是睡眠唤醒类设备
	 */
	public static boolean isLowPowerDevice(String model)
	{
		// The flag is true when the model contains SAS1, C12 to C15, C31 or C32; any other model,
		// including an empty one, gives false.
		boolean isLowPower =false;	
		if (model.contains("SAS1"))
		{
			isLowPower =true;
		}
		else if (model.contains("C15") || model.contains("C14") || model.contains("C13") || model.contains("C12"))
		{
			isLowPower =true;
		}
		else if (model.contains("C31"))
		{
			isLowPower =true;
		}
		else if (model.contains("C32"))
		{
			isLowPower =true;
		}
		return isLowPower;
	}

}
