/*
 * Feeds a grid of student cells built from a JSONArray sorted by od_id. When editing is on, one
 * extra cell for adding students is appended at the end. Two view types keep the add cell and
 * student cells from being recycled into each other, and each holder is kept in its view's tag.
 * Student cells show the real name, an avatar loaded by a_id, and a mark chosen by
 * od_complete_status, and taps on them go to a MyViewOnClickListener. An optional
 * onViewInvildateListner is told when data is about to change and again on each bind, so the host
 * can follow redraws.
 */
package com.brivitro.object.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.MyViewOnClickListener;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.utils.MoreUtilsC;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectedStuAdapter extends BaseAdapter {
	private JSONArray jsonArray1;
	private String o_type;
	private boolean isEditable;
	private JSONArray jsonArray;
	private LayoutInflater inflater;
	/**
	 * View type ids. getViewTypeCount returns 2, so these must stay within 0 and 1.
	 */
	private final int type_add = 0;
	private final int type_content = 1;
	private MyViewOnClickListener myViewListener;
	/**
	 * Position given to the constructor, handed back unchanged when the add cell is tapped.
	 */
	private int posit;
	private ScrollView scrollView;// 外部滚动条

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	private Resources resources;

	public SelectedStuAdapter(LayoutInflater inflater,
			MyViewOnClickListener myViewListener, JSONArray jsonArray,
			String o_type, int position, boolean isEditable, String grade,
			JSONArray jsonArray1) {
		super();

		this.jsonArray = sortJson(jsonArray);
		this.posit = position;
		this.inflater = inflater;
		this.myViewListener = myViewListener;
		this.o_type = o_type;
		this.jsonArray1 = jsonArray1;
		this.isEditable = isEditable;
		this.resources = inflater.getContext().getResources();
		// Type "1" turns editing off here in the constructor only. setDate takes isEditable as
		// given.
		if ("1".equalsIgnoreCase(o_type)){
			this.isEditable=false;
		}

	}

	private JSONArray sortJson(JSONArray jsonArray) {
		JSONArray nomalArray = new JSONArray();
		if (jsonArray == null) {
			return nomalArray;
		}

		// An empty input keeps the fresh empty array instead of going through
		// CheckJsonDate.sortJsonArrayByNum.
		if (jsonArray.length() > 0) {
			nomalArray = CheckJsonDate.sortJsonArrayByNum(jsonArray, "od_id");
		}

		return nomalArray;
	}

	public interface onViewInvildateListner {
		public void onStartViewInvildate();

		public void onFinishView();
	}

	public onViewInvildateListner onViewInvildateListner;

	public void setOnViewInvildateListner(onViewInvildateListner onViewInvildateListner) {
		this.onViewInvildateListner = onViewInvildateListner;
	}

	public void setDate(JSONArray jsonArray, String o_type, int position,
			boolean isEditable) {

		this.o_type = o_type;
		this.isEditable = isEditable;
		this.jsonArray = sortJson(jsonArray);
		if (jsonArray == null) {
			this.jsonArray = new JSONArray();
		}
		this.isEditable = isEditable;
		// The listener hears about the change before the grid is invalidated. Its finish callback
		// then fires again as getView rebuilds cells.
		startInvildate();
		notifyDataSetInvalidated();

	}

	public int getCount() {
		// With editing on, the count is one more than the array length. For example, 3 students
		// give 4 cells: positions 0 to 2 are students and 3 is the add cell.
		return isEditable ? (jsonArray == null ? 1 : jsonArray.length() + 1)
				: jsonArray.length();

	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last position is the add cell, and only while editable; otherwise every cell is
		// a student.
		return isEditable && getCount() - 1 == position ? type_add : type_content;
	}

	public void setJsonArrary(JSONArray jsonArray) {
		// Calls the listener directly, so a listener must be set before this method is used.
		// Unlike setDate, it does not notify the grid itself.
		this.onViewInvildateListner.onStartViewInvildate();
		if (jsonArray != null) {
			this.jsonArray = sortJson(jsonArray);
		}
		if (jsonArray == null) {
			this.jsonArray = new JSONArray();
		}
	}

	@Override
	public JSONObject getItem(int position) {

		try {
			// A position equal to the array length is the add cell, which gets an empty object. A
			// JSON error gives an empty object too.
			if (position != jsonArray.length()) {
				return jsonArray.getJSONObject(position);
			}

		} catch (JSONException e) {

		}

		return new JSONObject();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		ViewHolderAdd holder1 = null;
		int type = getItemViewType(position);
		// Runs on every bind, not only the last, so the listener's finish callback fires once per
		// cell drawn.
		finishInvildate();
		if (convertView == null) {
			switch (type) {
			case type_content: {
				convertView = inflater.inflate(R.layout.item_girdview_stu, null);
				holder = new ViewHolder(convertView, getItem(position));
				break;
			}
			case type_add: {
				convertView = inflater.inflate(R.layout.item_gridview_addstu,
						null);
				holder1 = new ViewHolderAdd(convertView);
				break;
			}

			default:
				break;
			}
		} else {
			switch (type) {
			case type_content: {
				// The tag can be cast by type here because a view handed back for reuse comes from
				// a cell of the same view type.
				holder = (ViewHolder) convertView.getTag();
				break;
			}
			case type_add: {
				holder1 = (ViewHolderAdd) convertView.getTag();
				break;
			}
			default:
				break;
			}
		}
		switch (type) {
			case type_content: {
				JSONObject itemObject = getItem(position);
				// Refreshing the holder's item makes the avatar click report the student now
				// shown, not the one the view was built for.
				holder.itemObject = itemObject;
				// 保存班级的id
				String c_grade = itemObject.optString("c_grade");
				// Stored on the app object on every bind, so the grade of the last cell bound is
				// the one kept.
				Appl.getAppIns().setGradrnum(c_grade);
				// 学生姓名
				holder.tv_item_title
						.setText(itemObject.optString("a_realname"));
				String url = itemObject.optString("a_id");
				// 设置图片
				UniversalImageLoadTool.disPlayMarix(
						MoreUtilsC.getAvatar(url),
						new RotateImageViewAware(holder.iv_item_img, MoreUtilsC.getAvatar(url)),
						R.drawable.image_default_head);
				String od_complete_status = itemObject
						.optString("od_complete_status");

				// 根据完成状态显示批改标记
				if (od_complete_status != null && "6".equals(od_complete_status)) {
					holder.image_is_passed.setVisibility(View.VISIBLE);
					//设置图片
					holder.image_is_passed.setImageDrawable(resources
							.getDrawable(R.drawable.image_is_passed));
				}else if(od_complete_status != null && "7".equals(od_complete_status)){
					//设置图片
					holder.image_is_passed.setVisibility(View.VISIBLE);
					holder.image_is_passed
							.setImageDrawable(resources
									.getDrawable(R.drawable.image_is_passed_grey));
				} else {
					holder.image_is_passed.setVisibility(View.GONE);
				}

				break;
			}
			case type_add: {
				break;
			}
			default:
				break;
		}
		return convertView;
	}

	public void startInvildate() {
		if (onViewInvildateListner != null) {
			onViewInvildateListner.onStartViewInvildate();

		}

	}

	public void finishInvildate() {
		if (onViewInvildateListner != null) {
			onViewInvildateListner.onFinishView();

		}
	}

	class ViewHolder {
		TextView tv_item_title;
		LinearLayout id_nomail;
		ImageView iv_item_img;
		ImageView image_is_passed;//是否批改过
		JSONObject itemObject;

		public ViewHolder(View view, final JSONObject jsonObject) {
			iv_item_img = (ImageView) view.findViewById(R.id.iv_item_img);
			image_is_passed = (ImageView) view.findViewById(R.id.image_is_passed);
			tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
			id_nomail = (LinearLayout) view.findViewById(R.id.id_nomail);
			itemObject = jsonObject;
			iv_item_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String a_type=Appl.getAppIns().getA_type();
					if(a_type.equals("99") || a_type.equals("21")){// 这两种账号类型不查看详情
						return;
					}
					// Reads the holder's itemObject field when clicked, which getView keeps up to
					// date.
					if (myViewListener != null) {
						myViewListener.nomailView(itemObject);

					}
				}
			});
			view.setTag(this);

		}

	}

	class ViewHolderAdd {
		ImageView add_image;

		public ViewHolderAdd(View convertView) {
			add_image = (ImageView) convertView.findViewById(R.id.add_image);
			// 添加图片的点击
			add_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (myViewListener != null) {
						// Passes the constructor's position and its second array, not any cell
						// data.
						myViewListener.addView(posit, jsonArray1);
					}
				}
			});

			convertView.setTag(this);

		}

	}
}
