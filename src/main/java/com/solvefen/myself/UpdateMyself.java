/*
 * Checks whether the package given to the constructor has an update. It takes the first shown
 * entry in InitSoftID.ID_HAP with that package and posts device and app identifiers to the update
 * endpoint. Code "0" sets isHasUpdate and hands off to GetServerAppInfo, which opens the prompt.
 * For codes "9" or "1", the response mask is compared with the heartbeat mask. A mismatch fetches
 * a new HardSi through UpdateClient and repeats the check for the same package.
 */
package com.solvefen.myself;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.http.HttpUtil;
import com.http.heartbeat.Heartbeat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvefen.InitSoftID;
import com.solvefen.UpdateItem;
import com.solvefen.jni.UpdateClient;

import java.util.Iterator;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class UpdateMyself {
	private Context context;
	private String packageName;
	private Drawable icon;

	/**
	 * These defaults are overwritten by the matched entry before any request is sent.
	 */
	private String selfId = "088";
	private String selfVersion = "V1.00 000";
	private boolean isHasUpdate = false;
	private boolean isHandle = false;

	public UpdateMyself(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
		System.out.println("updateMyself");
		checkUpdate(packageName);
	}

	// 自动检测更新
	public void checkUpdate(final String packageName) {
		System.out.println("wilson");
		if (!isHandle) {
			System.out.println("wilson1");
			Iterator<Map.Entry<String, UpdateItem>> iter = InitSoftID.ID_HAP.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, UpdateItem> entry = iter.next();
				UpdateItem item = entry.getValue();
				// Only the first matching, shown entry is used; break ends the search after one
				// request.
				if (packageName.equals(item.getAppPackage()) && item.isShown()) {
					selfId = item.getSoftID();
					selfVersion = item.getSoftVs();
					icon = item.getAppicon();
					System.out.println("点击的包名：" + packageName + " " + selfId + " " + selfVersion);
					isHandle = true;
					AsyncHttpClient asyncHttpClient = HttpUtil.getClient(context);
					RequestParams pramms = new RequestParams();
					// Same JSON shape as the app-info request, sent under the form field
					// updateinfo.
					String updateInfo = "{\"DeviceId\":\"" + InitSoftID.DeviceId + "\", \"HardSi\":\"" + InitSoftID.HardSi + "\", \"SystemVs\":\"" + InitSoftID.SystemVs
							+ "\", \"SoftID\":\"" + selfId + "\", \"SoftVs\":\"" + selfVersion + "\" }";
					System.out.println(updateInfo);
					pramms.put("updateinfo", updateInfo);

					asyncHttpClient.post("http://www.updates.example/services/update.json", pramms, checkUpdateHandle);
					System.out.println("asynchttpcient----------->");
					break;
				}
			}
		}
		isHandle = false;

	}

	// 检查更新
	private AsyncHttpResponseHandler checkUpdateHandle = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String result = new String(responseBody);
			System.out.println("检测成功！！" + result);

			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.get("code").toString().equals("9") || jsonObject.get("code").toString().equals("1")) { // 错误
					// A missing or non-numeric mask throws here; the catch below only logs and the
					// check ends.
					if(Heartbeat.gethHeartbeat().mask == Integer.parseInt(jsonObject.get("mask").toString())) {		// 检查mask
						checkUpdateSet(result);
					} else {
						// The server's mask is the key for the native call, and the new HardSi is
						// persisted by myGetCpuId before the request is repeated with it.
						InitSoftID.HardSi =	UpdateClient.myGetCpuId(context, Integer.parseInt(jsonObject.get("mask").toString()), InitSoftID.DeviceId, InitSoftID.MaskId);
						checkUpdate(packageName);
					}
				} else { // 正确
					// Any other code, including "0", is passed on to checkUpdateSet, which decides
					// whether there is an update.
					checkUpdateSet(result);
				}
			} catch (Exception e) {
				System.out.println("mask 错误");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			isHandle = false;
			System.out.println("检测失败！！");
		}
	};

	/**
	 * Only code "0" counts as an update; parse errors are swallowed, and isHandle is cleared
	 * either way.
	 */
	private void checkUpdateSet(String result) {
		try {
			System.out.println(result);
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.get("code").toString().equals("0")) {
				isHasUpdate = true;
				System.out.println("有更新自己");
				// The second request and the prompt are handled by GetServerAppInfo; nothing from
				// it is kept here.
				new GetServerAppInfo(context, selfId, selfVersion, icon);
			} else {
				// 无更新
				System.out.println("无更新！");
			}
		} catch (Exception e) {
		}
		isHandle = false;
	}

	public boolean isHasUpdate() {
		return isHasUpdate;
	}

}
