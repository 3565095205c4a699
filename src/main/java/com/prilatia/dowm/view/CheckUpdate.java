/*
 * Checks for app and configuration updates and reports progress through broadcasts on one action,
 * each carrying a "progress" extra. Building the object starts a background task that parses the
 * local system configuration XML, then posts device details to the server. The reply handler
 * copies the returned XML into /system with root shell commands when no local file exists or the
 * server's XmlVersion is higher. It then re-parses the file, compares each listed apk with the
 * installed apps, filters the matches and broadcasts them one by one, with progress 4 carrying the
 * count and progress 3 marking the end. A second path, checkNext, walks
 * heartbeatReturnUpdateArrayList and posts one request per software ID, moving on after each reply
 * or error.
 */
package com.prilatia.dowm.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;

import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solvefen.InitSoftID;
import com.solvefen.UpdateItem;
import com.solvefen.myself.GetServerAppInfo;
import com.minonex.downserver.AppInfo;
import com.mireren.czm.applicationcenter.MainALLActivity;
import com.mireren.service.property;
import com.mireren.tools.ALLInfor;
import com.mireren.tools.ContansTools;
import com.mireren.tools.UpateInfor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CheckUpdate {

	
	/**
	 * context is assigned before onCheckCodeXML runs, because the response handlers use it later
	 * to send broadcasts and find the cache directory.
	 */
	public CheckUpdate(Context c) {
		this.context=c;
		System.out.println("checkUpdate------------>");
		System.out.println("更新system.xml");
		onCheckCodeXML();
	}
	/**
	 * Starts at -1 so the first checkNext increment points at index 0.
	 */
	private int iID=-1;//软件ID序号
	private String id=null;//软件ID
	/**
	 * Each entry is parsed as a JSON string and must contain a SoftID field.
	 */
	private ArrayList<String> heartbeatReturnUpdateArrayList = new ArrayList<String>();//记录升级软件ID列表
	/**
	 * Sends progress 0, advances iID, then either posts the request for that entry or, once past
	 * the last entry, sends progress 3. A parse error or null params skips to the next entry by
	 * recursing, so a long run of bad entries deepens the call stack.
	 */
	private void checkNext(){
		Intent intent = new Intent("com.prilatia.update.yes");
		intent.putExtra("progress", 0);
   	 	context.sendBroadcast(intent);
		iID++;
		try{
			if(iID<heartbeatReturnUpdateArrayList.size()){
				
				JSONObject object=new JSONObject(heartbeatReturnUpdateArrayList.get(iID));
				id=object.get("SoftID").toString();
				RequestParams params= setRequestParams(id);
				if(params!=null)
					HttpUtil.getClient(context).post("http://www.update-server.example/services/update.json", params, asyncHttpResponseHandler);
				else 
					checkNext();
			}else{
				System.out.println("检查结束");
				//通知UI线程执行更新显示界面
				Intent intent2 = new Intent("com.prilatia.update.yes");
				intent2.putExtra("progress", 3);
		   	 	context.sendBroadcast(intent2);
			}
		}catch(Exception e){
			checkNext();
		}
	}
	/**
	 * Shared by every per-ID request. It learns which entry a reply belongs to only from the id
	 * field, so it relies on checkNext posting the next request only after the current one has
	 * finished.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler=new AsyncHttpResponseHandler() {
	    @Override
	    public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
	        String response;
	        response = new String(responseBody);
	        checkUpdateSet(response);//解析下载链接
	    }
	    @Override
	    public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
	    	System.out.println("检查更新失败");
	    	checkNext();
	    }
	};
	/**
	 * Stores the reply's numeric code on the UpdateItem for the current id. Only code "0" goes on
	 * to store updateURL and fetch app details through GetAppInfo. Any other code, or any parse
	 * error, moves straight on to the next entry.
	 */
	private void checkUpdateSet(String result){
		try {
			System.out.println("下载地址获取：" + result);
			JSONObject object = new JSONObject(result);
			InitSoftID.ID_HAP.get(id).setUpdateCode(
					Integer.parseInt(object.get("code").toString()));
			if (object.get("code").toString().equals("0")) {
				try {
					InitSoftID.ID_HAP.get(id).setUndateURL(
							object.get("updateURL").toString());
					GetAppInfo getAppInfo = new GetAppInfo(context, id,
							InitSoftID.ID_HAP.get(id).getSoftVs());
					// checkNext runs only inside this callback, so the next request waits until
					// GetAppInfo reports completion; progress 1 carries the id of the finished
					// entry.
					getAppInfo.setGetInfoOver(new GetAppInfo.GetInfoOver() {

						@Override
						public void over() {
							Intent intent = new Intent("com.prilatia.update.yes");
							intent.putExtra("id", id);
							intent.putExtra("progress", 1);
							context.sendBroadcast(intent);
							checkNext();
						}
					});
				} catch (Exception e) {
					System.out.println("报错url11");
					checkNext();
				}
			} else {
				checkNext();
			}
		} catch (Exception e) {
			System.out.println("报错ur33");
			checkNext();
		}
	}
	/**
	 * Creates a placeholder UpdateItem when the id is unknown, so the get(id) calls below always
	 * find an item. The JSON payload is built by string concatenation from InitSoftID's device
	 * fields and the item's SoftID and SoftVs.
	 */
	private RequestParams setRequestParams(String id) {
		RequestParams params = new RequestParams();
		if (InitSoftID.ID_HAP.get(id)==null)
			InitSoftID.ID_HAP.put(id+"", new UpdateItem("",id+"",null,true));
		params.put(
				"updateinfo",
				"{\"DeviceId\":\""
						+ InitSoftID.DeviceId
						+ "\", \"HardSi\":\""
						+ InitSoftID.HardSi
						+ "\", \"SystemVs\":\""
						+ InitSoftID.SystemVs
						+ "\", \"SoftID\":\""
						+ InitSoftID.ID_HAP
								.get(id).getSoftID()
						+ "\", \"SoftVs\":\""
						+ InitSoftID.ID_HAP
								.get(id).getSoftVs()
						+ "\" }");
		return params;
	}
	private Context context;
	/**
	 * Pads to at least three digits, e.g. 7 gives "007" and 1234 gives "1234".
	 */
	private String id3(int i){
		// 设置输出的格式
		DecimalFormat fnum = new DecimalFormat("#000");
		// 格式化输出
		String value = fnum.format(i);
		return value.replace(',', '.');
	}
	/**
	 * Read by getXml and used as the destination of the root move after a download.
	 */
	public final static String etc="/system/etc/system.xml";
	private final static String DomSar = "systemconfig";
	private final static String DomTag = "apk";
	/**
	 * Prefix for provider queries in onCheckShow; the package name is appended to it.
	 */
	private final static String content="content://com.app.desk.config.show/";
	/**
	 * XmlVersion of the local file as last parsed by getXml; it stays 0 if the file was never
	 * parsed or has no systemconfig tag.
	 */
	private int sysVersion=0;
	private ArrayList<UpateInfor> updateInforList=new ArrayList<>();
	/**
	 * Handles the configuration reply: installs or replaces the local system.xml, re-reads it and
	 * broadcasts the resulting update list.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandlerCheckitem=new AsyncHttpResponseHandler() {
	    @Override
	    public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
	        String response;
	        response = new String(responseBody);
	        response=GetServerAppInfo.unicodeToString(response);
	        System.out.println("result:"+response);
	        File file=new File(context.getCacheDir(),"system.xml");
	        
	        FileWriter fileWriter=null;
	        // _fileexists was set in the background task before the request was posted.
	        if(!_fileexists){//不存在system.xml
	        	try {  
	        		System.out.println("不存在system.xml");
	        		// /system is remounted writable, and the XML is first written into the app
	        		// cache and then moved into place by root shell, because the app writes the
	        		// file itself only in its own cache.
	        		MainALLActivity.rootCmd("mount -o remount,rw /system");
	        		ContansTools.init().onCmdRootCopyToSystem();
	        		if(file.exists()) 
	        			file.delete();
	                file.createNewFile();   
	                fileWriter =new FileWriter(file); 
	                fileWriter.write(response);
	                fileWriter.close();
					MainALLActivity.rootCmd("busybox mv "+file.getPath()+" "+etc);
					MainALLActivity.rootCmd("chmod 644 "+etc);
					Thread.sleep(100);
	            }catch (Exception e) {  
	                e.printStackTrace();  
	            }finally{
	            	if(fileWriter!=null){
		            	try {
							fileWriter.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
	            }
	        }else{//如果存在system.xml需要来的system与本地版本相比较
	        	// Replaces the file only when the downloaded XmlVersion is higher, e.g. local 5
	        	// and server 6 writes it; equal versions, or a reply getNetXml cannot parse (it
	        	// then returns 0), keep the local file.
	        	if(sysVersion<getNetXml(responseBody, null)){
	        		try {  
	        			System.out.println("存system.xml");
	        			MainALLActivity.rootCmd("mount -o remount,rw /system");
			            if(!file.exists()) 
				            file.createNewFile();   
				        // false opens the file in overwrite mode, so old cache contents are
				        // replaced rather than appended to.
				        fileWriter =new FileWriter(file,false); 
				        fileWriter.write(response);
				        fileWriter.close();
				        MainALLActivity.rootCmd("busybox mv "+file.getPath()+" "+etc);
						MainALLActivity.rootCmd("chmod 644 "+etc);
			        }catch (Exception e) {  
			            e.printStackTrace();  
			        }finally{
			        	if(fileWriter!=null){
			            	try {
								fileWriter.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
			            }
			        }
	        	}
	        }
	       
	        // Re-parses the installed file so updateInforList and sysVersion match it; if the
	        // write failed, the previous contents are used.
	        getXml();
	        // With no installed-app list, no candidates, count or end broadcast are sent.
	        if(InitSoftID.appInfos!=null){
	        	ArrayList<ALLInfor> mlist=new ArrayList<ALLInfor>();
	            for(UpateInfor inf:updateInforList){
	            	try{
	            		ALLInfor object=getCheckAppInfor(inf);
	            		if(object!=null)
	            			mlist.add(object);
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	            }
	          //检测是否在不显示列表内
	            onCheckShow(mlist);
	            
	            Intent intent = new Intent("com.prilatia.update.yes");
	            intent.putExtra("progress", 4);
	            intent.putExtra("updateNum", mlist.size());
	    		context.sendBroadcast(intent);
	            snedData(mlist);
	        }
	    }
	    @Override
	    public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
	    	System.out.println("网络连接错误信息:"+statusCode);
	    }
	};
	/**
	 * The local file is parsed before the request is posted, so sysVersion is already set when the
	 * reply handler compares versions. Exceptions here are swallowed, so a failure produces no
	 * broadcast at all.
	 */
	private void onCheckCodeXML(){
		//从服务器获取软件的code和下载链接
		new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... paths) {
				try {
		    		RequestParams params = new RequestParams();
		            params.put("request", "{\"devVs\":\""+InitSoftID.SystemVs+"\", \"DeviceId\":\""+InitSoftID.DeviceId+"\", \"HardSi\":\""+InitSoftID.HardSi+"\", \"Manufacturer\":\""+Build.USER+"\"}");
					ContansTools.init().onCmdRootCopyToSystem();
					File f=new File(etc);
	            	if(f.exists()){//存在system.xml
		            	_fileexists=true;
		            	getXml();
		            }else
		            	_fileexists=false;
	            	System.out.println("DDDDDD:"+params.toString());
	            	HttpUtil.getClient(context).post("http://www.update-server.example/services/detectApk.xml", params, asyncHttpResponseHandlerCheckitem);
				} catch (Exception e) {
				}
                return null;    
            }  
            @Override
            protected void onPostExecute(String result) {
            	
            }  
        }.execute(""); 
	}
	private boolean _fileexists=false;
	/**
	 * Clears and refills updateInforList with one entry per apk tag in the installed file, and
	 * sets sysVersion from the systemconfig tag. A parse error stops the loop but keeps the
	 * entries read so far.
	 */
	@SuppressWarnings("resource")
	private String  getXml(){
		String result="";
		updateInforList.clear();
		File xmlFlie = new File(etc);
		FileInputStream fis=null;
		try {
			fis = new FileInputStream(xmlFlie);
			XmlPullParser parser = Xml.newPullParser();
			UpateInfor info = null;
			parser.setInput(fis, "utf-8");
			int eventTpye = parser.getEventType();
			while (eventTpye != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventTpye) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (name.equals(DomTag)) {
						info = new UpateInfor();
						// A missing Id attribute makes trim throw, which ends parsing at that tag.
						info.packName=parser.getAttributeValue("", "Id").trim();
						info.verSion=parser.getAttributeValue("", "Version");
						info.updateTime =parser.getAttributeValue("", "UpdateTime");
						info.IndexPath=parser.getAttributeValue("", "IndexOnServer");
						info.appNameCh=parser.getAttributeValue("", "CnName");
						info.appNameEn=parser.getAttributeValue("", "EnName");
						info.appUpdataCh=parser.getAttributeValue("", "chsUpdateInfo");
						info.appUpdataEn=parser.getAttributeValue("", "enUpdateInfo");
						info.size=parser.getAttributeValue("", "Size");
						info.appInfoCh=parser.getAttributeValue("", "AppCnIntro");
						info.appInfoEn=parser.getAttributeValue("", "AppEnIntro");
						updateInforList.add(info);
					}else if(name.equals(DomSar)){
						String _version=parser.getAttributeValue("", "XmlVersion");
						sysVersion=Integer.parseInt(_version);
						System.out.println("sysVersion:"+sysVersion);
					}

					break;

				case XmlPullParser.END_TAG:
					break;
				}
				eventTpye = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(fis!=null)
					fis.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			} 
		}
		return result;
	}
	/**
	 * Parses in when it is given, otherwise the bytes. Returns the XmlVersion of the last
	 * systemconfig tag seen, or 0 when none is found or parsing fails.
	 */
	public static int getNetXml(byte[] conte,InputStream in){
		int version=0;
		try {
			XmlPullParser parser = Xml.newPullParser();
			if(in==null){
				InputStream fis = new ByteArrayInputStream(conte) ;
				parser.setInput(fis, "utf-8");
			}else
				parser.setInput(in, "utf-8");
			
			int eventTpye = parser.getEventType();
			while (eventTpye != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventTpye) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(name.equals(DomSar)){
						String _version=parser.getAttributeValue("", "XmlVersion");
						System.out.println("xxre:"+_version);
						version= Integer.parseInt(_version);
					}

					break;

				case XmlPullParser.END_TAG:
					break;
				}
				eventTpye = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	
	/**
	 * For each candidate, sets _beforVersion to the installed versionName, or to a fixed default
	 * for apps not yet installed. It then broadcasts the item with progress 1 and finishes with
	 * progress 3.
	 */
	private void snedData(ArrayList<ALLInfor> mlist) {
		
			UpateInfor info=null;
			for(ALLInfor allInfor:mlist){
				
				try{
					info=allInfor.getUpdateInfor();
					AppInfo appinfor=allInfor.getAppinfor();
					if(appinfor!=null){
						info._beforVersion=appinfor.versionName;
					}else{
						info._beforVersion="V01.00 000";
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				//更新网络xml传送数据
				Intent intent = new Intent("com.prilatia.update.yes");
	    		intent.putExtra("progress", 1);
	    		Bundle bundle=new Bundle();
				bundle.putParcelable("_update", info);
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
			}
			//通知UI线程
			Intent intent = new Intent("com.prilatia.update.yes");
			intent.putExtra("progress", 3);
			context.sendBroadcast(intent);
	}
	
	
	/**
	 * Returns null for packages outside the checked prefix, for packages whose property is "0"
	 * while property.isCanDone is set, and for installed apps whose version is not older.
	 * Otherwise it returns an ALLInfor holding the installed AppInfo, or null in its place for a
	 * new install.
	 */
	private ALLInfor getCheckAppInfor(UpateInfor inf){
		ALLInfor infor=null;
		if(InitSoftID.appInfos!=null&&inf.packName.startsWith("com.mireren")){//只检查com.wlt开头的应用
			System.out.println("iiiiiiiiiiiiiii:"+property.isCanDone);
			if(property.isCanDone&&
					property.WltGetProperty(inf.packName+"").equals("0")){//属性为0时跳过该应用
				
			}else{
				boolean found=false;
				for(AppInfo app:InitSoftID.appInfos){
					if(inf.packName.equals(app.packageName)){//本地已安装这个包
						found=true;
						boolean isUpdate=checkUpateApps(inf.verSion, app.versionName);
						if(isUpdate){//可以更新
							infor=new ALLInfor();
							infor.add(app, inf);
						}
						break;
					}
				}
				if(!found){//需要安装的新软件
					infor=new ALLInfor();
					infor.add(null, inf);
				}
			}
		}
		
		return infor;
	}
	/**
	 * 比较版本号返回结果
	 * 
	 * @return flase 等于或小于<br>
	 *         true 大于
	 */
	public static boolean checkUpateApps(String serve, String local) {
		boolean isUpdate = false;
		try {
			int server;
			int localV;
			System.out.println("server:"+serve+"  local:"+local);
			// Letters V and v, spaces and dots are stripped before comparing as integers, e.g.
			// server "V01.02 003" becomes 102003 and local "V01.01 010" becomes 101010, so this
			// returns true. Any parse failure returns false.
			server = Integer.parseInt(serve.replace("V", "").replace("v", "")
					.replace(" ", "").replace(".", ""));
			localV = Integer.parseInt(local.replace("V", "").replace("v", "")
					.replace(" ", "").replace(".", ""));
			if (server > localV) {
				isUpdate = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isUpdate;
	}
	
	/**
	 * Sends the same broadcasts as snedData, but pauses 200 ms before each item; the pauses block
	 * whichever thread runs it.
	 */
	class onCheckUpate implements Runnable{
		private ArrayList<ALLInfor> mlist;
		
		
		public onCheckUpate(ArrayList<ALLInfor> mlist) {
			this.mlist=mlist;
		}
		@Override
		public void run() {
			
				UpateInfor info=null;
				for(ALLInfor allInfor:mlist){
					try{
						info=allInfor.getUpdateInfor();
						AppInfo appinfor=allInfor.getAppinfor();
						if(appinfor!=null){
							info._beforVersion=appinfor.versionName;
						}else{
							info._beforVersion="V01.00 000";
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//更新网络xml传送数据
					Intent intent = new Intent("com.prilatia.update.yes");
		    		intent.putExtra("progress", 1);
		    		Bundle bundle=new Bundle();
					bundle.putParcelable("_update", info);
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
				}
				//通知UI线程
				Intent intent = new Intent("com.prilatia.update.yes");
				intent.putExtra("progress", 3);
				context.sendBroadcast(intent);
		}
	}
	/**
	 * 检测是否在不显示列表里
	 */
	private void onCheckShow(ArrayList<ALLInfor> infor){
		try{
			int length=infor.size();
			// Iterates from the end so that remove(i) never shifts an index that is still to be
			// visited.
			for(int i=length-1;i>=0;i--){
				// The provider's getType result of "-1" marks a package as hidden. An exception
				// stops filtering and leaves the remaining entries in the list.
				String isok=context.getContentResolver().getType(Uri.parse(content+infor.get(i).getUpdateInfor().packName));
				if("-1".equals(isok))
					infor.remove(i);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
