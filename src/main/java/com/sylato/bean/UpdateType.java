/*
 * Summarizes a device upgrade check: the byte constructor reads an int at offset 4 and splits its
 * low seven bits into per-component flags, and hasNewVersion reports whether any flag is set. A
 * separate pair of fields, set by setNvrData or their setters, carries an NVR result as a boolean
 * plus message text and is not consulted by hasNewVersion. Objects from the no-argument
 * constructor have every flag at 0, so hasNewVersion returns false until setters change them.
 */
package com.sylato.bean;

import com.tutk.IOTC.Packet;
import com.sylato.util.LogHelper;

import java.io.Serializable;

/**
 * 升级信息
 * 
 * 
 */
public class UpdateType implements Serializable
{
	private static final long serialVersionUID = 1L;

	int IncludeUboot; // (dataver&0x1)	// iPCCore 是否存在升级文件
	int IncludeEnv; // (dataver>>1)&0x1	// iPCCore 是否存在升级文件
	int IncludeKerne;// (dataver>>2)&0x1	// iPCCore 是否存在升级文件
	int IncludeRootfs;// (dataver>>3)&0x1	// iPCCore 是否存在升级文件
	int IncludeConfig;// (dataver>>4)&0x1	// iPCCore 是否存在升级文件
	int IncludeIpcupg;// (dataver>>5)&0x1	// iPCCore 是否存在升级文件
	int IncludeAllUpdateFile;// (dataver>>6)&0x1	// iPCCore 是否存在升级文件

	String IpcupgVer = "";// iPCCore 程序版本号
	String DevUid = "";//设备ID
	
	int dataver;
	
	
	public int getDataver() {
		return dataver;
	}

	public void setDataver(int dataver) {
		this.dataver = dataver;
	}

	public String getDevUid() {
		return DevUid;
	}

	public void setDevUid(String devUid) {
		DevUid = devUid;
	}

	/**
	 * Set by no constructor; only getBak and setBak touch it.
	 */
	int bak;

	public UpdateType()
	{
		super();
	}

	/**
	 * 
	 * @param bytes
	 * @param IpcupgVer
	 *            ipccam版本号
	 */
	public UpdateType(byte bytes[], String IpcupgVer)
	{
		super();

		// Bytes 0 to 3 are not read here. The raw mask is kept in dataver as well, so getDataver
		// returns it unchanged.
		dataver = Packet.byteArrayToInt_Little(bytes, 0 + 4);
		// Shift binds tighter than &, so each line isolates one bit: mask 0x24 (binary 100100)
		// gives IncludeKerne 1 and IncludeIpcupg 1, the rest 0. Bits 7 and above are ignored.
		this.IncludeUboot = dataver & 0x01;
		this.IncludeEnv = dataver >> 1 & 0x01;
		this.IncludeKerne = dataver >> 2 & 0x01;
		this.IncludeRootfs = dataver >> 3 & 0x01;
		this.IncludeConfig = dataver >> 4 & 0x01;
		this.IncludeIpcupg = dataver >> 5 & 0x01;
		this.IncludeAllUpdateFile = dataver >> 6 & 0x01;
		this.IpcupgVer = IpcupgVer;
		
	}

	/**
	 * 判断是否有新版本
	 * 
	 * @return true 有新版本，false 没有新版本
	 */
	public boolean hasNewVersion()
	{
		// Each flag is 0 or 1 after the byte constructor, so any set bit makes the sum positive;
		// setters accept any int, so negative values set through them could cancel positive ones.
		int result = IncludeUboot + IncludeEnv + IncludeKerne + IncludeRootfs + IncludeConfig + IncludeIpcupg + IncludeAllUpdateFile;
		if (result > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public int getIncludeUboot()
	{
		return IncludeUboot;
	}

	public void setIncludeUboot(int includeUboot)
	{
		IncludeUboot = includeUboot;
	}

	public int getIncludeEnv()
	{
		return IncludeEnv;
	}

	public void setIncludeEnv(int includeEnv)
	{
		IncludeEnv = includeEnv;
	}

	public int getIncludeKerne()
	{
		return IncludeKerne;
	}

	public void setIncludeKerne(int includeKerne)
	{
		IncludeKerne = includeKerne;
	}

	public int getIncludeRootfs()
	{
		return IncludeRootfs;
	}

	public void setIncludeRootfs(int includeRootfs)
	{
		IncludeRootfs = includeRootfs;
	}

	public int getIncludeConfig()
	{
		return IncludeConfig;
	}

	public void setIncludeConfig(int includeConfig)
	{
		IncludeConfig = includeConfig;
	}

	public int getIncludeIpcupg()
	{
		return IncludeIpcupg;
	}

	public void setIncludeIpcupg(int includeIpcupg)
	{
		IncludeIpcupg = includeIpcupg;
	}

	public int getIncludeAllUpdateFile()
	{
		return IncludeAllUpdateFile;
	}

	public void setIncludeAllUpdateFile(int includeAllUpdateFile)
	{
		IncludeAllUpdateFile = includeAllUpdateFile;
	}

	public int getBak()
	{
		return bak;
	}

	public void setBak(int bak)
	{
		this.bak = bak;
	}

	public String getIpcupgVer()
	{
		return IpcupgVer;
	}

	public void setIpcupgVer(String ipcupgVer)
	{
		IpcupgVer = ipcupgVer;
	}
	
	/**
	 * Sets both NVR fields together and logs them; the component flags are left unchanged.
	 */
	public void setNvrData(boolean isHaveNew, String versionMsg){
		this.isHaveNew = isHaveNew;
		this.versionMsg = versionMsg;
		LogHelper.tipOutPut(getClass().getSimpleName(), " getNvrVersion haveNew = "+this.isHaveNew+" , versionMsg = "+this.versionMsg);
	}
	
	boolean isHaveNew;
	String versionMsg;

	public boolean isHaveNew() {
		return isHaveNew;
	}

	public void setHaveNew(boolean isHaveNew) {
		this.isHaveNew = isHaveNew;
	}

	public String getVersionMsg() {
		return versionMsg;
	}

	public void setVersionMsg(String versionMsg) {
		this.versionMsg = versionMsg;
	}

}
