/*
 * Shows one activity's details, loaded from the server by the "ac_id" intent extra, and lists its
 * participants by group. findViews reads the extras and binds the views, and init sends the
 * "Activity.detail" request through PostThread with this handler. The handler fills the text
 * fields and icon, then builds map (group id to member objects) and tempbg (one selection flag per
 * group). GroupAdapter shows one row per group, and tapping a row moves the flag and loads that
 * group's members into gv_img through StuAdapter. Both adapters read the activity's shared fields
 * map, tempbg, groupAdapter and inflater.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.ResourceUtil;
import com.brivitro.object.viewutils.LLFListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialActivityDetail extends BaseActivity{
	/**
	 * Log tag used when the handler logs the raw response.
	 */
	private String tag = "SocialActivityDetail";
	private Activity context;
	private Intent intent;
	private TextView tv_backfather,tv_activity_title,tv_score,tv_make_appointment,tv_cet_title,tv_startTime,
	tv_shengyuNumber,tv_address,tv_speaker,tv_inroduce;
	private LLFListView llfListView_stud;
	private LLFListView resource_view;
	private LinearLayout ll_resource;
	private RelativeLayout ll_make_appointment;
	private String ac_id;//活动ID
	ImageView iv_ac_icon;
	private boolean isHistory;
	@Override
	protected void findViews() {
		setContentView(R.layout.activity_social_detail);
		context = this;
		intent = getIntent();
		inflater = getLayoutInflater();
		// Read before init runs, because send2web sends this value as "args[ac_id]"; a missing
		// extra is sent as null.
		ac_id = intent.getStringExtra("ac_id");
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_make_appointment = (TextView) findViewById(R.id.tv_make_appointment);
		llfListView_stud = (LLFListView) findViewById(R.id.llfListView_stud);
		resource_view = (LLFListView) findViewById(R.id.resource_view);
		sv_all = (ScrollView) findViewById(R.id.sv_all);
		gv_img = (GridView) findViewById(R.id.gv_img);
		gv_img.setFocusable(false);
		iv_ac_icon = (ImageView) findViewById(R.id.iv_ac_icon);
		tv_cet_title = (TextView) findViewById(R.id.tv_cet_title);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_shengyuNumber = (TextView) findViewById(R.id.tv_shengyuNumber);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_speaker = (TextView) findViewById(R.id.tv_speaker);
		tv_inroduce = (TextView) findViewById(R.id.tv_inroduce);
		ll_resource = (LinearLayout) findViewById(R.id.ll_resource);
		ll_make_appointment = (RelativeLayout) findViewById(R.id.ll_make_appointment);
		// History entries hide the whole appointment area; the flag defaults to false when the
		// extra is absent.
		isHistory = getIntent().getBooleanExtra("isHistory",false);
		if (isHistory){
			ll_make_appointment.setVisibility(View.GONE);
		}
	}
	@Override
	protected void init() {
		// The handler's only case is 0, which matches the flag passed here.
		send2web(0);	
	}
	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
		tv_make_appointment.setOnClickListener(this);
	}
	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			// Finishing goes through AppManager rather than calling finish() directly.
			AppManager.getAppManager().finishActivity(this);
			break;

		default:
			break;
		}
	}
	public void send2web(int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[ac_id]", ac_id);
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		// The response reaches the handler as a String in msg.obj.
		new PostThread(handler, "Activity.detail", flag, partmers, true, false);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			// The body is parsed only when CheckJsonDate.checkJson returns false.
			if (!CheckJsonDate.checkJson(context, strJson)) {
				JSONObject jsonObject = null;
				switch (msg.what) {
				case 0:
					try {
						jsonObject = new JSONObject(strJson);
						// The back button's label also shows the activity title, without the quote
						// replacement used below.
						tv_backfather.setText(jsonObject.optString("ac_title"));
						// HTML quote entities in the server text become the curly quote characters
						// before display.
						String info = jsonObject
								.optString("ac_title")
								.replace("&ldquo;", "“")
								.replace("&rdquo;", "”");
						tv_activity_title.setText(info);
						String cet_t = jsonObject
								.optString("cet_title")
								.replace("&ldquo;", "“")
								.replace("&rdquo;", "”");
						tv_cet_title.setText(cet_t);
						tv_score.setText(""+jsonObject.optString("ac_scores"));
						String acsu = jsonObject
								.optString("ac_summary")
								.replace("&ldquo;", "“")
								.replace("&rdquo;", "”");
						tv_inroduce.setText(acsu);
						tv_address.setText(jsonObject.optString("ac_place"));
						// ac_start_date is in seconds and is scaled to milliseconds, e.g.
						// 1500000000 becomes 1500000000000.
						String datetime = DateUtil.getDateTime(Long
								.parseLong(jsonObject.optString("ac_start_date")) * 1000);
						tv_startTime.setText(datetime);
						// If et_pid is missing or not a number, the parse fails silently and the
						// icon falls back to "image_0"; "7" selects "image_7".
						int icon_posi = 0;
						try {
							icon_posi = Integer.parseInt(jsonObject.optString("et_pid"));
						} catch (Exception e) {
						}

						// Only the log shows the value mod 31; the drawable name uses the
						// unreduced number.
						LogUtils.e("acsu", ""+icon_posi%31);
						iv_ac_icon.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(context, "image_"+icon_posi)));
						// JSONObject.get throws JSONException when "crowdAuth" is absent, which
						// skips the grouping but keeps the fields already set.
						JSONArray jsonArray = CheckJsonDate
								.getJsonArrary((JSONObject) jsonObject
										.get("crowdAuth"));//群组分类数据
						//装填数据
						map = new HashMap<String, ArrayList<JSONObject>>();
						// Members are bucketed by cr_id and entries with an empty cr_id are
						// dropped, e.g. cr_id 5, 5, 9 gives {5:[a,b], 9:[c]}. Group order then
						// follows HashMap key order, not response order.
						for(int i = 0;i<jsonArray.length();i++){
							if(jsonArray.get(i)==null) continue;
							JSONObject object = (JSONObject) jsonArray.get(i);//每一个学生
							String cr_id = object.optString("cr_id");//获取组ID
							if(cr_id==null ||"".equals(cr_id)){
								continue;
							}
							if(map.get(cr_id)==null){
								map.put(cr_id, new ArrayList<JSONObject>());//新建一组
							}
							map.get(cr_id).add(object);
						}
						// Index i of tempbg matches index i of the adapter's key list, and the
						// first group starts selected.
						tempbg = new boolean[map.size()];
						if(map.size()>0){
							tempbg[0] = true;
						}
						gv_img.setFocusable(false);
						groupAdapter = new GroupAdapter(map);
						llfListView_stud.setAdapter(groupAdapter);
						// Scrolls the outer ScrollView back near the top after the lists are
						// filled.
						sv_all.smoothScrollTo(0, 10);
						break;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	ScrollView sv_all;
	GridView gv_img;
	/**
	 * Rows are group ids taken from the map's keySet. The constructor fills gv_img with the first
	 * group's members whenever at least one group exists.
	 */
	private class GroupAdapter extends BaseAdapter{
		private Map<String,ArrayList<JSONObject>> date;
		private ArrayList<String> arrayList;
		private GroupAdapter adapter;
		public GroupAdapter(Map<String,ArrayList<JSONObject>> date){
			this.date = date;
			arrayList = new ArrayList<String>();
			if(date!=null)
				for (String key : date.keySet()) {
					arrayList.add(key);
				}
			if(tempbg.length>0)
				gv_img.setAdapter(new StuAdapter(date.get(arrayList.get(0))));
			adapter = this;
		}
		/**
		 * Rebuilds the key list from a new map and resets gv_img to the first key's members, as
		 * the constructor does.
		 */
		public void setDate(Map<String,ArrayList<JSONObject>> date){

			this.date = date;
			arrayList = new ArrayList<String>();
			if(date!=null) {
				for (String key : date.keySet()) {
					arrayList.add(key);
					LogUtils.e("GroupAdapter===", ""+key);
				}
				LogUtils.e("arrayList===", ""+arrayList.size());
			}
			if(tempbg.length>0)
				gv_img.setAdapter(new StuAdapter(date.get(arrayList.get(0))));
		}
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public String getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = context.getLayoutInflater().inflate(R.layout.item_group, null);
				holder = new ViewHolder(convertView);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// One-element arrays let the click listener capture this call's position and holder.
			final int[] temp = {position};
			final ViewHolder[] viewHole = {holder};
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Creating the new adapter below points gv_img back at the first group again,
					// so the selected group's members are shown again when its row is redrawn
					// through the tempbg branch.
					gv_img.setAdapter(new StuAdapter(date.get(getItem(temp[0]))));
					setBG(temp[0]);
					groupAdapter = new GroupAdapter(map);
					llfListView_stud.bindLinearLayout();
				}
			});

			// The selected row turns red with white text and also loads its members into gv_img.
			if(tempbg[temp[0]]){
				viewHole[0].ll_item.setBackgroundColor(getResources().getColor(R.color.red_d8));
				viewHole[0].rb_select_task.setTextColor(getResources().getColor(R.color.white));
				viewHole[0].tv_person_num.setTextColor(getResources().getColor(R.color.white));
				gv_img.setAdapter(new StuAdapter(date.get(getItem(temp[0]))));
			}else{
				viewHole[0].ll_item.setBackgroundColor(getResources().getColor(R.color.gray_cc));
				viewHole[0].rb_select_task.setTextColor(getResources().getColor(R.color.black_22));
				viewHole[0].tv_person_num.setTextColor(getResources().getColor(R.color.black_22));
			}
			// Group labels cycle through tempName by position mod 9, e.g. position 10 gives
			// "2组(n)", where n is that group's member count.
			String txt = ""+tempName[position%tempName.length]+"组("+date.get(getItem(temp[0])).size()+")";
			holder.rb_select_task.setText(txt);


			return convertView;
		}
		/**
		 * Exactly one flag stays true afterward, and index must be below tempbg.length.
		 */
		public void setBG(int index){
			for(int i=0;i<tempbg.length;i++){
				tempbg[i] = false;
			}
			tempbg[index] = true;
		}

		class ViewHolder{
			TextView rb_select_task;
			TextView tv_person_num;
			LinearLayout ll_item;

			/**
			 * The holder stores itself as the view's tag so recycled rows can fetch it again.
			 */
			public ViewHolder(View view) {
				rb_select_task = (TextView) view.findViewById(R.id.rb_select_task);
				tv_person_num = (TextView) view.findViewById(R.id.tv_person_num);
				ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
				view.setTag(this);

			}
		}
	}
	/**
	 * Shows one group's members as avatar and nickname cells. A null list counts as zero items.
	 */
	class StuAdapter extends BaseAdapter{
		private ArrayList<JSONObject> jsonArray;
		public StuAdapter(ArrayList<JSONObject> jsonArray) {
			this.jsonArray = jsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray==null?0:jsonArray.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return jsonArray.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder holder;
			if (convertView==null) {
				// Uses the inflater field set in findViews.
				convertView = inflater.inflate(R.layout.item_girdview_select, null);
				holder = new ViewHolder(convertView,position,getItem(position));
			}
			// A new view gets its tag in the ViewHolder constructor, so the holder is read back
			// for both new and recycled views.
			holder = (ViewHolder) convertView.getTag();
			holder.tv_item_title.setText(getItem(position).optString("a_nickname"));
			// The member's a_id, not a URL field, is turned into the avatar address by
			// MoreUtils.getAvatar.
			String url = getItem(position).optString("a_id");
			ImageLoader.getInstance().displayImage(MoreUtils.getAvatar(url), holder.iv_item_img);
			return convertView;
		}
		class ViewHolder{
			ImageView iv_item_img;
			TextView  tv_item_title;
			CheckBox cb_stud_sign;
			public ViewHolder(View view,final int position,final JSONObject jsonObject){
				iv_item_img = (ImageView) view.findViewById(R.id.iv_item_img);
				tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
				cb_stud_sign = (CheckBox) view.findViewById(R.id.cb_stud_sign);
				// The sign-in checkbox is never shown on this screen.
				cb_stud_sign.setVisibility(View.GONE);
				view.setTag(this);
			}
		}
	}
	/**
	 * Lists file entries from a JSONArray by their rf_title.
	 */
	class ResourceAdapter extends BaseAdapter{
		JSONArray list;
		public ResourceAdapter(JSONArray list){
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.length();
		}
		@Override
		public JSONObject getItem(int position) {
			// Returns an empty JSONObject whenever list.get throws JSONException.
			JSONObject object;
			try {
				object = (JSONObject) list.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
				object = new JSONObject();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder = null;
			if(view==null){
				view = getLayoutInflater().inflate(R.layout.item_file_name, null);
				holder = new ViewHolder(view);
			}
			try {
				JSONObject jsonObject = (JSONObject) list.get(position);
				jsonObject.optString("rf_ext");
				holder.tv_file_path.setText(jsonObject.optString("rf_title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
		class ViewHolder{
			TextView tv_file_path;

			public ViewHolder(View v) {
				tv_file_path = (TextView) v.findViewById(R.id.tv_file_path);
			}
		}
	}
	/**
	 * One selection flag per group, rebuilt on each response with the first entry true.
	 */
	boolean[] tempbg;
	/**
	 * Group id to member objects, rebuilt on each response and reused when a row is tapped.
	 */
	Map<String, ArrayList<JSONObject>> map;
	/**
	 * Replaced on every group tap and on every response.
	 */
	GroupAdapter groupAdapter;
	/**
	 * Display numbers for groups; more than nine groups reuse the labels from the start.
	 */
	String[] tempName={"1","2","3","4","5","6","7","8","9"};
	/**
	 * Set in findViews and used by StuAdapter to inflate grid cells.
	 */
	LayoutInflater inflater;
}
