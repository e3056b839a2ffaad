/*
 * Lazily created singleton that only hands back the device ID held by the application object.
 */
package com.veldetix.park.utils;

import com.veldetix.park.PuBeiApplication;

/**
 * 设备信息
 */
public class DriveInfoUtil {
	private static DriveInfoUtil instance;

	private DriveInfoUtil() {
	}

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized DriveInfoUtil getInstance() {
		if (instance == null) {
			instance = new DriveInfoUtil();
		}
		return instance;
	}

	/**
	 * 应用启动时取得的设备号
	 */
	public String getDeviceID() {
		return PuBeiApplication.getInstance().getImei();
	}
}
