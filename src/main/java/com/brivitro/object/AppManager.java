package com.brivitro.object;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 页面栈：记下打开的页面，按页面或按类关闭。
 */
public class AppManager {
	/**
	 * Static, so activities are held until removed or finished through this class.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// An activity is added at most once.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishActivity(Class<?> cls) {
		// Iterates a copy, because finishActivity removes from the stack inside the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Exact class match; subclasses are not finished.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		// Iterates a copy, then empties the stack after every activity has been told to finish.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
