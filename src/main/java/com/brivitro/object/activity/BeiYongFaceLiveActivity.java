/*
 * Checks a captured face against a stored photo to decide a sign-in. When face liveness finishes
 * OK, onLivenessCompletion passes the captured base64 image to match, which posts it with a
 * reference photo from external storage (located by getSDPath) to a remote face-match service. The
 * score in the reply picks the toast shown and whether the shared Appl.signFailNum counter is
 * reset or incremented. Timeouts also increment that counter and show a dialog whose button closes
 * the screen. match runs its HTTP request synchronously on the thread that calls
 * onLivenessCompletion.
 */
package com.brivitro.object.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.utils.Base64Utils;
import com.baidu.idl.face.platform.utils.FileUtils;
import com.brivitro.object.Appl;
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


public class BeiYongFaceLiveActivity extends FaceLivenessActivity {
	Appl appl;


	private DefaultDialog mDefaultDialog;

	private final int SUCCESS = 1;
	private final int FAIL = 0;
	private final int OVERTIME = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appl=Appl.getAppIns();
		// The thread policy only logs disk and network access, so the blocking request in match is
		// reported, not stopped. The VM policy uses penaltyDeath, so a leaked SQLite or closable
		// object kills the process.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmPolicy);
	}
	
	

	
	@Override
	public void onLivenessCompletion(FaceStatusEnum status, String message,
			HashMap<String, String> base64ImageMap) {
		super.onLivenessCompletion(status, message, base64ImageMap);
		Intent intent=new Intent();
		if (status == FaceStatusEnum.OK && mIsCompletion) {
					// Each pass overwrites base64Image, so only the last entry in HashMap
					// iteration order is used. An empty map leaves it as "".
					Set<Map.Entry<String, String>> sets = base64ImageMap.entrySet();
					String base64Image="";
					for (Map.Entry<String, String> entry : sets) {
						 base64Image=entry.getValue();
					}
					
			        String filePath=getSDPath()+"/jsqadmin/test.jpg";
					String result=match(base64Image,filePath);
					System.out.println(result);
					// match returns null when anything in its try block throws before result is
					// assigned.
					if (result == null) {
						setResult(RESULT_CANCELED, intent);
						finish();
						return;
					}
					try {
						JSONObject object=new JSONObject(result);
						JSONArray array=object.optJSONArray("result");
						// A missing or empty "result" array becomes an empty object. Its score is
						// then "", scoreInt stays 0.0, and the failure branch runs.
						JSONObject object1=array == null || array.length() == 0 ? new JSONObject() : (JSONObject) array.opt(0);
						String score=object1.optString("score");
						double scoreInt=0.0;
						if (!TextUtils.isEmpty(score)) {
							 scoreInt=Double.parseDouble(score);
						}
						// The threshold of 80 is inclusive: a score of "85.3" parses to 85.3 and
						// passes, while "79.9" fails. Success resets Appl.signFailNum to 0 and
						// failure adds one. Both paths return code 200.
						if (scoreInt >= 80) {
							ToastUtils.showShort(BeiYongFaceLiveActivity.this,"签到成功");
							Appl.signFailNum = 0;
							BeiYongFaceLiveActivity.this.setResult(200,intent);
							finish();
						}else{
							ToastUtils.showShort(BeiYongFaceLiveActivity.this,"签到失败，请重新签一次");
							Appl.signFailNum = Appl.signFailNum +1;
							BeiYongFaceLiveActivity.this.setResult(200,intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (status == FaceStatusEnum.Error_DetectTimeout ||
               	status == FaceStatusEnum.Error_LivenessTimeout ||
               	status == FaceStatusEnum.Error_Timeout) {
			// Unlike the match paths, this one does not finish here; the activity closes only when
			// the dialog button is tapped. Statuses other than OK and these three timeouts set no
			// result.
			Appl.signFailNum = Appl.signFailNum + 1;
			BeiYongFaceLiveActivity.this.setResult(200,intent);
			showMessageDialog("活体检测", "采集超时");

		}
	}
	

	private void showMessageDialog(String title, String message) {
        // The dialog is built only once, so the title and message from the first call are kept on
        // later calls. Dismissing before show lets a repeat call show it again cleanly.
        if (mDefaultDialog == null) {
            DefaultDialog.Builder builder = new DefaultDialog.Builder(this);
            builder.setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mDefaultDialog.dismiss();
                                    finish();
                                }
                            }
                    );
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
	 * The body is "images=" followed by two URL-encoded base64 images joined by a comma: the
	 * stored file first, the live capture second. Any exception is printed and null is returned.
	 */
	public static String match(String base64Image,String stuImage) {
		String url = Appl.url("https://aip.baidubce.com/rest/2.0/face/v2/match");
		String result=null;
        try {
            String  filePath =getSDPath()+"/jsqadmin/test.jpg";
            LogUtils.e("filePath地址",filePath);
            File file = new File(filePath);
			byte[] buffer  = FileUtils.readFileBytes(file);
			// flag 2: encode without line wraps
			String  imgParam1 = Base64Utils.encodeToString(buffer, 2);
			imgParam1 = URLEncoder.encode(imgParam1, "UTF-8");
			
			String  imgParam2 = base64Image;
			imgParam2 = URLEncoder.encode(imgParam2, "UTF-8");
            String param = "images=" + imgParam1+","+imgParam2;
            String accessToken=AuthService.getAuth();
			result = HttpUtil.post(url, accessToken, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return result;
	}
	
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		// When storage is not mounted this returns "", so callers' paths become
		// "/jsqadmin/test.jpg" from the filesystem root.
		return sdDir == null ? "" : sdDir.toString();
	}

}
