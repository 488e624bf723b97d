/*
 * Shows an Android list of organizations loaded page by page from the "Sxcz.institution" request,
 * narrowed by a keyword, a unit type and a region picked in three dropdown popups. A tapped row is
 * returned to the caller. send2web builds the query from the current filter fields and hands it to
 * a RequestThread. Replies reach the handler as messages, which either replace the adapter
 * (REQUEST_LIST) or append to it (REQUEST_LIST_ADD). Refresh and every filter confirmation reset
 * the shared page counter to 1, load more increments it, and a failed append rolls it back.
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
import android.widget.CheckBox;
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
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.object.viewutils.PPWAcRegion;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PPWUnitType;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.XListView;
import com.brivitro.tech.fragment.MyOnDismissListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectUnit extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private LayoutInflater inflater;
	private XListView xListView;
	private TextView tv_backfather;
	private Intent intent;
	private PopupWindow ac_Region;
	private PPWAcRegion ppwAcRegion;
	private PPWUnitType ppwUnitType;
	private PopupWindow ac_unit_type;// 单位类型ppw
	private TextView tv_nodate;
	/**
	 * Used as the flag passed to RequestThread in send2web and matched against msg.what in the
	 * handler; 1 rebuilds the whole list, 2 appends a page.
	 */
	private static final int REQUEST_LIST = 1;
	private static final int REQUEST_LIST_ADD = 2;
	/**
	 * Page size sent as every_page_num; a first-page reply shorter than this turns
	 * pull-to-load-more off.
	 */
	private int pageCout = 10;
	private int page = 1;
	private ChooseCategoryAdapter adapter;
	private LinearLayout ll_condition_1;
	private LinearLayout ll_condition_2;
	private LinearLayout ll_condition_3;
	private CheckBox cb_1;
	private CheckBox cb_2;
	private CheckBox cb_3;
	String unit_type = "";
	/**
	 * 区域
	 */
	String region = "";
	private PopupWindow show_KeyWorlds;
	String keyworlds = "";

	private PoPouSocialSearch poPouSocialSearch;

	View headView;

	// 更新ui
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			// The reply body is expected as a String in msg.obj, and both cases parse it as JSON.
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			switch (msg.what) {
			case REQUEST_LIST:
				CustomProgressDialogUtils.dismissDialog(context);
				onLoad();
				// A true result from CheckJsonDate.checkJson is handled as no usable data: the
				// list is replaced by an empty one and the no-data header is shown.
				if (CheckJsonDate.checkJson(context, strJson)) {
					adapter = new ChooseCategoryAdapter(new JSONArray());
					xListView.setPullLoadEnable(false);
					xListView.setAdapter(adapter);
					tv_nodate.setVisibility(View.VISIBLE);
					return;
				}
				try {
					JSONObject obj = new JSONObject(strJson);
					JSONArray dateArr = obj.optJSONArray("lists");
					// With pageCout 10, a reply of 7 items disables load more, while exactly 10
					// enables it even if no further page exists. A missing "lists" array also
					// lands in the else branch but is disabled again just below.
					if (null != dateArr && dateArr.length() < pageCout) {
						xListView.setPullLoadEnable(false);
					} else {
						xListView.setPullLoadEnable(true);
					}

					// 判断是否存在相关数据
					if (null == dateArr) {
						tv_nodate.setVisibility(View.VISIBLE);
						xListView.setPullLoadEnable(false);

					} else {
						if (dateArr.length() > 0) {
							tv_nodate.setVisibility(View.GONE);
						} else {
							tv_nodate.setVisibility(View.VISIBLE);
							xListView.setPullLoadEnable(false);
						}
					}
					// A fresh adapter replaces the old one, so a refresh or filter change drops
					// every previously appended page; a null array becomes an empty list in the
					// constructor.
					adapter = new ChooseCategoryAdapter(dateArr);
					xListView.setAdapter(adapter);
				} catch (JSONException e) {
					adapter = new ChooseCategoryAdapter(new JSONArray());
					xListView.setPullLoadEnable(false);
					xListView.setAdapter(adapter);
					tv_nodate.setVisibility(View.VISIBLE);
				}
				break;
			case REQUEST_LIST_ADD:
				CustomProgressDialogUtils.dismissDialog(context);
				onLoad();
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						JSONArray dateArr = jsonObject.optJSONArray("lists");
						String total_page_str = jsonObject.optString("total_page");
						// When "total_page" is absent or empty, the load-more state is left as it
						// was.
						if (!TextUtils.isEmpty(total_page_str)) {
							int total_page = 1;
							try {
								// If parsing fails, total_page stays 1, so load more is disabled
								// for any page.
								total_page = Integer.parseInt(total_page_str);
							} catch (Exception e) {

							}
							// For example, page 3 with total_page 3 disables load more, and page 2
							// with total_page 3 keeps it on.
							if (page >= total_page) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
						}

						xListView.setVisibility(View.VISIBLE);
						// Without a prior list reply there is no adapter, and the appended page is
						// discarded.
						if (null != adapter) {
							adapter.addDate(dateArr);
							adapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
					}
				} else if (page > 1) {
					page--;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_select_unit);
		context = this;
		inflater = getLayoutInflater();

		// The no-data text lives in a list header rather than a separate view, so it scrolls with
		// the list and shifts item positions.
		headView = context.getLayoutInflater().inflate(R.layout.layout_nodata_head, null);
		tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
		tv_nodate.setText("暂无相关数据");
		tv_nodate.setEnabled(false);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.addHeaderView(headView);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);

		ll_condition_1 = (LinearLayout) findViewById(R.id.ll_condition_1);
		ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);
		ll_condition_3 = (LinearLayout) findViewById(R.id.ll_condition_3);

		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
		cb_3 = (CheckBox) findViewById(R.id.cb_3);
	}

	@Override
	protected void init() {
		// Starts loading the first page before the filter popups are built in initAir.
		onRefresh();
		initAir();
	}

	private void initAir() {
		/**
		 * 模糊输入ppw
		 */
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		// Confirming a keyword stores it, resets paging and reloads the list, with the unit type
		// and region filters kept.
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {

			@Override
			public void doConfirm(Object data) {
				String keyWorlds = (String) data;
				keyworlds = keyWorlds;
				page = 1;
				send2web(REQUEST_LIST);

			}
		}, cb_1, "2");
		// The dismiss listener receives cb_1, the same indicator widgetClick toggles for this
		// popup.
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_1));
		/**
		 * 组织机构类型ppw
		 */
		ppwUnitType = PPWUnitType.getinstence();
		ac_unit_type = ppwUnitType.getUnit_typePopupWindow(inflater, new Do_Confirm_Do() {

			@Override
			public void doConfirm(Object data) {
				unit_type = (String) data;
				page = 1;
				send2web(REQUEST_LIST);
			}
		}, PPWUnitType.getUnitType());
		ac_unit_type.setOnDismissListener(new MyOnDismissListener(cb_2));

		// 区域
		ppwAcRegion = PPWAcRegion.getinstence();
		ac_Region = ppwAcRegion.getRegionPopupWindow(inflater, new Do_Confirm_Do() {

			@Override
			public void doConfirm(Object data) {
				// Only the "value" entry of the chosen region is used; if it is absent, region
				// becomes null and send2web leaves it out.
				Map<String, String> mapRegion = (Map<String, String>) data;
				region = mapRegion.get("value");
				page = 1;
				send2web(REQUEST_LIST);

			}
		}, PPWSingleSelect.getRegionLimitSiense(true));
		ac_Region.setOnDismissListener(new MyOnDismissListener(cb_3));
	}

	@Override
	protected void setListeners() {
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(context);
			break;
		case R.id.ll_condition_1:
			if (show_KeyWorlds.isShowing()) {
				show_KeyWorlds.dismiss();
				cb_1.setChecked(false);
			} else {
				show_KeyWorlds.showAsDropDown(v);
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
			if (ac_unit_type.isShowing()) {
				ac_unit_type.dismiss();
				cb_2.setChecked(false);
			} else {
				ac_unit_type.showAsDropDown(v);
				cb_2.setChecked(true);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 停止刷新及加载
	 */
	private void onLoad() {
		// Both gestures are stopped because the handler does not track which one started the
		// request.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		page = 1;
		send2web(REQUEST_LIST);
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// The page is advanced before the request; the handler undoes this if the reply is
		// rejected.
		page++;
		send2web(REQUEST_LIST_ADD);
	}

	/**
	 * 向服务器请求数据 keyworlds 查询关键字 region 区域 unit_type 单位类型 page 页码
	 * 
	 * @param flag 标识 1请求 2加载更多
	 */
	public void send2web(int flag) {
		// Optional filters are added only when non-empty, so a blank filter means no restriction
		// on that field.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		if (null != unit_type && !"".equals(unit_type)) {
			partmers.put("args[i_type]", unit_type);
		}
		if (null != region && !"".equals(region)) {
			partmers.put("args[i_region]", region);
		}
		if (null != keyworlds && !"".equals(keyworlds)) {
			partmers.put("args[i_title]", keyworlds);
		}
		// The page number and page size travel together so the server can slice the results.
		partmers.put("args[p]", page);

		partmers.put("args[is_page]", "1");
		partmers.put("args[every_page_num]", pageCout);
		// The reply comes back to the handler with flag as its message type.
		new RequestThread(handler, "Sxcz.institution", flag, partmers);

	}

	/**
	 * 跳转
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions below 2 are not data rows here; position 2 maps to adapter index 0.
		if (position >= 2) {
			Intent intent = new Intent();
			if (null != adapter) {
				try {
					// getItem never returns null, so a missing entry yields empty name and id
					// strings rather than an exception.
					JSONObject object = adapter.getItem(position - 2);
					intent.putExtra("unit_name", object.optString("name"));
					intent.putExtra("unit_id", object.optString("id"));
					// The caller receives the pick under the extras "unit_name" and "unit_id".
					setResult(Activity.RESULT_OK, intent);
					context.finish();
				} catch (Exception e) {
					ToastUtils.showShort(context, "资源单位数据异常");
				}
			}
		}
	}

	/**
	 * Backed by a single JSONArray that grows in place through addDate; getCount follows its
	 * length.
	 */
	public class ChooseCategoryAdapter extends BaseAdapter {

		private JSONArray dateArr;

		public ChooseCategoryAdapter(JSONArray dateArr) {
			this.dateArr = (null != dateArr) ? dateArr : new JSONArray();
		}

		public void addDate(JSONArray addDateArr) {
			if (null != addDateArr) {
				for (int i = 0; i < addDateArr.length(); i++) {
					// optJSONObject gives null for entries that are not objects; getItem tolerates
					// such entries.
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
			// Substituting an empty object lets getView and onItemClick call optString without
			// null checks.
			return object == null ? new JSONObject() : object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows get a holder stored as the view tag by the ViewHolder constructor; recycled
			// rows read it back from that tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_unit, null);
				holder = new ViewHolder(convertView, position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject itemDate = getItem(position);

			holder.tv_school_name.setText(itemDate.optString("name"));

			return convertView;
		}

		class ViewHolder {
			TextView tv_school_name;
			LinearLayout llay_content;

			public ViewHolder(View view, int position) {
				llay_content = (LinearLayout) view.findViewById(R.id.llay_content);
				tv_school_name = (TextView) view.findViewById(R.id.tv_school_name);
				view.setTag(this);
			}
		}

	}
}
