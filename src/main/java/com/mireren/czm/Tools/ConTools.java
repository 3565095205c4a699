/*
 * Runs an app and system update center as one shared instance, obtained from init(). findAppInfor
 * turns APK files into AppInfor records, and sysDataZip does the same for zip packages by
 * unzipping and parsing their update.xml manifest with getXml; addItem gathers the records into a
 * local list or an online list. addSystemVersion loads the installed manifest
 * /system/etc/sysUpdate.xml into syslist and the header fields, which setApp then compares against
 * package versions; UpdateSystemFile uses the same fields when it copies approved files through
 * root commands and rewrites that manifest. Device eligibility comes from Build.BRAND, Build.USER
 * and a five-character date code at the end of the brand. The class also owns the single alert
 * dialog and the single progress dialog that its show methods share.
 */
package com.mireren.czm.Tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Xml;

import com.mireren.all.language.R;
import com.mireren.commtools.CommonUtil;
import com.mireren.commtools.CopyFileFromAssets;
import com.mireren.commtools.LogCatInit;
import com.mireren.czm.applicationcenter.MainActivity;
import com.mireren.update.code.CodeStatus;
import com.mireren.update.code.ZipCode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ConTools {
	/**
	 * Lazily created by init(); every caller shares its lists, preferences handle and dialogs.
	 */
	private static ConTools mConTools=null;
	private static String version="V01.00 000";
	/**
	 * Computed once at class load from Build.BRAND, so the path cannot change while the process
	 * runs.
	 */
	public final static String EXTSD_UPDATE = getExtSd();
	/**
	 * LocalList and OnLineList are filled through addItem and returned as live references, so
	 * callers see and can change the same lists.
	 */
	private ArrayList<AppInfor> LocalList=new ArrayList<AppInfor>();
	private ArrayList<AppInfor> OnLineList=new ArrayList<AppInfor>();
	/**
	 * Filled only by addSystemVersion from the installed manifest; getrootsize,
	 * getSystemUpdateInfor and setApp read it.
	 */
	private ArrayList<SystemInfor> syslist=new ArrayList<SystemInfor>();
	private SharedPreferences mSharedPreferences=null;
	public int selfVersion=-1;
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private  AlertDialog mAlertDialog=null;
	private  ProgressDialog mProgressDialog=null;
	/**
	 * xmlversion, updateTime and numOffile hold the systemconfig header attributes read by
	 * addSystemVersion; UpdateSystemFile passes xmlversion and numOffile back into onCreateXML
	 * when it rewrites the manifest.
	 */
	private String xmlversion="";
	private String updateTime="";
	private String numOffile="";
	/**
	 * Package name to resource id, filled by initTIID and used by getDrawable and getName to
	 * override an app's icon and label.
	 */
	private HashMap<String, Integer> iconIds=new HashMap<>();
	private HashMap<String, Integer> nameIds=new HashMap<>();

	/**
	 * Double-checked creation: the outer test skips locking once the instance exists, and the
	 * inner test stops two threads that both passed the outer test from each creating an instance.
	 */
	public static ConTools init() {
		if (mConTools == null) {
			synchronized (ConTools.class) {
				if (mConTools == null) {
					mConTools = new ConTools();
				}
			}
		}
		return mConTools;
	}
	/**
	 * Counts the Info entries that addSystemVersion last read; it stays 0 until that method has
	 * run.
	 */
	public  int  getrootsize(){
		return syslist.size();
	}
	/**
	 * The preferences handle is opened on first use by either this method or getSelfVersion.
	 * commit writes synchronously before returning.
	 */
	public  void onSave(int loadversion,Context context){
		if (mSharedPreferences==null) {
			mSharedPreferences=context.getSharedPreferences("APPVERSION", Context.MODE_PRIVATE);
		}
		mSharedPreferences.edit().putInt("self",loadversion).commit();

	}
	public int  getSelfVersion(Context context){
		if (mSharedPreferences==null) {
			mSharedPreferences=context.getSharedPreferences("APPVERSION", Context.MODE_PRIVATE);
		}
		// Gives -1 when onSave has never stored a value.
		return  mSharedPreferences.getInt("self",-1);
	}
	private static String getExtSd(){
		
		// Builds whose brand starts with this prefix use a different external card mount point;
		// every other build gets the second path.
		if (Build.BRAND.startsWith("Wlt-K")) {
			
			return "/mnt/external_sd/update";
		}
		
		return "/mnt/extsd/update";
		
	}
	/**
	 * Reads an APK archive that is not installed. Returns null if the package manager cannot parse
	 * the file or if any field lookup throws.
	 */
	public AppInfor findAppInfor(String filePath,String realPath,PackageManager mPackageManager,Context context){
		PackageInfo mPackageInfo=mPackageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES); 
		if (mPackageInfo!=null) {
			AppInfor mAppInfor=new AppInfor();
			ApplicationInfo mApplicationInfo=mPackageInfo.applicationInfo;
			try {
				// Pointing both source dirs at the archive lets loadIcon and loadLabel read
				// resources from the APK file itself.
				mApplicationInfo.sourceDir = filePath;
				mApplicationInfo.publicSourceDir = filePath;
				mAppInfor.mPackName = mApplicationInfo.packageName;
				// getDrawable and getName return false when they have already set a mapped icon or
				// label, so the archive's own icon or label is loaded only when no override
				// applied.
				if (getDrawable(mAppInfor.mPackName, context, mAppInfor)) {
					mAppInfor.mLogo = mApplicationInfo.loadIcon(mPackageManager);
				}
				if (getName(mAppInfor.mPackName, context, mAppInfor)) {
					mAppInfor.mAppName = mApplicationInfo.loadLabel(mPackageManager).toString();
				}
				mAppInfor.mVersion = mPackageInfo.versionName;
				// Version of the same package if it is already installed, otherwise the class
				// default string.
				mAppInfor.mSysVersion = getCurrentVersion(mApplicationInfo.packageName, mPackageManager);
				mAppInfor.mPath = filePath;
				mAppInfor.mRealPath = realPath;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			
			return mAppInfor;
		}
		
		
		return null;
	}
	/**
	 * Returns null when no unzip code is obtained, when the manifest yields no Info entry, or when
	 * any step throws.
	 */
	public AppInfor sysDataZip(File file){
		try {
			// Each package is extracted to its own folder under UPDATEPATH, named after the zip
			// without ".zip"; for example "pkg.zip" gives UPDATEPATH + "/pkg".
			String updateDir=MainActivity.UPDATEPATH+"/"+file.getName().replace(".zip", "");
			ZipCode mZipCode = new ZipCode();
			CodeStatus mCodeStatus=mZipCode.GetXmlCode(file.getName());
			if (mCodeStatus.GetStatus() == CodeStatus.Status.SUSCCEED) {
				// Only update.xml is extracted here, using the code from GetXmlCode; the payload
				// files are extracted later by UpdateSystemFile.
				Unzip.Unzip(file.getPath(), updateDir, "update.xml",mCodeStatus.GetCode());
				ArrayList<ParamsInfo> xmllist=getXml(new File(updateDir+"/update.xml"),null);
				if (xmllist!=null && xmllist.size()>0) {
					AppInfor mAppInfor=new AppInfor();
					mAppInfor.isSysFile=true;
					mAppInfor.mAppName=xmllist.get(0).mName;
					mAppInfor.mVersion=xmllist.get(0).mVersion;
					// The fixed placeholder stands for the system version; setApp may later
					// replace it with the installed value.
					mAppInfor.mSysVersion="V00.00 000";
					mAppInfor.mDetial_CN=xmllist.get(0).mDetailCN;
					mAppInfor.mDetial_EN=xmllist.get(0).mDetailEN;
					mAppInfor.mPath=file.getPath();
					mAppInfor.mSysPath=updateDir;
					// Only the first Info entry is used. isCanUpdate is set when its Platform text
					// occurs in the brand and at least one Device entry under any of its File
					// entries passes isCanUpdate; the break leaves only the inner loop, but the
					// flag stays true.
					if (Build.BRAND.contains(xmllist.get(0).mPlatform)) {
						ArrayList<SysInfor> slist = xmllist.get(0).sysList;
						if (slist!=null) {
							for(SysInfor info:slist){
								ArrayList<SysInfoInner> ilist = info.list;
								if (ilist!=null) {
									for(SysInfoInner information:ilist){
										if(isCanUpdate(information.version,information.user,information.timebe,information.timeed)){
											mAppInfor.isCanUpdate=true;
											break;
										}
									}
								}

							}
						}
					}
					return mAppInfor;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
	}
	/**
	 * Returns the installed package's versionName. If the lookup throws, for example because the
	 * package is not installed, it returns the class default version string.
	 */
	public String getCurrentVersion(String packageName,PackageManager mPackageManager){
		
		
		
		try {
			PackageInfo mPackageInfo= mPackageManager.getPackageInfo(packageName, 0);
			return mPackageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return version;
	}
	/**
	 * Type 0 adds to the local list; any other value adds to the online list.
	 */
	public void addItem(int type,AppInfor mAppInfor){
		if (type==0) {
			this.LocalList.add(mAppInfor);
		}else{
			this.OnLineList.add(mAppInfor);
		}
		
	}
	public ArrayList<AppInfor> getLocalList(){
		return this.LocalList;
	}
	public ArrayList<AppInfor> getOnLineList(){
		return this.OnLineList;
	}
	public void ClearLocalList(){
		LocalList.clear();
	}
	public void ClearOnLineList(){
		OnLineList.clear();
	}
	/**
	 * All four arguments must be non-null. The Device Version text must occur inside Build.BRAND,
	 * the User must be "all" in any case or equal Build.USER, and the last dash-separated segment
	 * of the brand, used as the device date code, must fall strictly inside the start and end
	 * codes.
	 */
	public boolean isCanUpdate(String version,String user,String timeb,String timeed){
		try {
			if (version==null || user==null || timeb==null || timeed==null) {
				return false;
			}
			if (!Build.BRAND.contains(version)) {
				return false;
			}
			if (user.toLowerCase().equals("all") || Build.USER.equals(user)) {
				
				// If the brand has no dash, the whole brand is taken as the date code. A malformed
				// code can make getTime throw, and the catch below turns that into false.
				if (isCheckTime(Build.BRAND.split("-")[Build.BRAND.split("-").length-1],timeb,timeed)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * Reads the file when xmlPlace is non-null; otherwise it reads data. It returns null if
	 * parsing throws, and an empty list if the document has no Info tag.
	 */
	public ArrayList<ParamsInfo> getXml(File xmlPlace,byte[] data){
		ArrayList<ParamsInfo> items = new ArrayList<ParamsInfo>();
		InputStream fileInput=null;
		InputStream dataInput=null;
		
		try {
			XmlPullParser parser = Xml.newPullParser(); 
			if (xmlPlace!=null) {
				fileInput=new FileInputStream(xmlPlace);
				parser.setInput(fileInput, "utf-8");
			}else{
				dataInput=new ByteArrayInputStream(data);
				parser.setInput(dataInput, "utf-8");
			}
			
			int type = parser.getEventType(); 
			
	        while (type != XmlPullParser.END_DOCUMENT) { 
	            String tag = parser.getName(); 
	            switch(type)
	            { 
	                case XmlPullParser.START_TAG: 
	                
	                	// Position alone builds the tree: a File attaches to the most recent Info,
	                	// and a Device attaches to the most recent File of that Info. A File or
	                	// Device that appears before any parent is dropped.
	                	if (tag.equals("File")) {
	                		SysInfor item=new SysInfor();
	                		item.SourceFileName=parser.getAttributeValue("","SourceFileName");
	                		item.SourceFileDetail=parser.getAttributeValue("","SourceFileDetail");
	                		item.type=parser.getAttributeValue("","Type");
	                		item.DestPlace=parser.getAttributeValue("","DestPlace");
	                		item.Right=parser.getAttributeValue("","Right");
	                		item.Own=parser.getAttributeValue("","Own");
	                		item.NeedToPreinstall=parser.getAttributeValue("","NeedToPreinstall");
							// Unlike the other attributes, this one is read with a null namespace.
							item.OsVersion=parser.getAttributeValue(null,"OsVersionSupport");
	                		if (items.size()>0) {
	                			items.get(items.size()-1).sysList.add(item);
							}
						}else if(tag.equals("Device")){
							if (items.size()>0) {
								if (items.get(items.size()-1).sysList.size()>0) {
									SysInfoInner innnerItem=new SysInfoInner();
									innnerItem.version=parser.getAttributeValue("","Version");
									innnerItem.user=parser.getAttributeValue("","User");
									innnerItem.timebe=parser.getAttributeValue("", "CanUseStartDate");
									innnerItem.timeed=parser.getAttributeValue("", "CanUseEndDate");
									items.get(items.size()-1).sysList.get(items.get(items.size()-1).sysList.size()-1).list.add(innnerItem);
								}
							}
							
						}else if (tag.equals("Info")) {
							ParamsInfo params=new ParamsInfo();
							params.mName=parser.getAttributeValue("","Name");
							params.mVersion=parser.getAttributeValue("","Version");
							params.mDetailCN=parser.getAttributeValue("","DetailCn");
							params.mDetailEN=parser.getAttributeValue("","DetailEn");
							params.mType=parser.getAttributeValue("","Type");
							params.mPlatform=parser.getAttributeValue("","Platform");
							params.mSerialNumber=parser.getAttributeValue("","SerialNumber");

	            			// The detail shown to the user follows the device language: Chinese
	            			// for "zh", English for every other language.
	            			if("zh".equals(Locale.getDefault().getLanguage())){
								params.mDetail = params.mDetailCN;
							}else{
								params.mDetail = params.mDetailEN;
							}

							params.mPath=parser.getAttributeValue("","path");
							// The file name is the last segment after the final slash; for example
							// "a/b/c.zip" gives "c.zip".
							if (params.mPath!=null) {
								String [] strs=params.mPath.split("/");
								params.mfileName=strs[strs.length-1];
							}
							String size=parser.getAttributeValue("","size");
							try {
								// A missing or non-numeric size is stored as 0 instead of failing
								// the whole parse.
								params.mSize=Integer.parseInt(size);
							} catch (Exception e) {
								params.mSize=0;
								e.printStackTrace();
							}
							items .add(params);
	                	}else if (tag.equals("systemconfig")) {
							
						}
	                    
	                    break; 
	                
	                case XmlPullParser.END_TAG: 
	                	
	                    break; 
	                
	                case XmlPullParser.TEXT: 
	                	
	                    break; 
	            } 
	            type=parser.next(); 
	        } 
		} catch (Exception e) {
			e.printStackTrace();
			items=null;
		}
		// The streams are closed after both success and failure, because the catch only marks the
		// result and does not return.
		if (fileInput!=null) {
			try {
				fileInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (dataInput!=null) {
			try {
				dataInput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}
	
	/**
	 * Each code must be exactly five characters, or the result is false. It returns true only when
	 * start < device < end, so a device date equal to either bound is rejected.
	 */
	private boolean isCheckTime(String time ,String timeb,String timeed){
		
		if (time==null || time.length()!=5 || timeb==null || timeb.length()!=5 || timeed==null || timeed.length()!=5) {
			return false;
		}
		
		Integer[] deviceT = getTime(time);
		Integer[] canUseStartT = getTime(timeb);
		Integer[] canUseEndT = getTime(timeed);
		
		
		// Dates are assembled as year-month-day for the "yyyy-MM-dd" format. For example "4205C"
		// gives {24,5,3} from getTime and then "2024-3-5", which the lenient default parse
		// accepts.
		String deviceTime = "20"+deviceT[0]+ "-"+deviceT[2] +"-"+deviceT[1];
		String canUseStartTime = "20"+canUseStartT[0]+ "-"+canUseStartT[2] +"-"+canUseStartT[1];
		String canUseEndTime = "20"+canUseEndT[0]+ "-"+canUseEndT[2] +"-"+canUseEndT[1];
		
		
		
		
		try {
			Date deviceDate = dateFormat.parse(deviceTime);
			Date startDate = dateFormat.parse(canUseStartTime);
			Date endDate = dateFormat.parse(canUseEndTime);
			int startOrder = startDate.compareTo(deviceDate);
			int endOrder = endDate.compareTo(deviceDate);
			
			// Date.compareTo returns exactly -1, 0 or 1, so these tests mean start is before the
			// device date and end is after it.
			if (startOrder==-1 && endOrder==1) {
				return true;
			}
			
			
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}
	
	// Decodes a 5-char date code: reversed two-digit year, two-digit day, month letter A-L.
	private Integer[] getTime(String code){
		
		String yearOnes = ""+code.charAt(0);
		String yearTens = ""+code.charAt(1);
		String dayTens = ""+code.charAt(2);
		String dayOnes = ""+code.charAt(3);
		String month = ""+code.charAt(4);
		
		if ("A".equals(month)) {
			month = "1";
		}else if("B".equals(month)){
			month = "2";
		}else if("C".equals(month)){
			month = "3";
		}else if("D".equals(month)){
			month = "4";
		}else if("E".equals(month)){
			month = "5";
		}else if("F".equals(month)){
			month = "6";
		}else if("G".equals(month)){
			month = "7";
		}else if("H".equals(month)){
			month = "8";
		}else if("I".equals(month)){
			month = "9";
		}else if("J".equals(month)){
			month = "10";
		}else if("K".equals(month)){
			month = "11";
		}else if("L".equals(month)){
			month = "12";
		}
		
		
		// Returns {year, day, month}. A month letter outside A-L stays a letter, and parseInt then
		// throws NumberFormatException to the caller.
		return new Integer[]{Integer.parseInt(yearTens+yearOnes),Integer.parseInt(dayTens+dayOnes),Integer.parseInt(month)};
		
	}
	/**
	 * Expects update to start with eight digits read as year, month and day from fixed positions.
	 * It builds dates from those digits and from the brand's last dash segment, and returns true
	 * only when the update date is after the brand date. A short string or any parse failure gives
	 * false.
	 */
	public boolean isSysCheckDateUpdate(String update){
		try {
			String mBuildDate = Build.BRAND;
			mBuildDate = mBuildDate.split("-")[mBuildDate.split("-").length-1];
			String mBuildDate_year = "";
			String mBuildDate_mouth = "";
			String mBuildDate_day = "";
			mBuildDate_year = "20"+mBuildDate.charAt(1)+mBuildDate.charAt(0);
			mBuildDate_mouth = ""+mBuildDate.charAt(2)+mBuildDate.charAt(3);
			mBuildDate_day =(mBuildDate.charAt(4)-64)+"";
			
			
			Date mBuildDate_Obj = new Date(Integer.parseInt(mBuildDate_year), Integer.parseInt(mBuildDate_day), Integer.parseInt(mBuildDate_mouth));
			
			int update_year = Integer.parseInt(update.substring(0, 4));
			int update_mouth = Integer.parseInt(update.substring(4, 6));
			int update_day = Integer.parseInt(update.substring(6, 8));
			
			
			Date update_Obj = new Date(update_year, update_mouth, update_day);
			
			
			boolean result = update_Obj.after(mBuildDate_Obj);
			
			if (result) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	
	
	/**
	 * Does nothing while the shared alert dialog, which showToast also uses, is still visible, so
	 * only one message shows at a time.
	 */
	public void showDialgo(Context context,String message){
		if (mAlertDialog!=null) {
			if (mAlertDialog.isShowing()) {
				return ;
			}
		}
		mAlertDialog=new AlertDialog.Builder(context).setTitle(R.string.toast_title).setIcon(com.mireren.czm.applicationcenter.R.mipmap.sys_update_icon).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
	/**
	 * Works as a toggle: the first call shows a non-cancelable spinner, and the next call
	 * dismisses it and clears the field. The same field is shared with showUpdateProgress and
	 * ClearProgress.
	 */
	public void showProgeress(Context context){
		if (mProgressDialog==null) {
			mProgressDialog=new ProgressDialog(context,com.mireren.commtools.R.style.Theme_AppCompat_Dialog);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
		}else{
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
	}
	public void showToast(Context context,int id){
		
		if (mAlertDialog!=null) {
			if (mAlertDialog.isShowing()) {
				return ;
			}
		}
		mAlertDialog=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_DARK).setTitle(R.string.toast_title).setMessage(id).show();
	}
	/**
	 * Takes the zip path and the folder where sysDataZip extracted it. It returns "" when the zip
	 * is missing or a step throws, " 401" (with a leading space) when the manifest cannot be
	 * parsed, "407" when no File entry applied, "406", "409" or "410" when the installed manifest
	 * cannot be read, written or verified, and sysCopy's code otherwise. addSystemVersion should
	 * run first, because its header values are reused here.
	 */
	public String UpdateSystemFile(String zipCode,String updatePath){
		String code="";
		try {
			File zip = new File(zipCode);
			boolean isUpdate=false;
			if (zip.exists()) {
				ArrayList<ParamsInfo> xmllist=getXml(new File(updatePath+"/update.xml"),null);
				if (xmllist==null) {
					code=" 401";
					return code;
				}
				ZipCode mZipCode= new ZipCode();
				for(ParamsInfo in:xmllist){
					for(SysInfor mSysInfor:in.sysList){
						String plat = mSysInfor.OsVersion;
						if(plat==null || plat.length()==0){
							// With no OsVersionSupport, the entry applies to releases starting
							// with 4 or 5; for example release "5.1" gives '5', which the default
							// list contains.
							plat="4,5";
						}
						if(plat.contains(""+ Build.VERSION.RELEASE.charAt(0))) {
							boolean canUpdate = false;
							for (SysInfoInner inner : mSysInfor.list) {
								if (isCanUpdate(inner.version, inner.user, inner.timebe, inner.timeed)) {
									canUpdate = true;
									break;
								}
							}
							if (canUpdate) {
								isUpdate = true;
								// Each File is unzipped on its own with the code that GetFileCode
								// returns for that zip, Info name and file name.
								Unzip.Unzip(zipCode, updatePath, mSysInfor.SourceFileName, mZipCode.GetFileCode(new File(zipCode).getName(), in.mName, mSysInfor.SourceFileName).GetCode());
								File updateFile = new File(updatePath + "/" + mSysInfor.SourceFileName);
								if (updateFile.exists()) {
									code = sysCopy(updateFile.getPath(), mSysInfor);
									// "0" (copied and verified) and "403" (already identical) both
									// go on to update the installed manifest. Any other sysCopy
									// code stops the whole run at once.
									if (code.equals("0") || code.equals("403")) {
										ArrayList<ParamsInfo> infoList = getXml(new File(
												"/system/etc/sysUpdate.xml"), null);
										if (infoList == null) {
											code = "406";
											return code;
										}
										File file = new File("/mnt/sdcard/sysUpdate.xml");
										if (file.exists()) {
											if (!file.delete()) {
												CommonUtil.getInstance().rootCmd4("rm /mnt/sdcard/sysUpdate.xml");
											}
										}
										// Writes /mnt/sdcard/sysUpdate.xml with this Info
										// replacing any entry of the same name. The existing file
										// is removed first so that a stale copy cannot pass the
										// existence check below.
										onCreateXML(infoList, in, xmlversion, numOffile);
										if (!new File("/mnt/sdcard/sysUpdate.xml").exists()) {
											code = "409";
											return code;
										}
										CommonUtil.getInstance().rootCmd4("cp /mnt/sdcard/sysUpdate.xml /system/etc/sysUpdate.xml");
										CommonUtil.getInstance().rootCmd4("chmod 644 /system/etc/sysUpdate.xml");
										// The pause comes before the digest check. Matching MD5s
										// of the card copy and the system copy are taken as proof
										// that the copy landed.
										Thread.sleep(500);
										String md5 = CommonUtil.getInstance().getMD5("/mnt/sdcard/sysUpdate.xml");
										String md5e = CommonUtil.getInstance().getMD5("/system/etc/sysUpdate.xml");
										if (!md5.equals(md5e)) {
											LogCatInit.version("md5 " + md5 + " md5e:" + md5e);
											code = "410";
											return code;
										}
									} else {
										return code;
									}

								}
							}

						}
					}
				}
				if(!isUpdate){
					code="407";
					return code;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code="";
		}
		return code;
	}
	/**
	 * Returns "403" when the destination already has the same MD5, so no copy is made. Otherwise
	 * it returns "402" when the copy does not match or the source digest is "0", "404" when the
	 * destination digest is "0", "405" when the preinstall copy does not match, and "0" on
	 * success.
	 */
	private String sysCopy(String zippath,SysInfor sysInfor){
		String code="0";
		// Runs before any root copy into system locations.
		CommonUtil.getInstance().onCmdRootCopyToSystem();
		String zipMd5=CommonUtil.getInstance().getMD5(zippath);
		// The destination path is DestPlace joined directly to the file name, so DestPlace must
		// end with a slash.
		String installedMd5=CommonUtil.getInstance().getMD5(sysInfor.DestPlace+sysInfor.SourceFileName);
		if (zipMd5.equals(installedMd5)) {
			return "403";
		}
		CommonUtil.getInstance().rootCmd4("cp "+zippath+" "+sysInfor.DestPlace+sysInfor.SourceFileName);
		
		// The value "none", or a missing attribute, skips chown or chmod.
		if (sysInfor.Own!=null && !sysInfor.Own.equals("none")) {
			CommonUtil.getInstance().rootCmd4("chown "+sysInfor.Own+" "+sysInfor.DestPlace+sysInfor.SourceFileName);
		}
		if (sysInfor.Right!=null && !sysInfor.Right.equals("none")) {
			CommonUtil.getInstance().rootCmd4("chmod "+sysInfor.Right+" "+sysInfor.DestPlace+sysInfor.SourceFileName);
		}
		String md5=CommonUtil.getInstance().getMD5(sysInfor.DestPlace+sysInfor.SourceFileName);
		if (!md5.equals("0")) {
			if (zipMd5.equals("0") || !zipMd5.equals(md5)) {
				code="402";
			}else{
				if("true".equals(sysInfor.NeedToPreinstall)){
					CommonUtil.getInstance().rootCmd4("cp "+zippath+" /system/preinstall/"+sysInfor.SourceFileName);
					// On brands containing "A6", the preinstall folder's mode is opened around the
					// copy and then set back to 0600 afterwards.
					if (Build.BRAND.contains("A6")) {
						CommonUtil.getInstance().rootCmd4("chmod 0611 /system/preinstall");
					}
					CommonUtil.getInstance().rootCmd4("chmod 644 /system/preinstall/"+sysInfor.SourceFileName);
					CommonUtil.getInstance().rootCmd4("chown root:root /system/preinstall/"+sysInfor.SourceFileName);
					String md5e=CommonUtil.getInstance().getMD5("/system/preinstall/"+sysInfor.SourceFileName);
					if (!md5.equals(md5e)) {
						code="405";
						LogCatInit.version(" 405 "+md5+" "+md5e);
					}
					if (Build.BRAND.contains("A6")) {
						CommonUtil.getInstance().rootCmd4("chmod 0600 /system/preinstall");
					}
				}
				// A detail of the form "cmd:<command>" runs the text between the first and second
				// colon as a root command, and only after a verified copy.
				if (sysInfor.SourceFileDetail!=null && sysInfor.SourceFileDetail.startsWith("cmd")) {
					String[] parts = sysInfor.SourceFileDetail.split(":");
					if (parts.length>1) {
						CommonUtil.getInstance().rootCmd(parts[1]);
					}
					
				}
			}
		}else{
			code="404";
		}
		return code;
	}
	/**
	 * Returns the Version of the first syslist entry whose Name matches, or null when there is no
	 * match; an entry with a null name makes the loop throw, which also gives null.
	 */
	public String getSystemUpdateInfor(String name){
		try {
			for (int i = 0; i < syslist.size(); i++) {
				if (syslist.get(i).mName.equals(name)) {
					return syslist.get(i).mVersion;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return  null;
	}
	/**
	 * Empty or null header values fall back to "1". Note that params is appended to list, so the
	 * caller's list is changed.
	 */
	public static void onCreateXML(ArrayList<ParamsInfo> list,ParamsInfo params,String xmlversion,String numOfFile){
		if (xmlversion==null||xmlversion.isEmpty()) {
			xmlversion="1";
		}
		if (numOfFile==null || numOfFile.isEmpty()) {
			numOfFile="1";
		}
		try {
			
			
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).mName.equals(params.mName)) {
					// Stepping the index back after a removal keeps the next element from being
					// skipped; for example names [A,B,A] with a new A become [B, A(new)].
					list.remove(i--);
				}
			}
			list.add(params);
			
			
			System.out.println("list:"+list.size());
			for (int i = 0; i < list.size(); i++) {
				System.out.println("Sname:"+list.get(i).mName);
				System.out.println("Versi:"+list.get(i).mVersion);
			}
			File xmllast = new File("/mnt/sdcard/sysUpdate.xml");
			if (xmllast.exists()) {
				xmllast.delete();
			}
			FileOutputStream writer = new FileOutputStream(xmllast);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer, "UTF-8");
			serializer.startDocument("UTF-8", null);
			serializer.startTag(null, "systemconfig");
			serializer.attribute(null, "XmlVersion", xmlversion);
			// UpdateTime is always rewritten as the current epoch milliseconds; the value read
			// earlier is not carried over.
			serializer.attribute(null, "UpdateTime", System.currentTimeMillis()+"");
			serializer.attribute(null, "NumOfFile", numOfFile);
			
			for (ParamsInfo mParamsInfo : list) {

				serializer.startTag(null, "Info");
				serializer.attribute(null, "Name", mParamsInfo.mName);
				serializer.attribute(null, "Version", mParamsInfo.mVersion);
				serializer.attribute(null, "DetailCn", mParamsInfo.mDetailCN);
				serializer.attribute(null, "DetailEn", mParamsInfo.mDetailEN);
				serializer.attribute(null, "path", mParamsInfo.mPath);
				
				
				for(SysInfor mInfor:mParamsInfo.sysList){
					serializer.startTag(null, "File");
					serializer.attribute(null, "SourceFileName", mInfor.SourceFileName);
					serializer.attribute(null, "SourceFileDetail", mInfor.SourceFileDetail);
					serializer.attribute(null, "Type", mInfor.type);
					serializer.attribute(null, "DestPlace", mInfor.DestPlace);
					serializer.attribute(null, "Right", mInfor.Right);
					serializer.attribute(null, "Own", mInfor.Own);
					serializer.attribute(null, "NeedToPreinstall", mInfor.NeedToPreinstall);
					// The md5 attribute is always written empty.
					serializer.attribute(null, "md5", "");
					
					for(SysInfoInner mInner:mInfor.list){
						serializer.startTag(null, "Device");
						serializer.attribute(null, "Version", mInner.version);
						serializer.attribute(null, "User", mInner.user);
						serializer.attribute(null, "CanUseStartDate", mInner.timebe);
						serializer.attribute(null, "CanUseEndDate", mInner.timeed);
						serializer.endTag(null, "Device");
					}
					serializer.endTag(null, "File");
					
					
				}
				serializer.endTag(null, "Info");
			}
			
			serializer.endTag(null, "systemconfig");
			serializer.endDocument();
			serializer.flush();
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears syslist and xmlversion first, so a parse that finds no systemconfig tag leaves
	 * xmlversion empty. updateTime and numOffile keep their earlier values in that case.
	 */
	public void addSystemVersion(Context context){
		
		//sysUpdate.xml
		syslist.clear();
		xmlversion = "";
		InputStream mInputStream=null;
		try {
			File xml = new File("/system/etc/sysUpdate.xml");
			// When the manifest is missing, it is seeded from the app's assets through /mnt/sdcard
			// with root commands. The second existence check returns quietly if that seeding
			// failed.
			if (!xml.exists()) {
				CommonUtil.getInstance().onCmdRootCopyToSystem();
				CopyFileFromAssets.copy(context, "sysUpdate.xml", "/mnt/sdcard", "sysUpdate.xml");
				CommonUtil.getInstance().rootCmd("cp /mnt/sdcard/sysUpdate.xml /system/etc/");
				CommonUtil.getInstance().rootCmd("rm /mnt/sdcard/sysUpdate.xml");
			}
			
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			
			if (!xml.exists()) {
				return;
			}
			mInputStream =new FileInputStream(xml);
			parser.setInput(mInputStream, "utf-8"); 
			int type = parser.getEventType(); 
	        while (type != XmlPullParser.END_DOCUMENT) { 
	            String tag = parser.getName(); 
	            switch(type) 
	            { 
	                case XmlPullParser.START_TAG: 
	                
	                	if (tag.equals("systemconfig")) {
	                		xmlversion=parser.getAttributeValue("","XmlVersion");
							updateTime=parser.getAttributeValue("","UpdateTime");
							numOffile=parser.getAttributeValue("","NumOfFile");
						}else if (tag.equals("Info")) {
							SystemInfor mSystemInfor=new SystemInfor();
							mSystemInfor.mName=parser.getAttributeValue("","Name");
							mSystemInfor.mVersion=parser.getAttributeValue("","Version");
							mSystemInfor.mCn=parser.getAttributeValue("","DetailCn");
							mSystemInfor.mEn=parser.getAttributeValue("","DetailEn");
							mSystemInfor.mType=parser.getAttributeValue("","Type");
							mSystemInfor.mPlatform=parser.getAttributeValue("","Platform");
							syslist.add(mSystemInfor);
						}
	                    
	                    break; 
	                
	                case XmlPullParser.END_TAG: 
	                	
	                    break; 
	                case XmlPullParser.TEXT: 
	                    break; 
	            } 
	            
	            type=parser.next(); 
	        } 
		} catch (Exception e) {
			e.printStackTrace();
			// On a read or parse failure, the header falls back to fixed defaults; any entries
			// already added to syslist are kept.
			xmlversion="1";
			updateTime="20170823145956";
			numOffile="2";
		}
		if (mInputStream != null) {
			try {
				mInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Compares numeric version strings. isVersionNew is 0 when the package is newer than the
	 * installed entry, 1 when equal, 2 when older, and -1 when either is not an integer. For
	 * example file "12" against installed "10" gives 0, "V01.00 012" and "V01.00 010". It stays
	 * unchanged when the name is not in syslist.
	 */
	public void setApp(AppInfor mAppInfor){
		String sysversion=init().getSystemUpdateInfor(mAppInfor.mAppName);
		if (sysversion!=null && sysversion.length()>0) {
			mAppInfor.mSysVersion=sysversion;
			try {
				int installedVersion=Integer.parseInt(sysversion);
				int fileVersion=Integer.parseInt(mAppInfor.mVersion);
				if (fileVersion>installedVersion) {
					mAppInfor.isVersionNew=0;
				}else if (fileVersion==installedVersion) {
					mAppInfor.isVersionNew=1;
				}else if (fileVersion<installedVersion) {
					mAppInfor.isVersionNew=2;
				}
				
				mAppInfor.mSysNowVersion=getSystoVer(mAppInfor.mVersion);
				mAppInfor.mSysShowVersion=getSystoVer(sysversion);
			} catch (Exception e) {
				e.printStackTrace();
				mAppInfor.isVersionNew=-1;
			}
		}else{
			mAppInfor.mSysNowVersion=getSystoVer(mAppInfor.mVersion);
		}
	}
	/**
	 * Pads the number to a display string: 5 gives "V01.00 005" and 42 gives "V01.00 042".
	 * Non-numeric input gives "V0.00 000".
	 */
	public String getSystoVer(String ver){
		try {
			int number=Integer.parseInt(ver);
			if (number>100) {
				return "V01.00 "+number;
			}else if (number>10) {
				return "V01.00 0"+number;
			}
			return "V01.00 00"+number;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return  "V0.00 000";
	}
	/**
	 * Returns without change while a progress dialog is visible. Otherwise it replaces the shared
	 * dialog with a horizontal bar that starts at 0 of max.
	 */
	public void showUpdateProgress(Context context,int max){
		if (mProgressDialog!=null) {
			if (mProgressDialog.isShowing()) {
				return ;
			}
		}
		mProgressDialog=new ProgressDialog(context);
		mProgressDialog.setIcon(com.mireren.czm.applicationcenter.R.mipmap.icobtn29_on);
		mProgressDialog.setMessage(context.getResources().getString(R.string.update_onkey_title));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(max);
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
	}
	public void onProgress(int progress){
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
	}
	/**
	 * Dismisses the dialog but keeps the reference, so onProgress calls after this still reach it.
	 */
	public void ClearProgress(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * Runs only for one specific Build.USER value; other builds keep empty maps. Each array entry
	 * is "package,resourceName", and the resource name is resolved to an id by reflection.
	 */
	public void initTIID(Context context) {
		
		if (!Build.USER.equals("intelbras")) {
			return;
		}
		iconIds.clear();
		nameIds.clear();
		try {
			String[] iconEntries = context.getResources().getStringArray(com.mireren.czm.applicationcenter.R.array.apppackname);
			String[] nameEntries = context.getResources().getStringArray(com.mireren.czm.applicationcenter.R.array.appname);
			for(String s:iconEntries){
				iconIds.put(s.split(",")[0], getImageID(s.split(",")[1]));
			}
			for(String s:nameEntries){
				nameIds.put(s.split(",")[0], getTextID(s.split(",")[1]));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false when a mapped icon exists for the package, and sets it on an AppInfor or
	 * UpateInfor target. It returns true, meaning the caller should use the default, on other
	 * builds, for unmapped packages, or on error.
	 */
	public boolean getDrawable(String packName,Context context,Object target){
		
		if (!Build.USER.equals("intelbras")) {
			return true;
		}
		try {
			if (packName!=null && iconIds.containsKey(packName)) {
				if(target!=null){
					if (target instanceof AppInfor) {
						((AppInfor)target).mLogo=context.getDrawable(iconIds.get(packName));
					}else if(target instanceof UpateInfor){
						((UpateInfor)target).icon=context.getDrawable(iconIds.get(packName));
					}
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	/**
	 * Same contract as getDrawable, but for the label, and only an AppInfor target receives it.
	 */
	public boolean getName(String packName,Context context,Object target){
		
		if (!Build.USER.equals("intelbras")) {
			return true;
		}
		try {
			if (packName!=null && nameIds.containsKey(packName)) {
				if(target!=null && target instanceof AppInfor){
						((AppInfor)target).mAppName=context.getResources().getString(nameIds.get(packName));
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Looks up a mipmap field by name and returns its id, or -1 when no such field exists.
	 */
	public int getImageID(String name){
		int logoId = -1;
		try {
			Field field = com.mireren.czm.applicationcenter.R.mipmap.class.getDeclaredField(name);
			logoId = Integer
					.parseInt(field.get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logoId;
	}
	
	/**
	 * Looks up a string resource field by name and returns its id, or 0 when no such field exists.
	 */
	public int getTextID(String name){
		int textId = 0;
		try {
			Field field = com.mireren.czm.applicationcenter.R.string.class.getDeclaredField(name);
			textId = Integer
					.parseInt(field.get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return textId;
	}
}
