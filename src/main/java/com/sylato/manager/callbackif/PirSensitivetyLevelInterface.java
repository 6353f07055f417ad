/*
 * Returns a level with the get result, and only a success flag for set.
 */
package com.sylato.manager.callbackif;

public interface PirSensitivetyLevelInterface {
    void getPirSensitivetyLevelCallback(boolean isSuccess,int level);
    void setPirSensitivetyCallback(boolean isSuccess);
}
