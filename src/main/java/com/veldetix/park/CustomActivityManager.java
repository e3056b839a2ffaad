/*
 * Keeps a list of the open activities, with no nulls or duplicates: BaseActivity adds each one in
 * onCreate and removes it in onDestroy, and finishAll closes them all.
 */
package com.veldetix.park;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理已打开的页面：页面创建时加入，销毁时移除
 */
public class CustomActivityManager {
	private final List<Activity> activities = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有已打开的页面
	 */
	public void finishAll() {
		// Works on a copy, so the list can be cleared first and removeActivity calls that arrive
		// through onDestroy don't change the list being iterated.
		List<Activity> copy = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
