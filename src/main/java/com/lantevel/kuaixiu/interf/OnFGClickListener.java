package com.lantevel.kuaixiu.interf;

import android.view.View;

import com.lantevel.kuaixiu.bean.SiteUserInfo;

/**
 * Callback that passes the clicked view together with its SiteUserInfo.
 */
public interface OnFGClickListener {
	/**
	 * 
	 * @param v
	 * @param info 返回对中的信息
	 */
	void onFCGClick(View v, SiteUserInfo info);
}
