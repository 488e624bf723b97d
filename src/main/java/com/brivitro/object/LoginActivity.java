/*
 * Runs the sign-in screen. On start it fills in the saved user name and asks the server for the
 * latest version, offering an update when the installed version differs. Either login button first
 * sends a Public.init request. Its reply, handled by mHandler, stores config values in the Appl
 * singleton and then either checks the fields and posts the credential login or enters guest mode.
 * The credential reply arrives at handler, which copies the account fields into Appl and picks the
 * home screen by account type. The isTourist field carries the button choice across that
 * asynchronous init round trip, so it must be set before send2web() runs.
 */
package com.brivitro.object;

import android.annotation.SuppressLint;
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

import com.brivitro.object.activity.SearchActivity;
import com.brivitro.object.activity.StaitcActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.thread.UpdateManager;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.PermissionUtil;
import com.brivitro.object.viewutils.ToastUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends com.brivitro.object.BaseActivity {
	protected EditText user;
	protected EditText pwd;
	protected Button tv_findPassword;
	protected Button tv_setpassword;
	protected ImageView delete;
	/**
	 * Set to this in findViews and used by both handlers for dialogs and toasts; it stays null
	 * until findViews runs.
	 */
	public Activity context;
	private String userName;
	private Button btn_login;
	private String password;
	private Intent startIntent;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Intent intent;
	private UpdateManager mUpdateManager;
	private TextView tv_version;
	private TextView tv_backfather;
	public boolean flag_temp = true;
	private String type;
	private ImageView image_user;
	private ImageView image_pwd;
	private View view_shu;
	private Button loginBy_Tourist;
	private ImageView login_picture;

	/**
	 * Set to true by the login button and to false by the guest button. It is read only in
	 * mHandler's init reply, to choose between Login() and LoginBy_Tourist().
	 */
	boolean isTourist = false;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_login);
		context = this;
		btn_login = (Button) findViewById(R.id.btn_login);
		user = (EditText) findViewById(R.id.edit_login_username);
		pwd = (EditText) findViewById(R.id.edit_login_password);
		tv_findPassword = (Button) findViewById(R.id.tv_findPassword);
		tv_setpassword = (Button) findViewById(R.id.tv_setpassword);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_version.setText("版本:" + MoreUtils.getVersion(this));
		
		delete = (ImageView) findViewById(R.id.delete);
		image_user = (ImageView) findViewById(R.id.image_user);
		image_pwd = (ImageView) findViewById(R.id.image_pwd);
		
		view_shu = findViewById(R.id.view_shu);
		loginBy_Tourist = (Button)findViewById(R.id.loginBy_Tourist);
		view_shu.setVisibility(View.VISIBLE);
		loginBy_Tourist.setVisibility(View.VISIBLE);
		
		login_picture = (ImageView)findViewById(R.id.login_picture);
		login_picture.setImageDrawable(getResources().getDrawable(R.drawable.sencise));

		//需要时请求定位权限
		if (PermissionUtil.needCheckPermission())
		{
			// Request code 20 identifies this location request in any permission result callback.
			PermissionUtil.getLocationPermissions(LoginActivity.this, 20);
		}

	}

	@Override
	protected void init() {
		// Fills in the user name saved in the private "KFX" file, or an empty string when none was
		// stored.
		preferences = getSharedPreferences("KFX", MODE_PRIVATE);
		editor = preferences.edit();
		user.setText(preferences.getString("username", ""));
		// The version check starts on every init, and its reply reaches mHandler under
		// CHECK_VERSION.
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
				// The icon follows the field's focus: highlighted while focused, plain otherwise.
				if (user.hasFocus()) {
					image_user.setImageResource(R.drawable.username_u);
				}else {
					image_user.setImageResource(R.drawable.username_nu);
				}
				
			}
		});

		pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (pwd.hasFocus()) {
					image_pwd.setImageResource(R.drawable.password_b);
				}else {
					image_pwd.setImageResource(R.drawable.password_p);
				}
				
			}
		});
		// Shows the clear button at start when a name was filled in, because the watcher below
		// reacts only to later edits.
		if (user!=null && !"".equals(user.getText().toString())) {
			delete.setVisibility(View.VISIBLE);
		}
		user.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s!= null && s.length()>0) {
					delete.setVisibility(View.VISIBLE);
				}else{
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
				// Pressing login does not log in directly. It records the choice in isTourist,
				// which mHandler reads after the init reply to run the credential login.
				isTourist = true;
				send2web();
				break;
			case R.id.delete:
				// Emptying the field fires the text watcher, which hides the clear button again.
				user.setText("");
				break;
			case R.id.tv_setpassword:
				Intent intent = new Intent();
				// Opens the reset page in whatever app handles ACTION_VIEW for the URL.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(Appl.url("http://203.0.113.10/usercenter/userInfo/initRestPwd.action"));
				intent.setData(content_url);
				startActivity(intent);
				break;
			case R.id.loginBy_Tourist: //游客登录
				// Guest entry also goes through the init request first; mHandler sees isTourist
				// false and calls LoginBy_Tourist().
				isTourist = false;
				send2web();
				break;

			case R.id.tv_findPassword:
				intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				content_url = Uri
						.parse(Appl.url("http://203.0.113.10/usercenter/portalManage/resetUserNameAction1.action"));
				intent.setData(content_url);
				startActivity(intent);
				break;
		}
	}

	protected void Login() {
		// The trimmed values are kept in fields because the handler stores userName in Appl and
		// startActivitys saves both to preferences after success.
		userName = user.getText().toString().trim();
		password = pwd.getText().toString().trim();
		try {
			URLEncoder.encode(userName, "utf-8");
			URLEncoder.encode(password, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[username]", userName);
		partmers.put("args[password]", password);
		partmers.put("args[client_type]", 20);
		partmers.put("args[jsq]",1);
		partmers.put("args[client_type]", 20);
		partmers.put("args[version]", "v1");//固定键值
		partmers.put("args[type]","1");
		partmers.put("args[mac]","123");//MAC地址
		// The dialog closes in handler case 0 when the reply arrives.
		CustomProgressDialogUtils.showDialog(context);
		// The reply is delivered to handler with what 0, separate from mHandler, which also uses 0
		// for the init reply.
		new RequestThread(handler, "Public.checkjsqlogin", 0,
				partmers, false, false);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://登录
				flag_temp = true;
				String strJson = (String) msg.obj;
				LogUtils.i("longinfo", strJson);
				CustomProgressDialogUtils.dismissDialog(context);
				// This pre-check only parses and logs; the reply is processed below whatever its
				// outcome.
				if (CheckJsonDate.checkJson(context, strJson)) {
					if (strJson != null) {
						try {
							new JSONObject(strJson);
						} catch (JSONException e) {
							LogUtils.e("走异常了", e.toString());
						}
					}
				}
				Appl date = Appl.getAppIns();
				// Tourist mode is cleared before the status is checked, so a rejected login also
				// leaves it off.
				date.setIsTourist(false);
				JSONObject object;
				try {
					object = new JSONObject(strJson);
					// Only status "0" counts as a rejection and shows the server's info text; any
					// other or missing status takes the success path.
					if (!TextUtils.isEmpty(object.optString("status")) && object.optString("status").equals("0")) {
						
						ToastUtils.showShort(context, object.optString("info"));

					} else {
						// a_type decides the home screen in startActivitys; for example, "1" opens
						// the student screen.
						type = object.optString("a_type");
						Appl.getAppIns().setA_realname(object.optString("a_realname"));
						date.setEdu_id(object.optString("a_account"));
						date.setA_sort(object.optString("a_sort"));
						LogUtils.e("取出来的用户类型", object.optString("a_type"));
						date.setUsername(userName);
						date.setAuth_name(object.optString("a_realname"));
						date.setAuth_id(object.optString("a_id"));
						date.setmobile(object.optString("mobile"));
						date.setA_type(type);

						date.setSkey(object.optString("skey"));
						date.setS_id(object.optString("s_id"));
						date.setCom_id(object.optString("com_id"));
						date.setS_title(object.optString("s_title"));
						date.setAuth_img(object.optString("avatar_url"));//头像地址

						String c_grade = object.optString("c_grade");
						// A c_grade of "9" stops navigation even though the account data has
						// already been stored in Appl.
						if (!TextUtils.isEmpty(c_grade) && c_grade.equals("9")){
							ToastUtils.showShort(LoginActivity.this,"9年级学生暂不支持登录");
						}else {
							startActivitys(type);//根据用户类型转向正常首页
						}
					
					}
				} catch (JSONException e2) {
					// An unparsable reply is only logged; the dialog was already dismissed above.
					LogUtils.e(tag, "科学登录异常");
				}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * 游客模式登录
	 */
	private void LoginBy_Tourist(){
		// Guest entry needs no server call beyond init. It marks Appl as a tourist with type "2"
		// and opens the search screen, leaving this screen on the back stack.
		Appl.getAppIns().setIsTourist(true);
		Appl.getAppIns().setA_type("2");//游客类型
		startIntent = new Intent(this, SearchActivity.class);
		startActivity(startIntent);
	}

	/**
	 * Message code 120 keeps the version reply apart from the init reply, code 0, on mHandler.
	 */
	private static final int CHECK_VERSION = 120;

	/**
	 * 检查版本号
	 *
	 * @param type
	 */
	private void send2web_CheckVersion(int type) {
		Map<String, Object> partmers = new HashMap<String, Object>();
		// Asks the server for the version record of type "11"; the reply is read in mHandler under
		// CHECK_VERSION.
		partmers.put("args[type]", "11");
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(mHandler, "Public.version", CHECK_VERSION,
				partmers, false, false);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each reply closes the progress dialog first, whichever request it answers.
			CustomProgressDialogUtils.dismissDialog(context);
			String jsonStr = (String) msg.obj;
			switch (msg.what) {
				case CHECK_VERSION:
					try {
						JSONObject object = new JSONObject(jsonStr);
						LogUtils.e("CHECK_VERSION", jsonStr);
						String version = object.optString("version");
						if (version != null && !"".equalsIgnoreCase(version)) {
							LogUtils.v("version="
									+ MoreUtils.getVersion(context));
							// The installed name is compared with "v" plus the server value. For
							// example, server "2.3" matches only an installed "v2.3"; any other
							// name starts the update flow.
							if (!MoreUtils.getVersion(context).equals("v"+ version)) {
								String is_force = object.optString("is_force");
								mUpdateManager = new UpdateManager(context);
								mUpdateManager
										.setApkUrl(Appl.url("https://downloads.example/Uploads/Config/android_version"+object.optString("version")+".apk"));
								LogUtils.e("拼接之后的课程",mUpdateManager.getApkUrl());
								// is_force and the whole reply are handed to UpdateManager, which
								// decides how the update prompt behaves.
								mUpdateManager.checkUpdateInfo(is_force,
										object);
							}
						}
					} catch (JSONException e) {
						LogUtils.e(tag, "科学版本解析异常..");
					}
					break;
				case 0:
					try {
						JSONObject object1 = new JSONObject(jsonStr);
						JSONObject object2 = object1.getJSONObject("config");
						// optInt gives 0 when the key is missing, and a 0 leaves the value stored
						// in Appl unchanged.
						int isopen = object2.optInt("IS_OPEN_GRADE_CLASSIFY");
						String IS_OPEN_COUNT_FACE_RECOGNITION = object2.optString("IS_OPEN_COUNT_FACE_RECOGNITION");
						String FACE_RECOGNITION_SIMILARITY = object2.optString("FACE_RECOGNITION_SIMILARITY");
						Appl.getAppIns().setIS_OPEN_COUNT_FACE_RECOGNITION(IS_OPEN_COUNT_FACE_RECOGNITION);
						if (TextUtils.isEmpty(FACE_RECOGNITION_SIMILARITY)) {
							Appl.getAppIns().setFace_state("75");//如无该字段，默认传75
						}else {
							Appl.getAppIns().setFace_state(FACE_RECOGNITION_SIMILARITY);
						}
						if (isopen != 0) {
							Appl.getAppIns().setIsopen(isopen);
							int i = Appl.getAppIns().getIsopen();
							LogUtils.d("appli", i + "...");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only when this check returns false is the reply saved to preferences and the
					// login continued. When it returns true the config is stored, but no login or
					// guest entry follows.
					if (CheckJsonDate.checkJson(context, jsonStr)) {
						try {
							LogUtils.e("Login","初始化数据错误...");
							initDate(jsonStr);
						} catch (Exception e) {
							ToastUtils.showShort(context, "初始化失败,请稍后重试");

						}
					} else {
						// The raw init reply is saved with a suffix marking this screen as its
						// source.
						Appl.getAppIns().getEditor()
								.putString("Public.init", jsonStr + "....LoginActivity");
						Appl.getAppIns().getEditor().commit();
						LogUtils.e("Login","初始化数据...");
						try {
							initDate(jsonStr);
						} catch (Exception e) {
							ToastUtils.showShort(context, "初始化失败,请稍后重试");
							// The break leaves the switch, so no login or guest entry is attempted
							// after a failed init.
							break;
						}

						// isTourist true means the login button was pressed: the fields are
						// checked and the credential request is sent. false enters guest mode.
						if (isTourist){
							if (isUserNameAndPwdValid()) {
								Login();
							}
						}else {
							LoginBy_Tourist();
						}
					}
					break;
			}
		}

		// Stores the server mtime (0 when absent) and the parsed config map in Appl. It throws
		// JSONException when config is missing, which both callers turn into a toast.
		private void initDate(String jsonStr) throws JSONException, IOException {
			JSONObject object = new JSONObject(jsonStr);
			int mtime = object.optInt("mtime");
			JSONObject config = object.getJSONObject("config");
			Appl.getAppIns().setMtime(mtime);
			Map<String, String> maps = CheckJsonDate.getConfig(config);
			Appl.getAppIns().setKeyConfig(maps);
		}

	};

	/**
	 * 判断用户名和密码是否有效
	 *
	 * @return
	 */
	public boolean isUserNameAndPwdValid() {
		// The name is checked before the password, so only the first empty field is reported.
		if (TextUtils.isEmpty(user.getText().toString().trim())) {
			ToastUtils.showShort(context, "请填写用户名");
			return false;
		}

		if (TextUtils.isEmpty(pwd.getText().toString().trim())) {
			ToastUtils.showShort(context, "请填写密码");
			return false;
		}
		return true;
	}

	/**
	 * 是否登录
	 *
	 * @param isLogin
	 *            true为登录 false为游客访问
	 */
	private void send2web(boolean isLogin) {
		if (isLogin) {
			Login();
		}else{
			LoginBy_Tourist();
		}
	}

	/**
	 * 初始化设置项数据
	 */
	private void send2web() {//参数：时间戳、版本和秘钥
		// Requests init data with mtime 0 and version "v1". The reply reaches mHandler with what 0
		// and continues to login or guest mode.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[mtime]",0);
		partmers.put("args[version]","v1");
		partmers.put("args[jsq]","YOUR_JSQ_APP_KEY");
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(mHandler, "Public.init", 0, partmers,
				false, false);
	}

	@SuppressLint("NewApi")
	public void startActivitys(String type) {
		LogUtils.e("用户类型",type);
		// Credentials and the direct-login flag are saved before the type is checked, so they are
		// written even when the type is not recognised.
		SharedPreferences.Editor editor = Appl.getAppIns().getEditor();
		editor.putBoolean("directlyLogin", true);
		editor.putString("loginFlag", "sicense");
		editor.putString("username", userName);
		editor.putString("password", password);
		editor.commit();
		CustomProgressDialogUtils.dismissDialog(context);
		// Types 3 and 5 share the unit screen; only types 23 and 6 close this screen after opening
		// the next one.
		if ("1".equals(type)) {//学生
			LogUtils.e("用户类型","学生");
			startIntent = new Intent(this, StudentMainActivity.class);
			startActivity(startIntent);
		}else if ("5".equals(type)) {// 机构老师
			LogUtils.e("用户类型","机构教师");
			startIntent = new Intent(this, UnitMainActivity.class);
			startActivity(startIntent);
		}else if ("3".equals(type)) {//机构老师
			LogUtils.e("用户类型","机构教师");
			startIntent = new Intent(this, UnitMainActivity.class);
			startActivity(startIntent);
		}else if ("99".equals(type)) {
			intent = new Intent(this, StaitcActivity.class);
			startActivity(intent);
		}else if ("23".equals(type)) {
			startIntent = new Intent(this, SupervisionMainActivity.class);
			startActivity(startIntent);
			finish();
		}else if ("6".equals(type)) {
			startIntent = new Intent(this, SuperVisorMainActivity.class);
			startActivity(startIntent);
			finish();
		}else{
			// Any other type, including an empty a_type, shows a failure toast and stays on this
			// screen.
			ToastUtils.showShort(this, "登录失败");
		}
		
	}
}
