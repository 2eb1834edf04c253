/*
 * Drives a two-step password reset inside one activity: a phone-and-code fragment is shown first,
 * and the fragments report button presses through onFCGClick, which sends the matching request. A
 * success_code of 200 from the code check swaps in SetPwdFragment on the back stack, carrying the
 * SiteUserInfo. A 200 from the reset request stores the returned user in preferences and the local
 * database, then finishes with result 8888. A success_code of 100 shows the server's message, and
 * a parse error or HTTP failure shows a toast; each request overwrites the shared asyncHttpHelper
 * field.
 */
package com.lantevel.kuaixiu.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.activity.fragment.ResetPwdPhoneCodeFragment;
import com.lantevel.kuaixiu.activity.fragment.SetPwdFragment;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.interf.OnFGClickListener;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.List;

import org.json.JSONObject;

public class RestPwdFragmentActivity extends BaseSherlockActivity implements
		View.OnClickListener, OnFGClickListener {
	private LinearLayout ll_container;
	/**
	 * fm is kept so the code-check callback can start a later transaction; ft is reassigned for
	 * each transaction, since a committed transaction cannot be committed again.
	 */
	FragmentManager fm;
	FragmentTransaction ft;
	private AsyncHttpHelper asyncHttpHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the views inflated afterwards.
		setTheme(R.style.Theme_My);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_fragment);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void findViews() {
		tv_title.setText("找回密码");
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		fm = getFragmentManager();
		ft = fm.beginTransaction();
		ResetPwdPhoneCodeFragment phoneCodeFragment = new ResetPwdPhoneCodeFragment();
		// The first fragment is committed without addToBackStack, so pressing back from it leaves
		// the activity instead of revealing an empty container.
		ft.replace(R.id.ll_container, phoneCodeFragment);
		ft.commit();

		// Keep the title in step with the fragment currently shown
		fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				// This runs both when SetPwdFragment is pushed and when it is popped; the fragment
				// now in ll_container picks the title, and any other type leaves the title
				// unchanged.
				Fragment fg = fm.findFragmentById(R.id.ll_container);
				if (fg instanceof ResetPwdPhoneCodeFragment) {
					tv_title.setText("找回密码");
				} else if (fg instanceof SetPwdFragment) {
					tv_title.setText("重置密码");
				}
			}
		});

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void initViews() {
		tv_title.setText("找回密码");
		rig_but.setVisibility(View.GONE);
		left_but.setOnClickListener(this);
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
			// When SetPwdFragment is showing this pops the "PWD" entry and returns to the code
			// step; otherwise it closes the activity.
			super.onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFCGClick(View v, SiteUserInfo userInfo) {
		// The fragments pass the pressed button and the user data they collected: btn_next sends
		// phone and code for checking, regist_btn sends phone, new password and code for the
		// reset, and any other id is ignored.
		switch (v.getId()) {
		case R.id.btn_next:
			checkPhoneAndCode(userInfo);
			break;
		case R.id.regist_btn:
			resetpwd(userInfo.getPhone(), userInfo.getPwd(),
					userInfo.getPhonecode());
			break;
		default:
			break;
		}
	}

	private void resetpwd(String phone, String password, String code) {
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=resetPwd");

		bizRequest.addRequest("phone", phone);
		bizRequest.addRequest("password", password);
		bizRequest.addRequest("code", code);
		bizRequest.setNeedJsonRequest(false);

		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					// getInt throws when success_code is missing or not numeric, which lands in
					// the catch and shows the network-exception toast; codes other than 200 and
					// 100 do nothing.
					String success_code = String
							.valueOf(json.getInt("success_code"));
					if (success_code.equals("200")) {
						Toast.makeText(RestPwdFragmentActivity.this,
								"密码重置成功!", Toast.LENGTH_SHORT).show();
						// On 200 success_message holds the user object, while on 100 it is plain
						// text, so it is read with getJSONObject here and getString below.
						String beanuser_str = json.getJSONObject(
								"success_message").toString();
						SiteUserInfo beanUserInfo = JSON.parseObject(
								beanuser_str, SiteUserInfo.class);
						et_sp.putString("userid",
								String.valueOf(beanUserInfo.getId()));
						et_sp.putString("useraccount",
								String.valueOf(beanUserInfo.getPhone()));
						et_sp.commit();
						// A row with the same id is deleted before save so the local table keeps a
						// single copy of this user with the fresh values.
						FinalDb db = DBUtils
								.getInstance(getApplicationContext());
						List<SiteUserInfo> users = db.findAllByWhere(
								SiteUserInfo.class, "id="
										+ beanUserInfo.getId());
						if (users != null && users.size() > 0) {
							db.deleteByWhere(SiteUserInfo.class,
									"id=" + beanUserInfo.getId());
						}
						db.save(beanUserInfo);
						// Leaving by the back or left button keeps the default result, so only a
						// completed reset reports 8888 to the caller.
						setResult(8888);
						finish();
					} else if (success_code.equals("100")) {
						Toast.makeText(RestPwdFragmentActivity.this,
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(RestPwdFragmentActivity.this,
							R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(RestPwdFragmentActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * userInfo is final so the success callback can hand this same object to SetPwdFragment in its
	 * arguments.
	 */
	private void checkPhoneAndCode(final SiteUserInfo userInfo) {
		showLoadingProgress("检查手机号和验证码", 1);
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=checkResetPhoneCode");

		bizRequest.addRequest("phone", userInfo.getPhone());
		bizRequest.addRequest("code", userInfo.getPhonecode());
		bizRequest.setNeedJsonRequest(false);

		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();

				try {
					String success_code = String
							.valueOf(json.getInt("success_code"));
					if (success_code.equals("200")) {
						// A new transaction is needed because the one from findViews was already
						// committed; addToBackStack("PWD") lets back return to the code step and
						// fires the title listener.
						ft = fm.beginTransaction();
						SetPwdFragment setPwdFragment = new SetPwdFragment();
						Bundle b = new Bundle();
						b.putSerializable("user", userInfo);
						setPwdFragment.setArguments(b);
						ft.replace(R.id.ll_container, setPwdFragment);
						ft.addToBackStack("PWD");
						ft.commit();
					} else if (success_code.equals("100")) {
						Toast.makeText(RestPwdFragmentActivity.this,
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(RestPwdFragmentActivity.this,
							R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(RestPwdFragmentActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}
}
