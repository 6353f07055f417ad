/*
 * Describes one function entry of a live view: its name, image resource and text colour resource.
 * It also carries public flags marking which function it is, plus flags for whether mute and talk
 * are on. It only stores values; callers read and set them directly or through the accessors.
 */
package com.sylato.bean;

import com.wise.brasalix.R;

public class LiveFunction {
	public int imageRes;
	public String functionName;

	public boolean playbackFunction;// 回放
	public boolean recordingFunction;// 录像
	public boolean voiceFunction;// 静音
	public boolean zhuapaiFunction;// 抓拍
	public boolean yuntaiFunction;// 云台
	public boolean lightFunction;// 灯光
	public boolean yunCunChuFunction;// 云存储
	/**
	 * A colour resource id, not a colour value; it defaults to dark grey until setTextColor
	 * changes it.
	 */
	public int textColor = R.color.dark_grey;

	public boolean musicFunction;// 音乐
	public boolean duijiangFunction;// 对讲按钮
	public boolean G4Function;// 4G标记
	public boolean isOpenVoice;// 是否打开了静音
	public boolean isOpenDuiJiang;// 是否打开了对讲

	public int getImageRes() {
		return imageRes;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public LiveFunction() {

	}

	public LiveFunction(String functionName, int imageRes) {
		this.functionName = functionName;
		this.imageRes = imageRes;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

}
