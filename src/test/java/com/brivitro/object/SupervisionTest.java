package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.localphotodemo.SelectPhotoActivity;
import com.brivitro.object.activity.ActivitySxczCourseDetail;
import com.brivitro.object.activity.AddAccount;
import com.brivitro.object.activity.CityDuChaActivity;
import com.brivitro.object.activity.CreateVisto;
import com.brivitro.object.activity.CreateVistoLog;
import com.brivitro.object.activity.PastActivity;
import com.brivitro.object.activity.PastInspectionActivity;
import com.brivitro.object.activity.SelectUnit;
import com.brivitro.object.activity.Select_Course;
import com.brivitro.object.activity.Select_Project;
import com.brivitro.object.activity.StaitcActivity;
import com.brivitro.tech.fragment.FragmentAccountList;

/** 督查（a_type 23、6，及统计账号的督查入口）：课程、督查记录、督查员账号。 */
public class SupervisionTest extends AppTest {

	/** 从 Guide 进 LoginActivity 登录，返回登录后打开的首页 */
	static <T extends Activity> T signIn(String user) throws Exception {
		return signIn(R.id.rl_theam_2, user);
	}

	/** 从 Guide 进科学（rl_theam_2）或社会大课堂（rl_theam_1）的登录页登录 */
	static <T extends Activity> T signIn(int side, String user) throws Exception {
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		guide.findViewById(side).performClick();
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
		assertTrue(rows(list).contains("预约人数：8"));

		home.findViewById(R.id.ll_condition_6).performClick();
		pickDate(home, time.findViewById(R.id.tv_end_time), "2017-12-01");
		time.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> rows(list).contains("木工进阶"));
		assertTrue(rows(list).contains("木工基础"));

		((EditText) home.findViewById(R.id.et_sousuo)).setText("进阶");
		home.findViewById(R.id.tv_sousuo).performClick();
		waitFor(() -> !rows(list).contains("木工基础"));
		assertTrue(rows(list).contains("木工进阶"));

		assertTrue(firstRowShown(list));
		clickRow(list, "木工进阶");
		Intent detail = nextStarted(home);
		assertEquals(ActivitySxczCourseDetail.class.getName(), detail.getComponent().getClassName());
		Activity course = open(detail);
		waitFor(() -> texts(course.getWindow().getDecorView()).contains("制作小板凳"));
		assertTrue(texts(course.getWindow().getDecorView()).contains("第一职校"));
	}

	@Test
	public void keywordFromTheFilterBarNarrowsTheCourses() throws Exception {
		SupervisionMainActivity home = signIn("ducha23");
		waitFor(() -> popup() != null && popup().isShowing());
		View time = popup().getContentView();
		pickDate(home, time.findViewById(R.id.tv_start_time), "2017-10-01");
		pickDate(home, time.findViewById(R.id.tv_end_time), "2017-12-01");
		time.findViewById(R.id.tv_ok).performClick();
		ListView list = (ListView) home.findViewById(R.id.content);
		waitFor(() -> rows(list).contains("木工基础") && rows(list).contains("木工进阶"));
		home.findViewById(R.id.ll_condition_3).performClick();
		View keyword = popup().getContentView();
		((EditText) keyword.findViewById(R.id.et_keyworlds)).setText("进阶");
		keyword.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> !rows(list).contains("木工基础"));
		assertFalse(rows(list).contains("木工基础"));
		assertTrue(rows(list).contains("木工进阶"));
	}

	/** 督查记录的第 i 个检查项（a1 为 0，e1 为最后一个） */
	static View item(Activity visto, int i) {
		return ((LinearLayout) visto.findViewById(R.id.ll_visto_items)).getChildAt(i);
	}

	static String score(Activity visto, int i) {
		return texts(item(visto, i).findViewById(R.id.tv_visto_score));
	}

	static void check(Activity visto, int i, boolean checked) {
		((CheckBox) item(visto, i).findViewById(R.id.cb_visto_item)).setChecked(checked);
	}

	static String total(Activity visto) {
		return texts(visto.findViewById(R.id.total_score));
	}

	/** 点检查项的添加图片，选图页交回测试里做的一个文件，等它上传完 */
	static void addPicture(Activity visto, int i) throws Exception {
		item(visto, i).findViewById(R.id.iv_visto_add).performClick();
		Intent choose = nextStarted(visto);
		assertEquals(SelectPhotoActivity.class.getName(), choose.getComponent().getClassName());
		pickPhoto(visto, choose);
	}

	/** 长按检查项的第 k 张图片，在提示框里点确定 */
	static void removePicture(Activity visto, int i, int k) {
		((LinearLayout) item(visto, i).findViewById(R.id.ll_visto_images)).getChildAt(k).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 选资源单位（SelectUnit）、项目（Select_Project）、按日期筛课程（Select_Course），课程回到督查记录 */
	static void pickCourse(Activity visto) throws Exception {
		visto.findViewById(R.id.et_unit_name).performClick();
		Intent unitIntent = nextStarted(visto);
		SelectUnit unit = open(unitIntent);
		ListView units = (ListView) unit.findViewById(R.id.xListView);
		waitFor(() -> rows(units).contains("第二职校"));
		clickRow(units, "第一职校");
		shadowOf(visto).receiveResult(unitIntent, Activity.RESULT_OK, shadowOf(unit).getResultIntent());

		visto.findViewById(R.id.et_course).performClick();
		Select_Project project = open(nextStarted(visto));
		ListView projects = (ListView) project.findViewById(R.id.content);
		waitFor(() -> rows(projects).contains("木工实训"));
		assertFalse(rows(projects).contains("汽修体验"));
		assertTrue(rows(projects).contains("自然与环境"));// 领域 1，与筛选的读法相同
		project.findViewById(R.id.ll_condition_3).performClick();// 地区：第一职校在东城区
		clickRow((ListView) popup().getContentView().findViewById(R.id.lv_air), "西城区");
		waitFor(() -> !rows(projects).contains("木工实训"));
		assertFalse(rows(projects).contains("木工实训"));
		project.findViewById(R.id.ll_condition_3).performClick();
		clickRow((ListView) popup().getContentView().findViewById(R.id.lv_air), "东城区");
		waitFor(() -> rows(projects).contains("木工实训"));
		clickRow(projects, "木工实训");
		Select_Course course = open(nextStarted(project));
		ListView courses = (ListView) course.findViewById(R.id.content);
		waitFor(() -> rows(courses).contains("职校实训楼103"));
		course.findViewById(R.id.ll_condition_2).performClick();
		View time = popup().getContentView();
		pickDate(course, time.findViewById(R.id.tv_start_time), "2017-10-01");
		pickDate(course, time.findViewById(R.id.tv_end_time), "2017-10-30");
		time.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> !rows(courses).contains("职校实训楼103"));
		clickRow(courses, "职校实训楼101");
		waitFor(() -> texts(visto.findViewById(R.id.et_address)).length() > 0);
	}

	@Test
	public void inspectorRecordsAnInspection() throws Exception {
		SupervisionMainActivity home = signIn("ducha23");
		home.findViewById(R.id.tv_add_visor).performClick();
		CreateVisto visto = open(nextStarted(home));
		visto.findViewById(R.id.tv_make_appointment).performClick();
		assertEquals("请选择资源单位", toast());

		pickCourse(visto);
		assertEquals("职校实训楼101", texts(visto.findViewById(R.id.et_address)));
		visto.findViewById(R.id.et_region).performClick();
		ListView regions = (ListView) popup().getContentView().findViewById(R.id.lv_air);
		regions.performItemClick(null, 0, 0);
		check(visto, 18, true);
		addPicture(visto, 18);
		waitFor(() -> total(visto).equals("总分：12分"));
		assertEquals("12分", score(visto, 18));
		visto.findViewById(R.id.tv_make_appointment).performClick();
		waitFor(() -> visto.isFinishing());
		assertTrue(ShadowToast.showedToast("提交成功"));

		JSONObject mine = api("SupervisorRecord.lists").getJSONObject("list");
		String sr_id = "";
		for (int i = 0; i < mine.length(); i++) {
			if ("1".equals(mine.getJSONObject(mine.names().getString(i)).getString("c_id"))) {
				sr_id = mine.names().getString(i);
			}
		}
		Intent again = new Intent(home, CreateVisto.class).putExtra("sr_id", sr_id).putExtra("a_id", Appl.getAppIns().getAuth_id());
		CreateVisto opened = Robolectric.buildActivity(CreateVisto.class, again).setup().get();
		waitFor(() -> total(opened).equals("总分：12分"));
		assertTrue(((CheckBox) item(opened, 18).findViewById(R.id.cb_visto_item)).isChecked());
		assertEquals(1, ((LinearLayout) item(opened, 18).findViewById(R.id.ll_visto_images)).getChildCount());
		assertEquals("第一职校", texts(opened.findViewById(R.id.et_unit_name)));
	}

	/** 勾选且有图片才得分（a 区 1 分、b 区 3 分），e1 只看勾选；长按删图后分数跟着变，每项最多两张图 */
	@Test
	public void inspectionScoresFollowChecksAndPictures() throws Exception {
		CreateVisto visto = Robolectric.buildActivity(CreateVisto.class).setup().get();
		check(visto, 0, true);
		check(visto, 31, true);
		assertEquals("0分", score(visto, 0));
		assertEquals("总分：1分", total(visto));
		addPicture(visto, 0);
		waitFor(() -> score(visto, 0).equals("1分"));
		addPicture(visto, 8);
		waitFor(() -> ((LinearLayout) item(visto, 8).findViewById(R.id.ll_visto_images)).getChildCount() == 1);
		assertEquals("0分", score(visto, 8));
		check(visto, 8, true);
		waitFor(() -> total(visto).equals("总分：5分"));
		assertEquals("3分", score(visto, 8));

		addPicture(visto, 0);
		waitFor(() -> ((LinearLayout) item(visto, 0).findViewById(R.id.ll_visto_images)).getChildCount() == 2);
		assertEquals(View.GONE, item(visto, 0).findViewById(R.id.iv_visto_add).getVisibility());
		removePicture(visto, 0, 1);
		assertEquals("1分", score(visto, 0));
		removePicture(visto, 0, 0);
		assertEquals("0分", score(visto, 0));
		assertEquals(0, ((LinearLayout) item(visto, 0).findViewById(R.id.ll_visto_images)).getChildCount());
		assertEquals(View.VISIBLE, item(visto, 0).findViewById(R.id.iv_visto_add).getVisibility());
		addPicture(visto, 31);
		removePicture(visto, 31, 0);
		assertEquals("1分", score(visto, 31));
		check(visto, 8, false);
		assertEquals("总分：1分", total(visto));
	}

	/** 首页正显示的选项卡 */
	static View shownTab(Activity home) {
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.content_frame);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return frame.getChildAt(i);
			}
		}
		throw new AssertionError("no tab shown");
	}

	/** 督查员账号：列表、打开一个、添加一个（姓名为空时照代码提示）；按关键字筛过后加载更多仍是筛过的 */
	@Test
	public void inspectorManagesAccounts() throws Exception {
		SupervisionMainActivity home = signIn("ducha23");
		((LinearLayout) home.findViewById(R.id.tab_widget)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView accounts = (ListView) shownTab(home).findViewById(R.id.content);
		waitFor(() -> rows(accounts).contains("ducha23b"));
		assertTrue(rows(accounts).contains("督查员马"));
		clickRow(accounts, "ducha23b");
		AddAccount edit = open(nextStarted(home));
		waitFor(() -> texts(edit.findViewById(R.id.input_name_update)).equals("督查员马"));
		assertEquals("ducha23b", texts(edit.findViewById(R.id.input_account_update)));
		((TextView) edit.findViewById(R.id.input_name_update)).setText("督查员马力");
		edit.findViewById(R.id.btn_login).performClick();
		waitFor(() -> rows(accounts).contains("督查员马力"));
		assertTrue(rows(accounts).contains("ducha23b"));

		shownTab(home).findViewById(R.id.tv_add_vision).performClick();
		AddAccount add = open(nextStarted(home));
		((TextView) add.findViewById(R.id.input_account)).setText("ducha23c");
		add.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入姓名!", toast());
		((TextView) add.findViewById(R.id.input_name)).setText("督查员牛");
		((TextView) add.findViewById(R.id.input_password)).setText("654321");
		((TextView) add.findViewById(R.id.input_pwd)).setText("654321");
		add.findViewById(R.id.btn_login).performClick();
		waitFor(() -> rows(accounts).contains("ducha23c"));
		assertEquals("操作成功", toast());
		assertTrue(add.isFinishing());

		for (int i = 0; i < 8; i++) {// 共 11 个账号，有第二页
			api("SupervisorRecord.authInsert", "a_account", "ducha23x" + i, "a_realname", "督查员" + i);
		}
		shownTab(home).findViewById(R.id.ll_condition_3).performClick();
		View keyword = popup().getContentView();
		((EditText) keyword.findViewById(R.id.et_keyworlds)).setText("木工");
		keyword.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> !rows(accounts).contains("ducha23"));
		boolean[] more = { false };
		accounts.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				more[0] = true;
			}
		});
		((FragmentAccountList) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onLoadMore();// 上拉加载更多
		waitFor(() -> more[0]);
		assertFalse(rows(accounts).contains("ducha23"));
	}

	/** 市教委从统计页的“督查记录”看督查记录，打开一条；督导情况记录（CreateVistoLog）和历次督查（PastInspectionActivity、PastActivity） */
	@Test
	public void cityOverseerSeesInspectionHistory() throws Exception {
		StaitcActivity stat = signIn("admin99");
		ListView menu = (ListView) stat.findViewById(R.id.xListView);
		waitFor(() -> rows(menu).contains("督查记录"));
		clickRow(menu, "督查记录");
		CityDuChaActivity city = open(nextStarted(stat));
		ListView records = (ListView) city.findViewById(R.id.content);
		waitFor(() -> rows(records).contains("总分：7"));
		assertTrue(rows(records).contains("总分：9"));
		// 按状态：两条都未读，“已读”下没有，“全部”又都在
		assertTrue(onScreen(city.findViewById(R.id.rb_yidu)));
		city.findViewById(R.id.rb_yidu).performClick();
		waitFor(() -> !rows(records).contains("总分：9"));
		assertFalse(rows(records).contains("总分：7"));
		city.findViewById(R.id.rb_all).performClick();
		waitFor(() -> rows(records).contains("总分：9"));
		clickRow(records, "总分：9");
		Intent record = nextStarted(city);
		assertEquals(CreateVisto.class.getName(), record.getComponent().getClassName());
		assertEquals("1", record.getStringExtra("sr_id"));
		CreateVisto items = open(record);
		waitFor(() -> total(items).equals("总分：9分"));
		assertEquals("总分：9分", total(items));

		Activity log = open(new Intent(record).setClass(city, CreateVistoLog.class));
		waitFor(() -> texts(log.findViewById(R.id.input_advice)).equals("课堂秩序良好"));
		assertEquals("9分", texts(log.findViewById(R.id.total_score)));
		assertEquals("4分", texts(log.findViewById(R.id.sr_management_score)));

		Activity past = open(new Intent(city, PastInspectionActivity.class).putExtra("sr_id", "1"));
		ListView pasts = (ListView) past.findViewById(R.id.pullToRefresh);
		waitFor(() -> rows(pasts).contains("灭火器过期"));
		assertTrue(rows(pasts).contains("安全教育到位"));
		Activity sticky = open(new Intent(city, PastActivity.class));
		waitFor(() -> texts(sticky.findViewById(R.id.rv_sticky_example)).contains("制度齐全"));
	}

	/** a_type 6 登录后是督导首页的督查记录；统计账号从统计页打开“项目列表”和“督查记录” */
	@Test
	public void visorHomeAndStatisticsEntries() throws Exception {
		SuperVisorMainActivity visor = signIn("visor6");
		ListView mine = (ListView) visor.findViewById(R.id.content);
		waitFor(() -> rows(mine).contains("职校实训楼101"));
		assertFalse(rows(mine).contains("职校实训楼102"));
		assertTrue(firstRowShown(mine));

		StaitcActivity stat = signIn(R.id.rl_theam_1, "stat4");
		ListView menu = (ListView) stat.findViewById(R.id.xListView);
		waitFor(() -> rows(menu).contains("项目列表"));
		clickRow(menu, "项目列表");
		SupervisionMainActivity projects = open(nextStarted(stat));
		assertEquals(View.INVISIBLE, projects.findViewById(R.id.tab_widget).getVisibility());
		assertEquals("项目列表", texts(projects.findViewById(R.id.tv_backfather)));
		clickRow(menu, "督查记录");
		CityDuChaActivity city = open(nextStarted(stat));
		ListView records = (ListView) city.findViewById(R.id.content);
		waitFor(() -> rows(records).contains("职校实训楼101"));
		assertTrue(rows(records).contains("职校实训楼102"));
	}

	/** 督导首页（SuperVision）按时间筛，读到分钟：同一天里时间之外的记录不在 */
	@Test
	public void visorFiltersRecordsByTimeToTheMinute() throws Exception {
		SuperVisorMainActivity visor = signIn("visor6");
		ListView mine = (ListView) visor.findViewById(R.id.content);
		waitFor(() -> rows(mine).contains("职校实训楼101"));
		long at = 1509000000000L;// 记录 2 的时间
		filterByTime(visor, at + 60_000, at + 3_600_000);
		waitFor(() -> !rows(mine).contains("职校实训楼101"));
		assertFalse(rows(mine).contains("职校实训楼101"));
		filterByTime(visor, at - 60_000, at);
		waitFor(() -> rows(mine).contains("职校实训楼101"));
		assertTrue(rows(mine).contains("职校实训楼101"));
	}

	/** 时间栏的起止各从日历页选好（带 color 的日历页交回 yyyy-MM-dd HH:mm），再确定 */
	private static void filterByTime(Activity home, long from, long to) {
		home.findViewById(R.id.ll_condition_4).performClick();
		View time = popup().getContentView();
		pickMinute(home, time.findViewById(R.id.tv_start_time), from);
		pickMinute(home, time.findViewById(R.id.tv_end_time), to);
		time.findViewById(R.id.tv_ok).performClick();
	}

	private static void pickMinute(Activity screen, View field, long millis) {
		field.performClick();
		String minute = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis);
		shadowOf(screen).receiveResult(nextStarted(screen), Activity.RESULT_OK, new Intent().putExtra("datetime", minute));
	}

	/** 以当前登录的账号直接问替身服务器（查看应用做出的数据） */
	static JSONObject api(String method, String... args) throws Exception {
		StringBuilder body = new StringBuilder("method=" + method + "&skey=" + Appl.getAppIns().getSkey());
		for (int i = 0; i < args.length; i += 2) {
			body.append("&args%5B").append(args[i]).append("%5D=").append(URLEncoder.encode(args[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(Appl.SERVER) + "/Api").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
