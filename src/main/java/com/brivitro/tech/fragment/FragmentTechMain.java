/*
 * Builds a home screen whose pull-to-refresh list shows recommended activities under a header. The
 * header holds an ad carousel, shortcut tiles, three single-item summaries (latest, starting soon,
 * hottest) and a short list of the user's own activities. Each block is filled by a PostThread
 * request whose reply returns to the shared handler, keyed by the request's flag. Requests are
 * chained: creating the view asks for recommendations and the user's activities, the first
 * recommendation reply triggers the ad request once, and the ad reply (through addAvd) asks for
 * the summaries and the user's activities again.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.brivitro.object.activity.CollectionActivity;
import com.brivitro.object.activity.CourseOfMine;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.MessageActivity;
import com.brivitro.object.activity.SearchActivity;
import com.brivitro.object.activity.StuCreateActivty;
import com.brivitro.object.activity.StudentDynamic;
import com.brivitro.object.activity.TowActivity;
import com.brivitro.object.activity.WebActivity;
import com.brivitro.object.adapter.AppAdapter;
import com.brivitro.object.adapter.MyActivityAdapter;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewflow.CircleFlowIndicator;
import com.brivitro.object.viewflow.ImageAdapter;
import com.brivitro.object.viewflow.ViewFlow;
import com.brivitro.object.viewutils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for pull refresh, view clicks and main list row clicks; the header
 * views it writes to exist only after onCreateView has run initHead.
 */
public class FragmentTechMain extends Fragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private String tag = "FragmentTechMain";
    private Activity context;
    private Intent intent;
    private ListView lv_myactivity;
    private LinearLayout resent_activity;
    /**
     * Message code for the my-activities reply, kept apart from the 0 to 4 flags used by send2web
     * so the handler can tell the replies apart.
     */
    private static final int MYACTIVITY = 500;
    private AppAdapter appAdapter;
    private List<Map<String, String>> date = new ArrayList<Map<String, String>>();
    private ViewFlow viewFlow;
    private XListView xListView;
    private View parentView;
    private LayoutInflater inflater;
    private EditText et_search;
    private RelativeLayout rl_course_hot;
    private RelativeLayout rl_latest_course;
    private RelativeLayout rl_local_course;
    private RelativeLayout rl_start_now;
    private RelativeLayout rl_theam_1;
    private RelativeLayout rl_theam_2;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    /**
     * These hold the ac_id from the latest, hottest and starting-soon replies; they stay empty
     * until those replies arrive, so an early tile click passes an empty id.
     */
    String activity_latest = "";
    String activity_hot = "";
    String activity_start = "";

    private TextView user_head;
    private TextView tv_newCourse_content;
    private TextView tv_rightAwayStart_content;
    private TextView tv_course_hot_content;


    /**
     * Sets up the header carousel with the given ads, then requests the three summary blocks and
     * the user's activities. It is reached only from the ad reply, so it is the second step of the
     * startup chain, and it also runs with an empty array when fewer than two ads came back.
     */
    public void addAvd(JSONArray avdArray) {

        viewFlow = (ViewFlow) headView.findViewById(R.id.viewflow);
        LogUtils.e("JSONArray", avdArray.length() + "");
        viewFlow.setAdapter(new ImageAdapter(context, avdArray));
        viewFlow.setViewGroup(xListView);
        viewFlow.setSideBuffer(2);
        CircleFlowIndicator indic = (CircleFlowIndicator) headView.findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        viewFlow.setTimeSpan(4500);
        // The start position is the count times 1000, e.g. 2000 for two ads, a multiple of the
        // count far from position 0; with no ads it is 0.
        viewFlow.setSelection(avdArray.length() * 1000); // 设置初始位置
        viewFlow.startAutoFlowTimer(); // 启动自动播放
        // These requests run even when the ad array is empty, so the summaries still load.
        send2web(2);
        send2web(3);
        send2web(4);
        sendTweb(MYACTIVITY, "4");
    }

    /**
     * Caches the host activity once; every intent and CheckJsonDate call below uses this cached
     * value.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * Builds the list, wires the listeners and starts the first two requests; only pull refresh is
     * enabled, matching the empty onLoadMore.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        parentView = inflater.inflate(R.layout.fragment_tech_main, container, false);
        xListView = (XListView) parentView.findViewById(R.id.content);
        et_search = (EditText) parentView.findViewById(R.id.et_search);
        user_head = (TextView) parentView.findViewById(R.id.user_head);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setOnItemClickListener(this);
        et_search.setOnClickListener(this);
        user_head.setOnClickListener(this);
        // The header is added here, before the first adapter is set on the list.
        initHead(inflater);
        // An empty adapter keeps the list usable until the recommendation reply replaces it.
        appAdapter = new AppAdapter(new JSONArray(), false, inflater);
        xListView.setAdapter(appAdapter);
        // The startup chain begins here: the reply to flag 1 triggers the ad request, and the ad
        // reply triggers the rest.
        send2web(1);
        sendTweb(MYACTIVITY, "4");
        return parentView;
    }

    public void onResume() {
        super.onResume();
    }

    private LinearLayout headView;

    /**
     * Inflates the header, caches the views the handler writes to, and routes the tiles and
     * shortcut texts to onClick. It also attaches a row listener for the my-activities list. It
     * has to run before any reply arrives, since the handler writes to these views.
     */
    private void initHead(LayoutInflater inflater) {
        headView = (LinearLayout) inflater.inflate(R.layout.lay_head_tech_main, null, false);
        tv_newCourse_content = (TextView) headView.findViewById(R.id.tv_newCourse_content);
        tv_rightAwayStart_content = (TextView) headView.findViewById(R.id.tv_rightAwayStart_content);
        tv_course_hot_content = (TextView) headView.findViewById(R.id.tv_course_hot_content);
        resent_activity = (LinearLayout) headView.findViewById(R.id.resent_activity);
        lv_myactivity = (ListView) headView.findViewById(R.id.lv_myactivity);
        lv_myactivity.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // View type 1 rows open the plain detail screen; every other type opens a history
                // screen chosen by who created the activity.
                int type = parent.getAdapter().getItemViewType(position);
                if (type == 1) {
                    Intent intent = new Intent(context, ActivityDetail.class);
                    String ac_id = ((JSONObject) parent.getAdapter().getItem(position)).optString("ac_id");
                    intent.putExtra("ac_id", ac_id);
                    startActivity(intent);
                } else {
                    JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
                    String ac_id_o = json.optString("ac_id");
                    String at_id = json.optString("at_id");
                    String a_id_o = json.optString("a_id");
                    LogUtils.e(tag, "ac_id_o=" + ac_id_o + " a_id_o=" + a_id_o + " a_id" + Appl.getAppIns().getAuth_id());

                    // The student creation screen is used only when the current user's type is "1"
                    // and the row's a_id equals the user's auth id; both sides are compared as
                    // strings, so an int 1 from getA_type becomes "1" and matches.
                    if ("1".equals(Appl.getAppIns().getA_type() + "") &&
                            a_id_o.equals(Appl.getAppIns().getAuth_id() + "")) {
                        LogUtils.e(tag, "学生创建详情界面StudCreateActivty");
                        Intent intent = new Intent(context, StuCreateActivty.class);
                        intent.putExtra("isHistory", true);
                        intent.putExtra("ac_id", ac_id_o);
                        startActivity(intent);
                    } else {
                        LogUtils.e(tag, "教师详情界面CreateActivty");
                        // Any other user, including a student viewing another user's activity,
                        // gets the teacher screen, which also receives the at_id.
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
        // The whole header becomes a list header, which is why row clicks on the main list skip
        // the first positions.
        xListView.addHeaderView(headView);
    }

    /**
     * Ends the refresh animation. It is called from the summary and my-activities branches, so the
     * first of those replies to finish stops the spinner even while others are pending.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    /**
     * Repeats every startup request except the ads; isFirst limits those to one load, so the
     * carousel keeps its first set.
     */
    public void onRefresh() {
        send2web(1);
        send2web(2);
        send2web(3);
        send2web(4);
        sendTweb(MYACTIVITY, "4");
    }

    /**
     * Receives every reply on the thread that created the fragment; msg.what is the flag given to
     * PostThread and msg.obj is the raw JSON text. The progress dialog is dismissed on every
     * reply, not only on the flag 1 reply whose request showed it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strJson = (String) msg.obj;
            CustomProgressDialogUtils.dismissDialog(FragmentTechMain.this.getActivity());

            JSONObject jsonObject;
            switch (msg.what) {
                case 0:// 广告
                    // When checkJson returns true the reply is not parsed, but the summary
                    // requests are still sent so the chain continues without ads.
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            jsonObject = new JSONObject(strJson);
                            JSONArray temp = CheckJsonDate.getJsonArrary(jsonObject
                                    .optJSONObject("list"));
                            JSONArray avdArray = new JSONArray();
                            // Ads are used only when at least two came back, and then only the
                            // first two: three ads give two, and a single ad gives an empty
                            // carousel.
                            if ((null != temp) && (temp.length() >= 2)) {
                                // 取2个广告
                                for (int i = 0; i < 2; i++) {
                                    avdArray.put(temp.get(i));
                                }
                            }
                            addAvd(avdArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed ad reply skips the carousel but still requests the
                            // summaries; the my-activities request that addAvd would send is not
                            // made on this path.
                            send2web(2);
                            send2web(3);
                            send2web(4);
                        }
                    } else {
                        send2web(2);
                        send2web(3);
                        send2web(4);
                    }
                    break;
                case 1:// 推荐活动
                    CustomProgressDialogUtils.dismissDialog(FragmentTechMain.this.getActivity());
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        LogUtils.i(tag, "推荐活动>>" + strJson);
                        try {
                            jsonObject = new JSONObject(strJson);
                            // Rows are sorted by ac_start_time, and a new AppAdapter replaces the
                            // old one instead of updating it.
                            JSONArray temp = CheckJsonDate.getSortJsonArrary(jsonObject
                                    .optJSONObject("list"), "ac_start_time");
                            appAdapter = new AppAdapter(temp, false, inflater);
                            xListView.setAdapter(appAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // isFirst lets the ad request follow only the first recommendation reply,
                        // whether that reply parsed or not.
                        if (isFirst) {
                            isFirst = false;
                            send2web(0);
                        }
                    } else {
                        if (isFirst) {
                            isFirst = false;
                            send2web(0);
                        }
                    }
                    break;
                case 2:// 最新课程
                    CustomProgressDialogUtils.dismissDialog(FragmentTechMain.this.getActivity());
                    LogUtils.i(tag, "最新课程>>" + strJson);
                    if(!CheckJsonDate.checkJson(context, strJson)){
                        try {
                            jsonObject = new JSONObject(strJson);
                            JSONArray temp = CheckJsonDate.getJsonArrary(jsonObject
                                    .optJSONObject("list"));
                            // An empty or missing list makes this throw; the outer catch then
                            // leaves the tile text unchanged and skips onLoad.
                            JSONObject job = (JSONObject) temp.get(0);
                            String time = "";
                            try {
                                // ac_id is saved before the time is parsed, so the tile still
                                // opens the right activity when ac_start_time is not a number.
                                activity_latest = job.optString("ac_id");
                                // ac_start_time is taken as seconds and scaled to milliseconds,
                                // e.g. 1500000000 becomes 1500000000000; if parsing fails, time
                                // stays empty and the text is the fixed word plus the title.
                                time = DateUtil.getDateTime(Long.parseLong(job.optString("ac_start_time")) * 1000);
                            } catch (Exception e) {}
    
                            tv_newCourse_content.setText(time + "推出" + job.optString("ac_title"));
                            onLoad();
                        } catch (Exception e) {}
                    }
                    break;
                case 3:// 即将开始最近
                    CustomProgressDialogUtils.dismissDialog(FragmentTechMain.this.getActivity());
                    LogUtils.i(tag, "即将开始>>" + strJson);
                    if(!CheckJsonDate.checkJson(context, strJson)){
                        try {
                            jsonObject = new JSONObject(strJson);
                            JSONArray temp = CheckJsonDate.getJsonArrary(jsonObject
                                    .optJSONObject("list"));
                            // An empty list is a normal case here: the tile shows a booking prompt
                            // instead of an activity.
                            if (temp.length() > 0) {
                                JSONObject job = (JSONObject) temp.get(0);
                                try {
                                    String timeStr = job.optString("at_start_time");
                                    activity_start = job.optString("ac_id");
                                    String time = "";
                                    // Only a ten-digit value is treated as a seconds timestamp,
                                    // e.g. 1500000000; any other length leaves the time empty and
                                    // is logged.
                                    if (timeStr != null && timeStr.length() == 10) {
                                        time = DateUtil.getDateTime(Long.parseLong(timeStr) * 1000);
                                    } else {
                                        LogUtils.e("timeStr", timeStr);
                                    }
    
                                    if (time != null && job.optString("ac_title") != null) {
                                        tv_rightAwayStart_content.setText(time + job.optString("ac_title"));
                                    }
                                } catch (Exception e) {
                                    if (tv_rightAwayStart_content != null) {
                                        tv_rightAwayStart_content.setText("");
                                    }
                                }
                            } else {
                                tv_rightAwayStart_content.setText("您还未预约活动,快去预约吧!");
                            }
                            onLoad();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:// 最热
                    CustomProgressDialogUtils.dismissDialog(FragmentTechMain.this.getActivity());
                    LogUtils.i(tag, "最热>>" + strJson);
                    if(!CheckJsonDate.checkJson(context, strJson)){
                        try {
                            jsonObject = new JSONObject(strJson);
                            JSONArray temp = CheckJsonDate.getJsonArrary(jsonObject
                                    .optJSONObject("list"));
                            JSONObject job = (JSONObject) temp.get(0);
                            try {
                                // Only the title is shown on the hottest tile; the ac_id is kept
                                // for the tile's click.
                                activity_hot = job.optString("ac_id");
                                long time1 = Long.parseLong(job.optString("ac_start_time")) * 1000;
                                DateUtil.getDateTime(time1);
                            } catch (Exception e) {
                            }
    
                            tv_course_hot_content.setText(job.optString("ac_title"));
                            onLoad();
                        } catch (Exception e) {}
                    }
                    break;
                case MYACTIVITY:// 我的活动
                    CustomProgressDialogUtils.dismissDialog(FragmentTechMain.this.getActivity());
                    LogUtils.i(tag, "我的活动>>" + strJson);
                    // resent_activity is shown first, then hidden when the list is missing, empty
                    // or unparsable; a non-empty list keeps it visible.
                    JSONArray temp = new JSONArray();
                    resent_activity.setVisibility(View.VISIBLE);
                    try {
                        jsonObject = new JSONObject(strJson);
                        JSONObject arr = jsonObject.optJSONObject("list");
                        if (arr != null) {
                            LogUtils.e("000=", strJson);
                            temp = CheckJsonDate.getSortJsonArrary(arr,
                                    "ac_start_time");
                            // A local adapter, separate from the appAdapter field, which receives
                            // this same handler.
                            MyActivityAdapter appAdapter = new MyActivityAdapter(temp,
                                    handler, inflater);
                            lv_myactivity.setAdapter(appAdapter);
                            if (temp.length() <= 0) {
                                resent_activity.setVisibility(View.GONE);
                            } else {
                                resent_activity.setVisibility(View.VISIBLE);
                            }
                        } else {
                            resent_activity.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        resent_activity.setVisibility(View.GONE);
                    }
                    // onLoad runs here even after a parse failure, unlike the summary branches.
                    onLoad();
                    break;
            }
        }
    };
    /**
     * Starts true and is cleared by the first recommendation reply, so the ad request is sent only
     * once per fragment instance.
     */
    boolean isFirst = true;

    /**
     * Empty because pull-to-load is turned off in onCreateView.
     */
    public void onLoadMore() {

    }

    /**
     * Opens the screen for the clicked view, reusing the intent field. The three summary tiles
     * pass the ac_id stored by their reply, and rl_theam_1 differs from rl_theam_2 only by the
     * isSocial extra.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head:
                intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_1:// 我的课程
                intent = new Intent(context, CourseOfMine.class);
                startActivity(intent);
                break;
            case R.id.rl_theam_1:// 社交课程
                intent = new Intent(context, TowActivity.class);
                intent.putExtra("isSocial", true);
                startActivity(intent);
                break;
            case R.id.rl_theam_2:
                intent = new Intent(context, TowActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_2:
                intent = new Intent(context, CollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_3:// 消息
                intent = new Intent(context, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_4:// 学生动态
                intent = new Intent(context, StudentDynamic.class);
                startActivity(intent);
                break;
            case R.id.tv_5:
                intent = new Intent(context, WebActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_latest_course:// 最新开设
                intent = new Intent(context, ActivityDetail.class);
                intent.putExtra("ac_id", activity_latest);
                startActivity(intent);
                break;
            case R.id.rl_start_now:// 即将开始
                intent = new Intent(context, ActivityDetail.class);
                intent.putExtra("ac_id", activity_start);
                startActivity(intent);
                break;
            case R.id.rl_local_course:
                intent = new Intent(context, WebActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_course_hot:// 最热课程
                intent = new Intent(context, ActivityDetail.class);
                intent.putExtra("ac_id", activity_hot);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends one list request whose reply reaches the handler under the same flag. Flags 0 to 4
     * pick the ads, recommended list, latest, starting-soon and hottest queries, and any other
     * value sends nothing. Only flag 1 shows the progress dialog.
     */
    private void send2web(int flag) {
        Map<String, Object> partmers;
        if (flag == 0) {// 广告
            partmers = new HashMap<String, Object>();
            // Asks for two ads, matching the two the handler keeps.
            partmers.put("args[ap_id]", 1);
            partmers.put("args[every_page_num]", 2);
            new PostThread(handler, "Advert.lists", flag, partmers);
        } else if (1 == flag) {// 推荐活动
            partmers = new HashMap<String, Object>();
            partmers.put("args[ac_start_status]", 1);
            partmers.put("args[ac_type]", 2);
            // Four recommendations from page 1, one per co_id group, ordered by ac_sort.
            partmers.put("args[every_page_num]", 4);
            partmers.put("args[p]", 1);
            partmers.put("args[group]", "co_id");
            partmers.put("args[order]", "ac_sort ASC");
            CustomProgressDialogUtils.showDialog(getActivity());
            new PostThread(handler, "Activity.lists", 1, partmers, true,false);
        } else if (2 == flag) {// 最新课程
            partmers = new HashMap<String, Object>();
            partmers.put("args[ac_start_status]", 1);
            // The three summary queries ask for one row each and differ only by order: none here,
            // start time ascending for starting soon, co_p_nums descending for hottest; the
            // handler reads row 0.
            partmers.put("args[every_page_num]", 1);
            partmers.put("args[ac_type]", 2);
            partmers.put("args[p]", 1);
            new PostThread(handler, "Activity.lists", flag, partmers,true,false);
        } else if (3 == flag) {// 即将开始最近
            partmers = new HashMap<String, Object>();
            partmers.put("args[ac_start_status]", 1);
            partmers.put("args[every_page_num]", 1);
            partmers.put("args[ac_type]", 2);
            partmers.put("args[p]", 1);
            partmers.put("args[order]", "ac_start_time asc");
            new PostThread(handler, "Activity.lists", flag, partmers,true,false);
        } else if (4 == flag) {// 最热
            partmers = new HashMap<String, Object>();
            partmers.put("args[ac_start_status]", 1);
            partmers.put("args[every_page_num]", 1);
            partmers.put("args[ac_type]", 2);
            partmers.put("args[p]", 1);
            partmers.put("args[order]", "co_p_nums desc");
            new PostThread(handler, "Activity.lists", flag, partmers,true,false);
        }
    }

    /**
     * Requests the current user's activities (s_id from the app instance), grouped by ac_id, with
     * count rows on page 1; the reply arrives under flag, which every caller here passes as
     * MYACTIVITY. count is sent as a string, e.g. "4".
     */
    public void sendTweb(int flag, String count) {
        Map<String, Object> partmers;
        partmers = new HashMap<String, Object>();
        partmers.put("args[at_start_status]", "3");

        partmers.put("args[p]", 1);
        partmers.put("args[every_page_num]", count);
        partmers.put("args[s_id]", Appl.getAppIns().getS_id());
        partmers.put("args[group]", "ac_id");
        new PostThread(handler, "ActivityTeacher.lists", flag, partmers);
    }

    /**
     * Positions 0 and 1 are skipped as header rows; from position 2 on, the item from the list's
     * adapter gives the ac_id for the detail screen.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position <= 1) {// 就是排除header
            return;
        }
        Intent intent = new Intent(context, ActivityDetail.class);
        String ac_id = ((JSONObject) parent.getAdapter().getItem(position)).optString("ac_id");
        intent.putExtra("ac_id", ac_id);
        startActivity(intent);

    }

    public void onDestroy() {
        super.onDestroy();
    }

}
