/*
 * Exercises the Local tab of MainALLActivity under Robolectric, with its update folder filled with
 * package files by pkg and folder and installed versions set through Device. open builds the
 * activity, then polls through await until the scan's progress dialog has closed and the list
 * holds the expected row count. tap, ok and the key-event calls drive the row dialogs.
 * assertInstaller and assertSystemUpdateAppStarted then check which intent the screen sent, while
 * Device.shellLog shows the shell commands it ran. ToastDialog.toastDialog is a static field that
 * several tests inspect, so setUp clears it before each test.
 */
package com.mireren.czm.applicationcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mireren.czm.FatherView.RoundProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Local tab of MainALLActivity (LocalFragment2): the update folder's packages on the SD card. */
@RunWith(RobolectricTestRunner.class)
public class LocalTab2Test {
    /**
     * Folder the scan reads; tests fill it before calling open.
     */
    private static final File FOLDER = new File("/mnt/extsd/update");
    /**
     * Scanned packages are copied here, and every installer Uri and pm install path the tests
     * expect points into this folder rather than FOLDER.
     */
    private static final String COPIES = "/mnt/sdcard/.update1/";
    private static final String SYSTEM_UPDATE = "com.mireren.system.update";
    /**
     * Starting modification time in milliseconds; pkg pre-decrements it by 1000, so the first
     * package added gets 1_599_999_999_000 and each later one is a second older.
     */
    private long time = 1_600_000_000_000L;

    interface Condition {
        /**
         * May throw, so lambdas can read reflected fields or the file system directly.
         */
        boolean holds() throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Cleared so that checks on the static dialog only see one shown during the current test.
        ToastDialog.toastDialog = null;
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    private static void await(Condition condition) throws Exception {
        // Gives up after 300 rounds of Device.settle(50); the final assertTrue then fails the test
        // instead of letting a timeout pass silently.
        for (int i = 0; i < 300 && !condition.holds(); i++) {
            Device.settle(50);
        }
        assertTrue(condition.holds());
    }

    /** Adds a package to the update folder; each one added is older than the one before. */
    private void pkg(String name, String pkg, String version, String label) throws Exception {
        // The order in which tests call pkg is the order they expect the rows to be listed.
        Device.apk(new File(FOLDER, name), pkg, version, label).setLastModified(time -= 1000);
    }

    /** Two packages (Alpha installed at V01.00 001), a protected .tlw package and another file. */
    private void folder() throws Exception {
        // Alpha is installed at an older version, so its row shows two different versions.
        pkg("alpha.apk", "com.test.alpha", "V01.00 002", "Alpha");
        // Beta is never installed, so its row shows V00.00 000 as the installed version.
        pkg("beta.apk", "com.test.beta", "V01.00 003", "Beta");
        // Four files in all, but only the two apks become rows and get copied; the scan's maximum
        // still counts all four.
        Files.write(new File(FOLDER, "gamma.tlw").toPath(), new byte[] {1, 2, 3, 4});
        Files.write(new File(FOLDER, "notes.txt").toPath(), "notes".getBytes());
        Device.install("com.test.alpha", "V01.00 001", false);
    }

    private static ProgressDialog scan(Activity activity) {
        // Reads the private m_pDialog field of the fragment in R.id.content by reflection, so
        // renaming that field breaks every test that scans.
        return ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.content), "m_pDialog");
    }

    /** Opens the screen and waits until the scan has listed the given number of rows. */
    private static ListView open(int rows) throws Exception {
        // setup() runs create through visible, so the scan has already started by the next line.
        final Activity activity = Robolectric.buildActivity(MainALLActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.listView1);
        // Checked before waiting, which proves the dialog is shown while the scan runs and not
        // only afterwards.
        assertTrue(scan(activity).isShowing());
        await(() -> list.getAdapter().getCount() == rows && !scan(activity).isShowing());
        return list;
    }

    private static String[] row(ListView list, int position) {
        // Passing a null convertView makes the adapter inflate a fresh row, so the texts come from
        // the current data.
        View view = list.getAdapter().getView(position, null, list);
        String[] texts = new String[3];
        // In the tests these hold the label, the installed version and the version in the folder,
        // in that order.
        int[] ids = {R.id.textView1, R.id.textView2, R.id.textView3};
        for (int i = 0; i < 3; i++) {
            texts[i] = ((TextView) view.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    private static AlertDialog tap(ListView list, int position) throws Exception {
        // The view is null and the id equals the position; the screen's handler only receives
        // these values.
        list.performItemClick(null, position, position);
        // Lets the click handler's posted work run before the latest dialog is read.
        Device.settle(50);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle(50);
    }

    private static Activity activity(ListView list) {
        return (Activity) list.getContext();
    }

    private static void assertInstaller(ListView list, String path) throws Exception {
        ShadowActivity shadow = shadowOf(activity(list));
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // 998 is the request code the screen is expected to pass with the installer intent.
        assertEquals(998, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(Uri.fromFile(new File(path)), started.intent.getData());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        // The same intent also heads the plain started-activity queue; reading it here consumes
        // it, so later peeks in the same test see only newer starts.
        assertEquals(started.intent, shadow.getNextStartedActivity());
    }

    private static void assertSystemUpdateAppStarted(ListView list) throws Exception {
        ShadowActivity shadow = shadowOf(activity(list));
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(SYSTEM_UPDATE, started.getComponent().getPackageName());
        assertEquals(SYSTEM_UPDATE + ".MainActivity", started.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(1, started.getIntExtra("IsSystemUpdate", 0));
    }

    @Test
    public void scanCopiesAndListsThePackagesOfTheUpdateFolder() throws Exception {
        folder();
        ListView list = open(2);
        ProgressDialog scan = scan(activity(list));
        // The maximum and progress both reach 4, one step per file in the folder, including
        // gamma.tlw and notes.txt.
        assertEquals(4, scan.getMax());
        assertEquals(4, scan.getProgress());
        assertTrue(new File(COPIES + "alpha.apk").exists());
        assertTrue(new File(COPIES + "beta.apk").exists());
        // The .tlw file is counted but neither copied nor listed.
        assertFalse(new File(COPIES + "gamma.tlw").exists());
        String[] alpha = row(list, 0);
        assertEquals("Alpha", alpha[0]);
        assertEquals("V01.00 001", alpha[1]);
        assertEquals("V01.00 002", alpha[2]);
        String[] beta = row(list, 1);
        assertEquals("Beta", beta[0]);
        assertEquals("V00.00 000", beta[1]);
        assertEquals("V01.00 003", beta[2]);
    }

    @Test
    public void stopButtonOfTheScanDialogEndsTheScan() throws Exception {
        folder();
        // Stops before resume so the scan dialog's button can be pressed before the screen is
        // fully shown.
        ActivityController<MainALLActivity> opening = Robolectric.buildActivity(MainALLActivity.class).create().start();
        Activity activity = opening.get();
        scan(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work on the main looper before the activity resumes.
        shadowOf(Looper.getMainLooper()).idle();
        opening.resume().visible();
        ListView list = activity.findViewById(R.id.listView1);
        assertFalse(scan(activity).isShowing());
        // The maximum is still set to the file count of 4, which shows the scan was created before
        // it was stopped.
        await(() -> scan(activity).getMax() == 4);
        // Extra time that a running scan would have used to copy and list files; progress, rows
        // and copies must all stay empty.
        Device.settle(1000);
        assertEquals(0, scan(activity).getProgress());
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(COPIES + "alpha.apk").exists());
    }

    @Test
    public void tappingARowAsksThenSendsTheInstallerAndShowsTheInstalledVersionOnReturn() throws Exception {
        folder();
        ListView list = open(2);
        // Beta is not installed, so the prompt only names it; the dialog is dismissed so the next
        // tap's dialog becomes the latest.
        assertEquals(activity(list).getString(R.string.install_text) + ":Beta?", shadowOf(tap(list, 1)).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        AlertDialog ask = tap(list, 0);
        // For an installed package the prompt names the folder version and then the installed one
        // it replaces.
        assertEquals(activity(list).getString(R.string.prompte_sure_v) + "Alpha:V01.00 002"
                + activity(list).getString(R.string.replace) + "Alpha:V01.00 001?", shadowOf(ask).getMessage().toString());
        ok(ask);
        ShadowActivity shadow = shadowOf(activity(list));
        // Peeked before assertInstaller consumes the queue, because receiveResult needs this exact
        // intent.
        Intent installer = shadow.peekNextStartedActivityForResult().intent;
        assertInstaller(list, COPIES + "alpha.apk");

        // The installed version changes before the result arrives, so the row can only show V01.00
        // 002 if the screen re-reads it on RESULT_OK.
        Device.install("com.test.alpha", "V01.00 002", false);
        shadow.receiveResult(installer, Activity.RESULT_OK, null);
        Device.settle(100);
        assertEquals("V01.00 002", row(list, 0)[1]);
    }

    @Test
    public void systemUpdateAppsOwnPackageIsInstalledThroughTheShellAndStarted() throws Exception {
        pkg("sys.apk", SYSTEM_UPDATE, "V01.00 002", "System update");
        ListView list = open(1);
        AlertDialog ask = tap(list, 0);
        assertEquals(activity(list).getString(R.string.updatesys), shadowOf(ask).getMessage().toString());
        ok(ask);
        // The system update app's own package is installed by a shell pm install -r of the copy,
        // not through the installer intent.
        await(() -> Device.shellLog().contains("pm install -r '" + COPIES + "sys.apk'"));
        assertSystemUpdateAppStarted(list);

        // With checkActivities on, starting an activity that no installed app resolves fails, so
        // the second confirm starts nothing and the uninstall_text dialog is shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ok(tap(list, 0));
        assertNull(shadowOf(activity(list)).getNextStartedActivity());
        assertTrue(ToastDialog.toastDialog.isShowing());
        assertEquals(activity(list).getString(R.string.uninstall_text), shadowOf(ToastDialog.toastDialog).getMessage().toString());
    }

    @Test
    public void longPressAsksThenDeletesTheSourceFileAndTheRow() throws Exception {
        folder();
        ListView list = open(2);
        // Called through the listener with a null view; position 0 is Alpha.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity(list).getString(R.string.delete_text), shadowOf(ask).getMessage().toString());
        ok(ask);
        // The row goes as soon as the dialog is confirmed, while the file deletion is awaited
        // below.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Beta", row(list, 0)[0]);
        await(() -> !new File(FOLDER, "alpha.apk").exists());
        // The source in the update folder is removed with a shell rm -r, not the copy.
        assertTrue(Device.shellLog().contains("rm -r '" + FOLDER + "/alpha.apk'"));
        assertTrue(new File(FOLDER, "beta.apk").exists());
    }

    @Test
    public void oneKeyUpdateInstallsEachPackageUnderTheRoundProgressDialog() throws Exception {
        folder();
        ListView list = open(2);
        // button2 starts the one-key update over every listed package.
        activity(list).findViewById(R.id.button2).performClick();
        Dialog round = ShadowDialog.getLatestDialog();
        assertTrue(round.isShowing());
        assertTrue(round.findViewById(R.id.roundProgressBar1) instanceof RoundProgressBar);
        // Waits until the round dialog has closed and both copies have gone through pm install -r.
        await(() -> !round.isShowing() && Device.shellLog().contains("pm install -r '" + COPIES + "alpha.apk'")
                && Device.shellLog().contains("pm install -r '" + COPIES + "beta.apk'"));
        await(() -> ToastDialog.toastDialog != null && ToastDialog.toastDialog.isShowing());
        assertEquals(activity(list).getString(R.string.update_over), shadowOf(ToastDialog.toastDialog).getMessage().toString());
    }

    @Test
    public void oneKeyUpdateSkipsThisAppAndStartsTheSystemUpdateAppAfterItsPackage() throws Exception {
        // Named with this app's package, so the one-key update must leave it out; the shell log
        // never mentions self.apk.
        pkg("self.apk", RuntimeEnvironment.getApplication().getPackageName(), "V01.00 009", "Application center");
        pkg("sys.apk", SYSTEM_UPDATE, "V01.00 002", "System update");
        ListView list = open(2);
        activity(list).findViewById(R.id.button2).performClick();
        assertSystemUpdateAppStarted(list);
        await(() -> Device.shellLog().contains("pm install -r '" + COPIES + "sys.apk'"));
        assertFalse(Device.shellLog().toString().contains("self.apk"));
    }

    @Test
    public void key142DecryptsThenInstallsAndA28PackageGoesThroughTheSystemUpdate() throws Exception {
        folder();
        // A third listed package, which key code 142 sends through the system update path rather
        // than the installer.
        pkg("28.apk", "com.test.system", "V02.00 001", "System");
        ListView list = open(3);
        AlertDialog ask = tap(list, 0);
        // Key code 142 sent as a key-up to the open row dialog closes it and acts without the
        // positive button.
        ask.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 142));
        assertFalse(ask.isShowing());
        assertInstaller(list, COPIES + "alpha.apk");

        tap(list, 2).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 142));
        assertSystemUpdateAppStarted(list);
        // This path removes a package with pm uninstall and then runs pm install without -r.
        await(() -> Device.shellLog().contains("pm uninstall com.minonex.system.update")
                && Device.shellLog().contains("pm install '" + COPIES + "28.apk'"));
    }

    @Test
    public void key142RefusesA12PackageOlderThanThisApp() throws Exception {
        pkg("12.apk", "com.test.twelve", "V01.00 000", "Twelve");
        ListView list = open(1);
        // Refused because of its version: the version_error dialog is shown and no installer is
        // sent.
        tap(list, 0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 142));
        await(() -> ToastDialog.toastDialog != null && ToastDialog.toastDialog.isShowing());
        assertEquals(activity(list).getString(R.string.version_error), shadowOf(ToastDialog.toastDialog).getMessage().toString());
        assertNull(shadowOf(activity(list)).getNextStartedActivityForResult());

        // Not older than this app (whose version number drops to 0 here): installed.
        Device.install(RuntimeEnvironment.getApplication().getPackageName(), "V01.00 000", false);
        tap(list, 0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 142));
        assertInstaller(list, COPIES + "12.apk");
    }

    @Test
    public void deskConfigThatCannotBeOpenedReadsAsNoValue() throws Exception {
        File config = new File("/mnt/sdcard/deskcfg.xml");
        // A directory takes the config file's path, so opening it as a file fails.
        assertTrue(config.mkdir()); // there, but no file that opens
        try {
            // getXml returns an empty string when the config cannot be read.
            assertEquals("", new ListViewItemAdapter(RuntimeEnvironment.getApplication()).getXml("version"));
        } finally {
            // Removed in finally so the directory does not remain if the assertion fails.
            config.delete();
        }
    }

    @Test
    public void sdCardBroadcastsShowCardInAndOutToasts() throws Exception {
        // Empty update folder, so the scan ends with no rows before the broadcasts are sent.
        ListView list = open(0);
        Activity activity = activity(list);
        // A media eject for the card's path shows the sdcard_out toast; settling lets the receiver
        // run first.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///mnt/extsd")));
        Device.settle(100);
        assertEquals(activity.getString(R.string.sdcard_out), ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/extsd")));
        Device.settle(100);
        assertEquals(activity.getString(R.string.sdcard_in), ShadowToast.getTextOfLatestToast());
    }
}
