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

	public int describeContents() {
		return 0;
	}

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
			UpateInfor pb = new UpateInfor();

			pb._beforVersion = source.readString();
			pb._newVersion = source.readString();
			pb.packName = source.readString();
			pb.verSion = source.readString();
			pb.IndexPath = source.readString();
			pb.updateTime = source.readString();
			pb.appNameCh = source.readString();
			pb.appNameEn = source.readString();
			pb.appUpdataCh = source.readString();
			pb.appUpdataEn = source.readString();
			pb.appInfoCh = source.readString();
			pb.appInfoEn = source.readString();
			pb.size = source.readString();
			return pb;
		}

		@Override
		public UpateInfor[] newArray(int size) {
			return new UpateInfor[size];
		}
	};
}
