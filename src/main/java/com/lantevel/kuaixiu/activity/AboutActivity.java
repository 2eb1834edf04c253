/*
 * Shows an about screen with the app's installed version name and a row that opens the phone
 * dialer for a service line. initViews hides the right title button, routes clicks from the back
 * button and the call row to onClick, and fills the version label through getAppVersionName.
 */
package com.lantevel.kuaixiu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;

public class AboutActivity extends BaseSherlockActivity implements View.OnClickListener {

	private LinearLayout ll_servercall;
	private TextView tvVersionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		ll_servercall = (LinearLayout) findViewById(R.id.ll_servercall);
		tvVersionName = (TextView) findViewById(R.id.tvVersionName);
	}

	@Override
	protected void initViews() {
		rig_but.setBackgroundResource(R.drawable.btn_titlemenu_text);
		tv_title.setText("关于快修");
		rig_but.setVisibility(View.GONE);
		left_but.setOnClickListener(this);
		ll_servercall.setOnClickListener(this);

		// If the package lookup threw, appVersionName is null, and the concatenation below shows
		// it as the text "null" after the prefix.
		String appVersionName = getAppVersionName(this);
		tvVersionName.setText("快快修V" + appVersionName);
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
		case R.id.ll_servercall:
			// ACTION_DIAL only opens the dialer with the tel: number filled in, and the user still
			// has to press call, so this step places no call by itself.
			Intent i = new Intent();
			i.setAction(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:010-55501234"));
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads versionName for this app's own package, with flags 0 so no extra package details are
	 * requested. Any exception is swallowed and null is returned.
	 */
	private String getAppVersionName(Context context) {
		String versionName = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

}
