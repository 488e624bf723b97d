package com.brivitro.object;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivitro.tech.fragment.FragmentVisorMore;
import com.brivitro.tech.fragment.SuperVision;

/**
 * 督导首页(a_type 6)：督导记录(SuperVision)、更多两个选项卡
 */
public class SuperVisorMainActivity extends HomeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Two labels, so newTab only sees 0 and 1.
		onCreate(savedInstanceState, R.layout.layout_main_vision, "督查", "更多");
	}

	@Override
	protected Fragment newTab(int index) {
		// Index 0 gets the supervision page and every other index gets "more".
		return index == 0 ? new SuperVision() : new FragmentVisorMore();
	}
}
