package com.brivitro.object.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitro.localphotodemo.PhotoFolderFragment;
import com.brivitro.localphotodemo.VideoFragment;
import com.brivitro.localphotodemo.bean.VideoInfo;
import com.brivitro.localphotodemo.util.CheckImageLoaderConfiguration;
import com.brivitro.object.R;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.tech.fragment.MediaChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片或视频文件（个数上限见 MediaChooser）。选好后以广播送出文件路径：
 * 图片 "lNc_imageSelectedAction"、视频 "lNc_videoSelectedAction"，路径在 extra "list"（ArrayList&lt;String&gt;）。
 */
public class BucketHomeFragmentActivity extends FragmentActivity
		implements PhotoFolderFragment.Callback, VideoFragment.OnVideoSelectClickListener, View.OnClickListener {
	/**
	 * Receivers must listen for exactly these actions. sendSelected limits delivery to this app's
	 * package.
	 */
	public static final String IMAGE_SELECTED_ACTION = "lNc_imageSelectedAction";
	public static final String VIDEO_SELECTED_ACTION = "lNc_videoSelectedAction";

	private PhotoFolderFragment imageFragment;
	private VideoFragment videoFragment;
	private TextView tv_title;
	private ArrayList<String> imageList = new ArrayList<String>();
	private ArrayList<String> videoList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bucket_home);
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		tv_title = (TextView) findViewById(R.id.bucket_title);
		findViewById(R.id.bucket_back).setOnClickListener(this);
		findViewById(R.id.bucket_done).setOnClickListener(this);
		findViewById(R.id.bucket_image).setOnClickListener(this);
		findViewById(R.id.bucket_video).setOnClickListener(this);

		// Both fragments stay in bucket_body and tabs only hide and show them, so each keeps its
		// selection across switches.
		imageFragment = new PhotoFolderFragment();
		videoFragment = new VideoFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.bucket_body, imageFragment)
				.add(R.id.bucket_body, videoFragment)
				.hide(videoFragment)
				.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bucket_back:
			finish();
			break;
		case R.id.bucket_image:
			getSupportFragmentManager().beginTransaction().hide(videoFragment).show(imageFragment).commit();
			break;
		case R.id.bucket_video:
			getSupportFragmentManager().beginTransaction().hide(imageFragment).show(videoFragment).commit();
			break;
		case R.id.bucket_done:
			// Images and videos share one limit. For example, 2 images plus 2 videos against a
			// limit of 3 is refused. A limit of 0 or less means no limit.
			int total = imageList.size() + videoList.size();
			int limit = MediaChooser.getSelectionLimit();
			if (total == 0) {
				Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show();
			} else if (limit > 0 && total > limit) {
				Toast.makeText(this, "最多可选" + limit + "个", Toast.LENGTH_SHORT).show();
			} else {
				// Images and videos go out as separate broadcasts, and an empty list is never
				// sent.
				if (imageList.size() > 0) {
					sendSelected(IMAGE_SELECTED_ACTION, imageList);
				}
				if (videoList.size() > 0) {
					sendSelected(VIDEO_SELECTED_ACTION, videoList);
				}
				finish();
			}
			break;
		default:
			break;
		}
	}

	/** 把选中的路径广播给打开本页的页面 */
	private void sendSelected(String action, ArrayList<String> list) {
		LogUtils.i("BucketHomeFragmentActivity", action + " " + list);
		Intent intent = new Intent(action);
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		intent.putStringArrayListExtra("list", list);
		sendBroadcast(intent);
	}

	private void showCount() {
		tv_title.setText("已选择" + (imageList.size() + videoList.size()) + "个");
	}

	/**
	 * A single pick skips the done button and the limit check: it is sent at once and the page
	 * closes.
	 */
	@Override
	public void onSingleImageSelected(String path) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(path);
		sendSelected(IMAGE_SELECTED_ACTION, list);
		finish();
	}

	@Override
	public void onImageSelected(String path) {
		// Selecting the same path twice is ignored, so the count is not doubled.
		if (!imageList.contains(path)) {
			imageList.add(path);
		}
		showCount();
	}

	@Override
	public void onImageUnselected(String path) {
		imageList.remove(path);
		showCount();
	}

	@Override
	public void onCameraShot(File imageFile) {
		// A camera shot counts as a single pick and closes the page.
		onSingleImageSelected(imageFile.getAbsolutePath());
	}

	@Override
	public void onVideoSelectClickListener(List<VideoInfo> list) {
		// Each call carries the whole video list, so the selection is rebuilt from isChoose rather
		// than added to.
		videoList.clear();
		for (VideoInfo videoInfo : list) {
			if (videoInfo.isChoose()) {
				videoList.add(videoInfo.getPath());
			}
		}
		showCount();
	}
}
