/*
 * Shows the user's course history as a paged, pull-to-refresh list that can be filtered by status,
 * keyword and date range, and lets the user like or collect rows. sendTweb builds the request from
 * the filter fields and page number and posts it to the student or teacher list endpoint chosen by
 * account type. The handler then either replaces the list (MYACTIVITY) or appends a page (1). The
 * three PoPouSocialSearch popups write into status, keyworlds, ac_start and ac_end and then
 * re-query. MyActivityAdapter draws two row layouts picked by co_id, and its like and collect
 * boxes call back into sendAcPrise and sendAcCollect.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.ResourceUtil;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.XListView;
import com.brivitro.tech.fragment.MyOnDismissListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程历史页面
 */
public class CourseOfMine extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener	{
	private String tag="CourseOfMine";
	private XListView xListView;
    MyActivityAdapter appAdapter;
	private Intent intent;
	private Activity context;
	JSONArray jsonArrayAll;
	private LayoutInflater inflater;
	private TextView tv_backfather,tv_nodate;
	/**
	 * Flag for a full reload of the list; the handler matches it as msg.what, while load-more
	 * passes the literal 1 instead.
	 */
	private static final int MYACTIVITY=100;
	/**
	 * Request code that onActivityResult handles by reading the datetime extra.
	 */
	private static final int DATE=200;
	private PopupWindow show_status;
	private PopupWindow show_KeyWorlds;
	private PopupWindow  show_sort;
	private PoPouSocialSearch poPouSocialSearch;
	//筛选条件控件
	LinearLayout ll_condition_1,ll_condition_2,ll_condition_3;
	CheckBox cb_1,cb_2,cb_3;
	/**
	 * Filter state read by sendTweb on each request. Empty keyworlds, ac_start or ac_end are left
	 * out of the parameters, and status starts as "3" until the status popup reports another
	 * value.
	 */
	String status="3",keyworlds="",ac_start="",ac_end="";
	/**
	 * page is the 1-based page number sent as args[p]; pageCout is the page size, and a reply with
	 * fewer rows than it turns load-more off.
	 */
	int page=1;
	int pageCout=10;
	/**
	 * Set to "start" or "end" by the time popup so setDate knows which end of the range a picked
	 * date fills.
	 */
	String timeLocation="";
	/**
	 * Static reference to the latest instance, assigned in findViews.
	 */
	public static CourseOfMine instence;
	/**
	 * Receives each list reply as a String in msg.obj on the thread that created the activity.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The progress dialog is dismissed before any check so it closes even when the reply
			// is rejected below.
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson=(String) msg.obj;
			LogUtils.i(tag, strJson);
			// Whenever checkJson returns true the message is dropped here, before either case
			// runs.
			if(CheckJsonDate.checkJson(context, strJson))
			{//转码成功才继续
				return ;
			}
			switch (msg.what)
			{
			case 1://分页
				CustomProgressDialogUtils.dismissDialog(context);
				try
				{
					// The "list" value is read as an object, not an array; getSortJsonArrary keyed
					// on ac_start_time turns it into the rows of this page.
					JSONArray jsonArray=CheckJsonDate.getSortJsonArrary(new JSONObject(strJson).optJSONObject("list"),"ac_start_time");
					// A short page means there is nothing more to load: for example, 7 rows with
					// pageCout 10 turns load-more off.
					if(jsonArray.length()<pageCout)
					{
						xListView.setPullLoadEnable(false);
					}
					// Appends to the adapter bound by the last MYACTIVITY reply; this case relies
					// on that adapter already existing.
					appAdapter.AddDate(jsonArray);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				// Stops both pull indicators whether or not parsing succeeded.
				onLoad();
				break;

			case MYACTIVITY:
				onLoad();
				// Reset first so the final length check below sees zero rows if parsing fails
				// before the list is read.
				jsonArrayAll=new JSONArray();
				try {
					CustomProgressDialogUtils.dismissDialog(context);
					JSONObject arr=new JSONObject(strJson).optJSONObject("list");
					if(arr!=null)
					{
						LogUtils.e("000=", strJson);
						jsonArrayAll=CheckJsonDate.getSortJsonArrary(arr,"ac_start_time");
						// arr.length() counts the keys of the list object and is used as the row
						// count: fewer than 10 disables load-more, and 10 or more enables it.
						if (arr.length()<pageCout) {
							xListView.setPullLoadEnable(false);
						}
						else if(arr.length()>0)
						{
							xListView.setPullLoadEnable(true);
						}
						// A fresh adapter replaces the old one instead of appending, and page goes
						// back to 1 so the next load-more asks for page 2.
						appAdapter = new MyActivityAdapter(jsonArrayAll,handler,inflater);
						xListView.setAdapter(appAdapter);
						page=1;
						if (arr.length()<=0) {
							tv_nodate.setVisibility(View.VISIBLE);
						}
						else
						{
							tv_nodate.setVisibility(View.GONE);
						}
					}
					else
					{
						// With no list object the old adapter stays bound; only load-more and the
						// empty-state text change.
						xListView.setPullLoadEnable(false);
						tv_nodate.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					page=1;
					// On a parse error an adapter over whatever jsonArrayAll holds is bound, and
					// the empty-state text is shown.
					appAdapter = new MyActivityAdapter(jsonArrayAll,inflater,handler,true);
					xListView.setAdapter(appAdapter);
					tv_nodate.setVisibility(View.VISIBLE);
				}
				// Final guard: any path that ends with no rows leaves load-more off.
				if(jsonArrayAll.length()<=0)
				{
					xListView.setPullLoadEnable(false);
				}
				break;
			}
		}

	};
	@Override
	protected void findViews()
	{
		// Must run before the findViewById calls below, which look up views in this layout.
		setContentView(R.layout.activity_curriculum);
		instence=this;
		context=this;
		inflater=getLayoutInflater();
		tv_backfather=(TextView) findViewById(R.id.tv_backfather);
		tv_nodate=(TextView) findViewById(R.id.tv_nodate);
		xListView=(XListView) findViewById(R.id.content);

		ll_condition_1=(LinearLayout) findViewById(R.id.ll_condition_1);
		ll_condition_2=(LinearLayout) findViewById(R.id.ll_condition_2);
		ll_condition_3=(LinearLayout) findViewById(R.id.ll_condition_3);

		cb_1=(CheckBox) findViewById(R.id.cb_1);
		cb_2=(CheckBox) findViewById(R.id.cb_2);
		cb_3=(CheckBox) findViewById(R.id.cb_3);
	}

	@Override
	protected void init()
	{
		// The popups are built first because widgetClick reads show_status, show_KeyWorlds and
		// show_sort; then the first page is requested as a full reload.
		showPopou();
		sendTweb(MYACTIVITY);
	}

	/**
	 * Builds the list query from the filter fields and page, then posts it. flag is handed to
	 * PostThread, and the handler's cases use the same values, 1 to append and MYACTIVITY to
	 * replace.
	 */
	public void sendTweb(int flag)
	{
		Map<String, Object> partmers=new HashMap<String, Object>();
		//关键字
		if(keyworlds!=null&&!"".equals(keyworlds))
		{
			partmers.put("args[keywords]", keyworlds);
		}
		//开始和结束时间
		if(ac_start!=null&&!"".equals(ac_start))
		{
			partmers.put("args[as_start]", ac_start);
		}
		if(ac_end!=null&&!"".equals(ac_end))
		{
			partmers.put("args[as_end]", ac_end);
		}
		// s_id, page and page size go into every query; for example, page 2 sends args[p]=2 and
		// args[every_page_num]=10.
		partmers.put("args[s_id]",Appl.getAppIns().getS_id());
		partmers.put("args[p]",page);
		partmers.put("args[every_page_num]",pageCout);
		// Account type picks both the endpoint and the name of the status parameter: "1" uses
		// ActivityStudent.lists with ac_start_status, "2" uses ActivityTeacher.lists with
		// at_start_status. Any other type sends no request.
		if("1".equals(Appl.getAppIns().getA_type()))
		{
			partmers.put("args[ac_start_status]",status);
			new PostThread(handler, "ActivityStudent.lists",flag, partmers);
		}
		else if("2".equals(Appl.getAppIns().getA_type()))
		{
			partmers.put("args[at_start_status]",status);
			new PostThread(handler, "ActivityTeacher.lists",flag, partmers);
		}
	}

	@Override
	protected void setListeners()
	{
		// Load-more starts off and is turned on only by a MYACTIVITY reply that holds a full page.
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		xListView.setOnItemClickListener(this);
		// Clicks on these views reach widgetClick, which switches on the view id.
		tv_backfather.setOnClickListener(this);
		ll_condition_1.setOnClickListener(this);
		ll_condition_2.setOnClickListener(this);
		ll_condition_3.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v)
	{
		switch (v.getId())
		{

		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(context);
			break;
			//-----------------加入筛选功能--------------------
		case R.id.ll_condition_1://筛选条件1--状态
			// Toggles the status popup; cb_1 is checked on opening but is not cleared in this
			// branch on closing.
			if(show_status.isShowing())
			{
				show_status.dismiss();
			}
			else
			{
				cb_1.setChecked(true);
				show_status.showAsDropDown(v);
			}
			break;
			case R.id.ll_condition_3://筛选条件3--时间
				// cb_3 follows the time popup here: it is cleared on dismiss and checked on show.
				if(show_sort.isShowing())
				{
					show_sort.dismiss();
					cb_3.setChecked(false);
				}
				else
				{
					show_sort.showAsDropDown(v);
					cb_3.setChecked(true);
				}
				break;
			case R.id.ll_condition_2://筛选条件2--关键字
				// cb_2 follows the keyword popup in the same way as cb_3 does the time popup.
				if(show_KeyWorlds.isShowing())
				{
					show_KeyWorlds.dismiss();
					cb_2.setChecked(false);
				}
				else
				{
					show_KeyWorlds.showAsDropDown(v);
					cb_2.setChecked(true);
				}
				break;
		}
	}

	private void onLoad()
	{
		// Ends both pull animations and sets the displayed refresh time; both handler cases call
		// this.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from the first page and replaces the list.
		page=1;
		sendTweb(MYACTIVITY);
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request and sent as args[p]; handler case 1 appends the
		// reply.
		page++;
		sendTweb(1);
	}
	//==============分离筛选条件===========================继承popuWindow
	public void showPopou()
	{
		// All three popups come from the shared PoPouSocialSearch instance, and each confirm
		// callback writes its filter field and then asks for a full reload.
		poPouSocialSearch=PoPouSocialSearch.getInstence();
		//类型筛选
		show_status = poPouSocialSearch.getStatusPopupWindow(inflater,new Do_Confirm_Do()
		{
			public void doConfirm(Object obj)	{
				// The status popup passes a Map whose "status" entry becomes the next status
				// parameter.
				Map<String, String>  map=(Map<String, String>)obj;
				status=map.get("status");
				sendTweb(MYACTIVITY);
			}
		},cb_1,"4");
		show_status.setOnDismissListener(new MyOnDismissListener(cb_1));
		//关键字筛选
		show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater,new Do_Confirm_Do()
		{
			public void doConfirm(Object obj)	{
				// The keyword popup passes a plain String; an empty one drops the keyword from the
				// next query.
				String keyWorlds=(String)obj;
				keyworlds=keyWorlds;
				sendTweb(MYACTIVITY);
			}
		},cb_2,"2");
		show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));
		//时间筛选
		show_sort = poPouSocialSearch.getSearchTimePopupWindow(inflater,new Do_Confirm_Do()
		{
			public void doConfirm(Object obj)
			{
				Map<String, String> value=(Map<String, String>)obj;

				// Both ends of the range are replaced together; a missing key gives null, which
				// sendTweb treats like empty and omits.
				ac_start=value.get("startTime");
				ac_end=value.get("endTime");
				LogUtils.e("time=","ac_start="+ac_start+" ac_end="+ac_end);
				sendTweb(MYACTIVITY);
			}
		}, new Do_Confirm_Do() {
			//获取时间控制条的点击值
			@Override
			public void doConfirm(Object obj) {
				// Fires when a bar of the time popup reports "start" or "end". Any other value
				// keeps the previous timeLocation, yet the calendar still opens.
				String location=(String)obj;
				if("start".equals(location))
				{
					timeLocation=location;
				}
				else if("end".equals(location))
				{
					timeLocation=location;
				}
				getDate();
			}
		},cb_3,"2");
		show_sort.setOnDismissListener(new MyOnDismissListener(cb_3));
	}
	//==========加入时间控制条
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a DATE result that carries data is handled; its datetime extra is routed through
		// setDate to the popup.
		if (data!=null) {
			switch (requestCode) {
			case DATE:
				String datetime=data.getStringExtra("datetime");
				setDate(datetime);
				break;

			default:
				break;

			}
		}

	}
	//设置时间
	public void setDate(String date)
	{
		// The date is forwarded only when timeLocation is "start" or "end"; with neither, for
		// example before any bar was tapped, the date is dropped.
		if("start".equals(timeLocation))
		{
			poPouSocialSearch.notifiDate(date, timeLocation);
		}
		else if("end".equals(timeLocation))
		{
			poPouSocialSearch.notifiDate(date, timeLocation);
		}
	}
	//跳转至日历
	public void getDate()
	{
		// Opens CaldroidActivity with the string extras flag and color.
		intent=new Intent(context, CaldroidActivity.class);
		intent.putExtra("flag", "TechSocialHistory");
		intent.putExtra("color", "red");
        startActivity(intent);
	}
	//====详情跳转==只接受普通item==========
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 	{

		// View type 1 comes from a row whose co_id is not "0" and goes to ActivityDetail with only
		// ac_id; type 0 rows open one of two edit screens.
		int type = parent.getAdapter().getItemViewType(position);
		if(type==1)
		{//分类详情入口
			Intent intent = new Intent(context, ActivityDetail.class);
			String ac_id=((JSONObject)parent.getAdapter().getItem(position)).optString("ac_id");
			intent.putExtra("ac_id",ac_id);
			startActivity(intent);
		}
		else
		{//详细界面
			JSONObject ac_id=((JSONObject)parent.getAdapter().getItem(position));
			String ac_id_o=ac_id.optString("ac_id");
			String at_id=ac_id.optString("at_id");
			String a_id_o=ac_id.optString("a_id");

			LogUtils.e(tag, "ac_id_o="+ac_id_o+" a_id_o="+a_id_o+" a_id"+Appl.getAppIns().getAuth_id());
			//自主发布  进入自主发布的详情界面(允许修改的那个界面)//若为null则进入教师详情(允许修改)自己是否要呢   // 学生和非创建人--->查看详情(标准)
			if("1".equals(""+Appl.getAppIns().getA_type())&&a_id_o.equals(""+Appl.getAppIns().getAuth_id()))
			{
				LogUtils.e(tag, "学生创建详情界面StudCreateActivty");
				Intent intent = new Intent(context, StuCreateActivty.class);	
				intent.putExtra("isHistory", true);//课程是否结束了
				intent.putExtra("ac_id", ac_id_o);
				startActivity(intent);
			}
			else//至少是老师
			{
				LogUtils.e(tag, "教师详情界面CreateActivty");
				Intent intent = new Intent(context, CreateActivty.class);	
				intent.putExtra("isHistory", true);
				intent.putExtra("ac_id", ac_id_o);
				intent.putExtra("at_id", at_id);
				startActivity(intent);
			}

		}
	}
	//点赞取消点赞
	public void sendAcPrise(final JSONObject dateObj,boolean flag,final CheckBox item)
	{
		// flag is the box's new checked state, read after the click toggled it: true inserts a
		// like with ac_id and co_id, and false deletes by the stored p_id. Each request sends
		// a_id, and the box is toggled back when the server refuses or the call fails.
		Map<String, Object> partmers=new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		final String ac_id=dateObj.optString("ac_id");
		if(flag)//点赞--->提供ac_id 就可以
		{
			String co_id=dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			CustomProgressDialogUtils.showDialog(context);
			new PostThread("Praise.insert", partmers, new PostThread.RequestResult()
			{
				@Override
				public void onSuccess(String json)
				{
					try {
						CustomProgressDialogUtils.dismissDialog(context);
						JSONObject object = new JSONObject(json);
						String status = object.optString("status");
						// On insert, status "0" or "1" reverts the box. Any other status is stored
						// in the row as p_id so a later unlike can send it; for example, status
						// "57" sets p_id to "57".
						if("0".equals(status)||"1".equals(status))
						{
							boolean ischecked=item.isChecked();
							item.setChecked(!ischecked);
						}
						else
						{
							dateObj.put("p_id", status);
						}
					} 
					catch (JSONException e1) {
						e1.printStackTrace();
					}	
				}
				@Override
				public void onFail()
				{  
					CustomProgressDialogUtils.dismissDialog(context);
					boolean ischecked=item.isChecked();
					item.setChecked(!ischecked);
				}
			});
		}//取消点赞<===>删除===只需要提供p_id就可以了
		else 
		{
			String p_id=dateObj.optString("p_id");
			partmers.put("args[p_id]", p_id);
			CustomProgressDialogUtils.showDialog(context);
			new PostThread("Praise.delete", partmers, new PostThread.RequestResult()
			{
				@Override
				public void onSuccess(String json)
				{
					CustomProgressDialogUtils.dismissDialog(context);
					try {
						JSONObject object = new JSONObject(json);
						String status = object.optString("status");
						if("0".equals(status))
						{
							boolean ischecked=item.isChecked();
							item.setChecked(!ischecked);
						}
						else
						{
							// Any status but "0" counts as deleted; p_id "0" makes getView show
							// the box unchecked when the row is bound again.
							dateObj.put("p_id", "0");
						}
					} 
					catch (JSONException e1) {
						e1.printStackTrace();
					}		
				}
				@Override
				public void onFail() {
					CustomProgressDialogUtils.dismissDialog(context);
					boolean ischecked=item.isChecked();
					item.setChecked(!ischecked);
				}
			});
		}

	}
	//收藏取消收藏
	
	public void sendAcCollect(final JSONObject dateObj,boolean flag,final CheckBox item)
	{
		// Same pattern as sendAcPrise with col_id, but each accepted change also reloads the whole
		// list through sendTweb(MYACTIVITY).
		Map<String, Object> partmers=new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		final String ac_id=dateObj.optString("ac_id");
		if(flag)//收藏
		{
			String co_id=dateObj.optString("co_id");
			partmers.put("args[ac_id]", ac_id);
			partmers.put("args[co_id]", co_id);
			CustomProgressDialogUtils.showDialog(context);
			new PostThread("Collection.insert", partmers, new PostThread.RequestResult()
			{
				@Override
				public void onSuccess(String json)
				{
					try {
						CustomProgressDialogUtils.dismissDialog(context);
						JSONObject object = new JSONObject(json);
						String status = object.optString("status");
						if("0".equals(status)||"1".equals(status))
						{
							boolean ischecked=item.isChecked();
							item.setChecked(!ischecked);
						}
						else
						{
							// The returned status becomes col_id, so the row shows as collected
							// until the reload rebuilds the adapter.
							dateObj.put("col_id", status);
							sendTweb(MYACTIVITY);
						}
					} 
					catch (JSONException e1) {
						e1.printStackTrace();
					}	
				}
				@Override
				public void onFail()
				{  
					CustomProgressDialogUtils.dismissDialog(context);
					boolean ischecked=item.isChecked();
					item.setChecked(!ischecked);
				}
			});
		}
		else 
		{
			String col_id=dateObj.optString("col_id");
			partmers.put("args[col_id]", col_id);
			CustomProgressDialogUtils.showDialog(context);
			new PostThread("Collection.delete", partmers, new PostThread.RequestResult()
			{
				@Override
				public void onSuccess(String json)
				{
					CustomProgressDialogUtils.dismissDialog(context);
					try {
						JSONObject object = new JSONObject(json);
						String status = object.optString("status");
						if("0".equals(status))
						{
							boolean ischecked=item.isChecked();
							item.setChecked(!ischecked);
						}
						else
						{
							dateObj.put("col_id", "0");
							sendTweb(MYACTIVITY);
						}
					} 
					catch (JSONException e1) {
						e1.printStackTrace();
					}		
				}
				@Override
				public void onFail() {
					CustomProgressDialogUtils.dismissDialog(context);
					boolean ischecked=item.isChecked();
					item.setChecked(!ischecked);
				}
			});
		}

	}
	//====实现两种条目的布局=========
	class MyActivityAdapter extends BaseAdapter
	{
		private String tag="MyActivityAdapter";
		JSONArray jsonArray;//课程
		LayoutInflater inflater;  
		Context context;
		private Handler handler;
		/**
		 * These must stay 0 and 1: getViewTypeCount returns 2, and ListView requires each type to
		 * be below that count.
		 */
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		public MyActivityAdapter(final JSONArray jsonArray,Handler handler, LayoutInflater inflater)
		{
			// The rows are sorted by at_start_time when the adapter is built, while AddDate
			// re-sorts the merged array by ac_start_time.
			this.jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray,"at_start_time");
			this.inflater=inflater;   
			context=inflater.getContext();
			this.handler=handler;
		}
		public MyActivityAdapter(final JSONArray jsonArray, LayoutInflater inflater,Handler handler,boolean isVisiableOprate)
		{
			this.jsonArray=CheckJsonDate.sortJsonArrayByDate(jsonArray,"at_start_time");//列表排序
			this.inflater=inflater;

			this.handler=handler;
			context=inflater.getContext();  
		}
		@Override
		public int getCount() { 	 
			return jsonArray.length();
		}
		/**
		 * Appends each row of the new page, re-sorts the whole array by ac_start_time and redraws;
		 * a row that cannot be read is skipped after printing its stack trace.
		 */
		public void AddDate(JSONArray jArray)
		{ 
			for (int i = 0; i < jArray.length(); i++) {
				try {
					jsonArray.put(jArray.get(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			System.out.println("000000000000");
			jsonArray=CheckJsonDate.sortJsonArrayByDate(jsonArray,"ac_start_time");
			notifyDataSetChanged();
		}
		@Override
		public JSONObject getItem(int position) {
			// A position that cannot be read yields an empty JSONObject instead of an exception,
			// so callers' optString reads return empty strings.
			JSONObject object=null;
			try 
			{
				object=(JSONObject) jsonArray.get(position);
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

		//区分条目类型的
		@Override
		public int getItemViewType(int position) {   
			// co_id "0" selects TYPE_1. Any other value, or a row with no co_id (get throws and
			// coid becomes empty), selects TYPE_2.
			String coid;
			try {
				coid = (String)getItem(position).get("co_id");
			} catch (JSONException e) {
				coid="";
				LogUtils.e(tag, "coid异常");
			}
			return "0".equals(coid)? TYPE_1 : TYPE_2;
		}

		/** 
		 * Type的数量
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 	{
			ViewHolder holder=null;
			SineViewHolder sineViewHolder=null;
			final int type = getItemViewType(position);
			// Inflates the layout for the row's type on first use; each holder constructor stores
			// itself as the view's tag, which the recycled branch reads back. ListView hands back
			// only views of the same type, so the casts match.
			if (convertView == null) 	
			{ 
				// 按当前所需的样式，确定new的布局  
				switch (type) {
				case TYPE_1:
					convertView = inflater.inflate(R.layout.item_tech_main,null);
					holder=new ViewHolder(convertView,position);
					break;
				case TYPE_2:
					convertView=inflater.inflate(R.layout.item_layout_search,null);
					sineViewHolder=new SineViewHolder(convertView,position,getItem(position));
					break; 
				}  
			} else { 
				switch (type) { 
				case TYPE_1: 
					holder = (ViewHolder) convertView.getTag(); 
					break; 
				case TYPE_2: 
					sineViewHolder = (SineViewHolder) convertView.getTag(); 
					break; 
				} 
			} 
			switch (type) 
			{ 
			case TYPE_1:
				//===给布局中的各个详情项赋值==
				holder.rb_star.setNumStars(position);
				holder.tv_name.setTextColor(context.getResources().getColor(R.color.red_c4));
				holder.tv_name.setText(getItem(position).optString("ac_title"));
				String datetime="";
				// Teacher accounts show at_start_time and others as_start_time. The value is in
				// seconds, and "000" is appended to make milliseconds, e.g. "1500000000" becomes
				// 1500000000000; Long.parseLong needs digits here.
				if("2".equals(Appl.getAppIns().getA_type()))
				{
					datetime=DateUtil.getDateTime(Long.parseLong(getItem(position).optString("at_start_time")+"000"));
				}
				else
				{
					datetime=DateUtil.getDateTime(Long.parseLong(getItem(position).optString("as_start_time")+"000"));
				}
				holder.tv_shengyuName.setText(datetime);
				holder.tv_time.setText(getItem(position).optString("ac_place"));
				//显示头像
				String adding=getItem(position).optString("ac_ext");
				String path="";
				// With an ac_ext, the image is loaded from a path built from ac_id and ac_ext.
				// Otherwise a cet_pid from 1 to 32 picks the drawable named image_ plus the number
				// (7 gives image_7), and any other value leaves the icon as it was.
				if (adding!=null&&!"".equals(adding))
				{
					path=MoreUtils.getActPath(getItem(position).optString("ac_id"),getItem(position).optString("ac_ext"));
					ImageLoader.getInstance().displayImage(path, holder.iv_icon);
				}
				else
				{
					String date=getItem(position).optString("cet_pid");
					if (date!=null&&!"".equals(date)) 
					{
						int at=Integer.parseInt(date);
						if (at>0&&at<=32)
						{
							holder.iv_icon.setImageDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "image_"+at)));
						}
					}
				}
				LogUtils.e(tag, ""+path);
				break;
			case TYPE_2:
				//给发布活动赋值主题
				sineViewHolder.jsonObject=getItem(position);
				String ac_teachtype=getItem(position).optString("ac_teach_type");
				if ("1".equals(ac_teachtype))
				{
					sineViewHolder.iv_teach_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_1));
				}
				else if ("2".equals(ac_teachtype))
				{
					sineViewHolder.iv_teach_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_2));
				}
				else if ("3".equals(ac_teachtype))
				{
					sineViewHolder.iv_teach_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_3));
				}
				String title=getItem(position).optString("ac_title");
				if(title!=null&&!"".equals(title))
				{
					sineViewHolder.tv_activity_name.setText(title);
				}
				else
				{
					sineViewHolder.tv_activity_name.setText("");
				}
				sineViewHolder.tv_activity_name.setTextColor(getResources().getColor(R.color.blue_1A));
				String ac_surplus_peoples=getItem(position).optString("ac_surplus_peoples");//剩余名额
				String ac_region=getItem(position).optString("ac_region");
				String ac_place=getItem(position).optString("ac_place");
				// ac_domain falls back to 6 when it is missing or not a number and indexes
				// Appl.doMainArray for the subject text; an index that array lacks only prints a
				// message.
				int ac_domain=6;
				try
				{
					ac_domain=Integer.parseInt(getItem(position).optString("ac_domain"));
				}
				catch (Exception e)
				{
				}
				String ac_peoples=getItem(position).optString("ac_peoples");
				String ac_choosed_peoples=getItem(position).optString("ac_choosed_peoples");
				String sinedatetime=DateUtil.getSampleDateTime(Long.parseLong(getItem(position).optString("ac_start_time")+"000"));
				try {
					sineViewHolder.tv_subject.setText(Appl.doMainArray.getString(ac_domain));
				} catch (JSONException e) {
					System.out.println("领域异常");
				}

				// An empty region falls back to fixed text.
				if(ac_region!=null&&!"".equals(ac_region))
				{
					sineViewHolder.tv_grade.setText(ac_region);
				}
				else
				{
					sineViewHolder.tv_grade.setText("北京");
				}
				String col_id=getItem(position).optString("col_id");
				// Only col_id "0" shows the collect box unchecked. optString returns an empty
				// string, not null, for a missing field, so a row without col_id shows as
				// collected; p_id follows the same rule for the like box.
				if(col_id==null||"0".equals(col_id))
				{
					sineViewHolder.item_check_collect.setChecked(false);
				}
				else
				{
					sineViewHolder.item_check_collect.setChecked(true);
				}
				String p_id=getItem(position).optString("p_id");
				if(p_id==null||"0".equals(p_id))	
				{
					sineViewHolder.item_check_prise.setChecked(false);
				}
				else
				{
					sineViewHolder.item_check_prise.setChecked(true);
				}
				if (ac_place!=null) 
				{
					sineViewHolder.tv_ac_place.setText(ac_place);
				}
				// Shows the date, three ideographic spaces, then chosen and total places, such as
				// 3/20.
				sineViewHolder.tv_time.setText(sinedatetime+"\u3000\u3000\u3000 "+ac_choosed_peoples+"/"+ac_peoples);
				// The image path is built from co_id, ac_a_ext and "a", and is shown through
				// RotateImageViewAware with image_default_display passed as the default drawable.
				String sinepath=MoreUtils.getActPath(getItem(position).optString("co_id"),getItem(position).optString("ac_a_ext"),"a");
				UniversalImageLoadTool.disPlay(sinepath, new RotateImageViewAware(sineViewHolder.iv_icon,sinepath), R.drawable.image_default_display);
				break; 
			} 
			return convertView; 
		} 

		class ViewHolder
		{
			ImageView iv_icon;//头像
			TextView tv_name;//主题
			TextView tv_shengyuName;
			RatingBar rb_star;
			TextView tv_time;
			public ViewHolder(View view,int position)
			{
				rb_star=(RatingBar) view.findViewById(R.id.rb_star);
				iv_icon=(ImageView) view.findViewById(R.id.iv_icon);
				tv_name=(TextView) view.findViewById(R.id.tv_name);
				tv_shengyuName=(TextView) view.findViewById(R.id.tv_shengyuName);
				tv_time=(TextView) view.findViewById(R.id.tv_time);
				// Storing the holder as the tag lets getView reuse it when the view is recycled.
				view.setTag(this);
			}
		}
		class SineViewHolder
		{
			ImageView iv_icon;//头像
			ImageView iv_teach_type;
			//发布活动的布局实现赋值
			TextView  tv_activity_name;//活动的主题
			TextView  tv_grade;
			TextView  tv_subject;//活动的科目
			TextView  tv_time;//活动的日期
			TextView  tv_ac_place;
			CheckBox item_check_prise;
			CheckBox item_check_collect;//收藏
			JSONObject jsonObject;
			/**
			 * Looks up the row views, sets the teaching-type icon from the row first bound, and
			 * wires the like and collect boxes once for the life of this view.
			 */
			public SineViewHolder(View view,int position,final JSONObject dateObj)
			{
				iv_icon=(ImageView) view.findViewById(R.id.iv_icon);
				iv_teach_type=(ImageView) view.findViewById(R.id.iv_teach_type);

				tv_activity_name=(TextView) view.findViewById(R.id.tv_activity_name);
				tv_grade=(TextView) view.findViewById(R.id.tv_grade);
				tv_subject=(TextView) view.findViewById(R.id.tv_subject);
				tv_time=(TextView) view.findViewById(R.id.tv_time);
				tv_ac_place=(TextView) view.findViewById(R.id.tv_ac_place);
				item_check_prise=(CheckBox) view.findViewById(R.id.item_check_prise);
				item_check_collect=(CheckBox) view.findViewById(R.id.item_check_collect);
				jsonObject=dateObj;
				String ac_teachtype=dateObj.optString("ac_teach_type");
				if (ac_teachtype!=null&&!"".equals(ac_teachtype))
				{
					if ("1".equals(ac_teachtype))//线上：1 ；线下：2  混合：3
					{
						iv_teach_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_1));
					}
					if ("2".equals(ac_teachtype))//线上：1 ；线下：2  混合：3
					{
						iv_teach_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_2));
					}
					if ("3".equals(ac_teachtype))//线上：1 ；线下：2  混合：3
					{
						iv_teach_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_3));
					}
				}
				item_check_prise.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						// isChecked already reflects the toggle from this click, so it tells
						// sendAcPrise whether to like or unlike.
						sendAcPrise(jsonObject, item_check_prise.isChecked(),item_check_prise);

					}
				});
				item_check_collect.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						// As with the like box, the post-click state decides between
						// Collection.insert and Collection.delete.
						sendAcCollect(jsonObject, item_check_collect.isChecked(),item_check_collect);
					}
				});
				view.setTag(this);
			}
		}

	}

}
