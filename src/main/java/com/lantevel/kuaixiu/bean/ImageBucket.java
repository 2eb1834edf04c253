/*
 * Holds one image folder: its name, its image list and a separate count field.
 */
package com.lantevel.kuaixiu.bean;

import java.util.List;

/**
 * 封装图片文件夹对象
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
