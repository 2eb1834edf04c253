/*
 * Reads device details through the telephony service and the platform build info, and resolves the
 * phone's own number with a fallback. A number read live through SystemInfo is cut to its last 11
 * characters and saved under "nativeNumber" in the private "Preference" store. When the live read
 * is empty, the saved value is returned instead.
 */
package com.lantevel.kuaixiu.utils.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lantevel.kuaixiu.ui.SystemInfo;

/**
 * 获取本机IMEI、手机型号和电话号码
 * 
 */
public class PhoneUtil {

	private TelephonyManager mTm;
	private Context context;
	private SharedPreferences preferences;

	public PhoneUtil(Context context) {
		this.context = context;
		this.mTm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		preferences = context.getSharedPreferences("Preference",
				context.MODE_PRIVATE);
	}

	/**
	 * 获取手机IMEI
	 */
	public String getPhoneIMEI() {
		String imei = mTm.getDeviceId();
		return imei;
	}

	/**
	 * 获取手机型号
	 */
	public String getPhoneType() {
		String phoneModel = android.os.Build.MODEL;
		return phoneModel;
	}

	/**
	 * 获得电话号码
	 */

	public String getPhoneNumber() {
		SystemInfo systemInfo = new SystemInfo(context);
		StringBuffer temp = new StringBuffer(
				systemInfo.getNativePhoneNumber());
		String strNativeNumber = "";
		if (temp.toString().equals(null)
				|| temp.toString().equals("")) {
			// With no live number, the stored one is used; the default "noname" means none was
			// saved and maps to an empty result.
			if(preferences.getString("nativeNumber", "noname")!=null&&
					preferences.getString("nativeNumber", "noname")=="noname"){
				strNativeNumber="";
			}else if(preferences.getString("nativeNumber", "noname")!=null&&
					(preferences.getString("nativeNumber", "noname")!="noname")){
				strNativeNumber=preferences.getString("nativeNumber", "noname");
			}
					
		} else {
			// Keeps at most the last 11 characters, so "+8613812345678" (14 chars) starts at index
			// 3 and gives "13812345678"; a shorter value is kept whole.
			strNativeNumber = temp.substring(Math.max(0, temp.length() - 11));
			// 储存手机号
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("nativeNumber", strNativeNumber);
			editor.commit();

		}
		return strNativeNumber;
	}

}
