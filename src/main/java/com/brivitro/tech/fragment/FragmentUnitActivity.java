/*
 * Shows a paged, pull-to-refresh list of course-hour records fetched through ScientificNewPost
 * from "classhour_list_toapp", filtered by type, course name and a date range chosen in popups
 * from PoPouSocialSearch. Each filter confirmation stores its value in a field, resets page to 1
 * and calls sendKeShiList, which builds the request from all current filter fields. Replies come
 * back to handler, which either replaces jsonArrayDate and rebinds a new AppAdapter or appends to
 * it. Picking a calendar date goes through CaldroidActivity and returns via onActivityResult, and
 * tapping a row opens UnitActivityDetail with fields copied from that row's JSON.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.activity.UnitActivityDetail;
import com.brivitro.object.adapter.AppAdapter;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.ScientificNewPost;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUnitActivity extends Fragment implements
        View.OnClickListener ,XListView.IXListViewListener ,AdapterView.OnItemClickListener{
    protected static final String TAG = "FragmentUnitActivity";

    private TextView tv_conditions_1,tv_conditions_2, tv_conditions_3, tv_conditions_4;
    private LinearLayout ll_condition_1,ll_condition_2, ll_condition_3, ll_condition_4;
    private Activity context;
    private String tag = "SearchActivity";
    private PopupWindow show_sort;
    private PopupWindow show_status;
    private PopupWindow show_date;
    private PopupWindow show_KeyWorlds;

    private PopupWindow show_Subject;

    /**
     * Request code for the calendar activity, matched again in onActivityResult.
     */
    private static final int DATE=100;

    private Intent intent;
    private ImageView iv_1,iv_2,iv_3;

    private LayoutInflater inflater;

    private XListView xListView;
    private AppAdapter appAdapter;
    /**
     * One-based page number sent as page_num; reset to 1 by refresh and every filter change, and
     * incremented only by onLoadMore.
     */
    int page=1;
    /**
     * Expected page size; it must match the page_size of "10" sent in sendKeShiList, since a reply
     * shorter than this is taken to mean there are no more pages.
     */
    int pageCout=10;

    /**
     * Rows currently shown; case 1 replaces it and case 2 appends to it in place.
     */
    JSONArray jsonArrayDate;
    View parentView;

    private PoPouSocialSearch poPouSocialSearch;

    CheckBox cb_1, cb_2, cb_3, cb_4;

    // what 1: first page / refresh, what 2: next page appended
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Proceeds only when CheckJsonDate.checkJson returns false for the reply; otherwise
            // the message is ignored.
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            if (!CheckJsonDate.checkJson(context, strJson)) {
                switch (msg.what) {
                    case 1:
                        onLoad();
                        JSONArray jsonArray;
                        try {
                            // A reply without a "content" array is treated as an empty page rather
                            // than an error.
                            jsonArray = new JSONObject(strJson).optJSONArray("content");
                            if (jsonArray == null) jsonArray = new JSONArray();
                            LogUtils.v("TAG","BBBBBBBBB"+jsonArray.length());
                            jsonArrayDate=new JSONArray();
                            if (jsonArrayDate!=null){
                                jsonArrayDate=jsonArray;
                            }else {
                                jsonArrayDate=new JSONArray();
                            }
                            // Only first-page results are sorted by the "date" field; rows
                            // appended by case 2 keep server order after them.
                            jsonArrayDate=CheckJsonDate.sortJsonArrayByDate(jsonArrayDate,"date");
                            // Load-more is offered only when a full page arrived, for example 7
                            // rows with pageCout 10 disables it while 10 rows enable it.
                            if (jsonArrayDate.length() < pageCout) {
                                xListView.setPullLoadEnable(false);
                            } else {
                                xListView.setPullLoadEnable(true);
                            }
                            // A new adapter is built on every first-page reply so refresh and
                            // filter changes fully replace the old rows.
                            appAdapter = new AppAdapter(jsonArrayDate,inflater,false);
                            xListView.setAdapter(appAdapter);
                        } catch (JSONException e) {
                            // Unparseable JSON clears the list to an empty adapter instead of
                            // keeping stale rows.
                            jsonArrayDate=new JSONArray();
                            appAdapter = new AppAdapter(jsonArrayDate,inflater,false);
                            xListView.setAdapter(appAdapter);
                        }
                        break;
                    case 2:
                        // Case 2 relies on appAdapter and jsonArrayDate from an earlier case 1;
                        // load-more stays disabled from onCreateView until case 1 turns it on,
                        // which keeps that order.
                        onLoad();
                        try {
                            jsonArray = new JSONObject(strJson).optJSONArray("content");
                            if (jsonArray!=null){
                                for (int i=0;i<jsonArray.length();i++){
                                    jsonArrayDate.put(jsonArray.get(i));
                                }
                            }
                            // A missing or short page ends paging so onLoadMore is not triggered
                            // again.
                            if (jsonArray == null || jsonArray.length() <pageCout) {
                                xListView.setPullLoadEnable(false);
                            } else {
                                xListView.setPullLoadEnable(true);
                            }
                            appAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };

    private String[] textStr1 = new String[1];
    String ac_region = "";
    String ac_grade = "";
    String order = "";
    String su_id = "";
    String kType = "";
    String start_time = "";
    String end_time = "";
    String keyworlds = "";
    private String complete_status = "";
    /**
     * Sent as the "type" request parameter; starts as "1" and is replaced by the status popup.
     */
    String status = "1";
    String as_start_status = "3";
    String timeLocation = "";
    String timeDate = "";
    String ac_start = "";
    String ac_end = "";
    String is_appliable = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept for inflation, SharedPreferences and the JSON check, so
        // onCreate must run before onCreateView uses it.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflater passed in here is the one later handed to every popup and to AppAdapter.
        this.inflater=inflater;
        parentView = context.getLayoutInflater().inflate(R.layout.fragment_unit_main, null);
        this.inflater=inflater;
        xListView=(XListView)parentView.findViewById(R.id.content);
        ll_condition_1=(LinearLayout)parentView.findViewById(R.id.ll_condition_1);
        ll_condition_2=(LinearLayout)parentView.findViewById(R.id.ll_condition_2);
        ll_condition_3=(LinearLayout)parentView.findViewById(R.id.ll_condition_3);
        ll_condition_4=(LinearLayout)parentView.findViewById(R.id.ll_condition_4);

        tv_conditions_1=(TextView)parentView.findViewById(R.id.tv_conditions_1);
        tv_conditions_2=(TextView)parentView.findViewById(R.id.tv_conditions_2);
        tv_conditions_3 = (TextView) parentView.findViewById(R.id.tv_conditions_3);
        tv_conditions_4 = (TextView) parentView.findViewById(R.id.tv_conditions_4);

        cb_1 = (CheckBox) parentView.findViewById(R.id.cb_1);
        cb_2 = (CheckBox) parentView.findViewById(R.id.cb_2);
        cb_3 = (CheckBox) parentView.findViewById(R.id.cb_3);
        cb_4 = (CheckBox) parentView.findViewById(R.id.cb_4);

        // Pull-to-refresh is on from the start, but load-more starts off until the first reply
        // shows a full page.
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setOnItemClickListener(this);
        // initAir must follow the checkbox lookups because the popups receive cb_1, cb_2 and cb_3
        // and their dismiss listeners uncheck them; init then sends the first request.
        initAir();
        init();
        setListeners();
        return parentView;
    }

    /**
     * Builds the keyword, date and status popups once; each confirmation callback writes its
     * filter field, resets page to 1 and reloads the first page.
     */
    void initAir() {
        poPouSocialSearch = PoPouSocialSearch.getInstence();
        show_KeyWorlds = poPouSocialSearch
                .getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {

                    @Override
                    public void doConfirm(Object obj) {
                        String keyWorlds = (String) obj;
                        keyworlds = keyWorlds;
                        page = 1;
                        sendKeShiList(1);

                    }
                }, cb_2, "2");
        // Keeps cb_2 in step with the popup when it closes by any route, not only through onClick.
        show_KeyWorlds.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                cb_2.setChecked(false);

            }
        });

        show_date = poPouSocialSearch.getSocialSearchTimePopupWindow(
                inflater,
                new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object data) {
                        // The map carries the raw "startTime" and "endTime" values; either may be
                        // empty, in which case that bound is left out of the request.
                        Map<String, String> value = (Map<String, String>) data;
                        start_time = value.get("startTime");
                        end_time = value.get("endTime");

                        if (!TextUtils.isEmpty(start_time)) {
                            LogUtils.e("时间长",""+start_time.length());
                            // A 14-character value keeps its first 10 characters plus " 00:00",
                            // then the character at index 4 is replaced by "-0"; any other
                            // non-empty value keeps its first 11 characters plus " 00:00". For
                            // example, a 16-character "2021-03-15 08:30" becomes "2021-03-15
                            // 00:00".
                            if (start_time.length()==14){
                                start_time = start_time.substring(0, 10) + " 00:00";
                                start_time=start_time.substring(0,4)+"-0"+start_time.substring(5,start_time.length());
                            }else {
                                start_time = start_time.substring(0, 11) + " 00:00";
                            }
                            LogUtils.e("开始时间", start_time);
                        }
                        if (!TextUtils.isEmpty(end_time)) {
                            // Same trimming as the start time, but the day is closed at " 23:59"
                            // so the range covers the whole end day.
                            if (end_time.length()==14){
                                end_time = end_time.substring(0, 10)+ " 23:59";
                                end_time=end_time.substring(0,4)+"-0"+end_time.substring(5,end_time.length());
                            }else {
                                end_time = end_time.substring(0, 11) + " 23:59";
                            }
                            LogUtils.e("结束时间", end_time);
                        }
                        LogUtils.e("time=", "ac_start=" + start_time + " ac_end=" + end_time);
                        page = 1;
                        sendKeShiList(1);



                    }
                },
                new Do_Confirm_Do() {
                    // Called when the user taps the start or end field; timeLocation records which
                    // one so setDate can route the picked date back to it.
                    @Override
                    public void doConfirm(Object data) {
                        String str = (String) data;
                        if ("start".equals(str)) {
                            timeLocation = str;

                        } else if ("end".equals(str)) {
                            timeLocation = str;
                        }
                        getDate();

                    }
                }, cb_3, "2");
        show_date.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                cb_3.setChecked(false);

            }
        });
        show_sort = poPouSocialSearch.getStatusCouPopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object obj) {
                Map<String, String> map = (Map<String, String>) obj;
                status = map.get("status");
                LogUtils.i("FragmentUnitActivity","com..."+status);
                page = 1;
                sendKeShiList(1);

            }
        }, cb_1, "1", "");
        show_sort.setOnDismissListener(new MyOnDismissListener(cb_4));
    }

    /**
     * Forwards the picked date to the popup only when timeLocation is "start" or "end"; any other
     * value drops it.
     */
    public void setDate(String date) {
        if ("start".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(date, timeLocation);
        } else if ("end".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(date, timeLocation);
        }
    }

    /**
     * Opens the calendar for a result under request code DATE; the reply is handled in
     * onActivityResult.
     */
    public void getDate(){
        intent=new Intent(context, CaldroidActivity.class);
        intent.putExtra("color","blue");
        startActivityForResult(intent,DATE);
    }

    protected void init() {
        send2web(1);
    }

    protected void setListeners() {

        ll_condition_1.setOnClickListener(this);
        ll_condition_2.setOnClickListener(this);
        ll_condition_3.setOnClickListener(this);
        ll_condition_4.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent is ignored, so the popup's date field stays unchanged.
        if (data != null) {
            String str;
            switch (requestCode) {
                case DATE:
                    str = data.getStringExtra("datetime");
                   setDate(str);
                    break;
                default:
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
        // Each condition row toggles its popup and sets the matching checkbox to show whether it
        // is open.
        switch (v.getId()) {
            case R.id.ll_condition_1:
                // show_status is checked for null before use; when it is null the first condition
                // row does nothing.
                if (show_status == null) break;
                if (show_status.isShowing()) {
                    show_status.dismiss();
                    cb_1.setChecked(false);
                } else {
                    show_status.showAsDropDown(v);
                    cb_1.setChecked(true);
                }
                break;
            case R.id.ll_condition_3:
                if (show_date.isShowing()) {
                    show_date.dismiss();
                    cb_3.setChecked(false);
                } else {
                    show_date.showAsDropDown(v);
                    cb_3.setChecked(true);
                }
                break;
            case R.id.ll_condition_2:
                if (show_KeyWorlds.isShowing()){
                    show_KeyWorlds.dismiss();
                    cb_2.setChecked(false);
                }else {
                    show_KeyWorlds.showAsDropDown(v);
                    cb_2.setChecked(true);
                }
                break;
            // The fourth row toggles show_sort, the status popup built in initAir.
            case R.id.ll_condition_4:
                if (show_sort.isShowing()) {
                    show_sort.dismiss();
                    cb_4.setChecked(false);
                } else {
                    show_sort.showAsDropDown(v);
                    cb_4.setChecked(true);
                }
                break;
            case R.id.search:
                send2web(1);
                break;

        }
    }

    /**
     * Maps flag 1 to a first-page load and flag 2 to an appended page; any other flag sends
     * nothing.
     */
    private void send2web(int flag) {
        if (flag == 1) {
            sendKeShiList(1);

        } else if (flag == 2) {
            sendKeShiList(2);
        }
    }

    /**
     * Builds the request from every current filter field and the current page, so callers set page
     * and filters before calling; flag 1 is used for first-page loads and 2 for appended pages,
     * the same values the handler's switch handles.
     */
    public void sendKeShiList(int flag) {
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("type", status);
        // The teacher parameter comes from "username" in the "KFX" preferences; an empty string is
        // sent when none is stored.
        SharedPreferences preferences = context.getSharedPreferences("KFX",context.MODE_PRIVATE);
        preferences.edit();
        LogUtils.e("账号",preferences.getString("username",""));
        partmers.put("teacher",preferences.getString("username",""));
        // The date bounds are added only when set, so an empty start or end means no limit on that
        // side.
        if (start_time != null && !"".equals(start_time)
                && !TextUtils.isEmpty(start_time)) {
            partmers.put("courseStart",start_time);
        }
        if (end_time != null && !"".equals(end_time)
                && !TextUtils.isEmpty(end_time)) {
            partmers.put("courseEnd",end_time);
        }
        // courseName is always sent, as an empty string when no keyword has been confirmed.
        partmers.put("courseName",keyworlds);
        partmers.put("is_page", "1");
        partmers.put("page_size", "10");
        partmers.put("page_num", page);
        new ScientificNewPost(handler, "classhour_list_toapp", flag, partmers);
    }

    /**
     * Called at the start of each handled reply to stop both the refresh and load-more indicators.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    /**
     * Pull-down restarts from page 1 and replaces the list through handler case 1.
     */
    @Override public void onRefresh() {
        page=1;
        sendKeShiList(1);
    }

    /**
     * The page is incremented before the request, so the first load-more after a refresh asks for
     * page 2.
     */
    @Override public void onLoadMore() {
        page++;
        sendKeShiList(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent= new Intent(getActivity(), UnitActivityDetail.class);
        // The item is cast to JSONObject, so the adapter's getItem must return the row's JSON
        // object at that position.
        JSONObject jsonObj=(JSONObject) parent.getAdapter().getItem(position);
        String type=jsonObj.optString("type");
        // The hour id is read from the row key "huourId" and passed on as the "hourId" extra.
        intent.putExtra("hourId",jsonObj.optString("huourId"));
        intent.putExtra("k_type",type);
        // Booking fields yuyue_edu and yy_time are added only for type "送课到校", "3" or "4"; other
        // types get only the order fields below.
        if ("送课到校".equals(type) ||"3".equals(type) || "4".equals(type)) {
          intent.putExtra("yuyue_edu",jsonObj.optString("laoshi_id"));
        intent.putExtra("yy_time",jsonObj.optString("yy_time"));
        }
        intent.putExtra("order_edu",jsonObj.optString("order_edu"));
        intent.putExtra("order_time",jsonObj.optString("order_time"));
        startActivity(intent);
    }
}
