package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.activity.ActivitySxczCourseDetail;

/** 督查（a_type 23、6，及统计账号的督查入口）：课程、督查记录、督查员账号。 */
public class SupervisionTest extends AppTest {

	/** 从 Guide 进 LoginActivity 登录，返回登录后打开的首页 */
	static <T extends Activity> T signIn(String user) throws Exception {
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		guide.findViewById(R.id.rl_theam_2).performClick();
		Activity login = open(nextStarted(guide));
		((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		return open(nextStarted(login));
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 点日期栏打开日历页，把日历页选好的日期（毫秒）交回给发起的页面 */
	static void pickDate(Activity screen, View field, String day) throws Exception {
		field.performClick();
		Intent calendar = nextStarted(screen);
		assertEquals(CaldroidActivity.class.getName(), calendar.getComponent().getClassName());
		String millis = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 08:00").getTime());
		shadowOf(screen).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("datetime", millis));
	}

	/** 列表各行（含表头）的文字 */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.append(texts(adapter.getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	static void clickRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	@Test
	public void inspectorSeesSearchesAndOpensCourses() throws Exception {
		SupervisionMainActivity home = signIn("ducha23");
		waitFor(() -> popup() != null && popup().isShowing());
		View time = popup().getContentView();
		pickDate(home, time.findViewById(R.id.tv_start_time), "2017-10-01");
		pickDate(home, time.findViewById(R.id.tv_end_time), "2017-10-30");
		time.findViewById(R.id.tv_ok).performClick();
		ListView list = (ListView) home.findViewById(R.id.content);
		waitFor(() -> rows(list).contains("木工基础"));
		assertFalse(rows(list).contains("木工进阶"));

		home.findViewById(R.id.ll_condition_6).performClick();
		pickDate(home, time.findViewById(R.id.tv_end_time), "2017-12-01");
		time.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> rows(list).contains("木工进阶"));
		assertTrue(rows(list).contains("木工基础"));

		((EditText) home.findViewById(R.id.et_sousuo)).setText("进阶");
		home.findViewById(R.id.tv_sousuo).performClick();
		waitFor(() -> !rows(list).contains("木工基础"));
		assertTrue(rows(list).contains("木工进阶"));

		clickRow(list, "木工进阶");
		Intent detail = nextStarted(home);
		assertEquals(ActivitySxczCourseDetail.class.getName(), detail.getComponent().getClassName());
		Activity course = open(detail);
		waitFor(() -> texts(course.getWindow().getDecorView()).contains("制作小板凳"));
		assertTrue(texts(course.getWindow().getDecorView()).contains("第一职校"));
	}
}
