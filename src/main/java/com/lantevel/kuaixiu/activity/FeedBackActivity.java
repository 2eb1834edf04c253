/*
 * Feedback form where the right title button sends the typed text and the left one closes the
 * screen. sendFeedBack posts the text with the stored user id, os "android" and type 1, and the
 * reply's success_code decides the outcome: 200 thanks the user and finishes the activity, 100
 * reports a server error and keeps the form, and other codes only close the progress dialog.
 */
package com.lantevel.kuaixiu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseSherlockActivity implements View.OnClickListener {
	private AsyncHttpHelper asyncHttpHelper;
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_feed_back);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		et_content = (EditText) findViewById(R.id.et_content);
	}

	@Override
	protected void initViews() {
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		tv_title.setText("意见反馈");
		rig_but.setText("提交");
		rig_but.setTextColor(getResources().getColor(R.color.white));
		rig_but.setVisibility(View.VISIBLE);
		left_but.setOnClickListener(this);
		rig_but.setOnClickListener(this);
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
			// Sends only when the check returns true.
			if (checkUtils.isNull(et_content, "反馈内容不能为空")) {
				sendFeedBack(CommonCheckUtils.getEditTextValue(et_content), this);
			}
			break;
		default:
			break;
		}

	}

	private void sendFeedBack(String content, final Activity activity) {
		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/feedback/parse.do?method=feedback");
		bizRequest.addRequest("userid", sp.getString("userid", ""));
		bizRequest.addRequest("os", "android");
		// type is fixed at 1, and userid falls back to an empty string when none is stored.
		bizRequest.addRequest("type", 1);
		bizRequest.addRequest("content", content);
		bizRequest.setNeedJsonRequest(false);
		showLoadingProgress("正在提交您的反馈", 1);
		final Map<String, String> data = new HashMap<String, String>();
		asyncHttpHelper = new AsyncHttpHelper() {
			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					int success_code = json.getInt("success_code");
					switch (success_code) {
					case 200:
						Toast.makeText(FeedBackActivity.this, "您的反馈已经收到,谢谢您的反馈....", Toast.LENGTH_SHORT).show();
						// activity is this same screen, passed in by onClick.
						activity.finish();
						break;
					case 100:
						Toast.makeText(FeedBackActivity.this, "反馈异常,服务器处理异常....", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}

				} catch (JSONException e) {
					Toast.makeText(FeedBackActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				Toast.makeText(FeedBackActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				dismissLoadingProgress();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

}
