/*
 * Turns two JSON inputs into rating rows. A roster array maps each a_id to its a_nickname, and a
 * score object keyed by the same ids gives each student's score. The constructor joins them once
 * into a list of small maps with id, score and name keys. getView then shows the name with a colon
 * and the score as a star rating the user cannot change.
 */
package com.brivitro.object.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivitro.object.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分详情
 */
public class ScoreAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private JSONArray jsonArray;

    private JSONObject as_student_scores;

    // 自定义封装对象
    private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

    public ScoreAdapter(LayoutInflater inflater, JSONArray jsonArray,
			JSONObject as_student_scores) {
		super();

		this.jsonArray = jsonArray;
		this.inflater = inflater;
		this.as_student_scores = as_student_scores;

		// A null roster is replaced by an empty array, so the loop below runs zero times and every
		// name is missing. The score object has no such guard and must not be null.
		if (jsonArray == null) {
			this.jsonArray = new JSONArray();
		}

		// 拼接数据
		JSONObject getObject = null;
		// When two roster entries share an a_id, the later nickname overwrites the earlier one.
		Map<String, String> name = new HashMap<String, String>();
		for (int i = 0; i < this.jsonArray.length(); i++) {
			try {
				getObject = (JSONObject) this.jsonArray.get(i);
				name.put(getObject.optString("a_id"),
						getObject.optString("a_nickname"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject scoreObject = as_student_scores;
		Iterator<String> keys = scoreObject.keys();
		// 采取遍历法解析
		while (keys.hasNext()) {
			Map<String, String> mapDate = new HashMap<String, String>();
			// 将id放入造的map
			String key = keys.next();
			mapDate.put("id", key);
			mapDate.put("score", scoreObject.optString(key));

			// Ids absent from the roster get a null name here.
			mapDate.put("name", name.get(key));

			list.add(mapDate);

		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_student_score, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		String s = (String) getItem(position).get("id");
		String score = (String) getItem(position).get("score");
		String name = (String) getItem(position).get("name") + ":";
		int temp = 0;
		// Scores that are not whole numbers fall back to zero stars. "4" gives 4, but "4.5" or an
		// empty string makes parseInt throw and leaves 0.
		try {
			temp = Integer.parseInt(score);
		} catch (Exception e) {

		}

		System.out.println("score=" + score);
		holder.rb_techer_star.setRating(temp);
		// Disabling the bar keeps users from changing the shown score.
		holder.rb_techer_star.setEnabled(false);
		holder.tv_student_name.setText(name);

		return convertView;
	}

	class ViewHolder {
		TextView tv_student_name;
		RatingBar rb_techer_star;

		public ViewHolder(View view) {
			tv_student_name = (TextView) view
					.findViewById(R.id.tv_student_name);
			rb_techer_star = (RatingBar) view.findViewById(R.id.rb_techer_star);
			view.setTag(this);

		}
	}

}
