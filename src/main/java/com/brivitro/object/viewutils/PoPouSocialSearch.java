/*
 * Builds the full-screen popup windows behind a search screen: status and course-type pickers, a
 * keyword box, a date-range picker, a name list, and several student check-in dialogs. Each
 * builder inflates a layout, wraps it in a SupportPopupWindow, and wires click listeners that
 * report the choice to the caller's Do_Confirm_Do, usually as a String map, and then dismiss the
 * window. Most builders also uncheck the caller's CheckBox when they open and again on a choice or
 * an outside tap. The picker builders share instance fields: the arr list of option labels, and
 * the start and end time labels that notifiDate later writes into. Those fields hold only the
 * views from the latest builder call on the same instance.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.utils.SupportPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds per-instance UI state that the popup builders fill and their listeners read after the
 * builder has returned.
 */
public class PoPouSocialSearch {

	/**
	 * Option labels of the most recent status-style popup. Each builder clears it and refills it
	 * with its own CheckedTextViews, and row listeners loop over it at click time to reset every
	 * label to the default colour before highlighting one.
	 */
	ArrayList<CheckedTextView> arr = new ArrayList<CheckedTextView>();
	/**
	 * Adapter of the most recent name or field popup; that popup's item listener reattaches it to
	 * force the rows to redraw.
	 */
	private NameAdapter nameAdapter;
	/**
	 * Start and end labels of the latest time popup; notifiDate writes chosen dates into them, so
	 * a time popup must be built on this instance first.
	 */
	TextView tv_start_time, tv_end_time;
	Context context;
	/**
	 * Root view of the latest time, name or field popup; the other builders use a local variable
	 * of the same name instead.
	 */
	View view;
	Context context1;
	private LayoutInflater inflater;

	/**
	 * Private, so instances come only from getInstence.
	 */
	private PoPouSocialSearch() {
		super();
	}

	/**
	 * Returns a fresh object on every call, so the shared fields above belong to that caller
	 * alone.
	 */
	public static PoPouSocialSearch getInstence() {
		return new PoPouSocialSearch();
	}


	/**
	 * Builds the status picker with six rows. whichOne and the app's account type decide which
	 * rows are hidden and which highlight colour is used; a row tap sends a map holding both
	 * "status" and "complete_status".
	 */
	public SupportPopupWindow getStatusPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			final CheckBox checkBox, final String whichOne) {
		View view = inflater.inflate(R.layout.popup_search_social_status, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// PopupWindow reacts to outside touches and the back key only when it has a background, so
		// an empty BitmapDrawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		context = inflater.getContext();
		// One map per popup, reused by every row listener; each listener rewrites both keys before
		// calling back, so no value survives from an earlier tap.
		final Map<String, String> map = new HashMap<String, String>();

		LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		LinearLayout ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
		LinearLayout ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		LinearLayout ll_4 = (LinearLayout) view.findViewById(R.id.ll_4);
		LinearLayout ll_5 = (LinearLayout) view.findViewById(R.id.ll_5);
		LinearLayout ll_6 = (LinearLayout) view.findViewById(R.id.ll_6);
		final CheckedTextView ct_1 = (CheckedTextView) view.findViewById(R.id.ct_1);
		final CheckedTextView ct_2 = (CheckedTextView) view.findViewById(R.id.ct_2);
		final CheckedTextView ct_3 = (CheckedTextView) view.findViewById(R.id.ct_3);
		final CheckedTextView ct_4 = (CheckedTextView) view.findViewById(R.id.ct_4);
		final CheckedTextView ct_5 = (CheckedTextView) view.findViewById(R.id.ct_5);
		final CheckedTextView ct_6 = (CheckedTextView) view.findViewById(R.id.ct_6);

		// Clear first so the shared list holds only this popup's six labels, in row order.
		arr.clear();
		arr.add(ct_1);
		arr.add(ct_2);
		arr.add(ct_3);
		arr.add(ct_4);
		arr.add(ct_5);
		arr.add(ct_6);
		// The chain stops at the first match and uses "x".equals, so a null account type matches
		// none of the branches. Example: whichOne "2" with type "2" hides rows 4 and 5; whichOne
		// "2" with type "1" hides nothing.
		if (("1".equals(whichOne)) && ("1".equals(Appl.getAppIns().getA_type()))) {
			ll_3.setVisibility(View.GONE);
		} else if ("2".equals(whichOne) && "1".equals(Appl.getAppIns().getA_type())) {
			// 此情况下不隐藏任何选项
		} else if ("1".equals(whichOne) && "2".equals(Appl.getAppIns().getA_type())) {
			ll_3.setVisibility(View.GONE);
			ll_4.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
		} else if ("2".equals(whichOne) && "2".equals(Appl.getAppIns().getA_type())) {
			ll_4.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
		} else if (("2".equals(whichOne)) && ("5".equals(Appl.getAppIns().getA_type())||"3".equals(Appl.getAppIns().getA_type()))) {
			ll_3.setVisibility(View.GONE);
			ll_4.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
		}  else if (("4".equals(whichOne)) &&( "1".equals(Appl.getAppIns().getA_type()))) {
			ll_3.setVisibility(View.GONE);
		}

		// Runs after the chain and only adds hides: for whichOne "1", a manager always loses rows
		// 3 to 5, whatever the account type.
		if ("1".equals(whichOne) && MoreUtilsC.isManager()) {
			ll_3.setVisibility(View.GONE);
			ll_4.setVisibility(View.GONE);
			ll_5.setVisibility(View.GONE);
		}

		final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
		final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
		final int red_c4 = inflater.getContext().getResources().getColor(R.color.red_c4);
		// Preloads status "3"; every row listener overwrites it before calling back.
		map.put("status", "3");
		for (int i = 0; i < arr.size(); i++) {
			arr.get(i).setTextColor(black_22);
		}
		// Row 6 starts highlighted. whichOne "1" uses the red highlight, any other value the blue
		// one, and every row listener follows the same rule.
		if ("1".equals(whichOne)) {
			ct_6.setTextColor(red_c4);
		} else {
			ct_6.setTextColor(blue_1A);
		}
		// Reset the caller's checkbox as soon as the popup is built.
		checkBox.setChecked(false);
		// Row 1 sends an empty status with complete_status "11". Each row listener follows the
		// same pattern: set the codes, reset all labels to black, highlight its own label, uncheck
		// the box, call back if a callback was given, then dismiss.
		ll_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "");
				map.put("complete_status", "11");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_1.setTextColor(red_c4);
				} else {
					ct_1.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});

		// Row 2 sends an empty status with complete_status "10".
		ll_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "");
				map.put("complete_status", "10");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_2.setTextColor(red_c4);
				} else {
					ct_2.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		// Row 3 is the only row that sets status, "4", and it clears complete_status.
		ll_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "4");
				map.put("complete_status", "");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_3.setTextColor(red_c4);
				} else {
					ct_3.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		// Row 4 sends an empty status with complete_status "1".
		ll_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "");
				map.put("complete_status", "1");
				for(int i =0;i<arr.size();i++){
					arr.get(i).setTextColor(black_22);
				}
				if("1".equals(whichOne)){
					ct_4.setTextColor(red_c4);
				}else{
					ct_4.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if(doConfirm!=null){
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		// Row 5 sends an empty status with complete_status "9".
		ll_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "");
				map.put("complete_status", "9");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_5.setTextColor(red_c4);
				} else {
					ct_5.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null)
					doConfirm.doConfirm(map);
				popupWindow.dismiss();
			}
		});
		// Row 6 clears both keys, so the callback receives a map with two empty values.
		ll_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "");
				map.put("complete_status", "");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_6.setTextColor(red_c4);
				} else {
					ct_6.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null)
					doConfirm.doConfirm(map);
				popupWindow.dismiss();
			}
		});
		
		// The root fills the screen, so a tap that no row consumes closes the popup without
		// calling back.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});
		// Applied last, so rows 2 and 4 are hidden in every case, whatever the branches above
		// decided.
		ll_4.setVisibility(View.GONE);
		ll_2.setVisibility(View.GONE);
		return popupWindow;
	}

	/**
	 * 查询课程分类
	 * 
	 * @param checkBox
	 *            ：查找界面checkbox
	 */
	public SupportPopupWindow getCourseTypePopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			final CheckBox checkBox, final String whichOne) {
		// Passes an empty select, so the popup opens with row 6 highlighted rather than row 1.
		return getStatusCourseTypePopupWindow(inflater, doConfirm, checkBox, whichOne, "");

	}
	
	/**
	 * 查询被查询的课程分类
	 * @param checkBox
	 *            ：查找界面checkbox
	 */
	public SupportPopupWindow getStatusCourseTypePopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			final CheckBox checkBox, final String whichOne,String select) {
		// Builds a five-row course-type picker whose rows send only "status": row 1 "1", row 2
		// "3", row 3 "2", row 4 "4" and row 6 "". With whichOne "1" the highlight colour is
		// blue_dl, otherwise blue_1A.
		View view = inflater.inflate(R.layout.popup_search_social_coursetype, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		context = inflater.getContext();
		final Map<String, String> map = new HashMap<String, String>();
		LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		LinearLayout ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
		LinearLayout ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		LinearLayout ll_4 = (LinearLayout) view.findViewById(R.id.ll_4);
		LinearLayout ll_6 = (LinearLayout) view.findViewById(R.id.ll_6);
		final CheckedTextView ct_1 = (CheckedTextView) view.findViewById(R.id.ct_1);
		final CheckedTextView ct_2 = (CheckedTextView) view.findViewById(R.id.ct_2);
		final CheckedTextView ct_3 = (CheckedTextView) view.findViewById(R.id.ct_3);
		final CheckedTextView ct_4 = (CheckedTextView) view.findViewById(R.id.ct_4);
 		final CheckedTextView ct_6 = (CheckedTextView) view.findViewById(R.id.ct_6);

		// Five labels here, since this layout's lookups skip ll_5 and ct_5.
		arr.clear();
		arr.add(ct_1);
		arr.add(ct_2);
		arr.add(ct_3);
		arr.add(ct_4);
		arr.add(ct_6);

		final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
		final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
		final int red_c4 = inflater.getContext().getResources().getColor(R.color.red_c4);
		final int blue_dl = inflater.getContext().getResources().getColor(R.color.blue_dl);
		// Preloads status "3" with row 6 highlighted; the select check below can move both to row
		// 1.
		map.put("status", "3");
		for (int i = 0; i < arr.size(); i++) {
			arr.get(i).setTextColor(black_22);
		}
		if ("1".equals(whichOne)) {
			ct_6.setTextColor(blue_dl);
		} else {
			ct_6.setTextColor(blue_1A);
		}
		checkBox.setChecked(false);
		// Only the exact value "自" preselects row 1 and status "1"; any other value, including
		// empty, keeps row 6.
		if("自".equals(select)){
			map.put("status", "1");
			for (int i = 0; i < arr.size(); i++) {
				arr.get(i).setTextColor(black_22);
			}
			if("1".equals(whichOne)){
				ct_1.setTextColor(blue_dl);
			}else{
				ct_1.setTextColor(blue_1A);
			}
		}
		
		// Listener order follows the layout, not the codes: rows 2 and 3 send "3" and "2".
		ll_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "1");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_1.setTextColor(blue_dl);
				} else {
					ct_1.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		ll_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "3");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_2.setTextColor(blue_dl);
				} else {
					ct_2.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		ll_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "2");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_3.setTextColor(blue_dl);
				} else {
					ct_3.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		ll_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "4");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_4.setTextColor(blue_dl);
				} else {
					ct_4.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null)
					doConfirm.doConfirm(map);
				popupWindow.dismiss();
			}
		});
		ll_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_6.setTextColor(blue_dl);
				} else {
					ct_6.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null)
					doConfirm.doConfirm(map);
				popupWindow.dismiss();
			}
		});

		// A tap on the bare background dismisses without a callback.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	
	/**
	 * 查询真约课程分类
	 * @param checkBox
	 *            ：查找界面checkbox
	 */
	public SupportPopupWindow getStatusCouPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			final CheckBox checkBox, final String whichOne,String select) {
		// Same rows, codes, colours and preselection as getStatusCourseTypePopupWindow, but
		// inflated from the popup_search_social_type layout.
		View view = inflater.inflate(R.layout.popup_search_social_type, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		context = inflater.getContext();
		final Map<String, String> map = new HashMap<String, String>();
		LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		LinearLayout ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
		LinearLayout ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		LinearLayout ll_4 = (LinearLayout) view.findViewById(R.id.ll_4);
		LinearLayout ll_6 = (LinearLayout) view.findViewById(R.id.ll_6);
		final CheckedTextView ct_1 = (CheckedTextView) view.findViewById(R.id.ct_1);
		final CheckedTextView ct_2 = (CheckedTextView) view.findViewById(R.id.ct_2);
		final CheckedTextView ct_3 = (CheckedTextView) view.findViewById(R.id.ct_3);
		final CheckedTextView ct_4 = (CheckedTextView) view.findViewById(R.id.ct_4);
		final CheckedTextView ct_6 = (CheckedTextView) view.findViewById(R.id.ct_6);

		arr.clear();
		arr.add(ct_1);
		arr.add(ct_2);
		arr.add(ct_3);
		arr.add(ct_4);
		arr.add(ct_6);

		final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
		final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
		final int red_c4 = inflater.getContext().getResources().getColor(R.color.red_c4);
		final int blue_dl = inflater.getContext().getResources().getColor(R.color.blue_dl);
		// Preloads status "3" with row 6 highlighted until select says otherwise.
		map.put("status", "3");
		for (int i = 0; i < arr.size(); i++) {
			arr.get(i).setTextColor(black_22);
		}
		if ("1".equals(whichOne)) {
			ct_6.setTextColor(blue_dl);
		} else {
			ct_6.setTextColor(blue_1A);
		}
		checkBox.setChecked(false);
		// The exact value "自" switches the preset to row 1 with status "1".
		if("自".equals(select)){
			map.put("status", "1");
			for (int i = 0; i < arr.size(); i++) {
				arr.get(i).setTextColor(black_22);
			}
			if("1".equals(whichOne)){
				ct_1.setTextColor(blue_dl);
			}else{
				ct_1.setTextColor(blue_1A);
			}
		}
		ll_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "1");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_1.setTextColor(blue_dl);
				} else {
					ct_1.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		ll_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "3");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_2.setTextColor(blue_dl);
				} else {
					ct_2.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		ll_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "2");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_3.setTextColor(blue_dl);
				} else {
					ct_3.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		ll_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "4");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_4.setTextColor(blue_dl);
				} else {
					ct_4.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null)
					doConfirm.doConfirm(map);
				popupWindow.dismiss();
			}
		});
		ll_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "");
				for (int i = 0; i < arr.size(); i++) {
					arr.get(i).setTextColor(black_22);
				}
				if ("1".equals(whichOne)) {
					ct_6.setTextColor(blue_dl);
				} else {
					ct_6.setTextColor(blue_1A);
				}
				checkBox.setChecked(false);
				if (doConfirm != null)
					doConfirm.doConfirm(map);
				popupWindow.dismiss();
			}
		});

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}



	/**
	 * 是否显示自己
	 * @param checkBox
	 *            ：查找界面checkbox
	 */
	public SupportPopupWindow getShowMePopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			final CheckBox checkBox, final String whichOne, String select) {
		// Two-row choice with nothing highlighted at first. Row 1 sends an empty status and row 6
		// sends "1"; each tap sets its own label to blue_dl and the other to black.
		View view = inflater.inflate(R.layout.popup_showme, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		context = inflater.getContext();
		final Map<String, String> map = new HashMap<String, String>();
		LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		LinearLayout ll_6 = (LinearLayout) view.findViewById(R.id.ll_6);
		final CheckedTextView ct_1 = (CheckedTextView) view.findViewById(R.id.ct_1);
		final CheckedTextView ct_6 = (CheckedTextView) view.findViewById(R.id.ct_6);


		// Filled for consistency with the other pickers, though these listeners recolour ct_1 and
		// ct_6 directly.
		arr.clear();
		arr.add(ct_1);
		arr.add(ct_6);


		final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
		final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
		final int red_c4 = inflater.getContext().getResources().getColor(R.color.red_c4);
		final int blue_dl = inflater.getContext().getResources().getColor(R.color.blue_dl);
		// Sends status "" and marks row 1.
		ll_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "");
				ct_1.setTextColor(blue_dl);
				ct_6.setTextColor(black_22);
				checkBox.setChecked(false);
				if(doConfirm!=null){
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		// Sends status "1" and marks row 6.
		ll_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "1");
				ct_1.setTextColor(black_22);
				ct_6.setTextColor(blue_dl);
				checkBox.setChecked(false);
				if(doConfirm!=null){
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}


	/**
	 * 查询待启课课程
	 * @param checkBox
	 *            ：查找界面checkbox
	 */
	public SupportPopupWindow getStatusTypePopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			final CheckBox checkBox, final String whichOne,String select) {
		// Four-row picker: row 1 sends status "1", row 3 "2", row 4 "7" and row 6 "0". Each
		// listener sets all four colours itself instead of looping over arr.
		View view = inflater.inflate(R.layout.popup_state_social_coursetype, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		context = inflater.getContext();
		final Map<String, String> map = new HashMap<String, String>();

		LinearLayout ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		LinearLayout ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		LinearLayout ll_4 = (LinearLayout) view.findViewById(R.id.ll_4);
		LinearLayout ll_6 = (LinearLayout) view.findViewById(R.id.ll_6);

		final CheckedTextView ct_1 = (CheckedTextView) view.findViewById(R.id.ct_1);
		final CheckedTextView ct_3 = (CheckedTextView) view.findViewById(R.id.ct_3);
		final CheckedTextView ct_4 = (CheckedTextView) view.findViewById(R.id.ct_4);
		final CheckedTextView ct_6 = (CheckedTextView) view.findViewById(R.id.ct_6);


		arr.clear();
		arr.add(ct_1);
		arr.add(ct_3);
		arr.add(ct_4);
		arr.add(ct_6);

		final int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);
		final int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
		final int red_c4 = inflater.getContext().getResources().getColor(R.color.red_c4);
		final int blue_dl = inflater.getContext().getResources().getColor(R.color.blue_dl);
		// Unlike the other builders, this comparison calls equals on the value, so the account
		// type must not be null here. Type "99" starts on row 6 with an empty status; any other
		// type starts on row 1 with status "1".
		String a_type = Appl.getAppIns().getA_type();
		if(a_type.equals("99")){
			map.put("status", "");
			ct_1.setTextColor(black_22);
			ct_3.setTextColor(black_22);
			ct_4.setTextColor(black_22
					);
			ct_6.setTextColor(blue_dl);
			checkBox.setChecked(false);
		}else{
			map.put("status", "1");
			ct_1.setTextColor(blue_dl);
			ct_3.setTextColor(black_22);
			ct_4.setTextColor(black_22);
			ct_6.setTextColor(black_22
					);
			checkBox.setChecked(false);

		}
		// Row 1 sends "1" and takes the highlight.
		ll_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "1");
				ct_1.setTextColor(blue_dl);
				ct_3.setTextColor(black_22);
				ct_4.setTextColor(black_22
						);
				ct_6.setTextColor(black_22);
				checkBox.setChecked(false);
				if(doConfirm!=null){
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		// Row 3 sends "2".
		ll_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "2");

				ct_1.setTextColor(black_22);
				ct_6.setTextColor(black_22);
				ct_4.setTextColor(black_22);
				ct_3.setTextColor(blue_dl);


				checkBox.setChecked(false);
				if(doConfirm!=null){
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		// Row 6 sends "0" here, although its initial preset for type "99" is an empty status.
		ll_6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				map.put("status", "0");

				ct_1.setTextColor(black_22);
				ct_3.setTextColor(black_22);
				ct_6.setTextColor(blue_dl);
				ct_4.setTextColor(black_22);


				checkBox.setChecked(false);
				if(doConfirm!=null){
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});
		// Row 4 sends "7".
		ll_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				map.put("status", "7");

				ct_1.setTextColor(black_22);
				ct_6.setTextColor(black_22);
				ct_3.setTextColor(black_22);
				ct_4.setTextColor(blue_dl);

				checkBox.setChecked(false);
				if(doConfirm!=null){
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	
	
	/**
	 * 弹出关键字框
	 * 
	 * @param checkBox
	 *            ：查找界面checkbox
	 */
	public SupportPopupWindow getKeyWorldsPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			final CheckBox checkBox, String at_type) {
		View view;
		// at_type "1" selects one layout; any other value, null included, selects the
		// popup_search_social_keyworlds_bule layout.
		if("1".equals(at_type)){
			 view = inflater.inflate(R.layout.popup_search_social_keyworlds, null, true);
		}else{
			 view = inflater.inflate(R.layout.popup_search_social_keyworlds_bule, null, true);
		}
		
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Stored in context1, separate from the context field the status pickers set.
		context1 = inflater.getContext();
		final Map<String, String> map = new HashMap<String, String>();
		final EditText et_keyworlds = (EditText) view.findViewById(R.id.et_keyworlds);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		// Sends the raw text itself rather than a map, even when it is empty, then unchecks and
		// dismisses.
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String key = et_keyworlds.getText().toString();
				if (doConfirm != null)
					doConfirm.doConfirm(key);
				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});
		// Background tap closes without sending a keyword.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}
	/**
	 * 接受时间来给赋值
	 * @param date
	 * @param whichOne
	 */
	public void notifiDate(String date,String whichOne){
		// Writes a chosen date into the matching label; any whichOne other than "start" or "end"
		// is ignored. It needs a time popup built on this instance first, or the fields are still
		// null.
		if("start".equals(whichOne)){
			tv_start_time.setText(date);
		}else if("end".equals(whichOne)){
			tv_end_time.setText(date);
		}
	}
	/**
	 * 选择时间
	 * @param checkBox
	 *            ：查找界面checkbox
	 */
	public SupportPopupWindow getSearchTimePopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,final Do_Confirm_Do doConf,
			final CheckBox checkBox, String at_type) {
		// Date-range popup. doConf is asked for a date with "start" or "end", the same keys
		// notifiDate accepts, so the caller can pass the chosen date back; doConfirm receives both
		// dates on OK. It writes the shared view field, and at_type picks the layout as in the
		// keyword popup.
		if("1".equals(at_type)){
			 view = inflater.inflate(R.layout.popup_searh_time_limit, null, true);
		}else{
			 view = inflater.inflate(R.layout.popup_searh_time_limit_blue, null, true);
		}
		
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Created once per popup; OK overwrites both keys each time.
		final Map<String, String> mapDate = new HashMap<String, String>();
		TextView tv_delete_time1 = (TextView) view.findViewById(R.id.tv_delete_time1);
		
		// The clear buttons empty a label but send nothing until OK is pressed.
		tv_delete_time1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_start_time.setText("");
			}
		});
		TextView tv_delete_time2 = (TextView) view.findViewById(R.id.tv_delete_time2);
		tv_delete_time2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_end_time.setText("");
			}
		});
		
		
		// Assigned to the shared field so that notifiDate can reach this label after the builder
		// returns.
		tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
		tv_start_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only requests a date; the label changes when the caller calls notifiDate.
				if (doConf != null)
					doConf.doConfirm("start");
			}
		});
		tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
		tv_end_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doConf != null)
					doConf.doConfirm("end");
				// The end label also unchecks the caller's checkbox; the start label does not.
				checkBox.setChecked(false);
			}
		});
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		// Sends whatever the labels show, empty strings included. The map is built only when a
		// callback exists, but the popup closes either way.
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doConfirm != null) {
					mapDate.put("startTime", tv_start_time.getText().toString());
					mapDate.put("endTime", tv_end_time.getText().toString());
					doConfirm.doConfirm(mapDate);
				}
				popupWindow.dismiss();
			}
		});
		// Background tap closes without sending dates.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/**
	 *
	 * 选择时间
	 * @param checkBox
	 *            ：查找界面checkbox
	 */
	public SupportPopupWindow getSocialSearchTimePopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,final Do_Confirm_Do doConf,
	                                                   final CheckBox checkBox, String at_type) {
		// Same body as getSearchTimePopupWindow, so it replaces the same shared labels and works
		// with notifiDate in the same way.
		if("1".equals(at_type)){
			view = inflater.inflate(R.layout.popup_searh_time_limit, null, true);
		}else{
			view = inflater.inflate(R.layout.popup_searh_time_limit_blue, null, true);
		}

		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// One map per popup, overwritten on each OK.
		final Map<String, String> mapDate = new HashMap<String, String>();
		TextView tv_delete_time1 = (TextView) view.findViewById(R.id.tv_delete_time1);

		tv_delete_time1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_start_time.setText("");
			}
		});
		TextView tv_delete_time2 = (TextView) view.findViewById(R.id.tv_delete_time2);
		tv_delete_time2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_end_time.setText("");
			}
		});


		// Overwrites the shared start label, so notifiDate now targets this popup.
		tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
		tv_start_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doConf != null)
					doConf.doConfirm("start");
			}
		});
		tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
		tv_end_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doConf != null)
					doConf.doConfirm("end");
				checkBox.setChecked(false);
			}
		});
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		// Sends both labels' current text, even when empty.
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (doConfirm != null) {
					mapDate.put("startTime", tv_start_time.getText().toString());
					mapDate.put("endTime", tv_end_time.getText().toString());
					doConfirm.doConfirm(mapDate);
				}
				popupWindow.dismiss();
			}
		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}


	/**
	 * Builds a single-choice name list from jsonArrayName, with an "all" row (id "0") first.
	 * account_a_id marks which row starts highlighted; a tap sends the chosen row's name and id
	 * and closes.
	 */
	public SupportPopupWindow geNamePopupWindow(LayoutInflater inflater,String account_a_id, final Do_Confirm_Do doConfirm,
			final CheckBox checkBox, final JSONArray jsonArrayName) {
		view = inflater.inflate(R.layout.popup_search_do_name, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		final Map<String, String> map = new HashMap<String, String>();
		// Two parallel lists: listName holds name and id for display and callback, while
		// listNameSelect adds a "select" flag. Both grow together, so index i refers to the same
		// person in each, and NameAdapter relies on that.
		final List<Map<String, Object>> listName = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> listNameSelect = new ArrayList<Map<String, Object>>();
		listNameSelect.clear();
		Map<String, Object> mapName;
		Map<String, Object> itemMapSelected;
		mapName = new HashMap<String, Object>();
		itemMapSelected = new HashMap<String, Object>();
		mapName.put("a_realname", "全部");
		mapName.put("a_id", "0");
		// An empty or null account_a_id leaves every row unselected, the "all" row included.
		if(!TextUtils.isEmpty(account_a_id)&&account_a_id.equals("0")){
			itemMapSelected.put("a_realname", "全部");
			itemMapSelected.put("a_id", "0");
			itemMapSelected.put("select", "yes");
		}else{
			itemMapSelected.put("a_realname", "全部");
			itemMapSelected.put("a_id", "0");
			itemMapSelected.put("select", "no");
		}
		listName.add(mapName);
		listNameSelect.add(itemMapSelected);
		// A null array yields a list holding just the "all" row.
		if (jsonArrayName != null) {
			for (int i = 0; i < jsonArrayName.length(); i++) {
				Map<String, Object> mapName1 = new HashMap<String, Object>();
				itemMapSelected = new HashMap<String, Object>();
				JSONObject object = jsonArrayName.optJSONObject(i);
				// optJSONObject returns null for non-object entries; these are skipped in both
				// lists, which keeps them aligned.
				if (object != null) {
					String a_realname = object.optString("a_realname");
					// optString yields "" for a missing id, so such a row can only match an
					// account_a_id that is itself empty, and the isEmpty check rules that out.
					String a_id = object.optString("a_id");
					// Example: account_a_id "7" and entries with ids "3" and "7" give three rows
					// flagged no, no, yes.
					if(!TextUtils.isEmpty(account_a_id)&&account_a_id.equals(a_id)){
						mapName1.put("a_realname", a_realname);
						mapName1.put("a_id", a_id);
						
						itemMapSelected.put("a_realname", a_realname);
						itemMapSelected.put("a_id",a_id);
						itemMapSelected.put("select", "yes");
						
						listName.add(mapName1);
						listNameSelect.add(itemMapSelected);
					}else{
						mapName1.put("a_realname", a_realname);
						mapName1.put("a_id", a_id);
						
						itemMapSelected.put("a_realname", a_realname);
						itemMapSelected.put("a_id",a_id);
						itemMapSelected.put("select", "no");
						
						listName.add(mapName1);
						listNameSelect.add(itemMapSelected);
					}
						
				}
			}
		}
		
		System.out.println("listName::"+listName.toString());
		ListView listView = (ListView) view.findViewById(R.id.list_name);
		nameAdapter = new NameAdapter(listName, inflater,listNameSelect);
		listView.setAdapter(nameAdapter);
		// Holds the ListView for use inside the item listener below.
		final ListView[] lvs = new ListView[] { listView };
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// getItem returns the listName map; its values are all Strings, so the cast holds.
				Map<String, String> itemMap = (Map<String, String>) arg0.getAdapter().getItem(arg2);
				for (int i = 0;i<listNameSelect.size();i++) {
					Map<String, Object> formap = listNameSelect.get(i);
					String forid = (String) formap.get("a_id");
					// Every entry whose id equals the tapped id is flagged yes, so two entries
					// sharing an id would both light up; tapping "all" flags only id "0".
					if(itemMap.get("a_id").equals(forid)){
						formap.put("select", "yes");
					}else{
						formap.put("select", "no");
					}
				}
				// Reattaching the same adapter makes the list redraw with the new flags before the
				// window closes.
				lvs[0].setAdapter(nameAdapter);
				if (doConfirm != null) {
					// The callback receives the listName map, which holds only a_realname and
					// a_id, without the select flag.
					doConfirm.doConfirm(itemMap);
				}
				popupWindow.dismiss();
			}
		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/**
	 * Same logic and layout as geNamePopupWindow: an "all" row with id "0", rows built from
	 * jsonArrayName, and account_a_id marking the preselected row.
	 */
	public SupportPopupWindow geFieldPopupWindow(LayoutInflater inflater,String account_a_id, final Do_Confirm_Do doConfirm,
												 final CheckBox checkBox, final JSONArray jsonArrayName) {
		view = inflater.inflate(R.layout.popup_search_do_name, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		final Map<String, String> map = new HashMap<String, String>();
		// Parallel display and selection lists built in step, as in geNamePopupWindow.
		final List<Map<String, Object>> listName = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> listNameSelect = new ArrayList<Map<String, Object>>();
		listNameSelect.clear();
		Map<String, Object> mapName;
		Map<String, Object> itemMapSelected;
		mapName = new HashMap<String, Object>();
		itemMapSelected = new HashMap<String, Object>();
		mapName.put("a_realname", "全部");
		mapName.put("a_id", "0");
		if(!TextUtils.isEmpty(account_a_id)&&account_a_id.equals("0")){
			itemMapSelected.put("a_realname", "全部");
			itemMapSelected.put("a_id", "0");
			itemMapSelected.put("select", "yes");
		}else{
			itemMapSelected.put("a_realname", "全部");
			itemMapSelected.put("a_id", "0");
			itemMapSelected.put("select", "no");
		}
		listName.add(mapName);
		listNameSelect.add(itemMapSelected);
		// A null array leaves only the "all" row.
		if (jsonArrayName != null) {
			for (int i = 0; i < jsonArrayName.length(); i++) {
				Map<String, Object> mapName1 = new HashMap<String, Object>();
				itemMapSelected = new HashMap<String, Object>();
				JSONObject object = jsonArrayName.optJSONObject(i);
				if (object != null) {
					String a_realname = object.optString("a_realname");
					String a_id = object.optString("a_id");
					if(!TextUtils.isEmpty(account_a_id)&&account_a_id.equals(a_id)){
						mapName1.put("a_realname", a_realname);
						mapName1.put("a_id", a_id);

						itemMapSelected.put("a_realname", a_realname);
						itemMapSelected.put("a_id",a_id);
						itemMapSelected.put("select", "yes");

						listName.add(mapName1);
						listNameSelect.add(itemMapSelected);
					}else{
						mapName1.put("a_realname", a_realname);
						mapName1.put("a_id", a_id);

						itemMapSelected.put("a_realname", a_realname);
						itemMapSelected.put("a_id",a_id);
						itemMapSelected.put("select", "no");

						listName.add(mapName1);
						listNameSelect.add(itemMapSelected);
					}

				}
			}
		}
		System.out.println("listName::"+listName.toString());
		ListView listView = (ListView) view.findViewById(R.id.list_name);
		nameAdapter = new NameAdapter(listName, inflater,listNameSelect);
		listView.setAdapter(nameAdapter);
		final ListView[] lvs = new ListView[] { listView };
		// A tap flags matching ids, redraws, calls back with the name and id map, and dismisses.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Map<String, String> itemMap = (Map<String, String>) arg0.getAdapter().getItem(arg2);
				for (int i = 0;i<listNameSelect.size();i++) {
					Map<String, Object> formap = listNameSelect.get(i);
					String forid = (String) formap.get("a_id");
					if(itemMap.get("a_id").equals(forid)){
						formap.put("select", "yes");
					}else{
						formap.put("select", "no");
					}
				}
				lvs[0].setAdapter(nameAdapter);
				if (doConfirm != null) {
					doConfirm.doConfirm(itemMap);
				}
				popupWindow.dismiss();
			}
		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBox.setChecked(false);
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/**
	 * Shows listName rows and colours each one from the matching listNameSelect entry, so both
	 * lists must have the same length and order.
	 */
	class NameAdapter extends BaseAdapter {
		private List<Map<String, Object>> listName;
		private LayoutInflater inflater;
		private List<Map<String, Object>> listNameSelect;
		private String et_region_value;
		boolean isEnableDelete = false;

		public NameAdapter(List<Map<String, Object>> listName, LayoutInflater inflater,
				List<Map<String, Object>> listNameSelect) {
			this.listName = listName;
			this.inflater = inflater;
			this.listNameSelect = listNameSelect;
		}

		@Override
		public int getCount() {
			return listName.size();
		}

		/**
		 * An out-of-range position is caught and yields an empty map, which getView then shows
		 * without setting the text.
		 */
		@Override
		public Map<String, Object> getItem(int position) {
			Map<String, Object> map;
			try {
				map = listName.get(position);
			} catch (Exception e) {
				e.printStackTrace();
				map = new HashMap<String, Object>();
			}
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the row's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_popou_domain, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> mapname = getItem(position);
			String a_realname = (String) mapname.get("a_realname");
			String s = (String) mapname.get("a_id");
			// An empty name leaves the row's text untouched.
			if (!TextUtils.isEmpty(a_realname)) {
				holder.tv_name.setText(a_realname);
			}
			// Reads the selection list at the same position; "yes" gets the highlight colour, and
			// anything else, or a null list, gets the default dark grey.
			if (listNameSelect != null) {
				Map<String, Object> mapview = listNameSelect.get(position);
				String s1 = (String) mapview.get("a_id");
				String select = (String) mapview.get("select");
				if ("yes".equals(select)) {
					holder.tv_name.setTextColor(Color.parseColor("#1A8AFD"));
				} else {
					holder.tv_name.setTextColor(Color.parseColor("#333333"));
				}
			} else {
				holder.tv_name.setTextColor(Color.parseColor("#333333"));
			}
			return convertView;
		}

		/**
		 * Caches the name label and stores itself as the row's tag so that getView can recover it
		 * from convertView.
		 */
		class ViewHolder {
			private TextView tv_name;

			public ViewHolder(View view) {
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(this);
			}
		}
	}
	/**
	 * Builds a student action dialog from userDate's "content" object. It can report leave ("qj"),
	 * "kk", confirm ("ok") or "cancel" as a whichOne map, and isCancer and isStutate decide which
	 * button row is shown and what the confirm button says. userDate must be non-null.
	 */
	public SupportPopupWindow getStudentZingPopupWindow(LayoutInflater inflater, JSONObject userDate,final Do_Confirm_Do doConfirm, final boolean longClickFlag, String edu_id, boolean isCancer, String isStutate) {
		View view = inflater.inflate(R.layout.popup_student_zxing, null, true);

		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		final LinearLayout ll_nodate = (LinearLayout) view.findViewById(R.id.ll_nodate);
		LinearLayout ll_date = (LinearLayout) view.findViewById(R.id.ll_date);
		ImageView iv_user_icon = (ImageView) view.findViewById(R.id.iv_user_icon);
		TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
		TextView tv_school = (TextView) view.findViewById(R.id.tv_school);


		// A student counts as bound only when content exists and has a non-empty student_name;
		// otherwise the no-data section is shown instead.
		JSONObject content = userDate.optJSONObject("content");
		String student_name = "";
		if(content != null){
			student_name = content.optString("student_name");
		}
		// One-element array so the anonymous listeners below can read the bound flag.
		boolean boodate[] = new boolean[]{false};
		if(student_name == null || "".equals(student_name)){//未绑定
			ll_date.setVisibility(View.GONE);
			ll_nodate.setVisibility(View.VISIBLE);
			boodate[0] = false;
		}else{
			ll_date.setVisibility(View.VISIBLE);
			ll_nodate.setVisibility(View.GONE);
			boodate[0] = true;
		}
		// Replaced with an empty object so the optString calls below return "" instead of failing.
		if(content == null){
			content = new JSONObject();
		}

		String a_nickname = content.optString("student_name");

		String s_title = content.optString("school_name");
		final String photo = content.optString("photo");
		tv_username.setText(a_nickname);
		tv_school.setText(s_title);
		final String url = content.optString("photo");
		// The same photo value feeds both the image request and the view-aware wrapper;
		// image_default_head is passed as the placeholder.
		UniversalImageLoadTool.disPlay(MoreUtils.getUserPic(url),new RotateImageViewAware(iv_user_icon, MoreUtils.getUserPic(url)), R.drawable.image_default_head);

		final LinearLayout noTwo = (LinearLayout)view.findViewById(R.id.line_noTwo);
		final LinearLayout haveTwo = (LinearLayout) view.findViewById(R.id.line_haveTwo);
		TextView tv_ok2 = (TextView)view.findViewById(R.id.bt_ok2);
		TextView bt_cancel2 = (TextView)view.findViewById(R.id.bt_cancel2);

		TextView tv_ok = (TextView) view.findViewById(R.id.bt_ok);
		TextView bt_qj = (TextView) view.findViewById(R.id.bt_qj);
		TextView bt_kk = (TextView) view.findViewById(R.id.bt_kk);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);

		// Leave reports whichOne "qj" with edu_id and photo; nothing is sent without a callback,
		// but the dialog still closes.
		bt_qj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> oprateFlag = new HashMap<String, String>();
				if (doConfirm != null ) {
					oprateFlag.put("whichOne", "qj");
					oprateFlag.put("edu_id",edu_id);// 教育ID
					oprateFlag.put("photo",photo);
					doConfirm.doConfirm(oprateFlag);
				}
				popupWindow.dismiss();
			}
		});
		// Reports whichOne "kk" with the same edu_id and photo fields.
		bt_kk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> oprateFlag = new HashMap<String, String>();
				if (doConfirm != null ) {
					oprateFlag.put("whichOne", "kk");
					oprateFlag.put("edu_id", edu_id);
					oprateFlag.put("photo",photo);
					doConfirm.doConfirm(oprateFlag);
				}
				popupWindow.dismiss();
			}
		});
		// haveTwo is shown by default. isCancer and "yesbu" only relabel bt_ok, to "取消签到" and
		// "补签".
		haveTwo.setVisibility(View.VISIBLE);
		if(isCancer){
			tv_ok.setText("取消签到");
			haveTwo.setVisibility(View.VISIBLE);
			noTwo.setVisibility(View.GONE);
		}
		if("yesbu".equals(isStutate)){
			tv_ok.setText("补签");
			haveTwo.setVisibility(View.VISIBLE);
			noTwo.setVisibility(View.GONE);
		}
		// Checked last, so "nobu" wins: it hides haveTwo and shows noTwo with bt_ok2 relabelled
		// "取消补签".
		if("nobu".equals(isStutate)){
			tv_ok2.setText("取消补签");
			noTwo.setVisibility(View.VISIBLE);
			haveTwo.setVisibility(View.GONE);
		}
		// With longClickFlag the confirm map is always sent. Otherwise only a bound student gets
		// it, and an unbound one makes the button send "cancel" instead.
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> oprateFlag = new HashMap<>();
				if (longClickFlag) {
					if (doConfirm != null ) {
						doMethod(edu_id, isCancer, isStutate, MoreUtils.getUserPic(url), photo, oprateFlag);
						doConfirm.doConfirm(oprateFlag);
					}
				} else {
					if (boodate[0]) {
						if (doConfirm != null ) {
							doMethod(edu_id, isCancer, isStutate, MoreUtils.getUserPic(url), photo, oprateFlag);
							doConfirm.doConfirm(oprateFlag);
						}
					} else{
						if (doConfirm != null) {
							oprateFlag.put("whichOne", "cancel");
							doConfirm.doConfirm(oprateFlag);
						}
					}

				}
				popupWindow.dismiss();
			}

			// Fills the confirm map: isCancer true gives "0" and false gives "1". "yesbu" adds
			// isStutate "1" and whichTwo "yes", "nobu" adds "0" and "no", and other values add
			// neither key. Example: isCancer false with "nobu" gives whichOne ok, isCancer 1,
			// isStutate 0, whichTwo no, plus edu_id, stuimage and photo.
			private void doMethod(String edu_id, boolean isCancer, String isStutate, String stuImage, String photo, Map<String, String> oprateFlag) {
				oprateFlag.put("whichOne", "ok");
				oprateFlag.put("edu_id", edu_id);
				oprateFlag.put("stuimage", stuImage);
				oprateFlag.put("photo", photo);
				if (isCancer) {
					oprateFlag.put("isCancer", "0");
				} else {
					oprateFlag.put("isCancer", "1");
				}
				if ("yesbu".equals(isStutate)) {
					oprateFlag.put("isStutate", "1");
					oprateFlag.put("whichTwo", "yes");
				}
				if ("nobu".equals(isStutate)) {
					oprateFlag.put("isStutate", "0");
					oprateFlag.put("whichTwo", "no");
				}
			}
		});
		// Same decision as bt_ok, for the noTwo button row.
		tv_ok2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> oprateFlag = new HashMap<>();
				if (longClickFlag) {
					if (doConfirm != null ) {
						doMethod(edu_id, isCancer, isStutate, photo, oprateFlag);
						doConfirm.doConfirm(oprateFlag);
					}
				} else {
					if (boodate[0]) {
						if (doConfirm != null ) {
							doMethod(edu_id, isCancer, isStutate, photo, oprateFlag);
							doConfirm.doConfirm(oprateFlag);
						}
					} else{
						if (doConfirm != null) {
							oprateFlag.put("whichOne", "cancel");
							doConfirm.doConfirm(oprateFlag);
						}
					}

				}
				popupWindow.dismiss();
			}

			// Same keys as the bt_ok helper, except that stuimage is not added.
			private void doMethod(String edu_id, boolean isCancer, String isStutate, String photo, Map<String, String> oprateFlag) {
				oprateFlag.put("whichOne", "ok");
				oprateFlag.put("edu_id", edu_id);
				oprateFlag.put("photo", photo);
				if (isCancer) {
					oprateFlag.put("isCancer", "0");
				} else {
					oprateFlag.put("isCancer", "1");
				}
				if ("yesbu".equals(isStutate)) {
					oprateFlag.put("isStutate", "1");
					oprateFlag.put("whichTwo", "yes");
				}
				if ("nobu".equals(isStutate)) {
					oprateFlag.put("isStutate", "0");
					oprateFlag.put("whichTwo", "no");
				}
			}
		});
		// Sends "cancel" with the photo only for a short press on a bound student; otherwise it
		// just closes.
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> oprateFlag = new HashMap<String, String>();
				if (!longClickFlag && boodate[0] && doConfirm != null) {
					oprateFlag.put("whichOne", "cancel");
					oprateFlag.put("photo", photo);
					doConfirm.doConfirm(oprateFlag);
				}
				popupWindow.dismiss();
			}
		});
		// Same rule as bt_cancel, for the second button row.
		bt_cancel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> oprateFlag = new HashMap<String, String>();
				if (!longClickFlag && boodate[0] && doConfirm != null) {
					oprateFlag.put("whichOne", "cancel");
					oprateFlag.put("photo", photo);
					doConfirm.doConfirm(oprateFlag);
				}
				popupWindow.dismiss();
			}
		});
		// A background tap closes the dialog without calling back.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/**
	 * Confirmation dialog whose sure button sends whichOne "ok" and closes; a background tap
	 * closes without a callback.
	 */
	public SupportPopupWindow getStudentLuangerPopupWindow(LayoutInflater inflater,final Do_Confirm_Do doConfirm,String info) {
		View view = inflater.inflate(R.layout.lay_confrim_luanger, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
		Button button = (Button)view.findViewById(R.id.btsure);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> oprateFlag = new HashMap<String, String>();
				if (doConfirm != null) {
					oprateFlag.put("whichOne", "ok");
					doConfirm.doConfirm(oprateFlag);
				}
				popupWindow.dismiss();
			}
		});
		// A null or empty info keeps the layout's own text.
		if(!TextUtils.isEmpty(info)){
			tv_info.setText(info);
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/* 弹出编辑框
	 */
	public SupportPopupWindow getStudentConfirmPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm) {
		// Reason-entry dialog: OK sends the typed text as "content" along with whichOne "ok", and
		// cancel sends "cancel".
		View view = inflater.inflate(R.layout.popup_student_confirm, null, true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		final EditText edittext = (EditText)view.findViewById(R.id.edittext);
		TextView tv_ok = (TextView) view.findViewById(R.id.bt_ok);
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = edittext.getText().toString();
				// Empty input keeps the dialog open and shows a toast asking for a reason; only
				// non-empty text reaches the callback.
				if(content != null && !"".equals(content)){
					Map<String, String> oprateFlag = new HashMap<String, String>();
					if (doConfirm != null) {
						oprateFlag.put("whichOne", "ok");
						oprateFlag.put("content", content);
						doConfirm.doConfirm(oprateFlag);
					}
					popupWindow.dismiss();
				}else{
					ToastUtils.showShort(inflater.getContext(),"请输入原因");
				}

			}
		});
		// Cancel always closes, calling back with "cancel" when a callback exists.
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> oprateFlag = new HashMap<String, String>();
				if (doConfirm != null) {
					oprateFlag.put("whichOne", "cancel");
					doConfirm.doConfirm(oprateFlag);
				}
				popupWindow.dismiss();
			}
		});
		// A background tap closes the dialog without calling back.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}
}
