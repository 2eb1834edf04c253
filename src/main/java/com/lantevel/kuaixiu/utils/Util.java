/*
 * Encodes a bitmap as PNG into a byte array, optionally recycling the bitmap afterwards; PNG is
 * lossless, so the quality 100 has no effect.
 */
package com.lantevel.kuaixiu.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 图片转为 PNG 字节数组
	 * 
	 * @param needRecycle
	 *            转换后是否回收图片
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The bytes are already in output, so recycling here does not affect the returned
			// array.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
