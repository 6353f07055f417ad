/*
 * Holds one device login record, filled through setters or parsed from a split text record by the
 * String[] constructor, which also builds a display time string and logs the parsed fields.
 */
package com.sylato.bean;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.sylato.util.LogHelper;

/**
 * 设备登录记录
 */
public class LoginBean
{
	/**
	 * 登录用户名
	 */
	String logName = "";
	/**
	 * 登陆时间
	 */
	long logTime = 0;
	/**
	 * 用来区别登陆次序
	 */
	int keyIndex = 0;
	int bEnable = 0;
	
	/**
	 * 登录类型
	 */
	int loginType = 0;
	
	/**
	 * 登录MAC
	 */
	String logMac = "";
	/**
	 * nvr登录时，显示登录ipc的name
	 */
	String logDeviceName = "";
	
	
	/**
	 * Display form of logTime, set only by the String[] constructor or setLogTimeString;
	 * setLogTime does not refresh it.
	 */
	String logTimeString = "";


	public LoginBean()
	{
	}

	/**
	 * Accepts 5 parts (hex time, decimal type, name, MAC, device name) or 4 parts without the
	 * device name; any other length keeps the defaults, so logTimeString is built from a time of
	 * 0. Malformed numbers throw NumberFormatException.
	 */
	public LoginBean(String[] str)
	{
		if (str.length == 5) {
			// The time arrives as hex seconds: "5f" parses to 95.
			logTime = Long.parseLong(str[0],16);
			loginType = Integer.parseInt(str[1]);
			logName = str[2];
			logMac = str[3];
			logDeviceName = str[4];
		} else if (str.length == 4) {
			// 四段格式不含设备名
			logTime = Long.parseLong(str[0],16);
			loginType = Integer.parseInt(str[1]);
			logName = str[2];
			logMac = str[3];
		}
		// getLocalTime receives milliseconds, hence the factor 1000: a logTime of 95 becomes
		// 95000.
		logTimeString = AVIOCTRLDEFs.STimeDay.getLocalTime(logTime*1000);
		LogHelper.d(getClass().getSimpleName(), "" + "   logTime ="+logTime + "  Time " +
				AVIOCTRLDEFs.STimeDay.getLocalTime(logTime*1000) +
				"   logName ="+logName + "   logMac ="+logMac + "  loginType ="+loginType+
				"   logDeviceName ="+logDeviceName);
	}

	public int getbEnable()
	{
		return bEnable;
	}

	public void setbEnable(int bEnable)
	{
		this.bEnable = bEnable;
	}

	public String getLogTimeString()
	{
		return logTimeString;
	}

	public void setLogTimeString(String logTimeString)
	{
		this.logTimeString = logTimeString;
	}

	public String getLogName()
	{
		return logName;
	}

	public void setLogName(String logName)
	{
		this.logName = logName;
	}

	public long getLogTime()
	{
		return logTime;
	}

	public void setLogTime(long logTime)
	{
		this.logTime = logTime;
	}

	public int getLoginType()
	{
		return loginType;
	}

	public void setLoginType(int loginType)
	{
		this.loginType = loginType;
	}

	public String getLogMac()
	{
		return logMac;
	}

	public void setLogMac(String logMac)
	{
		this.logMac = logMac;
	}

	public String getLogDeviceName()
	{
		return logDeviceName;
	}

	public void setLogDeviceName(String logDeviceName)
	{
		this.logDeviceName = logDeviceName;
	}

	public int getKeyIndex()
	{
		return keyIndex;
	}

	public void setKeyIndex(int keyIndex)
	{
		this.keyIndex = keyIndex;
	}
}
