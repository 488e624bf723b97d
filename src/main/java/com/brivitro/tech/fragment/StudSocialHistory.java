/*
 * Shows a read-only list of past activities fetched from the server and opens the chosen one in
 * CreateActivty. onCreateView builds the list with pull refresh and pull load both turned off,
 * then calls send2web(1), which posts an ActivityTeacher.lists request through PostThread with the
 * fragment's handler. The handler parses the reply's list object into an array ordered on
 * at_start_time and installs a new AppAdapter over it, so each handled reply replaces the whole
 * list. The adapter and the item click read the same JSONObject rows: getView reads title, start
 * time, place and picture fields, and onItemClick reads ac_id.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.ResourceUtil;
import com.brivitro.object.viewutils.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * （历史）活动界面
 *
 */
public class StudSocialHistory extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private View parentView;
    private Activity context;
    /**
     * Log tag for the raw server reply and the image path; the same string is used by
     * TechScienceHistory.
     */
    private String tag = "TechSocialHistory";
    private AppAdapter appAdapter;
    private XListView mListView;
    /**
     * Inflater handed to onCreateView, kept so the adapter can inflate row views; it is null until
     * onCreateView runs.
     */
    private LayoutInflater inflater;
    /**
     * Set in onCreate to the most recently created instance, so it is null before any instance
     * exists and keeps pointing at the last one afterwards.
     */
    public static StudSocialHistory instentce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here and read later by onCreateView, the handler and the adapter
        // for inflating, JSON checks and resource lookups.
        context = getActivity();
        instentce = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        parentView = context.getLayoutInflater().inflate(
                R.layout.fragment_xlistview, null);
        mListView = (XListView) parentView.findViewById(R.id.xListView);

        // With both pull gestures off, the list gestures do not reach onRefresh or onLoadMore; the
        // only load is the send2web call below.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        // Each time the view is created the list is requested again and rebuilt when the reply
        // arrives.
        send2web(1);
        return parentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        send2web(1);
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            // Rows are parsed only when CheckJsonDate.checkJson returns false; otherwise the reply
            // is just logged.
            if (!CheckJsonDate.checkJson(context, strJson)) {
                switch (msg.what) {
                    case 1:
                        try {
                            // A reply without a list object leaves the current adapter, if any, in
                            // place.
                            JSONObject arr = new JSONObject(strJson).optJSONObject("list");
                            if (arr != null) {
                                // The rows come back as an array ordered by at_start_time, and a
                                // new adapter replaces the old one instead of updating it.
                                JSONArray jsonArray = CheckJsonDate.getSortJsonArrary(arr, "at_start_time");
                                appAdapter = new AppAdapter(jsonArray);
                                mListView.setAdapter(appAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        }
    };

    /**
     * flag 0 posts Advert.lists with ap_id 1 and flag 1 posts ActivityTeacher.lists for records
     * with at_start_status 3 and at_type 1; any other flag sends nothing, and the handler parses
     * only messages whose what is 1.
     */
    public void send2web(final int flag) {
        if (flag == 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("args[ap_id]", 1);
            new PostThread(handler, "Advert.lists", flag, map);
        } else if (1 == flag) {
            Map<String, Object> partmers = new HashMap<String, Object>();
            partmers.put("args[at_start_status]", 3);
            partmers.put("args[at_type]", 1);
            // Fields absent from a returned row read back as empty strings through optString in
            // the adapter.
            partmers.put("args[fields]", "ac_id,ac_ext,ac_summary,ac_place,at_start_time,ac_title,at_id,cet_pid");
            new PostThread(handler, "ActivityTeacher.lists", flag, partmers);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row is read back from the list's adapter and only its ac_id is passed on,
        // with isHistory set to true.
        Intent intent = new Intent(context, CreateActivty.class);
        JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
        intent.putExtra("isHistory", true);
        intent.putExtra("ac_id", item.optString("ac_id"));//活动的ID，不是at_id
        startActivity(intent);
    }

    /**
     * Adapter over one JSONArray of activity rows; it is rebuilt for each reply rather than
     * changed, so getCount is simply that array's length.
     */
    private class AppAdapter extends BaseAdapter {

        JSONArray jsonArray;

        public AppAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // An out-of-range position makes JSONArray.get throw JSONException; an empty
            // JSONObject is returned then, so the callers' optString calls give empty strings
            // instead of failing.
            JSONObject obj = null;
            try {
                obj = (JSONObject) jsonArray.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                obj = new JSONObject();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // New rows are inflated and get a ViewHolder stored as their tag; recycled rows reuse
            // that holder, so every field below is set again on each call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_tech_main, null);
                mHolder = new ViewHolder(convertView, position);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.rb_star.setNumStars(position);//评论等级

            mHolder.tv_name.setTextColor(getResources().getColor(R.color.red_c4));
            mHolder.tv_name.setText(getItem(position).optString("ac_title"));

            // Appending three zeros multiplies the seconds value by 1000 for DateUtil.getDateTime:
            // "1700000000" becomes 1700000000000; a missing value gives "000", which parses to 0.
            long tt = Long.parseLong(getItem(position).optString("at_start_time") + "000");
            String datetime = DateUtil.getDateTime(tt);
            mHolder.tv_shengyuName.setText(datetime);
            mHolder.tv_time.setText(getItem(position).optString("ac_place"));
            String ac_ext = getItem(position).optString("ac_ext");
            // path stays empty when the row has no picture extension, and that empty value is what
            // the log below records.
            String path = "";
            if (ac_ext != null && !"".equals(ac_ext)) {
                // The image URL is built from the activity id and its picture extension and loaded
                // asynchronously into the icon.
                path = MoreUtils.getActPath(getItem(position).optString("ac_id"), getItem(position).optString("ac_ext"));
                ImageLoader.getInstance().displayImage(path, mHolder.iv_icon);
            } else {
                // Cancelling the pending load and clearing the drawable keeps a recycled row from
                // showing an image requested for an earlier row.
                ImageLoader.getInstance().cancelDisplayTask(mHolder.iv_icon);
                mHolder.iv_icon.setImageDrawable(null);
                String et_pid = getItem(position).optString("et_pid");
                if (et_pid != null && !"".equals(et_pid)) {
                    // Only et_pid values 1 to 32 map to a drawable, looked up by the name image_N;
                    // for example "5" uses image_5, while 0 or 40 leave the icon empty.
                    int positon = Integer.parseInt(et_pid);
                    if (positon > 0 && positon <= 32) {
                        mHolder.iv_icon.setImageDrawable(getResources().getDrawable(
                                ResourceUtil.getDrawableId(context, "image_" + positon)));
                    }
                }
            }
            LogUtils.e(tag, "" + path);
            return convertView;
        }

        class ViewHolder {
            RatingBar rb_star;//activity级别：星级图标
            ImageView iv_icon;//activity图片
            TextView tv_name;//activity标题
            TextView tv_shengyuName;//activity开始时间
            TextView tv_time;//activity举办地点

            /**
             * Finds each child view once and stores the holder as the row's tag, which getView
             * reads back for recycled rows.
             */
            public ViewHolder(View convertView, final int position) {
                rb_star = (RatingBar) convertView.findViewById(R.id.rb_star);
                iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                tv_shengyuName = (TextView) convertView.findViewById(R.id.tv_shengyuName);
                tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(this);
            }
        }

    }

}
