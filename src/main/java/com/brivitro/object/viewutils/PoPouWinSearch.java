/*
 * Builds full-screen search-filter popups, each inflated from its own layout, whose rows and tabs
 * highlight the current choice. In most of them a confirm button hands the chosen values to a
 * Do_Confirm_Do callback and then dismisses. Selection state for list rows lives in static lists
 * of Boolean flags, one per row, index-aligned with the row data. Adapters read these flags in
 * getView, and click handlers clear them before setting one, so each list shows at most one
 * selected row. Each flag list is rebuilt when its popup is built, so only the most recent popup
 * of a kind has matching flags. getSearchSortPopupWindow stores its root view in the static view
 * field before calling five private helpers that find their widgets through that field, so those
 * helpers depend on that assignment happening first.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.SupportPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static factory methods and static state; every build overwrites the shared fields
 * below, so two popups of the same kind built one after another share one set of flags.
 */
public class PoPouWinSearch {
	/**
	 * One flag per row of the subject list in getSearchSubPopupWindow, index-aligned with
	 * jsonArray2; true marks the highlighted row.
	 */
	static ArrayList<Boolean> listSubStatus = new ArrayList<>();

	/**
	 * Root of the most recently built sort popup; visiableType, courseType, unitType, doMain and
	 * sortMain look up their widgets here instead of taking the root as a parameter.
	 */
	static View view;
	/**
	 * Rows of the subject list: a fixed catch-all entry at index 0 followed by the entries copied
	 * from the caller's array.
	 */
	static JSONArray jsonArray2;

	/**
	 * Builds the subject picker: a list whose first row is a fixed catch-all entry and whose other
	 * rows come from jsonArray1, plus a toggle row for a grade value; confirm sends a map holding
	 * the tapped row's JSONObject under "subject" (null if no row was tapped).
	 */
	public static SupportPopupWindow getSearchSubPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
																		   JSONArray jsonArray1) {
		View view = inflater.inflate(R.layout.popup_search_type, null, true);

		// Both dimensions are MATCH_PARENT, so the popup covers the whole window, and the last
		// argument makes it focusable so it receives key events.
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// Setting a background drawable together with outside-touchable lets taps outside the
		// content dismiss the window; on older Android versions a PopupWindow without a background
		// does not dismiss on outside touches.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		// The static state is reset on every build so the flag list and the row array start empty
		// together; the catch-all row is then added at index 0 with its own false flag.
		listSubStatus.clear();
		jsonArray2 = new JSONArray();
		try {
			JSONObject object = new JSONObject();
			// su_id "-1" marks the catch-all row, which the list always shows first; a receiver of
			// the "subject" value can tell it apart from real entries by this id.
			object.put("su_id", "-1");
			object.put("su_title", "不限");
			if (null != jsonArray2) {
				jsonArray2.put(0, object);
				listSubStatus.add(false);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		for (int i = 0; i < jsonArray2.length(); i++) {
			try {
				jsonArray2.put(jsonArray1.get(i));
				// Each copied entry gets a matching false flag, keeping listSubStatus the same
				// length as jsonArray2 so listSubStatus.get(position) in getView stays in range.
				listSubStatus.add(false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		inflater.getContext().getResources().getColor(R.color.gray_f8);
		// Created per popup and captured by the confirm and toggle handlers, so values chosen in
		// one popup never appear in another; the toggle adds "ac_grade" only after its first tap.
		final Map<String, Object> map = new HashMap<String, Object>();
		LinearLayout ll_pass = (LinearLayout) view.findViewById(R.id.ll_pass);
		final ListView lv_object = (ListView) view.findViewById(R.id.lv_object);
		final CheckedTextView ct_1 = (CheckedTextView) view.findViewById(R.id.ct_1);
		final CheckedTextView view1 = (CheckedTextView) view.findViewById(R.id.ct_2);
		// A one-element array lets the anonymous row listeners replace the selected subject while
		// the reference itself stays final; it remains null until a row is tapped.
		final JSONObject[] tempSub = new JSONObject[1];

		TextView bt_ok = (TextView) view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no callback the button only dismisses the window and the selection is
				// dropped.
				if (doConfirm != null) {
					map.put("subject", tempSub[0]);
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});

		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		lv_object.setAdapter(new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return getItem(position);
			}

			@Override
			public int getCount() {
				// The row count includes the catch-all entry, so a source array of 4 entries gives
				// 5 rows when every copy succeeded.
				return jsonArray2.length();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call and convertView is not reused, so the
				// colors set below always start from the layout's defaults.
				View view = inflater.inflate(R.layout.item_popou_list_item, null);
				JSONObject obj = null;
				TextView tv_content = null;
				try {
					tv_content = (TextView) view.findViewById(R.id.tv_content);
					obj = (JSONObject) jsonArray2.get(position);
					tv_content.setText(obj.optString("su_title"));
					final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
					final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);

					LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_body);
					// Selected row: selection-gray background and blue text; every other row:
					// white background and dark text.
					if (listSubStatus.get(position)) {
						tv_content.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
						tv_content.setTextColor(blue_1A);
					} else {
						tv_content.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
						tv_content.setTextColor(black_22);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The row's object and position are copied into finals for the listener; if the
				// JSON read threw, obj is still null and a tap on this row would store null as the
				// subject.
				final JSONObject temp = obj;
				final int[] tempIndex = new int[1];
				tempIndex[0] = position;

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tempSub[0] = temp;
						// Clearing every flag before setting one keeps at most one row selected;
						// notifyDataSetChanged then rebinds the visible rows so the new colors
						// appear.
						for (int i = 0; i < listSubStatus.size(); i++) {
							listSubStatus.set(i, false);
						}
						listSubStatus.set(tempIndex[0], true);
						nitif();
					}
				});
				return view;
			}

			public void nitif() {
				notifyDataSetChanged();
			}
		});

		// Each tap flips ct_1 and then writes "ac_grade" from the new checked state: the fixed
		// grade label when checked, an empty string when unchecked.
		ll_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (ct_1.isChecked()) {
					ct_1.setChecked(false);
				} else {
					ct_1.setChecked(true);
				}
				if (ct_1.isChecked()) {
					map.put("ac_grade", "7年级");
				} else {
					map.put("ac_grade", "");
				}
			}
		});

		return popupWindow;

	}

	/**
	 * Set by getGreadPopupWindow so its click handlers can resolve colors; each call replaces it.
	 */
	static Context context;

	/**
	 * Builds a three-option grade picker where each option row stores "ac_grade" ("" for no limit,
	 * "7" or "8") and restyles all three so only the tapped one is highlighted; confirm passes the
	 * map to doConfirm, and if nothing was tapped the map is empty.
	 */
	public static SupportPopupWindow getGreadPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm) {
		View view = inflater.inflate(R.layout.popup_search_gread, null, true);

		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		context = inflater.getContext();

		inflater.getContext().getResources().getColor(R.color.gray_f8);
		final Map<String, String> map = new HashMap<String, String>();
		LinearLayout ll_pass = (LinearLayout) view.findViewById(R.id.ll_pass);
		LinearLayout ll_audit = (LinearLayout) view.findViewById(R.id.ll_audit);
		LinearLayout ll_no_limit = (LinearLayout) view.findViewById(R.id.ll_no_limit);
		final CheckedTextView ct_0 = (CheckedTextView) view.findViewById(R.id.ct_0);
		final CheckedTextView ct_1 = (CheckedTextView) view.findViewById(R.id.ct_1);
		final CheckedTextView ct_2 = (CheckedTextView) view.findViewById(R.id.ct_2);

		// Parallel lists of option rows and their labels; every handler walks both to reset all
		// three to the unselected colors before highlighting one.
		final ArrayList<LinearLayout> layList = new ArrayList<>();
		final ArrayList<CheckedTextView> CTVList = new ArrayList<>();
		layList.add(ll_pass);
		layList.add(ll_audit);
		layList.add(ll_no_limit);

		CTVList.add(ct_0);
		CTVList.add(ct_1);
		CTVList.add(ct_2);

		TextView bt_ok = (TextView) view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});

		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
		final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
		// Each handler keeps the same order: store the value, reset every label to dark text,
		// color its own label blue, reset every row to white, then shade its own row. Running the
		// resets before the highlight is what keeps only one option marked. Pairings: ll_no_limit
		// with ct_0, ll_pass with ct_1, ll_audit with ct_2.
		ll_no_limit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				map.put("ac_grade", "");
				int i = 0;
				for (i = 0; i < CTVList.size(); i++) {
					CTVList.get(i).setTextColor(black_22);
				}
				ct_0.setTextColor(blue_1A);
				for (int j = 0; j < layList.size(); j++) {
					layList.get(j).setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				ll_no_limit.setBackgroundColor(context.getResources().getColor(R.color.gray_search_select));
			}
		});
		ll_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				map.put("ac_grade", "7");
				int i = 0;
				for (i = 0; i < CTVList.size(); i++) {
					CTVList.get(i).setTextColor(black_22);
				}
				ct_1.setTextColor(blue_1A);
				for (int j = 0; j < layList.size(); j++) {
					layList.get(j).setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				ll_pass.setBackgroundColor(context.getResources().getColor(R.color.gray_search_select));
			}
		});
		ll_audit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				map.put("ac_grade", "8");
				int i = 0;
				for (i = 0; i < CTVList.size(); i++) {
					CTVList.get(i).setTextColor(black_22);
				}
				ct_2.setTextColor(blue_1A);
				for (int j = 0; j < layList.size(); j++) {
					layList.get(j).setBackgroundColor(context.getResources().getColor(R.color.white));
				}
				ll_audit.setBackgroundColor(context.getResources().getColor(R.color.gray_search_select));
			}
		});

		return popupWindow;

	}

	/**
	 * Region names for the area list, read from the app's region object; if that object is null or
	 * the lookup fails, the field keeps whatever an earlier call left in it, possibly null.
	 */
	static JSONArray jsonArray = null;
	/**
	 * Per-row flags for the area list built in unitType, index-aligned with jsonArray.
	 */
	static ArrayList<Boolean> listStatus = new ArrayList<>();
	/**
	 * Per-row flags for the list in getSearchObjectPopupWindow, index-aligned with
	 * Appl.doMainArray.
	 */
	static ArrayList<Boolean> listDomainStatus = new ArrayList<>();
	/**
	 * Per-row flags for the list in doMain, index-aligned with Appl.dounitArray.
	 */
	static ArrayList<Boolean> listUnitTypeStatus = new ArrayList<>();
	/**
	 * Read only while getSearchSortPopupWindow builds the popup: when false, the fifth tab and its
	 * divider are hidden, so it must be set before that call to matter.
	 */
	public static boolean isVisable=false;

	/**
	 * Builds a tabbed filter popup. Five tab rows each reveal one of five content groups, and the
	 * helpers called near the end wire each group so its choices write keys into mapDate. Confirm
	 * passes mapDate to doConfirm and dismisses.
	 */
	public static SupportPopupWindow getSearchSortPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			Do_Confirm_Do doConf) {
		// Assigned to the static field rather than a local because the private helpers called
		// below read their widgets from it.
		view = inflater.inflate(R.layout.popup_sort_find, null, true);

		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		// Shared by all five content groups; after the matching taps it holds "order", "com_type",
		// "ac_region", "supportType" and "is_appliable", and untouched groups contribute no key.
		final Map<String, String> mapDate = new HashMap<String, String>();
		final Map<String, String> map = new HashMap<String, String>();
		
		final LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		final LinearLayout ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
		final LinearLayout ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		final LinearLayout ll_4 = (LinearLayout) view.findViewById(R.id.ll_4);
		final LinearLayout ll_5 = (LinearLayout) view.findViewById(R.id.ll_5);
		
		// Tabs, content groups and tab labels are index-aligned arrays: tab i shows
		// contentGroup[i] and colors textParent[i] blue.
		final LinearLayout[] mainLinear = { ll_1, ll_2, ll_3, ll_4, ll_5 };
		
		final ViewGroup include_domain = (ViewGroup) view.findViewById(R.id.include_domain);
		final ViewGroup include_unit = (ViewGroup) view.findViewById(R.id.include_unit);
		final ViewGroup include_type = (ViewGroup) view.findViewById(R.id.include_type);
		final ViewGroup include_sort = (ViewGroup) view.findViewById(R.id.include_sort);
		final ViewGroup include_condition = (ViewGroup) view.findViewById(R.id.include_condition);
		final ViewGroup[] contentGroup = { include_domain, include_unit, include_type, include_sort, include_condition };

		final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
		final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
		
		final TextView tv_parent_1 = (TextView) view.findViewById(R.id.tv_parent_1);
		final TextView tv_parent_2 = (TextView) view.findViewById(R.id.tv_parent_2);
		final TextView tv_parent_3 = (TextView) view.findViewById(R.id.tv_parent_3);
		final TextView tv_parent_4 = (TextView) view.findViewById(R.id.tv_parent_4);
		final TextView tv_parent_5 = (TextView) view.findViewById(R.id.tv_parent_5);
		
		final TextView[] textParent = { 
				tv_parent_1, 
				tv_parent_2, 
				tv_parent_3, 
				tv_parent_4, 
				tv_parent_5 
			};

		final TextView tv_child_1 = (TextView) view.findViewById(R.id.tv_child_1);
		final TextView tv_child_2 = (TextView) view.findViewById(R.id.tv_child_2);
		final TextView tv_child_3 = (TextView) view.findViewById(R.id.tv_child_3);
		final TextView tv_child_4 = (TextView) view.findViewById(R.id.tv_child_4);
		final TextView tv_child_5 = (TextView) view.findViewById(R.id.tv_child_5);
		// Labels of the five sort options; sortMain resets them all to dark text before one is
		// colored blue.
		final ArrayList<TextView> tvList = new ArrayList<>();

		tvList.add(tv_child_1);
		tvList.add(tv_child_2);
		tvList.add(tv_child_3);
		tvList.add(tv_child_4);
		tvList.add(tv_child_5);
		
		if(!isVisable){
			TextView tv_line=(TextView) view.findViewById(R.id.tv_line);
			tv_line.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
		}
		
		// For account types "5" and "3" the first two tabs and their dividers are hidden, and the
		// third content group (index 2) is shown with tab 3 styled as selected, so the popup opens
		// on that group.
		if("5".equals(Appl.getAppIns().getA_type()) || "3".equals(Appl.getAppIns().getA_type())){
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.GONE);
			View line_1=view.findViewById(R.id.line_1);
			View line_2=view.findViewById(R.id.line_2);
			line_1.setVisibility(View.GONE);
			line_2.setVisibility(View.GONE);
			
			for(int i=0;i<contentGroup.length;i++){
				contentGroup[i].setVisibility(View.GONE);
			}
			contentGroup[2].setVisibility(View.VISIBLE);
			
			for(int i=0;i<mainLinear.length;i++){
				mainLinear[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
			}
			
			ll_3.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
			
			for( int i=0;i<textParent.length;i++ ){
				textParent[i].setTextColor(black_22);
			}
			textParent[2].setTextColor(blue_1A);
		}
		// Runs after the block above and decides ll_3's visibility by itself: only account type
		// "2" keeps the third tab and its divider visible, every other type hides them.
		View line_2=view.findViewById(R.id.line_2);
		if("2".equals(Appl.getAppIns().getA_type())){
			ll_3.setVisibility(View.VISIBLE);
			line_2.setVisibility(View.VISIBLE);
		}else{
			ll_3.setVisibility(View.GONE);
			line_2.setVisibility(View.GONE);
		}
		
		// Each tab handler hides every group, shows its own, whitens every tab, shades its own and
		// colors only its label blue; doing the resets first means one highlight survives per tap.
		ll_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for(int i=0;i<contentGroup.length;i++){
					contentGroup[i].setVisibility(View.GONE);
				}
				contentGroup[0].setVisibility(View.VISIBLE);
				
				for(int i=0;i<mainLinear.length;i++){
					mainLinear[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				
				ll_1.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				
				for( int i=0;i<textParent.length;i++ ){
					textParent[i].setTextColor(black_22);
				}
				textParent[0].setTextColor(blue_1A);
			}
		});
		
		ll_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for(int i=0;i<contentGroup.length;i++){
					contentGroup[i].setVisibility(View.GONE);
				}
				contentGroup[1].setVisibility(View.VISIBLE);
				
				for(int i=0;i<mainLinear.length;i++){
					mainLinear[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				ll_2.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				
				for( int i=0;i<textParent.length;i++ ){
					textParent[i].setTextColor(black_22);
				}
				
				textParent[1].setTextColor(blue_1A);
			}
		});
		
		ll_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i=0;i<contentGroup.length;i++){
					contentGroup[i].setVisibility(View.GONE);
				}
				
				contentGroup[2].setVisibility(View.VISIBLE);
				
				for(int i=0;i<mainLinear.length;i++){
					mainLinear[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				ll_3.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				
				for( int i=0;i<textParent.length;i++ ){
					textParent[i].setTextColor(black_22);
				}
				
				textParent[2].setTextColor(blue_1A);
			}
		});
		
		ll_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for(int i=0;i<contentGroup.length;i++){
					contentGroup[i].setVisibility(View.GONE);
				}
				
				contentGroup[3].setVisibility(View.VISIBLE);
				
				for(int i=0;i<mainLinear.length;i++){
					mainLinear[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				ll_4.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				
				for( int i=0;i<textParent.length;i++ ){
					textParent[i].setTextColor(black_22);
				}
				
				textParent[3].setTextColor(blue_1A);
			}
		});
		
		ll_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for(int i=0;i<contentGroup.length;i++){
					contentGroup[i].setVisibility(View.GONE);
				}
				
				contentGroup[4].setVisibility(View.VISIBLE);
				
				for(int i=0;i<mainLinear.length;i++){
					mainLinear[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				ll_5.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				
				for( int i=0;i<textParent.length;i++ ){
					textParent[i].setTextColor(black_22);
				}
				textParent[4].setTextColor(blue_1A);
			}
		});
		
		// The helpers run after the static view was set above; each finds widgets inside it and
		// registers listeners that write into mapDate, with doConf passed only to sortMain.
		sortMain(inflater, doConf, mapDate, blue_1A, black_22, tv_child_1, tv_child_2, tv_child_3, tv_child_4, tv_child_5,
				tvList);
		doMain(inflater, doConfirm, popupWindow, mapDate);
		unitType(inflater, doConfirm, popupWindow, mapDate);
		courseType(inflater, mapDate);
		visiableType(inflater, mapDate);

		TextView bt_ok = (TextView) view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doConfirm != null) {
					doConfirm.doConfirm(mapDate);
				}
				popupWindow.dismiss();
			}
		});

		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;

	}
	//是否可报名
	private static void visiableType(LayoutInflater inflater, final Map<String, String> mapDate) {
		// Wires the two options of the fifth content group: tapping option 0 or 1 highlights just
		// that option and stores "is_appliable" as "0" or "1".
		final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
		final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
		//白色
		final int white = inflater.getContext().getResources().getColor(R.color.white);
		// Colors are resolved once here and captured by both handlers instead of being looked up
		// on each tap.
		final int gray_search_select=inflater.getContext().getResources().getColor(R.color.gray_search_select);
		final LinearLayout ll_visiable0 = (LinearLayout) view.findViewById(R.id.ll_visiable0);
		final LinearLayout ll_visiable1 = (LinearLayout) view.findViewById(R.id.ll_visiable1);

		final LinearLayout[] llcome = { ll_visiable0, ll_visiable1 };

		final TextView tv_visiable_0 = (TextView) view.findViewById(R.id.tv_visiable_0);
		final TextView tv_visiable_1 = (TextView) view.findViewById(R.id.tv_visiable_1);
		final TextView[] tv_come = { tv_visiable_0, tv_visiable_1 };

		ll_visiable0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < llcome.length; i++) {
					llcome[i].setBackgroundColor(white);
				}
				ll_visiable0.setBackgroundColor(gray_search_select);

				for (int i = 0; i < tv_come.length; i++) {
					tv_come[i].setTextColor(black_22);
				}
				tv_come[0].setTextColor(blue_1A);
				
				mapDate.put("is_appliable", "0");

			}
		});

		ll_visiable1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < llcome.length; i++) {
					llcome[i].setBackgroundColor(white);
				}
				ll_visiable1.setBackgroundColor(gray_search_select);
				for (int i = 0; i < tv_come.length; i++) {
					tv_come[i].setTextColor(black_22);
				}
				tv_come[1].setTextColor(blue_1A);
				
				mapDate.put("is_appliable", "1");
			}
		});
	}

	/**
	 * 活动类型
	 */
	private static void courseType(LayoutInflater inflater, final Map<String, String> mapDate) {
		// Wires the four options of the activity-type group: ll_come1 to ll_come3 store
		// "supportType" as "1" to "3", and ll_come0 stores "0".
		final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
		final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
		final LinearLayout ll_come1 = (LinearLayout) view.findViewById(R.id.ll_come1);
		final LinearLayout ll_come2 = (LinearLayout) view.findViewById(R.id.ll_come2);
		final LinearLayout ll_come3 = (LinearLayout) view.findViewById(R.id.ll_come3);
		final LinearLayout ll_come0 = (LinearLayout) view.findViewById(R.id.ll_come0);

		// ll_come0 is listed last, so its label is tv_come[3] rather than tv_come[0]; its handler
		// relies on this order.
		final LinearLayout[] llcome = { ll_come1, ll_come2, ll_come3,ll_come0};

		final TextView tv_come_1 = (TextView) view.findViewById(R.id.tv_come_1);
		final TextView tv_come_2 = (TextView) view.findViewById(R.id.tv_come_2);
		final TextView tv_come_3 = (TextView) view.findViewById(R.id.tv_come_3);
		final TextView tv_come_0 = (TextView) view.findViewById(R.id.tv_come_0);
		final TextView[] tv_come = { tv_come_1, tv_come_2, tv_come_3,tv_come_0 };

		ll_come1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < llcome.length; i++) {
					llcome[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				
				ll_come1.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				for (int i = 0; i < tv_come.length; i++) {
					tv_come[i].setTextColor(black_22);
				}
				tv_come[0].setTextColor(blue_1A);
				
				mapDate.put("supportType", "1");

			}
		});

		ll_come2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < llcome.length; i++) {
					llcome[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				ll_come2.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				for (int i = 0; i < tv_come.length; i++) {
					tv_come[i].setTextColor(black_22);
				}
				tv_come[1].setTextColor(blue_1A);
				
				mapDate.put("supportType", "2");

			}
		});

		ll_come3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < llcome.length; i++) {
					llcome[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				ll_come3.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				for (int i = 0; i < tv_come.length; i++) {
					tv_come[i].setTextColor(black_22);
				}
				tv_come[2].setTextColor(blue_1A);
				
				mapDate.put("supportType", "3");

			}
		});
		ll_come0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < llcome.length; i++) {
					llcome[i].setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				ll_come0.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				for (int i = 0; i < tv_come.length; i++) {
					tv_come[i].setTextColor(black_22);
				}
				tv_come[3].setTextColor(blue_1A);
				mapDate.put("supportType", "0");
			}
		});
	}

	/**
	 * 区域
	 * 
	 * @param inflater
	 * @param doConfirm
	 * @param popupWindow
	 * @param mapDate
	 */
	private static void unitType(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			final PopupWindow popupWindow, final Map<String, String> mapDate) {
		// Fills the area list from the region array; a tap stores the tapped row's zero-based
		// index, not its name, under "ac_region".
		final ListView lv_unit = (ListView) view.findViewById(R.id.lv_unit);
		try {
			if (Appl.getAppIns().getRegion() != null) {
				jsonArray = Appl.getAppIns().getRegion().getJSONArray("北京");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// One flag per region keeps listStatus.get(position) in range; when jsonArray is null no
		// flags are added and getCount returns 0, so the list stays empty.
		listStatus.clear();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				listStatus.add(false);
			}
		}
		lv_unit.setAdapter(new BaseAdapter() {
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return getItem(position);
			}

			@Override
			public int getCount() {
				return jsonArray == null ? 0 : jsonArray.length();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = inflater.inflate(R.layout.item_popou_list_item, null);
				String strPlace = "";
				try {
					TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
					// Each element is cast to String, so the region array is expected to hold
					// plain strings; a JSONException from get is only logged and leaves the row
					// blank.
					strPlace = (String) jsonArray.get(position);
					tv_content.setText(strPlace);
					LinearLayout ll_body = (LinearLayout) view.findViewById(R.id.ll_body);
					final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
					final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
					final int white=inflater.getContext().getResources().getColor(R.color.white);
					final int gray_search_select=inflater.getContext().getResources().getColor(R.color.gray_search_select);
					if (listStatus.get(position)) {
						ll_body.setBackgroundColor(gray_search_select);
						tv_content.setTextColor(blue_1A);
					} else {
						ll_body.setBackgroundColor(white);
						tv_content.setTextColor(black_22);
					}
				} catch (JSONException e) {
					LogUtils.e("item_popou_list_item", "地址错误");
				}
				final String place = strPlace;
				final int[] tempIndex = { position };
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: tapping the third row leaves flags [false, false, true, ...]
						// and stores "2" under "ac_region", because the index is zero-based.
						for (int i = 0; i < jsonArray.length(); i++) {
							listStatus.set(i, false);
						}
						listStatus.set(tempIndex[0], true);
						mapDate.put("ac_region", tempIndex[0] + "");
						notif();
					}
				});
				return view;
			}

			public void notif() {
				notifyDataSetChanged();
			}
		});

	}

	private static void doMain(LayoutInflater inflater, final Do_Confirm_Do doConfirm, final PopupWindow popupWindow,
			final Map<String, String> mapDate) {
		final ListView lv_domain = (ListView) view.findViewById(R.id.lv_domain);
		// Reads the application-wide array directly; a tap stores the row's one-based position
		// under "com_type".
		final JSONArray dounitArray = Appl.dounitArray;

		listUnitTypeStatus.clear();
		for (int i = 0; i < dounitArray.length(); i++) {
			listUnitTypeStatus.add(false);
		}
		final int[] tempIndex = new int[1];
		tempIndex[0] = 0;
		lv_domain.setAdapter(new BaseAdapter() {
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return getItem(position);
			}

			@Override
			public int getCount() {
				return dounitArray.length();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// convertView1 may be replaced below by a blank View; the returned row is then
				// empty but still gets the click listener.
				View convertView1 = inflater.inflate(R.layout.item_popou_domain, null);
				String strPlace = "";
				try {
					final TextView tv_content = (TextView) convertView1.findViewById(R.id.tv_content);
					strPlace = (String) dounitArray.get(position);
					tv_content.setText(strPlace);
					LinearLayout ll_body = (LinearLayout) convertView1.findViewById(R.id.ll_body);
					// A row whose text equals this label is replaced by an empty View; the styling
					// below still runs on the inflated layout's widgets, which are then not
					// displayed.
					if("博物馆".equals(strPlace)){
						convertView1=new View(inflater.getContext());
					}
					final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
					final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);

					if (listUnitTypeStatus.get(position)) {
						ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
						tv_content.setTextColor(blue_1A);
					} else {
						ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
						tv_content.setTextColor(black_22);
					}
				} catch (JSONException e) {
					LogUtils.e("item_popou_list_item", "地址错误");
				}
				final String place = strPlace;

				final int[] tempIndex = { position };
				convertView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < listUnitTypeStatus.size(); i++) {
							listUnitTypeStatus.set(i, false);
						}
						listUnitTypeStatus.set(tempIndex[0], true);
						notif();
						// One-based value: tapping the first row stores "1", the fourth row "4";
						// notif runs before the put, but both complete within the same tap, before
						// confirm can be pressed.
						mapDate.put("com_type", (tempIndex[0] + 1) + "");
					}
				});
				return convertView1;
			}

			public void notif() {
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * 排序
	 */
	static ArrayList<LinearLayout> tempStatu = new ArrayList<>();

	/**
	 * Wires the five sort options. Each registers its row in tempStatu in the same order as
	 * tvList. A tap writes an "order" value ("" for default, otherwise a field with ASC or DESC),
	 * whitens every row, darkens every label, then highlights its own row and label.
	 */
	private static void sortMain(LayoutInflater inflater, Do_Confirm_Do doConf, final Map<String, String> mapDate,
			final int blue_1A, final int black_22, final TextView tv_child_1, final TextView tv_child_2,
			final TextView tv_child_3, final TextView tv_child_4, final TextView tv_child_5,
			final ArrayList<TextView> tvList) {
		// Cleared first so the handlers' loops walk only the rows of the popup being built, not
		// rows kept from an earlier build.
		tempStatu.clear();
		final LinearLayout ll_default = (LinearLayout) view.findViewById(R.id.ll_default);
		tempStatu.add(ll_default);
		final int gray_search_select=inflater.getContext().getResources().getColor(R.color.gray_search_select);
		ll_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < tempStatu.size(); i++) {
					tempStatu.get(i).setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
					mapDate.put("order", "");
				}
				for (int j = 0; j < tvList.size(); j++) {
					tvList.get(j).setTextColor(black_22);
				}
				tv_child_1.setTextColor(blue_1A);
				ll_default.setBackgroundColor(gray_search_select);
			}
		});

		// This option sorts by start time, newest first ("ac_start_time DESC"); the next one uses
		// ascending order.
		final LinearLayout ll_time_dese = (LinearLayout) view.findViewById(R.id.ll_time_dese);
		tempStatu.add(ll_time_dese);
		ll_time_dese.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < tempStatu.size(); i++) {
					mapDate.put("order", "ac_start_time DESC");
					tempStatu.get(i).setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				}
				for (int j = 0; j < tvList.size(); j++) {
					tvList.get(j).setTextColor(black_22);
				}
				tv_child_2.setTextColor(blue_1A);
				ll_time_dese.setBackgroundColor(gray_search_select);
			}
		});

		final LinearLayout ll_time_asc = (LinearLayout) view.findViewById(R.id.ll_time_asc);
		tempStatu.add(ll_time_asc);
		ll_time_asc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < tempStatu.size(); i++) {
					mapDate.put("order", "ac_start_time ASC");
					tempStatu.get(i).setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));

				}
				for (int j = 0; j < tvList.size(); j++) {
					tvList.get(j).setTextColor(black_22);
				}
				tv_child_3.setTextColor(blue_1A);
				ll_time_asc.setBackgroundColor(gray_search_select);
			}
		});

		// These two options sort on "ac_surplus_peoples", descending here and ascending in the
		// next one.
		final LinearLayout ll_person_desc = (LinearLayout) view.findViewById(R.id.ll_person_desc);
		tempStatu.add(ll_person_desc);
		ll_person_desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < tempStatu.size(); i++) {
					tempStatu.get(i).setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
					mapDate.put("order", "ac_surplus_peoples DESC");

				}

				for (int j = 0; j < tvList.size(); j++) {
					tvList.get(j).setTextColor(black_22);
				}
				tv_child_4.setTextColor(blue_1A);
				ll_person_desc.setBackgroundColor(gray_search_select);
			}
		});

		final LinearLayout ll_person_asc = (LinearLayout) view.findViewById(R.id.ll_person_asc);
		tempStatu.add(ll_person_asc);
		ll_person_asc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < tempStatu.size(); i++) {
					tempStatu.get(i).setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
					mapDate.put("order", "ac_surplus_peoples ASC");
				}
				for (int j = 0; j < tvList.size(); j++) {
					tvList.get(j).setTextColor(black_22);
				}
				tv_child_5.setTextColor(blue_1A);
				ll_person_asc.setBackgroundColor(gray_search_select);
			}
		});

	}

	/**
	 * Builds a single-choice list from Appl.doMainArray with no confirm button. A tap highlights
	 * the row, calls doConfirm with its zero-based index and dismisses at once.
	 */
	public static SupportPopupWindow getSearchObjectPopupWindow(LayoutInflater inflater,
			final Do_Confirm_Do doConfirm) {
		View view = inflater.inflate(R.layout.popup_search_object, null, true);

		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		ListView writer_story = (ListView) view.findViewById(R.id.lv_air);

		// One-element holder so the row listener can record the chosen index while the reference
		// stays final.
		final int[] value = { 0 };
		final JSONArray doMainArray = Appl.doMainArray;

		listDomainStatus.clear();
		for (int i = 0; i < doMainArray.length(); i++) {
			listDomainStatus.add(false);
		}
		writer_story.setAdapter(new BaseAdapter() {
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return getItem(position);
			}

			@Override
			public int getCount() {
				return doMainArray.length();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = inflater.inflate(R.layout.item_popou_domain, null);
				String strPlace = "";
				try {
					// The label is looked up as tv_name in item_popou_domain, while doMain reads
					// tv_content from the same layout.
					TextView tv_content = (TextView) view.findViewById(R.id.tv_name);
					strPlace = (String) doMainArray.get(position);
					tv_content.setText(strPlace);
					LinearLayout ll_body = (LinearLayout) view.findViewById(R.id.ll_body);

					final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
					final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
					if (listDomainStatus.get(position)) {
						ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
						tv_content.setTextColor(blue_1A);
					} else {
						ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
						tv_content.setTextColor(black_22);
					}
				} catch (JSONException e) {
					LogUtils.e("item_popou_list_item", "地址错误");
				}
				final String place = strPlace;
				final int[] tempIndex = { position };
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < listDomainStatus.size(); i++) {
							listDomainStatus.set(i, false);
						}
						listDomainStatus.set(tempIndex[0], true);
						notif();
						value[0] = tempIndex[0];

						if (doConfirm != null) {
							// The int index is boxed to an Integer for doConfirm, unlike the map
							// the other popups send; tapping the first row sends 0.
							doConfirm.doConfirm(value[0]);
						}
						popupWindow.dismiss();
					}
				});

				return view;
			}

			public void notif() {
				notifyDataSetChanged();
			}
		});
		// Tapping the popup's root outside any row dismisses it without calling doConfirm; rows
		// handle their own taps, so a tap on a row does not reach this listener.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;

	}

}
