package com.brivitro.object.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具：按屏幕大小（480x800）缩小读取本地图片，上传前压缩用。
 */
public class BitmapUtils {
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 读取缩小后的图片，宽高不小于 480x800 的最小采样
	 *
	 * @param filePath 图片绝对路径
	 * @return 缩小后的图片，读不出时为 null
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, without decoding pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** 计算采样率：缩小后宽高仍不小于要求的宽高 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// An image that already fits within 480x800 is read at full size.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller ratio is used. A 1920x2560 image gives width 4 and height round(3.2)=3,
			// so 3 is chosen.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		// A ratio can round to 0. A 200x1000 image gives width round(0.42)=0, so it is raised to
		// 1.
		return inSampleSize < 1 ? 1 : inSampleSize;
	}
}
