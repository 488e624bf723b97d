/*
 * Builds a student home screen: a pull-to-refresh list with a header that holds a banner carousel,
 * course shortcut tiles and activity lists, filled from several server requests. Each request goes
 * through sendKeShiList with a flag. The same flag values are the cases in handler, which parses
 * the JSON reply and updates the matching header view or the list adapter. Fields such as
 * activity_latest, activity_start and tadayTime are shared between handler and the click
 * listeners. Because of that, the tiles only open a detail screen after the matching reply has
 * arrived. The banner request is sent only once, after the first guess-like reply.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.ActivityDetail;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.SearchActivity;
import com.brivitro.object.activity.StuCreateActivty;
import com.brivitro.object.activity.TowActivity;
import com.brivitro.object.activity.WebActivity;
import com.brivitro.object.adapter.AppAdapter;
import com.brivitro.object.adapter.MyActivityAdapter;
import com.brivitro.object.adapter.ProgressFlagAdapter;
import com.brivitro.object.map.LocalActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.thread.ScientificNewPost;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewflow.CircleFlowIndicator;
import com.brivitro.object.viewflow.ImageAdapterTemp;
import com.brivitro.object.viewflow.ViewFlow;
import com.brivitro.object.viewutils.LLFListView;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener, its own click handler for the header tiles, and its own item
 * handler for the main list.
 */
public class FragmentStudMain extends Fragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/** 头部轮播图 */
	private ViewFlow viewFlow;

	/**
	 * Log tag passed to every LogUtils call in this class.
	 */
	private String tag = "FragmentTechMain";
	private Activity context;
	/**
	 * Request flags. Each one is passed to sendKeShiList and comes back as msg.what in handler.
	 * The hot-course request uses the literal 4 rather than a constant.
	 */
	private static final int C_ADDAVD = 0;
	private static final int C_GUESS_LIKE = 1;
	private static final int ACTIVITY_LATEST = 12;
	private static final int ACTIVITY_START = 13;
	// XListview
	private XListView xListView;

	// myactivity
	private ListView lv_myactivity;
	/**
	 * MYACTIVITY has a handler case that fills lv_myactivity, and MYACTIVITY_PROCESS fills the
	 * progress strip.
	 */
	private static final int MYACTIVITY = 100;
	private static final int MYACTIVITY_PROCESS = 111;

	/**
	 * Reused by onClick for every navigation, so it holds whichever intent was built last.
	 */
	private Intent intent;

	private EditText et_search;
	private TextView user_head;
	private RelativeLayout rl_theam_1;
	private RelativeLayout rl_theam_2;
	// new course
	private RelativeLayout rl_latest_course;
	// rightaway theam
	private RelativeLayout rl_start_now;
	// course theam
	private RelativeLayout rl_course_hot;
	// Local theam
	private RelativeLayout rl_local_course;

	private LayoutInflater inflater;

	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;

	private LinearLayout headView;
	private TextView tv_newCourse_content;
	private TextView tv_rightAwayStart_content;
	private TextView tv_course_hot_content;

	private View parentView;
	private AppAdapter appAdapter;

	/**
	 * Both stay null until the ACTIVITY_LATEST or ACTIVITY_START reply selects an entry. onClick
	 * checks for null and shows a toast instead of opening a detail screen.
	 */
	JSONObject activity_latest;
	JSONObject activity_start;

	// 阶段
	private LLFListView my_activity_prograss;

	/**
	 * Replaced by a new ProgressFlagAdapter on each MYACTIVITY_PROCESS reply, rather than being
	 * updated in place.
	 */
	ProgressFlagAdapter adapter2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// The list header is built by initHead before the adapter is set. This order keeps
		// headView above the data rows.
		parentView = inflater.inflate(R.layout.fragment_tech_main, container, false);
		xListView = (XListView) parentView.findViewById(R.id.content);
		et_search = (EditText) parentView.findViewById(R.id.et_search);
		user_head = (TextView) parentView.findViewById(R.id.user_head);
		xListView.setXListViewListener(this);
		// Only pull-to-refresh is enabled, which matches the empty onLoadMore.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setOnItemClickListener(this);
		et_search.setOnClickListener(this);
		user_head.setOnClickListener(this);
		initHead(inflater);
		jsonArrayAll_process = new JSONArray();
		// Starts with an empty adapter so the list can show its header before the guess-like reply
		// replaces it.
		appAdapter = new AppAdapter(new JSONArray(), false, inflater);
		xListView.setAdapter(appAdapter);
		// One progress dialog covers all five requests. Every handler case dismisses it, so the
		// first reply to arrive closes it.
		CustomProgressDialogUtils.showDialog(context);
		// Fires the five initial requests with a page size of 10. The banner request is not among
		// them, because the first guess-like reply triggers it.
		send2web(C_GUESS_LIKE, 10);
		send2web(ACTIVITY_LATEST, 10);
		send2web(ACTIVITY_START, 10);
		send2web(4, 10);
		send2web(MYACTIVITY_PROCESS, 10);
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** Banner轮播图滚动设置 */
	public void addAvd(JSONArray jsonArray) {
		// Builds the carousel from the two bundled drawables in res_Draw.
		viewFlow = (ViewFlow) headView.findViewById(R.id.viewflow);

		int[] res_Draw = { R.drawable.avd_1, R.drawable.avd_2 };
		viewFlow.setAdapter(new ImageAdapterTemp(context, res_Draw));
		// Passes the scrolling list to the carousel, which keeps a reference to it.
		viewFlow.setViewGroup(xListView);
		viewFlow.setSideBuffer(res_Draw.length);
		// CircleViewFlowIndicator
		CircleFlowIndicator indic = (CircleFlowIndicator) headView.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		// Starts at 2 × 1000 = 2000, a position that is a multiple of the image count and far from
		// zero.
		viewFlow.setSelection(res_Draw.length * 1000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	/**
	 * Data behind the progress strip. Each MYACTIVITY_PROCESS reply resets it to an empty array,
	 * then sets it to the reply's content when present.
	 */
	JSONArray jsonArrayAll_process;

	private void initHead(LayoutInflater inflater) {
		headView = (LinearLayout) inflater.inflate(R.layout.lay_head_stud_main, null, false);
		tv_newCourse_content = (TextView) headView.findViewById(R.id.tv_newCourse_content);
		tv_rightAwayStart_content = (TextView) headView.findViewById(R.id.tv_rightAwayStart_content);
		resent_activity = (LinearLayout) headView.findViewById(R.id.resent_activity);
		tv_course_hot_content = (TextView) headView.findViewById(R.id.tv_course_hot_content);
		lv_myactivity = (ListView) headView.findViewById(R.id.lv_myactivity);
		my_activity_prograss = (LLFListView) headView.findViewById(R.id.my_activity_prograss);
		adapter2 = new ProgressFlagAdapter(jsonArrayAll_process, inflater);
		my_activity_prograss.setAdapter(adapter2);
		// Rows with view type 1 open ActivityDetail by ac_id. Other rows open a create screen in
		// history mode, and which screen depends on who created the activity.
		lv_myactivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				int type = parent.getAdapter().getItemViewType(position);
				if (type == 1) {
					Intent intent = new Intent(context, ActivityDetail.class);
					String ac_id = ((JSONObject) parent.getAdapter().getItem(position)).optString("ac_id");
					intent.putExtra("ac_id", ac_id);
					startActivity(intent);
				} else {
					JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
					String ac_id_o = jsonObject.optString("ac_id");
					String at_id = jsonObject.optString("at_id");
					String a_id_o = jsonObject.optString("a_id");
					LogUtils.e(tag, "ac_id_o=" + ac_id_o + " a_id_o=" + a_id_o + " a_id" + Appl.getAppIns().getAuth_id());
					// The student create screen is used only when the current user's a_type is "1"
					// and the row's a_id equals the user's auth id. Every other case opens the
					// teacher screen, which also receives at_id.
					if ("1".equals("" + Appl.getAppIns().getA_type()) && a_id_o.equals("" + Appl.getAppIns().getAuth_id())) {
						LogUtils.e(tag, "学生创建详情界面StudCreateActivty");
						Intent intent = new Intent(context, StuCreateActivty.class);
						intent.putExtra("isHistory", true);
						intent.putExtra("ac_id", ac_id_o);
						startActivity(intent);
					} else {
						LogUtils.e(tag, "教师详情界面CreateActivty");
						Intent intent = new Intent(context, CreateActivty.class);
						intent.putExtra("isHistory", true);
						intent.putExtra("ac_id", ac_id_o);
						intent.putExtra("at_id", at_id);
						startActivity(intent);
					}

				}

			}
		});
		rl_theam_1 = (RelativeLayout) headView.findViewById(R.id.rl_theam_1);
		rl_theam_2 = (RelativeLayout) headView.findViewById(R.id.rl_theam_2);
		rl_latest_course = (RelativeLayout) headView.findViewById(R.id.rl_latest_course);
		rl_start_now = (RelativeLayout) headView.findViewById(R.id.rl_start_now);
		rl_local_course = (RelativeLayout) headView.findViewById(R.id.rl_local_course);
		rl_course_hot = (RelativeLayout) headView.findViewById(R.id.rl_course_hot);
		tv_1 = (TextView) headView.findViewById(R.id.tv_1);
		tv_2 = (TextView) headView.findViewById(R.id.tv_2);
		tv_3 = (TextView) headView.findViewById(R.id.tv_3);
		tv_4 = (TextView) headView.findViewById(R.id.tv_4);
		tv_5 = (TextView) headView.findViewById(R.id.tv_5);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
		tv_4.setOnClickListener(this);
		tv_5.setOnClickListener(this);
		rl_theam_2.setOnClickListener(this);
		rl_theam_1.setOnClickListener(this);
		rl_latest_course.setOnClickListener(this);
		rl_start_now.setOnClickListener(this);
		rl_local_course.setOnClickListener(this);
		rl_course_hot.setOnClickListener(this);
		// xListView设置head
		xListView.addHeaderView(headView);
		addAvd(null);
	}

	/**
	 * Receives every reply on the main thread. msg.obj is the reply text and msg.what is the flag
	 * passed to sendKeShiList.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = ((String) msg.obj);
			CustomProgressDialogUtils.dismissDialog(getActivity());
			switch (msg.what) {
			case C_ADDAVD:
				CustomProgressDialogUtils.dismissDialog(getActivity());
				LogUtils.i(tag, "轮播>>" + strJson);
				// checkJson returning false is treated as a usable reply. Otherwise the case does
				// nothing beyond dismissing the dialog.
				if (!CheckJsonDate.checkJson(context, strJson)) {// 正确返回后进行数据的处理
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(strJson);
						JSONArray jsonArraySource = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));

						JSONArray jsonArray = new JSONArray();
						// Copies exactly the first two entries, and only when at least two exist.
						// A shorter or missing list yields an empty array.
						if (jsonArraySource != null && jsonArraySource.length() >= 2) {
							for (int i = 0; i < 2; i++) {
								jsonArray.put(jsonArraySource.get(i));
							}
						}

						addAvd(jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case C_GUESS_LIKE:
				CustomProgressDialogUtils.dismissDialog(getActivity());
				if (!CheckJsonDate.checkJson(context, strJson)) {
					LogUtils.i(tag, "猜你喜欢>>" + strJson);
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						JSONArray jsonListArrary_o = jsonObject.optJSONArray("content");
						// 排序
						jsonListArrary_o = CheckJsonDate.sortJsonArrayByDate(jsonListArrary_o, "date");
						JSONArray jsonListArrary;
						jsonListArrary = new JSONArray();
						// Keeps at most four date-sorted items. A reply of 7 gives items 0 to 3,
						// and a reply of 3 keeps all three.
						if (jsonListArrary_o.length() > 4) {
							for (int i = 0; i < 4; i++) {
								JSONObject obj_j = jsonListArrary_o.getJSONObject(i);
								jsonListArrary.put(obj_j);
							}
						} else {
							for (int i = 0; i < jsonListArrary_o.length(); i++) {
								JSONObject obj_j = jsonListArrary_o.getJSONObject(i);
								jsonListArrary.put(obj_j);
							}
						}
						appAdapter = new AppAdapter(jsonListArrary, false, inflater);
						xListView.setAdapter(appAdapter);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// isFirst makes the banner request go out only after the first guess-like
					// reply, whether that reply was usable or not. Later refreshes skip it.
					if (isFirst) {
						isFirst = false;
						send2web(C_ADDAVD, 10);
					}
				} else {
					if (isFirst) {
						isFirst = false;
						send2web(C_ADDAVD, 10);
					}
				}

				break;
			case ACTIVITY_LATEST:
				CustomProgressDialogUtils.dismissDialog(getActivity());
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						JSONArray jsonListArrary = jsonObject.optJSONArray("content");
						jsonListArrary = CheckJsonDate.sortJsonArrayByDate(jsonListArrary, "date");

						if (jsonListArrary.length() > 0) {
							// Takes the last entry of the date-sorted array. When content is
							// empty, activity_latest keeps its previous value. If it is still
							// null, the next line throws, the empty catch swallows it, and onLoad
							// is not reached.
							activity_latest = (JSONObject) jsonListArrary.get(jsonListArrary.length() - 1);
						}

						String k_type = activity_latest.optString("type");
						String ac_start_time = DateUtil.getStringForDate(activity_latest.optString("date"));
						// A date that formats to null or to the text "null" is shown as an empty
						// prefix.
						if (ac_start_time == null || "null".equalsIgnoreCase(ac_start_time)) {
							ac_start_time = "";
						}
						tv_newCourse_content.setText(ac_start_time + "推出" + activity_latest.optString("courseName"));
						onLoad();
					} catch (Exception e) {

					}
				}
				break;

			case ACTIVITY_START:
				CustomProgressDialogUtils.dismissDialog(getActivity());
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						JSONObject jsonObject;
						jsonObject = new JSONObject(strJson);
						JSONArray jsonListArrary = jsonObject.optJSONArray("content");
						jsonListArrary = CheckJsonDate.sortJsonArrayByDate(jsonListArrary, "date");
						JSONArray jsonListArrary_list = new JSONArray();

						if (jsonListArrary.length() > 0) {
							String datetime = "";
							// Reference time for this reply. Entry dates are compared against it
							// in the same units after dividing by 1000.
							tadayTime = DateUtil.getCurrentDayTime() / 1000;
							for (int i = 0; i < jsonListArrary.length(); i++) {
								JSONObject obj = jsonListArrary.getJSONObject(i);
								String date = obj.optString("date");
								if (!TextUtils.isEmpty(date)) {
									long date_long = Long.parseLong(date);
									long disTance = date_long - tadayTime;
									// Keeps only entries still ahead of the reference time,
									// storing the gap rather than the date. For example, date
									// 1000500 with tadayTime 1000000 stores 500, while a past date
									// is dropped.
									if (disTance > 0) {
										JSONObject date_long_dex = new JSONObject();
										date_long_dex.put("time", disTance + "");
										jsonListArrary_list.put(date_long_dex);
									}
								}

							}

							jsonListArrary_list = CheckJsonDate.sortJsonArrayByNum(jsonListArrary_list, "time");

							try {
								// Takes the first gap after the numeric sort. When no entry lies
								// ahead, minJson is null, the next use throws, and the catch below
								// clears the text.
								JSONObject minJson = jsonListArrary_list.optJSONObject(0);

								String ac_start_time = DateUtil.getStringForDate("" + (Long.parseLong(minJson.optString("time")) + tadayTime));
								if (ac_start_time == null || "null".equalsIgnoreCase(ac_start_time)) {
									ac_start_time = "";
								}
								for (int i = 0; i < jsonListArrary.length(); i++) {
									JSONObject time_j = jsonListArrary.getJSONObject(i);
									String date = time_j.optString("date");
									// Rebuilds the absolute date as gap plus tadayTime and finds
									// the entry with that exact date string. If several match, the
									// last one wins.
									if (("" + (Long.parseLong(minJson.optString("time")) + tadayTime)).equals(date)) {
										activity_start = (JSONObject) jsonListArrary.get(i);
									}
								}

								if (tv_rightAwayStart_content != null && datetime != null && activity_start.optString("courseName") != null) {
									tv_rightAwayStart_content.setText(ac_start_time + activity_start.optString("courseName"));
								}
							} catch (Exception e) {
								if (tv_rightAwayStart_content != null) {
									tv_rightAwayStart_content.setText("");
								}
							}

						} else {
							// An empty content array means nothing is booked, so the tile shows
							// the booking prompt.
							if (tv_rightAwayStart_content != null) {
								tv_rightAwayStart_content.setText("您还未预约活动,快去预约吧!");
							}
						}

						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case MYACTIVITY:
				CustomProgressDialogUtils.dismissDialog(getActivity());
				/** 数据处理在MyActivityAdapter内 */
				resent_activity.setVisibility(View.VISIBLE);
				try {
					// This reply is a top-level JSON array, not an object with content. The
					// adapter also receives handler so it can post back to this fragment.
					JSONArray jsonArray = new JSONArray(strJson);
					if (jsonArray != null) {
						LogUtils.e("000=", strJson);
						MyActivityAdapter adapter;
						adapter = new MyActivityAdapter(jsonArray, handler, inflater);
						lv_myactivity.setAdapter(adapter);
						// The recent-activity section is hidden for an empty array or unparsable
						// text, and shown otherwise.
						if (jsonArray.length() <= 0) {
							resent_activity.setVisibility(View.GONE);
						}
					} else {
						resent_activity.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					resent_activity.setVisibility(View.GONE);
				}
				onLoad();
				break;

			case MYACTIVITY_PROCESS:
				CustomProgressDialogUtils.dismissDialog(getActivity());
				LogUtils.i(tag, "我的活动进程>>" + strJson);
				// This case skips checkJson and does not call onLoad, so it never ends a
				// pull-to-refresh on its own.
				jsonArrayAll_process = new JSONArray();
				try {
					JSONObject jsonObject = new JSONObject(strJson);
					JSONArray jsonListArrary = jsonObject.optJSONArray("content");

					if (jsonListArrary != null) {
						jsonArrayAll_process = jsonListArrary;
						adapter2 = new ProgressFlagAdapter(jsonListArrary, inflater);
						my_activity_prograss.setAdapter(adapter2);
					}
				} catch (JSONException e) {
				}
				break;
			case 4:
				CustomProgressDialogUtils.dismissDialog(getActivity());
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						JSONArray jsonListArrary;
						jsonListArrary = new JSONObject(strJson).optJSONArray("content");
						// Sorted by kk_time instead of date. The first entry supplies the hot
						// course name, and its ac_id goes into activity_hot. An empty array makes
						// get(0) throw, which is swallowed.
						jsonListArrary = CheckJsonDate.sortJsonArrayByDate(jsonListArrary, "kk_time");

						JSONObject jObj = (JSONObject) jsonListArrary.get(0);
						try {
							activity_hot = jObj.optString("ac_id");
						} catch (Exception e1) {
						}
						tv_course_hot_content.setText(jObj.optString("cname"));
						onLoad();
					} catch (Exception e2) {

					}
				}
				break;
			}
		}
	};
	String activity_hot = "";
	/**
	 * True until the first guess-like reply arrives. Afterwards refreshes no longer request the
	 * banner.
	 */
	boolean isFirst = true;

	/**
	 * Sends an Activity.lists request for the first page, with a_type 1 and the user's edu_id. Its
	 * reply reaches the same handler under the given type.
	 */
	public void sendTweb(int type, String limit) {

		Map<String, Object> partmers = new HashMap<String, Object>();

		partmers.put("args[every_page_num]", limit);
		partmers.put("args[p]", 1);
		partmers.put("args[a_type]", 1);

		partmers.put("args[edu_id]", Appl.getAppIns().getEdu_id());
		new PostThread(handler, "Activity.lists", type, partmers, true, false);

	}

	/** 课程广场接口 */
	private void send2web(int type, int limit) {
		// Every screen request goes through the course-list call. Only the flag differs, so the
		// handler can tell the replies apart.
		sendKeShiList(type, limit);
	}

	private void onLoad() {
		// Ends both the refresh and load-more indicators, then labels the refresh time as just
		// now.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Repeats the initial requests except the banner. The replies then call onLoad to end the
		// pull animation.
		send2web(C_GUESS_LIKE, 10);
		send2web(ACTIVITY_LATEST, 10);
		send2web(ACTIVITY_START, 10);
		send2web(4, 10);
		send2web(MYACTIVITY_PROCESS, 10);
	}

	@Override
	public void onLoadMore() {

	}

	private long tadayTime;
	private LinearLayout resent_activity;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.user_head:
			intent = new Intent(context, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_1:
			intent = new Intent(context, TowActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_theam_1:
			intent = new Intent(context, TowActivity.class);
			intent.putExtra("isSocial", true);
			startActivity(intent);
			break;
		case R.id.rl_theam_2:
			intent = new Intent(context, TowActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_2:
			ToastUtils.showShort(context, "暂未开放");
			break;
		case R.id.tv_3:
			ToastUtils.showShort(context, "暂未开放");
			break;
		case R.id.tv_4:
			ToastUtils.showShort(context, "暂未开放");
			break;
		case R.id.tv_5:
			intent = new Intent(context, LocalActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_latest_course:
			intent = new Intent(context, ActivityDetail.class);
			// The intent is built first but only started when a latest entry exists. Otherwise a
			// toast explains that there is no latest course.
			if (activity_latest == null) {
				ToastUtils.showShort(context, "没有最新课程");
			} else {
				intent.putExtra("huourId", activity_latest.optString("huourId"));
				intent.putExtra("k_type", activity_latest.optString("type"));
				startActivity(intent);
			}

			break;
		case R.id.rl_start_now:
			intent = new Intent(context, ActivityDetail.class);
			// activity_start is set only when a future booking was matched. Until then the tile
			// shows the booking prompt instead.
			if (activity_start == null) {
				ToastUtils.showShort(context, "您还未预约活动,快去预约吧!");
			} else {
				intent.putExtra("huourId", activity_start.optString("huourId"));
				intent.putExtra("k_type", activity_start.optString("type"));
				startActivity(intent);
			}
			break;
		case R.id.rl_local_course:
			intent = new Intent(context, WebActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

@Override
public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	// Positions 0 and 1 are treated as non-data rows, headView being one of them. Only positions
	// above 1 are read as course objects through the list's adapter.
	if (position > 1) {
		Intent intent = new Intent(context, ActivityDetail.class);
		JSONObject jsonObj = (JSONObject) adapterView.getAdapter().getItem(position);
		String type = jsonObj.optString("type");
		intent.putExtra("huourId", jsonObj.optString("huourId"));
		intent.putExtra("k_type", type);
		// Types 2, 3 and 4 also carry the teacher id and booking time to the detail screen.
		if("2".equals(type) || "3".equals(type) || "4".equals(type)){
			intent.putExtra("yuyue_edu", jsonObj.optString("laoshi_id"));
			intent.putExtra("yy_time", jsonObj.optString("yy_time"));
		}
		startActivity(intent);
	}
}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/* 新课程广场的接口 */
	public void sendKeShiList(int flag, int every_num) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		// Fixed query for the first page of type 1 courses for the user's edu_id.
		partmers.put("type", "1");
		partmers.put("eduId", Appl.getAppIns().getEdu_id());
		partmers.put("is_page", "1");// 是否分页
		partmers.put("page_size", "10");
		// page_size defaults to the string "10". A nonzero every_num replaces it with that number,
		// so every_num 0 keeps "10".
		if (every_num != 0) {
			partmers.put("page_size", every_num);
		}

		// flag is handed to the request so the reply reaches handler with the matching msg.what.
		new ScientificNewPost(handler, "classhour_list_toapp", flag, partmers);
	}
}
