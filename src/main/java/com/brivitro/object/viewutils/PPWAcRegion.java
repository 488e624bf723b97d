/*
 * Builds full-screen list popups whose rows are maps, shows each map's "key" value as the label
 * and hands the tapped map to a Do_Confirm_Do callback. getRegionPopupWindow and getYuYueRenShu
 * build the same kind of popup into separate window fields. They share one dateAdapter field, one
 * listStatus list and context, so the later call replaces the adapter that notifDate updates.
 * show, showAtLocation and showAsDropDown act only on the window from getRegionPopupWindow. A row
 * tap highlights the row, reports it and dismisses; a tap reaching the root view dismisses without
 * reporting.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.SupportPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PPWAcRegion {
	SupportPopupWindow popupWindow;
	private SupportPopupWindow popupWindows;
	public Context context;
	private DateAdapter dateAdapter;
	String et_region_value;
	/**
	 * Selection flags by row position, read by DateAdapter.getView; the list must hold at least as
	 * many entries as the adapter has rows.
	 */
	ArrayList<Boolean> listStatus = new ArrayList<>();

	private PPWAcRegion() {
	}

	public static PPWAcRegion getinstence() {
		PPWAcRegion pPWAcType = new PPWAcRegion();

		return pPWAcType;
	}

	/**
	 * getRegionPopupWindow must run first; popupWindow stays null otherwise.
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

	/**
	 * Before any builder has run, dateAdapter is null and only the field is set; afterwards the
	 * adapter gets the value and redraws.
	 */
	public void notifDate(String et_region_value) {
		this.et_region_value = et_region_value;
		if (dateAdapter != null) {
			dateAdapter.setEt_region_value(et_region_value);
		}

	}

	public SupportPopupWindow getRegionPopupWindow(final LayoutInflater inflater, final Do_Confirm_Do doConfirm,
	                                               final List<Map<String, String>> dateList) {
		final View view = inflater.inflate(R.layout.popup_search_do_main, null, true);
		popupWindow = new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		context = inflater.getContext();
		// Appends one false flag per row to whatever listStatus already holds.
		for (int i = 0; i < dateList.size(); i++) {
			listStatus.add(false);
		}
		ListView listView = (ListView) view.findViewById(R.id.lv_air);
		dateAdapter = new DateAdapter(dateList, inflater);
		listView.setAdapter(dateAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears the flags for every adapter row, then marks the tapped one. With 3 rows,
				// tapping row 1 gives [false, true, false] in the first three entries.
				for (int i = 0; i < dateAdapter.getCount(); i++) {
					listStatus.set(i, false);
				}
				listStatus.set(position, true);
				dateAdapter.notifyDataSetChanged();

				// The adapter's getItem returns the row's map, which goes to the callback whole.
				Map<String, String> itemMap = (Map<String, String>) parent.getAdapter().getItem(position);
				if (doConfirm != null) {
					doConfirm.doConfirm(itemMap);
				}
				popupWindow.dismiss();
			}
		});
		// Taps that reach the root view close the popup without calling doConfirm.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	/**
	 * Same popup as getRegionPopupWindow, but stored in popupWindows, so the show methods do not
	 * reach it and callers show it through the returned window.
	 */
	public SupportPopupWindow getYuYueRenShu(final LayoutInflater inflater, final Do_Confirm_Do doConfirm,
	                                         final List<Map<String, String>> dateList) {
		final View view = inflater.inflate(R.layout.popup_search_do_main, null, true);
		popupWindows = new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindows.setBackgroundDrawable(new BitmapDrawable());
		popupWindows.setOutsideTouchable(false);
		context = inflater.getContext();
		for (int i = 0; i < dateList.size(); i++) {
			listStatus.add(false);
		}
		ListView listView = (ListView) view.findViewById(R.id.lv_air);
		dateAdapter = new DateAdapter(dateList, inflater);
		listView.setAdapter(dateAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rebuilds listStatus to exactly the adapter's row count before marking the tapped
				// row, so its size always matches the current list.
				listStatus.clear();
				for (int i = 0; i < dateAdapter.getCount(); i++) {
					listStatus.add(false);
				}
				listStatus.set(position, true);
				dateAdapter.notifyDataSetChanged();

				Map<String, String> itemMap = (Map<String, String>) parent.getAdapter().getItem(position);
				if (doConfirm != null) {
					doConfirm.doConfirm(itemMap);
				}
				popupWindows.dismiss();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindows.dismiss();
			}
		});

		return popupWindows;
	}

	/**
	 * Adapter over the caller's list of maps; it takes selection from the outer listStatus instead
	 * of holding its own.
	 */
	class DateAdapter extends BaseAdapter {
		boolean isEnableDelete = false;
		private List<Map<String, String>> date;
		private LayoutInflater inflater;
		private String et_region_value;

		public DateAdapter(List<Map<String, String>> date, LayoutInflater inflater) {
			this.date = date;
			this.inflater = inflater;
		}

		/**
		 * Stores the value and forces every visible row to redraw.
		 */
		public void setEt_region_value(String et_region_value) {
			this.et_region_value = et_region_value;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return date.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return date.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_popou_domain, null);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_name);
			// A map without a "key" entry yields null, which the TextView shows as empty text.
			final String strPlace = getItem(position).get("key");
			tv_content.setText(strPlace);
			LinearLayout ll_body = (LinearLayout) view.findViewById(R.id.ll_body);
			int blue_1A = inflater.getContext().getResources().getColor(R.color.blue_1A);
			int black_22 = inflater.getContext().getResources().getColor(R.color.black_22);

			// The selected row gets the highlight background and blue text; every other row gets a
			// white background and dark text.
			if (listStatus.get(position)) {
				ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.gray_search_select));
				tv_content.setTextColor(blue_1A);
			} else {
				ll_body.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
				tv_content.setTextColor(black_22);
			}

			return view;
		}

		class ViewHolder {
			TextView tv_value;

			public ViewHolder(View view) {
				view.setTag(this);
				tv_value = (TextView) view.findViewById(R.id.tv_value);
			}
		}
	}
}
