/*
 * Shows the repair progress of one order as a chain of checkboxes and lets the engineer move it
 * forward one step at a time. The order arrives as a serialized extra in the launching Intent, and
 * its engineer process state (2 to 9) decides which boxes are ticked in initViews and which step
 * rows respond in onClick. Steps 3 and 9 go straight to the server through engineerDo and
 * repairedConfirm. Steps 4 to 8 open DetailProcessActivity for a result, and onActivityResult
 * writes that result into the local order as the new state. Each server success broadcasts a
 * refresh action.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修进度
 */
public class ProcessActivity extends BaseSherlockActivity implements View.OnClickListener {
	/**
	 * Local copy of the order that is updated as steps finish; onClick reads its process state to
	 * decide which row is open, so a missed update would keep the next row locked.
	 */
	private WeixinOrder order;

	private LinearLayout ll_confirm;// 接件确认
	private LinearLayout ll_appearancedetection;// 外观检测
	private LinearLayout ll_faultrecurrence;// 故障复现
	private LinearLayout ll_replacementparts;// 配件更换
	private LinearLayout ll_test;// 测试
	private LinearLayout ll_repaired;// 修复
	private LinearLayout ll_repaired_confirm;// 修复确认

	private CheckBox ck_undeal;// 提交订单
	private CheckBox ck_confirm;// 接件确认
	private CheckBox ck_appearancedetection;// 外观检测
	private CheckBox ck_faultrecurrence;// 故障复现
	private CheckBox ck_replacementparts;// 配件更换
	private CheckBox ck_test;// 测试
	private CheckBox ck_repaired;// 修复
	private CheckBox ck_repaired_confirm;// 修复确认
	private AsyncHttpHelper asyncHttpHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before the layout is inflated, or the inflated views would not
		// use it.
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_process);
		// If the extra is missing, order stays null and the first getOrderRepair call in initViews
		// throws.
		order = (WeixinOrder) getIntent().getSerializableExtra("order");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onProgressDialogCancel() {

	}

	@Override
	protected void findViews() {
		// tv_title, left_but and rig_but come from the base class; the left button closes this
		// screen and the right one opens the order details.
		tv_title.setText("维修进度");
		left_but.setOnClickListener(this);
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		rig_but.setText("订单详情");
		rig_but.setOnClickListener(this);
		ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
		ll_appearancedetection = (LinearLayout) findViewById(R.id.ll_appearancedetection);
		ll_faultrecurrence = (LinearLayout) findViewById(R.id.ll_faultrecurrence);
		ll_replacementparts = (LinearLayout) findViewById(R.id.ll_replacementparts);
		ll_test = (LinearLayout) findViewById(R.id.ll_test);
		ll_repaired = (LinearLayout) findViewById(R.id.ll_repaired);
		ll_repaired_confirm = (LinearLayout) findViewById(R.id.ll_repaired_confirm);

		ck_undeal = (CheckBox) findViewById(R.id.ck_undeal);
		ck_confirm = (CheckBox) findViewById(R.id.ck_confirm);
		ck_appearancedetection = (CheckBox) findViewById(R.id.ck_appearancedetection);
		ck_faultrecurrence = (CheckBox) findViewById(R.id.ck_faultrecurrence);
		ck_replacementparts = (CheckBox) findViewById(R.id.ck_replacementparts);
		ck_test = (CheckBox) findViewById(R.id.ck_test);
		ck_repaired = (CheckBox) findViewById(R.id.ck_repaired);
		ck_repaired_confirm = (CheckBox) findViewById(R.id.ck_repaired_confirm);

	}

	@Override
	protected void initViews() {
		ll_confirm.setOnClickListener(this);
		ll_appearancedetection.setOnClickListener(this);
		ll_faultrecurrence.setOnClickListener(this);
		ll_replacementparts.setOnClickListener(this);
		ll_test.setOnClickListener(this);
		ll_repaired.setOnClickListener(this);
		ll_repaired_confirm.setOnClickListener(this);

		// 提交订单 2，接件确认 3，外观检测 4，故障复现 5，配件更换 6，测试 7，修复 8，确认修复 9
		// 每个状态都包含之前的所有步骤，因此 case 依次贯穿
		switch (order.getOrderRepair().getEngineerprocessstate()) {
		// Example: state 5 falls through cases 5, 4, 3 and 2, ticking fault recurrence,
		// appearance, confirm and submitted; a state outside 2 to 9 ticks nothing.
		case 9:
			ck_repaired_confirm.setChecked(true);
		case 8:
			ck_repaired.setChecked(true);
		case 7:
			ck_test.setChecked(true);
		case 6:
			ck_replacementparts.setChecked(true);
		case 5:
			ck_faultrecurrence.setChecked(true);
		case 4:
			ck_appearancedetection.setChecked(true);
		case 3:
			ck_confirm.setChecked(true);
		case 2:
			ck_undeal.setChecked(true);
			break;
		default:
			break;
		}

	}

	@Override
	protected void initLocalDatas() {
	}

	@Override
	protected void initWebDatas() {

	}

	/**
	 * 先处理进度中Intent的操作;
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result carrying needcg 1 also carries a new final price; parseFloat throws
		// NumberFormatException if et_price is null or not numeric.
		if (data != null) {
			int needcg = data.getIntExtra("needcg", 0);
			if (needcg == 1) {
				String et_price = data.getStringExtra("et_price");
				order.getOrderRepair().setEndprice(Float.parseFloat(et_price));
			}
		}

		// Each request code pairs with one expected result code, and that result code becomes the
		// new state; e.g. appearance detection is launched with request 3 and a result of 4 sets
		// state 4.
		if (requestCode == 2 && resultCode == 2) {
			ck_confirm.setChecked(true);
			order.getOrderRepair().setEngineerprocessstate(resultCode);
		} else if (requestCode == 3 && resultCode == 4) {
			ck_appearancedetection.setChecked(true);
			order.getOrderRepair().setEngineerprocessstate(resultCode);
		} else if (requestCode == 4 && resultCode == 5) {
			ck_faultrecurrence.setChecked(true);
			order.getOrderRepair().setEngineerprocessstate(resultCode);
		} else if (requestCode == 5 && resultCode == 6) {
			ck_replacementparts.setChecked(true);
			order.getOrderRepair().setEngineerprocessstate(resultCode);

		} else if (requestCode == 6 && resultCode == 7) {
			// Parts replacement can be skipped (test also opens from state 5), so the skipped box
			// is ticked here as well.
			ck_replacementparts.setChecked(true);
			ck_test.setChecked(true);
			order.getOrderRepair().setEngineerprocessstate(resultCode);

		} else if (requestCode == 7 && resultCode == 8) {
			// Reaching repaired from state 5 or 6 skips earlier rows, so their boxes are ticked
			// again to keep the chain consistent.
			ck_replacementparts.setChecked(true);
			ck_test.setChecked(true);
			ck_repaired.setChecked(true);
			order.getOrderRepair().setEngineerprocessstate(resultCode);

		} else if (requestCode == 5 && resultCode == 5) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_confirm:
			// 确认接件操作
			if (order.getOrderRepair().getEngineerprocessstate() == 2) {
				engineerDo(order.getOrderRepair().getOrderId(), 3);
			} else {
				Toast.makeText(this, "您已经确认收件了...", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.ll_appearancedetection:
			// Each detail step follows the same pattern: below its prerequisite state it asks for
			// the previous step, exactly at it opens DetailProcessActivity with process set to the
			// target state and request code set to the prerequisite, and above it points to the
			// details screen.
			if (order.getOrderRepair().getEngineerprocessstate() < 3) {
				Toast.makeText(this, "请您进行上一步操作...", Toast.LENGTH_SHORT).show();
			} else if (order.getOrderRepair().getEngineerprocessstate() == 3) {
				intent = new Intent(this, DetailProcessActivity.class);
				intent.putExtra("orderid", order.getOrderRepair().getOrderId());
				intent.putExtra("process", 4);
				intent.putExtra("endprice", String.valueOf(order.getOrderRepair().getEndprice()));
				startActivityForResult(intent, 3);
			} else {
				Toast.makeText(this, "详情请您查看右上方的查看详情...", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_faultrecurrence:
			if (order.getOrderRepair().getEngineerprocessstate() < 4) {
				Toast.makeText(this, "请您进行上一步操作...", Toast.LENGTH_SHORT).show();
			} else if (order.getOrderRepair().getEngineerprocessstate() == 4) {
				intent = new Intent(this, DetailProcessActivity.class);
				intent.putExtra("orderid", order.getOrderRepair().getOrderId());
				intent.putExtra("process", 5);
				intent.putExtra("endprice", String.valueOf(order.getOrderRepair().getEndprice()));
				startActivityForResult(intent, 4);
			} else {
				Toast.makeText(this, "详情请您查看右上方的查看详情...", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_replacementparts:
			if (order.getOrderRepair().getEngineerprocessstate() < 5) {
				Toast.makeText(this, "请您进行上一步操作...", Toast.LENGTH_SHORT).show();
			} else if (order.getOrderRepair().getEngineerprocessstate() == 5) {
				intent = new Intent(this, DetailProcessActivity.class);
				intent.putExtra("orderid", order.getOrderRepair().getOrderId());
				intent.putExtra("process", 6);
				intent.putExtra("endprice", String.valueOf(order.getOrderRepair().getEndprice()));
				startActivityForResult(intent, 5);
			} else {
				Toast.makeText(this, "详情请您查看右上方的查看详情...", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_test:
			// Test opens from state 5 or 6, so the parts replacement step is optional; the request
			// code 6 maps to an expected result of 7.
			if (order.getOrderRepair().getEngineerprocessstate() < 5) {
				Toast.makeText(this, "请您进行上一步操作...", Toast.LENGTH_SHORT).show();
			} else if (order.getOrderRepair().getEngineerprocessstate() == 5 || order.getOrderRepair().getEngineerprocessstate() == 6) {
				intent = new Intent(this, DetailProcessActivity.class);
				intent.putExtra("orderid", order.getOrderRepair().getOrderId());
				intent.putExtra("process", 7);
				intent.putExtra("endprice", String.valueOf(order.getOrderRepair().getEndprice()));
				startActivityForResult(intent, 6);
			} else {
				Toast.makeText(this, "详情请您查看右上方的查看详情...", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_repaired:
			// Repaired opens from state 5, 6 or 7, letting both parts replacement and test be
			// skipped; request 7 expects result 8.
			if (order.getOrderRepair().getEngineerprocessstate() < 5) {
				Toast.makeText(this, "请您进行上一步操作...", Toast.LENGTH_SHORT).show();
			} else if (order.getOrderRepair().getEngineerprocessstate() == 6 || order.getOrderRepair().getEngineerprocessstate() == 7 || order.getOrderRepair().getEngineerprocessstate() == 5) {
				intent = new Intent(this, DetailProcessActivity.class);
				intent.putExtra("orderid", order.getOrderRepair().getOrderId());
				intent.putExtra("process", 8);
				intent.putExtra("endprice", String.valueOf(order.getOrderRepair().getEndprice()));
				startActivityForResult(intent, 7);
			} else {
				Toast.makeText(this, "详情请您查看右上方的查看详情...", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.ll_repaired_confirm:
			// Final confirmation needs state 8 and is sent to the server directly instead of
			// through a detail screen.
			if (order.getOrderRepair().getEngineerprocessstate() < 8) {
				Toast.makeText(this, "请您进行上一步操作...", Toast.LENGTH_SHORT).show();
			} else if (order.getOrderRepair().getEngineerprocessstate() == 8) {
				repairedConfirm();
			} else {
				Toast.makeText(this, "详情请您查看右上方的查看详情...", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.left_but:
			finish();
			break;

		case R.id.rig_but:
			Intent detailIntent = new Intent(this, OrderDetailActivity.class);
			// The whole order is passed on as a Serializable extra; request code 5 is reused here,
			// see onActivityResult.
			detailIntent.putExtra("order", order);
			startActivityForResult(detailIntent, 5);
			break;
		}
	}

	/***
	 * 确认接件操作;
	 */
	private void engineerDo(String orderid, int engineeraction) {
		// Sends the receipt confirmation; the endpoint is chosen by order type 1 or 2.
		showLoadingProgress("正在通知服务器...", 1);
		BizRequest bizRequest = new BizRequest();
		if (order.getType() == 1) {
			bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=orderConfirm");
		} else if (order.getType() == 2) {
			bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=pOrderConfirm");
		}
		// The engineer id comes from the base class preferences and is empty if none is stored.
		bizRequest.addRequest("engineerId", sp.getString("userid", ""));
		bizRequest.addRequest("orderid", orderid);
		// The action value sent is always 3, the receipt-confirmed state.
		bizRequest.addRequest("action", 3);
		bizRequest.setNeedJsonRequest(false);
		Map<String, String> headers = new HashMap<String, String>();
		bizRequest.setHeaders(headers);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					// The numeric code is compared as a string; 200 advances the local state to 3,
					// 100 shows the server's message, and any other code only dismisses the
					// dialog.
					String success_code = String.valueOf(json.getInt("success_code"));
					if (success_code.equals("200")) {
						order.getOrderRepair().setEngineerprocessstate(3);
						ck_confirm.setChecked(true);
						sendRefreshAction();
					} else if (success_code.equals("100")) {// 失败
						Toast.makeText(ProcessActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A missing or mistyped field in the response lands here and is reported as a
					// network exception.
					Toast.makeText(ProcessActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				// The dialog is dismissed first so it does not stay up after a failed request.
				dismissLoadingProgress();
				Toast.makeText(ProcessActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onHttpLoding(Integer... values) {
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * 修复确认;
	 */
	private void repairedConfirm() {
		// Sends the final repair confirmation; the endpoint is chosen by order type 1 or 2.
		showLoadingProgress("正在请求服务器....", 1);
		BizRequest bizRequest = new BizRequest();
		if (order.getType() == 1) {
			bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=repairConfirm");
		} else if (order.getType() == 2) {
			bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=prepairConfirm");
		}
		// Both the engineer's id and the customer id of the order are sent along with the order
		// id.
		bizRequest.addRequest("userid", sp.getString("userid", ""));
		bizRequest.addRequest("orderid", order.getOrderRepair().getOrderId());
		bizRequest.addRequest("orderuserid", order.getOrderRepair().getUserid());
		bizRequest.setNeedJsonRequest(false);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				int success_code;
				String success_message;
				try {
					success_code = json.getInt("success_code");
					success_message = json.getString("success_message");
					// 200 sets state 9 locally, ticks the last box and broadcasts; 100 shows the
					// server's message; other codes are ignored.
					switch (success_code) {
					case 100:
						Toast.makeText(ProcessActivity.this, success_message, Toast.LENGTH_SHORT).show();
						break;
					case 200:// 成功
						order.getOrderRepair().setEngineerprocessstate(9);
						sendRefreshAction();
						Toast.makeText(ProcessActivity.this, "确认成功...", Toast.LENGTH_SHORT).show();
						ck_repaired_confirm.setChecked(true);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// A malformed response is only logged here, with no message to the user.
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				Toast.makeText(ProcessActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				dismissLoadingProgress();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	private void sendRefreshAction() {
		// Sent with no extras; receivers only learn that order data changed.
		Intent intent = new Intent("com.lantevel.kuaixiu.refreshdatas");
		sendBroadcast(intent);
	}

}
