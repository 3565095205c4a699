/*
 * Unpacks every entry of the zip file into destDir with zip4j. Any failure is printed and
 * swallowed, so the caller gets no sign that extraction failed.
 */
package com.system.update;

import net.lingala.zip4j.core.ZipFile;

/**
 * Extracts a whole zip archive.
 */
public class MyZip {

    public void StartZip(String zip, String destDir) {
        try {
            new ZipFile(zip).extractAll(destDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
