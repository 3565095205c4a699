/*
 * Passes command strings to a native daemon through two device files and returns one reply.
 * Loading the class loads the native library, which supplies open and close for file descriptors.
 * Each run call opens the j2c file, writes the command and closes it, then opens the c2J file,
 * reads up to 2000 bytes and closes it. After that it waits 100 ms. Failures are returned as
 * message strings rather than thrown.
 */
package com.ralronix;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class Shell {

    private static Shell shell = null;
    private FileDescriptor mFdRead;
    private FileDescriptor mFdWrite;
    private File mRDevice;
    private File mWDevice;
    private FileOutputStream mFileOutputStream;
    private FileInputStream mFileInputStream;
    /**
     * This caps the reply size: only one read of at most this many bytes is taken, so any longer
     * output is cut off.
     */
    private int max_buffer;

    private static final String TAG = "Shell";
    
    public static native int sRun();

    /** Load jni .so on initialization */
    static {
        System.loadLibrary("PipoShell");
    }
    
    public Shell() {

        this.mRDevice = new File("/data/daemon_pipo_c2J");
        this.mWDevice = new File("/data/daemon_pipo_j2c");
        this.max_buffer = 2000;
    }

    public String run(String cmd) {

        String result = "";

        // The command must be written before reading, because the reply comes back through the
        // other file.
        int status = write(cmd);

        if (status < 0) {
            result = "write conmand failed!";
            return result;
        }
        result = read();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;

    }

    public static Shell getinstance() {
        if (shell == null) {
            shell = new Shell();
        }
        return shell;
    }

    private static native FileDescriptor open(String fileName, int flag);

    private native void close(FileDescriptor fd);

    private int write(String cmd) {

        int status = 0;
        // This flag is passed to native open for writing; read uses 0.
        int FlagWrite = 1;

        String absolutePath = mWDevice.getAbsolutePath();

        mFdWrite = open(absolutePath ,FlagWrite);

        if (mFdWrite == null) {
            Log.e(TAG,"native open mFdWrite returns null");
            status = -1;
            return status;
        }

        mFileOutputStream = new FileOutputStream(mFdWrite);

        try {
            // ISO-8859-1 maps each char to one byte, so characters above 255 become '?'.
            mFileOutputStream.write(cmd.getBytes("ISO-8859-1"));
            close(mFdWrite);
        } catch (IOException e) {
            e.printStackTrace();
            close(mFdWrite);
            status = -1;
        }

        return status;

    }

    private String read() {

        String response = "";
        int read_count = 0;
        int FlagRead = 0;
        byte inputBytes[] = new byte[max_buffer];

        mFdRead = open(mRDevice.getAbsolutePath(), FlagRead);

        if (mFdRead == null) {
            Log.e(TAG,"native open mFdRead returns null");
            response = "open mRDevice failed";
            return response;
        }

        mFileInputStream = new FileInputStream(mFdRead);

        try {
            // A single read returns whatever is available up to max_buffer bytes, or -1 at end of
            // stream.
            read_count = mFileInputStream.read(inputBytes);
            close(mFdRead);
        } catch (IOException e) {
            e.printStackTrace();
            close(mFdRead);
        }

        // On an IOException read_count stays 0, so the method returns an empty string rather than
        // this message.
        if (read_count == -1) {
            response = "no data response";
            return response;
        }
        byte arry[] = new byte[read_count];
        arry = Arrays.copyOf(inputBytes, read_count);
        try {
            response = new String(arry, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            response = "construct String failed";
            e.printStackTrace();
        }

        return response;
    }
}
