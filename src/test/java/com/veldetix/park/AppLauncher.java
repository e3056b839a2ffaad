package com.veldetix.park;

import android.app.Activity;
import android.content.Intent;

import com.veldetix.park.activity.login.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend replacement, launches the app as the manifest
 * joins it (PuBeiApplication, then LoadingActivity) and prints the screen that shows with its texts.
 * Not named *Test, so the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() {
		TestSupport.server();
		Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		final Activity[] shown = {screen};
		TestSupport.idleUntil(() -> {
			Intent next = shadowOf(shown[0]).peekNextStartedActivity();
			if (next != null) {
				shadowOf(shown[0]).getNextStartedActivity();
				shown[0] = start(next);
			}
			return shown[0] != screen;
		});
		System.out.println("屏幕: " + shown[0].getClass().getSimpleName());
		System.out.println("文字: " + TestSupport.texts(shown[0].getWindow().getDecorView()));
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
