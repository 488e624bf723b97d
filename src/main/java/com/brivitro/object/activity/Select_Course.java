/*
 * Shows a paged, filterable list of courses fetched from the "Sxcz.course" request and returns the
 * chosen one to the screen that opened it. findViews builds the views and the two filter popups,
 * init issues the first request, and every reply lands in handler, which rebuilds or extends
 * jsonArrayDate and the AppAdapter showing it. The status popup, the date popup (fed by
 * CaldroidActivity through onActivityResult), pull-to-refresh and load-more all change shared
 * fields (status, start_time, end_time, page) and then call send2web. Tapping a row stores it in
 * Appl.jsonObject, broadcasts "com.crateVisto" and closes both this screen and Select_Project.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.PoPouWinSearch;
import com.brivitro.object.viewutils.XListView;
import com.brivitro.tech.fragment.MyOnDismissListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Select_Course extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private String TAG = Select_Course.class.getSimpleName();
	private Activity context;
	private XListView xListView;
	private LayoutInflater inflater;
	private AppAdapter appAdapter;
	private TextView tv_nodate, tv_title;
	private View headView;
	private TextView tv_backfather;
	private LinearLayout ll_condition_1;
	private LinearLayout ll_condition_2;
	private CheckBox cb_1;
	private CheckBox cb_2;
	private boolean isTourist;
	private PopupWindow show_sort;
	private PopupWindow show_date;
	private Intent intent;
	private static final int DATE = 100;

	private ImageView iv_search;

	JSONArray jsonArrayDate;

	/**
	 * Current 1-based page sent as args[p]; pageCout is the page size and also the threshold for
	 * allowing load-more after a fresh load.
	 */
	int page = 1;
	int pageCout = 10;
	private PoPouSocialSearch poPouSocialSearch;

	/**
	 * Course type sent as args[c_type]; it also picks the badge icon drawn on every row.
	 */
	private String status = "1";

	// 课程id
	private String unit_id = "";
	// 场馆Id；
	private String p_id = "";
	// 图片；
	private String img = "";

	private final int REQUEST_LIST = 1;
	private final int REQUEST_LIST_ADD = 2;

	/**
	 * Replies are told apart by msg.what, which is compared with the same two constants that
	 * send2web receives as its flag.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			// When checkJson returns true the reply is treated as a failed load: a failed
			// load-more takes back the page increment from onLoadMore, and any other failure shows
			// an empty list with load-more off.
			if (CheckJsonDate.checkJson(context, strJson)) {
				onLoad();
				if (msg.what == REQUEST_LIST_ADD) {
					page--;
				} else {
					jsonArrayDate = new JSONArray();
					appAdapter = new AppAdapter(jsonArrayDate, false, inflater);
					xListView.setAdapter(appAdapter);
					xListView.setPullLoadEnable(false);
				}
			} else {

				JSONArray dateArr;
				switch (msg.what) {
				case REQUEST_LIST:
					onLoad();
					try {
						// A missing "lists" key lets optJSONArray return null; that case goes on
						// to the sort call instead of into the JSONException branch.
						dateArr = new JSONObject(strJson)
								.optJSONArray("lists");
						jsonArrayDate = CheckJsonDate.sortJsonArrayByDate(
								dateArr, "orderDetailTotal");
						// Load-more is allowed only when a full page came back, e.g. 10 items with
						// pageCout 10 enables it, 7 items disables it.
						if (jsonArrayDate.length() < pageCout) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						// tv_nodate sits in the list header, so it can only be shown or hidden,
						// never removed.
						if (jsonArrayDate.length() > 0) {
							tv_nodate.setVisibility(View.GONE);
						} else {
							tv_nodate.setVisibility(View.VISIBLE);
						}
						appAdapter = new AppAdapter(jsonArrayDate, false,
								inflater);
						xListView.setAdapter(appAdapter);

					} catch (JSONException e) {
						jsonArrayDate = new JSONArray();
						tv_nodate.setVisibility(View.VISIBLE);
						xListView.setPullLoadEnable(false);
						appAdapter = new AppAdapter(jsonArrayDate, false,
								inflater);
						xListView.setAdapter(appAdapter);
					}
					break;
				case REQUEST_LIST_ADD:
					onLoad();
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						// Each new page is sorted on its own before being appended, so the
						// orderDetailTotal order holds within a page, not across pages.
						dateArr = jsonObject.optJSONArray("lists");
						dateArr = CheckJsonDate.sortJsonArrayByDate(dateArr,
								"orderDetailTotal");
						if (dateArr != null) {
							for (int i = 0; i < dateArr.length(); i++) {
								// jsonArrayDate is the same array object the current appAdapter
								// was built with, so appending here and then calling
								// notifyDataSetChanged shows the new rows without a new adapter.
								jsonArrayDate.put(dateArr.get(i));
							}
						}
						String total_page = jsonObject.optString("total_page");
						if (!TextUtils.isEmpty(total_page)) {
							int total_page_num;
							try {
								// A non-numeric total_page counts as 1, so load-more is turned
								// off; an empty total_page leaves the current load-more setting as
								// it was.
								total_page_num = Integer.parseInt(total_page);
							} catch (Exception e1) {
								total_page_num = 1;
							}
							// Example: page 3 with total_page "3" disables load-more, page 2 with
							// "3" keeps it on.
							if (page >= total_page_num) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
						}

						appAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
					}

					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_select_course);
		inflater = getLayoutInflater();
		// context must be set before the header is inflated through it just below.
		context = this;
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);

		tv_title = (TextView) findViewById(R.id.tv_title);
		isTourist = Appl.getAppIns().getIsTourist();
		if (isTourist) {
			tv_title.setText("请选择");
		}

		headView = context.getLayoutInflater().inflate(
				R.layout.layout_nodata_head, null);
		tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
		tv_nodate.setText("暂无相关数据");
		tv_nodate.setEnabled(false);
		// unit_id, p_id and img come from the launching intent; getStringExtra returns null when
		// an extra is absent, which send2web checks for the two optional ids.
		unit_id = getIntent().getStringExtra("unit_id");
		p_id = getIntent().getStringExtra("p_id");
		img = getIntent().getStringExtra("img");
		xListView = (XListView) findViewById(R.id.content);
		ll_condition_1 = (LinearLayout) findViewById(R.id.ll_condition_1);
		ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
		xListView.addHeaderView(headView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setOnItemClickListener(this);
		iv_search = (ImageView) findViewById(R.id.search);
		onLoad();
		// initAir needs inflater, cb_1 and cb_2, which are all assigned above.
		initAir();
	}

	/**
	 * Builds both filter popups once; each confirm callback resets page to 1 before requesting so
	 * a changed filter always starts from the first page.
	 */
	private void initAir() {
		// 日期
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		show_date = poPouSocialSearch.getSocialSearchTimePopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object result) {
						// 切换查询条件
						Map<String, String> value = (Map<String, String>) result;
						start_time = value.get("startTime");
						end_time = value.get("endTime");
						page = 1;
						send2web(REQUEST_LIST);
					}
				}, new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object result) {
						String location = (String) result;
						if ("start".equals(location)) {
							timeLocation = location;
						} else if ("end".equals(location)) {
							timeLocation = location;
						}
						getDate();
					}
				}, cb_2, "2");
		show_date.setOnDismissListener(new MyOnDismissListener(cb_2));

		// 状态
		show_sort = poPouSocialSearch.getStatusCourseTypePopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object obj) {
						// 切换查询条件
						Map<String, String> map = (Map<String, String>) obj;
						status = map.get("status");
						LogUtils.i(tag, "com..." + status);
						page = 1;
						send2web(REQUEST_LIST);
					}
				}, cb_1, "1", "自");
		show_sort.setOnDismissListener(new MyOnDismissListener(cb_1));
	}

	private void getDate() {
		intent = new Intent(context, CaldroidActivity.class);
		intent.putExtra("color", "blue");
		startActivityForResult(intent, DATE);
	}

	String start_time = "";
	String end_time = "";

	private String timeLocation = "";// 开始时间和结束时间需要的位置和数据

	// 开始时间获取和观察数据
	public void setDate(String date) {
		if ("start".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		} else if ("end".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		}
	}

	@Override
	protected void init() {
		send2web(REQUEST_LIST);
	}

	@Override
	protected void setListeners() {
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static visibility flag of PoPouWinSearch when this screen goes away.
		PoPouWinSearch.isVisable = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, as when the calendar is left without a choice, is ignored.
		if (data != null) {
			switch (requestCode) {
			case DATE:
				String str = data.getStringExtra("datetime");
				setDate(str);
				break;
			}
		}
	}

	@Override
	protected void widgetClick(View v) {
		// Each filter bar toggles its popup and keeps its checkbox in step, checked while the
		// popup is open.
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.ll_condition_1:
			if (show_sort.isShowing()) {
				show_sort.dismiss();
				cb_1.setChecked(false);

			} else {
				show_sort.showAsDropDown(v);
				cb_1.setChecked(true);

			}
			break;
		case R.id.ll_condition_2:
			if (show_date.isShowing()) {
				show_date.dismiss();
				cb_2.setChecked(false);

			} else {
				show_date.showAsDropDown(v);
				cb_2.setChecked(true);

			}
			break;

		}
	}

	/**
	 * Optional filters (unit id, status, start and end time) are sent only when non-empty, with
	 * the times trimmed; p_id, paging and page size are always sent, and p_id may be null.
	 */
	private void send2web(int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		if (unit_id != null && !"".equals(unit_id))
			partmers.put("args[i_id]", unit_id);
		if (status != null && !"".equals(status))
			partmers.put("args[c_type]", status);
		if (start_time != null && !"".equals(start_time))
			partmers.put("args[c_start_time]", start_time.trim());
		if (end_time != null && !"".equals(end_time))
			partmers.put("args[c_end_time]", end_time.trim());
		partmers.put("args[p_id]", p_id);
		partmers.put("args[p]", page);
		partmers.put("args[is_page]", "1");
		partmers.put("args[every_page_num]", pageCout);
		new RequestThread(handler, "Sxcz.course", flag, partmers);
	}

	/**
	 * Ends both the refresh and load-more animations, so it is safe to call after either kind of
	 * reply or before any request.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		page = 1;
		send2web(REQUEST_LIST);
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request; a failed reply decrements it again in handler.
		page++;
		send2web(REQUEST_LIST_ADD);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions are shifted by two to reach adapter indexes, so positions 0 and 1 are
		// treated as the rows before the data, headView added in findViews being one of them.
		if (appAdapter != null && position >= 2) {
			JSONObject itemDate = appAdapter.getItem(position - 2);
			try {
				// Tags the item with the venue id, the current status and a copy of its own id as
				// c_id before it is shared.
				itemDate.put("p_id", p_id);
				itemDate.put("c_type", status);
				itemDate.put("c_id", itemDate.optString("id"));
				// The item is stored in the static Appl.jsonObject before the broadcast is sent,
				// so it is already there when the broadcast is handled.
				Appl.jsonObject = itemDate;
				Intent intent = new Intent();
				intent.putExtra("message", "");
				intent.setAction("com.crateVisto");
				sendBroadcast(intent);

				AppManager.getAppManager().finishActivity(Select_Project.class);
				context.finish();
			} catch (JSONException e) {
				LogUtils.e(tag, "获取课程失败" + e.getMessage());
				ToastUtils.showShort(context, "获取课程信息失败");
			}

		}
	}

	/**
	 * Renders rows from a JSONArray it shares with the activity rather than a copy, so appending
	 * to that array and calling notifyDataSetChanged is enough to show new rows.
	 */
	public class AppAdapter extends BaseAdapter {

		private String tag = "";
		/**
		 * Every construction in this file passes false, so rows show only the date in tv_time.
		 */
		boolean isVisablePersonNum = true;
		private JSONArray jsonArrayDate;
		private LayoutInflater inflater;
		private Context context;
		private Resources resources;

		public AppAdapter(JSONArray jsonArrayDate, boolean isVisablePersonNum,
				LayoutInflater inflater) {
			this.jsonArrayDate = jsonArrayDate;
			this.inflater = inflater;
			this.isVisablePersonNum = isVisablePersonNum;
			this.context = inflater.getContext();
			this.resources = inflater.getContext().getResources();
			tag = this.getClass().getName();
		}

		/**
		 * Appends every element of object, skipping any that cannot be read, then refreshes the
		 * list once; a null array changes nothing.
		 */
		public void addDate(JSONArray object) {
			if (object != null) {
				for (int i = 0; i < object.length(); i++) {
					try {
						jsonArrayDate.put(object.get(i));
					} catch (JSONException e) {
					}
				}
				notifyDataSetChanged();
			}

		}

		@Override
		public int getCount() {
			return jsonArrayDate.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject object;
			try {
				object = (JSONObject) jsonArrayDate.get(position);
			} catch (JSONException e) {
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
			// Row views are reused; the ViewHolder stored in the tag saves repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_layout_search,
						null);

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String title = getItem(position).optString("p_title");
			if (title != null && !"".equals(title)) {
				holder.tv_activity_name.setText(title);
			} else {
				holder.tv_activity_name.setText("");
			}
			holder.tv_activity_name.setTextColor(resources
					.getColor(R.color.blue_1A));
			String town = getItem(position).optString("i_title");
			String address = getItem(position).optString("address");
			// 课程领域
			try {
				// field is a numeric index into Appl.doMainArray; any failure (a non-number or an
				// index out of range) leaves the subject text as it was.
				int ac_domain = Integer.parseInt(getItem(position).optString(
						"field"));

				holder.tv_subject.setText(Appl.doMainArray
						.getString(ac_domain));
			} catch (Exception e) {
				System.out.println("领域异常");
			}
			String start = getItem(position).optString("start");
			// The badge follows the activity's current status filter, not a value from the row.
			String ac_teachtype = status;
			String ac_start_time = getItem(position).optString("date");
			holder.item_check_prise.setVisibility(View.GONE);
			holder.item_check_collect.setVisibility(View.GONE);
			if (isVisablePersonNum) {
				holder.tv_time.setText(ac_start_time + "　　　 " + start);
			} else {
				holder.tv_time.setText(ac_start_time);
			}

			if (ac_teachtype != null && !"".equals(ac_teachtype)) {
				// Type "1" hides the badge for users whose a_type is "1"; types "2" and "3" show
				// their own badge and reduce tv_time to the date; an empty status shows the type
				// "1" badge.
				if ("1".equals(ac_teachtype)) {
					if (Appl.getAppIns().getA_type().equals("1")) {
						holder.iv_teach_type.setVisibility(View.GONE);
					} else {
						holder.iv_teach_type.setVisibility(View.VISIBLE);
						holder.iv_teach_type.setImageDrawable(resources
								.getDrawable(R.drawable.image_come_1));
					}

				} else if ("3".equals(ac_teachtype)) {
					holder.iv_teach_type.setVisibility(View.VISIBLE);
					holder.iv_teach_type.setImageDrawable(resources
							.getDrawable(R.drawable.image_come_2));
					holder.tv_time.setText(ac_start_time);
				} else if ("2".equals(ac_teachtype)) {
					holder.iv_teach_type.setVisibility(View.VISIBLE);
					holder.iv_teach_type.setImageDrawable(resources
							.getDrawable(R.drawable.image_come_3));
					holder.tv_time.setText(ac_start_time);
				}
			} else {
				holder.iv_teach_type.setVisibility(View.VISIBLE);
				holder.iv_teach_type.setImageDrawable(resources
						.getDrawable(R.drawable.image_come_1));
			}

			// optString returns "" rather than null for a missing key, and the literal string
			// "null" is blanked too, since optString can produce it for a JSON null value.
			if (town != null) {
				if (!"null".equals(town)) {
					holder.tv_grade.setText(town);
				} else {
					holder.tv_grade.setText("");
				}

			} else {
				holder.tv_grade.setText("");
			}

			if (address != null) {
				if (!"null".equals(address)) {
					holder.tv_ac_place.setText(address);
				} else {
					holder.tv_ac_place.setText("");
				}

			} else {
				holder.tv_ac_place.setText("");
			}
			// Every row shows the same picture, built from the img extra passed to the activity,
			// with image_item_fail as the fallback.
			String path = MoreUtils.getActPic(img);
			LogUtils.e(tag, path + "");
			UniversalImageLoadTool.disPlay(path, new RotateImageViewAware(
					holder.iv_icon, path), R.drawable.image_item_fail);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			ImageView iv_teach_type;

			TextView tv_activity_name;

			TextView tv_grade;

			TextView tv_subject;
			TextView tv_time;
			TextView tv_ac_place;
			CheckBox item_check_prise;
			CheckBox item_check_collect;

			/**
			 * Sets itself as the view's tag, the same tag getView reads back when the row is
			 * reused.
			 */
			public ViewHolder(View view) {
				iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				iv_teach_type = (ImageView) view
						.findViewById(R.id.iv_teach_type);
				tv_activity_name = (TextView) view
						.findViewById(R.id.tv_activity_name);

				tv_grade = (TextView) view.findViewById(R.id.tv_grade);

				tv_subject = (TextView) view.findViewById(R.id.tv_subject);

				tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_ac_place = (TextView) view.findViewById(R.id.tv_ac_place);

				item_check_prise = (CheckBox) view
						.findViewById(R.id.item_check_prise);

				item_check_collect = (CheckBox) view
						.findViewById(R.id.item_check_collect);

				view.setTag(this);
			}
		}

	}
}
