/*
 * Feeds a list from a JSONArray of activity records, sorted by a start-time field when built and
 * again after each AddDate append. Each row picks one of two layouts by the record's "co_id": the
 * string "0" gets the item_tech_main layout bound through ViewHolder, and any other value gets
 * item_layout_search bound through SineViewHolder. Holders are stored as the row view's tag, so
 * recycled rows are rebound without new view lookups. The praise and collect checkboxes in
 * SineViewHolder call sendAcPrise and sendAcCollect, which post requests on PostThread and then
 * either write the returned id into the record or flip the checkbox back.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师端活动
 * 
 */
public class MyActivityAdapter extends BaseAdapter {
	/**
	 * Sorted backing data; getCount, getItem and getView read it, and AddDate replaces it with a
	 * re-sorted copy.
	 */
	JSONArray jsonArray;
	LayoutInflater inflater;
	Context context;
	private String tag = "MyActivityAdapter";
	/**
	 * The two type values 0 and 1 must stay below getViewTypeCount(), because the list's recycler
	 * uses them as indexes.
	 */
	final int TYPE_1 = 0;

	final int TYPE_2 = 1;
	private Handler handler;

	/**
	 * Sorts by "at_start_time". The context comes from the inflater and is later used for colors
	 * and drawables in getView and SineViewHolder.
	 */
	public MyActivityAdapter(JSONArray jsonArray,
			Handler handler,
			LayoutInflater inflater) {
		this.jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray, "at_start_time");
		this.inflater = inflater;
		context = inflater.getContext();
		this.handler = handler;
	}
	
	/**
	 * Sorts by "ac_start_time" rather than "at_start_time", and takes the inflater before the
	 * handler.
	 */
	public MyActivityAdapter(JSONArray jsonArray,
			LayoutInflater inflater, Handler handler,boolean isVisiableOprate) {
		this.jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray, "ac_start_time");
		this.inflater = inflater;
		this.handler = handler;
		context =inflater.getContext();
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}
	
	/**
	 * Appends every element of jArray; an element that cannot be read is printed and skipped. The
	 * whole array is then re-sorted by "ac_start_time", whichever constructor built the adapter,
	 * and notifyDataSetChanged redraws the list.
	 */
	public void AddDate(JSONArray jArray)
	{
		for (int i = 0; i < jArray.length(); i++) {
			try {
				jsonArray.put(jArray.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("000000000000");
		this.jsonArray=CheckJsonDate.sortJsonArrayByDate(jsonArray, "ac_start_time");
		notifyDataSetChanged();
	}
	
	

	@Override
	public JSONObject getItem(int position) {
		// Never returns null: if the position has no value, a JSONException gives back an empty
		// JSONObject, so callers' optString calls yield "".
		JSONObject object = null;
		try {
			object = (JSONObject) jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
			object = new JSONObject();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 布局种类
	@Override
	public int getItemViewType(int position) {
		// A missing "co_id" leaves coid as "" and the row gets TYPE_2; only the exact string "0"
		// selects TYPE_1.
		String coid = "";
		try {
			coid = (String) getItem(position).get("co_id");
		} catch (JSONException e) {
			coid = "";
			LogUtils.e(tag, "coid异常");
		}
		if ("0".equals(coid)) { // 老师的布局
			return TYPE_1;
		} else {//活动的布局
			return TYPE_2;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SineViewHolder sineViewHolder = null;

		// The type is worked out before convertView is checked. Because getViewTypeCount returns
		// 2, a recycled convertView always comes from a row of the same type, so the tag cast
		// below matches.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = inflater.inflate(R.layout.item_tech_main, null);
				holder = new ViewHolder(convertView, position);
				break;
			case TYPE_2:
				convertView = inflater.inflate(R.layout.item_layout_search,
						null);
				sineViewHolder = new SineViewHolder(convertView, position,
						getItem(position));
				break;

			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				sineViewHolder = (SineViewHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}
		String date;
		switch (type) {
		case TYPE_1:
			holder.rb_star.setNumStars(position);
			holder.tv_name.setTextColor(context.getResources().getColor(
					R.color.red_c4));
			holder.tv_name.setText(getItem(position).optString("ac_title"));
			// The app-wide account type picks the field: "2" uses "at_start_time", anything else
			// uses "as_start_time". Appending "000" turns seconds into milliseconds, e.g.
			// "1500000000" becomes 1500000000000; an empty field parses as "000", which is 0.
			if("2".equals(Appl.getAppIns().getA_type())){
				date = DateUtil.getDateTime(Long.parseLong(getItem(position).optString("at_start_time")+"000"));
			}else{
				date = DateUtil.getDateTime(Long.parseLong(getItem(position).optString("as_start_time")+"000"));
			}
			holder.tv_shengyuName.setText(date);
			holder.tv_time.setText(getItem(position).optString("ac_place"));
			String adding = getItem(position).optString("ac_ext");
			String path = "";
			// A non-empty "ac_ext" loads a remote image from MoreUtils.getActPath(ac_id, ac_ext).
			// Otherwise an "et_pid" from 1 to 32 picks the bundled drawable "image_"+et_pid, and
			// any other value leaves the icon as it was on the recycled row.
			if(adding!=null&&!"".equals(adding)){
				path = MoreUtils.getActPath(getItem(position).optString("ac_id"),getItem(position).optString("ac_ext"));
				ImageLoader.getInstance().displayImage(path,holder.iv_icon);
			}else{
				String date1 = getItem(position).optString("et_pid");
				if(date1 !=null&&!"".equals(date1)){
					int at = Integer.parseInt(date1);
					if(at>0 && at<=32){
						holder.iv_icon.setImageDrawable(context.getResources()
								.getDrawable(ResourceUtil.getDrawableId(context, "image_"+at)));
					}
				}
			}
			LogUtils.e(tag,""+path);
			break;
		case TYPE_2:
			// keep the click handlers bound to the item now shown in this row
			sineViewHolder.jsonObject = getItem(position);
			String ac_teachtype = getItem(position).optString("ac_teach_type");
			// Teach types "1" to "3" each select an icon; any other value keeps the drawable the
			// recycled row already shows.
			if("1".equals(ac_teachtype)){
				sineViewHolder.iv_teach_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_come_1));
			}else if("2".equals(ac_teachtype)){
				sineViewHolder.iv_teach_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_come_2));
			}else if("3".equals(ac_teachtype)){
				sineViewHolder.iv_teach_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_come_3));
			}
			String ac_title = getItem(position).optString("ac_title");
			if(ac_title!=null&&!"".equals(ac_title)){
				sineViewHolder.tv_activity_name.setText(ac_title);
			}else{
				sineViewHolder.tv_activity_name.setText("");
			}
			sineViewHolder.tv_activity_name.setTextColor(context.getResources()
					.getColor(R.color.blue_1A));
			getItem(position).optString("ac_surplus_peoples");
			String ac_region = getItem(position).optString("ac_region");
			String ac_place = getItem(position).optString("ac_place");
			// Defaults to 6 when "ac_domain" is missing or not numeric. It indexes
			// Appl.doMainArray, and an index out of range throws a JSONException that is caught
			// below, leaving the subject text unchanged.
			int ac_domain = 6;
			try {
				  ac_domain = Integer.parseInt(getItem(position).optString("ac_domain"));
			} catch (Exception e) {
			}
			
			String ac_peoples = getItem(position).optString("ac_peoples");
			String ac_choosed_peoples = getItem(position).optString("ac_choosed_peoples");
			// Same seconds-to-milliseconds step as the TYPE_1 date, here with "ac_start_time".
			String datetime = DateUtil.getSampleDateTime(Long.parseLong(getItem(position).optString("ac_start_time")+"000"));
			try {
				sineViewHolder.tv_subject.setText(Appl.doMainArray.getString(ac_domain));
			} catch (JSONException e) {
				System.out.println("领域异常");
			}
			if(ac_region!=null&&!"".equals(ac_region)){
				sineViewHolder.tv_grade.setText(ac_region);
			}else{
				// An empty region shows the fixed text "北京".
				sineViewHolder.tv_grade.setText("北京");
			}
			String col_id = getItem(position).optString("col_id");
			// optString never returns null, so this test really compares with "0". Any other
			// col_id, including a missing one read as "", shows the row as collected; the praise
			// box below follows the same rule with "p_id".
			if(col_id!=null&&!"0".equals(col_id)){
				sineViewHolder.item_check_collect.setChecked(true);
			}else{
				sineViewHolder.item_check_collect.setChecked(false);
			}
			
			String p_id = getItem(position).optString("p_id");
			if(p_id!=null&&!"0".equals(p_id)){
				sineViewHolder.item_check_prise.setChecked(true);
			}else{
				sineViewHolder.item_check_prise.setChecked(false);
			}

			if (ac_place != null) {
				sineViewHolder.tv_ac_place
						.setText(ac_place);
			}
			// Date, three ideographic spaces and a plain space, then chosen over total people,
			// e.g. "… 3/10".
			sineViewHolder.tv_time.setText(datetime+"\u3000\u3000\u3000 "+ac_choosed_peoples+"/"+ac_peoples);
			// The image path is built from "co_id", "ac_a_ext" and "a". RotateImageViewAware wraps
			// the view together with that path, and the default drawable is given for use when the
			// image is not loaded.
			String sinepath = MoreUtils.getActPath(getItem(position).optString("co_id"),
					getItem(position).optString("ac_a_ext"),"a");
			UniversalImageLoadTool.disPlay(sinepath, new RotateImageViewAware(sineViewHolder.iv_icon, sinepath), R.drawable.image_default_display);
			break;

		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Holds the TYPE_2 row's views. The click listeners read jsonObject when clicked, not when
	 * created, so reassigning it in getView sends each click to the record now shown in the row.
	 */
	class SineViewHolder {
		ImageView iv_icon;
		TextView tv_activity_name;// 活动名称
		TextView tv_grade;
		TextView tv_subject;// 科目
		TextView tv_time;// 上课时间
		TextView tv_ac_place;// 活动地点
		CheckBox item_check_prise;// 点赞
		CheckBox item_check_collect;// 收藏
		ImageView iv_teach_type;
		JSONObject jsonObject;
		public SineViewHolder(View view, int position, JSONObject jsonObject) {
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			iv_teach_type = (ImageView) view.findViewById(R.id.iv_teach_type);
			tv_activity_name = (TextView) view
					.findViewById(R.id.tv_activity_name);
			tv_grade = (TextView) view.findViewById(R.id.tv_grade);
			tv_subject = (TextView) view.findViewById(R.id.tv_subject);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_ac_place = (TextView) view.findViewById(R.id.tv_ac_place);
			item_check_prise = (CheckBox) view
					.findViewById(R.id.item_check_prise);
			item_check_collect = (CheckBox) view
					.findViewById(R.id.item_check_collect);
			this.jsonObject = jsonObject;
			// Sets the teach-type icon once at creation; getView sets it again for the same record
			// on every bind.
			String ac_teachtype = jsonObject.optString("ac_teach_type");
			if(ac_teachtype!=null&&!"".equals(ac_teachtype)){
				if("1".equals(ac_teachtype)){
					iv_teach_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_come_1));
				}
				if("2".equals(ac_teachtype)){
					iv_teach_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_come_2));
				}
				
				if("3".equals(ac_teachtype)){
					iv_teach_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_come_3));
				}
			}
			
			// When onClick runs, the CheckBox has already toggled itself, so isChecked() gives the
			// new state that decides insert or delete.
			item_check_prise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendAcPrise(SineViewHolder.this.jsonObject, item_check_prise.isChecked(),item_check_prise);
				}
			});
			
			item_check_collect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendAcCollect(SineViewHolder.this.jsonObject, item_check_collect.isChecked(),item_check_collect);
				}
			});
			
			// Stored as the tag so getView can take this holder back from a recycled convertView.
			view.setTag(this);
		}
		
	}

	/**
	 * Holds the TYPE_1 row's views and tags itself on the row view, in the same way as
	 * SineViewHolder.
	 */
	class ViewHolder {
		RatingBar rb_star;
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_shengyuName;
		TextView tv_time; // 活动地址

		public ViewHolder(View view, int position) {
			rb_star = (RatingBar) view.findViewById(R.id.rb_star);
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_shengyuName = (TextView) view.findViewById(R.id.tv_shengyuName);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(this);
		}
	}
	/**
	 * Checked posts "Praise.insert" with the account id, "ac_id" and "co_id". Unchecked posts
	 * "Praise.delete" with the account id and the stored "p_id".
	 */
	public void sendAcPrise(final JSONObject dateObj,final boolean flag,final CheckBox item){
		Map<String,Object> partmers = new HashMap<String,Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		String ac_id = dateObj.optString("ac_id");
		if(flag){// flag is the checkbox state after the click; on failure the box is toggled back
			String co_id = dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			new PostThread("Praise.insert",partmers,new PostThread.RequestResult(){

				@Override
				public void onSuccess(String json) {
					try {
						JSONObject js = new JSONObject(json);
						String status = js.optString("status");
						// For insert, a status of "0" or "1" counts as refused and the box is
						// flipped back. Any other status is kept as the new "p_id" so that a later
						// delete can send it.
						if("0".equals(status)||"1".equals(status)){
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
								// Writes into the record object that getItem returned, so the next
								// bind of this row reads the new "p_id" and stays checked.
								dateObj.put("p_id", status);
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
		}else{
			String p_id = dateObj.optString("p_id");
			partmers.put("args[p_id]", p_id);
			new PostThread("Praise.delete",partmers,new PostThread.RequestResult(){

				@Override
				public void onSuccess(String json) {
					try {
						JSONObject js = new JSONObject(json);
						String status = js.optString("status");
						// For delete, only "0" counts as refused. Any other status resets "p_id"
						// to "0", so a rebind shows the row as not praised.
						if("0".equals(status)){
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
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
	 * Works like sendAcPrise, using "Collection.insert" and "Collection.delete" and keeping the
	 * server's id in "col_id".
	 */
	public void sendAcCollect(final JSONObject dateObj,final boolean flag,final CheckBox item){
		Map<String,Object> partmers = new HashMap<String,Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		String ac_id = dateObj.optString("ac_id");
		if(flag){
			String co_id = dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			new PostThread("Collection.insert",partmers,new PostThread.RequestResult(){

				@Override
				public void onSuccess(String json) {
					try {
						JSONObject js = new JSONObject(json);
						String status = js.optString("status");
						// Status "0" or "1" flips the box back; any other status becomes the
						// record's "col_id" for a later delete.
						if("0".equals(status)||"1".equals(status)){
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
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
		}else{
			String col_id = dateObj.optString("col_id");
			partmers.put("args[col_id]", col_id);
			new PostThread("Collection.delete",partmers,new PostThread.RequestResult(){

				@Override
				public void onSuccess(String json) {
					try {
						JSONObject js = new JSONObject(json);
						String status = js.optString("status");
						if("0".equals(status)){
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
							// Resetting "col_id" to "0" makes the next bind show the row as not
							// collected.
							dateObj.put("col_id", "0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					// A request that failed to complete undoes the user's toggle, so the box shows
					// the state it had before the click.
					boolean ischecked = item.isChecked();
					item.setChecked(!ischecked);
				}
				
			});
		}
	}
	
	
}
