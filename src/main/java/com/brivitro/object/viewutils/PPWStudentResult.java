/*
 * Builds and runs a full-screen popup that shows one student's result on an order: name, teacher
 * and self star ratings, a pass status line, the student's comment and a grid of resource images.
 * getStudentPopupWindow must run first, because it inflates the layout, binds the views and sets
 * the context, inflater and handler fields that notifyDate, the handler and ResultAdapter all
 * read. It fills the ratings from the given JSONObject, then builds a RequestThread whose
 * STUDENT_DETAIL reply the private handler uses to overwrite those values and swap in a grid of
 * the fetched files. Confirm packs the teacher rating, a status code and the student into a map
 * for Do_Confirm_Do. ResultAdapter draws each PhotoInfo thumbnail, uploads items flagged for
 * upload, shows delete buttons after a long press and opens a pager viewer on tap.
 */
package com.brivitro.object.viewutils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitro.localphotodemo.SelectPhotoActivity;
import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.ThumbnailsUtil;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.activity.ViewPagerActivity;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.ImageUpload;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PPWStudentResult {

	private LayoutInflater inflater;
	private ResultAdapter resultAdapter;
	private Handler mhandler;
	public Context context;
	/**
	 * The message what code links the classmate request built in getStudentPopupWindow to the
	 * matching case in handler.
	 */
	private final int STUDENT_DETAIL = 1;
	/**
	 * Request code that selectAnwser passes to startActivityForResult for the photo picker.
	 */
	private static final int REQUEST_CODE_FILE_ANSWER_HELP = 1000;
	
	private ScrollView sv_resouce;
	private GridView gv_img;
	RelativeLayout ll_make_appointment;
	TextView tv_ok;
	TextView tv_title;
	ImageView add_image;
	LinearLayout ll_total;
	PopupWindow popupWindow;
	RadioGroup radiogroup_status;
	RadioButton rb_is_passed;
	RadioButton rb_is_nopassed;
	RatingBar rb_techer_star;
	RatingBar rb_student_star;
	TextView tv_mine_socre;
	TextView tv_tech_socre;
	TextView tv_od_my_comment;
	LinearLayout ll_scores_tech;
	LinearLayout ll_scores_student;
	
	Do_Confirm_Do doConfirm;
	private View view;
	private LinearLayout order_status;
	private EditText et_course_statu;
	
	private PPWStudentResult(){
		
	}

	/**
	 * Each call returns a new instance, so no popup state is shared between calls.
	 */
	public static PPWStudentResult getinstence() {
		return new PPWStudentResult();
	}

	private List<PhotoInfo> viewTempPhoto;
	/**
	 * Reads inflaterstu and mhandler, which are only set by getStudentPopupWindow, and skips
	 * setAdapter while gv_img has not been bound yet.
	 */
	public void notifyDate(List<PhotoInfo> hasList,ArrayList<String> saveNameResult){
		resultAdapter = new ResultAdapter(hasList, inflaterstu, saveNameResult,
				mhandler);
		if(gv_img!=null){
			gv_img.setAdapter(resultAdapter);
		}
	}
	/**
	 * Same as the full overload with viewTempPhoto passed as null, so no temporary photos are
	 * appended.
	 */
	public PopupWindow getStudentPopupWindow(Handler handler,
			LayoutInflater inflater,Do_Confirm_Do doConfirm, List<PhotoInfo> hasList,
			JSONObject student,ArrayList<String> saveNameResult,String whichOne,String o_id) {
		return getStudentPopupWindow(handler, inflater, doConfirm, hasList, null,student, saveNameResult,whichOne,o_id);
	}

	private LayoutInflater inflaterstu;

	public PopupWindow getStudentPopupWindow(Handler handler,
			LayoutInflater inflater,final Do_Confirm_Do doConfirm, List<PhotoInfo> hasList,
			List<PhotoInfo> viewTempPhoto,final JSONObject student,ArrayList<String> saveNameResult,final String whichOne,final String o_id) {
		this.inflater = inflater;
		View view;
		// A whichOne of "1" picks popup_student_result; any other value, null included, picks the
		// blue layout.
		if("1".equals(whichOne)){
			view = inflater.inflate(R.layout.popup_student_result, null,
					true);
		}else{
			view = inflater.inflate(R.layout.popup_student_result_blue, null,
					true);
		}
		// The window fills its parent and is focusable, so it takes key and touch input while
		// shown.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		context = inflater.getContext();
		// the popup's own handler receives the classmate detail and serves the adapter
		mhandler = this.handler;
		inflaterstu = inflater;
		this.viewTempPhoto = viewTempPhoto;
		// Temporary photos are appended to the caller's own lists, not copies. For example, a
		// hasList of 2 plus 1 temporary photo gives 3 grid items and one more rf_id in
		// saveNameResult. Calling again with the same lists appends them again.
		if (null != this.viewTempPhoto) {
			for (int i = 0; i < this.viewTempPhoto.size(); i++) {
				hasList.add(this.viewTempPhoto.get(i));
				saveNameResult.add(this.viewTempPhoto.get(i).getRf_id());
			}
		}
		sv_resouce = (ScrollView) view.findViewById(R.id.sv_resouce);
		gv_img = (GridView) view.findViewById(R.id.gv_img);
		ll_make_appointment = (RelativeLayout) view
				.findViewById(R.id.ll_make_appointment);
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		add_image = (ImageView) view.findViewById(R.id.add_image);
		ll_total = (LinearLayout) view.findViewById(R.id.ll_total);
		ll_scores_tech = (LinearLayout) view.findViewById(R.id.ll_scores_tech);
		ll_scores_student = (LinearLayout) view.findViewById(R.id.ll_scores_student);
		radiogroup_status = (RadioGroup) view
				.findViewById(R.id.radiogroup_status);
		rb_is_passed = (RadioButton) view.findViewById(R.id.rb_is_passed);
		rb_is_nopassed = (RadioButton) view.findViewById(R.id.rb_is_nopassed);
		rb_techer_star = (RatingBar) view.findViewById(R.id.rb_techer_star);
		rb_student_star = (RatingBar) view.findViewById(R.id.rb_student_star);
		tv_mine_socre = (TextView) view.findViewById(R.id.tv_mine_socre);
		tv_tech_socre = (TextView) view.findViewById(R.id.tv_tech_socre);
		tv_od_my_comment = (TextView) view.findViewById(R.id.od_my_comment);
		order_status = (LinearLayout) view.findViewById(R.id.order_status);
		et_course_statu = (EditText) view.findViewById(R.id.et_course_statu);
		
		// Account type "2" and "1" each set their own pair of score labels; any other type keeps
		// the layout text.
		if("2".equals(Appl.getAppIns().getA_type())){
			tv_tech_socre.setText("评分");
			tv_mine_socre.setText("自评");
		}
		if("1".equals(Appl.getAppIns().getA_type())){
			tv_tech_socre.setText("教师");
			tv_mine_socre.setText("评分");
		}
		
		// Tapping the outer container hides the delete buttons. isShowDelete only stores the flag,
		// so notifyDataSetChanged is what redraws the items.
		ll_total.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(resultAdapter!=null){
					resultAdapter.isShowDelete(false);
					resultAdapter.notifyDataSetChanged();
				}
			}
		});
		radiogroup_status.setVisibility(View.GONE);
		add_image.setVisibility(View.GONE);
		// The teacher rating is shown read-only here; only the teacher value set below or by the
		// handler changes it.
		rb_techer_star.setIsIndicator(true);
		rb_techer_star.setEnabled(false);
		tv_title.setText(student.optString("a_realname"));
		// The keys use the server's args[...] form: od_id from the student JSON, o_id from the
		// caller and a_sort from the app instance.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[od_id]", student.optString("od_id"));
		partmers.put("args[o_id]", o_id);
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		new RequestThread(this.handler, "OrderDetail.classmate",
				STUDENT_DETAIL, partmers);
		// A missing, empty or non-numeric od_scores makes parseInt throw, which leaves 0. A 0 does
		// not touch the bar, so it keeps its layout value, while "4" sets 4 stars.
		int techer_star=0;
		try {
			techer_star = Integer.parseInt(student.optString("od_scores"));
		} catch (Exception e) {
		}
		if (techer_star != 0) {// 教师给学生评的分
			rb_techer_star.setRating(techer_star);
		}
		int as_my_scores = 0;
		try {
			as_my_scores = Integer.parseInt(student.optString("od_my_scores"));
		} catch (Exception e) {
		}
		// Unlike the teacher bar, the self rating is always set, so a parse failure shows 0 stars.
		rb_student_star.setRating(as_my_scores);
		if ( "2".equals(Appl.getAppIns().getA_type())) {
			rb_student_star.setEnabled(false);
		}
		// Account type "1" hides both score rows and the self rating bar.
		if ( "1".equals(Appl.getAppIns().getA_type())) {
			rb_student_star.setVisibility(View.GONE);
			ll_scores_student.setVisibility(View.GONE);
			ll_scores_tech.setVisibility(View.GONE);
		}

		radiogroup_status.setVisibility(View.GONE);
		// The adapter holds hasList itself, so removals made through the grid change the caller's
		// list too.
		resultAdapter = new ResultAdapter(hasList, inflater, saveNameResult,
				mhandler);
		gv_img.setAdapter(resultAdapter);
		tv_ok.setOnClickListener(new View.OnClickListener() {// 提交
					@Override
			public void onClick(View v) {
				// The float rating is truncated to an int, so 3.5 stars is sent as "3".
				int num_tech = (int)rb_techer_star.getRating();
						int od_complete_status;
						// The radio group is hidden, so the checks come only from the handler
						// reply. A reply status of "6" sends 1, "7" sends 9, and anything else, or
						// no reply at all, sends 10.
						if (rb_is_passed.isChecked()) {
							od_complete_status = 1;
						} else if(rb_is_nopassed.isChecked()) {
							od_complete_status = 9;
						}else {
							
							od_complete_status = 10;
						}
								if (doConfirm != null) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("num_tech", "" + num_tech);
									map.put("od_complete_status", ""
											+ od_complete_status);
									map.put("student", student);
									doConfirm.doConfirm(map);
								}
								// The popup closes after confirm whether or not a doConfirm
								// callback was given.
								popupWindow.dismiss();

					}
				});
		// A tap on the root layout that no child consumes closes the popup without calling
		// doConfirm.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	private void selectAnwser() {
		Intent fileChooserIntent = new Intent(context, SelectPhotoActivity.class);

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			CreateActivty.context.startActivityForResult(fileChooserIntent,
					REQUEST_CODE_FILE_ANSWER_HELP);
		} else {
			ToastUtils.showShort(
					context,
					context.getText(R.string.sdcard_unmonted_hint).toString());
		}
	}
	
	/**
	 * These lists are cleared and refilled on every STUDENT_DETAIL reply, and the adapter built
	 * there holds them directly.
	 */
	private List<PhotoInfo> resultListHelp = new ArrayList<PhotoInfo>();
	private ArrayList<String> saveNameResultHelp = new ArrayList<String>();

	/**
	 * The no-argument Handler is bound to the looper of the thread that creates this instance.
	 * msg.obj must be the String reply. A message is only handled when CheckJsonDate.checkJson
	 * returns false for it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			if (!CheckJsonDate.checkJson(context, strJson)) {
				switch (msg.what) {
				case STUDENT_DETAIL:
					try {
						JSONObject student = new JSONObject(strJson);
						int techer_star=0;
						try {
							techer_star = Integer.parseInt(student.optString("od_scores"));
						} catch (Exception e) {
						}
						if (techer_star != 0) {// 教师给学生评的分
							rb_techer_star.setRating(techer_star);
						}
						int as_my_scores = 0;
						try {
							as_my_scores = Integer.parseInt(student.optString("od_my_scores"));
						} catch (Exception e) {
						}
						rb_student_star.setRating(as_my_scores);
						// Status "6" checks passed, "7" checks not passed, and any other value
						// clears both. Each case also sets its own status text.
						if ("6".equals(student.optString("od_complete_status"))) {
							rb_is_passed.setChecked(true);
							rb_is_nopassed.setChecked(false);
							et_course_statu.setText(context.getText(R.string.tech_oprate_pass));
						}else 
						if ("7".equals(student.optString("od_complete_status"))) {
							rb_is_passed.setChecked(false);
							rb_is_nopassed.setChecked(true);
							et_course_statu.setText(context.getText(R.string.tech_oprate_no));
						}
						else{
							rb_is_passed.setChecked(false);
							rb_is_nopassed.setChecked(false);
							et_course_statu.setText(context.getText(R.string.tech_no_oprate_by_manager));
						}
						String od_my_comment = student.optString("od_my_comment");
						tv_od_my_comment.setText(od_my_comment);
						// getJSONObject throws when resourceFile is missing or is not an object.
						// The outer catch then skips the grid update, but the ratings, status and
						// comment set above stay.
						JSONArray resourceFile = CheckJsonDate.getJsonArrary(student
									.getJSONObject("resourceFile"));
						resultListHelp.clear();
						saveNameResultHelp.clear();
						for (int k = 0; k < resourceFile.length(); k++) {
							JSONObject jsonObject = null;
								// Entries that are not JSON objects are logged and skipped; the
								// rest of the array still loads.
								try {
									jsonObject = resourceFile.getJSONObject(k);
								} catch (JSONException e) {
									LogUtils.e("PopouStudentResult", "文件错误");
									continue;
								}
								JSONObject object2 = jsonObject;
								PhotoInfo photoInfo = new PhotoInfo();
								String rt_id = object2.optString("rt_id");
								String rf_id = object2.optString("rf_id");
								String rf_created = object2.optString("rf_created");
								String rf_savename = object2.optString("rf_savename");
								String rf_transform = object2.optString("rf_transform_status");
								// One path from MoreUtilsC serves as both the absolute and the
								// file path, and rf_id becomes the save name that doremove matches
								// against.
								String path = MoreUtilsC.getSourcePath(rf_transform,
										rt_id, rf_created, rf_savename);

								photoInfo.setPath_absolute(path);
								photoInfo.setPath_file(path);
								photoInfo.setSaveName(rf_id);
								resultListHelp.add(photoInfo);
								saveNameResultHelp.add(rf_id);
						}
							
						// The new adapter replaces the one built from the caller's lists, so only
						// the fetched files stay in the grid.
						resultAdapter = new ResultAdapter(resultListHelp,
									inflater, saveNameResultHelp, mhandler);
						gv_img.setAdapter(resultAdapter);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
				}
		};
	};
	
	/**
	 * Grid adapter over a PhotoInfo list and a parallel list of save names. Both are held by
	 * reference and edited in place by doremove.
	 */
	class ResultAdapter extends BaseAdapter {

		private List<PhotoInfo> hasListI;
		private LayoutInflater inflater;
		private Handler handler;
		private ArrayList<String> saveNameResult;
		/**
		 * Self-reference that lets ViewHolder listeners call notifyDataSetChanged on the owning
		 * adapter.
		 */
		private ResultAdapter resultAdapter;

		public ResultAdapter(List<PhotoInfo> hasList, LayoutInflater inflater,
				ArrayList<String> saveNameResult, Handler handler) {
			this.hasListI = hasList;
			this.inflater = inflater;
			this.handler = handler;
			this.saveNameResult = saveNameResult;
			resultAdapter = this;
		}

		public void setDate(List<PhotoInfo> hasList,
				ArrayList<String> saveNameResult) {
			this.saveNameResult = saveNameResult;
			this.hasListI = hasList;
			this.notifyDataSetChanged();
		}
		
		private String tag = "ResultChooseAdapter";
		boolean isEnableDelete = false;

		/**
		 * Only stores the flag; the caller must call notifyDataSetChanged for the buttons to
		 * appear or hide.
		 */
		public void isShowDelete(boolean isEnableDelete) {
			this.isEnableDelete = isEnableDelete;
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
		public View getView(final int position, View view, ViewGroup parent) {

			PhotoInfo photoInfo;
			ViewHolder viewHolder;
			// A recycled view brings back its holder through the tag. Rebinding photoInfo and
			// positi makes the listeners created once in the constructor act on the item now
			// shown.
			if (view == null) {
				view = inflater.inflate(R.layout.item_file_image, null);
				viewHolder = new ViewHolder(view, getItem(position), position);
			} else {
				viewHolder = (ViewHolder) view.getTag();
				viewHolder.photoInfo = getItem(position);
				viewHolder.positi = position;
			}
			viewHolder.tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
			viewHolder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			if (isEnableDelete) {
				viewHolder.iv_delete.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_delete.setVisibility(View.GONE);
			}

			// Once photoInfo has its uploading flag set, uploadThis marks the image as uploading
			// but starts no second upload when the row is drawn again.
			if (getItem(position).isNeedUpload()) {
				viewHolder.uploadThis();
			}

			photoInfo = hasListI.get(position);
			// The image is loaded under a cache key built from the image id and file path, with
			// image_resource_fail as the fallback drawable.
			UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(
					photoInfo.getImage_id(), photoInfo.getPath_file()),
					new RotateImageViewAware(viewHolder.ic_head,
							photoInfo.getPath_absolute()),
					R.drawable.image_resource_fail);

			return view;
		}

		class ViewHolder {
			ImageView iv_delete;
			ProcessImageView ic_head;
			TextView tv_file_path;
			PhotoInfo photoInfo;
			int positi;

			public ViewHolder(View view, PhotoInfo photoInfo, int position) {
				view.setTag(this);
				this.photoInfo = photoInfo;
				this.positi = position;
				ic_head = (ProcessImageView) view.findViewById(R.id.ic_head);
				iv_delete = (ImageView)view.findViewById(R.id.iv_delete);
				tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
				// Only account type "2" gets the long press that turns on delete buttons for all
				// items.
				if ("2".equals(Appl.getAppIns().getA_type())) {
					view.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							isEnableDelete = true;
							resultAdapter.notifyDataSetChanged();
							return true;
						}
					});
					
				}
				iv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doremove(ViewHolder.this.photoInfo);
					}
				});
				ic_head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showImage(positi);
					}
					
				});
			}

			public void uploadThis() {
				ic_head.setIsUpload(true);
				if (!photoInfo.isUploading()) {
					photoInfo.setUploading(true);
					ImageUpload.upload(handler, photoInfo,
							photoInfo.getCodeFlag(),
							photoInfo.getPath_absolute(), "file", ic_head);
				}
				
			}

			/**
			 * For a non-help item, the first save name equal to its save name is removed along
			 * with the item; if no name matches, nothing is removed. For a help item, equal
			 * entries are removed from the grid list and from viewTempPhoto.
			 */
			void doremove(PhotoInfo photoInfo) {
				if (!photoInfo.isHelp()) {// 上传队列
					for (int i = 0; i < saveNameResult.size(); i++) {
						if (saveNameResult.get(i)
								.equals(photoInfo.getSaveName())) {
							saveNameResult.remove(i);
							hasListI.remove(photoInfo);
							break;
						}
					}
				} else {// 帮助队列
					for (int j = 0; j < hasListI.size(); j++) {
						if (hasListI.get(j).equals(photoInfo)) {
							hasListI.remove(j);
						}
					}
					if (viewTempPhoto != null)
						for (int j = 0; j < viewTempPhoto.size(); j++) {
							if (viewTempPhoto.get(j).equals(photoInfo)) {
								viewTempPhoto.remove(j);
							}
						}
				}
				notifyDataSetChanged();

			}
			
			/**
			 * The viewer reads the list and the start index from the static Appl.photoDate, so
			 * they are stored there before the activity starts.
			 */
			public void showImage(int positi){
				Map<String, Object> mapPhoto = new HashMap<String, Object>();
				mapPhoto.put("photoList", hasListI);
				mapPhoto.put("selectIndex", positi);
				Appl.photoDate = mapPhoto;
				Intent intent = new Intent(context,
						ViewPagerActivity.class);
				context.startActivity(intent);
			}
		}

	}

}
