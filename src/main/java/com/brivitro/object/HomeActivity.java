package com.brivitro.object;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.MyTabWidget;

/**
 * 选项卡首页（科学端学生、老师，机构老师，督导）：MyTabWidget 切换 content_frame 里的各页，
 * 子类给出布局、标签和每一页。
 */
public abstract class HomeActivity extends FragmentActivity implements
		MyTabWidget.OnTabSelectedListener {

	protected String tag = getClass().getSimpleName();
	private MyTabWidget mTabWidget;
	private FragmentManager mFragmentManager;
	private int mIndex = 0;
	private Fragment[] tabs;

	/** 第 index 页 */
	protected abstract Fragment newTab(int index);

	/**
	 * Subclasses call this instead of super.onCreate. The labels set the tab count, so newTab is
	 * only asked for 0 to labels.length - 1.
	 */
	protected void onCreate(Bundle savedInstanceState, int layout, String... labels) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		AppManager.getAppManager().addActivity(this);
		mFragmentManager = getSupportFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		// 设置未选中和选中的图标
		mTabWidget.setLabels_image(Appl.getAppIns().getPreferences()
				.getString("loginFlag", "sicense"));
		mTabWidget.setLabels(labels);
		mTabWidget.setOnTabSelectedListener(this);
		// Each tab is built on its first selection, so a slot stays null until then.
		tabs = new Fragment[labels.length];
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-selecting here shows the tab saved before a restore. An existing tab is only shown
		// again, not rebuilt.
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
		// An out-of-range index is ignored and the current tab stays shown.
		if (index < 0 || index >= tabs.length) {
			return;
		}
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 隐藏所有的fragment
		for (Fragment tab : tabs) {
			if (tab != null) {
				transaction.hide(tab);
			}
		}
		// On the first visit the fragment is added to content_frame. Later visits only show it, so
		// the tab keeps its state.
		if (tabs[index] == null) {
			tabs[index] = newTab(index);
			transaction.add(R.id.content_frame, tabs[index]);
		} else {
			transaction.show(tabs[index]);
		}
		mIndex = index;
		// This commits even after onSaveInstanceState, where a plain commit() would throw.
		transaction.commitAllowingStateLoss();
	}
}
