/*
 * Gates Android logging behind the static isLog switch and, for the d overloads, can send output
 * to a text file on external storage instead when isLogWriteToFile is set. The one- and
 * two-argument overloads prefix the message with the caller's file, method, line and thread id
 * from getLogInfo, then delegate to the three-argument form, which builds a tag from ROOT_TAG, tag
 * and method. The tipOutPut methods log to fixed tags without caller details.
 */
package com.sylato.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHelper
{
    private static final String ROOT_TAG = "LogHelper";
    public static boolean isLog = false;
    public static boolean isLogWriteToFile = false;
    private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss  ");

    /**
     * Appends one entry to logcat/myLog.txt under external storage, creating the folder if needed;
     * each entry is the timestamp, ' --- ', the text and two CRLF pairs, one added here and one at
     * the write. Any failure is silently dropped.
     */
    private static void writeTofile(String logText)
    {
        logText += "\r\n";
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        try
        {
            String fileSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logcat/";
            File path = new File(fileSavePath);
            if (!path.exists())
            {
                path.mkdirs();
            }

            // 创建FileOutputStream对象,文件不存在的时候会自动创建
            FileOutputStream fos = new FileOutputStream(fileSavePath + "myLog.txt", true);

            // 写入
            fos.write((time + " --- " + logText.toString() + "\r\n").getBytes());

            // 关闭文件输出流
            fos.flush();
            fos.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns 0 only when the message goes to logcat; the file branch and disabled logging both
     * return -1.
     */
    public final static int d(String tag, String method, String msg)
    {
		if (isLog)
		{
	        if (isLogWriteToFile)
	        {
	            String tagStr = ROOT_TAG + " " + tag + " " + method;
	            // File entries carry the full tag inside the text, whereas on logcat it becomes
	            // the entry's tag.
	            String writeStr = tagStr + msg + "     " + Thread.currentThread();
	            writeTofile(writeStr);
	        }
	        else
	        {
	            String tagStr = ROOT_TAG + " " + tag + " " + method;
	            String writeStr = msg + "     " + Thread.currentThread();
	            Log.d(tagStr, writeStr);
	            return 0;
	        }
		}
        return -1;
    }

    public final static int d(String tag, String msg)
    {
    	if (isLog)
		{
	        if (isLogWriteToFile)
	        {
	            String writeStr = tag + getLogInfo(msg) + "      " + Thread.currentThread();
	            writeTofile(writeStr);
	        }
	        else
	        {
	            // getLogInfo is called here, directly inside the public overload, so that frame 2
	            // of its stack is the original caller.
	            return d(tag, "", getLogInfo(msg) + "      " + Thread.currentThread());
	        }
	        
		}
        return -1;
    }

    public final static int d(String msg)
    {
    	if (isLog)
		{
	        if (isLogWriteToFile)
	        {
	            String writeStr = getLogInfo(msg) + "      " + Thread.currentThread();
	            writeTofile(writeStr);
	        }
	        else
	        {
	            // With an empty tag and method, the logcat tag becomes ROOT_TAG followed by two
	            // spaces.
	            return d("", "", getLogInfo(msg) + "      " + Thread.currentThread());
	        }
	        
		}
        return -1;
    }

    public final static int i(String tag, String method, String msg)
    {
		if (isLog)
		{
			String tagStr = ROOT_TAG + " " + tag + " " + method;
			Log.i(tagStr, msg + "     " + Thread.currentThread());
			return 0;
		}
        return -1;
    }

    public final static int i(String tag, String msg)
    {
    	if (isLog)
		{
			return i(tag, "", getLogInfo(msg));
		}
        return -1;
    }

    public final static int e(String tag, String method, String msg)
    {
		if (isLog)
		{
			String tagStr = ROOT_TAG + " " + tag + " " + method;
			Log.e(tagStr, msg + "     " + Thread.currentThread());
			return 0;
		}
        return -1;
    }

    /**
     * Has no isLog check of its own; the three-argument e applies the gate, so getLogInfo still
     * runs while logging is off.
     */
    public final static int e(String tag, String msg)
    {
        return e(tag, "", getLogInfo(msg) + "     " + Thread.currentThread());
    }

    public final static int v(String tag, String method, String msg)
    {
    	if (isLog)
		{
			String tagStr = ROOT_TAG + " " + tag + " " + method;
			// Unlike i and e, verbose output gets no thread suffix and returns Log.v's result
			// instead of 0.
			return Log.v(tagStr, msg);
		}
        return -1;
    }

    public final static int v(String tag, String msg)
    {
    	if (isLog)
		{
			return v(tag, "", getLogInfo(msg));
		}
        return -1;
    }

    public final static String getLogInfo(String logMsg)
    {
        // Frame 0 is getLogInfo and frame 1 the LogHelper overload that called it, so frame 2 is
        // that overload's caller; calling getLogInfo from any other depth reports the wrong
        // location.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
        return String.format(
                "com.example.viewer  File:%s, Function:%s, Line:%d, ThreadId:%d, %s", 
                traceElement.getFileName(), 
                traceElement.getMethodName(), 
                traceElement.getLineNumber(),
                Thread.currentThread().getId(), 
                logMsg);
    }
    
    /**
     * The tipOutPut methods ignore isLogWriteToFile and write only to logcat while isLog is set.
     */
    public final static void tipOutPut(String tag, String msg)
    {
    	if (isLog)
		{
			Log.i("Tip", tag + " ------ " + msg);
		}
	}
    
    public final static void tipOutPut_w(String tag, String msg)
    {
    	if (isLog)
		{
			Log.w("Tip", tag + " ------ " + msg);
		}
	}
    
    public final static void tipOutPut_frame(String tag, String msg)
    {
    	if (isLog)
		{
			// Uses the caller's tag directly, while the other tip methods use a fixed tag and put
			// tag into the message.
			Log.i(tag, " ------ " + msg);
		}
	}
    
    public final static void tipOutPut_Audio(String tag, String msg)
    {
    	if (isLog)
		{
			Log.i("Audio", tag + " ------ " + msg);
		}
	}
    
    public final static void tipOutPut_Talk(String tag, String msg)
    {
    	if (isLog)
		{
			Log.i("Talk", tag + " ------ " + msg);
		}
	}

    public final static void tipOutPut_FrameChange(String tag, String msg)
    {
        if (isLog)
        {
            Log.i("FrameChange", tag + " ------ " + msg);
        }
    }
    public final static void tipOutPut_FrameSuccess(String tag, String msg)
    {
    	if (isLog) 
    	{
    		Log.i("FrameSuccess", tag + " ------ " + msg);
		}
	}
    
    public final static void tipOutPut_ReviceVideo(String tag, String msg)
    {
    	if (isLog) 
    	{
    		Log.i("FrameRevice", tag + " ------ " + msg);
		}
	}
    
    public final static void tipOutPut_NWTraffic(String tag, String msg)
    {
        if (isLog) 
        {
            Log.i("NWTraffic", tag + " ------ " + msg);
        }
    }
}
