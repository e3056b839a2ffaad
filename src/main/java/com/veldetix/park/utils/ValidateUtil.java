/*
 * Input checks for forms. Each method returns true when the value passes, or shows a short toast
 * naming the problem and returns false, so callers stop on false. Every method checks for empty
 * first, with its own message.
 */
package com.veldetix.park.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 输入校验：不合格时提示并返回 false
 */
public class ValidateUtil {
	/**
	 * 13900010001 matches; twelve digits, or a first digit other than 1, fails.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern DIGITS = Pattern.compile("^\\d+$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private static boolean fail(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean isValidPhone(Context context, String phone) {
		if (TextUtils.isEmpty(phone)) {
			return fail(context, "请输入手机号");
		}
		if (!PHONE.matcher(phone).matches()) {
			return fail(context, "请输入正确的手机号");
		}
		return true;
	}

	/**
	 * 验证码：length 位数字
	 */
	public static boolean isValidCode(Context context, String code, int length) {
		if (TextUtils.isEmpty(code)) {
			return fail(context, "请输入验证码");
		}
		// With length 6, "12345" fails on length and "12a456" on the digit check; both get the
		// same tip.
		if (code.length() != length || !DIGITS.matcher(code).matches()) {
			return fail(context, "请输入" + length + "位数字验证码");
		}
		return true;
	}

	public static boolean isValidFeedBack(Context context, String text) {
		// Spaces alone are not empty here, so text made only of blanks is refused only if the
		// caller trims it first.
		if (TextUtils.isEmpty(text)) {
			return fail(context, "请输入反馈内容");
		}
		return true;
	}

	/**
	 * 密码长度在 min 到 max 之间
	 */
	public static boolean isValidNewPassword(Context context, String psw, int min, int max) {
		if (TextUtils.isEmpty(psw)) {
			return fail(context, "请输入密码");
		}
		// The bounds are inclusive: with min 6 and max 16, both 6 and 16 characters pass.
		if (psw.length() < min || psw.length() > max) {
			return fail(context, lengthTip(min, max));
		}
		return true;
	}

	/**
	 * 确认密码长度在 min 到 max 之间且与 psw 相同
	 */
	public static boolean isValidConfirmPassword(Context context, String psw, String confirm, int min, int max) {
		if (TextUtils.isEmpty(confirm)) {
			return fail(context, "请再次输入密码");
		}
		if (confirm.length() < min || confirm.length() > max) {
			return fail(context, lengthTip(min, max));
		}
		// Only confirm is checked for length; psw is compared as it is, and a null psw never
		// matches.
		if (!confirm.equals(psw)) {
			return fail(context, "两次输入的密码不一致");
		}
		return true;
	}

	private static String lengthTip(int min, int max) {
		// min 6 with max 6 gives "请输入6位密码"; min 6 with max 16 gives "请输入6-16位密码".
		return min == max ? "请输入" + min + "位密码" : "请输入" + min + "-" + max + "位密码";
	}

	public static boolean isValidEmail(Context context, String email) {
		if (TextUtils.isEmpty(email)) {
			return fail(context, "请输入邮箱");
		}
		if (!EMAIL.matcher(email).matches()) {
			return fail(context, "请输入正确的邮箱地址");
		}
		return true;
	}

	public static boolean isValidSearch(Context context, String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return fail(context, "请输入搜索内容");
		}
		return true;
	}
}
