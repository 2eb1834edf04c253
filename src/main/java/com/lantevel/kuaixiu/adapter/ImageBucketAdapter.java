/*
 * One row per album showing the album name, its stored count and a thumbnail of its first image; a
 * null list shows no rows.
 */
package com.lantevel.kuaixiu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.bean.ImageBucket;
import com.lantevel.kuaixiu.utils.PictureUtil;

import java.util.List;

/**
 * 相册列表：第一张图片、相册名和图片数
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before the albums are loaded.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(act, R.layout.item_image_bucket, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView count = (TextView) convertView.findViewById(R.id.count);
		ImageBucket bucket = dataList.get(position);
		name.setText(bucket.bucketName);
		// The count field is shown as stored, not recomputed from imageList.
		count.setText(String.valueOf(bucket.count));
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			iv.setImageBitmap(PictureUtil.getSmallBitmap(bucket.imageList.get(0).imagePath));
		} else {
			// Cleared so a recycled row does not keep another album's cover when this one has no
			// images.
			iv.setImageBitmap(null);
		}
		return convertView;
	}
}
