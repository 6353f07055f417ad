/*
 * Reports NVR time zone, child channel record type, channel conversion and event search results.
 * The record-type and event callbacks also pass an isRefresh flag.
 */
package com.sylato.manager.callbackif;

import com.sylato.bean.EventInfo;

public interface NvrSettingInterface {
	void setNvrTimeZone(boolean isSuccess);
	void getNvrTimeZone(int timeZone,int dst,int status);
	void setNvrChildRecordType(boolean isSuccess);
	void getNvrChildRecordType(int channel,int recordType,boolean isRefresh);
	void setConversionNvrChannelResult(String oldUID, boolean isSuccess);
	void searchEventList(String UID,EventInfo mEventInfo,boolean isRefresh);
}
