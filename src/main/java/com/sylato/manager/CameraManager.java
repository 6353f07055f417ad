/*
 * Looks up the MyCamera session for a device by its UID and copies that session's UUID into the
 * DeviceInfo. getCamera checks the static cameraMap first, then CPPPPIPCChannelManagement, then
 * CPPPPChannelManagement, and stops at the first one that returns a camera.
 */
package com.sylato.manager;

import com.sylato.MyCamera;
import com.sylato.bean.DeviceInfo;
import com.tutk.IOTC.CPPPPChannelManagement;
import com.tutk.IOTC.CPPPPIPCChannelManagement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 摄像机管理
 */
public class CameraManager {
    private static Map<String, MyCamera> cameraMap = new HashMap<String, MyCamera>();
    private static  boolean networkConnectionbChannged = false;

    /**
     * A null device gives null. When no source has the UID, the result is null and deviceInfo.UUID
     * is left as it was.
     */
    public static MyCamera getCamera(DeviceInfo deviceInfo) {
        if(deviceInfo == null)
            return null;
        MyCamera camera = cameraMap.get(deviceInfo.UID);
        if (camera == null) {
            // nothing fills cameraMap: the sessions live in the channel managers
            camera = CPPPPIPCChannelManagement.getInstance().getexistCamera(deviceInfo.UID);
            if (camera == null) {
                camera = CPPPPChannelManagement.getInstance().getexistCamera(deviceInfo.UID);
            }
        }
        if (camera != null) {
            deviceInfo.UUID = camera.getUUID();
        }

        return camera;
    }

    public static void OpenCamera(MyCamera camera){

    }
    
    public static void closeAllCamera() {
        Iterator<MyCamera> cameraList = cameraMap.values().iterator();
        while (cameraList.hasNext()) {
            MyCamera camera = cameraList.next();
        }
    }
    
    /**
     * Stores the flag in a static field that all callers share.
     */
    public static void setNetworkConnectionbChannged(boolean change) {
        networkConnectionbChannged = change;
    }
}
