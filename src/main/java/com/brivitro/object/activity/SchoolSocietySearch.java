/*
 * Runs a keyword search over schools and shows one row per school with participation counts, next
 * to a list of past keywords kept in a local KeyWorldsSql store. The search button or a tapped
 * history row sets keyworlds and calls isYearInit, which picks one of two request builders by the
 * isyear extra. Each builder hands its parameters, the handler and a request flag to
 * RequestThread. The handler branches on msg.what: REQUEST_LIST rebuilds the result adapter,
 * REQUEST_LIST_ADD appends to it, and 3 reloads the history list. Typing a non-empty query swaps
 * the visible list from results to history, and a parsed response swaps it back.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.config.KeyWorldsSql;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:全校辅助查询
 */
public class SchoolSocietySearch extends BaseActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener {
    private TextView tv_backfather, tv_nodate;
    TextView clearHistory;
    private ImageView image_find;
    private LayoutInflater inflater;
    private Appl appl;
    private Activity context;
    private XListView xListView;
    /**
     * History list sharing the screen with xListView; the text watcher, the search button and the
     * handler each show one of the two and set the other to GONE.
     */
    private XListView llfl_history;

    /**
     * Sort direction for the results: "0" sorts the returned rows by orderDetailTotal ascending
     * and any other value descending. This class never reassigns it, so results are ascending.
     */
    String sortLimit = "0";

    private ChooseCategoryAdapter adapter;
    /**
     * Optional extras read in init. When sort is empty the request uses the app's own a_sort and
     * sends no region; otherwise sort goes as a_sort and code as region.
     */
    private String sort, code;
    /**
     * Keyword of the last search, set from the input box or a history row; both request builders
     * refuse to send when it is empty.
     */
    String keyworlds = "";
    private AutoCompleteTextView mUserNameAuto;
    private KeyWorldsSql worldsSql;
    View historyHead;

    /**
     * Request flags passed to RequestThread and matched against msg.what in the handler:
     * REQUEST_LIST replaces the result list and REQUEST_LIST_ADD appends a further page. The what
     * value 3 is used only to reload the history list.
     */
    private static final int REQUEST_LIST = 1;
    private static final int REQUEST_LIST_ADD = 2;

    private Intent intent;
    private HistoryAdapter historyAdapter;

    /**
     * Taken from the launching intent: isyear selects the OrderLog.school request, which also
     * sends od_year, instead of SocietyStat.school.
     */
    private boolean isyear;
    private String od_year;

    /**
     * Current page number, reset to 1 on refresh and raised on load-more; the handler compares it
     * with the response's total_page to switch load-more off.
     */
    private int page = 1;

    private int pageCout = 10;

    @Override
    protected void findViews() {
        setContentView(R.layout.lay_school_stat_search);
        context = this;
        appl = Appl.getAppIns();
        inflater = getLayoutInflater();
        Intent intent = getIntent();
        isyear = intent.getBooleanExtra("isyear", false);
        od_year = intent.getStringExtra("od_year");
        tv_backfather = (TextView) this.findViewById(R.id.tv_backfather);
        tv_nodate = (TextView) this.findViewById(R.id.tv_nodate);
        image_find = (ImageView) this.findViewById(R.id.image_find);
        xListView = (XListView) this.findViewById(R.id.xListView);
        llfl_history = (XListView) this.findViewById(R.id.llfl_history);
        // The history header carries the clear button and is added as a header row, so list
        // positions in llfl_history are shifted by one against HistoryAdapter's positions.
        historyHead = getLayoutInflater().inflate(R.layout.item_search_history_title, null);
        clearHistory = (TextView) historyHead.findViewById(R.id.clearHistory);
        llfl_history.addHeaderView(historyHead);
        llfl_history.setPullLoadEnable(false);
        llfl_history.setPullRefreshEnable(false);
        mUserNameAuto = ((AutoCompleteTextView) this
                .findViewById(R.id.et_search));
        // Load-more starts off and this class never turns it on. Pull-to-refresh calls onRefresh,
        // which reruns the current keyword from page 1.
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        sort = intent.getStringExtra("sort");
        code = intent.getStringExtra("code");
        // The history store is opened on the "keyworlds" name and loaded once here; later reloads
        // go through handler message 3.
        worldsSql = new KeyWorldsSql(context, "keyworlds");
        List<String> list = worldsSql.loadPage();
        historyAdapter = new HistoryAdapter(list);
        llfl_history.setAdapter(historyAdapter);

        // 监听输入框内容变化
        mUserNameAuto.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Posted through the handler rather than reloading inline; message 3 rebuilds
                    // the history adapter from the store.
                    handler.sendEmptyMessage(3); // 加载搜索历史
                    tv_nodate.setVisibility(View.GONE);
                    llfl_history.setVisibility(View.VISIBLE);
                    xListView.setVisibility(View.GONE);
                } else {
                    xListView.setVisibility(View.VISIBLE);
                    llfl_history.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Ends the pull-to-refresh or load-more animation and stamps the header time. The handler
     * calls it before checking the response, so the animation also stops when the response is
     * rejected.
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The page reset comes first so that the total_page check in the handler compares against
        // page 1.
        page = 1;
        isYearInit(REQUEST_LIST);
    }

    @Override
    public void onLoadMore() {
        page++;
        isYearInit(REQUEST_LIST_ADD);
    }

    // 发送请求
    public void send2web(int flag) {
        // Builds the SocietyStat.school request. With sort "x" and code "y" the map gets a_sort=x
        // and region=y; with a null or empty sort it gets the app's a_sort and no region key,
        // since TextUtils.isEmpty treats null as empty.
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        if (TextUtils.isEmpty(sort)) {
            partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        } else {
            partmers.put("args[a_sort]", sort);
            partmers.put("args[region]", code);
        }
        partmers.put("args[a_type]", Appl.getAppIns().getA_type());
        partmers.put("args[sortStatus]", "0");
        partmers.put("args[sort]", "orderDetailTotal");
        partmers.put("args[is_page]", "9");
        // The keyword check comes after the map is built, so an empty keyword only shows a toast
        // and sends nothing. The progress dialog is shown only for a fresh list, not for
        // load-more.
        if (keyworlds != null && !"".equals(keyworlds)) {
            partmers.put("args[keywords]", keyworlds);
            if (REQUEST_LIST == flag) {
                CustomProgressDialogUtils.showDialog(context);
            }
            new RequestThread(handler, "SocietyStat.school", flag, partmers);
        } else {
            ToastUtils.showShort(context, "请输入关键字");
        }

    }

    /**
     * Same parameters as send2web plus od_year, sent to OrderLog.school; od_year is null when the
     * intent carried no such extra.
     */
    public void send2WangNian(int flag) {
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        if (TextUtils.isEmpty(sort)) {
            partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        } else {
            partmers.put("args[a_sort]", sort);
            partmers.put("args[region]", code);
        }
        partmers.put("args[a_type]", Appl.getAppIns().getA_type());
        partmers.put("args[sortStatus]", "0");
        partmers.put("args[sort]", "orderDetailTotal");
        partmers.put("args[is_page]", "9");
        partmers.put("args[od_year]", od_year);
        if (keyworlds != null && !"".equals(keyworlds)) {
            partmers.put("args[keywords]", keyworlds);
            if (REQUEST_LIST == flag) {
                CustomProgressDialogUtils.showDialog(context);
            }
            new RequestThread(handler, "OrderLog.school", flag, partmers);
        } else {
            ToastUtils.showShort(context, "请输入关键字");
        }

    }

    /**
     * Single entry point for every request, so refresh, load-more, the search button and history
     * taps all follow the isyear choice.
     */
    public void isYearInit(int falg) {
        if (isyear) {
            send2WangNian(falg);
        } else {
            send2web(falg);
        }
    }

    /**
     * Created with no Looper argument while the activity is built, so messages are handled on the
     * main thread and views can be changed here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for every message, including history reloads. For message 3,
            // which is sent empty, msg.obj is null.
            CustomProgressDialogUtils.dismissDialog(context);
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            JSONObject jsonObject = null;
            switch (msg.what) {
                case REQUEST_LIST:
                    CustomProgressDialogUtils.dismissDialog(context);
                    onLoad();
                    // When checkJson returns true the case stops without touching the list; the
                    // refresh animation was already stopped above.
                    if (CheckJsonDate.checkJson(context, strJson)) {
                        break;
                    }
                    try {
                        jsonObject = new JSONObject(strJson);
                        JSONArray dateArr = jsonObject.optJSONArray("list");
                        // Only the rows of this response are sorted, by orderDetailTotal in the
                        // direction set by sortLimit.
                        String limit = "0".equalsIgnoreCase(sortLimit) ? "asc" : "desc";
                        dateArr = CheckJsonDate.sortJsonArrayByDate(dateArr, "orderDetailTotal", limit);
                        String total_page = jsonObject.optString("total_page");
                        if (!TextUtils.isEmpty(total_page)) {
                            // total_page falls back to 1 when it cannot be parsed. Example: page 1
                            // with total_page "3" leaves load-more as it is, while page 3 with
                            // "3", or any unparsable value, turns it off. An empty total_page
                            // skips the check.
                            int total_page_num = 1;
                            try {
                                total_page_num = Integer.parseInt(total_page);
                            } catch (Exception e) {

                            }
                            if (page >= total_page_num) {
                                xListView.setPullLoadEnable(false);
                            }
                        }
                        xListView.setVisibility(View.VISIBLE);
                        llfl_history.setVisibility(View.GONE);
                        // A null and an empty list both show the no-data label; the adapter is
                        // still replaced below, so earlier results disappear.
                        if (dateArr == null) {
                            tv_nodate.setVisibility(View.VISIBLE);
                        } else if (dateArr.length() == 0) {
                            tv_nodate.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodate.setVisibility(View.GONE);
                        }
                        adapter = new ChooseCategoryAdapter(
                                dateArr);
                        xListView.setAdapter(adapter);
                    } catch (JSONException e) {
                        tv_nodate.setVisibility(View.VISIBLE);
                    }
                    break;
                case REQUEST_LIST_ADD:
                    CustomProgressDialogUtils.dismissDialog(context);
                    onLoad();
                    if (CheckJsonDate.checkJson(context, strJson)) {
                        break;
                    }
                    try {
                        jsonObject = new JSONObject(strJson);
                        JSONArray dateArr = jsonObject.optJSONArray("list");
                        String limit = "0".equalsIgnoreCase(sortLimit) ? "asc" : "desc";
                        dateArr = CheckJsonDate.sortJsonArrayByDate(dateArr, "orderDetailTotal", limit);
                        String total_page = jsonObject.optString("total_page");
                        if (!TextUtils.isEmpty(total_page)) {
                            int total_page_num = 1;
                            try {
                                total_page_num = Integer.parseInt(total_page);
                            } catch (Exception e) {

                            }
                            if (page >= total_page_num) {
                                xListView.setPullLoadEnable(false);
                            }
                        }
                        xListView.setVisibility(View.VISIBLE);
                        llfl_history.setVisibility(View.GONE);
                        if (dateArr == null) {
                            tv_nodate.setVisibility(View.VISIBLE);
                        } else if (dateArr.length() == 0) {
                            tv_nodate.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodate.setVisibility(View.GONE);
                        }
                        // Appends to the existing adapter; if no first page was ever loaded,
                        // adapter is null and the page is dropped. Because each response is sorted
                        // on its own, the combined list is ordered only within each page. Any
                        // exception in this case is swallowed.
                        if (adapter != null) {
                            adapter.addDate(dateArr);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Reloads the stored keywords into a new HistoryAdapter; typing, the clear button
                // and row deletes all end up here.
                case 3: // 搜索历史
                    List<String> list = worldsSql.loadPage();
                    historyAdapter = new HistoryAdapter(list);
                    llfl_history.setAdapter(historyAdapter);
                    break;
            }
        }
    };

    @Override
    protected void setListeners() {
        tv_backfather.setOnClickListener(this);
        clearHistory.setOnClickListener(this);
        image_find.setOnClickListener(this);
        // This listener replaces the one set to this two lines above, so the activity itself no
        // longer receives clear-history clicks. It deletes the stored keywords one by one from a
        // fresh load, then reloads the list.
        clearHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<String> list = worldsSql.loadPage();
                for (int i = 0; i < list.size(); i++) {
                    worldsSql.deleteOne(list.get(i));
                }
                handler.sendEmptyMessage(3);
            }

        });

    }

    @Override
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_backfather: // 返回上一级
                AppManager.getAppManager().finishActivity(context);
                break;
            case R.id.image_find:
                // The duplicate check ignores case: with "Abc" stored, searching "abc" stores
                // nothing new but still searches for "abc".
                keyworlds = mUserNameAuto.getText().toString();
                if (!TextUtils.isEmpty(keyworlds)) {
                    boolean isExzist = false;
                    List<String> list = worldsSql.loadPage();
                    for (int i = 0; i < list.size(); i++) {
                        if (keyworlds.equalsIgnoreCase(list.get(i))) {
                            isExzist = true;
                        }
                    }
                    if (!isExzist) {
                        worldsSql.insertKeyworld(keyworlds);

                    }
                    xListView.setVisibility(View.VISIBLE);
                    llfl_history.setVisibility(View.GONE);
                    isYearInit(REQUEST_LIST);
                } else {
                    ToastUtils.showShort(context, "请输入关键字");
                }

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * Backs the history list with the List returned by loadPage. Row deletes remove from this list
     * and from the store, and message 3 then rebuilds the adapter from the store.
     */
    private class HistoryAdapter extends BaseAdapter {
        List<String> list = null;

        HistoryAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder holder = null;
            // The holder and its delete listener are made once per view and kept through
            // recycling, so the delete listener reads the row's current text instead of relying on
            // the string it was built with.
            if (view == null) {
                view = inflater.inflate(R.layout.item_search_history, null);
                holder = new ViewHolder(view, list.get(position));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_search_info.setText(list.get(position));

            // A one-element array lets the anonymous listener capture this row's position; a new
            // listener is set on every bind, so a recycled view uses its latest position.
            final int[] post = {position};
            holder.rlay_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the input text fires the text watcher, which shows the history list
                    // again; the handler switches back to results when a response passes
                    // checkJson. The keyword came from the store, so it is not inserted again.
                    keyworlds = list.get(post[0]);
                    mUserNameAuto.setText(keyworlds);
                    isYearInit(REQUEST_LIST);
                }
            });
            return view;
        }

        class ViewHolder {
            TextView tv_search_info;
            RelativeLayout rlay_content;
            ImageView iv_delete_search_info;

            public ViewHolder(View view, final String position) {
                rlay_content = (RelativeLayout) view
                        .findViewById(R.id.rlay_content);
                tv_search_info = (TextView) view
                        .findViewById(R.id.tv_search_info);
                iv_delete_search_info = (ImageView) view
                        .findViewById(R.id.iv_delete_search_info);
                iv_delete_search_info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String shown = tv_search_info.getText().toString();
                        // Removes the first entry equal to the shown text from the in-memory list,
                        // deletes it from the store, then reloads the list from the store.
                        list.remove(shown);
                        worldsSql.deleteOne(shown);
                        handler.sendEmptyMessage(3);
                    }
                });
            }
        }

    }

    /**
     * Holds the results as a JSONArray; the handler creates one per fresh search and calls addDate
     * for later pages.
     */
    public class ChooseCategoryAdapter extends BaseAdapter {
        private JSONArray dateArr;

        public ChooseCategoryAdapter(JSONArray dateArr) {
            this.dateArr = dateArr;
        }

        public void addDate(JSONArray addDateArr) {
            // Null pages are ignored. Elements are appended to the array this adapter already
            // holds, so the first page's array grows in place.
            if (addDateArr != null) {
                for (int i = 0; i < addDateArr.length(); i++) {
                    this.dateArr.put(addDateArr.optJSONObject(i));
                }
            }
        }

        @Override
        public int getCount() {
            // A null array, as when the response had no list, counts as zero rows.
            return dateArr == null ? 0 : dateArr.length();
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject object = dateArr.optJSONObject(position);
            // Missing or non-object entries become an empty JSONObject, so the optString calls in
            // getView return "" instead of failing.
            return object == null ? new JSONObject() : object;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder holder = null;
            if (view == null) {
                // The ViewHolder constructor stores itself as the view's tag, which the else
                // branch reads back.
                view = inflater.inflate(R.layout.item_school_stat, null);
                holder = new ViewHolder(view, position);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            JSONObject itemDate = getItem(position);
            // The variable holds orderDetailTotal. Only the exact string "0" marks a school as not
            // joined and hides the detail block; a missing value gives "" and shows the school as
            // joined with empty counts. Both branches set the visibility, so recycled rows never
            // keep a stale state.
            String studentTotal = itemDate.optString("orderDetailTotal");
            if("0".equalsIgnoreCase(studentTotal)){
                holder.llay_content.setVisibility(View.GONE);
                holder.tv_is_join.setText("未参加");
            }else{
                holder.tv_is_join.setText("已参加");
                holder.llay_content.setVisibility(View.VISIBLE);
            }
            holder.tv_school_name.setText(itemDate.optString("s_title"));
            // Line one shows studentTotal and choosedTotal; line two shows orderDetailTotal2 under
            // the collective-activity label and orderDetailTotal1 under the independent-activity
            // label, separated by a full-width space.
            holder.tv_line1.setText("学生总数:" + itemDate.optString("studentTotal") + "　参与学生数:" + itemDate.optString("choosedTotal"));
            holder.tv_line2.setText("集体活动人次:" + itemDate.optString("orderDetailTotal2") + "　自主活动人次:" + itemDate.optString("orderDetailTotal1"));
            return view;
        }

        class ViewHolder {
            TextView tv_school_name;
            TextView tv_is_join;
            TextView tv_line1;
            TextView tv_line2;
            LinearLayout llay_content;

            public ViewHolder(View view, int position) {
                llay_content = (LinearLayout) view.findViewById(R.id.llay_content);
                tv_school_name = (TextView) view.findViewById(R.id.tv_school_name);
                tv_is_join = (TextView) view.findViewById(R.id.tv_is_join);
                tv_line1 = (TextView) view.findViewById(R.id.tv_line1);
                tv_line2 = (TextView) view.findViewById(R.id.tv_line2);
                view.setTag(this);
            }
        }

    }
}
