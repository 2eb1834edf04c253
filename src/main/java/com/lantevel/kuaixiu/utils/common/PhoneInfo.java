/*
 * Reports whether the active network is connected, treating a missing ConnectivityManager or no
 * active network as offline.
 */
package com.lantevel.kuaixiu.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PhoneInfo {

	/** True when a network connection is up. */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
