/*
 * Serves as the single process-wide cache front end. It routes string, image and page records to
 * DBCache and stream data to FileCache. The static initializer builds the one instance from
 * MyApplication.mContext, so that context must be set before this class is first touched. PageId
 * and KPI are shared static state: DBCache reads them when clearing, and FileCache increments KPI
 * on each stream read.
 */
package com.lantevel.kuaixiu.common.cache;

import android.content.Context;

import com.lantevel.kuaixiu.myapp.MyApplication;

import java.io.InputStream;

/**
 *
 * @Description 客户端通用缓存类,负责管理DBCache，FileCache
 * @File CacheHelper.java
 * 
 */
public class CacheHelper implements ICache {

	public static String PageId= "";
	public static Integer KPI=0;
	public static CacheHelper instance;
	static {
		if (instance == null) {
			instance = new CacheHelper(MyApplication.mContext);
		}
	}

	private DBCache mDBCache;
	private FileCache mFileCache;

	private CacheHelper(Context context) {
		init(context);
	}

	/**
	 * 缓存初始化方法
	 */
	public void init(Context context) {
		mFileCache = new FileCache(context);
		mDBCache = new DBCache(context);
	}

	/**
	 * 清除所有缓存
	 */
	@Override
	public void clear() {
		if (mFileCache != null)
			mFileCache.clear();
		if (mDBCache != null)
			mDBCache.clear();
	}

	@Override
	public String get(String key) {
		// String lookups and stores return null or do nothing for a null key (or null value on
		// set) instead of reaching the database; the image and page methods below pass their
		// arguments straight through without such checks.
		if (mDBCache != null && key != null) {
			return mDBCache.get(key);
		}

		return null;
	}
	
	public String get(String key, long expiredTime) {
		if (mDBCache != null && key != null) {
			return mDBCache.get(key, expiredTime);
		}

		return null;
	}
	
	public String[] imgget(String id,Integer size) {
		return mDBCache.imgget(id, size);
	}
	
	public void imgset(String id,Integer size,String md5) {
		mDBCache.imgset(id, size, md5);
	}
	
	public String[] pagegetmax() {
		return mDBCache.pagegetmax();
	}
	
	public void pageset(String pageid,Integer kpi,String content) {
		mDBCache.pageset(pageid, kpi, content);
	}

	public InputStream getInputStream(String key) {

		return (key == null) ? null : mFileCache.getInputStream(key);
	}

	@Override
	public void set(String key, String value) {
		if (mDBCache != null && key != null && value != null) {
			mDBCache.set(key, value);
		}
	}

	@Override
	public boolean setInputStream(String key, InputStream ins) {
		return (ins != null && mFileCache != null) ? mFileCache.setInputStream(
				key, ins) : false;
	}
}
