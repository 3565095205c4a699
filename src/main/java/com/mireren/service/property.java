/*
 * Declares native bindings, loaded from the wlt_property library when the class initializes, for
 * reading and writing two sets of key/value properties plus dump, erase and support queries.
 * isCanDone reports whether callers may use them.
 */
package com.mireren.service;

import android.os.Build;

import com.mireren.commtools.CommonUtil;
import com.mireren.commtools.LogCatInit;

public class property {
    public static native int SysSetProperty(String key, String value);

    public static native String SysGetProperty(String key);

    public native String MethodSet();

    public static native int WltSetProperty(String key, String value);

    public static native String WltGetProperty(String key);

    public static native void Dump();

    public static native void Erase();


    public static native int IsSupport();

    static String TAG = "PROPERTY";

    /**
     * Set only by the static initializer: true after a successful load, and also true after a
     * failed load when the brand prefix matches.
     */
    public static boolean isCanDone = false;
    static {
        try {
            // On matching brands, a root command runs before the library loads.
            if (Build.BRAND.startsWith("Wlt-A6")) {
                CommonUtil.getInstance().rootCmd("chmod 0666 /dev/block/mmcblk0p9");
            }


            System.loadLibrary("wlt_property");
            isCanDone = true;
        } catch (UnsatisfiedLinkError e) {
            System.err.println("加载库错误");
            LogCatInit.version("eee " + e);
            if (Build.BRAND.startsWith("Wlt-A6")) {
                isCanDone = true;
            } else {
                isCanDone = false;
            }
        }
    }

}
