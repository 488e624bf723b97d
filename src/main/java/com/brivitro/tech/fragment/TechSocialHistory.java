/*
 * Shows a paged, filterable list of activity records fetched from a server, with request keys
 * chosen by Appl's a_type and MoreUtilsC.isManager. Filter popups for class, status, keywords,
 * time range and year write into shared fields such as c_id, status, keyworlds, ac_start, ac_end
 * and od_year, then call init. init has send2web build the parameters and start a RequestThread.
 * Results come back through the Handler: what 0 replaces the list with page one, what 1 appends a
 * further page, and REQUEST_TIMES decides whether the add button shows. Pull-to-refresh,
 * load-more, an ACTIVITY_LIST broadcast and every filter confirm all end in init, and onCreate
 * must run first because it sets context and class_teacher.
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
import android.support.v4.app.Fragment;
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
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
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
import com.brivitro.object.viewutils.PPWSelectGread;
import com.brivitro.object.viewutils.PPWSelectYear;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.RoundImageView;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the filter bars and buttons, as refresh and load-more listener, and
 * as item click listener for the list; onCreateView registers all of these.
 */
public class TechSocialHistory extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Kept from onCreateView and reused by showPopou to build the popups and by
     * SocialAdapter.getView to inflate rows, so it is null until onCreateView has run.
     */
    private LayoutInflater inflater;
    private PoPouSocialSearch poPouSocialSearch;
    private PPWSelectGread ppwSelectGread;
    private PPWSelectYear ppwSelectYear;
    /**
     * Each popup is built once in showPopou; onClick toggles it and pairs it with one of cb_0 to
     * cb_4, which marks it as open or closed.
     */
    private PopupWindow show_status,show_KeyWorlds,show_select_time,show_grade,show_select_year;
    private TextView back_tohome, tv_add;
    private LinearLayout ll_condition_0,ll_condition_1,ll_condition_2,ll_condition_3,ll_condition_4;
    private CheckBox cb_0,cb_1,cb_2,cb_3,cb_4;

    private SocialAdapter appAdapter;
    /**
     * Holds the rows of the latest first-page response; a what 0 result replaces it, while
     * appended pages go only into the adapter's own array.
     */
    private JSONArray jsonArrayAll;
    private Intent intent;
    private XListView mListView;
    private View parentView;
    View headView;
    private Activity context;
    private TextView tv_nodate;
    private View v_vv;
    /**
     * Set in onCreate to the most recently created instance so other classes can reach it; nothing
     * here clears it.
     */
    public static TechSocialHistory instence;
    private String tag = TechSocialHistory.class.getSimpleName();
    /**
     * 1-based page index sent as args[p]; a replacing init and onRefresh reset it to 1, and
     * onLoadMore increments it.
     */
    private int page = 1;
    /**
     * Page size sent as args[every_page_num]; a response with fewer rows than this turns load-more
     * off.
     */
    private int pageCout = 10;
    /**
     * Request code checked in onActivityResult before the "datetime" extra is read.
     */
    private static final int DATE = 100;
    /**
     * Broadcast action this fragment listens for; a matching broadcast that carries extras reloads
     * page one.
     */
    public static final String ACTIVITY_LIST = "com.activitylist";
    private MyMessageReceiver receiver = null;
    /**
     * An empty string means no filter; checkLimit and each branch of send2web test for null and
     * empty before they use a value.
     */
    private String status = "", complete_status="", c_id = "", keyworlds = "";
    /**
     * Start and end of the time filter, stored exactly as the time popup passes them.
     */
    private String ac_start = "", ac_end = "";
    /**
     * Message code for the usage-count request, kept apart from 0 and 1, which the handler uses
     * for list results.
     */
    public final int REQUEST_TIMES=103;
    /**
     * Year filter sent with every list request; it stays "2015" until the year popup confirms
     * another year and is handed back to that popup each time it opens.
     */
    private String od_year = "2015";
    /**
     * Records which end of the time range, "start" or "end", the next calendar date belongs to;
     * the time popup's second callback sets it before getDate opens the calendar.
     */
    private String timeLocation = "";
    /**
     * class_teacher  0:社团;1:班级
     */
    String class_teacher;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host Activity is captured once and used for receiver registration, dialogs,
        // inflation and intents, and onDestroy unregisters from this same object.
        context = this.getActivity();
        instence=this;
        // 动态注册需要Receiver
        receiver = new MyMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTIVITY_LIST);
        context.registerReceiver(receiver, filter);
        // Requires non-null arguments holding "class_teacher"; "0" and "1" pick args[type] in
        // send2web, and "1" also hides the add button.
        class_teacher = getArguments().getString("class_teacher");
        LogUtils.e("class_teacher", "class_teacher="+class_teacher);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The header holding the empty-state text is added to the list as a header row, so it
        // scrolls with the rows.
        parentView = context.getLayoutInflater().inflate(R.layout.fragment_social, null);
        headView = context.getLayoutInflater().inflate(R.layout.layout_nodata_head, null);
        headView.setOnClickListener(null);
        mListView = (XListView) parentView.findViewById(R.id.xListView);
        tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);

        ll_condition_0 = (LinearLayout) parentView.findViewById(R.id.ll_condition_0);
        ll_condition_1 = (LinearLayout) parentView.findViewById(R.id.ll_condition_1);
        ll_condition_2 = (LinearLayout) parentView.findViewById(R.id.ll_condition_2);

        ll_condition_3 = (LinearLayout) parentView.findViewById(R.id.ll_condition_3);
        ll_condition_4 = (LinearLayout) parentView.findViewById(R.id.ll_condition_4);

        cb_0 = (CheckBox)parentView.findViewById(R.id.cb_0);
        cb_1 = (CheckBox)parentView.findViewById(R.id.cb_1);
        cb_2 = (CheckBox)parentView.findViewById(R.id.cb_2);
        cb_3 = (CheckBox)parentView.findViewById(R.id.cb_3);
        cb_4 = (CheckBox)parentView.findViewById(R.id.cb_4);
        back_tohome = (TextView) parentView.findViewById(R.id.back_tohome);
        back_tohome.setOnClickListener(TechSocialHistory.this);
        tv_add = (TextView) parentView.findViewById(R.id.tv_add);

        // The checks below can only hide tv_add; the REQUEST_TIMES branch of the handler is the
        // only place that can show it again.
        if ("1".equalsIgnoreCase(class_teacher)) {
            tv_add.setVisibility(View.GONE);
        }

        v_vv = (View) parentView.findViewById(R.id.v_vv);
        // For a_type "1" the class filter bar and its divider are hidden; send2web likewise sends
        // c_id only for a_type "2" or managers.
        if ("1".equals(Appl.getAppIns().getA_type())) {
            ll_condition_0.setVisibility(View.GONE);
            v_vv.setVisibility(View.GONE);
            tv_add.setVisibility(View.GONE);
        }

        if (MoreUtilsC.isMaAndNoSocietys() || MoreUtilsC.isManager()) {
            tv_add.setVisibility(View.GONE);
        }

        // Both pull directions start enabled; the handler turns load-more off when a page comes
        // back short or page reaches total_page.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(TechSocialHistory.this);
        mListView.setOnItemClickListener(TechSocialHistory.this);
        ll_condition_0.setOnClickListener(TechSocialHistory.this);
        ll_condition_1.setOnClickListener(TechSocialHistory.this);
        ll_condition_2.setOnClickListener(TechSocialHistory.this);
        ll_condition_3.setOnClickListener(TechSocialHistory.this);
        ll_condition_4.setOnClickListener(TechSocialHistory.this);

        // With a header added, row positions in the list include the header, which is why
        // onItemClick goes through parent.getAdapter() rather than SocialAdapter.
        mListView.addHeaderView(headView);
        tv_add.setOnClickListener(TechSocialHistory.this);
        // The first load runs before showPopou builds the popups, which is fine because send2web
        // reads only the filter fields.
        init(false);
        showPopou();
        return parentView;
    }

    /**
     * 获取用户自次数
     */
    public void getTimes() {
        // Requests the user's record through "Auth.detail"; the reply arrives as REQUEST_TIMES,
        // where the handler reads a_societys_times1.
        Map<String, Object> partmers = new HashMap<>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        new RequestThread(handler, "Auth.detail", REQUEST_TIMES, partmers);
    }

    /**
     * isAdd false resets page to 1 and asks for a replacing load; true keeps the page that
     * onLoadMore has already advanced.
     */
    public void init(boolean isAdd) {
        if (!isAdd) {
            page = 1;
        }
        // a_type "2" or a manager uses flag 1 (Order.listsSociety); a_type "1" uses flag 0
        // (OrderDetail.listsSociety) and also refreshes the count; any other a_type sends nothing.
        if ("2".equals(Appl.getAppIns().getA_type()) ||
                MoreUtilsC.isManager()) {
            send2web(1, page, isAdd);
            // 教师
        } else if ("1".equals(Appl.getAppIns().getA_type())) {
            // 学生
            send2web(0, page, isAdd);
            /**
             * 用户自次数
             */
            getTimes();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data are handled; a result with null data is ignored.
        if (data != null) {
            switch (requestCode) {
                case DATE:
                    String str = data.getStringExtra("datetime");

                    setDate(str);
                    break;
            }
        }

    }

    public void setDate(String date) {
        // A date is passed to the search popup only for "start" or "end", so one that arrives
        // while timeLocation is still "" is dropped.
        if ("start".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(date, timeLocation);
        }else if ("end".equals(timeLocation)){
            poPouSocialSearch.notifiDate(date, timeLocation);
        }
    }
    public void getDate() {
        // Opens the calendar screen with a "flag" extra naming this fragment.
        intent = new Intent(context, CaldroidActivity.class);
        intent.putExtra("flag", "TechSocialHistory");
        startActivity(intent);
    }

    public void showPopou() {
        // The popup helpers come from shared accessors. Each confirm callback stores the chosen
        // value in a field and calls init(false), so any confirmed filter reloads from page one.
        poPouSocialSearch = PoPouSocialSearch.getInstence();
        ppwSelectGread = PPWSelectGread.getinstence();
        ppwSelectYear = PPWSelectYear.getinstence();
        //班级筛选
        show_grade = ppwSelectGread.getLimitPopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object obj) {
                // The confirmed object is a JSONObject whose c_id becomes the class filter;
                // optString yields "" when the key is absent, and "" clears the filter.
                JSONObject item = (JSONObject) obj;
                c_id = item.optString("c_id");
                init(false);
            }
        });
        // MyOnDismissListener gets the matching checkbox; onClick also unchecks it when it closes
        // the popup itself.
        show_grade.setOnDismissListener(new MyOnDismissListener(cb_0));

        //活动或审核状态
        show_status = poPouSocialSearch
                .getStatusPopupWindow(inflater, new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        // Either map entry may be null; send2web checks for null as well as empty
                        // before using it.
                        Map<String, String> map = (Map<String, String>) studArr;
                        status = map.get("status");
                        complete_status = map.get("complete_status");
                        init(false);
                    }
                }, cb_1, "1");
        show_status.setOnDismissListener(new MyOnDismissListener(cb_1));
        //关键字
        show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater,
                new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        // The new keyword replaces the previous one; an empty string removes
                        // args[keywords] from the next request.
                        String keyWorlds = (String) studArr;
                        keyworlds = keyWorlds;
                        init(false);
                    }
                }, cb_2, "1");
        show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));

        //时间筛选
        show_select_time = poPouSocialSearch.getSearchTimePopupWindow(inflater,
                new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        // Both ends are replaced together; send2web maps them to o_start/o_end or
                        // od_start/od_end depending on the user type.
                        Map<String, String> value = (Map<String, String>) studArr;
                        ac_start = value.get("startTime");
                        ac_end = value.get("endTime");

                        LogUtils.e("time=", "ac_start="+ ac_start + " ac_end="+ ac_end);
                        init(false);
                    }
                },
                new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        // Fires when a start or end field is tapped and records which one, so
                        // setDate can send the picked date back there; any other string leaves
                        // timeLocation as it was but still opens the calendar.
                        String str = (String) studArr;
                        if ("start".equals(str)) {
                            timeLocation = str;
                        } else if ("end".equals(str)) {
                            timeLocation = str;
                        }
                        getDate();
                    }
                }, cb_3, "1");
        show_select_time.setOnDismissListener(new MyOnDismissListener(cb_3));

        //选择年
        show_select_year = ppwSelectYear.getYearPopupWindow(inflater,
                new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object obj) {
                        Map<String, String> itemMap = (Map<String, String>) obj;
                        // The year is sent as args[od_year] but not counted by checkLimit, so
                        // changing only the year keeps the unfiltered empty-list text.
                        od_year = itemMap.get("yearValue");

                        init(false);
                    }
                });
        show_select_year.setOnDismissListener(new MyOnDismissListener(cb_4));
    }

    @Override
    public void onClick(View v) {
        // Each filter bar toggles its popup, and the matching checkbox follows whether the popup
        // is open.
        switch (v.getId()) {
            case R.id.tv_add://添加活动
                    // a_type "2" opens CreateActivty with a "chuangjian" extra, "1" opens
                    // StuCreateActivty with no extras, and any other type does nothing.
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
                // Finishes the host Activity through AppManager instead of removing only the
                // fragment.
                AppManager.getAppManager().finishActivity(context);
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
                    // After the popup is shown it is given the current od_year, so it opens on the
                    // year already in use.
                    ppwSelectYear.notifDate(od_year);
                    cb_4.setChecked(true);
                }
                break;
        }
    }

    /**
     * 停止加载或刷新
     */
    private void onLoad() {
        // Both list branches of the handler call this, so the pull header and footer stop whether
        // a load succeeded or failed.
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
     * Public entry point that gives other classes the same page-one reload as a pull-to-refresh.
     */
    public void doRefresh() {
        page = 1;
        init(false);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request so send2web asks for the next page, for example page
        // 2 after the first load-more; init(true) keeps that value and sends the reply to what 1,
        // which appends.
        page++;
        init(true);
    }

    // 1 Order.listsSociety
    // 0 OrderDetail.listsSociety
    public void send2web(int flag, int page, boolean isadd) {
        // Keys use the args[name] form; user id, sort, page, year and page size are sent on every
        // request.
        Map<String, Object> partmers = new HashMap<>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        partmers.put("args[p]", page);
        partmers.put("args[od_year]", od_year);
        partmers.put("args[every_page_num]", pageCout);

        // class_teacher "0" sends type "2" and "1" sends type "1"; any other value sends no type.
        if ("0".equalsIgnoreCase(class_teacher)) {
            // 社团活动
            partmers.put("args[type]", "2");
        } else  if ("1".equalsIgnoreCase(class_teacher)) {
            // 班级活动
            partmers.put("args[type]", "1");
        }
        // For managers args[type] is removed and a_type "12" is sent instead, so class_teacher
        // does not affect their request.
        if (MoreUtilsC.isManager()) {
            partmers.put("args[a_type]", "12");
            partmers.remove("args[type]");
        }

        // The empty-state text is chosen before the request. With any filter active it is the
        // no-search-result string; otherwise it depends on a_type, and "2" or "12" get the _T
        // variant.
        if (checkLimit()) {
            tv_nodate.setText(getText(R.string.list_search_nodate));
        } else {
            String a_type = Appl.getAppIns().getA_type();
            if ("2".equalsIgnoreCase(a_type) ||
                    "12".equalsIgnoreCase(a_type)) {
                tv_nodate.setText(getText(R.string.list_nodate_myactivity_T));
            } else {
                tv_nodate.setText(getText(R.string.list_nodate_myactivity));
            }
        }

        if (keyworlds != null && !"".equals(keyworlds)) {
            partmers.put("args[keywords]", keyworlds);
        }

        // The same status value goes under different keys: od_start_status for a_type "1" and
        // o_start_status for a_type "2" or managers.
        if (status != null
                && !"".equals(status)) {
            if ("1".equals(Appl.getAppIns().getA_type())) {
                partmers.put("args[od_start_status]", status);
            }
            if ("2".equals(Appl.getAppIns().getA_type()) ||
                    MoreUtilsC.isManager()) {
                partmers.put("args[o_start_status]", status);
            }
        }

        // complete_status uses the same key for either user type.
        if (complete_status != null
                && !"".equals(complete_status)) {
            if ("1".equals(Appl.getAppIns().getA_type())) {
                partmers.put("args[complete_status]", complete_status);
            }
            if ("2".equals(Appl.getAppIns().getA_type()) ||
                    MoreUtilsC.isManager()) {
                partmers.put("args[complete_status]", complete_status);
            }
        }

        // Because this is an if/else-if, a manager always gets o_start, whatever a_type is.
        if (ac_start != null && !"".equals(ac_start)) {
            if ("2".equals(Appl.getAppIns().getA_type()) ||
                    MoreUtilsC.isManager()) {
                partmers.put("args[o_start]", ac_start);
            }else if ("1".equals(Appl.getAppIns().getA_type())) {
                partmers.put("args[od_start]", ac_start);
            }
        }

        // The class filter goes only to a_type "2" or managers, which matches the class bar being
        // hidden for a_type "1".
        if (c_id != null && !"".equals(c_id)) {
            if ("2".equalsIgnoreCase(Appl.getAppIns().getA_type()) ||
                    MoreUtilsC.isManager()) {
                partmers.put("args[c_id]", c_id);
            }
        }

        if (ac_end != null && !"".equals(ac_end)) {
            if ("2".equals(Appl.getAppIns().getA_type()) ||
                    MoreUtilsC.isManager()) {
                partmers.put("args[o_end]", ac_end);
            }else if ("1".equals(Appl.getAppIns().getA_type())) {
                partmers.put("args[od_end]", ac_end);
            }
        }

        // Message code 0 means a replacing load shown with a progress dialog, and 1 means an
        // appended page with no dialog; the handler replaces or appends on this code. Flags other
        // than 0 or 1 send nothing.
        if (flag == 0) {
            if (isadd) {
                new RequestThread(handler, "OrderDetail.listsSociety", 1, partmers);
            } else {
                CustomProgressDialogUtils.showDialog(context);
                new RequestThread(handler, "OrderDetail.listsSociety", 0, partmers);
            }
        } else if (1 == flag) {
            if (isadd) {
                new RequestThread(handler, "Order.listsSociety", 1, partmers);
            } else {
                CustomProgressDialogUtils.showDialog(context);
                new RequestThread(handler, "Order.listsSociety", 0, partmers);
            }
        }
    }

    /**
     * True when any of the keyword, status, complete-status, class or time filters is non-empty;
     * od_year is left out because it always has a value.
     */
    private boolean checkLimit() {
        return (keyworlds != null && !"".equals(keyworlds))
                || (status != null && !"".equals(status))
                || (complete_status != null && !"".equals(complete_status))
                || (c_id != null && !"".equals(c_id))
                || (ac_start != null && !"".equals(ac_start))
                || (ac_end != null && !"".equals(ac_end));
    }


    /**
     * A Handler created without arguments binds to the Looper of the thread that builds the
     * fragment, so the replies from RequestThread are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed for every message first, including REQUEST_TIMES,
            // which never showed one.
            CustomProgressDialogUtils.dismissDialog(context);
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            switch (msg.what) {
                case 0:
                    CustomProgressDialogUtils.dismissDialog(context);
                    onLoad();
                    // A true result from checkJson is treated as an unusable response, and the
                    // list is left untouched.
                    if (CheckJsonDate.checkJson(context, strJson)) {

                    } else {
                        try {
                            // A new array and page 1 mean this branch always shows a first page
                            // and discards earlier rows.
                            jsonArrayAll = new JSONArray();
                            page = 1;
                            JSONObject jsonObject = new JSONObject(strJson);
                            // "list" is read as a JSON object, not an array; getSortJsonArrary
                            // turns it into an array ordered by o_start_time.
                            JSONObject arr =jsonObject.optJSONObject("list");
                            if (arr != null) {
                                LogUtils.e("000=", strJson);
                                jsonArrayAll = CheckJsonDate
                                        .getSortJsonArrary(arr, "o_start_time");
                                // With pageCout 10, a page of 7 rows turns load-more off, while 10
                                // rows with a non-empty list turn it on.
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
                            // total_page can turn load-more off too: with page 1 and total_page
                            // "1" it goes off even after 10 rows, and a value that can't be parsed
                            // counts as 1.
                            String total_page = jsonObject.optString("total_page");
                            if (!TextUtils.isEmpty(total_page)) {
                                int total_page_num;
                                try {
                                    total_page_num = Integer.parseInt(total_page);
                                } catch (Exception e) {
                                    total_page_num = 1;
                                }
                                if (page >= total_page_num) {
                                    mListView.setPullLoadEnable(false);
                                }
                            }

                            // A new adapter is made for every first page; its constructor sorts
                            // the rows by o_start_time again.
                            appAdapter = new SocialAdapter(jsonArrayAll);
                            mListView.setAdapter(appAdapter);
                        } catch (JSONException e) {
                            // When the reply is not a JSON object, new JSONObject throws before
                            // jsonArrayAll is filled, so an empty list with the no-data header is
                            // shown.
                            e.printStackTrace();
                            page = 1;
                            appAdapter = new SocialAdapter(jsonArrayAll);
                            mListView.setAdapter(appAdapter);
                            tv_nodate.setVisibility(View.VISIBLE);
                        }
                        // This row-count check runs last, so it decides the final visibility of
                        // the no-data header.
                        if (jsonArrayAll.length() > 0) {
                            tv_nodate.setVisibility(View.GONE);
                        } else {
                            mListView.setPullLoadEnable(false);
                            tv_nodate.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1:
                    CustomProgressDialogUtils.dismissDialog(context);
                    onLoad();

                    if (CheckJsonDate.checkJson(context, strJson)) {

                    } else {
                        try {
                            CustomProgressDialogUtils
                                    .dismissDialog(getActivity());
                            // An appended page is sorted and added to the current adapter; only a
                            // short page turns load-more off, and total_page is not checked here.
                            JSONObject arr = new JSONObject(strJson).optJSONObject("list");
                            if (arr != null) {
                                JSONArray jsonArray = CheckJsonDate
                                        .getSortJsonArrary(arr, "o_start_time");
                                if (jsonArray.length() < pageCout) {
                                    mListView.setPullLoadEnable(false);
                                }
                                // If no first page was ever shown, an empty adapter is created so
                                // the page can still be appended.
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
                case REQUEST_TIMES://学生用户的次数

                    CustomProgressDialogUtils.dismissDialog(context);

                    // a_societys_times1 is parsed as an int: for example "1" shows tv_add and "3"
                    // hides it. This can show the button again after onCreateView hid it for
                    // a_type "1", but class_teacher "1" still forces it hidden.
                    if (CheckJsonDate.checkJson(context, strJson)) {
                    } else {
                        try {
                            JSONObject dataObject = new JSONObject(strJson);
                            String s = dataObject
                                    .optString("a_societys_times1");
                            Integer times;
                            try {
                                times = Integer.parseInt(s);
                                if (times >= 2) {
                                    tv_add.setVisibility(View.GONE);
                                }else {
                                    tv_add.setVisibility(View.VISIBLE);
                                }
                                if ("1".equalsIgnoreCase(class_teacher)) {
                                    tv_add.setVisibility(View.GONE);
                                }
                            }catch (Exception e){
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


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the list's header-wrapping adapter, whose item for the
        // empty-state header is null, so the null check skips taps on the header.
        JSONObject itemDate = (JSONObject) parent.getAdapter().getItem(position);
        if (itemDate != null) {
            String o_title = itemDate.optString("o_title");
            // a_type "1" opens StuCreateActivty with od_id and the title; any other type opens
            // CreateActivty with od_id, o_id, class_teacher and the title, and a missing id is
            // sent as "".
            if ("1".equals(""+Appl.getAppIns().getA_type())) {
                // 学生
                LogUtils.e(tag, "学生创建详情界面StudCreateActivty");
                String od_id_o = itemDate.optString("od_id");
                Intent intent = new Intent(context,
                        StuCreateActivty.class);
                intent.putExtra("od_id", "" +od_id_o);
                intent.putExtra("o_title", o_title);
                startActivity(intent);
            } else {
                // 教师
                String o_id_o = itemDate.optString("o_id");
                LogUtils.e(tag, "教师详情界面CreateActivty");
                Intent intent = new Intent(context,
                        CreateActivty.class);

                String od_id_o = itemDate.optString("od_id");
                intent.putExtra("od_id", "" +od_id_o);//od_id
                intent.putExtra("o_id", "" + o_id_o);//o_id
                intent.putExtra("class_teacher", class_teacher);
                intent.putExtra("o_title", "" + o_title);
                startActivity(intent);
            }
        }
    }

    /**
     * 注销广播
     */
    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate on the same captured Activity.
        super.onDestroy();
        // 注销广播
        context.unregisterReceiver(receiver);
    }


    /**
     * 广播接收器，收到活动列表广播时刷新列表
     */
    private class MyMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is ignored even if its action matches, so senders must
            // attach a bundle to trigger the reload.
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
     * The adapter owns its rows; both the constructor and AddDate sort them by o_start_time
     * through CheckJsonDate.sortJsonArrayByDate.
     */
    private class SocialAdapter extends BaseAdapter {
        JSONArray jsonArray;

        public SocialAdapter(JSONArray jsonArray) {
            this.jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray,"o_start_time");
        }

        public void AddDate(JSONArray jArray) {

            // Appending and then re-sorting the whole array means new rows can fall between older
            // rows instead of at the end.
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    this.jsonArray.put(jArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray,"o_start_time");

            // Redraws the list with the merged, re-sorted rows.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // An index outside the array raises JSONException, which here becomes an empty
            // JSONObject, so callers' optString calls return "".
            JSONObject object;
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
            // The item id is the position itself.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            // View-holder reuse: the ViewHolder constructor stores the holder in the row's tag,
            // and recycled rows fetch it back from there.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_tech_main, null);
                holder = new ViewHolder(convertView, position);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.rb_star.setNumStars(position);

            // For a_type "1", a title with o_complete_status "7" is grey and any other is red;
            // other user types always get red.
            if ("1".equals(Appl.getAppIns().getA_type())) {
                String status = getItem(position).optString("o_complete_status");

                if ("7".equalsIgnoreCase(status)) {
                    holder.tv_name.setTextColor(getResources().getColor(R.color.gray_65));
                } else {
                    holder.tv_name.setTextColor(getResources().getColor(R.color.red_c4));
                }
            } else {
                holder.tv_name.setTextColor(getResources().getColor(R.color.red_c4));
            }

            holder.tv_name.setText(getItem(position).optString("o_title"));
            // o_start_time is read as seconds, and appending "000" turns it into milliseconds, so
            // "123" becomes 123000; an empty value gives parseLong("000"), which is 0.
            String datetime;
            if ("2".equals(Appl.getAppIns().getA_type())) {
                datetime = DateUtil.getSampleDateTime(Long
                        .parseLong(getItem(position).optString("o_start_time") + "000"));
            } else {
                datetime = DateUtil.getSampleDateTime(Long
                        .parseLong(getItem(position).optString("o_start_time") + "000"));
            }

            holder.tv_shengyuName.setText(datetime);
            holder.tv_time.setText(getItem(position).optString("o_address"));
            String o_type = getItem(position).optString("o_type");
            // The type icon is visible for any non-empty o_type, but its image is set only for "1"
            // and "2"; for other values the view keeps the image it already had.
            if (!TextUtils.isEmpty(o_type)) {
                holder.iv_activity_type.setVisibility(View.VISIBLE);
            } else {
                holder.iv_activity_type.setVisibility(View.GONE);
            }
            if ("1".equalsIgnoreCase(o_type)) {
                holder.iv_activity_type.setImageDrawable(getResources()
                        .getDrawable(R.drawable.image_come_1));
            } else if  ("2".equalsIgnoreCase(o_type)) {
                holder.iv_activity_type.setImageDrawable(getResources()
                        .getDrawable(R.drawable.image_come_2));
            }

            String date = getItem(position).optString("et_pid");
            System.out.println(getItem(position).optString("o_title")+" et_pid=="+date);
            // et_pid picks the drawable named "image_" plus the number through ResourceUtil, so
            // "5" gives image_5; values outside 1 to 32 leave the icon unchanged.
            if (date != null && !"".equals(date)) {
                int at = Integer.parseInt("" + date);
                if (at > 0 && at <= 32) {
                    holder.iv_icon.setImageDrawable(getResources().getDrawable(
                            ResourceUtil.getDrawableId(context, "image_" + at)));
                }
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
             * Looks up each row view once and stores the holder as the row's tag so getView can
             * reuse it.
             */
            public ViewHolder(View view, int position) {
                rb_star = (RatingBar) view.findViewById(R.id.rb_star);
                iv_icon = (RoundImageView) view.findViewById(R.id.iv_icon);
                iv_activity_type = (ImageView) view.findViewById(R.id.iv_activity_type);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_shengyuName = (TextView) view
                        .findViewById(R.id.tv_shengyuName);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                view.setTag(this);
            }
        }
    }
}
