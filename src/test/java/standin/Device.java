package standin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device and server stand-ins as the tests see them: a fresh server data folder, the shell
 * log and property file of deadbeef, and the folders the program writes under /mnt, /system and
 * /data, which tearDown removes again.
 */
public final class Device {
    /**
     * The shell log and build.prop go here. DEVICE_DIR overrides target/device.
     */
    public static final File DIR = new File(System.getenv().getOrDefault("DEVICE_DIR", "target/device"));
    /**
     * Only the paths absent before a test are recorded, and only those are removed afterwards.
     * Folders that were already there stay.
     */
    private static final String[] WRITTEN = {"/mnt/sdcard", "/mnt/extsd", "/mnt/external_sd", "/system", "/system/etc", "/data", "/data/data"};
    private static final List<File> created = new ArrayList<>();
    public static File data;

    private Device() {
    }

    /** A new server data folder, then the device as {@link #setUpDevice()} makes it. */
    public static File setUp() throws IOException {
        setUpDevice();
        // A new folder per test. The server reads this property on every request, so it serves
        // this folder from now on.
        data = Files.createTempDirectory("standin").toFile();
        System.setProperty(StandInServer.DATA, data.getPath());
        return data;
    }

    /** An empty shell log and property file, and the device's /mnt/sdcard and /system/etc. */
    public static void setUpDevice() {
        // Checked before the mkdirs below. Otherwise /mnt/sdcard and /system/etc would never count
        // as created and would outlive the test.
        created.clear();
        for (String path : WRITTEN) {
            if (!new File(path).exists()) {
                created.add(new File(path));
            }
        }
        DIR.mkdirs();
        // Deleted, so shellLog and setProp start from nothing.
        new File(DIR, "deadbeef.log").delete();
        new File(DIR, "build.prop").delete();
        new File("/system/etc").mkdirs();
        new File("/mnt/sdcard").mkdirs();
    }

    public static void tearDown() {
        try {
            // Waits up to 100 × 50 ms (about 5 s). Deletion goes ahead even if work is still
            // running.
            for (int i = 0; i < 100 && programBusy(); i++) {
                settle(50); // what the test started goes on in the background: let it end first
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set. Cleanup still runs.
            Thread.currentThread().interrupt();
        }
        for (File file : created) {
            delete(file);
        }
        // data is null if setUp never ran, and delete accepts null.
        delete(data);
    }

    /** True while a thread other than this one runs the program's code (the heartbeat's period aside). */
    private static boolean programBusy() {
        // A thread counts when any of its frames is in a com. class outside com.sun, com.google
        // and com.android.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean program = false;
            for (StackTraceElement frame : thread.getValue()) {
                String type = frame.getClassName();
                // A heartbeat frame rules out the whole thread, since the heartbeat runs on its
                // own period and would keep tearDown waiting.
                if (type.startsWith("com.http.heartbeat.FiveMinHeartbeat")) {
                    program = false;
                    break;
                }
                program |= type.startsWith("com.") && !type.startsWith("com.sun.") && !type.startsWith("com.google.")
                        && !type.startsWith("com.android.");
            }
            if (program && thread.getKey() != Thread.currentThread()) {
                return true;
            }
        }
        return false;
    }

    public static void delete(File file) {
        // Children go first, since a folder that is not empty cannot be deleted. Failed deletes
        // are ignored.
        File[] children = file == null ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file != null) {
            file.delete();
        }
    }

    /**
     * Appends a key=value line. setUpDevice deletes the file, so properties last for one test.
     */
    public static void setProp(String key, String value) throws IOException {
        Files.write(new File(DIR, "build.prop").toPath(), (key + "=" + value + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** The commands the privileged shell received, in order. */
    public static List<String> shellLog() throws IOException {
        File log = new File(DIR, "deadbeef.log");
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }

    /** The requests the stand-in server received, one line each. */
    public static List<String> requests() throws IOException {
        File log = new File(data, "requests.log");
        return log.exists() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }

    /**
     * Makes an installable package at test time with aapt: its manifest names the package, the
     * version and the label, as an update package on the SD card would.
     */
    public static File apk(File out, String pkg, String versionName, String label) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        // versionCode is always 1. Only the package, version name and label vary.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + pkg + "\" android:versionCode=\"1\" android:versionName=\"" + versionName + "\">"
                + "<application android:label=\"" + label + "\"/></manifest>").getBytes(StandardCharsets.UTF_8));
        out.getParentFile().mkdirs();
        // Needs aapt on the PATH and framework-res.apk at this path.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed for " + pkg);
        }
        delete(dir);
        return out;
    }

    /** Installs a package on the device as the package manager would show it. */
    public static void install(String pkg, String versionName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        // FLAG_SYSTEM marks a system app, and 0 a user-installed one.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Lets background threads and the main looper run for about the given time. */
    public static void settle(long millis) throws InterruptedException {
        // Runs in 50 ms steps, rounding up: settle(120) takes three steps, 150 ms, and settle(0)
        // does nothing. Sleeping lets worker threads run, while the main looper's clock advances
        // by the same step.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
