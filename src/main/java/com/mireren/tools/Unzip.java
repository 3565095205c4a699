/*
 * Uses zip4j to extract one named entry of a zip into a directory, setting the password only if
 * the archive is encrypted. It returns false on any ZipException, including an invalid archive,
 * and true otherwise.
 */
package com.mireren.tools;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class Unzip {
	public static Boolean Unzip(String srcFileString,String outPathString,String fileName,String password) {
		File zipFile = new File(srcFileString);

		try {
			ZipFile zipfile = new ZipFile(zipFile);
			if (zipfile.isValidZipFile()) {
			} else {
				throw new ZipException("zip file is broken");
			}
			if (zipfile.isEncrypted()) {
				zipfile.setPassword(password);
			}
			zipfile.extractFile(fileName, outPathString);
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}	
		return true;
	}

}
