package com.prilatia.dowm.view;

import android.content.Context;

import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvefen.InitSoftID;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class GetAppInfo {

	private Context context;
	private AsyncHttpClient asyncHttpClient;
	private String id, appVersion;
	private GetInfoOver getInfoOver;

	private AsyncHttpResponseHandler getAppInfoHandle = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Escapes are decoded before parsing, so the text values reach the setters already
			// converted.
			checkUpdateSet(unicodeToString(new String(responseBody)));
			getInfoOver.over();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			System.out.println("获取应用信息失败！！");
			getInfoOver.over();
		}
	};

	interface GetInfoOver {
		public void over();
	}

	public void setGetInfoOver(GetInfoOver getInfoOver) {
		this.getInfoOver = getInfoOver;
	}

	public GetAppInfo(Context c, String id, String appV) {
		context = c;
		this.id = id;
		appVersion = appV;
		asyncHttpClient = HttpUtil.getClient(context);
		// The request starts here, inside the constructor, so building the object is what triggers
		// the lookup.
		asyncHttpClient.post("http://www.appcenter.example/services/appInfo.json", getPram(), getAppInfoHandle);
	}

	private RequestParams getPram() {
		RequestParams params = new RequestParams();
		// The JSON string is assembled by hand, and the five values are spliced in exactly as they
		// are.
		String appInfo = "{\"DeviceId\":\"" + InitSoftID.DeviceId + "\", "
				+ "\"HardSi\":\"" + InitSoftID.HardSi + "\", \"SystemVs\":\""
				+ InitSoftID.SystemVs + "\", \"SoftID\":\"" + id
				+ "\", \"SoftVs\":\"" + appVersion + "\" }";
		System.out.println(appInfo);
		params.put("appinfo", appInfo);
		return params;
	}

	private void checkUpdateSet(String result) {
		try {
			System.out.println("resullt-->" + result);
			JSONObject jsonObject = new JSONObject(result);
			// The code field is compared as a string, so both 0 and "0" count as success. A
			// missing key, or an id absent from ID_HAP, throws partway through; the catch below
			// swallows it and keeps the setters already applied.
			if (jsonObject.get("code").toString().equals("0")) {
				System.out.println(id + "获取应用信息成功！！0000"
						+ jsonObject.get("updateTextCH").toString());
				InitSoftID.ID_HAP.get(id).setAppNameCh(
						jsonObject.get("appNameCH").toString());
				InitSoftID.ID_HAP.get(id).setAppNameEn(
						jsonObject.get("appNameEN").toString());
				InitSoftID.ID_HAP.get(id).setAppInfoCh(
						jsonObject.get("appInfoCH").toString());
				InitSoftID.ID_HAP.get(id).setAppInfoEn(
						jsonObject.get("appInfoEN").toString());
				InitSoftID.ID_HAP.get(id).setAppUpdataCh(
						jsonObject.get("updateTextCH").toString());
				InitSoftID.ID_HAP.get(id).setAppUpdataEn(
						jsonObject.get("updateTextEN").toString());
				InitSoftID.ID_HAP.get(id).setNewSortVs(
						jsonObject.get("SoftVs").toString());
				InitSoftID.ID_HAP.get(id).setUpdateTime(
						jsonObject.get("updateTime").toString());
				InitSoftID.ID_HAP.get(id).setFileSize(
						jsonObject.get("updateSize").toString());

			} else {
				System.out.println("获取应用信息成功！！ 1111");
			}
		} catch (Exception e) {
		}
	}

	// unicode 转 字符串
	public static String unicodeToString(String str) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(str);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			// replace swaps every copy of this escape at once, while the matcher keeps scanning
			// the unchanged original. Later repeats of the same escape therefore find nothing left
			// to replace.
			str = str.replace(matcher.group(1), ch + "");
		}
		return str;
	}
}
