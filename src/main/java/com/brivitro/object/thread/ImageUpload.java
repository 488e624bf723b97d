/*
 * Starts image uploads through UpLoadThread and mirrors its callbacks onto the PhotoInfo and,
 * where given, a ProcessImageView. Each method first marks the photo unsuccessful. It then builds
 * the thread with an UpLoadControlle whose onSuccess, onProgress and onFailure update that state,
 * and calls start(). The three methods differ only in the extra arguments passed to UpLoadThread
 * and in which objects the callbacks update.
 */
package com.brivitro.object.thread;

import android.os.Handler;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.object.viewutils.ProcessImageView;

import java.util.Map;

public class ImageUpload {
	public static void upload(Handler mHandler, final PhotoInfo photoInfo, int flag, String uploadPath, String key, final ProcessImageView imageView) {
		// The logged time covers only building the thread and the start() call, not the transfer
		// itself.
		long startTime = System.currentTimeMillis();
		// photoInfo is dereferenced here, so it must not be null.
		photoInfo.setSucess(false);
		UpLoadThread loadThread = new UpLoadThread(mHandler, flag, uploadPath, key, new UpLoadControlle() {
			@Override
			public void onSuccess() {
				if (photoInfo != null) {
					photoInfo.setNeedUpload(false);
					photoInfo.setUploading(false);
				}
				// imageView is used without a null check in onSuccess and onFailure; only
				// onProgress tolerates a null view.
				imageView.setIsUpload(false);
				photoInfo.setSucess(true);
			}

			@Override
			public void onProgress(int progress) {
				if (imageView != null) {
					imageView.setProgress(progress);
					// Clearing the fail text on each progress step removes an earlier failure
					// message once a retry reports progress.
					imageView.setFail("");
					photoInfo.setProcess(progress);
				}
			}

			@Override
			public void onFailure() {
				imageView.setProgress(0);
				imageView.setFail("失败,");
				photoInfo.setProcess(0);
				photoInfo.setSucess(false);

			}
		});
		loadThread.start();
		long endTime = System.currentTimeMillis();
		System.out.println("上传图片用时" + (endTime - startTime));
	}
	/**
	 * Same as the first upload, with partmers also handed to UpLoadThread.
	 */
	public static void upload(Handler mHandler, final PhotoInfo photoInfo, int flag, String uploadPath, String key, final ProcessImageView imageView, Map<String,Object> partmers) {
		long startTime = System.currentTimeMillis();
		photoInfo.setSucess(false);
		UpLoadThread loadThread = new UpLoadThread(mHandler, flag, uploadPath, key, new UpLoadControlle() {
			@Override
			public void onSuccess() {
				if (photoInfo != null) {
					photoInfo.setNeedUpload(false);
					photoInfo.setUploading(false);
				}
				imageView.setIsUpload(false);
				photoInfo.setSucess(true);
			}

			@Override
			public void onProgress(int progress) {
				if (imageView != null) {
					imageView.setProgress(progress);
					imageView.setFail("");
					photoInfo.setProcess(progress);
				}
			}

			@Override
			public void onFailure() {
				imageView.setProgress(0);
				imageView.setFail("失败,");
				photoInfo.setProcess(0);
				photoInfo.setSucess(false);

			}
		},partmers);
		loadThread.start();
		long endTime = System.currentTimeMillis();
		System.out.println("上传图片用时" + (endTime - startTime));
	}
	//不带进度视图的上传，附带 TEACHER 标记
	public static void uploadStudent(Handler mHandler, final PhotoInfo photoInfo, int flag, String uploadPath, String key, Map<String,Object> partmers) {
		// Progress reports are ignored. Success and failure change only photoInfo, and onFailure
		// resets its process to 0.
		long startTime = System.currentTimeMillis();
		photoInfo.setSucess(false);
		UpLoadThread loadThread = new UpLoadThread(mHandler, flag, uploadPath, key, new UpLoadControlle() {
			@Override
			public void onSuccess() {
				if (photoInfo != null) {
					photoInfo.setNeedUpload(false);
					photoInfo.setUploading(false);
				}
				photoInfo.setSucess(true);
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onFailure() {
				photoInfo.setProcess(0);
				photoInfo.setSucess(false);

			}
		},partmers,"TEACHER");
		loadThread.start();
		long endTime = System.currentTimeMillis();
		System.out.println("上传图片用时" + (endTime - startTime));
	}
}
