/*
 * Receives the action "com.solvefen.myself.Tips" and, when a network is reported, starts the Down
 * service with ConstName.ClickAppUpdate and the packgeName extra passed on unchanged.
 */
package com.solvefen.myself;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minonex.downserver.ConstName;
import com.minonex.downserver.Down;
import com.minonex.downserver.Network;

public class Tips extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.solvefen.myself.Tips")) {
			// Any result other than -1 is treated as connected.
			if (Network.isConnectingToInternet(context) != -1) {
				String packgeName = intent.getStringExtra("packgeName");
				System.out.println(packgeName);
				Intent tempIntent = new Intent(context, Down.class);
				tempIntent.putExtra("tips", ConstName.ClickAppUpdate);
				tempIntent.putExtra("packgeName", packgeName);
				context.startService(tempIntent);	
			}
			
			
		}
	}

}
