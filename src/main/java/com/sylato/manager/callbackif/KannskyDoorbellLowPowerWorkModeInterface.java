/*
 * Delivers the get result as a JSONObject and the set result as a success flag alone.
 */
package com.sylato.manager.callbackif;

import org.json.JSONObject;

public interface KannskyDoorbellLowPowerWorkModeInterface {
	void getPirInfomation(boolean isSuccess,JSONObject object);
	void setPirInfomation(boolean isSuccess);
}
