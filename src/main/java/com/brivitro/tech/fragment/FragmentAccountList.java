/*
 * Shows a pull-to-refresh, paged list of accounts in an XListView, fed by RequestThread requests
 * whose JSON replies come back to `handler`, keyed by the request flag passed as the message code.
 * There are two query modes. `send2webAccount` runs the unfiltered "SupervisorRecord.auth" query,
 * paged by `current_page`, with codes 0 and 3. `send2web` runs the filtered
 * "SupervisorRecord.lists" query, paged by `page`, with codes 1 and 2. The `filtered` flag records
 * which mode ran last, so `onLoadMore` continues the same one. Four popup filter bars store values
 * in fields and restart the filtered query, and the date popup goes through a calendar activity
 * whose result is passed back to the popup. Two broadcast receivers, registered in `onCreateView`
 * and unregistered in `onDestroy`, reload the first unfiltered page.
 */
package com.brivitro.tech.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.SupervisionMainActivity;
import com.brivitro.object.activity.AddAccount;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.PPWAcRegion;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for filter-bar clicks, XListView refresh and load-more callbacks, and
 * row taps.
 */
public class FragmentAccountList extends Fragment implements
		View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private SuperVsior superVsior;
	private Activity context;
	private FragmentManager mFragmentManager;
	private XListView xListView;
	private LayoutInflater inflater;
	private MyMessageReceiver receiver = null;
	/**
	 * Any broadcast with action SPLANSH_SUPERVSIOR reloads the first unfiltered page through
	 * `onRefresh`.
	 */
	BroadcastReceiver listReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};
	private PoPouSocialSearch poPouSocialSearch;
	private PPWAcRegion ppwAcRegion;
	View headView;
	View parentView;
	private ImageView iv_1, iv_2, iv_3;
	private TextView tv_conditions_1, tv_conditions_2, tv_conditions_3,
			tv_conditions_4;
	private TextView tv_add_visor;
	private LinearLayout ll_condition_1, ll_condition_2, ll_condition_3,
			ll_condition_4;
	private PopupWindow show_sort, show_KeyWorlds, show_date, ac_Region;
	private AppAdapter appAdapter;
	private TextView tv_nodate;
	private Intent intent;

	private final static String ACCOUNT_LIST = "com.account.list";
	private static final int DATE = 100;
	public static final String SPLANSH_SUPERVSIOR = "list.splansh.SuperVsior";
	private String tag = "SuperVsior";

	/**
	 * `total_page` and `current_page` are copied from the code-0 reply; `current_page` is also the
	 * page number the unfiltered query sends.
	 */
	int total_page;
	int current_page;
	/**
	 * `page` is the page number for the filtered query only; `send2web(REQUEST_LIST)` resets it to
	 * 1 and `onLoadMore` increments it.
	 */
	int page = 1;
	/**
	 * Page size: a reply with fewer rows than this disables pull-to-load, because no further page
	 * is expected.
	 */
	int pageCout = 10;
	CheckBox cb_1, cb_2, cb_3, cb_4;
	JSONArray jsonArrayDate;
	private final int REQUEST_LIST = 1;

	private final int REQUEST_LIST_ADD = 2;
	/**
	 * True after any `send2web` call and false after `send2webAccount(0)`; `onLoadMore` reads it
	 * to choose which query to page.
	 */
	private boolean filtered;
	private String[] textStr1 = new String[1];

	/**
	 * Lint is suppressed for this non-default constructor; when the framework recreates the
	 * fragment it uses the no-argument one, leaving `mFragmentManager` null.
	 */
	@SuppressLint("ValidFragment")
	public FragmentAccountList(FragmentManager mFragmentManager) {
		this.mFragmentManager = mFragmentManager;
	}

	public FragmentAccountList() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `onCreateView` inflates through this cached activity, so it relies on `onCreate` having
		// run first, as the fragment lifecycle guarantees.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// A new receiver is registered each time the view is created; it listens only for
		// ACCOUNT_LIST.
		receiver = new MyMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACCOUNT_LIST);
		getActivity().registerReceiver(receiver, filter);
		// Inflated with the activity's inflater and no parent; the inflater passed in is kept for
		// the popups and the adapter.
		parentView = context.getLayoutInflater().inflate(
				R.layout.fragment_vision_main, null);
		this.inflater = inflater;
		headView = context.getLayoutInflater().inflate(
				R.layout.layout_nodata_head, null);

		xListView = (XListView) parentView.findViewById(R.id.content);

		tv_add_visor = (TextView) parentView.findViewById(R.id.tv_add_vision);

		tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
		tv_nodate.setText("暂无相关数据");
		tv_nodate.setEnabled(false);

		ll_condition_1 = (LinearLayout) parentView
				.findViewById(R.id.ll_condition_1);
		ll_condition_2 = (LinearLayout) parentView
				.findViewById(R.id.ll_condition_2);
		ll_condition_3 = (LinearLayout) parentView
				.findViewById(R.id.ll_condition_3);
		ll_condition_4 = (LinearLayout) parentView
				.findViewById(R.id.ll_condition_4);

		tv_conditions_1 = (TextView) parentView
				.findViewById(R.id.tv_conditions_1);
		tv_conditions_2 = (TextView) parentView
				.findViewById(R.id.tv_conditions_2);
		tv_conditions_3 = (TextView) parentView
				.findViewById(R.id.tv_conditions_3);
		tv_conditions_4 = (TextView) parentView
				.findViewById(R.id.tv_conditions_4);

		cb_1 = (CheckBox) parentView.findViewById(R.id.cb_1);
		cb_2 = (CheckBox) parentView.findViewById(R.id.cb_2);
		cb_3 = (CheckBox) parentView.findViewById(R.id.cb_3);
		cb_4 = (CheckBox) parentView.findViewById(R.id.cb_4);
		// The header carries the no-data text that the handler shows or hides after each reply.
		xListView.addHeaderView(headView);
		xListView.setXListViewListener(this);
		// Pull-to-load stays off until a reply brings a full page of rows.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setOnItemClickListener(this);

		// 注册一个广播
		IntentFilter videoIntentFilter = new IntentFilter(SPLANSH_SUPERVSIOR);
		getActivity().registerReceiver(listReceiver, videoIntentFilter);

		// `initAir` must run after the checkboxes and the inflater are assigned above, because
		// each popup is built with one of them.
		initAir();
		init();
		setListeners();
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Casts the host, so attaching to any activity other than SupervisionMainActivity throws
	 * ClassCastException.
	 */
	public void onAttach(Context context) {
		supervision = (SupervisionMainActivity) context;
	}

	String region = "";

	/**
	 * Builds the four filter popups. Each confirm callback stores its value in a field and calls
	 * `send2web(REQUEST_LIST)`, which restarts filtered paging at page 1 with every filter field
	 * currently set.
	 */
	void initAir() {

		poPouSocialSearch = PoPouSocialSearch.getInstence();
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						String keyWorlds = (String) obj;
						FragmentAccountList.this.keyworlds = keyWorlds;
						send2web(REQUEST_LIST);
					}

				}, cb_3, "2");

		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_3));

		// The date popup takes two callbacks: the first receives a map with "startTime" and
		// "endTime"; the second receives which bound is being picked and opens the calendar.
		show_date = poPouSocialSearch.getSocialSearchTimePopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object result) {
						Map<String, String> value = (Map<String, String>) result;
						start_time = value.get("startTime");
						end_time = value.get("endTime");

						LogUtils.e("time=", "ac_start=" + ac_start + " ac_end="
								+ ac_end);

						send2web(REQUEST_LIST);
					}
				}, new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object result) {
						String location = (String) result;
						// Any value other than "start" or "end" leaves `timeLocation` unchanged,
						// but the calendar still opens.
						if ("start".equals(location)) {
							timeLocation = location;
						} else if ("end".equals(location)) {
							timeLocation = location;
						}
						getDate();
					}
				}, cb_4, "2");

		show_date.setOnDismissListener(new MyOnDismissListener(cb_4));
		ppwAcRegion = PPWAcRegion.getinstence();
		ac_Region = ppwAcRegion.getRegionPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object result) {
						Map<String, String> mapRegion = (Map<String, String>) result;
						// Only the "value" entry of the region map is kept; an empty value drops
						// the region parameter from the next request.
						region = mapRegion.get("value");
						send2web(REQUEST_LIST);
					}
				}, PPWSingleSelect.getRegionLimitSiense(true));

		ac_Region.setOnDismissListener(new MyOnDismissListener(cb_2));
		show_sort = poPouSocialSearch
				.getCourseTypePopupWindow(inflater,
						new Do_Confirm_Do() {

							@Override
							public void doConfirm(Object obj) {
								Map<String, String> map = (Map<String, String>) obj;
								status = map.get("status");

								LogUtils.i(tag, "com..." + status);

								send2web(REQUEST_LIST);
							}
						}, cb_1, "1");

		show_sort.setOnDismissListener(new MyOnDismissListener(cb_1));
	}

	private SupervisionMainActivity supervision;

	/**
	 * Passes the picked date to the popup for the bound recorded in `timeLocation`; if no bound
	 * was recorded yet, the date is dropped.
	 */
	public void setDate(String date) {
		if ("start".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		} else if ("end".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		}
	}

	/**
	 * The calendar's answer comes back in `onActivityResult` under request code DATE (100), as the
	 * "datetime" extra.
	 */
	public void getDate() {

		intent = new Intent(context, CaldroidActivity.class);

		intent.putExtra("color", "blue");
		startActivityForResult(intent, DATE);
	}

	protected void init() {
		// On first creation `current_page` still holds its default 0, so the first request sends
		// args[p] = 0.
		send2webAccount(0);
	}

	// flag 0 loads the first page, flag 3 appends the next page
	public void send2webAccount(int flag) {
		// Flag 0 leaves filtered mode and shows the progress dialog. The flag also becomes the
		// reply's message code, so case 0 replaces the whole list.
		if (flag == 0) {
			filtered = false;
			Map<String, Object> partmers = new HashMap<String, Object>();
			partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
			partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
			partmers.put("args[a_type]", Appl.getAppIns().getA_type());
			partmers.put("args[p]", current_page);
			partmers.put("args[is_page]", "1");
			partmers.put("args[every_page_num]", "10");
			CustomProgressDialogUtils.showDialog(context);
			new RequestThread(handler, "SupervisorRecord.auth", 0,
					partmers);
		}
		// Flag 3 also sends the session `skey`; its reply lands in case 3, which appends rows. Any
		// flag other than 0 or 3 sends nothing.
		if (3 == flag) {
			Map<String, Object> partmers = new HashMap<String, Object>();
			partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
			partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
			partmers.put("args[a_type]", Appl.getAppIns().getA_type());
			partmers.put("args[skey]", Appl.getAppIns().getSkey());
			partmers.put("args[p]", current_page);
			partmers.put("args[is_page]", "1");
			partmers.put("args[every_page_num]", "10");
			new RequestThread(handler, "SupervisorRecord.auth", 3,
					partmers);
		}
	}

	protected void setListeners() {
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
		ll_condition_4.setOnClickListener(this);
		tv_add_visor.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a result intent nothing is updated; only the DATE request code is handled.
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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Forwards to the Context overload so the host reference is set on this attach path.
		onAttach((Context) activity);

	}

	/**
	 * Filter state read by `send2web`: a null or empty value leaves the matching request parameter
	 * out.
	 */
	String keyworlds = "";
	String start_time = "";
	String end_time = "";
	private String complete_status = "";
	String status = "";
	String as_start_status = "3";
	String timeLocation = "";
	String ac_start = "";
	String ac_end = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_condition_1:
			if (show_sort.isShowing()) {
				show_sort.dismiss();
				cb_1.setChecked(false);
			} else {
				show_sort.showAsDropDown(v);
				cb_1.setChecked(true);
			}
			break;
		case R.id.ll_condition_3:
			if (show_KeyWorlds.isShowing()) {
				show_KeyWorlds.dismiss();
				cb_3.setChecked(false);
			} else {
				show_KeyWorlds.showAsDropDown(v);
				cb_3.setChecked(true);
			}
			break;
		case R.id.ll_condition_2:
			if (ac_Region.isShowing()) {
				ac_Region.dismiss();
				cb_2.setChecked(false);
			} else {
				ac_Region.showAsDropDown(v);
				cb_2.setChecked(true);
			}
			break;
		case R.id.ll_condition_4:

			if (show_date.isShowing()) {
				show_date.dismiss();
				cb_4.setChecked(false);
			} else {
				show_date.showAsDropDown(v);
				cb_4.setChecked(true);
			}
			break;
		case R.id.search:
			send2web(REQUEST_LIST);
			break;
		case R.id.tv_add_vision:
			startActivity(new Intent(getActivity(), AddAccount.class));
			break;
		}
	}

	/**
	 * `page` is reset only for REQUEST_LIST. REQUEST_LIST_ADD sends the `page` that `onLoadMore`
	 * already raised; for example, a filter confirm sets it to 1, and two load-mores then send
	 * args[p] = 3.
	 */
	private void send2web(int flag) {
		filtered = true;
		if (flag == REQUEST_LIST)
			page = 1;
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		if (!(keyworlds == null) && !"".equals(keyworlds)) {
			partmers.put("args[p_title]", keyworlds);
		}
		if (!(start_time == null) && !"".equals(start_time)) {
			// Bounds are converted with `DateUtil.getSimp2Time`; if the conversion returns empty,
			// that bound is omitted.
			String starttime = DateUtil.getSimp2Time(start_time);
			if (!TextUtils.isEmpty(starttime))
				partmers.put("args[sr_start]", starttime);
		}
		if (!(end_time == null) && !"".equals(end_time)) {
			String endtime = DateUtil.getSimp2Time(end_time);
			if (!TextUtils.isEmpty(endtime))
				partmers.put("args[sr_end]", endtime);
		}
		if (!(status == null) && !"".equals(status)) {
			partmers.put("args[sr_type]", status);
		}
		if (!(region == null) && !"".equals(region)) {
			partmers.put("args[sr_region]", region);
		}
		partmers.put("args[p]", page);
		partmers.put("args[is_page]", "1");
		partmers.put("args[every_page_num]", pageCout);
		// The flag doubles as the message code, so the reply goes to handler case 1 (replace) or 2
		// (append).
		new RequestThread(handler, "SupervisorRecord.lists", flag, partmers);
	}

	/**
	 * Created without a Looper argument, so replies are handled on the thread that built the
	 * fragment. Each message carries the raw reply string in `obj` and the request flag in `what`.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			switch (msg.what) {
			// Reply to the first unfiltered page. The body is parsed only when `checkJson` returns
			// false. Any exception, not just a JSON error, falls back to an empty list with the
			// no-data text shown.
			case 0:
				onLoad();
				CustomProgressDialogUtils.dismissDialog(context);
				try {
					if (!CheckJsonDate.checkJson(context, strJson)) {
						JSONObject jsonObject = new JSONObject(strJson);
						LogUtils.i("账号列表", jsonObject.toString());
						total_page = jsonObject.optInt("total_page");
						current_page = jsonObject.optInt("current_page");
						jsonArrayDate = CheckJsonDate.getJsonArrary(jsonObject
								.optJSONObject("list"));
						if (jsonArrayDate.length() > 0) {
							tv_nodate.setVisibility(View.GONE);
						} else {
							tv_nodate.setVisibility(View.VISIBLE);
						}
						// Example: 7 rows is fewer than 10, so load-more is turned off; 10 rows
						// turns it on, since a next page may exist.
						if (jsonArrayDate.length() < pageCout) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						appAdapter = new AppAdapter(jsonArrayDate, false,
								inflater);
						xListView.setAdapter(appAdapter);
					}
				} catch (Exception e) {
					LogUtils.e(tag, "添加账号异常...");
					jsonArrayDate = new JSONArray();
					tv_nodate.setVisibility(View.VISIBLE);
					xListView.setPullLoadEnable(false);
					appAdapter = new AppAdapter(jsonArrayDate, false,
							inflater);
					xListView.setAdapter(appAdapter);
				}
			
				break;
			// Same as case 0 for the filtered first page, except the paging totals are not read,
			// no dialog is dismissed, and only JSONException is caught.
			case REQUEST_LIST:
				onLoad();
				try {
					if (!CheckJsonDate.checkJson(context, strJson)) {
						JSONObject jsonObject = new JSONObject(strJson);
						jsonArrayDate = CheckJsonDate.getJsonArrary(jsonObject
								.optJSONObject("list"));
						if (jsonArrayDate.length() > 0) {
							tv_nodate.setVisibility(View.GONE);
						} else {
							tv_nodate.setVisibility(View.VISIBLE);
						}
						if (jsonArrayDate.length() < pageCout) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						appAdapter = new AppAdapter(jsonArrayDate, false,
								inflater);
						xListView.setAdapter(appAdapter);
					}
				} catch (JSONException e) {
					jsonArrayDate = new JSONArray();
					tv_nodate.setVisibility(View.VISIBLE);
					xListView.setPullLoadEnable(false);
					appAdapter = new AppAdapter(jsonArrayDate, false,
							inflater);
					xListView.setAdapter(appAdapter);
				}
				break;
			// The adapter was built around this same `jsonArrayDate` object, so rows appended here
			// show up after `notifyDataSetChanged`.
			case REQUEST_LIST_ADD:
				try {
					if (!CheckJsonDate.checkJson(context, strJson)) {
						JSONArray jsonArray = CheckJsonDate
								.getJsonArrary((new JSONObject(strJson))
										.optJSONObject("list"));
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonArrayDate.put(jsonArray.get(i));
							}
						}
						// Load-more is decided from the size of the new batch alone, not from the
						// accumulated list.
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
			// Appends the next unfiltered page through the adapter. A parse failure turns
			// load-more off, and `onLoad` stops the spinners either way.
			case 3:
				JSONArray jsonArray;
				try {
					CustomProgressDialogUtils.dismissDialog(getActivity());
					jsonArray = CheckJsonDate.getJsonArrary(new JSONObject(strJson)
							.optJSONObject("list"));
					if (jsonArray != null && jsonArray.length() < pageCout) {
						xListView.setPullLoadEnable(false);
						appAdapter.addDate(jsonArray);
					} else {
						appAdapter.addDate(jsonArray);
					}
				} catch (JSONException e) {
					xListView.setPullLoadEnable(false);
					e.printStackTrace();
				}
				onLoad();
				break;
			
			}
		}
	};

	/**
	 * Ends both the refresh and the load-more indicators and resets the refresh-time label.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	/**
	 * Renders one row per element of the JSONArray it was given, keeping a reference to that array
	 * rather than a copy of it.
	 */
	public class AppAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private JSONArray jsonArrayDate;
		private String tag = "";
		private Context context;
		private Resources resources;

		public AppAdapter(
				JSONArray jsonArrayDate,
				boolean isVisablePersonNum,
				LayoutInflater inflater) {
			this.jsonArrayDate = jsonArrayDate;
			this.inflater = inflater;
			this.context = inflater.getContext();
			this.resources = inflater.getContext().getResources();
			tag = getClass().getName();
		}

		/**
		 * A null batch is ignored. Elements are copied one by one into the held array, an element
		 * whose read fails is skipped, and the list is then redrawn.
		 */
		public void addDate(JSONArray array) {
			if (array != null) {
				for (int i = 0; i < array.length(); i++)
					try {
						jsonArrayDate.put(array.get(i));
					} catch (JSONException e) {
					}
				AppAdapter.this.notifyDataSetChanged();
			}

		}

		@Override
		public int getCount() {
			return jsonArrayDate.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject object ;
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = inflater
						.inflate(R.layout.item_layout_accountlist, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			JSONObject jsonObject = getItem(position);
			final String a_id = jsonObject.optString("a_id");
			String name = jsonObject.optString("a_realname");
			if (!TextUtils.isEmpty(name)) {
				holder.tv_name_value.setText(name);
			}
			String account = jsonObject.optString("a_account");

			if (!TextUtils.isEmpty(account)) {
				holder.tv_account_value.setText(account);
			}
			final String[] str = new String[1];
			str[0] = a_id;
			final String[] strName = new String[1];
			strName[0] = name;
			holder.tv_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			return view;
		}

		/**
		 * Looks up the row's three text views once per inflated view and stores itself as the
		 * view's tag.
		 */
		class ViewHolder {
			TextView tv_image, tv_name_value, tv_account_value;

			public ViewHolder(View view) {
				tv_name_value = (TextView) view
						.findViewById(R.id.tv_name_value);
				tv_account_value = (TextView) view
						.findViewById(R.id.tv_account_value);

				tv_image = (TextView) view.findViewById(R.id.tv_image);
				view.setTag(this);
			}
		}

	}

	@Override
	public void onRefresh() {
		current_page = 1;
		send2webAccount(0);
	}

	@Override
	public void onLoadMore() {
		// Pages whichever query ran last. For example, unfiltered with `current_page` at 1 asks
		// for page 2 with flag 3.
		if (filtered) {
			page += 1;
			send2web(REQUEST_LIST_ADD);
		} else {
			current_page++;
			send2webAccount(3);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position counts header rows; for those the list's adapter returns no record, which is
		// why the null check guards the cast result.
		intent = new Intent(getActivity(), AddAccount.class);
		JSONObject jsonObj = (JSONObject) parent.getAdapter().getItem(position);
		if (jsonObj != null) {
			intent.putExtra("add_a_id", jsonObj.optString("a_id"));
			startActivity(intent);
		}

	}

	private void hideFragments(FragmentTransaction transaction) {
		if (superVsior != null) {
			transaction.hide(superVsior);
		}
	}

	/**
	 * Reloads the first unfiltered page only when the intent carries extras and its action is
	 * ACCOUNT_LIST; a broadcast without extras is ignored.
	 */
	public class MyMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String action = intent.getAction();
				if (ACCOUNT_LIST.equals(action)) {
					current_page = 1;
					send2webAccount(0);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers were registered on the activity in `onCreateView`, so they are
		// unregistered from it here.
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(listReceiver);
	}
}
