/*
 * Parcelable record of one app update entry, which GetSysInfor.getXml fills from apk tag
 * attributes. writeToParcel and CREATOR must handle the same fields in the same order. icon is
 * never parcelled and comes back null.
 */
package com.mireren.czm.Tools;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class UpateInfor implements Parcelable {
	public String _beforVersion = "V01.00 000"; // 原始版本
	public String appName = "test"; // 软件名字
	public boolean isSysstemFile = false; // 系统文件
	public String _newVersion = ""; // 1 更新版本
	/**
	 * getXml overwrites these defaults with whatever getAttributeValue returns, which is null for
	 * a missing attribute.
	 */
	public String packName = ""; // 2 用来启动用的第三方
	public String verSion = ""; // 3 服务器版本
	public String IndexPath = ""; // 4 服务器路径
	public String updateTime = ""; // 更新时间
	public String appNameCh = ""; // 中文名字
	public String appNameEn = ""; // 英文名字
	public String appUpdataCh = ""; // 中文加载提示
	public String appUpdataEn = ""; // 英文加载提示
	public String appInfoCh = "";
	public String appInfoEn = "";
	public String size = ""; // 文件大小
	public Drawable icon; // logo

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_beforVersion);
		dest.writeString(_newVersion);
		dest.writeString(packName);
		dest.writeString(verSion);
		dest.writeString(IndexPath);
		dest.writeString(updateTime);
		dest.writeString(appNameCh);
		dest.writeString(appNameEn);
		dest.writeString(appUpdataCh);
		dest.writeString(appUpdataEn);
		dest.writeString(appInfoCh);
		dest.writeString(appInfoEn);
		dest.writeString(size);
		// appName and isSysstemFile are written last even though they are declared near the top,
		// and createFromParcel reads them in the same position.
		dest.writeString(appName);
		// The boolean travels as an int, 1 or 0.
		dest.writeInt(isSysstemFile ? 1 : 0);
	}

	public static final Parcelable.Creator<UpateInfor>	CREATOR	= new Parcelable.Creator<UpateInfor>() {
																	@Override
																	public UpateInfor createFromParcel(
																			Parcel source) {
																		// Starts from a fresh instance, so icon keeps its
																		// null default. Fields are then read in exactly the
																		// order writeToParcel wrote them, and a change to
																		// either side must be mirrored on the other.
																		UpateInfor info = new UpateInfor();
																		info._beforVersion = source
																				.readString();
																		info._newVersion = source
																				.readString();
																		info.packName = source
																				.readString();
																		info.verSion = source
																				.readString();
																		info.IndexPath = source
																				.readString();
																		info.updateTime = source
																				.readString();
																		info.appNameCh = source
																				.readString();
																		info.appNameEn = source
																				.readString();
																		info.appUpdataCh = source
																				.readString();
																		info.appUpdataEn = source
																				.readString();
																		info.appInfoCh = source
																				.readString();
																		info.appInfoEn = source
																				.readString();
																		info.size = source
																				.readString();
																		info.appName = source
																				.readString();
																		// Any value other than 1 reads back as false.
																		info.isSysstemFile = source
																				.readInt() == 1;
																		return info;
																	}

																	@Override
																	public UpateInfor[] newArray(
																			int size) {
																		// Returns an array of nulls for the framework to
																		// fill.
																		return new UpateInfor[size];
																	}
																};
}
