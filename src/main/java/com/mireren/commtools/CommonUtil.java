package com.mireren.commtools;

import android.content.Context;
import android.os.Build;

import com.mireren.czm.applicationcenter.MainALLActivity;
import com.mireren.tools.ContansTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Shared device helpers: the privileged shell, properties, network state, files and the
 * "V01.00 005" style version numbers.
 */
public class CommonUtil {
    private static CommonUtil mCommonUtil = null;
    /** getUser() of the "intelbras" build user. */
    public static final int USER_INTELBRAS = 5;

    /**
     * Called on rootCmd2's worker thread, not the main thread, with the trimmed output.
     */
    public interface HandlerCmdText {
        void doHandler(String str);
    }

    public static CommonUtil getInstance() {
        if (mCommonUtil == null) {
            synchronized (CommonUtil.class) {
                if (mCommonUtil == null) {
                    mCommonUtil = new CommonUtil();
                }
            }
        }
        return mCommonUtil;
    }

    /** Sends the command to the privileged shell and waits until it has run. */
    public void rootCmd(String cmd) {
        MainALLActivity.rootCmd(cmd);
    }

    /** Sends the command to the privileged shell and waits until it has run. */
    public void rootCmd4(String cmd) {
        try {
            shell(cmd).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Runs the command on its own thread and hands its output, lines joined, to the handler. */
    public void rootCmd2(final String cmd, final HandlerCmdText handler) {
        // Runs on its own thread because reading the shell's output blocks until the command ends.
        new Thread() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(shell(cmd).getInputStream()));
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        // Lines are joined with no separator, so output "a\nb" arrives as "ab".
                        sb.append(line);
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The handler is called even after a failure, with whatever was read, possibly "".
                if (handler != null) {
                    handler.doHandler(sb.toString().trim());
                }
            }
        }.start();
    }

    /**
     * Writes the command and then "exit", and closes stdin, so the shell ends once the command has
     * run. Reading the output or waiting is left to the caller.
     */
    private Process shell(String cmd) throws Exception {
        Process p = Runtime.getRuntime().exec(Build.TYPE.equals("user") ? "deadbeef" : "su");
        DataOutputStream dos = new DataOutputStream(p.getOutputStream());
        dos.writeBytes(cmd + "\n");
        dos.writeBytes("exit\n");
        dos.flush();
        dos.close();
        return p;
    }

    public String getProperty(String key, String def) {
        String value = HeadView.getProp(key);
        // An empty value counts as unset and gives def.
        return value.length() == 0 ? def : value;
    }

    /** True on the firmware that reports itself as the decode version. */
    public boolean isVersion() {
        // Only the exact text "true" counts. A missing property reads as "false".
        return "true".equals(getProperty("wlt.decode.version", "false"));
    }

    public int getUser() {
        // Any other build user gives 0.
        return "intelbras".equals(Build.USER) ? USER_INTELBRAS : 0;
    }

    public boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    /**
     * Depth-first, because a directory can only be deleted once it is empty. A child's failure is
     * ignored, and only the top file's result is returned. listFiles gives null for a plain file,
     * which ends the recursion.
     */
    private boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** The file's MD5 in hex, or "0" when it cannot be read. */
    public String getMD5(String file) {
        try {
            FileInputStream fis = new FileInputStream(file);

            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fis.read(buffer, 0, 1024)) != -1) {
                md.update(buffer, 0, length);
            }
            // Signum 1 keeps the digest positive, so the hex has no minus sign.
            BigInteger bigInt = new BigInteger(1, md.digest());
            return bigInt.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /** Remounts /system read-write. */
    public void onCmdRootCopyToSystem() {
        ContansTools.init().onCmdRootCopyToSystem();
    }

    /** The connected network's type (Wi-Fi or Ethernet), -1 when offline. */
    public int isConnectingToInternet(Context context) {
        return HeadView.isConnectingToInternet(context);
    }

    /**
     * Compares the trailing numbers of two versions such as "V01.00 005": 0 when the offered one is
     * newer, 1 when they are the same, 2 when it is older, -1 when either cannot be read.
     */
    public int isWltVersionNew(String installed, String offered) {
        try {
            // Only the number after the last space is compared. Installed "V01.00 002" and offered
            // "V01.00 005" give 2 and 5, so the result is 0. Text with no space is parsed whole:
            // "V01.00" throws and gives -1, and so does null.
            int now = Integer.parseInt(installed.trim().substring(installed.trim().lastIndexOf(' ') + 1));
            int next = Integer.parseInt(offered.trim().substring(offered.trim().lastIndexOf(' ') + 1));
            return next > now ? 0 : next == now ? 1 : 2;
        } catch (Exception e) {
            return -1;
        }
    }
}
