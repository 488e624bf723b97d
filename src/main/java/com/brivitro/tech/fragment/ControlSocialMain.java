/*
 * Shows activity statistics for a region: school counts, student counts and participation totals.
 * Launch extras pick one of three modes: an aggregate "all" view summed from a JSON array, a city
 * view keyed by the sort value in the city JSON, or the default county view of the logged-in
 * account. findViews picks the mode and sends the first stats request. init asks for the current
 * school year, and that reply builds the year and grade radio buttons; each checked button then
 * sends a request chosen by mode and button text. Every request goes through RequestThread with a
 * what code, and the shared handler writes the reply into the same TextViews.
 */
package com.brivitro.tech.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.Guide;
import com.brivitro.object.R;
import com.brivitro.object.activity.EditPasswordActivity;
import com.brivitro.object.activity.FeedlistActivity;
import com.brivitro.object.activity.SchoolSocietyStat;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.PPWConfrim;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区县管理员界面
 */
public class ControlSocialMain extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Raw JSON from the "city" extra. If it or city_type is non-empty the screen is in city mode
	 * (see isCity), and findViews reads sort and code from it.
	 */
	private String cityJSON;
	private String city_type;
	/**
	 * code is forwarded to SchoolSocietyStat in city mode. grade holds the grade last chosen in
	 * the radio group, where "" means the whole school year.
	 */
	private String code, grade = "";
	/**
	 * Region sort taken from the city JSON. It is the a_sort of city requests and picks the
	 * matching entry in an ORDERLOG_CITY reply.
	 */
	private String sort;
	private RadioGroup rg_sociamain_time;
	private Intent intent;
	private TextView back_tohome;
	private TextView tv_password;
	private RelativeLayout rel_yjfk;
	private RelativeLayout rlay_sch_num, rlay_join_sch_num, rlay_student_total, rlay_total_person_num,
			rlay_order_detail_total, rlay_oder2_sign_total, rlay_mine_fill2, rlay_group_fill8,
			rlay_order_detail_pass_total2, rlay_order_detail_total1;
	/**
	 * Request codes passed to RequestThread and matched in the handler's switch; each code selects
	 * how the reply is parsed.
	 */
	public final int REQUEST_LISTS = 103;
	/**
	 * REQUEST_CITY is shared by current city stats and past county stats, so both replies are
	 * drawn by the same single-object branch.
	 */
	public final int REQUEST_CITY = 104, ORDERLOG_CITY = 105, ORDERLOG_ALLCITY = 106, REQUEST_ALLLISTS = 107;
	public final int SCHOOL_YEAR = 150;

	private RelativeLayout rel_9;
	private RelativeLayout rlay_addrass;
	private ImageView image_7;
	/** 退出登录按钮 */
	private TextView tv_make_appointment;
	private Appl appl;
	/**
	 * A non-empty all turns on aggregate mode; allobject is the JSON array whose entries addAll
	 * sums.
	 */
	private String all, allobject;

	/**
	 * 让PPW获得焦点的父控件
	 */
	private View parentView;
	/**
	 * 弹出PPW的上下文
	 */
	private Activity context;
	/**
	 * 布局加载器
	 */
	private LayoutInflater inflater;
	private TextView username, tv_accout;
	private TextView tv_school;
	private TextView tv_head;
	/**
	 * Read once from Appl when the activity is built; setReaioButton reads its own local copy
	 * instead.
	 */
	String grade_list = Appl.getAppIns().getGrade_list();
	private TextView tv_addrass, tv_sch_num, tv_join_sch_num, tv_student_total, tv_join_student_total,
			tv_total_person_num, tv_order_detail_total, tv_oder2_sign_total, tv_detail_pass_total1, tv_group_fill8,
			tv_mine_fill2, tv_student_totals, tv_order_detail_total2, tv_order_detail_pass_total2,
			tv_order_detail_total1, tv_addrass_label;
	/**
	 * Passed unchanged to SchoolSocietyStat when a school row is opened.
	 */
	private boolean isyear;
	/**
	 * When non-empty, the radio group offers the current year plus one button per grade; otherwise
	 * it offers past year ranges.
	 */
	private String thisyear;
	private HorizontalScrollView hor_sv;

	@Override
	protected void findViews() {
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.lay_control_main);
		context = this;
		appl = Appl.getAppIns();
		inflater = getLayoutInflater();
		tv_password = (TextView) findViewById(R.id.tv_password);
		rel_yjfk = (RelativeLayout) findViewById(R.id.rel_yjfk);
		rlay_addrass = (RelativeLayout) findViewById(R.id.rlay_addrass);
		rlay_sch_num = (RelativeLayout) findViewById(R.id.rlay_sch_num);
		tv_addrass_label = (TextView) findViewById(R.id.tv_addrass_label);
		rlay_join_sch_num = (RelativeLayout) findViewById(R.id.rlay_join_sch_num);
		rlay_student_total = (RelativeLayout) findViewById(R.id.rlay_student_total);
		rlay_total_person_num = (RelativeLayout) findViewById(R.id.rlay_total_person_num);
		rlay_order_detail_total = (RelativeLayout) findViewById(R.id.rlay_order_detail_total);
		rlay_oder2_sign_total = (RelativeLayout) findViewById(R.id.rlay_oder2_sign_total);
		rlay_mine_fill2 = (RelativeLayout) findViewById(R.id.rlay_mine_fill2);
		rlay_group_fill8 = (RelativeLayout) findViewById(R.id.rlay_group_fill8);
		rlay_order_detail_pass_total2 = (RelativeLayout) findViewById(R.id.rlay_order_detail_pass_total2);
		rlay_order_detail_total1 = (RelativeLayout) findViewById(R.id.rlay_order_detail_total1);

		tv_addrass = (TextView) findViewById(R.id.tv_addrass);
		tv_sch_num = (TextView) findViewById(R.id.tv_sch_num);// 学校总数
		tv_join_sch_num = (TextView) findViewById(R.id.tv_join_sch_num); // 参与学校数
		tv_student_total = (TextView) findViewById(R.id.tv_student_total); // 学生总数
		tv_join_student_total = (TextView) findViewById(R.id.tv_join_student_total);// 参与学生数
		tv_total_person_num = (TextView) findViewById(R.id.tv_total_person_num);// 活动总人次
		tv_order_detail_total = (TextView) findViewById(R.id.tv_order_detail_total);// 个人选课总数
		tv_oder2_sign_total = (TextView) findViewById(R.id.tv_oder2_sign_total);
		tv_detail_pass_total1 = (TextView) findViewById(R.id.tv_detail_pass_total1);
		tv_group_fill8 = (TextView) findViewById(R.id.tv_group_fill8);// 团体满8次
		tv_mine_fill2 = (TextView) findViewById(R.id.tv_mine_fill2);// 个人满2次
		tv_student_totals = (TextView) findViewById(R.id.tv_student_totals);
		tv_order_detail_total2 = (TextView) findViewById(R.id.tv_order_detail_total2);
		tv_order_detail_pass_total2 = (TextView) findViewById(R.id.tv_order_detail_pass_total2);
		tv_order_detail_total1 = (TextView) findViewById(R.id.tv_order_detail_total1);
		rg_sociamain_time = (RadioGroup) findViewById(R.id.rg_sociamain_time);
		rel_9 = (RelativeLayout) findViewById(R.id.rel_9);
		tv_make_appointment = (TextView) findViewById(R.id.tv_make_appointment);
		back_tohome = (TextView) findViewById(R.id.back_tohome);
		image_7 = (ImageView) findViewById(R.id.image_7);
		username = (TextView) findViewById(R.id.username);
		tv_accout = (TextView) findViewById(R.id.tv_accout);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_head = (TextView) findViewById(R.id.tv_head);
		// Launch extras decide the mode. "all" is checked first, so aggregate totals from
		// allobject are drawn at once without a request.
		Intent intent = getIntent();
		isyear = intent.getBooleanExtra("isyear", false);
		cityJSON = intent.getStringExtra("city");
		city_type = intent.getStringExtra("city_type");
		all = intent.getStringExtra("all");
		allobject = intent.getStringExtra("allobject");
		if (!TextUtils.isEmpty(all)) {
			addAll(allobject);
		}
		// With neither city extra, the screen is the county view of the logged-in account and asks
		// for its stats with grade "" (whole year). Otherwise the city JSON supplies sort and
		// code, and the city request is sent with that sort.
		if (TextUtils.isEmpty(city_type) && TextUtils.isEmpty(cityJSON)) {
			getCount("");
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(cityJSON);
				sort = jsonObject.optString("sort");
				code = jsonObject.optString("code");
				getCityManage(sort, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void init() {
		// The reply to this request arrives on the handler, sets year and builds the radio
		// buttons, which then drive later stats requests.
		getYears();
		username.setText(appl.getAuth_name());
		// Full-width spaces pad the account name on the right.
		tv_accout.setText(appl.getUsername() + "　　　");
		// setReaioButton reads thisyear when the SCHOOL_YEAR reply is handled and uses it to
		// choose grade buttons or year-range buttons.
		thisyear = getIntent().getStringExtra("thisyear");
		String s_title = appl.getS_title();
		// City and aggregate modes hide the password entry and turn the header into a back button
		// ("返回"), whose click finishes this activity.
		if (isCity()) {
			tv_password.setVisibility(View.GONE);
			tv_head.setText("返回");
		}
		if (!TextUtils.isEmpty(all)) {
			tv_password.setVisibility(View.GONE);
			tv_head.setText("返回");
		}
		if (s_title == null || "".equals(s_title)) {

		} else {
			// append keeps whatever text the layout already gives tv_school as a prefix.
			tv_school.append(s_title);
		}
		// 返回
		tv_head.setOnClickListener(ControlSocialMain.this);
	}

	/**
	 * Asks School.getCurrentYear for the account, with hl_client fixed at 3. The SCHOOL_YEAR reply
	 * sets year and calls setReaioButton.
	 */
	public void getYears() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[hl_client]", 3);
		new RequestThread(handler, "School.getCurrentYear", SCHOOL_YEAR, partmers);
	}

	/**
	 * Builds the radio buttons. With thisyear set, it adds "本学年" and then "<n>年级" for each
	 * comma-separated entry of grade_list, so "7,8,9" gives 本学年, 7年级, 8年级, 9年级. Without thisyear
	 * it adds past ranges: two grade entries give one range, three give two, and any other count
	 * gives none.
	 */
	public void setReaioButton(final int year) {
		LinkedList<String> listYear = new LinkedList<String>();
		String grade_list = Appl.getAppIns().getGrade_list();
		String year1 = Appl.getAppIns().getYear();
		if (!TextUtils.isEmpty(thisyear)) {
			if (!TextUtils.isEmpty(grade_list)) {
				String[] gradeNum = grade_list.split("[,]");
				listYear.add("本学年");
				for (int i = 0; i < gradeNum.length; i++) {
					listYear.addLast(gradeNum[i] + "年级");
				}
			}
		} else {
			if (TextUtils.isEmpty(grade_list)) {
			} else {
				String[] split = grade_list.split("[,]");
				if (split.length == 2) {
					// The subtraction runs before the string concatenation. With getYear() "2017"
					// and year 2017 this gives "2016~2017", and the next branch adds "2015~2016".
					// onCheckedChanged later matches the first four characters against year-1 and
					// year-2.
					listYear.addLast(Integer.parseInt(year1) - 1 + "~" + year);
				} else if (split.length == 3) {
					listYear.addLast(Integer.parseInt(year1) - 1 + "~" + year);
					listYear.addLast(Integer.parseInt(year1) - 2 + "~" + (year - 1));
				}
			}
		}
		// Each button gets weight 1, so the buttons share the row width evenly.
		for (int i = 0; i < listYear.size(); i++) {
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT, 1);
			RadioButton radioButton = new RadioButton(this);
			radioButton.setText(listYear.get(i));
			radioButton.setTextColor(Color.BLACK);
			radioButton.setBackgroundResource(R.drawable.isopen_grade_switch);
			radioButton.setTextColor(Color.BLACK);
			radioButton.setButtonDrawable(android.R.color.transparent);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setTextSize(15);
			radioButton.setPadding(40, 15, 40, 15);
			radioButton.setLayoutParams(layoutParams);
			rg_sociamain_time.addView(radioButton);
			// Checking the first button raises onCheckedChanged if the listener is already set,
			// and that loads the stats for this default selection.
			if (i == 0) {
				rg_sociamain_time.check(radioButton.getId());
			}
		}
	}

	/**
	 * 获取统计情况
	 */
	public void getCount(String c_grade) {
		// Current county stats for the account's own sort, replied under REQUEST_LISTS; a grade of
		// "" means the whole year.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[grade]", c_grade);
		new RequestThread(handler, "SocietyStat.county", REQUEST_LISTS, partmers);

	}

	/**
	 * 市区获取统计情况
	 */
	public void getCityManage(String a_sort, String c_grade) {
		// Same SocietyStat.county call as getCount, but with the city's sort instead of the
		// account's and under REQUEST_CITY; the handler treats both codes the same way.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", a_sort);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[grade]", c_grade);
		new RequestThread(handler, "SocietyStat.county", REQUEST_CITY, partmers);

	}

	public void getOldCityManage(String a_sort) {
		// Past-year stats for a city from OrderLog.total, with od_year taken from years, which
		// onCheckedChanged sets first. The reply is an array with one entry per region, filtered
		// by sort in the handler.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", a_sort);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[od_year]", years);
		new RequestThread(handler, "OrderLog.total", ORDERLOG_CITY, partmers);

	}

	public void getAllOldCityManage(String a_sort, String c_grade) {
		// Aggregate past-year totals with a grade filter; the reply goes to addAll under
		// ORDERLOG_ALLCITY.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", a_sort);
		partmers.put("args[grade]", c_grade);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[od_year]", years);
		new RequestThread(handler, "OrderLog.total", ORDERLOG_ALLCITY, partmers);

	}

	public void getAllCount(String c_grade) {
		// Aggregate current stats from SocietyStat.total with no sort; the reply is an array that
		// addAll sums.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[grade]", c_grade);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		new RequestThread(handler, "SocietyStat.total", REQUEST_ALLLISTS, partmers);

	}

	public void getOldQuManage() {
		// Past-year county stats from OrderLog.county, sent under REQUEST_CITY so the handler's
		// single-object branch draws them.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[od_year]", years);
		new RequestThread(handler, "OrderLog.county", REQUEST_CITY, partmers);
	}

	@Override
	protected void setListeners() {
		rel_9.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		rel_yjfk.setOnClickListener(this);
		back_tohome.setOnClickListener(this);
		rlay_addrass.setOnClickListener(this);
		// These two rows open the per-school list, so they are wired only outside aggregate mode.
		if (TextUtils.isEmpty(all)) {
			rlay_sch_num.setOnClickListener(this);
			rlay_join_sch_num.setOnClickListener(this);
		}
		// These rows have no case in widgetClick and fall through to default.
		rlay_student_total.setOnClickListener(this);
		rlay_total_person_num.setOnClickListener(this);
		rlay_order_detail_total.setOnClickListener(this);
		rlay_oder2_sign_total.setOnClickListener(this);
		rlay_mine_fill2.setOnClickListener(this);
		rlay_group_fill8.setOnClickListener(this);
		tv_make_appointment.setOnClickListener(this);
		// Without this listener, the year and grade buttons would send no requests.
		rg_sociamain_time.setOnCheckedChangeListener(this);
	}

	/**
	 * 退出登录
	 */
	private void exitLogin() {
		// Writes directlyLogin false and loginFlag with commit, which writes synchronously. It
		// then blanks the teacher type, skey and auth id on the shared Appl.
		SharedPreferences sp = Appl.getAppIns().getPreferences();
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("directlyLogin", false);
		edit.putString("loginFlag", "socail");
		// 保存记录
		edit.commit();
		appl.setTeacher_type("");
		appl.setSkey("");
		appl.setAuth_id("");
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_make_appointment:
			// Logout clears the stored login state, opens Guide and removes this activity through
			// AppManager.
			exitLogin();
			intent = new Intent(context, Guide.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.tv_head:
			finish();
			break;
		case R.id.rel_9: {
			// Shows a confirm popup; only on confirm does ACTION_CALL dial the number in the tel:
			// URI.
			PopupWindow ppwConfrim = PPWConfrim.getinstence().getConfrimPopupWindowPhone(inflater,
					new Do_Confirm_Do() {

						@Override
						public void doConfirm(Object studArr) {
							intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
							startActivity(intent);
						}

					}, getText(R.string.call_phone).toString());

			ppwConfrim.showAtLocation(rel_9, Gravity.CENTER, 0, 0);
		}
			break;
		case R.id.back_tohome:
			finish();
			break;
		case R.id.tv_password:
			intent = new Intent(this, EditPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.rel_yjfk:// 建议反馈
			intent = new Intent(context, FeedlistActivity.class);
			startActivity(intent);
			break;
		case R.id.rlay_sch_num:
			// In city mode sort and code narrow the school list to that city. od_year is years as
			// text, which is "0" until a past-year button has been checked.
			intent = new Intent(context, SchoolSocietyStat.class);
			if (isCity()) {
				intent.putExtra("sort", sort);
				intent.putExtra("code", code);
			}
			intent.putExtra("od_year", years + "");
			intent.putExtra("isyear", isyear);
			startActivity(intent);
			break;
		case R.id.rlay_join_sch_num:
			intent = new Intent(context, SchoolSocietyStat.class);
			if (isCity()) {
				intent.putExtra("sort", sort);
				intent.putExtra("code", code);
			}
			intent.putExtra("od_year", years + "");
			intent.putExtra("isyear", isyear);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Year taken from the semester in the SCHOOL_YEAR reply; it stays 0 if semester is empty.
	 * Past-year buttons are matched against year-1 and year-2.
	 */
	private int year;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Dispatches on the button text. The current-year and grade buttons ask for current stats
		// with grade "", "7", "8" or "9". Past-range buttons set years and ask for order-log
		// stats. City mode wins over county, and aggregate mode sends its own request as well, so
		// city plus all sends two requests.
		RadioButton radioButton = (RadioButton) findViewById(checkedId);
		String buttonText = radioButton.getText().toString();
		String substring = "";
		// Only texts longer than four characters yield a prefix: "2016~2017" gives "2016", while
		// "7年级" and "本学年" leave "". The non-empty checks below keep "" from matching.
		if (buttonText.length() > 4) {
			substring = buttonText.substring(0, 4);
		}
		if (buttonText.equals("本学年")) {
			rlay_sch_num.setClickable(true);
			rlay_join_sch_num.setClickable(true);
			grade = "";
			if (isCity()) {
				getCityManage(sort, grade);
			} else if (TextUtils.isEmpty(all)) {
				getCount(grade);
			}
			if (!TextUtils.isEmpty(all)) {
				getAllCount(grade);
			}
		} else if (buttonText.equals("7年级")) {
			rlay_sch_num.setClickable(true);
			rlay_join_sch_num.setClickable(true);
			grade = "7";
			if (isCity()) {
				getCityManage(sort, grade);
			} else if (TextUtils.isEmpty(all)) {
				getCount(grade);
			}
			if (!TextUtils.isEmpty(all)) {
				getAllCount(grade);
			}
		} else if (buttonText.equals("8年级")) {
			rlay_sch_num.setClickable(true);
			rlay_join_sch_num.setClickable(true);
			grade = "8";
			if (isCity()) {
				getCityManage(sort, grade);
			} else if (TextUtils.isEmpty(all)) {
				getCount(grade);
			}
			if (!TextUtils.isEmpty(all)) {
				getAllCount(grade);
			}
		} else if (buttonText.equals("9年级")) {
			rlay_sch_num.setClickable(true);
			rlay_join_sch_num.setClickable(true);
			grade = "9";
			if (isCity()) {
				getCityManage(sort, grade);
			} else if (TextUtils.isEmpty(all)) {
				getCount(grade);
			}
			if (!TextUtils.isEmpty(all)) {
				getAllCount(grade);
			}
		} else if (substring.equals((year - 1) + "") && !TextUtils.isEmpty(substring)) {
			// years must be set before the request, because getOldCityManage, getOldQuManage and
			// getAllOldCityManage all send it as od_year.
			years = year - 1;
			grade = "";
			if (isCity()) {
				getOldCityManage(sort);
			} else if (TextUtils.isEmpty(all)) {
				getOldQuManage();
			}
			if (!TextUtils.isEmpty(all)) {
				// Aggregate mode passes "1" as a_sort.
				getAllOldCityManage("1", grade);
			}
		} else if (substring.equals((year - 2) + "") && !TextUtils.isEmpty(substring)) {
			years = year - 2;
			grade = "";
			if (isCity()) {
				getOldCityManage(sort);
			} else if (TextUtils.isEmpty(all)) {
				getOldQuManage();
			}
			if (!TextUtils.isEmpty(all)) {
				getAllOldCityManage("1", grade);
			}
		}

	}

	/** 全部统计数据Json */
	public void addAll(String allobject) {
		// Works only in aggregate mode, when the field all is non-empty; replies the handler
		// routes here are ignored otherwise.
		if (TextUtils.isEmpty(all) || TextUtils.isEmpty(allobject)) {
		} else {
			try {
				// The counters are reset so each call shows only this array instead of adding to
				// earlier totals.
				schoolTotal = 0;
				hasSchoolTotal = 0;
				studentTotal = 0;
				choosedTotal = 0;
				orderDetailTotal = 0;
				orderDetailPassTotal2 = 0;
				orderDetailTotal2 = 0;
				orderTotal2 = 0;
				orderDetailTotal1 = 0;
				orderDetailPassTotal1 = 0;
				studentTotal1 = 0;
				studentTotal2 = 0;
				studentTotals = 0;
				JSONArray allJson = new JSONArray(allobject);
				// Sums each key over all entries; for example, two entries with schoolTotal "3"
				// and "5" give 8. Values arrive as strings and are parsed with Integer.parseInt.
				for (int i = 0; i < allJson.length(); i++) {
					JSONObject jsonObject = (JSONObject) allJson.opt(i);
					schoolTotal = schoolTotal + Integer.parseInt(jsonObject.optString("schoolTotal"));
					hasSchoolTotal = hasSchoolTotal + Integer.parseInt(jsonObject.optString("hasSchoolTotal"));
					studentTotal = studentTotal + Integer.parseInt(jsonObject.optString("studentTotal"));
					choosedTotal = choosedTotal + Integer.parseInt(jsonObject.optString("choosedTotal"));
					orderDetailTotal = orderDetailTotal + Integer.parseInt(jsonObject.optString("orderDetailTotal"));
					orderDetailPassTotal2 = orderDetailPassTotal2
							+ Integer.parseInt(jsonObject.optString("orderDetailPassTotal2"));
					orderDetailTotal2 = orderDetailTotal2 + Integer.parseInt(jsonObject.optString("orderDetailTotal2"));
					orderTotal2 = orderTotal2 + Integer.parseInt(jsonObject.optString("orderTotal2"));
					orderDetailTotal1 = orderDetailTotal1 + Integer.parseInt(jsonObject.optString("orderDetailTotal1"));
					orderDetailPassTotal1 = orderDetailPassTotal1
							+ Integer.parseInt(jsonObject.optString("orderDetailPassTotal1"));
					studentTotal1 = studentTotal1 + Integer.parseInt(jsonObject.optString("studentTotal1"));
					studentTotal2 = studentTotal2 + Integer.parseInt(jsonObject.optString("studentTotal2"));
					studentTotals = studentTotals + Integer.parseInt(jsonObject.optString("studentTotals"));
				}
				// The region label reads "全部" (all) because the figures cover every entry.
				tv_addrass.setText("全部");
				tv_sch_num.setText("学校总数:" + schoolTotal);
				tv_join_sch_num.setText("参与学校数:" + hasSchoolTotal);
				tv_student_total.setText("学生总数:" + studentTotal);
				tv_join_student_total.setText("参与学生数:" + choosedTotal);
				tv_total_person_num.setText("活动总人次:" + orderDetailTotal);
				tv_order_detail_total.setText("个人选课总数:" + orderDetailTotal1);
				tv_detail_pass_total1.setText("人次:" + orderDetailPassTotal1);
				tv_order_detail_total2.setText(orderDetailTotal2 + "");
				tv_oder2_sign_total.setText(orderDetailPassTotal2 + "");
				tv_order_detail_pass_total2.setText("人次:" + orderTotal2);
				tv_order_detail_total1.setText("自主活动人次:" + orderDetailTotal1);
				tv_mine_fill2.setText("个人满2次:" + studentTotal1);
				tv_group_fill8.setText("团体满8次:" + studentTotal2);
				tv_student_totals.setText("总次数满10次:" + studentTotals);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Running sums filled by addAll. They are fields, but they are reset at the start of every
	 * call.
	 */
	int schoolTotal = 0, hasSchoolTotal = 0, studentTotal = 0, choosedTotal = 0, orderDetailTotal = 0,
			orderDetailPassTotal2 = 0, orderDetailTotal2 = 0, orderTotal2 = 0, orderDetailTotal1 = 0,
			orderDetailPassTotal1 = 0, studentTotal1 = 0, studentTotal2 = 0, studentTotals = 0;
	/**
	 * od_year sent with past-year requests. onCheckedChanged sets it, and it stays 0 until a past
	 * year is chosen.
	 */
	private int years;

	/**
	 * 处理请求返回的消息
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply arrives as a JSON string in msg.obj, and msg.what holds the request
			// code.
			String strJson = (String) msg.obj;
			JSONObject totalDate = null;
			switch (msg.what) {
			case REQUEST_LISTS:
			case REQUEST_CITY:
				CustomProgressDialogUtils.dismissDialog(context);
				// When checkJson returns true the branch returns at once, skipping rendering and
				// the code after the switch.
				if (CheckJsonDate.checkJson(context, strJson)) {
					return;
				}
				try {
					totalDate = new JSONObject(strJson);
					String region = totalDate.optString("region");
					// optString yields "" for missing keys, so an absent count shows as empty text
					// after its label.
					tv_addrass.setText(region);
					String schoolTotal = totalDate.optString("schoolTotal");
					tv_sch_num.setText("学校总数:" + schoolTotal);
					String hasSchoolTotal = totalDate.optString("hasSchoolTotal");
					tv_join_sch_num.setText("参与学校数:" + hasSchoolTotal);
					String studentTotal = totalDate.optString("studentTotal");
					tv_student_total.setText("学生总数:" + studentTotal);
					String choosedTotal = totalDate.optString("choosedTotal");
					tv_join_student_total.setText("参与学生数:" + choosedTotal);
					String orderDetailTotal = totalDate.optString("orderDetailTotal");
					tv_total_person_num.setText("活动总人次:" + orderDetailTotal);
					String orderDetailTotal1 = totalDate.optString("orderDetailTotal1");
					tv_order_detail_total.setText("个人选课总数:" + orderDetailTotal1);
					String orderDetailPassTotal1 = totalDate.optString("orderDetailPassTotal1");
					tv_detail_pass_total1.setText("人次:" + orderDetailPassTotal1);
					String orderDetailTotal2 = totalDate.optString("orderDetailTotal2");
					tv_order_detail_total2.setText(orderDetailTotal2 + "");
					String orderDetailPassTotal2 = totalDate.optString("orderDetailPassTotal2");
					tv_oder2_sign_total.setText(orderDetailPassTotal2 + "");
					String orderTotal2 = totalDate.optString("orderTotal2");
					tv_order_detail_pass_total2.setText("人次:" + orderTotal2);
					tv_order_detail_total1.setText("自主活动人次:" + orderDetailTotal1);
					String studentTotal1 = totalDate.optString("studentTotal1");
					tv_mine_fill2.setText("个人满2次:" + studentTotal1);
					String studentTotal2 = totalDate.optString("studentTotal2");
					tv_group_fill8.setText("团体满8次:" + studentTotal2);
					String studentTotals = totalDate.optString("studentTotals");
					tv_student_totals.setText("总次数满10次:" + studentTotals);
				} catch (JSONException e) {
					LogUtils.e(tag, "区县统计数据解析异常..");
				}
				break;
			case ORDERLOG_CITY:
				try {
					JSONArray jsonArray2 = new JSONArray(strJson);
					JSONObject jsonObject = null;
					// Keeps the last entry whose sort equals this screen's sort.
					for (int i = 0; i < jsonArray2.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray2.opt(i);
						String sortarr = jsonObject2.optString("sort");
						if (sortarr.equals(sort)) {
							jsonObject = jsonObject2;
						}
					}
					String region = jsonObject.optString("region");
					tv_addrass.setText(region);
					String schoolTotal = jsonObject.optString("schoolTotal");
					tv_sch_num.setText("学校总数:" + schoolTotal);
					String hasSchoolTotal = jsonObject.optString("hasSchoolTotal");
					tv_join_sch_num.setText("参与学校数:" + hasSchoolTotal);
					String studentTotal = jsonObject.optString("studentTotal");
					tv_student_total.setText("学生总数:" + studentTotal);
					String choosedTotal = jsonObject.optString("choosedTotal");
					tv_join_student_total.setText("参与学生数:" + choosedTotal);
					String orderDetailTotal = jsonObject.optString("orderDetailTotal");
					tv_total_person_num.setText("活动总人次:" + orderDetailTotal);
					String orderDetailTotal1 = jsonObject.optString("orderDetailTotal1");
					tv_order_detail_total.setText("个人选课总数:" + orderDetailTotal1);
					String orderDetailPassTotal1 = jsonObject.optString("orderDetailPassTotal1");
					tv_detail_pass_total1.setText("人次:" + orderDetailPassTotal1);
					String orderDetailTotal2 = jsonObject.optString("orderDetailTotal2");
					tv_order_detail_total2.setText(orderDetailTotal2 + "");
					String orderDetailPassTotal2 = jsonObject.optString("orderDetailPassTotal2");
					tv_oder2_sign_total.setText(orderDetailPassTotal2 + "");
					String orderTotal2 = jsonObject.optString("orderTotal2");
					tv_order_detail_pass_total2.setText("人次:" + orderTotal2);
					tv_order_detail_total1.setText("自主活动人次:" + orderDetailTotal1);
					String studentTotal1 = jsonObject.optString("studentTotal1");
					tv_mine_fill2.setText("个人满2次:" + studentTotal1);
					String studentTotal2 = jsonObject.optString("studentTotal2");
					tv_group_fill8.setText("团体满8次:" + studentTotal2);
					String studentTotals = jsonObject.optString("studentTotals");
					tv_student_totals.setText("总次数满10次:" + studentTotals);
					CustomProgressDialogUtils.dismissDialog(context);
				} catch (JSONException e) {
					LogUtils.e(tag, "市级统计数据解析异常..");
				}

				break;
			case ORDERLOG_ALLCITY: {
				// Aggregate replies are arrays, so they are summed in addAll.
				addAll(strJson);
				CustomProgressDialogUtils.dismissDialog(context);
			}
				break;
			case REQUEST_ALLLISTS: {
				addAll(strJson);
				CustomProgressDialogUtils.dismissDialog(context);
			}
				break;
			case SCHOOL_YEAR:
				try {
					JSONObject jsonObject3 = new JSONObject(strJson);
					String semester = jsonObject3.optString("semester");
					if (!TextUtils.isEmpty(semester)) {
						// The first four characters of semester are taken as the year; a semester
						// starting with "2017" gives 2017.
						String substring = semester.substring(0, 4);
						year = Integer.parseInt(substring);
					}
					// Called even when semester is empty; year then keeps its previous value, 0 at
					// first.
					setReaioButton(year);
				} catch (JSONException e) {
					LogUtils.e("获取往年列表失败", "获取往年列表失败");
				}
				break;
			default:
				break;
			}
			// Runs after every branch except the early return, so the progress dialog also closes
			// after a parse failure.
			CustomProgressDialogUtils.dismissDialog(context);
			String a_type = Appl.getAppIns().getA_type();
			// Accounts whose a_type is "21" do not see the region label.
			if (a_type.equals("21")) {
				tv_addrass_label.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * @return 是否以市级身份查看
	 */
	public boolean isCity() {
		// City mode holds when either city extra is non-empty. onCheckedChanged and widgetClick
		// check it before aggregate mode.
		return !TextUtils.isEmpty(city_type) || !TextUtils.isEmpty(cityJSON);
	}
}
