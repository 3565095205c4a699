package com.app.packe.name;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/*
 * 
 * 文件读写
 * 
 */
public class FileReadWrite {
	/*
	 * 文件追加写入操作
	 * 
	 * @param path
	 *            文件路径
	 * @param texts
	 *            要写入的文本
	 * @return 是否写入成功
	 */
	public static boolean write(String path, String texts) {
		boolean flag;
		try {
			File f = new File(path);
			f.exists();
			File file = new File(path);
			// Appends texts plus a line separator, creating the file if it does not exist. Any
			// exception, such as a missing parent directory, returns false.
			BufferedWriter out = new BufferedWriter(new FileWriter(file, true));
			out.write(texts);
			out.newLine();
			out.close();
			flag = true;
		} catch (Exception ex) {
			flag = false;

		}
		return flag;
	}

	/*
	 * 文件读取操作
	 * 
	 * @param path 文件路径
	 * 
	 * @return 文件内容列表
	 */
	public static boolean read(String path, ArrayList<String> senCodeList) {
		boolean flag = false;
		// The list is cleared first. A missing file leaves it empty, and a read error part way
		// through leaves the lines read so far.
		senCodeList.clear();

		File file = new File(path);
		BufferedReader reader = null;

		// check
		if (!file.exists()) {
			return flag;
		}

		try {
			reader = new BufferedReader(new FileReader(file));
			String tempString = null;

			// add to global list
			while ((tempString = reader.readLine()) != null) {
				// Empty and whitespace-only lines are dropped. Kept lines are stored untrimmed.
				if (!tempString.trim().equals("")) {
					senCodeList.add(tempString);
				}
			}

			reader.close();
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return flag;
	}

	/**
	 * 获取版本文件的信息
	 * 
	 * @param path
	 *            版本文件的地址
	 * @return 一个ItemUpdate对象，文件不存在或读取失败时为null
	 */

	public static ItemUpdate readVersion(String path) {
		File file = new File(path);
		FileInputStream fis = null;
		String Code;
		if (!file.exists()) {
			return null;
		}
		ItemUpdate item = new ItemUpdate();
		try {
			// The encoding comes from the first two bytes of the file, and the stream below still
			// starts at byte 0.
			Code = codeString(path);
			fis = new FileInputStream(file);
			// Fixed-width fields are read in this exact order: 10, 4, 12, 16, 16, 100 and 100
			// bytes, 258 in all. Changing one width shifts every later field.
			item.version = getStr(fis, 10, Code).replace(";", "");
			// parseInt throws NumberFormatException, which is not caught here, if the 4 bytes
			// minus "w" and "x" are not all digits.
			item.id = Integer.parseInt(getStr(fis, 4, Code).replace("w", "")
					.replace("x", ""));
			item.newOrOlde = getStr(fis, 12, Code);
			item.chName = getStr(fis, 16, Code).replace("0", "");
			item.enName = getStr(fis, 16, Code).replace("0", "");
			item.chShow = getStr(fis, 100, Code).replace("0", "");
			item.enShow = getStr(fis, 100, Code).replace("0", "");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return item;
	}

	/*
	 * 从FileInputStream读取指定字节数，按code编码转成字符串
	 */
	private static String getStr(FileInputStream fis, int size, String code) {
		byte[] dataByte = new byte[size];
		String str = null;
		try {
			// A short read leaves the rest of the buffer as zero bytes, and at end of stream the
			// buffer stays all zero.
			fis.read(dataByte);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			str = new String(dataByte, code);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;

	}

	/**
	 * Returns GBK unless the first two bytes, read big-endian, match a byte order mark. For
	 * example, bytes EF BB give (0xEF << 8) + 0xBB = 61371, which maps to UTF-8.
	 */
	public static String codeString(String fileName) {
		String code = "GBK";
		int p = 0;
		try {
			BufferedInputStream bin = new BufferedInputStream(
					new FileInputStream(fileName));
			// On an empty or missing file read() returns -1 or throws, p matches no case, and the
			// result stays GBK.
			p = (bin.read() << 8) + bin.read();
		} catch (Exception e) {
		}
		switch (p) {
		case 65534:
			code = "Unicode";
			break;
		case 65279:
			code = "UTF-16BE";
			break;
		case 61371:
			code = "UTF-8";

		}
		return code;
	}

}
