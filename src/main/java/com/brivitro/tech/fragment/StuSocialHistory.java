/*
 * Shows one student's paged history list, filtered by status, keywords, time range and year, and
 * opens a detail screen when a row is tapped. Each filter popup stores its value in a field,
 * resets page to 1 and calls init(false). That call goes through send2web, and a RequestThread
 * reply comes back to handler. Reply code 0 replaces the adapter with a new sorted list, and code
 * 1 appends a page to it. Pull-to-refresh and load-more feed the same path. Both reply branches
 * finish in onLoad, which clears the list's loading indicators.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.StuCreateActivty;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.utils.ResourceUtil;
import com.brivitro.object.viewutils.PPWSelectYear;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StuSocialHistory extends Fragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate to the most recently created instance, so other code can reach this
	 * fragment, for example to call doRefresh.
	 */
	public static StuSocialHistory instence = null;
	private View parentView;
	private Activity context;
	private LayoutInflater inflater;
	private XListView mListView;
	private SocialAdapter appAdapter ;
	private LinearLayout ll_condition_0;
	private LinearLayout ll_condition_1;	
	private LinearLayout ll_condition_2;
	private LinearLayout ll_condition_3;
	private RelativeLayout include_title;
	private LinearLayout ll_condition_4;

	private CheckBox cb_1;
	private CheckBox cb_2;
	private CheckBox cb_3;
	private CheckBox cb_4;
	
	private PPWSelectYear ppwSelectYear;
	
	private View v_vv;
	private PopupWindow show_status;
	private PopupWindow show_KeyWorlds;
	private PopupWindow show_select_time;
	private PopupWindow show_select_year;

	private TextView tv_nodate;
	private TextView tv_add;
	View headView;
	
	String stu_id;
	/**
	 * Rows from the latest full reload; handler case 1 adds later pages to the adapter's own
	 * array, not to this one.
	 */
	private JSONArray jsonArrayAll;
	
	private String tag = "TechSocialHistory";
	private int page =1;
	/**
	 * Page size, sent as every_page_num; a reply with fewer rows than this is taken as the last
	 * page.
	 */
	private int pageCout=10;
	/**
	 * Receives request results: what 0 is a reload from page 1, what 1 is a further page, and obj
	 * holds the raw JSON reply.
	 */
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson=(String)msg.obj;
			LogUtils.i(tag,strJson);
			// When the reply fails CheckJsonDate.checkJson, the list and its loading indicators
			// are left untouched.
			if (CheckJsonDate.checkJson(context,strJson))return;
			
			switch (msg.what) {
			case 0:
				// Reset before the try so the length check after the catch still works when
				// parsing fails.
				jsonArrayAll=new JSONArray();
				try {
					CustomProgressDialogUtils.dismissDialog(context);											
					page=1;
					// The "list" field is a JSON object rather than an array; getSortJsonArrary
					// turns it into an array sorted by o_start_time.
					JSONObject arr=new JSONObject(strJson).optJSONObject("list");
					if (arr!=null){
						LogUtils.e("000=",strJson);
						jsonArrayAll=CheckJsonDate.getSortJsonArrary(arr, "o_start_time");;
						// With 10 per page, 7 rows turns load-more off and 10 rows leaves it on.
						if (jsonArrayAll.length()<pageCout){
							mListView.setPullLoadEnable(false);
						}else if (arr.length()>0){
							mListView.setPullLoadEnable(true);
						}						
						appAdapter = new SocialAdapter(jsonArrayAll);
						mListView.setAdapter(appAdapter);
						if (jsonArrayAll.length()>0){
							tv_nodate.setVisibility(View.GONE);
						}else {
							tv_nodate.setVisibility(View.VISIBLE);
						}
					}else {
						mListView.setPullLoadEnable(false);
						tv_nodate.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					page=1;
					appAdapter = new SocialAdapter(new JSONArray());					
					mListView.setAdapter(appAdapter);
					tv_nodate.setVisibility(View.VISIBLE);
				}
				// Covers both the missing "list" case and the parse-error case: no rows means no
				// load-more and the empty-list text is shown.
				if (jsonArrayAll.length()<=0){
					mListView.setPullLoadEnable(false);
					tv_nodate.setVisibility(View.VISIBLE);
				}
				onLoad();
				break;
			case  1:
				CustomProgressDialogUtils.dismissDialog(context);
				try {
					CustomProgressDialogUtils.dismissDialog(getActivity());
					JSONObject arr=new JSONObject(strJson).optJSONObject("list");
					if (arr!=null){	
						// A short page, for example 4 rows when 10 were asked for, turns off
						// further loading; a full page leaves the current setting alone.
						JSONArray jsonArray=CheckJsonDate.getSortJsonArrary(arr, "o_start_time");;
						if (jsonArray.length()<pageCout){
							mListView.setPullLoadEnable(false);
						}
						// Creates an empty adapter when more data arrives before any full reload
						// has set one.
						if (appAdapter == null) {
							appAdapter = new SocialAdapter(new JSONArray());
							mListView.setAdapter(appAdapter);
						}
						appAdapter.AddDate(jsonArray);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onLoad();
				break;
			default:
				break;
			}
		}
	};
	private Intent intent;
	private PoPouSocialSearch poPouSocialSearch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		instence = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		parentView = context.getLayoutInflater().inflate(R.layout.fragment_social, null);
		// The header holds the empty-list text, so the message sits inside the list and is shown
		// or hidden by the handler.
		headView = context.getLayoutInflater().inflate(R.layout.layout_nodata_head, null);
		headView.setOnClickListener(null);
		mListView = (XListView) parentView.findViewById(R.id.xListView);
		
		tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
		tv_nodate.setText(this.getText(R.string.list_stu_nodate));
		ll_condition_0 = (LinearLayout) parentView.findViewById(R.id.ll_condition_0);
		
		ll_condition_1 = (LinearLayout) parentView.findViewById(R.id.ll_condition_1);
		ll_condition_2 = (LinearLayout) parentView.findViewById(R.id.ll_condition_2);
		ll_condition_3 = (LinearLayout) parentView.findViewById(R.id.ll_condition_3);
		ll_condition_4 = (LinearLayout) parentView.findViewById(R.id.ll_condition_4);
		include_title = (RelativeLayout) parentView.findViewById(R.id.rl_title);
		
		cb_1 = (CheckBox)parentView.findViewById(R.id.cb_1);
		cb_2 = (CheckBox)parentView.findViewById(R.id.cb_2);
		cb_3 = (CheckBox)parentView.findViewById(R.id.cb_3);
		cb_4 = (CheckBox)parentView.findViewById(R.id.cb_4);
		
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
		ll_condition_4.setOnClickListener(this);
		
		tv_add =  (TextView) parentView.findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		
		// The header is added before any adapter is set, so list positions begin with this header
		// row.
		mListView.addHeaderView(headView);
		include_title.setVisibility(View.GONE);
		// The arguments must carry "stu_id"; every request sends it.
		stu_id=getArguments().getString("stu_id");
		v_vv = parentView.findViewById(R.id.v_vv);
		ll_condition_0.setVisibility(View.GONE);
		v_vv.setVisibility(View.GONE);	
		// Starts the first load; the popups are built right after, and the reply arrives later
		// through handler.
		init(false);
		showPopou();
		return parentView;
	}

	/**初始化数据
	 * @param isAdd true:加载更多，false:刷新
	 */
	public void init(boolean isAdd) {
		System.out.println("a_type="+Appl.getAppIns().getA_type());
		if ("2".equals(Appl.getAppIns().getA_type())) {
			send2web(1, page, isAdd);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * 选择日期的返回数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data, for example a cancelled picker, is ignored.
		if (data == null)
			return;
		switch (requestCode) {
		case DATE:
			String str = data.getStringExtra("datetime");
			setDate(str);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Passes the picked date to the search popup only when timeLocation is "start" or "end", so
	 * the popup knows which bound to fill; other values drop the date.
	 */
	public void setDate(String date){
		if ("start".equals(timeLocation)){
			poPouSocialSearch.notifiDate(date,timeLocation);
		}else if ("end".equals(timeLocation)){
			poPouSocialSearch.notifiDate(date,timeLocation);
		}
	}
	
	public void getDate(){
		// Opens the calendar screen with a flag extra; the picked date comes back through
		// onActivityResult as the "datetime" extra.
		intent = new Intent(context, CaldroidActivity.class);
		intent.putExtra("flag","TechSocialHistory");
		startActivity(intent);
	}
	
	
	
	private static final int DATE = 100;
	/**
	 * Empty filter strings mean "not set", and send2web then leaves the matching argument out.
	 */
	private String status = "";
	private String keyworlds = "";
	private String ac_start="";
	private String ac_end="";
	/**
	 * The year is always sent; it starts as "2015" until the year popup changes it.
	 */
	private String od_year="2015";
	
	private String timeLocation = "";
	/**
	 * 显示筛选的条件
	 */
	public  void showPopou(){
		// Both popup helpers come from getInstence/getinstence calls, so the popups are built from
		// those shared helpers.
		poPouSocialSearch = PoPouSocialSearch.getInstence();
		ppwSelectYear = PPWSelectYear.getinstence();
		show_status = poPouSocialSearch.getStatusPopupWindow(inflater, new Do_Confirm_Do() {
			
			@Override
			public void doConfirm(Object obj) {
				Map<String, String> map = (Map<String, String>)obj;
				status = map.get("status");
				page = 1;
				init(false);
			}
		},cb_1,"1");
		// PopupWindow浮动下拉框消失
		show_status.setOnDismissListener(new MyOnDismissListener(cb_1));
		
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object obj) {
				
				String keyWorlds = (String) obj;
				keyworlds = keyWorlds;
				page = 1;
				init(false);
				
			}
		},cb_2,"1");
		// PopupWindow浮动下拉框消失
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));
		
		// The time popup takes two callbacks: the first applies the chosen range and reloads; the
		// second records which bound is being picked and opens the calendar.
		show_select_time = poPouSocialSearch.getSearchTimePopupWindow(inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object studArr) {
				Map<String, String> value = (Map<String, String>) studArr;
				ac_start = value.get("startTime");
				ac_end = value.get("endTime");
				LogUtils.e("time=", "ac_start="+ac_start + " ac_end="+ac_end);
				
				page = 1;
				init(false);
				
			}
		},new Do_Confirm_Do() {
			public void doConfirm(Object studArr) {
				String str = (String) studArr;
				if ("start".equals(str)){
					timeLocation = str;
				}else if ("end".equals(str)){
					timeLocation = str;
				}
				getDate();
			}

		},cb_3,"1");
		show_select_time.setOnDismissListener(new MyOnDismissListener(cb_3));
		
		show_select_year = ppwSelectYear.getYearPopupWindow(inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object obj) {
				Map<String, String> itemMap = (Map<String, String>) obj;
				od_year = itemMap.get("yearValue");
				page = 1;
				init(false);
			}
		});
		show_select_year.setOnDismissListener(new MyOnDismissListener(cb_4));
	}
	
	@Override
	public void onClick(View v) {
		// Each filter header toggles its popup and keeps the matching check box in step: checked
		// while open, unchecked when closed here.
		switch (v.getId()) {
		case R.id.tv_add:
			if ("2".equals(Appl.getAppIns().getA_type())) {
				intent = new Intent(context, CreateActivty.class);
				startActivity(intent);
			} else if ("1".equals(Appl.getAppIns().getA_type())) {
				intent = new Intent(context, StuCreateActivty.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_condition_1: //状态
			if (show_status.isShowing()) {
				show_status.dismiss();
				cb_1.setChecked(false);
			} else {
				cb_1.setChecked(true );
				show_status.showAsDropDown(v);
			}
			break;
		case R.id.ll_condition_3: //时间
			if (show_select_time.isShowing()) {
				show_select_time.dismiss();
				cb_3.setChecked(false );
			} else {
				 show_select_time.showAsDropDown(v);
				cb_3.setChecked(true);
			}
			break;
		case R.id.ll_condition_2: //关键词
			if (show_KeyWorlds.isShowing()) {
				show_KeyWorlds.dismiss();
				cb_2.setChecked(false);
			} else {
				show_KeyWorlds.showAsDropDown(v);
				cb_2.setChecked(true );
			}
			break;
		case R.id.ll_condition_4: //年份
			if (show_select_year.isShowing()) {
				show_select_year.dismiss();
				cb_4.setChecked(false );
			} else {
				show_select_year.showAsDropDown(v);
				// Hands the current od_year to the year popup after showing it.
				ppwSelectYear.notifDate(od_year);
				cb_4.setChecked(true);
			}
			break;
		default:
			break;
		}
		}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Called after both reply types, so whichever indicator is running, refresh or load-more,
		// is stopped.
		mListView.setRefreshTime("刚刚");
	}
	
	
	/**
	 * xlistview下拉刷新
	 */
	@Override
	public void onRefresh() {
		page = 1;
		init(false);
	}
	
	/**
	 * 可以在任何地方调用这个刷新方法
	 */
	public void doRefresh(){
		page = 1;
		init(false);
	}
	
	
	/**
	 * xlistview上拉加载更多 
	 */
	@Override
	public void onLoadMore() {
		// The page number is raised before sending, so the request asks for the next page and the
		// reply is handled as an append.
		page++;
		init(true);
	}
	
	/**
	 * 历史记录的请求信息
	 * 
	 * @param page
	 *            请求的页码
	 */
	public void send2web(int flag,int page,boolean isadd) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		
		partmers.put("args[stu_id]",stu_id);
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[p]", page);
		partmers.put("args[od_year]", od_year);
		
		partmers.put("args[every_page_num]", pageCout);
		if (keyworlds != null && !"".equals(keyworlds)) {
			partmers.put("args[keywords]", keyworlds);
		}
		// The status filter is sent under a different key depending on a_type: od_start_status for
		// "1", o_start_status for "2".
		if (status != null && !"".equals(status)) {
			if ("1".equals(Appl.getAppIns().getA_type())) {
				partmers.put("args[od_start_status]", status);
				
			}
			if ("2".equals(Appl.getAppIns().getA_type())) {
				partmers.put("args[o_start_status]", status);
			}
		}
		if (ac_start != null && !"".equals(ac_start)) {
			partmers.put("args[od_start]", ac_start);
		}
		if (ac_end != null && !"".equals(ac_end)) {
			partmers.put("args[od_end]", ac_end);
		}
		CustomProgressDialogUtils.showDialog(context);
		// The first matching MoreUtilsC check picks args[type]; when none matches, no type is
		// sent.
		if (MoreUtilsC.isMaAndSocietys()) {
			partmers.put("args[type]", "1");
		} else if (MoreUtilsC.isSocietys_teacher()) {
			partmers.put("args[type]", "2");
		} else if (MoreUtilsC.isClass_teacher()) {
			partmers.put("args[type]", "1");
		}
		// Reply code 1 makes handler append rows; code 0 makes it replace the list.
		if (isadd){
			new RequestThread(handler, "OrderDetail.listsSociety", 1, partmers);
		} else {
			new RequestThread(handler, "OrderDetail.listsSociety", 0, partmers);
		}
	}
	
	/**
	 * listview的item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter here wraps SocialAdapter together with the header, so position counts the
		// header row; the header has no data object, and tapping it gives null, which is ignored.
		JSONObject itemDate = (JSONObject) parent.getAdapter().getItem(position);
		if(itemDate!=null){
			// When a_type is "1", the row's od_id opens StuCreateActivty; for any other value, its
			// o_id opens CreateActivty.
			if ("1".equals(""+Appl.getAppIns().getA_type())) {
				LogUtils.e(tag, "学生创建详情界面StudCreateActivty");
				String od_id_o = itemDate.optString("od_id");
				Intent intent = new Intent(context, StuCreateActivty.class);
				intent.putExtra("od_id", od_id_o);
				startActivity(intent);
			} else {
				String o_id_o = itemDate.optString("o_id");
				LogUtils.e(tag,"教师详情界面CreateActivty");
				Intent intent = new Intent(context, CreateActivty.class);
				intent.putExtra("o_id", o_id_o);
				startActivity(intent);
				
			}
		}
	}
	
	 /**
     * xlistView显示数据的适配器
     *
     */
    private class SocialAdapter extends BaseAdapter{
    	JSONArray jsonArray;
		public SocialAdapter(JSONArray jsonArray){
			// The array is kept sorted by o_start_time from the start.
			this.jsonArray=CheckJsonDate.sortJsonArrayByDate(jsonArray,"o_start_time");
		}
		/**
		 * New rows are appended and the whole array is then sorted again, so rows from a later
		 * page can end up among earlier rows.
		 */
		public void AddDate(JSONArray jArray){
			for (int i=0;i<jArray.length();i++){
				try {
					jsonArray.put(jArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			jsonArray=CheckJsonDate.sortJsonArrayByDate(jsonArray,"o_start_time");
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return jsonArray.length();
		}
		@Override
		public JSONObject getItem(int position) {
			// Returns an empty object instead of failing when the entry can't be read as a JSON
			// object.
			JSONObject object;
			try {
				object = (JSONObject) jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				object=new JSONObject();
			}
			return object;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row view gets a ViewHolder, which stores itself as the view's tag; recycled
			// views get their holder back from that tag.
			if (convertView==null){				
				convertView=inflater.inflate(R.layout.item_tech_main, null);
				holder = new ViewHolder(convertView,position);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			holder.rb_star.setNumStars(position);
			holder.tv_name.setTextColor(StuSocialHistory.this.getResources().getColor(R.color.red_c4));
			
			holder.tv_name.setText(getItem(position).optString("o_title"));
			String datetime;
			if ("2".equals(Appl.getAppIns().getA_type())) {
				// o_start_time holds seconds, so "000" is added to get milliseconds: "1420070400"
				// becomes 1420070400000. A missing value gives "000", which parses to 0.
				datetime = DateUtil.getSampleDateTime(Long.parseLong(getItem(position).optString("o_start_time")+"000"));
			}else {
				datetime = DateUtil.getSampleDateTime(Long.parseLong(getItem(position).optString("o_start_time")+"000"));
			}
			holder.tv_shengyuName.setText(datetime);
			holder.tv_time.setText(getItem(position).optString("o_address"));
			
			String o_type = getItem(position).optString("o_type");
			// The type icon shows for any non-empty o_type, but only "1" and "2" choose a specific
			// drawable.
			if (!TextUtils.isEmpty(o_type)){
				holder.iv_activity_type.setVisibility(View.VISIBLE);
			}else {
				holder.iv_activity_type.setVisibility(View.GONE);
			}
			if ("1".equalsIgnoreCase(o_type)){
				holder.iv_activity_type.setImageDrawable(StuSocialHistory.this.getResources().getDrawable(R.drawable.image_come_1));
			}else if ("2".equalsIgnoreCase(o_type)){
				holder.iv_activity_type.setImageDrawable(StuSocialHistory.this.getResources().getDrawable(R.drawable.image_come_2));
			}
			
			String adding = getItem(position).optString("ac_ext");
			String path="";
			// When ac_ext is set, the icon is loaded from a path built from o_id and ac_ext.
			if (adding != null && !"".equals(adding)) {
				
				
				path=MoreUtils.getActPath(getItem(position).optString("o_id"), getItem(position).optString("ac_ext"));
				
			ImageLoader.getInstance().displayImage(path, holder.iv_icon);
			} else {
				String date = getItem(position).optString("et_pid");
				if (date != null && !"".equals(date)) {
					// et_pid must be a whole number; only 1 through 32 set a drawable, so et_pid
					// "5" gives the resource named "image_5".
					int at = Integer.parseInt(date);
					if (at > 0 && at<=32) {
						holder.iv_icon.setImageDrawable(StuSocialHistory.this.getResources().getDrawable(
										ResourceUtil.getDrawableId(context, "image_"
												+ at)));
					}
				}

			}
			LogUtils.e(tag, "" + path);
			return convertView;
		}
		class ViewHolder{
			RatingBar rb_star;
			ImageView iv_icon;
			ImageView iv_activity_type;
			TextView tv_name;
			TextView tv_shengyuName;
			TextView tv_time;
			public ViewHolder(View view,int position){
				rb_star = (RatingBar)view.findViewById(R.id.rb_star);
				iv_icon = (ImageView)view.findViewById(R.id.iv_icon);
				iv_activity_type = (ImageView)view.findViewById(R.id.iv_activity_type);
				tv_name = (TextView)view.findViewById(R.id.tv_name);
				tv_shengyuName = (TextView)view.findViewById(R.id.tv_shengyuName);
				tv_time = (TextView)view.findViewById(R.id.tv_time);
				view.setTag(this);
			}
		}
    }
   
}
