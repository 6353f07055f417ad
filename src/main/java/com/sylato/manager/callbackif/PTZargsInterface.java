/*
 * Returns PTZ arguments as one int on get, and a success flag on set.
 */
package com.sylato.manager.callbackif;

public interface PTZargsInterface {
	void getPTZargs(int ptzArgs);
	void setPTZargs(boolean isSuccess);
}
