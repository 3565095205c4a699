/*
 * Keeps one dark-themed alert dialog with a title, an info icon, a message and a single confirm
 * button. The first call builds it with the given context; later calls only replace the message
 * and show it again.
 */
package com.minonex.downserver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.mireren.all.language.ideal.R;

public class ToastDialog {
	public AlertDialog toastDialog;

	public void dialogShow(final Context context, String message) {
		if (toastDialog == null) {
			// The context from the first call stays with the cached dialog; contexts passed to
			// later calls are ignored.
			AlertDialog.Builder builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_DARK);
			builder.setTitle(context.getResources().getString(R.string.prompt));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(message)
					.setPositiveButton(
							context.getResources().getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The button cancels the cached dialog, which is kept for
									// reuse rather than discarded.
									toastDialog.cancel();
								}
							});
			toastDialog = builder.create();
			// TYPE_SYSTEM_ALERT lets the dialog appear from a non-activity context such as a
			// service, and needs the SYSTEM_ALERT_WINDOW permission.
			toastDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		} else {
			toastDialog.setMessage(message);
		}
		toastDialog.show();
	}

	public void dialogClose() {
		if (toastDialog != null) {
			toastDialog.cancel();
		}
	}
}
