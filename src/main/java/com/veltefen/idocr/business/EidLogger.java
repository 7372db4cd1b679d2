/*
 * Routes SDK log text to a registered callback, to Logcat and optionally to a text file on
 * external storage, each gated by its own static switch. Exceptions go only to the callback.
 */
package com.veltefen.idocr.business;

import android.text.TextUtils;
import android.util.Log;

import com.veltefen.idocr.sdk.listener.EidLogCallBack;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EidLogger
{
	public static int logLevel=-1;
	public static int sequence =0;
	public static int USED=-1;
	public static int levelA=-1;
	public static boolean logEnabled;
	public static boolean callbackEnabled;
	public static EidLogCallBack logCallback;
	public static void logMessage(String s, int level) {
		if (TextUtils.isEmpty(s)) {
			return ;
		}
		// The callback only receives messages with a level of 0 or more, so with the default
		// logLevel of -1 nothing is forwarded.
		if (callbackEnabled&&logCallback!=null&&level>=0) {
			logCallback.onLog(s);
		}
		if (logEnabled) {
			// Logcat truncates long lines, so print in chunks.
			while (s.length() > 1994) {

				// For example, a 4000-character message prints as chunks of 1994, 1994 and 12
				// characters.
				String temp = s.substring(0,1994);
				Log.e("veltefen", temp);
				s = s.substring(1994);
			}

			Log.e("veltefen", s);
			try {
				// File writing runs only when both logEnabled and AppConfig.logToFile are set, and
				// any failure is swallowed.
				if (AppConfig.logToFile) {
					appendToLogFile(s);
				}

			}catch (Exception ex){

			}
		}


	}

	public static void appendToLogFile(String content)
	{

		ensureDirectory("/sdcard/veltefen");
		FileWriter filerWriter = null;
		BufferedWriter bufWriter = null;
		try
		{
			// hh gives a 12-hour clock with no AM/PM marker.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		 String
		str = formatter.format(curDate);
			 filerWriter = new FileWriter("/sdcard/veltefen/veltefenLog.txt", true);
			bufWriter = new BufferedWriter(filerWriter);
			// Each entry is the timestamp, "[]" and the text. The explicit "\n" plus newLine
			// leaves a blank line after every entry.
			content=str+"[]"+content;
			bufWriter.write(content+"\n");
			bufWriter.newLine();
			bufWriter.flush();
			bufWriter.close();
			filerWriter.close();
		}
		catch ( IOException e)
		{
		}
	}
	/**
	 * Exceptions skip Logcat and the file. They go only to the callback, with no level check.
	 */
	public static void logException(Exception ex){
		if (callbackEnabled&&logCallback!=null) {
			logCallback.onException(ex);
		}

	}

	public static void ensureDirectory(String path)
	{
		File file = new File(path);

		if (!file.exists())
		{
			// mkdir creates only the last directory level, so the parent must already exist.
			file.mkdir();
		}
	}

}
