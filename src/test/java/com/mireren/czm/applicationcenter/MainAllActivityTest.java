/*
 * Tests MainALLActivity under Robolectric: which fragment and buttons it shows on opening, the
 * update-count badge, the title bar's battery, SD card and network icons, and its exit paths.
 * open() builds the screen, with the checkupdate extra when asked, and settles. shown() and
 * added() read the private fragmentList to tell which fragment is visible. State changes reach the
 * screen as broadcasts sent through broadcast(), and icons are compared by drawable constant state
 * in assertBackground(). One test installs a WallpaperManager shadow so the screen has a wallpaper
 * to show.
 */
package com.mireren.czm.applicationcenter;

import android.app.Activity;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mireren.commtools.HeadView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainALLActivity: opening rules, the badge, the title bar's status icons and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainAllActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    private static MainALLActivity open(boolean checkupdate) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainALLActivity.class);
        // The extra is put only when asked, so the plain case has no checkupdate key at all.
        if (checkupdate) {
            intent.putExtra("checkupdate", true);
        }
        MainALLActivity activity = Robolectric.buildActivity(MainALLActivity.class, intent).setup().get();
        Device.settle(200);
        return activity;
    }

    private static Fragment shown(Activity activity) {
        Fragment visible = null;
        // Keeps the last visible fragment in list order; returns null when none is visible.
        for (Fragment fragment : added(activity)) {
            if (fragment.isVisible()) {
                visible = fragment;
            }
        }
        return visible;
    }

    @SuppressWarnings("unchecked")
    private static List<Fragment> added(Activity activity) {
        // fragmentList is private, so it is read through reflection; the cast is unchecked.
        return (List<Fragment>) ReflectionHelpers.getField(activity, "fragmentList");
    }

    private static void broadcast(Intent intent) throws Exception {
        // Sent through the application, then settled so the receivers have run before the assert.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Device.settle(100);
    }

    private static void assertBackground(Activity activity, int drawable, View view) {
        assertNotNull(view.getBackground());
        // Drawables loaded from the same resource share one constant state, so this shows which
        // resource the background came from.
        assertSame(activity.getDrawable(drawable).getConstantState(), view.getBackground().getConstantState());
    }

    @Test
    public void opensOnLocalTabAndOnOnlineTabWithCheckupdate() throws Exception {
        Activity local = open(false);
        // Without the extra, the local fragment shows and the online button is visible.
        assertTrue(shown(local) instanceof LocalFragment2);
        assertEquals(View.VISIBLE, local.findViewById(R.id.online).getVisibility());

        Activity online = open(true);
        assertTrue(shown(online) instanceof OnlineFragment);
        // With checkupdate the online fragment shows, and the first fragment in the list is
        // hidden.
        assertFalse(added(online).get(0).isVisible());
    }

    @Test
    public void decodeVersionLtsUserAndWltA6MouseHostHideButtons() throws Exception {
        // With wlt.decode.version set to true, the online button is gone.
        Device.setProp("wlt.decode.version", "true");
        assertEquals(View.GONE, open(false).findViewById(R.id.online).getVisibility());
        // Deleting build.prop from Device.DIR drops that property before the next case.
        new File(Device.DIR, "build.prop").delete();
        // A build user of LTS hides the online button too; another user shows it again.
        ReflectionHelpers.setStaticField(Build.class, "USER", "LTS");
        assertEquals(View.GONE, open(false).findViewById(R.id.online).getVisibility());
        ReflectionHelpers.setStaticField(Build.class, "USER", "builder");
        assertEquals(View.VISIBLE, open(false).findViewById(R.id.online).getVisibility());

        // This brand with host wlt_mouse opens on the local fragment even with checkupdate, hides
        // the online and sysupdate buttons, and keeps local shown.
        ShadowBuild.setBrand("Wlt-A64");
        ReflectionHelpers.setStaticField(Build.class, "HOST", "wlt_mouse");
        Activity mouse = open(true);
        assertTrue(shown(mouse) instanceof LocalFragment2);
        assertEquals(View.GONE, mouse.findViewById(R.id.online).getVisibility());
        assertEquals(View.GONE, mouse.findViewById(R.id.sysupdate).getVisibility());
        assertEquals(View.VISIBLE, mouse.findViewById(R.id.local).getVisibility());

        ReflectionHelpers.setStaticField(Build.class, "HOST", "other");
        // Changing only the host lets checkupdate open the online fragment again.
        assertTrue(shown(open(true)) instanceof OnlineFragment);
    }

    /** The device's wallpaper as the real service hands it out (Robolectric's gives none). */
    @Implements(WallpaperManager.class)
    public static class Wallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable peekDrawable() {
            // Wraps the bitmap stored for the system wallpaper, or gives null when none is stored.
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void screenBackgroundIsTheDeviceWallpaper() throws Exception {
        // An 8 by 8 bitmap is set as the wallpaper; the content view's background must hold this
        // same bitmap object.
        Bitmap wallpaper = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication()).setBitmap(wallpaper);
        Drawable background = open(false).findViewById(android.R.id.content).getBackground();
        assertTrue(background instanceof BitmapDrawable);
        assertSame(wallpaper, ((BitmapDrawable) background).getBitmap());
    }

    @Test
    public void updateCountBroadcastShowsAndHidesTheBadge() throws Exception {
        Activity activity = open(false);
        // The badge is the second child of the online button's parent frame.
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.online).getParent();
        TextView badge = (TextView) frame.getChildAt(1);
        assertEquals(View.GONE, badge.getVisibility());

        // A count of 3 shows the badge with "3"; a count of 0 hides it again.
        broadcast(new Intent(MainALLActivity.NEWUPATE).putExtra("_count", 3));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        broadcast(new Intent(MainALLActivity.NEWUPATE).putExtra("_count", 0));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void titleBarShowsBatterySdCardAndNetworkState() throws Exception {
        Activity activity = open(false);
        View battery = activity.findViewById(R.id.battery_image);
        View sdcard = activity.findViewById(R.id.sdcard_image);
        View net = activity.findViewById(R.id.connect_net);
        // SDK 24 and later: the status icons are hidden, their backgrounds are still kept up.
        assertEquals(View.GONE, battery.getVisibility());
        assertEquals(View.GONE, sdcard.getVisibility());
        assertEquals(View.GONE, net.getVisibility());
        assertBackground(activity, R.drawable.stat_sys_ethernet_established, net);
        assertBackground(activity, R.drawable.not_sdcard, sdcard);
        // The title bar's background is transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.findViewById(R.id.titleback).getBackground()).getColor());

        // 45 of 50 while charging shows power6, and 30 of 100 while discharging shows battery_28.
        // A level and scale of -1 while not charging also gives battery_28, and full at 100 of 100
        // shows battery_100.
        broadcast(battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING));
        assertBackground(activity, R.drawable.power6, battery);
        broadcast(battery(30, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertBackground(activity, R.drawable.stat_sys_battery_28, battery);
        broadcast(battery(-1, -1, BatteryManager.BATTERY_STATUS_NOT_CHARGING));
        assertBackground(activity, R.drawable.stat_sys_battery_28, battery);
        broadcast(battery(100, 100, BatteryManager.BATTERY_STATUS_FULL));
        assertBackground(activity, R.drawable.stat_sys_battery_100, battery);

        // Mounting and removing /mnt/extsd switch the SD icon between sdcard_in and not_sdcard.
        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/extsd")));
        assertBackground(activity, R.drawable.sdcard_in, sdcard);
        broadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/extsd")));
        assertBackground(activity, R.drawable.not_sdcard, sdcard);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives the ethernet error icon.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertBackground(activity, R.drawable.stat_sys_ethernet_error, net);
        // A connected Wi-Fi network gives the wifi icon.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertBackground(activity, R.drawable.wifi, net);
    }

    private static Intent battery(int level, int scale, int status) {
        // A battery broadcast carrying only the level, scale and status extras.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale)
                .putExtra("status", status);
    }

    @Test
    public void exitButtonUnregistersRemovesTemporaryFoldersAndFinishes() throws Exception {
        MainALLActivity activity = open(false);
        // The title view is kept so its receivers can be compared with the registered ones after
        // the exit.
        HeadView title = ReflectionHelpers.getField(activity, "title");
        activity.findViewById(R.id.exitBtn).performClick();
        // The exit finishes the screen at once; the folder removals are logged later, hence the
        // loop below.
        assertTrue(activity.isFinishing());
        // The tab's scan removes the copies folder once too; the exit removes it again.
        for (int i = 0; i < 200 && (Collections.frequency(Device.shellLog(), "rm -r /mnt/sdcard/.update1/") < 2
                || !Device.shellLog().contains("rm -r /mnt/sdcard/.ipcUpdate")); i++) {
            Device.settle(50);
        }
        assertEquals(2, Collections.frequency(Device.shellLog(), "rm -r /mnt/sdcard/.update1/"));
        assertTrue(Device.shellLog().contains("rm -r /mnt/sdcard/.ipcUpdate"));
        // Neither the title's three receivers nor the local fragment's receiver may still be
        // registered with the application.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver == title.mReceiver || wrapper.broadcastReceiver == title.broadcastReceiver
                    || wrapper.broadcastReceiver == title.sdCARDBroadcastReceive
                    || wrapper.broadcastReceiver == ((LocalFragment2) added(activity).get(0)).broadcastReceiver);
        }
    }

    @Test
    public void aScreenOpenedAfterAnExitShowsTheUpdateOverMessageInItsOwnDialog() throws Exception {
        // Two rounds, so the second screen opens after the first has exited and been destroyed.
        for (int i = 0; i < 2; i++) {
            ActivityController<MainALLActivity> screen = Robolectric.buildActivity(MainALLActivity.class).setup();
            Device.settle(200);
            screen.get().findViewById(R.id.button2).performClick(); // one-key update of an empty folder
            // Waits until the static dialog is set and showing.
            for (int j = 0; j < 100 && (ToastDialog.toastDialog == null || !ToastDialog.toastDialog.isShowing()); j++) {
                Device.settle(50);
            }
            assertTrue(ToastDialog.toastDialog.isShowing());
            assertEquals(screen.get().getString(R.string.update_over), shadowOf(ToastDialog.toastDialog).getMessage().toString());
            // The dialog's base context must be this round's screen, not the one destroyed before
            // it.
            assertSame(screen.get(), ((ContextWrapper) ToastDialog.toastDialog.getContext()).getBaseContext());
            // The dialog is closed with its positive button, and the screen exits before the next
            // round.
            ToastDialog.toastDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen.get().findViewById(R.id.exitBtn).performClick();
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void clockAndBackKeyExitToo() throws Exception {
        Activity clock = open(false);
        // Tapping the clock finishes the screen.
        clock.findViewById(R.id.now_time).performClick();
        assertTrue(clock.isFinishing());

        Activity back = open(false);
        // A full back press, down then up, finishes the screen as well.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
    }
}
