/*
 * Opens MainActivity and MainALLActivity through Robolectric's full create-start-resume path and
 * checks that each one lands on its local tab with the title text and its tab controls shown. Each
 * test first polls in 100 ms steps, for at most about ten seconds, until the screen's own
 * background work has ended: MainActivity's refresh spinner or MainALLActivity's latest dialog.
 * Only then do the assertions run, so they see the settled state. setUp and tearDown wrap every
 * test in Device's fresh folders and cleanup.
 */
package com.mireren.czm.applicationcenter;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Both screens open as Android opens them, with the title bar and their tabs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        // Gives this test its own server data folder, so requests.log and the catalogues start
        // empty and nothing leaks in from an earlier test.
        Device.setUp();
    }

    @After
    public void tearDown() {
        // Waits for the program's background threads before deleting the folders setUp found
        // missing, so a late write cannot recreate them after cleanup.
        Device.tearDown();
    }

    @Test
    public void mainActivityOpensWithTitleBarAndThreeTabsOnLocal() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout list = (SwipeRefreshLayout) activity.findViewById(R.id.swipeLayout);
        // At most 100 rounds of 100 ms. If the spinner never stops, the loop just ends and the
        // assertFalse at the end reports it.
        for (int i = 0; i < 100 && list.isRefreshing(); i++) {
            Device.settle(100);
        }

        assertEquals(activity.getString(R.string.localnew),
                ((TextView) activity.findViewById(R.id.title_name_word)).getText().toString());
        assertTrue(activity.findViewById(R.id.exitBtn).isShown());
        for (int id : new int[] {R.id.bt1, R.id.bt2, R.id.bt3}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // Whichever fragment sits in the content container tells which tab is active.
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof LocalFragment);
        assertTrue(shown.isVisible());
        assertTrue(activity.findViewById(R.id.all).isShown());
        assertFalse(list.isRefreshing());
    }

    @Test
    public void mainAllActivityOpensWithItsThreeTabsOnLocal() throws Exception {
        Activity activity = Robolectric.buildActivity(MainALLActivity.class).setup().get();
        // This relies on setup having shown at least one dialog. The loop stops as soon as that
        // latest dialog is closed.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Device.settle(100); // the scan of the update folder
        }

        assertEquals(activity.getString(R.string.localnew),
                ((TextView) activity.findViewById(R.id.title_name_word)).getText().toString());
        for (int id : new int[] {R.id.local, R.id.online, R.id.sysupdate}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            assertTrue(activity.findViewById(id) instanceof Button);
        }
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof LocalFragment2);
        assertTrue(activity.findViewById(R.id.button2).isShown());
    }
}
