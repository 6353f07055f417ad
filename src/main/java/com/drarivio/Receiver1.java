/*
 * Broadcast receiver that does nothing but write one fixed error-level log line each time a
 * broadcast reaches it.
 */
package com.drarivio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylato.util.LogHelper;

public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.e("","Receiver1 Daemo   自启动>>>>>>>>>>>XMPushService  com.example.viewer");
    }
}
