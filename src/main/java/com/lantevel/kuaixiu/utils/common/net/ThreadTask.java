/*
 * Base runnable for ThreadPool that stamps its creation time; every pair compares as equal.
 */
package com.lantevel.kuaixiu.utils.common.net;

public abstract class ThreadTask implements Runnable, Comparable<ThreadTask> {
	
	public Long currentTime = System.currentTimeMillis();

	@Override
	public abstract void run();

	@Override
	public int compareTo(ThreadTask another) {
		return 0;
	}
}
