/*
 * Shows per-class social practice statistics for students, either from the yearly endpoint
 * "OrderLog.schoolStudentStat" (when the "isyear" extra is true) or from "Auth.lists". findViews
 * reads the filter context from the launching Intent, init triggers the first onRefresh, and each
 * request posts its JSON back to the shared handler, keyed by msg.what. The handler groups student
 * rows by class into maps with the keys "gradeAnd", "no_box", "c_id", "c_title", "c_grade", "arr"
 * and "isOpen". GradeAndClazzAdapter renders one expandable block per map, and
 * TechClazzImageAdapter fills each block with student rows. The class and keyword popups change
 * c_id or keyworlds and then call onRefresh again.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.viewutils.InScrollListView;
import com.brivitro.object.viewutils.PPWSelectGread;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.XListView;
import com.brivitro.tech.fragment.MyOnDismissListener;
import com.brivitro.tech.fragment.StuSocialMainByT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the XListView pull-to-refresh listener and as the item-click listener for the outer
 * list.
 */
public class TechZizhuActivity extends BaseActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private Activity context;
	String status = "";
	private LinearLayout ll_search;
	private String keyworlds = "";  // 搜索关键字
	private String c_id = ""; // 班级id
	/**
	 * These three come from the launching Intent and are shared by every row: GradeAndClazzAdapter
	 * builds each block's title from them, not from the row's own map.
	 */
	private String c_grade_t = "";
	private String c_title = "";
	private String c_campus = "";
	JSONObject item_class_limit; // 某个班级的信息
	private JSONObject jsonObject;
	private JSONArray arr;
	JSONArray jsonArrayAll;
	private LayoutInflater inflater;
	private XListView mListView;
	private Resources resources;
	private PoPouSocialSearch poPouSocialSearch;
	private CheckBox cb_1;
	private CheckBox cb_2;
	private PPWSelectGread ppwSelectGread;
	private PopupWindow selectGread;
	private PopupWindow show_KeyWorlds;
	private LinearLayout ll_condition_1;
	private LinearLayout ll_condition_2;
	
	private static final int MYACTIVITY_FRI = 100;
	private static final int MYACTIVITY_SEC = 200;
	private static final int MYACTIVITY_GRADE = 300;
	private static final int MYACTIVITY_CLAZZ = 400;
	// 子布局内容，只显示一个
	private boolean visableWhichOne = false;
	// 内容表
	private LinearLayout include_class_manager;
	private String grade;
	private String grade1;
	/**
	 * Indexed by grade number minus one, so grade 1 maps to index 0 and grade 10 maps to index 9,
	 * the first senior-high entry; any grade above 12 is treated as having no name.
	 */
	String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级", "8年级", "9年级", "高1", "高2", "高3" };
	/**
	 * Rebuilt in place by the class-list response (what == 102). The student-list response (what
	 * == 100) builds its own local list instead.
	 */
	private List<Map<String, Object>> gradeAndClazz = new ArrayList<Map<String, Object>>();
	private Map<String, Map<String, Object>> groupMap = new HashMap<String, Map<String, Object>>();
	/**
	 * 完成对象编号请求
	 */
	public final int REQUEST_CLASS = 102, REQUEST_GREAD = 101;
	private final int REQUEST_THREAM_CLASS_LIST = 0;
	String c_grade;
	private String od_year;
	private boolean isYear;
	private String c_code;
	private String code;
	private String s_id;
	private String sort;
	TextView tv_backfather;


	/**
	 * Every response lands here on the main thread; msg.what is the flag passed to RequestThread
	 * (100 student list, 101 grade list, 102 class list).
	 */
	private Handler handler = new Handler() {
		private String[] grade_lists;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭滚动条
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			onLoad();
			// Parsing only continues when checkJson returns false for this payload.
			if (!CheckJsonDate.checkJson(context, strJson)) {
				switch (msg.what) {
				case 100:
					jsonArrayAll = new JSONArray();
					try {

						// 关闭滚动条
						CustomProgressDialogUtils.dismissDialog(context);
						onLoad();
						jsonObject = new JSONObject(strJson);
						// The yearly endpoint returns the rows at the top level, while
						// "Auth.lists" nests them under "list", so the source object depends on
						// isYear.
						if (isYear) {
							arr = CheckJsonDate.getJsonArrary(jsonObject);
						} else {
							JSONObject optJSONObject = jsonObject.optJSONObject("list");
							arr = CheckJsonDate.getJsonArrary(optJSONObject);
						}
						if (arr != null) {
							// This local list shadows the field of the same name, so the student
							// view never touches the list that the class-list response rebuilds.
							List<Map<String, Object>> gradeAndClazz = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject item = arr.getJSONObject(i);
								String c_id = item.optString("c_id");
								String c_grade = item.optString("c_grade");

								// First pass: creates one group per distinct (c_id, c_grade) pair,
								// compared case-insensitively. Example: rows with c_id 5/grade 3,
								// 5/3 and 6/3 produce two groups.
								boolean isE = false;
								for (int j = 0; j < gradeAndClazz.size(); j++) {
									Map<String, Object> map = gradeAndClazz.get(j);
									if (c_id.equalsIgnoreCase((String) map.get("c_id"))
											&& c_grade.equalsIgnoreCase((String) map.get("c_grade"))) {
										isE = true;
									}
								}
								if (!isE) {
									Map<String, Object> mapGra = new HashMap<String, Object>();
									String clazz = item.optString("c_title");
									String c_campus = item.optString("c_campus");
									// Uses whatever the grade field holds when the response
									// arrives; the adapter later overwrites the displayed title
									// from the Intent extras anyway.
									String gradeAnd = grade + "(" + clazz + ")班";
									if (!TextUtils.isEmpty(c_campus)) {
										gradeAnd = c_campus + gradeAnd;
									}
									mapGra.put("gradeAnd", gradeAnd);
									// no_box false hides the expand checkbox, and isOpen true
									// shows the member block, so these groups start expanded
									// without a toggle.
									mapGra.put("no_box", false);
									mapGra.put("c_id", c_id);
									mapGra.put("c_title", clazz);
									mapGra.put("c_grade", c_grade);
									mapGra.put("arr", new JSONArray());
									mapGra.put("isOpen", true);
									gradeAndClazz.add(mapGra);
								}
							}

							// Second pass: appends every row to the "arr" of the group with the
							// same grade and class id, which is what the nested adapter later
							// displays and counts.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject item = arr.getJSONObject(i);
								for (int j = 0; j < gradeAndClazz.size(); j++) {
									Map<String, Object> mapClass = gradeAndClazz.get(j);

									if (item.optString("c_grade").equalsIgnoreCase((String) mapClass.get("c_grade"))
											&& item.optString("c_id").equalsIgnoreCase((String) mapClass.get("c_id"))) {
										JSONArray list = (JSONArray) mapClass.get("arr");
										list.put(item);
									}

								}
							}
							// Sorts by c_title as plain strings, so "10" comes before "2". Each
							// map has a c_title here, because the first pass always puts one.
							Collections.sort(gradeAndClazz, new Comparator<Map<String, Object>>() {
								@Override
								public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
									return lhs.get("c_title").toString().compareTo(rhs.get("c_title").toString());
								}
							});

							if (gradeAndClazz != null) {
								GradeAndClazzAdapter gracla = new GradeAndClazzAdapter(gradeAndClazz);
								mListView.setAdapter(gracla);
							}
						}

					} catch (JSONException e) {

					}

					break;
				case 101:
					try {
						onLoad();
						// 筛选初始化
						JSONArray greadList = new JSONArray(strJson);
						JSONArray newgreadList = CheckJsonDate.sortJsonArrayByDate(greadList, "c_grade");
						newgreadList = CheckJsonDate.sortJsonArrayByDate(newgreadList, "c_grade");
						for (int i = 0; i < newgreadList.length(); i++) {
							JSONObject gread = newgreadList.getJSONObject(i);
							String c_grade = (String) gread.get("c_grade");
							int int_c_grade = Integer.parseInt(c_grade);
							// Example: c_grade "3" gives gradname[2] = "3年级", and "13" gives "". A
							// value below 1 would index out of range.
							grade = int_c_grade > gradname.length ? "" : gradname[int_c_grade - 1];
							// Issued inside the loop, so one class-list request goes out per
							// grade.
							getClazz(REQUEST_CLASS, c_grade);

						}

					} catch (JSONException e) {
						LogUtils.e(tag, "获取不到年级列表");
					}
					break;
				case 102:
					try {
						onLoad();
						JSONObject jsonObject = new JSONObject(strJson);
						// Each class-list response clears the shared field, so the adapter only
						// holds the classes from the most recent response.
						JSONArray classList = CheckJsonDate.getSortJsonArraryByNum(jsonObject, "c_title");
						gradeAndClazz.clear();
						for (int i = 0; i < classList.length(); i++) {
							Map<String, Object> mapGra = new HashMap<String, Object>();
							JSONObject clazzs = classList.getJSONObject(i);
							String clazz = clazzs.getString("c_title");
							String c_id = clazzs.getString("c_id");
							String gradeAnd = grade + clazz + "班";
							mapGra.put("gradeAnd", gradeAnd);
							mapGra.put("c_id", c_id);
							mapGra.put("isOpen", false);
							// Class-list groups start collapsed with the checkbox visible and an
							// empty "arr"; their members are fetched on demand through
							// sendToWebByCLazz.
							mapGra.put("no_box", true);
							mapGra.put("arr", new JSONArray());
							gradeAndClazz.add(mapGra);

						}
						if (gradeAndClazz != null) {
							// Re-arms the auto-expand of row 0 that GradeAndClazzAdapter.getView
							// performs.
							first = true;
							GradeAndClazzAdapter gracla = new GradeAndClazzAdapter(gradeAndClazz);
							mListView.setAdapter(gracla);
						} else {
							mListView.setPullLoadEnable(false);
						}

					} catch (JSONException e) {

						e.printStackTrace();

						mListView.setPullLoadEnable(false);

					}
					break;
				}
			}
		}
	};

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_tech_zizhu);
		inflater = LayoutInflater.from(this);

		mListView = (XListView) findViewById(R.id.content);
		resources = getResources();
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		include_class_manager =(LinearLayout) findViewById(R.id.include_class_manager);
		ll_search.setVisibility(View.GONE);
		findview1();
		// Every filter field below comes from the launching Intent; missing string extras are
		// null, which the request builders check for c_id and keyworlds.
		c_id = getIntent().getStringExtra("c_id");
		c_grade_t = getIntent().getStringExtra("c_grade");
		c_title = getIntent().getStringExtra("c_title");
		c_campus = getIntent().getStringExtra("c_campus");
		isYear = getIntent().getBooleanExtra("isyear", false);
		od_year = getIntent().getStringExtra("od_year");
		c_code = getIntent().getStringExtra("c_code");
		s_id = getIntent().getStringExtra("s_id");
		sort = getIntent().getStringExtra("sort");
		code = getIntent().getStringExtra("code");
	}

	/**
	 * Also sets context, which the handler and the request methods use for the progress dialog, so
	 * this has to run before init's first onRefresh.
	 */
	private void findview1() {
		tv_backfather = (TextView)findViewById(R.id.tv_backfather);
		tv_backfather.setText("社会实践统计");
		context = this;
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// Only refresh is enabled, and onLoadMore does nothing.
		mListView.setPullLoadEnable(false);

		ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);
		ll_condition_2.setOnClickListener(this);
		ll_condition_1 = (LinearLayout) findViewById(R.id.ll_condition_1);
		ll_condition_1.setOnClickListener(this);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
	}

	@Override
	protected void init() {
		// The first request goes out before the popups exist. showPopou needs poPouSocialSearch,
		// so getInstence must run before it.
		onRefresh();
		poPouSocialSearch = PoPouSocialSearch.getInstence();

		showPopou();
	}

	/**
	 * 请求某个年级的班级列表
	 */

	public void getClazz(int flag, String grade) {
		// Only the class-list flag builds and sends a request; any other flag does nothing.
		if (REQUEST_CLASS == flag) {
			Map<String, Object> partmers = new HashMap<>();
			try {
				partmers.put("args[c_grade]", grade);
				partmers.put("args[is_page]", 9);
				partmers.put("args[c_society]", Appl.getAppIns().getAuth_id()); // 当前老师id
				partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
				Appl appl = Appl.getAppIns();
				// Role mapping for teachers (a_type "2"): teacher_type "1" sends type "1", and "0"
				// sends type "2". A manager or a non-empty s_id then overwrites type with "12",
				// because later puts replace earlier ones.
				if ("2".equalsIgnoreCase(appl.getA_type())) {
					String techer_type = appl.getTeacher_type();
					if (!TextUtils.isEmpty(techer_type)) {
						if ("1".equalsIgnoreCase(techer_type)) {
							partmers.put("args[type]", "1"); // 班主任
						} else if ("0".equalsIgnoreCase(techer_type)) {
							partmers.put("args[type]", "2"); // 任课老师
						}
					}
				}
				if (MoreUtilsC.isManager()) {
					partmers.put("args[type]", "12");
				}
				if (!TextUtils.isEmpty(s_id)) {
					partmers.put("args[s_id]", s_id);
					partmers.put("args[a_sort]", sort);
					partmers.put("args[type]", "12");
				}
				new RequestThread(handler, "Class.lists", flag, partmers);
			} catch (Exception e) {
				LogUtils.e("", "年级的班级选中List赋值异常");
			}

		}
	}

	/**
	 * Requests the student list for the current role, optional class and name filters. The flag
	 * comes back as msg.what to the shared handler, and the page argument is not put into the
	 * request.
	 */
	public void sendToWeb(int flag, int page) {
		Map<String, Object> partmers = new HashMap<>();
		partmers.put("args[students]", 1);
		partmers.put("args[is_page]", 9);
		Appl appl = Appl.getAppIns();
		// 学生只能看到自己，老师只能看到班级
		if ("2".equalsIgnoreCase(appl.getA_type())) {
			String techer_type = appl.getTeacher_type();
			if (!TextUtils.isEmpty(techer_type)) {
				if ("1".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "1"); // 班主任
				} else if ("0".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "2"); // 任课老师
				}
			}
		}
		if (MoreUtilsC.isManager()) {
			partmers.put("args[type]", "12");
		}

		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		// For a_type "99" the school id and sort from the Intent replace the defaults, and for
		// "21" only s_id is replaced. In both cases type becomes "12".
		if (Appl.getAppIns().getA_type().equals("99")) {
			partmers.put("args[s_id]", s_id);
			partmers.put("args[a_sort]", sort);
			partmers.put("args[type]", "12");
		} else if (Appl.getAppIns().getA_type().equals("21")) {
			partmers.put("args[s_id]", s_id);
			partmers.put("args[type]", "12");
		}
		// Null and "" both mean no name filter; otherwise the search is by a_realname.
		if (keyworlds != null && !"".equals(keyworlds)) {
			partmers.put("args[a_realname]", keyworlds);
		}
		if (c_id != null && !"".equals(c_id)) {
			partmers.put("args[c_id]", c_id);
		}
		// 滚动条
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(handler, "Auth.lists", flag, partmers);
	}
	/**
	 * Yearly statistics request. It carries the same role and filter keys as sendToWeb, plus
	 * od_year, c_code and the Intent's c_grade.
	 */
	public void sendWangNian(int flag, int page) {
		Map<String, Object> partmers = new HashMap<>();
		Appl appl = Appl.getAppIns();
		// 学生只能看到自己，老师只能看到班级
		if ("2".equalsIgnoreCase(appl.getA_type())) {
			String techer_type = appl.getTeacher_type();
			if (!TextUtils.isEmpty(techer_type)) {
				if ("1".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "1"); // 班主任
				} else if ("0".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "2"); // 任课老师
				}
			}
		}
		if (MoreUtilsC.isManager()) {
			// For managers this variant puts "args[a_type]" rather than "args[type]".
			partmers.put("args[a_type]", "12");
		}

		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		if (keyworlds != null && !"".equals(keyworlds)) {
			partmers.put("args[a_realname]", keyworlds);
		}
		if (c_id != null && !"".equals(c_id)) {
			partmers.put("args[c_id]", c_id);
		}
		// s_id defaults to the logged-in user's school, and is replaced with the Intent's s_id
		// only for a_type "99" or "21" below.
		partmers.put("args[s_id]", Appl.getAppIns().getS_id());
		partmers.put("args[od_year]", od_year);
		partmers.put("args[c_code]", c_code);
		partmers.put("args[c_grade]", c_grade_t);
		if (Appl.getAppIns().getA_type().equals("99")) {
			partmers.put("args[s_id]", s_id);
			partmers.put("args[a_sort]", sort);
			partmers.put("args[type]", "12");
		} else if (Appl.getAppIns().getA_type().equals("21")) {
			partmers.put("args[s_id]", s_id);
			partmers.put("args[type]", "12");
		}
		// 滚动条
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(handler, "OrderLog.schoolStudentStat", flag, partmers);
	}

	/**
	 * Set back to true by the class-list response, and read by GradeAndClazzAdapter to auto-expand
	 * row 0 and by sendToWebByCLazz to suppress the progress dialog.
	 */
	boolean first = true;

	/**
	 * 请求班级里的人数
	 */
	public void sendToWebByCLazz(String c_id, LinearLayout line_title, InScrollListView lv_content, TextView sum) {
		// Builds the same role filter as sendToWeb, restricted to one class id, and answers
		// through its own handler so the result fills only the given block's views.
		Map<String, Object> partmers = new HashMap<>();
		partmers.put("args[students]", 1);
		partmers.put("args[is_page]", 9);
		Appl appl = Appl.getAppIns();
		// 学生只能看到自己，老师只能看到班级
		if ("2".equalsIgnoreCase(appl.getA_type())) {
			String techer_type = appl.getTeacher_type();
			if (!TextUtils.isEmpty(techer_type)) {
				if ("1".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "1"); // 班主任
				} else if ("0".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "2"); // 任课老师
				}
			}
		}

		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		if (c_id != null && !"".equals(c_id)) {
			partmers.put("args[c_id]", c_id);
		}
		if (Appl.getAppIns().getA_type().equals("99")) {
			partmers.put("args[s_id]", s_id);
			partmers.put("args[a_sort]", sort);
			partmers.put("args[type]", "12");
		} else if (Appl.getAppIns().getA_type().equals("21")) {
			partmers.put("args[s_id]", s_id);
			partmers.put("args[type]", "12");
		}
		// No dialog while first is true, so the automatic fetch for row 0 runs without a modal
		// spinner.
		if (!first) {
			CustomProgressDialogUtils.showDialog(context);
		}
		// In yearly mode no request is sent, and the block shows the rows already grouped into
		// "arr" by the main handler.
		if (!isYear) {
			new RequestThread(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 关闭滚动条
					CustomProgressDialogUtils.dismissDialog(context);
					String strJson = (String) msg.obj;
					LogUtils.i(tag, strJson);
					if (!CheckJsonDate.checkJson(context, strJson)) {
						switch (msg.what) {
						case 100:
							jsonArrayAll = new JSONArray();
							try {
								JSONObject jsonObject = new JSONObject(strJson);
								JSONObject optJSONObject = jsonObject.optJSONObject("list");
								JSONArray arr = CheckJsonDate.getJsonArrary(optJSONObject);
								if (arr != null) {
									// The count label reads "(n)" for n members and is blank when
									// the class is empty.
									if(arr.length()>0){
										sum.setText("("+arr.length()+")");
									}else{
										sum.setText("");
									}
									TechClazzImageAdapter imageAdapter = new TechClazzImageAdapter(arr);
									line_title.setVisibility(View.VISIBLE);
									lv_content.setAdapter(imageAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
					}
				}

			}, "Auth.lists", 100, partmers);
		}
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		// The two condition bars open or close their popup and keep the arrow checkbox in step
		// with the popup state.
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.ll_condition_1:
			// selectGread and show_KeyWorlds are created in showPopou, which init calls, so these
			// clicks depend on init having run.
			if (selectGread.isShowing()) {
				selectGread.dismiss();
				cb_1.setChecked(false);
			} else {
				cb_1.setChecked(true);
				selectGread.showAsDropDown(v);

			}

			break;
		case R.id.ll_condition_2:
			if (show_KeyWorlds.isShowing()) {
				show_KeyWorlds.dismiss();
				cb_2.setChecked(false);
			} else {
				show_KeyWorlds.showAsDropDown(v);
				cb_2.setChecked(true);
			}

			break;

		}
	}

	/**
	 * Creates both filter popups. Each confirm callback updates one filter field and reloads from
	 * the first page.
	 */
	public void showPopou() {
		/**
		 * 班级筛选
		 */
		ppwSelectGread = PPWSelectGread.getinstence();
		selectGread = ppwSelectGread.getLimitPopupWindow(inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object obj) {

				// A null selection clears the class filter, so the next request goes out without
				// args[c_id].
				item_class_limit = (JSONObject) obj;
				if (item_class_limit != null) {
					c_id = item_class_limit.optString("c_id");
				} else {
					c_id = "";
				}
				onRefresh();
			}
		});
		selectGread.setOnDismissListener(new MyOnDismissListener(cb_1));

		/**
		 * 关键字搜索
		 */
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object object) {
				// The confirmed text becomes the a_realname filter; an empty string removes the
				// filter on refresh.
				String keyWorlds = (String) object;
				keyworlds = keyWorlds;
				onRefresh();
			}
		}, cb_2, "1");
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));

	}

	/**
	 * 子类点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// Rows of GradeAndClazzAdapter are maps, so this only opens StuActivity when the clicked
		// row is a JSONObject.
		Object item = parent.getAdapter().getItem(position);
		JSONObject itemDate = item instanceof JSONObject ? (JSONObject) item : null;
		if (itemDate != null) {
			String a_id = itemDate.optString("a_id");
			Intent intent = new Intent(context, StuActivity.class);
			intent.putExtra("stu_id", a_id);
			intent.putExtra("a_realname", itemDate.optString("a_realname"));
			startActivity(intent);
		}

	}

	@Override
	public void onRefresh() {
		if (keyworlds != null && !"".equals(keyworlds)) {
		}
		if (c_id != null && !"".equals(c_id)) {

		}
		// Always reloads page 1, choosing the endpoint by isYear; the result arrives in handler
		// case 100.
		int page = 1;
		if (isYear) {
			sendWangNian(100, page);
		} else {
			sendToWeb(100, page);
		}

	}

	@Override
	public void onLoadMore() {

	}

	@SuppressWarnings("deprecation")
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	// 具体的班级里面显示的人数
	private class TechClazzImageAdapter extends BaseAdapter {
		/**
		 * Holds one class's student rows, ordered by CheckJsonDate.sortJsonArrayByDate on "a_id"
		 * when the adapter is created.
		 */
		JSONArray list = null;

		public TechClazzImageAdapter(JSONArray list) {
			super();
			this.list = list;
			this.list = CheckJsonDate.sortJsonArrayByDate(list, "a_id");
		}

		public int getCount() {
			return list.length();
		}

		public JSONObject getItem(int position) {
			JSONObject object;
			try {
				// On a JSON error an empty object is returned, so the optString calls in getView
				// show blank fields instead of failing.
				object = (JSONObject) list.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				object = new JSONObject();
			}
			return object;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_class_stu_detail, null);
				holder = new ViewHolder(convertView,position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Zebra striping by position: even positions (first, third row…) get "#f8f8f8", and
			// odd positions get white.
			if((position+1)%2==0){
				holder.line_title.setBackgroundColor(Color.parseColor("#ffffff"));
			}else{
				holder.line_title.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
			holder.tv_realname.setText(getItem(position).optString("a_realname"));
			holder.tv_societys_times1.setText(getItem(position).optString("a_societys_times1"));
			holder.tv_societys_times11.setText(getItem(position).optString("a_societys_scores1"));
			holder.tv_societys_times2.setText(getItem(position).optString("a_societys_times2"));
			holder.tv_societys_times22.setText(getItem(position).optString("a_societys_scores2"));
			String a_societys_total_scores = getItem(position).optString("a_societys_total_scores");
			// Yearly rows use a_societys_total_scores and show "0" when it is empty or the literal
			// text "null"; other rows show a_societys_scores as given.
			if(isYear){
				if(TextUtils.isEmpty(a_societys_total_scores)||a_societys_total_scores.equals("null")){
					holder.tv_societys_scores.setText("0");
				}else{
					holder.tv_societys_scores.setText(getItem(position).optString("a_societys_total_scores"));
				}
			}else{
				holder.tv_societys_scores.setText(getItem(position).optString("a_societys_scores"));
			}
			return convertView;
		}

		/**
		 * Stored as the row view's tag, so a recycled convertView reuses its looked-up children.
		 */
		class ViewHolder {
			LinearLayout line_title;
			TextView tv_realname;
			TextView tv_societys_times1;
			TextView tv_societys_times11;
			TextView tv_societys_times2;
			TextView tv_societys_times22;
			TextView tv_societys_scores;

			public ViewHolder(View view,int position) {
				line_title= (LinearLayout) view.findViewById(R.id.line_title);
				tv_realname = (TextView) view.findViewById(R.id.tv_realname);
				tv_societys_times1 = (TextView) view.findViewById(R.id.tv_societys_times1);
				tv_societys_times11 = (TextView) view.findViewById(R.id.tv_societys_times11);
				tv_societys_times2 = (TextView) view.findViewById(R.id.tv_societys_times2);
				tv_societys_times22 = (TextView) view.findViewById(R.id.tv_societys_times22);
				tv_societys_scores = (TextView) view.findViewById(R.id.tv_societys_scores);
				
				view.setTag(this);
			}
		}
	}

	/**
	 * Renders one expandable class block per map, using the keys set by the handler: no_box
	 * controls the toggle, isOpen and a non-empty "arr" control the member area.
	 */
	private class GradeAndClazzAdapter extends BaseAdapter {
		List<Map<String, Object>> list = null;

		public GradeAndClazzAdapter(List<Map<String, Object>> list) {
			super();
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_tech_grade, null);
				// The holder binds its click listeners to the c_id and map of the position it was
				// created for; a recycled view keeps those bindings.
				holder = new ViewHolder(convertView, position, (String) list.get(position).get("c_id"),
						list.get(position));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> grades = list.get(position);
			// The Boolean casts assume every map carries no_box and isOpen, which both handler
			// cases put.
			boolean no_box = (Boolean) grades.get("no_box");
			if(no_box){
				holder.ck_more.setVisibility(View.VISIBLE);
			}else{
				holder.ck_more.setVisibility(View.GONE);
			}
			String c_id = (String) grades.get("c_id");
			boolean isOpen = (Boolean) grades.get("isOpen");
			if(isOpen){
				holder.rel_tit.setVisibility(View.VISIBLE);
			}else{
				holder.rel_tit.setVisibility(View.GONE);
			}
			
			// A non-empty "arr" forces the member area open and fills it directly, which is the
			// yearly or grouped path; empty maps wait for sendToWebByCLazz.
			JSONArray arr = (JSONArray) grades.get("arr");
			if(arr.length()>0){
				holder.rel_tit.setVisibility(View.VISIBLE);
				TechClazzImageAdapter imageAdapter = new TechClazzImageAdapter(arr);
				holder.lv_content.setAdapter(imageAdapter);
				holder.rel_tit.setVisibility(View.VISIBLE);
			}
			
				// The title grade comes from the Intent's c_grade, defaulting to 100 (no name)
				// when it is missing or not numeric. Example: "3" with c_title "2" and no campus
				// gives "3年级2班".
				int int_c_grade = 100;
				 if (!TextUtils.isEmpty(c_grade_t)) {
				try {
					int_c_grade = Integer.parseInt(c_grade_t);
				} catch (Exception e) {
				}
				}
				String gradeAnd;
				if (int_c_grade > gradname.length) {
					gradeAnd = "";
				} else {
					gradeAnd = gradname[int_c_grade - 1];
				}
					// When the grade name or c_title is empty, the title text is left unchanged.
					if (!TextUtils.isEmpty(gradeAnd) && !TextUtils.isEmpty(c_title)) {
						if (!TextUtils.isEmpty(c_campus)) {
							holder.ban.setText(c_campus+gradeAnd + c_title + "班");
						} else {
							holder.ban.setText(gradeAnd + c_title + "班");
						}
					}
					
			if (arr.length() > 0) {
				holder.sum.setText("(" + arr.length() + ")");
				
			} else {
				holder.sum.setText("");
			}
			// While first is true, row 0 is checked, its members are fetched and its map is marked
			// open; since getView can run again, that fetch can repeat.
			if(position==0&&first){
				holder.ck_more.setChecked(true);
				sendToWebByCLazz(c_id, holder.rel_tit, holder.lv_content, holder.sum);
				grades.put("isOpen", holder.ck_more.isChecked());
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout rel_tit;
			TextView ban;
			CheckBox ck_more;
			InScrollListView lv_content;
			TextView sum;

			public ViewHolder(View view, int position, String c_id, Map<String, Object> grades) {

				rel_tit = (LinearLayout) view.findViewById(R.id.rel_tit);
				ban = (TextView) view.findViewById(R.id.ban);
				ck_more = (CheckBox) view.findViewById(R.id.ck_more);

				lv_content = (InScrollListView) view.findViewById(R.id.lv_content);
				sum = (TextView) view.findViewById(R.id.sum);
				// Only row 0's member area starts visible; later getView calls override this from
				// isOpen and "arr".
				if (position == 0) {
					rel_tit.setVisibility(View.VISIBLE);
				} else {
					rel_tit.setVisibility(View.GONE);
				}
				// Checking the box marks the map open and fetches that class's members; unchecking
				// only marks it closed. notifyDataSetChanged then re-runs getView, which applies
				// isOpen.
				ck_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean isChecked = ck_more.isChecked();
						if (isChecked) {
							grades.put("isOpen", isChecked);
							sendToWebByCLazz(c_id, rel_tit, lv_content, sum);
						}else{
							grades.put("isOpen", isChecked);
						}
						notifyDataSetChanged();

					}
				});

				lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
						// Casts directly, relying on the nested list always being backed by
						// TechClazzImageAdapter, whose getItem returns a JSONObject.
						JSONObject itemDate = (JSONObject) parent.getAdapter().getItem(position);
						if (itemDate != null) {

							String a_id = itemDate.optString("a_id");
							Intent intent = new Intent(context, StuSocialMainByT.class);
							// The school id, sort and code are forwarded only when present, so the
							// detail screen keeps the same scope.
							if(!TextUtils.isEmpty(s_id)){
								intent.putExtra("s_id", s_id);
								intent.putExtra("sort", sort);
							}
							if(!TextUtils.isEmpty(code)){
								intent.putExtra("code", code);
							}
							// Yearly mode passes the selected year, the flag and the whole row as
							// JSON; otherwise only the id, name and a fixed year string are sent.
							if(isYear){
								intent.putExtra("stu_id", a_id);
								intent.putExtra("year", od_year);
								intent.putExtra("isyear", isYear);
								intent.putExtra("a_account", itemDate.optString("a_account"));
								intent.putExtra("a_realname", itemDate.optString("a_realname"));
								intent.putExtra("json", itemDate.toString());
								startActivity(intent);
							}else{
								intent.putExtra("stu_id", a_id);
								intent.putExtra("year", "2016");
								intent.putExtra("a_realname", itemDate.optString("a_realname"));
								startActivity(intent);
							}
						}
					}
				});
				// Without this tag, the recycled-view branch in getView would get null back from
				// getTag.
				view.setTag(this);
			}
		}
	}

}
