package com.brivitro.localphotodemo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统相册缩略图的对照表：图片 id -> 缩略图地址。
 * 扫描相册时登记，显示列表时有缩略图就用缩略图，没有就用原图。
 */
public class ThumbnailsUtil {
	/**
	 * Static for the life of the process. Entries stay until overwritten by the same image id.
	 */
	private static Map<Integer, String> hash = new HashMap<Integer, String>();

	/**
	 * 取图片的显示地址
	 *
	 * @param imageId 图片在系统相册中的 id
	 * @param path    原图地址（file://...）
	 * @return 有缩略图时返回缩略图地址，否则返回原图地址
	 */
	public static String MapgetHashValue(int imageId, String path) {
		String thumb = hash.get(imageId);
		// With no registered thumbnail, the original address is returned.
		return thumb == null ? path : thumb;
	}

	/** 登记图片的缩略图地址（file://...） */
	public static void MapputHashValue(int imageId, String thumbPath) {
		hash.put(imageId, thumbPath);
	}
}
