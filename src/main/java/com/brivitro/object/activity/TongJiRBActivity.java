/*
 * Shows a platform statistics summary in one text view. init and the refresh tap both call tongJi,
 * which opens a progress dialog and posts the statistics_log_toapp request through
 * ScientificNewPost, passing the handler field. The handler closes the dialog, reads the counters
 * from the response's content object and writes them into the text view as a single sentence. The
 * back tap closes the screen.
 */
package com.brivitro.object.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.ScientificNewPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//统计
public class TongJiRBActivity extends BaseActivity {

	private TextView tv_tongji, tv_backfather ,tv_refresh;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_tong_ji_rb);

		tv_tongji = (TextView) findViewById(R.id.tv_tongji);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
	}

	@Override
	protected void init() {
		tongJi();
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			finish();
			break;
		case R.id.tv_refresh:
			// Refresh repeats the same request; the text is replaced only when the new response
			// carries a content object.
			tongJi();
			break;
		default:
			break;
		}
	}

	// -------------------------------获取数据----------------------------------
	/**
	 * 统计返回Handler内容
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to the raw JSON response string, so any other object type would fail
			// this cast.
			String statusesFromSina = (String) msg.obj;
			// The dialog is dismissed before parsing, so it closes even when the body is not valid
			// JSON.
			CustomProgressDialogUtils.dismissDialog(context);
			try {
				JSONObject all = new JSONObject(statusesFromSina);
				JSONObject content = all.optJSONObject("content");
				// Without a content object the previous summary text stays as it was.
				if (null != content) {
					// optString yields an empty string for a missing key, so an absent counter
					// shows as a blank in the sentence instead of failing.
					String course_num = content.optString("course_num");
					String send_course_num = content.optString("send_course_num");
					String self_reception_num = content.optString("self_reception_num");
					String self_reception_man_time = content.optString("self_reception_man_time");
					String send_reception_num = content.optString("send_reception_num");
					String send_reception_man_time = content.optString("send_reception_man_time");
					String total_reception_man_times = content.optString("total_reception_man_times");
					String rder_total_man_times = content.optString("rder_total_man_times");
					String order_total_num = content.optString("order_total_num");
					String self_order_man_time = content.optString("self_order_man_time");
					String send_order_man_time = content.optString("send_order_man_time");
					String sign_total_num = content.optString("sign_total_num");
					String task_total_num = content.optString("task_total_num");
					String evaluate_total_num = content.optString("evaluate_total_num");

					// Each counter is spliced into a fixed sentence, and each \n starts a new line
					// for the next group; e.g. course_num "12" produces "...有效项目数12个...".
					tv_tongji.setText("截止至当前时间，平台中有效项目数" + course_num + "个，上传任务单并发布课程的活动课程数:" + send_course_num
							+ " \n自主选课课时次数: " + self_reception_num + "，可接待人次: " + self_reception_man_time + "\n送课到校课程可预约课时数: "
							+ send_reception_num + "，可接待人次数:" + send_reception_man_time + "\n目前课时人次数可供学习的学生人次: " + total_reception_man_times
							+ "\n已预约总次数: " + rder_total_man_times + "，已预约总人数: " + order_total_num + "\n自主选课人次: "
							+ self_order_man_time + "，送课到校人次: " + send_order_man_time + "\n已完成考勤总数(人次): " + sign_total_num
							+ "，已上传任务单总人数(含单页)(人次): " + task_total_num + "，已完成评价总人数(人次):" + evaluate_total_num + "\n");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 统计
	 */
	private void tongJi() {
		// The request carries no parameters; the empty map is still passed.
		Map<String, Object> partmers = new HashMap<String, Object>();
		// The dialog opened here is closed by the handler once the response message arrives.
		CustomProgressDialogUtils.showDialog(context);
		new ScientificNewPost(handler, "statistics_log_toapp", 1, partmers);
	}

}
