/*
 * Runs a background loop that, while the device has a connection, waits fifteen minutes, asks its
 * handler to send a heartbeat and then broadcasts an advert action. When the heartbeat reports an
 * upgrade as message 12, it posts the system version to the detectApk service. On success, it
 * compares the response's version with that of /system/etc/system.xml. If the response is not
 * newer, it checks each apk entry of that file against the installed apps in InitSoftID.appInfos.
 * Any update found raises a status-bar notification that opens MainALLActivity.
 */
package com.http.heartbeat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.widget.RemoteViews;

import com.prilatia.dowm.view.CheckUpdate;
import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvefen.InitSoftID;
import com.minonex.downserver.AppInfo;
import com.minonex.downserver.Network;
import com.mireren.czm.applicationcenter.MainALLActivity;
import com.mireren.czm.applicationcenter.R;
import com.mireren.tools.UpateInfor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import cz.msebera.android.httpclient.Header;
import org.xmlpull.v1.XmlPullParser;

public class FiveMinHeartbeat {
	private static FiveMinHeartbeat fiveMinHeartbeat;
	private Context context;
	private static final String DomTag = "apk";
	/**
	 * Constructing the object starts the loop, so while the stored instance exists, repeated calls
	 * reuse it instead of starting another thread.
	 */
	public static FiveMinHeartbeat getFiveMinHeartbeat(Context context){
		if(fiveMinHeartbeat == null){
			fiveMinHeartbeat = new FiveMinHeartbeat(context);
		}
		return fiveMinHeartbeat;
	}
	public FiveMinHeartbeat(final Context context) {
		this.context = context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A result of -1 ends the loop; the connection is checked again after the sleep so
				// no heartbeat is requested offline, though the broadcast still goes out on that
				// pass.
				while (Network.isConnectingToInternet(context)!=-1) {
					System.out.println("15分钟心跳包  开始");
					try {
						// 900000 ms is 15 minutes.
						Thread.sleep(900000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					System.out.println("15分钟心跳包   时间到");
					if(Network.isConnectingToInternet(context)!=-1){
						handler.sendEmptyMessage(17);
					}
					Intent intent = new Intent("com.mireren.action.advert.on");
					FiveMinHeartbeat.this.context.sendBroadcast(intent);
				}
				// Clearing the static field lets the next getFiveMinHeartbeat call build a new
				// instance and a new loop.
				fiveMinHeartbeat = null;
			}
		}).start();
	}
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread running the
	 * constructor, so message 17 from the background loop is handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				System.out.println("--------------sss------->");
				
				// Heartbeat sends 12 to this callback only when the server answers code 0, and
				// only that case triggers the detectApk request.
				Heartbeat.gethHeartbeat().sendHeartbeat(context, new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 12:
							RequestParams params = new RequestParams();
							
							params.put("request", "{\"devVs\":\""
									+ InitSoftID.SystemVs + "\"}");
							HttpUtil.getClient(context).post(
									"http://www.device-service.example/services/detectApk.xml", params,
									asyncHttpResponseHandlerCheckitem);
							break;

						default:
							break;
						}
					};
				}, InitSoftID.MaskId);
				break;

			default:
				break;
			}
		};
	};
	private AsyncHttpResponseHandler asyncHttpResponseHandlerCheckitem = new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {

		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// Without the local system.xml nothing is compared and no notification is sent.
			File file = new File("/system/etc/system.xml");
			if (file.exists()) {
				try {
					// CheckUpdate.getNetXml is given the response bytes here and the local file
					// stream below, and the two integers are compared.
					int verSion2 = CheckUpdate.getNetXml(arg2, null);
					InputStream is = new FileInputStream(new File(
							"/system/etc/system.xml"));
					
					int verSion1 = CheckUpdate.getNetXml(null, is);
					
					if (verSion2 > verSion1) {
						System.out.println("15分钟--- 检查到有应用更新"  );
						sendNotification();
					} else {
						// getXml refills updateInforList from the same local file before the
						// per-app check.
						getXml();
						if(updateInforList != null && updateInforList.size() > 0){
							if(InitSoftID.appInfos != null){
								for(UpateInfor infor : updateInforList){
									// The loop stops at the first entry that needs an update, so
									// one check sends at most one notification.
									if(ischeckUpdate(infor)){
										sendNotification();
										System.out.println("应用有更新!");
										break;
									}
								}
							}
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	private ArrayList<UpateInfor> updateInforList = new ArrayList<UpateInfor>();

	/**
	 * isUpdate starts true, so an entry with no installed app of the same package counts as an
	 * update. A matching app defers to checkUpateApps on the listed and installed versions, and
	 * any exception gives false.
	 */
	private boolean ischeckUpdate(UpateInfor infor) {
		boolean isUpdate = true;
		try {
			for (AppInfo apk : InitSoftID.appInfos) {
				if (infor.packName.equals(apk.packageName)) {
					// 检查更新
					isUpdate = CheckUpdate.checkUpateApps(infor.verSion,
							apk.versionName);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			isUpdate = false;
		}
		return isUpdate;
	}

	/***
	 * 发送通知 给通知栏添加一个通知
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification myNotify = new Notification();
		myNotify.icon = R.drawable.icobtn29_on;
		myNotify.when = System.currentTimeMillis();// 毫秒
		myNotify.number = 729394;

		// 点击后自动清除通知
		myNotify.flags |= Notification.FLAG_AUTO_CANCEL;
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.roteview);

		myNotify.contentView = rv; // 通知的视图
		// 当你点击了通知后 到什么界面
		Intent intent = new Intent(context, MainALLActivity.class);
		intent.putExtra("checkupdate", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		myNotify.contentIntent = contentIntent; // 设置这个事件
		// Notification id 1 and request code 1 are fixed, so a new notification replaces the
		// previous one, and FLAG_UPDATE_CURRENT keeps the intent's extras current.
		notificationManager.notify(1, myNotify);
	}

	/**
	 * 读取系统xml中的应用信息到list,返回空字符串
	 */
	private String getXml() {
		// Each START_TAG named apk adds an entry from its Id, Version, CnName and EnName
		// attributes. A parse error stops reading but keeps the entries collected so far, and the
		// returned string is always empty.
		updateInforList.clear();
		File xmlFlie = new File("/system/etc/system.xml");
		String returnStr = "";
		FileInputStream fis = null;
		try {

			fis = new FileInputStream(xmlFlie);
			XmlPullParser xmlPullParser = Xml.newPullParser();
			String name = null;
			xmlPullParser.setInput(fis, "utf-8");
			int event =xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				name = xmlPullParser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					// 判断如果起始标签为apk
					if (name.equals(DomTag)) {
						UpateInfor infor = new UpateInfor();
						infor.packName = xmlPullParser.getAttributeValue("",
								"Id");
						infor.verSion = xmlPullParser.getAttributeValue("",
								"Version");
						infor.appNameCh = xmlPullParser.getAttributeValue("",
								"CnName");
						infor.appNameEn = xmlPullParser.getAttributeValue("",
								"EnName");
						updateInforList.add(infor);

					}
					break;

				default:
					break;
				}
				event = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnStr;
	}
}
