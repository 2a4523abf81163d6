/*
 * Process-wide stack of activities, created lazily on the first getAppManager call.
 */
package com.pelrelia.common.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的 Activity 栈
 */
public class AppManager {
	
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();
	
	public static AppManager getAppManager() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}
	
	public void pushActivity(Activity activity) {
		activityStack.push(activity);
	}
	
	/**
	 * 从栈顶起结束并移除 Activity，直到遇到该类的 Activity
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		// Compares exact classes. With the stack [Main, A, B] and Main passed in, B then A are
		// finished and Main stays. If no activity matches, every activity is finished and the
		// stack ends empty.
		while (!activityStack.isEmpty() && !activityStack.peek().getClass().equals(cls)) {
			activityStack.pop().finish();
		}
	}
}
