/*
 * Shows, for the item named by the et_pid extra, which teachers are assigned and which classes
 * each one teaches, and lets the user add teachers and classes. init starts a server request, and
 * the reply arrives in the handler. The handler groups the list rows that match et_pid by teacher
 * a_id, attaches class records by c_id, and binds groupList to TechAdapter. Each teacher row holds
 * a ClassAdapter grid, and both adapters end in an add row that follows the shared isCanAdd flag.
 * Adding a teacher opens the class picker, and confirming classes reloads everything from the
 * server.
 */
package com.brivitro.object.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.LazyGridView;
import com.brivitro.object.viewutils.PPWScailSelectClass;
import com.brivitro.object.viewutils.PPWScailSelectTech;
import com.brivitro.object.viewutils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置授课老师
 */
public class MSpecifyTech extends BaseActivity {
    /**
     * Sent as the request code to RequestThread and matched against msg.what in the handler, so
     * the reply reaches the parsing branch.
     */
    private final int REQUEST_SPECIFY_LIST = 0x000;
    private TextView tv_back;
    /**
     * Grade labels indexed by c_grade minus one: grade 1 maps to index 0 and grade 10 maps to
     * index 9, the first senior-high label.
     */
    private String[] gradname = new String[]{"1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级", "8年级",
            "9年级", "高1", "高2", "高3"};
    /**
     * Read from the intent in findViews; the handler compares it with each list row's et_id to
     * pick the rows this screen groups.
     */
    String et_pid = "";
    String et_title = "";
    /**
     * Optional grade filter: it is sent as args[c_grade] only when it is non-empty, and it is
     * handed to the class picker.
     */
    private String et_grade;
    private LayoutInflater inflater;
    private PPWScailSelectTech ppwSelectTech;
    private PPWScailSelectClass ppwSelectClass;
    /**
     * 所有活动列表
     */
    JSONArray et_Arr;
    /**
     * Holds the subset of et_Arr whose et_id equals et_pid; it is rebuilt on every reply and used
     * to attach classes to teachers.
     */
    JSONArray currentEt;
    JSONArray class_Arr;
    /**
     * Shared by both adapters: when false, the trailing add row of the teacher list and of every
     * class grid is hidden.
     */
    boolean isCanAdd = true;
    private XListView xlistview;
    private View llay_parent;
    private TechAdapter mineAdapter;
    /**
     * The adapter holds this same list object, so clearing or adding here changes what the adapter
     * shows on its next refresh. Each entry maps a_id to a String, techer to a JSONObject,
     * classGroup to a JSONArray and isAutoShow to a Boolean.
     */
    private ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();//声明一个列表，装入组别

    @Override
    protected void findViews() {
        // The intent extras are read before the adapter is built, and the title replaces the back
        // label only when it is non-empty.
        setContentView(R.layout.lay_social_manager_spe_tech);
        Intent intent = getIntent();
        et_pid = intent.getStringExtra("et_pid");
        et_title = intent.getStringExtra("et_title");
        et_grade = intent.getStringExtra("et_grade");
        inflater = getLayoutInflater();
        llay_parent = findViewById(R.id.llay_parent);
        tv_back = (TextView) findViewById(R.id.tv_back);
        xlistview = (XListView) findViewById(R.id.xlistview);
        // Pull-to-load and pull-to-refresh are both turned off. The list is filled only by the
        // handler and by the picker callbacks.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(false);
        // The adapter is bound while groupList is still empty, so only the add row shows until the
        // server reply arrives.
        mineAdapter = new TechAdapter(groupList);
        xlistview.setAdapter(mineAdapter);
        if (!TextUtils.isEmpty(et_title)) {
            tv_back.setText(et_title);
        }
    }

    @Override
    protected void init() {
        // The teacher popup is built with do_Confirm_Tech before the first load, so a pick made at
        // any time reaches that callback. The class popup is bound to this screen's et_pid.
        ppwSelectTech = PPWScailSelectTech.getInstence();
        ppwSelectTech.getTechPopupWindow(inflater, do_Confirm_Tech);
        ppwSelectClass = PPWScailSelectClass.getInstence(this, et_pid);
        getListSocietysTecher();
    }

    /**
     * Builds the request from the logged-in account's auth id and sort value, plus the grade when
     * one was passed in. The progress dialog shown here is dismissed in the handler once the reply
     * comes back. This runs on first load and again after each class selection, so the screen
     * always redraws from server data.
     */
    private void getListSocietysTecher() {
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        if (et_grade != null && et_grade.length() > 0) {
            partmers.put("args[c_grade]", "" + et_grade);
        }
        CustomProgressDialogUtils.showDialog(context);
        new RequestThread(handler, "SchoolExamineType.listSocietys", REQUEST_SPECIFY_LIST, partmers);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply text arrives in msg.obj as a String. RequestThread posts it back with what
            // set to REQUEST_SPECIFY_LIST.
            JSONObject totoalDate = null;
            String jsonStr = (String) msg.obj;
            switch (msg.what) {
                case REQUEST_SPECIFY_LIST:
                    // The three arrays are reset before the reply is checked, so a failed reply
                    // leaves them empty rather than null. groupList is not cleared on that path,
                    // so rows already on screen stay.
                    et_Arr = new JSONArray();
                    currentEt = new JSONArray();
                    class_Arr = new JSONArray();
                    CustomProgressDialogUtils.dismissDialog(context);
                    // Parsing goes ahead only when checkJson returns false. The lists, class and
                    // teacher objects are each turned into arrays by CheckJsonDate.getJsonArrary.
                    if (!CheckJsonDate.checkJson(context, jsonStr)) {
                        try {
                            totoalDate = new JSONObject(jsonStr);
                            et_Arr = CheckJsonDate.getJsonArrary(totoalDate.optJSONObject("lists"));
                            class_Arr = CheckJsonDate.getJsonArrary(totoalDate.optJSONObject("class"));
                            JSONArray teacher_Arr = CheckJsonDate.getJsonArrary(totoalDate.optJSONObject("teacher"));
                            groupList.clear();
                            for (int i = 0; i < et_Arr.length(); i++) {
                                JSONObject et_item = et_Arr.optJSONObject(i);
                                if (et_item != null) {
                                    String et_id = et_item.optString("et_id");
                                    String a_id = et_item.optString("a_id");
                                    if (et_pid.equalsIgnoreCase(et_id)) {
                                        currentEt.put(et_item);
                                        // Duplicates are found by joining the listed a_ids into
                                        // one string. For a_ids 5 and 12 it reads
                                        // "a_id#5#a_id#12#". A row with a_id 1 looks for
                                        // "a_id#1#", which is absent, so it is added. The #
                                        // delimiters stop 1 from matching inside 12.
                                        StringBuffer alreadyTecher = new StringBuffer();
                                        for (int l = 0; l < groupList.size(); l++) {
                                            alreadyTecher.append("a_id#").append(groupList.get(l).get("a_id"))
                                                    .append("#");
                                        }
                                        // An a_id of "0" means the row has no teacher, so it never
                                        // makes a group.
                                        if (!"0".equalsIgnoreCase(a_id)
                                                && !alreadyTecher.toString().contains("a_id#" + a_id + "#")) {
                                            Map<String, Object> item = new HashMap<>();
                                            item.put("a_id", a_id);
                                            // An empty JSONObject is the default, so getView's
                                            // optString calls return empty text when no teacher
                                            // record matches. If several records share the a_id,
                                            // the last one wins.
                                            item.put("techer", new JSONObject());
                                            for (int a = 0; a < teacher_Arr.length(); a++) {
                                                JSONObject tech_item = teacher_Arr.optJSONObject(a);
                                                if (tech_item.optString("a_id").equalsIgnoreCase(a_id)) {
                                                    item.put("techer", tech_item);
                                                }
                                            }
                                            item.put("classGroup", new JSONArray());
                                            item.put("isAutoShow", false);
                                            groupList.add(item);
                                        }
                                    }
                                }
                            }
                            // Second pass: each matching row with a teacher adds its class to that
                            // teacher's classGroup. The class is looked up in class_Arr by c_id,
                            // and the same "c_id#X#" string check skips a class that is already
                            // attached.
                            for (int j = 0; j < currentEt.length(); j++) {
                                JSONObject et_item = currentEt.optJSONObject(j);
                                String curr_a_id = et_item.optString("a_id");
                                String curr_c_id = et_item.optString("c_id");
                                if (!"0".equalsIgnoreCase(curr_a_id)) {
                                    for (int k = 0; k < groupList.size(); k++) {
                                        if (curr_a_id.equalsIgnoreCase(groupList.get(k).get("a_id").toString())) {
                                            Map<String, Object> map = groupList.get(k);
                                            JSONArray current_tech_class_arr = (JSONArray) map.get("classGroup");
                                            StringBuffer alreadyClass = new StringBuffer();
                                            for (int l = 0; l < current_tech_class_arr.length(); l++) {
                                                alreadyClass.append("c_id#")
                                                        .append(current_tech_class_arr.optJSONObject(l).optString(
                                                                "c_id")).append("#");
                                            }
                                            if (!alreadyClass.toString().contains("c_id#" + curr_c_id + "#")) {
                                                for (int l = 0; l < class_Arr.length(); l++) {
                                                    JSONObject class_Item = class_Arr.optJSONObject(l);
                                                    if (curr_c_id.equalsIgnoreCase(class_Item.optString("c_id"))) {
                                                        current_tech_class_arr.put(class_Item);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // A new adapter is bound rather than notifying the old one, so the
                            // list redraws from the rebuilt groupList.
                            mineAdapter = new TechAdapter(groupList);
                            xlistview.setAdapter(mineAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void widgetClick(View v) {

    }

    @Override
    protected void setListeners() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen through AppManager instead of calling finish directly.
                AppManager.getAppManager().finishActivity(MSpecifyTech.this);
            }
        });
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a click whose position equals the adapter's count opens the teacher picker.
                // The picker is first given every listed teacher, keyed by a_id, and teachers with
                // an empty a_id are left out.
                if (mineAdapter != null) {
                    if (mineAdapter.getCount() == position) {
                        Map<String, JSONObject> techers = new HashMap<>();
                        for (int i = 0; i < groupList.size(); i++) {
                            JSONObject techerItem = (JSONObject) groupList.get(i).get("techer");
                            String a_id = techerItem.optString("a_id");
                            if (!TextUtils.isEmpty(a_id)) {
                                techers.put(a_id, techerItem);
                            }
                        }
                        ppwSelectTech.newChoose(techers);
                        ppwSelectTech.showAtLocation(llay_parent, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });
    }

    /**
     * 班级选择完成，刷新列表
     */
    final Do_Confirm_Do do_Confirm_class = new Do_Confirm_Do() {
        @Override
        public void doConfirm(Object studArr) {
            getListSocietysTecher();
        }
    };
    /**
     * 讲师选择完成，弹出班级选择
     */
    private Do_Confirm_Do do_Confirm_Tech = new Do_Confirm_Do() {
        public void doConfirm(Object studArr) {
            Map<String, JSONObject> currentSelect = (Map<String, JSONObject>) studArr;
            for (String key : currentSelect.keySet()) {
                String a_id = currentSelect.get(key).optString("a_id");
                if (a_id != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("a_id", a_id);
                    map.put("techer", currentSelect.get(key));
                    JSONArray jsonArray = new JSONArray();
                    boolean isListed = false;
                    for (int i = 0; i < groupList.size(); i++) {
                        Map<String, Object> itemTech = groupList.get(i);
                        // When the teacher is already listed, its existing classGroup array is
                        // reused, so the class picker starts from the classes the teacher has now.
                        // A new teacher starts with an empty array.
                        if (a_id.equalsIgnoreCase((String) itemTech.get("a_id"))) {
                            jsonArray = (JSONArray) itemTech.get("classGroup");
                            isListed = true;
                        }
                    }
                    // If the teacher is already listed and several teachers were picked, it is
                    // skipped so the class picker opens for one of the others. If only one teacher
                    // was picked, the picker opens even when that teacher is already listed.
                    if (isListed && currentSelect.size() > 1) {
                        continue;
                    }
                    map.put("classGroup", jsonArray);
                    map.put("isAutoShow", true);
                    // The picker gets every list row and class, this teacher's current classes,
                    // the teacher record and the grade filter. Its confirmation goes to
                    // do_Confirm_class, which reloads the list.
                    ppwSelectClass.getClassPopupWindow(inflater, do_Confirm_class, et_Arr, class_Arr,
                            (JSONArray) map.get("classGroup"), currentSelect.get(key), et_grade);
                    ppwSelectClass.showAtLocation(llay_parent, Gravity.BOTTOM, 0, 0);
                    break;
                }
            }
            mineAdapter.notifyDataSetChanged();
        }

    };
    /**
     * 讲师选择完成，重建列表
     */
    private Do_Confirm_Do do_Confirm_Class = new Do_Confirm_Do() {
        @Override
        public void doConfirm(Object studArr) {
            Map<String, JSONObject> currentSelect = (Map<String, JSONObject>) studArr;
            groupList.clear();
            for (String key : currentSelect.keySet()) {
                String a_id = currentSelect.get(key).optString("a_id");
                if (a_id != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("a_id", a_id);
                    map.put("techer", currentSelect.get(key));
                    map.put("classGroup", new JSONArray());
                    groupList.add(map);
                }
            }
            mineAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Wraps groupList and adds one add row after the last teacher, so the count is always the list
     * size plus one.
     */
    class TechAdapter extends BaseAdapter {
        private ArrayList<Map<String, Object>> groupList;
        private final int type_add = 0;
        private final int type_content = 1;
        /**
         * Cached by getCount and read by getItemViewType, which treats position count - 1 as the
         * add row. This works because the list calls getCount before it asks for view types.
         */
        int count = 0;

        public TechAdapter(ArrayList<Map<String, Object>> groupList) {
            this.groupList = groupList;
        }

        /**
         * 设置适配器状态
         *
         * @param isCan 是否可点击
         */
        public void setEnable(boolean isCan) {
            isCanAdd = isCan;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            count = groupList.size() + 1;
            return count;
        }

        @Override
        public Map<String, Object> getItem(int position) {
            // Valid only for teacher positions below groupList.size(); the add row has no backing
            // entry.
            return groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // With two view types the list recycles views only within one type, so the getTag
            // casts in getView always match the holder kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return (count - 1 == position) ? type_add : type_content;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderAdd addHolder = null;
            ViewHolderContent contentHolder = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case type_add:
                        convertView = context.getLayoutInflater().inflate(R.layout.item_xl_add_tech, null);
                        addHolder = new ViewHolderAdd(convertView);
                        break;
                    case type_content:
                        convertView = context.getLayoutInflater().inflate(R.layout.item_xl_tech_and_class, null);
                        contentHolder = new ViewHolderContent(convertView);
                        break;
                }
            } else {
                switch (type) {
                    case type_add:
                        addHolder = (ViewHolderAdd) convertView.getTag();
                        break;
                    case type_content:
                        contentHolder = (ViewHolderContent) convertView.getTag();
                        break;
                }
            }

            switch (type) {
                case type_add:
                    if (isCanAdd) {
                        addHolder.llay_add.setVisibility(View.VISIBLE);
                    } else {
                        addHolder.llay_add.setVisibility(View.GONE);
                    }
                    break;
                case type_content:
                    // The classGroup array is sorted by c_title through CheckJsonDate before it is
                    // shown in the nested grid.
                    final JSONObject techer = (JSONObject) getItem(position).get("techer");
                    final JSONArray class_list = CheckJsonDate.sortJsonArrayByNum(
                            (JSONArray) getItem(position).get("classGroup"), "c_title");
                    final int[] itemArr = new int[1];
                    contentHolder.tv_tech_name.setText(techer.optString("a_realname"));
                    final ClassAdapter classAdapter = new ClassAdapter(class_list);
                    contentHolder.lazygridview.setAdapter(classAdapter);
                    itemArr[0] = position;
                    // A local callback that shadows the activity field of the same name and, like
                    // it, reloads the list from the server.
                    Do_Confirm_Do do_Confirm_class = new Do_Confirm_Do() {
                        @Override
                        public void doConfirm(Object studArr) {
                            getListSocietysTecher();
                        }
                    };
                    // One-element arrays hold final references that the anonymous grid listener
                    // can read when a cell is tapped later.
                    final ClassAdapter[] classAdapters = new ClassAdapter[1];
                    classAdapters[0] = classAdapter;
                    final JSONArray[] alredy_Class = new JSONArray[1];
                    alredy_Class[0] = class_list;
                    final JSONObject[] techers = new JSONObject[1];
                    techers[0] = techer;
                    contentHolder.lazygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (classAdapters[0] != null) {
                                LogUtils.i("classAdapters[0].getCount()", "" + classAdapters[0].getCount());
                                // The grid's last cell is its add cell, because its count is the
                                // class count plus one. Only that tap opens the class picker,
                                // primed with this teacher and the sorted class list.
                                if (classAdapters[0].getCount() == position + 1) {
                                    ppwSelectClass.getClassPopupWindow(inflater, do_Confirm_class, et_Arr, class_Arr,
                                            alredy_Class[0], techers[0], et_grade);
                                    ppwSelectClass.showAtLocation(llay_parent, Gravity.BOTTOM, 0, 0);
                                }
                            }
                        }
                    });
                    break;
            }

            return convertView;
        }

        class ViewHolderAdd {
            LinearLayout llay_add;

            public ViewHolderAdd(View convertView) {
                this.llay_add = (LinearLayout) convertView.findViewById(R.id.llay_add);
                // Storing the holder as the row's tag lets getView fetch it back when the row is
                // recycled.
                convertView.setTag(this);
            }
        }

        class ViewHolderContent {
            LazyGridView lazygridview;
            TextView tv_tech_name;

            public ViewHolderContent(View convertView) {
                tv_tech_name = ((TextView) convertView.findViewById(R.id.tv_tech_name));
                lazygridview = (LazyGridView) convertView.findViewById(R.id.lazygridview);
                convertView.setTag(this);
            }
        }
    }

    /**
     * Backs one teacher's class grid: it shows one cell per class plus a trailing add cell, uses
     * the same count caching as TechAdapter, and follows the shared isCanAdd flag.
     */
    class ClassAdapter extends BaseAdapter {
        private JSONArray classList;
        private final int type_add = 0;
        private final int type_content = 1;
        int count = 0;

        public ClassAdapter(JSONArray classList) {
            this.classList = classList;
        }

        /**
         * 设置适配器状态
         *
         * @param isCan 是否可点击
         */
        public void setEnable(boolean isCan) {
            isCanAdd = isCan;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            count = classList.length() + 1;
            return count;
        }

        @Override
        public JSONObject getItem(int position) {
            // optJSONObject returns null past the end, so the add position gives null. getView
            // never asks for it because that position is the add type.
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
            return (count - 1 == position) ? type_add : type_content;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewAdd addHolder = null;
            ViewContent contentHolder = null;
            int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case type_add:
                        convertView = context.getLayoutInflater().inflate(R.layout.item_gv_add_class, null);
                        addHolder = new ViewAdd(convertView);
                        break;
                    case type_content:
                        convertView = context.getLayoutInflater().inflate(R.layout.item_gv_class_name, null);
                        contentHolder = new ViewContent(convertView);
                        break;
                }
            } else {
                switch (type) {
                    case type_add:
                        addHolder = (ViewAdd) convertView.getTag();
                        break;
                    case type_content:
                        contentHolder = (ViewContent) convertView.getTag();
                        break;
                }
            }

            switch (type) {
                case type_add:
                    if (isCanAdd) {
                        addHolder.llay_add.setVisibility(View.VISIBLE);
                    } else {
                        addHolder.llay_add.setVisibility(View.GONE);
                    }
                    break;
                case type_content:
                    final JSONObject techer = getItem(position);
                    try {
                        // The label joins the grade name, c_title and the class suffix. For
                        // c_grade "3" and c_title "2" it reads 3年级2班. A non-numeric or
                        // out-of-range grade throws, and the catch only logs it, so the cell keeps
                        // any text it had from an earlier use.
                        int c_grade = Integer.parseInt(techer.optString("c_grade"));
                        String gradeAnd = gradname[c_grade - 1] + techer.optString("c_title") + "班";
                        String c_campus = techer.optString("c_campus");
                        // With a campus name, the name goes on a second line and the text drops to
                        // 11sp so two lines fit. Without one, the text stays at 13sp.
                        if (!TextUtils.isEmpty(c_campus)) {
                            gradeAnd += "\r\n" + c_campus;
                            contentHolder.tv_item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        } else {
                            contentHolder.tv_item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        }
                        contentHolder.tv_item_title.setText(gradeAnd);
                    } catch (Exception e) {
                        LogUtils.e(tag, "年级解析异常");
                    }
                    break;
            }
            return convertView;
        }

        class ViewAdd {
            LinearLayout llay_add;

            public ViewAdd(View convertView) {
                this.llay_add = (LinearLayout) convertView.findViewById(R.id.llay_add);
                convertView.setTag(this);
            }
        }

        /**
         * Holds the checkable title view for a class cell and stores itself as the cell's tag so
         * recycled cells can be reused.
         */
        class ViewContent {
            CheckedTextView tv_item_title;

            public ViewContent(View view) {
                tv_item_title = (CheckedTextView) view.findViewById(R.id.tv_item_title);
                view.setTag(this);
            }
        }
    }
}
