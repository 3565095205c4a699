/*
 * Describes one update item and its target; list is created empty, so SysInfoInner records can be
 * added straight away.
 */
package com.mireren.czm.Tools;

import java.util.ArrayList;

public class SysInfor {
	public String type; //app part dir
	public String NeedToPreinstall;
	public String Own;
	public String OsVersion;
	public String Right;
	public String SourceFileName;
	public String SourceFileDetail;
	public String DestPlace;	
	public String UpdateDetallCN;
	
	public ArrayList<SysInfoInner> list;
	
	public SysInfor(){
		list=new ArrayList<SysInfoInner>();
	}
}
