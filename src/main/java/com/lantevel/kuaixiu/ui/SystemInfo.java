/*
 * Reads phone details from the TelephonyManager fetched once in the constructor: the line-1 number
 * or an empty string, and a provider label taken from the subscriber id.
 */
package com.lantevel.kuaixiu.ui;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获得手机的信息
 * 
 */
public class SystemInfo {
	private TelephonyManager telephonyManager;
	private String IMSI; // 国际移动用户识别码

	public SystemInfo(Context mContext) {
		telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getNativePhoneNumber() {
		String NativePhoneNumber = "";
		if ((telephonyManager.getLine1Number() != null)
				&& (telephonyManager.getLine1Number() != "")) {
			NativePhoneNumber = telephonyManager.getLine1Number();
		}
		return NativePhoneNumber;
	}

	public String getProvidersName() {
		String ProvidersName = "";
		IMSI = telephonyManager.getSubscriberId();
		// 无SIM卡时IMSI为null
		if (IMSI == null) {
			return ProvidersName;
		}

		// Only these fixed IMSI prefixes are recognised; any other prefix, like a null subscriber
		// id, leaves the label empty.
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}

		return ProvidersName;
	}
}
