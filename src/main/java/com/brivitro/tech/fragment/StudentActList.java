/*
 * Shows a paged, filterable list of students, each row with up to two of their activity orders,
 * and opens CreateActivty when one is tapped. findViews builds the screen, registers a receiver
 * for the list-refresh broadcast and creates the filter popups. Each popup's confirm callback
 * writes a criterion into a field, and most then call init(false); init picks the page and
 * send2web turns the fields into request parameters for "Order.classSociety". Replies reach
 * handler, which rebuilds the adapter for a fresh load or appends to it for load-more, and onLoad
 * stops the XListView indicators.
 */
package com.brivitro.tech.fragment;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.viewutils.PPWSelectGread;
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

public class StudentActList extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener {
	/**
	 * Message code with its own branch in handler; send2web itself only ever passes 0 or 1 to
	 * RequestThread.
	 */
	public final int REQUEST_TIMES = 103;
	
	String class_teacher;
	protected static final String TAG = "TechSocialHistory";
	private Activity context;
	private XListView mListView;
	private View v_vv;
	private LayoutInflater inflater;
	private CheckBox cb_more,cb_0,cb_1,cb_2,cb_3,cb_4,cb_5,cb_6;
	private PopupWindow show_status,show_KeyWorlds, show_select_time; // 条件窗口
	private SocialAdapter appAdapter;
	private PoPouSocialSearch poPouSocialSearch;
	private PPWSelectGread ppwSelectGread;
	private PPWSelectGreadWangNian ppwSelectSchool;
	private PPWSelectYear ppwSelectYear;
	private TextView tv_nodate;
	private PopupWindow show_grade;
	private PopupWindow show_school;// 显示学校的窗口
	private PopupWindow show_select_year;// 显示按照年份筛选的窗口
	private PopupWindow show_quxian;
	private PopupWindow show_more;
	private static final int DATE = 100;
	private LinearLayout ll_condition_0;
	private LinearLayout ll_condition_1;
	private LinearLayout ll_condition_2;
	private LinearLayout ll_condition_3;
	private LinearLayout ll_condition_4;
	private LinearLayout ll_condition_5;
	private LinearLayout ll_condition_6;
	private LinearLayout ll_condition_more;
	/**
	 * Read from the "type" intent extra and forwarded unchanged to CreateActivty, both from row
	 * taps and from onItemClick.
	 */
	private String type;
	private Intent intent;
	private String tag = TAG;
	/**
	 * One-based page number sent as args[p]; init(false) resets it to 1 and init(true) increments
	 * it before the request goes out.
	 */
	private int page = 1;
	private String o_type = "";
	/**
	 * Page size sent as args[every_page_num]; a reply with fewer rows than this turns pull-to-load
	 * off.
	 */
	private int pageCout = 10;
	private JSONArray jsonArrayAll;
	private boolean flage = false;
	/**
	 * Filter values filled by popup callbacks, where an empty string means no filter; of these,
	 * send2web sends only complete_status, while checkLimit tests all of them to choose the
	 * no-data text.
	 */
	private String status = "";
	private String zt_status = "";
	private String complete_status = "";
	private String c_id = "";
	private String keyworlds = "";
	private String ac_start = "";
	private String ac_end = "";
	private MyMessageReceiver receiver = null;
	private String oType;
	private String od_year = "";
	private String od_years;
	/**
	 * Region code and sort passed to the school popup and to CreateActivty; for account types
	 * other than "99" and "21" they stay null, and send2web then omits args[a_region].
	 */
	private String city;
	private String sort;
	private String s_title;// 按照学校名称搜索
	private String c_code;
	private String timeLocation = "";
	View headView;
	private TextView back_tohome;
	private String a_realname;
	private String a_account;
	/**
	 * Static reference to the most recently built instance, assigned in findViews.
	 */
	public static StudentActList instence;
	/**
	 * Broadcast action that makes MyMessageReceiver reload the list from page 1.
	 */
	public static final String ACTIVITY_LIST = "com.activitylist";

	/**
	 * Builds the screen and starts the first load. Order matters: the checkboxes must be found
	 * before showPopou, because each popup gets its checkbox through MyOnDismissListener; city and
	 * sort must be set before showPopou, which hands them to the school popup; init(false) comes
	 * last because send2web writes to tv_nodate.
	 */
	@Override
	protected void findViews() {
		context = this;
		inflater = getLayoutInflater();
		instence = this;
		// 注册刷新列表的广播
		receiver = new MyMessageReceiver();
		IntentFilter filter = new IntentFilter();
		Appl.getAppIns().setNum(3);
		Appl.getAppIns().setType("");
		filter.addAction(ACTIVITY_LIST);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		context.registerReceiver(receiver, filter);
		class_teacher = getIntent().getStringExtra("class_teacher");
		type = getIntent().getStringExtra("type");
		new SimpleDateFormat("yyyy-MM-dd");
		setContentView(R.layout.fragment_student_list);
		// The header holds tv_nodate, the no-data text that the handler shows or hides after each
		// load.
		headView = context.getLayoutInflater().inflate(
				R.layout.layout_nodata_head, null);
		View v_year2=findViewById(R.id.v_year2);		
		headView.setOnClickListener(null);
		mListView = (XListView) findViewById(R.id.xListView);
		tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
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
		cb_5 = (CheckBox) findViewById(R.id.cb_5);
		cb_more = (CheckBox) findViewById(R.id.cb_more);
		ll_condition_5 = (LinearLayout) findViewById(R.id.ll_condition_5);
		ll_condition_6 = (LinearLayout) findViewById(R.id.ll_condition_6);
		cb_6 = (CheckBox) findViewById(R.id.cb_6);
		back_tohome = (TextView) findViewById(R.id.back_tohome);
		back_tohome.setOnClickListener(this);
		v_vv = (View) findViewById(R.id.v_vv);
		// Both pulls start enabled; handler turns load-more off once a reply shows there are no
		// further pages.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		ll_condition_0.setOnClickListener(this);
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
		ll_condition_4.setOnClickListener(this);
		ll_condition_more.setOnClickListener(this);
		ll_condition_5.setOnClickListener(this);
		ll_condition_6.setOnClickListener(this);
		mListView.addHeaderView(headView);
		// Picks filter tabs by account type: "99" shows school, region and v_year2 and hides
		// grade; "21" shows school only; any other type shows grade only. getA_type() is
		// dereferenced, so it must not be null here.
		if(Appl.getAppIns().getA_type().equals("99")){
			ll_condition_5.setVisibility(View.VISIBLE);
			ll_condition_6.setVisibility(View.VISIBLE);
			v_year2.setVisibility(View.VISIBLE);
			ll_condition_0.setVisibility(View.GONE);
		}else if(Appl.getAppIns().getA_type().equals("21")){
			ll_condition_5.setVisibility(View.VISIBLE);
			ll_condition_6.setVisibility(View.GONE);
			v_year2.setVisibility(View.GONE);
			ll_condition_0.setVisibility(View.GONE);
		}else{
			ll_condition_5.setVisibility(View.GONE);
			ll_condition_0.setVisibility(View.VISIBLE);
			v_year2.setVisibility(View.GONE);
			ll_condition_6.setVisibility(View.GONE);
		}
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		ppwSelectGread = PPWSelectGread.getinstence();
		ppwSelectYear = PPWSelectYear.getinstence();
		ppwSelectSchool = PPWSelectGreadWangNian.getinstence();
		// The region popup is built before city is assigned; its callback reads city only when the
		// user confirms a choice.
		showQuXian();
		// For "99" the region comes from the app object, for "21" from intent extras; other types
		// leave both null.
		if(Appl.getAppIns().getA_type().equals("99")){
			city = Appl.getAppIns().getCode();
			sort = Appl.getAppIns().getSort();
		}else if(Appl.getAppIns().getA_type().equals("21")){
			city = getIntent().getStringExtra("city");
			sort = getIntent().getStringExtra("sort");
		}
		// Must run after city and sort are set, since the school popup is created with their
		// current values.
		showPopou();
		init(false); // 程序启动的时候加载全部学生
	}

	@Override
	protected void init() {
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void widgetClick(View v) {
	}

	/**
	 * isAdd false reloads from page 1 with a progress dialog; true asks for the next page and
	 * appends it. Example: after two load-mores page is 3, and confirming any filter sets it back
	 * to 1.
	 */
	public void init(boolean isAdd) {
		if (!isAdd) {
			page = 1;
		} else {
			page++;
		}
		send2web(1, page, isAdd);
	}

	/**
	 * Opens CaldroidActivity, tagging the request with TAG as its "flag" extra.
	 */
	public void getDate() {
		intent = new Intent(context, CaldroidActivity.class);
		intent.putExtra("flag", TAG);
		startActivity(intent);
	}

	/**
	 * Builds each filter popup once and pairs it with its tab checkbox through
	 * MyOnDismissListener. Most confirm callbacks store a value and call init(false); the "more"
	 * popup only stores values, so they apply on the next load.
	 */
	public void showPopou() {
		show_grade = ppwSelectGread.getLimitPopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object obj) {
						JSONObject item = (JSONObject) obj;
						// The chosen grade goes into c_code, which send2web sends as args[c_id];
						// the c_id field is separate and only read by checkLimit.
						c_code = item.optString("c_id");
						String numString = "abcdefgh";
						boolean contains = numString.contains("abc");
						init(false);
					}
				});
		show_grade.setOnDismissListener(new MyOnDismissListener(cb_0));
		show_more = ppwSelectGread.getMorePopupWindow(class_teacher,inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object obj) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) obj;
				// Stores all six "more" values; of them send2web sends complete_status and
				// od_year, and od_years is forwarded by onItemClick only when flage is true.
				status = map.get("status");
				zt_status = map.get("zt_status");
				complete_status = map.get("complete_status");
				od_year = map.get("od_year");
				oType=map.get("o_type");
				od_years=map.get("od_years");
			}
		});
		show_more.setOnDismissListener(new MyOnDismissListener(cb_more));

		show_status = poPouSocialSearch.getStatusPopupWindow(inflater,new Do_Confirm_Do() {
				@Override
				public void doConfirm(Object obj) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) obj;
					// status only influences checkLimit's message; complete_status is also sent as
					// args[complete_status].
					status = map.get("status");
					complete_status = map.get("complete_status");
					init(false);
				}
			}, cb_1, "1");
		show_status.setOnDismissListener(new MyOnDismissListener(cb_1));

		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object obj) {
						// The tab-2 keyword text becomes a_account, sent as args[a_account] when
						// non-empty.
						String keyWorlds = (String) obj;
						a_account = keyWorlds;
						init(false);
					}
				}, cb_2, "1");
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));
		// A second keyword popup for tab 3; its text becomes a_realname, sent as args[a_realname].
		show_select_time = poPouSocialSearch.getKeyWorldsPopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object obj) {
						String keyWorlds = (String) obj;
						a_realname = keyWorlds;
						init(false);
					}
				}, cb_3, "1");
		show_select_time.setOnDismissListener(new MyOnDismissListener(cb_3));
		show_select_year = ppwSelectYear.getYearPopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object obj) {
						// yearValue "-1" is stored like any other, but send2web leaves
						// args[od_year] out for it.
						Map<String,String> itemMap = (Map<String, String>) obj;
						od_year = itemMap.get("yearValue");
						init(false);
					}
				});
		show_select_year.setOnDismissListener(new MyOnDismissListener(cb_4));
		// The school popup captures city and sort now; showQuXian replaces it whenever a region is
		// confirmed.
		show_school = ppwSelectSchool.getSchoolPopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object studArr) {
						@SuppressWarnings("unchecked")
						Map<String, String> map = (Map<String, String>) studArr;
						s_title = map.get("s_title");
						init(false);
					}
				}, city, sort);
		show_school.setOnDismissListener(new MyOnDismissListener(cb_5));
	}

	/**
	 * Builds the region popup. Its callback receives a map whose "json" entry is parsed into code
	 * and sort; a JSONException is printed and leaves every field unchanged.
	 */
	public void showQuXian() {
		show_quxian = ppwSelectSchool.getQuXianPopupWindow(inflater,
				new Do_Confirm_Do() {
					public void doConfirm(Object studArr) {
						Map<String, String> map = (Map<String, String>) studArr;
						String json = map.get("json");
						JSONObject object;
						try {
							object = new JSONObject(json);
							// A new region code clears s_title so a school from the old region is
							// not sent as args[s_title]; confirming the same region keeps it.
							if(!city.equals(object.optString("code")))
							{
								s_title="";
							}
							city = object.optString("code");
							sort = object.optString("sort");
							// The school popup is rebuilt with the new city and sort, and gets a
							// fresh dismiss listener, because the old one was created with the
							// previous region.
							show_school = ppwSelectSchool.getSchoolPopupWindow(inflater,
									new Do_Confirm_Do() {
										@Override
										public void doConfirm(Object studArr) {
											@SuppressWarnings("unchecked")
											Map<String, String> map = (Map<String, String>) studArr;
											s_title = map.get("s_title");
											init(false);
										}
									}, city, sort);
							show_school.setOnDismissListener(new MyOnDismissListener(cb_5));
							init(false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		show_quxian.setOnDismissListener(new MyOnDismissListener(cb_6));
	}

	/**
	 * Each filter tab toggles its popup: if open it is dismissed and its checkbox unchecked,
	 * otherwise the checkbox is checked and the popup shown below the tab. back_tohome closes the
	 * screen through AppManager.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_condition_1:
			if (show_status.isShowing()) {
				show_status.dismiss();
				cb_1.setChecked(false);
			} else {
				cb_1.setChecked(true);
				show_status.showAsDropDown(v);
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
		case R.id.ll_condition_3:
			if (show_select_time.isShowing()) {
				show_select_time.dismiss();
				cb_3.setChecked(false);
			} else {
				show_select_time.showAsDropDown(v);
				cb_3.setChecked(true);
			}
			break;
		case R.id.ll_condition_4:
			if (show_select_year.isShowing()) {
				show_select_year.dismiss();
				cb_4.setChecked(false);
			} else {
				show_select_year.showAsDropDown(v);
				// Hands the current od_year to the year helper each time the popup opens.
				ppwSelectYear.notifDate(od_year);
				cb_4.setChecked(true);
			}
			break;
		case R.id.ll_condition_5:
			if (show_school.isShowing()) {
				show_school.dismiss();
				cb_5.setChecked(false);
			} else {
				cb_5.setChecked(true);
				show_school.showAsDropDown(v);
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
		case R.id.ll_condition_6:
			if (show_quxian.isShowing()) {
				show_quxian.dismiss();
				cb_6.setChecked(false);
			} else {
				cb_6.setChecked(true);
				show_quxian.showAsDropDown(v);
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
		case R.id.back_tohome:

			AppManager.getAppManager().finishActivity(context);
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over a JSONArray of student objects; each row shows avatar, "name(account)" and the
	 * first two entries of the student's "order" array.
	 */
	private class SocialAdapter extends BaseAdapter {
		/**
		 * Mutated in place by AddDate; after a fresh load this is jsonArrayAll itself.
		 */
		JSONArray jsonArray;

		public SocialAdapter(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
		}

		/**
		 * Copies each element of jArray onto the end, then notifies once; an element that fails to
		 * read is printed and skipped.
		 */
		public void AddDate(JSONArray jArray) {
			for (int i = 0; i < jArray.length(); i++) {
				try {
					jsonArray.put(jArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		/**
		 * JSONArray.get throws for an index with no value, in which case an empty JSONObject is
		 * returned.
		 */
		@Override
		public JSONObject getItem(int position) {
			JSONObject object = null;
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

		/**
		 * Reuses recycled rows through ViewHolder, so every branch below must reset each view it
		 * can touch or values from an earlier student remain visible.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_stu_main, null);
				holder = new ViewHolder(convertView, position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject object=(JSONObject) jsonArray.opt(position);
				LogUtils.e("当前滑动到的下标",position+"");
				String a_realname = object.optString("a_realname");
				String a_account = object.optString("a_account");
				String a_avatar_ext = object.optString("a_avatar_ext");
				if (a_avatar_ext != null&& !"".equals(a_avatar_ext)) {
					String path =MoreUtilsC.getAvatar(object.optString("a_id"));
					UniversalImageLoadTool.disPlay(path, new RotateImageViewAware(
							holder.iv_icon, path),
							R.drawable.image_default_heads);
					if(a_realname.equals("王小丽")){
						LogUtils.e("图片地址", path+"头像后缀"+a_avatar_ext);
					}
				} else {
					UniversalImageLoadTool.disPlay("http://", new RotateImageViewAware(
							holder.iv_icon, "http://"),
							R.drawable.image_default_heads);
				}
				holder.tv_name.setText(a_realname+"("+a_account+")");
				JSONArray order=object.optJSONArray("order");
				holder.rl_1.setTag(order);
				// Three cases: no orders clears both slots, one order fills slot 1 and blanks slot
				// 2, two or more fill both slots. Example: an array of three orders shows indexes
				// 0 and 1 only.
				if(order!=null && order.length()>0)
				{

					if(order.length()==1)
					{
						holder.ll_s1.setEnabled(true);
						JSONObject object1=order.getJSONObject(0);
						String od_title=object1.optString("od_title");
						String od_complete_status=object1.optString("od_complete_status");
						String o_id = object1.optString("o_id");
						String od_id = object1.optString("od_id");
						holder.tv_actname1.setText(getLongString(od_title));
						holder.tv_actname2.setText("	");
						// A disabled view does not fire clicks, so this silences a listener left
						// on ll_s2 by an earlier binding of this recycled row.
						holder.ll_s2.setEnabled(false);
						holder.cb_act2.setImageResource(R.color.white);	
						LinSting(holder.ll_s1, o_id, od_id, od_title, sort, city);
						setType(holder.cb_act1, od_complete_status);
					}
					else
					{

						holder.ll_s1.setEnabled(true);
						JSONObject object1=order.getJSONObject(0);
						String od_title=object1.optString("od_title");
						String od_complete_status=object1.optString("od_complete_status");
						String o_id = object1.optString("o_id");
						String od_id = object1.optString("od_id");
						holder.tv_actname1.setText(getLongString(od_title));
						holder.ll_s2.setEnabled(true);
						// opt(1) is present here because this branch runs only when the array has
						// more than one entry.
						JSONObject object2=(JSONObject)order.opt(1);
						String od_title2=object2.optString("od_title");
						String od_complete_status2=object2.optString("od_complete_status");
						String o_id2 = object2.optString("o_id");
						String od_id2 = object2.optString("od_id");
						holder.tv_actname2.setText(getLongString(od_title2));
						setType(holder.cb_act1, od_complete_status);
						setType(holder.cb_act2, od_complete_status2);
						LinSting(holder.ll_s2, o_id2, od_id2, od_title2, sort, city);
						LinSting(holder.ll_s1, o_id, od_id, od_title, sort, city);
					}
				}
				else
				{
					// Also reached when "order" is missing, since optJSONArray then returns null.
					holder.tv_actname1.setText("	");
					holder.ll_s1.setEnabled(false);
					holder.cb_act1.setImageResource(R.color.white);
					holder.tv_actname2.setText("	");
					holder.ll_s2.setEnabled(false);
					holder.cb_act2.setImageResource(R.color.white);
				}
			}catch (JSONException e) {
			}
			return convertView;
		}

		/**
		 * Maps an order's completion status to an icon: "6" to dui_lv, "7" to dui_red, "5" to
		 * dui_huang, any other non-empty value to dui_hui. An empty or null status leaves the
		 * image unchanged, and the box is always disabled.
		 */
		public void setType(ImageView box, String type) {
			box.setEnabled(false);
			if(!TextUtils.isEmpty(type)){
				if (type.equals("6")) {
					box.setImageResource(R.drawable.dui_lv);
				} else if (type.equals("7")) {
					box.setImageResource(R.drawable.dui_red);
				} else if (type.equals("5")) {
					box.setImageResource(R.drawable.dui_huang);
				} else {
					box.setImageResource(R.drawable.dui_hui);
				}
			}
		}

		/**
		 * Sets the slot's click to open CreateActivty for this order. sort and city are captured
		 * at bind time, so a later region change reaches a row only when it is rebound; type and
		 * class_teacher are read from the activity when the click happens.
		 */
		public void LinSting(LinearLayout ll, final String o_id,
				final String od_id, final String title, final String sort,
				final String city) {
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtils.e(TAG, "教师详情界面CreateActivty");
					Intent intent = new Intent(context,
							CreateActivty.class);
					intent.putExtra("flage", false);
					intent.putExtra("type", type);
					intent.putExtra("od_id", od_id);
					intent.putExtra("o_id", o_id);
					intent.putExtra("sort", sort);
					intent.putExtra("city", city);
					intent.putExtra("class_teacher", class_teacher);
					intent.putExtra("o_title", title);
					startActivity(intent);
				}
			});

		}

		/**
		 * Trims titles longer than ten characters. Example: a 12-character title becomes its first
		 * 10 characters plus "...", while a title of exactly 10 is returned as is.
		 */
		public String getLongString(String s) {
			if (s.length() > 10) {
				return s.substring(0, 10) + "...";
			} else {
				return s;
			}
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			RoundImageView iv_icon;
			TextView tv_name;
			ImageView cb_act1;
			ImageView cb_act2;
			TextView tv_actname1;
			TextView tv_actname2;
			LinearLayout ll_s1;
			LinearLayout ll_s2;
			RelativeLayout rl_1;
			public ViewHolder(View view, int position) {
				iv_icon = (RoundImageView) view.findViewById(R.id.iv_icon);
				tv_name = (TextView) view.findViewById(R.id.tv_name);
				cb_act1 = (ImageView) view.findViewById(R.id.cb_act1);
				cb_act2 = (ImageView) view.findViewById(R.id.cb_act2);
				tv_actname1 = (TextView) view.findViewById(R.id.tv_actname1);
				tv_actname2 = (TextView) view.findViewById(R.id.tv_actname2);
				ll_s1 = (LinearLayout) view.findViewById(R.id.ll_s1);
				ll_s2 = (LinearLayout) view.findViewById(R.id.ll_s2);
				rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1);
			}
		}
	}

	// 刷新和加载
	private void onLoad() {
		// Stops both indicators whichever request finished, and stamps the refresh time label.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		page = 1;
		init(false);
	}

	/**
	 * Requests the next page; handler's case 1 appends it to the existing adapter.
	 */
	@Override
	public void onLoadMore() {
		init(true);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every message, including load-more replies that
			// never showed it.
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			switch (msg.what) {
			case 0:
				CustomProgressDialogUtils.dismissDialog(context);
				onLoad();

				// Parsing happens only when CheckJsonDate.checkJson returns false for the reply.
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						jsonArrayAll = new JSONArray();
						page = 1;
						JSONObject jsonObject = new JSONObject(strJson);
						JSONObject arr = jsonObject.optJSONObject("list");
						if (arr != null) {
							LogUtils.e("000=", strJson);
							// The reply's "list" is an object; getSortJsonArrary turns it into an
							// array ordered by o_start_time.
							jsonArrayAll = CheckJsonDate.getSortJsonArrary(arr,
									"o_start_time");
							// Example with pageCout 10: seven rows turn load-more off, ten rows
							// keep it on as long as "list" is non-empty.
							if (jsonArrayAll.length() < pageCout) {
								mListView.setPullLoadEnable(false);
							} else {
								if (arr.length() > 0) {
									mListView.setPullLoadEnable(true);
								}
							}
						} else {
							mListView.setPullLoadEnable(false);
							tv_nodate.setVisibility(View.VISIBLE);
						}
						// total_page can also end paging: with "3" and page 1 load-more stays on,
						// while an unparsable value falls back to 1, so page 1 already counts as
						// the last page.
						String total_page = jsonObject.optString("total_page");
						if (!TextUtils.isEmpty(total_page)) {
							int total_page_num = 1;
							try {
								total_page_num = Integer.parseInt(total_page);
							} catch (Exception e) {
							}
							if (page >= total_page_num) {
								mListView.setPullLoadEnable(false);
							}
						}
						// A new adapter per fresh load replaces the old rows instead of appending
						// to them.
						appAdapter = new SocialAdapter(jsonArrayAll);
						mListView.setAdapter(appAdapter);
					} catch (JSONException e) {
						e.printStackTrace();
						page = 1;
						// On a parse error the adapter wraps jsonArrayAll, which is still the
						// empty array created above if the failure came before assignment.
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
			// Appends a page; the adapter is created on demand in case no fresh load has set one
			// yet, and a page shorter than pageCout or a parse error turns load-more off.
			case 1:
				CustomProgressDialogUtils.dismissDialog(context);
				onLoad();
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						
						CustomProgressDialogUtils.dismissDialog(context);
						JSONObject arr = new JSONObject(strJson)
								.optJSONObject("list");
						if (arr != null) {
							JSONArray jsonArray = CheckJsonDate.getSortJsonArrary(arr, "o_start_time");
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
			case REQUEST_TIMES:
				CustomProgressDialogUtils.dismissDialog(context);
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						// a_societys_times1 is parsed as an integer; a value that does not parse
						// is caught and logged.
						String times=jsonObject.optString("a_societys_times1");
						try{
							if(Integer.parseInt(times)>=2){
							}
							else if("1".equalsIgnoreCase(class_teacher)){
							}
						}catch(Exception e){
							LogUtils.e(TAG, "学生用户自次数异常.");
						}
					
					} catch (JSONException e) {
						
					}
				}
				break;
			}
		}
	};

	/**
	 * @param page
	 *            请求的页数
	 * @param isadd
	 *            是刷新或是加载
	 */
	public void send2web(int flag, int page, boolean isadd) {
		// Always sends the user id, sort, page, page size and skey; each optional filter is added
		// only when non-empty. class_teacher "0" sends args[type] 2, "1" sends 1, and any other
		// value sends no type.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[p]", page);
		partmers.put("args[every_page_num]", pageCout);
		partmers.put("skey", Appl.getAppIns().getSkey());
		partmers.put("skey", Appl.getAppIns().getSkey());
		if (!TextUtils.isEmpty(s_title)) {
			partmers.put("args[s_title]", s_title);
		}
		if ("0".equalsIgnoreCase(class_teacher)) {
			partmers.put("args[type]", "2");
		} else if("1".equalsIgnoreCase(class_teacher)){
			partmers.put("args[type]", "1");
		}
		if (!TextUtils.isEmpty(a_account)) {
			partmers.put("args[a_account]", a_account);
		}
		if (!TextUtils.isEmpty(a_realname)) {
			partmers.put("args[a_realname]", a_realname);
		}
		if (!TextUtils.isEmpty(c_code)) {
			partmers.put("args[c_id]", c_code);
		}
		if (!TextUtils.isEmpty(city)) {
			partmers.put("args[a_region]", city);
		}
		// "-1" is excluded along with empty, so that year value never reaches the server.
		if (!TextUtils.isEmpty(od_year) && !"-1".equals(od_year)) {
			partmers.put("args[od_year]", od_year);
		}
		if (!TextUtils.isEmpty(complete_status)) {
			partmers.put("args[complete_status]", complete_status);
		}
		// The no-data text is set before the request so it is already in place if the reply comes
		// back empty.
		if (checkLimit()) {
			tv_nodate.setText(getText(R.string.list_search_nodate));
		} else {
			String a_type = Appl.getAppIns().getA_type();
			if ("2".equalsIgnoreCase(a_type) || "12".equalsIgnoreCase(a_type)) {
				tv_nodate.setText(getText(R.string.list_nodate_myactivity_T));
			} else {
				tv_nodate.setText(getText(R.string.list_nodate_myactivity_T));
			}
		}
		// Load-more skips the progress dialog because the list footer shows its own indicator; a
		// fresh load shows one that handler dismisses.
		if (isadd) {
			new RequestThread(handler, "Order.classSociety",
					1, partmers);
		} else {
			CustomProgressDialogUtils.showDialog(context);
			new RequestThread(handler, "Order.classSociety",
					0, partmers);
		}
	}

	/**
	 * Returns true when any of the six fields is non-empty. Example: confirming the status popup
	 * with a non-empty complete_status makes it true; a_account, a_realname, s_title and od_year
	 * are not checked.
	 */
	private boolean checkLimit() {
		if ((keyworlds != null && !("").equals(keyworlds))
				|| (status != null && !("").equals(status))
				|| (complete_status != null && !("").equals(complete_status))
				|| (c_id != null && !("").equals(c_id))
				|| (ac_start != null && !("").equals(ac_start))
				|| (ac_end != null && !("").equals(ac_end))) {
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions include headers, and addHeaderView(headView) registers the header
		// with no data, so tapping it gives a null item and nothing happens.
		JSONObject itemDate = (JSONObject) parent.getAdapter()
				.getItem(position);
		if (itemDate != null) {
			String o_title = itemDate.optString("o_title");
			String o_id_o = itemDate.optString("o_id");
			String c_grade = itemDate.optString("c_grade");
			LogUtils.e(TAG, "教师详情界面CreateActivty");
			Intent intent = new Intent(context,
					CreateActivty.class);
			String od_id = "";
			if (flage) { // 如果flage 是true 说明od_id 传过来是空值 其实od_id --ol_id
				od_id = itemDate.optString("ol_id");
				intent.putExtra("flage", true);
				intent.putExtra("od_years", od_years);
			} else {
				od_id = itemDate.optString("od_id");
				intent.putExtra("flage", false);
			}
			intent.putExtra("type", type);
			intent.putExtra("od_id", od_id);
			intent.putExtra("o_id", o_id_o);
			intent.putExtra("class_teacher", class_teacher);
			intent.putExtra("o_title", o_title);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must mirror the registerReceiver call in findViews.
		context.unregisterReceiver(receiver);
	}

	/**
	 * 描述：收到列表刷新广播时重新加载。
	 */
	private class MyMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents carrying extras can trigger a reload; an ACTIVITY_LIST broadcast
			// without extras is ignored.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String action = intent.getAction();
				if (ACTIVITY_LIST.equals(action)) {
					init(false); // 重新加载列表
				}
			}
		}
	}
}
