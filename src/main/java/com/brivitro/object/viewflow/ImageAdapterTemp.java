package com.brivitro.object.viewflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivitro.object.R;

/**
 * 学生首页轮播的适配器：循环显示几张本地图片（drawable）。
 */
public class ImageAdapterTemp extends BaseAdapter {
	private LayoutInflater mInflater;
	private int[] resIds;

	public ImageAdapterTemp(Context context, int[] resIds) {
		mInflater = LayoutInflater.from(context);
		this.resIds = resIds;
	}

	@Override
	public int getCount() {
		// Always MAX_VALUE, even with no images. resIds must hold at least one id, or the modulo
		// in getItem divides by zero.
		return Integer.MAX_VALUE;
	}

	@Override
	public Integer getItem(int position) {
		// For example, 3 images at position 5 give resIds[2].
		return resIds[position % resIds.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, parent, false);
		}
		ImageView imgView = (ImageView) convertView.findViewById(R.id.imgView);
		imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgView.setImageResource(getItem(position));
		return convertView;
	}
}
