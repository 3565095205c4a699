/*
 * Robolectric tests that drive the online tab of MainActivity and MainALLActivity. Each test
 * writes a catalogue file under Device.data, opens a screen, clicks its online button and polls
 * until the swipe layout stops refreshing. It then checks list rows, dialogs, shell commands,
 * recorded HTTP requests and the installer intents that were started. setUp resets two singletons
 * by reflection and registers a receiver that records every ACTION_UPDATE broadcast into counts.
 * waitFor and Device.settle give background work time to finish between steps.
 */
package com.mireren.czm.applicationcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.mireren.czm.Https.HttpUtils;
import com.mireren.czm.Tools.ConTools;
import com.mireren.czm.Tools.Contanst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Online tab of both screens against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTabTest {
    private static final String NEWER = "com.example.newer";
    private static final String FRESH = "com.example.fresh";
    private static final String SAME = "com.example.same";
    private static final String HIDDEN = "com.example.hidden";
    /**
     * SELF equals the application's own package id, so a catalogue entry with it triggers the
     * self-update dialog instead of behaving like an ordinary row.
     */
    private static final String SELF = "com.mireren.czm.applicationcenter";
    /**
     * The receiver registered in setUp fills this with one entry per ACTION_UPDATE broadcast, in
     * arrival order; -1 means a broadcast had no "number" extra. Each test gets a new instance, so
     * the list starts empty.
     */
    private final List<Integer> counts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The shell log shows system.xml being moved from /mnt/sdcard into /system/etc, so that
        // folder has to exist first.
        new File("/mnt/sdcard").mkdirs();
        // Removing the kept catalogue makes the first load of every test write it again, whatever
        // an earlier test left behind.
        new File("/system/etc/system.xml").delete();
        setUpSingletons();
        ShadowBuild.setBrand("Wlt-A6-7101A");
        // Registered on the application rather than an activity, so broadcasts are still recorded
        // after activities finish or a second screen is opened.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getIntExtra("number", -1));
            }
        }, new IntentFilter(Contanst.ACTION_UPDATE));
    }

    /** A new start of the program: its singletons begin again. */
    private static void setUpSingletons() throws Exception {
        // getDeclaredField reaches the private ConTools field. getField finds only public fields,
        // so HttpUtils.mHttpUtils must stay public or this throws NoSuchFieldException.
        for (Field field : new Field[] {ConTools.class.getDeclaredField("mConTools"), HttpUtils.class.getField("mHttpUtils")}) {
            field.setAccessible(true);
            // Both fields are static, so the receiver argument is null.
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // Deleted here as well so the kept catalogue does not carry over into other test classes.
        new File("/system/etc/system.xml").delete();
        Device.tearDown();
    }

    /**
     * The index is the file name fetched from the server and also the suffix of every name and
     * text. For example, "newer.apk" gives the row "Name newer.apk" in English and "中文newer.apk"
     * in Chinese. Size 2097152 is 2 × 1024 × 1024 bytes and shows as "2.00 M".
     */
    private static String apk(String id, String version, String index) {
        return "<apk Id=\"" + id + "\" Version=\"" + version + "\" UpdateTime=\"2024-05-01\" IndexOnServer=\"" + index
                + "\" CnName=\"中文" + index + "\" EnName=\"Name " + index + "\" chsUpdateInfo=\"修复\" enUpdateInfo=\"Fixes "
                + index + "\" Size=\"2097152\" AppCnIntro=\"介绍\" AppEnIntro=\"About " + index + "\"/>";
    }

    /**
     * Written as UTF-8 so the Chinese attributes survive. The app fetches this file with POST
     * /services/detectApk.xml. xmlVersion becomes XmlVersion, which decides whether the kept copy
     * in /system/etc is replaced.
     */
    private static void catalogue(int xmlVersion, String... apks) throws Exception {
        Files.write(new File(Device.data, "detectApk.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><systemconfig XmlVersion=\""
                + xmlVersion + "\">" + String.join("", apks) + "</systemconfig>").getBytes(StandardCharsets.UTF_8));
    }

    /** A catalogue with one app newer than installed, one not installed, one not newer, a hidden one, two system packages. */
    private static void fullCatalogue() throws Exception {
        // NEWER is installed at 001 while the catalogue offers 002, so it becomes an Update row.
        // SAME matches its catalogue version, so it gets no row.
        Device.install(NEWER, "V01.00 001", false);
        Device.install(SAME, "V01.00 003", false);
        // HIDDEN has a property set to "0", and the first test expects no row for it even though
        // its offered version is 009.
        Device.setProp(HIDDEN, "0");
        // Only three rows are expected from these six entries: newer, fresh, and the system
        // package dated 20300101, listed as "Kernel".
        catalogue(3, apk(NEWER, "V01.00 002", "newer.apk"), apk(FRESH, "V01.00 001", "fresh.apk"),
                apk(SAME, "V01.00 003", "same.apk"), apk(HIDDEN, "V01.00 009", "hidden.apk"),
                apk("UpdateData_Kernel_20300101", "V01.00 004", "kernel.zip"), apk("UpdateData_Old_20160101", "V01.00 004", "old.zip"));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times, settling 50 each time, which is about ten seconds of settling.
        // The final call asserts, so a timeout fails here instead of letting the test continue
        // with a stale state.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Device.settle(50);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Opens the screen, clicks its online tab and waits until the list is in. */
    private static Activity open(Class<? extends Activity> screen, int onlineButton) throws Exception {
        // setup() runs create, start and resume. The settle lets startup work run before the tab
        // is clicked.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Device.settle(100);
        activity.findViewById(onlineButton).performClick();
        // The swipe layout exists only once the online tab's content is attached, so its lookup
        // returns null until then.
        waitFor(() -> activity.findViewById(R.id.swipeLayout1) != null);
        waitLoaded(activity);
        return activity;
    }

    private static void waitLoaded(Activity activity) throws Exception {
        // The refresh indicator turning off marks the end of a load. The extra settle lets the
        // adapter update that follows it run.
        waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout1)).isRefreshing());
        Device.settle(100);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview1);
    }

    private static View row(Activity activity, String name) {
        ListAdapter adapter = list(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row on each call, so the views
            // returned reflect the adapter's current data.
            View row = adapter.getView(i, null, list(activity));
            if (text(row, R.id.txname).equals(name)) {
                return row;
            }
        }
        // Tests rely on null to show that a row has left the list.
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Drags 390 pixels down within 20 ms of event time, using one shared down time for all three
     * events. The tests rely on this starting a reload, which waitLoaded then waits out.
     */
    private static void pull(View swipe) {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    private static String systemXml() throws Exception {
        return new String(Files.readAllBytes(new File("/system/etc/system.xml").toPath()), StandardCharsets.UTF_8);
    }

    private static long writes() throws Exception {
        // Counts how many times the kept catalogue was moved into /system/etc, which is how many
        // times it was rewritten.
        return Device.shellLog().stream().filter(c -> c.equals("busybox mv /mnt/sdcard/system.xml /system/etc/system.xml")).count();
    }

    @Test
    public void listShowsNewerAndNotInstalledAppsAndDatedSystemPackages() throws Exception {
        fullCatalogue();
        Activity activity = open(MainActivity.class, R.id.bt2);

        // The catalogue request is a form POST whose body carries a "request" field.
        assertTrue(Device.requests().stream().anyMatch(r -> r.startsWith("POST /services/detectApk.xml {request=")));
        assertTrue(Device.shellLog().contains("busybox mv /mnt/sdcard/system.xml /system/etc/system.xml"));
        assertTrue(systemXml().contains("XmlVersion=\"3\""));
        assertEquals(3, list(activity).getAdapter().getCount());
        View newer = row(activity, "Name newer.apk");
        assertEquals("V01.00 002", text(newer, R.id.nversion));
        // The info line is the old-version label plus the installed version, the update time and
        // the size, separated by four spaces each.
        assertEquals(activity.getString(R.string.old_version) + "V01.00 001    2024-05-01    2.00 M", text(newer, R.id.txinfo));
        assertEquals(activity.getString(R.string.app_update_update) + "Fixes newer.apk", text(newer, R.id.content));
        assertEquals(activity.getString(R.string.app_update_info) + "About newer.apk", text(newer, R.id.show));
        assertEquals("Update", text(newer, R.id.button));
        View fresh = row(activity, "Name fresh.apk");
        assertEquals(activity.getString(R.string.old_version) + "not installed    2024-05-01    2.00 M", text(fresh, R.id.txinfo));
        assertEquals("Install", text(fresh, R.id.button));
        // A system package row is named by the part of its id between "UpdateData_" and the date.
        assertTrue(row(activity, "Kernel") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.neterror).getVisibility());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void rowsPickTheirNameAndTextsByLocale() throws Exception {
        Device.install(NEWER, "V01.00 001", false);
        catalogue(1, apk(NEWER, "V01.00 002", "newer.apk"), apk(FRESH, "V01.00 001", "fresh.apk"));
        Activity activity = open(MainActivity.class, R.id.bt2);

        View newer = row(activity, "中文newer.apk");
        assertTrue(text(newer, R.id.content).endsWith("修复"));
        assertTrue(text(newer, R.id.show).endsWith("介绍"));
        assertTrue(row(activity, "中文fresh.apk") != null);
    }

    @Test
    public void keptCatalogueIsRewrittenOnlyForANewerXmlVersion() throws Exception {
        catalogue(2, apk(FRESH, "V01.00 001", "fresh.apk"));
        Activity activity = open(MainActivity.class, R.id.bt2);
        assertEquals(1, list(activity).getAdapter().getCount());

        // The XmlVersion is unchanged while the server adds an entry. After a refresh there is
        // still one write and one row, so the kept copy wins when the server version is not
        // higher.
        catalogue(2, apk(FRESH, "V01.00 001", "fresh.apk"), apk(NEWER, "V01.00 001", "newer.apk"));
        pull(activity.findViewById(R.id.swipeLayout1));
        waitLoaded(activity);
        assertEquals(1, writes());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertFalse(systemXml().contains(NEWER));

        // Raising XmlVersion to 3 causes a rewrite, and the added NEWER entry (not installed)
        // appears as a second row.
        catalogue(3, apk(FRESH, "V01.00 001", "fresh.apk"), apk(NEWER, "V01.00 001", "newer.apk"));
        pull(activity.findViewById(R.id.swipeLayout1));
        waitLoaded(activity);
        assertEquals(2, list(activity).getAdapter().getCount());
        assertTrue(systemXml().contains(NEWER));

        // A kept copy that cannot be read makes the next refresh show "error:404", and the file is
        // removed through the shell.
        Files.write(new File("/system/etc/system.xml").toPath(), "broken".getBytes(StandardCharsets.UTF_8));
        pull(activity.findViewById(R.id.swipeLayout1));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("error:404", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Device.shellLog().contains("rm /system/etc/system.xml"));
    }

    @Test
    public void emptyCatalogueUnreachableServerAndNoNetwork() throws Exception {
        // The only entry is installed at the offered version, so the list is empty and the no_file
        // message is shown.
        Device.install(SAME, "V01.00 003", false);
        catalogue(1, apk(SAME, "V01.00 003", "same.apk"));
        Activity activity = open(MainActivity.class, R.id.bt2);
        TextView message = (TextView) activity.findViewById(R.id.neterror);
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.no_file), message.getText().toString());

        catalogue(2, apk(FRESH, "V01.00 001", "fresh.apk"));
        pull(activity.findViewById(R.id.swipeLayout1));
        waitLoaded(activity);
        assertEquals(1, list(activity).getAdapter().getCount());
        // Once the server file is deleted, a refresh empties the list even though a kept copy
        // exists.
        new File(Device.data, "detectApk.xml").delete();
        pull(activity.findViewById(R.id.swipeLayout1));
        waitLoaded(activity);
        assertEquals(0, list(activity).getAdapter().getCount());

        // A null active network makes the refresh show net_error in the same message view.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(activity.findViewById(R.id.swipeLayout1));
        waitLoaded(activity);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.net_error), message.getText().toString());
    }

    private static ShadowActivity.IntentForResult installer(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // getNext removes the intent, so a later call waits only for intents started after this
        // one.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void rowDownloadsThenInstallerAndAnInstalledAppLeavesTheList() throws Exception {
        Device.install(NEWER, "V01.00 001", false);
        catalogue(1, apk(NEWER, "V01.00 002", "newer.apk"), apk(FRESH, "V01.00 001", "fresh.apk"));
        // Device.apk builds a real package file for the server to return. The saved copy must
        // match it byte for byte.
        File served = Device.apk(new File(Device.data, "download/fresh.apk"), FRESH, "V01.00 001", "Fresh");
        Files.write(new File(Device.data, "download/newer.apk").toPath(), new byte[] {1, 2, 3});
        Activity activity = open(MainActivity.class, R.id.bt2);

        row(activity, "Name fresh.apk").findViewById(R.id.button).performClick();
        Dialog round = ShadowDialog.getLatestDialog();
        assertTrue(round.isShowing());
        assertTrue(round.findViewById(R.id.roundProgressBar1) != null);
        ShadowActivity.IntentForResult started = installer(activity);
        File saved = new File(MainActivity.DOWNLOAD, "fresh.apk");
        assertTrue(Device.requests().contains("GET /services/download/fresh.apk {}"));
        assertFalse(round.isShowing());
        // The installer is started for result with request code 999 and the package-archive MIME
        // type.
        assertEquals(999, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(Uri.fromFile(saved), started.intent.getData());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));
        // The app is installed before the result arrives, so the reload triggered by RESULT_OK
        // finds it and drops the row.
        Device.install(FRESH, "V01.00 001", false);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Device.settle(100);
        assertNull(row(activity, "Name fresh.apk"));
        assertEquals(1, list(activity).getAdapter().getCount());
        // One broadcast is sent, carrying 1, the same as the number of rows left.
        assertEquals(List.of(1), counts);

        // The installer left without installing: the row stays.
        row(activity, "Name newer.apk").findViewById(R.id.button).performClick();
        started = installer(activity);
        // A cancelled result neither removes the row nor sends a broadcast.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Device.settle(100);
        assertTrue(row(activity, "Name newer.apk") != null);
        assertEquals(List.of(1), counts);
    }

    @Test
    public void stopCancelsTheDownloadAndTargetsOutsideTheDownloadFolderAreRefused() throws Exception {
        // Three failure cases: a large download to stop, an index that climbs out of the download
        // folder, and a file the server does not have.
        catalogue(1, apk(FRESH, "V01.00 001", "fresh.apk"), apk(NEWER, "V01.00 001", "../escape.apk"), apk(SAME, "V01.00 001", "missing.apk"));
        new File(Device.data, "download").mkdirs();
        // 8 << 20 is 8,388,608 bytes, large enough that the download is still running when stop is
        // clicked.
        Files.write(new File(Device.data, "download/fresh.apk").toPath(), new byte[8 << 20]);
        Files.write(new File(Device.data, "escape.apk").toPath(), new byte[] {1, 2, 3});
        Activity activity = open(MainActivity.class, R.id.bt2);

        row(activity, "Name fresh.apk").findViewById(R.id.button).performClick();
        Dialog round = ShadowDialog.getLatestDialog();
        round.findViewById(R.id.stop).performClick();
        assertFalse(round.isShowing());
        // After stopping, no installer is started and no partial file is left in the download
        // folder.
        Device.settle(1000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(new File(MainActivity.DOWNLOAD, "fresh.apk").exists());

        for (String name : new String[] {"Name missing.apk", "Name ../escape.apk"}) {
            row(activity, name).findViewById(R.id.button).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The alert must also be showing. The previous iteration's dismissed alert is still
            // the latest one, so this waits for a new alert.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(activity.getString(R.string.down_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertFalse(progress.isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // The escaping index must not produce a file outside the download folder.
        assertFalse(new File("/mnt/sdcard/escape.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void systemPackageDownloadsThenMeetsTheRefusedBoardCheck() throws Exception {
        catalogue(1, apk("UpdateData_Kernel_20300101", "V01.00 004", "kernel.zip"));
        new File(Device.data, "download").mkdirs();
        Files.write(new File(Device.data, "download/kernel.zip").toPath(), new byte[] {'P', 'K', 5, 6});
        Activity activity = open(MainActivity.class, R.id.bt2);

        row(activity, "Kernel").findViewById(R.id.button).performClick();
        // ProgressDialog extends AlertDialog, so the download's progress dialog is excluded to
        // wait for the result alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.nocheck), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The file is saved under the package id plus ".zip", not under the server's file name.
        assertTrue(new File(MainActivity.DOWNLOAD, "UpdateData_Kernel_20300101.zip").exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The nocheck refusal starts no installer, and the row stays.
        assertTrue(row(activity, "Kernel") != null);
    }

    @Test
    public void systemPackageWithASpaceInItsNameReplacesItsLeftoverFileByAFolder() throws Exception {
        catalogue(1, apk("UpdateData_Touch Panel_20300101", "V01.00 004", "touch.zip"));
        new File(Device.data, "download").mkdirs();
        Files.write(new File(Device.data, "download/touch.zip").toPath(), new byte[] {'P', 'K', 5, 6});
        // A plain file sits at the folder path derived from an id that contains a space. The flow
        // must replace it with a directory.
        File leftover = new File(MainActivity.DOWNLOAD, "UpdateData_Touch Panel_20300101");
        Device.delete(leftover);
        leftover.getParentFile().mkdirs();
        Files.write(leftover.toPath(), new byte[] {1});
        Activity activity = open(MainActivity.class, R.id.bt2);

        row(activity, "Touch Panel").findViewById(R.id.button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(activity.getString(R.string.nocheck), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(leftover.isDirectory());
    }

    @Test
    public void selfUpdateDialogOkDownloadsCancelKeepsTheOfferedVersion() throws Exception {
        // Offered version 009 for the app's own package makes the load open a self-update dialog.
        catalogue(1, apk(SELF, "V01.00 009", "self.apk"));
        new File(Device.data, "download").mkdirs();
        Files.write(new File(Device.data, "download/self.apk").toPath(), new byte[] {1});
        Activity activity = open(MainActivity.class, R.id.bt2);

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_seflt), shadowOf(ask).getTitle().toString());
        assertEquals("Fixes self.apk", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK downloads self.apk and starts the installer for it.
        assertEquals(Uri.fromFile(new File(MainActivity.DOWNLOAD, "self.apk")), installer(activity).intent.getData());

        pull(activity.findViewById(R.id.swipeLayout1));
        // The refresh offers the update again, with a new dialog distinct from the first one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.settle(100);
        // Cancelling stores the offered version, "V01.00 009", as 9 under "self" in the APPVERSION
        // preferences.
        assertEquals(9, activity.getSharedPreferences("APPVERSION", Context.MODE_PRIVATE).getInt("self", -1));

        // The next start of the program (a new process) does not ask for version 9 again.
        setUpSingletons();
        ShadowAlertDialog.reset();
        Activity again = open(MainActivity.class, R.id.bt2);
        assertEquals(1, list(again).getAdapter().getCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mainAllActivityOnlineTabInstallResultReachesTheFragmentAndExitStopsTheDownload() throws Exception {
        catalogue(1, apk(FRESH, "V01.00 001", "fresh.apk"), apk(NEWER, "V01.00 001", "newer.apk"));
        new File(Device.data, "download").mkdirs();
        Files.write(new File(Device.data, "download/fresh.apk").toPath(), new byte[] {1});
        Files.write(new File(Device.data, "download/newer.apk").toPath(), new byte[4 << 20]);
        // MainALLActivity uses its own online button id but the same list and swipe ids.
        Activity activity = open(MainALLActivity.class, R.id.online);
        assertEquals(2, list(activity).getAdapter().getCount());

        row(activity, "Name fresh.apk").findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult started = installer(activity);
        Device.install(FRESH, "V01.00 001", false);
        // The result delivered to the activity reaches the online tab: the row goes and one
        // broadcast carries 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Device.settle(100);
        assertNull(row(activity, "Name fresh.apk"));
        assertEquals(List.of(1), counts);

        // the download is still under way when the user exits: the client's requests wait at a gate
        CountDownLatch gate = new CountDownLatch(1);
        // A single thread blocked on the gate makes every task the HTTP client submits queue
        // behind it.
        ExecutorService held = Executors.newSingleThreadExecutor();
        held.submit(() -> {
            gate.await();
            return null;
        });
        // asyncHttpClient is private, so reflection is needed to swap its thread pool.
        Field client = HttpUtils.class.getDeclaredField("asyncHttpClient");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(HttpUtils.init())).setThreadPool(held);
        row(activity, "Name newer.apk").findViewById(R.id.button).performClick();
        // Exit is clicked while the download request is still queued behind the gate.
        activity.findViewById(R.id.exitBtn).performClick();
        gate.countDown();
        // Opening the gate and settling lets the queued request run after exit. The test checks
        // that it leaves no saved file and starts no installer.
        Device.settle(1000);
        // shutdown refuses new tasks but lets queued ones finish.
        held.shutdown();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(new File(MainActivity.DOWNLOAD, "newer.apk").exists());
    }
}
