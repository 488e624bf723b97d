package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivitro.object.activity.CreateActivty;
import com.brivitro.object.utils.SupportPopupWindow;
import com.brivitro.object.viewutils.PopouTimePick;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import java.util.List;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Picking days and times: a list filtered by them, an order's start and end, and the date wheel. */
public class DateTest extends MediaTestBase {

	/**
	 * In the calendar that the screen opened, goes to the day's month with the arrows, taps the day and picks the time;
	 * hands the calendar's answer back to the screen and returns the calendar.
	 */
	private static Activity pick(Activity screen, String day, int hour, int minute) throws Exception {
		// The calendar runs as its own activity started by the screen, so it is built from the
		// intent the screen last started.
		Intent intent = nextStarted(screen);
		Activity calendar = open(intent);
		CaldroidFragment month = month(calendar);
		DateTime target = new DateTime(day);
		// Months are compared as year * 12 + month. For example, 2017-12 gives 24216 and 2017-11
		// gives 24215, so one left click is made. Only the left arrow is pressed, so a target
		// after the shown month is never reached.
		while (month.getYear() * 12 + month.getMonth() > target.getYear() * 12 + target.getMonth()) {
			month.getLeftArrowButton().performClick();
		}
		// Caldroid reuses NUMBER_OF_PAGES page fragments in a ring. The pager's virtual position
		// modulo that count gives the fragment of the shown page.
		DateGridFragment page = month.getFragments().get(month.getCurrentVirtualPosition() % CaldroidFragment.NUMBER_OF_PAGES);
		List<DateTime> days = page.getGridAdapter().getDatetimeList();
		int cell = 0;
		// The grid also holds days of the neighbouring months, so cells are matched by the full
		// date. A day missing from the page runs past the list's end.
		while (!days.get(cell).format("YYYY-MM-DD").equals(day)) {
			cell++;
		}
		// Tapping a day opens the time popup, which then becomes the latest popup window.
		page.getGridView().performItemClick(page.getGridView().getChildAt(cell), cell, cell);
		View time = popup().getContentView();
		((NumberPicker) time.findViewById(R.id.np_time_hour)).setValue(hour);
		((NumberPicker) time.findViewById(R.id.np_time_minute)).setValue(minute);
		time.findViewById(R.id.tv_time_ok).performClick();
		// Robolectric does not pass results back by itself. Only a calendar that accepted the pick
		// finishes, and only then does the screen get its result. A refused pick sends nothing.
		if (calendar.isFinishing()) {
			shadowOf(screen).receiveResult(intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		}
		// Returned so a test can inspect a calendar that stayed open.
		return calendar;
	}

	private static CaldroidFragment month(Activity calendar) {
		return (CaldroidFragment) ((FragmentActivity) calendar).getSupportFragmentManager().findFragmentById(R.id.calendar1);
	}

	@Test
	public void theCourseListIsFilteredByThePickedDaysAndTimes() throws Exception {
		Activity home = signIn("science", "ducha23");
		home.findViewById(R.id.ll_condition_6).performClick();
		PopupWindow times = popup();
		times.getContentView().findViewById(R.id.tv_start_time).performClick();
		pick(home, "2017-11-02", 23, 30);
		times.getContentView().findViewById(R.id.tv_end_time).performClick();
		pick(home, "2017-11-30", 18, 0);
		assertEquals("2017-11-02 23:30", texts(times.getContentView().findViewById(R.id.tv_start_time)));
		assertEquals("2017-11-30 18:00", texts(times.getContentView().findViewById(R.id.tv_end_time)));
		times.getContentView().findViewById(R.id.tv_ok).performClick();
		ListView courses = home.findViewById(R.id.content);
		// 木工进阶 starts on 11-02 before 23:30
		waitFor(() -> rows(courses).contains("木工雕刻") && !rows(courses).contains("木工进阶"));
		// The wait checks the filtered list. The asserts then also rule out the other course.
		assertFalse(rows(courses).contains("木工进阶"));
		assertFalse(rows(courses).contains("木工基础"));
	}

	/** The texts of a list's rows. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// A list without an adapter yields an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	@Test
	public void anOrderTakesAStartAndAnEndButNotAnEndBeforeTheStart() throws Exception {
		Activity home = signIn("social", "teacher1");
		home.findViewById(R.id.tv_add).performClick();
		Activity order = open(nextStarted(home));
		assertEquals(CreateActivty.class, order.getClass());
		order.findViewById(R.id.et_time).performClick();
		pick(order, "2017-11-01", 9, 0);
		assertEquals("2017-11-01 09:00", ((TextView) order.findViewById(R.id.et_time)).getText().toString());

		order.findViewById(R.id.et_end_time).performClick();
		// 08:59 is one minute before the 09:00 start, so the end is refused.
		Activity refused = pick(order, "2017-11-01", 8, 59);
		assertEquals(order.getString(R.string.select_time_limit), toast());
		assertFalse(refused.isFinishing());
		// The refused day stays marked in the still-open calendar. The map keys a day at midnight.
		assertTrue(month(refused).getBackgroundForDateTimeMap().containsKey(new DateTime(2017, 11, 1, 0, 0, 0, 0)));
		assertEquals("", ((TextView) order.findViewById(R.id.et_end_time)).getText().toString());
		order.findViewById(R.id.et_end_time).performClick();
		pick(order, "2017-11-01", 11, 30);
		assertEquals("2017-11-01 11:30", ((TextView) order.findViewById(R.id.et_end_time)).getText().toString());
	}

	@Test
	public void theDateWheelShowsThePickedDateWithItsWeekday() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] picked = new String[1];
		SupportPopupWindow window = PopouTimePick.getTimePopupWindow(screen.getLayoutInflater(), date -> picked[0] = (String) date);
		ViewGroup wheel = window.getContentView().findViewById(R.id.datepicker_layout);
		turn(wheel, 0, 2017);
		turn(wheel, 1, 1);
		// 2017-01-31 is a Tuesday.
		turn(wheel, 2, 31);
		TextView shown = window.getContentView().findViewById(R.id.datepicker_date_and_weekday);
		assertEquals("2017-01-31 星期二", shown.getText().toString());
		// Moving to February, which has 28 days in 2017, brings the day down from 31 to 28. That
		// date is also a Tuesday.
		turn(wheel, 1, 2);
		assertEquals("2017-02-28 星期二", shown.getText().toString());
		window.getContentView().findViewById(R.id.datepicker_btsure).performClick();
		assertEquals("2017-02-28", picked[0]);
	}

	/** Turns one wheel of MyDatePicker (0 year, 1 month, 2 day) as a finger does. */
	private static void turn(ViewGroup wheel, int index, int value) {
		NumberPicker picker = (NumberPicker) wheel.getChildAt(index);
		int old = picker.getValue();
		picker.setValue(value);
		// NumberPicker.setValue does not notify its listener, so the listener is called by hand
		// with the old and new values.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}
}
