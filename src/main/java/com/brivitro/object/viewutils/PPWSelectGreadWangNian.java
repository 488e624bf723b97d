/*
 * Builds full-screen popup filters for grade and class, school, region, course type or status, and
 * school year, and reports each pick through Do_Confirm_Do. Each popup getter stores the inflater,
 * context and resources, then sends a request through RequestThread. The reply reaches one of two
 * Handlers: handler switches on the request code to fill the grade, class, school or region list,
 * and yhandler builds the year list. Parallel Boolean lists record the one selected row of each
 * list; setFalse updates them on a tap and the adapters read them to colour rows. show and
 * showAtLocation use the popupWindow field, which only getMorePopupWindowXN assigns, so it must be
 * called first.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class PPWSelectGreadWangNian {
	/**
	 * Request codes matched in handler's switch. REQUEST_CLASS and REQUEST_YEAR share a value, but
	 * getYears routes year replies to yhandler, so in handler the value always means a class list.
	 */
	public final int REQUEST_CLASS = 102;
	public final int REQUEST_GREAD = 101;
	public final int REQUEST_YEAR = 102;
	public final int SCHOOL_LIST = 106;
	/**
	 * Request code for the region list sent by sendQuXianList and handled in handler.
	 */
	private final int REQUEST_LISTS = 350;
	private TextView nd, zt, kclx;
	private String[] grade1, c_type1, c_type, grade, grade_lists;
	private int intc_year, intc_year1;
	private Resources resources;

	Map<String, String> zts_map = null;
	Map<String, String> kclx_map = null;
	ArrayList<Map<String, String>> kclx_list = new ArrayList<Map<String, String>>();

	LayoutInflater inflater;
	ListView list_grade, list_clazz;
	private String odYear;
	private GreadAdapter greadAdapter;
	private ClassAdapter classAdapter;
	/**
	 * Selection flags for the school list (booleanList) and the region list (booleanquxian),
	 * indexed by row and read by their adapters.
	 */
	List<Boolean> booleanList = new ArrayList<Boolean>();
	List<Boolean> booleanquxian = new ArrayList<Boolean>();
	private String allclass;

	private String tag = "PPWSelectGread"; // TAG
	private int num = 3;
	private int intOdyear;

	/**
	 * Labels looked up by grade number minus one. For example, grade 7 reads gradname[6], which is
	 * "7年级".
	 */
	private String[] gradname = new String[] { "1年级", "2年级", "3年级", "4年级", "5年级",
			"6年级", "7年级", "8年级", "9年级", "高1", "高2", "高3" };

	/**
	 * One flag per grade row. It is rebuilt on each grade reply with row 0 (the "全部" entry)
	 * selected.
	 */
	private List<Boolean> statusGread = new ArrayList<Boolean>();

	/** 保存班级状态的List */
	private List<Boolean> statusClass = new ArrayList<Boolean>();

	public Context context;
	/**
	 * Selection flags shared by the course-type, status and year lists. Whichever list is shown
	 * reads it by row index.
	 */
	private List<Boolean> moreList = new ArrayList<Boolean>();

	private ListView list_more;

	private boolean isFrist = true;

	/**
	 * Receives the grade, class, school and region replies, switching on msg.what. Each case
	 * replaces its list's adapter.
	 */
	private Handler handler;

	/**
	 * Callers get instances only through getinstence. The constructor only builds the two Handlers
	 * and starts no request.
	 */
	private PPWSelectGreadWangNian() {

		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				String strJson = (String) msg.obj;
				// When CheckJsonDate.checkJson returns true, the reply is dropped before any case
				// runs.
				if (CheckJsonDate.checkJson(context, strJson))
					return;
				switch (msg.what) {
				// 年级列表
				case REQUEST_GREAD:
					// Reads the account's grade and year settings from Appl into fields, then
					// builds the grade rows. The rows are a fixed "全部" entry (c_grade "-0", is_all
					// "0") followed by at most one entry each for grade 7 and grade 8, and only if
					// they appear in the reply. For example, a reply with grades 7, 7 and 9 gives
					// two rows: 全部 and 7年级.
					try {
						JSONArray grade_array = new JSONArray(strJson);
						Appl appl = Appl.getAppIns();
						// Throws NumberFormatException if Appl's year is not numeric. Only
						// JSONException is caught here, so that error leaves this method.
						intOdyear = Integer.parseInt(appl.getYear());

						// Multi-character settings are split on commas. A single-character grade
						// becomes a one-element array, and a single-character c_type is left
						// unset.
						if (Appl.getAppIns().getC_type().length() > 1) {
							c_type = Appl.getAppIns().getC_type()
									.split("[,]");
						}
						String c_year = Appl.getAppIns().getC_year();
						if (!TextUtils.isEmpty(c_year)) {
							intc_year = Integer.parseInt(c_year);
						}

						if (appl.getGrade().length() > 1) {
							grade = appl.getGrade().split("[,]");
						} else if (appl.getGrade().length() == 1) {
							grade = new String[] { appl.getGrade() };
						}
						if (appl.getC_type1().length() > 1) {
							c_type1 = appl.getC_type1().split("[,]");
						}
						String c_year1 = Appl.getAppIns().getC_year1();
						if (!TextUtils.isEmpty(c_year1)) {
							intc_year1 = Integer.parseInt(Appl.getAppIns()
									.getC_year1());
						}
						if (appl.getGrade1().length() > 1) {
							grade1 = appl.getGrade1().split("[,]");
						} else if (appl.getGrade1().length() == 1) {
							grade1 = new String[] { appl.getGrade1() };
						}
						Appl.getAppIns().getGrade_list().split("[,]");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("c_grade", "-0");
						jsonObject.put("is_all", "0");
						JSONArray array = new JSONArray();
						array.put(jsonObject);
						odYear = Appl.getAppIns().getOd_year();
						List<String> grade7 = new ArrayList<String>();
						List<String> grade8 = new ArrayList<String>();
						// Grades other than 7 and 8 are ignored. Duplicates collapse because only
						// the first match of each is used.
						for (int i = 0; i < grade_array.length(); i++) {
							JSONObject object2 = (JSONObject) grade_array
									.opt(i);
							String grade = object2.optString("c_grade");
							if (grade.equals("7")) {
								grade7.add(grade);
							} else if (grade.equals("8")) {
								grade8.add(grade);
							}
						}
						if (grade7.size() != 0) {
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("c_grade", grade7.get(0));
							jsonObject1.put("is_all", "1");
							array.put(jsonObject1);
						}
						if (grade8.size() != 0) {
							JSONObject jsonObject1 = new JSONObject();
							jsonObject1.put("c_grade", grade8.get(0));
							jsonObject1.put("is_all", "1");
							array.put(jsonObject1);
						}
						statusGread.clear(); // 清除原来的状态
						// Sizes statusGread to the built rows and selects row 0, so "全部" starts
						// highlighted.
						if (statusClass != null) {
							for (int i = 0; i < array.length(); i++) {
								statusGread.add(false);
							}
							if (statusGread.size() > 0) {
								statusGread.set(0, true);
							}
						}
						greadAdapter = new GreadAdapter(array, inflater);
						allclass = "";
						// Loads classes for the year across all grades, matching the "全部" row that
						// starts selected.
						getClazz(intOdyear + "", "");
						list_grade.setAdapter(greadAdapter);
						// On the first load with more than one grade returned, the same all-grades
						// class request is sent again.
						if (isFrist) {// 第一次 如果有年级
							if (grade_array.length() > 1) {
								allclass = "";
								getClazz(intOdyear + "", "");
							}
						}
					} catch (JSONException e) {
						LogUtils.e(tag, "获取不到年级列表");
					}
					break;
				// 班级列表
				case REQUEST_CLASS:
					try {
						// The class reply is ordered by CheckJsonDate.sortJsonArrayByDate on
						// c_title before being handed to ClassAdapter, which sorts it again.
						// statusClass is reset to all false, so no class is highlighted.
						JSONArray jsonObject = new JSONArray(strJson);
						Log.i("asd", "班级列表" + jsonObject.toString());
						JSONArray classList = CheckJsonDate
								.sortJsonArrayByDate(jsonObject, "c_title");
						statusClass.clear(); // 清除原来的状态
						if (classList != null) {
							for (int i = 0; i < classList.length(); i++) {
								statusClass.add(false);
							}
						}
						classAdapter = new ClassAdapter(classList, inflater);
						list_clazz.setAdapter(classAdapter);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case SCHOOL_LIST:

					try {
						JSONObject greadList = new JSONObject(strJson);
						JSONArray array = greadList.optJSONArray("list");
						// 获取学校数组
						if (array != null) {
							// For a new list this adds length+1 false flags and then inserts true
							// at the front. For example, three schools give [true, false, false,
							// false, false], which covers the four adapter rows (row 0 is "全部").
							// The list is not cleared between replies.
							for (int i = 0; i < array.length() + 1; i++) {
								booleanList.add(i, false);
							}
							booleanList.add(0, true);
							adapter = new PPwSchoolListAdapter(array, context);
							list_school.setAdapter(adapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case REQUEST_LISTS:

					try {
						JSONArray array = new JSONArray(strJson);
						if (array != null) {
							for (int i = 0; i < array.length() + 1; i++) {
								booleanquxian.add(i, false);
							}
							booleanquxian.add(0, true);
						}
						if (array != null) {

							// The first region's code and sort are stored in Appl as the default,
							// matching row 0, which booleanquxian marks as selected.
							JSONObject object = (JSONObject) array.opt(0);
							Appl appl = Appl.getAppIns();
							String code = object.optString("code");
							String sort = object.optString("sort");
							appl.setSort(sort);
							appl.setCode(code);
						}
						PPwQuXianListAdapter listAdapter = new PPwQuXianListAdapter(
								array, context);
						list_quxian.setAdapter(listAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		};
		// Handles only REQUEST_YEAR from getYears. It turns the current semester into one or two
		// school-year rows for list_more.
		yhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String strJson = (String) msg.obj;
				switch (msg.what) {
				case REQUEST_YEAR:
					if (CheckJsonDate.checkJson(context, strJson))
						return;
					try {
						JSONObject object = new JSONObject(strJson);
						try {
							String semester = object.optString("semester");
							// The first four characters of semester are taken as the year S. If
							// semester is shorter or non-numeric, the inner catch logs and no list
							// is set.
							String substring_semester = semester.substring(0,
									4);
							ArrayList<Map<String, String>> years = new ArrayList<Map<String, String>>();
							int Semester = Integer.parseInt(substring_semester);
							String od_grade = "7";
							int grade = Integer.parseInt(od_grade);
							grade = grade - 6;
							years.clear();
							String grade_list = Appl.getAppIns().getGrade_list();
							if (!TextUtils.isEmpty(grade_list)) {
								grade_lists = grade_list.split("[,]");
							}
							for (int i = 0; i < 1; i++) {
								// The number of comma-separated grade_list entries decides the
								// rows. Two entries give one row, "(S-1)~S学年". Three entries add
								// "(S-2)~(S-1)学年". For example, S = 2016 with three entries gives
								// 2015~2016学年 (od_years 2015) and 2014~2015学年 (od_years 2014). Any
								// other count gives no rows.
								if (grade_lists.length == 2) {
									Map<String, String> map1 = new HashMap<String, String>();
									map1.put("yearKey", (Semester - 1) + "~"
											+ Semester + "学年");
									map1.put("yearValue", "");
									map1.put("od_years", "" + (Semester - 1));

									years.add(map1);
								}
								if (grade_lists.length == 3) {
									Map<String, String> map1 = new HashMap<String, String>();
									map1.put("yearKey", (Semester - 1) + "~"
											+ Semester + "学年");
									map1.put("yearValue", "");
									map1.put("od_years", "" + (Semester - 1));

									years.add(map1);
									Map<String, String> map2 = new HashMap<String, String>();
									map2.put("yearKey", (Semester - 2) + "~"
											+ (Semester - 1) + "学年");
									map2.put("yearValue", "");
									map2.put("od_years", "" + (Semester - 2));

									years.add(map2);
								}
							}
							moreList.clear(); // 清空列表
							if (years.size() > 0) {
								// Three flags are created whenever any year row exists. Appl's num
								// then selects a row: 3 selects row 0, 2 selects row 1, and any
								// other value selects row 0.
								for (int i = 0; i < 3; i++) {
									moreList.add(i, false);
								}
							}
							int num1 = Appl.getAppIns().getNum();
							if (num1 == 3) {
								moreList.set(0, true);
							} else if (num1 == 2) {
								moreList.set(1, true);
							} else {
								if (moreList.size() > 0) {
									moreList.set(0, true);
								}
							}
							dateAdapter = new DateAdapter(years, inflater);
							list_more.setAdapter(dateAdapter);

						} catch (Exception e) {
							LogUtils.e("PPWSelectYear", "学年异常...");
						}
					} catch (Exception e) {
						LogUtils.e(tag, "年度解析异常...");
					}

					break;
				}
			}
		};
	}

	/**
	 * Returns a new instance on every call, so popups obtained from different calls share no
	 * selection state.
	 */
	public static PPWSelectGreadWangNian getinstence() {
		return new PPWSelectGreadWangNian();
	}

	/**
	 * Depends on popupWindow having been set by getMorePopupWindowXN.
	 */
	public void show(View v) {
		popupWindow.showAsDropDown(v);
	}

	public void showAtLocation(View parent, int Gravity, int x, int y) {
		popupWindow.showAtLocation(parent, Gravity, x, y);
	}

	private ListView list_school;

	private PPwSchoolListAdapter adapter;

	/** 选择班级的弹窗 */
	public SupportPopupWindow getLimitPopupWindow(final LayoutInflater inflater,
			final Do_Confirm_Do doConfirm) {
		// 一个自定义的布局，作为显示的内容

		final View view = inflater.inflate(R.layout.popup_search_grade_clazz,
				null, true);
		// The window fills its parent and takes focus (last argument true). Tapping the dimmed
		// root view dismisses it.
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置一个BitmapDrawable背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		// context, inflater and resources are stored before any request so the Handlers and
		// adapters can use them when replies arrive.
		context = inflater.getContext();
		this.inflater = inflater;
		resources = context.getResources();
		// With a known odYear, the grade request carries that year and grade "7". Otherwise it is
		// sent with both empty.
		if (!TextUtils.isEmpty(odYear)) {
			getGrade(odYear, "7");
		} else {
			getGrade("", "");
		}
		list_grade = (ListView) view.findViewById(R.id.list_grade);
		list_clazz = (ListView) view.findViewById(R.id.list_clazz);
		// 年级的listview
		list_grade.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				JSONObject itemGread = (JSONObject) arg0.getAdapter().getItem(
						arg2);
				setFalse(statusGread, arg2); // 更新年级列表
				greadAdapter.notifyDataSetChanged();
				String od_year = Appl.getAppIns().getOd_year();
				// The "全部" row clears the class list, reports an empty JSONObject, and then
				// reloads classes for Appl's od_year without a grade filter. Any other row loads
				// classes only for its c_grade.
				if ("0".equalsIgnoreCase(itemGread.optString("is_all"))) {
					classAdapter = new ClassAdapter(new JSONArray(), inflater);
					list_clazz.setAdapter(classAdapter);
					doConfirm.doConfirm(new JSONObject());
					// 选择"全部"时不限年级获取班级
					allclass = "";
					getClazz(od_year, "");

				} else {
					String cgrade = ((JSONObject) arg0.getAdapter()
							.getItem(arg2)).optString("c_grade");
					allclass = "c_grade";
					getClazz(od_year, cgrade);
				}
			}
		});
		// 班级的listview
		list_clazz.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				JSONObject item_class = (JSONObject) arg0.getAdapter().getItem(
						arg2);
				// The chosen class JSON goes to the caller before the highlight updates and the
				// popup closes.
				doConfirm.doConfirm(item_class);
				setFalse(statusClass, arg2); // 选中并更新状态
				classAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
			}

		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;

	}

	/**
	 * 获取学校
	 */
	public SupportPopupWindow getSchoolPopupWindow(
			final LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			String od_region, String sort) {
		// 一个自定义的布局，作为显示的内容
		final View view = inflater.inflate(R.layout.popup_school_list, null,
				true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置一个BitmapDrawable背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		context = inflater.getContext();

		// The school request is sent using od_region as the region and sort as the account sort.
		send2webCity(sort, od_region);
		this.inflater = inflater;
		resources = context.getResources();

		list_school = (ListView) view.findViewById(R.id.list_school);

		// One map is reused for every tap and passed to doConfirm, so the caller receives the same
		// object each time.
		final Map<String, String> map = new HashMap<String, String>();
		list_school.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row 0 is the adapter's "全部" slot and reports an empty s_title. Row n reports
				// school n-1, because PPwSchoolListAdapter.getItem indexes the JSON array
				// directly. For example, tapping row 2 reads getItem(1), the second school.
				if (arg2 == 0) {
					map.put("s_title", "");
					setFalse(booleanList, 0);
				} else {
					JSONObject object = (JSONObject) arg0.getAdapter().getItem(
							arg2 - 1);
					map.put("s_title", object.optString("s_title"));

					setFalse(booleanList, arg2);

				}

				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}

		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	/**
	 * 区县的筛选
	 */

	public SupportPopupWindow getQuXianPopupWindow(
			final LayoutInflater inflater, final Do_Confirm_Do doConfirm) {
		// 一个自定义的布局，作为显示的内容
		final View view = inflater.inflate(R.layout.popup_school_list, null,
				true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置一个BitmapDrawable背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		context = inflater.getContext();
		sendQuXianList();
		this.inflater = inflater;
		resources = context.getResources();

		// Reuses the school layout and its list id for regions. The tapped region is passed back
		// whole as a JSON string under "json".
		list_quxian = (ListView) view.findViewById(R.id.list_school);

		final Map<String, String> map = new HashMap<String, String>();
		list_quxian.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				JSONObject object = (JSONObject) arg0.getAdapter().getItem(
						arg2);
				map.put("json", object.toString());
				setFalse(booleanquxian, arg2);

				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}

		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	/**
	 * 学校list
	 */

	public void send2webCity(String sort, String code) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id()); // 教师id
		partmers.put("args[a_sort]", sort);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type()); // a_type
		partmers.put("args[region]", code);
		// Asks for up to 1000 schools in one page. The reply goes to handler's SCHOOL_LIST case.
		partmers.put("args[every_page_num]", "1000");
		new RequestThread(handler, "SocietyStat.school", SCHOOL_LIST,
				partmers);
	}

	/**
	 * 区县的list
	 */
	public void sendQuXianList() {

		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id()); // 教师id
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		// The reply goes to handler's REQUEST_LISTS case, which also stores the first region's
		// code and sort in Appl.
		new RequestThread(handler, "SocietyStat.total", REQUEST_LISTS,
				partmers);
	}

	/**
	 * Stores the year and pushes it to the year adapter. A year request is sent only when there is
	 * no year list yet or it is empty.
	 */
	public void notifDate(String od_year) {
		this.od_year = od_year;
		if (dateAdapter != null)
			dateAdapter.setEt_region_value(od_year);
		if (dateAdapter == null || dateAdapter.getCount() == 0) {
			getYears();
		}
	}

	/**
	 * 更多的分窗口
	 */
	public SupportPopupWindow getMorePopupWindow(String class_teacher,
			final LayoutInflater inflater, final Do_Confirm_Do doConfirm) {
		// 一个自定义的布局，作为显示的内容
		final View view = inflater.inflate(R.layout.popup_search_more, null,
				true);
		final SupportPopupWindow popupWindow = new SupportPopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置一个BitmapDrawable背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		context = inflater.getContext();
		this.inflater = inflater;
		resources = context.getResources();
		nd = (TextView) view.findViewById(R.id.nd);
		zt = (TextView) view.findViewById(R.id.zt);
		kclx = (TextView) view.findViewById(R.id.kclx);
		LogUtils.e("cccccccccccccccccc", class_teacher);
		// This popup opens on the course-type tab, and the year tab is hidden.
		kclx.setVisibility(View.VISIBLE);
		nd.setVisibility(View.GONE);
		final Map<String, String> map = new HashMap<String, String>();
		ArrayList<Map<String, String>> zts_list = new ArrayList<Map<String, String>>();
		// Status rows carry isSelected "0" and course-type rows carry "2" or "3". The tap handler
		// uses this marker to tell the two "全部" rows apart.
		for (int i = 0; i < zts.length; i++) {
			zts_map = new HashMap<String, String>();
			zts_map.put("key_name", zts[i]);
			zts_map.put("key_value", zts[i]);
			zts_map.put("isSelected", "0");
			zts_list.add(zts_map);
		}
		kclx_list = new ArrayList<Map<String, String>>();
		kclx_map = new HashMap<String, String>();
		kclx_map.put("key_name", "全部");
		kclx_map.put("key_value", "全部");
		kclx_map.put("isSelected", "2");
		kclx_list.add(kclx_map);
		kclx_map = new HashMap<String, String>();
		kclx_map.put("key_name", "自主");
		kclx_map.put("key_value", "自主");
		kclx_map.put("isSelected", "3");
		kclx_list.add(kclx_map);
		kclx_map = new HashMap<String, String>();
		kclx_map.put("key_name", "团体");
		kclx_map.put("key_value", "团体");
		kclx_map.put("isSelected", "3");
		kclx_list.add(kclx_map);
		final ListView list_more = (ListView) view.findViewById(R.id.list_more);
		kclx.setTextColor(context.getResources().getColor(R.color.red_c4));
		// 给布尔赋值设置默认第一个为true
		moreList.clear();
		// moreList is sized to zts (three), which matches the three course-type rows. The row
		// matching Appl's current type is highlighted: 团体 is row 2, 自主 is row 1, and anything else
		// is row 0.
		for (int i = 0; i < zts.length; i++) {
			moreList.add(false);
		}
		// 按当前类型设置默认选中项
		String Type = Appl.getAppIns().getType();
		if (Type.equals("团体")) {
			moreList.set(2, true);
		} else if (Type.equals("自主")) {
			moreList.set(1, true);
		} else {
			if (moreList.size() > 0) {
				moreList.set(0, true);
			}
		}
		moreAdapter = new MoreAdapter(kclx_list, inflater);
		list_more.setAdapter(moreAdapter);
		// 年度的设置默认值
		nd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nd.setTextColor(context.getResources().getColor(R.color.red_c4));
				zt.setTextColor(context.getResources().getColor(R.color.black_22));
				kclx.setTextColor(context.getResources().getColor(R.color.black_22));
				getYears();

			}
		});
		// 状态设置默认值
		zt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zt.setTextColor(context.getResources().getColor(R.color.red_c4));
				nd.setTextColor(context.getResources().getColor(R.color.black_22));
				kclx.setTextColor(context.getResources().getColor(R.color.black_22));
				moreList.clear();
				for (int i = 0; i < zts.length; i++) {
					moreList.add(false);
				}
				if (moreList.size() > 0) {
					moreList.set(0, true);
				}
				moreAdapter = new MoreAdapter(zts_list, inflater);
				list_more.setAdapter(moreAdapter);
			}
		});
		kclx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kclx.setTextColor(context.getResources().getColor(R.color.red_c4));
				zt.setTextColor(context.getResources().getColor(R.color.black_22));
				nd.setTextColor(context.getResources().getColor(R.color.black_22));
				moreList.clear();
				for (int i = 0; i < zts.length; i++) {
					moreList.add(false);
				}
				// 按当前类型设置默认选中项
				String Type = Appl.getAppIns().getType();
				if (Type.equals("团体")) {
					moreList.set(2, true);
				} else if (Type.equals("自主")) {
					moreList.set(1, true);
				} else {
					if (moreList.size() > 0) {
						moreList.set(0, true);
					}
				}
				moreAdapter = new MoreAdapter(kclx_list, inflater);
				list_more.setAdapter(moreAdapter);
			}
		});
		// listview点击事件
		list_more.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the tapped row's key_value, yearValue and isSelected, and fills the shared
				// map with the matching filter. Keys not put in a branch keep values from earlier
				// taps.
				setFalse(moreList, arg2);
				Map<String, String> itemValue = (Map<String, String>) arg0
						.getAdapter().getItem(arg2);
				num = Appl.getAppIns().getNum();
				String value = itemValue.get("key_value");
				String od_year = itemValue.get("yearValue");
				od_years = itemValue.get("od_years");
				String isSelected = itemValue.get("isSelected");
				if (!TextUtils.isEmpty(value)) {

					// "全部" on the course-type tab clears every filter and stores the type 全部 in
					// Appl.
					if ("全部".equals(value)&&"2".equals(isSelected)) {
						map.put("status", "");
						map.put("zt_status", "");
						map.put("complete_status", "");
						if (num == 2) {
							map.put("od_year", "");

						} else {
							map.put("od_year", "");
						}
						map.put("o_type", "");
						Appl.getAppIns().setType("全部");
						if (doConfirm != null) {
							doConfirm.doConfirm(map);
						}
						popupWindow.dismiss();
					}
					// 自主 sets status "1" and 团体 sets status "2". o_type is also sent as "1" or "2"
					// only when Appl's num is 2; otherwise o_type is cleared.
					if ("自主".equals(value)) {
						map.put("status", "1");
						map.put("zt_status", "");
						map.put("complete_status", "");
						Appl.getAppIns().setType("自主");
						if (num == 2) {
							map.put("od_year", "");
							map.put("o_type", "1");

						} else {
							map.put("od_year", "");
							map.put("o_type", "");
						}
						if (doConfirm != null) {
							doConfirm.doConfirm(map);
						}
						popupWindow.dismiss();
					}

					if ("团体".equals(value)) {// 赋值团体为2

						map.put("status", "2");
						map.put("zt_status", "");
						map.put("complete_status", "");
						Appl.getAppIns().setType("团体");
						if (num == 2) {
							map.put("od_year", "");
							map.put("o_type", "2");

						} else {
							map.put("od_year", "");
							map.put("o_type", "");
						}
						if (doConfirm != null) {
							doConfirm.doConfirm(map);
						}
						popupWindow.dismiss();

					}
					// 全部 包括已结束和未结束
					if ("全部".equals(value)&&"0".equals(isSelected)) {
						map.put("status", "");
						map.put("zt_status", "");
						map.put("complete_status", "");
						map.put("od_year", "");
						if (doConfirm != null) {
							doConfirm.doConfirm(map);
						}
						popupWindow.dismiss();
					}

					// Status rows send only complete_status: "10" for 已结束 and "11" for 未结束.
					if ("已结束".equals(value)) {
						map.put("status", "");
						map.put("zt_status", "");
						map.put("complete_status", "10");
						map.put("od_year", "");
						if (doConfirm != null) {
							doConfirm.doConfirm(map);
						}
						popupWindow.dismiss();

					}
					if ("未结束".equals(value)) {
						map.put("status", "");
						map.put("zt_status", "");
						map.put("complete_status", "11");
						map.put("od_year", "");
						if (doConfirm != null) {
							doConfirm.doConfirm(map);
						}
						popupWindow.dismiss();
					}
				}
				// A row with a non-empty yearValue sends a year filter. A yearValue of "-1"
				// switches Appl's num to 2, and any other value switches it to 3.
				if (!TextUtils.isEmpty(od_year)) {
					map.put("status", "");
					map.put("zt_status", "");
					map.put("complete_status", "");
					map.put("od_year", od_year);
					map.put("od_years", od_years);
					if (!od_year.equals("-1")) {
						Appl.getAppIns().setNum(3);
					} else {
						Appl.getAppIns().setNum(2);
					}
					if (doConfirm != null) {
						doConfirm.doConfirm(map);
					}
					popupWindow.dismiss();
				}
				popupWindow.dismiss();
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	private SupportPopupWindow popupWindow;

	public SupportPopupWindow getMorePopupWindowXN(String class_teacher,
			final LayoutInflater inflater, final Do_Confirm_Do doConfirm) {
		// 一个自定义的布局，作为显示的内容
		final View view = inflater.inflate(R.layout.popup_search_more_wangnian,
				null, true);
		// The only place that assigns the popupWindow field read by show and showAtLocation.
		popupWindow = new SupportPopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置一个BitmapDrawable背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		context = inflater.getContext();
		this.inflater = inflater;
		resources = context.getResources();
		LogUtils.e("cccccccccccccccccc", class_teacher);
		final Map<String, String> map = new HashMap<String, String>();
		// 年度的设置默认值
		nd.setTextColor(context.getResources().getColor(R.color.red_c4));
		// Starts the year request. yhandler later fills list_more, which is assigned from this
		// layout on the next line.
		getYears();
		list_more = (ListView) view.findViewById(R.id.list_more);
		nd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nd.setTextColor(context.getResources().getColor(R.color.red_c4));
				zt.setTextColor(context.getResources().getColor(R.color.black_22));
				kclx.setTextColor(context.getResources().getColor(R.color.black_22));
				getYears();

			}
		});
		kclx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kclx.setTextColor(context.getResources().getColor(R.color.red_c4));
				zt.setTextColor(context.getResources().getColor(R.color.black_22));
				nd.setTextColor(context.getResources().getColor(R.color.black_22));
				moreList.clear();
				for (int i = 0; i < zts.length; i++) {
					moreList.add(false);
				}
				// 按当前类型设置默认选中项
				String Type = Appl.getAppIns().getType();
				if (Type.equals("团体")) {
					moreList.set(2, true);
				} else if (Type.equals("自主")) {
					moreList.set(1, true);
				} else {
					if (moreList.size() > 0) {
						moreList.set(0, true);
					}
				}
				// The list is found through the root view instead of the field, so the adapter
				// lands in the list of the view that was tapped.
				moreAdapter = new MoreAdapter(kclx_list, inflater);
				((ListView) v.getRootView().findViewById(R.id.list_more)).setAdapter(moreAdapter);
			}
		});
		// listview点击事件
		list_more.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any tapped year stores its yearValue in Appl, sets num to 2, and reports od_year
				// and od_years to the caller.
				setFalse(moreList, arg2);
				Map<String, String> itemValue = (Map<String, String>) arg0
						.getAdapter().getItem(arg2);
				num = Appl.getAppIns().getNum();
				String value = itemValue.get("key_value");
				String od_year = itemValue.get("yearValue");
				od_years = itemValue.get("od_years");
				Appl.getAppIns().setOd_year(od_year);
				String isSelected = itemValue.get("isSelected");
				map.put("status", "");
				map.put("zt_status", "");
				map.put("complete_status", "");
				map.put("od_year", od_year);
				map.put("od_years", od_years);
				Appl.getAppIns().setNum(2);
				if (doConfirm != null) {
					doConfirm.doConfirm(map);
				}
				popupWindow.dismiss();
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		return popupWindow;
	}

	/**
	 * 获取年份
	 */
	public void getYears() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());// 教师id
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort()); // 教师或家长

		new RequestThread(yhandler, "School.getCurrentYear", REQUEST_YEAR,
				partmers);
	}

	/** 设置所有的为false，只有点击项为true */
	private void setFalse(List<Boolean> list, int num) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				list.set(i, false);
			}
			list.set(num, true);
		}

	}

	/**
	 * Sends the same ClassLog.classLists call as getClazz but with is_page "9" and code
	 * REQUEST_GREAD, so the reply is treated as the grade list. a_account is added only when
	 * a_type is "2".
	 */
	public void getGrade(String year, String c_grade) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());// 教师id
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort()); // 教师或家长
		Appl appl = Appl.getAppIns();
		partmers.put("args[a_type]", appl.getA_type());
		if (appl.getA_type().equals("2")) {
			partmers.put("args[a_account]", Appl.getAppIns().getA_account());
		}
		partmers.put("args[hl_client]", "3");
		partmers.put("args[is_page]", "9");
		partmers.put("args[s_code]", appl.getS_code());
		partmers.put("args[year]", year);
		partmers.put("args[c_grade]", c_grade);

		new RequestThread(handler, "ClassLog.classLists", REQUEST_GREAD,
				partmers);
	}

	/**
	 * 获取班级列表
	 */
	public void getClazz(String year, String c_grade) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		try {
			partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
			// 教师id
			partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
			// 教师或家长
			Appl appl = Appl.getAppIns();
			partmers.put("args[a_type]", appl.getA_type());
			if (appl.getA_type().equals("2")) {
				partmers.put("args[a_account]", Appl.getAppIns()
						.getA_account());
			}
			partmers.put("args[hl_client]", "3");
			partmers.put("args[is_page]", "15");
			partmers.put("args[s_code]", appl.getS_code());
			partmers.put("args[year]", year);
			partmers.put("args[c_grade]", c_grade);
			new RequestThread(handler, "ClassLog.classLists", REQUEST_CLASS,
					partmers);
		} catch (Exception e) {
			LogUtils.e("", "年级的班级选中List赋值异常");
		}

	}

	// 列表适配器（内部年级段）
	class GreadAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		boolean isEnableDelete = false;
		private JSONArray date;

		/**
		 * A null array is replaced by an empty one, so getCount returns 0 instead of failing.
		 */
		public GreadAdapter(JSONArray date, LayoutInflater inflater) {
			this.date = date;
			this.inflater = inflater;
			if (date == null)
				this.date = new JSONArray();

		}

		@Override
		public int getCount() {
			return date.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// JSONArray.get throws JSONException for an index with no value. In that case an empty
			// object is returned, so a bad position yields an empty row.
			JSONObject object;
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
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;

			if (view == null) {
				view = inflater.inflate(R.layout.item_select_region, null);
				holder = new ViewHolder(view);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// 筛选显示的为8年级等
			String text = getItem(position).optString("c_grade");
			// Every row needs a numeric c_grade. The "全部" row's "-0" parses to 0, and grades above
			// 12 show blank text.
			int int_text = Integer.parseInt(text);
			String is_all = getItem(position).optString("is_all");
			if ("0".equalsIgnoreCase(getItem(position).optString("is_all"))) {
				holder.tv_title.setText("全部");
			} else {
				holder.tv_title
						.setText(int_text > gradname.length ? "" : gradname[int_text - 1]);
			}
			// 选中颜色变化
			if (statusGread.get(position)) {
				holder.tv_title.setTextColor(resources
						.getColor(R.color.red_c4));
			} else {
				holder.tv_title.setTextColor(resources
						.getColor(R.color.gray_65));
			}
			return view;
		}

		class ViewHolder {
			TextView tv_title;

			public ViewHolder(View v) {
				v.setTag(this);
				this.tv_title = (TextView) v.findViewById(R.id.tv_value);
			}
		}
	}

	// 列表适配器（内部班级段）
	class ClassAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		boolean isEnableDelete = false;
		private JSONArray date;

		public ClassAdapter(JSONArray date, LayoutInflater inflater) {
			// Sorts by c_title and then by c_grade through CheckJsonDate.sortJsonArrayByNum, which
			// produces the display order.
			this.date = CheckJsonDate.sortJsonArrayByNum(date, "c_title");
			this.date = CheckJsonDate.sortJsonArrayByNum(this.date, "c_grade");
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return date.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject object;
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
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;

			if (view == null) {
				view = inflater.inflate(R.layout.item_select_region, null);
				holder = new ViewHolder(view);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			String text = getItem(position).optString("c_title");
			String grade = getItem(position).optString("c_grade");
			String o_type = getItem(position).optString("o_type");
			// The label is built from grade, title and o_type. For example, c_grade "7", c_title
			// "3" and o_type "1" give "7年级3班(班级)". Only o_type 1 or 2 sets the text.
			if (o_type.equals("1")) {
				holder.tv_title.setText(grade + "年级" + text + "班" + "(" + "班级"
						+ ")");
			} else if (o_type.equals("2")) {
				holder.tv_title.setText(grade + "年级" + text + "班" + "(" + "社会"
						+ ")");
			}
			// statusClass is sized to the class reply, so positions line up with its rows.
			if (statusClass.get(position)) {
				holder.tv_title.setTextColor(resources
						.getColor(R.color.red_c4));
			} else {
				holder.tv_title.setTextColor(resources
						.getColor(R.color.gray_65));
			}
			return view;
		}

		class ViewHolder {
			TextView tv_title;

			public ViewHolder(View v) {
				v.setTag(this);
				this.tv_title = (TextView) v.findViewById(R.id.tv_value);
			}
		}
	}

	class MoreAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Map<String, String>> list;
		boolean isEnableDelete = false;
		private JSONArray date;

		public MoreAdapter(ArrayList<Map<String, String>> list,
				LayoutInflater inflater) {
			this.list = list;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			Map<String, String> map;
			// An index that fails to read returns an empty map, so the row's key_value is null.
			try {
				map = list.get(position);
			} catch (Exception e) {
				e.printStackTrace();
				map = new HashMap<String, String>();
			}
			return map;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;

			if (view == null) {
				view = inflater.inflate(R.layout.item_select_region, null);
				holder = new ViewHolder(view);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String text = getItem(position).get("key_value");
			holder.tv_title.setText(text);
			// Colours each row from moreList, which must hold at least getCount() entries.
			if (moreList.get(position)) {
				holder.tv_title.setTextColor(resources
						.getColor(R.color.red_c4));
			} else {
				holder.tv_title
						.setTextColor(resources.getColor(R.color.gray_65));
			}
			return view;
		}

		class ViewHolder {
			TextView tv_title;

			public ViewHolder(View v) {
				v.setTag(this);
				this.tv_title = (TextView) v.findViewById(R.id.tv_value);
			}
		}
	}

	class DateAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, String>> date;
		private String od_year;

		boolean isEnableDelete = false;

		public DateAdapter(List<Map<String, String>> date,
				LayoutInflater inflater) {
			this.date = date;
			this.inflater = inflater;

		}

		/**
		 * Stores the year and redraws the list. getView shows yearKey and takes its colour from
		 * moreList.
		 */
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
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;

			if (view == null) {
				view = inflater.inflate(R.layout.item_select_region, null);
				holder = new ViewHolder(view);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Selected year rows use red_c4 and the others black_22.
			if (moreList.get(position)) {
				holder.tv_value.setTextColor(context.getResources().getColor(
						R.color.red_c4));
			} else {
				holder.tv_value.setTextColor(context.getResources().getColor(
						R.color.black_22));
			}
			String yearKey = getItem(position).get("yearKey");
			holder.tv_value.setText(yearKey);
			return view;
		}

		class ViewHolder {
			TextView tv_value;

			public ViewHolder(View v) {
				v.setTag(this);
				this.tv_value = (TextView) v.findViewById(R.id.tv_value);
			}
		}
	}

	private ListView list_quxian;

	private DateAdapter dateAdapter;

	/**
	 * Default year for notifDate. notifDate overwrites it.
	 */
	private String od_year = "2015";

	/**
	 * Labels for the status tab. The length also sets the size of moreList on the course-type tab.
	 */
	private String[] zts = new String[] { "全部", "已结束", "未结束" };

	private String[] kclxs = new String[] { "全部", "自主", "团体" };

	private MoreAdapter moreAdapter;

	private String od_years;

	/**
	 * Separate Handler for year replies, so their request code can equal REQUEST_CLASS without
	 * clashing.
	 */
	private Handler yhandler;

	public class PPwQuXianListAdapter extends BaseAdapter {
		private Context context;
		private JSONArray array;

		public PPwQuXianListAdapter(JSONArray array, Context context) {
			this.array = array;
			this.context = context;
		}

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject object;
			try {
				// Rows map straight onto the array. A position equal to the length, or a failed
				// read, returns an empty object.
				if (position != array.length()) {
					object = array.getJSONObject(position);
					return object;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new JSONObject();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_ppw_school,
						null);
				viewHolder = new ViewHolder(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject object = (JSONObject) array.opt(position);
			viewHolder.textView.setText(object.optString("region"));
			// 选中颜色变化
			if (booleanquxian.size() != 0) {
				if (booleanquxian.get(position)) {
					viewHolder.textView.setTextColor(context.getResources()
							.getColor(R.color.red_c4));
				} else {
					viewHolder.textView.setTextColor(context.getResources()
							.getColor(R.color.black_22));
				}
			}
			return convertView;
		}

		class ViewHolder {
			public ViewHolder(View convertView) {
				textView = (TextView) convertView.findViewById(R.id.tv_school);
				convertView.setTag(this);
			}

			TextView textView;
		}
	}

	public class PPwSchoolListAdapter extends BaseAdapter {
		private Context context;
		private JSONArray array;

		public PPwSchoolListAdapter(JSONArray array, Context context) {
			this.array = array;
			this.context = context;
		}

		@Override
		public int getCount() {
			// One extra row at position 0 holds the "全部" entry ahead of the schools.
			return array.length() + 1;
		}

		@Override
		public Object getItem(int position) {
			JSONObject object;
			try {
				// getItem does not shift by the extra row. Callers pass position-1 to get the
				// school shown at that row, and a position equal to the length returns an empty
				// object.
				if (position != array.length()) {
					object = array.getJSONObject(position);
					return object;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new JSONObject();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_ppw_school,
						null);
				viewHolder = new ViewHolder(convertView);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row p shows the school at array index p-1. Row 0 reads index -1, which opt returns
			// as null, but that row shows "全部" instead.
			JSONObject object = (JSONObject) array.opt(position - 1);
			if (position == 0) {
				viewHolder.textView.setText("全部");
			} else {
				viewHolder.textView.setText(object.optString("s_title"));
			}
			// 选中颜色变化
			if (booleanList.get(position)) {
				viewHolder.textView.setTextColor(context.getResources()
						.getColor(R.color.red_c4));
			} else {
				viewHolder.textView.setTextColor(context.getResources()
						.getColor(R.color.black_22));
			}
			return convertView;
		}

		class ViewHolder {
			public ViewHolder(View convertView) {
				textView = (TextView) convertView.findViewById(R.id.tv_school);
				convertView.setTag(this);
			}

			TextView textView;
		}
	}

}
