package com.brivitro.localphotodemo.bean;

/**
 * 图片网格（ImageGridAdapter）中的一张本地图片，以路径区分。
 */
public class Image {
	public String path;

	public Image(String path) {
		this.path = path;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Image)) {
			return false;
		}
		Image other = (Image) o;
		// Paths are compared ignoring case. hashCode lowercases to match, so equal images hash
		// alike.
		return path == null ? other.path == null : path.equalsIgnoreCase(other.path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.toLowerCase().hashCode();
	}
}
