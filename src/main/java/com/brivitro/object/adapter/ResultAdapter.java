/*
 * Shows a list of PhotoInfo items as image rows without edit controls. getView inflates
 * item_file_image for each new row, keeps a ViewHolder in the view's tag, and loads each item's
 * getPath_file() into the ic_head image through the shared ImageLoader instance.
 */
package com.brivitro.object.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.object.R;
import com.brivitro.object.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ResultAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String tag = "ResultAdapter";
	/**
	 * The caller's list is stored as given, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	private List<PhotoInfo> hasListI;

	public ResultAdapter(List<PhotoInfo> hasList, LayoutInflater inflater) {
		super();
		this.hasListI = hasList;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return hasListI.size();
	}

	@Override
	public PhotoInfo getItem(int position) {
		return hasListI.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_file_image, null);
			holder = new ViewHolder(convertView, getItem(position), position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_file_path = (TextView) convertView
				.findViewById(R.id.tv_file_path);
		// Views are looked up again on every bind, so the holder fields always match the row view
		// being returned.
		holder.ic_head = (ImageView) convertView.findViewById(R.id.ic_head);
		holder.iv_delete = (ImageView) convertView
				.findViewById(R.id.iv_delete);
		LogUtils.e(tag, "path=" + hasListI.get(position).getPath_file());
		ImageLoader.getInstance().displayImage(
				hasListI.get(position).getPath_file(), holder.ic_head);
		return convertView;
	}

	class ViewHolder {
		PhotoInfo photoInfo;
		TextView tv_file_path;
		ImageView ic_head;
		ImageView iv_delete;
		/**
		 * Set only when the holder is built, so after recycling it keeps the first position this
		 * row view showed.
		 */
		int positi;

		public ViewHolder(View view, PhotoInfo photoInfo, int positon) {
			view.setTag(this);
			this.photoInfo = photoInfo;
			positi = positon;
			this.ic_head = (ImageView) view.findViewById(R.id.ic_head);
			this.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);

			this.tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
			// The delete icon is hidden once, when the holder is built. Nothing in this adapter
			// shows it again, so recycled rows stay without it.
			iv_delete.setVisibility(View.GONE);


		}

	}
}
