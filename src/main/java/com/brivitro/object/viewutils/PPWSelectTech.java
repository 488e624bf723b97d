/*
 * Shows a full-screen popup with a grid of people taken from a JSONArray that the caller supplies,
 * with no network request. Each cell shows the person's real name and an avatar that ImageLoader
 * loads from the URL MoreUtilsC.getAvatar builds from the a_id. Tapping an avatar passes that
 * person's JSONObject to the Do_Confirm_Do callback and closes the popup, while tapping the
 * background only closes it. Unlike the other selection popup, no selection state is kept between
 * taps.
 */
package com.brivitro.object.viewutils;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.MoreUtilsC;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 选择老师弹窗
 * 
 * */
public class PPWSelectTech {

	private PPWSelectTech() {

	}

	public static PPWSelectTech getInstence() {
		// Returns a new instance on each call. The class has no fields, so every window built is
		// independent.
		return new PPWSelectTech();
	}

	public PopupWindow getTechPopupWindow(LayoutInflater inflater,
			Do_Confirm_Do doConfirm, JSONArray jsonArray) {
		View view = inflater.inflate(R.layout.popup_select_tech, null, true);
		// The popup fills the parent and is focusable. The background drawable is what lets the
		// platform PopupWindow respond to outside touches.
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		
		GridView gv_img = (GridView) view.findViewById(R.id.gv_img);
		// The adapter holds the caller's array itself, so later changes to that array show up on
		// the next redraw.
		gv_img.setAdapter(new MAdapter(jsonArray, inflater, doConfirm,
				popupWindow));
		TextView view1 = (TextView) view.findViewById(R.id.bt_cancel);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A background tap closes the popup without calling the callback.
				popupWindow.dismiss();
			}
		});
		return popupWindow;

	}

	class MAdapter extends BaseAdapter {

		JSONArray jsonArray;
		LayoutInflater inflater;
		Do_Confirm_Do doConfirm;
		PopupWindow popupWindow;

		public MAdapter(JSONArray jsonArray, LayoutInflater inflater,
				Do_Confirm_Do doConfirm, PopupWindow popupWindow) {
			super();
			this.jsonArray = jsonArray;
			this.inflater = inflater;
			this.doConfirm = doConfirm;
			this.popupWindow = popupWindow;

		}

		@Override
		public int getCount() {
			// A null array gives an empty grid.
			return jsonArray == null ? 0 : jsonArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject jsonObject;
			try {
				// A bad index or a non-object entry yields an empty JSONObject, so the optString
				// lookups below return empty strings.
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				jsonObject = new JSONObject();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Recycled cells reuse the holder stored in their tag. Only new cells inflate the
			// layout.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_girdview_select,
						null);
				
				holder = new ViewHolder(convertView, position, getItem(position));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String urll = "a_id#" + getItem(position).optString("a_id") + "#";
			if ("".contains(urll)) {
				holder.cb_stud_sign.setChecked(true);
			} else {
				holder.cb_stud_sign.setChecked(false);
			}

			holder.tv_item_title.setText(getItem(position).optString(
					"a_realname"));

			final ViewHolder[] vh = { holder };
			final JSONObject[] object = { getItem(position) };
			// The listener is reattached on every bind so a recycled cell reports its current
			// item.
			holder.iv_item_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (doConfirm != null) {
						// The callback receives the single tapped JSONObject, not a map of
						// selections as in the other popup.
						doConfirm.doConfirm(object[0]);
					}
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});

			final Object[] obj = { getItem(position) };
			holder.cb_stud_sign
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							JSONObject object = (JSONObject) obj[0];
						}
					});

			// Called on every bind so a recycled image view is reloaded with the avatar for its
			// new a_id.
			ImageLoader.getInstance().displayImage(
					MoreUtilsC.getAvatar(getItem(position).optString("a_id")),
					holder.iv_item_img);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_item_img;
			TextView tv_item_title;
			CheckBox cb_stud_sign;

			public ViewHolder(View view, int position, JSONObject jsonObject) {
				iv_item_img = (ImageView) view.findViewById(R.id.iv_item_img);
				tv_item_title = (TextView) view
						.findViewById(R.id.tv_item_title);
				cb_stud_sign = (CheckBox) view.findViewById(R.id.cb_stud_sign);
				// The checkbox is hidden when each cell is created, so only the avatar and name
				// are shown.
				cb_stud_sign.setVisibility(View.GONE);
				view.setTag(this);

			}
		}
	}
}
