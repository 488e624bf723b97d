/*
 * Shows a paged list of supervision records fetched from the server, with filter popups and a
 * read-status radio group that narrow each request. Every filter choice is stored in a field that
 * send2web reads when it builds the request parameters, and every change calls send2web(1), which
 * starts again from page 1. Responses arrive on the handler: code 1 replaces the list, code 2
 * appends a further page, and code 0 carries the account list that builds the name filter popup.
 * init must run before send2web because it loads typeDucha, which chooses the endpoint and how the
 * response is read. onResume and the refresh broadcast both rerun init, and tapping a row opens
 * that record's detail screen.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateVisto;
import com.brivitro.object.activity.CreateVistoLog;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.PPWAcRegion;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click, pull-to-refresh, row-click and radio-change listener, so every UI
 * event is routed into one of the methods below.
 */
@SuppressWarnings("deprecation")
public class SuperVsiorYiDuCha extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * headView holds the "no data" text and is added to the list as a header, so the message shows
     * even when the list has no rows.
     */
    View parentView, headView;

    private String accountName;
    /**
     * Set through setA_id; when it is non-empty it is passed to the name popup in place of "0"
     * once the account list arrives.
     */
    private String account_a_id;

    /**
     * Request code for the calendar screen; onActivityResult matches on it to route the picked
     * date back to the date popup.
     */
    private static final int DATE = 100;
    private Activity context;
    private LayoutInflater inflater;
    private XListView xListView;
    /**
     * Each checkbox mirrors whether its filter popup is open; onClick sets it, and each popup's
     * dismiss listener receives the same box.
     */
    CheckBox cb_1, cb_2, cb_3, cb_4, cb_5;
    private CheckBox cb_6, cb_11;
    private TextView tv_backfather, tv_conditions_1, tv_conditions_2, tv_conditions_3, tv_conditions_4;
    private TextView tv_conditions_5, tv_conditions_11, tv_add_visor;
    private RadioButton rb_weidu, rb_yidu, rb_all, rb_weitijiao;
    public static final String SUPERVSIOR = "SUPERVSIOR";
    /**
     * Broadcast action that makes listReceiver reload the list from page 1.
     */
    public static final String SPLANSH_SUPERVSIOR = "list.splansh.SuperVsior";
    private EditText et_sousuo;
    private TextView tv_sousuo;

    private LinearLayout ll_condition_1, ll_condition_2, ll_condition_3, ll_condition_5,
            ll_condition_6, ll_condition_00, ll_condition_11;
    private LinearLayout ll_condition_4;
    private Intent intent;
    /**
     * jsonArrayDate is the same JSONArray object the adapter holds, so appending to it in the
     * load-more case grows the adapter's data in place.
     */
    JSONArray jsonArrayDate, jsonArrayName;
    private AppAdapter appAdapter;
    private PopupWindow ac_Region;//绘制地区选择菜单

    private PoPouSocialSearch poPouSocialSearch;


    private String tag = "SuperVsior";
    private String show_me = "";
    /**
     * Read-status filter, sent on every list request; "" means all statuses, and the other values
     * are set in onCheckedChanged.
     */
    private String sr_status = "1";

    private View yitiaoxian, yitiaoxian1;
    private ImageView iv_1, iv_2, iv_3;

    private List<Map<String, Object>> listName = new ArrayList<>();

    private TextView tv_nodate;

    /**
     * Page number sent as args[p]; send2web(1) resets it to 1, and onLoadMore raises it before
     * asking for the next page.
     */
    int page = 1;//访问哪一页的数据
    /**
     * Page size sent as args[every_page_num]; a response shorter than this is taken to mean there
     * are no further pages.
     */
    int pageCout = 10;//访问一页的数据的数量
    private final int REQUEST_LIST = 1;
    /**
     * The flags passed to send2web and RequestThread are the same values the handler switches on,
     * so 1 replaces the list and 2 appends to it.
     */
    private final int REQUEST_LIST_ADD = 2;
    private String pop_a_id;
    private PPWAcRegion ppwAcRegion;
    /**
     * Receives every server response for this screen; msg.what picks which request it answers and
     * msg.obj carries the raw JSON text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            switch (msg.what) {
                case 0://获得账号数量
                    // onLoad runs first in every branch, so any reply, even one that fails to
                    // parse, stops the refresh and load-more indicators.
                    onLoad();
                    CustomProgressDialogUtils.dismissDialog(context);
                    try {
                        // Work goes on only when CheckJsonDate.checkJson returns false for the
                        // reply.
                        if (!CheckJsonDate.checkJson(context, strJson)) {
                            JSONObject jsonObject = new JSONObject(strJson);
                            jsonArrayName = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
                            // An account id set through setA_id is handed on so the name popup can
                            // use it; otherwise "0" is passed.
                            if (!TextUtils.isEmpty(account_a_id)) {
                                initNamePPW(jsonArrayName, account_a_id);
                            } else {
                                initNamePPW(jsonArrayName, "0");
                            }

                        }
                    } catch (Exception e) {
                        LogUtils.e(tag, "添加账号异常...");
                    }

                    break;
                // Page-1 reply: rebuilds the adapter from scratch, so earlier pages are discarded.
                case REQUEST_LIST://请求到的数据
                    onLoad();
                    try {
                        if (!CheckJsonDate.checkJson(context, strJson)) {
                            JSONObject jsonObject = new JSONObject(strJson);
                            // The server may send "list" either as an array or as an object; an
                            // object is converted through CheckJsonDate.getJsonArrary.
                            jsonArrayDate = jsonObject.optJSONArray("list");
                            if (jsonArrayDate == null) {
                                jsonArrayDate = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
                            }
                            // For the history list, "list" is always read as an object, overriding
                            // whatever the array lookup found.
                            if (typeDucha.equals("督查历史列表")) {
                                jsonArrayDate = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
                            }
                            if (jsonArrayDate != null) {
                                if (jsonArrayDate.length() > 0) {
                                    tv_nodate.setVisibility(View.GONE);
                                } else {
                                    tv_nodate.setVisibility(View.VISIBLE);
                                    tv_nodate.setEnabled(false);
                                }
                                // With pageCout 10, a reply of 7 rows disables pull-to-load, while
                                // exactly 10 rows leaves it enabled even if the next page proves
                                // empty.
                                if (jsonArrayDate.length() < pageCout) {
                                    xListView.setPullLoadEnable(false);
                                } else {
                                    xListView.setPullLoadEnable(true);
                                }

                                // A new adapter is built on each page-1 reply, which makes it
                                // share this jsonArrayDate instance.
                                appAdapter = new AppAdapter(jsonArrayDate, false, inflater);
                                xListView.setAdapter(appAdapter);
                            } else {
                                tv_nodate.setVisibility(View.VISIBLE);
                                tv_nodate.setEnabled(false);
                                xListView.setPullLoadEnable(false);
                            }

                        }

                    } catch (JSONException e) {
                        // A reply that is not valid JSON is shown as an empty list with the
                        // no-data header and no load-more.
                        jsonArrayDate = new JSONArray();
                        tv_nodate.setVisibility(View.VISIBLE);
                        tv_nodate.setEnabled(false);
                        xListView.setPullLoadEnable(false);
                        appAdapter = new AppAdapter(jsonArrayDate, false, inflater);
                        xListView.setAdapter(appAdapter);

                    }
                    break;
                case REQUEST_LIST_ADD://加载更多
                    onLoad();
                    try {
                        if (!CheckJsonDate.checkJson(context, strJson)) {
                            JSONObject jsonObject = new JSONObject(strJson);
                            // Same array-or-object handling for "list" as in the page-1 case.
                            JSONArray getJsonAarray = jsonObject.optJSONArray("list");
                            if (getJsonAarray == null) {
                                getJsonAarray = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
                            }
                            if (getJsonAarray != null) {
                                for (int i = 0; i < getJsonAarray.length(); i++) {
                                    // Rows are appended to the array the adapter already holds, so
                                    // notifyDataSetChanged below is enough to show them.
                                    jsonArrayDate.put(getJsonAarray.get(i));
                                }
                            }
                            // A missing page or one shorter than pageCout ends paging; a full page
                            // keeps pull-to-load on.
                            if (getJsonAarray == null || getJsonAarray.length() < pageCout) {
                                xListView.setPullLoadEnable(false);
                            } else {
                                xListView.setPullLoadEnable(true);
                            }
                            appAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {

                    }
                    break;
            }
        }
    };
    /**
     * Any broadcast with the refresh action reloads page 1 through onRefresh.
     */
    BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SPLANSH_SUPERVSIOR)) {
                onRefresh();
            }
        }
    };
    private RadioGroup rg_group;
    /**
     * Each popup is built once in initAir, except show_name, which stays null until the account
     * reply arrives.
     */
    private PopupWindow show_sort, show_name, show_KeyWorlds, show_date, show_state, show_my, show_field;
    private View v_5;

    private String[] textStr1 = new String[1];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured here, so the inflation and handler code that use context depend
        // on onCreate having run first.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // The activity's inflater is used for both layouts; the inflater parameter is kept
        // separately for the popups and the adapter.
        parentView = context.getLayoutInflater().inflate(R.layout.fragment_visor_main_yiducha, null);
        this.inflater = inflater;
        headView = context.getLayoutInflater().inflate(R.layout.layout_nodata_head, null);
        xListView = (XListView) parentView.findViewById(R.id.content);
        tv_add_visor = (TextView) parentView.findViewById(R.id.tv_add_visor);
        tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
        tv_nodate.setText("暂无相关数据");
        tv_nodate.setEnabled(false);
        ll_condition_1 = (LinearLayout) parentView.findViewById(R.id.ll_condition_1);
        ll_condition_2 = (LinearLayout) parentView.findViewById(R.id.ll_condition_2);
        ll_condition_3 = (LinearLayout) parentView.findViewById(R.id.ll_condition_3);
        ll_condition_4 = (LinearLayout) parentView.findViewById(R.id.ll_condition_4);
        ll_condition_5 = (LinearLayout) parentView.findViewById(R.id.ll_condition_5);
        ll_condition_11 = (LinearLayout) parentView.findViewById(R.id.ll_condition_11);
        tv_conditions_11 = (TextView) parentView.findViewById(R.id.tv_conditions_11);
        yitiaoxian = parentView.findViewById(R.id.yitiaoxian);
        tv_conditions_1 = (TextView) parentView.findViewById(R.id.tv_conditions_1);
        tv_conditions_2 = (TextView) parentView.findViewById(R.id.tv_conditions_2);
        tv_conditions_3 = (TextView) parentView.findViewById(R.id.tv_conditions_3);
        tv_conditions_4 = (TextView) parentView.findViewById(R.id.tv_conditions_4);
        tv_conditions_5 = (TextView) parentView.findViewById(R.id.tv_conditions_5);
        ll_condition_00 = (LinearLayout) parentView.findViewById(R.id.ll_condition_00);
        ll_condition_6 = (LinearLayout) parentView.findViewById(R.id.ll_condition_6);
        cb_1 = (CheckBox) parentView.findViewById(R.id.cb_1);
        cb_2 = (CheckBox) parentView.findViewById(R.id.cb_2);
        cb_3 = (CheckBox) parentView.findViewById(R.id.cb_3);
        cb_4 = (CheckBox) parentView.findViewById(R.id.cb_4);
        cb_5 = (CheckBox) parentView.findViewById(R.id.cb_5);
        cb_6 = (CheckBox) parentView.findViewById(R.id.cb_6);
        cb_11 = (CheckBox) parentView.findViewById(R.id.cb_11);
        rg_group = (RadioGroup) parentView.findViewById(R.id.rg_group);
        yitiaoxian1 = parentView.findViewById(R.id.yitiaoxian1);

        // The header is added before any adapter is set, which older ListView versions require;
        // the adapter is only attached later, in the handler.
        xListView.addHeaderView(headView);
        xListView.setXListViewListener(this);
        // Load-more stays off until a page-1 reply shows a full page.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setOnItemClickListener(this);
        tv_backfather = (TextView) parentView.findViewById(R.id.tv_backfather);
        IntentFilter videoIntentFilter = new IntentFilter(SPLANSH_SUPERVSIOR);
        rb_all = (RadioButton) parentView.findViewById(R.id.rb_all);
        rb_weidu = (RadioButton) parentView.findViewById(R.id.rb_weidu);
        rb_yidu = (RadioButton) parentView.findViewById(R.id.rb_yidu);
        rb_weitijiao = (RadioButton) parentView.findViewById(R.id.rb_weitijiao);
        et_sousuo = (EditText) parentView.findViewById(R.id.et_sousuo);
        tv_sousuo = (TextView) parentView.findViewById(R.id.tv_sousuo);
        v_5 = parentView.findViewById(R.id.v_5);
        // Account type "99" starts on the "all" tab with an empty sr_status, and every other type
        // starts on "unread" with "1". The radio listener is only attached in setListeners, so
        // these setChecked calls do not fire requests.
        if (Appl.getAppIns().getA_type().equals("99")) {
            sr_status = "";
            rb_all.setChecked(true);
            rb_weidu.setChecked(false);
            rb_yidu.setChecked(false);
            rb_weitijiao.setChecked(false);
        } else {
            sr_status = "1";
            rb_all.setChecked(false);
            rb_weidu.setChecked(true);
            rb_yidu.setChecked(false);
            rb_weitijiao.setChecked(false);
        }
        // Registered here and removed in onDestroy.
        getActivity().registerReceiver(listReceiver, videoIntentFilter);
        // initAir must build the popups before init and setListeners, because onClick dismisses or
        // shows them without a null check for most of them.
        initAir();
        init();
        // The account-list request uses code 0; its reply builds the name popup.
        send2webAccount(0);
        setListeners();
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reruns init, which reapplies the layout rules and requests page 1 again.
        onRefresh();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(listReceiver);
        super.onDestroy();
    }

    /**
     * Must be called before the account reply arrives to affect the name popup; the id is only
     * read in the handler's code-0 case.
     */
    public void setA_id(String a_id, String accountName) {
        this.account_a_id = a_id;
        this.accountName = accountName;
    }

    /**
     * Builds the filter popups from the shared PoPouSocialSearch and PPWAcRegion instances. Each
     * confirm callback writes one filter field and calls send2web(1), and each popup gets a
     * MyOnDismissListener bound to its checkbox.
     */
    void initAir() {
        poPouSocialSearch = PoPouSocialSearch.getInstence();
        show_state = poPouSocialSearch.getStatusTypePopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object studArr) {
                // The status popup sets the same sr_status field the radio group writes, so
                // whichever was used last decides the filter.
                Map<String, String> map = (Map<String, String>) studArr;
                sr_status = map.get("status");
                LogUtils.i(tag, "督查未督查" + status);
                send2web(1);
            }
        }, cb_6, "", "");

        show_state.setOnDismissListener(new MyOnDismissListener(cb_6));


        show_my = poPouSocialSearch.getShowMePopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object studArr) {
                Map<String, String> map = (Map<String, String>) studArr;
                // The show-me choice is only sent for account type "99"; see send2web.
                show_me = map.get("status");
                LogUtils.i(tag, "是否显示本人" + status);
                send2web(1);
            }
        }, cb_11, "", "");
        show_my.setOnDismissListener(new MyOnDismissListener(cb_11));

        show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object obj) {
                String keyWorlds = (String) obj;
                // Keywords are stored in the same field as the search box's text and are sent as
                // args[p_title].
                keyworlds = keyWorlds;
                send2web(1);
            }
        }, cb_3, "2");
        show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_3));

        show_date = poPouSocialSearch.getSocialSearchTimePopupWindow(inflater,
                new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        // Confirming the date popup stores both bounds; each bound is only sent
                        // when non-empty.
                        Map<String, String> value = (Map<String, String>) studArr;
                        start_time = value.get("startTime");
                        end_time = value.get("endTime");
                        send2web(1);
                    }
                }, new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        // The second callback fires when the user picks a bound. It records which
                        // one ("start" or "end") and opens the calendar; the picked value comes
                        // back through onActivityResult and setDate.
                        String str = (String) studArr;
                        if ("start".equals(str)) {
                            timeLocation = str;
                        } else if ("end".equals(str)) {
                            timeLocation = str;
                        }
                        getDate();

                    }
                }, cb_4, "2");
        show_date.setOnDismissListener(new MyOnDismissListener(cb_4));

        ppwAcRegion = PPWAcRegion.getinstence();
        ac_Region = ppwAcRegion.getRegionPopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object studArr) {
                Map<String, String> mapRegion = (Map<String, String>) studArr;
                // The region value is sent as args[sr_region] when non-empty.
                region = mapRegion.get("value");
                send2web(1);
            }
        }, PPWSingleSelect.getRegionLimitSiense2(true));
        ac_Region.setOnDismissListener(new MyOnDismissListener(cb_2));
        show_sort = poPouSocialSearch.getCourseTypePopupWindow(inflater, new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object obj) {
                        Map<String, String> map = (Map<String, String>) obj;
                        // The sort choice fills status, which is sent as args[sr_type].
                        status = map.get("status");
                        LogUtils.i(tag, "com..." + status);
                        send2web(1);
                    }
                }, cb_1,
                "1");
        show_sort.setOnDismissListener(new MyOnDismissListener(cb_1));

    }


    /**
     * Filled by the name popup; account_a_ids is sent as args[add_a_id] when non-empty.
     */
    private String map_a_realname;
    private String account_a_ids;

    /**
     * Called from the handler's code-0 branch, so the name filter cannot open until the account
     * list has loaded; onClick checks show_name for null for that reason.
     */
    private void initNamePPW(JSONArray jsonArrayName, String account_a_id) {
        show_name = poPouSocialSearch.geNamePopupWindow(
                inflater, account_a_id, new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object obj) {
                        Map<String, String> map = (Map<String, String>) obj;
                        map_a_realname = map.get("a_realname");
                        account_a_ids = map.get("a_id");
                        System.out.println("SUSUSUSUSU:" + map_a_realname
                                + " " + account_a_ids);
                        send2web(1);

                    }
                }, cb_5, jsonArrayName);
        show_name.setOnDismissListener(new MyOnDismissListener(cb_5));

    }

    /**
     * Passes the calendar result to the date popup for the bound recorded in timeLocation; any
     * other value of timeLocation drops the date.
     */
    public void setDate(String date) {

        if ("start".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(date, timeLocation);
        } else if ("end".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(date, timeLocation);
        }
    }

    /**
     * Opens the calendar for a result with request code DATE; account types "99", "23" and "6"
     * also pass type "ducha".
     */
    public void getDate() {
        intent = new Intent(context, CaldroidActivity.class);
        intent.putExtra("color", "blue");
        String a_type = Appl.getAppIns().getA_type();
        if (a_type.equals("99") || a_type.equals("23") || a_type.equals("6")) {
            intent.putExtra("type", "ducha");
        }
        startActivityForResult(intent, DATE);
    }

    /**
     * Read from Appl on every init; "督查记录" and "督查历史列表" choose the title, the endpoint, the score
     * field and the detail screen.
     */
    private String typeDucha, yuyueDucha;

    protected void init() {
        // Loading these before send2web(1) below is what keeps send2web's typeDucha.equals call
        // from running on a null.
        typeDucha = Appl.getAppIns().getTypeDucha();
        yuyueDucha = Appl.getAppIns().getYuyueDucha();
        // The yuyue flag sets the title first, and a matching typeDucha may then set it again.
        if (yuyueDucha.equals("1")) {
            tv_backfather.setText("督查记录");
        }
        if (typeDucha.equals("督查记录")) {
            tv_backfather.setText("督查记录");
        } else if (typeDucha.equals("督查历史列表")) {
            tv_backfather.setText("督查历史");
        }
        send2web(1);


        // 按账号类型显示筛选条件
        String a_type = Appl.getAppIns().getA_type();
        // Type "99" shows three filter slots, including region and show-me, and hides the name
        // filter and the add button.
        if (a_type.equals("99")) {
            ll_condition_00.setWeightSum(3);
            ll_condition_1.setVisibility(View.GONE);
            ll_condition_2.setVisibility(View.VISIBLE);
            yitiaoxian.setVisibility(View.VISIBLE);
            ll_condition_5.setVisibility(View.GONE);
            tv_add_visor.setVisibility(View.GONE);
            ll_condition_11.setVisibility(View.VISIBLE);

        } else if (a_type.equals("23")) {
            // Type "23" uses two slots and shows the name filter; every other type keeps one slot
            // and hides both the name and show-me filters.
            ll_condition_00.setWeightSum(2);
            ll_condition_1.setVisibility(View.GONE);
            ll_condition_11.setVisibility(View.GONE);
            ll_condition_5.setVisibility(View.VISIBLE);
        } else {
            ll_condition_00.setWeightSum(1);
            ll_condition_1.setVisibility(View.GONE);
            ll_condition_11.setVisibility(View.GONE);
            ll_condition_5.setVisibility(View.GONE);
            v_5.setVisibility(View.GONE);
        }


    }

    /**
     * Requests the account list behind the name filter; the reply comes back on handler code 0.
     */
    public void send2webAccount(int NetFlag) {
        Map<String, Object> partmers = new HashMap<String, Object>();

        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        partmers.put("args[a_type]", Appl.getAppIns().getA_type());
        partmers.put("args[skey]", Appl.getAppIns().getSkey());
        partmers.put("args[is_page]", "9");

        new RequestThread(handler, "SupervisorRecord.auth", 0,
                partmers);
    }

    /**
     * Called after the default radio button is checked in onCreateView, so that initial choice
     * does not trigger a request.
     */
    protected void setListeners() {
        rg_group.setOnCheckedChangeListener(this);
        tv_sousuo.setOnClickListener(this);
        ll_condition_1.setOnClickListener(this);
        ll_condition_2.setOnClickListener(this);
        ll_condition_3.setOnClickListener(this);
        ll_condition_4.setOnClickListener(this);
        ll_condition_5.setOnClickListener(this);
        ll_condition_11.setOnClickListener(this);
        ll_condition_6.setOnClickListener(this);
        tv_add_visor.setOnClickListener(this);
        tv_backfather.setOnClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the DATE code is handled, and any non-null result is treated as a picked date; the
        // result code is not checked.
        if (data != null) {
            switch (requestCode) {
                case DATE:
                    String str = data.getStringExtra("datetime");
                    setDate(str);
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Each filter tap toggles its popup and sets the matching checkbox to the popup's new
        // state.
        switch (v.getId()) {
            case R.id.tv_backfather:
                getActivity().finish();
                break;
            case R.id.ll_condition_1:
                //绘制分类筛选下拉菜单，传入数据
                if (show_sort.isShowing()) {
                    show_sort.dismiss();
                    cb_1.setChecked(false);
                } else {
                    show_sort.showAsDropDown(v);
                    cb_1.setChecked(true);
                }
                break;
            case R.id.ll_condition_6:
                // show_state and show_my are built in initAir, but show_name may still be null, so
                // these branches guard before toggling.
                if (show_state != null) {
                    //绘制分类筛选下拉菜单，传入数据
                    if (show_state.isShowing()) {
                        show_state.dismiss();
                        cb_6.setChecked(false);
                    } else {
                        show_state.showAsDropDown(v);
                        cb_6.setChecked(true);

                    }
                }
                break;
            case R.id.ll_condition_5:
                if (show_name != null) {

                    if (show_name.isShowing()) {
                        show_name.dismiss();
                        cb_5.setChecked(false);

                    } else {

                        show_name.showAsDropDown(v);
                        cb_5.setChecked(true);

                    }
                }
                break;
            case R.id.ll_condition_3:

                if (show_KeyWorlds.isShowing()) {
                    show_KeyWorlds.dismiss();
                    cb_3.setChecked(false);
                } else {
                    show_KeyWorlds.showAsDropDown(v);
                    cb_3.setChecked(true);

                }

                break;
            case R.id.ll_condition_2:
                if (ac_Region.isShowing()) {
                    ac_Region.dismiss();
                    cb_2.setChecked(false);
                } else {
                    ac_Region.showAsDropDown(v);
                    cb_2.setChecked(true);
                }
                break;
            case R.id.ll_condition_4:

                if (show_date.isShowing()) {
                    show_date.dismiss();
                    cb_4.setChecked(false);
                } else {
                    show_date.showAsDropDown(v);
                    cb_4.setChecked(true);
                }

                break;
            case R.id.search:
                send2web(1);
                break;
            case R.id.tv_add_visor:
                startActivity(new Intent(getActivity(), CreateVisto.class));
                break;
            case R.id.tv_sousuo:
                // The search box's text replaces any keyword chosen in the keyword popup before
                // page 1 is requested.
                keyworlds = et_sousuo.getText().toString();
                send2web(1);
                break;
            case R.id.ll_condition_11:
                if (show_my != null) {
                    //绘制分类筛选下拉菜单，传入数据
                    if (show_my.isShowing()) {
                        show_my.dismiss();
                        cb_11.setChecked(false);
                    } else {
                        show_my.showAsDropDown(v);
                        cb_11.setChecked(true);

                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Empty strings mean "no filter"; send2web leaves the matching parameter out.
     */
    String region = "", start_time = "", end_time = "", keyworlds = "";
    private String complete_status = "";
    /**
     * Default sort value, sent as args[sr_type] unless the sort popup clears it.
     */
    String status = "1";
    String as_start_status = "3";
    String timeLocation = "";
    String ac_start = "", ac_end = "";

    /**
     * flag: 1：请求网络，2：加载更多的网络请求
     */
    private void send2web(int flag) {
        // A new query (flag 1) starts from page 1, while load-more (flag 2) keeps the page that
        // onLoadMore already raised.
        if (flag == REQUEST_LIST) {
            page = 1;
        }
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_type]", Appl.getAppIns().getA_type());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        // An empty a_sort is replaced with "1", because put overwrites the value set just above.
        if (TextUtils.isEmpty(Appl.getAppIns().getA_sort())) {
            partmers.put("args[a_sort]", "1");
        }
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[skey]", Appl.getAppIns().getSkey());
        String a_type = Appl.getAppIns().getA_type();
        // sr_status is always sent, even when it is "" for all statuses.
        partmers.put("args[sr_status]", sr_status);
        if (a_type.equals("99")) {
            partmers.put("args[show_me]", show_me);
        }

        // Optional filters are added only when non-empty, so clearing one drops it from the
        // request entirely.
        if (keyworlds != null && !"".equals(keyworlds)) {
            partmers.put("args[p_title]", keyworlds);
        }
        if (start_time != null && !"".equals(start_time)) {
            partmers.put("args[sr_start]", start_time);
            LogUtils.e("开始时间", start_time);
        }
        if (end_time != null && !"".equals(end_time)) {
            partmers.put("args[sr_end]", end_time);
            LogUtils.e("结束时间", end_time);
        }
        if (status != null && !"".equals(status)) {
            partmers.put("args[sr_type]", status);
        }
        if (region != null && !"".equals(region)) {
            partmers.put("args[sr_region]", region);
        }
        if (account_a_ids != null && !"".equals(account_a_ids)) {
            partmers.put("args[add_a_id]", account_a_ids);
        }

        // For the second page after onLoadMore, args[p] is 2, with 10 rows asked for each page.
        partmers.put("args[p]", page);
        partmers.put("args[is_page]", "1");
        partmers.put("args[every_page_num]", pageCout);

        // The history list uses its own endpoint; any other typeDucha, including the record list,
        // goes to SupervisorRecord.lists.
        if (typeDucha.equals("督查记录")) {
            new RequestThread(handler, "SupervisorRecord.lists", flag, partmers);
        } else if (typeDucha.equals("督查历史列表")) {
            new RequestThread(handler, "SupervisorRecordLog.lists", flag, partmers);
        } else {
            new RequestThread(handler, "SupervisorRecord.lists", flag, partmers);
        }

    }


    /**
     * xListView加载停止
     */
    private void onLoad() {
        // Both indicators are stopped, whichever request finished.
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // init resets the layout and calls send2web(1), which itself sets page to 1 as well.
        page = 1;
        init();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // With page at 1, this asks for page 2 and appends the reply in the handler's code-2 case.
        ++page;
        send2web(REQUEST_LIST_ADD);

    }

    /**
     * 给list列表设置点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Defaults to the record editor; the history list opens CreateVistoLog instead.
        intent = new Intent(getActivity(), CreateVisto.class);
        if (typeDucha.equals("督查记录")) {
            intent = new Intent(getActivity(), CreateVisto.class);
        } else if (typeDucha.equals("督查历史列表")) {
            intent = new Intent(getActivity(), CreateVistoLog.class);
        }
        // The item is read through the list's own adapter, whose positions include the header
        // rows; when no JSONObject comes back, nothing is opened.
        JSONObject jsonObj = (JSONObject) arg0.getAdapter().getItem(arg2);
        if (jsonObj != null) {
            intent.putExtra("a_id", jsonObj.optString("a_id"));
            intent.putExtra("sr_id", jsonObj.optString("sr_id"));
            intent.putExtra("sr_type", jsonObj.optString("sr_type"));
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab sets sr_status and reloads page 1: all "", unread "1", read "2", not submitted
        // "7".
        switch (checkedId) {
            case R.id.rb_all://全部
                sr_status = "";
                LogUtils.i(tag, "督查未督查" + status);
                send2web(1);
                break;
            case R.id.rb_weidu://未读
                sr_status = "1";
                LogUtils.i(tag, "督查未督查" + status);
                send2web(1);
                break;
            case R.id.rb_weitijiao://未提交
                sr_status = "7";
                LogUtils.i(tag, "督查未督查" + status);
                send2web(1);
                break;
            case R.id.rb_yidu://已读
                sr_status = "2";
                LogUtils.i(tag, "督查未督查" + status);
                send2web(1);
                break;

            default:
                break;
        }

    }

    /**
     * jsonarray的adapter
     */
    public class AppAdapter extends BaseAdapter {
        /**
         * Builds one row for each JSONObject in the shared array; as an inner class it reads the
         * fragment's typeDucha to choose the score field.
         */
        private String tag = "";
        boolean isVisablePersonNum = true;
        private JSONArray jsonArrayDate;
        private LayoutInflater inflater;
        private Context context;
        private Resources resources;

        public AppAdapter(JSONArray jsonArrayDate, boolean isVisablePersonNum,
                          LayoutInflater inflater) {
            // The array is kept by reference, so the fragment's appends in the load-more case
            // reach this adapter.
            this.jsonArrayDate = jsonArrayDate;
            this.inflater = inflater;
            this.isVisablePersonNum = isVisablePersonNum;
            this.context = inflater.getContext();
            this.resources = inflater.getContext().getResources();
            tag = this.getClass().getName();
        }

        /**
         * Appends each element of array, skipping any that fail to read, then refreshes; a null
         * array changes nothing.
         */
        public void addDate(JSONArray array) {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        this.jsonArrayDate.put(array.get(i));
                    } catch (JSONException e) {

                    }
                }
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return jsonArrayDate.length();
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject object;
            try {
                // A JSONException, such as an index past the end, yields an empty object, so the
                // optString calls in getView return "".
                object = (JSONObject) jsonArrayDate.get(position);
            } catch (JSONException e) {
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
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null, and
            // otherwise the holder is taken from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_layout_sear, null);
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String title = getItem(position).optString("p_title");
            if (title != null && !"".equals(title)) {
                holder.tv_activity_name.setText(title);
            } else {
                holder.tv_activity_name.setText("");
            }

            holder.tv_activity_name.setTextColor(resources.getColor(R.color.blue_1A));
            String sr_total_score;
            // History rows show the average score, and other rows show the total score.
            if (typeDucha.equals("督查历史列表")) {
                sr_total_score = getItem(position).optString("sr_average_score");
            } else {
                sr_total_score = getItem(position).optString("sr_total_score");
            }
            // The seconds value gets three zeros to become milliseconds: "1500" becomes "1500000".
            // A missing sr_time becomes "000", which parses as 0.
            String sr_time = getItem(position).optString("sr_time") + "000";
            String address = getItem(position).optString("sr_address");
            String i_title = getItem(position).optString("i_title");


            holder.tv_time.setText("总分：" + sr_total_score);
            // An empty score shows as "总分：0" rather than a bare label.
            if (TextUtils.isEmpty(sr_total_score)) {
                holder.tv_time.setText("总分：0");
            }
            holder.item_check_prise.setVisibility(View.GONE);
            holder.item_check_collect.setVisibility(View.GONE);
            try {
                // If parsing or formatting fails, the exception is swallowed and the date text is
                // not set.
                holder.tv_grade.setText(DateUtil.getSampleDateTime(Long.parseLong(sr_time)));
            } catch (Exception e) {
            }
            holder.tv_ac_place.setText(address);
            holder.tv_subject.setText(i_title);
            String ac_teachtype = getItem(position).optString("sr_type");
            // Type "1" hides the icon only for account type "1", "3" and "2" show their own
            // images, and an empty type shows the first image. Any other value leaves the icon as
            // the recycled row had it.
            if (ac_teachtype != null && !"".equals(ac_teachtype)) {
                if ("1".equals(ac_teachtype)) {
                    if (Appl.getAppIns().getA_type().equals("1")) {
                        holder.iv_teach_type.setVisibility(View.GONE);
                    } else {
                        holder.iv_teach_type.setVisibility(View.VISIBLE);
                        holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_1));
                    }
                } else if ("3".equals(ac_teachtype)) {
                    holder.iv_teach_type.setVisibility(View.VISIBLE);
                    holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_2));

                } else if ("2".equals(ac_teachtype)) {
                    holder.iv_teach_type.setVisibility(View.VISIBLE);
                    holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_3));
                }
            } else {
                holder.iv_teach_type.setVisibility(View.VISIBLE);
                holder.iv_teach_type.setImageDrawable(resources.getDrawable(R.drawable.image_come_1));
            }
            String path = MoreUtils.getActPic(getItem(position).optString("p_cover"));

            LogUtils.e("图片地址", path);

            return convertView;
        }

        class ViewHolder {
            ImageView iv_teach_type;
            TextView tv_activity_name, tv_grade;
            TextView tv_subject;
            TextView tv_time;
            CheckBox item_check_prise;
            CheckBox item_check_collect;
            TextView tv_ac_place;

            /**
             * Looks up each row view once, so getView only sets text and images on recycled rows.
             */
            public ViewHolder(View view) {
                iv_teach_type = (ImageView) view.findViewById(R.id.iv_teach_type);
                tv_activity_name = (TextView) view.findViewById(R.id.tv_activity_name);
                tv_grade = (TextView) view.findViewById(R.id.tv_grade);
                tv_subject = (TextView) view.findViewById(R.id.tv_subject);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                tv_ac_place = (TextView) view.findViewById(R.id.tv_ac_place);
                item_check_prise = (CheckBox) view.findViewById(R.id.item_check_prise);
                item_check_collect = (CheckBox) view.findViewById(R.id.item_check_collect);
                view.setTag(this);
            }

        }
    }
}
