/*
 * Login screen for an engineer account. A tap on the login button checks the network, the phone
 * field and the password field, then login() posts the credentials through AsyncHttpHelper. On
 * success code 200 the user id and phone go into preferences, the local SiteUserInfo row for that
 * id is replaced, and MainActivity opens. The register and reset-password screens are started with
 * request code 9999, and their results can also lead straight to MainActivity. Back exits the
 * whole application.
 */
package com.lantevel.kuaixiu.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.PhoneInfo;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseSherlockActivity implements View.OnClickListener {
	private AsyncHttpHelper	asyncHttpHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_NoActionBar);
		// The layout is set before super.onCreate so the views can be found if the base onCreate
		// runs findViews.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findViews() {
		btn_login = (Button) findViewById(R.id.btn_login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		tv_getpassword = (TextView) findViewById(R.id.tv_getpassword);
	}
	
	@Override
	protected void initViews() {
		btn_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_getpassword.setOnClickListener(this);
		
	}
	
	@Override
	protected void initLocalDatas() {
	}
	
	@Override
	protected void initWebDatas() {
	}
	
	@Override
	protected void onProgressDialogCancel() {
		// Cancelling the progress dialog stops the request held by the helper created in login().
		asyncHttpHelper.breakHttpTask();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btn_login:
				// All three checks run before the network test, but login() is called only when
				// the device is online and both fields pass.
				boolean flag_net = PhoneInfo.isOnline(this);
				boolean flag_username = commCheck.isMobile(et_username);
				boolean flag_password = commCheck.isNull(et_password, "请输入密码");
				if (flag_net) { // 判断网络是否可用
					if (flag_password && flag_username) {
						login();
					}
				} else {
					// The offline alert has null listeners on both buttons, so either one just
					// dismisses it.
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("提示").setIcon(android.R.drawable.ic_dialog_alert).setMessage("未检测到可用的网络").setNegativeButton("取消", null)
							.setPositiveButton("确认", null).create();
					alert.show();
				}
				
				break;
			case R.id.tv_regist:
				Intent intent = new Intent(this, RegisterFragmentActivity.class);
				startActivityForResult(intent, 9999);
				break;
			case R.id.tv_getpassword:
				Intent resetPwd = new Intent(this, RestPwdFragmentActivity.class);
				startActivityForResult(resetPwd, 9999);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Registration and password reset share request code 9999. A result of 9999 or 8888
			// skips logging in and opens MainActivity; any other result leaves this screen
			// showing.
			case 9999:
				switch (resultCode) {
					case 9999:
					case 8888: // 当注册后的用户直接登录
						Intent main = new Intent(this, MainActivity.class);
						startActivity(main);
						finish();
						break;
					
					default:
						break;
				}
				break;
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back also reaches super.onKeyDown after the application exit call.
			myApplication.exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 登录接口
	 */
	private void login() {
		showLoadingProgress("正在登录", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=login");
		bizRequest.addRequest("phone", CommonCheckUtils.getEditTextValue(et_username));
		bizRequest.addRequest("pwd", CommonCheckUtils.getEditTextValue(et_password));
		bizRequest.setNeedJsonRequest(false);
		// A new helper is made for each login, and the field keeps it so onProgressDialogCancel
		// can break it.
		asyncHttpHelper = new AsyncHttpHelper() {
			
			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				
				LoginActivity.this.dismissLoadingProgress();
				try {
					// The integer code is compared as a string. Codes other than 200 and 100 only
					// dismiss the progress dialog.
					String success_code = String.valueOf(json.getInt("success_code"));
					if (success_code.equals("200")) {
						String beanuser_str = json.getJSONObject("success_message").toString();
						
						SiteUserInfo beanUserInfo = JSON.parseObject(beanuser_str, SiteUserInfo.class);
						
						// Stored as strings, so an id of 42 is saved as "42".
						et_sp.putString("userid", String.valueOf(beanUserInfo.getId()));
						et_sp.putString("useraccount", String.valueOf(beanUserInfo.getPhone()));
						et_sp.commit();
						
						FinalDb db = DBUtils.getInstance(LoginActivity.this.getApplicationContext());
						// Any existing row with the same id, for example "id=42", is deleted
						// before the save, so there is at most one stored row per user id.
						List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
						if (users != null && users.size() > 0) {
							db.deleteByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
						}
						db.save(beanUserInfo);
						
						Intent i_usercenter = new Intent(LoginActivity.this, MainActivity.class);
						LoginActivity.this.startActivity(i_usercenter);
						LoginActivity.this.finish();
					} else if (success_code.equals("100")) {
						// For code 100, success_message holds text that is shown as the error.
						Toast.makeText(LoginActivity.this, json.getString("success_message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Missing keys or a parse failure inside the response land here as a
					// network-exception toast.
					Toast.makeText(LoginActivity.this, R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
			}
			
			@Override
			protected void onHttpLoding(Integer... values) {
			}
			
			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				LoginActivity.this.dismissLoadingProgress();
				Toast.makeText(LoginActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
			}
		};
		
		asyncHttpHelper.loadHttpContent(bizRequest);
	}
	
	private EditText	et_username;
	private EditText	et_password;
	private TextView	tv_regist;
	private TextView	tv_getpassword;
	private Button		btn_login;
	/**
	 * Built with this activity when the instance is created, before onCreate runs.
	 */
	private CommonCheckUtils commCheck = new CommonCheckUtils(this);
}
