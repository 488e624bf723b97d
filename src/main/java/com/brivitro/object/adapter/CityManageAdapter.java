/*
 * Lists region names from a JSONArray in item_citymanage rows. When wangnian is empty it puts an
 * extra first row labelled 全部 and shifts every real region down by one.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitro.object.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityManageAdapter extends BaseAdapter {
	private Context context;
	private JSONArray array;
	private String  wangnian;
	public CityManageAdapter(Context context, JSONArray array2, String wangnian) {
		this.context=  context;
		this.array = array2;
		this.wangnian = wangnian;
	}

	/**
	 * With wangnian empty, three regions give four rows.
	 */
	@Override
	public int getCount() {
		//如果为空，需要添加一个全部
		return TextUtils.isEmpty(wangnian)?array.length()+1:array.length();
	}

	@Override
	public Object getItem(int position) {
		// An index the array rejects, including a position equal to its length, yields an empty
		// JSONObject instead.
		try {
			if (position!=array.length()) {
				return array.getJSONObject(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		CityHolder holder = null;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_citymanage, null);
			holder = new CityHolder(convertView);
		}else{
			holder = (CityHolder) convertView.getTag();
		}
		// In the shifted case row p shows region p-1; row 0 looks up -1, gets an empty object and
		// shows 全部 instead.
		if (TextUtils.isEmpty(wangnian)) {
			String string = ((JSONObject)getItem(position-1)).optString("region");
			if (position==0) {
				holder.textView.setText("全部");
			}else {
				holder.textView.setText(string);
			}
		}else {
			String string = ((JSONObject)getItem(position)).optString("region");
			holder.textView.setText(string);
		}
		
		return convertView;
	}
	class CityHolder{
		TextView textView;
		public CityHolder(View item) {
			textView = (TextView)item.findViewById(R.id.tv_quxian_name);
			item.setTag(this);
		}
	}
}
