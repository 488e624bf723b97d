package com.brivitro.object.viewutils;

import android.view.LayoutInflater;

import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.utils.SupportPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学校统计的排序弹窗：按预约总数升序或降序，回调排序值（"0" 升序，"1" 降序）。
 */
public class PPWSchoolLimit {

	private PPWSchoolLimit() {
	}

	public static PPWSchoolLimit getinstence() {
		return new PPWSchoolLimit();
	}

	/**
	 * Builds the sort popup from two fixed options. The caller's callback gets only the chosen
	 * option's value ("0" or "1"), not the option map.
	 */
	public SupportPopupWindow getStudentPopupWindow(LayoutInflater inflater, final Do_Confirm_Do doConfirm) {
		List<Map<String, String>> sorts = new ArrayList<Map<String, String>>();
		Map<String, String> asc = new HashMap<String, String>();
		asc.put("key", "预约数从低到高");
		asc.put("value", "0");
		sorts.add(asc);
		Map<String, String> desc = new HashMap<String, String>();
		desc.put("key", "预约数从高到低");
		desc.put("value", "1");
		sorts.add(desc);

		PPWSingleSelect select = PPWSingleSelect.getinstence();
		// "2" makes the selected row blue instead of red.
		SupportPopupWindow popupWindow = select.getAllPopupWindow(inflater, new Do_Confirm_Do() {
			@SuppressWarnings("unchecked")
			@Override
			public void doConfirm(Object data) {
				// The cast holds because every option passed in is a Map<String, String> built
				// above.
				doConfirm.doConfirm(((Map<String, String>) data).get("value"));
			}
		}, sorts, "2");
		// 默认升序
		select.notifDate(asc.get("key"));
		return popupWindow;
	}
}
