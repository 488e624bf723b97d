package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.brivitro.caldroid.CaldroidActivity;
import com.brivitro.object.activity.AnswerDetail;
import com.brivitro.object.activity.BeiYongFaceLiveActivity;
import com.brivitro.object.activity.FaceLivenessExpActivity;
import com.brivitro.object.activity.TongJiRBActivity;
import com.brivitro.object.activity.UnitActivityDetail;
import com.brivitro.tech.fragment.FragmentUnitActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** 机构老师（a_type 3）：按日期看机构的活动，课时里给学生签到、取消签到，人脸签到。 */
public class UnitTeacherTest extends AppTest {

	/** Each test starts from the data as shipped (a sign-in or a task sheet does not reach the next test). */
	@Before
	public void clearFaceFailures() throws Exception {
		UnitActivityDetail.mapStu.clear();
		stopServer();
		startServer();
	}

	@Test
	public void signInAndSeeTheActivitiesOfAChosenDate() throws Exception {
		UnitMainActivity main = signIn("unit3");
		FragmentUnitActivity fragment = (FragmentUnitActivity) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		AdapterView<?> list = (AdapterView<?>) fragment.getView().findViewById(R.id.content);
		waitFor(() -> lessons(list).contains("3D打印体验"));
		assertEquals("[机器人编程, 3D打印体验]", lessons(list).toString()); // not another teacher's lesson
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.ll_condition_1).getVisibility()); // 状态: nothing to open

		fragment.getView().findViewById(R.id.ll_condition_3).performClick();
		View dates = latestPopup().getContentView();
		pickDate(main, dates.findViewById(R.id.tv_start_time), "2017-11-22 09:00");
		pickDate(main, dates.findViewById(R.id.tv_end_time), "2017-11-22 18:00");
		dates.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> !lessons(list).contains("机器人编程"));
		assertEquals("[3D打印体验]", lessons(list).toString());
		assertTrue(texts(list).contains("科技馆三楼"));
	}

	@Test
	public void signAStudentInAndCancelTheSignIn() throws Exception {
		UnitMainActivity main = signIn("unit3");
		Appl.getAppIns().setIS_OPEN_COUNT_FACE_RECOGNITION("0"); // 不用人脸签到的机构
		UnitActivityDetail detail = openLesson(main, "3D打印体验");
		assertFalse(signed(detail, "赵小刚"));

		confirm(detail, cell(detail, "赵小刚"), false);
		waitFor(() -> signed(detail, "赵小刚"));
		assertEquals("签到成功", toast());
		assertTrue(signed(detail, "赵小刚"));

		confirm(detail, cell(detail, "赵小刚"), true);
		waitFor(() -> !signed(detail, "赵小刚"));
		assertEquals("已取消签到", toast());
		assertFalse(signed(detail, "赵小刚"));
	}

	@Test
	public void aMatchingFaceSignsTheStudentIn() throws Exception {
		UnitActivityDetail detail = openLesson(signIn("unit3"), "3D打印体验");
		Intent check = faceCheck(detail, "李小红");
		assertEquals("3", check.getStringExtra("pid")); // 课时的 courseId，随签到记给 FaceCount.insert
		// 采集到的人脸就是服务器上这名学生的照片
		String face = Base64.encodeToString(Files.readAllBytes(Paths.get(check.getStringExtra("stuimage"))), Base64.NO_WRAP);
		Intent result = capture(detail, check, FaceStatusEnum.OK, face);
		assertEquals("1", result.getStringExtra("state"));
		assertEquals("1", result.getStringExtra("status")); // FaceCount.insert 记下了
		waitFor(() -> signed(detail, "李小红"));
		assertTrue(signed(detail, "李小红"));
		assertEquals("签到成功", toast());
		assertEquals(Integer.valueOf(0), UnitActivityDetail.mapStu.get("student2"));
	}

	@Test
	public void aDifferentFaceNoFaceOrATimeoutCountFailuresAndSaySo() throws Exception {
		UnitActivityDetail detail = openLesson(signIn("unit3"), "3D打印体验");
		Intent result = capture(detail, faceCheck(detail, "赵小刚"), FaceStatusEnum.OK, photo("student2"));
		assertEquals("签到失败，请重新签一次", toast());
		assertEquals("0", result.getStringExtra("state"));
		assertEquals("2", result.getStringExtra("sendStatus"));
		assertEquals(Integer.valueOf(1), UnitActivityDetail.mapStu.get("student3"));

		Intent check = faceCheck(detail, "赵小刚");
		FaceLivenessActivity.setCapture(FaceStatusEnum.OK, "");
		Activity face = open(check);
		waitFor(face::isFinishing);
		assertEquals("未识别头像，请重新签一次", toast());
		assertEquals(300, shadowOf(face).getResultCode());
		assertEquals(Integer.valueOf(2), UnitActivityDetail.mapStu.get("student3"));

		result = capture(detail, faceCheck(detail, "赵小刚"), FaceStatusEnum.Error_DetectTimeout, null);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("采集超时"));
		assertEquals("1", result.getStringExtra("sendStatus"));
		assertEquals(Integer.valueOf(3), UnitActivityDetail.mapStu.get("student3"));
		assertFalse(signed(detail, "赵小刚"));
	}

	/** 备用人脸签到：没有存储卡时不比对就关上；采集里没有人脸时说签到失败 */
	@Test
	public void theBackupFaceSignInClosesWithoutStorageAndFailsWithoutAFace() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		FaceLivenessActivity.setCapture(FaceStatusEnum.OK, photo("student2"));
		Activity face = Robolectric.buildActivity(BeiYongFaceLiveActivity.class).setup().get();
		waitFor(face::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(face).getResultCode());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File reference = new File(Environment.getExternalStorageDirectory(), "jsqadmin/test.jpg");
		reference.getParentFile().mkdirs();
		Files.write(reference.toPath(), Base64.decode(photo("student2"), Base64.NO_WRAP));
		FaceLivenessActivity.setCapture(FaceStatusEnum.OK, "");
		Activity empty = Robolectric.buildActivity(BeiYongFaceLiveActivity.class).setup().get();
		waitFor(empty::isFinishing);
		assertEquals("签到失败，请重新签一次", toast());
		assertEquals(200, shadowOf(empty).getResultCode());
	}

	@Test
	public void theTaskSheetsOfASignedStudentAreSentSideBySideAndShownAgain() throws Exception {
		UnitMainActivity main = signIn("unit3");
		Appl.getAppIns().setIS_OPEN_COUNT_FACE_RECOGNITION("0");
		UnitActivityDetail detail = openLesson(main, "3D打印体验");
		confirm(detail, cell(detail, "赵小刚"), false);
		waitFor(() -> signed(detail, "赵小刚"));
		cell(detail, "赵小刚").findViewById(R.id.id_nomail).performClick();
		Intent sheets = nextStarted(detail);
		assertEquals(AnswerDetail.class.getName(), sheets.getComponent().getClassName());

		sendSide(open(sheets), R.id.add_image_a);
		AnswerDetail again = open(sheets);
		waitFor(() -> loaded(again.findViewById(R.id.add_image_a)));
		assertTrue(loaded(again.findViewById(R.id.add_image_a)));
		assertFalse(loaded(again.findViewById(R.id.add_image_b)));
		// 只换 B 面，A 面还在
		sendSide(again, R.id.add_image_b);
		AnswerDetail both = open(sheets);
		waitFor(() -> loaded(both.findViewById(R.id.add_image_a)) && loaded(both.findViewById(R.id.add_image_b)));
		assertTrue(loaded(both.findViewById(R.id.add_image_a)) && loaded(both.findViewById(R.id.add_image_b)));
	}

	/** 点任务单的一面，选一张图，提交，等页面关上 */
	private static void sendSide(AnswerDetail sheets, int side) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sheets.findViewById(side).performClick();
		pickPhoto(sheets, nextStarted(sheets));
		sheets.findViewById(R.id.tv_commit).performClick();
		waitFor(sheets::isFinishing);
		assertTrue(sheets.isFinishing());
	}

	@Test
	public void aTickedStudentStaysTickedWhenTheBatchGridRedraws() throws Exception {
		UnitActivityDetail detail = openLesson(signIn("unit3"), "3D打印体验");
		detail.findViewById(R.id.tv_unit_batch).performClick();
		GridView will = detail.findViewById(R.id.gv_unit_stu_will);
		waitFor(() -> child(will, "赵小刚") != null);
		View cell = child(will, "赵小刚");
		cell.findViewById(R.id.cb_stud_sign).performClick();
		will.getAdapter().getView(will.indexOfChild(cell), cell, will);// 网格重画这一格
		assertEquals("签到（1人）", texts(detail.findViewById(R.id.tv_unit_sign_selected)));
		assertTrue(((CheckBox) cell.findViewById(R.id.cb_stud_sign)).isChecked());
	}

	@Test
	public void theLessonStatisticsCountTheLessonsRostersAndSheets() throws Exception {
		Activity stat = Robolectric.buildActivity(TongJiRBActivity.class).setup().get();
		TextView shown = stat.findViewById(R.id.tv_tongji);
		waitFor(() -> shown.getText().length() > 0);
		String text = shown.getText().toString();
		assertTrue(text, text.contains("平台中有效项目数3个，上传任务单并发布课程的活动课程数:0"));
		assertTrue(text, text.contains("自主选课课时次数: 3，可接待人次: 70"));
		assertTrue(text, text.contains("已预约总次数: 3，已预约总人数: 3"));
		assertTrue(text, text.contains("已完成考勤总数(人次): 1，已上传任务单总人数(含单页)(人次): 0，已完成评价总人数(人次):1"));
	}

	/** Welcome → Guide → 科学版登录 → 机构老师首页 */
	private static UnitMainActivity signIn(String user) throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Guide guide = open(nextStarted(welcome));
		guide.findViewById(R.id.rl_theam_2).performClick();
		LoginActivity login = open(nextStarted(guide));
		((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Intent next = nextStarted(login);
		assertEquals(UnitMainActivity.class.getName(), next.getComponent().getClassName());
		return open(next);
	}

	/** 时间框打开日历（CaldroidActivity），把日历给的日期交回首页 */
	private static void pickDate(UnitMainActivity main, View field, String datetime) {
		field.performClick();
		Intent picker = nextStarted(main);
		assertEquals(CaldroidActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("datetime", datetime));
	}

	private static UnitActivityDetail openLesson(UnitMainActivity main, String name) throws Exception {
		FragmentUnitActivity fragment = (FragmentUnitActivity) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		AdapterView<?> list = (AdapterView<?>) fragment.getView().findViewById(R.id.content);
		waitFor(() -> lessons(list).contains(name));
		// 滚到这一课，点它
		int position = lessons(list).indexOf(name) + ((ListView) list).getHeaderViewsCount();
		list.setSelection(position);
		View[] row = new View[1];
		waitFor(() -> (row[0] = child(list, name)) != null);
		list.performItemClick(row[0], position, 0);
		UnitActivityDetail detail = open(nextStarted(main));
		waitFor(() -> child(detail.findViewById(R.id.gv_unit_stu), "赵小刚") != null);
		return detail;
	}

	/** 列表里课时的名称 */
	private static List<String> lessons(AdapterView<?> list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof JSONObject) {
				names.add(((JSONObject) item).optString("courseName"));
			}
		}
		return names;
	}

	/** 学生名单上的格子 */
	private static View cell(UnitActivityDetail detail, String name) {
		return child(detail.findViewById(R.id.gv_unit_stu), name);
	}

	/** 名单上学生的格子显示已签到 */
	private static boolean signed(UnitActivityDetail detail, String name) {
		View cell = cell(detail, name);
		return cell != null && cell.findViewById(R.id.image_is_passed).getVisibility() == View.VISIBLE;
	}

	private static View child(View parent, String text) {
		android.view.ViewGroup group = (android.view.ViewGroup) parent;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (texts(group.getChildAt(i)).contains(text)) {
				return group.getChildAt(i);
			}
		}
		return null;
	}

	/** 点学生（签到）或长按（取消签到），等学生信息弹窗，点确定 */
	private static void confirm(UnitActivityDetail detail, View cell, boolean cancel) {
		PopupWindow before = latestPopup();
		View target = cell.findViewById(R.id.id_nomail);
		if (cancel) {
			target.performLongClick();
		} else {
			target.performClick();
		}
		waitFor(() -> latestPopup() != before);
		View popup = latestPopup().getContentView();
		assertTrue(texts(popup).contains("第一中学"));
		assertEquals(cancel ? "取消签到" : "签到", texts(popup.findViewById(R.id.bt_ok)));
		assertEquals(View.GONE, popup.findViewById(R.id.line_noTwo).getVisibility());// 只有取消补签用它
		popup.findViewById(R.id.bt_ok).performClick();
	}

	/** 签到开启了人脸识别：确定后等打开人脸采集 */
	private static Intent faceCheck(UnitActivityDetail detail, String name) {
		confirm(detail, cell(detail, name), false);
		Intent check = nextStarted(detail);
		assertEquals(FaceLivenessExpActivity.class.getName(), check.getComponent().getClassName());
		return check;
	}

	/** 把采集结果交给人脸采集页，等它比对完关闭，结果交回课时详情 */
	private static Intent capture(UnitActivityDetail detail, Intent check, FaceStatusEnum status, String face) throws Exception {
		FaceLivenessActivity.setCapture(status, face);
		Activity activity = open(check);
		waitFor(activity::isFinishing);
		Intent result = shadowOf(activity).getResultIntent();
		shadowOf(detail).receiveResult(check, shadowOf(activity).getResultCode(), result);
		return result;
	}

	private static String photo(String student) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/Uploads/Face/" + student + ".png").openStream()) {
			return Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP);
		}
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
