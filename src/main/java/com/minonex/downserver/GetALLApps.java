/*
 * Lists installed non-system packages whose name starts with a fixed prefix as AppInfo entries,
 * and orders such lists by their number field. sort gives consecutive numbers to entries still at
 * Integer.MAX_VALUE, continuing from the last numbered entry, and saves each new number in the
 * given SharedPreferences under its package name. newInstance creates one shared instance lazily
 * in a static field, without locking.
 */
package com.minonex.downserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetALLApps {
	private static final String WLT = "com.mireren";

	public static GetALLApps allApps = null;

	public static GetALLApps newInstance() {
		if (allApps == null) {
			allApps = new GetALLApps();
		}
		return allApps;
	}

	public ArrayList<AppInfo> getApps(Context context) {
		ArrayList<AppInfo> appinfo = new ArrayList<AppInfo>();

		PackageManager pm = context.getPackageManager();// 获得系统里所有安装了的包
		List<PackageInfo> packAll = pm.getInstalledPackages(0);

		for (int i = 0; i < packAll.size(); i++) {
			PackageInfo pak = packAll.get(i);
			AppInfo app = new AppInfo();

			// An AppInfo is created for every package, but only those matching the prefix are
			// filled in.
			if (pak.packageName.startsWith(WLT)) {
				app.appName = pak.applicationInfo.loadLabel(
						context.getPackageManager()).toString();
				app.packageName = pak.packageName;
				app.versionName = pak.versionName;
				app.versionCode = pak.versionCode;
				app.appIcon = pak.applicationInfo.loadIcon(context
						.getPackageManager());
				// Reads the same versionName a second time through getCurrentVersion.
				app.adanceVersionName = getCurrentVersion(context,
						app.packageName);

				// Packages flagged as system apps are skipped, so preinstalled apps with the
				// prefix are left out.
				if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

					appinfo.add(app);

				}
			}
		}
		return appinfo;

	}

	private static String version = "V00.00 000";

	public String getCurrentVersion(Context context, String packName) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packName, 0);
			return pi.versionName;

		} catch (Exception e) {
			e.printStackTrace();
			// A package that is not installed, or any lookup error, gives "V00.00 000".
			return version;
		}
	}

	public Drawable getAppIcon(String packname, Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packname, 0);
			return info.loadIcon(pm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null when the package is not installed or its icon cannot be loaded.
		return null;
	}

	public ArrayList<AppInfo> sort(ArrayList<AppInfo> lists,
			SharedPreferences sf) {
		try {
			Comparator<Object> comp = new SortComparator();
			// Ascending order puts entries still at MAX_VALUE at the end; if the sort throws,
			// numbering runs on the list in its current order.
			Collections.sort(lists, comp);
		} catch (Exception e) {
		}

		try {

			// apps without a stored position are numbered after the last known one
			beforNumber = -1;
			for (int i = 0; i < lists.size(); i++) {
				// The start point is the numbered entry directly followed by an unnumbered one.
				// With numbers [1, 3, MAX, MAX], beforNumber becomes 3 and the two MAX entries get
				// 4 and 5. If every entry is at MAX, none gets a number.
				if (beforNumber == -1 && i + 1 < lists.size()
						&& lists.get(i).number != MAX
						&& lists.get(i + 1).number == MAX) {
					beforNumber = lists.get(i).number;
				}
				if (lists.get(i).number == MAX && beforNumber != -1) {
					++beforNumber;
					lists.get(i).number = beforNumber;
					// Each new number is committed at once, so numbers assigned before a failure
					// stay stored.
					sf.edit()
							.putInt(lists.get(i).packageName, beforNumber)
							.commit();
				}
			}
		} catch (Exception e) {
			System.out.println("赋予没有默认的应用id");
		}
		return lists;

	}

	private static int MAX = Integer.MAX_VALUE;
	private int beforNumber = -1;// 默认没有找到应用的应用id

	/**
	 * Orders AppInfo entries by ascending number; any other object type throws ClassCastException.
	 */
	class SortComparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			AppInfo s1 = (AppInfo) o1;
			AppInfo s2 = (AppInfo) o2;
			return s1.number - s2.number;

		}
	}
}
