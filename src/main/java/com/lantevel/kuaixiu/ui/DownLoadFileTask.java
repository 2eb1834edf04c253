package com.lantevel.kuaixiu.ui;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到本地路径，进度写到 ProgressDialog 上。getFile() 在调用的线程里下载，
 * stop(false) 让正在进行的下载停下。
 */
public class DownLoadFileTask {

	private String path;
	private String filePath;
	private ProgressDialog pd;
	private volatile boolean flag;

	/**
	 * @param flag true to let the download run; stop(false) turns it off
	 */
	public DownLoadFileTask(String path, String filePath, ProgressDialog pd, boolean flag) {
		this.path = path;
		this.filePath = filePath;
		this.pd = pd;
		this.flag = flag;
	}

	public void stop(boolean flag) {
		this.flag = flag;
	}

	/**
	 * Downloads the file and returns it. Throws when the server does not answer 200, on an I/O
	 * error, or when stopped; a partly written file is deleted then.
	 */
	public File getFile() throws Exception {
		File file = new File(filePath);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
			}
			if (pd != null) {
				pd.setMax(conn.getContentLength());
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int total = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				if (!flag) {
					throw new IOException("download stopped");
				}
				fos.write(buffer, 0, len);
				total += len;
				if (pd != null) {
					pd.setProgress(total);
				}
			}
			fos.flush();
			return file;
		} catch (Exception e) {
			if (fos != null) {
				fos.close();
				fos = null;
			}
			file.delete();
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
	}
}
