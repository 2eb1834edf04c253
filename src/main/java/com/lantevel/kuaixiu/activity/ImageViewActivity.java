/*
 * Shows the pictures of one process item in a swipeable pager. The item arrives as a serializable
 * intent extra and is stored before the base class's onCreate runs. findViews makes a
 * HackyViewPager the whole content view and sets up the title bar. initViews then fills the pager
 * with the item's non-empty picture strings.
 */
package com.lantevel.kuaixiu.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockFragmentActivity;
import com.lantevel.kuaixiu.adapter.AdapterImageView;
import com.lantevel.kuaixiu.bean.EnginnerProcessItem;
import com.lantevel.kuaixiu.ui.HackyViewPager;
import com.lantevel.kuaixiu.utils.common.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示图片的
 */
public class ImageViewActivity extends BaseSherlockFragmentActivity implements View.OnClickListener {
	
	private ViewPager			mViewPager;
	private List<String>		bmps		= new ArrayList<String>();
	private EnginnerProcessItem	item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		// Read before super.onCreate so item is already set for any setup that the base onCreate
		// triggers.
		item = (EnginnerProcessItem) getIntent().getSerializableExtra("processitem");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		left_but.setOnClickListener(this);
		tv_title.setText("图片详情");
		rig_but.setVisibility(View.INVISIBLE);
		
		// The pager is built in code rather than inflated from a layout.
		mViewPager = new HackyViewPager(this);
		setContentView(mViewPager);
	}
	
	@Override
	protected void initViews() {
		// Checks pic1 to pic9 in order and keeps only the strings StrUtils does not report as
		// null. For example, if only pic2 and pic5 are set, the pager gets two pages in that
		// order.
		if (!StrUtils.isStrNull(item.getPic1())) {
			bmps.add(item.getPic1());
		}
		if (!StrUtils.isStrNull(item.getPic2())) {
			bmps.add(item.getPic2());
		}
		if (!StrUtils.isStrNull(item.getPic3())) {
			bmps.add(item.getPic3());
		}
		if (!StrUtils.isStrNull(item.getPic4())) {
			bmps.add(item.getPic4());
		}
		if (!StrUtils.isStrNull(item.getPic5())) {
			bmps.add(item.getPic5());
		}
		if (!StrUtils.isStrNull(item.getPic6())) {
			bmps.add(item.getPic6());
		}
		if (!StrUtils.isStrNull(item.getPic7())) {
			bmps.add(item.getPic7());
		}
		if (!StrUtils.isStrNull(item.getPic8())) {
			bmps.add(item.getPic8());
		}
		if (!StrUtils.isStrNull(item.getPic9())) {
			bmps.add(item.getPic9());
		}
		
		AdapterImageView adapterImageView = new AdapterImageView(bmps);
		mViewPager.setAdapter(adapterImageView);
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
			// The left title button is the only handled click, and it closes the viewer.
			case R.id.left_but:
				finish();
				break;
		}
	}
	
}
