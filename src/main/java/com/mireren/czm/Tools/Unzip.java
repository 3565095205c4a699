/*
 * Extracts one named entry from a zip file into a directory using zip4j, applying the password
 * only when the archive is encrypted.
 */
package com.mireren.czm.Tools;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class Unzip {
	public static Boolean  Unzip(String zippath,String unzippath,String filename,String password){ 
		
		File file=new File(zippath);
		try {
	        ZipFile zipFile = new ZipFile(file);
	        // A broken archive returns false, the same as any other ZipException.
	        if (!zipFile.isValidZipFile()) {
	            throw new ZipException("zip file is broken");
	        }
	        
	        if (zipFile.isEncrypted()) {
	        	zipFile.setPassword(password);
	        }
	        zipFile.extractFile(filename, unzippath);
	    } catch (ZipException e) {
	        e.printStackTrace();
	        return false;
	    }
    return true;
	}
}
