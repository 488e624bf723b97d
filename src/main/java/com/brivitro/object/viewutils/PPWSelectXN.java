/*
 * Builds two full-screen popup lists, one of past school years and one of grades, both filled
 * later by RequestThread replies that arrive on one Handler. getMorePopupWindowXN requests the
 * current year. Its reply builds year rows from the semester and Appl's comma-separated grade
 * list, marks the first row, stores its year in Appl and broadcasts "ACTION_WANG". Picking a year
 * updates Appl, re-requests grades for that year, passes a filter map to the callback and closes.
 * getLimitPopupWindow requests grades, and its reply keeps at most one grade-7 and one grade-8
 * row. moreList and statusGread hold the per-row highlight flags that the adapters read.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 往年学年与年级选择弹窗
 */
public class PPWSelectXN {
	/**
	 * Assigned only by getLimitPopupWindow; the grade reply attaches its adapter only when this is
	 * non-null.
	 */
	private ListView list_grade;
	private ListView list_more;
	private int num;
	private Handler yhandler;
	private GreadAdapter greadAdapter;
	private DateAdapter dateAdapter;
	private String[] grade_lists;
	private SupportPopupWindow popupWindow;

	/**
	 * Each call returns a fresh object, so popups built from separate calls share no lists, flags
	 * or handler.
	 */
	public static PPWSelectXN getinstence() {
		return new PPWSelectXN();
	}

	/**
	 * Indexed by grade number minus one: grade "7" reads index 6, "7年级".
	 */
	private String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级",
			"7年级", "8年级", "9年级", "高1", "高2", "高3" };
	public Context context;
	LayoutInflater inflater;
	private Resources resources;

	private String tag = "PPWSelectXN";

	/**
	 * The what codes that RequestThread replies carry; the handler's switch routes on them.
	 */
	public final int REQUEST_YEAR = 102;
	public final int REQUEST_GREAD = 101;

	/**
	 * Uses the popupWindow field, which only getMorePopupWindowXN assigns, so that method must run
	 * first.
	 */
	public void show(View v) {
		popupWindow.showAsDropDown(v);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 往年学年选择弹窗,选中后按所选学年重新获取年级
	 * @param s_id  不为空时作为学校code提交
	 * @param code  区域code
	 */
	public SupportPopupWindow getMorePopupWindowXN(String class_teacher,
			LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			String s_id, String code) {
		View view = inflater.inflate(R.layout.popup_search_more_wangnian, null,
				true);
		popupWindow = new SupportPopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		context = inflater.getContext();
		this.inflater = inflater;
		resources = context.getResources();
		LogUtils.e("cccccccccccccccccc", class_teacher);
		// One map per popup, overwritten on every row tap and then handed to the callback.
		final Map<String, String> map = new HashMap<String, String>();
		// The reply is handled on the looper after this method returns, so list_more, looked up
		// below, is set by the time the year rows arrive.
		getYears();
		list_more = (ListView) view.findViewById(R.id.list_more);
		list_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adp, View itemView, int position,
					long l) {
				// Moves the highlight to the tapped row; position must be below moreList's size,
				// which the year reply fills with three flags.
				setFalse(moreList, position);
				Map<String, String> map2 = (Map<String, String>) adp
						.getAdapter().getItem(position);
				num = Appl.getAppIns().getNum();
				String keyValue = map2.get("key_value");
				String od_year = map2.get("yearValue");
				String od_years = map2.get("od_years");
				// Rows built by the year reply carry an empty yearValue, so the year that reaches
				// the grade request is od_years, the first year of the span.
				Appl.getAppIns().setOd_year(od_year);
				String isSelected = map2.get("isSelected");
				// Status filters are cleared to empty strings on every pick, together with the new
				// year values.
				map.put("status", "");
				map.put("zt_status", "");
				map.put("complete_status", "");
				map.put("od_year", od_year);
				map.put("od_years", od_years);
				Appl.getAppIns().setNum(2);
				// Grades are requested before the callback and dismissal; the reply later updates
				// statusGread, odYear and Appl's mo grade, and list_grade only if a grade popup
				// exists.
				getGrade(od_years, s_id, code);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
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

	/**
	 * Highlight flags for year rows, read by DateAdapter.getView; setFalse leaves a single true
	 * entry.
	 */
	private List<Boolean> moreList = new ArrayList<Boolean>();

	/**
	 * Year sent by getLimitPopupWindow. Each grade reply overwrites it with Appl's od_year, and
	 * each year reply overwrites it with the first row's od_years.
	 */
	private String odYear = "2015";
	/**
	 * Highlight flags for grade rows, read by GreadAdapter.getView.
	 */
	private List<Boolean> statusGread = new ArrayList<Boolean>();

	public SupportPopupWindow getLimitPopupWindow(LayoutInflater inflater,
			final Do_Confirm_Do doConfirm, String s_id, String code) {
		View view = inflater.inflate(R.layout.popup_search_more_wangnian, null,
				true);
		// A local window, not the field, so show() and showAtLocation never reach it; callers show
		// the returned object.
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		context = inflater.getContext();
		this.inflater = inflater;
		resources = context.getResources();
		// The reply is handled on the looper after this method returns, so list_grade, assigned
		// below, is non-null when the adapter arrives.
		getGrade(odYear, s_id, code);
		list_grade = (ListView) view.findViewById(R.id.list_more);
		list_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adp, View itemView, int position,
					long id) {
				JSONObject gradeJson = (JSONObject) adp.getAdapter().getItem(
						position);
				setFalse(statusGread, position);
				String od_year = Appl.getAppIns().getOd_year();
				// Rows from the grade reply always carry is_all "1", so they report the c_grade
				// string; an is_all of "0" reports an empty JSONObject instead.
				if ("0".equalsIgnoreCase(gradeJson.optString("is_all"))) {
					doConfirm.doConfirm(new JSONObject());
				} else {
					String gread = ((JSONObject) adp.getAdapter().getItem(
							position)).optString("c_grade");
					doConfirm.doConfirm(gread);
				}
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

	/**
	 * Clears every flag, then sets index p. A null list is skipped, and a p past the end throws
	 * IndexOutOfBoundsException.
	 */
	private void setFalse(List<Boolean> listData, int p) {
		if (listData != null) {
			for (int i = 0; i < listData.size(); i++) {
				listData.set(i, false);
			}
			listData.set(p, true);
		}
	}

	private PPWSelectXN() {
		// The no-argument Handler binds to the looper of the thread that constructs this object,
		// so both replies are handled there.
		yhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String strJson = (String) msg.obj;
				Appl appIns = Appl.getAppIns();
				switch (msg.what) {
				case REQUEST_GREAD:
					try {
						// 默认选中第一个年级,列表只保留7年级和8年级
						JSONArray grade_array = new JSONArray(strJson);
						odYear = Appl.getAppIns().getOd_year();
						// Flags are sized from the raw reply, not the filtered rows. A reply of
						// grades 7, 7, 8, 9 gives four flags with the first set, two rows {7,"1"}
						// and {8,"1"}, and mo grade "7".
						statusGread.clear();
						for (int i = 0; i < grade_array.length(); i++) {
							statusGread.add(false);
						}
						if (statusGread.size() > 0) {
							statusGread.set(0, true);
						}
						JSONArray array = new JSONArray();
						JSONObject year = new JSONObject();
						List<String> gread7 = new ArrayList<String>();
						List<String> gread8 = new ArrayList<String>();
						// Only grades "7" and "8" are collected, and only the first of each
						// becomes a row, so the list holds at most two rows with grade 7 first.
						for (int i = 0; i < grade_array.length(); i++) {
							year = (JSONObject) grade_array.opt(i);
							String gread = year.optString("c_grade");
							if (gread.equals("7")) {
								gread7.add(gread);
							} else if (gread.equals("8")) {
								gread8.add(gread);
							}
						}
						if (gread7.size() != 0) {
							JSONObject jsonObject0 = new JSONObject();
							jsonObject0.put("c_grade", gread7.get(0));
							jsonObject0.put("is_all", "1");
							array.put(jsonObject0);
						}
						if (gread8.size() != 0) {
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("c_grade", gread8.get(0));
							jsonObject1.put("is_all", "1");
							array.put(jsonObject1);
						}
						// opt(0) is null when no grade 7 or 8 came back; Appl's mo grade is then
						// left unchanged.
						JSONObject opt = (JSONObject) array.opt(0);
						if (opt != null) {
							String gread = opt.optString("c_grade");
							appIns.setMoGrade(gread);
						}
						greadAdapter = new GreadAdapter(array, inflater);
						if (list_grade != null) {
							list_grade.setAdapter(greadAdapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case REQUEST_YEAR:
					// Parsing proceeds only when CheckJsonDate.checkJson returns false.
					if (!CheckJsonDate.checkJson(context, strJson)) {
						try {
							// 获取年份数据
							JSONObject yearJson = new JSONObject(strJson);
							try {
								String semester = yearJson.optString("semester");
								// The year is the first four characters of semester; a shorter
								// string or a non-number throws, and the inner catch only logs.
								String year_semester = semester.substring(0, 4);
								List<Map<String, String>> yearLists = new ArrayList<Map<String, String>>();
								int year = Integer.parseInt(year_semester);
								String c_grade = "7";
								int i = Integer.parseInt(c_grade);
								// years is 7 - 6 = 1, so the loop below runs once, with k = 0.
								int years = i - 6;
								yearLists.clear();
								// 初始化年级数据
								String a_grade_list = Appl.getAppIns()
										.getGrade_list();
								// An empty grade list in Appl leaves grade_lists at its previous
								// value.
								if (!TextUtils.isEmpty(a_grade_list)) {
									grade_lists = a_grade_list.split("[,]");
								}
								// With a semester starting 2016, two grades give one row
								// "2015~2016学年" (od_years 2015). Three grades give that row plus
								// "2014~2015学年" (od_years 2014). Any other count gives no rows, so
								// yearLists.get(0) below throws into the inner catch.
								for (int k = 0; k < years; k++) {
									if (grade_lists.length == 2) {
										Map<String, String> gradeMap1 = new HashMap<String, String>();
										gradeMap1.put("yearKey", year - k - 1
												+ "~" + (year - k) + "学年");
										gradeMap1.put("yearValue", "");
										gradeMap1.put("od_years", (year - k - 1)
												+ "");
										yearLists.add(gradeMap1);
									}
									if (grade_lists.length == 3) {
										Map<String, String> gradeMap2 = new HashMap<String, String>();
										gradeMap2.put("yearKey", year - k - 1
												+ "~" + (year - k) + "学年");
										gradeMap2.put("yearValue", "");
										gradeMap2.put("od_years", (year - k - 1)
												+ "");
										yearLists.add(gradeMap2);
										Map<String, String> gradeMap3 = new HashMap<String, String>();
										gradeMap3.put("yearKey", year - k - 2
												+ "~" + (year - k - 1) + "学年");
										gradeMap3.put("yearValue", "");
										gradeMap3.put("od_years", (year - k - 2)
												+ "");
										yearLists.add(gradeMap3);
									}

								}
								// Three flags are added whenever any row exists, which covers both
								// possible row counts; the first is then marked selected.
								moreList.clear();
								if (yearLists.size() > 0) {
									for (int j = 0; j < 3; j++) {
										moreList.add(j, false);
									}
								}
								if (moreList.size() > 0)
									moreList.set(0, true);
								odYear = yearLists.get(0).get("od_years");
								appIns.setMoWangNian(odYear);

								// A local adapter, so the dateAdapter field stays unset.
								DateAdapter dateAdapter = new DateAdapter(yearLists,
										inflater);
								list_more.setAdapter(dateAdapter);
								// Sent only after the list is filled and Appl.setMoWangNian has
								// stored the first row's year.
								Intent mIntent = new Intent("ACTION_WANG");
								LogUtils.e("发送广播", "发送广播");
								context.sendBroadcast(mIntent);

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

	/**
	 * The reply arrives on yhandler as REQUEST_YEAR.
	 */
	public void getYears() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		new RequestThread(yhandler, "School.getCurrentYear", REQUEST_YEAR,// 后台接口名称
				partmers);
	}

	/**
	 * s_code starts as Appl's value and is replaced by s_id when s_id is non-empty, which also
	 * adds a_region. a_account is sent only when a_type is "2". The reply arrives as
	 * REQUEST_GREAD.
	 */
	public void getGrade(String year_semester, String s_id, String code) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		Appl appl = Appl.getAppIns();
		partmers.put("args[a_type]", appl.getA_type());
		if (appl.getA_type().equals("2")) {
			partmers.put("args[a_account]", Appl.getAppIns().getA_account());
		}
		partmers.put("args[hl_client]", "3");
		partmers.put("args[is_page]", "9");
		partmers.put("args[s_code]", appl.getS_code());
		partmers.put("args[year]", year_semester);
		if (!TextUtils.isEmpty(s_id)) {
			partmers.put("args[s_code]", s_id);
			partmers.put("args[a_region]", code);
		}
		new RequestThread(yhandler, "ClassLog.classLists", REQUEST_GREAD,
				partmers);
	}

	/**
	 * Year rows, highlighted from moreList by position; the od_year set through setEt_region_value
	 * does not affect colour.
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
			if (moreList.get(position)) {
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

	/**
	 * Grade rows backed by a JSONArray; a null array is replaced by an empty one.
	 */
	class GreadAdapter extends BaseAdapter {
		private JSONArray date;
		boolean isEnableDelete = false;
		private LayoutInflater inflater;

		public GreadAdapter(JSONArray date, LayoutInflater inflater) {
			this.date = date;
			this.inflater = inflater;
			if (date == null) {
				this.date = new JSONArray();
			}
		}

		@Override
		public int getCount() {
			return date.length();
		}

		/**
		 * An index past the end raises JSONException, and an empty JSONObject is returned after
		 * the stack trace.
		 */
		@Override
		public JSONObject getItem(int position) {
			JSONObject object = null;
			try {
				object = (JSONObject) date.get(position);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_region,
						null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String grade = getItem(position).optString("c_grade");
			// c_grade must be 1 to 12 to index gradname; for example "8" maps to index 7, "8年级".
			int c_grade = Integer.parseInt(grade);
			getItem(position).optString("is_all");
			String name = gradname[c_grade - 1];
			holder.tv_value.setText(name);
			// statusGread is sized to the raw reply, which is never shorter than the filtered
			// rows, so every position has a flag.
			if (statusGread.get(position)) {
				holder.tv_value.setTextColor(resources
						.getColor(R.color.red_c4));
			} else {
				holder.tv_value.setTextColor(resources
						.getColor(R.color.gray_65));
			}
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
