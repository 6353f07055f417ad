/*
 * Maps a Wi-Fi scan result's capabilities string to one of the integer security codes declared
 * here.
 */
package com.sylato.util;

import android.net.wifi.ScanResult;

public class ENC_TYPE {
    static public final int SECURITY_NONE = 0;
    static public final int SECURITY_WEP = 2;
    static public final int SECURITY_WPA = 4;
    static public final int SECURITY_EAP = 3;

    // PSK and EAP networks are both reported as WPA
    public static int getSecurity(ScanResult result) {
        // WEP is tested first, so a string such as "[WEP][PSK]" yields 2; a string containing none
        // of the three markers yields 0.
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("PSK") || result.capabilities.contains("EAP")) {
            return SECURITY_WPA;
        }
        return SECURITY_NONE;
    }
}
