/*
 * Lists teachers, each row showing an avatar plus labelled company, name and title taken from JSON
 * objects. The backing array is the caller's own. addDate appends later pages to it in place and
 * redraws once per batch, so the caller's array grows as well.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//老师列表adapter
public class TeacherListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The caller's array, appended in place by addDate.
     */
    private JSONArray jsonArrayDate;


    public TeacherListAdapter(JSONArray jsonArrayDate, Context context, LayoutInflater inflater) {
        this.jsonArrayDate = jsonArrayDate;
        this.context = context;
        this.inflater = inflater;
    }


    /**
     * A null batch is ignored. Elements are appended in order, and any JSONException is printed
     * before moving on. notifyDataSetChanged runs once after the loop, even for an empty batch.
     */
    public void addDate(JSONArray date) {
        if (date != null) {
            for (int i = 0; i < date.length(); i++) {
                try {
                    jsonArrayDate.put(date.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            notifyDataSetChanged();

        }
    }


    @Override
    public int getCount() {
        return jsonArrayDate.length();
    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject obj;
        try {
            // If get throws a JSONException, the trace is printed and an empty object is returned,
            // so optString on it gives "".
            obj = (JSONObject) jsonArrayDate.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = new JSONObject();
        }
        return obj;
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_layout_teacher_list, null);
            // The ViewHolder constructor stores itself as the view tag, which the else branch
            // reads back when the row is recycled.
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the row straight from the array with optJSONObject rather than through getItem.
        JSONObject dateObj = jsonArrayDate.optJSONObject(position);
        String t_avatar = dateObj.optString("t_avatar");
        String t_company = dateObj.optString("t_company");
        String t_realname = dateObj.optString("t_realname");
        String t_title = dateObj.optString("t_title");
        // The labels mean company, name and title. A missing field leaves only the label, because
        // optString returns "".
        holder.tv_company.setText("单位:" + t_company);
        holder.tv_teacher_name.setText("姓名:" + t_realname);
        holder.tv_title.setText("职称:" + t_title);
        // The avatar URL is used both to load the image and as the RotateImageViewAware path.
        // image_default_head is shown if loading fails.
        UniversalImageLoadTool.disPlay(t_avatar, new RotateImageViewAware(holder.iv_icon, t_avatar), R.drawable.image_default_head);

        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_company;
        TextView tv_teacher_name;
        TextView tv_title;

        public ViewHolder(View convertView) {
            iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
            tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            convertView.setTag(this);
        }

    }

}
