package com.brivitro.object;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.localphotodemo.bean.PhotoInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Base of the app's tests: the server stand-in on this machine, the app pointed at it, and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 leaves the choice of a free port to the stub server; the port in use is read back
		// with port().
		server = StubServer.start("stubs/server/data.json", 0);
		// The app finds the stub server through this system property, which is set before any test
		// in the class runs.
		System.setProperty(Appl.SERVER, "http://127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void clearSession() {
		// Each test starts signed out, whatever an earlier test left behind.
		Appl.getAppIns().setSkey(null);
	}

	/** Runs the main looper until the condition holds (the server's answers arrive on it), at most 10 s. */
	protected static void waitFor(Condition condition) {
		// 10 s in nanoseconds. nanoTime is not affected by changes to the wall clock.
		long deadline = System.nanoTime() + 10_000_000_000L;
		while (!condition.holds() && System.nanoTime() < deadline) {
			// Idling runs posted work, and the sleep gives the server's threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait without failing; the caller's assertion decides the
				// outcome.
				return;
			}
		}
		// One last idle runs work posted by the final answer. A timeout returns without failing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected interface Condition {
		boolean holds();
	}

	/** Waits for the next screen of the app that the given one starts (not a system request) and returns its intent. */
	protected static Intent nextStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		// Each match is stored as it is checked, because reading a started intent removes it from
		// the queue.
		waitFor(() -> (next[0] = screen(from)) != null);
		return next[0];
	}

	/** The next started intent that names a screen of the app, passing over system requests (permissions, web pages). */
	static Intent screen(Activity from) {
		Intent intent;
		// Intents without a component (permission requests, web pages) are consumed and skipped.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null && intent.getComponent() == null) {
		}
		return intent;
	}

	/** Starts the Activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		// Unchecked: T must match the class the intent names, or the caller's use fails with
		// ClassCastException.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the photo chooser that the screen opened a new picture, as if the user picked it there. */
	protected static void pickPhoto(Activity screen, Intent pick) throws Exception {
		File picture = File.createTempFile("photo", ".jpg");
		// A real 8x8 JPEG, so the file decodes as an image.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		PhotoInfo photo = new PhotoInfo();
		photo.setPath_absolute(picture.getPath());
		photo.setPath_file("file://" + picture.getPath());
		// The chosen photo travels through Appl's list. The result intent stays empty.
		Appl.getAppIns().setHasList(new ArrayList<>(List.of(photo)));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	/** The view shows a picture read from a stream (the server's), not the placeholder. */
	protected static boolean loaded(View image) {
		// getCreatedFromStream is non-null only for bitmaps decoded from a stream, which tells
		// downloaded images apart from resource placeholders.
		return ((ImageView) image).getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap()).getCreatedFromStream() != null;
	}

	/** The view is laid out whole within the screen, where a finger reaches it once it scrolls its page to it. */
	protected static boolean onScreen(View view) {
		// Scrolls ancestors to bring the view into view first. It then counts as shown only if its
		// whole height is visible.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		Rect shown = new Rect();
		return view.getHeight() > 0 && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
	}

	/** The list's first own row (after its headers) shows at least its first line of text whole on the screen. */
	protected static boolean firstRowShown(ListView list) {
		// The child index is relative to the first visible position. With one header and position
		// 0 at the top, the first own row is child 1.
		View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		View line = row == null ? null : firstText(row);
		return line != null && onScreen(line);
	}

	private static View firstText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Empty text views are passed over, so the view found always carries text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = firstText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, in order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		// trim drops the newline after the last text.
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
