/*
 * Builds a full-screen popup list of unit types. Each row shows a map's "key" label, and tapping a
 * row highlights it, passes that row's numeric "value" to the callback as a string, and dismisses
 * the popup. getUnitType supplies the fixed seven-entry table, and getUnitTypeKey maps a value
 * back to its label. The popup is kept in an instance field, so show, showAtLocation and
 * showAsDropDown work only after getUnit_typePopupWindow has run on the same instance. Row
 * highlight state lives in listStatus, one flag per row, which the adapter reads on each draw.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.SupportPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPWUnitType {

	public Context context;
	private PPWUnitType() {
		super();
	}

	/**
	 * Returns a new instance on every call, so popup and selection state are never shared between
	 * callers.
	 */
	public static PPWUnitType getinstence() {
		return new PPWUnitType();
	}
	List<Map<String, String>> type=  null;
	SupportPopupWindow popupWindow;
	/**
	 * Searches a freshly built table for the first entry whose "value" equals the argument. For
	 * example, "5" yields the fourth entry's label, while null, "" or an unknown value such as "4"
	 * yields "".
	 */
	public static String getUnitTypeKey(String unitTypeValue){
		if(!TextUtils.isEmpty(unitTypeValue)){
			List<Map<String, String>> list = getUnitType();
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).get("value").equals(unitTypeValue)){
					return list.get(i).get("key");
				}
			}
			return "";
		}else{
			return "";
		}
	}
	/**
	 * The values are not contiguous ("4" is absent), so callers must match on the value string
	 * rather than on list position. Each call returns a new mutable list.
	 */
	public static List<Map<String, String>> getUnitType(){
		List<Map<String, String>> unit_type = new ArrayList<>();
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("key", "高等院校");
		map1.put("value", "1");
		unit_type.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("key", "科研院所");
		map2.put("value", "2");
		unit_type.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("key", "科普场馆和博物馆");
		map3.put("value", "3");
		unit_type.add(map3);
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("key", "企业");
		map4.put("value", "5");
		unit_type.add(map4);
		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("key", "社会团体");
		map5.put("value", "6");
		unit_type.add(map5);
		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("key", "教育系统重点实验室");
		map6.put("value", "7");
		unit_type.add(map6);
		Map<String, String> map7 = new HashMap<String, String>();
		map7.put("key", "其他");
		map7.put("value", "8");
		unit_type.add(map7);
		return unit_type;
	}
	public void show(View v){
		popupWindow.showAsDropDown(v);
	}
	public void showAtLocation(View parent, int gravity, int x, int y){
		popupWindow.showAtLocation(parent, gravity, x, y);
	}
	public void showAsDropDown(View parent){
		popupWindow.showAsDropDown(parent);
	}

	ArrayList<Boolean> listStatus = new ArrayList<>();
	/**
	 * The list is kept by reference in type, so the adapter reads it live and getCount follows its
	 * size.
	 */
	public SupportPopupWindow getUnit_typePopupWindow(final LayoutInflater inflater, final Do_Confirm_Do doConfirm, List<Map<String, String>> unit_type){
		View view = inflater.inflate(R.layout.popup_search_do_main, null, true);
		popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT ,true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		ListView writer_story =(ListView) view.findViewById(R.id.lv_air);
		// Clearing the flags makes a reused instance start with no highlighted row and with
		// exactly one flag per entry of the new list.
		listStatus.clear();
		type = unit_type;
		for (int i = 0; i < type.size(); i++) {
			listStatus.add(false);
		}
		final int[] currentIndex = new int[]{0};
		writer_story.setAdapter(new BaseAdapter() {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View  view = inflater.inflate(R.layout.item_popou_domain, null);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_name);
				Map<String, String> map = type.get(position);
				String strPlace =  map.get("key");
				tv_content.setText(strPlace);

				LinearLayout ll_body = (LinearLayout) view.findViewById(R.id.ll_body);
				int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
				int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
				// getView indexes listStatus by position, which works because the loop above sized
				// it to type.
				if(listStatus.get(position)) {
					ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select) );
					tv_content.setTextColor(blue_1A);
				}else{
					ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
					tv_content.setTextColor(black_22);
				}

				// The "value" goes through an int before it reaches the callback, so "05" would be
				// reported as "5". A non-numeric value throws NumberFormatException when the row
				// is drawn, not when it is tapped.
				final int[] tempIndex = new int[]{Integer.parseInt(map.get("value"))};
				final int[] positions = new int[]{position};
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// All flags are cleared and then only the tapped row is set, which keeps
						// the selection to a single row.
						for (int i = 0; i < type.size(); i++) {
							listStatus.set(i,   false );
						}
						listStatus.set(positions[0],   true);
						// The list is redrawn before the callback and the dismiss, so the
						// highlight reflects the new choice.
						notif();
						if (doConfirm != null){
							doConfirm.doConfirm(tempIndex[0] + "");
						}
						popupWindow.dismiss();
					}
				});
				return view;
			}
			public void notif(){
				notifyDataSetChanged();
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public Object getItem(int position) {
				return type.get(position);
			}
			@Override
			public int getCount() {
				return type.size();
			}
		});
		return popupWindow;
	}
}
