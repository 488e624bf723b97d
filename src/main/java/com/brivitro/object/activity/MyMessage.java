/*
 * Hosts two FragmentMessage instances behind a two-button segmented control and switches between
 * them without recreating them. onCreate runs findViews, init and setListeners in that order, so
 * the views and the fragment manager exist before init shows the first tab. Each tab change
 * recolours both radio buttons and calls onTabSelected. onTabSelected hides every fragment already
 * added, then adds the chosen one on first use or shows it on later uses.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.R;
import com.brivitro.tech.fragment.FragmentMessage;

public class MyMessage  extends FragmentActivity implements View.OnClickListener {
	private RadioGroup radio_group;
	private RadioButton radio_now, radio_history;
	private FragmentManager mFragmentManager;
	private Fragment courseNow;
	private Fragment techCourseHistory;
	private Intent intent;
	/**
	 * Index of the tab last selected; 0 is the tab init shows first.
	 */
	private int mIndex = 0;
	private LayoutInflater inflater;
	private Activity context;
	private TextView tv_backfather;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		init();
		setListeners();
	}

	protected void findViews() {
		setContentView(R.layout.activity_my_activity);
		inflater = getLayoutInflater();
		context = this;
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		radio_now = (RadioButton) findViewById(R.id.radio_now);
		radio_history = (RadioButton) findViewById(R.id.radio_history);
		mFragmentManager = getSupportFragmentManager();
	}

	protected void init() {
		// The first tab is shown before the change listener is attached, so this call skips the
		// recolouring code below.
		onTabSelected(mIndex);
		/**
		 * 切换界面
		 */
		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						// The checked button gets the blue half background with white text, and
						// the other gets the white half with blue text.
						case R.id.radio_now:
							radio_now.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.blue_half_left));
							radio_history
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.white_half_right));
							radio_now.setTextColor(Color.parseColor("#ffffff"));
							radio_history.setTextColor(Color
									.parseColor("#1C7EFB"));
							/**
							 * 加载对应Fragment
							 */
							onTabSelected(0);
							break;
						case R.id.radio_history:
							radio_history
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.blue_half_right));
							radio_now
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.white_half_left));
							radio_now.setTextColor(Color.parseColor("#1C7EFB"));
							radio_history.setTextColor(Color
									.parseColor("#ffffff"));
							/**
							 * 加载对应Fragment
							 */
							onTabSelected(1);
							break;

						default:
							break;
						}

					}
				});
	}

	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Only indexes 0 and 1 pick a fragment; any other value still hides both fragments and records
	 * mIndex, which leaves the frame empty.
	 */
	public void onTabSelected(int index) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (courseNow == null) {
				courseNow = new FragmentMessage();
				// A fragment is added only once, and later selections show the same instance
				// instead of building a new one.
				transaction.add(R.id.content_frame, courseNow);
			} else {
				transaction.show(courseNow);
			}
			break;

		case 1:
			if (techCourseHistory == null) {
				techCourseHistory = new FragmentMessage();
				transaction.add(R.id.content_frame, techCourseHistory);
			} else {
				transaction.show(techCourseHistory);
			}
			break;
		}
		mIndex = index;
		// commitAllowingStateLoss lets the switch go through even after the activity's state has
		// been saved, though the change may then be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Hides each fragment that exists, so the one shown afterwards is the only visible one in
	 * content_frame.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (courseNow != null) {
			transaction.hide(courseNow);
		}
		if (techCourseHistory != null) {
			transaction.hide(techCourseHistory);
		}
	}
}
