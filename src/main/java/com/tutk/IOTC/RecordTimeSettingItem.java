package com.tutk.IOTC;

/** One row of the record-time list: its name and whether it is on. */
public class RecordTimeSettingItem {
	private String name;
	private boolean is_enable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIs_enable() {
		return is_enable;
	}

	public void setIs_enable(boolean is_enable) {
		this.is_enable = is_enable;
	}
}
