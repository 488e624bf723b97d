/*
 * Shows the signed-in user's name, account and school on a menu screen and routes taps on its rows
 * and icons to other activities, a phone-call confirmation or a logout. init and setListeners use
 * the views that findViews binds after inflating lay_category, so that hook has to run first, and
 * widgetClick then dispatches each click by view id. Logout clears the saved login state and the
 * session values on the shared Appl before opening Guide. The back key sends the app to the home
 * screen instead of closing this screen.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.Guide;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.viewutils.PPWConfrim;
import com.brivitro.tech.fragment.StudentActList;
import com.brivitro.tech.fragment.TechSocialHistory;
import com.brivitro.tech.fragment.TechSocialHistory2;
import com.brivitro.tech.fragment.TechSocialHistory2WangNian;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {
	private Activity context;
	private Appl appl;
	private LayoutInflater inflater;
	private RelativeLayout rel_1;
	private RelativeLayout rel_2;
	private RelativeLayout rel_3;
	private RelativeLayout rel_4;
	private RelativeLayout rel_feed;
	private TextView tv_make_appointment;
	private TextView username;
	private TextView tv_accout;
	private TextView tv_school;
	private Intent intent;
	private TechSocialHistory fragmentStudMain;
	private FragmentManager mFragmentManager;
	private LinearLayout line1;
	private LinearLayout line2;
	private RelativeLayout rel_10;

	private RelativeLayout rel_12;
	private RelativeLayout rel_11;

	private RelativeLayout rel_6;
	private RelativeLayout rel_7;
	private RelativeLayout rel_8;
	private RelativeLayout rel_9;
	private ImageView image_7;
	private ImageView image_9;
	private ImageView image_wangnian;
	private View view_1;
	private View view_2;


	@Override
	protected void findViews() {
		// The content view has to be set before the findViewById calls below, or each lookup
		// returns null.
		setContentView(R.layout.lay_category);
		context = this;
		appl = Appl.getAppIns();

		// The inflater is kept for building the phone confirmation popup in widgetClick.
		inflater = getLayoutInflater();


		line1 = (LinearLayout) findViewById(R.id.line1);
		rel_1 = (RelativeLayout) findViewById(R.id.rel_1);
		rel_2 = (RelativeLayout) findViewById(R.id.rel_2);
		rel_3 = (RelativeLayout) findViewById(R.id.rel_3);
		rel_feed = (RelativeLayout) findViewById(R.id.rel_feed);
		rel_10 = (RelativeLayout) findViewById(R.id.rel_10);
		tv_make_appointment = (TextView) findViewById(R.id.tv_make_appointment);
		image_7 = (ImageView) findViewById(R.id.image_7);
		username = (TextView) findViewById(R.id.username);
		tv_accout = (TextView) findViewById(R.id.tv_accout);
		tv_school = (TextView) findViewById(R.id.tv_school);
		rel_12 = (RelativeLayout) findViewById(R.id.rel_12);
		image_9 = (ImageView) findViewById(R.id.image_9);
		rel_11 = (RelativeLayout) findViewById(R.id.rel_11);
		image_wangnian = (ImageView) findViewById(R.id.image_wangnian);



	}
	@Override
	protected void init() {

		username.setText(appl.getAuth_name());
		// Full-width spaces pad the account name; tv_school is appended to, so any text the layout
		// gives it stays in front of the school title.
		tv_accout.setText(appl.getUsername() + "　　　");
		String s_title = appl.getS_title();
		// Null and empty titles are both skipped, which leaves the layout text unchanged.
		if (s_title != null && !"".equals(s_title)) {
			tv_school.append(s_title);

		}
	}

	@Override
	protected void setListeners() {
		// Only the views registered here reach widgetClick from this class; image_7, though bound
		// in findViews, is not registered.
		rel_1.setOnClickListener(this);
		rel_2.setOnClickListener(this);
		rel_3.setOnClickListener(this);
		rel_feed.setOnClickListener(this);
		rel_10.setOnClickListener(this);
		tv_make_appointment.setOnClickListener(this);
		image_9.setOnClickListener(this);
		image_wangnian.setOnClickListener(this);

		rel_11.setOnClickListener(this);

		rel_12.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		// Logout first clears the stored login state, then opens Guide, then removes this activity
		// through AppManager so it is not left beneath the guide screen.
		case R.id.tv_make_appointment:
			exitLogin();
			intent = new Intent(context, Guide.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(context);
			break;
		case R.id.rel_1:
			intent = new Intent(context, ChooseCategory.class);
			startActivity(intent);
			break;
		case R.id.rel_2:
			intent = new Intent(context, TechAndClazz.class);
			startActivity(intent);
			break;
		// rel_3 and rel_11 open the same statistics screen with auth_type 12; rel_11 also passes
		// isyear true.
		case R.id.rel_3:
			intent = new Intent(context, SocialManagerStat.class);
			intent.putExtra("auth_type", "12");
			startActivity(intent);
			break;
		case R.id.rel_11:
			intent = new Intent(this, SocialManagerStat.class);
			intent.putExtra("isyear", true);
			intent.putExtra("auth_type", "12");
			startActivity(intent);
			break;
		case R.id.image_wangnian:
			intent = new Intent(this, TechSocialHistory2WangNian.class);
			intent.putExtra("sch", "0");
			startActivity(intent);
			break;
		case R.id.image_9:
			// The call starts only after the user confirms in the popup. ACTION_CALL dials at once
			// without the dialer's own confirmation and needs the CALL_PHONE permission.
			PopupWindow ppwConfrim = PPWConfrim.getinstence()
					.getConfrimPopupWindowPhone(inflater, new Do_Confirm_Do() {
						@Override
						public void doConfirm(Object studArr) {
							intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + "4000000000"));
							startActivity(intent);
						}
					}, getText(R.string.call_phone).toString());
			ppwConfrim.showAtLocation(image_9, Gravity.CENTER, 0, 0);
			break;
		// teacher_type is set to 12 on each tap, after the intent has been passed to
		// startActivity.
		case R.id.rel_10:
			intent = new Intent(this, TechSocialHistory2.class);
			intent.putExtra("class_teacher", "1");
			intent.putExtra("type", "1");
			startActivity(intent);
			appl.setTeacher_type("12");
			break;
			case R.id.rel_12:
				intent = new Intent(this, StudentActList.class);
				intent.putExtra("class_teacher", "1");
				startActivity(intent);
				break;
		case R.id.rel_feed:
			intent = new Intent(context, FeedlistActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * commit writes synchronously, so directlyLogin is already false in the preferences before
	 * Guide starts. Blanking teacher_type, skey and auth_id drops the in-memory session held on
	 * the shared Appl.
	 */
	private void exitLogin() {
		SharedPreferences sp = Appl.getAppIns().getPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("directlyLogin", false);
		editor.putString("loginFlag", "socail");
		editor.commit();
		appl.setTeacher_type("");
		appl.setSkey("");
		appl.setAuth_id("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press moves the task behind the home screen instead of finishing, so this screen
		// is still there when the app is reopened. Returning true stops the default back handling,
		// and key-up events and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
