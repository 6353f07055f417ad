/*
 * Searches the local network for a camera whose UID matches the one given, then hands the result
 * to the owning setup activity. It runs repeated LAN searches while the activity's mRunning flag
 * stays true. On a match it makes sure the activity holds a MyCamera for that UID and posts
 * message 1 to the activity's handler. The thread shares mRunning, myCamera and mHandler with the
 * activity, so it must be created with a live activity instance.
 */
package com.velbevo;

import android.util.Log;

import com.my.IOTC.UBICAPIs;
import com.tutk.IOTC.st_LanSearchInfo;
import com.sylato.MyCamera;

class FastConfigureKeeperCameraLanSearchThread extends Thread {
        /**
         * Owner whose mRunning, myCamera and mHandler fields this thread reads and writes.
         */
        final FastConfigureKeeperCameraActivity activity;

        final String uid;
        FastConfigureKeeperCameraLanSearchThread(FastConfigureKeeperCameraActivity fastConfigureKeeperCameraActivity, String uid)
        {
            activity = fastConfigureKeeperCameraActivity;
            this.uid = uid;
        }

        public void run()
        {
            String currentUID = null;
            Log.i("wifi", "搜索UID");
            // Set before the loop starts, so other code can end the search by clearing this flag
            // between search rounds.
            activity.mRunning = true;
            int count = 0;

            // count rises only when a search returns nothing. A non-empty result with no match
            // loops again without counting, so in that case only a match or a cleared mRunning
            // ends the loop.
            while (activity.mRunning && count < 20) {// 最多20次搜索无结果后退出
                int[] length = new int[1];
                st_LanSearchInfo[] st_Lans = null;
                st_Lans = UBICAPIs.IOTC_Lan_Search(length,3000);

                if (st_Lans != null && st_Lans.length > 0) {
                    Log.i("wifi", "IOTC_Lan_Search is NOT null");

                    boolean bRes = false;

                    for (st_LanSearchInfo info:st_Lans){
                        // "MyAP" is put in front of the reported UID before the substring test.
                        // For a device UID "ABC123", both uid "MyAPABC" and uid "ABC123" match.
                        String recieveUID = "MyAP" + new String(info.UID);
                        if (recieveUID.indexOf(uid) != -1) {//收到的UID中包含 二维码的UID
                            // The stored UID is the bare device UID without the prefix.
                            currentUID = new String(info.UID);
                            Log.i("wifi", "IOTC_Lan_Search is "+currentUID);
                            bRes = true;
                            break;
                        }
                    }

                    if (bRes){
                        break;
                    }
                    continue;
                }

                Log.i("wifi", "IOTC_Lan_Search is  null");
                count++;
            }

            if (currentUID != null) {// 搜索到了设备
                Log.i("wifi", "开始连接设备。。。"+currentUID);
                // An existing camera object is kept as is; a new one is created only when none
                // exists, using fixed admin credentials.
                if (activity.myCamera != null)
                {
                    Log.i("wifi", "开始连接设备。。。1:"+currentUID);
                }else
                {
                    Log.i("wifi", "开始连接设备。。。2:"+currentUID);

                    activity.myCamera = new MyCamera("", currentUID, "admin", "admin");
                }
                // Sent only after a match; when the search stops without one, the activity
                // receives no message.
                activity.mHandler.sendEmptyMessage(1);

                Log.i("wifi", "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP....start..."+System.currentTimeMillis());
            }
        }
    }
