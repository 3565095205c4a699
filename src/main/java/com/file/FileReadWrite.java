/*
 * Appends a line of text to a file and reads a file back as a list of its non-blank lines, with
 * each method reporting success as a boolean instead of throwing.
 */
package com.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FileReadWrite {

	/**
	 * 写入文件
	 * @return  true 写入正常   false 写入失败
	 */
	public static boolean write(String path ,String lines){
		boolean isok = true;
		BufferedWriter out = null;
		try {
			File file =new File(path);
			file.exists();
			// Passing true to FileWriter opens the file in append mode, so each call adds to the
			// end and creates the file if it is absent.
			out = new BufferedWriter(new FileWriter(file,true));
			out.write(lines);
			out.newLine();
			out.close();
		} catch (Exception e) {
			// Any exception, including one from opening the path, is reported only as false.
			isok = false;
		}
		return isok;
	}
	/**
	 * 读取文件
	 * @return  true 读取正常   false 读取失败
	 */
	public static boolean  read(String path,ArrayList<String> senCodeList){
		// The caller's list is emptied first, so after false it holds nothing or only the lines
		// read before the failure.
		senCodeList.clear();
		File file = new File(path);
        BufferedReader reader = null;
		if(file.exists()){
	        try {
	            reader = new BufferedReader(new FileReader(file));
	            String tempString = null;
	            while ((tempString = reader.readLine()) != null) {
	            	// Lines that are empty or only whitespace are skipped, and kept lines are
	            	// stored untrimmed.
	            	if(!tempString.trim().equals("")){
	            		senCodeList.add(tempString);
	            	}
	            }
	            reader.close();
	            return true;
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (reader != null) {
	                try {
	                    reader.close();
	                } catch (IOException e) {}
	            }
	        }
		}
		return false;
	}
	
	
}
