/*
 * Keeps running byte totals of app traffic, split into Wi-Fi and mobile uploads and downloads,
 * over three windows: the current day, week and month. The singleton loads the saved totals from
 * shared preferences when it is built and zeroes any window whose start time has rolled over.
 * HttpConnection adds each request's and response's size, and each add goes to all three windows.
 * setupQAskTrafficStats(context) must run before the first getInstance, because the constructor
 * reads the static preferences. The totals stay in memory until saveToFile writes them back under
 * the same keys.
 */
package com.telvovex.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telvovex.common.Utils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;

public class QAskTrafficStatsUtils {
    public static final String NETWORK_TYPE_WIFI = "WIFI";
    public static final String NETWORK_TYPE_MOBILE = "MOBILE";
    public static final String TAG = "Traffic";

    /**
     * Shared static state that stays null until setupQAskTrafficStats runs; setup() dereferences
     * it.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Also stores the ConnectivityManager that each TrafficStats uses to decide whether a transfer
     * counts as Wi-Fi or mobile.
     */
    public static void setupQAskTrafficStats(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        sharedPreferences = Utils.getSystemPerferences(context);
    }

    private static QAskTrafficStatsUtils instance;

    /**
     * Built on the first call, which is when the saved totals are read and checked for rollover.
     */
    public static QAskTrafficStatsUtils getInstance() {
        if (instance == null) {
            instance = new QAskTrafficStatsUtils();

        }
        return instance;
    }

    /**
     * Each window has its own counters and its own start time, so it can be reset on its own.
     */
    private TrafficStats dayTrafficStats;
    private TrafficStats weekTrafficStats;
    private TrafficStats monthTrafficStats;

    /**
     * Preference keys: each window stores four float counters and one long start time, and
     * saveToFile must write to exactly the keys that setup reads.
     */
    private String day_Mobile_Upload_Key = "day_Mobile_Upload_Key";
    private String day_Mobile_Download_Key = "day_Mobile_Download_Upload_Key";
    private String day_Wifi_Upload_Key = "day_Wifi_Upload_Key";
    private String day_Wifi_Download_Key = "day_Wifi_Download_Upload_Key";
    private String day_Time_Key = "day_Time_Key";

    private String week_Mobile_Upload_Key = "week_Mobile_Upload_Key";
    private String week_Mobile_Download_Key = "week_Mobile_Download_Upload_Key";
    private String week_Wifi_Upload_Key = "week_Wifi_Upload_Key";
    private String week_Wifi_Download_Key = "week_Wifi_Download_Upload_Key";
    private String week_Time_Key = "week_Time_Key";


    private String month_Mobile_Upload_Key = "month_Mobile_Upload_Key";
    private String month_Mobile_Download_Key = "month_Mobile_Download_Upload_Key";
    private String month_Wifi_Upload_Key = "month_Wifi_Upload_Key";
    private String month_Wifi_Download_Key = "month_Wifi_Download_Upload_Key";
    private String month_Time_Key = "month_Time_Key";

    public QAskTrafficStatsUtils() {
        setup();
    }

    /**
     * Loads every saved value, using 0 for a missing counter and the current time for a missing
     * start time, so on a first run each window starts now. It then zeroes the windows that have
     * rolled over.
     */
    public void setup() {

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());

        Calendar monthBeginDate = Calendar.getInstance();

        dayTrafficStats = new TrafficStats();
        weekTrafficStats = new TrafficStats();
        monthTrafficStats = new TrafficStats();

        dayTrafficStats.mobile_UploadBytesSize = sharedPreferences.getFloat(day_Mobile_Upload_Key, 0f);
        dayTrafficStats.mobile_DownloadBytesSize = sharedPreferences.getFloat(day_Mobile_Download_Key, 0f);
        dayTrafficStats.wifi_DownloadBytesSize = sharedPreferences.getFloat(day_Wifi_Download_Key, 0f);
        dayTrafficStats.wifi_UploadBytesSize = sharedPreferences.getFloat(day_Wifi_Upload_Key, 0f);
        dayTrafficStats.beginTime = sharedPreferences.getLong(day_Time_Key, System.currentTimeMillis());

        weekTrafficStats.mobile_UploadBytesSize = sharedPreferences.getFloat(week_Mobile_Upload_Key, 0f);
        weekTrafficStats.mobile_DownloadBytesSize = sharedPreferences.getFloat(week_Mobile_Download_Key, 0f);
        weekTrafficStats.wifi_DownloadBytesSize = sharedPreferences.getFloat(week_Wifi_Download_Key, 0f);
        weekTrafficStats.wifi_UploadBytesSize = sharedPreferences.getFloat(week_Wifi_Upload_Key, 0f);
        weekTrafficStats.beginTime = sharedPreferences.getLong(week_Time_Key, System.currentTimeMillis());

        monthTrafficStats.mobile_UploadBytesSize = sharedPreferences.getFloat(month_Mobile_Upload_Key, 0f);
        monthTrafficStats.mobile_DownloadBytesSize = sharedPreferences.getFloat(month_Mobile_Download_Key, 0f);
        monthTrafficStats.wifi_DownloadBytesSize = sharedPreferences.getFloat(month_Wifi_Download_Key, 0f);
        monthTrafficStats.wifi_UploadBytesSize = sharedPreferences.getFloat(month_Wifi_Upload_Key, 0f);
        monthTrafficStats.beginTime = sharedPreferences.getLong(month_Time_Key, System.currentTimeMillis());


        // If Utils.isTody says the saved start time is not today, reset() zeroes the day counters
        // and moves the start to now.
        if (!Utils.isTody(dayTrafficStats.beginTime)) {
            dayTrafficStats.reset();
        }
        // The week resets only when both tests hold: Utils.isSameWeek finds the start time and now
        // in different weeks, and Utils.getStartOfTheWeek for the start time is not equal to the
        // current millisecond.
        if (!Utils.isSameWeek(weekTrafficStats.beginTime, System.currentTimeMillis())
                && !Utils.getStartOfTheWeek(weekTrafficStats.beginTime).equals(System.currentTimeMillis())) {
            weekTrafficStats.reset();
        }

        // The month window compares the calendar YEAR and MONTH fields; including the year means
        // the same month one year later still resets.
        monthBeginDate.setTimeInMillis(monthTrafficStats.beginTime);

        if (currentDate.get(Calendar.YEAR) != monthBeginDate.get(Calendar.YEAR) ||
                currentDate.get(Calendar.MONTH) != monthBeginDate.get(Calendar.MONTH)) {
            monthTrafficStats.reset();
        }


    }


    public TrafficStats getDayTrafficStats() {
        return dayTrafficStats;
    }

    public TrafficStats getWeekTrafficStats() {
        return weekTrafficStats;
    }

    public TrafficStats getMonthTrafficStats() {
        return monthTrafficStats;
    }


    private static ConnectivityManager connectivityManager;

    /**
     * Counters for one window; the static connectivityManager decides which pair an add goes to.
     */
    public class TrafficStats implements Serializable {
        private static final long serialVersionUID = 1L;
        public float wifi_UploadBytesSize = 0f;
        public float wifi_DownloadBytesSize = 0f;

        public float mobile_UploadBytesSize = 0f;
        public float mobile_DownloadBytesSize = 0f;

        //计算统计信息的起始时间
        public long beginTime = 0;

        public float getWifiTotalBytesSize() {
            return wifi_DownloadBytesSize + wifi_UploadBytesSize;
        }

        public float getMobileTotalBytesSize() {
            return mobile_DownloadBytesSize + mobile_UploadBytesSize;
        }

        public float getWifiUploadBytesSize() {
            return wifi_UploadBytesSize;
        }

        public float getWifiDownloadBytesSize() {
            return wifi_DownloadBytesSize;
        }

        public float getMobileUploadBytesSize() {
            return mobile_UploadBytesSize;
        }

        public float getMobileDownloadBytesSize() {
            return mobile_DownloadBytesSize;
        }

        /**
         * The amount goes to Wi-Fi only when the active network's type name equals "WIFI" ignoring
         * case; any other type counts as mobile. With no ConnectivityManager or no active network,
         * the amount is dropped.
         */
        public void addUploadBytesSizeByCurrentNetWorkType(float uploadBytesSize) {

            if (connectivityManager == null) {
                return;
            }

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return;
            }
            if (info.getTypeName().equalsIgnoreCase(NETWORK_TYPE_WIFI)) {
                wifi_UploadBytesSize += uploadBytesSize;
                Log.d(TAG, "wifi_UploadBytesSize=" + wifi_UploadBytesSize);
            } else {
                mobile_UploadBytesSize += uploadBytesSize;
            }
        }

        /**
         * Same Wi-Fi or mobile choice as the upload method, applied to the download counters.
         */
        public void addDownloadBytesByCurrentNetWorkType(float downloadBytesSize) {

            if (connectivityManager == null) {
                return;
            }

            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return;
            }
            if (info.getTypeName().equalsIgnoreCase(NETWORK_TYPE_WIFI)) {
                wifi_DownloadBytesSize += downloadBytesSize;
                Log.d(TAG, "wifi_UploadBytesSize=" + wifi_DownloadBytesSize);
            } else {
                mobile_DownloadBytesSize += downloadBytesSize;
            }
        }

        /**
         * Zeroes all four counters and restarts the window at the current time.
         */
        public void reset() {
            wifi_UploadBytesSize = 0f;
            wifi_DownloadBytesSize = 0f;
            mobile_DownloadBytesSize = 0f;
            mobile_UploadBytesSize = 0f;

            beginTime = System.currentTimeMillis();

        }

        @Override
        public String toString() {
            // Shows totals in units of 1024*1024 bytes with three decimals; for example, 1572864
            // bytes becomes 1.5, printed as "1.500M".
            DecimalFormat df = new DecimalFormat("0.000");
            double wifi_TotalBytesSize = (double) getWifiTotalBytesSize() / (1024 * 1024);
            double mobile_TotalBytesSize = (double) getMobileTotalBytesSize() / (1024 * 1024);

            return "mobile total size=" + df.format(mobile_TotalBytesSize) + "M " +
                    " wifi total size=" + df.format(wifi_TotalBytesSize) + "M";

        }

    }

    /**
     * Adds the same amount to the day, week and month windows, so every transfer counts in all
     * three.
     */
    public void addUploadBytesSizeByCurrentNetWorkType(float uploadBytesSize) {
        dayTrafficStats.addUploadBytesSizeByCurrentNetWorkType(uploadBytesSize);
        weekTrafficStats.addUploadBytesSizeByCurrentNetWorkType(uploadBytesSize);
        monthTrafficStats.addUploadBytesSizeByCurrentNetWorkType(uploadBytesSize);
        printTrafficStatsInfo();
    }

    public void addDownloadBytesByCurrentNetWorkType(float downloadBytesSize) {
        dayTrafficStats.addDownloadBytesByCurrentNetWorkType(downloadBytesSize);
        weekTrafficStats.addDownloadBytesByCurrentNetWorkType(downloadBytesSize);
        monthTrafficStats.addDownloadBytesByCurrentNetWorkType(downloadBytesSize);
        printTrafficStatsInfo();
    }

    /**
     * Logs the formatted totals of each window that exists.
     */
    public void printTrafficStatsInfo() {
        if (dayTrafficStats != null)
            Log.d(TAG, "dayTrafficStats=" + dayTrafficStats.toString());

        if (weekTrafficStats != null)
            Log.d(TAG, "weekTrafficStats=" + weekTrafficStats.toString());
        if (monthTrafficStats != null)
            Log.d(TAG, "monthTrafficStats=" + monthTrafficStats.toString());
    }

    /**
     * Restarts all three windows at the current time with zero counters.
     */
    public void reset() {
        dayTrafficStats.reset();
        weekTrafficStats.reset();
        monthTrafficStats.reset();
    }


    /**
     * Writes fifteen values, four counters and a start time per window, under the keys that setup
     * reads on the next launch.
     */
    public void saveToFile(Context context) {

        Utils.setSystemPreferencesValue(context, day_Mobile_Upload_Key, dayTrafficStats.getMobileUploadBytesSize());
        Utils.setSystemPreferencesValue(context, day_Mobile_Download_Key, dayTrafficStats.getMobileDownloadBytesSize());
        Utils.setSystemPreferencesValue(context, day_Wifi_Download_Key, dayTrafficStats.getWifiDownloadBytesSize());
        Utils.setSystemPreferencesValue(context, day_Wifi_Upload_Key, dayTrafficStats.getWifiUploadBytesSize());
        Utils.setSystemPreferencesValue(context, day_Time_Key, dayTrafficStats.beginTime);


        Utils.setSystemPreferencesValue(context, week_Mobile_Upload_Key, weekTrafficStats.getMobileUploadBytesSize());
        Utils.setSystemPreferencesValue(context, week_Mobile_Download_Key, weekTrafficStats.getMobileDownloadBytesSize());
        Utils.setSystemPreferencesValue(context, week_Wifi_Download_Key, weekTrafficStats.getWifiDownloadBytesSize());
        Utils.setSystemPreferencesValue(context, week_Wifi_Upload_Key, weekTrafficStats.getWifiUploadBytesSize());
        Utils.setSystemPreferencesValue(context, week_Time_Key, weekTrafficStats.beginTime);


        Utils.setSystemPreferencesValue(context, month_Mobile_Upload_Key, monthTrafficStats.getMobileUploadBytesSize());
        Utils.setSystemPreferencesValue(context, month_Mobile_Download_Key, monthTrafficStats.getMobileDownloadBytesSize());
        Utils.setSystemPreferencesValue(context, month_Wifi_Download_Key, monthTrafficStats.getWifiDownloadBytesSize());
        Utils.setSystemPreferencesValue(context, month_Wifi_Upload_Key, monthTrafficStats.getWifiUploadBytesSize());
        Utils.setSystemPreferencesValue(context, month_Time_Key, monthTrafficStats.beginTime);

    }
}
