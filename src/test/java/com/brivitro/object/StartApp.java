package com.brivitro.object;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: launches Welcome against the server stand-in and prints each screen it reaches
 * with its visible texts. With -Dside=social|science -Duser=NAME -Dpassword=PW it signs in there too.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// Welcome needs the same 2 s as in the tests before it starts anything.
		Activity screen = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		screen = follow(screen);
		String side = System.getProperty("side");
		if (side != null) {
			// Any side other than "social" picks the science sign-in.
			screen.findViewById("social".equals(side) ? R.id.rl_theam_1 : R.id.rl_theam_2).performClick();
			screen = follow(screen);
			((EditText) screen.findViewById(R.id.edit_login_username)).setText(System.getProperty("user", ""));
			((EditText) screen.findViewById(R.id.edit_login_password)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.btn_login).performClick();
			screen = follow(screen);
		}
	}

	/** Opens what each screen starts, until one starts nothing within 3 s. */
	private static Activity follow(Activity screen) throws Exception {
		Intent next;
		// Follows chains such as Welcome to Guide until a screen stays put.
		while ((next = startedWithin(screen)) != null) {
			screen = open(next);
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.println(texts(screen.getWindow().getDecorView()));
		return screen;
	}

	private static Intent startedWithin(Activity screen) throws InterruptedException {
		// The limit is 3 s, written as 3_000_000_000 ns. nanoTime is used because it does not jump
		// with the wall clock.
		long deadline = System.nanoTime() + 3_000_000_000L;
		Intent next = null;
		while (next == null && System.nanoTime() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			next = screen(screen);
			// The pause lets background work post to the main looper before the next idle.
			Thread.sleep(10);
		}
		return next;
	}
}
