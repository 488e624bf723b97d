/*
 * Finishes a liveness capture from the parent face activity by comparing the captured face with
 * the student's stored photo through a remote match request, then turns the score into a sign-in
 * outcome. onCreate must run first, since it reads the intent extras and the isOpen setting that
 * onLivenessCompletion relies on. The static UnitActivityDetail.mapStu counter for the student
 * goes up on each failed or timed-out attempt and is reset to 0 on success. When isOpen is true
 * the outcome is also posted by sendStar, and the reply that reaches handler sets result 200 and
 * finishes; otherwise the activity sets that result and finishes itself.
 */
package com.brivitro.object.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.baidu.idl.face.platform.utils.FileUtils;
import com.brivitro.object.Appl;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.AuthService;
import com.brivitro.object.utils.HttpUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.object.widget.DefaultDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceLivenessExpActivity extends FaceLivenessActivity {

    private String pid;
    private String stuid;
    private String stuImage;
    private String cid;
    private String status;
    /**
     * Built fresh on each completion and shared with handler, which adds the server status to it
     * before returning it to the caller.
     */
    private Intent intent;
    /**
     * True only when the app setting read in onCreate is exactly "1"; it decides whether outcomes
     * are also posted to the server.
     */
    private boolean isOpen;
   private String is_open;
    private DefaultDialog mDefaultDialog;
    private final int SUCCESS = 1;
    private final int FAIL = 0;
    private final int OVERTIME = 2;
    /**
     * State extra for the caller: "1" for success, "0" for a low score, "2" for a timeout.
     */
    private String SFOSTATUS = "";
    /**
     * Set to "3", "2" or "1" for success, low score or timeout, and passed both to sendStar and as
     * the sendStatus extra.
     */
    private String sendStatus = "";
    Appl appl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appl = Appl.getAppIns();
        stuid =getIntent().getStringExtra("stuid");
        stuImage=getIntent().getStringExtra("stuimage");
        cid=getIntent().getStringExtra("cid");
        pid =getIntent().getStringExtra("pid");
        System.out.println(stuImage);

        // The thread policy only logs detected disk and network access, while the VM policy also
        // ends the process when it detects a leaked closable or SQLite object.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                .penaltyLog().penaltyDeath().build());
        // is_open must be assigned before getIsOpen runs, because that method tests this field.
        is_open = Appl.getAppIns().getIS_OPEN_COUNT_FACE_RECOGNITION();
        isOpen = getIsOpen();
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message,
                                     HashMap<String, String> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        intent = new Intent();
        // mIsCompletion comes from the parent class; any status other than OK with completion or
        // the three timeouts ends here with no result set.
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            Set<Map.Entry<String, String>> sets = base64ImageMap.entrySet();
            String base64Image = "";
            // The loop keeps only the value of the last entry the map yields, so when several
            // images are captured just one is matched.
            for (Map.Entry<String, String> entry : sets) {
                base64Image = entry.getValue();
            }

            stuImage = getIntent().getStringExtra("stuimage");
            // match blocks until the reply arrives and returns null on any error, such as an
            // unreadable photo file, and a null result cancels the activity.
            String result = match(base64Image, stuImage);
            System.out.println(result);
            if (result == null) {
                setResult(RESULT_CANCELED, intent);
                finish();
                return;
            }


            try {
                JSONObject object = new JSONObject(result);
                LogUtils.e("人脸识别json",result+"");
                JSONArray array = object.optJSONArray("result");

                // An empty or missing result array means no comparison was made; only a result_num
                // of 0 counts as a failed attempt, returns code 300 and finishes. An empty
                // result_num returns early, and any other count leaves the activity open with no
                // result.
                if (array == null||array.length()==0) {
                    String result_num =object.optString("result_num");  // 未识别出人脸
                    if(TextUtils.isEmpty(result_num))return;
                    int result_numInt = Integer.parseInt(result_num);
                    if(result_numInt ==0){
                        int num = UnitActivityDetail.mapStu.get(stuid);
                        num =num+1;
                        UnitActivityDetail.mapStu.put(stuid,num);
                        ToastUtils.showShort(FaceLivenessExpActivity.this,"未识别头像，请重新签一次");
                        setResult(300,intent);
                        finish();
                    }

                } else {
                    // Only the first entry's score is used. Example: a score of "82.5" against a
                    // face_state of "80" passes, since 82.5 >= 80. An empty score counts as 0, and
                    // face_state must hold an integer string.
                    JSONObject object1 = (JSONObject) array.opt(0);
                    String score = object1.optString("score");
                    double scoreInt = 0;
                    if(!TextUtils.isEmpty(score)){
                        scoreInt =Double.parseDouble(score);
                    }
                    String face_state = Appl.getAppIns().getFace_state();
                    int i = Integer.parseInt(face_state);
                    if (scoreInt>=i) {
                        ToastUtils.showShort(FaceLivenessExpActivity.this, "签到成功");

                        // A success resets the student's attempt counter to 0.
                        int num = UnitActivityDetail.mapStu.get(stuid);
                        num = 0;
                        UnitActivityDetail.mapStu.put(stuid, num);
                        SFOSTATUS="1";
                        intent.putExtra("stuid",stuid);
                        sendStatus ="3";

                        if (isOpen) {
                            sendStar(pid, cid, stuid, sendStatus);
                        } else {
                            intent.putExtra("sendStatus",sendStatus);
                            intent.putExtra("state",SFOSTATUS);
                            setResult(200,intent);
                            finish();
                        }
                    } else {
                        int num = UnitActivityDetail.mapStu.get(stuid);
                        num = num + 1;

                        sendStatus = "2";
                        SFOSTATUS="0";
                        UnitActivityDetail.mapStu.put(stuid, num);
                        ToastUtils.showShort(FaceLivenessExpActivity.this, "签到失败，请重新签一次");
                        // This integer state is replaced by the string SFOSTATUS on the direct
                        // path below, and on the server path when handler parses the reply.
                        intent.putExtra("state",0);
                        intent.putExtra("stuid",stuid);
                        if (isOpen) {
                            sendStar(pid, cid, stuid, sendStatus);
                        } else {
                            intent.putExtra("sendStatus",sendStatus);
                            intent.putExtra("state",SFOSTATUS);
                            setResult(200,intent);
                            finish();
                        }


                    }



                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout
                || status == FaceStatusEnum.Error_LivenessTimeout
                || status == FaceStatusEnum.Error_Timeout) {
            // Any of the three timeouts counts as a failed attempt. The dialog's confirm button
            // finishes the activity, and with isOpen the server reply can also finish it with
            // result 200.
            int num = UnitActivityDetail.mapStu.get(stuid);
            num= num+1;
            sendStatus="1";
            SFOSTATUS="2";
            UnitActivityDetail.mapStu.put(stuid, num);
            intent.putExtra("stuid",stuid);
            intent.putExtra("sendStatus",sendStatus);
            if (isOpen) {
                sendStar(pid, cid, stuid, sendStatus);
            }
            showMessageDialog("活体检测","采集超时");
        }
    }


    /**
     * The dialog is built once and then reused, so only the first call's title and content are
     * applied; it is dismissed before each show.
     */
    private void showMessageDialog(String title,String content) {
        if (mDefaultDialog == null) {
            DefaultDialog.Builder builder = new DefaultDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(content)
                    .setNegativeButton("确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    mDefaultDialog.dismiss();
                                    finish();
                                }
                            });
            mDefaultDialog = builder.create();
            mDefaultDialog.setCancelable(true);

        }
        mDefaultDialog.dismiss();
        mDefaultDialog.show();
    }
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Handles the reply to sendStar's request, which passes 0, the value of FAIL; any other what
     * value is only logged. The reply's status, sendStatus and SFOSTATUS go into intent, and
     * result 200 is set even when the reply is not valid JSON.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            String json = null;
            json = (String) msg.obj;
            switch (msg.what) {
                case FAIL:

                    try {
                        JSONObject jsonObject=new JSONObject(json);
                        status = jsonObject.optString("status");
                        intent.putExtra("status", status);
                        intent.putExtra("sendStatus",sendStatus);
                        intent.putExtra("state",SFOSTATUS);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setResult(200,intent);
                    finish();
                    break;
                default:
                    break;
            }
            LogUtils.e("签到json", json);

        }
    };

    // 调用人脸比对接口，比对本地照片与采集到的照片
    public String match(String base64Image, String stuImage) {

        // Posts one images parameter holding two URL-encoded base64 images joined by a comma:
        // first the stored photo read from the stuImage file path, then the capture. Any exception
        // leaves s null, which the caller treats as a cancel.
        String url = Appl.url("https://aip.baidubce.com/rest/2.0/face/v2/match");
        String filePath =stuImage;
        String s = null;
        try {
            LogUtils.e("filePath地址",filePath);
            File f = new File(filePath);
            String imgParam = URLEncoder.encode(
                    Base64Utils.encodeToString(FileUtils.readFileBytes(f),
                            Base64.NO_WRAP), "UTF-8");
            String imgParam2 = URLEncoder.encode(base64Image, "UTF-8");

            String param = "images=" + imgParam + "," + imgParam2;
            // 每一次请求都重新获取access_token
            String accessToken =  AuthService.getAuth();
            s = HttpUtil.post(url, accessToken, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;

    }
    /**
     * True only for exactly "1"; null, empty or any other value gives false.
     */
    public boolean getIsOpen(){
        boolean flag= false;
        if(TextUtils.isEmpty(is_open))return false;
        if(is_open.equals("1")){
            flag=true;
        }
        return flag;
    }


    /*
    发送签到请求
   */
    public void sendStar(String pid, String cid, String eduid, String fc_status) {

        // Builds the FaceCount.insert form from the course and class ids, the student account, the
        // teacher account from the KFX preferences (empty if none is saved), the outcome code and
        // a fixed client code of "3". The 0 given to RequestThread equals FAIL, the only case
        // handler acts on.
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[courseid]", pid);
        partmers.put("args[hourseid]",cid);
        LogUtils.e("pidcid",pid+","+cid);
        partmers.put("args[a_account]",eduid);
        SharedPreferences sharedPreferences = getSharedPreferences("KFX", 0);
        partmers.put("args[t_account]", sharedPreferences.getString("username",""));
        partmers.put("args[fc_status]", fc_status);//1为超时，2为失败，3为成功
        partmers.put("args[fc_client]", "3");

        partmers.put("method", "FaceCount.insert");
        partmers.put("format", "JSON");
        new RequestThread(handler, "FaceCount.insert", 0, partmers,"live");
    }
}
