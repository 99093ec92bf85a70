/*
 * Tracks open activities in one static list so they can be finished together. Screens register
 * with addActivity and leave through finishActivity or removeActivity. finishActivities finishes
 * every entry and clears the list, and finishActivitiesAndExit does the same and then ends the
 * process. Because the list is static, every AppManager instance works on the same entries.
 */
package com.alderia.qpy;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class AppManager {
	private static List<Activity> activities = new LinkedList<Activity>();
	private static AppManager mIntance;

	public static AppManager getInstance() {
		return (null == mIntance)?(new AppManager()) : mIntance;
	}

	public void addActivity(Activity activity) {
		if (null == activities) {
            activities = new LinkedList<Activity>();
        }
		activities.add(activity);
	}
	
	/** 结束指定的Activity */
	public  void finishActivity(Activity activity) {
		if (null == activities) {
			activities = new LinkedList<Activity>();
        }
		activity.finish();
		activities.remove(activity);
	}

	/** 移除已销毁的Activity */
	public void removeActivity(Activity activity) {
		// Meant for activities already finishing on their own; it removes the entry without
		// calling finish.
		activities.remove(activity);
	}

	public void finishActivities() {
		if (null == activities) {
			activities = new LinkedList<Activity>();
        }
		try {
			for (Activity activity : activities) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clearing in finally empties the list even if a finish call throws partway through.
			activities.clear();
		}
	}

	public void finishActivitiesAndExit() {
		if (null == activities) {
			activities = new LinkedList<Activity>();
        }
		try {
			for (Activity activity : activities) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activities.clear();
			System.exit(0);//退出整个应用程序
		}
	}

	

	public void start2SignInAndFinisActivities() {
		Context context = activities.get(activities.size() - 1);
	}
}
