package com.brivitro.object;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivitro.tech.fragment.FragmentMessage;
import com.brivitro.tech.fragment.FragmentTechMain;
import com.brivitro.tech.fragment.FragmentTechMore;

/**
 * 科学端教师首页(a_type 2)：首页、消息、更多三个选项卡
 */
public class TechMainActivity extends HomeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Label order must match newTab: 0 home, 1 messages, 2 more.
		onCreate(savedInstanceState, R.layout.layout_main_home, "首页", "消息", "更多");
		// 消息列表的头像要用到ImageLoader
		Appl.getAppIns().getImageLoad();
	}

	@Override
	protected Fragment newTab(int index) {
		// Any index of 2 or more falls to default and gets the "more" page.
		switch (index) {
		case 0:
			return new FragmentTechMain();
		case 1:
			return new FragmentMessage();
		default:
			return new FragmentTechMore();
		}
	}
}
