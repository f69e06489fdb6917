/*
 * Global settings for the ad library, mostly mutable statics read when used, so changing one
 * affects every later request or view. requestData overwrites show_size and filterInstalledApp
 * from each successful server reply.
 */
package com.es.common;

import android.os.Environment;

/**
 * 广告库的配置常量
 */
public class ExchangeConstants {
	public static final String LOG_TAG = "Exchange";
	public static final String SDK_VERSION = "1.0";

	/** 广告服务器 */
	public static final String BASE_URL = "http://ads.askapp.example/exchange/";
	public static final String REQUEST_URL = BASE_URL + "request";
	public static final String REPORT_URL = BASE_URL + "report";

	/**
	 * Gates the log, debug and info output of ExchangeLogger; warnings and errors print
	 * regardless.
	 */
	public static boolean DEBUG_MODE = false;
	/** 只在中文环境下请求广告 */
	public static boolean ONLY_CHINESE = true;
	public static boolean filterInstalledApp = false;
	public static boolean USE_SIMPLE_DIALOG = false;
	public static boolean show_size = true;
	public static boolean show_progress_wheel = true;
	public static boolean full_screen = false;
	public static boolean DATA_COMPRESS = false;

	public static boolean CONTAINER_AUTOEXPANDED = true;
	public static int CONTAINER_LIST_COUNT = 3;
	/** 每行高度(dp) */
	public static int CONTAINER_HEIGHT = 64;

	public static int banner_alpha = 255;
	/** 横幅翻转间隔(毫秒) */
	public static int REFRESH_INTERVAL = 10000;

	/**
	 * Computed once when the class loads; NetworkHelper keeps downloaded images here.
	 */
	public static final String IMAGE_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/exchange/cache/";
	public static final String WEB_CACHE_NAME = "/exchange/webcache";
	public static final String VERSION_PREFIX = "V";
}
