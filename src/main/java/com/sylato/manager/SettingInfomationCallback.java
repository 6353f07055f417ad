/*
 * Relays device-setting results to one SettingInfomationInterface listener held by a lazily
 * created singleton. These are the full DeviceInfo snapshot, plus the outcomes for doorbell work
 * mode, delayed close time, PIR sensitivity, battery level and LPC disabling for a given id.
 * Callers register with setCallback and fire events on getInstance(), and each event is dropped
 * when no listener is set.
 */
package com.sylato.manager;

import com.sylato.bean.DeviceInfo;
import com.sylato.manager.callbackif.SettingInfomationInterface;

public class SettingInfomationCallback implements SettingInfomationInterface {
    private static SettingInfomationCallback mSettingInfomationCallback;
    /**
     * This field is per instance rather than static, but because getInstance returns one shared
     * object, the listener is still shared by every caller.
     */
    private SettingInfomationInterface mSettingInfomationInterface;
    private SettingInfomationCallback(){

    }
    public  static SettingInfomationCallback getInstance(){
        synchronized (SettingInfomationCallback.class){
            if (mSettingInfomationCallback==null){
                mSettingInfomationCallback=new SettingInfomationCallback();
            }
            return mSettingInfomationCallback;
        }
    }
    public void setCallback(SettingInfomationInterface mSettingInfomationInterface) {
        this.mSettingInfomationInterface = mSettingInfomationInterface;
    }

    public SettingInfomationInterface getCallback() {
            return mSettingInfomationInterface;
    }
    @Override
    public void getSettingInfomationCallback(DeviceInfo info) {
        // getCallback returns this same field, so the assignment leaves it unchanged, and the null
        // check below is what stops delivery when nothing is registered.
        mSettingInfomationInterface=getCallback();
        if (mSettingInfomationInterface!=null){
            mSettingInfomationInterface.getSettingInfomationCallback(info);
        }
    }

    @Override
    public void setDoorbellWorkMode(boolean result) {
        mSettingInfomationInterface=getCallback();
        if (mSettingInfomationInterface!=null){
            mSettingInfomationInterface.setDoorbellWorkMode(result);
        }
    }

    @Override
    public void setDoorbellDelayCloseTime(boolean result) {
        mSettingInfomationInterface=getCallback();
        if (mSettingInfomationInterface!=null){
            mSettingInfomationInterface.setDoorbellDelayCloseTime(result);
        }
    }

  /**
   * Passes the sensitivity value together with its result code, and the battery callback below
   * follows the same two-value pattern.
   */
  @Override
    public void setDoorBellPirSensitive(int nSensitive, int result) {
        mSettingInfomationInterface=getCallback();
        if (mSettingInfomationInterface!=null){
            mSettingInfomationInterface.setDoorBellPirSensitive(nSensitive,result);
        }
    }

    @Override
    public void setDoorBellBattery(int nCurValue, int result) {
        mSettingInfomationInterface=getCallback();
        if (mSettingInfomationInterface!=null){
            mSettingInfomationInterface.setDoorBellBattery(nCurValue,result);
        }
    }

    @Override
    public void setLPCDisable(String vuid, boolean result) {
        mSettingInfomationInterface=getCallback();
        if (mSettingInfomationInterface!=null){
            mSettingInfomationInterface.setLPCDisable(vuid,result);
        }
    }
}
