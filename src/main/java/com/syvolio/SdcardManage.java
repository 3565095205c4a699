/*
 * Checks /mnt/sdcard: hasSdcard tests whether it reports any total space, and SpaceChecker tests
 * whether more than 10 MiB are free.
 */
package com.syvolio;

import java.io.File;

public class SdcardManage {
	public static boolean  hasSdcard(){
	File path = new File(ContsName.SDcardPath);
	if(path.getTotalSpace()>0){
	return true;
	}	
	return false;
	}
	
	public static boolean SpaceChecker(){	
		File f = new File(ContsName.SDcardPath);
		// Integer division truncates to whole MiB, so 10.9 MiB free gives 10 and fails; at least
		// 11 MiB are needed to pass.
		int SDcardSpace=(int) (f.getFreeSpace() / 1024 / 1024);	
		if(SDcardSpace>10){
			return true;
		}
		else return false;
	}
}
