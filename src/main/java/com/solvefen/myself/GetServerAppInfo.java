package com.solvefen.myself;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvefen.InitSoftID;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class GetServerAppInfo {
	private Context context;
	private String id;
	private String appVersion;
	private Drawable icon;

	private AsyncHttpResponseHandler getAppInfoHandle = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			checkUpdateSet(unicodeToString(new String(responseBody)));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			System.out.println("获取应用信息失败！！");
		}
	};
	private AsyncHttpClient asyncHttpClient;

	public GetServerAppInfo(Context context, String id, String appVersion, Drawable drawable) {
		this.context = context;
		this.id = id;
		this.appVersion = appVersion;
		this.icon = drawable;
		asyncHttpClient = HttpUtil.getClient(this.context);
		asyncHttpClient.post("http://www.updates.example/services/appInfo.json", getPram(), getAppInfoHandle);
	}

	private RequestParams getPram() {
		RequestParams pramms = new RequestParams();
		// The single form field appinfo carries JSON text built from InitSoftID's statics plus
		// this object's id and version.
		String appInfo = "{\"DeviceId\":\"" + InitSoftID.DeviceId + "\", \"HardSi\":\"" + InitSoftID.HardSi + "\", \"SystemVs\":\"" + InitSoftID.SystemVs
				+ "\", \"SoftID\":\"" + id + "\", \"SoftVs\":\"" + appVersion + "\" }";
		System.out.println(appInfo);
		pramms.put("appinfo", appInfo);
		return pramms;
	}

	private void checkUpdateSet(String result) {
		try {
			System.out.println(result);
			JSONObject jsonObject = new JSONObject(result);

			// The code is compared as text, so a numeric 0 and a string "0" both match.
			if (jsonObject.get("code").toString().equals("0")) {
				System.out.println("获取应用信息成功！！0000");
				// The dialog parses this same text for the update URL and the display texts, and
				// it reuses this client for the download.
				new TipsDialog(context, result, asyncHttpClient, icon);
			} else {
				System.out.println("获取应用信息成功！！ 1111");
			}
		} catch (Exception e) {
		}
	}

	public static String unicodeToString(String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}

}
