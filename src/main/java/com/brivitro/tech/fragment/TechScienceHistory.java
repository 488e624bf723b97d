/*
 * Lists class-hour history records page by page for the eduId held by Appl and opens the chosen
 * record in ActivityDetail. init, send2web and sendKeShiList form the request path: init picks a
 * branch from the app's A_type, send2web shows a progress dialog, and sendKeShiList posts a
 * classhour_list_toapp request for the current page to the shared handler. The handler either
 * replaces the list (case 0) or hands further rows to the adapter (case 1), sorting by date, and
 * turns load-more off once a page returns fewer than pageCout rows. Four condition bars toggle
 * popup windows whose confirm callbacks store filter values in package-private fields and restart
 * from page 1.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.ActivityDetail;
import com.brivitro.object.adapter.AppAdapter;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.ScientificNewPost;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.PPWAcDomain;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.PoPouWinSearch;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * （历史）科学界面
 *
 */
public class TechScienceHistory extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private View parentView;
    private Activity context;
    private String tag = "TechSocialHistory";
    private AppAdapter appAdapter;
    private XListView mListView;
    private LayoutInflater inflater;
    /**
     * Rows of the most recent first-page reply, after sorting by date.
     */
    private JSONArray jsonArrayAll;
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static TechScienceHistory instence;

    /**
     * Page number sent as page_num; onLoadMore advances it and every non-append load resets it to
     * 1.
     */
    private int page = 1;
    /**
     * Matches the page_size of 10 sent by sendKeShiList; a reply shorter than this is taken as the
     * last page.
     */
    private int pageCout = 10;

    private Intent intent;
    private TextView tv_nodate;

    private LinearLayout ll_condition_1;
    private LinearLayout ll_condition_2;
    private LinearLayout ll_condition_3;
    private LinearLayout ll_condition_4;

    private CheckBox cb_1;
    private CheckBox cb_2;
    private CheckBox cb_3;
    private CheckBox cb_4;
    private PPWAcDomain ppwAcDomain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        instence = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        parentView = context.getLayoutInflater().inflate(
                R.layout.fragment_science, null);
        mListView = (XListView) parentView.findViewById(R.id.xListView);
        tv_nodate = (TextView) parentView.findViewById(R.id.tv_nodate);

        ll_condition_1 = (LinearLayout) parentView.findViewById(R.id.ll_condition_1);
        ll_condition_2 = (LinearLayout) parentView.findViewById(R.id.ll_condition_2);
        ll_condition_3 = (LinearLayout) parentView.findViewById(R.id.ll_condition_3);
        ll_condition_4 = (LinearLayout) parentView.findViewById(R.id.ll_condition_4);

        cb_1 = (CheckBox) parentView.findViewById(R.id.cb_1);
        cb_2 = (CheckBox) parentView.findViewById(R.id.cb_2);
        cb_3 = (CheckBox) parentView.findViewById(R.id.cb_3);
        cb_4 = (CheckBox) parentView.findViewById(R.id.cb_4);

        // Pull refresh and pull load start enabled; the handler turns pull load off when a page
        // comes back short.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);

        ll_condition_1.setOnClickListener(this);
        ll_condition_2.setOnClickListener(this);
        ll_condition_3.setOnClickListener(this);
        ll_condition_4.setOnClickListener(this);

        // init(false) requests page 1, and showPopou builds the popups that onClick later shows,
        // so onClick depends on this call having run.
        init(false);
        showPopou();
        return parentView;
    }

    /**
     * isAdd false restarts at page 1, while true keeps the page already set by onLoadMore; an
     * A_type other than "1" or "2" sends no request and leaves the list as it is.
     */
    public void init(boolean isAdd) {
        if (!isAdd) {
            page = 1;
        }
        // A_type "2" goes to send2web flag 1 and "1" to flag 0, and both flags then take the same
        // path.
        if ("2".equals(Appl.getAppIns().getA_type())) {
            send2web(1, page, isAdd);
        } else if ("1".equals(Appl.getAppIns().getA_type())) {
            send2web(0, page, isAdd);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored; a DATE result passes its datetime extra to setDate.
        if(data==null){return;}
        switch (requestCode) {
            case DATE:
                String datetime = data.getStringExtra("datetime");
                setDate(datetime);
                break;
        }
    }

    /**
     * The date reaches the search popup only when timeLocation is "start" or "end", the values set
     * by the date callbacks in showPopou; with the initial empty timeLocation it is dropped.
     */
    public void setDate(String datetime) {
        if ("start".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(datetime, timeLocation);
        } else if ("end".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(datetime, timeLocation);
        }
    }

    /**
     * Opens the calendar screen with a flag extra and a red colour extra.
     */
    public void getDate() {
        intent = new Intent(context, CaldroidActivity.class);
        intent.putExtra("flag", "TechSocialHistory");
        intent.putExtra("color", "red");
        startActivity(intent);
    }

    private PoPouSocialSearch poPouSocialSearch;
    private PopupWindow ac_Domain;
    private PopupWindow show_status;
    private PopupWindow show_date;
    private PopupWindow show_are;
    private PopupWindow show_sort;
    /**
     * Request code that onActivityResult checks for calendar results.
     */
    private static final int DATE = 100;

    /**
     * Builds the five popups once and keeps them in fields; each confirm callback writes filter
     * fields and reloads from page 1, and each dismiss listener gets the check box of its
     * condition bar, with cb_4 shared by the domain and sort popups.
     */
    public void showPopou() {
        poPouSocialSearch = PoPouSocialSearch.getInstence();
        ppwAcDomain = PPWAcDomain.getinstence();

        ac_Domain = ppwAcDomain.getAc_DomainPopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object obj) {
                // The domain popup hands back a String, while the area popup below stores an
                // Integer in the same ac_domain field.
                ac_domain = (String) obj;
                init(false);
            }
        }, PPWAcDomain.getDoMainJson());
        ac_Domain.setOnDismissListener(new MyOnDismissListener(cb_4));

        show_status = poPouSocialSearch.getStatusPopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object obj) {
                // The status popup returns a map with the keys status and as_start_status.
                Map<String, String> map = (Map<String, String>) obj;
                status = map.get("status");
                as_start_status = map.get("as_start_status");
                init(false);
            }
        }, cb_1, "2");
        show_status.setOnDismissListener(new MyOnDismissListener(cb_1));

        show_date = poPouSocialSearch.getSearchTimePopupWindow(
                inflater, new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        Map<String, String> value = (Map<String, String>) studArr;
                        ac_start = value.get("startTime");
                        ac_end = value.get("endTime");
                        LogUtils.e("time=", "ac_start=" + ac_start + " ac_end=" + ac_end);
                        init(false);
                    }
                },
                new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        String flag = (String) studArr;
                        if ("start".equals(flag)) {
                            timeLocation = flag;
                        } else if ("end".equals(flag)) {
                            timeLocation = flag;
                        }
                        getDate();
                    }
                }, cb_3, "2");
        show_date.setOnDismissListener(new MyOnDismissListener(cb_3));

        show_are = PoPouWinSearch.getSearchObjectPopupWindow(
                inflater, new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        // The area popup returns an Integer that is stored as text, so 4 becomes
                        // "4".
                        int value = (Integer) studArr;
                        ac_domain = value + "";
                        init(false);
                    }
                });
        show_are.setOnDismissListener(new MyOnDismissListener(cb_2));

        show_sort = PoPouWinSearch.getSearchSortPopupWindow(
                inflater, new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        Map<String, String> value = (Map<String, String>) studArr;
                        // The sort popup's order value is read again by sortBy when later pages
                        // are appended.
                        order = value.get("order");
                        ac_start = value.get("startTime");
                        ac_end = value.get("endTime");
                        ac_teach_type = value.get("supportType");
                        ac_region = value.get("ac_region");
                        com_type = value.get("com_type");
                        init(false);
                    }
                },
                new Do_Confirm_Do() {
                    @Override
                    public void doConfirm(Object studArr) {
                        String flag = (String) studArr;
                        if ("start".equals(flag)) {
                            timeLocation = flag;
                        } else if ("end".equals(flag)) {
                            timeLocation = flag;
                        }
                        getDate();
                    }
                });
        show_sort.setOnDismissListener(new MyOnDismissListener(cb_4));
    }

    /**
     * Each condition bar toggles its popup: a tap closes it if it is showing, otherwise checks the
     * box and drops the popup below the bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_condition_1:
                if (show_status.isShowing()) {
                    show_status.dismiss();
                } else {
                    // For the status bar the box is checked before showing, and the closing branch
                    // does not uncheck it, unlike the other three bars.
                    cb_1.setChecked(true);
                    show_status.showAsDropDown(v);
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
                if (show_are.isShowing()) {
                    show_are.dismiss();
                    cb_2.setChecked(false);
                } else {
                    show_are.showAsDropDown(v);
                    cb_2.setChecked(true);
                }
                break;
            case R.id.ll_condition_4:
                if (show_sort.isShowing()) {
                    show_sort.dismiss();
                    cb_4.setChecked(false);
                } else {
                    show_sort.showAsDropDown(v);
                    cb_4.setChecked(true);
                }
                break;
        }
    }

    /**
     * Stops both pull indicators and sets the refresh time label to 刚刚; the handler calls it after
     * each parsed reply in either branch.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // init(false) also resets page, so this line and init agree on page 1.
        page = 1;
        init(false);
    }

    @Override
    public void onLoadMore() {
        // page is advanced before init(true), which keeps it; from page 1 the request asks for
        // page_num 2.
        page++;
        init(true);
    }

    /**
     * The progress dialog is dismissed first for any reply, and rows are parsed only when
     * CheckJsonDate.checkJson returns false.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomProgressDialogUtils.dismissDialog(getActivity());
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            if (!CheckJsonDate.checkJson(context, strJson)) {
                switch (msg.what) {
                    case 0:
                        try {
                            CustomProgressDialogUtils.dismissDialog(getActivity());
                            JSONObject arr = new JSONObject(strJson);
                            // case 0 is the replace branch, reached for first-page loads.
                            jsonArrayAll = arr.optJSONArray("content");
                            if (jsonArrayAll != null) {
                                LogUtils.e("000=",strJson);
                                // A fresh first page resets page, so the next onLoadMore asks for
                                // page 2.
                                page = 1;
                                jsonArrayAll = CheckJsonDate.sortJsonArrayByDate(jsonArrayAll, "date");
                                // With pageCout 10, a 7-row reply turns pull load off and a 10-row
                                // reply turns it on; an empty array also falls in the first case.
                                if (jsonArrayAll.length() < pageCout) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    if (jsonArrayAll.length() > 0) {
                                        mListView.setPullLoadEnable(true);
                                    }
                                }
                                // A new adapter replaces the list, and tv_nodate shows only when
                                // the sorted array is empty.
                                appAdapter = new AppAdapter(jsonArrayAll, false,inflater);
                                mListView.setAdapter(appAdapter);
                                if (jsonArrayAll.length() <= 0) {
                                    tv_nodate.setVisibility(View.VISIBLE);
                                } else {
                                    tv_nodate.setVisibility(View.GONE);
                                }
                            } else {
                                // A reply without content keeps the old adapter but shows the
                                // no-data text and stops further loading.
                                mListView.setPullLoadEnable(false);
                                tv_nodate.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable JSON clears the list to an empty adapter, resets paging
                            // and stops loading.
                            page = 1;
                            appAdapter = new AppAdapter(new JSONArray(), false,inflater);
                            mListView.setAdapter(appAdapter);
                            mListView.setPullLoadEnable(false);
                            tv_nodate.setVisibility(View.VISIBLE);
                        }
                        // onLoad runs after both success and failure so the indicators stop in
                        // either outcome.
                        onLoad();
                        break;
                    // case 1 is the append branch, reached from onLoadMore.
                    case 1:
                        CustomProgressDialogUtils.dismissDialog(getActivity());
                        try {
                            CustomProgressDialogUtils.dismissDialog(getActivity());
                            JSONObject arr_ = new JSONObject(strJson);
                            JSONArray jsonArray = arr_.optJSONArray("content");
                            // no "content" means nothing more to append
                            if (jsonArray == null) {
                                jsonArray = new JSONArray();
                            }
                            // A short page ends paging: fewer than pageCout rows, an empty reply
                            // included, turn pull load off.
                            if (jsonArray != null && jsonArray.length() < pageCout) {
                                mListView.setPullLoadEnable(false);
                            }
                            if (jsonArray.length() > 0) {
                                jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray, "date");
                            }
                            // Rows are sorted by date, then reordered by sortBy with the current
                            // order, and handed to the adapter's addDate; appAdapter here is the
                            // one built by an earlier case 0 reply.
                            appAdapter.addDate(sortBy(jsonArray));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onLoad();
                        break;
                }

            }
        }
    };
    /**
     * Filter state written by the popup callbacks; as_start_status starts at "3" and the others
     * start empty.
     */
    String status = "";
    String as_start_status = "3";
    String keyworlds = "";
    String ac_domain = "";
    String ac_start = "";
    String ac_end = "";
    String ac_region = "";
    String order = "";
    String ac_teach_type = "";
    String com_type = "";
    String timeLocation = "";

    /**
     * Picks the sort key and direction from order, compared case-insensitively: ac_surplus_peoples
     * DESC or ASC, ac_start_time ASC, and ac_start_time DESC for that value, for an empty or null
     * order and for any other text. For example "ac_surplus_peoples asc" sorts ascending by
     * ac_surplus_peoples, while "price desc" falls back to ac_start_time descending.
     */
    private JSONArray sortBy(JSONArray jsonArray) {
        JSONArray jsonArray_ = new JSONArray();
        if (order != null) {
            if ("ac_surplus_peoples DESC".equalsIgnoreCase(order)) {
                jsonArray_ = CheckJsonDate.sortJsonArrayByDate(jsonArray, "ac_surplus_peoples", "desc");
            } else if ("ac_surplus_peoples ASC".equalsIgnoreCase(order)) {
                jsonArray_ = CheckJsonDate.sortJsonArrayByDate(jsonArray, "ac_surplus_peoples", "asc");
            } else if ("ac_start_time DESC".equalsIgnoreCase(order) || "".equalsIgnoreCase(order)) {
                jsonArray_ = CheckJsonDate.sortJsonArrayByDate(jsonArray, "ac_start_time", "desc");
            } else if ("ac_start_time ASC".equalsIgnoreCase(order)) {
                jsonArray_ = CheckJsonDate.sortJsonArrayByDate(jsonArray, "ac_start_time", "asc");
            } else {
                jsonArray_ = CheckJsonDate.sortJsonArrayByDate(jsonArray, "ac_start_time", "desc");
            }

        } else {
            jsonArray_ = CheckJsonDate.sortJsonArrayByDate(jsonArray, "ac_start_time", "desc");
        }
        return jsonArray_;
    }

    /**
     * Both flags show the progress dialog and send the same request; isadd picks flag 1 for
     * appending or 0 for replacing in sendKeShiList, matching the handler's case 1 and case 0
     * branches.
     */
    public void send2web(final int flag, final int page, final boolean isadd) {
        Map<String, Object> partmers = new HashMap<String, Object>();
        if (flag == 0) {
            CustomProgressDialogUtils.showDialog(getActivity());
            if (isadd) {
                sendKeShiList(1, page);
            } else {
                sendKeShiList(0, page);
            }
        } else if (1 == flag) {
            CustomProgressDialogUtils.showDialog(getActivity());
            if (isadd) {
                sendKeShiList(1, page);
            } else {
                sendKeShiList(0, page);
            }
        }
    }

    /**
     * Null rows are skipped. The record's type goes out as k_type along with huourId, and types
     * "2" and "3" also carry laoshi_id as yuyue_edu and yy_time.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, ActivityDetail.class);
        JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
        if (item != null) {
            String tpye = item.optString("type");
            intent.putExtra("huourId", item.optString("huourId"));
            intent.putExtra("k_type", tpye);
            if ("2".equals(tpye) || "3".equals(tpye)) {
                intent.putExtra("yuyue_edu", item.optString("laoshi_id"));
                intent.putExtra("yy_time", item.optString("yy_time"));
            }
            startActivity(intent);
        }
    }

    /**
     * Posts a paged request of type 1 with is_page 1 and a fixed page_size of 10, which pageCout
     * mirrors; the reply is delivered to handler.
     */
    public void sendKeShiList(int flag, int page){
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("type", "1");
        partmers.put("eduId", Appl.getAppIns().getEdu_id());
        partmers.put("page_num", page);
        partmers.put("is_page", "1");
        partmers.put("page_size", "10");
        new ScientificNewPost(handler, "classhour_list_toapp", flag, partmers);
    }
}
