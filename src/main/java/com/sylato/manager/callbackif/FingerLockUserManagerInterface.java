/*
 * Reports the outcomes of finger lock user operations and lock opening as success flags. Listing
 * also returns a FingerLockBean, and adding also returns a user type.
 */
package com.sylato.manager.callbackif;

import com.sylato.bean.FingerLockBean;

public interface FingerLockUserManagerInterface {
    void getFingerLockUsersList(boolean isSuccess, FingerLockBean bean);
    void delFingerLockUser(boolean isSuccess);
    void editFingerLockUser(boolean isSuccess);
    void addFingerLockUser(boolean isSuccess,int userType);
    void openLockCallback(boolean isSuccess);
}
