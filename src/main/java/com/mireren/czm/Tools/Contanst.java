/*
 * Shared constants: the XML tag names the parsers match, local and server file paths, device model
 * names, and a helper that broadcasts an update count.
 */
package com.mireren.czm.Tools;

import android.content.Context;
import android.content.Intent;

public class Contanst {
	/** 升级消息 */
	public static final String DomTag = "apk";
	public static final String DomSar = "systemconfig";
	/**
	 * Receivers of sendBrcastUpdate must filter on this action.
	 */
	public static final String ACTION_UPDATE = "android.intent.action.wlt.update.news";
	
	/** sdcard是android自己的sdcard */
	public static final String mntUpdate = "/mnt/sdcard/sysUpdate.xml";
	public static final String _sd = "/mnt/sdcard/system.xml";
	public static final String sysUpdate = "/system/etc/sysUpdate.xml";
	public static String DownAppsUrl = "http://www.updates.example/services/download/";
	public static final String etc = "/system/etc/system.xml";
	public static final String GetsystemXML = "http://www.updates.example/services/detectApk.xml";
	
	/**
	 * Not final, so other code may point getSi's fallback config file elsewhere.
	 */
	public static String ADD = "/mnt/sdcard/deskcfg.xml";
	
	public static final String RK = "Wlt-K";
	public static final String K2 = "Wlt-K2";
	public static final String K3 = "Wlt-K3";
	public static final String A6 = "Wlt-A6";
	public static final String USER_intelbras = "intelbras";
	/**
	 * Sends ACTION_UPDATE with the count under the extra key "number", so receivers must read it
	 * with that same key.
	 */
	public static void sendBrcastUpdate(Context context,int number){
	    Intent broadcast=new Intent(ACTION_UPDATE);
	    broadcast.putExtra("number", number);
	    context.sendBroadcast(broadcast);
	  }



	/** 服务器域名 */
	private static final String	WLUrl						= "www.updates.example";
}
