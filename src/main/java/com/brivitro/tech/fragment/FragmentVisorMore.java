package com.brivitro.tech.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.Guide;
import com.brivitro.object.R;
import com.brivitro.object.activity.EditPasswordActivity;
import com.brivitro.object.activity.FeedlistActivity;
import com.brivitro.object.utils.MoreUtils;

/**
 * 督导更多模块：个人信息、意见反馈、修改密码、退出登录
 */
public class FragmentVisorMore extends Fragment implements View.OnClickListener {
	/**
	 * 头像
	 */
	private ImageView user_icon;
	/**
	 * 名字
	 */
	private TextView username;
	/**
	 * 账号
	 */
	private TextView tv_accout;
	/**
	 * 意见反馈、修改密码、退出登录
	 */
	private RelativeLayout rl_feedback, rl_visor_password, relativeLayout_exit_login;

	private View parentView; // 保存Fragment的整个Layout

	private Activity context;

	private Appl appl;

	/**
	 * Shared by all click branches; only the latest intent is kept.
	 */
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_visor_more, container, false);
		context = getActivity();
		// appl must be set before init reads it. findViews must run before init and setListeners,
		// which both use the views it finds.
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
		user_icon = (ImageView) parentView.findViewById(R.id.user_icon);
		username = (TextView) parentView.findViewById(R.id.username);
		tv_accout = (TextView) parentView.findViewById(R.id.tv_accout);
		rl_feedback = (RelativeLayout) parentView.findViewById(R.id.rl_feedback);
		rl_visor_password = (RelativeLayout) parentView
				.findViewById(R.id.rl_visor_password);
		relativeLayout_exit_login = (RelativeLayout) parentView
				.findViewById(R.id.relativeLayout_exit_login);
	}

	protected void init() {
		// 头像
		String url = MoreUtils.getAvatar(appl.getAuth_id());
		// An empty avatar URL skips loading and leaves the image the layout gives.
		if (!TextUtils.isEmpty(url)) {
			UniversalImageLoadTool.disPlayMarix(url, new RotateImageViewAware(
					user_icon, url), R.drawable.image_default_heads);
		}
		username.setText(appl.getAuth_name());
		// Full-width spaces separate the account from the title. They stay even when there is no
		// title.
		tv_accout.setText(appl.getUsername() + "　　　");
		String s_title = appl.getS_title();
		if (!TextUtils.isEmpty(s_title)) {
			tv_accout.append(s_title);
		}
	}

	protected void setListeners() {
		rl_feedback.setOnClickListener(this);
		rl_visor_password.setOnClickListener(this);
		relativeLayout_exit_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_feedback:
				// 意见反馈
				intent = new Intent(context, FeedlistActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_visor_password:
				// 修改密码
				intent = new Intent(context, EditPasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.relativeLayout_exit_login:
				// 退出登陆
				exitLogin();
				// The session is cleared before Guide starts. This screen's activity is then
				// finished, so back does not return to it.
				intent = new Intent(context, Guide.class);
				startActivity(intent);
				AppManager.getAppManager().finishActivity(getActivity());
				break;
		}
	}

	// 退出登陆：清掉直接登录的标志和会话
	private void exitLogin() {
		// commit writes synchronously, so a restart right after sign-out already reads
		// directlyLogin as false and opens Guide.
		SharedPreferences.Editor editor = appl.getEditor();
		editor.putBoolean("directlyLogin", false);
		editor.putString("loginFlag", "");
		editor.commit();
		// Both are set to empty strings, not null.
		appl.setSkey("");
		appl.setAuth_id("");
	}

}
