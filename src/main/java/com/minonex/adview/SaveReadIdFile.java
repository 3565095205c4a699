/*
 * Appends each ad entry as one JSON line to a config file, but only when its id is not already
 * there. The constructor reads the existing lines through readCfg and compares each parsed "id"
 * with the map's "id". It appends the map as Gson JSON plus a newline only if no line matches; a
 * null map does nothing.
 */
package com.minonex.adview;

import com.file.FileReadWrite;
import com.google.gson.Gson;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SaveReadIdFile {

	public SaveReadIdFile(String DoCfgPaht , HashMap<String, Object> map) {

		if (map != null) {

			// A null result, meaning the read failed, is treated like an empty file, so the entry
			// gets written.
			ArrayList<String> readAd = readCfg(DoCfgPaht);
			Gson gson = new Gson();
			String str = gson.toJson(map);
			boolean isWrit = true;

			if (readAd != null) {

				for (int i = 0; i < readAd.size(); i++) {

					try {

						JSONObject jsonObject = new JSONObject(readAd.get(i).trim());
						if (map.get("id").toString().trim().equals(jsonObject.get("id").toString())) {

							isWrit = false;
							break;

						}

					} catch (Exception e) {
					}

				}
			}

			if (isWrit) {

				saveCfg(DoCfgPaht, str + "\n");
				System.out.println(str);

			}

		}

	}

	private void saveCfg(String DoCfgPaht , String str) {

		try {

			FileWriter fw = new FileWriter(
					DoCfgPaht,
					true);

			fw.write(str);
			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static ArrayList<String> readCfg(String DoCfgPaht) {

		ArrayList<String> senCodeList = new ArrayList<String>();

		boolean isRead = FileReadWrite.read(DoCfgPaht, senCodeList);

		if (!isRead) {

			System.out.println("no.............deskto");
			senCodeList = null;
		}

		return senCodeList;
	}
}
