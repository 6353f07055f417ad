/*
 * Relays login-log get and set results to a single listener held by a lazily created singleton.
 * Callers fire events on getInstance(), and a listener registered with setmCallback receives them.
 * Events that arrive while no listener is set are dropped.
 */
package com.baidu.push;

import com.sylato.bean.LoginBean;

public class GetLoginLogCallback_Manager implements GetLoginLogbackInterface{

private static GetLoginLogCallback_Manager manager = null;
public static boolean isLog = true;
private GetLoginLogbackInterface mCallback = null;
	/**
	 * 获取当前的回调
	 * @return
	 */
	public GetLoginLogbackInterface getCallback(){
		
		if(mCallback != null)
			return mCallback;
		else {
			return null;
		}
	} 
	
	public void setmCallback(GetLoginLogbackInterface mCallback) {
		this.mCallback = mCallback;
	}
	
	public static synchronized GetLoginLogCallback_Manager getInstance(){
		if(manager == null){
			synchronized (GetLoginLogCallback_Manager.class) {
				manager = new GetLoginLogCallback_Manager();
				
			}
		}
		
		return manager;
		
	}
	@Override
	public void GetLoginBeancallback(LoginBean loginBean, boolean isSuccessful) {
		
		// Reading the field once keeps the null check and the call on the same listener, even if
		// setmCallback runs in between.
		GetLoginLogbackInterface l = getCallback();
		if( l != null){
			l.GetLoginBeancallback(loginBean, isSuccessful);
		}
	}

	@Override
	public void SetLoginBeancallback(boolean isSuccessful) {
		GetLoginLogbackInterface l = getCallback();
		if( l != null){
		l.SetLoginBeancallback(isSuccessful);}
	}

}
