/*
 * Shows a student's two answer images (slots A and B) for one task item and lets some user types
 * replace them and submit. `init` first paints both slots from the intent's `contenta`/`contentb`,
 * then asks the server for the item detail. The reply arrives on `mResultHandler` and overwrites
 * `saveName_A`/`saveName_B`. For `a_type` "5" or "3", tapping a slot opens `SelectPhotoActivity`
 * limited to one photo, and `onActivityResult` stores the picked local path in that slot's save
 * name. Commit then uploads the files and finishes on success. For `a_type` "2", tapping a slot
 * only opens a pager over the photos already picked.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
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
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.thread.UpLoadPhoto;
import com.brivitro.object.utils.FileUtils;
import com.brivitro.object.utils.ImageLoaderSimple;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.ProcessImageView;
import com.brivitro.object.viewutils.ToastUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新结果AnswerDetail
 */
public class AnswerDetail extends BaseActivity {
    private TextView tv_title;// 标题
    private TextView tv_backfather;// 返回
    private TextView tv_commit;// 提交
    ScrollView sv_resouce;//整个布局
    private
    /**
     * 上传的图片添加图标
     */
    ImageView add_image;
    /*
     * 此处两个查看答案a，b的imageView控件
     */
    private
    ProcessImageView add_image_a;
    /**
     * Slot B view. It mirrors `add_image_a` and is filled either from a remote name by the loader
     * or from a locally picked photo.
     */
    private
    ProcessImageView add_image_b;
    LinearLayout ll_scores_tech;
    RatingBar rb_student_star;
    RatingBar rb_techer_star;
    EditText et_Companyword;
    GridView gv_img_of_result;
    /**
     * Created in `init` over `resultListMyResource` and `saveNameAnswer`, but only attached to the
     * grid after the first multi-photo pick returns with request code 1000.
     */
    ResultDetailAdapter resultAdapter;


    RadioButton rb_is_passed;
    RadioButton rb_is_nopassed;


    private LayoutInflater inflater;


    private Activity context;
    /**
     * 我的资源带来的图片
     */
    private List<PhotoInfo> resultListMyResource = new ArrayList<PhotoInfo>();


    String edu_id;
    String keshi_id;
    String a_nickname;

    /**
     * 1000 and 10001 are the activity request codes used with `SelectPhotoActivity`. 10001 is also
     * a handler case for an A/B upload reply. 200 and 300 are `msg.what` values for the grid
     * upload reply and the final submit reply.
     */
    private static final int REQUEST_CODE_FILE_RESULT = 1000;
    private static final int REQUEST_CODE_FILE_RESULT_OUTER = 10001;
    private static final int UPLOADRESOURCEFILE_RESULT = 200;
    private static final int SENDOPTION = 300;

    /**
     * Raw A/B answer references from the launching intent. `getPhoto` turns them into image URLs
     * after stripping the "uploads/" prefix.
     */
    private String contenta;
    private String contentb;

    /**
     * Holds either a server-side name (from the intent or detail reply) or, after a pick, a local
     * absolute path. `sendMyopnion` treats whatever is here as a `File` to upload.
     */
    String saveName_A;
    String saveName_B;
    /**
     * Collects the "savename" of each grid photo upload reply, in arrival order. The same list
     * instance is shared with `ResultDetailAdapter`.
     */
    ArrayList<String> saveNameAnswer = new ArrayList<String>();
    //页面数据，json格式
    JSONObject jsonObjectTotal;

    /**
     * Every reply from the network helpers lands here on the main thread. `msg.obj` must be the
     * response body as a String. The `what` value picks the branch: 0 detail, 1 update, 200 grid
     * upload, 300 submit, 10001 A/B upload.
     */
    private Handler mResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String strJson = (String) msg.obj;
            LogUtils.e("zyz=====", strJson);
            // The progress dialog is dismissed before any branch, so it closes even when parsing
            // below fails or the branch is ignored.
            CustomProgressDialogUtils.dismissDialog(context);
            switch (msg.what) {
                case 0:
                    // Parsing happens only when `CheckJsonDate.checkJson` returns false. A true
                    // result skips the reply entirely.
                    if (!CheckJsonDate.checkJson(context, strJson)) {

                        try {

                            jsonObjectTotal = new JSONObject(strJson);
                            // `optString` returns "" rather than null for a missing key, so both
                            // slots are always overwritten here. A missing key leaves the slot
                            // empty and its image untouched by the checks below.
                            String as_a_ext = jsonObjectTotal.optString("content");
                            String as_b_ext = jsonObjectTotal.optString("content1");

                            if (as_a_ext != null) {
                                saveName_A = as_a_ext;
                            }
                            if (as_b_ext != null) {
                                saveName_B = as_b_ext;
                            }
                            LogUtils.e("详情图片地址", MoreUtils.getCeshiPic(saveName_A).trim());
                            /*
                             * 该句加载  学生a的图片
                             */
                            if (saveName_A != null && !"".equals(saveName_A)) {
                                // The detail reply is resolved through `getCeshiPic`, while the
                                // intent values go through `getShengXuePic` in `getPhoto`. The
                                // server's answer therefore replaces whatever `init` already
                                // displayed in the slot.
                                UniversalImageLoadTool.disPlay(MoreUtils.getCeshiPic(saveName_A).trim(), new RotateImageViewAware(add_image_a, MoreUtils.getCeshiPic(saveName_A).trim()), R.drawable.image_answer_a);
                            }
                            /*
                             * 该句加载  学生b的图片
                             */
                            if (saveName_B != null && !"".equals(saveName_B)) {
                                UniversalImageLoadTool.disPlay(MoreUtils.getCeshiPic(saveName_B).trim(), new RotateImageViewAware(add_image_b, MoreUtils.getCeshiPic(saveName_B).trim()), R.drawable.image_answer_b);
                            }

                            // The second parse only guards the scroll. After the images are
                            // queued, the page jumps back to the top.
                            try {
                                JSONObject jsonObject = new JSONObject(strJson);
                                sv_resouce.smoothScrollTo(0, 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case 1://更新结果
                    // Reply to the flag-1 request. A status of "0" keeps the page open with a
                    // toast, and any other status closes it. Parse errors are silently ignored,
                    // leaving the page open.
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                            // Example: {"status":"0"} shows "提交失败"; {"status":"1"} or a reply with
                            // no status (optString gives "") finishes the activity.
                            if ("0".equals(jsonObject.optString("status"))) {
                                ToastUtils.showShort(context, "提交失败");
                            } else {
                                AppManager.getAppManager().finishActivity(context);
                            }
                        } catch (Exception e) {

                        }

                    }
                    break;
                case UPLOADRESOURCEFILE_RESULT:
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(strJson);
                            LogUtils.i("Answerdetail", strJson);
                            // A reply without "savename" still appends "", so the list length
                            // tracks the number of parsed replies.
                            saveNameAnswer.add(jsonObject.optString("savename"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    break;
                case SENDOPTION:
                    try {
                        JSONObject result = new JSONObject(strJson);
                        String status = result.optString("result");
                        // "fail" breaks out of the switch at once, so the log line below runs only
                        // for success and other results.
                        if ("fail".equals(status)) {//失败消息
                            Toast.makeText(context, result.optString("reason"), Toast.LENGTH_SHORT).show();
                            break;
                        } else if ("success".equals(status)) {
                            // Broadcasts the action "shuaxin" so any registered receiver can
                            // refresh its list, then closes this page.
                            Intent mIntent = new Intent("shuaxin");

                            mIntent.putExtra("shuaxin", "发送广播，相当于在这里传送数据");

                            sendBroadcast(mIntent);

                            AppManager.getAppManager().finishActivity(context);
                        } else {
                            // Any result other than "fail" or "success" shows `errMessage` only
                            // when it is non-empty. Otherwise the page stays open without
                            // feedback.
                            String errMessage = result.optString("errMessage");
                            if (!TextUtils.isEmpty(errMessage))
                                Toast.makeText(context, errMessage, Toast.LENGTH_SHORT).show();
                        }
                        LogUtils.e("SENDOPTION", "" + strJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case REQUEST_CODE_FILE_RESULT_OUTER:
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        JSONObject mResult;
                        try {
                            mResult = new JSONObject(strJson);
                            // `isA` was set by the last slot tap, so the returned save name goes
                            // to the slot the user last chose.
                            if (isA) {
                                saveName_A = mResult.optString("savename");
                            } else {
                                saveName_B = mResult.optString("savename");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }





    };
    private Intent fileChooserIntent;
    private ArrayList<String> strName = new ArrayList<String>();
    /**
     * Set only after a single-photo pick for that slot. A non-null value is what lets tap or
     * long-press open the viewer.
     */
    PhotoInfo photoInfo_A = null;
    PhotoInfo photoInfo_B = null;
    /**
     * Records which slot the pending pick or upload belongs to: true for A, false for B. It is
     * read later in `onActivityResult` and the 10001 handler case.
     */
    boolean isA = false;


    /**
     * Builds a viewer-ready `PhotoInfo` from one resource JSON object. The path from
     * `MoreUtils.getSourcePath` is used as both absolute and file path, and `rf_id` (not
     * `rf_savename`) becomes the save name.
     */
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


    @Override
    protected void findViews() {
        // The layout must be set before any `findViewById` below. `context` is kept because the
        // handler and listeners need the activity after this method returns.
        setContentView(R.layout.activity_update_result);
        context = this;
        inflater = getLayoutInflater();

        tv_title = (TextView) findViewById(R.id.tv_title);// 标题
        tv_backfather = (TextView) findViewById(R.id.tv_backfather);// 返回
        tv_commit = (TextView) findViewById(R.id.tv_commit);// 提交
        /*
         * 全局整个布局
         */
        sv_resouce = (ScrollView) findViewById(R.id.sv_resouce);
        /**
         * 上传结果图片
         */
        add_image = (ImageView) findViewById(R.id.add_Result_Image);
        /*
         * a,b答案的imageView控件获取
         */
        add_image_a = (ProcessImageView) findViewById(R.id.add_image_a);
        add_image_b = (ProcessImageView) findViewById(R.id.add_image_b);

        ll_scores_tech = (LinearLayout) findViewById(R.id.ll_scores_tech);
        rb_student_star = (RatingBar) findViewById(R.id.rb_student_star);
        rb_techer_star = (RatingBar) findViewById(R.id.rb_techer_star);
        et_Companyword = (EditText) findViewById(R.id.et_Companyword);


        gv_img_of_result = (GridView) findViewById(R.id.gv_img);
        rb_is_passed = (RadioButton) findViewById(R.id.rb_is_passed);
        rb_is_nopassed = (RadioButton) findViewById(R.id.rb_is_nopassed);

    }

    @Override
    protected void init() {
        // All extras are optional. A missing `a_nickname` leaves the back button's text unchanged,
        // and a missing `contenta`/`contentb` leaves that slot on its placeholder.
        Intent intent = getIntent();
        edu_id = intent.getStringExtra("edu_id");
        keshi_id = intent.getStringExtra("keshi_id");
        a_nickname = intent.getStringExtra("a_nickname");

        contenta = intent.getStringExtra("contenta");
        contentb = intent.getStringExtra("contentb");
        LogUtils.e("任务单地址AB",contenta+"_00000_"+contentb);
        LogUtils.e("zyz==edu_id", edu_id);
        if (a_nickname != null) {
            tv_backfather.setText(a_nickname);
        }
        // Intent images are shown first. The detail request sent next may replace them when its
        // reply arrives.
        getPhoto(contenta,contentb);
        send2web_mine(edu_id, 0);
        // Built after both requests so the adapter shares this activity's handler and lists. It is
        // not attached to the grid until a picked batch arrives.
        resultAdapter = new ResultDetailAdapter(resultListMyResource, inflater, saveNameAnswer, mResultHandler);

    }

    /**
     * @param flag 0:获取item详情 1:提交更改好的答案信息
     */
    void send2web_mine(String edu_id, int flag) {
        // Both ids go as form keys in the "args[...]" style. `keshi_id` is read from the field,
        // not passed in.
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[edu_id]", edu_id);
        partmers.put("args[keshi_id]", keshi_id);
        LogUtils.e("zyz==partmers", "" + partmers);
        CustomProgressDialogUtils.showDialog(context);
        // The `flag` goes to `PostThread` together with the handler. The handler has cases 0 and 1
        // for the two documented flag values.
        new PostThread(mResultHandler, "ActivityStudent.detail", flag, partmers);
    }

    /**
     * 发送 评论内容
     */
    public void sendMyopnion() {
        RequestParams partmers = new RequestParams();
        /*
         * 详情页面
         * 传递课时的id
         */
        partmers.put("class_hour_id", keshi_id);
        //传递任务单id
        partmers.put("edu_id", edu_id);
        //老师的账号 用于记录 该老师
        SharedPreferences sharedteacher = context.getSharedPreferences("KFX", Context.MODE_PRIVATE);
        SharedPreferences.Editor propEditor = sharedteacher.edit();
        LogUtils.e("账号", sharedteacher.getString("username", ""));//缺陷，没有缓存过账号就为空。

        // The account comes from the "KFX" preferences. When no "username" was stored, an empty
        // teacher value is sent.
        partmers.put("teacher", sharedteacher.getString("username", ""));
        // Becomes true only if at least one slot file measures more than zero bytes. Without it,
        // nothing is uploaded and the page just closes.
        boolean falg = false;// 标识有无内容上传
        if (saveName_A != null && !"".equals(saveName_A)) {
            // The slot value is treated as a local path. Loopj's `RequestParams.put` with a `File`
            // throws `FileNotFoundException` when the file is absent, which lands in the catch and
            // leaves "content_a" out of the request.
            File fileA = new File(saveName_A);
            long uploadA;
            try {
                uploadA = FileUtils.getFileSize(fileA);
                String fileSize = FileUtils.FormetFileSize(uploadA);
                LogUtils.e("上传文件A大小", fileSize);
                if (uploadA > 0) {
                    falg = true;
                }
                // Compression is chosen from the formatted size text. A file whose formatted size
                // contains "MB" is compressed first. Smaller sizes shown in other units are sent
                // as-is.
                if (fileSize.contains("MB")) {
                    String sFile = uploadFileInThreadByOkHttp(fileA);
                    fileA = new File(sFile);
                }
                // After compression `fileA` may point at the cache copy, so that copy is what gets
                // uploaded.
                partmers.put("content_a", fileA);
            } catch (FileNotFoundException e) {
                LogUtils.e(tag, "文件A错误");
            }
        }
        if (saveName_B != null && !"".equals(saveName_B)) {
            File fileA = new File(saveName_B);
            long uploadA;
            try {
                uploadA = FileUtils.getFileSize(fileA);
                String fileSize = FileUtils.FormetFileSize(uploadA);
                if (uploadA > 0) {
                    falg = true;
                }
                if (fileSize.contains("MB")) {
                    String sFile = uploadFileInThreadByOkHttp(fileA);
                    fileA = new File(sFile);
                }
                LogUtils.e("上传文件B大小", fileSize);
                partmers.put("content_b", fileA);
            } catch (FileNotFoundException e) {
                LogUtils.e(tag, "文件B错误");
            }
        }
        // Both slot files ride in one multipart request under `SENDOPTION`. The reply arrives in
        // the handler's 300 case, which decides whether the page closes.
        if (falg) {
            CustomProgressDialogUtils.showDialog(context);
            new UpLoadPhoto(mResultHandler, SENDOPTION, "upload_content_toapp", partmers);
        } else {
            // With no non-empty file the activity closes directly, without a request, broadcast or
            // toast.
            finish();
        }
    }

    @Override
    protected void setListeners() {
        tv_commit.setOnClickListener(this);
        tv_backfather.setOnClickListener(this);
        add_image.setOnClickListener(this);// 添加凭证图片

        add_image_a.setOnClickListener(this);// 添加凭证图片
        add_image_b.setOnClickListener(this);// 添加凭证图片


        // Long-press opens the viewer only once slot A holds a picked photo. Returning false
        // leaves the event unconsumed.
        add_image_a.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (photoInfo_A != null)
                    showImage(0);
                return false;
            }
        });
        add_image_b.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (photoInfo_B != null)
                    showImage(1);
                return false;
            }
        });
    }

    @Override
    protected void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_backfather:
                AppManager.getAppManager().finishActivity(context);
                break;
            case R.id.add_image_a:
                // Behaviour depends on the global `a_type`. "2" can only view picked photos, "5"
                // and "3" can replace the slot, and any other type does nothing on tap.
                if ("2".equals(Appl.getAppIns().getA_type())) {
                    if (photoInfo_A != null) {
                        showImage(0);
                    }
                } else if ("5".equals(Appl.getAppIns().getA_type()) || "3".equals(Appl.getAppIns().getA_type())) {
                    isA = true;
                    // Passing 10001 makes `selectResultPhoto` add the one-photo limit, and the
                    // result returns to the 10001 branch of `onActivityResult`.
                    selectResultPhoto(10001);
                }
                break;
            case R.id.add_image_b:
                if ("2".equals(Appl.getAppIns().getA_type())) {
                    if (photoInfo_B != null) {
                        showImage(1);
                    }
                } else if ("5".equals(Appl.getAppIns().getA_type()) || "3".equals(Appl.getAppIns().getA_type())) {
                    isA = false;
                    selectResultPhoto(10001);
                }
                break;
            case R.id.add_Result_Image:
                fileChooserIntent = new Intent(AnswerDetail.this, SelectPhotoActivity.class);
                // The picker needs mounted external storage. Otherwise only a toast is shown and
                // no activity starts.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    startActivityForResult(fileChooserIntent, 1000);
                } else {
                    ToastUtils.showShort(context, getText(R.string.sdcard_unmonted_hint).toString());
                }
                break;
            case R.id.tv_commit:
                // Only "5" and "3" users actually upload. Every other type just closes the page on
                // commit.
                if ("5".equals(Appl.getAppIns().getA_type()) || "3".equals(Appl.getAppIns().getA_type())) {
                    sendMyopnion();
                } else {
                    AppManager.getAppManager().finishActivity(context);
                }
                break;

            default:
                break;
        }

    }

    public void showImage(int position) {
        List<PhotoInfo> hasList = new ArrayList<PhotoInfo>();
        // The list holds only the slots that have a picked photo, in A-then-B order, so index
        // positions shift when A is missing.
        if (photoInfo_A != null) {
            hasList.add(photoInfo_A);
        }
        if (photoInfo_B != null) {
            hasList.add(photoInfo_B);
        }
        Map<String, Object> mapPhoto = new HashMap<String, Object>();
        mapPhoto.put("photoList", hasList);
        // Example: only B picked, `position` 1 → list [B], index 0. Both picked, `position` 1 →
        // list [A, B], index 1. Both picked, `position` 0 → index 0.
        if (hasList.size() == 2 && position == 1) {// 单独点击B的情况
            mapPhoto.put("selectIndex", 1);
        } else {
            mapPhoto.put("selectIndex", 0);
        }
        // The viewer reads its photo list and start index from this static map instead of intent
        // extras.
        Appl.photoDate = mapPhoto;
        Intent intent = new Intent(this, ViewPagerActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker that returns no data intent leaves every field as it was.
        if (data != null) {
            switch (requestCode) {
                case 1000:
                    List<PhotoInfo> hasList1 = Appl.getAppIns().getHasList();
                    for (PhotoInfo photoInfo : hasList1) {
                        // Each photo in the returned batch is flagged for upload with code 200,
                        // the same value the handler's grid-upload case uses.
                        photoInfo.setNeedUpload(true);
                        photoInfo.setCodeFlag(200);
                    }
                    resultListMyResource.addAll(hasList1);
                    // The batch is appended rather than replacing earlier picks. Setting the
                    // adapter again rebinds the grid to the grown list.
                    gv_img_of_result.setAdapter(resultAdapter);
                    break;

                case 10001:
                    List<PhotoInfo> hasList2 = Appl.getAppIns().getHasList();
                    if (isA) {
                        // The pick is limited to one photo, so only element 0 is used. `get(0)` on
                        // an empty list would throw.
                        photoInfo_A = hasList2.get(0);
                        saveName_A = photoInfo_A.getPath_absolute();
                        ImageLoader.getInstance().displayImage(photoInfo_A.getPath_file(), add_image_a);
                    } else {
                        photoInfo_B = hasList2.get(0);
                        saveName_B = photoInfo_B.getPath_absolute();
                        ImageLoader.getInstance().displayImage(photoInfo_B.getPath_file(), add_image_b);
                    }
                    break;
            }
        }
    }

    private void selectResultPhoto(int code) {
        fileChooserIntent = new Intent(AnswerDetail.this, SelectPhotoActivity.class);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Only the single-slot request code gets the one-photo limit. Any other code leaves
            // the picker unrestricted.
            if (code == REQUEST_CODE_FILE_RESULT_OUTER)
                fileChooserIntent.putExtra("limit", 1);
            startActivityForResult(fileChooserIntent, code);
        } else {
            ToastUtils.showShort(context, getText(R.string.sdcard_unmonted_hint).toString());
        }
    }
    /**
     * 获取照片
     */
    public void getPhoto(String contenta,String contentb){
        String as_a_ext = contenta;
        String as_b_ext = contentb;
        // Null extras keep the existing save names, while empty strings overwrite them and then
        // skip loading.
        if (as_a_ext != null) {
            saveName_A = as_a_ext;
        }
        if (as_b_ext != null) {
            saveName_B = as_b_ext;
        }
        if (saveName_A != null) {
            LogUtils.e("任务单准确地址",MoreUtils.getShengXuePic(getSaveName(saveName_A)));
        }
        /*
         * 该句加载  学生a的图片
         */
        if (saveName_A != null && !"".equals(saveName_A)) {
            // The placeholder drawable stays visible until the loader succeeds, and
            // `RotateImageViewAware` wraps the slot view with the same URL.
            UniversalImageLoadTool.disPlay(MoreUtils.getShengXuePic(getSaveName(saveName_A).trim()),new RotateImageViewAware(add_image_a,MoreUtils.getShengXuePic(getSaveName(saveName_A)).trim()),R.drawable.image_answer_a);
        }
        /*
         * 该句加载  学生b的图片
         */
        if (saveName_B != null && ! "".equals(saveName_B)) {
            UniversalImageLoadTool.disPlay(MoreUtils.getShengXuePic(getSaveName(saveName_B).trim()),new RotateImageViewAware(add_image_b,MoreUtils.getShengXuePic(getSaveName(saveName_B)).trim()),R.drawable.image_answer_b);
        }
    }

    public String getSaveName(String saveName) {
        // `String.replace` rewrites every occurrence, not just a leading one. Example:
        // "uploads/img/a.jpg" becomes "/img/a.jpg", and a name without "uploads/" is returned
        // unchanged.
        if (saveName.contains("uploads/")) {
            saveName = saveName.replace("uploads/", "/");
        }
        return saveName;
    }

    /**
     * 压缩图片，返回压缩后的路径；压缩后文件不存在时返回原路径
     */
    private String uploadFileInThreadByOkHttp(File tempPic) {
        // Despite its name, this method only compresses into the cache directory and returns a
        // path. No network call happens here.
        String pic_path = tempPic.getPath();

        // 先压缩
        String compressFileName = new File(getCacheDir(), "compress_" + pic_path.hashCode() + "_" + tempPic.getName()).getPath();// 压缩后路径
        // The cache name mixes the source path's hash with the file name, so two pictures with the
        // same name in different folders get different targets. The returned path replaces the
        // planned one.
        compressFileName = ImageLoaderSimple.compressImage(pic_path,
                compressFileName, 80);
        File compressedPic = new File(compressFileName);
        long fileSize_after = FileUtils.getFileSize(compressedPic);
        String fileSize = FileUtils.FormetFileSize(fileSize_after);
        LogUtils.e("压缩后文件大小", fileSize);
        LogUtils.e("压缩后文件地址", compressFileName);
        // When no compressed file exists, the original path is returned, so the caller uploads the
        // uncompressed picture.
        if (!compressedPic.exists())// 未压缩
            compressFileName = tempPic.getPath();
        return compressFileName;

    }
}
