package com.brivitro.object.viewflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页广告轮播的适配器：广告（Advert.lists 的条目）循环显示，图片地址取 ad_pic。
 * 条数给得很大，ViewFlow 从中间开始，左右都能一直翻。
 */
public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private JSONArray avdArray;

	public ImageAdapter(Context context, JSONArray avdArray) {
		mInflater = LayoutInflater.from(context);
		this.avdArray = avdArray;
	}

	@Override
	public int getCount() {
		// With no ads the count is 0, so ViewFlow creates no children and getItem's modulo by zero
		// is never reached.
		return avdArray.length() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public JSONObject getItem(int position) {
		// Any position maps back into the ads. For example, 3 ads at position 7 give ad 1.
		return avdArray.optJSONObject(position % avdArray.length());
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
		JSONObject avd = getItem(position);
		// A missing entry or a missing ad_pic yields "".
		String url = avd == null ? "" : avd.optString("ad_pic");
		Appl.getAppIns().getImageLoad().displayImage(url, imgView);
		return convertView;
	}
}
