/*
 * Displays and edits a user's profile (avatar, name, gender, phone and bound site) and sends
 * changes to the server. onCreate takes the user from the launching intent and registers a
 * receiver that reloads that user from the local database. initLocalDatas fills the views from the
 * stored row and fetches the site name over HTTP. Taps open either a bottom popup (avatar source
 * or gender) or child screens whose results update the labels in onActivityResult. Avatar changes
 * pass through a confirmation dialog that shrinks the image file and uploads it, using the shared
 * path, bm and Bimp.drr state.
 */
package com.lantevel.kuaixiu.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinServiceInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.myapp.MyApplication;
import com.lantevel.kuaixiu.utils.Bimp;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.PictureUtil;
import com.lantevel.kuaixiu.utils.SelectSocketHttpRequester;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class PersonalDataActivity extends BaseSherlockActivity implements
		OnClickListener {

	private LinearLayout ll_head_picture, ll_name, ll_gender, ll_phone_number,
			ll_my_unit;
	private TextView name_tv, gender_tv, phone_number_tv, my_unit_tv;
	private SiteUserInfo user;
	private Intent intent = null;
	/**
	 * Request codes that let onActivityResult tell the camera, name and phone results apart.
	 */
	private static final int TAKE_PICTURE = 0x000001;// 拍照获取头像
	private static final int TAKE_NAME = 0x000002;// 修改姓名
	private static final int TAKE_PHONE_NUMBER = 0x000003;// 修改手机号
	private ImageView ll_head_picture_iv;
	/**
	 * Latest downscaled avatar bitmap; it is kept so onDestroy can recycle it.
	 */
	private Bitmap bm = null;

	private FinalDb db;
	/**
	 * Replaces user with the fresh database row that has the same id; get(0) needs at least one
	 * matching row, and an empty list throws.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			FinalDb finalDb = DBUtils.getInstance(PersonalDataActivity.this);
			List<SiteUserInfo> userInfoList = finalDb.findAllByWhere(
					SiteUserInfo.class, "id=" + user.getId());
			user = userInfoList.get(0);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_personal_data);

		user = (SiteUserInfo) getIntent().getSerializableExtra("user");
		// This action differs from the "com.lantevel.kuaixiu.freshuserinfo" action sent by
		// sendBroadcast() below, so this activity's own broadcast does not reach this receiver.
		IntentFilter intentFilter = new IntentFilter(
				"com.lantevel.kuaixiu.freshuserinfo_PDA");
		// Paired with unregisterReceiver in onDestroy; the receiver and onResume both dereference
		// user, so the "user" extra must be present.
		registerReceiver(broadcastReceiver, intentFilter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		ll_head_picture = (LinearLayout) findViewById(R.id.ll_head_picture);
		ll_head_picture_iv = (ImageView) findViewById(R.id.ll_head_picture_iv);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		name_tv = (TextView) findViewById(R.id.name_tv);
		ll_gender = (LinearLayout) findViewById(R.id.ll_gender);
		gender_tv = (TextView) findViewById(R.id.gender_tv);
		ll_phone_number = (LinearLayout) findViewById(R.id.ll_phone_number);
		phone_number_tv = (TextView) findViewById(R.id.phone_number_tv);
		ll_my_unit = (LinearLayout) findViewById(R.id.ll_my_unit);
		my_unit_tv = (TextView) findViewById(R.id.my_unit_tv);

	}

	/**
	 * Used as the anchor view when a PopupWindows is shown at the bottom.
	 */
	private ScrollView scrollview;

	@Override
	protected void initViews() {

		tv_title.setText("个人资料");

		rig_but.setVisibility(View.GONE);
		left_but.setOnClickListener(this);
		ll_head_picture.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_gender.setOnClickListener(this);
		ll_phone_number.setOnClickListener(this);
		ll_my_unit.setOnClickListener(this);

	}

	@Override
	protected void initLocalDatas() {
		db = DBUtils.getInstance(this);
		List<SiteUserInfo> userInfoList = db.findAllByWhere(SiteUserInfo.class,
				"id=" + user.getId());
		// Only the first row with the user's id fills the views; if no row matches, the labels
		// keep their layout defaults.
		if (userInfoList.size() > 0 && userInfoList != null) {
			SiteUserInfo siteUserInfo = userInfoList.get(0);

			// A null head icon URL shows the bundled default drawable instead of downloading.
			if (siteUserInfo.getHeadicon() != null) {
				ImageDownloader.getDefaultImageDownloader().downloadImage(siteUserInfo.getHeadicon(), ll_head_picture_iv);
					
			} else {
				ll_head_picture_iv.setImageResource(R.drawable.boy);
			}

			name_tv.setText(userInfoList.get(0).getTruename());

			// Sex mapping: 0 shows "女", any other non-null value (for example 1) shows "男", and
			// null leaves the label blank.
			if (siteUserInfo.getSex() != null) {
				if (siteUserInfo.getSex() == 0) {
					gender_tv.setText("女");
				} else {
					gender_tv.setText("男");
				}
			} else {
				gender_tv.setText("");
			}
			phone_number_tv.setText(userInfoList.get(0).getPhone());
			// A bound site id triggers getCompanyInfo, which fills my_unit_tv asynchronously.
			if(siteUserInfo.getBindSiteId()!=null){
				getCompanyInfo(String.valueOf(siteUserInfo.getBindSiteId()));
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
		// The double-tap guard is static, so all instances share one timestamp.
		if (!isFastDoubleClick()) {

			switch (v.getId()) {

			case R.id.ll_head_picture:// 修改头像

				// Emptied first so that onResume's size()==1 check reacts only to a picture chosen
				// after this tap.
				Bimp.drr.clear();

				// Mode 0 is the avatar source; the constructor shows the popup itself, so the
				// reference is not kept.
				PopupWindows popupWindows = new PopupWindows(this, scrollview,
						"拍照", "从手机相册选择", "取消", 0);

				break;
			case R.id.ll_name:
				intent = new Intent(this, TrueNameActivity.class);
				intent.putExtra("user", user);
				startActivityForResult(intent, TAKE_NAME);
				break;
			case R.id.ll_my_unit://我的单位
				// With a bound site the unit screen gets the user; without one the bind screen
				// opens instead.
				if(user.getBindSiteId()!=null){
					Intent i_mycompany = new Intent(this,MyUnitActivity.class);
					i_mycompany.putExtra("user", user);
					startActivity(i_mycompany);
				}else{
					Intent i_bindcompany = new Intent(this,BindCompanyActivity.class);
					startActivity(i_bindcompany);
				}
				
				break;

			case R.id.ll_gender:// 修改性别
				// Mode 1 is gender: the first button ("男") sends 1 and the second ("女") sends 0,
				// which matches the display mapping in initLocalDatas.
				PopupWindows popupWindows2 = new PopupWindows(this, scrollview,
						"男", "女", "取消", 1);
				break;
			case R.id.ll_phone_number:// 修改手机号码
				String phone = phone_number_tv.getText().toString();
				intent = new Intent(this, PhoneActivity.class);
				// The placeholder text "未填写" is not passed on, so PhoneActivity receives "phone"
				// only when a real number is shown.
				if (!phone.equals("未填写")) {
					intent.putExtra("phone", phone);
				}
				intent.putExtra("user", user);
				startActivityForResult(intent, TAKE_PHONE_NUMBER);
				break;
			case R.id.left_but:
				finish();
				break;
			}
		}

	}

	/**
	 * 头像照片相关方法
	 * 
	 * 
	 */

	//拍照获取的图片 路径
	private String path = "";

	/*
	 * 拍照的方法
	 */
	public void photo() {
		// The capture target is a timestamped .jpg in the upload directory, and its path is stored
		// in the field because the TAKE_PICTURE result handler reads the file from path rather
		// than from the result intent.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 为拍摄的图片指定一个存储的路径
		File file = new File(MyApplication.getUploadFileDir(),
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case TAKE_PICTURE:
				// The photo is not uploaded here; mode 0 of the dialog asks for confirmation and
				// then processes the file at path.
				MyAlertDialog(PersonalDataActivity.this, 0);
				break;
			case TAKE_NAME:
				// Under RESULT_OK the returned intent must be non-null and carry "name" (or
				// "newPhone" below).
				String name = data.getStringExtra("name");
				name_tv.setText(name);
				break;
			case TAKE_PHONE_NUMBER:
				String newPhone = data.getStringExtra("newPhone");
				phone_number_tv.setText(newPhone);
				break;
			}
		}
	}

	@Override
	protected void onResume() {

		// Runs on every resume so the label follows a user that the receiver may have replaced; a
		// null sex leaves the current text as it is.
		if (user.getSex() != null) {
			if (user.getSex() == 0) {
				gender_tv.setText("女");
			} else {
				gender_tv.setText("男");
			}
		}

		// While a site is bound, each resume refetches the site name and shows the loading
		// progress.
		if (user.getBindSiteId() == null) {
			my_unit_tv.setText("");
		} else {
			getCompanyInfo(String.valueOf(user.getBindSiteId()));
		}

		// Exactly one queued path (as after choosing a single local picture with pic_num 1) opens
		// the dialog in mode 1; the dialog clears the list on confirm, which stops it from
		// reopening.
		if(Bimp.drr.size() == 1){
			MyAlertDialog(PersonalDataActivity.this, 1);
		}
	
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		// The bitmap is recycled only if it exists and is not already recycled, then the reference
		// is dropped.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Full-screen popup with three buttons whose labels come from str1 to str3; i selects the
	 * behaviour: 0 gives camera, gallery and cancel, while any other value gives male, female and
	 * cancel.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent, final String str1,
				final String str2, String str3,
				final int i) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// The empty background drawable together with outside-touchable lets a tap outside the
			// content dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			bt1.setText(str1);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			bt2.setText(str2);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt3.setText(str3);
			bt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (i == 0) {
						photo();
					} else {
						// The label changes straight away, before the request result is known;
						// changeSex sends "1" for this first button.
						gender_tv.setText(str1);
						SelectSocketHttpRequester selectSocketHttpRequester = new SelectSocketHttpRequester(
								PersonalDataActivity.this,
								user,
								"/kuaixiu/enginner/parse.do?method=updateUserInfo",
								"sex",
								String.valueOf(user.getId()),
								String.valueOf(1),
								"text/plain",
								null);
						selectSocketHttpRequester.changeSex();
					}
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (i == 0) {
						Intent intent = new Intent(PersonalDataActivity.this,
								SelectLocalPicsActivity.class);
						// Asks the picker for one picture; the result comes back through Bimp.drr
						// and is checked in onResume, not through onActivityResult.
						intent.putExtra("pic_num", 1);
						startActivity(intent);
					} else {
						gender_tv.setText(str2);
						SelectSocketHttpRequester selectSocketHttpRequester = new SelectSocketHttpRequester(
								PersonalDataActivity.this,
								user,
								"/kuaixiu/enginner/parse.do?method=updateUserInfo",
								"sex",
								String.valueOf(user.getId()),
								String.valueOf(0),
								"text/plain",
								null);
						selectSocketHttpRequester.changeSex();
					}
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

	/**
	 * Requests the site by id. success_code 200 parses success_message as a WeixinServiceInfo and
	 * shows its service name; 100 shows success_message as a toast; any other code does nothing; a
	 * parse error shows netexception.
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

					// The integer code is turned into a string for comparison, for example 200
					// becomes "200".
					String success_code = String.valueOf(json
							.getInt("success_code"));

					if (success_code.equals("200")) {
						String companyInfoStr = json.getJSONObject(
								"success_message").toString();
						WeixinServiceInfo serviceInfo = JSON.parseObject(
								companyInfoStr, WeixinServiceInfo.class);
						initWebViews(serviceInfo);

					} else if (success_code.equals("100")) {
						Toast.makeText(PersonalDataActivity.this,
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(PersonalDataActivity.this, R.string.netexception,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(PersonalDataActivity.this, R.string.neterror, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	private void initWebViews(WeixinServiceInfo serviceInfo) {
		my_unit_tv.setText(serviceInfo.getServicename());

	}

	/**
	 * 自定义对话框
	 * 
	 * @param context
	 */

	public void MyAlertDialog(Context context, final int i) {

		// Mode 0 processes the camera file at path; any other mode processes the pictures in
		// Bimp.drr. The window layout and full-screen size are set after show().
		final AlertDialog alertDialog = new AlertDialog.Builder(context,
				R.style.selfDefineDialog).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.getWindow().setContentView(R.layout.layout_dialog);

		WindowManager.LayoutParams params = alertDialog.getWindow()
				.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		alertDialog.getWindow().setAttributes(params);

		LinearLayout ll_cancel = (LinearLayout) alertDialog.getWindow()
				.findViewById(R.id.ll_cancel);
		// 设置弹框的显示方式
		ll_cancel.setVisibility(View.VISIBLE);

		TextView cancel_tv = (TextView) alertDialog.getWindow().findViewById(
				R.id.cancel_tv);

		TextView content_tv = (TextView) alertDialog.getWindow().findViewById(
				R.id.content_tv);
		// 设置弹框的显示方式
		content_tv.setVisibility(View.VISIBLE);

		content_tv.setText("是否要修改头像!");

		EditText et_content = (EditText) alertDialog.getWindow().findViewById(
				R.id.et_content);
		et_content.setVisibility(View.GONE);

		TextView sure_btn = (TextView) alertDialog.getWindow().findViewById(
				R.id.sure_btn);

		sure_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (i == 0) {

					try {
						PictureUtil.galleryAddPic(PersonalDataActivity.this,
								path);
						File f = new File(path);

						// The picture is downscaled and then written back over the same file as
						// JPEG at quality 90, so the smaller file is what gets uploaded and also
						// what the view shows.
						bm = PictureUtil
								.getSmallBitmap(path);
						FileOutputStream fos = new FileOutputStream(f);
						bm.compress(CompressFormat.JPEG, 90, fos);
						fos.close();

						SelectSocketHttpRequester selectSocketHttpRequester = new SelectSocketHttpRequester(
								PersonalDataActivity.this,user,
								"/kuaixiu/enginner/parse.do?method=updateUserInfo",
								"headicon",
								String.valueOf(user.getId()), null,
								"image/jpeg", f);
						selectSocketHttpRequester.setHeadicon();
						ll_head_picture_iv.setImageBitmap(bm);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					List<String> strs = Bimp.drr;
					
					for (int j = 0; j < strs.size(); j++) {
						// Each pass reads index 0; reached from onResume the list holds one path,
						// so a single pass uploads it.
						path = strs.get(0);
						
						try {
							PictureUtil.galleryAddPic(PersonalDataActivity.this,
									path);
							File f = new File(path);
							bm = PictureUtil
									.getSmallBitmap(path);
							FileOutputStream fos = new FileOutputStream(f);
							bm.compress(CompressFormat.JPEG, 90, fos);
							fos.close();

							SelectSocketHttpRequester selectSocketHttpRequester = new SelectSocketHttpRequester(
									PersonalDataActivity.this,
									user,
									"/kuaixiu/enginner/parse.do?method=updateUserInfo", "headicon",
									String.valueOf(user.getId()), null,
									"image/jpeg", f);

							selectSocketHttpRequester.setHeadicon();
							ll_head_picture_iv.setImageBitmap(bm);
						} catch (IOException e) {
							e.printStackTrace();
						}
				
					}
					// Clearing the list stops onResume from reopening this dialog.
					Bimp.drr.clear();
				}

				alertDialog.dismiss();

			}
		});

		cancel_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});

	}

	// 判断两次点击的间隔，如果小于500，则认为是双击行为，就不进行操作
	private static long lastClickTime;

	/**
	 * Example: a click at 1000 ms records 1000; a click at 1300 ms is 300 ms later, so it returns
	 * true and leaves 1000 stored; a click at 1600 ms is 600 ms later, so it passes and stores
	 * 1600.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * This no-argument overload sends the "com.lantevel.kuaixiu.freshuserinfo" action, not the
	 * "_PDA" action that this activity's receiver listens for.
	 */
	public void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.lantevel.kuaixiu.freshuserinfo");
		sendBroadcast(intent); // 发送广播

	}

}
