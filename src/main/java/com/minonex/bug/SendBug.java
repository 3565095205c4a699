/*
 * Handles the bug broadcast when the extra isOnlie is false by forwarding all of the received
 * extras to the Down service, tagged SEND_BUG. Any other action, or isOnlie being true, instead
 * starts a new Registration.
 */
package com.minonex.bug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.online.registration.Registration;
import com.solvefen.InitSoftID;
import com.minonex.downserver.ConstName;
import com.minonex.downserver.Down;

import java.util.HashMap;

public class SendBug extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("注册接收！");
		if (intent.getAction().equals("com.minonex.bug.SendBug") &&
				!intent.getBooleanExtra("isOnlie", false)) {

			System.out.println("提交bug广播:" + InitSoftID.DeviceId);
			System.out.println("提交bug广播:" + InitSoftID.HardSi);

			Bundle bundle = intent.getExtras();
			HashMap<String, Object> map = (HashMap<String, Object>)bundle.getSerializable("data");

			Intent jumpIntent = new Intent(context, Down.class);
			jumpIntent.putExtra("tips", ConstName.SEND_BUG);
			jumpIntent.putExtras(bundle);
			context.startService(jumpIntent);

		} else {

			new Registration(context);

		}

	}
}
