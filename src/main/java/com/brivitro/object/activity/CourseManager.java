/*
 * Shows the course layout screen. Its only behavior is closing itself when tv_backfather is
 * tapped; init does nothing.
 */
package com.brivitro.object.activity;

import android.view.View;
import android.widget.TextView;

import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;

public class CourseManager extends BaseActivity{

	TextView tv_backfather;
	@Override
	protected void findViews() {
		setContentView(R.layout.activity_course_map);
		tv_backfather=(TextView)findViewById(R.id.tv_backfather);
	}

	@Override
	protected void init() {
		
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			// Calls finish() directly instead of going through AppManager.
			finish();
			break;
		}
		
	}

}
