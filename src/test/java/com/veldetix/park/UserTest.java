/*
 * Robolectric tests that drive the user-centre screens against the local server that TestSupport
 * starts, on the addresses that server names. Each test first calls TestSupport.login with its own
 * mobile number, which saves the returned user under key_userinfo; the screens then read that
 * saved user, and tests check both the saved copy and a fresh login to see what reached the
 * server. PayTask's paid switch is static, so the @After method resets it after every test.
 */
package com.veldetix.park;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.veldetix.park.activity.about.AboutUsActivity;
import com.veldetix.park.activity.user.FeedBackActivity;
import com.veldetix.park.activity.user.PayPswActivity;
import com.veldetix.park.activity.user.RechargeActivity;
import com.veldetix.park.activity.user.SettingPswActivity;
import com.veldetix.park.activity.user.UserActivity;
import com.veldetix.park.activity.user.UserInfoActivity;
import com.veldetix.park.activity.user.walletActivity;
import com.veldetix.park.model.UserModel;
import com.veldetix.park.utils.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

	/**
	 * Runs after every test, so a paid recharge in one test cannot make a later test's payment
	 * succeed; rechargeRules relies on the unpaid default.
	 */
	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
	}

	/**
	 * setup() takes the activity through create, start and resume, so views and any load started
	 * in those steps exist on return.
	 */
	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * v must be a Dialog or an Activity, and the id must name a TextView or subclass such as
	 * EditText; otherwise the cast throws.
	 */
	static String text(Object v, int id) {
		return ((TextView) (v instanceof Dialog ? ((Dialog) v).findViewById(id) : ((Activity) v).findViewById(id))).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Only the latest toast is compared, so a check must follow the action that showed it; with no
	 * toast yet the result is false.
	 */
	static boolean toast(String s) {
		return s.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * getNextStartedActivity consumes the intent, so successive calls see successive starts; with
	 * none started this throws a NullPointerException.
	 */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static UserModel saved() {
		return (UserModel) SPUtil.getObjectFromShare("key_userinfo");
	}

	/**
	 * The JSON is built by concatenation, so m and psw must contain no quotes; callers look for
	 * SUCCESS in the raw reply.
	 */
	static String check(String m, String psw) {
		return TestSupport.http(TestSupport.BASE + "CheckPayPWD", "{\"mobile\":\"" + m + "\",\"password\":\"" + psw + "\"}");
	}

	/**
	 * The second login fetches the user after the password is set and saves that copy, so screens
	 * see the password as set.
	 */
	static void withPassword(String m, String psw) {
		TestSupport.login(m);
		TestSupport.http(TestSupport.BASE + "SetZFPwd", "{\"mobile\":\"" + m + "\",\"password\":\"" + psw + "\",\"email\":\"u@park.cn\"}");
		TestSupport.login(m);
	}

	@Test
	public void userCentreShowsBalanceOpensScreensAndRefreshesOnWalletOk() {
		// Expects the server's seeded user for this number to have a balance of 100.
		TestSupport.login("13800000000");
		UserActivity a = open(UserActivity.class);
		assertEquals("100.0", text(a, R.id.tv_user_money));
		click(a, R.id.ll_user_info);
		assertEquals(UserInfoActivity.class.getName(), started(a));
		click(a, R.id.ll_user_feed_back);
		assertEquals(FeedBackActivity.class.getName(), started(a));
		click(a, R.id.ll_user_aboutus);
		assertEquals(AboutUsActivity.class.getName(), started(a));
		click(a, R.id.ll_user_58);
		IntentForResult w = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(walletActivity.class.getName(), w.intent.getComponent().getClassName());
		// The balance is changed only in local storage, so a refreshed label can only come from
		// rereading it.
		UserModel u = saved();
		u.setBalance(55);
		SPUtil.saveObjectToShare("key_userinfo", u);
		// A cancelled wallet result leaves the label at 100.0; only RESULT_OK rereads the stored
		// 55 and shows 55.0.
		shadowOf(a).receiveResult(w.intent, RESULT_CANCELED, null);
		assertEquals("100.0", text(a, R.id.tv_user_money));
		shadowOf(a).receiveResult(w.intent, RESULT_OK, null);
		assertEquals("55.0", text(a, R.id.tv_user_money));
	}

	@Test
	public void userInfoSavesGenderPlateAndFirstEmail() {
		TestSupport.login("13900040001");
		UserInfoActivity a = open(UserInfoActivity.class);
		assertEquals("浙", text(a, R.id.tv_car_pro_1));
		type(a, R.id.et_name, "李四");
		click(a, R.id.tv_click_girl);
		click(a, R.id.tv_car_pro_1);
		// Item 0 of the province list replaces the preset value; the expected string below shows
		// it as the first plate character.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(a, R.id.et_car_num_1, "B12345");
		type(a, R.id.et_mail, "li@park.cn");
		click(a, R.id.tv_save);
		// Saving asks for confirmation first; no request is sent until the positive button is
		// pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.idleUntil(a::isFinishing));
		// Checks the locally saved user and a fresh server login; the girl choice is stored as
		// gender 0.
		for (UserModel u : new UserModel[]{saved(), TestSupport.login("13900040001")}) {
			assertEquals("李四 0 京B12345 li@park.cn", u.getUserName() + " " + u.getGender() + " "
					+ u.getPlateNumber1_1() + u.getPlateNumber1_2() + " " + u.getEmail());
		}
	}

	/** A new email must be valid; a stored one is shown locked and sent as is; plates must be 6 characters. */
	@Test
	public void userInfoRules() {
		// A fresh number has no stored email, so the email field starts enabled.
		TestSupport.login("13900040002");
		UserInfoActivity a = open(UserInfoActivity.class);
		assertTrue(a.findViewById(R.id.et_mail).isEnabled());
		type(a, R.id.et_mail, "li@park");
		click(a, R.id.tv_save);
		assertTrue(toast("请输入正确的邮箱地址"));
		// An invalid email stops the save before the confirmation dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Logging in as another number replaces the saved user before the second screen opens.
		TestSupport.login("13800000000");
		UserInfoActivity b = open(UserInfoActivity.class);
		assertEquals("A12345", text(b, R.id.et_car_num_1));
		assertTrue(b.findViewById(R.id.iv_click_boy).isSelected());
		assertEquals("zhangsan@example.com", text(b, R.id.et_mail));
		assertFalse(b.findViewById(R.id.et_mail).isEnabled());
		// A five-character second plate is refused; clearing it lets the save go through, so an
		// empty second plate is allowed.
		type(b, R.id.et_car_num_2, "B1234");
		click(b, R.id.tv_save);
		assertTrue(toast("车牌号码必须为6位"));
		type(b, R.id.et_car_num_2, "");
		click(b, R.id.tv_save);
		assertTrue(TestSupport.idleUntil(b::isFinishing));
		// The locked email is sent unchanged, so the server still holds the seeded address.
		assertEquals("zhangsan@example.com", TestSupport.login("13800000000").getEmail());
	}

	@Test
	public void walletShowsBalanceCardAndStatusAndNeedsEmail() {
		TestSupport.login("13900040003");
		walletActivity w = open(walletActivity.class);
		String all = TestSupport.texts(w.getWindow().getDecorView());
		// texts joins every visible text with separators, so each contains searches the whole
		// screen; all is the failure message.
		assertTrue(all, all.contains("0.0") && all.contains("未设置") && all.contains("暂未绑定银行卡"));
		click(w, R.id.ll_add_bank);
		assertTrue(toast("功能暂未开放"));
		click(w, R.id.ll_pay_psw);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您还未填写邮箱信息"));
		// Without an email, the toast is the only effect and no screen starts.
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void setPayPasswordFromWallet() {
		// The email is set only in the saved copy, which is what the wallet reads.
		UserModel u = TestSupport.login("13900040004");
		u.setEmail("m4@park.cn");
		SPUtil.saveObjectToShare("key_userinfo", u);
		walletActivity w = open(walletActivity.class);
		click(w, R.id.ll_pay_psw);
		IntentForResult i = shadowOf(w).getNextStartedActivityForResult();
		// The pay-password screen is started for a result with request code 2.
		assertEquals(2, i.requestCode);
		PayPswActivity p = Robolectric.buildActivity(PayPswActivity.class, i.intent).setup().get();
		type(p, R.id.et_psw, "135790");
		type(p, R.id.et_confirm_psw, "135790");
		click(p, R.id.tv_confirm);
		assertTrue(TestSupport.idleUntil(p::isFinishing));
		assertEquals(RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("true", saved().getIsSettedPassword());
		assertTrue(check("13900040004", "135790").contains("SUCCESS"));
		// After RESULT_OK the wallet rereads the status, and the next click opens
		// SettingPswActivity instead of PayPswActivity.
		shadowOf(w).receiveResult(i.intent, RESULT_OK, null);
		assertEquals("已设置", text(w, R.id.tv_psw_status));
		click(w, R.id.ll_pay_psw);
		assertEquals(SettingPswActivity.class.getName(), started(w));
	}

	/** Six digits and the same confirmation. */
	@Test
	public void payPasswordRules() {
		TestSupport.login("13900040005");
		PayPswActivity p = open(PayPswActivity.class);
		// Each row gives password, confirmation and expected toast; the same screen is reused and
		// both fields are overwritten each round.
		String[][] cases = {{"12345", "12345", "请输入6位密码"}, {"123456", "", "请再次输入密码"},
				{"123456", "123465", "两次输入的密码不一致"}};
		for (String[] c : cases) {
			type(p, R.id.et_psw, c[0]);
			type(p, R.id.et_confirm_psw, c[1]);
			click(p, R.id.tv_confirm);
			assertTrue(c[2], toast(c[2]));
		}
	}

	/**
	 * Appends one character at a time, so each digit is a separate edit, as a keypad produces.
	 */
	static void digits(EditText e, String s) {
		for (char c : s.toCharArray()) {
			e.append(String.valueOf(c));
		}
	}

	/**
	 * Reads the six boxes in order, with an empty box shown as an underscore; two filled boxes
	 * give a dot-dot-underscore pattern.
	 */
	static String dots(Dialog d) {
		String s = "";
		for (int id : new int[]{R.id.tv_psw_1, R.id.tv_psw_2, R.id.tv_psw_3, R.id.tv_psw_4, R.id.tv_psw_5, R.id.tv_psw_6}) {
			s += text(d, id).isEmpty() ? "_" : text(d, id);
		}
		return s;
	}

	@Test
	public void changePayPasswordAfterOldOneChecks() {
		withPassword("13900040006", "111111");
		SettingPswActivity s = open(SettingPswActivity.class);
		click(s, R.id.ll_change_psw);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText e = d.findViewById(R.id.et_psw);
		// The sixth digit starts the old-password check; the test idles until the next screen has
		// been started.
		digits(e, "111111");
		assertTrue(TestSupport.idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null));
		assertFalse(d.isShowing());
		// After a correct old password the dialog is closed and its dots are cleared.
		assertEquals("______", dots(d));
		PayPswActivity p = TestSupport.next(s, PayPswActivity.class);
		type(p, R.id.et_psw, "333333");
		type(p, R.id.et_confirm_psw, "333333");
		click(p, R.id.tv_confirm);
		assertTrue(TestSupport.idleUntil(p::isFinishing));
		assertTrue(toast("修改成功"));
		assertTrue(check("13900040006", "333333").contains("SUCCESS"));
	}

	/** Dots follow typing and deleting; a wrong old password and closing both clear them. */
	@Test
	public void oldPasswordDialogRules() {
		withPassword("13900040007", "111111");
		SettingPswActivity s = open(SettingPswActivity.class);
		click(s, R.id.ll_change_psw);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText e = d.findViewById(R.id.et_psw);
		digits(e, "123");
		// Deleting the third character leaves two digits, so two dots show.
		e.getText().delete(2, 3);
		assertEquals("··____", dots(d));
		// Two plus four digits makes six, which triggers the check with the wrong password 129999.
		digits(e, "9999");
		assertTrue(TestSupport.idleUntil(() -> toast("旧密码错误")));
		assertEquals("", e.getText().toString());
		assertEquals("______", dots(d));
		assertNull(shadowOf(s).getNextStartedActivity());
		// Closing with two digits typed clears both the input and the dots.
		digits(e, "12");
		d.findViewById(R.id.iv_dia_close).performClick();
		assertFalse(d.isShowing());
		assertEquals("", e.getText().toString());
		assertEquals("______", dots(d));
	}

	@Test
	public void forgotPayPasswordMailsIt() {
		withPassword("13900040008", "246810");
		SettingPswActivity s = open(SettingPswActivity.class);
		click(s, R.id.ll_forget_psw);
		assertTrue(TestSupport.idleUntil(() -> toast("支付密码已发送到您的邮箱，\n请前往查看")));
		// The server's recorded mail for this number must contain the stored password.
		assertTrue(TestSupport.server().lastMail("13900040008").contains("246810"));
	}

	@Test
	public void paidRechargeCreditsWalletAndUserCentre() {
		// Makes PayTask notify the order's notify_url and answer paid; the @After method turns
		// this off.
		PayTask.setPaidForTest(true);
		TestSupport.login("13900040009");
		UserActivity a = open(UserActivity.class);
		click(a, R.id.ll_user_58);
		walletActivity w = TestSupport.next(a, walletActivity.class);
		click(w, R.id.ll_user_balance);
		RechargeActivity r = TestSupport.next(w, RechargeActivity.class);
		// The rule text comes from the server, so the test waits for it before paying.
		assertTrue(TestSupport.idleUntil(() -> text(r, R.id.tv_largess_rule).startsWith("充值满100元送10元")));
		type(r, R.id.et_money, "100");
		click(r, R.id.tv_recharge);
		assertTrue(TestSupport.idleUntil(r::isFinishing));
		assertEquals(RESULT_OK, shadowOf(r).getResultCode());
		// A 100 payment yields 110, so the bonus named by the awaited rule is credited, locally
		// and on the server.
		assertEquals(110.0, saved().getBalance(), 0);
		assertEquals(110.0, TestSupport.login("13900040009").getBalance(), 0);
		// Results are passed back by hand, recharge to wallet and wallet to user centre; each
		// screen shows 110.0 and the wallet passes RESULT_OK on.
		shadowOf(w).receiveResult(r.getIntent(), RESULT_OK, null);
		assertEquals("110.0", text(w, R.id.tv_user_money));
		assertEquals(RESULT_OK, shadowOf(w).getResultCode());
		shadowOf(a).receiveResult(w.getIntent(), RESULT_OK, null);
		assertEquals("110.0", text(a, R.id.tv_user_money));
	}

	/** Unpaid credits nothing; an empty or zero amount makes no order. */
	@Test
	public void rechargeRules() {
		TestSupport.login("13900040010");
		RechargeActivity r = open(RechargeActivity.class);
		// An empty amount and then zero are both refused with toasts, before any order is made.
		click(r, R.id.tv_recharge);
		assertTrue(toast("请输入充值金额"));
		type(r, R.id.et_money, "0");
		click(r, R.id.tv_recharge);
		assertTrue(toast("请输入正确的充值金额"));
		type(r, R.id.et_money, "100");
		click(r, R.id.tv_recharge);
		// Unpaid, PayTask answers cancelled; the button is enabled again, the screen stays open
		// and the balance stays 0 both locally and on the server.
		assertTrue(TestSupport.idleUntil(() -> toast("支付未完成")));
		assertTrue(r.findViewById(R.id.tv_recharge).isEnabled());
		assertFalse(r.isFinishing());
		assertEquals(0.0, saved().getBalance(), 0);
		assertEquals(0.0, TestSupport.login("13900040010").getBalance(), 0);
	}
}
