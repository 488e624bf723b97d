/*
 * A splash screen that fades in its root view and, after two seconds, either logs in automatically
 * or opens the guide screen, depending on stored preferences. findViews sets the layout and
 * animation. init reads the app preferences and posts the delayed decision on a Handler bound to
 * the thread that builds the activity.
 */
package com.brivitro.object;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

public class Welcome extends BaseActivity {
	private SharedPreferences sp;
	public Activity mContext;
	Handler handler = new Handler();

	@Override
	protected void findViews() {
		setContentView(R.layout.splash_layout);
		mContext = this;
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.mainfirstview);
		// Fades from 80% to full opacity over 200 ms.
		AlphaAnimation aa = new AlphaAnimation(0.8f, 1f);
		aa.setDuration(200);
		rl.startAnimation(aa);
	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void init() {
		sp = Appl.getAppIns().getPreferences();
		handler.postDelayed(new Runnable() {

			@SuppressWarnings("unused")
			@Override
			public void run() {
				// When directlyLogin is set, the stored loginFlag, compared without regard to
				// case, picks the mode passed to Login. Otherwise Guide is opened and the splash
				// screen closes.
				if (sp.getBoolean("directlyLogin", false)) {
					String loginFlag = sp.getString("loginFlag", "");

					if ("socail".equalsIgnoreCase(loginFlag)) {
						new Login(mContext).loginBy("socail");
					} else if ("sicense".equalsIgnoreCase(loginFlag)) {
						new Login(mContext).loginBy("sicense");
					}
				} else {
					startActivity(new Intent(mContext, Guide.class));
					mContext.finish();
				}
			}
		}, 2000);

	}

	@Override
	protected void widgetClick(View v) {

	}
}
