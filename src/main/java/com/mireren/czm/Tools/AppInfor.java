/*
 * Mutable holder for one app's logo, names, paths, size and version data; isCanUpdate and
 * isVersionNew start at false and -1 until other code sets them.
 */
package com.mireren.czm.Tools;

import android.graphics.drawable.Drawable;

public class AppInfor {
	public Drawable mLogo;
	public String mAppName;
	public String mPackName;
	public String mVersion;
	public String mSysVersion;
	public String mSysPath;
	public boolean isSysFile=false;
	public long mSize;

	public String mPath;
	
	public String mSysShowVersion; //显示
	public String mSysNowVersion; //当前系统版本号
	public String mRealPath; //本地路径 服务器版本里面有
	public String mDetial_CN; //中文
	public String mDetial_EN; //英文
	public boolean isCanUpdate=false; //服务器上的大于本地显示true 小于等于false
	public int isVersionNew=-1;
}
