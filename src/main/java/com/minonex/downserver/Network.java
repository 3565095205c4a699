/*
 * Broadcast receiver that, on each broadcast, re-sends a broadcast of its own action while the
 * application center activity's static IsRun flag is set. Otherwise it checks the active
 * connection and starts the Down service with the network-update code on Wi-Fi or Ethernet.
 * isConnectingToInternet maps the active connection to a ConnectivityManager type, or -1.
 */
package com.minonex.downserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mireren.czm.applicationcenter.MainALLActivity;

public class Network extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("是否在运行： " + MainALLActivity.IsRun);
		// While IsRun is set, the download service is not started from here.
		if (MainALLActivity.IsRun) {
			try {
				Intent broadcast = new Intent("com.minonex.netbroadcast");
				context.sendBroadcast(broadcast);
			} catch (Exception e) {
			}
		} else {
			System.out.println("网络广播: " + intent.getAction());
			updateTitle(context);
		}
	}

	public void updateTitle(Context context) {
		int netType = isConnectingToInternet(context);
		switch (netType) {
		// No connection, or a network type other than Wi-Fi or Ethernet, starts nothing.
		case -1:
			System.out.println("网络错误");
			break;
		case ConnectivityManager.TYPE_WIFI:
			System.out.println("wifi下载");
			startDownServer(context);

			break;
		case ConnectivityManager.TYPE_ETHERNET:
			System.out.println("以太网下载");
			startDownServer(context);
			break;
		}

	}

	private void updateMySelf(Context context) {
		try {
			// Sends the self-update action with this app's package name under "packgeName", the
			// same extra name Down reads.
			Intent intent = new Intent("com.solvefen.myself.Tips");
			intent.setAction("com.solvefen.myself.Tips");
			intent.putExtra("packgeName", context.getPackageName());
			context.sendBroadcast(intent);

		} catch (Exception e) {
		}

	}

	public static int isConnectingToInternet(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {

			NetworkInfo info = connectivity.getActiveNetworkInfo();

			// Only a connected active network counts; mobile and other types fall through to -1.
			if (info != null && info.isConnected()) {
				switch (info.getType()) {
				case ConnectivityManager.TYPE_ETHERNET:

					return ConnectivityManager.TYPE_ETHERNET;
				case ConnectivityManager.TYPE_WIFI:

					return ConnectivityManager.TYPE_WIFI;
				default:

					break;

				}
			}

		}

		return -1;

	}

	public void startDownServer(Context context) {

		Intent intent = new Intent(context, Down.class);
		// Code 7 makes Down call FiveMinHeartbeat.getFiveMinHeartbeat. While the service is
		// already running, startService delivers a new start call to that instance instead of
		// creating another.
		intent.putExtra("tips", ConstName.NetworkUpUpdate);
		context.startService(intent);

	}
}
