/*
 * Plain holder pairing an interface name with an IP address string.
 */
package com.mireren.commtools;

public class EthInfor {
	public String eth0;
	public  String ip;
}
