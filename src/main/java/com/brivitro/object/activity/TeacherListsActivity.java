/*
 * Lists teachers parsed from the "teacherJson" intent extra and shows a detail popup for the
 * tapped one. findViews does all the setup: it binds the views, parses the JSON through
 * getTeacherList, attaches a TeacherListAdapter and takes the shared PopupAddressTeacher instance.
 * getTeacherList also decides whether the tv_zanwu view is shown, so it must run after the views
 * are bound.
 */
package com.brivitro.object.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.adapter.TeacherListAdapter;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.viewutils.PopupAddressTeacher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView tv_backfather;
	private TextView tv_zanwu;
	private ListView pullToRefresh;
	private TeacherListAdapter adapter;
	LayoutInflater inflater;
	private PopupWindow popupWindow;
	private PopupAddressTeacher pouaddress;
	/**
	 * Root view that serves as the anchor for the detail popup.
	 */
	private View llay_parent;

	@Override
	protected void findViews() {
		setContentView(R.layout.activity_teacher_lists);
		pullToRefresh = (ListView) findViewById(R.id.pullToRefresh);
		tv_zanwu = (TextView) findViewById(R.id.tv_zanwu);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		llay_parent = findViewById(R.id.llay_parent);
		JSONArray jsonArray;
		String string = getIntent().getStringExtra("teacherJson");
		LogUtils.e("其他教师", string);
		// Must come after tv_zanwu is found, because getTeacherList changes its visibility.
		jsonArray = getTeacherList(string);
		inflater = getLayoutInflater();
		adapter = new TeacherListAdapter(jsonArray, context, inflater);
		pullToRefresh.setAdapter(adapter);
		pullToRefresh.setOnItemClickListener(this);
		pouaddress = PopupAddressTeacher.getInstence();
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Returns an empty array for null or empty input and shows tv_zanwu; otherwise it parses the
	 * text and shows tv_zanwu only for an empty array such as "[]". If parsing fails, the empty
	 * array from the start is returned and tv_zanwu keeps its current visibility.
	 */
	public JSONArray getTeacherList(String json) {
		JSONArray jsonArray = new JSONArray();
		if (TextUtils.isEmpty(json)) {
			tv_zanwu.setVisibility(View.VISIBLE);
		} else {
			try {
				jsonArray = new JSONArray(json);
				if (jsonArray != null && jsonArray.length() != 0) {
					tv_zanwu.setVisibility(View.GONE);
				} else {
					tv_zanwu.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject object = adapter.getItem(position);
		// The popup comes from the shared PopupAddressTeacher for the tapped teacher; if it is
		// already showing it is dismissed, otherwise it is centred over llay_parent.
		popupWindow = pouaddress.getPopupDetailTeacher(inflater, object);

		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAtLocation(llay_parent, Gravity.CENTER, 0, 0);
		}
		
		

	}

}
