/*
 * One image's id, thumbnail path, full path and selection flag, initially unselected.
 */
package com.lantevel.kuaixiu.bean;

import java.io.Serializable;

/**
 * 图片实体
 */
public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
