/*
 * Drives MainALLActivity's system update tab against the local HTTP server whose data folder is
 * Device.data. Each test writes that folder's sysUpdate.xml catalogue, opens the tab through
 * openTab, and reads the list back through rows and names. info builds one catalogue entry whose
 * platform, type, device, user, serial and date window each take part in the tab's device match;
 * fits sets all of them so the entry is offered. Completion is found by polling: waitFor settles
 * threads and the main looper in 50 ms steps, and answered counts the catalogue POSTs in
 * requests.log and checks that no progress dialog is left. KEPT is removed around every test, so
 * the tab must create it again.
 */
package com.mireren.czm.applicationcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.autolistview.widget.AutoListView;
import com.mireren.tools.Unzip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainALLActivity's third tab: the server's system packages (sysUpdate.xml), the install from the
 * server up to the board-bound code check, the local UpdateData zip and the kept sysUpdate.xml.
 * The device is a "Wlt-K2" of user "wlt" whose brand date code 4215C reads 2024-03-15.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemUpdateTabTest {
    /**
     * The kept catalogue on the device. Entries whose version is not above the kept one are not
     * listed, and the tab creates this file from the app's asset when it is missing.
     */
    private static final String KEPT = "/system/etc/sysUpdate.xml";
    /**
     * Used as both ends of every fitting entry's date window, and it encloses the brand date code
     * set in setUp.
     */
    private static final String WINDOW = "3201A 5231L"; // 2023-01-01 .. 2025-12-31

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        new File(KEPT).delete(); // /system outlives the tests when it was there before
        // The brand supplies the model Wlt-K2, which is compared with Platform and Device Version,
        // and the date code 4215C, which is compared with the window.
        ShadowBuild.setBrand("Wlt-K2-4215C");
        // Build.USER is a static final field, so it is set by reflection. "wlt" is what the
        // "abc,wlt" type list and the User="wlt" entry match.
        ReflectionHelpers.setStaticField(Build.class, "USER", "wlt");
    }

    @After
    public void tearDown() {
        new File(KEPT).delete();
        Device.tearDown();
    }

    /** An Info row of the catalogue: Type/Platform, one File with one Device (version, user, window). */
    private static String info(String name, int version, String type, String platform, String device,
            String user, String window) {
        // The window must be two codes separated by one space; a window without a space throws
        // ArrayIndexOutOfBoundsException at dates[1].
        String[] dates = window.split(" ");
        // The download path is the name with spaces removed, so "Patch Fits" becomes
        // PatchFits.zip, which the install tests serve from download/PatchFits.zip. The size of
        // 1048576 bytes is shown as "1.00M". The serial number is empty unless a test replaces it.
        return "<Info Name=\"" + name + "\" Version=\"" + version + "\" DetailCn=\"c\" DetailEn=\"About " + name
                + "\" Type=\"" + type + "\" Platform=\"" + platform + "\" SerialNumber=\"\" path=\""
                + "http://www.update-server.example/services/download/" + name.replace(" ", "") + ".zip\" size=\"1048576\">"
                + "<File SourceFileName=\"a.bin\" SourceFileDetail=\"\" Type=\"file\" DestPlace=\"/system/bin/\""
                + " Right=\"755\" Own=\"root:root\" NeedToPreinstall=\"false\"><Device Version=\"" + device
                + "\" User=\"" + user + "\" CanUseStartDate=\"" + dates[0] + "\" CanUseEndDate=\"" + dates[1]
                + "\"/></File></Info>";
    }

    private static String fits(String name, int version) {
        return info(name, version, "all", "Wlt-K2", "Wlt-K2", "all", WINDOW);
    }

    private static void write(File file, String infos) throws Exception {
        // Creates the parent folders, so KEPT's /system/etc and temp files work alike; mkdirs
        // returning false for an existing folder is ignored.
        file.getParentFile().mkdirs();
        // The header always declares XmlVersion 5 and NumOfFile 1, whatever the number of entries.
        // An empty infos string gives a catalogue with no entries.
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><systemconfig XmlVersion=\"5\""
                + " UpdateTime=\"1\" NumOfFile=\"1\">" + infos + "</systemconfig>").getBytes(StandardCharsets.UTF_8));
    }

    private static void zip(File file, String entry, String text) throws Exception {
        file.getParentFile().mkdirs();
        // Closing the stream writes the zip's central directory. Without it the archive would not
        // open.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // At most 200 rounds of 50 ms, about ten seconds, and it ends early once the condition
        // holds. The final assert reports `what` when it timed out.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Device.settle(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Each tab open and each pull sends one catalogue POST. Because requests.log lives in this
     * test's own data folder, the count starts at zero.
     */
    private static int posts() throws Exception {
        int n = 0;
        for (String line : Device.requests()) {
            n += line.startsWith("POST /services/sysUpdate.xml") ? 1 : 0;
        }
        return n;
    }

    /**
     * ShadowDialog keeps every dialog shown so far, so closed ones are skipped by the isShowing
     * check.
     */
    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts as answered once at least `posts` catalogue POSTs are logged and no progress dialog
     * is still up. A failed log read counts as not yet.
     */
    private static boolean answered(int posts) {
        try {
            return posts() >= posts && !progressShowing();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * String.valueOf turns a null message into "null", so a dialog without a message does not
     * match a real text. Returns the first match, or null.
     */
    private static AlertDialog alertWith(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Opens MainALLActivity, taps its system update tab and waits for the server's answer. */
    private static SystemUpdateFragment openTab() throws Exception {
        // Taking the baseline first lets a test open the tab twice: each open waits for exactly
        // one more POST than before.
        int before = posts();
        Activity activity = Robolectric.buildActivity(MainALLActivity.class).setup().get();
        // Lets the activity's startup work run before the tab is tapped.
        Device.settle(100);
        activity.findViewById(R.id.sysupdate).performClick();
        waitFor("the server answered", () -> answered(before + 1));
        // Returns the visible SystemUpdateFragment, or fails when the tap did not show it.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof SystemUpdateFragment && fragment.isVisible()) {
                return (SystemUpdateFragment) fragment;
            }
        }
        throw new AssertionError("system update tab not shown");
    }

    private static AutoListView list(SystemUpdateFragment tab) {
        return (AutoListView) tab.getView().findViewById(R.id.listView1);
    }

    /** The rows under the header as the list shows them: name | detail | size. */
    private static List<String> rows(SystemUpdateFragment tab) {
        AutoListView list = list(tab);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Adapter positions include the header and footer views, so data rows run from
        // getHeaderViewsCount() up to the count minus the footers. With one header and no footer,
        // three entries give positions 1 to 3. Passing a null convertView inflates every row
        // fresh.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.textView1) + " | " + text(row, R.id.textView2) + " | " + text(row, R.id.size));
        }
        return rows;
    }

    private static List<String> names(SystemUpdateFragment tab) {
        List<String> names = new ArrayList<>();
        for (String row : rows(tab)) {
            // split takes a regex, so the bar is escaped; the name is the first column.
            names.add(row.split(" \\| ")[0]);
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String header(SystemUpdateFragment tab) {
        // Position 0 is the pull-to-refresh header, a TextView whose text follows the refresh
        // state.
        return ((TextView) list(tab).getAdapter().getView(0, null, list(tab))).getText().toString();
    }

    /** Pulls the list down from its top past the header and lets go, as a finger would. */
    private static void pull(SystemUpdateFragment tab) {
        AutoListView list = list(tab);
        long t = SystemClock.uptimeMillis();
        // 200 dp turned into pixels, so the drag covers the same distance at any density; at
        // density 1.0 it is 200 px.
        float far = 200 * list.getResources().getDisplayMetrics().density;
        // DOWN at the list's top, MOVE 50 ms later to `far`, then UP there after another 50 ms.
        // All three share downTime t, so the list sees one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, far, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, far, 0));
    }

    @Test
    public void serverListShowsTheFittingPackagesOnOpenAndOnPull() throws Exception {
        File catalogue = new File(Device.data, "sysUpdate.xml");
        // Of the three entries, only Patch Fits matches: "For A6" names another platform, and
        // "Next Year" has a window after the brand date.
        String otherBrand = info("For A6", 2, "all", "Wlt-A6", "Wlt-A6", "all", WINDOW);
        String outOfWindow = info("Next Year", 2, "all", "Wlt-K2", "Wlt-K2", "all", "5101A 6101A");
        write(catalogue, otherBrand + outOfWindow + fits("Patch Fits", 2));

        SystemUpdateFragment tab = openTab();
        assertEquals(Arrays.asList("Patch Fits | About Patch Fits | 1.00M"), rows(tab));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.warning_text).getVisibility());
        // The first request logged in this test is the tab's catalogue POST, whose updateinfo form
        // field holds JSON that starts with DeviceId.
        assertTrue(Device.requests().get(0).contains("updateinfo={\"DeviceId\":"));

        // The catalogue is changed before the pull, so Patch Two shows that the pull asks the
        // server again.
        write(catalogue, otherBrand + outOfWindow + fits("Patch Fits", 2) + fits("Patch Two", 1));
        pull(tab);
        // Read right after the gesture, with nothing settled yet, so the header still shows the
        // refreshing state.
        assertEquals("Refreshing…", header(tab));
        // answered(2): the open sent the first POST and the pull the second.
        waitFor("the pull asked the server", () -> answered(2) && "Pull down to refresh".equals(header(tab)));
        assertEquals(Arrays.asList("Patch Fits", "Patch Two"), names(tab));
    }

    @Test
    public void nothingOfferedOrNoNetworkShowsTheWarningAndEndsTheRefresh() throws Exception {
        // The only entry is for another platform, so the list stays empty and the warning shows.
        write(new File(Device.data, "sysUpdate.xml"), info("For A6", 2, "all", "Wlt-A6", "Wlt-A6", "all", WINDOW));
        SystemUpdateFragment tab = openTab();
        assertEquals(new ArrayList<String>(), names(tab));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.warning_text).getVisibility());

        // no network, and the server has no catalogue (it answers 404)
        new File(Device.data, "sysUpdate.xml").delete();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The tab still sends its POST without an active network, and the server answers 404
        // because the catalogue is gone.
        tab = openTab();
        assertNotNull("network-error dialog", alertWith(app.getString(R.string.network_error)));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.warning_text).getVisibility());
        pull(tab);
        // tab is reassigned above, so the lambda needs this effectively final copy.
        SystemUpdateFragment pulled = tab;
        // answered(3): one POST for each of the two opens, plus one for the pull.
        waitFor("the refresh ended", () -> answered(3) && "Pull down to refresh".equals(header(pulled)));
        assertEquals(new ArrayList<String>(), names(tab));
    }

    @Test
    public void installFromTheServerDownloadsThenTheBoardCheckRefuses() throws Exception {
        write(new File(Device.data, "sysUpdate.xml"), fits("Patch Fits", 2));
        zip(new File(Device.data, "download/PatchFits.zip"), "update.xml", "<systemconfig/>");
        SystemUpdateFragment tab = openTab();
        AutoListView list = list(tab);

        // Position 1 is the first row after the header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Patch Fits", shadowOf(ask).getTitle().toString());
        assertEquals(tab.getString(R.string.updatesys), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle(50);
        Dialog round = null;
        // The download dialog is the one holding roundProgressBar1; the loop keeps the last one
        // found.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            round = dialog.findViewById(R.id.roundProgressBar1) != null ? dialog : round;
        }
        assertNotNull("round progress dialog", round);

        String reboot = tab.getString(R.string.reboot_dialog_text);
        // The install has ended once the reboot text is shown and no progress dialog is left.
        waitFor("the install ended", () -> alertWith(reboot) != null && !progressShowing());
        assertFalse(round.isShowing());
        assertEquals(tab.getString(R.string.reboot_dialog_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server logs each request as method, path and form map; a GET has an empty form,
        // hence "{}".
        assertTrue(Device.requests().contains("GET /services/download/PatchFits.zip {}"));
        assertTrue(new File("/mnt/sdcard/.ipcUpdate/PatchFits.zip").isFile());
        // The zip was saved but not unpacked, because the board check refused it before
        // extraction.
        assertFalse("nothing unzipped", new File("/mnt/sdcard/.ipcUpdate/PatchFits/update.xml").exists());
        int keptWrites = 0;
        for (String command : Device.shellLog()) {
            // Neither a copy nor a reboot reached the shell.
            assertFalse(command, command.startsWith("cp ") || command.equals("reboot"));
            // Exactly one move into KEPT: the one that created it from the asset when the tab
            // opened.
            keptWrites += command.equals("busybox mv /mnt/sdcard/sysUpdate.xml " + KEPT) ? 1 : 0;
        }
        assertEquals("only the kept file's creation from the asset", 1, keptWrites);
        // the list is still there and answers a tap
        assertEquals(Arrays.asList("Patch Fits"), names(tab));
        // After the refusal, the list still answers a tap with the confirm dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Patch Fits", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aDownloadThatCannotBeSavedOrABrokenZipIsNoSuccess() throws Exception {
        write(new File(Device.data, "sysUpdate.xml"), fits("Patch Fits", 2));
        zip(new File(Device.data, "download/PatchFits.zip"), "update.xml", "<systemconfig/>");
        new File("/mnt/sdcard/.ipcUpdate/PatchFits.zip").mkdirs(); // a folder in the way: the file cannot be written
        SystemUpdateFragment tab = openTab();
        AutoListView list = list(tab);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle(50);
        Dialog round = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            round = dialog.findViewById(R.id.roundProgressBar1) != null ? dialog : round;
        }
        Dialog download = round;
        // Once the download dialog closes, one more second gives any follow-up install time to
        // show before the tests check that none did.
        waitFor("the download ended", () -> !download.isShowing());
        Device.settle(1000);
        assertTrue(Device.requests().contains("GET /services/download/PatchFits.zip {}"));
        assertNull("no install after a failed save", alertWith(tab.getString(R.string.reboot_dialog_text)));
        assertFalse(progressShowing());

        File broken = new File("/mnt/sdcard/.ipcUpdate/Broken.zip");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // Unzip on a file that is not a zip returns false and creates no update.xml.
        assertFalse(Unzip.Unzip(broken.getPath(), "/mnt/sdcard/.ipcUpdate/Broken", "update.xml", null));
        assertFalse(new File("/mnt/sdcard/.ipcUpdate/Broken/update.xml").exists());
    }

    @Test
    public void localUpdateZipIsRefusedAtOpenAndNotOffered() throws Exception {
        // An empty server catalogue, so only the local UpdateData zip could offer anything.
        write(new File(Device.data, "sysUpdate.xml"), "");
        File local = new File("/mnt/external_sd/update/UpdateData_K2.zip");
        // write builds the inner catalogue text in a temp file, which then becomes the zip's
        // update.xml entry.
        File inner = Files.createTempFile("update", ".xml").toFile();
        write(inner, fits("Local Patch", 9));
        zip(local, "update.xml", new String(Files.readAllBytes(inner.toPath()), StandardCharsets.UTF_8));
        inner.delete();

        SystemUpdateFragment tab = openTab();
        // mSysError is read by reflection; it turns 1 once the board check has refused the local
        // zip.
        waitFor("the board check answered", () -> ReflectionHelpers.<Integer>getField(tab, "mSysError") == 1);
        Device.settle(200);
        // The refusal leaves the top area hidden, extracts nothing under .update1, keeps the zip
        // in place, and shows no update alert.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.topreal).getVisibility());
        assertFalse(new File("/mnt/sdcard/.update1/UpdateData/UpdateData_K2/update.xml").exists());
        assertTrue(local.isFile());
        assertEquals(null, alertWith(tab.getString(R.string.update_toast)));
    }

    @Test
    public void keptSysUpdateXmlComesFromTheAssetAndItsVersionIsSent() throws Exception {
        write(new File(Device.data, "sysUpdate.xml"), fits("Patch Fits", 2));
        // setUp removed KEPT, so the tab has to create it.
        assertFalse(new File(KEPT).exists());
        openTab();
        // The path is relative to the working directory the tests run from.
        String asset = new String(Files.readAllBytes(new File("src/main/assets/sysUpdate.xml").toPath()), StandardCharsets.UTF_8);
        // Read failures count as not yet, because the file may not exist when the poll starts.
        waitFor("the kept file made from the asset", () -> {
            try {
                return asset.equals(new String(Files.readAllBytes(new File(KEPT).toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(Device.shellLog().contains("busybox mv /mnt/sdcard/sysUpdate.xml " + KEPT));

        // The second open reads the kept file, so its POST, the last request, carries the kept
        // XmlVersion "1" and not the server catalogue's 5.
        openTab();
        List<String> requests = Device.requests();
        assertTrue(requests.get(requests.size() - 1).contains("\"XmlVersion\":\"1\""));
    }

    @Test
    public void deviceMatchNeedsPlatformTypeSerialAndTheFilesDevice() throws Exception {
        // Each entry differs from fits in one field. "Type Listed" passes because its type list
        // contains the user, and "Device User" because its user equals Build.USER. A different
        // platform, type, device or user, or a non-empty serial, drops the others.
        write(new File(Device.data, "sysUpdate.xml"),
                info("Other Platform", 1, "all", "Wlt-A6", "Wlt-K2", "all", WINDOW)
                + info("Other Type", 1, "intelbras", "Wlt-K2", "Wlt-K2", "all", WINDOW)
                + info("Type Listed", 1, "abc,wlt", "Wlt-K2", "Wlt-K2", "all", WINDOW)
                + info("Other Device", 1, "all", "Wlt-K2", "Wlt-K5", "all", WINDOW)
                + info("Other User", 1, "all", "Wlt-K2", "Wlt-K2", "abc", WINDOW)
                + info("Device User", 1, "all", "Wlt-K2", "Wlt-K2", "wlt", WINDOW)
                + info("Other Serial", 1, "all", "Wlt-K2", "Wlt-K2", "all", WINDOW).replace("SerialNumber=\"\"", "SerialNumber=\"SN42\""));
        assertEquals(Arrays.asList("Type Listed", "Device User"), names(openTab()));
    }

    @Test
    public void dateWindowIsStrictlyAroundTheBrandsDateCode() throws Exception {
        // Windows that start or end exactly on 4215C are dropped, so both ends are strict. "Not
        // Yet" and "Expired" lie outside the window, the four-character start code of "Short Code"
        // is refused, and only "Around Today" encloses the date.
        write(new File(Device.data, "sysUpdate.xml"),
                info("Starts Today", 1, "all", "Wlt-K2", "Wlt-K2", "all", "4215C 5231L")
                + info("Ends Today", 1, "all", "Wlt-K2", "Wlt-K2", "all", "3201A 4215C")
                + info("Not Yet", 1, "all", "Wlt-K2", "Wlt-K2", "all", "4201F 5201A")
                + info("Expired", 1, "all", "Wlt-K2", "Wlt-K2", "all", "3201A 4201A")
                + info("Short Code", 1, "all", "Wlt-K2", "Wlt-K2", "all", "201A 5231L")
                + info("Around Today", 1, "all", "Wlt-K2", "Wlt-K2", "all", "4214C 4216C"));
        assertEquals(Arrays.asList("Around Today"), names(openTab()));
    }

    @Test
    public void onlyVersionsNewerThanTheKeptOnesAreListedNewNamesFirst() throws Exception {
        // Kept: A 2, B 5, D 4, E 9. Served: A 3 newer, B 5 equal and dropped, D 3 older and
        // dropped, E 10 newer, which shows the compare is numeric because the text "10" sorts
        // before "9", and C 1, which is not kept. The expected order puts C first, then A and E in
        // catalogue order.
        write(new File(KEPT), fits("Patch A", 2) + fits("Patch B", 5) + fits("Patch D", 4) + fits("Patch E", 9));
        write(new File(Device.data, "sysUpdate.xml"),
                fits("Patch A", 3) + fits("Patch B", 5) + fits("Patch D", 3) + fits("Patch E", 10) + fits("Patch C", 1));
        assertEquals(Arrays.asList("Patch C", "Patch A", "Patch E"), names(openTab()));
    }
}
