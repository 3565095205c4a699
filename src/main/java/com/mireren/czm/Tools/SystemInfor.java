/*
 * Plain holder for a type, name, version, platform and bilingual text.
 */
package com.mireren.czm.Tools;

public class SystemInfor {
	public String mType;
	public String mName;
	public String mVersion;
	public String mPlatform;
	public String mCn;
	public String mEn;
}
