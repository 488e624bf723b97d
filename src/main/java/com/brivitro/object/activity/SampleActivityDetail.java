/*
 * Shows one activity's details loaded from the server. findViews binds the views and reads
 * auth_type. init reads the ac_id and k_type extras, hides ac_detail for types 2 and 3, and calls
 * send2web; init needs ac_detail, which findViews binds. send2web shows a progress dialog and
 * starts a PostThread for "Activity.detail" that reports to handler. The handler dismisses the
 * dialog, checks the JSON, and InitViewDate fills the text views, stores lat, lng and keshi_id,
 * and builds the image carousel through addAvd. Clicks close the screen, toggle the expandable
 * section, or open PlaceActivity at the stored coordinates.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.adapter.TaskImageAdapter;
import com.brivitro.object.map.PlaceActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewflow.CircleFlowIndicator;
import com.brivitro.object.viewflow.ViewFlow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * //示例活动详情
 */
public class SampleActivityDetail extends BaseActivity {

	private static final String TAG = "SampleActivityDetail";
	private Activity context;
	private LayoutInflater inflater;
	RelativeLayout parent;
	ScrollView sl_all_view;// 外围
	private LinearLayout expand_value;// 展开详情
	private ImageView icon_value;
	private TextView tv_backfather;
	
	private TextView tv_baomingNumber, ac_region,ac_summary,
			tv_courseAddress, tv_organizer;
	private TextView tv_shengyuNumber;
	private TextView tv_time,tv_do_main;

	String ac_id ;//活动的ID
	String k_type ;//活动类型
	String auth_type;
	String yuyue_edu;//我的活动详情需要
	String yy_time;//我的活动详情需要
	//判断是否有图片
	FrameLayout framelayout;
	//视图滑动
	private ViewFlow viewFlow;
	boolean isTourist = true;
	
	/**
	 * Builds the auto-scrolling carousel from a JSON array of image paths. The side buffer equals
	 * the image count. The first selection is the count times 1000, so two images start at
	 * position 2000.
	 */
	public void addAvd(JSONArray jsonArray) {
		
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		LogUtils.e("JSONArray",jsonArray.length()+"");
		viewFlow.setAdapter(new TaskImageAdapter(context,jsonArray));
		viewFlow.setViewGroup(sl_all_view);
		viewFlow.setSideBuffer(jsonArray.length());
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(jsonArray.length()*1000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}


	@Override
	protected void findViews() {
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.activity_sample_detail);
		context = this;
		inflater = getLayoutInflater();
		
		parent = (RelativeLayout) findViewById(R.id.parent);

		sl_all_view = (ScrollView) findViewById(R.id.sl_all_view);

		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		
		icon_value = (ImageView) findViewById(R.id.icon_value);
		expand_value = (LinearLayout) findViewById(R.id.expand_value);
		llay_open = (LinearLayout) findViewById(R.id.llay_open);
		
		framelayout = (FrameLayout) findViewById(R.id.framelayout);
		

		
		//活动详情
		tv_baomingNumber = (TextView) findViewById(R.id.tv_baomingNumber);
		tv_shengyuNumber = (TextView) findViewById(R.id.tv_shengyuNumber);
		tv_courseAddress = (TextView) findViewById(R.id.tv_courseAddress);
		tv_organizer = (TextView) findViewById(R.id.tv_organizer);
		ac_summary = (TextView) findViewById(R.id.ac_summary);
		ac_region = (TextView) findViewById(R.id.ac_region);
		tv_time = (TextView) findViewById(R.id.tv_time);
			
		//游客判断
		auth_type = (String) getIntent().getStringExtra("auth_type");
		// An auth_type of "99" marks a tourist. send2web checks the same value to replace a_type
		// in the request.
		if("99".equals(auth_type)){isTourist=true;}
		
		tv_do_main= (TextView) findViewById(R.id.tv_do_main);
		ac_detail = (LinearLayout) findViewById(R.id.ac_detail);

		//课程大纲
		collapse_value_task = (LinearLayout) findViewById(R.id.collapse_value_task);
		icon_value_task= (ImageView) findViewById(R.id.icon_value_task);

	}

	@Override
	protected void init() {
		ac_id =getIntent().getStringExtra("ac_id");
		k_type =getIntent().getStringExtra("k_type");

		// Types 2 and 3 also need yuyue_edu and yy_time, which send2web adds to the request. That
		// is why they are read before send2web runs.
		if("2".equals(k_type)||"3".equals(k_type)){
			yuyue_edu =getIntent().getStringExtra("yuyue_edu");
			yy_time =getIntent().getStringExtra("yy_time");

			ac_detail.setVisibility(View.GONE);
		}

		// Flag 0 matches the only case the handler processes.
		send2web(ac_id , k_type, 0);

	}
	
	
	//提交请求
	void send2web(String ac_id , String k_type, int flag){
		
		//提交服务器
		Map<String, Object> partmers = new HashMap<String, Object>();
		// Keys use the server's args[...] form. a_type is put first and, for tourists, later
		// replaced by 99, because HashMap.put overwrites the existing key.
		partmers.put("args[k_id]", ac_id);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[k_type]", k_type);
		
		if("2".equals(k_type)||"3".equals(k_type)){
			partmers.put("args[yuyue_edu]", yuyue_edu);
			partmers.put("args[yy_time]", yy_time);
		}
		//游客
		if("99".equals(auth_type)){
			partmers.put("args[a_type]", 99);
		}
	
		
		// The dialog opened here is closed in handleMessage when a result arrives.
		CustomProgressDialogUtils.showDialog(context);
		new PostThread(handler, "Activity.detail", flag, partmers, true,false);

	}




	/**
	 * 控件的事件监听器
	 */
	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
		icon_value.setOnClickListener(this);
		llay_open.setOnClickListener(this);
		//地址
		tv_courseAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyword = tv_courseAddress.getText().toString().trim();
				
				LogUtils.e("经度+纬度1", lat+"hahah"+lng);
				
				keyword = keyword.replace("场地:　", "");
				
				// The map opens only when the address, lat and lng are all non-empty and neither
				// coordinate is "0.0". Otherwise a toast says no address is available.
				if(keyword!=null&&!"".equals(keyword)&&lat!=null&&!"".equals(lat)&&!"0.0".equals(lat)
						&&lng!=null&&!"".equals(lng)&&!"0.0".equals(lng)){
					
					//打开地图
					Intent intent = new Intent(context, PlaceActivity.class);
					intent.putExtra("endName", keyword);
					LogUtils.e("经度+纬度2", lat+"hahah"+lng);
					intent.putExtra("o_lat", lat);
					intent.putExtra("o_lng", lng);
					startActivity(intent);
				}else{
					Toast.makeText(context, "暂无具体地址", Toast.LENGTH_LONG).show();
				}
				
				
			}
		});
	}

	// 点击监听
	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		// 关闭当前Activity到父Activity
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		// 展开1层
		case R.id.icon_value:
		case R.id.llay_open:
			// isExpand starts false, so the first click takes the else branch: it shows the down
			// icon, hides expand_value and sets isExpand to true. The next click shows the section
			// again.
			if (isExpand) {
				icon_value.setImageResource(R.drawable.update_detail_up);
				expand_value.setVisibility(View.VISIBLE);
				isExpand = false;

			} else {
				icon_value.setImageResource(R.drawable.update_detail_down);
				expand_value.setVisibility(View.GONE);

				isExpand = true;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Coordinates are kept as the server's strings and passed unchanged to PlaceActivity.
	 */
	private String lat;
	private String lng;
	private String currentEdu_id;//登录用户的edid
	boolean isEdit = false;// 是否在编辑态
	public boolean isChange = false;// 标志原始数据变更,标志为发生任何修改
	public String keshi_id; // 科室id
	private LinearLayout llay_open;

	boolean longClickFlag = false;
	private boolean isExpand;// 是否展开详情
	LinearLayout collapse_value_task;// 折叠信息
	LinearLayout ac_detail;
	ImageView icon_value_task;
	private boolean isCancer;// 是否收起
	// 处理结果
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The result is read as a JSON string from msg.obj.
			String strJson = (String) msg.obj;
			// 移除加载框
			CustomProgressDialogUtils.dismissDialog(context);
			switch (msg.what) {

			case 0:

				// Parsing happens only when CheckJsonDate.checkJson returns false. If a
				// JSONException occurs, its stack trace is printed and the views stay empty.
				if (!CheckJsonDate.checkJson(context, strJson)) {
					// 移除加载框
					CustomProgressDialogUtils.dismissDialog(context);
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						InitViewDate(jsonObject);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}

		}

		private void InitViewDate(JSONObject jsonObject) {
			
			JSONObject detail = jsonObject.optJSONObject("detail");

			//经纬度
			lat = detail.optString("lat");
			lng = detail.optString("lng");
			


			//名称
			tv_backfather.setText(detail.optString("name"));

			//报名人数
			try {
				String max = detail.optString("max");
				
				if(max!=null&&"null".equals(max)){
					max ="";
				}
				
				tv_baomingNumber.setText("名额:　"+max);

			} catch (Exception e) {
				tv_baomingNumber.setText("名额:　");
			}
			
			//剩余隐藏
			try {
				// These are the literal strings "max" and "yyrs", so Integer.parseInt throws
				// NumberFormatException. The catch then resets the text and hides
				// tv_shengyuNumber.
				String ac_num = "max";//总名额
				String ac_num_cans = "yyrs";//剩余


				int suplec = Integer.parseInt(ac_num)
						- Integer.parseInt(ac_num_cans);
				tv_shengyuNumber.setText("剩余:　"+suplec);
			} catch (Exception e) {
				tv_shengyuNumber.setText("剩余:　");
				tv_shengyuNumber.setVisibility(View.GONE);
			}
			
			tv_courseAddress.setText("场地:　"+detail.optString("address"));

			
			//区域
			String ac_project = detail.optString("town");
			
			if(ac_project!=null&&"null".equals(ac_project)){
				ac_project ="";
			}
			
			ac_region.setText("区域:　"+ac_project);
			
			//机构
			tv_organizer.setText("机构:　"+detail.optString("com_title"));


			//记录科室id编码
			keshi_id = detail.optString("keshi_id");
			
			String	ac_domain = detail.optString("field");
			
			try {
				int ac_domain1 = Integer.parseInt(ac_domain);
				
				tv_do_main.setText(Appl.doMainArray.getString(ac_domain1));
			
			} catch (Exception e) {
				if(!TextUtils.isEmpty(ac_domain)){
					tv_do_main.setText("领域:　"+ac_domain);
				}
				System.out.println("领域异常");
			}
			//描述
			ac_summary.setText(detail.optString("ac_summary"));

			//显示时间
			try {
				String ac_starttime = detail.optString("kk_time");// kk_time

				tv_time.setText("时间:　"+ 
						ac_starttime);
			} catch (Exception e) {
				LogUtils.e(tag, "时间格式异常!");
				tv_time.setText("时间:　");

			}
			
			//视图轮转
			try {
				//资源列表
				JSONArray resourceFile = new JSONArray();
				
				// Both attachment paths go through MoreUtils.getActPic and are appended even when
				// empty, so the array always holds two entries.
				String path_a = MoreUtils.getActPic(detail.optString("attachmenta"));
				resourceFile.put(path_a);
				String path_b = MoreUtils.getActPic(detail.optString("attachmentb"));
				resourceFile.put(path_b);
				
				if(resourceFile.length()>0){
					addAvd(resourceFile);

				}else{
					//隐藏   framelayout
					framelayout.setVisibility(View.GONE);
				}

			} catch (Exception e) {
			}


			
			//滚动到顶部附近
			sl_all_view.smoothScrollTo(0, 10);
		

		}
	};
}
