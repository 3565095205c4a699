/*
 * Starts the Down service as its receivers do, on network change, on the tips broadcast and on the
 * bug-report broadcast. It checks the tips code of the started intent, the app list and device ids
 * gathered into InitSoftID, the heartbeat and advert broadcast of each period, and the update
 * catalogue kept at /system/etc/system.xml. It also covers self-update requests, bug reports and
 * device registration. The shell commands and server requests come back from Device's logs, and
 * asynchronous results are awaited with waitFor, which polls before it fails.
 */
package com.minonex.downserver;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.http.heartbeat.FiveMinHeartbeat;
import com.http.heartbeat.Heartbeat;
import com.mireren.tools.UpateInfor;
import com.solvefen.InitSoftID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service Down as its receivers start it: heartbeat, update check, self-update, bug report, registration. */
@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {
    /**
     * Where Down keeps the last accepted update catalogue; kept() reads it back.
     */
    private static final String KEPT = "/system/etc/system.xml";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        app = RuntimeEnvironment.getApplication();
        new File(KEPT).delete(); // /system outlives a test
        // the singletons of an earlier test hold its context and its pending heartbeat
        setStatic(FiveMinHeartbeat.class, "fiveMinHeartbeat", null);
        setStatic(Heartbeat.class, "heartbeat", null);
    }

    @After
    public void tearDown() {
        Device.tearDown();
    }

    @Test
    public void networkChangeStartsDownWithTips7OnlyWhenOnline() throws Exception {
        // Robolectric's default active network counts as online, so the receiver starts Down with
        // tips 7 before any network is set.
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(7, nextStarted().getIntExtra("tips", -1));

        online(ConnectivityManager.TYPE_WIFI);
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(7, nextStarted().getIntExtra("tips", -1));

        // With no active network, the same broadcast starts no service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceStartScansMirerenAppsAndReadsIdsFromTheProvider() throws Exception {
        Device.install("com.mireren.tool", "V01.00 002", false);
        Device.install("com.mireren.system", "V01.00 002", true);
        Device.install("org.other.app", "V01.00 002", false);
        desk("4", "DEV-1");
        desk("5", "HARD-5");
        desk("6", "Maker");

        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // startDown runs onCreate and onStartCommand on this thread, so the scan and the id reads
        // are done when it returns.
        startDown(nextStarted());

        List<String> scanned = new ArrayList<>();
        for (AppInfo info : InitSoftID.appInfos) {
            scanned.add(info.packageName + " " + info.versionName);
        }
        assertTrue(scanned.toString(), scanned.contains("com.mireren.tool V01.00 002"));
        assertEquals(scanned.toString(), 2, scanned.size()); // this app and the tool; no system or other app
        assertEquals("DEV-1", InitSoftID.DeviceId);
        assertEquals("HARD-5", InitSoftID.MaskId);
        assertEquals("HARD-5", InitSoftID.HardSi);
        assertEquals("Maker", InitSoftID.Neutral);
    }

    @Test
    public void deviceIdFallsBackToTheDesktopConfigFileThenEmpty() throws Exception {
        // DeviceId is looked up in order: provider name 4, then the DeviceId item of the desktop
        // config file at ConstName.ADD, then the empty string.
        startDown(new Intent(app, Down.class));
        assertEquals("", InitSoftID.DeviceId);

        File cfg = new File(ConstName.ADD);
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), "<config><item name=\"DeviceId\">AB12-0001</item></config>".getBytes(StandardCharsets.UTF_8));
        startDown(new Intent(app, Down.class));
        // Only the part before the first hyphen is kept, so AB12-0001 gives AB12.
        assertEquals("AB12", InitSoftID.DeviceId);

        desk("4", "DEV-9");
        startDown(new Intent(app, Down.class));
        assertEquals("DEV-9", InitSoftID.DeviceId);
    }

    @Test
    public void eachPeriodSendsHeartbeatAndAdvertBroadcastButRefusalStopsThere() throws Exception {
        desk("4", "DEV-1");
        Thread period = startHeartbeat();

        period.interrupt(); // the period ends now instead of after 15 minutes
        // Each period makes exactly one heartbeat request and sends one advert broadcast.
        waitFor(() -> count("POST /services/heartbeat.json") == 1 && broadcasts(ConstName.advert).size() == 1);
        assertTrue(Device.requests().toString(), Device.requests().get(0).contains("\"DeviceId\":\"DEV-1\""));
        Device.settle(1500);
        // The heartbeat is refused, so even 1.5 seconds later no catalogue request has followed
        // and no notification was posted.
        assertEquals(0, count("detectApk.xml"));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void unansweredHeartbeatLetsTheNextPeriodSendAgain() throws Exception {
        Thread period = startHeartbeat();
        File data = Device.data;
        File blocked = new File(data, "blocked");
        blocked.createNewFile();
        // A path below a regular file can never be opened as a folder, so every server read there
        // fails.
        System.setProperty("standin.data", new File(blocked, "data").getPath()); // the server cannot answer
        period.interrupt();
        waitFor(() -> broadcasts(ConstName.advert).size() == 1);
        Device.settle(200); // the period's heartbeat message, sent before the broadcast, has run
        // Waits until Heartbeat's private isRun is false again after the unanswered request; the
        // next period's send depends on that state.
        Field pending = Heartbeat.class.getDeclaredField("isRun");
        pending.setAccessible(true);
        waitFor(() -> !pending.getBoolean(Heartbeat.gethHeartbeat()));

        // Restores the data folder, so only the second period's heartbeat is recorded, together
        // with the second advert broadcast.
        System.setProperty("standin.data", data.getPath());
        period.interrupt();
        waitFor(() -> count("POST /services/heartbeat.json") == 1 && broadcasts(ConstName.advert).size() == 2);
        Device.settle(1500);
        assertEquals(0, count("detectApk.xml"));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void updateCheckKeepsTheCatalogueThroughTheShellAndCountsUpdates() throws Exception {
        new File("/mnt/sdcard").mkdirs();
        Device.install("com.mireren.tool", "V01.00 002", false);
        // Catalogue version 3 lists the installed tool at 005 and two apps that are not installed.
        String served = catalogue(3, "com.mireren.tool", "V01.00 005", "com.mireren.newapp", "V01.00 001",
                "com.mireren.third", "V01.00 001");
        serve(served);

        // the first check of a new catalogue keeps it through the shell, then counts it
        startDown(new Intent(app, Down.class).putExtra("tips", 6));
        // The broadcast with progress 3 is awaited as the end of the check. Progress 4 carries
        // updateNum, and each progress 1 broadcast carries one offered update.
        waitFor(() -> progress(3).size() == 1);
        assertEquals(served, kept());
        // Three updates: the tool from 002 to 005, plus the two new apps, which are offered as
        // upgrades from 000.
        assertEquals(3, progress(4).get(0).getIntExtra("updateNum", -1));
        assertTrue(Device.requests().get(0), Device.requests().get(0).startsWith("POST /services/detectApk.xml {request={\"devVs\":"));
        // staged in the app's own folder, not on the shared card, and kept readable but not world-writable
        List<String> shell = Device.shellLog();
        int moved = shell.indexOf("busybox mv " + new File(app.getCacheDir(), "system.xml").getPath() + " " + KEPT);
        // Requires both commands and their order: mv of the cache copy comes before chmod 644. A
        // missing chmod gives index -1 and fails this check.
        assertTrue(shell.toString(), moved >= 0 && moved < shell.indexOf("chmod 644 " + KEPT));
        assertEquals(PosixFilePermissions.fromString("rw-r--r--"), Files.getPosixFilePermissions(new File(KEPT).toPath()));
        Set<String> offered = new HashSet<>();
        for (Intent item : progress(1)) {
            UpateInfor info = item.getParcelableExtra("_update");
            offered.add(info.packName + " " + info._beforVersion + ">" + info.verSion);
        }
        assertEquals(Set.of("com.mireren.tool V01.00 002>V01.00 005", "com.mireren.newapp V01.00 000>V01.00 001",
                "com.mireren.third V01.00 000>V01.00 001"), offered);

        // the server's catalogue grows a version: the next check keeps and counts the new one
        String grown = catalogue(4, "com.mireren.tool", "V01.00 005", "com.mireren.newapp", "V01.00 001",
                "com.mireren.third", "V01.00 001", "com.mireren.fourth", "V01.00 001");
        serve(grown);
        // Clears the recorded broadcasts so that progress() sees only the second check's.
        shadowOf(app).clearBroadcastIntents();
        startDown(new Intent(app, Down.class).putExtra("tips", 6));
        waitFor(() -> progress(3).size() == 1);
        assertEquals(grown, kept());
        assertEquals(PosixFilePermissions.fromString("rw-r--r--"), Files.getPosixFilePermissions(new File(KEPT).toPath()));
        assertEquals(4, progress(4).get(0).getIntExtra("updateNum", -1));
    }

    @Test
    public void catalogueIsReplacedOnlyByANewerOneAndOffersOnlyNewerMirerenApps() throws Exception {
        new File("/mnt/sdcard").mkdirs();
        Device.install("com.mireren.old", "V01.00 002", false);
        Device.install("com.mireren.same", "V01.00 005", false);
        Device.install("com.mireren.newer", "V01.01 000", false);
        Device.install("com.mireren.hidden", "V01.00 001", false);
        // With its property set to 0, the hidden app is not offered, although 005 is newer than
        // its 001.
        Device.setProp("com.mireren.hidden", "0");
        // The kept catalogue is version 4 and the served one is also 4. Being no newer, the served
        // one neither replaces the file nor causes a system.xml shell command.
        String kept = catalogue(4, "com.mireren.old", "V01.00 005", "com.mireren.same", "V01.00 005",
                "com.mireren.newer", "V01.00 005", "com.mireren.hidden", "V01.00 005", "org.other.app", "V09.00 000");
        Files.write(new File(KEPT).toPath(), kept.getBytes(StandardCharsets.UTF_8));
        serve(catalogue(4, "com.mireren.old", "V01.00 009"));

        startDown(new Intent(app, Down.class).putExtra("tips", 6));
        waitFor(() -> progress(3).size() == 1);
        // Only old is offered (002 below 005). same is equal, newer's installed V01.01 000 is past
        // V01.00 005, hidden is switched off, and org.other.app is not a mireren package.
        assertEquals(1, progress(4).get(0).getIntExtra("updateNum", -1));
        assertEquals("com.mireren.old", ((UpateInfor) progress(1).get(0).getParcelableExtra("_update")).packName);
        assertEquals(kept, kept());
        assertFalse(Device.shellLog().toString(), Device.shellLog().toString().contains("system.xml"));
    }

    @Test
    public void tipsReceiverChecksTheSelfUpdateWhichTheServerRefuses() throws Exception {
        Intent tips = new Intent("com.solvefen.myself.Tips").putExtra("packgeName", app.getPackageName());
        deliver(tips);
        Intent sent = nextStarted();
        assertEquals(5, sent.getIntExtra("tips", -1));
        assertEquals(app.getPackageName(), sent.getStringExtra("packgeName"));

        startDown(sent);
        waitFor(() -> count("POST /services/update.json") == 1);
        assertTrue(Device.requests().get(0), Device.requests().get(0).contains("\"SoftID\":\"001\", \"SoftVs\":\"V01.00 001\""));
        // After the refusal, no second request follows and no update dialog opens.
        Device.settle(500);
        assertEquals(1, Device.requests().size());
        assertNull(ShadowDialog.getLatestDialog());

        // When offline, the tips broadcast starts nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        deliver(tips);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void selfUpdateIsCheckedForEachInstalledMirerenApp() throws Exception {
        Device.install("com.mireren.tool", "V01.00 002", false);
        Device.install("com.mireren.other", "V01.00 003", false);
        // Each row pairs a package with the version Down must report for it, this app first.
        String[][] apps = {{app.getPackageName(), "V01.00 001"}, {"com.mireren.tool", "V01.00 002"}, {"com.mireren.other", "V01.00 003"}};
        for (int i = 0; i < apps.length; i++) {
            deliver(new Intent("com.solvefen.myself.Tips").putExtra("packgeName", apps[i][0]));
            startDown(nextStarted());
            // sent is an effectively final copy of i+1 for the lambda. The request count grows
            // across the loop, so the last request is the one just sent.
            int sent = i + 1;
            waitFor(() -> count("POST /services/update.json") == sent);
            String last = Device.requests().get(Device.requests().size() - 1);
            assertTrue(last, last.contains("\"SoftVs\":\"" + apps[i][1] + "\""));
        }
    }

    @Test
    public void bugReportIsSentThenAlreadySentThenFailsWithoutAnswer() throws Exception {
        HashMap<String, Object> report = new HashMap<>();
        report.put("name_edit", "Ann");
        report.put("phone_edit", "555 0101");
        report.put("content_edit", "crash on start");
        // isOnlie false makes the broadcast a bug report, started with tips 18. The next test
        // sends true, which makes it a device registration.
        Intent bug = new Intent("com.minonex.bug.SendBug").putExtra("data", report).putExtra("isOnlie", false);

        deliver(bug);
        Intent sent = nextStarted();
        assertEquals(18, sent.getIntExtra("tips", -1));
        // System.out is captured only while Down starts, and finally restores it even if the start
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            startDown(sent);
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString(), printed.toString().contains("555 0101")); // the sender's details stay out of the log
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(com.mireren.all.language.ideal.R.string.send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Device.requests().get(0), Device.requests().get(0).startsWith("POST /services/bug.json {buginfo="));
        assertTrue(Device.requests().get(0), Device.requests().get(0).contains("\"content\":\"crash on start\""));

        // Sending the same report again is answered with the repeat_send toast.
        deliver(bug);
        startDown(nextStarted());
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(com.mireren.all.language.ideal.R.string.repeat_send), ShadowToast.getTextOfLatestToast());

        File reports = new File(Device.data, "bug-reports.txt");
        reports.delete();
        reports.mkdir(); // the server can no longer read its reports and gives no answer
        deliver(bug);
        startDown(nextStarted());
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // The failure toast is a fixed string in the code, not a string resource.
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherSendBugBroadcastRegistersTheDeviceWhichTheServerRefuses() throws Exception {
        desk("3", "HW-3");
        desk("4", "DEV-1");
        desk("5", "HARD-5");
        desk("6", "Maker");
        Intent online = new Intent("com.minonex.bug.SendBug").putExtra("isOnlie", true);
        deliver(online);
        // Registration is handled without starting Down.
        assertNull(shadowOf(app).getNextStartedService());
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(com.mireren.all.language.ideal.R.string.online_close), ShadowToast.getTextOfLatestToast());
        // The request carries provider values 4, 5 and 3 as DeviceId, HardSi and HardVs.
        assertTrue(Device.requests().get(0), Device.requests().get(0).startsWith(
                "POST /services/deviceRegister.json {deviceRegister={\"DeviceId\":\"DEV-1\",\"HardSi\":\"HARD-5\",\"HardVs\":\"HW-3\""));

        // An empty DeviceId gives the DeviceId error toast, and a bug report is sent after it
        // without a third toast.
        desk("4", "");
        deliver(online);
        waitFor(() -> ShadowToast.shownToastCount() == 2 && count("POST /services/bug.json") == 1);
        assertEquals(app.getString(com.mireren.all.language.ideal.R.string.online_DeviceId_error), ShadowToast.getTextOfLatestToast());
        Device.settle(300);
        assertEquals(2, ShadowToast.shownToastCount()); // the report that follows is sent quietly
    }

    // ---- helpers ----

    /** Delivers the broadcast as Android does, to the one receiver the manifest registers for it. */
    private void deliver(Intent intent) {
        // Robolectric queues the delivery on the main looper, so idling it runs the receiver's
        // onReceive before this returns.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        // Takes the oldest started-service intent not yet consumed, and fails if there is none or
        // if it does not target Down.
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", sent);
        assertEquals(Down.class.getName(), sent.getComponent().getClassName());
        return sent;
    }

    private static Down startDown(Intent intent) {
        // Runs create, then onStartCommand with flags 0 and start id 1. The service is not
        // destroyed here, so its threads keep running for the tests that await them.
        return Robolectric.buildService(Down.class, intent).create().startCommand(0, 1).get();
    }

    /** Starts Down as the network receiver does and returns the heartbeat's period thread. */
    private Thread startHeartbeat() throws Exception {
        // Snapshots the existing threads, then polls for a new thread in TIMED_WAITING whose stack
        // shows FiveMinHeartbeat$1.run. Interrupting that thread ends its sleep early.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        startDown(nextStarted());
        // A one-element array, so the lambda can store the thread it finds.
        Thread[] found = new Thread[1];
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getState() == Thread.State.TIMED_WAITING
                        && List.of(thread.getStackTrace()).toString().contains(FiveMinHeartbeat.class.getName() + "$1.run")) {
                    found[0] = thread;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void online(int type) {
        // A connected network of the given type, set as the active one.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** A device value as the desktop hands it to the ConfigDataShare provider. */
    private void desk(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // The name goes both into the uri's last segment and into the values.
        app.getContentResolver().update(Uri.parse("content://com.minonex.show.app.config.data/" + name), values, null, null);
    }

    /**
     * Builds one systemconfig element with XmlVersion, plus one apk element per id/version pair.
     * idVersion must have an even length, and IndexOnServer is the pair's array index: 0, 2, 4 and
     * so on.
     */
    private static String catalogue(int version, String... idVersion) {
        StringBuilder xml = new StringBuilder("<systemconfig XmlVersion=\"" + version + "\">");
        for (int i = 0; i < idVersion.length; i += 2) {
            xml.append("<apk Id=\"").append(idVersion[i]).append("\" Version=\"").append(idVersion[i + 1])
                    .append("\" UpdateTime=\"2020-01-01\" IndexOnServer=\"").append(i).append("\" CnName=\"a\" EnName=\"a\" Size=\"1\"/>");
        }
        return xml.append("</systemconfig>").toString();
    }

    private static String kept() throws Exception {
        File file = new File(KEPT);
        // Returns null when the file is missing, so comparing it with a string fails the assertion
        // instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static void serve(String catalogue) throws Exception {
        // Writes the catalogue to a file named after the detectApk.xml request, inside
        // Device.data.
        Files.write(new File(Device.data, "detectApk.xml").toPath(), catalogue.getBytes(StandardCharsets.UTF_8));
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Filters CheckUpdateBroadcast intents by their progress extra. The default of -1 means an
     * intent without the extra never matches 1, 3 or 4.
     */
    private List<Intent> progress(int progress) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : broadcasts(ConstName.CheckUpdateBroadcast)) {
            if (intent.getIntExtra("progress", -1) == progress) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Counts the request lines that contain the substring, so a prefix such as POST
     * /services/heartbeat.json matches whatever body follows it.
     */
    private static int count(String request) throws Exception {
        int n = 0;
        for (String line : Device.requests()) {
            n += line.contains(request) ? 1 : 0;
        }
        return n;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries up to 300 times, with Device.settle(100) between tries, then checks once more so
        // that a late success still passes.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Device.settle(100);
        }
        assertTrue("condition not reached", condition.call());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField also finds private statics, and setAccessible lets them be reset to
        // null before each test.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
