/*
 * Callback contract for reading the push-notification switch state, with its data, and for the
 * outcome of setting it.
 */
package com.baidu.push;

import com.sylato.bean.NoteInfoData;

public interface GetPushNoteStatebackInterface {

	
	/**获取推送通知开关状态日志的回调**/
	public void GetPushNoteStatecallback(NoteInfoData info, boolean isSuccessful);
	
	/**设置推送通知开关状态日志的回调**/
	public void SetPushNoteStatecallback(boolean isSuccessful);
}
