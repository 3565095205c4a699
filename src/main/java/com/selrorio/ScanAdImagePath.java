package com.selrorio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;

public class ScanAdImagePath {

	private String adImagePath = "/mnt/sdcard/ad/small/";

	/**
	 * 扫描广告目录，看里面有几张完好的jpg，把它们的路径加入传进来的列表
	 * 
	 * @param adImagePaths
	 */

	public ScanAdImagePath(ArrayList<String> adImagePaths) {

		File file = new File(adImagePath);

		if (file.exists()) {
			// listFiles gives no fixed order, so the first image shown does not depend on file
			// names.
			File[] fileList = file.listFiles();

			if (file.listFiles() != null) {
				for (int i = 0; i < fileList.length; i++) {
					System.out.println("absol-----------" + ">"
							+ fileList[i].getAbsolutePath());
					if (fileList[i].getAbsolutePath().endsWith(".jpg")) {
						// Zero-length jpg files are deleted and never listed.
						if (fileList[i].length() <= 0) {
							// 文件为空，删除空文件
							fileList[i].delete();
							continue;
						}

						// A true result means the file decoded, so only decodable images are
						// added.
						if (isDamage(fileList[i].getAbsolutePath())) {
							adImagePaths.add(fileList[i].getAbsolutePath());

						}

					}

				}
			}
		} else {//判断文件夹是否存在
			// A missing directory is created and the list stays empty.
			file.mkdirs();

		}

	}

	/**
	 * 检测下载的图片是否完整
	 * 
	 * @param imagePath
	 *            图片路径
	 * @return false(表示文件损坏)，true（图片完整）
	 */
	public boolean isDamage(String imagePath) {
		boolean flage = false;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// decodeFile returns null for an unreadable image. recycle() then throws, and the
			// catch maps that to false.
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			bitmap.recycle();
			bitmap = null;
			flage = true;
		} catch (Exception e) {
			flage = false;
		}
		return flage;

	}

}
