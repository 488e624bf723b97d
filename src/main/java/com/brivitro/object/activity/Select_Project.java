/*
 * Shows a paged, pull-to-refresh list of projects for one unit that can be filtered by keyword,
 * domain and region. Each filter popup, a pull-down refresh and the first load reset the page to 1
 * and call send2web with flag 0; pulling up advances the page and calls it with flag 1. Replies
 * come back to the handler, which either replaces the shared jsonArrayDate with a new adapter or
 * appends to it. The filter fields persist between requests, so the filters combine. Tapping a row
 * opens Select_Course with that project's id.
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
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.PPWAcDomain;
import com.brivitro.object.viewutils.PPWAcRegion;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PPWUnitType;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.PoPouWinSearch;
import com.brivitro.object.viewutils.XListView;
import com.brivitro.tech.fragment.MyOnDismissListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from the project request; the activity acts as both the list's item click listener and
 * its refresh and load-more listener.
 */
public class Select_Project extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private Activity context;
	private XListView xListView;
	private LayoutInflater inflater;
	private TextView tv_backfather;
	private TextView tv_title;
	View headView;
	private TextView tv_nodate;
	private Intent intent;
	private boolean isTourist;
	private String TAG = "Select_Project";
	/**
	 * One-based page number of the last requested page; onLoadMore raises it before sending and a
	 * failed load-more reply lowers it again.
	 */
	int page = 1;
	/**
	 * Page size sent as every_page_num; a first-page reply shorter than this turns load-more off.
	 */
	int pageCout = 10;
	/**
	 * Empty filter strings are left out of the request entirely.
	 */
	String domain = "";
	String region = "";
	String keyworlds = "";
	String su_id = "";
	private String kType = "";
	private String start_time = "";
	private String end_time = "";
	private String status = "";
	private String unit_id = "";
	private ImageView iv_search;
	/**
	 * Activity-wide list data; the adapter is built on this same array, so appending to it here
	 * shows up in the adapter after notifyDataSetChanged.
	 */
	JSONArray jsonArrayDate;
	private LinearLayout ll_condition_1;
	private LinearLayout ll_condition_2;
	private LinearLayout ll_condition_3;
	private CheckBox cb_1;
	private CheckBox cb_2;
	private CheckBox cb_3;
	private PopupWindow show_KeyWorlds;
	private PoPouSocialSearch poPouSocialSearch;
	private PopupWindow ac_Domain;
	private PPWAcDomain ppwAcDomain;
	private PPWAcRegion ppwAcRegion;
	private PopupWindow ac_Region;
	private AppAdapter appAdapter;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_select_project);
		inflater = getLayoutInflater();
		context = this;
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Tourists get a generic "请选择" title; otherwise the layout's title stays.
		isTourist = Appl.getAppIns().getIsTourist();
		if (isTourist) {
			tv_title.setText("请选择");
		}
		headView = context.getLayoutInflater().inflate(R.layout.layout_nodata_head, null);
		tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
		tv_nodate.setText("暂无相关数据");
		tv_nodate.setEnabled(false);
		// May be null if the extra is absent; send2web then omits i_id, and the value is still
		// forwarded to Select_Course.
		unit_id = getIntent().getStringExtra("unit_id");
		xListView = (XListView) findViewById(R.id.content);
		ll_condition_1 = (LinearLayout) findViewById(R.id.ll_condition_1);// 关键字
		ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);// 领域
		ll_condition_3 = (LinearLayout) findViewById(R.id.ll_condition_3);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
		cb_3 = (CheckBox) findViewById(R.id.cb_3);
		// headView carries the no-data text and sits above the adapter's rows, which shifts item
		// positions in onItemClick.
		xListView.addHeaderView(headView);
		xListView.setXListViewListener(this);
		// 上拉，下拉
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setOnItemClickListener(this);
		iv_search = (ImageView) findViewById(R.id.search);
		initAir();

	}

	/**
	 * Builds the three filter popups once; each confirm callback stores its filter value, resets
	 * paging and requests the first page again.
	 */
	private void initAir() {
		// 初始化关键字查询
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object obj) {
				String keyWorlds = (String) obj;
				keyworlds = keyWorlds;
				// Resetting to page 1 matters because flag 0 replaces the list rather than
				// appending to it.
				page = 1;
				send2web(0);
			}
		}, cb_1, "2");
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_1));

		// 所属领域
		ppwAcDomain = PPWAcDomain.getinstence();
		ac_Domain = ppwAcDomain.getAc_DomainPopupWindow(inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object obj) {
				domain = (String) obj;
				page = 1;
				send2web(0);

			}
		}, PPWAcDomain.getDoMainJson());
		ac_Domain.setOnDismissListener(new MyOnDismissListener(cb_2));

		// 所属区域
		ppwAcRegion = PPWAcRegion.getinstence();
		ac_Region = ppwAcRegion.getRegionPopupWindow(inflater, new Do_Confirm_Do() {
			@SuppressWarnings("unchecked")
			@Override
			public void doConfirm(Object studArr) {
				// The region popup hands back a map; only its "value" entry is sent as i_region.
				@SuppressWarnings("rawtypes")
				Map<String, String> mapRegion = (Map) studArr;
				region = (String) mapRegion.get("value");
				page = 1;
				send2web(0);
			}
		}, PPWSingleSelect.getRegionLimitSiense(true));
		ac_Region.setOnDismissListener(new MyOnDismissListener(cb_3));

	}

	/**
	 * Forwards the picked date to the keyword popup only when timeLocation is "start" or "end";
	 * any other value is ignored.
	 */
	public void setDate(String date) {
		if ("start".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		} else if ("end".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		}
	}

	@Override
	protected void init() {
		// Initial load: page 1 with the filters empty apart from unit_id.
		send2web(0);
	}

	@Override
	protected void setListeners() {
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static visibility flag kept on PoPouWinSearch when this screen goes away.
		PoPouWinSearch.isVisable = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:// 返回
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.ll_condition_1:// 关键字
			// Each filter bar toggles its popup and keeps its checkbox in step with whether the
			// popup is showing.
			if (show_KeyWorlds.isShowing()) {
				show_KeyWorlds.dismiss();
				cb_1.setChecked(false);
			} else {
				show_KeyWorlds.showAsDropDown(v);
				cb_1.setChecked(true);
			}
			break;
		case R.id.ll_condition_3:// 地区
			if (ac_Region.isShowing()) {
				ac_Region.dismiss();
				cb_3.setChecked(false);
			} else {
				ac_Region.showAsDropDown(v);
				cb_3.setChecked(true);
			}
			break;
		case R.id.ll_condition_2:// 领域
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
	 * Builds the request arguments and starts the project request with the handler as the reply
	 * target. For example, keyword "abc" on page 1 sends a_id, p_title=abc, p=1, is_page="1" and
	 * every_page_num=10, with domain and region left out.
	 */
	@SuppressWarnings("unchecked")
	private void send2web(int flag) {

		Map<String, Object> partmers = new HashMap<>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		if (unit_id != null && !"".equals(unit_id)) {
			partmers.put("args[i_id]", unit_id);
		}
		if (domain != null && !"".equals(domain)) {
			partmers.put("args[p_domain]", domain);
		}
		if (keyworlds != null && !"".equals(keyworlds)) {
			partmers.put("args[p_title]", keyworlds);
		}
		if (region != null && !"".equals(region)) {
			partmers.put("args[i_region]", region);
		}
		// Paging arguments are always sent, even with no filters.
		partmers.put("args[p]", page);
		partmers.put("args[is_page]", "1");
		partmers.put("args[every_page_num]", pageCout);
		new RequestThread(handler, "Sxcz.project", flag, partmers);
	}

	/**
	 * Reply handler; msg.what selects replace (0) or append (1) handling, the same values send2web
	 * is given as its flag.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			// 判断返回的json是否有正确数据
			if (CheckJsonDate.checkJson(context, strJson)) {
				onLoad();
				if (msg.what == 1) {
					// Undoes onLoadMore's increment, so the next pull-up asks for the same page
					// again.
					page--;
				} else {
					// A failed first-page reply leaves an empty list with load-more switched off.
					jsonArrayDate = new JSONArray();
					xListView.setPullLoadEnable(false);
					appAdapter = new AppAdapter(jsonArrayDate, false, inflater);
					xListView.setAdapter(appAdapter);
				}
			} else {
				switch (msg.what) {
				case 0:
					onLoad();
					try {
						// Rows are sorted by the "orderDetailTotal" key before display.
						JSONArray dateArr = new JSONObject(strJson).optJSONArray("lists");
						jsonArrayDate = CheckJsonDate.sortJsonArrayByDate(dateArr, "orderDetailTotal");
						// With 7 rows and a page size of 10, load-more is turned off; with 10 rows
						// it stays on.
						if (jsonArrayDate.length() < pageCout) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						// An empty page shows the no-data header and also turns load-more off.
						if (jsonArrayDate.length() > 0) {
							tv_nodate.setVisibility(View.GONE);
						} else {
							tv_nodate.setVisibility(View.VISIBLE);
							xListView.setPullLoadEnable(false);
						}
						appAdapter = new AppAdapter(jsonArrayDate, false, inflater);
						xListView.setAdapter(appAdapter);
					} catch (JSONException e) {
						jsonArrayDate = new JSONArray();
						tv_nodate.setVisibility(View.VISIBLE);
						xListView.setPullLoadEnable(false);
						appAdapter = new AppAdapter(jsonArrayDate, false, inflater);
						xListView.setAdapter(appAdapter);
					}
					break;
				case 1:
					onLoad();
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						JSONArray dateArr = CheckJsonDate.sortJsonArrayByDate(jsonObject.optJSONArray("lists"), "orderDetailTotal");
						if (dateArr != null) {
							for (int i = 0; i < dateArr.length(); i++) {
								// Appends into the array the current adapter already holds; this
								// needs a prior flag-0 reply to have created that adapter.
								jsonArrayDate.put(dateArr.get(i));
							}
						}
						// When total_page is missing, the load-more state is left as it was.
						String total_page = jsonObject.optString("total_page");
						if (!TextUtils.isEmpty(total_page)) {
							int total_page_num;
							try {
								total_page_num = Integer.parseInt(total_page);
							} catch (Exception e) {
								total_page_num = 1;
							}
							// On page 3 with total_page "3", load-more is turned off; unparsable
							// text counts as 1 page, which also turns it off.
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
	String timeLocation = "";

	/**
	 * Called for every reply, so whichever indicator is running, refresh or load-more, is stopped.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		page = 1;
		send2web(0);
	}

	@Override
	public void onLoadMore() {
		// Bumped before sending; the handler's failure branch reverts it.
		page++;
		send2web(1);
	}

	/**
	 * Renders project rows from a JSONArray it shares with the activity rather than copies.
	 */
	public class AppAdapter extends BaseAdapter {

		private String tag = "";
		boolean isVisablePersonNum = true;
		private JSONArray jsonArrayDate;
		private LayoutInflater inflater;
		private Context context;
		private Resources resources;

		public AppAdapter(JSONArray jsonArrayDate, boolean isVisablePersonNum, LayoutInflater inflater) {
			this.jsonArrayDate = jsonArrayDate;
			this.inflater = inflater;
			this.isVisablePersonNum = isVisablePersonNum;
			this.context = inflater.getContext();
			this.resources = inflater.getContext().getResources();
			this.tag = getClass().getName();
		}

		/**
		 * Appends every element of a non-null array and then redraws once; a null array does
		 * nothing.
		 */
		public void addDate(JSONArray array) {
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					try {
						jsonArrayDate.put(array.get(i));
					} catch (JSONException e) {
					}
				}
				notifyDataSetChanged();
			}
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

			public ViewHolder(View view) {
				iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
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

		@Override
		public int getCount() {

			return jsonArrayDate.length();
		}

		/**
		 * Returns an empty JSONObject rather than throwing when the element can't be read, so the
		 * optString lookups below fall back to empty text.
		 */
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
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Recycles row views through the ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_layout_search, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String title = getItem(position).optString("name");
			if (title == null || "".equals(title)) {
				title = "";
				holder.tv_activity_name.setText(title);
			} else {
				holder.tv_activity_name.setText(title);
			}
			holder.tv_activity_name.setTextColor(resources.getColor(R.color.blue_1A));
			String town = getItem(position).optString("town");
			String address = getItem(position).optString("address");

			int ac_domain = 0;
			try {
				// p_title is read as an index into Appl.doMainArray; if it isn't a number or the
				// index fails, the subject text isn't set.
				ac_domain = Integer.parseInt(getItem(position).optString("p_title"));
				holder.tv_subject.setText(Appl.doMainArray.getString(ac_domain));
			} catch (Exception e) {
				System.out.println("领域异常");
			}
			String max = getItem(position).optString("max");
			String yyrs = getItem(position).optString("yyrs");
			String i_title = getItem(position).optString("i_title");

			// The praise and collect checkboxes and the teach-type image are always hidden in this
			// list.
			holder.item_check_prise.setVisibility(View.GONE);
			holder.item_check_collect.setVisibility(View.GONE);

			holder.tv_time.setText(i_title);

			String i_type = getItem(position).optString("i_type");
			String key = PPWUnitType.getUnitTypeKey(i_type);
			holder.tv_grade.setText(key);

			holder.iv_teach_type.setVisibility(View.GONE);
			holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_1));
			// The literal text "null" is shown as an empty place.
			if (address != null) {
				if (!"null".equals(address)) {
					holder.tv_ac_place.setText(address);
				} else {
					holder.tv_ac_place.setText("");
				}
			} else {
				holder.tv_ac_place.setText("");
			}

			// The icon path comes from "attachmenta", with image_item_fail used when loading
			// fails.
			String path = MoreUtils.getActPic(getItem(position).optString("attachmenta"));
			UniversalImageLoadTool.disPlay(path, new RotateImageViewAware(holder.iv_icon, path), R.drawable.image_item_fail);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// The first two list positions come before the adapter's data, so they are ignored;
		// position 2 maps to adapter item 0.
		if (position < 2) {
			return;
		}
		try {
			// Passes the unit, project id and image on to Select_Course; any exception is
			// swallowed and nothing opens.
			JSONObject obj = appAdapter.getItem(position - 2);
			Intent intent = new Intent(context, Select_Course.class);
			intent.putExtra("unit_id", unit_id);
			intent.putExtra("p_id", obj.optString("id"));
			intent.putExtra("img", obj.optString("img"));
			startActivity(intent);
		} catch (Exception e) {

		}
	}
}
