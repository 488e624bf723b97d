package com.brivitro.object.viewutils;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.SupportPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单选列表弹窗，以及它常用的选项：北京各区县、预约人数、上下午。
 * 每个选项是一个 Map：key 为显示的文字，value 为提交给服务器的值（“全部”的 value 为空串）。
 */
public class PPWSingleSelect {
	/** 北京的区县：名称和行政区划代码 */
	private static final String[][] REGIONS = { { "东城区", "110101" }, { "西城区", "110102" },
			{ "朝阳区", "110105" }, { "丰台区", "110106" }, { "石景山区", "110107" }, { "海淀区", "110108" },
			{ "门头沟区", "110109" }, { "房山区", "110111" }, { "通州区", "110112" }, { "顺义区", "110113" },
			{ "昌平区", "110114" }, { "大兴区", "110115" }, { "怀柔区", "110116" }, { "平谷区", "110117" },
			{ "密云区", "110118" }, { "延庆区", "110119" } };
	/** 课程的预约情况 */
	private static final String[][] PEOPLE_SUM = { { "未预约", "1" }, { "已有预约", "2" }, { "已约满", "3" } };
	/** 上课时段 */
	private static final String[][] AM_PM = { { "上午", "1" }, { "下午", "2" } };

	/**
	 * Each instance keeps the popup, adapter and selection of its latest getAllPopupWindow call. A
	 * second call replaces all three.
	 */
	private SupportPopupWindow popupWindow;
	private DateAdapter dateAdapter;
	/**
	 * Null until notifDate is called. Then no row matches, so none is marked.
	 */
	private String et_region_value;// 已选项的显示文字

	private PPWSingleSelect() {
	}

	public static PPWSingleSelect getinstence() {
		return new PPWSingleSelect();
	}

	/**
	 * Builds option maps in the order of items. With hasAll, the "all" entry comes first with
	 * value "", so list positions are shifted by one from items. allText is read only when hasAll
	 * is true.
	 */
	private static List<Map<String, String>> options(boolean hasAll, String allText, String[][] items) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (hasAll) {
			list.add(option(allText, ""));
		}
		for (String[] item : items) {
			list.add(option(item[0], item[1]));
		}
		return list;
	}

	private static Map<String, String> option(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("value", value);
		return map;
	}

	/** 区县（不含“全部”），用来按代码找名称 */
	public static List<Map<String, String>> getRegionKey() {
		return options(false, null, REGIONS);
	}

	/** 区县，第一项“全部” */
	public static List<Map<String, String>> getRegion() {
		return options(true, "全部", REGIONS);
	}

	/** 区县代码对应的名称，找不到时为空串 */
	public static String getRegionValue(String code) {
		// Searches all 16 regions in order. A null code never matches, because equals is called on
		// the table's code.
		for (String[] region : REGIONS) {
			if (region[1].equals(code)) {
				return region[0];
			}
		}
		return "";
	}

	/** 科学/督查筛选用的区县；hasAll 为 true 时第一项“全部” */
	public static List<Map<String, String>> getRegionLimitSiense(boolean hasAll) {
		return options(hasAll, "全部", REGIONS);
	}

	/** 督查课程筛选用的区县；hasAll 为 true 时第一项“全部区域” */
	public static List<Map<String, String>> getRegionLimitSiense2(boolean hasAll) {
		return options(hasAll, "全部区域", REGIONS);
	}

	/** 预约人数筛选；hasAll 为 true 时第一项“全部” */
	public static List<Map<String, String>> getPeopleSum(boolean hasAll) {
		return options(hasAll, "全部", PEOPLE_SUM);
	}

	/** 上下午筛选；hasAll 为 true 时第一项“全部” */
	public static List<Map<String, String>> getAmPm(boolean hasAll) {
		return options(hasAll, "全部", AM_PM);
	}

	/**
	 * Valid only after getAllPopupWindow or getStudentPopupWindow, since popupWindow is null until
	 * then.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	/** 标出已选的一项（按显示文字） */
	public void notifDate(String et_region_value) {
		this.et_region_value = et_region_value;
		if (dateAdapter != null) {
			dateAdapter.notifyDataSetChanged();
		}
	}

	/** 社会大课堂（红色）的单选弹窗 */
	public SupportPopupWindow getStudentPopupWindow(LayoutInflater inflater, Do_Confirm_Do doConfirm,
			List<Map<String, String>> dateList) {
		return getAllPopupWindow(inflater, doConfirm, dateList, "1");
	}

	/**
	 * 单选弹窗：点一项即回调该项的 Map 并关闭。
	 *
	 * @param whichOne 1 社会大课堂（选中项红色），2 科学/督查（选中项蓝色）
	 */
	public SupportPopupWindow getAllPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm,
			List<Map<String, String>> dateList, String whichOne) {
		// The popup covers the whole screen and takes focus. A tap on the inflated layout outside
		// the list dismisses it.
		View view = inflater.inflate(R.layout.popup_search_do_main, null, true);
		popupWindow = new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A background drawable is set so that outside touches and the back key dismiss the popup
		// on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		ListView listView = (ListView) view.findViewById(R.id.lv_air);
		// Any whichOne other than "1" gets the blue colour.
		dateAdapter = new DateAdapter(inflater, dateList, "1".equals(whichOne) ? R.color.red_c4 : R.color.blue_1A);
		listView.setAdapter(dateAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Order: mark the row, report the option map itself, then dismiss.
				Map<String, String> item = dateAdapter.getItem(position);
				notifDate(item.get("key"));
				doConfirm.doConfirm(item);
				popupWindow.dismiss();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}

	/**
	 * An inner class, so every bind reads the outer et_region_value current at that moment.
	 */
	class DateAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, String>> date;
		private int selectedColorId;

		DateAdapter(LayoutInflater inflater, List<Map<String, String>> date, int selectedColorId) {
			this.inflater = inflater;
			this.date = date;
			this.selectedColorId = selectedColorId;
		}

		@Override
		public int getCount() {
			return date.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			return date.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Text colour and background are set on every bind, so a reused row
			// never keeps another row's highlight.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_popou_domain, parent, false);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			String key = getItem(position).get("key");
			tv_name.setText(key);
			// key must not be null here; et_region_value may be.
			boolean selected = key.equals(et_region_value);
			tv_name.setTextColor(inflater.getContext().getResources()
					.getColor(selected ? selectedColorId : R.color.black_22));
			convertView.setBackgroundColor(inflater.getContext().getResources()
					.getColor(selected ? R.color.gray_search_select : R.color.white));
			return convertView;
		}
	}
}
