/*
 * A process-wide singleton that keeps every activity passed to addActivity so that exit can finish
 * them all at once.
 */
package com.oblarel.wangyi.activity;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的页面，退出程序时全部关闭
 */
public class SysApplication {

	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void exit() {
		for (Activity activity : mList) {
			if (activity != null) {
				activity.finish();
			}
		}
		// Clearing after finishing drops the references, so the static instance no longer holds
		// finished activities.
		mList.clear();
	}
}
