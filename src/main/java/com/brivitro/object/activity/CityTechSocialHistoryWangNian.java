/*
 * Lists past-year activity groups from the OrderLog.societyList endpoint in a pull-to-refresh
 * XListView, and opens a detail screen when a row is tapped. findViews reads the county from the
 * launching intent, builds every filter popup, then issues the first request. Each popup's confirm
 * callback stores its choice in a field and calls formerYears, which rebuilds the POST arguments
 * from those shared fields. Replies reach handler by request code, and it replaces or extends the
 * SocialAdapter rows and toggles load-more and the no-data header. The page counter is shared
 * between the request builder and the reply handler.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.utils.ResourceUtil;
import com.brivitro.object.viewutils.PPWSelectGreadWangNian;
import com.brivitro.object.viewutils.PPWSelectYear;
import com.brivitro.object.viewutils.PoPouSocialSearch;
import com.brivitro.object.viewutils.RoundImageView;
import com.brivitro.object.viewutils.XListView;
import com.brivitro.tech.fragment.MyOnDismissListener;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 老师,学生的往年的活动界面
 *
 */
public class CityTechSocialHistoryWangNian extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
   
    /**
     * Request code checked in onActivityResult; a result carrying it passes its datetime extra to
     * setDate.
     */
    private static final int DATE = 100;
    protected static final String TAG = "TechSocialHistory";
    
	/**
	 * Assigned to the current instance in findViews.
	 */
	public static CityTechSocialHistoryWangNian instence;
    String class_teacher;// 1为教师,0为学生
    private CheckBox cb_0, cb_1, cb_2, cb_3, cb_4, cb_more, cb_6;
    private PopupWindow show_year, show_KeyWorlds, show_status;// 年份,关键字,状态
    private PopupWindow show_more;// 显示更多
    private LinearLayout ll_condition_0,
            ll_condition_1, ll_condition_2, ll_condition_3,
            ll_condition_4, ll_condition_more, ll_condition_6;// 查询条件
    private PopupWindow show_grade, show_select_time, show_quxian;// 学校, 时间, 区县
    private TextView back_tohome;//返回首页

    /**
     * Rows from the latest list reply. handler rebuilds it on each list reply, and the no-data
     * header is shown when it ends up empty.
     */
    private JSONArray jsonArrayAll;// 数据
    private SocialAdapter appAdapter;// 数据绑定器
    private LayoutInflater inflater;
    private XListView mListView;
    private Activity context;
    private Intent intent;
    private String s_title;//学校名称
    private PPWSelectGreadWangNian ppwSelectGread;
    private PoPouSocialSearch poPouSocialSearch;
    private PPWSelectYear ppwSelectYear;
    private TextView tv_nodate;// 没有数据布局
    private View v_vv;
    View headView;
    /**
     * Broadcast action added to the filter that findViews registers for MyMessageReceiver.
     */
    public static final String ACTIVITY_LIST = "com.activitylist";
    /**
     * Request code used by getTimes; handler's case 103 parses the Auth.detail reply.
     */
    public final int REQUEST_TIMES = 103;// 请求剩余的次数
    private String tag = TAG;
    /**
     * Page number sent as args[p]. sendformerYears resets it to 1 for a fresh query and increments
     * it for load-more, and handler compares it with total_page to stop paging.
     */
    private int page = 1;
    private String type;// 上一界面传入的类型
    private String o_type = "";// 社团类型(自主,学校,区县,团体)
    /**
     * Full-page size used by handler: a reply shorter than this disables pull-to-load-more. It
     * must stay equal to the every_page_num of 10 sent by sendformerYears, or a full page would be
     * treated as the last one.
     */
    private int pageCout = 10;// 每页多少条数据
    private boolean flage = false;
    /**
     * List kept after a refresh reply (code 6); the load-more branch reads its length.
     */
    private JSONArray jsonArray = new JSONArray();
    private MyMessageReceiver receiver = null;
    /**
     * Request code for load-more pages in sendformerYears; handler appends those rows instead of
     * replacing them.
     */
    private final int TWO = 20;//加载更多下一页 剩余的社团
    /**
     * Sent as args[od_year]. getYears sets it from the account's grade count, and the year and
     * more popups overwrite it.
     */
    private String od_years;//某一年代前第几年
    private String[] grade_lists;//获取账户年级列表
	private String c_code;
	
	 //社团区县信息
    private String cityJson;//区县json(code,sort)
    /**
     * County code, sent as args[od_region] and passed to the school popup. It comes from the
     * intent's city JSON, otherwise from Appl, and it changes when a county is confirmed.
     */
    private String code;//区县代号
    private String sort;//区域ID
    
    
	 @Override
	    protected void findViews() {
		 	// Both fields must be set first: inflater is used by every popup builder, and context
		 	// is the target of the receiver registration.
		 	context = this;
	        instence = this;
	        inflater = getLayoutInflater();
	        receiver = new MyMessageReceiver();
	        IntentFilter filter = new IntentFilter();
	        // Resets the shared Appl paging number and group type. With num 3 and an empty type,
	        // sendformerYears adds no args[o_type] on the first request.
	        Appl.getAppIns().setNum(3);
	        Appl.getAppIns().setType("");
	        filter.addAction(ACTIVITY_LIST);
	        // Registered here and unregistered in onDestroy; the two calls must stay paired.
	        context.registerReceiver(receiver, filter);
	        class_teacher = getIntent().getStringExtra("class_teacher");//老师标志
	 		type = getIntent().getStringExtra("type");
	 		cityJson = getIntent().getStringExtra("city");//用户选择的区县(未选择时为空值)
	 		//区县查询时 区县json(code,sort)
	 		if (!TextUtils.isEmpty(cityJson)) {
	 			try {
	 				JSONObject object = new JSONObject(cityJson);
	 				if (object!=null) {
	 					code = object.optString("code");
	 					sort = object.optString("sort"); 
	 				}
	 			} catch (JSONException e) {
	 				e.printStackTrace();
	 			}
	 		}
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        setContentView(R.layout.activity_city_tech_social_history_wang_nian);
	        // The no-data header is added to the list before any adapter is set. tv_nodate inside
	        // it is the view that handler shows or hides.
	        headView = context.getLayoutInflater().inflate(R.layout.layout_nodata_head, null);//设置无数据布局
	        headView.setOnClickListener(null);
	        mListView = (XListView) findViewById(R.id.xListView);
	        tv_nodate = (TextView) headView.findViewById(R.id.tv_nodate);
	        Appl.getAppIns().setOd_year("");
	        ll_condition_more = (LinearLayout) findViewById(R.id.ll_condition_more);//更多
	        ll_condition_0 = (LinearLayout) findViewById(R.id.ll_condition_0);//筛选
	        ll_condition_1 = (LinearLayout) findViewById(R.id.ll_condition_1);//状态
	        ll_condition_2 = (LinearLayout) findViewById(R.id.ll_condition_2);//关键词
	        ll_condition_3 = (LinearLayout) findViewById(R.id.ll_condition_3);//年度
	        ll_condition_4 = (LinearLayout) findViewById(R.id.ll_condition_4);//时间
	        ll_condition_6 = (LinearLayout) findViewById(R.id.ll_condition_6);//区县
	        cb_0 = (CheckBox) findViewById(R.id.cb_0);
	        cb_1 = (CheckBox) findViewById(R.id.cb_1);
	        cb_2 = (CheckBox) findViewById(R.id.cb_2);
	        cb_3 = (CheckBox) findViewById(R.id.cb_3);
	        cb_4 = (CheckBox) findViewById(R.id.cb_4);
	        cb_6 = (CheckBox) findViewById(R.id.cb_6);
	        View v_11 = findViewById(R.id.v_11);
	        cb_more = (CheckBox) findViewById(R.id.cb_more);
	        back_tohome = (TextView)findViewById(R.id.back_tohome);
	        back_tohome.setOnClickListener(this);
	        if ("1".equalsIgnoreCase(class_teacher)) {//老师
	        }
	        v_vv = findViewById(R.id.v_vv);
	        // Account a_type "1" takes the student branches throughout; here it hides the filter
	        // entry and its divider.
	        if ("1".equals(Appl.getAppIns().getA_type())) {//学生role
	            ll_condition_0.setVisibility(View.GONE);//学生没有筛选
	            v_vv.setVisibility(View.GONE);
	        }
	        if (MoreUtilsC.isMaAndNoSocietys() || !MoreUtilsC.isManager()) {
	        }
	        // Both pull directions stay enabled until a reply shows that the last page was
	        // reached.
	        mListView.setPullLoadEnable(true);
	        mListView.setPullRefreshEnable(true);
	        mListView.setXListViewListener(this);
	        mListView.setOnItemClickListener(this);
	        ll_condition_0.setOnClickListener(this);
	        ll_condition_1.setOnClickListener(this);
	        ll_condition_2.setOnClickListener(this);
	        ll_condition_3.setOnClickListener(this);
	        ll_condition_4.setOnClickListener(this);
	        ll_condition_6.setOnClickListener(this);
	        ll_condition_more.setOnClickListener(this);
	        // Only a_type "99" accounts get the county selector made visible here; other accounts
	        // keep the layout default.
	        if ("99".equals(Appl.getAppIns().getA_type())) {
	            ll_condition_6.setVisibility(View.VISIBLE);
	            v_11.setVisibility(View.VISIBLE);
	        }
	        mListView.addHeaderView(headView);
	        // Must run before showPopou, because it assigns the three popup-builder singletons
	        // that showPopou uses.
	        showQuXian();
	        // Falls back to the account's own county when the intent gave none, so the first
	        // request and the school popup are scoped to a region.
	        if (TextUtils.isEmpty(code)) {//刚进来或者权限够不选区县默认
	            code = Appl.getAppIns().getCode();
	    	    sort =  Appl.getAppIns().getSort();
			} 
	        // Computes od_years before the first request so that it is sent as args[od_year].
	        getYears();
	        showPopou();
	        // Initial load: page 1 with no school title, answered by handler code 6.
	        formerYears(false, code,"");
	    }
    
    @Override
    protected void init() {
    }
    
    @Override
    protected void setListeners() {
    }
    
    @Override
    protected void widgetClick(View v) {
    }
    
    
    //获取老师剩余的创建社团次数
    public void getTimes() {
		
		// Only the auth id and sort are sent; the reply is handled as code 103.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]",  Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]",  Appl.getAppIns().getA_sort());
		
		new RequestThread(handler, "Auth.detail", REQUEST_TIMES, partmers);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result carries no data, so nothing reaches setDate.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case DATE:
                String str = data.getStringExtra("datetime");
                setDate(str);
                break;
            default:
                break;
        }
    }
    
    public void setDate(String str) {
        // timeLocation was recorded by the time popup's second callback; any value other than
        // start or end drops the date.
        if ("start".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(str, timeLocation);
        } else if ("end".equals(timeLocation)) {
            poPouSocialSearch.notifiDate(str, timeLocation);
        }
    }
    
    public void getDate() {
        // Opens CaldroidActivity with flag "TechSocialHistory", the same text as TAG, using a
        // plain startActivity call.
        intent = new Intent(context, CaldroidActivity.class);
        intent.putExtra("flag","TechSocialHistory");
        startActivity(intent);
    }
    
    // 筛选里的年度(某一年代需要).更多.状态 和 时间,关键字
    public void showPopou() {
    	//筛选
        show_grade = ppwSelectGread.getSchoolPopupWindow(inflater, new Do_Confirm_Do() {
            // The confirm callbacks in showPopou share one pattern: copy the popup's values into
            // fields, then reload page 1 through formerYears with the current county and school,
            // so filters combine. This one takes s_title from the school popup.
            @Override
            public void doConfirm(Object studArr) {
                Map<String, String> map = (Map<String, String>) studArr;
                s_title  = map.get("s_title");
                formerYears(false, code,s_title);
            }
        }, code, sort);
        // Ties the popup to cb_0. showQuXian may later replace show_grade and attaches the same
        // listener to the replacement.
        show_grade.setOnDismissListener(new MyOnDismissListener(cb_0));
        //更多(排序)
        show_more = ppwSelectGread.getMorePopupWindow("false",inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object obj) {
                // The more popup's map supplies six values. Of these, sendformerYears sends only
                // oType (when Appl num is 2), od_years and complete_status; status, zt_status and
                // od_year are read by send2web.
                Map<String, String> map = (Map<String, String>) obj;
                status = map.get("status");
                zt_status = map.get("zt_status");
                complete_status = map.get("complete_status");
                od_year = map.get("od_year");
                oType = map.get("o_type");
                od_years = map.get("od_years");
                LogUtils.i(tag, "com...>>>>>>" + status + "  " + complete_status + "   " + zt_status + "  " + od_year);
                flage = true;
                formerYears(false, code,s_title);
            }
        });
        show_more.setOnDismissListener(new MyOnDismissListener(cb_more));
        //更多(状态)
        show_status = poPouSocialSearch.getStatusPopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object obj) {
                // The status popup updates only status and complete_status.
                Map<String, String> map = (Map<String, String>) obj;
                status = map.get("status");
                complete_status = map.get("complete_status");
                formerYears(false, code, s_title);
            }
        }, cb_1, "1");
        show_status.setOnDismissListener(new MyOnDismissListener(cb_1));
        show_year = ppwSelectGread.getMorePopupWindowXN("false", inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object obj) {
                // Same keys as the more popup, overwriting the same fields, so whichever popup
                // confirms last decides the values.
                Map<String, String> map = (Map<String, String>) obj;
                status = map.get("status");
                zt_status = map.get("zt_status");
                complete_status = map.get("complete_status");
                od_year = map.get("od_year");
                oType = map.get("o_type");
                od_years = map.get("od_years");
                LogUtils.i(tag, "com...>>>>>>" + status + "  " + complete_status + "   " + zt_status + "  " + od_year);
                LogUtils.e("表示要请求往年课程", od_year);
                flage = true;
                formerYears(false, code, s_title);
            }
        });
        show_year.setOnDismissListener(new MyOnDismissListener(cb_3));
        //关键词
        show_KeyWorlds = poPouSocialSearch.getKeyWorldsPopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object obj) {
                // The keyword is stored as-is; an empty string drops args[keywords] from the next
                // request.
                String keyWorlds = (String) obj;
                keyworlds = keyWorlds;
                formerYears(false, code,s_title);
            }
        }, cb_2, "1");
        show_KeyWorlds.setOnDismissListener(new MyOnDismissListener(cb_2));
        //筛选时间
        show_select_time = poPouSocialSearch.getSearchTimePopupWindow(inflater, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object studArr) {
                // The custom range's startTime and endTime become ac_start and ac_end, which
                // sendformerYears sends as o_start and o_end.
                Map<String, String> value = (Map<String, String>) studArr;
                ac_start = value.get("startTime");
                ac_end = value.get("endTime");
                LogUtils.e("time=", "ac_start=" + ac_start + " ac_end=" + ac_end);
                formerYears(false, code, s_title);
            }
        }, new Do_Confirm_Do() {
            @Override
            public void doConfirm(Object studArr) {
                // Second callback: records which end of the range is being picked, then opens the
                // calendar. Any other string leaves timeLocation unchanged but still opens it.
                String str = (String) studArr;
                if ("start".equals(str)) {
                    timeLocation = str;
                } else if ("end".equals(str)) {
                    timeLocation = str;
                }
                getDate();
            }
        }, cb_3, "1");
        show_select_time.setOnDismissListener(new MyOnDismissListener(cb_3));
        //筛选年度
        show_select_year = ppwSelectYear.getYearPopupWindow(inflater, new Do_Confirm_Do() {

            @Override
            public void doConfirm(Object obj) {
                // The year picker only stores od_year and sends no request; sendformerYears does
                // not read od_year.
                Map<String, String> itemMap = (Map<String, String>) obj;
                od_year = itemMap.get("yearValue");
            }
        });
        // Ties the year picker to cb_4.
        show_select_year.setOnDismissListener(new MyOnDismissListener(cb_4));
    }
    
    // 区县选择
    public void showQuXian() {
        // Assigns the three builder singletons that showPopou depends on, then builds the county
        // popup.
        poPouSocialSearch = PoPouSocialSearch.getInstence();
        ppwSelectGread = PPWSelectGreadWangNian.getinstence();
        ppwSelectYear = PPWSelectYear.getinstence();
        show_quxian = ppwSelectGread.getQuXianPopupWindow(inflater, new Do_Confirm_Do() {
			
			@Override
			public void doConfirm(Object studArr) {
				Map<String, String> map = (Map<String, String>) studArr;
				String json = map.get("json");
				try {
					JSONObject object = new JSONObject(json);
					// Changing the county clears the school title so the old school is not sent
					// with the new region; confirming the same county keeps it. Example: with code
					// "A", confirming "B" empties s_title.
					if (!code.equals(object.optString("code"))) {
						s_title = "";//区县更换之后清除搜索栏
					}
					code = object.optString("code");
					sort = object.optString("sort");
					// The school popup is rebuilt with the new code and sort and replaces
					// show_grade, so its school list and dismiss listener follow the chosen
					// county.
					show_grade = ppwSelectGread.getSchoolPopupWindow(inflater, new Do_Confirm_Do() {
				        @Override
				        public void doConfirm(Object studArr) {
				            Map<String, String> map = (Map<String, String>) studArr;
				            s_title  = map.get("s_title");
				            formerYears(false, code,s_title);
				        }
				    }, code, sort);
					show_grade.setOnDismissListener(new MyOnDismissListener(cb_0));
					// Reloads page 1 with the new county and the possibly cleared school title.
					formerYears(false, code,s_title);
				} catch (JSONException e) {
					// Bad JSON is only logged; the county, school and list stay as they were.
					e.printStackTrace();
				}
			}
		});
        // Ties the county popup to cb_6.
        show_quxian.setOnDismissListener(new MyOnDismissListener(cb_6));
    }
    
    //获取往年课程社团
    public void formerYears(boolean falg, String code,String s_title) {
		// Passes straight through; falg true means next page, false means start over.
		sendformerYears(falg, code,s_title);
	}
    
	/**
	 * Builds and sends one OrderLog.societyList page. When falg is false it starts over at page 1
	 * and is answered by code 6, which replaces the list. When falg is true it asks for page+1 and
	 * is answered by TWO, which appends. Example: after the first load page is 1, a pull-up sends
	 * p=2 with code 20, and any later filter change sends p=1 again. The code and s_title
	 * parameters shadow the fields.
	 */
	public void sendformerYears(boolean falg, String code,String s_title) {
		// The dialog is dismissed at the top of handler for every reply code.
		CustomProgressDialogUtils.showDialog(context);
		if (!falg) {
			page = 1;
		} else {
			page++;
		}
		Map<String, Object> partmers = new HashMap<String, Object>();
		int num = Appl.getAppIns().getNum();
		String type = Appl.getAppIns().getType();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		// o_type comes from the shared Appl type first ("团体" gives 2, "自主" gives 1). oType from
		// the more popups is used only when the shared num is 2. With the num 3 and empty type set
		// in findViews, none of these branches match.
		if (type.equals("团体")) {
			partmers.put("args[o_type]", 2 + "");
		} else if (type.equals("自主")) {
			partmers.put("args[o_type]", 1 + "");
		} else if (num == 2&&!TextUtils.isEmpty(oType)) {// 学校
			partmers.put("args[o_type]", oType);
		}
		// Must equal pageCout, which handler uses to detect a short final page.
		partmers.put("args[every_page_num]", "10");//每页10条活动
		partmers.put("args[p]", page);
		partmers.put("args[is_page]", "1");
		if (!TextUtils.isEmpty(c_code)) {
			partmers.put("args[c_code]", c_code);
		}
		if ("12".equals(Appl.getAppIns().getA_type()) || "21".equals(Appl.getAppIns().getA_type())) {//12 或21 用a_type字段 其他统一type字段
			partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		} else {
			partmers.put("args[type]",Appl.getAppIns().getA_type());
		}
		// od_years, not od_year, feeds args[od_year] here.
		if (!TextUtils.isEmpty(od_years)) {
			partmers.put("args[od_year]",od_years );
		}
		if (keyworlds != null && !"".equals(keyworlds)) {// 关键词搜索
			partmers.put("args[keywords]", keyworlds);
		}
		// Uses the code parameter, which callers pass from the field.
		if (!TextUtils.isEmpty(code)) {// 选择区县时可能用到
			partmers.put("args[od_region]", code);
		}
		if (!TextUtils.isEmpty(s_title)) {// 学校名字
			partmers.put("args[s_title]", s_title);
		}
		if (!TextUtils.isEmpty(complete_status)) {
			partmers.put("args[complete_status]", complete_status);
		}
		if (!TextUtils.isEmpty(ac_start)) {
			partmers.put("args[o_start]", ac_start);
		}
		if (!TextUtils.isEmpty(ac_end)) {
			partmers.put("args[o_end]", ac_end);
		}
		// The request code decides whether handler replaces the rows (6) or appends them (TWO).
		if (!falg) {
			new RequestThread(handler, "OrderLog.societyList", 6, partmers);
		} else {
			new RequestThread(handler, "OrderLog.societyList", TWO, partmers);
		}
		LogUtils.e("往年课程post的数据", partmers.toString());
	}
    
    /**
     * 查询条件样式监听
     */
    @Override
    public void onClick(View v) {
        // Each filter row toggles its popup. A tap on an open popup dismisses it and unchecks the
        // row's CheckBox; otherwise the box is checked and the popup drops down below the tapped
        // row.
        switch (v.getId()) {
	        case R.id.back_tohome:
	        	// Closes the screen through the app-wide AppManager.
	        	AppManager.getAppManager().finishActivity(context);
	        	break;
            case R.id.ll_condition_1:
                if (show_status.isShowing()) {
                    show_status.dismiss();
                    cb_1.setChecked(false);
                } else {
                    cb_1.setChecked(true);
                    show_status.showAsDropDown(v);
                }
                break;
            case R.id.ll_condition_6:// 区县选择
                if (show_quxian.isShowing()) {
                	show_quxian.dismiss();
                    cb_6.setChecked(false);
                } else {
                    cb_6.setChecked(true);
                    show_quxian.showAsDropDown(v);
                }
                break;
            case R.id.ll_condition_0:// 筛选
                if (show_grade.isShowing()) {
                    show_grade.dismiss();
                    cb_0.setChecked(false);
                } else {
                    cb_0.setChecked(true);
                    show_grade.showAsDropDown(v);
                }
                break;
            // Row 3 opens show_year, the popup built with getMorePopupWindowXN, not the year
            // picker.
            case R.id.ll_condition_3:// 年度
                if (show_year.isShowing()) {
                    show_year.dismiss();
                    cb_3.setChecked(false);
                } else {
                    show_year.showAsDropDown(v);
                    cb_3.setChecked(true);
                }
                break;
            case R.id.ll_condition_2:// 关键词
                if (show_KeyWorlds.isShowing()) {
                    show_KeyWorlds.dismiss();
                    cb_2.setChecked(false);
                } else {
                    show_KeyWorlds.showAsDropDown(v);
                    cb_2.setChecked(true);
                }
                break;
            case R.id.ll_condition_more:// 更多
                if (show_more.isShowing()) {
                    show_more.dismiss();
                    cb_more.setChecked(false);
                } else {
                    cb_more.setChecked(true);
                    show_more.showAsDropDown(v);
                }
                break;
            // Row 4 opens the year picker and then hands it the current od_year through notifDate.
            case R.id.ll_condition_4: // 年份
                if (show_select_year.isShowing()) {
                    show_select_year.dismiss();
                    cb_4.setChecked(false);
                } else {
                    show_select_year.showAsDropDown(v);
                    ppwSelectYear.notifDate(od_year);
                    cb_4.setChecked(true);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Ends both pull animations. Each list reply branch calls it before parsing, so the spinners
     * stop even when the body is rejected.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
    	// Pull-down reloads page 1 with the current county and school.
    	formerYears(false, code,s_title);
    }
    
    @Override
    public void onLoadMore() {
        // Pull-up asks sendformerYears for the next page.
        formerYears(true, code,s_title);
    }
    
    /**
     * status, zt_status and od_year are read only by send2web; sendformerYears does not send them.
     */
    private String status = "";// 状态
    private String zt_status = "";
    private String complete_status = "";//完成情况
    
    private String c_id = "";//往期活动有此ID
    private String keyworlds = "";// 关键词
    /**
     * Which end of the custom range the calendar is picking, "start" or "end"; set by the time
     * popup and read by setDate.
     */
    private String timeLocation = "";
    private String ac_start = "";// 自选开始时间
    private String ac_end = "";// 自选结束时间
    private String od_year = "2015";// 年份
    /**
     * Set by the more and year popups; sent as args[o_type] only when Appl num is 2.
     */
    private String oType;// 活动类型
    private PopupWindow show_select_year;//年份
    
    /**
     * Builds a request to OrderDetail.listsSociety (flag 0) or Order.listsSociety (flag 1) from
     * the same filter fields, mapping them to role-specific argument names, and sets the no-data
     * text first. isadd true uses code 1 and no dialog, so handler appends; false uses code 0 with
     * the dialog, so handler replaces. Any other flag sends nothing.
     */
    public void send2web(int flag, int page,boolean isadd) {
        Map<String, Object> partmers = new HashMap<String, Object>();
        partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
        partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
        partmers.put("args[p]", page);
        partmers.put("args[od_year]", od_year);
        partmers.put("args[every_page_num]", pageCout);
        // class_teacher "0" sends type 2 and "1" sends type 1. Managers then replace it with
        // a_type 12, so at most one of the two keys is present.
        if ("0".equalsIgnoreCase(class_teacher)) {
            partmers.put("args[type]", "2");
        } else if ("1".equalsIgnoreCase(class_teacher)) {
            partmers.put("args[type]", "1");
        }
        if (MoreUtilsC.isManager()) {//教育车管 学生车管
            partmers.put("args[a_type]", "12");
            partmers.remove("args[type]");
        }
        // The message depends on whether any filter is set, so an empty filtered result reads
        // differently from an empty account list.
        if (checkLimit()) {//有此条件时
            tv_nodate.setText(getText(R.string.list_search_nodate));
        } else {
            // 添加无数据的提示语
            String a_type = Appl.getAppIns().getA_type();
            if (!"2".equalsIgnoreCase(a_type) && !"12".equalsIgnoreCase(a_type)) {
                tv_nodate.setText(getText(R.string.list_nodate_myactivity));
            } else {
                tv_nodate.setText(getText(R.string.list_nodate_myactivity_T));
            }
        }
        if (keyworlds != null && !"".equals(keyworlds)) {// 有此参数
            partmers.put("args[keywords]", keyworlds);
        }
        // zt_status goes under od_start_status for a_type "1" and under o_start_status for a_type
        // "2" or a manager; an account that meets both conditions sends both keys.
        if (zt_status != null && !"".equals(zt_status)) {// 有此参数
            if ("1".equals(Appl.getAppIns().getA_type())) {// 学生
                partmers.put("args[od_start_status]", zt_status);
            }
            if ("2".equals(Appl.getAppIns().getA_type()) || MoreUtilsC.isManager()) {// 老师车管
                partmers.put("args[o_start_status]", zt_status);
            }
        }
        if (complete_status != null && !"".equals(complete_status)) {// 有此参数
            if ("1".equals(Appl.getAppIns().getA_type())) {// 学生
                partmers.put("args[complete_status]", complete_status);
            }
            if ("2".equals(Appl.getAppIns().getA_type()) || MoreUtilsC.isManager()) {// 老师车管
                partmers.put("args[complete_status]", complete_status);
            }
        }
        // A non-empty status forces args[o_type]. The shared Appl type takes priority; otherwise
        // status itself is sent.
        if (status != null && !"".equals(status)) {// 有此参数
            String type = Appl.getAppIns().getType();
            if (type.equals("团体")) {
                partmers.put("args[o_type]", 2 + "");
            } else if (type.equals("自主")) {
                partmers.put("args[o_type]", 1 + "");
            } else {
                partmers.put("args[o_type]", status);
            }
        }
        // Start and end dates use o_ keys for a_type "2" or managers and od_ keys for a_type "1";
        // other roles send neither.
        if (ac_start != null && !"".equals(ac_start)) {// 有此参数
            if ("2".equals(Appl.getAppIns().getA_type())|| MoreUtilsC.isManager() ) {// 老师
                partmers.put("args[o_start]", ac_start);
            } else if ("1".equals(Appl.getAppIns().getA_type())) {// 学生
                partmers.put("args[od_start]", ac_start);
            }
        }
        if (c_id != null && !"".equals(c_id)) {// 有此参数
        	if ("2".equalsIgnoreCase(Appl.getAppIns().getA_type())|| MoreUtilsC.isManager()) {// 老师
        		partmers.put("args[c_id]", c_id);
        	}
        }
        if (ac_end != null && !"".equals(ac_end)) {// 有此参数
            if ("2".equals(Appl.getAppIns().getA_type())|| MoreUtilsC.isManager() ) {// 老师
                partmers.put("args[o_end]", ac_end);
            } else if ("1".equals(Appl.getAppIns().getA_type())) {// 学生
                partmers.put("args[od_end]", ac_end);
            }
        }
        if (flag == 0) {// 老师
            if (isadd) {
                new RequestThread(handler, "OrderDetail.listsSociety",1, partmers);
            } else {
                CustomProgressDialogUtils.showDialog(context);
                new RequestThread(handler, "OrderDetail.listsSociety",0, partmers);
            }
        } else if (1 == flag) {//管理员
            if (isadd) {
                new RequestThread(handler, "Order.listsSociety",1, partmers);
            } else {
                CustomProgressDialogUtils.showDialog(context);
                new RequestThread(handler, "Order.listsSociety",0, partmers);
            }
        }
         
    }
    
    //处理请求返回的数据
    private Handler handler = new Handler() {
        // Dispatches on msg.what, the request code given to RequestThread: 0 and 6 replace the
        // list, 1 and TWO append, and 103 reads the remaining count. The dialog is dismissed
        // before the switch, so every reply closes it. msg.obj is used as the reply's JSON text.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CustomProgressDialogUtils.dismissDialog(context);
            String strJson = (String) msg.obj;
            LogUtils.i(tag, strJson);
            switch (msg.what) {
                // First page requested by send2web.
                case 0:// 首次加载列表
                	CustomProgressDialogUtils.dismissDialog(context);
                    onLoad();
                    // The body is parsed only when CheckJsonDate.checkJson returns false;
                    // otherwise the old rows and adapter stay.
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                        	// Cleared before parsing, so a reply without a list object ends with
                        	// zero rows and shows the no-data header.
                        	jsonArrayAll = new JSONArray();
                            page = 1;
                            JSONObject jsonObject = new JSONObject(strJson);
                            JSONObject arr = jsonObject.optJSONObject("list");
                            if (arr != null) {
                                LogUtils.e("000=", strJson);
                            	// The list object is handed to getSortJsonArrary with the
                            	// o_start_time key, and the returned array becomes the new rows.
                            	jsonArrayAll = CheckJsonDate.getSortJsonArrary(
										arr, "o_start_time");
                                // Fewer than pageCout rows means this was the last page. Example:
                                // 7 rows with pageCout 10 disables pull-up; exactly 10 keeps it
                                // on, and the total_page check below may still turn it off.
                                if (jsonArrayAll.length() < pageCout) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    if (arr.length() > 0) {
                                        mListView.setPullLoadEnable(true);
                                    }
                                }

                            } else {//没有数据 隐藏加载更多
                                mListView.setPullLoadEnable(false);
                               tv_nodate.setVisibility(View.VISIBLE);
                            }
                            // total_page can also stop paging. With total_page "3", pull-up stays
                            // on at page 1 and turns off at page 3. A non-numeric value counts as
                            // 1, which always disables it because page is at least 1.
                            String total_page = jsonObject.optString("total_page");
                            if (!TextUtils.isEmpty(total_page)) {
                                int total_page_num;
                                try {
                                    total_page_num = Integer.parseInt(total_page);
                                } catch (Exception e) {
                                    total_page_num = 1;
                                }
                                if (page >= total_page_num) {
                                    mListView.setPullLoadEnable(false);
                                }
                            }
                            // A new adapter replaces the old one, so rows from earlier appended
                            // pages are dropped.
                            appAdapter = new SocialAdapter(jsonArrayAll);
                            mListView.setAdapter(appAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            page = 1;
                            appAdapter = new SocialAdapter(jsonArrayAll);
                            mListView.setAdapter(appAdapter);
                            tv_nodate.setVisibility(View.VISIBLE);
                        }
            			// The final no-data decision uses jsonArrayAll, covering both the parsed
            			// path and the exception path.
            			if (jsonArrayAll.length() > 0) {
            				tv_nodate.setVisibility(View.GONE);
            			} else {
            				mListView.setPullLoadEnable(false);
            				tv_nodate.setVisibility(View.VISIBLE);
            			}
                    }
                    break;
                // Reply to sendformerYears with falg false: it replaces the rows and keeps them in
                // jsonArray for the load-more branch.
                case 6:// 刷新
                	CustomProgressDialogUtils.dismissDialog(context);
                    onLoad();
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                        	jsonArrayAll = new JSONArray();
                            LogUtils.e("往年课程返回的数据", strJson);
                            JSONObject jsonObject = new JSONObject(strJson);
                            JSONObject arr = jsonObject.optJSONObject("list");
                            if (jsonArray != null) {
                                LogUtils.e("000=", strJson);
                            	jsonArrayAll = CheckJsonDate.getSortJsonArrary(
										arr, "o_start_time");
                                // jsonArray and jsonArrayAll now refer to the same array.
                                jsonArray = jsonArrayAll;
                                if (jsonArray.length() < pageCout) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    if (arr.length() > 0) {
                                        mListView.setPullLoadEnable(true);
                                    }
                                }
                            } else {//没有数据 隐藏加载更多
                                mListView.setPullLoadEnable(false);
                               tv_nodate.setVisibility(View.VISIBLE);
                            }
                            String total_page = jsonObject.optString("total_page");
                            if (!TextUtils.isEmpty(total_page)) {
                                int total_page_num;
                                try {
                                    total_page_num = Integer.parseInt(total_page);
                                } catch (Exception e) {
                                    total_page_num = 1;
                                }
                                if (page >= total_page_num) {
                                    mListView.setPullLoadEnable(false);
                                }
                            }
                            appAdapter = new SocialAdapter(jsonArray);
                            mListView.setAdapter(appAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            page = 1;
                            jsonArray = null;
                            appAdapter = new SocialAdapter(jsonArray);
                            mListView.setAdapter(appAdapter);
                            tv_nodate.setVisibility(View.VISIBLE);
                        }
            			if (jsonArrayAll.length() > 0) {
            				tv_nodate.setVisibility(View.GONE);
            			} else {
            				mListView.setPullLoadEnable(false);
            				tv_nodate.setVisibility(View.VISIBLE);
            			}
                    }
                    break;
                // Reply to a load-more request from sendformerYears. Rows are appended to the
                // existing adapter instead of replacing it, so this relies on an earlier code 6
                // reply having set appAdapter.
                case TWO:// 加载更多下一页 剩余的社团
                    onLoad();
                    try {
                        jsonArrayAll = new JSONArray();
                        LogUtils.e("往年课程返回的数据", strJson);
                        JSONObject jsonObject = new JSONObject(strJson);
                        JSONObject arr = jsonObject.optJSONObject("list");
                        if (jsonArray != null) {
                            LogUtils.e("000=", strJson);
                            jsonArrayAll = CheckJsonDate.getSortJsonArrary(
									arr, "o_start_time");
                            if (jsonArray.length() < pageCout) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                if (arr.length() > 0) {
                                    mListView.setPullLoadEnable(true);
                                }
                            }
                        } else {//没有数据 隐藏加载更多
                            mListView.setPullLoadEnable(false);
                           tv_nodate.setVisibility(View.VISIBLE);
                        }
                        String total_page = jsonObject.optString("total_page");
                        if (!TextUtils.isEmpty(total_page)) {
                            int total_page_num;
                            try {
                                total_page_num = Integer.parseInt(total_page);
                            } catch (Exception e) {
                                total_page_num = 1;
                            }
                            if (page >= total_page_num) {
                                mListView.setPullLoadEnable(false);
                            }
                        }
                        // AddDate appends and re-sorts the whole list by o_start_time, so new rows
                        // may land between existing ones.
                        appAdapter.AddDate(jsonArrayAll);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse failure the list is rebuilt from jsonArray, the last
                        // refresh's rows, and page returns to 1.
                        page = 1;
                        appAdapter = new SocialAdapter(jsonArray);
                        mListView.setAdapter(appAdapter);
                        tv_nodate.setVisibility(View.VISIBLE);
                    }
                    break;
                // Reads a_societys_times1 as an integer; a missing or non-numeric count is caught
                // and only logged.
                case 103:// 获取剩余的次数
                	CustomProgressDialogUtils.dismissDialog(context);
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                            String times = jsonObject.optString("a_societys_times1");
                            try {
                                if (Integer.parseInt(times) < 2) {
                                } else {
                                    if ("1".equalsIgnoreCase(class_teacher)) {
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.e(tag, "学生用户自次数异常.");
                            }
                        } catch (JSONException e) {
                        }
                    }
                    break;
                // Later page requested by send2web with isadd true. A short page disables pull-up
                // and its rows are appended; a parse failure disables pull-up instead.
                case 1:// 加载更多
                	CustomProgressDialogUtils.dismissDialog(context);
                    onLoad();
                    if (!CheckJsonDate.checkJson(context, strJson)) {
                        try {
                        	CustomProgressDialogUtils.dismissDialog(context);
                            JSONObject jsonObject = new JSONObject(strJson);
                            JSONObject arr = jsonObject.optJSONObject("list");
                            if (arr != null) {
                                // This local jsonArray shadows the field, so the refresh copy is
                                // not touched.
                                JSONArray jsonArray = CheckJsonDate.getSortJsonArrary(
    									arr, "o_start_time");
                                if (jsonArray.length() < pageCout) {
                                    mListView.setPullLoadEnable(false);
                                }
                                appAdapter.AddDate(jsonArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListView.setPullLoadEnable(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * 是否有查询条件
     */
    private boolean checkLimit() {
    	// True when any of six text filters is non-empty; od_year, od_years, zt_status, the county
    	// and the school title are not counted. Only send2web uses it, to choose the no-data
    	// message.
    	return keyworlds != null && !"".equals(keyworlds)
                || status != null && !"".equals(status)
                || complete_status != null && !"".equals(complete_status)
                || c_id != null && !"".equals(c_id)
                || ac_start != null && !"".equals(ac_start)
                || ac_end != null && !"".equals(ac_end);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is passed unchanged to the parent's adapter; the null check skips any position
        // that yields no item.
        JSONObject itemDate = (JSONObject) parent.getAdapter().getItem(position);
        if(itemDate!=null){
            String o_title = itemDate.optString("o_title");
            // Students open StuCreateActivty with only od_id and the title; every other a_type
            // opens CreateActivty.
            if ("1".equals("" + Appl.getAppIns().getA_type())) {// 学生
                LogUtils.e(tag, "学生创建详情界面StudCreateActivty");
                String od_id_o = itemDate.optString("od_id");
                Intent intent = new Intent(context, StuCreateActivty.class);
                String o_id = itemDate.optString("o_id");
                intent.putExtra("od_id", od_id_o);//往年社团的id
                intent.putExtra("o_title", o_title);
                startActivity(intent);
            } else {// 老师
                String o_id = itemDate.optString("o_id");//表示往期社团ID
                String od_as = itemDate.optString("c_grade");
                LogUtils.e(tag, "教师详情界面CreateActivty");
                Intent intent = new Intent(context, CreateActivty.class);
                // The teacher path sends the row's ol_id under the od_id key, together with flage
                // true, od_years and the past group's o_id.
                String od_id_o = itemDate.optString("ol_id");
                intent.putExtra("flage", true);// 表示是回顾
                intent.putExtra("od_years", od_years);
                intent.putExtra("type", type);
                intent.putExtra("od_id", od_id_o);
                intent.putExtra("o_id", o_id);//表示往期社团o_id
                intent.putExtra("class_teacher", class_teacher);// 老师学生身份标志
                intent.putExtra("o_title", o_title);// 往期社团标题
                startActivity(intent);
            }
           
        }
    }
    
    
   
    /**
     * Backs the list with a JSONArray of row objects, sorted by o_start_time both on construction
     * and after every AddDate.
     */
    private class SocialAdapter extends BaseAdapter {
        JSONArray jsonArray;
        
        public SocialAdapter(JSONArray jsonArray) {
            // 按开始时间排序
        	this.jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray, "o_start_time");
        }
        
        /**
         * Copies each incoming element onto the end, logging and skipping any that fail to read.
         * It then re-sorts the combined list with sortJsonArrayByDate, so appended rows take their
         * place by start time rather than at the end, and redraws.
         */
        public void AddDate(JSONArray jArray) {
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    jsonArray.put(jArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray, "o_start_time");
                notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return jsonArray.length();
        }
        
        @Override
        public JSONObject getItem(int position) {
        	// An index that cannot be read yields an empty JSONObject, so callers using optString
        	// get empty strings instead of an exception.
        	JSONObject object;
			try {
				object = (JSONObject) jsonArray.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				object = new JSONObject();
			}
            return object;
        }
        
        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever the list is re-sorted.
            return position;
        }
        
        @Override
        public View getView(int postion, View contentView, ViewGroup parent) {
            // A fresh row inflates item_tech_main and tags itself with a holder, and a recycled
            // row reuses that holder. Every view below must therefore be set on each call.
            ViewHolder holder = null;
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.item_tech_main, null);
                holder = new ViewHolder(contentView, postion);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            // The star count is set to the row position.
            holder.rb_star.setNumStars(postion);
            // Only for a_type "1" does o_complete_status "7" turn the title gray; all other rows
            // and roles use red.
            if("1".equals(Appl.getAppIns().getA_type())){//学生身份
                if("7".equalsIgnoreCase(getItem(postion).optString("o_complete_status"))){
                	holder.tv_name.setTextColor(getResources().getColor(R.color.gray_65));
                }else{
                	 holder.tv_name.setTextColor(getResources().getColor(R.color.red_c4));
                }
            }else{
            	holder.tv_name.setTextColor(getResources().getColor(R.color.red_c4));
            }
            holder.tv_name.setText(getItem(postion).optString("o_title"));
            String time = null;
            if("2".equals(Appl.getAppIns().getA_type())){
        		 // o_start_time is read as text, and "000" is appended before parsing, which
        		 // multiplies it by 1000: "1500000000" becomes 1500000000000 for DateUtil. Both
        		 // role branches do the same.
        		 time = DateUtil.getSampleDateTime(Long.parseLong(getItem(postion).optString("o_start_time")+"000"));
        	}else{//车管和学生
            	 time = DateUtil.getSampleDateTime(Long.parseLong(getItem(postion).optString("o_start_time")+"000"));
        	}
            holder.tv_shengyuName.setText(time);
            holder.tv_time.setText(getItem(postion).optString("o_address"));
            String o_type = getItem(postion).optString("o_type");
            // The type icon is shown only when o_type is present; the values 1 and 2 pick its
            // image.
            if (!TextUtils.isEmpty(o_type)) {
                holder.iv_activity_type.setVisibility(View.VISIBLE);
            } else {
                holder.iv_activity_type.setVisibility(View.GONE);
            }
            if ("1".equalsIgnoreCase(o_type)) {
                holder.iv_activity_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_1));
            } else if ("2".equalsIgnoreCase(o_type)) {
                holder.iv_activity_type.setImageDrawable(getResources().getDrawable(R.drawable.image_come_2));
            }
            // et_pid picks the picture by resource name: an empty value gives image_1, and a value
            // from 1 to 32 gives image_ plus that value, for example 5 gives image_5.
            String date = getItem(postion).optString("et_pid");
            System.out.println(getItem(postion).optString("o_title")+" et_pid=="+date);
            if (date == null || "".equals(date)) {
            	holder.iv_icon.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(CityTechSocialHistoryWangNian.this.context, "image_1")));
            }else {
            	int at = Integer.parseInt(""+date);
            	if (at>0&&at<=32) {
            		holder.iv_icon.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(CityTechSocialHistoryWangNian.this.context, "image_"+at)));
    			}
			}

            return contentView;
        }
        
        /**
         * Holds the row's child views; the constructor stores itself as the row's tag so getView
         * can reuse it.
         */
        class ViewHolder {
            RatingBar rb_star;
            RoundImageView iv_icon;// 显示图片
            ImageView iv_activity_type;//团体自主图片icon
            TextView tv_name;// 显示标题
            TextView tv_shengyuName;// 显示开始时间
            TextView tv_time;// 显示地址
            public ViewHolder(View contentView, int postion) {
                rb_star = (RatingBar) contentView.findViewById(R.id.rb_star);
                iv_icon = (RoundImageView) contentView.findViewById(R.id.iv_icon);
                iv_activity_type = (ImageView) contentView.findViewById(R.id.iv_activity_type);
                tv_name = (TextView) contentView.findViewById(R.id.tv_name);
                tv_shengyuName = (TextView) contentView.findViewById(R.id.tv_shengyuName);
                tv_time = (TextView) contentView.findViewById(R.id.tv_time);
                contentView.setTag(this);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findViews; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        context.unregisterReceiver(receiver);
    }
    
    private class MyMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents that carry extras reach the action check, and ACTIVITY_LIST is the one
            // action in the registered filter.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String action = intent.getAction();
                if (ACTIVITY_LIST.equals(action)) {
                }
            }
        }
    }
    
    /**
     * Derives od_years from the account. grade_list is split on commas, and the number of entries
     * sets how many years to subtract from getYear(). Example: with year N, two grades give N-1
     * and three give N-2; any other count leaves od_years unchanged. A missing grade_list returns
     * early with od_years untouched.
     */
    public  void getYears() {
       String grade_list = Appl.getAppIns().getGrade_list();
	    if (!TextUtils.isEmpty(grade_list)) {
	       // The regex [,] matches a single comma, so "a,b" gives two entries.
	       grade_lists = grade_list.split("[,]");
	    }
	    if (grade_lists == null) {
	       return;
	    }
       String year =   Appl.getAppIns().getYear(); 
		// The loop body runs exactly once.
		for (int i = 0; i < 1; i++) {
				if (grade_lists.length == 2) {
					od_years = (Integer.parseInt(year) - 1) + "";
				}
				if (grade_lists.length == 3) {
					od_years = (Integer.parseInt(year) - 2) + "";
				}
		}
    }
}
