/*
 * Holds one record with one getter and setter per field and no other logic.
 * ReportBuilder.createRecord fills every field except id, and the String fields carry numbers as
 * decimal text.
 */
package com.testin.agent.storage;

/**
 * One row of crashtable: a crash (type/tag 10, "submit") or an exception (type/tag 11, counted in ct),
 * with the device, app, network and trace details that ReportBuilder collected.
 */
public class CrashRecord {
	private int id;
	/**
	 * "10" or "11" as text. ReportBuilder.saveRecord compares it with "11" to pick saveCrash over
	 * insertCrash.
	 */
	private String type;
	/**
	 * Milliseconds since the epoch as decimal text, taken from StackTraceUtil's timestamp.
	 */
	private String time;
	private String tag;
	private String dei;
	private String pro;
	private String mach;
	private String oti;
	/**
	 * When createRecord gets no message, this holds the trimmed first line of et, for example
	 * "java.lang.IllegalStateException: boom".
	 */
	private String msg;
	private String nwt;
	private String act;
	private String et;
	private String log;
	/**
	 * What raised the report, as decimal text; "0" means an uncaught crash.
	 */
	private String csc;
	private String cpun;
	private String uuid;
	/**
	 * Per-install crash count at creation time, read from and written back to shared preferences:
	 * 1 for the first record, 2 for the next, and so on.
	 */
	private int crashedNum;
	/**
	 * createRecord starts it at 0.
	 */
	private int maxUploadNum;
	/**
	 * Repeat count, starting at 1; buildExceptionContent sends it as "ct".
	 */
	private int ct;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDei() {
		return dei;
	}

	public void setDei(String dei) {
		this.dei = dei;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public String getMach() {
		return mach;
	}

	public void setMach(String mach) {
		this.mach = mach;
	}

	public String getOti() {
		return oti;
	}

	public void setOti(String oti) {
		this.oti = oti;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getNwt() {
		return nwt;
	}

	public void setNwt(String nwt) {
		this.nwt = nwt;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getEt() {
		return et;
	}

	public void setEt(String et) {
		this.et = et;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getCsc() {
		return csc;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	public String getCpun() {
		return cpun;
	}

	public void setCpun(String cpun) {
		this.cpun = cpun;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getCrashedNum() {
		return crashedNum;
	}

	public void setCrashedNum(int crashedNum) {
		this.crashedNum = crashedNum;
	}

	public int getMaxUploadNum() {
		return maxUploadNum;
	}

	public void setMaxUploadNum(int maxUploadNum) {
		this.maxUploadNum = maxUploadNum;
	}

	public int getCt() {
		return ct;
	}

	public void setCt(int ct) {
		this.ct = ct;
	}
}
