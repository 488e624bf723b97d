package com.brivitro.object;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void welcomeOpensGuideWhichOpensBothSignIns() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With no saved session, Welcome must open Guide.
		Intent next = nextStarted(welcome);
		assertEquals(Guide.class.getName(), next.getComponent().getClassName());

		Guide guide = open(next);
		// Each click queues one request, read right after it, so the two clicks are checked
		// separately.
		guide.findViewById(R.id.rl_theam_1).performClick();
		assertEquals(SocailLogin.class.getName(), nextStarted(guide).getComponent().getClassName());
		guide.findViewById(R.id.rl_theam_2).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
	}
}
