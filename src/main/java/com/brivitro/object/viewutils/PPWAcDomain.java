/*
 * Builds a full-screen popup that lists labels from a JSONArray and reports the tapped row to a
 * Do_Confirm_Do callback. A caller gets an instance from getinstence and passes labels, often from
 * getDoMainJson, to getAc_DomainPopupWindow. It then shows the popup with one of the show methods.
 * The anonymous adapter, its click handler and the instance share jsonArray and listStatus, which
 * together decide the one highlighted row.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.SupportPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PPWAcDomain {
	SupportPopupWindow popupWindow;
	public Context context;
	JSONArray jsonArray = null;
	/**
	 * One flag per label, read by position in getView, so it must be at least as long as
	 * jsonArray; at most one is true after a tap.
	 */
	ArrayList<Boolean> listStatus = new ArrayList<>();
	private PPWAcDomain() {
	}

	/**
	 * Returns a new instance on every call, so no selection state is shared between callers.
	 */
	public static PPWAcDomain getinstence() {
		PPWAcDomain pPWAcType = new PPWAcDomain(); 

		return pPWAcType;
	}

	/**
	 * The click handler reports index 0 as an empty string and indices 1 to 7 as their number.
	 */
	public static JSONArray getDoMainJson() {
		JSONArray ac_Domain = new JSONArray();
		ac_Domain.put("不限");
		ac_Domain.put("自然与环境");
		ac_Domain.put("健康与安全");
		ac_Domain.put("结构与机械");
		ac_Domain.put("电子与控制");
		ac_Domain.put("数据与信息");
		ac_Domain.put("能源与材料");
		ac_Domain.put("其他");
		return ac_Domain;
	}

	/**
	 * getAc_DomainPopupWindow must run first, because popupWindow is null until then.
	 */
	public void show(View v) {
		popupWindow.showAsDropDown(v);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
	}


	@SuppressWarnings("unchecked")
	public SupportPopupWindow  getAc_DomainPopupWindow(final LayoutInflater inflater, final Do_Confirm_Do doConfirm,JSONArray ac_Domain){
		View view = inflater.inflate(R.layout.popup_search_do_main, null, true);
		popupWindow = new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		ListView writer_story = (ListView) view.findViewById(R.id.lv_air);
		// Reset so a second build on this instance starts with no row highlighted and exactly one
		// flag per label.
		listStatus.clear();
		jsonArray = ac_Domain;
		for (int i = 0; i< jsonArray.length(); i++) {
			listStatus.add(false);
		}
		
		writer_story.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View itemView = inflater.inflate(R.layout.item_popou_domain, null);

				String strPlace = "";
				try {
					TextView tv_content = (TextView) itemView.findViewById(R.id.tv_name);
					// A JSONException here leaves the row text empty, but the row still gets its
					// click handler below.
					strPlace = (String) jsonArray.get(position);
					tv_content.setText(strPlace);
					LinearLayout ll_body = (LinearLayout) itemView.findViewById(R.id.ll_body);
					int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
					int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);

					if (listStatus.get(position)) {
						ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
						tv_content.setTextColor(blue_1A);
					} else {
						ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
						tv_content.setTextColor(black_22);
					}
				} catch (JSONException e) {
					 LogUtils.e("item_popou_list_item", "地址错误");
				}

				final String[] temp = new String[]{strPlace};
				final int[] tempIndex = new int[]{position};
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Clears every flag before marking the tapped one, so only one row is
						// highlighted after the redraw.
						for (int i = 0; i< jsonArray.length(); i++) {
								listStatus.set(i,false);
						}
						listStatus.set(tempIndex[0],true);
						notif();
						if (doConfirm != null) {
							// Example: tapping row 0 sends "", and tapping row 3 sends "3"; the
							// label text itself is never passed.
							if(tempIndex[0]==0){
								doConfirm.doConfirm("");
							}else{
								doConfirm.doConfirm(tempIndex[0]+"");
							}
						}
						// Dismisses only after the callback has returned.
						popupWindow.dismiss();
					}
				});
				
				
				return itemView;
			}
			
			public void notif() {
				this.notifyDataSetChanged();
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				// opt gives null instead of throwing for an index outside the array.
				return jsonArray.opt(position);
			}
			
			@Override
			public int getCount() {
				return jsonArray.length();
			}
		});

		return popupWindow;
	}

	
}
