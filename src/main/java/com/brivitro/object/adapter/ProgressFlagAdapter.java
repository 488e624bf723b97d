/*
 * Draws a fixed strip of ten numbered progress slots from a JSONArray of process entries. A slot
 * whose index has an entry is coloured by the entry's as_status and shows part of its formatted
 * date. Tapping it opens ActivityDetail with the entry's huourId and type. Slots past the data are
 * drawn grey and do nothing. A null array is replaced by an empty one, so all ten slots are then
 * grey.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.activity.ActivityDetail;
import com.brivitro.object.utils.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressFlagAdapter extends BaseAdapter {

	LayoutInflater inflater;
	JSONArray jsonArrayAll_process;
	private Resources resources;
	private Context context;

	public ProgressFlagAdapter(JSONArray jsonArrayAll_process,
			LayoutInflater layoutInflater) {
		this.jsonArrayAll_process = jsonArrayAll_process;
		this.inflater = layoutInflater;
		context = layoutInflater.getContext();
		if (jsonArrayAll_process == null) {
			this.jsonArrayAll_process = new JSONArray();
		}
		this.resources = context.getResources();
	}

	@Override
	public int getCount() {
		// Always ten slots; slots past the data are drawn as empty
		return 10;
	}

	/**
	 * Items are just their positions. getView reads the entries straight from the array instead of
	 * going through this method.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates a fresh row on every call and does not reuse convertView, so no colours or
		// click listeners carry over from another slot.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_head_process, null);

		TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		ImageView iv_flag = (ImageView) view.findViewById(R.id.iv_flag);
		// Slot numbers start at 1, so position 0 shows "1".
		tv_count.setText(position + 1 + "");
		if (jsonArrayAll_process.length() > position) {
			JSONObject obj = jsonArrayAll_process.optJSONObject(position);
			String ac_type = obj.optString("type");
			String ac_start_time = DateUtil.getStringForDate(obj
					.optString("date"));
			// A date that formats to null, or to the text "null", is shown as blank.
			if (ac_start_time == null
					|| "null".equalsIgnoreCase(ac_start_time)) {
				ac_start_time = "";
			}
			String as_status = obj.optString("as_status");

			// Status "3" is drawn in red, every other status in blue
			if ("3".equalsIgnoreCase(as_status)) {
				tv_count.setBackgroundDrawable(resources
						.getDrawable(R.drawable.cricle_rad));
				tv_count.setTextColor(resources.getColor(R.color.red_F5));
				tv_time.setTextColor(resources.getColor(R.color.red_F5));
				iv_flag.setImageDrawable(resources
						.getDrawable(R.drawable.image_activty_rad));
			} else {
				iv_flag.setImageDrawable(resources
						.getDrawable(R.drawable.image_activty_blue));
				tv_count.setBackgroundDrawable(resources
						.getDrawable(R.drawable.cricle_blue));
				tv_count.setTextColor(resources.getColor(R.color.blue_1A));
				tv_time.setTextColor(resources.getColor(R.color.blue_1A));
			}
			// Shows the characters at index 5 through 9 of the formatted date. A string of five
			// characters or fewer leaves the time text as inflated.
			if (ac_start_time != null && ac_start_time.length() > 5) {
				tv_time.setText(ac_start_time.substring(5, 10));
			}

			// One-element array that holds the row's entry for the click listener below.
			final JSONObject tempobj[] = new JSONObject[1];
			tempobj[0] = obj;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityDetail.class);
					// The entry's type is passed under the extra key k_type, alongside its
					// huourId.
					intent.putExtra("huourId", tempobj[0].optString("huourId"));
					intent.putExtra("k_type", tempobj[0].optString("type"));
					context.startActivity(intent);
				}
			});
		} else {
			// Slots beyond the data get grey styling and no click listener.
			iv_flag.setImageDrawable(resources
					.getDrawable(R.drawable.image_activty_none));
			tv_count.setBackgroundDrawable(resources
					.getDrawable(R.drawable.cricle_grey));
			tv_count.setTextColor(resources.getColor(R.color.gray_65));
			tv_time.setTextColor(resources.getColor(R.color.gray_65));
		}

		return view;
	}
}
