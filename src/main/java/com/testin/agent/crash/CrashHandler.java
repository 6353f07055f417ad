/*
 * Captures crashes and developer-submitted reports and delivers them to the crash endpoint,
 * falling back to local storage when the device is offline or the upload fails. The singleton
 * remembers the previous default uncaught-exception handler so that uncaughtException can pass
 * crashes on after reporting. Submissions run on a ReportThread; the synchronous path polls the
 * crashReported flag, which sendCrashRecord and ReportThread set when they finish.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import com.testin.agent.base.Logger2;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.config.AppConfig;
import com.testin.agent.util.NetworkUtil2;
import com.testin.agent.util.ReportBuilder;
import com.testin.agent.util.StackTraceUtil;
import com.testin.agent.storage.CrashRecord;
import com.testin.agent.storage.StartDao;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
  	static private CrashHandler instance;

	Context 					context;
	private Thread.UncaughtExceptionHandler		defaultHandler;
	/**
	 * Completion flag polled by submitCrashSync; set true on every exit path of sendCrashRecord
	 * and by ReportThread after saving locally.
	 */
	boolean crashReported = false;
	boolean exceptionReported = false;
	/**
	 * Guards against a second uncaught exception arriving during or after the first report.
	 */
	private boolean uncaughtHandled = false;

	/**
	 * Singleton Pattern
	 * @param context
	 */
	public static CrashHandler getInstance(Context context) {
		// Lazy creation; later calls ignore their context argument and return the first instance.
		if (instance == null) {
			instance = new CrashHandler(context);
		}
		return instance;
	}
	
	private CrashHandler(Context context) {
		this.context 	= context;

		// 获取系统默认的UncaughtException处理器
		saveDefaultHandler();

	}

	/**
	 * 保存默认的异常处理器
	 */
	private void saveDefaultHandler() {
		// Captured once at construction, so it is whatever handler was installed before this
		// object existed.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 根据记录类型发送不同类型的记录
	 */
	void sendCrashRecord(CrashRecord crashRecord) {
		ReportPayload crashPayload = new ReportPayload();
		JSONArray payloadArray = new JSONArray();

		StartDao mStartDao = new StartDao(context);

		// Fetched before the network check so a successful upload can carry the most recent start
		// record alongside the crash.
		ReportPayload startPayload = mStartDao.getLatestStart();
		if (!NetworkUtil2.isNetworkAvailable(context)) {
			// When offline, the record is only cached, for CacheUploader to send later.
			ReportBuilder.saveRecord(context, crashRecord);
			Logger2.debug("TesetinCrashHandler", "Current network is disconnected or disabled");

			crashReported = true;

			return;
		}
		//发送出错信息，成功则删除缓存，失败则remain++
		switch (Integer.valueOf(crashRecord.getType())) {
			case 10:
				crashPayload.setType("submit");
				crashPayload.setContent(ReportBuilder.buildSubmitContent(crashRecord));
				break;
			case 11:
				crashPayload.setType("exception");
				crashPayload.setContent(ReportBuilder.buildExceptionContent(crashRecord));
				break;
			default:
		}
		// 确保第一个元素为 crash，第二个为 start
		payloadArray.put(crashPayload.toJson());
		if (null != startPayload)
			payloadArray.put(startPayload.toJson());
		try {
			StackTraceUtil.setTimestamp(null);
			int timeout = AppConfig.getTimeout(context);
			String result = HttpPoster.post(NetworkUtil2.buildUrl("/cpi/crash")
					, payloadArray.toString(), "submore", timeout);
			// An empty reply means HttpPoster hit an HTTP or I/O failure, so the record is cached;
			// the finally block still sets crashReported.
			if (TextUtils.isEmpty(result)) {
				ReportBuilder.saveRecord(context, crashRecord);

				return;
			}
			JSONObject jsonObject = new JSONObject(result);
			int r = jsonObject.getInt("en");

			switch (r) {
				case 0:
					//成功的话，就删除一次
					if (startPayload != null) {
						// Only the start record needs removing on success, because the crash
						// record was never stored.
						mStartDao.deleteStartRecord(-1);
					}
					break;
				default:
					//失败的话，就是一次缓存store
					ReportBuilder.saveRecord(context, crashRecord);
					if (startPayload != null) {
						// On failure the crash is cached and the start record's upload counter is
						// increased.
						mStartDao.incrementStartUpload(-1);
					}
			}
		} catch (Exception e) {
			// Also catches JSON errors such as a reply without en; the record is cached and the
			// exception itself is sent to the catch endpoint.
			ReportBuilder.saveRecord(context, crashRecord);

			reportException(e);

			return;
		} finally {
			crashReported = true;
		}
	}

	/**
	 * 上传异常信息
	 */
	public static void reportException(Exception e) {
		// Best effort: any failure while building or posting the report is only logged, so callers
		// never see an exception.
		try {
			JSONObject jsonObject = new JSONObject();

			String exType = StackTraceUtil.getStackTrace(e);
			jsonObject.put("et", exType);
			String data = jsonObject.toString();

            // Sent with upload type sdkcatch and a fixed 30 s timeout; the response is ignored.
            HttpPoster.post(NetworkUtil2.buildUrl("/cpi/crash"), data, "sdkcatch", 30 * 1000);
		} catch (Exception ex) {
			Logger2.error("TesetinCrashHandler", "Exception: " + ex.toString());
		}
	}

	//同步调用的接口
	public void submitCrashSync(int type, String reason, String content) {
		if (context == null)
			reportException(new Exception("mContext is null"));
		else {
			//每次调用都需要重新设置时间
			StackTraceUtil.setTimestamp(null);
			//在新线程上报，本线程阻塞等待上报完成
			crashReported = false;
			ReportThread rt = new ReportThread(this, type, reason, content);
			rt.start();

			// Busy-waits in 1 ms sleeps until the report thread signals completion.
			while (crashReported != true) {
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					reportException(e);
				}
			}
		}
	}

	//异步调用的接口
	public void submitCrashAsync(int type, String reason, String content) {
		if (context == null)
			return;

		// Returns without reporting once exceptionReported is true.
		if(exceptionReported){
            Logger2.error("TesetinCrashHandler", "Exception info is reported");

			return;
		}
		//每次调用都需要重新设置时间
		StackTraceUtil.setTimestamp(null);

		ReportThread pt = new ReportThread(this, type, reason, content);
		pt.start();
	}

	/**
	 * 已上报过崩溃则结束进程，否则上报后交给默认处理器
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
        // Any later uncaught exception ends the process immediately, without another report.
        if (uncaughtHandled) {
            Logger2.error("TesetinCrashHandler", "Crash info is reported");

            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            uncaughtHandled = true;
            //等价于本线程的执行上报
            submitCrashSync(0, StackTraceUtil.getStackTrace(ex), "");
            // Called only after the synchronous report returns, so the default crash handling
            // follows the upload or local save.
            defaultHandler.uncaughtException(thread, ex);
        }
	}
}
