/*
 * Uploads locally cached start reports and crash records to the crash endpoint on a background
 * executor. Records are deleted when the server accepts them, or have their upload counters
 * increased when it does not. create stores a fresh instance in the static field, and start
 * schedules that instance's run at a fixed three-second rate. run performs one upload pass, starts
 * first and then crashes, and then stopUploader cancels the schedule, so each start normally
 * yields one pass. A single static ReentrantLock guards creation, scheduling, stopping and the
 * upload pass; because it is reentrant, run can call stop while already holding it.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.testin.agent.base.Logger2;
import com.testin.agent.model.ReportPayload;
import com.testin.agent.util.NetworkUtil2;
import com.testin.agent.util.ReportBuilder;
import com.testin.agent.storage.CrashDao;
import com.testin.agent.storage.CrashRecord;
import com.testin.agent.storage.StartDao;

public class CacheUploader implements Runnable {
	
	private static ReentrantLock			lock 				= new ReentrantLock();
	static private CacheUploader 			instance;	
	private Context							context;
	private ScheduledExecutorService 		executor;
	/**
	 * Set by schedule and cleared by stop; run does nothing while it is false, and schedule will
	 * not schedule a second task while it is true.
	 */
	private AtomicBoolean					running 			= new AtomicBoolean(false);
	/**
	 * Handle from scheduleAtFixedRate, kept so stop can cancel further runs.
	 */
	private ScheduledFuture					scheduledTask;
	
	
	public CacheUploader(Context context) {
		this.context	= context;
		// One worker thread, so scheduled passes never overlap each other.
		executor 		= Executors.newSingleThreadScheduledExecutor();	
	}
	
	/**
	 * 创建缓存上传器
	 */
	public static CacheUploader create(Context context) {
		
		lock.lock();
		
		try {	
			// Each call replaces the static instance; start, run and stopUploader all act on
			// whichever instance was created last, not on the receiver.
			instance = new CacheUploader(context);
		} finally {
			lock.unlock();
		}
		
		return instance;
	}
	
	private void stop(boolean mayInterruptIfRunning) {
		if (!running.get()) {
			Logger2.debug("TestinCacheUploader", "CacheUploader is stopped");
		} else {
			lock.lock();
	
			try {
				instance.running.set(false);
		
				// Cancelling stops all future periodic runs; with interrupt set to true and a call
				// coming from run itself, the executor thread is also marked interrupted.
				instance.scheduledTask.cancel(mayInterruptIfRunning);		
	
				Logger2.debug("TestinCacheUploader", "CacheUploader stopped");
			} finally {
				lock.unlock();
			}		
		}
	}
	
	/**
	 * Returns true only when the server replies with a non-empty JSON body whose en field is 0. An
	 * empty reply, which HttpPoster returns on any HTTP or I/O failure, yields false, while a body
	 * lacking en throws JSONException to the caller.
	 */
	private static boolean sendPayload(Context mContext, String payload) throws JSONException {
		boolean sendSuccess = false;
		String result = HttpPoster.post(NetworkUtil2.buildUrl("/cpi/crash")
				, payload, "submore", 30 * 1000);
		if (TextUtils.isEmpty(result))
			return sendSuccess;
		JSONObject jsonObject = new JSONObject(result);
		int r = jsonObject.getInt("en");
		if (r == 0)
			sendSuccess = true;
		return sendSuccess;
	}

	public static void stopUploader() {
		if (instance != null)		
			instance.stop(true);
	}
	
	/**
	 * Static one-shot variant that uploads only the records getCrashes returns, all labelled as
	 * exception payloads, and resolves them with deleteCrashes or incrementUploadCount rather than
	 * the all-record methods used by uploadCrashCache.
	 */
	public static void uploadExceptionCache(Context mContext) throws JSONException {
		CrashDao _CacheCrash = new CrashDao(mContext);
		List<CrashRecord> crashRecords = _CacheCrash.getCrashes();
		if (crashRecords.size() <= 0)
			return;

		JSONArray payloadArray = new JSONArray();
		for (CrashRecord crashRecord : crashRecords) {
			String crashContent = ReportBuilder.buildExceptionContent(crashRecord);
			ReportPayload reportPayload = new ReportPayload();
			reportPayload.setType("exception");
			reportPayload.setContent(crashContent);
			payloadArray.put(reportPayload.toJson());
		}
		String payloads = payloadArray.toString();
		if (!TextUtils.isEmpty(payloads)) {
			//上传失败 就 +1，成功就直接删除不管
			if (sendPayload(mContext, payloads))
				_CacheCrash.deleteCrashes();
			else
				_CacheCrash.incrementUploadCount();
		}
	}

	private void schedule() {
		if (running.get()) {
			Logger2.info("TestinCacheUploader", "CacheUploader is running");
		} else {
			running.set(true);
	
			// Zero initial delay, so the first pass starts at once; further passes follow every
			// 3000 ms until stop cancels the task.
			scheduledTask = executor.scheduleAtFixedRate(this, 0, 3 * 1000, TimeUnit.MILLISECONDS);		
		}				
	}	
	
	private void uploadCrashCache() throws JSONException {
		CrashDao _CacheCrash = new CrashDao(context);
		List<CrashRecord> crashRecords = _CacheCrash.getAllCrashes();
		if (crashRecords.size() <= 0)
			return;

		JSONArray payloadArray = new JSONArray();
		for (CrashRecord crashRecord : crashRecords) {
			String crashContent = "";
			String payloadType = "";
			ReportPayload reportPayload = new ReportPayload();
			// Type 10 records become submit payloads and type 11 records become exception
			// payloads; any other type still adds an entry, with empty type and content strings.
			switch (Integer.valueOf(crashRecord.getType())) {
				case 10:
					payloadType = "submit";
					crashContent = ReportBuilder.buildSubmitContent(crashRecord);
					break;
				case 11:
					payloadType = "exception";
					crashContent = ReportBuilder.buildExceptionContent(crashRecord);
					break;
				default:
			}
			reportPayload.setType(payloadType);
			reportPayload.setContent(crashContent);
			payloadArray.put(reportPayload.toJson());
		}
		String payloads = payloadArray.toString();
		if (!TextUtils.isEmpty(payloads)) {
			//上传失败 就 +1，成功就直接删除不管
			if (sendPayload(context, payloads))
				_CacheCrash.clearAll();
			else
				_CacheCrash.incrementAllUploadCount();
		}
	}
	
	private void uploadReportCache() throws JSONException {
		StartDao _CacheStart =  new StartDao(context);
		// Start records are already stored as ReportPayload objects, so they are serialized
		// directly without going through ReportBuilder.
		List<ReportPayload> payloads = _CacheStart.getAllStarts();
		if (payloads.size() <= 0)
			return;

		JSONArray payloadArray = new JSONArray();
		for (ReportPayload payload : payloads) {
			payloadArray.put(payload.toJson());
		}
		String payloadsStr = payloadArray.toString();
		if (!TextUtils.isEmpty(payloadsStr)) {
			//上传失败 就 +1，成功就直接删除不管
			if (sendPayload(context, payloadsStr))
				_CacheStart.clearStarts();
			else
				_CacheStart.incrementAllStartUpload();
		}
	}
	
	// ====================== Public ======================
	public void start() {
		// Schedules the static instance rather than this object, and does nothing when create has
		// never been called.
		if (instance != null) {
			lock.lock();
	
			try {
				instance.schedule();
	
				Logger2.debug("TestinCacheUploader", "CacheUploader started");
			} finally {
				lock.unlock();
			}			
		}

	}
    // ========================================= Interface =========================================
    @Override
    public void run() {  

    	// Skips the whole pass once stop has cleared the flag.
    	if (instance.running.get()) {
    		
    		lock.lock();
    		
    		try {
	    		if (NetworkUtil2.isNetworkAvailable(context)) {
	    		   	try {
						// Start reports go first, each upload in its own try block so that a
						// failure in one does not prevent the other.
						uploadReportCache();
					} catch (Exception e) {
                        Logger2.error("TestinCacheUploader", "an error occured, because" + e.toString());
					}

                    try {
						uploadCrashCache();
					} catch (Exception e) {
                        Logger2.error("TestinCacheUploader", "an error occured, because" + e.toString());
					}
	    		    
	    		    // Stops after a single pass whether or not the uploads succeeded; offline
	    		    // passes stop too, leaving the cache in place for the next start.
	    		    stopUploader();
	    		} else {
                    Logger2.log("Current network is disconnected or disabled");
	    		    stopUploader();
	    		}
	    		
    		} finally {
    			lock.unlock();
    		}
    	}
    }  
       
}
