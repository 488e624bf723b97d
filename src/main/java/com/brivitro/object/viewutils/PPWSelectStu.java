/*
 * Builds a full-screen popup where the user picks students by grade, then class, then individual
 * student, and sends the added and removed students to the server. getSelectSudPopupWindow
 * inflates the view and asks for grades; the handler turns each server reply into the next step:
 * grades fill GradeLLAdapter, a grade's classes go through initClass into ClassLLAdapter, and a
 * class's students go through showStudent into the StuAdapter grid. The current picks live in
 * studGod, keyed by a_id, and the grid adapter shares that same map. stuDao holds the picked ids
 * and studAll the ids picked at the start; on confirm, requestStudent compares the two. The
 * activity, the ids and the preselected array are static, so getInstence, getEtId_EtPid and
 * getJSONA must run before a popup is built.
 */
package com.brivitro.object.viewutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.object.UpDateStudentBean;
import com.brivitro.object.interfaces.Do_Confirm_Result;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstence, because the constructor is private; the static fields set
 * there are shared by every instance.
 */
public class PPWSelectStu {
	/**
	 * Shared by all instances and replaced on each getInstence call; used for progress dialogs and
	 * toasts.
	 */
	private static Activity context;
	/**
	 * "1" picks the red layouts and the a_societys_times2 and a_has_et_id rules. "2" picks the
	 * blue layouts, the booking label and the a_nums2 and ac_teachtype rules. Any other value
	 * falls to the blue layouts with getTip1.
	 */
	private String whichOne;
	private LayoutInflater inflater;
	private View view;
	/** 班级数组. */
	private JSONArray classArray;
	/**
	 * Per-class flags of the grade being shown; requestClass points it at the list kept in that
	 * grade's "gradeList" entry.
	 */
	private ArrayList<Boolean> classStatusList;
	/**
	 * Element 0 is the index of the group being edited, both in group and in all.
	 */
	private int[] codeResult;
	/**
	 * On confirm, the picked students are stored under the "list" key of group.get(codeResult[0]).
	 */
	private List<Map<String, Object>> group;
	/**
	 * These codes are passed to RequestThread as the message code and switched on in handler.
	 */
	public final int REQUEST_GREAD = 101;
	public final int REQUEST_CLASS = 102;
	public final int REQUEST_STUDENT = 103;
	public final int REQUEST_UPDATE = 104;
	/**
	 * Kept from showStudent; the filtered copy used by the grid and select-all is currentStuArr.
	 */
	private JSONArray jsonArray;// 当前所显示的学生的JSONArray
	/** 年级数组. */
	public JSONArray gradeArray;
	/**
	 * Array of a_id strings; when non-empty, getTip2 marks these ids as checked instead of the
	 * current picks.
	 */
	public JSONArray allReadyStudents;
	private GridView gridV_Student;
	private ClassLLAdapter classLLAdapter;
	private GradeLLAdapter gradeLLAdapter;
	private StuAdapter stuAdatper;
	private static String et_id = "";
	private static String et_pid = "";
	private CheckBox checkBox;
	/**
	 * Preselected students; each StuAdapter constructor copies their a_id values into studAll and
	 * stuDao.
	 */
	private static JSONArray array;
	/**
	 * In mode "2", a value of "2" or "3" makes checkOK refuse single-student taps.
	 */
	public String ac_teachtype = "-1";
	private List<String> arra_id = new ArrayList<String>();
	private static String o_id = "";

	public int index = 0;
	/**
	 * One map per class, appended in initClass; the entry at codeResult[0] is merged into studGod
	 * and handed to doConfirm.
	 */
	public ArrayList<HashMap<String, JSONObject>> all = new ArrayList<HashMap<String, JSONObject>>();
	/**
	 * When true, initClass hides the grade and class rows and loads one student list through
	 * ClassStudent.lists.
	 */
	public boolean isstu = false;

	/**
	 * Current picks keyed by a_id. StuAdapter keeps a reference to this map, so taps in the grid
	 * change it directly; notifi swaps in a new map and rebuilds the adapter.
	 */
	private HashMap<String, JSONObject> studGod = new HashMap<String, JSONObject>();

	/**
	 * Keyed by class id; each value holds the class's students under "class" and its select-all
	 * flag under "isSelectAll". send2web reads the cached students to skip a request, and each
	 * class-list reply clears the cache.
	 */
	private Map<String, Map<String, Object>> stuMap = new HashMap<String, Map<String, Object>>();

	/** 年级. */
	private String[] gradname = { "1年级", "2年级", "3年级", "4年级", "5年级", "6年级", "7年级",
			"8年级", "9年级", "高1", "高2", "高3" };
	/** 当前年级. */
	private String c_grade;
	/**
	 * Grade parsed from the app's grade number; while it is set, only that grade is listed.
	 */
	private int grade;

	/**
	 * Tokens of the form "a_id#<id>#," for students already added; these students are locked and
	 * counted apart in isCheckAll.
	 */
	private String a_has_et_id = "";

	private JSONArray resultStud = new JSONArray();

	/**
	 * Class last tapped; chageCheck updates the select-all flag stored under this id.
	 */
	private String cunrentClassId = "";
	/**
	 * One highlight flag per class, and only one is true after setClassBG; initClass appends to it
	 * on each call.
	 */
	private ArrayList<Boolean> classSelectedStatusList = new ArrayList<Boolean>();
	/**
	 * One highlight flag per grade, set exclusively by setGradeBG.
	 */
	private ArrayList<Boolean> gradeArr = new ArrayList<Boolean>();

	/**
	 * Set true when a grade entry fails to parse.
	 */
	public static boolean isSuccess = false;

	/**
	 * 创建实例.
	 *
	 * @param context
	 *            the context
	 * @param ett_id
	 *            the ett_id
	 * @param ett_pid
	 *            the ett_pid
	 * @param ot_id
	 *            the ot_id
	 * @return the instence
	 */
	public static PPWSelectStu getInstence(Activity context, String ett_id,
			String ett_pid, String ot_id) {
		// The statics are assigned before the instance exists, so older instances also see the new
		// activity and ids; et_pid is set separately through getEtId_EtPid.
		PPWSelectStu.context = context;
		et_id = ett_id;
		o_id = ot_id;
		beanList.clear();
		return new PPWSelectStu();
	}

	/**
	 * Sets the ett_pid.
	 *
	 * @param ett_pid
	 *            the ett_pid
	 */
	public static void getEtId_EtPid(String ett_pid) {
		et_pid = ett_pid;
	}

	/**
	 * Sets the already selected students.
	 *
	 * @param obj
	 *            the obj
	 */
	public static void getJSONA(JSONArray obj) {
		// studAll and stuDao are emptied here and refilled from this array when the next
		// StuAdapter is constructed.
		array = obj;
		studAll.clear();
		stuDao.clear();

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				String a_id = ((JSONObject) array.opt(i)).optString("a_id"); // 已选中的学生
			}
		}
	}

	/**
	 * 构造.
	 */
	private PPWSelectStu() {
	}

	private static HashMap<String, UpDateStudentBean> beanList = new HashMap<String, UpDateStudentBean>();
	private static Map<String, UpDateStudentBean> studAll = new HashMap<String, UpDateStudentBean>();
	private static Map<String, UpDateStudentBean> stuDao = new HashMap<String, UpDateStudentBean>();
	private static Map<String, UpDateStudentBean> map = new HashMap<String, UpDateStudentBean>();
	private static Map<String, UpDateStudentBean> unmap = new HashMap<String, UpDateStudentBean>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String strJson = (String) msg.obj;
			CustomProgressDialogUtils.dismissDialog(context);
			switch (msg.what) {
			case REQUEST_GREAD:
				/******** 年级 ***********/
				try {
					CustomProgressDialogUtils.dismissDialog(context);
					// The grade reply is a JSON array of objects, each with a c_grade code.
					JSONArray greadList = new JSONArray(strJson);
					gradeArray = new JSONArray();
					for (int i = 0; i < greadList.length(); i++) {
						isSuccess = false;
						try {
							JSONObject gread = (JSONObject) greadList.get(i);
							Appl.getAppIns().getIsopen();
							JSONObject obj = new JSONObject();
							// Parses the grade code; this local index shadows the field of the
							// same name.
							int index = Integer.parseInt(gread
									.optString("c_grade"));
							obj.put("grade", gradname[index - 1]);
							// Each grade gets its own empty class-flag list; requestClass later
							// reuses it as classStatusList, so class flags are kept per grade.
							obj.put("gradeList", new ArrayList<Boolean>());
							obj.put("grade_code", gread.optString("c_grade"));
							// When the app has a grade number, only the matching grade is kept;
							// for example, "7" keeps only code 7. With no grade number, every
							// grade is listed.
							c_grade = Appl.getAppIns().getGradrnum();
							if (c_grade != ""&& c_grade.length()>0) {
								grade = Integer.parseInt(c_grade);
								if(index==grade){
									gradeArray.put(obj);
								}
							}else{
								gradeArray.put(obj);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							isSuccess = true;
						}
					}
					// Adds one false flag per listed grade; setGradeBG(0) then highlights the
					// first grade.
					for (int i = 0; i < gradeArray.length(); i++) {
						gradeArr.add(false);
					}
					setGradeBG(0);
					gradeLLAdapter = new GradeLLAdapter(gradeArray, inflater,
							handler);
					// Building the first row's holder calls requestClass, so the first grade's
					// classes load without a tap.
					list_Horizon_Grade.setAdapter(gradeLLAdapter);

					// For an app grade of 7 or 8, classes are also requested for the first or the
					// second entry of the unfiltered reply.
					if (grade == 7) {
						JSONObject gread = (JSONObject) greadList.get(0);
						gradeLLAdapter.requestClass(REQUEST_CLASS,
								gread.optString("c_grade"));
					} else if (grade == 8) {
						JSONObject gread = (JSONObject) greadList.get(1);
						gradeLLAdapter.requestClass(REQUEST_CLASS,
								gread.optString("c_grade"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isSuccess = true;
				}
				break;
			case REQUEST_CLASS:

				try {
					CustomProgressDialogUtils.dismissDialog(context);
					// The class reply is an object; getJsonArrary pulls out the class array, which
					// is then ordered by the number in c_title.
					JSONObject classList = new JSONObject(strJson);
					classArray = CheckJsonDate.getJsonArrary(classList);
					classArray = CheckJsonDate.sortJsonArrayByNum(classArray,
							"c_title");

					// The student cache is cleared so classes of another grade never reuse cached
					// students.
					stuMap.clear();
					// Flags are seeded only when this grade's list is empty, so returning to a
					// grade keeps its earlier flags.
					if (classStatusList.size() <= 0) {
						for (int i = 0; i < classArray.length(); i++) {
							classStatusList.add(false);
							Map<String, Object> classArr = new HashMap<String, Object>();
							classArr.put("class", new JSONArray());
							classArr.put("isSelectAll", false);
						}
					}
					// Builds the class row and requests the first class's students.
					initClass(group, classArray, inflater, codeResult, view,
							classStatusList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_STUDENT:// Get Student list
				CustomProgressDialogUtils.dismissDialog(context);
				try {
					// Students arrive under the "list" object of the reply.
					JSONObject jsonObject = new JSONObject(strJson);
					JSONArray jsonArray = null;
					jsonArray = CheckJsonDate.getJsonArrary(jsonObject
							.optJSONObject("list"));// 解析json数据
					showStudent(jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_UPDATE:// Class Student update
				// The update reply is only logged.
				LogUtils.e("学生添加删除", strJson);
				break;
			}
		}
	};

	/**
	 * 设置学生信息.
	 *
	 * @param jsonArray
	 *            the new jsonarry
	 */
	private void showStudent(JSONArray jsonArray) {
		// Caches the class under the c_id of its first student, removes the signed-in account from
		// the list, and rebinds the grid with the current picks.
		this.jsonArray = jsonArray;
		try {
			if (jsonArray.length() > 0) {
				// A list counts as real only when its first item has a non-empty a_id; otherwise
				// the grid is shown empty.
				String temp = ((JSONObject) jsonArray.get(0)).optString("a_id");
				if (temp != null && !"".equals(temp)) {
					JSONObject stuFrist = (JSONObject) jsonArray.get(0);
					Map<String, Object> classArr = new HashMap<String, Object>();
					classArr.put("class", jsonArray);
					classArr.put("isSelectAll", false);
					stuMap.put(stuFrist.optString("c_id"), classArr);
					JSONArray jsonTemp = new JSONArray();
					// Skips the signed-in account, matched by a_id, so the user cannot pick
					// themselves.
					for (int i = 0; i < jsonArray.length(); i++) {
						if (!Appl.getAppIns().getAuth_id()
								.equals(((JSONObject) jsonArray.get(i))
										.optString("a_id")))
							jsonTemp.put(jsonArray.get(i));
					}
					// This filtered array drives both the grid and the class select-all checkbox.
					currentStuArr = jsonTemp;
					// Adds the current group's saved picks to studGod before the grid is drawn.
					if (all.size() > 0)
						studGod.putAll(all.get(codeResult[0]));
					// Collects the preselected ids into arra_id; the list grows on every call.
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							String a_id = ((JSONObject) array.opt(i))
									.optString("a_id"); // 已选中的学生ID
							arra_id.add(a_id);
						}
						LogUtils.e("asddsasdadas", arra_id.toString());
					}

					stuAdatper = new StuAdapter(currentStuArr, inflater,
							studGod);
					gridV_Student.setAdapter(stuAdatper);
					// Returning here skips the empty-grid path below.
					return;
				}
			}

			// An empty list, or one without ids, shows an empty grid but keeps the picks.
			studGod.putAll(all.get(codeResult[0]));
			stuAdatper = new StuAdapter(null, inflater, studGod);
			gridV_Student.setAdapter(stuAdatper);
		} catch (JSONException e) {
			// On a parse failure the shown class becomes empty, so select-all has no students to
			// act on.
			currentStuArr = new JSONArray();
			studGod.putAll(all.get(codeResult[0]));
			stuAdatper = new StuAdapter(null, inflater, studGod);
			gridV_Student.setAdapter(stuAdatper);
		}
		gridV_Student.setAdapter(stuAdatper);
		stuAdatper.notifyDataSetChanged();
	}

	/**
	 * 切换页面时刷新选中的人.
	 * 
	 * @param array
	 */
	public void notifi(JSONArray array) {
		// Rebuilds the picks from the given array, with the first element supplying c_grade. It
		// then refreshes the select-all flags, redraws the class row and rebuilds the grid against
		// the new map.
		studGod = new HashMap<String, JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			studGod.put(array.optJSONObject(i).optString("a_id"),
					array.optJSONObject(i));
			c_grade = array.optJSONObject(0).optString("c_grade");
		}

		setClassCheckStatus(array);
		if (classLLAdapter != null) {
			list_Horizon_Class.setAdapter(classLLAdapter);
		}

		stuAdatper = new StuAdapter(currentStuArr, inflater, studGod);
		gridV_Student.setAdapter(stuAdatper);
	}

	/**
	 * 设置班级的选中状态
	 * 
	 * @param array
	 */
	public void setClassCheckStatus(JSONArray array) {
		// Resets studAll and stuDao to exactly these ids and recomputes each cached class's
		// select-all flag. Ids 5 and 12 give "a_id#5#,a_id#12#,"; the closing "#" keeps id 1 from
		// matching inside 12.
		if (array != null) {
			StringBuffer sb = new StringBuffer();
			studAll.clear();
			stuDao.clear();
			for (int i = 0; i < array.length(); i++) {
				sb.append("a_id#")
						.append(array.optJSONObject(i).optString("a_id"))
						.append("#,");
				studAll.put(array.optJSONObject(i).optString("a_id"),
						new UpDateStudentBean());
				stuDao.put(array.optJSONObject(i).optString("a_id"),
						new UpDateStudentBean());
			}
			LogUtils.e("json", "选好的学生" + studAll.size());
			if (stuMap != null) {
				for (Entry<String, Map<String, Object>> entry : stuMap
						.entrySet()) {
					Map<String, Object> classItem = entry.getValue();
					if (classItem != null) {
						JSONArray stuJsonArr = (JSONArray) classItem
								.get("class");
						classItem
								.put("isSelectAll",
										isCheckAll(sb.toString(), stuJsonArr));
					}
				}
			}
		}
	}

	public void notifyStu(String a_has_et_id) {
		// Locked students lose their tap handler in getView and are counted as locked in
		// isCheckAll.
		this.a_has_et_id = a_has_et_id;
		stuAdatper = new StuAdapter(currentStuArr, inflater, studGod);
		gridV_Student.setAdapter(stuAdatper);
	}

	/**
	 * 年级和班级点击筛选使用.
	 *
	 * @param et_id
	 *            the ett_id
	 */
	public void notifyClassList(String et_id) {
		// Updates the shared et_id and reloads grades; requestGread does nothing when et_id is
		// empty.
		PPWSelectStu.et_id = et_id;
		gradeArray = new JSONArray();
		requestGread();
	}

	/**
	 * 多选.
	 *
	 * @param group
	 *            the group
	 * @param jsonArray
	 *            the json array
	 * @param inflater
	 *            the inflater
	 * @param doConfirm
	 *            the do confirm
	 * @param codeResult
	 *            the code result
	 * @param whichOne
	 *            the which one
	 * @return the select stud
	 */
	public PopupWindow getSelectStud(List<Map<String, Object>> group,
			JSONArray jsonArray, LayoutInflater inflater,
			Do_Confirm_Result doConfirm, final int[] codeResult,
			String whichOne) {
		// Lists classes straight from jsonArray, without a grade request.
		PopupWindow popupWindow = initViewBase(group, inflater, doConfirm,
				codeResult, whichOne);
		initClass(group, jsonArray, inflater, codeResult, view,
				classStatusList);
		return popupWindow;
	}

	/**
	 * 根据选择标志加载不同过的popwindows样式.
	 *
	 * @param group
	 *            the group
	 * @param inflater
	 *            the inflater
	 * @param doConfirm
	 *            the do confirm
	 * @param codeResult
	 *            the code result
	 * @param whichOne
	 *            the which one
	 * @return the select stud
	 */
	public PopupWindow getSelectSudPopupWindow(
			List<Map<String, Object>> group, LayoutInflater inflater,
			Do_Confirm_Result doConfirm, int[] codeResult, String whichOne) {
		PopupWindow popupWindow = initViewBase(group, inflater, doConfirm,
				codeResult, whichOne);
		// The grade reply drives the rest of the loading chain through handler.
		requestGread();
		return popupWindow;
	}

	/**
	 * 获取年数据.
	 */
	public void requestGread() {
		// No request is sent while et_id is empty, so the popup then stays without grades.
		if (!TextUtils.isEmpty(et_id)) {
			Map<String, Object> partmers = new HashMap<String, Object>();
			partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
			partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
			partmers.put("args[type]", "2");
			new RequestThread(handler, "Class.grades", REQUEST_GREAD, partmers);
		}
	}

	/** The list_ horizon_ class. */
	private LLFListView list_Horizon_Class;
	/** The list_ horizon_ grade. */
	private LLFListView list_Horizon_Grade;

	/** 初始化界面. */
	private PopupWindow initViewBase(final List<Map<String, Object>> group,
			LayoutInflater inflater, final Do_Confirm_Result doConfirm,
			final int[] codeResult, final String whichOne) {
		// Stores the arguments used by the adapters and by the confirm step; "1" selects the red
		// layout, any other value the blue one.
		this.whichOne = whichOne;
		this.inflater = inflater;
		this.codeResult = codeResult;
		this.group = group;
		if ("1".equals(whichOne)) {
			view = inflater.inflate(R.layout.popup_select_student, null, true);
		} else {
			view = inflater.inflate(R.layout.popup_select_student_blue, null,
					true);
		}
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);

		// A background drawable is set so that outside touches can dismiss the popup on platforms
		// where setOutsideTouchable needs one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		list_Horizon_Grade = (LLFListView) view
				.findViewById(R.id.content_view_grade);
		list_Horizon_Class = (LLFListView) view.findViewById(R.id.content_view);

		gridV_Student = (GridView) view.findViewById(R.id.gv_img);
		TextView bt_cancel = (TextView) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling drops the picks without sending anything.
				studGod.clear();
				popupWindow.dismiss();
			}
		});
		TextView bt_ok = (TextView) view.findViewById(R.id.bt_ok);
		if ("2".equals(whichOne)) {
			bt_ok.setText("预约");
		}
		bt_ok.setOnClickListener(new View.OnClickListener() {
			// This value lives in the listener, so when doConfirm is null the final check reuses
			// the result of the previous click.
			private boolean falg;

			@Override
			public void onClick(View arg0) {
				if (doConfirm != null) {
					resultStud = new JSONArray();
					// 把选中的学生放入当前分组的 list
					for (Entry<String, JSONObject> entry : studGod.entrySet()) {
						System.out.println("Key = " + entry.getKey()
								+ ", Value = " + (entry.getValue()));
						resultStud.put(entry.getValue());
					}
					group.get(codeResult[0]).put("list", resultStud);

					LogUtils.e("resultStud", "codeResult[0]=" + codeResult[0]
							+ " group.size()=" + group.size());
					// requestStudent returns true only when something is picked; only then are
					// doConfirm called, the picks cleared and the popup closed.
					falg = requestStudent(c_grade, et_id, et_pid, o_id);
					if (falg) {
						doConfirm.doConfirm(all.get(codeResult[0]));
					}
				}
				if (falg) {
					studGod.clear();
					popupWindow.dismiss();
				}
			}
		});
		return popupWindow;
	}

	/**
	 * Sends only the changes: students picked at the start but now removed get status "9", and
	 * newly picked students get "1". For example, a start of {A,B} and a current set of {B,C}
	 * sends A as "9" and C as "1"; B is not sent.
	 */
	public boolean requestStudent(String c_grade, String et_id, String et_pid,
			String o_id) {
		boolean falg = false;
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[o_id]", o_id);
		partmers.put("args[et_id]", et_pid);
		partmers.put("args[et_pid]", et_id);
		partmers.put("args[c_grade]", c_grade);

		ArrayList<UpDateStudentBean> list = new ArrayList<UpDateStudentBean>();
		map.clear();
		unmap.clear();

		// map and unmap both start as copies of the starting ids.
		map.putAll(studAll);
		unmap.putAll(studAll);
		LogUtils.e("json", "总学生" + studAll.size());
		// Removing the current ids from map leaves the students who were unpicked.
		for (Iterator<Entry<String, UpDateStudentBean>> stuDaoit = stuDao
				.entrySet().iterator(); stuDaoit.hasNext();) {
			Entry<String, UpDateStudentBean> entry = stuDaoit.next();
			map.remove(entry.getKey());
		}
		for (Iterator<Entry<String, UpDateStudentBean>> mapit = map.entrySet()
				.iterator(); mapit.hasNext();) {
			Entry<String, UpDateStudentBean> entry = mapit.next();
			list.add(new UpDateStudentBean(entry.getKey(), "9"));
		}
		// Removing the starting ids from stuDao leaves only new picks, so stuDao no longer holds
		// the full selection after this call.
		for (Iterator<Entry<String, UpDateStudentBean>> unmapDaoit = unmap
				.entrySet().iterator(); unmapDaoit.hasNext();) {
			Entry<String, UpDateStudentBean> entry = unmapDaoit.next();
			stuDao.remove(entry.getKey());
		}
		for (Iterator<Entry<String, UpDateStudentBean>> stuDaoit = stuDao
				.entrySet().iterator(); stuDaoit.hasNext();) {
			Entry<String, UpDateStudentBean> entry = stuDaoit.next();
			list.add(new UpDateStudentBean(entry.getKey(), "1"));
		}
		// The send depends on studGod, not on the diff, so an empty selection only shows a toast.
		if (studGod.size() != 0) {
			falg = true;
		}
		// Gson turns the bean list into the JSON text sent as args[students].
		Gson gson = new Gson();
		String json = gson.toJson(list);
		LogUtils.e("json", json);
		partmers.put("args[students]", json);
		if (falg) {
			new RequestThread(handler, "Order.updateStudent", REQUEST_UPDATE,
					partmers);
		} else {
			ToastUtils.showShort(context, "请选择学生");
		}
		return falg;
	}

	/** 显示班级数据. */
	private void initClass(List<Map<String, Object>> group, JSONArray jsonArray,
			LayoutInflater inflater, int[] codeResult, View view,
			ArrayList<Boolean> classStatusList) {

		// In student mode, each class gets a highlight flag and an empty pick map, and the class
		// list is not drawn.
		if (isstu) {
			for (int i = 0; i < jsonArray.length(); i++) {
				classSelectedStatusList.add(false);
				all.add(new HashMap<String, JSONObject>());
			}
		} else {
			// Orders the classes by c_title before the adapter sorts them again by number.
			jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray, "c_title");

			for (int i = 0; i < jsonArray.length(); i++) {
				classSelectedStatusList.add(false);
				all.add(new HashMap<String, JSONObject>());
			}
			// The adapter receives the current grade's flag list, which the select-all handler
			// updates.
			classLLAdapter = new ClassLLAdapter(jsonArray, inflater, handler,
					classStatusList);
			try {
				// Highlights the first class and requests its students; an empty class array
				// throws at get(0) and is ignored.
				if (classSelectedStatusList.size() > 0) {
					for (int i = 0; i < classSelectedStatusList.size(); i++) {
						classSelectedStatusList.set(i, false);
					}
					classSelectedStatusList.set(0, true);
					JSONObject index = (JSONObject) jsonArray.get(0);
					classLLAdapter.send2web(REQUEST_STUDENT,
							index.optString("c_id"));
				}
			} catch (JSONException e) {
			}

			list_Horizon_Class.setAdapter(classLLAdapter);
			// Adds the current group's saved picks.
			if (all.size() > 0)
				studGod.putAll(all.get(codeResult[0]));
		}

		// In student mode, the grade and class rows and their divider lines are hidden, and all
		// students are requested in one call.
		if (isstu) {
			view.findViewById(R.id.view_line).setVisibility(View.GONE);
			view.findViewById(R.id.view_line_grade).setVisibility(View.GONE);
			list_Horizon_Class.setVisibility(View.GONE);
			list_Horizon_Grade.setVisibility(View.GONE);
			Map<String, Object> partmers = new HashMap<String, Object>();
			partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
			partmers.put("args[a_type]", Appl.getAppIns().getA_type());
			CustomProgressDialogUtils.showDialog(context);
			new RequestThread(handler, "ClassStudent.lists", REQUEST_STUDENT, partmers);
		} else {
			// Shows an empty grid until the student reply arrives.
			stuAdatper = new StuAdapter(null, inflater, studGod);
			gridV_Student.setAdapter(stuAdatper);
		}

	}

	/**
	 * Students of the shown class, without the signed-in account; send2web sets it to null while a
	 * request is pending.
	 */
	private JSONArray currentStuArr;

	/**
	 * 学生适配器.
	 */
	class StuAdapter extends BaseAdapter {
		private Resources resources;
		/** The json array. */
		private JSONArray jsonArray;
		/** The inflater. */
		private LayoutInflater inflater;
		/** The stud. */
		private HashMap<String, JSONObject> studArr;

		/**
		 * Token string of checked ids, "a_id#<id>#," per id, rebuilt by getTip1 or getTip2.
		 */
		private String temp = "";

		/**
		 * Checking adds each student that passes checkOK to stuDao and studArr, and may show a
		 * toast per refused student; unchecking removes every student whatever checkOK says.
		 * Afterwards it rebuilds temp, syncs the class checkbox and redraws.
		 */
		public void setSelectAll(boolean value) {
			if (jsonArray == null)
				jsonArray = new JSONArray();
			if (value) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject student = (JSONObject) jsonArray.get(i);
						if (checkOK(student)) {
							stuDao.put(student.optString("a_id"),
									new UpDateStudentBean());
							studArr.put(student.optString("a_id"), student);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject student = (JSONObject) jsonArray.get(i);
						stuDao.remove(student.optString("a_id"));
						studArr.remove(student.optString("a_id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			if ("2".equals(whichOne)) {
				getTip2();
			} else {
				getTip1();
			}
			notifyDataSetChanged();
		}

		/**
		 * 适配数据.
		 *
		 * @param jsonArray
		 *            the json array
		 * @param inflater
		 *            the inflater
		 * @param studGod
		 *            the stud god
		 */
		public StuAdapter(JSONArray jsonArray,
				LayoutInflater inflater, HashMap<String, JSONObject> studGod) {
			// Each construction seeds studAll and stuDao again with the preselected ids, then
			// builds temp and syncs the class checkbox.
			this.jsonArray = jsonArray;
			this.studArr = studGod;
			this.inflater = inflater;
			resources = inflater.getContext().getResources();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					String a_id = ((JSONObject) array.opt(i)).optString("a_id"); // 已选中的学生ID
					studAll.put(a_id, new UpDateStudentBean(a_id, ""));
					stuDao.put(a_id, new UpDateStudentBean(a_id, ""));
				}
			}
			if (jsonArray != null)
				jsonArray = CheckJsonDate.sortJsonArrayByDate(jsonArray,
						"a_id");
			else
				jsonArray = new JSONArray();
			if ("2".equals(whichOne)) {
				getTip2();
			} else {
				getTip1();
			}
			chageCheck();

		}

		@Override
		public int getCount() {
			return jsonArray == null ? 0 : jsonArray.length();
		}

		/**
		 * 获取学生的人数列表.
		 */
		public void getTip1() {
			// Builds the token string from the a_id of every picked student.
			temp = "";
			if (studArr != null && studArr.size() > 0) {
				StringBuffer sb = new StringBuffer();

				for (String key : studArr.keySet()) {
					sb.append("a_id#")
							.append(studArr.get(key).optString("a_id"))
							.append("#,");
				}
				temp = sb.toString();
			}
			LogUtils.e("temp####", temp);
		}

		/**
		 * 获取学生的人数列表.
		 */
		public void getTip2() {
			temp = "";
			// Prefers the allReadyStudents ids, each cast to String, and falls back to the current
			// picks when that array is empty.
			if (allReadyStudents != null && allReadyStudents.length() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < allReadyStudents.length(); i++) {
					try {
						String a_id = (String) allReadyStudents.get(i);
						sb.append("a_id#").append(a_id).append("#,");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				temp = sb.toString();
			} else if (studArr != null && studArr.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (String key : studArr.keySet()) {
					sb.append("a_id#")
							.append(studArr.get(key).optString("a_id"))
							.append("#,");
				}
				temp = sb.toString();
			}
			LogUtils.e("temp####", temp);
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject jsonObject = null;
			try {
				// An out-of-range position yields an empty object, so the later optString calls
				// return "".
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				jsonObject = new JSONObject();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {

			// A one-element array so the click listener can assign it; only the log below reads
			// it.
			final UpDateStudentBean[] bean = { null };

			final ViewHolder vh;
			// Rows are inflated once and their holder is kept as the view tag; the layout depends
			// on whichOne.
			if (view == null) {
				if ("1".equals(whichOne))
					view = inflater.inflate(R.layout.item_girdview_select, null);
				else
					view = inflater.inflate(R.layout.item_girdview_select_blue,
							null);
				vh = new ViewHolder(view, position, getItem(position));

			} else {
				vh = (ViewHolder) view.getTag();
			}

			// For a_id 12 the token is "a_id#12#", with no comma, so it matches inside temp or
			// a_has_et_id.
			final String urll = "a_id#" + getItem(position).optString("a_id")
					+ "#";
			vh.iv_item_img.setEnabled(true);
			// A recycled row may still carry the grey drawable, so each bind resets the image to
			// enabled and the checkbox to the platform's multiple-choice indicator.
			TypedArray normal = inflater.getContext().obtainStyledAttributes(
					new int[] { android.R.attr.listChoiceIndicatorMultiple });
			vh.cb_stud_sign.setButtonDrawable(normal.getDrawable(0));
			normal.recycle();
			if (temp.contains(urll)) {

				final String as_status = getItem(position)
						.optString("as_status"); // 如果是0就是未开始，不做处理。如果不是0就灰显。

				// In mode "2", a student whose as_status is not "0", or any student when
				// ac_teachtype is 2 or 3, is shown checked but grey and cannot be tapped.
				if ("2".equals(whichOne)
						&& (!"0".equals(as_status)
								|| "2".equals(ac_teachtype) || "3"
									.equals(ac_teachtype))) {
					vh.cb_stud_sign.setEnabled(false);
					vh.iv_item_img.setEnabled(false);
					vh.cb_stud_sign.setButtonDrawable(resources
							.getDrawable(R.drawable.check_select_stud_grey));
				}
				vh.cb_stud_sign.setChecked(true);
			} else {
				vh.cb_stud_sign.setChecked(false);
			}

			if (bean[0] != null)
				LogUtils.e("aaaaaa", position + "...");

			LogUtils.e("cccccccc", beanList.size() + ".....");
			final Object[] obj = { getItem(position) };
			if ("2".equals(whichOne)) {
				// An a_nums2 above 4 shows "5" in the limit label; a non-numeric value counts as
				// 0.
				int count = 0;
				try {
					count = Integer.parseInt((getItem(position)
							.optString("a_nums2")));
				} catch (Exception e) {
				}
				if (count > 4) {
					vh.tv_limit.setText("5");
				}
			}

			final ViewHolder[] vhArr = { vh };
			// A tap flips the row only when checkOK allows it. Checking adds the student to stuDao
			// and studArr; unchecking removes the student from both. temp and the class checkbox
			// are refreshed after either change.
			vh.iv_item_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					JSONObject jsonObject = (JSONObject) obj[0];
					if (checkOK(jsonObject)) {
						if (vhArr[0].cb_stud_sign.isChecked()) {
							vhArr[0].cb_stud_sign.setChecked(false);
							bean[0] = new UpDateStudentBean(getItem(position)
									.optString("a_id"), "9");
							stuDao.remove(getItem(position).optString("a_id"));

							studArr.remove(jsonObject.optString("a_id"));

							LogUtils.i("ppw", "移" + jsonObject.optString("a_id")
									+ "..." + stuDao.size());
						} else {
							vhArr[0].cb_stud_sign.setChecked(true);
							bean[0] = new UpDateStudentBean(getItem(position)
									.optString("a_id"), "1");
							stuDao.put(getItem(position).optString("a_id"),
									new UpDateStudentBean());

							studArr.put(jsonObject.optString("a_id"),
									jsonObject);
							LogUtils.i("ppw", "加" + stuDao.size());
						}
						if ("2".equals(whichOne)) {
							getTip2();
						} else {
							getTip1();
						}
						chageCheck();
					}
				}
			});

			// Mode "1" shows the real name and locks students already added, as well as those
			// whose a_societys_times2 is "8", by removing the tap listener.
			if ("1".equals(whichOne)) {
				vh.tv_item_title.setText(getItem(position).optString(
						"a_realname"));
				if ((a_has_et_id).contains(urll)) { // 已存在
					vh.tv_has_et_id.setVisibility(View.VISIBLE);
					vh.iv_item_img.setOnClickListener(null);
				} else {
					vh.tv_has_et_id.setVisibility(View.GONE);
				}
				// a_societys_times2 为 8 时不可选
				if ("8".equalsIgnoreCase(getItem(position).optString(
						"a_societys_times2"))) {
					vh.iv_item_img.setOnClickListener(null);
					vh.iv_has_et_id.setVisibility(View.VISIBLE);
				} else {
					vh.iv_has_et_id.setVisibility(View.GONE);
				}
			}
			// With no avatar extension the default head is shown; otherwise the avatar path comes
			// from the student's a_id, with the default head as placeholder.
			String a_ater = getItem(position).optString("a_avatar_ext");
			if (a_ater == null || "".equals(a_ater)) {
				vh.iv_item_img.setImageDrawable(resources
						.getDrawable(R.drawable.image_default_head));
			} else {
				String path = MoreUtilsC.getAvatar(getItem(position)
						.optString("a_id"));
				UniversalImageLoadTool.disPlayMarix(path,
						new RotateImageViewAware(vh.iv_item_img, path),
						R.drawable.image_default_head);
			}
			return view;
		}

		/**
		 * 根据当前选中情况刷新班级全选框.
		 */
		public void chageCheck() {

			// Compares temp with this adapter's students, then updates the registered class
			// checkbox and the stored flag of cunrentClassId.
			boolean ischech = isCheckAll(temp, jsonArray);
			if (checkBox != null) {
				checkBox.setChecked(ischech);
			}
			setSelectClassAll(cunrentClassId, ischech);

		}

		/**
		 * Check ok.
		 *
		 * @param jsonObject
		 *            the json object
		 * @return true, if successful
		 */
		public boolean checkOK(JSONObject jsonObject) {
			// Checks run in order: mode "2" with ac_teachtype 2 or 3 shows a toast and refuses;
			// mode "2" with a_nums2 above 4 shows a toast and refuses; mode "1" refuses
			// a_societys_times2 of "8" or any number at least 8, for example "9", and refuses
			// locked ids.
			if (ac_teachtype != null && "2".equals(whichOne)
					&& ("2".equals(ac_teachtype) || "3".equals(ac_teachtype))) {
				// ac_teachtype 为 2 或 3 时只能整班选择
				ToastUtils.showLong(inflater.getContext(), "您只能选择整个班级");
				return false;
			} else {
				if ("2".equals(whichOne)) {
					int count = 0;
					try {
						count = Integer.parseInt((jsonObject
								.optString("a_nums2")));
					} catch (Exception e) {
					}
					if (count > 4) {
						ToastUtils.showShort(inflater.getContext(),
								"该学生预约科学实践课程五次");
						return false;
					}
				} // 如果是8则为不可点.

				if ("1".equals(whichOne)) {
					if ("8".equalsIgnoreCase(jsonObject
							.optString("a_societys_times2"))) {
						return false;
					}
				}
				int a_societys_times2 = 0;
				try {
					a_societys_times2 = Integer.parseInt(jsonObject
							.optString("a_societys_times2"));
				} catch (Exception e) {
				}
				if ("1".equals(whichOne) && a_societys_times2 >= 8) {
					return false;
				}
				if ("1".equals(whichOne)) {
					String urll = "a_id#" + jsonObject.optString("a_id") + "#";
					if ((a_has_et_id).contains(urll)) { // 已存在
						return false;
					}
				}
				return true;
			}
		}

		/**
		 * The Class ViewHolder.
		 */
		class ViewHolder {
			/** The iv_item_img. */
			ImageView iv_item_img, iv_has_et_id;
			/** tv_item_title. */
			TextView tv_item_title;

			TextView tv_has_et_id;
			TextView tv_limit;
			/** cb_stud_sign. */
			CheckBox cb_stud_sign;

			/**
			 * 绑定条目控件.
			 *
			 * @param view
			 *            the view
			 * @param position
			 *            the position
			 * @param jsonObject
			 *            the json object
			 */
			public ViewHolder(View view, int position,
					final JSONObject jsonObject) {
				iv_item_img = (ImageView) view.findViewById(R.id.iv_item_img);
				iv_has_et_id = (ImageView) view.findViewById(R.id.iv_has_et_id);
				tv_item_title = (TextView) view
						.findViewById(R.id.tv_item_title);
				tv_limit = (TextView) view.findViewById(R.id.tv_limit);
				cb_stud_sign = (CheckBox) view
						.findViewById(R.id.cb_stud_sign);
				tv_has_et_id = (TextView) view.findViewById(R.id.tv_has_et_id);
				// The checkbox only shows state; every tap goes through the image listener.
				cb_stud_sign.setEnabled(false);

				view.setTag(this);
			}

		}
	}

	/** 页面中班级adapter. */
	private class ClassLLAdapter extends BaseAdapter {
		/** The json array. */
		private JSONArray jsonArray;
		/** The inflater. */
		private LayoutInflater inflater;
		/** The class is selected. */
		private ArrayList<Boolean> classIsSelected;

		private Resources resources;

		/** The handler. */
		private Handler handler;

		/**
		 * 数据适配.
		 *
		 * @param jsonArray
		 *            the json array
		 * @param inflater
		 *            the inflater
		 * @param handler
		 *            the handler
		 * @param classIsSelected
		 *            the class is selected
		 */
		public ClassLLAdapter(JSONArray jsonArray, LayoutInflater inflater,
				Handler handler, ArrayList<Boolean> classIsSelected) {
			// Sorts the classes by the number in c_title.
			this.jsonArray = CheckJsonDate.sortJsonArrayByNum(jsonArray,
					"c_title");
			this.inflater = inflater;
			this.classIsSelected = classIsSelected;
			this.handler = handler;
			resources = inflater.getContext().getResources();
		}

		@Override
		public int getCount() {
			return jsonArray == null ? 0 : jsonArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = new JSONObject();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder vh = null;
			if (view == null) {
				view = inflater.inflate(R.layout.item_create_class_detail,
						null);
				// isCurrent is fixed when the row's holder is created, from the highlight flag at
				// that moment.
				vh = new ViewHolder(view, position, getItem(position),
						classSelectedStatusList.get(position));
			} else {
				vh = (ViewHolder) view.getTag();
			}
			// Adds "班" when the title lacks it and puts the campus in front in a smaller font; a
			// title "3" with campus X becomes "X3班" at 11sp.
			String c_title = getItem(position).optString("c_title");
			if (!c_title.contains("班")) {
				c_title = c_title + "班";
			}

			String c_campus = getItem(position).optString("c_campus");
			if (!TextUtils.isEmpty(c_campus)) {
				c_title = c_campus + c_title;
				vh.rb_select_task.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			} else {
				vh.rb_select_task.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			}

			vh.rb_select_task.setText(c_title);

			// Classes not yet cached in stuMap show an unchecked select-all box.
			Map<String, Object> classItem = stuMap.get(getItem(position)
					.optString("c_id"));

			if (classItem != null) {
				Object isChecko = classItem.get("isSelectAll");

				if (isChecko != null) {
					boolean isCheck = (Boolean) isChecko;

					vh.select_all.setChecked(isCheck);
				} else {
					vh.select_all.setChecked(false);
				}

			} else {
				vh.select_all.setChecked(false);
			}

			if (classSelectedStatusList.get(position)) {
				vh.select_all.setEnabled(true);
				vh.select_all.setButtonDrawable(R.drawable.check_select_class);

			} else {
				vh.select_all.setEnabled(false);
				vh.select_all
						.setButtonDrawable(R.drawable.check_select_class_grey);

			}

			if (classSelectedStatusList.size() > 0) {
				if (classSelectedStatusList.get(position)) {
					if ("1".equals(whichOne))
						vh.ll_content.setBackgroundColor(resources
								.getColor(R.color.red_d8));
					else {
						vh.ll_content.setBackgroundColor(resources
								.getColor(R.color.blue_1A));
						vh.select_all
								.setButtonDrawable(resources
										.getDrawable(R.drawable.check_select_class_blue));
					}
					vh.rb_select_task.setTextColor(resources
							.getColor(R.color.white));
					vh.select_all
							.setTextColor(resources.getColor(R.color.white));
					// The highlighted row's checkbox becomes the one that chageCheck updates.
					PPWSelectStu.this.setChectBox(vh.select_all);
				} else {
					vh.ll_content.setBackgroundColor(resources
							.getColor(R.color.gray_cc));
					vh.rb_select_task.setTextColor(resources
							.getColor(R.color.black_22));
					vh.select_all.setTextColor(resources
							.getColor(R.color.black_22));
				}
			}

			return view;
		}

		/**
		 * 发送请求.
		 * 
		 * @param flag
		 * @param id
		 */
		private void send2web(final int flag, String id) {
			// A cached, non-empty student list is shown directly. Otherwise Auth.lists is
			// requested and the grid is cleared at once, so the previous class's students are not
			// shown while the reply is pending.
			if (REQUEST_STUDENT == flag) {

				Map<String, Object> classArr = stuMap.get(id);
				if (classArr != null) {
					JSONArray classDate = (JSONArray) classArr.get("class");
					if (classDate != null && classDate.length() > 0) {
						showStudent(classDate);
						return;
					}
				}

				Map<String, Object> partmers = new HashMap<String, Object>();
				partmers.put("args[c_id]", id);
				partmers.put("args[is_page]", 9);
				partmers.put("args[type]", "2");
				partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
				partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());

				CustomProgressDialogUtils.showDialog(context);
				new RequestThread(handler, "Auth.lists", flag, partmers);

				currentStuArr = null;
				stuAdatper = new StuAdapter(currentStuArr, inflater, studGod);
				gridV_Student.setAdapter(stuAdatper);
			}

		}

		/**
		 * The Class ViewHolder.
		 */
		class ViewHolder {
			/** The rb_select_task. */
			TextView rb_select_task; // 班级名称
			int position;
			LinearLayout ll_content;
			/** The select_all. */
			CheckBox select_all;

			/** The class id. */
			String classId;

			/**
			 * 设置holder.
			 *
			 * @param view
			 *            the view
			 * @param posit
			 *            the position
			 * @param jsonObject
			 *            the json object
			 * @param isCurrent
			 *            whether this is the current class
			 */
			public ViewHolder(View view, int posit,
					final JSONObject jsonObject, final boolean isCurrent) {
				position = posit;
				ll_content = (LinearLayout) view
						.findViewById(R.id.ll_content);
				rb_select_task = (TextView) view
						.findViewById(R.id.rb_select_task);
				select_all = (CheckBox) view.findViewById(R.id.select_all);
				classId = jsonObject.optString("c_id");

				select_all.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// When every student is locked, the click's toggle is undone. Otherwise,
						// in the highlighted row, checking first refuses if any student has
						// a_nums2 above 4, then marks the class and selects all; unchecking clears
						// the class.
						if (currentStuArr != null) {
							if (isAllcanot(currentStuArr)) {
								select_all
										.setChecked(select_all.isChecked() ? false
												: true);
								return;
							}
							if (isCurrent) {// 如果是当前班级
								boolean ischecked = select_all.isChecked();
								if (ischecked) {
									for (int i = 0; i < currentStuArr.length(); i++) {
										JSONObject object;
										try {
											object = (JSONObject) currentStuArr
													.get(i);
											int count = 0;
											try {
												count = Integer
														.parseInt((object
																.optString("a_nums2")));
											} catch (Exception e) {
											}
											if (count > 4) {
												ToastUtils
														.showShort(
																inflater.getContext(),
																"有学生预约科学实践课程五次");
												select_all.setChecked(false);
												return;
											}
										} catch (JSONException e) {

											e.printStackTrace();
										}
									}
									classIsSelected.set(position, true);
									setSelectClassAll(classId, true);
									// 全选当前班级
									stuAdatper.setSelectAll(true);
								} else {
									classIsSelected.set(position, false);
									setSelectClassAll(classId, false);
									// 取消全选当前班级
									stuAdatper.setSelectAll(false);
								}
							}
						}
					}
				});
				// Tapping a class records its id, highlights it, loads its students and resets the
				// adapter to redraw the highlight.
				ll_content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cunrentClassId = classId;
						setClassBG(position);
						send2web(REQUEST_STUDENT, jsonObject.optString("c_id"));
						list_Horizon_Class.setAdapter(classLLAdapter);
					}
				});
				view.setTag(this);
			}
		}
	}

	/**
	 * 
	 * 年级adapter.
	 * 
	 */
	class GradeLLAdapter extends BaseAdapter {
		/** The json array. */
		private JSONArray jsonArray;
		/** The inflater. */
		private LayoutInflater inflater;
		/** The handler. */
		private Handler handler;

		private Resources resources;

		/**
		 * 数据适配器.
		 *
		 * @param jsonArray
		 *            the json array
		 * @param inflater
		 *            the inflater
		 * @param handler
		 *            the handler
		 */
		public GradeLLAdapter(JSONArray jsonArray, LayoutInflater inflater,
				Handler handler) {
			this.jsonArray = jsonArray;
			this.inflater = inflater;
			this.handler = handler;
			resources = inflater.getContext().getResources();
		}

		@Override
		public int getCount() {
			return jsonArray == null ? 0 : jsonArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns null on a bad position, while the other adapters return an empty object.
			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder vh;
			if (view == null) {
				view = inflater.inflate(R.layout.item_create_class_detail,
						null);
				vh = new ViewHolder(view, position, getItem(position));
			} else {
				vh = (ViewHolder) view.getTag();
			}

			String grade = getItem(position).optString("grade");
			vh.rb_select_task.setText(grade);

			if (gradeArr.size() > 0) {
				if (gradeArr.get(position)) {
					if ("1".equals(whichOne))
						vh.ll_content.setBackgroundColor(resources
								.getColor(R.color.red_d8));
					else {
						vh.ll_content.setBackgroundColor(resources
								.getColor(R.color.blue_1A));
					}
					vh.rb_select_task.setTextColor(resources
							.getColor(R.color.white));
					vh.select_all
							.setTextColor(resources.getColor(R.color.white));
				} else {
					vh.ll_content.setBackgroundColor(resources
							.getColor(R.color.gray_cc));
					vh.rb_select_task.setTextColor(resources
							.getColor(R.color.black_22));
					vh.select_all.setTextColor(resources
							.getColor(R.color.black_22));
				}
			}

			return view;
		}

		/**
		 * Request class.
		 *
		 * @param flag
		 *            the flag
		 * @param grade
		 *            the grade
		 */
		private void requestClass(int flag, final String grade) {
			// Points classStatusList at the flag list that the matching grade stored under
			// "gradeList", so the reply's initClass uses that grade's flags; grade "8" selects the
			// entry with grade_code "8".
			if (REQUEST_CLASS == flag) {
				Map<String, Object> partmers = new HashMap<String, Object>();
				partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());

				try {
					for (int i = 0; i < gradeArray.length(); i++) {
						JSONObject gradeObj = (JSONObject) gradeArray.get(i);
						String c_grade = gradeObj.optString("grade_code");
						if (grade.equals(c_grade)) {
							classStatusList = (ArrayList<Boolean>) gradeObj
									.opt("gradeList");
						}
					}
				} catch (Exception e) {
					LogUtils.e("", "年级的班级选中List赋值异常");
				}

				partmers.put("args[c_grade]", grade);
				partmers.put("args[et_id]", et_id);
				partmers.put("args[c_society]", Appl.getAppIns().getAuth_id());
				partmers.put("args[is_page]", 9);
				partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
				partmers.put("args[type]", "2");
				// The reply arrives as REQUEST_CLASS in handler.
				new RequestThread(handler, "Class.lists", flag, partmers);
			}
		}

		/**
		 * The Class ViewHolder.
		 */
		class ViewHolder {
			/** The rb_select_task. */
			TextView rb_select_task;
			LinearLayout ll_content;
			/** The select_all. */
			CheckBox select_all;

			/** The position. */
			int position;

			/**
			 * 初始化数据.
			 *
			 * @param view
			 *            the view
			 * @param position
			 *            the position
			 * @param jsonObject
			 *            the json object
			 */
			public ViewHolder(View view, final int position,
					final JSONObject jsonObject) {
				this.position = position;
				ll_content = (LinearLayout) view
						.findViewById(R.id.ll_content);
				rb_select_task = (TextView) view
						.findViewById(R.id.rb_select_task);
				select_all = (CheckBox) view.findViewById(R.id.select_all);
				// Grade rows have no select-all checkbox.
				select_all.setVisibility(View.GONE);

				ll_content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setGradeBG(position);
						jsonObject.optString("grade_code");
						requestClass(REQUEST_CLASS,
								jsonObject.optString("grade_code"));
						list_Horizon_Grade.setAdapter(gradeLLAdapter);
					}
				});

				// Whenever a holder is built for the first row, that grade's classes are requested
				// without a tap.
				if (0 == position) {
					requestClass(REQUEST_CLASS,
							jsonObject.optString("grade_code"));
				}

				view.setTag(this);
			}
		}
	}

	/**
	 * 本班级可选学生是否全部选中.
	 */
	public boolean isCheckAll(String historyPersion, JSONArray currClass) {
		// True when every student in the class is either picked or locked. For example, 2 picked
		// plus 2 locked out of 4 gives true. A class with only locked students, an empty class, or
		// a null argument gives false.
		boolean ischeck = false;
		int checkedCount = 0;
		int checkedCountCannt = 0;
		if (currClass != null && historyPersion != null) {
			for (int i = 0; i < currClass.length(); i++) {
				try {
					JSONObject student = (JSONObject) currClass.get(i);
					String check_a_id = "a_id#"
							+ student.optString("a_id") + "#";
					if (historyPersion.contains(check_a_id)) {
						checkedCount++;
					}
					if (a_has_et_id.contains(check_a_id)) {
						checkedCountCannt++;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			LogUtils.i("ppw", "checkedCount=" + checkedCount);
			LogUtils.i("ppw", "jsonArray.length=" + currClass.length());
			ischeck = currClass.length() == checkedCount + checkedCountCannt;
			if (currClass.length() == checkedCountCannt) {// 该班级下没有可选人
				ischeck = false;
			}
		}
		return ischeck;
	}

	/**
	 * True when every student is locked; an empty array also gives true, and null gives false.
	 */
	public boolean isAllcanot(JSONArray currClass) {
		boolean ischeck = false;
		int checkedCountCannt = 0;
		if (currClass == null)
			return ischeck;
		for (int i = 0; i < currClass.length(); i++) {
			try {
				JSONObject student = (JSONObject) currClass.get(i);
				String check_a_id = "a_id#"
						+ student.optString("a_id") + "#";

				if (a_has_et_id.contains(check_a_id)) {
					checkedCountCannt++;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ischeck = currClass.length() == checkedCountCannt;
		return ischeck;
	}

	public void setChectBox(CheckBox vh) {
		checkBox = vh;
	}

	/**
	 * Highlights exactly one class; index must be below the flag count.
	 */
	public void setClassBG(int index) {
		for (int i = 0; i < classSelectedStatusList.size(); i++) {
			classSelectedStatusList.set(i, false);
		}
		classSelectedStatusList.set(index, true);
	}

	/**
	 * 设置当前班级的全选底图状态
	 * 
	 * @param c_id
	 * @param ischeck
	 */
	public void setSelectClassAll(String c_id, boolean ischeck) {
		// Has no effect for classes whose students are not cached in stuMap.
		Map<String, Object> itemClass = stuMap.get(c_id);
		if (itemClass != null) {
			itemClass.put("isSelectAll", ischeck);
		}

	}

	/**
	 * Highlights exactly one grade, and does nothing before any grade flags exist.
	 */
	public void setGradeBG(int index) {
		if (gradeArr.size() > 0) {
			for (int i = 0; i < gradeArr.size(); i++) {
				gradeArr.set(i, false);
			}
			gradeArr.set(index, true);
		}
	}
}
