/*
 * Serializable holder for one preset's name, index, switch flag, delay in seconds and a guard
 * marker, all set through setters.
 */
package com.sylato.bean;

import java.io.Serializable;

public class PresetInfo implements Serializable  {

	private static final long serialVersionUID = 1L;
	private String presetName;
	private int presetIndex;
	private int fgSwitch;
	private int wDelaySec;
	
	private boolean isGurads = false;
	
	public boolean isGurads() {
		return isGurads;
	}
	public void setGurads(boolean isGurads) {
		this.isGurads = isGurads;
	}
	public String getPresetName() {
		// Trims surrounding whitespace on read; throws NullPointerException if setPresetName was
		// never called, since presetName starts null.
		return presetName.trim();
	}
	public void setPresetName(String presetName) {
		this.presetName = presetName;
	}
	public int getPresetIndex() {
		return presetIndex;
	}
	public void setPresetIndex(int presetIndex) {
		this.presetIndex = presetIndex;
	}
	public int getFgSwitch() {
		return fgSwitch;
	}
	public void setFgSwitch(int fgSwitch) {
		this.fgSwitch = fgSwitch;
	}
	public int getwDelaySec() {
		return wDelaySec;
	}
	public void setwDelaySec(int wDelaySec) {
		this.wDelaySec = wDelaySec;
	}
	
}
