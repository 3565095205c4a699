/*
 * Sends a user's bug report, built from the caller's map, to the bug service as one escaped JSON
 * string under "buginfo". When isShow is true, it shows a toast chosen by the reply.
 */
package com.minonex.bug;

import android.content.Context;
import android.widget.Toast;

import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvefen.InitSoftID;
import com.mireren.all.language.ideal.R;

import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SendBugServer {

	/**
	 * These keys are the ones the caller's map must use; a missing key becomes the text "null",
	 * since String.valueOf receives a null Object.
	 */
	public static final String NAME_TEXT = "name_edit";
	public static String CO_TEXT = "co_edit";
	public static String ADDR_TEXT = "addr_edit";
	public static String PHONE_TEXT = "phone_edit";
	public static String EMAIL_TEXT = "email_edit";
	public static String QQ_TEXT = "qq_edit";
	public static String CONTENT_TEXT = "content_edit";
	@SuppressWarnings("deprecation")
	public SendBugServer(final Context context, final HashMap<String, Object> map, final boolean isShow) {

		RequestParams params = new RequestParams();
		// 用JSONObject生成，保证用户输入被正确转义
		JSONObject bugInfo = new JSONObject();
		try {
			bugInfo.put("DeviceId", String.valueOf(InitSoftID.DeviceId));
			bugInfo.put("content", String.valueOf(map.get(CONTENT_TEXT)));
			bugInfo.put("ClientName", String.valueOf(map.get(NAME_TEXT)));
			bugInfo.put("ClientCO", String.valueOf(map.get(CO_TEXT)));
			bugInfo.put("ClientAddr", String.valueOf(map.get(ADDR_TEXT)));
			bugInfo.put("ClientPhone", String.valueOf(map.get(PHONE_TEXT)));
			bugInfo.put("ClientEmail", String.valueOf(map.get(EMAIL_TEXT)));
			bugInfo.put("ClientQQ", String.valueOf(map.get(QQ_TEXT)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("buginfo", bugInfo.toString());

		System.out.println("http://ad-service.example/services/bug.json");
		HttpUtil.getClient(context).post("http://ad-service.example/services/bug.json", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println("bug返回结果：" + result);
				try {

					JSONObject jsonObject = new JSONObject(result);
					// "0" means sent and "2" means already sent; any other code counts as a
					// failure.
					if (jsonObject.get("code").toString().equals("0")) {

						if (isShow) {
							Toast.makeText(context, context.getString(R.string.send_success), Toast.LENGTH_SHORT).show();
						}

					} else if (jsonObject.get("code").toString().equals("2")) {

						if (isShow) {
							Toast.makeText(context, context.getString(R.string.repeat_send), Toast.LENGTH_SHORT).show();
						}

					} else {
						System.out.println("111提交BUG失败");
						if (isShow) {
							Toast.makeText(context, context.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
						}

					}
				} catch (Exception e) {
					System.out.println("2222提交BUG失败");
					if (isShow) {
						Toast.makeText(context, context.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				System.out.println("提交BUG失败");
				if (isShow) {
					// Network failures use literal text rather than the send_fail string resource.
					Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
