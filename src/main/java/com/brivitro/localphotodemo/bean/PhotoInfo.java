/*
 * Serializable record for one photo or video: its file and absolute paths, a selection flag,
 * several ids, a save name, caption text and upload state (in progress, needed, succeeded,
 * progress value). Apart from getters and setters, its logic lies in toString, hashCode and
 * equals.
 */
package com.brivitro.localphotodemo.bean;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
	/**
	 * Deserialization checks stored instances against this version.
	 */
	private static final long serialVersionUID = 1L;
	private String path_file;// 图片路径
	private String path_absolute;// 图片绝对路径
	private boolean choose = false;// 图片是否选择
	private boolean isVideo = false;// 是否是视频
	private String a_id;
	private String rf_id;
	private String saveName="";

	/**
	 * Starts at -1 until setCodeFlag gives it a value.
	 */
	private int codeFlag = -1;
	private boolean isUploading = false;// 是否正在上传
	private int image_id;
	private boolean isNeedUpload = false;// 图片是否需要上传
	String image_server_id;
	private String is_public;
	private String bottomInfo;
	
	private boolean isHelp = false;
	/**
	 * Starts true while process starts at 0, so a fresh item counts as successful before any
	 * upload.
	 */
	private boolean isSucess = true;// 上传是否成功
	private int process = 0;

	public String getBottomInfo() {
		return bottomInfo;
	}

	public void setBottomInfo(String bottomInfo) {
		this.bottomInfo = bottomInfo;
	}

	public int getProcess() {
		return process;
	}

	public void setProcess(int process) {
		this.process = process;
	}

	public boolean isSucess() {
		return isSucess;
	}

	public void setSucess(boolean isSucess) {
		this.isSucess = isSucess;
	}

	public boolean isHelp() {
		return isHelp;
	}

	public void setHelp(boolean isHelp) {
		this.isHelp = isHelp;
	}

	public boolean isUploading() {
		return isUploading;
	}

	public void setUploading(boolean isUploading) {
		this.isUploading = isUploading;
	}

	public int getCodeFlag() {
		return codeFlag;
	}

	public void setCodeFlag(int codeFlag) {
		this.codeFlag = codeFlag;
	}

	public boolean isNeedUpload() {
		return isNeedUpload;
	}

	public void setNeedUpload(boolean isNeedUpload) {
		this.isNeedUpload = isNeedUpload;
	}

	public String getRf_id() {
		return rf_id;
	}

	public void setRf_id(String rf_id) {
		this.rf_id = rf_id;
	}

	public String getA_id() {
		return a_id;
	}

	public void setA_id(String a_id) {
		this.a_id = a_id;
	}

	public String getIs_public() {
		return is_public;
	}

	public void setIs_public(String is_public) {
		this.is_public = is_public;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getPath_file() {
		return path_file;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	/**
	 * Shows only the two paths and the video flag.
	 */
	@Override
	public String toString() {
		return "PhotoInfo [path_file=" + path_file + ", path_absolute="
				+ path_absolute + ", isVideo=" + isVideo + "]";
	}

	/**
	 * Each field is folded in as result = 31 * result + fieldHash; booleans add 1231 or 1237 and
	 * null fields add 0. With defaults: a null a_id gives 31 * 1 + 0 = 31, then choose false gives
	 * 31 * 31 + 1237 = 2198. The int math wraps on overflow. Since choose and the upload flags
	 * feed the hash, changing them after adding the object to a hash-based collection changes its
	 * bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((a_id == null) ? 0 : a_id.hashCode());
		result = prime * result + (choose ? 1231 : 1237);
		result = prime * result + codeFlag;
		result = prime * result + image_id;
		result = prime * result
				+ ((image_server_id == null) ? 0 : image_server_id.hashCode());
		result = prime * result + (isNeedUpload ? 1231 : 1237);
		result = prime * result + (isUploading ? 1231 : 1237);
		result = prime * result + (isVideo ? 1231 : 1237);
		result = prime * result + ((is_public == null) ? 0 : is_public.hashCode());
		result = prime * result
				+ ((path_absolute == null) ? 0 : path_absolute.hashCode());
		result = prime * result
				+ ((path_file == null) ? 0 : path_file.hashCode());
		result = prime * result + ((rf_id == null) ? 0 : rf_id.hashCode());
		result = prime * result + ((saveName != null) ? saveName.hashCode():0);
		return result;
	}

	/**
	 * Compares ten fields, a_id, choose, isNeedUpload, isUploading, isVideo, is_public,
	 * path_absolute, path_file, rf_id and saveName, with two nulls counting as equal. Progress,
	 * success, help and caption changes never affect equality.
	 */
	@Override
	public boolean equals(Object obj) {
		PhotoInfo other = (PhotoInfo) obj;
		return ((a_id == null) ? (other.a_id == null) : a_id.equals(other.a_id))
				&& (choose == other.choose) 
				&& (isNeedUpload == other.isNeedUpload)
				&& (isUploading == other.isUploading) 
				&& (isVideo == other.isVideo)
				&& ((is_public == null) ? (other.is_public == null) : is_public.equals(other.is_public))
				&& ((path_absolute == null) ? (other.path_absolute == null)	: path_absolute.equals(other.path_absolute))
				&& ((path_file == null) ? (other.path_file == null) : path_file.equals(other.path_file)) 
				&& ((rf_id == null) ? (other.rf_id == null) : rf_id.equals(other.rf_id))
				&& ((saveName == null) ? (other.saveName == null) : saveName.equals(other.saveName));
	}

	
}
