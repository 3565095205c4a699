/*
 * Backs a list of apps in which each row shows the icon, name and two version strings of one
 * AppInfo from packlist, with the row at cur_pos highlighted. The helpers read a value from an XML
 * config file on the sdcard, map a file name to a version through packeNamesList, read an
 * installed app's version from PackageManager, and test a flag in senCodeList. Callers fill the
 * public lists and cur_pos directly.
 */
package com.mireren.czm.applicationcenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.packe.name.ItemUpdate;
import com.minonex.downserver.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ListViewItemAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	public List<String> paths = null;;
	public List<ItemUpdate> newVersionS = null;
	private Context context;
	/**
	 * Reassigned on every getView call, so it refers to the holder of the row currently being
	 * bound.
	 */
	private ViewHolder holder;
    public int app_count;
	public int cur_pos = 0;
	public ArrayList<ItemUpdate> packeNamesList = new ArrayList();
	private ImageFile imageFile;
	public ArrayList<AppInfo> packlist= new ArrayList();
	private ArrayList<String> senCodeList = new ArrayList();
	public ArrayList<String> oldVersionList = new ArrayList();

	public ListViewItemAdapter(Context c) {
		context = c;
		layoutInflater = LayoutInflater.from(context);
		paths = new ArrayList<String>();
	}




	/**
	 * Returns the text of the element in /mnt/sdcard/deskcfg.xml whose "name" attribute, trimmed,
	 * equals key. If several match, the last one wins. The result is "" when nothing matches or
	 * parsing fails.
	 */
	public String getXml(String key) {
		 File xmlFlie=new File("/mnt/sdcard/deskcfg.xml");
		 String result="";
		 // When the file is missing, context must be an Activity because of the cast below. The
		 // toast is posted to the UI thread, so this method can run on a worker thread.
		 if (xmlFlie.exists()) {

			 InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(xmlFlie);
				} catch (FileNotFoundException e) {
					try {
						if (inputStream != null) inputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				try {
					XmlPullParser parser = Xml.newPullParser(); // 実例化一个XmlPullParser
					parser.setInput(inputStream,"utf-8");

					int eventType = parser.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
						case XmlPullParser.END_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:   // 开始元素事件
							 String id = parser.getAttributeValue("", "name");
							 if (id != null) {
								if (id.trim().equals(key)) {
									// nextText returns the element's text and moves to its end
									// tag. The loop then goes on, so a later match replaces
									// result.
									result = parser.nextText();
									System.out.println(result);

								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						}
						eventType = parser.next();
					}
					inputStream.close();
				}catch (Exception e) {
					try {
						if (inputStream != null) inputStream.close();
					} catch (IOException e1) {
					}
			}

		 }else {
			System.out.println("文件不存在！");
			 ((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, "未校验！！！", Toast.LENGTH_SHORT).show();
				}
			});

		}

		return result;
	}

	@Override
	public int getCount() {
		// The row count depends only on packlist. paths, newVersionS and the other lists do not
		// change it.
		return packlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the AppInfo, so callers index packlist
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row carries its ViewHolder as its tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.listview_item1, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.currentVersion = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.version = (TextView) convertView
					.findViewById(R.id.textView3);
			holder.updateShow = (TextView) convertView
					.findViewById(R.id.textView5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setImageDrawable(packlist.get(position).appIcon);
		holder.textView.setText(packlist.get(position).appName);
		holder.currentVersion.setText(packlist.get(position).adanceVersionName);
		holder.version.setText(packlist.get(position).versionName);
		// Both branches set the background because a recycled row keeps its last colour. Only the
		// row at cur_pos ends up yellow.
		if (position == cur_pos) {
			convertView.setBackgroundColor(Color.YELLOW);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	/**
	 * Only the part of fileName before the first '.' is compared with each id. For example, "12.apk"
	 * matches id 12 and gives "V" plus that entry's version. It returns null when nothing matches
	 * or on error.
	 */
	public String getVersion(String fileName) {
		try {

			for (int i = 0; i < packeNamesList.size(); i++) {
				String parts[]=fileName.split("\\.");
				if (parts[0].equals(packeNamesList.get(i).id+"")) {
					return "V"+packeNamesList.get(i).version;
				}
			}

		} catch (Exception e) {
		}

		return null;
	}

	public boolean match(int num) {
		boolean sign = false;
		try {
			// The part after the first '#' decides the result: "a#1" gives true and "a#0" gives
			// false. An entry with no '#', an empty part as in "a##1", or a num out of range
			// throws, and the result is false.
			String code = senCodeList.get(num).split("\\#")[1];
			if (code.charAt(0) != '0') {
				sign = true;
			};
		} catch (Exception e) {
		}
		return sign;
	}

	public String getCurrentVersion(String appPackage) {
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					appPackage, 0);
			return packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// A package that is not installed gives this fixed string instead of an exception.
			return "V00.00 000";
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView currentVersion;
		TextView updateShow;
		TextView version;

	}


}
