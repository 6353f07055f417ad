/*
 * Pushes an error code for a device, keyed by its device ID.
 */
package com.sylato.manager.callbackif;

public interface Push_ErrorMessageInterface {
	void push_ErrorMessage(String deviceId, int ErrorCode);
}
