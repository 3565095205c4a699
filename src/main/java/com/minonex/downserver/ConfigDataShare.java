package com.minonex.downserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

public class ConfigDataShare extends ContentProvider {

	private SharedPreferences sharedPreferences;

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		if (arg2 != null) {
			for (int i = 0; i < arg2.length; i++) {
				sharedPreferences.edit().remove(arg2[i]).commit();
			}
		}

		return 0;
	}

	@Override
	public String getType(Uri uri) {

		// the first path segment is the preference key
		String ii = null;
		try {

			ii = sharedPreferences.getString(uri.getPath().split("/")[1], null);

		} catch (Exception e) {
		}
		return ii;

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		return null;
	}

	@Override
	public boolean onCreate() {

		sharedPreferences = this.getContext().getSharedPreferences(
				"configDataShare", Context.MODE_PRIVATE);
		return sharedPreferences != null;
	}

	@Override
	public Cursor query(Uri uri, String[] arg1, String arg2, String[] arg3,
			String arg4) {

		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String arg2, String[] arg3) {

		sharedPreferences.edit()
				.putString(values.getAsString("name"),
						values.getAsString("value")).commit();
		return 0;
	}

}
