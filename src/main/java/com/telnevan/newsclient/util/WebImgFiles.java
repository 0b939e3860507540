/*
 * Stores and reads image bytes as files in the app cache folder under telnevan/temp_pic/, using
 * the caller's name as the file name. The constructor fills the shared static base path and
 * creates the folder, so it must run before the other calls, which all build paths from that
 * static.
 */
package com.telnevan.newsclient.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/*****************************
 * content  保存网络图片<br>
******************************/
public class WebImgFiles {
	/**
	 * Static and shared by all instances; each constructor call overwrites it, and it stays empty
	 * until then.
	 */
	public static String sd_card = "";

	public WebImgFiles(Context context) {
		sd_card = context.getCacheDir()
				.getPath() + File.separator;

		// mydrivers文件夹
		File filespath = new File(sd_card + "telnevan/temp_pic/");
		if (!filespath.exists()) {
			// 创建目录多重目录
			filespath.mkdirs();
		} 
	}

	public void saveImage(String URL, byte[] data) throws IOException {
		String dirpath = sd_card + "telnevan/temp_pic/";
		saveData(dirpath, URL, data);
	}

	private void saveData(String path, String fileName, byte[] data)
			throws IOException {
		File file = new File(path + fileName);
		if (!file.exists()) {
			file.createNewFile();
		}

		FileOutputStream outStream;
		// Opening the stream truncates an existing file, so a second save replaces the old bytes.
		outStream = new FileOutputStream(file);
		try {
			outStream.write(data);
		} finally {
			outStream.close();
		}
	}

	public byte[] readImage(String filename) throws IOException {
		String dirpath = sd_card + "telnevan/temp_pic/";
		return readData(dirpath, filename);
	}

	private byte[] readData(String path, String name) throws IOException {
		String paths = path + name;
		File file = new File(paths);
		if (file.exists()) {
			InputStream inputstream = new FileInputStream(file);
			ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
			byte[] tmp = new byte[1024];
			int len = 0;
			// Copies in 1024-byte chunks until -1, e.g. a 2500-byte file arrives as 1024, 1024 and
			// 452.
			while ((len = inputstream.read(tmp)) != -1) {
				buffer.append(tmp, 0, len);
			}
			inputstream.close();
			return buffer.toByteArray();
		} 

		// A missing file gives null, not an empty array.
		return null;
	}

	public boolean compare(String URL) {
		String dirpath = sd_card + "telnevan/temp_pic/";
		String paths = dirpath + URL;
		File file = new File(paths);
		// Checks existence only, not whether the content is complete.
		return file.exists();
	}

	public String ImagePath(String URL) throws IOException {
		String dirpath = sd_card + "telnevan/temp_pic/";
		return dirpath + URL;
	}

}
