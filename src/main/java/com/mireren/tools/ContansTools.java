/*
 * A lazily created singleton that remounts /system read-write through CommonUtil's root command,
 * choosing the command by device brand.
 */
package com.mireren.tools;

import android.os.Build;

public class ContansTools {

	
	private static ContansTools mContansTools = null;
	private static final String K3 = "K3";
	private static final String CMD_MOUNT = "mount -o remount,rw /system /system";
	
	private static final String CMD_MOUNT_K3 = "mount  -o rw,remount  /dev/block/platform/fe330000.sdhci/by-name/system /system";
	public static ContansTools init() {
		if (mContansTools == null) {
			mContansTools = new ContansTools();
		}
		return mContansTools;
	}
	
	/**
	 * 以root权限将/system重新挂载为可读写。
	 */
	public void onCmdRootCopyToSystem() {
		// Any brand containing "K3" gets the command that names the system block device
		// explicitly; every other brand uses the plain remount.
		if (Build.BRAND.contains(K3)) {
			com.mireren.commtools.CommonUtil.getInstance().rootCmd(CMD_MOUNT_K3);
		} else {
			com.mireren.commtools.CommonUtil.getInstance().rootCmd(CMD_MOUNT);
		}
	}
}
