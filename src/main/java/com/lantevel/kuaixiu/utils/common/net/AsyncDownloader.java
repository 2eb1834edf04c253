/*
 * Runs URL downloads on a shared thread pool through one lazily created instance, with at most one
 * registered task per URL. download() adds a map entry under the class lock and submits the task,
 * while a repeat request for a URL in progress only gets hasLoading. A running task fetches a
 * stream through the connector from setHttpConnector, then removes its own entry; if cancel()
 * removed it first, the result is dropped. Listeners see starting, loading, then finished or
 * error.
 */
package com.lantevel.kuaixiu.utils.common.net;

import android.util.Log;

import com.lantevel.kuaixiu.common.cache.IConnector;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncDownloader {
	private static AsyncDownloader instance = null;
	private IConnector mConnector = null;
	private ThreadPool mThreadPool = new ThreadPool(2, 6, 100);
	private ConcurrentHashMap<String, ThreadTask> mDownloadingThreadTaskHashMap = null;

	private AsyncDownloader() {
		this.mDownloadingThreadTaskHashMap = new ConcurrentHashMap<String, ThreadTask>();
	}

	public void setHttpConnector(IConnector connector) {
		this.mConnector = connector;
	}

	public static AsyncDownloader getInstance() {
		if (instance == null) {
			synchronized (AsyncDownloader.class) {
				if (instance == null) {
					instance = new AsyncDownloader();
				}
			}
		}
		return instance;
	}

	public void shutdown() {
		if (this.mThreadPool != null) {
			this.mThreadPool.shutdown();
		}
	}
	
	public boolean cancel(String url) {
		// Only removes the map entry; a task already fetching keeps running, but its check at the
		// end finds itself gone and drops the result.
		Object task = this.mDownloadingThreadTaskHashMap.remove(url);
		return (task == null)?false:true;
	}
	
	public void download(String url, DownloadListener listener) {
		ThreadTask task = this.mDownloadingThreadTaskHashMap.get(url);
		boolean needLoad = false;
		if(task == null) {
			synchronized(AsyncDownloader.class) {
				// Re-checked under the lock so two callers racing on the same URL cannot both
				// create and submit a task.
				task = this.mDownloadingThreadTaskHashMap.get(url);
				if(task == null) {
					task = newThreadTask(url, listener);
					this.mDownloadingThreadTaskHashMap.put(url, task);
					needLoad = true;
				}
			}
		}
		
		if(needLoad) {
			listener.onEvent(url, DownloadListener.Status.starting);
			this.execute(task);
		} else {
			listener.onEvent(url, DownloadListener.Status.hasLoading);
		}
	}

	private void execute(ThreadTask task) {
		this.mThreadPool.execute(task);
	}

	private ThreadTask newThreadTask(final String url, final DownloadListener listener) {
		ThreadTask task = new ThreadTask() {
			public void run() {
				// A task cancelled before it starts does nothing.
				if (AsyncDownloader.this.mDownloadingThreadTaskHashMap.get(url) != this) {
					return;
				}
				DownloadListener.Status status = DownloadListener.Status.loading;
				listener.onEvent(url, status);
				InputStream in = null;
				try {
					in = AsyncDownloader.this.mConnector.doGet(url);
					if(in == null) {
						status = DownloadListener.Status.error;
					} else {
						status = DownloadListener.Status.finished;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("AsyncDownloader", "error.url=" + url);
					status = DownloadListener.Status.error;
				} finally {
					boolean cancelled;
					synchronized (AsyncDownloader.class) {
						// remove(url, this) succeeds only if this exact task is still registered,
						// so after a cancel it fails even if a newer task now holds the URL.
						cancelled = !AsyncDownloader.this.mDownloadingThreadTaskHashMap.remove(url, this);
					}
					Log.d("AsyncDownloader", status + "_url=" + url);
					// A cancelled task delivers nothing: its stream is closed and the listener not told.
					if (cancelled) {
						try {
							if (in != null) {
								in.close();
							}
						} catch (IOException e) {
						}
						return;
					}
					if (DownloadListener.Status.finished == status) {
						// The stream goes to the listener unclosed; closing it is left to
						// handle().
						listener.handle(url, in);
					}
					listener.onEvent(url, status);
				}
			}
			public int compareTo(ThreadTask another) {
				// Reverses currentTime order, so the task with the larger currentTime compares as
				// smaller.
				return another.currentTime.compareTo(this.currentTime);
			}
		};
		return task;
	}
}
