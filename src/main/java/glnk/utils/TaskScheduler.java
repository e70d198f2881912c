/*
 * Runs posted events one at a time on a single background thread, in order of due time. post
 * inserts into a time-sorted list under tlock and wakes the thread; run sleeps while the list is
 * empty, polls until the head is due, then removes and runs it. stop only clears the flag and
 * wakes the thread, leaving pending events queued.
 */
package glnk.utils;

import java.util.LinkedList;

public class TaskScheduler implements Runnable {
	private Thread taskThread = null;
	private LinkedList<EventItem> list = new LinkedList<EventItem>();
	private boolean started = false;
	private byte[] tlock = new byte[0];

	public TaskScheduler() {
		list.clear();
		started = false;
	}

	public boolean start() {
		synchronized (tlock) {
			if (started) {
				return false;
			}

			taskThread = new Thread(this);
			taskThread.start();
			started = true;
			
			return true;
		}
	}

	public void stop() {
		synchronized (tlock) {
			if (!started)
				return;
			started = false;
			tlock.notifyAll();
		}
	}

	public boolean post(BaseEvent evt) {
		return post(evt, 0);
	}

	public boolean post(BaseEvent evt, long delay) {
		synchronized (tlock) {
			if (started == false)
				return false;
			long eventTime = System.currentTimeMillis() + delay;
			EventItem eventItem = new EventItem(evt, eventTime);
			// keep the list ordered by due time
			int nIndex = list.size()-1;
			// Scanning from the tail with a strict less-than keeps equal times first-in-first-out:
			// time 20 into [10,20,30] stops at index 1 and lands at 2.
			while (nIndex >= 0 && eventTime < list.get(nIndex).getTime())
				nIndex--;

			list.add(nIndex + 1, eventItem);

			tlock.notifyAll(); 
		}
		return true;
	}

	public void clear() {
		synchronized (tlock) {
			list.clear();
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void run() {
		Thread.currentThread().setName("TaskThread0-" + this.hashCode());

		try {
			while (true) {
				// wait until an event is posted or the scheduler is stopped
				synchronized (tlock) {
					if (started && list.size() <= 0) {
						tlock.wait();
						continue;
					}
				}

				if (started == false)
					break;

				long curTime = System.currentTimeMillis();
				EventItem eventItem = null;

				synchronized (tlock) {
					if (list.size() <= 0)
						continue;
					EventItem item = list.getFirst();
					if (curTime >= item.getTime())
						eventItem = item;
				}

				// first event is not due yet
				if (eventItem == null) {
					synchronized (tlock) {
						// Polls every 100 ms, so a delayed event can run up to that late, while a
						// new post wakes the thread at once.
						tlock.wait(100);
					}
					continue;
				}
				BaseEvent evt = eventItem.getEvent();
				synchronized (tlock) {
					list.remove(eventItem);
				}

				// If doBefore or doEvent throws, the later steps are skipped and the loop moves on
				// to the next event.
				try {
					evt.doBefore();
					evt.doEvent();
					evt.doAfter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			started = false;
		}
	}
}
