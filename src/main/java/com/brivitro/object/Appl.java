package com.brivitro.object;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.object.viewutils.PPWAcDomain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用全局：登录会话、偏好设置和服务器地址。
 */
public class Appl extends Application {
	/** 服务器地址的设置：设了它，代码中写的地址都换成它（路径不变）。 */
	public static final String SERVER = "brivitro.server";

	/**
	 * Set in onCreate and null before it.
	 */
	private static Appl appIns;
	private static DisplayMetrics displayMetrics = new DisplayMetrics();
	public static Map<String, Object> photoDate;
	/**
	 * Built when the class loads.
	 */
	public static JSONArray doMainArray = PPWAcDomain.getDoMainJson();
	/** 单位类型，第 n 项为类型 n+1（PPWUnitType 的编号；4 博物馆，筛选时不显示） */
	public static JSONArray dounitArray = new JSONArray(Arrays.asList("高等院校", "科研院所", "科普场馆和博物馆", "博物馆",
			"企业", "社会团体", "教育系统重点实验室", "其他"));
	public static JSONObject jsonObject;
	public static int signFailNum;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String a_account;
	private String a_avatar_ext;
	private String a_realname;
	private String a_societys_times1;
	private String a_sort;
	private String a_type;
	private String auth_id;
	private String auth_img;
	private String auth_name;
	private String c_grade;
	private String c_title;
	/**
	 * Fields initialized to "" return an empty string before they are set; the other String fields
	 * return null.
	 */
	private String c_type = "";
	private String c_type1 = "";
	private String c_year;
	private String c_year1;
	private String class_teacher;
	private String code = "";
	private String com_id;
	private String edu_id;
	private String face_state;
	private String grade = "";
	private String grade1 = "";
	private String grade_list;
	private String gradrnum = "";
	private String IS_OPEN_COUNT_FACE_RECOGNITION;
	private String is_wangnian;
	private String moGrade;
	private String moWangNian;
	private String od_year;
	private JSONObject region;
	private String s_code;
	private String s_examine_type;
	private String s_id;
	private String s_title;
	private String skey;
	private String societys_teacher;
	private String sort;
	private String teacher_type;
	private String type;
	private String typeDucha = "";
	private String username;
	private String year;
	private String yuyueDucha = "";
	private String mobile;
	/**
	 * The int fields start at 0 and isTourist at false.
	 */
	private int isopen;
	private int mtime;
	private int num;
	/**
	 * Null until set.
	 */
	private List<PhotoInfo> hasList;
	private Map<String, String> keyConfig;
	private boolean isTourist;

	@Override
	public void onCreate() {
		super.onCreate();
		appIns = this;
		preferences = getSharedPreferences("KFX", Context.MODE_PRIVATE);
		// One editor is shared by all callers. Its changes persist only when a caller commits or
		// applies them.
		editor = preferences.edit();
	}

	public static Appl getAppIns() {
		return appIns;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	/** 代码中写的地址，在设了服务器地址时换到它上面。 */
	public static String url(String written) {
		// The server comes from a system property, not from the preferences.
		String server = System.getProperty(SERVER);
		if (TextUtils.isEmpty(server)) {
			return written;
		}
		return written.replaceFirst("^https?://[^/]+", server);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	public ImageLoader getImageLoad() {
		// Initializes with the library defaults if nothing has yet. CheckImageLoaderConfiguration
		// then leaves that setup as it is.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		return ImageLoader.getInstance();
	}

	public String getA_account() {
		return a_account;
	}

	public void setA_account(String a_account) {
		this.a_account = a_account;
	}

	public String getA_avatar_ext() {
		return a_avatar_ext;
	}

	public void setA_avatar_ext(String a_avatar_ext) {
		this.a_avatar_ext = a_avatar_ext;
	}

	public String getA_realname() {
		return a_realname;
	}

	public void setA_realname(String a_realname) {
		this.a_realname = a_realname;
	}

	public String getA_societys_times1() {
		return a_societys_times1;
	}

	public void setA_societys_times1(String a_societys_times1) {
		this.a_societys_times1 = a_societys_times1;
	}

	public String getA_sort() {
		return a_sort;
	}

	public void setA_sort(String a_sort) {
		this.a_sort = a_sort;
	}

	public String getA_type() {
		return a_type;
	}

	public void setA_type(String a_type) {
		this.a_type = a_type;
	}

	public String getAuth_id() {
		return auth_id;
	}

	public void setAuth_id(String auth_id) {
		this.auth_id = auth_id;
	}

	public String getAuth_img() {
		return auth_img;
	}

	public void setAuth_img(String auth_img) {
		this.auth_img = auth_img;
	}

	public String getAuth_name() {
		return auth_name;
	}

	public void setAuth_name(String auth_name) {
		this.auth_name = auth_name;
	}

	public String getC_grade() {
		return c_grade;
	}

	public void setC_grade(String c_grade) {
		this.c_grade = c_grade;
	}

	public String getC_title() {
		return c_title;
	}

	public void setC_title(String c_title) {
		this.c_title = c_title;
	}

	public String getC_type() {
		return c_type;
	}

	public void setC_type(String c_type) {
		this.c_type = c_type;
	}

	public String getC_type1() {
		return c_type1;
	}

	public void setC_type1(String c_type1) {
		this.c_type1 = c_type1;
	}

	public String getC_year() {
		return c_year;
	}

	public void setC_year(String c_year) {
		this.c_year = c_year;
	}

	public String getC_year1() {
		return c_year1;
	}

	public void setC_year1(String c_year1) {
		this.c_year1 = c_year1;
	}

	public String getClass_teacher() {
		return class_teacher;
	}

	public void setClass_teacher(String class_teacher) {
		this.class_teacher = class_teacher;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCom_id() {
		return com_id;
	}

	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}

	public String getEdu_id() {
		return edu_id;
	}

	public void setEdu_id(String edu_id) {
		this.edu_id = edu_id;
	}

	public String getFace_state() {
		return face_state;
	}

	public void setFace_state(String face_state) {
		this.face_state = face_state;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGrade1() {
		return grade1;
	}

	public void setGrade1(String grade1) {
		this.grade1 = grade1;
	}

	public String getGrade_list() {
		return grade_list;
	}

	public void setGrade_list(String grade_list) {
		this.grade_list = grade_list;
	}

	public String getGradrnum() {
		return gradrnum;
	}

	public void setGradrnum(String gradrnum) {
		this.gradrnum = gradrnum;
	}

	public String getIS_OPEN_COUNT_FACE_RECOGNITION() {
		return IS_OPEN_COUNT_FACE_RECOGNITION;
	}

	public void setIS_OPEN_COUNT_FACE_RECOGNITION(String IS_OPEN_COUNT_FACE_RECOGNITION) {
		this.IS_OPEN_COUNT_FACE_RECOGNITION = IS_OPEN_COUNT_FACE_RECOGNITION;
	}

	public String getIs_wangnian() {
		return is_wangnian;
	}

	public void setIs_wangnian(String is_wangnian) {
		this.is_wangnian = is_wangnian;
	}

	public String getMoGrade() {
		return moGrade;
	}

	public void setMoGrade(String moGrade) {
		this.moGrade = moGrade;
	}

	public String getMoWangNian() {
		return moWangNian;
	}

	public void setMoWangNian(String moWangNian) {
		this.moWangNian = moWangNian;
	}

	public String getOd_year() {
		return od_year;
	}

	public void setOd_year(String od_year) {
		this.od_year = od_year;
	}

	/** 区县名称，按城市分组（PoPouWinSearch 取“北京”）；没有设过时为 PPWSingleSelect 的北京各区县 */
	public JSONObject getRegion() {
		// Built lazily. After setRegion(null), the next call builds the default again.
		if (region == null) {
			JSONArray names = new JSONArray();
			for (java.util.Map<String, String> r : com.brivitro.object.viewutils.PPWSingleSelect.getRegionKey()) {
				names.put(r.get("key"));
			}
			region = new JSONObject();
			try {
				region.put("北京", names);
			} catch (org.json.JSONException e) {
				// On failure the error is logged and the object is returned without the entry.
				com.brivitro.object.utils.LogUtils.e("Appl", "区县列表错误");
			}
		}
		return region;
	}

	public void setRegion(JSONObject region) {
		this.region = region;
	}

	public String getS_code() {
		return s_code;
	}

	public void setS_code(String s_code) {
		this.s_code = s_code;
	}

	public String getS_examine_type() {
		return s_examine_type;
	}

	public void setS_examine_type(String s_examine_type) {
		this.s_examine_type = s_examine_type;
	}

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getS_title() {
		return s_title;
	}

	public void setS_title(String s_title) {
		this.s_title = s_title;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public String getSocietys_teacher() {
		return societys_teacher;
	}

	public void setSocietys_teacher(String societys_teacher) {
		this.societys_teacher = societys_teacher;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getTeacher_type() {
		return teacher_type;
	}

	public void setTeacher_type(String teacher_type) {
		this.teacher_type = teacher_type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeDucha() {
		return typeDucha;
	}

	public void setTypeDucha(String typeDucha) {
		this.typeDucha = typeDucha;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getYuyueDucha() {
		return yuyueDucha;
	}

	public void setYuyueDucha(String yuyueDucha) {
		this.yuyueDucha = yuyueDucha;
	}

	public String getMobile() {
		return mobile;
	}

	public void setmobile(String mobile) {
		this.mobile = mobile;
	}

	public int getIsopen() {
		return isopen;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}

	public int getMtime() {
		return mtime;
	}

	public void setMtime(int mtime) {
		this.mtime = mtime;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public List<PhotoInfo> getHasList() {
		return hasList;
	}

	public void setHasList(List<PhotoInfo> hasList) {
		this.hasList = hasList;
	}

	public Map<String, String> getKeyConfig() {
		return keyConfig;
	}

	public void setKeyConfig(Map<String, String> keyConfig) throws IOException {
		this.keyConfig = keyConfig;
	}

	public boolean getIsTourist() {
		return isTourist;
	}

	public void setIsTourist(boolean isTourist) {
		this.isTourist = isTourist;
	}
}
