/*
 * Splash screen that routes the user at start-up. initWebDatas starts a background thread that
 * checks the "isfirst" preference and posts a message to handler, which handles it on the main
 * thread. A first launch goes straight to WelActivity. Later launches wait 1.5 seconds, then open
 * LoginActivity when no user id is stored or MainActivity otherwise.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseActivity;
import com.lantevel.kuaixiu.utils.common.StrUtils;
import com.lantevel.kuaixiu.utils.common.net.AsyncHttpHelper;
import com.lantevel.kuaixiu.utils.common.net.NetInfo;
import com.tencent.android.tpush.XGPushConfig;

public class SplashActivity extends BaseActivity {
	private ImageView iv_splash;
	private final int SPLASH_DISPLAY_LENGTH = 1500;
	private AsyncHttpHelper asyncHttpHelper;
	private Intent intent;
	/**
	 * The handler is created as a field initializer, so it binds to the main thread's looper and
	 * the activity switches run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String userid = sp.getString("userid", null);
				if(StrUtils.isStrNull(userid)){
					intent.setClass(SplashActivity.this, LoginActivity.class);
				}else{
					// 启动日志和调试log
					XGPushConfig.enableDebug(SplashActivity.this, true);
					intent.setClass(SplashActivity.this, MainActivity.class);
				}
				startActivity(intent);
				// isfirst is set to false only on this path. The welcome path leaves it true.
				sp.edit().putBoolean("isfirst", false).commit();
				finish();
				break;
			case 2:
				intent.setClass(SplashActivity.this, WelActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		iv_splash=(ImageView) findViewById(R.id.iv_splash);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initLocalDatas() {

	}

	@Override
	protected void initWebDatas() {
		new Thread(){
			@Override
			public void run() {
				if(sp.getBoolean("isfirst", true)){
					Message msg=new Message();
					msg.what=2;
					handler.sendMessage(msg);
				}else{
					try {
						Thread.sleep(SPLASH_DISPLAY_LENGTH);
						Message msg=new Message();
						msg.what=1;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		}.start();
	}
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onProgressDialogCancel() {
		asyncHttpHelper.breakHttpTask();
	}

	@Override
	protected void instantiate() {
		// The shared intent is created here and reused by both handler cases, which only set its
		// target class before starting it.
		intent=new Intent();
		netInfo = new NetInfo(getApplicationContext());
	}
}
