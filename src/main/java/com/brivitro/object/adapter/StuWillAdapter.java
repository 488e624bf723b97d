/*
 * Shows a grid of students with checkboxes for picking participants. The selection lives in the
 * caller's studArr map, keyed by uk_id. A marker string built from that map decides which rows
 * show as checked. Each toggle updates the map, rebuilds the marker, and reports the new count to
 * UnitActivityDetail.hideButton. The constructor calls studArr.size() and hideButton, so it needs
 * a non-null map and activity.
 */
package com.brivitro.object.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.R;
import com.brivitro.object.activity.UnitActivityDetail;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生选择Adapter
 */
public class StuWillAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private JSONArray jsonArray;
    /**
     * Shared selection state keyed by uk_id. Entries are added and removed in place from the
     * checkbox listener.
     */
    private HashMap<String, JSONObject> studArr;
    UnitActivityDetail unitActivityDetail;

    public StuWillAdapter(JSONArray jsonArray, LayoutInflater inflater, UnitActivityDetail unitActivityDetail, HashMap<String, JSONObject> studArr) {
        this.jsonArray = jsonArray;
        this.studArr = studArr;
        this.unitActivityDetail = unitActivityDetail;

        this.inflater = inflater;
        // Builds the marker and reports the initial count before any row is bound.
        getTip();
        unitActivityDetail.hideButton(studArr.size());
    }

    @Override
    public int getCount() {

        if (jsonArray == null) {
            return 0;
        } else {
            LogUtils.e("length====", jsonArray.length() + "");
            return jsonArray.length();
        }
    }

    /**
     * Concatenated "a_id#<uk_id>#," markers for the current selection. It is an empty string when
     * nothing is selected.
     */
    String temp = "";

    /**
     * Example: if uk_ids 7 and 12 are selected, temp becomes "a_id#7#,a_id#12#,". The closing "#"
     * in each marker keeps a lookup for "a_id#1#" from matching inside "a_id#12#".
     */
    public void getTip() {
        temp = "";
        if (studArr != null && studArr.size() > 0) {
            StringBuffer stu_temp = new StringBuffer();
            for (String item : studArr.keySet()) {
                stu_temp.append("a_id#").append(studArr.get(item).optString("uk_id")).append("#,");
            }
            temp = stu_temp.toString();
        }
        LogUtils.e("temp####", temp);

    }

    @Override
    public JSONObject getItem(int position) {
        JSONObject obj;
        try {
            // If getJSONObject throws a JSONException, an empty object is returned instead, so
            // optString on it yields "" rather than failing.
            obj = jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_girdview_select_blue, null);
            holder = new ViewHolder(convertView, position, getItem(position));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Same marker format as getTip, checked against temp to restore this row's checked state.
        String url = "a_id#" + getItem(position).optString("uk_id") + "#";
        LogUtils.e("temp####", temp);
        LogUtils.e("urll####", url);
        LogUtils.e("value####", temp.contains(url) + "");
        // The old listener is detached first. Otherwise setting the restored state on a recycled
        // row would fire that listener and change studArr for the wrong student.
        holder.cb_stud_sign.setOnCheckedChangeListener(null);
        if (temp.contains(url)) {
            holder.cb_stud_sign.setChecked(true);
        } else {
            holder.cb_stud_sign.setChecked(false);
        }
        holder.tv_item_title.setText(getItem(position).optString("showname"));
        final ViewHolder[] view = {holder};
        // Tapping the photo toggles the checkbox, which then goes through the same listener as a
        // direct tap.
        holder.iv_item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view[0].cb_stud_sign.isChecked()) {
                    view[0].cb_stud_sign.setChecked(false);
                } else {
                    view[0].cb_stud_sign.setChecked(true);
                }
            }
        });

        // Captures this binding's student so the listener updates the row's current item, not the
        // one the view was first built for.
        Object[] obj = {getItem(position)};
        holder.cb_stud_sign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                JSONObject jsobjtemp = (JSONObject) obj[0];
                if (isChecked) {
                    studArr.put(jsobjtemp.optString("uk_id"), jsobjtemp);
                } else {
                    studArr.remove(jsobjtemp.optString("uk_id"));
                }
                // The marker is rebuilt after each change so rows bound later show the new state.
                // The count is then passed to hideButton.
                getTip();
                unitActivityDetail.hideButton(studArr.size());
            }
        });
        String photo = getItem(position).optString("photo");
        // The URL from MoreUtils.getUserPic is used both as the load address and as the path given
        // to RotateImageViewAware. image_default_head is shown if loading fails.
        UniversalImageLoadTool.disPlay(MoreUtils.getUserPic(photo), new RotateImageViewAware(holder.iv_item_img, MoreUtils.getUserPic(photo)), R.drawable.image_default_head);
        return convertView;
    }


    class ViewHolder {

        ImageView iv_item_img;
        TextView tv_item_title;
        CheckBox cb_stud_sign;

        public ViewHolder(View convertView, final int positon, JSONObject jsobj) {
            iv_item_img = (ImageView) convertView.findViewById(R.id.iv_item_img);
            tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
            cb_stud_sign = (CheckBox) convertView.findViewById(R.id.cb_stud_sign);
            // Stores itself as the row's tag so getView can find it when the row is recycled.
            convertView.setTag(this);
        }
    }
}
