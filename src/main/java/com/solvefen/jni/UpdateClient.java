/*
 * Bridges to a native library for a hardware identifier and mask data; myGetCpuId stores the
 * identifier in InitSoftID.HardSi and persists it to private preferences.
 */
package com.solvefen.jni;

import android.content.Context;

import com.solvefen.InitSoftID;

public class UpdateClient {

	public static native String getCpuId(int key, String did, String maskId);

	public static native byte[] getMD5Mask(String did, String maskId); 
	
	public static native void RegetMD5Mask(String did, String maskId); 
	
	public static String myGetCpuId(Context context, int key, String did, String maskId){
		InitSoftID.HardSi = getCpuId(key, did, maskId);
		context.getSharedPreferences("hardSiCfg", context.MODE_PRIVATE).edit().putString("hardSi", InitSoftID.HardSi).commit();
		return InitSoftID.HardSi;
	}
	
	static {
		// Runs when the class is initialized, so the library is loaded before any native method
		// here can be called.
		System.loadLibrary("MaskId");  
	}
	
}
