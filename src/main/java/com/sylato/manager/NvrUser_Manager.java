/*
 * Passes NVR user-account responses (user list entries and the add, delete and edit results) to
 * one registered listener, and drops them when none is set. The add, delete and edit relays log
 * their result first when isLog is true. The list relay forwards without logging.
 */
package com.sylato.manager;

import com.sylato.bean.NvrUser;
import com.sylato.manager.callbackif.NvrUserManagerInterface;
import com.sylato.util.LogHelper;

public class NvrUser_Manager implements NvrUserManagerInterface {
	/**
	 * A shared static switch that controls only the log lines, not delivery.
	 */
	public static boolean isLog = true;
	private static NvrUser_Manager manager = null;
	  
	private NvrUserManagerInterface mCallback = null; 

	 public NvrUserManagerInterface getCallback() {
         return mCallback != null ? mCallback: null;
	 }
		
	 public void setmCallback(NvrUserManagerInterface mCallback) {
	       this.mCallback = mCallback;
	 }
	  
	  public static synchronized NvrUser_Manager getInstance() {
	        
			if (manager == null) {
	            synchronized(NvrUser_Manager.class){
	            	manager = new NvrUser_Manager();
	            }
	        }
	        return manager;
	  }

	@Override
	public void getNvrUserList(boolean isFlag, NvrUser user) {
		// Unlike the three relays below, this one writes no log. The user is forwarded as
		// received, null included.
		NvrUserManagerInterface callback = getCallback();
		if(callback!=null){
			callback.getNvrUserList(isFlag, user);
		}
	}

	@Override
	public void addNvrUser(boolean isFlag) {
		NvrUserManagerInterface callback = getCallback();
		if(callback!=null){
			// Logging happens only when a listener exists, so dropped results leave no trace.
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NvrUser respon AddNvrUser result = "+isFlag);
			callback.addNvrUser(isFlag);
		}
	}

	@Override
	public void delNvrUser(boolean isFlag) {
		NvrUserManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NvrUser respon delNvrUser result = "+isFlag);
			callback.delNvrUser(isFlag);
		}
	}

	@Override
	public void editNvrUser(boolean isFlag) {
		NvrUserManagerInterface callback = getCallback();
		if(callback!=null){
			if(isLog)LogHelper.tipOutPut(getClass().getSimpleName(), "NVR respon editNvrUser result = "+isFlag);
			callback.editNvrUser(isFlag);
		}
	}

}
