package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.object.activity.CategoryActivity;
import com.brivitro.object.activity.CityHomeActivity;
import com.brivitro.object.activity.SearchActivity;
import com.brivitro.object.activity.StaitcActivity;
import com.brivitro.object.thread.CustomProgressDialogUtils;
import com.brivitro.tech.fragment.StuSocialMain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** From Welcome through Guide to the two sign-in screens and the homes, against the stand-in. */
public class SignInTest extends AppTest {

	/** Starts the app at Welcome and returns the screen it opens after its 2 s (Guide, or a home when signed in). */
	static Activity start() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Welcome opens its next screen only after 2 s, so the main looper is advanced by that
		// much before asking what it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return open(nextStarted(welcome));
	}

	/** Opens SocailLogin (R.id.rl_theam_1) or LoginActivity (R.id.rl_theam_2) from Guide. */
	static Activity loginScreen(Activity guide, int side) throws Exception {
		// The click queues one start request on Guide, and nextStarted reads that one, so each
		// call gives a fresh sign-in screen from the same Guide.
		guide.findViewById(side).performClick();
		return open(nextStarted(guide));
	}

	/** Fills the sign-in screen and presses the button. */
	static Activity signIn(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.edit_login_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Signs in and returns the name of the screen that opens. */
	static String homeOf(Activity guide, int side, String user) throws Exception {
		// 123456 is the password every successful sign-in in these tests uses; 654321 is the one
		// refused as wrong.
		return nextStarted(signIn(loginScreen(guide, side), user, "123456")).getComponent().getClassName();
	}

	/** Waits for the toast and checks that the screen opened nothing. */
	static void refused(Activity login, String message) {
		// The toast can come after a round trip, so wait for that exact text. assertNull then
		// shows that the refusal started no screen.
		waitFor(() -> message.equals(toast()));
		assertEquals(message, toast());
		assertNull(screen(login));
	}

	@Test
	public void guideShowsTheNewestNoticeWithItsLink() throws Exception {
		Activity guide = start();
		TextView notice = guide.findViewById(R.id.tv_notice);
		waitFor(() -> notice.length() > 0);
		// The notice begins with two ideographic spaces, which are part of the expected text.
		assertEquals("　　新学期社会实践报名开始，详见通知。查看详情", notice.getText().toString());
		((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
		assertEquals("http://127.0.0.1:" + server.port() + "/notice/3.html",
				shadowOf(guide).getNextStartedActivity().getDataString());
	}

	@Test
	public void socialSignInRefusesThenStoresTheSessionAndOpensTheHomeOfEachType() throws Exception {
		Activity guide = start();
		Activity login = loginScreen(guide, R.id.rl_theam_1);
		refused(signIn(login, "", "123456"), "请填写用户名");
		refused(signIn(login, "teacher1", ""), "请填写用户密码");
		refused(signIn(login, "teacher1", "654321"), "用户名或密码错误");
		// supervisor_account_1 to supervisor_account_4 must all be refused with the same message.
		for (int n = 1; n <= 4; n++) {
			refused(signIn(login, "supervisor_account_" + n, "123456"), "暂不支持社会实践活动登录");
		}
		// After the refusals, the same screen still accepts a valid sign-in without being
		// reopened.
		signIn(login, "teacher1", "123456");
		assertEquals(SocailMain.class.getName(), nextStarted(login).getComponent().getClassName());
		Appl appl = Appl.getAppIns();
		assertEquals("11", appl.getAuth_id());
		assertEquals("2", appl.getA_type());
		assertEquals(32, appl.getSkey().length());
		SharedPreferences saved = appl.getPreferences();
		// Together, directlyLogin, loginFlag, username and password are what let restart sign in
		// again at start.
		assertTrue(saved.getBoolean("directlyLogin", false));
		assertEquals("socail", saved.getString("loginFlag", ""));
		assertEquals("teacher1", saved.getString("username", ""));
		assertEquals("123456", saved.getString("password", ""));

		// Each row is a user and the home it must open. city21 and admin99 share CityHomeActivity.
		String[][] homes = { { "student1", StuSocialMain.class.getName() }, { "stat4", StaitcActivity.class.getName() },
				{ "visor6", SuperVisorMainActivity.class.getName() }, { "manager12", CategoryActivity.class.getName() },
				{ "city21", CityHomeActivity.class.getName() }, { "admin99", CityHomeActivity.class.getName() } };
		for (String[] home : homes) {
			// The user name is the failure message, so a wrong row names its account.
			assertEquals(home[0], home[1], homeOf(guide, R.id.rl_theam_1, home[0]));
		}
	}

	@Test
	public void scienceSignInRefusesThenOpensTheHomeOfEachType() throws Exception {
		Activity guide = start();
		Activity login = loginScreen(guide, R.id.rl_theam_2);
		refused(signIn(login, "", "123456"), "请填写用户名");
		refused(signIn(login, "unit3", ""), "请填写密码");
		refused(signIn(login, "unit3", "654321"), "用户名或密码错误");
		// None of the three refusals stored a session key.
		assertNull(Appl.getAppIns().getSkey());

		String[][] homes = { { "student1", StudentMainActivity.class.getName() }, { "unit3", UnitMainActivity.class.getName() },
				{ "unit5", UnitMainActivity.class.getName() }, { "visor6", SuperVisorMainActivity.class.getName() },
				{ "ducha23", SupervisionMainActivity.class.getName() }, { "admin99", StaitcActivity.class.getName() } };
		for (String[] home : homes) {
			assertEquals(home[0], home[1], homeOf(guide, R.id.rl_theam_2, home[0]));
		}
		// The loop signed in on the science side last, so the saved flag reads "sicense".
		assertEquals("sicense", Appl.getAppIns().getPreferences().getString("loginFlag", ""));
	}

	@Test
	public void guestSignInOpensSearchAsATourist() throws Exception {
		Activity guide = start();
		// Both sign-in screens offer the guest button, and each must lead to search as a tourist
		// with type "2".
		for (int side : new int[] { R.id.rl_theam_1, R.id.rl_theam_2 }) {
			Activity login = loginScreen(guide, side);
			login.findViewById(R.id.loginBy_Tourist).performClick();
			assertEquals(SearchActivity.class.getName(), nextStarted(login).getComponent().getClassName());
			assertTrue(Appl.getAppIns().getIsTourist());
			assertEquals("2", Appl.getAppIns().getA_type());
		}
	}

	@Test
	public void guestFilterAfterLoadingMoreShowsTheFirstPage() throws Exception {
		Activity login = loginScreen(start(), R.id.rl_theam_2);
		login.findViewById(R.id.loginBy_Tourist).performClick();
		SearchActivity search = open(nextStarted(login));
		ListView list = search.findViewById(R.id.content);
		// The first load gives 12 rows and loading more gives 14. A keyword filter must then
		// replace them with a first page of 12, not append.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
		// The last position is the list footer, and clicking its hint loads more.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_hint).performClick();
		waitFor(() -> list.getAdapter().getCount() == 14);
		search.findViewById(R.id.ll_condition_1).performClick();
		View keyword = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) keyword.findViewById(R.id.et_keyworlds)).setText("科学");
		keyword.findViewById(R.id.tv_ok).performClick();
		// Wait for the count to leave 14 before checking that it is exactly 12.
		waitFor(() -> list.getAdapter().getCount() != 14);
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void signingInAgainAtStartOpensTheSavedSidesHomeOrGuideWhenRefused() throws Exception {
		Activity guide = start();
		assertEquals(SocailMain.class.getName(), homeOf(guide, R.id.rl_theam_1, "teacher1"));
		// Restart signs in with the saved side and credentials, so a social sign-in comes back to
		// SocailMain and a science one to UnitMainActivity.
		assertEquals(SocailMain.class.getName(), restart());
		assertEquals(UnitMainActivity.class.getName(), homeOf(guide, R.id.rl_theam_2, "unit5"));
		assertEquals(UnitMainActivity.class.getName(), restart());
		// A wrong saved password makes the sign-in at start fail. Welcome then opens Guide and
		// shows the refusal toast.
		Appl.getAppIns().getEditor().putString("password", "654321").commit();
		assertEquals(Guide.class.getName(), restart());
		assertEquals("用户名或密码错误", toast());
	}

	/** Starts Welcome again and returns the name of the screen it opens. */
	static String restart() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return nextStarted(welcome).getComponent().getClassName();
	}

	@Test
	public void versionCheckOffersANewVersionAndDownloadsIt() throws Exception {
		Activity guide = start();
		for (int side : new int[] { R.id.rl_theam_1, R.id.rl_theam_2 }) {
			loginScreen(guide, side);
			waitFor(() -> !CustomProgressDialogUtils.isShow);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
		File newer = File.createTempFile("data", ".json");
		newer.deleteOnExit();
		// Only the exact text "version": "1.0" is replaced. If data.json spells it differently,
		// nothing changes and no offer appears.
		Files.write(newer.toPath(), data.replace("\"version\": \"1.0\"", "\"version\": \"1.1\"").getBytes(StandardCharsets.UTF_8));
		StubServer updated = StubServer.start(newer.getPath(), 0);
		// The app is pointed at the second server. The finally block points it back so later tests
		// reach the first one.
		System.setProperty(Appl.SERVER, "http://127.0.0.1:" + updated.port());
		try {
			Activity login = null;
			AlertDialog offer = null;
			// Science first and social last, so login ends as the social screen that receives the
			// install request.
			for (int side : new int[] { R.id.rl_theam_2, R.id.rl_theam_1 }) {
				// Clearing earlier dialogs makes the wait see only the offer from this screen.
				ShadowAlertDialog.reset();
				login = loginScreen(guide, side);
				waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
				offer = ShadowAlertDialog.getLatestAlertDialog();
				TextView size = offer.findViewById(R.id.tv_version_size);
				waitFor(() -> size.length() > 0);
				assertEquals("版本:v1.1", ((TextView) offer.findViewById(R.id.tv_version)).getText().toString());
				// The served file holds only the 7 bytes "APK 1.1", so its size shows as 0.0MB.
				assertEquals("版本大小:0.0MB", size.getText().toString());
			}
			offer.findViewById(R.id.bt_ok).performClick();
			AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
			TextView progress = download.findViewById(R.id.tv_progress);
			// These are effectively-final copies for the lambda. getNextStartedActivity consumes
			// each request, so install[0] keeps the one that matched and requests without a type
			// are skipped.
			Activity social = login;
			Intent[] install = new Intent[1];
			waitFor(() -> (install[0] = shadowOf(social).getNextStartedActivity()) != null && install[0].getType() != null);
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			assertTrue(progress.getText().toString().endsWith("%"));
			// The download is written under external storage at object/android0706.apk.
			File apk = new File(Environment.getExternalStorageDirectory(), "object/android0706.apk");
			assertEquals("APK 1.1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		} finally {
			updated.stop();
			System.setProperty(Appl.SERVER, "http://127.0.0.1:" + server.port());
		}
	}
}
