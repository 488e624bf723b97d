/*
 * Shows a pull-to-refresh, paged list of supervision records from the SupervisorRecord.lists
 * service, filtered by type, region, keyword, date range and adding account, each picked in a
 * drop-down popup. Every filter confirmation, pull refresh, setA_id call or SPLANSH_SUPERVSIOR
 * broadcast goes through send2web with REQUEST_LIST, which restarts at page 1 and replaces the
 * adapter. Pull-up loading sends REQUEST_LIST_ADD, which appends into the same JSONArray the
 * adapter holds. A second request, SupervisorRecord.auth, returns the account list that builds the
 * adding-account popup. All replies arrive in one Handler keyed by msg.what, and picked dates
 * travel through CaldroidActivity and onActivityResult back into the date popup.
 */
package com.brivitro.tech.fragment;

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
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateVisto;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.PPWAcRegion;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, refresh/load-more and item-click listener. The filter fields below are
 * read by send2web on every request, so changing one and calling send2web(REQUEST_LIST) re-queries
 * from page 1 with all other filters kept.
 */
public class SuperVision extends Fragment implements
		View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Same value as the request code literal 100 used in getDate and matched in onActivityResult.
	 */
	private static final int DATE = 100;
	/**
	 * These flags are also the msg.what values the handler switches on: REQUEST_LIST replaces the
	 * list, REQUEST_LIST_ADD appends the next page, and the auth request uses 0.
	 */
	private final int REQUEST_LIST = 1;// 获取列表
	private final int REQUEST_LIST_ADD = 2;

	private Intent intent;
	// 上下文
	private Activity context;
	// listview相关参数
	private XListView xListView;

	private AppAdapter appAdapter;
	private LayoutInflater inflater;
	private PoPouSocialSearch poPouSocialSearch;

	/** 类型筛选器 */
	private PopupWindow show_sort;
	
	/** 关键字筛选器 */
	private PopupWindow show_KeyWorlds;
	/**日期筛选*/
	private PopupWindow show_date;
	/** 地区筛选器*/

	private PopupWindow ac_Region;
	/**添加人*/
	private PopupWindow show_name;
	// 初始页数

	int page = 1;
	// 页容量

	int pageCout = 10;
	// 地区

	String region = "";
	// 开始时间

	String start_time = "";
	// 结束时间

	String end_time = "";
	// 关键字

	String keyworlds = "";
	// 类型
	String status = "";
	String as_start_status = "3";
	/**
	 * Set to start or end by the date popup before the calendar opens; setDate uses it to tell the
	 * popup which end of the range the picked date fills.
	 */
	String timeLocation = "";
	String ac_start = "";
	String ac_end = "";
	private String tag="SuperVsior";

	View headView;
	/**
	 * Rows currently shown; after a REQUEST_LIST reply the adapter is built over this same array,
	 * so REQUEST_LIST_ADD can append into it and only notify.
	 */
	JSONArray jsonArrayDate;
	JSONArray jsonArrayName;
	// 类型TextView
	private TextView tv_conditions_1;

	// 地区TextView
	private TextView tv_conditions_2;

	// 关键字TextView
	private TextView tv_conditions_3;

	// 日期TextView
	private TextView tv_conditions_4;
	
	// 添加人TextView
	private TextView tv_conditions_5;
	
	// 类型筛选LinearLayout
	private LinearLayout ll_condition_1;

	// 地区筛选LinearLayout
	private LinearLayout ll_condition_2;
	//添加人筛选
	private LinearLayout ll_condition_5;

	// 关键字LinearLayout
	private LinearLayout ll_condition_3;

	// 日期LinearLayout
	private LinearLayout ll_condition_4;
	//添加按钮
    private TextView tv_add_visor;
	// 类型筛选框
	CheckBox cb_1;

	// 地区
    
	CheckBox cb_2;

	// 关键字

	CheckBox cb_3;

	// 日期筛选
	CheckBox cb_4;
	//添加人筛选
	CheckBox cb_5;

	private ImageView iv_1;

	private ImageView iv_2;

	private ImageView iv_3;

	private List<Map<String, Object>> listName = new ArrayList<Map<String, Object>>();

	private String map_a_realname;
	private String account_a_id;
	private String account_a_idcc;
	/**
	 * Adding-account id sent as args[add_a_id]; set by the name popup or setA_id, and left out of
	 * the request when null or empty.
	 */
	private String account_a_ids;
	private String pop_a_id;

	private TextView tv_nodate;
	/**
	 * Action of the broadcast that makes listReceiver refresh the list while the view exists.
	 */
	public static final String SPLANSH_SUPERVSIOR="list.splansh.SuperVsior";
	public SuperVision() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		parentView = context.getLayoutInflater().inflate(
				R.layout.fragment_visor_main2, null);
		this.inflater = inflater;
		headView = context.getLayoutInflater().inflate(
				R.layout.layout_nodata_head, null);
		xListView = (XListView) parentView.findViewById(R.id.content);
		tv_add_visor=(TextView)parentView.findViewById(R.id.tv_add_visor);
		tv_nodate = (TextView)headView.findViewById(R.id.tv_nodate);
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
		ll_condition_5 = (LinearLayout) parentView
				.findViewById(R.id.ll_condition_5);

		tv_conditions_1 = (TextView) parentView
				.findViewById(R.id.tv_conditions_1);
		tv_conditions_2 = (TextView) parentView
				.findViewById(R.id.tv_conditions_2);
		tv_conditions_3 = (TextView) parentView
				.findViewById(R.id.tv_conditions_3);
		tv_conditions_4 = (TextView) parentView
				.findViewById(R.id.tv_conditions_4);
		tv_conditions_5 = (TextView) parentView
				.findViewById(R.id.tv_conditions_5);

		cb_1 = (CheckBox) parentView.findViewById(R.id.cb_1);
		cb_2 = (CheckBox) parentView.findViewById(R.id.cb_2);
		cb_3 = (CheckBox) parentView.findViewById(R.id.cb_3);
		cb_4 = (CheckBox) parentView.findViewById(R.id.cb_4);
		cb_5 = (CheckBox) parentView.findViewById(R.id.cb_5);

		// The no-data header is always attached; the handler only shows or hides its text
		// depending on whether the first page is empty.
		xListView.addHeaderView(headView);
		xListView.setXListViewListener(this);
		// Load-more starts off and is switched on only once a full page arrives.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setOnItemClickListener(this);
		
		//初始化接收广播
		IntentFilter videoIntentFilter=new IntentFilter(SPLANSH_SUPERVSIOR);
		// Registered here and unregistered in onDestroyView, so each view creation must be paired
		// with one destruction. initAir below needs this.inflater set above, and setListeners runs
		// after it because onClick reads the popups.
		getActivity().registerReceiver(listReceiver, videoIntentFilter);
		//初始化popwindo
		initAir();
		// 初始化Fragment
		init();
		// 设置监听
		setListeners();
		return parentView;
	}
	
	public void onResume() {
		
		super.onResume();
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(listReceiver);
	}
	/**设置添加人并刷新列表*/
	public void setA_id(String a_id,String accountName){
		// Replaces the adding-account filter, then re-runs both the list and the account request
		// from page 1 through onRefresh.
		account_a_ids=a_id;
		this.accountName=accountName;
		System.out.println("account_a_id:"+account_a_ids+"  "+accountName);
		onRefresh();
	}

	View parentView;



	/**
	 * 初始化PopupWindow
	 */
	void initAir() {
		// Each confirm callback stores its value in a filter field and calls send2web(1), which is
		// REQUEST_LIST, so results restart at page 1.
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						String keyWorlds = (String) obj;
						keyworlds = keyWorlds;
						send2web(1);
					}
				}, cb_3, "2");
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_3));

		show_date = poPouSocialSearch.getSocialSearchTimePopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object selected) {
						// The time popup returns a map with startTime and endTime; an empty one
						// makes send2web leave out sr_start or sr_end.
						Map<String, String> value = (Map<String, String>) selected;
						start_time = value.get("startTime");
						end_time = value.get("endTime");

							// 请求网络，获取数据

							LogUtils.e("time=", "ac_start=" + ac_start
									+ " ac_end=" + ac_end);
							send2web(1);
						
					}
				}, new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object selected) {
						// This second callback runs when a start or end field is tapped: it
						// records which end is being edited and opens the calendar; any other
						// value keeps the previous timeLocation.
						String str = (String) selected;
						if ("start".equals(str)) {
							timeLocation = str;

						} else if ("end".equals(str)) {
							timeLocation = str;
						}
						getDate();
					}
				}, cb_4, "2");
		show_date.setOnDismissListener(new MyOnDismissListener(cb_4));

		ppwAcRegion = PPWAcRegion.getinstence();
		ac_Region = ppwAcRegion.getRegionPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object selected) {
						// The region popup returns a map whose value entry becomes the sr_region
						// filter.
						Map<String, String> mapRegion = (Map<String, String>) selected;
						region = mapRegion.get("value");
						send2web(1);

					}
				}, PPWSingleSelect.getRegionLimitSiense(true));
		ac_Region.setOnDismissListener(new MyOnDismissListener(cb_2));
		show_sort = poPouSocialSearch.getCourseTypePopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						Map<String, String> map = (Map<String, String>) obj;
						status = map.get("status");
						LogUtils.i(tag, "com..."+status);
						
						send2web(1);
						
					}

				}, cb_1, "1");
		show_sort.setOnDismissListener(new MyOnDismissListener(cb_1));
	}
	
	private String accountName;
	/**
	 * Rebuilds the adding-account popup from an auth reply. show_name therefore stays null until
	 * the first reply arrives, and it is replaced on every refresh because init re-sends the auth
	 * request.
	 */
	private void initNamePPW(JSONArray jsonArrayName, String account_a_id) {
		show_name = poPouSocialSearch.geNamePopupWindow(inflater, account_a_id,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object obj) {
						// The picked row supplies a_realname and a_id; a_id becomes the add_a_id
						// filter for the re-query.
						Map<String, String> map = (Map<String, String>) obj;
						map_a_realname = map.get("a_realname");
						account_a_ids = map.get("a_id");
						System.out.println("SUSUSUSUSU:"+map_a_realname+" "+account_a_ids);
						send2web(1);

					}
				}, cb_5, jsonArrayName);
		show_name.setOnDismissListener(new MyOnDismissListener(cb_5));
	}

	private String[] textStr1 = new String[1];
	private String complete_status = "";
	private PPWAcRegion ppwAcRegion;

	/**
	 * Forwards the calendar result to the date popup only when timeLocation is start or end;
	 * otherwise the date is dropped.
	 */
	public void setDate(String date) {
		if ("start".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		} else if ("end".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		}
	}

	public void getDate() {
		intent = new Intent(context, CaldroidActivity.class);
		intent.putExtra("color", "blue");
		// The result comes back in onActivityResult under request code 100, with the date in the
		// datetime extra.
		startActivityForResult(intent, 100);
	}

	/**
	 * 初始化
	 */
	protected void init() {
		// 获取列表数据
		send2web(REQUEST_LIST);
		// Also fetches the account list, whose reply rebuilds the adding-account popup.
		send2webAccount(0);
	}

	public void send2webAccount(int flag) {
		/** 设置请求参数 */
		Map<String, Object> partmers = new HashMap<String, Object>();
		// The reply is handled under msg.what 0 in the handler, which also dismisses the progress
		// dialog shown below.
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[skey]", Appl.getAppIns().getSkey());
		partmers.put("args[is_page]", "9");

		/** 显示加载中 */
		CustomProgressDialogUtils.showDialog(context);
		/** 发送请求 */
		new RequestThread(handler, "SupervisorRecord.auth", 0, partmers);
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
		tv_add_visor.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When no result Intent comes back, nothing changes.
		if (data != null) {
			switch (requestCode) {
			case 100:
				String str = data.getStringExtra("datetime");
				setDate(str);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_condition_1:
			// Each condition row toggles its popup and keeps its checkbox checked only while the
			// popup is open; initAir gives each popup a dismiss listener built with the same
			// checkbox.
			if (show_sort.isShowing()) {
				show_sort.dismiss();
				cb_1.setChecked(false);
			} else {
				show_sort.showAsDropDown(v);
				cb_1.setChecked(true);
			}
			break;

		case R.id.search:
			send2web(REQUEST_LIST);
			break;
		case R.id.ll_condition_5:
			// show_name exists only after the auth reply, so taps before then do nothing.
			if(show_name!=null){
				if(show_name.isShowing()){
					show_name.dismiss();
					cb_5.setChecked(false);
				}else{
					show_name.showAsDropDown(v);
					cb_5.setChecked(true);
				}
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
		case R.id.tv_add_visor:
			// Opens CreateVisto without extras, unlike onItemClick, which passes the row's sr_id
			// and sr_type.
			startActivity(new Intent(getActivity(),CreateVisto.class));
			break;
		default:
			break;
		}
	}

	private void send2web(int flag) {
		// Only REQUEST_LIST resets paging; REQUEST_LIST_ADD keeps the page onLoadMore already
		// advanced. E.g. after two load-mores page is 3, and a filter change then sends p=1.
		if (flag == REQUEST_LIST) {
			page = 1;
		}
		/** 设置请求参数 */
		Map<String, Object> partmers = new HashMap<String, Object>();

		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[skey]", Appl.getAppIns().getSkey());
		// Null or empty filters are left out of the request entirely.
		if (keyworlds != null && !"".equals(keyworlds)) {
			partmers.put("args[p_title]", keyworlds);
		}
		if (start_time != null && !"".equals(start_time)&&!TextUtils.isEmpty(start_time)) {
			partmers.put("args[sr_start]", start_time);
		}
		if (end_time != null && !"".equals(end_time)&&!TextUtils.isEmpty(end_time)) {
			partmers.put("args[sr_end]", end_time);
		}
		if (status != null && !"".equals(status)) {
			partmers.put("args[sr_type]", status);
		}
		if (region != null && !"".equals(region)) {
			partmers.put("args[sr_region]", region);
		}
		if (account_a_ids != null && !"".equals(account_a_ids)) {
			partmers.put("args[add_a_id]", account_a_ids);
		}
		// every_page_num is pageCout, 10, which the handler also uses to decide whether another
		// page may follow.
		partmers.put("args[p]", page);
		partmers.put("args[is_page]", "1");
		partmers.put("args[every_page_num]", pageCout);

		/** 发送请求 */
		new RequestThread(handler, "SupervisorRecord.lists", flag, partmers);
	}
	
	/**
	 * Clears the visible request state: the dialog and the pull-refresh and load-more indicators.
	 * Each list case in the handler calls it first, so the indicators stop even when CheckJsonDate
	 * rejects the reply.
	 */
	private void onLoad() {
		// 关闭加载中
		CustomProgressDialogUtils.dismissDialog(context);
		// 停止刷新
		xListView.stopRefresh();
		// 停止加载
		xListView.stopLoadMore();
		// 更新时间信息
		xListView.setRefreshTime("刚刚");
	}

	/**
	 * 处理返回函数 handler处理函数
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is the raw JSON text; in every case a reply is parsed only when
			// CheckJsonDate.checkJson returns false.
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			switch (msg.what) {
			case 0:
				onLoad();
				CustomProgressDialogUtils.dismissDialog(context);
				try {
					if (!CheckJsonDate.checkJson(context, strJson)) {
						JSONObject jsonObject = new JSONObject(strJson);
						// The account list arrives as a list object, which
						// CheckJsonDate.getJsonArrary turns into an array.
						jsonArrayName = CheckJsonDate.getJsonArrary(jsonObject
								.optJSONObject("list"));
						// With no account_a_id the popup is given "0".
						if (!TextUtils.isEmpty(account_a_id)){
							initNamePPW(jsonArrayName, account_a_id);
						}else {
							initNamePPW(jsonArrayName, "0");
						}
					}
				} catch (Exception e) {
					LogUtils.e(tag, "添加账号异常...");
				}
				break;
			case REQUEST_LIST:
				onLoad();
				try {
					if (!CheckJsonDate.checkJson(context, strJson)) {
						JSONObject jsonObject = new JSONObject(strJson);
						// list may be an array or an object; the object form is turned into an
						// array through CheckJsonDate.getJsonArrary.
						jsonArrayDate = jsonObject.optJSONArray("list");
						if (jsonArrayDate == null) {
							jsonArrayDate = CheckJsonDate
									.getJsonArrary(jsonObject
											.optJSONObject("list"));
						}

						// The no-data text shows only for an empty first page.
						if (jsonArrayDate.length() > 0) {
							tv_nodate.setVisibility(View.GONE);
						} else {
							tv_nodate.setVisibility(View.VISIBLE);
						}

						// A short page means no more data: e.g. 7 rows, fewer than 10, turns
						// load-more off, while exactly 10 turns it on.
						if (jsonArrayDate.length() < pageCout) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}

						// A new adapter is built over jsonArrayDate itself, the array
						// REQUEST_LIST_ADD later appends into.
						appAdapter = new AppAdapter(jsonArrayDate, false,
								inflater);
						// 设置适配器
						xListView.setAdapter(appAdapter);
					}
				} catch (JSONException e) {
					// Malformed JSON shows an empty list with the no-data text instead of keeping
					// the old rows.
					jsonArrayDate = new JSONArray();
					tv_nodate.setVisibility(View.VISIBLE);
					xListView.setPullLoadEnable(false);
					appAdapter = new AppAdapter(jsonArrayDate, false, inflater);
					// 设置适配器
					xListView.setAdapter(appAdapter);
				}
				break;
			case REQUEST_LIST_ADD:

				onLoad();

				try {
					if (!CheckJsonDate.checkJson(context, strJson)) {
						JSONObject jsonObject = new JSONObject(strJson);

						// Appended rows are always read from the list object form.
						JSONArray jsonArray = CheckJsonDate
								.getJsonArrary(jsonObject
										.optJSONObject("list"));
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// Putting rows into jsonArrayDate grows the adapter's array, so
								// notifyDataSetChanged below shows them without a new adapter.
								jsonArrayDate.put(jsonArray.get(i));
							}
						}

						// Same short-page rule as the first page, applied to the appended page
						// alone.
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

			}
		}
	};



	/**
	 * xListView刷新函数 重写刷新函数
	 */

	@Override
	public void onRefresh() {
		// init re-sends the list request, which resets page inside send2web, and the account
		// request.
		page = 1;
		init();
	}

	/**
	 * xListView加载函数 重写加载函数
	 */

	@Override
	public void onLoadMore() {
		// Advanced before the request so args[p] asks for the next page.
		page += 1;
		send2web(REQUEST_LIST_ADD);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		intent = new Intent(getActivity(),CreateVisto.class);
		// The item comes from the list's own adapter, so the position counts header rows; a
		// position that yields no JSONObject opens nothing.
		JSONObject jsonObj = (JSONObject) parent.getAdapter().getItem(position);
		if(jsonObj!=null){
			intent.putExtra("sr_id",jsonObj.optString("sr_id"));
			intent.putExtra("sr_type",jsonObj.optString("sr_type"));
			startActivity(intent);
		}
	}

	/**
	 * Binds jsonArrayDate rows to item_layout_search views, keeping a ViewHolder in each row
	 * view's tag.
	 */
	public class AppAdapter extends BaseAdapter {

		boolean isVisablePersonNum = true;
		private String tag = "";
		private LayoutInflater inflater;
		private JSONArray jsonArrayDate;
		private Context context;
		private Resources resources;

		public AppAdapter(JSONArray jsonArrayDate, boolean isVisablePersonNum,
				LayoutInflater inflater) {
			super();
			this.jsonArrayDate = jsonArrayDate;
			this.inflater = inflater;
			this.isVisablePersonNum = isVisablePersonNum;
			context = inflater.getContext();
			resources = inflater.getContext().getResources();
			tag = this.getClass().getName();

		}

		/**
		 * Appends every entry of array and refreshes; a null array changes nothing.
		 */
		public void addDate(JSONArray array) {
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					try {
						this.jsonArrayDate.put(array.get(i));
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
				// A JSONException on the read yields an empty JSONObject, so getView's optString
				// calls return empty values instead of throwing.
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
			ViewHolder holder = null;
			// Row views are recycled: one is inflated only when convertView is null, otherwise the
			// holder in its tag is reused, so every field below must be set on each call.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_layout_search, null);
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
			String sr_average_score = getItem(position).optString(
					"sr_average_score");
			// Appending three zeros multiplies the stored time by 1000 as text, e.g. 1500 becomes
			// 1500000, before it is parsed as a long and formatted.
			String sr_time =getItem(position).optString(
					"sr_time")+"000";
			String address=getItem(position).optString(
					"sr_address");
			String i_title = getItem(position).optString("i_title");
			holder.tv_time.setText("总分："+sr_average_score);
			holder.item_check_prise.setVisibility(View.GONE);
			holder.item_check_collect.setVisibility(View.GONE);
			
			try{

				// A value that fails to parse leaves tv_grade as it was.
				holder.tv_grade.setText(DateUtil.getSampleDateTime(Long.parseLong(sr_time)));
			}catch(Exception e){}
			
			holder.tv_ac_place.setText(address);
			holder.tv_subject.setText(i_title);
			String ac_teachtype = getItem(position).optString("sr_type");
			// sr_type picks the badge: 1 hides it when the app's a_type is 1 and otherwise shows
			// image_come_1; 3 shows image_come_2; 2 shows image_come_3; an empty type shows
			// image_come_1. Any other value leaves the badge as the recycled view had it.
			if (ac_teachtype != null && !"".equals(ac_teachtype)) {
				if ("1".equals(ac_teachtype)) {
					if(Appl.getAppIns().getA_type().equals("1")){
						holder.iv_teach_type.setVisibility(View.GONE);
					}else{
						holder.iv_teach_type.setVisibility(View.VISIBLE);
						holder.iv_teach_type.setImageDrawable(resources
								.getDrawable(R.drawable.image_come_1));
					}
				} else if ("3".equals(ac_teachtype)) {
					holder.iv_teach_type.setVisibility(View.VISIBLE);
					holder.iv_teach_type.setImageDrawable(resources
							.getDrawable(R.drawable.image_come_2));
				} else if ("2".equals(ac_teachtype)) {
					holder.iv_teach_type.setVisibility(View.VISIBLE);
					holder.iv_teach_type.setImageDrawable(resources
							.getDrawable(R.drawable.image_come_3));
				}
			} else {
				holder.iv_teach_type.setVisibility(View.VISIBLE);
				holder.iv_teach_type.setImageDrawable(resources
						.getDrawable(R.drawable.image_come_1));
			}

			// The p_cover value is turned into a path by MoreUtils.getActPic and loaded into
			// iv_icon, with image_item_fail as the fallback image.
			String path = MoreUtils.getActPic(getItem(position).optString(
					"p_cover"));
			UniversalImageLoadTool.disPlay(
					path,
					new RotateImageViewAware(
							holder.iv_icon, path), R.drawable.image_item_fail);

			return convertView;
		}

		/**
		 * Looks up each row child once, when the row is first inflated.
		 */
		class ViewHolder {
			ImageView iv_icon, iv_teach_type;
			CheckBox item_check_prise, item_check_collect;

			TextView tv_activity_name;
			TextView tv_grade, tv_subject, tv_time, tv_ac_place;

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
				item_check_prise = (CheckBox) view.findViewById(R.id.item_check_prise);
				item_check_collect = (CheckBox) view.findViewById(R.id.item_check_collect);
				
				view.setTag(this);
			}
		}

	}
	
	/**刷新数据的广播*/
	BroadcastReceiver	listReceiver=new BroadcastReceiver(){
		// Every SPLANSH_SUPERVSIOR broadcast refreshes from page 1, re-sending both requests.
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		};
	};

}
