/*
 * Lists each scored student as a name plus a read-only star rating. The constructor joins two JSON
 * sources once. The student array supplies an a_id-to-nickname map, and each key of the score
 * object becomes one row holding its id, score and looked-up name. getView then converts the score
 * string to whole stars.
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

public class StuScoreAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Filled once in the constructor. Each row map holds the keys "id", "score" and "name".
     */
    private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private JSONObject as_student_scores;
    private JSONArray jsonArray;


    public StuScoreAdapter(LayoutInflater inflater, JSONArray jsonArray, JSONObject as_student_scores) {
        this.jsonArray = jsonArray;
        this.inflater = inflater;
        this.as_student_scores = as_student_scores;
        // A null array is treated as empty. The name map then stays empty, so every row's "name"
        // is null.
        if (jsonArray == null) {
            this.jsonArray = new JSONArray();
        }
        Map<String, String> a_nickname = new HashMap<String, String>();
        for (int i = 0; i < this.jsonArray.length(); i++) {
            JSONObject data;
            try {
                // When two students share an a_id, the later nickname replaces the earlier one. If
                // get throws a JSONException, the stack trace is printed and that element is
                // skipped.
                data = (JSONObject) this.jsonArray.get(i);
                a_nickname.put(data.optString("a_id"), data.optString("a_nickname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Rows follow the score object's key order, not the order of the student array. An id with
        // no matching student gets a null name.
        Iterator<String> iterator = as_student_scores.keys();
        while (iterator.hasNext()) {
            Map<String, String> mapDate = new HashMap<String, String>();
            String id = iterator.next();
            mapDate.put("id", id);
            mapDate.put("score", as_student_scores.optString(id));
            mapDate.put("name", a_nickname.get(id));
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
        String id = getItem(position).get("id");
        String score = getItem(position).get("score");
        // String concatenation turns a null name into the text "null:".
        String name = getItem(position).get("name") + ":";
        // Stays 0 if the score cannot be parsed. For example, "4" gives 4 stars, while "4.5" or an
        // empty score gives 0.
        int scoreInt = 0;
        try {
            scoreInt = Integer.parseInt(score);
        } catch (Exception e) {

        }
        System.out.println("score=" + score);
        holder.rb_techer_star.setRating(scoreInt);
        // Disabled so the stars only display the score and cannot be changed by touch.
        holder.rb_techer_star.setEnabled(false);
        holder.tv_student_name.setText(name);

        return convertView;
    }

    class ViewHolder {
        TextView tv_student_name;
        RatingBar rb_techer_star;

        public ViewHolder(View convertView) {
            tv_student_name = (TextView) convertView.findViewById(R.id.tv_student_name);
            rb_techer_star = (RatingBar) convertView.findViewById(R.id.rb_techer_star);
            convertView.setTag(this);
        }
    }
}
