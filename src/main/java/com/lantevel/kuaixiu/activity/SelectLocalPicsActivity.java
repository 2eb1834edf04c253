/*
 * Shows the device's image albums in a grid and hands the chosen album to ImageGridActivity.
 * onCreate reads the picture limit from the "pic_num" extra and initialises AlbumHelper, then
 * loads the buckets and builds the grid. Tapping an album forwards the limit and that album's
 * image list, then closes this screen.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.adapter.ImageBucketAdapter;
import com.lantevel.kuaixiu.bean.ImageBucket;
import com.lantevel.kuaixiu.utils.common.AlbumHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 这个是相册的主要类
 *
 */
public class SelectLocalPicsActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	public static Bitmap bimap;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	/**
	 * Picture limit forwarded to the next screen. The value 9 is used when the caller sends no
	 * "pic_num".
	 */
	int picturesize = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_My);
		this.setContentView(R.layout.activity_image_bucket);
		picturesize = getIntent().getIntExtra("pic_num", 9);
		super.onCreate(savedInstanceState);
		// The helper is initialised with the application context before initData asks it for the
		// bucket list.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		dataList = helper.getImagesBucketList(false);
		// The bitmap is decoded into a public static field, so it stays reachable after this
		// activity finishes.
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
	}

	/**
	 * 初始化view视图
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(SelectLocalPicsActivity.this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SelectLocalPicsActivity.this, ImageGridActivity.class);
				intent.putExtra("pic_num",picturesize);
				// The album's image list travels as a Serializable extra, so the cast fails unless
				// that list object is serializable.
				intent.putExtra(EXTRA_IMAGE_LIST,(Serializable) dataList.get(position).imageList);
				startActivity(intent);
				// Finishing here means going back from the image grid does not return to the album
				// list.
				finish();
			}
		});

	}

	@Override
	protected void findViews() {
		tv_title.setText("从相册中选择图片");
		rig_but.setVisibility(View.GONE);
	}

	@Override
	protected void initViews() {
		left_but.setOnClickListener(this);
	}

	@Override
	protected void initLocalDatas() {

	}

	@Override
	protected void initWebDatas() {

	}

	@Override
	protected void onProgressDialogCancel() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_but:
			finish();
			break;

		default:
			break;
		}
	}
}
