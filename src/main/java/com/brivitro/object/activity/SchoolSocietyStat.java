/*
 * Shows a paged, pull-to-refresh list of per-school statistics fetched from a server and ordered
 * by orderDetailTotal, with an empty-state text when nothing comes back. findViews reads the
 * filter extras from the intent and wires the XListView, and init issues the first request and
 * builds the sort popup. initShuJu picks one of four request builders; each sends a parameter map
 * through RequestThread tagged REQUEST_LIST (replace the list) or REQUEST_LIST_ADD (append a
 * page). The handler parses "list" and "total_page", then either rebuilds the adapter via filldate
 * or appends to the existing adapter. The fields page, sortLimit, dateArr and adapter are shared
 * across all these steps.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.brivitro.object.viewutils.PPWSchoolLimit;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSocietyStat extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private ImageView iv_sort;
	private ImageView iv_find;

	/**
	 * "0" sorts ascending locally and any other value descending; it is also sent as sortStatus,
	 * and can be replaced by the "flag" extra or by the popup choice.
	 */
	String sortLimit = "0";
	private Activity context;
	private XListView xListView;
	private JSONArray dateArr;
	ChooseCategoryAdapter adapter;
	private Intent intent;
	private Appl appl;
	/**
	 * Both constants are the request flag and the handler's msg.what, so they choose between
	 * replacing and appending the list; only REQUEST_LIST shows the progress dialog.
	 */
	private static final int REQUEST_LIST = 1;
	private static final int REQUEST_LIST_ADD = 2;
	/**
	 * One-based page number: reset to 1 on refresh or a sort change, and incremented by load-more
	 * before its request.
	 */
	private int page = 1;
	private int pageCout = 10;
	private TextView tv_backfather;
	private TextView tv_nodate;
	private String sort;
	private String code;
	private boolean isyear;
	private String od_year;

	/**
	 * Maps sortLimit to "asc" or "desc" and re-sorts dateArr by orderDetailTotal through
	 * CheckJsonDate. It then sets the empty-state text and installs a new adapter that holds the
	 * same array.
	 */
	private void filldate() {
		String limit;
		if ("0".equalsIgnoreCase(sortLimit)) {
			limit = "asc";
		} else {
			limit = "desc";
		}
		dateArr = CheckJsonDate.sortJsonArrayByDate(dateArr, "orderDetailTotal", limit);
		// A null result is swapped for an empty array so that the adapter's length and
		// optJSONObject calls have an array to work on.
		if (dateArr == null) {
			// 找不到相关信息
			dateArr = new JSONArray();
			tv_nodate.setVisibility(View.VISIBLE);
		} else if (dateArr.length() == 0) {
			tv_nodate.setVisibility(View.VISIBLE);
		} else {
			tv_nodate.setVisibility(View.GONE);
		}
		adapter = new ChooseCategoryAdapter(dateArr);
		xListView.setAdapter(adapter);
	}

	private LayoutInflater inflater;
	private PopupWindow ppwSchoolLimit;

	@Override
	protected void findViews() {
		setContentView(R.layout.lay_school_stat);
		context = this;
		appl = Appl.getAppIns();
		intent = getIntent();
		sort = intent.getStringExtra("sort");
		code = intent.getStringExtra("code");
		isyear = intent.getBooleanExtra("isyear", false);
		od_year = intent.getStringExtra("od_year");
		String flag = intent.getStringExtra("flag");
		// The default "0" is kept when the extra is absent or empty.
		if (!TextUtils.isEmpty(flag)) {
			sortLimit = flag;
		}
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_nodate = (TextView) findViewById(R.id.tv_nodate);
		iv_sort = (ImageView) findViewById(R.id.iv_sort);
		iv_find = (ImageView) findViewById(R.id.iv_find);
		xListView = (XListView) findViewById(R.id.xListView);
		// Load-more starts enabled; the handler turns it off once page reaches total_page.
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
		inflater = getLayoutInflater();
	}

	@Override
	protected void init() {
		initShuJu(1);
		// The popup hands back its choice as an Object that is cast to String. A new order
		// restarts the list, so page returns to 1 and load-more is re-enabled before reloading.
		ppwSchoolLimit = PPWSchoolLimit.getinstence().getStudentPopupWindow(inflater, new Do_Confirm_Do() {

			@Override
			public void doConfirm(Object studArr) {
				sortLimit = (String) studArr;
				page = 1;
				xListView.setPullLoadEnable(true);
				initShuJu(1);
			}
		});
	}

	/**
	 * falg passes straight through as the request flag. With isyear set, the year variants call
	 * "OrderLog.school" with od_year; otherwise "SocietyStat.school" is called. A non-empty code
	 * selects the region variants, which send code as region and the intent's sort as a_sort
	 * instead of Appl's value.
	 */
	public void initShuJu(int falg) {
		if (isyear) {
			if (TextUtils.isEmpty(code)) {
				sendWangNian(falg);
			} else {
				sendCityWangNian(falg, sort, code);
			}
		} else {
			if (TextUtils.isEmpty(code)) {
				send2web(falg);
			} else {
				send2webCity(falg, sort, code);
			}
		}

	}

	/**
	 * Called for every response of either kind, so that both the refresh and the load-more
	 * indicators stop.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		page = 1;
		// An earlier last page may have disabled load-more, so it is re-enabled here.
		xListView.setPullLoadEnable(true);
		initShuJu(1);
	}

	@Override
	public void onLoadMore() {
		page++;
		initShuJu(2);
	}

	/**
	 * Uses the logged-in account's sort and type; each page holds pageCout (10) rows.
	 */
	public void send2web(int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[sort]", "orderDetailTotal");
		partmers.put("args[sortStatus]", sortLimit);
		partmers.put("args[every_page_num]", pageCout);
		partmers.put("args[p]", page);
		// Load-more requests skip the dialog and rely on the list footer instead.
		if (REQUEST_LIST == flag) {
			CustomProgressDialogUtils.showDialog(context);
		}
		// The handler below switches on the same flag values passed here.
		new RequestThread(handler, "SocietyStat.school", flag, partmers);

	}

	public void send2webCity(int flag, String sort, String code) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", sort);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[region]", code);
		partmers.put("args[sort]", "orderDetailTotal");
		partmers.put("args[sortStatus]", sortLimit);
		partmers.put("args[every_page_num]", pageCout);
		partmers.put("args[p]", page);
		if (REQUEST_LIST == flag) {
			CustomProgressDialogUtils.showDialog(context);
		}
		new RequestThread(handler, "SocietyStat.school", flag, partmers);

	}

	/**
	 * Year and region variant: besides od_year it sends region=code and the passed sort.
	 */
	public void sendCityWangNian(int flag, String sort, String code) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", sort);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[region]", code);
		partmers.put("args[od_year]", od_year);
		partmers.put("args[sort]", "orderDetailTotal");
		partmers.put("args[sortStatus]", sortLimit);
		partmers.put("args[every_page_num]", pageCout);
		partmers.put("args[p]", page);
		if (REQUEST_LIST == flag) {
			CustomProgressDialogUtils.showDialog(context);
		}
		new RequestThread(handler, "OrderLog.school", flag, partmers);
	}

	/**
	 * Year variant without a region: Appl's sort plus od_year.
	 */
	public void sendWangNian(int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[od_year]", od_year);
		partmers.put("args[sort]", "orderDetailTotal");
		partmers.put("args[sortStatus]", sortLimit);
		partmers.put("args[every_page_num]", pageCout);
		partmers.put("args[p]", page);
		if (REQUEST_LIST == flag) {
			CustomProgressDialogUtils.showDialog(context);
		}
		new RequestThread(handler, "OrderLog.school", flag, partmers);
	}

	@Override
	protected void setListeners() {
		iv_sort.setOnClickListener(this);
		iv_find.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(context);
			break;
		case R.id.iv_sort: {
			// The popup is built in init, so the null check covers clicks that arrive before init;
			// a second click closes it.
			if (ppwSchoolLimit != null) {
				if (ppwSchoolLimit.isShowing()) {
					ppwSchoolLimit.dismiss();
				} else {
					ppwSchoolLimit.showAsDropDown(iv_sort);
				}
			}
			break;
		}
		case R.id.iv_find: {
			// Hands the same filter extras to the search screen so it queries the same scope.
			Intent intent = new Intent(this, SchoolSocietySearch.class);
			intent.putExtra("sort", sort);
			intent.putExtra("code", code);
			intent.putExtra("isyear", isyear);
			intent.putExtra("od_year", od_year);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Opens SocialManagerStat for the clicked school's s_id. The year branch also forwards isyear
	 * and od_year, and code is forwarded only when a_type is "99". Teacher type is reset to "0" in
	 * both branches.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String s_id = ((JSONObject) arg0.getAdapter().getItem(arg2)).optString("s_id");
		if (isyear) {
			Intent inten = new Intent(context, SocialManagerStat.class);
			inten.putExtra("s_id", s_id);
			inten.putExtra("sort", sort);
			inten.putExtra("isyear", this.isyear);
			inten.putExtra("od_year", od_year);
			if (Appl.getAppIns().getA_type().equals("99")) {
				inten.putExtra("code", code);
			}

			startActivity(inten);
			appl.setTeacher_type("0");
		} else {
			Intent inten = new Intent(context, SocialManagerStat.class);
			inten.putExtra("s_id", s_id);
			inten.putExtra("sort", sort);
			if (Appl.getAppIns().getA_type().equals("99")) {
				inten.putExtra("code", code);
			}
			startActivity(inten);
			appl.setTeacher_type("0");
		}
	}

	/**
	 * Wraps the JSONArray by reference, so addDate grows the same array the activity holds;
	 * callers must call notifyDataSetChanged afterwards.
	 */
	public class ChooseCategoryAdapter extends BaseAdapter {
		private JSONArray dateArr;

		public ChooseCategoryAdapter(JSONArray dateArr) {
			this.dateArr = dateArr;
		}

		public void addDate(JSONArray addDateArr) {
			if (addDateArr != null) {
				for (int i = 0; i < addDateArr.length(); i++) {
					// An entry that is not an object goes in as null; getItem later maps it to an
					// empty JSONObject.
					dateArr.put(addDateArr.optJSONObject(i));
				}
			}
		}

		@Override
		public int getCount() {
			return dateArr.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject object = dateArr.optJSONObject(position);
			// Returning an empty object lets getView and onItemClick read fields with optString
			// without null checks.
			return object == null ? new JSONObject() : object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// ViewHolder stores itself as the view's tag, so recycled rows recover their child
			// views here.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_school_stat, null);
				holder = new ViewHolder(convertView, position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject itemDate = getItem(position);
			String orderDetailTotal = itemDate.optString("orderDetailTotal");
			// Only the exact value "0" marks a school as not joined and hides the detail block;
			// any other value, including "", shows it as joined.
			if ("0".equalsIgnoreCase(orderDetailTotal)) {
				holder.llay_content.setVisibility(View.GONE);
				holder.tv_is_join.setText("未参加");
			} else {
				holder.tv_is_join.setText("已参加");
				holder.llay_content.setVisibility(View.VISIBLE);
			}
			holder.tv_school_name.setText(itemDate.optString("s_title"));
			// Row text joins studentTotal with choosedTotal, and orderDetailTotal2 with
			// orderDetailTotal1, separated by a full-width space.
			holder.tv_line1.setText("学生总数:" + itemDate.optString("studentTotal") + "　参与学生数:" + itemDate.optString("choosedTotal"));
			holder.tv_line2.setText("集体活动人次:" + itemDate.optString("orderDetailTotal2") + "　自主活动人次:" + itemDate.optString("orderDetailTotal1"));
			return convertView;
		}

		class ViewHolder {
			LinearLayout llay_content;
			TextView tv_school_name;
			TextView tv_is_join;
			TextView tv_line1;
			TextView tv_line2;

			public ViewHolder(View view, int position) {
				llay_content = (LinearLayout) view.findViewById(R.id.llay_content);
				tv_school_name = (TextView) view.findViewById(R.id.tv_school_name);
				tv_is_join = (TextView) view.findViewById(R.id.tv_is_join);
				tv_line1 = (TextView) view.findViewById(R.id.tv_line1);
				tv_line2 = (TextView) view.findViewById(R.id.tv_line2);
				view.setTag(this);
			}
		}

	}

	/**
	 * A no-argument Handler created as an Activity field runs handleMessage on the main thread.
	 * Every message closes the dialog first, and msg.obj is read as the response string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			switch (msg.what) {
			case REQUEST_LIST: {
				CustomProgressDialogUtils.dismissDialog(context);
				onLoad();
				// Parsing goes ahead only when CheckJsonDate.checkJson returns false.
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						dateArr = jsonObject.optJSONArray("list");
						String total_page = jsonObject.optString("total_page");
						if (!TextUtils.isEmpty(total_page)) {
							int total_page_num;
							try {
								// An unparseable total_page counts as 1, which disables load-more.
								// For example, page 1 of total "3" keeps it enabled, while page 3
								// of "3" turns it off; an empty total_page leaves the setting as
								// it was.
								total_page_num = Integer.parseInt(total_page);
							} catch (Exception e) {
								total_page_num = 1;
							}
							if (page >= total_page_num) {
								xListView.setPullLoadEnable(false);
							}
						}
						filldate();
					} catch (JSONException e) {
						// On malformed JSON only the empty-state text is shown, and the previous
						// adapter stays.
						tv_nodate.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			case REQUEST_LIST_ADD: {
				CustomProgressDialogUtils.dismissDialog(context);
				onLoad();
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						// This local array shadows the field, so only the new page is sorted, and
						// it is then appended after the rows already shown.
						JSONArray dateArr = jsonObject.optJSONArray("list");
						String limit;
						if ("0".equalsIgnoreCase(sortLimit)) {
							limit = "asc";
						} else {
							limit = "desc";
						}
						dateArr = CheckJsonDate.sortJsonArrayByDate(dateArr, "orderDetailTotal", limit);
						String total_page = jsonObject.optString("total_page");
						if (!TextUtils.isEmpty(total_page)) {
							int total_page_num;
							try {
								total_page_num = Integer.parseInt(total_page);
							} catch (Exception e) {
								total_page_num = 1;
							}
							if (page >= total_page_num) {
								xListView.setPullLoadEnable(false);
							}
						}
						xListView.setVisibility(View.VISIBLE);
						// The empty-state text reflects only the appended page, not the whole
						// list.
						if (dateArr == null) {
							tv_nodate.setVisibility(View.VISIBLE);
						} else if (dateArr.length() == 0) {
							tv_nodate.setVisibility(View.VISIBLE);
						} else {
							tv_nodate.setVisibility(View.GONE);
						}
						// With no adapter from a first load, the page is dropped.
						if (adapter != null) {
							adapter.addDate(dateArr);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}
				break;
			}

			default:
				break;
			}
		}
	};

}
