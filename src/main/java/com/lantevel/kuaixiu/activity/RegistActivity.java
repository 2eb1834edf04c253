/*
 * Registers a new engineer account by phone number. A code request is sent only while buttonOn is
 * true. After a successful request, ThreadButton is started, and its "button_second" broadcasts,
 * caught by myBroadcastReceiver, write the countdown text onto the code button until it reads
 * "获取验证码" again, which re-enables it. The register button validates the form, builds a
 * space-separated skills string through select, and posts everything to the server. On success the
 * returned user is stored in preferences and the local database, and MainActivity opens; leaving
 * by back or the left button returns to LoginActivity.
 */
package com.lantevel.kuaixiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.bean.WeixinServiceInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ThreadButton;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 功能：提供注册功能
 * 
 */
public class RegistActivity extends BaseSherlockActivity implements
		View.OnClickListener {

	private EditText regist_phone, regist_username, regist_code,
			regist_spassword, regist_password, other_et;
	private Button regist_btn, btn_code;
	/**
	 * True while a new verification code may be requested. It is cleared when the server accepts a
	 * code request, and set again by the countdown broadcast or onDestroy.
	 */
	private boolean buttonOn = true;
	/**
	 * Skill-format flag: select sets it to 0 when no box is checked, and otherSkills sets it to 1
	 * when the extra-skills text is rejected. onClick reads it to choose which error to show.
	 */
	private int i = 0;
	private CheckBox phone_checkbox, pc_checkbox, service_checkbox;
	private ThreadButton tb;
	/**
	 * Buffer for the skills string, recreated on every select call.
	 */
	private StringBuffer sb;

	/** 网络请求 */
	private AsyncHttpHelper asyncHttpHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_regist);
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("button_second");
		// This receiver is unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(myBroadcastReceiver, myFilter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		regist_phone = (EditText) findViewById(R.id.regist_tel);
		regist_username = (EditText) findViewById(R.id.regist_username);
		regist_code = (EditText) findViewById(R.id.regist_code);
		regist_btn = (Button) findViewById(R.id.regist_btn);
		btn_code = (Button) findViewById(R.id.btn_code);
		tb = new ThreadButton(getApplicationContext());
		regist_spassword = (EditText) findViewById(R.id.regist_spassword);
		regist_password = (EditText) findViewById(R.id.regist_password);
		phone_checkbox = (CheckBox) findViewById(R.id.phone_checkbox);
		pc_checkbox = (CheckBox) findViewById(R.id.pc_checkbox);
		service_checkbox = (CheckBox) findViewById(R.id.service_checkbox);
		other_et = (EditText) findViewById(R.id.other_et);
	}

	@Override
	protected void initViews() {
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		rig_but.setText("退出");
		tv_title.setText("注册");
		rig_but.setVisibility(View.GONE);
		left_but.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		btn_code.setOnClickListener(this);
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

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_code:
			// Taps during the countdown do nothing because buttonOn is false until the countdown
			// ends.
			if (buttonOn) {
				// 提交之前验证手机格式
				if (checkUtils.isMobile(regist_phone)) {
					phonecode(regist_phone.getText().toString());
				}
			}

			break;
		case R.id.regist_btn:
			String password = regist_password.getText().toString()
					.trim();// 密码
			String spassword = regist_spassword.getText().toString().trim();
			// 验证码不能为空，验证密码，验证姓名
			if (checkUtils.isNull(regist_code, "验证码不能为空")
					&& checkUtils.isPassWordCheck(regist_password,
							regist_spassword)
					&& checkUtils.isChineseEditText(regist_username)) {
				// The three checkUtils checks above run in order and stop at the first false
				// result. An empty skills string here means either no box was checked (i is 0) or
				// the extra text was rejected (i is 1), in which case the field is also cleared.
				String select = select().trim();
				if (!select.equals("")) {
					// 执行提交注册
					rigist(regist_phone.getText().toString(), password,
							regist_username.getText().toString(), regist_code
									.getText().toString(), select);
				} else {
					if (i == 1) {
						checkUtils.isStringNull(other_et, select, "请按格式重新输入");
						other_et.setText("");
					} else {
						Toast.makeText(RegistActivity.this, "个人技能不能为空", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			break;
		case R.id.left_but:
			gomain();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// gomain already starts LoginActivity and finishes this screen; the default back handling
		// runs after it.
		gomain();
		super.onBackPressed();
	}

	private void gomain() {
		Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks the server to send a registration code to the given phone. Only a 200 reply starts the
	 * countdown and locks the button; 100 shows the server's reason, and other codes are silent.
	 */
	public void phonecode(String phone) {
		/** 网络请求参数 **/
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getRegisterPhoneCode");
		bizRequest.addRequest("phone", phone);
		bizRequest.setNeedJsonRequest(false);

		/** 后台回调 **/
		asyncHttpHelper = new AsyncHttpHelper() {
			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					// 200成功，100失败
					String success_code = String
							.valueOf(json.getInt("success_code"));
					if (success_code.equals("200")) {
						tb.start();
						buttonOn = false;
						Toast.makeText(RegistActivity.this,
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					} else if (success_code.equals("100")) {
						Toast.makeText(RegistActivity.this,
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(RegistActivity.this, R.string.netexception,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(RegistActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	/**
	 * Posts the registration fields; skills is the space-separated string built by select.
	 */
	public void rigist(String phone, String password, String truename,
			String code, String skills) {
		/** 网络请求参数 **/
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=rigister");
		bizRequest.addRequest("phone", phone);
		bizRequest.addRequest("password", password);
		bizRequest.addRequest("truename", truename);
		bizRequest.addRequest("code", code);
		bizRequest.addRequest("skills", skills);
		bizRequest.setNeedJsonRequest(false);

		/** 后台回调 **/
		asyncHttpHelper = new AsyncHttpHelper() {
			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					// 200成功，100失败
					String success_code = String
							.valueOf(json.getInt("success_code"));
					if (success_code.equals("200")) {
						Toast.makeText(RegistActivity.this, "注册成功!",
								Toast.LENGTH_SHORT).show();
						// On 200 the success_message field holds the new user as a JSON object
						// rather than text, and it is parsed into a SiteUserInfo.
						String beanuser_str = json.getJSONObject(
								"success_message").toString();
						SiteUserInfo beanUserInfo = JSON.parseObject(
								beanuser_str, SiteUserInfo.class);

						// 保存到SharedPreferences
						et_sp.putString("userid", String.valueOf(beanUserInfo
								.getId()));
						et_sp.putString("useraccount",
								String.valueOf(beanUserInfo.getPhone()));
						// The id stored under "userid" is what RedisEngineerActivity later uses to
						// find this user in the local database.
						et_sp.commit();

						/** 是否有此ID **/
						FinalDb db = DBUtils.getInstance(RegistActivity.this
								.getApplicationContext());
						List<SiteUserInfo> users = db.findAllByWhere(
								SiteUserInfo.class, "id="
										+ beanUserInfo.getId());
						// Any existing row with the same id is deleted before saving, so the table
						// keeps one record per user id.
						if (users != null && users.size() > 0) {
							db.deleteByWhere(SiteUserInfo.class, "id="
									+ beanUserInfo.getId());
						}
						db.save(beanUserInfo);

						// 跳转到个人中心
						Intent i_usercenter = new Intent(RegistActivity.this,
								MainActivity.class);
						startActivity(i_usercenter);
						finish();

					} else if (success_code.equals("100")) {
						Toast.makeText(RegistActivity.this,
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// JSON errors, including a success_message that is not an object, end here
					// with the generic network-exception message.
					Toast.makeText(RegistActivity.this, R.string.netexception,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(RegistActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	@Override
	protected void onDestroy() {
		// Resets the code button and its flag, and stops the countdown thread so it does not keep
		// running after the screen is gone.
		btn_code.setText("获取验证码");
		buttonOn = true;
		tb.stopThread();
		unregisterReceiver(myBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 功能：注册广播
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The "no" extra carries the text for the code button. When it equals the button's
			// initial label, the countdown is over.
			if (intent.getAction().equals("button_second")) {
				String no = intent.getStringExtra("no");
				btn_code.setText(no);
				if (intent.getStringExtra("no").equals("获取验证码")) {
					buttonOn = true;
				}

			}
		}
	};

	/**
	 * 功能：选择技能
	 */
	public String select() {
		// 先拼接选框的信息
		sb = new StringBuffer();
		// Example: with the first two boxes checked and the extra text "空调，冰箱", the result is the
		// two box labels followed by "空调 冰箱", with parts separated by single spaces. If no box is
		// checked, the extra text is never examined and the result is empty.
		selectCheckbox();
		if (!sb.toString().equals("")) {
			otherSkills(); // 如果拼接后不为空则执行该方法拼接其他的技能
		} else {
			i = 0;
		}
		return sb.toString().trim();
	}

	/**
	 * 功能：拼接其他技能
	 */
	public void otherSkills() {
		// The extra text is accepted when it has at most four parts separated by full-width commas
		// and contains only CJK ideographs and full-width commas. The full-width commas are then
		// turned into spaces.
		String other = other_et.getText().toString().trim();

		if (!other.equals("")) {
			String[] sourceStrArray = other.split("，");

			if (sourceStrArray.length <= 4) { // 判断是否四个以内
				if (isChineseChar(other)) { // 判断是否为中文
					String newString = other.replace('，', ' ');
					sb.append(newString.trim());
				} else {
					i = 1;
					// sb ends with the space appended after the last checked label, so deleting up
					// to length minus one leaves that single space, which select's trim turns into
					// an empty result.
					sb.delete(0, sb.length() - 1);
				}
			} else {
				i = 1;
				sb.delete(0, sb.length() - 1);
			}
		}
	}

	/**
	 * 功能：拼接选框中的技能
	 */
	public void selectCheckbox() {

		if (phone_checkbox.isChecked() == true) {

			sb.append(phone_checkbox.getText().toString()).append(" ");
		}
		if (pc_checkbox.isChecked() == true) {

			sb.append(pc_checkbox.getText().toString()).append(" ");
		}
		if (service_checkbox.isChecked() == true) {

			sb.append(service_checkbox.getText().toString()).append(" ");
		}
	}

	/**
	 * 判断其他内容是否为中文的方法
	 */
	public static boolean isChineseChar(String text) {
		boolean temp = false;
		// The whole text must match, so any Latin letter, digit, space or half-width comma makes
		// the result false.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5，]+");
		Matcher m = p.matcher(text);
		if (m.matches()) {
			temp = true;
		}
		return temp;
	}

}
