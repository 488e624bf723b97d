package com.brivitro.localphotodemo;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.ThumbnailsUtil;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.R;
import com.brivitro.object.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图第一页：手机相册（系统媒体库的图片按所在文件夹分组）列表，另有拍照按钮。
 * 点一个相册，把它的图片交给所在页面（OnPageLodingClickListener）打开图片选择页。
 */
public class PhotoFolderFragments extends Fragment {
	private static final int LOAD_FINISH = 1;

	/** 点击相册 */
	public interface OnPageLodingClickListener {
		void onPageLodingClickListener(List<PhotoInfo> list);
	}

	private OnPageLodingClickListener onPageLodingClickListener;
	private ListView lv_folder;
	/**
	 * Replaced only by the handler on the main thread. The adapter and the click listener read it
	 * directly.
	 */
	private List<PhotoFolder> folders = new ArrayList<PhotoFolder>();
	private FolderAdapter adapter;

	/** 一个相册：名字和其中的图片 */
	class PhotoFolder {
		String name;
		List<PhotoInfo> list = new ArrayList<PhotoInfo>();
	}

	/**
	 * Main looper keeps folders and the adapter on the UI thread. Results arriving after detach
	 * are dropped.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_FINISH && isAdded()) {
				folders.clear();
				folders.addAll((List<PhotoFolder>) msg.obj);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnPageLodingClickListener, or attaching throws
		// ClassCastException.
		onPageLodingClickListener = (OnPageLodingClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_folder, container, false);
		lv_folder = (ListView) view.findViewById(R.id.photo_folder_list);
		adapter = new FolderAdapter(inflater);
		lv_folder.setAdapter(adapter);
		lv_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onPageLodingClickListener.onPageLodingClickListener(folders.get(position).list);
			}
		});
		// The host must be a SelectPhotoActivity. The cast fails for any other activity.
		view.findViewById(R.id.photo_folder_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SelectPhotoActivity) getActivity()).takePhoto();
			}
		});

		// The resolver is captured before the thread starts, since getActivity() may be null
		// later.
		final ContentResolver resolver = getActivity().getContentResolver();
		new Thread() {
			@Override
			public void run() {
				List<PhotoFolder> list = loadFolders(resolver);
				handler.obtainMessage(LOAD_FINISH, list).sendToTarget();
			}
		}.start();
		return view;
	}

	/** 读系统媒体库：先登记缩略图，再把图片按文件夹分组（新的在前） */
	private List<PhotoFolder> loadFolders(ContentResolver resolver) {
		// Thumbnails are registered before the images are read, so the list can map each image id
		// to its thumbnail. The map is static and keeps entries from earlier loads.
		Cursor thumbCursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (thumbCursor != null) {
			while (thumbCursor.moveToNext()) {
				ThumbnailsUtil.MapputHashValue(thumbCursor.getInt(0), "file://" + thumbCursor.getString(1));
			}
			thumbCursor.close();
		}

		// Rows arrive newest first, so this LinkedHashMap orders folders by their newest image.
		Map<String, PhotoFolder> map = new LinkedHashMap<String, PhotoFolder>();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				if (path == null) {
					continue;
				}
				String name = cursor.getString(2);
				// A missing bucket name falls back to the parent directory name. Folders are keyed
				// by name alone, so two directories with the same name merge into one album.
				if (name == null) {
					name = new File(path).getParentFile().getName();
				}
				PhotoFolder folder = map.get(name);
				if (folder == null) {
					folder = new PhotoFolder();
					folder.name = name;
					map.put(name, folder);
				}
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setImage_id(cursor.getInt(0));
				photoInfo.setPath_absolute(path);
				photoInfo.setPath_file("file://" + path);
				folder.list.add(photoInfo);
			}
			cursor.close();
		}
		LogUtils.i("PhotoFolderFragments", "相册数: " + map.size());
		// No images gives an empty list.
		return new ArrayList<PhotoFolder>(map.values());
	}

	/** 相册列表：封面、名字、张数 */
	class FolderAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		FolderAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public PhotoFolder getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_photo_folder, parent, false);
				holder = new ViewHolder();
				holder.iv_cover = (ImageView) convertView.findViewById(R.id.photo_folder_cover);
				holder.tv_name = (TextView) convertView.findViewById(R.id.photo_folder_name);
				holder.tv_count = (TextView) convertView.findViewById(R.id.photo_folder_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PhotoFolder folder = getItem(position);
			holder.tv_name.setText(folder.name);
			holder.tv_count.setText(folder.list.size() + "张");
			// Every folder holds at least one image, so index 0 exists. It is the folder's newest
			// image and serves as the cover.
			PhotoInfo cover = folder.list.get(0);
			// Shows the thumbnail if one was registered, else the original. Rotation is always
			// read from the original file.
			UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(cover.getImage_id(), cover.getPath_file()),
					new RotateImageViewAware(holder.iv_cover, cover.getPath_absolute()), R.drawable.image_resource_fail);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_cover;
			TextView tv_name, tv_count;
		}
	}
}
