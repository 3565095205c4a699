/*
 * Holder for one package's name, type, version, paths and bilingual details; sysList starts empty,
 * so callers can add SysInfor entries without a null check.
 */
package com.mireren.czm.Tools;

import java.util.ArrayList;

public class ParamsInfo {
	public String mName;
	public String mType;
	public String mVersion;
	public String mfileName;
	public long mSize;
	public String mSerialNumber;
	public String mPath;
	
	public String mDetail;//服务器返回的
	public String mDetailCN; //中文
	public String mDetailEN; //英文
	public String mPlatform;
	public String mNewPath; //本地路径
	public ArrayList<SysInfor> sysList;
	
	public ParamsInfo(){
		sysList=new ArrayList<SysInfor>();
	}
}
