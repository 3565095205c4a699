/*
 * Fills a reusable list of codes from /system/etc/desktop.cfg. When that file can't be read, it
 * instead splits the text from Tools.getDeskDate on line breaks.
 */
package com.file;

import android.content.Context;

import com.org.wlt.appsphoto.Tools;

import java.util.ArrayList;

public class GetDeskAppNum {

	public GetDeskAppNum() {

	}
	/**
	 * read clears this list, so the fallback entries are appended to an empty list.
	 */
	public ArrayList<String> senCodeList = new ArrayList<String>();
	public ArrayList<String> getAppNum(Context context){
		boolean isSystem = FileReadWrite.read("/system/etc/desktop.cfg",senCodeList);
		if(!isSystem){
			try {
				String os = Tools.getDeskDate(context, 1);
				String[] ids = os.split("\\\n");
				for(int i =0 ;i < ids.length; i++){
					senCodeList.add(ids[i]);
				}
			} catch (Exception e) {
			}
			System.out.println("no.............deskto");
		}
		return senCodeList;
	}
}
