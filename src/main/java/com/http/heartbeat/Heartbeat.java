/*
 * Posts a heartbeat carrying DeviceId, an SI code and the system version, then acts on the JSON
 * code in the reply. Codes 9, 8 and 1 update mask, recompute InitSoftID.HardSi through
 * UpdateClient.myGetCpuId and resend after one second. Other outcomes end the exchange with a
 * message to the caller's handler: 11 on failure, 12 for an upgrade, 13 for an unknown or
 * unreadable reply, 14 after mask mismatches, 15 for code 9 and 16 for code 4. One shared instance
 * is reached through gethHeartbeat.
 */
package com.http.heartbeat;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.org.wlt.appsphoto.Tools;
import com.solvefen.InitSoftID;
import com.solvefen.jni.UpdateClient;
import com.solvefen.myself.GetServerAppInfo;
import com.minonex.bug.SendBugServer;
import com.mireren.tools.Utils;

import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;
import org.json.JSONObject;

public class Heartbeat {
	
	public int mask;			// mask
	
	/**
	 * Set before the post and cleared in both callbacks, so a call made while a request is pending
	 * is ignored without any message to the handler.
	 */
	private boolean isRun = false;
	
	public static String cookies = "";
	
	private Context context;
	
	private static Heartbeat heartbeat;
	
	public static String timer = "";  // 时间
	
	private static String TAG = "Cookies";
	
	/**
	 * Counts consecutive code-1 retries, and every other outcome resets it to zero.
	 */
	private int requestNum = 0;
	
	private Heartbeat(){}
	
	public static Heartbeat gethHeartbeat(){
		if(heartbeat == null){
			heartbeat = new Heartbeat();
		}
		return heartbeat;
	}
	
	/**
	 * 发送心跳包
	 * @param handler		   回调
	 * @param si  			   处理过的si码
	 */
	public void sendHeartbeat(final Context ctx, final Handler handler,final String si){
		// Overwritten on every call and used by the resends and by sendSI.
		context = ctx;
		System.out.println("发送心跳包11:");
		if(!isRun){
			isRun = true;
			System.out.println("发送心跳包22");
			RequestParams params = new RequestParams();
			params.put("liveinfo", "{\"DeviceId\":\""+InitSoftID.DeviceId+"\", \"HardSi\":\""
									+si+"\", \"SystemVs\":\""+InitSoftID.SystemVs+"\"}");
			System.out.println("http://www.device-service.example/services/heartbeat.json" +"  "+params);
			HttpUtil.getClient(ctx).post("http://www.device-service.example/services/heartbeat.json" ,params , new AsyncHttpResponseHandler() {
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					System.out.println("访问服务器返回Code:" + arg0);
					requestNum = 0;
					isRun = false;
					handler.sendEmptyMessage(11);
				};

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String str = GetServerAppInfo.unicodeToString(new String(arg2));
					System.out.println(mask +"心跳包结果："+ arg1.length+" "+str);
					// Cleared before the reply is handled so the recursive sendHeartbeat calls
					// below are not skipped.
					isRun = false;
					try {
						JSONObject jsonObject = new JSONObject(str);
						if(jsonObject.get("code").toString().equals("9")){  // 心跳包发送成功
							mask = Integer.parseInt(jsonObject.get("mask").toString());
							// Code 9 resends only while this app's activity is on top; in the
							// background nothing reaches the handler and the exchange stops.
							if(!isApplicationBroughtToBackground(ctx)){
								InitSoftID.HardSi = UpdateClient.myGetCpuId(context, mask, InitSoftID.DeviceId, InitSoftID.MaskId);
								System.out.println("SI = "+InitSoftID.HardSi);
								handler.sendEmptyMessage(15);
								// The one-second pause blocks whichever thread runs this callback.
								Thread.sleep(1000);// 防止重复验
								sendHeartbeat(context, handler, InitSoftID.HardSi);
								requestNum = 0;
							}
						}else if(jsonObject.get("code").toString().equals("1")){  // Mask和Si码不匹配
							// A retry needs fewer than five earlier retries and a mask that
							// differs from the one held. After five retries requestNum is 5, so
							// the next code 1 falls through to message 14 and an SI report, as
							// does a repeated mask.
							if(requestNum < 5 && mask != Integer.parseInt(jsonObject.get("mask").toString())){
								mask = Integer.parseInt(jsonObject.get("mask").toString());
								System.out.println("mmmmmmmmmmmmmm");
								requestNum++;
								InitSoftID.HardSi = UpdateClient.myGetCpuId(context, mask, InitSoftID.DeviceId, InitSoftID.MaskId);
								Thread.sleep(1000);
								sendHeartbeat(context, handler, InitSoftID.HardSi);
							}else{
								requestNum = 0;
								handler.sendEmptyMessage(14);
								sendSI(context);
							}
						}else if(jsonObject.get("code").toString().equals("0")){  // 升级
							requestNum = 0;
							Message msg = new Message();
							msg.what = 12;
							msg.obj = str;
							handler.sendMessage(msg);
						}else if(jsonObject.get("code").toString().equals("8")){  // 服务器端 mask 和 si的不同
							// Code 8 always resends, so unlike code 1 its retries have no cap.
							requestNum = 0;
							mask = Integer.parseInt(jsonObject.get("mask").toString());
							InitSoftID.HardSi = UpdateClient.myGetCpuId(context, mask, InitSoftID.DeviceId, InitSoftID.MaskId);
							System.out.println("same加密： "+InitSoftID.HardSi);
							Thread.sleep(1000);// 防止重复验
							sendHeartbeat(context, handler, InitSoftID.HardSi);
						}else if(jsonObject.get("code").toString().equals("4")){  // 程序册不对
							requestNum = 0;
							handler.sendEmptyMessage(16);
							Thread.sleep(1000);
						}else{
							requestNum = 0;
							handler.sendEmptyMessage(13);
						}
					} catch (Exception e) {
						// A missing code or mask key, a non-numeric mask or any other failure
						// while handling the reply ends here as message 13.
						requestNum = 0;
						
						handler.sendEmptyMessage(13);
					}

				}
			});
		}
		
	}

	/**
	 * 获取cookie文本
	 */
	private String getCookieText(){
		// Passes every stored cookie to Utils.setCookies, then joins those with non-empty name and
		// value as name=value pairs; cookies a=1 and b=2 give "a=1;b=2;".
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context); 
		List<Cookie> cookies = myCookieStore.getCookies();
		
		System.out.println("cookies.size="+cookies.size());

		Utils.setCookies(cookies);
		
		for (Cookie cookie: cookies) { 
			System.out.println("cookie:"+cookie.getName());
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ;i<cookies.size() ;i++){
			Cookie temp = cookies.get(i);
			String cookieName = temp.getName();
			String cookieValue = temp.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
				System.out.println("cookieName:"+cookieName);
				sb.append(cookieName+"=");
				sb.append(cookieValue+";");
			}
		}
		
		return sb.toString(); 
		
	}
	
	/***
	 * 出现问题打包发送到服务器上
	 */
	public static void sendSI(Context context) {
		try {
			// deviceId,mask,桌面数据,系统版本
			String value = InitSoftID.DeviceId+ "," + InitSoftID.MaskId+ "," + Tools.getDeskDate(context, 3)
			+ "," + InitSoftID.SystemVs; 
			
			HashMap<String, Object> objMap = new HashMap<String, Object>();

			objMap.put("name_edit", "");
			objMap.put(SendBugServer.CO_TEXT, "");
			objMap.put(SendBugServer.ADDR_TEXT, "");
			objMap.put(SendBugServer.PHONE_TEXT, "");
			objMap.put(SendBugServer.EMAIL_TEXT, "");
			objMap.put(SendBugServer.QQ_TEXT, "");
			objMap.put(SendBugServer.CONTENT_TEXT, value);
			new SendBugServer(context, objMap, false);

		} catch (Exception e) {
			// Failures are only printed, so a caller never learns that the report was not built.
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断APP是否处于后台
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested, and the method returns true when its top activity is
		// from another package; an empty list gives false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
