/*
 * Wraps one dialog that cannot be cancelled by the user, has no title, does not dim the screen and
 * holds only a spinning ProgressBar. The constructor builds it once, and the show and close
 * methods reuse it without creating it again.
 */
package com.mireren.czm.applicationcenter;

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
		this.initDialog();
	}

	@SuppressLint("NewApi")
	public void initDialog() {
		dialog = new Dialog(this.context);
		this.dialog.setCancelable(false);
		ProgressBar progressBar = new ProgressBar(this.context);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
		dialogWindow.setDimAmount(0.0f);
		// requestFeature must run before setContentView below, because a window whose content is
		// already set rejects feature requests.
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(progressBar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
	}

	public void showScanRtspDialog() {
		// The isShowing checks make repeated show or close calls do nothing.
		if (!this.dialog.isShowing()) {
			this.dialog.show();
		}
	}

	public void closeScanRtspDialog() {
		if (this.dialog.isShowing()) {
			this.dialog.cancel();
		}
	}
}
