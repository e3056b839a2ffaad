/*
 * Drives the splash, login, user and logout screens under Robolectric against the local test
 * server from TestSupport. Each test checks which screen is started, which toast appears and what
 * is left under the "key_userinfo" preference. Fake main-looper time drives the splash delay and
 * the get-code countdown, and TestSupport.idleUntil waits for replies that come back over real
 * sockets. The splash helper runs the splash with a saved user and returns the intent it started.
 * closedPort gives a port where nothing listens, and config builds a RequestConfig so BaseRequest
 * can be called directly.
 */
package com.veldetix.park;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;
import com.veldetix.park.activity.home.HomeActivity;
import com.veldetix.park.activity.login.LoadingActivity;
import com.veldetix.park.activity.login.LoginActivity;
import com.veldetix.park.activity.user.UserActivity;
import com.veldetix.park.activity.user.UserInfoActivity;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.net.BaseRequest;
import com.veldetix.park.net.RequestConfig;
import com.veldetix.park.net.VolleyCallback;
import com.veldetix.park.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	@Test
	public void startWithoutSavedUserShowsLoginAfterSplash() {
		// setup() takes the splash through create, start and resume, and it must not start
		// anything yet; the next screen appears only after the delay.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertNull(shadowOf(loading).getNextStartedActivity());
		// One second of fake time is enough for the splash's delayed step to run and start the
		// login screen.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		LoginActivity login = TestSupport.next(loading, LoginActivity.class);
		assertTrue(loading.isFinishing());
		assertTrue(TestSupport.texts(login.getWindow().getDecorView()).contains("登录"));
	}

	@Test
	public void startWithSavedUserAutoLogsInAndOpensHome() {
		// With a user saved first, the splash's auto-login request succeeds; splash(null) keeps
		// the activity's own request queue.
		TestSupport.login("13900000101");
		assertEquals(HomeActivity.class.getName(), splash(null).getComponent().getClassName());
	}

	/** Refused auto-login: one login screen, no saved user; unreachable server: home. */
	@Test
	public void startAutoLoginRefusedOrUnreachable() throws Exception {
		TestSupport.login("13900000102");
		// A different IMEI makes the server refuse auto-login for the saved user.
		PuBeiApplication.getInstance().setImei("other-device");
		assertEquals(LoginActivity.class.getName(), splash(null).getComponent().getClassName());
		// Nothing further was started through the application, so the refusal opens exactly one
		// login screen.
		assertNull(shadowOf(PuBeiApplication.getInstance()).getNextStartedActivity());
		assertNull(SPUtil.getObjectFromShare("key_userinfo"));

		// A fresh saved user is needed because the refusal above removed the previous one.
		TestSupport.login("13900000103");
		// Every request is rewritten to a closed port, so the connection fails; the splash still
		// goes home.
		assertEquals(HomeActivity.class.getName(), splash("http://127.0.0.1:" + closedPort() + "/").getComponent().getClassName());
	}

	@Test
	public void getCodeStartsCountdownAndBadPhoneSendsNothing() {
		// The shared test server must be running so the valid number's get-code request gets an
		// answer.
		TestSupport.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View get = login.findViewById(R.id.tv_get_code);
		TextView again = login.findViewById(R.id.tv_get_code_again);
		// Seven digits fail the phone check, so the click shows a toast and queues nothing, which
		// the empty baseRequest_list shows.
		type(login, "1390000", null);
		get.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(login.baseRequest_list.isEmpty());

		type(login, "13900000104", null);
		get.performClick();
		// The countdown view replaces the get-code button only after the server has answered.
		assertTrue(TestSupport.idleUntil(() -> again.getVisibility() == View.VISIBLE));
		assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, get.getVisibility());
		// At 59 seconds of fake time the countdown is still running; at 61 it has ended, so it
		// lasts between those two.
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertEquals(View.GONE, get.getVisibility());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, get.getVisibility());
		assertEquals(View.GONE, again.getVisibility());
	}

	/** Code of wrong length: no request; wrong code: server's message; right code: saved user, home. */
	@Test
	public void loginWithSmsCode() {
		String mobile = "13900000105";
		// The code is requested straight over HTTP so that the test can read it back from the
		// server with lastCode.
		TestSupport.http(TestSupport.BASE + "GetMessageCode/" + mobile, null);
		String code = TestSupport.server().lastCode(mobile);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// "123" has three digits, so login stops at the length check before any request is made.
		type(login, mobile, "123");
		login.findViewById(R.id.tv_login).performClick();
		assertEquals("请输入4位数字验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(login.baseRequest_list.isEmpty());

		// Picks a four-digit code that is sure to differ from the real one: "0001" when the real
		// code is "0000", otherwise "0000".
		type(login, mobile, code.equals("0000") ? "0001" : "0000");
		login.findViewById(R.id.tv_login).performClick();
		assertTrue(TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

		// A new code is asked for before the correct attempt, and lastCode reads that newest code.
		TestSupport.http(TestSupport.BASE + "GetMessageCode/" + mobile, null);
		type(login, mobile, TestSupport.server().lastCode(mobile));
		login.findViewById(R.id.tv_login).performClick();
		assertTrue(TestSupport.idleUntil(login::isFinishing));
		assertEquals(mobile, ((com.veldetix.park.model.UserModel) SPUtil.getObjectFromShare("key_userinfo")).getMobile());
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restartAfterPauseReRunsAutoLoginAndRefusalReturnsToLogin() {
		TestSupport.login("13900000106");
		// The controller is kept so the user screen can later be taken through pause, stop,
		// restart and resume.
		ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class).setup();
		c.get().findViewById(R.id.ll_user_info).performClick();
		UserInfoActivity info = TestSupport.next(c.get(), UserInfoActivity.class);
		// The IMEI changes while the info screen is on top, so the auto-login that runs when the
		// user screen comes back is refused.
		PuBeiApplication.getInstance().setImei("other-device");
		c.pause().stop().restart().resume();
		assertTrue(TestSupport.idleUntil(() -> c.get().isFinishing()));
		// The refusal finishes the user screen and also the info screen opened from it.
		assertTrue(info.isFinishing());
		assertNull(SPUtil.getObjectFromShare("key_userinfo"));
		assertEquals(LoginActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutEndsSessionOnServerAndReturnsToLogin() {
		TestSupport.login("13900000107");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.tv_logout).performClick();
		// Button -1 is DialogInterface.BUTTON_POSITIVE, which confirms the logout.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		assertTrue(TestSupport.idleUntil(user::isFinishing));
		assertNull(SPUtil.getObjectFromShare("key_userinfo"));
		assertEquals(LoginActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
		// Asked directly afterwards, the server answers success "false" for this number, so logout
		// ended the session on the server too.
		assertTrue(TestSupport.http(TestSupport.BASE + "AutoLogin", "{\"mobile\":\"13900000107\"}").contains("\"success\":\"false\""));
	}

	/** No connection and unreadable replies (get and post) reach the screen as err_* toasts. */
	@Test
	public void requestErrorsShowMatchingToast() throws Exception {
		// Every request to this server gets an HTML body that cannot be parsed as a reply.
		HttpServer s = TestSupport.serve("<html>busy</html>");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row is a method, a URL and the toast expected: a closed port gives the
		// connection-failure toast, and HTML to get or post gives the parse-error toast.
		String[][] cases = {{"get", "http://127.0.0.1:" + closedPort() + "/x", "网络连接失败"},
				{"get", "http://127.0.0.1:" + s.getAddress().getPort() + "/x", "数据解析错误"},
				{"post", "http://127.0.0.1:" + s.getAddress().getPort() + "/x", "数据解析错误"}};
		for (String[] k : cases) {
			// Reset so that a toast from the previous case cannot satisfy this case's wait.
			ShadowToast.reset();
			// The activity itself is passed as the callback, so its own failure handling is what
			// shows the toast.
			new BaseRequest(login, config(k[0], k[1])).start(login);
			assertTrue(k[0] + k[2], TestSupport.idleUntil(() -> k[2].equals(ShadowToast.getTextOfLatestToast())));
		}
		s.stop(0);
		// A stack that throws SocketTimeoutException on every request reaches the timeout toast
		// without waiting for a real timeout; the closed-port URL is never contacted.
		login.mRequestQueue = Volley.newRequestQueue(login, new HurlStack() {
			@Override
			public org.apache.http.HttpResponse performRequest(com.android.volley.Request<?> r, java.util.Map<String, String> h) throws java.io.IOException {
				throw new java.net.SocketTimeoutException();
			}
		});
		new BaseRequest(login, config("get", "http://127.0.0.1:" + closedPort() + "/x")).start(login);
		assertTrue(TestSupport.idleUntil(() -> "网络请求超时".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** An upload sends multipart; a post with neither data nor a type sends {} and its reply still arrives. */
	@Test
	public void uploadAndBarePostHandReplyToCallback() throws Exception {
		// With no fixed body, the server's reply holds the request's content type and body, which
		// is what the assertions below read.
		HttpServer s = TestSupport.serve(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		File f = File.createTempFile("plate", ".txt");
		Files.write(f.toPath(), "图片数据".getBytes(StandardCharsets.UTF_8));
		RequestConfig rc = config("upload", "http://127.0.0.1:" + s.getAddress().getPort() + "/up");
		// Map.of gives an immutable map, so it is copied into a HashMap before being handed to the
		// config.
		rc.setFiles(new HashMap<>(java.util.Map.of("pic", f.getPath())));
		rc.setData(new HashMap<>(java.util.Map.of("mobile", "13900000108")));
		BaseModel[] got = new BaseModel[1];
		VolleyCallback callback = new VolleyCallback() {
			public void onTaskSuccess(BaseModel rq) { got[0] = rq; }
			public void onTaskFinished(BaseModel rq) { }
			public void onTaskFail(BaseModel rq, int tag) { got[0] = rq; }
		};
		new BaseRequest(login, rc).start(callback);
		assertTrue(TestSupport.idleUntil(() -> got[0] != null));
		String echo = (String) got[0].getResult();
		assertEquals("rq_test", got[0].getRequest_code());
		// The echo starts with the request's content type, showing that the upload went out as
		// multipart with a boundary.
		assertTrue(echo, echo.startsWith("multipart/form-data; boundary="));
		assertTrue(echo, echo.contains("name=\"mobile\"") && echo.contains("13900000108"));
		assertTrue(echo, echo.contains("name=\"pic\"; filename=\"" + f.getName() + "\"") && echo.contains("图片数据"));

		rc = config("post", "http://127.0.0.1:" + s.getAddress().getPort() + "/x");
		// Neither a result class nor data is set, so this is the bare post whose body should be
		// "{}".
		rc.setCls(null);
		rc.setData(null);
		got[0] = null;
		new BaseRequest(login, rc).start(callback);
		assertTrue(TestSupport.idleUntil(() -> got[0] != null));
		// The echoed body follows the header after a newline, so an empty-object body ends the
		// reply with "\n{}".
		assertTrue(got[0].getResult() + "", (got[0].getResult() + "").endsWith("\n{}"));
		s.stop(0);
	}

	/** Runs the splash with a saved user (over a queue sending to redirect if given); returns what it opened. */
	private static Intent splash(String redirect) {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		if (redirect != null) {
			// The HurlStack URL rewriter maps every URL to redirect, so every request from this
			// queue goes to that address.
			loading.mRequestQueue = Volley.newRequestQueue(loading, new HurlStack(u -> redirect));
		}
		// The fake second covers the splash delay; the wait after it covers the real network
		// reply.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(TestSupport.idleUntil(() -> shadowOf(loading).peekNextStartedActivity() != null));
		assertTrue(loading.isFinishing());
		// getNextStartedActivity removes the intent, unlike the peek above, so it can be returned
		// to the caller.
		return shadowOf(loading).getNextStartedActivity();
	}

	/**
	 * A null code leaves the code field as it is, which lets get-code tests type only the phone.
	 */
	private static void type(Activity a, String phone, String code) {
		((TextView) a.findViewById(R.id.et_phonenum)).setText(phone);
		if (code != null) {
			((TextView) a.findViewById(R.id.et_code)).setText(code);
		}
	}

	/**
	 * Request code "rq_test" is checked on the reply later; String.class and an empty data map are
	 * the defaults each case then changes.
	 */
	private static RequestConfig config(String method, String url) {
		RequestConfig rc = new RequestConfig();
		rc.setRequestCode("rq_test");
		rc.setMethod(method);
		rc.setWebAddress(url);
		rc.setCls(String.class);
		rc.setData(new HashMap<>());
		return rc;
	}

	private static int closedPort() throws Exception {
		// Port 0 binds a free ephemeral port; the socket is closed on leaving try, so nothing is
		// listening on the returned port.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
