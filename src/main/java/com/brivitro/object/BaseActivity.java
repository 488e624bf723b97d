package com.brivitro.object;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 所有页面的基类：依次调用 findViews()、init()、setListeners()，点击交给 widgetClick()。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	protected Activity context;
	protected String tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses' anonymous listeners use context to start pages and show toasts.
		context = this;
		tag = getClass().getSimpleName();
		AppManager.getAppManager().addActivity(this);
		// Order matters: findViews must set the layout and find the views before init and
		// setListeners use them.
		findViews();
		init();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	protected abstract void findViews();

	protected abstract void init();

	protected abstract void setListeners();

	protected abstract void widgetClick(View v);
}
