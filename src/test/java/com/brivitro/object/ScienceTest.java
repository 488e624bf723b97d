package com.brivitro.object;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivitro.object.activity.ActivityDetail;
import com.brivitro.object.activity.AnswerTask;
import com.brivitro.object.activity.CollectionActivity;
import com.brivitro.object.activity.SampleActivityDetail;
import com.brivitro.object.activity.TowActivity;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.tech.fragment.FragmentMessage;
import com.brivitro.tech.fragment.FragmentTechMore;
import com.brivitro.tech.fragment.TechScienceHistory;
import com.brivitro.tech.fragment.TechSocialHistory;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** 科学端：学生、老师、搜索、游客和消息，从 Welcome 起经各屏操作，连着服务器替身。 */
public class ScienceTest extends AppTest {

	/** Welcome → Guide → 科学登录页 */
	static LoginActivity loginScreen() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Guide guide = open(nextStarted(welcome));
		guide.findViewById(R.id.rl_theam_2).performClick();
		return open(nextStarted(guide));
	}

	/** 在科学登录页登录；返回它打开的下一屏（没有时为 null） */
	static Intent logIn(String user) throws Exception {
		LoginActivity login = loginScreen();
		((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> Appl.getAppIns().getSkey() != null);
		return screen(login);
	}

	/** 老师在登录页登录只留下登录信息（那里不认老师），再开应用时 Welcome 替他登录进 TechMainActivity */
	static Activity teacherHome() throws Exception {
		assertNull(logIn("teacher1"));
		assertEquals("登录失败", toast());
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return open(nextStarted(welcome));
	}

	static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static PopupWindow popup() {
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 把列表滚到 position，像用户滑到那里一样让那一行排出来 */
	static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	static String course(ListView list, int position) {
		return ((org.json.JSONObject) list.getAdapter().getItem(position)).optString("courseName");
	}

	/** 屏上不显示的状态（请求已答复的标记） */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void studentSignsInAppliesCancelsCollectsAndAnswers() throws Exception {
		Activity home = open(logIn("student1"));
		assertEquals(StudentMainActivity.class, home.getClass());
		ListView list = home.findViewById(R.id.content);
		waitFor(() -> shown(home).contains("推出机器人编程") && list.getAdapter().getCount() > 3);
		assertTrue(((ViewGroup) home.findViewById(R.id.viewflow)).getChildCount() > 0);
		assertEquals("机器人编程", course(list, 2));
		list.performItemClick(null, 2, 2);
		Activity booked = open(nextStarted(home));
		waitFor(() -> shown(booked).contains("场地:　科技馆二楼"));
		assertEquals("提交", ((android.widget.TextView) booked.findViewById(R.id.tv_make_appointment)).getText().toString());

		// 消息里的一条把学生带到没报过名的活动：报名，再取消
		((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		waitFor(() -> shown(home).contains("机器人编程第二场开放报名"));
		ListView messages = fragment((FragmentActivity) home, FragmentMessage.class).getView().findViewById(R.id.content);
		messages.performItemClick(null, 1, 1);
		Activity detail = open(nextStarted(home));
		waitFor(() -> shown(detail).contains("剩余:　20"));
		detail.findViewById(R.id.tv_make_appointment).performClick();
		waitFor(() -> shown(detail).contains("剩余:　19"));
		assertTrue(shown(detail).contains("待确认"));
		detail.findViewById(R.id.tv_cancel_apply).performClick();
		waitFor(() -> shown(detail).contains("剩余:　20"));
		assertTrue(shown(detail).contains("剩余:　20"));

		detail.findViewById(R.id.item_check_collect).performClick();
		detail.findViewById(R.id.item_check_prise).performClick();
		waitFor(() -> !"-1".equals(field(detail, "tempCOLLECTION")) && !"-1".equals(field(detail, "tempPRISE")));
		Activity collections = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		waitFor(() -> shown(collections).contains("机器人编程（第二场）"));
		assertTrue(shown(collections).contains("机器人编程（第二场）"));
		Activity again = open(new Intent(home, ActivityDetail.class).putExtra("ac_id", "4"));
		waitFor(() -> shown(again).contains("剩余:　20"));
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.item_check_collect)).isChecked());
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.item_check_prise)).isChecked());
		again.findViewById(R.id.tv_courseAddress).performClick();// 第二场的场地也带坐标，地图能打开
		assertNotNull(open(nextStarted(again)));

		// 答题（报名记录 1 的任务）：一条文字和一张图片，再打开时都在
		Intent answerIntent = new Intent(home, AnswerTask.class).putExtra("as_id", "1");
		Activity answer = open(answerIntent);
		ListView tasks = answer.findViewById(R.id.xListView);
		waitFor(() -> tasks.getAdapter().getCount() > 3);
		View task = tasks.getChildAt(2);
		((EditText) task.findViewById(R.id.et_WriteCompanyCommit)).setText("小车能前进了");
		task.findViewById(R.id.tv_ok).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		answer.findViewById(R.id.relati_outer_update).performClick();
		pickPhoto(answer, shadowOf(answer).getNextStartedActivity());
		// 上传完，图片的 rf_id 记进 strName
		waitFor(() -> ((List<?>) field(answer, "strName")).stream().anyMatch(n -> !"".equals(n)));
		scrollTo(tasks, tasks.getAdapter().getCount() - 2);
		View bottom = tasks.getChildAt(tasks.getAdapter().getCount() - 2 - tasks.getFirstVisiblePosition());
		assertTrue(bottom.findViewById(R.id.rb_star_myself).isEnabled());// 只有机构的评分（4），自己还能评
		answer.findViewById(R.id.tv_commit).performClick();
		waitFor(answer::isFinishing);
		assertTrue(answer.isFinishing());
		Activity seen = open(answerIntent);
		GridView pictures = seen.findViewById(R.id.gv_img_outer);
		waitFor(() -> pictures.getAdapter().getCount() > 0);
		assertTrue(shown(seen).contains("小车能前进了"));
		assertEquals(1, pictures.getAdapter().getCount());
	}

	/** 学生首页的两块：社会实践活动（TechSocialHistory）和我的活动（四个筛选各开它的下拉）；“更多”里没有老师的新建课程 */
	@Test
	public void studentHomeTilesOpenTheirListsAndMoreHasNoNewCourse() throws Exception {
		Activity home = open(logIn("student1"));
		home.findViewById(R.id.rl_theam_1).performClick();
		TowActivity social = open(nextStarted(home));
		assertTrue(fragment(social, TechSocialHistory.class).getView().isShown());

		home.findViewById(R.id.rl_theam_2).performClick();
		TowActivity mine = open(nextStarted(home));
		View filters = fragment(mine, TechScienceHistory.class).getView();
		for (int row : new int[] { R.id.ll_condition_1, R.id.ll_condition_2, R.id.ll_condition_3, R.id.ll_condition_4 }) {
			PopupWindow before = popup();
			filters.findViewById(row).performClick();
			assertTrue(popup() != before && popup().isShowing());
			popup().dismiss();
		}

		((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fragment((FragmentActivity) home, FragmentTechMore.class).getView().findViewById(R.id.tea_newK).isShown());
	}

	@Test
	public void studentHomeShowsHisHotCourse() throws Exception {
		Activity home = open(logIn("student1"));
		View hot = home.findViewById(R.id.tv_course_hot_content);
		waitFor(() -> !texts(hot).isEmpty());
		assertEquals("机器人编程", texts(hot));// 他报的唯一一个课时
	}

	static Fragment fragment(FragmentActivity screen, Class<? extends Fragment> type) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@Test
	public void teacherSeesHisCoursesAndSignsAStudentIntoAnActivity() throws Exception {
		Activity home = teacherHome();
		assertEquals(TechMainActivity.class, home.getClass());
		waitFor(() -> shown(home).contains("推出机器人编程") && shown(home).contains("海淀区"));
		// 他带的科学活动（本校任课的）
		home.findViewById(R.id.rl_theam_2).performClick();
		Activity led = open(nextStarted(home));
		waitFor(() -> shown(led).contains("植物标本制作"));
		assertTrue(shown(led).contains("机器人编程"));
		assertFalse(shown(led).contains("3D打印体验"));
		home.findViewById(R.id.tv_1).performClick();
		Activity mine = open(nextStarted(home));
		ListView courses = mine.findViewById(R.id.content);
		waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 4);
		assertTrue(shown(mine).contains("机器人编程") && shown(mine).contains("海淀区") && shown(mine).contains("西城区"));
		courses.performItemClick(null, 1, 1);
		Activity detail = open(nextStarted(mine));
		GridView students = detail.findViewById(R.id.gv_img);
		waitFor(() -> shown(detail).contains("李小红"));
		assertTrue(shown(detail).contains("张小明"));
		// 待确认的学生（李小红）可以去掉，已确认的（张小明）没有去掉的按钮；网格把张小明的格子重用给李小红时，去掉的是李小红
		assertEquals(View.GONE, students.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
		students.getAdapter().getView(1, students.getChildAt(0), students).findViewById(R.id.iv_delete).performClick();
		waitFor(() -> !shown(detail).contains("李小红"));
		assertTrue(shown(detail).contains("人数:1/30") && shown(detail).contains("张小明"));
		// 老师从加号选本校学生报名：李小红回到活动里
		students.getChildAt(students.getChildCount() - 1).findViewById(R.id.add_image).performClick();
		GridView pick = popup().getContentView().findViewById(R.id.gv_img);
		waitFor(() -> pick.getAdapter() != null && pick.getAdapter().getCount() > 0);
		int zhang = 0, li = 0;
		for (int i = 0; i < pick.getAdapter().getCount(); i++) {// 这一屏的选人格子不写名字
			String name = ((JSONObject) pick.getAdapter().getItem(i)).optString("a_realname");
			zhang = "张小明".equals(name) ? i : zhang;
			li = "李小红".equals(name) ? i : li;
		}
		// 已在活动里的张小明灰着不能选；网格把他的格子重用给李小红时，李小红的格子如常，能选
		View cell = pick.getAdapter().getView(zhang, null, pick);
		assertFalse(cell.findViewById(R.id.iv_item_img).isEnabled());
		CheckBox fresh = pick.getAdapter().getView(li, null, pick).findViewById(R.id.cb_stud_sign);
		pick.getAdapter().getView(li, cell, pick);
		assertTrue(cell.findViewById(R.id.iv_item_img).isEnabled());
		assertEquals(fresh.getButtonDrawable().getClass(), ((CheckBox) cell.findViewById(R.id.cb_stud_sign)).getButtonDrawable().getClass());
		cell.findViewById(R.id.iv_item_img).performClick();
		assertTrue(((CheckBox) cell.findViewById(R.id.cb_stud_sign)).isChecked());
		popup().getContentView().findViewById(R.id.bt_ok).performClick();
		waitFor(() -> shown(detail).contains("李小红"));
		assertTrue(shown(detail).contains("人数:2/30"));
		students.getChildAt(0).findViewById(R.id.id_nomail).performClick();
		Activity result = open(nextStarted(detail));
		assertTrue(shown(result).contains("张小明"));
	}

	@Test
	public void searchByKeywordPagesAndEmpties_collectionsByDate() throws Exception {
		Activity home = open(logIn("student3"));
		waitFor(() -> shown(home).contains("您还未预约活动,快去预约吧!"));
		assertTrue(shown(home).contains("您还未预约活动,快去预约吧!"));
		home.findViewById(R.id.user_head).performClick();
		Activity search = open(nextStarted(home));
		ListView list = search.findViewById(R.id.content);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		search.findViewById(R.id.ll_condition_1).performClick();
		((EditText) popup().getContentView().findViewById(R.id.et_keyworlds)).setText("科学");
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
		waitFor(() -> "科学小实验一".equals(course(list, 1)));
		assertEquals(12, list.getAdapter().getCount());
		scrollTo(list, list.getAdapter().getCount() - 1);
		list.findViewById(R.id.xlistview_footer_hint).performClick();
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("科学小实验十一", course(list, 11));
		search.findViewById(R.id.ll_condition_1).performClick();
		((EditText) popup().getContentView().findViewById(R.id.et_keyworlds)).setText("没有这种活动");
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());

		// 收藏按开始日期找：从日历选的日子以后没有收藏的活动，显示“暂无”
		Activity collections = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		waitFor(() -> shown(collections).contains("机器人编程"));
		// 按领域找：机器人编程不在“健康与安全”，“不限”时又在
		collections.findViewById(R.id.ll_condition_2).performClick();
		ListView domains = popup().getContentView().findViewById(R.id.lv_air);
		assertEquals(8, domains.getAdapter().getCount());
		View health = domains.getAdapter().getView(2, null, domains);
		assertEquals("健康与安全", texts(health.findViewById(R.id.tv_name)));
		health.performClick();
		waitFor(() -> collections.findViewById(R.id.tv_nodate).getVisibility() == View.VISIBLE);
		domains.getAdapter().getView(0, null, domains).performClick();
		waitFor(() -> shown(collections).contains("机器人编程"));
		collections.findViewById(R.id.ll_condition_1).performClick();
		PopupWindow dates = popup();
		dates.getContentView().findViewById(R.id.tv_start_time).performClick();
		Intent calendar = shadowOf(collections).getNextStartedActivity();
		shadowOf(collections).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("datetime", "2018-01-01 00:00"));
		dates.getContentView().findViewById(R.id.tv_ok).performClick();
		waitFor(() -> collections.findViewById(R.id.tv_nodate).getVisibility() == View.VISIBLE);
		assertFalse(shown(collections).contains("机器人编程"));
		assertTrue(shown(collections).contains("暂无收藏的活动"));
	}

	@Test
	public void collectionsNarrowByDistrictAndUnitTypeChosenInTheSortPopup() throws Exception {
		Activity home = teacherHome();
		home.findViewById(R.id.tv_2).performClick();
		Activity collections = open(nextStarted(home));
		waitFor(() -> shown(collections).contains("植物标本制作") && shown(collections).contains("机器人编程"));
		assertTrue(shown(collections).contains("海淀区") && shown(collections).contains("西城区"));// 行里是区县名称，不是代码
		collections.findViewById(R.id.ll_condition_4).performClick();
		View sort = popup().getContentView();
		ListView types = sort.findViewById(R.id.lv_domain);
		waitFor(() -> types.getChildCount() == 8);
		assertEquals("高等院校\n科研院所\n科普场馆和博物馆\n企业\n社会团体\n教育系统重点实验室\n其他", texts(types));
		sort.findViewById(R.id.ll_2).performClick();
		ListView districts = sort.findViewById(R.id.lv_unit);
		waitFor(() -> districts.getChildCount() > 1);
		assertEquals("西城区", texts(districts.getChildAt(1)));
		assertTrue(onScreen(districts.getChildAt(1)) && onScreen(sort.findViewById(R.id.bt_ok)));
		districts.getChildAt(1).performClick();
		sort.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> !shown(collections).contains("机器人编程"));
		assertTrue(shown(collections).contains("植物标本制作"));
		// 植物标本制作 is a 博物馆's (4), not a 科普场馆和博物馆's (3)
		collections.findViewById(R.id.ll_condition_4).performClick();
		sort.findViewById(R.id.ll_1).performClick();
		types.getChildAt(2).performClick();
		sort.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> collections.findViewById(R.id.tv_nodate).getVisibility() == View.VISIBLE);
		assertFalse(shown(collections).contains("植物标本制作"));
		// 海淀区的科普场馆：机器人编程
		collections.findViewById(R.id.ll_condition_4).performClick();
		sort.findViewById(R.id.ll_2).performClick();
		districts.getChildAt(5).performClick();
		sort.findViewById(R.id.bt_ok).performClick();
		waitFor(() -> shown(collections).contains("机器人编程"));
		assertFalse(shown(collections).contains("植物标本制作"));
	}

	@Test
	public void uncollectingTakesTheActivityOutOfCollections() throws Exception {
		Activity home = open(logIn("student2"));
		Activity detail = open(new Intent(home, ActivityDetail.class).putExtra("ac_id", "3"));
		waitFor(() -> shown(detail).contains("剩余:　20"));
		detail.findViewById(R.id.item_check_collect).performClick();
		waitFor(() -> !"-1".equals(field(detail, "tempCOLLECTION")));
		detail.findViewById(R.id.item_check_collect).performClick();
		waitFor(() -> "1".equals(field(detail, "tempCOLLECTION")));
		Activity collections = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		waitFor(() -> collections.findViewById(R.id.tv_nodate).getVisibility() == View.VISIBLE);
		assertTrue(shown(collections).contains("暂无收藏的活动"));
	}

	@Test
	public void guestSearchesAndOpensButCannotApplyOrCollect() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.loginBy_Tourist).performClick();
		Activity search = open(nextStarted(login));
		ListView list = search.findViewById(R.id.content);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		assertTrue(shown(search).contains("活动搜索"));
		View row = list.getChildAt(1);// 点开的那一行（0 是下拉刷新的头）
		assertTrue(texts(row).startsWith("机器人编程\n海淀区"));
		String rowTime = texts(row.findViewById(R.id.tv_time));
		list.performItemClick(null, 1, 1);
		Intent sample = nextStarted(search);
		assertEquals(SampleActivityDetail.class.getName(), sample.getComponent().getClassName());
		Activity detail = open(sample);
		waitFor(() -> shown(detail).contains("场地:　科技馆二楼"));
		assertTrue(shown(detail).contains("机器人编程"));
		assertEquals("自然与环境", texts(detail.findViewById(R.id.tv_do_main)));// 领域 1，与列表的读法相同
		// 区域是区县名称，时间与列表里这一行的相同
		assertEquals("区域:　海淀区", texts(detail.findViewById(R.id.ac_region)));
		assertEquals("时间:　" + rowTime, texts(detail.findViewById(R.id.tv_time)));

		Activity full = open(new Intent(search, ActivityDetail.class).putExtra("huourId", "2"));
		waitFor(() -> shown(full).contains("剩余:　20"));
		assertEquals(View.GONE, full.findViewById(R.id.item_check_collect).getVisibility());
		assertEquals(View.GONE, full.findViewById(R.id.item_check_prise).getVisibility());
		assertEquals(View.GONE, full.findViewById(R.id.ll_select_student).getVisibility());
		assertTrue(shown(full).contains("请先登录"));
		// 报名按钮对游客什么也不发（发了会先显示进度框）
		CustomProgressDialogUtils.isShow = false;
		full.findViewById(R.id.tv_make_appointment).performClick();
		assertFalse(CustomProgressDialogUtils.isShow);
	}

	@Test
	public void teacherReadsMessagesAndOpensOne() throws Exception {
		Activity home = teacherHome();
		home.findViewById(R.id.tv_3).performClick();
		Activity messages = open(nextStarted(home));
		waitFor(() -> shown(messages).contains("植物标本制作有新的安排"));
		assertFalse(shown(messages).contains("机器人编程下周开始"));
		((ListView) messages.findViewById(R.id.content)).performItemClick(null, 1, 1);
		Activity detail = open(nextStarted(messages));
		waitFor(() -> shown(detail).contains("场地:　自然博物馆一楼"));
		assertTrue(shown(detail).contains("植物标本制作"));
		// 首页的消息页也是他的，不是学生的
		((ViewGroup) home.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		waitFor(() -> shown(home).contains("植物标本制作有新的安排"));
		assertFalse(shown(home).contains("机器人编程第二场开放报名"));
	}
}
