/*
 * Forwards the armed-state result for a device channel to one listener held by a lazily created
 * singleton, and can log each value first. With no listener registered through setmCallback, the
 * event is dropped and nothing is logged.
 */
package com.baidu.push;

import com.sylato.util.LogHelper;

public class GetProtectStateCallback_Manager implements ProtectStatebackInterface{
	private static GetProtectStateCallback_Manager manager = null;
	public static boolean isLog = true;
	private ProtectStatebackInterface mCallback = null;
		/**
		 * 获取当前的回调
		 * @return
		 */
		public ProtectStatebackInterface getCallback(){
			
			if(mCallback != null)
				return mCallback;
			else {
				return null;
			}
		} 
		
		public void setmCallback(ProtectStatebackInterface mCallback) {
			this.mCallback = mCallback;
		}
		
		 public static synchronized GetProtectStateCallback_Manager getInstance(){
			if(manager == null){
				synchronized ( GetProtectStateCallback_Manager.class) {
					manager = new GetProtectStateCallback_Manager();
					
				}
			}
			
			return manager;
			
		}
		 
		@Override
		public void getAlarmProtectcallback(String uid, int channel, boolean Protect) {
			 ProtectStatebackInterface l = getCallback();
			if( l != null){
				// isLog is a public static switch shared by every caller; logging happens only
				// when a listener exists, because this check sits inside the null guard.
				if(isLog){
					LogHelper.tipOutPut( getClass().getSimpleName(),
							"get alarm state uid = " + uid + " , channel = " + channel + " , isAlarm = " + Protect);
				}
			l.getAlarmProtectcallback(uid, channel, Protect);}
		}
}
