package com.mireren.commtools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility for extracting bundled assets to the file system.
 */
public class CopyFileFromAssets {

    /**
     * Copies an asset file to basePath/filename unless that file already exists.
     * @param assetPath 文件路径 在assets下的路径
     * @param basePath 拷贝到的路径
     * @param filename 拷贝后的文件名(如Data.db)
     */
    public static void copy(Context context,String assetPath, String basePath,String filename) {

        // mkdir creates only the last directory, so basePath's parent must already exist.
        String fileSavePath = basePath+"/"+filename;
        System.out.println(fileSavePath);
        File filePath = new File(basePath);
        if(! filePath.exists()){
            filePath.mkdir();
        }
        try {
            // An existing file is never overwritten, so a changed asset is not recopied.
            if(! (new File(fileSavePath)).exists()) {
                write(context.getResources().getAssets().open(assetPath), fileSavePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the file at src to dst, replacing what is there.
     */
    public static void CopyFileToSdcard(String src, String dst) {
        try {
            write(new FileInputStream(src), dst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the stream to the file at path, replacing what is there, and closes both. */
    private static void write(InputStream is, String path) throws IOException {
        FileOutputStream fos = new FileOutputStream(path);
        byte[] buffer = new byte[7168];
        int count = 0;
        // (这里就不用那个available() 来获取数组大小了)
        try {
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } finally {
            fos.close();
            is.close();
        }
    }

}
