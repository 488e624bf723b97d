package com.brivitro.object;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.MyTabWidget;
import com.brivitro.tech.fragment.FragmentVisorMore;
import com.brivitro.tech.fragment.SuperVision;

/**
 * 督导首页(a_type 6)：督导记录(SuperVision)、更多两个选项卡
 */
public class SuperVisorMainActivity extends FragmentActivity implements
		MyTabWidget.OnTabSelectedListener {
	private String tag = "SuperVisorMainActivity";
	private int mIndex = 0;
	private MyTabWidget mTabWidget;
	private SuperVision superVision;
	private FragmentVisorMore fragmentVisorMore;
	private FragmentManager mFragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_vision);
		AppManager.getAppManager().addActivity(this);
		mFragmentManager = getSupportFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		mTabWidget.setLabels("督查", "更多");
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

	// 当Activity被干掉时，会调用onSaveInstanceState保存数据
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
			if (superVision == null) {
				superVision = new SuperVision();
				transaction.add(R.id.content_frame, superVision);
			} else {
				transaction.show(superVision);
			}
			break;
		case 1:
			if (fragmentVisorMore == null) {
				fragmentVisorMore = new FragmentVisorMore();
				transaction.add(R.id.content_frame, fragmentVisorMore);
			} else {
				transaction.show(fragmentVisorMore);
			}
			break;
		default:
			break;
		}
		mIndex = index;
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (superVision != null) {
			transaction.hide(superVision);
		}
		if (fragmentVisorMore != null) {
			transaction.hide(fragmentVisorMore);
		}
	}

}
