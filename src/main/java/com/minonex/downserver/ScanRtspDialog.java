/*
 * Wraps an untitled dialog that cannot be cancelled and holds only a progress spinner, with no
 * background dimming; show and close check isShowing first, so repeated calls do nothing.
 */
package com.minonex.downserver;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class ScanRtspDialog {
	private Dialog dialog;
	private Context context;

	public ScanRtspDialog(Context context) {
		this.context = context;
		initDialog();
	}

	@SuppressLint("NewApi")
	public void initDialog() {
		dialog = new Dialog(context);
		// The back key and outside taps do not dismiss it; only closeScanRtspDialog hides it.
		dialog.setCancelable(false);
		ProgressBar bar = new ProgressBar(context);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		window.setDimAmount(0);
		// requestFeature must come before setContentView, or the framework throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(bar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));

	}

	public void showScanRtspDialog() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void closeScanRtspDialog() {
		if (dialog.isShowing()) {
			dialog.cancel();
		}
	}
}
