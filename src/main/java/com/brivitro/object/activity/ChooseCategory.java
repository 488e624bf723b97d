/*
 * Lets the user pick up to eight examine categories for a school, one grade at a time, and saves
 * the picks to the server. send2web() asks ExamineType.lists for the grade held in gradenum. The
 * handler's case 1 turns the reply into a sorted id list, the ids already fixed for that grade
 * (arlreadyEt), and a new ChooseCategoryAdapter whose constructor refills the shared selectedSet.
 * Tapping grid images edits selectedSet, and submit sends its values through
 * School.setExamineType; a success reply (case 0) opens CategoryActivity. Grade radio buttons
 * appear only when Appl's isopen flag is 1, and switching between them reloads the list.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.brivitro.object.viewutils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:分类选择(按年级切换)
 */
public class ChooseCategory extends BaseActivity implements View.OnClickListener {

    private TextView tv_backfather;
    private GridView gridview;
    private LayoutInflater inflater;

    private TextView submit;
    private Activity context;
    private Appl appl;
    private Intent intent;

    private RelativeLayout rel_1;
    private RelativeLayout rel_2;
    private RelativeLayout rel_9;
    private RelativeLayout rel_3;
    private RelativeLayout rel_4;
    private RelativeLayout rel_6;
    private RelativeLayout rel_7;
    private RelativeLayout rel_8;

    private RadioGroup rg_grade_switch;    //年级切换

    /**
     * Category ids the server reports as already chosen for the current grade; isChoosed checks
     * taps against this list, and those cells cannot be toggled.
     */
    ArrayList<String> arlreadyEt = new ArrayList<String>();
    private String choosed;
    private String[] textworlds;
    /**
     * Category ids from the latest list reply, sorted ascending; replaced on every reply and
     * emptied when the reply cannot be parsed.
     */
    int[] num = new int[]{};

    /**
     * The school object from the list reply, keyed by grade; result() reads it, so it must be
     * assigned before result() is called.
     */
    private JSONObject all;
    /**
     * Maps grid position (id minus 1) as a string to the category id as a string; each new adapter
     * clears and refills it, image taps edit it, and its values are what submit sends.
     */
    private Map<String, String> selectedSet = new HashMap<String, String>();                    //选中集合
    /**
     * Grade written into the save payload when grade switching is on.
     */
    private String gradeswitch = "7";                                    //年级
    private String grade[];                    //年级数组
    private String grade_yuan[];            //原始年级数组

    String grade_list = Appl.getAppIns().getGrade_list();
    /**
     * Grade whose entry is picked out of the list reply; it starts at 7 and is always set together
     * with gradeswitch.
     */
    private String gradenum = "7";
    private HashMap<String, String> cap;
    /**
     * Receives replies posted by RequestThread: what 0 is the save reply, what 1 is the list
     * reply, and obj holds the raw JSON text.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomProgressDialogUtils.dismissDialog(context);
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            int i = 0;
            JSONObject jsonObject;

            String status;
            String info;

            String arr;
            String[] categorys;
            String[] chooseds;
            HashMap<String, String> grade7;
            HashMap<String, String> grade8;
            HashMap<String, String> grade9;
            switch (msg.what) {
                case 0:
                    CustomProgressDialogUtils.dismissDialog(context);
                    // The reply is parsed only when checkJson returns false.
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            jsonObject = new JSONObject(strJson);
                            if (jsonObject != null) {
                                status = jsonObject.optString("status");
                                info = jsonObject.optString("info");
                                // Any status other than "0" counts as a successful save, so the
                                // screen moves to CategoryActivity and finishes itself; status "0"
                                // shows the server's info text instead.
                                if (status != null && !status.equals("0")) {
                                    Intent intent = new Intent(context, CategoryActivity.class);
                                    startActivity(intent);
                                    AppManager.getAppManager().finishActivity(context);

                                } else {
                                    ToastUtils.showShort(context, info);
                                }

                            }

                        } catch (JSONException e) {
                            LogUtils.e(tag, "分类选择异常..");
                        }
                    }

                    break;
                case 1:
                    CustomProgressDialogUtils.dismissDialog(context);

                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            jsonObject = new JSONObject(strJson);
                            arr = jsonObject.optString("school");
                            // school is parsed as an object here, before the grade check, so text
                            // that is not a JSON object lands in the catch below and leaves an
                            // empty grid.
                            all = new JSONObject(arr);

                            int isopen = Appl.getAppIns().getIsopen();
                            //如果是开启年级的
                            if (arr.length() > 0 && isopen == 1) {
                                // With grade switching on, arr is reset to null and then takes
                                // only the entry for gradenum: school {"7":"3,1","8":"2"} with
                                // gradenum 8 gives arr "2". With switching off, arr keeps the raw
                                // school text.
                                grade9 = result("9");
                                grade8 = result("8");
                                grade7 = result("7");
                                arr = null;
                                if (grade7.size() > 0 && gradenum.equals("7")
                                        && grade7.get("7") != "" && grade7.get("7") != null) {
                                    arr = grade7.get("7");

                                } else if (grade8.size() > 0 && gradenum.equals("8")
                                        && grade8.get("8") != "" && grade8.get("8") != null) {
                                    arr = grade8.get("8");

                                } else if (grade9.size() > 0 && gradenum.equals("9")
                                        && grade9.get("9") != "" && grade9.get("9") != null) {
                                    arr = grade9.get("9");

                                }
                            }

                            //已选分类
                            choosed = jsonObject.optString("choosed");
                            // choosed is read as a JSON object keyed by grade, and only the
                            // current grade's comma list fills arlreadyEt; an empty choosed skips
                            // this block and leaves the previous list as it was.
                            if (!TextUtils.isEmpty(choosed)) {
                                grade8 = result2("8");
                                grade7 = result2("7");
                                grade9 = result2("9");
                                chooseds = new String[]{};
                                if (grade7.size() > 0 && gradenum.equals("7")) {
                                    if (!TextUtils.isEmpty(grade7.get("7"))) {
                                        chooseds = grade7.get("7").split(",");
                                    }

                                } else if (grade8.size() > 0 && gradenum.equals("8")) {
                                    if (!TextUtils.isEmpty(grade8.get("8"))) {
                                        chooseds = grade8.get("8").split(",");
                                    }

                                } else if (grade9.size() > 0 && gradenum.equals("9")) {
                                    if (!TextUtils.isEmpty(grade9.get("9"))) {
                                        chooseds = grade9.get("9").split(",");
                                    }

                                }

                                // Cleared first so ids fixed for the previous grade do not block
                                // cells on this one; if the current grade has no entry, the list
                                // stays empty.
                                arlreadyEt.clear();
                                for (int j = 0; j < chooseds.length; j++) {
                                    arlreadyEt.add(chooseds[j]);
                                }

                            }

                            if (!TextUtils.isEmpty(arr)) {
                                categorys = arr.split(",");

                                num = new int[categorys.length];
                                for (i = 0; i < categorys.length; i++) {
                                    // Each token must be an integer id; for "3,1,2" num becomes
                                    // [3,1,2].
                                    num[i] = Integer.parseInt(categorys[i]);
                                }

                                // Swapping sort puts num in ascending order: [3,1,2] becomes
                                // [1,2,3].
                                for (i = 0; i < num.length; i++) {
                                    for (int j = i + 1; j < num.length; j++) {
                                        if (num[i] > num[j]) {
                                            int temp = num[i];
                                            num[i] = num[j];
                                            num[j] = temp;
                                        }
                                    }
                                }

                                // The adapter constructor rewrites selectedSet from num, so the
                                // server's current ids start out checked.
                                ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(num);
                                gridview.setAdapter(adapter);

                            } else {
                                // No ids for this grade: an empty adapter clears selectedSet, so
                                // every cell shows unchecked.
                                num = new int[]{};
                                ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(num);
                                gridview.setAdapter(adapter);
                            }

                        } catch (JSONException e) {
                            LogUtils.e(tag, "选择分类异常..");
                            // On a parse error the grid is rebuilt empty in the same way.
                            num = new int[]{};
                            ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(num);
                            gridview.setAdapter(adapter);
                        }

                        break;
                    }
            }
        }
    };


    @Override
    protected void findViews() {
        setContentView(R.layout.lay_grid_category);
        // context is set before isOpenGrade and send2web, which use it for the progress dialog.
        context = this;
        appl = Appl.getAppIns();
        tv_backfather = (TextView) findViewById(R.id.tv_backfather);
        gridview = (GridView) findViewById(R.id.gridview);

        submit = (TextView) findViewById(R.id.submit);
        inflater = getLayoutInflater();

        rg_grade_switch = (RadioGroup) findViewById(R.id.rg_grade_switch);
        // Grade setup must run before the first send2web so gradenum already holds the first
        // listed grade when that request is handled.
        isOpenGrade();
        send2web();                //访问网络

    }

    /**
     * 是否开启年级切换
     */
    public void isOpenGrade() {
        int is_open = Appl.getAppIns().getIsopen();
        LogUtils.d("is_open_grade_classify", is_open + "....");
        if (!TextUtils.isEmpty(grade_list)) {
            // grade_yuan keeps this array, while grade is split a second time into a fresh array,
            // so adding the suffix leaves grade_yuan unchanged: "7,8" gives grade_yuan [7, 8] and
            // grade [7年级, 8年级].
            grade = grade_list.split("[,]");
            grade_yuan = grade;
            if (!TextUtils.isEmpty(grade_list)) {
                grade = grade_list.split("[,]");

                for (int i = 0; i < grade.length; i++) {
                    grade[i] = grade[i] + "年级";
                }
                // The first listed grade becomes the starting value for both the save payload and
                // the list lookup.
                gradeswitch = grade_yuan[0];
                gradenum = grade_yuan[0];


            }
        }
        //1表示开启
        if (is_open == 1) {
            // One equal-weight button per grade; the loop does nothing when grade_list was empty
            // and grade is still null.
            for (int i = 0; grade != null && i < grade.length; i++) {

                RadioButton radioButton = new RadioButton(ChooseCategory.this);
                radioButton.setText(grade[i]);
                radioButton.setBackgroundResource(R.drawable.isopen_grade_switch);
                radioButton.setTextColor(Color.BLACK);
                radioButton.setButtonDrawable(android.R.color.transparent);//不显示按钮图片
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setTextSize(15);
                radioButton.setPadding(0, 16, 0, 16);
                rg_grade_switch.addView(radioButton, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1));


                if (i == 0) {
                    // check runs after addView and before the listener below is attached, so
                    // selecting the first button does not start a second load; findViews makes the
                    // first request itself.
                    rg_grade_switch.check(radioButton.getId());
                }


            }

        }

        //根据选择的年级切换年级数据
        rg_grade_switch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                String gradename = radioButton.getText().toString();
                // Labels are mapped back to grade values; any label other than 7, 8 or 9年级 changes
                // nothing and loads nothing.
                if ("7年级".equals(gradename)) {
                    gradeswitch = "7";
                    gradenum = "7";
                    send2web();
                } else if ("8年级".equals(gradename)) {
                    gradeswitch = "8";
                    gradenum = "8";
                    send2web();
                } else if ("9年级".equals(gradename)) {
                    gradeswitch = "9";
                    gradenum = "9";
                    send2web();
                }

            }
        });

    }

    /**
     * 加载数据
     */
    public void send2web() {
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        partmers.put("args[et_pid]", 0);
        partmers.put("args[is_show_grade]", "1");

        // Every list request also asks for the already chosen ids, which the handler reads from
        // the choosed field.
        partmers.put("args[choosed]", "1");


        int isopen = Appl.getAppIns().getIsopen();
        //是否开启年级切换
        if (isopen == 1) {
            // The handler's case 1 looks up per-grade entries only when this same flag is 1.
            partmers.put("args[is_show_grade_classify]", "1");
        }

        CustomProgressDialogUtils.showDialog(context);
        // RequestThread's reply comes back to handler with what 1, where the progress dialog is
        // dismissed.
        new RequestThread(handler, "ExamineType.lists", 1, partmers);
    }

    @Override
    protected void init() {
        // textworlds sets the grid size and each cell's label, so the grid has one cell per string
        // however many ids the server returns.
        textworlds = getResources().getStringArray(R.array.et_examine);
    }

    @Override
    protected void setListeners() {
        tv_backfather.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_backfather:
                AppManager.getAppManager().finishActivity(context);
                break;
            case R.id.submit:
                // The int argument selects the save overload rather than the list request.
                send2web(0);
                break;
        }
    }

    /**
     * 保存网络
     */
    private void send2web(int conFirst) {
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        String id = "";
        // Values are joined in the map's iteration order, which is not sorted: {"0":"1","4":"5"}
        // gives "1,5" or "5,1", and the trailing comma is then cut. With nothing selected, id
        // stays empty.
        if (!selectedSet.isEmpty()) {
            String key;
            String value;
            for (Map.Entry<String, String> entry : selectedSet.entrySet()) {
                key = entry.getKey().toString();
                value = entry.getValue().toString();
                if (id == null || id.equals("")) {
                    id = value + ",";
                } else {
                    id += value + ",";
                }
            }
            id = id.substring(0, id.length() - 1);
        }
        int isopen = Appl.getAppIns().getIsopen();
        if (isopen == 1) {
            StringBuffer paramsisopen = new StringBuffer();
            // With switching on, the ids are wrapped as a one-entry JSON object keyed by grade,
            // e.g. {"7":"1,5"}; otherwise the plain comma list is sent.
            paramsisopen.append("{\"" + gradeswitch + "\":\"" + id + "\"}");
            partmers.put("args[s_examine_type]", paramsisopen.toString());

        } else {
            partmers.put("args[s_examine_type]", id);
        }

        CustomProgressDialogUtils.showDialog(context);
        // The reply comes back to handler with what 0.
        new RequestThread(handler, "School.setExamineType", 0, partmers);
    }

    /**
     * Draws one cell per textworlds entry; the cell at position p stands for category id p+1 and
     * shows as checked when temp contains that id.
     */
    public class ChooseCategoryAdapter extends BaseAdapter {

        /**
         * Marker string rebuilt from selectedSet by getTip1, e.g. "a_id#1#,a_id#5#,"; getView
         * tests each cell against it.
         */
        String temp = "";

        private int[] categorys;

        public ChooseCategoryAdapter(
                int[] categorys) {

            this.categorys = categorys;
            selectedSet.clear();
            if (categorys.length > 0) {


                for (int i = 0; i < categorys.length; i++) {
                    // Keys use id minus 1 so they match the position keys that image taps add and
                    // remove: id 5 goes in under "4".
                    int y = categorys[i] - 1;

                    selectedSet.put(y + "", categorys[i] + "");

                }

            }
            getTip1();

        }

        /**
         * 根据选中集合刷新列表
         */
        public void getTip1() {
            temp = "";
            if (selectedSet != null && selectedSet.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (String key :
                        selectedSet.keySet()) {
                    // Each id is wrapped in a_id# and #, so a lookup for id 1 cannot match inside
                    // a_id#11#,.
                    sb.append("a_id#").append(selectedSet.get(key)).append("#,");
                }
                temp = sb.toString();
            }
            LogUtils.e("temp####", temp);
            // Redraws every cell, so checkboxes and grey overlays follow the new selection.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return textworlds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled: a reused view brings its holder from the tag, so every piece of
            // state below is set again on each call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_category, null);

                holder = new ViewHolder(convertView, position);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //如果在已经存在
            int posi = position + 1;
            String curr = "a_id#" + posi + "#,";
            if (temp.contains(curr)) {

                holder.cb.setChecked(true);
                holder.cb.setVisibility(View.VISIBLE);
                holder.view_grey.setVisibility(View.GONE);
            } else {
                holder.cb.setChecked(false);
                holder.cb.setVisibility(View.GONE);
                holder.view_grey.setVisibility(View.VISIBLE);
            }

            // The checkbox only shows state; selection changes come from tapping the image.
            holder.cb.setEnabled(false);
            // One-element final arrays let the listener capture this call's holder and position; a
            // new listener is set each time, so a recycled view answers for its current cell.
            final ViewHolder[] holders = new ViewHolder[]{holder};

            final int[] posit = new int[]{position};

            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox check = holders[0].cb;
                    // Ids already fixed on the server only raise a toast and never change
                    // selectedSet.
                    if (isChoosed("" + (posit[0] + 1))) {
                        ToastUtils.showShort(context, getText(R.string.transt_theam).toString());
                    } else {
                        if (check.isChecked()) {
                            check.setChecked(false);
                        } else {
                            // Adding is refused once eight ids are selected; unchecking is always
                            // allowed.
                            if (selectedSet.size() >= 8) {
                                ToastUtils.showShort(context, getText(R.string.transt_theam_8).toString());
                                return;
                            }
                            check.setChecked(true);
                        }
                        int p = posit[0] + 1;
                        if (check.isChecked()) {
                            check.setVisibility(View.VISIBLE);
                            // The position key matches the constructor's id-minus-1 keys, so
                            // remove drops the same entry that was added.
                            selectedSet.put(posit[0] + "", p + "");
                        } else {
                            check.setVisibility(View.GONE);
                            selectedSet.remove(posit[0] + "");
                        }
                        getTip1();
                    }
                }
            });

            // Images exist for ids 1 to 32 under the names image_1 and onward; cells past position
            // 31 keep the image the view already shows.
            if (position >= 0 && position < 32) {
                int i = position + 1;
                holder.image.setImageDrawable(getResources().getDrawable(
                        ResourceUtil.getDrawableId(context, "image_" + i)));
            }

            // Label colour bands: positions 0-9 red, 10-19 yellow, 20-31 blue; later positions
            // keep the background the view already has.
            if (position >= 0 && position < 10) {
                holder.tv.setBackgroundDrawable(getResources()
                        .getDrawable(R.color.red_dh));
            } else if (position >= 10 && position < 20) {
                holder.tv.setBackgroundDrawable(getResources()
                        .getDrawable(R.color.yellow_dh));
            } else if (position >= 20 && position <= 31) {
                holder.tv.setBackgroundDrawable(getResources()
                        .getDrawable(R.color.blue_dl));
            }

            holder.tv.setText(textworlds[position]);

            return convertView;
        }

        class ViewHolder {
            RelativeLayout rel;
            ImageView image;
            TextView tv;
            CheckBox cb;
            int pos;
            View view_grey;

            public ViewHolder(View view, final int position) {
                this.pos = position;
                rel = (RelativeLayout) view.findViewById(R.id.rel_1);
                image = (ImageView) view.findViewById(R.id.image);

                cb = (CheckBox) view.findViewById(R.id.checkBox);
                tv = (TextView) view.findViewById(R.id.textWorld);
                view_grey = (View) view.findViewById(R.id.view_grey);
                // The holder is stored in the view's tag so getView can reuse it.
                view.setTag(this);
            }
        }

    }

    /**
     * 判断是否已经存在，如果存在，不可再选
     */
    public boolean isChoosed(String et_id) {
        // Compares et_id with every stored id, ignoring case; an empty arlreadyEt gives false.
        boolean isExzit = false;
        for (int i = 0; i < arlreadyEt.size(); i++) {
            String s = arlreadyEt.get(i);

            if (et_id.equalsIgnoreCase(arlreadyEt.get(i))) {
                isExzit = true;
            }
        }

        return isExzit;
    }

    /**
     * 返回对应年级的returnvalue
     */
    public HashMap<String, String> result(String num) {
        // Returns a map holding only this grade's entry, or an empty map when the value is null or
        // empty.
        String result = (String) all.opt(num);

        HashMap<String, String> map = new HashMap<String, String>();
        if (result != "null" && !TextUtils.isEmpty(result)) {
            map.put(num, result);
        }
        return map;
    }

    /**
     * 返回对应年级的returnvalue
     */
    public HashMap<String, String> result2(String num) {
        // Parses choosed afresh on each call and also stores the map in cap; a choosed that is not
        // a JSON object prints the error and returns an empty map.
        cap = new HashMap<String, String>();
        try {
            JSONObject opt = new JSONObject(choosed);
            String result = opt.optString(num);

            if (result != "null" && result != "" && result != null) {
                cap.put(num, result);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cap;
    }
}
