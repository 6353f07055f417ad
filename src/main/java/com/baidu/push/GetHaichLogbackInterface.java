/*
 * Callbacks for device log and user-list queries, which deliver item by item with isEnd on the
 * last, and for add/delete-user results.
 */
package com.baidu.push;

import com.sylato.bean.HaichDeviceLogBean;
import com.sylato.bean.HaichUserBean;

public interface GetHaichLogbackInterface {

	/**获取设备日志的回调(逐条, 结束时isEnd为true)**/
	public void GetLoginBeancallback(HaichDeviceLogBean bean, boolean isEnd);

	/**获取全部日志数据的回调**/
	public void getAllHaichLog(byte[] data, boolean isEnd);

	/**获取用户列表的回调(逐个, 结束时isEnd为true)**/
	public void getHaichUserList(HaichUserBean bean, boolean isEnd);

	/**添加用户的回调**/
	public void addHaichUser(boolean isSuccessful);

	/**删除用户的回调**/
	public void delHaichUser(boolean isSuccessful);
}
