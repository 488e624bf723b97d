/*
 * Shows one student's social-activity page: name, class, avatar and scores at the top, a
 * school-year strip, and two grids of activities (the student's own and those assigned by
 * category). Loading is a chain through one Handler. init asks for the year, either from the
 * server or built from the passed year when isyear is set. The year reply builds the strip and
 * then starts the score and activity queries. Each reply is parsed on the UI thread into fresh
 * adapters. Tapping a year or receiving the com.activitylist broadcast reruns the chain.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.Guide;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.FeedlistActivity;
import com.brivitro.object.activity.StuCreateActivty;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.utils.ResourceUtil;
import com.brivitro.object.viewutils.LLFListView;
import com.brivitro.object.viewutils.LazyGridView;
import com.brivitro.object.viewutils.PPWConfrim;
import com.brivitro.object.viewutils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * findViews binds the views and reads the intent extras. init, send2web, getScore and the Handler
 * later read those same fields, so they all share this activity's state.
 */
public class StuSocialMainByT extends BaseActivity implements View.OnClickListener {
	protected TextView tv_updatepassword;
	protected TextView tv_backfather;
	private ImageView user_icon;
	private RelativeLayout rel_phone;
	private ImageView image_qcode;
	private TextView tv_find;
	private TextView username;
	private TextView tv_socore_current_year;
	private TextView tv_socore_sum;
	private TextView tv_accout;
	private LinearLayout include_main_feedback;
	private LinearLayout rlay_exit_login;
	private RelativeLayout rl_feedback;
	private StuMineAdapter mineAdapter;/* 自己的活动展示适配器 */
	private StuMineGroupAdapter mineGroupAdapter;/* 分配的活动展示适配器 */
	private LazyGridView gv_stu_mine;/* 自己的活动展示 */
	private LazyGridView gv_stu_group;/* 分配的活动展示 */
	private LayoutInflater inflater;/* 适配器工具 */
	private CharSequence[] exaim;/* 活动的父类型信息类型 */
	private Activity context;
	/**
	 * Broadcast action that makes this screen reload everything; it is the only action the
	 * receiver's filter registers.
	 */
	final public static String ACTIVITY_LIST = "com.activitylist";
	/**
	 * Message codes for the year and score replies. getYears and getScore post the same values as
	 * the literals 102 and 103, and code 0 marks an activity list reply.
	 */
	public final int REQUEST_YEAR = 102;
	public final int REQUEST_SOCORE = 103;
	private Intent intent;/* 意图跳转 */
	private Appl appl;
	private RelativeLayout rlay_feedback;
	private MyMessageReceiver receiver = null;// 自定义广播监听
	private LinearLayout include_to_stu_socore;// 学分上
	/**
	 * Student account id. It starts as the stu_id extra and is replaced by the a_id in each score
	 * reply. It keys the avatar URL and the score, year and non-year activity queries.
	 */
	String a_id;
	private String a_account;// 用户账号
	private String code;// 城市编码
	private String sort;// 自己的年级
	/**
	 * Passed school id. It is sent as args[s_id] only for account types 99 and 21, and a non-empty
	 * value decides whether sort and city go to CreateActivty from the own grid.
	 */
	private String s_id;
	/**
	 * Score payload passed by the caller; in isyear mode getScore replays it as a 103 message
	 * instead of calling Auth.detail.
	 */
	private String stuJson;
	/**
	 * From the isyear extra. When true, the year and score come from passed data instead of server
	 * calls, activity queries go to OrderLog.orderList, and opened cells receive the history
	 * extras.
	 */
	private boolean isyear;
	/**
	 * Assigned-activity rows, each map holding ac_detail (a JSONObject), s_examine_type and an
	 * order tag. StuMineGroupAdapter renders this same list object, so clearing it also empties
	 * that adapter's data.
	 */
	private ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
	private LLFListView content_view_grade;
	/**
	 * Created with no looper argument, so it runs on the activity's thread and replies can touch
	 * views directly. Every message closes the progress dialog first, whatever its code.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			switch (msg.what) {
			case 0:
				CustomProgressDialogUtils.dismissDialog(context);

				// Parsing only runs when checkJson returns false; otherwise the reply is not
				// parsed and the grids keep their previous content.
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						LogUtils.v("LogUs", strJson);
						// Rows come from the list object sorted by o_start_time. groupList is
						// emptied before refilling, so a reload never stacks onto the previous
						// result.
						JSONArray courseArray = CheckJsonDate
								.getSortJsonArrary(
										jsonObject.optJSONObject("list"),
										"o_start_time");
						groupList.clear();
						JSONArray mineArray = new JSONArray();
						for (int i = 0; i < courseArray.length(); i++) {
							JSONObject oderDtail = (JSONObject) courseArray
									.get(i);
							if (oderDtail != null) {
								// o_type 1 rows are the student's own activities. o_type 2 rows
								// become assigned maps tagged created, with et_pid as their
								// category, and rows of any other type are dropped. Example: rows
								// typed 1, 2 and 3 give one own cell, one assigned cell and
								// nothing for the third.
								String o_type = oderDtail.optString("o_type");
								if ("1".equalsIgnoreCase(o_type)) {
									mineArray.put(oderDtail);
								} else if ("2".equalsIgnoreCase(o_type)) {
									String et_pid = oderDtail
											.optString("et_pid");
									Map<String, Object> ac_Item = new HashMap<String, Object>();
									ac_Item.put("ac_detail", oderDtail);
									ac_Item.put("s_examine_type", et_pid);
									ac_Item.put("order", created);
									groupList.add(ac_Item);
								}
							}
						}
						/* 对gird集合进行排序 */
						StuSortUtils.sort(groupList);
						// Both adapters are rebuilt on each reply rather than updated. The own
						// grid is hidden when there are no own rows, which also hides its trailing
						// add cell.
						mineAdapter = new StuMineAdapter(mineArray);
						gv_stu_mine.setAdapter(mineAdapter);
						if (mineArray.length() <= 0) {
							gv_stu_mine.setVisibility(View.GONE);
						} else {
							gv_stu_mine.setVisibility(View.VISIBLE);
						}
						mineGroupAdapter = new StuMineGroupAdapter(groupList);
						gv_stu_group.setAdapter(mineGroupAdapter);
					} catch (JSONException e) {
						LogUtils.e(tag, "学生首页拆数据异常..");
					}
				}
				break;

			case REQUEST_YEAR:
				CustomProgressDialogUtils.dismissDialog(context);
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						// The first four characters of semester are taken as the start year. A
						// semester shorter than four characters or not numeric is caught below and
						// only logged. In that case years is left as it was and the reload still
						// continues.
						JSONObject semesterDate = new JSONObject(strJson);
						try {
							String semester = semesterDate
									.optString("semester");
							semester = semester.substring(0, 4);
							int intSemester = Integer.parseInt(semester);
							years.clear();
							// The loop runs for i = 0 only, so the strip holds one year. Example:
							// semester 2015 gives yearKey 2015~2016学年 and yearValue 2015, and
							// od_year becomes 2015.
							for (int i = 0; i < 1; i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(
										"yearKey",
										(intSemester - i) + "~"
												+ (intSemester - i + 1) + "学年");
								map.put("yearValue", intSemester - i);
								years.add(map);
							}
							od_year = semester;
						} catch (Exception e) {
							LogUtils.e(tag, "学年异常");
						}
						// listview适配器
						gradeLLAdapter = new GradeLLAdapter(years, inflater);
						// A fresh adapter selects its first row. Score and activities are then
						// reloaded for the current od_year, and send2web refreshes the score as
						// well.
						content_view_grade.setAdapter(gradeLLAdapter);
						// 更新学分
						getScore();
						// 更新活动
						send2web(0, false);
					} catch (JSONException e) {
						LogUtils.e("stusocialmain", "年度异常");
					}

				}
				break;
			case REQUEST_SOCORE:
				CustomProgressDialogUtils.dismissDialog(context);
				if (!CheckJsonDate.checkJson(context, strJson)) {
					JSONObject auth;
					try {
						auth = new JSONObject(strJson);
						// The reply's a_id replaces the one from the intent, so the avatar and
						// later queries use the server value.
						a_id = auth.optString("a_id");
						String url = MoreUtilsC.getAvatar(a_id);
						UniversalImageLoadTool.disPlayMarix(url,
								new RotateImageViewAware(user_icon, url),
								R.drawable.image_default_heads);
						// Whatever the parsed count, isCanAdd ends false and the own grid is
						// redrawn; a non-numeric count is only logged.
						String times = auth.optString("a_societys_times1");
						try {
							if (Integer.parseInt(times) < 2
									&& Integer.parseInt(times) >= 0) {
								isCanAdd = false;
								if (mineAdapter != null) {
									mineAdapter.notifyDataSetChanged();
								}
							} else {
								isCanAdd = false;
								if (mineAdapter != null) {
									mineAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							LogUtils.e(tag, "学生次数异常");
						}

						String a_societys_scores = auth
								.optString("a_societys_scores");
						String a_societys_total_scores = auth
								.optString("a_societys_total_scores");
						if (isyear) {
							a_societys_scores = auth
									.optString("a_societys_scores");
							a_societys_total_scores = auth
									.optString("a_societys_total_scores");
						}
						// An empty value or the literal text null shows 0. Example:
						// a_societys_scores of 12 shows 本学年 :12, while null shows 本学年 :0; the
						// total follows the same rule.
						if (!TextUtils.isEmpty(a_societys_scores)) {
							tv_socore_current_year.setText("本学年 :"
									+ a_societys_scores);
							if (a_societys_scores.equals("null"))
								tv_socore_current_year.setText("本学年 :0");
						} else {
							tv_socore_current_year.setText("本学年 :0");
						}
						if (!TextUtils.isEmpty(a_societys_total_scores)
								&& !a_societys_total_scores.equals("null")) {
							tv_socore_sum.setText("总分 :"
									+ a_societys_total_scores);
						} else {
							tv_socore_sum.setText("总分 :0");
						}
						username.setText(auth.optString("a_realname"));
					} catch (JSONException e) {
						LogUtils.e(tag, "解析学分异常..");
					}

				}
				break;
			default:
				break;
			}
		}
	};
	ArrayList<Map<String, Object>> years = new ArrayList<Map<String, Object>>();
	String noTheamDate = "5";
	String nocreate = "4";
	String created = "3";
	String od_year = "2015";
	private GradeLLAdapter gradeLLAdapter;
	boolean isCanAdd = false;

	@Override
	protected void findViews() {
		// context must be set before send2web, because send2web shows the progress dialog with it.
		setContentView(R.layout.lay_stu_social_more);
		context = this;
		appl = Appl.getAppIns();
		inflater = getLayoutInflater();
		// stu_id seeds a_id for the first avatar load and queries; a score reply may replace it
		// later.
		a_id = getIntent().getStringExtra("stu_id");
		rlay_feedback = (RelativeLayout) findViewById(R.id.rlay_feedback);
		rlay_exit_login = (LinearLayout) findViewById(R.id.rlay_exit_login);
		include_main_feedback = (LinearLayout) findViewById(R.id.include_main_feedback);
		include_main_feedback.setVisibility(View.GONE);
		rlay_exit_login.setVisibility(View.GONE);
		// 年
		String year = getIntent().getStringExtra("year");

		isyear = getIntent().getBooleanExtra("isyear", false);
		// 传递过来历史数据
		stuJson = getIntent().getStringExtra("json");
		a_account = getIntent().getStringExtra("a_account");
		s_id = getIntent().getStringExtra("s_id");
		sort = getIntent().getStringExtra("sort");
		code = getIntent().getStringExtra("code");

		// A non-empty year extra overrides the default od_year before the activity query just
		// below. That query runs before the views are looked up. This works because replies,
		// including the 103 message getScore posts in isyear mode, are handled by the Handler on
		// this thread only after findViews returns.
		if (!TextUtils.isEmpty(year)) {
			od_year = year;
		}
		// 学生基本信息
		send2web(0, false);
		tv_updatepassword = (TextView) findViewById(R.id.tv_updatepassword);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_backfather.setText("学生活动详情");
		tv_updatepassword.setVisibility(View.GONE);
		rel_phone = (RelativeLayout) findViewById(R.id.rel_phone);
		tv_find = (TextView) findViewById(R.id.tv_find);
		username = (TextView) findViewById(R.id.username);
		tv_socore_current_year = (TextView) findViewById(R.id.tv_socore_current_year);
		tv_socore_sum = (TextView) findViewById(R.id.tv_socore_sum);
		tv_accout = (TextView) findViewById(R.id.tv_accout);
		user_icon = (ImageView) findViewById(R.id.user_icon);
		image_qcode = (ImageView) findViewById(R.id.imageView3);
		gv_stu_mine = (LazyGridView) findViewById(R.id.gv_stu_mine);
		gv_stu_group = (LazyGridView) findViewById(R.id.gv_stu_group);
		include_to_stu_socore = (LinearLayout) findViewById(R.id.include_to_stu_socore);
		content_view_grade = (LLFListView) findViewById(R.id.content_view_grade);
		exaim = getResources().getStringArray(R.array.et_examine);
		// A placeholder adapter exists before any reply, so init can call notifyDataSetChanged on
		// it without a null case.
		mineAdapter = new StuMineAdapter(new JSONArray());

		// Registered here and unregistered in onDestroy.
		receiver = new MyMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTIVITY_LIST);
		context.registerReceiver(receiver, filter);
		getScore();

	}

	@Override
	protected void init() {
		Appl.getAppIns().getPreferences().getString("loginFlag", "socail");
		// The avatar is requested with the intent's a_id; a score reply loads it again with the
		// server's a_id.
		String url = MoreUtilsC.getAvatar(a_id);
		UniversalImageLoadTool.disPlayMarix(url,
				new RotateImageViewAware(user_icon, url),
				R.drawable.image_default_heads);

		include_to_stu_socore.setVisibility(View.VISIBLE);
		String times = appl.getA_societys_times1();
		try {
			if (Integer.parseInt(times) < 2 && Integer.parseInt(times) >= 0) {
				isCanAdd = false;
				if (mineAdapter != null) {
					mineAdapter.notifyDataSetChanged();
				}
			} else {
				isCanAdd = false;
				if (mineAdapter != null) {
					mineAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			LogUtils.e(tag, "学生用户自次数异常.");
		}
		// ......get教师年级
		String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级",
				"8年级", "9年级", "高1", "高2", "高3" };
		// c_grade is a 1-based index into gradname. Example: grade 10 with title 2 gives 高1(2)班.
		// Zero, a non-number or a missing grade throws and is swallowed, leaving the label unset.
		// Values above 12 give only the class part.
		int int_c_grade = 0;
		String grade = "";
		try {
			String c_grade = appl.getC_grade();
			// 年级
			int_c_grade = Integer.parseInt(c_grade);
			grade = int_c_grade > gradname.length ? "" : gradname[int_c_grade
					- 1];
			grade += "(" + appl.getC_title() + ")班";
			tv_accout.setText(grade + "　　");
		} catch (Exception e) {
		}
		// The school title is appended after the grade even when the grade step failed.
		String s_title = appl.getS_title();
		if (s_title != null && !"".equals(s_title)) {
			tv_accout.append(s_title);
		}
		// Starts the year, score and activity chain.
		init(false);
	}

	/**
	 * Builds eight placeholder slots from the comma-separated s_examine_type. Example: 3,7 gives
	 * two slots tagged nocreate with types 3 and 7, and six slots with type 1000 tagged
	 * noTheamDate. Each slot has an empty JSONObject as detail, so its title and o_id read as
	 * empty strings.
	 */
	public void initMapDate() {
		String[] s_examine = (appl.getS_examine_type() != null) ? appl
				.getS_examine_type().split(",") : null;
		groupList.clear();
		for (int i = 0; i < 8; i++) {
			Map<String, Object> ac_Item = new HashMap<String, Object>();
			ac_Item.put("ac_detail", new JSONObject());
			if (s_examine != null && s_examine.length > i) {
				ac_Item.put("s_examine_type", s_examine[i]);
				ac_Item.put("order", nocreate);
			} else {
				ac_Item.put("s_examine_type", "1000");
				ac_Item.put("order", noTheamDate);
			}
			groupList.add(ac_Item);
		}
	}

	/**
	 * Reloads everything by asking for years; the flag does not change the path taken.
	 */
	public void init(boolean isAdd) {
		getYears();
	}

	/**
	 * 查询活动
	 * 
	 * @param flag
	 */
	public void send2web(int flag, boolean isadd) {
		// Every activity query also refreshes the score.
		getScore();
		Map<String, Object> partmers = new HashMap<String, Object>();
		// In isyear mode the student is identified by account, otherwise by stu_id with type 1.
		// args[s_id] goes only for account types 99 and 21, and args[stu_sort] only for 99. The
		// later puts write the same keys, so the map ends the same either way.
		if (isyear) {
			partmers.put("args[a_account]", a_account);
			if (Appl.getAppIns().getA_type().equals("99"))
				partmers.put("args[s_id]", s_id);
			else if (Appl.getAppIns().getA_type().equals("21")) {
				partmers.put("args[s_id]", s_id);
			}
			if (Appl.getAppIns().getA_type().equals("99")) {
				partmers.put("args[stu_sort]", sort);
			}
		} else {
			partmers.put("args[stu_id]", a_id);
			partmers.put("args[type]", "1");
		}
		partmers.put("args[a_id]", appl.getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		// od_year is sent only when non-empty, so an empty value leaves the year to the server.
		if (!TextUtils.isEmpty(od_year)) {
			partmers.put("args[od_year]", od_year);
		}

		if (Appl.getAppIns().getA_type().equals("99"))
			partmers.put("args[s_id]", s_id);
		else if (Appl.getAppIns().getA_type().equals("21")) {
			partmers.put("args[s_id]", s_id);
		}
		if (Appl.getAppIns().getA_type().equals("99")) {
			partmers.put("args[stu_sort]", sort);
		}
		partmers.put("args[hl_client]", "3");
		// The third argument matches the Handler codes, as getYears and getScore use it. The
		// normal path shows the dialog and passes 0, the case that parses the list. isadd passes 1
		// without a dialog.
		if (isyear) {
			if (isadd) {
				new RequestThread(handler, "OrderLog.orderList",
						1, partmers);
			} else {
				CustomProgressDialogUtils.showDialog(context);
				new RequestThread(handler, "OrderLog.orderList",
						0, partmers);
			}

		} else {
			if (isadd) {
				new RequestThread(handler, "OrderDetail.listsSociety",
						1, partmers);
			} else {
				CustomProgressDialogUtils.showDialog(context);
				new RequestThread(handler, "OrderDetail.listsSociety",
						0, partmers);
			}
		}

	}

	/** 学年 */
	public void getYears() {
		// These parameters are used only by the server request in the else branch.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", a_id);
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());

		// In isyear mode no request is made. A semester object holding od_year is posted to the
		// Handler as a 102 message, so the strip shows the passed year.
		if (isyear) {
			JSONObject object = new JSONObject();
			try {
				object.put("semester", od_year);
				Message message = new Message();
				message.obj = object.toString();
				message.what = 102;
				handler.sendMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			new RequestThread(handler, "School.getCurrentYear", 102, partmers);
		}

	}

	/** 学分 */
	public void getScore() {
		// For account type 99, args[a_sort] is replaced with the passed sort; types 99 and 21 also
		// add args[s_id].
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", a_id);
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[type]", "1");
		if (Appl.getAppIns().getA_type().equals("99")) {
			partmers.put("args[s_id]", s_id);
			partmers.put("args[a_sort]", sort);
		} else if (Appl.getAppIns().getA_type().equals("21")) {
			partmers.put("args[s_id]", s_id);
		}
		// In isyear mode the passed stuJson is replayed as a 103 message instead of calling
		// Auth.detail.
		if (isyear) {
			Message message = new Message();
			message.obj = stuJson;
			message.what = 103;
			handler.sendMessage(message);
		} else {
			new RequestThread(handler, "Auth.detail", REQUEST_SOCORE, partmers,
					false, true);
		}
	}

	@Override
	protected void setListeners() {
		rlay_exit_login.setOnClickListener(this);
		image_qcode.setOnClickListener(this);
		rlay_feedback.setOnClickListener(this);
		rel_phone.setOnClickListener(this);
		tv_updatepassword.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
		// 查看本人的活动
		gv_stu_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The last position is the add cell and opens StuCreateActivty; other cells open
			// CreateActivty.
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long position) {
				StuMineAdapter mineAdapter = (StuMineAdapter) adapter
						.getAdapter();
				// Example: with three own activities getCount is 4, so pos 3 opens the create
				// screen and pos 0 to 2 open details.
				if (mineAdapter.getCount() == pos + 1) {
					intent = new Intent(context, StuCreateActivty.class);
					startActivity(intent);
				} else {
					JSONObject itemDate = mineAdapter.getItem(pos);
					if (itemDate != null) {
						String o_title = itemDate.optString("o_title");
						String o_id = itemDate.optString("o_id");
						String ol_id = itemDate.optString("ol_id");
						String et_ptitle = itemDate.optString("et_ptitle");
						// For a past year, ol_id is sent as both od_id and o_id and et_ptitle as
						// the title, with flage, od_years and class_teacher set.
						if (isyear) {
							Intent intent = new Intent(context, CreateActivty.class);
							intent.putExtra("wangNianXiangQing", "往年详情");
							String od_id_o = itemDate.optString("ol_id");
							intent.putExtra("flage", true);
							intent.putExtra("od_years", od_year);

							intent.putExtra("isyear", isyear);
							intent.putExtra("od_id", od_id_o);
							intent.putExtra("city", code);
							intent.putExtra("o_id", ol_id);
							intent.putExtra("class_teacher", "1");
							intent.putExtra("o_title", et_ptitle);
							startActivity(intent);
						} else {
							// Current-year cells without an o_id do nothing. sort and city are
							// added only when s_id was passed.
							if (!TextUtils.isEmpty(o_id)) {
								Intent intent = new Intent(context,
										CreateActivty.class);
								intent.putExtra("o_id", o_id);
								intent.putExtra("o_title", o_title);
								intent.putExtra("isyear", isyear);
								if (!TextUtils.isEmpty(s_id)) {
									intent.putExtra("sort", sort);
									intent.putExtra("city", code);
								}
								startActivity(intent);
							}
						}
					}
				}
			}
		});

		// 查看分配的活动
		gv_stu_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long position) {
				StuMineGroupAdapter mineGroupAdapter = (StuMineGroupAdapter) adapter
						.getAdapter();
				// Placeholder rows hold an empty detail, so outside isyear mode their blank o_id
				// stops navigation below.
				JSONObject itemDate = mineGroupAdapter.getItem(pos);
				if (itemDate != null) {
					String o_title = itemDate.optString("o_title");
					String o_id = itemDate.optString("o_id");
					String ol_id = itemDate.optString("ol_id");
					String et_ptitle = itemDate.optString("et_ptitle");
					if (isyear) {
						Intent intent = new Intent(context, CreateActivty.class);
						intent.putExtra("wangNianXiangQing", "往年详情");
						String od_id_o = itemDate.optString("ol_id");
						intent.putExtra("flage", true);
						intent.putExtra("od_years", od_year);
						intent.putExtra("isyear", isyear);
						intent.putExtra("od_id", od_id_o);
						intent.putExtra("city", code);
						intent.putExtra("o_id", ol_id);
						intent.putExtra("class_teacher", "1");
						intent.putExtra("o_title", et_ptitle);
						startActivity(intent);
					} else {
						// Assigned cells also pass check=techer and s_id, and always send sort and
						// city.
						if (!TextUtils.isEmpty(o_id)) {
							Intent intent = new Intent(context, CreateActivty.class);
							intent.putExtra("o_id", o_id);
							intent.putExtra("check", "techer");
							intent.putExtra("s_id", s_id);
							intent.putExtra("isyear", isyear);
							intent.putExtra("city", code);
							intent.putExtra("sort", sort);
							intent.putExtra("o_title", o_title);
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	@Override
	protected void widgetClick(View v) {
		// Handles the clicks registered in setListeners, chosen by view id.
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;

		case R.id.imageView3:
			ToastUtils.showShort(context, "功能还未开放敬请期待...");
			break;
		case R.id.rl_feedback:/* 意见反馈 */
			ToastUtils.showShort(context, "意见反馈");
			intent = new Intent(context, FeedlistActivity.class);
			startActivity(intent);
			break;
		case R.id.rlay_feedback:/* 意见反馈 */
			intent = new Intent(context, FeedlistActivity.class);
			startActivity(intent);
			break;
		// Shows a confirm popup and dials only after the user confirms; ACTION_CALL needs the
		// CALL_PHONE permission.
		case R.id.rel_phone:/* 弹出框拨打电话 */
			PopupWindow ppwConfrim = PPWConfrim
					.getinstence()
					.getConfrimPopupWindowPhone(inflater,
							new Do_Confirm_Do() {

								@Override
								public void doConfirm(Object studArr) {
									intent = new Intent("android.intent.action.CALL",
											Uri.parse("tel:4000000000"));
									startActivity(intent);
								}
							}, getText(R.string.call_phone).toString());
			ppwConfrim.showAtLocation(rel_phone, Gravity.CENTER, 0, 0);
			break;
		// Opens the password page through an ACTION_VIEW intent; this view is hidden in findViews.
		case R.id.tv_updatepassword:/* 修改登录密码 */
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse(Appl.url("http://203.0.113.10:8080/am/portalManage/initModifyPwdAction.action"));
			intent.setData(content_url);
			startActivity(intent);
			break;
		// Login state is cleared before Guide opens, then this screen is closed.
		case R.id.rlay_exit_login:/* 退出登录 */
			exitLogin();
			intent = new Intent(context, Guide.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录置空全局变量
	 */
	private void exitLogin() {
		// commit writes synchronously, so the flags are stored before Guide starts; skey and auth
		// id are blanked in memory.
		SharedPreferences sp = Appl.getAppIns().getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("directlyLogin", false);
		editor.putString("loginFlag", "socail");
		editor.commit();
		appl.setSkey("");
		appl.setAuth_id("");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Own activities plus one trailing add cell; the add cell's content is visible only when
	 * isCanAdd is true.
	 */
	class StuMineAdapter extends BaseAdapter {
		private final int type_add = 0;
		private final int type_content = 1;
		private JSONArray jsonArray;
		/**
		 * Cached by getCount and read by getView to find the add cell, so it is valid only after
		 * getCount has run for the current data.
		 */
		int count = 0;

		public StuMineAdapter(JSONArray jsonArray) {
			// Sorted here by o_start_time, so the cell order follows start time whatever order the
			// caller passes.
			this.jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray,
					"o_start_time");

		}

		@Override
		public int getCount() {
			count = jsonArray.length() + 1;
			return count;
		}

		@Override
		public JSONObject getItem(int position) {
			// Positions past the data, such as the add cell, and unreadable entries give an empty
			// object, never null.
			try {
				if (position < jsonArray.length())
					return (JSONObject) jsonArray.get(position);
			} catch (JSONException e) {
			}
			return new JSONObject();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: with two activities, position 2 is the add type and positions 0 and 1 are
			// content.
			return position == jsonArray.length() ? type_add : type_content;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderAdd addHolder = null;
			ViewHolderContent contentHolder = null;
			// Recycling works because getViewTypeCount is 2: a convertView comes back only for its
			// own type, so its tag is the matching holder.
			int type = (position == count - 1) ? type_add : type_content;
			if (convertView == null) {
				switch (type) {
				case type_add:
					convertView = context.getLayoutInflater().inflate(
							R.layout.item_gv_add_mine, null);
					addHolder = new ViewHolderAdd(convertView);
					break;
				case type_content:
					convertView = context.getLayoutInflater().inflate(
							R.layout.item_gv_mine_detail, null);
					contentHolder = new ViewHolderContent(convertView);
					break;
				}
			} else {
				switch (type) {
				case type_add:
					addHolder = (ViewHolderAdd) convertView.getTag();
					break;
				case type_content:
					contentHolder = (ViewHolderContent) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case type_add:
				if (isCanAdd) {
					addHolder.llay_add.setVisibility(View.VISIBLE);
				} else {
					addHolder.llay_add.setVisibility(View.GONE);
				}
				break;
			case type_content:
				contentHolder.tv_title.setText(getItem(position).optString(
						"o_title"));
				String adding = getItem(position).optString("ac_ext");
				String o_complete_status = getItem(position).optString(
						"o_complete_status");
				// Status 6 checks all three progress boxes, 5 or 7 checks create and upload, and
				// anything else, including empty, checks only create.
				if ("6".equalsIgnoreCase(o_complete_status)) {
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(true);
					contentHolder.check_progress_verify.setChecked(true);
					/* 已审核 */
				} else if ("6".equalsIgnoreCase(o_complete_status)
						|| "5".equalsIgnoreCase(o_complete_status)
						|| "7".equalsIgnoreCase(o_complete_status)) {
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(true);
					contentHolder.check_progress_verify.setChecked(false);
					/* 审核中 */
				} else {
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(false);
					contentHolder.check_progress_verify.setChecked(false);
					/* 上传中 */
				}
				// A non-empty ac_ext means an uploaded photo, loaded from the path built from o_id
				// and ac_ext with a failure drawable. Otherwise the category et_pid picks a
				// bundled image. Example: et_pid 7 loads image_7, and values outside 1 to 32 set
				// no image.
				if (adding != null && !"".equals(adding)) {
					final String path = MoreUtils.getActPath(getItem(position)
							.optString("o_id"),
							getItem(position).optString("ac_ext"));
					UniversalImageLoadTool.disPlay(path,
							new RotateImageViewAware(
									contentHolder.iv_activity_photo, path),
							R.drawable.image_resource_fail);
				} else {
					String date = getItem(position).optString("et_pid");
					if (date != null && !"".equals(date)) {
						int at = Integer.parseInt(date);
						if (at > 0 && at <= 32) {
							contentHolder.iv_activity_photo
									.setImageDrawable(getResources().getDrawable(
											ResourceUtil.getDrawableId(
													context, "image_" + at)));
						}
					}
				}
				break;
			}
			return convertView;
		}

		/**
		 * Each holder stores itself as its view's tag, so recycled views skip findViewById.
		 */
		class ViewHolderAdd {
			public ViewHolderAdd(View convertView) {
				llay_add = (LinearLayout) convertView
						.findViewById(R.id.llay_add);
				convertView.setTag(this);
			}

			LinearLayout llay_add;
		}

		class ViewHolderContent {
			public ViewHolderContent(View convertView) {
				iv_activity_photo = (ImageView) convertView
						.findViewById(R.id.iv_activity_photo);
				check_progress_create = (CheckBox) convertView
						.findViewById(R.id.check_progress_create);
				check_progress_upload = (CheckBox) convertView
						.findViewById(R.id.check_progress_upload);
				check_progress_verify = (CheckBox) convertView
						.findViewById(R.id.check_progress_verify);
				tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(this);
			}

			ImageView iv_activity_photo;
			CheckBox check_progress_create;
			CheckBox check_progress_upload;
			CheckBox check_progress_verify;
			TextView tv_title;
		}

	}

	/** 自定义广播接收活动列表刷新通知 */
	private class MyMessageReceiver extends BroadcastReceiver {
		/**
		 * Only broadcasts that carry extras and the com.activitylist action reload the page; one
		 * with no extras is ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();

			if (null != bundle) {
				String action = intent.getAction();
				if (ACTIVITY_LIST.equals(action)) {
					init(false);
				}
			}
		}
	}

	/** item活动 */
	class StuMineGroupAdapter extends BaseAdapter {
		/**
		 * The same list object as the activity's groupList, so a handler reply that clears it
		 * changes this adapter's data too.
		 */
		private ArrayList<Map<String, Object>> groupList;

		public StuMineGroupAdapter(ArrayList<Map<String, Object>> groupList) {
			this.groupList = groupList;
		}

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns the raw detail; for placeholder rows it is an empty JSONObject.
			return (JSONObject) groupList.get(position).get("ac_detail");
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderContent contentHolder = null;
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.item_gv_mine_detail, null);
				contentHolder = new ViewHolderContent(convertView);
			} else {
				contentHolder = (ViewHolderContent) convertView.getTag();
			}
			Map<String, Object> ac_Item = groupList.get(position);
			// Rows are drawn by their order tag. noTheamDate shows a no-category icon and a hint
			// with the overlay hidden. nocreate shows the category icon, a grey hint and the
			// view_unenable overlay. created renders like an own activity in dark text.
			if (ac_Item.get("order").equals(noTheamDate)) {
				contentHolder.iv_activity_photo
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_no_school_exaxm));
				contentHolder.tv_title.setText("未添加分类,请等待添加...");
				contentHolder.tv_title.setTextColor(Color.parseColor("#A0A0A0"));
				contentHolder.view_unenable.setVisibility(View.GONE);
			} else if (ac_Item.get("order").equals(nocreate)) {
				try {
					// Category 1 to 32 selects image_N; other or unparsable values set no icon.
					int index = Integer.parseInt(ac_Item.get("s_examine_type")
							.toString());
					if (index > 0 && index <= 32) {
						contentHolder.iv_activity_photo
								.setImageDrawable(getResources().getDrawable(
										ResourceUtil.getDrawableId(context,
												"image_" + index)));
					}
				} catch (Exception e) {
				}
				contentHolder.tv_title.setTextColor(Color.parseColor("#B6B6B6"));
				contentHolder.tv_title.setText("教师还没有添加活动");
				contentHolder.view_unenable.setVisibility(View.VISIBLE);
			} else if (ac_Item.get("order").equals(created)) {
				contentHolder.view_unenable.setVisibility(View.GONE);
				contentHolder.tv_title.setText(getItem(position).optString(
						"o_title"));
				String adding = getItem(position).optString("ac_ext");
				String o_complete_status = getItem(position).optString(
						"o_complete_status");
				contentHolder.tv_title.setTextColor(Color.parseColor("#333333"));
				// Same status mapping as the own grid: 6 gives all three boxes, 5 or 7 gives two,
				// anything else only create.
				if ("6".equalsIgnoreCase(o_complete_status)) {
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(true);
					contentHolder.check_progress_verify.setChecked(true);
					/* 已审核 */
				} else if ("6".equalsIgnoreCase(o_complete_status)
						|| "5".equalsIgnoreCase(o_complete_status)
						|| "7".equalsIgnoreCase(o_complete_status)) {
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(true);
					contentHolder.check_progress_verify.setChecked(false);
					/* 审核中 */
				} else {
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(false);
					contentHolder.check_progress_verify.setChecked(false);
					/* 上传中 */
				}
				if (adding != null && !"".equals(adding)) {
					final String path = MoreUtils.getActPath(getItem(position)
							.optString("o_id"),
							getItem(position).optString("ac_ext"));
					UniversalImageLoadTool.disPlay(path,
							new RotateImageViewAware(
									contentHolder.iv_activity_photo, path),
							R.drawable.image_resource_fail);
				} else {
					String date = getItem(position).optString("et_pid");
					if (date != null && !"".equals(date)) {
						int at = Integer.parseInt(date);
						if (at > 0 && at <= 32) {
							contentHolder.iv_activity_photo
									.setImageDrawable(getResources().getDrawable(
											ResourceUtil.getDrawableId(
													context, "image_" + at)));
						}
					}
				}

			}
			return convertView;
		}

		class ViewHolderContent {
			ImageView iv_activity_photo;
			CheckBox check_progress_create;
			CheckBox check_progress_upload;
			CheckBox check_progress_verify;
			TextView tv_title;
			View view_unenable;

			public ViewHolderContent(View convertView) {
				view_unenable = convertView.findViewById(R.id.view_unenable);
				iv_activity_photo = (ImageView) convertView
						.findViewById(R.id.iv_activity_photo);
				check_progress_create = (CheckBox) convertView
						.findViewById(R.id.check_progress_create);
				check_progress_upload = (CheckBox) convertView
						.findViewById(R.id.check_progress_upload);
				check_progress_verify = (CheckBox) convertView
						.findViewById(R.id.check_progress_verify);
				tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(this);
			}

		}

	}

	/**
	 * Renders the year strip; the selection lives in the activity's gradeArr, indexed by row
	 * position.
	 */
	class GradeLLAdapter extends BaseAdapter {

		ArrayList<Map<String, Object>> years = null;
		private LayoutInflater inflater;
		private Resources resources;

		@Override
		public int getCount() {
			return (years == null) ? 0 : years.size();
		}

		@Override
		public Map<String, Object> getItem(int arg0) {
			return years.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Adds one false flag per year to gradeArr, then selects row 0 through setGradeBG.
		 */
		public GradeLLAdapter(ArrayList<Map<String, Object>> years,
				LayoutInflater inflater) {
			this.years = years;
			this.inflater = inflater;
			this.resources = inflater.getContext().getResources();
			if (years != null) {
				for (int i = 0; i < years.size(); i++) {
					gradeArr.add(false);
				}
				setGradeBG(0);
			} else {
				years = new ArrayList<Map<String, Object>>();
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gread_year, null);
				// The row's position and year map are fixed into its click listener when the view
				// is first inflated.
				holder = new ViewHolder(convertView, position, getItem(position));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rb_select_task.setText(getItem(position).get("yearKey").toString());
			// The selected row is red with white text, the others grey with dark text; with no
			// flags the layout's default colors stay.
			if (gradeArr.size() > 0) {
				if (gradeArr.get(position)) {
					holder.ll_content.setBackgroundColor(resources
							.getColor(R.color.red_d8));
					holder.rb_select_task
							.setTextColor(resources.getColor(R.color.white));
				} else {
					holder.ll_content.setBackgroundColor(resources
							.getColor(R.color.gray_cc));
					holder.rb_select_task
							.setTextColor(resources.getColor(R.color.black_22));
				}

			}

			return convertView;
		}

		class ViewHolder {
			TextView rb_select_task;
			LinearLayout ll_content;
			int position;

			public ViewHolder(View view, final int position, final Map<String, Object> date) {
				this.position = position;
				ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
				rb_select_task = (TextView) view.findViewById(R.id.rb_select_task);
				// Selecting a year updates gradeArr, sets od_year to that year's yearValue,
				// reloads activities and score, then calls bindLinearLayout on the strip.
				ll_content.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setGradeBG(position);
						od_year = date.get("yearValue").toString();
						send2web(0, false);
						content_view_grade.bindLinearLayout();
					}
				});
				view.setTag(this);
			}

			
		}
	}

	/**
	 * Selection flags for the year strip; true marks the chosen row.
	 */
	private ArrayList<Boolean> gradeArr = new ArrayList<Boolean>();

	/**
	 * Clears every flag and sets the one at index. It does nothing when the list is empty, and
	 * index must be below the size or set throws.
	 */
	public void setGradeBG(int index) {
		if (gradeArr.size() > 0) {
			for (int i = 0; i < gradeArr.size(); i++) {
				gradeArr.set(i, false);
			}
			gradeArr.set(index, true);
		}
	}

}
