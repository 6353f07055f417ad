/*
 * Callback contract for user-account events: list, create, edit and delete results, temporary
 * users and codes, login requests and their outcomes, sign-out, QR code expiry, a passive login,
 * and a notice that the server side was covered.
 */
package com.baidu.push;

import com.sylato.bean.SmartHomeUserInfo;
import com.sylato.bean.tempUser;

/**
 * applyforLoginback is overloaded, so an implementer must provide both forms.
 */
public interface UserInfoInterface {

	/**获取用户列表的回调**/
	public void getUserListback(SmartHomeUserInfo obj, boolean result);
	/**删除用户的回调**/
	public void delUserback(boolean result);
	/**创建用户的回调**/
	public void createUserback(boolean result);
	/**修改用户的回调**/
	public void editUserback(boolean result);
	/**创建临时用户的回调**/
	public void createTempUserback(tempUser temuser);
	/**申请登录的回调**/
	public void applyforLoginback(boolean result);
	
	/**临时 验证码 回调**/
	public void temporaryAuthenticationCode(String Code, int expire);
	
	/** 临时登录 回调**/
	public void applyforLoginback(tempUser temuser, boolean isSuccess);
	
	//退出帐号回调
	public void exitUser(boolean isSuccess);
	
	//二维码过期回调
	public void qrCodeTimeOut(boolean isSuccess);
	
	//被动登录回调
	public void newUserLoginSuccess();
	/** 申请登录回调**/
	public void applyforLoginbackSHUI(SmartHomeUserInfo homeuserinfo);
	
	//服务器被覆盖回调
	public void applicationCovered();
	
}
