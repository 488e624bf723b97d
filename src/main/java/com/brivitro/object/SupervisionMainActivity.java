/*
 * Hosts three tab fragments in one content frame and switches among them by hiding every fragment
 * and then adding or showing the chosen one in a single transaction. MyTabWidget reports
 * selections back through onTabSelected. onResume replays the stored mIndex, so the last tab
 * reappears, including after onRestoreInstanceState has read it back from the saved bundle. Each
 * fragment is created on its first selection and then kept, so switching tabs keeps its state. The
 * app-wide type string decides whether the tab bar shows and what Back does.
 */
package com.brivitro.object;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.MyTabWidget;
import com.brivitro.tech.fragment.FragmentAccountList;
import com.brivitro.tech.fragment.FragmentVisorMore;
import com.brivitro.tech.fragment.SuperVsior;

public class SupervisionMainActivity extends FragmentActivity implements
		MyTabWidget.OnTabSelectedListener {
	private String tag = "SupervisionMainActivity";
	private FrameLayout content_frame;
	/**
	 * Index of the last selected tab, saved under "index". Its default of 0 makes the first resume
	 * show the first tab.
	 */
	private int mIndex = 0;
	private MyTabWidget mTabWidget;
	/**
	 * Assigned in onCreate so other code can reach the running activity statically.
	 */
	public static SupervisionMainActivity mainactivity;
	private SuperVsior superVsior;
	private FragmentVisorMore fragmentVisorMore;
	private FragmentManager mFragmentManager;

	private FragmentAccountList fragmentAccountList;
	private LinearLayout box;
	private ImageView openmenu;
	@SuppressWarnings("unused")
	private long mExitTime;
	private Appl date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_vision);
		AppManager.getAppManager().addActivity(this);
		date = Appl.getAppIns();
		mFragmentManager = getSupportFragmentManager();
		mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
		content_frame = (FrameLayout) findViewById(R.id.content_frame);
		// In 项目列表 mode the tab bar is made INVISIBLE, and the content frame gets new fill-parent
		// params so it covers the whole parent. New params replace any relative rules the frame
		// had from the layout XML.
		if (Appl.getAppIns().getTypeDucha() != null
				&& "项目列表".equals(Appl.getAppIns().getTypeDucha())) {
			mTabWidget.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			content_frame.setLayoutParams(params);
		}

		mTabWidget.setOnTabSelectedListener(this);
		mainactivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replaying the selection on every resume shows the fragment for mIndex. On the first
		// resume this creates and adds the first-tab fragment.
		onTabSelected(mIndex);
		mTabWidget.setTabsDisplay(this, mIndex);
		mTabWidget.setIndicateDisplay(this, 1, false);
		UniversalImageLoadTool.resume();

	}

	/**
	 * Only updates the tab bar's highlight. It neither switches fragments nor changes the stored
	 * mIndex, because onTabSelected is not called.
	 */
	public void accountList(int mIndex) {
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
		// Read back in onRestoreInstanceState, then applied by onResume through onTabSelected.
		outState.putInt("index", mIndex);
	}

	// 恢复保存的选项卡位置
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mIndex = savedInstanceState.getInt("index");
	}

	public void setA_id(String a_id, String accountName) {
		// Requires the first tab to have been selected once, since superVsior is only created in
		// onTabSelected.
		superVsior.setA_id(a_id, accountName);

	}

	@Override
	public void onTabSelected(int index) {

		// Hiding every existing fragment first keeps exactly one visible. For example, selecting 2
		// after 0 hides superVsior and adds fragmentVisorMore.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// 隐藏所有的fragment
		hideFragments(transaction);

		switch (index) {
		case 0:
			if (superVsior == null) {
				superVsior = new SuperVsior();

				transaction.add(R.id.content_frame, superVsior);
			} else {
				transaction.show(superVsior);
			}
			break;
		case 1:
			if (fragmentAccountList == null) {
				fragmentAccountList = new FragmentAccountList(
						mFragmentManager);

				transaction
						.add(R.id.content_frame, fragmentAccountList);
			} else {
				transaction
						.show(fragmentAccountList);
			}
			break;
		case 2:
			if (fragmentVisorMore == null) {
				fragmentVisorMore = new FragmentVisorMore();

				transaction.add(R.id.content_frame, fragmentVisorMore);
			} else {
				transaction.show(fragmentVisorMore);
			}
			break;

		
		// Any other index hides everything, and it is still stored as mIndex.
		default:

			break;
		}
		mIndex = index;
		// Commits even after state has been saved without throwing, so this transaction may not
		// survive if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (superVsior != null) {
			transaction.hide(superVsior);
		}
		if (fragmentAccountList != null) {
			transaction.hide(fragmentAccountList);
		}
		if (fragmentVisorMore != null) {
			transaction.hide(fragmentVisorMore);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity only in 項目列表 mode. Otherwise it launches the home screen,
		// leaving this activity in the background. Either way the event is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (Appl.getAppIns().getTypeDucha() != null
					&& "项目列表".equals(Appl.getAppIns().getTypeDucha())) {
				this.finish();
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
