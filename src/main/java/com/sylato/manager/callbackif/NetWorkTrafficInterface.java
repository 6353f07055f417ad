/*
 * Passes one flag, isOverWeight, about network traffic.
 */
package com.sylato.manager.callbackif;

public interface NetWorkTrafficInterface {
		void isOverweight(boolean isOverWeight);
}
