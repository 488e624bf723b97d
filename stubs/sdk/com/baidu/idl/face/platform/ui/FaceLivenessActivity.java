// Stand-in for the Baidu face SDK (ui.FaceLivenessActivity): the real one runs the camera liveness check, which
// is a device and cannot be had here. This is a plain Activity: a test or a try hands it the captured face
// (Base64 image) and how the capture ended with the static setCapture; after the activity starts it passes them
// to onLivenessCompletion, as the real one does when its check ends. With nothing handed over it waits.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusEnum;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
	private static FaceStatusEnum capturedStatus;
	private static String capturedImage;

	/** The check has ended (onLivenessCompletion was called). */
	protected boolean mIsCompletion;

	/** Hands the next started FaceLivenessActivity its capture: how it ended and the face (Base64, may be null). */
	public static void setCapture(FaceStatusEnum status, String base64Image) {
		capturedStatus = status;
		capturedImage = base64Image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView hint = new TextView(this);
		hint.setGravity(Gravity.CENTER);
		hint.setText("请正对屏幕，保持人脸在框内");
		setContentView(hint);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (capturedStatus == null) {
			return;
		}
		final FaceStatusEnum status = capturedStatus;
		final HashMap<String, String> images = new HashMap<String, String>();
		if (capturedImage != null) {
			images.put("bestImage0", capturedImage);
		}
		// Cleared so each capture is used once. A later start with nothing handed over waits,
		// where the real activity runs the camera.
		capturedStatus = null;
		capturedImage = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onLivenessCompletion(status, status.name(), images);
			}
		});
	}

	public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
		mIsCompletion = true;
	}
}
