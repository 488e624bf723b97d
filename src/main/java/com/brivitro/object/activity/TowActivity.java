/*
 * Hosts two history fragments in one container and picks the visible one from the isSocial extra.
 * onCreate locks portrait, drops the title bar, registers with AppManager and then runs findViews,
 * init and setListeners in that order, because init needs the views and fragment manager that
 * findViews looks up. onTabSelected hides any fragments that already exist, then adds the chosen
 * one on first use or shows it again, so each fragment is created at most once and kept between
 * switches. The header title, icon and color and the add button's visibility depend on the mode,
 * and the add and search taps open other screens.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.R;
import com.brivitro.tech.fragment.TechScienceHistory;
import com.brivitro.tech.fragment.TechSocialHistory;

public class TowActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Static handle set in findViews and cleared in onDestroy, so it is null before findViews runs
	 * and after destruction.
	 */
	public static TowActivity instence; // 静态方法调用
	private TextView tv_backfather, tv_add;
	private TextView user_head;
	/**
	 * Set from the isSocial extra in init; it chooses social mode.
	 */
	boolean flag;
	private LayoutInflater inflater;
	private Activity context;
	private Intent intent;

	private FragmentManager mFragmentManager;
	private Fragment techScienceHistory;
	private Fragment techSocialHistory;

	/**
	 * Index last passed to onTabSelected; it starts at 0, so init's first call shows the science
	 * history.
	 */
	private int mIndex = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(this);
		findViews();
		init();
		setListeners();
	}

	protected void findViews() {
		setContentView(R.layout.activity_my_all);
		inflater = getLayoutInflater();
		context = this;
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_add = (TextView) findViewById(R.id.tv_add);
		user_head = (TextView) this.findViewById(R.id.user_head);
		mFragmentManager = getSupportFragmentManager();
		instence = this;
	}

	protected void init() {

		flag = getIntent().getBooleanExtra("isSocial", false);

		// This first call shows tab 0. When isSocial is set, the branch below then adds the social
		// fragment and hides the science one; otherwise onTabSelected(0) just shows it again.
		onTabSelected(mIndex);
		if (flag) {
			onTabSelected(1);
			tv_backfather.setText("社会实践活动");
			tv_add.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.image_backfather_rad);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_backfather.setCompoundDrawables(drawable, null, null, null);
			tv_backfather.setTextColor(getResources().getColor(R.color.red_c4));
		} else {
			// Outside social mode the add button is hidden, so its click case can only fire in
			// social mode.
			tv_add.setVisibility(View.GONE);
			onTabSelected(0);
			tv_backfather.setText("我的活动");
			Drawable drawable = getResources().getDrawable(R.drawable.image_backfather_blue);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_backfather.setCompoundDrawables(drawable, null, null, null);
			tv_backfather.setTextColor(getResources().getColor(R.color.blue_1A));
		}
	}

	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		user_head.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handle stops it from pointing at a destroyed activity.
		instence = null;
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.tv_add: // 新建社会实践活动跳转
			// The account type picks the create screen: "2" opens CreateActivty, "1" opens
			// StuCreateActivty, and any other value does nothing.
			if ("2".equals(Appl.getAppIns().getA_type())) {
				intent = new Intent(context, CreateActivty.class);
				startActivity(intent);
			} else if ("1".equals(Appl.getAppIns().getA_type())) {
				intent = new Intent(context, StuCreateActivty.class);
				startActivity(intent);
			}
			break;
		case R.id.user_head: // 搜索跳转
			intent = new Intent(context, SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	public void onTabSelected(int index) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// Every existing fragment is hidden first, so only the selected one is visible after
		// commit.
		hideFragments(ft);
		switch (index) {
		case 0:
			if (techScienceHistory == null) {
				techScienceHistory = new TechScienceHistory();
				ft.add(R.id.content_frame, techScienceHistory);
			} else {
				ft.show(techScienceHistory);
			}
			break;
		case 1:
			if (techSocialHistory == null) {
				techSocialHistory = new TechSocialHistory();
				Bundle bundle = new Bundle();
				// class_teacher is read only when the fragment is created; later selections just
				// show the existing fragment, so this argument is not updated.
				bundle.putString("class_teacher", Appl.getAppIns().getClass_teacher());
				techSocialHistory.setArguments(bundle);
				ft.add(R.id.content_frame, techSocialHistory);
			} else {
				ft.show(techSocialHistory);
			}
			break;

		// An unknown index leaves every fragment hidden but is still stored in mIndex.
		default:
			break;
		}

		mIndex = index;
		// commitAllowingStateLoss lets the switch commit even after the activity's state has been
		// saved, accepting that this transaction may not survive a restore.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Fragments not yet created are still null and are skipped.
	 */
	private void hideFragments(FragmentTransaction ft) {
		if (techScienceHistory != null) {
			ft.hide(techScienceHistory);
		}
		if (techSocialHistory != null) {
			ft.hide(techSocialHistory);
		}
	}

}
