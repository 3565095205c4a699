/*
 * Shows one shared prompt alert with a single confirm button. The alert is rebuilt only when the
 * caller's Context differs from the one it was last built with; otherwise only its message is
 * replaced.
 */
package com.mireren.czm.applicationcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ToastDialog {

	public static AlertDialog toastDialog;
	private static Context dialogContext;
	/**
	 * 显示提示对话框：
	 * 
	 * @param context
	 * @param info
	 *            信息
	 */
	public static void dialogShow(Context context, String info) {
		// This is an identity comparison, so a new Activity instance, even of the same class,
		// counts as a different context and forces a rebuild.
		if (toastDialog == null || dialogContext != context) {
			dialogContext = context;
			AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_DARK);
			builder.setTitle(context.getResources().getString(R.string.prompt));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage(info)
					.setPositiveButton(
							context.getResources().getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// This reads the static field when the button is clicked, so
									// it cancels whichever dialog is stored at that moment.
									toastDialog.cancel();
								}
							});

			toastDialog = builder.create();
		} else {
			toastDialog.setMessage(info);
		}
		if (toastDialog != null) {
			toastDialog.show();
		}
	}
	public static void dialogClose() {
		if (toastDialog != null) {
			toastDialog.cancel();
		}
	}

}
