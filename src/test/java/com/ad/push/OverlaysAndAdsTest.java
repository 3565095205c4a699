/*
 * Sends the same broadcasts other apps send to the announcement overlay, the push overlay, the ad
 * show/click counters and the ad delete receiver. It then checks the overlay state, the list rows,
 * the adcfg table, the ad folders, the shell log and the server requests. send() calls
 * Device.settle(100) after each broadcast so the receivers have run before the assertions; longer
 * chains poll instead. The last test expects a click in PullDownActivity to call System.exit(0),
 * which an ExitTrap security manager intercepts.
 */
package com.ad.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.db.DbData;
import com.minonex.adview.DownAdFile;
import com.minonex.post.PostView;
import com.mireren.czm.applicationcenter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Device;
import standin.ExitTrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The announcement and push overlays, the ad records of BroadcastMain and PullDownActivity, each
 * started by the broadcast other apps send (delivered to the receivers of the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysAndAdsTest {
    /**
     * These are the actions the manifest's receivers for the announcement overlay and the push
     * overlay listen for.
     */
    private static final String POST = "com.minonex.post.PostBroadcast";
    private static final String PUSH = "com.ad.push.PushBroadcast";
    /**
     * Holds one subfolder per ad, named by its id, each with an ad.cfg. ad() writes here, and the
     * delete test checks that folders vanish.
     */
    private static final String AD_DIR = "/mnt/sdcard/ad/small/";
    private Context context;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        context = RuntimeEnvironment.getApplication();
        // both overlays are process-wide singletons holding the first context: start each test afresh
        ReflectionHelpers.setStaticField(PostView.class, "pstView", null);
        ReflectionHelpers.setStaticField(PushView.class, "pushView", null);
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    private void send(Intent intent) throws InterruptedException {
        context.sendBroadcast(intent);
        Device.settle(100);
    }

    /**
     * A null text is still put as an extra. A broadcast with no extras at all is built separately
     * where that case matters.
     */
    private static Intent show(String action, boolean isShow, String text) {
        return new Intent(action).putExtra("isShow", isShow).putExtra("text", text);
    }

    /**
     * Writes AD_DIR/<id>/ad.cfg as a JSON object with text and url. The values are inserted
     * without escaping, so the callers here pass plain strings with no quotes.
     */
    private static void ad(String id, String text, String url) throws Exception {
        File dir = new File(AD_DIR + id);
        dir.mkdirs();
        Files.write(new File(dir, "ad.cfg").toPath(),
                ("{\"text\":\"" + text + "\",\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private View pushRoot() {
        // Reads PushView's private field view by reflection, for the singleton that getPushView
        // returns for this context.
        return ReflectionHelpers.getField(PushView.getPushView(context), "view");
    }

    /**
     * Lists the items of listView1's adapter in order; an emptied list gives an empty list.
     */
    private static List<Object> rows(View root) {
        ListAdapter adapter = ((ListView) root.findViewById(R.id.listView1)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    /** "id show click" of every row of the ad table. */
    private List<String> adRecords() {
        List<String> records = new ArrayList<>();
        // Reads adcfg directly from DbData's database, one "id show click" string per row in
        // cursor order.
        Cursor c = new DbData(context).getReadableDatabase().rawQuery("select id, show, click from adcfg", null);
        while (c.moveToNext()) {
            records.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
        }
        c.close();
        return records;
    }

    @Test
    public void announcementShowsEachTextAndIsHiddenByIsShowFalse() throws Exception {
        send(show(POST, true, "Maintenance at 10"));
        PostView post = PostView.getPstView(context);
        assertTrue(post.isPostViewShow());
        assertEquals("Maintenance at 10", post.getPostTextView().getText().toString());

        // A second show while the overlay is already showing replaces the text in place.
        send(show(POST, true, "New version out"));
        assertTrue(post.isPostViewShow());
        assertEquals("New version out", post.getPostTextView().getText().toString());

        // isShow false hides the overlay whatever text comes with it.
        send(show(POST, false, null));
        assertFalse(post.isPostViewShow());
        send(show(POST, true, "Again"));
        send(new Intent(POST)); // no extras: isShow reads false
        assertFalse(post.isPostViewShow());
    }

    @Test
    public void pushShowsItsStoredMessageAndClosesByButtonOrIsShowFalse() throws Exception {
        ad("7", "Sale on Monday", "a.html");

        send(show(PUSH, true, "text of the broadcast"));
        View root = pushRoot();
        assertTrue(root.isShown());
        // the list shows the message stored under the ad folder; the broadcast's text is not used
        assertEquals(List.of("Sale on Monday"), rows(root));

        // The close button empties the list as well as hiding it. The next show refills it from
        // the ad folders, not from the broadcast.
        root.findViewById(R.id.closePushButton).performClick();
        assertFalse(root.isShown());
        assertEquals(List.of(), rows(root));

        send(show(PUSH, true, "second text"));
        assertTrue(root.isShown());
        assertEquals(List.of("Sale on Monday"), rows(root));
        send(show(PUSH, false, null));
        assertFalse(root.isShown());
        assertEquals(List.of(), rows(root));
    }

    @Test
    public void pushActsOnlyWhenTheForegroundCheckAllows() throws Exception {
        ad("7", "Sale on Monday", "a.html");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With another package's task on top, the push broadcast is ignored, so the singleton is
        // never even created.
        shadowOf(am).setTasks(Collections.singletonList(top));

        send(show(PUSH, true, "x"));
        assertNull(ReflectionHelpers.getStaticField(PushView.class, "pushView"));

        // This changes the same RunningTaskInfo the shadow already holds, so no second setTasks
        // call is needed. With this package on top, the overlay shows.
        top.topActivity = new ComponentName("com.example.two", "com.example.two.Main");
        send(show(PUSH, true, "x"));
        assertTrue(pushRoot().isShown());
    }

    @Test
    public void pushRowTapShowsAllMessagesThenOpensTheChosenOneAndRecordsIt() throws Exception {
        ad("7", "Sale on Monday", "a.html");
        ad("8", "Free delivery", "b.html");
        send(show(PUSH, true, "x"));
        View root = pushRoot();
        ListView list = root.findViewById(R.id.listView1);
        // Only one message is listed at first, although two ad folders exist.
        assertEquals(1, list.getCount());

        // Tapping the first row expands the list to every stored message. Folder order is not
        // fixed, so the check uses containsAll.
        list.performItemClick(null, 0, 0);
        assertEquals(2, list.getCount());
        assertTrue(rows(root).containsAll(List.of("Sale on Monday", "Free delivery")));
        assertTrue(root.findViewById(R.id.closePushButton).isShown());

        // The row index is looked up because the expanded order is not fixed.
        list.performItemClick(null, rows(root).indexOf("Free delivery"), 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The page is opened as a file URL joined from the ad's folder and its url: AD_DIR + "8/"
        // + "b.html".
        assertEquals("file://" + AD_DIR + "8/b.html", opened.getDataString());
        // The tap adds a record for 8 with show 1 and click 1, then hides the overlay.
        assertEquals(List.of("8 1 1"), adRecords());
        assertFalse(root.isShown());
    }

    @Test
    public void showAndClickBroadcastsCountForAKnownAdOnly() throws Exception {
        DbData.downSaveAdData("12", context); // as a downloaded ad is recorded: show 1, click 1

        send(new Intent("com.mireren.action.dete.advert.show").putExtra("id", "12"));
        send(new Intent("com.mireren.action.dete.advert.show").putExtra("id", "12"));
        send(new Intent("com.mireren.action.dete.advert.click").putExtra("id", "12"));
        send(new Intent("com.mireren.action.dete.advert.click").putExtra("id", "99"));

        // Starting from show 1 and click 1, two shows make 3 and one click makes 2. The click for
        // 99, which has no record, changes nothing and adds no row.
        assertEquals(List.of("12 3 2"), adRecords());
    }

    @Test
    public void adReportDropsRecordsWhoseFolderIsGoneAndSendsAnEmptyList() throws Exception {
        DbData.downSaveAdData("12", context); // recorded, but no folder under the ad folder

        // Constructing DownAdFile starts its work. The loop then polls up to 100 times until the
        // first server request is recorded.
        new DownAdFile(context);
        for (int i = 0; i < 100 && Device.requests().isEmpty(); i++) {
            Device.settle(50);
        }
        // The record whose folder is missing is deleted before the report is built, so the
        // report's adinfo list is empty.
        assertEquals(List.of(), adRecords());
        assertTrue(Device.requests().get(0), Device.requests().get(0).startsWith("POST /services/ad.json")
                && Device.requests().get(0).contains("adinfo=[]"));
    }

    @Test
    public void deleteBroadcastFindsOnlyAdsStoredWithATextId() throws Exception {
        DbData.downSaveAdData("12", context); // the code stores ids as numbers
        new File(AD_DIR + "12").mkdirs();

        // the given select compares the text "12" with the number 12: it finds nothing
        send(new Intent("com.mireren.action.dete.advert").putExtra("deteId", "12"));
        assertEquals(List.of("12 1 1"), adRecords());
        assertTrue(new File(AD_DIR + "12").exists());
        assertTrue(Device.shellLog().isEmpty());

        // a row whose id is text is found: record, folder and the ad service's copy go
        new DbData(context).getWritableDatabase().execSQL("insert into adcfg values (?,1,1)", new Object[] {"13"});
        new File(AD_DIR + "13").mkdirs();
        send(new Intent("com.mireren.action.dete.advert").putExtra("deteId", "13"));
        // Waits, for up to 100 rounds, until the folder is gone and the request has been recorded.
        for (int i = 0; i < 100 && (new File(AD_DIR + "13").exists() || Device.requests().isEmpty()); i++) {
            Device.settle(50);
        }
        assertEquals(List.of("12 1 1"), adRecords());
        assertFalse(new File(AD_DIR + "13").exists());
        // Exactly one shell command ran: a recursive rm of the folder path in single quotes.
        assertEquals(List.of("rm -r '" + AD_DIR + "13'"), Device.shellLog());
        assertEquals(1, Device.requests().size());
        assertTrue(Device.requests().get(0), Device.requests().get(0).startsWith("POST /services/ad.json")
                && Device.requests().get(0).contains("\"DelId\":\"13\""));
    }

    @Test
    public void pullDownActivityShowsTheBigAdAndAClickEndsTheProgram() {
        Activity activity = Robolectric.buildActivity(PullDownActivity.class).setup().get();
        View big = activity.findViewById(R.id.adBigLayout);
        assertTrue(big.isShown());

        // The ExitTrap is expected to turn System.exit into a SecurityException and keep the
        // status. finally removes the trap so later tests can run normally.
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            big.performClick();
            fail("the click did not end the program");
        } catch (SecurityException expected) {
            assertEquals(Integer.valueOf(0), trap.status);
        } finally {
            System.setSecurityManager(null);
        }
    }
}
