/*
 * Shows a grid of examine categories for one grade and opens MSpecifyTech for the tapped category.
 * When the app's is-open flag is 1, isOpenGrade builds one radio button per entry in the
 * comma-separated grade list and keeps the chosen grade number in gradenum. send2web requests
 * ExamineType.lists. The handler reads the comma-separated id list stored under gradenum in the
 * school object, sorts it into num and binds it to ChooseCategoryAdapter. num, textworlds and
 * gradenum are shared by the adapter, the handler and the click handler, so init loads textworlds
 * before the request is sent.
 */
package com.brivitro.object.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TechAndClazz extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private String[] textworlds;
	private GridView gridview;
	private TextView tv_backfather, tv_nodate;
	private Activity context;
	private Appl appl;
	private RadioGroup rg_grade_switch;
	private Intent intent;
	private String gradeswitch;
	/**
	 * Read once, when the activity object is constructed.
	 */
	String grade_list = Appl.getAppIns().getGrade_list();
	private String[] grade;
	private String[] grade_yuan;
	/**
	 * Key into the reply's school object. It stays "7" unless a grade list or a grade button
	 * changes it.
	 */
	private String gradenum = "7";

	@Override
	protected void findViews() {
		setContentView(R.layout.lay_grid_techclazz);
		context = this;
		appl = Appl.getAppIns();
		rg_grade_switch = (RadioGroup) findViewById(R.id.rg_tgrade_switch);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_nodate = (TextView) findViewById(R.id.tv_nodate);
		gridview = (GridView) findViewById(R.id.gridview);
		// A transparent selector, so tapped cells show no highlight.
		gridview.setSelector(new ColorDrawable(0));
		gridview.setOnItemClickListener(this);
		// The adapter inflates cells with this inflater, so it has to be set before any reply is
		// bound.
		inflater = getLayoutInflater();

		isOpenGrade();
	}

	@Override
	protected void init() {
		textworlds = getResources().getStringArray(R.array.et_examine);
		send2web();
	}

	public void send2web() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[et_pid]", 0);
		if (Appl.getAppIns().getIsopen() == 1) {
			partmers.put("args[is_show_grade_classify]", "1");
		}
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(handler, "ExamineType.lists", 0, partmers);
	}

	public void isOpenGrade() {
		int is_open = Appl.getAppIns().getIsopen();
		LogUtils.d("is_open_grade_classify", is_open + "");
		if (is_open == 1) {
			if (!TextUtils.isEmpty(grade_list)) {
				grade = grade_list.split("[,]");
				grade_yuan = grade;
				if (!TextUtils.isEmpty(grade_list)) {
					// The list is split a second time so that grade_yuan keeps the bare values:
					// the suffix is appended to the new array only. Example: "7,8,9" gives
					// grade_yuan 7, 8, 9, labels 7年级, 8年级, 9年级 and gradenum "7".
					grade = grade_list.split("[,]");
					for (int i = 0; i < grade.length; i++) {
						grade[i] += "年级";
					}
					gradeswitch = grade_yuan[0];
					gradenum = grade_yuan[0];
				}
			}
			for (int i = 0; grade != null && i < grade.length; i++) {
				RadioButton radioButton = new RadioButton(this);
				radioButton.setBackgroundResource(R.drawable.isopen_grade_switch);
				radioButton.setTextColor(Color.BLACK);
				radioButton.setButtonDrawable(android.R.color.transparent);

				radioButton.setText(grade[i]);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setTextSize(15);
				radioButton.setPadding(0, 16, 0, 16);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and weight 1 spreads the buttons
				// evenly across the group.
				rg_grade_switch.addView(radioButton, new RadioGroup.LayoutParams(-1, -2, 1));
				if (i == 0) {
					// The RadioGroup gives the button a generated id when it is added, so check
					// must come after addView. The listener is attached only afterwards, so this
					// first check sends no extra request.
					rg_grade_switch.check(radioButton.getId());
				}
			}
		}
		rg_grade_switch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				String grade = radioButton.getText().toString();

				// Only the labels 7年级, 8年级 and 9年级 switch gradenum and refetch. Any other grade
				// button leaves both unchanged.
				if ("7年级".equals(grade)) {
					gradenum = "7";
					send2web();
				} else if ("8年级".equals(grade)) {
					gradenum = "8";
					send2web();
				} else if ("9年级".equals(grade)) {
					gradenum = "9";
					send2web();
				}
			}
		});
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(context);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(context, MSpecifyTech.class);
		// The tapped position maps through num to a category id, and that id is 1-based into
		// textworlds. For example, id 3 sends et_pid "3" and the title textworlds[2].
		intent.putExtra("et_pid", "" + num[arg2]);
		intent.putExtra("et_title", textworlds[num[arg2] - 1]);

		if (Appl.getAppIns().getIsopen() == 1) {
			intent.putExtra("et_grade", gradenum);
		}
		startActivity(intent);
	}

	int[] num;
	private LayoutInflater inflater;

	public class ChooseCategoryAdapter extends BaseAdapter {
		private int[] categorys;

		public ChooseCategoryAdapter(int[] categorys) {
			this.categorys = categorys;
		}

		@Override
		public int getCount() {
			return categorys.length;
		}

		@Override
		public Object getItem(int position) {
			return categorys[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_category, null);
				holder = new ViewHolder(convertView, position);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int y = categorys[position];
			// The background colour depends on the id's range: 1–10, 11–20 and 21–32 each get
			// their own colour.
			if (y > 0 && y <= 10) {
				holder.tv.setBackgroundDrawable(getResources().getDrawable(R.color.red_dh));
			} else if (y > 10 && y <= 20) {
				holder.tv.setBackgroundDrawable(getResources().getDrawable(R.color.yellow_dh));
			} else if (y > 20 && y <= 32) {
				holder.tv.setBackgroundDrawable(getResources().getDrawable(R.color.blue_dl));
			}

			if (y > 0 && y <= 32) {
				// The icon is looked up by name, so id 5 needs a drawable called image_5.
				holder.image.setImageDrawable(getResources().getDrawable(
						ResourceUtil.getDrawableId(context, "image_" + y)));
			}
			// Ids are 1-based, so the label for id y is textworlds[y - 1].
			y = y - 1;
			if (y >= 0 && y < 32) {
				holder.tv.setText(textworlds[y]);
			}

			return convertView;
		}

		class ViewHolder {
			CheckBox cb;
			ImageView image;
			TextView tv;
			RelativeLayout rel;
			int pos;

			public ViewHolder(View view, int position) {
				pos = position;
				rel = (RelativeLayout) view.findViewById(R.id.rel_1);
				image = (ImageView) view.findViewById(R.id.image);
				cb = (CheckBox) view.findViewById(R.id.checkBox);
				tv = (TextView) view.findViewById(R.id.textWorld);
				view.setTag(this);
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog that send2web showed is hidden for every reply, before the JSON is
			// checked.
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			switch (msg.what) {
			case 0:
				CustomProgressDialogUtils.dismissDialog(context);
				if (CheckJsonDate.checkJson(context, strJson)) {
				} else {
					try {
						JSONObject jsonObject = new JSONObject(strJson);
						String val = "";
						// getJSONObject throws when school is missing, which lands in the catch
						// and shows the no-data text.
						JSONObject jsonObject1 = jsonObject.getJSONObject("school");
						// The category list for the current grade, for example "12,3,7". An empty
						// value shows the no-data text instead of the grid.
						val = jsonObject1.optString(gradenum);
						if (val != null && !val.equals("")) {
							tv_nodate.setVisibility(View.GONE);
							gridview.setVisibility(View.VISIBLE);
							String[] categorys = val.split(",");
							num = new int[categorys.length];
							for (int i = 0; i < categorys.length; i++) {
								num[i] = Integer.parseInt(categorys[i]);
							}

							// sort category ids ascending
							for (int i = 0; i < num.length; i++) {
								for (int j = i + 1; j < num.length; j++) {
									if (num[i] > num[j]) {
										int temp = num[i];
										num[i] = num[j];
										num[j] = temp;
									}
								}
							}
							// A new adapter for each reply replaces the previous grade's grid.
							ChooseCategoryAdapter adapter = new ChooseCategoryAdapter(num);
							gridview.setAdapter(adapter);
						} else {
							tv_nodate.setVisibility(View.VISIBLE);
							gridview.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						tv_nodate.setVisibility(View.VISIBLE);
						gridview.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};
}
