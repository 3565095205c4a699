/*
 * Within the constructor, synchronously recreates an empty extraction directory on shared storage
 * and unpacks the given zip into it with MyZip.StartZip.
 */
package com.system.update;

import android.content.Context;

import com.mireren.czm.applicationcenter.MainALLActivity;

import java.io.File;

public class SystemUpdate {
	private Context context;
	private String SYSTEM_PATH; // 更新文件放置的路径
	private String SYSTEM_FILE_PATH; // 解压目标目录

	public SystemUpdate(Context context, String zipPath) {
		SYSTEM_PATH = "/mnt/sdcard/SystemUpdat";
		SYSTEM_FILE_PATH = SYSTEM_PATH + "/";
		this.context = context;

		File f = new File(SYSTEM_FILE_PATH);
		if (f.exists()) {
			System.out.println("系统更新目录存在！！！！！！！！");
			// The old directory is removed with a root rm -r so earlier files cannot mix with the
			// new ones, and mkdirs recreates it. If mkdirs fails, it is only logged and extraction
			// still runs.
			MainALLActivity.rootCmd("rm -r " + SYSTEM_PATH);
		}

		if (f.mkdirs()) {
			System.out.println("创建系统更新目录成功-----------");
		} else {
			System.out.println("创建系统更新目录失败-----------");
		}

		MyZip myZip = new MyZip();
		myZip.StartZip(zipPath, SYSTEM_FILE_PATH);

	}

}
