package com.brivitro.object.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.tech.fragment.MediaChooser;

import java.util.ArrayList;

public class SelectResouce extends BaseActivity {
	private ImageView iv_already;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_select_resouce);

		iv_already = (ImageView)findViewById(R.id.iv_already);

		// Both receivers are registered here and unregistered in onDestroy. The two must stay
		// paired, or the second unregister call throws.
		IntentFilter videoIntentFilter = new IntentFilter(
				"lNc_videoSelectedAction");
		registerReceiver(videoBroadcastReceiver, videoIntentFilter);

		IntentFilter imageIntentFilter = new IntentFilter(
				"lNc_imageSelectedAction");
		registerReceiver(imageBroadcastReceiver, imageIntentFilter);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void setListeners() {
		iv_already.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.iv_already: // 选择相关资源
			/**
			 * 通过 MediaChooser.setSelectionLimit(selectionLimit) 限制只能选择一个
			 */
            MediaChooser.setSelectionLimit(1); //图库
			Intent intent = new Intent(this, BucketHomeFragmentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 注销广播接收器，否则会泄露
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(imageBroadcastReceiver);
		unregisterReceiver(videoBroadcastReceiver);
		super.onDestroy();
	}
    
 // 接收 videoSelectedAction 发来的广播
 	BroadcastReceiver videoBroadcastReceiver = new BroadcastReceiver() {
 		// 视频的reciever
 		@Override
 		public void onReceive(Context context, Intent intent) {
 			@SuppressWarnings("unchecked")
 			ArrayList<String> list = intent.getStringArrayListExtra("list");
 			// Video and image selections both go through setDate.
 			setDate(list);
 		}

 	};
 	// 图片的reciver,广播接收器
 	BroadcastReceiver imageBroadcastReceiver = new BroadcastReceiver() {

 		@Override
 		public void onReceive(Context context, Intent intent) {

 			@SuppressWarnings("unchecked")
 			ArrayList<String> list = intent.getStringArrayListExtra("list");

 			setDate(list);

 		}

 	};

 	private void setDate(ArrayList<String> list){
 		// 只显示第一个文件，视频不显示
 		if (list != null && list.size() > 0) {
 			String str = list.get(0);
 			// Videos are detected by a case-sensitive substring anywhere in the path. When one
 			// matches, nothing is displayed and the previous image stays.
 			if (!str.contains("mp4") && !str.contains("wmv") && !str.contains("avi") && !str
 					.contains("3gp")) {
 				// The prefix turns the absolute file path into a file URI for the image loader.
 				UniversalImageLoadTool.disPlay("file:///" + str,
 						new RotateImageViewAware(iv_already, str),
 						R.drawable.image_item_fail);
 			}

 		}
 	}
}
