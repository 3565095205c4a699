/*
 * Static helpers that read device and update metadata. getSi returns a device id from Tools, or
 * failing that from the DeviceId element of a config XML on the sdcard. getXml parses the system
 * XML under /system/etc into an XML version and a list of UpateInfor, and getNetXml reads only the
 * version from server XML. Each parser is a pull loop that matches tag names from Contanst, and
 * each method catches its own exceptions and returns a fallback instead of throwing.
 */
package com.mireren.czm.Https;

import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.org.wlt.appsphoto.Tools;
import com.mireren.czm.Tools.Contanst;
import com.mireren.czm.Tools.UpateInfor;
import com.mireren.service.property;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class GetSysInfor {
	/**
	 * 获取系统版本
	 * 
	 * @return
	 */
	public static String getSystemV() {
		try {
			// Joins three segments built from Build.BRAND and Build.USER with '####'. substring(0,
			// 7) throws on a brand shorter than seven characters, and the catch turns that into
			// the V6 fallback.
			return Build.BRAND.split("V")[0]
					+ Build.USER + "####" + Build.BRAND.substring(0, 7) + Build.BRAND.substring(4, 6)
					+ Build.USER + "####" + Build.BRAND;
		} catch (Exception e) {
		}

		return "V6";
	}

	/**
	 * 获取唯一识别号
	 * 
	 * @return
	 */
	public static String getSi(Context context) {

		// A non-empty id from Tools wins, and the config file is then never opened.
		String deviceId = Tools.getDeskDate(context, 4);
		if (deviceId != null && deviceId.length() > 0) {
			return deviceId;
		}

		System.out.println("SID error!");
		try {
			InputStream inputStream = new FileInputStream(new File(Contanst.ADD));
			// The config is read with one read call into a fixed 10 MB buffer, which getDeviceId
			// then parses.
			byte[] data = new byte[10 * 1024 * 1024];
			inputStream.read(data);
			String configDeviceId = getDeviceId(data);
			/** 关闭输入流 */
			inputStream.close();
			if (configDeviceId != null && configDeviceId.length() > 0) {
				return configDeviceId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns an empty string, never null, when both sources fail.
		return "";
	}

	/**
	 * Returns the text of the first start tag whose name attribute is DeviceId, cut at the first
	 * hyphen, so 'ABC123-9' yields 'ABC123'. Returns an empty string when no such tag exists or
	 * parsing fails.
	 */
	private static String getDeviceId(byte[] xml) {
		String deviceId = "";
		try {
			/** 创建ByteArrayIntputStream */
			ByteArrayInputStream input = new ByteArrayInputStream(xml);
			/** 获取解析器 */
			XmlPullParser parser = Xml.newPullParser();
			/** 初始化pull pull解析器 */
			parser.setInput(input, "utf-8");
			/** 获取当前事件状态 */
			int event = parser.getEventType();
			/** 开始事件状态 */
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						String name = parser.getAttributeValue("", "name");
						if (name != null && name.equals("DeviceId")) {
							deviceId = parser.nextText();
							if (deviceId.contains("-")) {
								deviceId = deviceId.split("-")[0];
							}
							return deviceId;
						}
						break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 用来匹配本地XML
	 * 
	 * @return
	 */
	public static Object[] getXml() {
		// Slot 0 holds the Integer XmlVersion from the systemconfig tag, and slot 1 holds the list
		// of apk entries. Slot 0 stays null if that tag is absent, and the whole array is null on
		// any parse or I/O failure.
		Object[] mObjects = new Object[2];
		ArrayList<UpateInfor> mInfors = null;
		UpateInfor infor = null;
		FileInputStream in = null;
		mInfors = new ArrayList<UpateInfor>();
		try {
			/** 获取到本地的xml */
			File file = new File(Contanst.etc);
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			/** 初始化pull */
			parser.setInput(in, "utf-8");
			/** 获取当前是什么事件 */
			int event = parser.getEventType();

			/** 开始事件循环 */
			while (event != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (event) {
					/** 一开始触发的事件 */
					case XmlPullParser.START_DOCUMENT:
						break;
					/** 循环里面触发的事件 */
					case XmlPullParser.START_TAG:

						if (tag.equals(Contanst.DomTag)) {
							infor = new UpateInfor();
							// trim is called on Id, so an apk tag without an Id attribute throws,
							// and the whole result becomes null.
							infor.packName = parser.getAttributeValue("", "Id").trim();
							infor.verSion = parser.getAttributeValue("", "Version");
							infor.updateTime = parser.getAttributeValue("", "UpdateTime");
							infor.IndexPath = parser.getAttributeValue("", "IndexOnServer");
							infor.appNameCh = parser.getAttributeValue("", "CnName");
							infor.appNameEn = parser.getAttributeValue("", "EnName");
							infor.appUpdataCh = parser.getAttributeValue("", "chsUpdateInfo");
							infor.appUpdataEn = parser.getAttributeValue("", "enUpdateInfo");
							infor.size = parser.getAttributeValue("", "Size");
							infor.appInfoCh = parser.getAttributeValue("", "AppCnIntro");
							infor.appInfoEn = parser.getAttributeValue("", "AppEnIntro");
							// Entries whose property value for the package is "0" are left out;
							// any other value, including null, keeps the entry.
							if (!"0".equals(property.WltGetProperty(infor.packName))) {
								mInfors.add(infor);
							}

						} else if (tag.equals(Contanst.DomSar)) {
							mObjects[0] = Integer.parseInt(parser.getAttributeValue("", "XmlVersion"));
							System.out.println("sysVersion:" + mObjects[0]);
						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}
					event = parser.next();
			}
			mObjects[1] = mInfors;
		} catch (Exception e) {
			e.printStackTrace();
			mObjects = null;
		}
		// Runs on both the success and the failure path; in is null only if opening the file
		// failed.
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mObjects;
	}

	/**
	 * 用来匹配网络XML 加载
	 * 
	 * @param data
	 * @param inStream
	 * @return
	 */
	public static int getNetXml(byte[] data, InputStream inStream) {
		// Stays 0 when no systemconfig tag is found or parsing fails; a later systemconfig tag
		// overrides an earlier one.
		int version = 0;
		try {
			/** 获取到服务端的xml */
			XmlPullParser parser = Xml.newPullParser();
			// A non-null stream takes precedence, and data is used only when inStream is null. The
			// caller keeps the stream, which is not closed here.
			if (inStream == null) {
				ByteArrayInputStream input = new ByteArrayInputStream(data);
				parser.setInput(input, "utf-8");
			} else {
				parser.setInput(inStream, "utf-8");
			}

			/** 获取当前是什么事件 */
			int event = parser.getEventType();

			/** 开始事件循环 */
			while (event != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();

				switch (event) {
					/** 一开始触发的事件 */
					case XmlPullParser.START_DOCUMENT:
						break;
					/** 循环里面触发的事件 */
					case XmlPullParser.START_TAG:
						if (tag.equals(Contanst.DomSar)) {
							String xmlVersion = parser.getAttributeValue("", "XmlVersion");
							System.out.println("xxre:" + xmlVersion);
							version = Integer.parseInt(xmlVersion);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				/** 如果xml没有结束继续匹配下个节点 */
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 如果网络的string是ua硬编码 要用此函数过滤
	 * 
	 * @param origStr
	 * @return
	 */
	public static String unicodeToString(String origStr) {
		// Group 1 is the whole backslash-u escape, and group 2 is its four hex digits.
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(origStr);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			// replace swaps every copy of that escape at once, so backslash-u0041 followed by B
			// becomes AB. The matcher still scans the original text, so later repeats of the same
			// escape find nothing left to replace.
			origStr = origStr.replace(matcher.group(1), ch + "");
		}
		return origStr;
	}

}
