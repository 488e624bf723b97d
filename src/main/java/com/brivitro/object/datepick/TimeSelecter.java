package com.brivitro.object.datepick;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.interfaces.Do_Confirm_Do;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择弹出框：时、分两个滚轮，点确定后把 "HH:mm" 交给 doConfirm。
 * colorWhichOne 为 true 时标题栏用蓝色，否则用红色。
 */
public class TimeSelecter {
	private PopupWindow popupWindow;
	private NumberPicker np_hour;
	private NumberPicker np_minute;
	private Do_Confirm_Do doConfirm;

	/**
	 * The layout is inflated with no parent because the popup window hosts it.
	 */
	public TimeSelecter(LayoutInflater inflater, Do_Confirm_Do doConfirm, boolean colorWhichOne) {
		this.doConfirm = doConfirm;
		View view = inflater.inflate(R.layout.pop_time_selecter, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_time_title);
		// The title bar is blue when colorWhichOne is true and red when it is false.
		tv_title.setBackgroundColor(inflater.getContext().getResources()
				.getColor(colorWhichOne ? R.color.blue_1A : R.color.red_c4));

		// 两位数显示：09:05
		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				// Values are padded to two digits, so 9 shows as "09".
				return String.format(Locale.CHINA, "%02d", value);
			}
		};
		Calendar now = Calendar.getInstance();
		np_hour = (NumberPicker) view.findViewById(R.id.np_time_hour);
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		np_hour.setFormatter(twoDigits);
		// Both wheels start at the current hour and minute.
		np_hour.setValue(now.get(Calendar.HOUR_OF_DAY));
		np_minute = (NumberPicker) view.findViewById(R.id.np_time_minute);
		np_minute.setMinValue(0);
		np_minute.setMaxValue(59);
		np_minute.setFormatter(twoDigits);
		np_minute.setValue(now.get(Calendar.MINUTE));

		// The last argument makes the popup focusable, so it takes key input such as back.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the popup and the back key can
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);

		view.findViewById(R.id.tv_time_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		view.findViewById(R.id.tv_time_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes first. The callback runs only if one was given: hour 9 and
				// minute 5 give "09:05".
				popupWindow.dismiss();
				if (TimeSelecter.this.doConfirm != null) {
					TimeSelecter.this.doConfirm.doConfirm(String.format(Locale.CHINA, "%02d:%02d",
							np_hour.getValue(), np_minute.getValue()));
				}
			}
		});
	}

	/**
	 * 在 parent 所在窗口底部弹出
	 */
	public void showTimePopwindow(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
