/*
 * Shows the inspection history of one record, whose sr_id comes from the Intent, in a ListView.
 * When the extra is missing or empty, no request is sent and tv_zanwu is shown instead. Otherwise
 * request sends the ids to RequestThread with the handler and REQUEST code. The handler parses the
 * response JSON from msg.obj and sets a new PastInspectionAdapter on the list. The back row
 * finishes the activity.
 */
package com.brivitro.object.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.adapter.PastInspectionAdapter;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史督察记录
 */
public class PastInspectionActivity extends BaseActivity {
    /**
     * Message code shared by request and the handler's switch.
     */
    private final int REQUEST = 1;
    /**
     * Taken in findViews and passed to the adapter when the response arrives.
     */
    private LayoutInflater layoutInflater;
    private LinearLayout llay_back_out;
    private ListView pullToRefresh;
    private TextView tv_zanwu;
    @Override
    protected void findViews() {
        setContentView(R.layout.activity_past_inspection);
        llay_back_out = (LinearLayout) findViewById(R.id.llay_back_out);

        pullToRefresh = (ListView) findViewById(R.id.pullToRefresh);
        tv_zanwu= (TextView) findViewById(R.id.tv_zanwu);
        // TextUtils.isEmpty treats both a missing extra (null) and "" as empty.
        String sr_id = getIntent().getStringExtra("sr_id");
        layoutInflater = getLayoutInflater();
        if (!TextUtils.isEmpty(sr_id)) {
            LogUtils.e("sr_id1",sr_id);
            request(sr_id);
        }else {

            // tv_zanwu is shown only here; a response with an empty array leaves it hidden.
            tv_zanwu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListeners() {
        llay_back_out.setOnClickListener(this);
    }

    @Override
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.llay_back_out:
                finish();
                break;
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            // Parsing happens only when checkJson returns false.
            if (!CheckJsonDate.checkJson(context, strJson)) {
                switch (msg.what) {
                    case REQUEST:
                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                            JSONArray jsonArrary = CheckJsonDate.getJsonArrary(jsonObject);
                            // Each response builds a fresh adapter that replaces any earlier one.
                            PastInspectionAdapter adapter=new PastInspectionAdapter(jsonArrary, context, layoutInflater);
                            pullToRefresh.setAdapter(adapter);

                        } catch (JSONException e) {
                            // A parse failure is only printed and the list stays as it was.
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void request(String sr_id) {
        Map<String, Object> partmers = new HashMap<>();

        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        // Unlike PastActivity, sr_id is taken from the Intent rather than fixed.
        partmers.put("args[sr_id]", sr_id);
        new RequestThread(handler, "SupervisorRecord.supervisor_log", REQUEST, partmers);
    }
}
