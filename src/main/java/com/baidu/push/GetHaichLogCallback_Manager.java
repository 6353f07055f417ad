/*
 * Singleton relay for device log records, raw log data, user-list entries and add/delete-user
 * results. Each method forwards to the one listener held in mCallback and does nothing while it is
 * null. Streamed results arrive as one call per item, and the listener is read again on every
 * call. So a listener swapped mid-stream receives only the remaining items, up to the one marked
 * isEnd.
 */
package com.baidu.push;

import com.sylato.bean.HaichDeviceLogBean;
import com.sylato.bean.HaichUserBean;

public class GetHaichLogCallback_Manager implements GetHaichLogbackInterface{

private static GetHaichLogCallback_Manager manager = null;
public static boolean isLog = true;
private GetHaichLogbackInterface mCallback = null;
	/**
	 * 获取当前的回调
	 * @return
	 */
	public GetHaichLogbackInterface getCallback(){
		
		if(mCallback != null)
			return mCallback;
		else {
			return null;
		}
	} 
	
	public void setmCallback(GetHaichLogbackInterface mCallback) {
		this.mCallback = mCallback;
	}
	
	public static synchronized GetHaichLogCallback_Manager getInstance(){
		if(manager == null){
			synchronized (GetHaichLogCallback_Manager.class) {
				manager = new GetHaichLogCallback_Manager();
				
			}
		}
		
		return manager;
		
	}
	@Override
	public void GetLoginBeancallback(HaichDeviceLogBean bean, boolean isEnd) {
		GetHaichLogbackInterface l = getCallback();
		if( l != null){
			l.GetLoginBeancallback(bean, isEnd);
		}
	}

	@Override
	public void getAllHaichLog(byte[] data, boolean isEnd) {
		// The byte array is handed on as is; this relay keeps no reference to it after the call.
		GetHaichLogbackInterface l = getCallback();
		if( l != null){
			l.getAllHaichLog(data, isEnd);
		}
	}

	@Override
	public void getHaichUserList(HaichUserBean bean, boolean isEnd) {
		GetHaichLogbackInterface l = getCallback();
		if( l != null){
			l.getHaichUserList(bean, isEnd);
		}
	}

	@Override
	public void addHaichUser(boolean isSuccessful) {
		GetHaichLogbackInterface l = getCallback();
		if( l != null){
			l.addHaichUser(isSuccessful);
		}
	}

	@Override
	public void delHaichUser(boolean isSuccessful) {
		GetHaichLogbackInterface l = getCallback();
		if( l != null){
			l.delHaichUser(isSuccessful);
		}
	}

}
