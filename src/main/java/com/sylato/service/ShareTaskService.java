/*
 * Works through the queued CutTaskManager tasks one at a time on a background thread and stops the
 * service once the queue is empty. For each task, doRecord looks up the device by UID, opens its
 * camera and turns the task start time into an STimeDay. The worker then blocks on the shared REC
 * lock until it is notified. REC is public and static, so code outside this class can send that
 * signal.
 */
package com.sylato.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.sylato.MyCamera;
import com.sylato.UbiaApplication;
import com.sylato.bean.DeviceInfo;
import com.sylato.manager.CameraManager;
import com.sylato.util.ActivityHelper;
import com.sylato.util.DateUtil;
import com.sylato.util.LogHelper;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ShareTaskService extends Service implements IRegisterIOTCListener {
	public static Object REC = new Object();
	private int mPlaybackChannel;
	private AVIOCTRLDEFs.STimeDay mEvtTime;
	private MyCamera mCamera;
	private CutTaskManager.CutTask mCurTask;
	private ActivityHelper mhelper;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private Runnable stopRecordRunnable = new Runnable() {

		@Override
		public void run() {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mhelper = new ActivityHelper(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command that finds tasks starts a new worker thread.
		if (CutTaskManager.hasTask()) {
			startCutTask();
		} else {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startCutTask() {

		new Thread() {
			public void run() {
				super.run();
				do {
					CutTaskManager.CutTask task = CutTaskManager.getTask();
					CutTaskManager.removeTask(task);
					doRecord(task);
					// When the device lookup fails, mCurTask is not this task, so the loop goes on
					// without waiting; continue still checks isEmpty.
					if (mCurTask != task) continue;
					synchronized (REC) {
						try {
							// Releases the REC monitor while blocked.
							REC.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} while (!CutTaskManager.isEmpty());
				stopSelf();
			};
		}.start();

	}

	private void doRecord(CutTaskManager.CutTask task) {
		DeviceInfo info = findDeviceInfo(task.UID);
		if (info == null) {
			notifyEndRecord();
			return;
		}
		mCamera = CameraManager.getCamera(info);
		CameraManager.OpenCamera(mCamera);
		mCurTask = task;

		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(task.startTime);

		// Calendar.MONTH counts from zero, hence the +1; seconds are fixed at 0, which rounds the
		// event time down to the minute.
		mEvtTime = new AVIOCTRLDEFs.STimeDay(AVIOCTRLDEFs.STimeDay.parseContent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), 0));
		LogHelper.d("evtTime", DateUtil.formatToNormalStyle(mEvtTime.getTimeInMillis()));
	}

	private void notifyEndRecord() {
		synchronized (REC) {
			// Wakes one waiting thread and has no effect if none is waiting.
			REC.notify();
		}
	}

	private DeviceInfo findDeviceInfo(String uid) {
		for (DeviceInfo info : UbiaApplication.myDeviceList) {
			// Calling equals on the task UID means a device with a null UID just does not match.
			if (uid.equals(info.UID)) {
				return info;
			}
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns null when the SD card is not valid; otherwise returns a path named by the task id
	 * under the cuttask folder, creating the folders but not the file.
	 */
	private String getFilePath(CutTaskManager.CutTask task) {
		String str_filepath = null;
		if (mhelper.isSDCardValid()) {
			File file_ubia_home_video_dir = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ubia/home/video/");
			File file = new File(file_ubia_home_video_dir.getAbsolutePath() + "/cuttask");
			if (!file_ubia_home_video_dir.exists()) {
				file_ubia_home_video_dir.mkdirs();
			}
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				String temp_name = file.getAbsoluteFile() + "/" + task.id;
				str_filepath = temp_name;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return str_filepath;
	}
}
