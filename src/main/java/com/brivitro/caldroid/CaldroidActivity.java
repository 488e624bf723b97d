/*
 * Shows a month calendar for picking a day, then either passes the day to any open history screens
 * or asks for a time of day and returns the combined moment. onCreate reads the launch extras,
 * then builds or restores the calendar fragment, highlights a day picked earlier and attaches a
 * listener. Tapping a day stores it in the date field and opens the time popup. The popup's
 * confirm callback builds the result and finishes the activity, so date is only valid after a day
 * has been tapped and the callback depends on that order.
 */
package com.brivitro.caldroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivitro.object.R;
import com.brivitro.object.activity.CourseOfMine;
import com.brivitro.object.datepick.TimeSelecter;
import com.brivitro.object.interfaces.Do_Confirm_Do;
import com.brivitro.object.viewutils.ToastUtils;
import com.brivitro.tech.fragment.CityTechSocialHistory2JinNian;
import com.brivitro.tech.fragment.TechScienceHistory;
import com.brivitro.tech.fragment.TechSocialHistory;
import com.brivitro.tech.fragment.TechSocialHistory2;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CaldroidActivity extends FragmentActivity {
	/**
	 * Fixed UTC+8 zone, used only when onSelectDate reads today's year, month and day.
	 */
	public static final TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
	private TextView tv_top;
	private String flag = "";
	private TimeSelecter timeSelecter;

	private Date date;
	private String start_or_end;
	private String datetime_start;
	private String datetime_end;
	/**
	 * 用一个布尔值控制弹出框的颜色
	 */
	private boolean colorWhichOne;

	/**
	 * Called by the time popup with an "HH:mm" string. It splits the string on the colon and
	 * writes the hour and minute into the day picked in onSelectDate, so date must already be set.
	 */
	private Do_Confirm_Do confirm_Do = new Do_Confirm_Do() {

		@Override
		public void doConfirm(Object studArr) {

			String strDate = formatter.format(date);
			// 设置时间
			String times[] = ((String) studArr).split(":");
			date.setHours(Integer.parseInt(times[0]));
			date.setMinutes(Integer.parseInt(times[1]));
			if ("end".equalsIgnoreCase(start_or_end)) {
				try {
					// 结束时间（秒）必须晚于开始时间
					long timecur = date.getTime() / 1000;
					if (!TextUtils.isEmpty(datetime_start)) {
						// For an end time the check is in whole seconds: only the first 10
						// characters of datetime_start are used, so a 13-digit millisecond string
						// is cut to its 10-digit seconds part. An end at or before the start shows
						// a toast and returns with the activity still open. A start that fails to
						// parse is ignored and the result is returned anyway.
						if (timecur <= Long.parseLong(datetime_start.substring(0, 10))) {
							ToastUtils.showShort(context, getString(R.string.select_time_limit));
							return;

						}
					}

				} catch (Exception e) {
				}

			}
			Intent data = new Intent();
			// 原 CalendarActivity 的调用处（带 color）要日期文字，其余要毫秒数
			data.putExtra("datetime", getIntent().hasExtra("color") ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date) : date.getTime() + "");
			CaldroidActivity.this.setResult(Activity.RESULT_OK, data);
			CaldroidActivity.this.finish();
		}
	};
	private CaldroidFragment dialogCaldroidFragment;
	final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	private String selectedDate = "";
	private Context context;

	/**
	 * Marks the day in selectedDate with a green background and white text. formatter parses only
	 * the leading yyyy-MM-dd, so a value with a trailing time still works. An empty or unparsable
	 * value leaves the calendar unmarked, and the exception is only printed.
	 */
	private void setCustomResourceForDates() {
		Calendar cal = Calendar.getInstance();
		if (!TextUtils.isEmpty(selectedDate)) {
			try {
				int year_date = Integer.parseInt(selectedDate.split("-")[0]);
				int month_date = Integer.parseInt(selectedDate.split("-")[1]) - 1;
				int day_date = Integer.parseInt(selectedDate.split("-")[2].substring(0, 2));// 选过的日期带时间（yyyy-MM-dd HH:mm）
				cal.setTime(formatter.parse(selectedDate));
				Date greenDate = cal.getTime();
				if (caldroidFragment != null) {
					caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.green), greenDate);
					caldroidFragment.setTextColorForDate(R.color.white, greenDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private CaldroidFragment caldroidFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
		context = CaldroidActivity.this;
		caldroidFragment = new CaldroidFragment();
		// Only the exact value "blue" turns on the alternate popup colour; a missing extra gives
		// false.
		colorWhichOne = "blue".equals(getIntent().getStringExtra("color"));
		timeSelecter = new TimeSelecter(getLayoutInflater(), confirm_Do, colorWhichOne);

		flag = getIntent().getStringExtra("flag");
		start_or_end = getIntent().getStringExtra("start_or_end");
		datetime_start = getIntent().getStringExtra("datetime_start");
		datetime_end = getIntent().getStringExtra("datetime_end");
		selectedDate = getIntent().getStringExtra("selectedDate");

		// After recreation, the fragment state saved in onSaveInstanceState is restored under the
		// same key. Otherwise the calendar opens on the current month; Calendar.MONTH is
		// zero-based, so 1 is added to give 1 to 12.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
			args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
			args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
			args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
			caldroidFragment.setArguments(args);
		}
		// Runs after caldroidFragment exists, so the highlight is set on the fragment before it is
		// attached.
		setCustomResourceForDates();
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();

		tv_top = (TextView) findViewById(R.id.tv_top);
		tv_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CaldroidActivity.this.finish();
			}
		});

		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				String strDate = formatter.format(date);
				Calendar calendar = Calendar.getInstance();
				final Calendar c = Calendar.getInstance(tz);
				c.setTimeInMillis(System.currentTimeMillis());
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				// With flag "TechSocialHistory", the picked day as "yyyy-MM-dd" is pushed to each
				// screen whose static instance is live. The activity then closes without setting a
				// result, and no time is asked.
				if ("TechSocialHistory".equalsIgnoreCase(flag)) {
					if (TechSocialHistory.instence != null)
						TechSocialHistory.instence.setDate(strDate);
					if (TechSocialHistory2.instence != null)
						TechSocialHistory2.instence.setDate(strDate);
					if (TechScienceHistory.instence != null)
						TechScienceHistory.instence.setDate(strDate);
					if (CourseOfMine.instence != null)
						CourseOfMine.instence.setDate(strDate);
					if (CityTechSocialHistory2JinNian.instence != null)
						CityTechSocialHistory2JinNian.instence.setDate(strDate);
					CaldroidActivity.this.finish();
				} else {
					// Otherwise the day is kept for confirm_Do and a time is asked for, with the
					// popup anchored on the title view.
					CaldroidActivity.this.date = date;
					timeSelecter.showTimePopwindow(tv_top);

				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				String text = "month: " +
						month + " year: " +
						year;
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
				if (caldroidFragment.getLeftArrowButton() != null) {
				}
			}

		};

		// Setup Caldroid
		caldroidFragment.setCaldroidListener(listener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate for the calendar state to come back.
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}

		if (dialogCaldroidFragment != null) {
			dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
		}
	}

}
