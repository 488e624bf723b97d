/*
 * Shows one course fetched from the server by c_id and lets the user book it. Intent extras supply
 * c_id plus the optional order_edu, order_time, c_type and ducha values. Both requests go through
 * RequestThread. Their replies reach the shared handler, where msg.what (DETAIL or YUYUE) picks
 * between filling the views and reporting the booking result. The radio group switches between the
 * description text and the two attachment images.
 */
package com.brivitro.object.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySxczCourseDetail extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * 水乡成长-首页-点击的课程详情
	 */
	private ImageView viewflow;
	private TextView tv_title;
	private TextView tv_c_type;
	private TextView tv_start_time;
	private TextView tv_caddress;
	private TextView tv_ititle;
	private Button btn_is_yue;
	private RelativeLayout rl_title;
	private RadioGroup rg_group;
	private LinearLayout ll_image_ab;
	private TextView tv_c_desc_all;
	private String order_edu;
	private String order_time;
	private ImageView image_b;
	private ImageView image_a;
	private String c_type;
	/**
	 * Request codes that come back as msg.what to choose the handler branch.
	 */
	private final int DETAIL = 1;
	private final int YUYUE = 2;
	private String c_id;
	/**
	 * A non-empty value hides the booking button in init.
	 */
	private String ducha;

	@Override
	protected void findViews() {

		setContentView(R.layout.activity_sxcz_course_detail);
		viewflow = (ImageView) findViewById(R.id.viewflow);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_c_type = (TextView) findViewById(R.id.tv_c_type);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_caddress = (TextView) findViewById(R.id.tv_caddress);
		tv_ititle = (TextView) findViewById(R.id.tv_ititle);
		btn_is_yue = (Button) findViewById(R.id.btn_is_yue);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rg_group = (RadioGroup) findViewById(R.id.rg_group);
		ll_image_ab = (LinearLayout) findViewById(R.id.ll_image_ab);
		tv_c_desc_all = (TextView) findViewById(R.id.tv_c_desc_all);
		image_b = (ImageView) findViewById(R.id.image_b);
		image_a = (ImageView) findViewById(R.id.image_a);
		Intent intent = getIntent();
		order_edu = intent.getStringExtra("order_edu");
		order_time = intent.getStringExtra("order_time");
		c_type = intent.getStringExtra("c_type");
		if (Appl.getAppIns().getTypeDucha() != null
				&& "项目列表".equals(Appl.getAppIns().getTypeDucha())) {

		} else {
		}

	}

	@Override
	protected void init() {
		// Read here rather than in findViews, and sent with both requests.
		c_id = getIntent().getStringExtra("c_id");
		ducha = getIntent().getStringExtra("ducha");
		if (!TextUtils.isEmpty(ducha)) {
			btn_is_yue.setVisibility(View.GONE);
		}
		// Opens on the description tab.
		rg_group.check(R.id.tv_c_desc);
		send2web(DETAIL);
	}

	/**
	 * Sends auth id, skey and c_id. order_edu and order_time are added only as a pair when both
	 * are non-empty, and c_type only when non-empty.
	 */
	private void send2web(int webint) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[skey]", Appl.getAppIns().getSkey());
		partmers.put("args[c_id]", c_id);

		if (!TextUtils.isEmpty(order_edu) && !TextUtils.isEmpty(order_time)) {
			partmers.put("args[order_edu]", order_edu);
			partmers.put("args[order_time]", order_time);
		}

		if (!TextUtils.isEmpty(c_type)) {
			partmers.put("args[c_type]", c_type);
		}

		// The reply is read in handler as the msg.obj string.
		new RequestThread(handler, "SxczCourse.detail", webint, partmers);
	}

	/**
	 * Builds the same parameters as send2web plus a_type, but calls the booking method.
	 */
	private void sendYuYueweb(int webint) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[skey]", Appl.getAppIns().getSkey());
		partmers.put("args[c_id]", c_id);
		partmers.put("args[a_type]", Appl.getAppIns()
				.getA_type());

		if (!TextUtils.isEmpty(order_edu) && !TextUtils.isEmpty(order_time)) {
			partmers.put("args[order_edu]", order_edu);
			partmers.put("args[order_time]", order_time);
		}

		if (!TextUtils.isEmpty(c_type)) {
			partmers.put("args[c_type]", c_type);
		}

		new RequestThread(handler, "SupervisorRecord.insert", webint, partmers);
	}

	@Override
	protected void setListeners() {
		rl_title.setOnClickListener(this);
		rg_group.setOnCheckedChangeListener(this);
		btn_is_yue.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.rl_title:
			finish();
			break;
		case R.id.btn_is_yue:
			sendYuYueweb(YUYUE);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tv_c_desc:
			tv_c_desc_all.setVisibility(View.VISIBLE);
			ll_image_ab.setVisibility(View.GONE);
			break;
		case R.id.tv_c_renwu:
			tv_c_desc_all.setVisibility(View.GONE);
			ll_image_ab.setVisibility(View.VISIBLE);
			break;
		}

	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			;
			// When checkJson returns true the reply is dropped before parsing, and nothing is
			// logged.
			boolean b = CheckJsonDate.checkJson(context, strJson);
			if (b) {
				return;
			}
			switch (msg.what) {
			case DETAIL:// 详情
				try {
					JSONObject object = new JSONObject(strJson);
					 // Attachments a and b are loaded into image_a and image_b, shown on the tasks
					 // tab.
					 String c_attachmenta = object.optString("c_attachmenta");
					 String c_attachmentb = object.optString("c_attachmentb");
					String c_address = object.optString("c_address");

					String c_type = object.optString("c_type");
					// Appending "000" turns a seconds value into milliseconds as text, so
					// "1500000000" becomes 1500000000000. An empty field becomes "000", which
					// parses as 0.
					String c_start_time = object.optString("c_start_time")// 开始时间
							// APP需要+000ms
							+ "000";
					String i_title = object.optString("i_title");
					String c_title = object.optString("c_title");
					String c_cover = object.optString("c_cover");

					// 描述
					String c_desc = object.optString("c_desc");
					// 是否已预约
					String c_is_order = object.optString("c_is_order");

					// 封面图
					
					String path = MoreUtils.getActPic(c_cover);
					// The cover path comes from MoreUtils.getActPic, and the fail drawable shows
					// if loading fails.
					UniversalImageLoadTool
					.disPlay(path, new RotateImageViewAware(viewflow, path), R.drawable.image_item_fail);
					tv_title.setText(c_title);
					// 类型
					if (c_type.equals("1") && !TextUtils.isEmpty(c_type)) {
						// 自主选课
						tv_c_type.setText("自主选课");
					} else {
						
						// Any c_type other than "1" gets this label.
						tv_c_type.setText("送课到校");
					}
					// 开始时间
					tv_start_time.setText(DateUtil
							.getSampleDateTime(Long.parseLong(c_start_time)));
					tv_caddress.setText(c_address);
					tv_ititle.setText(i_title);
					// The button stays enabled only when c_is_order is "0" or absent; optString
					// gives "" for a missing key. Any other value disables it.
					if (c_is_order.equals("0") || c_is_order.equals("")) {

						btn_is_yue.setText("预约");
					} else {
						// 不能预约,报名
						btn_is_yue.setEnabled(false);
						btn_is_yue.setText("已预约");
					}

					tv_c_desc_all.setText(c_desc);
					String patha = MoreUtils.getActPic(c_attachmenta);
					UniversalImageLoadTool
					.disPlay(patha, new RotateImageViewAware(image_a, patha), R.drawable.image_item_fail);
					String pathb = MoreUtils.getActPic(c_attachmentb);
					UniversalImageLoadTool
					.disPlay(pathb, new RotateImageViewAware(image_b, pathb), R.drawable.image_item_fail);

				} catch (JSONException e) {
					// A detail reply that cannot be parsed leaves the views as they were.
					e.printStackTrace();
				}
				break;
			case YUYUE:// 预约
				try {
					JSONObject object = new JSONObject(strJson);
					String status = object.optString("status");
					String info = object.optString("info");
					// Any status other than "0" counts as success. It shows a toast, broadcasts
					// the list.splansh.SuperVsior action and closes the screen. "0" shows the
					// server's info text instead.
					if (!status.equals("0")) {
						// 预约成功
						
						ToastUtils.showShort(ActivitySxczCourseDetail.this, "预约成功");
						Intent mIntent = new Intent("list.splansh.SuperVsior");
						// 发送广播
						mIntent.putExtra("yaner", "发送广播，相当于在这里传送数据");
						sendBroadcast(mIntent);
						ActivitySxczCourseDetail.this.finish();
					} else {
						// 预约失败
						ToastUtils.showShort(ActivitySxczCourseDetail.this, info);
					}
				} catch (JSONException e) {
					// A booking reply that is not JSON shows a generic failure toast.
					ToastUtils.showShort(ActivitySxczCourseDetail.this, "预约失败");
					e.printStackTrace();
				}
				break;

			default:
				break;

			}

			// Logs the raw reply after either branch.
			LogUtils.i(tag, strJson);
		}

	};

}
