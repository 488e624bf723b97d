package com.brivitro.object.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitro.object.R;

import java.util.List;

/**
 * 路线详情：一行一段路线说明。
 */
public class RouteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> infos;

	public RouteAdapter(LayoutInflater inflater, List<String> infos) {
		this.inflater = inflater;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public String getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are recycled. A row is inflated and given a holder only when convertView is null;
		// a reused row takes the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_map, parent, false);
			holder = new ViewHolder();
			holder.tv_map = (TextView) convertView.findViewById(R.id.tv_map);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every call, so a recycled row never shows the previous line.
		holder.tv_map.setText(getItem(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_map;
	}
}
