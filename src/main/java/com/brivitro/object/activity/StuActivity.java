/*
 * Hosts one fragment, StuSocialHistory, for a student whose id and display name arrive as intent
 * extras. onCreate fixes the orientation, hides the title bar, registers with AppManager, then
 * runs findViews, init and setListeners in that order. onTabSelected hides any existing fragment
 * and adds or shows the one for the chosen index in a single transaction. When the isSocial extra
 * is true, the header is restyled with a different title, icon and colour, and the add button is
 * shown.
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
import android.view.Window;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.R;
import com.brivitro.tech.fragment.StuSocialHistory;

public class StuActivity extends FragmentActivity implements View.OnClickListener {
	private TextView user_head;
	private Activity context;
	private TextView tv_backfather;
	private TextView tv_add;
	/**
	 * Index of the last tab passed to onTabSelected; it starts at 0, so init first shows the
	 * social history fragment.
	 */
	private int mIndex = 0;
	private FragmentManager mFragmentManager;
	private Intent intent;
	private LayoutInflater inflater;
	boolean flag;
	
	private Fragment techSocialHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which is why it comes before
		// findViews.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(this);
		findViews();
		init();
		setListeners();
	}

	protected void findViews() {
		setContentView(R.layout.activity_my_all);
		inflater = getLayoutInflater();
		this.context = this;
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_add = (TextView) findViewById(R.id.tv_add);
		user_head=(TextView)findViewById(R.id.user_head);
		tv_backfather.setText(getIntent().getStringExtra("a_realname"));
		mFragmentManager = getSupportFragmentManager();
		// Looks up a fragment already in the container, for example after the activity is
		// recreated, so onTabSelected shows it instead of adding a second copy.
		techSocialHistory = mFragmentManager.findFragmentById(R.id.content_frame);

	}

	protected void init() {
		flag= getIntent().getBooleanExtra("isSocial",false);
		// The second call when flag is true finds the fragment already created and only shows it
		// again.
		onTabSelected(mIndex);
		if (flag) {
			onTabSelected(0);
			tv_backfather.setText("社会实践活动");
			tv_add.setVisibility(View.VISIBLE);
			Drawable drawable= getResources().getDrawable(R.drawable.image_backfather_rad);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_backfather.setCompoundDrawables(drawable, null, null, null);
			tv_backfather.setTextColor(getResources().getColor(R.color.red_c4));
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
		// Also removes this activity from AppManager's tracking once the system destroys it.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}



	public void onTabSelected(int index) {
		// All hiding and the add or show go into one transaction, so the switch between fragments
		// happens at once.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (techSocialHistory == null) {
				// Created only once; the student id from the intent is passed as the "stu_id"
				// argument before it is attached.
				techSocialHistory = new StuSocialHistory();
				
				Bundle data=new Bundle();
				data.putString("stu_id", getIntent().getStringExtra("stu_id"));
				techSocialHistory.setArguments(data);
				transaction.add(R.id.content_frame, techSocialHistory);
			} else {
				transaction.show(techSocialHistory);
			}
			break;
		case 1:
			
			break;
		
		default:
			break;
		}
		mIndex = index;
		// Allowing state loss lets the commit go through even after the activity's state has been
		// saved, at the cost of the change possibly not being restored.
		transaction.commitAllowingStateLoss();

	}
	

	/**
	 * 
	 * 隐藏所有的fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (techSocialHistory != null) {
			transaction.hide(techSocialHistory);
		}
	}


}
