/*
 * Holds one static cached thread pool for the whole process: idle threads are reused, and new ones
 * are created when all are busy.
 */
package com.sydefen.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one pool on which the push module connects, reconnects and checks the network.
 */
public class ThreadPoolUtil {
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static ExecutorService getInstance() {
		return pool;
	}
}
