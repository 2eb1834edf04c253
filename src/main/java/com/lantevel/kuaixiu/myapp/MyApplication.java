/*
 * Application subclass that exposes itself and its context through static fields, installs a crash
 * handler, starts the database helper and keeps a list of open activities. onCreate must run
 * before the static helpers are used, because getInstance, getFileDir, getUploadFileDir and
 * imageMemoryCache read the fields it assigns. Activities are tracked through addActvity and
 * removeActvity, and exit finishes every activity still in the list.
 */
package com.lantevel.kuaixiu.myapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.exception.MyCrashHandler;
import com.lantevel.kuaixiu.log.Logger;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.imagedownload.ImageFileCache;
import com.lantevel.kuaixiu.utils.imagedownload.ImageMemoryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Returns null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return mInstance;
	}

	public static Context mContext;
	public static final String strKey="YOUR_API_KEY";		//  Key

	public static boolean m_bKeyRight = true;
	private List<Activity> records = new ArrayList<Activity>(); // 保存全部的Acitivity集合

	private static MyApplication mInstance = null;
	private static File cachFile;
	private static File upload;
	private static String fileDir;

	/**
	 * Creates a new cache instance on each call instead of reusing one.
	 */
	public static ImageMemoryCache imageMemoryCache() {
		return new ImageMemoryCache(mContext); // 内存缓存
	}

	public static ImageFileCache imageFileCache() {
		ImageFileCache file = new ImageFileCache();// 文件缓存
		return file;
	}

	public static String getFileDir() {
		// When storage is mounted, uses a folder named after the app_name_en string at the
		// external storage root; otherwise uses the app's internal cache directory. The folder is
		// created if missing.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			cachFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/"
					+ mContext.getString(R.string.app_name_en));
		} else {
			cachFile = mContext.getCacheDir();
		}
		if (!cachFile.exists()) {
			cachFile.mkdirs();// 创建外部存储卡路径
		}
		return cachFile.getAbsolutePath();
	}

	/**
	 * 文件上传路径
	 * 
	 * @return
	 */
	public static String getUploadFileDir() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			upload = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/"
					+ mContext.getString(R.string.app_name_en)
					+ "/upload/");
		} else {
			// Without mounted storage this is the cache directory itself, not an upload subfolder,
			// so it equals what getFileDir returns in that case.
			upload = mContext.getCacheDir();
		}
		if (!upload.exists()) {
			upload.mkdirs();
		}
		return upload.getAbsolutePath();
	}

	/**
	 * Sets the crash handler only on the thread that runs onCreate, then fills the static fields
	 * before DBUtils starts, so that setup can already use them.
	 */
	@Override
	public void onCreate() {

		// 异常捕获
		Thread.currentThread().setUncaughtExceptionHandler(
				MyCrashHandler.getInstance(getApplicationContext()));
		mContext = this;
		mInstance = this;
		DBUtils.getInstance(getApplicationContext());// 初始化db
		super.onCreate();
	}

	/**
	 * 添加Activity对象
	 * 
	 * @param activity
	 */
	public void addActvity(Activity activity) {
		records.add(activity);
		Logger.d(getClass().getName(), "Current Acitvity Size :"
				+ getCurrentActivitySize());

	}

	/**
	 * 删除Activity对象
	 * 
	 * @param activity
	 */
	public void removeActvity(Activity activity) {
		records.remove(activity);
		Logger.d(getClass().getName(), "Current Acitvity Size :"
				+ getCurrentActivitySize());
	}

	/**
	 * 关闭 保存的Activity
	 */
	public void exit() {
		// Finishes each recorded activity but leaves it in the list; entries are removed only
		// through removeActvity.
		for (Activity activity : records) {
			activity.finish();
		}
	}

	public int getCurrentActivitySize() {
		return records.size();
	}
}
