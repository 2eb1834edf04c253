/*
 * Binds the signed-in engineer to a service provider through an invite code the user types in. The
 * bind button checks the field first. bind then looks up the locally cached user row for the
 * stored userid and sends id, phone and code as a form request. On a "200" reply it replaces the
 * stored userid and account values and the cached user row with the server's copy, broadcasts a
 * refresh and closes. The running request is kept in asyncHttpHelper so that cancelling the
 * progress dialog can abort it.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinServiceInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.List;

import org.json.JSONObject;

public class BindCompanyActivity extends BaseSherlockActivity implements View.OnClickListener {
	private EditText et_code;
	private Button btnBind;
	// 用户Id
	private String userid;
	private SiteUserInfo userInfo;
	private AsyncHttpHelper asyncHttpHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_bindcompany);
		super.onCreate(savedInstanceState);
		// userid is read once at creation, with "" as the fallback, and bind builds its database
		// query from this value.
		userid = sp.getString("userid", "");
	}

	@Override
	protected void findViews() {
		et_code = (EditText) findViewById(R.id.et_code);
		btnBind = (Button) findViewById(R.id.btnBind);
	}

	@Override
	protected void initViews() {
		tv_title.setText("我的单位");
		rig_but.setVisibility(View.GONE);
		left_but.setOnClickListener(this);
		rig_but.setOnClickListener(this);
		btnBind.setOnClickListener(this);
	}

	protected void initWebViews(WeixinServiceInfo serviceInfo) {
	}

	@Override
	protected void initLocalDatas() {
	}

	@Override
	protected void initWebDatas() {
	}

	@Override
	protected void onProgressDialogCancel() {
		// asyncHttpHelper stays null until the first bind call builds a request, so a cancel
		// before that does nothing.
		if (asyncHttpHelper != null) {
			asyncHttpHelper.breakHttpTask();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_but:
			finish();
			break;
		case R.id.btnBind:
			// bind runs only when isNull returns true for the invite-code field.
			boolean flag = checkUtils.isNull(et_code, "服务商邀请码不能为空");
			if (flag) {
				bind();
			}
			break;
		default:
			break;
		}
	}

	private void bind() {
		showLoadingProgress("正在绑定企业", 1);
		FinalDb db = DBUtils.getInstance(this);
		// The where clause is built by concatenation, so userid "42" gives "id=42". The first
		// matching row supplies the phone number sent to the server.
		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + userid);
		if (users != null && users.size() > 0) {
			userInfo = users.get(0);
			BizRequest bizRequest = new BizRequest();
			bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=bindShop");
			bizRequest.addRequest("id", userid);
			bizRequest.addRequest("phone", userInfo.getPhone());
			bizRequest.addRequest("inviteCode", CommonCheckUtils.getEditTextValue(et_code));
			bizRequest.setNeedJsonRequest(false);
			asyncHttpHelper = new AsyncHttpHelper() {

				@Override
				protected void onHttpSucceed(int type, JSONObject json) {
					dismissLoadingProgress();
					try {
						// success_code is compared as a string. "200" carries the updated user as
						// a JSON object in success_message, and "100" carries a text message
						// there. Any other code only dismisses the dialog.
						String success_code = json.getString("success_code");
						if (success_code.equals("200")) {
							String beanuser_str = json.getJSONObject("success_message").toString();
							SiteUserInfo beanUserInfo = JSON.parseObject(beanuser_str, SiteUserInfo.class);
							// The stored userid and account are overwritten with the server's
							// values, so later reads of "userid" pick up the bound user.
							et_sp.putString("userid", String.valueOf(beanUserInfo.getId()));
							et_sp.putString("useraccount", String.valueOf(beanUserInfo.getPhone()));
							et_sp.commit();
							FinalDb db = DBUtils.getInstance(BindCompanyActivity.this);
							List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class,
									"id=" + beanUserInfo.getId());
							// Deleting any existing row before save keeps a single cached row per
							// id instead of adding a duplicate.
							if (users != null && users.size() > 0) {
								db.deleteByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
							}
							db.save(beanUserInfo);
							// Sends the "com.lantevel.kuaixiu.freshuserinfo" broadcast so that
							// registered receivers can reload the user data that was just
							// replaced.
							sendRefreshAction();
							Toast.makeText(BindCompanyActivity.this, "服务商绑定成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (success_code.equals("100")) {
							Toast.makeText(BindCompanyActivity.this, json.getString("success_message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any exception here, such as a missing key or a failed parse or save, is
						// reported as a network-exception toast.
						Toast.makeText(BindCompanyActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				protected void onHttpFailed(int type, HttpErrorBean error) {
					dismissLoadingProgress();
					Toast.makeText(BindCompanyActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onHttpLoding(Integer... values) {
				}
			};
			asyncHttpHelper.loadHttpContent(bizRequest);
		} else {
			// When no cached row matches userid, no request is sent. The dialog shown at the start
			// of bind is dismissed here.
			dismissLoadingProgress();
			Toast.makeText(this, this.getResources().getString(R.string.userinfodamage), Toast.LENGTH_SHORT).show();
		}
	}

	protected void sendRefreshAction() {
		Intent refreshAction = new Intent("com.lantevel.kuaixiu.freshuserinfo");
		sendBroadcast(refreshAction);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
