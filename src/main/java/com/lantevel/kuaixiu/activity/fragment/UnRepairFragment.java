/*
 * Shows a paged, pull-to-refresh list of service orders loaded from the server, with a radio group
 * that switches between two order types. onCreate loads the stored user record and registers two
 * broadcast receivers. onCreateView wires the list, adapter, radio group and bind-company link,
 * and starts the first load when the user has a bound site. Every load path sets currentpage and
 * calls getDatas, which cancels any running request and appends the returned page to the orders
 * list behind the adapter. onDestroy unregisters the receivers and cancels the pending request.
 */
package com.lantevel.kuaixiu.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.BindCompanyActivity;
import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.activity.base.BaseSherlockFragment;
import com.lantevel.kuaixiu.adapter.AdapterUnRepairOrders;
import com.lantevel.kuaixiu.bean.PageBean;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.log.Logger;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UnRepairFragment extends BaseSherlockFragment {
	
	private PullToRefreshListView lv_orders;
	private AdapterUnRepairOrders adapterRepairOrders;
	private AsyncHttpHelper asyncHttpHelper;
	private FinalDb db;
	private SharedPreferences sp;
	private String userid;
	private RadioGroup rg_selectordertype;
	private RadioButton rb_outerorder,rb_innerorder;
	/**
	 * One-based page number sent as "page". Pull-down, type switches and both broadcasts reset it
	 * to 1, pull-up adds 1, and every failure path subtracts 1 again.
	 */
	private int currentpage = 1;
	/**
	 * Backs the adapter built in onCreateView. It is only cleared and appended to, never
	 * reassigned, so the adapter always sees the current contents.
	 */
	private List<WeixinOrder> orders = new ArrayList<WeixinOrder>();
	/**
	 * Stays null when no stored user record matches; getDatas and onResume then treat the user as
	 * having no bound site.
	 */
	private SiteUserInfo beanUserInfo = null;
	private LinearLayout ll_bindcompany;
	private TextView tv_bindcompany;
	
	public void onCreate(Bundle savedInstanceState) {
		db = DBUtils.getInstance(getSherlockActivity());
		sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		IntentFilter filter = new IntentFilter("com.lantevel.kuaixiu.refreshdatas");
		IntentFilter filter_selectcity = new IntentFilter("com.lantevel.kuaixiu.changedefultcity");
		getActivity().registerReceiver(refreshDatas, filter);
		getActivity().registerReceiver(selectCity, filter_selectcity);
		// The stored id is concatenated into the where clause, so with no "userid" saved the
		// clause reads "id=null".
		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id="+sp.getString("userid", null));
		if( (users != null) && (users.size() > 0) ){
			beanUserInfo = users.get(0);
		}
		super.onCreate(savedInstanceState);
	}
	
	public void onResume(){
		// Re-reads the record on every resume, so a binding stored while another screen was in
		// front shows up here. If nothing is found, the earlier record is kept rather than
		// cleared.
		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id="+sp.getString("userid", null));
		if( (users != null) && (users.size() > 0) ){
			beanUserInfo = users.get(0);
		}
        // Depends on onCreateView having already assigned both views. Without a bound site the
        // bind prompt replaces the list.
        if( beanUserInfo == null || beanUserInfo.getBindSiteId() == null ){
        	ll_bindcompany.setVisibility(ll_bindcompany.VISIBLE);
        	lv_orders.setVisibility(lv_orders.GONE);
        }else{
        	ll_bindcompany.setVisibility(ll_bindcompany.GONE);
        	lv_orders.setVisibility(lv_orders.VISIBLE);
        }
		super.onResume();
	}
	
	/**
	 * 0 selects the outer-order API and 1 the inner-order API in getDatas. The radio listener,
	 * pull listeners and receivers all pass this field, which the getDatas parameter shadows.
	 */
	int ordertype = 0;
	private void getDatas(final int page,final int ordertype){
		// No request is made without a bound site. The progress dialog opened by firstGetDatas or
		// a receiver is dismissed here so it does not stay on screen.
		if (beanUserInfo == null || beanUserInfo.getBindSiteId() == null){
			Toast.makeText(getActivity(), "请您先绑定店铺", Toast.LENGTH_SHORT).show();
			dismissLoadingProgress();
		}else{
			BizRequest bizRequest = new BizRequest();
			if( ordertype == 0 ){
				bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getOuterOrder");
			}else if( ordertype == 1 ){
				bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getInnerOrder");
			}
			bizRequest.addRequest("page", String.valueOf(page));
			bizRequest.addRequest("userid", sp.getString("userid", ""));
			bizRequest.addRequest("serverid", String.valueOf(beanUserInfo.getBindSiteId()));
			// Falls back to a fixed city name when no default city has been saved. Because this is
			// read per request, a city change takes effect on the next load.
			bizRequest.addRequest("city", sp.getString("defaultcity", "南京"));
			bizRequest.setNeedJsonRequest(false);
			Map<String,Object> requestmap = new HashMap<String,Object>();
			// Each call cancels the earlier request, so its late reply is not appended to the
			// cleared list, and builds a new helper.
			if (asyncHttpHelper != null) {
				asyncHttpHelper.breakHttpTask();
			}
			asyncHttpHelper = new AsyncHttpHelper() {
				@Override
				protected void onHttpLoding(Integer... progress) {
					
				}
				
				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					// The dialog and pull animation are closed before parsing, so the UI settles
					// even if parsing throws below.
					dismissLoadingProgress();
					if( lv_orders.isRefreshing() ){
						lv_orders.onRefreshComplete();
					}
					String success_code;
					try {
						// The numeric code is compared as text. With 200, the "pagebean" string is
						// parsed into a PageBean and its list is appended. With 100, the server
						// message is toasted and the page is rolled back. Example: a pull-up from
						// page 2 asks for page 3; a 100 reply returns currentpage to 2, so the
						// next pull-up asks for 3 again.
						success_code = String.valueOf(json.getInt("success_code"));
						if( success_code.equals("200") ){
							String pagebean_str = json.getString("pagebean");
							PageBean pageBean = com.alibaba.fastjson.JSONObject.parseObject(pagebean_str, PageBean.class);
							List<WeixinOrder> datas = pageBean.getList();
							orders.addAll(datas);
							adapterRepairOrders.notifyDataSetChanged();
						}
						else if( success_code.equals("100") ){
							String success_message = json.getJSONObject("success_message").toString();
							currentpage = currentpage - 1;
							Toast.makeText(getActivity(), success_message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						currentpage = currentpage - 1;
						Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
				
				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					// A transport failure also rolls back the page and ends the pull animation, so
					// the next pull-up retries the same page.
					currentpage = currentpage - 1;
					Toast.makeText(getActivity(), R.string.neterror, Toast.LENGTH_SHORT).show();
					if( lv_orders.isRefreshing() ){
						lv_orders.onRefreshComplete();
					}
					dismissLoadingProgress();
				}
			};
			asyncHttpHelper.loadHttpContent(bizRequest);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_unrepair, container, false);
		lv_orders = (PullToRefreshListView) v.findViewById(R.id.lv_orders);
		// Seeds the header's last-updated label with the current date and time in abbreviated
		// form. The pull listeners refresh it on each gesture.
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_ABBREV_ALL);
		lv_orders.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		lv_orders.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
		lv_orders.getLoadingLayoutProxy().setReleaseLabel("松开以加载");
		lv_orders.getLoadingLayoutProxy().setPullLabel("下来刷新");
		adapterRepairOrders = new AdapterUnRepairOrders(getActivity(),orders);
		lv_orders.setAdapter(adapterRepairOrders);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		lv_orders.setMode(PullToRefreshBase.Mode.BOTH);
		rg_selectordertype = (RadioGroup) v.findViewById(R.id.rg_selectordertype);
		rb_outerorder = (RadioButton) v.findViewById(R.id.rb_outerorder);
		rb_innerorder = (RadioButton) v.findViewById(R.id.rb_innerorder);
		lv_orders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开以加载");
				refreshView.getLoadingLayoutProxy().setPullLabel("下来刷新");
				// Clearing and resetting first makes the reply replace the list instead of
				// appending to stale rows. No progress dialog is opened here; the pull header
				// shows the loading state.
				orders.clear();
				adapterRepairOrders.notifyDataSetChanged();
				currentpage = 1;
				getDatas(currentpage,ordertype);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开以加载");
				// The page is advanced before the request. The failure paths undo this.
				currentpage = currentpage + 1;
				getDatas(currentpage,ordertype);
			}
		});
		lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// position is offset by the pull-to-refresh header
				WeixinOrder order = orders.get(arg2 - 1);
				order.getOrderRepair();
				
				Intent i = new Intent(getActivity(),OrderDetailActivity.class);
				// putExtra only accepts a WeixinOrder as an extra if it is Serializable or
				// Parcelable.
				i.putExtra("order",order);
				getActivity().startActivity(i);
			}
		});
		
		rg_selectordertype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Either choice stores the new type, empties the list and reloads page 1 behind a
				// progress dialog, so orders of the two types never mix.
				switch(checkedId){
				case R.id.rb_outerorder:
					ordertype = 0;
					orders.clear();
					adapterRepairOrders.notifyDataSetChanged();
					currentpage = 1;
					firstGetDatas(currentpage,ordertype);
					break;
				case R.id.rb_innerorder:
					ordertype = 1;
					orders.clear();
					adapterRepairOrders.notifyDataSetChanged();
					currentpage = 1;
					firstGetDatas(currentpage,ordertype);
				default:
					break;
				}
			}
		});
		
		// The initial load needs both a stored user and a bound site. Each missing case gets its
		// own toast instead.
		if( beanUserInfo != null ){
			if( beanUserInfo.getBindSiteId() != null ){
				firstGetDatas(1,ordertype);
			}else{
				Toast.makeText(getActivity(), "请您绑定店铺或者去网页端开店.", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(), "没有获取到您的用户信息,请您重新登录", Toast.LENGTH_SHORT).show();
		}
		ll_bindcompany = (LinearLayout) v.findViewById(R.id.ll_bindcompany);
		tv_bindcompany = (TextView) v.findViewById(R.id.tv_bindcompany);
		tv_bindcompany.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getActivity(), BindCompanyActivity.class);
				getActivity().startActivity(i);
			}
		});
		return v;
	}
	
	/**
	 * Opens the progress dialog that getDatas later closes, either in its no-site branch or in the
	 * success or failure callback.
	 */
	void firstGetDatas(int page,int ordertype){
		showLoadingProgress("正在获取您的服务单....", 1);
		getDatas(page,ordertype);
	}
	
	/**
	 * Any broadcast with the refresh action reloads page 1 of the currently selected order type.
	 */
	protected BroadcastReceiver refreshDatas = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			orders.clear();
			adapterRepairOrders.notifyDataSetChanged();
			currentpage = 1;
			showLoadingProgress("正在刷新您的服务单....", 1);
			getDatas(currentpage,ordertype);
			Logger.d("REMSG","接受到广播");
		}
	};
	
	/**
	 * Reloads page 1 after a city change. getDatas reads the new default city from preferences
	 * when it builds the request.
	 */
	protected BroadcastReceiver selectCity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			orders.clear();
			adapterRepairOrders.notifyDataSetChanged();
			currentpage = 1;
			showLoadingProgress("正在刷新您的服务单....", 1);
			getDatas(currentpage,ordertype);
			Logger.d("REMSG","修改城市");
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Enables menu callbacks, but onCreateOptionsMenu adds no items, so the fragment
		// contributes nothing to the menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registrations in onCreate. Each receiver is registered once and
		// unregistered once.
		getActivity().unregisterReceiver(refreshDatas);
		getActivity().unregisterReceiver(selectCity);
		// A reply after the screen is gone would find no activity for its toast.
		if (asyncHttpHelper != null) {
			asyncHttpHelper.breakHttpTask();
		}
		super.onDestroy();
	}

	@Override
	protected void onProgressDialogCancel() {
		Log.i("AsyncHttpHelper","AsyncHttpHelper break");
		dismissLoadingProgress();
	}
}
