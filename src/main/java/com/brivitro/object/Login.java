/*
 * Runs the login for an activity in one of two flows and then opens the home screen that matches
 * the user's a_type. loginBy reads the saved username and password and chooses a flow by flag. In
 * the "socail" flow, send2web_Social calls "Public.init" and mSicenseHandler stores the returned
 * config. It then calls loginSocial, and socialHandler handles that reply. In the "sicense" flow,
 * LoginSiense posts the credentials and sicenseHandler handles the reply. Both result handlers
 * copy profile fields into the Appl singleton and save a direct-login flag. Failures go to
 * toGuide, whose effect depends on startOrder.
 */
package com.brivitro.object;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brivitro.object.activity.CategoryActivity;
import com.brivitro.object.activity.CityHomeActivity;
import com.brivitro.object.activity.StaitcActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.PostThread;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.tech.fragment.StuSocialMain;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {

	/**
	 * Preferences that loginBy reads the stored username and password from, with "" as the default
	 * for each.
	 */
	SharedPreferences sp = Appl.getAppIns().getPreferences();
	Editor editor;
	String username;
	String password;
	/**
	 * True when the call comes from the welcome screen. toGuide reads it, and for types "23" and
	 * "6" it decides which screen is finished. It stays true unless send2web_Social sets it
	 * otherwise.
	 */
	boolean startOrder = true;
	Intent startIntent;
	private Activity mContext;
	/**
	 * a_type of the latest successful login reply; it selects the target screen.
	 */
	private String type;
	/**
	 * Receives the "Public.checkjsqlogin" reply that LoginSiense posts with code 0.
	 */
	private Handler sicenseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String strJson = (String) msg.obj;
				boolean isExit = CheckJsonDate.checkJson(mContext, strJson);
				// When checkJson reports a failure, toGuide runs first, and then the server's
				// errMessage, or a fixed failure text when the reply is null or not JSON, is shown
				// as a toast.
				if (isExit) {
					toGuide();
					if (strJson != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(strJson);
							jsonObject.optString("errCode");
							String errMessage = jsonObject.optString("errMessage");
							ToastUtils.showShort(mContext, errMessage);
						} catch (JSONException e) {
							ToastUtils.showShort(mContext, "登录失败");
						}

					} else {
						ToastUtils.showShort(mContext, "登录失败");
					}

				} else {
					LogUtils.i("longinfo", strJson);
					Appl date = Appl.getAppIns();
					date.setIsTourist(false);
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						type = jsonObject.optString("a_type");
						// username comes from the field set before the request, not from the
						// reply.
						date.setUsername(username);
						date.setAuth_name(jsonObject.optString("name"));
						date.setAuth_id(jsonObject.optString("a_id"));
						date.setEdu_id(jsonObject.optString("edu_id"));
						date.setmobile(jsonObject.optString("mobile"));
						date.setA_type(type);
						date.setSkey(jsonObject.optString("skey"));
						date.setS_id(jsonObject.optString("s_id"));
						date.setCom_id(jsonObject.optString("com_id"));
						date.setS_title(jsonObject.optString("s_title"));
						date.setAuth_img(jsonObject.optString("avatar_url"));
						// 存储直接登录的标志
						Editor editor = date.getEditor();
						// The saved flag values match the strings that loginBy accepts, so a later
						// call can repeat this flow.
						editor.putBoolean("directlyLogin", true);
						editor.putString("loginFlag", "sicense");
						editor.commit();
						startActivity(type);
					} catch (JSONException e) {
						toGuide();
					}
				}
				break;
			default:
				break;
			}
		}

		// Opens a screen by type: "2", "1" and "5" open their main activities and finish Welcome,
		// "99" opens StaitcActivity and leaves Welcome open, and any other type goes to toGuide.
		public void startActivity(String type) {
			LogUtils.e("用户类型是", type);
			if ("2".equals(type)) {
				startIntent = new Intent(mContext, TechMainActivity.class);
				mContext.startActivity(startIntent);
				AppManager.getAppManager().finishActivity(Welcome.class);
			} else if ("1".equals(type)) {
				startIntent = new Intent(mContext, StudentMainActivity.class);
				mContext.startActivity(startIntent);
				AppManager.getAppManager().finishActivity(Welcome.class);
			} else if ("5".equals(type)) {
				startIntent = new Intent(mContext, UnitMainActivity.class);
				mContext.startActivity(startIntent);
				AppManager.getAppManager().finishActivity(Welcome.class);
			} else if ("99".equals(type)) {
				startIntent = new Intent(mContext, StaitcActivity.class);
				mContext.startActivity(startIntent);
			} else {
				toGuide();
			}

		}
	};
	/**
	 * Receives the reply to loginSocial with code 0 and routes the user as the second step of the
	 * social flow.
	 */
	public Handler socialHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String strJson = (String) msg.obj;
				if(CheckJsonDate.checkJson(mContext, strJson)) {
					LogUtils.e("登陆返回数据", strJson);
					ToastUtils.showShort(mContext, "登录失败");
					toGuide();
				} else {
					LogUtils.i("longinfo", strJson);
					// A status of "0" is a rejection: its info text is shown, toGuide runs, and
					// break leaves the switch before anything is stored. If the reply is not JSON,
					// this check is skipped and the parse below sends the user to toGuide.
					if (strJson != null) {
						try {
							JSONObject jsonObject = new JSONObject(strJson);
							String status = jsonObject.optString("status");
							if ("0".equalsIgnoreCase(status)) {
								String errMessage = jsonObject.optString("info");
								ToastUtils.showShort(mContext, errMessage);
								toGuide();
								break;
							}
						} catch (JSONException e) {
						}
					}
					
					Appl date = Appl.getAppIns();
					date.setIsTourist(false);
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						type = jsonObject.optString("a_type");
						date.setUsername(username);
						date.setAuth_name(jsonObject.optString("a_realname"));
						date.setAuth_id(jsonObject.optString("a_id"));
						date.setA_type(type);
						date.setSkey(jsonObject.optString("skey"));
						date.setS_id(jsonObject.optString("s_id"));
						date.setCom_id(jsonObject.optString("com_id"));
						date.setS_title(jsonObject.optString("s_title"));
						date.setA_sort(jsonObject.optString("a_sort"));
						date.setA_societys_times1(jsonObject.optString("a_societys_times1"));
						date.setA_avatar_ext(jsonObject.optString("a_avatar_ext"));
						date.setC_grade(jsonObject.optString("c_grade"));
						date.setC_title(jsonObject.optString("c_title"));
						String s_examine_type = jsonObject.optString("s_examine_type");
						date.setS_examine_type(s_examine_type);
						String class_teacher = jsonObject.optString("class_teacher");
						String societys_teacher = jsonObject.optString("societys_teacher");
						
						// A missing or empty teacher value is stored as "".
						if(!TextUtils.isEmpty(class_teacher)) {
							date.setClass_teacher(class_teacher);
						}else {
							date.setClass_teacher("");
						}
						if(!TextUtils.isEmpty(societys_teacher)) {
							date.setSocietys_teacher(societys_teacher);
						}else {
							date.setSocietys_teacher("");
						}
						editor = Appl.getAppIns().getEditor();
						editor.putBoolean("directlyLogin", true);
						editor.putString("loginFlag", "socail");
						editor.commit();
						startActivity(type);
					} catch (JSONException e) {
						toGuide();
					}
				}

				break;
			default:
				break;
			}
		}

		// Opens a screen by type. For "23" and "6", startOrder picks the screen to finish: Welcome
		// when the call came from the welcome screen, LoginActivity otherwise. For example, a_type
		// "6" with startOrder false opens SuperVisorMainActivity and finishes LoginActivity.
		// Unknown types go to toGuide.
		public void startActivity(String type) {
			LogUtils.e("开始跳转的类型", type);
			if ("2".equals(type)) {
				startIntent = new Intent(mContext, SocailMain.class);
				mContext.startActivity(startIntent);
				AppManager.getAppManager().finishActivity(Welcome.class);
			} else if ("1".equals(type)) {
				startIntent = new Intent(mContext, StuSocialMain.class);
				mContext.startActivity(startIntent);
				AppManager.getAppManager().finishActivity(Welcome.class);
			} else if ("3".equals(type)) {
				startIntent = new Intent(mContext, UnitMainActivity.class);
				mContext.startActivity(startIntent);
			} else if ("4".equals(type)) {
				startIntent = new Intent(mContext, StaitcActivity.class);
				mContext.startActivity(startIntent);
			} else if ("12".equals(type)) {
				startIntent = new Intent(mContext, CategoryActivity.class);
				mContext.startActivity(startIntent);
			} else if ("21".equals(type)) {
				startIntent = new Intent(mContext, CityHomeActivity.class);
				mContext.startActivity(startIntent);
			} else if ("23".equals(type)) {
				startIntent = new Intent(mContext, SupervisionMainActivity.class);
				mContext.startActivity(startIntent);
				if (startOrder) {
					AppManager.getAppManager().finishActivity(Welcome.class);
				} else {
					AppManager.getAppManager().finishActivity(LoginActivity.class);
				}

			} else if ("6".equals(type)) {
				startIntent = new Intent(mContext, SuperVisorMainActivity.class);
				mContext.startActivity(startIntent);
				if (startOrder) {
					AppManager.getAppManager().finishActivity(Welcome.class);
				} else {
					AppManager.getAppManager().finishActivity(LoginActivity.class);
				}

			} else if ("99".equals(type)) {
				startIntent = new Intent(mContext, StaitcActivity.class);
				mContext.startActivity(startIntent);
			} else {
				toGuide();
			}

		}
	};

	public Login(Activity mContext) {
		this.mContext = mContext;
	}

	/**
	 * The flag is compared without regard to case; a flag other than "socail" or "sicense" starts
	 * no request. The social flow is always started here with startOrder true.
	 */
	public void loginBy(String loginFlag) {
		username = sp.getString("username", "");
		password = sp.getString("password", "");
		if ("socail".equalsIgnoreCase(loginFlag)) {
			send2web_Social(username, password, true);
		} else if ("sicense".equalsIgnoreCase(loginFlag)) {
			LoginSiense();
		}
	}
	/**
	 * 教务社团调用登录入口
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param startOrder
	 *            是否是welcome页面调用
	 */
	public void send2web_Social(String username, String password,boolean startOrder) {
		// First step of the social flow: "Public.init" with mtime 0 is sent, and its reply reaches
		// mSicenseHandler. The username and password stored in the fields are what loginSocial
		// sends later.
		Map<String, Object> partmers = new HashMap<String, Object>();
		this.username = username;
		this.password = password;
		this.startOrder = startOrder;
		partmers.put("args[mtime]", 0);
		partmers.put("args[version]", "v1");
		partmers.put("args[jsq]", "JSQ_XK_2015");
		new RequestThread(mSicenseHandler, "Public.init",0, partmers, false, false);

	}

	protected void LoginSiense() {
		try {
			URLEncoder.encode(username, "utf-8");
			URLEncoder.encode(password, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Map<String, Object> partmers = new HashMap<String, Object>();
		// Credentials are taken from the fields, so loginBy or send2web_Social must have set them
		// first.
		partmers.put("args[username]", username);
		partmers.put("args[password]", password);
		partmers.put("args[client_type]", 20);
		partmers.put("args[jsq]", 1);
		new PostThread(sicenseHandler, "Public.checkjsqlogin", 0, partmers,false, false);
	}
	/**
	 * 教务用户登录接口
	 */

	private void loginSocial() {
		// Sent only from mSicenseHandler after the init reply has passed checkJson and initDate.
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[username]", username);
		partmers.put("args[password]", password);
		partmers.put("args[client_type]", 20);
		partmers.put("args[version]", "v1");
		partmers.put("args[type]", "1");
		partmers.put("args[mac]", "123");
		new RequestThread(socialHandler, "Public.checkjsqlogin",0, partmers,false,false);

	}
	/**
	 * Handles the "Public.init" reply: on success it saves the raw reply to preferences, applies
	 * the config through initDate and then starts loginSocial.
	 */
	private Handler mSicenseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String jsonStr = (String) msg.obj;
			switch (msg.what) {
			case 0:
				LogUtils.e("初始化数据...", jsonStr+"..........123");
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						jsonObject.getJSONObject("config");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					boolean isExit = CheckJsonDate.checkJson(mContext, jsonStr);
					if (isExit) {
						ToastUtils.showShort(mContext, "初始化失败,请稍后重试");
						toGuide();
					} else {
					// The raw reply is saved under the key "Public.init", with a fixed suffix
					// appended.
					Appl.getAppIns().getEditor().putString("Public.init", jsonStr+"......Login");
					Appl.getAppIns().getEditor().commit();
					
						try {
							initDate(jsonStr);
						}catch(Exception e) {
							LogUtils.e("login", e.toString());
							ToastUtils.showShort(mContext, "初始化失败,请稍后重试");
							toGuide();
							break;
						}
					loginSocial();
					}
				break;
			}
		}
		// Copies settings into Appl: IS_OPEN_GRADE_CLASSIFY only when it is not 0, so a 0 leaves
		// the earlier value in place; mtime, which is 0 when absent; and the key map that
		// CheckJsonDate builds from config.
		private void initDate(String jsonStr) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonStr);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			JSONObject config = null;
			try {
				config = jsonObject.getJSONObject("config");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			int isopen = config.optInt("IS_OPEN_GRADE_CLASSIFY");
			if(isopen!=0){
				Appl.getAppIns().setIsopen(isopen);
				int int1 = Appl.getAppIns().getIsopen();
				LogUtils.d("appli",int1+"...");
			}
			int mtime = jsonObject.optInt("mtime");
			
			Appl.getAppIns().setMtime(mtime);
			final Map<String, String> maps = CheckJsonDate
					.getConfig(config);
			try {
				Appl.getAppIns().setKeyConfig(maps);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * When the call came from the welcome screen, opens Guide and finishes Welcome; otherwise only
	 * a failure toast is shown and the current screen stays.
	 */
	public void toGuide() {
		if (startOrder) {
			mContext.startActivity(new Intent(mContext, Guide.class));
			AppManager.getAppManager().finishActivity(Welcome.class);
		} else {
			ToastUtils.showShort(mContext, "登录失败");
		}

	};
}
