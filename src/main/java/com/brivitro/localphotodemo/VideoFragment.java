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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.VideoInfo;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.R;
import com.brivitro.object.utils.LogUtils;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选视频页：系统媒体库中的视频网格（缩略图和文件名），点视频选中/取消，
 * 每次变化把整个列表交给所在页面（OnVideoSelectClickListener）。
 */
public class VideoFragment extends Fragment {
	private static final int LOAD_FINISH = 1;

	/** 视频选中情况变化 */
	public interface OnVideoSelectClickListener {
		void onVideoSelectClickListener(List<VideoInfo> list);
	}

	private OnVideoSelectClickListener onVideoSelectClickListener;
	private List<VideoInfo> list = new ArrayList<VideoInfo>();
	private VideoAdapter adapter;

	/**
	 * Main looper keeps list and the adapter on the UI thread. Results arriving after detach are
	 * dropped.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_FINISH && isAdded()) {
				// list is cleared and refilled rather than replaced, because the adapter and the
				// click listener read this same instance.
				list.clear();
				list.addAll((List<VideoInfo>) msg.obj);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnVideoSelectClickListener, or attaching throws
		// ClassCastException.
		onVideoSelectClickListener = (OnVideoSelectClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_select, container, false);
		GridView gv_video = (GridView) view.findViewById(R.id.video_select_grid);
		adapter = new VideoAdapter(inflater);
		gv_video.setAdapter(adapter);
		gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				VideoInfo videoInfo = list.get(position);
				// Videos have no selection limit; any number can be chosen.
				videoInfo.setChoose(!videoInfo.isChoose());
				adapter.notifyDataSetChanged();
				// The host receives the same list instance on every change, with the choose flags
				// set.
				onVideoSelectClickListener.onVideoSelectClickListener(list);
			}
		});

		// The resolver is captured on the main thread, since getActivity() may be null once the
		// worker runs.
		final ContentResolver resolver = getActivity().getContentResolver();
		new Thread() {
			@Override
			public void run() {
				List<VideoInfo> videos = loadVideos(resolver);
				handler.obtainMessage(LOAD_FINISH, videos).sendToTarget();
			}
		}.start();
		return view;
	}

	/** 读系统媒体库的视频（新的在前）；缩略图用视频本身，图片加载器会取它的一帧 */
	private List<VideoInfo> loadVideos(ContentResolver resolver) {
		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		// Newest first by DATE_MODIFIED. Rows with a null path are skipped, and a null cursor
		// gives an empty list.
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null) {
					continue;
				}
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.setPath(path);
				videoInfo.setThumbPath(path);
				videos.add(videoInfo);
			}
			cursor.close();
		}
		LogUtils.i("VideoFragment", "视频数: " + videos.size());
		return videos;
	}

	/** 视频网格：缩略图、文件名和选中标记 */
	class VideoAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		VideoAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public VideoInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_video_select, parent, false);
				holder = new ViewHolder();
				holder.iv_thumb = (ImageView) convertView.findViewById(R.id.video_select_thumb);
				holder.tv_name = (TextView) convertView.findViewById(R.id.video_select_name);
				holder.cb_choose = (CheckBox) convertView.findViewById(R.id.video_select_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoInfo videoInfo = getItem(position);
			// Shows only the last path segment, the file name.
			holder.tv_name.setText(new File(videoInfo.getPath()).getName());
			// Set on every bind, because a recycled view keeps the previous item's state.
			holder.cb_choose.setChecked(videoInfo.isChoose());
			UniversalImageLoadTool.disPlayMinPic("file://" + videoInfo.getThumbPath(), new ImageViewAware(holder.iv_thumb),
					R.drawable.image_resource_fail);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_thumb;
			TextView tv_name;
			CheckBox cb_choose;
		}
	}
}
