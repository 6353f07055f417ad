/*
 * Reacts to system broadcasts along two paths. When the screen turns off, it launches a one-pixel
 * activity if no task of the app's hard-coded package is found. For every broadcast, it starts a
 * new thread running StartBroadcastReceiverClosure to bring the push service back, and that
 * closure reads this receiver's package-private SYSTEM_REASON field.
 */
package com.baidu.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.keeplife.OnePixelActivity;
import com.sylato.util.LogHelper;

import java.util.List;

public class StartBroadcastReceiver extends BroadcastReceiver {

    String SYSTEM_REASON="reason";
     String SYSTEM_HOME_KEY="homekey";
     String SYSTEM_HOME_KEY_LONG="recentapps";
     /**
      * Android creates manifest-declared receivers through a public no-argument constructor.
      */
     public StartBroadcastReceiver() {}


  @Override
 public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {//锁屏：开启1像素保活界面
          startOnePix(context, intent);
      }
      //推送服务不在运行时重新拉起
      new Thread(new StartBroadcastReceiverClosure(this, intent, context)).start();
      }

  //判断应用是否存活

    private void startOnePix(Context context, Intent intent) {
        // 应用内存保活 , 开启1像素保活界面
        boolean isAppRunning=false;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 tasks and counts the app as running if any task has its package as the
        // top or base activity.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(100);
       for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
            if (info.topActivity.getPackageName().equals("com.wise.brasalix") || info.baseActivity.getPackageName().equals("com.wise.brasalix")) {
           isAppRunning=true;
           break;
            }
        }
        LogHelper.d("自启动 ", "自启动>>>>>>>>>StartBroadcastReceiver 程序  ...isAppRunning......" + isAppRunning);
        if (!isAppRunning) {
            Intent activityIntent = new Intent(context, OnePixelActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
  }

}
