/*
 * Describes one File element in sysUpdate.xml; each field except UpdateDetallCN becomes an
 * attribute, and list supplies its Device children.
 */
package com.mireren.tools;

import java.util.ArrayList;

public class SysInfor {
	public String SourceFileName;
	public String SourceFileDetail;
	public String type;
	public String DestPlace;
	public String Right;
	public String Own;
	public String NeedToPreinstall;
	public String UpdateDetallCN;
	public ArrayList<SysInfoInner> list = new ArrayList<SysInfoInner>();
	
}
