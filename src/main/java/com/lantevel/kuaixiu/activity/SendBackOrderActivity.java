/*
 * Lets an engineer send an order back with a written reason. The order comes from the "order"
 * extra. For type 1 orders a radio group picks the return mode, kept in type, while type 2 orders
 * hide the group. The title's right button checks the reason, then posts the order, user and
 * service ids with the reason to an endpoint chosen by order type. A 200 reply ends the screen
 * with result code 4, and any other reply shows the server's message.
 */
package com.lantevel.kuaixiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.WeixinOrder;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendBackOrderActivity extends BaseSherlockActivity implements View.OnClickListener {
	private EditText et_desc;
	private WeixinOrder order;
	private AsyncHttpHelper asyncHttpHelper;
	private RadioGroup rg_return;
	private RadioButton rb_public;
	private RadioButton rb_dispatch;
	/**
	 * Return mode sent as the action for type 1 orders: 0 while rb_public is selected and 1 for
	 * rb_dispatch. It stays 0 if the user never changes the group.
	 */
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_My);
		this.setContentView(R.layout.activity_sendbackorder);
		// initViews and onClick both dereference order and its type, so the order is read from the
		// intent first.
		order=(WeixinOrder) this.getIntent().getSerializableExtra("order");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		left_but.setOnClickListener(this);
		
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		rig_but.setText("提交");
		rig_but.setTextColor(this.getResources().getColor(R.color.white));
		rig_but.setOnClickListener(this);
		
		et_desc=(EditText) findViewById(R.id.et_desc);
		rg_return=(RadioGroup) findViewById(R.id.rg_return);
		rb_public=(RadioButton) findViewById(R.id.rb_public);
		rb_dispatch=(RadioButton) findViewById(R.id.rb_dispatch);
		
	}

	@Override
	protected void initViews() {
		if(order.getType()==1){
			rg_return.setVisibility(View.VISIBLE);
		}else if(order.getType()==2){
			rg_return.setVisibility(View.GONE);
		}
		tv_title.setText("退回市场");
		rg_return.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_public:
					type=0;
					break;
				case R.id.rb_dispatch:
					type=1;
					break;
				}
			}
		});
	}

	@Override
	protected void initLocalDatas() {
		
	}

	@Override
	protected void initWebDatas() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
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
			// Nothing is sent unless isNull returns true for the reason field.
			boolean flag = checkUtils.isNull(et_desc, "请您填写您的退单原因...");
			if(flag){
				showLoadingProgress("正在退单", 1);
				BizRequest bizRequest = new BizRequest();
				// Type 1 orders go to orderConfirm with the chosen return mode. Type 2 orders go
				// to pOrderConfirm with a fixed action of -1.
				if(order.getType()==1){
					bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=orderConfirm");
					bizRequest.addRequest("action", type);
				}else if(order.getType()==2){
					bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=pOrderConfirm");
					bizRequest.addRequest("action", -1);
				}
				// The engineer id falls back to an empty string when no user id is stored.
				bizRequest.addRequest("engineerId", sp.getString("userid", ""));
				bizRequest.addRequest("orderid", order.getOrderRepair().getOrderId());
				bizRequest.addRequest("userid", order.getOrderRepair().getUserid());
				bizRequest.addRequest("serviceId", order.getOrderRepair().getServiceid());
				bizRequest.addRequest("desc", CommonCheckUtils.getEditTextValue(et_desc));
				// The JSON-request flag is turned off and an empty header map is supplied for this
				// request.
				bizRequest.setNeedJsonRequest(false);
				Map<String, String> headers=new HashMap<String, String>();
				bizRequest.setHeaders(headers);
				asyncHttpHelper = new AsyncHttpHelper() {
					@Override
					protected void onHttpLoding(Integer... params) {
					}
					@Override
					protected void onHttpSucceed(int httpTaskKey, JSONObject jsonObject) {
						dismissLoadingProgress();
						try {
							int success_code = jsonObject.getInt("success_code");
							// success_message is read before the switch. A reply without it
							// therefore goes to the catch block and shows the network-exception
							// toast, even when the code is 200.
							String success_message = jsonObject.getString("success_message");
							switch (success_code) {
							case 200:
								Toast.makeText(SendBackOrderActivity.this, "退单成功...", Toast.LENGTH_SHORT).show();
								// Result code 4 tells the calling screen that the order was sent
								// back.
								setResult(4);
								finish();
								break;
							default:
								Toast.makeText(SendBackOrderActivity.this, success_message, Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (Exception e) {
							Toast.makeText(SendBackOrderActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
					@Override
					protected void onHttpFailed(int httpTaskKey, HttpErrorBean errorBean) {
						dismissLoadingProgress();
						Toast.makeText(SendBackOrderActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
					}
				};
				asyncHttpHelper.loadHttpContent(bizRequest);
			}
			break;
		default:
			break;
		}
	}
}
