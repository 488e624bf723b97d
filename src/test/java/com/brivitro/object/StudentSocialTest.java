package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.localphotodemo.SelectPhotoActivity;
import com.brivitro.localphotodemo.bean.PhotoInfo;
import com.brivitro.object.activity.FeedlistActivity;
import com.brivitro.object.activity.InputActivity;
import com.brivitro.object.activity.SelectTheam;
import com.brivitro.object.activity.StuCreateActivty;
import com.brivitro.tech.fragment.StuSocialMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** 学生的社会实践：经 SocailLogin 登录到 StuSocialMain，看学年和活动、记录实践、删除记录、看评价和同学的成果、反馈和退出。 */
public class StudentSocialTest extends AppTest {

	@Test
	public void gradeYearsAndOrdersPerYearOpenOne() throws Exception {
		StuSocialMain main = signIn("student3");
		LinearLayout years = main.findViewById(R.id.content_view_grade);
		// Years are listed newest first, one line each.
		assertEquals("2017~2018学年\n2016~2017学年", texts(years));
		assertTrue(onScreen(years.getChildAt(1)));
		GridView group = main.findViewById(R.id.gv_stu_group);
		// The older year's order is not in the grid until that year is picked.
		assertFalse(titles(group).contains("参观科技馆"));

		years.getChildAt(1).findViewById(R.id.ll_content).performClick();
		waitFor(() -> titles(group).contains("参观科技馆"));
		group.performItemClick(null, titles(group).indexOf("参观科技馆"), 0);
		Intent next = nextStarted(main);
		// The order opens with the year it belongs to, "2016".
		assertEquals("2016", next.getStringExtra("wod_years"));
		StuCreateActivty order = loaded(open(next));
		assertEquals("参观科技馆", text(order, R.id.et_title));
		assertEquals("科技馆", text(order, R.id.et_groud));
		assertEquals("看到了机器人", text(order, R.id.et_feeling));
		assertEquals("返回", text(order, R.id.tv_make_appointment));
	}

	@Test
	public void recordMyPracticeSendItAndSeeItAgain() throws Exception {
		StuSocialMain main = signIn("student1");
		StuCreateActivty page = addRecord(main);
		describe(page, "科技馆门口");
		record(page, "学会了和观众交流");
		page.findViewById(R.id.tv_make_appointment).performClick();
		// The page finishes only once the record is accepted.
		waitFor(page::isFinishing);

		GridView mine = main.findViewById(R.id.gv_stu_mine);
		waitFor(() -> titles(mine).contains("科技节志愿服务"));
		StuCreateActivty again = openOrder(main, mine, "科技节志愿服务");
		assertEquals("科技馆门口", text(again, R.id.et_groud));
		assertEquals("讲解了三个展区", text(again, R.id.et_introduce));
		assertEquals("学会了和观众交流", text(again, R.id.et_feeling));
		// 4 is the rating record() sets.
		assertEquals(4, (int) ((RatingBar) again.findViewById(R.id.rb_myself_star)).getRating());
		// One photo, the one uploaded in record().
		assertEquals(1, ((GridView) again.findViewById(R.id.answer_view)).getAdapter().getCount());

		// 班主任一方：学生自建的活动和记录在替身的数据里
		String skey = call("Public.checkjsqlogin", null, "username", "teacher1", "password", "123456", "type", "1")
				.getString("skey");
		JSONObject list = call("Order.listsSociety", skey, "type", "1").getJSONObject("list");
		String oId = null;
		// Keeps the last order whose title matches. oId stays null if none does.
		for (Iterator<String> it = list.keys(); it.hasNext();) {
			JSONObject o = list.getJSONObject(it.next());
			oId = o.getString("o_title").equals("科技节志愿服务") ? o.getString("o_id") : oId;
		}
		JSONObject mineRecord = call("Order.detailSociety", skey, "o_id", oId).getJSONObject("students").getJSONObject("1");
		assertEquals("学会了和观众交流", mineRecord.getString("od_my_comment"));
		assertEquals("5", mineRecord.getString("od_complete_status"));
		// The saved record carries a non-empty rf_id.
		assertFalse(mineRecord.getString("rf_id").isEmpty());
	}

	@Test
	public void anIncompleteRecordIsRefusedAndNotSent() throws Exception {
		StuSocialMain main = signIn("student1");
		StuCreateActivty page = addRecord(main);
		describe(page, "");
		page.findViewById(R.id.tv_make_appointment).performClick();
		// The missing place is refused at once and the page stays open.
		assertEquals("请填写场地", toast());
		assertFalse(page.isFinishing());
		// The server's order list shows that nothing was sent.
		assertFalse(call("OrderLog.orderList", Appl.getAppIns().getSkey()).toString().contains("科技节志愿服务"));
	}

	@Test
	public void recordInTheTeachersOrderReachesTheTeacher() throws Exception {
		StuSocialMain main = signIn("student1");
		StuCreateActivty page = openOrder(main, main.findViewById(R.id.gv_stu_group), "参观自然博物馆");
		// Before anything is recorded, the teacher's order reads 老师未审核.
		assertEquals("老师未审核", text(page, R.id.et_course_statu));
		record(page, "看到了恐龙化石");
		page.findViewById(R.id.tv_make_appointment).performClick();
		waitFor(page::isFinishing);

		StuCreateActivty again = openOrder(main, main.findViewById(R.id.gv_stu_group), "参观自然博物馆");
		assertEquals("看到了恐龙化石", text(again, R.id.et_feeling));
		assertEquals(1, ((GridView) again.findViewById(R.id.answer_view)).getAdapter().getCount());
		String skey = call("Public.checkjsqlogin", null, "username", "teacher1", "password", "123456", "type", "1")
				.getString("skey");
		// Order "1" is read as the teacher sees it, and its address must be 自然博物馆.
		JSONObject order = call("Order.detailSociety", skey, "o_id", "1");
		assertEquals("5", order.getJSONObject("students").getJSONObject("1").getString("od_complete_status"));
		assertEquals("自然博物馆", order.getString("o_address"));
	}

	@Test
	public void removeMyRecord() throws Exception {
		StuSocialMain main = signIn("student2");
		GridView mine = main.findViewById(R.id.gv_stu_mine);
		StuCreateActivty page = openOrder(main, mine, "社区清洁日");
		page.findViewById(R.id.tv_remove).performClick();
		popup().findViewById(R.id.btsure).performClick();
		waitFor(page::isFinishing);
		assertEquals("删除成功", toast());
		waitFor(() -> !titles(mine).contains("社区清洁日"));
		assertFalse(titles(mine).contains("社区清洁日"));
		// After removal, the order answers errCode 404.
		assertEquals("404", call("Order.detailSociety", Appl.getAppIns().getSkey(), "o_id", "2").getString("errCode"));
	}

	@Test
	public void myEvaluationAndClassmatesResultsInTheSameOrder() throws Exception {
		StuSocialMain main = signIn("student2");
		StuCreateActivty page = openOrder(main, main.findViewById(R.id.gv_stu_group), "参观自然博物馆");
		assertEquals("审核通过", text(page, R.id.et_course_statu));
		assertEquals(4, (int) ((RatingBar) page.findViewById(R.id.rb_techer_star)).getRating());
		assertEquals(5, (int) ((RatingBar) page.findViewById(R.id.rb_myself_star)).getRating());
		assertEquals("收获很多", text(page, R.id.et_feeling));

		GridView classmates = page.findViewById(R.id.gv_img);
		// Classmates appear in this order.
		assertEquals("[张小明, 李小红]", titles(classmates).toString());
		classmates.getAdapter().getView(0, null, classmates).findViewById(R.id.id_nomail).performClick();
		View popup = popup();
		waitFor(() -> text(popup, R.id.et_course_statu).length() > 0);
		assertTrue(texts(popup).contains("张小明"));
		assertEquals("管理员未审核", text(popup, R.id.et_course_statu));
		// 他的成果只是他记录里的文件，不是活动的
		GridView results = popup.findViewById(R.id.gv_img);
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			// None of his results may be the order's sample.jpg.
			assertFalse(((PhotoInfo) results.getAdapter().getItem(i)).getPath_file().contains("sample.jpg"));
		}
	}

	@Test
	public void addingResultsToAnApprovedRecordKeepsTheApproval() throws Exception {
		StuSocialMain main = signIn("student2");
		StuCreateActivty page = openOrder(main, main.findViewById(R.id.gv_stu_group), "参观自然博物馆");
		record(page, "收获很多");
		page.findViewById(R.id.tv_make_appointment).performClick();
		waitFor(page::isFinishing);

		StuCreateActivty again = openOrder(main, main.findViewById(R.id.gv_stu_group), "参观自然博物馆");
		// Adding results and a feeling again keeps 审核通过.
		assertEquals("审核通过", text(again, R.id.et_course_statu));
		assertEquals("收获很多", text(again, R.id.et_feeling));
		assertEquals(1, ((GridView) again.findViewById(R.id.answer_view)).getAdapter().getCount());
	}

	@Test
	public void feedbackAndSignOutFromTheMoreScreen() throws Exception {
		StuSocialMain main = signIn("student1");
		main.findViewById(R.id.rlay_feedback).performClick();
		assertEquals(FeedlistActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.rlay_exit_login).performClick();
		assertEquals(Guide.class.getName(), nextStarted(main).getComponent().getClassName());
		// Signing out leaves an empty key, not null.
		assertEquals("", Appl.getAppIns().getSkey());
		assertTrue(main.isFinishing());
	}

	// ---- 帮助 ----

	/** Guide → SocailLogin → 学生的首页，等学年和活动都到了 */
	private static StuSocialMain signIn(String user) throws Exception {
		// Starts from Guide directly, skipping Welcome's 2 s wait.
		Guide guide = Robolectric.buildActivity(Guide.class).setup().get();
		guide.findViewById(R.id.rl_theam_1).performClick();
		SocailLogin login = open(nextStarted(guide));
		((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Intent next = nextStarted(login);
		assertEquals(StuSocialMain.class.getName(), next.getComponent().getClassName());
		StuSocialMain main = open(next);
		// Both the activity grid and the year list must be filled before callers read them.
		waitFor(() -> ((GridView) main.findViewById(R.id.gv_stu_group)).getAdapter() != null
				&& ((LinearLayout) main.findViewById(R.id.content_view_grade)).getChildCount() > 0);
		return main;
	}

	/** 点首页网格里的活动，打开它的记录页 */
	private static StuCreateActivty openOrder(StuSocialMain main, GridView grid, String title) throws Exception {
		waitFor(() -> titles(grid).contains(title));
		grid.performItemClick(null, titles(grid).indexOf(title), 0);
		return loaded(open(nextStarted(main)));
	}

	private static StuCreateActivty loaded(StuCreateActivty page) {
		waitFor(() -> text(page, R.id.et_title).length() > 0);
		return page;
	}

	/** 首页“我的”最后一格（添加）打开的新记录页 */
	private static StuCreateActivty addRecord(StuSocialMain main) throws Exception {
		GridView mine = main.findViewById(R.id.gv_stu_mine);
		// The last cell of 我的 is the add cell, and it marks the request with like=like.
		mine.performItemClick(null, mine.getAdapter().getCount() - 1, 0);
		Intent next = nextStarted(main);
		assertEquals("like", next.getStringExtra("like"));
		return open(next);
	}

	/** 新活动的分类、主题、时间、场地和内容（各屏交回的结果交给 onActivityResult） */
	private static void describe(StuCreateActivty page, String place) {
		page.findViewById(R.id.tv_add_thream).performClick();
		Intent theme = nextStarted(page);
		assertEquals(SelectTheam.class.getName(), theme.getComponent().getClassName());
		assertEquals("student", theme.getStringExtra("type"));
		// receiveResult hands the screen's answer to onActivityResult as if SelectTheam had
		// returned it.
		shadowOf(page).receiveResult(theme, Activity.RESULT_OK, new Intent().putExtra("theam_id", "11")
				.putExtra("theam_content", "参观博物馆").putExtra("open", "1"));
		((EditText) page.findViewById(R.id.et_title)).setText("科技节志愿服务");
		page.findViewById(R.id.et_time).performClick();
		Intent date = nextStarted(page);
		assertEquals(CaldroidActivity.class.getName(), date.getComponent().getClassName());
		assertEquals("start", date.getStringExtra("start_or_end"));
		shadowOf(page).receiveResult(date, Activity.RESULT_OK, new Intent().putExtra("datetime", "1510128000000"));
		((EditText) page.findViewById(R.id.et_groud)).setText(place);
		page.findViewById(R.id.et_introduce).performClick();
		Intent intro = nextStarted(page);
		// The input screen is asked with type false for the introduction and true for the feeling.
		assertFalse(intro.getBooleanExtra("type", true));
		shadowOf(page).receiveResult(intro, Activity.RESULT_OK, new Intent().putExtra("content", "讲解了三个展区"));
	}

	/** 我的记录：区域、感受、自评和一张照片（上传完为止） */
	private static void record(StuCreateActivty page, String feeling) throws Exception {
		page.findViewById(R.id.et_region).performClick();
		((ListView) popup().findViewById(R.id.lv_air)).performItemClick(null, 1, 0);
		assertEquals("东城区", text(page, R.id.et_region));
		page.findViewById(R.id.et_feeling).performClick();
		Intent input = nextStarted(page);
		assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
		assertTrue(input.getBooleanExtra("type", false));
		shadowOf(page).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("content", feeling));
		((RatingBar) page.findViewById(R.id.rb_myself_star)).setRating(4);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page.findViewById(R.id.add_answer).performClick();
		Intent photos = nextStarted(page);
		assertEquals(SelectPhotoActivity.class.getName(), photos.getComponent().getClassName());
		File file = File.createTempFile("practice", ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			// An 8×8 JPEG is enough to give the upload a real image file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		PhotoInfo photo = new PhotoInfo();
		photo.setPath_absolute(file.getAbsolutePath());
		photo.setPath_file("file://" + file.getAbsolutePath());
		List<PhotoInfo> chosen = new ArrayList<>();
		chosen.add(photo);
		// The chosen photos are passed through Appl, and the result only carries file_chooser=OK.
		Appl.getAppIns().setHasList(chosen);
		shadowOf(page).receiveResult(photos, Activity.RESULT_OK, new Intent().putExtra("file_chooser", "OK"));
		// Waits until the photo reports success and no longer needs uploading.
		waitFor(() -> photo.isSucess() && !photo.isNeedUpload());
		assertTrue(photo.isSucess());
	}

	/** 网格各格显示的文字（按适配器生成格子） */
	private static List<String> titles(GridView grid) {
		List<String> list = new ArrayList<>();
		// The adapter is rechecked each pass, so a grid without one gives an empty list.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			list.add(texts(grid.getAdapter().getView(i, null, grid)));
		}
		return list;
	}

	/** 最近弹出的窗口的内容 */
	private static View popup() {
		// This is the latest popup shown anywhere in the application, not only on one screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 直接问替身服务器它的数据里有什么；skey 为 null 时不带 */
	private static JSONObject call(String method, String skey, String... args) throws Exception {
		StringBuilder body = new StringBuilder("method=" + method + (skey == null ? "" : "&skey=" + skey));
		for (int i = 0; i < args.length; i += 2) {
			// args alternate name and value, and an odd count throws. For example,
			// "username","teacher1" becomes args%5Busername%5D=teacher1.
			body.append("&").append(URLEncoder.encode("args[" + args[i] + "]", "UTF-8")).append("=")
					.append(URLEncoder.encode(args[i + 1], "UTF-8"));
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
