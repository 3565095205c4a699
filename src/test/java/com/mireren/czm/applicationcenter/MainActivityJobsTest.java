/*
 * Tests MainActivity's own jobs beyond the Local tab: the Management grid of user apps, uninstall
 * and open, tab switching, exit, install results, and the variant shown for one build user. setUp
 * installs a fixed set of packages on the Device fixture and gives only the notes app a launcher
 * entry. Each test opens the screen with open() and reaches the grid through management(), which
 * taps its tab and waits for a given tile count. Results of started activities are fed back with
 * receiveResult only after the device or package manager has changed, so the reload on return sees
 * the new state.
 */
package com.mireren.czm.applicationcenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mireren.czm.Tools.AppInfor;
import com.mireren.czm.Tools.ConTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Device;
import standin.ExitTrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's own jobs: the Management tab, uninstall, open, tabs, exit, install results, intelbras. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    /**
     * These are the two user apps every test relies on; only NOTES can be launched.
     */
    private static final String NOTES = "com.example.notes";
    private static final String SERVICE = "com.example.service";
    /**
     * Holds Build.USER as it was before the test, so tearDown can put it back after one test
     * overwrites it.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        user = Build.USER;
        Device.install(NOTES, "V01.00 001", false);
        Device.install(SERVICE, "V02.00 003", false);
        // Installed with the last flag true. management(activity, 2) expects only NOTES and
        // SERVICE, so this package and the two after it are not tiles in the grid.
        Device.install("com.example.system", "V01.00 001", true);
        Device.install("com.mireren.czm.mainlaunch2", "V01.00 001", false);
        Device.install("com.mireren.sys.setting", "V01.00 001", false);
        ComponentName main = new ComponentName(NOTES, NOTES + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // the notes app has a launcher entry, the service app none
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers an activity with a MAIN/LAUNCHER filter so the package manager can give NOTES
        // a launch intent; SERVICE gets none.
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, launcher);
    }

    @After
    public void tearDown() {
        // Build.USER is a final field, so it is put back through reflection.
        ReflectionHelpers.setStaticField(Build.class, "USER", user);
        Device.tearDown();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries with Device.settle(50) between them; the final assert fails the test on
        // a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Device.settle(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static MainActivity open() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A short settle after setup, before the test reads any views.
        Device.settle(100);
        return activity;
    }

    /** Opens the Management tab and waits until its grid holds the given number of tiles. */
    private static GridView management(MainActivity activity, int tiles) throws InterruptedException {
        // bt3 is the Management tab button.
        activity.findViewById(R.id.bt3).performClick();
        Device.settle(100);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == tiles);
        return grid;
    }

    private static List<String> packages(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Reads each item's package name from the adapter, so tiles that are off screen count
            // too.
            names.add(((AppInfor) grid.getAdapter().getItem(i)).mPackName);
        }
        return names;
    }

    private static View tile(GridView grid, String pkg) {
        // Builds a fresh view for the tile with no recycled view, so the result does not depend on
        // what is on screen.
        return grid.getAdapter().getView(packages(grid).indexOf(pkg), null, grid);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int resId(Drawable drawable) {
        // Returns the resource id Robolectric records for the drawable, which tells backgrounds
        // and icons apart.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void managementTabListsUserAppsAndPullReloads() throws Exception {
        MainActivity activity = open();
        GridView grid = management(activity, 2);
        // containsAll is used so the test does not depend on the grid's order.
        assertTrue(packages(grid).containsAll(List.of(NOTES, SERVICE)));
        View tile = tile(grid, SERVICE);
        assertEquals(SERVICE, text(tile, R.id.tn));
        // The tile shows the package name as its title and the installed version string under it.
        assertEquals("V02.00 003", text(tile, R.id.tv));
        assertNotNull(((ImageView) tile.findViewById(R.id.logo)).getDrawable());

        Device.install("com.example.camera", "V01.00 002", false);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.gswipeLayout);
        // A pull on the grid's swipe layout at x 50: down at y 10, moves to 60 and 300, up at 400,
        // with events 20 ms apart.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 300, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0));
        }
        // The new package shows only after the pull's reload; waiting on both conditions avoids
        // reading the grid mid-refresh.
        waitFor(() -> packages(grid).contains("com.example.camera") && !swipe.isRefreshing());
        // The two earlier tiles plus the camera app.
        assertEquals(3, packages(grid).size());
    }

    @Test
    public void uninstallSendsDeleteIntentAndReloadsGridOnReturn() throws Exception {
        MainActivity activity = open();
        GridView grid = management(activity, 2);
        // Uninstall does not remove the app itself; it asks the system through a delete intent.
        tile(grid, SERVICE).findViewById(R.id.uninstall).performClick();

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_DELETE, sent.intent.getAction());
        assertEquals(Uri.parse("package:" + SERVICE), sent.intent.getData());
        // The extra carries the string "true", not a boolean.
        assertEquals("true", sent.intent.getStringExtra("WLT.UNINSTALL"));
        assertEquals(1000, sent.requestCode);

        // The package is removed before the result arrives, so the reload on return no longer
        // finds it.
        shadowOf(activity.getPackageManager()).deletePackage(SERVICE);
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        // Both the adapter and the shown children must drop to one.
        waitFor(() -> packages(grid).equals(List.of(NOTES)) && grid.getChildCount() == 1);

        // the last app's shown tile goes too: an empty grid, no tile left to tap
        grid.getChildAt(0).findViewById(R.id.uninstall).performClick();
        sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.parse("package:" + NOTES), sent.intent.getData());
        shadowOf(activity.getPackageManager()).deletePackage(NOTES);
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.gswipeLayout);
        waitFor(() -> !swipe.isRefreshing());
        Device.settle(100);
        // After the last app goes, no child view stays in the grid.
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void openStartsLaunchIntentAndAppWithoutOneDoesNothing() throws Exception {
        MainActivity activity = open();
        GridView grid = management(activity, 2);
        tile(grid, NOTES).findViewById(R.id.open).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The launch intent points at the activity registered in setUp.
        assertEquals(new ComponentName(NOTES, NOTES + ".Main"), started.getComponent());

        tile(grid, SERVICE).findViewById(R.id.open).performClick();
        // SERVICE has no launcher entry, so tapping open starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tabsSwitchFragmentAndLookAndShownTabAgainChangesNothing() throws Exception {
        MainActivity activity = open();
        // Each pair is a tab button and the view its fragment shows.
        int[][] tabs = {{R.id.bt2, R.id.listview1}, {R.id.bt3, R.id.gridview}, {R.id.bt1, R.id.listview}};
        // the last press is the shown tab again
        for (int[] tab : new int[][] {tabs[0], tabs[1], tabs[2], tabs[2]}) {
            activity.findViewById(tab[0]).performClick();
            Device.settle(100);
            for (int[] other : tabs) {
                // The pair arrays are compared by identity: the pressed tab gets
                // border_line_while1 and every other tab gets border_line_while.
                assertEquals(other == tab ? R.drawable.border_line_while1 : R.drawable.border_line_while,
                        resId(activity.findViewById(other[0]).getBackground()));
                View body = activity.findViewById(other[1]);
                // A body not yet created is null and counts as not shown; only the pressed tab's
                // body may be shown.
                assertEquals(other == tab, body != null && body.isShown());
            }
        }
    }

    @Test
    public void exitButtonAndClockDeleteUpdateFoldersAndEndTheProgram() throws Exception {
        MainActivity activity = open();
        // Each of the two views is checked for the same outcome, one round after the other.
        for (int id : new int[] {R.id.exitBtn, R.id.now_time}) {
            File update = new File(MainActivity.UPDATEPATH, "a.zip");
            File download = new File(MainActivity.DOWNLOAD, "b.apk");
            // The non-short-circuit | still runs mkdirs, and the check passes when the folder was
            // already made in an earlier round.
            assertTrue(update.getParentFile().mkdirs() | update.getParentFile().isDirectory());
            assertTrue(download.getParentFile().mkdirs() | download.getParentFile().isDirectory());
            assertTrue(update.createNewFile() && download.createNewFile());

            ExitTrap trap = new ExitTrap();
            // The trap is the security manager only while the click runs; the finally block
            // removes it even when the wait fails.
            System.setSecurityManager(trap);
            try {
                activity.findViewById(id).performClick();
                waitFor(() -> trap.status != null);
            } finally {
                System.setSecurityManager(null);
            }
            // The exit reports status 0, and the update and download folders are gone along with
            // their files.
            assertEquals(Integer.valueOf(0), trap.status);
            assertFalse(new File(MainActivity.UPDATEPATH).exists());
            assertFalse(new File(MainActivity.DOWNLOAD).exists());
        }
    }

    @Test
    public void packageAddedIsRecordedAndInstallResultsReachTheirTabs() throws Exception {
        // The SD card offers NOTES at 002 over the installed 001; the download folder and
        // detectApk.xml offer SERVICE at V02.00 004 over 003.
        Device.apk(new File(ConTools.EXTSD_UPDATE, "notes.apk"), NOTES, "V01.00 002", "Notes");
        new File("/mnt/sdcard").mkdirs(); // the device's internal card, where the online tab writes
        Device.apk(new File(Device.data, "download/service.apk"), SERVICE, "V02.00 004", "Service");
        Files.write(new File(Device.data, "detectApk.xml").toPath(), ("<systemconfig XmlVersion=\"1\"><apk Id=\"" + SERVICE
                + "\" Version=\"V02.00 004\" UpdateTime=\"2024-05-01\" IndexOnServer=\"service.apk\" CnName=\"S\" EnName=\"S\""
                + " chsUpdateInfo=\"\" enUpdateInfo=\"\" Size=\"2048\" AppCnIntro=\"\" AppEnIntro=\"\"/></systemconfig>").getBytes());
        MainActivity activity = open();
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.camera")));
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES)));
        Device.settle(100);
        // installPackName holds the added package; the removal broadcast sent after it does not
        // replace it.
        assertEquals("com.example.camera", ReflectionHelpers.getField(activity, "installPackName"));

        // 998: the local tab installs the newer package from the SD card; its row shows the new version
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // There is one local row, since NOTES is the only newer package on the card.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.update).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(998, sent.requestCode);
        Device.install(NOTES, "V01.00 002", false);
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        // The row is rebuilt from the adapter after the result and ends with the newly installed
        // version.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.version).endsWith("V01.00 002"));

        // 999: the online tab downloads the newer package the server offers; its row goes once installed
        activity.findViewById(R.id.bt2).performClick();
        Device.settle(100);
        ListView online = (ListView) activity.findViewById(R.id.listview1);
        waitFor(() -> online.getAdapter().getCount() == 1);
        online.getAdapter().getView(0, null, online).findViewById(R.id.button).performClick();
        // The installer intent is not there right after the click, so the test waits for it to be
        // started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(999, sent.requestCode);
        Device.install(SERVICE, "V02.00 004", false);
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        // Once SERVICE is at the offered version, its online row goes.
        assertEquals(0, online.getAdapter().getCount());
    }

    @Test
    public void intelbrasUserHasNoOnlineTabAndShowsItsOwnTitleAndNames() throws Exception {
        // Sets the build user this test is about; tearDown restores the saved value.
        ReflectionHelpers.setStaticField(Build.class, "USER", "intelbras");
        // This package is shown in this user's grid with its own name and icon.
        Device.install("com.mireren.system.update", "V01.00 004", false);
        MainActivity activity = open();
        // This user gets no online tab button.
        assertEquals(View.GONE, activity.findViewById(R.id.bt2).getVisibility());
        assertEquals(activity.getString(R.string.intelbras_name), text(activity.findViewById(R.id.title), R.id.title_name_word));
        assertEquals(R.mipmap.intelbras_update, resId(((ImageView) activity.findViewById(R.id.title_image)).getDrawable()));

        // Three tiles: the system update package joins NOTES and SERVICE.
        GridView grid = management(activity, 3);
        // The Management button is drawn as selected after management() taps it.
        assertEquals(R.drawable.border_line_while1, resId(activity.findViewById(R.id.bt3).getBackground()));
        View tile = tile(grid, "com.mireren.system.update");
        assertEquals(activity.getString(R.string.system_update_text), text(tile, R.id.tn));
        assertEquals(R.mipmap.sys_update_icon, resId(((ImageView) tile.findViewById(R.id.logo)).getDrawable()));
        // Other apps keep their package name as the title.
        assertEquals(NOTES, text(tile(grid, NOTES), R.id.tn));

        tile(grid, SERVICE).findViewById(R.id.uninstall).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity.getPackageManager()).deletePackage(SERVICE);
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        // After the uninstall and reload, two tiles remain without SERVICE.
        waitFor(() -> !packages(grid).contains(SERVICE) && packages(grid).size() == 2);
    }
}
