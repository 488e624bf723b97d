package com.brivitro.object;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivitro.tech.fragment.FragmentTechMore;
import com.brivitro.tech.fragment.FragmentUnitActivity;

/**
 * 机构教师首页(a_type 3、5)：机构活动、更多两个选项卡
 */
public class UnitMainActivity extends HomeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Two labels, so newTab only sees 0 and 1.
		onCreate(savedInstanceState, R.layout.layout_main_home, "活动", "更多");
	}

	@Override
	protected Fragment newTab(int index) {
		// Index 0 gets the activity page and every other index gets "more".
		return index == 0 ? new FragmentUnitActivity() : new FragmentTechMore();
	}
}
