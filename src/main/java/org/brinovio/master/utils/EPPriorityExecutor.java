/*
 * Wraps every submitted task in an EPPriorityRunnable stamped with a sequence number, then hands
 * it to a fixed pool of five threads. Tasks that wait in the PriorityBlockingQueue are ordered by
 * the comparator. A task that arrives while fewer than five threads exist starts on a new thread
 * at once, without being ordered.
 */
package org.brinovio.master.utils;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread pool whose waiting tasks run by priority, then in submission order (fifo) or newest
 * first. A plain Runnable waits with normal priority.
 */
public class EPPriorityExecutor implements Executor {
	private static final int CORE_POOL_SIZE = 5;
	/**
	 * Static, so sequence numbers rise across every executor instance.
	 */
	private static final AtomicLong SEQ_SEED = new AtomicLong(0);
	private final ThreadPoolExecutor threadPoolExecutor;

	public EPPriorityExecutor(final boolean fifo) {
		Comparator<Runnable> comparator = new Comparator<Runnable>() {
			@Override
			public int compare(Runnable lhs, Runnable rhs) {
				// The casts hold because execute wraps every task before it reaches the private
				// pool.
				EPPriorityRunnable left = (EPPriorityRunnable) lhs;
				EPPriorityRunnable right = (EPPriorityRunnable) rhs;
				// HIGH has the larger ordinal, so when left is HIGH and right is NORMAL the result
				// is 0 - 1 = -1 and left runs first.
				int byPriority = right.priority.ordinal() - left.priority.ordinal();
				if (byPriority != 0) {
					return byPriority;
				}
				// Among equal priorities, fifo puts seq 3 before seq 5; otherwise seq 5 runs
				// first.
				return fifo ? Long.compare(left.seq, right.seq) : Long.compare(right.seq, left.seq);
			}
		};
		// The queue grows past its initial capacity of 256, so the pool never has more than its
		// five core threads.
		threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 1, TimeUnit.SECONDS,
				new PriorityBlockingQueue<Runnable>(256, comparator));
	}

	@Override
	public void execute(Runnable runnable) {
		EPPriorityRunnable task = runnable instanceof EPPriorityRunnable ? (EPPriorityRunnable) runnable
				: new EPPriorityRunnable(EPRunnablePriority.NORMAL, runnable);
		// The sequence number is set before the task is queued, because the comparator reads it
		// once the task is in the queue.
		task.seq = SEQ_SEED.getAndIncrement();
		threadPoolExecutor.execute(task);
	}

	public enum EPRunnablePriority {
		NORMAL, HIGH
	}

	public static class EPPriorityRunnable implements Runnable {
		private final EPRunnablePriority priority;
		private final Runnable runnable;
		private long seq;

		public EPPriorityRunnable(EPRunnablePriority priority, Runnable runnable) {
			this.priority = priority;
			this.runnable = runnable;
		}

		@Override
		public void run() {
			runnable.run();
		}
	}
}
