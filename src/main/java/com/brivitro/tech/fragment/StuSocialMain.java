/*
 * Shows a student's social-practice home screen: avatar, class label, practice scores, a year
 * selector, a grid of the student's own activities, and a grid of teacher-assigned activity
 * categories. Loading is a chain of server requests whose replies all arrive on one Handler, keyed
 * by Message.what. The current-year reply builds the year selector and then requests scores and
 * the current-year activity list. Picking an earlier year requests that year's order log instead.
 * Each activity reply rebuilds the shared groupList of category slots and replaces both grid
 * adapters, while flage records whether past-year data is showing. A broadcast on ACTIVITY_LIST
 * reruns the load, and logging out clears stored login state before returning to Guide.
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
import android.view.KeyEvent;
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
 * findViews builds views and registers the receiver, init fills user details and starts loading,
 * setListeners wires the clicks that widgetClick handles, and the inner adapters render the three
 * lists from fields this activity owns.
 */
public class StuSocialMain extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlay_feedback;

	protected TextView tv_backfather;

	private RelativeLayout rel_phone;

	// 适配器
	private StuMineAdapter mineAdapter;
	// 主界面的数据
	private ArrayList<Map<String, Object>> groupList = new ArrayList<>();

	private TextView tv_find;

	private TextView username;

	private TextView tv_socore_current_year;

	private TextView tv_socore_sum;

	/**
	 * Application singleton holding the signed-in user's profile fields (id, grade, class, examine
	 * types) read throughout this screen.
	 */
	private Appl appl;

	private TextView tv_accout;

	private ImageView user_icon;

	private Activity context;
	/**
	 * Broadcast action; a broadcast with this action and at least one extra makes this screen
	 * reload through init(false).
	 */
	public static final String ACTIVITY_LIST = "com.activitylist";

	private ImageView image_qcode;

	private LinearLayout include_to_stu_socore;

	private Intent intent;

	protected TextView tv_updatepassword;

	/**
	 * Message.what codes shared with RequestThread and the handler: 104 for the past-year order
	 * list, 102 for the current school year, 103 for the user detail with scores; send2web uses
	 * the literal codes 0 and 1 instead.
	 */
	public final int REQUEST_YEAY = 104;
	public final int REQUEST_YEAR = 102;
	public final int REQUEST_SOCORE = 103;

	private LinearLayout rlay_exit_login;

	private LazyGridView gv_stu_mine;

	// 是否查看往年课程
	private boolean flage;

	private LazyGridView gv_stu_group;

	/**
	 * Rows for the year selector, each a map with yearKey (label text) and yearValue (start year
	 * as an Integer); rebuilt on each current-year reply and handed by reference to
	 * GradeLLAdapter.
	 */
	ArrayList<Map<String, Object>> years = new ArrayList<>();

	private LLFListView content_view_grade;

	private GradeLLAdapter gradeLLAdapter;

	private LayoutInflater inflater;

	private StuMineGroupAdapter mineGroupAdapter;

	private CharSequence[] exaim;

	/**
	 * Values stored under each slot's "order" key: 5 means no category configured for that slot, 4
	 * a category with no teacher activity yet, 3 a slot holding an activity; StuMineGroupAdapter
	 * picks the cell layout from them.
	 */
	String noTheamDate = "5";


	// 未创建活动
	String nocreate = "4";

	//判断创建活动表示
	String created = "3";

	/**
	 * Start year of the last tapped year row, as a string, compared against intSemester-1 and
	 * intSemester-2.
	 */
	String od_year = "";

	/**
	 * Set from a_societys_times1: true only when it parses to 0 or 1; text that does not parse
	 * leaves it unchanged.
	 */
	boolean isCanAdd = false;

	@Override
	protected void findViews() {
		// The activity, application and inflater are cached first because the adapters and handler
		// built later read these fields.
		setContentView(R.layout.lay_stu_social_more);
		context = this;
		appl = Appl.getAppIns();
		inflater = getLayoutInflater();

		rlay_feedback = (RelativeLayout) findViewById(R.id.rlay_feedback);
		rlay_exit_login = (LinearLayout) findViewById(R.id.rlay_exit_login);
		tv_updatepassword = (TextView) findViewById(R.id.tv_updatepassword);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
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

		// 所有的类型
		exaim = getResources().getStringArray(R.array.et_examine);
		// An empty adapter exists before any reply so the isCanAdd updates in init and in the
		// score reply have something to notify; it is only attached to gv_stu_mine when an
		// activity reply replaces it.
		mineAdapter = new StuMineAdapter(new JSONArray());
		// 注册广播接受器
		receiver = new MyMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTIVITY_LIST);
		// Registered here and unregistered in onDestroy, so the receiver field must stay set
		// between the two.
		context.registerReceiver(receiver, filter);

		getScore();
	}

	@Override
	protected void init() {
		Appl.getAppIns().getPreferences().getString("loginFlag", "socail");

		// Avatar URL is derived from the auth id; image_default_heads is passed as the default
		// image for the loader.
		String url = MoreUtilsC.getAvatar(appl.getAuth_id());

		UniversalImageLoadTool.disPlayMarix(url, new RotateImageViewAware(
						user_icon, url),
				R.drawable.image_default_heads);

		// The score panel is shown only for a_type "1".
		if ("1".equalsIgnoreCase(appl.getA_type())) {
			include_to_stu_socore.setVisibility(View.VISIBLE);
		} else {
			include_to_stu_socore.setVisibility(View.GONE);
		}

		

		// a_societys_times1 decides isCanAdd: 0 or 1 gives true, a negative value or 2 and above
		// gives false, and non-numeric text throws and is only logged. Each branch refreshes
		// mineAdapter so its cells rebind.
		String times = appl.getA_societys_times1();
		try {
			if (Integer.parseInt(times) < 2){
				
				if (Integer.parseInt(times)>=0){
				isCanAdd = true;
				if (mineAdapter!=null){
					mineAdapter.notifyDataSetChanged();
				}
				}else{
					isCanAdd = false;
					if (mineAdapter!=null){
						mineAdapter.notifyDataSetChanged();
					}
				}
			}else{
				isCanAdd = false;
				if (mineAdapter!=null){
					mineAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			LogUtils.e(tag, "学生用户自次数异常.");
		}
		// Grade numbers map by index c_grade-1: 1 to 9 give 1年级 to 9年级, and 10 to 12 give 高1 to
		// 高3.
		String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级",
				"8年级", "9年级", "高1", "高2", "高3" };

		try {
			String c_grade = appl.getC_grade();
			int int_c_grade = Integer.parseInt(c_grade);
			// Example: c_grade "10" and c_title "2" give "高1(2)班" followed by two ideographic
			// spaces. A grade above 12 gives an empty grade name. A value of 0, a negative value
			// or non-numeric text throws, and the empty catch leaves tv_accout unchanged.
			String grade = int_c_grade > gradname.length ? "" : gradname[int_c_grade - 1];
			grade = grade + "(" + appl.getC_title() + ")班";
			tv_accout.setText(grade + "　　");
		} catch (Exception e) {
		}

		username.setText(appl.getAuth_name());
		String s_title = appl.getS_title();
		if (s_title != null && !"".equals(s_title)) {
			// s_title is appended after the class label, or to whatever text was already there if
			// the label step threw.
			tv_accout.append(s_title);
		}

		// Starts the request chain: getYears, whose reply then requests scores and the
		// current-year activity list.
		init(false);
	}

	/**
	 * Rebuilds groupList with exactly length slots for the past-year view. Slot i takes the i-th
	 * comma-separated examine type from appl and order nocreate. Slots beyond that list get the
	 * placeholder type "1000" and order noTheamDate. Every slot starts with an empty JSONObject as
	 * ac_detail, so adapters can call optString on it. Example: types "3,7" with length 4 give
	 * slots 3, 7, 1000, 1000.
	 */
	public void initMapDate2(int length) {
		groupList.clear();
		String[] s_examine = null;
		if (appl.getS_examine_type() != null){
			s_examine = appl.getS_examine_type().split(",");
		}
		for (int i = 0; i < length; i++) {
			Map<String, Object> ac_Item = new HashMap<>();
			ac_Item.put("ac_detail", new JSONObject());
			if (s_examine!= null && s_examine.length > i) {
				ac_Item.put("s_examine_type", s_examine[i]);
				ac_Item.put("order", nocreate);
			}else{
				ac_Item.put("s_examine_type", "1000");
				ac_Item.put("order", noTheamDate);
			}

			groupList.add(ac_Item);
		}
	}

	/**
	 * Same slot layout as initMapDate2 but always eight slots, for the current-year view.
	 * groupList is cleared in place, so an adapter already holding this list sees the new
	 * contents.
	 */
	public void initMapDate() {
		String[] s_examine = null;
		if (appl.getS_examine_type() != null)
			s_examine = appl.getS_examine_type().split(",");
		groupList.clear();
		for (int i = 0; i < 8; i++) {
			Map<String, Object> ac_Item = new HashMap<String, Object>();
			ac_Item.put("ac_detail", new JSONObject());
			if (s_examine != null && s_examine.length > i) {
				LogUtils.e("检查类型",s_examine.toString());
				ac_Item.put("s_examine_type", s_examine[i]);
				ac_Item.put("order", nocreate);
			}else {
				ac_Item.put("s_examine_type", "1000");
				ac_Item.put("order", noTheamDate);
			}
			groupList.add(ac_Item);
		}
	}

	
	/**
	 * isAdd is not read; a reload always starts from the current-year request.
	 */
	public void init(boolean isAdd) {
		getYears();
	}

	/**
	 * Slot count last passed to initMapDate2 from a past-year reply.
	 */
	private int listlength = 8;
	/**
	 * et_pid values of teacher-arranged (o_type "2") records from the latest current-year reply,
	 * padded with empty strings. A local String of the same name shadows it inside the handler's
	 * matching loop.
	 */
	private ArrayList<String> s_examine_type = new ArrayList<>();

	// 获取当前学年的课程
	public void send2web(int flag,boolean isadd) {
		getScore();
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.clear();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());

		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());

		partmers.put("args[is_page]", "9");


		if (isadd){
			new RequestThread(handler, "OrderDetail.listsSociety", 1, partmers);
		}else{
			CustomProgressDialogUtils.showDialog(context);
			new RequestThread(handler, "OrderDetail.listsSociety", 0, partmers);
		}

	}

	/**
	 * Asks for the current school year; the REQUEST_YEAR reply builds the year selector and
	 * triggers the current-year load.
	 */
	public void getYears() {
		Map<String, Object> partmers = new HashMap<String, Object>();

		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());

		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		new RequestThread(handler, "School.getCurrentYear", REQUEST_YEAR,
				partmers);
	}

	/**
	 * Fetches the user's detail record, whose REQUEST_SOCORE reply updates isCanAdd and both score
	 * labels. It is called from findViews, send2web and the REQUEST_YEAR reply, so one load sends
	 * it several times.
	 */
	public void getScore() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());

		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		new RequestThread(handler, "Auth.detail", REQUEST_SOCORE, partmers);
	}

	@Override
	protected void setListeners() {
		rlay_exit_login.setOnClickListener(this);
		image_qcode.setOnClickListener(this);
		rlay_feedback.setOnClickListener(this);
		rel_phone.setOnClickListener(this);
		tv_updatepassword.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);

		// The last cell is always the add cell, because StuMineAdapter reports one more item than
		// it has records.
		gv_stu_mine.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				StuMineAdapter mineAdapter = (StuMineAdapter) parent
						.getAdapter();
				mineAdapter.getCount();
				// 最后一项是添加按钮
				if (mineAdapter.getCount() == position + 1) {
					// The add cell opens the create screen with only the like extra and no od_id.
					intent = new Intent(context, StuCreateActivty.class);
					intent.putExtra("like", "like");
					startActivity(intent);
				} else {

					JSONObject itemDate = mineAdapter.getItem(position);
					if (itemDate != null) {
						String o_title = itemDate.optString("o_title");
						String od_id_o = itemDate.optString("od_id");
						// In past-year mode the records come from OrderLog.orderList, so the id is
						// read from ol_id and the title from et_ptitle instead of od_id and
						// o_title.
						if (flage){
							od_id_o = itemDate.optString("ol_id");
							 o_title = itemDate.optString("et_ptitle");
						}



						// Records without an id open nothing. This includes the empty object
						// getItem returns for positions past the records.
						if (!TextUtils.isEmpty(od_id_o)) {
							Intent intent = new Intent(context, StuCreateActivty.class);
							intent.putExtra("od_id", od_id_o);
							intent.putExtra("o_title", o_title);
							intent.putExtra("flage", flage);
							startActivity(intent);
						}
					}
				}
			}
		});

		gv_stu_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				StuMineGroupAdapter mineGroupAdapter = (StuMineGroupAdapter) parent
						.getAdapter();

				// ac_detail is an empty JSONObject for slots without an activity, so their id
				// below is empty and the tap is ignored.
				JSONObject itemDate = mineGroupAdapter.getItem(position);
				LogUtils.e("课程item的数据",itemDate.toString());
				if (itemDate != null) {

					String o_title = itemDate.optString("o_title");
					String od_id_o;
					// Past-year taps read ol_id and also pass the selected year as wod_years; the
					// title is always o_title here, unlike in the mine grid.
					if (flage){
						 od_id_o = itemDate.optString("ol_id");
					}else{
						 od_id_o = itemDate.optString("od_id");
					}


					if (!TextUtils.isEmpty(od_id_o)) {
						LogUtils.e("往年课程跳转","成功");

						Intent intent = new Intent(context, StuCreateActivty.class);
						if (flage){
							intent.putExtra("wod_years",od_years);
							intent.putExtra("flage",flage);
						}else{
							intent.putExtra("flage",flage);
						}
						intent.putExtra("od_id", od_id_o);
						intent.putExtra("o_title", o_title);
						startActivity(intent);
					}else{
						LogUtils.e("往年课程跳转","失败");
					}
				}
			}

		});
	}

	@Override
	protected void widgetClick(View v) {
		// The back label and the exit row share one path: log out, open Guide, then finish this
		// activity through AppManager.
		switch (v.getId()) {

		case R.id.tv_backfather:
		case R.id.rlay_exit_login:
			exitLogin();
			intent = new Intent(context, Guide.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(this);
			break;

		// The QR image only shows a not-yet-available toast.
		case R.id.imageView3:

			ToastUtils.showShort(context, "功能还未开放敬请期待...");

			break;

		case R.id.rl_feedback:

			ToastUtils.showShort(context, "意见反馈");

			intent = new Intent(context, FeedlistActivity.class);
			startActivity(intent);
			break;

		case R.id.rlay_feedback:

			intent = new Intent(context, FeedlistActivity.class);
			startActivity(intent);
			break;

		case R.id.rel_phone:

			// Shows a confirmation popup; only its confirm callback places the call. ACTION_CALL
			// needs the CALL_PHONE permission to be granted.
			PopupWindow ppwConfrim = PPWConfrim.getinstence()
					.getConfrimPopupWindowPhone(inflater,
							new Do_Confirm_Do() {

								@Override
								public void doConfirm(Object studArr) {

									intent = new Intent(Intent.ACTION_CALL,
											Uri.parse("tel:4000000000"));
									startActivity(intent);
								}

							}, getText(R.string.call_phone).toString());

			ppwConfrim.showAtLocation(rel_phone, Gravity.CENTER, 0, 0);

			break;

		case R.id.tv_updatepassword:
			// Opens the password-change page in an external viewer; the address goes through
			// Appl.url before it is parsed.
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse(Appl.url("http://203.0.113.10:8080/am/portalManage/initModifyPwdAction.action"));
			intent.setData(content_url);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Turns off automatic login and clears loginFlag in shared preferences using commit, which
	 * writes before returning, so Guide starts with the cleared values. It then blanks the
	 * in-memory session key and auth id.
	 */
	private void exitLogin() {
		// 清空本地跳过登录的状态
		// directlyLogin
		SharedPreferences sp = Appl.getAppIns().getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("directlyLogin", false);
		editor.putString("loginFlag", "");
		editor.commit();

		appl.setSkey("");
		appl.setAuth_id("");
	}


	/**
	 * Created with the activity, so it runs on the main thread's looper. Every RequestThread reply
	 * arrives here, with the JSON text in msg.obj and the request code in msg.what.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every reply dismisses the progress dialog, including codes that have no case below.
			CustomProgressDialogUtils.dismissDialog(context);

			String strJson = (String) msg.obj;
			JSONObject jsonObject;
			switch (msg.what) {

			case REQUEST_YEAY:
				CustomProgressDialogUtils.dismissDialog(context);
				// Each case continues only when checkJson returns false for the reply text.
				if (!CheckJsonDate.checkJson(context, strJson)) {

					try {
						JSONObject yeayCourse = new JSONObject(strJson);
						LogUtils.e("往年课程返回的数据",yeayCourse.toString());

						// Past-year records, ordered by o_start_time through getSortJsonArrary.
						JSONArray courseArray = CheckJsonDate
								.getSortJsonArrary(yeayCourse.optJSONObject("list"),
										"o_start_time");
						LogUtils.e("courseArray",""+courseArray.length());

						// Both branches do the same thing: groupList gets one slot per returned
						// record, so slot i pairs with record i.
						if (courseArray == null || courseArray.length() == 0) {

							listlength =courseArray.length();
							initMapDate2(listlength);
						}else{

							listlength =courseArray.length();
							initMapDate2(listlength);
						}
						LogUtils.e("往年课程",courseArray.toString()+courseArray.length());
						LogUtils.e("groupList",""+groupList.size());
						JSONArray mineArray = new JSONArray();

						int count = 0;
						// Counts records whose o_complete_status is "6"; that count is later
						// written into the current-year label, replacing any score text shown
						// there.
						for (int i = 0; i < courseArray.length(); i++) {

							JSONObject oderDtail = (JSONObject) courseArray.get(i);
							LogUtils.e("往年课程分类",""+oderDtail.toString());
							String o_complete_status = oderDtail.optString("o_complete_status");
							if (o_complete_status.equals("6")){

								count += 1;
							}
							if (oderDtail != null) {

								String o_type = oderDtail.optString("o_type");

								// 我的活动(课程表数据)
								if ("1".equalsIgnoreCase(o_type)) {
									mineArray.put(oderDtail);
								}
								// 老师安排的社会实践课程
								else if ("2".equalsIgnoreCase(o_type)) {
									// 课程类型
									String et_pid = oderDtail.optString("et_pid");
									// Teacher-arranged records are placed by position, not by
									// matching et_pid: record i fills slot i and marks it created.
									for (int j = 0; j < groupList.size(); j++) {
										Map<String, Object> ac_Item = groupList
												.get(j);
										if (i ==j){
											ac_Item.put("ac_detail",
													oderDtail);
											ac_Item.put("order", created);
												LogUtils.e("i",i+"");
										}
									}
								}
							}
						}
						tv_socore_current_year.setText("本学年 :"+count);
						// 排序
						StuSortUtils.sort(groupList);

						// Fresh adapters are built on each reply instead of notifying the old
						// ones; the group adapter shares the groupList object itself.
						mineAdapter = new StuMineAdapter(mineArray);

						gv_stu_mine.setAdapter(mineAdapter);

						LogUtils.e("往年课程团体分类",""+groupList.size()+"]]]]][[[[[["+groupList.toString());
						// 按照分类添加数据

						mineGroupAdapter = new StuMineGroupAdapter(groupList);
						gv_stu_group.setAdapter(mineGroupAdapter);
					} catch (Exception e) {
						LogUtils.e("解析异常",e.toString());

					}
				}
				break;


			case 0:
				CustomProgressDialogUtils.dismissDialog(context);
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						jsonObject = new JSONObject(strJson);
						JSONArray courseArray = CheckJsonDate
								.getSortJsonArrary(jsonObject.optJSONObject("list"),
										"o_start_time");
							// First pass: collects the et_pid of every o_type "2" record into the
							// s_examine_type field.
							s_examine_type.clear();
							for (int i = 0; i < courseArray.length(); i++) {

								JSONObject oderDtail = (JSONObject) courseArray
										.get(i);
								LogUtils.e("团体活动返回的数据Itme",""+oderDtail.toString());
								if (oderDtail != null) {

									// 课程类型
									String o_type = oderDtail.optString("o_type");
									if (o_type.equals("2")){

										String et_pid = oderDtail.optString("et_pid");
										s_examine_type.add(et_pid);
									}
								}
							}

							// Padding runs only below eight entries, and because the list grows on
							// each pass, the bound 10-size shrinks. Starting from 0 entries it
							// adds five; starting from 3 it adds four.
							if (s_examine_type.size() < 8){
								for (int i = 0; i < 10-s_examine_type.size(); i++) {
									s_examine_type.add("");
								}
							}
							// groupList is reset to eight slots from appl's examine types before
							// the second pass fills them.
							initMapDate();
						LogUtils.e("团体活动返回的数据",courseArray.toString());
						LogUtils.e("团体活动返回的数据长度",""+courseArray.length());


						JSONArray mineArray = new JSONArray();


						for (int i = 0; i < courseArray.length(); i++) {

							JSONObject oderDtail = (JSONObject) courseArray
									.get(i);
							LogUtils.e("团体活动返回的数据Itme",""+oderDtail.toString());
							if (oderDtail != null) {

								// 课程类型
								String o_type = oderDtail.optString("o_type");

								// 我的活动(课程表数据)
								if ("1".equalsIgnoreCase(o_type)) {
									mineArray.put(oderDtail);
								}

								// 老师安排的社会实践课程
								else if ("2".equalsIgnoreCase(o_type)) {
									// 课程类型
									String et_pid = oderDtail.optString("et_pid");
									// Each teacher record fills every slot whose s_examine_type
									// equals its et_pid, ignoring case. A later record with the
									// same et_pid overwrites an earlier one. Records with no
									// matching slot do not appear in the group grid.
									for (int j = 0; j < groupList.size(); j++) {
										Map<String, Object> ac_Item = groupList
												.get(j);
										 String s_examine_type = ac_Item.get(
										 "s_examine_type").toString();
										if (s_examine_type
												.equalsIgnoreCase(et_pid)) {
											ac_Item.put("ac_detail",
													oderDtail);
											ac_Item.put("order", created);
										}
									}
								}
							}
						}

						// 排序
						StuSortUtils.sort(groupList);

						mineAdapter = new StuMineAdapter(mineArray);

						gv_stu_mine.setAdapter(mineAdapter);

						LogUtils.e("社会实践学生活动事项和长度",""+groupList.size()+"]]]]][[[[[["+groupList.toString());
						// 按照分类添加数据

						mineGroupAdapter = new StuMineGroupAdapter(groupList);
						gv_stu_group.setAdapter(mineGroupAdapter);
					} catch (JSONException e) {
						LogUtils.e(tag, "学生首页拆数据异常..");
					}
				}
				break;


			case REQUEST_YEAR:
				CustomProgressDialogUtils.dismissDialog(context);
				//个人社会实践
				getScore();
				// The score and current-year requests go out before this reply is checked, so the
				// grids load even when the year cannot be parsed.
				send2web(0,false);
				if (!CheckJsonDate.checkJson(context, strJson)){
					try {
						JSONObject semesterDate = new JSONObject(strJson);
						try {
							String semester = semesterDate.optString("semester");
							// Only the first four characters of semester are used. A shorter
							// string throws and is caught below, leaving intSemester unchanged.
							semester = semester.substring(0,4);
							intSemester = Integer.parseInt(semester);
							String c_grade = appl.getC_grade();
							//遍历年份
							years.clear();
							// With Y as the parsed start year: every grade gets "Y~Y+1学年" (value
							// Y). Grade 8 and above adds "Y-1~Y" (value Y-1). Grades above 8 also
							// add "Y-2~Y-1" (value Y-2). The loop runs once, so i is always 0:
							// grade 8 yields two rows and grade 9 three.
							int grade = Integer.parseInt(c_grade);
							for (int i = 0; i <1; i++) {
								                            
								Map<String, Object> map = new HashMap<>();
								map.put("yearKey", (intSemester-i) + "~" +(intSemester-i + 1) + "学年");
								map.put("yearValue", intSemester-i);
								years.add(map);

								if (grade==8||grade>8){

									map = new HashMap<>();
									map.put("yearKey", (intSemester-1) + "~" +(intSemester+i) + "学年");
									map.put("yearValue", intSemester-1);
									years.add(map);
								}
								if (grade>8){

									map = new HashMap<>();
									map.put("yearKey", (intSemester-2) + "~" +(intSemester-1) + "学年");
									map.put("yearValue", intSemester-2);
									years.add(map);
								}
							}
						} catch (Exception e) {
							LogUtils.e(tag,"学年异常");
						}
						// The adapter is rebuilt even when parsing threw, showing whatever rows
						// were added before the exception.
						gradeLLAdapter = new GradeLLAdapter(years,inflater);
						content_view_grade.setAdapter(gradeLLAdapter);
					} catch (JSONException e) {
						LogUtils.e("stusocialmain","年度异常");
					}
				}


				break;
			case REQUEST_SOCORE:
				CustomProgressDialogUtils.dismissDialog(context);
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						JSONObject auth = new JSONObject(strJson);

						// Applies the same isCanAdd rule as init, using the value fresh from the
						// server.
						String times = auth.optString("a_societys_times1");

						try {
							if (Integer.parseInt(times) < 2){
								
								if (Integer.parseInt(times)>=0){
								isCanAdd = true;
								if (mineAdapter!=null){
									mineAdapter.notifyDataSetChanged();
								}
								}else{
									isCanAdd = false;
									if (mineAdapter!=null){
										mineAdapter.notifyDataSetChanged();
									}
								}
							}else{
								isCanAdd = false;
								if (mineAdapter!=null){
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

						// Missing or empty score fields show 0.
						if (!(TextUtils.isEmpty(a_societys_scores))) {
							tv_socore_current_year.setText("本学年 :"
									+ a_societys_scores);
						} else {
							tv_socore_current_year.setText("本学年 :0");
						}
						if (!(TextUtils.isEmpty(a_societys_total_scores))) {
							tv_socore_sum.setText("总分 :"
									+ a_societys_total_scores);
						} else {
							tv_socore_sum.setText("总分 :0");
						}

					} catch (JSONException e) {
						LogUtils.e(tag, "解析学分异常..");
					}
				}

				break;
			}
		};
	};
	/**
	 * Start year parsed from the current-year reply. It stays 0 until one arrives, and year-row
	 * taps compare against it minus 1 and minus 2.
	 */
	private int intSemester;
	private MyMessageReceiver receiver = null;

	/**
	 * Requests the order log for one past year; flag is not read. The REQUEST_YEAY reply switches
	 * both grids to that year's records, and no progress dialog is shown for it.
	 */
	public void sendFromYeay(int flag,String od_year) {

		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_account]",Appl.getAppIns().getUsername());
		partmers.put("args[od_year]", od_year);
		LogUtils.e("往年课程post的参数",partmers.toString());

		new RequestThread(handler, "OrderLog.orderList", REQUEST_YEAY, partmers);

	}

	/**
	 * Past year currently selected, forwarded to StuCreateActivty as wod_years.
	 */
	private String od_years = "";
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 接收广播
	 */
	private class MyMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A broadcast without extras is ignored even when its action matches.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String action = intent.getAction();
				if (ACTIVITY_LIST.equals(action)) {
					init(false);
				}
			}
		}

	}


	/**
	 * Highlight flag per year row, read by GradeLLAdapter.getView. Each GradeLLAdapter appends one
	 * false per year and nothing here removes entries, so after reloads the list can be longer
	 * than years; getView only reads the first years.size() entries.
	 */
	private ArrayList<Boolean> gradeArr = new ArrayList<Boolean>();
	/**
	 * Clears every flag and then sets index, so exactly one row is highlighted; an empty list
	 * makes this a no-op. index must be below gradeArr.size().
	 */
	public void setGradeBG(int index) {
		if (gradeArr.size() > 0) {
			for (int j = 0; j < gradeArr.size(); j++) {
				gradeArr.set(j, false);
			}
			gradeArr.set(index, true);
		}
	}


	// 当前学年的
	class StuMineAdapter extends BaseAdapter {

		/**
		 * Two view types, the add cell and a record cell, so getViewTypeCount returns 2 and
		 * recycled views stay within their own type.
		 */
		private final int type_add = 0;

		private final int type_content = 1;

		private JSONArray jsonArray;

		public StuMineAdapter(JSONArray jsonArray) {
			super();
			// Records are sorted by o_start_time once, on construction.
			this.jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray,
					"o_start_time");
		}

		/**
		 * Cached result of the last getCount call. getItemViewType and getView read it, so they
		 * rely on the grid calling getCount first.
		 */
		int count = 0;

		@Override
		public int getCount() {

			// One extra position for the trailing add cell, so an empty array still yields one
			// cell.
			count = jsonArray.length() + 1;
			return count;
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns an empty JSONObject for the add position or a non-object entry, so callers
			// can use optString without null checks.
			try {
				if (position < jsonArray.length()) {
					return (JSONObject) jsonArray.get(position);
				}
			} catch (JSONException e) {
			}
			return new JSONObject();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return count - 1 == position ? type_add : type_content;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = 0;
			ViewHolderAdd addHolder = null;
			ViewHolderContent contentHolder = null;

			if (position == count - 1) {
				type = type_add;
			} else {
				type = type_content;
			}

			// A fresh view builds a holder that stores itself as the view's tag; a recycled view
			// gets its holder back from the tag, relying on the view type matching.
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
				if (!flage){
					if (count - 1>=2){
						addHolder.llay_add.setVisibility(View.GONE);
					}else{
						addHolder.llay_add.setVisibility(View.VISIBLE);
					}
				}else{
					addHolder.llay_add.setVisibility(View.GONE);
				}

				// This check runs after the flage block and sets the final visibility: the add
				// cell is hidden once there are two or more records and shown otherwise, in both
				// modes.
				if (count - 1>=2){
					addHolder.llay_add.setVisibility(View.GONE);
				}else{
					addHolder.llay_add.setVisibility(View.VISIBLE);
				}

				break;
			case type_content:

				contentHolder.tv_title.setText(getItem(position).optString(
						"o_title"));

				String adding = getItem(position).optString("ac_ext");

				//判断选中状态

				String o_complete_status = getItem(position).optString("o_complete_status");

				// 已审核
				if ("6".equalsIgnoreCase(o_complete_status)) {
					// Status "6" checks all three steps; "5" or "7" checks create and upload; any
					// other value, including empty, checks only create.
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(true);
					contentHolder.check_progress_verify.setChecked(true);
				}
				else if (!("6".equalsIgnoreCase(o_complete_status))
						&&  !("5".equalsIgnoreCase(o_complete_status))
						&& !("7".equalsIgnoreCase(o_complete_status))) {

					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(false);
					contentHolder.check_progress_verify.setChecked(false);
				}
				// 上传
				else {
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(true);
					contentHolder.check_progress_verify.setChecked(false);
				}

				// A non-empty ac_ext means an uploaded photo, loaded from the path built from o_id
				// and ac_ext. Otherwise, an et_pid from 1 to 32 selects the bundled drawable
				// image_ plus that number. Outside that range the image view is left untouched, so
				// a recycled cell keeps its previous image.
				if (adding != null && !"".equals(adding)) {

					String path = MoreUtils.getActPath(getItem(position)
							.optString("o_id"),getItem(position)
							.optString("ac_ext"));

					UniversalImageLoadTool.disPlay(
							path,
							new RotateImageViewAware(
									contentHolder.iv_activity_photo, path),
							R.drawable.image_resource_fail);

				} else {
					String date = getItem(position).optString("et_pid");
					if (date != null && !"".equals(date)) {
						int at = Integer.parseInt(date);
						if (at > 0 && at <= 32) {
							contentHolder.iv_activity_photo
									.setImageDrawable(getResources()
											.getDrawable(
													ResourceUtil.getDrawableId(
															context, "image_"
																	+ at)));
						}
					}
				}
				break;
			}
			return convertView;
		}

		/**
		 * Holds a record cell's photo, three progress checkboxes and title, and stores itself as
		 * the view's tag for reuse.
		 */
		class ViewHolderContent {
			ImageView iv_activity_photo;

			CheckBox check_progress_create;

			CheckBox check_progress_upload;

			CheckBox check_progress_verify;

			TextView tv_title;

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

		}

		class ViewHolderAdd {
			 
			LinearLayout llay_add;

			public ViewHolderAdd(View convertView) {
				llay_add = (LinearLayout) convertView.findViewById(R.id.llay_add);

				convertView.setTag(this);
			}

		}
	}

	// 按照分类的
	class StuMineGroupAdapter extends BaseAdapter {

		/**
		 * Same list object as the activity's groupList, so initMapDate and initMapDate2 clear and
		 * refill what this adapter shows.
		 */
		private ArrayList<Map<String, Object>> groupList;

		public StuMineGroupAdapter(ArrayList<Map<String, Object>> groupList) {
			super();
			this.groupList = groupList;
		}

		@Override
		public int getCount() {
			// At most eight cells; extra slots from a past-year reply with more records are not
			// shown.
			return Math.min(8, groupList.size());
		}

		@Override
		public JSONObject getItem(int position) {

			// The slot's ac_detail, an empty JSONObject until an activity is placed in it.
			return (JSONObject) groupList.get(position).get("ac_detail");
		}

		@Override
		public long getItemId(int position) {
			return position;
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
			LogUtils.e("适配器中的数据",ac_Item.toString());
			// The slot's order value picks the layout: placeholder text and the no-category icon
			// for 5, a dimmed cell with the category icon for 4, and full activity details for 3.
			if (ac_Item.get("order").equals(noTheamDate)){

				contentHolder.iv_activity_photo
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_no_school_exaxm));

				contentHolder.tv_title.setText("未添加分类,请等待添加...");

				contentHolder.tv_title.setTextColor(Color.parseColor("#A0A0A0"));

				contentHolder.view_unenable.setVisibility(View.GONE);
			}
			else if (ac_Item.get("order").equals(nocreate)) {

				try {
					String s_examine_type2 = appl.getS_examine_type();
					String [] s_examine = s_examine_type2.split(",");

					// The icon index comes from appl's examine type at the same position, not from
					// the slot's own s_examine_type. A position past that list or non-numeric text
					// is swallowed, leaving the icon unchanged.
					int index = Integer.parseInt(s_examine[position]);
					if(s_examine_type != null && index > 0
							&& index <= 32) {
						contentHolder.iv_activity_photo
								.setImageDrawable(getResources()
										.getDrawable(
												ResourceUtil.getDrawableId(
														context, "image_"
																+ index)));
					}
				} catch (Exception e) {
				}
			
				contentHolder.tv_title.setTextColor(Color.parseColor("#B6B6B6"));
				contentHolder.tv_title.setText("教师还没有添加活动");

				// view_unenable is shown only for slots that have a category but no activity yet.
				contentHolder.view_unenable.setVisibility(View.VISIBLE);
			} else if (ac_Item.get("order").equals(created)){

				contentHolder.view_unenable.setVisibility(View.GONE);

				contentHolder.tv_title.setText(getItem(position).optString(
						"o_title"));

				String adding = getItem(position).optString("ac_ext");

				//判断选中状态

				String o_complete_status = getItem(position).optString("o_complete_status");

				// Filled slots set a dark title colour because a recycled cell may still carry the
				// grey of a placeholder; status and image rules match StuMineAdapter.
				contentHolder.tv_title.setTextColor(Color.parseColor("#333333"));

				// 已审核
				if ("6".equalsIgnoreCase(o_complete_status)) {
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(true);
					contentHolder.check_progress_verify.setChecked(true);
				}
				else if (!("6".equalsIgnoreCase(o_complete_status))
						&&  !("5".equalsIgnoreCase(o_complete_status))
						&& !("7".equalsIgnoreCase(o_complete_status))) {

					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(false);
					contentHolder.check_progress_verify.setChecked(false);
				}
				// 上传
				else {
					contentHolder.check_progress_create.setChecked(true);
					contentHolder.check_progress_upload.setChecked(true);
					contentHolder.check_progress_verify.setChecked(false);
				}

				if (adding != null && !"".equals(adding)) {

					String path = MoreUtils.getActPath(getItem(position)
							.optString("o_id"),getItem(position)
							.optString("ac_ext"));

					UniversalImageLoadTool.disPlay(
							path,
							new RotateImageViewAware(
									contentHolder.iv_activity_photo, path),
							R.drawable.image_resource_fail);

				} else {
					String date = getItem(position).optString("et_pid");
					if (date != null && !"".equals(date)) {
						int at = Integer.parseInt(date);
						if (at > 0 && at <= 32) {
							contentHolder.iv_activity_photo
									.setImageDrawable(getResources()
											.getDrawable(
													ResourceUtil.getDrawableId(
															context, "image_"
																	+ at)));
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

				// Overlay shown over category slots that have no activity yet.
				view_unenable =    convertView.findViewById(R.id.view_unenable);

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

	// 适配器
		class GradeLLAdapter extends BaseAdapter {

			private LayoutInflater inflater;
			private Resources resources;
			ArrayList<Map<String, Object>> years = null;

			/**
			 * Appends one false flag per year row to the activity's gradeArr and highlights row 0,
			 * so the current school year starts selected.
			 */
			public GradeLLAdapter(ArrayList<Map<String, Object>> years, LayoutInflater inflater) {
				this.years = years;
				this.inflater = inflater;
				resources = inflater.getContext().getResources();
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
			public int getCount() {
				// Returns 0 when the years field is null.
				return years == null ? 0 : years.size();
			}

			@Override
			public Map<String, Object> getItem(int position) {
				return years.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_gread_year, null);
					// The holder, with its click listener, is made only when a view is inflated.
					// The position and row map it captures belong to that first binding and stay
					// with the view if it is reused.
					holder = new ViewHolder(convertView, position,getItem(position));
				} else
					holder = (ViewHolder) convertView.getTag();
				holder.rb_select_task.setText(getItem(position).get("yearKey").toString());
				// Selected row gets a red background with white text; the others get grey with
				// dark text.
				if (gradeArr.size() > 0) {
					if (gradeArr.get(position)) {
						holder.ll_content.setBackgroundColor(resources.getColor(R.color.red_d8));
						holder.rb_select_task.setTextColor(resources.getColor(R.color.white));
					} else {
						holder.ll_content.setBackgroundColor(resources.getColor(R.color.gray_cc));
						holder.rb_select_task.setTextColor(resources.getColor(R.color.black_22));
					}
				}
				return convertView;
			}

			class ViewHolder {
				int position;
				LinearLayout ll_content;
				TextView rb_select_task;

				public ViewHolder(View view, final int position, final Map<String, Object> date) {
					this.position = position;
					ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
					rb_select_task = (TextView) view.findViewById(R.id.rb_select_task);

					// A tap highlights the row, then compares its yearValue with intSemester-1 and
					// intSemester-2. Either match turns on past-year mode, remembers the year and
					// requests its order log. Any other value, including the current year, turns
					// past-year mode off and reloads the current-year list with a progress dialog.
					ll_content.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setGradeBG(position);
							od_year = date.get("yearValue").toString();
							if ((""+ (intSemester-1)).equals(od_year)){

								flage = true;
								LogUtils.e("是否是往年课程",(intSemester-1)+"");

								gv_stu_mine.setVisibility(View.VISIBLE);
								od_years = (intSemester-1)+"";
								sendFromYeay(1,(intSemester-1)+"");
							}else if (((intSemester-2)+"").equals(od_year)){
								flage = true;
								LogUtils.e("是否是往年课程",(intSemester-2)+"");

								gv_stu_mine.setVisibility(View.VISIBLE);
								od_years = (intSemester-2)+"";
								sendFromYeay(1,(intSemester-2)+"");
							}else{
								flage = false;
								gv_stu_mine.setVisibility(View.VISIBLE);
								send2web(0,flage);
							}
							content_view_grade.bindLinearLayout();
						}
					});
					view.setTag(this);
				}
			}
		}



		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back launches the home screen with a CATEGORY_HOME intent and consumes the key, so
			// back does not finish this activity; leaving for Guide goes through the exit-login
			// path.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				return true;
			}

			return super.onKeyDown(keyCode, event);
		}
}
