package com.brivitro.localphotodemo.imageaware;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.brivitro.object.utils.LogUtils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;

/**
 * 显示图片的 ImageView：本地照片按其 EXIF 方向转正后再显示（相机拍的竖图不再横着）。
 * 网络图片与没有方向信息的图片原样显示。
 */
public class RotateImageViewAware extends ImageViewAware {
	private String path;// 原图地址，用来读方向

	/**
	 * @param imageView 显示到的控件
	 * @param path      原图地址（绝对路径或 file://...）
	 */
	public RotateImageViewAware(ImageView imageView, String path) {
		super(imageView);
		this.path = path;
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		// EXIF is read anew every time a bitmap is set.
		int degree = readPictureDegree();
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// Rotating by 90 or 270 swaps the sides. For example, 400x300 becomes 300x400.
			// Filtering smooths the result.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		((ImageView) view).setImageBitmap(bitmap);
	}

	/** 读本地原图的旋转角度，不是本地文件或读不出时为 0 */
	private int readPictureDegree() {
		if (path == null) {
			return 0;
		}
		String filePath = path.startsWith("file://") ? path.substring("file://".length()) : path;
		if (!new File(filePath).isFile()) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(filePath);
			// Mirrored and missing orientations fall to default and are shown as loaded.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			LogUtils.e("RotateImageViewAware", "读取图片方向失败: " + e.getMessage());
			return 0;
		}
	}
}
