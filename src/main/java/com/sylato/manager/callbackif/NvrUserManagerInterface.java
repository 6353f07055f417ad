/*
 * Reports NVR user list, add, delete and edit results. Only the list callback carries NvrUser
 * data.
 */
package com.sylato.manager.callbackif;

import com.sylato.bean.NvrUser;

public interface NvrUserManagerInterface {
	void getNvrUserList(boolean isSuccess,NvrUser data);
	void addNvrUser(boolean isSuccess);
	void delNvrUser(boolean isSuccess);
	void editNvrUser(boolean isSuccess);
}
