/*
 * Renders each entry of a JSON array as one past-inspection card in a RecyclerView.
 * onCreateViewHolder inflates the card, RecyclerViewHolder looks up its twenty sections once, and
 * onBindViewHolder fills them from the JSON object at the same position. For each section,
 * setComment writes the comment into one TextView and a "label(score分)" heading into its partner.
 * The row count comes from the JSON array, but binding also indexes the model list, so the two
 * must stay aligned. Every row shows a header with the formatted sr_time and is tagged as the
 * first or a later row.
 */
package com.brivitro.object.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.base.StickyExampleModel;
import com.brivitro.object.utils.DateUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickyExampleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Source of the row count and of every value shown on a card; a null array yields an empty
     * list rather than a crash.
     */
    JSONArray jsonArrayDate;
    /**
     * Row tags written onto itemView in onBindViewHolder: FIRST_STICKY_VIEW for position 0 and
     * HAS_STICKY_VIEW for every later position.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;

    private Context context;
    /**
     * Indexed by adapter position during binding, so it must hold at least as many entries as
     * jsonArrayDate, or get throws IndexOutOfBoundsException.
     */
    private List<StickyExampleModel> stickyExampleModels;

    /**
     * Keeps the references it is given; later changes to the list or array reach the screen only
     * after the adapter is told its data changed.
     */
    public StickyExampleAdapter(Context context, List<StickyExampleModel> recyclerViewModels, JSONArray jsonArrayDate) {
        this.context = context;
        this.stickyExampleModels = recyclerViewModels;
        this.jsonArrayDate = jsonArrayDate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the card take its layout params from the
        // RecyclerView while leaving attachment to the RecyclerView; passing true would attach the
        // view twice.
        View view = LayoutInflater.from(context).inflate(R.layout.item_layout_past_inspection, parent, false);
        // viewType is ignored, so every row, including position 0, uses the same layout and holder
        // class.
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // onCreateViewHolder only ever builds RecyclerViewHolder, so this check always passes for
        // holders this adapter created.
        if (viewHolder instanceof RecyclerViewHolder) {
            RecyclerViewHolder holder = (RecyclerViewHolder) viewHolder;
            // Reads the model list at the same index as the JSON array, which is where the two
            // collections must line up.
            StickyExampleModel model = stickyExampleModels.get(position);
            // Built anew on each bind, keyed by each section's comment key in the JSON and mapping
            // to that section's container.
            Map<String, LinearLayout> tableLinearLayout = new HashMap<>();
            tableLinearLayout.put("sr_management_system_comment", holder.ll_guanlizhidu);
            tableLinearLayout.put("sr_safe_education_comment", holder.ll_anquanjiaoyu);
            tableLinearLayout.put("sr_guidance_logo_comment", holder.ll_yindaobiaoshi);
            tableLinearLayout.put("sr_security_logo_comment", holder.ll_anquanbiaoshi);
            tableLinearLayout.put("sr_exit_comment", holder.ll_anquantongdao);
            tableLinearLayout.put("sr_site_environment_comment", holder.ll_changdihuanjing);
            tableLinearLayout.put("sr_site_area_comment", holder.ll_changdimianji);
            tableLinearLayout.put("sr_site_ventilation_comment", holder.ll_changditongfeng);
            tableLinearLayout.put("sr_electrical_safety_comment", holder.ll_yongdiananquan);
            tableLinearLayout.put("sr_site_tables_comment", holder.ll_changdizhuoyi);
            tableLinearLayout.put("sr_display_device_comment", holder.ll_xianshishebei);
            tableLinearLayout.put("sr_fire_safety_comment", holder.ll_xiaofanganquan);
            tableLinearLayout.put("sr_activity_time_comment", holder.ll_huodongshijian);
            tableLinearLayout.put("sr_activity_safe_comment", holder.ll_huodonganquan);
            tableLinearLayout.put("sr_standardize_operation_comment", holder.ll_guifancaozuo);
            tableLinearLayout.put("sr_staffing_comment", holder.ll_renyuanpeizhi);
            tableLinearLayout.put("sr_activity_quality_comment", holder.ll_huodongzhiliang);
            tableLinearLayout.put("sr_activities_comment", holder.ll_huodongneirong);
            tableLinearLayout.put("sr_mission_list_comment", holder.ll_renwudan);
            tableLinearLayout.put("sr_brief_comment", holder.ll_pinyu);
            // optJSONObject returns null when the element at this index is missing or not an
            // object, and the optString calls below need a real JSONObject, so every array element
            // must be an object.
            JSONObject jsonObject = jsonArrayDate.optJSONObject(position);
            Iterator<Map.Entry<String, LinearLayout>> iterator = tableLinearLayout.entrySet().iterator();
            // HashMap iteration order is unspecified, which does no harm because every entry gets
            // the same treatment.
            while (iterator.hasNext()) {
                Map.Entry<String, LinearLayout> item = iterator.next();
                jsonObject.optString(item.getKey());
                // every section stays visible, whether or not it has a comment
                item.getValue().setVisibility(View.VISIBLE);
            }
            holder.tv_ins_time.setText(DateUtil.stampToTime(jsonObject.optString("sr_time")));
            // Each call pairs one section's comment and score keys with its comment TextView
            // (suffix 1) and its heading TextView (suffix 2). A missing key makes optString return
            // "", so an unscored section shows its label with (0分).
            setComment(jsonObject.optString("sr_management_system_comment"), holder.ll_guanlizhidu1, jsonObject.optString("sr_management_system_score"), holder.ll_guanlizhidu2, "管理制度");
            setComment(jsonObject.optString("sr_safe_education_comment"), holder.ll_anquanjiaoyu1, jsonObject.optString("sr_safe_education_score"), holder.ll_anquanjiaoyu2, "安全教育");
            setComment(jsonObject.optString("sr_guidance_logo_comment"), holder.ll_yindaobiaoshi1, jsonObject.optString("sr_guidance_logo_score"), holder.ll_yindaobiaoshi2, "引导标识");
            setComment(jsonObject.optString("sr_security_logo_comment"), holder.ll_anquanbiaoshi1, jsonObject.optString("sr_security_logo_score"), holder.ll_anquanbiaoshi2, "安全标识");
            setComment(jsonObject.optString("sr_exit_comment"), holder.ll_anquantongdao1, jsonObject.optString("sr_exit_score"), holder.ll_anquantongdao2, "安全通道");
            setComment(jsonObject.optString("sr_site_environment_comment"), holder.ll_changdihuanjing1, jsonObject.optString("sr_site_environment_score"), holder.ll_changdihuanjing2, "场地环境");
            setComment(jsonObject.optString("sr_site_area_comment"), holder.ll_changdimianji1, jsonObject.optString("sr_site_area_score"), holder.ll_changdimianji2, "场地面积");
            setComment(jsonObject.optString("sr_site_ventilation_comment"), holder.ll_changditongfeng1, jsonObject.optString("sr_site_ventilation_score"), holder.ll_changditongfeng2, "场地通风");
            setComment(jsonObject.optString("sr_electrical_safety_comment"), holder.ll_yongdiananquan1, jsonObject.optString("sr_electrical_safety_score"), holder.ll_yongdiananquan2, "用电安全");
            setComment(jsonObject.optString("sr_site_tables_comment"), holder.ll_changdizhuoyi1, jsonObject.optString("sr_site_tables_score"), holder.ll_changdizhuoyi2, "场地桌椅");
            setComment(jsonObject.optString("sr_display_device_comment"), holder.ll_xianshishebei1, jsonObject.optString("sr_display_device_score"), holder.ll_xianshishebei2, "显示设备");
            setComment(jsonObject.optString("sr_fire_safety_comment"), holder.ll_xiaofanganquan1, jsonObject.optString("sr_fire_safety_score"), holder.ll_xiaofanganquan2, "消防安全");
            setComment(jsonObject.optString("sr_activity_time_comment"), holder.ll_huodongshijian1, jsonObject.optString("sr_activity_time_score"), holder.ll_huodongshijian2, "活动时间");
            setComment(jsonObject.optString("sr_activity_safe_comment"), holder.ll_huodonganquan1, jsonObject.optString("sr_activity_safe_score"), holder.ll_huodonganquan2, "活动安全");
            setComment(jsonObject.optString("sr_standardize_operation_comment"), holder.ll_guifancaozuo1, jsonObject.optString("sr_standardize_operation_score"), holder.ll_guifancaozuo2, "规范操作");
            setComment(jsonObject.optString("sr_staffing_comment"), holder.ll_renyuanpeizhi1, jsonObject.optString("sr_staffing_score"), holder.ll_renyuanpeizhi2, "人员配置");
            setComment(jsonObject.optString("sr_activity_quality_comment"), holder.ll_huodongzhiliang1, jsonObject.optString("sr_activity_quality_score"), holder.ll_huodongzhiliang2, "活动质量");
            setComment(jsonObject.optString("sr_activities_comment"), holder.ll_huodongneirong1, jsonObject.optString("sr_activities_score"), holder.ll_huodongneirong2, "活动内容");
            setComment(jsonObject.optString("sr_mission_list_comment"), holder.ll_renwudan1, jsonObject.optString("sr_mission_list_score"), holder.ll_renwudan2, "任务单填写");
            // The score argument repeats the comment key, but setComment never uses score for this
            // label, so ll_pinyu2 keeps whatever text the layout gives it.
            setComment(jsonObject.optString("sr_brief_comment"), holder.ll_pinyu1, jsonObject.optString("sr_brief_comment"), holder.ll_pinyu2, "简要评语");
            // Both branches show the header with the same formatted time; they differ only in the
            // tag they leave on itemView.
            if (position == 0) {
                holder. tvStickyHeader.setVisibility(View.VISIBLE);
                holder. tvStickyHeader.setText(DateUtil.stampToTime(jsonObject.optString("sr_time")));
                holder.itemView.setTag(FIRST_STICKY_VIEW);
            } else {
                holder.  tvStickyHeader.setVisibility(View.VISIBLE);
                holder. tvStickyHeader.setText(DateUtil.stampToTime(jsonObject.optString("sr_time")));
                holder.itemView.setTag(HAS_STICKY_VIEW);
            }
            // The formatted time is also stored as the row's content description, so it can be
            // read from the row view without the JSON data.
            holder.itemView.setContentDescription(DateUtil.stampToTime(jsonObject.optString("sr_time")));
        }
    }

    @Override
    public int getItemCount() {
        // Counts rows from the JSON array, not from stickyExampleModels, so a null array means
        // onBindViewHolder is never called.
        return jsonArrayDate == null ? 0 : jsonArrayDate.length();
    }

    /**
     * Caches every lookup once per inflated card so binding does not repeat findViewById. Fields
     * ending in 1 receive comment text, and fields ending in 2 receive the label and score
     * heading.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tvStickyHeader;
        LinearLayout ll_guanlizhidu;
        LinearLayout ll_anquanjiaoyu;
        LinearLayout ll_yindaobiaoshi;
        LinearLayout ll_anquanbiaoshi;
        LinearLayout ll_anquantongdao;
        LinearLayout ll_changdihuanjing;
        LinearLayout ll_changdimianji;
        LinearLayout ll_changditongfeng;
        LinearLayout ll_yongdiananquan;
        LinearLayout ll_changdizhuoyi;
        LinearLayout ll_xianshishebei;
        LinearLayout ll_xiaofanganquan;
        LinearLayout ll_huodongshijian;
        LinearLayout ll_huodonganquan;
        LinearLayout ll_guifancaozuo;
        LinearLayout ll_renyuanpeizhi;
        LinearLayout ll_huodongzhiliang;
        LinearLayout ll_huodongneirong;
        LinearLayout ll_renwudan;
        LinearLayout ll_pinyu;
        TextView ll_guanlizhidu1;
        TextView ll_guanlizhidu2;
        TextView ll_anquanjiaoyu1;
        TextView ll_anquanjiaoyu2;
        TextView ll_yindaobiaoshi1;
        TextView ll_yindaobiaoshi2;
        TextView ll_anquanbiaoshi1;
        TextView ll_anquanbiaoshi2;
        TextView ll_anquantongdao1;
        TextView ll_anquantongdao2;
        TextView ll_changdihuanjing1;
        TextView ll_changdihuanjing2;
        TextView ll_changdimianji1;
        TextView ll_changdimianji2;
        TextView ll_changditongfeng1;
        TextView ll_changditongfeng2;
        TextView ll_yongdiananquan1;
        TextView ll_yongdiananquan2;
        TextView ll_changdizhuoyi1;
        TextView ll_changdizhuoyi2;
        TextView ll_xianshishebei1;
        TextView ll_xianshishebei2;
        TextView ll_xiaofanganquan1;
        TextView ll_xiaofanganquan2;
        TextView ll_huodongshijian1;
        TextView ll_huodongshijian2;
        TextView ll_huodonganquan1;
        TextView ll_huodonganquan2;
        TextView ll_guifancaozuo1;
        TextView ll_guifancaozuo2;
        TextView ll_renyuanpeizhi1;
        TextView ll_renyuanpeizhi2;
        TextView ll_huodongzhiliang1;
        TextView ll_huodongzhiliang2;
        TextView ll_huodongneirong1;
        TextView ll_huodongneirong2;
        TextView ll_renwudan1;
        TextView ll_renwudan2;
        TextView ll_pinyu1;
        TextView ll_pinyu2;
        TextView tv_ins_time;
        public RecyclerViewHolder(View view) {
            super(view);
            // Each cast assumes the widget type declared in item_layout_past_inspection; a
            // mismatched type throws ClassCastException when the holder is created, not when it is
            // bound.
            tvStickyHeader = (TextView) view.findViewById(R.id.tv_sticky_header_view);
            tv_ins_time = (TextView) view.findViewById(R.id.tv_ins_time);
            ll_guanlizhidu = (LinearLayout) view.findViewById(R.id.ll_guanlizhidu);
            ll_guanlizhidu1 = (TextView)view.findViewById(R.id.ll_guanlizhidu1);
            ll_guanlizhidu2 = (TextView)view.findViewById(R.id.ll_guanlizhidu2);
            ll_anquanjiaoyu = (LinearLayout) view.findViewById(R.id.ll_anquanjiaoyu);
            ll_anquanjiaoyu1 = (TextView)view.findViewById(R.id.ll_anquanjiaoyu1);
            ll_anquanjiaoyu2 = (TextView)view.findViewById(R.id.ll_anquanjiaoyu2);
            ll_yindaobiaoshi = (LinearLayout) view.findViewById(R.id.ll_yindaobiaoshi);
            ll_yindaobiaoshi1 = (TextView)view.findViewById(R.id.ll_yindaobiaoshi1);
            ll_yindaobiaoshi2 = (TextView)view.findViewById(R.id.ll_yindaobiaoshi2);
            ll_anquanbiaoshi = (LinearLayout) view.findViewById(R.id.ll_anquanbiaoshi);
            ll_anquanbiaoshi1 = (TextView)view.findViewById(R.id.ll_anquanbiaoshi1);
            ll_anquanbiaoshi2 = (TextView)view.findViewById(R.id.ll_anquanbiaoshi2);
            ll_anquantongdao = (LinearLayout) view.findViewById(R.id.ll_anquantongdao);
            ll_anquantongdao1 = (TextView)view.findViewById(R.id.ll_anquantongdao1);
            ll_anquantongdao2 = (TextView)view.findViewById(R.id.ll_anquantongdao2);
            ll_changdihuanjing = (LinearLayout) view.findViewById(R.id.ll_changdihuanjing);
            ll_changdihuanjing1 = (TextView)view.findViewById(R.id.ll_changdihuanjing1);
            ll_changdihuanjing2 = (TextView)view.findViewById(R.id.ll_changdihuanjing2);
            ll_changdimianji = (LinearLayout) view.findViewById(R.id.ll_changdimianji);
            ll_changdimianji1 = (TextView)view.findViewById(R.id.ll_changdimianji1);
            ll_changdimianji2 = (TextView)view.findViewById(R.id.ll_changdimianji2);
            ll_changditongfeng = (LinearLayout) view.findViewById(R.id.ll_changditongfeng);
            ll_changditongfeng1 = (TextView)view.findViewById(R.id.ll_changditongfeng1);
            ll_changditongfeng2 = (TextView)view.findViewById(R.id.ll_changditongfeng2);
            ll_yongdiananquan = (LinearLayout) view.findViewById(R.id.ll_yongdiananquan);
            ll_yongdiananquan1 = (TextView)view.findViewById(R.id.ll_yongdiananquan1);
            ll_yongdiananquan2 = (TextView)view.findViewById(R.id.ll_yongdiananquan2);
            ll_changdizhuoyi = (LinearLayout) view.findViewById(R.id.ll_changdizhuoyi);
            ll_changdizhuoyi1 = (TextView)view.findViewById(R.id.ll_changdizhuoyi1);
            ll_changdizhuoyi2 = (TextView)view.findViewById(R.id.ll_changdizhuoyi2);
            ll_xianshishebei = (LinearLayout) view.findViewById(R.id.ll_xianshishebei);
            ll_xianshishebei1 = (TextView)view.findViewById(R.id.ll_xianshishebei1);
            ll_xianshishebei2 = (TextView)view.findViewById(R.id.ll_xianshishebei2);
            ll_xiaofanganquan = (LinearLayout) view.findViewById(R.id.ll_xiaofanganquan);
            ll_xiaofanganquan1 = (TextView)view.findViewById(R.id.ll_xiaofanganquan1);
            ll_xiaofanganquan2 = (TextView)view.findViewById(R.id.ll_xiaofanganquan2);
            ll_huodongshijian = (LinearLayout) view.findViewById(R.id.ll_huodongshijian);
            ll_huodongshijian1 = (TextView)view.findViewById(R.id.ll_huodongshijian1);
            ll_huodongshijian2 = (TextView)view.findViewById(R.id.ll_huodongshijian2);
            ll_huodonganquan = (LinearLayout) view.findViewById(R.id.ll_huodonganquan);
            ll_huodonganquan1 = (TextView)view.findViewById(R.id.ll_huodonganquan1);
            ll_huodonganquan2 = (TextView)view.findViewById(R.id.ll_huodonganquan2);
            ll_guifancaozuo = (LinearLayout) view.findViewById(R.id.ll_guifancaozuo);
            ll_guifancaozuo1 = (TextView)view.findViewById(R.id.ll_guifancaozuo1);
            ll_guifancaozuo2 = (TextView)view.findViewById(R.id.ll_guifancaozuo2);
            ll_renyuanpeizhi = (LinearLayout) view.findViewById(R.id.ll_renyuanpeizhi);
            ll_renyuanpeizhi1 = (TextView)view.findViewById(R.id.ll_renyuanpeizhi1);
            ll_renyuanpeizhi2 = (TextView)view.findViewById(R.id.ll_renyuanpeizhi2);
            ll_huodongzhiliang = (LinearLayout) view.findViewById(R.id.ll_huodongzhiliang);
            ll_huodongzhiliang1 = (TextView)view.findViewById(R.id.ll_huodongzhiliang1);
            ll_huodongzhiliang2 = (TextView)view.findViewById(R.id.ll_huodongzhiliang2);
            ll_huodongneirong = (LinearLayout) view.findViewById(R.id.ll_huodongneirong);
            ll_huodongneirong1 = (TextView)view.findViewById(R.id.ll_huodongneirong1);
            ll_huodongneirong2 = (TextView)view.findViewById(R.id.ll_huodongneirong2);
            ll_renwudan = (LinearLayout) view.findViewById(R.id.ll_renwudan);
            ll_renwudan1 = (TextView)view.findViewById(R.id.ll_renwudan1);
            ll_renwudan2 = (TextView)view.findViewById(R.id.ll_renwudan2);
            // The layout ids for this section are spelled ll_pingyu while the fields are ll_pinyu,
            // so renaming must follow the ids in the layout, not the field names.
            ll_pinyu = (LinearLayout) view.findViewById(R.id.ll_pingyu);
            ll_pinyu1 = (TextView)view.findViewById(R.id.ll_pingyu1);
            ll_pinyu2 = (TextView)view.findViewById(R.id.ll_pingyu2);
        }
    }

    /**
     * Fills one section: pingyu goes into textView, and for every label except the brief-comment
     * one, textScore gets the label followed by the score in parentheses.
     */
    public void setComment(String pingyu, TextView textView, String score, TextView textScore, String table) {
        // The else branch writes "" explicitly so a recycled holder does not keep the previous
        // row's comment; TextUtils.isEmpty treats both null and "" as empty.
        if (!TextUtils.isEmpty(pingyu)) {
            textView.setText(pingyu);
        } else {
            textView.setText("");
        }
        // equals is called on table, so table must not be null; the brief-comment label skips the
        // heading entirely and leaves textScore untouched.
        if (!table.equals("简要评语")) {
            // For example, the label 安全教育 with score "8" gives 安全教育(8分).
            textScore.setText(table + "(" + score + "分)");
            // An empty score would first render as label(分), so the heading is overwritten with 0
            // to give, for example, 安全教育(0分).
            if (TextUtils.isEmpty(score)) {
                textScore.setText(table + "(0分)");
            }
        }

    }
}
