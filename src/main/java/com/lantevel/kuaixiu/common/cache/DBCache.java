/*
 * Caches data in three SQLite tables of one database file in the app cache directory: string
 * entries, image size and MD5 records, and page content scored by a KPI. Every public data method
 * is synchronized and opens its own connection through openR or openW, then closes it before
 * returning. Those helpers create the file and tables first when the file is missing. Writes check
 * for an existing row, then update or insert inside a transaction. clear prunes rows by age and by
 * KPI, using the static PageId and KPI held on CacheHelper.
 */
package com.lantevel.kuaixiu.common.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.InputStream;

/**
 * 
 * @Description 基于SQLite数据库的缓存类
 * @File DBCache.java
 * 
 */
public class DBCache implements ICache {

	private Context mContext = null;

	private String mDataBaseName = null;

	// 表名
	private static final String S_CACHE_TABENAME = "cache";
	
	private static final String IMG_CACHE_TABENAME = "imgcache";
	
	private static final String PAGE_CACHE_TABENAME = "pagecache";

	public DBCache(Context context) {
		super();
		mContext = context;
		// The database sits in the app cache directory, which the system may empty; openR and
		// openW recreate file and tables on next use.
		mDataBaseName = mContext.getCacheDir().getAbsolutePath() + "/dbcache.db";
	}

	@Override
	public synchronized String get(String key) {
		// Passing 0 disables the age filter in get(key, expiredTime), so an entry is returned
		// however old it is.
		return get(key, 0);
	}

	@Override
	public synchronized void set(String key,String value) {
		String[] columns = { "objectkey", "objectvalue" };
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = openW();
			// Lookup and write share one transaction: if anything throws, setTransactionSuccessful
			// is skipped, endTransaction in finally rolls the write back, and the exception is
			// only printed.
			db.beginTransaction();
			cur = db.query(S_CACHE_TABENAME, columns, "objectkey=?",
					new String[] { key }, null, null, null);

			// An existing key gets its value replaced and inserttime reset to now, which restarts
			// its age for expiry checks and for the three-day prune in deleteDB.
			if (cur.moveToFirst()) {
				cur.close();
				// 有缓存
				db.execSQL("update " + S_CACHE_TABENAME + " set objectvalue =?,"
						+ "inserttime=datetime('now') "
						+ "where objectkey=? ", new String[] {value, key });
			} else {
				// 没有缓存
				cur.close();
				db.execSQL("insert into " + S_CACHE_TABENAME
						+ " (objectkey,objectvalue,inserttime)"
						+ "values(?,?,datetime('now')) ", new String[] { key,
						value });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	@Override
	public synchronized void imgset(String id, Integer size, String md5) {
		String[] columns = { "imgid", "size","md5" };
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = openW();
			db.beginTransaction();
			cur = db.query(IMG_CACHE_TABENAME, columns, "imgid=?",
					new String[] { id }, null, null, null);

			// imgid is the primary key, so each image keeps one row; an update overwrites size and
			// md5 and restarts the row's age for the seven-day prune.
			if (cur.moveToFirst()) {
				cur.close();
				// 有缓存
				db.execSQL("update " + IMG_CACHE_TABENAME + " set size =?,md5=?,"
						+ "inserttime=datetime('now') "
						+ "where imgid=? ", new Object[] {size,md5,id});
			} else {
				// 没有缓存
				cur.close();
				db.execSQL("insert into " + IMG_CACHE_TABENAME
						+ " (imgid,size,md5,inserttime)"
						+ "values(?,?,?,datetime('now')) ", new Object[] { id,size,md5 });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	@Override
	public synchronized void pageset(String pageid, Integer kpi, String content) {
		String[] columns = { "pageid", "kpi","content" };
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = openW();
			db.beginTransaction();
			cur = db.query(PAGE_CACHE_TABENAME, columns, "pageid=?",
					new String[] { pageid }, null, null, null);

			// An existing page only gets kpi and inserttime updated; the content argument is not
			// written on update.
			if (cur.moveToFirst()) {
				cur.close();
				// 有缓存
				db.execSQL("update " + PAGE_CACHE_TABENAME + " set kpi =?,"
						+ "inserttime=datetime('now') "
						+ "where pageid=? ", new Object[] {kpi,pageid});
			} else {
				// 没有缓存
				cur.close();
				// Null content with no stored row writes nothing, which lets deleteDB bump only a
				// page that already exists; returning here skips setTransactionSuccessful, so
				// endTransaction closes the empty transaction.
				if(content == null)
					return;
				db.execSQL("insert into " + PAGE_CACHE_TABENAME
						+ " (pageid,kpi,content,inserttime)"
						+ "values(?,?,?,datetime('now')) ", new Object[] { pageid,kpi,content });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	@Override
	public synchronized String get(String key, long expiredTime) {
		String value = null;
		String[] columns = { "objectvalue" };
		String selection = "objectkey=? ";
		// expiredTime is in seconds and is compared with the row age from strftime('%s'). Example:
		// with expiredTime 3600 and a row written 7200 seconds ago, 7200 <= 3600 is false, no row
		// matches, and null is returned.
		if (expiredTime > 0) {
			selection += "and (strftime('%s','now') - strftime('%s',inserttime))<="
					+ expiredTime;
		}
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = openR();
			cur = db.query(S_CACHE_TABENAME, columns, selection,
					new String[] { key }, null, null, null);
			if (cur.moveToFirst()) {
				value = cur.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return value;
	}
	
	@Override
	public synchronized String[] imgget(String id, Integer size) {
		// Result is [md5, flag]; when no row exists for the id both elements stay null.
		String[] value = new String[2];
		String[] columns = { "md5", "size" };
		String selection = "imgid=? ";
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = openR();
			cur = db.query(IMG_CACHE_TABENAME, columns, selection,
					new String[] { id }, null, null, null);
			if (cur.moveToFirst()) {
				value[0] = cur.getString(0);
				// The flag is "false" when the stored size already reaches the requested size and
				// "true" when it is smaller: stored 500 and requested 800 gives "true".
				if(cur.getInt(1)>=size){
					value[1]="false";
				}else{
					value[1]="true";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return value;
	}

	@Override
	public synchronized String[] pagegetmax() {
		String kpi = null;
		String content = null;
		String pageid = null;
		// Two queries: first max(kpi) over all pages, then rows whose kpi equals it; if several
		// rows share that kpi, the first one the cursor returns is used.
		String[] columns = { "max(kpi)" };
		String[] rcolumns = { "pageid","content" };
		String selection = "kpi = ? ";
		Cursor kcur = null;
		Cursor pcur = null;
		SQLiteDatabase db = null;
		try {
			db = openR();
			//获得最大的KPI值
			kcur = db.query(PAGE_CACHE_TABENAME, columns, null,
					null, null, null, null);
			if (kcur.moveToFirst()) {
				kpi = kcur.getString(0);
			}
			if(kpi != null){
				pcur = db.query(PAGE_CACHE_TABENAME, rcolumns, selection,	
						new String[] { kpi }, null, null, null,null);
				if (pcur.moveToFirst()) {
					content = pcur.getString(1);
					pageid = pcur.getString(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (kcur != null) {
				kcur.close();
			}
			if (pcur != null) {
				pcur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// A miss, or content of 10 characters or fewer, yields two empty strings instead of null,
		// so callers get a two-element array in every case.
		return (pageid == null || content == null || content.length() <= 10 ) ? new String[]{"","" } : new String[]{pageid,content };
	}
	
	@Override
	public synchronized void clear() {
		deleteDB();
	}

	/**
	 * 创建数据库和表
	 */
	private void openOrCreateDatabase() {
		// Neither objectkey nor pageid is declared unique; set and pageset keep one row per key
		// only by querying before they insert.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mDataBaseName, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		String sqlStrCache = "CREATE TABLE IF NOT EXISTS " + S_CACHE_TABENAME
				+ " (objectkey VARCHAR,"
				+ "objectvalue VARCHAR ,"
				+ "inserttime  TIMESTAMP default "
				+ "(datetime('now', 'unixepoch','localtime')) " + ");";
		db.execSQL(sqlStrCache);
		
		String sqlImgCache = "CREATE TABLE IF NOT EXISTS " + IMG_CACHE_TABENAME
				+ " (imgid VARCHAR PRIMARY KEY,"
				+ "size Integer ,"
				+ "md5 VARCHAR,"
				+ "inserttime  TIMESTAMP default "
				+ "(datetime('now', 'unixepoch','localtime')) " + ");";
		db.execSQL(sqlImgCache);
		
		String sqlPageCache = "CREATE TABLE IF NOT EXISTS " + PAGE_CACHE_TABENAME
				+ " (pageid VARCHAR,"
				+ "kpi Integer default 0,"
				+ "content VARCHAR,"
				+ "inserttime  TIMESTAMP default "
				+ "(datetime('now', 'unixepoch','localtime')) " + ");";
		db.execSQL(sqlPageCache);
		db.close();
	}

	/**
	 * 返回一个可读的数据库
	 */
	private SQLiteDatabase openR() {
		File f = new File(mDataBaseName);
		if (!f.exists()) {
			openOrCreateDatabase();
		}
		return SQLiteDatabase.openDatabase(mDataBaseName, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * 返回一个可写的数据库
	 */
	private SQLiteDatabase openW() {
		File f = new File(mDataBaseName);
		if (!f.exists()) {
			openOrCreateDatabase();
		}
		return SQLiteDatabase.openDatabase(mDataBaseName, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	private void deleteDB() {
		SQLiteDatabase db = null;
		try {
			db = openW();
			// 清除3天前的缓存
			db.delete(S_CACHE_TABENAME, "(strftime('%s','now') - strftime('%s',inserttime))>=259200", null);

			// 清除7天前的图片缓存
			String sqlImgCache = "delete from " + IMG_CACHE_TABENAME
					+ " where (strftime('%s','now') - strftime('%s',inserttime))>=604800;";
			db.execSQL(sqlImgCache);
			//清除非最大KPI的缓存
			pageset(CacheHelper.PageId,CacheHelper.KPI,null);
			String[] pages = { String.valueOf(CacheHelper.KPI)};
			db.delete(PAGE_CACHE_TABENAME, " kpi < ? ", pages);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	@Override
	public boolean setInputStream(String key, InputStream ins) {
		return true;
	}

	@Override
	public InputStream getInputStream(String key) {
		return null;
	}
	
}
