/*
 * Relays results of reading and of changing the push-notification switch state to a single
 * listener kept by a lazily created singleton. Producers call through getInstance(), and the
 * listener is installed or replaced with setmCallback. Events are silently dropped while the
 * listener is null.
 */
package com.baidu.push;

import com.sylato.bean.NoteInfoData;

public class GetPushNoteStateCallback_Manager  implements GetPushNoteStatebackInterface{
	
	private static GetPushNoteStateCallback_Manager manager = null;
	public static boolean isLog = true;
	private GetPushNoteStatebackInterface mCallback = null;
		/**
		 * 获取当前的回调
		 * @return
		 */
		public GetPushNoteStatebackInterface getCallback(){
			
			if(mCallback != null)
				return mCallback;
			else {
				return null;
			}
		} 
		
		public void setmCallback(GetPushNoteStatebackInterface mCallback) {
			this.mCallback = mCallback;
		}
		
		 /**
		  * The whole method holds the class lock, so the null test and the construction cannot
		  * interleave between threads; the inner block re-enters that same lock.
		  */
		 public static synchronized GetPushNoteStateCallback_Manager getInstance(){
			if(manager == null){
				synchronized ( GetPushNoteStateCallback_Manager.class) {
					manager = new GetPushNoteStateCallback_Manager();
					
				}
			}
			
			return manager;
			
		}
		 
	@Override
	public void GetPushNoteStatecallback(NoteInfoData data, boolean isSuccessful) {
		 GetPushNoteStatebackInterface l = getCallback();
			if( l != null){
			l.GetPushNoteStatecallback(data, isSuccessful);}
		
	}

	@Override
	public void SetPushNoteStatecallback(boolean isSuccessful) {
		
		GetPushNoteStatebackInterface l = getCallback();
		if( l != null){
			l.SetPushNoteStatecallback(isSuccessful);}
		
	}

}
