/*
 * Content provider that uses a private SharedPreferences file as a string key-value store. update
 * writes the "name" and "value" pair from the ContentValues, getType reads a value by the first
 * path segment, and delete removes each key given in selectionArgs. insert and query do nothing
 * and return null, and update and delete report 0 rows.
 */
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
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (selectionArgs != null) {
			for (int i = 0; i < selectionArgs.length; i++) {
				// Each key is committed in its own edit, so keys removed before a failure stay
				// removed.
				sharedPreferences.edit().remove(selectionArgs[i]).commit();
			}
		}

		return 0;
	}

	@Override
	public String getType(Uri uri) {

		// the first path segment is the preference key
		String value = null;
		try {

			// For the path "/key", index 1 is "key". A missing key gives null, and a path without
			// a segment throws, which also yields null.
			value = sharedPreferences.getString(uri.getPath().split("/")[1], null);

		} catch (Exception e) {
		}
		return value;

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
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		// values must carry "name"; commit writes synchronously before the method returns.
		sharedPreferences.edit()
				.putString(values.getAsString("name"),
						values.getAsString("value")).commit();
		return 0;
	}

}
