/*
 * Keeps one static list of activities so that a screen can finish others by name. close(String)
 * finishes each listed activity whose local class name contains the given text; clearAll only
 * empties the list.
 */
package com.belvafen.activity.login;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ScreenManager {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void close() {
		for (Activity activity : activityList) {
		}
	}

	public static void close(String activityName) {
		for (Activity activity : activityList) {
			if (activity != null) {
				if (activity.getLocalClassName().contains(activityName)) {
					activity.finish();
				}
			}
		}
	}

	public static void removeActivity(Activity activity) {
		for (Activity ac : activityList) {
			if (ac.equals(activity)) {
				// Breaking right after the removal stops the for-each before it would throw
				// ConcurrentModificationException on the changed list.
				activityList.remove(ac);
				break;
			}
		}
	}

	public static void clearAll() {
		activityList.clear();
	}

}
