/*
 * Keeps the process's open activities on one shared stack. Activities report themselves through
 * push and pop, getCurrentActivity reads the top, and the popAll methods close activities as well
 * as removing them.
 */
package org.brinovio.master.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Process-wide stack of open activities, newest on top. Push and pop only add and remove entries;
 * the popAll methods also finish the activities they remove.
 */
public class EPActivityManager {
	private static EPActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private EPActivityManager() {
	}

	public static synchronized EPActivityManager getActivityManager() {
		if (instance == null) {
			instance = new EPActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Removing first keeps each activity on the stack once and moves it to the top if it was
		// already there.
		activityStack.remove(activity);
		activityStack.push(activity);
	}

	public void popActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void popActivityByClass(Class<?> cls) {
		// Iterating over a copy lets entries be removed during the loop without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				// Matches the exact class only, not subclasses, and does not finish the activity.
				activityStack.remove(activity);
			}
		}
	}

	/**
	 * Returns the newest activity, or null when the stack is empty.
	 */
	public Activity getCurrentActivity() {
		return activityStack.isEmpty() ? null : activityStack.peek();
	}

	public void popAllActivityExceptOne(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	public void popAllActivity() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
