/*
 * Downloads a URL into a file on a background thread that the constructor starts at once, and
 * reports through a DownLis listener. The loop copies 1024-byte chunks, reports the bytes so far
 * against the server's content length, and checks the volatile isRun flag after each chunk, so
 * setRun(false) from another thread ends the copy.
 */
package com.minonex.downurl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownUrl {
	private DownLis downLis;
	public void setDownLis(DownLis downLis)
	{
		this.downLis=downLis;
	}

	/**
	 * Declared volatile so that a write from another thread reaches the download thread's
	 * per-chunk check.
	 */
	private volatile boolean isRun=true;

	public DownUrl(final String url,final String savePath)
	{

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File file=new File(savePath);
					if(file.exists()){
						file.delete();
					}
					URL url1=new URL(url);
					URLConnection con=url1.openConnection();
					// URLConnection gives -1 when the length is unknown, so the size passed to
					// onDownProgress may be -1.
					int contentLength=con.getContentLength();
					System.out.println("长度 :"+contentLength);

					InputStream is=con.getInputStream();
					byte[] bs=new byte[1024];
					int len;
					int downloaded=0;
					OutputStream os=new FileOutputStream(file);
					downLis.onDownProgress(downloaded, contentLength);
					while((len=is.read(bs))!=-1){
						os.write(bs, 0, len);
						downloaded+=len;
						downLis.onDownProgress(downloaded, contentLength);
						// The current chunk is written and reported before this check, and after
						// the break the streams close and onDownFinish runs as well.
						if(!isRun){
							downLis.onDownStop();
							break;
						}
					}
					os.close();
					is.close();
					downLis.onDownFinish();
				} catch (Exception e) {
					downLis.onDownError();
				}
			}
		}).start();
	}

	public interface DownLis
	{
		public void onDownProgress(int len,int size);
		public void onDownFinish();
		public void onDownStop();
		public void onDownError();
	}

	public boolean isRun()
	{
		return isRun;
	}

	public void setRun(boolean isRun)
	{
		this.isRun=isRun;
	}
}
