/*
 * Drives MainActivity's Local tab under Robolectric on a simulated device. Each test resets the
 * Device fixture and the ConTools singleton, writes packages and zips into the SD card's update
 * folder, and opens the screen through open(). It then reads rows, sent intents, dialogs and the
 * shell log. Rescans are started by the pull gesture in drag() and awaited through waitFor(),
 * which polls until the swipe layout stops refreshing. Other tests call ConTools, ZipCode, Unzip
 * and CommonUtil directly to check the system-zip and version rules behind the tab.
 */
package com.mireren.czm.applicationcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mireren.commtools.CommonUtil;
import com.mireren.czm.Tools.ConTools;
import com.mireren.czm.Tools.Unzip;
import com.mireren.update.code.CodeStatus;
import com.mireren.update.code.ZipCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's Local tab: the SD card's update folder, one install, system zips, one-key update. */
@RunWith(RobolectricTestRunner.class)
public class LocalTabTest {
    /**
     * The SD card update folder the tab scans; every package and zip the tests offer is written
     * here.
     */
    private static final File FOLDER = new File(ConTools.EXTSD_UPDATE);
    /**
     * Set by open() to the screen just built; drag(), pull() and the intent checks all read it, so
     * open() must run first.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The folder must exist before Device.apk or Files.write put files in it; mkdirs just
        // returns false when it is already there.
        FOLDER.mkdirs();
        // ConTools keeps its dialogs in a singleton: start each test with a fresh one.
        Field single = ConTools.class.getDeclaredField("mConTools");
        single.setAccessible(true);
        // Static fields take null as the target object, so this clears the private field through
        // reflection.
        single.set(null, null);
    }

    @After
    public void tearDown() {
        // Undoes Device.setUp() so the next test starts from its own device state.
        Device.tearDown();
    }

    @Test
    public void listShowsEachPackageWithVersionsAndStateAndPullRescans() throws Exception {
        // This application (V01.00 001 installed) offered newer, one package not installed, a text file.
        Device.apk(new File(FOLDER, "center.apk"), "com.mireren.czm.applicationcenter", "V01.00 005", "Center");
        Device.apk(new File(FOLDER, "beta.apk"), "com.example.beta", "V01.00 002", "Beta");
        Files.write(new File(FOLDER, "notes.txt").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        ListView list = open();

        // Three files but only two rows: the text file gets none, and only the two packages are
        // listed.
        assertEquals(2, list.getAdapter().getCount());
        View center = row(list, "Center");
        assertEquals("Installed: V01.00 001", text(center, R.id.version));
        assertEquals("Offered: V01.00 005", text(center, R.id.version2));
        assertEquals("(newer)", text(center, R.id.state));
        assertEquals("Update", text(center, R.id.update));
        // The row also shows an icon taken from the package.
        assertNotNull(((ImageView) center.findViewById(R.id.ig)).getDrawable());
        View beta = row(list, "Beta");
        // A package that is not installed still counts as newer, and its button reads Install
        // instead of Update.
        assertEquals("Installed: not installed", text(beta, R.id.version));
        assertEquals("(newer)", text(beta, R.id.state));
        assertEquals("Install", text(beta, R.id.update));
        // the scan keeps the system list: copied through the shell before the copy is removed
        assertTrue(new File("/system/etc/sysUpdate.xml").exists());
        List<String> shell = Device.shellLog();
        // indexOf gives -1 for a missing command, so the check below fails if the copy is missing
        // and also if the rm is missing or comes first, because copied must be at least 0 and
        // below the rm's index.
        int copied = shell.indexOf("cp /mnt/sdcard/sysUpdate.xml /system/etc/");
        assertTrue(shell.toString(), copied >= 0 && copied < shell.indexOf("rm /mnt/sdcard/sysUpdate.xml"));

        // A package added after the first scan shows only after pull() reruns it, so the count
        // goes from 2 to 3.
        Device.apk(new File(FOLDER, "gamma.apk"), "com.example.gamma", "V01.00 001", "Gamma");
        pull();
        assertEquals(3, list.getAdapter().getCount());

        // Emptying the folder and pulling again must drop every row.
        for (File file : FOLDER.listFiles()) {
            file.delete();
        }
        pull();
        // The extra settle lets the list lay out again before its children are counted.
        Device.settle(100);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, list.getChildCount()); // no old row stays on screen
    }

    @Test
    public void rowButtonSendsInstallerIntentAndReturnShowsInstalledVersion() throws Exception {
        File beta = Device.apk(new File(FOLDER, "beta.apk"), "com.example.beta", "V01.00 002", "Beta");
        ListView list = open();
        // The row button hands the file to the system installer instead of installing it itself.
        row(list, "Beta").findViewById(R.id.update).performClick();

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(998, sent.requestCode);
        assertEquals(Intent.ACTION_VIEW, sent.intent.getAction());
        assertEquals(Uri.fromFile(beta), sent.intent.getData());
        assertEquals("application/vnd.android.package-archive", sent.intent.getType());

        // The package is installed on the device before the result arrives, so the row rebuilt on
        // return reads the new version.
        Device.install("com.example.beta", "V01.00 002", false);
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        View row = row(list, "Beta");
        assertEquals("Installed: V01.00 002", text(row, R.id.version));
        // Equal installed and offered versions show (same), and the button goes back to Update.
        assertEquals("(same)", text(row, R.id.state));
        assertEquals("Update", text(row, R.id.update));
    }

    @Test
    public void systemZipIsRefusedOffTheBoardAndTheOtherRowsStillShow() throws Exception {
        File zip = new File(FOLDER, "UpdateData_A.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("update.xml"));
            // Platform is empty, so the zip names no board and ZipCode reports NotOurBoard.
            out.write("<systemconfig><Info Name=\"Sys\" Version=\"5\" Platform=\"\"/></systemconfig>"
                    .getBytes(StandardCharsets.UTF_8));
        }
        Device.apk(new File(FOLDER, "alpha.apk"), "com.example.alpha", "V01.00 005", "Alpha");
        ListView list = open();

        // Only alpha gets a row; the refused system zip adds none.
        assertEquals(1, list.getAdapter().getCount());
        row(list, "Alpha");
        // The refused zip is not unpacked under UPDATEPATH.
        assertFalse(new File(MainActivity.UPDATEPATH + "/UpdateData_A/update.xml").exists());
        CodeStatus status = new ZipCode().GetXmlCode(zip.getName());
        assertEquals(CodeStatus.Status.NotOurBoard, status.GetStatus());
        assertNull(status.GetCode());
        // sysDataZip also gives null for the same zip, so no system data is taken from it.
        assertNull(ConTools.init().sysDataZip(zip));
    }

    /** A File row of a system zip's update.xml for this Wlt-K2 (date code 4215C) and its Android. */
    private static String systemFile(String name, String destPlace) {
        // OsVersionSupport is the first character of the running release: for example, "7.1.2"
        // gives "7". This makes the row match the Android the test runs on.
        return "<File SourceFileName=\"" + name + "\" SourceFileDetail=\"\" Type=\"file\" DestPlace=\"" + destPlace
                + "\" Right=\"none\" Own=\"none\" NeedToPreinstall=\"false\" OsVersionSupport=\""
                + Build.VERSION.RELEASE.charAt(0) + "\"><Device Version=\"Wlt-K2\" User=\"all\""
                + " CanUseStartDate=\"3201A\" CanUseEndDate=\"5231L\"/></File>";
    }

    @Test
    public void systemFileUpdateAndUnzipReportTheirFailures() throws Exception {
        // Sets the board brand that the File rows below are checked against.
        ShadowBuild.setBrand("Wlt-K2-4215C");
        File zip = new File("/mnt/sdcard/UpdateData_T.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"a.bin", "b.bin"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry holds its own name as bytes, so the copied file's content can be
                // checked against it.
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        File dir = new File("/mnt/sdcard/UpdateData_T");
        dir.mkdirs();
        new File("/mnt/sdcard/dest").mkdirs();
        // A kept system list with another Info entry is already on the device before the update
        // writes to it.
        File kept = new File("/system/etc/sysUpdate.xml");
        Files.write(kept.toPath(), "<systemconfig XmlVersion=\"1\"><Info Name=\"Other\" Version=\"1\" DetailCn=\"c\" DetailEn=\"e\" path=\"p\"/></systemconfig>"
                .getBytes(StandardCharsets.UTF_8));
        File xml = new File(dir, "update.xml");
        String info = "<systemconfig><Info Name=\"Sys T\" Version=\"2\" DetailCn=\"c\" DetailEn=\"e\" path=\"p\">";
        // a.bin's folder is not there, so its copy fails; b.bin's copy succeeds after it
        Files.write(xml.toPath(), (info + systemFile("a.bin", "/mnt/sdcard/none/") + systemFile("b.bin", "/mnt/sdcard/dest/")
                + "</Info></systemconfig>").getBytes(StandardCharsets.UTF_8));
        // "404" is returned because one of the two copies failed, even though b.bin still copied
        // after it.
        assertEquals("404", ConTools.init().UpdateSystemFile(zip.getPath(), dir.getPath()));

        Files.write(xml.toPath(), (info + systemFile("b.bin", "/mnt/sdcard/dest/") + "</Info></systemconfig>")
                .getBytes(StandardCharsets.UTF_8));
        // With only b.bin listed, the update returns "0" and the file lands in the destination
        // folder with its zip content.
        assertEquals("0", ConTools.init().UpdateSystemFile(zip.getPath(), dir.getPath()));
        assertEquals("b.bin", new String(Files.readAllBytes(new File("/mnt/sdcard/dest/b.bin").toPath()), StandardCharsets.UTF_8));
        // then a zip that is gone: no success left over from the update before
        assertEquals("", ConTools.init().UpdateSystemFile("/mnt/sdcard/Gone.zip", dir.getPath()));
        // an Info without its details: the file is there, but writing the kept list throws
        Files.write(xml.toPath(), ("<systemconfig><Info Name=\"Sys T\" Version=\"3\">" + systemFile("b.bin", "/mnt/sdcard/dest/")
                + "</Info></systemconfig>").getBytes(StandardCharsets.UTF_8));
        assertEquals("", ConTools.init().UpdateSystemFile(zip.getPath(), dir.getPath()));
        kept.delete();

        File broken = new File("/mnt/sdcard/UpdateData_B.zip");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // Unzip reports false on a file that is not a zip archive, rather than throwing.
        assertFalse(Unzip.Unzip(broken.getPath(), "/mnt/sdcard/UpdateData_B", "update.xml", null));
    }

    @Test
    public void oneKeyInstallsEachNewerPackageThroughTheShellThenReloads() throws Exception {
        // Alpha is installed older (003 under 005), gamma newer (007 over 005) and beta not at
        // all, so two packages are due: alpha and beta.
        Device.install("com.example.alpha", "V01.00 003", false);
        Device.install("com.example.gamma", "V01.00 007", false);
        Device.apk(new File(FOLDER, "alpha.apk"), "com.example.alpha", "V01.00 005", "Alpha");
        Device.apk(new File(FOLDER, "gamma.apk"), "com.example.gamma", "V01.00 005", "Gamma");
        Device.apk(new File(FOLDER, "beta.apk"), "com.example.beta", "V01.00 002", "Beta");
        ListView list = open();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        activity.findViewById(R.id.all).performClick();
        // This is the first dialog shown after the click; the progress dialog that follows
        // replaces it as the latest one.
        Dialog spinner = ShadowDialog.getLatestDialog();

        // The dialog counts the packages sent to the shell: never ahead of them, the older one uncounted.
        for (int i = 0; i < 300 && (ShadowDialog.getLatestDialog() == spinner
                || ShadowDialog.getLatestDialog().isShowing() || swipe.isRefreshing()); i++) {
            Device.settle(20);
            if (ShadowDialog.getLatestDialog() != spinner) {
                ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
                // The maximum is the two due packages; progress may lag behind the pm commands
                // already logged but never exceed them.
                assertEquals(2, progress.getMax());
                assertTrue(progress.getProgress() <= pmCommands().size());
            }
        }
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing() || swipe.isRefreshing());
        assertEquals(2, progress.getProgress());
        // Order is not asserted, since the commands are compared as sets; gamma, older on the
        // card, gets no pm install.
        assertEquals(new HashSet<>(Arrays.asList("pm install -r '" + FOLDER + "/alpha.apk'",
                "pm install -r '" + FOLDER + "/beta.apk'")), new HashSet<>(pmCommands()));
        // After the reload, all three packages on the card still have rows.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void oneKeyWithNothingNewerShowsAlreadyNewest() throws Exception {
        // The only package on the card is older than the installed one, so nothing is due.
        Device.install("com.example.gamma", "V01.00 007", false);
        Device.apk(new File(FOLDER, "gamma.apk"), "com.example.gamma", "V01.00 005", "Gamma");
        open();
        activity.findViewById(R.id.all).performClick();

        // ProgressDialog extends AlertDialog, so it is excluded here to catch only the plain
        // message dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.update_toast), shadowOf(dialog).getMessage().toString());
        // No package was sent to pm install.
        assertTrue(pmCommands().isEmpty());
    }

    @Test
    public void leavingTheScreenWhileItScansOrUpdatesStopsNoThread() throws Exception {
        Device.apk(new File(FOLDER, "beta.apk"), "com.example.beta", "V01.00 002", "Beta");
        List<Throwable> crashes = new ArrayList<>();
        // Any exception escaping on any thread is recorded in crashes instead of reaching the
        // previous handler, which the finally block puts back.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // left right after a pull, before the rescan has looked at the folder
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
            // drag() leaves the rescan running; the screen is torn down before it finishes, and
            // the settle then gives the work time to run out.
            open(screen);
            drag();
            screen.pause().stop().destroy();
            Device.settle(1500);
            // left while the one-key update installs
            screen = Robolectric.buildActivity(MainActivity.class);
            open(screen);
            // The second screen is destroyed once the first pm command is logged, while the
            // install loop is still going.
            activity.findViewById(R.id.all).performClick();
            waitFor(() -> !pmCommands().isEmpty());
            screen.pause().stop().destroy();
            Device.settle(2000);
            // The crash list becomes the failure message if it is not empty.
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void versionsCompareByTheirTrailingNumber() {
        CommonUtil util = CommonUtil.getInstance();
        // Pairs are (installed, offered). The result is 0 when the second's trailing number is
        // larger and 2 when the first's is larger. It is 1 for equal numbers with a different
        // prefix, and -1 for null or a string not in this form.
        assertEquals(0, util.isWltVersionNew("V01.00 003", "V01.00 005"));
        assertEquals(0, util.isWltVersionNew("V01.00 000", "V01.00 001"));
        // 99 against 100 gives 0, so the trailing parts compare as integers, not as text where
        // "99" would sort after "100".
        assertEquals(0, util.isWltVersionNew("V01.00 99", "V01.00 100"));
        assertEquals(1, util.isWltVersionNew("V01.00 005", "V02.00 005"));
        assertEquals(2, util.isWltVersionNew("V01.00 010", "V01.00 009"));
        assertEquals(-1, util.isWltVersionNew(null, "V01.00 001"));
        assertEquals(-1, util.isWltVersionNew("V01.00 001", "beta"));
    }

    private static List<String> pmCommands() throws Exception {
        List<String> pm = new ArrayList<>();
        // Keeps only the shell lines starting with "pm ", in the order they were logged.
        for (String line : Device.shellLog()) {
            if (line.startsWith("pm ")) {
                pm.add(line);
            }
        }
        return pm;
    }

    private ListView open() throws Exception {
        return open(Robolectric.buildActivity(MainActivity.class));
    }

    private ListView open(ActivityController<MainActivity> screen) throws Exception {
        // setup() creates, starts and resumes the screen; the wait below then lets its first scan
        // end.
        activity = screen.setup().get();
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        // The tests take the end of refreshing as the end of the scan.
        waitFor(() -> !swipe.isRefreshing());
        return activity.findViewById(R.id.listview);
    }

    private void pull() throws Exception {
        drag();
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        waitFor(() -> !swipe.isRefreshing());
    }

    /** The pull gesture alone: the list starts its rescan. */
    private void drag() {
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeLayout);
        long t = SystemClock.uptimeMillis();
        // All four events share one timestamp at the horizontal middle; y goes 10, 60, 300 and is
        // released at 300, a pull of 290 pixels.
        float x = swipe.getWidth() / 2f;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            MotionEvent event = MotionEvent.obtain(t, t, step[0], x, step[1], 0);
            swipe.dispatchTouchEvent(event);
            event.recycle();
        }
        // The pull must have started a refresh; otherwise the gesture did not trigger a rescan.
        assertTrue(swipe.isRefreshing());
    }

    private static View row(ListView list, String name) throws Exception {
        // Only children on screen are searched, not every adapter item, so the list is settled
        // first.
        Device.settle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.txname))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries up to 200 times with Device.settle(100) between tries, then asserts the condition
        // once more so a timeout fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Device.settle(100);
        }
        assertTrue(condition.call());
    }
}
