/*
 * Builds two full-screen filter pickers that are filled from server lists. The first picks a grade
 * and then a class. The second switches one shared list between course type, status and school
 * year. Each picker inflates its layout, wires click listeners and returns a SupportPopupWindow; a
 * selection reaches the caller through Do_Confirm_Do, and the window is then dismissed. Grades,
 * classes and years are requested through RequestThread and arrive later on two Handlers, which
 * rebuild the adapters and their parallel Boolean highlight lists. Those highlight lists are
 * shared by the listeners, handlers and adapters, and the chosen course type and year mode persist
 * through Appl.getAppIns() across pickers.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.SupportPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选年级班级调用类
 */

public class PPWSelectGread {

    /**
     * Assigned only by getMorePopupWindow; getLimitPopupWindow keeps its window in a local
     * variable and returns it, so show and showAtLocation need getMorePopupWindow to have run
     * first.
     */
    private SupportPopupWindow popupWindow;
    public Context context;
    private Resources resources;
    private GreadAdapter greadAdapter;
    /**
     * Filled by getLimitPopupWindow and later used by the grade/class handler when results arrive,
     * so that picker must be built before its replies are handled.
     */
    ListView list_clazz, list_grade;
    private ClassAdapter classAdapter;
    LayoutInflater inflater;
    private DateAdapter dateAdapter;
    private MoreAdapter moreAdapter;
    /**
     * The what code for class-list requests; getClazz does nothing when its first argument differs
     * from this value.
     */
    public final int REQUEST_CLASS = 102;
    public final int REQUEST_GREAD = 101;
    /**
     * Shares the value 102 with REQUEST_CLASS without clashing, because year replies go to
     * yhandler and class replies go to handler, and each switches only on its own codes.
     */
    public final int REQUEST_YEAR = 102;
    private TextView nd, zt, kclx;
    private ListView list_more;
    /**
     * Scratch maps used while getMorePopupWindow builds its option rows; each put sequence starts
     * from a fresh HashMap before it is added to a list.
     */
    Map<String, String> zts_map = null;
    Map<String, String> kclx_map = null;
    ArrayList<Map<String, String>> kclx_list = new ArrayList<>();
    private String tag = "PPWSelectGread";
    /**
     * Year mode copied from Appl on each click in the more picker: 2 after an earlier year row was
     * chosen, 3 after the current year row.
     */
    private int num = 3;
    /**
     * od_years of the last clicked row, null for rows that carry none.
     */
    private String od_years;

    private PPWSelectGread() {
    }

    /**
     * Returns a new instance on every call, each with its own popup, handlers and selection state.
     * The Handler fields are built with the no-argument constructor, which binds them to the
     * calling thread's Looper, so this must be called on a thread that has one.
     */
    public static PPWSelectGread getinstence() {
        PPWSelectGread sg = new PPWSelectGread();
        return sg;
    }

    /**
     * Anchors below view using the window stored by getMorePopupWindow.
     */
    public void show(View view) {
        popupWindow.showAsDropDown(view);
    }


    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Display names indexed by grade number minus one: grade 1 gives "1年级" and grade 10 gives
     * "高1"; valid grade numbers run from 1 to 12.
     */
    private String gradname[] = {"1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级", "8年级", "9年级", "高1", "高2", "高3"};
    /**
     * Highlight flags parallel to the grade rows; after setFalse exactly one is true.
     */
    private List<Boolean> statusGread = new ArrayList<>();
    /**
     * Highlight flags parallel to the class rows; every class load resets them all to false.
     */
    private List<Boolean> statusClass = new ArrayList<>();


    @SuppressWarnings("static-access")
    public SupportPopupWindow getLimitPopupWindow(final LayoutInflater inflater, final Do_Confirm_Do doConfirm) {
        View ctview = inflater.inflate(R.layout.popup_search_grade_clazz, null, true);
        final SupportPopupWindow popupWindow = new SupportPopupWindow(ctview, -1, -1, true);
        // 若要点击popupWindow外面时，让popupWindow消失，则先得设置popupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);

        // getView in every adapter reads inflater and resources through these fields, so they are
        // set before any list can render.
        context = inflater.getContext();
        this.inflater = inflater;
        resources = context.getResources();
        // Starts the grade request; its reply fills list_grade through handler, which depends on
        // the list fields looked up just below.
        getGrade();

        list_grade = (ListView) ctview.findViewById(R.id.list_grade);
        list_clazz = (ListView) ctview.findViewById(R.id.list_clazz);

        list_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v,
                                    int position, long id) {
                // Rows come from GreadAdapter as JSONObjects; the synthetic all-grades row carries
                // is_all "0".
                JSONObject itemGread = (JSONObject) adapter.getAdapter().getItem(position);
                setFalse(statusGread, position);
                greadAdapter.notifyDataSetChanged();
                // All-grades row: empties the class list at once, reports an empty JSONObject to
                // the caller, and requests classes with an empty c_grade.
                if ("0".equalsIgnoreCase(itemGread.optString("is_all"))) {
                    classAdapter = new ClassAdapter(new JSONArray(), inflater);
                    list_clazz.setAdapter(classAdapter);
                    doConfirm.doConfirm(new JSONObject());
                    // An empty allclass puts ClassAdapter in mixed-grade mode, where bare class
                    // titles get their grade name as a prefix.
                    allclass = "";
                    getClazz(REQUEST_CLASS, allclass);
                } else {
                    String c_grade = ((JSONObject) adapter.getAdapter().getItem(position)).optString("c_grade");
                    // The literal "c_grade" marks single-grade mode, so titles only get the "班"
                    // suffix; ClassAdapter compares it with != by reference, which matches because
                    // the same string literal is interned.
                    allclass = "c_grade";
                    getClazz(REQUEST_CLASS, c_grade);
                }
            }
        });
        list_clazz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // The tapped class object is passed to the caller before the highlight is redrawn
                // and the window closes.
                JSONObject item_class = (JSONObject) arg0.getAdapter().getItem(position);
                doConfirm.doConfirm(item_class);
                setFalse(statusClass, position);
                classAdapter.notifyDataSetChanged();

                popupWindow.dismiss();
            }
        });

        // Taps on the root layout that the lists do not consume close the window.
        ctview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Highlight flags for whichever adapter currently fills list_more; MoreAdapter and DateAdapter
     * both index it by row position, so it needs at least as many entries as rows. Every list
     * built here has three rows.
     */
    private List<Boolean> moreList = new ArrayList<>();

    /**
     * Last year handed to notifDate.
     */
    private String od_year;

    /**
     * Pushes the year into an existing year adapter and redraws it; when no year list exists yet,
     * or it is empty, the year list is requested instead.
     */
    public void notifDate(String od_year) {
        this.od_year = od_year;

        if (dateAdapter != null) {
            dateAdapter.setEt_region_value(od_year);
        }

        if (dateAdapter == null || dateAdapter.getCount() == 0) {
            getYears();
        }
    }

    /**
     * Only its length, 3, is read, to size moreList; the status, course type and year lists each
     * have three rows.
     */
    private String[] zts = new String[]{"全部", "已结束", "未结束"};
    private String[] kclxs = new String[]{"全部", "自主", "团体"};


    /**
     * 初始化更多条件选中窗口
     */
    @SuppressWarnings("static-access")
    public SupportPopupWindow getMorePopupWindow(String class_teacher, final LayoutInflater inflater, final Do_Confirm_Do doConfirm) {
        // Unlike getLimitPopupWindow, this stores the window in the popupWindow field, so show and
        // showAtLocation can use it.
        View ctview = inflater.inflate(R.layout.popup_search_more, null, true);
        popupWindow = new SupportPopupWindow(ctview, -1, -1, true);
        // 若要点击popupWindow外面时，让popupWindow消失，则先得设置popupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);

        context = inflater.getContext();
        this.inflater = inflater;
        resources = context.getResources();

        nd = (TextView) ctview.findViewById(R.id.nd);
        zt = (TextView) ctview.findViewById(R.id.zt);
        kclx = (TextView) ctview.findViewById(R.id.kclx);
        // class_teacher is only logged; nothing else in the picker depends on it.
        LogUtils.e("cccccccccccccccccc", class_teacher);

        // The course type tab is visible and the year tab hidden, so the picker opens on course
        // type.
        kclx.setVisibility(View.VISIBLE);
        nd.setVisibility(View.GONE);

        // One result map per window. The item listener captures it and mutates it on every click,
        // so keys written by an earlier click, such as od_years or o_type, stay in it until a
        // later branch overwrites them.
        Map<String, String> map = new HashMap<String, String>();
        final ArrayList<Map<String, String>> zts_list = new ArrayList<Map<String, String>>();
        final ArrayList<Map<String, String>> kclx_list = new ArrayList<Map<String, String>>();
        // isSelected here does not mean selected. It tags rows so the two "全部" rows can be told
        // apart: "0" for the status list and "2" for the course type list. The other rows use "1"
        // or "3".
        zts_map = new HashMap<String, String>();
        zts_map.put("key_name", "全部");
        zts_map.put("key_value", "全部");
        zts_map.put("isSelected", "0");
        zts_list.add(zts_map);

        zts_map = new HashMap<String, String>();
        zts_map.put("key_name", "已结束");
        zts_map.put("key_value", "已结束");
        zts_map.put("isSelected", "1");
        zts_list.add(zts_map);

        zts_map = new HashMap<String, String>();
        zts_map.put("key_name", "未结束");
        zts_map.put("key_value", "未结束");
        zts_map.put("isSelected", "1");
        zts_list.add(zts_map);

        // Course type rows, in the order 全部, 自主, 团体; the preselection below relies on this order.
        kclx_map = new HashMap<String, String>();
        kclx_map.put("key_name", "全部");
        kclx_map.put("key_value", "全部");
        kclx_map.put("isSelected", "2");
        kclx_list.add(kclx_map);

        kclx_map = new HashMap<String, String>();
        kclx_map.put("key_name", "自主");
        kclx_map.put("key_value", "自主");
        kclx_map.put("isSelected", "3");
        kclx_list.add(kclx_map);

        kclx_map = new HashMap<String, String>();
        kclx_map.put("key_name", "团体");
        kclx_map.put("key_value", "团体");
        kclx_map.put("isSelected", "3");
        kclx_list.add(kclx_map);

        // After these calls the course type tab is red as the active tab, and the status and year
        // tabs are dark.
        nd.setTextColor(context.getResources().getColor(R.color.red_c4));
        list_more = (ListView) ctview.findViewById(R.id.list_more);
        kclx.setTextColor(context.getResources().getColor(R.color.red_c4));
        zt.setTextColor(context.getResources().getColor(R.color.black_22));
        nd.setTextColor(context.getResources().getColor(R.color.black_22));


        // Rebuilds three false flags, then highlights the stored type: 团体 gives index 2, 自主 gives
        // index 1, and anything else gives index 0 (全部).
        moreList.clear();
        for (int i = 0; i < zts.length; i++) {
            moreList.add(false);
        }
        // getType must be non-null, because equals is called on it.
        String type = Appl.getAppIns().getType();
        if (type.equals("团体")) {
            moreList.set(2, true);
        } else if (type.equals("自主")) {
            moreList.set(1, true);
        } else {
            if (moreList.size() > 0) {
                moreList.set(0, true);
            }
        }

        moreAdapter = new MoreAdapter(kclx_list, inflater);
        list_more.setAdapter(moreAdapter);
        // 年度
        nd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nd.setTextColor(context.getResources().getColor(R.color.red_c4));
                zt.setTextColor(context.getResources().getColor(R.color.black_22));
                kclx.setTextColor(context.getResources().getColor(R.color.black_22));
                // The year list loads asynchronously; when the reply arrives, yhandler resets
                // moreList and puts a DateAdapter into list_more.
                getYears();
            }
        });

        // 状态
        zt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zt.setTextColor(context.getResources().getColor(R.color.red_c4));
                nd.setTextColor(context.getResources().getColor(R.color.black_22));
                kclx.setTextColor(context.getResources().getColor(R.color.black_22));
                // The status tab always opens with 全部 highlighted, whatever was picked before.
                moreList.clear();
                for (int i = 0; i < zts.length; i++) {
                    moreList.add(false);
                }
                if (moreList.size() > 0) {
                    moreList.set(0, true);
                }
                moreAdapter = new MoreAdapter(zts_list, inflater);
                list_more.setAdapter(moreAdapter);

            }
        });
        // 课程类型
        kclx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                kclx.setTextColor(context.getResources().getColor(R.color.red_c4));
                zt.setTextColor(context.getResources().getColor(R.color.black_22));
                nd.setTextColor(context.getResources().getColor(R.color.black_22));
                // Same preselection as when the window opens, read again from Appl so a type
                // chosen meanwhile is shown.
                moreList.clear();
                for (int i = 0; i < zts.length; i++) {
                    moreList.add(false);
                }
                String type = Appl.getAppIns().getType();
                if (type.equals("团体")) {
                    moreList.set(2, true);
                } else if (type.equals("自主")) {
                    moreList.set(1, true);
                } else {
                    if (moreList.size() > 0) {
                        moreList.set(0, true);
                    }
                }
                moreAdapter = new MoreAdapter(kclx_list, inflater);
                list_more.setAdapter(moreAdapter);

            }
        });
        //item点击事件
        list_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0,
                                    View arg1, int position, long arg3) {
                // Marks the clicked row in the shared flags; the adapter is not redrawn here.
                setFalse(moreList, position);
                Map<String, String> itemValue = (Map<String, String>) arg0.getAdapter().getItem(position);
                // Read before the branches: type rows send od_year "-1" and a real o_type only
                // while an earlier year is active (num 2).
                num = Appl.getAppIns().getNum();
                // Status and type rows have key_value but no yearValue, and year rows have the
                // reverse, so for rows built in this class only one of the two blocks below runs.
                String value = itemValue.get("key_value");
                String od_year = itemValue.get("yearValue");
                od_years = itemValue.get("od_years");
                String isSelected = itemValue.get("isSelected");

                if (!TextUtils.isEmpty(value)) {
                    // isSelected "2" identifies the course type 全部, which clears every filter and
                    // stores 全部 as the type; the status 全部 is tagged "0" and handled separately
                    // below.
                    if ("全部".equals(value) && "2".equals(isSelected)) {
                        map.put("status", "");
                        map.put("zt_status", "");
                        map.put("complete_status", "");
                        if (num == 2) {
                            map.put("od_year", "-1");
                        } else {
                            map.put("od_year", "");
                        }
                        map.put("o_type", "");
                        Appl.getAppIns().setType("全部");
                        if (doConfirm != null) {
                            doConfirm.doConfirm(map);
                        }
                        popupWindow.dismiss();
                    }

                    // Example: with num 2, tapping 自主 sends status "1", od_year "-1" and o_type
                    // "1"; with num 3 it sends status "1" with empty od_year and o_type. The type
                    // is saved in Appl, so the next opening preselects it.
                    if ("自主".equals(value)) {
                        map.put("status", "1");
                        map.put("zt_status", "");
                        map.put("complete_status", "");
                        Appl.getAppIns().setType("自主");

                        if (num == 2) {
                            map.put("od_year", "-1");
                            map.put("o_type", "1");
                        } else {
                            map.put("od_year", "");
                            map.put("o_type", "");
                        }
                        if (doConfirm != null) {
                            doConfirm.doConfirm(map);
                        }
                        popupWindow.dismiss();
                    }
                    if ("团体".equals(value)) {
                        map.put("status", "2");
                        map.put("zt_status", "");
                        map.put("complete_status", "");
                        Appl.getAppIns().setType("团体");

                        if (num == 2) {
                            map.put("od_year", "-1");
                            map.put("o_type", "2");
                        } else {
                            map.put("od_year", "");
                            map.put("o_type", "");
                        }
                        if (doConfirm != null) {
                            doConfirm.doConfirm(map);
                        }
                        popupWindow.dismiss();
                    }
                    // Status rows reset status, zt_status and od_year but do not write o_type, so
                    // the last o_type stays in the map.
                    if ("全部".equals(value) && "0".equals(isSelected)) {
                        map.put("status", "");
                        map.put("zt_status", "");
                        map.put("complete_status", "");
                        map.put("od_year", "");
                        if (doConfirm != null) {
                            doConfirm.doConfirm(map);
                        }
                        popupWindow.dismiss();
                    }
                    // 已结束 maps to complete_status "10", and 未结束 below maps to "11".
                    if ("已结束".equals(value)) {
                        map.put("status", "");
                        map.put("zt_status", "");
                        map.put("complete_status", "10");
                        map.put("od_year", "");
                        if (doConfirm != null) {
                            doConfirm.doConfirm(map);
                        }
                        popupWindow.dismiss();
                    }
                    if ("未结束".equals(value)) {
                        map.put("status", "");
                        map.put("zt_status", "");
                        map.put("complete_status", "11");
                        map.put("od_year", "");
                        if (doConfirm != null) {
                            doConfirm.doConfirm(map);
                        }
                        popupWindow.dismiss();
                    }
                }
                // Year rows: the current-year row carries its start year as yearValue, and the
                // earlier rows carry "-1" with their start year in od_years. The num saved in Appl
                // steers later type clicks and the preselection in yhandler: 3 highlights row 0
                // and 2 highlights row 1.
                if (!TextUtils.isEmpty(od_year)) {
                    map.put("status", "");
                    map.put("zt_status", "");
                    map.put("complete_status", "");
                    map.put("od_year", od_year);
                    // Null for the current-year row, which has no od_years key.
                    map.put("od_years", od_years);

                    if (!od_year.equals("-1")) {
                        Appl.getAppIns().setNum(3);
                    } else {
                        Appl.getAppIns().setNum(2);
                    }

                    if (doConfirm != null) {
                        doConfirm.doConfirm(map);
                    }
                    popupWindow.dismiss();
                }
            }
        });

        ctview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * 学年适配器
     */
    class DateAdapter extends BaseAdapter {
        boolean isEnableDelete = false;
        private LayoutInflater inflater;
        private List<Map<String, String>> date;
        /**
         * setEt_region_value stores the year and triggers a redraw; row colors come from moreList,
         * not from this value.
         */
        private String od_year;

        public DateAdapter(List<Map<String, String>> date,
                           LayoutInflater inflater) {
            this.date = date;
            this.inflater = inflater;
        }

        public void setEt_region_value(String od_year) {
            this.od_year = od_year;

            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return date.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            return date.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_region, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Needs an entry in moreList for every row; yhandler resizes moreList to the year
            // count before it installs this adapter.
            if (moreList.get(position)) {
                holder.tv_value.setTextColor(context.getResources().getColor(R.color.red_c4));
            } else {
                holder.tv_value.setTextColor(context.getResources().getColor(R.color.black_22));
            }
            // Shows labels such as "Y~Y+1学年" built by yhandler.
            holder.tv_value.setText(getItem(position).get("yearKey"));
            return convertView;
        }

        /**
         *
         * View 优化
         */
        class ViewHolder {
            TextView tv_value;

            public ViewHolder(View view) {
                // The holder is stored as the row's tag, so a recycled convertView reuses it
                // instead of searching the view again.
                view.setTag(this);
                tv_value = (TextView) view.findViewById(R.id.tv_value);
            }
        }
    }

    /**
     * 状态/课程类型适配器
     */
    class MoreAdapter extends BaseAdapter {
        boolean isEnableDelete = false;
        private LayoutInflater inflater;
        private JSONArray date;
        private ArrayList<Map<String, String>> list;

        public MoreAdapter(ArrayList<Map<String, String>> list,
                           LayoutInflater inflater) {
            this.list = list;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Map<String, String> getItem(int position) {
            // An out-of-range position or a bad element yields an empty map instead of throwing,
            // and getView then shows empty text for that row.
            Map<String, String> map = null;
            try {
                map = (Map<String, String>) list.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                map = new HashMap<String, String>();
            }
            return map;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_region, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String may_value = (String) getItem(position).get("key_value");
            holder.tv_value.setText(may_value);
            // Reads the shared moreList, so highlighting follows whatever the tab and item
            // listeners last set.
            if (moreList.get(position)) {
                holder.tv_value.setTextColor(resources.getColor(R.color.red_c4));
            } else {
                holder.tv_value.setTextColor(resources.getColor(R.color.gray_65));
            }
            return convertView;
        }

        /**
         *
         * View 优化
         */
        class ViewHolder {
            TextView tv_value;

            public ViewHolder(View view) {
                view.setTag(this);
                tv_value = (TextView) view.findViewById(R.id.tv_value);
            }
        }
    }

    class ClassAdapter extends BaseAdapter {//班级适配器
        boolean isEnableDelete = false;
        private LayoutInflater inflater;
        private JSONArray date;

        public ClassAdapter(JSONArray date, LayoutInflater inflater) {
            // 按标题和年级排序
            this.date = CheckJsonDate.sortJsonArrayByNum(date, "c_title");
            this.date = CheckJsonDate.sortJsonArrayByNum(this.date, "c_grade");
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return date.length();
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject object = null;
            try {
                // An index error from JSONArray.get surfaces as JSONException and yields an empty
                // object.
                object = (JSONObject) date.get(position);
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_region, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String c_title = getItem(position).optString("c_title");
            // Titles that already contain "班" are shown unchanged. In mixed-grade mode, c_grade
            // "3" with c_title "2" gives "3年级2班"; in single-grade mode it gives "2班". c_grade must
            // parse to a number from 1 to 12 here.
            if (!c_title.contains("班")) {

                String c_grade = getItem(position).optString("c_grade");
                int intc_grade = Integer.parseInt(c_grade);
                //判断是否属于年级全选
                if (allclass != "c_grade") {
                    c_title = gradname[(int) intc_grade - 1] + c_title + "班";
                } else {
                    c_title = c_title + "班";
                }
            }
            // A non-empty campus is put in front: c_campus "东区" turns "3年级2班" into "东区3年级2班".
            String c_campus = getItem(position).optString("c_campus");
            if (!TextUtils.isEmpty(c_campus)) {
                c_title = c_campus + c_title;
            }
            holder.tv_value.setText(c_title);
            // statusClass must have one entry per class row; handler rebuilds it to the class
            // count when it installs this adapter.
            if (statusClass.get(position)) {
                holder.tv_value.setTextColor(resources.getColor(R.color.red_c4));
            } else {
                holder.tv_value.setTextColor(resources.getColor(R.color.gray_65));
            }

            return convertView;
        }

        /**
         *
         * View 优化
         */
        class ViewHolder {
            TextView tv_value;

            public ViewHolder(View view) {
                view.setTag(this);
                tv_value = (TextView) view.findViewById(R.id.tv_value);
            }

        }
    }

    class GreadAdapter extends BaseAdapter {
        boolean isEnableDelete = false;
        private LayoutInflater inflater;
        private JSONArray date;

        /**
         * A null array is replaced with an empty one, so getCount returns 0 instead of failing.
         */
        public GreadAdapter(JSONArray date, LayoutInflater inflater) {
            this.date = date;
            this.inflater = inflater;
            if (date == null) {
                this.date = new JSONArray();
            }

        }

        @Override
        public int getCount() {
            return date.length();
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject object = null;
            try {
                object = (JSONObject) date.get(position);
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_region, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String c_grade = getItem(position).optString("c_grade");
            // c_grade must be numeric. The all-grades row uses "-0", which parses to 0 and is
            // never used as an index, because that row shows 全部.
            int int_c_grade = Integer.parseInt(c_grade);


            String section = getItem(position).optString("is_all");
            if ("0".equalsIgnoreCase(getItem(position).optString("is_all"))) {
                holder.tv_value.setText("全部");
            } else {
                // Grades 1 to 12 map to gradname[n-1], and grades above 12 show empty text.
                holder.tv_value.setText(int_c_grade > gradname.length ? "" : gradname[(int) int_c_grade - 1]);
            }


            if (statusGread.get(position)) {
                holder.tv_value.setTextColor(resources.getColor(R.color.red_c4));
            } else {
                holder.tv_value.setTextColor(resources.getColor(R.color.gray_65));
            }

            return convertView;
        }

        /**
         *
         * View 优化
         */
        class ViewHolder {
            TextView tv_value;
            public ViewHolder(View view) {
                view.setTag(this);
                tv_value = (TextView) view.findViewById(R.id.tv_value);
            }
        }

    }


    /**
     * Receives the School.getCurrentYear reply and replaces list_more's adapter, so it depends on
     * list_more and inflater from getMorePopupWindow.
     */
    private Handler yhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // msg.obj carries the raw JSON reply as a String.
            String strJson = (String) msg.obj;
            switch (msg.what) {
                case REQUEST_YEAR:
                    // Parsing continues only when checkJson returns false.
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            JSONObject object = new JSONObject(strJson);
                            try {
                                String semester = object.optString("semester");
                                // The first four characters of semester become the start year Y; a
                                // shorter or non-numeric value throws, is logged by the inner
                                // catch, and leaves list_more unchanged.
                                semester = semester.substring(0, 4);
                                ArrayList<Map<String, String>> years = new ArrayList<Map<String, String>>();
                                int intSemester = Integer.parseInt(semester);
                                String c_grade = "7";
                                c_grade = "7";
                                int i = Integer.parseInt(c_grade);
                                i -= 6;
                                years.clear();
                                // The loop body runs once, with u = 0, and builds three rows:
                                // "Y~Y+1学年" with yearValue Y, then "Y-1~Y学年" and "Y-2~Y-1学年", both
                                // with yearValue "-1" and their start year in od_years.
                                for (int u = 0; u < 1; u++) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("yearKey", (intSemester - u) + "~" + (intSemester - u + 1) + "学年");
                                    map.put("yearValue", intSemester + "");
                                    years.add(map);

                                    Map<String, String> map1 = new HashMap<>();
                                    map1.put("yearKey", (intSemester - 1) + "~" + (intSemester - 1 + 1) + "学年");
                                    map1.put("yearValue", "-1");
                                    map1.put("od_years", (intSemester - 1) + "");
                                    years.add(map1);

                                    Map<String, String> map2 = new HashMap<>();
                                    map2.put("yearKey", (intSemester - 2) + "~" + (intSemester - 2 + 1) + "学年");
                                    map2.put("yearValue", "-1");
                                    map2.put("od_years", (intSemester - 2) + "");
                                    years.add(map2);
                                }


                                // Resizes the highlights to the three year rows before the adapter
                                // is installed, then preselects from Appl's num: 3 picks row 0, 2
                                // picks row 1, and anything else picks row 0.
                                moreList.clear();
                                if (years.size() > 0) {
                                    for (i = 0; i < years.size(); i++) {
                                        moreList.add(false);
                                    }
                                }
                                int num = Appl.getAppIns().getNum();
                                if (num == 3) {
                                    moreList.set(0, true);
                                } else if (num == 2) {
                                    moreList.set(1, true);
                                } else {
                                    if (moreList.size() > 0) {
                                        moreList.set(0, true);
                                    }
                                }
                                // Installing this adapter replaces whatever option list list_more
                                // was showing.
                                dateAdapter = new DateAdapter(years, inflater);
                                list_more.setAdapter(dateAdapter);
                            } catch (Exception e) {
                                LogUtils.e("PPWSelectYear", "学年异常...");
                            }
                        } catch (Exception e) {
                            LogUtils.e(tag, "年度解析异常...");
                        }
                    }

                default:
                    break;
            }
        }
    };


    /**
     * Receives the grade (101) and class (102) replies; both need list_grade, list_clazz and
     * inflater from getLimitPopupWindow.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String strJson = (String) msg.obj;
            if (!CheckJsonDate.checkJson(context, strJson)) {
                switch (msg.what) {
                    case REQUEST_GREAD:
                        try {

                            JSONArray greadList = new JSONArray(strJson);
                            // Sorts by c_grade, appends the synthetic all-grades row (c_grade
                            // "-0", is_all "0"), then sorts again so that row takes its sorted
                            // place; row 0 is highlighted afterwards.
                            JSONArray newgreadList = CheckJsonDate.sortJsonArrayByDate(greadList, "c_grade");
                            if (newgreadList != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("c_grade", "-0");
                                jsonObject.put("is_all", "0");
                                newgreadList.put(jsonObject);
                            }
                            newgreadList = CheckJsonDate.sortJsonArrayByDate(newgreadList, "c_grade");
                            statusGread.clear();
                            if (statusClass != null) {
                                for (int i = 0; i < newgreadList.length(); i++) {
                                    statusGread.add(false);
                                }
                                if (statusGread.size() > 0) {
                                    statusGread.set(0, true);
                                }
                            }
                            // Returning to mixed-grade mode matches the highlighted first row, and
                            // classes for all grades are requested straight away.
                            greadAdapter = new GreadAdapter(newgreadList, inflater);
                            allclass = "";
                            getClazz(REQUEST_CLASS, allclass);

                            list_grade.setAdapter(greadAdapter);
                            if (isFrist)
                                if (greadList.length() > 1) {
                                    allclass = "";
                                    getClazz(REQUEST_CLASS, allclass);
                                }

                        } catch (JSONException e) {
                            LogUtils.e(tag, "获取不到年级列表");
                        }
                        break;

                    case REQUEST_CLASS:
                        try {

                            JSONObject jsonObject = new JSONObject(strJson);
                            Log.i("asd", "班级列表" +jsonObject.toString());
                            // The class array is taken from the reply object sorted by c_title;
                            // statusClass is rebuilt to its length with nothing highlighted, and
                            // stays empty if the array is null.
                            JSONArray classList = CheckJsonDate.getSortJsonArraryByNum(jsonObject, "c_title");

                            statusClass.clear();
                            if (classList != null) {
                                for (int i = 0; i < classList.length(); i++) {
                                    statusClass.add(false);
                                }
                            }

                            classAdapter = new ClassAdapter(classList, inflater);
                            list_clazz.setAdapter(classAdapter);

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
    private boolean isFrist = true;


    /**
     * Gives exclusive selection by clearing every flag and then setting position. A null list is
     * ignored, and a position outside the list makes set throw IndexOutOfBoundsException.
     */
    private void setFalse(List<Boolean> lists, int position) {

        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                lists.set(i, false);
            }
            lists.set(position, true);
        }
    }

    /**
     * Requests the current school year; the reply goes to yhandler with what set to REQUEST_YEAR.
     */
    public void getYears() {
        Map<String, Object> partmers = new HashMap<>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        new RequestThread(yhandler, "School.getCurrentYear", REQUEST_YEAR, partmers);
    }

    /**
     * Requests the grade list. Teacher accounts (a_type "2") add a type filter: teacher_type "1"
     * sends "1", "0" sends "2", and other or empty values send no filter.
     */
    public void getGrade() {
        Map<String, Object> partmers = new HashMap<>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());

        Appl appl = Appl.getAppIns();
        if ("2".equalsIgnoreCase(appl.getA_type())) {
            String techer_type = appl.getTeacher_type();
            if (!TextUtils.isEmpty(techer_type)) {
                if ("1".equalsIgnoreCase(techer_type)) {
                    partmers.put("args[type]", "1");
                } else if ("0".equalsIgnoreCase(techer_type)) {
                    partmers.put("args[type]", "2");
                }
            }
        }

        new RequestThread(handler, "Class.grades", REQUEST_GREAD, partmers);
    }


    /**
     * Title mode for ClassAdapter: "" for all grades, or the literal "c_grade" for a single grade;
     * it is null until a grade load or a click sets it.
     */
    private String allclass;

    /**
     * Requests the classes of grade c_grade, where "" means all grades, with the same teacher type
     * filter as getGrade. The parameter name shadows the field, hence the this qualifier in the
     * check.
     */
    public void getClazz(int REQUEST_CLASS, String c_grade) {
        if (REQUEST_CLASS == this.REQUEST_CLASS) {

            Map<String, Object> partmers = new HashMap<>();
            try {
                partmers.put("args[c_grade]", c_grade);
                partmers.put("args[is_page]", 9);
                partmers.put("args[c_society]", Appl.getAppIns().getAuth_id());
                partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());

                Appl appl = Appl.getAppIns();
                if ("2".equalsIgnoreCase(appl.getA_type())) {
                    String techer_type = appl.getTeacher_type();
                    if (!TextUtils.isEmpty(techer_type)) {
                        if ("1".equalsIgnoreCase(techer_type)) {
                            partmers.put("args[type]", "1");
                        } else if ("0".equalsIgnoreCase(techer_type)) {
                            partmers.put("args[type]", "2");
                        }
                    }
                }

                // The reply comes back on handler under the REQUEST_CLASS code; any exception
                // while building the parameters is only logged.
                new RequestThread(handler, "Class.lists", REQUEST_CLASS, partmers);
            } catch (Exception e) {
                LogUtils.e("", "年级的班级选中List赋值异常");
            }

        }
    }

}
