/*
 * First step of a password reset: the user enters a phone number, asks for a verification code,
 * then hands the phone and code to the hosting activity. The code button works only while
 * `buttonOn` is true and the phone number passes the check. A 200 reply starts a `ThreadButton`
 * and disables the button. Text arriving in "button_second" broadcasts is shown on the button, and
 * the button is re-enabled once that text is "获取验证码" again. The receiver is registered in
 * `onResume` and unregistered in `onPause`, and `onPause` also resets the button and stops the
 * countdown.
 */
package com.lantevel.kuaixiu.activity.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.interf.OnFGClickListener;
import com.lantevel.kuaixiu.ui.ClearEditText;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ThreadButton;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ResetPwdPhoneCodeFragment extends Fragment implements
		View.OnClickListener {
	TextView btn_code;
	ClearEditText regist_code, regist_tel;
	Button btn_next;
	OnFGClickListener mListener;
	private CommonCheckUtils checkUtils;
	private ThreadButton tb;
	/**
	 * Controls whether a code request may be sent. It is false from a 200 reply until a broadcast
	 * brings back "获取验证码" or the fragment pauses.
	 */
	private boolean buttonOn = true;
	AsyncHttpHelper asyncHttpHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_resetpwd_phone, null);
		regist_tel = (ClearEditText) v.findViewById(R.id.regist_tel);
		regist_code = (ClearEditText) v.findViewById(R.id.regist_code);
		btn_code = (TextView) v.findViewById(R.id.btn_code);
		btn_next = (Button) v.findViewById(R.id.btn_next);
		btn_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		// Created here so that `onPause` always has an object to stop, even when no code was
		// requested. A new one replaces it after each successful code request.
		this.tb = new ThreadButton(getActivity());
		checkUtils = new CommonCheckUtils(getActivity());
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		try {
			// The host activity must implement `OnFGClickListener`, or attaching fails with a
			// `ClassCastException`. The next button later sends its data through this reference.
			mListener = (OnFGClickListener) activity;
		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()
					+ "must \nimplement OnArticleSelectedListener");
		}
	}

	@Override
	public void onResume() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("button_second");
		getActivity().registerReceiver(myBroadcastReceiver, myFilter);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pausing puts the button back to its initial text and re-enables it, so a countdown cut
		// short by leaving the screen does not block the next request.
		btn_code.setText("获取验证码");
		buttonOn = true;
		tb.stopThread();
		getActivity().unregisterReceiver(myBroadcastReceiver);
		super.onPause();
	}

	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("button_second")) {
				String no = intent.getStringExtra("no");
				btn_code.setText(no);
				if (intent.getStringExtra("no").equals("获取验证码")) {
					buttonOn = true;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			// Taps during a countdown are ignored, and an invalid phone number also prevents the
			// request.
			if (buttonOn) {
				if (checkUtils.isMobile(regist_tel)) {
					phonecode(regist_tel.getText().toString());

				}
			}
			break;
		case R.id.btn_next:
			// Because of `&&`, the code field is checked only after the phone number passes.
			if (checkUtils.isMobile(regist_tel)
					&& checkUtils.isNull(regist_code, "验证码不能为空")) {
				SiteUserInfo userInfo = new SiteUserInfo();
				userInfo.setPhone(CommonCheckUtils.getEditTextValue(regist_tel));
				userInfo.setPhonecode(CommonCheckUtils
						.getEditTextValue(regist_code));
				mListener.onFCGClick(v, userInfo);
			}
			break;

		default:
			break;
		}
	}

	public void phonecode(String phone) {
		BizRequest bizRequest = new BizRequest();
		bizRequest
				.setApiUrl("/kuaixiu/enginner/parse.do?method=getResetPwdPhoneCode");
		bizRequest.addRequest("phone", phone);
		bizRequest.setNeedJsonRequest(false);
		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				// the user may have left the screen before the answer came
				if (getActivity() == null) {
					return;
				}
				try {
					String success_code = String.valueOf(json
							.getInt("success_code"));
					if (success_code.equals("200")) {
						// The countdown starts only after the server accepts the request, and the
						// button is disabled at the same moment.
						tb = new ThreadButton(getActivity());
						tb.start();
						buttonOn = false;
						Toast.makeText(getActivity(),
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					} else if (success_code.equals("100")) {
						Toast.makeText(getActivity(),
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.netexception,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				// Like the success path, this returns early when the fragment is no longer
				// attached, so it does not make a toast without an activity.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), R.string.neterror,
						Toast.LENGTH_SHORT).show();
			}
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

}
