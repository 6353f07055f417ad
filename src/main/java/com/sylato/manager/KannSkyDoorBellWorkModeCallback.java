/*
 * Relays PIR settings results for the low-power work mode to the
 * KannskyDoorbellLowPowerWorkModeInterface last registered. Reads arrive with a JSONObject and a
 * presence flag, and writes arrive with a flag only. One lazily created instance stores the
 * listener in a static field, so registering replaces the previous listener and calls without a
 * listener are dropped.
 */
package com.sylato.manager;

import com.sylato.manager.callbackif.KannskyDoorbellLowPowerWorkModeInterface;

import org.json.JSONObject;

public class KannSkyDoorBellWorkModeCallback implements KannskyDoorbellLowPowerWorkModeInterface {

    private static KannskyDoorbellLowPowerWorkModeInterface mKannskyDoorbellLowPowerWorkModeInterface;
    private static KannSkyDoorBellWorkModeCallback mKannSkyDoorBellWorkModeCallback;

    private KannSkyDoorBellWorkModeCallback() {
    }

    public static KannSkyDoorBellWorkModeCallback getInstance() {
        synchronized (KannSkyDoorBellWorkModeCallback.class) {
            if (mKannSkyDoorBellWorkModeCallback == null) {
                mKannSkyDoorBellWorkModeCallback = new KannSkyDoorBellWorkModeCallback();
            }
            return mKannSkyDoorBellWorkModeCallback;
        }

    }

    /**
     * Only one listener is held at a time; null disables forwarding.
     */
    public void setCallback(KannskyDoorbellLowPowerWorkModeInterface mInterface) {
        mKannskyDoorbellLowPowerWorkModeInterface = mInterface;
    }

    public KannskyDoorbellLowPowerWorkModeInterface getCallback() {
        if (mKannskyDoorbellLowPowerWorkModeInterface != null) {
            return mKannskyDoorbellLowPowerWorkModeInterface;
        } else {
            return null;
        }

    }

    /**
     * The JSONObject is passed through as it is; nothing here parses it or checks it for null.
     */
    @Override
    public void getPirInfomation(boolean hasPirInfomation, JSONObject jsonObject) {
        if (getCallback() != null) {
            getCallback().getPirInfomation(hasPirInfomation, jsonObject);
        }
    }

    @Override
    public void setPirInfomation(boolean hasPirInfomation) {
        if (getCallback() != null) {
            getCallback().setPirInfomation(hasPirInfomation);
        }
    }
}
