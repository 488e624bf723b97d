/*
 * Loads one answer record by its as_id, shows its course tasks with answers and photos, and posts
 * back the viewer's answers, attachments and ratings. init sends a detail request, and its JSON
 * reply, handled in handler, fills date with one map per task and fills outerList and strName with
 * the attachments for the whole record. AppAdapter draws those maps as task rows followed by a
 * rating footer. Picked photos come from SelectPhotoActivity, each is uploaded, and the savename
 * in each reply is added to a list that commit later joins with commas. The grid adapters edit the
 * same lists that commit reads, so adding or deleting a photo changes what is submitted, and the
 * a_type string from Appl decides which controls show and whether the button submits.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.localphotodemo.SelectPhotoActivity;
import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.ThumbnailsUtil;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.thread.UpLoadControlle;
import com.brivitro.object.thread.UpLoadThread;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.object.viewutils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题页面 
 */
public class AnswerTask extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Stays null until the detail reply has been parsed; commit returns without sending anything
	 * while it is null.
	 */
	AppAdapter appAdapter;
	/**
	 * Adapter of the header grid; it holds outerList and strName themselves, so its deletions act
	 * directly on the attachment data that commit sends.
	 */
	ImageChooseAdapter chooseAdapter;
	
	private Activity context;
	
	private TextView tv_title,tv_backfather ;
	
	private TextView tv_commit;
	
	/**
	 * Extra header row of xListView that holds the attachment grid for the whole record and its
	 * upload control.
	 */
	View headView;
	
	private RelativeLayout relati_outer_update;
	
	private Uri imageUri;
	private LayoutInflater inflater ;
	
	GridView gv_img_outer;
	
	
	/*****************************upload******************************/
	private static final int REQUEST_CODE_FILE = 6;
	/**
	 * Used both as the picker request code for header attachments and as the handler message code
	 * for their upload replies.
	 */
	private static final int REQUEST_CODE_FILE_OUTER = 8;
	/**
	 * Handler message code for per-task photo uploads; each reply's savename goes into the list of
	 * the task row held in temp.
	 */
	private static final int UPLOADRESOURCEFILE = 200;
	private ArrayList content;
	private Intent fileChooserIntent;
	
	/**
	 * Record id read from the launching intent; it is sent with both the detail request and the
	 * insert request.
	 */
	String as_id;
	/**
	 * The whole detail reply, kept because the footer reads scores and comments from it and commit
	 * reads ac_id from it.
	 */
	JSONObject jsonObjectTotal;
	@Override
	protected void findViews() {
		// The content view must be set first, because every findViewById on the activity below
		// depends on it.
		setContentView(R.layout.activity_stud_input_result);
		context=this;
		inflater=getLayoutInflater();
		tv_title=(TextView) findViewById(R.id.tv_title);

		tv_backfather=(TextView) findViewById(R.id.tv_backfather);

		// Inflated without a parent, so its child views are looked up through headView rather than
		// through the activity.
		headView = inflater.inflate(R.layout.layout_head_update_task, null);
		

		tv_commit=(TextView) findViewById(R.id.tv_commit);

		

		relati_outer_update=(RelativeLayout) headView.findViewById(R.id.relati_outer_update);
		gv_img_outer= (GridView) headView.findViewById(R.id.gv_img_outer);
		
		// outerList and strName are initialised with the object, so they already exist here; the
		// grid starts empty and fills once the detail reply adds to outerList.
		chooseAdapter= new ImageChooseAdapter(outerList,strName);
		gv_img_outer.setAdapter(chooseAdapter);
		content=new ArrayList();
		xListView=(XListView)findViewById(R.id.xListView);
		xListView.setXListViewListener(this);
		// Both pull gestures are off, so the empty onRefresh and onLoadMore below have no pull
		// action to react to.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(false);
		
		xListView.addHeaderView(headView);
		
	}
	@Override
	protected void init() {
		as_id=getIntent().getStringExtra("as_id");
		// Flag 0 routes the reply to the detail branch of handler.
		send2web(as_id,0);
		if("2".equals(Appl.getAppIns().getA_type())){
			//如果甲方过来看，显示确定，没有在相结果按钮
			tv_commit.setText("确定");
			relati_outer_update.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Posts ActivityStudentAnswer.detail with the record id and the logged-in auth id; handler
	 * closes the progress dialog opened here, and flag selects which of its branches reads the
	 * reply.
	 */
	void send2web(String as_id,int flag){
		Map<String, Object> partmers= new HashMap<String, Object>();
		partmers.put("args[as_id]", as_id);
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		CustomProgressDialogUtils.showDialog(context);
		new PostThread(handler, "ActivityStudentAnswer.detail",flag, partmers);
	}
	
	

	
	@Override
	protected void setListeners() {
		tv_commit.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
		relati_outer_update.setOnClickListener(this);
		
	}



	@Override
	protected void widgetClick(View v) {

		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(context);
		
			break;

		case R.id.tv_commit:
			// For a_type "1" or "3" the button submits; for every other type, including "2" whose
			// button reads 确定, it only closes the screen.
			if("3".equals(Appl.getAppIns().getA_type())||"1".equals(Appl.getAppIns().getA_type())){ // commit() 也写了学生的提交
				commit();
			}
			else{
				AppManager.getAppManager().finishActivity(context);
			}
			
			break;
		case R.id.relati_outer_update:
			//上传图片
			fileChooserIntent = new Intent(this, SelectPhotoActivity.class);
			// The picker opens only while external storage is mounted; otherwise the user gets a
			// toast and nothing else happens.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				startActivityForResult(fileChooserIntent,REQUEST_CODE_FILE_OUTER);
			} else {
				ToastUtils.showShort(context, this.getText(R.string.sdcard_unmonted_hint).toString());
			}
			
			break;
		}
	}
	private XListView xListView;
	/**
	 * One map per course task, with the keys obj (the task JSON), photoList, answer and savename;
	 * AppAdapter and commit both work on this same list.
	 */
	ArrayList<Map<String, Object>> date = new ArrayList<Map<String, Object>>();
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			JSONObject jsonObject;
			String strJson = (String) msg.obj;
			// The dialog is closed before the validity check, so a rejected reply does not leave
			// it showing.
			CustomProgressDialogUtils.dismissDialog(context);
			// When checkJson returns true, the reply is dropped here and none of the branches
			// below runs.
			if (CheckJsonDate.checkJson(context, strJson)) {
				return;
			}
			switch (msg.what) {
			case 0:
				try {
					jsonObjectTotal = new JSONObject(strJson);
					// courseTask supplies the task rows; resourceFile is the pool of file records
					// that both the header and every task look up by rf_id.
					JSONArray jsonArray=jsonObjectTotal.optJSONArray("courseTask");
					JSONArray save_obj=jsonObjectTotal.optJSONArray("resourceFile");
					/**处理外部数据*/
					String outFiles_rf_id=jsonObjectTotal.optString("rf_id");
					if(outFiles_rf_id!=null){
						String[] files=outFiles_rf_id.split(",");
						for(String f_id:files){
							if(save_obj!=null){
			                 	for(int j=0;j<save_obj.length();j++){
			                		JSONObject object= (JSONObject) save_obj.get(j);
			                		String allinId=object.optString("rf_id");
			                		if(f_id.equals(allinId)){
			                			PhotoInfo photoInfo=new PhotoInfo();
		                						String rt_id=object.optString("rt_id");
			                					String rf_idinner=object.optString("rf_id");
			                					String a_id=object.optString("a_id");
			                					String is_public=object.optString("is_public");
			                					String rf_created=object.optString("rf_created");
			                					String rf_savename=object.optString("rf_savename");
			                					String rf_transform=object.optString("rf_transform_status");
			                					String path=MoreUtils.getSourcePath(rf_transform,rt_id,rf_created,rf_savename);
			                					photoInfo.setPath_absolute(path);
			                					photoInfo.setPath_file(path);
			                					// The save name is set to the rf_id, which is what
			                					// doremove compares against the id list when a photo
			                					// is deleted.
			                					photoInfo.setSaveName(rf_idinner);
			                					photoInfo.setA_id(a_id);
			                				outerList.add(photoInfo);
			                			}
			                		}
			                 		
			                		// Added once per id after the inner scan, whether or not a
			                		// record matched.
			                		strName.add(f_id);
							}
						}
					}
					
					
					// For each task, the same id-to-record matching fills listPhoto and savename
					// for that row only.
					for (int i = 0; i < jsonArray.length(); i++) {
						ArrayList<PhotoInfo> listPhoto=new ArrayList<PhotoInfo>();
						ArrayList<String> savename=new ArrayList<String>();
						Map<String, Object> tempValue=new HashMap<String, Object>();
						JSONObject obj= (JSONObject) jsonArray.get(i);
						String rf_id=obj.optString("rf_id");
						String asa_answer=obj.optString("asa_answer");
						if(rf_id!=null){
							String[] files=rf_id.split(",");
							for(String f_id:files){
								if(save_obj!=null){
				                 	for(int j=0;j<save_obj.length();j++){
				                		JSONObject object= (JSONObject) save_obj.get(j);
				                		String allinId=object.optString("rf_id");
				                		if(f_id.equals(allinId)){
				                			PhotoInfo photoInfo=new PhotoInfo();
			                						String rt_id=object.optString("rt_id");
				                					String rf_idinner=object.optString("rf_id");
				                					String a_id=object.optString("a_id");
				                					String is_public=object.optString("is_public");
				                					String rf_created=object.optString("rf_created");
				                					String rf_savename=object.optString("rf_savename");
				                					String rf_transform=object.optString("rf_transform_status");
				                		String path=MoreUtils.getSourcePath(rf_transform,rt_id,rf_created,rf_savename);
				                		photoInfo.setPath_absolute(path);
				                		photoInfo.setPath_file(path);
				                		photoInfo.setSaveName(rf_idinner);
				                		photoInfo.setA_id(a_id);
				                		listPhoto.add(photoInfo);
				                			}
				                		}
				                 			savename.add(f_id);
								}
							}
						}
						
						tempValue.put("obj", obj);
						tempValue.put("photoList", listPhoto);
						// The literal text "null" is cleared as well, so the row shows an empty
						// answer instead of that word.
						if(asa_answer==null){
							asa_answer="";
						}else if("null".equals(asa_answer)){
							asa_answer="";
						}
						tempValue.put("answer", asa_answer);//答案
						tempValue.put("savename", savename);
						
						date.add(tempValue);
					}
					// The adapter is built only after every row exists, and it keeps date itself,
					// so later edits to the maps show up when the list is redrawn.
					appAdapter=new AppAdapter(date);
					xListView.setAdapter(appAdapter);
				} catch (JSONException e) {
						e.printStackTrace();
				}
				break;
			case 1://提交结果
				try {
				 jsonObject=new JSONObject(strJson);
					String status=jsonObject.optString("status");
					// Status "0" shows a failure toast and keeps the screen open; any other status
					// closes it, and a reply that fails to parse is ignored.
					if("0".equals(status)){
						ToastUtils.showShort(context, "提交失败");
					}else{
						AppManager.getAppManager().finishActivity(context);
					}
				} catch (Exception e) {
				}
				break;
			case UPLOADRESOURCEFILE:
				try {
				 CustomProgressDialogUtils.dismissDialog(context);
				 jsonObject=new JSONObject(strJson);
				 // temp is set by a row's photo button just before the picker opens, so each
				 // uploaded savename joins that row's list and is sent with its task.
				 ArrayList<String> save= ((ArrayList<String>)temp.get("savename"));
					save.add(jsonObject.optString("savename"));
				} catch (JSONException e1) {
						e1.printStackTrace();
				}
				break;
			case REQUEST_CODE_FILE_OUTER:
				try {
					CustomProgressDialogUtils.dismissDialog(context);
				 jsonObject=new JSONObject(strJson);
					// A header upload adds its savename to strName, which commit joins into
					// args[files].
					strName.add(jsonObject.optString("savename"));
				} catch (JSONException e1) {
						e1.printStackTrace();
				}
				break;
			}
		}

		// Reads resourceFile as an array through CheckJsonDate, turns each entry into a PhotoInfo
		// that carries rf_id, a_id and is_public, and appends it to resultList, the photo list of
		// the row that last chose photos.
		private void showResult(JSONObject jsonObject)
				throws JSONException {
			JSONArray jsonArray3=CheckJsonDate.getJsonArrary(jsonObject.getJSONObject("resourceFile"));
			for(int k=0;k<jsonArray3.length();k++){
				JSONObject object2= jsonArray3.getJSONObject(k);
			PhotoInfo photoInfo=new PhotoInfo();
				String rt_id=object2.optString("rt_id");
				String rf_id=object2.optString("rf_id");
				String a_id=object2.optString("a_id");
				String is_public=object2.optString("is_public");
				String rf_created=object2.optString("rf_created");
				String rf_savename=object2.optString("rf_savename");
				String rf_transform=object2.optString("rf_transform_status");
				String path=MoreUtils.getSourcePath(rf_transform,rt_id,rf_created,rf_savename);
				photoInfo.setPath_absolute(path);
				photoInfo.setPath_file(path);
				photoInfo.setSaveName(rf_id);
				photoInfo.setRf_id(rf_id);
				photoInfo.setSaveName(rf_id);
				photoInfo.setA_id(a_id);
				photoInfo.setIs_public(is_public);
				resultList.add(photoInfo);
			}
		}

	};
		
	/**
	 * Draws each map of date as a task row and adds one extra footer row with a comment box and
	 * two rating bars.
	 */
	private class AppAdapter extends BaseAdapter {
		ArrayList<Map<String, Object>> date = new ArrayList<Map<String, Object>>();
		final int TYPE_1 = 0;// title+图片上传
		final int TYPE_2 = 1;// 底部
		ViewHodler1 holder1 = null;

		public AppAdapter(ArrayList<Map<String, Object>> date) {
			this.date = date;
		}

		@Override
		public int getCount() {
			// The +1 is the footer row; getItem is called only for positions below date.size(),
			// because the footer position is past the end of date.
			return date.size() + 1;
		}
		/**
		 * Returns the footer holder, which stays null until the footer row has been inflated; in
		 * that case commit leaves out the scores and the comment.
		 */
		public ViewHodler1 getViewHodler() {
			return holder1;
		}
		@Override
		public Map<String, Object> getItem(int position) {
			return date.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {// 根据position返回相应的Item
			// Only the last position, equal to date.size(), is the footer: with 3 tasks, positions
			// 0 to 2 are TYPE_1 and position 3 is TYPE_2.
			return position != date.size()?TYPE_1:TYPE_2;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					convertView = inflater.inflate(R.layout.item_update_task, null);
					holder = new ViewHolder(convertView,position,getItem(position));
					break;
				case TYPE_2:
                    convertView = inflater.inflate(R.layout.item_task_bottom, null);
                    holder1 = new ViewHodler1(convertView);
					break;

				}
			} else {
				switch (type) {
				case TYPE_1:
					holder = (ViewHolder) convertView.getTag();
					// A recycled holder is rebound to this position's map; its click listeners
					// read mapp at click time, so they act on the task now shown.
					holder.mapp = getItem(position);
					holder.tv_my_answer.setText((String) holder.mapp.get("answer"));
					break;
				case TYPE_2:
					holder = (ViewHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				JSONObject jsonObject=(JSONObject) getItem(position).get("obj");
				// Example: position 0 shows 任务1 followed by the task's question.
				holder.tv_title.setText("任务"+(position+1) +":　"+ jsonObject.optString("ct_question"));
				// A new grid adapter is made on each bind and given the row's own photoList and
				// savename lists, so a delete in the grid edits the data that commit reads.
				holder.gv_img_image.setAdapter(new ImageChooseAdapter((List<PhotoInfo>)getItem(position).get("photoList"),
						(ArrayList<String>)getItem(position).get("savename")));
				break;

			case TYPE_2:
				// as_company_scores feeds rb_student_star and as_my_scores feeds rb_star_myself;
				// the comment box gets as_company_comment for a_type "3" and
				// as_assess_company_comment for "1".
				String rb_student_value=jsonObjectTotal.optString("as_company_scores");
				String as_my_scores=jsonObjectTotal.optString("as_my_scores");
				String Companyword=jsonObjectTotal.optString("as_company_comment");
				
				String as_assess_company_comment=jsonObjectTotal.optString("as_assess_company_comment");
				if("3".equals(Appl.getAppIns().getA_type())){
					holder1.et_Companyword.setText(Companyword);
				}
				else if("1".equals(Appl.getAppIns().getA_type())){
					holder1.et_Companyword.setText(as_assess_company_comment);
				}
				
				if("3".equals(Appl.getAppIns().getA_type())){
					holder1.ll_my_self.setVisibility(View.GONE);
				}
				// An empty or non-numeric score fails to parse and leaves 0, which the code below
				// treats as not yet rated.
				int star=0;
				try {
					star=	Integer.parseInt(rb_student_value);
				} catch (Exception e) {
				}
				
				// 已有评分时锁定星级
				if(star!=0){
					holder1.rb_student_star.setRating(star);
					holder1.rb_student_star.setEnabled(false);
					if("3".equals(Appl.getAppIns().getA_type())){
						holder1.rb_student_star.setEnabled(false);
					}
				}
				
				//自己评分的分数
				int star_myself=0;
				try {
					star_myself=	Integer.parseInt(as_my_scores);
				} catch (Exception e) {
				}
				
				
				if(star_myself!=0){
					holder1.rb_star_myself.setRating(star_myself);
					holder1.rb_star_myself.setEnabled(false);
				}
				
				// After these steps, a_type "1" can always set rb_student_star and any type can
				// while it is unrated, but a_type "2" ends with both bars locked. Example: a_type
				// "3" with score "4" shows 4 locked stars, while with "0" the bar stays editable.
				if("1".equals(Appl.getAppIns().getA_type()) || star==0){
					holder1.rb_student_star.setEnabled(true);
				}
				if("2".equals(Appl.getAppIns().getA_type())){
					holder1.rb_star_myself.setEnabled(false);
					holder1.rb_student_star.setEnabled(false);
				}
				break;
			}
			return convertView;
		}

		/**
		 * Views of one task row; mapp is that row's map from date.
		 */
		class ViewHolder {
			Map<String, Object> mapp;
			GridView gv_img_image;
			TextView tv_title;
			ImageView iv_select_photo;
			EditText et_WriteCompanyCommit;
			RelativeLayout rl_input_result;
			TextView tv_ok;
			TextView tv_my_answer;

			public ViewHolder(View view,int position,Map<String, Object> map) {
				this.mapp = map;
				tv_title = (TextView) view.findViewById(R.id.tv_title);
				
				rl_input_result= (RelativeLayout) view.findViewById(R.id.rl_input_result);
				
				// The input area is hidden for every a_type except "3" and then shown again for
				// "1", so only those two types can type answers.
				if(!"3".equals(Appl.getAppIns().getA_type())){
					rl_input_result.setVisibility(View.GONE);
				}
				if("1".equals(Appl.getAppIns().getA_type())){
					rl_input_result.setVisibility(View.VISIBLE);
				}
				
				tv_ok= (TextView) view.findViewById(R.id.tv_ok);
				
				tv_my_answer=(TextView) view.findViewById(R.id.tv_my_answer);
				
				
				//显示成答案  就是本地说明
				String asa_answer=(String) mapp.get("answer");
				if(asa_answer==null){
					asa_answer="";
				}
				tv_my_answer.setText(asa_answer);
				
				
				et_WriteCompanyCommit = (EditText) view.findViewById(R.id.et_WriteCompanyCommit);
				gv_img_image = (GridView) view.findViewById(R.id.gv_img_image);
				iv_select_photo = (ImageView) view.findViewById(R.id.iv_select_photo);
				et_WriteCompanyCommit=(EditText) view.findViewById(R.id.et_WriteCompanyCommit);
				iv_select_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// resultList and temp are pointed at this row's own list and map before
						// the picker opens, so onActivityResult and the upload branch of handler
						// add photos and savenames to this row.
						resultList=(List<PhotoInfo>) mapp.get("photoList");
						temp=mapp;
						selectPhoto();
					}
				});
				
				tv_ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Copies the typed text into the map's answer key, which commit sends as
						// asa_answer; text left in the box without pressing tv_ok is not sent.
						String my_answer=et_WriteCompanyCommit.getText().toString();
						tv_my_answer.setText(my_answer);
						mapp.put("answer", my_answer);
					}
				});
				// The tag lets getView reuse this holder when the list recycles the view.
				view.setTag(this);
			}
		}

		public class ViewHodler1 {
			EditText et_Companyword;
			LinearLayout ll_my_self;
			RatingBar rb_student_star;
			RatingBar rb_star_myself;//自己对自己评分

			/**
			 * Footer holder; commit reads its two rating bars and its comment box.
			 */
			public ViewHodler1(View view) {
				et_Companyword =(EditText) view.findViewById(R.id.et_Companyword);
				 et_Companyword.setHint("在此输入评价");
				 ll_my_self=(LinearLayout) view.findViewById(R.id.ll_my_self);
				 rb_star_myself= (RatingBar) view.findViewById(R.id.rb_star_myself);
				 rb_student_star=(RatingBar) view.findViewById(R.id.rb_student_star);
			}
		}
		
	}

	@Override
	public void onRefresh() {
		
		
	}

	@Override
	public void onLoadMore() {
		
	}
	

	private void commit() {
		if(appAdapter==null){
			return;
		}
		Map<String, Object> partmers= new HashMap<String, Object>();
		partmers.put("args[as_id]", as_id);
		
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		if("3".equals(Appl.getAppIns().getA_type())&&appAdapter.getViewHodler()!=null){
			// Fractional ratings are rounded up, so 3.5 stars is sent as 4 and 0 stays 0.
			int as_company_scores=(int) Math.ceil(appAdapter.getViewHodler().rb_student_star.getRating()+0);
			partmers.put("args[as_company_scores]", as_company_scores);
			partmers.put("args[as_company_comment]", appAdapter.getViewHodler().et_Companyword.getText().toString().trim());
		}
		else if("1".equals(Appl.getAppIns().getA_type())&&appAdapter.getViewHodler()!=null){
			
			// For a_type "1", rb_star_myself is sent as as_my_scores and rb_student_star as
			// as_assess_company_scores, along with the comment box text.
			int as_company_scores=(int) Math.ceil(appAdapter.getViewHodler().rb_star_myself.getRating()+0);
			
			int as_to_company_scores=(int) Math.ceil(appAdapter.getViewHodler().rb_student_star.getRating()+0);
			partmers.put("args[as_my_scores]", as_company_scores);
			partmers.put("args[as_assess_company_scores]", as_to_company_scores);
			partmers.put("args[as_assess_company_comment]", appAdapter.getViewHodler().et_Companyword.getText().toString().trim());
		}
		partmers.put("args[ac_id]",jsonObjectTotal.optString("ac_id"));
		//处理 附加在外部的图片
		String tempSavefile="";
		// Joins strName with commas and drops the trailing one: ["12","15"] becomes "12,15", and
		// an empty list gives "".
		for(int j=0;j<strName.size();j++){
			tempSavefile=tempSavefile+strName.get(j)+",";
		}
		if(tempSavefile.length()>0&&tempSavefile.endsWith(",")) {
			tempSavefile=tempSavefile.substring(0, tempSavefile.lastIndexOf(","));
		}
		partmers.put("args[files]", tempSavefile);
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		
		
		JSONArray jsonArray=new JSONArray();
		// Builds one JSON object per task with its answer, ct_id and comma-joined savenames, in
		// the same order as date.
		for(int i=0;i<date.size();i++){
			Map<String, Object> map=date.get(i);
			JSONObject tempValue=new JSONObject();
			JSONObject obj= (JSONObject) map.get("obj");
			String answer=(String) map.get("answer");
			ArrayList<String> savename =(ArrayList<String>)map.get("savename");
			String tempSavename="";
			for(int j=0;j<savename.size();j++){
				tempSavename=tempSavename+savename.get(j)+",";
			}
			if(tempSavename.length()>0&&tempSavename.endsWith(",")) {
				tempSavename=tempSavename.substring(0, tempSavename.lastIndexOf(","));
			}
			try {
				tempValue.put("asa_answer", answer);
				tempValue.put("ct_id",obj.optString("ct_id"));
				tempValue.put("files",tempSavename);
			} catch (JSONException e) {
					e.printStackTrace();
			}
			jsonArray.put(tempValue);
		}
		
		partmers.put("args[courseTask]", jsonArray);
		
		CustomProgressDialogUtils.showDialog(context);
		// Flag 1 sends the reply to the submit branch of handler, which closes the screen unless
		// status is "0".
		new PostThread(handler, "ActivityStudentAnswer.insert",1, partmers);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the picker returns no data intent, nothing below runs and no upload starts.
		if (null == data) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_FILE:
			// The chosen photos are read from the list shared through Appl, not from the returned
			// intent.
			List<PhotoInfo> hasList=Appl.getAppIns().getHasList();
			for(int i=0;i<hasList.size();i++){
				// Each photo is uploaded on its own, with UPLOADRESOURCEFILE as the flag whose
				// handler branch records its savename.
				upload(UPLOADRESOURCEFILE, hasList.get(i).getPath_absolute(),"file");
			}
			// resultList is the tapped row's photoList, so the picks appear in that row at once,
			// before any upload has replied.
			resultList.addAll(hasList);
			appAdapter.notifyDataSetChanged();
			break;
		case REQUEST_CODE_FILE_OUTER:
			//外原图片附件
			List<PhotoInfo> hasList2=Appl.getAppIns().getHasList();
			for(int i=0;i<hasList2.size();i++){
					// Header photos use flag REQUEST_CODE_FILE_OUTER, so their savenames go to
					// strName rather than to a task row.
					upload(REQUEST_CODE_FILE_OUTER, hasList2.get(i).getPath_absolute(),"file");
					
			}
			outerList.addAll(hasList2);
			chooseAdapter.notifyDataSetChanged();
			break;
		}
	}
	/**
	 * @param uploadPath
	 *            要上传的文件路径
	 */
	private void upload(int flag,String uploadPath,String key) {
		// The callbacks are empty, so this activity reacts to an upload only in the handler branch
		// chosen by flag.
		UpLoadThread loadThread = new UpLoadThread(handler,flag, uploadPath,key,new UpLoadControlle() {
			@Override
			public void onSuccess() {
				
			}
			@Override
			public void onProgress(int progress) {
				
			}
			@Override
			public void onFailure() {
				
			}
		});
		loadThread.start();
	}

	
	/**
	 * Refers to the photoList of the row whose photo button was tapped last; that click replaces
	 * the reference rather than copying the list.
	 */
	private List<PhotoInfo> resultList=new ArrayList<PhotoInfo>();
	
	/**
	 * Header attachments shown by chooseAdapter: server files from the detail reply plus newly
	 * picked photos.
	 */
	private List<PhotoInfo> outerList=new ArrayList<PhotoInfo>();
	/**
	 * Ids and savenames of header attachments, joined into args[files] by commit and pruned by the
	 * header grid's delete.
	 */
	private ArrayList<String> strName=new ArrayList<String>();
	
	/**
	 * Map of the row that receives savenames from per-task upload replies.
	 */
	Map<String, Object> temp;
	/** 选择照片 */
	private void selectPhoto() {
		fileChooserIntent = new Intent(this, SelectPhotoActivity.class);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			startActivityForResult(fileChooserIntent, REQUEST_CODE_FILE);
		} else {
			ToastUtils.showShort(context, this.getText(R.string.sdcard_unmonted_hint).toString());
		}
	}
	
	
	
	/**
	 * Shows a list of PhotoInfo as thumbnails with an optional delete icon; it edits the caller's
	 * own lists, so the changes reach the activity's data.
	 */
	public class ImageChooseAdapter extends BaseAdapter {
		private List<PhotoInfo> hasListI;
		private ArrayList<String> savename;

		public ImageChooseAdapter(List<PhotoInfo> hasList,ArrayList<String> savename) {
			hasListI = hasList;
			this.savename=savename;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_file_image, null);
				holder = new ViewHolder(convertView, getItem(position),position, savename);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// On reuse, the photo and position are rebound, so the delete listener removes the
				// item now at this position.
				holder.photoInfo = getItem(position);
				holder.positi = position;
			}
			holder.tv_file_path = (TextView) convertView.findViewById(R.id.tv_file_path);
			holder.ic_head = (ImageView) convertView.findViewById(R.id.ic_head);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			PhotoInfo photoInfo = hasListI.get(position);
			// The thumbnail key is built from the image id and the file path, and
			// image_resource_fail is shown if loading fails.
			UniversalImageLoadTool.disPlay(
					ThumbnailsUtil.MapgetHashValue(photoInfo.getImage_id(), photoInfo.getPath_file()),
					new RotateImageViewAware(holder.ic_head, photoInfo.getPath_absolute()),
					R.drawable.image_resource_fail);
			return convertView;
		}

		public class ViewHolder {
			PhotoInfo photoInfo;
			private ArrayList<String> savename;
			int positi;
			TextView tv_file_path;
			ImageView ic_head;
			ImageView iv_delete;

			public ViewHolder(View view, PhotoInfo photoInfo,int positon,ArrayList<String> savename) {
				view.setTag(this);
				this.photoInfo = photoInfo;
				this.positi=positon;
				this.savename=savename;
				ic_head = (ImageView) view.findViewById(R.id.ic_head);
				iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
				tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
				//不可删除图片  设置不可见
				iv_delete.setVisibility(View.GONE);
				if("3".equals(Appl.getAppIns().getA_type())||"1".equals(Appl.getAppIns().getA_type())){
					iv_delete.setVisibility(View.VISIBLE);
				}
				iv_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//删除逻辑
						doremove(ViewHolder.this.photoInfo);
					}
				});
			}

			/**
			 * Removes the savename entries equal to the photo's save name, then the photo at
			 * positi, then redraws. Files from the detail reply have their rf_id as save name,
			 * which matches the ids placed in the savename list.
			 */
			void doremove(PhotoInfo photoInfo){
				for(int i=0;i<savename.size();i++){
				System.out.println("photoInfo.getSaveName()="+photoInfo.getSaveName()+" savename.get(i)="+savename.get(i));
					if(savename.get(i).equals(photoInfo.getSaveName())){
						savename.remove(i);
					}
				}
				hasListI.remove(positi);
				notifyDataSetChanged();
			}
			
		}
	}

}
