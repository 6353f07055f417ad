/*
 * Passes one int registration type to the listener.
 */
package com.sylato.manager.callbackif;

public interface RegistFingerLockIDInterface {
		void registType(int type);
}
