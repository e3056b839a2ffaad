/*
 * Static builders that create dialogs without showing them, so callers must call show(). One gives
 * a cancelable progress dialog; the other two give a confirm dialog and an item list, each with an
 * optional title.
 */
package com.veldetix.park.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具类
 */
public class DialogUtil {

	/**
	 * 网络请求时的等待框，可按返回键取消
	 */
	public static Dialog getProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		// The back key cancels but a tap outside does not, so a stray touch cannot dismiss the
		// wait.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 确认框：点确定按钮时调用 listener，点取消按钮只关闭对话框
	 */
	public static AlertDialog getAlertDialog(Context context, String title, String message,
			String positive, String negative, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves the title unset instead of passing null to the builder.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(positive, listener);
		// With a null listener the negative button only dismisses the dialog.
		builder.setNegativeButton(negative, null);
		return builder.create();
	}

	/**
	 * 列表选择框：点中某项时以该项序号调用 listener
	 */
	public static Dialog getAlertDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		// Picking an item also closes the dialog.
		builder.setItems(items, listener);
		return builder.create();
	}
}
