/*
 * Content provider that exposes one SQLite table through a DbHandle helper and passes selections
 * and arguments straight to SQLiteDatabase delete, insert, query and update. onCreate creates the
 * helper, and every data method opens a writable database from it, so none can run before
 * onCreate. getType never reads the database and answers with a fixed string.
 */
package com.minonex.downserver;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

@TargetApi(14)
public class ConfigData extends ContentProvider {
	private String DB_NAME = "config.db";
	private SQLiteDatabase db;
	private DbHandle dbHandle;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		System.out.println("arg1 : " + selection);
		if (selectionArgs != null) {
			for (int i = 0; i < selectionArgs.length; i++) {
				System.out.println("arg2 : " + i + "  " + selectionArgs[i]);
			}
		}

		db = dbHandle.getWritableDatabase();
		// -1 is returned when the delete throws, which sets a failure apart from a delete that
		// matched zero rows.
		int i = -1;
		try {
			i = db.delete(dbHandle.getTABLE(), selection, selectionArgs);

		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public String getType(Uri uri) {

		// The path needs at least one segment: for "/5" the split gives ["", "5"] and index 1 is
		// "5". A path without a segment throws here instead of returning.
		System.out.println("getType: " + uri.getPath().split("/")[1]);
		return "Sting";

	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			db = dbHandle.getWritableDatabase();
			// dbHandle.getNAME() is passed as the nullColumnHack argument, which SQLite fills with
			// NULL when values is empty.
			long rowid = db.insert(dbHandle.getTABLE(), dbHandle.getNAME(),
					values);
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id builds a URI
			// and notifies observers of it; any other outcome returns null.
			if (rowid > 0) {
				Uri newUri = ContentUris.withAppendedId(uri, rowid);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		dbHandle = new DbHandle(getContext(), DB_NAME, null, 1);
		return dbHandle != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		db = dbHandle.getWritableDatabase();
		try {
			// Any exception gives null instead of a cursor; the caller owns a returned cursor and
			// must close it.
			return db.query(dbHandle.getTABLE(), projection, selection, selectionArgs,
					sortOrder, null, null);
		} catch (Exception e) {
		}

		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		System.out.println("update数据： " + values.getAsString("name") + "  "
				+ values.getAsString("value"));

		db = dbHandle.getWritableDatabase();
		// Exceptions are not caught here, unlike the other data methods, and values must be
		// non-null because the log line above reads it.
		return db.update(dbHandle.getTABLE(), values, selection, selectionArgs);
	}

}
