/*
 * Keeps the one Application instance in a static field assigned in onCreate, so code without a
 * Context can reach it. getInstance() returns null until then. It also holds an ordered list of
 * activities that can be finished one at a time or all together.
 */
package com.norsavan.yami.utils;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用对象：全局 Context、Volley 请求的标签，以及网页桥接用到的页面栈。
 */
public class AppData extends Application {

	private static AppData instance;

	/** 网页通过 addActivityToList 记下的页面，按加入顺序 */
	private final List<Activity> mActivityList = new ArrayList<Activity>();

	public static AppData getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * An activity already in the list is skipped, so each appears once.
	 */
	public void addActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	/** 关闭并移出第 position 个页面 */
	public void removeActivityList(int position) {
		// Out-of-range positions are ignored instead of throwing.
		if (position >= 0 && position < mActivityList.size()) {
			mActivityList.remove(position).finish();
		}
	}

	/** 关闭并清空所有记下的页面 */
	public void cleanAllActivityList() {
		for (Activity activity : mActivityList) {
			activity.finish();
		}
		mActivityList.clear();
	}
}
