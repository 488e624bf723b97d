package com.brivitro.localphotodemo.bean;

/**
 * 本地视频：文件路径、缩略图路径和是否选中。
 */
public class VideoInfo {
	private String path;// 视频绝对路径
	private String thumbPath;// 缩略图绝对路径（可为视频本身）
	/**
	 * Starts unchosen. The grid toggles this flag and reads it back for the check box.
	 */
	private boolean choose = false;// 是否选中

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
