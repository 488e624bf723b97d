/*
 * Binds a JSONArray of course records to list rows built from item_layout_search, and lets each
 * row's two check boxes send praise and collection requests through PostThread. getView reads each
 * field with optString, formats the date, counts, location and teach-type icon, and loads a
 * picture through UniversalImageLoadTool. The ViewHolder made for a new row wires the boxes to
 * sendAcPrise and sendAcCollect. These post the box's new state, then either store the server's
 * reply in that same JSONObject under p_id or col_id, or flip the box back. getView later reads
 * those keys, with "0" meaning none, to set the boxes.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppAdapter extends BaseAdapter {
	/**
	 * Backing data shared with the caller: addDate appends to this same array, so the
	 * constructor's argument grows in place.
	 */
	private JSONArray jsonArrayDate;
	private String tag = "";
	/**
	 * The three overloads differ only by parameter order; each keeps the inflater and caches its
	 * context and resources. Field initializers run before a constructor body, so both visibility
	 * flags start true and only the overload that names one changes it.
	 */
	public AppAdapter(JSONArray jsonArrayDate,LayoutInflater inflater) {
		this.jsonArrayDate = jsonArrayDate;
		this.inflater = inflater;
		context=inflater.getContext();
		resources=inflater.getContext().getResources();
		tag=getClass().getName();
	}
	public AppAdapter(JSONArray jsonArrayDate,LayoutInflater inflater,boolean isVisableOprate) {
		this.jsonArrayDate = jsonArrayDate;
		this.inflater = inflater;
		this.isVisableOprate = isVisableOprate;
		resources=inflater.getContext().getResources();
		context=inflater.getContext();
		tag=getClass().getName();
	}
	public AppAdapter(JSONArray jsonArrayDate,boolean isVisablePersonNum,LayoutInflater inflater) {
		this.jsonArrayDate = jsonArrayDate;
		this.inflater = inflater;
		this.isVisablePersonNum = isVisablePersonNum;
		context=inflater.getContext();
		resources=inflater.getContext().getResources();
		tag=getClass().getName();
	}
	LayoutInflater inflater;
	private Resources resources;
	private Context context;
	/**
	 * When false, getView hides the praise and collect boxes instead of setting their checked
	 * state.
	 */
	boolean isVisableOprate = true;
	/**
	 * When true, the time line also shows the enrolled count over the maximum, as in "12/30" for
	 * count 12 and max 30.
	 */
	boolean isVisablePersonNum = true;
	
	/**
	 * Copies each element of jArr onto the backing array; an element that cannot be read is logged
	 * and skipped, and the rest still go in. A null argument changes nothing and fires no refresh.
	 */
	public void addDate(JSONArray jArr){
		if (jArr != null) {
			for(int i=0; i<jArr.length(); i++){
				try {
					jsonArrayDate.put(jArr.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return jsonArrayDate.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// An index the array rejects yields a fresh empty JSONObject, so the optString reads in
		// getView return empty text instead of failing.
		JSONObject object ;
		try {
			object = (JSONObject) jsonArrayDate.get(position);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a newly inflated row builds a ViewHolder, which binds the views and attaches the
		// click listeners once; recycled rows reuse the holder kept in the tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_layout_search, null);
			holder=new ViewHolder(convertView,position,getItem(position));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// A recycled row must act on the item it now shows
		holder.jsonObject=getItem(position);
		/**
		 * 课程名称
		 */
		String cname=getItem(position).optString("cname");
		
		String title = getItem(position).optString("courseName");
		// optString gives empty text for a missing key, so an absent courseName clears any title
		// left by a recycled row.
		if (title != null && !"".equals(title)) {
			holder.tv_activity_name.setText(title);
		}else {
			holder.tv_activity_name.setText("");
		}
		holder.tv_activity_name.setTextColor(resources.getColor(R.color.blue_1A));
		
		String town_id=getItem(position).optString("town");
		//区县名称
		String town=getItem(position).optString("town_name");
		//详细地址
		String address = getItem(position).optString("address");
		// The subject comes from Appl.doMainArray only when both field and fieldName parse as
		// integers and the lookup with fieldName succeeds; any exception, such as a non-numeric
		// value, falls back to the raw fieldName text.
		try {
			Integer ac_domain=Integer.parseInt(getItem(position).optString("field"));
			ac_domain=Integer.parseInt(getItem(position).optString("fieldName"));
			holder.tv_subject.setText(Appl.doMainArray.getString(ac_domain));
		} catch (Exception e) {
			System.out.println("领域异常");
			holder.tv_subject.setText(getItem(position).optString("fieldName"));
		}
		
		
		/**
		 * 最大人数
		 */
		String max=getItem(position).optString("max");
		/**
		 * 当前已报名人数
		 */
		String yyrs=getItem(position).optString("count");
		/**
		 * 当前已预约人数
		 */
		String signUpNum=getItem(position).optString("count");
		/**
		 * 教学形式
		 */
		String ac_teachtype=getItem(position).optString("type");
		/**
		 * 开始时间
		 */
		String ac_start_time=null;
		// The date is converted only when present; a null result, or the text "null", becomes
		// empty text so the time line never shows it.
		if (!TextUtils.isEmpty(getItem(position).optString("date"))) {
			ac_start_time=DateUtil.getStringForDate(getItem(position).optString("date"));
		}
		if (ac_start_time==null||"null".equalsIgnoreCase(ac_start_time)) {
			ac_start_time="";
		}
		/**
		 * 如果允许操作（喜欢与收藏）
		 */
		if (!isVisableOprate) {
			//隐藏操作按钮
			holder.item_check_prise.setVisibility(View.GONE);
			holder.item_check_collect.setVisibility(View.GONE);
		}else {
			// A col_id or p_id other than "0" marks the row as already collected or praised; the
			// send methods write these keys back after each reply, so the boxes stay in step when
			// rows are rebound.
			String col_id = getItem(position).optString("col_id");
			if(col_id!=null && !("0".equals(col_id))){
				holder.item_check_collect.setChecked(true);
			}else{
				holder.item_check_collect.setChecked(false);
			}
			String p_id = getItem(position).optString("p_id");
			if(p_id!=null && !("0".equals(p_id))){
				holder.item_check_prise.setChecked(true);
			}else{
				holder.item_check_prise.setChecked(false);
			}
		}

		if (isVisablePersonNum) {
			// The separator is three ideographic spaces and one plain space between the date and
			// count/max.
			holder.tv_time.setText(ac_start_time+"\u3000\u3000\u3000 "+yyrs+"/"+max);
		}else {
			holder.tv_time.setText(ac_start_time);
		}
		// An empty type and type "1" share image_come_1, except that "1" hides the icon when
		// Appl's A_type is "1". Types "2" and "3" also replace the time line with the date alone,
		// dropping the count/max set just above. Any other type leaves the icon and the time text
		// as they were before this block.
		if(ac_teachtype==null||"".equals(ac_teachtype)){
			holder.iv_teach_type.setVisibility(View.VISIBLE);
			holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_1));
		}else{
			if("1".equals(ac_teachtype)||"自主选课".equals(ac_teachtype)){
				if (Appl.getAppIns().getA_type().equals("1")) {
					holder.iv_teach_type.setVisibility(View.GONE);
				}else {
					holder.iv_teach_type.setVisibility(View.VISIBLE);
					holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_1));
				}
			}else if("2".equals(ac_teachtype)){
				holder.iv_teach_type.setVisibility(View.VISIBLE);
				holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_2));
				holder.tv_time.setText(ac_start_time);
			}else if("3".equals(ac_teachtype)||"送课到校".equals(ac_teachtype)){
				holder.iv_teach_type.setVisibility(View.VISIBLE);
				holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_3));
				holder.tv_time.setText(ac_start_time);
			}
		}
		
		// A JSON null arrives from optString as the text "null", which is blanked here instead of
		// being shown as a district or address.
		if(town!=null){
			
			LogUtils.e("课程区县", town);
			if (!("null".equals(town))) {	
				holder.tv_grade.setText(town);
			}else {
				holder.tv_grade.setText("");
			}
		}else{
			holder.tv_grade.setText("");
		}
		
		if(address!=null){
			if (!("null".equals(address))) {
				holder.tv_ac_place.setText(address);
			}else {
				holder.tv_ac_place.setText("");	
			}
		}else{
			holder.tv_ac_place.setText("");
		}
		
		
		// Each "uploads/" in the stored path becomes "/" before MoreUtils builds the full picture
		// path, so "uploads/a.jpg" becomes "/a.jpg". The trimmed result goes both to the loader
		// and to RotateImageViewAware, together with image_item_fail.
		String attachmenta = getItem(position).optString("attachmenta");
		
		
		if (attachmenta.contains("uploads/")) {
			attachmenta = attachmenta.replace("uploads/", "/");
		}
		
		String path = MoreUtils.getShengXuePic(attachmenta).trim();
		
		LogUtils.e(tag, ""+path);
		System.out.println("image_path="+path);
		
		UniversalImageLoadTool.disPlay(path, new RotateImageViewAware(holder.iv_icon, path), R.drawable.image_item_fail);
		return convertView;
	}
	/**
	 * Holds one row's views plus the JSONObject the row currently shows; getView reassigns
	 * jsonObject on every bind.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView tv_activity_name;
		ImageView iv_teach_type;
		TextView tv_subject;
		TextView tv_grade;
		TextView tv_time;
		TextView tv_ac_place;
		CheckBox item_check_prise;
		CheckBox item_check_collect;
		JSONObject jsonObject;
		public ViewHolder(View view,int position,final JSONObject dateObj) {
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			iv_teach_type = (ImageView) view.findViewById(R.id.iv_teach_type);
			tv_activity_name = (TextView) view.findViewById(R.id.tv_activity_name);
			tv_grade = (TextView) view.findViewById(R.id.tv_grade);
			tv_subject = (TextView) view.findViewById(R.id.tv_subject);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_ac_place = (TextView) view.findViewById(R.id.tv_ac_place);
			item_check_prise = (CheckBox) view.findViewById(R.id.item_check_prise);
			item_check_collect = (CheckBox) view.findViewById(R.id.item_check_collect);
			this.jsonObject=dateObj;
			/**
			 * 教学形式
			 */
			String ac_teachtype=dateObj.optString("type");
			// getView repeats this icon choice right after construction for the same item, so it
			// is getView that decides what rows show.
			if(ac_teachtype==null||"".equals(ac_teachtype)){
				iv_teach_type.setVisibility(View.VISIBLE);
				iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_1));
			}else{
				if("1".equals(ac_teachtype)){
					if (Appl.getAppIns().getA_type().equals("1")) {
						iv_teach_type.setVisibility(View.GONE);
					}else {
						iv_teach_type.setVisibility(View.VISIBLE);
						iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_1));
					}
				}else if("2".equals(ac_teachtype)){
					iv_teach_type.setVisibility(View.VISIBLE);
					iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_2));
				}else if("3".equals(ac_teachtype)){
					iv_teach_type.setVisibility(View.VISIBLE);
					iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_3));
				}
			}
			
			// The listeners read the holder's jsonObject field when clicked, not the constructor's
			// dateObj, and pass the box's state after the click as the requested state.
			item_check_prise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//喜欢图标
					sendAcPrise(jsonObject, item_check_prise.isChecked(), item_check_prise);
				}
			});
			item_check_collect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//收藏图标
					sendAcCollect(jsonObject, item_check_collect.isChecked(),item_check_collect);
				}
			});
			view.setTag(this);
		}
	}
	
	/**
	 * Sends Praise.insert with the item's ac_id and co_id when flag is true, or Praise.delete with
	 * its stored p_id when false, in both cases with the current auth id as a_id. The box has
	 * already toggled on click, so each failure path toggles it back: onFail, status "0", or "1"
	 * on insert. On success the returned status becomes p_id, or p_id is set to "0" after a
	 * delete, in the item object itself.
	 */
	public void sendAcPrise(final JSONObject dateObj, final boolean flag, final CheckBox item){
		Map<String,Object> partmers =new HashMap<String, Object>();
		partmers.put("args[a_id]",Appl.getAppIns().getAuth_id());
		final String ac_id = dateObj.optString("ac_id");
		if (flag) {
			String co_id = dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			
			new PostThread("Praise.insert", partmers, new PostThread.RequestResult() {
				
				@Override
				public void onSuccess(String json) {
					// A reply that is not valid JSON is only logged, leaving the box as clicked
					// and p_id unchanged.
					try {
						JSONObject object = new JSONObject(json);
						String pid = object.optString("status");
						if("0".equals(pid) || "1".equals(pid)){
							//0为失败，1为重复喜欢，改变原有的状态
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{//赞成功，记录标记
							dateObj.put("p_id", pid);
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
			//取消喜欢
			String p_id = dateObj.optString("p_id");
			partmers.put("args[p_id]", p_id);
			new PostThread("Praise.delete", partmers, new PostThread.RequestResult() {
				
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject object = new JSONObject(json);
						String pid = object.optString("status");
						if("0".equals(pid) ){
							//0取消失败，改变原有的状态
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{//取消成功，清除标记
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
	 * Follows sendAcPrise for Collection.insert and Collection.delete. Insert sends ac_id and
	 * co_id and stores a successful status as col_id; delete sends the stored col_id and resets it
	 * to "0". Every failure flips the box back.
	 */
	public void sendAcCollect(final JSONObject dateObj, final boolean flag, final CheckBox item){
		Map<String,Object> partmers =new HashMap<String, Object>();
		partmers.put("args[a_id]",Appl.getAppIns().getAuth_id());
		String ac_id = dateObj.optString("ac_id");
		if (flag) {
			//收藏课程，图标实心
			String co_id = dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			new PostThread("Collection.insert", partmers, new PostThread.RequestResult() {
				
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject object = new JSONObject(json);
						String colid = object.optString("status");
						if("0".equals(colid) || "1".equals(colid)){
							//失败，1：已经收藏
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
							dateObj.put("col_id", colid);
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
			//取消收藏
			String col_id = dateObj.optString("col_id");
			partmers.put("args[col_id]", col_id);
			
			new PostThread("Collection.delete", partmers, new PostThread.RequestResult() {
				
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject object = new JSONObject(json);
						String colid = object.optString("status");
						if("0".equals(colid) ){
							//0为失败，
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
							dateObj.put("col_id", "0");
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
	
}
