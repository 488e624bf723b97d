package com.brivitro.object.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivitro.object.AppManager;
import com.brivitro.object.Appl;
import com.brivitro.object.BaseActivity;
import com.brivitro.object.R;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.thread.RequestThread;
import com.brivitro.object.utils.HtmlUtil;
import com.brivitro.object.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择订单主题（CreateActivty、StuCreateActivty 打开）。
 * 左边是学校开设的分类（ExamineType.lists，et_pid=0 的 school；开启年级时按年级取），
 * 右边是所点分类下的主题（ExamineType.lists，et_pid=分类 的 list）。
 * 点一个主题即带回：theam_id(et_id)、theam_content(et_title)、open(分类，即 et_pid)、grade(年级)、
 * addingFatherId(所在分类，下次打开先显示它)、editId(所选主题)。
 */
public class SelectTheam extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Both requests call ExamineType.lists, so these message codes are what tell the two replies
	 * apart.
	 */
	private static final int REQUEST_CATEGORY = 0;
	private static final int REQUEST_THEAM = 1;

	private TextView tv_backfather;
	private TextView tv_nodate;
	private RadioGroup rg_theam_grade;
	private ListView lv_theam_category;
	private ListView lv_theam;

	private String[] textworlds;
	private List<Integer> categorys = new ArrayList<Integer>();
	private JSONArray theams = new JSONArray();
	private String theam_id;
	private String open;
	private String addingFatherId;
	private String grade;// 年级
	private String showingCategory = "";// 正在显示主题的分类
	private boolean isOpenGrade;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the check so the dialog also closes on failed replies.
			CustomProgressDialogUtils.dismissDialog(context);
			String strJson = (String) msg.obj;
			LogUtils.i(tag, strJson);
			if (CheckJsonDate.checkJson(context, strJson)) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(strJson);
				switch (msg.what) {
				case REQUEST_CATEGORY:
					String school;
					// With grades on, "school" is an object keyed by grade; with grades off it is
					// the number list itself. A grade missing from the object gives "", so no
					// categories are shown.
					if (isOpenGrade) {
						JSONObject gradeSchool = jsonObject.optJSONObject("school");
						school = gradeSchool == null ? "" : gradeSchool.optString(grade);
					} else {
						school = jsonObject.optString("school");
					}
					showCategorys(school);
					break;
				case REQUEST_THEAM:
					theams = CheckJsonDate.getJsonArrary(jsonObject.optJSONObject("list"));
					showTheams();
					break;
				}
			} catch (JSONException e) {
				LogUtils.e(tag, "主题列表异常..");
			}
		}
	};

	@Override
	protected void findViews() {
		setContentView(R.layout.lay_select_theam);
		tv_backfather = (TextView) findViewById(R.id.tv_backfather);
		tv_nodate = (TextView) findViewById(R.id.tv_nodate);
		rg_theam_grade = (RadioGroup) findViewById(R.id.rg_theam_grade);
		lv_theam_category = (ListView) findViewById(R.id.lv_theam_category);
		lv_theam = (ListView) findViewById(R.id.lv_theam);
		lv_theam_category.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_theam.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	protected void init() {
		textworlds = getResources().getStringArray(R.array.et_examine);
		Intent intent = getIntent();
		theam_id = intent.getStringExtra("theam_id");
		open = intent.getStringExtra("open");
		addingFatherId = intent.getStringExtra("addingFatherId");
		grade = intent.getStringExtra("grade");
		isOpenGrade = Appl.getAppIns().getIsopen() == 1;

		if ("student".equals(intent.getStringExtra("type"))) {
			// 学生按自己的年级
			grade = Appl.getAppIns().getC_grade();
		} else if (isOpenGrade) {
			showGrades();
		}
		send2webCategory();
	}

	/**
	 * 开启年级时，老师可切换年级（年级不同，学校开设的分类不同）
	 */
	private void showGrades() {
		String grade_list = Appl.getAppIns().getGrade_list();
		if (TextUtils.isEmpty(grade_list)) {
			return;
		}
		String[] grades = grade_list.split(",");
		// A grade not in the list, null included, falls back to the first grade.
		if (!Arrays.asList(grades).contains(grade)) {
			grade = grades[0];
		}
		for (String g : grades) {
			RadioButton radioButton = new RadioButton(this);
			radioButton.setText(g + "年级");
			radioButton.setTag(g);
			rg_theam_grade.addView(radioButton, new RadioGroup.LayoutParams(0,
					RadioGroup.LayoutParams.WRAP_CONTENT, 1));
			if (g.equals(grade)) {
				// addView has to come first: RadioGroup gives a button without an id its own id
				// when it is added, so getId() is valid here.
				rg_theam_grade.check(radioButton.getId());
			}
		}
		// The listener is attached only after the first check, so pre-selecting a grade does not
		// send a request. init sends the first category request itself.
		rg_theam_grade.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				grade = (String) group.findViewById(checkedId).getTag();
				send2webCategory();
			}
		});
	}

	/**
	 * 学校开设的分类
	 */
	private void send2webCategory() {
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[et_pid]", 0);
		if (isOpenGrade) {
			partmers.put("args[is_show_grade_classify]", "1");
		}
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(handler, "ExamineType.lists", REQUEST_CATEGORY, partmers);
	}

	/**
	 * 分类下的主题
	 */
	private void send2webTheam(String et_pid) {
		// Recorded at request time; a picked topic returns this category as both open and
		// addingFatherId.
		showingCategory = et_pid;
		Map<String, Object> partmers = new HashMap<String, Object>();
		partmers.put("args[a_id]", Appl.getAppIns().getAuth_id());
		partmers.put("args[a_sort]", Appl.getAppIns().getA_sort());
		partmers.put("args[et_pid]", et_pid);
		CustomProgressDialogUtils.showDialog(context);
		new RequestThread(handler, "ExamineType.lists", REQUEST_THEAM, partmers);
	}

	/**
	 * school 为 "1,3,5" 这样的分类号，按号排好后显示分类名，并打开上次的分类
	 */
	private void showCategorys(String school) {
		categorys.clear();
		if (!TextUtils.isEmpty(school)) {
			for (String s : school.split(",")) {
				// 没有分类时服务器给 "null"
				if (s.length() > 0 && TextUtils.isDigitsOnly(s)) {
					int num = Integer.parseInt(s);
					// Numbers are 1-based indexes into textworlds, and anything outside
					// 1..textworlds.length is dropped. Example: "5,1,3" sorts to 1,3,5 and shows
					// textworlds[0], [2] and [4].
					if (num > 0 && num <= textworlds.length) {
						categorys.add(num);
					}
				}
			}
		}
		Collections.sort(categorys);
		List<String> names = new ArrayList<String>();
		for (int num : categorys) {
			names.add(textworlds[num - 1]);
		}
		lv_theam_category.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, names));
		// Clear the old topics so a previous category's list never stays beside the new
		// categories.
		theams = new JSONArray();
		showTheams();
		if (categorys.isEmpty()) {
			tv_nodate.setVisibility(View.VISIBLE);
			return;
		}
		// Start on addingFatherId, then open, then the first category.
		int index = indexOfCategory(addingFatherId);
		if (index < 0) {
			index = indexOfCategory(open);
		}
		if (index < 0) {
			index = 0;
		}
		lv_theam_category.setItemChecked(index, true);
		send2webTheam("" + categorys.get(index));
	}

	private int indexOfCategory(String et_pid) {
		for (int i = 0; i < categorys.size(); i++) {
			if (("" + categorys.get(i)).equals(et_pid)) {
				return i;
			}
		}
		return -1;
	}

	private void showTheams() {
		List<String> titles = new ArrayList<String>();
		int checked = -1;
		for (int i = 0; i < theams.length(); i++) {
			JSONObject item = theams.optJSONObject(i);
			titles.add(HtmlUtil.getTextFromHtml(item.optString("et_title")));
			// Re-marks the topic chosen last time, matched by et_id.
			if (item.optString("et_id").equals(theam_id)) {
				checked = i;
			}
		}
		lv_theam.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, titles));
		if (checked >= 0) {
			lv_theam.setItemChecked(checked, true);
		}
		tv_nodate.setVisibility(titles.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void setListeners() {
		tv_backfather.setOnClickListener(this);
		lv_theam_category.setOnItemClickListener(this);
		lv_theam.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == lv_theam_category) {
			send2webTheam("" + categorys.get(position));
			return;
		}
		JSONObject item = theams.optJSONObject(position);
		Intent data = new Intent();
		data.putExtra("theam_id", item.optString("et_id"));
		// The raw et_title is returned, while the list shows it through HtmlUtil.getTextFromHtml.
		data.putExtra("theam_content", item.optString("et_title"));
		data.putExtra("open", showingCategory);
		data.putExtra("grade", grade);
		data.putExtra("addingFatherId", showingCategory);
		data.putExtra("editId", item.optString("et_id"));
		setResult(RESULT_OK, data);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.tv_backfather:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}
}
