/*
 * Shows class statistics for the signed-in teacher or manager in two switchable panels that are
 * loaded in parallel from the server. init requests the grade list. Each grade then triggers a
 * class-list request, and the class rows are accumulated into gradeAndClazz and shown by
 * GradeAndClazzAdapter, whose first row expands itself and loads its students. A second request
 * fetches teacher statistics, which the shared handler groups by c_id into groupMap and shows
 * through TechAdapter and a nested ClassAdapter per class. The grade popup and keyword popup write
 * c_id and keyworlds, and onRefresh reads them to switch between a filtered student query and a
 * full reload. Every request result comes back to the shared handler or to a per-call Handler,
 * keyed by msg.what.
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
import android.widget.ImageView;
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
import com.brivitro.object.viewutils.ToastUtils;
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

public class TechsActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	String status = "";
	private CheckBox cb_1;
	private CheckBox cb_2;
	private LinearLayout ll_condition_1;
	private LinearLayout ll_condition_2;
	private View llay_parent;
	private XListView mListView;
	private LinearLayout include_class_manager, include_class_manager1;
	private ImageView iv_swich;
	private PopupWindow selectGread, show_KeyWorlds;
	JSONObject item_class_limit;
	/**
	 * Filters read by onRefresh and sendToWeb; an empty string means the filter is off.
	 */
	private String keyworlds = "", c_id = "", c_grade = "";;
	private Resources resources;
	JSONArray jsonArrayAll;
	private XListView xlistview;
	TextView tv_backfather;
	/**
	 * Grade label such as "3年级", written by the grade and class steps and read when class titles
	 * are built.
	 */
	private String grade;
	private LayoutInflater inflater;
	private PPWSelectGread ppwSelectGread;
	private PoPouSocialSearch poPouSocialSearch;
	/**
	 * These request codes come back as msg.what and select the handler branch; 0 and 100 are the
	 * other two codes handled there.
	 */
	public final int REQUEST_CLASS = 102, REQUEST_GREAD = 101;
	private final int REQUEST_THREAM_CLASS_LIST = 0;
	/**
	 * Class rows for mListView, replaced by the grade response and then appended to by each class
	 * response.
	 */
	private List<Map<String, Object>> gradeAndClazz = new ArrayList<Map<String, Object>>();
	/**
	 * Teacher-stat rows grouped by c_id; rebuilt from scratch on each teacher-stat response.
	 */
	private Map<String, Map<String, Object>> groupMap = new HashMap<String, Map<String, Object>>();
	private String[] textworlds;
	private Activity context;
	private TechAdapter mineAdapter;
	/**
	 * false while include_class_manager is the visible panel, true while include_class_manager1
	 * is.
	 */
	private boolean visableWhichOne = false;// 是否可见
	private String class_teacher;
	
	@Override
	protected void findViews() {
		setContentView(R.layout.activity_tech);
		inflater = LayoutInflater.from(this);
		mListView = (XListView) findViewById(R.id.content);
		resources = getResources();
		// Forwarded unchanged to ClassDetailsActivity by ClassAdapter's click listener.
		class_teacher = getIntent().getStringExtra("class_teacher");
		include_class_manager = (LinearLayout) findViewById(R.id.include_class_manager);
		include_class_manager1 = (LinearLayout) findViewById(R.id.include_class_manager1);
		// Labels indexed by et_id minus one in ClassAdapter, so et_id 1 maps to the first entry.
		textworlds = getResources().getStringArray(R.array.et_examine);
		findview1();
		findview2();
	}

	private void findview2() {
		llay_parent = findViewById(R.id.llay_parent);
		xlistview = (XListView) findViewById(R.id.xlistview);
		// The teacher-stat list is loaded once and has neither pull-to-refresh nor load-more.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
	}

	private void findview1() {
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		iv_swich = (ImageView) findViewById(R.id.iv_swich);
		tv_backfather.setText("班级统计");
		// context must be set before getGrade runs, because the dialog helpers and adapters all
		// use it.
		context = TechsActivity.this;
		// A pull on mListView calls onRefresh, which reloads using the current filters.
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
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
		// Starts the grade, then class, then student chain that fills mListView.
		getGrade();
		// poPouSocialSearch must exist before showPopou builds the keyword popup from it.
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		showPopou();
		// Independent of the grade chain; its result arrives as msg.what 0 and fills xlistview.
		getTheam2Class();
	}

	/**
	 * Requests the grade list; the response arrives as REQUEST_GREAD and fans out into one class
	 * request per grade.
	 */
	public void getGrade() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[is_page]", 9);
		Appl appl = Appl.getAppIns();
		// 按教师类型设置查询类型
		if ("2".equalsIgnoreCase(appl.getA_type())) {
			// Teacher type "1" queries type "1" and teacher type "0" queries type "2"; any other
			// value leaves args[type] unset.
			String techer_type = appl.getTeacher_type();
			if (!TextUtils.isEmpty(techer_type)) {
				if ("1".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "1");
				} else if ("0".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "2");
				}
			}
		}
		// Applied last so a manager's type "12" overrides the teacher-type mapping.
		if (MoreUtilsC.isManager()) {
			partmers.put("args[type]", "12");
		}
		CustomProgressDialogUtils.showDialog(context);
		// The handler dismisses this dialog when the response is handled.
		new RequestThread(handler, "Class.grades", REQUEST_GREAD, partmers);
	}

	private void getTheam2Class() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[type]", 1);
		// Result is handled by the shared handler under msg.what 0.
		new RequestThread(handler, "SocietyStat.teacherStat", REQUEST_THREAM_CLASS_LIST, partmers);
	}

	/**
	 * Only REQUEST_CLASS is acted on; any other flag sends nothing.
	 */
	public void getClazz(int flag, String grade) {
		switch (flag) {
		case REQUEST_CLASS:
			Map<String, Object> partmers = new HashMap<String, Object>();
			try {
				// Queries the classes of one grade, with the same type mapping and manager
				// override as getGrade.
				partmers.put("args[c_grade]", grade);
				partmers.put("args[is_page]", 9);
				partmers.put("args[c_society]", Appl.getAppIns().getAuth_id());
				partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
				Appl appl = Appl.getAppIns();
				// 按教师类型设置查询类型
				if ("2".equalsIgnoreCase(appl.getA_type())) {
					String techer_type = appl.getTeacher_type();
					if (!TextUtils.isEmpty(techer_type)) {
						if ("1".equalsIgnoreCase(techer_type)) {
							partmers.put("args[type]", "1");
						} else if ("0".equalsIgnoreCase(techer_type)) {
							partmers.put("args[type]", "2");
						}
					}
				}
				if (MoreUtilsC.isManager()) {
					partmers.put("args[type]", "12");
				}
				// Each call adds one class response; the handler appends its rows to
				// gradeAndClazz.
				new RequestThread(handler, "Class.lists", flag, partmers);
			} catch (Exception e) {
				LogUtils.e("", "年级的班级选中List赋值异常");
			}
			break;
		}
	}

	/**
	 * Loads student rows for the active filters; the result is handled as msg.what 100. The page
	 * argument is not sent.
	 */
	public void sendToWeb(int flag, int page) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[students]", 1);
		partmers.put("args[is_page]", 9);
		Appl appl = Appl.getAppIns();
		// 按教师类型设置查询类型
		if ("2".equalsIgnoreCase(appl.getA_type())) {
			String techer_type = appl.getTeacher_type();
			if (!TextUtils.isEmpty(techer_type)) {
				if ("1".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "1");
				} else if ("0".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "2");
				}
			}
		}
		if (MoreUtilsC.isManager()) {
			partmers.put("args[type]", "12");
		}
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		// The realname and class filters are added only when non-empty, so both can narrow the
		// same query.
		if (keyworlds != null && !"".equals(keyworlds))
			partmers.put("args[a_realname]", keyworlds);
		if (c_id != null && !"".equals(c_id))
			partmers.put("args[c_id]", c_id);
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(handler, "Auth.lists", flag, partmers);
	}

	/**
	 * true means the next GradeAndClazzAdapter bind of row 0 should expand it and load its
	 * students without a progress dialog.
	 */
	boolean first = true;

	/**
	 * Loads the students of one class and binds them into the given row's views through a Handler
	 * made for this call, so each expanded row gets its own result.
	 */
	public void sendToWebByCLazz(String c_id, LinearLayout line_title, InScrollListView lv_content, TextView sum) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[students]", 1);
		partmers.put("args[is_page]", 9);
		Appl appl = Appl.getAppIns();
		// 按教师类型设置查询类型
		if ("2".equalsIgnoreCase(appl.getA_type())) {
			String techer_type = appl.getTeacher_type();
			if (!TextUtils.isEmpty(techer_type)) {
				if ("1".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "1");
				} else if ("0".equalsIgnoreCase(techer_type)) {
					partmers.put("args[type]", "2");
				}
			}
		}
		// Only the teacher-type mapping sets args[type] here; no manager override is applied in
		// this method.
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		if (c_id != null && !"".equals(c_id))
			partmers.put("args[c_id]", c_id);
		// The first call in a cycle is the automatic expansion of row 0 and runs without a dialog;
		// calls from checkbox taps show one.
		if (!first)
			CustomProgressDialogUtils.showDialog(context);
		first = false;
		new RequestThread(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CustomProgressDialogUtils.dismissDialog(context);
				String strJson = (String) msg.obj;
				LogUtils.i(tag, strJson);
				if (!CheckJsonDate.checkJson(context, strJson)) {
					switch (msg.what) {
					// 100 matches the what code passed to RequestThread below.
					case 100:
						jsonArrayAll = new JSONArray();
						try {
							JSONObject totoalDate = new JSONObject(strJson);
							// The student array sits under the "list" object of the response.
							JSONArray arr = CheckJsonDate.getJsonArrary(totoalDate.optJSONObject("list"));
							if (arr != null) {
								if (arr.length() > 0) {
									// Shows the student count, e.g. "(12)" for twelve rows, and
									// clears it when the list is empty.
									sum.setText("(" + arr.length() + ")");
								} else {
									sum.setText("");
								}
								// A new adapter per response; the row's title bar is made visible
								// once data is present.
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

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
		iv_swich.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.ll_condition_1:
			// The checkbox state tracks whether the grade popup is showing; tapping again closes
			// it.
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
		// Swaps which of the two included panels is shown and records the choice in
		// visableWhichOne.
		case R.id.iv_swich:
			if (visableWhichOne) {
				include_class_manager.setVisibility(View.VISIBLE);
				include_class_manager1.setVisibility(View.GONE);
				visableWhichOne = false;
			} else {
				include_class_manager1.setVisibility(View.VISIBLE);
				include_class_manager.setVisibility(View.GONE);
				visableWhichOne = true;
			}
			break;
		}
	}

	/**
	 * Builds both filter popups; each confirmation stores its filter and reloads through
	 * onRefresh.
	 */
	public void showPopou() {
		ppwSelectGread = PPWSelectGread.getinstence();
		selectGread = ppwSelectGread.getLimitPopupWindow(inflater, new Do_Confirm_Do() {

			@Override
			public void doConfirm(Object obj) {
				// A null selection clears the class filter, so the next refresh may fall back to
				// the full grade reload.
				item_class_limit = (JSONObject) obj;
				if (item_class_limit != null) {
					c_id = item_class_limit.optString("c_id");
				} else {
					c_id = "";
				}
				onRefresh();
			}
		});
		// Attached so that closing the popup outside widgetClick is routed through
		// MyOnDismissListener with the matching checkbox.
		selectGread.setOnDismissListener(new MyOnDismissListener(cb_1));

		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {

			@Override
			public void doConfirm(Object obj) {
				String keyWorlds = (String) obj;
				keyworlds = keyWorlds;
				// The keyword is stored as given; an empty string turns the name filter off.
				onRefresh();
			}
		}, cb_2, "1");
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// Acts only when the row object is a JSONObject; GradeAndClazzAdapter rows are Maps and
		// start nothing here.
		Object clickedItem = parent.getAdapter().getItem(position);
		JSONObject itemDate = clickedItem instanceof JSONObject ? (JSONObject) clickedItem : null;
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
		// With either filter set, a filtered student list is requested; with neither, the grade
		// chain reloads everything.
		boolean bool_key = false, bool_c_id = false;
		if (keyworlds != null && !"".equals(keyworlds)) {
			bool_key = true;
		}
		if (c_id != null && !"".equals(c_id)) {
			bool_c_id = true;
		}
		int page = 1;
		if (bool_key && bool_c_id) {
			sendToWeb(100, page);
		} else if (!bool_key && bool_c_id) {
			sendToWeb(100, page);
		} else if (bool_key && !bool_c_id) {
			sendToWeb(100, page);
		} else {
			// Both filters empty: rebuild the class list from the grade request.
			getGrade();
		}
	}

	/**
	 * Shows one class as a single collapsed row; an empty item instead re-arms the automatic
	 * expansion and reloads all grades.
	 */
	public void sendToClass(JSONObject item) {
		if (item.length() > 0) {
			c_grade = item.optString("c_grade");
			int int_c_grade = Integer.parseInt(c_grade);
			// c_grade indexes gradname from 1, e.g. "10" gives "高1"; grades above 12 give an empty
			// label, so c_title "3" with grade 10 reads "高1(3)班".
			grade = int_c_grade > gradname.length ? "" : gradname[int_c_grade - 1];
			c_id = item.optString("c_id");
			String clazz = item.optString("c_title");
			String gradeAnd = grade + "(" + clazz + ")班";
			Map<String, Object> mapGra = new HashMap<String, Object>();
			mapGra.put("gradeAnd", gradeAnd);
			mapGra.put("c_id", c_id);
			mapGra.put("isOpen", false);
			mapGra.put("gradeAnd", gradeAnd);
			mapGra.put("no_box", true);
			mapGra.put("arr", new JSONArray());
			// A local list, so the gradeAndClazz field keeps its rows.
			List<Map<String, Object>> gradeAndClazz = new ArrayList<Map<String, Object>>();
			gradeAndClazz.add(mapGra);
			if (gradeAndClazz != null) {
				GradeAndClazzAdapter gracla = new GradeAndClazzAdapter(gradeAndClazz);
				mListView.setAdapter(gracla);
			}
		} else {
			first = true;
			getGrade();
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Ends the pull-to-refresh animation on mListView once the grade response is handled.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	/**
	 * Lists the grouped teacher-stat classes on xlistview, one row per c_id with a nested list of
	 * its entries.
	 */
	class TechAdapter extends BaseAdapter {

		private ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
		int count = 0;

		/**
		 * Copies the map values; HashMap iteration order decides the row order.
		 */
		public TechAdapter(Map<String, Map<String, Object>> groupMap) {
			if (groupMap != null) {
				for (String key : groupMap.keySet())
					arrayList.add(groupMap.get(key));
			}
		}

		/**
		 * Ignores its argument and only rebinds the rows.
		 */
		public void setEnable(boolean isCan) {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> mapItem = getItem(position);
			ViewHolderContent holder = null;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(R.layout.item_socail_class_list, null);
				holder = new ViewHolderContent(convertView);
			} else {
				holder = (ViewHolderContent) convertView.getTag();
			}
			// A new ClassAdapter is built on each bind from the class_list gathered for this c_id.
			ClassAdapter classAdapter = new ClassAdapter((JSONArray) mapItem.get("class_list"), mapItem.get("c_id").toString());
			try {
				// Builds labels such as "3年级2班" from c_grade 3 and c_title 2; a bad or
				// out-of-range grade is caught and leaves the name and count as they were.
				int c_grade = Integer.parseInt((String) mapItem.get("c_grade"));
				String gradAndClass = gradname[c_grade - 1] + mapItem.get("c_title").toString() + "班";
				String c_campus = (String) mapItem.get("c_campus");
				// Maps built from the teacher-stat response carry no c_campus, so no campus prefix
				// is added for them.
				if (!TextUtils.isEmpty(c_campus)) {
					gradAndClass = c_campus + gradAndClass;
				}
				holder.tv_class_name.setText(gradAndClass);
				holder.tv_class_num.setText("(" + (String)mapItem.get("c_students") + ")");
			} catch (Exception e) {
				LogUtils.e(tag, "年级解析异常");
			}
			holder.lv_content.setAdapter(classAdapter);
			// A one-element array so the anonymous listener can read the adapter; the click only
			// logs its count.
			final ClassAdapter[] classAdapters = { classAdapter };
			holder.lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (classAdapters[0] != null) {
						LogUtils.i("classAdapters[0].getCount()", classAdapters[0].getCount() + "");
					}
				}
			});
			return convertView;
		}

		class ViewHolderContent {
			public ViewHolderContent(View convertView) {
				lv_content = (InScrollListView) convertView.findViewById(R.id.lv_content);
				textWorld = (TextView) convertView.findViewById(R.id.textWorld);
				tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
				tv_class_num = (TextView) convertView.findViewById(R.id.tv_class_num);
				convertView.setTag(this);
			}

			InScrollListView lv_content;
			TextView textWorld;
			TextView tv_class_name;
			TextView tv_class_num;
		}

	}

	/**
	 * Lists one class's entries, one row each, with an entry label from textworlds, a teacher name
	 * and joins/pass counts that open ClassDetailsActivity.
	 */
	class ClassAdapter extends BaseAdapter {

		private JSONArray classList;
		private final int type_add = 0, type_content = 1;
		private String et_id;
		int count = 0;

		/**
		 * The null check looks at the argument, not the sorted result, and substitutes an empty
		 * array so getCount never sees null.
		 */
		public ClassAdapter(JSONArray classList, String et_id) {
			this.classList = classList;
			this.et_id = et_id;
			// Entries are reordered by c_title through CheckJsonDate.sortJsonArrayByNum.
			this.classList = CheckJsonDate.sortJsonArrayByNum(classList, "c_title");
			if (classList == null) {
				this.classList = new JSONArray();
			}
		}

		public void setEnable(boolean isCan) {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// count mirrors the last reported size; nothing else in the adapter reads it.
			count = classList.length();
			return count;
		}

		@Override
		public JSONObject getItem(int position) {
			return classList.optJSONObject(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Every position reports type_content, so getView takes the content branch.
		 */
		@Override
		public int getItemViewType(int position) {
			return type_content;
		}

		/**
		 * Holders are cached on the row view through setTag, so a recycled view reuses its
		 * ViewContent.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewContent contentHolder = null;
			ViewContent addHolder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case type_add:
					convertView = context.getLayoutInflater().inflate(R.layout.item_tech_class_sta, null);
					addHolder = new ViewContent(convertView);
					break;
				case type_content:
					convertView = context.getLayoutInflater().inflate(R.layout.item_tech_class_sta, null);
					contentHolder = new ViewContent(convertView);
					break;
				}
			} else {
				switch (type) {
				case type_add:
					addHolder = (ViewContent) convertView.getTag();
					break;
				case type_content:
					contentHolder = (ViewContent) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case type_add:
				int sum_join = 0;
				int sum_pass = 0;
				if (classList != null) {
					for (int i = 0; i < classList.length(); i++) {
						JSONObject classObj = classList.optJSONObject(i);
						sum_join += getInt(classObj.optString("c_joins"));
						sum_pass += getInt(classObj.optString("c_pass"));
					}
				}
				addHolder.tv_class.setText("合计");
				addHolder.tv_join.setText("" + sum_join);
				addHolder.tv_pass.setText("" + sum_pass);
				break;
			case type_content:
				JSONObject classObj = getItem(position);
				// Alternating stripes: even positions 0, 2… get #f8f8f8 and odd positions 1, 3…
				// get white.
				if ((position + 1) % 2 == 0) {
					contentHolder.line_title.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					contentHolder.line_title.setBackgroundColor(Color.parseColor("#f8f8f8"));
				}
				// et_id 2 selects textworlds[1]; a missing or out-of-range value is swallowed and
				// the label stays as it was.
				try {
					int at = Integer.parseInt(classObj.get("et_id").toString());
					contentHolder.tv_class.setText(textworlds[at - 1]);
				} catch (Exception e) {
				}
				String c_joins = classObj.optString("c_joins");
				String c_pass = classObj.optString("c_pass");
				String c_techer = classObj.optString("a_realname");
				// Names that are empty or the text "null" are skipped, leaving the view's previous
				// text.
				if (!TextUtils.isEmpty(c_techer) && !"null".equalsIgnoreCase(c_techer))
					contentHolder.tv_tech.setText(c_techer);
				contentHolder.tv_join.setText(c_joins);
				contentHolder.tv_join.setOnClickListener(new MyOnclick(classObj, "c_joins"));
				convertView.setOnClickListener(new MyOnclick(classObj, "c_joins"));
				contentHolder.tv_pass.setText(c_pass);
				try {
					// Pass counts below joins turn red, e.g. 30 joined and 28 passed; equal
					// counts, such as 30 and 30, stay black. Non-numeric values keep the previous
					// color.
					if(Integer.parseInt(c_joins) > Integer.parseInt(c_pass)){
						contentHolder.tv_pass.setTextColor(resources.getColor(R.color.red_c4));
					}else{
						contentHolder.tv_pass.setTextColor(resources.getColor(R.color.black_22));
					}
				} catch (Exception e) {
				}
				// Tapping the row or the joins count opens details with flag "c_joins"; tapping
				// the pass count uses "c_pass".
				contentHolder.tv_pass.setOnClickListener(new MyOnclick(classObj, "c_pass"));
				break;
			}
			return convertView;
		}

		/**
		 * Parses a count, returning 0 and logging when the text is not an integer.
		 */
		public int getInt(String filds) {
			int value = 0;
			try {
				value = Integer.parseInt(filds);
			} catch (Exception e) {
				LogUtils.e(tag, "filds=" + filds + " " + "数字异常。。。");
			}
			return value;
		}

		/**
		 * Opens ClassDetailsActivity for one class entry, passing the tapped column name as flag
		 * along with that entry's identifiers.
		 */
		class MyOnclick implements View.OnClickListener {

			String flag;
			JSONObject classObj;

			MyOnclick(JSONObject classObj, String flag) {
				this.flag = flag;
				this.classObj = classObj;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClassDetailsActivity.class);
				intent.putExtra("class_teacher", class_teacher);
				intent.putExtra("flag", flag);
				intent.putExtra("et_id", classObj.optString("et_id"));
				intent.putExtra("token", "1");
				intent.putExtra("c_id", classObj.optString("c_id"));
				intent.putExtra("c_title", classObj.optString("c_title"));
				intent.putExtra("c_grade", classObj.optString("c_grade"));
				startActivity(intent);
			}

		}

		class ViewContent {
			LinearLayout line_title;
			TextView tv_class;
			TextView tv_tech;
			TextView tv_join;
			TextView tv_pass;

			public ViewContent(View convertView) {
				line_title = (LinearLayout) convertView.findViewById(R.id.line_title);
				tv_class = (TextView) convertView.findViewById(R.id.tv_class);
				tv_tech = (TextView) convertView.findViewById(R.id.tv_tech);
				tv_join = (TextView) convertView.findViewById(R.id.tv_join);
				tv_pass = (TextView) convertView.findViewById(R.id.tv_pass);
				convertView.setTag(this);
			}
		}

	}

	/**
	 * Grade labels indexed by c_grade minus one: 1–9 give "N年级" and 10–12 give 高1–高3.
	 */
	String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级", "8年级", "9年级", "高1", "高2", "高3" };
	
	/**
	 * Shared result handler for every RequestThread started with this handler, dispatched on
	 * msg.what; each branch replaces an adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			LogUtils.i("strJson", strJson);
			LogUtils.i(tag, strJson);
			// Branches run only when CheckJsonDate.checkJson returns false for the response.
			if (!CheckJsonDate.checkJson(context, strJson)) {
				switch (msg.what) {
				case 0:
					CustomProgressDialogUtils.dismissDialog(context);
					if (!CheckJsonDate.checkJson(context, strJson)) {
						try {
							JSONObject totoalDate = new JSONObject(strJson);
							// A status ending in "0" shows the server's info message and leaves
							// the current list in place.
							if (totoalDate.optString("status").endsWith("0")) {
								ToastUtils.showShort(TechsActivity.this, totoalDate.optString("info"));
							} else {
								JSONArray totoalArray = CheckJsonDate.getJsonArrary(totoalDate);
								// Clears old groups so each response rebuilds groupMap from
								// scratch.
								groupMap.clear();
								for (int i = 0; i < totoalArray.length(); i++) {
									JSONObject itemDate = totoalArray.optJSONObject(i);
									String c_id = itemDate.optString("c_id");
									// Rows are grouped by c_id: the first row seeds the group's
									// header fields and every row is put into class_list, so c_id
									// values 5, 5, 7 give two groups holding 2 and 1 rows.
									if (groupMap.containsKey(c_id)) {
										Map<String, Object> map = groupMap.get(c_id);
										((JSONArray) map.get("class_list")).put(itemDate);
									} else {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("c_id", c_id);
										map.put("c_grade", itemDate.optString("c_grade"));
										map.put("c_title", itemDate.optString("c_title"));
										map.put("c_students", itemDate.optString("c_students"));
										JSONArray clasArr = new JSONArray();
										clasArr.put(itemDate);
										map.put("class_list", clasArr);
										groupMap.put(c_id, map);
									}
								}
								// A new TechAdapter is built over the rebuilt groups.
								mineAdapter = new TechAdapter(groupMap);
								xlistview.setAdapter(mineAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 100:
					// Response of sendToWeb: students are grouped by the pair c_id and c_grade
					// into expanded rows.
					jsonArrayAll = new JSONArray();
					try {
						CustomProgressDialogUtils.dismissDialog(context);
						JSONObject jsonObject = new JSONObject(strJson);
						JSONArray arr = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
						// A missing "list" leaves mListView unchanged.
						if (arr != null) {
							List<Map<String, Object>> gradeAndClazz = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject item = arr.getJSONObject(i);
								String c_id = item.optString("c_id");
								String c_grade = item.optString("c_grade");
								boolean isExist = false;
								// Linear scan for an existing group with the same c_id and
								// c_grade; rows (4,2), (4,2), (6,2) give two groups.
								for (int j = 0; j < gradeAndClazz.size(); j++) {
									Map<String, Object> map = gradeAndClazz.get(j);
									if (c_id.equalsIgnoreCase((String) map.get("c_id")) && c_grade.equalsIgnoreCase((String) map.get("c_grade"))) {
										isExist = true;
									}
								}
								if (!isExist) {
									Map<String, Object> mapGra = new HashMap<String, Object>();
									String clazz = item.optString("c_title");
									String c_campus = item.optString("c_campus");
									// Uses the last grade label held in the field; a non-empty
									// c_campus is put in front.
									String gradeAnd = grade + "(" + clazz + ")班";
									if (!TextUtils.isEmpty(c_campus)) {
										gradeAnd = c_campus + "" + gradeAnd;
									}
									mapGra.put("gradeAnd", gradeAnd);
									mapGra.put("no_box", false);
									mapGra.put("c_id", c_id);
									mapGra.put("c_title", clazz);
									mapGra.put("c_grade", c_grade);
									mapGra.put("arr", new JSONArray());
									mapGra.put("isOpen", true);
									gradeAndClazz.add(mapGra);
								}
							}
							// Second pass fills each group's arr, which GradeAndClazzAdapter shows
							// as the student list without a further request.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject item = arr.getJSONObject(i);
								for (int j = 0; j < gradeAndClazz.size(); j++) {
									Map<String, Object> mapClass = gradeAndClazz.get(j);
									if (item.optString("c_grade").equalsIgnoreCase((String) mapClass.get("c_grade")) && item.optString("c_id").equalsIgnoreCase((String) mapClass.get("c_id"))) {
										((JSONArray) mapClass.get("arr")).put(item);
									}
								}
							}
							// Sorted by c_title as text, so "10" comes before "2".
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
						e.printStackTrace();
					}

					break;

				case REQUEST_GREAD:

					try {
						// The grade response is a bare JSON array, sorted by c_grade through
						// CheckJsonDate.sortJsonArrayByDate.
						JSONArray greadList = new JSONArray(strJson);
						JSONArray newgreadList = CheckJsonDate.sortJsonArrayByDate(greadList, "c_grade");
						newgreadList = CheckJsonDate.sortJsonArrayByDate(newgreadList, "c_grade");
						// Starts a fresh list that the class responses below append to.
						gradeAndClazz = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < newgreadList.length(); i++) {
							JSONObject gread = newgreadList.getJSONObject(i);
							String c_grade = (String) gread.get("c_grade");
							int int_c_grade = Integer.parseInt(c_grade);
							// Requests run asynchronously, so by the time class responses arrive
							// grade holds only the label of the last grade in this loop.
							grade = int_c_grade > gradname.length ? "" : gradname[int_c_grade - 1];
							// One class request per grade; all of them report back as
							// REQUEST_CLASS.
							getClazz(REQUEST_CLASS, c_grade);
						}

					} catch (JSONException e) {
						LogUtils.e(tag, "获取不到年级列表");
					}
					// The pull-to-refresh animation stops here, before any class response arrives.
					onLoad();
					break;
				case REQUEST_CLASS:
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						// Class rows are ordered by c_title through
						// CheckJsonDate.getSortJsonArraryByNum.
						JSONArray classList = CheckJsonDate.getSortJsonArraryByNum(jsonObject, "c_title");
						for (int i = 0; i < classList.length(); i++) {
							Map<String, Object> mapGra = new HashMap<String, Object>();
							JSONObject clazzs = classList.getJSONObject(i);
							String clazz = clazzs.getString("c_title");
							String c_id = clazzs.getString("c_id");
							String gradeLabel = grade;
							// Each row's own c_grade gives its label, because the shared grade
							// field may belong to another grade; a parse failure keeps that shared
							// label.
							try {
								int int_c_grade = Integer.parseInt(clazzs.optString("c_grade"));
								gradeLabel = int_c_grade > gradname.length ? "" : gradname[int_c_grade - 1];
							} catch (Exception e) {
							}
							String gradeAnd = gradeLabel + clazz + "班";
							mapGra.put("gradeAnd", gradeAnd);
							mapGra.put("c_id", c_id);
							mapGra.put("isOpen", false);
							mapGra.put("no_box", true);
							mapGra.put("arr", new JSONArray());
							gradeAndClazz.add(mapGra);
						}
						// Every class response rebinds mListView with all rows gathered so far and
						// re-arms the automatic expansion of row 0.
						if (gradeAndClazz != null) {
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

	/**
	 * Holder for one student row of TechClazzImageAdapter, cached on the view through setTag.
	 */
	private class ViewHolder {
		public ViewHolder(View view, int position) {
			line_title = (LinearLayout) view.findViewById(R.id.line_title);
			tv_realname = (TextView) view.findViewById(R.id.tv_realname);
			tv_societys_times1 = (TextView) view.findViewById(R.id.tv_societys_times1);
			tv_societys_times11 = (TextView) view.findViewById(R.id.tv_societys_times11);
			tv_societys_times2 = (TextView) view.findViewById(R.id.tv_societys_times2);
			tv_societys_times22 = (TextView) view.findViewById(R.id.tv_societys_times22);
			tv_societys_scores = (TextView) view.findViewById(R.id.tv_societys_scores);
			view.setTag(this);
		}

		LinearLayout line_title;
		TextView tv_realname;
		TextView tv_societys_times1;
		TextView tv_societys_times11;
		TextView tv_societys_times2;
		TextView tv_societys_times22;
		TextView tv_societys_scores;
	}

	/**
	 * Lists students with their two term counts, two term scores and total score, ordered by a_id
	 * through CheckJsonDate.sortJsonArrayByDate.
	 */
	private class TechClazzImageAdapter extends BaseAdapter {
		JSONArray list = null;

		public TechClazzImageAdapter(JSONArray list) {
			this.list = list;
			this.list = CheckJsonDate.sortJsonArrayByDate(list, "a_id");
		}

		@Override
		public int getCount() {
			return list.length();
		}

		/**
		 * Returns an empty JSONObject when the position cannot be read, so getView shows blank
		 * text rather than failing.
		 */
		@Override
		public JSONObject getItem(int position) {
			JSONObject object;
			try {
				object = (JSONObject) list.get(position);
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
				convertView = inflater.inflate(R.layout.item_class_stu_detail, null);
				holder = new ViewHolder(convertView, position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Same striping as ClassAdapter: even positions grey, odd positions white.
			if ((position + 1) % 2 == 0) {
				holder.line_title.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.line_title.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
			holder.tv_realname.setText(getItem(position).optString("a_realname"));
			holder.tv_societys_times1.setText(getItem(position).optString("a_societys_times1"));
			holder.tv_societys_times11.setText(getItem(position).optString("a_societys_scores1"));

			holder.tv_societys_times2.setText(getItem(position).optString("a_societys_times2"));
			holder.tv_societys_times22.setText(getItem(position).optString("a_societys_scores2"));

			holder.tv_societys_scores.setText(getItem(position).optString("a_societys_scores"));

			return convertView;
		}
	}

	/**
	 * Binds class rows to mListView, each with an expandable student list loaded on demand.
	 */
	private class GradeAndClazzAdapter extends BaseAdapter {
		List<Map<String, Object>> list = null;

		public GradeAndClazzAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views keep their holder, so the holder's curGrades and curCId are refreshed on
		 * every bind for its listeners.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_tech_grade, null);
				holder = new ViewHolder(convertView, position, (String) list.get(position).get("c_id"), list.get(position));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> grades = list.get(position);
			holder.curGrades = grades;
			// no_box true, used for rows from the class lists, shows the expand checkbox; rows
			// from the filtered student response hide it.
			boolean no_box = (Boolean) grades.get("no_box");
			if (no_box) {
				holder.ck_more.setVisibility(View.VISIBLE);
			} else {
				holder.ck_more.setVisibility(View.GONE);
			}
			final String c_id = (String) grades.get("c_id");
			holder.curCId = c_id;
			// isOpen decides the title bar's visibility, but a non-empty arr forces it visible and
			// binds its students directly.
			boolean isOpen = (Boolean) grades.get("isOpen");
			if (isOpen) {
				holder.rel_tit.setVisibility(View.VISIBLE);
			} else {
				holder.rel_tit.setVisibility(View.GONE);
			}
			JSONArray arr = (JSONArray) grades.get("arr");
			if (arr.length() > 0) {
				holder.rel_tit.setVisibility(View.VISIBLE);
				TechClazzImageAdapter imageAdapter = new TechClazzImageAdapter(arr);
				holder.lv_content.setAdapter(imageAdapter);
				holder.rel_tit.setVisibility(View.VISIBLE);
			}
			String grade = (String) grades.get("gradeAnd");
			holder.ban.setText(grade);
			// 如果是刚刚初始化，第一个自动展开并返回数据
			if (position == 0 && first) {
				holder.ck_more.setChecked(true);
				// sendToWebByCLazz sets first to false, so this runs once per armed cycle, and the
				// row is recorded as open.
				sendToWebByCLazz(c_id, holder.rel_tit, holder.lv_content, holder.sum);
				grades.put("isOpen", holder.ck_more.isChecked());
			}

			return convertView;
		}

		/**
		 * Holds one row's views plus the map and c_id it is bound to, which its listeners read at
		 * tap time.
		 */
		class ViewHolder {

			LinearLayout rel_tit;
			TextView ban;
			CheckBox ck_more;
			InScrollListView lv_content;
			TextView sum;
			String curCId;
			Map<String, Object> curGrades;

			public ViewHolder(View view, int position, final String c_id, final Map<String, Object> grades) {
				rel_tit = (LinearLayout) view.findViewById(R.id.rel_tit);
				ban = (TextView) view.findViewById(R.id.ban);
				ck_more = (CheckBox) view.findViewById(R.id.ck_more);
				lv_content = (InScrollListView) view.findViewById(R.id.lv_content);
				sum = (TextView) view.findViewById(R.id.sum);
				curCId = c_id;
				curGrades = grades;
				// Initial visibility only; getView then sets it from isOpen and arr on every bind.
				if (position == 0) {
					rel_tit.setVisibility(View.VISIBLE);
				} else {
					rel_tit.setVisibility(View.GONE);
				}
				// Checking stores isOpen and loads this class's students; unchecking only stores
				// the flag. The rebind then hides or shows the title bar from isOpen.
				ck_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isChecked = ck_more.isChecked();
						if (isChecked) {
							curGrades.put("isOpen", isChecked);
							sendToWebByCLazz(curCId, rel_tit, lv_content, sum);
						} else {
							curGrades.put("isOpen", isChecked);
						}
						notifyDataSetChanged();
					}
				});
				// Tapping a student in the nested list opens StuSocialMainByT with that student's
				// a_id and name.
				lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
						JSONObject itemDate = (JSONObject) parent.getAdapter().getItem(position);
						if (itemDate != null) {
							String a_id = itemDate.optString("a_id");
							Intent intent = new Intent(context, StuSocialMainByT.class);
							intent.putExtra("stu_id", a_id);
							intent.putExtra("a_realname", itemDate.optString("a_realname"));
							startActivity(intent);
						}
					}
				});
				view.setTag(this);
			}
		}
	}

}
