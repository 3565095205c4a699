/*
 * Scans the ad folder for numbered subfolders and turns each one's ad.cfg JSON, with its text and
 * url fields, into a PushItem appended to the caller's list.
 */
package com.ad.push;

import com.minonex.adview.DownAdFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ReadPushItem
{
	public ReadPushItem(ArrayList<PushItem> list)
	{
		String folderPath = DownAdFile.adImagePath;
		File file = new File(folderPath);
		if (file.exists())
		{
			// listFiles returns null if the folder cannot be listed: then nothing is read.
			File[] files = file.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
			{
				try
				{
					// Plain files are ignored; a folder whose name is not an integer, or whose
					// config lacks text or url, throws and is skipped without stopping the scan.
					if (files[i].isDirectory())
					{
						int idInt = Integer.parseInt(files[i].getName());
						PushItem pushItem = new PushItem();
						// The id is the parsed number written back as text, so a folder named 007
						// gets the id 7.
						pushItem.setId(idInt + "");
						
						JSONObject jsonObject = new JSONObject(read(files[i].getAbsolutePath() + File.separator
								+ "ad.cfg"));
						pushItem.setText(jsonObject.get("text").toString());
						pushItem.setUrl(jsonObject.get("url").toString());
						list.add(pushItem);
					}
				}
				catch (Exception e)
				{
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Returns the file's non-blank lines joined without separators, an empty string if every line
	 * is blank, or null if the file is absent or a read fails.
	 */
	public String read(String filePath)
	{
		String text = "";
		File file = new File(filePath);
		if (file.exists())
		{
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new FileReader(file));
				String tempString = null;
				while ((tempString = reader.readLine()) != null)
				{
					if (!tempString.trim().equals(""))
					{
						text = text + tempString;
					}
				}
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
					}
				}
			}
			return text;
		}
		else
		{
			return null;
		}
	}
}
