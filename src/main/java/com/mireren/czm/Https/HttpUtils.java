/*
 * Lazily created singleton that sends GET and POST requests through one shared AsyncHttpClient
 * with a 5000 ms timeout.
 */
package com.mireren.czm.Https;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class HttpUtils {
	private AsyncHttpClient		asyncHttpClient	= null;
	public static HttpUtils	mHttpUtils		= null;

	/**
	 * Returns the one shared instance, creating it on the first call under the class lock.
	 */
	public static HttpUtils init() {
		/** 用于创建对象 */
		if (mHttpUtils == null) {
			/** java里多线程缺一不可的同步安全类 */
			synchronized (HttpUtils.class) {
				if (mHttpUtils == null) {
					mHttpUtils = new HttpUtils();
				}
			}
		}
		return mHttpUtils;
	}

	/**
	 * POST
	 * 
	 * @param url
	 *            URL全路径
	 * @param params
	 *            请求的参数
	 * @param responseHandler
	 *            回调函数
	 */
	public void POST(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The client is built on first use by either POST or GET, so both calls share one client
		// and its timeout.
		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.setTimeout(5000);
		}
		asyncHttpClient.post(url, params, responseHandler);

	}

	/**
	 * GET
	 * 
	 * @param url
	 *            URL全路径
	 * @param responseHandler
	 *            回调函数
	 */
	public RequestHandle GET(String url, AsyncHttpResponseHandler responseHandler) {
		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.setTimeout(5000);
		}
		// The returned handle lets the caller cancel the request; POST returns nothing.
		return asyncHttpClient.get(url, responseHandler);
	}
}
