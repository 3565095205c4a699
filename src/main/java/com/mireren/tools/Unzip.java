package com.mireren.tools;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class Unzip {
	public static Boolean Unzip(String srcFileString,String outPathString,String destpath,String paw) {
		File zipFile = new File(srcFileString);

		try {
			ZipFile zipfile = new ZipFile(zipFile);
			if (zipfile.isValidZipFile()) {
			} else {
				throw new ZipException("zip file is broken");
			}
			if (zipfile.isEncrypted()) {
				zipfile.setPassword(paw);
			}
			zipfile.extractFile(destpath, outPathString);
		} catch (ZipException e) {
			e.printStackTrace();
			return false;
		}	
		return true;
	}

}
