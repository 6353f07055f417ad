/*
 * Forwards NVR settings responses to one registered listener: the channel conversion result, event
 * search results, child record type get/set, and NVR time zone get/set. Each method fetches the
 * listener once and returns quietly if none is set. Otherwise, when isLog is true, it writes a
 * LogHelper.tipOutPut line tagged with the class name, then passes the arguments on unchanged.
 */
package com.sylato.manager;

import com.sylato.bean.EventInfo;
import com.sylato.manager.callbackif.NvrSettingInterface;
import com.sylato.util.LogHelper;

public class NvrSetting_Manager implements NvrSettingInterface {
	/**
	 * A shared static switch. Setting it to false stops the log lines of every method here but not
	 * the forwarding.
	 */
	public static boolean isLog = true;
	private static NvrSetting_Manager manager = null;

	private NvrSettingInterface mCallback = null;

	public NvrSettingInterface getCallback() {
		// Returns the field unchanged, which is null when nothing is registered.
		return mCallback != null ? mCallback : null;
	}

	public void setmCallback(NvrSettingInterface mCallback) {
		this.mCallback = mCallback;
	}

	public static synchronized NvrSetting_Manager getInstance() {
		// Runs under the method's class lock, so only one instance is ever created.
		if (manager == null) {
			synchronized (NvrSetting_Manager.class) {
				manager = new NvrSetting_Manager();
			}
		}
		return manager;
	}

	@Override
	public void setConversionNvrChannelResult(String uid, boolean result) {
		NvrSettingInterface callback = getCallback();
		if (callback != null) {
			// Logging is inside the null check, so a dropped response is not logged.
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon ConversionNvrChannel result = "+result);
			callback.setConversionNvrChannelResult(uid, result);
		}
	}

	@Override
	public void searchEventList(String uid, EventInfo info,boolean isEnd) {
		NvrSettingInterface callback = getCallback();
		if (callback != null) {
			if(isLog){
				// A null info is logged with isEnd only, so its fields are never read. A non-null
				// info logs the channel, type, start and end time, and file size. In both cases
				// info is forwarded as received, null included.
				if(info == null){
					LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon searchEvent isEnd = "+isEnd);
				}else{
					LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon searchEvent "+
							"eventSubordinateChannel = "+info.eventSubordinateChannel+
							" , eventType = "+info.eventType+" , eventStartTime = "+info.eventStartTime+" , eventEndTime = "+info.eventEndTime+
							" , filesize = "+info.filesize+" , isEnd = "+isEnd);
				}

			}
			callback.searchEventList(uid, info, isEnd);
		}
	}

	@Override
	public void getNvrChildRecordType(int channel,int recodeType, boolean result) {
		NvrSettingInterface callback = getCallback();
		if (callback != null) {
			// The result flag is passed on but is not part of the log line.
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon getRecodeType channel = "+channel+" , recodeType = "+recodeType);
			callback.getNvrChildRecordType(channel,recodeType, result);
		}
	}

	@Override
	public void setNvrChildRecordType(boolean isEditSuccess) {
		NvrSettingInterface callback = getCallback();
		if (callback != null) {
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon setRecodeType isEditSuccess = "+isEditSuccess);
			callback.setNvrChildRecordType(isEditSuccess);
		}
	}

	@Override
	public void getNvrTimeZone(int nvrTimeZone,int nvrTimeZoneDec,int nvrTimeZoneTab) {
		NvrSettingInterface callback = getCallback();
		if (callback != null) {
			// The three time-zone values are logged and forwarded without conversion.
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon getTime timeZone = "+nvrTimeZone+" , timeZoneDec = "+nvrTimeZoneDec+" , timeZoneTab = "+nvrTimeZoneTab);
			callback.getNvrTimeZone(nvrTimeZone,nvrTimeZoneDec,nvrTimeZoneTab);
		}
	}

	@Override
	public void setNvrTimeZone(boolean isEditSuccess) {
		NvrSettingInterface callback = getCallback();
		if (callback != null) {
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon setTimeZone isEditSuccess = "+isEditSuccess);
			callback.setNvrTimeZone(isEditSuccess);
		}
	}

}
