/*
 * Shows a paged, date-sorted list of past-year course records fetched from OrderLog.societyList,
 * narrowed by grade, keyword, status and year popups. findViews wires the views and popups, fills
 * od_years from the app-wide grade list, then calls formerYears(false) to load page 1;
 * pull-to-refresh calls it again with false and load-more with true. Each request carries a what
 * code that picks the handler branch: 6 replaces the adapter with a fresh page, TWO (20) appends
 * to the current one. Filter fields are shared between popup callbacks and the request builders,
 * so a confirm stores values and then reloads from page 1. send2web targets
 * OrderDetail.listsSociety or Order.listsSociety, with replies under what codes 1 and 0.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.StuCreateActivty;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.utils.ResourceUtil;
import com.brivitro.object.viewutils.PPWSelectGreadWangNian;
import com.brivitro.object.viewutils.PPWSelectYear;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.RoundImageView;
import com.brivitro.object.viewutils.XListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the list, its filter popups and the Handler that turns JSON replies into
 * adapter contents.
 */
public class TechSocialHistory2WangNian extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Broadcast action that the receiver registered in findViews matches, and only when the intent
	 * carries extras.
	 */
	public static final String ACTIVITY_LIST = "com.activitylist";
	/**
	 * Static handle set to this in findViews, so it points at the most recently created instance
	 * of the screen.
	 */
	public static TechSocialHistory2WangNian instence;
	private Activity context;
	private Intent intent;
	/**
	 * Request code that onActivityResult matches to read the "datetime" extra and pass it to
	 * setDate.
	 */
	private static final int DATE = 100;
	/**
	 * What code for the Auth.detail request built in getTimes; the handler reads a_societys_times1
	 * under it.
	 */
	public final int REQUEST_TIMES = 103;
	private LayoutInflater inflater;
	protected static final String TAG = "TechSocialHistory";
	private String tag = TAG;

	private CheckBox cb_0, cb_1, cb_2, cb_3, cb_4, cb_more;
	private XListView mListView;
	/**
	 * Current page number; reset to 1 on a fresh load, raised by one before each load-more request
	 * and compared with total_page to stop pull loading.
	 */
	private int page = 1;

	private PopupWindow show_grade;
	private PopupWindow show_select_year;
	private PopupWindow show_year;
	private PopupWindow show_status;
	private PopupWindow show_KeyWorlds;
	private PopupWindow show_time;
	private PopupWindow show_more;
	private JSONArray jsonArrayAll;
	private PPWSelectYear ppwSelectYear;
	private String o_type = "";
	private String oType;

	/* popuWindow */
	private PoPouSocialSearch poPouSocialSearch;
	private PPWSelectGreadWangNian ppwSelectGread;
	/**
	 * Expected page size; a reply with fewer rows than this turns off load-more, since it must be
	 * the last page.
	 */
	private int pageCout = 10;
	private boolean flage = false;
	/**
	 * Rows of the last first-page reply handled in case 6, used to build the adapter.
	 */
	private JSONArray jsonArray = new JSONArray();
	private TextView tv_nodate;
	private MyMessageReceiver receiver = null;

	/**
	 * Registered in findViews and unregistered in onDestroy; it checks for extras and the
	 * ACTIVITY_LIST action.
	 */
	private class MyMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String action = intent.getAction();
				if (ACTIVITY_LIST.equals(action)) {
				}
			}
		}
	}

	@Override
	protected void init() {

	}

	private LinearLayout ll_condition_0;
	private LinearLayout ll_condition_1;
	private LinearLayout ll_condition_2;
	private LinearLayout ll_condition_3;
	private LinearLayout ll_condition_4;
	private LinearLayout ll_condition_more;
	private TextView back_tohome;
	private String[] grade_lists;

	/**
	 * Builds the screen in a fixed order: receiver, layout, list header, filter views, listeners,
	 * od_years, popups and finally the first request, which needs all of the earlier state.
	 */
	@Override
	protected void findViews() {
		// context and instence are set first because the receiver registration and later inflation
		// go through context.
		context = this;
		instence = this;

		inflater = getLayoutInflater();

		receiver = new MyMessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Resets the app-wide num to 3 and type to "", so sendformerYears takes neither the 团体/自主
		// branch nor the num == 2 branch and sends no args[o_type] until these change.
		Appl.getAppIns().setNum(3);
		Appl.getAppIns().setType("");
		filter.addAction(ACTIVITY_LIST);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		context.registerReceiver(receiver, filter);

		class_teacher = getIntent().getStringExtra("class_teacher");
		type = getIntent().getStringExtra("type");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		setContentView(R.layout.fragment_social_course_wangnian);
		// The no-data header holds tv_nodate, which the handler shows or hides after each reply.
		headView = context.getLayoutInflater().inflate(
				R.layout.layout_nodata_head, null);
		headView.setOnClickListener(null);

		mListView = (XListView) this.findViewById(R.id.xListView);
		tv_nodate=(TextView) headView.findViewById(R.id.tv_nodate);
		// Clears the app-wide od_year before any popup reads it.
		Appl.getAppIns().setOd_year("");

		ll_condition_more = (LinearLayout) findViewById(R.id.ll_condition_more);

		ll_condition_0 = (LinearLayout) findViewById(R.id.ll_condition_0);
		ll_condition_1 = (LinearLayout) findViewById(R.id.ll_condition_1);
		ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);
		ll_condition_3 = (LinearLayout) findViewById(R.id.ll_condition_3);
		ll_condition_4 = (LinearLayout) findViewById(R.id.ll_condition_4);
		cb_0 = (CheckBox) findViewById(R.id.cb_0);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
		cb_3 = (CheckBox) findViewById(R.id.cb_3);
		cb_4 = (CheckBox) findViewById(R.id.cb_4);
		cb_more = (CheckBox) findViewById(R.id.cb_more);
		back_tohome = (TextView) findViewById(R.id.back_tohome);
		back_tohome.setOnClickListener(this);
		if ("1".equalsIgnoreCase(class_teacher)) {

		} else {
		}

		v_vv = findViewById(R.id.v_vv);
		// For a_type "1" the grade condition and its divider are hidden, so those users cannot set
		// c_code.
		if ("1".equals(Appl.getAppIns().getA_type())) {
			ll_condition_0.setVisibility(View.GONE);
			v_vv.setVisibility(View.GONE);
		}
		if (!MoreUtilsC.isMaAndNoSocietys() && MoreUtilsC.isManager()) {

		} else {

		}
		// 设置该选项是否可以上拉加载
		mListView.setPullLoadEnable(true);
		// 设置该选项是否可以下拉刷新
		mListView.setPullRefreshEnable(true);
		// Pull-down calls onRefresh and pull-up calls onLoadMore, both routed through formerYears.
		mListView.setXListViewListener(this);

		mListView.setOnItemClickListener(this);

		ll_condition_0.setOnClickListener(this);
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
		ll_condition_4.setOnClickListener(this);
		ll_condition_more.setOnClickListener(this);

		// The header is added before any adapter is set; adapters are only set later in the
		// handler, an order older Android versions require.
		mListView.addHeaderView(headView);
		// Fills od_years before the first request so sendformerYears can send args[od_year].
		getYears();

		showPopou();
		formerYears(false);

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void widgetClick(final View v) {
	}

	/**
	 * 教师自次数的请求
	 */
	public void getTimes() {
		// Builds Auth.detail parameters from the app-wide auth id and sort; the reply is expected
		// on handler under REQUEST_TIMES.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		RequestThread thread = new RequestThread(handler, "Auth.detail",
				REQUEST_TIMES, partmers);
	}

	/**
	 * Only a DATE result with non-null data is handled; its "datetime" extra goes to setDate.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case DATE:
				String str = data.getStringExtra("datetime");
				// 回调本地
				setDate(str);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Forwards the date to the search popup only when timeLocation is "start" or "end"; with its
	 * initial "" nothing happens.
	 */
	public void setDate(String date) {
		if ("start".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		} else if ("end".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		}
	}

	/**
	 * Opens CaldroidActivity with TAG as its "flag" extra.
	 */
	public void getDate() {
		intent = new Intent(context, CaldroidActivity.class);
		intent.putExtra("flag", TAG);
		startActivity(intent);
	}

	/**
	 * Creates each filter popup once, from helpers obtained through their static accessors, and
	 * ties each popup's dismissal to the checkbox that marks it as open.
	 */
	public void showPopou() {
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		ppwSelectGread = PPWSelectGreadWangNian.getinstence();
		ppwSelectYear = PPWSelectYear.getinstence();

		// 年级
		show_grade = ppwSelectGread.getLimitPopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object obj) {
						JSONObject itemMap = (JSONObject) obj;
						c_id = itemMap.optString("cl_id");
						"abcdefgh".contains("abc");
						c_code = itemMap.optString("c_code");

						if (!TextUtils.isEmpty(c_code)) {
							// 发送重新刷新
							formerYears(false);
						}
					}
				});
		show_grade.setOnDismissListener(new MyOnDismissListener(cb_0));
		// The "more" popup copies every filter from its result map; od_years becomes args[od_year]
		// and oType is used only when the app-wide num is 2.
		show_more = ppwSelectGread.getMorePopupWindow("false", inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						Map<String, String> map = (Map<String, String>) obj;
						status = map.get("status");
						zt_status = map.get("zt_status");
						complete_status = map.get("complete_status");

						od_year = map.get("od_year");

						oType = map.get("o_type");

						od_years = map.get("od_years");
						LogUtils.i(TAG, "com...>>>>>>" + status + "  "
								+ complete_status + "   " + zt_status + "  "
								+ od_year);
						flage = true;
						// 将信息通知到后台
						formerYears(false);
					}
				});
		show_more.setOnDismissListener(new MyOnDismissListener(cb_more));
		// 状态
		show_status = poPouSocialSearch.getStatusPopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object obj) {
						Map<String, String> map = (Map<String, String>) obj;
						status = map.get("status");
						complete_status = map.get("complete_status");
					}

				}, cb_1, "1");
		show_status.setOnDismissListener(new MyOnDismissListener(cb_1));
		// 更多

		show_year = ppwSelectGread.getMorePopupWindowXN("false", inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						Map<String, String> map = (Map<String, String>) obj;
						status = map.get("status");
						zt_status = map.get("zt_status");
						complete_status = map.get("complete_status");

						od_year = map.get("od_year");

						oType = map.get("o_type");

						od_years = map.get("od_years");
						LogUtils.i(TAG, "com...>>>>>>" + status + "  "
								+ complete_status + "   " + zt_status + "  "
								+ od_year);
						LogUtils.e("表示要请求往年课程", od_year);
						flage = true;
						// 将信息通知到后台
						formerYears(false);
					}
				});
		show_year.setOnDismissListener(new MyOnDismissListener(cb_3));
		// 关键字
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						String keyWorlds = (String) obj;
						keyworlds = keyWorlds;
						formerYears(false);
					}
				}, cb_2, "1");
		show_KeyWorlds
				.setOnDismissListener(new MyOnDismissListener(cb_2));
		// 时间
		show_time = poPouSocialSearch.getSearchTimePopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object studArr) {
						Map<String, String> value = (Map<String, String>) studArr;
						ac_start = value.get("startTime");
						ac_end = value.get("endTime");
						LogUtils.e("time=", "ac_start=" + ac_start + " ac_end="
								+ ac_end);
					}
				}, new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object studArr) {
						String str = (String) studArr;
						if ("start".equals(str)) {
							timeLocation = str;
						} else if ("end".equals(str)) {
							timeLocation = str;
						}
						// 启动日历界面
						getDate();
					}
				}, cb_3, "1");
		show_time.setOnDismissListener(new MyOnDismissListener(cb_3));
		// 选择具体年
		show_select_year = ppwSelectYear.getYearPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						Map<String, String> itemMap = (Map<String, String>) obj;
						od_year = itemMap.get("yearValue");
					}
				});
		show_select_year.setOnDismissListener(new MyOnDismissListener(cb_4));
	}

	/**
	 * Single entry point for list loads; isAdd true appends the next page, false reloads page 1.
	 */
	public void formerYears(boolean isAdd) {
		sendformerYears(isAdd);
	}

	/**
	 * 请求往年课程的数据
	 * 
	 * @param isAdd
	 */
	public void sendformerYears(boolean isAdd) {
		// A fresh load shows the progress dialog and restarts at page 1; load-more raises page
		// first, so after page 1 it sends p = 2.
		if (!isAdd) {
			CustomProgressDialogUtils.showDialog(context);
			page = 1;
		} else {
			page++;
		}
		Map<String, Object> partmers = new HashMap<String, Object>();
		int num = Appl.getAppIns().getNum();
		String type = Appl.getAppIns().getType();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		// o_type comes from the app-wide type: 团体 sends 2, 自主 sends 1, otherwise oType is sent
		// only when num is 2 and oType is non-empty.
		if (type.equals("团体")) {
			partmers.put("args[o_type]", 2 + "");
		} else if (type.equals("自主")) {
			partmers.put("args[o_type]", 1 + "");
		} else {
			if (num == 2 && !TextUtils.isEmpty(oType)) {
				partmers.put("args[o_type]", oType);
			}
		}
		// Literal page size of 10, matching pageCout, which the handler uses to detect the last
		// page.
		partmers.put("args[every_page_num]", "" + 10);
		partmers.put("args[p]", page);
		partmers.put("args[is_page]","1");
		if (!TextUtils.isEmpty(c_code)) {
			partmers.put("args[c_code]", c_code);
		}
		// a_type values 12 and 21 go out as args[a_type]; any other value goes out as args[type].
		if ("12".equals(Appl.getAppIns().getA_type())
				|| "21".equals(Appl.getAppIns().getA_type())) {
			partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		} else {
			partmers.put("args[type]", Appl.getAppIns().getA_type());
		}
		// If od_years is still empty it is recomputed; when the grade list has neither 2 nor 3
		// entries it stays empty and args[od_year] is left out.
		if (TextUtils.isEmpty(od_years)) {
			getYears();
		}
		if (!TextUtils.isEmpty(od_years)) {
			partmers.put("args[od_year]", od_years);
		}

		if (keyworlds != null && !"".equals(keyworlds)) {
			partmers.put("args[keywords]", keyworlds);
		}
		// What code 6 marks a first-page reply that replaces the list; TWO marks a load-more reply
		// that appends.
		if (!isAdd) {
			RequestThread thread = new RequestThread(handler,
					"OrderLog.societyList", 6, partmers);
		} else {
			RequestThread thread = new RequestThread(handler,
					"OrderLog.societyList", TWO, partmers);
		}
		LogUtils.e("往年课程post的数据", partmers.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_tohome:
			AppManager.getAppManager().finishActivity(context);
			break;
		case R.id.ll_condition_1:
			if (show_status.isShowing()) {
				show_status.dismiss();
				cb_1.setChecked(false);
			} else {
				cb_1.setChecked(true);
				show_status.showAsDropDown(v);
			}
			break;
		case R.id.ll_condition_0:
			if (show_grade.isShowing()) {
				show_grade.dismiss();
				cb_0.setChecked(false);
			} else {
				cb_0.setChecked(true);
				show_grade.showAsDropDown(v);
			}
			break;
		case R.id.ll_condition_3:
			if (show_year.isShowing()) {
				show_year.dismiss();
				cb_3.setChecked(false);
			} else {
				show_year.showAsDropDown(v);
				cb_3.setChecked(true);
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
		case R.id.ll_condition_more:
			if (show_more.isShowing()) {
				show_more.dismiss();
				cb_more.setChecked(false);
			} else {
				cb_more.setChecked(true);
				show_more.showAsDropDown(v);
			}
			break;
		case R.id.ll_condition_4:
			if (show_select_year.isShowing()) {
				show_select_year.dismiss();
				cb_4.setChecked(false);
			} else {
				// The picker gets the current od_year so it opens on the stored year.
				show_select_year.showAsDropDown(v);
				ppwSelectYear.notifDate(od_year);
				cb_4.setChecked(true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter over JSON rows, kept sorted by o_start_time both when built and after every append.
	 */
	private class SocialAdapter extends BaseAdapter {

		JSONArray jsonArray;

		public SocialAdapter(JSONArray jsonArray) {
			this.jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray,
					"o_start_time");
		}

		/**
		 * Appends every row, then re-sorts the whole array, so new rows can land between existing
		 * ones; a row that cannot be read is logged and skipped.
		 */
		public void AddDate(JSONArray jArray) {
			for (int i = 0; i < jArray.length(); i++) {
				try {
					this.jsonArray.put(jArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			this.jsonArray = CheckJsonDate.sortJsonArrayByDate(this.jsonArray,
					"o_start_time");
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject object;
			try {
				object = (JSONObject) jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				object = new JSONObject();
			}
			return object;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_tech_main, null);
				holder = new ViewHolder(convertView, position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rb_star.setNumStars(position);

			// For a_type "1" a title with o_complete_status 7 is gray; every other case is red.
			if ("1".equals(Appl.getAppIns().getA_type())) {
				if ("7".equalsIgnoreCase(getItem(position).optString(
						"o_complete_status"))) {
					holder.tv_name.setTextColor(getResources().getColor(
							R.color.gray_65));
				} else {
					holder.tv_name.setTextColor(getResources().getColor(
							R.color.red_c4));

				}
			} else {
				holder.tv_name.setTextColor(getResources().getColor(
						R.color.red_c4));
			}

			holder.tv_name.setText(getItem(position).optString("o_title"));
			// o_start_time is in seconds; appending "000" gives milliseconds, e.g. "1420070400"
			// becomes 1420070400000, so each row must carry a numeric o_start_time.
			String datetime;
			if ("2".equals(Appl.getAppIns().getA_type())) {
				datetime = DateUtil.getSampleDateTime(Long.parseLong(getItem(
						position).optString("o_start_time")
						+ "000"));
			} else {
				datetime = DateUtil.getSampleDateTime(Long.parseLong(getItem(
						position).optString("o_start_time")
						+ "000"));
			}

			holder.tv_shengyuName.setText(datetime);

			holder.tv_time.setText(getItem(position).optString("o_address"));

			String o_type = getItem(position).optString("o_type");
			// The type badge is shown for any non-empty o_type; values 1 and 2 pick its image.
			if (!TextUtils.isEmpty(o_type)) {
				holder.iv_activity_type.setVisibility(View.VISIBLE);
			} else {
				holder.iv_activity_type.setVisibility(View.GONE);
			}
			if ("1".equalsIgnoreCase(o_type)) {
				holder.iv_activity_type.setImageDrawable(getResources()
						.getDrawable(R.drawable.image_come_1));
			} else if ("2".equalsIgnoreCase(o_type)) {
				holder.iv_activity_type.setImageDrawable(getResources()
						.getDrawable(R.drawable.image_come_2));
			}

			// et_pid picks the icon: empty gives image_1, 1 to 32 gives image_<n>, e.g. "5" gives
			// image_5; other numbers leave the icon unchanged.
			String date = getItem(position).optString("et_pid");
			System.out.println(getItem(position).optString("o_title")
					+ " et_pid==" + date);
			if (date == null || "".equals(date)) {
				holder.iv_icon.setImageDrawable(getResources().getDrawable(
						ResourceUtil.getDrawableId(context, "image_" + 1)));
			} else {
				int at = Integer.parseInt(date + "");
				if (at > 0 && at <= 32) {
					holder.iv_icon.setImageDrawable(getResources().getDrawable(
							ResourceUtil.getDrawableId(context, "image_" + at)));
				}
			}
			return convertView;

		}

		/**
		 * Caches a row's child views and stores itself as the view's tag for reuse in getView.
		 */
		class ViewHolder {
			RatingBar rb_star;
			RoundImageView iv_icon;
			ImageView iv_activity_type;
			TextView tv_name, tv_shengyuName, tv_time;

			public ViewHolder(View view, int position) {
				rb_star = (RatingBar) view.findViewById(R.id.rb_star);
				iv_icon = (RoundImageView) view.findViewById(R.id.iv_icon);
				iv_activity_type = (ImageView) view
						.findViewById(R.id.iv_activity_type);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_shengyuName = (TextView) view
						.findViewById(R.id.tv_shengyuName);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				view.setTag(this);
			}
		}

	}

	/**
	 * Ends both pull indicators and sets the refresh label; called when handler cases 6, 1 and 0
	 * run.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		formerYears(false);
	}

	@Override
	public void onLoadMore() {
		formerYears(true);
	}

	/**
	 * Builds a listsSociety request from the full filter set; flag picks the endpoint and isadd
	 * picks append (what 1) or fresh load (what 0, with progress dialog).
	 */
	public void send2web(final int flag, int page, boolean isadd) {

		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[p]", page);
		partmers.put("args[od_year]", od_year);
		partmers.put("args[every_page_num]", pageCout);
		// class_teacher "0" sends type 2 and "1" sends type 1; managers instead send a_type 12 and
		// drop args[type].
		if ("0".equalsIgnoreCase(class_teacher)) {
			partmers.put("args[type]", "2");
		} else if ("1".equalsIgnoreCase(class_teacher)) {
			partmers.put("args[type]", "1");
		}
		if (MoreUtilsC.isManager()) {
			partmers.put("args[a_type]", "12");
			partmers.remove("args[type]");
		}
		// Sets the no-data text ahead of the reply: a search message when any filter is set,
		// otherwise a message chosen by a_type.
		if (checkLimit()) {
			tv_nodate.setText(getText(R.string.list_search_nodate));
		} else {
			String a_type = Appl.getAppIns().getA_type();
			if ("2".equalsIgnoreCase(a_type) || "12".equalsIgnoreCase(a_type)) {
				tv_nodate.setText(getText(R.string.list_nodate_myactivity_T));
			} else {
				tv_nodate.setText(getText(R.string.list_nodate_myactivity));
			}
		}
		if (keyworlds != null && !"".equals(keyworlds)) {
			partmers.put("args[keywords]", keyworlds);
		}
		// zt_status is sent as od_start_status for a_type 1 and as o_start_status for a_type 2 or
		// managers.
		if (zt_status != null && !"".equals(zt_status)) {
			if ("1".equals(Appl.getAppIns().getA_type())) {
				partmers.put("args[od_start_status]", zt_status);
			}
			if ("2".equals(Appl.getAppIns().getA_type())
					|| MoreUtilsC.isManager()) {
				partmers.put("args[o_start_status]", zt_status);
			}
		}
		if (complete_status != null && !"".equals(complete_status)) {
			if ("1".equals(Appl.getAppIns().getA_type())) {
				partmers.put("args[complete_status]", complete_status);
			}
			if ("2".equals(Appl.getAppIns().getA_type())
					|| MoreUtilsC.isManager()) {
				partmers.put("args[complete_status]", complete_status);
			}
		}
		// A set status becomes o_type, except that the app-wide type 团体 or 自主 forces 2 or 1.
		if (status != null && !"".equals(status)) {
			String type = Appl.getAppIns().getType();
			if (type.equals("团体")) {
				partmers.put("args[o_type]", 2 + "");
			} else if (type.equals("自主")) {
				partmers.put("args[o_type]", 1 + "");
			} else {
				partmers.put("args[o_type]", status);
			}
		}
		if (ac_start != null && !"".equals(ac_start)) {
			partmers.put("args[o_start]", ac_start);
		}
		if (c_id != null && !"".equals(c_id)) {
			if ("2".equalsIgnoreCase(Appl.getAppIns().getA_type())
					|| MoreUtilsC.isManager()) {
				partmers.put("args[c_id]", c_id);
			}
		}
		if (ac_end != null && !"".equals(ac_end)) {
			partmers.put("args[o_end]", ac_end);
		}
		// flag 0 uses OrderDetail.listsSociety and flag 1 uses Order.listsSociety; any other flag
		// builds no request.
		if (flag == 0) {
			// 发送刷新进度框
			if (isadd) {
				RequestThread thread = new RequestThread(handler,
						"OrderDetail.listsSociety", 1, partmers);
			} else {
				CustomProgressDialogUtils.showDialog(context);
				RequestThread thread = new RequestThread(handler,
						"OrderDetail.listsSociety", 0, partmers);
			}
		} else if (1 == flag) {
			// 发送刷新进度框
			if (isadd) {
				RequestThread thread = new RequestThread(handler,
						"Order.listsSociety", 1, partmers);
			} else {
				CustomProgressDialogUtils.showDialog(context);
				RequestThread thread = new RequestThread(handler,
						"Order.listsSociety", 0, partmers);
			}
		}
	}

	/**
	 * True when any of the six search filters is non-empty, e.g. only ac_end set still counts as
	 * filtered.
	 */
	private boolean checkLimit() {
		if ((keyworlds != null && !"".equals(keyworlds))
				|| (status != null && !"".equals(status))
				|| (complete_status != null && !"".equals(complete_status))
				|| (c_id != null && !"".equals(c_id))
				|| (ac_start != null && !"".equals(ac_start))
				|| (ac_end != null && !"".equals(ac_end))) {
			return true;
		}
		return false;
	}

	/**
	 * What code for load-more replies from sendformerYears, matched by handler case TWO.
	 */
	private final int TWO = 20;
	private String c_code;
	private View v_vv;
	String class_teacher;
	private String type;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject itemDate = (JSONObject) parent.getAdapter().getItem(position);
		if (itemDate != null) {
			String o_title = itemDate.optString("o_title");
			// a_type "1" opens StuCreateActivty with od_id; others open CreateActivty with ol_id
			// passed as od_id, plus o_id, od_years and the screen's type and class_teacher.
			if ("1".equals("" + Appl.getAppIns().getA_type())) {// 学生用户

				LogUtils.e(TAG, "学生创建详情界面StudCreateActivty");
				String od_id_o = itemDate.optString("od_id");
				Intent intent = new Intent(context, StuCreateActivty.class);
				String o_id_o = itemDate.optString("o_id");
				intent.putExtra("od_id", od_id_o);
				intent.putExtra("o_title", o_title);
				startActivity(intent);

			} else {// 老师用户
				String o_id_o = itemDate.optString("o_id");
				String c_grade_o = itemDate.optString("c_grade");
				LogUtils.e(TAG, "教师详情界面CreateActivty");
				Intent intent = new Intent(context, CreateActivty.class);
				intent.putExtra("wangNianXiangQing", "往年详情");
				String od_id_o = itemDate.optString("ol_id");
				intent.putExtra("flage", true);
				intent.putExtra("od_years", od_years);
				intent.putExtra("type", type);
				intent.putExtra("od_id", od_id_o);
				intent.putExtra("o_id", o_id_o);
				intent.putExtra("class_teacher", class_teacher);
				intent.putExtra("o_title", o_title);
				startActivity(intent);
			}
		}

	}

	/**
	 * Which end of the time range the calendar result fills; "" until the time popup chooses
	 * "start" or "end".
	 */
	private String timeLocation = "";

	private String keyworlds = "";
	private String ac_start = "";
	private String ac_end = "";
	/**
	 * Defaults to "2015" until the year or "more" popup sets it; send2web sends it, while
	 * sendformerYears uses od_years.
	 */
	private String od_year = "2015";
	private String od_years;

	private String c_id = "";
	private String complete_status = "";
	private String zt_status = "";
	private String status = "";
	/**
	 * Runs each reply on the main thread; it first dismisses the progress dialog and treats
	 * msg.obj as the JSON string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;

			LogUtils.i(tag, strJson);
			switch (msg.what) {
			// Reads a_societys_times1; a missing or non-numeric value is caught by the inner try
			// and logged.
			case REQUEST_TIMES:
				CustomProgressDialogUtils.dismissDialog(context);

				if (!CheckJsonDate.checkJson(context, strJson)) {

					try {
						JSONObject jsonObject = new JSONObject(strJson);
						String times = jsonObject
								.optString("a_societys_times1");
						try {
							if (Integer.parseInt(times) >= 2) {
								// 次数大于2

							} else {

							}
							if ("1".equalsIgnoreCase(class_teacher)) {
								// 学生用户次数

							}
						} catch (Exception e) {
							LogUtils.e(tag, "学生用户自次数异常.");
						}

					} catch (JSONException e) {
					}
				}
				break;
			// 往年课程第一页数据
			case 6:

				// First-page reply: the "list" object becomes a sorted array that replaces the
				// adapter.
				CustomProgressDialogUtils.dismissDialog(context);
				onLoad();

				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						jsonArrayAll = new JSONArray();
						LogUtils.e("往年课程返回的数据", strJson);
						JSONObject jsonObject = new JSONObject(strJson);
						JSONObject arr = jsonObject.optJSONObject("list");
						if (arr != null) {
							LogUtils.e("000=", strJson);
							jsonArrayAll = CheckJsonDate.getSortJsonArrary(arr,
									"o_start_time");
							jsonArray = jsonArrayAll;
							// Fewer rows than pageCout means no further page, e.g. 7 rows of 10
							// turns load-more off.
							if (jsonArray.length() < pageCout) {
								mListView.setPullLoadEnable(false);
							} else if (arr.length() > 0) {
								mListView.setPullLoadEnable(true);
							}
						} else {
							jsonArray = jsonArrayAll;
							mListView.setPullLoadEnable(false);
							tv_nodate.setVisibility(View.VISIBLE);
						}

						String total_page = jsonObject.optString("total_page");
						if (!TextUtils.isEmpty(total_page)) {
							int total_page_num;
							try {
								total_page_num = Integer.parseInt(total_page);
							} catch (Exception e) {
								total_page_num = 1;
							}
							// total_page also ends paging, e.g. page 1 of total_page 1 turns
							// load-more off; a non-numeric total counts as 1.
							if (page >= total_page_num) {
								mListView.setPullLoadEnable(false);
							}
						}

						appAdapter = new SocialAdapter(jsonArray);
						mListView.setAdapter(appAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse error paging restarts at 1 and tv_nodate is shown.
						page = 1;
						jsonArray = null;
						appAdapter = new SocialAdapter(jsonArray);
						mListView.setAdapter(appAdapter);
						tv_nodate.setVisibility(View.VISIBLE);
					}
					// An empty result keeps load-more off and shows the no-data header; otherwise
					// the header is hidden.
					if (jsonArrayAll.length() <= 0) {
						mListView.setPullLoadEnable(false);
						tv_nodate.setVisibility(View.VISIBLE);
					} else {

						tv_nodate.setVisibility(View.GONE);
					}
				}
				break;
			case TWO:
				// Load-more reply: rows are appended to the existing adapter, one is created when
				// none exists, and the same size and total_page rules decide whether paging
				// continues.
				try {
					jsonArrayAll = new JSONArray();
					LogUtils.e("往年课程返回的数据", strJson);
					JSONObject jsonObject = new JSONObject(strJson);
					JSONObject arr = jsonObject.optJSONObject("list");
					if (arr != null) {
						LogUtils.e("000=", strJson);
						jsonArrayAll = CheckJsonDate.getSortJsonArrary(arr,
								"o_start_time");
						if (jsonArrayAll.length() < pageCout) {
							mListView.setPullLoadEnable(false);
						} else if (arr.length() > 0) {
							mListView.setPullLoadEnable(true);
						}
					} else {
						mListView.setPullLoadEnable(false);
						tv_nodate.setVisibility(View.VISIBLE);
					}

					String total_page = jsonObject.optString("total_page");
					if (!TextUtils.isEmpty(total_page)) {
						int total_page_num;
						try {
							total_page_num = Integer.parseInt(total_page);
						} catch (Exception e) {
							total_page_num = 1;
						}
						if (page >= total_page_num) {
							mListView.setPullLoadEnable(false);
						}
					}
					if (appAdapter == null) {
						appAdapter = new SocialAdapter(new JSONArray());
						mListView.setAdapter(appAdapter);
					}
					appAdapter.AddDate(jsonArrayAll);
				} catch (JSONException e) {
					e.printStackTrace();
					page = 1;
					appAdapter = new SocialAdapter(jsonArray);
					mListView.setAdapter(appAdapter);
					tv_nodate.setVisibility(View.VISIBLE);
				}
				break;
			// Append reply from send2web: rows are sorted and added, and a short page turns
			// load-more off.
			case 1:

				CustomProgressDialogUtils.dismissDialog(context);
				onLoad();
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						CustomProgressDialogUtils.dismissDialog(context);
						JSONObject jsonObject = new JSONObject(strJson);
						JSONObject arr = jsonObject.optJSONObject("list");
						if (arr != null) {
							JSONArray jsonArray = CheckJsonDate
									.getSortJsonArrary(arr, "o_start_time");
							if (jsonArray.length() < pageCout) {
								mListView.setPullLoadEnable(false);
							}
							if (appAdapter == null) {
								appAdapter = new SocialAdapter(new JSONArray());
								mListView.setAdapter(appAdapter);
							}
							appAdapter.AddDate(jsonArray);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mListView.setPullLoadEnable(false);
					}
				}
				break;
			// Fresh reply from send2web: page returns to 1 and the sorted rows replace the
			// adapter, with the same paging and no-data rules as case 6.
			case 0:

				CustomProgressDialogUtils.dismissDialog(context);
				onLoad();

				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						jsonArrayAll = new JSONArray();
						page = 1;
						JSONObject jsonObject = new JSONObject(strJson);
						JSONObject arr = jsonObject.optJSONObject("list");
						if (arr != null) {
							LogUtils.e("000=", strJson);
							jsonArrayAll = CheckJsonDate.getSortJsonArrary(arr,
									"o_start_time");
							if (jsonArrayAll.length() < pageCout) {
								mListView.setPullLoadEnable(false);
							} else if (arr.length() > 0) {
								mListView.setPullLoadEnable(true);
							}
						} else {
							mListView.setPullLoadEnable(false);
							tv_nodate.setVisibility(View.VISIBLE);
						}

						String total_page = jsonObject.optString("total_page");
						if (!TextUtils.isEmpty(total_page)) {
							int total_page_num;
							try {
								total_page_num = Integer.parseInt(total_page);
							} catch (Exception e) {
								total_page_num = 1;
							}
							if (page >= total_page_num) {
								mListView.setPullLoadEnable(false);
							}
						}

						appAdapter = new SocialAdapter(jsonArrayAll);
						mListView.setAdapter(appAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
						page = 1;
						appAdapter = new SocialAdapter(jsonArrayAll);
						mListView.setAdapter(appAdapter);
						tv_nodate.setVisibility(View.VISIBLE);
					}
					if (jsonArrayAll.length() <= 0) {
						mListView.setPullLoadEnable(false);
						tv_nodate.setVisibility(View.VISIBLE);
					} else {
						tv_nodate.setVisibility(View.GONE);
					}
				}
				break;

			default:
				break;
			}
		}
	};
	private SocialAdapter appAdapter;

	View headView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	/**
	 * 根据年级数计算 od_years
	 */
	public void getYears() {
		// Derives od_years from the app-wide year and grade list: 2 grades give year - 1, 3 give
		// year - 2, e.g. year "2016" with "a,b,c" gives "2014"; other counts leave od_years as it
		// was.
		String grade_list = Appl.getAppIns().getGrade_list();
		if (!TextUtils.isEmpty(grade_list)) {
			// The pattern "[,]" splits on each single comma.
			grade_lists = grade_list.split("[,]");
		}
		String year = Appl.getAppIns().getYear();
		for (int i = 0; i < 1; i++) {
			if (grade_lists != null && grade_lists.length == 2) {
				od_years = (Integer.parseInt(year) - 1 + "");
			}
			if (grade_lists != null && grade_lists.length == 3) {
				od_years = (Integer.parseInt(year) - 2 + "");
			}
		}
	}
}
