/*
 * Shows the current user's feedback entries as a paged list with pull-to-refresh and load-more,
 * ten entries per request. init picks the page, send2web starts a background request, and handler
 * takes the reply: code 0 replaces the list with a new adapter, and code 1 appends to the existing
 * one. The page field is shared by these steps and by the refresh and load-more callbacks. Each
 * row shows the text, a date built from a seconds timestamp and a status label, and can expand
 * text that runs past three lines.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈列表
 */
public class FeedlistActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

    private TextView tv_backfather;
    private XListView mListView;
    private Activity context;
    private LayoutInflater inflater;
    private FeedListAdapter adapter;
    private JSONArray arr;
    protected String tag = "";
    private TextView tv_nodate;
    /**
     * A 1-based page number sent as args[p]. Load-more raises it, while a fresh load or any code 0
     * reply sets it back to 1.
     */
    private int page = 1;
    /**
     * Page size; a reply with fewer entries than this turns load-more off.
     */
    private int pageCout = 10;
    private JSONArray jsonArrayAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedlist);
        context = this;
        inflater = LayoutInflater.from(this);
        mListView = (XListView) findViewById(R.id.xListView);
        tv_nodate = (TextView) findViewById(R.id.tv_nodate);
        tv_backfather = (TextView) findViewById(R.id.tv_opinion_backfather);
        tv_backfather.setOnClickListener(this);
        init(false);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
    }

    /**
     * A fresh load resets page to 1, while a load-more keeps the page that onLoadMore already
     * raised. An a_type of "2" passes 1 as flag, and any other value passes 0.
     */
    public void init(boolean isAdd) { // 初始化数据，传入false为初始化，传入true为加载更多
        if (!isAdd) {
            page = 1;
        }
        if ("2".equals(Appl.getAppIns().getA_type())) {
            send2web(1, page, isAdd);
        } else if ("1".equals(Appl.getAppIns().getA_type())) {
            send2web(0, page, isAdd);
        } else {
            send2web(0, page, isAdd);
        }
    }

    /**
     * 与web服务器进行交互
     *
     * @param page
     * @param isadd
     */
    public void send2web(int flag, int page, boolean isadd) {
        // Both branches show the progress dialog. The 1 or 0 given to RequestThread is the same
        // code handler switches on to append or replace.
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[p]", page);
        partmers.put("args[every_page_num]", pageCout);
        partmers.put("args[fe_user]", Appl.getAppIns().getUsername());
        if (isadd) {
            CustomProgressDialogUtils.showDialog(context);
            new RequestThread(handler, "feedback.lists", 1, partmers);
        } else {
            CustomProgressDialogUtils.showDialog(context);
            new RequestThread(handler, "feedback.lists", 0, partmers);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_opinion_backfather:
                AppManager.getAppManager().finishActivity(this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        init(false);
    }

    @Override
    public void onLoadMore() {
        // Example: from page 1 this asks for page 2, whose entries are appended after the first
        // ten.
        page += 1;
        init(true);
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever is running, and stamps the
     * refresh time as just now.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    public void doRefresh() {
        page = 1;
        init(false);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog from send2web is dismissed for every reply code.
            CustomProgressDialogUtils.dismissDialog(context);
            String strJson = (String) msg.obj;
            switch (msg.what) {

                case 0:
                    try {
                        // Code 0 replies are always first-page loads, so page goes back to 1 and
                        // the old array is dropped.
                        arr = new JSONArray();
                        page = 1;
                        boolean isFillValue = false;
                        // Parses once only to test that the reply is a JSON object; a reply that
                        // is not an object shows the empty view.
                        try {
                            new JSONObject(strJson);
                            isFillValue = true;
                        } catch (Exception e) {
                            isFillValue = false;
                        }
                        if (isFillValue) {
                            JSONObject jsonObject = new JSONObject(strJson);
                            arr = jsonObject.optJSONArray("list");
                            if (arr != null) {
                                tv_nodate.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                // Example: 7 entries turn load-more off, while exactly 10 keep it
                                // on. An absent list turns it off and shows the empty view.
                                if (arr.length() < pageCout) {
                                    mListView.setPullLoadEnable(false);
                                } else if (arr.length() > 0) {
                                    mListView.setPullLoadEnable(true);
                                }
                                adapter = new FeedListAdapter(arr);
                                mListView.setAdapter(adapter);
                            } else {
                                mListView.setPullLoadEnable(false);
                                tv_nodate.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                        } else {
                            tv_nodate.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        // onLoad runs only if nothing threw before it; on an exception, page goes
                        // back to 1 and the indicators are left as they were.
                        onLoad();
                    } catch (Exception e) {
                        page = 1;
                        LogUtils.e(tag, "意见反馈列表异常..");
                    }
                    // This also runs after an exception, so an empty array already assigned still
                    // turns load-more off.
                    if (arr != null && arr.length() <= 0) {
                        mListView.setPullLoadEnable(false);
                    }
                    break;

                case 1:
                    // The indicators stop before parsing, so they stop even when the reply is not
                    // valid JSON, which also turns load-more off.
                    onLoad();
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        arr = jsonObject.optJSONArray("list");
                        if (arr != null) {
                            // A short page means the last page was reached. Appending relies on
                            // the adapter created by an earlier code 0 reply.
                            if (arr.length() < pageCout) {
                                mListView.setPullLoadEnable(false);
                            }
                            adapter.AddDate(arr);
                        }
                    } catch (JSONException e) {
                        mListView.setPullLoadEnable(false);
                        LogUtils.e(tag, "意见反馈列表异常..");
                    }
                    break;
            }
        }
    };

    /**
     * 意见反馈列表适配器
     */
    private class FeedListAdapter extends BaseAdapter {
        /**
         * Holds the JSONArray passed in. AddDate appends into this same array, so the array from a
         * code 0 reply grows in place.
         */
        JSONArray list = null;

        public FeedListAdapter(JSONArray list) {
            this.list = list;
        }

        /**
         * Copies each element of jArray onto the end of list, skipping any that cannot be read,
         * and redraws once after all are added.
         */
        public void AddDate(JSONArray jArray) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    list.put(jArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // A position that cannot be read yields an empty object, whose optString calls return
            // empty strings.
            JSONObject object;
            try {
                object = (JSONObject) list.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                object = new JSONObject();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the holder stored as the view tag carries
            // their child views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_back_list, null);
                holder = new ViewHolder(convertView, position);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject item = getItem(position);
            holder.tv_advice.setText(item.optString("fe_content").trim());
            String time = item.optString("fe_created");
            // fe_created holds seconds, and appending "000" turns it into milliseconds, e.g.
            // "1500000000" becomes 1500000000000. An empty value becomes "000", which is 0.
            holder.tv_time.setText(DateUtil.getDateTime(Long.parseLong(time + "000")));
            String fe_status = item.optString("fe_status");

            // "1" shows as not handled and "9" as unresolved, both in gray; "2" shows as resolved
            // in red. Any other value leaves whatever label a recycled row already had.
            if (fe_status.equals("1")) {
                holder.tv_program.setText("未处理");
                holder.tv_program.setTextColor(getResources().getColor(R.color.gray));
            }
            if (fe_status.equals("2")) {
                holder.tv_program.setText("已解决");
                holder.tv_program.setTextColor(getResources().getColor(R.color.red_c4));
            }
            if (fe_status.equals("9")) {
                holder.tv_program.setText("未解决");
                holder.tv_program.setTextColor(getResources().getColor(R.color.gray));
            }
            return convertView;
        }

        class ViewHolder {

            TextView tv_time;
            TextView tv_advice;
            TextView tv_more;
            CheckBox ck_more;
            TextView tv_program;

            /**
             * Binds the row's child views and tags the row with this holder. position is only the
             * value from the first bind, since the holder is reused for other rows.
             */
            public ViewHolder(View view, int position) {
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                tv_advice = (TextView) view.findViewById(R.id.tv_advice);
                tv_program = (TextView) view.findViewById(R.id.tv_program);
                ck_more = (CheckBox) view.findViewById(R.id.ck_more);
                ViewTreeObserver vto = tv_advice.getViewTreeObserver();
                // Checks before every draw of the advice text. Above three lines the toggle
                // appears and either expands the text to its full line count or folds it back to
                // three; otherwise the toggle is hidden. Returning true lets each draw proceed.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (tv_advice.getLineCount() > 3) {
                            ck_more.setVisibility(View.VISIBLE);
                            ck_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        int lines = tv_advice.getLineCount();
                                        if (lines > 3) {
                                            tv_advice.setLines(lines);
                                        }
                                    } else {
                                        tv_advice.setLines(3);
                                    }
                                }
                            });
                        } else {
                            ck_more.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });

                view.setTag(this);
            }
        }

    }
}
