package com.lantevel.kuaixiu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lantevel.kuaixiu.R;

/**
 * The welcome screen of a first run. Leaving it ends the first run (SplashActivity routes by
 * "isfirst" from then on) and leads on to LoginActivity.
 */
public class WelActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wel);
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("isfirst", false).commit();
				startActivity(new Intent(WelActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
