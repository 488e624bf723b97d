/*
 * Shows a teacher's social-practice statistics as class rows grouped by et_id. Request parameters
 * come from intent extras and the app's login state. Past-year mode (the isyear extra) calls
 * OrderLog.teacherStat and flattens the nested arrays in its reply; otherwise
 * SocietyStat.teacherStat is used. Both replies are grouped into groupMap and shown by
 * TechAdapter, one row per group with an icon and colored label. Each group row holds a
 * ClassAdapter listing classes with student, joined and passed counts plus an optional total row,
 * and tapping a class opens ClassDetailsActivity with that class and the filter extras.
 */
package com.brivitro.object.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.ResourceUtil;
import com.brivitro.object.viewutils.InScrollListView;
import com.brivitro.object.viewutils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@describe 社会实践统计老师
 */
public class SocialTecherStat extends BaseActivity{
    private TextView              tv_back;
    private XListView             xlistview;
    private LayoutInflater        inflater;
    private Resources             resources;
    private TechAdapter           mineAdapter;
    /**
     * Read from the isyear extra; picks the request sent in init and is passed on to
     * ClassDetailsActivity.
     */
    private boolean               isYear;
    /**
     * Labels for group rows, indexed by et_id minus one, so et_id 1 uses the first entry.
     */
    private String []             textworlds; 
    /**
     * Groups of classes keyed by et_id; each value holds "et_id" and a "class_list" JSONArray.
     * Cleared and refilled on each reply that gets parsed.
     */
    private Map<String, Map<String,Object>> groupMap = new HashMap<String, Map<String,Object>>();
    private String s_id;
    private String sort;
    private String code;
    /**
     * Request codes passed to RequestThread; the handler picks its parsing branch by comparing
     * msg.what with these two values.
     */
    private final int  REQUEST_THREAM_CLASS_LIST = 0;//总的数据
    private final int  REQUEST_THREAM_WANGNIAN = 1;//往年数据
    private String c_code;
    private String auth_type;
    private String c_id;
    private String od_year;
	/**
	 * When true, each class list ends with a total row. Set false as soon as a request is built
	 * with a non-empty c_id, so a single-class query shows no total; ClassAdapter reads it every
	 * time it counts rows.
	 */
	private boolean isVisableSum=true;
    
    @Override
    protected void findViews() {
        setContentView(R.layout.lay_social_manager_spe_tech);
        inflater = getLayoutInflater();
        resources = getResources();
        textworlds = getResources().getStringArray(R.array.et_examine);
        c_code = this.getIntent().getStringExtra("c_code");//往年的 班级
        auth_type = this.getIntent().getStringExtra("auth_type");
        c_id = this.getIntent().getStringExtra("c_id");
        isYear = this.getIntent().getBooleanExtra("isyear",false);
        s_id = this.getIntent().getStringExtra("s_id");
        sort = this.getIntent().getStringExtra("sort");
        code = this.getIntent().getStringExtra("code");
        od_year= this.getIntent().getStringExtra("od_year");//查看的年份
        tv_back = (TextView) findViewById(R.id.tv_back);
        xlistview = (XListView) findViewById(R.id.xlistview);
        // Pull load and pull refresh are both off, so the list is filled only by the request sent
        // from init.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(false);
        tv_back.setText("社会实践统计");
    }

    @Override
    protected void init() {
        // Past-year mode and current mode call different methods and are parsed in different
        // handler branches.
        if(isYear){
            getTheamWangNian();
        }else{
            getTheam2Class();
        }
    }
    
    /**
     * 查询老师 参赛的班级查询 往年的
     */
    private void getTheamWangNian() {
        // A later put of the same key replaces an earlier one, so the order of the branches below
        // matters: with auth_type "12" s_id is first taken from the app state, then an A_type of
        // "99" overwrites it with the s_id extra and a_sort with the sort extra.
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        if(!TextUtils.isEmpty(c_id)){
        	partmers.put("args[c_id]", c_id);
			isVisableSum=false;
        }
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        
        if("12".equals(auth_type)){
            partmers.put("args[a_type]", 12);
            partmers.put("args[s_id]", Appl.getAppIns().getS_id());
        }else{
            partmers.put("args[type]", 2);
        }
        
        // Only the past-year request carries the class code and the year, both taken from intent
        // extras.
        partmers.put("args[c_code]", c_code);
        partmers.put("args[od_year]",od_year); 
        if (Appl.getAppIns().getA_type().equals("99")) {
            partmers.put("args[s_id]", s_id);
            partmers.put("args[a_sort]", sort);
        } else if (Appl.getAppIns().getA_type().equals("21")) {
            partmers.put("args[s_id]", s_id);
        }

      // The dialog is dismissed in the handler branch for REQUEST_THREAM_WANGNIAN.
      CustomProgressDialogUtils.showDialog(context);
     new RequestThread(handler, "OrderLog.teacherStat",
     REQUEST_THREAM_WANGNIAN, partmers);
    }
    
    /**
     * 查询老师 参赛的班级查询
     */
    private void getTheam2Class() {
        // Same parameters as getTheamWangNian without c_code and od_year; the same overwrite order
        // applies.
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        
        if(!TextUtils.isEmpty(c_id)){
            partmers.put("args[c_id]", c_id);
			isVisableSum=false;
        }
        
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        
        if("12".equals(auth_type)){
            partmers.put("args[a_type]", 12);
            partmers.put("args[s_id]", Appl.getAppIns().getS_id());
        }else{
            partmers.put("args[type]", 2);
        }
        
        if (Appl.getAppIns().getA_type().equals("99")) {
            partmers.put("args[s_id]", s_id);
            partmers.put("args[a_sort]", sort);
        } else if (Appl.getAppIns().getA_type().equals("21")) {
            partmers.put("args[s_id]", s_id);
        }
        CustomProgressDialogUtils.showDialog(context);
        new RequestThread(handler, "SocietyStat.teacherStat",
                REQUEST_THREAM_CLASS_LIST, partmers);
    }
    
    
    @Override
    protected void setListeners() {
        tv_back.setOnClickListener(this);
    }

    @Override
    protected void widgetClick(View v) {
        switch (v.getId()) {
        case R.id.tv_back:
            // The back label closes this screen through AppManager.
            AppManager.getAppManager().finishActivity(this);
            break;
        default:
            break;
        }
    }
    
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The reply body is read as a String for both request codes.
            String jsonStr = (String) msg.obj;
            switch (msg.what) {
            case REQUEST_THREAM_CLASS_LIST://总的数据
                // The dialog is closed before validation, so it goes away whether or not the reply
                // is usable.
                CustomProgressDialogUtils.dismissDialog(context);
                // Parsing runs only when CheckJsonDate.checkJson returns false; a JSONException is
                // printed and leaves the list as it was.
                if (!CheckJsonDate.checkJson(context, jsonStr)) {
                    try {
                        JSONObject totoalDate = new JSONObject(jsonStr);
                        JSONArray totoalArray =  CheckJsonDate.getJsonArrary(totoalDate);
                        // Clearing first keeps a repeated reply from adding the same classes
                        // twice.
                        groupMap.clear();
                        for (int i = 0; i < totoalArray.length(); i++) {
                            JSONObject itemDate = totoalArray.optJSONObject(i);
                            if(itemDate!=null){
                                String et_id = itemDate.optString("et_id");
                                // Rows with the same et_id are appended to one group: rows with
                                // et_id 3, 3 and 7 give two groups, the first holding two classes.
                                // optString returns an empty string for a missing et_id, so all
                                // such rows share one group.
                                if(groupMap.containsKey(et_id)){
                                    Map<String, Object> tempMap = groupMap.get(et_id);
                                    JSONArray clasArr = (JSONArray) tempMap.get("class_list");
                                    clasArr.put(itemDate);
                                }else{
                                    Map<String, Object> map = new HashMap<String,Object>();
                                    map.put("et_id", et_id);
                                    JSONArray clasArr = new JSONArray();
                                    clasArr.put(itemDate);
                                    map.put("class_list",clasArr);
                                    groupMap.put(et_id,map);
                                }
                            }
                        }
                        
                        // A new adapter is built for each reply; HashMap key order, not the reply
                        // order, decides the order of the groups.
                        mineAdapter = new TechAdapter(groupMap);
                        xlistview.setAdapter(mineAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_THREAM_WANGNIAN:// 往年记录
                CustomProgressDialogUtils.dismissDialog(context);
                if (!CheckJsonDate.checkJson(context, jsonStr)) {
                    try {
                        JSONObject totoalDate = new JSONObject(jsonStr);
                        JSONArray totoalArray =  CheckJsonDate.getJsonArrary(totoalDate);
                        groupMap.clear();
                        //重新设置格式
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < totoalArray.length(); i++) {
                            // getJSONObject throws if an entry is not an object, which aborts the
                            // whole parse through the catch.
                            JSONObject object = totoalArray.getJSONObject(i);
                            JSONArray jsonArray = CheckJsonDate.getJsonArrary(object);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                array.put(jsonArray.opt(j));
                            }
                        }
                        totoalArray = array;

                        for (int i = 0; i < totoalArray.length(); i++) {
                            JSONObject itemDate = totoalArray.optJSONObject(i);
                            if (itemDate != null) {
                                String et_id = itemDate.optString("et_id");
                                if (groupMap.containsKey(et_id)) {
                                    Map<String, Object> tempMap = groupMap.get(et_id);
                                    JSONArray clasArr = (JSONArray) tempMap.get("class_list");
                                    clasArr.put(itemDate);
                                } else {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("et_id", et_id);
                                    JSONArray clasArr = new JSONArray();
                                    clasArr.put(itemDate);
                                    map.put("class_list", clasArr);
                                    groupMap.put(et_id, map);
                                }
                            }
                        }
                        mineAdapter = new TechAdapter(groupMap);
                        xlistview.setAdapter(mineAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Lists the classes of one group plus, when isVisableSum is true, a final total row; both row
     * types inflate the same layout and holder.
     */
    class ClassAdapter extends BaseAdapter{
        private String et_id;
        private JSONArray classList;

        public ClassAdapter(JSONArray classList,String et_id) {
            this.classList = classList;
            this.et_id = et_id;
            // Classes are reordered by c_title through CheckJsonDate.sortJsonArrayByNum; a null
            // input array is replaced with an empty one.
            this.classList = CheckJsonDate.sortJsonArrayByNum(classList, "c_title");
            if(classList==null){
                this.classList = new JSONArray();
            }
        }
        
        public void setEnable(boolean isCan) {
            notifyDataSetChanged();
        }

        private final int type_add = 0;
        private final int type_content = 1;
        /**
         * Row count cached by getCount; getItemViewType reads it to find the total row, so
         * getCount must have run before view types are asked for.
         */
        int count = 0;
        @Override
        public int getCount() {
        	if(isVisableSum){
        		// Three classes with the total shown give four rows: positions 0 to 2 are classes
        		// and 3 is the total.
        		count = classList.length()+1;
        	}else{
        		count = classList.length();
        	}
            return  count;
        }

        @Override
        public JSONObject getItem(int position) {
            return classList.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            // Position count-1 is the total row only while totals are shown; every other position
            // is a class.
            return isVisableSum&&(count-1==position)?type_add:type_content;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewContent contentHolder = null;
            ViewContent addHolder = null;

            // The list recycles views per view type, so the holder read from the tag matches the
            // row type.
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                case type_add:
                    convertView = context.getLayoutInflater().inflate(R.layout.item_tech_class_count, null);
                    addHolder = new ViewContent(convertView);
                    break;

                case type_content:
                    convertView = context.getLayoutInflater().inflate(R.layout.item_tech_class_count, null);
                    contentHolder = new ViewContent(convertView);
                    break;

                default:
                    break;
                }

            } else {
                switch (type) {
                case type_add:
                    addHolder = (ViewContent) convertView.getTag();
                    break;
                case type_content:
                    contentHolder = (ViewContent) convertView.getTag();
                    break;

                default:
                    break;
                }
            }

            switch (type) {
            case type_add:// 合计
                // Totals are summed through getInt, so a missing or non-numeric count adds 0;
                // c_students of "30" and "abc" give a total of 30.
                int sum_count=0,sum_join=0,sum_pass=0; 
                if(classList!=null){
                    for (int i = 0; i < classList.length(); i++) {
                        JSONObject classObj = classList.optJSONObject(i);
                        sum_count +=getInt(classObj.optString("c_students"));
                        sum_join  +=getInt(classObj.optString("c_joins"));
                        sum_pass  +=getInt(classObj.optString("c_pass"));
                    }
                }
                
                addHolder.tv_class.setText("合计");
                addHolder.tv_count.setText(""+sum_count);
                addHolder.tv_join.setText(""+sum_join);
                addHolder.tv_pass.setText(""+sum_pass);
                break;

            case type_content:
                JSONObject classObj = getItem(position);
                try {
                    // The grade label is gradname[c_grade - 1], so grade 1 gives "1年级" and grade
                    // 10 gives "高1"; a campus prefix switches the text to 12sp, otherwise 14sp. A
                    // non-numeric grade or one outside 1 to 12 throws, is logged, and skips
                    // setting the class label.
                    int c_grade = Integer.parseInt(classObj.optString("c_grade"));
                    String c_campus = classObj.optString("c_campus");
                    if(!TextUtils.isEmpty(c_campus)){
                        contentHolder.tv_class.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        contentHolder.tv_class.setText(
                                new StringBuilder().append(c_campus).append(gradname[c_grade-1]).append(classObj.optString("c_title")).append("班").toString()
                                );
                    }else{
                        contentHolder.tv_class.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        contentHolder.tv_class.setText(gradname[c_grade-1]+classObj.optString("c_title") + "班");
                    }
                } catch (Exception e) {
                    LogUtils.e(tag, "年级解析异常");
                }
                
                String c_students= classObj.optString("c_students");
                String c_joins= classObj.optString("c_joins");
                String c_pass= classObj.optString("c_pass");
                // 学生数、参加数
                contentHolder.tv_count.setText(c_students);
                contentHolder.tv_join.setText(c_joins);
                try{
                    // The joined count turns red when fewer students joined than the class has,
                    // for example 40 students and 38 joined; if either value is not a number the
                    // color is left as it was.
                    if(Integer.parseInt(c_students)>Integer.parseInt(c_joins)){
                        contentHolder.tv_join.setTextColor(resources.getColor(R.color.red_c4));
                    }else{
                        contentHolder.tv_join.setTextColor(resources.getColor(R.color.black_22));
                    }
                }catch(Exception e){}
                
                // Tapping the joined cell or the whole row opens details with flag "c_joins"; the
                // passed cell below uses "c_pass".
                contentHolder.tv_join.setOnClickListener(new MyOnclick(classObj,et_id,"c_joins"));
                convertView.setOnClickListener(new MyOnclick(classObj,et_id,"c_joins"));
                // 通过数
                contentHolder.tv_pass.setText(c_pass);
                try{
                    // The passed count turns red when fewer passed than joined, with the same rule
                    // for non-numeric values.
                    if(Integer.parseInt(c_joins)>Integer.parseInt(c_pass)){
                        contentHolder.tv_pass.setTextColor(resources.getColor(R.color.red_c4));
                    }else{
                        contentHolder.tv_pass.setTextColor(resources.getColor(R.color.black_22));
                    }
                }catch(Exception e){}
                contentHolder.tv_pass.setOnClickListener(new MyOnclick(classObj,et_id,"c_pass"));
                break;

            default:
                break;
            }

            return convertView;
        }

        /**
         * Holder for the four text cells; the constructor stores itself as the view's tag so
         * recycled views can fetch it.
         */
        class ViewContent {
            TextView tv_class;
            TextView tv_count;
            TextView tv_join;
            TextView tv_pass;

            public ViewContent(View view) {
                tv_class = (TextView) view.findViewById(R.id.tv_class);
                tv_count = (TextView) view.findViewById(R.id.tv_count);
                tv_join = (TextView) view.findViewById(R.id.tv_join);
                tv_pass = (TextView) view.findViewById(R.id.tv_pass);
                view.setTag(this);
            }
        }
        
        class MyOnclick implements View.OnClickListener{
            String flag;
            String et_id;
            JSONObject classObj;
            MyOnclick(JSONObject classObj,String et_id,String flag){
                this.flag = flag;
                this.et_id = et_id;
                this.classObj = classObj;
            }

            @Override
            public void onClick(View v) {
                // Sends the row's class fields, the group's et_id and the screen filters; s_id
                // with sort, and code, are added only when non-empty.
                Intent intent = new Intent(context,ClassDetailsActivity.class);
                intent.putExtra("flag", flag);//不同的实体 界面
                intent.putExtra("et_id", et_id);
                intent.putExtra("c_id", classObj.optString("c_id"));
                intent.putExtra("c_title", classObj.optString("c_title"));
                intent.putExtra("c_grade", classObj.optString("c_grade"));
                intent.putExtra("c_campus", classObj.optString("c_campus"));
                intent.putExtra("isyear", isYear);
                intent.putExtra("c_code", classObj.optString("c_code"));
                intent.putExtra("od_year", od_year);
                intent.putExtra("et_title", classObj.optString("et_title"));
                if(!TextUtils.isEmpty(s_id)){
                    intent.putExtra("s_id", s_id);
                    intent.putExtra("sort", sort);
                }
                
                if(!TextUtils.isEmpty(code)){
                    intent.putExtra("code", code);
                }
                startActivity(intent);
                
            }
        }
        
        

        /**
         * Parses a count, returning 0 and logging when the text is not an integer: "12" gives 12,
         * "" gives 0.
         */
        public int getInt(String filds){
            int value =0;
            try {
                value = Integer.parseInt(filds);
            } catch (Exception e) {
                LogUtils.e(tag, "filds="+filds+" 数字异常。。。");
            }
            return value;
        }
        
    }
    
    /**
     * Grade labels indexed by grade minus one: twelve entries, grades 1 to 9 followed by three
     * senior grades.
     */
    private String[] gradname = {"1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级", "8年级", "9年级", "高1",
            "高2", "高3"};

    /**
     * One row per et_id group, each row holding a nested list of that group's classes.
     */
    class TechAdapter extends BaseAdapter {
        int count = 0;
        private ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();

        /**
         * Copies the groups out of the map; their order follows HashMap iteration.
         */
        public TechAdapter(Map<String, Map<String, Object>> groupMap) {
            if(groupMap!=null){
                for (String key : groupMap.keySet()) {
                    arrayList.add(groupMap.get(key));
                }
            }
        }

        public void setEnable(boolean isCan) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> mapItem = getItem(position);
            ViewHolderContent holder;
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(R.layout.item_category_tech_and_class, null);
                holder = new ViewHolderContent(convertView);
            } else {
                holder = (ViewHolderContent) convertView.getTag();
            }
            try {
                // et_id picks the drawable named "image_" plus et_id for values 1 to 32 and a band
                // color: 1 to 10 red, 11 to 20 yellow, 21 to 32 blue, so et_id 15 shows image_15
                // on yellow. Any exception here is swallowed, so the rest of this block is skipped
                // and the view keeps whatever it last showed.
                int at = Integer.parseInt(mapItem.get("et_id").toString());
                //设置图片
                if(at>0&&at<=32)
                holder.iv_image.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(context, "image_" + at)));
                if(at>0&&at<=10){
                    holder.textWorld.setBackgroundDrawable(resources.getDrawable(R.color.red_dh));
                    holder.llay_image.setBackgroundDrawable(resources.getDrawable(R.color.red_dh));
                }else if(at>10&&at<=20){
                    holder.textWorld.setBackgroundDrawable(resources.getDrawable(R.color.yellow_dh));
                    holder.llay_image.setBackgroundDrawable(resources.getDrawable(R.color.yellow_dh));
                }else if(at>20&&at<=32){
                    holder.textWorld.setBackgroundDrawable(resources.getDrawable(R.color.blue_dl));
                    holder.llay_image.setBackgroundDrawable(resources.getDrawable(R.color.blue_dl));
                }
                holder.textWorld.setText(textworlds[at-1]);
            } catch (Exception e) {
            }
            
            // A new ClassAdapter is built on every bind, so each group's classes are sorted and
            // counted again each time the row is drawn.
            ClassAdapter classAdapter = new ClassAdapter((JSONArray)mapItem.get("class_list"),mapItem.get("et_id").toString());
            holder.lv_content.setAdapter(classAdapter);

            // The one-element array lets the listener below reach the adapter; a click only logs
            // that adapter's row count.
            final ClassAdapter[] classAdapters =new ClassAdapter[]{classAdapter}; 
            
            
            holder.lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (classAdapters[0] != null)
                        LogUtils.i("classAdapters[0].getCount()", "" + classAdapters[0].getCount());
                }
            });

            return convertView;
        }

        /**
         * Holder for a group row's views; the constructor stores itself as the view's tag for
         * reuse.
         */
        class ViewHolderContent {
            LinearLayout llay_image;
            InScrollListView lv_content ;
            ImageView iv_image ;
            TextView textWorld;

            public ViewHolderContent(View convertView) {
                llay_image = (LinearLayout) convertView.findViewById(R.id.llay_image);
                lv_content = (InScrollListView) convertView.findViewById(R.id.lv_content);
                iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                textWorld = (TextView) convertView.findViewById(R.id.textWorld);
	           convertView.setTag(this);
            }
            
            
        }
    }

}
