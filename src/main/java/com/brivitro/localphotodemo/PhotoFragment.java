package com.brivitro.localphotodemo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.bean.PhotoSerializable;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.ThumbnailsUtil;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.R;

import java.util.List;

/**
 * 选图第二页：一个相册的图片网格，点图片选中/取消，每次变化把整个列表交给所在页面
 * （OnPhotoSelectClickListener）。参数：list 相册图片（PhotoSerializable），
 * count 已有的张数，limit 最多可选张数（小于 1 不限）。
 */
public class PhotoFragment extends Fragment {

	/** 图片选中情况变化 */
	public interface OnPhotoSelectClickListener {
		void onPhotoSelectClickListener(List<PhotoInfo> list);
	}

	private OnPhotoSelectClickListener onPhotoSelectClickListener;
	private List<PhotoInfo> list;
	private int count;
	private int limit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onPhotoSelectClickListener = (OnPhotoSelectClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// "list" must be present in the arguments. The choose flags of these PhotoInfo objects
		// hold the selection.
		list = ((PhotoSerializable) args.getSerializable("list")).getList();
		count = args.getInt("count", 0);
		// Without a "limit" argument the value is -1, which means no limit.
		limit = args.getInt("limit", -1);

		View view = inflater.inflate(R.layout.fragment_photo_select, container, false);
		GridView gv_photo = (GridView) view.findViewById(R.id.photo_select_grid);
		final PhotoAdapter adapter = new PhotoAdapter(inflater);
		gv_photo.setAdapter(adapter);
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PhotoInfo photoInfo = list.get(position);
				// The limit only blocks adding; removing a choice is always allowed. count is what
				// was chosen before this page. For example, limit 9 and count 6 allow 3 here, and
				// a fourth tap shows the toast.
				if (!photoInfo.isChoose() && limit > 0 && count + chosenCount() >= limit) {
					Toast.makeText(getActivity(), "最多只能选择" + limit + "张", Toast.LENGTH_SHORT).show();
					return;
				}
				photoInfo.setChoose(!photoInfo.isChoose());
				adapter.notifyDataSetChanged();
				// The whole list goes to the host on every change, with the choose flags set.
				onPhotoSelectClickListener.onPhotoSelectClickListener(list);
			}
		});
		return view;
	}

	/**
	 * Counts only the images of this album.
	 */
	private int chosenCount() {
		int chosen = 0;
		for (PhotoInfo photoInfo : list) {
			if (photoInfo.isChoose()) {
				chosen++;
			}
		}
		return chosen;
	}

	/** 图片网格：缩略图和选中标记 */
	class PhotoAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		PhotoAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public PhotoInfo getItem(int position) {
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
				convertView = inflater.inflate(R.layout.item_photo_select, parent, false);
				holder = new ViewHolder();
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.photo_select_image);
				holder.cb_choose = (CheckBox) convertView.findViewById(R.id.photo_select_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PhotoInfo photoInfo = getItem(position);
			// Set on every bind, because a recycled view still shows the previous item's state.
			holder.cb_choose.setChecked(photoInfo.isChoose());
			UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(photoInfo.getImage_id(), photoInfo.getPath_file()),
					new RotateImageViewAware(holder.iv_photo, photoInfo.getPath_absolute()), R.drawable.image_resource_fail);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_photo;
			CheckBox cb_choose;
		}
	}
}
