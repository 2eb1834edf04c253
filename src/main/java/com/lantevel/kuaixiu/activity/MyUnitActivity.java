/*
 * Shows the site a service user is bound to, and lets the user dial its phone numbers, share or
 * save its QR code, and unbind or rebind it with an invite code. Site info and the QR address come
 * from two separate HTTP requests, both started from initLocalDatas when the cached user row has a
 * bind site id. Their results land in the shared fields serviceInfo and qrCodeStr, which the share
 * dialog reads later. Bind and unbind reload the user row by the id in preferences, post to the
 * server, replace the cached row, broadcast a refresh and end in a dialog that finishes the
 * activity. WeChat share results come back through the activity's intent into onResp.
 */
package com.lantevel.kuaixiu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinServiceInfo;
import com.lantevel.kuaixiu.constant.Constants;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.Bimp;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.FileUtils;
import com.lantevel.kuaixiu.utils.Util;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.StrUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ImageDownloader;
import com.mcxiaoke.popupmenu.PopupMenuCompat;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONObject;

/**
 * Listens for clicks on the title bar and the page rows, and handles WeChat callbacks that the SDK
 * routes from an incoming intent.
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class MyUnitActivity extends BaseSherlockActivity implements OnClickListener,IWXAPIEventHandler{

	// Created once in onCreate; onNewIntent, initDialog and both share buttons rely on it being
	// set.
	private IWXAPI api;
	// Holds the last bind or unbind request only; the two info requests keep their helpers in
	// locals.
	private AsyncHttpHelper asyncHttpHelper;
	private LinearLayout ll_person_phone,ll_tel;
	private Button rig_but;
	private ImageView rig_iv;
	private TextView tv_title,tel_tv,person_phone_tv;
	private LinearLayout left_but;
	// Starts as the "user" intent extra; bind and unbind replace it with the row reloaded from the
	// local database, and the popup menu checks its bind site id.
	private SiteUserInfo user;
	// Read from preferences with "" as default and pasted into "id=" where clauses for the local
	// database.
	private String userid;
	private TextView unit_add_tv,unit_businessrange_tv,unit_name_tv;
	private ImageView unit_loge_iv;
	private ScrollView scrollview;
	ImageView iv_pengyouquan , iv_weixinhaoyou;
	// Set when the share dialog opens so the dialog's close button can dismiss it.
	private AlertDialog dialog_share;
	private LinearLayout ll_share;
	ImageView iv_qrcode;
	// Stays null until the QR request returns code 200; then holds the success_message string
	// passed to the image downloader.
	private String qrCodeStr = null;
	// Width and height alike, so a shared image is squeezed to a 250 x 250 thumbnail whatever its
	// aspect ratio.
	private static final int THUMB_SIZE = 250;//微信分享时图片的缩略图大小
	// Null until the site-info request returns code 200; the share row refuses to open while it is
	// null.
	WeixinServiceInfo serviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before the content view is inflated, so the layout picks up its
		// styles.
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_my_unit);
		// Read before super.onCreate because initLocalDatas builds its query from user.getId().
		user = (SiteUserInfo) getIntent().getSerializableExtra("user");
		super.onCreate(savedInstanceState);
		initActionBar();
		// Missing preference gives "", which then matches no row in bind and unbind.
		userid = sp.getString("userid", "");
		// 通过WXAPIFactory工厂，获IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, Constants.WeixinShare.APPID, false);
		// 将应用注册到微信
		api.registerApp(Constants.WeixinShare.APPID);
		// If the launching intent carries a WeChat callback, the SDK dispatches it to onReq or
		// onResp.
		api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Stores the newest intent so later getIntent calls see it, then lets the SDK check it for
		// a WeChat callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Every request type falls to default, so requests from WeChat are ignored.
		switch (baseReq.getType()){
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Maps the share result code to a message; for example a cancelled share shows
		// errcode_cancel, and any code not listed shows errcode_unknown.
		int result = 0;
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		
	}

	@Override
	protected void findViews() {
		// left_but and rig_iv are not looked up here; initActionBar binds them from the custom
		// title view.
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		ll_person_phone = (LinearLayout) findViewById(R.id.ll_person_phone);
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		unit_loge_iv = (ImageView) findViewById(R.id.unit_loge_iv);
		unit_name_tv = (TextView) findViewById(R.id.unit_name_tv);
		unit_add_tv = (TextView) findViewById(R.id.unit_add_tv);
		unit_businessrange_tv = (TextView) findViewById(R.id.unit_businessrange_tv);
		tel_tv = (TextView) findViewById(R.id.tel_tv);
		person_phone_tv = (TextView) findViewById(R.id.person_phone_tv);
		ll_share= (LinearLayout) findViewById(R.id.ll_share);
	}

	@Override
	protected void initViews() {
		// All three rows route to onClick, which tells them apart by view id.
		ll_tel.setOnClickListener(this);
		ll_person_phone.setOnClickListener(this);
		ll_share.setOnClickListener(this);
	}

	@Override
	protected void initLocalDatas() {

		// Looks up the cached row for the passed-in user; only when it has a bind site id are both
		// requests fired, otherwise the page stays blank and sharing shows a toast.
		FinalDb db = DBUtils.getInstance(this);
		List<SiteUserInfo> userInfoList = db.findAllByWhere(SiteUserInfo.class, "id=" + user.getId());
		if (userInfoList.size() != 0 && userInfoList != null) {
			SiteUserInfo siteUserInfo = userInfoList.get(0);
			if (siteUserInfo.getBindSiteId() !=null) {
				// Both requests run at once with the same progress id 1, and each success or
				// failure dismisses the loading progress.
				getCompanyInfo(String.valueOf(siteUserInfo.getBindSiteId()));
				getShareQRCode(String.valueOf(siteUserInfo.getBindSiteId()));
			}
		}
	}

	@Override
	protected void initWebDatas() {

	}

	@Override
	protected void onProgressDialogCancel() {

	}

	@Override
	public void onClick(View v) {
		String content = "";
		switch (v.getId()) {
		// left_but and rig_iv get this listener in initActionBar, not in initViews.
		case R.id.left_but:
			finish();
			break;
		case R.id.rig_iv:
			showPopupMenu(rig_iv);
			break;
		case R.id.ll_share:
			// The dialog shows the site's name, so it opens only once the site info has arrived.
			if (serviceInfo == null) {
				Toast.makeText(MyUnitActivity.this, "未获取到企业信息", Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog view is wired by initDialog before show, and the shown dialog is kept so
			// its close button can dismiss it.
			AlertDialog.Builder builder = new AlertDialog.Builder(MyUnitActivity.this);
			View v_ = View.inflate(MyUnitActivity.this, R.layout.view_company_share, null);
			initDialog(v_);
			builder.setView(v_);
			dialog_share = builder.show();
			break;
		case R.id.ll_tel:
			
			// The text is filled by initWebViews; before site info arrives or after an unbind it
			// is "", and no popup opens.
			content = tel_tv.getText().toString();
			if (!content.equals("")) {
				// The popup shows itself from its constructor, so the new object need not be kept.
				new PopupWindows(MyUnitActivity.this, scrollview, null,content);
			}
			break;
		case R.id.ll_person_phone:
			content = person_phone_tv.getText().toString();
			if (!content.equals("")) {
				new PopupWindows(MyUnitActivity.this, scrollview, null,content);
			}
			break;
		}
		
	}

	
	// Appends the current time in milliseconds to the type, e.g. "img" with time 12345 gives
	// "img12345"; a null type gives just "12345".
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void initDialog(View v_) {
		iv_qrcode = (ImageView) v_.findViewById(R.id.iv_qrcode);
		iv_pengyouquan = (ImageView) v_.findViewById(R.id.iv_pengyouquan);
		iv_weixinhaoyou= (ImageView) v_.findViewById(R.id.iv_weixinhaoyou);

		// Without WeChat installed both share buttons are hidden, leaving only save and close.
		if(!api.isWXAppInstalled()){
			iv_pengyouquan.setVisibility(View.GONE);
			iv_weixinhaoyou.setVisibility(View.GONE);
		}
		// If the QR request has not returned yet, qrCodeStr is still null when it is passed here.
		ImageDownloader.getDefaultImageDownloader().downloadImage(qrCodeStr, iv_qrcode);

		// Enables the view's drawing cache so the share and save handlers can read the drawn QR
		// pixels with getDrawingCache.
		iv_qrcode.setDrawingCacheEnabled(true);		
		((TextView) v_.findViewById(R.id.tv_company_name)).setText(serviceInfo.getServicename());

		iv_pengyouquan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copies the view's cache bitmap, wraps it as the message image, and attaches a
				// 250 x 250 scaled copy as the compressed thumbnail.
				Bitmap bmp = Bitmap.createBitmap(iv_qrcode.getDrawingCache());
				WXImageObject imgObj = new WXImageObject(bmp);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction is "img" plus the current milliseconds, giving each request its
				// own tag.
				req.transaction = buildTransaction("img");
				req.message = msg;
				//发送到朋友圈 设置为1
				req.scene = SendMessageToWX.Req.WXSceneTimeline;

				api.sendReq(req);
			}
		});
		iv_weixinhaoyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same image and thumbnail build as the Moments button; only the scene below
				// differs.
				Bitmap bmp = Bitmap.createBitmap(iv_qrcode.getDrawingCache());
				WXImageObject imgObj = new WXImageObject(bmp);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				//发给朋友设置为0
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		});
		
		v_.findViewById(R.id.iv_download).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image is read here on the UI thread; the gallery save runs off the main thread.
				// Its result goes back through the handler, since the toast must be shown on the UI
				// thread. With no image there is nothing to save, and the failed save is reported.
				final Bitmap cache = iv_qrcode.getDrawingCache();
				new Thread(new Runnable() {
					public void run() {
						Bitmap bit = cache == null ? null : Bitmap.createBitmap(cache);
						String localStr = FileUtils.saveImageToGallery(MyUnitActivity.this, bit);
						Message msg = new Message();
						// what = 1 is the only case the handler below acts on.
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("localStr", localStr);
						msg.setData(bundle);
						// The handler is created as a field while the activity is built on the
						// main thread, so its handleMessage runs there and may show a toast.
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
		v_.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dialog_share is the dialog returned by builder.show in onClick.
				dialog_share.dismiss();
			}
		});
	}
	// A save path that StrUtils.isStrNull flags, as when no image was available, gives the failure
	// toast; any other what value is ignored.
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message m) {
			switch (m.what) {
				case 1:
					String localStr = m.getData().getString("localStr");
					if (StrUtils.isStrNull(localStr)) {
						Toast.makeText(MyUnitActivity.this, "图片保存失败.", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(MyUnitActivity.this, "图片已经保存到相册", Toast.LENGTH_LONG).show();
					}
					break;
			}
			super.handleMessage(m);
		}
	};
	// Asks the server for the site's details. Code 200 parses the success_message object into
	// serviceInfo and fills the page; code 100 toasts the server's message; other codes only
	// dismiss the progress; a missing key or parse error shows netexception.
	private void getCompanyInfo(String companyid){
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
					String success_code = String.valueOf(json.getInt("success_code"));
					if (success_code.equals("200")) {
						String companyInfoStr = json.getJSONObject("success_message").toString();
						// Setting serviceInfo here is also what lets the share row open its
						// dialog.
						serviceInfo = JSON.parseObject(companyInfoStr, WeixinServiceInfo.class);
						initWebViews(serviceInfo);

					} else if (success_code.equals("100")) {
						Toast.makeText(MyUnitActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyUnitActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(MyUnitActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			};

		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}
	// Fetches the QR code for the same site id, sent as "serverid". Code 200 only stores the
	// string; nothing is drawn until the share dialog opens. Code 100 toasts the server message.
	private void getShareQRCode(String companyid){
		showLoadingProgress("正在获取企业二维码", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/server/parse.do?method=getServerShareQRCode");
		bizRequest.addRequest("serverid", companyid);
		bizRequest.setNeedJsonRequest(false);
		AsyncHttpHelper asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					String success_code = String.valueOf(json.getInt("success_code"));
					if (success_code.equals("200")) {
						qrCodeStr = json.getString("success_message").toString();
					} else if (success_code.equals("100")) {
						Toast.makeText(MyUnitActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyUnitActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(MyUnitActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			};

		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}
	/**
	 * 
	 * 初始化企业信息
	 * */
	private void initWebViews(WeixinServiceInfo serviceInfo) {

		// Fills the page from the site info; the phone texts set here are what the two phone rows
		// later offer to dial.
		ImageDownloader.getDefaultImageDownloader().downloadImage(serviceInfo.getImage(), unit_loge_iv);
		unit_name_tv.setText(serviceInfo.getServicename());
		// The four address parts are joined with no separator, e.g. "A", "B", "C", "D" give
		// "ABCD"; Java string concatenation turns a null part into "null".
		unit_add_tv.setText(serviceInfo.getProvincename() +
				serviceInfo.getCityname() +
				serviceInfo.getDist() +
				serviceInfo.getAddress());
		unit_businessrange_tv.setText(serviceInfo.getBusinessrange());
		tel_tv.setText(serviceInfo.getTel());
		person_phone_tv.setText(serviceInfo.getPhone());

	}
	/**
	 * 
	 * 初始化 动作条
	 * */
	private void initActionBar() {
		// Replaces the bar's home, title and logo with the custom view_title layout; actionBar,
		// title and iv_headicon are inherited fields.
		actionBar = getSupportActionBar();
		actionBar.removeAllTabs();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		title = getLayoutInflater().inflate(R.layout.view_title, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// Only DISPLAY_SHOW_CUSTOM stays set, so the custom view fills the bar alone.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(title, layoutParams);
		actionBar.setDisplayShowCustomEnabled(true);
		
		tv_title = (TextView) actionBar.getCustomView().findViewById(R.id.tv_title);
		rig_but = (Button) actionBar.getCustomView().findViewById(R.id.rig_but);
		// The text button is hidden and the menu icon shown; the icon opens the unbind / rebind
		// popup menu.
		rig_but.setVisibility(View.GONE);
		rig_iv = (ImageView) actionBar.getCustomView().findViewById(R.id.rig_iv);
		rig_iv.setVisibility(View.VISIBLE);
		rig_iv.setImageResource(R.drawable.menubtn_normal_white);
		iv_headicon =(ImageView) title.findViewById(R.id.iv_headicon);
		left_but = (LinearLayout) title.findViewById(R.id.left_but);
		left_but.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
		
		tv_title.setText("我的单位");
		iv_headicon.setVisibility(View.GONE);
		// Both title controls route to onClick, which finishes on left_but and opens the menu on
		// rig_iv.
		rig_iv.setOnClickListener(this);
		left_but.setOnClickListener(this);
	}

	// Offers unbind and rebind for the current site.
	private void showPopupMenu(View view) {
		// View当前PopupMenu显示的相对View的位置
		PopupMenuCompat popupMenu = new PopupMenuCompat(this, view);
		// menu布局
		popupMenu.inflate(R.menu.main_my_unit);
		popupMenu.show();
		// menu的item点击事件
		popupMenu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.unbund:
					// user is the intent extra, or the row reloaded by the last bind or unbind.
					if (user.getBindSiteId() != null) {
						unbind();
					}else {
						Toast.makeText(MyUnitActivity.this, "您目前没有绑定店铺，请去先绑定店铺", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.tochang://换绑

					// Mode 1 shows the invite code field; its OK button starts bind.
					dialog(1);
					break;
				}
				return true;
			}
		});
	}

	// Shows the result dialog after a bind or unbind. Mode 0 keeps the layout's default text and
	// its OK button opens BindCompanyActivity; mode 2 says the rebind succeeded. In every mode OK
	// finishes this activity.
	public void MyAlertDialog(Context context,final int mode) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.selfDefineDialog).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		// The content view is set after show, because showing an AlertDialog installs its own
		// layout in the window, which would replace an earlier one.
		alertDialog.getWindow().setContentView(R.layout.layout_dialog);
		android.view.WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
		params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		alertDialog.getWindow().setAttributes(params);
		TextView content_tv = (TextView) alertDialog.getWindow().findViewById(R.id.content_tv);
		// Overwrites the shared et_content field, so after this call it points at this dialog's
		// hidden field rather than the invite code input.
		et_content = (EditText) alertDialog.getWindow().findViewById(R.id.et_content);
		if (mode==0) {
			content_tv.setVisibility(View.VISIBLE);
			et_content.setVisibility(View.GONE);
		}
		if (mode==2) {
			content_tv.setVisibility(View.VISIBLE);
			et_content.setVisibility(View.GONE);
			content_tv.setText("店铺换绑成功！");
		}
		TextView sure_btn = (TextView) alertDialog.getWindow().findViewById(R.id.sure_btn);

		sure_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode==0){
					Intent intent = new Intent(MyUnitActivity.this,BindCompanyActivity.class);
					startActivity(intent);
				}
				// Runs for every mode, so the page always closes after the result dialog.
				finish();
				alertDialog.dismiss();
			}
		});

	}

	// 绑定
	private void bind() {
		// Reloads the user row by the stored userid; with no row it drops the progress and reports
		// damaged user info instead of sending.
		showLoadingProgress("正在绑定企业", 1);
		FinalDb db = DBUtils.getInstance(this);

		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + userid);

		if (users != null && users.size() > 0) {
			user = users.get(0);

			BizRequest bizRequest = new BizRequest();
			bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=bindShop");
			bizRequest.addRequest("id", userid);
			bizRequest.addRequest("phone", user.getPhone());
			// The invite code comes from et_content, which dialog(1) set just before calling bind.
			bizRequest.addRequest("inviteCode", CommonCheckUtils.getEditTextValue(et_content));
			bizRequest.setNeedJsonRequest(false);

			asyncHttpHelper = new AsyncHttpHelper() {

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						String success_code = String.valueOf(json.getInt("success_code"));
						if (success_code.equals("200")) {
							
							String beanuser_str = json.getJSONObject("success_message").toString();

							SiteUserInfo beanUserInfo = JSON.parseObject(beanuser_str, SiteUserInfo.class);

							// Preferences take the id and phone the server returned; commit writes
							// them before the database is touched.
							et_sp.putString("userid", String.valueOf(beanUserInfo.getId()));
							et_sp.putString("useraccount", String.valueOf(beanUserInfo.getPhone()));

							et_sp.commit();
							
							FinalDb db = DBUtils.getInstance(MyUnitActivity.this);
							List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
							
							// An existing row with that id is deleted before save, so the cache
							// holds the server's copy of the user.
							if(users!=null&&users.size()>0){
								db.deleteByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
							}
							db.save(beanUserInfo);
							
							// Listeners for the refresh broadcast are told first, then the success
							// dialog (mode 2) closes this page on OK.
							sendRefreshAction();
							MyAlertDialog(MyUnitActivity.this,2);
							
						}else if(success_code.equals("100")){
							Toast.makeText(MyUnitActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(MyUnitActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(MyUnitActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onHttpLoding(Integer... values) {

				};
			};

			asyncHttpHelper.loadHttpContent(bizRequest);
		} else {
			dismissLoadingProgress();
			Toast.makeText(this, getResources().getString(R.string.userinfodamage), Toast.LENGTH_SHORT).show();
		}
	}

	// 解绑公司
	private void unbind() {
		// Same reload, post and cache replace as bind, without an invite code; success shows the
		// mode 0 dialog and blanks the page.
		showLoadingProgress("正在解绑", 1);
		FinalDb db = DBUtils.getInstance(this);

		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + userid);

		if (users != null && users.size() > 0) {
			user = users.get(0);

			BizRequest bizRequest = new BizRequest();
			bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=unBindShop");
			bizRequest.addRequest("id", userid);
			bizRequest.setNeedJsonRequest(false);

			asyncHttpHelper = new AsyncHttpHelper() {

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						String success_code = String.valueOf(json.getInt("success_code"));
						if (success_code.equals("200")) {
							
							String beanuser_str = json.getJSONObject("success_message").toString();

							SiteUserInfo beanUserInfo = JSON.parseObject(beanuser_str, SiteUserInfo.class);

							et_sp.putString("userid", String.valueOf(beanUserInfo.getId()));
							et_sp.putString("useraccount", String.valueOf(beanUserInfo.getPhone()));

							et_sp.commit();
							
							FinalDb db = DBUtils.getInstance(MyUnitActivity.this);
							
							List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
							
							if(users!=null&&users.size()>0){
								db.deleteByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
							}
							
							db.save(beanUserInfo);

							MyAlertDialog(MyUnitActivity.this,0);
							sendRefreshAction();
							// Blanking these texts also stops the phone rows from opening the dial
							// popup, since onClick skips empty text.
							unit_name_tv.setText("");//企业名称
							unit_add_tv.setText("");//地址
							unit_businessrange_tv.setText("");//业务范围
							tel_tv.setText("");//电话
							person_phone_tv.setText("");//负责人电话
							Bimp.drr.clear();
							
						}else if(success_code.equals("100")){
							Toast.makeText(MyUnitActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(MyUnitActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					dismissLoadingProgress();
					Toast.makeText(MyUnitActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onHttpLoding(Integer... values) {

				};
			};

			asyncHttpHelper.loadHttpContent(bizRequest);
		} else {
			dismissLoadingProgress();
			Toast.makeText(this, getResources().getString(R.string.userinfodamage), Toast.LENGTH_SHORT).show();
		}
	}
	protected void sendRefreshAction(){
		//绑定或解绑后发送广播，更新用户信息
		Intent refreshAction = new Intent("com.lantevel.kuaixiu.freshuserinfo");
		sendBroadcast(refreshAction);//通知用户信息刷新
	}
	
	private Dialog dialog;
	private EditText et_content;
	// Only mode 1 is used from this page: it swaps the message for the invite code field. OK calls
	// bind only when checkUtils.isNull returns true for that field, then dismisses; in other modes
	// OK does nothing.
	public void dialog(final int mode){
		dialog = new Dialog(this,R.style.selfDefineDialog);
		dialog.getWindow().setContentView(R.layout.layout_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		// et_content is stored in the field so that bind reads this dialog's input.
		et_content = (EditText) dialog.getWindow().findViewById(R.id.et_content);
		TextView content_tv = (TextView) dialog.getWindow().findViewById(R.id.content_tv);
		TextView sure_btn = (TextView) dialog.getWindow().findViewById(R.id.sure_btn);
		if (mode == 1) {
			content_tv.setVisibility(View.GONE);
			et_content.setVisibility(View.VISIBLE);
		}
		
		sure_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mode == 1) {
					boolean flag = checkUtils.isNull(et_content, "服务商邀请码不能为空");
					if (flag) {
						bind();
						dialog.dismiss();
					}
				}
			}
		});
	}

	// A full-screen bottom sheet whose one button shows a phone number and opens the dialer with
	// it; cancel just dismisses.
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent, String titleText,final String str2) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));
			setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			setHeight(WindowManager.LayoutParams.MATCH_PARENT);
			// A background drawable is set so that outside touches and the back key can dismiss
			// the window.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			// The first item row is hidden, leaving only the number button and cancel.
			view.findViewById(R.id.ll_item_one).setVisibility(View.GONE);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			bt2.setText(str2);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_DIAL);
					// Builds a "tel:" URI, e.g. "tel:12345"; ACTION_DIAL only opens the dialer
					// with the number filled in and places no call.
					i.setData(Uri.parse("tel:"+str2));
					startActivity(i);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

}
