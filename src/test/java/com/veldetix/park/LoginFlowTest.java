package com.veldetix.park;

import com.veldetix.park.activity.login.LoadingActivity;
import com.veldetix.park.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	@Test
	public void startWithoutSavedUserShowsLoginAfterSplash() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertNull(shadowOf(loading).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		LoginActivity login = TestSupport.next(loading, LoginActivity.class);
		assertTrue(loading.isFinishing());
		assertTrue(TestSupport.texts(login.getWindow().getDecorView()).contains("登录"));
	}
}
