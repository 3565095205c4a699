/*
 * Drives the two config providers through the ContentResolver. The first test uses the share
 * provider at the fixed authority com.minonex.show.app.config.data: values are written with
 * update, keyed by name, and read back through getType, GetDeskDate and Down.getSi. The other two
 * tests use ConfigData, whose authority comes from the manifest, and check insert, query, update,
 * delete, and the -1 or null it returns for SQL errors. Each test starts from Device.setUp and
 * ends with Device.tearDown.
 */
package com.minonex.downserver;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.minonex.desck.data.GetDeskDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The two config providers, reached through the ContentResolver as other apps reach them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigProvidersTest {
    /**
     * The share provider's fixed authority. Names are added as a path segment when reading one
     * value back.
     */
    private static final Uri SHARE = Uri.parse("content://com.minonex.show.app.config.data");
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    private static ContentValues row(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        return values;
    }

    @Test
    public void configDataShareStoresValuesThatGetDeskDateReadsAndDeletesThemByName() {
        // Update on the share uri stores the value under its name. No row has to exist first, and
        // a second update with the same name replaces the value.
        resolver.update(SHARE, row("4", "DEV-0001"), null, null);
        resolver.update(SHARE, row("3", "SN-77"), null, null);

        assertEquals("DEV-0001", GetDeskDate.getDeskDate(context, 4));
        assertEquals("DEV-0001", Down.getSi(context));
        // getType on SHARE/<name> returns the stored value rather than a MIME type.
        assertEquals("SN-77", resolver.getType(Uri.withAppendedPath(SHARE, "3")));
        resolver.update(SHARE, row("4", "DEV-0002"), null, null);
        assertEquals("DEV-0002", GetDeskDate.getDeskDate(context, 4));

        // Delete takes the names to remove from selectionArgs and ignores a null selection.
        // Removed names then read as null.
        resolver.delete(SHARE, null, new String[] {"3", "4"});
        assertNull(resolver.getType(Uri.withAppendedPath(SHARE, "3")));
        assertNull(GetDeskDate.getDeskDate(context, 4));
    }

    @Test
    public void configDataInsertsQueriesUpdatesAndDeletesNameValueRows() throws Exception {
        Uri uri = configData();

        Uri first = resolver.insert(uri, row("language", "en"));
        // The first insert into the fresh table returns the uri with /1 appended, the new row's
        // id.
        assertEquals(uri + "/1", String.valueOf(first));
        resolver.insert(uri, row("volume", "7"));
        // Update and delete return the number of rows matched by name=?, here one each.
        assertEquals(1, resolver.update(uri, row("language", "pt"), "name=?", new String[] {"language"}));
        assertEquals(1, resolver.delete(uri, "name=?", new String[] {"volume"}));

        assertEquals(List.of("language=pt"), rows(resolver.query(uri, null, null, null, null)));
        assertEquals(List.of("language=pt"), rows(resolver.query(uri, null, "name=?", new String[] {"language"}, null)));
    }

    @Test
    public void configDataAnswersFaultyCallsWithMinusOneAndNull() throws Exception {
        Uri uri = configData();

        // An unknown column is answered with -1 from delete and null from query and insert; no
        // exception reaches the caller.
        assertEquals(-1, resolver.delete(uri, "nosuchcolumn=?", new String[] {"x"}));
        assertNull(resolver.query(uri, new String[] {"nosuchcolumn"}, null, null, null));
        ContentValues unknown = new ContentValues();
        unknown.put("nosuchcolumn", "x");
        assertNull(resolver.insert(uri, unknown));
    }

    /** ConfigData's uri, under the authority the manifest gives it. */
    private Uri configData() throws Exception {
        // The authority is read from the package manager, so the test does not repeat the
        // manifest's value.
        return Uri.parse("content://" + context.getPackageManager()
                .getProviderInfo(new ComponentName(context, ConfigData.class), 0).authority + "/config");
    }

    private static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        // A null cursor fails here, before any iteration.
        assertNotNull(cursor);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex("name")) + "=" + cursor.getString(cursor.getColumnIndex("value")));
        }
        cursor.close();
        return rows;
    }
}
