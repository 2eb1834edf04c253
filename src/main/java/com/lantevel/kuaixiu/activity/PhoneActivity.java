/*
 * Lets a user change the phone number on their account, using a verification code sent to the new
 * number. onCreate registers a receiver for "button_second" broadcasts and reads the "user" extra.
 * initLocalDatas then fills the number field from the local database. Tapping the code button
 * calls phonecode; a 200 reply starts a ThreadButton countdown and locks the button until a
 * broadcast restores its original label. Save calls changePhone; a 200 reply stores the new number
 * locally, returns it to the caller and closes the screen.
 */
package com.lantevel.kuaixiu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.SiteUserInfo;
import com.lantevel.kuaixiu.db.utils.FinalDb;
import com.lantevel.kuaixiu.utils.DBUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.BizRequest;
import com.lantevel.kuaixiu.utils.common.net.HttpErrorBean;
import com.lantevel.kuaixiu.utils.common.net.ThreadButton;

import java.util.List;

import org.json.JSONObject;

public class PhoneActivity extends BaseSherlockActivity implements
		View.OnClickListener {
	private EditText et_content;
	private Button bt_save;
	private EditText code_et;
	private TextView btn_code;
	private String phone;
	private FinalDb db;
	private SiteUserInfo user;
	private AsyncHttpHelper asyncHttpHelper;
	private ThreadButton tb;
	/**
	 * Gates the code button: it is set false after a 200 reply in phonecode and set true again by
	 * the end-of-countdown broadcast or in onDestroy.
	 */
	private boolean buttonOn=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_phone);
		
		IntentFilter myFilter = new IntentFilter();  
        myFilter.addAction("button_second");  
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        registerReceiver(broadcastReceiver, myFilter);
		
		user=(SiteUserInfo) getIntent().getSerializableExtra("user");
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void findViews() {
		et_content=(EditText) findViewById(R.id.et_content);
		bt_save=(Button) findViewById(R.id.bt_save);
		code_et=(EditText) findViewById(R.id.code_et);
		btn_code=(TextView) findViewById(R.id.btn_code);
		tb=new ThreadButton(getApplicationContext());
		
	}

	@Override
	protected void initViews() {
		rig_but.setVisibility(View.GONE);
		tv_title.setText("手机号");
		left_but.setOnClickListener(this);
		et_content.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		btn_code.setOnClickListener(this);
	}

	@Override
	protected void initLocalDatas() {
		db=DBUtils.getInstance(this);
		// The where clause is built by concatenating the user id, so the "user" extra must be
		// present or this line throws.
		List<SiteUserInfo> userInfoList=db.findAllByWhere(SiteUserInfo.class, "id="+ user.getId()+ "");
		if(userInfoList.size()>0&&userInfoList!=null){
			// Only the first matching row is used to prefill the number.
			SiteUserInfo suserInfo=userInfoList.get(0);
			et_content.setText(suserInfo.getPhone());
		}
		
	}

	@Override
	protected void initWebDatas() {
		
	}

	@Override
	protected void onProgressDialogCancel() {
		
	}
	
	
	@Override
	protected void onDestroy() {
		btn_code.setText("获取验证码");
		buttonOn=true;
		// Stops the current countdown thread before the receiver is removed, so no further labels
		// are pushed to this screen.
		tb.stopThread();
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			// Taps during a countdown are ignored, and a code is only requested for a number that
			// passes the mobile check.
			if(buttonOn){
			 if(checkUtils.isMobile(et_content)){
				 phonecode(et_content.getText().toString());
			 }
			}
			break;

		case R.id.bt_save:
			String newPhone=et_content.getText().toString();
			String newCode=code_et.getText().toString();
			// Saving needs a non-empty code, a valid mobile number, and a number that differs from
			// the user's stored phone; if any check fails, no request is sent.
			if(!newPhone.equals(phone)){
				if(checkUtils.isNull(code_et, "验证码不能为空")){							
				if(checkUtils.isMobile(et_content)){
					if(!newPhone.equals(user.getPhone())){
						changePhone(newPhone,newCode,String.valueOf(user.getId()));
					}
				}
				}
		}
			break;
		case R.id.left_but:
			finish();
			break;
		default:
			break;
		}
		
	}
	

	

	// Receives the countdown text for the code button; re-enables it once the countdown ends
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
	        @Override  
	        public void onReceive(Context context, Intent intent) { 
	            if (intent.getAction().equals("button_second")) {  
	            	String no=intent.getStringExtra("no");
	            	// Each countdown broadcast carries the text to show on the button.
	            	btn_code.setText(no); 
	            	// When the label equals the original "获取验证码" text, the countdown has ended and
	            	// the button is unlocked.
	            	if(intent.getStringExtra("no").equals("获取验证码")){
	            		buttonOn=true;
	            	}
	            }  
	        }  
	    };  
	private void changePhone(String newPhone, String code,String userid){
		BizRequest bizRequest=new BizRequest();
   	    bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=updatePhoneCode");
   	    bizRequest.addRequest("phone",newPhone);
   	    bizRequest.addRequest("code",code);
   	    bizRequest.addRequest("userid",userid);
    	bizRequest.setNeedJsonRequest(false);
       
    	asyncHttpHelper=new AsyncHttpHelper(){

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try{
					// The integer code is compared as a string, so a reply of 200 becomes "200". A
					// missing key throws a JSONException, which the catch below reports as a
					// network exception.
					String success_code=String.valueOf(json.getInt("success_code"));
					final String success_message=json.getString("success_message");
					
						if(success_code.equals("200")){
							Toast.makeText(PhoneActivity.this,
									"手机号码重置成功!",Toast.LENGTH_SHORT).show();
							// The database write runs off the UI thread. It stores success_message
							// as the phone, not the text typed in the field.
							new Thread() {
								public void run() {
									user.setPhone(success_message);
									db.update(user, "id=" + user.getId() + "");
								};
							}.start();
							Intent intent=new Intent();
							// The caller receives the server's number under the "newPhone" key
							// with RESULT_OK.
							intent.putExtra("newPhone", success_message);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							Toast.makeText(PhoneActivity.this,
									"手机号码重置失败....",Toast.LENGTH_SHORT).show();
						}
					
				 }catch (Exception e) {
					    Toast.makeText(PhoneActivity.this, R.string.netexception,Toast.LENGTH_SHORT)
							.show();
				 	e.printStackTrace();
				 }
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(PhoneActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onHttpLoding(Integer... values) {
				
			}
    		
    	};
    	asyncHttpHelper.loadHttpContent(bizRequest);
	}

	public void phonecode(String phone) {

		BizRequest bizRequest = new BizRequest();
		bizRequest.setApiUrl("/kuaixiu/enginner/parse.do?method=getChangePhoneCode");
		bizRequest.addRequest("phone", phone);
		bizRequest.setNeedJsonRequest(false);

		asyncHttpHelper = new AsyncHttpHelper() {

			@Override
			protected void onHttpSucceed(int type, JSONObject json) {
				dismissLoadingProgress();
				try {
					String success_code = String.valueOf(json
							.getInt("success_code"));
					if (success_code.equals("200")) {
						// Each successful request creates a new ThreadButton that replaces the
						// previous one, so onDestroy stops only the most recent countdown.
						tb=new ThreadButton(getApplicationContext());
						tb.start();
						buttonOn=false;
						Toast.makeText(PhoneActivity.this,
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					}else if(success_code.equals("100")){
						Toast.makeText(PhoneActivity.this,
								json.getString("success_message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(PhoneActivity.this, R.string.netexception,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			protected void onHttpFailed(int type, HttpErrorBean error) {
				dismissLoadingProgress();
				Toast.makeText(PhoneActivity.this, R.string.neterror,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onHttpLoding(Integer... values) {

			}

		};
		asyncHttpHelper.loadHttpContent(bizRequest);
	}

	
}
