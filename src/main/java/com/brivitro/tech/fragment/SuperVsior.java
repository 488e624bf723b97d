/*
 * Shows a pull-to-refresh, page-by-page list of course records fetched from the server, with
 * dropdown popups that narrow the query by sort type, morning/afternoon, keyword, booking count,
 * region, time range and area. Popup callbacks store each choice in a string field and call
 * onRefresh or send2web. send2web reads those fields, builds the request parameters and posts them
 * through RequestThread with the handler. The handler either replaces the adapter (REQUEST_LIST)
 * or appends to the shared jsonArrayDate (REQUEST_LIST_ADD). A broadcast, a calendar activity
 * result and a cancelled-course check also feed into the same handler-driven flow.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.ActivitySxczCourseDetail;
import com.brivitro.object.activity.CreateVisto;
import com.brivitro.object.activity.CreateVistoLog;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.object.viewutils.PPWAcRegion;
import com.brivitro.object.viewutils.PPWAcRegion_zyz;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PPWYuyuerenshu;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.PoPouWinSearch;
import com.brivitro.object.viewutils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, list pull events, row taps, search-field edits and
 * keyboard search actions; these are wired up in onCreateView and setListeners.
 */
public class SuperVsior extends Fragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {

	/**
	 * Broadcast action; while the receiver is registered, any broadcast with this action reloads
	 * the list from page 1 through onRefresh.
	 */
	public static final String SPLANSH_SUPERVSIOR = "list.splansh.SuperVsior";
	private String tag = "SuperVsior";
	private Activity context;
	private LayoutInflater inflater;
	EditText et_search;
	private XListView xListView;
	private AppAdapter appAdapter;
	private Intent intent;
	private TextView tv_backfather, tv_nodate;
	private ImageView iv_1, iv_2, iv_3;
	CheckBox cb_1, cb_2, cb_3, cb_4, cb_5;
	private CheckBox cb_6, cb_7;
	/**
	 * 主布局
	 */
	View parentView, headView;
	/**
	 * 一条线
	 */
	View yitiaoxian;

	/**
	 * 筛选条件 区域
	 */
	private LinearLayout ll_condition_1, ll_condition_2, ll_condition_3, ll_condition_4, ll_condition_5, ll_condition_6, ll_condition_7;
	private TextView tv_conditions_1, tv_conditions_2, tv_conditions_3, tv_conditions_4, tv_conditions_5, tv_conditions_6;

	private TextView tv_add_visor;
	private EditText et_sousuo;
	private PoPouSocialSearch poPouSocialSearch;
	JSONArray jsonArrayName, jsonArrayDate;
	private List<Map<String, Object>> listName = new ArrayList<Map<String, Object>>();
	private PPWAcRegion ppwAcRegion;
	private PPWAcRegion_zyz ppwAcRegion_zyz;
	private PoPouWinSearch popupLingYu;
	private TextView tv_sousuo;
	private ImageView bt_clear;
	/**
	 * Dropdown filter popups; initAir builds them, and onClick toggles each one and checks or
	 * unchecks its arrow checkbox.
	 */
	private PopupWindow ac_Region, ac_Region1, show_sort, show_date, show_time, show_KeyWorlds, show_name, show_field;
	private String accountName, map_a_realname, pop_a_id, account_a_id, account_a_ids;
	private String c_is_order;

	/**
	 * Page number sent as args[p]; onRefresh and most filter callbacks reset it to 1, and
	 * onLoadMore increments it before requesting.
	 */
	int page = 1;
	/**
	 * Page size sent as args[every_page_num]; the handler turns load-more off when a response
	 * holds fewer rows than this.
	 */
	int pageCout = 10;

	/**
	 * These are the what codes passed to RequestThread; the handler's switch uses them to decide
	 * how to treat each response.
	 */
	private final int REQUEST_LIST = 1;
	private final int POPUP = 3;
	private final int REQUEST_LIST_ADD = 2;
	private final int CANCELCOURSE = 10;
	private PPWYuyuerenshu ppwYuyuerenshu;
	private String[] textStr1 = new String[1];
	/**
	 * The handler is bound to the looper of the thread that creates the fragment, so list and view
	 * updates run there; msg.obj holds the raw response text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			switch (msg.what) {
			// Parses the response's list object into jsonArrayName and closes the progress dialog
			// and the refresh indicators.
			case 0:
				onLoad();
				CustomProgressDialogUtils.dismissDialog(context);
				try {
					if (!CheckJsonDate.checkJson(context, strJson)) {
						JSONObject jsonObject = new JSONObject(strJson);
						jsonArrayName = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
					}
				} catch (Exception e) {
					LogUtils.e(tag, "添加账号异常...");
				}
				break;
			// Full reload: the adapter is rebuilt from scratch on this page's rows, so earlier
			// pages are discarded.
			case REQUEST_LIST:
				onLoad();
				try {
					if (!CheckJsonDate.checkJson(context, strJson)) {
						JSONObject jsonObject = new JSONObject(strJson);
						if (jsonObject != null) {
							String status = jsonObject.optString("status");
							// A status of "0" means no result: the server's info text is toasted,
							// an empty adapter is set, the no-data header shows and load-more is
							// turned off.
							if (status.equals("0")) {
								String info = jsonObject.optString("info");
								ToastUtils.showShort(context, info);
								appAdapter = new AppAdapter(new JSONArray(), false, inflater);
								xListView.setAdapter(appAdapter);
								tv_nodate.setVisibility(View.VISIBLE);
								xListView.setPullLoadEnable(false);
								// This break sits inside the if but still leaves the whole switch,
								// so none of the list parsing below runs.
								break;
							}
						}
						// The rows are looked up in order: list as an array, then list as an
						// object converted by CheckJsonDate, then the whole response parsed as an
						// array.
						jsonArrayDate = jsonObject.optJSONArray("list");
						xListView.setPullRefreshEnable(true);
						if (jsonArrayDate == null) {
							jsonArrayDate = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
						}
						if (jsonArrayDate == null) {
							jsonArrayDate = new JSONArray(strJson);
						}
						// In history mode the rows always come from the list object, replacing
						// whatever the fallback chain found.
						if (typeDucha.equals("督查历史列表")) {
							jsonArrayDate = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
						}

						// Only the rows of this response are sorted ascending by c_start_time, so
						// sorting happens one page at a time.
						jsonArrayDate = CheckJsonDate.sortJsonArrayByDate(jsonArrayDate, "c_start_time", "asc");

						if (jsonArrayDate != null) {
							if (jsonArrayDate.length() > 0) {
								tv_nodate.setVisibility(View.GONE);
							} else {
								tv_nodate.setVisibility(View.VISIBLE);
							}

							// With pageCout 10, a page of 7 rows turns load-more off, while a page
							// of exactly 10 leaves it on so the next page can be asked for.
							if (jsonArrayDate.length() < pageCout) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
							// The adapter keeps a reference to jsonArrayDate, which lets
							// REQUEST_LIST_ADD grow the list by appending to that same array.
							appAdapter = new AppAdapter(jsonArrayDate, false, inflater);
							xListView.setAdapter(appAdapter);
						} else {
							tv_nodate.setVisibility(View.VISIBLE);
							xListView.setPullLoadEnable(true);
						}
					}
				} catch (JSONException e) {
					// Any parse failure ends in an empty list, with the no-data header shown and
					// load-more off.
					jsonArrayDate = new JSONArray();
					tv_nodate.setVisibility(View.VISIBLE);
					xListView.setPullLoadEnable(false);
					appAdapter = new AppAdapter(jsonArrayDate, false, inflater);
					xListView.setAdapter(appAdapter);
				}
				break;
			// Load-more: parses rows with the same fallback chain and sort as REQUEST_LIST, but
			// appends them instead of rebuilding.
			case REQUEST_LIST_ADD:
				onLoad();
				try {
					if (!CheckJsonDate.checkJson(context, strJson)) {
						JSONObject jsonObject = new JSONObject(strJson);
						JSONArray jsonArray = jsonObject.optJSONArray("list");
						xListView.setPullRefreshEnable(true);
						if (jsonArray == null) {
							jsonArray = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
						}
						if (jsonArray == null) {
							jsonArray = new JSONArray(strJson);
						}
						if (typeDucha.equals("督查历史列表")) {
							jsonArray = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
						}
						jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray, "c_start_time", "asc");

						// Each new row is put into jsonArrayDate, the array the current adapter
						// holds, and notifyDataSetChanged then redraws it with the added rows.
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonArrayDate.put(jsonArray.get(i));
							}
						}

						// The same page-size rule applies: a short page turns load-more off.
						if (jsonArray.length() < pageCout) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						appAdapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {

				}
				break;
			// POPUP is the code send2webPopu gives RequestThread; its response toggles the time
			// popup under ll_condition_6, the same way tapping that condition does.
			case POPUP:
				if (show_time.isShowing()) {
					show_time.dismiss();
					cb_6.setChecked(false);
				} else {
					show_time.showAsDropDown(ll_condition_6);
					cb_6.setChecked(true);
				}
				break;

			// The value 10 equals CANCELCOURSE, the code used by sendisQuXiao, and its reply lists
			// cancelled courses.
			case 10:

				if (!CheckJsonDate.checkJson(context, strJson)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(strJson);
						if (jsonObject != null) {
							String status = jsonObject.optString("status");
							// A status of "0" shows no dialog.
							if (status.equals("0")) {
								break;
							}
						}
						JSONArray jsonArray2 = CheckJsonDate.getJsonArrary(jsonObject);
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("您在");
						// Each returned entry adds its formatted sr_time, sr_address and p_title
						// to one message, and a fixed closing sentence follows the last entry.
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jsonObjectc = jsonArray2.optJSONObject(i);
							String sr_time = jsonObjectc.optString("sr_time");
							String sr_address = jsonObjectc.optString("sr_address");
							String p_title = jsonObjectc.optString("p_title");
							String stringForDate = DateUtil.getStringForDate(sr_time);

							stringBuilder.append(stringForDate + ",");
							stringBuilder.append(sr_address + ",");
							stringBuilder.append(p_title + "  ");

						}
						stringBuilder.append("因无法达到开课人数下限，课程已被取消");
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
						alertBuilder.setMessage(stringBuilder.toString());
						alertBuilder.setTitle("提示");
						// The only button just dismisses the dialog; nothing else reacts to it.
						alertBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertBuilder.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	/**
	 * Mode string copied from Appl by send2web and send2webPopu; send2web uses it to pick the
	 * endpoint, and onItemClick reads it too.
	 */
	private String typeDucha;
	/**
	 * Booking-count filter picked in the show_date popup; it is sent as args[choosed_peoples] only
	 * when non-empty.
	 */
	String c_choosed_peoples = "";
	/**
	 * Area filter sent as args[p_area] on every request; it starts as "0" until the show_field
	 * popup sets it.
	 */
	private String p_area = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The stored inflater is needed by initAir for the popups and by each AppAdapter for its
		// rows.
		this.inflater = inflater;
		parentView = context.getLayoutInflater().inflate(R.layout.fragment_visor_main, null);
		this.inflater = inflater;
		headView = context.getLayoutInflater().inflate(R.layout.layout_nodata_head, null);
		xListView = (XListView) parentView.findViewById(R.id.content);
		et_search = (EditText) parentView.findViewById(R.id.et_search);
		tv_backfather = (TextView) parentView.findViewById(R.id.tv_backfather);
		tv_add_visor = (TextView) parentView.findViewById(R.id.tv_add_visor);

		// In the "项目列表" mode the search field and add button are hidden and a back button with
		// that title is shown.
		if (Appl.getAppIns().getTypeDucha() != null) {
			if ("项目列表".equals(Appl.getAppIns().getTypeDucha())) {
				et_search.setVisibility(View.GONE);
				tv_add_visor.setVisibility(View.GONE);
				tv_backfather.setVisibility(View.VISIBLE);
				tv_backfather.setText("项目列表");
			}
		}

		// tv_nodate lives in the list header, so the no-data text appears above the rows rather
		// than in place of the list.
		tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
		// 暂无相关数据
		tv_nodate.setText("暂无相关数据");
		tv_nodate.setEnabled(false);
		// *****************查询筛选条件 区域
		ll_condition_1 = (LinearLayout) parentView.findViewById(R.id.ll_condition_1);
		ll_condition_2 = (LinearLayout) parentView.findViewById(R.id.ll_condition_2);
		ll_condition_3 = (LinearLayout) parentView.findViewById(R.id.ll_condition_3);
		ll_condition_4 = (LinearLayout) parentView.findViewById(R.id.ll_condition_4);
		ll_condition_7 = (LinearLayout) parentView.findViewById(R.id.ll_condition_7);
		ll_condition_5 = (LinearLayout) parentView.findViewById(R.id.ll_condition_5);
		ll_condition_6 = (LinearLayout) parentView.findViewById(R.id.ll_condition_6);
		tv_conditions_6 = (TextView) parentView.findViewById(R.id.tv_conditions_6);
		cb_6 = (CheckBox) parentView.findViewById(R.id.cb_6);
		cb_7 = (CheckBox) parentView.findViewById(R.id.cb_7);

		tv_sousuo = (TextView) parentView.findViewById(R.id.tv_sousuo);
		tv_conditions_1 = (TextView) parentView.findViewById(R.id.tv_conditions_1);
		tv_conditions_2 = (TextView) parentView.findViewById(R.id.tv_conditions_2);
		tv_conditions_3 = (TextView) parentView.findViewById(R.id.tv_conditions_3);
		tv_conditions_4 = (TextView) parentView.findViewById(R.id.tv_conditions_4);
		tv_conditions_5 = (TextView) parentView.findViewById(R.id.tv_conditions_5);
		et_sousuo = (EditText) parentView.findViewById(R.id.et_sousuo);
		bt_clear = (ImageView) parentView.findViewById(R.id.bt_clear);
		// 小箭头
		cb_1 = (CheckBox) parentView.findViewById(R.id.cb_1);
		cb_2 = (CheckBox) parentView.findViewById(R.id.cb_2);
		cb_3 = (CheckBox) parentView.findViewById(R.id.cb_3);
		cb_4 = (CheckBox) parentView.findViewById(R.id.cb_4);
		cb_5 = (CheckBox) parentView.findViewById(R.id.cb_5);
		yitiaoxian = (View) parentView.findViewById(R.id.yitiaoxian);
		// Pull-to-refresh starts on and load-more starts off; the handler turns load-more on once
		// a full page arrives.
		xListView.addHeaderView(headView);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setOnItemClickListener(this);
		et_sousuo.addTextChangedListener(this);
		bt_clear.setOnClickListener(this);
		et_sousuo.setOnEditorActionListener(this);
		tv_backfather.setOnClickListener(this);
		tv_sousuo.setOnClickListener(this);

		// The receiver is registered on the host activity here and unregistered in onDestroy.
		IntentFilter videoIntentFilter = new IntentFilter(SPLANSH_SUPERVSIOR);
		getActivity().registerReceiver(listReceiver, videoIntentFilter);
		// *****************网络请求数据
		initAir();
		init();
		sendisQuXiao();

		setListeners();
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reloads page 1 when the SPLANSH_SUPERVSIOR broadcast arrives, for example after another
	 * screen changes the records.
	 */
	BroadcastReceiver listReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SPLANSH_SUPERVSIOR)) {
				onRefresh();
			}
		}
	};

	@Override
	public void onDestroy() {
		// This unregisters the receiver registered in onCreateView on the same activity.
		getActivity().unregisterReceiver(listReceiver);
		super.onDestroy();
	}

	/**
	 * 设置初始ID
	 * 
	 * @param a_id
	 */
	public void setA_id(String a_id, String accountName) {
		account_a_id = a_id;
		this.accountName = accountName;
	}

	/**
	 * 初始化popupWindow 赋值
	 */
	String region = "", region1 = "", start_time = "", end_time = "", keyworlds = "", status = "", as_start_status = "3"; // 对标筛选状态
	private String complete_status = "";
	/**
	 * Records which end of the range, "start" or "end", the calendar result belongs to; setDate
	 * reads it.
	 */
	String timeLocation = "";
	String ac_start = "", ac_end = "";

	/**
	 * Builds every filter popup once and ties each to a callback that stores the choice and
	 * reloads. Each popup also gets a dismiss listener for its arrow checkbox.
	 */
	void initAir() {
		// *********************关键字
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		// The keyword popup copies its text into keyworlds and into et_sousuo, and send2web reads
		// the keyword from et_sousuo.
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {
			public void doConfirm(Object obj) {
				String keyWorlds = (String) obj;
				keyworlds = keyWorlds;
				et_sousuo.setText(keyWorlds);
				onRefresh();
			}

		}, cb_3, "2");
		// *****关闭图标翻转
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_3));

		// *********************地区
		ppwAcRegion = PPWAcRegion.getinstence();
		ppwYuyuerenshu = PPWYuyuerenshu.getinstence();
		// ***********预约人数
		show_date = ppwYuyuerenshu.getYuYueRenShu(inflater, new Do_Confirm_Do() {
			public void doConfirm(Object studArr) {
				@SuppressWarnings("unchecked")
				Map<String, String> mapRegion = (Map<String, String>) studArr;

				c_choosed_peoples = mapRegion.get("value");

				onRefresh();
			}
		}, PPWSingleSelect.getPeopleSum(true));
		// 关闭图标翻转
		show_date.setOnDismissListener(new MyOnDismissListener(cb_4));

		// **************时间
		show_time = poPouSocialSearch.getSocialSearchTimePopupWindow(inflater, new Do_Confirm_Do() {

			public void doConfirm(Object studArr) {
				@SuppressWarnings("unchecked")
				Map<String, String> value = (Map<String, String>) studArr;
				start_time = value.get("startTime");
				end_time = value.get("endTime");
				LogUtils.e("time=", "ac_start=" + start_time + " ac_end=" + end_time);
				page = 1;
				send2web(REQUEST_LIST);
			}
		}, new Do_Confirm_Do() {

			// Only "start" or "end" updates timeLocation; any other string keeps the previous
			// value but still opens the calendar.
			public void doConfirm(Object studArr) {
				String str = (String) studArr;
				// 去 取起始时间
				if ("start".equals(str)) {
					timeLocation = str;

				} else if ("end".equals(str)) {
					timeLocation = str;

				}
				getDate();
			}
		}, cb_6, "2");
		// 关闭时间图标
		show_time.setOnDismissListener(new MyOnDismissListener(cb_6));

		// *********全部区域
		ppwAcRegion_zyz = PPWAcRegion_zyz.getinstence();
		// The region choice is stored in region1, and onRefresh sends it as args[c_region].
		ac_Region1 = ppwAcRegion_zyz.getRegionPopupWindow(inflater, new Do_Confirm_Do() {

			public void doConfirm(Object studArr) {
				@SuppressWarnings("unchecked")
				Map<String, String> mapRegion = (Map<String, String>) studArr;
				region1 = mapRegion.get("value");
				onRefresh();
			}
		}, PPWSingleSelect.getRegionLimitSiense2(true));
		// ****************************关闭图标翻转
		ac_Region1.setOnDismissListener(new MyOnDismissListener(cb_5));

		// *****上下午
		ac_Region = ppwAcRegion.getRegionPopupWindow(inflater, new Do_Confirm_Do() {

			public void doConfirm(Object studArr) {
				@SuppressWarnings("unchecked")
				Map<String, String> mapRegion = (Map<String, String>) studArr;
				region = mapRegion.get("value");
				onRefresh();
			}
		}, PPWSingleSelect.getAmPm(true));
		// ****************************关闭图标翻转
		ac_Region.setOnDismissListener(new MyOnDismissListener(cb_2));
		// ********************排序
		show_sort = poPouSocialSearch.getCourseTypePopupWindow(inflater, new Do_Confirm_Do() {

			public void doConfirm(Object obj) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) obj;
				status = map.get("status");
				LogUtils.i(tag, "com..." + status);

				onRefresh();
			}
		}, cb_1, "1");

		// ****************************关闭图标翻转
		show_sort.setOnDismissListener(new MyOnDismissListener(cb_1));

		// *******************所属公司
		show_field = PoPouWinSearch.getSearchObjectPopupWindow(inflater, new Do_Confirm_Do() {

			public void doConfirm(Object studArr) {
				p_area = "" + studArr.toString();
				LogUtils.e("p_areap_area", p_area);
				page = 1;
				send2web(REQUEST_LIST);
			}

		});
		// ****************************关闭图标翻转
		show_field.setOnDismissListener(new MyOnDismissListener(cb_7));

	}

	/**
	 * Passes the calendar date back to the time popup for the end recorded in timeLocation; when
	 * timeLocation is neither "start" nor "end" the date is dropped.
	 */
	public void setDate(String date) {
		if ("start".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		} else if ("end".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		}

	}

	/**
	 * Opens the calendar activity for a result under the DATE request code. For account types
	 * "99", "23" and "6" it also adds a type extra.
	 */
	public void getDate() {
		intent = new Intent(context, CaldroidActivity.class);
		intent.putExtra("color", "blue");
		String a_type = Appl.getAppIns().getA_type();
		if (a_type.equals("99") || a_type.equals("23") || a_type.equals("6"))
			intent.putExtra("type", "ducha");
		startActivityForResult(intent, DATE);
	}

	/**
	 * Sends the initial POPUP request and keeps pull-to-refresh off until a REQUEST_LIST response
	 * turns it back on. For account type "99" it also hides the add button.
	 */
	protected void init() {
		// **********接口调用
		send2webPopu(POPUP);
		xListView.setPullRefreshEnable(false);

		// *************按钮显示
		if (Appl.getAppIns().getA_type().equals("99")) {
			tv_add_visor.setVisibility(View.GONE);
		}

		Appl.getAppIns().getA_sort();
		ll_condition_5.setVisibility(View.VISIBLE);
		yitiaoxian.setVisibility(View.VISIBLE);

	}

	/**
	 * 设置监听
	 */

	protected void setListeners() {

		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
		ll_condition_4.setOnClickListener(this);
		ll_condition_5.setOnClickListener(this);
		ll_condition_6.setOnClickListener(this);
		ll_condition_7.setOnClickListener(this);
		tv_add_visor.setOnClickListener(this);

	}

	/**
	 * Request code shared by getDate and onActivityResult to recognise the calendar's reply.
	 */
	private final static int DATE = 100;

	/**
	 * 日历页返回所选日期
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null)
			switch (requestCode) {

			case DATE:
				String str = data.getStringExtra("datetime");
				setDate(str);
				break;

			}
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	/**
	 * Each condition row toggles its popup below the tapped view and sets its arrow checkbox to
	 * match the popup's shown state.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tv_backfather:
			getActivity().finish();
			break;

		case R.id.ll_condition_1:// 排序
			if (show_sort.isShowing()) {
				show_sort.dismiss();
				cb_1.setChecked(false);
			} else {
				show_sort.showAsDropDown(view);
				cb_1.setChecked(true);

			}

			break;
		case R.id.ll_condition_6:// 时间
			if (show_time.isShowing()) {
				show_time.dismiss();
				cb_6.setChecked(false);
			} else {
				show_time.showAsDropDown(view);
				cb_6.setChecked(true);

			}
			break;
		case R.id.ll_condition_5:// 全区
			// *********************判断是否选取了开始时间与结束时间
			if (TextUtils.isEmpty(start_time) || TextUtils.isEmpty(end_time)) {
				ToastUtils.showShort(context, "请选择开始时间、结束时间。");
				break;
			}
			if (ac_Region1.isShowing()) {
				ac_Region1.dismiss();
				cb_5.setChecked(false);
			} else {
				ac_Region1.showAsDropDown(view);
				cb_5.setChecked(true);
			}
			break;
		case R.id.ll_condition_3:// 搜索
			if (show_KeyWorlds.isShowing()) {
				show_KeyWorlds.dismiss();
				cb_3.setChecked(false);
			} else {
				show_KeyWorlds.showAsDropDown(view);
				cb_3.setChecked(true);
			}
			break;
		case R.id.ll_condition_2:// 上下午
			if (ac_Region.isShowing()) {
				ac_Region.dismiss();
				cb_2.setChecked(false);
			} else {
				ac_Region.showAsDropDown(view);
				cb_2.setChecked(true);
			}
			break;
		case R.id.ll_condition_4:// 预约人数
			// *********************判断是否选取了开始时间与结束时间
			if (TextUtils.isEmpty(start_time) || TextUtils.isEmpty(end_time)) {
				ToastUtils.showShort(context, "请选择开始时间、结束时间。");
				break;
			}
			if (show_date.isShowing()) {
				show_date.dismiss();
				cb_4.setChecked(false);
			} else {
				show_date.showAsDropDown(view);
				cb_4.setChecked(true);
			}
			break;

		case R.id.search:// 点击搜索 查询点击事件
			page = 1;
			send2web(REQUEST_LIST);
			break;

		case R.id.tv_add_visor:
			startActivity(new Intent(getActivity(), CreateVisto.class));
			break;
		// Clearing the text triggers afterTextChanged, which hides this clear button again.
		case R.id.bt_clear:
			et_sousuo.setText("");
			break;
		// Hides the soft keyboard using the window's decor view, then searches page 1 with the
		// typed keyword.
		case R.id.tv_sousuo:
			View view2 = context.getWindow().peekDecorView();
			final InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view2.getWindowToken(), 0);
			keyworlds = et_sousuo.getText().toString();
			page = 1;
			send2web(REQUEST_LIST);
			break;
		case R.id.ll_condition_7:

			// *********************判断是否选取了开始时间与结束时间
			if (TextUtils.isEmpty(start_time) || TextUtils.isEmpty(end_time)) {
				ToastUtils.showShort(context, "请选择开始时间、结束时间。");
				break;
			}
			if (show_field.isShowing()) {
				show_field.dismiss();
				cb_7.setChecked(false);
			} else {
				show_field.showAsDropDown(view);
				cb_7.setChecked(true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The parameter shadows the REQUEST_LIST field, so the RequestThread calls below use the
	 * caller's code: 1 from a refresh, 2 from onLoadMore.
	 */
	private void send2web(int REQUEST_LIST) {
		typeDucha = Appl.getAppIns().getTypeDucha();
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());

		partmers.put("args[p]", page);

		// Chosen times are converted by DateUtil.getSimp3Time before being sent, and an empty time
		// is left out.
		if (!TextUtils.isEmpty(start_time)) {
			String starttime = DateUtil.getSimp3Time(start_time);
			partmers.put("args[c_start_time]", starttime);
			LogUtils.e("开始时间", start_time);
		}
		if (!TextUtils.isEmpty(end_time)) {
			String endtime = DateUtil.getSimp3Time(end_time);
			partmers.put("args[c_end_time]", endtime);
			LogUtils.e("结束时间", end_time);
		}
		// The keyword is taken from et_sousuo after trimming, so "  " counts as empty and is not
		// sent.
		if (et_sousuo.getText().toString().trim() != null && !"".equals(et_sousuo.getText().toString().trim())) {
			partmers.put("args[keyword]", et_sousuo.getText().toString().trim());
		}
		if (region1 != null && !"".equals(region1)) {
			partmers.put("args[c_region]", region1);
		}
		if (status != null && !"".equals(status)) {
			partmers.put("args[c_type]", status);
		}
		if (c_choosed_peoples != null && !"".equals(c_choosed_peoples)) {
			partmers.put("args[choosed_peoples]", c_choosed_peoples);
		}
		if (region != null && !"".equals(region)) {
			partmers.put("args[p_is_new]", region);
		}
		// Paging is always requested: is_page "1", a page size of pageCout and the current page,
		// e.g. the third load sends args[p]=3.
		partmers.put("args[is_page]", "1");
		partmers.put("args[every_page_num]", pageCout);
		partmers.put("args[p_area]", p_area);
		LogUtils.e("zyz====", "" + partmers);
		// Both the "督查记录" mode and any other non-history mode post to SxczCourse.lists and require
		// both times, otherwise only a toast appears. History mode posts to
		// SupervisorRecordLog.lists with no time check.
		if (typeDucha.equals("督查记录")) {
			if (TextUtils.isEmpty(start_time) || TextUtils.isEmpty(end_time)) {
				ToastUtils.showShort(context, "请选择开始时间、结束时间。");
			} else {
				new RequestThread(handler, "SxczCourse.lists", REQUEST_LIST, partmers);
			}

		} else if (typeDucha.equals("督查历史列表")) {

			new RequestThread(handler, "SupervisorRecordLog.lists", REQUEST_LIST, partmers);
		} else {
			if (TextUtils.isEmpty(start_time) || TextUtils.isEmpty(end_time)) {
				ToastUtils.showShort(context, "请选择开始时间、结束时间。");
			} else {
				new RequestThread(handler, "SxczCourse.lists", REQUEST_LIST, partmers);
			}

		}

	}

	/**
	 * Posts SxczCourse.lists with no parameters under the POPUP code; the handler's POPUP case
	 * receives the reply.
	 */
	private void send2webPopu(int POPUP) {
		typeDucha = Appl.getAppIns().getTypeDucha();
		Map<String, Object> partmers = new HashMap<String, Object>();

		new RequestThread(handler, "SxczCourse.lists", POPUP, partmers);

	}

	/**
	 * Asks SupervisorRecord.cancelCourse for the signed-in user's cancelled courses; the handler's
	 * case 10 shows them in a dialog.
	 */
	public void sendisQuXiao() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		new RequestThread(handler, "SupervisorRecord.cancelCourse", CANCELCOURSE, partmers);

	}

	/**
	 * Adapter over a JSONArray of course objects; it holds a reference to the array passed in, so
	 * appending to that array and notifying shows the new rows.
	 */
	public class AppAdapter extends BaseAdapter {
		private String tag = "";
		private LayoutInflater inflater;
		private JSONArray jsonArrayDate;
		boolean isVisablePersonNum = true;
		private Resources resources;
		private Context context;

		public AppAdapter(JSONArray jsonArrayDate, boolean isVisablePersonNum, LayoutInflater inflater) {
			this.jsonArrayDate = jsonArrayDate;
			this.inflater = inflater;
			this.isVisablePersonNum = isVisablePersonNum;
			this.context = inflater.getContext();
			resources = inflater.getContext().getResources();
			this.tag = this.getClass().getName();

		}

		/**
		 * Appends each entry of the given array, then redraws; a null array changes nothing, and
		 * an entry that can't be read is skipped.
		 */
		public void addDate(JSONArray jsonArrayDate) {
			if (jsonArrayDate != null) {
				for (int i = 0; i < jsonArrayDate.length(); i++) {
					try {
						this.jsonArrayDate.put(jsonArrayDate.get(i));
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

		/**
		 * An index the array can't supply raises JSONException, which gives an empty object here,
		 * so its row shows blank fields.
		 */
		@Override
		public JSONObject getItem(int arg0) {
			JSONObject object;
			try {
				object = (JSONObject) jsonArrayDate.get(arg0);
			} catch (JSONException e) {
				object = new JSONObject();
			}
			return object;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Recycles row views through ViewHolder and fills title, booking count, start time,
		 * address, i_title and a type icon from the row's JSON.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_layout_sear, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// ******************活动名称
			String title = getItem(position).optString("c_title");
			if (title == null || "".equals(title)) {
				holder.tv_activity_name.setText("");
			} else {
				holder.tv_activity_name.setText(title);
			}
			holder.tv_activity_name.setTextColor(resources.getColor(R.color.blue_1A));
			// ********************预约人数
			String c_choosed_peoples = getItem(position).optString("c_choosed_peoples");
			// ********************课程开始时间
			String c_start_time = getItem(position).optString("c_start_time") + "000";
			String address = getItem(position).optString("c_address");
			// ***********************所属物业
			String i_title = getItem(position).optString("i_title");
			holder.tv_time.setText("预约人数：" + c_choosed_peoples);
			holder.item_check_prise.setVisibility(View.GONE);
			holder.item_check_collect.setVisibility(View.GONE);
			try {
				holder.tv_grade.setText(DateUtil.getSampleDateTime(Long.parseLong(c_start_time)));
			} catch (Exception e1) {
			}
			holder.tv_ac_place.setText(address);
			holder.tv_subject.setText(i_title);

			// c_type "1" shows image_come_1 unless the account type is "1", "3" shows
			// image_come_2, "2" shows image_come_3, and an empty value shows image_come_1. Any
			// other value leaves the icon as the recycled row had it.
			String ac_teachtype = getItem(position).optString("c_type");
			if (ac_teachtype != null && !"".equals(ac_teachtype)) {
				if ("1".equals(ac_teachtype)) {

					if (Appl.getAppIns().getA_type().equals("1")) {
						holder.iv_teach_type.setVisibility(View.GONE);
					} else {
						holder.iv_teach_type.setVisibility(View.VISIBLE);
						holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_1));
					}
				} else if ("3".equals(ac_teachtype)) {
					holder.iv_teach_type.setVisibility(View.VISIBLE);
					holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_2));
				} else if ("2".equals(ac_teachtype)) {
					holder.iv_teach_type.setVisibility(View.VISIBLE);
					holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_3));
				}
			} else {
				holder.iv_teach_type.setVisibility(View.VISIBLE);
				holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_1));
			}
			MoreUtils.getActPic(getItem(position).optString("c_cover"));

			return convertView;
		}

		class ViewHolder {
			ImageView iv_teach_type;
			TextView tv_activity_name;
			TextView tv_grade;
			TextView tv_subject;
			TextView tv_time;
			TextView tv_ac_place;
			CheckBox item_check_prise;
			CheckBox item_check_collect;

			public ViewHolder(View view) {

				iv_teach_type = (ImageView) view.findViewById(R.id.iv_teach_type);

				tv_activity_name = (TextView) view.findViewById(R.id.tv_activity_name);
				tv_grade = (TextView) view.findViewById(R.id.tv_grade);
				tv_subject = (TextView) view.findViewById(R.id.tv_subject);
				tv_time = (TextView) view.findViewById(R.id.tv_time);
				tv_ac_place = (TextView) view.findViewById(R.id.tv_ac_place);
				item_check_prise = (CheckBox) view.findViewById(R.id.item_check_prise);
				item_check_collect = (CheckBox) view.findViewById(R.id.item_check_collect);

				view.setTag(this);
			}

		}

	}

	/**
	 * Stops both the refresh and the load-more indicators, so every list response can call this
	 * whatever started the request.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	/**
	 * Reloads from page 1; REQUEST_LIST makes the handler replace the whole adapter.
	 */
	@Override
	public void onRefresh() {
		page = 1;

		send2web(REQUEST_LIST);
	}

	/**
	 * Advances page first, so after page 1 the request sends args[p]=2, and REQUEST_LIST_ADD makes
	 * the handler append the rows.
	 */
	@Override
	public void onLoadMore() {
		page++;

		send2web(REQUEST_LIST_ADD);
	}

	/**
	 * Opens the detail screen for the tapped row; the intent is rebuilt below whatever the mode
	 * is.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (typeDucha.equals("督查记录")) {
			intent = new Intent(getActivity(), CreateVisto.class);
		} else if (typeDucha.equals("督查历史列表")) {
			intent = new Intent(getActivity(), CreateVistoLog.class);

		}

		// This intent, with four string extras taken from the tapped row, is the one started.
		intent = new Intent(getActivity(), ActivitySxczCourseDetail.class);
		LogUtils.e("督查详情", "督查详情");
		// The item comes from the list's own adapter at the raw position; when it is null, nothing
		// is opened.
		JSONObject jsonObj = (JSONObject) parent.getAdapter().getItem(position); // 得到点击项数据
		if (jsonObj != null) {
			intent.putExtra("c_id", jsonObj.optString("c_id"));
			intent.putExtra("order_edu", jsonObj.optString("order_edu"));
			intent.putExtra("order_time", jsonObj.optString("order_time"));
			intent.putExtra("c_type", jsonObj.optString("c_type"));
			startActivity(intent);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The clear button is shown only while the trimmed search text is non-empty.
	 */
	@Override
	public void afterTextChanged(Editable editAble) {

		String input = et_sousuo.getText().toString().trim();

		if (input.isEmpty()) {
			bt_clear.setVisibility(View.GONE);
		} else {
			bt_clear.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Only the keyboard's search action runs a page-1 query and consumes the event; every other
	 * action returns false so default handling continues.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			keyworlds = v.getText().toString();
			page = 1;
			send2web(REQUEST_LIST);
			return true;
		}
		return false;

	}
}
