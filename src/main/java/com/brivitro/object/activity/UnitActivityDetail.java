package com.brivitro.object.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.adapter.StuAdapter;
import com.brivitro.object.adapter.StuWillAdapter;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.ScientificNewPost;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构老师的课时详情：本课时的学生名单和签到。
 * 点未签到的学生签到、长按已签到的学生取消签到（先取学生信息弹窗确认）；
 * 开启了人脸识别（IS_OPEN_COUNT_FACE_RECOGNITION 为 "1"）时签到先经 FaceLivenessExpActivity 比对，
 * 同一学生比对失败 MAX_FACE_FAIL 次后由老师直接签到。未开启时可勾选多名学生批量签到。
 */
public class UnitActivityDetail extends BaseActivity {
	/** 每个学生（edu_id）人脸比对失败的次数，FaceLivenessExpActivity 读写 */
	public static Map<String, Integer> mapStu = new HashMap<String, Integer>();
	/**
	 * mapStu is static and nothing here resets it, so failure counts carry across lessons while
	 * the process lives.
	 */
	private static final int MAX_FACE_FAIL = 3;

	/**
	 * These codes and stuAdapter's ZXING, SIGN_FLAG and SIGN_CANCER all arrive at the one handler
	 * as message codes, so they must stay distinct. REQUEST_FACE is only an activity request code.
	 */
	private static final int REQUEST_LIST = 1;
	private static final int REQUEST_FACE = 2;

	/** 课时ID */
	public String keshi_id;
	private String k_type, yuyue_edu, yy_time, order_edu, order_time;
	private String courseId = "";
	private String teacher;

	private View ll_unit_parent;
	private TextView tv_backfather, tv_unit_time, tv_unit_address, tv_unit_sign_count, tv_unit_batch, tv_unit_sign_selected;
	private GridView gv_unit_stu, gv_unit_stu_will;
	private StuAdapter stuAdapter;
	private JSONArray students = new JSONArray();
	private final HashMap<String, JSONObject> studArr = new HashMap<String, JSONObject>();	//批量签到选中的学生
	private int batchLeft = 0;		//批量签到还未返回的请求数

	// 正在操作的学生
	private String pendingEduId;
	private boolean longClickFlag, isCancer;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_unit_activity_detail);
		ll_unit_parent = findViewById(R.id.ll_unit_parent);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_unit_time = (TextView) findViewById(R.id.tv_unit_time);
		tv_unit_address = (TextView) findViewById(R.id.tv_unit_address);
		tv_unit_sign_count = (TextView) findViewById(R.id.tv_unit_sign_count);
		tv_unit_batch = (TextView) findViewById(R.id.tv_unit_batch);
		tv_unit_sign_selected = (TextView) findViewById(R.id.tv_unit_sign_selected);
		gv_unit_stu = (GridView) findViewById(R.id.gv_unit_stu);
		gv_unit_stu_will = (GridView) findViewById(R.id.gv_unit_stu_will);
		stuAdapter = new StuAdapter(getLayoutInflater(), students, this);
		gv_unit_stu.setAdapter(stuAdapter);
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		keshi_id = intent.getStringExtra("hourId");
		k_type = intent.getStringExtra("k_type");
		yuyue_edu = intent.getStringExtra("yuyue_edu");
		yy_time = intent.getStringExtra("yy_time");
		order_edu = intent.getStringExtra("order_edu");
		order_time = intent.getStringExtra("order_time");
		SharedPreferences preferences = getSharedPreferences("KFX", MODE_PRIVATE);
		teacher = preferences.getString("username", "");
		//人脸识别签到时须逐个比对，不能批量签到
		if (isFaceOpen()) {
			tv_unit_batch.setVisibility(View.GONE);
		}
		sendKeShi();
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
		tv_unit_batch.setOnClickListener(this);
		tv_unit_sign_selected.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.tv_unit_batch:
			showBatch(gv_unit_stu_will.getVisibility() != View.VISIBLE);
			break;
		case R.id.tv_unit_sign_selected:
			signSelected();
			break;
		}
	}

	private boolean isFaceOpen() {
		return "1".equals(Appl.getAppIns().getIS_OPEN_COUNT_FACE_RECOGNITION());
	}

	/** 获取课时详情和学生名单 */
	public void sendKeShi() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("hourId", keshi_id);
		partmers.put("teacher", teacher);
		// These k_type values send type "2" with yuyue_edu and yy_time; anything else, null
		// included, sends "1".
		if ("送课到校".equals(k_type) || "3".equals(k_type) || "4".equals(k_type)) {
			partmers.put("type", "2");
			partmers.put("yuyue_edu", yuyue_edu);
			partmers.put("yy_time", yy_time);
		} else {
			partmers.put("type", "1");
		}
		if (!TextUtils.isEmpty(order_edu) && !TextUtils.isEmpty(order_time)) {
			partmers.put("order_edu", order_edu);
			partmers.put("order_time", order_time);
		}
		new ScientificNewPost(handler, "classhour_detail_list_toapp", REQUEST_LIST, partmers);
	}

	/**
	 * 取学生信息，返回后弹出签到/取消签到确认
	 * @param edu_id 学生教育ID
	 * @param flag 返回消息的 what
	 * @param longClickFlag 不论学生是否绑定都可确认
	 * @param isCancer true 取消签到，false 签到
	 */
	public void sendStudentdetail(String edu_id, int flag, boolean longClickFlag, boolean isCancer) {
		// Saved for the reply, because the handler and popup read pendingEduId, longClickFlag and
		// isCancer. A second call before the first reply therefore answers for the latest student.
		pendingEduId = edu_id;
		this.longClickFlag = longClickFlag;
		this.isCancer = isCancer;
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("eduId", edu_id);
		partmers.put("hourId", keshi_id);
		partmers.put("teacher", teacher);
		new ScientificNewPost(handler, "student_detail_toapp", flag, partmers);
	}

	/** 批量签到选中人数变化：有选中才显示签到按钮 */
	public void hideButton(int count) {
		if (count > 0) {
			tv_unit_sign_selected.setText("签到（" + count + "人）");
			tv_unit_sign_selected.setVisibility(View.VISIBLE);
		} else {
			tv_unit_sign_selected.setVisibility(View.GONE);
		}
	}

	/** 切换批量签到：列出未签到的学生供勾选 */
	private void showBatch(boolean show) {
		// The selection is dropped on every toggle, so reopening batch mode starts empty. studArr
		// is the same map that signSelected reads.
		studArr.clear();
		if (show) {
			JSONArray unsigned = new JSONArray();
			for (int i = 0; i < students.length(); i++) {
				JSONObject stu = students.optJSONObject(i);
				if (stu != null && !"1".equals(stu.optString("state"))) {
					unsigned.put(stu);
				}
			}
			gv_unit_stu_will.setAdapter(new StuWillAdapter(unsigned, getLayoutInflater(), this, studArr));
			gv_unit_stu_will.setVisibility(View.VISIBLE);
			gv_unit_stu.setVisibility(View.GONE);
			tv_unit_batch.setText("取消批量签到");
		} else {
			hideButton(0);
			gv_unit_stu_will.setVisibility(View.GONE);
			gv_unit_stu.setVisibility(View.VISIBLE);
			tv_unit_batch.setText("批量签到");
		}
	}

	/** 签到选中的全部学生 */
	private void signSelected() {
		// Set before sending so the handler can count the replies down; an empty selection sends
		// nothing. This path signs without the face check, which is why init hides the batch
		// button when face recognition is on.
		batchLeft = studArr.size();
		for (JSONObject stu : studArr.values()) {
			sendSign(stu.optString("edu_id"), stuAdapter.SIGN_FLAG);
		}
	}

	/** 签到：开启人脸识别时先比对，未达失败次数上限的交给 FaceLivenessExpActivity */
	private void sign(final String edu_id, String stuImage) {
		if (!isFaceOpen()) {
			sendSign(edu_id, stuAdapter.SIGN_FLAG);
			return;
		}
		// Seed 0 so the comparison below never unboxes a null.
		if (!mapStu.containsKey(edu_id)) {
			mapStu.put(edu_id, 0);
		}
		// From the third recorded failure on, the teacher signs directly.
		if (mapStu.get(edu_id) >= MAX_FACE_FAIL) {
			ToastUtils.showShort(context, "人脸识别已失败" + MAX_FACE_FAIL + "次，由老师直接签到");
			sendSign(edu_id, stuAdapter.SIGN_FLAG);
			return;
		}
		// 人脸比对要用本地的学生照片：照片原样存进缓存目录
		new AsyncHttpClient().get(stuImage, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// One file per student in the cache directory; a later fetch overwrites it.
				File file = new File(getCacheDir(), "face_" + edu_id + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(bytes);
					out.close();
				} catch (IOException e) {
					LogUtils.e(tag, "保存学生照片失败" + e.getMessage());
					ToastUtils.showShort(context, "获取学生照片失败");
					return;
				}
				Intent intent = new Intent(context, FaceLivenessExpActivity.class);
				intent.putExtra("stuid", edu_id);
				intent.putExtra("stuimage", file.getAbsolutePath());
				intent.putExtra("cid", keshi_id);
				intent.putExtra("pid", courseId);
				startActivityForResult(intent, REQUEST_FACE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
				ToastUtils.showShort(context, "获取学生照片失败");
			}
		});
	}

	/**
	 * 提交签到或取消签到
	 * @param flag stuAdapter.SIGN_FLAG 签到，stuAdapter.SIGN_CANCER 取消签到
	 */
	private void sendSign(String edu_id, int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("hourId", keshi_id);
		partmers.put("eduId", edu_id);
		partmers.put("teacher", teacher);
		// Any flag other than SIGN_FLAG sends state "0". The flag is also the reply's message
		// code.
		partmers.put("state", flag == stuAdapter.SIGN_FLAG ? "1" : "0");
		new ScientificNewPost(handler, "classhour_sign_toapp", flag, partmers);
	}

	/** 显示课时信息和学生名单 */
	private void showDetail(JSONObject jsonObject) {
		JSONObject detail = jsonObject.optJSONObject("content");
		if (detail != null) {
			tv_backfather.setText(detail.optString("courseName"));
			tv_unit_time.setText("时间:　" + DateUtil.getStringForDate(detail.optString("date")));
			tv_unit_address.setText("场地:　" + detail.optString("address"));
			// Kept for the face screen, which receives it as pid.
			courseId = detail.optString("courseId");
		}
		students = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("students"));
		int signed = 0;
		for (int i = 0; i < students.length(); i++) {
			JSONObject stu = students.optJSONObject(i);
			// Example: 3 of 5 students with state "1" shows "已签到 3/5".
			if (stu != null && "1".equals(stu.optString("state"))) {
				signed++;
			}
		}
		tv_unit_sign_count.setText("已签到　" + signed + "/" + students.length());
		// 新的 Adapter：StuAdapter 的每个格子绑定建格子时的学生，不能沿用旧格子
		stuAdapter = new StuAdapter(getLayoutInflater(), students, this);
		gv_unit_stu.setAdapter(stuAdapter);
		// Leaves batch mode after every reload, which clears the selection and hides the sign
		// button.
		showBatch(false);
	}

	/** 学生信息返回：弹出签到/取消签到确认 */
	private void showStudent(JSONObject userDate, final String edu_id) {
		PoPouSocialSearch.getInstence().getStudentZingPopupWindow(getLayoutInflater(), userDate, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object obj) {
				Map<String, String> oprateFlag = (Map<String, String>) obj;
				if (!"ok".equals(oprateFlag.get("whichOne"))) {
					return;
				}
				// The popup's "0" for isCancer means cancel; any other value goes through sign
				// with the popup's stuimage.
				if ("0".equals(oprateFlag.get("isCancer"))) {
					sendSign(edu_id, stuAdapter.SIGN_CANCER);
				} else {
					sign(edu_id, oprateFlag.get("stuimage"));
				}
			}
		}, longClickFlag, edu_id, isCancer, "").showAtLocation(ll_unit_parent, Gravity.CENTER, 0, 0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			// A SIGN_FLAG reply while batchLeft > 0 counts as a batch reply. It is counted before
			// the failure check, so failed replies also bring batchLeft to 0. The list then
			// reloads once, after the last reply. Example: with 3 selected, it reloads after the
			// third reply.
			boolean batch = msg.what == stuAdapter.SIGN_FLAG && batchLeft > 0;
			if (batch) {
				batchLeft--;
			}
			if (CheckJsonDate.checkJson(context, strJson)) {
				ToastUtils.showShort(context, "请求失败");
				if (batch && batchLeft == 0) {
					sendKeShi();
				}
				return;
			}
			JSONObject result;
			try {
				result = new JSONObject(strJson);
			} catch (JSONException e) {
				LogUtils.e(tag, "解析失败" + e.getMessage());
				return;
			}
			if (msg.what == REQUEST_LIST) {
				showDetail(result);
			} else if (msg.what == stuAdapter.ZXING) {
				showStudent(result, pendingEduId);
			} else if (msg.what == stuAdapter.SIGN_FLAG || msg.what == stuAdapter.SIGN_CANCER) {
				if ("fail".equals(result.optString("result"))) {
					ToastUtils.showShort(context, result.optString("reason"));
				} else if (!batch) {
					ToastUtils.showShort(context, msg.what == stuAdapter.SIGN_FLAG ? "签到成功" : "已取消签到");
				}
				if (!batch || batchLeft == 0) {
					sendKeShi();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 人脸比对通过（state 为 "1"）才签到；失败次数已由 FaceLivenessExpActivity 记入 mapStu
		if (requestCode == REQUEST_FACE && resultCode == 200 && data != null && "1".equals(data.getStringExtra("state"))) {
			sendSign(data.getStringExtra("stuid"), stuAdapter.SIGN_FLAG);
		}
	}
}
