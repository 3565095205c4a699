/*
 * Shows the update prompt in a system-alert overlay and swaps in the download view when the user
 * accepts. The view field is static, so while a window is shown, any new instance does nothing.
 * The window is centered, half the display width wide and a third of the width tall. Clicks from
 * both views come back here by view id. Each closing path removes the window and clears the static
 * field so a later prompt can open.
 */
package com.solvefen.myself;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.mireren.czm.applicationcenter.R;

public class TipsDialog implements View.OnClickListener, UpdateTipsDialogView.ButtonClick {
	/**
	 * Shared by all instances; null means no overlay is on screen.
	 */
	private static View view = null;
	private WindowManager windowManager;
	private Context context;
	private WindowManager.LayoutParams smallWindowParams;
	private Drawable icon;
	private AsyncHttpClient  asyncHttpClient;
	
	public TipsDialog(Context context, String result, AsyncHttpClient  asyncHttpClient, Drawable icon) {
		// If a window is already shown, this instance keeps all of its fields null.
		if(view == null){
			this.context = context;
			this.icon = icon;
			this.asyncHttpClient = asyncHttpClient;
			windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
			smallWindowParams = new WindowManager.LayoutParams();
			creatWindow(context);
			// Passes itself twice: as the click listener for the cancel button and as the
			// ButtonClick for accept and outside touches.
			addMyView(new UpdateTipsDialogView(this.context, this, this, result, icon).getView());
		}
	}
	
	private void creatWindow(Context c){
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);  
		// Both sizes come from the display width; a 1280-pixel-wide display gives 640 by 426.
		smallWindowParams.width = wm.getDefaultDisplay().getWidth() / 2;
		smallWindowParams.height = wm.getDefaultDisplay().getWidth() / 3;
		// TYPE_SYSTEM_ALERT lets the window sit above other apps when opened from a non-Activity
		// context, which requires the overlay permission.
		smallWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		smallWindowParams.format = PixelFormat.RGBA_8888;
		smallWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		smallWindowParams.gravity = Gravity.CENTER;
	}
	
	/**
	 * Removes the previous content before adding the new view with the same params, so one overlay
	 * is swapped in place.
	 */
	private void addMyView(View tempView) {
		if (view != null) {
			windowManager.removeView(view);
		}
		view = tempView;
		windowManager.addView(view, smallWindowParams);
	}
	
	public void setAdViewPosition(int x, int y, int w, int h) {
		// x and y are a center point, and the offset uses the size before w and h are applied; x
		// 500 with width 640 gives 180.
		smallWindowParams.x = x - getWidth() / 2;
		smallWindowParams.y = y - getHeight() / 2;
		switch (w) {
		case LayoutParams.WRAP_CONTENT:
			smallWindowParams.width = LayoutParams.WRAP_CONTENT;
			break;

		case LayoutParams.FILL_PARENT:
			smallWindowParams.width = LayoutParams.FILL_PARENT;
			break;

		default:
			smallWindowParams.width = w;
			break;
		}

		switch (h) {
		case LayoutParams.WRAP_CONTENT:
			smallWindowParams.height = LayoutParams.WRAP_CONTENT;
			break;

		case LayoutParams.FILL_PARENT:
			smallWindowParams.height = LayoutParams.FILL_PARENT;
			break;

		default:
			smallWindowParams.height = h;
			break;
		}

		windowManager.updateViewLayout(view, smallWindowParams);
	}
	public int getWidth() {
		return smallWindowParams.width;
	}

	public int getHeight() {
		return smallWindowParams.height;
	}

	@Override
	public void onClick(View v) {
		// stopButton1 is in the download view, while cancelButton2 and layout are in the prompt
		// view; each of them closes the overlay.
		switch (v.getId()) {
		case R.id.stopButton1:
			stopDown();
			break;
		case R.id.cancelButton2:
			exitUpdate();
			break;
		case R.id.layout:
			exitUpdate();
			break;
		
		}
	}
	private void stopDown(){
		exitUpdate();
	}
	
	private void exitUpdate() {
		if (view != null) {
			windowManager.removeView(view);
		}
		view = null;
	}

	@Override
	public void downClick(String downUrl) {
		// Building the view starts the download at once, and the progress view replaces the prompt
		// in the same static slot.
		addMyView(new DowmUpdateDialogView(this.context, this, downUrl, asyncHttpClient, icon).getView());
	}

	@Override
	public void touchOut() {
		exitUpdate();
	}

}
