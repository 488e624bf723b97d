/*
 * Shows a paged, filterable list of records fetched from the server, with a second request path
 * for former-year courses. Filter popups built in showQuXian and showPopou store each choice in a
 * field, then call init or formerYears. Those methods build a parameter map and start a
 * RequestThread, whose reply reaches the handler tagged with a message code. Codes 0 and 6 replace
 * the list, code 1 appends a page, and REQUEST_TIMES toggles the add button. The flage field
 * decides whether refresh, load-more and row taps use the current path or the former-year path. A
 * broadcast on ACTIVITY_LIST reloads the first page until onDestroy unregisters the receiver.
 */
package com.brivitro.tech.fragment;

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
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.StuCreateActivty;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.utils.ResourceUtil;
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

/**
 * The activity is its own click, pull-to-refresh and item-click listener, so one instance handles
 * the filter bar, the list gestures and row taps.
 */
public class CityTechSocialHistory2JinNian extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {


    /**
     * Header row inflated from the no-data layout. It holds tv_nodate and stays at the top of the
     * list.
     */
    View headView;
    private Activity context;
    private LinearLayout ll_condition_more, ll_condition_0, ll_condition_1, ll_condition_2, ll_condition_3, ll_condition_4, ll_condition_5, ll_condition_6;
    private CheckBox cb_0, cb_1, cb_2, cb_3, cb_4, cb_5, cb_6, cb_more;
    private TextView back_tohome;
    private TextView tv_add;
    private XListView mListView;
    private LayoutInflater inflater;
    private PPWSelectGreadWangNian ppwSelectGread;
    private PoPouSocialSearch poPouSocialSearch;
    private PopupWindow show_zhuti;
    private PPWSelectYear ppwSelectYear;
    private Intent intent;
    private PopupWindow show_quxian, show_school, show_status, show_KeyWorlds, show_select_time, show_select_year, show_more;
    private String a_account;
    private String a_realname;
    private String keyworlds = "";
    private View v_vv;
    String class_teacher;
    /**
     * Rows from the most recent page-1 reply. It is reset to an empty array before each such reply
     * is parsed.
     */
    private JSONArray jsonArrayAll;
    protected static final String TAG = "TechSocialHistory";
    public static final String ACTIVITY_LIST = "com.activitylist";
    private static final int DATE = 100;

    /**
     * Assigned in findViews to the instance being created, so code reading this static field
     * reaches the most recently created one.
     */
    public static CityTechSocialHistory2JinNian instence;
    private SocialAdapter appAdapter;
    private String cityJson;
    private String code, sort;
    /**
     * Message code for the Auth.detail reply from getTimes. It is kept distinct from 0, 1 and 6,
     * which the handler treats as list replies.
     */
    public final int REQUEST_TIMES = 103;
    private String tag = TAG;
    /**
     * Current 1-based page. init and formerYears set it before each request, and the handler
     * resets it to 1 for codes 0 and 6.
     */
    private int page = 1;
    private String o_type = "";
    private String s_title;
    /**
     * Page size, sent as every_page_num. A reply with fewer rows than this is taken as the last
     * page and turns off load-more.
     */
    private int pageCout = 10;
    private String type;
    private String oType;
    /**
     * Year value from the more popup. Only sendformerYears sends it, and it is passed on to the
     * detail screen for former-year rows.
     */
    private String od_years;
    /**
     * 是否是请求往年的课程
     */
    private boolean flage = false;

    private MyMessageReceiver receiver = null;
    private String region;
    /**
     * Built during field setup, so it runs on the activity's thread. It gets each RequestThread
     * reply, with the server text in msg.obj and the request's code in msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed for every reply, including unknown codes, so a dialog
            // opened by send2web does not stay up.
            CustomProgressDialogUtils.dismissDialog(context);
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            switch (msg.what) {
                case 0:
                    CustomProgressDialogUtils.dismissDialog(context);
                    // Both pull indicators are stopped before parsing, so they end even when
                    // checkJson causes the reply to be skipped.
                    onLoad();
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            // The list and page counter are reset before parsing, so a parse
                            // failure below leaves an empty list instead of rows from an earlier
                            // filter.
                            jsonArrayAll = new JSONArray();
                            page = 1;
                            JSONObject jsonObject = new JSONObject(strJson);
                            JSONObject arr = jsonObject.optJSONObject("list");
                            if (arr != null) {
                                LogUtils.e("000=", strJson);
                                // The list field is a JSON object, not an array. It is turned into
                                // the JSONArray the adapter shows, using o_start_time as the sort
                                // key.
                                jsonArrayAll = CheckJsonDate.getSortJsonArrary(arr, "o_start_time");
                                // Example with pageCout 10: a reply of 7 rows means there is no
                                // later page, so load-more is switched off. A reply of 10 rows
                                // keeps it on as long as the source object had entries.
                                if (jsonArrayAll.length() < pageCout) {
                                    mListView.setPullLoadEnable(false);
                                } else if (arr.length() > 0) {
                                    mListView.setPullLoadEnable(true);
                                }
                            } else {
                                mListView.setPullLoadEnable(false);
                                tv_nodate.setVisibility(View.VISIBLE);
                            }
                            // total_page can also end paging. With page 1 and total_page 3,
                            // load-more stays on. A total_page of 1, or text that fails to parse
                            // and leaves the default of 1, switches it off.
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
                            appAdapter = new SocialAdapter(jsonArrayAll);
                            mListView.setAdapter(appAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            page = 1;
                            appAdapter = new SocialAdapter(jsonArrayAll);
                            mListView.setAdapter(appAdapter);
                            tv_nodate.setVisibility(View.VISIBLE);
                        }
                        // This check has the last word on the empty-state header. A reply with no
                        // rows hides load-more and shows the text that send2web chose for
                        // tv_nodate.
                        if (jsonArrayAll.length() <= 0) {
                            mListView.setPullLoadEnable(false);
                            tv_nodate.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodate.setVisibility(View.GONE);
                        }
                    }
                    break;

                // Code 1 carries a later page from either request path. Rows are appended, and the
                // page counter stays as init or formerYears set it.
                case 1:
                    CustomProgressDialogUtils.dismissDialog(context);
                    onLoad();
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            CustomProgressDialogUtils.dismissDialog(context);
                            JSONObject arr = new JSONObject(strJson).optJSONObject("list");
                            if (arr != null) {
                                JSONArray jsonArray = CheckJsonDate.getSortJsonArrary(arr, "o_start_time");
                                if (jsonArray.length() < pageCout) {
                                    mListView.setPullLoadEnable(false);
                                }
                                // If a first reply arrives on this code there is no adapter yet,
                                // so an empty one is installed before appending.
                                if (appAdapter == null) {
                                    appAdapter = new SocialAdapter(new JSONArray());
                                    mListView.setAdapter(appAdapter);
                                }
                                appAdapter.AddDate(jsonArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed page stops further load-more attempts but keeps the rows
                            // already shown.
                            mListView.setPullLoadEnable(false);
                        }
                    }
                    break;
                // Code 6 is page 1 of the former-year request from sendformerYears. It replaces
                // the list exactly as code 0 does.
                case 6:
                    CustomProgressDialogUtils.dismissDialog(context);
                    onLoad();
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            jsonArrayAll = new JSONArray();
                            page = 1;
                            LogUtils.e("往年课程返回的数据", strJson);
                            JSONObject jsonObject = new JSONObject(strJson);
                            JSONObject arr = jsonObject.optJSONObject("list");
                            if (arr != null) {
                                LogUtils.e("000=", strJson);
                                jsonArrayAll = CheckJsonDate.getSortJsonArrary(arr, "o_start_time");
                                if (jsonArrayAll.length() < pageCout) {
                                    mListView.setPullLoadEnable(false);
                                } else if (arr.length() > 0) {
                                    mListView.setPullLoadEnable(true);
                                }
                            } else {
                                mListView.setPullLoadEnable(false);
                                tv_nodate.setVisibility(View.VISIBLE);
                            }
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
                            appAdapter = new SocialAdapter(jsonArrayAll);
                            mListView.setAdapter(appAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            page = 1;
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
                case REQUEST_TIMES:
                    CustomProgressDialogUtils.dismissDialog(context);
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            // Only a_societys_times1 is read. A missing key gives an empty string,
                            // which fails parseInt; that case is logged and the add button is left
                            // as it was.
                            strJson = new JSONObject(strJson).optString("a_societys_times1");
                            try {
                                int times = Integer.parseInt(strJson);
                                // Example: a count of 2 or more hides the add button and 0 or 1
                                // shows it. A class_teacher extra of 1 hides it in every case.
                                if (times >= 2) {
                                    tv_add.setVisibility(View.GONE);
                                } else {
                                    tv_add.setVisibility(View.VISIBLE);
                                }
                                if ("1".equalsIgnoreCase(class_teacher)) {
                                    tv_add.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                LogUtils.e(tag, "学生用户自次数异常.");
                            }
                        } catch (JSONException e) {
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * This view lives inside headView, not the activity layout, so it is looked up through
     * headView.
     */
    private TextView tv_nodate;

    private String status = "";
    private String zt_status = "";
    private String complete_status = "";
    private String c_id = "";
    private String ac_start = "";
    private String ac_end = "";
    /**
     * Year filter from the year popup or the more popup. The value -1 switches to the former-year
     * request, and send2web never sends it.
     */
    private String od_year = "";
    private String timeLocation = "";

    @Override
    protected void findViews() {
        // context must be set first, because the handler, getDate, the receiver registration and
        // the adapter all use it.
        context = this;
        instence = CityTechSocialHistory2JinNian.this;
        inflater = getLayoutInflater();

        // Each registration here needs the matching unregisterReceiver call in onDestroy.
        receiver = new MyMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // These shared values feed sendformerYears, which takes o_type from the type text or, when
        // num is 2, from the more popup.
        Appl.getAppIns().setNum(3);
        Appl.getAppIns().setType("");
        filter.addAction(ACTIVITY_LIST);
        context.registerReceiver(receiver, filter);
        class_teacher = getIntent().getStringExtra("class_teacher");
        type = getIntent().getStringExtra("type");
        @SuppressWarnings("unused")
        SimpleDateFormat Formate = new SimpleDateFormat("yyyy-MM-dd");
        setContentView(R.layout.activity_city_jinnian);

        // headView carries tv_nodate, so it is inflated before that view is looked up. Setting a
        // click listener, even a null one, makes the header clickable, so it takes its own taps
        // instead of passing them to the list.
        headView = context.getLayoutInflater().inflate(R.layout.layout_nodata_head, null);
        headView.setOnClickListener(null);
        mListView = (XListView) findViewById(R.id.xListView);
        tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
        ll_condition_more = (LinearLayout) findViewById(R.id.ll_condition_more);
        ll_condition_0 = (LinearLayout) findViewById(R.id.ll_condition_0);
        ll_condition_1 = (LinearLayout) findViewById(R.id.ll_condition_1);
        ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);
        ll_condition_3 = (LinearLayout) findViewById(R.id.ll_condition_3);
        ll_condition_4 = (LinearLayout) findViewById(R.id.ll_condition_4);
        ll_condition_5 = (LinearLayout) findViewById(R.id.ll_condition_5);
        // Divider next to the region filter. Both are made visible only for a_type 99 below.
        View v_vv6 = findViewById(R.id.v_vv6);
        ll_condition_6 = (LinearLayout) findViewById(R.id.ll_condition_6);
        cb_6 = (CheckBox) findViewById(R.id.cb_6);

        cb_0 = (CheckBox) findViewById(R.id.cb_0);
        cb_1 = (CheckBox) findViewById(R.id.cb_1);
        cb_2 = (CheckBox) findViewById(R.id.cb_2);
        cb_3 = (CheckBox) findViewById(R.id.cb_3);
        cb_4 = (CheckBox) findViewById(R.id.cb_4);
        cb_5 = (CheckBox) findViewById(R.id.cb_5);
        cb_more = (CheckBox) findViewById(R.id.cb_more);
        back_tohome = (TextView) findViewById(R.id.back_tohome);
        back_tohome.setOnClickListener(this);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setVisibility(View.GONE);
        v_vv = findViewById(R.id.v_vv);
        cityJson = getIntent().getStringExtra("city");

        // showQuXian runs before code and sort are known. Its school popup is only rebuilt once
        // the user picks a region.
        showQuXian();
        // code and sort choose the region. For a_type 99 they come from the shared app state, and
        // for 21 from the city extra. For any other type they stay null, which leaves o_region out
        // of send2web.
        if (Appl.getAppIns().getA_type().equals("99")) {
            code = Appl.getAppIns().getCode();
            sort = Appl.getAppIns().getSort();
        } else if (Appl.getAppIns().getA_type().equals("21")) {
            try {
                JSONObject object = new JSONObject(cityJson);
                code = object.optString("code");
                sort = object.optString("sort");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Appl.getAppIns().getA_type().equals("99")) {
            v_vv6.setVisibility(View.VISIBLE);
            ll_condition_6.setVisibility(View.VISIBLE);
        }
        // a_type 1 hides the school filter, its divider and the add button.
        if ("1".equals(Appl.getAppIns().getA_type())) {
            ll_condition_0.setVisibility(View.GONE);
            v_vv.setVisibility(View.GONE);
            tv_add.setVisibility(View.GONE);
        }

        tv_add.setVisibility(View.GONE);
        // Load-more starts on, and the handler switches it off once a reply shows there is no
        // further page.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);

        ll_condition_0.setOnClickListener(this);

        ll_condition_1.setOnClickListener(this);
        ll_condition_3.setOnClickListener(this);
        ll_condition_4.setOnClickListener(this);
        ll_condition_more.setOnClickListener(this);

        ll_condition_2.setOnClickListener(this);
        ll_condition_5.setOnClickListener(this);

        ll_condition_6.setOnClickListener(this);
        // The header is added before any adapter is set, which older ListView versions require.
        mListView.addHeaderView(headView);
        tv_add.setOnClickListener(this);

        // showPopou needs code and sort to build the school list, and both are settled by this
        // point.
        showPopou();

        // Loads page 1 behind the progress dialog.
        init(false);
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
     * Asks Auth.detail for the signed-in account's record. The reply comes back as REQUEST_TIMES
     * and only decides whether the add button shows.
     */
    public void getTimes() {
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        new RequestThread(handler, "Auth.detail", REQUEST_TIMES, partmers);
    }

    /**
     * Example: init(false) sets page to 1 and sends code 0 with a dialog. At page 2, init(true)
     * sets page to 3 and sends code 1, which appends. falg 1 always selects Order.listsSociety.
     */
    public void init(boolean bool) {
        if (!bool) {
            page = 1;
        } else {
            page++;
        }
        send2web(1, page, bool);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, such as one from a cancelled screen, is ignored.
        if (data != null) {
            switch (requestCode) {
                case DATE:
                    String str = data.getStringExtra("datetime");
                    setDate(str);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Only the start and end positions forward the date to the search popup. Any other
     * timeLocation drops it.
     */
    public void setDate(String date) {
        if ("start".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(date, timeLocation);
        } else if ("end".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(date, timeLocation);
        }
    }

    /**
     * Opens the calendar screen, passing TAG as the flag extra.
     */
    public void getDate() {
        intent = new Intent(context, CaldroidActivity.class);
        intent.putExtra("flag", TAG);
        startActivity(intent);
    }


    public void showQuXian() {
        poPouSocialSearch = PoPouSocialSearch.getInstence();
        ppwSelectGread = PPWSelectGreadWangNian.getinstence();
        ppwSelectYear = PPWSelectYear.getinstence();
        // Region picker. Choosing a region replaces code and sort, clears the school title only if
        // the region changed, rebuilds the school popup for the new region and reloads page 1.
        show_quxian = ppwSelectGread.getQuXianPopupWindow(inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object object) {
                String json = (String) ((Map) object).get("json");
                JSONObject object2;
                try {
                    object2 = new JSONObject(json);
                    // Clearing s_title when the code differs keeps a school from another region
                    // out of the next request.
                    if (!code.equals(object2.optString("code"))) {
                        s_title = "";
                    }
                    code = object2.optString("code");
                    sort = object2.optString("sort");
                    // The school popup is rebuilt because its contents depend on code and sort, so
                    // the dismiss listener has to be attached again to the new window.
                    show_school = ppwSelectGread.getSchoolPopupWindow(inflater, new Do_Confirm_Do() {

                        @Override
                        public void doConfirm(Object studArr) {
                            Map<String, String> map = (Map<String, String>) studArr;
                            s_title = map.get("s_title");

                            init(false);
                        }
                    }, code, sort);
                    show_school.setOnDismissListener(new MyOnDismissListener(cb_0));
                    init(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        show_quxian.setOnDismissListener(new MyOnDismissListener(cb_6));
    }


    public void showPopou() {
        // Each popup writes its choice into a field that send2web or sendformerYears reads, then
        // reloads page 1. Each dismiss listener is bound to the checkbox of that filter's row.
        show_school = ppwSelectGread.getSchoolPopupWindow(inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object studArr) {
                Map<String, String> map = (Map<String, String>) studArr;
                s_title = map.get("s_title");
                init(false);
            }
        }, code, sort);
        show_school.setOnDismissListener(new MyOnDismissListener(cb_0));
        show_more = ppwSelectGread.getMorePopupWindow(class_teacher, inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object obj) {
                Map<String, String> map = (Map<String, String>) obj;
                status = map.get("status");
                zt_status = map.get("zt_status");
                complete_status = map.get("complete_status");
                od_year = map.get("od_year");
                oType = map.get("o_type");
                od_years = map.get("od_years");
                LogUtils.i(TAG, "com...>>>>>>" + status + "  " + complete_status + "   " + zt_status + "  " + od_year);
                // An od_year of -1 from the more popup sends every later refresh, load-more and
                // row tap down the former-year path. Any other value switches back to the normal
                // path.
                if ("-1".equals(od_year)) {
                    LogUtils.e("表示要请求往年课程", od_year);
                    flage = true;
                    formerYears(false);
                } else {
                    flage = false;
                    init(false);
                }

            }
        });
        show_more.setOnDismissListener(new MyOnDismissListener(cb_more));

        // The status popup sets status and complete_status. complete_status goes into the request,
        // and status is read by checkLimit.
        show_status = poPouSocialSearch.getStatusPopupWindow(inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object obj) {
                Map<String, String> map = (Map<String, String>) obj;
                status = map.get("status");
                complete_status = map.get("complete_status");

                init(false);
            }
        }, cb_1, "1");
        show_status.setOnDismissListener(new MyOnDismissListener(cb_1));

        show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object obj) {
                String keyWorlds = (String) obj;
                keyworlds = keyWorlds;
                init(false);
            }
        }, cb_2, "1");
        show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));

        // The ll_condition_5 popup shares keyworlds with the keyword popup, so whichever was
        // confirmed last is the value sent.
        show_zhuti = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object obj) {
                String keyWorlds = (String) obj;
                keyworlds = keyWorlds;
                init(false);
            }
        }, cb_5, "1");
        show_zhuti.setOnDismissListener(new MyOnDismissListener(cb_5));

        // Text from the ll_condition_3 popup is stored in a_realname and sent as ai_realname.
        show_select_time = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object obj) {
                String keyWorlds = (String) obj;
                a_realname = keyWorlds;
                init(false);
            }
        }, cb_3, "1");
        show_select_time.setOnDismissListener(new MyOnDismissListener(cb_3));

        // show_KeyWorlds now holds this window, so ll_condition_2 opens it. Its text is stored in
        // a_account and sent under that key.
        show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object obj) {
                String keyWorlds = (String) obj;
                a_account = keyWorlds;
                init(false);
            }
        }, cb_2, "1");
        show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));

        // The year popup sets od_year from yearValue. It leaves flage alone, so the request path
        // stays as the more popup last set it.
        show_select_year = ppwSelectYear.getYearPopupWindow(inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object obj) {
                Map<String, String> itemMap = (Map<String, String>) obj;
                od_year = itemMap.get("yearValue");

                init(false);
            }
        });
        show_select_year.setOnDismissListener(new MyOnDismissListener(cb_4));
    }


    /**
     * Uses the same paging rule as init, but for the former-year request: false resets to page 1
     * and true moves on one page.
     */
    public void formerYears(boolean isAdd) {
        if (!isAdd) {
            page = 1;
        } else {
            page++;
        }
        sendformerYears(page);

    }

    /**
     * 请求往年课程
     *
     * @param page
     */
    public void sendformerYears(int page) {
        // Unlike send2web, this request carries no region, school or text filters, only account,
        // type, paging and year.
        Map<String, Object> partmers = new HashMap<String, Object>();
        int num = Appl.getAppIns().getNum();
        String type = Appl.getAppIns().getType();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        // o_type comes from the shared type text first. Only when that text matches neither
        // literal and num is 2 is the more popup's o_type used.
        if (type.equals("团体")) {
            partmers.put("args[o_type]", "2");
        } else if (type.equals("自主")) {
            partmers.put("args[o_type]", "1");
        } else {
            if (num == 2 && !TextUtils.isEmpty(oType)) {
                partmers.put("args[o_type]", oType);
            }
        }
        partmers.put("args[every_page_num]", pageCout);
        partmers.put("args[p]", page);
        partmers.put("args[is_page]", "1");
        // a_type values 12 and 21 are sent under args[a_type], and every other a_type value goes
        // under args[type].
        if (!"12".equals(Appl.getAppIns().getA_type()) && !"21".equals(Appl.getAppIns().getA_type())) {
            partmers.put("args[type]", Appl.getAppIns().getA_type());
        } else {
            partmers.put("args[a_type]", Appl.getAppIns().getA_type());
        }
        if (!TextUtils.isEmpty(od_years)) {
            partmers.put("args[od_year]", od_years);
        }
        // Example: page 1 uses code 6, so the list is replaced. Page 2 or later uses code 1, so
        // rows are appended.
        new RequestThread(handler, "OrderLog.societyList", page > 1 ? 1 : 6, partmers);
        LogUtils.e("往年课程post的数据", partmers.toString());
    }

    /**
     * Each filter row toggles its popup. Tapping again while the popup shows closes it and
     * unchecks the row's checkbox; otherwise the box is checked and the popup drops below the
     * tapped row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button opens a create screen only for a_type 2 or 1. Other types do nothing.
            case R.id.tv_add:
                if ("2".equals(Appl.getAppIns().getA_type())) {
                    intent = new Intent(context, CreateActivty.class);
                    intent.putExtra("chuangjian", "创建");
                    startActivity(intent);
                } else if ("1".equals(Appl.getAppIns().getA_type())) {
                    intent = new Intent(context, StuCreateActivty.class);
                    startActivity(intent);
                }
                break;
            case R.id.back_tohome:
                finish();
                break;
            case R.id.ll_condition_1:
                if (show_status.isShowing()) {
                    show_status.dismiss();
                    cb_1.setChecked(false);
                } else {
                    cb_1.setChecked(true);
                    show_status.showAsDropDown(v);
                }
                break;
            case R.id.ll_condition_6:
                if (show_quxian.isShowing()) {
                    show_quxian.dismiss();
                    cb_6.setChecked(false);
                } else {
                    show_quxian.showAsDropDown(v);
                    cb_6.setChecked(true);
                }
                break;
            case R.id.ll_condition_0:
                if (show_school.isShowing()) {
                    show_school.dismiss();
                    cb_0.setChecked(false);
                } else {
                    cb_0.setChecked(true);
                    show_school.showAsDropDown(v);
                }
                break;
            case R.id.ll_condition_5:
                if (show_zhuti.isShowing()) {
                    show_zhuti.dismiss();
                    cb_5.setChecked(false);
                } else {
                    show_zhuti.showAsDropDown(v);
                    cb_5.setChecked(true);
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
            case R.id.ll_condition_2:
                if (show_KeyWorlds.isShowing()) {
                    show_KeyWorlds.dismiss();
                    cb_2.setChecked(false);
                } else {
                    show_KeyWorlds.showAsDropDown(v);
                    cb_2.setChecked(true);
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
            case R.id.ll_condition_4:
                if (show_select_year.isShowing()) {
                    show_select_year.dismiss();
                    cb_4.setChecked(false);
                } else {
                    show_select_year.showAsDropDown(v);
                    // The current od_year is passed to the year popup after it is shown.
                    ppwSelectYear.notifDate(od_year);
                    cb_4.setChecked(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Ends both pull animations and stamps the refresh time. It runs for every list reply, whether
     * or not the reply parses.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // page is reset here, and again by init or formerYears, before page 1 is requested on
        // whichever path flage selects.
        page = 1;
        if (flage) {
            formerYears(false);
        } else {
            init(false);
        }
    }

    /**
     * Moves on one page along the path flage selects. The reply arrives on code 1 and is appended.
     */
    @Override
    public void onLoadMore() {
        if (flage) {
            formerYears(true);
        } else {
            init(true);
        }
    }


    /**
     * Builds the list request from the filter fields. Text filters are added only when non-empty,
     * so a cleared field is simply left out.
     */
    public void send2web(int falg, int page, boolean bool) {
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", sort);

        partmers.put("args[p]", page);
        partmers.put("args[every_page_num]", pageCout);
        if (!TextUtils.isEmpty(code)) {
            partmers.put("args[o_region]", code);
        }
        if (!TextUtils.isEmpty(a_account)) {
            partmers.put("args[a_account]", a_account);
        }
        if (!TextUtils.isEmpty(a_realname)) {
            partmers.put("args[ai_realname]", a_realname);
        }
        if (!TextUtils.isEmpty(keyworlds)) {
            partmers.put("args[keywords]", keyworlds);
        }
        if (!TextUtils.isEmpty(s_title)) {
            partmers.put("args[s_title]", s_title);
        }
        // a_type is always sent as 99 in this request, whatever the user's own type.
        partmers.put("args[a_type]", "99");
        // The -1 value belongs to the former-year path and is kept out of this request.
        if (!TextUtils.isEmpty(od_year) && !"-1".equals(od_year)) {
            partmers.put("args[od_year]", od_year);
        }
        // The empty-state text is chosen before sending. A search message is used when checkLimit
        // finds any of its filters set; otherwise one of two messages is chosen by a_type, with 2
        // and 12 sharing one.
        if (checkLimit()) {
            tv_nodate.setText(getText(R.string.list_search_nodate));
        } else {
            String a_type = Appl.getAppIns().getA_type();
            if ("2".equalsIgnoreCase(a_type) || "12".equalsIgnoreCase(a_type)) {
                tv_nodate.setText(getText(R.string.list_nodate_myactivity_T));
            } else {
                tv_nodate.setText(getText(R.string.list_nodate_myactivity));
            }
        }


        if (null != keyworlds && !"".equals(keyworlds)) {
            partmers.put("args[keywords]", keyworlds);
        }
        // zt_status is sent as od_start_status for a_type 1, and as o_start_status for a_type 2 or
        // when MoreUtilsC.isManager() is true. A user matching both conditions sends both keys.
        if (null != zt_status && !"".equals(zt_status)) {
            if ("1".equals(Appl.getAppIns().getA_type())) {
                partmers.put("args[od_start_status]", zt_status);
            }
            if ("2".equals(Appl.getAppIns().getA_type()) || MoreUtilsC.isManager()) {
                partmers.put("args[o_start_status]", zt_status);
            }
        }
        if (null != complete_status && !"".equals(complete_status)) {
            if ("1".equals(Appl.getAppIns().getA_type())) {
                partmers.put("args[complete_status]", complete_status);
            }
            if ("2".equals(Appl.getAppIns().getA_type()) || MoreUtilsC.isManager()) {
                partmers.put("args[complete_status]", complete_status);
            }
        }
        // o_type is always 2 in this request.
        partmers.put("args[o_type]", "2");
        if (null != status && !"".equals(status)) {
            String type_status = Appl.getAppIns().getType();
            partmers.put("args[o_type]", "2");
        }
        if (!TextUtils.isEmpty(ac_start)) {
            partmers.put("args[o_start]", ac_start);
        }
        // c_id is sent only for a_type 2 or when MoreUtilsC.isManager() is true.
        if (!TextUtils.isEmpty(c_id) && ("2".equalsIgnoreCase(Appl.getAppIns().getA_type()) || MoreUtilsC.isManager())) {
            partmers.put("args[c_id]", c_id);
        }
        if (null != ac_end && !"".equals(ac_end)) {
            partmers.put("args[o_end]", ac_end);
        }
        // falg picks the endpoint: 0 for OrderDetail and 1 for Order; any other value sends
        // nothing. bool true sends code 1, which appends without a dialog. bool false shows the
        // dialog and sends code 0, which replaces the list.
        if (falg == 0) {
            if (bool) {
                new RequestThread(handler, "OrderDetail.listsSociety", 1, partmers);
            } else {
                CustomProgressDialogUtils.showDialog(context);
                new RequestThread(handler, "OrderDetail.listsSociety", 0, partmers);
            }
        } else if (1 == falg) {
            if (bool) {
                new RequestThread(handler, "Order.listsSociety", 1, partmers);
            } else {
                CustomProgressDialogUtils.showDialog(context);
                new RequestThread(handler, "Order.listsSociety", 0, partmers);
            }
        }
    }

    /**
     * Returns true when any of keyworlds, status, complete_status, c_id, ac_start or ac_end is
     * non-empty. The region, school, account, name and year filters do not count.
     */
    private boolean checkLimit() {
        if ((null != keyworlds && !"".equals(keyworlds))
                || (null != status && !"".equals(status))
                || (null != complete_status && !"".equals(complete_status))
                || (null != c_id && !"".equals(c_id))
                || (null != ac_start && !"".equals(ac_start))
                || (null != ac_end && !"".equals(ac_end))) {
            return true;
        }
        return false;
    }

    /**
     * Holds the rows as a JSONArray ordered by o_start_time. The handler builds a new adapter for
     * page 1 and calls AddDate for later pages.
     */
    private class SocialAdapter extends BaseAdapter {
        JSONArray jsonArray;

        public SocialAdapter(JSONArray jsonArray) {
            // Sorting on construction means any array passed in, including the empty one from code
            // 1, is ordered before it is shown.
            this.jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray, "o_start_time");
        }

        /**
         * Appends the new page, then re-sorts the whole array, so rows from a later page can land
         * between earlier rows instead of at the end. notifyDataSetChanged then redraws the list.
         */
        public void AddDate(JSONArray jArray) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    this.jsonArray.put(jArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.jsonArray = CheckJsonDate.sortJsonArrayByDate(this.jsonArray, "o_start_time");
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        /**
         * Returns an empty JSONObject when the index holds no value, so getView and onItemClick
         * read blanks through optString instead of failing.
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

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // Row views are reused. A new row gets its ViewHolder, which the constructor stores as
            // the view tag, and a recycled row reads that tag back.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_tech_main, null);
                holder = new ViewHolder(convertView, position);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.rb_star.setNumStars(position);

            // For a_type 1, rows with o_complete_status 7 get a grey name. Every other row, and
            // every other user type, gets the red name colour.
            if ("1".equals(Appl.getAppIns().getA_type())) {
                if ("7".equalsIgnoreCase(getItem(position).optString("o_complete_status"))) {
                    holder.tv_name.setTextColor(getResources().getColor(R.color.gray_65));
                } else {
                    holder.tv_name.setTextColor(getResources().getColor(R.color.red_c4));
                }
            } else {
                holder.tv_name.setTextColor(getResources().getColor(R.color.red_c4));
            }
            holder.tv_name.setText(getItem(position).optString("o_title"));
            String datetime = "";

            if ("2".equals(Appl.getAppIns().getA_type())) {
                // o_start_time is treated as seconds: appending three zeros gives milliseconds, so
                // 1500000000 becomes 1500000000000. An empty value becomes 000, which parses as 0.
                datetime = DateUtil.getSampleDateTime(Long.parseLong(getItem(position).optString("o_start_time") + "000"));
            } else {
                datetime = DateUtil.getSampleDateTime(Long.parseLong(getItem(position).optString("o_start_time") + "000"));
            }
            holder.tv_shengyuName.setText(datetime);
            holder.tv_time.setText(getItem(position).optString("o_address"));

            // Any non-empty o_type shows the type icon, but only 1 and 2 set a specific image.
            String o_type = getItem(position).optString("o_type");
            if (!TextUtils.isEmpty(o_type)) {
                holder.iv_activity_type.setVisibility(View.VISIBLE);
            } else {
                holder.iv_activity_type.setVisibility(View.GONE);
            }
            if ("1".equalsIgnoreCase(o_type)) {
                holder.iv_activity_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_1));
            } else if ("2".equalsIgnoreCase(o_type)) {
                holder.iv_activity_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_2));
            }
            String date = getItem(position).optString("et_pid");
            System.out.println(getItem(position).optString("o_title") + " et_pid==" + date);
            // An et_pid from 1 to 32 selects the drawable named image_ plus that number, so 5
            // gives image_5. An empty value gives image_1, and other numbers leave the icon
            // unchanged.
            if (date != null && !"".equals(date)) {
                int at = Integer.parseInt("" + date);
                if (at > 0 && at <= 32) {
                    holder.iv_icon.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(context, "image_" + at)));
                }
            } else {
                holder.iv_icon.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(context, "image_1")));
            }
            return convertView;
        }

        class ViewHolder {
            RatingBar rb_star;
            RoundImageView iv_icon;
            TextView tv_name;
            TextView tv_shengyuName;
            TextView tv_time;
            ImageView iv_activity_type;

            /**
             * Looks up the row's child views once and stores itself as the view tag, so getView
             * can reuse it.
             */
            public ViewHolder(View view, int position) {
                rb_star = (RatingBar) view.findViewById(R.id.rb_star);

                iv_icon = (RoundImageView) view.findViewById(R.id.iv_icon);
                iv_activity_type = (ImageView) view.findViewById(R.id.iv_activity_type);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_shengyuName = (TextView) view.findViewById(R.id.tv_shengyuName);
                tv_time = (TextView) view.findViewById(R.id.tv_time);

                view.setTag(this);
            }
        }
    }

    /**
     * The item is read from the list's own adapter at the clicked position, so positions include
     * any header rows. A null item is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        JSONObject itemDate = (JSONObject) arg0.getAdapter().getItem(arg2);
        if (null != itemDate) {
            String o_title = itemDate.optString("o_title");
            // a_type 1 opens the student screen with od_id and the title. Every other type opens
            // the teacher screen.
            if ("1".equals("" + Appl.getAppIns().getA_type())) {
                LogUtils.e(tag, "学生创建详情界面StudCreateActivty");
                String od_id_o = itemDate.optString("od_id");

                Intent intent = new Intent(context, StuCreateActivty.class);
                String o_id_o = itemDate.optString("o_id");
                intent.putExtra("od_id", od_id_o);
                intent.putExtra("o_title", o_title);

                startActivity(intent);
            } else {
                String o_id_o = itemDate.optString("o_id");
                String c_grade = itemDate.optString("c_grade");
                LogUtils.e(tag, "教师详情界面CreateActivty");
                Intent intent = new Intent(context, CreateActivty.class);
                intent.putExtra("sort", sort);
                intent.putExtra("city", code);
                String od_id_o;
                // In former-year mode the row id is read from ol_id, sent under the od_id key,
                // together with flage true and od_years.
                if (flage) {
                    // 来自于往年课程
                    od_id_o = itemDate.optString("ol_id");
                    intent.putExtra("flage", true);
                    intent.putExtra("od_years", od_years);
                } else {
                    od_id_o = itemDate.optString("od_id");
                    intent.putExtra("flage", false);
                }
                intent.putExtra("type", type);
                intent.putExtra("od_id", od_id_o);
                intent.putExtra("o_id", o_id_o);
                intent.putExtra("class_teacher", class_teacher);
                intent.putExtra("o_title", o_title);

                startActivity(intent);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in findViews.
        context.unregisterReceiver(receiver);
    }

    /**
     * Reloads page 1 with the current filters when an ACTIVITY_LIST broadcast arrives. A broadcast
     * with no extras is ignored.
     */
    private class MyMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String action = intent.getAction();
                if (ACTIVITY_LIST.equals(action)) {
                    init(false);
                }
            }
        }

    }

}
