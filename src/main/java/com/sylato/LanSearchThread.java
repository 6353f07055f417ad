/*
 * Searches the LAN on a background thread for a device whose UID, with "MyAP" in front, contains
 * apName. On a match it makes sure activity.myCamera exists and sends message 1 to
 * activity.mHandler. It shares the mRunning flag with the activity: run sets it to true, and
 * clearing it elsewhere ends the loop after the current search. No message is sent when nothing
 * matches.
 */
package com.sylato;

import android.util.Log;

import com.my.IOTC.UBICAPIs;
import com.tutk.IOTC.st_LanSearchInfo;

class LanSearchThread extends Thread {
    final FastConfigureCameraActivity activity;
    final String apName;

    LanSearchThread(FastConfigureCameraActivity fastconfigurecameraactivity, String s) {
        super();
        activity = fastconfigurecameraactivity;
        apName = s;
    }

    public void run() {
        String UID = null;
        boolean isFound = false;
        Log.i("wifi", "搜索UID");
        activity.mRunning = true;
        // 只有搜索结果为空时才计入重试次数
        for (int m = 0; activity.mRunning && m < 20; ) {
            int[] lan_search_num = new int[1];
            // The single-element array is passed to the search call together with the 3000
            // timeout.
            st_LanSearchInfo[] pst = UBICAPIs.IOTC_Lan_Search(lan_search_num, 3000);
            if (pst != null && pst.length > 0) {
                Log.i("wifi", "IOTC_Lan_Search is NOT null");
                st_LanSearchInfo pt[];
                int i = (pt = pst).length;
                for (int j = 0; j < i; j++) {
                    st_LanSearchInfo st = pt[j];
                    // "MyAP" goes in front of the UID before the substring test. For example,
                    // apName "MyAPAB12" matches a UID that starts with "AB12".
                    String UID1 = "MyAP" + new String(st.UID);
                    if (UID1.indexOf(apName) != -1) {
                        UID = new String(st.UID);
                        Log.i("wifi", "IOTC_Lan_Search is " + UID);
                        isFound = true;
                        // This break leaves only the device loop; the isFound check below then
                        // leaves the search loop.
                        break;
                    }
                }

                if (isFound) {
                    break;
                }
            } else {
                Log.i("wifi", "IOTC_Lan_Search is  null");
                m++;
            }
        }

        // UID stays null if the search gave up or was stopped, and then nothing else happens.
        if (UID != null) {
            Log.i("wifi", (new StringBuilder("开始连接设备。。。")).append(UID).toString());
            if (activity.myCamera != null) {
                Log.i("wifi", (new StringBuilder("开始连接设备。。。1:")).append(UID).toString());
            } else {
                Log.i("wifi", (new StringBuilder("开始连接设备。。。2:")).append(UID).toString());
                // A camera is created only when none exists, with an empty name and "admin" for
                // both credentials; an existing myCamera is kept as it is.
                activity.myCamera = new MyCamera("", UID, "admin", "admin");
            }
            // Sent only after myCamera is non-null, so the handler for message 1 can use it.
            activity.mHandler.sendEmptyMessage(1);
            Log.i("wifi", (new StringBuilder("IOTYPE_USER_IPCAM_LISTWIFIAP_RESP....start...")).append(System.currentTimeMillis()).toString());
        }
    }
}
