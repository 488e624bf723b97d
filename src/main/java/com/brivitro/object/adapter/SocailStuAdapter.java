/*
 * Lists students from a JSONArray sorted by a_nickname in a grid of cells that only display. Each
 * cell shows the real name, an avatar loaded by a_id, and a passed mark when od_complete_status is
 * "6". A progress dialog with id "1" is shown when a non-empty list is set or the data changes,
 * and it is dismissed when the last position is bound. Tapping a cell's id_nomail area hands that
 * cell's JSON object to a Do_Confirm_Do callback.
 */
package com.brivitro.object.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitro.localphotodemo.imageaware.RotateImageViewAware;
import com.brivitro.localphotodemo.util.UniversalImageLoadTool;
import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.object.utils.LogUtils;
import com.brivitro.object.utils.MoreUtilsC;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocailStuAdapter extends BaseAdapter {

    LayoutInflater inflater;
    JSONArray jsonArray;
    Activity context;
    Do_Confirm_Do confirm_Do;

    public SocailStuAdapter(Activity context, Do_Confirm_Do confirm_Do,
                            JSONArray jsonArray) {
        this.jsonArray = sortJson(jsonArray);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.confirm_Do = confirm_Do;
        // Checks the argument. sortJson already returns a new empty array for null or empty input.
        if (jsonArray == null) {
            this.jsonArray = new JSONArray();
        }
        // The dialog is opened only when there is data, since the dismiss call in getView runs
        // only while rows are bound.
        if (jsonArray != null && jsonArray.length() > 0) {
            CustomProgressDialogUtils.showDialog(context, "1");
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Shows the dialog before the redraw; binding the last row in getView closes it.
        if (jsonArray != null && jsonArray.length() > 0) {
            CustomProgressDialogUtils.showDialog(context, "1");
        }
        super.notifyDataSetChanged();
    }

    //本地排序
    public JSONArray sortJson(JSONArray jsonArray) {
        JSONArray nomalArray = new JSONArray();
        // Null or empty input skips the sort and returns a new empty array.
        if (jsonArray != null && jsonArray.length() > 0) {
            nomalArray = CheckJsonDate.sortJsonArrayByDate(jsonArray, "a_nickname");
        }
        return nomalArray;
    }

    @Override
    public int getCount() {
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            // A position equal to the length, or a JSON error, yields an empty object.
            if (position != jsonArray.length()) {
                return jsonArray.getJSONObject(position);
            }

        } catch (JSONException e) {

        }
        return new JSONObject();

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_girdview_select, null);
            holder = new ViewHolder(convertView, position, getItem(position));
        } else {
            // A new holder is built even for a recycled view, so the click listener is bound again
            // with the object at the current position.
            holder = new ViewHolder(convertView, position, getItem(position));
        }

        if (position != jsonArray.length()) {
            // 学生姓名
            holder.tv_item_title.setText(getItem(position).optString(
                    "a_realname"));
            String url = getItem(position).optString("a_id");
            // 得到学生的id
            LogUtils.i("image_head_path", url);
            // 设置图片
            UniversalImageLoadTool.disPlayMarix(MoreUtilsC.getAvatar(url), new RotateImageViewAware(holder.iv_item_img, MoreUtilsC.getAvatar(url)),
                    R.drawable.image_default_head);
            // 隐藏选择框
            holder.cb_stud_sign.setVisibility(View.GONE);

            String od_complete_status = getItem(position).optString(
                    "od_complete_status");

            // 根据完成状态显示批改标记
            if (od_complete_status != null && "6".equals(od_complete_status)) {
                holder.image_is_passed.setVisibility(View.VISIBLE);
            } else {
                holder.image_is_passed.setVisibility(View.GONE);
            }
        }
        // 如果到了最后一项
        if (position == getCount() - 1) {
            CustomProgressDialogUtils.dismissDialog(context, "1");
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_item_title;
        ImageView iv_item_img;
        CheckBox cb_stud_sign;
        ImageView iv_delete;
        ImageView image_is_passed;
        LinearLayout id_nomail;

        public ViewHolder(View view, int position, final JSONObject jsonObject) {

            iv_item_img = (ImageView) view.findViewById(R.id.iv_item_img);
            image_is_passed = (ImageView) view
                    .findViewById(R.id.image_is_passed);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
            cb_stud_sign = (CheckBox) view.findViewById(R.id.cb_stud_sign);
            id_nomail = (LinearLayout) view.findViewById(R.id.id_nomail);
            id_nomail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (confirm_Do != null) {
                        // The object is captured when the holder is built, which happens on every
                        // bind.
                        confirm_Do.doConfirm(jsonObject);
                    }
                    LogUtils.d("SocailStuAdapter", "查看学生");
                }
            });
            view.setTag(this);
        }
    }

}
