/*
 * Lets the user pick photos or videos from folders on the device, or take a new photo, and hands
 * the picks back to the caller. A folder list fragment is added first. Opening a folder, or
 * pressing the video button, hides that list and pushes a photo grid or a video list; backInt
 * counts this depth so the back button and back key can return to the folder list. The child
 * fragments report choices through the listener callbacks, which rebuild hasList and hasListv. The
 * confirm button or a finished camera shot stores the list in the application object and finishes
 * with RESULT_OK and "file_chooser" set to "OK". The static instentce lets other code reach the
 * live activity and is cleared in onDestroy.
 */
package com.brivitro.localphotodemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.bean.PhotoSerializable;
import com.brivitro.localphotodemo.bean.VideoInfo;
import com.brivitro.localphotodemo.util.CheckImageLoaderConfiguration;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.utils.BitmapUtils;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectPhotoActivity extends FragmentActivity
		implements PhotoFolderFragments.OnPageLodingClickListener, PhotoFragment.OnPhotoSelectClickListener,
		VideoFragment.OnVideoSelectClickListener,
		PhotoFolderFragment.Callback {
	public static SelectPhotoActivity instentce;
	private List<PhotoInfo> hasList;
	private List<VideoInfo> hasListv;
	private FragmentManager manager;
	/**
	 * 0 while the folder list is showing, 1 after a photo grid or video list has been pushed on
	 * top of it; the back handlers act only on these two values.
	 */
	private int backInt = 0;
	private PhotoFolderFragments photoFolderFragments;
	private Button btnback, btnright, btn_video;
	private TextView title;
	/**
	 * Taken from the "count" extra (0 when absent) and passed on unchanged to the child fragments.
	 */
	private int count;
	private Context context;
	private Uri tempuri;
	private File tempFile;

	/**
	 * Camera captures are written under the external storage directory in object/photo, and both
	 * folders are created on demand.
	 */
	private static final File PHOTO = new File(Environment.getExternalStorageDirectory() + "/object");
	private static final File PHOTO_DIR = new File(PHOTO + "/photo/");
	private String temppath;
	/**
	 * Request codes that onActivityResult uses to tell a crop result from a camera result.
	 */
	private static final int CUT_PHOTO = 70;

	private static final int CAMERA_WITH_DATA = 50;
	/**
	 * Result data
	 */
	public static final String EXTRA_RESULT = "select_result";

	/**
	 * Paths collected through the PhotoFolderFragment.Callback methods, kept free of duplicates
	 * and returned under EXTRA_RESULT by onCameraShot.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * -1 when the caller passes no "limit"; forwarded to the photo grid.
	 */
	private int limit = -1;
	private int img_width=480;
	private int img_hight=800;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		context = this;

		WindowManager wm = this.getWindowManager();
		// Fills the application's shared DisplayMetrics with this screen's metrics.
		wm.getDefaultDisplay().getMetrics(Appl.getDisplayMetrics());

		instentce = this;
		count = getIntent().getIntExtra("count", 0);
		limit = getIntent().getIntExtra("limit",-1);

		manager = getSupportFragmentManager();
		hasList = new ArrayList<PhotoInfo>();
		hasListv = new ArrayList<VideoInfo>();

		btn_video = (Button) findViewById(R.id.btn_video);

		btnback = (Button) findViewById(R.id.btnback);
		btnright = (Button) findViewById(R.id.btnright);
		title = (TextView) findViewById(net.midezo.yasea.R.id.title);

		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At the folder list, back closes the activity. One level down, it drops the photo
				// selection, shows the folder list again and pops the back stack to the state with
				// id 0; with flags 0, that state itself is kept.
				if (backInt == 0) {
					SelectPhotoActivity.this.finish();
				} else if (backInt == 1) {
					backInt--;
					hasList.clear();
					title.setText("请选择");
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.show(photoFolderFragments).commit();
					manager.popBackStack(0, 0);

				}
			}
		});

		btnright.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasList.size() > 0 || hasListv.size() > 0) {
					// 选中的视频转换为 PhotoInfo 一并返回
					for (int i = 0; i < hasListv.size(); i++) {
						VideoInfo vif = hasListv.get(i);
						PhotoInfo photoInfo = new PhotoInfo();
						photoInfo.setVideo(true);
						photoInfo.setIs_public("333");
						photoInfo.setNeedUpload(true);
						photoInfo.setPath_absolute(vif.getPath());
						Log.v("点击完成后", "path_absolute" + vif.getPath());
						photoInfo.setPath_file("file://" + vif.getThumbPath());
						Log.v("点击完成后", "path_file" + "file://" + vif.getThumbPath());
						hasList.add(photoInfo);
					}
					Log.v("点击后 。。。 ",hasList.toString());
					Appl.getAppIns().setHasList(hasList);
					Intent intent = new Intent();
					intent.putExtra("file_chooser", "OK");
					SelectPhotoActivity.this.setResult(RESULT_OK,intent);
					finish();

				} else {
					Toast.makeText(SelectPhotoActivity.this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
				}
			}

		});

		title.setText("请选择");

		btn_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stat();
			}
		});
		// 按登录类型切换为红色样式
		String preferences = Appl.getAppIns().getPreferences().getString("loginFlag", "");
		// The "socail" login flag switches the title, buttons and back arrow to the red style.
		// setBounds is needed because setCompoundDrawables expects drawables whose bounds are
		// already set.
		if (!TextUtils.isEmpty(preferences) && "socail".equals(preferences)) {
			title.setTextColor(getResources().getColor(R.color.red_c4));
			btnright.setTextColor(getResources().getColor(R.color.red_c4));
			btnback.setTextColor(getResources().getColor(R.color.red_c4));
			Drawable drawable = getResources().getDrawable(R.drawable.image_backfather_rad);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			btnback.setCompoundDrawables(drawable, null, null, null);

		}

		// The folder list goes on the back stack as the base level that the back handlers return
		// to.
		photoFolderFragments = new PhotoFolderFragments();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.body, photoFolderFragments);
		transaction.addToBackStack(null);
		transaction.commit();

	}

	/**
	 * Opens the video list. It hides the folder list in one transaction, then adds the
	 * VideoFragment in a second one that goes on the back stack, and raises backInt from 0 to 1.
	 */
	public void stat() {
		FragmentTransaction transactions = manager.beginTransaction();
		VideoFragment photoFragment = new VideoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("count", count);

		photoFragment.setArguments(bundle);
		FragmentTransaction transaction1 = manager.beginTransaction();
		transaction1.hide(photoFolderFragments).commit();

		transaction1 = manager.beginTransaction();
		transaction1.add(R.id.body, photoFragment);
		transaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction1.addToBackStack(null);
		transaction1.commit();
		backInt++;
	}

	@Override
	protected void onStart() {
		super.onStart();
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	/**
	 * Launches the camera with the output file fixed in advance. tempFile and temppath keep that
	 * file for finshSelect, so this must run in the same instance before a CAMERA_WITH_DATA or
	 * CUT_PHOTO result arrives.
	 */
	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (!PHOTO.exists()) {
			PHOTO.mkdirs();
		}

		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
		tempFile = new File(PHOTO_DIR, getPhotoFileName());
		temppath = tempFile.getAbsolutePath();
		if (Build.VERSION.SDK_INT >= 24) {
			tempuri = FileProvider.getUriForFile(context, "com.brivitro.object.objectapk", tempFile);

		} else {
			tempuri = Uri.fromFile(tempFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);

		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and the activity stays open. Both request codes
		// end in finshSelect, which reads tempFile rather than the returned intent.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case CAMERA_WITH_DATA:
				if (resultCode != Activity.RESULT_CANCELED) {
					finshSelect(data);

				}
				break;
			case CUT_PHOTO:
				finshSelect(data);
				break;

			}
		}
	}

	/**
	 * Builds a PhotoInfo for the captured file and overwrites that file with the bitmap from
	 * BitmapUtils.getSmallBitmap. It then publishes hasList through Appl and returns the same
	 * "file_chooser" result as the confirm button. Photos already chosen in the grid stay in the
	 * list ahead of the new one.
	 */
	private void finshSelect(Intent data) {
		// 初始化本地路径
		PhotoInfo photoInfo = new PhotoInfo();
		String takePictureSavePath = tempFile.getAbsolutePath();
		photoInfo.setVideo(false);
		photoInfo.setNeedUpload(true);
		photoInfo.setPath_absolute(takePictureSavePath);
		photoInfo.setPath_file("file://" + takePictureSavePath);
		Bitmap bitmap = BitmapUtils.getSmallBitmap(takePictureSavePath);
		saveBitmapFile(bitmap,takePictureSavePath);
		hasList.add(photoInfo);
		Appl.getAppIns().setHasList(hasList);
		LogUtils.e("SelectPhotoPath >>>>>>>>>>>", hasList.toString());
		Intent intent = new Intent();
		intent.putExtra("file_chooser", "OK");
		setResult(RESULT_OK, intent);
		finish();
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, giving names of the form IMG_yyyyMMdd_HHmmss.jpg. Two
		// shots within the same second get the same name, and the second overwrites the first.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Re-encodes bitmap as JPEG at quality 100 over path; an IOException is only printed.
	 */
	public void saveBitmapFile(Bitmap bitmap, String path) {
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
		File file = new File(path);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {
		title.setText("已选择0张");
		FragmentTransaction transactions = manager.beginTransaction();
		PhotoFragment photoFragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		PhotoSerializable photoSerializable = new PhotoSerializable();
		for (PhotoInfo photoInfo : list) {
			photoInfo.setChoose(false);
		}
		photoSerializable.setList(list);
		Log.v("二次点击后的图片", photoSerializable.toString());
		bundle.putInt("count", count);
		bundle.putSerializable("list", photoSerializable);
		bundle.putSerializable("limit", limit);
		photoFragment.setArguments(bundle);
		FragmentTransaction transaction1 = manager.beginTransaction();
		transaction1.hide(photoFolderFragments).commit();

		transaction1 = manager.beginTransaction();
		transaction1.add(R.id.body, photoFragment);
		transaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction1.addToBackStack(null);
		transaction1.commit();
		backInt++;
	}

	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {
		// Rebuilds the selection from scratch out of the fragment's full list, so it mirrors the
		// current ticks; for example, three ticked items make the title read 已选择3张.
		hasList.clear();
		for (PhotoInfo phg : list) {
			if (phg.isChoose()) {
				hasList.add(phg);
			}
		}
		Log.v("已选择 图片", hasList.toString() + "\n" + hasList.size());
		title.setText("已选择" + hasList.size() + "张");
	}

	@Override
	public void onVideoSelectClickListener(List<VideoInfo> list) {
		// Same rebuild for videos, but the title shows no count here.
		hasListv.clear();
		for (VideoInfo phg : list) {
			if (phg.isChoose()) {
				hasListv.add(phg);
			}
		}
		title.setText("已选择文件");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the hardware back key the same two-level handling as btnback.
		if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 0) {
			SelectPhotoActivity.this.finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 1) {
			backInt--;
			hasList.clear();
			title.setText("请选择");
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.show(photoFolderFragments).commit();
			manager.popBackStack(0, 0);

		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instentce = null;
	}

	/**
	 * Starts a crop of uri with a 1:1 aspect ratio and an output size of 100 by 150 dp converted
	 * to pixels, written back over the same uri. The result arrives as CUT_PHOTO, and finshSelect
	 * then reads tempFile, not uri.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", MoreUtils.dip2px(this, 100));
		intent.putExtra("outputY", MoreUtils.dip2px(this, 150));
		intent.putExtra("output", uri);
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, CUT_PHOTO);
	}


	@Override
	public void onSingleImageSelected(String path) {


	}

	@Override
	public void onImageSelected(String path) {
		Toast.makeText(this,"Selected ... " , Toast.LENGTH_SHORT).show();
		// A path already in resultList is not added twice.
		if (!resultList.contains(path)) {
			resultList.add(path);
		}

		System.out.println("选择图片的大小"+"  selectPhotoActivity:"+resultList.size());

		if(resultList.size()>0){

		}
	}

	@Override
	public void onImageUnselected(String path) {
		Toast.makeText(this,"UnSelected ... ", Toast.LENGTH_SHORT).show();
		if (resultList.contains(path)) {
			resultList.remove(path);
		}

		if(resultList.size() == 0){

		}
	}

	@Override
	public void onCameraShot(File imageFile) {
		// Unlike the other exits, this one returns paths in the intent: the shot is appended to
		// resultList and the whole list goes back under EXTRA_RESULT. A null file leaves the
		// activity open.
		if (imageFile != null) {

			Intent data = new Intent();
			resultList.add(imageFile.getAbsolutePath());
			data.putStringArrayListExtra(EXTRA_RESULT, resultList);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UniversalImageLoadTool.resume();
	}

}
