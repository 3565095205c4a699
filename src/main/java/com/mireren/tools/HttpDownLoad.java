/*
 * Downloads one file over HTTP into /mnt/sdcard/.ipcUpdate while a round progress dialog with a
 * stop button is shown, then passes the saved path to a callback. It also rewrites
 * /mnt/sdcard/sysUpdate.xml from ParamsInfo records. The progress, success, failure and stop
 * handlers all read the instance's dialog, bar and requestHandle fields, which each onDownLoad
 * call replaces.
 */
package com.mireren.tools;

import android.app.Dialog;
import android.content.Context;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.http.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.mireren.czm.applicationcenter.MainALLActivity;
import com.mireren.czm.FatherView.RoundProgressBar;
import com.mireren.czm.applicationcenter.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.xmlpull.v1.XmlSerializer;

public class HttpDownLoad {
	private Dialog dialog;
	private RoundProgressBar bar;
	private RequestHandle requestHandle;
	private ImageView stop;

	public static HttpDownLoad httpDownLoad = null;
	/**
	 * The instance is created lazily on the first call, and the public field stays null until
	 * then.
	 */
	public static HttpDownLoad getInstance(){
		if(httpDownLoad == null)
			httpDownLoad = new HttpDownLoad();
		
		return httpDownLoad;
	}
	
	
	/**
	 * Receives the absolute path of the saved file, and is only called after the write inside the
	 * download folder succeeds.
	 */
	public interface onJaxZip{
		void onReBack(String src);
	}
	
	public void onDownLoad(Context c,String downUrl,
			final String fileName,final onJaxZip jaxZip) {
		openDialog(c);
		System.out.println("fffffffff:" + downUrl);
		
		// Creating the folder up front gives the write in onSuccess a parent directory.
		File file = new File("/mnt/sdcard/.ipcUpdate");
		if (!file.exists()) {
			file.mkdirs();
		}
		requestHandle = HttpUtil.getClient(c).get(downUrl, null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						System.out.println("download success ...");
						boolean inside = false;
						try {
							// Canonical paths resolve ".." segments, so a name like "../x.zip"
							// lands outside the folder and is neither written nor reported.
							inside = isInsideFolder(new File("/mnt/sdcard/.ipcUpdate"),
									new File("/mnt/sdcard/.ipcUpdate/" + fileName));
							if (inside) {
								FileOutputStream fops = new FileOutputStream(
										"/mnt/sdcard/.ipcUpdate/" + fileName);
								try {
									fops.write(response);
								} finally {
									fops.close();
								}
							} else {
								System.out.println("invalid file name: " + fileName);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// An exception during the check or the write skips the callback, but
							// the dialog below still closes.
							inside = false;
						}
						if(jaxZip!=null && inside)
							jaxZip.onReBack("/mnt/sdcard/.ipcUpdate/" + fileName);
						if (dialog != null) {
							dialog.cancel();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,	byte[] response, Throwable e) {
						System.out.println("download error......");
						if (dialog != null) {
							dialog.cancel();
						}
					}
					
					@Override
					public void onProgress(long current, long totalLength) {
						super.onProgress(current, totalLength);
						// For example, 512 of 2048 bytes gives 0.25 * 100 = 25. If current and
						// totalLength are both 0, the division is NaN and the int cast gives 0.
						int progress = (int) (((float) current / (float) totalLength) * 100);
						if (bar != null) {
							bar.setProgress(progress);
						}
					}
				});
	}

	/**
	 * Resolves both paths canonically and tests whether target lies below folder; throws
	 * IOException if either path cannot be resolved.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String base = folder.getCanonicalPath();
		String path = target.getCanonicalPath();
		// Appending the separator keeps a sibling such as /mnt/sdcard/.ipcUpdateX/a from matching
		// the base by prefix.
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private void openDialog(Context c) {
		View view = LayoutInflater.from(c).inflate(R.layout.dialog1, null);
		// An alpha of 80 out of 255 leaves the layout background mostly transparent.
		view.getBackground().setAlpha(80);
		dialog = new Dialog(c, R.style.CustomDialog1);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		bar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar1);
		stop = (ImageView) view.findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止下载
				System.out.println("stop---停止下载");
				// Cancels the stored request with interruption allowed, then closes the dialog
				// directly.
				requestHandle.cancel(true);
				if(dialog!=null) {
					dialog.dismiss();
				}
				
			}
		});
		bar.setMax(100);
		dialog.show();
		
		// The window is sized after show(): a screenSize of 320 gives 130x130 pixels, and any
		// other value gives 430x330.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		if(MainALLActivity.screenSize == 320)
		{
			lp.width = 130; // 宽度
			lp.height = 130; // 高度
		}
		else
		{
			lp.width = 430; // 宽度
			lp.height = 330; // 高度
		}
		
		dialog.getWindow().setAttributes(lp);
	}

	
	/**
	 * Modifies the caller's list in place: every entry with paramsInfo's mName is removed and
	 * paramsInfo is appended, so names [A,B,A] plus a new A become [B, new A]. The whole list is
	 * then written out.
	 */
	public static void onCreateXML(ArrayList<ParamsInfo> list,ParamsInfo paramsInfo,String XmlVersion,String XmlNunber){
		try {
			if(XmlVersion==null || XmlVersion.isEmpty())
				XmlVersion = "1";
			for(int i=0;i<list.size();i++){
				if(list.get(i).mName.equals(paramsInfo.mName)){
					// The i-- keeps the index on the element that shifts into the removed slot, so
					// adjacent duplicates are all removed.
					list.remove(i--);
				}
			}
			list.add(paramsInfo);
			System.out.println("list:"+list.size());
			for(int i=0;i<list.size();i++){
				System.out.println("Sname:"+list.get(i).mName);
				System.out.println("Versi:"+list.get(i).mVersion);}
			File file = new File("/mnt/sdcard/sysUpdate.xml");
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fout = new FileOutputStream(file);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fout, "UTF-8");
			serializer.startDocument("UTF-8", null);
			// The root holds the version, the creation time in milliseconds and the file count.
			// Below it there is one Info per record, one File per SysInfor and one Device per
			// SysInfoInner.
			serializer.startTag(null,"systemconfig");
			serializer.attribute(null, "XmlVersion", XmlVersion);//xml版本号
			serializer.attribute(null, "UpdateTime", System.currentTimeMillis()+"");//xml创建时间
			serializer.attribute(null, "NumOfFile", XmlNunber);//xml文件个数
			for(ParamsInfo info:list){
				serializer.startTag(null,"Info");                         //进行赋值 。 
				serializer.attribute(null , "Name" , info.mName);  //补丁包名
				serializer.attribute(null , "Version" , info.mVersion);//版本
				serializer.attribute(null , "DetailCn" , info.mDetailCN);
				serializer.attribute(null , "DetailEn" , info.mDetailEN);
				serializer.attribute(null , "path" , info.mPath);//路径
				for(SysInfor sysinfo : info.sysList){
					serializer.startTag(null,"File");
					serializer.attribute(null, "SourceFileName", sysinfo.SourceFileName);
					serializer.attribute(null, "SourceFileDetail", sysinfo.SourceFileDetail);
					serializer.attribute(null, "Type", sysinfo.type);
					serializer.attribute(null, "DestPlace", sysinfo.DestPlace);
					serializer.attribute(null, "Right", sysinfo.Right);
					serializer.attribute(null, "Own", sysinfo.Own);
					serializer.attribute(null, "NeedToPreinstall", sysinfo.NeedToPreinstall);
					// The md5 attribute is always written empty.
					serializer.attribute(null, "md5", "");
					for(SysInfoInner inner : sysinfo.list){
						serializer.startTag(null,"Device");
						serializer.attribute(null, "Version", inner.version);
						serializer.attribute(null, "User", inner.user);
						serializer.attribute(null, "CanUseStartDate", inner.timebe);
						serializer.attribute(null, "CanUseEndDate", inner.timeed);
						serializer.endTag(null,"Device");
					}
					serializer.endTag(null,"File");
				}
				//操作完进行关闭 。 
				serializer.endTag(null,"Info");
			}
			serializer.endTag(null, "systemconfig");
			serializer.endDocument();
			serializer.flush();
			fout.close();
		} catch (FileNotFoundException e) {
			// Failures are only printed, so the method returns normally and the file can be left
			// partly written.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
