/*
 * Loads a native library when the class loads and declares native methods to decrypt a file, read
 * version info and change file permissions.
 */
package com.wanglu.fileupgrade;

public class Myclass {

	static {
		 //载入so文件
        System.loadLibrary("A10_fileDecrypt");
    }
	
	//解密文件
	 public static native String decrypt(String inputFile, String outputFile);
	
	//获取so中的版本信息
     public static native String GetVersion(String version, String inputFile);
     
  //修改文件的权限
     public static native int wltChmod(String inputFile, int mode);
	
	
}
