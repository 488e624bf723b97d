/*
 * Shows places from a JSONArray in item_layout_map rows, each with a title, address and phone read
 * by optString and the image_item_fail drawable as its icon. Rows are recycled through a
 * ViewHolder kept in the view's tag. The class also carries sendAcPrise and sendAcCollect. These
 * post praise and collection requests through PostThread and keep a JSONObject's p_id and col_id,
 * and a CheckBox's checked state, in step with the reply.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.thread.PostThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAdapter extends BaseAdapter {
	/**
	 * getCount and getItem read this array directly, so it must not be null.
	 */
	JSONArray jsonArrayDate;
	String tag = "";
	/**
	 * The three overloads, told apart by parameter order, cache the inflater's context. Field
	 * initializers run first, so both flags default to true and only the overload that names one
	 * changes it.
	 */
	public MapAdapter(JSONArray jsonArrayDate,LayoutInflater inflater) {
		this.jsonArrayDate = jsonArrayDate;
		this.inflater = inflater;
		context=inflater.getContext();
		tag=getClass().getName();
	}
	public MapAdapter(JSONArray jsonArrayDate,LayoutInflater inflater,boolean isVisableOprate) {
		this.jsonArrayDate = jsonArrayDate;
		this.inflater = inflater;
		this.isVisableOprate = isVisableOprate;
		context=inflater.getContext();
		tag=getClass().getName();
	}
	public MapAdapter(JSONArray jsonArrayDate,boolean isVisablePersonNum,LayoutInflater inflater) {
		this.jsonArrayDate = jsonArrayDate;
		this.inflater = inflater;
		this.isVisablePersonNum = isVisablePersonNum;
		context=inflater.getContext();
		tag=getClass().getName();
	}
	LayoutInflater inflater;
	
	private Context context;
	boolean isVisableOprate = true;
	boolean isVisablePersonNum = true;
	
	@Override
	public int getCount() {
		return jsonArrayDate.length();
	}

	@Override
	public JSONObject getItem(int position) {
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
		// Only a new row inflates the layout and binds the views; a recycled row reuses the holder
		// from its tag and has its text overwritten below.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_layout_map, null);
			holder=new ViewHolder(convertView,position,getItem(position));
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		/**
		 * 电话
		 */
		String tel=getItem(position).optString("tel");
		/**
		 * 名称
		 */
		String title = getItem(position).optString("title");
		//详细地址
		String address = getItem(position).optString("address");

		// optString returns empty text for a missing key, so each label is cleared rather than
		// left over from a recycled row.
		if (tel != null) {
			holder.tv_tel.setText(tel);
		}else {
			holder.tv_tel.setText("");
		}
		if(title!=null){
			holder.tv_title.setText(title);
		}else{
			holder.tv_title.setText("");
		}
		
		if(address!=null){
			holder.tv_address.setText(address);
		}else{
			holder.tv_address.setText("");
		}
		
		// The icon is reset to the same drawable on every bind, so no recycled image stays.
		holder.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.image_item_fail));
		return convertView;
	}
	class ViewHolder {
		ImageView iv_icon;
		TextView tv_id;
		TextView tv_title;
		TextView tv_address;
		TextView tv_tel;
		
		public ViewHolder(View view,int position,final JSONObject dateObj) {
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_address = (TextView) view.findViewById(R.id.tv_address);
			tv_tel = (TextView) view.findViewById(R.id.tv_tel);


			view.setTag(this);
		}
	}
	
	/**
	 * Posts Praise.insert with ac_id and co_id when flag is true, or Praise.delete with the stored
	 * p_id when false, both with the current auth id as a_id. The CheckBox is expected to show the
	 * new state already, so onFail, status "0", or "1" on insert flip it back. Otherwise the
	 * status becomes p_id, or p_id is set to "0" after a delete.
	 */
	public void sendAcPrise(final JSONObject dateObj, final boolean flag, final CheckBox item){
		Map<String,Object> partmers =new HashMap<String, Object>();
		partmers.put("args[a_id]",Appl.getAppIns().getAuth_id());
		String ac_id = dateObj.optString("ac_id");
		if (flag) {
			String co_id = dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			
			new PostThread("Praise.insert", partmers, new PostThread.RequestResult() {
				
				@Override
				public void onSuccess(String json) {
					// A reply that cannot be parsed is only logged, leaving both the box and p_id
					// as they were.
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
	 * Same pattern for Collection.insert and Collection.delete, keyed by col_id. Insert sends
	 * ac_id and co_id and stores the returned status as col_id; delete sends col_id and resets it
	 * to "0" on success.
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
						// Status "1" counts as a failure here too: a reply {"status":"1"} unchecks
						// the box again and leaves col_id untouched.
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
