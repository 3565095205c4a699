/*
 * Records which package an APK archive installs for a software ID, keeping one JSON line per ID in
 * a config file on external storage, and restores those mappings into InitSoftID.ID_HAP at
 * startup. The constructor needs ID_HAP to already hold an item for the id. The line is appended
 * only when that item has no package yet, and the item's package is set at the same time.
 */
package com.velnetra.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.file.FileReadWrite;
import com.google.gson.Gson;
import com.solvefen.GetAllAppInfo;
import com.solvefen.InitSoftID;
import com.solvefen.UpdateItem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SavePackgeFile {
	public static String DoCfgPaht="/mnt/sdcard/down.cfg";
	private Context context;
	private String filePath;
	/**
	 * Nothing is saved when the archive cannot be parsed, since getPackgeInfo then returns null.
	 * Each saved record ends with a newline so readCfg can parse it line by line.
	 */
	public SavePackgeFile(Context c,final String filePath,String id) {
		this.context=c;
		this.filePath=filePath;
		getPackgeInfo();
		HashMap<String, Object> map=getPackgeInfo();
		if(map!=null){
			map.put("id", id);
			Gson gson = new Gson();
			String str=gson.toJson(map);
			// Later constructions for an id whose item already has a package only log, which keeps
			// that id from being appended twice.
			if(InitSoftID.ID_HAP.get(id).getAppPackage()==null||InitSoftID.ID_HAP.get(id).getAppPackage().equals("")){
				System.out.println("不存在getAppPackage--------------------:"+InitSoftID.ID_HAP.get(id).getAppPackage());
				saveCfg(str+"\n");
				InitSoftID.ID_HAP.get(id).setAppPackage(map.get("packageName").toString());
			}else{
				System.out.println("已经存在getAppPackage***************"+InitSoftID.ID_HAP.get(id).getAppPackage());
			}
			System.out.println(str);
		}
			
	}
	private HashMap<String,Object> getPackgeInfo(){
		HashMap<String,Object> map=null;
		PackageManager pm = context.getPackageManager();  
		PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);  
		if(info != null)  
		{  
			ApplicationInfo appInfo = info.applicationInfo;  
			map=new HashMap<String,Object>();
			map.put("packageName", appInfo.packageName);
		} 
		return map;
	}
	private void saveCfg(String str){
		File file = new File(DoCfgPaht);
		if (!file.exists()) {// 如果文件不存在
			
			try {
				file.createNewFile(); // 创建新文件
			} catch (IOException e) {
				
				e.printStackTrace();
			}

		}
		try {
			// true opens the file in append mode, so records from earlier saves are kept.
			FileWriter writer = new FileWriter(DoCfgPaht, true);
			try {
				writer.write(str);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each nonblank line becomes an UpdateItem keyed by its id, so a later line with the same id
	 * replaces the earlier one. Malformed lines are skipped silently.
	 */
	public static void readCfg(){
		ArrayList<String> cfgLines = new ArrayList<String>();
		if (FileReadWrite.read(DoCfgPaht, cfgLines)) {
			for(int i=0;i<cfgLines.size();i++){
				try{
					if(!cfgLines.get(i).equals("")){
						JSONObject object=new JSONObject(cfgLines.get(i));
						InitSoftID.ID_HAP.put(object.get("id").toString(), new UpdateItem(
								object.get("packageName").toString(),object.get("id").toString(),
								GetAllAppInfo.allAppInfoHap.get(object.get("packageName").toString())
								, true));
					}
				}catch(Exception e){}
			}
			
				
		}else{
			System.out.println("no.............deskto");
			
		}
	}
	
}
