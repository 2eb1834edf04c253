package com.lantevel.kuaixiu.constant;

/**
 * 常量
 */
public class Constants {

	/**
	 * 微信分享
	 */
	public static class WeixinShare {
		// 在微信开放平台申请的AppID
		public static final String APPID = "YOUR_WX_APPID";
	}
}
