/*
 * Sorts a list of row maps in place: rows are ordered by their "order" value, and rows with the
 * same order are ordered by et_pid inside their "ac_detail" JSON object.
 */
package com.brivitro.tech.fragment;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StuSortUtils {
	/**
	 * Compares "order" as text, not as numbers, so "10" comes before "9"; every map must have a
	 * non-null "order".
	 */
	private static Comparator<Map<String, Object>> compareOderDASC = new Comparator<Map<String, Object>>() {
		@Override
		public int compare(Map<String, Object> o1, Map<String, Object> o2) {
			String order_o1 = o1.get("order").toString();
			String order_o2 = o2.get("order").toString();
			return order_o1.compareTo(order_o2);
		}
	};
	// ac_detail里面的字段et_pid
	private static Comparator<Map<String, Object>> comparePidDESC = new Comparator<Map<String, Object>>() {
		@Override
		public int compare(Map<String, Object> o1, Map<String, Object> o2) {
			JSONObject ac_detail_o1 = (JSONObject) o1.get("ac_detail");
			JSONObject ac_detail_o2 = (JSONObject) o2.get("ac_detail");
			String et_pid_o1 = ac_detail_o1.optString("et_pid");
			String et_pid_o2 = ac_detail_o2.optString("et_pid");
			// A row with an empty et_pid sorts before one that has a value; two empty values count
			// as equal.
			if (TextUtils.isEmpty(et_pid_o1) || TextUtils.isEmpty(et_pid_o2))
				return TextUtils.isEmpty(et_pid_o1) ? (TextUtils.isEmpty(et_pid_o2) ? 0 : -1) : 1;
			// Non-empty et_pid values are compared as integers, lowest first.
			return Integer.parseInt(et_pid_o1) > Integer
					.parseInt(et_pid_o2) ? 1 : (Integer.parseInt(et_pid_o1) < Integer
					.parseInt(et_pid_o2) ? -1 : 0);
		}
	};

	/**
	 * 按照查询添加排序--》由于有序号的排序--》序号相同时按照 物品的et_pid升序排列
	 */
	public static void sort(List<Map<String, Object>> list) {
		List<Comparator<Map<String, Object>>> mCmpList = new ArrayList<Comparator<Map<String, Object>>>();
		mCmpList.add(compareOderDASC);
		mCmpList.add(comparePidDESC);
		if (mCmpList != null) {
			// Tries each comparator in turn, and the first one that reports a difference decides
			// the result.
			Comparator<Map<String, Object>> cmp = new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					for (Comparator<Map<String, Object>> comparator : mCmpList) {
						if (comparator.compare(o1, o2) > 0)
							return 1;
						if (comparator.compare(o1, o2) < 0)
							return -1;
					}
					return 0;
				}
			};
			Collections.sort(list, cmp);
		}
	}
}
