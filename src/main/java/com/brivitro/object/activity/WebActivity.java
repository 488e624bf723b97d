package com.brivitro.object.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.utils.LogUtils;

/**
 * 本地课程网页（老师、学生首页的“本地课程”打开）：在 WebView 里显示本校的本地课程页，
 * 页内链接也在这里打开，返回键先后退网页。
 */
public class WebActivity extends BaseActivity {
	private TextView tv_backfather;
	private ProgressBar pb_web;
	private WebView wv_web;

	@Override
	protected void findViews() {
		setContentView(R.layout.lay_web);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		pb_web = (ProgressBar) findViewById(R.id.pb_web);
		wv_web = (WebView) findViewById(R.id.wv_web);
	}

	@Override
	protected void init() {
		wv_web.getSettings().setJavaScriptEnabled(true);
		wv_web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView, and returning true marks the link as
				// handled here.
				view.loadUrl(url);
				return true;
			}
		});
		wv_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_web.setProgress(newProgress);
				// The bar is shown while loading and hidden once progress reaches 100.
				pb_web.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		// The school id is appended to the end of the path, so each school gets its own course
		// page.
		String url = Appl.url("http://api.example/Wap/LocalCourse/index/s_id/") + Appl.getAppIns().getS_id();
		LogUtils.i(tag, url);
		wv_web.loadUrl(url);
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first; only when there is no history left does the
		// key get its default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv_web.canGoBack()) {
			wv_web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
