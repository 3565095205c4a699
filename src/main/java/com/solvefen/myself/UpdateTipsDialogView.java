/*
 * Builds the update prompt from the server's JSON. It stores updateURL for the accept button and
 * fills the name, update and description texts from the CH or EN keys, chosen by the locale's
 * country. Accept calls ButtonClick.downClick with the stored URL. A touch on the root outside the
 * inner layout calls touchOut, and cancel goes to the listener passed in. If the JSON cannot be
 * read, the prompt closes itself by clicking cancel.
 */
package com.solvefen.myself;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mireren.czm.applicationcenter.R;

import org.json.JSONObject;

public class UpdateTipsDialogView {
	private Context context;
	private View view;

	private RelativeLayout layout;
	private Button updateButton, cancleButton;
	private TextView appNameTextview, appUpdateTextview, appInfoTextview;
	private ImageView iconImage;

	private String downUrl;
	private ButtonClick buttonClick;

	public View getView() {
		return view;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public UpdateTipsDialogView(Context context, View.OnClickListener onClick, ButtonClick click, String result, Drawable icon) {
		this.context = context;
		this.buttonClick = click;
		view = LayoutInflater.from(this.context).inflate(R.layout.update_tips_dialog, null);
		layout = (RelativeLayout) view.findViewById(R.id.layout);
		updateButton = (Button) view.findViewById(R.id.updateButton1);
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonClick.downClick(downUrl);
			}
		});
		cancleButton = (Button) view.findViewById(R.id.cancelButton2);
		appNameTextview = (TextView) view.findViewById(R.id.textView3);
		appUpdateTextview = (TextView) view.findViewById(R.id.textView4);
		appInfoTextview = (TextView) view.findViewById(R.id.textView5);
		iconImage = (ImageView) view.findViewById(R.id.imageView1);

		iconImage.setImageDrawable(icon);
		// Returning false leaves the touch unconsumed after touchOut has been called.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				buttonClick.touchOut();
				return false;
			}
		});

		// Consuming every touch on the inner layout keeps taps inside the dialog from reaching the
		// root listener and closing it.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The cancel listener must be set before resultHandle runs, because a failed parse clicks
		// cancel.
		setOnclick(onClick);
		resultHandle(result);
	}

	private void resultHandle(String tips) {
		try {
			System.out.println("result----tips-------->" + tips);
			JSONObject jsonObject = new JSONObject(tips);
			downUrl = jsonObject.get("updateURL").toString();
			// Country codes CN and TW select the CH texts; any other country, including an empty
			// one, uses the EN texts.
			if (context.getResources().getConfiguration().locale.getCountry().equals("CN") || context.getResources().getConfiguration().locale.getCountry().equals("TW")) {
				appNameTextview.setText(jsonObject.get("appNameCH").toString());
				appUpdateTextview.setText(jsonObject.get("updateTextCH").toString());
				appInfoTextview.setText(jsonObject.get("appInfoCH").toString());
			} else {
				appNameTextview.setText(jsonObject.get("appNameEN").toString());
				appUpdateTextview.setText(jsonObject.get("updateTextEN").toString());
				appInfoTextview.setText(jsonObject.get("appInfoEN").toString());
			}

		} catch (Exception e) {
			// post delays the click until the view is attached, which happens after the owner adds
			// it to the window, so the owner's removeView has a view to remove.
			cancleButton.post(new Runnable() {
				@Override
				public void run() {
					cancleButton.performClick();
				}
			});
		}

	}

	public void setOnclick(View.OnClickListener cancle) {
		cancleButton.setOnClickListener(cancle);
	}

	/**
	 * Implemented by TipsDialog: downClick swaps in the download view, and touchOut closes the
	 * overlay.
	 */
	interface ButtonClick {
		public void downClick(String downUrl);

		public void touchOut();
	}

}
