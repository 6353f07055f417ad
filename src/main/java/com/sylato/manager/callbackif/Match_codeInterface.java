/*
 * Signals four outcomes of sensor match coding. Success and exist pass the
 * sSensorMatchCodeInfoType, while timeout and invalid pass nothing.
 */
package com.sylato.manager.callbackif;

import com.sylato.manager.sSensorMatchCodeInfoType;

public interface Match_codeInterface {
	void push_MatchcodeSuccess(sSensorMatchCodeInfoType info);
	void push_MatchcodeTimeout();
	void push_MatchcodeInvalid();
	void push_MatchcodeExist(sSensorMatchCodeInfoType info);
}
