/*
 * Robolectric tests for the home screen and the screens it opens, run against the server that
 * TestSupport.server() sets up. open() starts HomeActivity and waits for the banner pager to get
 * an adapter; dots() and current() read the indicator and the visible page from view state. The
 * tests cover the banner's start position and six-second step, its state across a restart, the
 * entry buttons, and an empty reply. They also cover ad links with back handling in the detail web
 * view, the about page, and feedback sending and refusal.
 */
package com.veldetix.park;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;
import com.veldetix.park.activity.about.AboutUsActivity;
import com.veldetix.park.activity.home.HomeActivity;
import com.veldetix.park.activity.home.PicDetailActivity;
import com.veldetix.park.activity.park.ParkActivity;
import com.veldetix.park.activity.pay.PayActivity;
import com.veldetix.park.activity.user.FeedBackActivity;
import com.veldetix.park.activity.user.UserActivity;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The link expected on the first ad, also used as the base for fake history entries.
	 */
	private static final String LINK = "http://www.example.com/park/spring";
	private HomeActivity home;
	private ViewPager pager;

	private ActivityController<HomeActivity> open() {
		TestSupport.server();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		home = c.get();
		pager = home.findViewById(R.id.vp_home);
		// Waits because the ads arrive in a network reply, not during setup.
		assertTrue(TestSupport.idleUntil(() -> pager.getAdapter() != null));
		return c;
	}

	/** The number of dots, then the index of each selected one. */
	private String dots() {
		ViewGroup ic = home.findViewById(R.id.ic_home);
		// For example, "3:1" means three dots with index 1 selected.
		String s = ic.getChildCount() + ":";
		for (int i = 0; i < ic.getChildCount(); i++) {
			// A dot counts as selected when its drawable was made from ic_imagecount_select.
			if (shadowOf(((ImageView) ic.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.ic_imagecount_select) {
				s += i;
			}
		}
		return s;
	}

	private View current() {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager places each page at left = width × its item index, so the shown page is
			// the child whose left matches.
			if (pager.getChildAt(i).getLeft() == pager.getWidth() * pager.getCurrentItem()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	@Test
	public void bannerShowsTheAdsAndMovesEverySixSeconds() {
		open();
		assertEquals("3:0", dots());
		// 150 is a multiple of three, which fits dot 0 of three ads.
		assertEquals(150, pager.getCurrentItem());
		// Six seconds on the looper runs one auto-step: 151 maps to dot 1.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(151, pager.getCurrentItem());
		assertEquals("3:1", dots());
		// The image loads asynchronously, so the test waits for the shown page's ImageView to get
		// a drawable.
		assertTrue(TestSupport.idleUntil(() -> ((ImageView) current()).getDrawable() != null));
	}

	/** An unchanged list on return keeps the page, and one loop runs on. */
	@Test
	public void returnKeepsThePageAndOneLoop() {
		ActivityController<HomeActivity> c = open();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		AtomicBoolean back = new AtomicBoolean();
		// Flags completion of the request made when the screen comes back, so the checks wait for
		// it.
		home.mRequestQueue.addRequestFinishedListener(r -> back.set(true));
		// A full lifecycle round trip makes the screen ask for the ads again.
		c.pause().stop().restart().start().resume();
		assertTrue(TestSupport.idleUntil(back::get));
		assertEquals(151, pager.getCurrentItem());
		assertEquals("3:1", dots());
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// Exactly one step after six more seconds; a second running loop would have moved it two.
		assertEquals(152, pager.getCurrentItem());
	}

	@Test
	public void entriesOpenTheirScreens() {
		open();
		int[] ids = {R.id.tv_park, R.id.tv_pay, R.id.tv_user, R.id.tv_aboutus};
		Class<?>[] to = {ParkActivity.class, PayActivity.class, UserActivity.class, AboutUsActivity.class};
		for (int i = 0; i < 4; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(to[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** A reply without a list empties the banner. */
	@Test
	public void replyWithoutAdsEmptiesTheBanner() throws Exception {
		ActivityController<HomeActivity> c = open();
		// A separate server that answers success with no result field.
		HttpServer s = TestSupport.serve("{\"success\":\"true\"}");
		// HurlStack's URL rewriter sends every request to that server, whatever address the app
		// builds.
		home.mRequestQueue = Volley.newRequestQueue(home, new HurlStack(u -> "http://127.0.0.1:" + s.getAddress().getPort() + "/"));
		c.pause().stop().restart().start().resume();
		assertTrue(TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 0));
		assertEquals("0:", dots());
		// Stopped so its port is released.
		s.stop(0);
	}

	/** Back leaves on the start page, and (back key or title button) when the link redirected on its first load. */
	@Test
	public void adOpensItsLinkAndBackLeaves() {
		open();
		current().performClick();
		// Peeked before TestSupport.next so the same intent can rebuild PicDetailActivity twice
		// below.
		Intent intent = shadowOf(home).peekNextStartedActivity();
		PicDetailActivity pic = TestSupport.next(home, PicDetailActivity.class);
		assertEquals(LINK, shadowOf((WebView) pic.findViewById(R.id.wv_about)).getLastLoadedUrl());
		pic.onBackPressed();
		assertTrue(pic.isFinishing());
		for (int i = 0; i < 2; i++) {
			pic = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get();
			// One history entry stands for the page the link redirected to on its first load; back
			// must still finish.
			shadowOf((WebView) pic.findViewById(R.id.wv_about)).pushEntryToHistory(LINK + "/welcome");
			// Pass 0 uses the back key and pass 1 the title's ll_left button.
			if (i == 0) {
				pic.onBackPressed();
			} else {
				pic.findViewById(R.id.ll_left).performClick();
			}
			assertTrue(pic.isFinishing());
		}
	}

	/** An ad without a link opens nothing; past the first page both backs step back in the page. */
	@Test
	public void noLinkOpensNothingAndBackStepsBackFirst() {
		open();
		current().performClick();
		PicDetailActivity pic = TestSupport.next(home, PicDetailActivity.class);
		// Moves the banner on to the second ad, which has no link.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		current().performClick();
		// No activity is started for the ad without a link.
		assertNull(shadowOf(home).getNextStartedActivity());
		WebView wv = pic.findViewById(R.id.wv_about);
		ShadowWebView sw = shadowOf(wv);
		sw.pushEntryToHistory(LINK);
		// Two history entries put the page past its start, so ll_left steps back to LINK instead
		// of closing.
		sw.pushEntryToHistory(LINK + "/more");
		pic.findViewById(R.id.ll_left).performClick();
		assertEquals(LINK, wv.getUrl());
		assertFalse(pic.isFinishing());
		// The entry is pushed again so the back key has a page to step back from.
		sw.pushEntryToHistory(LINK + "/more");
		pic.onBackPressed();
		assertEquals(LINK, wv.getUrl());
		assertFalse(pic.isFinishing());
		// Back at the first entry, so ll_left now finishes.
		pic.findViewById(R.id.ll_left).performClick();
		assertTrue(pic.isFinishing());
	}

	@Test
	public void aboutUsShowsTheServersPage() {
		open();
		home.findViewById(R.id.tv_aboutus).performClick();
		AboutUsActivity about = TestSupport.next(home, AboutUsActivity.class);
		ShadowWebView sw = shadowOf((WebView) about.findViewById(R.id.wv_about));
		// The page content arrives by request, so the test waits for loadDataWithBaseURL.
		assertTrue(TestSupport.idleUntil(() -> sw.getLastLoadDataWithBaseURL() != null));
		assertTrue(sw.getLastLoadDataWithBaseURL().data.contains("客服电话：0571-88888888"));
	}

	@Test
	public void feedbackIsSentWithTheUsersMobile() {
		// The feedback is expected to be filed under this mobile.
		TestSupport.login("13900010001");
		open();
		home.findViewById(R.id.tv_user).performClick();
		UserActivity user = TestSupport.next(home, UserActivity.class);
		user.findViewById(R.id.ll_user_feed_back).performClick();
		FeedBackActivity fb = TestSupport.next(user, FeedBackActivity.class);
		((EditText) fb.findViewById(R.id.et_feed_back)).setText(" 车位数不准 ");
		fb.findViewById(R.id.tv_submit).performClick();
		assertTrue(TestSupport.idleUntil(fb::isFinishing));
		assertEquals("反馈提交成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
		// The server stored the text with the surrounding spaces trimmed.
		assertEquals("车位数不准", TestSupport.server().lastFeedback("13900010001"));
	}

	/** Blank text sends nothing; a refused feedback shows the server's reason and stays. */
	@Test
	public void blankOrRefusedFeedbackStays() {
		TestSupport.server();
		UserModel u = new UserModel();
		u.setMobile("13900019999");
		// Stores a user whose mobile the server answers with 用户不存在.
		SPUtil.saveObjectToShare("key_userinfo", u);
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText et = fb.findViewById(R.id.et_feed_back);
		et.setText("   ");
		fb.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// Nothing is queued: the blank check stops before any request is built.
		assertTrue(fb.baseRequest_list.isEmpty());
		et.setText("好");
		fb.findViewById(R.id.tv_submit).performClick();
		assertTrue(TestSupport.idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(fb.isFinishing());
		// The progress dialog is closed after the failure reply.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
