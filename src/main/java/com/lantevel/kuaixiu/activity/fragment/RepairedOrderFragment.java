/*
 * Shows a paged, pull-to-refresh list of the engineer's repair orders fetched from the
 * getAllOrders endpoint. currentpage and orders are shared by the pull handlers, the refresh
 * broadcast receiver and the HTTP callbacks. Pull-down and the broadcast clear the list and reload
 * page 1, while pull-up advances the page and appends. Failed loads step currentpage back so the
 * next pull-up retries the same page. Only one request runs at a time because getDatas cancels the
 * previous helper. The receiver lives from onCreate to onDestroy, and tapping a row opens
 * OrderDetailActivity.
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
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.activity.base.BaseSherlockFragment;
import com.lantevel.kuaixiu.adapter.AdapterRepairOrders;
import com.lantevel.kuaixiu.bean.PageBean;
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

public class RepairedOrderFragment extends BaseSherlockFragment {
	private PullToRefreshListView lv_orders;
	private AdapterRepairOrders adapterRepairOrders;
	/**
	 * Page last requested, starting at 1; advanced before a pull-up request and rolled back on
	 * failure. Example: on page 2, pull-up sets 3; if that fails it returns to 2.
	 */
	private int currentpage = 1;
	private String userid;
	private SharedPreferences sp;
	
	private FinalDb db;
	private AsyncHttpHelper asyncHttpHelper;
	/**
	 * Backing list of the adapter, cleared and appended in place; every change is followed by
	 * notifyDataSetChanged.
	 */
	private List<WeixinOrder> orders = new ArrayList<WeixinOrder>();
	/**
	 * 收到刷新广播后重新加载订单
	 */
	protected BroadcastReceiver refreshDatas = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same reset as pull-down, plus a progress dialog since no pull gesture shows the
			// loading state.
			orders.clear();
			adapterRepairOrders.notifyDataSetChanged();
			currentpage = 1;
			showLoadingProgress("正在刷新您的服务单....", 1);
			getDatas(currentpage);
			Logger.d("REMSG", "接受到广播");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		db = DBUtils.getInstance(getSherlockActivity());
		sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		// Any sender of this action reloads the list from page 1.
		IntentFilter filter = new IntentFilter("com.lantevel.kuaixiu.refreshdatas");
		getActivity().registerReceiver(refreshDatas, filter);
		super.onCreate(savedInstanceState);
	}

	private void getDatas(int page) {
		BizRequest bizRequest=new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getAllOrders");
		bizRequest.addRequest("page", String.valueOf(page));
		// The user id is read from the "config" preferences on every request, with an empty string
		// when it is absent.
		bizRequest.addRequest("userid",sp.getString("userid", ""));
		bizRequest.addRequest("ordertype",0);
		bizRequest.setNeedJsonRequest(false);
		
		
		Map<String, String> headers=new HashMap<String, String>();
		// The earlier request is cancelled, so its late reply is not appended to the cleared list.
		if (asyncHttpHelper != null) {
			asyncHttpHelper.breakHttpTask();
		}
		asyncHttpHelper = new AsyncHttpHelper(){
			@Override
			protected void onHttpLoding(Integer... progress) {
				
			}

			@Override
			protected void onHttpSucceed(int reqid, JSONObject json_resp) {
				// The dialog and refresh indicator are closed first, whatever the outcome, so the
				// list never stays in its loading state.
				dismissLoadingProgress();
				if (lv_orders.isRefreshing())
					lv_orders.onRefreshComplete();
				try {
					String success_code=String.valueOf(json_resp.getInt("success_code"));
					if(success_code.equals("200")){
						String pagebean_str=json_resp.getString("pagebean");
						// pagebean arrives as a JSON string, is parsed with fastjson into
						// PageBean, and its list is appended to what earlier pages loaded.
						PageBean pageBean=com.alibaba.fastjson.JSONObject.parseObject(pagebean_str,PageBean.class);
						List<WeixinOrder> datas = pageBean.getList();
						orders.addAll(datas);
						adapterRepairOrders.notifyDataSetChanged();
					}else if(success_code.equals("100")){
						String success_message=json_resp.getJSONObject("success_message").toString();
						// Code 100 and the exception path below each roll the page back once, so
						// the page that was not loaded is asked for again next time.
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
			protected void onHttpFailed(int reqid, HttpErrorBean httpError) {
				// A transport failure also undoes the page advance.
				currentpage = currentpage - 1;
				Toast.makeText(getActivity(), R.string.neterror, Toast.LENGTH_SHORT).show();
				if (lv_orders.isRefreshing())
					lv_orders.onRefreshComplete();
				dismissLoadingProgress();
			}
			
			
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	private synchronized void getCompanyNetInfos(int type) {
		BizRequest bizRequest=new BizRequest();
		bizRequest.setApiUrl("");
		bizRequest.addRequest("userid",userid);
		bizRequest.setNeedJsonRequest(true);
		
		Map<String, String> headers=new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		bizRequest.setHeaders(headers);
		
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against the container without attaching, so the layout params from the XML
		// apply.
		View v = inflater.inflate(R.layout.activity_repairedorder, container,
				false);
		
		lv_orders = (PullToRefreshListView) v.findViewById(R.id.lv_orders);

		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		lv_orders.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		lv_orders.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
		lv_orders.getLoadingLayoutProxy().setReleaseLabel("松开以加载");
		lv_orders.getLoadingLayoutProxy().setPullLabel("下来刷新");

		adapterRepairOrders = new AdapterRepairOrders(getActivity(), orders);
		lv_orders.setAdapter(adapterRepairOrders);
		// BOTH enables pull-down refresh and pull-up loading of the next page.
		lv_orders.setMode(PullToRefreshBase.Mode.BOTH);
		lv_orders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开以加载");
				refreshView.getLoadingLayoutProxy().setPullLabel("下来刷新");
				// The list is cleared before the request so page 1 replaces the old contents
				// instead of adding to them.
				orders.clear();
				adapterRepairOrders.notifyDataSetChanged();
				currentpage = 1;
				getDatas(currentpage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
				refreshView.getLoadingLayoutProxy().setReleaseLabel("松开以加载");
				
				// The page advances before the request; a success appends its rows and a failure
				// undoes the step.
				currentpage = currentpage + 1;
				getDatas(currentpage);
			}

			
		});
		lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent i = new Intent(getActivity(), OrderDetailActivity.class);
				// Row positions are offset by one from orders indexes, so position 1 is
				// orders.get(0).
				i.putExtra("order", orders.get(position - 1));
				getActivity().startActivity(i);
			}
		});
		// The first load runs when the view is built, with a progress dialog.
		firstGetDatas(1);
		return v;
	}

	void firstGetDatas(int page) {
		showLoadingProgress("正在获取您的服务单....", 1);
		getDatas(page);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
		// Balances the registration made in onCreate.
		getActivity().unregisterReceiver(refreshDatas);
		// A reply after the screen is gone would find no activity for its toast.
		if (asyncHttpHelper != null) {
			asyncHttpHelper.breakHttpTask();
		}
		super.onDestroy();
	}

	@Override
	protected void onProgressDialogCancel() {
		// Cancelling the dialog only hides it; the request keeps running and its callbacks still
		// update the list.
		Log.i("AsyncHttpHelper","AsyncHttpHelper break");
		dismissLoadingProgress();
	}



}
