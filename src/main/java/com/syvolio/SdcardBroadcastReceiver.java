/*
 * Shows a short toast when storage media are ejected or mounted and ignores every other action. It
 * receives those broadcasts only if it is registered for ACTION_MEDIA_EJECT and
 * ACTION_MEDIA_MOUNTED with the "file" data scheme those intents carry.
 */
package com.syvolio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.mireren.all.language.ideal.R;
import com.mireren.czm.applicationcenter.MainALLActivity;

    public class SdcardBroadcastReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		 // The action is assumed non-null; an intent without one would throw at equals.
    		 String action = intent.getAction();
    		 if (action.equals(Intent.ACTION_MEDIA_EJECT))
    			 { 
    			Toast.makeText(context,context.getResources().getString(R.string.sdcard_out), Toast.LENGTH_SHORT).show();

             	boolean isPressImportant=MainALLActivity.isPressImportant;
    			 }
    		 if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
    			 { 
    			 Toast.makeText(context,context.getResources().getString(R.string.sdcard_in), Toast.LENGTH_SHORT).show();
    			 }
    		
    	}
       }
