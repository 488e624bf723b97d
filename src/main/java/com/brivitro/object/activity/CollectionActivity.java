/*
 * Lists records fetched from the "Collection.lists" endpoint and lets the user filter them through
 * four dropdown popups: time range, domain, keyword and sort. Each popup's confirm callback writes
 * the shared filter fields, resets page to 1 and calls send2web, which builds the request from
 * those fields. The handler receives the reply with what 1 to replace the list or what 2 to append
 * to it, and sorts each page locally with sortBy before the adapter shows it. Date picking goes
 * through CaldroidActivity: the popup records timeLocation, and onActivityResult hands the chosen
 * datetime back to the popup through setDate. sendAcPrise and sendAcCollect post toggles and flip
 * the caller's checkbox back on failure statuses.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.adapter.ActivityAdapter;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.PoPouWinSearch;
import com.brivitro.object.viewutils.XListView;
import com.brivitro.tech.fragment.MyOnDismissListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏活动界面
 */
public class CollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{
	
	/**
	 * Each popup is paired with a checkbox that mirrors whether it is open: show_date with cb_1,
	 * show_are with cb_2, show_KeyWorlds with cb_3 and show_sort with cb_4.
	 */
	private PopupWindow show_date;
	private PopupWindow show_Subject;
	private PopupWindow show_sort;
	private PopupWindow show_are;
	private PopupWindow show_KeyWorlds;
	private Activity context;
	private LayoutInflater inflater;
	private TextView tv_backfather;
	private XListView xListView;
	TextView tv_nodate;
	/**
	 * Rows currently shown. It is replaced on a what-1 reply and appended to on a what-2 reply.
	 * The adapter is built over this same array, so notifyDataSetChanged picks up the appended
	 * rows.
	 */
	JSONArray jsonArrayDate ;
	CheckBox cb_1;
	CheckBox cb_2;
	CheckBox cb_3;
	CheckBox cb_4;
    
	private LinearLayout ll_condition_1;
	private LinearLayout ll_condition_2;
	private LinearLayout ll_condition_3;
	private LinearLayout ll_condition_4;
	
	private TextView tv_conditions_1;
	private TextView tv_conditions_2;
	private TextView tv_conditions_3;
	
	private ActivityAdapter appAdapter;
	
	private PoPouSocialSearch poPouSocialSearch;
	
	private Intent intent;
	
	/**
	 * Request code for the calendar screen, matched in onActivityResult.
	 */
	private static final int DATE=100;
	
	private String tag = "SearchActivity";
	
	@Override
	protected void findViews() {
		setContentView(R.layout.activity_stud_collect);
		inflater =getLayoutInflater();
		context=this;
        tv_backfather=(TextView)findViewById(R.id.tv_backfather);
        xListView=(XListView)findViewById(R.id.content);
        tv_nodate = (TextView)findViewById(R.id.tv_nodate);
        ll_condition_1=(LinearLayout)findViewById(R.id.ll_condition_1);
        ll_condition_2=(LinearLayout)findViewById(R.id.ll_condition_2);
        ll_condition_3=(LinearLayout)findViewById(R.id.ll_condition_3);
        ll_condition_4=(LinearLayout)findViewById(R.id.ll_condition_4);
        
        tv_conditions_1=(TextView)findViewById(R.id.tv_conditions_1);
        tv_conditions_2=(TextView)findViewById(R.id.tv_conditions_2);
        tv_conditions_3=(TextView)findViewById(R.id.tv_conditions_3);
        cb_1=(CheckBox)findViewById(R.id.cb_1);
	    cb_2=(CheckBox)findViewById(R.id.cb_2);
	    cb_3=(CheckBox) findViewById(R.id.cb_3);
	    
        cb_4=(CheckBox) findViewById(R.id.cb_4);
	   
        // Load-more starts off and is enabled only once a reply holds a full page.
        xListView.setXListViewListener(CollectionActivity.this);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        xListView.setOnItemClickListener(this);
        // Runs after the checkboxes are found, because the popup builders receive cb_1 and cb_3.
        initAir();
	}
	
	void initAir(){
		
		// setDate later calls notifiDate on this same instance, so the picked date reaches the
		// popup built here.
		poPouSocialSearch=PoPouSocialSearch.getInstence();

		// Keyword confirm casts obj to String. Page goes back to 1 so the new filter starts from
		// the first page.
		show_KeyWorlds=poPouSocialSearch.getKeyWorldsPopupWindow(inflater,new Do_Confirm_Do(){

					@Override
					public void doConfirm(Object obj) {
						String keyWorlds=(String)obj;
						keyworlds=keyWorlds;
						page = 1;
						send2web(1);
					}
			
		},cb_3,"2");
		//当PopupWindow 消失时 checkBox 的状态跟着改变，以确认它是关闭的，展开的 Flag
			show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_3));
		//搜索时间
		show_date=poPouSocialSearch.getSearchTimePopupWindow(inflater, 
		//返回搜索条件数据		
		new Do_Confirm_Do(){

					@Override
					public void doConfirm(Object studArr) {
						// The map's startTime and endTime become null if the keys are absent.
						// send2web omits null or empty times.
						Map<String,String>value=(Map)studArr;						
						ac_start=value.get("startTime");
						ac_end=value.get("endTime");
				        LogUtils.e("time=","ac_start="+ac_start+" ac_end="+ac_end);
						page = 1;
						send2web(1);						
					}
			  },
//启用日期insetPopuWondow			       	
		new Do_Confirm_Do(){
			@Override
			public void doConfirm(Object studArr) {					    
				String str=(String)studArr;
				// Both branches store the same value. Any other string leaves timeLocation
				// unchanged, but the calendar still opens.
				if("start".equals(str)){
					timeLocation=str;
				}else if("end".equals(str)){
					timeLocation=str;
				}					
				getDate();				
			}	    	
		}, cb_1,"2");
//当PopupWindow 消失时 checkBox 的状态跟着改变，以确认它是关闭的，展开的 Flag
		show_date.setOnDismissListener(new MyOnDismissListener(cb_1));
//搜索所在地
		show_are=
		PoPouWinSearch.getSearchObjectPopupWindow(getLayoutInflater(),
				//搜索条件数据
				new Do_Confirm_Do(){

					@Override
					public void doConfirm(Object studArr) {
					    // Unboxes the Integer and stores it as text, so 3 becomes "3" for
					    // args[ac_domain].
					    int value=(Integer)studArr;
					    ac_domain=""+value;
						page = 1;
						send2web(1);					
					}
		    	
		});
		show_are.setOnDismissListener(new MyOnDismissListener(cb_2));		
//搜索排序
		show_sort=PoPouWinSearch.getSearchSortPopupWindow(getLayoutInflater(),
				//返回数据
				new Do_Confirm_Do(){

					@Override
					public void doConfirm(Object studArr) {
					    // Sort confirm overwrites order, the time range, teach type, region and
					    // com_type all at once. A missing key becomes null and is then omitted or
					    // defaulted by send2web.
					    Map<String,String>value=(Map)studArr;
					    order=value.get("order");
						ac_start=value.get("startTime");
						ac_end=value.get("endTime");
					    ac_teach_type=value.get("supportType");					  
					    ac_region=value.get("ac_region");					
					    
					    com_type=value.get("com_type");
					      page = 1;
					      send2web(1);					  		
					    }					
			    },
//启用日期的回调函数			    		
		new Do_Confirm_Do(){
			
			@Override
			public void doConfirm(Object studArr) {					    
				String str=(String)studArr;
				if("start".equals(str)){
					timeLocation=str;
				}else if("end".equals(str)){
					timeLocation=str;
				}					
				getDate();				
			}	    	
		});
		//当PopupWindow 消失时 checkBox 的状态跟着改变，以确认它是关闭的，展开的 Flag
    	show_sort.setOnDismissListener(new MyOnDismissListener(cb_4));
	}

    /**
     * 得到日期时间
     */
    
    public void setDate(String date){
    	// Forwards the date only when timeLocation is "start" or "end". With its initial empty
    	// value nothing is forwarded.
    	if ("start".equals(timeLocation)) {
    		poPouSocialSearch.notifiDate(date, timeLocation);
		} else if ("end".equals(timeLocation)) {
			poPouSocialSearch.notifiDate(date, timeLocation);
		}	
    }
    
 
    public void getDate(){
    	intent = new Intent(context,CaldroidActivity.class);
    	intent.putExtra("color", "red");
    	startActivityForResult(intent, DATE);
    }
    
	@Override
	protected void init() {
		// First load uses the default empty filters and page 1.
		send2web(1);
	}//init

	@Override
	protected void setListeners() {
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
		ll_condition_4.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
	}
	
	@SuppressWarnings("incomplete-switch")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns when no result Intent came back. The result code is not checked.
		if(data==null) return ;
		switch(requestCode) {
		case DATE :
			String str = data.getStringExtra("datetime");
			setDate(str);
			break;
		}	
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			// Closes through AppManager rather than calling finish() directly.
			AppManager.getAppManager().finishActivity(CollectionActivity.this);
			break;
		case R.id.ll_condition_1:
			// Each condition row toggles the same way: an open popup is dismissed and its checkbox
			// cleared, otherwise the popup opens below the tapped row and the checkbox is set.
			if (show_date.isShowing()) {			 
				 show_date.dismiss();
				 cb_1.setChecked(false);
			}else {
				 show_date.showAsDropDown(v);				 
				 cb_1.setChecked(true);
			}
			break;
		case R.id.ll_condition_3:
			 if (show_KeyWorlds.isShowing()) {			 
					  show_KeyWorlds.dismiss();
					  cb_3.setChecked(false);
				}else {
					  show_KeyWorlds.showAsDropDown(v);	
					  cb_3.setChecked(true);					  
				 }
			break;
		case R.id.ll_condition_2:
			if (show_are.isShowing()) {			 
				  show_are.dismiss();
				  cb_2.setChecked(false);
			}else {
				  show_are.showAsDropDown(v);
				  cb_2.setChecked(true);
		         }
			break;
		case R.id.ll_condition_4:
			if (show_sort.isShowing()) {			 
				  show_sort.dismiss();
				  cb_4.setChecked(false);
			}else {
				  show_sort.showAsDropDown(v);
				  cb_4.setChecked(true);
		        }	
			break;
		}		
	}//widgetClick
	
	/**
	 * Created as a field during activity construction, so replies are handled on the main thread.
	 * msg.obj is the reply text and msg.what is the flag that send2web passed to PostThread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			// A true result from checkJson is treated as a failed reply. The refresh indicators
			// stop, and on load-more the earlier page++ is undone so a retry asks for the same
			// page.
			if(CheckJsonDate.checkJson(context, strJson)){
				onLoad();
				if(msg.what==2){
					page--;
				}
				return;
			}
			 
			switch (msg.what) {
			case 1:
				onLoad();
				try {				
					// Converts the "list" object to an array and sorts it by the current order
					// before display.
					JSONArray jsonArray = CheckJsonDate.getJsonArrary(new JSONObject(strJson).optJSONObject("list"));
					JSONArray array = sortBy(jsonArray);
					if(array!=null){
						jsonArrayDate=array;
					}else{
						jsonArrayDate= new JSONArray();
					}					
					// A short page means there is nothing more to load. With pageCout 10, 7 rows
					// disable load-more and 10 rows enable it.
					if (jsonArrayDate.length() < pageCout) {
						xListView.setPullLoadEnable(false);
					}else{
						xListView.setPullLoadEnable(true);  
					}	
					// A fresh adapter on each refresh replaces the previous one.
					appAdapter = new ActivityAdapter(inflater,jsonArrayDate);
					xListView.setAdapter(appAdapter);	
					if (jsonArrayDate.length()>0) {
						tv_nodate.setVisibility(View.GONE);
					}else{
						tv_nodate.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// On a parse error the empty-state text shows, while jsonArrayDate keeps its
					// previous rows.
					tv_nodate.setVisibility(View.VISIBLE);
				}				
				break;
			case 2:
				onLoad();
				try {
					JSONArray jsonArray = CheckJsonDate.getJsonArrary(new JSONObject(strJson).optJSONObject("list"));
					JSONArray array = sortBy(jsonArray);
					if(array!=null){
					    // Only this page is sorted before appending, so the combined list is
					    // ordered page by page, not as a whole.
					    for (int i = 0; i < array.length(); i++) {
						jsonArrayDate.put(array.get(i));                     
					   }
					}
					// The raw page length decides whether load-more stays on.
					if (jsonArray.length() < pageCout) {
						xListView.setPullLoadEnable(false);
					}
					appAdapter.notifyDataSetChanged();
					break;
				} catch (JSONException e) {
				}
			}

		}
	};
	
	/**
	 * Maps order, ignoring case, to a field and direction. For example, "ac_surplus_peoples asc"
	 * sorts ascending by ac_surplus_peoples. A null, empty or unrecognised order sorts by
	 * ac_start_time descending.
	 */
	private JSONArray sortBy(JSONArray array){
		JSONArray temp=new JSONArray();;
		if(order!=null){
			if("ac_surplus_peoples DESC".equalsIgnoreCase(order)){
			    temp=sortJsonArrayByDate(array,"ac_surplus_peoples","desc");
			}
			else if("ac_surplus_peoples ASC".equalsIgnoreCase(order)){
				temp=sortJsonArrayByDate(array,"ac_surplus_peoples","asc");
			}
			else if("ac_start_time DESC".equalsIgnoreCase(order)||"".equalsIgnoreCase(order)){
				temp=sortJsonArrayByDate(array,"ac_start_time","desc");
			}
			else if("ac_start_time ASC".equalsIgnoreCase(order)){
				temp=sortJsonArrayByDate(array,"ac_start_time","asc");
			}else{
				temp=sortJsonArrayByDate(array,"ac_start_time","desc");
			}
		}else{
			temp=sortJsonArrayByDate(array,"ac_start_time","desc");
		}		
		return temp;
	}
	
	/**
	 * Filter state that the popups write and send2web reads. Empty values are omitted from the
	 * request or replaced by defaults.
	 */
	private String[] textStr1 = new String[1];
	String ac_region="";
	String ac_grade="";
	String order="";
	String keyworlds="";
	String su_id="";
	String timeLocation="";
	String timeDate="";
	String ac_start="";
	String ac_end="";
	String ac_teach_type="";
	String com_type="";
	String ac_domain="";
	
	/**
	 * page is 1-based. pageCout is sent as every_page_num and also serves as the full-page
	 * threshold in the handler.
	 */
	int page=1;
	int pageCout=10;

	/**
	 * 1 加载/刷新
	 * 2 上拉加载更多
	 */
	private void send2web(int flag){
		// When a_type is "1", the status, type and time keys use the as_ prefix, and when it is
		// "2" they use at_. Any other a_type sends none of these keys.
		Map<String, Object> partmers = new HashMap<String, Object>();		
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		//参数："1"学生 "2"老师
		if("1".equals(Appl.getAppIns().getA_type())){  		 
		     partmers.put("args[as_type]",2);
		     //报名状态
		     partmers.put("args[as_start_status]",3);
		     
		     if(ac_start!=null&&!"".equals(ac_start))
			 partmers.put("args[as_start]", ac_start);
		     if(ac_end!=null&&!"".equals(ac_end))
			 partmers.put("args[as_end]", ac_end);  		 
	    }else if("2".equals(Appl.getAppIns().getA_type())){
	         partmers.put("args[at_start_status]",3);
		     
	         partmers.put("args[at_type]", 1);  	
	         if(ac_start!=null&&!"".equals(ac_start))
		     partmers.put("args[at_start]",ac_start);
	         if(ac_end!=null&&!"".equals(ac_end))
		     partmers.put("args[at_end]",ac_end);
	    } 
	     if(ac_grade!=null&&!"".equals(ac_grade))
		 partmers.put("args[ac_grade]", ac_grade);
		 if(ac_region!=null&&!"".equals(ac_region))
		 partmers.put("args[ac_region]", ac_region);
		// When empty, com_type defaults to the number 0 and ac_domain to the string "0".
		if(com_type!=null&&!"".equals(com_type))
		    partmers.put("args[com_type]", com_type);
		else partmers.put("args[com_type]", 0);	 
		 if(ac_domain!=null&&!"".equals(ac_domain))
		 partmers.put("args[ac_domain]", ac_domain);
		 else partmers.put("args[ac_domain]", "0");		 	 						
		// Teach type is sent only for a_type "2", defaulting to 0.
		if("2".equals(Appl.getAppIns().getA_type())){
		
		 if(ac_teach_type!=null&&!"".equals(ac_teach_type))
		 partmers.put("args[at_teach_type]", ac_teach_type);
		 else partmers.put("args[at_teach_type]", 0);
	}	
	
		// su_id is left out when it is empty or "-1".
		if(su_id != null&&!"".equals(su_id)&&!"-1".equals(su_id))
		partmers.put("args[su_id]",su_id);	 	
		if(order!=null&&!"".equals(order))
		partmers.put("args[order]", order);
		 partmers.put("args[is_page]",9);
		if(keyworlds!=null&&!"".equals(keyworlds))
		partmers.put("args[keywords]", keyworlds);
		partmers.put("args[p]", page);
		partmers.put("args[every_page_num]", pageCout);

		// flag becomes msg.what in the handler. Any value other than 1 or 2 sends nothing.
		if (flag == 1) {
			new PostThread(handler, "Collection.lists", 1, partmers);
		} else if (flag == 2) {
			new PostThread(handler, "Collection.lists", 2, partmers);
			
		} 

	}
	
	/**
	 * Stops both indicators, whichever one started the request.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		page = 1;
		send2web(1);
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request. The handler decrements it again if the reply is
		// an error.
		page++;
		send2web(2);
	}

	/**
	 * 点赞
	 */
	public void sendAcPrise(final JSONObject dateObj,boolean flag,final CheckBox item){
		// When flag is true, posts Praise.insert with ac_id and co_id. When false, posts
		// Praise.delete with the stored p_id. The caller's checkbox is flipped back on network
		// failure, on insert status "0" or "1", and on delete status "0". Any other insert status
		// is saved as p_id so a later delete can send it, and any other delete status resets p_id
		// to "0".
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());	
		String ac_id = dateObj.optString("ac_id");
		
		if(flag){
			String co_id = dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			CustomProgressDialogUtils.showDialog(context);
			new PostThread("Praise.insert", partmers, new PostThread.RequestResult(){

				@Override
				public void onSuccess(String json) {
					try {
						CustomProgressDialogUtils.dismissDialog(context);
						JSONObject jsonObj = new JSONObject(json);
						String status = jsonObj.optString("status");
						if("0".equals(status) || "1".equals(status)){
							//更新按钮状态
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
							dateObj.put("p_id", status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					CustomProgressDialogUtils.dismissDialog(context);
					//更新按钮状态
					boolean ischecked = item.isChecked();
					item.setChecked(!ischecked);
				}
				
			});
		}else{
			String p_id = dateObj.optString("p_id");
			partmers.put("args[p_id]", p_id);
			CustomProgressDialogUtils.showDialog(context);
			new PostThread("Praise.delete", partmers, new PostThread.RequestResult(){

				@Override
				public void onSuccess(String json) {
					CustomProgressDialogUtils.dismissDialog(context);
					try {
						JSONObject jsonObj = new JSONObject(json);
						String status = jsonObj.optString("status");
						if("0".equals(status)){
							//更新按钮状态
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
							dateObj.put("p_id", "0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					CustomProgressDialogUtils.dismissDialog(context);
					//更新按钮状态
					boolean ischecked = item.isChecked();
					item.setChecked(!ischecked);
				}
				
			});
		}
	}
	
	/**
	 * 收藏
	 */
	public void sendAcCollect(final JSONObject dateObj,boolean flag, final CheckBox item){
		// Same toggle flow as sendAcPrise but keyed on col_id. Any status the code does not flip
		// back (not "0"/"1" on insert, not "0" on delete) also reloads the list from page 1 with
		// send2web(1).
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());	
		String ac_id = dateObj.optString("ac_id");
		
		if(flag){
			String co_id = dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			CustomProgressDialogUtils.showDialog(context);
			new PostThread("Collection.insert", partmers, new PostThread.RequestResult(){

				@Override
				public void onSuccess(String json) {
					try {
						CustomProgressDialogUtils.dismissDialog(context);
						JSONObject jsonObj = new JSONObject(json);
						String status = jsonObj.optString("status");
						if("0".equals(status) || "1".equals(status)){
							//更新按钮状态
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
							dateObj.put("col_id", status);
							send2web(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					CustomProgressDialogUtils.dismissDialog(context);
					//更新按钮状态
					boolean ischecked = item.isChecked();
					item.setChecked(!ischecked);
				}
				
			});
		}else{
			String col_id = dateObj.optString("col_id");
			partmers.put("args[col_id]", col_id);
			CustomProgressDialogUtils.showDialog(context);
			new PostThread("Collection.delete", partmers, new PostThread.RequestResult(){

				@Override
				public void onSuccess(String json) {
					CustomProgressDialogUtils.dismissDialog(context);
					try {
						JSONObject jsonObj = new JSONObject(json);
						String status = jsonObj.optString("status");
						if("0".equals(status)){
							//更新按钮状态
							boolean ischecked = item.isChecked();
							item.setChecked(!ischecked);
						}else{
							dateObj.put("col_id", "0");
							send2web(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					CustomProgressDialogUtils.dismissDialog(context);
					//更新按钮状态
					boolean ischecked = item.isChecked();
					item.setChecked(!ischecked);
				}
				
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		intent=new Intent(CollectionActivity.this,ActivityDetail.class);
		// The clicked row's ac_id is passed to ActivityDetail.
		JSONObject jsonObj = (JSONObject) parent.getAdapter().getItem(position);
	        intent.putExtra("ac_id",jsonObj.optString("ac_id") );
		    startActivity(intent);
	}

	   /**
     * 按指定字段对json数组中的对象排序
     * 
     * @param mJSONArray
     *            待排序的数组
     * @param dateName
     *            排序所用的字段名
     * @param order
     *            "desc" 或 "asc"
     * @return 排序后的新数组
     */
    public static JSONArray sortJsonArrayByDate(JSONArray mJSONArray, String dateName, String order){
        // optJSONObject yields null for entries that are not objects. Collections.sort is stable,
        // so equal keys keep their server order. An order other than "desc" or "asc" leaves the
        // list unsorted. The result is always a new array.
        List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < mJSONArray.length(); i++) {
		    JSONObject jsonObj = mJSONArray.optJSONObject(i);
			list.add(jsonObj);
		}
		if("desc".equals(order)){
			JsonComparatorDESC pComparator = new JsonComparatorDESC(dateName);
			Collections.sort(list, pComparator);
		}else if("asc".equals(order)){
			JsonComparatorASC pComparator = new JsonComparatorASC(dateName);
			Collections.sort(list, pComparator);
		}
		JSONArray mJSONArray1 = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObj = list.get(i);
			mJSONArray1.put(jsonObj);
		}
        return mJSONArray1;
    }

    /**
     * Compares the optString values of the field with String.compareTo, and a missing field reads
     * as "". For example, "ab" against "b" gives -1, so "ab" comes first. If either object is
     * null, the pair counts as equal.
     */
    public static class JsonComparatorASC implements Comparator<JSONObject> {
	String dateName = "";
	JsonComparatorASC(String dateName) {
	    this.dateName = dateName;
	}

	public int compare(JSONObject json1, JSONObject json2) {
	    int flag = 0;
	    if (json1 != null && json2 != null) {
	    	String date1 = json1.optString(dateName);
	    	String date2 = json2.optString(dateName);
		
		if (date1.compareTo(date2) < 0) {
		    flag = -1;
		}else if(date1.compareTo(date2) > 0) {
			flag = 1;
		}
	    }
	    return flag;
	}
    }
    
    /**
     * Mirror of the ascending comparator with the signs swapped, so "b" sorts before "ab".
     */
    public static class JsonComparatorDESC implements Comparator<JSONObject> {
	String dateName = "";
	JsonComparatorDESC(String dateName) {
	    this.dateName = dateName;
	}

	public int compare(JSONObject json1, JSONObject json2) {
	    int flag = 0;
	    if (json1 != null && json2 != null) {
	    	String date1 = json1.optString(dateName);
	    	String date2 = json2.optString(dateName);
		
		if (date1.compareTo(date2) < 0) {
		    flag = 1;
		}else if(date1.compareTo(date2) > 0) {
			flag = -1;
		}
	    }
	    return flag;
	}
    }
}
