/*
 * Callback contract for the result of fetching a login log and of setting one.
 */
package com.baidu.push;

import com.sylato.bean.LoginBean;

public interface GetLoginLogbackInterface {

	/**获取登录日志的回调**/
	public void GetLoginBeancallback(LoginBean loginBean, boolean isSuccessful);
	
	/**设置登录日志的回调**/
	public void SetLoginBeancallback(boolean isSuccessful);
}
