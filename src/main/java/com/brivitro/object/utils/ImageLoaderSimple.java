package com.brivitro.object.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片：缩小后按给定质量另存为 JPEG。
 */
public class ImageLoaderSimple {

	/**
	 * 压缩图片
	 *
	 * @param srcPath  原图路径
	 * @param destPath 压缩后保存的路径（可与原图相同）
	 * @param quality  JPEG 质量 0-100
	 * @return 压缩后的路径；原图读不出时返回原路径
	 */
	public static String compressImage(String srcPath, String destPath, int quality) {
		// A null bitmap means the source could not be read; the original path is returned so the
		// caller still gets a usable file.
		Bitmap bitmap = BitmapUtils.getSmallBitmap(srcPath);
		if (bitmap == null) {
			LogUtils.e("ImageLoaderSimple", "图片读取失败: " + srcPath);
			return srcPath;
		}
		FileOutputStream fos = null;
		try {
			// The source is fully decoded before this opens and truncates destPath, which is why
			// destPath may be the source file itself.
			fos = new FileOutputStream(destPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} catch (IOException e) {
			LogUtils.e("ImageLoaderSimple", "图片压缩失败: " + e.getMessage());
			return srcPath;
		} finally {
			// Recycled on success and failure alike.
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtils.e("ImageLoaderSimple", e.getMessage());
				}
			}
		}
		return destPath;
	}
}
