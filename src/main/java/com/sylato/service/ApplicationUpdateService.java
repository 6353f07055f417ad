/*
 * Downloads an update package from the URL in the start intent, shows progress in a notification,
 * and opens the system installer when the download finishes. onStartCommand reads the name and URL
 * extras and prepares the target file through FileUtils. It then builds the notification and
 * starts the worker thread. The worker streams the response into FileUtils.updateFile and redraws
 * the notification as the percentage grows, then posts DOWN_OK or DOWN_ERROR to a main-thread
 * Handler. The isloading flag, the notification and the builder are shared between the main thread
 * and the worker.
 */
package com.sylato.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sylato.UbiaApplication;
import com.sylato.util.FileUtils;
import com.wise.brasalix.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线更新APK
 */
public class ApplicationUpdateService extends Service {

	public static final String Install_Apk = "Install_Apk";

	private RemoteViews contentView;

	/**
	 * Set by the worker when it begins; while true, onStartCommand only shows a toast and starts
	 * nothing.
	 */
	private boolean isloading = false;

	/**
	 * One worker per service instance, and Thread.start may be called on it only once.
	 */
	private DownLoadThread mDownLoadThread = new DownLoadThread();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isloading) {
			Toast.makeText(ApplicationUpdateService.this,
					getString(R.string.ZhengZaiGengXinXiaZaiZ), Toast.LENGTH_SHORT).show();
		}else if (intent == null) {
			Toast.makeText(ApplicationUpdateService.this,
					getString(R.string.QingJianChaCunChuQi),
					Toast.LENGTH_SHORT).show();
			stopSelf();
		} else {
			app_name = intent.getStringExtra("Key_App_Name");
			down_url = intent.getStringExtra("Key_Down_Url");
			// createFile reports its result through the static FileUtils.isCreateFileSucess flag,
			// so that flag is read right after this call.
			FileUtils.createFile(app_name);
			if (FileUtils.isCreateFileSucess) {
				// The notification is built first because downloadUpdateFile updates notifyBuilder
				// or contentView at each progress step.
				createNotification();
				createThread();
			} else {
				Toast.makeText(ApplicationUpdateService.this,
						getString(R.string.QingJianChaCunChuQi),
						Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		if (notification != null) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		super.onDestroy();
	}

	/**
	 * 下载完成，通过handler将下载任务交给主线程执行
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		// Runs on the main thread, which created this Handler, so installation and stopSelf happen
		// there; msg.what carries the worker's result.
		@Override
		public void handleMessage(Message msg) {

			Uri uri = null;
			Intent intent = null;
			// 判断是否下载成功
			switch (msg.what) {
			case DOWN_OK:
				// 下载成功，安装软件
				uri = Uri.fromFile(FileUtils.updateFile);

				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				pendingIntent = PendingIntent.getActivity(
						ApplicationUpdateService.this, 0, intent, 0);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Reposting under the same id replaces the progress entry instead of adding a
				// second one.
				notificationManager.notify(R.layout.item_uptate_notification,
						notification);
				installApk();
				stopSelf();
				break;
			// On failure the last progress text stays shown and the service stops.
			case DOWN_ERROR:
				// 下载失败
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private Notification notification;
	/**
	 * Set only on Android O and later; it is kept so each progress step can change the text and
	 * build again.
	 */
	Notification.Builder notifyBuilder;
	/**
	 * 软件名称
	 */
	private String app_name;
	/**
	 * 软件下载地址
	 */
	private static String down_url;

	/**
	 * 判断是否下载成功
	 */
	private static final int DOWN_OK = 1;
	/**
	 * 判断是否下载失败
	 */
	private static final int DOWN_ERROR = 0;

	/**
	 * 超时
	 */
	private static final int TIMEOUT = 10 * 1000;// 单位毫秒

	/**
	 * Any exception, including the 404 case, becomes DOWN_ERROR.
	 */
	private class DownLoadThread extends Thread {
		@Override
		public void run() {
			Message message = new Message();
			isloading = true;
			try {
				long retSize = downloadUpdateFile(down_url,
						FileUtils.updateFile.toString());
				if (retSize > 0) {
					message.what = DOWN_OK;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWN_ERROR;
				handler.sendMessage(message);
			}
		}
	}
	@SuppressWarnings("deprecation")
	public void createThread() {
		mDownLoadThread.start();
	}

	/**
	 * 创建通知
	 */
	@SuppressWarnings("deprecation")
	public void createNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Android 8.0 (API 26) and later need a channel for each notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android26及以上
            String id = "update";
            String name = "Notification Update";
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
			notifyBuilder = new Notification.Builder(getApplicationContext(),id)
					.setContentTitle(app_name + getString(R.string.ZhengZaiXiaZai))
					.setContentText("0%")
					.setSmallIcon(R.drawable.icon_144)
					.setAutoCancel(true)
					.setPriority(Notification.PRIORITY_HIGH)
			;
			// The posted notification shows 0%; the 1% text set next appears only after a later
			// rebuild.
			notification = notifyBuilder.build();
			notifyBuilder.setContentTitle(app_name + "\t\t" + getString(R.string.ZhengZaiXiaZai));
			notifyBuilder.setContentText(getString(R.string.ZhengZaiXiaZai) + "\t\t"+1+"%");
			if(notification != null)
				notificationManager.notify(R.layout.item_uptate_notification, notification);
		} else {
			// Before O, a RemoteViews layout supplies the progress bar, and contentView is kept so
			// later steps can update it in place.
			notification = new Notification(UbiaApplication.APP_ICON, app_name
					+ getString(R.string.ZhengZaiXiaZai), System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			contentView = new RemoteViews(getPackageName(),
					R.layout.item_uptate_notification);
			contentView.setTextViewText(R.id.notificationTitle, app_name
					+ getString(R.string.ZhengZaiXiaZai));
			contentView.setTextViewText(R.id.notificationPercent, "0%");
			contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
			notification.contentView = contentView;
			notificationManager.notify(R.layout.item_uptate_notification, notification);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because a Service context has no task of its own to start
	 * the installer activity in.
	 */
	private void installApk() {
		Uri uri = Uri.fromFile(FileUtils.updateFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 下载更新文件

	@SuppressWarnings("deprecation")
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		// Minimum gain in percent before the notification is redrawn.
		int down_step = 3;// 提示step来一次
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 上次通知的下载百分比

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		OutputStream os = null;

		URL url = new URL(down_url);
		httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setConnectTimeout(TIMEOUT);
		httpConnection.setReadTimeout(TIMEOUT);
		// Returns -1 when the server sends no length; this value is the divisor for the
		// percentage.
		totalSize = httpConnection.getContentLength();
		// getResponseCode sends the request; codes of 400 and above other than 404 make
		// getInputStream throw.
		if (httpConnection.getResponseCode() == 404) {
			stopForeground(true);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			throw new Exception("fail!");
		}
		is = httpConnection.getInputStream();

		// false truncates the file, so earlier contents are overwritten.
		os = new FileOutputStream(file, false);

		byte buffer[] = new byte[1024];

		int readsize = 0;

		while ((readsize = is.read(buffer)) != -1) {

			os.write(buffer, 0, readsize);

			downloadCount += readsize;// 时时获取下载到的大小
			/**
			 * 每次增张3%
			 */
			if (updateCount == 0 || ((int) ((long) downloadCount * 100 / totalSize) - down_step) >= updateCount) {
				// Example with totalSize 1,000,000: while updateCount is 0 every chunk redraws
				// until 1% is reached, and the next redraw comes at 4%. The long cast keeps
				// downloadCount * 100 from overflowing an int for files above about 21 MB.
				updateCount = (int) ((long) downloadCount * 100 / totalSize);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notifyBuilder.setContentTitle(app_name + "\t\t" + getString(R.string.ZhengZaiXiaZai));
					notifyBuilder.setContentText(getString(R.string.ZhengZaiXiaZai) + "\t\t"+updateCount+"%");
					// Built again because a posted Notification does not follow later changes to
					// the builder.
					notification = notifyBuilder.build();
					if(notification != null)
						notificationManager.notify(R.layout.item_uptate_notification, notification);
				} else {
					contentView.setTextViewText(R.id.notificationPercent, updateCount + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
					notification.contentView = contentView;
					notificationManager.notify(R.layout.item_uptate_notification, notification);
				}
			}
		}
		if (httpConnection != null) {
			httpConnection.disconnect();
		}

		is.close();
		os.close();
		// Cleared only after a complete read, so a later start can download again.
		isloading =false;
		return downloadCount;
	}
}
