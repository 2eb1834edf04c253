package com.lantevel.kuaixiu.utils;

import android.content.Context;

import com.lantevel.kuaixiu.db.utils.FinalDb;

/** The app's one database, opened on the application context. */
public class DBUtils {
	private static final String DB_NAME = "kuaixiu.db";
	private static FinalDb db;
	private static Context appContext;

	public static synchronized FinalDb getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (db == null || appContext != app) {
			appContext = app;
			db = new FinalDb(app, DB_NAME);
		}
		return db;
	}
}
