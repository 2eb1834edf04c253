package com.lantevel.kuaixiu.utils.imagedownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches an image over HTTP, moving the progress bar as the bytes arrive. */
public class ImageGetFromHttp {

	/** The image, or null when the fetch fails or the data is not an image. */
	public static Bitmap downloadBitmapHttpUrlCon(String url, ProgressBar progressBar) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int total = conn.getContentLength();
			if (progressBar != null && total > 0) {
				progressBar.setMax(total);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				if (progressBar != null) {
					progressBar.setProgress(out.size());
				}
			}
			in.close();
			byte[] data = out.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
