/*
 * Shared constants for the download service: integer codes that Down uses both as the "tips" extra
 * of its start intent and as Handler message codes, broadcast action strings, file paths, and
 * server endpoints. The codes within each of Down's switch statements have to stay distinct, or
 * those switches no longer compile.
 */
package com.minonex.downserver;

public class ConstName {
	public static final int installReturnFlag = 2;

	/**
	 * Handler code that makes Down construct a CheckUpdate with the service.
	 */
	public static final int CheckUpdate = 1;
	public static final String CheckUpdateBroadcast = "com.prilatia.update.yes";
	/**
	 * With tips 5, Down passes the intent's package name to UpdateMyself through its handler.
	 */
	public static final int ClickAppUpdate = 5;
	public static final String advert = "com.mireren.action.advert.on";

	/**
	 * Tips 6 and 7: 6 posts the CheckUpdate message, and 7 calls
	 * FiveMinHeartbeat.getFiveMinHeartbeat.
	 */
	public static final int OlineUpdate = 6;
	public static final int NetworkUpUpdate = 7;
	// ----------更新返回数据------------------------------------------
	public static final int GetUpdateSuccess = 4;
	/**
	 * Handler code that makes Down send a heartbeat with the current MaskId.
	 */
	public static final int GetHardSiSuccess = 8;
	// ----------在网返回数据------------------------------------------
	public static final int GetMaskSuccess = 9;
	public static final int GetMaskFail = 10;
	/**
	 * Heartbeat outcomes that Down's handler turns into "progress" broadcast values: fail 7,
	 * success 4, illegal request 6, pirate 5, and NotHartdID 8.
	 */
	public static final int SendHeartbeatFail = 11;
	public static final int SendHeartbeatSucccess = 12;
	public static final int SendHeartbeatIllegalRequest = 13;
	public static final int SendHeartbeatPirate = 14;
	public static final int SendHeartbeatMask = 15;
	public static final int NotHartdID = 16;
	// 5分钟发送一次心跳
	public static final int FiveSendHeartbeat = 17;
	public static final int DOWN_UPDATE_SUCCESS = 3;

	// ----------发送崩溃信息----------------------------------------
	public static final int SEND_BUG = 18;

	// ----------http请求----------------------------------------
	public static final String systemFilePath = "/system/etc/desktop.cfg";
	public final static String SYSUPDATE = "http://www.deviceservice.example/services/sysUpdate.xml";

	public static final String GetsystemXML = "http://www.deviceservice.example/services/detectApk.xml";
	public final static String sysUpdate = "/system/etc/sysUpdate.xml";
	public static final String XMLTYPE = "partition";
	public final static String localUpdate = "/mnt/sdcard/sysUpdate.xml";
	public static final String WLUrl = "www.deviceservice.example";
	public static final String HeartbeatUrl = "http://www.deviceservice.example/services/heartbeat.json";
	public static final String AppInfoUrl = "http://www.deviceservice.example/services/appInfo.json";
	public static final String ONLINE_URL = "http://www.deviceservice.example/services/deviceRegister.json";
	public static final String UpdateUrl = "http://www.deviceservice.example/services/update.json";
	public static final String SendBugUrl = "http://www.deviceservice.example/services/bug.json";
	public static final String AD_URL = "http://www.deviceservice.example/services/ad.json";

	/**
	 * These are non-final statics, so any code can reassign them at runtime.
	 */
	public static String DownAppsUrl = "http://www.deviceservice.example/services/download/";
	public static String DownPaht = "/mnt/sdcard/down/";
	/**
	 * Down.getSi reads this file as XML to find the DeviceId entry when the provider gives no id.
	 */
	public static String ADD = "/mnt/sdcard/deskcfg.xml";
	public static String DecryptPath = "/mnt/sdcard/.update1/";
	public static String DefaultVersion = "V01.00 000";
}
