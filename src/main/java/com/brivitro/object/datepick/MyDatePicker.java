package com.brivitro.object.datepick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 日期滚轮：年、月、日三个 NumberPicker，默认今天。
 * 每次滚动（以及设置监听时）把 年、月(1-12)、日、星期(Calendar.DAY_OF_WEEK) 交给 OnChangeListener。
 */
public class MyDatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	public interface OnChangeListener {
		void onChange(int year, int month, int day, int day_of_week);
	}

	private static final String[] WEEK_CN = { "日", "一", "二", "三", "四", "五", "六" };

	private NumberPicker np_year;
	private NumberPicker np_month;
	private NumberPicker np_day;
	private OnChangeListener onChangeListener;
	private Calendar calendar = Calendar.getInstance();

	public MyDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Years run from 1900 to 2100. The day picker starts with the length of the current month.
		np_year = addPicker(context, 1900, 2100, calendar.get(Calendar.YEAR));
		np_month = addPicker(context, 1, 12, calendar.get(Calendar.MONTH) + 1);
		np_day = addPicker(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	private NumberPicker addPicker(Context context, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setOnValueChangedListener(this);
		// With zero width and weight 1, the three pickers share the row equally.
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// 换年、换月后日的上限跟着变（如 2 月）
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, np_year.getValue());
		calendar.set(Calendar.MONTH, np_month.getValue() - 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		np_day.setMaxValue(maxDay);
		// setMaxValue pulls a larger current value down to the new maximum, so 31 becomes 28 or 29
		// in February before it is read here.
		calendar.set(Calendar.DAY_OF_MONTH, np_day.getValue());
		notifyChange();
	}

	/**
	 * 设置监听，并立即把当前日期交给它（让界面一打开就有日期）
	 */
	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
		notifyChange();
	}

	private void notifyChange() {
		if (onChangeListener != null) {
			onChangeListener.onChange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK));
		}
	}

	/**
	 * 星期的中文：Calendar.SUNDAY(1) 为 "日"，MONDAY(2) 为 "一" …
	 */
	public static String getDayOfWeekCN(int day_of_week) {
		// Saturday (7) maps to index 6, which is "六".
		return WEEK_CN[(day_of_week - 1) % 7];
	}
}
