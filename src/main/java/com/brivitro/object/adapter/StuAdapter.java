/*
 * Binds a JSON array of student records to grid cells, showing each student's name and photo, a
 * delete icon when ls_state is "0", and a passed badge when ls_state and state are both "1" or
 * when the edu_id is in tempSignList. A tap on a cell with state "0" asks the owning
 * UnitActivityDetail for student detail; any other state opens AnswerDetail. A long press on a
 * cell with state "1" sends the same request with a different last flag. Each getView call builds
 * a new ViewHolder, so the listeners always hold the item at the current position.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.R;
import com.brivitro.object.activity.AnswerDetail;
import com.brivitro.object.activity.UnitActivityDetail;
import com.brivitro.object.utils.MoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StuAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private JSONArray jsonArray;
	private UnitActivityDetail unitActivityDetail;
	private Resources resources;
	public final int ZXING = 123456;
	public final int SIGN_FLAG = 1234567;// 签到标志
	public final int SIGN_CANCER = 1234568;// 取消签到标志
	/**
	 * Holds edu_ids that getView treats as signed in; it is joined into one string and searched
	 * there.
	 */
	private  List<String> tempSignList = new ArrayList<String>();
	public StuAdapter(LayoutInflater inflater, JSONArray jsonArray, UnitActivityDetail unit) {
		this.jsonArray = jsonArray;
		this.inflater = inflater;
		unitActivityDetail = unit;
		context = inflater.getContext();
		resources = context.getResources();
		// A null array becomes an empty one, so getCount and getItem never dereference null.
		if(jsonArray == null){
			this.jsonArray = new JSONArray();
		}
	}
	
	@Override
	public int getCount() {
		if(jsonArray == null){
			return 0;
		}
		return jsonArray.length();
	}
	
	/**
	 * Applies the same null rule as the constructor, so getCount returns 0 for a null array.
	 */
	public void setJsonArrary(JSONArray jsonArrary){
		this.jsonArray = jsonArrary;
		if(jsonArray == null){
			jsonArray = new JSONArray();
		}
	}
	
	@Override
	public JSONObject getItem(int position) {
		try {
			// A position equal to the length gives an empty object. Any other bad index makes
			// getJSONObject throw, which is swallowed, so later optString calls read "".
			if(position !=jsonArray.length()){
				return jsonArray.getJSONObject(position);
			}
		} catch (Exception e1) {
		}
		return new JSONObject();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.item_girdview_select_blue, null);
			// Both branches build a new holder, so a recycled view is rebound with listeners for
			// its new item instead of keeping the listeners of the row it last showed.
			viewHolder = new ViewHolder(contentView, position, getItem(position));
		} else {
			viewHolder = new ViewHolder(contentView, position, getItem(position));
		}
		viewHolder.tv_item_title.setText(getItem(position).optString("showname"));
		String url = getItem(position).optString("photo");
		// The placeholder head drawable is used until the photo loads.
		UniversalImageLoadTool.disPlay(MoreUtils.getUserPic(url), new RotateImageViewAware(viewHolder.iv_item_img,MoreUtils.getUserPic(url)), R.drawable.image_default_head);
		viewHolder.cb_stud_sign.setVisibility(View.GONE);
		String ls_status = getItem(position).optString("ls_state");
		String state = getItem(position).optString("state");
		if("0".equals(ls_status)){
			viewHolder.iv_delete.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_delete.setVisibility(View.GONE);
		}
		if(ls_status != null && ("1".equals(ls_status)) && state != null && "1".equals(state)){
			viewHolder.image_is_passed.setVisibility(View.VISIBLE);
			viewHolder.image_is_passed.setImageDrawable(context.getResources().getDrawable(R.drawable.image_sttus_by_clear));
		}else{
			viewHolder.image_is_passed.setVisibility(View.GONE);
		}
		
		// For the list ["12","7"] this builds "12#,7#,", and an edu_id of "7" then matches through
		// "7#".
		String tempChage = "";
		for(int i = 0;i<tempSignList.size();i++){
			tempChage += tempSignList.get(i) + "#,";
		}
		String edu_id = getItem(position).optString("edu_id");
		// 已签到的学生显示通过标记，并禁用长按
		if(tempChage.contains(edu_id+"#")){
			viewHolder.image_is_passed.setVisibility(View.VISIBLE);
			viewHolder.image_is_passed.setImageDrawable(resources.getDrawable(R.drawable.image_sttus_by_clear));
			// Turns off the long press for a signed-in student. The next bind of this view creates
			// a new holder, which sets the listener again.
			viewHolder.id_nomail.setOnLongClickListener(null);
		}
		return contentView;
	}
	
	/**
	 * Opens the answer screen with the student id, the display name and keshi_id, which is read
	 * from unitActivityDetail without a null check.
	 */
	private void lookResult(String edu_id,String a_nickname){
		Intent intent = new Intent(context, AnswerDetail.class);
		intent.putExtra("edu_id", edu_id);
		intent.putExtra("a_nickname", a_nickname);
		intent.putExtra("keshi_id", unitActivityDetail.keshi_id);
		context.startActivity(intent);	
	}

	class ViewHolder {
		ImageView iv_item_img, add_image,image_is_passed,iv_delete;
		TextView tv_item_title;
		CheckBox cb_stud_sign;
		LinearLayout id_nomail;

		public ViewHolder(View view, final int position, final JSONObject jsonObject) {
			iv_item_img = (ImageView) view.findViewById(R.id.iv_item_img);
			add_image = (ImageView) view.findViewById(R.id.add_image);
			image_is_passed = (ImageView) view.findViewById(R.id.image_is_passed);
			iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
			cb_stud_sign = (CheckBox) view.findViewById(R.id.cb_stud_sign);
			id_nomail = (LinearLayout)view.findViewById(R.id.id_nomail);
			id_nomail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String state = jsonObject.optString("state");
					// For state "0" the request is sent with its last flag false. Any other value,
					// including a missing state read as "", opens the answer screen.
					if("0".equals(state)){
						String edu_id = jsonObject.optString("edu_id");
						if(unitActivityDetail != null){
						unitActivityDetail.sendStudentdetail(edu_id, ZXING,true,false);
						}
					}else{
						String temp_a_id = jsonObject.optString("edu_id");
						String a_nickname = jsonObject.optString("showname");
						lookResult(temp_a_id, a_nickname);
					}
				  }
				});
			  id_nomail.setOnLongClickListener(new View.OnLongClickListener() {
		           @Override
		           public boolean onLongClick(View v) {
		        	   boolean returnBool = true;
		        	   String edu_id = jsonObject.optString("edu_id");
		        	   String state = jsonObject.optString("state");
		        	   // Returning false for other states leaves the long press unconsumed, so the
		        	   // event is not treated as handled.
		        	   if("1".equals(state)){
		        		   if(unitActivityDetail != null){
		        	       unitActivityDetail.sendStudentdetail(edu_id, ZXING,true,true);
		        		   }
		        	   }else{
		        		   returnBool = false;
		        	   }
		        	   return returnBool;
		           }
		       });
			// The holder is stored as the tag, but getView never reads it back.
			view.setTag(this);
		}
	}
}
