/*
 * Binds a JSONArray of activity records to search result rows and sends praise and collection
 * toggles for each row. getView inflates a new row or reuses one, keeps a ViewHolder in the view's
 * tag, and fills the title, domain, region, place, start date, seat counts, collect and praise
 * states and an image from the current record. The holder's checkbox listeners pass
 * holder.jsonObject to sendAcPrise or sendAcCollect. These post an insert or delete and, depending
 * on the response status, either store the new id back into that record or flip the checkbox back.
 * Records are changed in place inside the array, so later getView calls read the updated ids.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.thread.PostThread.RequestResult;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.MoreUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动搜索更多时所创建的适配器
 */
public class ActivityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private JSONArray jsonArrayDate;

	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param inflater
	 *            布局管理者
	 * @param jsonArrayDate
	 *            数据源
	 */
	public ActivityAdapter(LayoutInflater inflater, JSONArray jsonArrayDate) {
		this.jsonArrayDate = jsonArrayDate;
		// A null source becomes an empty array, so getCount returns 0 instead of failing. The
		// context used for colors and drawables comes from the inflater.
		if (jsonArrayDate == null) {
			this.jsonArrayDate = new JSONArray();
		}
		this.inflater = inflater;
		this.context = inflater.getContext();
	}

	public void setDate(JSONArray jsonArrayDate) {
		// Unlike the constructor, this stores the array as given, so a null here would make
		// getCount fail. Nothing here triggers a redraw.
		this.jsonArrayDate = jsonArrayDate;
	}

	@Override
	public int getCount() {
		return jsonArrayDate.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = new JSONObject();
		try {
			// JSONArray.get throws JSONException for an index out of range; that case becomes an
			// empty object, so every optString lookup on it yields an empty string.
			jsonObject = (JSONObject) jsonArrayDate.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// A fresh row builds its holder, which looks up the widgets, binds the teach type icon and
		// captures the record.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_layout_search, null);
			holder = new ViewHolder(convertView, position, getItem(position));
		} else {
			// A recycled row keeps its old holder, so the record and the teach type icon must be
			// rebound. The checkbox listeners read holder.jsonObject when clicked and would
			// otherwise act on the row's previous record.
			holder = (ViewHolder) convertView.getTag();
			// 复用的条目要指向当前位置的数据
			holder.jsonObject = getItem(position);
			holder.bindTeachType(holder.jsonObject);
		}

		String title = getItem(position).optString("ac_title");
		if (title == null || "".equals(title)) {
			holder.tv_activity_name.setText("");
		} else {
			holder.tv_activity_name.setText(title);
		}
		holder.tv_activity_name.setTextColor(context.getResources().getColor(R.color.blue_1A));
		String ac_peoples = getItem(position).optString("ac_surplus_peoples");
		String ac_region = getItem(position).optString("ac_region");
		String ac_place = getItem(position).optString("ac_place");
		// The domain falls back to 6 when ac_domain is missing or not an integer; e.g. "" fails
		// parseInt and keeps 6. The value is used as an index into Appl.doMainArray.
		int ac_domain = 6;
		try {
			ac_domain = Integer.parseInt(getItem(position).optString("ac_domain"));
		} catch (Exception e) {
		}

		String p_count = getItem(position).optString("ac_peoples");
		String a_count = getItem(position).optString("ac_choosed_peoples");
		// Appending "000" turns seconds into milliseconds, e.g. "1500000000" becomes
		// 1500000000000. A missing time gives "000", which parses to 0.
		String data = getItem(position).optString("ac_start_time") + "000";
		String date = DateUtil.getSampleDateTime(Long.parseLong(data));

		try {
			// An index beyond doMainArray throws JSONException, which is only logged and leaves
			// tv_subject's text unchanged.
			holder.tv_subject.setText(Appl.doMainArray.getString(ac_domain));
		} catch (JSONException e) {
			System.out.println("领域异常");
		}

		if (ac_region == null || "".equals(ac_region)) {
			holder.tv_grade.setText("北京");
		} else {
			holder.tv_grade.setText(ac_region);
		}
		String col_id = getItem(position).optString("col_id");
		// A collection id of "0" means not collected. Any other value checks the box, and that id
		// is what sendAcCollect later sends to delete the collection.
		if (col_id == null || "0".equals(col_id)) {
			holder.item_check_collect.setChecked(false);
		} else {
			holder.item_check_collect.setChecked(true);
		}
		String p_id = getItem(position).optString("p_id");
		if (p_id == null || "0".equals(p_id)) {
			holder.item_check_prise.setChecked(false);
		} else {
			holder.item_check_prise.setChecked(true);
		}

		if (null != ac_place) {
			holder.tv_ac_place.setText(ac_place);
		}

		// Shows the start date followed by chosen/total seats, e.g. "... 3/20" for
		// ac_choosed_peoples 3 and ac_peoples 20.
		holder.tv_time.setText(date + "　　　 " + a_count + "/" + p_count);

		// The image path is built from co_id and ac_a_ext, with image_item_fail passed as the
		// fallback drawable.
		String url = MoreUtils.getActPath(getItem(position).optString("co_id"),
				getItem(position).optString("ac_a_ext"), "a");
		UniversalImageLoadTool.disPlay(url, new RotateImageViewAware(holder.iv_icon, url), R.drawable.image_item_fail);
		return convertView;
	}

	/**
	 * Caches a row's widgets and the record the row currently shows; it is stored as the view's
	 * tag so getView can reuse it.
	 */
	class ViewHolder {

		ImageView iv_icon, iv_teach_type;
		TextView tv_activity_name, tv_grade, tv_subject, tv_time, tv_ac_place;
		CheckBox item_check_prise, item_check_collect;
		JSONObject jsonObject;

		public ViewHolder(View view, int position, JSONObject dateObj) {

			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

			iv_teach_type = (ImageView) view.findViewById(R.id.iv_teach_type);
			bindTeachType(dateObj);

			tv_activity_name = (TextView) view.findViewById(R.id.tv_activity_name);
			tv_grade = (TextView) view.findViewById(R.id.tv_grade);
			tv_subject = (TextView) view.findViewById(R.id.tv_subject);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_ac_place = (TextView) view.findViewById(R.id.tv_ac_place);
			item_check_prise = (CheckBox) view.findViewById(R.id.item_check_prise);
			item_check_collect = (CheckBox) view.findViewById(R.id.item_check_collect);

			// The listeners below read this field at click time rather than dateObj, so
			// reassigning it in getView points them at the new record.
			jsonObject = dateObj;

			item_check_prise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox toggles before its click listener runs, so isChecked is already
					// the new state: true asks for an insert, false for a delete.
					sendAcPrise(jsonObject, item_check_prise.isChecked(), item_check_prise);
				}
			});

			item_check_collect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendAcCollect(jsonObject, item_check_collect.isChecked(), item_check_collect);
				}
			});
			// Tourists get no praise or collect boxes.
			if (Appl.getAppIns().getIsTourist()) {
				item_check_prise.setVisibility(View.GONE);
				item_check_collect.setVisibility(View.GONE);
			}

			view.setTag(this);
		}

		/**
		 * An empty or "1" teach type hides the icon when a_type is "1". Otherwise an empty type
		 * shows whatever drawable the icon already had, and "1" shows image_come_1. "2" and "3"
		 * always show their own drawable, and any other value leaves the icon as it was.
		 */
		private void bindTeachType(JSONObject dateObj) {
			String ac_teachtype = dateObj.optString("ac_teach_type");
			if (ac_teachtype == null || "".equals(ac_teachtype)) {
				if(Appl.getAppIns().getA_type().equals("1")){
					iv_teach_type.setVisibility(View.GONE );
				}else {
					iv_teach_type.setVisibility(View.VISIBLE);
				}
			} else {
				if ("1".equals(ac_teachtype)) {
					if(Appl.getAppIns().getA_type().equals("1")){
						iv_teach_type.setVisibility(View.GONE );
					}else {
						iv_teach_type.setVisibility(View.VISIBLE);
						iv_teach_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_come_1));
					}	
				}
				if ("2".equals(ac_teachtype)) {
					iv_teach_type.setVisibility(View.VISIBLE);
					iv_teach_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_come_2));
				}
				if ("3".equals(ac_teachtype)) {
					iv_teach_type.setVisibility(View.VISIBLE);
					iv_teach_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_come_3));
				}
			}
		}
	}

	/**
	 * 活动点赞
	 * 
	 * @param dateObj
	 *            活动的json对象
	 */
	public void sendAcPrise(final JSONObject dateObj, boolean flag, final CheckBox item) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		// Every praise request carries the account's auth id.
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		String ac_id = dateObj.optString("ac_id");
		String url;
		if (flag) {
			String co_id = dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			url = "Praise.insert";
			new PostThread(url, partmers, new RequestResult() {

				@Override
				public void onSuccess(String statusesFromSina) {
					try {
						JSONObject all = new JSONObject(statusesFromSina);
						String status = all.optString("status");
						// Status "0" or "1" counts as a refusal, and the box is flipped back. Any
						// other status is stored as the new p_id; e.g. status "57" makes the next
						// unpraise send args[p_id]=57.
						if ("0".equals(status) || "1".equals(status)) {
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						} else {
							dateObj.put("p_id", status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					// A failed request undoes the toggle and leaves p_id untouched.
					boolean ischecked = item.isChecked();
					item.setChecked(!ischecked);
				}
			});
		} else {
			String p_id = dateObj.optString("p_id");
			partmers.put("args[p_id]", p_id);
			url = "Praise.delete";
			new PostThread(url, partmers, new RequestResult() {

				@Override
				public void onSuccess(String statusesFromSina) {
					try {
						JSONObject all = new JSONObject(statusesFromSina);
						String status = all.optString("status");
						// For a delete only "0" is a refusal; otherwise p_id is reset to "0" so
						// later binds show the record as not praised.
						if ("0".equals(status)) {
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						} else {
							dateObj.put("p_id", "0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					boolean ischecked = item.isChecked();
					item.setChecked(!ischecked);
				}
			});
		}
	}

	/**
	 * 活动收藏
	 * 
	 * @param dateObj
	 *            活动的json对象
	 */
	public void sendAcCollect(final JSONObject dateObj, boolean flag, final CheckBox item) {
		// Works like sendAcPrise, using col_id and the Collection endpoints; the same status rules
		// decide between storing the new col_id and flipping the box back.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		String ac_id = dateObj.optString("ac_id");
		String url;
		if (flag) {
			String co_id = dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			url = "Collection.insert";
			new PostThread(url, partmers, new RequestResult() {

				@Override
				public void onSuccess(String statusesFromSina) {
					try {
						JSONObject all = new JSONObject(statusesFromSina);
						String status = all.optString("status");
						if ("0".equals(status) || "1".equals(status)) {
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						} else {
							// Example: status "12" stores col_id "12", which the next uncollect
							// sends as args[col_id].
							dateObj.put("col_id", status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					boolean ischecked = item.isChecked();
					item.setChecked(!ischecked);
				}
			});
		} else {
			String col_id = dateObj.optString("col_id");
			partmers.put("args[col_id]", col_id);
			url = "Collection.delete";
			new PostThread(url, partmers, new RequestResult() {

				@Override
				public void onSuccess(String statusesFromSina) {
					try {
						JSONObject all = new JSONObject(statusesFromSina);
						String status = all.optString("status");
						if ("0".equals(status)) {
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						} else {
							// Resetting col_id to "0" keeps the record matching the unchecked box
							// when the row is bound again.
							dateObj.put("col_id", "0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					// A network failure reverts the box and leaves col_id unchanged.
					boolean ischecked = item.isChecked();
					item.setChecked(!ischecked);
				}
			});
		}
	}
}
