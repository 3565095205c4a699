package com.mireren.tools;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.cookie.Cookie;

/**
 * Holds the cookies the heartbeat last read from the cookie store.
 */
public class Utils {
    public static List<Cookie> cookies = new ArrayList<Cookie>();

    public static void setCookies(List<Cookie> list) {
        // The caller's list is kept as given, not copied, so later changes to it show here.
        cookies = list;
    }
}
