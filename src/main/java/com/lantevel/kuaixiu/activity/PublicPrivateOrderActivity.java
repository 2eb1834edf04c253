/*
 * A form that publishes an order to the user's bound service site. initLocalDatas loads the
 * logged-in SiteUserInfo from the local database by the stored "userid", and initWebDatas fetches
 * the brand list. Picking a brand in SelectBrandActivity starts a second fetch that fills the
 * model list, and the engineer comes from SelectEngineerActivity; results arrive in
 * onActivityResult under request codes 1 to 3. publish checks the fields in screen order, reports
 * only the first problem, posts the form, and on success broadcasts two refresh actions and
 * closes.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinDeviceDic;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.StrUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布私单: 填写联系人, 电话, 地址, 设备, 故障描述和预约时间, 可指定接单工程师, 发布到本站点的公海工单
 */
public class PublicPrivateOrderActivity extends BaseSherlockActivity implements
		View.OnClickListener {
	private EditText et_contactname;
	private EditText et_contactphone;
	private EditText et_address;
	private EditText et_des;
	private EditText et_ordertime;
	private TextView tv_devicebrand;
	private TextView tv_devicemodel;
	private TextView tv_engineer;
	/**
	 * The async callback fills these lists in place, so the same instances are handed to the
	 * picker through the "datas" extra.
	 */
	private ArrayList<WeixinDeviceDic> brands = new ArrayList<WeixinDeviceDic>();
	private ArrayList<WeixinDeviceDic> models = new ArrayList<WeixinDeviceDic>();
	/**
	 * brandName is required both to publish and to open the model picker; modelName is optional.
	 */
	private String brandName;
	private String brandId;
	private String modelName;
	/**
	 * Stays null until the engineer picker returns, and while null no engineerid is sent.
	 */
	private SiteUserInfo engineer;
	/**
	 * Null when no local row matches the stored userid; publish refuses to post in that case.
	 */
	private SiteUserInfo userInfo;
	/**
	 * Replaced by each request, so only the most recent helper is held here.
	 */
	private AsyncHttpHelper asyncHttpHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_publicprivateorder);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		et_contactname = (EditText) findViewById(R.id.et_contactname);
		et_contactphone = (EditText) findViewById(R.id.et_contactphone);
		et_address = (EditText) findViewById(R.id.et_address);
		et_des = (EditText) findViewById(R.id.et_des);
		et_ordertime = (EditText) findViewById(R.id.et_ordertime);
		tv_devicebrand = (TextView) findViewById(R.id.tv_devicebrand);
		tv_devicemodel = (TextView) findViewById(R.id.tv_devicemodel);
		tv_engineer = (TextView) findViewById(R.id.tv_engineer);
	}

	@Override
	protected void initViews() {
		tv_title.setText("发布订单");
		rig_but.setText("发布");
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		rig_but.setVisibility(View.VISIBLE);
		rig_but.setOnClickListener(this);
		left_but.setOnClickListener(this);
		tv_devicebrand.setOnClickListener(this);
		tv_devicemodel.setOnClickListener(this);
		tv_engineer.setOnClickListener(this);
	}

	@Override
	protected void initLocalDatas() {
		FinalDb db = DBUtils.getInstance(this);
		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class,
				"id=" + sp.getString("userid", "0"));
		if (users != null && users.size() > 0) {
			userInfo = users.get(0);
		}
	}

	@Override
	protected void initWebDatas() {
		getDeviceDic("0", brands);
	}

	/**
	 * 取得设备字典: parentid 为 "0" 时是品牌, 否则是该品牌下的型号
	 */
	private void getDeviceDic(String parentid, final ArrayList<WeixinDeviceDic> datas) {
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getDeviceDic");
		bizRequest.addRequest("parentid", parentid);
		bizRequest.setNeedJsonRequest(false);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				try {
					// Only code 200 replaces the list contents; any other code keeps the old
					// entries and shows no message.
					if (json.getInt("success_code") == 200) {
						// Cleared before adding so the list holds only the latest response and no
						// duplicates from an earlier fetch.
						datas.clear();
						datas.addAll(com.alibaba.fastjson.JSONObject.parseArray(
								json.getJSONArray("success_message").toString(),
								WeixinDeviceDic.class));
					}
				} catch (Exception e) {
					// A missing key or an unparsable array ends up here and shows the netexception
					// toast.
					Toast.makeText(PublicPrivateOrderActivity.this,
							R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				Toast.makeText(PublicPrivateOrderActivity.this,
						R.string.neterror, Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	private void publish() {
		// isNull takes the message to show and returns false for a field that blocks publishing;
		// the || chain stops at the first such field.
		if (!checkUtils.isNull(et_contactname, "请填写联系人...")
				|| !checkUtils.isNull(et_contactphone, "请填写联系电话...")
				|| !checkUtils.isNull(et_address, "请填写地址...")) {
			return;
		}
		// The brand is checked between the address and the description, so problems are reported
		// in the order the fields appear.
		if (StrUtils.isStrNull(brandName)) {
			Toast.makeText(this, "请选择设备品牌...", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkUtils.isNull(et_des, "请填写故障描述...")
				|| !checkUtils.isNull(et_ordertime, "请填写预约时间...")) {
			return;
		}
		// The bound site id is sent as serviceid below, so a user with no site cannot publish.
		if (userInfo == null || userInfo.getBindSiteId() == null) {
			Toast.makeText(this, "您尚未加入任何组织,请您先加入组织...", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both callbacks dismiss this dialog, on success and on failure.
		showLoadingProgress("正在发布订单...", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=publishPOrder");
		bizRequest.addRequest("userid", sp.getString("userid", ""));
		bizRequest.addRequest("serviceid", userInfo.getBindSiteId());
		bizRequest.addRequest("contactname", CommonCheckUtils.getEditTextValue(et_contactname));
		bizRequest.addRequest("contactphone", CommonCheckUtils.getEditTextValue(et_contactphone));
		bizRequest.addRequest("address", CommonCheckUtils.getEditTextValue(et_address));
		// Example: brand "A" with model "B" is sent as "A B"; with no model only "A" is sent.
		bizRequest.addRequest("devicename", StrUtils.isStrNull(modelName) ? brandName
				: brandName + " " + modelName);
		bizRequest.addRequest("desc", CommonCheckUtils.getEditTextValue(et_des));
		bizRequest.addRequest("ordertime", CommonCheckUtils.getEditTextValue(et_ordertime));
		if (engineer != null) {
			bizRequest.addRequest("engineerid", engineer.getId());
		}
		bizRequest.setNeedJsonRequest(false);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					int success_code = json.getInt("success_code");
					String success_message = json.getString("success_message");
					// On any other code the server's success_message is shown as a toast and the
					// form stays open to try again.
					if (success_code == 200) {
						Toast.makeText(PublicPrivateOrderActivity.this, "订单发布成功",
								Toast.LENGTH_SHORT).show();
						// Receivers of these two actions are told to reload their order lists
						// before this screen closes.
						sendBroadcast(new Intent("com.lantevel.kuaixiu.refreshpodatas"));
						sendBroadcast(new Intent("com.lantevel.kuaixiu.refreshdatas"));
						finish();
					} else {
						Toast.makeText(PublicPrivateOrderActivity.this, success_message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(PublicPrivateOrderActivity.this,
							R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(PublicPrivateOrderActivity.this,
						R.string.neterror, Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1, 2 and 3 are the brand, model and engineer pickers started in onClick.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			brandName = data.getStringExtra("devicebrand");
			brandId = data.getStringExtra("devicebranid");
			tv_devicebrand.setText(brandName);
			// 换了品牌, 型号重新选择
			modelName = null;
			tv_devicemodel.setText("");
			models.clear();
			// Without a brand id the model list stays empty, and the model picker opens with
			// nothing to choose.
			if (brandId != null) {
				getDeviceDic(brandId, models);
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// The model picker returns its choice under the same "devicebrand" key as the brand
			// picker.
			modelName = data.getStringExtra("devicebrand");
			tv_devicemodel.setText(modelName);
		} else if (requestCode == 3 && resultCode == 99999) {
			engineer = (SiteUserInfo) data.getSerializableExtra("engineer");
			// The id is compared as text with the stored userid; a match means the user took the
			// order themself.
			if (String.valueOf(engineer.getId()).equals(sp.getString("userid", ""))) {
				tv_engineer.setText("自己接单");
			} else {
				tv_engineer.setText(engineer.getTruename());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onProgressDialogCancel() {
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.left_but:
			finish();
			break;
		case R.id.rig_but:
			publish();
			break;
		case R.id.tv_devicebrand:
			i = new Intent(this, SelectBrandActivity.class);
			i.putExtra("datas", brands);
			// One picker serves both brands and models; flag is "0" here and "1" for models.
			i.putExtra("flag", "0");
			startActivityForResult(i, 1);
			break;
		case R.id.tv_devicemodel:
			// The model list depends on the chosen brand, so the model picker opens only after a
			// brand is set.
			if (StrUtils.isStrNull(brandName)) {
				Toast.makeText(this, "请先选择设备品牌...", Toast.LENGTH_SHORT).show();
				break;
			}
			i = new Intent(this, SelectBrandActivity.class);
			i.putExtra("datas", models);
			i.putExtra("flag", "1");
			startActivityForResult(i, 2);
			break;
		case R.id.tv_engineer:
			i = new Intent(this, SelectEngineerActivity.class);
			startActivityForResult(i, 3);
			break;
		default:
			break;
		}
	}
}
