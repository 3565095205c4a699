/*
 * Installs a system update APK from the given path. The constructor shows a ScanRtspDialog, then a
 * background thread runs root shell commands that uninstall a fixed package and install the file.
 * After that it posts OnUpate.Onfinsh to the UI thread. The context must be an Activity, or the
 * cast throws on the worker thread. The dialog is not dismissed here; callers reach it through
 * getScanRtspDialog.
 */
package com.system.update;

import android.app.Activity;
import android.content.Context;

import com.mireren.czm.applicationcenter.MainALLActivity;
import com.mireren.czm.applicationcenter.ScanRtspDialog;

public class SystemUpdat1 {

		private ScanRtspDialog scanRtspDialog;
		private Context context;
		private OnUpate onUpate;
		/**
		 * 系统更新InstallSystem
		 */
		public SystemUpdat1(Context context,String path,OnUpate onUpate) {
			this.context = context;
			this.onUpate = onUpate;
			scanRtspDialog = new ScanRtspDialog(this.context);
			scanRtspDialog.showScanRtspDialog();
			System.out.println("进入系统更新"+path);
		 new Thread(){
			 @Override
			public void run() {
				 MainALLActivity.rootCmd("pm uninstall com.minonex.system.update");
					// The path is single-quoted so spaces and shell characters are passed
					// literally.
					MainALLActivity.rootCmd("pm install "+ shellQuote(path));

					 Activity ac=(Activity) context;
						ac.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Called whatever the commands did, since the results of rootCmd
								// are not checked.
								onUpate.Onfinsh();

							}
						});

			}
		 }.start();
		}

		/**
		 * For a'b the result is 'a'\''b': the quote is closed, an escaped quote is added, and
		 * quoting reopens.
		 */
		private static String shellQuote(String s) {
			return "'" + s.replace("'", "'\\''") + "'";
		}

		public interface OnUpate{
			void Onfinsh();
		}

		public ScanRtspDialog getScanRtspDialog(){
			return scanRtspDialog;
		}
		
		}
