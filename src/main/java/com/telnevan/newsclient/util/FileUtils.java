/*
 * Extends the WebImgFiles image cache so that entries are keyed by a hash of the full URL instead
 * of a bare file name. Each cache override hashes the URL with MyHash.mixHashStr and passes the
 * result to the parent method. Static helpers measure directory size, format sizes as text and
 * extract file extensions.
 */
package com.telnevan.newsclient.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 图片缓存（以完整URL为键，文件名取其hash）及文件工具
 */
public class FileUtils extends WebImgFiles {
	public static String sd_card_root = "";

	public FileUtils(Context context) {
		super(context);
		// Copies the inherited sd_card path into the static field each time an instance is built.
		sd_card_root = sd_card;
	}

	@Override
	public boolean compare(String url) {
		return super.compare(MyHash.mixHashStr(url));
	}

	@Override
	public void saveImage(String url, byte[] data) throws IOException {
		super.saveImage(MyHash.mixHashStr(url), data);
	}

	@Override
	public byte[] readImage(String url) throws IOException {
		return super.readImage(MyHash.mixHashStr(url));
	}

	/** 目录大小（含子目录） */
	public static long getDirSize(File dir) {
		long size = 0;
		if (dir == null || !dir.exists())
			return 0;
		if (dir.isFile())
			return dir.length();
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable directory, which then counts as 0.
		if (files != null)
			for (File f : files)
				size += getDirSize(f);
		return size;
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Example: 1023 gives "1023B", 1536 gives "1.5KB", 5242880 gives "5.0MB".
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024)
			return df.format(size / 1024.0 / 1024.0) + "MB";
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
	}

	/** 文件扩展名（小写，不含点），没有时为 "" */
	public static String getFileFormat(String path) {
		if (path == null)
			return "";
		String name = path.substring(path.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		if (q >= 0)
			name = name.substring(0, q);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
