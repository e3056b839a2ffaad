/*
 * Tests the fee screens (unpaid list, order detail with payment, charge standard, paid history)
 * against the test server. Users are created with TestSupport.login. plate stores a plate number
 * for a user on the server. The tests rely on a user's orders being listed only while a plate is
 * set. Lists fill in asynchronously, so checks wait with idleUntil on the text under a screen's
 * decor view. The server's state is shared across tests, so the wallet test pays back the amount
 * it spends.
 */
package com.veldetix.park;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.veldetix.park.activity.pay.HistoryPayActivity;
import com.veldetix.park.activity.pay.PayActivity;
import com.veldetix.park.activity.pay.PayDetailActivity;
import com.veldetix.park.activity.pay.PayStandardActivity;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	private static void plate(String mobile, String plate) {
		// The plate is sent in two parts, a province character and the rest; an empty rest removes
		// the plate again.
		TestSupport.http(TestSupport.BASE + "EditUserInfo", "{\"mobile\":\"" + mobile + "\",\"plateNumber1_1\":\"浙\",\"plateNumber1_2\":\"" + plate + "\"}");
	}

	private static String texts(Activity a) {
		return TestSupport.texts(a.getWindow().getDecorView());
	}

	private static boolean noData(Activity a) {
		return a.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE;
	}

	private static void pull(View v) {
		// All three events share one timestamp and x = 50; the finger goes down at y = 10 and
		// moves to 300, a downward drag that the pull-to-refresh view treats as a refresh.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	private static PayDetailActivity open(Activity list, int id, int position) {
		ListView lv = list.findViewById(id);
		// Waits until the list has a row at that position, because the orders load asynchronously.
		assertTrue(TestSupport.idleUntil(() -> lv.getCount() > position));
		lv.performItemClick(null, position, position);
		return TestSupport.next(list, PayDetailActivity.class);
	}

	private static void typePassword(PayDetailActivity detail, String psw) {
		// With a pay password set, tapping pay opens the password dialog, which must be showing
		// before the password is typed.
		detail.findViewById(R.id.tv_pay).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.et_psw)).setText(psw);
	}

	/** The unpaid orders list, reloaded by a pull and by the 3-minute poll; the history link. */
	@Test
	public void feesToPayReloadOnPullAndPoll() {
		String mobile = TestSupport.login("13900030001").getMobile();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		// A new user with no plate gets the no-data view.
		assertTrue(TestSupport.idleUntil(() -> noData(pay)));
		plate(mobile, "B67890");
		pull(pay.findViewById(R.id.pull_refresh_view));
		assertTrue(TestSupport.idleUntil(() -> texts(pay).contains("杭州城站停车场")));
		assertFalse(noData(pay));
		plate(mobile, "");
		// 180 seconds of fake time runs the list's poll, which reloads it now that the plate is
		// gone.
		ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
		assertTrue(TestSupport.idleUntil(() -> noData(pay) && !texts(pay).contains("杭州城站停车场")));
		pay.findViewById(R.id.tv_check_history_pay_no).performClick();
		TestSupport.next(pay, HistoryPayActivity.class);
	}

	/** Paying order 1002 from the wallet: the list reloads without it, the history and server balance show it. */
	@Test
	public void payingFromWalletMovesOrderToHistory() {
		double before = TestSupport.login("13800000000").getBalance();
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		PayDetailActivity detail = open(pay, R.id.lv_pay, 2);
		assertTrue(texts(detail).contains("湖滨银泰停车场"));
		typePassword(detail, "123456");
		assertTrue(TestSupport.idleUntil(detail::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The detail's RESULT_OK is handed to the list by hand, and the list then reloads without
		// the paid order.
		shadowOf(pay).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		assertTrue(TestSupport.idleUntil(() -> !texts(pay).contains("湖滨银泰停车场")));
		assertTrue(texts(pay).contains("武林广场地下停车场"));
		// Paying took 8 from the balance, both in the saved user and on the server.
		assertEquals(before - 8, ((UserModel) SPUtil.getObjectFromShare("key_userinfo")).getBalance(), 0.001);
		assertEquals(before - 8, TestSupport.login("13800000000").getBalance(), 0.001);
		pay.findViewById(R.id.tv_check_history_pay_no).performClick();
		HistoryPayActivity history = TestSupport.next(pay, HistoryPayActivity.class);
		assertTrue(TestSupport.idleUntil(() -> texts(history).contains("湖滨银泰停车场")));
		// A charge order of 8 is created, its order number is taken from the reply with a regex,
		// and Notify reports it paid, giving the account back the 8 just spent.
		String cz = TestSupport.http(TestSupport.BASE + "GetCZOrderInfo", "{\"mobile\":\"13800000000\",\"money\":\"8\"}");
		TestSupport.http(TestSupport.BASE + "Notify", "trade_status=TRADE_SUCCESS&out_trade_no=" + cz.replaceAll(".*\"OrderNumber\":\"(\\w+)\".*", "$1"));
	}

	/** No pay password, a wrong password and too small a balance each pay nothing. */
	@Test
	public void payRefusedWithoutPasswordOrMoney() {
		String mobile = TestSupport.login("13900030002").getMobile();
		plate(mobile, "B67890");
		PayDetailActivity detail = open(Robolectric.buildActivity(PayActivity.class).setup().get(), R.id.lv_pay, 1);
		detail.findViewById(R.id.tv_pay).performClick();
		// With no pay password set, a toast is shown instead of the password dialog.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("未设置支付密码"));
		TestSupport.http(TestSupport.BASE + "SetZFPwd", "{\"mobile\":\"" + mobile + "\",\"password\":\"123456\",\"email\":\"p2@a.cn\"}");
		// Logging in again refreshes the saved user so the screen sees the new password.
		TestSupport.login(mobile);
		typePassword(detail, "654321");
		assertTrue(TestSupport.idleUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast())));
		typePassword(detail, "123456");
		assertTrue(TestSupport.idleUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
		// The detail stays open after a refused payment, and a fresh list still shows the order
		// unpaid.
		assertFalse(detail.isFinishing());
		PayActivity again = Robolectric.buildActivity(PayActivity.class).setup().get();
		assertTrue(TestSupport.idleUntil(() -> texts(again).contains("杭州城站停车场")));
	}

	/** The charge standard of an order's parking, and 未知 for a parking without a fee rule. */
	@Test
	public void chargeStandardShowsFeeRule() {
		TestSupport.login("13900030003");
		plate("13900030003", "B67890");
		PayDetailActivity detail = open(Robolectric.buildActivity(PayActivity.class).setup().get(), R.id.lv_pay, 1);
		detail.findViewById(R.id.tv_pay_standard).performClick();
		PayStandardActivity std = TestSupport.next(detail, PayStandardActivity.class);
		assertTrue(TestSupport.idleUntil(() -> "15分钟内免费，每小时5元，每日封顶50元".equals(rule(std))));
		// The parking id is passed directly; parking 1004 has no fee rule.
		PayStandardActivity none = Robolectric.buildActivity(PayStandardActivity.class,
				new android.content.Intent().putExtra("data", "1004")).setup().get();
		assertTrue(TestSupport.idleUntil(() -> "未知".equals(rule(none))));
	}

	private static String rule(PayStandardActivity a) {
		org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL l =
				shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_pay_standard)).getLastLoadDataWithBaseURL();
		// Null until the web view has loaded anything, so idleUntil keeps waiting.
		return l == null ? null : l.data;
	}

	/** The history lists paid orders, or 暂无历史缴费记录; an entry opens read-only. */
	@Test
	public void historyListsPaidOrdersReadOnly() {
		String mobile = TestSupport.login("13900030004").getMobile();
		HistoryPayActivity history = Robolectric.buildActivity(HistoryPayActivity.class).setup().get();
		// An empty history shows the no-data view with its placeholder text.
		assertTrue(TestSupport.idleUntil(() -> noData(history) && texts(history).contains("暂无历史缴费记录")));
		plate(mobile, "B67890");
		pull(history.findViewById(R.id.pull_refresh_view));
		PayDetailActivity detail = open(history, R.id.lv_history_pay, 1);
		assertTrue(texts(detail).contains("武林广场地下停车场"));
		// An entry opened from the history has no pay button.
		assertEquals(View.GONE, detail.findViewById(R.id.tv_pay).getVisibility());
	}
}
