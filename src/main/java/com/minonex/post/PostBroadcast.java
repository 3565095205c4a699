/*
 * Besides the receiver, offers static ActivityManager checks of whether a named process runs at
 * background importance, or whether another package's activity is on top of the task stack. The
 * receiver and the helpers share no state, and the overlay itself lives in the PostView singleton.
 */
package com.minonex.post;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

/**
 * Shows or hides the shared PostView when it receives the "com.minonex.post.PostBroadcast" action.
 */
public class PostBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("公告广播");
		try {
			// Any exception here is only printed, such as a null action or a show request without
			// a "text" extra, so the overlay keeps its current state.
			if(intent.getAction().equals("com.minonex.post.PostBroadcast"))
			{
				PostView postView=PostView.getPstView(context);
				// A missing "isShow" extra counts as false and hides the overlay.
				boolean isShow=intent.getBooleanExtra("isShow",false);
				if (isShow) {
					postView.getPostTextView().setText(intent.getStringExtra("text").toString());
					postView.showPostView();
					postView.getPostTextView().requestFocus();
					System.out.println("公告广播  显示");
				}else {
					postView.closePostView();
					System.out.println("公告广播  隐藏");
				}

			}
		} catch (Exception e) {
			System.out.println("公告异常！！！");
		}


	}

	/**
	 * The result is the importance test for the first process whose name equals packageFlag, and
	 * false when no process matches.
	 */
	public static boolean isBackground(final Context context, String packageFlag) {

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageFlag)) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/*
	 * 判断应用是否已不在栈顶（被切到后台）
	 */
	public static boolean isApplicationBroughtToBackground(
			final Context context, String packageName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, so the result is true when its top activity belongs to
		// any package other than packageName, and false when the task list is empty.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;

			if (!topActivity.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 判断程序是否在后台运行的方法
	 */
	public static boolean isBackground(Context context) {
		// Runs the same test as the two-argument isBackground on this app's own package name, and
		// also logs the outcome.
		boolean isInBackground = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					isInBackground = true;
				} else {
					Log.i("前台", appProcess.processName);
					isInBackground = false;
				}
				break;
			}
		}
		return isInBackground;
	}

	// 判断指定包名的进程是否处于后台
	private boolean getActivityBeforName(final Context context, String packagename) {
		// Unlike isBackground, this loop keeps searching until one process matches both the name
		// and background importance.
		boolean flag = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list.size() != 0) {
			for (RunningAppProcessInfo process : list) {
				if (process.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						&& process.processName.equals(packagename)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

}
