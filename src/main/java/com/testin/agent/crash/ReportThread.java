/*
 * Background thread that turns one submission into a CrashRecord and, depending on the configured
 * report mode, uploads it through CrashHandler or saves it locally.
 */
package com.testin.agent.crash;

import com.testin.agent.config.AppConfig;
import com.testin.agent.util.ReportBuilder;
import com.testin.agent.storage.CrashRecord;

//交给线程来进行阻塞上报
class ReportThread extends Thread {
	final CrashHandler crashHandler;
	private final String message;
	private final String title;
	private final int type;

	ReportThread(CrashHandler crashHandler, int type, String title, String message) {
		this.crashHandler = crashHandler;
		this.type = type;
		this.title = title;
		this.message = message;
	}

	@Override
	public void run() {  
        // CrashHandler passes its reason as title and its content as message.
        CrashRecord crashRecord = ReportBuilder.createRecord(crashHandler.context, type, 10, "", title, message);

		//根据上报模式选择上传或存本地
		switch (AppConfig.getReportMode(crashHandler.context)) {
			case 0:
				crashHandler.sendCrashRecord(crashRecord);
				break;
			case 1:
				try {
					ReportBuilder.saveRecord(crashHandler.context, crashRecord);
				} catch (Exception e) {
					CrashHandler.reportException(e);
				} finally {
					// Signals the waiting submitCrashSync whether or not the save succeeded.
					crashHandler.crashReported = true;
				}
                break;
            default:
                break;
		}
		// Does nothing, because no Runnable was given to the Thread constructor.
		super.run();  
    }
  
}
