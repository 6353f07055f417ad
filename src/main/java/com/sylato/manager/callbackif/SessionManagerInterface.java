/*
 * Reports the success of a channel reconnect, of session channel creation and of session channel
 * exit.
 */
package com.sylato.manager.callbackif;

public interface SessionManagerInterface {
	void channelReCon(String oldUID,boolean isSuccess);
	void creatSessionChannel(boolean isSuccess);
	void exitSessionChannel(boolean isSuccess);
	
}
