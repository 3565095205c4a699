/*
 * Collects the files of a folder into paths, newest first by last-modified time, and deletes any
 * empty files instead of listing them.
 */
package com.mireren.czm.applicationcenter;

import com.syvolio.SdcardManage;

import java.io.File;
import java.util.List;

public class ImageFile {
	
	public void getImageFile(String filepath,List<String> paths)
	{
		File file = new File(filepath);
		// A missing folder is created only when SdcardManage reports an sdcard. In that case paths
		// gets no entries.
		if (!file.exists()) {
			System.out.println("11111111111111");
			if (SdcardManage.hasSdcard()) {
				System.out.println("2222222222");
				file.mkdir();
			}else {
				System.out.println("333333333");
				
			}
		}else{
			System.out.println("444444444");
			File[] filepaths = file.listFiles();
			if (file.listFiles() != null) {
				// Every pair is compared, and a swap moves the newer file to the lower index. For
				// times [1,3,2] the passes give [3,1,2] and then [3,2,1].
				for (int i = 0; i < filepaths.length; i++) {
					for (int j = 0; j < filepaths.length; j++) {
						if (filepaths[i].lastModified() > filepaths[j].lastModified()) {
							File temp=filepaths[j];
							filepaths[j]=filepaths[i];
							filepaths[i]=temp;
						}
						
					}
				}
				for (int i = 0; i < filepaths.length; i++) {
					// Zero-length files are deleted, so paths keeps the newest-first order without
					// them.
					if (filepaths[i].length()>0) {
						paths.add(filepaths[i].getAbsolutePath());
					}else{
						filepaths[i].delete();
					}
				}
			}
		}
	}
	
	

}
