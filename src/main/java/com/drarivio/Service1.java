/*
 * Service whose only work is to log a fixed error-level line when it is created; onBind returns
 * null, so clients cannot bind to it.
 */
package com.drarivio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sylato.util.LogHelper;

public class Service1  extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogHelper.e("","Service1 Daemo   自启动>>>>>>>>>>>XMPushService  com.example.viewer");
    }

}
