/*
 * A record for one update package; onCreateXML writes only mName, mVersion, mDetailCN, mDetailEN,
 * mPath and sysList into sysUpdate.xml.
 */
package com.mireren.tools;

import java.util.ArrayList;

public class ParamsInfo {
	public String mPath;
	public String mNewPath;
	public String mName;
	public String mSerialNumber;
	public String mVersion;
	public String mPlatform;
	public String mType;
	public String mDetailCN;
	public String mDetailEN;
	public String mDetail;
	public String mfileName;
	public long   mSize;
	public ArrayList<SysInfor> sysList = new ArrayList<SysInfor>();
}
