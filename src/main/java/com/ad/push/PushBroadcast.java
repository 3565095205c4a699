/*
 * Receives the push broadcast and, only while the isApplicationBroughtToBackground check for
 * "com.example.two" returns false, shows or hides the shared overlay according to the boolean
 * extra isShow.
 */
package com.ad.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minonex.post.PostBroadcast;

public class PushBroadcast extends BroadcastReceiver
{
	
	public void onReceive(final Context context, Intent intent)
	{
		System.out.println("PushBroadcast------------->");
		// Broadcasts with any other action are ignored.
		if (intent.getAction().trim().equals("com.ad.push.PushBroadcast"))
		{
			if (!PostBroadcast.isApplicationBroughtToBackground(context, "com.example.two"))
			{
				PushView pushView = PushView.getPushView(context);
				if (intent.getExtras().getBoolean("isShow"))
				{
					pushView.showAdView(intent.getExtras().getString("text"));
				}
				else
				{
					pushView.closeAdView();
				}
			}
		}
	}
	
}
