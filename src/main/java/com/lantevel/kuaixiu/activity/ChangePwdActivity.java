/*
 * Lets the signed-in user change their password. initLocalDatas loads the cached user row for the
 * stored userid into beanUserInfo. The button handler checks the old password and the new/repeat
 * pair, then changpwd posts the phone number, old password and new password. On a 200 reply the
 * new password is written into the cached row, the form is cleared and the screen closes. A 100
 * reply shows the server's message instead.
 */
package com.lantevel.kuaixiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseSherlockActivity implements View.OnClickListener {
	// 原密码
	private EditText pre_password;
	// 新密码
	private EditText new_password;
	// 重复新密码
	private EditText new_password_repeat;
	private Button bt_changpwd;
	private String userid;
	/**
	 * db is kept in a field so the response callback can replace the cached row in the same store
	 * that initLocalDatas read from.
	 */
	private FinalDb db;
	private SiteUserInfo beanUserInfo;
	private AsyncHttpHelper asyncHttpHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_change_pwd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		pre_password = (EditText) findViewById(R.id.pre_password);
		new_password = (EditText) findViewById(R.id.new_password);
		new_password_repeat = (EditText) findViewById(R.id.new_password_repeat);
		bt_changpwd = (Button) findViewById(R.id.bt_changpwd);
	}

	@Override
	protected void initViews() {
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		tv_title.setText("密码修改");
		rig_but.setVisibility(View.GONE);
		left_but.setOnClickListener(this);
		bt_changpwd.setOnClickListener(this);
	}

	@Override
	protected void initLocalDatas() {
		userid = sp.getString("userid", "");
		db = DBUtils.getInstance(this);
		// The where clause is built the same way as on the binding screen: userid "42" gives
		// "id=42", and only the first match is used.
		List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class, "id=" + userid);
		if (users != null && users.size() > 0) {
			beanUserInfo = users.get(0);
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
		switch (v.getId()) {
		case R.id.left_but:
			finish();
			break;
		case R.id.bt_changpwd:
			// Both checks run before the if, so both fields are validated on every tap even when
			// the first check fails.
			boolean flagPre = checkUtils.isNull(pre_password, "原密码不能为空");
			boolean flagNew = checkUtils.isPassWordCheck(new_password, new_password_repeat);
			// beanUserInfo stays null when no cached row matched userid. changpwd reads its phone,
			// so this branch has to be tested before the call.
			if (flagNew && flagPre && beanUserInfo == null) {
				Toast.makeText(this, getResources().getString(R.string.userinfodamage), Toast.LENGTH_SHORT).show();
			} else if (flagNew && flagPre) {
				changpwd(userid, CommonCheckUtils.getEditTextValue(pre_password),
						CommonCheckUtils.getEditTextValue(new_password));
			}
			break;
		default:
			break;
		}
	}

	private void changpwd(String userid, String pre_pwd, final String new_pwd) {
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=changPwd");
		// The account is sent as the cached phone number, and userid is not part of the request.
		bizRequest.addRequest("phone", beanUserInfo.getPhone());
		bizRequest.addRequest("oldPwd", pre_pwd);
		bizRequest.addRequest("newPwd", new_pwd);
		bizRequest.setNeedJsonRequest(false);
		// The dialog is shown only after the request is built, and the success and failure
		// callbacks both dismiss it.
		showLoadingProgress("正在修改密码", 1);
		Map<String, String> map = new HashMap<String, String>();
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					// The code is read as an int. success_message is read before the switch, so a
					// reply without that key goes to the catch even when the code is 200.
					int success_code = json.getInt("success_code");
					String success_message = json.getString("success_message");
					switch (success_code) {
					case 100:
						Toast.makeText(ChangePwdActivity.this, success_message, Toast.LENGTH_SHORT).show();
						break;
					case 200:
						Toast.makeText(ChangePwdActivity.this, "密码修改成功...", Toast.LENGTH_SHORT).show();
						// pwd and pwdreapeat are both set so the cached row matches the new
						// password. The row is then replaced by delete-then-save so only one copy
						// per id remains.
						beanUserInfo.setPwd(new_pwd);
						beanUserInfo.setPwdreapeat(new_pwd);
						List<SiteUserInfo> users = db.findAllByWhere(SiteUserInfo.class,
								"id=" + beanUserInfo.getId());
						if (users != null && users.size() > 0) {
							db.deleteByWhere(SiteUserInfo.class, "id=" + beanUserInfo.getId());
						}
						db.save(beanUserInfo);
						// The password fields are cleared before finish so the typed values do not
						// stay in the views.
						pre_password.setText("");
						new_password.setText("");
						new_password_repeat.setText("");
						finish();
						break;
					default:
						// Any code other than 100 or 200 only dismisses the dialog and shows no
						// message.
						break;
					}
				} catch (JSONException e) {
					// A JSON parse failure is shown to the user as the exception's own message
					// text.
					Toast.makeText(ChangePwdActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				Toast.makeText(ChangePwdActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				dismissLoadingProgress();
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

}
