/*
 * Stores objects in one private SharedPreferences file by Java-serializing them and saving the
 * bytes as Base64 text, and reads them back the same way. Values must be Serializable. Failures on
 * both sides are logged rather than thrown, so a failed save leaves the old value in place and a
 * failed read gives null.
 */
package com.veldetix.park.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.veldetix.park.PuBeiApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化的对象以 Base64 文本存入 SharedPreferences
 */
public class SPUtil {
	private static final String SP_NAME = "park_share";

	private static SharedPreferences getShare() {
		// Looked up on each call through the application object, not cached.
		return PuBeiApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存对象，value 为 null 时删除该项
	 */
	public static void saveObjectToShare(String key, Object value) {
		SharedPreferences.Editor editor = getShare().edit();
		if (value == null) {
			// commit writes synchronously, so the caller waits until the change is on disk.
			editor.remove(key).commit();
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// A value that is not Serializable throws NotSerializableException here, and then
			// nothing is stored.
			oos.writeObject(value);
			oos.close();
			editor.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
		} catch (Exception e) {
			Log.e("SPUtil", "保存失败: " + key, e);
		}
	}

	/**
	 * 读取对象，不存在或无法读取时返回 null
	 */
	public static Object getObjectFromShare(String key) {
		String text = getShare().getString(key, null);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			try {
				// Callers cast the result; a stored class that no longer matches its current shape
				// fails here and yields null.
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			Log.e("SPUtil", "读取失败: " + key, e);
			return null;
		}
	}
}
