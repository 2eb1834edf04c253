/*
 * Runs ThreadTask jobs on a pool with a priority queue, idle timeout in seconds, and
 * normal-priority threads.
 */
package com.lantevel.kuaixiu.utils.common.net;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	private ThreadPoolExecutor mDownloadThreadPool = null;

	public ThreadPool(int corePoolSize, int maxPoolSize, int keepAliveTime) {
		// The 100 is only the initial capacity; PriorityBlockingQueue grows without bound.
		mDownloadThreadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
				keepAliveTime, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(100),
				new ThreadPoolExecutor.DiscardOldestPolicy());
		mDownloadThreadPool.setThreadFactory(new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				Thread t = new Thread(runnable);
				t.setPriority(Thread.NORM_PRIORITY);
				return t;
			}
		});
	}

	/**
	 * Only ThreadTask is accepted because the priority queue orders its elements through
	 * Comparable.
	 */
	public void execute(ThreadTask task) {
		mDownloadThreadPool.execute(task);
	}

	public void shutdown() {
		mDownloadThreadPool.shutdown();
	}
}
