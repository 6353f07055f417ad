/*
 * Returns the white light sensitivity and time on get, and a success flag on set.
 */
package com.sylato.manager.callbackif;

public interface WhiteLightInfoInterface {
  void getWhiteLightInfo(int sensitive,int time);
  void setWhiteLightInfo(boolean isSuccess);
}
