/*
 * Shows per-class social practice statistics for a school, grouped by the et_id field of each
 * class record. Data loads only when a broadcast with ACTION_NAME arrives: the receiver calls
 * getTheamWangNian when the "isyear" extra is true, otherwise getTheam2Class. Each request's reply
 * comes back to the handler, which groups the JSON records by et_id into groupMap and binds a
 * fresh TechAdapter. Each TechAdapter row holds a nested list backed by a ClassAdapter, and its
 * cells open SocialTecherStat or TechZizhuActivity for the tapped class. The year and grade popups
 * update od_years and grade and then re-request, so those fields are state shared by the popups,
 * the receiver and the click listeners.
 */
package com.brivitro.object.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.brivitro.object.viewutils.InScrollListView;
import com.brivitro.object.viewutils.PPWSelectXN;
import com.brivitro.object.viewutils.XListView;
import com.brivitro.tech.fragment.MyOnDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass hooks called from BaseActivity: findViews builds the screen and registers the receiver,
 * setListeners wires the clicks, and widgetClick dispatches them by view id.
 */
public class SocialManagerStat extends BaseActivity {
	private XListView xlistview;
	/**
	 * Read from the "isyear" extra; it picks which request the receiver sends and is forwarded to
	 * both detail screens.
	 */
	private boolean isYear;
	private TechAdapter mineAdapter;
	private LayoutInflater inflater;
	private Resources resources;
	private PPWSelectXN ppwSelectGread;
	private TextView tv_back;
	private String[] textworlds;
	private LinearLayout ll_search;
	private LinearLayout ll_condition_0;
	private CheckBox cb_0;
	private PopupWindow show_year;
	private LinearLayout ll_condition_2;
	private CheckBox cb_2;
	private PopupWindow show_grade;
	/**
	 * Selected grade; it stays null until the grade popup confirms or the receiver copies it from
	 * Appl, and it is sent as args[c_grade].
	 */
	private String grade;
	/**
	 * Selected year; set by the year popup or by the receiver, and read at click time by both
	 * click listeners.
	 */
	private String od_years;
	private String s_id;
	private String sort;
	private String code;
	private String auth_type;
	/**
	 * 接收广播的名称
	 */
	private final String ACTION_NAME = "ACTION_WANG";
	/**
	 * 专业 年级分类的数据 key是各个专业的et_id
	 */
	private Map<String, Map<String, Object>> groupMap = new HashMap<String, Map<String, Object>>();

	/**
	 * Message codes paired with the requests below; the handler's switch tells the two replies
	 * apart by them.
	 */
	private final int REQUEST_THREAM_CLASS_LIST = 0;
	private final int REQUEST_THREAM_WANGNIAN = 1;

	/**
	 * Created when the activity is constructed, so it handles messages on that thread's looper and
	 * can touch the list view directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both request codes expect msg.obj to hold the raw JSON reply as a String.
			String jsonStr = (String) msg.obj;
			switch (msg.what) {
			case REQUEST_THREAM_CLASS_LIST:
				// The dialog is dismissed before the error check, so it closes whether or not the
				// reply is usable.
				CustomProgressDialogUtils.dismissDialog(context);
				boolean isHasError = CheckJsonDate.checkJson(context, jsonStr);
				// Parsing goes ahead only when checkJson returns false.
				if (!isHasError) {
					JSONObject totoalDate;
					try {
						
						totoalDate = new JSONObject(jsonStr);
						JSONArray totoalArray = CheckJsonDate.getJsonArrary(totoalDate);
						LogUtils.e("smmmmmmmmmmmmmm", totoalArray.toString());
						// The map is cleared first so groups from an earlier query don't mix with
						// this reply.
						groupMap.clear();
						for (int i = 0; i < totoalArray.length(); i++) {
							JSONObject itemDate = totoalArray.optJSONObject(i);
							// Array entries that are not objects are skipped; a record without
							// et_id gets the empty string from optString and is grouped under that
							// key.
							if (itemDate != null) {
								String et_id = itemDate.optString("et_id");
								LogUtils.e("idddddddd", et_id);
								// Example: records with et_id "3", "3", "5" give two groups, and
								// "3" holds both of its records in reply order.
								if (groupMap.containsKey(et_id)) {
									((JSONArray) groupMap.get(et_id).get("class_list")).put(itemDate);
								} else {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("et_id", et_id);
									JSONArray clasArr = new JSONArray();
									clasArr.put(itemDate);
									map.put("class_list", clasArr);
									groupMap.put(et_id, map);
								}

							}
						}
						LogUtils.d("gggggggggg", groupMap.toString());
						// A new adapter is built and set on each reply instead of changing the old
						// one in place.
						mineAdapter = new TechAdapter(groupMap);
						xlistview.setAdapter(mineAdapter);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Same grouping as the class-list reply; only the request behind it differs.
			case REQUEST_THREAM_WANGNIAN:
				CustomProgressDialogUtils.dismissDialog(context);
				isHasError = CheckJsonDate.checkJson(context, jsonStr);
				if (!isHasError) {
					JSONObject totoalDate;
					try {
						
						totoalDate = new JSONObject(jsonStr);
						JSONArray totoalArray = CheckJsonDate.getJsonArrary(totoalDate);
						LogUtils.e("smmmmmmmmmmmmmm", totoalArray.toString());
						groupMap.clear();
						for (int i = 0; i < totoalArray.length(); i++) {
							JSONObject itemDate = totoalArray.optJSONObject(i);
							if (itemDate != null) {
								String et_id = itemDate.optString("et_id");
								LogUtils.e("idddddddd", et_id);
								if (groupMap.containsKey(et_id)) {
									((JSONArray) groupMap.get(et_id).get("class_list")).put(itemDate);
								} else {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("et_id", et_id);
									JSONArray clasArr = new JSONArray();
									clasArr.put(itemDate);
									map.put("class_list", clasArr);
									groupMap.put(et_id, map);
								}
							}

						}
						LogUtils.d("gggggggggg", groupMap.toString());
						mineAdapter = new TechAdapter(groupMap);
						xlistview.setAdapter(mineAdapter);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}

		};
	};

	@Override
	protected void findViews() {
		// The receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		setContentView(R.layout.lay_social_manager_spe_tech);
		inflater = getLayoutInflater();
		resources = getResources();
		textworlds = getResources().getStringArray(R.array.et_examine);
		registerBoradcastReceiver();
		// These extras decide request parameters, and s_id and code are also passed into the
		// popups and the detail screens.
		auth_type = getIntent().getStringExtra("auth_type");
		s_id = getIntent().getStringExtra("s_id");
		sort = getIntent().getStringExtra("sort");
		code = getIntent().getStringExtra("code");

		tv_back = (TextView) findViewById(R.id.tv_back);
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		tv_back.setText("社会实践统计");
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_condition_0 = (LinearLayout) findViewById(R.id.ll_condition_0);
		cb_0 = (CheckBox) findViewById(R.id.cb_0);
		ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
		isYear = getIntent().getBooleanExtra("isyear", false);

		// Must run after inflater, s_id and code are set, because showPopou passes them to the
		// popup builders.
		showPopou();
	}

	/**
	 * Indexed by c_grade - 1: grade 1 maps to "1年级", grade 9 to "9年级" and grade 10 to "高1", so the
	 * valid grades are 1 to 12.
	 */
	private String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级", "8年级", "9年级", "高1", "高2",
			"高3" };

	/**
	 * 以专业分类的年级数据
	 * 
	 * 
	 */
	class TechAdapter extends BaseAdapter {

		/**
		 * One entry per et_id group. Its order comes from HashMap key iteration, not from the
		 * order of the reply.
		 */
		private ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();

		int count = 0;

		/**
		 * The argument is ignored; the method only asks the list to redraw.
		 */
		public void setEnable(boolean isCan) {
			notifyDataSetChanged();
		}

		public TechAdapter(Map<String, Map<String, Object>> groupMap) {
			if (groupMap != null) {
				for (String key : groupMap.keySet()) {
					arrayList.add(groupMap.get(key));
				}
			}
			LogUtils.d("aaaaa适配器中的数据  aaaaaa", arrayList.toString() + "   " + arrayList.size());
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return this.arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Map<String, Object> mapItem = getItem(position);

			final ViewHolderContent holder;
			if (convertView == null) {
				// Inflated with a null parent. The holder's constructor stores itself as the
				// view's tag so a reused view can get it back.
				convertView = context.getLayoutInflater().inflate(R.layout.item_category_manger_and_class, null);
				holder = new ViewHolderContent(convertView);
			} else {
				holder = (ViewHolderContent) convertView.getTag();
			}
			LogUtils.d("适配器中的子适配已iiiiii", mapItem.get("class_list").toString());
			// A new ClassAdapter, which sorts its array again, is made on every getView call,
			// including when a recycled row is rebound.
			final ClassAdapter classAdapter = new ClassAdapter((JSONArray) mapItem.get("class_list"));
			holder.lv_content.setAdapter(classAdapter);

			// The one-element array gives the anonymous listener a final reference to the adapter;
			// the click only logs its count.
			final ClassAdapter[] classAdapters = new ClassAdapter[1];
			classAdapters[0] = classAdapter;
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
			// 班级列表
			InScrollListView lv_content;
			// 图标
			ImageView iv_image;
			// 图标布局
			LinearLayout llay_image;
			// 首字母内容
			TextView textWorld;

			/**
			 * Looks up only the nested list and the letter view, then tags the row with this
			 * holder.
			 */
			public ViewHolderContent(View convertView) {
				lv_content = (InScrollListView) convertView.findViewById(R.id.lv_content);
				textWorld = (TextView) convertView.findViewById(R.id.textWorld);
				convertView.setTag(this);
			}
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void init() {
	}

	/**
	 * Later puts replace earlier ones. For example, with a_type "99" and auth_type "12", a_sort
	 * ends as the intent's sort, a_type as 12 and s_id as the app's own s_id. args[type]=2 is
	 * added only when auth_type is not "12".
	 */
	private void getTheam2Class() {

		Map<String, Object> partmers = new HashMap<String, Object>();

		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		if (Appl.getAppIns().getA_type().equals("99")) {
			partmers.put("args[s_id]", s_id);
			partmers.put("args[a_sort]", sort);
		} else if (Appl.getAppIns().getA_type().equals("21")) {
			partmers.put("args[s_id]", s_id);
		}
		if ("12".equals(auth_type)) {
			partmers.put("args[a_type]", 12);
			partmers.put("args[s_id]", Appl.getAppIns().getS_id());
		} else {
			partmers.put("args[type]", 2);
		}

		// Shown before the request starts; the handler's matching case closes it.
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(handler, "SocietyStat.schoolManagerStat", REQUEST_THREAM_CLASS_LIST, partmers);
	}

	/**
	 * Like getTheam2Class, but it also sends the year and grade and starts s_id from the app's
	 * value. The same a_type and auth_type overrides then apply in the same order. grade may still
	 * be null here.
	 */
	private void getTheamWangNian(String od_year, String grade) {

		Map<String, Object> partmers = new HashMap<String, Object>();

		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[od_year]", od_year);
		partmers.put("args[c_grade]", grade);
		partmers.put("args[s_id]", Appl.getAppIns().getS_id());
		if (Appl.getAppIns().getA_type().equals("99")) {
			partmers.put("args[s_id]", s_id);
			partmers.put("args[a_sort]", sort);
		} else if (Appl.getAppIns().getA_type().equals("21")) {
			partmers.put("args[s_id]", s_id);
		}
		if ("12".equals(auth_type)) {
			partmers.put("args[a_type]", 12);
			partmers.put("args[s_id]", Appl.getAppIns().getS_id());
		} else {
			partmers.put("args[type]", 2);
		}

		CustomProgressDialogUtils.showDialog(context);
		// Uses a different service name but the same parameter rules; its reply goes to the
		// REQUEST_THREAM_WANGNIAN case.
		new RequestThread(handler, "OrderLog.schoolManagerStat", REQUEST_THREAM_WANGNIAN, partmers);
	}

	@Override
	protected void setListeners() {
		ll_condition_0.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		// Each filter bar toggles its popup, and the checkbox mirrors whether the popup is shown.
		// The popups must already exist, so showPopou has to have run in findViews.
		switch (v.getId()) {

		case R.id.ll_condition_0:
			if (show_year.isShowing()) {
				show_year.dismiss();
				cb_0.setChecked(false);
			} else {
				show_year.showAsDropDown(v);
				cb_0.setChecked(true);
			}
			break;
		case R.id.ll_condition_2:

			if (show_grade.isShowing()) {
				show_grade.dismiss();
				cb_2.setChecked(false);
			} else {
				show_grade.showAsDropDown(v);
				cb_2.setChecked(true);
			}
			break;
		case R.id.tv_back:
			AppManager.getAppManager().finishActivity(this);
			break;

		}
	}

	/**
	 * 
	 * 广播接收者无名内部类适配器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Year mode takes grade and year from Appl. An empty year falls back to the "od_year"
		// extra and then to "2015". For a_type "99" or "21" the search bar is hidden before the
		// request.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.e("收到广播", "收到广播");
			if (action.equals(ACTION_NAME)) {
				if (isYear) {
					Appl appIns = Appl.getAppIns();
					grade = appIns.getMoGrade();
					od_years = appIns.getMoWangNian();
					if (TextUtils.isEmpty(od_years)) {
						od_years = getIntent().getStringExtra("od_year");
						if (TextUtils.isEmpty(od_years)) {
							od_years = "2015";
						}
					}
					if (Appl.getAppIns().getA_type().equals("99") || Appl.getAppIns().getA_type().equals("21")) {
						ll_search.setVisibility(View.GONE);
					} else {
						ll_search.setVisibility(View.VISIBLE);
					}
					getTheamWangNian(od_years, grade);
				} else {
					// In this branch a_type "99" or "21" hides the search bar; for any other type
					// the bar is left as it is.
					if (Appl.getAppIns().getA_type().equals("99") || Appl.getAppIns().getA_type().equals("21")) {
						ll_search.setVisibility(View.GONE);
					} else {
						if (isYear) {
							ll_search.setVisibility(View.VISIBLE);
						}
					}
					getTheam2Class();
				}

			}
		}
	};

	public void showPopou() {

		ppwSelectGread = PPWSelectXN.getinstence();
		// The confirm callback reads the chosen year under the "od_years" key and reloads with the
		// grade held so far.
		show_year = ppwSelectGread.getMorePopupWindowXN("false", inflater, new Do_Confirm_Do() {

			@Override
			public void doConfirm(Object obj) {
				Map<String, String> map = (Map<String, String>) obj;

				od_years = map.get("od_years");

				getTheamWangNian(od_years, grade);
			}
		}, s_id, code);
		show_year.setOnDismissListener(new MyOnDismissListener(cb_0));
		// The grade popup hands back a plain String, which becomes the new grade before the reload
		// with the current year.
		show_grade = ppwSelectGread.getLimitPopupWindow(inflater, new Do_Confirm_Do() {

			@Override
			public void doConfirm(Object studArr) {
				grade = (String) studArr;

				getTheamWangNian(od_years, grade);
			}
		}, s_id, code);
		show_grade.setOnDismissListener(new MyOnDismissListener(cb_2));
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in findViews.
		super.onDestroy();
		LogUtils.e("注销广播", "注销广播");
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Renders one group's classes, one row per class, with counts that open detail screens.
	 */
	class ClassAdapter extends BaseAdapter {

		private final int type_add = 0;
		private final int type_content = 1;
		private JSONArray classList;
		int count = 0;
		private String et_id;

		public void setEnable(boolean isCan) {
			notifyDataSetChanged();
		}

		/**
		 * Sorts by c_title first and c_grade second, so the c_grade sort is applied last. A null
		 * input array ends as an empty JSONArray, so getCount returns 0.
		 */
		public ClassAdapter(JSONArray array) {
			this.classList = array;
			classList = CheckJsonDate.sortJsonArrayByNum(classList, "c_title");
			classList = CheckJsonDate.sortJsonArrayByNum(classList, "c_grade");

			if (array == null) {
				this.classList = new JSONArray();
			}
		}

		@Override
		public int getCount() {
			// Caches the length in count on each call.
			count = classList.length();
			return count;
		}

		@Override
		public JSONObject getItem(int position) {
			return this.classList.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewContent contentHolder;
			if (convertView == null) {

				convertView = context.getLayoutInflater().inflate(R.layout.item_manger_class_count, null);
				contentHolder = new ViewContent(convertView);
			} else {
				contentHolder = (ViewContent) convertView.getTag();
			}

			// optJSONObject gives null for a position that is not an object.
			final JSONObject classObj = getItem(position);
			String c_campus = classObj.optString("c_campus");

			try {
				// Example: c_grade "10" and c_title "2" give "高12班", and c_campus "东" makes it
				// "东高12班" at 12sp. A grade outside 1 to 12 or a non-number throws, is logged, and
				// leaves the text unset, so a reused view keeps its old title.
				int c_grade = Integer.parseInt(classObj.optString("c_grade"));

				String title = gradname[c_grade - 1] + classObj.optString("c_title") + "班";
				if (!TextUtils.isEmpty(c_campus)) {
					title = c_campus + title;
					contentHolder.tv_class.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); // 设置字体大小
				} else {
					contentHolder.tv_class.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); // 设置字体大小
				}

				contentHolder.tv_class.setText(title);
			} catch (Exception e) {
				LogUtils.e(tag, "年级解析异常");
			}
			String c_joins = classObj.optString("c_joins");
			classObj.optString("c_id");
			final String c_students = classObj.optString("c_students");
			final String c_type2 = classObj.optString("type2");

			final String c_pass = classObj.optString("pass2");

			final String c_type1 = classObj.optString("type1");
			final String c_pass1 = classObj.optString("pass1");
			contentHolder.tv_count.setText(c_students);
			contentHolder.tv_tuanti.setText(c_type2);
			contentHolder.tv_tuanti_pass.setText(c_pass);
			contentHolder.tv_zizhu.setText(c_type1);
			contentHolder.tv_zizhu_pass.setText(c_pass1);
			try {
				// The count turns red when there are more students than joins (for example 40 >
				// 35). Non-numeric values skip the color change, so a reused view keeps its
				// previous color.
				if (Integer.parseInt(c_students) > Integer.parseInt(c_joins)) {
					contentHolder.tv_tuanti.setTextColor(resources.getColor(R.color.red_c4));
				} else {
					contentHolder.tv_tuanti.setTextColor(resources.getColor(R.color.black_22));
				}

			} catch (Exception e) {
			}

			// The class, self-practice and self-practice-passed cells open TechZizhuActivity; the
			// count and group cells open SocialTecherStat. All pass the flag "c_joins", and et_id
			// is passed as it is held in this adapter.
			contentHolder.tv_class.setOnClickListener(new MyZizhuOnclick(classObj, et_id, "c_joins"));

			contentHolder.tv_count.setOnClickListener(new MyOnclick(classObj, et_id, "c_joins"));
			contentHolder.tv_tuanti.setOnClickListener(new MyOnclick(classObj, et_id,
					"c_joins"));
			contentHolder.tv_tuanti_pass.setOnClickListener(new MyOnclick(classObj, et_id,
					"c_joins"));
			contentHolder.tv_zizhu.setOnClickListener(new MyZizhuOnclick(classObj, et_id,
					"c_joins"));
			contentHolder.tv_zizhu_pass.setOnClickListener(new MyZizhuOnclick(classObj, et_id,
					"c_joins"));
			
			try {
				// Passed turns red when joins exceed passes; failed parses leave the color
				// unchanged.
				if (Integer.parseInt(c_joins) > Integer.parseInt(c_pass)) {
					contentHolder.tv_tuanti_pass.setTextColor(resources.getColor(R.color.red_c4));
				} else {
					contentHolder.tv_tuanti_pass.setTextColor(resources.getColor(R.color.black_22));
				}

			} catch (Exception e) {
			}

			// Replaces the listener set above for this cell, so tapping it sends the flag "c_pass"
			// instead of "c_joins".
			contentHolder.tv_tuanti_pass.setOnClickListener(new MyOnclick(classObj, et_id, "c_pass"));

			return convertView;
		}

		class ViewContent {
			// 班级
			TextView tv_class;
			// 班级人数
			TextView tv_count;
			// 团体辅导
			TextView tv_tuanti;
			// 团体辅导学生
			TextView tv_tuanti_pass;
			// 自主实践
			TextView tv_zizhu;
			// 自主实践
			TextView tv_zizhu_pass;

			public ViewContent(View view) {
				tv_class = (TextView) view.findViewById(R.id.tv_class);
				tv_count = (TextView) view.findViewById(R.id.tv_count);
				tv_tuanti = (TextView) view.findViewById(R.id.tv_tuanti);
				tv_tuanti_pass = (TextView) view.findViewById(R.id.tv_tuanti_pass);
				tv_zizhu = (TextView) view.findViewById(R.id.tv_zizhu);
				tv_zizhu_pass = (TextView) view.findViewById(R.id.tv_zizhu_pass);
				view.setTag(this);

			}
		}

		/**
		 * Returns 0 and logs for text that is not an integer; for example "" gives 0.
		 */
		public int getInt(String filds) {
			int value = 0;
			try {
				value = Integer.parseInt(filds);
			} catch (Exception e) {
				LogUtils.e(tag, "filds=" + filds + " 数字异常。。。");
			}
			return value;

		}

		/**
		 * 查看学生
		 */
		class MyOnclick implements View.OnClickListener {

			/**
			 * Which count was tapped, either "c_joins" or "c_pass", forwarded as the "flag" extra.
			 */
			String flag;
			JSONObject classObj;
			String et_id;

			MyOnclick(JSONObject classObj, String et_id, String flag) {
				this.flag = flag;
				this.et_id = et_id;
				this.classObj = classObj;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SocialTecherStat.class);
				 intent.putExtra("auth_type", "12");
				intent.putExtra("flag", flag);
				intent.putExtra("c_id", classObj.optString("c_id"));
				intent.putExtra("c_title", classObj.optString("c_title"));
				intent.putExtra("c_grade", classObj.optString("c_grade"));
				intent.putExtra("c_campus", classObj.optString("c_campus"));
				intent.putExtra("c_code", classObj.optString("c_code"));
				intent.putExtra("isyear", isYear);
				intent.putExtra("od_year", od_years);
				if (!TextUtils.isEmpty(s_id)) {
					intent.putExtra("s_id", s_id);
					intent.putExtra("sort", sort);
				}
				if (!TextUtils.isEmpty(code)) {
					intent.putExtra("code", code);
				}
				startActivity(intent);

			}
		}
		/**
		 * 跳转查看自助实践
		 */
		class MyZizhuOnclick implements View.OnClickListener {
			
			String flag;
			JSONObject classObj;
			String et_id;
			
			MyZizhuOnclick(JSONObject classObj, String et_id, String flag) {
				this.flag = flag;
				this.et_id = et_id;
				this.classObj = classObj;
			}
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TechZizhuActivity.class);
				Appl appIns = Appl.getAppIns();
				intent.putExtra("flag", flag);
				intent.putExtra("c_id", classObj.optString("c_id"));
				intent.putExtra("c_title", classObj.optString("c_title"));
				intent.putExtra("c_grade", classObj.optString("c_grade"));
				appIns.setC_grade(classObj.optString("c_grade"));
				appIns.setC_title(classObj.optString("c_title"));
				intent.putExtra("c_campus", classObj.optString("c_campus"));
				intent.putExtra("c_code", classObj.optString("c_code"));
				intent.putExtra("isyear", isYear);
				intent.putExtra("od_year", od_years);
				intent.putExtra("grade", grade);
				if (!TextUtils.isEmpty(s_id)) {
					intent.putExtra("s_id", s_id);
					intent.putExtra("sort", sort);
				}
				if (!TextUtils.isEmpty(code)) {
					intent.putExtra("code", code);
				}
				startActivity(intent);
				
			}
		}

	}

}
