/*
 * Reads all images from the external MediaStore, newest modified first, and groups them into
 * ImageBucket lists by bucket id. Buckets keep the order in which their first image appears. One
 * process-wide instance holds the ContentResolver set by init and caches the built list.
 * getImagesBucketList rebuilds that list on refresh or after init has reset the flag. init has to
 * run before the first build, since the query uses cr.
 */
package com.lantevel.kuaixiu.utils.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lantevel.kuaixiu.bean.ImageBucket;
import com.lantevel.kuaixiu.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从系统媒体库读取图片，按相册(文件夹)分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	private List<ImageBucket> bucketList = new ArrayList<ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 初始化，之后第一次取相册时重新读取媒体库
	 */
	public void init(Context context) {
		cr = context.getContentResolver();
		hasBuildImagesBucketList = false;
	}

	/**
	 * 得到图片集
	 * 
	 * @param refresh
	 *            是否重新读取媒体库
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		return bucketList;
	}

	private void buildImagesBucketList() {
		// Insertion order follows the query's date order, so the first bucket is the one holding
		// the most recently modified image.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves an empty list, which still counts as built until the next refresh
		// or init.
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						// Only the first row of a bucket sets its display name.
						bucket.bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
					item.imagePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		// A new list each time, so a list returned before a rebuild is not changed by it.
		bucketList = new ArrayList<ImageBucket>(buckets.values());
		hasBuildImagesBucketList = true;
	}
}
