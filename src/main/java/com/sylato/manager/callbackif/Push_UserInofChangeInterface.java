/*
 * Pushes a single int result for a user information change.
 */
package com.sylato.manager.callbackif;

public interface Push_UserInofChangeInterface {
	void push_UserInofChange(int result);
}
