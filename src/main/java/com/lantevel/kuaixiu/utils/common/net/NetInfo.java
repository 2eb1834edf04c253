/*
 * Wraps ConnectivityManager and WifiManager to answer whether a network is usable, which kind is
 * up, and the current Wi-Fi SSID. The connectivity service is looked up once in the constructor,
 * and the Wi-Fi service on each call.
 */
package com.lantevel.kuaixiu.utils.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetInfo {
	Context context;
	private ConnectivityManager connManager;

	public NetInfo(Context context) {
		this.context = context;
		connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 检测网络
	 */
	public boolean checkNetwork() {
		boolean flag = false;
		// False when there is no active network, and otherwise the active network's availability.
		if (connManager.getActiveNetworkInfo() != null) {
			flag = connManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	/**
	 * 判断手机是否连接网络
	 * 
	 * @return true:当前网络可用
	 */
	public boolean isConnectToNetwork() {
		boolean flag = false;
		if (connManager.getActiveNetworkInfo() != null) {
			flag = connManager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	/**
	 * 获取网络类型
	 * 
	 * @return 0:wifi 1:mobile -1:invalid network
	 */
	public int getNetworkType() {
		int flag = -1;
		// A device without mobile hardware (a wifi-only tablet) has no mobile NetworkInfo.
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State gprs = mobile == null ? null : mobile.getState();
		NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// Mobile is checked first, so the method returns 1 when mobile and Wi-Fi are both
		// connected or connecting. It returns 0 only when Wi-Fi alone is up.
		if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
			flag = 1;
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			flag = 0;
		}
		return flag;
	}

	/**
	 * 得到当前WIFI SSID
	 * 
	 * @return 返回wifi名称
	 */
	public String getWifiInfo() {
		
		WifiInfo wifiInfo = ((WifiManager) context
				.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		return wifiInfo.getSSID();
	}
}
