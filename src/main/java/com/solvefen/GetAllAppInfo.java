/*
 * Reads installed package data from the PackageManager into AppInfo objects. getAllAppInfo
 * rebuilds the shared static map keyed by package name, and getAppInfo looks up one package on
 * demand without touching the map.
 */
package com.solvefen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.minonex.downserver.AppInfo;
import com.minonex.downserver.ConstName;

import java.util.HashMap;
import java.util.List;

/**
 * 获取应用信息
 *
 */

public class GetAllAppInfo {
	public static HashMap<String, AppInfo> allAppInfoHap = new HashMap<String, AppInfo>();
	public static void getAllAppInfo(Context context){
		// Cleared first so packages that were removed since the last scan drop out of the map.
		allAppInfoHap.clear();
		PackageManager pm =  context.getPackageManager();

		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo pinfo = packageInfos.get(i);
			AppInfo tmpinfo = new AppInfo();
			tmpinfo.appName = pinfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			tmpinfo.packageName = pinfo.packageName;
			tmpinfo.versionName = pinfo.versionName;
			tmpinfo.appIcon = pinfo.applicationInfo.loadIcon(context.getPackageManager());
			allAppInfoHap.put(tmpinfo.packageName, tmpinfo);
		}
	}
	
	
	public static AppInfo getAppInfo(Context ctx,String packName) {
		AppInfo appInfo = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packName, 0);
			appInfo = new AppInfo();
			appInfo.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
			appInfo.packageName = packageInfo.packageName;
			appInfo.versionName = packageInfo.versionName;
			appInfo.appIcon = packageInfo.applicationInfo.loadIcon(pm);
		// Only this lookup normalises the version: a null name or any length other than 10 is
		// replaced with ConstName.DefaultVersion, so "1.2.3" becomes the default while a
		// ten-character name is kept.
		if(appInfo.versionName==null||appInfo.versionName.length()!=10){
			appInfo.versionName = ConstName.DefaultVersion;
		}

		} catch (Exception e) {
			e.printStackTrace();
			appInfo = null;
		}
		return appInfo;
	}
	

}
