package com.brivitro.object.base;

import android.widget.ImageView;

import com.brivitro.object.viewutils.ProcessImageView;

/**
 * 督查记录里一张检查项图片：显示它的视图、所属检查项的添加按钮，以及它在该项中的序号（1 或 2）。
 */
public class ImageList {
	private ProcessImageView processView;
	private ImageView imageView;
	/**
	 * This is the position of the image within its check item, as the caller gives it; nothing
	 * here checks the range.
	 */
	private int index;

	public ImageList(ProcessImageView processView, ImageView imageView, int index) {
		this.processView = processView;
		this.imageView = imageView;
		this.index = index;
	}

	public ProcessImageView getProcessView() {
		return processView;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public int getIndex() {
		return index;
	}
}
