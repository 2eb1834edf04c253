package com.lantevel.kuaixiu.exception;

import android.content.Context;

import com.lantevel.kuaixiu.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to the app's log (and its log file), then hands it on to the
 * handler that was in place before, so the usual crash handling still happens.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler instance;

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private MyCrashHandler(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized MyCrashHandler getInstance(Context context) {
		if (instance == null) {
			instance = new MyCrashHandler(context);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Logger.e("MyCrashHandler", "crash in " + thread.getName() + ":\n" + sw);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
