/*
 * Builds a full-screen popup listing school years derived from the server's current semester,
 * highlighting the row that matches a chosen year. getYearPopupWindow inflates the list and
 * requests the current year through RequestThread. The Handler then builds the rows and attaches a
 * new DateAdapter. notifDate records the year to highlight, pushes it to the adapter, and
 * re-requests when there are no rows yet. Tapping a row passes that row's map to the callback and
 * closes the popup.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.SupportPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PPWSelectYear {
	ListView listView;
	String od_year;
	public Context context;
	LayoutInflater inflater;
	private DateAdapter dateAdapter;
	private SupportPopupWindow popupWindow;
	private Handler handler;
	private String tag = "PPWSelectYear";
	public final int REQUEST_YEAR = 102;

	/**
	 * Each call returns a fresh object with its own handler and adapter.
	 */
	public static PPWSelectYear getinstence() {
		return new PPWSelectYear();
	}

	/**
	 * Needs getYearPopupWindow first, since that assigns popupWindow.
	 */
	public void show(View v) {
		popupWindow.showAsDropDown(v);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Stores the year to highlight and pushes it to an existing adapter. With no adapter or no
	 * rows it requests again, and the adapter built from that reply starts with no year set, so
	 * nothing is highlighted until notifDate runs once more.
	 */
	public void notifDate(String od_year) {
		this.od_year = od_year;
		if (dateAdapter != null) {
			dateAdapter.setEt_region_value(od_year);
		}
		if (dateAdapter == null || dateAdapter.getCount() == 0) {
			getYears();
		}
	}
	public SupportPopupWindow getYearPopupWindow(LayoutInflater inflater,
			final Do_Confirm_Do doConfirm) {
		View view = inflater.inflate(R.layout.popou_select_year, null, true);
		popupWindow = new SupportPopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		context = inflater.getContext();
		this.inflater = inflater;
		listView = (ListView) view.findViewById(R.id.lv_content);
		// The reply is handled on the looper after this method returns, so listView is set by
		// then.
		getYears();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				// The map holds yearKey, the label, and yearValue, the span's first year.
				Map<String, String> mapItem = (Map<String, String>) parent
						.getAdapter().getItem(position);
				doConfirm.doConfirm(mapItem);
				popupWindow.dismiss();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	private PPWSelectYear() {
		// The no-argument Handler binds to the looper of the constructing thread.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String strJson = (String) msg.obj;
				switch (msg.what) {
				case REQUEST_YEAR:
					if (!CheckJsonDate.checkJson(context, strJson)) {
						try {
							JSONObject yearJson = new JSONObject(strJson);
							try {
								String semester = yearJson.optString("semester");
								// For a semester starting 2016, year is 2016 and years = 7 - 6 =
								// 1, so a single row "2016~2017学年" with yearValue "2016" is built.
								String year_semester = semester.substring(0, 4);
								List<Map<String, String>> yearLists = new ArrayList<Map<String, String>>();
								int year = Integer.parseInt(year_semester);
								String c_grade = "7";
								int i = Integer.parseInt(c_grade);
								int years = i - 6;
								yearLists.clear();
								for (int k = 0; k < years; k++) { 
									Map<String, String> gradeMap = new HashMap<String, String>();
									gradeMap.put("yearKey",
											year - k + "~" + (year - k + 1)
													+ "学年");
									gradeMap.put("yearValue", (year - k) + "");
									yearLists.add(gradeMap);
								}
								// Replaces the field so that notifDate reaches the newest adapter.
								dateAdapter = new DateAdapter(yearLists, inflater);
								listView.setAdapter(dateAdapter);
							} catch (Exception e) {
								LogUtils.e("PPWSelectYear", "学年异常...");
							}
						} catch (Exception e) {
							LogUtils.e(tag, "年度解析异常...");
						}
					}
					break;
				}
			}
		};
	}

	public void getYears() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		new RequestThread(handler, "School.getCurrentYear", REQUEST_YEAR,// 后台接口名称
				partmers);
	}

	/**
	 * Year rows whose highlight compares each row's yearValue with od_year.
	 */
	class DateAdapter extends BaseAdapter {
		private List<Map<String, String>> date;
		private String od_year;
		boolean isEnableDelete = false;
		private LayoutInflater inflater;

		public DateAdapter(List<Map<String, String>> date,
				LayoutInflater inflater) {
			this.date = date;
			this.inflater = inflater;
		}

		public void setEt_region_value(String od_year) {
			this.od_year = od_year;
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_region,
						null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String year = getItem(position).get("yearValue");
			// od_year starts null, and equals(null) is false, so no row turns red until
			// setEt_region_value runs.
			if (year.equals(od_year)) {
				holder.tv_value.setTextColor(context.getResources().getColor(
						R.color.red_c4));
			} else {
				holder.tv_value.setTextColor(context.getResources().getColor(
						R.color.black_22));
			}
			holder.tv_value.setText(getItem(position).get("yearKey"));
			return convertView;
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
