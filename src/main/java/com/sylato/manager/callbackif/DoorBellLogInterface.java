/*
 * Reports door bell and finger lock log queries, each with a success flag, a log-kind flag and a
 * DoorBellLog.
 */
package com.sylato.manager.callbackif;

import com.sylato.bean.DoorBellLog;

public interface DoorBellLogInterface {
	void getDoorBellLog(boolean isSuccess,boolean isBell,DoorBellLog bellLogInfo);
	void getFingerLockLogs(boolean isSuccess, boolean isUnlockHistory, DoorBellLog bellLogInfo);
}
