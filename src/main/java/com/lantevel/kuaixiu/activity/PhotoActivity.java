/*
 * Shows one selected photo full size, decoded from the path at index "ID" (default 0) of the
 * shared Bimp.drr list.
 */
package com.lantevel.kuaixiu.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.utils.Bimp;

/**
 * 查看一张已选的照片：Bimp.drr 中第 "ID" 张
 */
public class PhotoActivity extends BaseSherlockActivity implements View.OnClickListener {

	private int id;
	private ImageView iv_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_photo);
		// The index must lie inside Bimp.drr's current size, because initViews reads it with get
		// and no range check.
		id = getIntent().getIntExtra("ID", 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		tv_title.setText("查看照片");
		left_but.setOnClickListener(this);
		rig_but.setVisibility(View.GONE);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
	}

	@Override
	protected void initViews() {
		// decodeFile reads the whole file without downscaling and returns null for a file it
		// cannot decode, which leaves the view empty.
		iv_photo.setImageBitmap(BitmapFactory.decodeFile(Bimp.drr.get(id)));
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
		}
	}
}
