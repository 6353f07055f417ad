/*
 * Reports whether a phone time sync succeeded.
 */
package com.sylato.manager.callbackif;

public interface SynPhoneTimeInterface {
	void setSynPhoneTimeCallback(boolean isSuccess);
}
