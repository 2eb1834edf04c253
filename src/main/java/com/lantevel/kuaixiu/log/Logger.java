/*
 * Sends each message to Android Logcat and also appends it, with a timestamp, to log.txt in the
 * directory that MyApplication.getFileDir() returns. Each public method passes the tag and text to
 * the matching android.util.Log call. It then hands the text, or the throwable's message, to
 * writeTOFile. The file is opened in append mode and closed on every call, so no writer stays open
 * between calls. MyApplication.mContext must already be set, because getFileDir reads it.
 */
package com.lantevel.kuaixiu.log;

import android.util.Log;

import com.lantevel.kuaixiu.myapp.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public final class Logger {
	public static final int LEVLE = 0;

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
		writeTOFile(msg);
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, msg, tr);
		writeTOFile(msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		writeTOFile(msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
		writeTOFile(msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		writeTOFile(msg);

	}

	public static void i(String tag, String msg, Throwable tr) {
		writeTOFile(msg);
		Log.i(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		writeTOFile(msg);
			Log.w(tag, msg);

	}

	public static void w(String tag, String msg, Throwable tr) {
		writeTOFile(msg);
			Log.w(tag, msg, tr);

	}

	public static void w(String tag, Throwable tr) {
		// Only the throwable's message reaches the file; getMessage() may be null, which the
		// concatenation in writeTOFile writes as the text null.
		writeTOFile(tr.getMessage());
			Log.w(tag, tr.getMessage(), tr);

	}

	public static void e(String tag, String msg) {
		writeTOFile(msg);
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
		writeTOFile(msg);

	}

	public static void e(String tag, Throwable tr) {
		Log.e(tag, tr.getMessage(), tr);
		writeTOFile(tr.getMessage());
	}

	public static void wtf(String tag, String msg) {
			writeTOFile(msg);
			Log.wtf(tag, msg);

	}

	public static void wtf(String tag, Throwable tr) {
			Log.wtf(tag, tr);
			writeTOFile(tr.getMessage());

	}

	public static void wtf(String tag, String msg, Throwable tr) {
			Log.wtf(tag, msg, tr);
			writeTOFile(msg);

	}

	// -------------------------------写到文件里
	private static void writeTOFile(String msg) {
		String logFile = MyApplication.getFileDir();
		File localFile = new File(logFile, "log.txt");
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added to print the usual month number.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int time = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		String mins = "";
		// Only minutes are zero-padded: hour 9, minute 5 prints as 9:05, while hour, day and month
		// print unpadded.
		if (min < 10) {
			mins = 0 + "" + min;
		} else {
			mins = min + "";
		}
		try (FileWriter fw = new FileWriter(localFile, true)) {
			String log = year + "-" + month + "-" + day + "  " + time + ":"
					+ mins + "-------" + msg + "\r\n";
			fw.write(log);
			fw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
