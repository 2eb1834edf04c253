/*
 * Shows the contact address of the WeixinOrderRepair passed as the "order" extra, with its
 * latitude and longitude as text; no map is drawn. findViews sets up the title bar and looks up
 * the two labels, and initViews fills them from the order.
 */
package com.lantevel.kuaixiu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lantevel.kuaixiu.R;
import com.lantevel.kuaixiu.activity.base.BaseSherlockActivity;
import com.lantevel.kuaixiu.bean.WeixinOrderRepair;

/**
 * 客户地址：显示订单的地址和经纬度（不画地图）
 */
public class MapActivity extends BaseSherlockActivity implements View.OnClickListener {

	private WeixinOrderRepair orderRepair;
	private TextView tv_address, tv_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_My);
		setContentView(R.layout.activity_map);
		// initViews reads orderRepair with no null check, so the caller must supply the "order"
		// extra.
		orderRepair = (WeixinOrderRepair) getIntent().getSerializableExtra("order");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		tv_title.setText("客户地址");
		left_but.setOnClickListener(this);
		rig_but.setVisibility(View.GONE);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_location = (TextView) findViewById(R.id.tv_location);
	}

	@Override
	protected void initViews() {
		tv_address.setText(orderRepair.getContactDetail());
		// Coordinates print only when both are present; if either is null the placeholder is
		// shown.
		if (orderRepair.getLatitude() == null || orderRepair.getLongitude() == null) {
			tv_location.setText("暂无坐标");
		} else {
			tv_location.setText("纬度:" + orderRepair.getLatitude() + "  经度:" + orderRepair.getLongitude());
		}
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
		}
	}
}
