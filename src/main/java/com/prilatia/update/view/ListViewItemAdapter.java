/*
 * Renders the ItemInfo entries in the public arrayList as list rows, using a TemImaeg holder
 * stored in each row view's tag so recycled views skip the findViewById lookups. Each row shows
 * the icon, names, versions, update text and file size, and turns its button into install or
 * update depending on whether an icon exists. The row at cur_pos is painted yellow. A button press
 * forwards the row position to the DownButtonClick listener, which must be set before any row is
 * clicked. Callers fill arrayList and cur_pos themselves.
 */
package com.prilatia.update.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvefen.InitSoftID;
import com.mireren.czm.applicationcenter.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListViewItemAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private DownButtonClick downButtonClick;

	/**
	 * Index of the highlighted row. Its default of 0 highlights the first row.
	 */
	public int cur_pos = 0;

	public ArrayList<ItemInfo> arrayList = new ArrayList<ItemInfo>();

	public ListViewItemAdapter(Context c) {
		context = c;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setDownButtonClick(DownButtonClick downButtonClick) {
		this.downButtonClick = downButtonClick;
	}

	public interface DownButtonClick {
		public void downClic(int position);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself is returned, not the ItemInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TemImaeg temImaeg = null;
		if (convertView == null) {
			// The theme is switched only around inflation so the row picks up Holo Light
			// attributes, then restored. Because this changes the shared context, the restore must
			// follow the inflate.
			context.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
			convertView = layoutInflater.inflate(R.layout.listview_item, null);
			if (convertView.getBackground() != null) {
				// An alpha of 80 out of 255 leaves the row background mostly transparent.
				convertView.getBackground().setAlpha(80);
			}
			context.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

			temImaeg = new TemImaeg();
			temImaeg.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			temImaeg.textView = (TextView) convertView
					.findViewById(R.id.textView1);
			temImaeg.version = (TextView) convertView
					.findViewById(R.id.textView2);
			temImaeg.updatText = (TextView) convertView
					.findViewById(R.id.textView5);
			temImaeg.infoText = (TextView) convertView
					.findViewById(R.id.textView7);
			temImaeg.newSortVs = (TextView) convertView
					.findViewById(R.id.textView8);
			temImaeg.updateTime = (TextView) convertView
					.findViewById(R.id.textView9);
			temImaeg.fileSize = (TextView) convertView
					.findViewById(R.id.textView10);
			temImaeg.downButton = (Button) convertView
					.findViewById(R.id.button1);
			convertView.setTag(temImaeg);
		} else {
			temImaeg = (TemImaeg) convertView.getTag();
		}

		try {

			// 判断图片有没有显示下载
			if (arrayList.get(position).getAppicon() == null) {
				temImaeg.imageView.setImageResource(R.drawable.install_icon);
				temImaeg.downButton.setText(context
						.getString(com.mireren.all.language.ideal.R.string.install_text));
			} else {
				temImaeg.downButton
						.setText(context.getString(com.mireren.all.language.ideal.R.string.update));
				temImaeg.imageView.setImageDrawable(arrayList.get(position)
						.getAppicon());
			}
			System.out.println("应用名字： " + arrayList.get(position).getAppname()
					+ "  :" + arrayList.get(position).getPackName());
			temImaeg.textView.setText(arrayList.get(position).getAppname());
			temImaeg.version.setText(context
					.getString(com.mireren.all.language.ideal.R.string.old_version)
					+ arrayList.get(position).getVersionName());
			temImaeg.updatText.setText(arrayList.get(position).getAppUpdate());
			temImaeg.infoText.setText(arrayList.get(position).getAppInfo());
			temImaeg.newSortVs.setText(arrayList.get(position).getNewSortVs());
			temImaeg.updateTime
					.setText(arrayList.get(position).getUpdateTime());
			try {
				DecimalFormat fnum = new DecimalFormat("#0.00");
		        System.out.println("file.size:" + arrayList.get(position).getFileSize());
				// The size is parsed as bytes, so "2097152" becomes 2097152 / 1024 / 1024 = 2.00,
				// shown as "2.00 M". Replacing the comma keeps a dot in locales that format
				// decimals with a comma. Text that is not numeric, or null, throws and leaves the
				// field blank.
				temImaeg.fileSize.setText(fnum.format(Integer.parseInt(arrayList.get(position)
						.getFileSize()) / 1024.0 / 1024.0).replace(',', '.')
						+ " M");
			} catch (Exception e) {
				temImaeg.fileSize.setText("");
			}

			// A fresh listener is attached on every bind, capturing this call's position, so a
			// recycled view reports its current row rather than an earlier one.
			temImaeg.downButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					downButtonClick.downClic(position);
				}
			});

		} catch (Exception e) {
			// Any failure, such as a position beyond arrayList, leaves only the title showing the
			// error string. The other fields keep whatever the recycled view already held.
			temImaeg.textView.setText(context.getResources().getString(
					com.mireren.all.language.ideal.R.string.error));
		}

		// Both branches set the background, so a recycled view that was highlighted does not keep
		// the yellow colour.
		if (position == cur_pos) {
			convertView.setBackgroundColor(Color.YELLOW);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	/**
	 * Gives a zero-padded, 1-based three-digit label, so 0 becomes "001" and 41 becomes "042".
	 */
	private String id3(int i) {
		DecimalFormat fnum = new DecimalFormat("#000");
		return fnum.format(i + 1).replace(',', '.');
	}

	/**
	 * The background step only passes the id through. onPostExecute runs on the UI thread, looks
	 * up that id's icon in InitSoftID.ID_HAP and sets it only when it is non-null.
	 */
	class AsyncImage extends AsyncTask<String, Void, String> {

		private ImageView imageView;

		public AsyncImage(ImageView imageView) {

			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(String... params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			Drawable image = InitSoftID.ID_HAP.get(result).getAppicon();
			if (image != null)
				imageView.setImageDrawable(image);
			super.onPostExecute(result);
		}
	}

	/**
	 * 定义一个内部类，用于定义listview中的item的对象类型。
	 */
	class TemImaeg {
		ImageView imageView;
		TextView textView, version, updatText, infoText, fileSize, newSortVs, updateTime;
		Button downButton;
	}

}
