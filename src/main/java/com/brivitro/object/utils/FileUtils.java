package com.brivitro.object.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件大小：取大小、按 B/KB/MB/GB 显示。
 */
public class FileUtils {

	/**
	 * 文件的字节数，文件不存在时为 0
	 */
	public static long getFileSize(File file) {
		// A missing file counts as 0 bytes.
		return file.exists() ? file.length() : 0;
	}

	/**
	 * 字节数 → 如 "512B"、"1.50KB"、"2.30MB"、"1.00GB"
	 */
	public static String FormetFileSize(long size) {
		// US symbols keep "." as the decimal point whatever the device locale.
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// Each unit applies below the next 1024 step: 1536 gives "1.50KB" and 1023 gives "1023B".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
