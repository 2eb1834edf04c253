/*
 * Hosts four order-list fragments in a ViewPager and keeps it in step with a RadioGroup of tabs.
 * tabIds maps a page index to its radio button id. Swiping a page checks the matching button, and
 * checking a button moves the pager to the matching index. All four pages are kept alive, so
 * switching tabs does not rebuild them.
 */
package com.lantevel.kuaixiu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockFragmentActivity;
import com.lantevel.kuaixiu.activity.fragment.MyPOrderPoolFragment;
import com.lantevel.kuaixiu.activity.fragment.POrderPoolFragment;
import com.lantevel.kuaixiu.activity.fragment.RepairedOrderFragment;
import com.lantevel.kuaixiu.activity.fragment.RepairingOrderFragment;

/**
 * 我的订单: 待处理, 已处理, 公海工单, 我发布的公海工单 四个标签页
 */
public class PrivateMainActivity extends BaseSherlockFragmentActivity implements
		View.OnClickListener {
	private ViewPager pager;
	private RadioGroup rg_tabs;
	/**
	 * The order must match getItem: index 0 is repairing, 1 repaired, 2 the pool, 3 my pool.
	 */
	private final int[] tabIds = { R.id.rb_repairing, R.id.rb_repaired,
			R.id.rb_popool, R.id.rb_mypopool };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		// The layout is set here, in findViews, just before the lookups that need it.
		setContentView(R.layout.activity_privatemain);
		pager = (ViewPager) findViewById(R.id.pager);
		rg_tabs = (RadioGroup) findViewById(R.id.rg_tabs);
	}

	@Override
	protected void initViews() {
		tv_title.setText("我的订单");
		rig_but.setVisibility(View.GONE);
		left_but.setOnClickListener(this);
		// 四个页面全部保留, 切换时不重新加载
		pager.setOffscreenPageLimit(tabIds.length - 1);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new RepairingOrderFragment();
				case 1:
					return new RepairedOrderFragment();
				case 2:
					return new POrderPoolFragment();
				// Position 3 reaches this default, since getCount stops at tabIds.length.
				default:
					return new MyPOrderPoolFragment();
				}
			}

			@Override
			public int getCount() {
				return tabIds.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				rg_tabs.check(tabIds[position]);
			}
		});
		rg_tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id that is not in tabIds matches nothing and leaves the pager where it is.
				for (int i = 0; i < tabIds.length; i++) {
					if (tabIds[i] == checkedId) {
						pager.setCurrentItem(i);
					}
				}
			}
		});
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
