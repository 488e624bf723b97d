package com.brivitro.object.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitro.localphotodemo.SelectPhotoActivity;
import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.base.ImageList;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.ImageBean;
import com.brivitro.object.thread.ImageUpload;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.ProcessImageView;
import com.brivitro.object.viewutils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 督查记录：新建或打开一门课程的督查记录。
 * 检查项 a1-a8、b1-b10、c1-c5、d1-d8、e1 逐项勾选，每项最多两张图片（上传后以 sr_qw/sr_yb/sr_yz/sr_dw/sr_yzk[i][jpg][k] 提交）；
 * 一项勾选且有图片才得分（e1 只看勾选），各项分数相加为总分，随 SupervisorRecord.insert 一并提交。
 * 长按图片删除由 CreateVisto1Closure42 处理。
 */
public class CreateVisto extends BaseActivity {
	/** 全部检查项，按显示顺序 */
	static final String[] CODES = { "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8",
			"b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9", "b10",
			"c1", "c2", "c3", "c4", "c5",
			"d1", "d2", "d3", "d4", "d5", "d6", "d7", "d8",
			"e1" };
	/**
	 * Both showImage and addImage enforce this, and showItems reads only slots 1 to MAX_IMAGES.
	 */
	private static final int MAX_IMAGES = 2;		//每项最多两张图片

	/**
	 * REQUEST_COMMIT and REQUEST_DETAIL are handler message codes. REQUEST_UNIT and REQUEST_PHOTO
	 * are activity request codes.
	 */
	private static final int REQUEST_COMMIT = 1;
	private static final int REQUEST_DETAIL = 2;
	private static final int REQUEST_UNIT = 0;
	private static final int REQUEST_PHOTO = 3;
	/**
	 * Upload codes start at 1001 and never repeat, so they can't clash with REQUEST_COMMIT or
	 * REQUEST_DETAIL.
	 */
	private static final int UPLOAD_IMAGE = 1000;	//图片上传的 what 从这里往上，每张一个

	private TextView tv_backfather, tv_make_appointment, total_score;
	private EditText et_unit_name, et_course, et_time, et_address, et_region;
	private ScrollView sl_all;
	private LinearLayout ll_visto_items;
	private PopupWindow ppwSelectRegion;
	private MyMessageReceiver receiver;

	/**
	 * These start as empty strings, but init overwrites sr_id, sr_type and a_id from the intent,
	 * and a missing extra makes them null.
	 */
	private String sr_id = "", a_id = "", unit_id = "", p_id = "", c_id = "", c_type = "", sr_region = "", sr_type = "";
	private boolean editable = true;		//只读用户、别人的记录不可编辑
	private ImageView currentAddButton;		//正在添加图片的检查项
	private int uploadCount = 0;
	/**
	 * Upload message code -> image. An entry is removed when its reply arrives, failed or not.
	 */
	private final Map<Integer, ImageList> uploading = new HashMap<Integer, ImageList>();
	/**
	 * Insertion order follows CODES, so rows, score refresh and ItemViews lookups all use the same
	 * order.
	 */
	private final Map<String, ItemViews> items = new LinkedHashMap<String, ItemViews>();

	/** 已上传的图片和它的 savename（上传中为空串） */
	final Map<ImageList, String> uploadedImages = new HashMap<ImageList, String>();
	/** 图片参数：sr_qw[1][jpg][1] 等 -> savename */
	final Map<String, String> params = new HashMap<String, String>();
	/** 检查项的添加按钮 -> 检查项代号 */
	final Map<ImageView, String> imageViewGroups = new HashMap<ImageView, String>();
	/** 检查项的图片容器 -> 它的添加按钮 */
	final Map<LinearLayout, ImageView> containerAddButtons = new HashMap<LinearLayout, ImageView>();
	/** 图片容器 -> 其中的图片 */
	final Map<LinearLayout, List<ImageBean>> containerImages = new HashMap<LinearLayout, List<ImageBean>>();
	/** 添加按钮 -> 该项的图片 */
	final Map<ImageView, List<ImageBean>> addButtonImages = new HashMap<ImageView, List<ImageBean>>();

	//各检查项：是否勾选、是否有图片、得分
	boolean qw1Checked, qw2Checked, qw3Checked, qw4Checked, qw5Checked, qw6Checked, qw7Checked, qw8Checked;
	/**
	 * Score fields are written only through setItemState and read through getScore. A new item
	 * needs a case in both, plus an entry in CODES.
	 */
	boolean qw1HasImage, qw2HasImage, qw3HasImage, qw4HasImage, qw5HasImage, qw6HasImage, qw7HasImage, qw8HasImage;
	int qw1Score, qw2Score, qw3Score, qw4Score, qw5Score, qw6Score, qw7Score, qw8Score;
	boolean yb1Checked, yb2Checked, yb3Checked, yb4Checked, yb5Checked, yb6Checked, yb7Checked, yb8Checked, yb9Checked, yb10Checked;
	boolean yb1HasImage, yb2HasImage, yb3HasImage, yb4HasImage, yb5HasImage, yb6HasImage, yb7HasImage, yb8HasImage, yb9HasImage, yb10HasImage;
	int yb1Score, yb2Score, yb3Score, yb4Score, yb5Score, yb6Score, yb7Score, yb8Score, yb9Score, yb10Score;
	boolean yz1Checked, yz2Checked, yz3Checked, yz4Checked, yz5Checked;
	boolean yz1HasImage, yz2HasImage, yz3HasImage, yz4HasImage, yz5HasImage;
	int yz1Score, yz2Score, yz3Score, yz4Score, yz5Score;
	boolean dw1Checked, dw2Checked, dw3Checked, dw4Checked, dw5Checked, dw6Checked, dw7Checked, dw8Checked;
	boolean dw1HasImage, dw2HasImage, dw3HasImage, dw4HasImage, dw5HasImage, dw6HasImage, dw7HasImage, dw8HasImage;
	int dw1Score, dw2Score, dw3Score, dw4Score, dw5Score, dw6Score, dw7Score, dw8Score;
	boolean yzk1Checked;
	boolean yzk1HasImage;
	int yzk1Score;

	/** 一个检查项的视图 */
	private class ItemViews {
		CheckBox check;
		TextView score;
		LinearLayout images;
		ImageView add;

		/**
		 * The label reads like "B3（3分）", with the points taken from points().
		 */
		ItemViews(View row, String code) {
			check = (CheckBox) row.findViewById(R.id.cb_visto_item);
			score = (TextView) row.findViewById(R.id.tv_visto_score);
			images = (LinearLayout) row.findViewById(R.id.ll_visto_images);
			add = (ImageView) row.findViewById(R.id.iv_visto_add);
			check.setText(code.toUpperCase(Locale.getDefault()) + "（" + points(code) + "分）");
		}
	}

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_create_visto);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_make_appointment = (TextView) findViewById(R.id.tv_make_appointment);
		total_score = (TextView) findViewById(R.id.total_score);
		et_unit_name = (EditText) findViewById(R.id.et_unit_name);
		et_course = (EditText) findViewById(R.id.et_course);
		et_time = (EditText) findViewById(R.id.et_time);
		et_address = (EditText) findViewById(R.id.et_address);
		et_region = (EditText) findViewById(R.id.et_region);
		sl_all = (ScrollView) findViewById(R.id.sl_all);
		ll_visto_items = (LinearLayout) findViewById(R.id.ll_visto_items);
		// Rows are inflated in CODES order, and each item's add button and image container are
		// registered in every lookup map.
		for (String code : CODES) {
			View row = getLayoutInflater().inflate(R.layout.item_visto_check, ll_visto_items, false);
			ItemViews item = new ItemViews(row, code);
			ll_visto_items.addView(row);
			items.put(code, item);
			imageViewGroups.put(item.add, code);
			containerAddButtons.put(item.images, item.add);
			containerImages.put(item.images, new ArrayList<ImageBean>());
			addButtonImages.put(item.add, new ArrayList<ImageBean>());
		}
		// The region's display text goes into the field, and its value becomes sr_region for
		// submission.
		ppwSelectRegion = PPWSingleSelect.getinstence().getAllPopupWindow(getLayoutInflater(), new Do_Confirm_Do() {
			@Override
			public void doConfirm(Object selected) {
				Map<String, String> date = (Map<String, String>) selected;
				et_region.setText(date.get("key"));
				sr_region = date.get("value");
			}
		}, PPWSingleSelect.getRegionLimitSiense(false), "2");
	}

	@Override
	protected void init() {
		receiver = new MyMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CreateVistoLog.COURSE_DATAIL);
		// The flag exists from API 33 and keeps broadcasts from other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		sr_id = getIntent().getStringExtra("sr_id");
		sr_type = getIntent().getStringExtra("sr_type");
		// c_type starts from the intent's sr_type. setCourseDate replaces it, and commit sends it
		// as args[sr_type].
		c_type = sr_type;
		a_id = getIntent().getStringExtra("a_id");
		//只读用户和别人创建的记录只能查看
		editable = !"99".equals(Appl.getAppIns().getA_type())
				&& (TextUtils.isEmpty(a_id) || a_id.equals(Appl.getAppIns().getAuth_id()));
		// An existing record always locks the base fields. The items are hidden until the detail
		// reply arrives.
		if (!TextUtils.isEmpty(sr_id)) {
			tv_backfather.setText("督查记录详情");
			setBaseEditable(false);
			sl_all.setVisibility(View.GONE);
			requestDetail(sr_id);
		}
		if (!editable) {
			setBaseEditable(false);
			for (ItemViews item : items.values()) {
				item.check.setEnabled(false);
				item.add.setVisibility(View.GONE);
			}
			tv_make_appointment.setText("返回");
		}
		// Every score field starts at 0, so the first display shows 0 for each item and a total of
		// 0.
		refreshScore();
		refreshTotalScore();
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
		tv_make_appointment.setOnClickListener(this);
		et_unit_name.setOnClickListener(this);
		et_course.setOnClickListener(this);
		et_region.setOnClickListener(this);
		for (Map.Entry<String, ItemViews> entry : items.entrySet()) {
			final String code = entry.getKey();
			final ItemViews item = entry.getValue();
			item.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking keeps the images and only drops the score to 0. hasImage counts
					// uploaded images only.
					setItemState(code, isChecked, hasImage(code));
					refreshScore();
					refreshTotalScore();
				}
			});
			item.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Kept so onActivityResult knows which item the photo belongs to. Each pick
					// returns one photo.
					currentAddButton = item.add;
					Intent intent = new Intent(context, SelectPhotoActivity.class);
					intent.putExtra("limit", 1);
					startActivityForResult(intent, REQUEST_PHOTO);
				}
			});
		}
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(CreateVisto.this);
			break;
		case R.id.tv_make_appointment:
			// In read-only mode this button reads "返回" and only closes the page.
			if (!editable) {
				finish();
				return;
			}
			if (checkInput()) {
				commit();
			}
			break;
		case R.id.et_unit_name:		//选择资源单位
			startActivityForResult(new Intent(context, SelectUnit.class), REQUEST_UNIT);
			break;
		case R.id.et_course:		//选择课程，选中后通过广播传回
			// A unit must be chosen first. The course comes back through the COURSE_DATAIL
			// broadcast, not onActivityResult.
			if (checkUnit()) {
				Intent intent = new Intent(context, Select_Project.class);
				intent.putExtra("unit_id", unit_id);
				startActivity(intent);
			}
			break;
		case R.id.et_region:
			ppwSelectRegion.showAtLocation(et_region, Gravity.NO_GRAVITY, 0, Gravity.CENTER);
			break;
		}
	}

	/** 单位、课程、时间、地点、区县是否可改 */
	private void setBaseEditable(boolean enable) {
		et_unit_name.setEnabled(enable);
		et_course.setEnabled(enable);
		et_time.setEnabled(enable);
		et_address.setEnabled(enable);
		et_region.setEnabled(enable);
	}

	/** 检查项所在的区：提交参数名 */
	static String group(String code) {
		// Only the first letter is checked: anything outside a to d, including e1, maps to sr_yzk.
		switch (code.charAt(0)) {
		case 'a':
			return "sr_qw";
		case 'b':
			return "sr_yb";
		case 'c':
			return "sr_yz";
		case 'd':
			return "sr_dw";
		default:
			return "sr_yzk";
		}
	}

	/** 检查项的满分：b 区每项 3 分，c 区每项 12 分，其余每项 1 分 */
	static int points(String code) {
		// Full marks: a 8×1 + b 10×3 + c 5×12 + d 8×1 + e 1×1 = 107.
		switch (code.charAt(0)) {
		case 'b':
			return 3;
		case 'c':
			return 12;
		default:
			return 1;
		}
	}

	/** 检查项在本区的序号 */
	static int number(String code) {
		// number("b10") is 10. The code must be one letter followed by digits, or parseInt throws.
		return Integer.parseInt(code.substring(1));
	}

	/** 图片参数名，如 sr_qw[1][jpg][2] */
	static String imageKey(String code, int index) {
		// For example, imageKey("b10", 2) gives "sr_yb[10][jpg][2]".
		return group(code) + "[" + number(code) + "][jpg][" + index + "]";
	}

	/** 该项是否已有上传好的图片 */
	boolean hasImage(String code) {
		// A slot whose upload is still running holds no savename, so it does not count.
		return !TextUtils.isEmpty(params.get(imageKey(code, 1))) || !TextUtils.isEmpty(params.get(imageKey(code, 2)));
	}

	/** 勾选且有图片才得分；e1 只看勾选 */
	static int itemScore(String code, boolean checked, boolean hasImage) {
		// e1 is the only item scored without an image.
		if (code.startsWith("e")) {
			return checked ? points(code) : 0;
		}
		return checked && hasImage ? points(code) : 0;
	}

	/** 写回一项的勾选、图片状态和得分 */
	void setItemState(String code, boolean checked, boolean hasImage) {
		int score = itemScore(code, checked, hasImage);
		// An unknown code stores nothing, and getScore then returns 0 for it.
		switch (code) {
		case "a1": qw1Checked = checked; qw1HasImage = hasImage; qw1Score = score; break;
		case "a2": qw2Checked = checked; qw2HasImage = hasImage; qw2Score = score; break;
		case "a3": qw3Checked = checked; qw3HasImage = hasImage; qw3Score = score; break;
		case "a4": qw4Checked = checked; qw4HasImage = hasImage; qw4Score = score; break;
		case "a5": qw5Checked = checked; qw5HasImage = hasImage; qw5Score = score; break;
		case "a6": qw6Checked = checked; qw6HasImage = hasImage; qw6Score = score; break;
		case "a7": qw7Checked = checked; qw7HasImage = hasImage; qw7Score = score; break;
		case "a8": qw8Checked = checked; qw8HasImage = hasImage; qw8Score = score; break;
		case "b1": yb1Checked = checked; yb1HasImage = hasImage; yb1Score = score; break;
		case "b2": yb2Checked = checked; yb2HasImage = hasImage; yb2Score = score; break;
		case "b3": yb3Checked = checked; yb3HasImage = hasImage; yb3Score = score; break;
		case "b4": yb4Checked = checked; yb4HasImage = hasImage; yb4Score = score; break;
		case "b5": yb5Checked = checked; yb5HasImage = hasImage; yb5Score = score; break;
		case "b6": yb6Checked = checked; yb6HasImage = hasImage; yb6Score = score; break;
		case "b7": yb7Checked = checked; yb7HasImage = hasImage; yb7Score = score; break;
		case "b8": yb8Checked = checked; yb8HasImage = hasImage; yb8Score = score; break;
		case "b9": yb9Checked = checked; yb9HasImage = hasImage; yb9Score = score; break;
		case "b10": yb10Checked = checked; yb10HasImage = hasImage; yb10Score = score; break;
		case "c1": yz1Checked = checked; yz1HasImage = hasImage; yz1Score = score; break;
		case "c2": yz2Checked = checked; yz2HasImage = hasImage; yz2Score = score; break;
		case "c3": yz3Checked = checked; yz3HasImage = hasImage; yz3Score = score; break;
		case "c4": yz4Checked = checked; yz4HasImage = hasImage; yz4Score = score; break;
		case "c5": yz5Checked = checked; yz5HasImage = hasImage; yz5Score = score; break;
		case "d1": dw1Checked = checked; dw1HasImage = hasImage; dw1Score = score; break;
		case "d2": dw2Checked = checked; dw2HasImage = hasImage; dw2Score = score; break;
		case "d3": dw3Checked = checked; dw3HasImage = hasImage; dw3Score = score; break;
		case "d4": dw4Checked = checked; dw4HasImage = hasImage; dw4Score = score; break;
		case "d5": dw5Checked = checked; dw5HasImage = hasImage; dw5Score = score; break;
		case "d6": dw6Checked = checked; dw6HasImage = hasImage; dw6Score = score; break;
		case "d7": dw7Checked = checked; dw7HasImage = hasImage; dw7Score = score; break;
		case "d8": dw8Checked = checked; dw8HasImage = hasImage; dw8Score = score; break;
		case "e1": yzk1Checked = checked; yzk1HasImage = hasImage; yzk1Score = score; break;
		}
	}

	/** 一项的得分 */
	int getScore(String code) {
		switch (code) {
		case "a1": return qw1Score;
		case "a2": return qw2Score;
		case "a3": return qw3Score;
		case "a4": return qw4Score;
		case "a5": return qw5Score;
		case "a6": return qw6Score;
		case "a7": return qw7Score;
		case "a8": return qw8Score;
		case "b1": return yb1Score;
		case "b2": return yb2Score;
		case "b3": return yb3Score;
		case "b4": return yb4Score;
		case "b5": return yb5Score;
		case "b6": return yb6Score;
		case "b7": return yb7Score;
		case "b8": return yb8Score;
		case "b9": return yb9Score;
		case "b10": return yb10Score;
		case "c1": return yz1Score;
		case "c2": return yz2Score;
		case "c3": return yz3Score;
		case "c4": return yz4Score;
		case "c5": return yz5Score;
		case "d1": return dw1Score;
		case "d2": return dw2Score;
		case "d3": return dw3Score;
		case "d4": return dw4Score;
		case "d5": return dw5Score;
		case "d6": return dw6Score;
		case "d7": return dw7Score;
		case "d8": return dw8Score;
		case "e1": return yzk1Score;
		default:
			return 0;
		}
	}

	/** 刷新各项分数显示 */
	void refreshScore() {
		for (Map.Entry<String, ItemViews> entry : items.entrySet()) {
			entry.getValue().score.setText(getScore(entry.getKey()) + "分");
		}
	}

	/** 刷新总分显示 */
	void refreshTotalScore() {
		total_score.setText("总分：" + totalScore() + "分");
	}

	int totalScore() {
		int sum = 0;
		for (String code : CODES) {
			sum += getScore(code);
		}
		return sum;
	}

	/** 长按删除图片时，清掉这张图片的显示和上传进度 */
	void clearImage(Map.Entry<?, ?> viewEntry, Map.Entry<?, ?> imageEntry, String code) {
		ImageList image = (ImageList) imageEntry.getKey();
		image.getProcessView().setIsUpload(false);
		image.getProcessView().setImageDrawable(null);
		LogUtils.e(tag, "删除检查项" + code + "的第" + image.getIndex() + "张图片");
	}

	/**
	 * 在检查项下显示一张图片，并登记它（长按可删除）
	 * @param addButton 检查项的添加按钮
	 * @param index 图片在该项中的序号 1 或 2
	 */
	private ImageList showImage(ImageView addButton, PhotoInfo photoInfo, int index) {
		// The container is found through add button -> code -> item.
		LinearLayout container = items.get(imageViewGroups.get(addButton)).images;
		ProcessImageView processView = new ProcessImageView(context);
		// Thumbnails are 80dp squares with a 10dp gap. At density 2 that is 160px and 20px.
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = size / 8;
		processView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		container.addView(processView, lp);
		UniversalImageLoadTool.disPlay(photoInfo.getPath_file(), new RotateImageViewAware(processView, photoInfo.getPath_file()),
				R.drawable.image_resource_fail);
		ImageBean bean = new ImageBean();
		bean.setType("image");
		bean.setPhotoInfo(photoInfo);
		containerImages.get(container).add(bean);
		addButtonImages.get(addButton).add(bean);
		// The count includes images still uploading, so the add button hides as soon as two are
		// shown.
		if (containerImages.get(container).size() >= MAX_IMAGES) {
			addButton.setVisibility(View.GONE);
		}
		if (editable) {
			processView.setOnLongClickListener(new CreateVisto1Closure42(this, processView, container, bean, addButton));
		}
		// The image is identified by its item's add button and slot. onImageUploaded maps the add
		// button back to the code.
		return new ImageList(processView, addButton, index);
	}

	/** 该项下一张图片的序号：1 没被占用用 1，否则用 2 */
	private int freeIndex(ImageView addButton) {
		// Only slot 1 is checked. If it is taken the new image gets 2, and a deleted image must
		// leave uploadedImages to free its slot.
		for (ImageList image : uploadedImages.keySet()) {
			if (image.getImageView() == addButton && image.getIndex() == 1) {
				return 2;
			}
		}
		return 1;
	}

	/** 选好图片后：显示并上传 */
	private void addImage(ImageView addButton, PhotoInfo photoInfo) {
		// The count includes images that are shown but still uploading.
		if (addButtonImages.get(addButton).size() >= MAX_IMAGES) {
			ToastUtils.showShort(context, "每项最多两张图片");
			return;
		}
		ImageList image = showImage(addButton, photoInfo, freeIndex(addButton));
		// An empty savename marks the upload as running, and checkInput blocks submission while
		// any exists.
		uploadedImages.put(image, "");
		// Pre-increment makes the first code 1001.
		int flag = UPLOAD_IMAGE + (++uploadCount);
		uploading.put(flag, image);
		image.getProcessView().setIsUpload(true);
		ImageUpload.upload(handler, photoInfo, flag, photoInfo.getPath_absolute(), "file", image.getProcessView(),
				new HashMap<String, Object>());
	}

	/** 图片上传完成：记下 savename，该项有图，重算分数 */
	private void onImageUploaded(ImageList image, String savename) {
		if (!uploadedImages.containsKey(image)) {	//上传途中已被删除
			return;
		}
		String code = imageViewGroups.get(image.getImageView());
		uploadedImages.put(image, savename);
		params.put(imageKey(code, image.getIndex()), savename);
		// The item keeps its current check state. It can only score once an upload has finished.
		setItemState(code, items.get(code).check.isChecked(), true);
		refreshScore();
		refreshTotalScore();
	}

	/**
	 * A missing key yields "", so an empty object clears all course fields. With only start set,
	 * the time gets a leading space.
	 */
	public void setCourseDate(JSONObject obj) {
		if (obj != null) {
			c_id = obj.optString("c_id");
			p_id = obj.optString("p_id");
			c_type = obj.optString("c_type");
			sr_type = obj.optString("sr_type");
			et_course.setText(obj.optString("p_title"));
			et_address.setText(obj.optString("address"));
			String time = "";
			if (!TextUtils.isEmpty(obj.optString("date")))
				time = obj.optString("date");
			if (!TextUtils.isEmpty(obj.optString("start")))
				time += " " + obj.optString("start");
			et_time.setText(time);
		}
	}

	/**
	 * The first failing check shows its toast and stops. The unit is checked first.
	 */
	public boolean checkInput() {
		if (!checkUnit()) {
			return false;
		} else if (TextUtils.isEmpty(et_course.getText())) {
			ToastUtils.showShort(context, "请选择课程");
		} else if (TextUtils.isEmpty(et_address.getText())) {
			ToastUtils.showShort(context, "请填写地址");
		} else if (TextUtils.isEmpty(sr_region)) {
			ToastUtils.showShort(context, "请选择区县");
		} else if (uploadedImages.containsValue("")) {
			ToastUtils.showShort(context, "图片还在上传，请稍候");
		} else {
			return true;
		}
		return false;
	}

	public boolean checkUnit() {
		// Both the id and the shown name are required.
		if (TextUtils.isEmpty(unit_id) || TextUtils.isEmpty(et_unit_name.getText())) {
			ToastUtils.showShort(context, "请选择资源单位");
			return false;
		}
		return true;
	}

	/** 获取督查记录详情 */
	public void requestDetail(String sr_id) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[sr_id]", sr_id);
		new RequestThread(handler, "SupervisorRecordLog.detail", REQUEST_DETAIL, partmers);
	}

	/** 提交督查记录：基本信息、各项勾选/得分/图片、总分 */
	public void commit() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		// sr_id is sent only for an existing record.
		if (!TextUtils.isEmpty(sr_id)) {
			partmers.put("args[sr_id]", sr_id);
		}
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[i_id]", unit_id);					//资源单位ID
		partmers.put("args[p_id]", p_id);						//项目ID
		partmers.put("args[c_id]", c_id);						//独立课ID
		// uk_id carries the same value as c_id.
		partmers.put("args[uk_id]", c_id);
		partmers.put("args[p_title]", et_course.getText());		//项目名称
		partmers.put("args[sr_time]", et_time.getText());		//督查时间
		partmers.put("args[sr_address]", et_address.getText());	//实训地点
		partmers.put("args[sr_region]", sr_region);				//区县
		partmers.put("args[sr_type]", c_type);
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		for (String code : CODES) {
			String item = "args[" + group(code) + "][" + number(code) + "]";
			// Every item is sent, unchecked ones as check 0 with score 0.
			partmers.put(item + "[check]", items.get(code).check.isChecked() ? 1 : 0);
			partmers.put(item + "[score]", getScore(code));
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!TextUtils.isEmpty(entry.getValue())) {
				String key = entry.getKey();
				int bracket = key.indexOf('[');
				// For example, "sr_qw[1][jpg][1]" becomes "args[sr_qw][1][jpg][1]". Empty
				// savenames are skipped.
				partmers.put("args[" + key.substring(0, bracket) + "]" + key.substring(bracket), entry.getValue());
			}
		}
		partmers.put("args[sr_total_score]", totalScore());
		new RequestThread(handler, "SupervisorRecord.insert", REQUEST_COMMIT, partmers);
	}

	/** 展示详情里的检查项：勾选、图片、得分 */
	private void showItems(JSONObject result) {
		// Items missing from the result stay unchecked and score 0.
		for (String code : CODES) {
			JSONObject groupJson = result.optJSONObject(group(code));
			JSONObject itemJson = groupJson == null ? null : groupJson.optJSONObject(String.valueOf(number(code)));
			if (itemJson == null) {
				continue;
			}
			ItemViews item = items.get(code);
			JSONObject jpg = itemJson.optJSONObject("jpg");
			// Only slots 1 and 2 are read, and empty slots are skipped.
			for (int k = 1; k <= MAX_IMAGES && jpg != null; k++) {
				String savename = jpg.optString(String.valueOf(k));
				if (TextUtils.isEmpty(savename)) {
					continue;
				}
				PhotoInfo photoInfo = new PhotoInfo();
				String path = MoreUtils.getActPic(savename);
				photoInfo.setPath_file(path);
				photoInfo.setPath_absolute(path);
				photoInfo.setSaveName(savename);
				// Loaded images are registered with their savename, so they count for hasImage and
				// are sent again on commit.
				ImageList image = showImage(item.add, photoInfo, k);
				uploadedImages.put(image, savename);
				params.put(imageKey(code, k), savename);
			}
			//先写状态再勾选，勾选回调按同样的状态重算
			boolean checked = "1".equals(itemJson.optString("check"));
			setItemState(code, checked, hasImage(code));
			item.check.setChecked(checked);
		}
		refreshScore();
		refreshTotalScore();
	}

	/**
	 * One handler serves upload replies, the detail request and the commit.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			// Removed before the error check, so a failed upload also leaves the map. A non-null
			// image means this reply is an upload.
			ImageList image = uploading.remove(msg.what);
			if (CheckJsonDate.checkJson(context, strJson)) {
				// A failed image keeps its empty savename, so submission stays blocked until it is
				// deleted.
				if (image != null) {
					ToastUtils.showShort(context, "图片上传失败，请长按删除后重新添加");
				}
				return;
			}
			JSONObject result;
			try {
				result = new JSONObject(strJson);
			} catch (JSONException e) {
				LogUtils.e(tag, "解析失败" + e.getMessage());
				return;
			}
			if (image != null) {
				onImageUploaded(image, result.optString("savename"));
				return;
			}
			switch (msg.what) {
			case REQUEST_DETAIL:
				sl_all.setVisibility(View.VISIBLE);
				sr_id = result.optString("sr_id");
				p_id = result.optString("p_id");
				c_id = result.optString("c_id");
				unit_id = result.optString("i_id");
				sr_region = result.optString("sr_region");
				et_unit_name.setText(result.optString("i_title"));
				et_course.setText(result.optString("p_title"));
				try {
					// sr_time is taken as seconds and multiplied by 1000 for Date. A non-numeric
					// value is shown as is.
					long time = Long.parseLong(result.optString("sr_time")) * 1000;
					et_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
				} catch (NumberFormatException e) {
					et_time.setText(result.optString("sr_time"));
				}
				et_region.setText(PPWSingleSelect.getRegionValue(sr_region));
				et_address.setText(result.optString("sr_address"));
				showItems(result);
				break;
			case REQUEST_COMMIT:
				// Status "0" shows the server's info. Any other status counts as success.
				if ("0".equals(result.optString("status"))) {
					ToastUtils.showShort(context, result.optString("info"));
				} else {
					ToastUtils.showShort(context, "提交成功");
					//提交成功后通知督查列表刷新
					Intent intent = new Intent();
					intent.setAction("list.splansh.SuperVsior");
					sendBroadcast(intent);
					CreateVisto.this.finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/** 选中课程后 Select_Course 通过广播传回课程信息 */
	private class MyMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (CreateVistoLog.COURSE_DATAIL.equals(intent.getAction())) {
				// The course arrives through Appl.jsonObject, not the intent, so it must be set
				// before this broadcast.
				setCourseDate(Appl.jsonObject);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored for every request.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_UNIT:		//选择资源单位后返回，清空已选课程
			// Changing the unit clears the course: an empty object sets every course field to "".
			unit_id = data.getStringExtra("unit_id");
			et_unit_name.setText(data.getStringExtra("unit_name") + "");
			setCourseDate(new JSONObject());
			break;
		case REQUEST_PHOTO:
			// The chosen photos come from Appl's list, and only the first is used.
			List<PhotoInfo> chosen = Appl.getAppIns().getHasList();
			if (resultCode == Activity.RESULT_OK && chosen != null && !chosen.isEmpty() && currentAddButton != null) {
				addImage(currentAddButton, chosen.get(0));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init.
		unregisterReceiver(receiver);
	}
}
