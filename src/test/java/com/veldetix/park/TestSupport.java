package com.veldetix.park;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.veldetix.park.model.BaseModel;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.utils.DriveInfoUtil;
import com.veldetix.park.utils.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import parkserver.ParkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: starts the backend replacement once, on the address that park.server names,
 * and idles the main looper until a Volley reply has come back.
 */
public class TestSupport {
	/** The server address the app is pointed at (AppConfig.SERVER_URL reads the same setting). */
	public static final String BASE = System.getProperty("park.server", "http://127.0.0.1:18990/Intelligence/");
	private static ParkServer server;

	public static synchronized ParkServer server() {
		if (server == null) {
			int port = URI.create(BASE).getPort();
			try {
				server = ParkServer.start(port, "stubs/server/data.json");
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Logs in on the server with the code it sent, as LoginActivity does, and saves the user. */
	public static UserModel login(String mobile) {
		server();
		http(BASE + "GetMessageCode/" + mobile, null);
		java.util.Map<String, String> data = new java.util.HashMap<>();
		data.put("mobile", mobile);
		data.put("code", server.lastCode(mobile));
		data.put("guid", DriveInfoUtil.getInstance().getDeviceID());
		String body = new Gson().toJson(data);
		BaseModel<UserModel> reply = new Gson().fromJson(http(BASE + "Login", body),
				new TypeToken<BaseModel<UserModel>>() {}.getType());
		SPUtil.saveObjectToShare("key_userinfo", reply.getResult());
		return reply.getResult();
	}

	/** A GET, or a POST of the JSON body when there is one; returns the reply text. */
	public static String http(String url, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (json != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = c.getOutputStream()) {
					out.write(json.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper until cond holds, for at most ten seconds. */
	public static boolean idleUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Starts the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
		}
		ActivityController<T> c = Robolectric.buildActivity(expected, intent);
		return c.setup().get();
	}

	/** The texts of every TextView below v, in layout order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** A local endpoint answering reply, or (reply null) a JSON result echoing the content type and body. */
	public static HttpServer serve(String reply) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			String body = ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			java.util.Map<String, String> r = java.util.Map.of("success", "true", "result", body);
			byte[] b = (reply != null ? reply : new com.google.gson.Gson().toJson(r)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}
}
