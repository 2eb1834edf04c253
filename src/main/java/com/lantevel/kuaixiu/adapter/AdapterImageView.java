/*
 * Pager pages showing one image per URL in urls. Each page's ImageView is created when the pager
 * asks for it, handed to the shared ImageDownloader to fill from its URL, and removed from the
 * container when destroyed. The view itself serves as the page key.
 */
package com.lantevel.kuaixiu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantevel.kuaixiu.utils.common.net.ImageDownloader;

import java.util.List;

/**
 * 图片浏览的页面，每页一张网络图片
 */
public class AdapterImageView extends PagerAdapter {

	private List<String> urls;

	public AdapterImageView(List<String> urls) {
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The downloader receives the view to fill before the view is added to the container.
		ImageDownloader.getDefaultImageDownloader().downloadImage(urls.get(position), imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page's view as its key.
		return view == object;
	}
}
