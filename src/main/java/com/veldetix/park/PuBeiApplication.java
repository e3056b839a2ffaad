/*
 * Sets up process-wide state when the app starts and exposes it through a static instance.
 * onCreate runs initApp once; initApp stores the instance and creates an object cache and an
 * activity manager. It then reads the screen metrics, creates the app's storage directories,
 * configures the shared image loader and reads a device identifier. Other code reaches all of this
 * through getInstance, so it is only valid after onCreate has run.
 */
package com.veldetix.park;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.veldetix.park.finals.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PuBeiApplication extends Application {
	/**
	 * Set by initApp from onCreate; getInstance returns null if called before the application
	 * object is created.
	 */
	private static PuBeiApplication mApplication = null;

	/**
	 * Holds strong references keyed by string for the life of the process. Entries leave only
	 * through removeCache or clearCache, so large values stay in memory until they are removed.
	 */
	private Map<String, Object> mHardCache = null;
	private CustomActivityManager activityManager = null;
	private float mDensity;
	private int mWidth;
	private int mHeight;
	private String imei;

	public static PuBeiApplication getInstance() {
		return mApplication;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		initApp();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private void initApp() {
		// The instance is published first so the init steps below, and any code they trigger, can
		// already reach it through getInstance.
		mApplication = this;

		mHardCache = new HashMap<String, Object>();
		activityManager = new CustomActivityManager();

		initResolution();
		initFileDir();
		initImageLoader();
		initIMEI();

	}

	private void initIMEI() {
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null when no device ID is available, which the check below
		// handles.
		imei = tm.getDeviceId();
		// Fall back to the Android ID when no device ID is available
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	private void initResolution() {
		// Width and height are in pixels for the orientation at startup; initResolution runs only
		// from initApp, so these values are not updated later.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		mDensity = dm.density;
	}

	private void initFileDir() {

		// Each mkdir creates only one level and its result is ignored, so a directory whose parent
		// does not exist is silently not created. APP_PATH is handled first.
		File appFile = new File(AppConfig.APP_PATH);
		if (!appFile.exists()) {
			appFile.mkdir();
		}
		File cacheFile = new File(AppConfig.DIR_CACHE);
		if (!cacheFile.exists()) {
			cacheFile.mkdir();
		}
		File updataCacheFile = new File(AppConfig.DIR_UPDATE);
		if (!updataCacheFile.exists()) {
			updataCacheFile.mkdir();
		}

		File logCacheFile = new File(AppConfig.LOGCAT_DIR);
		if (!logCacheFile.exists()) {
			logCacheFile.mkdir();
		}

		File imageCacheFile = new File(AppConfig.DIR_IMG);
		if (!imageCacheFile.exists()) {
			imageCacheFile.mkdir();
		}

		File videoCacheFile = new File(AppConfig.DIR_VIDEO);
		if (!videoCacheFile.exists()) {
			videoCacheFile.mkdir();
		}
		File audioCacheFile = new File(AppConfig.DIR_AUDIO);
		if (!audioCacheFile.exists()) {
			audioCacheFile.mkdir();
		}
	}

	private void initImageLoader() {
		// Resolves a subdirectory under the app's own cache area, which becomes the image loader's
		// disk cache below.
		File img_path = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "TingNaEr/image");
		// The memory cache is frequency-limited to 2 * 1024 * 1024 = 2,097,152 bytes. LIFO order
		// loads the most recently requested images first, and downloads time out after 5 s to
		// connect and 30 s to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100)
				.diskCache(new UnlimitedDiscCache(img_path))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000))
				.writeDebugLogs() // Remove for release app
				.build();
		ImageLoader.getInstance().init(config);
		L.enableLogging();
	}

	public void cacheObject(String key, Object value) {
		// Null values and null or empty keys are dropped without error, so a later getCacheObject
		// for that key returns the older entry or null.
		if (!TextUtils.isEmpty(key) && value != null)
			mHardCache.put(key, value);
	}

	public Object getCacheObject(String key) {
		// An empty or null key returns null without touching the map.
		return TextUtils.isEmpty(key) ? null : mHardCache.get(key);
	}

	public void removeCache(String key) {
		mHardCache.remove(key);
	}

	public void clearCache() {
		mHardCache.clear();
		Runtime.getRuntime().gc();
	}

	public float getmDensity() {
		return mDensity;
	}

	public int getmWidth() {
		return mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public CustomActivityManager getActivityManager() {
		return activityManager;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

}
