/*
 * Fetches a supervision log for a fixed record id and shows it in a RecyclerView whose top
 * TextView acts as a sticky section header. findViews sets the layout and calls request at once.
 * request hands the parameters, the handler and the REQUEST code to RequestThread. The handler
 * expects the response JSON string in msg.obj and the code in msg.what, then parses it and passes
 * the array to initRecyclerView. The scroll listener there reads each row's content description
 * and tag to update the header text and slide it.
 */
package com.brivitro.object.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.adapter.StickyExampleAdapter;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完整考核
 */
public class PastActivity extends BaseActivity {
    /**
     * Message code given to RequestThread and matched in handleMessage; both sides must use the
     * same value.
     */
    private final int REQUEST = 1;
    @Override
    protected void findViews() {
        setContentView(R.layout.activity_past);
        // The layout is set before the request, so the views that initRecyclerView looks up
        // already exist when the response arrives.
        request();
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

    private void initRecyclerView(JSONArray jsonArray) {
        RecyclerView rvStickyExample = (RecyclerView) findViewById(R.id.rv_sticky_example);
        final TextView tvStickyHeaderView = (TextView) findViewById(R.id.tv_sticky_header_view);
        rvStickyExample.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets both DateUtil.getData(jsonArray) and the raw array.
        rvStickyExample.setAdapter(new StickyExampleAdapter(this, DateUtil.getData(jsonArray),jsonArray));
        rvStickyExample.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //通过查找未被父控件遮挡的View
                View stickyInfoView = recyclerView.findChildViewUnder(
                        tvStickyHeaderView.getMeasuredWidth() / 2, 5);
                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvStickyHeaderView.setText(String.valueOf(stickyInfoView.getContentDescription()));
                }

                // Probes the row just below the header's bottom edge, the next row that may push
                // the header up.
                View transInfoView = recyclerView.findChildViewUnder(
                        tvStickyHeaderView.getMeasuredWidth() / 2, tvStickyHeaderView.getMeasuredHeight() + 1);
                if (transInfoView != null && transInfoView.getTag() != null) {
                    int transViewStatus = (int) transInfoView.getTag();
                    // Example: header height 40 and next row top 30 give dealtY -10, so the header
                    // moves up 10px as the new heading pushes it out.
                    int dealtY = transInfoView.getTop() - tvStickyHeaderView.getMeasuredHeight();
                    // 2: 带吸顶标题的条目, 3: 不带吸顶标题的条目
                    if (transViewStatus == 2) {
                        if (transInfoView.getTop() > 0) {
                            tvStickyHeaderView.setTranslationY(dealtY);
                        } else {
                            // Once the row's top reaches 0 or less, the header returns to its
                            // place.
                            tvStickyHeaderView.setTranslationY(0);
                        }
                    } else if (transViewStatus == 3) {
                        // Rows without their own heading never displace the header.
                        tvStickyHeaderView.setTranslationY(0);
                    }
                }
            }
        });
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            // Only when checkJson returns false is the response parsed.
            if (!CheckJsonDate.checkJson(context, strJson)) {
                switch (msg.what) {
                    case REQUEST:

                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                           JSONArray jsonArrary = CheckJsonDate.getJsonArrary(jsonObject);
                            initRecyclerView(jsonArrary);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void request() {
        // a_id and a_sort come from the app-wide Appl instance.
        Map<String, Object> partmers = new HashMap<>();

        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        // sr_id is fixed to "1" here.
        partmers.put("args[sr_id]", "1");
        new RequestThread(handler, "SupervisorRecord.supervisor_log", REQUEST, partmers);
    }
}
