/*
 * Constants for the server address prefix and the app's folders on external storage, each folder
 * built onto APP_PATH.
 */
package com.veldetix.park.finals;

import android.os.Environment;

/**
 * 应用配置：本地目录和服务器地址
 */
public class AppConfig {
	/** 服务器接口前缀，系统属性 park.server 可改为其他地址 */
	public static final String SERVER_URL = System.getProperty("park.server", "https://203.0.113.10:9900/Intelligence/");

	/**
	 * Computed once when the class loads, from the external storage path at that moment.
	 */
	public static final String APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/TingNaEr";
	public static final String DIR_CACHE = APP_PATH + "/cache";
	public static final String DIR_UPDATE = APP_PATH + "/update";
	public static final String LOGCAT_DIR = APP_PATH + "/log";
	public static final String DIR_IMG = APP_PATH + "/image";
	public static final String DIR_VIDEO = APP_PATH + "/video";
	public static final String DIR_AUDIO = APP_PATH + "/audio";
}
