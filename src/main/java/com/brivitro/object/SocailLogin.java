/*
 * An Android login screen that signs a user in either with a username and password or as a
 * tourist, then opens a home screen chosen by account type. Each login first requests
 * "Public.init" through mHandler, which saves and parses the config and then runs the password
 * login or the tourist path depending on isLogin. The password login posts to handler, which
 * copies the response fields onto the object from Appl.getAppIns() before startActivity(String)
 * routes by "a_type". A version check also goes through mHandler when the screen is initialised
 * and may start an UpdateManager download.
 */
package com.brivitro.object;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.object.activity.CategoryActivity;
import com.brivitro.object.activity.CityHomeActivity;
import com.brivitro.object.activity.SearchActivity;
import com.brivitro.object.activity.StaitcActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.thread.UpdateManager;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.tech.fragment.StuSocialMain;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocailLogin extends BaseActivity {
	public Activity context;

	private TextView tv_version, tv_backfather;
	protected EditText user, pwd;
	protected Button tv_findPassword, tv_setpassword;
	private Button btn_login, loginBy_Tourist;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String username, password;
	private ImageView image_user, image_pwd, login_picture;
	protected ImageView delete;
	private UpdateManager mUpdateManager;
	/**
	 * Used both as the request code for the version call and as the message "what" that mHandler
	 * switches on, so the two must stay equal.
	 */
	private static final int CHECK_VERSION = 120;
	private Intent startIntent, intent;

	/**
	 * Set by the click handler before send2web, and read later by mHandler after the init reply,
	 * so it decides which path runs once the config has loaded.
	 */
	boolean isLogin = false;
	private String grade, c_type, c_year, type;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_login);
		context = this;
		btn_login = (Button) findViewById(R.id.btn_login);
		loginBy_Tourist = (Button) findViewById(R.id.loginBy_Tourist);
		user = (EditText) findViewById(R.id.edit_login_username);
		pwd = (EditText) findViewById(R.id.edit_login_password);
		tv_findPassword = (Button) findViewById(R.id.tv_findPassword);
		tv_setpassword = (Button) findViewById(R.id.tv_setpassword);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		delete = (ImageView) findViewById(R.id.delete);
		image_user = (ImageView) findViewById(R.id.image_user);
		image_pwd = (ImageView) findViewById(R.id.image_pwd);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("版本:" + MoreUtils.getVersion(this));
		login_picture = (ImageView) findViewById(R.id.login_picture);
		login_picture.setImageDrawable(getResources().getDrawable(
				R.drawable.shehui));

	}

	@Override
	protected void init() {
		// The last username saved by startActivity(String) is read back here to pre-fill the
		// field, and it is empty on first run.
		preferences = getSharedPreferences("KFX", MODE_PRIVATE);
		editor = preferences.edit();
		user.setText(preferences.getString("username", ""));
		// The version check starts as soon as init runs and shows a progress dialog, which
		// mHandler dismisses when any reply arrives.
		send2web_CheckVersion(CHECK_VERSION);

	}

	@Override
	protected void setListeners() {
		btn_login.setOnClickListener(this);
		loginBy_Tourist.setOnClickListener(this);
		tv_findPassword.setOnClickListener(this);
		tv_setpassword.setOnClickListener(this);
		tv_backfather.setOnClickListener(this);
		delete.setOnClickListener(this);
		user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (user.hasFocus()) {
					image_user.setImageResource(R.drawable.username_u);
				} else {
					image_user.setImageResource(R.drawable.username_nu);
				}
			}
		});

		pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (pwd.hasFocus()) {
					image_pwd.setImageResource(R.drawable.password_b);
				} else {
					image_pwd.setImageResource(R.drawable.password_p);
				}
			}

		});
		// The text watcher only reacts to later edits, so a pre-filled username needs this check
		// to show the clear button straight away.
		if (user != null && !"".equals(user.getText().toString())) {
			delete.setVisibility(View.VISIBLE);
		}
		user.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			finish();
			break;
		case R.id.btn_login:
			// The flag must be set before send2web, because the init reply is handled
			// asynchronously and reads it then.
			isLogin = true;
			if (isUserNameAndPwdValid()) {
				String userN = user.getText().toString().trim();
				// These four account names are refused with a toast before any request is sent.
				if ("supervisor_account_1".equals(userN)
						|| "supervisor_account_2".equals(userN)
						|| "supervisor_account_3".equals(userN)
						|| "supervisor_account_4".equals(userN)) {
					ToastUtils.showShort(context, "暂不支持社会实践活动登录");
					return;
				}
				// The credentials are not sent yet; they are read from the fields only after the
				// init reply arrives and Login() runs.
				send2web(0);
			}

			break;
		case R.id.delete:
			user.setText("");

			break;
		case R.id.tv_setpassword:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Opens the page in an external browser through ACTION_VIEW, with the address passed
			// through Appl.url first.
			Uri content_url = Uri
					.parse(Appl.url("http://203.0.113.10/usercenter/userInfo/initRestPwd.action"));
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.loginBy_Tourist:
			// Tourist login still fetches the init config first, and only the false flag makes
			// mHandler call LoginBy_Tourist instead of Login.
			isLogin = false;
			send2web(0);
			break;
		case R.id.tv_findPassword:
			Intent intent1 = new Intent();
			intent1.setAction(Intent.ACTION_VIEW);
			Uri content_url1 = Uri
					.parse(Appl.url("http://203.0.113.10/usercenter/portalManage/resetUserNameAction1.action"));
			intent1.setData(content_url1);
			startActivity(intent1);
		}

	}

	/**
	 * Stores the trimmed username and password in fields, because startActivity(String) later
	 * saves them to preferences after the reply.
	 */
	protected void Login() {
		username = user.getText().toString().trim();
		password = pwd.getText().toString().trim();
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[username]", username);
		partmers.put("args[password]", password);
		partmers.put("args[version]", "v1");
		partmers.put("args[type]", "1");
		partmers.put("args[mac]", "123");
		partmers.put("args[client_type]", 20);
		CustomProgressDialogUtils.showDialog(context);
		// The reply comes back to handler with what 0, which is where the login response is
		// parsed.
		new RequestThread(handler, "Public.checkjsqlogin", 0, partmers, false,
				false);
	}

	/**
	 * Handles the login reply in two passes: the first copies profile and class-log fields and
	 * stops on status "0", and the second sets the session fields and routes only when "a_id" is
	 * non-empty.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String strJson = (String) msg.obj;
				LogUtils.i("longinfo", "login response received");
				CustomProgressDialogUtils.dismissDialog(context);
				// A true result from checkJson is treated as a failed login, and parsing stops
				// here.
				if (CheckJsonDate.checkJson(context, strJson)) {
					ToastUtils.showShort(context, "登录失败");
					return;
				}

				if (strJson != null) {
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						String status = jsonObject.optString("status");
						String a_realname = jsonObject.optString("a_realname");
						Appl.getAppIns().setA_realname(a_realname);
						String year = jsonObject.optString("year");
						Appl.getAppIns().setYear(year);
						String a_account = jsonObject.optString("a_account");
						Appl.getAppIns().setA_account(a_account);
						String s_code = jsonObject.optString("s_code");
						Appl.getAppIns().setS_code(s_code);
						// 是否有往年数据, 先判断json对象，然后是字符串的0
						JSONObject json = jsonObject
								.optJSONObject("is_has_class_log");
						// "is_has_class_log" may arrive as an object or as a string; an object
						// marks past data as "1", the string "0" marks it as "0", and any other
						// string leaves the flag unchanged.
						if (json == null) {
							String s = jsonObject
									.optString("is_has_class_log");
							if (s.equals("0")) {
								Appl.getAppIns().setIs_wangnian("0");
							}
						} else {
							Appl.getAppIns().setIs_wangnian("1");
						}
						// class_log 转成json数组
						JSONArray array = CheckJsonDate.getJsonArrary(json);
						// One entry fills the main type, year and grade fields. Two entries put
						// the first into those fields and the second into the "1" fields. Three or
						// more entries set nothing.
						if (array.length() > 0) {
							if (array.length() == 1) {
								JSONObject object = (JSONObject) array.opt(0);
								c_type = object.optString("type");
								c_year = object.optString("c_year");
								grade = object.optString("grade");
								Appl.getAppIns().setC_type(c_type);
								Appl.getAppIns().setC_year(c_year);
								Appl.getAppIns().setGrade(grade);
							} else if (array.length() == 2) {
								JSONObject first = (JSONObject) array.opt(0);
								Appl.getAppIns().setC_type(first.optString("type"));
								Appl.getAppIns().setC_year(first.optString("c_year"));
								Appl.getAppIns().setGrade(first.optString("grade"));
								JSONObject object = (JSONObject) array.opt(1);
								c_type = object.optString("type");
								c_year = object.optString("c_year");
								grade = object.optString("grade");
								Appl.getAppIns().setGrade1(grade);
								Appl.getAppIns().setC_type1(c_type);
								Appl.getAppIns().setC_year1(c_year);
							}

						}

						// The status is checked only after the fields above are stored, so a
						// failed login still overwrites them before the error message from "info"
						// is shown.
						if ("0".equalsIgnoreCase(status)) {
							String errMessage = jsonObject.optString("info");
							ToastUtils.showShort(context, errMessage);
							return;
						}
					} catch (JSONException e) {
						ToastUtils.showShort(context, "登录失败");
					}
				}

				Appl date = Appl.getAppIns();
				date.setIsTourist(false);
				try {
					JSONObject jsonObject = new JSONObject(strJson);
					type = jsonObject.optString("a_type");
					date.setUsername(username);
					date.setAuth_name(jsonObject.optString("a_realname"));
					String a_id = jsonObject.optString("a_id");
					// An empty "a_id" counts as a failed login, and none of the session fields
					// below are set.
					if (!TextUtils.isEmpty(a_id)) {
						date.setAuth_id(a_id);
						date.setA_type(type);
						date.setSkey(jsonObject.optString("skey"));
						date.setS_id(jsonObject.optString("s_id"));
						date.setCom_id(jsonObject.optString("com_id"));
						date.setS_title(jsonObject.optString("s_title"));
						date.setA_sort(jsonObject.optString("a_sort"));
						date.setA_societys_times1(jsonObject
								.optString("a_societys_times1"));
						date.setA_avatar_ext(jsonObject
								.optString("a_avatar_ext"));
						date.setC_grade(jsonObject.optString("c_grade"));
						date.setC_title(jsonObject.optString("c_title"));
						String s_examine_type = jsonObject
								.optString("s_examine_type");
						date.setS_examine_type(s_examine_type);
						String class_teacher = jsonObject
								.optString("class_teacher");
						String societys_teacher = jsonObject
								.optString("societys_teacher");

						// Missing teacher names are stored as empty strings, so a value left from
						// an earlier login is replaced.
						if (!TextUtils.isEmpty(class_teacher)) {
							date.setClass_teacher(class_teacher);
						} else {
							date.setClass_teacher("");
						}

						if (!TextUtils.isEmpty(societys_teacher)) {
							date.setSocietys_teacher(societys_teacher);
						} else {
							date.setSocietys_teacher("");
						}

						startActivity(type);
					} else {
						ToastUtils.showShort(context, "登录失败");
					}

				} catch (JSONException e) {
					LogUtils.e(tag, "社会登录异常..");
				}

				break;
			}

		}

	};

	/**
	 * Handles both the init reply (what 0) and the version reply (CHECK_VERSION), dismissing the
	 * progress dialog first in every case.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			CustomProgressDialogUtils.dismissDialog(context);
			String jsonStr = (String) msg.obj;
			switch (msg.what) {
			case 0:
				LogUtils.e("初始化数据...", jsonStr);
				if (CheckJsonDate.checkJson(context, jsonStr)) {
					ToastUtils.showShort(context, "初始化失败,请稍后重试");
					return;
				}
				// 保存初始化数据
				Appl.getAppIns().getEditor()
						.putString("Public.init", jsonStr + "....Socailogin");
				Appl.getAppIns().getEditor().commit();
				try {
					initDate(jsonStr);
				} catch (Exception e) {
					LogUtils.e("login", e.toString());
					ToastUtils.showShort(context, "初始化失败,请稍后重试");
					return;
				}

				// Runs only after initDate succeeds, because any exception above returns early
				// with a toast.
				if (isLogin) {
					Login();
				} else {
					LoginBy_Tourist();
				}

				break;
			case CHECK_VERSION:
				JSONObject versionObject;
				try {
					versionObject = new JSONObject(jsonStr);
					LogUtils.e("CHECK_VERSION", jsonStr);
					String version = versionObject.optString("version");
					if (version != null && !"".equalsIgnoreCase(version)) {
						LogUtils.v("version=" + MoreUtils.getVersion(context));
						// 如果接口返回的版本与当前版本不一致
						if (!MoreUtils.getVersion(context).equals("v" + version)) {
							String is_force = versionObject
									.optString("is_force");
							mUpdateManager = new UpdateManager(context);
							mUpdateManager
									.setApkUrl(
											Appl.url("https://download.example/Uploads/Config/android_version")
													+ versionObject
															.optString("version")
													+ ".apk");

							LogUtils.e("拼接之后的课程",
									mUpdateManager.getApkUrl());
							mUpdateManager
									.checkUpdateInfo(is_force, versionObject);
						}

					}
				} catch (JSONException e) {
					LogUtils.e(tag, "版本解析异常..");
				}
				break;
			}
		}

		// getJSONObject and getString throw if "config" or "ACTIVE_GRADE_LISTS" is missing, which
		// sends mHandler to its failure toast; optInt and optString default to 0 or empty instead.
		private void initDate(String jsonStr) throws JSONException,
				IOException {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject config = jsonObject.getJSONObject("config");
			int isopen = config.optInt("IS_OPEN_GRADE_CLASSIFY");
			String grade_list = config.getString("ACTIVE_GRADE_LISTS");
			Appl.getAppIns().setGrade_list(grade_list);
			// A value of 0, including a missing key, leaves the stored isopen setting unchanged
			// rather than clearing it.
			if (isopen != 0) {
				Appl.getAppIns().setIsopen(isopen);
				int i = Appl.getAppIns().getIsopen();
				LogUtils.d("appli", i + "...");
			}

			LogUtils.e("初始化-->config", jsonObject.toString());
			int mtime = jsonObject.optInt("mtime");
			Appl.getAppIns().setMtime(mtime);
			// The whole config object is turned into a string map and stored for lookups
			// elsewhere.
			Map<String, String> maps = CheckJsonDate.getConfig(config);
			Appl.getAppIns().setKeyConfig(maps);

		}

	};

	/**
	 * Skips any server login: it marks the session as a tourist, forces account type "2" and opens
	 * SearchActivity without finishing this screen.
	 */
	private void LoginBy_Tourist() {
		Appl date = Appl.getAppIns();
		date.setIsTourist(true);
		Appl.getAppIns().setA_type("2");
		startIntent = new Intent(this, SearchActivity.class);
		startActivity(startIntent);
	}

	/**
	 * Saves the login to preferences before routing, so the next launch can pre-fill the username
	 * and see "directlyLogin".
	 */
	public void startActivity(String type) {

		CustomProgressDialogUtils.dismissDialog(context);
		editor = Appl.getAppIns().getEditor();
		// 有该字段代表是直接进入
		editor.putBoolean("directlyLogin", true);
		editor.putString("loginFlag", "socail");
		editor.putString("username", username);
		editor.putString("password", password);
		editor.commit();
		// Types "2", "1", "12" and "21" finish this screen after opening the target, and "12" also
		// closes Guide. Types "4", "6" and "99" leave it on the back stack. Any other type shows a
		// failure toast and stays here.
		if ("2".equals(type)) {
			startIntent = new Intent(this, SocailMain.class);
			startActivity(startIntent);
			finish();
		} else if ("1".equals(type)) {
			startIntent = new Intent(this, StuSocialMain.class);
			startActivity(startIntent);
			finish();
		} else if ("4".equals(type)) {
			intent = new Intent(this, StaitcActivity.class);
			startActivity(intent);
		} else if ("6".equals(type)) {
			intent = new Intent(this, SuperVisorMainActivity.class);
			startActivity(intent);
		} else if ("12".equals(type)) {
			intent = new Intent(this, CategoryActivity.class);
			startActivity(intent);
			finish();
			AppManager.getAppManager().finishActivity(Guide.class);
		} else if ("21".equals(type)) {
			intent = new Intent(this, CityHomeActivity.class);
			startActivity(intent);
			finish();
		} else if ("99".equals(type)) {
			intent = new Intent(this, CityHomeActivity.class);
			startActivity(intent);
		} else {
			ToastUtils.showShort(context, "登录失败");
		}

	}

	/**
	 * 检查用户名和密码是否为空
	 */
	public boolean isUserNameAndPwdValid() {
		// Both fields are trimmed, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(user.getText().toString().trim())) {
			ToastUtils.showShort(context, "请填写用户名");
			return false;
		} else if (TextUtils.isEmpty(pwd.getText().toString().trim())) {
			ToastUtils.showShort(context, "请填写用户密码");
			return false;
		} else {
			return true;
		}
	}

	// 拼接请求数据
	private void send2web_CheckVersion(int flag) {
		// The flag argument is ignored; the call always uses CHECK_VERSION as its message code.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[type]", "11");
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(mHandler, "Public.version", CHECK_VERSION, partmers,
				false, false);
	}

	/**
	 * The flag argument is ignored, and "args[mtime]" is always 0, so the full init config is
	 * requested on every login attempt.
	 */
	private void send2web(int flag) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[mtime]", 0);
		partmers.put("args[version]", "v1");
		partmers.put("args[jsq]", "YOUR_JSQ_APP_KEY");
		CustomProgressDialogUtils.showDialog(context);
		// The reply arrives in mHandler with what 0, which then continues with Login or
		// LoginBy_Tourist.
		new RequestThread(mHandler, "Public.init", 0, partmers, false, false);
	}
}
