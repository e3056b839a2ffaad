/*
 * Tests the parking map screen, its marker popup, the detail and navigation screens, and the place
 * search with its history under Robolectric. Map state is read by reflection from fields of the
 * AMap object and its markers. shown turns each marker into "snippet:icon entry name", so one
 * string can be compared. Location fixes are fed through the shadow LocationManager. Most tests
 * start from located or locating, which start the test server, open the map, give one fix and wait
 * for the nearby parkings. all then zooms out until every parking is shown. Refusing lets one test
 * run with location permission denied.
 */
package com.veldetix.park;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.veldetix.park.activity.park.NaviCustomActivity;
import com.veldetix.park.activity.park.ParkActivity;
import com.veldetix.park.activity.park.ParkSearchActivity;
import com.veldetix.park.activity.park.PointDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParkTest {
	/**
	 * The own-location marker has no snippet and so prints "null"; at the fix, only parking 1001
	 * is shown besides it.
	 */
	static final String NEAR = "null:location_marker 1001:ic_park_green_pay";

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses; a missing field
	 * fails the test through AssertionError.
	 */
	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Refuses location requests without the location permission, as Android does. */
	@Implements(LocationManager.class)
	public static class Refusing extends ShadowLocationManager {
		@Implementation
		protected void requestLocationUpdates(String provider, long time, float distance, LocationListener l, Looper looper) {
			// Only the coarse permission is checked; when granted, the call falls through to the
			// normal shadow, which keeps the listener for simulated fixes.
			if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("no location permission");
			}
			super.requestLocationUpdates(provider, time, distance, l, looper);
		}
	}

	static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A network-provider fix with 30 m accuracy; one second of looper time lets the listener
	 * receive it.
	 */
	static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(30);
		shadowOf(lm()).simulateLocation(l);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static List<Marker> markers(ParkActivity a) {
		// The marker list is read from the map object by reflection, through an unchecked cast.
		return (List<Marker>) get(get(a, "aMap"), "markers");
	}

	/** Parking id and icon of each marker on the map, once they are as expected or ten seconds passed. */
	static String shown(ParkActivity a, String expected) {
		TestSupport.idleUntil(() -> expected.equals(shown(a)));
		// The string is returned even after a timeout, so the caller's assertEquals shows what was
		// actually on the map.
		return shown(a);
	}

	static String shown(ParkActivity a) {
		StringBuilder sb = new StringBuilder();
		for (Marker m : markers(a)) {
			// The icon's resource id sits at options.icon.resourceId; getResourceEntryName turns
			// it into a name such as ic_park_green_pay.
			int icon = (Integer) get(get(get(m, "options"), "icon"), "resourceId");
			sb.append(m.getSnippet()).append(':').append(a.getResources().getResourceEntryName(icon)).append(' ');
		}
		return sb.toString().trim();
	}

	static void tap(ParkActivity a, String id) {
		for (Marker m : markers(a)) {
			// String.valueOf turns a null snippet into "null", so tap(a, "null") taps the location
			// or search marker.
			if (String.valueOf(m.getSnippet()).equals(id)) {
				a.onMarkerClick(m);
			}
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void zoom(ParkActivity a, int zoom) {
		((AMap) get(a, "aMap")).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2715, 120.1652), zoom));
	}

	static ParkActivity located() {
		return locating().get();
	}

	/** The map screen's controller, once the first fix shows the parking near it. */
	static ActivityController<ParkActivity> locating() {
		// The server must run before the screen is built so its parking requests get answers.
		TestSupport.server();
		ActivityController<ParkActivity> c = Robolectric.buildActivity(ParkActivity.class).setup();
		fix(30.2715, 120.1652);
		assertEquals(NEAR, shown(c.get(), NEAR));
		return c;
	}

	static void all(ParkActivity a) {
		zoom(a, 13);
		// Zoomed out to 13, parkings 1002 to 1006 are added after NEAR, each with its own icon.
		String all = NEAR + " 1003:ic_park_red 1002:ic_park_yellow_pay 1005:ic_park_green_pay 1006:ic_park_yellow_pay 1004:ic_park_grey";
		assertEquals(all, shown(a, all));
	}

	/** Locating, the fix, the parkings around it with their icons; later answers add and remove. */
	@Test
	public void mapShowsParkingsAroundTheFix() {
		TestSupport.server();
		ParkActivity a = Robolectric.buildActivity(ParkActivity.class).setup().get();
		// A progress dialog is shown from the start until the first fix arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		fix(30.2715, 120.1652);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AMap map = (AMap) get(a, "aMap");
		assertEquals(new LatLng(30.2715, 120.1652), map.getCameraPosition().target);
		// Exactly one circle is drawn around the fix.
		assertEquals(1, ((List<?>) get(map, "circles")).size());
		assertEquals(NEAR, shown(a, NEAR));
		// A second fix nearby moves the camera to it, and the set of parkings is unchanged.
		fix(30.2718, 120.1654);
		assertEquals(new LatLng(30.2718, 120.1654), map.getCameraPosition().target);
		assertEquals(NEAR, shown(a, NEAR));
		all(a);
		// Zooming back in to 18 drops the far parkings again.
		zoom(a, 18);
		assertEquals(NEAR, shown(a, NEAR));
		// Moving the camera to another area leaves only the own-location marker.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.33, 120.07), 18));
		assertEquals("null:location_marker", shown(a, "null:location_marker"));
	}

	/** tv_stop hides and shows the parkings, tv_traffic switches traffic. */
	@Test
	public void togglesHideParkingsAndSwitchTraffic() {
		ParkActivity a = located();
		// The first click hides every parking marker and the second brings back the same set.
		a.findViewById(R.id.tv_stop).performClick();
		assertEquals("null:location_marker", shown(a));
		a.findViewById(R.id.tv_stop).performClick();
		assertEquals(NEAR, shown(a));
		AMap map = (AMap) get(a, "aMap");
		a.findViewById(R.id.tv_traffic).performClick();
		// Traffic is read from the map object's trafficEnabled field, which each tv_traffic click
		// flips.
		assertTrue((Boolean) get(map, "trafficEnabled"));
		a.findViewById(R.id.tv_traffic).performClick();
		assertFalse((Boolean) get(map, "trafficEnabled"));
	}

	/** Marker taps open, switch and close the popup; back closes it; tv_detail shows the parking. */
	@Test
	public void markerPopupAndDetail() {
		ParkActivity a = located();
		all(a);
		View pop = a.findViewById(R.id.ll_pop_view);
		// Tapping the location marker does not open the popup.
		tap(a, "null");
		assertEquals(View.INVISIBLE, pop.getVisibility());
		tap(a, "1001");
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("武林广场地下停车场 | 剩余车位： | 30 | 开放时间： | 07:00-22:00 | 收费标准： | 首小时5元，之后每小时3元，每日封顶40元 | 详情 | 导航 | ", TestSupport.texts(pop));
		tap(a, "1004");
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("玉泉路路边停车位 | 剩余车位： | 未知 | 开放时间： | 07:00-19:00 | 收费标准： | 未知 | 详情 | 导航 | ", TestSupport.texts(pop));
		// Tapping the marker whose popup is open closes it.
		tap(a, "1004");
		assertEquals(View.INVISIBLE, pop.getVisibility());
		tap(a, "1002");
		a.findViewById(R.id.tv_detail).performClick();
		// peekNextStartedActivity leaves the intent in place, so TestSupport.next can still open
		// the detail screen from it.
		Map<?, ?> data = (Map<?, ?>) shadowOf(a).peekNextStartedActivity().getSerializableExtra("data");
		// The route runs from the test fix to the position of parking 1002.
		assertEquals("[30.2715,120.1652] [30.258,120.1633]", data.get("start") + " " + data.get("end"));
		PointDetailActivity d = TestSupport.next(a, PointDetailActivity.class);
		assertEquals("停车场详情 | 湖滨银泰停车场 | 杭州市上城区延安路258号 | 空余车位： | 5 | 开放时间： | 早上 08:00～晚上 23:00 | 收费标准： | 每半小时4元，夜间20:00后每小时2元 | 开始导航 | ", TestSupport.texts(d.getWindow().getDecorView()));
		// The detail screen's icon is the same yellow paid icon that parking 1002 has on the map.
		assertEquals(R.drawable.ic_park_yellow_pay, shadowOf(d.findViewById(R.id.iv_stop_icon).getBackground()).getCreatedFromResId());
		// The first back closes only the popup; the second finishes the map screen.
		a.onBackPressed();
		assertEquals(View.INVISIBLE, pop.getVisibility());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** Navigation from the popup or the detail screen opens guidance, whose text is spoken. */
	@Test
	public void navigationSpeaksGuidance() {
		ParkActivity a = located();
		tap(a, "1001");
		a.findViewById(R.id.tv_navi).performClick();
		// One second of looper time lets the click start the navigation screen.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		NaviCustomActivity n = TestSupport.next(a, NaviCustomActivity.class);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The same guidance line is shown on screen and passed to TextToSpeech.
		assertEquals("开始导航，全程约38米", ((TextView) n.findViewById(R.id.tv_navi_text)).getText().toString());
		assertEquals("开始导航，全程约38米", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		a.findViewById(R.id.tv_detail).performClick();
		PointDetailActivity d = TestSupport.next(a, PointDetailActivity.class);
		d.findViewById(R.id.tv_navi).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		TestSupport.next(d, NaviCustomActivity.class);
	}

	/** A refused location request shows tip_location_failed; without a fix no route is asked for. */
	@Test
	@Config(shadows = Refusing.class)
	public void withoutFixNoRoute() {
		TestSupport.server();
		// Both location permissions are denied, so Refusing makes the location request throw.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ParkActivity a = Robolectric.buildActivity(ParkActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		// The progress dialog is closed even though locating failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Without a fix the camera is moved by hand, and parking 1001 still loads, with no
		// location marker.
		zoom(a, 18);
		assertEquals("1001:ic_park_green_pay", shown(a, "1001:ic_park_green_pay"));
		tap(a, "1001");
		a.findViewById(R.id.tv_navi).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("请先定位当前位置", ShadowToast.getTextOfLatestToast());
		// With no fix, navigation shows a toast and starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.tv_detail).performClick();
		PointDetailActivity d = TestSupport.next(a, PointDetailActivity.class);
		// Reset so the toast checked next can only come from the detail screen.
		ShadowToast.reset();
		d.findViewById(R.id.tv_navi).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("请先定位当前位置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	static ParkSearchActivity search(ParkSearchActivity s, String keyword, int pick) {
		((TextView) s.findViewById(R.id.et_search)).setText(keyword);
		s.findViewById(R.id.tv_search).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView lv = s.findViewById(R.id.lv_search);
		// The same number is passed as position and row id; the view is null because the screen
		// does not read it.
		lv.performItemClick(null, pick, pick);
		return s;
	}

	static ParkSearchActivity open() {
		return Robolectric.buildActivity(ParkSearchActivity.class).setup().get();
	}

	static String history(ParkSearchActivity s) {
		// The main looper is idled first so that history views posted to it are in place before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		View sv = s.findViewById(R.id.sv_search_history);
		// An empty string stands for a hidden history panel.
		return sv.getVisibility() == View.VISIBLE ? TestSupport.texts(s.findViewById(R.id.ll_search_history)) : "";
	}

	/** A picked place moves the map there with the search marker, stays when the map resumes, and is offered again next visit. */
	@Test
	public void searchPicksPlaceAndKeepsIt() {
		TestSupport.login("13900060001");
		ActivityController<ParkActivity> c = locating();
		ParkActivity a = c.get();
		a.findViewById(R.id.tv_right).performClick();
		// The map screen is paused and stopped, as it would be when the search screen covers it.
		c.pause().stop();
		ParkSearchActivity s = TestSupport.next(a, ParkSearchActivity.class);
		search(s, "杭州", 1);
		ListView lv = s.findViewById(R.id.lv_search);
		assertEquals(3, lv.getAdapter().getCount());
		// Picking a row sets result code 1 on the search screen.
		assertEquals(1, shadowOf(s).getResultCode());
		// restart, then the result, then resume: the same order in which Android delivers
		// onActivityResult before onResume.
		c.restart();
		shadowOf(a).receiveResult(new Intent(a, ParkSearchActivity.class), 1, shadowOf(s).getResultIntent());
		c.resume();
		LatLng place = new LatLng(30.243690, 120.182160);
		// The picked place adds a search marker without a snippet, and parking 1006 is the one
		// shown near it.
		String there = "null:location_marker null:ic_park_search 1006:ic_park_yellow_pay";
		assertEquals(there, shown(a, there));
		assertEquals(place, ((AMap) get(a, "aMap")).getCameraPosition().target);
		// No progress dialog comes back when the map resumes with a picked place.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// "null" matches both the location and search markers, and tapping them does not open the
		// popup.
		tap(a, "null");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_pop_view).getVisibility());
		a.findViewById(R.id.tv_right).performClick();
		s = TestSupport.next(a, ParkSearchActivity.class);
		assertEquals("杭州火车站 | ", history(s));
		((ViewGroup) s.findViewById(R.id.ll_search_history)).getChildAt(0).performClick();
		assertEquals(1, shadowOf(s).getResultCode());
		assertEquals(place, ((Map<?, ?>) shadowOf(s).getResultIntent().getSerializableExtra("data")).get("position"));
	}

	/** An empty keyword is refused; history is newest first; a cleared history stays gone after the next pick. */
	@Test
	public void historyOrderAndClearing() {
		TestSupport.login("13900060002");
		ParkSearchActivity s = open();
		// A click with an empty keyword shows a toast and does not search.
		s.findViewById(R.id.tv_search).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		search(s, "广场", 1);
		search(open(), "杭州", 0);
		s = open();
		// The last pick is listed first.
		assertEquals("杭州东站 | 武林广场 | ", history(s));
		((ViewGroup) s.findViewById(R.id.ll_search_history)).getChildAt(1).performClick();
		s = open();
		assertEquals("武林广场 | 杭州东站 | ", history(s));
		s.findViewById(R.id.tv_remove_history_cache).performClick();
		// The clear needs confirming with the dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("", history(s));
		search(s, "河坊街", 0);
		// After clearing, only the new pick is listed; the earlier entries do not come back.
		assertEquals("河坊街 | ", history(open()));
	}
}
