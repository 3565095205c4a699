/*
 * Callback with two refresh hooks, one plain and one online.
 */
package com.mireren.czm;

public interface OnCallBackRrefush {
	public void onReflush();
	public void onReflushOnline();
}
