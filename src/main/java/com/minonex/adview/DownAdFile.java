/*
 * Reports the locally cached ads to the ad service and applies the reply. The constructor reads
 * the adcfg table, deletes rows whose image folder is gone, and posts the rest with the device id
 * and system version. In the async reply it removes the ids listed under deleteId from disk and
 * from the table. When code is "0" it downloads and records each listed ad. downFile writes each
 * ad's zip, replaces the ad's folder with the unpacked contents and removes the zip; the static
 * adImagePath ties all of these steps together.
 */
package com.minonex.adview;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.db.DbData;
import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.system.update.MyZip;
import com.solvefen.InitSoftID;
import com.mireren.czm.applicationcenter.MainALLActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownAdFile {


	// 广告条小图目录
	public static String adImagePath = "/mnt/sdcard/ad/small/";
	// 配置文件路径
	public static String DoCfgPaht = "/mnt/sdcard/ad/adids.cfg";

	/**
	 * Kept for the async callbacks, which open the database and HTTP client after the constructor
	 * has returned.
	 */
	private Context context;

	public DownAdFile(Context c) {

		context = c;

		RequestParams params = new RequestParams();
		params.put(
				"liveinfo",
				"{\"DeviceId\":\"" + InitSoftID.DeviceId + "\", \"SystemVs\":\""
						+ InitSoftID.SystemVs + "\"}");

		// The JSON array is built by hand: each kept row adds an object and a comma, e.g. rows 3
		// and 7 give [{"id":"3",...},{"id":"7",...}] once the trailing comma is cut.
		String idItem = "[";
		DbData dbData = new DbData(context);
		SQLiteDatabase db = dbData.getReadableDatabase();

		try {

			String sql = "select * from adcfg";
			Cursor curCursor = db.rawQuery(sql, null);
			// On an empty table the cursor is already after the last row, so the loop is skipped
			// and "[]" is sent.
			curCursor.moveToFirst();
			String id = "";
			String show = "";
			String click = "";

			while (!curCursor.isAfterLast()) {
				// The per-row catch lets one unreadable row be skipped without stopping the
				// others.
				try {

					id = curCursor.getInt(curCursor.getColumnIndex("id")) + "";
					File adImagePaths = new File(adImagePath + id);
					if (adImagePaths.exists()) {

						show = curCursor.getInt(curCursor.getColumnIndex("show"))
								+ "";
						click = curCursor.getInt(curCursor
								.getColumnIndex("click")) + "";

						idItem += "{\"id\":\""
								+ id
								+ "\", \"show\":\""
								+ show
								+ "\", \"click\":\""
								+ click
								+ "\"},";
					} else {

						// A row whose folder no longer exists is dropped from the table and left
						// out of the report.
						DbData.DbDete(id, context);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
				curCursor.moveToNext();

			}
			if (idItem.endsWith(",")) {

				idItem = idItem.substring(0, idItem.length() - 1);
			}
			curCursor.close();
		} catch (Exception e) {
		}
		idItem += "]";
		params.put("adinfo", idItem);

		System.out.println("http://ad-service.example/services/ad.json  " + params);
		// The post is asynchronous, so the constructor returns before any reply is handled.
		HttpUtil.getClient(context).post(
				"http://ad-service.example/services/ad.json", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println("广告：" + result);
						try {

							JSONObject jsonObject = new JSONObject(result);
							try {

								// "-1" means nothing to delete; otherwise the value is a
								// comma-separated id list. A missing key throws into the empty
								// catch, and the code handling below still runs.
								if (!jsonObject.get("deleteId").toString().trim()
										.equals("-1")) {

									String[] deleteIds = jsonObject.get("deleteId")
											.toString().trim().split("\\,");
									DbData dbData = new DbData(context);
									SQLiteDatabase db = dbData
											.getReadableDatabase();

									int i;
									for (i = 0; i < deleteIds.length; i++) {
										String delId = deleteIds[i].trim();
										// 只接受数字id，避免拼入命令和SQL
										if (!delId.matches("\\d+")) {
											continue;
										}
										System.out.println("删除命令：rm -fr /mnt/sdcard/ad/small/"
												+ delId);
										MainALLActivity.rootCmd("rm -fr /mnt/sdcard/ad/small/"
												+ delId);

										db.execSQL("delete from adcfg where id="
												+ delId);

									}

								}

							} catch (Exception e) {
							}
							// Only "0" triggers downloads; "1" and "2" are accepted with no
							// action, and any other code is ignored.
							if (jsonObject.get("code").toString().equals("0")) {

								JSONArray jsonArray = jsonObject.getJSONArray("ad");
								int i;
								for (i = 0; i < jsonArray.length(); i++) {

									jsonObject = (JSONObject) jsonArray.get(i);
									String id = jsonObject.get("id").toString();
									String adUrl = jsonObject.get("adURL")
											.toString();
									// Ids that would not resolve to a direct child of the ad
									// folder are skipped before any download.
									if (!isInsideAdFolder(id)) {
										continue;
									}
									System.out.println("adUrl:" + adUrl);
									downFile(id, adUrl);
									// The ad is recorded right away, without waiting for
									// downFile's callback.
									DbData.downSaveAdData(id, context);
									
								}

							} else if (jsonObject.get("code").toString()
									.equals("1")) {

							} else if (jsonObject.get("code").toString()
									.equals("2")) {

							}

						} catch (Exception e) {

							System.out.println("异常");

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}
				});

	}

	/**
	 * Compares canonical paths: "5" resolves to a child whose parent is the base, so it is true.
	 * For "a/b" the parent is base/a and for ".." it is outside, so both are false. An IOException
	 * also gives false.
	 */
	private static boolean isInsideAdFolder(String id) {
		try {
			File base = new File(adImagePath).getCanonicalFile();
			File target = new File(adImagePath, id).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	private void downFile(final String id, String adUrl) {

		HttpUtil.getClient(context).get(adUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("id = " + id + " 下载成功:" + responseBody.length);

				File adImagePaths = new File(adImagePath);
				// Creates the folder so that the first download works on empty storage.
				if (!adImagePaths.exists()) {

					adImagePaths.mkdirs();
				}

				File zipFile = new File(adImagePath, id + ".zip");
				// Clears a zip that an earlier failed unpack may have left behind.
				if (zipFile.exists()) {
					zipFile.delete();
				}

				try {
					FileOutputStream fos;
					fos = new FileOutputStream(zipFile);

					fos.write(responseBody);
					fos.flush();
					fos.close();

					File adImageP = new File(adImagePath + id);
					if (adImageP.exists()) {

						// deletefile removes the old folder together with its contents; when no
						// folder exists, one is created instead.
						deletefile(adImagePath + id);
					} else {

						adImageP.mkdirs();
					}
					MyZip myZip = new MyZip();
					myZip.StartZip(adImagePath + id + ".zip", adImagePath + id
							+ "/");
					// The zip is removed only after unpacking; if an exception occurs first, it
					// stays until the next download of that id.
					zipFile.delete();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

				System.out.println("id = " + id + " 下载失败");

			}
		});
	}

	/**
	 * Deletes depth-first, removing the files and subfolders before the folder itself; a plain
	 * file is deleted directly. The result is always true, because individual delete results are
	 * never checked.
	 */
	public static boolean deletefile(String delpath) throws Exception {

		try {

			File file = new File(delpath);
			if (!file.isDirectory()) {

				file.delete();

			} else if (file.isDirectory()) {

				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {

					File delfile = new File(delpath + "/" + filelist[i]);
					if (!delfile.isDirectory()) {

						delfile.delete();
					} else if (delfile.isDirectory()) {

						deletefile(delpath + "/" + filelist[i]);

					}

				}
				file.delete();

			}

		} catch (FileNotFoundException e) {

			System.out.println("deletefile() Exception:" + e.getMessage());
		}
		return true;
	}

}
