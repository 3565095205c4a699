package com.selrorio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.db.DbData;
import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.minonex.downserver.Down;
import com.mireren.czm.applicationcenter.MainALLActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;

public class BroadcastMain extends BroadcastReceiver {//接收删除广告及广告展示、点击的广播
	private static  final  String  adImagePath="/mnt/sdcard/ad/small/"; 
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action except this one is handled. Only the three ad actions below do anything.
		if (!intent.getAction().trim().equals("com.selrorio.broadcast")) {  
			if ("com.mireren.action.dete.advert".equals(intent.getAction())) {//用户删除广告
				DbData dbData = new DbData(context);//sqlite数据存储
				SQLiteDatabase db = dbData.getReadableDatabase();
				String id = intent.getStringExtra("deteId");
				System.out.println("_id:" + id);
				System.out.println("---------------用户主动删除广告");
				try {
					 Cursor cursor = db.rawQuery("select * from adcfg where id = ?", new String[] { id });
						// Nothing is deleted or reported unless the id has a row in adcfg.
						if (cursor.getCount() > 0) {
							System.out.println("ssssssssssssssssssss;;;;;;");	
							//删除数据库内对应的广告位置信息
							RequestParams params = new RequestParams();
							params.put("liveinfo",
									"{\"DeviceId\":\"" + Down.getSi(context)
											+ "\", \"SystemVs\":\"" + Down.getSystemV()
											+ "\"," + "\"DelId\":\"" + id + "\"" + "}");
							params.put("adinfo", "[" + "" + "]");
							DbData.DbDete(id, context);
							File adDir = new File(adImagePath, id);
							// Only runs rm when id resolves to an entry directly inside the ad
							// directory. "../x" escapes it, and "" resolves to the directory
							// itself with no trailing separator, so both are skipped.
							if (adDir.getCanonicalPath().startsWith(
									new File(adImagePath).getCanonicalPath() + File.separator)) {
								MainALLActivity.rootCmd("rm -r " + shellQuote(adImagePath + id));// 删除该广告的文件
							}
							HttpUtil.getClient(context).post("http://www.adhost.example/services/ad.json", params,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
											System.out.println("jjjjjjjjjjjjj:" + new String(responseBody));
										}
										@Override
										public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
												Throwable error) {
											System.out.println("-----------sss:"
													+ (responseBody == null ? null : new String(responseBody)));
										}
								});
							System.out.println("---------------?");
						}
						// The cursor is closed inside the try, and the database after it, so a
						// thrown exception leaves the cursor open.
						cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				db.close();
			//收集广告展示数据和点击数据
			} else if("com.mireren.action.dete.advert.show".equals(intent.getAction())){//广告展示
				// Shown is recorded with 1 and clicked with 0. The same id extra feeds both.
				DbData.saveAdDataNew(intent.getStringExtra("id"),context,1);
			}else if("com.mireren.action.dete.advert.click".equals(intent.getAction())){//广告点击
				DbData.saveAdDataNew(intent.getStringExtra("id"),context,0);
			}
		}
	}

	private static String shellQuote(String s) {
		// Wraps s in single quotes and turns each ' into '\'' so the shell sees one literal
		// argument. For example, a'b becomes 'a'\''b'.
		return "'" + s.replace("'", "'\\''") + "'";
	}
}
