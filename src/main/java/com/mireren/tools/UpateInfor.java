/*
 * A Parcelable record of an app update's versions, names, descriptions and size, so it can pass
 * through a Parcel. Every field starts non-null, and _beforVersion is the only one with a
 * non-empty default.
 */
package com.mireren.tools;

import android.os.Parcel;
import android.os.Parcelable;

public class UpateInfor implements Parcelable {
	public  String _beforVersion = "V01.00 000";
	public  String _newVersion = "";
	public  String packName = "";
	public  String verSion = "";
	public  String IndexPath = "";
	public  String updateTime = "";
	public  String appNameCh = "";
	public  String appNameEn = "";
	public  String appUpdataCh = "";
	public  String appUpdataEn = "";
	public  String appInfoCh = "";
	public  String appInfoEn = "";
	public  String size = "";

	/**
	 * Returning 0 declares that the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * This method and createFromParcel must handle the same 13 fields in the same order. A Parcel
	 * stores no field names, so a field added or moved on one side only shifts every later value.
	 */
	public void writeToParcel(Parcel dest, int flag) {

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
	}

	public static final Parcelable.Creator<UpateInfor> CREATOR = new Parcelable.Creator<UpateInfor>() {
		@Override
		public UpateInfor createFromParcel(Parcel source) {
			UpateInfor info = new UpateInfor();

			info._beforVersion = source.readString();
			info._newVersion = source.readString();
			info.packName = source.readString();
			info.verSion = source.readString();
			info.IndexPath = source.readString();
			info.updateTime = source.readString();
			info.appNameCh = source.readString();
			info.appNameEn = source.readString();
			info.appUpdataCh = source.readString();
			info.appUpdataEn = source.readString();
			info.appInfoCh = source.readString();
			info.appInfoEn = source.readString();
			info.size = source.readString();
			return info;
		}

		@Override
		public UpateInfor[] newArray(int size) {
			return new UpateInfor[size];
		}
	};
}
