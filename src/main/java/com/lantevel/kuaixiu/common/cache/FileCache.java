/*
 * Stores byte streams as files in the app cache directory, each named by the MD5 hex digest of its
 * key, and reads them back as file streams. Each read also increments CacheHelper.KPI, the counter
 * DBCache uses when pruning page records.
 */
package com.lantevel.kuaixiu.common.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件缓存类
 */
public class FileCache {

	private Context mContext;

	private String mCahceDir;

	public FileCache(Context context) {
		this.mContext = context;
		this.mCahceDir = mContext.getCacheDir().toString();
	}

	public InputStream getInputStream(String key) {
		
		// Counts every read attempt, whether or not a file exists for the key.
		CacheHelper.KPI++;
		String fileName = null;
		if (fileName == null) {
			fileName = encryptMD5(key);
		}
		File file = new File(mCahceDir, fileName);
		InputStream in = null;
		if (file.exists()) {
			try {
				in = new FileInputStream(file);
			} catch (FileNotFoundException e) {
			}
		}
		// Null means no file exists for the key; the caller owns the returned stream and must
		// close it.
		return in;
	}
	
	public boolean setInputStream(String key,InputStream ins) {
		String fileName = encryptMD5(key);
		File file = new File(mCahceDir, fileName);
		FileOutputStream fos = null;
		try {
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			fos = new FileOutputStream(file);
			// Copies in 1 KB chunks until read returns -1, overwriting any existing file for the
			// key; the input stream is closed in finally whether copying succeeded or not.
			while ((bytesRead = ins.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}finally{
			try {
				ins.close();
				if(fos != null){
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public void clear() {

	}

	private static String encryptMD5(String string) {
		// If MD5 is unavailable the raw key becomes the file name. The hex result is left-padded
		// to 32 digits so digests that start with zero bytes still give fixed-length names.
		String digest = string;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] output = md.digest(string.getBytes());
			BigInteger bi = new BigInteger(1, output);
			digest = bi.toString(16);
			while (digest.length() < 32) {
				digest = "0" + digest;
			}

		} catch (NoSuchAlgorithmException e) {
		}

		return digest;
	}

}
