package com.sylato.manager;

/**
 * 
 * Descption:设备推送注册（管理员 ，访客）结果
 */
public interface Push_UserInfoInterface {
	/**
	 * Reports only whether the guest registration succeeded or failed.
	 */
	public void push_guest_registerUser(boolean isSuc);
	/** 
	 * @param userName:用户名
	 * @param  userPassward：密码
	 */
	public void push_admin_registerUser(String userName, String userPassward);
}
