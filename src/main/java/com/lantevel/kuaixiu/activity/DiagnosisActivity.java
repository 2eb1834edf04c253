/*
 * Builds a one-time text report of network state and device details and shows it as a plain list.
 * initLocalDatas collects each line in display order, wrapping every device or network query in a
 * Check so that valueOf turns a thrown exception or an empty answer into the same "无法获取"
 * placeholder instead of stopping the report. The network type and WIFI name lines are added only
 * while connected, and the WIFI name only when the type reads 0. The back button is the only click
 * handled.
 */
package com.lantevel.kuaixiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.ui.SystemInfo;
import com.lantevel.kuaixiu.utils.common.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断预检：列出本机与网络的检查结果
 */
public class DiagnosisActivity extends BaseSherlockActivity implements View.OnClickListener {

	private ListView lv_diagnosis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_diagnosis);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		lv_diagnosis = (ListView) findViewById(R.id.lv_diagnosis);
	}

	@Override
	protected void initViews() {
		tv_title.setText("诊断预检");
		rig_but.setVisibility(View.GONE);
		left_but.setOnClickListener(this);
	}

	@Override
	protected void initLocalDatas() {
		List<String> results = new ArrayList<String>();
		boolean connected = netInfo.checkNetwork();
		results.add("网络连接: " + (connected ? "正常" : "未连接"));
		if (connected) {
			// -1 is kept when getNetworkType throws, and the label below then reads "未知".
			int type = -1;
			try {
				type = netInfo.getNetworkType();
			} catch (Exception e) {
			}
			// Type 0 prints as WIFI and 1 as mobile; any other value, including the -1 fallback,
			// prints as unknown.
			results.add("网络类型: " + (type == 0 ? "WIFI" : type == 1 ? "移动网络" : "未知"));
			if (type == 0) {
				results.add("WIFI名称: " + valueOf(new Check() {
					public String run() {
						return netInfo.getWifiInfo();
					}
				}));
			}
		}
		final PhoneUtil phoneUtil = new PhoneUtil(this);
		final SystemInfo systemInfo = new SystemInfo(this);
		results.add("手机型号: " + valueOf(new Check() {
			public String run() {
				return phoneUtil.getPhoneType();
			}
		}));
		results.add("IMEI: " + valueOf(new Check() {
			public String run() {
				return phoneUtil.getPhoneIMEI();
			}
		}));
		results.add("本机号码: " + valueOf(new Check() {
			public String run() {
				return phoneUtil.getPhoneNumber();
			}
		}));
		results.add("运营商: " + valueOf(new Check() {
			public String run() {
				return systemInfo.getProvidersName();
			}
		}));
		// Rows appear in the order they were added to results, one string per row.
		lv_diagnosis.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, results));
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
		default:
			break;
		}
	}

	/**
	 * Each query is passed in as its own Check so valueOf can run it inside a separate try block,
	 * and one failing query does not hide the lines after it.
	 */
	private interface Check {
		String run();
	}

	/** A check that fails (no permission, no SIM) or finds nothing reads "无法获取". */
	private static String valueOf(Check check) {
		try {
			String value = check.run();
			// Null and "" both fall through to the placeholder, so an empty phone number shows
			// "无法获取" rather than a blank value.
			if (value != null && value.length() > 0) {
				return value;
			}
		} catch (Exception e) {
		}
		return "无法获取";
	}
}
