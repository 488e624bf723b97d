package com.brivitro.object;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.MyTabWidget;
import com.brivitro.tech.fragment.FragmentMessage;
import com.brivitro.tech.fragment.FragmentTechMain;
import com.brivitro.tech.fragment.FragmentTechMore;

/**
 * 科学端教师首页(a_type 2)：首页、消息、更多三个选项卡
 */
public class TechMainActivity extends FragmentActivity implements
		MyTabWidget.OnTabSelectedListener {

	private String tag = "TechMainActivity";
	private MyTabWidget mTabWidget;
	private FragmentManager mFragmentManager;
	private int mIndex = 0;
	private FragmentTechMain fragmentTechMain;
	private FragmentMessage fragmentMessage;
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
		mTabWidget.setLabels("首页", "消息", "更多");
		mTabWidget.setOnTabSelectedListener(this);
		// 消息列表的头像要用到ImageLoader
		Appl.getAppIns().getImageLoad();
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
			if (fragmentTechMain == null) {
				fragmentTechMain = new FragmentTechMain();
				transaction.add(R.id.content_frame, fragmentTechMain);
			} else {
				transaction.show(fragmentTechMain);
			}
			break;
		case 1:
			if (fragmentMessage == null) {
				fragmentMessage = new FragmentMessage();
				transaction.add(R.id.content_frame, fragmentMessage);
			} else {
				transaction.show(fragmentMessage);
			}
			break;
		case 2:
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
		if (fragmentTechMain != null) {
			transaction.hide(fragmentTechMain);
		}
		if (fragmentMessage != null) {
			transaction.hide(fragmentMessage);
		}
		if (fragmentTechMore != null) {
			transaction.hide(fragmentTechMore);
		}
	}

}
