/*
 * Lets a user create a supervision record for a chosen unit and course, or view and resubmit an
 * existing one when the starting intent carries an "sr_id". init registers three broadcast
 * receivers and, for an existing record, asks the server for its detail. The shared handler then
 * fills the form from that reply, takes upload results and handles the submit reply. Unit choice
 * comes back through onActivityResult. Course data arrives through the COURSE_DATAIL broadcast,
 * and attached files arrive through the image and video broadcasts into setDate. The adapter
 * uploads attached files and collects their server names in saveName. commit sends the ids, ten
 * integer ratings, comment and joined file names in one request.
 */
package com.brivitro.object.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.ThumbnailsUtil;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.ImageUpload;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.object.viewutils.MeasureGridView;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.ProcessImageView;
import com.brivitro.tech.fragment.MediaChooser;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *督导情况记录创建
 */
public class CreateVistoLog extends BaseActivity {
	/**
	 * Grid that shows the attachments in hasList through ImageChooseAdapter; setDate or
	 * showResource sets its adapter.
	 */
	private MeasureGridView content_view; 				
	private TextView tv_backfather,tv_make_appointment,view_nodate;
	/**
	 * Ten rating bars. Each one has an OnRating listener that updates its own label and the total.
	 * commit sends each rating cast to int.
	 */
	RatingBar rb_sr_management_score;			//办学管理规范程度
	RatingBar rb_sr_teaching_score;				//教学与辅导态度
	RatingBar rb_sr_facility_score;				//学习环境设备
	RatingBar rb_sr_schedule_score;				//课程安排的数量与班级的数量
	RatingBar rb_sr_interest_score;				//学生学习的兴趣
	RatingBar rb_sr_activity_validity_score;	    //教材教法的有效性
	RatingBar rb_sr_practice_score;			//实训内容的有效性
	RatingBar rb_sr_follow_score;				//教师的跟踪督导
	RatingBar rb_sr_completion_score;			//学业完成的标准达成情况
	RatingBar rb_sr_safety_score;  			//安全保障的水平
	
	/**
	 * Score labels, one for each rating bar and shown with the "分" suffix; total_score shows the
	 * sum that sumScore computes.
	 */
	TextView sr_management_score,sr_teaching_score,sr_facility_score,sr_schedule_score,//
			sr_interest_score,sr_activity_validity_score,sr_practice_score,sr_follow_score,//
			sr_completion_score,sr_safety_score,total_score;
	private EditText et_unit_name,et_course,et_time,et_address,et_region,//
			input_advice;
	private ImageView add_image;
	
	private ScrollView sl_all;
	private RelativeLayout ll_make_appointment;
	
	/**
	 * Last course object given to setCourseDate; its ids are copied into c_id, p_id, c_type and
	 * sr_type, and those copies are what commit sends.
	 */
	private JSONObject CourseDtail;
	/**
	 * Broadcast action MyMessageReceiver listens for; the course JSON is not read from the intent
	 * but from the static Appl.jsonObject.
	 */
	public static final String COURSE_DATAIL ="com.crateVisto";
	
	private static final int REQUEST_CODE_FILE = 6;
	/**
	 * GET_UNIT matches the literal request code 0 used for SelectUnit and case 0 in
	 * onActivityResult; GET_COURSE matches case 1.
	 */
	private static final int GET_UNIT = 0;
	private static final int GET_COURSE = 1;
	private MyMessageReceiver receiver = null;
	private PPWSingleSelect ppwSingleSelect;		
	/**
	 * Empty strings mean "not chosen", so checkUnit, checkInput and commit can test them with
	 * TextUtils.isEmpty, which also accepts the null that init may store from a missing extra.
	 */
	private String sr_id="",unit_id="",p_id="",c_id="",c_type="",sr_region="",sr_type="";
	private PopupWindow ppwSelectRegion;
	
	/**
	 * msg.what codes that RequestThread replies carry into handler; they must stay distinct from
	 * each other and from UPLOAD_RESOURCE_FILE (200) so the switch routes each reply correctly.
	 */
	private final int REQUEST_COMMIT =1;
	private final int REQUEST_DETAIL =2;	
	/**
	 * Binds every view once, gives each rating bar its own OnRating listener tied to its label,
	 * and builds the region popup that widgetClick later shows.
	 */
	@Override
	protected void findViews() {
		setContentView(R.layout.activity_create_visto_log);
		et_unit_name=(EditText) findViewById(R.id.et_unit_name);
		et_course=(EditText) findViewById(R.id.et_course);
		et_time=(EditText) findViewById(R.id.et_time);
		et_address=(EditText) findViewById(R.id.et_address);
		et_region=(EditText) findViewById(R.id.et_region);
		input_advice=(EditText) findViewById(R.id.input_advice);
		add_image=(ImageView) findViewById(R.id.add_image);
		tv_backfather=(TextView) findViewById(R.id.tv_backfather);
		view_nodate=(TextView) findViewById(R.id.view_nodate);
		tv_make_appointment=(TextView) findViewById(R.id.tv_make_appointment);
		sl_all=(ScrollView) findViewById(R.id.sl_all);
		ll_make_appointment=(RelativeLayout) findViewById(R.id.ll_make_appointment);
		rb_sr_management_score=(RatingBar) findViewById(R.id.rb_sr_management_score);
		sr_management_score=(TextView) findViewById(R.id.sr_management_score);
		rb_sr_management_score.setOnRatingBarChangeListener(new OnRating(sr_management_score));
		rb_sr_teaching_score=(RatingBar) findViewById(R.id.rb_sr_teaching_score);
		sr_teaching_score=(TextView) findViewById(R.id.sr_teaching_score);
		rb_sr_teaching_score.setOnRatingBarChangeListener(new OnRating(sr_teaching_score));
		rb_sr_facility_score=(RatingBar) findViewById(R.id.rb_sr_facility_score);
		sr_facility_score=(TextView) findViewById(R.id.sr_facility_score);
		rb_sr_facility_score.setOnRatingBarChangeListener(new OnRating(sr_facility_score));
		rb_sr_schedule_score=(RatingBar) findViewById(R.id.rb_sr_schedule_score);
		sr_schedule_score=(TextView) findViewById(R.id.sr_schedule_score);
		rb_sr_schedule_score.setOnRatingBarChangeListener(new OnRating(sr_schedule_score));
		rb_sr_interest_score=(RatingBar) findViewById(R.id.rb_sr_interest_score);
		sr_interest_score=(TextView) findViewById(R.id.sr_interest_score);
		rb_sr_interest_score.setOnRatingBarChangeListener(new OnRating(sr_interest_score));
		rb_sr_activity_validity_score=(RatingBar) findViewById(R.id.rb_sr_activity_validity_score);
		sr_activity_validity_score=(TextView) findViewById(R.id.sr_activity_validity_score);
		rb_sr_activity_validity_score.setOnRatingBarChangeListener(new OnRating(sr_activity_validity_score));
		rb_sr_practice_score=(RatingBar) findViewById(R.id.rb_sr_practice_score);
		sr_practice_score=(TextView) findViewById(R.id.sr_practice_score);
		rb_sr_practice_score.setOnRatingBarChangeListener(new OnRating(sr_practice_score));
		rb_sr_follow_score=(RatingBar) findViewById(R.id.rb_sr_follow_score);
		sr_follow_score=(TextView) findViewById(R.id.sr_follow_score);
		rb_sr_follow_score.setOnRatingBarChangeListener(new OnRating(sr_follow_score));
		rb_sr_completion_score=(RatingBar) findViewById(R.id.rb_sr_completion_score);
		sr_completion_score=(TextView) findViewById(R.id.sr_completion_score);
		rb_sr_completion_score.setOnRatingBarChangeListener(new OnRating(sr_completion_score));
		rb_sr_safety_score=(RatingBar) findViewById(R.id.rb_sr_safety_score);
		sr_safety_score=(TextView) findViewById(R.id.sr_safety_score);
		rb_sr_safety_score.setOnRatingBarChangeListener(new OnRating(sr_safety_score));
		total_score=(TextView) findViewById(R.id.total_score);
		content_view = (MeasureGridView) findViewById(R.id.content_view);
		// With pauseOnScroll true and pauseOnFling false, image loading pauses while the grid is
		// dragged but not during a fling.
		content_view.setOnScrollListener(new PauseOnScrollListener(UniversalImageLoadTool.getImageLoader(), true, false));
		ppwSingleSelect = PPWSingleSelect.getinstence();
		// The popup returns a map: "key" is the region text shown in et_region and "value" is the
		// code stored in sr_region, which checkInput requires and commit sends.
		ppwSelectRegion = PPWSingleSelect.getinstence().getAllPopupWindow(getLayoutInflater(), new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object selected) {
				Map<String, String> date = (Map<String, String>) selected;
				et_region.setText(date.get("key"));
				sr_region = date.get("value");
			}
		}, PPWSingleSelect.getRegionLimitSiense(false), "2");
	}

	// 为控件设置监听的方法
	@Override
	protected void setListeners() {
		et_unit_name.setOnClickListener(this);
		add_image.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
		et_course.setOnClickListener(this);
		et_region.setOnClickListener(this);
		tv_make_appointment.setOnClickListener(this);
	}

	/**
	 * Handles the clicks registered in setListeners, switching on the clicked view's id.
	 */
	@Override
	protected void widgetClick(View v) {

		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(CreateVistoLog.this);
			break;
		// For a_type "99" the button reads "返回" (set by setEditableAll), so a click only closes
		// the screen with no checks and no request.
		case R.id.tv_make_appointment:		//只读用户直接返回
			if (Appl.getAppIns().getA_type().equals("99")) {
				finish();
				return;
			}
			//判断个个数据是否正确
			if(checkInput()){
				commit();
			}
			break;
		case R.id.add_image:
			// Nine is the cap on hasList, which holds both server files from showResource and
			// newly picked ones. Each pick allows one file, and the chosen path comes back by
			// broadcast to setDate, not as an activity result.
			if (hasList != null && hasList.size()>=9) {
				ToastUtils.showShort(context, "最多可选9个");
				return;
			}
			MediaChooser.setSelectionLimit(1);
			Intent ints = new Intent(CreateVistoLog.this, BucketHomeFragmentActivity.class);    
			startActivity(ints);
			break;
		case R.id.et_region:
			if(ppwSelectRegion!=null){
				ppwSelectRegion.showAtLocation(et_region, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
			}
			break;
		case R.id.et_unit_name:  //选择单位
			//如果是选择单位就打开选择单位的页面
			startActivityForResult(new Intent(CreateVistoLog.this, SelectUnit.class), 0);
			break;
		case R.id.et_course:  //选择课程
			//如果是选择课程就打开选择课程的页面
			if(checkUnit()){
				Intent intent = new Intent(CreateVistoLog.this, Select_Project.class);
				intent.putExtra("unit_id", unit_id);
				startActivityForResult(intent, GET_COURSE);
			}
			break;
		}
	}
	
	/**
	 * 设置选中的课程信息
	 * @param obj
	 */
	public void setCourseDate(JSONObject obj) {
		if (obj != null) {
			CourseDtail = obj;
			c_id = CourseDtail.optString("c_id");		//lecture id
			p_id = CourseDtail.optString("p_id");		//project id
			c_type = CourseDtail.optString("c_type");	//课程类型
			sr_type = CourseDtail.optString("sr_type");
			
			et_course.setText(obj.optString("p_title"));
			et_address.setText(obj.optString("address"));
			String time="";
			if(!TextUtils.isEmpty(obj.optString("date")))
				time=obj.optString("date");
			if(!TextUtils.isEmpty(obj.optString("start")))
				time+=" "+obj.optString("start");
			et_time.setText(time);
		}
	}
	/**
	 * 判断个个数据是否正确
	 * @return
	 */
	public boolean checkInput(){
		if(!checkUnit()){
			ToastUtils.showShort(context, "请选择资源单位");
		}else if (TextUtils.isEmpty(et_course.getText())) {
			ToastUtils.showShort(context, "请选择课程");
		} else if (TextUtils.isEmpty(et_address.getText())) {
			ToastUtils.showShort(context, "请填写地址");
		} else if (TextUtils.isEmpty(sr_region)) {
			ToastUtils.showShort(context, "请选择区县");
		} else {
			return true;
		}
		return false;
	}
	/**
	 * 判断单位是否正确
	 * @return
	 */
	public boolean checkUnit(){
		if (TextUtils.isEmpty(unit_id)||TextUtils.isEmpty(et_unit_name.getText())) {
			ToastUtils.showShort(context, "请选择资源单位");
			return false;
		}
		return true;
	}
	/**
	 * 获取督导情况记录详情
	 * @param sr_id
	 */
	public void requestDetail(String sr_id){
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]",Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]",Appl.getAppIns().getA_sort());
		partmers.put("args[sr_id]", sr_id);
		new RequestThread(handler, "SupervisorRecordLog.detail",REQUEST_DETAIL, partmers);
	}
	/**
	 * 提交创建信息
	 */
	public void commit(){
		Map<String, Object> partmers = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(sr_id) ){
			partmers.put("args[sr_id]",sr_id);	
		}
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());	//创建用户id
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[i_id]", unit_id);				//资源单位ID	
		partmers.put("args[p_id]", p_id);					//项目ID
		partmers.put("args[c_id]", c_id);					//独立课ID	
		partmers.put("args[uk_id]", c_id);					//独立课ID
		partmers.put("args[p_title]", et_course.getText());	//项目名称
		partmers.put("args[sr_time]", et_time.getText());			//督导时间	
		partmers.put("args[sr_address]", et_address.getText());		//实训地点
		partmers.put("args[sr_region]", sr_region);					//区县
		partmers.put("args[sr_type]", c_type);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[sr_management_score]", (int)rb_sr_management_score.getRating());				//办学管理的规范程度 
		partmers.put("args[sr_teaching_score]", (int)rb_sr_teaching_score.getRating());				//教学与辅导态度
		partmers.put("args[sr_facility_score]", (int)rb_sr_facility_score.getRating());				//学习环境与设施，是否达到了预期的状态
		partmers.put("args[sr_schedule_score]", (int)rb_sr_schedule_score.getRating());				//课程安排的数量与班级的数量、日常教学安排
		partmers.put("args[sr_interest_score]", (int)rb_sr_interest_score.getRating());				//学生学习的兴趣
		partmers.put("args[sr_activity_validity_score]", (int)rb_sr_activity_validity_score.getRating());	//教学活动的有效性、教材的有效性
		partmers.put("args[sr_practice_score]", (int)rb_sr_practice_score.getRating());		//实训内容的有效性
		partmers.put("args[sr_follow_score]", (int)rb_sr_follow_score.getRating());				//教师的跟踪督导情况
		partmers.put("args[sr_completion_score]", (int)rb_sr_completion_score.getRating());		//学生期末考试是否达到预期效果，结业学生是否达到应有的教学标准
		partmers.put("args[sr_safety_score]", (int)rb_sr_safety_score.getRating());				//学校安全保障的水平,是否建立了应有的制度
		partmers.put("args[sr_brief_comment]", input_advice.getText());	//查看简评

		// Joins the server names with commas, so ["a","b"] gives "a,b," and then "a,b"; when
		// saveName is empty no rf_id parameter is sent at all.
		String rf = "";
		for (int i = 0; i < saveName.size(); i++) {
			rf += saveName.get(i) + ",";
		}
		if (rf.length() > 0) {
			if (rf.endsWith(","))
				rf = rf.substring(0, rf.lastIndexOf(","));
			partmers.put("args[rf_id]", rf);
		}
		// The reply arrives in handler as REQUEST_COMMIT.
		new RequestThread(handler, "SupervisorRecord.insert", REQUEST_COMMIT, partmers);
	}
	/**
	 * 
	 * 广播接收器，通过广播传递课程详情信息
	 */
	private class MyMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String action = intent.getAction();
				// 如果是新建课程就会接收到该广播
				if (COURSE_DATAIL.equals(action)) {
					JSONObject obj = Appl.jsonObject;
					setCourseDate(obj);
				}
			}
		}
	}
	
	/**
	 * Receives the raw JSON reply string in msg.obj from RequestThread and ImageUpload. A reply is
	 * routed by msg.what only when CheckJsonDate.checkJson returns false.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			if (!CheckJsonDate.checkJson(context, strJson)) {
				JSONObject result;
				switch (msg.what) {
				case REQUEST_DETAIL:  //获取督导计划记录
					try {
						// The form hidden by init is shown before parsing, so it becomes visible
						// even if the JSON below fails to parse.
						ll_make_appointment.setVisibility(View.VISIBLE);
						sl_all.setVisibility(View.VISIBLE);	//显示详情
						result = new JSONObject(strJson);
						sr_id = result.optString("sr_id");				//当前督导记录的id
						p_id = result.optString("p_id");				//当前课程的proj id
						c_id = result.optString("c_id");
						unit_id = result.optString("i_id");		//单位ID
						sr_region = result.optString("sr_region");		//地区
						et_unit_name.setText(result.optString("i_title"));	//校园名称	
						et_course.setText(result.optString("p_title"));		//课程名称
						try {
							// sr_time is in seconds; appending "000" turns it into milliseconds,
							// so "1500000000" becomes 1500000000000. An empty or bad value throws,
							// is caught, and leaves the time blank.
							et_time.setText(DateUtil.getSampleDateTime(Long.parseLong(result.optString("sr_time")+"000")));				//督导时间	
						} catch (Exception e) {
							LogUtils.e("tag", "时间解析异常。。。");
						}
						//督导情况-区县
						et_region.setText(PPWSingleSelect.getRegionValue(sr_region));
						et_address.setText(result.optString("sr_address"));			//实训地点
						// Each score has its own try, so one missing or non-numeric field
						// (optString gives "", which parseInt rejects) leaves only that bar
						// unchanged. setRating fires the OnRating listener, and the setText after
						// it then overwrites the label with the server's raw value plus "分".
						try {
							rb_sr_management_score.setRating(Integer.parseInt(result.optString("sr_management_score")));		//办学管理的规范程度 
							sr_management_score.setText(result.optString("sr_management_score") + "分");		//办学管理的规范程度 					
						} catch (Exception e) {
							LogUtils.e("tag", "环境设施配备评分sr_facilities_score解析异常。。。");
						}
						try {
							rb_sr_teaching_score.setRating(Integer.parseInt(result.optString("sr_teaching_score")));			//教学与辅导态度
							sr_teaching_score.setText(result.optString("sr_teaching_score") + "分");	//教学与辅导态度
						} catch (Exception e) {
							LogUtils.e("tag", "讲师与助教配合评分 解析异常。。。");
						}				
						try {
							rb_sr_facility_score.setRating(Integer.parseInt(result.optString("sr_facility_score")));			//学习环境设备 
							sr_facility_score.setText(result.optString("sr_facility_score") + "分");	//学习环境设备 					
						} catch (Exception e) {
							LogUtils.e("tag", "动手实践的比例 解析异常。。。");
						}

						try {
							rb_sr_schedule_score.setRating(Integer.parseInt(result.optString("sr_schedule_score")));			//课程安排的数量与班级的数量、日常教学安排
							sr_schedule_score.setText(result.optString("sr_schedule_score") + "分");	//课程安排的数量与班级的		
						} catch (Exception e) {
							LogUtils.e("tag", "学生参与的程度 解析异常。。。");
						}
						try {
							rb_sr_interest_score.setRating(Integer.parseInt(result.optString("sr_interest_score")));		//学生学习的兴趣
							sr_interest_score.setText(result.optString("sr_interest_score") + "分");	//学生学习的兴趣			
							} catch (Exception e) {
								LogUtils.e("tag", "安全保障的水平 解析异常。。。");
							}
						try {
							rb_sr_activity_validity_score.setRating(Integer.parseInt(result.optString("sr_activity_validity_score")));		//教学活动的有效性、教材的有效性
							sr_activity_validity_score.setText(result.optString("sr_activity_validity_score") + "分");	//教学活动的有效性、教材的	
							} catch (Exception e) {
								LogUtils.e("tag", "安全保障的水平 解析异常。。。");
							}
						try {
							rb_sr_practice_score.setRating(Integer.parseInt(result.optString("sr_practice_score")));		//实训内容的有效性
							sr_practice_score.setText(result.optString("sr_practice_score") + "分");	//实训内容的有效性
							} catch (Exception e) {
								LogUtils.e("tag", "安全保障的水平 解析异常。。。");
							}
						try {
							rb_sr_follow_score.setRating(Integer.parseInt(result.optString("sr_follow_score")));			//教师的跟踪督导情况
							sr_follow_score.setText(result.optString("sr_follow_score") + "分");	//教师的跟踪督导情况
							} catch (Exception e) {
								LogUtils.e("tag", "安全保障的水平 解析异常。。。");
							}
						try {
							rb_sr_completion_score.setRating(Integer.parseInt(result.optString("sr_completion_score")));		//学生期末考试是否达到预期效果，结业学生是否达到应有的教学标准
							sr_completion_score.setText(result.optString("sr_completion_score") + "分");	//学生期末考试是否达到预期效
							} catch (Exception e) {
								LogUtils.e("tag", "安全保障的水平 解析异常。。。");
							}
						try {
							rb_sr_safety_score.setRating(Integer.parseInt(result.optString("sr_safety_score")));				//学校安全保障的水平,是否建立了应有的制度
							sr_safety_score.setText(result.optString("sr_safety_score") + "分");	//学校安全保障的水平,是否建立了	
						} catch (Exception e) {
							LogUtils.e("tag", "安全保障的水平 解析异常。。。");
						}				
						//创建督导记录可计算分数总和
						sumScore();

						input_advice.setText(result.optString("sr_brief_comment"));	//查看简评
						try {
							// Any error while reading or showing the files is only logged, so the
							// other fields stay filled.
							JSONArray resourceFile = CheckJsonDate.getJsonArrary(result.optJSONObject("resourceFile"));
							showResource(resourceFile);
						} catch (Exception e) {
							LogUtils.e(tag, "展示资源文件错误。。。");
						}
					} catch (JSONException e) {
						ToastUtils.showShort(context, "获取失败");
						LogUtils.e(tag, "获取失败" + e.getMessage());
					}
					break;
				// A status of "0" means failure and shows the server's "info" text. Any other
				// status is success: it broadcasts "list.splansh.SuperVsior" so the record list
				// can refresh, then closes this screen.
				case REQUEST_COMMIT:  //创建记录
					try {
						result = new JSONObject(strJson);
						if ("0".equals(result.optString("status"))) {
							ToastUtils.showShort(context, result.optString("info"));
						} else {
							ToastUtils.showShort(context,"提交成功");
							//如果提交成功就发送广播更新督导记录列表
							Intent intent = new Intent();
							intent.setAction("list.splansh.SuperVsior");
							sendBroadcast(intent);
							CreateVistoLog.this.finish();
						}
					} catch (JSONException e) {
						LogUtils.e(tag, "提交失败" + e.getMessage());
					}
					break;
				// Upload replies come here because setDate tags each new file with this code. The
				// returned "savename" is added to saveName and later sent as rf_id by commit.
				case UPLOAD_RESOURCE_FILE:
					try {
						CustomProgressDialogUtils.dismissDialog(context);
						JSONObject jsonObject = new JSONObject(strJson);
						saveName.add(jsonObject.optString("savename"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
		// Turns each server file into a PhotoInfo added to hasList. Its rf_id is also added to
		// saveName, so existing files are sent again on commit. It is stored as the PhotoInfo's
		// save name so doremove can find and drop that entry.
		private void showResource(JSONArray resourceFile) throws JSONException {
			// 循环展示资源信息
			for (int i = 0; i < resourceFile.length(); i++) {
				JSONObject fileDate = resourceFile.getJSONObject(i);
				PhotoInfo photoInfo = new PhotoInfo();

				String rt_id = fileDate.optString("rt_id");
				String a_id = fileDate.optString("a_id");
				String rf_id = fileDate.optString("rf_id");
				// The value read here is not used; setIs_public("") below sends getView into its
				// non-"1" branch.
				fileDate.optString("is_public");
				String rf_created = fileDate.optString("rf_created");
				String rf_savename = fileDate.optString("rf_savename");
				String rf_transform = fileDate.optString("rf_transform_status");

				// The display path is built by MoreUtilsC.getSourcePath from the transform status,
				// type id, creation value and saved name; it is stored as both the absolute and
				// file path.
				String path = MoreUtilsC.getSourcePath(rf_transform, rt_id, rf_created, rf_savename);
				// 添加信息数据
				photoInfo.setRf_id(rf_id);
				photoInfo.setPath_absolute(path);
				photoInfo.setPath_file(path);
				photoInfo.setSaveName(rf_id);
				photoInfo.setA_id(a_id);
				photoInfo.setIs_public("");// 1公开0非公开
				photoInfo.setBottomInfo(fileDate.optString("rf_title"));
				saveName.add(rf_id);
				hasList.add(photoInfo);
			}
			// A new adapter over the same hasList replaces any earlier one.
			imageChooseAdapter = new ImageChooseAdapter(hasList, handler);
			content_view.setAdapter(imageChooseAdapter);
		}
	};

	/**
	 * Does nothing when data is null. Case 0 stores the new unit and clears the course through
	 * setCourseDate, because a course belongs to a unit. Case 1 takes unit_id again and clears the
	 * course text; the course details themselves arrive by the COURSE_DATAIL broadcast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case 0: //选择资源后点击返回
				String unit_name = data.getStringExtra("unit_name");
				unit_id = data.getStringExtra("unit_id");
				et_unit_name.setText(unit_name+"");
				setCourseDate(new JSONObject());
				break;
			case 1: //选择课程后点击返回
				unit_id = data.getStringExtra("unit_id");
				et_course.setText("");
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * The adapter keeps this same list object, so additions in setDate and showResource and
	 * removals in doremove are seen by both.
	 */
	private List<PhotoInfo> hasList = new ArrayList<PhotoInfo>();
	private ImageChooseAdapter imageChooseAdapter;
	private boolean isEditable = true;// 是否可编辑(不可编辑隐藏)
	/**
	 * Server names of attached files, in the order they became known. Uploads add theirs only when
	 * the reply arrives, so this list is not index-aligned with hasList.
	 */
	private ArrayList<String> saveName = new ArrayList<String>();
	/**
	 * Both receivers pass the "list" string array extra to setDate; they are registered in init
	 * for the video and image selection actions.
	 */
	BroadcastReceiver videoBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<String> fileList = intent.getStringArrayListExtra("list");
			setDate(fileList);
		}
	};
	BroadcastReceiver imageBroadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<String> fileList = intent.getStringArrayListExtra("list");
			setDate(fileList);
		}
	};
	/**
	 * Code flag stored on each newly picked PhotoInfo and passed to ImageUpload, which makes
	 * upload replies land in handler's UPLOAD_RESOURCE_FILE case.
	 */
	private final int UPLOAD_RESOURCE_FILE = 200;
	private void setDate(ArrayList<String> fileList) {
		if(fileList==null){
			return;
		}
		LogUtils.e(tag, "setDate="+fileList.toString());
		if (fileList.size() > 0) {
			List<PhotoInfo> hasList1;
			File file = new File(fileList.get(0));
			if(!file.exists()){
				LogUtils.e("selectfile", "文件不存在。。。。。");
				return ;
			}
			String absPas = file.getAbsolutePath();
			PhotoInfo photoInfo = new PhotoInfo();
			photoInfo.setPath_file("file://" + file.getPath());
			photoInfo.setPath_absolute(file.getAbsolutePath());
			try {
				photoInfo.setBottomInfo(absPas.substring(absPas.lastIndexOf("/"), absPas.length()));
			} catch (Exception e) {
				LogUtils.e(tag, "文件名截取错误。。");
			}
			hasList1 = new ArrayList<PhotoInfo>();
			hasList1.add(photoInfo);
			// Marks the new entry for upload; getView starts the upload the first time it binds an
			// entry with this mark.
			for (PhotoInfo photoInfos : hasList1) {
				photoInfos.setNeedUpload(true);
				photoInfos.setCodeFlag(UPLOAD_RESOURCE_FILE);
			}
			hasList.addAll(hasList1);
			LogUtils.e("createvisto", hasList1.toString());
			// The adapter is created on the first file if showResource has not already made one;
			// after that it is only told to redraw.
			if (imageChooseAdapter == null) {
				imageChooseAdapter = new ImageChooseAdapter(hasList, handler);
				content_view.setAdapter(imageChooseAdapter);
			} else {
				imageChooseAdapter.notifyDataSetChanged();
			}
		}
	}
		
	/**
	 * 展示并上传选中的资源文件
	 */
	public class ImageChooseAdapter extends BaseAdapter {
		private List<PhotoInfo> hasListI;
		private ImageChooseAdapter imageChooseAdapter;
		private boolean isShowMore = false;

		private Handler handler;

		/**
		 * Keeps the list passed in, not a copy, plus a self reference used by doremove and the
		 * activity handler for upload replies.
		 */
		public ImageChooseAdapter(List<PhotoInfo> hasList, Handler handler) {
			this.hasListI = hasList;
			this.imageChooseAdapter = ImageChooseAdapter.this;
			this.handler = handler;
		}

		boolean deleteEable = false;

		public void showDelete(boolean deleteEable) {
			this.deleteEable = deleteEable;
		}

		public void showMore(boolean isShowMore) {

			this.isShowMore = isShowMore;
			notifyDataSetChanged();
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
		 * Reuses a row's ViewHolder from its tag and sets its position on every bind. The delete
		 * icon starts hidden and is shown only for entries marked for upload. An is_public of "1"
		 * shows the public icon and hides the label; otherwise the label shows the bottom text, or
		 * is hidden when that text is empty.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {
				view = context.getLayoutInflater().inflate(R.layout.item_file_image, null);
				holder = new ViewHolder(view, getItem(position), position);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final PhotoInfo photoInfo = hasListI.get(position);
			holder.position = position;
			holder.tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
			holder.ic_head = (ProcessImageView) view.findViewById(R.id.ic_head);
			holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			holder.iv_delete.setVisibility(View.GONE);
			if ("1".equals(photoInfo.getIs_public())) {
				holder.iv_ispublic.setVisibility(View.VISIBLE);
				holder.tv_file_person.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(photoInfo.getBottomInfo())) {
					holder.tv_file_person.setText(photoInfo.getBottomInfo());
					holder.tv_file_person.setVisibility(View.VISIBLE);
				} else {
					holder.tv_file_person.setText("");
					holder.tv_file_person.setVisibility(View.GONE);
				}
				holder.iv_ispublic.setVisibility(View.GONE);
			}
			// Progress comes from the PhotoInfo on every bind because a reused row may still show
			// another item's state.
			holder.ic_head.setProgress(getItem(position).getProcess());
			// 需要上传
			if (getItem(position).isNeedUpload()) {
				// Called on every redraw, but uploadThis starts an upload only once per PhotoInfo
				// because of its isUploading flag.
				holder.uploadThis(getItem(position));

				if (getItem(position).isSucess()) {
					// 删除
					holder.iv_delete.setVisibility(View.VISIBLE);
					holder.ic_head.setIsUpload(false);
				} else {
					holder.ic_head.setIsUpload(true);
					holder.iv_delete.setVisibility(View.VISIBLE);
				}
				// not need upload
			} else {
				holder.ic_head.setIsUpload(false);
			}
			final ViewHolder[] holders = { holder };
			// The listener removes whichever item sits at this bind's position in the list.
			holder.iv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					holders[0].doremove(getItem(position));
				}
			});
			String mediaFile = photoInfo.getPath_absolute();
			// Files that MoreUtils.isAudio accepts get a label (bottom text or "视频资源") and the mp4
			// placeholder; all others hide the label and use the image failure placeholder.
			if (MoreUtils.isAudio(mediaFile)) {
				if (!TextUtils.isEmpty(photoInfo.getBottomInfo())) {
					holder.tv_file_person.setText(photoInfo.getBottomInfo());
				} else {
					holder.tv_file_person.setText("视频资源");
				}
				holder.tv_file_person.setVisibility(View.VISIBLE);
				UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(photoInfo.getImage_id(), photoInfo.getPath_file()),
						new RotateImageViewAware(holder.ic_head, photoInfo.getPath_file()), R.drawable.mp4);
			} else {
				holder.tv_file_person.setVisibility(View.GONE);
				UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(photoInfo.getImage_id(), photoInfo.getPath_file()),
						new RotateImageViewAware(holder.ic_head, photoInfo.getPath_file()), R.drawable.image_resource_fail);
			}

			return view;
		}

		/**
		 * 显示资源文件
		 * 
		 * @param position
		 */
		public void showImage(int position) {
			String mediaUri = hasListI.get(position).getPath_absolute();
			if (MoreUtils.isAudio(mediaUri) || mediaUri.toLowerCase(Locale.US).endsWith(".mov")) {
				Uri content_url;
				if (mediaUri.contains("/storage")) {
					content_url = Uri.fromFile(new File(mediaUri));
				} else {
					content_url = Uri.parse(mediaUri);
				}
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(content_url);
				startActivity(it);
			} else {
				Map<String, Object> mapPhoto = new HashMap<String, Object>();
				mapPhoto.put("photoList", hasListI);
				mapPhoto.put("selectIndex", position);
				Appl.photoDate = mapPhoto;
				Intent intent = new Intent(context, ViewPagerActivity.class);
				startActivity(intent);
			}
		}

		/**
		 * Stored in the row's tag. position is updated on every bind, so a tap on ic_head opens
		 * the item the row shows now, not the one it was created for.
		 */
		class ViewHolder {
			ProcessImageView ic_head;
			ImageView iv_delete;
			ImageView iv_ispublic;
			TextView tv_file_path;
			TextView tv_file_person;
			PhotoInfo photoInfo;
			int position;

			public ViewHolder(View view, PhotoInfo photoInfo, int position) {
				super();
				view.setTag(this);
				this.photoInfo = photoInfo;
				this.position = position;
				ic_head = (ProcessImageView) view.findViewById(R.id.ic_head);
				iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
				iv_ispublic = (ImageView) view.findViewById(R.id.iv_ispublic);
				tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
				tv_file_person = (TextView) view.findViewById(R.id.tv_file_person);
				iv_delete.setVisibility(View.GONE);
				ic_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImage(ViewHolder.this.position);
					}
				});
			}

			/**
			 * 文件上传
			 * 
			 * @param photoInfo
			 */
			public void uploadThis(final PhotoInfo photoInfo) {
				ic_head.setIsUpload(true);
				if (!photoInfo.isUploading()) {
					photoInfo.setUploading(true);
					ImageUpload.upload(handler, photoInfo, photoInfo.getCodeFlag(), photoInfo.getPath_absolute(), "file", ic_head);
				}
			}

			/**
			 * Drops every saveName entry equal to the item's save name and every list entry equal
			 * to the item, then redraws through the stored self reference.
			 */
			void doremove(PhotoInfo photoInfo) {
				for (int i = 0; i < saveName.size(); i++) {
					if (saveName.get(i).equals(photoInfo.getSaveName())) {
						saveName.remove(i);
					}
				}
				for (int i = 0; i < hasListI.size(); i++) {
					if (photoInfo.equals(hasListI.get(i))) {
						hasListI.remove(i);
					}
				}
				imageChooseAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Registers the course receiver first. When an sr_id extra exists, it asks for the detail,
	 * locks the header fields and hides the form until the reply arrives. c_type and sr_type both
	 * start from the "sr_type" extra. a_type "99" also locks the header fields and calls
	 * setEditableAll.
	 */
	@Override
	protected void init() {
		// 注册监听广播，是否接收到了选中的课程信息
		receiver = new MyMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(COURSE_DATAIL);
		registerAppReceiver(receiver, filter);
		sr_id = getIntent().getStringExtra("sr_id");
		sr_type = getIntent().getStringExtra("sr_type");
		c_type = getIntent().getStringExtra("sr_type");
		if (!TextUtils.isEmpty(sr_id)) {
			requestDetail(sr_id);
			et_unit_name.setEnabled(false);
			et_time.setEnabled(false);
			et_region.setEnabled(false);
			et_address.setEnabled(false);
			et_course.setEnabled(false);
			sl_all.setVisibility(View.GONE);
			ll_make_appointment.setVisibility(View.GONE);
			tv_backfather.setText("督导情况记录详情");
		}
		IntentFilter videoIntentFilter=new IntentFilter("lNc_videoSelectedAction");
		registerAppReceiver(videoBroadcastReceiver, videoIntentFilter);
		IntentFilter imageIntentFilter=new IntentFilter("lNc_imageSelectedAction");
		registerAppReceiver(imageBroadcastReceiver, imageIntentFilter);  
		//判断用户权限
		if(Appl.getAppIns().getA_type().equals("99")){
			et_unit_name.setEnabled(false);
			et_time.setEnabled(false);
			et_region.setEnabled(false);
			et_address.setEnabled(false);
			et_course.setEnabled(false);
			setEditableAll();
		}
	}

	/**
	 * Uses the flag overload when SDK_INT is 33 or higher; RECEIVER_NOT_EXPORTED keeps these
	 * receivers from getting broadcasts sent by other apps.
	 */
	private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	/**
	 * Unregisters exactly the three receivers registered in init, which must have run first, since
	 * unregisterReceiver throws for a receiver that was never registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(imageBroadcastReceiver);
		unregisterReceiver(videoBroadcastReceiver);
	}
	/**
	 * 
	 * setEditableAll设置所有内容不可编辑
	 */
	public void setEditableAll() {
		setRatingBarTextEdit(rb_sr_management_score, sr_management_score);
		setRatingBarTextEdit(rb_sr_teaching_score, sr_teaching_score);
		setRatingBarTextEdit(rb_sr_facility_score, sr_facility_score);
		setRatingBarTextEdit(rb_sr_schedule_score, sr_schedule_score);
		setRatingBarTextEdit(rb_sr_interest_score, sr_interest_score);
		setRatingBarTextEdit(rb_sr_activity_validity_score, sr_activity_validity_score);
		setRatingBarTextEdit(rb_sr_practice_score, sr_practice_score);
		setRatingBarTextEdit(rb_sr_follow_score, sr_follow_score);
		setRatingBarTextEdit(rb_sr_completion_score, sr_completion_score);
		setRatingBarTextEdit(rb_sr_safety_score, sr_safety_score);
		add_image.setEnabled(false);
		input_advice.setEnabled(false);
		tv_make_appointment.setText("返回");
	}

	/**
	 * 
	 * setRatingBarTextEdit 不可编辑 星条和内容框
	 * 
	 * @param ratingBar
	 * @param textView
	 */
	public void setRatingBarTextEdit(RatingBar ratingBar, TextView textView) {
		ratingBar.setEnabled(false);
		textView.setEnabled(false);
	}
	/**
	 * 给ratingBar设置监听事件
	 */
	private class OnRating implements RatingBar.OnRatingBarChangeListener{
		TextView textView;

		public OnRating(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			textView.setText((Math.ceil(ratingBar.getRating())+"分").replace(".0", ""));
			sumScore();
		}
	}
	/**
	 * 计算各项总分
	 */
	private void sumScore(){
		// The compound += casts back to int after each addition, so fractions drop at every step:
		// bars at 3.5 and 3.5 give 3 and then 6, while their labels read "4分" each.
		int sum=0;
		sum+=rb_sr_management_score.getRating();
		sum+=rb_sr_teaching_score.getRating();
		sum+=rb_sr_facility_score.getRating();
		sum+=rb_sr_schedule_score.getRating();
		sum+=rb_sr_interest_score.getRating();
		sum+=rb_sr_activity_validity_score.getRating();
		sum+=rb_sr_practice_score.getRating();
		sum+=rb_sr_follow_score.getRating();
		sum+=rb_sr_completion_score.getRating();
		sum+=rb_sr_safety_score.getRating();
		total_score.setText(sum+"分");
	}
}
