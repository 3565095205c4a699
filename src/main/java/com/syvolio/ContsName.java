/*
 * Shared constants for the updater: storage paths for update files on removable and internal
 * storage, integer message codes and the APK extension. The path fields are not final, so code can
 * reassign them at runtime.
 */
package com.syvolio;

public class ContsName {
	public static final String systemFilePath="/system/etc/desktop.cfg";//固件系统版本号路径
	public static final String CHECKUPDATEBOOT = "checkupdate";
    public static final String RK = "Wlt-K";
    public static final String A64= "Wlt-A6";
    /**
     * Only FilePath and DecryptPath end in a slash; FilePathA, FilesysA and FilesysB need one
     * added before a file name is appended.
     */
    public static  String FilePath= "/mnt/external_sd/update/";
	 //U盘/外置SD卡/mnt/extsd   ; 卡槽/外置SD卡	/mnt/external_sd/
	public static  String FilePathA= "/mnt/extsd/update";   
	public static  String FilesysA= "/mnt/external_sd/update";	
	public static  String FilesysB= "/mnt/extsd/update";
	public static  String DecryptPath= "/mnt/sdcard/.update1/";	
	public static  String SDcardPath= "/mnt/sdcard";	
	
	/**
	 * These values and the two below are all distinct, so they can share one switch; new codes
	 * must not reuse them.
	 */
	public static final int UpdateView = 1;
	public static final int DecryptFinish = 2;	 
	public static final int UpdateSucceed = 3;
	public static final int ErrorPro = 4;
	public static final int SystemUpate =5;
		
	public static final int _NewApk=31;//有新的APK
	public static final int _NewDecry= 32;//有新解密包
		
	public static final String Extension_apk =".apk" ;
		
	
}
