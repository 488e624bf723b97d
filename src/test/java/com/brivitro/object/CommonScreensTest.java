package com.brivitro.object;

import static com.brivitro.object.SignInTest.loginScreen;
import static com.brivitro.object.SignInTest.restart;
import static com.brivitro.object.SignInTest.signIn;
import static com.brivitro.object.SignInTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.activity.EditPasswordActivity;
import com.brivitro.object.activity.FeedlistActivity;
import com.brivitro.object.activity.NoticeActivity;
import com.brivitro.object.thread.CheckJsonDate;
import com.brivitro.object.thread.LoginFailTip;
import com.brivitro.object.viewutils.MyTabWidget;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Notices, feedback, password, sign-out, the sign-in dialogs, and the rules of the helpers they rest on:
 * XListView's paging, DateUtil's dates on the lists, MyTabWidget's tabs, CheckJsonDate's grade order.
 */
public class CommonScreensTest extends AppTest {

	/** The list's own adapter (XListView wraps it with its header and footer). */
	static ListAdapter items(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String item(ListView list, int position) {
		return texts(items(list).getView(position, null, list));
	}

	/** Signs in on the science side and switches the home to its second tab ("更多"). */
	static Activity more(Activity guide, String user) throws Exception {
		Activity home = open(nextStarted(signIn(loginScreen(guide, R.id.rl_theam_2), user, "123456")));
		((MyTabWidget) home.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void noticesPageToTheLastPageAndOpenTheirLink() throws Exception {
		Activity guide = start();
		assertTrue(onScreen(guide.findViewById(R.id.iv_notice)));// 通知 shows its picture: a finger reaches it
		guide.findViewById(R.id.iv_notice).performClick();
		NoticeActivity notices = open(nextStarted(guide));
		ListView list = notices.findViewById(R.id.content);
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && items(list).getCount() > 0);
		assertEquals(10, items(list).getCount());
		assertEquals("　　请在期末前完成实践记录。\n2017-12-20", item(list, 2));
		View footer = notices.findViewById(R.id.xlistview_footer_hint);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitFor(() -> items(list).getCount() > 10);
		assertEquals(11, items(list).getCount());
		assertTrue(item(list, 10).startsWith("　　综合实践平台上线了。"));
		assertEquals(View.GONE, footer.getVisibility());

		TextView first = items(list).getView(0, null, list).findViewById(R.id.tv_notice);
		((Spanned) first.getText()).getSpans(0, first.length(), ClickableSpan.class)[0].onClick(first);
		assertEquals("http://127.0.0.1:" + server.port() + "/notice/3.html",
				shadowOf(notices).getNextStartedActivity().getDataString());
	}

	/** A long notice shows its 展开 toggle and, opened after a scroll, shows open again; a refused pull-refresh folds its header back. */
	@Test
	public void aLongNoticeOpensAndARefusedRefreshFoldsBack() throws Exception {
		Activity guide = start();
		guide.findViewById(R.id.iv_notice).performClick();
		NoticeActivity notices = open(nextStarted(guide));
		ListView list = notices.findViewById(R.id.content);
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter && items(list).getCount() > 0);
		assertTrue(texts(row(list, 3)).startsWith("　　周末系统维护"));
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.icon_open).getVisibility());
		list.scrollListBy(2000);// a fling down, then short drags back up: rows come back in views other notices had
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(-100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		row(list, 3).findViewById(R.id.icon_open).performClick();
		assertTrue(((CompoundButton) items(list).getView(3, null, list).findViewById(R.id.icon_open)).isChecked());

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty(Appl.SERVER, "http://127.0.0.1:" + closed.getLocalPort());
		try {
			int[][] pull = { { MotionEvent.ACTION_DOWN, 200 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 600 },
					{ MotionEvent.ACTION_UP, 600 } };
			for (int[] touch : pull) {
				list.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 100, touch[1], 0));
			}
			TextView hint = notices.findViewById(R.id.xlistview_header_hint);
			assertEquals("正在加载...", hint.getText().toString());
			waitFor(() -> hint.getText().toString().equals("下拉刷新"));
			assertEquals(0, notices.findViewById(R.id.xlistview_header_container).getLayoutParams().height);
		} finally {
			System.setProperty(Appl.SERVER, "http://127.0.0.1:" + server.port());
		}
	}

	/** The row the list shows for the position. */
	static View row(ListView list, int position) {
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	@Test
	public void feedbackListsFromGuideAndFromASignedInHome() throws Exception {
		Activity guide = start();
		guide.findViewById(R.id.iv_feedback).performClick();
		FeedlistActivity all = open(nextStarted(guide));
		ListView list = all.findViewById(R.id.xListView);
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		assertEquals(4, items(list).getCount());

		Activity home = more(guide, "unit3");
		home.findViewById(R.id.rel_feedback).performClick();
		FeedlistActivity mine = open(nextStarted(home));
		ListView own = mine.findViewById(R.id.xListView);
		waitFor(() -> own.getAdapter() instanceof HeaderViewListAdapter);
		assertEquals(1, items(own).getCount());
		assertTrue(item(own, 0).startsWith("2018-01-10\n希望能导出活动名单\n已解决"));
	}

	@Test
	public void passwordChangeRefusesWrongOldOrUnequalNewOnesAndThenTheOldOneNoLongerSignsIn() throws Exception {
		Activity guide = start();
		Activity home = more(guide, "visor6");
		home.findViewById(R.id.rl_visor_password).performClick();
		EditPasswordActivity edit = open(nextStarted(home));
		change(edit, "123456", "abcdef", "abcdeg");
		assertEquals("您两次输入的密码不一致!", toast());
		change(edit, "111111", "abcdef", "abcdef");
		waitFor(() -> "原密码错误".equals(toast()));
		assertEquals("原密码错误", toast());
		change(edit, "123456", "abcdef", "abcdef");
		waitFor(() -> "修改成功".equals(toast()));
		assertTrue(edit.isFinishing());

		Activity login = signIn(loginScreen(guide, R.id.rl_theam_2), "visor6", "123456");
		SignInTest.refused(login, "用户名或密码错误");
		signIn(login, "visor6", "abcdef");
		assertEquals(SuperVisorMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	static void change(Activity edit, String old, String password, String again) {
		((EditText) edit.findViewById(R.id.et_opassword)).setText(old);
		((EditText) edit.findViewById(R.id.et_password)).setText(password);
		((EditText) edit.findViewById(R.id.et_repasword)).setText(again);
		edit.findViewById(R.id.tv_commit).performClick();
	}

	@Test
	public void tabsSwitchAndSignOutMakesTheNextStartOpenGuide() throws Exception {
		Activity home = more(start(), "unit5");
		View exit = home.findViewById(R.id.relativeLayout_exit_login);
		assertTrue(exit.isShown());
		((MyTabWidget) home.findViewById(R.id.tab_widget)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShown());
		((MyTabWidget) home.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UnitMainActivity.class.getName(), restart());

		exit.performClick();
		assertEquals(Guide.class.getName(), nextStarted(home).getComponent().getClassName());
		assertFalse(Appl.getAppIns().getPreferences().getBoolean("directlyLogin", true));
		assertEquals(Guide.class.getName(), restart());
	}

	@Test
	public void loginFailTipShowsTheServersMessageAndOpensSignIn() throws Exception {
		Activity guide = start();
		new LoginFailTip(guide).checkLoginInfo(new JSONObject());
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号已在其他设备登录", ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
		new LoginFailTip(guide).checkLoginInfo(new JSONObject().put("errMessage", "登录已失效,请重新登录"));
		tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录已失效,请重新登录", ((TextView) tip.findViewById(R.id.tv_msg)).getText().toString());
		tip.findViewById(R.id.bt_ok).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
	}

	/** Grades that come in falling order are put in rising order, each grade once. */
	@Test
	public void gradesInFallingOrderAreSortedEachOnce() {
		ArrayList<Map<String, Object>> grades = new ArrayList<>();
		for (String grade : new String[] { "9", "8", "7" }) {
			grades.add(Collections.<String, Object>singletonMap("c_grade", grade));
		}
		ArrayList<String> sorted = new ArrayList<>();
		for (Map<String, Object> grade : CheckJsonDate.getGreadSort(grades)) {
			sorted.add((String) grade.get("c_grade"));
		}
		assertEquals("[7, 8, 9]", sorted.toString());
	}
}
