package com.brivitro.tech.fragment;

/**
 * 媒体文件选择（BucketHomeFragmentActivity）的设置：一次最多可选的文件个数，打开选择页前设置。
 */
public class MediaChooser {
	/**
	 * Process-wide and starts at 0. Once set, the value stays until it is set again.
	 */
	private static int selectionLimit;

	/** 一次最多可选的个数，小于 1 不限 */
	public static void setSelectionLimit(int limit) {
		selectionLimit = limit;
	}

	public static int getSelectionLimit() {
		return selectionLimit;
	}
}
