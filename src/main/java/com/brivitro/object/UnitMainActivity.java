package com.brivitro.object;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.MyTabWidget;
import com.brivitro.tech.fragment.FragmentTechMore;
import com.brivitro.tech.fragment.FragmentUnitActivity;

/**
 * 机构教师首页(a_type 3、5)：机构活动、更多两个选项卡
 */
public class UnitMainActivity extends FragmentActivity implements
		MyTabWidget.OnTabSelectedListener {

	private String tag = "UnitMainActivity";
	private MyTabWidget mTabWidget;
	private FragmentManager mFragmentManager;
	private int mIndex = 0;
	private FragmentUnitActivity fragmentUnitActivity;
	private FragmentTechMore fragmentTechMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_home);
		AppManager.getAppManager().addActivity(this);
		mFragmentManager = getSupportFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		// 设置未选中和选中的图标
		mTabWidget.setLabels_image(Appl.getAppIns().getPreferences()
				.getString("loginFlag", "sicense"));
		mTabWidget.setLabels("活动", "更多");
		mTabWidget.setOnTabSelectedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onTabSelected(mIndex);
		mTabWidget.setTabsDisplay(this, mIndex);
	}

	@Override
	protected void onDestroy() {
		LogUtils.i(tag, "ondestroy..");
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	// 当Activity被干掉时，保存选项卡位置
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", mIndex);
	}

	// 恢复保存的选项卡位置
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mIndex = savedInstanceState.getInt("index");
	}

	@Override
	public void onTabSelected(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 隐藏所有的fragment
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (fragmentUnitActivity == null) {
				fragmentUnitActivity = new FragmentUnitActivity();
				transaction.add(R.id.content_frame, fragmentUnitActivity);
			} else {
				transaction.show(fragmentUnitActivity);
			}
			break;
		case 1:
			if (fragmentTechMore == null) {
				fragmentTechMore = new FragmentTechMore();
				transaction.add(R.id.content_frame, fragmentTechMore);
			} else {
				transaction.show(fragmentTechMore);
			}
			break;
		default:
			break;
		}
		mIndex = index;
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (fragmentUnitActivity != null) {
			transaction.hide(fragmentUnitActivity);
		}
		if (fragmentTechMore != null) {
			transaction.hide(fragmentTechMore);
		}
	}

}
