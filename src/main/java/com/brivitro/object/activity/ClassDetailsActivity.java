/*
 * Shows one class's students for a single item chosen by et_id, split by whether each student
 * joined and whether each passed. findViews reads the launch extras and binds the views, and init
 * must run after it: init sets the header, badge colour, image and text, then calls send2webPass.
 * send2webPass posts a request through RequestThread with the handler as callback. The handler
 * splits the returned student array into four JSONArrays and gives each to its own
 * TechClazzImageAdapter grid. Two tab rows switch which pair of grids is shown, first from flag
 * and later in widgetClick, and tapping a joined student with an id opens CreateActivty.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.utils.ResourceUtil;
import com.brivitro.object.viewutils.LazyGridView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 班级表彰详情
 */
public class ClassDetailsActivity extends BaseActivity
{
	private Activity context;
	private LayoutInflater inflater;
	private ImageView iv_image;
	private TextView tv_backfather, tv_world;
	private RelativeLayout rel_class, rel_pass;
	private View view_classw, view_passw;
	private ScrollView scrollview;
	private LazyGridView gridView_join_yes, gridView__join_no, gridView_pass_yes, gridView__pass_no;
	private TextView tv_join_yes, tv_join_no, tv_pass_yes, tv_pass_no;
	
	/**
	 * Texts shown under the badge, read from a string array in init; entry y-1 belongs to et_id y.
	 */
	private String[] textworlds;
	
	private Appl appl;
	/**
	 * All of these are copied from the launching Intent in findViews except grade, which is
	 * derived from c_grade; token is only compared against "1" when the request is built.
	 */
	private String flag, c_id, c_grade, c_campus = "", s_id, sort, code, token, grade,
			class_teacher;
	private String c_title, et_id, od_year, c_code, et_ptitle;
	/**
	 * Yearly mode changes which JSON keys are read for status, id and title, and which request
	 * method is called.
	 */
	private boolean isYear;
	/**
	 * Labels for grade numbers 1 to 12; grade number n maps to index n-1.
	 */
	String[] gradname =
	{ "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级", "8年级", "9年级", "高1", "高2", "高3" };
	@Override
	protected void findViews()
	{
		setContentView(R.layout.item_class_detail);
		flag = getIntent().getStringExtra("flag");
		c_id = getIntent().getStringExtra("c_id");
		c_grade = getIntent().getStringExtra("c_grade");
		c_campus = getIntent().getStringExtra("c_campus");
		s_id = getIntent().getStringExtra("s_id");
		sort = getIntent().getStringExtra("sort");
		code = getIntent().getStringExtra("code");
		token = getIntent().getStringExtra("token");
		class_teacher = getIntent().getStringExtra("class_teacher");
		// 100 is outside 1..12, so a missing or unparsable c_grade leaves grade empty and the
		// header text is not set.
		int int_c_grade = 100;
		if (!TextUtils.isEmpty(c_grade))
		{
			try {
				int_c_grade = Integer.parseInt(c_grade);
			}catch (Exception e){}
		}
		// Example: c_grade "10" parses to 10, which is in range, so grade becomes gradname[9]; "0"
		// or "13" give an empty string.
		grade = (int_c_grade < 1 || int_c_grade > gradname.length)?"":gradname[int_c_grade - 1];
		c_title = getIntent().getStringExtra("c_title");
		et_id = getIntent().getStringExtra("et_id");
		isYear = getIntent().getBooleanExtra("isyear", false);
		od_year = getIntent().getStringExtra("od_year");
		c_code = getIntent().getStringExtra("c_code");
		et_ptitle = getIntent().getStringExtra("et_title");
		context = this;
		appl = Appl.getAppIns();
		inflater = getLayoutInflater();
		
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_world = (TextView) findViewById(R.id.tv_world);
		rel_class = (RelativeLayout) findViewById(R.id.rel_class);
		rel_pass = (RelativeLayout) findViewById(R.id.rel_pass);
		view_classw = findViewById(R.id.view_classw);
		view_passw = findViewById(R.id.view_passw);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		gridView_join_yes = (LazyGridView) findViewById(R.id.gridView_join_yes);
		gridView__join_no = (LazyGridView) findViewById(R.id.gridView__join_no);
		gridView_pass_yes = (LazyGridView) findViewById(R.id.gridView_pass_yes);
		gridView__pass_no = (LazyGridView) findViewById(R.id.gridView__pass_no);
		gridView_join_yes.setVisiableLine(true);
		gridView__join_no.setVisiableLine(true);
		gridView_pass_yes.setVisiableLine(true);
		gridView__pass_no.setVisiableLine(true);
		tv_join_yes = (TextView) findViewById(R.id.tv_join_yes);
		tv_join_no = (TextView) findViewById(R.id.tv_join_no);
		tv_pass_yes = (TextView) findViewById(R.id.tv_pass_yes);
		tv_pass_no = (TextView) findViewById(R.id.tv_pass_no);
	}
	
	@Override
	protected void init()
	{
		textworlds = getResources().getStringArray(R.array.et_examine);
		// flag picks the starting tab: "c_joins" shows the joined and not-joined pair, "c_pass"
		// shows the passed and not-passed pair, and any other value changes neither. Visibility 0
		// is View.VISIBLE and 8 is View.GONE.
		if (flag != null && flag.equals("c_joins"))
		{
			view_classw.setBackgroundColor(getResources().getColor(R.color.white));
			view_passw.setBackgroundColor(getResources().getColor(R.color.class_view_c));
			
			tv_join_yes.setVisibility(0);
			tv_join_no.setVisibility(0);
			gridView_join_yes.setVisibility(0);
			gridView__join_no.setVisibility(0);
			
			tv_pass_yes.setVisibility(8);
			tv_pass_no.setVisibility(8);
			gridView_pass_yes.setVisibility(8);
			gridView__pass_no.setVisibility(8);
		}
		
		if (flag != null && flag.equals("c_pass"))
		{
			view_passw.setBackgroundColor(getResources().getColor(R.color.white));
			view_classw.setBackgroundColor(getResources().getColor(R.color.class_view_c));
			
			tv_pass_yes.setVisibility(0);
			tv_pass_no.setVisibility(0);
			gridView_pass_yes.setVisibility(0);
			gridView__pass_no.setVisibility(0);
			
			tv_join_yes.setVisibility(8);
			tv_join_no.setVisibility(8);
			gridView_join_yes.setVisibility(8);
			gridView__join_no.setVisibility(8);
		}
		
		// The header is set only when both grade and c_title are present, and the campus is
		// prefixed only when it is given.
		if (!TextUtils.isEmpty(grade) && !TextUtils.isEmpty(c_title))
		{
			if (!TextUtils.isEmpty(c_campus))
			{
				tv_backfather.setText(c_campus+grade + c_title + "班");
			}else
			{
				tv_backfather.setText(grade + c_title + "班");
			}
		}
		
		// A null or non-numeric et_id throws here and the catch skips all badge setup, but the
		// request below is still sent.
		try
		{
			int y = Integer.parseInt(et_id);
			// Each range gets its own colour: 1-10, 11-20 and 21-32. For example, et_id 15 gets
			// the yellow colour, the drawable named image_15 and textworlds[14]. Values outside
			// 1..32 leave the badge unchanged.
			if (y > 0 && y <= 10)
				tv_world.setBackgroundDrawable(getResources().getDrawable(R.color.red_dh));
			else if (y > 10 && y <= 20)
				tv_world.setBackgroundDrawable(getResources().getDrawable(R.color.yellow_dh));
			else if (y > 20 && y <= 32)
				tv_world.setBackgroundDrawable(getResources().getDrawable(R.color.blue_dl));
			if (y > 0 && y <= 32)
				iv_image.setImageDrawable(getResources().getDrawable(
						ResourceUtil.getDrawableId(context, "image_" + y)));
			// Shift to a zero-based index into textworlds.
			y--;
			if (y >= 0 && y < 32)
				tv_world.setText(textworlds[y]);
		} catch (Exception e)
		{}
		send2webPass();
	}
	
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			switch (msg.what)
			{
			case 0:
			{
				CustomProgressDialogUtils.dismissDialog(context);
				// Parsing runs only when checkJson returns false; otherwise no adapters are built
				// and the grids keep what they had.
				if (!CheckJsonDate.checkJson(context, strJson))
					try
					{
						JSONObject jsonObject = new JSONObject(strJson);
						JSONArray jsonObject_result = CheckJsonDate
								.getJsonArrary(jsonObject);
						JSONArray join_yes = new JSONArray();
						JSONArray  join_no = new JSONArray(); 
						JSONArray pass_yes = new JSONArray();
						JSONArray pass_no = new JSONArray();
						
						// A null result array is treated as empty, so all four grids get empty
						// adapters and every label shows 0.
						for (int i = 0; jsonObject_result != null
								&& i < jsonObject_result.length(); i++) {
							JSONObject itemStu = jsonObject_result.optJSONObject(i);
							if (itemStu != null) {
								String od_complete_status = itemStu.optString("od_complete_status");
								String od_id = itemStu.optString("od_id");
								// In yearly mode the status and id are read from o_complete_status
								// and ol_id instead.
								if(isYear){
									od_complete_status = itemStu.optString("o_complete_status");
									od_id = itemStu.optString("ol_id");
								}
								// Each student lands in exactly one of pass_yes and pass_no, and
								// in exactly one of join_yes and join_no. optString returns an
								// empty string for a missing key, so a student with no id key
								// counts as joined.
								if ("6".equals(od_complete_status)) {// 已通过
									
									pass_yes.put(itemStu);// 已通过学生
								}else{
									pass_no.put(itemStu);// 未通过学生
								}
								if(!"0".equals(od_id)){
									join_yes.put(itemStu);// 已参加学生
								}
								if("0".equals(od_id)){
									join_no.put(itemStu);// 未参加学生
								}
							}
						}
						 
						
						// Each label shows the length of its array; for example, 3 joined students
						// give a label ending in (3).
						TechClazzImageAdapter adapter_join_yes = new TechClazzImageAdapter(join_yes);
						tv_join_yes.setText("已参加 ("+join_yes.length()+")");
						gridView_join_yes.setAdapter(adapter_join_yes);
						
						TechClazzImageAdapter adapter_ljoin_no = new TechClazzImageAdapter(join_no);
						tv_join_no.setText("未参加 ("+join_no.length()+")");
						gridView__join_no.setAdapter(adapter_ljoin_no);
						
						TechClazzImageAdapter adapter_pass_yes = new TechClazzImageAdapter(pass_yes);
						tv_pass_yes.setText("已通过 ("+pass_yes.length()+")");
						gridView_pass_yes.setAdapter(adapter_pass_yes);
						
						TechClazzImageAdapter adapter_pass_no = new TechClazzImageAdapter(pass_no);
						tv_pass_no.setText("未通过 ("+pass_no.length()+")");
						gridView__pass_no.setAdapter(adapter_pass_no);
						
						// Scroll back to the top once all four grids have been refilled.
						scrollview.smoothScrollTo(0, 0);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * 请求数据
	 */
	public void send2webPass()
	{
		// A later put on the same key overwrites the earlier one, so the branches below replace
		// these defaults for a_type, a_sort and s_id.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[et_id]", et_id);
		partmers.put("args[c_id]", c_id);
		// a_type "12" sends a_type as the integer 12 plus the application's own s_id. Every other
		// type sends type 2, or type 1 when the token extra is "1".
		if("12".equals(appl.getA_type())){
			partmers.put("args[a_type]", 12);
			partmers.put("args[s_id]", Appl.getAppIns().getS_id());
		}else{
			partmers.put("args[type]", 2);
			if("1".equals(token)){
				partmers.put("args[type]", 1);
			}
		}
		// Types "99" and "21" send the s_id taken from the Intent; "99" also replaces a_sort with
		// the sort extra.
		if (Appl.getAppIns().getA_type().equals("99"))
		{
			partmers.put("args[s_id]", s_id);
			partmers.put("args[a_sort]", sort);
		} else if (Appl.getAppIns().getA_type().equals("21")) {
			partmers.put("args[s_id]", s_id);
		}
		
		/* 加入等待框 */
		CustomProgressDialogUtils.showDialog(context);
		
		// Yearly mode adds the year, class code and parent item and calls a different method. The
		// handler only acts on messages whose what is 0.
		if (isYear)
		{
			partmers.put("args[od_year]", od_year);// 年份
			partmers.put("args[c_code]", c_code);
			partmers.put("args[et_pid]", et_ptitle);
			new RequestThread(handler, "OrderLog.teacherStatDetail", 0, partmers);
		} else
		{
			new RequestThread(handler, "SocietyStat.teacherStatDetail", 0, partmers);
		}
	}
	
	@Override
	protected void setListeners()
	{
		rel_class.setOnClickListener(this);
		rel_pass.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
	}
	
	/**
	 * tv_backfather closes this screen through AppManager. Each tab row repeats the view switching
	 * that init does from flag, then scrolls back to the top.
	 */
	@Override
	protected void widgetClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(context);
			break;
		case R.id.rel_class:
			view_classw.setBackgroundColor(getResources().getColor(R.color.white));
			view_passw.setBackgroundColor(getResources().getColor(R.color.class_view_c));
			
			tv_join_yes.setVisibility(0);
			tv_join_no.setVisibility(0);
			gridView_join_yes.setVisibility(0);
			gridView__join_no.setVisibility(0);
			
			tv_pass_yes.setVisibility(8);
			tv_pass_no.setVisibility(8);
			gridView_pass_yes.setVisibility(8);
			gridView__pass_no.setVisibility(8);
			
			scrollview.smoothScrollTo(0, 0);
			break;
		case R.id.rel_pass:
			view_passw.setBackgroundColor(getResources().getColor(R.color.white));
			view_classw.setBackgroundColor(getResources().getColor(R.color.class_view_c));
			
			tv_pass_yes.setVisibility(0);
			tv_pass_no.setVisibility(0);
			gridView_pass_yes.setVisibility(0);
			gridView__pass_no.setVisibility(0);
			
			tv_join_yes.setVisibility(8);
			tv_join_no.setVisibility(8);
			gridView_join_yes.setVisibility(8);
			gridView__join_no.setVisibility(8);
			scrollview.smoothScrollTo(0, 0);
			break;
		}
	}
	
	/**
	 * Grid adapter over one student array: each cell shows an avatar and the real name, and opens
	 * the student's record when one exists.
	 */
	private class TechClazzImageAdapter extends BaseAdapter
	{
		JSONArray list = null;
		
		public TechClazzImageAdapter(JSONArray list)
		{
			super();
			this.list = list;
			// The list becomes the array that sortJsonArrayByDate returns for the a_id key, so
			// positions index that result and not the order the handler built.
			this.list = CheckJsonDate.sortJsonArrayByDate(list, "a_id");
		}
		
		@Override
		public int getCount()
		{
			return list.length();
		}
		
		@Override
		public JSONObject getItem(int position)
		{
			JSONObject object ;
			try
			{
				// An element that cannot be read falls back to an empty JSONObject, so callers get
				// empty strings from optString instead of an exception.
				object = (JSONObject) list.get(position);
			} catch (JSONException e)
			{
				e.printStackTrace();
				object = new JSONObject();
			}
			return object;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * @Description: 该方法的作用是生成一个ViewHolder对象。
		 * 先去利用converView.getTag()方法去获取一个ViewHolder对象，
		 * 判断它是否为空，如果为空的话，就新创建一个ViewHolder对象，
		 * 并且将子项布局中的各个控件都赋值给它的属性。如果不为空的话就利用我们原先创建的ViewHolder对象。
		 * 总结： 每次传进来的convertView先进行判断，如果是以前创建的，那么它就有tag，它的类型不为null，
		 * 我们只需要重利用convertView即可,不再需要创建新的子项布局，也不再需要去重新获取控件实例了。
		 * 反之，如果是新创建的convertView，就对它的类型进行判断。依然是利用我们刚刚提到的getTag()方法，去判断这个tag是否为一个空类型。
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			
			/** 第一步，判断是否是重复利用的 */
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_tech_clazz_none_socore, null);
				// The ViewHolder constructor stores itself as the view's tag, which the getTag
				// branch below reads back when a view is recycled.
				holder = new ViewHolder(convertView, position);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			/** 第二步，对View进行初始化 */
			String a_ater = getItem(position).optString("a_avatar_ext");
			// An avatar is loaded from the path built from a_id only when a_avatar_ext is
			// non-empty. Otherwise the default head image is set, which also replaces any image
			// left on a recycled view.
			if (a_ater != null && !"".equals(a_ater))
			{
				String path = MoreUtilsC.getAvatar(getItem(position).optString("a_id"));
				UniversalImageLoadTool.disPlayMarix(path,
						new RotateImageViewAware(holder.iv_icon, path),
						R.drawable.image_default_heads);
			} else
			{
				holder.iv_icon.setImageResource(R.drawable.image_default_heads);
			}
			holder.clazz_name.setText(getItem(position).optString("a_realname"));
			// A new listener is bound on every call, so a recycled view always opens the student
			// now at this position.
			convertView.setOnClickListener(new OnItemListner(getItem(position)));
			return convertView;
		}
		
		class OnItemListner implements View.OnClickListener {
			private JSONObject itemDate;
			
			public OnItemListner(JSONObject itemDate)
			{
				super();
				this.itemDate = itemDate;
			}
			
			@Override
			public void onClick(View v)
			{
				if (itemDate != null)
				{
					String o_title = itemDate.optString("od_title");
					String o_id = itemDate.optString("o_id");
					String od_id = itemDate.optString("od_id");
					// In yearly mode the title and id come from o_title and ol_id, while od_id is
					// still read from the od_id key.
					if (isYear)
					{
						o_title = itemDate.optString("o_title");
						o_id = itemDate.optString("ol_id");
					}
					// Only a joined student (od_id not "0") with a non-empty id opens
					// CreateActivty; the code extra is passed under the key city.
					if(!"0".equals(od_id)&&!TextUtils.isEmpty(o_id)){
						Intent intent = new Intent(context, CreateActivty.class);
						intent.putExtra("class_teacher", class_teacher);
						intent.putExtra("type", "no");
						intent.putExtra("o_id", o_id);
						intent.putExtra("o_title", o_title);
						intent.putExtra("isyear", isYear);
						intent.putExtra("od_year", od_year);
						intent.putExtra("sort", sort);
						intent.putExtra("city", code);
						startActivity(intent);
					}
					
				}
			}
		}
		
		/**
		 * 
		 * @Description: 优化listView 滚动效果，创建嘻宝，减少调用findViewById方法次数
		 */
		class ViewHolder
		{
			ImageView iv_icon;
			TextView clazz_name;
			
			public ViewHolder(View view, int position)
			{
				iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				clazz_name = (TextView) view.findViewById(R.id.clazz_name);
				
				view.setTag(this);
			}
		}
	}
}
