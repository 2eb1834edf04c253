/*
 * Stores and loads bitmaps as PNG files in an imagecache folder under the app's file directory,
 * naming each file from the URL. getImage returns null when no file exists or decoding fails.
 * saveBitmap overwrites any earlier file for the same URL.
 */
package com.lantevel.kuaixiu.utils.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lantevel.kuaixiu.myapp.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmaps by URL as PNG files in the app's folder, under imagecache/. */
public class ImageFileCache {
	private final File dir;

	public ImageFileCache() {
		dir = new File(MyApplication.getFileDir(), "imagecache");
		// Creates the folder and its parents if absent, so saves can open files in it.
		dir.mkdirs();
	}

	public Bitmap getImage(String url) {
		File f = file(url);
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	public void saveBitmap(Bitmap bitmap, String url) {
		if (bitmap == null || url == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file(url));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private File file(String url) {
		// Hex hash plus length: a 40-character URL whose hashCode is 255 maps to ff_40.png.
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png");
	}
}
