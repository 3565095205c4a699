/*
 * Keeps per-id click and show counters in a SQLite table named adcfg. Each static helper builds
 * its own helper, opens the database, finds the row by id and then updates, inserts or deletes it,
 * closing cursor and database before it returns, so callers hold no connection. The id is always
 * cast to NUMERIC, in lookups and in inserts alike, so a text id such as "12" matches the value
 * stored for it.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbData extends SQLiteOpenHelper {

	private static String DbName = "server.db";

	public DbData(Context context) {
		// Schema version 3 is requested, and because onUpgrade is empty a database created under
		// an older version keeps its existing table as it is.
		super(context, DbName, null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns have no declared types, so SQLite keeps whatever values arrive.
		db.execSQL("create table adcfg (id,click,show)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void saveAdData(String id, Context mContext) {
		DbData dbData = new DbData(mContext);
		SQLiteDatabase db = dbData.getReadableDatabase();
		Cursor c = db.rawQuery("select * from adcfg where id = CAST(? AS NUMERIC)",
				new String[] { id });
		System.out.println("查询的大小：" + c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			// Both counters rise together, so a row with click=2 and show=5 becomes click=3 and
			// show=6.
			int click = c.getInt(c.getColumnIndex("click")) + 1;
			int show = c.getInt(c.getColumnIndex("show")) + 1;
			db.execSQL("update adcfg set click=?,show=? where id = CAST(? AS NUMERIC)",
					new Object[] { click, show, id });
		} else {
			// A new id starts with both counters at 1, the same state that downSaveAdData resets
			// an existing row to.
			db.execSQL("insert into adcfg VALUES (CAST(? AS NUMERIC),1,1)",
					new Object[] { id });
		}
		c.close();
		db.close();
	}

	public static void saveAdDataNew(String id, Context mContext, int style) {
		DbData dbData = new DbData(mContext);
		System.out.println("id:" + id);
		SQLiteDatabase db = dbData.getReadableDatabase();
		Cursor c = db.rawQuery("select * from adcfg where id = CAST(? AS NUMERIC)",
				new String[] { id });
		System.out.println("查询的大小12：" + c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			int click = c.getInt(c.getColumnIndex("click"));
			int show = c.getInt(c.getColumnIndex("show"));
			// A style of 0 counts a click and any other value counts a show. When no row exists
			// for the id, nothing is written.
			if (style == 0) {
				click++;
			} else {
				show++;
			}
			System.out.println("click:" + click);
			db.execSQL("update adcfg set click=?,show=? where id = CAST(? AS NUMERIC)",
					new Object[] { click, show, id });
		}
		c.close();
		db.close();
	}

	public static void downSaveAdData(String id, Context mContext) {
		DbData dbData = new DbData(mContext);
		SQLiteDatabase db = dbData.getReadableDatabase();
		Cursor c = db.rawQuery("select * from adcfg where id = CAST(? AS NUMERIC)",
				new String[] { id });
		System.out.println("查询的大小：" + c.getCount());
		if (c.getCount() > 0) {
			c.moveToFirst();
			// An existing row is reset to 1,1 rather than incremented.
			db.execSQL("update adcfg set click=1,show=1 where id = CAST(? AS NUMERIC)",
					new Object[] { id });
		} else {
			db.execSQL("insert into adcfg VALUES (CAST(? AS NUMERIC),1,1)",
					new Object[] { id });
		}
		c.close();
		db.close();
	}

	public static void DbDete(String id, Context mContext) {
		DbData dbData = new DbData(mContext);
		SQLiteDatabase db = dbData.getWritableDatabase();
		db.execSQL("delete from adcfg where id=CAST(? AS NUMERIC)", new Object[] { id });
		db.close();
	}
}
