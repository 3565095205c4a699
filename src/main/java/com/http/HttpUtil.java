package com.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/**
 * The one HTTP client of the service side; it keeps the servers' cookies in a PersistentCookieStore.
 */
public class HttpUtil {
    private static AsyncHttpClient client = null;

    /**
     * The client is built on the first call only. Contexts passed to later calls are ignored.
     */
    public static synchronized AsyncHttpClient getClient(Context context) {
        if (client == null) {
            client = new AsyncHttpClient();
            // Every request gets a 5-second timeout.
            client.setTimeout(5000);
            // Uses the application context so the cookie store does not keep the calling activity
            // alive.
            client.setCookieStore(new PersistentCookieStore(context.getApplicationContext()));
        }
        return client;
    }
}
