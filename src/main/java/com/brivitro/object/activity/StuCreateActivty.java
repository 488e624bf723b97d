/*
 * Shows a student's record of one activity order, lets the student edit it and attach files, and
 * submits or deletes it on the server. init reads the intent extras, and send2webEdit requests the
 * order detail. mHandler receives the reply and fills the form, both rating bars, the student
 * grid, the resource-file grid and the result-file grid. Picked photos go into hasList or
 * resultList, and their adapters start the uploads. Each upload reports back to handler, which
 * collects the server's save names into saveName or saveNameResult. commit, commitTongGuo and
 * removeSociety read those shared lists and the form fields, and post their replies back to
 * handler.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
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
import com.brivitro.object.adapter.SocailStuAdapter;
import com.brivitro.object.adapter.StuResultChooseAdapter;
import com.brivitro.object.adapter.StuScoreAdapter;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.map.PlaceActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.ImageUpload;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.DateUtil;
import com.brivitro.object.utils.KeyBoardUtils;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.viewutils.LazyGridView;
import com.brivitro.object.viewutils.PPWConfrim;
import com.brivitro.object.viewutils.PPWSelectTech;
import com.brivitro.object.viewutils.PPWSingleSelect;
import com.brivitro.object.viewutils.PPWStudentResult;
import com.brivitro.object.viewutils.ProcessImageView;
import com.brivitro.object.viewutils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one order record; the LazyGridView scroll-bottom callback is needed because
 * findViews registers this activity on gv_img.
 */
public class StuCreateActivty extends BaseActivity implements LazyGridView.OnScrollBottomListener{
	/**
	 * Grade labels indexed by a student's c_grade minus one in showResource, so c_grade "10" gives
	 * gradname[9], "高1"; a grade outside 1..12 throws and is caught there.
	 */
	String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级",
			"8年级", "9年级", "高1", "高2", "高3" };// 年级名字
	private EditText et_title;
	private EditText et_introduce;
	private ImageView add_image;
	private ImageView add_answer;
	/**
	 * Request codes for CaldroidActivity; onActivityResult uses them to decide whether the picked
	 * time fills the start field or the end field.
	 */
	private final int DATE_START = 3;
	private final int DATE_END = 33;
	/**
	 * Holds the rf_id of every resource whose is_public is "0"; showResource fills it.
	 */
	public ArrayList<String> savePublicName = new ArrayList<String>();
	private TextView tv_select_student;
	HashMap<String, JSONArray> hashMap = new HashMap<String, JSONArray>();
	List<Map<String, Object>> groupName = new ArrayList<Map<String, Object>>();
	JSONArray resultStud = new JSONArray();
	/**
	 * Holds the category parent id (et_pid), sent as args[et_pid]; when numeric it is read as a
	 * 1-based index into textworlds.
	 */
	String open = "";
	int[] codeResult = new int[1];
	private LinearLayout lay_select_student;
	/**
	 * Keep the full upload replies for resource files and for result files, filled by handler next
	 * to saveName and saveNameResult.
	 */
	ArrayList<JSONObject> fileKey = new ArrayList<JSONObject>();
	ArrayList<JSONObject> resultFileKey = new ArrayList<JSONObject>();

	/**
	 * Region entry chosen from PPWSingleSelect, with display text under "key" and the server code
	 * under "value"; checkDate rejects a null map or an empty value.
	 */
	private Map<String, String> mapRegion;
	private EditText et_region;
	private String et_region_value;
	private PPWSingleSelect ppwSingleSelect;
	/**
	 * Set to true in init when an od_id extra is present; commit and commitTongGuo then leave
	 * saveName out of args[rf_id].
	 */
	boolean isEdit = false;
	PPWSelectTech popouStudentSlectTech;
	private PPWStudentResult popouStudentResult;
	/**
	 * Message codes that ImageUpload gets from each PhotoInfo's code flag; handler dispatches on
	 * them to decide which list receives the returned save name.
	 */
	private static final int UPLOAD_RESULT_FILE = 100,UPLOAD_RESULT_FILE_HELP = 500;
	private static final int UPLOAD_RESOURCE_FILE = 200;
	private static final int SENDOPTION = 300;
	/**
	 * Request code for SelectTheam; onActivityResult reads the chosen theme, category and ids back
	 * under it.
	 */
	private static final int THEAM = 5;
	private GridView content_view;
	private GridView answer_view;
	private StuImageChooseAdapter imageChooseAdapter;
	/**
	 * Raw resource-file array from the detail reply, kept so lookResult can later filter it per
	 * student.
	 */
	private JSONArray resourceFile;
	private StuScoreAdapter scoreAdapter;
	private RatingBar rb_techer_star, rb_myself_star;
	int count = 1;
	ArrayList<String> paths = new ArrayList<String>();
	String editId = "";
	/**
	 * Read-only flag from the intent: when true, the detail comes from OrderLog.orderDetail,
	 * deleting and self-rating are hidden or disabled, and the bottom button only closes the
	 * screen.
	 */
	private boolean flage = false;
	private String od_id;
	private TextView tv_make_appointment;
	private TextView tv_remove;
	private EditText et_time;
	private EditText et_end_time;
	private EditText et_tech;
	private EditText et_feeling;
	private EditText et_course_statu;
	private EditText et_da_theam_content;
	private EditText et_theam_content;
	private TextView tv_backfather;
	private ScrollView sv_all;
	private PopupWindow resultPopupWindow;
	private String tag = "StudCreateActivty";

	private ImageView select_stud;
	private String o_id;
	private TextView tv_resouce_mine;
	private Intent intent;
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * what-code for the submit reply from both commit and commitTongGuo; it must differ from
	 * ACTIVITY_REMOVE and the upload codes so handler can tell the replies apart.
	 */
	private static final int ACTIVITY_COMMIT = 0x3e8;
	private static final int ACTIVITY_COMMITTONGGUO = 0x7d0;
	private static final int REQUEST_FEEL = 44;
	// 显示多选框
	private CheckBox icon_value;
	private CheckBox icon_value_theam;
	// 显示九宫格
	private LazyGridView gv_img;
	private String datetime_start;
	private String datetime_end;
	/**
	 * Ids of result files joined into args[rf_id]; they come from showResult (rf_id values) and
	 * from handler after each result upload (savename values).
	 */
	private ArrayList<String> saveNameResult = new ArrayList<String>();
	/**
	 * Ids of resource files; showResource adds non-public ones and handler adds uploaded ones, but
	 * commit only sends them when isEdit is false.
	 */
	private ArrayList<String> saveName = new ArrayList<String>();
	/**
	 * Lists for the per-student result popup; lookResult clears them and rebuilds them on every
	 * call.
	 */
	private List<PhotoInfo> resultListHelp = new ArrayList<PhotoInfo>();
	private ArrayList<String> saveNameResultHelp = new ArrayList<String>();
	
	private Intent intent2;

	private String od_complete_status;

	private String od_my_scores;

	private CheckBox ck_more;
	
	private final static int REQUEST_CODE_FILE = 6;
	private Intent fileChooserIntent;
	/**
	 * Backing lists of the resource and result grids; the adapters keep these same list objects,
	 * so addAll followed by notifyDataSetChanged is enough to show new items.
	 */
	private List<PhotoInfo> hasList = new ArrayList<PhotoInfo>();
	private List<PhotoInfo> resultList = new ArrayList<PhotoInfo>();
	private StuResultChooseAdapter resultChooseAdapter;
	private final static int REQUEST_CODE_FILE_ANSWER = 20;
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	//活动详情
	private final static int REQUEST_INRO = 4;
	private EditText o_address;
	private RelativeLayout parent;
	PPWStudentResult studentResult;
	ImageView btn_image;
	private static final int ACTIVITY_REMOVE = 1001;
	private String o_title;
	private String o_lat;
	private String o_lng;
	private LinearLayout llay_map;
	JSONObject tempStudent;
	
	private TextView tv_add_thream;
	/**
	 * Category id (et_id) of the chosen theme; checkDate refuses to submit while it is null or
	 * empty.
	 */
	private String id_theam = "";

	private String o_summary;
	/**
	 * 选择主题的名称
	 */
	private String[] textworlds;
	/**
	 * Passed to SelectTheam and replaced by what it returns, so the next theme pick starts from
	 * the previous state.
	 */
	private String addingFatherId = "";
	private View line_cateo;
	private SocailStuAdapter socailStuAdapter;
	private LinearLayout inclued_techer;
	private LinearLayout inclued_all_result;
	private View view_line;
	private View line_view_student;
	/**
	 * Cleared once the detail has loaded, which stops taps on the theme field or the add-theme
	 * text from opening SelectTheam.
	 */
	private boolean isEditableThrem = true;
	/**
	 * Callback given to SocailStuAdapter; it receives a student JSONObject and opens that
	 * student's results through lookResult. It is assigned at the end of init, and showStudent
	 * reads it when the detail reply arrives.
	 */
	private Do_Confirm_Do confirm_Do;
	private RelativeLayout rlay_content;
	private String wod_years;
	private ProgressBar progressBar;

	/**
	 * Handles upload and submit/delete replies on the main thread. Each message carries the reply
	 * text in msg.obj, and the progress dialog is dismissed before dispatching on msg.what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			CustomProgressDialogUtils.dismissDialog(context);
			LogUtils.i(tag, "" + strJson);
			switch (msg.what) {
			case 0:
				// A true result from CheckJsonDate.checkJson is handled as a failed reply here, so
				// only the failure toast is shown.
				if (CheckJsonDate.checkJson(context, strJson)) {
					ToastUtils.showShort(context, "添加失败");
					break;
				}
				try {
					new JSONObject(strJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPLOAD_RESULT_FILE:
				try {
					CustomProgressDialogUtils.dismissDialog(context);
					// A reply that is not valid JSON throws before anything is added, so neither
					// list changes for that upload.
					JSONObject result = new JSONObject(strJson);
					saveNameResult.add(result.optString("savename"));
					resultFileKey.add(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPLOAD_RESOURCE_FILE:
				try {
					JSONObject jsonObject = new JSONObject(strJson);
					saveName.add(jsonObject.optString("savename"));
					fileKey.add(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case UPLOAD_RESULT_FILE_HELP:
				try {
					JSONObject resulthelp = new JSONObject(strJson);
					// Helper uploads only record their save name; there is no key list for them.
					saveNameResultHelp.add(resulthelp.optString("savename"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ACTIVITY_COMMIT:
				try {
					JSONObject commitDate = new JSONObject(strJson);
					// The reply is parsed before the check, so text that is not JSON skips the
					// toast and goes straight to the catch block.
					if (CheckJsonDate.checkJson(context, strJson)) {
						ToastUtils.showShort(context, "添加失败,请稍后重试");
						break;
					}
					// Any status other than "0" counts as success: the screen broadcasts action
					// com.activitylist and closes. Status "0" shows the server's info text
					// instead.
					if (!"0".equals(commitDate.optString("status"))) {
						Intent intent = new Intent();
						intent.putExtra("message", "");
						intent.setAction("com.activitylist");
						sendBroadcast(intent);
						context.finish();
						break;
					}
					String errMessage = commitDate.optString("info");
					ToastUtils.showShort(context, errMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ACTIVITY_REMOVE:
				try {
					CustomProgressDialogUtils.dismissDialog(context);
					JSONObject removeResult = new JSONObject(strJson);
					if (CheckJsonDate.checkJson(context, strJson)) {
						ToastUtils.showShort(context, "删除失败,请稍后重试");
						break;
					}
					// Same status rule as the submit reply; on success the toast uses the activity
					// context after finish has been called.
					if (!"0".equals(removeResult.optString("status"))) {
						Intent intent = new Intent();
						intent.putExtra("message", "");
						intent.setAction("com.activitylist");
						sendBroadcast(intent);
						context.finish();
						ToastUtils.showShort(context, "删除成功");
						break;
					}
					String errMessage = removeResult.optString("info");
					ToastUtils.showShort(context, errMessage);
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
	 * Handles the order-detail reply started by send2webEdit, and only for what 0 after
	 * CheckJsonDate.checkJson accepts it. The inner helpers showStudent, showResource and
	 * showResult are members of this Handler subclass and fill the three grids.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			CustomProgressDialogUtils.dismissDialog(context);
			LogUtils.i(tag, "活动详情" + strJson);
			if (!CheckJsonDate.checkJson(context, strJson)) {
				switch (msg.what) {
				case 0:
					try {
						// Once the detail arrives, the content is shown, the theme becomes fixed,
						// the other fields stay editable, and edit icons are removed from the text
						// fields.
						rlay_content.setVisibility(View.VISIBLE);
						icon_value_theam.setVisibility(View.VISIBLE);
						JSONObject jsonObject = new JSONObject(strJson);
						o_id = jsonObject.optString("o_id");
						String o_type = jsonObject.optString("o_type");
						od_complete_status = jsonObject.optString("od_complete_status");
						od_my_scores = jsonObject.optString("od_my_scores");
						o_summary = jsonObject.optString("o_summary");
						et_theam_content.setEnabled(false);
						et_time.setEnabled(true);
						et_end_time.setEnabled(true);
						et_introduce.setEnabled(true);
						o_address.setEnabled(true);
						et_title.setEnabled(true);
						et_region.setEnabled(true);
						add_image.setVisibility(View.GONE);
						add_image.setEnabled(false);
						et_theam_content.setCompoundDrawables(null, null, null, null);
						et_introduce.setCompoundDrawables(null, null, null, null);
						et_title.setCompoundDrawables(null, null, null, null);
						et_time.setCompoundDrawables(null, null, null, null);
						et_end_time.setCompoundDrawables(null, null, null, null);
						et_region.setCompoundDrawables(null, null, null, null);
						et_theam_content.setCompoundDrawables(null, null, null, null);
						isEditableThrem = false;
						et_tech.setText(jsonObject.optString("o_society_realname"));
						id_theam = jsonObject.optString("et_id");
						open = jsonObject.optString("et_pid");
						// et_pid is 1-based: "2" selects textworlds[1]. A number with no matching
						// entry sets empty text; a non-numeric value throws and leaves the field
						// unchanged.
						try {
							int sum = Integer.parseInt(open);
							String theam_content = "";
							for (int i = 0; i < textworlds.length; i++) {
								if (i + 1 == sum) {
									theam_content = textworlds[i];
									break;
								}
							}
							et_da_theam_content.setText(theam_content);
						} catch (Exception e) {
						}
						// The category row is shown only when et_pid is non-empty, even if no
						// label matched.
						if (!TextUtils.isEmpty(open)) {
							line_cateo.setVisibility(View.VISIBLE);
							et_da_theam_content.setVisibility(View.VISIBLE);
						}
						tv_backfather.setText(jsonObject.optString("o_title"));
						String info = MoreUtilsC.transtHtml(jsonObject.optString("o_title"));
						et_title.setText(info);
						String cet_t = MoreUtilsC.transtHtml(jsonObject.optString("et_title"));
						et_theam_content.setText(cet_t);
						String acsu = MoreUtilsC.transtHtml(jsonObject.optString("o_summary"));
						et_introduce.setText(acsu);
						// Finds the region entry whose "value" matches o_region, ignoring case,
						// and uses its "key" as the display text. If no entry matches, mapRegion
						// keeps its earlier value, and checkDate will stop submission when that
						// value is null.
						List<Map<String, String>> list = PPWSingleSelect.getRegionKey();
						for (int i = 0; i < list.size(); i++) {
							Map<String, String> region = list.get(i);
							if (region.get("value").equalsIgnoreCase(jsonObject.optString("o_region"))) {
								mapRegion = region;
								et_region_value = region.get("key");
								if (ppwSingleSelect != null && et_region_value != null
										&& !et_region_value.equals("")) {
									ppwSingleSelect.notifDate(et_region_value);
								}
								et_region.setText(region.get("key"));
							}
						}
						o_address.setText(jsonObject.optString("o_address"));
						o_lat = jsonObject.optString("o_lat");
						o_lng = jsonObject.optString("o_lng");
						// The map icon is shown only when both coordinates are non-empty, matching
						// the check in the llay_map click listener.
						if (o_lat != null && !o_lat.equals("") && o_lng != null && !o_lng.equals("")) {
							btn_image.setVisibility(View.VISIBLE);
						} else {
							btn_image.setVisibility(View.GONE);
						}
						datetime_start = jsonObject.optString("o_start_time");
						// The server sends start and end times in seconds; appending "000" turns,
						// for example, "1500000000" into 1500000000000 milliseconds for DateUtil.
						String date_start = DateUtil.getSampleDateTime(Long.parseLong(datetime_start + "000"));
						et_time.setText(date_start);
						datetime_end = jsonObject.optString("o_end_time");
						// An end time of "" or "0" means none was set, so the end field is left
						// blank.
						if (!TextUtils.isEmpty(datetime_end) && !"0".equalsIgnoreCase(datetime_end)) {
							String date_end = DateUtil.getSampleDateTime(Long.parseLong(datetime_end + "000"));
							et_end_time.setText(date_end);
						}
						// Scores that are missing or not integers fall back to 0 stars.
						int socor;
						try {
							socor = Integer.parseInt(jsonObject.optString("od_scores"));
						} catch (Exception e) {
							socor = 0;
						}
						rb_techer_star.setRating(socor);
						int my_socre;
						try {
							my_socre = Integer.parseInt(jsonObject.optString("od_my_scores"));
						} catch (Exception e) {
							my_socre = 0;
						}
						rb_myself_star.setRating(my_socre);
						et_feeling.setText(jsonObject.optString("od_my_comment"));
						// The students object is converted to an array, which drives the student
						// count, the section visibility and the student grid.
						JSONObject temp = jsonObject.optJSONObject("students");
						JSONArray jsonArray = CheckJsonDate.getJsonArrary(temp);
						setStuNum(jsonArray);
						// For o_type "2", the student section appears only when there are
						// students; every other type hides both the student section and the
						// all-results section.
						if ("2".equalsIgnoreCase(o_type)) {
							if (jsonArray != null && jsonArray.length() > 0) {
								lay_select_student.setVisibility(View.VISIBLE);
							} else {
								lay_select_student.setVisibility(View.GONE);
							}
						} else {
							inclued_all_result.setVisibility(View.GONE);
							lay_select_student.setVisibility(View.GONE);
						}
						long start = System.currentTimeMillis();
						showStudent(jsonArray);
						long end = System.currentTimeMillis();
						System.out.println("显示学生用时==" + (end - start));
						// Resource and result rendering each have their own catch, so a bad
						// resourceFile entry does not stop the status, delete-button and scroll
						// steps below.
						try {
							LogUtils.e("", "---展示资源文件");
							showResource(jsonObject, jsonArray);
						} catch (Exception e) {
							LogUtils.e("", "---展示资源文件错误");
						}
						try {
							LogUtils.e("", "-------展示资源答案");
							showResult(jsonObject);
						} catch (Exception e) {
							LogUtils.e("", "-------展示资源答案错误");
						}
						// od_complete_status "6" and "7" each pick their own status text; any
						// other value uses the default text.
						if ("6".equals(jsonObject.optString("od_complete_status"))) {
							et_course_statu.setText(getText(R.string.tech_oprate_pass));
						} else if ("7".equals(jsonObject.optString("od_complete_status"))) {
							et_course_statu.setText(getText(R.string.tech_oprate_no));
						} else {
							et_course_statu.setText(getText(R.string.tech_no_oprate));
						}
						// The delete button's visibility is decided in layers, and the last one
						// wins. It starts from whether a comment exists; o_type "2" hides it;
						// o_type "1" shows it unless status is 6 or 7; and a class teacher always
						// sees it. For example, o_type "1", status "6" and no comment end with it
						// hidden.
						String od_my_comment = jsonObject.optString("od_my_comment");
						if (!TextUtils.isEmpty(od_my_comment)) {
							tv_remove.setVisibility(View.GONE);
						} else {
							tv_remove.setVisibility(View.VISIBLE);
						}
						if ("2".equalsIgnoreCase(o_type)) {
							tv_remove.setVisibility(View.GONE);
						} else if ("1".equalsIgnoreCase(o_type)) {
							String od_complete_status = jsonObject.optString("od_complete_status");
							if (!"6".equalsIgnoreCase(od_complete_status)
									&& !"7".equalsIgnoreCase(od_complete_status)) {
								tv_remove.setVisibility(View.VISIBLE);
							} else {
								tv_remove.setVisibility(View.GONE);
							}
						}
						// Statuses 6 and 7 lock the feeling field and remove its edit icon.
						if ("6".equals(jsonObject.optString("od_complete_status"))
								|| "7".equals(jsonObject.optString("od_complete_status"))) {
							et_feeling.setEnabled(false);
							et_feeling.setCompoundDrawables(null, null, null, null);
						}
						if (MoreUtilsC.isClass_teacher()) {
							tv_remove.setVisibility(View.VISIBLE);
						}
						sv_all.smoothScrollTo(0, 10);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}

		// Creates a new adapter for each call, wiring confirm_Do so a tap on a student opens that
		// student's results.
		private void showStudent(JSONArray stuArrsBase) {
			socailStuAdapter = new SocailStuAdapter(context, confirm_Do, stuArrsBase);
			gv_img.setAdapter(socailStuAdapter);
		}

		// Keeps only files whose rf_id appears in the record's comma-separated rf_id list, and
		// adds each to resultList and saveNameResult. getJSONObject throws when "resourceFile" is
		// missing; the caller catches this.
		private void showResult(JSONObject jsonObject) throws JSONException {
			JSONArray jsonArray3 = CheckJsonDate.getJsonArrary(jsonObject.getJSONObject("resourceFile"));
			String my_rf_id = jsonObject.optString("rf_id");
			for (int k = 0; k < jsonArray3.length(); k++) {
				JSONObject object2 = jsonArray3.getJSONObject(k);
				PhotoInfo photoInfo = new PhotoInfo();
				String rt_id = object2.optString("rt_id");
				String rf_id = object2.optString("rf_id");
				String a_id = object2.optString("a_id");
				String is_public = object2.optString("is_public");
				String rf_created = object2.optString("rf_created");
				String rf_savename = object2.optString("rf_savename");
				String rf_transform = object2.optString("rf_transform_status");
				String path = MoreUtilsC.getSourcePath(rf_transform, rt_id, rf_created, rf_savename);
				photoInfo.setPath_absolute(path);
				photoInfo.setPath_file(path);
				photoInfo.setSaveName(rf_id);
				photoInfo.setRf_id(rf_id);
				photoInfo.setSaveName(rf_id);
				photoInfo.setA_id(a_id);
				photoInfo.setIs_public(is_public);
				if (containsId(my_rf_id, rf_id)) {
					resultList.add(photoInfo);
					saveNameResult.add(rf_id);
				}
			}
			// Upload replies go to the activity's handler, not this Handler, and the adapter is
			// linked to imageChooseAdapter, so showResource must run first.
			resultChooseAdapter = new StuResultChooseAdapter(context, resultList, getLayoutInflater(),
					saveNameResult, StuCreateActivty.this.handler, flage);
			answer_view.setAdapter(resultChooseAdapter);
			resultChooseAdapter.setAdapter(imageChooseAdapter);
		}

		// Adds every resource file to hasList. Files with is_public "0" get their rf_id in
		// savePublicName and a caption taken from the uploading student; all others go into
		// saveName.
		private void showResource(JSONObject jsonObject, JSONArray student) throws JSONException {
			resourceFile = CheckJsonDate.getJsonArrary(jsonObject.getJSONObject("resourceFile"));
			// 按 a_id 索引学生，用于拼接图片底部文字
			Map<String, JSONObject> stuMap = new HashMap<String, JSONObject>();
			if (student != null) {
				for (int i = 0; i < student.length(); i++) {
					JSONObject stuItem = student.optJSONObject(i);
					if (stuItem != null) {
						String a_id = stuItem.optString("a_id");
						if (!TextUtils.isEmpty(a_id)) {
							stuMap.put(a_id, stuItem);
						}
					}
				}
			}
			for (int k = 0; k < resourceFile.length(); k++) {
				JSONObject object2 = resourceFile.getJSONObject(k);
				PhotoInfo photoInfo = new PhotoInfo();
				String rt_id = object2.optString("rt_id");
				String a_id = object2.optString("a_id");
				String rf_id = object2.optString("rf_id");
				String is_public = object2.optString("is_public");
				String rf_created = object2.optString("rf_created");
				String rf_savename = object2.optString("rf_savename");
				String rf_transform = object2.optString("rf_transform_status");
				String path = MoreUtilsC.getSourcePath(rf_transform, rt_id, rf_created, rf_savename);
				photoInfo.setRf_id(rf_id);
				photoInfo.setPath_absolute(path);
				photoInfo.setPath_file(path);
				photoInfo.setSaveName(rf_id);
				photoInfo.setA_id(a_id);
				photoInfo.setIs_public(is_public);
				if ("0".equals(is_public)) {
					savePublicName.add(rf_id);
					String bottomInfo = "";
					JSONObject itemStu = stuMap.get(a_id);
					if (itemStu != null) {
						try {
							// The caption is grade label + class title + "班 " + real name; for
							// example, c_grade "10" and c_title "3" give "高13班 " followed by the
							// name. If the grade cannot be used, the caption falls back to the
							// name alone.
							int index = Integer.parseInt(itemStu.optString("c_grade"));
							bottomInfo = gradname[index - 1] + itemStu.optString("c_title") + "班 ";
						} catch (Exception e) {
							LogUtils.e(tag, "图片底部文字班级拼接错误");
						}
						try {
							bottomInfo = bottomInfo + itemStu.optString("a_realname");
						} catch (Exception e) {
							LogUtils.e(tag, "图片底部文字姓名拼接错误");
						}
					}
					if (!TextUtils.isEmpty(bottomInfo)) {
						photoInfo.setBottomInfo(bottomInfo);
					}
				} else {
					saveName.add(rf_id);
				}
				hasList.add(photoInfo);
			}
			imageChooseAdapter = new StuImageChooseAdapter(hasList, StuCreateActivty.this.handler);
			content_view.setAdapter(imageChooseAdapter);
		}
	};

	/**
	 * Binds the views and registers this activity as click listener on most of them. textworlds
	 * must be loaded here, before any detail reply or theme result tries to read it.
	 */
	@Override
	protected void findViews() {
		setContentView(R.layout.activity_create_activity);
		parent = (RelativeLayout) findViewById(R.id.parent);
		rlay_content = (RelativeLayout) findViewById(R.id.rlay_content);
		context = this;
		inflater = getLayoutInflater();

		et_da_theam_content = (EditText) findViewById(R.id.et_da_theam_content);
		line_cateo = findViewById(R.id.line_cateo);
		textworlds = getResources().getStringArray(R.array.et_examine);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		select_stud = (ImageView) findViewById(R.id.select_stud);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_resouce_mine = (TextView) findViewById(R.id.tv_resouce_mine);
		ck_more = (CheckBox) findViewById(R.id.ck_more);
		tv_remove = (TextView) findViewById(R.id.tv_remove);
		tv_add_thream = (TextView) findViewById(R.id.tv_add_thream);
		et_theam_content = (EditText) findViewById(R.id.et_theam_content);
		tv_make_appointment = (TextView) findViewById(R.id.tv_make_appointment);
		et_title = (EditText) findViewById(R.id.et_title);
		llay_map = (LinearLayout) findViewById(R.id.llay_map);
		// Opens PlaceActivity with the stored coordinates, plus the address text when there is
		// one; without coordinates it only shows a toast.
		llay_map.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String endName = o_address.getText().toString().trim();
				if(o_lat == null || o_lat.equals("") || o_lng == null || o_lng.equals("")){
						Toast.makeText(context, "暂无具体地址", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(StuCreateActivty.this,PlaceActivity.class);
					if(endName != null && !endName.equals("")){
						intent.putExtra("endName",endName);
					}
					intent.putExtra("o_lat", o_lat);
					intent.putExtra("o_lng", o_lng);
					startActivity(intent);
				}
			}
		});
		icon_value = (CheckBox) findViewById(R.id.icon_value);
		icon_value_theam = (CheckBox) findViewById(R.id.icon_value_theam);
		icon_value_theam.setVisibility(View.GONE);
		o_address = (EditText) findViewById(R.id.et_groud);
		et_introduce = (EditText) findViewById(R.id.et_introduce);
		et_time = (EditText) findViewById(R.id.et_time);
		et_end_time = (EditText) findViewById(R.id.et_end_time);
		et_region = (EditText) findViewById(R.id.et_region);
		et_feeling = (EditText) findViewById(R.id.et_feeling);
		et_course_statu = (EditText) findViewById(R.id.et_course_statu);

		answer_view = (GridView) findViewById(R.id.answer_view);
		tv_select_student = (TextView) findViewById(R.id.tv_select_student);
		codeResult[0] = 0;
		content_view = (GridView) findViewById(R.id.content_view);
		add_image = (ImageView) findViewById(R.id.add_image);
		add_answer = (ImageView) findViewById(R.id.add_answer);
		gv_img = (LazyGridView) findViewById(R.id.gv_img);
		gv_img.setOnScrollBottomListener(this);
		upload = (Button) findViewById(R.id.upload);
		upload.setOnClickListener(this);

		tv_select_student.setOnClickListener(this);
		et_region.setOnClickListener(this);
		tv_remove.setOnClickListener(this);
		icon_value.setOnClickListener(this);
		sv_all = (ScrollView) findViewById(R.id.sv_all);
		ll_answer = (LinearLayout) findViewById(R.id.ll_answer);
		lay_select_student = (LinearLayout) findViewById(R.id.lay_select_student);
		rb_techer_star = (RatingBar) findViewById(R.id.rb_techer_star);
		rb_myself_star = (RatingBar) findViewById(R.id.rb_myself_star);
		rb_techer_star.setEnabled(false);
		btn_image = (ImageView) findViewById(R.id.btn_image);
		btn_image.setVisibility(View.GONE);

		initStudView();
	}

	private void initStudView() {
		view_line = findViewById(R.id.view_line);
		line_view_student = findViewById(R.id.line_view_student);
		inclued_techer = (LinearLayout) findViewById(R.id.inclued_techer);
		inclued_all_result = (LinearLayout) findViewById(R.id.inclued_all_result);
		et_tech = (EditText) findViewById(R.id.et_tech);
		lay_select_student.setVisibility(View.GONE);
		add_image.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
		select_stud.setVisibility(View.GONE);
	}

	/**
	 * Shows the student count in the label; for example, three students give "学生(3)", and a null
	 * or empty array gives plain "学生".
	 */
	public void setStuNum(JSONArray stuArray) {
		if (stuArray != null && stuArray.length() > 0) {
			tv_select_student.setText("学生(" + stuArray.length() + ")");
		} else {
			tv_select_student.setText("学生");
		}
	}

	/**
	 * Sets the screen mode from the intent. A non-empty "like" extra only hides the all-results
	 * section and loads nothing. Otherwise flage sets read-only mode, and a non-empty od_id turns
	 * on edit mode and requests the detail. The region popup and confirm_Do are set up in every
	 * case.
	 */
	@Override
	protected void init() {
		intent2 = getIntent();
		String like = intent2.getStringExtra("like");
		wod_years = intent2.getStringExtra("wod_years");
		if(TextUtils.isEmpty(like)){
			od_id = intent2.getStringExtra("od_id");
			flage = intent2.getBooleanExtra("flage", false);
			if (flage) {
				tv_remove.setVisibility(View.GONE);
				rb_myself_star.setEnabled(false);
				tv_make_appointment.setText("返回");
				add_answer.setVisibility(View.GONE);
			} else {
				tv_make_appointment.setText("提交");
			}
			if(od_id != null && !"".equalsIgnoreCase(od_id)){
				tv_resouce_mine.setText("全部成果");
			}else{
				tv_resouce_mine.setText("我的成果");
			}

			if (od_id != null && !"".equalsIgnoreCase(od_id)) {
				isEdit = true;
				o_title = intent2.getStringExtra("o_title");
				if(o_title != null && !"".equalsIgnoreCase(o_title)){
					tv_backfather.setText(o_title);
				}else{
					tv_backfather.setText("");
				}
				
				send2webEdit(0);
				lookResultMyself(Appl.getAppIns().getAuth_id());
				inclued_techer.setVisibility(View.VISIBLE);
			} else {
				ll_answer.setVisibility(View.GONE);
			}

		}else{
			inclued_all_result.setVisibility(View.GONE);
		}

		ppwSingleSelect = PPWSingleSelect.getinstence();
		ppwSingleSelect.getStudentPopupWindow(inflater,
				new Do_Confirm_Do() {
					@Override
					public void doConfirm(Object studArr) {
						mapRegion = (Map<String, String>) studArr;
						et_region.setText(mapRegion.get("key"));
						if (TextUtils.isEmpty(mapRegion.get("value"))) {
							et_region.setText("");
						}
					}
				}
				, PPWSingleSelect.getRegion()
				);
	 confirm_Do = new Do_Confirm_Do() {
			@Override
			public void doConfirm(final Object studArr) {
				lookResult((JSONObject)studArr);
			}
		};
	}
	
	/**
	 * 我的成果
	 */
	private void lookResultMyself(String a_id){
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[stu_id]", a_id);
		partmers.put("args[od_id]", od_id);
	}
	
	/**
	 * Hides the content until mHandler shows it again. flag becomes the reply's what-code, so 0
	 * matches mHandler's only case. Read-only mode sends ol_id to OrderLog.orderDetail with an
	 * optional year; otherwise od_id and a_sort go to OrderDetail.detailSociety.
	 */
	public void send2webEdit(int flag) {
		rlay_content.setVisibility(View.GONE);
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		CustomProgressDialogUtils.showDialog(context);
		LogUtils.e("传过来的flage值是", flage + "");
		if (flage) {
			partmers.put("args[ol_id]", od_id);
			if(!TextUtils.isEmpty(wod_years)){
				partmers.put("args[od_year]", wod_years);
			}
			
			new RequestThread(progressBar,mHandler, "OrderLog.orderDetail", flag,
					partmers);
		}else{
			partmers.put("args[od_id]", od_id );
			partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
			new RequestThread(progressBar,mHandler, "OrderDetail.detailSociety", flag,
					partmers);
		}
	}
	/**
	 * Builds the result popup for one student from the cached resourceFile, keeping only files
	 * listed in that student's comma-separated rf_id. When the detail has not loaded, resourceFile
	 * is null and the popup opens empty. The dialog is closed in finally on every path.
	 */
	private void lookResult(JSONObject stu){
		tempStudent = stu;
		CustomProgressDialogUtils.showDialog(context);
		stu.optString("a_id");
		String my_rf_id = stu.optString("rf_id");
		try {
			resultListHelp.clear();
			saveNameResultHelp.clear();
			JSONArray fileArray = new JSONArray();
			if (resourceFile != null) {
				for (int i = 0; i < resourceFile.length(); i++) {
					JSONObject tempFile = (JSONObject) resourceFile.get(i);
					if (containsId(my_rf_id, tempFile.optString("rf_id"))) {
						fileArray.put(tempFile);
					}
				}
			}
			resultListHelp.clear();
			saveNameResultHelp.clear();
			for (int k = 0; k < fileArray.length(); k++) {
				JSONObject object2 = null;
				try {
					object2 = fileArray.getJSONObject(k);
				} catch (JSONException e) {
					LogUtils.e("PopouStudentResult", "文件错误");
					continue;
				}
				PhotoInfo photoInfo = new PhotoInfo();
				String rt_id = object2.optString("rt_id");
				String rf_id = object2.optString("rf_id");
				String rf_created = object2.optString("rf_created");
				String rf_savename = object2.optString("rf_savename");
				String rf_transform = object2.optString("rf_transform_status");
				String path = MoreUtilsC.getSourcePath(rf_transform, rt_id, rf_created, rf_savename	);
				photoInfo.setPath_absolute(path);
				photoInfo.setPath_file(path);
				photoInfo.setSaveName(rf_id);
				resultListHelp.add(photoInfo);
				saveNameResultHelp.add(rf_id);
			}
			
			studentResult = PPWStudentResult.getinstence();
			// The popup gets a fresh Handler, so its messages do not reach this activity's
			// handlers.
			resultPopupWindow = studentResult.getStudentPopupWindow(new Handler(), inflater,
					null, resultListHelp, tempStudent, saveNameResultHelp, "1", o_id);
			resultPopupWindow.showAtLocation(parent,Gravity.CENTER, 0, 0);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			CustomProgressDialogUtils.dismissDialog(context);
		}
		
	}
	
	/**
	 * Checks whether id is one of the comma-separated ids, ignoring spaces around each one; for
	 * example, "12, 15,20" contains "15". A null argument returns false.
	 */
	private boolean containsId(String ids, String id) {
		if (ids == null || id == null) {
			return false;
		}
		for (String item : ids.split(",")) {
			if (item.trim().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Requests the class student list with c_id 0; the reply reaches handler under the given
	 * what-code.
	 */
	void send2web(int flag, String id) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[c_id]", 0);
		partmers.put("args[s_id]", Appl.getAppIns().getS_id());
		new RequestThread(handler, "ClassStudent.lists", flag, partmers);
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
		add_image.setOnClickListener(this);
		add_answer.setOnClickListener(this);
		et_theam_content.setOnClickListener(this);
		icon_value_theam.setOnClickListener(this);
		et_feeling.setOnClickListener(this);
		ck_more.setOnClickListener(this);
		// A tap on the empty background hides the delete icons; showDelete does not refresh the
		// grid, so notifyDataSetChanged is called here.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imageChooseAdapter != null){
					imageChooseAdapter.showDelete(false);
					imageChooseAdapter.notifyDataSetChanged();
				}
				
			}
		});
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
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
		// In read-only mode the button only closes the screen. A completion status of exactly "6"
		// submits through commitTongGuo, and any other status goes through commit.
		case R.id.tv_make_appointment:// 提交
			if (flage) {
				finish();
			} else {
				if (!TextUtils.isEmpty(od_complete_status)
						&& od_complete_status.equals("6")) {
					commitTongGuo();
				} else {
					commit();
				}

			}
			break;
		case R.id.tv_remove:
			PopupWindow ppwConfrim = PPWConfrim.getinstence()
					.getConfrimPopupWindow(inflater, new Do_Confirm_Do() {
						@Override
						public void doConfirm(Object objects) {
							removeSociety();
						}
					}, getText(R.string.confrim_delete).toString());
			ppwConfrim.showAtLocation(tv_remove, Gravity.CENTER, 0, 0);
			break;

		case R.id.add_image:
			selectPhoto();
			break;
		// Switches the resource grid between showing the first six items and showing all of them.
		case R.id.ck_more:
			if(imageChooseAdapter != null){
				if(ck_more.isChecked()){
					imageChooseAdapter.showMore(true);
				}else{
					imageChooseAdapter.showMore(false);
				}
			}
			break;
		case R.id.add_answer:
			selectAnwser();
			break;
		case R.id.et_feeling:
			intent = new Intent(context, InputActivity.class);
			intent.putExtra("type", true);
			String feeling = et_feeling.getText().toString();
			if (feeling != null && !"".equals(feeling)) {
				intent.putExtra("string", feeling);
			}
			startActivityForResult(intent, REQUEST_FEEL);
			break;
		// Both the add-theme text and the theme field open SelectTheam, and only while the theme
		// is still editable; all current theme state is passed so the picker can start from it.
		case R.id.tv_add_thream:
			case R.id.et_theam_content:	
			if(isEditableThrem){
				intent = new Intent(context, SelectTheam.class);
				intent.putExtra("theam_content", et_theam_content.getText().toString());
				intent.putExtra("theam_id", id_theam);
				intent.putExtra("open", open);
				intent.putExtra("addingFatherId", addingFatherId);
				intent.putExtra("editId", editId);
				intent.putExtra("type", "student");
				startActivityForResult(intent, THEAM);
			}
				
			break;
		case R.id.icon_value_theam:
			// Checked collapses the theme text to one line ending in an ellipsis; unchecked
			// restores unlimited lines.
			if (icon_value_theam.isChecked()) {
				et_theam_content.setMaxLines(1);
				et_theam_content.setEllipsize(TextUtils.TruncateAt.END);
				et_theam_content.setSingleLine(true);
				et_theam_content.invalidate();
			} else {
				et_theam_content.setMaxLines(Integer.MAX_VALUE);
				et_theam_content.setSingleLine(false);
				et_theam_content.setEllipsize(null);
				et_theam_content.invalidate();
			}
			break;
		case R.id.et_introduce:
			intent = new Intent(context, InputActivity.class);
			String str = et_introduce.getText().toString();
			intent.putExtra("type", false);

			if (str != null && !"".equals(str)) {
				intent.putExtra("string", str);
			}
			startActivityForResult(intent, REQUEST_INRO);
			break;
		case R.id.et_time:
			KeyBoardUtils.closeKeyBoard(context, et_time);
			intent = new Intent(context, CaldroidActivity.class);
			intent.putExtra("selectedDate", et_time.getText().toString());
			intent.putExtra("start_or_end", "start");
			intent.putExtra("datetime_start", datetime_start);
			intent.putExtra("datetime_end", datetime_end);
			startActivityForResult(intent, DATE_START);
			break;
		// The end picker also receives the start field's text as selectedDate, along with both
		// stored times.
		case R.id.et_end_time:
			KeyBoardUtils.closeKeyBoard(context, et_end_time);
			intent = new Intent(context, CaldroidActivity.class);
			intent.putExtra("selectedDate", et_time.getText().toString());
			intent.putExtra("start_or_end", "end");
			intent.putExtra("datetime_start", datetime_start);
			intent.putExtra("datetime_end", datetime_end);
			startActivityForResult(intent, DATE_END);
			break;
		case R.id.et_region:
			if(ppwSingleSelect != null){
				ppwSingleSelect.showAtLocation(parent,Gravity.CENTER, 0, 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Chooses args[type] by role, checked in this order: the first role check gives "1", society
	 * teacher gives "2", class teacher gives "1". A manager then gets a_type "12" and no type at
	 * all. The reply goes to handler as ACTIVITY_REMOVE.
	 */
	private void removeSociety() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());
		partmers.put("args[od_id]", od_id);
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
		new RequestThread(handler, "OrderDetail.removeSociety", ACTIVITY_REMOVE,
				partmers);

	}

	/**
	 * Both pickers open SelectPhotoActivity only when external storage is mounted; the request
	 * code alone decides whether the photos become resources or results.
	 */
	private void selectPhoto(){
		fileChooserIntent = new Intent(this, SelectPhotoActivity.class);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                startActivityForResult(fileChooserIntent, REQUEST_CODE_FILE);
            }else{
       	 ToastUtils.showShort(context,getText(R.string.sdcard_unmonted_hint).toString());
        }
	}
	private void selectAnwser(){
		fileChooserIntent = new Intent(this, SelectPhotoActivity.class);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        startActivityForResult(fileChooserIntent, REQUEST_CODE_FILE_ANSWER);
		}else{
   	 ToastUtils.showShort(context,getText(R.string.sdcard_unmonted_hint).toString());
    }
	}
	/**
	 * Submits for a record in status "6": checkDate gates it, and the summary and self-score come
	 * from the loaded detail, not the form. The rf_id list works as in commit; for example,
	 * saveName ["a","b"] and saveNameResult ["c"] give "a,b,c" when not editing, and "c" when
	 * editing.
	 */
	public void commitTongGuo(){
		if (checkDate()) {
			Map<String, Object> partmers = new HashMap<String, Object>();
			String file = "";
			if (!isEdit) {
				for (int i = 0; i < saveName.size(); i++) {
					file = file + saveName.get(i) + ",";
				}
			}
			for (int i = 0; i < saveNameResult.size(); i++) {
				file = file + saveNameResult.get(i) + ",";
			}
			// Removes the trailing comma left by the joins; an empty list stays "".
			if (file.length() > 0 && file.endsWith(",")) {
				file = file.substring(0, file.lastIndexOf(","));
			}
			partmers.put("args[o_id]", o_id);
			partmers.put("args[a_sort]",Appl.getAppIns().getA_sort());
			partmers.put("args[od_id]", od_id);
			partmers.put("args[o_summary]", o_summary);
			partmers.put("args[od_my_scores]", od_my_scores);
			partmers.put("args[rf_id]", file);
			new RequestThread(handler, "OrderDetail.myEvaluationSociety",
					ACTIVITY_COMMIT, partmers);
		}
	}
	private LinearLayout ll_answer;
	Button upload;
	/**
	 * Validates, then sends the form to OrderDetail.insertSociety under ACTIVITY_COMMIT. Both
	 * branches send the same fields, and only edit mode adds o_id.
	 */
	public void commit() {
		if (checkDate()) {
			Map<String, Object> partmers = new HashMap<String, Object>();
			partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
			partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
			String file = "";
			if (!isEdit) {
				for (int i = 0; i < saveName.size(); i++) {
					file = file + saveName.get(i) + ",";
				}
			}
			for (int i = 0; i < saveNameResult.size(); i++) {
				file = file + saveNameResult.get(i) + ",";
			}
			if (file.length() > 0 && file.endsWith(",")) {
				file = file.substring(0, file.lastIndexOf(","));
			}
			partmers.put("args[rf_id]", file);
			if (isEdit) {
				partmers.put("args[od_my_comment]", et_feeling.getText().toString().trim());
				partmers.put("args[od_my_scores]", (int) rb_myself_star.getRating());
				//主题
				partmers.put("args[et_id]", id_theam);
				partmers.put("args[et_pid]", open);
				String o_title = et_title.getText().toString();
				partmers.put("args[o_title]", o_title);
				//开始时间
				try {
					// The first 10 characters turn a millisecond string from the picker into
					// seconds, for example "1500000000000" into "1500000000"; a 10-digit seconds
					// value from the detail passes through unchanged. A null or short value is
					// caught and the field is left out.
					partmers.put("args[o_start_time]", datetime_start.substring(0,10));
				} catch (Exception e) {
					LogUtils.e(tag, "creatactivity  时间提交异常");
				}
				try {
					if(!TextUtils.isEmpty(datetime_end)){
						partmers.put("args[o_end_time]", datetime_end.substring(0,10));
					}
				} catch (Exception e) {
					LogUtils.e(tag, "creatactivity  时间提交异常");
				}
				// checkDate has already required mapRegion to be non-null with a non-empty value,
				// so this check always passes here.
				if (!TextUtils.isEmpty(mapRegion.get("value"))) {
					partmers.put("args[o_region]", mapRegion.get("value"));
				}
				partmers.put("args[o_address]", o_address.getText().toString());
				partmers.put("args[o_summary]", et_introduce.getText()
						.toString());
			} else {
					
					partmers.put("args[et_id]", id_theam);
					partmers.put("args[et_pid]", open);
					String o_title = et_title.getText().toString();
					partmers.put("args[o_title]", o_title);
					//开始时间
					try {
						partmers.put("args[o_start_time]", datetime_start.substring(0,10));
					} catch (Exception e) {
						LogUtils.e(tag, "creatactivity  时间提交异常");
					}
					try {
						if(!TextUtils.isEmpty(datetime_end)){
							partmers.put("args[o_end_time]", datetime_end.substring(0,10));
						}
					} catch (Exception e) {
						LogUtils.e(tag, "creatactivity  时间提交异常");
					}
					if (!TextUtils.isEmpty(mapRegion.get("value"))) {
						partmers.put("args[o_region]", mapRegion.get("value"));
					}
					partmers.put("args[o_address]", o_address.getText()
							.toString());
					partmers.put("args[o_summary]", et_introduce.getText()
							.toString());
					partmers.put("args[od_my_comment]", et_feeling.getText().toString().trim());
					partmers.put("args[od_my_scores]", (int) rb_myself_star.getRating());
			}
			CustomProgressDialogUtils.showDialog(context);
			if (isEdit) {
				partmers.put("args[o_id]", o_id);
				new RequestThread(handler, "OrderDetail.insertSociety",
						ACTIVITY_COMMIT, partmers);
			} else {
				new RequestThread(handler, "OrderDetail.insertSociety",
						ACTIVITY_COMMIT, partmers);
			}
		}
	}

	/**
	 * Checks, in order, that a category is chosen, the title has at least two characters ("A"
	 * fails), a start date is shown, an address is filled and a region with a value is chosen. It
	 * stops at the first failure with a toast.
	 */
	public boolean checkDate() {
		boolean isPass = true;
		if(id_theam != null && !"".equals(id_theam)){
			String o_title = et_title.getText().toString();
			if(o_title != null && !"".equals(o_title)){
				if(o_title.length()<2){
					ToastUtils.showShort(context, "主题不少于两个字");
					return false;
				}
			}else{
				ToastUtils.showShort(context, "请填写主题");
				return false;
			}
		}else{
			ToastUtils.showShort(context, "请选择分类");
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
		}
		if (TextUtils.isEmpty(mapRegion.get("value"))) {
			ToastUtils.showShort(context, "请选择区域");
			return false;
		}
		return isPass;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent is ignored, so cancelling any picker leaves all state unchanged.
		if (data != null) {
			String str;
			switch (requestCode) {
			// 活动开始时间
			case DATE_START:
				// The picker returns milliseconds, unlike the detail reply, so the value is parsed
				// without appending zeros.
				str = data.getStringExtra("datetime");
				datetime_start = str;
				et_time.setText(DateUtil.getSampleDateTime(Long.parseLong(str)));
				break;
				// 活动结束时间
			case DATE_END:
				str = data.getStringExtra("datetime");
				datetime_end = str;
				et_end_time.setText(DateUtil.getSampleDateTime(Long.parseLong(str)));
				break;
			case THEAM:
				str = data.getStringExtra("theam_content");
				if(str != null && !"".equals(str)){
					et_theam_content.setText(MoreUtilsC.transtHtml(str));
				}
				id_theam = data.getStringExtra("theam_id");
				open = data.getStringExtra("open");
				if(!TextUtils.isEmpty(open)){
					line_cateo.setVisibility(View.VISIBLE);
					et_da_theam_content.setVisibility(View.VISIBLE);
					try {
						// Uses the same 1-based mapping as the detail reply: open "3" shows
						// textworlds[2].
						int sum = Integer.parseInt(open);
						sum = sum-1;
						String theam_content = "";
						for (int i = 0; i < textworlds.length; i++) {
							if(i == sum){
								theam_content=textworlds[i];
								break;
							}
						}
						et_da_theam_content.setText(theam_content);
					} catch (Exception e) {
					}
				}
				editId = data.getStringExtra("editId");
				addingFatherId = data.getStringExtra("addingFatherId");
			}
			switch (requestCode) {
			case REQUEST_CODE_FILE:
				data.getStringExtra(EXTRA_FILE_CHOOSER);
				// Picked photos are read from the shared Appl list and marked for upload under the
				// resource code. The next getView of each item starts its upload, and handler adds
				// the returned save name to saveName.
				List<PhotoInfo> hasList2 = Appl.getAppIns().getHasList();
				for (PhotoInfo photoInfo : hasList2) {
					photoInfo.setNeedUpload(true);
					photoInfo.setCodeFlag(UPLOAD_RESOURCE_FILE);
				}
				hasList.addAll(hasList2);
				if (null == imageChooseAdapter) {
					imageChooseAdapter = new StuImageChooseAdapter(hasList,handler);
					content_view.setAdapter(imageChooseAdapter);
					
				} else {
					imageChooseAdapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_FILE_ANSWER:
				data.getStringExtra(EXTRA_FILE_CHOOSER);
				// Same as above, but with the result code, so replies land in saveNameResult and
				// resultFileKey.
				List<PhotoInfo> hasListResult = Appl.getAppIns().getHasList();
				for (PhotoInfo photoInfo : hasListResult) {
					photoInfo.setNeedUpload(true);
					photoInfo.setCodeFlag(UPLOAD_RESULT_FILE);//成果
				}
				resultList.addAll(hasListResult);
				
				if (null == resultChooseAdapter) {
					resultChooseAdapter = new StuResultChooseAdapter(context, resultList, getLayoutInflater(),
							saveNameResult, handler, flage);
					answer_view.setAdapter(resultChooseAdapter);
				} else {
					resultChooseAdapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_FEEL:
				str = data.getStringExtra("content");
				et_feeling.setText(str);
				break;
			case REQUEST_INRO:
				str = data.getStringExtra("content");
				et_introduce.setText(str);
				break;
				default:
					break;
			}

		}
	}

	
	/**
	 * Grid adapter for resource files over a list shared with the activity. It shows at most six
	 * items unless expanded, draws upload progress, and lets the user delete files or open a
	 * full-screen viewer.
	 */
	public class StuImageChooseAdapter extends BaseAdapter{
		boolean deleteEable = false;
		private boolean isShowMore = false;
		private List<PhotoInfo> hasListI;
		Handler handler;
		
		public StuImageChooseAdapter(List<PhotoInfo> hasList, Handler handler) {
			this.hasListI = hasList;
			this.handler = handler;
		}
		
		public void showDelete(boolean deleteEable){
			this.deleteEable = deleteEable;
			
		}
		
		public void showMore(boolean isShowMore){
			this.isShowMore = isShowMore;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// With 10 files, the collapsed count is 6 and the expanded count is 10; with 4 files,
			// both are 4.
			int i = 6;
			if(isShowMore){
				i = hasListI.size();
			}else{
			if(hasListI.size()<=6){
				i = hasListI.size();
			}
			}
			return i;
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
			ViewHolder holder = null;

			// New rows create a holder that tags itself on the view; reused rows update the
			// holder's item and position so clicks act on the item now shown.
			if (view == null) {
				view = getLayoutInflater()
						.inflate(R.layout.item_file_image, null);

				holder = new ViewHolder(view, getItem(position),position);
			} else {
				holder = (ViewHolder) view.getTag();
				holder.photoInfo = getItem(position);
				holder.positi = position;
			}
			PhotoInfo photoInfo = hasListI.get(position);
			holder.tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
			holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			holder.iv_delete.setVisibility(View.GONE);
			if(deleteEable){
				holder.iv_delete.setVisibility(View.VISIBLE);
			}else{
				holder.iv_delete.setVisibility(View.GONE);
			}
			 // Public files show the public icon; other files show their uploader caption when
			 // showResource set one.
			 if("1".equals(photoInfo.getIs_public())){
				 holder.iv_ispublic.setVisibility(View.VISIBLE);
				 holder.tv_file_person.setVisibility(View.GONE);
			 }else{
				 if(!TextUtils.isEmpty(photoInfo.getBottomInfo())){
					 holder.tv_file_person.setText(photoInfo.getBottomInfo());
					 holder.tv_file_person.setVisibility(View.VISIBLE);
				 }else{
					 holder.tv_file_person.setText("");
					 holder.tv_file_person.setVisibility(View.GONE);
				 }
				 holder.iv_ispublic.setVisibility(View.GONE);
			 }
				holder.ic_head.setProgress(getItem(position).getProcess());
				
				// Display triggers the upload; uploadThis guards with isUploading, so repeated
				// getView calls do not start a second upload. The delete icon stays visible until
				// the item reports success.
				if(getItem(position).isNeedUpload()){
					holder.uploadThis();
					if(getItem(position).isSucess()){
						 holder.iv_delete.setVisibility(View.GONE);
						 holder.ic_head.setIsUpload(false);
					}else{
						holder.iv_delete.setVisibility(View.VISIBLE);
						holder.ic_head.setIsUpload(true);
					}
				}else{
					holder.ic_head.setIsUpload(false);
				}
			// Loads the image through a thumbnail cache key built from the image id and file path,
			// with a fallback drawable when loading fails.
			UniversalImageLoadTool.disPlay(ThumbnailsUtil.MapgetHashValue(
					photoInfo.getImage_id(), photoInfo.getPath_file()),
					new RotateImageViewAware(holder.ic_head, photoInfo
							.getPath_absolute()), R.drawable.image_resource_fail);
			
			holder.ic_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showImage(position);
				}
			});

			return view;
		}
		
		/**
		 * Removes entries whose rf_id matches the given item, then refreshes the grid.
		 */
		public void outRemove(PhotoInfo photoInfo){
			for (int i = 0; i < hasListI.size(); i++) {
					if(hasListI.get(i).getRf_id().equals(photoInfo.getRf_id())){
						hasListI.remove(i);
					}
			}
			notifyDataSetChanged();
		}

		class ViewHolder {
			ProcessImageView ic_head;
			ImageView iv_delete;
			ImageView iv_ispublic;
			TextView tv_file_person,tv_file_path;
			PhotoInfo photoInfo;
			int positi;
			public ViewHolder(View view, PhotoInfo photoInfo2,int positon) {
				view.setTag(this);
				photoInfo = photoInfo2;
				positi = positon;
				ic_head = (ProcessImageView) view.findViewById(R.id.ic_head);
				iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
				iv_ispublic = (ImageView) view.findViewById(R.id.iv_ispublic);
				tv_file_path = (TextView) view.findViewById(R.id.tv_file_path);
				tv_file_person = (TextView) view.findViewById(R.id.tv_file_person);
				iv_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						doremove(photoInfo);
					}
				});
			}
			
			/**
			 * Starts one upload per item; ImageUpload reports through the adapter's handler using
			 * the item's code flag as the message code.
			 */
			public void uploadThis(){
				ic_head.setIsUpload(true);
				if(!photoInfo.isUploading()){
					photoInfo.setUploading(true);
					ImageUpload.upload(handler, photoInfo, photoInfo.getCodeFlag(), photoInfo.getPath_absolute(), "file",ic_head);
				}
			}
			 
			 /**
			  * Removes the item's save name from saveName, so a later commit no longer sends it,
			  * and removes the item from the shared list.
			  */
			 void doremove(PhotoInfo photoInfo) {
				 for (int i = 0; i < saveName.size(); i++) {
						if(saveName.get(i).equals(photoInfo.getSaveName())){
							saveName.remove(i);
						}
				}
				 for (int i = 0; i < hasListI.size(); i++) {
						if(hasListI.get(i).equals(photoInfo)){
							hasListI.remove(i);
						}
				}
				 notifyDataSetChanged();
			 }
		}
		/**
		 * Hands the list and index to ViewPagerActivity through the static Appl.photoDate field
		 * instead of intent extras.
		 */
		public void showImage(int position){
			Map<String, Object> mapPhoto = new HashMap<String, Object>();
			mapPhoto.put("photoList", hasListI);
			mapPhoto.put("selectIndex", position);
			Appl.photoDate = mapPhoto;
			Intent intent = new Intent(StuCreateActivty.this.context, ViewPagerActivity.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	public void onScrollBottom() {
		
	}
	
}
