/*
 * Per-app record that pairs local package data (name, installed version and icon) with update
 * details filled in later through setters: newer version, size, time, names, descriptions and
 * change notes in two languages, an update code and a URL. The single-argument constructor takes
 * everything from a non-null AppInfo, uses the fixed soft ID and leaves isShow true. The
 * four-argument constructor takes the package, ID and visibility explicitly and accepts a null
 * AppInfo. getSoftVs is the only accessor with extra logic.
 */
package com.solvefen;

import android.graphics.drawable.Drawable;

import com.minonex.downserver.AppInfo;
import com.minonex.downserver.ConstName;

/**
 * 检测更新基础类
 *
 */
public class UpdateItem {
	
	
	/**
	 * Soft ID given to items built by the single-argument constructor.
	 */
	private static final String softID = "001";
	
	private String newSortVs;//新版本号
	private String fileSize;//文件大小
	private String updateTime;//最新版本更新时间
	
	private String appNameCh;//中文名称
	private String appNameEn;//英文名称
	
	private String appUpdataCh;//中文更新内容
	private String appUpdataEn;//英文更新内容
	
	private String appInfoCh;//中文简介
	private String appInfoEn;//英文简介
	
	private String appPackage;//包名
	private String SoftID;
	private String SoftVs;
	private String appName;
	private Drawable appicon;
	/**
	 * Starts at 1 until a caller sets it; its meaning is decided by the callers.
	 */
	private int updateCode = 1;//更新标示码
	private String undateURL = null;
	private boolean isShow = true;
	
	public UpdateItem(String appPackage, String SoftID, AppInfo appinfo,boolean isshow){
		super();
		this.appPackage = appPackage;
		this.SoftID = SoftID;
		this.isShow = isshow;
		// With a null appinfo, version, name and icon stay null; getSoftVs then supplies the
		// default version.
		if(appinfo!=null){
			SoftVs = appinfo.versionName;
			appName = appinfo.appName;
			appicon = appinfo.appIcon;
		}
	}
	/**
	 * appinfo must not be null here, because the package name is read from it.
	 */
	public UpdateItem(AppInfo appinfo){
		this.appPackage = appinfo.packageName;
		this.SoftID = softID;
		this.SoftVs = appinfo.versionName;
		this.appName = appinfo.appName;
		this.appicon = appinfo.appIcon;
	}

	public String getNewSortVs() {
		return newSortVs;
	}
	public void setNewSortVs(String newSortVs) {
		this.newSortVs = newSortVs;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getAppNameCh() {
		return appNameCh;
	}
	public void setAppNameCh(String appNameCh) {
		this.appNameCh = appNameCh;
	}
	public String getAppNameEn() {
		return appNameEn;
	}
	public void setAppNameEn(String appNameEn) {
		this.appNameEn = appNameEn;
	}
	public String getAppUpdataCh() {
		return appUpdataCh;
	}
	public void setAppUpdataCh(String appUpdataCh) {
		this.appUpdataCh = appUpdataCh;
	}
	public String getAppUpdataEn() {
		return appUpdataEn;
	}
	public void setAppUpdataEn(String appUpdataEn) {
		this.appUpdataEn = appUpdataEn;
	}
	public String getAppInfoCh() {
		return appInfoCh;
	}
	public void setAppInfoCh(String appInfoCh) {
		this.appInfoCh = appInfoCh;
	}
	public String getAppInfoEn() {
		return appInfoEn;
	}
	public void setAppInfoEn(String appInfoEn) {
		this.appInfoEn = appInfoEn;
	}
	/**
	 * true unless the four-argument constructor or setShown says otherwise.
	 */
	public boolean isShown(){
		return isShow;
	}
	public void setShown(boolean isShown){
		this.isShow = isShown;
	}
	public String getAppPackage() {
		return appPackage;
	}
	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}
	public String getSoftID() {
		return SoftID;
	}
	public void setSoftID(String softID) {
		SoftID = softID;
	}
	public String getSoftVs() {
		System.out.println("appName="+appName+"SoftVs"+SoftVs);
		// A null or empty version is replaced by ConstName.DefaultVersion and stored, so this
		// getter changes the field. Unlike GetAllAppInfo.getAppInfo, it does not check for length
		// 10.
		if(SoftVs==null || SoftVs.length()<1)
			SoftVs=ConstName.DefaultVersion;
		return SoftVs;
	}
	public void setSoftVs(String softVs) {
		SoftVs = softVs;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public Drawable getAppicon() {
		return appicon;
	}
	public void setAppicon(Drawable appicon) {
		this.appicon = appicon;
	}
	public int getUpdateCode() {
		return updateCode;
	}

	public void setUpdateCode(int updateCode) {
		this.updateCode = updateCode;
	}

	public String getUndateURL() {
		return undateURL;
	}

	public void setUndateURL(String undateURL) {
		this.undateURL = undateURL;
	}
}
