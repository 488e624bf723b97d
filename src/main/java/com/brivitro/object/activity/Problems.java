/*
 * Shows a fixed list of three test rows in an XListView, with both pull gestures turned off.
 * Tapping a row shows a toast with its text. The back text finishes the activity through
 * AppManager. onRefresh and onLoadMore load nothing. They wait two seconds on mHandler and then
 * only stop the list's indicators through onLoad.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitro.object.AppManager;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.viewutils.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问题查找
 */
public class Problems extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener {

    private LayoutInflater inflater;

    private TextView tv_backfather;

    private XListView xListView;
    private MAdapter appAdapter;
    private Handler mHandler;
    /**
     * Holds this activity for AppManager and the toasts.
     */
    private Activity context;

    @Override
    protected void findViews() {
        setContentView(R.layout.activity_problems);

        context = this;
        inflater = getLayoutInflater();


        tv_backfather = (TextView) findViewById(R.id.tv_backfather);
        xListView = (XListView) findViewById(R.id.content);



        // Created here, so the delayed callbacks in onRefresh and onLoadMore need findViews to
        // have run.
        mHandler = new Handler();
        // getData(3) yields rows with texts "图片0", "图片1" and "图片2".
        appAdapter = new MAdapter(getData(3));

        xListView.setAdapter(appAdapter);
        xListView.setXListViewListener(this);
        // setXListViewListener above wires onRefresh and onLoadMore for when these pulls are on.
        xListView.setPullLoadEnable(false);     //关闭上拉加载功能
        xListView.setPullRefreshEnable(false);
        xListView.setOnItemClickListener(this);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListeners() {
        tv_backfather.setOnClickListener(this);

    }

    @Override
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_backfather:
                AppManager.getAppManager().finishActivity(context);
                break;
        }
    }

    /**
     * 结束刷新和加载
     */
    private void onLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
        // The last-refresh label is set to the literal "刚刚" rather than a computed time.
        xListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms and then only stops the indicators; no data is reloaded.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 2000);
    }

    class MAdapter extends BaseAdapter {
        String[] imgs = {
                "http://pic.nipic.com/2007-11-09/2007119122519868_2.jpg",
                "http://pic1.ooopic.com/uploadfilepic/sheji/2009-05-05/OOOPIC_vip4_20090505079ae095187332ea.jpg",
                "http://pic11.nipic.com/20101210/2531170_111449179301_2.jpg",
                "http://www.itxtbook.com/attachment/Day_081022/23_163307_e9b4513a7afee66.jpg",
                "http://img7.mypsd.com.cn/20120821/Mypsd_13920_201208211752500005B.jpg",
        };
        private ArrayList<HashMap<String, Object>> mlist;

        public MAdapter(ArrayList<HashMap<String, Object>> mlist) {
            this.mlist = mlist;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated only when no recycled view is given. The ViewHolder
            // constructor stores itself as the view's tag, which the else branch reads back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_problems, null);
                holder = new ViewHolder(convertView, position);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The prefix is the zero-based position, so row 0 reads "0 . 图片0".
            holder.tv_problem.setText(position + " . " + getItem(position).get("ItemText").toString());
            return convertView;
        }

        class ViewHolder {
            TextView tv_problem;
            TextView expand_value;

            public ViewHolder(View view, int position) {
                tv_problem = (TextView) view.findViewById(R.id.tv_problem);
                expand_value = (TextView) view.findViewById(R.id.expand_value);
                view.setTag(this);
            }
        }
    }


    /**
     * 获得一些测试数据
     */
    private ArrayList<HashMap<String, Object>> getData(int number) {
        ArrayList<HashMap<String, Object>> sourceList = new ArrayList<>();
        // A new map is created after each add so each row owns its own map. Reusing one map would
        // make every row show the last text, "图片2".
        HashMap<String, Object> tempHashMap = new HashMap<>();

        // A number of 0 or less returns an empty list.
        for (int i = 0; i < number; i++) {
            // ItemImage is stored, but getView reads only ItemText.
            tempHashMap.put("ItemImage", R.drawable.ic_launcher);
            tempHashMap.put("ItemText", "图片" + i);
            sourceList.add(tempHashMap);
            tempHashMap = new HashMap<>();
        }
        return sourceList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns the row's map, whose ItemText is shown in a short toast.
        HashMap<String, Object> hashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
        Toast.makeText(context, hashMap.get("ItemText").toString(), Toast.LENGTH_SHORT).show();
    }
}
