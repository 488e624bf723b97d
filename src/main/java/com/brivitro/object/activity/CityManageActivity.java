/*
 * Lists the districts returned by "SocietyStat.total" for the signed-in account in a grid and
 * opens a detail screen for the tapped cell. Intent extras read at start (thisyear, wangnian,
 * jinnian, zizhu, isyear) decide which screen a tap opens and what it receives. The parsed reply
 * is kept in array, which both the grid adapter and onItemClick read. Besides grid taps, the
 * screen offers logout, back and password change.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.Guide;
import com.brivitro.object.R;
import com.brivitro.object.adapter.CityManageAdapter;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.viewutils.MyGridView;
import com.brivitro.tech.fragment.CityTechSocialHistory2JinNian;
import com.brivitro.tech.fragment.ControlSocialMain;
import com.brivitro.tech.fragment.StudentActList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityManageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private MyGridView mgv_quxian;
	private TextView tv_make_appointment;
	private TextView back_tohome;
	private Appl appl;
	private Activity context;
	private JSONArray array;
	private Intent intent;
	private String thisyear;
	private String wangnian;
	private String zizhu;
	private TextView tv_password;
	private boolean isyear;
	private String jinnian;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_city_manage);
		appl = Appl.getAppIns();
		context = this;
		tv_password = (TextView) findViewById(R.id.tv_password);
		mgv_quxian = (MyGridView) findViewById(R.id.mgv_quxian);
		tv_make_appointment = (TextView) findViewById(R.id.tv_make_appointment);
		back_tohome = (TextView) findViewById(R.id.back_tohome);
		// Read here and forwarded only on the district branch of onItemClick; defaults to false.
		isyear = getIntent().getBooleanExtra("isyear", false);
	}

	@Override
	protected void init() {
		// These extras stay null when the caller omits them, which TextUtils.isEmpty in
		// onItemClick treats the same as empty.
		thisyear = getIntent().getStringExtra("thisyear");
		wangnian = getIntent().getStringExtra("wangnian");
		jinnian = getIntent().getStringExtra("jinnian");
		zizhu = getIntent().getStringExtra("zizhu");
		getCount();
	}

	@Override
	protected void setListeners() {
		tv_make_appointment.setOnClickListener(this);
		mgv_quxian.setOnItemClickListener(this);
		tv_password.setOnClickListener(this);
		back_tohome.setOnClickListener(this);

	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_make_appointment:
			exitLogin();
			Intent intent = new Intent(context, Guide.class);
			startActivity(intent);
			AppManager.getAppManager().finishActivity(this);
			break;

		case R.id.back_tohome:
			finish();
			break;
		case R.id.tv_password: // 修改密码
			Intent intent2 = new Intent(this, EditPasswordActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}

	}

	/**
	 * 退出登录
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

	private final int REQUEST_LISTS = 0X15E;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			switch (msg.what) {
			case REQUEST_LISTS:
				CustomProgressDialogUtils.dismissDialog(context);
				// Only a reply that passes checkJson is parsed; the adapter also receives
				// wangnian, which changes how cell positions map to array entries in onItemClick.
				if (!CheckJsonDate.checkJson(context, strJson)) {
					try {
						array = new JSONArray(strJson);
						mgv_quxian.setAdapter(new CityManageAdapter(context,
								array, wangnian));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				break;

			default:
				break;
			}
		}

		;
	};

	/**
	 * Sends only the auth id and account type; the reply is expected to be a JSON array of
	 * districts.
	 */
	public void getCount() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());// 教师id
		partmers.put("args[a_type]", Appl.getAppIns().getA_type());// 账号类型
		new RequestThread(handler, "SocietyStat.total",
				REQUEST_LISTS, partmers);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Default target; the zizhu, wangnian and jinnian branches replace it.
		intent = new Intent(this, ControlSocialMain.class);
		// With zizhu set, the tapped position indexes array directly and only the district's code
		// and sort are sent.
		if(!TextUtils.isEmpty(zizhu)){
			intent = new Intent(this, StudentActList.class);
			JSONObject object = (JSONObject) array.opt(position);
			intent.putExtra("city", object.optString("code"));
			intent.putExtra("sort", object.optString("sort"));
			startActivity(intent);
		}else{
			if (!TextUtils.isEmpty(thisyear)) {
				intent.putExtra("thisyear", thisyear);
			}
			// Without wangnian, position 0 is the all-districts cell and positions are shifted by
			// one; tapping position 3 sends array element 2.
			if (TextUtils.isEmpty(wangnian)) {
				if (position != 0) {
					JSONObject object = (JSONObject) array.opt(position - 1);
					intent.putExtra("city", object.toString());
					intent.putExtra("city_type", "true");
					intent.putExtra("isyear", isyear);
					startActivity(intent);
				} else {
					// The all-districts cell sends the entire array as a string plus a label
					// instead of a single city.
					intent.putExtra("allobject", array.toString());
					intent.putExtra("all", "全部");
					startActivity(intent);
				}
			} else {
				// For the past-years listing there is no extra cell, so position indexes array
				// directly.
				if (wangnian.equals("往年")) {
					intent = new Intent(this, CityTechSocialHistoryWangNian.class);
					JSONObject object = (JSONObject) array.opt(position);
					intent.putExtra("city", object.toString());
					intent.putExtra("city_type", "true");
					startActivity(intent);
				}
			}
			// Checked after the wangnian branch and independently of it, again indexing array
			// directly by position.
			if(!TextUtils.isEmpty(jinnian)){
				intent = new Intent(this, CityTechSocialHistory2JinNian.class);
				JSONObject object = (JSONObject) array.opt(position);
				intent.putExtra("city", object.toString());
				intent.putExtra("city_type", "true");
				startActivity(intent);
			}
		}
		
	}

}
