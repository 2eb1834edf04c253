/*
 * Callbacks for AsyncDownloader: status changes go to onEvent, and a finished download's stream
 * goes to handle.
 */
package com.lantevel.kuaixiu.utils.common.net;

import java.io.InputStream;

public interface DownloadListener {
	public abstract void onEvent(String url, Status status);
	public abstract void handle(String url, InputStream in);
	public enum Status {
		starting, loading, finished, error, hasLoading
	}
}
