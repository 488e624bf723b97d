/*
 * Shows a paged, pull-to-refresh list of students with their credit totals, filtered by a class
 * picked in one popup and a name keyword typed in another. Each fetch goes through sendToWeb,
 * which reads the current page, c_id and keyworlds fields and starts a request that delivers its
 * JSON reply to the handler. A reply tagged MYACTIVITY_FRI replaces the adapter with a new
 * TechScienceAdapter. A reply tagged MYACTIVITY_SEC appends rows to the existing adapter.
 * onRefresh and both popup confirmations restart at page 1, onLoadMore moves to the next page, and
 * tapping a row opens StuActivity for that student.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.viewutils.PPWSelectGread;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.XListView;
import com.brivitro.tech.fragment.MyOnDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView mListView;
	/**
	 * Page number of the most recent request; onRefresh resets it to 1 and onLoadMore raises it
	 * before each fetch.
	 */
	int page = 1;
	TextView tv_backfather;
	private Activity context;
	/**
	 * Rows requested per page, and also the threshold the handler uses: a reply shorter than this
	 * turns off load-more.
	 */
	int pageCout = 10;
	/**
	 * Request tags: MYACTIVITY_FRI marks a first page that rebuilds the list, MYACTIVITY_SEC a
	 * later page that is appended to it.
	 */
	private static final int MYACTIVITY_FRI = 100;
	private static final int MYACTIVITY_SEC = 200;
	private LayoutInflater inflater;
	String status = "";
	private LinearLayout ll_condition_1, ll_condition_2;
	private PopupWindow selectGread;
	private PopupWindow show_KeyWorlds;
	private CheckBox cb_1, cb_2;
	private String c_id = "";// 年级
	private String keyworlds = "";// 关键字
	String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级",
			"8年级", "9年级", "高1", "高2", "高3" };// 年级名字

	private PoPouSocialSearch poPouSocialSearch;
	private PPWSelectGread ppwSelectGread;
	List<Map<String, String>> listGrade = new ArrayList<Map<String, String>>();
	List<Map<String, String>> listClazz = new ArrayList<Map<String, String>>();
	/**
	 * Built with the default constructor, so it runs on the looper of the thread that creates the
	 * activity. Every reply hides the progress dialog first.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(TechActivity.this.context);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			// When checkJson returns true, the reply is not parsed and neither branch below runs.
			if (CheckJsonDate.checkJson(TechActivity.this.context, strJson)) {

			} else {
				switch (msg.what) {
				case MYACTIVITY_FRI:

					jsonArrayAll = new JSONArray();
					try {
						CustomProgressDialogUtils
								.dismissDialog(TechActivity.this.context);
						JSONObject json = new JSONObject(strJson);
						JSONArray arr = CheckJsonDate.getJsonArrary(json
								.optJSONObject("list"));
						// Example: with pageCout 10, a first page of 7 rows disables pull-to-load
						// because no further page can exist, while a full page of 10 rows keeps it
						// enabled.
						if (arr.length() < pageCout) {
							mListView.setPullLoadEnable(false);

						} else {
							if (arr.length() > 0) {
								mListView.setPullLoadEnable(true);
							}

						}
						if (arr != null) {
							setJSONObjectList(arr);
						} else {
							mListView.setPullLoadEnable(false);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					onLoad();
					break;
				case MYACTIVITY_SEC:
					CustomProgressDialogUtils
							.dismissDialog(TechActivity.this.context);
					try {
						JSONObject json = new JSONObject(strJson);
						JSONObject list = json.optJSONObject("list");
						if (list != null) {
							// Later pages are ordered by o_start_time here, then AddDate orders
							// them again by a_id before appending. Each page is sorted only within
							// itself and is not merged with the rows already shown.
							JSONArray jsonArray = CheckJsonDate
									.getSortJsonArrary(list, "o_start_time");
							if (jsonArray.length() < pageCout) {
								mListView.setPullLoadEnable(false);
							}
							// adapter is still null if no first page has been parsed yet, and in
							// that case this page is dropped.
							if (adapter != null) {
								adapter.AddDate(jsonArray);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					onLoad();
					break;
				default:
					break;
				}

			}
		}

	};

	/**
	 * Replaces the adapter instead of updating it, so a refresh discards every earlier page.
	 */
	public void setJSONObjectList(JSONArray jsonArray) throws JSONException {
		adapter = new TechScienceAdapter(jsonArray);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_tech);
		inflater = LayoutInflater.from(this);

		mListView = (XListView) findViewById(R.id.content);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_backfather.setText(getString(R.string.static_score));
		// context has to be set here because sendToWeb passes it to the progress dialog.
		context = this;
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);
		ll_condition_2.setOnClickListener(this);
		ll_condition_1 = (LinearLayout) findViewById(R.id.ll_condition_1);
		ll_condition_1.setOnClickListener(this);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
	}

	@Override
	protected void init() {
		// The first page is requested before the popups exist. showPopou uses poPouSocialSearch,
		// so its assignment must stay above that call.
		sendToWeb(MYACTIVITY_FRI, page);
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		showPopou();
	}

	public void sendToWeb(int flag, int page) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[students]", 1);
		partmers.put("args[p]", page);
		partmers.put("args[every_page_num]", pageCout);
		partmers.put("args[type]", Appl.getAppIns().getA_type());
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		// Filters are sent only when non-empty. Once set, they stay in their fields and apply to
		// every later refresh and load-more.
		if (keyworlds != null && !"".equals(keyworlds)) {
			partmers.put("args[a_realname]", keyworlds);
		}
		if (c_id != null && !"".equals(c_id)) {
			partmers.put("args[c_id]", c_id);// 班级
		}

		CustomProgressDialogUtils.showDialog(context);
		// flag is handed to RequestThread together with the handler. The handler's switch uses the
		// same two constants to choose between rebuilding and appending.
		new RequestThread(handler, "Auth.lists", flag, partmers);
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.ll_condition_1:
			// Each header toggles its popup and keeps the matching checkbox in step with whether
			// that popup is open.
			if (selectGread.isShowing()) {
				selectGread.dismiss();
				cb_1.setChecked(false);
			} else {
				cb_1.setChecked(true);
				selectGread.showAsDropDown(v);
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
		default:
			break;
		}
	}

	/**
	 * 显示年级和搜索的包包
	 */
	public void showPopou() {
		ppwSelectGread = PPWSelectGread.getinstence();
		selectGread = ppwSelectGread.getLimitPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						JSONObject item = (JSONObject) obj;
						// Picking a class stores its c_id and restarts at page 1, so the new
						// filter replaces the whole list.
						c_id = item.optString("c_id");
						onRefresh();
					}

				});
		// 监听关闭
		selectGread.setOnDismissListener(new MyOnDismissListener(cb_1));

		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater,
				new Do_Confirm_Do() {

					@Override
					public void doConfirm(Object obj) {
						String keyWorlds = (String) obj;
						// A confirmed keyword becomes the name filter and also restarts at page 1.
						keyworlds = keyWorlds;
						onRefresh();
					}
				}, cb_2, "1");
		// 监听关闭
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));
	}

	private class TechScienceAdapter extends BaseAdapter {
		JSONArray list = null;

		public TechScienceAdapter(JSONArray list) {
			this.list = list;
			// The array shown is whatever sortJsonArrayByDate returns for a_id, so rows appear in
			// that order rather than in the server's order.
			this.list = CheckJsonDate.sortJsonArrayByDate(list, "a_id");
		}

		// 更新数据
		public void AddDate(JSONArray jArray) {
			JSONArray array = CheckJsonDate.sortJsonArrayByDate(jArray, "a_id");
			for (int i = 0; i < array.length(); i++) {
				try {
					// New rows are put into the same array that getCount and getItem read, and
					// notifyDataSetChanged then redraws the list.
					list.put(array.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject object;
			try {
				// A position that cannot be read yields an empty JSONObject, so getView shows
				// blank fields instead of throwing.
				object = (JSONObject) list.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_tech_science,
						null);
				holder = new ViewHolder(convertView, position);
			} else {
				// A recycled row carries its ViewHolder in the tag that the ViewHolder constructor
				// set.
				holder = (ViewHolder) convertView.getTag();
			}
			String a_ater = getItem(position).optString("a_avatar_ext");
			// Only rows with a non-empty a_avatar_ext load a picture, using a path built from
			// a_id. All other rows show the default head image.
			if (a_ater != null && !"".equals(a_ater)) {
				String path = MoreUtilsC
						.getAvatar(getItem(position).optString("a_id"));
				UniversalImageLoadTool
						.disPlay(path, new RotateImageViewAware(holder.a_avatar_ext, path),
								R.drawable.image_default_head);
			} else {
				holder.a_avatar_ext.setImageResource(R.drawable.image_default_head);
			}
			holder.a_realname.setText(getItem(position).optString("a_realname"));
			int index = getItem(position).optInt("c_grade", 0);
			// c_grade is a 1-based index into gradname: 1 gives the first name and 10 gives "高1".
			// A value of 0, a missing value or anything above 12 leaves the field blank.
			holder.c_grade.setText(index >= 1 && index <= gradname.length ? gradname[index - 1] : "");
			holder.a_societys_total_scores.setText("总学分 :"
					+ getItem(position).optString("a_societys_total_scores"));
			holder.a_societys_scores.setText("本年学分 :"
					+ getItem(position).optString("a_societys_scores"));
			return convertView;
		}

		class ViewHolder {
			ImageView a_avatar_ext;// 用户头像
			TextView a_realname;// 学生名称
			TextView a_societys_total_scores;// 学生总学分
			TextView a_societys_scores;// 本年学分
			TextView c_grade;// 学生年级
			TextView c_title;// 班级名称
			TextView a_societys_times;// 加入社团次数

			public ViewHolder(View view, int position) {
				a_avatar_ext = (ImageView) view.findViewById(R.id.iv_icon);
				a_realname = (TextView) view.findViewById(R.id.a_realname);
				c_grade = (TextView) view.findViewById(R.id.c_grade);
				a_societys_total_scores = (TextView) view
						.findViewById(R.id.a_societys_total_scores);
				a_societys_scores = (TextView) view
						.findViewById(R.id.a_societys_scores);
				view.setTag(this);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		JSONObject itemDate = (JSONObject) parent.getAdapter().getItem(position);
		if (itemDate != null) {
			// Only a_id, passed as stu_id, and a_realname are handed to StuActivity.
			String a_id = itemDate.optString("a_id");
			Intent intent = new Intent(context, StuActivity.class);
			intent.putExtra("stu_id", a_id);
			intent.putExtra("a_realname", itemDate.optString("a_realname"));
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		sendToWeb(MYACTIVITY_FRI, page);
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request, so the first load-more after the first page asks for
		// page 2.
		page = page + 1;
		sendToWeb(MYACTIVITY_SEC, page);
	}

	TechScienceAdapter adapter = null;
	JSONArray jsonArrayAll;

	private void onLoad() {
		// Both indicators are stopped because either a refresh or a load-more may have started the
		// request that just returned.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

}
