/*
 * Shows the "more" settings screen: it inflates the layout, fills the header with the user's
 * avatar, name, account and title, and tints the header according to the stored login mode.
 * onCreateView runs findViews, then init, then setListeners; the later two steps read the views
 * that findViews stores in fields. For social logins with account type "1", init requests credit
 * scores through a RequestThread, and the reply arrives on the handler field, which fills the two
 * score labels. Clicks from every registered view go to the single onClick, which opens
 * activities, shows toasts, or logs out and returns to Guide.
 */
package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.Guide;
import com.brivitro.object.R;
import com.brivitro.object.activity.FeedlistActivity;
import com.brivitro.object.activity.SearchActivity;
import com.brivitro.object.activity.TechsActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.MoreUtils;
import com.brivitro.object.utils.MoreUtilsC;
import com.brivitro.object.viewutils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师更多模块
 */

public class FragmentTechMore extends Fragment implements View.OnClickListener {
	/**
	 * 教师头像
	 */
	private ImageView user_icon;
	/**
	 * 教师名字
	 */
	private TextView username;
	/**
	 * 账号
	 */
	private TextView tv_accout;

	/**
	 * 反馈
	 */
	private RelativeLayout rl_feedback;

	/**
	 * 搜索框样式
	 */
	private EditText et_search;
	/**
	 * 关于
	 */
	private RelativeLayout rl_about;
	/**
	 * 搜索
	 */
	private TextView tv_find;
	/**
	 * 教师端 新建课程
	 */
	private RelativeLayout rl_tea_newK;
	/**
	 * 意见反馈和退出登录的布局 学生和教师都能使用
	 */
	private RelativeLayout rel_feedback, relativeLayout_exit_login;
	/**
	 * 用来区分教师和学生的排版
	 */
	private LinearLayout include_to_stu, include_to_stu_socore;
	/**
	 * 更新
	 */
	private RelativeLayout rl_update;
	/**
	 * 清楚缓存
	 */
	private RelativeLayout rl_delete_cache;
	/**
	 * 更多处的二维码
	 */
	private ImageView image_qcode;
	/**
	 * 屏蔽消息复选框
	 */
	private CheckBox radiobutton_shielding_message_set;
	// 获取学分请求id
	public final int REQUEST_TIMES = 103;
	/**
	 * 学分布局
	 */
	private TextView tv_socore_current_year, tv_socore_sum;
	/**
	 * 老师名字下面的布局
	 */
	private RelativeLayout linearLayout1;


	/**
	 * Every findViewById in findViews goes through this root, so it must be assigned before
	 * findViews runs.
	 */
	private View parentView; // 保存Fragment的整个Layout

	private Activity context;

	private Appl appl;

	private Intent intent;

	/**
	 * The layout is inflated with a null parent, so the root's layout parameters are not resolved
	 * against container. The activity captured here is reused later for intents, toasts and
	 * dismissing the progress dialog in the handler.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 初始化Fragment, 把Fragment的布局转化为View
		parentView = inflater.inflate(R.layout.activity_message_set, null);
		context = getActivity();
		appl = Appl.getAppIns();

		//初始化控件们
		findViews();
		//初始化数据
		init();
		//设置监听事件
		setListeners();

		return parentView;
	}

	protected void findViews() {

		// 关于
		rl_about = (RelativeLayout) parentView
				.findViewById(R.id.rl_about);
		// 检查更新
		rl_update = (RelativeLayout) parentView
				.findViewById(R.id.rl_update);
		// 清楚缓存
		rl_delete_cache = (RelativeLayout) parentView
				.findViewById(R.id.rl_delete_cache);
		rl_feedback = (RelativeLayout) parentView
				.findViewById(R.id.rl_feedback);
		linearLayout1 = (RelativeLayout) parentView
				.findViewById(R.id.linearLayout1);
		// 退出登陆
		relativeLayout_exit_login = (RelativeLayout) parentView
				.findViewById(R.id.relativeLayout_exit_login);
		// 屏蔽消息选项框
		radiobutton_shielding_message_set = (CheckBox) parentView
				.findViewById(R.id.radiobutton_shielding_message_set);
		// 放大镜
		tv_find = (TextView) parentView.findViewById(R.id.tv_find);
		// 当前用户名字
		username = (TextView) parentView.findViewById(R.id.username);
		// 当前学分年
		tv_socore_current_year = (TextView) parentView
				.findViewById(R.id.tv_socore_current_year);
		/**
		 * 学分总计
		 */
		tv_socore_sum = (TextView) parentView
				.findViewById(R.id.tv_socore_sum);

		tv_accout = (TextView) parentView.findViewById(R.id.tv_accout);
		// 搜索框
		et_search = (EditText) parentView.findViewById(R.id.et_search);
		// 用户icon
		user_icon = (ImageView) parentView.findViewById(R.id.user_icon);
		// 二维码
		image_qcode = (ImageView) parentView.findViewById(R.id.imageView3);

		rel_feedback = (RelativeLayout) parentView
				.findViewById(R.id.rel_feedback);

		include_to_stu = (LinearLayout) parentView.findViewById(R.id.include_to_stu);

		include_to_stu_socore = (LinearLayout) parentView
				.findViewById(R.id.include_to_stu_socore);

		// 教师新建课程
		rl_tea_newK = (RelativeLayout) parentView.findViewById(R.id.tea_newK);
		// The new-course row is wired here rather than in setListeners, so its click depends only
		// on findViews having run.
		rl_tea_newK.setOnClickListener(this);

	}

	protected void init() {

		// When no value is stored, loginFlag defaults to "sicense". exitLogin stores an empty
		// string, which matches neither branch below, so the header keeps the colors from the
		// layout.
		String loginFlag = Appl.getAppIns().getPreferences().getString("loginFlag", "sicense");

		if ("socail".equalsIgnoreCase(loginFlag)) {

			// 设置头像
			String url = MoreUtilsC.getAvatar(appl.getAuth_id());
			// For social logins the avatar URL comes from MoreUtilsC. The MoreUtils load further
			// down replaces this image whenever its own URL is non-empty.
			UniversalImageLoadTool.disPlayMarix(url, new RotateImageViewAware(
					user_icon, url), R.drawable.image_default_heads);

			// Only social accounts of type "1" show the credits panel and send the score request;
			// other types hide the panel.
			if ("1".equalsIgnoreCase(appl.getA_type())) {
				include_to_stu_socore.setVisibility(View.VISIBLE);
				getSocore();
			} else {
				include_to_stu_socore.setVisibility(View.GONE);
			}

			linearLayout1.setBackgroundColor(getResources().getColor(R.color.red_c4));
			et_search.setBackgroundColor(getResources().getColor(R.color.red_c4));

		} else if ("sicense".equalsIgnoreCase(loginFlag)) {

			linearLayout1.setBackgroundColor(getResources().getColor(R.color.app_title));
			et_search.setBackgroundColor(getResources().getColor(R.color.app_title));

		}

		// This load runs for every login mode and is skipped when the URL is empty, leaving
		// whatever image user_icon already shows.
		String url = MoreUtils.getAvatar(appl.getAuth_id());
		if (!TextUtils.isEmpty(url)) {
			UniversalImageLoadTool.disPlayMarix(url, new RotateImageViewAware(
					user_icon, url), R.drawable.image_default_heads);

		}
		username.setText(appl.getAuth_name());

		// The account line is the username plus three full-width spaces, and s_title is appended
		// after them when present.
		tv_accout.setText(appl.getUsername() + "　　　");

		String s_title = appl.getS_title();

		if (s_title != null && !"".equals(s_title)) {
			tv_accout.append(s_title);
		}

		// Type "1" hides include_to_stu whatever the login mode is.
		if ("1".equalsIgnoreCase(Appl.getAppIns().getA_type())) {
			include_to_stu.setVisibility(View.GONE);
		}

	}

	// 获取学分
	public void getSocore() {
		// 服务器获取学分
		Map<String, Object> partmers = new HashMap<String, Object>();
		// The parameters use the "args[...]" key form. REQUEST_TIMES is passed as the request id,
		// and the handler matches it against msg.what to route the reply.
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		new RequestThread(handler, "Auth.detail", REQUEST_TIMES,
				partmers);

	}

	protected void setListeners() {
		rl_about.setOnClickListener(this);
		rl_update.setOnClickListener(this);
		tv_find.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_delete_cache.setOnClickListener(this);
		radiobutton_shielding_message_set.setOnClickListener(this);
		relativeLayout_exit_login.setOnClickListener(this);
		image_qcode.setOnClickListener(this);
		rel_feedback.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The intent field is shared by all cases, and each case that navigates overwrites it
		// before starting the activity.
		switch (v.getId()) {
			case R.id.tv_find:

				intent = new Intent(context, SearchActivity.class);
				startActivity(intent);

				break;
			case R.id.imageView3:
				ToastUtils.showShort(context,"功能还未开放敬请期待...");
				break;

			case R.id.radiobutton_shielding_message_set:
				// A CheckBox toggles before its click listener runs, so isChecked reports the new
				// state. The toast only reflects that state; nothing is stored here.
				if (radiobutton_shielding_message_set.isChecked()) {
					ToastUtils.showShort(context, "屏蔽消息");
				} else {
					ToastUtils.showShort(context, "取消屏蔽");

				}

				break;

			case R.id.rl_delete_cache:
				ToastUtils.showShort(context, "清除缓存");
				break;

			case R.id.rl_update:
				ToastUtils.showShort(context, "检查更新");

				break;
			case R.id.rl_feedback:
				ToastUtils.showShort(context, "意见反馈");
				intent = new Intent(context, FeedlistActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_about:
				// The about, update and cache rows only show a toast.
				ToastUtils.showShort(context, "关于");

				break;
			case R.id.rel_feedback:
				// 意见反馈
				intent = new Intent(context, FeedlistActivity.class);
				startActivity(intent);

				break;
			case R.id.relativeLayout_exit_login:
				// 退出登陆
				exitLogin();

				intent = new Intent(context, Guide.class);
				startActivity(intent);
				AppManager.getAppManager().finishActivity(getActivity());

				break;

			case R.id.tea_newK:
				// 教师新建课程
				intent = new Intent(context, TechsActivity.class);
				startActivity(intent);
				break;

		}

	}

	// 退出登陆
	private void exitLogin() {

		// The stored flags are written with commit, which saves them synchronously. Only after
		// that are skey and auth_id blanked on the in-memory Appl instance.
		SharedPreferences.Editor editor = Appl.getAppIns().getEditor();
		editor.putBoolean("directlyLogin", false);
		editor.putString("loginFlag", "");
		editor.commit();
		appl.setSkey("");
		appl.setAuth_id("");

	}


	/**
	 * A Handler built with the default constructor is bound to the looper of the thread that
	 * creates the fragment, so replies posted by RequestThread update the views on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for any message, before msg.what is checked.
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			switch (msg.what) {
				case REQUEST_TIMES:
					CustomProgressDialogUtils.dismissDialog(context);
					// When checkJson returns true, processing stops and both score labels keep
					// their previous text.
					if (CheckJsonDate.checkJson(context, strJson))
						return;
					// 获取学分

					try {
						JSONObject auth = new JSONObject(strJson);
						// optString returns an empty string for a missing key, and the checks
						// below turn that into 0. For example, {"a_societys_scores":"12"} shows
						// "本年学分 :12" and "总学分 :0".
						String a_societys_scores = auth
								.optString("a_societys_scores");

						String a_societys_total_scores = auth
								.optString("a_societys_total_scores");

						if (!TextUtils.isEmpty(a_societys_scores)) {
							tv_socore_current_year.setText("本年学分 :"
									+ a_societys_scores);
						} else {
							tv_socore_current_year.setText("本年学分 :0");
						}
						if (!TextUtils.isEmpty(a_societys_total_scores)) {
							tv_socore_sum.setText("总学分 :"
									+ a_societys_total_scores);

						} else {
							tv_socore_sum.setText("总学分 :0");

						}

					} catch (JSONException e) {

					}

					break;
			}

		}

		;
	};

}
