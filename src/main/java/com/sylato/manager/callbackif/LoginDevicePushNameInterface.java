/*
 * Delivers the push name reported for a logged-in device, keyed by its device ID.
 */
package com.sylato.manager.callbackif;

public interface LoginDevicePushNameInterface {
      void getLoginDevicePushNameCallback(String deviceId,String pushName);
}
