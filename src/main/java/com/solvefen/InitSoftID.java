/*
 * Keeps static state for update checks. initSoftId fills ID_HAP with one UpdateItem per app
 * returned by GetALLApps, keyed by package name, and records the count. match reads a flag from a
 * '#'-separated code string.
 */
package com.solvefen;

import android.content.Context;

import com.minonex.downserver.AppInfo;
import com.minonex.downserver.GetALLApps;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 初始化版本号
 *
 */
public class InitSoftID {
	
	public static String DeviceId=null;
	 public static String HardSi=null;
	 public static String SystemVs=null;
	 public static String Neutral=null;
	 public static String MaskId=null;
	
	private static String id = "001";//默认是001,就是一个软件标识;	
	public static HashMap<String, UpdateItem> ID_HAP = new HashMap<String, UpdateItem>();//记录所有软件
	/**
	 * Stays -1 until initSoftId has run. It can be smaller than appInfos.size() when two entries
	 * share a package name.
	 */
	public static int ID_HAP_SIZE = -1;//记录所有软件个数
	public static ArrayList<AppInfo> appInfos= null;//扫描到的包名集合
	/**
	 * 软件数据初始化
	 */
	public static void initSoftId(Context context) {
		ID_HAP.clear();
		appInfos = GetALLApps.newInstance().getApps(context);
		for (AppInfo apps : appInfos) {
			ID_HAP.put(apps.packageName, new UpdateItem(apps));
		}
		ID_HAP_SIZE = ID_HAP.size();
	}
	
	
	/**
	 * 判断是否为服务器,且返回是否已符合
	 * @param senCodeList
	 * @param index
	 * @return true 必须更新  false 手动更新
	 */
	public static boolean match(ArrayList<String> senCodeList,int index)
	{
		
		try {
			String temp = senCodeList.get(index);
			// For "abc#0x", parts[1] starts with '0', so the method returns false. Any other first
			// character returns true, and so do an out-of-range index, a missing second segment
			// such as "abc#", or an empty one, all of which throw into the catch.
			String[] parts=temp.split("\\#");//分割为数组
			char flag=parts[1].charAt(0);//取第二段的首字符
			if(flag=='0'){
				return false;//手动更新
			}
		} catch (Exception e) {
			return true;
		}
		return true;
	}


}
