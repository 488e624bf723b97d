package com.brivitro.object.viewutils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitro.localphotodemo.SelectPhotoActivity;
import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.ThumbnailsUtil;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.ViewPagerActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.ImageUpload;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生学习成果   老师查看
 */
public class PPWStudentResultByT {
    /**
     * Label views whose text is chosen in getStudentPopupWindow from the account's A_type value.
     */
    TextView tv_mine_socre;
    TextView tv_tech_socre;
    PopupWindow popupWindow;
    private View view;
    LinearLayout ll_total;
    LinearLayout ll_scores_student;
    LinearLayout ll_scores_tech;
    private ScrollView sv_resouce;
    private GridView gv_img;
    /**
     * Message code for the server reply to the order-detail request; handled by the STUDENT_DETAIL
     * branch of the handler.
     */
    private final int STUDENT_DETAIL = 1;
    ImageView add_image;
    /**
     * 上传成果文件
     */
    public static final int UPLOAD_RESULT_FILE_HELP = 500;
    /**
     * 提交评价
     */
    private final int SEND_OPTION = 300;
    /**
     * Taken from the inflater's context in getStudentPopupWindow; null until that method has run.
     */
    public Context context;
    private LayoutInflater inflater;
    /**
     * Photos shown in the grid, filled from server files and from addAllPhoto; the same list
     * object is handed to each ResultAdapter, so adapter removals change it too.
     */
    private List<PhotoInfo> resultListHelp = new ArrayList<PhotoInfo>();
    /**
     * File ids sent as args[rf_id] on submit, filled from server files and from upload replies;
     * because photos and ids are added on different paths, its length can differ from
     * resultListHelp.
     */
    private ArrayList<String> saveNameResultHelp = new ArrayList<String>();
    private ResultAdapter resultAdapter;
    private Handler mhandler;
    Do_Confirm_Do doConfirm;
    /************************************ 学生意见 ********************************************/
    RadioGroup radiogroup_status;
    RatingBar rb_techer_star;
    RatingBar rb_student_star;
    TextView tv_od_my_comment;
    RelativeLayout ll_make_appointment;
    TextView tv_title;
    TextView tv_ok;
    private LinearLayout order_status;
    private EditText et_course_statu;
    RadioButton rb_is_passed;
    RadioButton rb_is_nopassed;
    /**
     * Message code used when there is no od_id and the passed-in student JSON is shown without a
     * server request.
     */
    private final int OL_ID = 10;
    /**
     * Set only on the local (OL_ID) path; holds every passed-in file, which the handler filters
     * down to the student's rf_id.
     */
    private JSONArray resourceFileWang;
    /**
     * Order type passed by the caller; "1" and "2" decide, together with the teacher type, whether
     * rating and pass/fail editing are enabled.
     */
    String o_type;
    private String[] grade_lists;
    private String od_years;
    /**
     * When non-empty and o_type is "2", every editing control is locked in both setup and the
     * detail reply.
     */
    private String no;
    /**
     * Request code for the photo picker; the picker result is delivered to the activity held in
     * CreateActivty.context, not to this object.
     */
    private static final int REQUEST_CODE_FILE_ANSWER_HELP = 1000;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this object, and all view updates below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message this handler accepts carries a JSON string in obj, whether from
            // RequestThread, the local OL_ID path or an upload reply.
            String strJson = (String) msg.obj;
            // Any message is dropped when CheckJsonDate.checkJson returns true for its payload.
            if (CheckJsonDate.checkJson(context, strJson)) return;
            switch (msg.what) {
                // Local path: the student JSON came from the caller rather than the server, so the
                // result is always shown read-only.
                case OL_ID:
                    try {
                        JSONObject student = new JSONObject(strJson);
                        int states = msg.arg1;
                        // A missing or non-numeric od_scores makes parseInt throw; the value stays
                        // 0 and the teacher rating bar keeps whatever rating it had.
                        int techer_star = 0;
                        try {
                            techer_star = Integer.parseInt(student.optString("od_scores"));
                        } catch (Exception e) {
                        }
                        if (techer_star != 0) {
                            rb_techer_star.setRating(techer_star);
                        }
                        int as_my_scores = 0;
                        try {
                            as_my_scores = Integer.parseInt(student.optString("od_my_scores"));
                        } catch (Exception e) {
                        }
                        // Unlike the teacher rating, the self rating is always written, so an
                        // unparsable od_my_scores shows as 0 stars.
                        rb_student_star.setRating(as_my_scores);
                        String od_my_comment = student.optString("od_my_comment");
                        // Only the exact strings "6" and "7" pick the pass or fail text; any other
                        // value, including an empty one, shows the not-yet-handled text.
                        if ("6".equals(student.optString("od_complete_status"))) {
                            et_course_statu.setText(context.getText(R.string.tech_oprate_pass));
                        } else if ("7".equals(student.optString("od_complete_status"))) {
                            et_course_statu.setText(context.getText(R.string.tech_oprate_no));
                        } else {
                            et_course_statu.setText(context.getText(R.string.tech_no_oprate_by_manager));
                        }
                        if (!TextUtils.isEmpty(od_my_comment)) {
                            tv_od_my_comment.setText("" + od_my_comment);
                        }
                        // Account type "2" first gets the add button, radio group and an editable
                        // teacher rating; the lines below then override most of this.
                        if ("2".equals(Appl.getAppIns().getA_type())) {
                            add_image.setVisibility(View.VISIBLE);
                            radiogroup_status.setVisibility(View.VISIBLE);
                            rb_techer_star.setIsIndicator(false);
                        } else {
                            radiogroup_status.setVisibility(View.GONE);
                            add_image.setVisibility(View.GONE);
                            rb_techer_star.setIsIndicator(true);
                            rb_techer_star.setEnabled(false);
                        }
                        // The radio group is finally shown only when the student left a non-empty
                        // comment.
                        if (od_my_comment != null && !od_my_comment.equalsIgnoreCase("")) {
                            radiogroup_status.setVisibility(View.VISIBLE);
                        } else {
                            radiogroup_status.setVisibility(View.GONE);
                        }
                        // From here the popup is forced read-only: the submit area and add button
                        // are hidden and every rating and radio control is disabled and unchecked,
                        // whatever the role checks above set.
                        ll_make_appointment.setVisibility(View.GONE);
                        add_image.setVisibility(View.GONE);
                        rb_student_star.setEnabled(false);
                        rb_techer_star.setEnabled(false);
                        rb_is_passed.setEnabled(false);
                        rb_is_nopassed.setEnabled(false);
                        rb_is_passed.setChecked(false);
                        rb_is_nopassed.setChecked(false);
                        // Status "6" shows the completion status row and hides the radio group,
                        // even when a comment exists.
                        if ("6".equals(student.optString("od_complete_status"))) {
                            order_status.setVisibility(View.VISIBLE);
                            radiogroup_status.setVisibility(View.GONE);
                        }
                        // 从传入的资料中挑出属于该学生的文件
                        JSONArray resourceFile = new JSONArray();
                        // Keeps only entries whose rf_id equals the student's rf_id; for student
                        // rf_id "12" and entries "12" and "13", only the first is kept. A null
                        // array yields an empty grid.
                        if (resourceFileWang != null) {
                            for (int i = 0; i < resourceFileWang.length(); i++) {
                                JSONObject object = (JSONObject) resourceFileWang.opt(i);
                                String rf_ids = student.optString("rf_id");
                                String rf_id = object.optString("rf_id");
                                if (rf_ids.equals(rf_id)) {
                                    resourceFile.put(object);
                                }
                            }
                        }
                        // Both lists are cleared before refilling so a repeated message does not
                        // duplicate files.
                        resultListHelp.clear();
                        saveNameResultHelp.clear();
                        for (int k = 0; k < resourceFile.length(); k++) {
                            JSONObject object2 = null;
                            try {
                                object2 = resourceFile.getJSONObject(k);
                            } catch (JSONException e) {
                                LogUtils.e("PopouStudentResult", "文件错误");
                                continue;
                            }
                            PhotoInfo photoInfo = new PhotoInfo();
                            String rt_id = object2.optString("rt_id");
                            String rf_id = object2.optString("rf_id");
                            String rf_created = object2.optString("rf_created");
                            String rf_savename = object2.optString("rf_savename");
                            String rf_transform = object2.optString("rf_transform_status");
                            // Each file's display path is built by MoreUtilsC.getSourcePath from
                            // its transform status, rt_id, creation value and saved name; rf_id
                            // becomes the photo's save name and is also queued for submission.
                            String path = MoreUtilsC.getSourcePath(rf_transform, rt_id, rf_created, rf_savename);
                            photoInfo.setPath_absolute(path);
                            photoInfo.setPath_file(path);
                            photoInfo.setSaveName(rf_id);
                            resultListHelp.add(photoInfo);
                            saveNameResultHelp.add(rf_id);
                        }
                        // A new adapter is built over the shared lists instead of notifying the
                        // old one.
                        resultAdapter = new ResultAdapter(resultListHelp, inflater, saveNameResultHelp, mhandler);
                        gv_img.setAdapter(resultAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Server path: the reply to OrderDetail.teacherDetailSociety is a fuller student
                // record that includes its own resourceFile object.
                case STUDENT_DETAIL:
                    try {
                        JSONObject student = new JSONObject(strJson);
                        int states = msg.arg1;
                        //2.设置评星
                        int techer_star = 0;
                        try {
                            techer_star = Integer.parseInt(student.optString("od_scores"));
                        } catch (Exception e) {
                        }
                        if (techer_star != 0) {
                            rb_techer_star.setRating(techer_star);
                        }
                        int as_my_scores = 0;
                        try {
                            as_my_scores = Integer.parseInt(student.optString("od_my_scores"));
                        } catch (Exception e) {
                        }
                        rb_student_star.setRating(as_my_scores);
                        // Status "6" ticks the pass radio, "7" ticks the fail radio, and anything
                        // else leaves both unticked, so a resubmission defaults to status code 10
                        // unless the user picks one.
                        if ("6".equals(student.optString("od_complete_status"))) {
                            radiogroup_status.setVisibility(View.GONE);
                            rb_is_passed.setChecked(true);
                            rb_is_nopassed.setChecked(false);
                            et_course_statu.setText(context.getText(R.string.tech_oprate_pass));
                            // For an already passed result, moving the teacher rating switches the
                            // submit label to the re-evaluate text.
                            rb_techer_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                                @Override
                                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                    tv_ok.setText("重新评价");
                                }
                            });
                        } else if ("7".equals(student.optString("od_complete_status"))) {
                            rb_is_passed.setChecked(false);
                            rb_is_nopassed.setChecked(true);
                            et_course_statu.setText(context.getText(R.string.tech_oprate_no));
                        } else {
                            rb_is_passed.setChecked(false);
                            rb_is_nopassed.setChecked(false);
                            et_course_statu.setText(context.getText(R.string.tech_no_oprate_by_manager));
                        }
                        //3.设置评语
                        String od_my_comment = student.optString("od_my_comment");
                        if (!TextUtils.isEmpty(od_my_comment)) {
                            tv_od_my_comment.setText("" + od_my_comment);
                        }
                        // Same account-type step as the local path; later steps override the
                        // visibility and enabled states set here.
                        if ("2".equals(Appl.getAppIns().getA_type())) {

                            add_image.setVisibility(View.VISIBLE);
                            radiogroup_status.setVisibility(View.VISIBLE);
                            rb_techer_star.setIsIndicator(false);
                        } else {
                            radiogroup_status.setVisibility(View.GONE);
                            add_image.setVisibility(View.GONE);
                            rb_techer_star.setIsIndicator(true);
                            rb_techer_star.setEnabled(false);
                        }
                        // As on the local path, the radio group is shown only when a student
                        // comment exists, before the role checks below can hide it again.
                        if (od_my_comment != null && !od_my_comment.equalsIgnoreCase("")) {
                            radiogroup_status.setVisibility(View.VISIBLE);
                        } else {
                            radiogroup_status.setVisibility(View.GONE);
                        }
                        // Teacher type "1" with order type "1", or teacher type "0" with order
                        // type "2", enables the teacher rating and both pass/fail radios.
                        if ("1".equalsIgnoreCase(Appl.getAppIns().getTeacher_type()) && "1".equalsIgnoreCase(o_type)) {
                            ll_make_appointment.setVisibility(View.VISIBLE);
                            add_image.setVisibility(View.VISIBLE);
                            rb_student_star.setEnabled(false);
                            rb_techer_star.setEnabled(true);

                            rb_is_passed.setEnabled(true);
                            rb_is_nopassed.setEnabled(true);
                        } else if ("0".equalsIgnoreCase(Appl.getAppIns().getTeacher_type()) && "2".equalsIgnoreCase(o_type)) {
                            ll_make_appointment.setVisibility(View.VISIBLE);
                            add_image.setVisibility(View.VISIBLE);
                            rb_student_star.setEnabled(false);
                            rb_techer_star.setEnabled(true);

                            rb_is_passed.setEnabled(true);
                            rb_is_nopassed.setEnabled(true);
                        } else {
                            // For any other combination the submit area stays visible and the
                            // teacher rating stays editable, but pass/fail cannot be changed.
                            ll_make_appointment.setVisibility(View.VISIBLE);
                            add_image.setVisibility(View.VISIBLE);
                            rb_student_star.setEnabled(false);
                            rb_techer_star.setEnabled(true);
                            rb_is_passed.setEnabled(false);
                            rb_is_nopassed.setEnabled(false);
                        }
                        // A non-empty no with order type "2" overrides the role checks and locks
                        // everything.
                        if (!TextUtils.isEmpty(no) && "2".equalsIgnoreCase(o_type)) {
                            ll_make_appointment.setVisibility(View.GONE);
                            add_image.setVisibility(View.GONE);
                            rb_student_star.setEnabled(false);
                            rb_techer_star.setEnabled(false);
                            rb_is_passed.setEnabled(false);
                            rb_is_nopassed.setEnabled(false);
                        }


                        // For managers the submit area and radio group are hidden and the status
                        // row is shown; everyone else loses the status row.
                        if (MoreUtilsC.isManager()) {
                            ll_make_appointment.setVisibility(View.GONE);
                            radiogroup_status.setVisibility(View.GONE);
                            order_status.setVisibility(View.VISIBLE);
                        } else {
                            order_status.setVisibility(View.GONE);
                        }
                        // Applied last so a passed result always shows its status row and never
                        // the radio group, whatever the checks above decided.
                        if ("6".equals(student.optString("od_complete_status"))) {
                            order_status.setVisibility(View.VISIBLE);
                            radiogroup_status.setVisibility(View.GONE);
                        }
                        //5.设置过程资料
                        JSONArray resourceFile = CheckJsonDate.getJsonArrary(student.getJSONObject("resourceFile"));
                        // If the reply has no resourceFile object, getJSONObject throws before
                        // this point, the outer catch logs it, and the grid keeps its previous
                        // contents.
                        resultListHelp.clear();
                        saveNameResultHelp.clear();
                        for (int k = 0; k < resourceFile.length(); k++) {
                            JSONObject object2 = null;
                            try {
                                object2 = resourceFile.getJSONObject(k);
                            } catch (JSONException e) {
                                LogUtils.e("PopouStudentResult", "文件错误");
                                continue;
                            }
                            PhotoInfo photoInfo = new PhotoInfo();
                            String rt_id = object2.optString("rt_id");
                            String rf_id = object2.optString("rf_id");
                            String rf_created = object2.optString("rf_created");
                            String rf_savename = object2.optString("rf_savename");
                            String rf_transform = object2.optString("rf_transform_status");
                            String path = MoreUtilsC.getSourcePath(rf_transform, rt_id, rf_created, rf_savename);
                            photoInfo.setPath_absolute(path);
                            photoInfo.setPath_file(path);
                            photoInfo.setSaveName(rf_id);
                            resultListHelp.add(photoInfo);
                            saveNameResultHelp.add(rf_id);
                        }
                        resultAdapter = new ResultAdapter(resultListHelp, inflater, saveNameResultHelp, mhandler);
                        gv_img.setAdapter(resultAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to a single file upload started from the adapter: the returned savename is
                // added to the ids sent on submit and the grid is rebuilt.
                case UPLOAD_RESULT_FILE_HELP:
                    JSONObject resulthelp = null;
                    try {
                        resulthelp = new JSONObject(strJson);
                        // Only the id list grows here; the photo was already added to
                        // resultListHelp through addAllPhoto.
                        saveNameResultHelp.add(resulthelp.optString("savename"));
                        notifyDate();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;


                default:
                    break;
            }
        }
    };


    /**
     * Instances come only from getinstence; the constructor runs the field initialiser that
     * creates the handler.
     */
    private PPWStudentResultByT() {
    }

    /**
     * Returns a new object on every call, not a shared instance, so each popup has its own lists
     * and handler.
     */
    public static PPWStudentResultByT getinstence() {
        return new PPWStudentResultByT();

    }


    /**
     * Appends photos, for example ones chosen in the picker, and rebuilds the grid; the adapter
     * starts uploads for items marked as needing one when they are first drawn.
     */
    public void addAllPhoto(List<PhotoInfo> hasListResultHelp) {
        resultListHelp.addAll(hasListResultHelp);
        notifyDate();
    }

    /**
     * Rebuilds the adapter over the shared lists; when called before getStudentPopupWindow has
     * bound the grid, only the adapter is replaced.
     */
    public void notifyDate() {
        resultAdapter = new ResultAdapter(resultListHelp, inflater, saveNameResultHelp, mhandler);
        // gv_img is null until the popup has been inflated.
        if (gv_img != null)
            gv_img.setAdapter(resultAdapter);
    }

    /**
     * 显示学生的过程资料和成果，老师评星以及提交
     */
    public PopupWindow getStudentPopupWindow(LayoutInflater inflater, Do_Confirm_Do doConfirm, JSONObject student, JSONArray resourceFile, String o_type, String no) {

        // The popup fills the parent in both directions and is focusable; outside touches are
        // switched off, so closing is done by tapping the root view or by a successful submit.
        view = inflater.inflate(R.layout.popup_student_result, null, true);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        this.context = inflater.getContext();
        // The adapter receives this handler, so upload replies from its items arrive in the
        // UPLOAD_RESULT_FILE_HELP branch when they use that code.
        this.mhandler = handler;
        this.no = no;

        this.inflater = inflater;
        this.doConfirm = doConfirm;
        this.o_type = o_type;
        // Clearing here lets a caller reuse the same object for another student without showing
        // the previous student's files.
        resultListHelp.clear();
        saveNameResultHelp.clear();

        sv_resouce = (ScrollView) view.findViewById(R.id.sv_resouce);
        gv_img = (GridView) view.findViewById(R.id.gv_img);
        ll_make_appointment = (RelativeLayout) view.findViewById(R.id.ll_make_appointment);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        add_image = (ImageView) view.findViewById(R.id.add_image);
        ll_total = (LinearLayout) view.findViewById(R.id.ll_total);
        ll_scores_tech = (LinearLayout) view.findViewById(R.id.ll_scores_tech);
        ll_scores_student = (LinearLayout) view.findViewById(R.id.ll_scores_student);

        radiogroup_status = (RadioGroup) view.findViewById(R.id.radiogroup_status);
        rb_is_passed = (RadioButton) view.findViewById(R.id.rb_is_passed);
        rb_is_nopassed = (RadioButton) view.findViewById(R.id.rb_is_nopassed);
        rb_techer_star = (RatingBar) view.findViewById(R.id.rb_techer_star);
        rb_student_star = (RatingBar) view.findViewById(R.id.rb_student_star);

        tv_mine_socre = (TextView) view.findViewById(R.id.tv_mine_socre);
        tv_tech_socre = (TextView) view.findViewById(R.id.tv_tech_socre);

        tv_od_my_comment = (TextView) view.findViewById(R.id.od_my_comment);
        order_status = (LinearLayout) view.findViewById(R.id.order_status);
        et_course_statu = (EditText) view.findViewById(R.id.et_course_statu);

        // Starts hidden; the handler decides later whether to show it.
        radiogroup_status.setVisibility(View.GONE);
        // Account types "2", "1" and "12" each get their own pair of rating labels; any other
        // value keeps the layout's text.
        if ("2".equals(Appl.getAppIns().getA_type())) {
            tv_tech_socre.setText("评分:");
            tv_mine_socre.setText("自评:");
        }
        if ("1".equals(Appl.getAppIns().getA_type())) {
            tv_tech_socre.setText("教师:");
            tv_mine_socre.setText("评分:");
        }
        if ("12".equals(Appl.getAppIns().getA_type())) {
            tv_tech_socre.setText("教师:");
            tv_mine_socre.setText("自评:");
        }
        // Order type "2" hides the submit area when MoreUtilsC.isMaAndNoSocietys() is true and
        // shows it otherwise; later steps can change this again.
        if ("2".equalsIgnoreCase(o_type)) {
            if (MoreUtilsC.isMaAndNoSocietys()) {
                ll_make_appointment.setVisibility(View.GONE);
            } else {
                ll_make_appointment.setVisibility(View.VISIBLE);
            }
        }
        // Request arguments: the order id plus the account id and sort, then a type of "2" for
        // teacher type "0" or "1" for teacher type "1"; a manager sends a_type "12" and no type at
        // all.
        Map<String, Object> partmers = new HashMap<String, Object>();
        String od_id = student.optString("od_id");
        partmers.put("args[od_id]", student.optString("od_id"));
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());

        String class_teacher = Appl.getAppIns().getTeacher_type();
        if ("0".equalsIgnoreCase(class_teacher)) {//社团老师
            partmers.put("args[type]", "2");
        } else if ("1".equalsIgnoreCase(class_teacher)) {//课程老师
            partmers.put("args[type]", "1");
        }
        if (MoreUtilsC.isManager()) {
            partmers.put("args[a_type]", "12");
            partmers.remove("args[type]");
        }
        // 有订单号时向服务器请求详情，否则直接使用传入的数据
        if (!TextUtils.isEmpty(od_id)) {
            // With an order id the detail is fetched in the background, and its reply reaches the
            // handler as STUDENT_DETAIL.
            new RequestThread(handler, "OrderDetail.teacherDetailSociety", STUDENT_DETAIL, partmers);
        } else {
            // Without an order id the caller's data is used; the file array is stored first
            // because the handler reads it when the queued message runs.
            resourceFileWang = resourceFile;
            Message message = new Message();
            message.what = OL_ID;
            message.arg1 = 200;
            message.obj = student.toString();
            // sendMessage only queues the message, so when called on the handler's own thread the
            // handler runs after this method returns and its settings win over those made below.
            handler.sendMessage(message);
        }


        // First role check: only the two matching teacher/order-type pairs can edit; every other
        // case locks the popup until the handler runs.
        boolean class_teachers = "1".equalsIgnoreCase(Appl.getAppIns().getTeacher_type());
        if (class_teachers && "1".equalsIgnoreCase(o_type)) {
            ll_make_appointment.setVisibility(View.VISIBLE);
            add_image.setVisibility(View.VISIBLE);
            rb_student_star.setEnabled(false);
            rb_techer_star.setEnabled(true);
            rb_is_passed.setEnabled(true);
            rb_is_nopassed.setEnabled(true);
        } else if ("0".equalsIgnoreCase(Appl.getAppIns().getTeacher_type()) && "2".equalsIgnoreCase(o_type)) {
            ll_make_appointment.setVisibility(View.VISIBLE);
            add_image.setVisibility(View.VISIBLE);
            rb_student_star.setEnabled(false);
            rb_techer_star.setEnabled(true);
            rb_is_passed.setEnabled(true);
            rb_is_nopassed.setEnabled(true);
        } else {
            ll_make_appointment.setVisibility(View.GONE);
            add_image.setVisibility(View.GONE);
            rb_student_star.setEnabled(false);
            rb_techer_star.setEnabled(false);
            rb_is_passed.setEnabled(false);
            rb_is_nopassed.setEnabled(false);
        }

        // Tapping the outer layout leaves delete mode by hiding every delete icon in the grid.
        ll_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultAdapter != null) {
                    resultAdapter.isShowDelete(false);
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });

        // Only account type "2" gets a working add button, which opens the photo picker, and an
        // editable teacher rating.
        if ("2".equals(Appl.getAppIns().getA_type())) {
            add_image.setVisibility(View.VISIBLE);
            add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAnwser();
                }
            });
            rb_techer_star.setIsIndicator(false);
        } else {
            radiogroup_status.setVisibility(View.GONE);
            add_image.setVisibility(View.GONE);
            rb_techer_star.setIsIndicator(true);
            rb_techer_star.setEnabled(false);
        }
        // The popup title is the student's real name; an absent field leaves it empty.
        tv_title.setText(student.optString("a_realname"));
        if ("2".equals(Appl.getAppIns().getA_type())) {
            rb_student_star.setEnabled(false);
        }
        // Account type "1" does not see the self-rating row.
        if ("1".equals(Appl.getAppIns().getA_type())) {
            ll_scores_student.setVisibility(View.GONE);
        }

        // The role check is repeated here so that it wins over the account-type settings just
        // made; the locking rules after it then take precedence.
        if ("1".equalsIgnoreCase(Appl.getAppIns().getTeacher_type()) && "1".equalsIgnoreCase(o_type)) {
            ll_make_appointment.setVisibility(View.VISIBLE);
            add_image.setVisibility(View.VISIBLE);
            rb_student_star.setEnabled(false);
            rb_techer_star.setEnabled(true);

            rb_is_passed.setEnabled(true);
            rb_is_nopassed.setEnabled(true);
        } else if ("0".equalsIgnoreCase(Appl.getAppIns().getTeacher_type()) && "2".equalsIgnoreCase(o_type)) {
            ll_make_appointment.setVisibility(View.VISIBLE);
            add_image.setVisibility(View.VISIBLE);
            rb_student_star.setEnabled(false);
            rb_techer_star.setEnabled(true);

            rb_is_passed.setEnabled(true);
            rb_is_nopassed.setEnabled(true);
        } else {
            ll_make_appointment.setVisibility(View.GONE);
            add_image.setVisibility(View.GONE);
            rb_student_star.setEnabled(false);
            rb_techer_star.setEnabled(false);
            rb_is_passed.setEnabled(false);
            rb_is_nopassed.setEnabled(false);
        }
        // Same lock as in the handler: a non-empty no with order type "2" disables all editing.
        if (!TextUtils.isEmpty(no) && "2".equalsIgnoreCase(o_type)) {
            ll_make_appointment.setVisibility(View.GONE);
            add_image.setVisibility(View.GONE);
            rb_student_star.setEnabled(false);
            rb_techer_star.setEnabled(false);
            rb_is_passed.setEnabled(false);
            rb_is_nopassed.setEnabled(false);
        }

        //老师可以评论
        if (MoreUtilsC.isMaAndSocietys()) {
            // When MoreUtilsC.isMaAndSocietys() is true the teacher rating and submit area come
            // back even after the locks above.
            rb_techer_star.setEnabled(true);
            ll_make_appointment.setVisibility(View.VISIBLE);
        }

        // Submit: reads the current rating and pass/fail choice and hands them to sendMyopnion
        // together with the student JSON.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float rating is truncated, so 3.5 stars is sent as 3.
                int num_tech = (int) rb_techer_star.getRating();
                int od_complete_status;
                // Pass sends status code 1, fail sends 9, and no choice sends 10; after a
                // successful submit these are stored as "6", "7" and "10".
                if (rb_is_passed.isChecked()) {
                    od_complete_status = 1;
                } else if (rb_is_nopassed.isChecked()) {
                    od_complete_status = 9;
                } else {
                    od_complete_status = 10;
                }
                // Nothing is sent when the caller gave no Do_Confirm_Do callback.
                if (doConfirm != null) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("num_tech", num_tech + "");
                    map.put("od_complete_status", od_complete_status + "");
                    map.put("student", student);
                    sendMyopnion(map, student);
                }
            }
        });

        // A tap on the root view closes the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }


    /**
     * 打开图片选择页面
     */
    private void selectAnwser() {
        // The picker is started from the activity in CreateActivty.context, so that activity
        // receives the result under REQUEST_CODE_FILE_ANSWER_HELP.
        Intent fileChooserIntent = new Intent(context, SelectPhotoActivity.class);
        // Without mounted external storage only a hint toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            CreateActivty.context.startActivityForResult(fileChooserIntent, REQUEST_CODE_FILE_ANSWER_HELP);
        else {
            ToastUtils.showShort(context, context.getText(R.string.sdcard_unmonted_hint).toString());
        }
    }

    /**
     * Posts the evaluation to OrderDetail.evaluationSociety; the map must hold num_tech,
     * od_complete_status and student as set by the submit listener.
     */
    public void sendMyopnion(Map<String, Object> map, JSONObject student) {
        Map<String, Object> partmers = new HashMap<String, Object>();
        // Only account type "2" with a non-null map submits; any other case returns without a
        // request or any feedback.
        if ("2".equals(Appl.getAppIns().getA_type()) && map != null) {
            partmers.put("args[od_scores]", map.get("num_tech"));
            final String od_complete_status = (String) map.get("od_complete_status");
            partmers.put("args[hl_client]", 1);
            partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
            partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
            partmers.put("args[od_id]", student.opt("od_id"));
            partmers.put("args[complete_status]", od_complete_status);
            // For MoreUtilsC.isMaAndSocietys() the type follows the order type; otherwise it
            // follows the teacher kind reported by MoreUtilsC, and if neither matches no type is
            // sent.
            if (MoreUtilsC.isMaAndSocietys()) {
                if (o_type.equalsIgnoreCase("2")) {
                    partmers.put("args[type]", "2");
                } else if (o_type.equalsIgnoreCase("1")) {
                    partmers.put("args[type]", "1");
                }

            } else {
                if (MoreUtilsC.isSocietys_teacher()) {
                    partmers.put("args[type]", "2");
                } else if (MoreUtilsC.isClass_teacher()) {
                    partmers.put("args[type]", "1");
                }
            }

            // Joins the non-null file ids with commas and removes the trailing comma: ["11", null,
            // "15"] gives "11,15," and then "11,15"; an empty list sends an empty string.
            String rf = "";
            for (int i = 0; i < saveNameResultHelp.size(); i++) {
                if (!(saveNameResultHelp.get(i) == null)) {
                    rf += saveNameResultHelp.get(i) + ",";
                }
            }
            if (rf.length() > 0 && rf.endsWith(",")) {
                rf = rf.substring(0, rf.lastIndexOf(","));
            }
            partmers.put("args[rf_id]", rf);
            // The progress dialog is tied to the activity in CreateActivty.context and is
            // dismissed as soon as any reply arrives.
            if (CreateActivty.context != null) CustomProgressDialogUtils.showDialog(CreateActivty.context);
            // The reply handler is created here, so it belongs to the Looper of the thread that
            // calls sendMyopnion.
            new RequestThread(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String strJson = (String) msg.obj;
                    if (CreateActivty.context != null) CustomProgressDialogUtils.dismissDialog(CreateActivty.context);
                    // A payload that CheckJsonDate.checkJson flags ends with a failure toast; the
                    // popup stays open.
                    if (CheckJsonDate.checkJson(context, strJson)) {
                        ToastUtils.showShort(context, "提交失败");
                        return;
                    }
                    switch (msg.what) {
                        case SEND_OPTION:
                            try {
                                JSONObject result = new JSONObject(strJson);
                                String info = result.optString("info");
                                // A status of "0" is a rejection: the server's info text is shown
                                // and the popup stays open for another try.
                                if ("0".equalsIgnoreCase(result.optString("status"))) {
                                    ToastUtils.showShort(context, info);
                                } else {
                                    // The student JSON is changed in place, so the caller's own
                                    // object and the map passed to doConfirm both carry the new
                                    // values.
                                    JSONObject student = (JSONObject) map.get("student");
                                    // The submitted codes are turned back into stored statuses: 1
                                    // becomes "6", 9 becomes "7", and anything else becomes "10",
                                    // matching what the handler's status branches read.
                                    student.put("od_scores", map.get("num_tech"));
                                    if ("1".equalsIgnoreCase(od_complete_status)) {
                                        student.put("od_complete_status", "6");
                                    } else if ("9".equalsIgnoreCase(od_complete_status)) {
                                        student.put("od_complete_status", "7");
                                    } else {
                                        student.put("od_complete_status", "10");
                                    }

                                    // The callback runs before the popup closes and receives the
                                    // same map, including the updated student.
                                    if (doConfirm != null) {
                                        doConfirm.doConfirm(map);
                                    }
                                    popupWindow.dismiss();
                                }
                                LogUtils.e("SENDOPTION", "" + strJson);
                            } catch (JSONException e) {
                                LogUtils.e("ppwstudentresultbyT", "提交学生成果异常" + e.getMessage());
                            }
                            break;


                    }
                }
            }, "OrderDetail.evaluationSociety", SEND_OPTION, partmers);
        }
    }

    /**
     * Works out od_years from the comma-separated grade list and the year; nothing is changed when
     * the grade list is empty and none was stored before.
     */
    public void getYears() {
        String grade_list = Appl.getAppIns().getGrade_list();
        if (!TextUtils.isEmpty(grade_list)) {
            // The split result is kept in a field, so an empty grade list on a later call reuses
            // the previous split.
            grade_lists = grade_list.split("[,]");
        }
        String year = Appl.getAppIns().getYear();
        if (grade_lists == null) {
            return;
        }
        try {
            for (int i = 0; i < 1; i++) {
                // With two grades the year is lowered by one and with three by two: year "10" and
                // three grades give "8". Any other count leaves od_years unchanged.
                if (grade_lists.length == 2) {
                    od_years = (Integer.parseInt(year) - 1) + "";
                }
                if (grade_lists.length == 3) {
                    od_years = (Integer.parseInt(year) - 2) + "";
                }
            }
        } catch (NumberFormatException e) {
            LogUtils.e("ppwstudentresultbyT", "年份格式错误" + e.getMessage());
        }
    }

    /**
     * Grid adapter for result files; it works on the lists it is given, not copies, and sends
     * upload replies to the handler it was given.
     */
    class ResultAdapter extends BaseAdapter {
        private List<PhotoInfo> hasListI;
        private LayoutInflater inflater;
        private Handler handler;
        private ArrayList<String> saveNameResult;
        private String tag = "ResultChooseAdapter";
        /**
         * Points to itself so listeners created inside ViewHolder can refresh this adapter.
         */
        private ResultAdapter resultAdapter;
        boolean isEnableDelete = false;

        /**
         * When built by the outer class, hasList and saveNameResult are resultListHelp and
         * saveNameResultHelp themselves.
         */
        public ResultAdapter(List<PhotoInfo> hasList, LayoutInflater inflater, ArrayList<String> saveNameResult, Handler handler) {
            hasListI = hasList;
            this.inflater = inflater;
            this.handler = handler;
            this.saveNameResult = saveNameResult;
            this.resultAdapter = this;
        }

        /**
         * Swaps in new lists and redraws at once.
         */
        public void setDate(List<PhotoInfo> hasList, ArrayList<String> saveNameResult) {
            this.saveNameResult = saveNameResult;
            this.hasListI = hasList;
            notifyDataSetChanged();
        }

        /**
         * Only sets the flag; callers must call notifyDataSetChanged for the icons to change, as
         * the outer layout's click listener does.
         */
        public void isShowDelete(boolean isEnableDelete) {
            this.isEnableDelete = isEnableDelete;
        }

        @Override
        public int getCount() {
            return hasListI.size();
        }

        @Override
        public PhotoInfo getItem(int position) {
            return hasListI.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a row's holder through the view tag and rebinds the holder's item and position on
         * every call, so its click listeners always act on the row currently shown.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row's holder stores itself as the view's tag in its constructor, which lets
            // recycled rows be looked up above.
            if (view == null) {
                view = inflater.inflate(R.layout.item_file_image, null);
                holder = new ViewHolder(view, getItem(position), position);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Rebinding is needed because a recycled view's holder still points at the item it
            // showed before.
            holder.photoInfo = getItem(position);
            holder.positi = position;

            holder.tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
            holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            // Delete mode sets the icon first; the upload state below can still override it for
            // items that need uploading.
            if (isEnableDelete) {
                holder.iv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.iv_delete.setVisibility(View.GONE);
            }
            //如果是需要上传的则将上传控件显示
            holder.ic_head.setProgress(getItem(position).getProcess());
            // For items marked as needing upload, uploadThis starts the upload at most once; a
            // finished upload hides the delete icon, while an unfinished or failed one keeps it
            // shown.
            if (getItem(position).isNeedUpload()) {
                holder.uploadThis(getItem(position));
                if (getItem(position).isSucess()) {
                    holder.iv_delete.setVisibility(View.GONE);
                    holder.ic_head.setIsUpload(false);
                } else {
                    holder.ic_head.setIsUpload(true);
                    holder.iv_delete.setVisibility(View.VISIBLE);
                }
            } else {
                holder.ic_head.setIsUpload(false);
            }

            // The thumbnail is loaded from a cache key built from the image id and file path,
            // shown rotated according to the absolute path, with a fallback drawable when loading
            // fails.
            PhotoInfo photoInfo = hasListI.get(position);
            UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(photoInfo.getImage_id(), photoInfo.getPath_file()), new RotateImageViewAware(holder.ic_head, photoInfo.getPath_absolute()), R.drawable.image_resource_fail);

            return view;
        }

        /**
         * Passes the whole photo list and the tapped index through the static Appl.photoDate map,
         * then opens the pager activity, which is expected to read that map.
         */
        public void showImage(final int position) {
            Map<String, Object> mapPhoto = new HashMap<String, Object>();
            mapPhoto.put("photoList", hasListI);
            mapPhoto.put("selectIndex", position);
            Appl.photoDate = mapPhoto;
            Intent intent = new Intent(context, ViewPagerActivity.class);
            context.startActivity(intent);
        }

        /**
         * Holds one row's views and the item and position it currently shows; both are updated by
         * getView on reuse.
         */
        class ViewHolder {
            PhotoInfo photoInfo;
            ProcessImageView ic_head;
            ImageView iv_delete;
            TextView tv_file_path;
            int positi;

            /**
             * The listeners are created once per view and read photoInfo and positi when fired, so
             * they follow rebinding.
             */
            public ViewHolder(View view, PhotoInfo photoInfo, int positon) {
                view.setTag(this);
                this.photoInfo = photoInfo;
                positi = positon;
                ic_head = (ProcessImageView) view.findViewById(R.id.ic_head);
                this.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                this.tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
                // Only account type "2" can long-press a thumbnail, which turns on delete mode for
                // every row.
                if ("2".equals(Appl.getAppIns().getA_type())) {
                    ic_head.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            isEnableDelete = true;
                            resultAdapter.notifyDataSetChanged();
                            return true;
                        }
                    });
                }
                // Deletes the item this row shows at the moment of the click.
                iv_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doremove(ViewHolder.this.photoInfo);

                    }
                });
                // Opens the full-screen viewer at this row's current position.
                ic_head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(positi);
                    }

                });
            }

            /**
             * Shows upload progress on the thumbnail; the isUploading flag on the item keeps
             * redraws from starting the same upload twice.
             */
            public void uploadThis(PhotoInfo photoInfo) {
                ic_head.setIsUpload(true);
                // The flag is set before upload starts, so the next getView pass sees the item as
                // already in progress.
                if (!photoInfo.isUploading()) {
                    photoInfo.setUploading(true);
                    ImageUpload.upload(handler, photoInfo, photoInfo.getCodeFlag(), photoInfo.getPath_absolute(), "file", ic_head);

                }
            }

            /**
             * Removes the item's save name from the id list and the item from the photo list;
             * since both lists are shared with the outer class, the removed id is no longer sent
             * on submit.
             */
            private void doremove(PhotoInfo photoInfo) {
                for (int i = 0; i < saveNameResult.size(); i++) {
                    if (saveNameResult.get(i).equals(photoInfo.getSaveName())) {
                        saveNameResult.remove(i);
                    }
                }
                // Removes by the row's position rather than by object, so it relies on positi
                // having been rebound by the last getView.
                hasListI.remove(positi);
                notifyDataSetChanged();

            }
        }
    }
}
