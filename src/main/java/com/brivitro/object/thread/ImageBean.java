/*
 * Plain holder for a type string, a PhotoInfo and text content; each field has a getter and
 * setter, and nothing checks or links them.
 */
package com.brivitro.object.thread;

import com.brivitro.localphotodemo.bean.PhotoInfo;

public class ImageBean {
	private String type;
	private PhotoInfo photoInfo;
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public PhotoInfo getPhotoInfo() {
		return photoInfo;
	}

	public void setPhotoInfo(PhotoInfo photoInfo) {
		this.photoInfo = photoInfo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
