/*
 * Shows one activity's detail screen and lets the signed-in user act on it: mark it as liked or
 * collected, pick a time slot, book or cancel a place, add students in groups (a_type "2"), and
 * submit ratings, a comment and images (a_type "1"). Every request runs through PostThread,
 * ScientificNewPost or ImageUpload. Each posts its raw JSON reply to one of two Handlers, and the
 * request flag comes back as msg.what to select the case. The handlers, the click listeners and
 * three inner adapters share plain fields on the main thread: temp_ac_id, groupName, tempbg,
 * teacher and the saveName values. findViews reads the intent and ends with sendInit. Replies to
 * booking, deleting, cancelling or switching a slot call sendInit again, so the whole screen
 * reloads.
 */
package com.brivitro.object.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitro.localphotodemo.SelectPhotoActivity;
import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.adapter.ResultDetailAdapter;
import com.brivitro.object.adapter.TaskImageAdapter;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.interfaces.Do_Confirm_Result;
import com.brivitro.object.map.PlaceActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.ImageUpload;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.thread.ScientificNewPost;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewflow.CircleFlowIndicator;
import com.brivitro.object.viewflow.ViewFlow;
import com.brivitro.object.viewutils.LLFListView;
import com.brivitro.object.viewutils.PPWSelectStu;
import com.brivitro.object.viewutils.PPWSelectTech;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PPWStudentResult;
import com.brivitro.object.viewutils.ProcessImageView;
import com.brivitro.object.viewutils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds screen state in package-visible and private fields that both Handlers and the inner
 * adapters read and write. temp_ac_id is the current activity or time-slot id, and almost every
 * request is built from it.
 */
public class ActivityDetail extends BaseActivity {
    RelativeLayout parent;
    private RelativeLayout ll_make_appointment;
    ScrollView sl_all_view;
    private TextView tv_backfather,
            tv_make_appointment,
            tv_cancel_apply,
            tv_baomingNumber,
            tv_shengyuNumber,
            tv_courseAddress,
            tv_organizer,
            tv_organizer_teacher,
            tv_do_main,
            tv_organiz_type,
            tv_gread,
            tv_subject,
            tv_time,
            tv_name,
            tv_score,
            tv_activity_title,
            ac_region,
            ac_summary;

    ImageView icon_value_date,
            icon_value_task;
    private ImageView iv_teach_type;
    CheckBox item_check_prise,
            item_check_collect;
    ResultDetailAdapter resultAdapter;
    LinearLayout student_date,
            collapse_value_date,
            collapse_value_task,
            ll_myself,
            select_techer,
            ll_scores_tech,
            ll_select_student;
    LLFListView group_list;             // 任务 小组列表
    private LLFListView llfl_time_shadule;     // 时间节点
    private LLFListView llfListView_task;
    FrameLayout framelayout;

    /**
     * These are Message.what codes for the handler field. They must stay distinct from each other
     * and from the other codes that switch uses (0, TECHLIST and STUDENT_DETAIL), or a reply would
     * run the wrong case.
     */
    static final int COMMIT = 100; //提交预约
    static final int DELETESTUDENT = 110; //删除学生
    static final int ACTIVITY_CANCEL = 120;//取消预约
    static final int ACTIVITY_PRISE = 130;//点赞
    static final int ACTIVITY_COLLECTION = 140;//收藏
    RatingBar rb_student_star, rb_techer_star, rb_unit_star;
    EditText et_tech,
             et_Companyword; // 选中老师
    TextView tv_select_student; // 选中学生

    GroupAdapter groupAdapter;
    GridView gv_img, gv_img_of_result;
    private LayoutInflater inflater;

    public boolean isChange = false;

    boolean isFirst = true;
    boolean IsStud = true;
    TextView tv_to_login;
    String auth_type;
    private String c_type;

    /**
     * One map per student group, with "title" (display text), "status" and "list" (a JSONArray of
     * student objects). GroupAdapter, StuAdapter, commit and the picker popup all read the same
     * "list" arrays. Index 0 is the group shown by default.
     */
    List<Map<String, Object>> groupName = new ArrayList<>();
    HashMap<String, JSONArray> hashMap = new HashMap<>();
    /**
     * A one-element array, so the picker popup and its confirm callback share the index of the
     * group being edited. The add tile in StuAdapter writes it before the popup opens, and
     * doConfirm reads it to pick the group list.
     */
    int[] codeResult = new int[1];
    PopupWindow popupWindow ,
                resultPopupWindow ,
                techPopupWindow;
    ArrayList<String> saveNameResultHelp = new ArrayList<>();
    boolean isEdit = false;
    String huourId = "";
    JSONObject tempStudent;
    /**
     * "-1" means no like or collection id has come back in this screen yet. A later insert or
     * delete reply whose status is not "0" replaces it, and the matching delete request then sends
     * this value in place of the id from the detail reply.
     */
    String tempPRISE = "-1";
    String tempCOLLECTION = "-1";
    private StuAdapter stuAdapter;


    StuAdapter stuAdapter1;
    String a_nickname;
    int count = 1;
    int currentTimeIndex = 0;

    /**
     * One highlight flag per group row. GroupAdapter reads tempbg.get(position), so the list must
     * hold at least as many entries as groupName. setBG and addGroup clear all the flags and then
     * set exactly one.
     */
    ArrayList<Boolean> tempbg = new ArrayList<>();

    String as_id;
    String as_id_result;


    /**
     * Static, so the last selected group index is shared by every instance of this screen. Only
     * the group click listener writes it.
     */
    static int currentIndex = 0;
    String[] tempName = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private ImageView add_Result_Image;
    JSONObject ac_json_detail;
    JSONObject teacher;


    String ac_id;
    boolean isDelete = true;
    boolean isCancel = false;
    /**
     * Holds "a_id#<id>#" tokens for the students already in the group when the picker opened. For
     * ids 5 and 12 it is "a_id#5#a_id#12#". The closing # stops id 1 from matching inside 12, so
     * isNotExzist stays exact.
     */
    String currentStudent = "";
    String tempCurrentStudent = "";
    ArrayList<String> saveNameAnswer = new ArrayList<>();

    private ProcessImageView add_image_a;    //学习情况图片
    private ProcessImageView add_image_b;    //学习情况图片
    /**
     * The two single-image slots of the review form. photoInfo_* is the picture shown, and
     * saveName_* is the file id sent as as_a_ext/as_b_ext. isA tells an upload reply which slot to
     * fill.
     */
    PhotoInfo photoInfo_A = null,
            photoInfo_B = null;
    boolean isA = false;
    String saveName_A,
            saveName_B;
    String ac_teachtype;
    String k_type;
    String temp_ac_id;
    private String order_edu,
            order_time;
    String yuyue_edu,    //科室
            yy_time;
    TimeLLAdapter timeLLAdapter;
    JSONObject jsonObjectTotal; // 任务 res

    private Activity context;
    private PPWSelectStu ppwSelectStu;

    /**
     * STUDENT_DETAIL, SENDOPTION and UPLOADRESOURCEFILE_RESULT are message codes. The two
     * REQUEST_CODE_FILE_RESULT* values are startActivityForResult codes, and the OUTER one is also
     * the message code of the single-slot upload reply.
     */
    private static final int STUDENT_DETAIL = 1000;
    private static final int SENDOPTION = 300; //提交点评结果
    public static final int TECHLIST = 7;
    public static final int REQUEST_GREAD = 101;
    private Intent fileChooserIntent;
    private static final int UPLOADRESOURCEFILE_RESULT = 200;
    private static final int REQUEST_CODE_FILE_RESULT_OUTER = 10001;
    private static final int REQUEST_CODE_FILE_RESULT = 1000;


    private ViewFlow viewFlow;


    /**
     * resultListHelp feeds the student-result popup, and resultListMyResource feeds the user's own
     * answer grid. Each is filled in step with a name list (saveNameResultHelp or saveNameAnswer),
     * so index k of both lists describes the same file.
     */
    private List<PhotoInfo> resultListHelp = new ArrayList<PhotoInfo>();
    private List<PhotoInfo> resultListMyResource = new ArrayList<PhotoInfo>();

    /**
     * Kept as the raw strings from the detail reply and handed to PlaceActivity when the address
     * is tapped. Before the detail arrives they are null.
     */
    private String lat;

    private String lng;

    /**
     * Handles replies to ActivityStudent.detail (the user's previous review),
     * ActivityStudent.insert (submitting a review) and image uploads. msg.obj must be the JSON
     * reply as a String.
     */
    private Handler mResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strJson = (String) msg.obj;
            CustomProgressDialogUtils.dismissDialog(context);// 关闭加载进度条
            // If CheckJsonDate.checkJson returns true, the handler returns before the switch and
            // no case runs for that reply.
            boolean isDissmissdialog = CheckJsonDate.checkJson(context,strJson);
            if(isDissmissdialog){
                return;
            }
            switch (msg.what) {
                // Restores the review the user saved before. This runs when send2web_mine was
                // called with flag 0.
                case 0:
                    //解析上次点评的结果
                    LogUtils.i(tag, "mResultHandler>>" + strJson);
                    try {
                        jsonObjectTotal = new JSONObject(strJson);
                        String as_teacher_scores = jsonObjectTotal.optString("as_teacher_scores");//老师
                        String as_my_scores = jsonObjectTotal.optString("as_student_scores");//自己打分
                        String as_company_scores = jsonObjectTotal.optString("as_company_scores");//公司
                        String as_assess_company_comment = jsonObjectTotal.optString("as_assess_company_comment");//点评文字
                        // The comment field is overwritten only when the server sent non-empty
                        // text.
                        if (null != as_assess_company_comment && !"".equals(as_assess_company_comment)) {
                            et_Companyword.setText(as_assess_company_comment);
                        }

                        // optJSONObject gives null when the key is absent or is not an object. In
                        // that case the slot keeps whatever name and photo it already had.
                        JSONObject as_a_ext = jsonObjectTotal.optJSONObject("as_a_ext");
                        JSONObject as_b_ext = jsonObjectTotal.optJSONObject("as_b_ext");
                        if (as_a_ext != null) {
                            saveName_A = as_a_ext.optString("rf_id");
                            photoInfo_A = getPhotoInfo(as_a_ext);
                        }

                        if (as_b_ext != null) {
                            saveName_B = as_b_ext.optString("rf_id");
                            photoInfo_B = getPhotoInfo(as_b_ext);
                        }

                        if (photoInfo_A != null) {
                            ImageLoader.getInstance().displayImage(photoInfo_A.getPath_file(), add_image_a);
                        }
                        if (photoInfo_B != null) {
                            ImageLoader.getInstance().displayImage(photoInfo_B.getPath_file(), add_image_b);
                        }


                        // Each score string is parsed separately. A string that does not parse
                        // leaves 0, and 0 leaves the bar as it was. For example "4" sets four
                        // stars, while "" changes nothing.
                        int star = 0;
                        try {
                            star = Integer.parseInt(as_teacher_scores);
                        } catch (Exception e) {
                        }
                        if (star != 0) {
                            rb_techer_star.setRating(star);
                        }

                        int star_myself = 0;
                        try {
                            star_myself = Integer.parseInt(as_my_scores);
                        } catch (Exception e) {
                        }
                        if (star_myself != 0) {
                            rb_student_star.setRating(star_myself);
                        }

                        int star_unit = 0;
                        try {
                            star_unit = Integer.parseInt(as_company_scores);
                        } catch (Exception e) {
                        }
                        if (star_unit != 0) {
                            rb_unit_star.setRating(star_unit);
                        }


                        // Locks rating bars by role. a_type "3" locks only the student bar. "2"
                        // locks both the student and teacher bars and hides the upload button and
                        // comment box. "1" locks only the teacher bar. The unit bar is never
                        // locked here.
                        if ("3".equals(Appl.getAppIns().getA_type())) {//机构老师
                            rb_student_star.setEnabled(false);
                        } else if ("2".equals(Appl.getAppIns().getA_type())) {//学校老师
                            rb_student_star.setEnabled(false);
                            rb_techer_star.setEnabled(false);
                            add_Result_Image.setVisibility(View.GONE);
                            et_Companyword.setVisibility(View.GONE);
                            add_image_a.setEnabled(false);
                            add_image_b.setEnabled(false);

                        } else if ("1".equals(Appl.getAppIns().getA_type())) {//学生

                            rb_techer_star.setEnabled(false);
                        }
                        String as_status = jsonObjectTotal.optString("as_status");
                        // Parses the same reply again to rebuild the answer grid. Both lists are
                        // cleared first, so a repeated load replaces the entries instead of adding
                        // to them. A broken element is skipped in both lists, which keeps their
                        // indices aligned.
                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                            resultListMyResource.clear();
                            saveNameAnswer.clear();
                            JSONArray jsonArray = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("answer"));
                            PhotoInfo photoInfo = null;
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject photoJson = null;
                                try {
                                    photoJson = jsonArray.getJSONObject(k);
                                } catch (JSONException e) {
                                    LogUtils.e("PopouStudentResult", "文件错误");
                                    continue;
                                }
                                photoInfo = getPhotoInfo(photoJson);

                                String rf_id = photoJson.optString("rf_id");//图片路径
                                resultListMyResource.add(photoInfo);
                                saveNameAnswer.add(rf_id);
                            }

                            // A new adapter is built only after the two lists are filled. It is
                            // handed mResultHandler as well.
                            resultAdapter= new ResultDetailAdapter(resultListMyResource, inflater,saveNameAnswer,mResultHandler);
                            gv_img_of_result.setAdapter(resultAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Shows the raw reply as a toast. Then status "0" shows a failure toast, and any
                // other status closes this screen through AppManager.
                case 1:
                    try {
                        JSONObject json = new JSONObject(strJson);
                        ToastUtils.showShort(ActivityDetail.this, json.toString());
                        if ("0".equals(json.optString("status"))) {
                            ToastUtils.showShort(context, "提交失败");
                        } else {
                            AppManager.getAppManager().finishActivity(context);
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Closes the screen once the submit reply parses as JSON. Its content is not
                // checked. A parse failure only logs and leaves the form open.
                case SENDOPTION: //提交点评结果

                    try {
                        JSONObject json = new JSONObject(strJson);
                        AppManager.getAppManager().finishActivity(context);
                        LogUtils.e("SENDOPTION", "" + strJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Adds the name of each uploaded answer file to saveNameAnswer. sendMyopnion later
                // joins that list with commas into args[answer].
                case UPLOADRESOURCEFILE_RESULT: //上传附件后返回
                    try {
                        CustomProgressDialogUtils.dismissDialog(context);
                        JSONObject json = new JSONObject(strJson);
                        saveNameAnswer.add(json.optString("savename"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // isA must still hold the value it had when the upload started, because the
                // returned savename goes to slot A or slot B depending on it.
                case REQUEST_CODE_FILE_RESULT_OUTER:
                    try {
                        CustomProgressDialogUtils.dismissDialog(context);
                        JSONObject json = new JSONObject(strJson);
                        if (isA) {
                            saveName_A = json.optString("savename");
                        } else {
                            saveName_B = json.optString("savename");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }


        }

        // Builds a PhotoInfo for a file record. MoreUtils.getSourcePath builds the path from
        // rf_transform_status, rt_id, rf_created and rf_savename and stores it as both the
        // absolute and the file path. The save name is set to rf_id, not rf_savename.
        private PhotoInfo getPhotoInfo(JSONObject as_ext) {
            PhotoInfo photoInfo = new PhotoInfo();
            String rt_id = as_ext.optString("rt_id");
            String rf_id = as_ext.optString("rf_id");
            String rf_created = as_ext.optString("rf_created");
            String rf_savename = as_ext.optString("rf_savename");
            String rf_transform = as_ext.optString("rf_transform_status");
            String path = MoreUtils.getSourcePath(rf_transform, rt_id, rf_created, rf_savename);
            photoInfo.setPath_absolute(path);
            photoInfo.setPath_file(path);
            photoInfo.setSaveName(rf_id);
            return photoInfo;
        }
    };

    /**
     * Handles replies to the detail, teacher-list, booking, student-delete, booking-cancel, like,
     * collect and student-result requests. Each arrives as a JSON String with the request flag as
     * msg.what.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strJson = (String) msg.obj;
            CustomProgressDialogUtils.dismissDialog(context);// 关闭加载进度条
            JSONObject jsonObject = null;
            boolean isDissmissdialog = CheckJsonDate.checkJson(context,strJson);
            if(isDissmissdialog){
                return;
            }
            switch (msg.what) {
                // The first teacher in the list becomes the default. The popup's confirm callback
                // replaces teacher and shows that teacher's nickname. With an empty or null list,
                // teacher keeps its earlier value and the popup is still built.
                case TECHLIST: //获取任课老师
                    tv_cancel_apply.setVisibility(View.VISIBLE);
                    try {
                        jsonObject = new JSONObject(strJson);
                        JSONArray techerList = CheckJsonDate.getJsonArrary(jsonObject);
                        if(techerList!=null && techerList.length()>0) {
                            teacher = (JSONObject) techerList.get(0);
                        }

                        techPopupWindow = PPWSelectTech.getInstence().getTechPopupWindow(inflater, new Do_Confirm_Do() {

                            @Override
                            public void doConfirm(Object studArr) {

                                teacher = (JSONObject) studArr;
                                et_tech.setText(teacher.optString("a_nickname"));
                            }
                        },techerList);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;


                // The detail reply. Most display fields sit under "content", while collection,
                // like, teachers, time slots and students are read from the top level of the
                // reply.
                case 0: //获取活动详情

                    try {
                        CustomProgressDialogUtils.dismissDialog(context);// 关闭加载进度条
                        jsonObject = new JSONObject(strJson);

                        JSONObject detail = jsonObject.optJSONObject("content");

                        lat = detail.optString("latitude");
                        lng = detail.optString("longitude");
                        LogUtils.e("经纬度","精度:"+lat+"维度"+lng);

                        // Once ac_json_detail is set, sendAcCollect and sendAcPrise stop returning
                        // early.
                        ac_json_detail = jsonObject;
                        tv_backfather.setText(detail.optString("courseName"));
                        tv_backfather.setText(detail.optString("courseName"));

                        try{
                            // The literal text "null" is shown as an empty quota.
                            String max = detail.optString("max");
                            if(max!=null && "null".equals(max)){
                                max="";
                            }
                            tv_baomingNumber.setText("名额:　" + max);
                        }catch (Exception e){
                            tv_baomingNumber.setText("名额:　");
                        }

                        try {
                            // Remaining places are max minus orderNumber. With max "30" and
                            // orderNumber "12" the label ends in 18. If either value is not an
                            // integer, the label is cleared and hidden.
                            int suplec = Integer.parseInt(detail.optString("max")) - Integer.parseInt(detail.optString("orderNumber"));
                            tv_shengyuNumber.setText("剩余:　" + suplec);
                        } catch (Exception e) {
                            tv_shengyuNumber.setText("剩余:　");
                            tv_shengyuNumber.setVisibility(View.GONE);
                        }

                        tv_courseAddress.setText("场地:　" + detail.optString("address"));
                        String town = detail.optString("town_id");
                        if(town!=null && "null".equals(town)){
                            town="";
                        }
                        ac_region.setText("区域:　" +  PPWSingleSelect.getRegionValue(town));

                        tv_organizer.setText("机构:　" + detail.optString("com_title"));
                        huourId = detail.optString("huourId");

                        String ac_domain = detail.optString("fieldName");
                        tv_do_main.setText("领域:　" + ac_domain);


                        // saveName_A/B keep the text exactly as received. Only the copies used to
                        // show the pictures have "uploads" removed, so "uploads/x.jpg" is shown
                        // from "/x.jpg" while "uploads/x.jpg" is what gets submitted.
                        String as_a_ext = detail.optString("contenta");
                        String as_b_ext = detail.optString("contentb");

                        if (as_a_ext != null) {
                            saveName_A = as_a_ext;
                        }
                        if (as_b_ext != null) {
                            saveName_B = as_b_ext;
                        }

                        if(as_a_ext.contains("uploads")) {
                            as_a_ext = as_a_ext.replace("uploads", "");
                        }
                        if(as_b_ext.contains("uploads")){
                            as_b_ext =  as_b_ext.replace("uploads", "");
                        }

                        // A picture is loaded only when a saved name exists. The slot's own
                        // drawable is the placeholder while it loads.
                        if(saveName_A!=null && !"".equals(saveName_A)) {
                            UniversalImageLoadTool.disPlay(MoreUtils.getShengXuePic(as_a_ext), new RotateImageViewAware(add_image_a, MoreUtils.getShengXuePic(as_a_ext)), R.drawable.image_answer_a);//循环加载
                        }
                        if(saveName_B!=null && !"".equals(saveName_B)) {
                            UniversalImageLoadTool.disPlay(MoreUtils.getShengXuePic(as_b_ext), new RotateImageViewAware(add_image_b, MoreUtils.getShengXuePic(as_b_ext)), R.drawable.image_answer_b);//循环加载
                        }

                        ac_summary.setText(detail.optString("intro"));

                        String k_type = ActivityDetail.this.k_type;
                        try {
                            String ac_start_time = detail.optString("date");
                            if (ac_start_time == null || "null".equalsIgnoreCase(ac_start_time)) {
                                ac_start_time = "";
                            }
                            tv_time.setText("时间:　" + DateUtil.getStringForDate(ac_start_time));
                        } catch (Exception e) {
                            LogUtils.e(tag, "时间格式异常!");
                            tv_time.setText("时间:　");
                        }

                        // Only the exact string "0" clears a box. An absent key gives "" through
                        // optString, which leaves the box checked.
                        String col_id = jsonObject.optString("col_id");
                        if(col_id!=null && !"0".equals(col_id)){
                            item_check_collect.setChecked(true);
                        }else{
                            item_check_collect.setChecked(false);
                        }

                        String p_id = jsonObject.optString("p_id");
                        if(p_id!=null && !"0".equals(p_id)){
                            item_check_prise.setChecked(true);
                        }else{
                            item_check_prise.setChecked(false);
                        }

                        // Teacher names are joined with commas and the final comma is removed.
                        // ["Li","Wang"] gives "Li,Wang". An element that get() cannot read is
                        // skipped.
                        JSONArray ac_teachers = CheckJsonDate.getSortJsonArrary(jsonObject.optJSONObject("ac_teachers"),"a_id");
                        String tech = "";
                        if(ac_teachers.length() > 0){
                            for (int i = 0; i < ac_teachers.length(); i++) {
                                JSONObject object ;
                                try {
                                    object = (JSONObject) ac_teachers.get(i);
                                    String a_nickname = object.optString("a_nickname");
                                    tech += a_nickname+",";
                                } catch (JSONException e) {
                                }
                            }
                        }
                        if(tech.endsWith(",")){
                            tech = tech.substring(0, tech.length()-1);
                        }
                        tv_organizer_teacher.setText("机构教师:　"+tech);


                        // Replaces any teacher object held before with a fresh one that carries
                        // only the server's teacher_id. When a_type "1" commits, it reads just
                        // "a_id" from it.
                        String teacher_id = jsonObject.optString("teacher_id");

                        teacher = new JSONObject();
                        teacher.put("a_id",teacher_id);

                        // Badge image for teach type "1", "2" or "3". Any other value keeps the
                        // current image. The same value is passed to the student picker.
                        ac_teachtype = jsonObject.optString("ac_teach_type");
                        if(ac_teachtype!=null && !"".equals(ac_teachtype)) {
                            if ("1".equals(ac_teachtype)) {
                                iv_teach_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_1));
                            }
                            if ("2".equals(ac_teachtype)) {
                                iv_teach_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_2));
                            }
                            if ("3".equals(ac_teachtype)) {
                                iv_teach_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_3));
                            }
                        }

                        ppwSelectStu.ac_teachtype=ac_teachtype;

                        String teacher_nickname=jsonObject.optString("teacher_nickname");
                        if(teacher_nickname!=null && !"".equals(teacher_nickname)) {
                            et_tech.setText(teacher_nickname);
                        }else{
                            et_tech.setText("");
                        }
                        as_id = jsonObject.optString("as_id");

                        try {
                            if(ac_teachers.length()>0){
                               intiPagerTech(ac_teachers);
                            }
                        } catch (Exception e) {
                        }


                        // getJSONArray throws when "others" is missing. The exception is caught,
                        // so the old slot list stays on screen. An empty array only shows a toast.
                        JSONArray timeDate = null;
                        try {

                            timeDate = jsonObject.getJSONArray("others");
                            if(timeDate.length()>0 ) {
                                timeLLAdapter = new TimeLLAdapter(timeDate);
                                llfl_time_shadule.setAdapter(timeLLAdapter);
                                llfl_time_shadule.bindLinearLayout();
                            }else{
                                ToastUtils.showShort(ActivityDetail.this.context,"暂无其他场次");
                            }
                        }catch (Exception e){
                            if(timeDate!=null) {
                                System.out.println(timeDate.toString());
                            }

                        }


                        //获取附件列表展示
                        try {
                            // Both attachment paths are always added, so addAvd receives a
                            // two-entry array.
                            JSONArray resourceFile = new JSONArray();
                            String path_a = MoreUtils.getActPic(detail.optString("attachmenta"));
                            resourceFile.put(path_a);
                            String path_b = MoreUtils.getActPic(detail.optString("attachmentb"));
                            resourceFile.put(path_b);
                            if(resourceFile.length()>0) {
                                addAvd(resourceFile);
                            }else{
                                framelayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }

                        // Tourists never see the group and student section. Every other user gets
                        // the groups built from "students".
                        if(!Appl.getAppIns().getIsTourist()) {  //游客看不到“选择学生”
                            showStudent(jsonObject);
                        }else{
                            ll_select_student.setVisibility(View.GONE);
                        }

                        sl_all_view.smoothScrollTo(0,10);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;


                // A status of "0" shows the server's info text. Any other status reloads the
                // screen with sendInit, so the student list and buttons show the new booking.
                case COMMIT://提交预约
                    CustomProgressDialogUtils.dismissDialog(context);// 关闭加载进度条
                    try {
                        JSONObject commitResult = new JSONObject(strJson);
                       String stuatus= commitResult.optString("status");
                        if("0".equals(stuatus)){
                            ToastUtils.showShort(context,commitResult.optString("info"));
                        }else{
                            sendInit(temp_ac_id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // The reply is only parsed. If it is valid JSON the screen reloads, and if parsing
                // fails nothing reloads.
                case DELETESTUDENT://删除学生
                    try {
                        JSONObject delectDate = new JSONObject(strJson);
                        sendInit(temp_ac_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTIVITY_CANCEL://取消预约
                    try {
                        JSONObject delectDate = new JSONObject(strJson);
                        sendInit(temp_ac_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A non-"0" status is kept as the like id. If an insert returns "57", the next
                // unlike sends p_id 57 instead of the p_id from the detail reply. The collection
                // case below uses tempCOLLECTION the same way.
                case ACTIVITY_PRISE://点赞
                    try {
                        JSONObject jsonDate = new JSONObject(strJson);
                        String status=jsonDate.optString("status");
                        if(!"0".equals(status)) {
                            tempPRISE = status;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTIVITY_COLLECTION://收藏
                    try {
                        JSONObject jsonDate = new JSONObject(strJson);
                        String status=jsonDate.optString("status");
                        if(!"0".equals(status)) {
                            tempCOLLECTION = status;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Builds the file list of one student's answer the same way as getPhotoInfo, then
                // shows PPWStudentResult centred over parent with tempStudent. The confirm
                // callback only reads "num" and "stu_id".
                case STUDENT_DETAIL: //查看任务详情
                    try {
                        JSONObject jsonObject1 = new JSONObject(strJson);
                        resultListHelp.clear();
                        saveNameResultHelp.clear();
                        JSONArray jsonArray = CheckJsonDate.getJsonArrary(jsonObject1.optJSONObject("answer"));
                        PhotoInfo photoInfo = null;
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject photoJson = null;
                            try {
                                photoJson = jsonArray.getJSONObject(k);
                            } catch (JSONException e) {
                                LogUtils.e("PopouStudentResult", "文件错误");
                                continue;
                            }
                            photoInfo = new PhotoInfo();
                            String rt_id = photoJson.optString("rt_id");
                            String rf_id = photoJson.optString("rf_id");
                            String rf_created = photoJson.optString("rf_created");
                            String rf_savename = photoJson.optString("rf_savename");
                            String rf_transform = photoJson.optString("rf_transform_status");
                            String path= MoreUtils.getSourcePath(rf_transform,rt_id,rf_created,rf_savename);
                            photoInfo.setPath_absolute(path);
                            photoInfo.setPath_file(path);
                            photoInfo.setSaveName(rf_id);
                            resultListHelp.add(photoInfo);
                            saveNameResultHelp.add(rf_id);
                        }
                        resultPopupWindow = PPWStudentResult.getinstence()
                                .getStudentPopupWindow(new Handler(), inflater,
                                        new Do_Confirm_Do() {

                                            @Override
                                            public void doConfirm(Object studArr) {
                                                Map<String, Object> attachMent = (Map<String, Object>) studArr;

                                                String num = (String) attachMent.get("num");
                                                String stu_id = (String) attachMent.get("stu_id");
                                            }

                                        }, resultListHelp,tempStudent,saveNameResultHelp,"2","");
                        resultPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }


        // Builds exactly one group titled "1组" and puts every student except the signed-in user
        // into it. groupName is only added to here, so sendInit must clear it first or groups pile
        // up on each reload.
        private void showStudent(JSONObject jsonObject) throws JSONException {

            JSONObject temp = jsonObject.optJSONObject("students");
            ppwSelectStu.allReadyStudents = jsonObject.optJSONArray("allReadyStudents");
            final JSONArray jsonArray = CheckJsonDate.getJsonArrary(temp);

            JSONObject object = new JSONObject();
            object.put("1","1组");
            Iterator<String> it = object.keys();
            while (it.hasNext()) {// 遍历JSONObject
                String key = it.next().toString();

                if (object.opt(key) != null) {

                    try {
                        // 得到value的值
                        String cr_name = object.optString(key);

                        if (key != null && cr_name != null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("title", cr_name);
                            map.put("status", key);
                            map.put("list", new JSONArray());
                            groupName.add(map);
                        }
                    } catch (Exception e) {
                    }
                }

            }
            // After the single group is added, count becomes 2.
            count = groupName.size() + 1;

            // 显示用的
            tempbg.add(false);
            /**
             * 把学生重新排序到组里面
             */
            for (int j = 0; j < jsonArray.length(); j++) {
                Object itemObj = null;
                try {
                    itemObj = jsonArray.get(j);
                } catch (Exception e) {
                    LogUtils.e("学生", "null------------");
                    continue;
                }
                JSONObject stuObj = (JSONObject) itemObj;
                String cr_id = stuObj.optString("cr_id");

                // Every student goes into group 0, which the key loop above always creates.
                Map<String, Object> map = groupName.get(0);
                String tempa_id = stuObj.optString("a_id");
                if (!Appl.getAppIns().getAuth_id().equals(tempa_id)) { //非自己
                    ((JSONArray) map.get("list")).put(stuObj);
                    tempbg.add(false);
                }

            }

            /**
             * 根据title排序groupName 目前全部放在一组中
             */
            Collections.sort(groupName, new Comparator<Object>() {

                @Override
                public int compare(Object o1, Object o2) {
                    Map<String, Object> s1 = (Map<String, Object>) o1;
                    Map<String, Object> s2 = (Map<String, Object>) o2;
                    return s1.get("title").toString().compareTo(s2.get("title").toString());
                }
            });

            groupAdapter = new GroupAdapter(groupName);

            // Clears all the highlights and then selects the first group, whose student list fills
            // gv_img.
            for (int i = 0; i < tempbg.size(); i++) {
                tempbg.set(i, false);
            }

            if (tempbg.size() > 0) {//默认选中第一项
                tempbg.set(0, true);

                JSONArray jSONArray = (JSONArray) groupName.get(0).get("list");

                System.out.println("++++++++++++"+jSONArray.toString());
                System.out.println("groupName++++++++++++"+groupName.toString());
                stuAdapter1 = new StuAdapter(jSONArray, 0);
                gv_img.setAdapter(stuAdapter1);
            }
            group_list.setAdapter(groupAdapter);

            // For a_type "1", this finds the user's own entry among the students. If it is there,
            // the review panel is shown and the saved review is requested with flag 0, which
            // mResultHandler restores. as_status "0" greys out and disables the button, and any
            // other status opens the review form with the submit label.
            if ("1".equals(Appl.getAppIns().getA_type())) {
                if (groupName != null && groupName.size() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String tempa_id = ((JSONObject) jsonArray.get(i)).optString("a_id");
                        if (tempa_id.equals(Appl.getAppIns().getAuth_id())) {//遍历组里面的学生，比较 自身id
                            tv_cancel_apply.setVisibility(View.VISIBLE);
                            student_date.setVisibility(View.GONE);
                            ll_make_appointment.setVisibility(View.VISIBLE);//显示提交点评系统
                            as_id_result = tempa_id;
                            send2web_mine(as_id_result,0);
                            resultAdapter = new ResultDetailAdapter(resultListMyResource,inflater,saveNameAnswer,mResultHandler);

                            String as_status = ((JSONObject) jsonArray.get(i)).optString("as_status");
                            if ("0".equals(as_status)) { //未确认
                                tv_make_appointment.setEnabled(false);
                                tv_make_appointment.setText("待确认"); //待确认
                                tv_make_appointment.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_radio));
                            }
                            if (!"0".equals(as_status)) { //已确认
                                tv_cancel_apply.setVisibility(View.GONE);
                                ll_myself.setVisibility(View.VISIBLE);
                                tv_make_appointment.setText("提交");
                            }
                        }
                    }
                }


            } else {
                // For every other role the booking panel is hidden.
                tv_make_appointment.setText("预约");
                ll_make_appointment.setVisibility(View.GONE);
            }
        }
    };

    private ArrayList<String> strName = new ArrayList<>();

    /**
     * Asks for one student's record in the current activity. flag becomes msg.what in
     * mResultHandler, so 0 restores the form and any other value must match a case there.
     */
    void send2web_mine(String as_id, int flag) {
        Map<String, Object> partmers = new HashMap<>();
        partmers.put("args[stu_id]", as_id);
        partmers.put("args[ac_id]", temp_ac_id);
        CustomProgressDialogUtils.showDialog(context);
        new PostThread(mResultHandler, "ActivityStudent.detail", flag,partmers);
    }


    /**
     * Builds the auto-playing attachment carousel inside the scroll view, with the side buffer
     * equal to the entry count. It advances every 13500 ms and starts at index length×1000, which
     * is 2000 for two entries, a multiple of the count.
     */
    public void addAvd(JSONArray jsonArray) {

        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        LogUtils.e("JSONArray",""+jsonArray.length());
        viewFlow.setAdapter(new TaskImageAdapter(context, jsonArray));
        viewFlow.setViewGroup(sl_all_view);
        viewFlow.setSideBuffer(jsonArray.length());
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        viewFlow.setFlowIndicator(indic);
        viewFlow.setTimeSpan(13500);
        viewFlow.setSelection(jsonArray.length() * 1000); // 设置初始位置
        viewFlow.startAutoFlowTimer(); // 启动自动播放
    }

    /**
     * The order of steps matters. context, inflater, temp_ac_id and ppwSelectStu must all be set
     * before the final sendInit, because the reply handlers use them.
     */
    @Override
    protected void findViews() {
        setContentView(R.layout.activity_activity_detail);
        context = this;
        tag=this.getClass().getName();
        inflater = getLayoutInflater();
        temp_ac_id = getIntent().getStringExtra("huourId");
        // An activity id arriving as "ac_id" is used when no "huourId" extra exists.
        if (temp_ac_id == null) temp_ac_id = getIntent().getStringExtra("ac_id"); // 收藏、消息、我的课程等处以 ac_id 打开
        ppwSelectStu = PPWSelectStu.getInstence(this, temp_ac_id, "", ""); // 老师选学生：有活动才取年级
        order_edu = getIntent().getStringExtra("order_edu");
        order_time = getIntent().getStringExtra("order_time");
        c_type = getIntent().getStringExtra("c_type");
        k_type = getIntent().getStringExtra("k_type");
        auth_type = getIntent().getStringExtra("auth_type");
        // yuyue_edu and yy_time are read only for k_type "2" and "3". send2web(String,int) adds
        // them to its request under the same rule.
        if("2".equals(k_type) || "3".equals(k_type)){
            yuyue_edu = getIntent().getStringExtra("yuyue_edu");
            yy_time = getIntent().getStringExtra("yy_time");
        }
        parent = (RelativeLayout) findViewById(R.id.parent);
        sl_all_view = (ScrollView) findViewById(R.id.sl_all_view);
        tv_backfather = (TextView) findViewById(R.id.tv_backfather);
        tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        tv_score = (TextView) findViewById(R.id.tv_score);

        tv_make_appointment = (TextView) findViewById(R.id.tv_make_appointment);
        tv_cancel_apply = (TextView) findViewById(R.id.tv_cancel_apply);
        llfl_time_shadule = (LLFListView) findViewById(R.id.llfl_time_shadule);
        llfListView_task = (LLFListView) findViewById(R.id.llfListView_task);
        framelayout = (FrameLayout) findViewById(R.id.framelayout);
        tv_baomingNumber = (TextView) findViewById(R.id.tv_baomingNumber);
        tv_shengyuNumber = (TextView) findViewById(R.id.tv_shengyuNumber);
        tv_courseAddress = (TextView) findViewById(R.id.tv_courseAddress);
        tv_organizer = (TextView) findViewById(R.id.tv_organizer);
        tv_organizer_teacher = (TextView) findViewById(R.id.tv_organizer_teacher);
        tv_do_main = (TextView) findViewById(R.id.tv_do_main);
        tv_organiz_type = (TextView) findViewById(R.id.tv_organiz_type);
        ac_summary = (TextView) findViewById(R.id.ac_summary);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_gread = (TextView) findViewById(R.id.tv_gread);
        tv_name = (TextView) findViewById(R.id.tv_name);
        ac_region = (TextView) findViewById(R.id.ac_region);
        tv_time = (TextView) findViewById(R.id.tv_time);
        group_list = (LLFListView) findViewById(R.id.group_list);
        gv_img = (GridView) findViewById(R.id.gv_img);

        tv_select_student = (TextView) findViewById(R.id.tv_select_student);
        tv_to_login = (TextView) findViewById(R.id.tv_to_login);

        // Both panels start hidden. showStudent shows the booking panel only when the signed-in
        // student is already on the list.
        student_date = (LinearLayout) findViewById(R.id.student_date);
        student_date.setVisibility(View.GONE);

        ll_myself = (LinearLayout) findViewById(R.id.ll_myself);
        ll_select_student = (LinearLayout) findViewById(R.id.ll_select_student);
        select_techer = (LinearLayout) findViewById(R.id.select_techer);
        ll_make_appointment = (RelativeLayout) findViewById(R.id.ll_make_appointment);
        ll_make_appointment.setVisibility(View.GONE);



        collapse_value_date = (LinearLayout) findViewById(R.id.collapse_value_date);
        icon_value_date = (ImageView) findViewById(R.id.icon_value_date);
        iv_teach_type=(ImageView) findViewById(R.id.iv_teach_type);

        collapse_value_task = (LinearLayout) findViewById(R.id.collapse_value_task);
        icon_value_task = (ImageView) findViewById(R.id.icon_value_task);

        et_tech = (EditText) findViewById(R.id.et_tech);
        et_tech.setOnClickListener(this);
        add_Result_Image = (ImageView) findViewById(R.id.add_Result_Image);

        add_image_a = (ProcessImageView) findViewById(R.id.add_image_a);
        add_image_b = (ProcessImageView) findViewById(R.id.add_image_b);

        ll_scores_tech = (LinearLayout) findViewById(R.id.ll_scores_tech);

        rb_student_star = (RatingBar) findViewById(R.id.rb_student_star);
        rb_techer_star = (RatingBar) findViewById(R.id.rb_techer_star);
        rb_unit_star = (RatingBar) findViewById(R.id.rb_unit_star);
        et_Companyword = (EditText) findViewById(R.id.et_Companyword);
        gv_img_of_result = (GridView) findViewById(R.id.gv_img_of_result);

        add_Result_Image.setOnClickListener(this);
        item_check_prise = (CheckBox) findViewById(R.id.item_check_prise);
        item_check_collect = (CheckBox) findViewById(R.id.item_check_collect);

        // A CheckBox has already toggled when onClick runs, so isChecked is the new state.
        // Checking sends an insert and unchecking sends a delete. The collect box below works the
        // same way.
        item_check_prise.setOnClickListener(new OnClickListener() {//点赞
            @Override
            public void onClick(View v) {
                sendAcPrise(item_check_prise.isChecked());
            }
        });
        item_check_collect.setOnClickListener(new OnClickListener() {//收藏
            @Override
            public void onClick(View v) {
                sendAcCollect(item_check_collect.isChecked());
            }
        });

        sendInit(temp_ac_id);
    }


    /**
     * Does nothing until the detail has loaded. To uncollect it sends the id returned earlier in
     * this screen, or the detail's col_id when none came back.
     */
    public void sendAcCollect(boolean flag){
        if (ac_json_detail == null) return;
        Map<String, Object> partmers = new HashMap<>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        if(flag) {             //收藏
            String ac_id = ac_json_detail.optString("ac_id");
            String co_id = ac_json_detail.optString("co_id");
            partmers.put("args[ac_id]", ac_id);   //ac_id	int  活动ID
            partmers.put("args[co_id]", co_id);   //	co_id	int  评论ID，评论类型为活动评论时为活动有ID，学生评论时为学生任务ID
            new PostThread(handler, "Collection.insert", ACTIVITY_COLLECTION,partmers);
        }else{                 //取消收藏
            String col_id = ac_json_detail.optString("col_id");//	col_id	int	是	收藏ID，当收藏的时候返回收藏ID，为未收藏的时候就是0
            if(!"-1".equals(tempCOLLECTION)){
                partmers.put("args[col_id]", tempCOLLECTION);    //	col_id	int	是	收藏ID，当收藏的时候返回收藏ID，为未收藏的时候就是0
            }else{
                partmers.put("args[col_id]", col_id);    //	col_id	int	是	收藏ID，当收藏的时候返回收藏ID，为未收藏的时候就是0
            }
            new PostThread(handler, "Collection.delete", ACTIVITY_COLLECTION,partmers);
        }
    }

    /**
     * Works like sendAcCollect with the like id: it sends tempPRISE when the screen already got an
     * id back, and the detail's p_id otherwise.
     */
    public void sendAcPrise(boolean flag){
        if (ac_json_detail == null) return;
        Map<String,Object> partmers = new HashMap<>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());

        if(flag) {     //点赞
            String ac_id = ac_json_detail.optString("ac_id");
            String co_id = ac_json_detail.optString("co_id");
            partmers.put("args[ac_id]", ac_id);   //ac_id	int  活动ID
            partmers.put("args[co_id]", co_id);   //	co_id	int  评论ID，评论类型为活动评论时为活动有ID，学生评论时为学生任务ID
            new PostThread(handler, "Praise.insert", ACTIVITY_PRISE,partmers);
        }else{         //取消点赞
            //	p_id	int	是	点赞ID，当点赞的时候返回点赞ID，为点赞的时候就是0
            String p_id = ac_json_detail.optString("p_id");
            if(!"-1".equals(tempPRISE)){
                partmers.put("args[p_id]", tempPRISE);
            }else{
                partmers.put("args[p_id]", p_id);
            }

            new PostThread(handler, "Praise.delete",ACTIVITY_PRISE,partmers);
        }

    }

    @Override
    protected void init(){
        // Tourists get the login link, and the like and collect boxes are hidden.
        if("1".equals(Appl.getAppIns().getA_type())){

        }
        if(Appl.getAppIns().getIsTourist()){
            tv_to_login.setVisibility(View.VISIBLE);
            item_check_prise.setVisibility(View.GONE);
            item_check_collect.setVisibility(View.GONE);
        }

    }

    /**
     * Always loads the detail for the field temp_ac_id through sendKeShi with flag 0, so the reply
     * lands in handler case 0. It clears groupName before showStudent rebuilds it. Then, by role,
     * it fetches teachers, builds the student picker, or hides the student section.
     */
    public void sendInit(String ac_id) {

        sendKeShi(0, temp_ac_id);
        if (groupName != null) {
            groupName.clear();
        }
        if ("1".equals(Appl.getAppIns().getA_type())) {//学生
            IsStud = false;
            ll_select_student.setVisibility(View.GONE);
            //获取任课老师

            send2web(TECHLIST);

        } else if ("2".equals(Appl.getAppIns().getA_type())) {//老师

            ll_select_student.setVisibility(View.VISIBLE);
            select_techer.setVisibility(View.GONE);
            isEdit = true;
            if(!Appl.getAppIns().getIsTourist()) {
                send2web(REQUEST_GREAD);
            }

        } else {//其他用户无法看到
            IsStud = false;
            ll_select_student.setVisibility(View.GONE);
        }

    }


    /**
     * Builds an Activity.detail request for the given id. args[a_type] is 1 unless auth_type is
     * "99", in which case it becomes 99.
     */
    void send2web(String ac_id,int flag) {

        // 获取活动详情 参数
        Map<String,Object> partmers = new HashMap<String,Object>();
        partmers.put("args[a_type]", 1);
        partmers.put("args[edu_id]", Appl.getAppIns().getEdu_id());
        partmers.put("args[k_id]", ac_id);
        partmers.put("args[k_type]", k_type);
        if("2".equals(k_type) || "3".equals(k_type)){
            partmers.put("args[yuyue_edu]", yuyue_edu);
            partmers.put("args[yy_time]", yy_time);
        };

        if("99".equals(auth_type)){
            partmers.put("args[a_type]", 99);//无身份开放预约
        }
        CustomProgressDialogUtils.showDialog(context);
        new PostThread(handler, "Activity.detail", flag,partmers,true,false);
    }
    /**
     * 获取科室 的班级 hourId
     *
     * @param keshi_id 科室id
     */
    public void sendKeShi(int flag, String keshi_id){
        Map<String,Object> partmers = new HashMap<String,Object>();
        partmers.put("hourId", keshi_id);
        partmers.put("eduId", Appl.getAppIns().getEdu_id());
        partmers.put("teacher", "");
        // type is "2" only when k_type equals this exact text, and "1" otherwise.
        if("送课到校".equals(k_type)) {
            partmers.put("type", "2");
        }else{
            partmers.put("type", "1");
        }
        CustomProgressDialogUtils.showDialog(context);
        new ScientificNewPost(handler, "classhour_detail_list_toapp", flag, partmers);
    }

    /**
     * REQUEST_GREAD builds the student-picker popup on the shared groupName list. Its confirm
     * callback redraws the group chosen through codeResult[0] and books the students with commit.
     * TECHLIST posts School.teacher, and the reply fills the teacher popup.
     */
    void send2web(int flag) {
        if (REQUEST_GREAD == flag) {
            ppwSelectStu.isstu = "1".equals(Appl.getAppIns().getA_type());
            ppwSelectStu.ac_teachtype=ac_teachtype;
            popupWindow = ppwSelectStu.getSelectSudPopupWindow(groupName, inflater,
                    // 在学生选择中确认之后
                    new Do_Confirm_Result() {
                        @Override
                        public void doConfirm(Map<String, JSONObject> studArr) {
                            stuAdapter = new StuAdapter((JSONArray) groupName.get(codeResult[0]).get("list"), codeResult[0]);
                            gv_img.setAdapter(stuAdapter);
                            groupAdapter = new GroupAdapter(groupName);
                            group_list.setAdapter(groupAdapter);
                            commit();
                        }
                    }, codeResult, "2");

            // Runs once per screen. sendInit sets isEdit to true just before it calls this.
            if (isFirst) {
                if (!isEdit) {
                    addGroup(3); //第一次进入时默认创建分组
                }
                isFirst = false;
            }
        }
        if (TECHLIST == flag) {
            Map<String,Object> partmers = new HashMap<String,Object>();
            partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
            partmers.put("args[a_type]", Appl.getAppIns().getA_type());
            partmers.put("args[s_id]", Appl.getAppIns().getS_id());
            new PostThread(handler, "School.teacher", flag, partmers);
        }
    }


    /**
     * Only logs how many teachers there are.
     */
    private void intiPagerTech(JSONArray techerDate) {
        LogUtils.e("JSONArray",""+techerDate.length());
    }

    /**
     * The two collapse headers switch their list between VISIBLE and GONE and swap the arrow icon
     * to match.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void setListeners() {
        tv_backfather.setOnClickListener(this);
        tv_make_appointment.setOnClickListener(this);
        tv_cancel_apply.setOnClickListener(this);
        tv_to_login.setOnClickListener(this);

        collapse_value_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (llfl_time_shadule.getVisibility() == View.VISIBLE) {
                    icon_value_date.setImageResource(R.drawable.update_detail_down);
                    llfl_time_shadule.setVisibility(View.GONE);
                } else {
                    icon_value_date.setImageResource(R.drawable.update_detail_up);
                    llfl_time_shadule.setVisibility(View.VISIBLE);
                }
            }
        });


        tv_courseAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the label prefix to get the bare address. If nothing is left, a toast
                // appears instead of the map.
                String keyword=tv_courseAddress.getText().toString().trim().replace("场地:　","");
                if(keyword != null && !"".equals(keyword)) {
                    Intent intent = new Intent(context, PlaceActivity.class);
                    intent.putExtra("endName", keyword);
                    LogUtils.e("经纬度","精度:"+lat+"维度"+lng);
                    intent.putExtra("o_lat", lat);
                    intent.putExtra("o_lng", lng);
                    startActivity(intent);
                }else{
                    Toast.makeText(context,"暂无具体地址",Toast.LENGTH_LONG).show();
                }
            }
        });

        collapse_value_task.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (llfListView_task.getVisibility() == View.VISIBLE) {
                    icon_value_task.setImageResource(R.drawable.update_detail_down);
                    llfListView_task.setVisibility(View.GONE);
                } else {
                    icon_value_task.setImageResource(R.drawable.update_detail_up);
                    llfListView_task.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Handles clicks for the views registered with this Activity as their listener.
     */
    @Override
    protected void widgetClick(View v) {
        switch (v.getId()){
            case R.id.tv_backfather:
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.tv_cancel_apply:  //报名取消预约
                sendT_cancel();
                break;
            case R.id.tv_to_login:
                // Also closes SearchActivity, so the user leaves both screens.
                AppManager.getAppManager().finishActivity(SearchActivity.class);
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.et_tech:
                if(techPopupWindow!=null){
                techPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.add_image_a:
                if (photoInfo_A != null) {
                    showImage(0);
                }
                break;
            case R.id.add_image_b:
                if (photoInfo_B != null) {
                    showImage(1);
                }
                break;
            case R.id.add_Result_Image:
                fileChooserIntent = new Intent(this, SelectPhotoActivity.class);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    startActivityForResult(fileChooserIntent, REQUEST_CODE_FILE_RESULT);
                } else {
                    ToastUtils.showShort(context, getText(R.string.sdcard_unmonted_hint).toString());
                }
                break;
            // Acts only for a_type "1". While the review form is hidden the click books a place
            // and needs a teacher first; once the form is visible it submits the review.
            case R.id.tv_make_appointment:
                if ("1".equals(Appl.getAppIns().getA_type()) ){
                        if(ll_myself.getVisibility() == View.GONE ) {
                            if(teacher==null){
                                ToastUtils.showShort(context,"请选择教师");
                                break;
                            }
                            commit();
                        }else { // 学生提交点评结果
                            sendMyopnion();
                        }

                }
                break;


        }
    }

    /**
     * Passes the photos through the static Appl.photoDate to ViewPagerActivity. selectIndex is 1
     * only when both slots are filled and B was tapped. If only B exists, B is at index 0.
     */
    public void showImage(int position) {
        List<PhotoInfo> hasList = new ArrayList<>();
        if (photoInfo_A != null) {
            hasList.add(photoInfo_A);
        }
        if (photoInfo_B != null) {
            hasList.add(photoInfo_B);
        }
        Map<String, Object> mapPhoto = new HashMap<>();
        mapPhoto.put("photoList", hasList);
        if (hasList.size() == 2 && position == 1) {
            mapPhoto.put("selectIndex", 1);
        } else {
            mapPhoto.put("selectIndex", 0);
        }
        Appl.photoDate = mapPhoto;
        Intent intent = new Intent(this, ViewPagerActivity.class);
        startActivity(intent);
    }

    /**
     * 取消报名
     */
    void sendT_cancel() {
        // The reply is handled by ACTIVITY_CANCEL, which reloads the screen.
        Map<String,Object> partmers = new HashMap<String,Object>();
        partmers.put("args[ac_id]", temp_ac_id);
        partmers.put("args[a_type]", Appl.getAppIns().getA_type());
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        CustomProgressDialogUtils.showDialog(context);
        new PostThread(handler, "Activity.cancel", ACTIVITY_CANCEL,partmers);
    }


    /**
     * For a_type "2", this collects the ids from every group that are not in currentStudent. With
     * a_ids 3 and 8 in a group and currentStudent "a_id#3#", stu_id is "8". If nothing is new, a
     * toast appears and no request is sent. For a_type "1" it sends the chosen teacher and the
     * user's own id.
     */
    void commit() {

        Map<String,Object> partmers = new HashMap<String,Object>();
        partmers.put("args[ac_id]", temp_ac_id); // 活动id
        if("2".equals(Appl.getAppIns().getA_type())){//老师
            String temp="";
            boolean isExistStud=false;
            if(groupName.size()>0) {
                for (int i = 0; i < groupName.size(); i++) {
                    JSONArray studArr = (JSONArray) groupName.get(i).get("list");
                    System.out.println("groupName===="+groupName.toString());
                    System.out.println("studArr===="+studArr.toString());
                    for (int j = 0; j < studArr.length(); j++) {
                        try {
                            String a_id = ((JSONObject) studArr.get(j)).optString("a_id");
                            if(isNotExzist(a_id)){
                                temp+=a_id+ ",";
                                isExistStud=true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    System.out.println("temp========"+temp);
                }
            }else{
                isExistStud=false;
            }
            if(!isExistStud){
                ToastUtils.showShort(context,"请添加学生");
                return;
            }
            partmers.put("args[teacher_id]", Appl.getAppIns().getAuth_id());
            if(temp !=null && temp.endsWith(",")){
                temp=temp.substring(0,temp.length()-1);
            }
            partmers.put("args[stu_id]", temp);
        }else if("1".equals(Appl.getAppIns().getA_type())){//学生
            // teacher must not be null here. widgetClick checks this before it calls commit.
            partmers.put("args[teacher_id]", teacher.optString("a_id"));
            partmers.put("args[stu_id]", Appl.getAppIns().getAuth_id());
        }
        if(temp_ac_id !=null && !"".equals(temp_ac_id))
            partmers.put("args[ac_id]", temp_ac_id);
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[s_id]", Appl.getAppIns().getS_id());
        LogUtils.e("活动预约提交参数==>>>>",partmers.toString());

        CustomProgressDialogUtils.showDialog(context);

        new PostThread(handler, "Activity.apply", COMMIT,partmers);

    }


    /**
     * 判断是否存在
     * @param a_id
     * @return
     */
    boolean isNotExzist(String a_id) {
        // With a_id "12", the token searched for is "a_id#12#", so "a_id#1#" in currentStudent
        // does not count as a match.
        String e_a_id = "a_id#" + a_id + "#";
        if (currentStudent.contains(e_a_id)) {
            return false;
        }
        return true;
    }




    /**
     * 添加分组 每次添加分组0 都给分组一个默认名称
     */
    void addGroup(int flag) {
        // Adds a group titled one past the current count, for example "2组" when one group exists,
        // increments count, and highlights the last flag.
        CustomProgressDialogUtils.dismissDialog(context);// 关闭加载进度条

        if (!"0".equals("1")) {

            hashMap.put("1", new JSONArray());
            Map<String, Object> map = new HashMap<>();
            map.put("title", (groupName.size() + 1) + "组");
            map.put("status", "" + 1);
            map.put("list", new JSONArray());
            groupName.add(map);
            count++;

            groupAdapter = new GroupAdapter(groupName);
            // A flag is added so the new position exists. Then every flag is cleared and only the
            // last one is set.
            if (tempbg.size() > 0) {
                tempbg.add(false);
            } else {
                tempbg.add(true);
            }

            for (int i = 0; i < tempbg.size(); i++) {
                tempbg.set(i, false);
            }
            tempbg.set(tempbg.size() - 1, true);
            group_list.setAdapter(groupAdapter);
            group_list.bindLinearLayout();
        }
    }


    /**
     * Opens AnswerDetail for one student in the current activity. The caller passes the student's
     * a_id as "as_id".
     */
    private void  lookResult(String as_id,String a_nickname) {
        Intent intent = new Intent(context, AnswerDetail.class);
        intent.putExtra("as_id", as_id);
        intent.putExtra("a_nickname", a_nickname);
        intent.putExtra("ac_id", temp_ac_id);
        startActivity(intent);
    }

    /**
     * 删除学生
     */
    void send2web_delete(int flag,String id) {
        // id is the student's booking record id. The DELETESTUDENT reply reloads the screen.
        Map<String,Object> partmers = new HashMap<String,Object>();
        partmers.put("args[ac_id]", temp_ac_id);
        partmers.put("args[a_type]", Appl.getAppIns().getA_type());
        partmers.put("args[as_id]", id);
        CustomProgressDialogUtils.showDialog(context);
        new PostThread(handler, "ActivityStudent.delete", flag,partmers);
    }

    /**
     * 提交点评参数
     */
    public void sendMyopnion() {

        Map<String,Object> partmers = new HashMap<String,Object>();
        partmers.put("args[ac_id]", temp_ac_id);
        // Ratings are cast to int, so half stars are dropped. The unit and student scores are sent
        // only when above 0.
        int i = (int) rb_techer_star.getRating();
        int unitRating= (int) rb_unit_star.getRating();
        int studentRating= (int) rb_student_star.getRating();

        if(unitRating!=0) {
            partmers.put("args[as_company_scores]", unitRating);
        }
        if(studentRating!=0) {
            partmers.put("args[as_student_scores]", studentRating);
        }
        partmers.put("args[as_assess_company_comment]", et_Companyword.getText().toString().trim());
        partmers.put("args[a_type]", Appl.getAppIns().getA_type());  //a_type号
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[stu_id]", as_id_result);
        if(saveName_A!=null && !"".equals(saveName_A)) {
            partmers.put("args[as_a_ext]", saveName_A);
        }
        if(saveName_B!=null && !"".equals(saveName_B)) {
            partmers.put("args[as_b_ext]", saveName_B);
        }
        // The answer file ids are joined with commas. ["a","b"] becomes "a,b", and an empty list
        // leaves args[answer] out.
        String rf="";
        for (int k = 0; k < saveNameAnswer.size(); k++) {
            rf+= saveNameAnswer.get(k)+",";
        }
        if(rf.length()>0 && rf.endsWith(",")){
            rf=rf.substring(0,rf.lastIndexOf(","));
        }

        if( rf.length()>0) {
            partmers.put("args[answer]", rf);
        }

        // The reply goes to mResultHandler's SENDOPTION case, which closes the screen.
        new PostThread(mResultHandler, "ActivityStudent.insert",SENDOPTION,partmers);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, such as a cancelled picker, is ignored.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_FILE_RESULT:
                    // The picked photos come from Appl's shared list. Each is marked for upload
                    // with the UPLOADRESOURCEFILE_RESULT code, appended to the grid list, and the
                    // grid is reset to resultAdapter, which showStudent or the review reply must
                    // have created.
                    List<PhotoInfo> hasList1 = Appl.getAppIns().getHasList();
                    for (PhotoInfo photoInfo : hasList1) {
                        photoInfo.setNeedUpload(true);
                        photoInfo.setCodeFlag(UPLOADRESOURCEFILE_RESULT);
                    }
                    resultListMyResource.addAll(hasList1);
                    gv_img_of_result.setAdapter(resultAdapter);
                    break;
                case REQUEST_CODE_FILE_RESULT_OUTER: //二次确定学习情况
                    // Takes the first picked photo, which requires a non-empty list. It goes into
                    // slot A or slot B according to isA, its upload starts and its preview shows
                    // at once. The upload reply fills the matching saveName.
                    List<PhotoInfo> hasList2 = Appl.getAppIns().getHasList();

                    if (isA) {
                        photoInfo_A = hasList2.get(0);
                        ImageUpload.upload(mResultHandler, photoInfo_A, REQUEST_CODE_FILE_RESULT_OUTER, photoInfo_A.getPath_absolute(), "file", add_image_a);
                        ImageLoader.getInstance().displayImage(photoInfo_A.getPath_file(), add_image_a);
                    } else {
                        photoInfo_B = hasList2.get(0);
                        ImageUpload.upload(mResultHandler, photoInfo_B, REQUEST_CODE_FILE_RESULT_OUTER, photoInfo_B.getPath_absolute(), "file", add_image_b);
                        ImageLoader.getInstance().displayImage(photoInfo_B.getPath_file(), add_image_b);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the photo picker with the caller's request code, or shows a toast when external
     * storage is not mounted.
     */
    private void selectResultPhoto(int code) {
        fileChooserIntent = new Intent(this, SelectPhotoActivity.class);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            startActivityForResult(fileChooserIntent, code);
        } else {
            ToastUtils.showShort(context, getText(R.string.sdcard_unmonted_hint).toString());
        }
    }




    /**
     * 学生列表
     */
    class StuAdapter extends BaseAdapter {


        /**
         * posit is the index in groupName of the group shown. jsonArray is that group's "list"
         * array.
         */
        int posit;
        JSONArray jsonArray;

        /**
         * Shows the cancel button only when the group has at least one student.
         */
        public StuAdapter(JSONArray jsonArray, int position) {

            this.jsonArray = jsonArray;
            posit = position;
            if (jsonArray == null) {
                this.jsonArray = new JSONArray();
            }
            if (jsonArray.length() <= 0) {
                tv_cancel_apply.setVisibility(View.GONE);
            } else {
                tv_cancel_apply.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            // Adds one cell for the add tile at the end. With 3 students there are 4 cells and
            // index 3 is the tile.
            return jsonArray == null ? 1 : jsonArray.length() + 1;
        }

        public void setJsonArrary(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            if (jsonArray == null) {
                this.jsonArray = new JSONArray();
            }
        }

        @Override
        public JSONObject getItem(int position) {
            // The add tile's index equals the length and gets an empty object, so its name and
            // avatar bind to blank values. An unreadable entry also gives an empty object.
            JSONObject jsonObject;
            try {
                if (position != jsonArray.length()) {
                    jsonObject = jsonArray.getJSONObject(position);
                } else {
                    jsonObject = new JSONObject();
                }
            } catch (JSONException e) {
                jsonObject = new JSONObject();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            // A new ViewHolder is made even for a recycled view, because its listeners capture
            // this position and item. Reusing the old holder would keep the previous student's
            // clicks.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_girdview_select_blue, null);
                holder = new ViewHolder(convertView, position, getItem(position));
            } else {

                holder = new ViewHolder(convertView, position, getItem(position));
            }

            holder.tv_item_title.setText(getItem(position).optString("a_nickname"));
            String url = getItem(position).optString("a_id");
            UniversalImageLoadTool.disPlay( MoreUtils.getAvatar(url),  new RotateImageViewAware(holder.iv_item_img, MoreUtils.getAvatar(url)), R.drawable.image_default_head);//循环加载
            holder.cb_stud_sign.setVisibility(View.GONE);

            // as_status "0" shows the delete icon. Any other status sets isCancel and hides it,
            // and "3" also shows the passed badge.
            String as_status = getItem(position).optString("as_status");
            String sign_status = getItem(position).optString("as_sign_status");//  0:未报名 1:正常 2:请假 3:迟到  7: 待签到 8：未签到（缺时或缺课）
            if ("0".equals(as_status)) { // 0：未确认 ，1：已确认
                holder.iv_delete.setVisibility(View.VISIBLE);
            } else { //已经确认
                isCancel = true;

                if(position!=jsonArray.length()) {
                    if ("2".equals(Appl.getAppIns().getA_type()) && jsonArray.length() <= 0) {//老师
                        tv_cancel_apply.setVisibility(View.GONE);
                    }
                }


                holder.iv_delete.setVisibility(View.GONE);
            }
            // as_status 3 审核通过
            if (as_status != null) {
                if ("3".equals(as_status)) {
                    holder.image_is_passed.setVisibility(View.VISIBLE);
                    holder.image_is_passed.setImageDrawable(getResources().getDrawable(R.drawable.image_stutas_task_passed));
                }

            }

            return convertView;
        }


        /**
         * Stores the flag and asks the grid to redraw.
         */
        public void showDeleteDate(boolean value) {
            isDelete = value;
            notifyDataSetChanged();
        }

        @SuppressLint("ResourceAsColor")
        class ViewHolder {
            ImageView iv_item_img,
                    iv_delete,
                    add_image,
                    image_is_passed;
            TextView tv_item_title;
            CheckBox cb_stud_sign;
            LinearLayout id_nomail;

            public ViewHolder(View view, final int position,
                              final JSONObject jsonObject) {


                iv_item_img = (ImageView) view.findViewById(R.id.iv_item_img);
                add_image = (ImageView) view.findViewById(R.id.add_image);
                image_is_passed = (ImageView) view.findViewById(R.id.image_is_passed);
                iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
                cb_stud_sign = (CheckBox) view.findViewById(R.id.cb_stud_sign);
                id_nomail = (LinearLayout) view.findViewById(R.id.id_nomail);

                // Removes this student's booking by its as_id. The reply reloads the whole screen.
                iv_delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        String as_id = jsonObject.optString("as_id");

                        send2web_delete(DELETESTUDENT,as_id);
                    }
                });
                id_nomail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping a student whose status is not "0" opens that student's answer
                        // page.
                        String as_status = jsonObject.optString("as_status");
                        if((!"0".equals(as_status))  ){

                            String as_id = jsonObject.optString("a_id");
                            String a_nickname = jsonObject.optString("a_nickname");

                            lookResult(as_id, a_nickname);
                        }




                    }
                });

                if (position == jsonArray.length()) { //最后一个加号
                    add_image.setOnClickListener(new OnClickListener() { //老师选中弹多选

                        @Override
                        public void onClick(View v) {

                            if (popupWindow != null) {
                                // Records the group being edited for the popup, then fills
                                // currentStudent with that group's current ids, so commit later
                                // sends only the students added in the picker.
                                codeResult[0] = posit;
                                ppwSelectStu.index=posit;
                                JSONArray currentArray  = (JSONArray) groupName.get(posit).get("list");
                                currentStudent = "";
                                for(int i = 0;i < currentArray.length();i++){
                                    JSONObject object = currentArray.optJSONObject(i);
                                    currentStudent += "a_id#" + object.optString("a_id")  + "#";
                                }
                                ppwSelectStu.notifi((JSONArray) groupName.get(posit).get("list"));

                                popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                            }

                        }
                    });

                    add_image.setVisibility(View.VISIBLE);
                    id_nomail.setVisibility(View.GONE);


                } else {
                    id_nomail.setVisibility(View.VISIBLE);
                    add_image.setVisibility(View.GONE);
                }

                view.setTag(this);
            }
        }
    }


    /**
     * 分组列表
     */
    private class GroupAdapter extends BaseAdapter {

        /**
         * Points at the list passed in, which is the screen's groupName, so new groups appear when
         * the adapter is rebuilt.
         */
        List<Map<String, Object>> groupName;

        public GroupAdapter(List<Map<String, Object>> groupName) {
            this.groupName = groupName;
        }

        @Override
        public int getCount() {
            return groupName.size();
        }

        @Override
        public Map<String, Object> getItem(int position) {
            return groupName.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(
                        R.layout.item_group, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final int[] temp = {position};

            // The label is the title followed by the size of the list in brackets, for example
            // "1组(3)".
            String txt = getItem(position).get("title").toString() + "("
                    + ((JSONArray) getItem(position).get("list")).length() + ")";

            holder.rb_select_task.setText(txt);

            //						更改显示布局
            if (tempbg.get(temp[0])) {
                holder.ll_item.setBackgroundColor(getResources().getColor(R.color.red_d8));
                holder.rb_select_task.setTextColor(getResources().getColor(R.color.white));
                holder.tv_person_num.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.ll_item.setBackgroundColor(getResources().getColor(R.color.gray_cc));
                holder.rb_select_task.setTextColor(getResources().getColor(R.color.black_22));
                holder.tv_person_num.setTextColor(getResources().getColor(R.color.black_22));
            }

            // Selecting a group moves the highlight, shows that group's students and rebuilds
            // GroupAdapter so the colours redraw.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBG(temp[0]);
                    ActivityDetail.currentIndex = temp[0];
                    stuAdapter = new StuAdapter(getItem(temp[0]).get("list") == null ? null : (JSONArray) getItem(temp[0]).get("list"), temp[0]);
                    gv_img.setAdapter(stuAdapter);
                    groupAdapter = new GroupAdapter(groupName);
                    group_list.setAdapter(groupAdapter);
                }
            });


            return convertView;
        }

        /**
         * Clears every flag and sets one. index must be below tempbg.size().
         */
        public void setBG(int index) { //更改选中分组的背景
            for (int i = 0; i < tempbg.size(); i++) {
                tempbg.set(i, false);
            }
            tempbg.set(index, true);
        }

        class ViewHolder {
            TextView rb_select_task,
                    tv_person_num;
            LinearLayout ll_item;

            public ViewHolder(View view) {

                rb_select_task = (TextView) view.findViewById(R.id.rb_select_task);
                tv_person_num = (TextView) view.findViewById(R.id.tv_person_num);
                ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
                view.setTag(this);
            }
        }
    }

    /**
     * 活动 时间节点
     */
    private class TimeLLAdapter extends BaseAdapter {

        private JSONArray others;
        /**
         * One selection flag per time slot. currentTimeIndex must be below the slot count when the
         * adapter is built, because its flag is set at once.
         */
        private ArrayList<Boolean> techStatus = new ArrayList<>();

        public TimeLLAdapter(JSONArray others) {
            this.others = others;
            for (int i = 0; i < others.length(); i++) {
                techStatus.add(false);
            }
            if (techStatus.size() > 0) {
                techStatus.set(currentTimeIndex, true);
            }
        }

        @Override
        public int getCount() {
            return others.length();
        }

        /**
         * Clears every flag, selects one, and sets temp_ac_id to that slot's ac_id, or to "" when
         * deselecting. The list is then rebound to redraw.
         */
        public void setChecked(int position, boolean status) {

            if (techStatus.size() > 0) {
                for (int i = 0; i < techStatus.size(); i++) {
                    techStatus.set(i, false);
                }
                currentTimeIndex = position;
                techStatus.set(position, status);

                if (status) {//选中
                    techObj = getItem(position);
                    temp_ac_id = techObj.optString("ac_id");
                } else {
                    techObj = null;
                    temp_ac_id = "";
                }
            }
            llfl_time_shadule.bindLinearLayout();
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject object = null;
            try {
                object = (JSONObject) others.get(position);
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
            if (convertView == null) {
                convertView = ActivityDetail.this.context.getLayoutInflater().inflate(
                        R.layout.item_activity_time, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final int[] p = {position};

            JSONObject timeDate = getItem(position);

            // ac_start_time is in seconds, and adding "000" turns it into milliseconds, so "1000"
            // becomes 1000000. The end hour is the start plus 2×3600×1000 = 7200000 ms, so a slot
            // starting at 09 reads "09~11:00".
            String datetime = DateUtil.getDateTime1(Long.parseLong(timeDate.optString("ac_start_time")+"000"));
            String HH = DateUtil.getDateTimeHH(Long.parseLong(timeDate.optString("ac_start_time")+"000"));
            // 结束时间按开始后两小时计算
            String endHH = DateUtil.getDateTimeHH(Long.parseLong(timeDate.optString("ac_start_time")+"000")+ 1000 * 3600 * 2);
            holder.tv_time.setText(HH+"~"+endHH+":00");
            holder.tv_time_date.setText(datetime);
            // Shows the booked count over the limit, for example "人数:12/30".
            holder.tv_person_limit.setText("人数:"+timeDate.optString("ac_choosed_peoples")+"/"+timeDate.optString("ac_peoples"));

            if (techStatus.get(position)) {
                holder.cb_stud_sign.setChecked(true);
                holder.tv_time.setTextColor(blue_1A);
                holder.tv_time_date.setTextColor(blue_1A);
                holder.tv_person_limit.setTextColor(blue_1A);
                holder.rl_bg.setBackgroundDrawable(ActivityDetail.this.getResources().getDrawable(R.drawable.box_blue));
            } else {
                holder.cb_stud_sign.setChecked(false);
                holder.tv_time.setTextColor(gray_65);
                holder.tv_time_date.setTextColor(gray_65);
                holder.tv_person_limit.setTextColor(gray_65);
                holder.rl_bg.setBackgroundDrawable(ActivityDetail.this.getResources().getDrawable(R.drawable.box_grey));
            }

            // The box is also checked when this slot's ac_id equals the current temp_ac_id.
            String ac_id = getItem(position).optString("ac_id");
            if(temp_ac_id.equals(ac_id)) {
                holder.cb_stud_sign.setChecked(true);
            }

            final ViewHolder[] vh = {holder};
            final Object[] obj = {getItem(position)};

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both branches select the slot and set temp_ac_id. sendInit then reloads the
                    // screen for that slot.
                    if (vh[0].cb_stud_sign.isChecked()) {
                        vh[0].cb_stud_sign.setChecked(true);

                        setChecked(p[0], true);
                    } else {
                        vh[0].cb_stud_sign.setChecked(true);
                        setChecked(p[0], true);
                        temp_ac_id = ((JSONObject)obj[0]).optString("ac_id");
                    }
                    sendInit(temp_ac_id); //切换节点
                }
            });
            return convertView;
        }

        /**
         * Field initializers resolve these colours once, when the adapter is built.
         */
        int gray_65 = getResources().getColor(R.color.gray_65);
        int blue_1A = getResources().getColor(R.color.blue_1A);

        class ViewHolder {
            RelativeLayout rl_bg;
            TextView tv_time_date,
                    tv_time,
                    tv_person_limit;

            CheckBox cb_stud_sign;

            public ViewHolder(View view) {

                rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
                tv_time_date = (TextView) view.findViewById(R.id.tv_time_date);
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                cb_stud_sign = (CheckBox) view.findViewById(R.id.cb_stud_sign);
                tv_person_limit = (TextView) view.findViewById(R.id.tv_person_limit);
                view.setTag(this);

            }
        }
    }

    /**
     * The slot last selected in TimeLLAdapter, or null after deselecting.
     */
    JSONObject techObj;


}
