/*
 * Runs the settings and user-centre screen: it shows the logged-in user's profile, rating,
 * solved-order count, cache size and bound shop, and sends each tap to another screen, a cache
 * clear, an update check or logout. When the view is created it reads the userid from the "config"
 * preferences and asks the server for fresh user data. A good reply is saved as the single local
 * row for that id; otherwise the screen falls back to the row already cached. A broadcast
 * receiver, onResume and getSiteUserInfo re-read that row, and worker threads post the cache size
 * back through a Handler. The update path downloads an APK on a worker thread and only opens the
 * installer when its package name and signatures match the running app.
 */
package com.lantevel.kuaixiu.activity.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.AboutActivity;
import com.lantevel.kuaixiu.activity.BindCompanyActivity;
import com.lantevel.kuaixiu.activity.ChangePwdActivity;
import com.lantevel.kuaixiu.activity.CompanyInfoActivity;
import com.lantevel.kuaixiu.activity.DiagnosisActivity;
import com.lantevel.kuaixiu.activity.FeedBackActivity;
import com.lantevel.kuaixiu.activity.LoginActivity;
import com.lantevel.kuaixiu.activity.PersonalDataActivity;
import com.lantevel.kuaixiu.activity.PrivateMainActivity;
import com.lantevel.kuaixiu.activity.base.BaseSherlockFragment;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinServiceInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.myapp.MyApplication;
import com.lantevel.kuaixiu.ui.CircleImageView;
import com.lantevel.kuaixiu.ui.DownLoadFileTask;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.FileUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ImageDownloader;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingFragment extends BaseSherlockFragment implements
		View.OnClickListener {
	/**
	 * Preferences file "config"; the keys "userid" and "useraccount" are read and written here,
	 * and logout blanks both.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor et_sp;
	/**
	 * Empty string when nobody is logged in. It is appended unquoted into the "id=" where clauses
	 * used on the SiteUserInfo table.
	 */
	private String userid;
	private AsyncHttpHelper asyncHttpHelper;
	/**
	 * Null until a database read or a server reply fills it; several onClick branches check for
	 * null before using it.
	 */
	private SiteUserInfo beanUserInfo;
	private ProgressDialog mDialog;
	/**
	 * Horizontal download progress dialog built in onCreateView and handed to DownLoadFileTask,
	 * which receives it alongside the URL and target path.
	 */
	private ProgressDialog pd;

	private CircleImageView iv_head;
	private TextView tv_nickname;
	private TextView tv_ordernumber;// 已解决问题数
	private TextView tv_cache;// 缓存大小

	private LinearLayout ll_personal_data;// 个人信息
	private CircleImageView touxiang_iv;// 头像
	private TextView truename_tv;// 真实姓名
	private TextView city_tv;// 所属店铺

	private LinearLayout ll_changepwd;// 修改密码

	private LinearLayout ll_myorder; // 我的订单
	private LinearLayout ll_mycompany; // 我的店铺
	private LinearLayout ll_myscore; // 我的积分
	private LinearLayout ll_mygrade; // 我的等级

	private LinearLayout ll_business; // 商务合作
	private LinearLayout ll_check; // 诊断预检

	private LinearLayout ll_update; // 版本升级
	private LinearLayout ll_clearcache; // 清除缓存
	private LinearLayout ll_about; // 关于我们
	private LinearLayout ll_feedback; // 意见填写

	private RatingBar grade;// 用户评分
	private Button btn_logout; // 退出登录

	/**
	 * The receiver is registered before super.onCreate and removed in onDestroy. The two calls
	 * must stay paired, because unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 自定义一个广播接收者来刷新页面
		IntentFilter filter = new IntentFilter("com.lantevel.kuaixiu.freshuserinfo");
		getActivity().registerReceiver(refreshuserinfo, filter);
		super.onCreate(savedInstanceState);
		sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		et_sp = sp.edit();
	}

	/**
	 * Handles the "freshuserinfo" broadcast by re-reading the current userid's row and repainting
	 * the header. It never calls the server, so only changes already saved to the SiteUserInfo
	 * table show up.
	 */
	protected BroadcastReceiver refreshuserinfo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FinalDb db = DBUtils.getInstance(getActivity());
			List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class,
					"id=" + userid);
			if (users != null && users.size() > 0) {
				beanUserInfo = users.get(0);
				intiViews(beanUserInfo);
			}
		}
	};
	/**
	 * Created when the fragment is constructed, so it is bound to the looper of that thread,
	 * normally the main thread; that lets worker threads update tv_cache safely. what 0 carries
	 * the formatted size under the bundle key "size"; what 1 clears the label.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String sizeStr = msg.getData().getString("size");
				tv_cache.setText(sizeStr);
				break;
			case 1:
				tv_cache.setText("");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_usercenter, container,
				false);

		iv_head = (CircleImageView) v.findViewById(R.id.iv_head);
		tv_ordernumber = (TextView) v.findViewById(R.id.tv_ordernumber);
		tv_nickname = (TextView) v.findViewById(R.id.tv_nickname);
		tv_ordernumber = (TextView) v.findViewById(R.id.tv_ordernumber);
		tv_cache = (TextView) v.findViewById(R.id.tv_cache);

		ll_personal_data = (LinearLayout) v
				.findViewById(R.id.ll_personal_data);
		touxiang_iv = (CircleImageView) v.findViewById(R.id.touxiang_iv);
		truename_tv = (TextView) v.findViewById(R.id.truename_tv);
		city_tv = (TextView) v.findViewById(R.id.city_tv);

		ll_changepwd = (LinearLayout) v.findViewById(R.id.ll_changepwd);

		ll_myorder = (LinearLayout) v.findViewById(R.id.ll_myorder);
		ll_mycompany = (LinearLayout) v.findViewById(R.id.ll_mycompany);
		ll_myscore = (LinearLayout) v.findViewById(R.id.ll_myscore);
		ll_mygrade = (LinearLayout) v.findViewById(R.id.ll_mygrade);

		ll_business = (LinearLayout) v.findViewById(R.id.ll_business);
		ll_check = (LinearLayout) v.findViewById(R.id.ll_check);
		ll_update = (LinearLayout) v.findViewById(R.id.ll_update);
		ll_clearcache = (LinearLayout) v.findViewById(R.id.ll_clearcache);
		ll_about = (LinearLayout) v.findViewById(R.id.ll_about);
		ll_feedback = (LinearLayout) v.findViewById(R.id.ll_feedback);

		grade = (RatingBar) v.findViewById(R.id.grade);

		btn_logout = (Button) v.findViewById(R.id.btn_logout);

		iv_head.setOnClickListener(this);
		tv_nickname.setOnClickListener(this);
		ll_personal_data.setOnClickListener(this);
		ll_changepwd.setOnClickListener(this);
		ll_myorder.setOnClickListener(this);
		ll_mycompany.setOnClickListener(this);
		ll_myscore.setOnClickListener(this);
		ll_mygrade.setOnClickListener(this);
		ll_business.setOnClickListener(this);
		ll_check.setOnClickListener(this);
		ll_update.setOnClickListener(this);
		ll_clearcache.setOnClickListener(this);
		ll_about.setOnClickListener(this);
		ll_feedback.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		
		// Read only after every view is looked up, because updateinfo and getSiteUserInfo both use
		// this value and write into those views.
		userid = sp.getString("userid", "");

		//先从网络获取该值并更新到数据库
		updateinfo(userid);
		
		getSiteUserInfo();//查找用户所在站点的信息

		// Back and outside touches are disabled, so the Cancel button set below is the only way to
		// stop a download.
		pd = new ProgressDialog(getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);

		// The dialog is only shown after a DownLoadFileThreadTask constructor has assigned
		// downLoadFileTask, so stop is called on the task for the current download.
		pd.setButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				flag = false;
				downLoadFileTask.stop(flag);
				Toast.makeText(getActivity(), "取消升级", Toast.LENGTH_SHORT).show();
			}
		});
		return v;
	}

	/**
	 * Fills the header from the given bean, then measures the cache folder off the main thread.
	 * For example, getCompleteOrderNums() of 3 shows "成功解决了3个问题". Callers are the receiver, the
	 * server's success reply and every cache fallback in updateinfo.
	 */
	protected void intiViews(SiteUserInfo beanUserInfo) {

		grade.setRating(beanUserInfo.getAvageGrade());
		tv_nickname.setText(beanUserInfo.getTruename());
		tv_ordernumber.setText("成功解决了" + beanUserInfo.getCompleteOrderNums()
				+ "个问题");
		ImageDownloader.getDefaultImageDownloader().downloadImage(
				beanUserInfo.getHeadicon(), iv_head);

		// 在后台计算缓存大小
		new Thread() {
			@Override
			public void run() {
				long size = FileUtils.getFolderSize(new File(MyApplication
						.getFileDir()));
				String sizeStr = FileUtils.getFormatSize(size);
				android.os.Message message = new android.os.Message();
				Bundle bundle = new Bundle();
				bundle.putString("size", sizeStr);
				message.setData(bundle);
				message.what = 0;
				handler.sendMessage(message);
				super.run();
			}
		}.start();

	}

	@Override
	protected void onProgressDialogCancel() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The bean itself is sent as the "user" extra, so this entry needs a loaded user; putExtra
		// with an object compiles only if SiteUserInfo is Serializable or Parcelable.
		case R.id.ll_personal_data:
			if (beanUserInfo == null) {
				Toast.makeText(getActivity(), R.string.userinfodamage, Toast.LENGTH_SHORT).show();
				break;
			}
			Intent i_personalData = new Intent(getActivity(),
					PersonalDataActivity.class);
			i_personalData.putExtra("user", beanUserInfo);
			getActivity().startActivity(i_personalData);
			break;
		case R.id.ll_changepwd:
			Intent i_changPWD = new Intent(getActivity(),
					ChangePwdActivity.class);
			getActivity().startActivity(i_changPWD);
			break;
		// Three outcomes: no user gives a damaged-info toast, a non-null bound site id opens the
		// order screen, and otherwise a toast asks the user to join an organization first.
		case R.id.ll_myorder:
			if (beanUserInfo == null) {
				Toast.makeText(getActivity(), R.string.userinfodamage, Toast.LENGTH_SHORT).show();
			} else if (beanUserInfo.getBindSiteId() != null) {
				Intent i_privatemain = new Intent(getActivity(),
						PrivateMainActivity.class);
				getActivity().startActivity(i_privatemain);
			} else {
				Toast.makeText(getActivity(), "您尚未加入任何组织,请您先加入组织...",
						Toast.LENGTH_SHORT).show();
			}

			break;
		// Same checks as the order entry, except that an unbound user is sent to the bind-company
		// screen instead of getting a toast.
		case R.id.ll_mycompany:
			if (beanUserInfo == null) {
				Toast.makeText(getActivity(), R.string.userinfodamage, Toast.LENGTH_SHORT).show();
			} else if (beanUserInfo.getBindSiteId() != null) {
				Intent i_mycompany = new Intent(getActivity(),
						CompanyInfoActivity.class);
				getActivity().startActivity(i_mycompany);
			} else {

				Intent i_bindcompany = new Intent(getActivity(), BindCompanyActivity.class);
				getActivity().startActivity(i_bindcompany);
			}

			break;
		case R.id.ll_mygrade:
			Toast.makeText(getActivity(), "未完善", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_business:
			Toast.makeText(getActivity(), "未完善", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_clearcache:
			// Deletes the folder contents and then measures again, posting message 0. The label
			// therefore shows whatever size remains rather than being blanked with message 1.
			new Thread() {
				@Override
				public void run() {
					FileUtils
							.deleteFolderFile(MyApplication.getFileDir(), true);

					long size = FileUtils.getFolderSize(new File(MyApplication
							.getFileDir()));
					String sizeStr = FileUtils.getFormatSize(size);
					android.os.Message message = new android.os.Message();
					Bundle bundle = new Bundle();
					bundle.putString("size", sizeStr);
					message.setData(bundle);
					message.what = 0;
					handler.sendMessage(message);
					super.run();
				}
			}.start();
			break;
		case R.id.ll_check:
			Intent i_diagnosis = new Intent(getActivity(),
					DiagnosisActivity.class);
			getActivity().startActivity(i_diagnosis);
			break;
		case R.id.ll_about:
			Intent i_about = new Intent(getActivity(), AboutActivity.class);
			getActivity().startActivity(i_about);
			break;
		case R.id.ll_feedback:
			Intent i_feedback = new Intent(getActivity(),
					FeedBackActivity.class);
			getActivity().startActivity(i_feedback);
			break;
		case R.id.ll_update:
			getAppUpdateInfo();
			break;
		// Logout order: unregister from push, blank the saved userid and account (commit writes
		// synchronously), delete every SiteUserInfo row, then open login and finish the host
		// activity so Back does not return here.
		case R.id.btn_logout:
			XGPushManager.unregisterPush(getActivity().getApplicationContext());

			et_sp.putString("userid", "").putString("useraccount", "")
					.commit();

			FinalDb db = DBUtils.getInstance(getActivity());
			db.deleteAll(SiteUserInfo.class);
			Intent i_login = new Intent(getActivity(), LoginActivity.class);
			getActivity().startActivity(i_login);
			getActivity().finish();

			break;
		}
	}

	/**
	 * Runs on every resume, so a row saved while another screen was in front shows here. userid
	 * was already set in onCreateView, which runs earlier in the lifecycle. A null headicon falls
	 * back to the bundled "boy" drawable.
	 */
	@Override
	public void onResume() {
		// 从数据库读取用户基本信息
		FinalDb db = DBUtils.getInstance(getActivity());
		List<SiteUserInfo> userInfoList = db.findAllByWhere(SiteUserInfo.class,
				"id=" + userid);
		if (userInfoList.size() > 0 && userInfoList != null) {
			beanUserInfo = userInfoList.get(0);
			truename_tv.setText(beanUserInfo.getTruename());
			if (beanUserInfo.getHeadicon() != null) {
				ImageDownloader.getDefaultImageDownloader().downloadImage(
						beanUserInfo.getHeadicon(), touxiang_iv);
			} else
				touxiang_iv.setImageResource(R.drawable.boy);
		}
		super.onResume();
	}

	/**
	 * Posts userid to getUserInfoByUserid as form fields (setNeedJsonRequest(false)) behind a
	 * loading dialog. Code "200" replaces the cached row and repaints. Code "100", any exception
	 * and any request failure all repaint from the cached row. Any other code only dismisses the
	 * dialog.
	 */
	private void updateinfo(String userid) {
		showLoadingProgress("正在登录", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest
				.setApiUrl("/kuaixiu/enginner/parse.do?method=getUserInfoByUserid");
		bizRequest.addRequest("userid", userid);
		bizRequest.setNeedJsonRequest(false);

		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					// The int code is turned into a string before comparing, so 200 becomes "200".
					// A missing key throws JSONException, which the catch below turns into the
					// cache fallback.
					String success_code = String.valueOf(json
							.getInt("success_code"));
					if (success_code.equals("200")) {
						String beanuser_str = json.getJSONObject("success_message").toString();
						beanUserInfo = JSON.parseObject(beanuser_str,
								SiteUserInfo.class);

						// Overwrites the saved userid and account with the server's id and phone,
						// so later reads use the server's values.
						et_sp.putString("userid",
								String.valueOf(beanUserInfo.getId()));
						et_sp.putString("useraccount",
								String.valueOf(beanUserInfo.getPhone()));
						et_sp.commit();
						
						//若已经存在的，更新
						FinalDb db = DBUtils.getInstance(getActivity());
						List<SiteUserInfo> users = db.findAllByWhere(
								SiteUserInfo.class,
								"id=" + beanUserInfo.getId());
						if (users != null && users.size() > 0)
							db.deleteByWhere(SiteUserInfo.class, "id="
									+ beanUserInfo.getId());

						db.save(beanUserInfo);
						intiViews(beanUserInfo);
					}else if(success_code.equals("100")){
						// 从数据库读取用户基本信息
						FinalDb db = DBUtils.getInstance(getActivity());
						List<SiteUserInfo> users = db.findAllByWhere(
								SiteUserInfo.class,
								"id=" + userid);
						if (users != null && users.size() > 0) {
							beanUserInfo = users.get(0);
							intiViews(beanUserInfo);
						}
					}

				} catch (Exception e) {
					FinalDb db = DBUtils.getInstance(getActivity());
					List<SiteUserInfo> users = db.findAllByWhere(
							SiteUserInfo.class,
							"id=" + userid);
					if (users != null && users.size() > 0) {
						beanUserInfo = users.get(0);
						intiViews(beanUserInfo);
					}
				}
			}

			// When the request fails, for example with no network, the screen still shows the last
			// cached profile.
			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				
				FinalDb db = DBUtils.getInstance(getActivity());
				List<SiteUserInfo> users = db.findAllByWhere(
						SiteUserInfo.class,
						"id=" + userid);
				if (users != null && users.size() > 0) {
					beanUserInfo = users.get(0);
					intiViews(beanUserInfo);
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);

	}

	/**
	 * Pairs with the registerReceiver call in onCreate.
	 */
	@Override
	public void onDestroy() {
		//清除广播注册
		getActivity().unregisterReceiver(refreshuserinfo);
		super.onDestroy();
	}

	private boolean isUpdate = false;

	/**
	 * Sends the app name and the installed versionCode as form fields and asks for a JSON reply.
	 * The "success" string is parsed as an int: 100 shows the server's msg, and 200 reads Version,
	 * appPath, VersionName and appDesc. The dialog appears only when Version is higher than the
	 * installed code; with 5 installed, "6" prompts and "5" does nothing.
	 */
	public void getAppUpdateInfo() {
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/App_Manager/ReuqestApp");
		bizRequest.addRequest("appName", "com.lantevel.kuaixiu");
		bizRequest.addRequest("appVersionCode",
				Integer.valueOf(getAppVersionCode(getActivity())));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		headers.put("Accept", "application/json");
		bizRequest.setHeaders(headers);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				try {
					int success_code = Integer.parseInt(json
							.getString("success"));
					switch (success_code) {
					case 100:
						Toast.makeText(getActivity(), json.getString("msg"),
								Toast.LENGTH_LONG).show();
						break;
					case 200:
						int version_code = Integer.parseInt(json
								.getString("Version"));
						version_uri = json.getString("appPath");
						if (version_code > getAppVersionCode(getActivity())) {
							AlertDialog.Builder alert_refuse = new AlertDialog.Builder(
									getActivity());
							alert_refuse
									.setTitle("提示")
									.setIcon(android.R.drawable.ic_dialog_info)
									.setMessage(
											"版本号:"
													+ json.getString("VersionName")
													+ "\r\n"
													+ json.getString("appDesc"))
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													Toast.makeText(
															getActivity(),
															"取消更新",
															Toast.LENGTH_LONG)
															.show();
												}
											})
									.setPositiveButton("更新",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// A null or empty appPath skips the download
													// completely.
													if (version_uri != null&& !"".equals(version_uri)) {
														// A null file directory is treated as lack of
														// storage space, so nothing is downloaded.
														if(MyApplication.getFileDir()==null){
															Toast.makeText(getActivity(), "没有足够的空间", Toast.LENGTH_LONG).show();
															
														}else{
															// Target path is the app file directory plus the
															// last path segment of appPath. For example,
															// "a/b/x.apk" becomes "<fileDir>/x.apk".
															String nativePath = MyApplication.getFileDir()+ "/"+ version_uri.subSequence(version_uri.lastIndexOf("/") + 1, version_uri.length());
															File file = new File(nativePath);
															if (file.exists()) {
																file.delete();
															}

															// The constructor runs here on the UI thread before
															// pd.show(), so downLoadFileTask exists before the
															// Cancel button can be pressed.
															DownLoadFileThreadTask task = new DownLoadFileThreadTask(version_uri,nativePath);
															pd.show();
															thread = new Thread(task);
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
					}
				} catch (Exception e) {
					asyncHttpHelper.breakHttpTask();
					e.printStackTrace();
				}

			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				Toast.makeText(getActivity(), "版本服务器返回异常",
						Toast.LENGTH_LONG).show();
				asyncHttpHelper.breakHttpTask();
			}

			@Override
			protected void onHttpLoding(Integer... values) {
			}

		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	private Thread thread;
	private DownLoadFileTask downLoadFileTask;
	private String version_uri;
	private boolean flag;

	/**
	 * Worker-thread wrapper around DownLoadFileTask. run calls getFile, dismisses the dialog and
	 * passes the file to install; if an exception is thrown, it only dismisses the dialog.
	 */
	private class DownLoadFileThreadTask implements Runnable {

		private String path;
		private String filepath;

		public DownLoadFileThreadTask(String path, String filepath) {
			this.path = path;
			this.filepath = filepath;
			// Kept in a field so the progress dialog's cancel button can call stop on it; set here,
			// on the UI thread before the dialog shows, so the button never finds it unset.
			downLoadFileTask = new DownLoadFileTask(path, filepath, pd,true);
		}

		public void run() {
			try {
				File file = downLoadFileTask.getFile();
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

	private void install(File file) {
		if (file.exists() && file.length() > 0 && isSignedAsThisApp(file)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	/** 校验安装包的包名与签名是否与当前应用一致 */
	private boolean isSignedAsThisApp(File file) {
		// Returns true only when the archive parses, carries at least one signature, has the
		// running app's package name, and has the same signature set as the installed app. A
		// detached fragment (null context) or any lookup exception returns false.
		try {
			Context context = getActivity();
			if (context == null) {
				return false;
			}
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Signatures are compared as sets, so their order does not matter and duplicates
			// collapse. A different signing key makes the sets unequal.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/** 获取当前应用版本号 */
	private int getAppVersionCode(Context context) {
		// Defaults to 1 when the lookup throws or reports a code of 0 or less, so the update
		// comparison always has a positive baseline; for example, 0 becomes 1.
		int versionCode = 1;
		try {
			// ---get the package info---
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
	 * Fills the personal section from the cached row only. A bound site id starts getCompanyInfo
	 * to fetch the shop name; an unbound user gets the "未绑定店铺" label. An empty userid shows
	 * "匿名用户", and a userid with no cached row leaves the views unchanged.
	 */
	public void getSiteUserInfo(){

		if (userid != null && !userid.equals("")) {
		  FinalDb db = DBUtils.getInstance(getActivity());
		  List<SiteUserInfo> user = db.findAllByWhere(SiteUserInfo.class, "id="
					+ userid);
		  if(user!=null&&user.size()>0){
			  beanUserInfo = user.get(0);
			  truename_tv.setText(beanUserInfo.getTruename());
		  	  if(beanUserInfo.getHeadicon()!=null){
				 ImageDownloader.getDefaultImageDownloader().downloadImage(beanUserInfo.getHeadicon() , touxiang_iv);
			  }else{
				 touxiang_iv.setImageResource(R.drawable.boy);
		  	  }
			
			  
			  if(beanUserInfo.getBindSiteId()!=null)
				 getCompanyInfo(beanUserInfo.getBindSiteId().toString());
			  else
				 city_tv.setText("未绑定店铺");
		  }
	    } else {
			truename_tv.setText("匿名用户");
	    }
		
	}
	
	/**
	 * Posts companyid to getSiteInfoById. On "200" the shop name goes to city_tv, on "100" the
	 * server's message is shown as a toast, and an exception or failed request shows a network
	 * toast. It uses a local helper, so the asyncHttpHelper field set by updateinfo and
	 * getAppUpdateInfo is not replaced.
	 */
	private void getCompanyInfo(String companyid) {
		
		showLoadingProgress("正在更新", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getSiteInfoById");
		bizRequest.addRequest("companyid", companyid);
		bizRequest.setNeedJsonRequest(false);

		AsyncHttpHelper asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();

				try {
					String success_code = String.valueOf(json
							.getInt("success_code"));
					if (success_code.equals("200")) {
						String companyInfoStr = json.getJSONObject("success_message").toString();
						WeixinServiceInfo serviceInfo = JSON.parseObject(companyInfoStr, WeixinServiceInfo.class);
						initWebViews(serviceInfo);
					} else if (success_code.equals("100")) {
						Toast.makeText(getActivity(),
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.netexception,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				
				Toast.makeText(getActivity(), R.string.neterror,
							Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onHttpLoding(Integer... values) {
	
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
		
	}
	
	/**
	 * Only the service name is used from the parsed info; it fills the shop label.
	 */
	private void initWebViews(WeixinServiceInfo serviceInfo) {
		String servicename = serviceInfo.getServicename();
		city_tv.setText(servicename);
		
	}
}
