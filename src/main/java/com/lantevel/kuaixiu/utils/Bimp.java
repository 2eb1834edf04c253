package com.lantevel.kuaixiu.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的路径，拍照、相册选择和上传界面共用
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
}
