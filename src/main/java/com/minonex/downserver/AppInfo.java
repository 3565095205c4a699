/*
 * Plain data holder for one installed app, with a nested list of AppInfo so that one entry can
 * group several apps.
 */
package com.minonex.downserver;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class AppInfo {

	public String appName = null;
	public String packageName = null;
	public String versionName = null;
	public String adanceVersionName;
	public Drawable appIcon = null;
	public boolean forld = false;
	public int versionCode;
	/**
	 * Integer.MAX_VALUE marks an app with no stored position; GetALLApps.sort puts such entries
	 * last and then gives them numbers.
	 */
	public int number = Integer.MAX_VALUE;
	public String path = "";
	public String perpath = "";
	//=======多合一应用===================
	private ArrayList<AppInfo> mpack;

	public ArrayList<AppInfo> getMpack() {
		return mpack;
	}

	public void setMpack(ArrayList<AppInfo> mpack) {
		this.mpack = mpack;
	}
}
