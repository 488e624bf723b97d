/*
 * Shows a paged list of activities from the server request "Activity.lists", filtered by a
 * keyword, a domain and a region chosen in three drop-down popups. findViews builds the views and
 * calls initAir to create the popups, and init sends the first request. send2web turns the filter
 * fields and the current page into request parameters and passes them to PostThread with the
 * handler. The handler's msg.what value matches the 1 or 2 given to PostThread: 1 replaces the
 * whole list and 2 appends a page. Pull-to-refresh and every filter change reset page to 1,
 * load-more increments it, and a tapped row opens SampleActivityDetail.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.adapter.AppAdapter;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.PPWAcDomain;
import com.brivitro.object.viewutils.PPWAcRegion;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.PoPouWinSearch;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 搜索功能
 *
 */

public class SearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private String TAG = "SearchActivity";
	private LayoutInflater inflater;
	private Activity context;

	private AppAdapter appAdapter;

	private ImageView iv_search;
	private TextView tv_backfather;
	private TextView tv_title;
	private LinearLayout ll_condition_1;
	private LinearLayout ll_condition_2;
	private LinearLayout ll_condition_3;
 
	private CheckBox cb_1;
	private CheckBox cb_2;
	private CheckBox cb_3;

	private PopupWindow ac_Domain;
	private PopupWindow ac_Region;
	private PopupWindow show_KeyWorlds;

	private XListView xListView;

	private boolean isTourist; // 游客登录

	private PoPouSocialSearch poPouSocialSearch; // 社交搜索功能
 
	private PPWAcDomain ppwAcDomain;
	private PPWAcRegion ppwAcRegion;
	private static final int DATE = 100;
	private Intent intent;

	/**
	 * Page number sent as args[p], starting at 1. It returns to 1 on refresh or on a filter
	 * change, rises before each load-more, and falls back by one when that load-more reply is
	 * rejected.
	 */
	int page = 1;
	/**
	 * Page size sent as every_page_num. A reply with fewer rows than this turns off pull-to-load,
	 * because no further page is expected.
	 */
	int pageCout = 10;
	/**
	 * Filter values that stay empty are left out of the request; send2web checks each one for null
	 * and for the empty string.
	 */
	String timeDate = "";
	String ac_start = "";
	String ac_end = "";
	String ac_teach_type = "";
	String com_type = "";
	String is_appliable = "";
	String domain = "";
	String region = "";
	String ac_grade = "";
	String order = "";
	String keyworlds = "";
	String su_id = ""; 
		
	/**
	 * status is sent under the key args[kType]. start_time and end_time are sent only when
	 * DateUtil.getSimp2Time returns a non-empty result for them.
	 */
	private String kType="";
	private String start_time="";
	private String end_time="";
	private String status="";
    
	@SuppressWarnings("deprecation")
	@Override
	protected void findViews() {
		setContentView(R.layout.activity_tech_search);
		inflater = getLayoutInflater();
		context = this;
		tv_backfather = (TextView)findViewById(R.id.tv_backfather);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Read once here. It changes the title and also adds args[a_type]=99 to every request.
		isTourist = Appl.getAppIns().getIsTourist();
		if (isTourist) {
			tv_title.setText(getText(R.string.action_title));
		}
		xListView = (XListView) findViewById(R.id.content);
		ll_condition_1 = (LinearLayout) findViewById(R.id.ll_condition_1);
		ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);
		ll_condition_3 = (LinearLayout) findViewById(R.id.ll_condition_3);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
		cb_3 = (CheckBox) findViewById(R.id.cb_3);

		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setOnItemClickListener(this);
		
		iv_search = (ImageView) findViewById(R.id.search);
		// initAir must run after inflater and cb_1 are assigned, because the popups and their
		// dismiss listeners are built with these objects.
		initAir();
	}
			

	/**
	 * Rows behind the current adapter. Case 1 of the handler replaces this array and case 2
	 * appends to it.
	 */
	JSONArray jsonArrayDate;
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			// A reply is parsed only when CheckJsonDate.checkJson returns false. A true result
			// goes to the else branch below.
			if (!CheckJsonDate.checkJson(context, strJson)) {
				switch (msg.what) {
				case 1: // 刷新的情况 整合相应的数据添加到列表
					// Both pull indicators are stopped before parsing, so a reply that fails to
					// parse still ends the animation.
					onLoad();
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(strJson);
						LogUtils.v("TAG", "BBBBBBBBB" + jsonArray.length());
						jsonArrayDate = new JSONArray();
						if (jsonArrayDate != null) {
							jsonArrayDate = jsonArray;
						} else {
							jsonArrayDate = new JSONArray();
						}
						// With pageCout 10, a reply of 7 rows disables load-more and a reply of 10
						// rows keeps it on.
						if(jsonArrayDate.length() < pageCout){
							xListView.setPullLoadEnable(false);
						}else{
							xListView.setPullLoadEnable(true);
						}
						
						appAdapter = new AppAdapter(jsonArrayDate, false,inflater);
						xListView.setAdapter(appAdapter);
					} catch (JSONException e) {
						// An unparsable refresh reply shows an empty list instead of keeping the
						// old rows.
						jsonArrayDate = new JSONArray();
						appAdapter = new AppAdapter(jsonArrayDate, false,inflater);
						xListView.setAdapter(appAdapter);
					}
					break;
				case 2:
					// Load-more adds the new rows to jsonArrayDate and asks the adapter made in
					// case 1 to redraw. This depends on a refresh reply having set both
					// jsonArrayDate and appAdapter first.
					onLoad();
					JSONArray jsonArray2;
					try {
						jsonArray2 = new JSONArray(strJson);
						if (jsonArray2 != null) {
							for (int i = 0; i < jsonArray2.length(); i++) {
								jsonArrayDate.put(jsonArray2.get(i));
							}
						}
						if(jsonArray2.length() < pageCout){
							xListView.setPullLoadEnable(false);
						}else{
							xListView.setPullLoadEnable(true);
						}
						
						appAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
					}

					break;
				}
			}else{
				// A rejected refresh clears the list. A rejected load-more undoes the page++ from
				// onLoadMore: if page was 3, load-more asks for 4, the reply fails, page returns
				// to 3, and the next pull asks for 4 again.
				onLoad();
				if (msg.what != 2) {
					jsonArrayDate = new JSONArray();
					appAdapter = new AppAdapter(jsonArrayDate, false,inflater);
					xListView.setAdapter(appAdapter);
				} else {
					page--;
				}
			}
		};
	};

	/**
	 * Maps the order string, compared without case, to a field and direction for
	 * CheckJsonDate.sortJsonArrayByDate. For example, "AC_SURPLUS_PEOPLES asc" sorts by
	 * ac_surplus_peoples ascending. A null, empty or unknown order sorts by ac_start_time
	 * descending.
	 */
	private JSONArray sortBy(JSONArray arr) {
		JSONArray test = new JSONArray();
		if (order != null) {
			if ("ac_surplus_peoples DESC".equalsIgnoreCase(order)) {
				test = CheckJsonDate.sortJsonArrayByDate(arr, "ac_surplus_peoples", "desc");
			} else if ("ac_surplus_peoples ASC".equalsIgnoreCase(order)) {
				test = CheckJsonDate.sortJsonArrayByDate(arr, "ac_surplus_peoples", "asc");
			}  else if ("ac_start_time DESC".equalsIgnoreCase(order)||"".equalsIgnoreCase(order)) {
				test = CheckJsonDate.sortJsonArrayByDate(arr, "ac_start_time", "desc");
			} else if ("ac_start_time ASC".equalsIgnoreCase(order)) {
				test = CheckJsonDate.sortJsonArrayByDate(arr, "ac_start_time", "asc");
			} else {
				test = CheckJsonDate.sortJsonArrayByDate(arr, "ac_start_time", "desc");
			}

		} else {
			test = CheckJsonDate.sortJsonArrayByDate(arr, "ac_start_time", "desc");
		}
		return test;
	}

	/**
	 * Builds the three filter popups. Each confirm callback stores its value in a filter field,
	 * resets page to 1 and sends a refresh, so a new filter always starts again from the first
	 * page.
	 */
	private void initAir() {
		// 社交搜索弹框
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		// 弹框显示内容
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						String keyWorlds= (String) obj;
						
						keyworlds = keyWorlds;  //社交化搜索,搜索关键字 
						// 发送刷新请求
						page = 1;
						send2web(1);
					}

				}, cb_1, "2");

		// However a popup closes, its dismiss listener unchecks the checkbox that was paired with
		// it, so the box follows whether the popup is open.
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_1));
 
		// 创建自定义的popouWindow 的 文理卡
		ppwAcDomain = PPWAcDomain.getinstence();

		ac_Domain = ppwAcDomain.getAc_DomainPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						domain = (String) obj;
						page = 1;
						// 请求服务器的内容然后进行加载
						send2web(1);
					}
				}, PPWAcDomain.getDoMainJson());
		ac_Domain.setOnDismissListener(new MyOnDismissListener(cb_2));

		ppwAcRegion = PPWAcRegion.getinstence();

		ac_Region = ppwAcRegion.getRegionPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object studArr) {
						// The region popup returns a map, and only its "value" entry becomes the
						// region filter.
						Map<String, String> mapRegion = (Map<String, String>) studArr;
						region = mapRegion.get("value");
						page = 1;
						send2web(1);
					}
				}, PPWSingleSelect.getRegion());
		ac_Region.setOnDismissListener(new MyOnDismissListener(cb_3));

	}

	/**
	 * Unchecks the given checkbox when its popup closes; it does nothing if the checkbox is null.
	 */
	class MyOnDismissListener implements PopupWindow.OnDismissListener {
		CheckBox checkBox;

		MyOnDismissListener(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		@Override
		public void onDismiss() {
			if (checkBox != null) {
				checkBox.setChecked(false);
			}

		}
	}
 

	String timeLocation = "";

	/**
	 * Passes a date picked in the calendar to the keyword popup, but only when timeLocation is
	 * "start" or "end". Any other value drops the date.
	 */
	public void setDate(String date) {
		if ("start".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		} else if ("end".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		}
	}

	// 获取日历中的相关信息
	public void getDate() {
		// Opens the calendar with request code DATE. The picked date comes back through
		// onActivityResult and then setDate.
		intent = new Intent(context, CaldroidActivity.class);
		intent.putExtra("color", "blue");
		startActivityForResult(intent, DATE);
 
	}

	/**
	 * First load of page 1 with the filters as they are at startup.
	 */
	@Override
	protected void init() {
		// 请求服务器的内容然后进行加载
		send2web(1);
		
		 
	}

	@Override
	protected void setListeners() {
		// Clicks on these views go to this activity; widgetClick below handles their ids.
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag on PoPouWinSearch when this screen is destroyed.
		PoPouWinSearch.isVisable = false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, such as from a cancelled picker, is ignored. resultCode is not
		// checked.
		if (data != null) {
			switch (requestCode) {
			case DATE: // 对日期保存的情况进行处理，动态显示在日历中
				String str = data.getStringExtra("datetime"); // 需要动态的显示在日历中
				setDate(str);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void widgetClick(View v) {
		// Each condition row opens or closes its own popup and sets its checkbox to match.
		switch (v.getId()) {
		case R.id.tv_backfather:
			 AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.ll_condition_1: // 关键字搜索
			if (show_KeyWorlds.isShowing()) {
				show_KeyWorlds.dismiss();
				cb_1.setChecked(false);
			} else {
				show_KeyWorlds.showAsDropDown(v); // 显示在下面

				cb_1.setChecked(true);
			}
			break;
		case R.id.ll_condition_3:
			if (ac_Region.isShowing()) {
				ac_Region.dismiss();
				cb_3.setChecked(false);
			} else {
				ac_Region.showAsDropDown(v);
				cb_3.setChecked(true);
			}
			break;
		case R.id.ll_condition_2:
			if (ac_Domain.isShowing()) {
				ac_Domain.dismiss();
				cb_2.setChecked(false);
			} else {
				ac_Domain.showAsDropDown(v);
				cb_2.setChecked(true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 发送请求
	 * 
	 * @param flag
	 *            1 刷新 2 加载更多
	 */
	private void send2web(int flag) {
		// Builds the request parameters, then uses flag to choose how the handler treats the
		// reply.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		if (isTourist) {
			partmers.put("args[a_type]", 99);
		}
		// These parameters are sent with every request, whatever the filters.
		partmers.put("args[ac_start_status]", 1);
		partmers.put("args[ac_type]", 2);     //活动类型

		if (ac_start != null && !"".equals(ac_start)) {
			partmers.put("args[ac_start]", ac_start);
		}
		if (ac_end != null && !"".equals(ac_end)) {
			partmers.put("args[ac_end]", ac_end);
		}

		partmers.put("args[group]", "co_id");

		if (ac_grade != null && !"".equals(ac_grade)) {
			partmers.put("args[ac_grade]", ac_grade);
		}
		if (region != null && !"".equals(region)) {
			partmers.put("args[region]", region);
		}
		if (com_type != null && !"".equals(com_type)) {
			partmers.put("args[com_type]", com_type);
		}
		if (domain != null && !"".equals(domain)) {
			// The domain filter is sent under the key i_type.
			partmers.put("args[i_type]", domain);
		}
		if (ac_teach_type != null && !"".equals(ac_teach_type)) {
			partmers.put("args[ac_teach_type]", ac_teach_type);
		}
		if (is_appliable != null && !"".equals(is_appliable)) {
			partmers.put("args[is_appliable]", is_appliable);
		}
		// When a_type is "1", this replaces any ac_teach_type put above, since HashMap.put
		// overwrites the key.
		if ("1".equals(Appl.getAppIns().getA_type())) {
			partmers.put("args[ac_teach_type]", "1");
		}
		// A su_id of "-1" counts as no selection.
		if (su_id != null && !"".equals(su_id) && !"-1".equals(su_id)) {
			partmers.put("args[su_id]", su_id);
		}
		if (keyworlds != null && !"".equals(keyworlds)) {
			partmers.put("args[keywords]", keyworlds);
		}
		
		if (start_time != null && !"".equals(start_time)) {
			String starttime = DateUtil.getSimp2Time(start_time);
			if(!TextUtils.isEmpty(starttime)){
				partmers.put("args[start_time]", starttime);
			}
		}
		if (end_time != null && !"".equals(end_time)) {
			String endtime = DateUtil.getSimp2Time(end_time);
			if(!TextUtils.isEmpty(endtime)){
				partmers.put("args[end_time]", endtime);
			}
		}
		if (status != null && !"".equals(status)) {
			partmers.put("args[kType]", status);
		}
		
		// page must already be updated by the caller: set to 1 for a refresh or raised for a
		// load-more.
		partmers.put("args[p]", page);
		partmers.put("args[every_page_num]", pageCout);
		
		// Any flag other than 1 or 2 sends nothing.
		if (flag == 1) { // 刷新请求数据
			new PostThread(handler, "Activity.lists", 1,
					partmers, true, false);
		} else if (flag == 2) { // 添加请求数据
			new PostThread(handler, "Activity.lists", 2,
					partmers, true, false);
		}
	}

	/**
	 * Stops both pull indicators and sets the last-refresh label to the fixed text "刚刚".
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	// 下拉刷新。
	@Override
	public void onRefresh() {
		// Starting again from page 1 makes the handler replace the list instead of adding to it.
		page = 1;
		send2web(1);
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		// The page is raised before the request is sent, and the handler lowers it again if the
		// reply is rejected.
		page++;
		send2web(2);
	}

	/**
	 * 进入子活动页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Builds the detail intent from the tapped row's JSON. optString gives "" for missing
		// keys. Rows of type 2 or 3 also pass laoshi_id and yy_time, and auth_type is always "99".
		Intent intent = new Intent(context, SampleActivityDetail.class);
		JSONObject jsonObj = (JSONObject) parent.getAdapter().getItem(position);
		String type = jsonObj.optString("type");

		intent.putExtra("ac_id", jsonObj.optString("id"));
		intent.putExtra("k_type", type);

		if ("2".equals(type) || "3".equals(type)) {
			intent.putExtra("yuyue_edu", jsonObj.optString("laoshi_id"));
			intent.putExtra("yy_time", jsonObj.optString("yy_time"));
		}
		intent.putExtra("auth_type", "99");
		startActivity(intent);
	}
}
