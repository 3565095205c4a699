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
			AlertDialog.Builder Builder = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_DARK);
			Builder.setTitle(context.getResources().getString(R.string.prompt));
			Builder.setIcon(android.R.drawable.ic_dialog_info);
			Builder.setMessage(message)
					.setPositiveButton(
							context.getResources().getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									toastDialog.cancel();
								}
							});
			toastDialog = Builder.create();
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
