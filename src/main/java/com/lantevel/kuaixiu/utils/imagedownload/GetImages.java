/*
 * Looks up a bitmap for a URL in three tiers: the application's memory cache, then its file cache,
 * then an HTTP download. Each hit is written back into the faster tiers, so the next call for the
 * same URL stops earlier.
 */
package com.lantevel.kuaixiu.utils.imagedownload;

import android.graphics.Bitmap;
import android.widget.ProgressBar;

import com.lantevel.kuaixiu.myapp.MyApplication;

/**
 * 
 * 获取图片
 * 
 *
 */
public class GetImages {

	/**
	 * 下载图片的静态类
	 * 
	 * @param url
	 *            图片URL地址
	 * @return 返回Bitmap，失败-返回null。
	 *         <p>
	 *         说明：首先从内存中获取图片，其次去文件缓存中获取图片，最后从网络中获取。
	 * @see ImageGetFromHttp#downloadBitmapHttpUrlCon(String, ProgressBar) 从网络中获取图片
	 */
	public static Bitmap getBitmap(String url,ProgressBar mProgressBar) {
		// 从内存缓存中获取图片
		Bitmap result = MyApplication.imageMemoryCache().getBitmapFromCache(url);

		if (result == null) {
			// 文件缓存中获取
			result = MyApplication.imageFileCache().getImage(url);
			if (result == null) {
				// 从网络获取
				result = ImageGetFromHttp.downloadBitmapHttpUrlCon(url,mProgressBar);
				// A failed download returns null and is not cached, so a later call tries the
				// network again.
				if (result != null) {
					MyApplication.imageFileCache().saveBitmap(result, url);
					MyApplication.imageMemoryCache().addBitmapToCache(url, result);

				}
			} else {
				// 添加到内存缓存
				MyApplication.imageMemoryCache().addBitmapToCache(url, result);
			}
		}

		return result;
	}


}
