/*
 * String constants shared across the package: JSON field names for ad requests and report data,
 * fallback and network-type values, shared-preference names, and user-facing Chinese download
 * texts.
 */
package com.es.common;

/**
 * 广告请求参数
 * 广告报表数据参数
 */
public class ParamKeys {

	/**
	 * Request and report field names. Each value is the literal JSON key, so changing a value
	 * changes what the server receives, while renaming the constant does not.
	 */
	public static final String SHOW_SIZE = "show_size";
	public static final String SID = "sid";
	public static final String INTERVAL="interval";
	public static final String PRELOAD="preload";
	public static final String LANDING_IMAGE="landing_image";
	public static final String SOURCE="source";
	public static final String SDK_VERSION = "sdk_version";
	public static final String PROTOCOL_VERSION = "protocol_version";
	public static final String APP_KEY="app_key";
	public static final String SLOT_ID = "slot_id";
	public static final String DEVICE_ID = "device_id";
	public static final String DEVICE_MODEL = "device_model";
	public static final String APP_VERSION="app_version";
	public static final String OS = "os";
	public static final String LOCALE = "locale";
	public static final String TIMEZONE = "timezone";
	public static final String RESOLUTION = "resolution";
	public static final String ACCESS = "access";
	public static final String ACCESS_SUBTYPE = "access_subtype";
	public static final String CARRIER = "carrier";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String CPU = "cpu";
	public static final String TIME = "time";

	public static final String KEYWORDS  = "keywords";
	public static final String AUTOFILL  = "autofill";

	public static final String EXCHANGE  = "exchange";
	public static final String DATE = "date";
	public static final String LAYOUT = "layout";
	public static final String ID_KEY="id";
	public static final String DRAWABLE = "drawable";

	public static final String ORIENTATION = "orientation";
	public static final String ACTION_TYPE = "action_type";
	public static final String ACTION_INDEX = "action_index";
	public static final String LAYOUT_TYPE = "layout_type";
	public static final String PAGE_LEVEL = "page_level";
	public static final String CHANNEL = "channel";
	public static final String DISPLAY_STYLE = "display_style";
	public static final String PAGE_CONTENT_TYPE = "page_content_type";
	public static final String REQUIRE_DESC = "require_desc";
	public static final String MORE = "more";
	public static final String TITLE = "title";

	/**
	 * Field names for an individual ad's data; as above, the value on the right is the key used in
	 * the JSON.
	 */
	public static final String AD_WORDS = "ad_words";
	public static final String DESCRIPTION = "description";
	public static final String PROMOTER = "promoter";
	public static final String CATEGORY = "category";
	public static final String SIZE = "size";
	public static final String PRICE = "price";
	public static final String PROVIDER = "provider";
	public static final String APP_PACKAGE_NAME = "app_package_name";
	public static final String LANDING_TYPE = "landing_type";
	public static final String IMG = "img";
	public static final String DISPLAY_TYPE = "display_type";
	public static final String URL = "url";
	public static final String ICON = "icon";
	public static final String BID = "bid";
	public static final String ANIM_IN="anim_in";
	public static final String URL_IN_APP="url_in_app";
	public static final String TEXT_SIZE="text_size";
	public static final String TEXT_FONT="text_font";
	public static final String TEXT_COLOR="text_color";

    /**
     * Keys that ContextUtils.buildRequestParams writes, alongside APP_VERSION, TIMEZONE, LAT, LNG,
     * DATE and TIME.
     */
    public static final String DEVICE_KEY="device_key";
    public static final String OS_VERSION="os_version";
    public static final String COUNTRY="country";
    public static final String LANGUAGE ="language";

	public static final String ANDROID = "android";
	public static final String NULL_STRING = "null";
	/**
	 * Fallback text that ContextUtils returns when a device or app detail can't be read; callers
	 * testing for failure should compare against this constant.
	 */
	public static final String UNKNOWN = "Unknown";
	public static final String META_UMENG_APPKEY = "UMENG_APPKEY";
	/**
	 * Values that ContextUtils.getNetworkTypes puts in the first slot of its result.
	 */
	public static final String WIFI = "Wi-Fi";
	public static final String MOBILE_2G_3G="2G/3G";
	/**
	 * Name of the private shared-preferences file, and the key within it, where ContextUtils saves
	 * the last request time as a formatted string.
	 */
	public static final String LAST_REQUEST_PREFS = "exchange_last_request_time";
	public static final String LAST_REQUEST_TIME_KEY = "last_request_time";

	public static final String AD_NAME = "adName";
	public static final String AD_URL = "adUrl";
	public static final String REPORT_LOG = "reportLog";
	/**
	 * User-facing download texts in Chinese. Some carry leading or trailing spaces that are part
	 * of the displayed text.
	 */
	public static final String DOWNLOADING_PLEASE_WAIT = "正在下载中，请稍等 ...";
	public static final String DOWNLOAD_COMPLETE_TAP_TO_INSTALL = "下载完成，请点击安装";
	public static final String DOWNLOADING_APP = "正在下载应用";
	public static final String DOWNLOAD_FAILED_CHECK_NETWORK =  " 下载失败，请检查网络。";
	public static final String DEVELOPER_LABEL = " 开发:";
	public static final String NAME_LABEL = " 名称:";
	public static final String UPDATED_AT_LABEL = "更新于:     ";
	public static final String VIEW_MORE = "查看更多";
	/**
	 * These three constants hold the same text but are separate, so each can be changed without
	 * affecting uses of the others.
	 */
	public static final String DOWNLOAD_TEXT = "下载";
	public static final String DOWNLOAD_LABEL = "下载";
	public static final String DOWNLOAD_BUTTON = "下载";
	
	public static final String STATUS="status";
	public static final String PROMOTERS="promoters";
	public static final String FILTER="filter";
	
}
