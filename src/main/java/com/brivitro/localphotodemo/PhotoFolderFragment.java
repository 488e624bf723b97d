package com.brivitro.localphotodemo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brivitro.localphotodemo.adapter.ImageGridAdapter;
import com.brivitro.localphotodemo.bean.Image;
import com.brivitro.object.R;
import com.brivitro.object.utils.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 图片网格选图：系统媒体库的全部图片（新的在前），第一格是拍照。
 * 勾选/取消勾选、点图片本身（单选）和拍照的结果都交给所在页面（Callback）。
 */
public class PhotoFolderFragment extends Fragment {
	private static final int LOAD_FINISH = 1;
	private static final int REQUEST_CAMERA = 100;
	private static final int COLUMNS = 3;
	/**
	 * Resolved once, when the class loads, from the external storage root. Every camera shot is
	 * written here.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/object/photo/");

	/** 选图结果 */
	public interface Callback {
		/** 点了某张图片（单选） */
		void onSingleImageSelected(String path);

		/** 勾选了某张图片 */
		void onImageSelected(String path);

		/** 取消勾选某张图片 */
		void onImageUnselected(String path);

		/** 拍照完成 */
		void onCameraShot(File imageFile);
	}

	private Callback callback;
	private ImageGridAdapter adapter;
	private File cameraFile;

	/**
	 * Runs on the main looper, so the adapter is only touched on the UI thread. The isAdded check
	 * drops a result that arrives after the fragment has left its activity.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_FINISH && isAdded()) {
				adapter.setData((List<Image>) msg.obj);
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback, or attaching throws ClassCastException.
		callback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_grid, container, false);
		GridView gv_image = (GridView) view.findViewById(R.id.image_grid);
		gv_image.setNumColumns(COLUMNS);
		adapter = new ImageGridAdapter(getActivity(), new ImageGridAdapter.ComfrimLister() {
			@Override
			public void onImageBySelected(String bySelected) {
				callback.onImageSelected(bySelected);
			}

			@Override
			public void onImageByUnselected(String byUnselected) {
				callback.onImageUnselected(byUnselected);
			}
		}, true);
		// Each cell is one third of the screen width. For example, 1080 px gives 360 px cells.
		adapter.setItemSize(getResources().getDisplayMetrics().widthPixels / COLUMNS);
		gv_image.setAdapter(adapter);
		gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position 0 opens the camera only while the adapter shows the camera cell.
				// Otherwise every position is an image.
				if (adapter.isShowCamera() && position == 0) {
					takePhoto();
				} else {
					callback.onSingleImageSelected(adapter.getItem(position).path);
				}
			}
		});

		// The resolver is taken here on the main thread, because getActivity() can be null by the
		// time the worker runs.
		final ContentResolver resolver = getActivity().getContentResolver();
		new Thread() {
			@Override
			public void run() {
				handler.obtainMessage(LOAD_FINISH, loadImages(resolver)).sendToTarget();
			}
		}.start();
		return view;
	}

	/** 读系统媒体库的全部图片，新的在前 */
	private List<Image> loadImages(ContentResolver resolver) {
		List<Image> images = new ArrayList<Image>();
		// Newest first by DATE_MODIFIED. Rows with a null path are skipped, and a null cursor or
		// an empty library gives an empty list.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					images.add(new Image(path));
				}
			}
			cursor.close();
		}
		LogUtils.i("PhotoFolderFragment", "图片数: " + images.size());
		return images;
	}

	/** 打开相机，照片存到 object/photo 下 */
	private void takePhoto() {
		if (!PHOTO_DIR.exists()) {
			PHOTO_DIR.mkdirs();
		}
		// The name is "IMG_" plus yyyyMMdd_HHmmss, so two shots in the same second get the same
		// file name.
		String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
		cameraFile = new File(PHOTO_DIR, name);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(getActivity(), "com.brivitro.object.objectapk", cameraFile);
		} else {
			uri = Uri.fromFile(cameraFile);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// Lets the camera app write into the content URI.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a shot started here is handled. On cancel or failure the reserved file is deleted,
		// so no empty file is left behind.
		if (requestCode == REQUEST_CAMERA && cameraFile != null) {
			if (resultCode == Activity.RESULT_OK) {
				callback.onCameraShot(cameraFile);
			} else if (cameraFile.exists()) {
				cameraFile.delete();
			}
		}
	}
}
