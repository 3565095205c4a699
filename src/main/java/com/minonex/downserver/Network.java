package com.minonex.downserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mireren.czm.applicationcenter.MainALLActivity;

public class Network extends BroadcastReceiver {

	@Override
	public void onReceive(Context cm, Intent intent) {
		System.out.println("是否在运行： " + MainALLActivity.IsRun);
		if (MainALLActivity.IsRun) {
			try {
				Intent inb = new Intent("com.minonex.netbroadcast");
				cm.sendBroadcast(inb);
			} catch (Exception e) {
			}
		} else {
			System.out.println("网络广播: " + intent.getAction());
			updateTitle(cm);
		}
	}

	public void updateTitle(Context cm) {
		int netType = isConnectingToInternet(cm);
		switch (netType) {
		case -1:
			System.out.println("网络错误");
			break;
		case 1:
			System.out.println("wifi下载");
			startDownServer(cm);

			break;
		case 9:
			System.out.println("以太网下载");
			startDownServer(cm);
			break;
		}

	}

	private void updateMySelf(Context cm) {
		try {
			Intent bf = new Intent("com.solvefen.myself.Tips");
			bf.setAction("com.solvefen.myself.Tips");
			bf.putExtra("packgeName", cm.getPackageName());
			cm.sendBroadcast(bf);

		} catch (Exception e) {
		}

	}

	public static int isConnectingToInternet(Context _context) {

		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {

			NetworkInfo info = connectivity.getActiveNetworkInfo();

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
		intent.putExtra("tips", 7);
		context.startService(intent);

	}
}
