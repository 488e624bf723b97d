/*
 * Drives a screen that creates, shows or updates an activity record, where students are placed in
 * groups and images are attached. findViews binds the views and reads the launch extras, and init
 * must run after it. When an o_id or od_id is present, init requests the stored record, and the
 * mHandler reply fills the form, decides whether it can be edited and puts the students into group
 * 0. handler takes the replies for insert, update, delete, the already-registered list, locally
 * posted group creation and image uploads. groupName, codeResult, hasList, saveName and
 * saveNameResult are shared by the pop-ups, the image adapter and commit, which reads them to
 * build the submit request.
 */
package com.brivitro.object.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.localphotodemo.SelectPhotoActivity;
import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.ThumbnailsUtil;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.adapter.SelectedStuAdapter;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.interfaces.Do_Confirm_Result;
import com.brivitro.object.interfaces.MyViewOnClickListener;
import com.brivitro.object.map.PlaceActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.ImageUpload;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.KeyBoardUtils;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.viewutils.PPWConfrim;
import com.brivitro.object.viewutils.PPWSelectStu;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PPWStudentResultByT;
import com.brivitro.object.viewutils.ProcessImageView;
import com.brivitro.object.viewutils.ToastUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes and message codes below share one numbering space. onActivityResult and both
 * handlers tell cases apart only by these values, so a new constant must not repeat an existing
 * one.
 */
public class CreateActivty extends BaseActivity {
	/**
	 * Holds 12 labels. showResource indexes it with c_grade minus one, so c_grade "1" gives the
	 * first label and "12" the last.
	 */
	String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级",
			"8年级", "9年级", "高1", "高2", "高3" };// 年级名字
	// 删除单独的图片
	private final int DELETE_RESOUCE = 700;
	private RelativeLayout rl_wodechengguo;
	/**
	 * The three codes for the intro screen and the two calendar screens (start and end) must stay
	 * distinct, because onActivityResult routes each result by its request code.
	 */
	private final int REQUEST_INRO = 0x04;// Activity返回码-->填写介绍
	private final int DATE_START = 0x03;// 日期
	private final int DATE_END = 33;// 日期

	/**
	 * Launch extra compared with "0", "1" and "12". It picks args[type] in send2webEdit, and "1"
	 * or "12" makes the loaded record read-only.
	 */
	String class_teacher;

	private final int THEAM = 0x05;// Activity返回码-->选择主题
	private final int CREAT_ACTIVITY = 0x06;// Activity创建返回码
	private final int CREAT_UPDATE = 303;// 更新
	private final int CREAT_GROUP = 0x08;// 创建分组返回码
	/**
	 * Stored on each PhotoInfo as its codeFlag and passed to ImageUpload.upload. handler appends
	 * the returned savename to saveNameResult under UPLOAD_RESULT_FILE and to saveName under
	 * UPLOAD_RESOURCE_FILE.
	 */
	private final int UPLOAD_RESULT_FILE = 100;// 结果上传成功
	private final int UPLOAD_RESOURCE_FILE = 200;// 资源上传成功
	private final int STU_ALREDY_LIST = 2015;// 已报名名单
	private EditText et_theam_content;
	private EditText et_da_theam_content;
	private TextView tv_add_thream;

	/**
	 * Student array parsed from the detail reply. Every SelectedStuAdapter built in this class
	 * receives it as its last argument.
	 */
	private JSONArray jsonArray;
	private TextView tv_nodate;
	private EditText et_introduce;
	private EditText et_time;
	private EditText et_end_time;
	private EditText o_address;
	private EditText et_region;
	private EditText et_feeling;
	private GridView gv_img;
	/**
	 * Labels loaded from R.array.et_examine. The category level in et_pid is one-based, so level n
	 * shows textworlds[n-1].
	 */
	private String[] textworlds;
	private ScrollView sv_all;
	private HorizontalScrollView scroll_class;
	/**
	 * Guards initPPW so that the initial empty group is posted only on the first call.
	 */
	boolean isFirst = true;
	int count = 1;
	private ImageView add_image;
	private ImageView add_answer;
	private GridView content_view;// 拍照或者选择的照片
	private PopupWindow popupWindow, singleSelect;
	private PopupWindow resultPopupWindow;
	private PPWSelectStu ppwSelectStu;
	private PPWStudentResultByT popouStudentResult;
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";// 文件
	private static final int REQUEST_CODE_FILE = 6;// 文件
	private RatingBar rb_techer_star, rb_myself_star;
	private PPWSingleSelect ppwSingleSelect;
	private Intent intent;
	/**
	 * Static reference set in findViews. The adapter, both handlers and the pop-up callbacks use
	 * it for toasts, progress dialogs and finishing the screen.
	 */
	public static CreateActivty context;
	static int currentIndex = 0;
	boolean isEableShowResult = true;
	/** 选取图片工具 */
	private Intent fileChooserIntent;
	/**
	 * When true, send2webEdit requests the year detail (OrderLog.societyDetail) instead of
	 * Order.detailSociety. The manager branch of the detail reply also uses it to keep the delete
	 * button hidden.
	 */
	private boolean flage = false;// 是否是年课程详情
	private String od_years;
	private String sort;
	private String code;
	private String chuangjian;
	/**
	 * When true, send2webEdit switches to year-detail mode: it sets flage and copies od_year into
	 * od_years and o_id into od_id.
	 */
	private boolean isyear;// 是否是年课程报名
	private String od_year;
	private String check;// 是否是老师
	private String wangNianXiangQing;// 往年详情

	private String tag = "CreateActivty";
	private String no;

	private CheckBox icon_value, icon_value_theam;

	private JSONObject o_detail;

	ImageView btn_image;
	private ProgressBar progressBar;

	private ImageChooseAdapter imageChooseAdapter;

	private LinearLayout ll_answer;

	private String grade;// 年级
	private LayoutInflater inflater;
	private String open = "";
	/**
	 * One-element array handed to PPWSelectStu.getSelectSudPopupWindow, so the pop-up and this
	 * activity read and write the same slot. codeResult[0] is the group index used by the confirm
	 * callback and by the THEAM result.
	 */
	private int[] codeResult = new int[1];
	/**
	 * Keyed by each created group's status string. Each entry gets a new empty array when handler
	 * processes CREAT_GROUP.
	 */
	private HashMap<String, JSONArray> hashMap = new HashMap<String, JSONArray>();
	/**
	 * One map per student group, with keys "title", "status" and "list". "list" holds a JSONArray
	 * of student objects. Index 0 is the first group, and commit sends students and the fallback
	 * grade only from group 0.
	 */
	private List<Map<String, Object>> groupName = new ArrayList<Map<String, Object>>();
	private LinearLayout llay_map;
	private LinearLayout inclued_all_result;
	/**
	 * The same list instance backs ImageChooseAdapter. Anything added here appears in the grid
	 * after notifyDataSetChanged, and removals made by the adapter change this list as well.
	 */
	private List<PhotoInfo> hasList = new ArrayList<PhotoInfo>();

	/**
	 * Grid adapter for attached images. It shows at most six items while collapsed, starts the
	 * upload of any item flagged as needing one when the item is bound, and removes items along
	 * with their entries in saveName and saveNameResult.
	 */
	public class ImageChooseAdapter extends BaseAdapter {

		/** 删除按钮显隐标记 */
		boolean deleteEable = false;
		/** 是否显示全部，否则隐藏 */
		private boolean isShowMore = false;

		/**
		 * Holds the list passed to the constructor, which CreateActivty passes as its own hasList,
		 * so the two share one list.
		 */
		private List<PhotoInfo> hasListI;
		private ImageChooseAdapter imageChooseAdapter;
		private Handler handler;

		/**
		 * handler is the activity's handler. uploadThis passes it to ImageUpload so that upload
		 * replies reach its UPLOAD_RESULT_FILE and UPLOAD_RESOURCE_FILE cases.
		 */
		public ImageChooseAdapter(List<PhotoInfo> hasList, Handler handler) {
			this.hasListI = hasList;
			this.imageChooseAdapter = this;
			this.handler = handler;
		}

		/**
		 * 图片删除按钮显示隐藏
		 */
		public void showDelete(boolean deleteEable) {
			// Only stores the flag. Callers call notifyDataSetChanged themselves, as the
			// root-layout click listener does, so that bound rows pick up the change.
			this.deleteEable = deleteEable;
		}

		/**
		 * Refreshes right away because getCount depends on the flag. The ck_more checkbox calls
		 * it.
		 */
		public void showMore(boolean isShowMore) {
			this.isShowMore = isShowMore;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// With 9 photos the count is 6 while collapsed and 9 when expanded. With 4 photos it
			// is 4 in both states, so the grid never asks for a position beyond the list.
			int i = 6;
			if (isShowMore) {
				i = hasListI.size();
			} else {
				if (hasListI.size() <= 6) {
					i = hasListI.size();
				}
			}

			return i;
		}

		@Override
		public PhotoInfo getItem(int position) {

			// Reads straight from the shared list, so positions stay valid only while the list is
			// not changed between getCount and binding.
			return hasListI.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row builds a ViewHolder, which tags the view and attaches its long-press and
			// click listeners once. A recycled row gets its holder back from the tag instead.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_file_image, null);
				holder = new ViewHolder(convertView, getItem(position), position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final PhotoInfo photoInfo = hasListI.get(position);
			// Refreshed on every bind because the holder's image click listener reads positi, and
			// a recycled row may now show a different item.
			holder.positi = position;
			holder.tv_file_path = (TextView) convertView.findViewById(R.id.tv_file_path);
			holder.ic_head = (ProcessImageView) convertView.findViewById(R.id.ic_head);// 图片
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);

			// Sets the default visibility of the delete icon. The upload branch below can override
			// it for items being uploaded.
			if (deleteEable) {
				holder.iv_delete.setVisibility(View.VISIBLE);
			} else {
				holder.iv_delete.setVisibility(View.GONE);
			}
			// 公开归类
			if ("1".equals(photoInfo.getIs_public())) {
				// A public item shows the iv_ispublic marker. A private item shows the class and
				// name text that showResource built, or hides the text when there is none.
				holder.iv_ispublic.setVisibility(View.VISIBLE);// 公开的
				holder.tv_file_person.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(photoInfo.getBottomInfo())) {// 私有的图片
					holder.tv_file_person.setText(photoInfo.getBottomInfo());
					holder.tv_file_person.setVisibility(View.VISIBLE);
				} else {
					holder.tv_file_person.setText("");
					holder.tv_file_person.setVisibility(View.GONE);
				}
				holder.iv_ispublic.setVisibility(View.GONE);
			}

			// Progress comes from the PhotoInfo and is drawn by ProcessImageView on each bind.
			holder.ic_head.setProgress(getItem(position).getProcess());
			// Items needing upload call uploadThis on every bind, which guards itself with
			// isUploading, so an upload starts only once. After success the upload overlay and the
			// delete icon are hidden. Until then the overlay stays on and delete stays available.
			if (getItem(position).isNeedUpload()) {
				holder.uploadThis(getItem(position));
				if (getItem(position).isSucess()) {
					holder.iv_delete.setVisibility(View.GONE);
					holder.ic_head.setIsUpload(false);
				} else {
					holder.ic_head.setIsUpload(true);
					holder.iv_delete.setVisibility(View.VISIBLE);
				}
			} else {
				holder.ic_head.setIsUpload(false);

			}

			// Wraps the holder in a final one-element array so the anonymous delete listener can
			// reach it.
			final ViewHolder[] holders = { holder };
			holder.iv_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					holders[0].doremove(getItem(position));

				};
			});

			// The thumbnail key comes from ThumbnailsUtil.MapgetHashValue using the image id and
			// file path. RotateImageViewAware wraps ic_head together with the absolute path, and
			// image_resource_fail is shown when loading fails.
			UniversalImageLoadTool.disPlayMinPic(ThumbnailsUtil.MapgetHashValue(photoInfo.getImage_id(), photoInfo.getPath_file()), new RotateImageViewAware(holder.ic_head, photoInfo.getPath_absolute()),
					R.drawable.image_resource_fail);
			return convertView;
		}

		/**
		 * Matches items by rf_id rather than by object identity and then refreshes the grid.
		 */
		public void outRemove(PhotoInfo photoInfo) {
			for (int i = 0; i < hasListI.size(); i++) {
				if (hasListI.get(i).getRf_id().equals(photoInfo.getRf_id())) {
					hasListI.remove(i);
				}
			}
			notifyDataSetChanged();
		}

		/** 打开大图浏览 */
		public void showImage(int position) {
			// The viewer gets the whole list and the tapped index through the static
			// Appl.photoDate map, not through intent extras.
			Map<String, Object> mapPhoto = new HashMap<String, Object>();
			mapPhoto.put("photoList", hasListI);
			mapPhoto.put("selectIndex", position);
			Appl.photoDate = mapPhoto;
			Intent intent = new Intent(context, ViewPagerActivity.class);
			startActivity(intent);
		}

		/**
		 * Caches one row's views. It is created only for new rows, so its listeners stay bound to
		 * that row view for as long as the row is reused.
		 */
		class ViewHolder {
			PhotoInfo photoInfo;
			ImageView iv_delete, iv_ispublic;
			ProcessImageView ic_head;
			// 地址
			TextView tv_file_path, tv_file_person;

			int positi;

			public ViewHolder(View view, PhotoInfo photoInfo, int positon) {
				// The tag is how getView gets the holder back for recycled rows.
				view.setTag(this);
				this.photoInfo = photoInfo;
				positi = positon;
				// 文件
				ic_head = (ProcessImageView) view.findViewById(R.id.ic_head);// 图片
				iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
				iv_ispublic = (ImageView) view.findViewById(R.id.iv_ispublic);
				// 地址
				tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
				tv_file_person = (TextView) view.findViewById(R.id.tv_file_person);

				// Reads the activity's isEditable when the row is created. getView sets the delete
				// visibility again on every bind.
				if (!isEditable) {
					iv_delete.setVisibility(View.GONE);
				}

				// 拦截长按
				view.setOnLongClickListener(new View.OnLongClickListener() {

					// Returning true consumes the long press, so no other long-click handling runs
					// for the row.
					@Override
					public boolean onLongClick(View v) {
						return true;
					}

				});
				// Opens the full-screen viewer at positi, the position of the item currently
				// bound, not the one the row was created for.
				ic_head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showImage(positi);
					}
				});

			}

			/**
			 * Marks the item as uploading before calling ImageUpload, so later binds of the same
			 * item do not start it again. The item's codeFlag tells handler which savename list
			 * gets the result.
			 */
			public void uploadThis(final PhotoInfo photoInfo) {
				ic_head.setIsUpload(true);
				if (!photoInfo.isUploading()) {
					photoInfo.setUploading(true);
					final String urlPath;
					urlPath = photoInfo.getPath_absolute();
					ImageUpload.upload(handler, photoInfo, photoInfo.getCodeFlag(), urlPath, "file", ic_head);
				}
			}

			/**
			 * Drops the item's saveName from both resource lists so commit no longer sends it in
			 * args[rf_id]. It then removes the item itself, matched with equals, and refreshes the
			 * grid.
			 */
			void doremove(PhotoInfo photoInfo) {
				for (int i = 0; i < saveName.size(); i++) {
					if (saveName.get(i).equals(photoInfo.getSaveName())) {
						saveName.remove(i);
					}
				}
				for (int i = 0; i < saveNameResult.size(); i++) {
					if (saveNameResult.get(i).equals(photoInfo.getSaveName())) {
						saveNameResult.remove(i);
					}
				}

				for (int i = 0; i < hasListI.size(); i++) {
					if (photoInfo.equals(hasListI.get(i))) {
						hasListI.remove(i);
					}
				}

				ImageChooseAdapter.this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * a_ids filled by setHistoryPerson from the loaded student list. isContainsMine searches it
	 * before opening a student's result pop-up.
	 */
	private List<String> list_already_select = new ArrayList<String>();
	/**
	 * Resource files parsed from the detail reply. showStuResult passes them to the student result
	 * pop-up.
	 */
	private JSONArray resourceFile;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_create_activity);
		tv_remove = (TextView) findViewById(R.id.tv_remove);

		// Launch extras are read here, so init and the detail request can rely on them.
		class_teacher = getIntent().getStringExtra("class_teacher");
		parent = (RelativeLayout) findViewById(R.id.parent);
		// Set before any handler or pop-up can run, since they use the static context.
		context = this;

		inflater = getLayoutInflater();

		flage = getIntent().getBooleanExtra("flage", false);
		od_years = getIntent().getStringExtra("od_years");

		sort = getIntent().getStringExtra("sort");
		code = getIntent().getStringExtra("city");
		isyear = getIntent().getBooleanExtra("isyear", false);
		od_year = getIntent().getStringExtra("od_year");

		wangNianXiangQing = getIntent().getStringExtra("wangNianXiangQing");
		chuangjian = getIntent().getStringExtra("chuangjian");

		// Delete is hidden in year-detail mode (flage) and when creating a new record (chuangjian
		// not empty). Otherwise it starts out visible.
		if (flage == true) {
			tv_remove.setVisibility(View.GONE);
		} else {
			tv_remove.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(chuangjian)) {
			tv_remove.setVisibility(View.GONE);
		}
		
		
		et_da_theam_content = (EditText)findViewById(R.id.et_da_theam_content);
		line_cateo = (View)findViewById(R.id.line_cateo);
		// Level labels, indexed later by et_pid.
		textworlds = getResources().getStringArray(R.array.et_examine);
		
		
		

		rl_wodechengguo = (RelativeLayout) findViewById(R.id.rl_wodechengguo);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		ck_more = (CheckBox) findViewById(R.id.ck_more);

		rlay_content = (RelativeLayout) findViewById(R.id.rlay_content);

		ll_make_appointment = (LinearLayout) findViewById(R.id.ll_make_appointment);

		tv_backfather = (TextView) findViewById(R.id.tv_backfather);

		tv_nodate = (TextView) findViewById(R.id.tv_nodate);

		tv_add_thream = (TextView) findViewById(R.id.tv_add_thream);
		et_theam_content = (EditText) findViewById(R.id.et_theam_content);
		tv_make_appointment = (TextView) findViewById(R.id.tv_make_appointment);
		select_stud = (ImageView) findViewById(R.id.select_stud);

		et_title = (EditText) findViewById(R.id.et_title);

		o_address = (EditText) findViewById(R.id.et_groud);

		et_introduce = (EditText) findViewById(R.id.et_introduce);

		et_time = (EditText) findViewById(R.id.et_time);

		et_end_time = (EditText) findViewById(R.id.et_end_time);

		et_region = (EditText) findViewById(R.id.et_region);

		et_feeling = (EditText) findViewById(R.id.et_feeling);
		icon_value = (CheckBox) findViewById(R.id.icon_value);
		icon_value_theam = (CheckBox) findViewById(R.id.icon_value_theam);
		// The theme collapse toggle stays hidden until a detail reply has loaded a theme.
		icon_value_theam.setVisibility(View.GONE);

		scroll_class = (HorizontalScrollView) findViewById(R.id.scroll_class);
		gv_img = (GridView) findViewById(R.id.gv_img);

		tv_select_student = (TextView) findViewById(R.id.tv_select_student);
		// Group selection starts at group 0.
		codeResult[0] = 0;

		content_view = (GridView) findViewById(R.id.content_view);

		add_image = (ImageView) findViewById(R.id.add_image);// 文件上传

		add_answer = (ImageView) findViewById(R.id.add_answer);// 结果
		sv_all = (ScrollView) findViewById(R.id.sv_all);

		ll_answer = (LinearLayout) findViewById(R.id.ll_answer);

		inclued_all_result = (LinearLayout) findViewById(R.id.inclued_all_result);

		rb_techer_star = (RatingBar) findViewById(R.id.rb_techer_star);
		rb_myself_star = (RatingBar) findViewById(R.id.rb_myself_star);
		tv_remove.setOnClickListener(this);

		// PauseOnScrollListener with pauseOnScroll true and pauseOnFling false pauses image
		// loading while the user drags the grid and keeps it running during a fling.
		gv_img.setOnScrollListener(new PauseOnScrollListener(UniversalImageLoadTool.getImageLoader(), true, false));

		content_view.setOnScrollListener(new PauseOnScrollListener(UniversalImageLoadTool.getImageLoader(), true, false));

		// 地图定位
		llay_map = (LinearLayout) findViewById(R.id.llay_map);
		llay_map.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String endName = o_address.getText().toString().trim();
				// The map screen opens only when the detail reply supplied both o_lat and o_lng.
				// The typed address is added as endName only when it is not blank.
				if (o_lat == null || o_lat.equals("") || o_lng == null || o_lng.equals("")) {

					Toast.makeText(context, "暂无具体地址", Toast.LENGTH_LONG).show();

				} else {
					Intent intent = new Intent(CreateActivty.this, PlaceActivity.class);

					if (endName != null && !endName.equals("")) {
						intent.putExtra("endName", endName);
					}

					intent.putExtra("o_lat", o_lat);
					intent.putExtra("o_lng", o_lng);
					startActivity(intent);
				}

			}
		});

		btn_image = (ImageView) findViewById(R.id.btn_image);
		// btn_image stays hidden until the detail reply provides coordinates.
		btn_image.setVisibility(View.GONE);

		// For a_type "99" or "21", the delete button, the submit row and the rl_wodechengguo row
		// are hidden.
		String a_type = Appl.getAppIns().getA_type();
		if (a_type.equals("99") || a_type.equals("21")) {
			tv_remove.setVisibility(View.GONE);
			ll_make_appointment.setVisibility(View.GONE);
			rl_wodechengguo.setVisibility(View.GONE);
		}
		isGone();
	}

	/**
	 * Called again at the end of the detail reply, because that reply turns tv_remove back on for
	 * several roles and these rules must take precedence.
	 */
	public void isGone() {
		if (Appl.getAppIns().getA_type().equals("99")) {
			tv_remove.setVisibility(View.GONE);
		}

		// 往年详情进入
		if (!TextUtils.isEmpty(wangNianXiangQing)) {
			tv_remove.setVisibility(View.GONE);
			ll_make_appointment.setVisibility(View.GONE);
			rl_wodechengguo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void init() {

		// The record ids come from the launch intent. An o_id or od_id that is present and not
		// empty means an existing record.
		intent = getIntent();
		o_id = intent.getStringExtra("o_id");
		od_id = intent.getStringExtra("od_id");

		check = intent.getStringExtra("check");
		no = intent.getStringExtra("type");

		// For an existing record this sends the detail request with flag 0, which mHandler handles
		// as case 0, and sets isEdit before initPPW runs. For a new record the answer section is
		// hidden.
		if ((o_id != null && !"".equalsIgnoreCase(o_id)) || (od_id != null && !"".equals(od_id))) {
			send2webEdit(0);
			isEdit = true;
			o_title = intent.getStringExtra("o_title");

			if (o_title == null || "".equalsIgnoreCase(o_title)) {
				tv_backfather.setText("");// 更新时主题
			} else {
				tv_backfather.setText(o_title);
			}
		} else {
			ll_answer.setVisibility(View.GONE);
		}

		// Role rules are applied after the branch above and override it: a_type "2" and managers
		// never see the answer section, and a_type "1" always does.
		if ("2".equals(Appl.getAppIns().getA_type()) || MoreUtilsC.isManager()) {
			ll_answer.setVisibility(View.GONE);
		} else if ("1".equals(Appl.getAppIns().getA_type())) {
			ll_answer.setVisibility(View.VISIBLE);
		}
		// 如果是学校管理员
		if (MoreUtilsC.isManager()) {
			ll_make_appointment.setVisibility(View.GONE);
			
		}

		initPPW();
	}

	/**
	 * Builds the student-selection and region pop-ups. On the first call for a new record it also
	 * posts CREAT_GROUP, so group 1 exists before students are added.
	 */
	private void initPPW() {
		if (isFirst) {
			isFirst = false;

			if (!isEdit) {// 如果是更新就什么都不变
				addGroup(CREAT_GROUP);
			}

		}
		// 选择学生
		ppwSelectStu = PPWSelectStu.getInstence(CreateActivty.this, id_theam, open, o_id);
		//如果是学生则进入这个
		if ("1".equals(Appl.getAppIns().getA_type())) {
			ppwSelectStu.isstu = true;
		} else {
			ppwSelectStu.isstu = false;
		}
		
		// The confirm callback rebuilds the student grid from the group list at codeResult[0] and
		// updates the count in the student label.
		popupWindow = ppwSelectStu.getSelectSudPopupWindow(groupName, inflater, new Do_Confirm_Result() {

			@Override
			public void doConfirm(Map<String, JSONObject> studArr) {
				// 添加学生时候进行分组适配
				JSONArray stuArray = (JSONArray) groupName.get(codeResult[0]).get("list");

				setStuNum(stuArray);

				stuAdapter = new SelectedStuAdapter(inflater, myViewOnClickListener, stuArray, "2", codeResult[0], isEditable, grade,jsonArray);
				gv_img.setAdapter(stuAdapter);
				isEableShowResult = false;// 可能需要显示成果
			}
		}, codeResult, "1");

		ppwSingleSelect = PPWSingleSelect.getinstence();
		// The region pop-up returns a map with a display "key" and a "value" code. An empty value
		// clears the field, and checkDate then rejects the form.
		singleSelect = ppwSingleSelect.getStudentPopupWindow(inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object studArr) {

				mapRegion = (Map<String, String>) studArr;

				et_region.setText(mapRegion.get("key"));
				if (TextUtils.isEmpty(mapRegion.get("value"))) {
					et_region.setText("");
				}

			}
		}, PPWSingleSelect.getRegion());

	}

	/** 请求活动详情 */
	public void send2webEdit(int flag) {
		// flag becomes the reply's msg.what. With 0, mHandler fills the form. The content area
		// stays hidden until that reply arrives.
		rlay_content.setVisibility(View.GONE);
		Map<String, Object> partmers = new HashMap<String, Object>();
		CustomProgressDialogUtils.showDialog(context);
		LogUtils.e("是否要请求往年课程的详情", "" + flage);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		if (Appl.getAppIns().getA_type().equals("99")) {
			partmers.put("args[a_region]", code);
		}
		// Year mode reuses o_id as the year record id (od_id) and od_year as the year.
		if (isyear) {
			flage = true;
			od_years = od_year;
			od_id = o_id;
		}
		if (flage) {
			// The year falls back first to the extra, then to Appl's od_year, and finally to
			// "2015".
			if (TextUtils.isEmpty(od_years)) {
				od_years = Appl.getAppIns().getOd_year();
				if (TextUtils.isEmpty(od_years)) {
					od_years = "2015";
				}
			}
			partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
			partmers.put("args[od_year]", od_years);
			partmers.put("args[ol_id]", od_id);
			if (Appl.getAppIns().getA_type().equals("99")) {
				partmers.put("args[a_region]", code);
				if (!TextUtils.isEmpty(sort)) {
					partmers.put("args[a_sort]", sort);
				}
			}
			new RequestThread(progressBar, mHandler, "OrderLog.societyDetail", flag, partmers);
			tv_remove.setVisibility(View.GONE);
		} else {
			partmers.put("args[o_id]", o_id);
			// class_teacher "0" sends type 2, "1" sends type 1, and any other value sends 0.
			if ("0".equalsIgnoreCase(class_teacher)) {
				partmers.put("args[type]", 2);
			} else if ("1".equalsIgnoreCase(class_teacher)) {
				partmers.put("args[type]", 1);
			} else {
				partmers.put("args[type]", 0);
			}
			partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
			if (Appl.getAppIns().getA_type().equals("99") && !TextUtils.isEmpty(sort)) {
				partmers.put("args[a_sort]", sort);
			}
			// For a manager, a_type is replaced with "12" and the type argument is removed.
			if (MoreUtilsC.isManager()) {
				partmers.put("args[a_type]", "12");
				partmers.remove("args[type]");
			}
			new RequestThread(progressBar, mHandler, "Order.detailSociety", flag, partmers);
		}
		tv_remove.setVisibility(View.GONE);
	}

	private String od_id;

	/**
	 * Listener that resumes image loading when scrolling goes idle and pauses it in any other
	 * scroll state.
	 */
	class MyOnScrollListener implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {};

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// experience lag in scrolling,so resume pictureLoadTool
				UniversalImageLoadTool.resume();
				break;

			default:
				UniversalImageLoadTool.pause();
				break;
			}

		}
	}

	// 删除活动
	private void removeSociety() {
		// Builds the Order.removeSociety request. handler processes the reply under
		// ACTIVITY_REMOVE.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[o_id]", o_id);
		// The role checks run in order and the first match sets type. A manager then overrides
		// a_type with "12" and drops type.
		if (MoreUtilsC.isMaAndSocietys()) {
			partmers.put("args[type]", "1");
		} else if (MoreUtilsC.isSocietys_teacher()) {
			partmers.put("args[type]", "2");
		} else if (MoreUtilsC.isClass_teacher()) {
			partmers.put("args[type]", "1");
		}
		if (MoreUtilsC.isManager()) {
			partmers.put("args[a_type]", "12");
			partmers.remove("args[type]");
		}
		// The region code is sent only for a_type "99", and only when the city extra was given.
		if ("99".equals(Appl.getAppIns().getA_type()) && !TextUtils.isEmpty(code)) {
			partmers.put("args[a_region]", code);
		}
		new RequestThread(handler, "Order.removeSociety", ACTIVITY_REMOVE, partmers);
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
		tv_add_thream.setOnClickListener(this);

		select_stud.setOnClickListener(this);
		tv_make_appointment.setOnClickListener(this);

		et_introduce.setOnClickListener(this);
		et_time.setOnClickListener(this);
		et_end_time.setOnClickListener(this);

		add_image.setOnClickListener(this);// 文件上传
		add_answer.setOnClickListener(this);// 结果
		et_theam_content.setOnClickListener(this);

		et_feeling.setOnClickListener(this);
		tv_select_student.setOnClickListener(this);
		et_region.setOnClickListener(this);
		icon_value.setOnClickListener(this);
		icon_value_theam.setOnClickListener(this);
		ck_more.setOnClickListener(this);
		

		// Tapping the root layout hides the delete icons on the image grid.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (imageChooseAdapter != null) {
					imageChooseAdapter.showDelete(false);
					imageChooseAdapter.notifyDataSetChanged();
				}

			}
		});

	}

	@Override
	protected void widgetClick(View view) {

		// Most field clicks return early while isEditable is false, so a record that is read-only
		// opens no editor screens.
		switch (view.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(context);
			break;

		case R.id.icon_value:
			if (gv_img.getVisibility() == View.VISIBLE) {
				gv_img.setVisibility(View.GONE);
			} else {
				gv_img.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.tv_add_thream:
		case R.id.et_theam_content:
			// The category is locked once a detail reply has loaded (isEditableThrem false), and
			// also whenever the record is read-only.
			if (!isEditable || !isEditableThrem) {
				return;
			}
			intent = new Intent(context, SelectTheam.class);
			intent.putExtra("theam_content", et_theam_content.getText().toString());
			intent.putExtra("theam_id", id_theam);
			intent.putExtra("open", open);// 主题等级
			intent.putExtra("editId", editId);
			intent.putExtra("addingFatherId", addingFatherId);
			// 年级
			intent.putExtra("grade", grade);

			LogUtils.e("theam-->", "theam_id=" + id_theam + "open=" + open + "addingFatherId=" + addingFatherId);

			startActivityForResult(intent, THEAM);
			break;

		case R.id.select_stud:
			// 添加分组

			if (groupName.size() <= 0) {
				ToastUtils.showShort(CreateActivty.this, "不能添加分组");
				return;
			}
			// Scans every group for an empty student list and keeps the last empty index. For
			// groups with 3 and 0 students, a is 1 and the toast names group "2". A new group is
			// added only when no group is empty.
			int a = -1;
			for (int i = 0; i < groupName.size(); i++) {
				JSONArray list = (JSONArray) groupName.get(i).get("list");
				if (list.length() == 0) {
					a = i;
				}
			}

			if (a == -1) {
				addGroup(CREAT_GROUP);
			} else {
				ToastUtils.showShort(CreateActivty.this, (a + 1) + "组还未添加学生");
			}

			break;

		case R.id.et_introduce:
			if (!isEditable) {
				return;
			}
			intent = new Intent(context, InputActivity.class);

			String str = et_introduce.getText().toString();

			if (str != null && !"".equals(str)) {
				intent.putExtra("string", str);
			}

			startActivityForResult(intent, REQUEST_INRO);
			break;

		case R.id.et_time:
			if (!isEditable) {
				return;
			}
			// The calendar receives the current text and both stored timestamps, and returns its
			// choice through onActivityResult under DATE_START.
			KeyBoardUtils.closeKeyBoard(CreateActivty.this, et_time);
			intent = new Intent(context, CaldroidActivity.class);
			intent.putExtra("selectedDate", et_time.getText().toString());
			intent.putExtra("start_or_end", "start");
			intent.putExtra("datetime_start", datetime_start);
			intent.putExtra("datetime_end", datetime_end);
			startActivityForResult(intent, DATE_START);
			break;

		case R.id.et_end_time:
			if (!isEditable) {
				return;
			}
			KeyBoardUtils.closeKeyBoard(CreateActivty.this, et_end_time);
			intent = new Intent(context, CaldroidActivity.class);
			intent.putExtra("selectedDate", et_time.getText().toString());
			intent.putExtra("start_or_end", "end");
			intent.putExtra("datetime_start", datetime_start);
			intent.putExtra("datetime_end", datetime_end);
			startActivityForResult(intent, DATE_END);// 日期-结束
			break;

		case R.id.et_region:
			// The region pop-up is created in initPPW, so the null check covers clicks that arrive
			// before init has run.
			if (singleSelect != null) {
				singleSelect.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}

			break;
		case R.id.tv_make_appointment:

			// The same button submits when the form is editable and closes the screen when it is
			// not.
			if (isEditable) {
				commit();
				
			} else {
				AppManager.getAppManager().finishActivity(this);
				
			}
			
			break;
		case R.id.tv_remove:// 删除
			// Deletion happens only after the user confirms in the pop-up, which then calls
			// removeSociety.
			PopupWindow ppwConfrim = PPWConfrim.getinstence().getConfrimPopupWindow(inflater, new Do_Confirm_Do() {
			
				@Override
				public void doConfirm(Object studArr) {
					removeSociety();
					
				}
			}, getText(R.string.confrim_delete).toString());
			ppwConfrim.showAtLocation(tv_remove, Gravity.CENTER, 0, 0);
			
			break;

		case R.id.add_image:// 文件上传
			if (isEditable) {
				selectAnwser(REQUEST_CODE_FILE);
			}

			break;
		case R.id.ck_more:
			if (imageChooseAdapter != null) {
				if (ck_more.isChecked()) {
					imageChooseAdapter.showMore(true);
				} else {
					imageChooseAdapter.showMore(false);
				}
			}
			break;
		case R.id.icon_value_theam:
			// Checked collapses the theme text to one ellipsized line. Unchecked restores
			// unlimited lines.
			if (icon_value_theam.isChecked()) {
				et_theam_content.setMaxLines(1);
				et_theam_content.setEllipsize(TruncateAt.END);
				et_theam_content.setSingleLine(true);
				et_theam_content.invalidate();
			} else {
				et_theam_content.setMaxLines(Integer.MAX_VALUE);// 默认
				et_theam_content.setSingleLine(false);
				et_theam_content.setEllipsize(null);
				et_theam_content.invalidate();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Server savenames of uploaded resources, plus the rf_ids of loaded files that are not
	 * private. commit joins it with saveNameResult into args[rf_id].
	 */
	private ArrayList<String> saveName = new ArrayList<String>();// 资源列表
	/**
	 * Savenames returned for result uploads, filled under UPLOAD_RESULT_FILE.
	 */
	private ArrayList<String> saveNameResult = new ArrayList<String>();// 结果资源列表

	private LinearLayout ll_make_appointment;
	private Map<String, List<PhotoInfo>> helpUpload = new HashMap<String, List<PhotoInfo>>();
	private RelativeLayout parent;
	private TextView tv_select_student;// 学生（6）
	private static final int REQUEST_CODE_FILE_ANSWER_HELP = 1000;
	private static final int ACTIVITY_REMOVE = 1001;
	/**
	 * Collects the rf_ids of loaded files whose is_public is "0". commit builds args[rf_id] only
	 * from saveName and saveNameResult.
	 */
	private ArrayList<String> savePublicName = new ArrayList<String>();
	private CheckBox ck_more;

	/** 公用的选择图片的请求 */
	private void selectAnwser(final int codeFlag) {

		// codeFlag is also the request code, so the picker's result comes back to the matching
		// case in onActivityResult.
		fileChooserIntent = new Intent(CreateActivty.this, SelectPhotoActivity.class);

		// The picker opens only when external storage is mounted. Otherwise a hint toast is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			startActivityForResult(fileChooserIntent, codeFlag);
		} else {
			ToastUtils.showShort(context, getText(R.string.sdcard_unmonted_hint).toString());
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast: category,
	 * title (at least two characters, so "A" fails), start date, place, then a region with a
	 * non-empty value code.
	 */
	public boolean checkDate() {

		if (id_theam == null || "".equals(id_theam)) {
			ToastUtils.showShort(context, "请选择分类");
			return false;
		}
		String o_title = et_title.getText().toString();// 标题
		if (o_title == null || "".equals(o_title)) {
			ToastUtils.showShort(context, "请填写主题");
			return false;
		} else if (o_title.length() < 2) {
			ToastUtils.showShort(context, "主题不少于两个字");
			return false;
		}

		String ac_start_time = et_time.getText().toString();

		if (ac_start_time == null || "".equals(ac_start_time)) {
			ToastUtils.showShort(context, "请选择开始日期");
			return false;
		}

		String ac_place = o_address.getText().toString();

		if (ac_place == null || "".equals(ac_place)) {
			ToastUtils.showShort(context, "请填写场地");
			return false;
		}

		if (mapRegion == null) {
			ToastUtils.showShort(context, "请选择区域");
			return false;
		} else {
			if (TextUtils.isEmpty(mapRegion.get("value"))) {
				ToastUtils.showShort(context, "请选择区域");
				return false;
			}
		}

		return true;
	}

	private String datetime_start;
	private String datetime_end;
	private String editId;

	/**
	 * Sends nothing unless checkDate passes, which also guarantees that mapRegion has a value when
	 * args[o_region] is set below.
	 */
	public void commit() {
		if (checkDate() == false) {
			return;
		}
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());

		// Uses the grade returned by the category screen when there is one. Otherwise it takes
		// c_grade of the first student in group 0. If that group is empty, the JSONException is
		// caught and no grade is sent.
		if (grade != null) {
			partmers.put("args[c_grade]", grade);
		} else {
			// 取第一组第一个学生的年级
			if (groupName != null && groupName.size() > 0) {
				Map<String, Object> map = groupName.get(0);
				JSONArray studArr = (JSONArray) map.get("list");
				try {
					JSONObject object = (JSONObject) studArr.get(0);
					String c_grade = object.optString("c_grade");
					partmers.put("args[c_grade]", c_grade);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}

		}

		if (isEdit) {
			partmers.put("args[o_id]", o_id);
		}

		String o_title = et_title.getText().toString();// 标题
		partmers.put("args[o_title]", o_title);

		// Teachers whose teacher_type is "0" also send type 2.
		if ("0".equalsIgnoreCase(Appl.getAppIns().getTeacher_type())) {
			partmers.put("args[type]", "2");

		}

		partmers.put("args[et_id]", id_theam);
		partmers.put("args[et_pid]", open);// 主题spinner
		// The calendar returns milliseconds and the server takes seconds. Keeping the first 10
		// characters of a 13-digit millisecond value yields the seconds. A missing start time is
		// caught and logged, and the argument is then left out.
		try {
			partmers.put("args[o_start_time]", datetime_start.substring(0, 10));
		} catch (Exception e1) {
			LogUtils.e(tag, "creatactivity  时间提交异常");
		}
		try {
			// The end time is optional and is sent in the same truncated form only when present.
			if (!TextUtils.isEmpty(datetime_end)) {
				partmers.put("args[o_end_time]", datetime_end.substring(0, 10));
			}
		} catch (Exception e1) {
			LogUtils.e(tag, "creatactivity  时间提交异常");
		}
		if (!TextUtils.isEmpty(mapRegion.get("value"))) {
			partmers.put("args[o_region]", mapRegion.get("value"));// 区域
		}
		partmers.put("args[o_address]", o_address.getText().toString());// 地点
		partmers.put("args[o_summary]", et_introduce.getText().toString());// 活动介绍

		// Joins the a_ids of group 0, stripping the trailing comma, so ids 5 and 8 become "5,8".
		// No ids means a toast and no request.
		boolean isExistStud = false;
		String temp = "";
		if (groupName != null && groupName.size() > 0) {
			Map<String, Object> map = groupName.get(0);
			JSONArray studArr = (JSONArray) map.get("list");

			for (int i = 0; i < studArr.length(); i++) {

				JSONObject object;
				try {
					object = (JSONObject) studArr.get(i);
					String a_id = object.optString("a_id");
					temp += a_id + ",";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (temp.length() > 0) {
				temp = temp.substring(0, temp.lastIndexOf(","));
				isExistStud = true;
			}

		}

		if (isExistStud == false) {
			ToastUtils.showShort(context, "请添加学生");
			return;
		}

		// Concatenates resource and result savenames and removes the last comma. args[rf_id] is
		// omitted when both lists are empty.
		String rf = "";// 所有的资源列表
		for (int i = 0; i < saveName.size(); i++) {
			rf += saveName.get(i) + ",";
		}
		for (int i = 0; i < saveNameResult.size(); i++) {
			rf += saveNameResult.get(i) + ",";

		}
		if (rf.length() > 0) {// 有文件就上传
			if (rf.endsWith(",")) {
				rf = rf.substring(0, rf.lastIndexOf(","));
			}
			partmers.put("args[rf_id]", rf);
		}

		// The dialog is dismissed in handler. A non-empty chuangjian inserts a new record and also
		// sends the student ids. Otherwise an update is sent, which carries no student list.
		CustomProgressDialogUtils.showDialog(context);
		// 新添加
		if (chuangjian != null && !"".equals(chuangjian)) {
			partmers.put("args[students]", temp);
			new RequestThread(handler, "Order.insertSociety", CREAT_ACTIVITY, partmers);
		} else {
			// 更新
			new RequestThread(handler, "Order.updateSociety", CREAT_UPDATE, partmers);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String str;
		// A null result, such as a cancelled child screen, is ignored for every request code.
		if (null == data)
			return;
		switch (requestCode) {
		case REQUEST_CODE_FILE_ANSWER_HELP:
			// 答题结果上传
			List<PhotoInfo> hasListResultHelp = Appl.getAppIns().getHasList();
			// Picked help images are flagged for upload with codeFlag 500 and handed to the
			// student result pop-up, which showStuResult must already have created.
			for (PhotoInfo photoInfo : hasListResultHelp) {
				photoInfo.setNeedUpload(true);
				photoInfo.setHelp(true);
				photoInfo.setCodeFlag(500);
			}
			popouStudentResult.addAllPhoto(hasListResultHelp);
			break;

		case REQUEST_CODE_FILE:
			// The picker leaves its selection in Appl's hasList. Each item is flagged for a
			// resource upload, and the adapter is created on first use. Binding the new rows then
			// starts the uploads in getView.
			List<PhotoInfo> hasList1 = Appl.getAppIns().getHasList();
			for (PhotoInfo photoInfo : hasList1) {
				photoInfo.setNeedUpload(true);
				photoInfo.setCodeFlag(UPLOAD_RESOURCE_FILE);
			}
			hasList.addAll(hasList1);
			LogUtils.e(tag, hasList1.toString());
			// Reuses the existing adapter when there is one, since it already points at hasList.
			if (imageChooseAdapter == null) {
				imageChooseAdapter = new ImageChooseAdapter(hasList, handler);
				content_view.setAdapter(imageChooseAdapter);
			} else {
				imageChooseAdapter.notifyDataSetChanged();
			}
			break;
		
		case REQUEST_INRO:// 活动介绍
			str = data.getStringExtra("content");
			et_introduce.setText(str);
			break;

		case DATE_START:// 起始日期
			// The calendar returns a millisecond string. It is kept raw for commit and formatted
			// for display.
			str = data.getStringExtra("datetime");
			datetime_start = str;
			et_time.setText(DateUtil.getSampleDateTime(Long.parseLong(str)));
			break;
		case DATE_END:// 结束日期
			str = data.getStringExtra("datetime");
			datetime_end = str;
			et_end_time.setText(DateUtil.getSampleDateTime(Long.parseLong(str)));
			break;

		case THEAM:// 选择主题
			// A new category clears the current group's students, shows the empty grid and
			// requests the already-registered list for the new et_pid, in that order. The student
			// label and the pop-up's class list are reset as well.
			str = data.getStringExtra("theam_content");
			grade = data.getStringExtra("grade");
			if (str != null && !"".equals(str)) {
				et_theam_content.setText(MoreUtilsC.transtHtml(str));
			}
			String open_id = data.getStringExtra("open");

			// Replaces the list of the group at codeResult[0] with a new empty array, so students
			// picked under the old category are dropped.
			groupName.get(codeResult[0]).put("list", new JSONArray());

			stuAdapter = new SelectedStuAdapter(inflater, myViewOnClickListener, (JSONArray) groupName.get(codeResult[0]).get("list"), "2", codeResult[0], isEditable, grade, jsonArray);
			gv_img.setAdapter(stuAdapter);

			getAlreadyStu(open_id);

			setStuNum(null);

			ppwSelectStu.notifyClassList(open_id);
			id_theam = data.getStringExtra("theam_id");
			open= data.getStringExtra("open");
			if(!TextUtils.isEmpty(open)) {
				line_cateo.setVisibility(View.VISIBLE);
				et_da_theam_content.setVisibility(View.VISIBLE);
				try {
					// open is one-based. "2" gives index 1 and so textworlds[1]. An index out of
					// range leaves the text empty, and a value that is not numeric is caught
					// silently.
					int sum = Integer.parseInt(open)-1;
					String theam_content = "";
					for (int j = 0; j < textworlds.length; j++) {
						if(j==sum) {
							theam_content = textworlds[j];
							break;
						}
					}
					et_da_theam_content.setText(theam_content);
				} catch (Exception e) {
					
				}
				
				
			}
			editId = data.getStringExtra("editId");
			addingFatherId = data.getStringExtra("addingFatherId");
			break;
		default:
			break;
		}

	};

	/**
	 * One flag per group entry marking the selected one. Group creation and the detail reply both
	 * leave exactly one entry true.
	 */
	private ArrayList<Boolean> tempbg = new ArrayList<Boolean>();
	private SelectedStuAdapter stuAdapter;

	private Map<String, String> mapRegion;

	/**
	 * Callbacks from SelectedStuAdapter. addView opens student selection for a group once a
	 * category exists. nomailView opens a student's result, but only for a loaded record and only
	 * for students in list_already_select.
	 */
	private MyViewOnClickListener myViewOnClickListener = new MyViewOnClickListener() {

		@Override
		public void addView(int positon, JSONArray jsonArray) {

			// Shadows the field on purpose so the check reads the current category.
			String id_theam = CreateActivty.this.id_theam;
			if (id_theam == null || "".equalsIgnoreCase(id_theam)) {
				ToastUtils.showShort(context, "请先选择分类");
				return;
			}
			if (popupWindow != null) {
				// 如果已经添加学生提醒学生
				if (PPWSelectStu.isSuccess) {
					// When the static isSuccess flag is set, the pop-up's requestGread runs before
					// the group is shown.
					ppwSelectStu.requestGread();
				}

				// Resets the shared group slot to 0 while the pop-up's own index is set to the
				// tapped group.
				codeResult[0] = 0;
				ppwSelectStu.index = positon;
				ppwSelectStu.notifi((JSONArray) groupName.get(positon).get("list"));
				popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}

		}

		@Override
		public void nomailView(JSONObject student) {

			// a_type "99" and "21" cannot open student results.
			String a_type = Appl.getAppIns().getA_type();
			if (a_type.equals("99") || a_type.equals("21")) {
				return;
			}
			if (o_id != null && !"".equalsIgnoreCase(o_id)) {
				boolean status = isContainsMine(student.optString("a_id"));
				if (status == true) {
					showStuResult(student);
				} else {
					ToastUtils.showShort(context, getText(R.string.confrim_comit).toString());
				}
			}

		}
	};
	private RelativeLayout rlay_content;

	/**
	 * Shows the count in the label, for example "学生(3)" for three students. A null or empty array
	 * shows the plain label.
	 */
	public void setStuNum(JSONArray stuArray) {
		if (stuArray != null && stuArray.length() > 0) {
			tv_select_student.setText("学生(" + stuArray.length() + ")");
		} else {
			tv_select_student.setText("学生");
		}
	}

	/**
	 * Receives the replies for every request sent with it. The progress dialog is dismissed before
	 * any case runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final String strJson = (String) msg.obj;
			CustomProgressDialogUtils.dismissDialog(context);
			switch (msg.what) {
			case ACTIVITY_REMOVE:
				try {
					CustomProgressDialogUtils.dismissDialog(context);
					JSONObject jsonObject = new JSONObject(strJson);
					// Here checkJson returning true is treated as a failed reply: the failure
					// toast is shown and nothing else happens.
					if (CheckJsonDate.checkJson(context, strJson) == true) {
						ToastUtils.showShort(context, "删除失败,请稍后重试");
						return;
					}
					// Any status other than "0" means success. It broadcasts the
					// "com.activitylist" action and finishes. Status "0" shows info, or error when
					// info is empty.
					String status = jsonObject.optString("status");
					if (!"0".equals(status)) {
						Intent intent = new Intent();
						intent.putExtra("message", "");
						intent.setAction("com.activitylist");
						sendBroadcast(intent);
						context.finish();
						ToastUtils.showShort(context, "删除成功");
					} else {
						String info = jsonObject.optString("info");

						if (!TextUtils.isEmpty(info)) {
							ToastUtils.showShort(context, info);
						} else {

							String error = jsonObject.optString("error");

							ToastUtils.showShort(context, error);

						}

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case UPLOAD_RESULT_FILE:
				try {
					CustomProgressDialogUtils.dismissDialog(context);
					JSONObject result = new JSONObject(strJson);
					// Adds the savename to the result list. doremove takes it out again if the
					// image is deleted.
					saveNameResult.add(result.optString("savename"));// 最后的图

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPLOAD_RESOURCE_FILE:
				try {
					CustomProgressDialogUtils.dismissDialog(context);
					JSONObject jsonObject = new JSONObject(strJson);
					// Adds the savename to the resource list that commit sends.
					saveName.add(jsonObject.optString("savename"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case CREAT_ACTIVITY:
				
				
				
					CustomProgressDialogUtils.dismissDialog(context);
					JSONObject result_comit;
					try {
						result_comit = new JSONObject(strJson);
					
					// Same success rule as removal: a status other than "0" broadcasts the list
					// refresh and closes the screen, and "0" shows the info text.
					if(CheckJsonDate.checkJson(context, strJson)){
						ToastUtils.showShort(context, "请求失败,请稍后重试");
						return;
					}
					
					String status = result_comit.optString("status");

					if (!"0".equals(status)) {

						Intent intent = new Intent();
						intent.putExtra("message", "");
						intent.setAction("com.activitylist");
						sendBroadcast(intent);

						AppManager.getAppManager().finishActivity(context);

					} else {
						String errMessage = result_comit.optString("info");
						ToastUtils.showShort(context, errMessage);
					}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					
					break;
				

			// Only addGroup sends this message, posting a local {"status":"1"}, so no server call
			// is involved. The new group's title is numbered from the current size: with one group
			// it becomes "2组".
			case CREAT_GROUP:
				try {
					CustomProgressDialogUtils.dismissDialog(context);
					JSONObject jsonObject = new JSONObject(strJson);
					String a_status = jsonObject.optString("status");
					if (!"0".equals(a_status)) {

						String string = jsonObject.optString("status");
						hashMap.put(string, new JSONArray());
						Map<String, Object> map = new HashMap<String, Object>();

						map.put("title", groupName.size() + 1 + "组");
						map.put("status", jsonObject.optString("status"));
						JSONArray jsonArray2 = new JSONArray();
						map.put("list", jsonArray2);
						groupName.add(map);
						count++;

						// The grid switches to the new empty group, whose index is
						// groupName.size() - 1.
						stuAdapter = new SelectedStuAdapter(inflater, myViewOnClickListener, new JSONArray(), "2", groupName.size() - 1, isEditable, grade, jsonArray);
						gv_img.setAdapter(stuAdapter);

						// Grows the flags by one and then marks only the last entry, so the new
						// group becomes the selected one.
						if (tempbg.size() > 0) {
							tempbg.add(false);
						} else {
							tempbg.add(true);
						}

						for (int i = 0; i < tempbg.size(); i++) {
							tempbg.set(i, false);
						}

						tempbg.set(tempbg.size() - 1, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Only success is handled: a status other than "0" broadcasts the refresh and
			// finishes. A status of "0" leaves the screen open with no message.
			case CREAT_UPDATE:
				CustomProgressDialogUtils.dismissDialog(context);

				try {
					JSONObject result_update = new JSONObject(strJson);
					String status = result_update.optString("status");

					if (!status.equalsIgnoreCase("0")) {

						Intent intent1 = new Intent();
						intent1.putExtra("message", "");
						intent1.setAction("com.activitylist");
						sendBroadcast(intent1);

						AppManager.getAppManager().finishActivity(context);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Builds tokens of the form "a_id#<id>#," for students whose a_has_et_id is "1". Ids 7
			// and 9 give "a_id#7#,a_id#9#,". PPWSelectStu receives them through notifyStu.
			case STU_ALREDY_LIST:
				CustomProgressDialogUtils.dismissDialog(context);
				JSONObject stuAlredy;
				try {
					stuAlredy = new JSONObject(strJson);
					JSONObject optJSONObject2 = stuAlredy.optJSONObject("list");

					JSONArray students = CheckJsonDate.getJsonArrary(optJSONObject2);
					// 可显示多个选中
					StringBuffer alredyBuffer = new StringBuffer();
					for (int i = 0; i < students.length(); i++) {

						JSONObject student;

						student = (JSONObject) students.get(i);
						String a_has_et_id = student.optString("a_has_et_id");
						if ("1".equalsIgnoreCase(a_has_et_id)) {
							alredyBuffer.append("a_id#" + student.optString("a_id") + "#,");
						}
					}

					ppwSelectStu.notifyStu(alredyBuffer.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Handles the detail reply (what 0) and the single-resource delete reply. Both are processed
	 * only when checkJson returns false.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CustomProgressDialogUtils.dismissDialog(context);
			final String strJson = (String) msg.obj;
			LogUtils.i(tag, "活动详情" + strJson);
			if (CheckJsonDate.checkJson(context, strJson) == false) {
				switch (msg.what) {
				case 0:// 详情

					// The progress update is posted so it runs after the current message finishes.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							progressBar.setProgress(80);
						}
					});

					try {
						rlay_content.setVisibility(View.VISIBLE);
						// 主题下拉按钮显示
						icon_value_theam.setVisibility(View.VISIBLE);

						// From here on the reply decides editability, the visibility of the
						// buttons and the grouping, and the order of these steps matters.
						o_detail = new JSONObject(strJson);

						String a_id = o_detail.optString("a_id");
						// 无数据时候
						if (!TextUtils.isEmpty(o_detail.optString("status")) && "0".equalsIgnoreCase(o_detail.optString("status"))) {
							tv_nodate.setVisibility(View.VISIBLE);

						} else {
							tv_nodate.setVisibility(View.GONE);
						}

						// 是否有权限编辑
						if (a_id.equals(Appl.getAppIns().getAuth_id()) || "2".equals(Appl.getAppIns().getA_type())) {
							// 编辑
						} else {
							// Anyone other than the record's creator, except a_type "2", gets a
							// read-only form without student or image adding.
							isEditable = false;
							select_stud.setVisibility(View.GONE);
							add_image.setVisibility(View.GONE);
							et_title.setEnabled(false);
							et_introduce.setEnabled(false);
							o_address.setEnabled(false);
							
							et_theam_content.setCompoundDrawables(null, null, null, null);
							et_introduce.setCompoundDrawables(null, null, null, null);
							et_title.setCompoundDrawables(null, null, null, null);
							et_time.setCompoundDrawables(null, null, null, null);
							et_region.setCompoundDrawables(null, null, null, null);
						}

						// 不可编辑状态
						et_theam_content.setCompoundDrawables(null, null, null, null);
						// After a detail load the category can never be changed again.
						isEditableThrem = false;
						o_type = o_detail.optString("o_type");

						String o_complete_status = o_detail.optString("o_complete_status");
						// The form is also locked when o_type is "1", o_complete_status is "6",
						// class_teacher is "1" or "12", or check is "techer". Submit is hidden in
						// those cases.
						if ("1".equalsIgnoreCase(o_type) || "6".equalsIgnoreCase(o_complete_status) || "1".equalsIgnoreCase(class_teacher) || "12".equalsIgnoreCase(class_teacher) || "techer".equals(check)) {
							isEditable = false;
							et_theam_content.setEnabled(false);

							et_time.setEnabled(false);
							et_end_time.setEnabled(false);

							et_introduce.setEnabled(false);
							o_address.setEnabled(false);

							et_title.setEnabled(false);

							et_region.setEnabled(false);
							
							add_image.setVisibility(View.GONE);
							add_image.setEnabled(false);
							tv_make_appointment.setVisibility(View.GONE);
							// 不可编辑状态

							et_theam_content.setCompoundDrawables(null, null, null, null);
							et_introduce.setCompoundDrawables(null, null, null, null);
							et_title.setCompoundDrawables(null, null, null, null);
							et_time.setCompoundDrawables(null, null, null, null);
							et_end_time.setCompoundDrawables(null, null, null, null);
							et_region.setCompoundDrawables(null, null, null, null);
						}

						// Delete is shown first and then hidden again by the role rules that
						// follow. The final isGone call has the last word.
						tv_remove.setVisibility(View.VISIBLE);

						if ("1".equalsIgnoreCase(o_type)) {
							inclued_all_result.setVisibility(View.GONE);
						}

						if ("2".equalsIgnoreCase(o_type) && MoreUtilsC.isMaAndNoSocietys()) {
							tv_remove.setVisibility(View.GONE);
							ll_make_appointment.setVisibility(View.GONE);

						}
						if ("1".equals(class_teacher)) {
							tv_remove.setVisibility(View.GONE);
						}

						// The type extra: "1" hides delete, and any other non-empty value shows
						// both delete and submit.
						if (!TextUtils.isEmpty(no)) {
							if (no.equals("1")) {
								tv_remove.setVisibility(View.GONE);
							} else {
								tv_remove.setVisibility(View.VISIBLE);
								tv_make_appointment.setVisibility(View.VISIBLE);
							}
						}
						
						isGone();

						// Stores the loaded category and level so that commit can send them back
						// unchanged.
						id_theam = o_detail.optString("et_id");// 编辑主要id
						open = o_detail.optString("et_pid");

						PPWSelectStu.getEtId_EtPid(id_theam);

						if (ppwSelectStu != null) {
							ppwSelectStu.notifyClassList(open);
						}

						// 主题等级
						try {
							// Level n shows textworlds[n-1]. Without a level, the reply's
							// et_ptitle text is shown instead.
							if (!TextUtils.isEmpty(open)) {
								int sum = Integer.parseInt(open);
								String theam_content = "";
								for (int i = 0; i < textworlds.length; i++) {
									if(i+1==sum) {
										theam_content = textworlds[i];
										break;
									}
								}
								et_da_theam_content.setText(theam_content);
								
							} else {
								et_ptitle = o_detail.optString("et_ptitle");
								et_da_theam_content.setText(et_ptitle);
								
							}
						} catch (Exception e) {
							
						}
						
						// The level line is shown only when either source supplied something.
						if(!TextUtils.isEmpty(open) || !TextUtils.isEmpty(et_ptitle)) {
							line_cateo.setVisibility(View.VISIBLE);
							et_da_theam_content.setVisibility(View.VISIBLE);
						}

						String info = MoreUtilsC.transtHtml(o_detail.optString("o_title"));
						et_title.setText(info);
						tv_backfather.setText(info);

						// 主题标签
						String cet_t = MoreUtilsC.transtHtml(o_detail.optString("et_title"));
						et_theam_content.setText(cet_t);

						String acsu = MoreUtilsC.transtHtml(o_detail.optString("o_summary"));
						et_introduce.setText(acsu);

						// 区域
						List<Map<String, String>> list = PPWSingleSelect.getRegionKey();

						// Matches the reply's region code with a case-insensitive comparison. A
						// match sets mapRegion, so checkDate passes without another pick, and
						// marks that entry in the region pop-up.
						for (int i = 0; i < list.size(); i++) {
							Map<String, String> region = list.get(i);
							if (region.get("value").equalsIgnoreCase(o_detail.optString("o_region"))) {
								mapRegion = region;
								et_region_value = region.get("key");
								if (ppwSingleSelect != null) {
									if (et_region_value != null && !et_region_value.equals("")) {
										ppwSingleSelect.notifDate(et_region_value);
									}

								}
								et_region.setText(region.get("key"));
							}
						}

						o_address.setText(o_detail.optString("o_address"));

						// Coordinates enable the map button and the llay_map click handler.
						o_lat = o_detail.optString("o_lat");
						o_lng = o_detail.optString("o_lng");

						if (o_lat == null || o_lat.equals("") || o_lng == null || o_lng.equals("")) {
							btn_image.setVisibility(View.GONE);
						} else {
							btn_image.setVisibility(View.VISIBLE);
						}

						// 开始时间
						datetime_start = o_detail.optString("o_start_time");
						// The server sends seconds. Appending "000" gives the milliseconds that
						// DateUtil formats.
						String date_start = DateUtil.getSampleDateTime(Long.parseLong(datetime_start + "000"));

						et_time.setText(date_start);
						// 结束时间
						datetime_end = o_detail.optString("o_end_time");

						// An empty or "0" end time means none, and the end field stays blank.
						if (!TextUtils.isEmpty(datetime_end) && !"0".equalsIgnoreCase(datetime_end)) {

							String date_end = DateUtil.getSampleDateTime(Long.parseLong(datetime_end + "000"));
							et_end_time.setText(date_end);
						}

						

						// Records every loaded student id, including the user's own, for the
						// result check in nomailView.
						JSONObject temp = o_detail.optJSONObject("students");

						jsonArray = CheckJsonDate.getJsonArrary(temp);
						
						setStuNum(jsonArray);

						setHistoryPerson(jsonArray);

						// 分组
						JSONObject object1 = new JSONObject();
						// A single fixed group "1组" is built. isEdit was already set in init, so
						// initPPW did not post an extra group.
						object1.put("1", "1组");
						Iterator<String> names = object1.keys();
						while (names.hasNext()) {

							String key = names.next();

							// 去掉空值

							if (object1.opt(key) == null) {

							} else {

								try {
									String cr_name = object1.optString(key);

									if (key != null && cr_name != null) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("title", cr_name);
										map.put("status", key);
										JSONArray jsonArray2 = new JSONArray();
										map.put("list", jsonArray2);
										groupName.add(map);

									}
								} catch (Exception e) {

								}

							}
						}
						// count is kept one greater than the number of groups.
						count = groupName.size() + 1;
						tempbg.add(false);

						// 除自己外的学生加入第一组
						String auth_id = Appl.getAppIns().getAuth_id();

						// Every student other than the current user goes into group 0. Entries
						// that are not JSON objects are logged and skipped. Each student added
						// also adds a flag to tempbg.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject;
							try {
								jsonObject = (JSONObject) jsonArray.get(i);

							} catch (Exception e1) {
								LogUtils.e("学生", "null------------");
								continue;
							}
							Map<String, Object> map = groupName.get(0);
							if (!auth_id.equals(jsonObject.optString("a_id"))) {
								((JSONArray) map.get("list")).put(jsonObject);// 添加到第一组去
								tempbg.add(false);
							}
						}

						// Clears all flags and then selects index 0, so group 0 is shown.
						for (int i = 0; i < tempbg.size(); i++) {
							tempbg.set(i, false);
						}

						if (tempbg.size() > 0) {
							tempbg.set(0, true);

							// 显示学生在第一组
							stuAdapter = new SelectedStuAdapter(inflater, myViewOnClickListener, (JSONArray) groupName.get(0).get("list"), o_detail.optString("o_type"), 0, isEditable, grade, jsonArray);
							// This adapter gets the record's o_type instead of the "2" used
							// elsewhere.
							gv_img.setAdapter(stuAdapter);
						}

						try {
							LogUtils.e("", "---展示资源文件");
							// Resource display failures are caught and logged, so the rest of the
							// detail setup still runs.
							resourceFile = CheckJsonDate.getJsonArrary(o_detail.getJSONObject("resourceFile"));
							showResource(resourceFile, jsonArray);
						} catch (Exception e) {
							LogUtils.e("", "---展示资源文件错误");
						}

						
						// Requests the list of already-registered students for the loaded level.
						getAlreadyStu(open);// 已经报名还是未被报名

						// For o_type "1", class teachers get delete back.
						if ("1".equalsIgnoreCase(o_type)) {
							if (MoreUtilsC.isClass_teacher()) {
								tv_remove.setVisibility(View.VISIBLE);
							}
						}

						/**
						 * 各种按钮的出现
						 */

						if ("2".equalsIgnoreCase(o_type)) {
							if ("techer".equals(check)) {
								tv_remove.setVisibility(View.GONE);
								ll_make_appointment.setVisibility(View.GONE);
							}
						}

						// Managers see delete except in year-detail mode.
						if (MoreUtilsC.isManager()) {
							if (flage == true) {
								tv_remove.setVisibility(View.GONE);
							} else {
								tv_remove.setVisibility(View.VISIBLE);
							}

						}
						// a_type "21" hides delete and "99" shows it, and isGone then applies its
						// own hiding rules last.
						String a_type = Appl.getAppIns().getA_type();
						if (a_type.equals("21")) {
							tv_remove.setVisibility(View.GONE);
						}
						if (a_type.equals("99")) {
							tv_remove.setVisibility(View.VISIBLE);
						}
						isGone();
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;

				// The delete reply is only parsed and logged. The grid is not changed here.
				case DELETE_RESOUCE:

					try {
						JSONObject object = new JSONObject(strJson);
						LogUtils.e("DELETE_RESOUCE", strJson + "");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					break;

				default:
					break;
				}
			}
		}
	};
	/**
	 * Passed to the category screen and replaced by the value that screen returns.
	 */
	private String addingFatherId = "";

	private ImageView select_stud;

	private EditText et_title;

	private TextView tv_backfather;
	private TextView tv_remove;

	/**
	 * Stays empty until a category is chosen or loaded. While it is empty, checkDate and addView
	 * refuse to proceed.
	 */
	private String id_theam = "";// 默认主题
	private TextView tv_make_appointment;
	/**
	 * Set by init when the screen opens an existing record, and read by initPPW and commit.
	 */
	private boolean isEdit = false;

	private String o_id;
	private String o_title;
	private String o_type = "";
	/**
	 * Starts true. The detail reply sets it to false for read-only records, and most click
	 * handlers check it.
	 */
	private boolean isEditable = true;
	/**
	 * Set to false by the detail reply, which locks category changes for loaded records.
	 */
	private boolean isEditableThrem = true;

	private String o_lat;
	private String o_lng;
	private String et_ptitle;

	private View line_cateo;
	private String et_region_value;

	/**
	 * Also refreshes the pop-up's class list for the level. The request always uses a_type "1",
	 * type "2" and is_page 9, and sends o_id when editing. handler processes the reply under
	 * STU_ALREDY_LIST.
	 */
	private void getAlreadyStu(String et_pid) {

		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[et_pid]", et_pid);
		if (ppwSelectStu != null) {
			ppwSelectStu.notifyClassList(et_pid);
		}

		if (o_id != null && !"".equalsIgnoreCase(o_id)) {
			partmers.put("args[o_id]", o_id);// 编辑活动传参数
		}
		partmers.put("args[is_page]", 9);
		partmers.put("args[a_type]", "1");
		partmers.put("args[type]", "2");
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());

		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(handler, "Auth.lists", STU_ALREDY_LIST, partmers);
	}

	/**
	 * Returns true on the first case-insensitive a_id match and false otherwise.
	 */
	private boolean isContainsMine(String a_id) {
		if (list_already_select != null) {
			for (int i = 0; i < list_already_select.size(); i++) {
				if (list_already_select.get(i).equalsIgnoreCase(a_id)) {
					return true;
				}
			}
			return false;
		}
		return false;
	};

	/** 删除单个资源 */
	void send2web(String rf_id) {
		// Removes one resource by rf_id from the year record od_id. The role-based type is chosen
		// in the same order as in removeSociety, and mHandler gets the reply under DELETE_RESOUCE.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[od_id]", od_id);
		partmers.put("args[rf_del]", rf_id);
		if (MoreUtilsC.isMaAndSocietys()) {
			partmers.put("args[type]", "1");
		} else if (MoreUtilsC.isSocietys_teacher()) {
			partmers.put("args[type]", "2");
		} else if (MoreUtilsC.isClass_teacher()) {
			partmers.put("args[type]", "1");
		}
		new RequestThread(mHandler, "OrderDetail.deleteResource", DELETE_RESOUCE, partmers);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops image loading while the screen is not in the foreground.
		UniversalImageLoadTool.pause();
	}

	/**
	 * Creates a group without contacting the server by posting a fake {"status":"1"} reply to
	 * handler. The group is therefore added asynchronously, after the caller returns.
	 */
	private void addGroup(int flag) {
		Message message;
		JSONObject groupObj;
		if (CREAT_GROUP == flag) {
			message = Message.obtain();
			message.what = flag;
			try {
				groupObj = new JSONObject();
				groupObj.put("status", "1");
				message.obj = groupObj.toString();
				handler.sendMessage(message);
			} catch (JSONException e2) {
			}
		}

	}

	/**
	 * Adds the a_id of each student. Calling it twice adds the same ids again.
	 */
	public void setHistoryPerson(JSONArray student) {

		if (student != null) {
			for (int j = 0; j < student.length(); j++) {
				JSONObject stud;
				try {
					stud = (JSONObject) student.get(j);
					list_already_select.add(stud.optString("a_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * The pop-up is built from the student plus resourceFile, o_type and the type extra.
	 * Confirming refreshes the student grid.
	 */
	private void showStuResult(final JSONObject student) {

		popouStudentResult = PPWStudentResultByT.getinstence();
		resultPopupWindow = popouStudentResult.getStudentPopupWindow(inflater, new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object studArr) {

				stuAdapter.notifyDataSetChanged();
			}
		}, student, resourceFile, o_type, no);

		resultPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

	}

	/** 显示资源 */
	@SuppressWarnings("unchecked")
	private void showResource(JSONArray resouces, JSONArray student)throws JSONException {
		// Indexes the students by a_id so that each private file can show its owner's class and
		// name.
		Map<String, JSONObject> stuMap = new HashMap<String, JSONObject>();
		JSONObject itemStu;
		String a_id;
		
		if (student != null) {
			for (int i = 0; i < student.length(); i++) {
				itemStu = student.optJSONObject(i);
				if (itemStu != null) {
					a_id = itemStu.optString("a_id");
					if (!TextUtils.isEmpty(a_id)) {
						stuMap.put(a_id, itemStu);
					}
				}
			}
		}
		
		String rt_id, rf_id,is_public,rf_created, rf_savename, rf_transform, path, bottomInfo;
		PhotoInfo photoInfo;
		JSONObject fileDate;
		// getJSONObject throws for an entry that is not an object, and the caller catches this as
		// a display error.
		for (int i = 0; i < resouces.length(); i++) {
			fileDate = resouces.getJSONObject(i);
			photoInfo = new PhotoInfo();
			rt_id = fileDate.optString("rt_id");	
			a_id = fileDate.optString("a_id");
			rf_id = fileDate.optString("rf_id");
			is_public = fileDate.optString("is_public");
			rf_created = fileDate.optString("rf_created");
			rf_savename = fileDate.optString("rf_savename");
			rf_transform = fileDate.optString("rf_transform_status");
			// The file path comes from MoreUtilsC.getSourcePath, built from the transform status,
			// type id, creation value and savename. It serves as both the absolute path and the
			// file path.
			path = MoreUtilsC.getSourcePath(rf_transform, rt_id, rf_created, rf_savename);
			
			photoInfo.setRf_id(rf_id);
			
			
			//获取资源图片的真实地址
			photoInfo.setPath_absolute(path);
			photoInfo.setPath_file(path);
			// The saveName is the rf_id, so doremove can find loaded files in saveName and drop
			// them from the next submit.
			photoInfo.setSaveName(rf_id);
			photoInfo.setA_id(a_id);
			photoInfo.setIs_public(is_public);
			// Private files ("0") are not resubmitted. Their caption is grade label plus class and
			// name: c_grade "3", c_title "2" and name N give "3年级2班 N". A bad grade is caught, and
			// the caption then holds the name only.
			if ("0".equals(is_public)) {
				savePublicName.add(rf_id);
				bottomInfo = "";
				//展示具体的学生信息
				itemStu = stuMap.get(a_id);
				if(itemStu!=null){
					try {
						int index = Integer.parseInt(itemStu.optString("c_grade"));
						bottomInfo = gradname[index-1]+itemStu.optString("c_title")+"班 ";	
					} catch (Exception e) {
						LogUtils.e(tag, "图片底部文字班级拼接错误");
					}
					
					try {
						bottomInfo = bottomInfo+itemStu.optString("a_realname");			
					} catch (Exception e) {
						LogUtils.e(tag, "图片底部文字姓名拼接错误");
					}
				}
				if(!TextUtils.isEmpty(bottomInfo)){
					photoInfo.setBottomInfo(bottomInfo);
				}
			} else {
				// Other files keep their rf_id in saveName, so commit sends them back in
				// args[rf_id].
				saveName.add(rf_id);
			}
			hasList.add(photoInfo);
		}
		
		// Replaces any earlier adapter. The new one shares hasList, which includes every item
		// loaded here.
		imageChooseAdapter = new ImageChooseAdapter(hasList, handler);
		content_view.setAdapter(imageChooseAdapter);
	}
}
