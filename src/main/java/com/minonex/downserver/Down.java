/*
 * Background service that reads a "tips" code and an optional package name from each start intent,
 * fills InitSoftID's static identity fields, and then dispatches on the code. Codes 5 and 6 go
 * through the inner Handler to update classes, 7 starts the five-minute heartbeat, and 18 sends a
 * crash report built from the intent's "data" map. The Handler also receives heartbeat results,
 * turns most of them into "progress" broadcasts, and for some results calls startLinkServer again
 * with the stored code. The identity values come from numbered entries read through
 * Tools.getDeskDate, with a config-file fallback for the device id.
 */
package com.minonex.downserver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Xml;

import com.prilatia.dowm.view.CheckUpdate;
import com.http.heartbeat.FiveMinHeartbeat;
import com.http.heartbeat.Heartbeat;
import com.org.wlt.appsphoto.Tools;
import com.solvefen.InitSoftID;
import com.solvefen.myself.UpdateMyself;
import com.minonex.bug.SendBugServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Down extends Service {
	private boolean threadFlag = false;
	private Context context;
	/**
	 * -1 matches no case in startLinkServer, so an intent without "tips" only refreshes the
	 * identity fields.
	 */
	private int Tips = -1;
	private String packageName = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("启动服务");
		InitSoftID.initSoftId(this);

	}

	/**
	 * The last start intent is kept because the SEND_BUG case reads its extras inside
	 * startLinkServer.
	 */
	private Intent intent = null;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// With a null intent, no field is refreshed and nothing is dispatched.
		if (intent != null) {
			this.intent = intent;
			Tips = intent.getIntExtra("tips", -1);
			packageName = intent.getStringExtra("packgeName");
			context = this.getApplicationContext();
			long currTime = System.currentTimeMillis();
			InitSoftID.MaskId = getSysID(this);
			// HardSi falls back to the MaskId read on the line before when no "hardSi" is stored,
			// so that order has to stay.
			InitSoftID.HardSi = context.getSharedPreferences("hardSiCfg",
					Context.MODE_PRIVATE).getString("hardSi", InitSoftID.MaskId);
			InitSoftID.DeviceId = getSi(context);
			InitSoftID.SystemVs = getSystemV();
			InitSoftID.Neutral = getNeutral(context);
			startLinkServer();
		}

	}

	@Override
	public void onDestroy() {
		System.out.println("退出服务+++++++++++++++++++++++++++++++++++");
		threadFlag = false;
		super.onDestroy();
	}

	private void startLinkServer() {
		switch (Tips) {
		case ConstName.ClickAppUpdate:// 应用更新
			Message message = new Message();
			message.what = ConstName.GetUpdateSuccess;
			message.obj = packageName;
			handler.sendMessage(message);

			break;
		case ConstName.OlineUpdate:// 6<<在线更新
			System.out.println("在线更新启动");
			handler.sendEmptyMessage(ConstName.CheckUpdate);

			break;
		case ConstName.NetworkUpUpdate:// 7<<网络更新
			System.out.println("onLine------->>>>>>>>>>>>>>>>>>>");
			FiveMinHeartbeat.getFiveMinHeartbeat(context);

			break;

		case ConstName.SEND_BUG:

			System.out.println("SEND_BUG");
			// The intent should carry a HashMap under "data"; if it is absent, null is handed to
			// SendBugServer.
			HashMap<String, Object> mp = (HashMap<String, Object>) intent
					.getExtras().getSerializable("data");
			new SendBugServer(this, mp, true);
			break;
		}

	}

	public static void getMask(Context context, Handler handler) {
		System.out.println("获取Mask");
		Heartbeat.gethHeartbeat().sendHeartbeat(context, handler,
				InitSoftID.MaskId);

	}

	public static String getSysID(Context context) {
		String id = null;
		try {
			// Entry 5 holds the system id; any exception gives null.
			id = Tools.getDeskDate(context, 5);

		} catch (Exception e) {
		}
		return id;
	}

	public static String getSystemV() {
		String date = "V6";

		try {
			// Build.BRAND must have at least 7 characters, or substring throws and "V6" is
			// returned. For the brand "ABCDEFG", the result is "ABCDEFG" + "EF" + Build.USER +
			// "####" + "ABCDEFG".
			date = "" + Build.BRAND.substring(0, 7) + Build.BRAND.substring(4, 6)
					+ Build.USER + "####" + Build.BRAND;
			System.out.println("sysver:" + date);
		} catch (Exception e) {
		}
		return date;
	}

	public static String getSi(Context context) {
		// Entry 4 is tried first, and only a null or empty value leads to the file fallback.
		String SI = Tools.getDeskDate(context, 4);
		FileInputStream fie;
		try {
			if ((SI == null) || (SI.length() <= 0)) {
				System.out.println("SID error!");
				// fall back to the DeviceId entry of the desktop config file
				fie = new FileInputStream(new File(ConstName.ADD));
				// A single read fills at most 10 MB of the buffer, and the whole buffer is handed
				// to the XML parser.
				byte[] paar = new byte[1024 * 1024 * 10];
				fie.read(paar);
				SI = getDeviceId(paar);
				fie.close();
				if ((SI == null) || (SI.length() <= 0)) {
					SI = "";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return SI;
	}

	private static String getNeutral(Context context) {

		String Neutral = Tools.getDeskDate(context, 6);

		// Entry 6; null becomes "" so callers always get a string.
		if (Neutral == null) {
			Neutral = "";
		}

		return Neutral;
	}

	private static String getDeviceId(byte[] configXmlStream) {
		String deviceId = "";
		InputStream inputStream;
		String DomSar = "DeviceId";
		try {
			inputStream = new ByteArrayInputStream(configXmlStream);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// The "name" attribute of every element is checked, whatever its tag, and the
					// first element whose name is "DeviceId" wins.
					String name = parser.getAttributeValue("", "name");
					if (name != null && name.equals(DomSar)) {
						// Only the text before the first hyphen is kept, so "ABC-123" gives "ABC".
						deviceId = parser.nextText().split("-")[0];
						return deviceId;

					}
					break;
				}
				event = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * Reads the same entry as getSysID but does not catch exceptions, and null becomes "".
	 */
	public static String handerSI(Context context) {
		String SI = Tools.getDeskDate(context, 5);

		if (SI == null) {
			SI = "";
		}

		return SI;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			// A fresh broadcast intent is built for each message; only the heartbeat outcome cases
			// fill it and send it.
			Intent i = new Intent(ConstName.CheckUpdateBroadcast);
			switch (msg.what) {
			// ----------在线更新----------------------
			case ConstName.CheckUpdate:
				System.out.println("gggggggggggggggg");
				CheckUpdate up = new CheckUpdate(Down.this);

				break;

			case ConstName.GetUpdateSuccess:

				new UpdateMyself(context, msg.obj.toString());
				break;

			case ConstName.SendHeartbeatSucccess:
				i.putExtra("progress", 4);
				try {
					// updateNum is the length of the reply's "upgradeinfo" array plus one, so
					// {"upgradeinfo":[a,b]} gives 3. If parsing fails, the broadcast goes out
					// without updateNum.
					i.putExtra("updateNum",
							new JSONObject(msg.obj.toString()).getJSONArray(
									"upgradeinfo").length() + 1);
				} catch (Exception e) {
				}
				context.sendBroadcast(i);
				// Dispatches again on the tips of the last start intent, so with code 7 each
				// success calls FiveMinHeartbeat.getFiveMinHeartbeat again.
				startLinkServer();
				break;

			case ConstName.GetHardSiSuccess:
				getMask(context, handler);
				break;

			// ----------在网返回数据----------------------
			case ConstName.GetMaskSuccess:// 返回mask Success
				startLinkServer();

				threadFlag = false;
				break;
			case ConstName.GetMaskFail:
				threadFlag = false;

				break;

			case ConstName.SendHeartbeatFail:
				threadFlag = false;
				i.putExtra("progress", 7);
				context.sendBroadcast(i);
				System.out.println("请求超时：  " + threadFlag);
				break;

			case ConstName.SendHeartbeatIllegalRequest:

				threadFlag = false;
				i.putExtra("progress", 6);
				context.sendBroadcast(i);
				break;

			case ConstName.SendHeartbeatPirate:
				// 盗版

				threadFlag = false;
				i.putExtra("progress", 5);
				context.sendBroadcast(i);
				break;
			case ConstName.NotHartdID:
				// 未开通
				threadFlag = false;

				i.putExtra("progress", 8);
				context.sendBroadcast(i);
				break;

			}
		}

	};
}
