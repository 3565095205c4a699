/*
 * Holds the four attribute values of one Device element in sysUpdate.xml.
 */
package com.mireren.tools;

public class SysInfoInner {
	
	public String version;
	public String user;
	public String timebe;
	public String timeed;
}
