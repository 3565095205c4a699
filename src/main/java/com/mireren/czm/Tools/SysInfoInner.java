/*
 * Holds a version, two time strings and a user value.
 */
package com.mireren.czm.Tools;

public class SysInfoInner {
	public String version;
	public String timebe;
	public String timeed;
	public String user;
}
