/*
 * Shows the engineer's repair orders as a paged pull-to-refresh list and can also check for,
 * download and install a newer build of the app. onCreate builds the custom action bar, then the
 * list, whose setup triggers the first load of page 1; it then builds the download progress
 * dialog. Pulling down clears the list and reloads page 1, pulling up requests the next page, and
 * every failure rolls currentpage back by one. For updates, getAppUpdateInfo compares the server's
 * version code with the installed one, a worker thread runs the download behind pd, and install
 * opens only an archive signed like this app. The asyncHttpHelper field is shared by list loads
 * and the update check.
 */
package com.lantevel.kuaixiu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.adapter.AdapterRepairOrders;
import com.lantevel.kuaixiu.bean.PageBean;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.myapp.MyApplication;
import com.lantevel.kuaixiu.ui.DownLoadFileTask;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 维修单
 */
public class ReapiringOrdersActivity extends BaseSherlockActivity {

	private PullToRefreshListView lv_orders;
	/**
	 * Page number of the latest request. Pull-up increments it before sending and each failure
	 * path decrements it, so a retry asks for the same page: on page 3, pull-up makes it 4, and a
	 * failed reply sets it back to 3.
	 */
	private int currentpage = 1;
	private AdapterRepairOrders adapterRepairOrders;

	/**
	 * Only changed in place (clear, addAll) and never reassigned, because this instance is the one
	 * handed to the adapter; each change is followed by notifyDataSetChanged.
	 */
	private List<WeixinOrder> orders = new ArrayList<WeixinOrder>();

	/**
	 * Holds the latest request of either kind. getDatas cancels whatever it holds, including a
	 * pending update check.
	 */
	private AsyncHttpHelper asyncHttpHelper;
	ActionBar actionBar;

	TextView tv_title;
	LinearLayout left_but;
	ImageView rig_add;
	ImageView rig_search;
	UnderlinePageIndicator indicator;

	View title;
	// 版本更新标识
	private boolean isUpdate = false;
	/**
	 * Download URL from the last update reply, read later by the update button's click handler.
	 */
	private String version_uri;

	/**
	 * Horizontal download progress dialog. Back and outside taps are disabled, so its cancel
	 * button is the only way to close it.
	 */
	private ProgressDialog pd;	
	private Thread thread;
	private boolean flag;
	/**
	 * Created in the DownLoadFileThreadTask constructor and dereferenced by pd's cancel button.
	 */
	private DownLoadFileTask downLoadFileTask;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that the inflated
		// views use it.
		setTheme(R.style.Theme_My);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_repairingorder);

		initActionBar(0);

		initListView();

		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				flag = false;
				// flag is set false first and passed to stop on the current download task.
				downLoadFileTask.stop(flag);
				Toast.makeText(ReapiringOrdersActivity.this, "取消升级", 1000).show();
			}
		});
	}

	private void initListView() {
		lv_orders = (PullToRefreshListView) findViewById(R.id.lv_orders);
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		lv_orders.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		lv_orders.getLoadingLayoutProxy().setRefreshingLabel("正在加载中");
		lv_orders.getLoadingLayoutProxy().setReleaseLabel("松开以加载");// 拉到一定距离后显示的文字
		lv_orders.getLoadingLayoutProxy().setPullLabel("下来刷新");// 刚开始拉动时显示的文字

		adapterRepairOrders = new AdapterRepairOrders(this, orders);
		lv_orders.setAdapter(adapterRepairOrders);

		// BOTH enables pull-down (reload from page 1) and pull-up (next page) together.
		lv_orders.setMode(PullToRefreshBase.Mode.BOTH);
		lv_orders
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						String label = DateUtils
								.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在加载中");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"松开以加载");// 拉到一定距离后显示的文字
						refreshView.getLoadingLayoutProxy().setPullLabel(
								"下来刷新");// 刚开始拉动时显示的文字

						// The list is emptied and the view notified before the request, so the
						// reply for page 1 lands in an empty list rather than after stale rows.
						orders.clear();
						adapterRepairOrders.notifyDataSetChanged();
						currentpage = 1;
						getDatas(currentpage);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						String label = DateUtils
								.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						refreshView.getLoadingLayoutProxy().setPullLabel(
								"上拉加载");// 刚开始拉动时显示的文字
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在加载中");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"松开以加载");// 拉到一定距离后显示的文字

						// Incremented before the request; the callbacks in getDatas undo this if
						// the page fails.
						currentpage++;
						getDatas(currentpage);
					}
				});

		lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(ReapiringOrdersActivity.this,ProcessActivity.class);
				// 列表带有下拉头部，位置需减一
				i.putExtra("order",orders.get(position-1));
				startActivity(i);
			}
		});

		// Only the first load goes through firstGetDatas, which adds a blocking progress message;
		// later pulls call getDatas directly.
		firstGetDatas(1);
	}

	void firstGetDatas(int page) {

		// The callbacks in getDatas dismiss this progress on both success and failure.
		this.showLoadingProgress("正在获取您的服务单....", 1);
		getDatas(page);
	}

	/**
	 * 从网络获取数据
	 * 
	 * @param page
	 */
	private void getDatas(int page) {
		BizRequest bizRequest = new BizRequest();
		// page is sent as a string and ordertype as the number 2.
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getAllOrders");

		bizRequest.addRequest("page", String.valueOf(page));
		bizRequest.addRequest("userid", sp.getString("userid", ""));
		bizRequest.addRequest("ordertype", 2);

		bizRequest.setNeedJsonRequest(false);

		Map<String, String> headers = new HashMap<String, String>();
		// The earlier request is cancelled, so its late reply is not appended to the cleared list.
		if (asyncHttpHelper != null) {
			asyncHttpHelper.breakHttpTask();
		}
		asyncHttpHelper = new AsyncHttpHelper() {
			@Override
			protected void onHttpSucceed(int type, JSONObject json) {

				// The progress and refresh state are cleared before parsing, so the list leaves
				// its loading state even when parsing throws below.
				dismissLoadingProgress();
				if (lv_orders.isRefreshing()) {
					lv_orders.onRefreshComplete();
				}

				try {
					// The code is read as an int and compared as a string. 200 appends the page,
					// 100 shows the server message and rolls the page back, and any other code
					// changes nothing, keeping the incremented page.
					String success_code = String.valueOf(json
							.getInt("success_code"));
					if (success_code.equals("200")) {
						String pagebean_str = json.getString("pagebean");
						// pagebean arrives as a JSON string nested in the reply, so it is parsed a
						// second time with fastjson into PageBean.
						PageBean pageBean = com.alibaba.fastjson.JSONObject
								.parseObject(pagebean_str, PageBean.class);
						List<WeixinOrder> datas = pageBean.getList();
						// Appended, not replaced, so pull-up pages accumulate. A null list makes
						// addAll throw, which the catch below handles like a bad reply.
						orders.addAll(datas);
						adapterRepairOrders.notifyDataSetChanged();

					} else if (success_code.equals("100")) {
						String success_message = json
								.getJSONObject("success_message").toString();
						currentpage--;
						Toast.makeText(ReapiringOrdersActivity.this,
								success_message, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// Any parse error, including a missing key, rolls the page back and shows the
					// network exception text.
					currentpage--;
					Toast.makeText(ReapiringOrdersActivity.this,
							R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {

				// Rolls back the increment made by pull-up, as for a "100" reply.
				currentpage--;
				Toast.makeText(ReapiringOrdersActivity.this,
						R.string.neterror, Toast.LENGTH_SHORT).show();
				if (lv_orders.isRefreshing()) {
					lv_orders.onRefreshComplete();
				}
				dismissLoadingProgress();

			}
		};

		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * Hides the default home, logo and title, installs view_title_main as a custom view filling
	 * the bar, and hides its arrow, add and search icons. The position argument is not read.
	 */
	private void initActionBar(int position) {
		actionBar = this.getSupportActionBar();
		actionBar.removeAllTabs();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		title = getLayoutInflater().inflate(R.layout.view_title_main,null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.FILL_PARENT);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(title, layoutParams);
		actionBar.setDisplayShowCustomEnabled(true);
		// Looked up through getCustomView, which returns the title view installed just above.
		tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
		rig_add = (ImageView) title.findViewById(R.id.rig_add);
		rig_search = (ImageView) title.findViewById(R.id.rig_search);
		left_but = (LinearLayout) title.findViewById(R.id.left_but);
		left_but.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
		rig_add.setVisibility(View.INVISIBLE);
		rig_search.setVisibility(View.INVISIBLE);
	}

	/**
	 * Left empty; views are set up in onCreate through initActionBar and initListView.
	 */
	@Override
	protected void findViews() {

	}

	@Override
	protected void initViews() {
	}

	/* 版本更新请求 */
	public void getAppUpdateInfo(int flag) {
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/App_Manager/ReuqestApp");

		bizRequest.addRequest("os", "ANDROID");

		bizRequest.setNeedJsonRequest(true);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		bizRequest.setHeaders(headers);

		// Replaces the shared helper without cancelling the one it held, unlike getDatas.
		asyncHttpHelper = new AsyncHttpHelper() {
			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				try {
					// Here success_code is read as a string and parsed, whereas the list load
					// reads it with getInt.
					int success_code = Integer.parseInt(json
							.getString("success_code"));
					switch (success_code) {
					case 200:
						int version_code = Integer.parseInt(json.getJSONObject(
								"success_message").getString("versionCode"));
						version_uri = json.getJSONObject("success_message")
								.getString("downloadUrl");

						// getAppVersionCode returns at least 1. A server versionCode of 5 against
						// an installed 4 shows the dialog; 4 against 4 shows nothing.
						if (version_code > getAppVersionCode(ReapiringOrdersActivity.this)) {
							AlertDialog.Builder alert_refuse = new AlertDialog.Builder(
									ReapiringOrdersActivity.this);
							alert_refuse
									.setTitle("提示")
									.setIcon(
											android.R.drawable.ic_dialog_info)
									.setMessage(
											"版本号:"
													+ json.getJSONObject(
															"success_message")
															.getString(
																	"versionName")
													+ "\r\n"
													+ json.getJSONObject(
															"success_message")
															.getString("des"))
									.setNegativeButton(
											"不再提醒",
											new DialogInterface.OnClickListener() {
												// The listener is empty, so this button only closes
												// the dialog.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											})
									.setPositiveButton(
											"更新",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// With an empty URL nothing is downloaded and
													// isUpdate is set false.
													if (version_uri != null
															&& !"".equals(version_uri)) {
														// A null file directory is reported as lack of space
														// and the download is skipped.
														if (MyApplication
																.getFileDir() == null) {
															Toast.makeText(
																	ReapiringOrdersActivity.this,
																	"没有足够的空间",
																	1000).show();
														} else {
															// Target path is the file directory plus the URL's
															// last segment: a URL ending in "/dl/kx.apk" gives
															// "kx.apk". A URL with no slash gives lastIndexOf
															// -1, so the whole URL is used.
															String nativePath = MyApplication
																	.getFileDir()
																	+ "/"
																	+ version_uri
																			.subSequence(
																					version_uri
																							.lastIndexOf("/") + 1,
																					version_uri
																							.length());
															File file = new File(
																	nativePath);
															// A leftover file of the same name is deleted so the
															// download starts from empty.
															if (file.exists()) {
																file.delete();
															}
															// Built on the UI thread before pd.show, so
															// downLoadFileTask is set before the cancel button
															// can be pressed.
															DownLoadFileThreadTask task = new DownLoadFileThreadTask(
																	version_uri,
																	nativePath);

															pd.show();

															thread = new Thread(
																	task);
															thread.start();
														}
													} else {
														isUpdate = false;

													}
												}
											}).create();
							alert_refuse.show();
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// A malformed update reply cancels the helper and is otherwise ignored.
					asyncHttpHelper.breakHttpTask();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				asyncHttpHelper.breakHttpTask();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * Runnable for the worker thread started from the update dialog. It runs the shared
	 * downLoadFileTask and hands the resulting file to install.
	 */
	private class DownLoadFileThreadTask implements Runnable {

		private String path;
		private String filepath;

		public DownLoadFileThreadTask(String path, String filepath) {
			super();
			this.path = path;
			this.filepath = filepath;
			// Set here, on the UI thread before the dialog shows, so the dialog's cancel always
			// finds the task.
			downLoadFileTask = new DownLoadFileTask(path, filepath, pd, true);
		}

		@Override
		public void run() {
			File file;
			try {
				// getFile does the download, so the dialog's cancel can stop it. isUpdate is
				// reset and the dialog dismissed on both success and failure.
				file = downLoadFileTask.getFile();
				isUpdate = false;
				pd.dismiss();
				install(file);
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
				isUpdate = false;
			}
		}
	}

	/**
	 * 安装应用
	 */
	private void install(File file) {

		// Opens the package installer only for a non-empty file that passes the package and
		// signature check; otherwise nothing happens.
		if (file.exists() && file.length() > 0 && isSignedAsThisApp(file)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean isSignedAsThisApp(File file) {
		try {
			PackageManager pm = getPackageManager();
			// GET_SIGNATURES fills the signatures of both the downloaded archive and the installed
			// package.
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// The package name must equal this app's, the archive must carry at least one
			// signature, and Arrays.equals compares both signature arrays element by element in
			// order. Any exception counts as a mismatch.
			return archive != null
					&& getPackageName().equals(archive.packageName)
					&& archive.signatures != null
					&& archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	

	/*
	 * 获取版本信息
	 */
	private int getAppVersionCode(Context context) {
		// Starts at 1 and falls back to 1 on any exception or a non-positive code, so the
		// comparison in the update check always has a positive baseline.
		int versionCode = 1;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
			if (versionCode <= 0) {
				versionCode = 1;
			}
		} catch (Exception e) {
		}
		return versionCode;
	}


	/**
	 * Base class hooks left empty; data loading starts from initListView instead.
	 */
	@Override
	protected void initWebDatas() {

	}

	@Override
	protected void initLocalDatas() {

	}

	@Override
	protected void onProgressDialogCancel() {

	}

}
