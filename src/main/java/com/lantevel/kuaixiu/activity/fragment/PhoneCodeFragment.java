/*
 * Collects a new engineer's real name, phone number, SMS code and skills, asks the server to send
 * the SMS code, and hands a filled SiteUserInfo to the host activity through OnFGClickListener.
 * The host must implement that interface, or onAttach throws. The code button is gated by
 * buttonOn, which is cleared when the server answers 200 and a ThreadButton countdown starts.
 * Countdown text arrives as "button_second" broadcasts, and buttonOn comes back when that text
 * returns to the idle label or when the fragment pauses. The receiver is registered in onResume
 * and unregistered in onPause, so updates only reach a visible screen.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.interf.OnFGClickListener;
import com.lantevel.kuaixiu.ui.ClearEditText;
import com.lantevel.kuaixiu.utils.common.CommonCheckUtils;
import com.lantevel.kuaixiu.utils.common.StrUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ThreadButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PhoneCodeFragment extends Fragment implements View.OnClickListener{
	/**
	 * True while the code button may send a new request; cleared on a 200 reply, set again by the
	 * broadcast or by onPause.
	 */
	private boolean buttonOn = true;
	private CommonCheckUtils checkUtils;
	/**
	 * Countdown helper; replaced by a fresh one on each successful code request, so onPause always
	 * stops the latest.
	 */
	private ThreadButton tb;

	

	ClearEditText regist_username;
	ClearEditText regist_tel;
	ClearEditText regist_code;
	ClearEditText other_et;
	TextView btn_code;
	Button btn_next;
	CheckBox phone_checkbox,pc_checkbox,service_checkbox;
	OnFGClickListener mListener;
	AsyncHttpHelper asyncHttpHelper;
	/*
	 * 更新btn的广播
	 */
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast carries the countdown text in "no", and showing it on the button is
			// what displays the countdown; only the idle label re-enables requests.
			if (intent.getAction().equals("button_second")) {
				String no = intent.getStringExtra("no");
				btn_code.setText(no);
				if(intent.getStringExtra("no").equals("获取验证码")){
					buttonOn = true;
				}
			}
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_phone, null);
		regist_username = (ClearEditText) v.findViewById(R.id.regist_username);
		regist_tel = (ClearEditText) v.findViewById(R.id.regist_tel);
		regist_code = (ClearEditText) v.findViewById(R.id.regist_code);
		other_et = (ClearEditText) v.findViewById(R.id.other_et);
		btn_code = (TextView) v.findViewById(R.id.btn_code);
		btn_next = (Button) v.findViewById(R.id.btn_next);
		phone_checkbox=(CheckBox) v.findViewById(R.id.phone_checkbox);
		pc_checkbox=(CheckBox) v.findViewById(R.id.pc_checkbox);
		service_checkbox=(CheckBox) v.findViewById(R.id.service_checkbox);
		
		btn_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		// Created here so onPause can call stopThread even when no code was ever requested.
		tb=new ThreadButton(getActivity());
		checkUtils=new CommonCheckUtils(getActivity());
		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	// A host that does not implement OnFGClickListener fails here, at attach time, instead
        	// of later at the first click.
        	mListener = (OnFGClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must \nimplement OnArticleSelectedListener");
        }
	}
	
	
	
	@Override
	public void onResume() {
		// Paired with the unregister in onPause; registering twice without it would fail to
		// balance.
		IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("button_second");
        getActivity().registerReceiver(myBroadcastReceiver, myFilter);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Resets the button to its idle label and stops the countdown, so a returning user can
		// request a code at once.
		btn_code.setText("获取验证码");
		buttonOn=true;
		tb.stopThread();
		getActivity().unregisterReceiver(myBroadcastReceiver);
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// An empty skills string means no box was checked and no valid extra entry was typed;
			// the toast warns, and the condition below repeats the check so nothing is sent.
			String s=select();
			if(StrUtils.isStrNull(s)){
				Toast.makeText(getActivity(), "请选择您的技能.", Toast.LENGTH_SHORT).show();
			}
			
			// The && chain stops at the first failing check, so later fields are only checked once
			// the earlier ones pass.
			if(checkUtils.isChineseEditText(regist_username)&&checkUtils.isMobile(regist_tel)&&checkUtils.isNull(regist_code, "验证码不能为空")&&!StrUtils.isStrNull(s)){
				SiteUserInfo userinfo=new SiteUserInfo();
				userinfo.setTruename(CommonCheckUtils.getEditTextValue(regist_username));
				userinfo.setPhone(CommonCheckUtils.getEditTextValue(regist_tel));
				userinfo.setPhonecode(CommonCheckUtils.getEditTextValue(regist_code));
				userinfo.setSkills(s);
				mListener.onFCGClick(v, userinfo);
			}
			break;
		case R.id.btn_code:
			// While a countdown runs, buttonOn is false and taps are ignored.
			if (buttonOn) {
				if(checkUtils.isMobile(regist_tel)){
					phonecode(regist_tel.getText().toString());
				}
			}
			break;
		}
		
	}
	
	/**
	 * Joins the labels of the checked boxes with up to three extra entries typed into other_et,
	 * separated by full-width commas. For example, two checked boxes and two valid extra entries
	 * give four items with three separators. If any extra entry fails isChineseName, none of them
	 * are added, but the checkbox labels are still returned. More than three entries sets an error
	 * and adds none.
	 */
	public String select(){
		List<String> strs=new ArrayList<String>();
		if(phone_checkbox.isChecked()){
			strs.add(phone_checkbox.getText().toString());
		}
		if(pc_checkbox.isChecked()){
			strs.add(pc_checkbox.getText().toString());
		}
		if(service_checkbox.isChecked()){
			strs.add(service_checkbox.getText().toString());
		}
		String other_et_str=other_et.getText().toString().trim();
		// Entries are split on the full-width comma, not the ASCII one.
		String[] array=other_et_str.split("，");
		boolean needadd=true;
		if(!StrUtils.isStrNull(other_et_str)){
			if(array.length<=3){
				for(String s:array){
					if(!CommonCheckUtils.isChineseName(s)){
						needadd=false;
						other_et.setError("您输入格式有误");
					}
				}
				if(needadd){
					for(String s:array){
						// Empty pieces, such as one between two adjacent commas, are skipped when
						// adding.
						if(!StrUtils.isStrNull(s)){
							strs.add(s);
						}
					}
				}
			}else{
				other_et.setError("您输入的数量有误");
			}
			
		}
		StringBuffer buffer=new StringBuffer();
		// A separator follows every item except the last.
		for (int i = 0; i < strs.size(); i++) {
			buffer.append(strs.get(i));
			if(!((i+1)==(strs.size()))){
				buffer.append("，");
			}
		}
		return buffer.toString();
	}
	
	public void phonecode(String phone){
		BizRequest bizRequest=new BizRequest();
		// The phone number goes as a form parameter, since JSON request bodies are turned off
		// below.
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getRegisterPhoneCode");
		bizRequest.addRequest("phone", phone);
		bizRequest.setNeedJsonRequest(false);
		asyncHttpHelper = new AsyncHttpHelper(){
			@Override
			protected void onHttpLoding(Integer... progress) {
				
			}

			@Override
			protected void onHttpSucceed(int reqid, JSONObject resp) {
				// the user may have left the screen before the answer came
				if(getActivity()==null){
					return;
				}
				try {
					// The numeric code is compared as a string. 200 starts the countdown, 100 only
					// shows the server message, and any other code does nothing. A missing key
					// throws and ends in the network-exception toast.
					String success_code=String.valueOf(resp.getInt("success_code"));
					if(success_code.equals("200")){
						/**
						 * 开子线程去运行倒计时
						 */
						tb=new ThreadButton(getActivity());
						tb.start();
						buttonOn = false;
						Toast.makeText(getActivity(), resp.getString("success_message"), Toast.LENGTH_SHORT).show();
					}else if(success_code.equals("100")){
						Toast.makeText(getActivity(), resp.getString("success_message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.netexception, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int reqid, HttpErrorBean httpError) {
				if(getActivity()==null){
					return;
				}
				Toast.makeText(getActivity(), R.string.neterror, Toast.LENGTH_SHORT).show();
			}
			
		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}
}
