/*
 * Shows an engineer's service orders in a pull-to-refresh list, filtered into four order types and
 * loaded page by page from the server. The radio group, a pull-down and the broadcast with action
 * "com.lantevel.kuaixiu.refreshdatas" restart from page 1, and a pull-up asks for the next page.
 * All of these paths end in getDatas, which appends each returned page to the orders list shared
 * with the adapter. currentpage, ordertype and orders are shared by every path, and each refusal
 * or failure in getDatas lowers currentpage again. A stored user row, found in the local database
 * by the saved user id and having a bound site, must exist before any request is sent.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.OrderDetailActivity;
import com.lantevel.kuaixiu.activity.base.BaseSherlockFragment;
import com.lantevel.kuaixiu.adapter.AdapterMyOrders;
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

public class MyOrdersFragment extends BaseSherlockFragment {
    private PullToRefreshListView lv_orders;
    /**
     * Next page to request. A pull-up raises it before the request, and a refused or failed
     * request lowers it again, so it stays at the last page actually loaded.
     */
    private int currentpage = 1;
    private AdapterMyOrders adapterMyOrders;
    /**
     * Backing list handed to the adapter. It is cleared in place and never replaced, because the
     * adapter holds this instance and notifyDataSetChanged only reflects changes made to it.
     */
    private List<WeixinOrder> orders = new ArrayList<WeixinOrder>();
    private AsyncHttpHelper asyncHttpHelper;
    private FinalDb db;
    private SharedPreferences sp;
    /**
     * Stays null until a matching user row is found; getDatas and onCreateView check it before
     * asking the server.
     */
    private SiteUserInfo beanUserInfo = null;
    private String userid;
    private RadioGroup rg_selectordertype;
    private RadioButton rb_all, rb_repairing, rb_unpay, rb_unassess;
    /**
     * Picks which of the four API methods getDatas calls; it keeps the value set by the radio
     * group across pulls and broadcasts.
     */
    int ordertype = 0;  //0  全部   1 待维修   2 待付款   3 待评价

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver registered here is unregistered in onDestroy, so the two must stay paired.
        // The user row is read here so beanUserInfo is ready before onCreateView sends its first
        // request.
        db = DBUtils.getInstance(getSherlockActivity());
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        // 动态注册一个广播接收器
        IntentFilter refreshfilter = new IntentFilter("com.lantevel.kuaixiu.refreshdatas");
        getActivity().registerReceiver(refreshDatas, refreshfilter);
        List<SiteUserInfo> listSiteUser = db.findAllByWhere(SiteUserInfo.class, "id" + "=" + sp.getString("userid", null));
        if (listSiteUser != null && listSiteUser.size() > 0) {
            // Only the first matching row is kept; an empty or null result leaves beanUserInfo
            // null.
            beanUserInfo = listSiteUser.get(0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Reread on each resume so changes to the stored row take effect on the next request; if
        // no row matches, the earlier value is kept.
        List<SiteUserInfo> listSiteUser = db.findAllByWhere(SiteUserInfo.class, "id" + "=" + sp.getString("userid", null));
        if (listSiteUser != null && listSiteUser.size() > 0) {
            beanUserInfo = listSiteUser.get(0);
        }
        super.onResume();
    }

    // 按订单类型分页请求服务单
    private void getDatas(int page, int ordertype) {

        BizRequest bizRequest = new BizRequest();
        if (ordertype == 0) {
            bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getAllMyOrder");
        } else if (ordertype == 1) {
            bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getAllRepairingOrder");
        } else if (ordertype == 2) {
            bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getAllUnpayOrder");
        } else if (ordertype == 3) {
            bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getAllUnAssessOrder");
        }
        // With no stored user or no bound site nothing is asked for, as on first display; the
        // page a pull-up advanced is rolled back.
        if (beanUserInfo == null || beanUserInfo.getBindSiteId() == null) {
            currentpage--;
            dismissLoadingProgress();
            if (lv_orders.isRefreshing())
                lv_orders.onRefreshComplete();
            Toast.makeText(getActivity(), beanUserInfo == null ? getString(R.string.userinfodamage) : "请您绑定店铺或者去网页端开店.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sends the page number as text, the saved user id, and the bound site id as serverid.
        bizRequest.addRequest("page", String.valueOf(page));
        bizRequest.addRequest("userid", sp.getString("userid", ""));
        bizRequest.addRequest("serverid", String.valueOf(beanUserInfo.getBindSiteId()));
        bizRequest.setNeedJsonRequest(false);
        Map<String, String> stringMap = new HashMap<String, String>();
        // The earlier request is cancelled, so its late reply is not appended to the cleared list.
        if (asyncHttpHelper != null)
            asyncHttpHelper.breakHttpTask();
        // A new helper is made for each request and stored in the field, so only the latest
        // request can be cancelled, by the next call or by onDestroy.
        asyncHttpHelper = new AsyncHttpHelper() {

            @Override
            protected void onHttpSucceed(int tag, JSONObject json) {
                // Progress and the pull indicator are ended first, so they stop whether or not the
                // reply parses.
                dismissLoadingProgress();
                if (lv_orders.isRefreshing())
                    lv_orders.onRefreshComplete();
                try {
                    // success_code is read as an int and compared as text. 200 delivers a page,
                    // and 100 carries a server message and rolls the page back. Any other code
                    // changes nothing, leaving currentpage as it is. Example: a pull-up moves the
                    // page from 2 to 3; a reply with 100 sets it back to 2.
                    String success_code = String.valueOf(json.getInt("success_code"));
                    if (success_code.equals("200")) {
                        String pagebean_str = json.getString("pagebean");
                        // pagebean is parsed with fastjson into a PageBean, and its list is
                        // appended after the rows already shown, so page 2 follows page 1.
                        PageBean pageBean = com.alibaba.fastjson.JSONObject.parseObject(pagebean_str, PageBean.class);
                        List<WeixinOrder> datas = pageBean.getList();
                        orders.addAll(datas);
                        adapterMyOrders.notifyDataSetChanged();
                    } else if (success_code.equals("100")) {
                        String success_message = json.getJSONObject("success_message").toString();
                        currentpage--;
                        Toast.makeText(getActivity(), success_message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    // Any exception while reading the reply also rolls back the page, so the next
                    // pull-up retries the same page.
                    currentpage--;
                    Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
                    e1.printStackTrace();
                }
            }

            // Progress updates are not used.
            @Override
            protected void onHttpLoding(Integer... values) {

            }

            @Override
            protected void onHttpFailed(int tag, HttpErrorBean errorBean) {
                // The page a pull-up advanced is rolled back, so the next pull-up asks for it again.
                currentpage--;
                Toast.makeText(getActivity(), R.string.neterror, Toast.LENGTH_SHORT).show();
                if (lv_orders.isRefreshing())
                    lv_orders.onRefreshComplete();
                dismissLoadingProgress();
            }
        };
        asyncHttpHelper.loadHttpContent(bizRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_myorders, container, false);
        lv_orders = (PullToRefreshListView) v.findViewById(R.id.lv_orders);
        // The last-updated label shows the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        lv_orders.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        lv_orders.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
        lv_orders.getLoadingLayoutProxy().setReleaseLabel("松开以加载");
        lv_orders.getLoadingLayoutProxy().setPullLabel("下来刷新");
        adapterMyOrders = new AdapterMyOrders(getActivity(), orders);
        lv_orders.setAdapter(adapterMyOrders);
        // BOTH turns on the pull-down handler, which restarts the list, and the pull-up handler,
        // which loads the next page.
        lv_orders.setMode(PullToRefreshBase.Mode.BOTH);
        rg_selectordertype = (RadioGroup) v.findViewById(R.id.rg_selectordertype);
        rb_all = (RadioButton) v.findViewById(R.id.rb_all);
        rb_repairing = (RadioButton) v.findViewById(R.id.rb_repairing);
        rb_unpay = (RadioButton) v.findViewById(R.id.rb_unpay);
        rb_unassess = (RadioButton) v.findViewById(R.id.rb_unassess);
        lv_orders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("松开以加载");
                refreshView.getLoadingLayoutProxy().setPullLabel("下来刷新");
                // 下拉刷新的时候去请求服务器进来
                orders.clear();
                adapterMyOrders.notifyDataSetChanged();
                // Reset to page 1 before the request. If that request fails, the page drops to 0,
                // and the next pull-up raises it back to 1, so page 1 is asked for again.
                currentpage = 1;
                getDatas(currentpage, ordertype);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载");
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
                refreshView.getLoadingLayoutProxy().setReleaseLabel("松开以加载");
                // 上拉加载的时候去请求服务器
                currentpage++;
                getDatas(currentpage, ordertype);
            }
        });
        lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1,
                                    final int arg2, long arg3) {
                // The clicked position less one is used as the index into orders; the chosen order
                // is passed to OrderDetailActivity as the "order" extra.
                WeixinOrder order = orders.get(arg2 - 1);
                // 跳转到服务单明细页面
                Intent i = new Intent(getActivity(), OrderDetailActivity.class);
                i.putExtra("order", order);
                getActivity().startActivity(i);
            }
        });
        rg_selectordertype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets the filter, empties the list, restarts at page 1 and shows the
                // progress dialog through firstGetDatas; any other id does nothing.
                switch (checkedId) {
                    case R.id.rb_all:
                        ordertype = 0;
                        orders.clear();
                        adapterMyOrders.notifyDataSetChanged();
                        currentpage = 1;
                        firstGetDatas(1, ordertype);
                        break;
                    case R.id.rb_repairing:
                        ordertype = 1;
                        orders.clear();
                        adapterMyOrders.notifyDataSetChanged();
                        currentpage = 1;
                        firstGetDatas(1, ordertype);
                        break;
                    case R.id.rb_unpay:
                        ordertype = 2;
                        orders.clear();
                        adapterMyOrders.notifyDataSetChanged();
                        currentpage = 1;
                        firstGetDatas(1, ordertype);
                        break;
                    case R.id.rb_unassess:
                        ordertype = 3;
                        orders.clear();
                        adapterMyOrders.notifyDataSetChanged();
                        currentpage = 1;
                        firstGetDatas(1, ordertype);
                        break;
                }
            }
        });
        // 去请求服务器设置里面的服务单请求
        if (beanUserInfo != null) {
            // On first display, a missing user or unbound site only shows a toast and sends no
            // request; getDatas checks the same conditions again on later requests.
            if(beanUserInfo.getBindSiteId()!=null){
                firstGetDatas(1,ordertype);
            }else {
                Toast.makeText(getActivity(), "请您绑定店铺或者去网页端开店.", Toast.LENGTH_SHORT).show();      
            }
        } else {
            Toast.makeText(getActivity(), "没有获取到您的用户信息,请您重新登录", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    /**
     * Shows the progress dialog and then calls getDatas, which dismisses it on every outcome: a
     * refused start, success or failure.
     */
    void firstGetDatas(int page, int ordertype) {
        showLoadingProgress("正在获取您的服务单....", 1);
        getDatas(page, ordertype);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the fragment take part in the options menu callbacks below.
        setHasOptionsMenu(true);
    }

    /**
     * Adds no items, so this fragment contributes nothing to the menu.
     */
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

    // 当销毁界面的时候注销广播
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(refreshDatas);
        // A reply after the screen is gone would find no activity for its toast.
        if (asyncHttpHelper != null)
            asyncHttpHelper.breakHttpTask();
        super.onDestroy();
    }

    // 收到广播后刷新服务单
    protected BroadcastReceiver refreshDatas = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 从第一页重新请求服务单
            orders.clear();
            adapterMyOrders.notifyDataSetChanged();
            currentpage = 1;
            // Unlike a pull-down, a broadcast refresh shows the progress dialog; it keeps the
            // current ordertype filter.
            showLoadingProgress("正在刷新您的服务单....", 1);
            getDatas(currentpage, ordertype);
            Logger.d("REMSG", "接受到广播");
        }
    };

    @Override
    protected void onProgressDialogCancel() {
        // Only hides the dialog; no call here breaks the running request, so its reply can still
        // update the list.
        Log.i("AsyncHttpHelper", "AsyncHttpHelper break");
        dismissLoadingProgress();
    }
}
