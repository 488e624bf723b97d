package com.brivitro.localphotodemo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 把一个相册的图片列表放进 Bundle 传给 PhotoFragment。
 */
public class PhotoSerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Goes into a Bundle, so the list and every element in it must be serializable.
	 */
	private List<PhotoInfo> list;

	public List<PhotoInfo> getList() {
		return list;
	}

	public void setList(List<PhotoInfo> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "PhotoSerializable [list=" + list + "]";
	}
}
