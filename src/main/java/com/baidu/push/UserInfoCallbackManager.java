/*
 * Relays user-account events to one listener held by a lazily created singleton. These cover list,
 * create, edit and delete results, temporary users, login requests, sign-out and QR expiry. Each
 * method reads the listener once, logs through LogHelper when the public static isLog switch is
 * on, and forwards the event. With no listener the event is dropped, and only getUserListback logs
 * that case.
 */
package com.baidu.push;

import com.sylato.bean.SmartHomeUserInfo;
import com.sylato.bean.tempUser;
import com.sylato.util.LogHelper;

public class UserInfoCallbackManager  implements UserInfoInterface{

	/**
	 * Shared by all callers and true by default, so every forwarded event is logged until some
	 * caller sets it to false.
	 */
	public static boolean isLog = true;
	private static UserInfoCallbackManager manager = null;
	private UserInfoInterface mCallback = null;
		/**
		 * 获取当前的回调
		 * @return
		 */
		public UserInfoInterface getCallback(){
			
			if(mCallback != null)
				return mCallback;
			else {
				return null;
			}
		} 
		
		public void setmCallback(UserInfoInterface mCallback) {
			this.mCallback = mCallback;
		}
		
		 /**
		  * The first call creates the instance, and every later call returns that same object.
		  */
		 public static synchronized UserInfoCallbackManager getInstance(){
			if(manager == null){
				synchronized (UserInfoCallbackManager.class) {
					manager = new UserInfoCallbackManager();
					
				}
			}
			
			return manager;
			
		}
		 
	
	@Override
	public void getUserListback(SmartHomeUserInfo obj, boolean result) {
		 UserInfoInterface l = getCallback();
		if( l != null){
			if(isLog){
				LogHelper.d(getClass().getSimpleName(), "回调 getUserListback");
			}
		l.getUserListback(obj, result);}else {
			// This branch logs whether or not isLog is set.
			LogHelper.d(getClass().getSimpleName(), "回调 getUserListback is null");
		}

	}

	@Override
	public void delUserback(boolean result) {
		 UserInfoInterface l = getCallback();
			if( l != null){
				if(isLog){
					LogHelper.d(getClass().getSimpleName(), "回调 delUserback");
				}
				l.delUserback(result);
			}
	}

	@Override
	public void createUserback(boolean result) {
		 UserInfoInterface l = getCallback();
			if( l != null){
				if(isLog){
					LogHelper.d(getClass().getSimpleName(), "回调 createUserback");
				}
				l.createUserback(result);
			}
	}

	@Override
	public void editUserback(boolean result) {
		 UserInfoInterface l = getCallback();
			if( l != null){
				if(isLog){
					LogHelper.d(getClass().getSimpleName(), "回调 editUserback");
				}
				l.editUserback(result);
			}
	}

	@Override
	public void createTempUserback(tempUser temuser) {
		UserInfoInterface l = getCallback();
		if( l != null){
			if(isLog){
				LogHelper.d(getClass().getSimpleName(), "回调 createTempUserback");
			}
			l.createTempUserback(temuser);}
	}

	@Override
	public void applyforLoginback(boolean result) {
		 UserInfoInterface l = getCallback();
			if( l != null){
				if(isLog){
					LogHelper.d(getClass().getSimpleName(), "回调 applyforLoginback");
				}
				l.applyforLoginback(result);
			}
	}

	@Override
	public void temporaryAuthenticationCode(String code, int expire) {
		UserInfoInterface l = getCallback();
		if( l != null){
			// Unlike most methods here, the listener runs before logging, so the code is written
			// to the log only after the listener returns.
			l.temporaryAuthenticationCode(code, expire);	
			if(isLog){
				LogHelper.tipOutPut(getClass().getSimpleName(), "临时Code = " + code);
			}
		}
	
	}

	/**
	 * Overloads the one-argument applyforLoginback; this form carries the temporary user and a
	 * success flag, and it also forwards before logging the temporary user name read from temuser.
	 */
	@Override
	public void applyforLoginback(tempUser temuser, boolean isSuccess) {
		UserInfoInterface l = getCallback();
		if( l != null){
			l.applyforLoginback(temuser, isSuccess);
			if(isLog){
				LogHelper.tipOutPut(getClass().getSimpleName(), "临时登录帐号 = " + temuser.getcTempUserName());
			}
		}
	}

	@Override
	public void exitUser(boolean isSuccess) {
		UserInfoInterface l = getCallback();
		if( l != null){
			if(isLog){
				// The success flag is written into the log line, as in qrCodeTimeOut.
				LogHelper.d(getClass().getSimpleName(), "回调 exitUser = " + isSuccess);
			}
			l.exitUser(isSuccess);
		}
	}

	@Override
	public void qrCodeTimeOut(boolean isSuccess) {
		UserInfoInterface l = getCallback();
		if( l != null){
			if(isLog){
				LogHelper.d(getClass().getSimpleName(), "回调 qrCodeTimeOut = " + isSuccess);
			}
			l.qrCodeTimeOut(isSuccess);
		}
	}

	@Override
	public void newUserLoginSuccess() {
		UserInfoInterface l = getCallback();
		if( l != null){
			if(isLog){
				LogHelper.d(getClass().getSimpleName(), "回调 newUserLoginSuccess");
			}
			l.newUserLoginSuccess();
		}
	}

	@Override
	public void applyforLoginbackSHUI(SmartHomeUserInfo homeuserinfo) {
		UserInfoInterface l = getCallback();
		if( l != null){
			if(isLog){
				LogHelper.d(getClass().getSimpleName(), "回调 applyforLoginbackSHUI");
			}
			l.applyforLoginbackSHUI(homeuserinfo);
		}
	}

	@Override
	public void applicationCovered() {
		UserInfoInterface l = getCallback();
		if( l != null){
			if(isLog){
				LogHelper.d(getClass().getSimpleName(), "回调 applicationCovered");
			}
			l.applicationCovered();
		}
	}


}
