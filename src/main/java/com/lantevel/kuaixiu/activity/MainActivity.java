/*
 * Hosts the app's main screen: a TabHost with three tabs kept in step with a swipeable ViewPager
 * of fragments, under a custom action bar header with a city picker and a publish button. onCreate
 * registers the device for push, loads shared state, builds the header, then adds the tabs through
 * TabsAdapter. TabsAdapter listens to both the TabHost and the pager, so a tab tap moves the pager
 * and a swipe moves the tab. Each tab change shows or hides the header controls and swaps the tab
 * icons. The chosen city is stored under "defaultcity" in the "config" preferences and announced
 * by broadcast.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.fragment.MyOrdersFragment;
import com.lantevel.kuaixiu.activity.fragment.SettingFragment;
import com.lantevel.kuaixiu.activity.fragment.UnRepairFragment;
import com.lantevel.kuaixiu.myapp.MyApplication;
import com.lantevel.kuaixiu.ui.FixedSpeedScroller;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.mcxiaoke.popupmenu.PopupMenuCompat;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainActivity extends SherlockFragmentActivity implements
		View.OnClickListener {
	/**
	 * Log tag used by the push registration callbacks.
	 */
	private static String TAG = "MainActivity";

	TabHost mTabHost;
	TabsAdapter mTabsAdapter;
	ViewPager mViewPager;
	@SuppressWarnings("unused")
	private TextView tv_usercenter, tv_repairing, tv_checking;
	UnderlinePageIndicator indicator;
	private ImageView main_activity_tab_image;

	View title;
	LinearLayout left_but;// 头部左按钮，切换定位区域
	Button rig_but;// 切换管家（只管家上是可见的 非管家不显示）与 维修之间的button

	ImageView rig_add, iv_headicon, rig_search;
	TextView tv_title;
	ActionBar actionBar;
	protected SharedPreferences sp;
	protected SharedPreferences.Editor et_sp;
	protected CommonCheckUtils checkUtils;
	protected MyApplication myApplication;

	TextView tv_defaultcity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		XGPushConfig.enableDebug(this, true);

		// 配置推送代码
		final SharedPreferences sp_xg = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Push registration runs before super.onCreate and binds the device to the saved
		// "useraccount" value, or to an empty account if none was saved; the callbacks only log
		// the outcome.
		XGPushManager.registerPush(this.getApplicationContext(),
				sp_xg.getString("useraccount", ""), new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.w(TAG, "+++ register push sucess. token:" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.w(TAG, "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg);
					}
				});

		super.onCreate(savedInstanceState);
		// The same "config" preferences file the push setup read; the city picker and onResume
		// also write to it through sp.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		checkUtils = new CommonCheckUtils(this);
		et_sp = sp.edit();
		myApplication = (MyApplication) getApplication();
		// Registers this activity with the application object, which keeps its own list of
		// activities.
		myApplication.addActvity(this);
		setContentView(R.layout.activity_main);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOffscreenPageLimit(4);// 三个页面全载入
		// Must run after mViewPager is found, since it swaps that pager's scroller instance.
		setViewPagerScrollSpeed();

		// The header must exist before TabsAdapter is built: adding the first tab makes the
		// TabHost select tab 0 and call onTabChanged, which uses tv_title, tv_defaultcity and
		// rig_but.
		initActionBar();

		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);// 生成一个tab标签的Adapter

		// The order of these calls sets the tab index and pager position: 0 is the home tab, 1 is
		// orders, 2 is the personal tab; the label string also becomes the tab tag.
		setIndicator("首页", R.drawable.shouyelan, UnRepairFragment.class, null);
		setIndicator("订单", R.drawable.dingdanhui, MyOrdersFragment.class, null);
		setIndicator("我", R.drawable.wodehui, SettingFragment.class, null);

		if (savedInstanceState != null) {// 恢复之前选中的tab
			// The tag saved in onSaveInstanceState is a tab label, and selecting it fires
			// onTabChanged, which moves the pager and resets the header to match.
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	/**
	 * 通过反射替换ViewPager的Scroller以调整滑动速度
	 */
	private void setViewPagerScrollSpeed() {
		// Writes a FixedSpeedScroller into ViewPager's private mScroller field. If the field is
		// missing or cannot be set, the exception is dropped and the pager keeps its default
		// scroller.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(this);
			mScroller.set(mViewPager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException
				| IllegalAccessException e) {
		}

	}

	/**
	 * 初始化Actionbar内容
	 */
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.removeAllTabs();// 消除系统自动绘制的tab标签
		// 针对图标
		actionBar.setDisplayShowHomeEnabled(false);
		// 针对标题
		actionBar.setDisplayShowTitleEnabled(false);
		// 针对logo
		actionBar.setDisplayUseLogoEnabled(false);
		// 针对项目图标是否转为返回按钮
		actionBar.setDisplayHomeAsUpEnabled(false);

		title = getLayoutInflater().inflate(R.layout.view_title_main, null);// 加载自定义条目view_title_main

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// setDisplayOptions replaces the whole option mask, so after this only the custom view
		// display flag is on.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(title, layoutParams);

		actionBar.setDisplayShowCustomEnabled(true);

		tv_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.tv_title);
		rig_add = (ImageView) title.findViewById(R.id.rig_add);
		iv_headicon = (ImageView) title.findViewById(R.id.iv_headicon);
		rig_search = (ImageView) title.findViewById(R.id.rig_search);

		left_but = (LinearLayout) title.findViewById(R.id.left_but);
		left_but.findViewById(R.id.iv_arrow).setVisibility(View.GONE);// 首页第一个标题不需要箭头

		// Looked up through the activity's view tree rather than through title, so the view must
		// be reachable there once the custom view is set.
		tv_defaultcity = (TextView) findViewById(R.id.tv_defaultcity);
		rig_but = (Button) title.findViewById(R.id.rig_but);

		// Shows the last city saved by the popup menu, or the built-in default on first run.
		tv_defaultcity.setText(sp.getString("defaultcity", "南京"));
		rig_add.setVisibility(View.GONE);
		rig_but.setVisibility(View.VISIBLE);
		rig_search.setVisibility(View.INVISIBLE);

		tv_title.setVisibility(View.VISIBLE);
		iv_headicon.setVisibility(View.GONE);

		rig_but.setOnClickListener(this);
		tv_defaultcity.setOnClickListener(this);

		rig_but.setText("发布");
		rig_but.setTextColor(getResources().getColor(R.color.white));
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);

	}

	/**
	 * Tabhost中的view布局文件
	 */
	private void setIndicator(String ss, int image_id, Class<?> clzz,
			Bundle args) {
		// Each tab gets its own inflated indicator view holding a label and an icon; onTabChanged
		// later finds the icon by the same id to swap its image.
		View v = LayoutInflater.from(mTabHost.getContext()).inflate(
				R.layout.tab_widget_view, null);
		TextView textView = (TextView) v
				.findViewById(R.id.main_activity_tab_text);// 标签
		textView.setText(ss);
		main_activity_tab_image = (ImageView) v
				.findViewById(R.id.main_activity_tab_image);// 图标
		main_activity_tab_image.setImageResource(image_id);
		// The args parameter is not passed on: every tab is added with null fragment arguments.
		mTabsAdapter.addTab(mTabHost.newTabSpec(ss).setIndicator(v), clzz, null);
	}

	/**
	 * 保存当前选中的tab，以便重建时恢复
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the tag of the current tab, which onCreate passes back to setCurrentTabByTag.
		outState.putString("tab", mTabHost.getCurrentTabTag());// 保存当前页面
	}

	/**
	 * 让ViewPager与TabHost联动的Adapter，重点是其中的onTabChanged,onPageSelected
	 */
	public class TabsAdapter extends FragmentPagerAdapter implements
			TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		/**
		 * List index equals both the TabHost tab index and the pager position, because addTab
		 * appends to this list and to the TabHost in the same call.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		// 构造函数里对mTabhost,mViewPager赋值
		public TabsAdapter(FragmentActivity activity, TabHost tabHost,
				ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			// The adapter is both the tab listener and the pager listener, and each callback
			// pushes the change to the other side. The loop settles because selecting a tab or
			// page that is already current raises no new callback.
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);// 设置当viweppager滑动的同时mTabhost也滑动

			indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
			// setViewPager makes the indicator the pager's page change listener in place of the
			// one set above, so the adapter registers with the indicator to keep getting page
			// events.
			indicator.setViewPager(mViewPager);
			indicator.setOnPageChangeListener(this);
			indicator.setFades(false);
			indicator.setSelectedColor(0xFF02E0AA);
			indicator.setBackgroundColor(0xFFCCCCCC);
		}

		final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * 在每添加一个标签的时候调用
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			// TabHost requires content for every tab, but the visible page lives in the ViewPager,
			// so each tab gets an empty placeholder view.
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			mTabHost.addTab(tabSpec);
			// Tells the pager that getCount has grown, so it can create the page for the new tab.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// Builds a new fragment of the class registered for this position. With
			// FragmentPagerAdapter this is only called when no fragment for the position exists
			// yet in the fragment manager.
			return Fragment.instantiate(mContext, info.clss.getName(),
					info.args);
		}

		/**
		 * 切换tab时同步ViewPager，仅首页显示城市选择器和发布按钮，并更新标题和tab图标
		 */
		@Override
		public void onTabChanged(String tabId) {
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);

			// Only the home tab (position 0) shows the city picker and the publish button, so
			// their clicks only have an effect there.
			if (position != 0) {// 当前显示的不属于fragmenthome页面
				tv_defaultcity.setVisibility(View.INVISIBLE);
				rig_but.setVisibility(View.GONE);

			} else {
				tv_defaultcity.setVisibility(View.VISIBLE);// 仅仅fragmenthome显示，其他页签都为默认的隐藏状态，并且点击无反应
				rig_but.setVisibility(View.VISIBLE);
			}

			// During setup, onTabChanged first runs when only tab 0 exists, so the views at index
			// 1 and 2 are null at that point. Case 0 checks for that; cases 1 and 2 can only be
			// reached after all three tabs are added.
			View viewShouye = mTabHost.getTabWidget().getChildTabViewAt(0); // 首页tab
			View viewDingdan = mTabHost.getTabWidget().getChildTabViewAt(1); // 订单tab
			View viewWode = mTabHost.getTabWidget().getChildTabViewAt(2); // 我的tab

			// Each case sets the header title and gives the selected tab its lan icon and the
			// other two their hui icon. For example, position 1 makes the orders icon dingdanlan
			// and resets shouye and wode to their hui images.
			switch (position) {
			case 0:
				tv_title.setText("快快修");

				((ImageView) viewShouye
						.findViewById(R.id.main_activity_tab_image))
						.setImageResource(R.drawable.shouyelan);
				if (viewDingdan != null) {
					((ImageView) viewDingdan
							.findViewById(R.id.main_activity_tab_image))
							.setImageResource(R.drawable.dingdanhui);
				}
				if (viewWode != null) {
					((ImageView) viewWode
							.findViewById(R.id.main_activity_tab_image))
							.setImageResource(R.drawable.wodehui);
				}
				break;
			case 1:
				tv_title.setText("我的订单");
				((ImageView) viewShouye
						.findViewById(R.id.main_activity_tab_image))
						.setImageResource(R.drawable.shouyehui);

				((ImageView) viewDingdan
						.findViewById(R.id.main_activity_tab_image))
						.setImageResource(R.drawable.dingdanlan);
				((ImageView) viewWode
						.findViewById(R.id.main_activity_tab_image))
						.setImageResource(R.drawable.wodehui);
				break;
			case 2:
				tv_title.setText("个人中心");

				((ImageView) viewShouye
						.findViewById(R.id.main_activity_tab_image))
						.setImageResource(R.drawable.shouyehui);

				((ImageView) viewDingdan
						.findViewById(R.id.main_activity_tab_image))
						.setImageResource(R.drawable.dingdanhui);

				((ImageView) viewWode
						.findViewById(R.id.main_activity_tab_image))
						.setImageResource(R.drawable.wodelan);
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * ViewPager切换页面时将mTabHost的当前tab标签也设置为viewpager所在的tab标签
		 */
		@Override
		public void onPageSelected(int position) {
			// The widget's descendant focus mode is switched to blocking and then put back before
			// the tab is changed.
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			widget.setDescendantFocusability(oldFocusability);
			// Selecting the tab fires onTabChanged, which updates the header and icons for swipes
			// as well as for taps.
			mTabHost.setCurrentTab(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				// Zero minimum size keeps the placeholder from taking space in the TabHost content
				// area.
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only reachable while the home tab is shown, since rig_but is hidden on the other tabs.
		case R.id.rig_but:// 右按钮
			Intent i_publicPrivateOrder = new Intent(this,
					PublicPrivateOrderActivity.class);
			startActivity(i_publicPrivateOrder);
			break;
		case R.id.tv_defaultcity:// 左按钮

			// tv_defaultcity is made invisible off the home tab, so the city menu can only be
			// opened from there.
			showPopupMenu(tv_defaultcity);

			break;

		default:
			break;
		}
	}

	private void showPopupMenu(View view) {
		PopupMenuCompat popupMenu = new PopupMenuCompat(this, view);
		popupMenu.inflate(R.menu.main);
		// The listener is attached after show(); it is only called when an item is clicked, so the
		// order does not matter.
		popupMenu.show();

		popupMenu
				.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						// Each case shows the city's string resource in tv_defaultcity and saves
						// the same string under "defaultcity" with a blocking commit. For example,
						// choosing nanjing stores city_nanjing, which initActionBar reads the next
						// time the activity is created.
						case R.id.changzhou:
							tv_defaultcity.setText(R.string.city_changzhou);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_changzhou))
									.commit();
							break;
						case R.id.huaian:
							tv_defaultcity.setText(R.string.city_huaian);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_huaian))
									.commit();
							break;
						case R.id.lianyugang:
							tv_defaultcity.setText(R.string.city_lianyugang);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_lianyugang))
									.commit();
							break;
						case R.id.nanjing:
							tv_defaultcity.setText(R.string.city_nanjing);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_nanjing))
									.commit();
							break;
						case R.id.nantong:
							tv_defaultcity.setText(R.string.city_nantong);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_nantong))
									.commit();
							break;
						case R.id.suzhou:
							tv_defaultcity.setText(R.string.city_suzhou);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_suzhou))
									.commit();
							break;
						case R.id.suqian:
							tv_defaultcity.setText(R.string.city_suqian);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_suqian))
									.commit();
							break;
						case R.id.taizhou:
							tv_defaultcity.setText(R.string.city_taizhou);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_taizhou))
									.commit();
							break;
						case R.id.wuxi:
							tv_defaultcity.setText(R.string.city_wuxi);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_wuxi))
									.commit();
							break;
						case R.id.xuzhou:
							tv_defaultcity.setText(R.string.city_xuzhou);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_xuzhou))
									.commit();
							break;
						case R.id.yancheng:
							tv_defaultcity.setText(R.string.city_yancheng);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_yancheng))
									.commit();
							break;
						case R.id.yangzhou:
							tv_defaultcity.setText(R.string.city_yangzhou);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_yangzhou))
									.commit();
							break;
						case R.id.zhengjiang:
							tv_defaultcity.setText(R.string.city_zhenjiang);
							sp.edit()
									.putString(
											"defaultcity",
											getResources().getString(
													R.string.city_zhenjiang))
									.commit();
							break;

						default:
							break;
						}
						// Sent for every click, including ids not handled above, so receivers of
						// this action should read the stored "defaultcity" and not assume it
						// changed.
						Intent selectCityAction = new Intent(
								"com.lantevel.kuaixiu.changedefultcity");
						sendBroadcast(selectCityAction);
						return true;
					}
				});

	}

	@Override
	protected void onResume() {
		// Clears the "isfirst" flag on the first resume of this screen; other code can read it to
		// tell whether the main screen has ever been shown.
		if (sp.getBoolean("isfirst", true)) {
			sp.edit().putBoolean("isfirst", false).commit();
		}
		super.onResume();
	}
}
