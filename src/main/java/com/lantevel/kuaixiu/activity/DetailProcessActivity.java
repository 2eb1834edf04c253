/*
 * Screen where a worker records one processing step of an order: a description, optional photos
 * and, for order ids starting with "wx", an optional price change with a reason. Photos come from
 * the camera through photo() and onActivityResult, or from a picker screen, and their paths
 * collect in the static list Bimp.drr, which the grid adapter displays and which is cleared after
 * a successful upload and in finish(). Submit validates the fields and calls postdata(), which
 * uploads on a background thread and reports back to handler with message 0 for success or 1 for
 * failure. On success the handler sets a result code equal to the step number, sends refresh
 * broadcasts and closes the screen.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.adapter.GridAdapter;
import com.lantevel.kuaixiu.bean.FormFile;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.myapp.MyApplication;
import com.lantevel.kuaixiu.utils.Bimp;
import com.lantevel.kuaixiu.utils.PictureUtil;
import com.lantevel.kuaixiu.utils.SocketHttpRequester;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.StrUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 该类用来进行设备的操作
 * 
 */
public class DetailProcessActivity extends BaseSherlockActivity implements View.OnClickListener {
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private EditText et_desc, et_price, et_cp_desc;
	private RadioButton rb_need, rb_notneed;
	private RadioGroup rg_cgprice;
	/**
	 * 1 when the price-change option is checked, 0 otherwise; it decides whether submit validates
	 * price and reason and whether the new price is returned on success.
	 */
	int needcg = 0;
	/**
	 * Price passed in by the caller, used only as the price field's hint.
	 */
	private String endprice;
	private String orderid;
	/**
	 * Step number from the intent, 0 if absent; it picks the title, the processstate sent to the
	 * server and the result code set on success. Values 3 to 8 are handled, and 3 leaves the title
	 * unchanged.
	 */
	private int process;
	private AsyncHttpHelper asyncHttpHelper;
	private WeixinOrder order;
	private LinearLayout ll_et_price;
	private TextView tv_test, tv_appearancedetection, tv_faultrecurrence, tv_repaired, tv_replacementparts, tv_confirm;
	/**
	 * Read only when process is 8, to append notes about replaced parts and testing to the
	 * description.
	 */
	private boolean isReplace = false;
	private boolean isTest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_detailprocess);
		orderid = getIntent().getStringExtra("orderid");
		process = getIntent().getIntExtra("process", 0);
		endprice = getIntent().getStringExtra("endprice");
		isReplace = getIntent().getBooleanExtra("isReplace", false);
		isTest = getIntent().getBooleanExtra("isTest", false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {

		switch (process) {
		case 3:
			break;
		case 4:
			tv_title.setText("外观检测");
			break;
		case 5:
			tv_title.setText("故障重现");
			break;
		case 6:
			tv_title.setText("更换部件");
			break;
		case 7:
			tv_title.setText("测试");
			break;
		case 8:
			tv_title.setText("恢复状态");
			break;
		}
		left_but.setOnClickListener(this);
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		rig_but.setText("提交");
		rig_but.setOnClickListener(this);
		rig_but.setTextColor(getResources().getColor(R.color.white));
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		et_desc = (EditText) findViewById(R.id.et_desc);
		et_price = (EditText) findViewById(R.id.et_price);
		et_cp_desc = (EditText) findViewById(R.id.et_cp_desc);
		rg_cgprice = (RadioGroup) findViewById(R.id.rg_cgprice);
		rb_notneed = (RadioButton) findViewById(R.id.rb_notneed);
		rb_need = (RadioButton) findViewById(R.id.rb_need);
		ll_et_price = (LinearLayout) findViewById(R.id.ll_et_price);

	}

	@Override
	protected void initViews() {
		// Ids prefixed "wx" in any case show the price-change choice, and "po" ids hide the whole
		// price row; any other prefix leaves the layout as inflated. A null orderid throws here.
		if (orderid.toLowerCase(Locale.SIMPLIFIED_CHINESE).startsWith("wx")) {
			rg_cgprice.setVisibility(View.VISIBLE);
		}
		else if (orderid.toLowerCase(Locale.SIMPLIFIED_CHINESE).startsWith("po")) {
			rg_cgprice.setVisibility(View.GONE);
			et_price.setEnabled(false);
			et_price.setClickable(false);
			ll_et_price.setVisibility(View.GONE);
		}
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter is given the shared path list; onResume passes it again so photos added
		// while another screen was in front appear.
		adapter = new GridAdapter(this, Bimp.drr);
		noScrollgridview.setAdapter(adapter);

		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Tapping the cell at the position equal to the list size, e.g. position 2 with
				// two photos, opens the add-photo popup; any lower position opens PhotoActivity
				// with that index as "ID".
				if (arg2 == Bimp.drr.size()) {
					new PopupWindows(DetailProcessActivity.this, noScrollgridview);

				} else {
					Intent intent = new Intent(DetailProcessActivity.this, PhotoActivity.class);
					intent.putExtra("ID", arg2);
					startActivity(intent);
				}
			}
		});
		rg_cgprice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkId) {
				// Choosing "not needed" stashes the typed price in et_price_temp and clears the
				// field, so choosing "needed" again restores it; initEtPrice resets the hint.
				switch (checkId) {
				case R.id.rb_notneed:
					et_price_temp = CommonCheckUtils.getEditTextValue(et_price);
					et_price.setVisibility(View.VISIBLE);
					et_price.setEnabled(false);
					et_cp_desc.setVisibility(View.GONE);
					needcg = 0;
					et_price.setText("");
					initEtPrice();
					break;
				case R.id.rb_need:
					et_price.setText(et_price_temp);
					et_price.setVisibility(View.VISIBLE);
					et_price.setEnabled(true);
					et_cp_desc.setVisibility(View.VISIBLE);
					needcg = 1;
					break;
				}
			}

		});

		initEtPrice();

	}

	private void initEtPrice() {
		// The hint falls back to 0.00 when StrUtils reports endprice as empty.
		if (StrUtils.isStrNull(endprice))
			et_price.setHint("0.00");
		else
			et_price.setHint(endprice);

	}

	@Override
	protected void onResume() {
		// Re-bound before super.onResume so photos added or removed elsewhere show when this
		// screen returns.
		adapter.setDatas(Bimp.drr);
		super.onResume();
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
		case R.id.rig_but:
			List<String> drr = Bimp.drr;
			if (needcg == 1) {
				boolean flag_cp_desc = checkUtils.isNull(et_cp_desc, "您需要填写您的改价原因");
				boolean flag_price = checkUtils.isNull(et_price, "您的价格不能为空");
				// The upload starts only when both checks return true; otherwise the progress
				// dialog is dismissed and the form stays open.
				if (flag_price && flag_cp_desc) {
					showLoadingProgress("正在上传数据,请您稍等", 1);
					postdata();
				} else {
					dismissLoadingProgress();
				}
			} else if (needcg == 0) {
				// Without a price change nothing is validated, so an empty description is uploaded
				// as is.
				showLoadingProgress("正在上传数据,请您稍等", 1);
				postdata();
			}
			break;
		default:
			break;
		}

	}

	public void postdata() {
		// The upload runs on a plain thread, and its outcome reaches the UI thread only through
		// handler messages.
		new Thread() {
			public void run() {

				Map<String, String> params = new HashMap<String, String>();

				StringBuffer buffer = new StringBuffer();

				// Only step 8 appends notes; e.g. with isReplace and isTest both true, desc
				// becomes title, colon, description text, a newline and both notes.
				if (process == 8) {
					if (isReplace)
						buffer.append("注意:设备有更换部件.");

					if (isTest)
						buffer.append("设备已经过测试.");

				}

				// Without notes, desc is just the title, a colon and the description text.
				if (StrUtils.isStrNull(buffer.toString()))
					params.put("desc", tv_title.getText() + ":" + CommonCheckUtils.getEditTextValue(et_desc));
				else
					params.put(
							"desc",
							tv_title.getText() + ":" + CommonCheckUtils.getEditTextValue(et_desc) + "\n"
									+ buffer.toString());
				params.put("isneedcg", String.valueOf(needcg));
				// price and cpdesc are always sent, as empty text when not filled in or hidden.
				params.put("price", CommonCheckUtils.getEditTextValue(et_price));
				params.put("cpdesc", CommonCheckUtils.getEditTextValue(et_cp_desc));
				params.put("orderid", String.valueOf(orderid));
				// Worker id from preferences, "0" when none is stored.
				params.put("enginnerid", sp.getString("userid", "0"));
				params.put("processstate", String.valueOf(process));
				boolean flag = false;
				FormFile[] files = new FormFile[Bimp.drr.size()];
				ArrayList<File> files2 = new ArrayList<File>();
				// Each path becomes a File, and its part name is the file name without extension,
				// e.g. /dir/small_123.jpg gives small_123.jpg and small_123. A file name with no
				// dot makes substring throw before the try below.
				for (int i = 0; i < Bimp.drr.size(); i++) {
					String Str = Bimp.drr.get(i);
					int start = Str.lastIndexOf("/");
					String filename = Str.substring(start + 1);
					File file = new File(Str);
					String parameterName = filename.substring(0, filename.lastIndexOf("."));
					FormFile formFile = new FormFile(filename, file, parameterName, "image/jpeg");
					files[i] = formFile;
					files2.add(file);
				}
				try {

					// The endpoint is chosen by the order prefix; for any other prefix flag stays
					// false and message 1 is sent.
					if (orderid.toLowerCase(Locale.SIMPLIFIED_CHINESE).startsWith("wx")) {
						flag = SocketHttpRequester.uploadFiles("/kuaixiu/enginner/parse.do?method=upload", params,
								files2);
					} else if (orderid.toLowerCase(Locale.SIMPLIFIED_CHINESE).startsWith("po")) {
						flag = SocketHttpRequester.uploadFiles("/kuaixiu/enginner/parse.do?method=pupload", params,
								files2);
					}

					// The shared list is cleared before the handler rebinds the grid to it, so the
					// grid empties.
					if (flag) {
						Bimp.drr.clear();
						handler.sendEmptyMessage(0);

					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception counts as failure and leaves the photos in place for a retry.
					handler.sendEmptyMessage(1);
				}

				super.run();
			}
		}.start();

	}

	/**
	 * Bottom popup offering camera, gallery or cancel; constructing it shows it at once over the
	 * full window, and each button dismisses it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(DetailProcessActivity.this, SelectLocalPicsActivity.class);
					// The picker is passed 9, the same number that caps camera photos in
					// onActivityResult.
					intent.putExtra("pic_num", 9);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Path of the full-size file the camera is asked to write; read back in onActivityResult.
	 */
	private String path = "";

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Named by current milliseconds, so each capture gets a new file in the upload directory.
		File file = new File(MyApplication.getUploadFileDir(), String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra("orientation", 0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			try {
				// Once 9 photos are held, or if the capture is cancelled, the raw capture is
				// deleted instead.
				if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
					PictureUtil.galleryAddPic(this, path);
					File f = new File(path);
					// A scaled-down copy named small_ plus the original name is written as JPEG at
					// quality 90, and only that copy's path joins the list; e.g. 123.jpg gives
					// small_123.jpg.
					Bitmap bm = PictureUtil.getSmallBitmap(path);
					File fileup = new File(MyApplication.getUploadFileDir(), "small_" + f.getName());
					FileOutputStream fos = new FileOutputStream(fileup);
					bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.close();
					Bimp.drr.add(fileup.getPath());
				} else {
					PictureUtil.deleteTempFile(path);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void finish() {
		// Clearing the shared list on each finish() keeps photos picked for this step from
		// remaining in it, whether the step was submitted or left.
		Bimp.drr.clear();
		super.finish();
	}

	/**
	 * Both broadcasts are sent whatever the order prefix.
	 */
	protected void sendRefreshAction() {
		// 发送广播,更新界面
		Intent refreshAction = new Intent("com.lantevel.kuaixiu.refreshdatas");
		sendBroadcast(refreshAction);

		Intent refreshAction1 = new Intent("com.lantevel.kuaixiu.refreshpodatas");
		sendBroadcast(refreshAction1);
	}

	/**
	 * Runs on the main thread; message 0 is success and 1 is failure, which keeps the screen open
	 * with its photos and fields intact.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissLoadingProgress();
				adapter.setDatas(Bimp.drr);
				Toast.makeText(DetailProcessActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
				Intent i = new Intent();
				i.putExtra("needcg", needcg);
				// The new price is returned only when a price change was chosen.
				if (needcg == 1) {
					i.putExtra("et_price", CommonCheckUtils.getEditTextValue(et_price));
				}
				// The result code equals process, so a step outside 3 to 8 leaves the result
				// unset.
				switch (process) {
				case 3:
					setResult(3, i);
					break;
				case 4:
					setResult(4, i);
					break;
				case 5:
					setResult(5, i);
					break;
				case 6:
					setResult(6, i);
					break;
				case 7:
					setResult(7, i);
					break;
				case 8:
					setResult(8, i);
					break;
				}
				sendRefreshAction();

				finish();
				break;

			case 1:
				dismissLoadingProgress();
				Toast.makeText(DetailProcessActivity.this, "处理失败,请您重试", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Price typed before choosing "not needed", restored when "needed" is picked again; null until
	 * then.
	 */
	private String et_price_temp;
}
