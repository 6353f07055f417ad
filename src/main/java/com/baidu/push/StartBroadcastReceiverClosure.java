/*
 * Runs on its own thread to restart the push service when its hard-coded process is not running.
 * Below API 26 it starts the service component directly; from API 26 on, it registers with
 * MiPushClient when Utils.shouldInit allows. Any exception during the check ends the run, and any
 * exception during the restart is swallowed.
 */
package com.baidu.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sylato.util.ProcessUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

class StartBroadcastReceiverClosure implements Runnable{
	final StartBroadcastReceiver receiver;
	final Intent intent;
	final Context context;
	
 StartBroadcastReceiverClosure(StartBroadcastReceiver instance, Intent intent, Context context1){
   receiver = instance;
	 this.intent = intent;
	 this.context = context1;
 }
 
 
@Override
public void run(){
  boolean isServiceRunning;
  try{
    intent.getStringExtra(receiver.SYSTEM_REASON);
    isServiceRunning = ProcessUtil.isServiceRunning(context, "com.wise.brasalix:bell_pushservice");
  }catch(Exception e){
    return;
  }
  try{
    if(!isServiceRunning){//判断Service是否开启
        Intent i = new Intent();  
        i.setComponent(new ComponentName(context, "com.xiaomi.push.service.XMPushService"));  
        int sdkVer = Build.VERSION.SDK_INT;
        // From Android O, startService called from the background can throw IllegalStateException,
        // so registration is used there instead.
        if (sdkVer < Build.VERSION_CODES.O) {
        	context.startService(i);
        }else {
        	if(Utils.shouldInit(context)) {
        		MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            }
            
        }
    }
   }catch(Exception e){
	   
   }
  }
 }
