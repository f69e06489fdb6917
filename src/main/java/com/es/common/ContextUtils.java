/*
 * Static helpers that gather device, app and network facts for ad requests, and convert units,
 * dates and strings. Most read from the Context passed in and fall back to ParamKeys.UNKNOWN, null
 * or an empty result instead of throwing. buildRequestParams pulls several of these together into
 * one JSONObject. Two pieces of static state are shared: a lazily loaded set of installed package
 * names, and the byte count of the last compress call. Last-request times go into shared
 * preferences through formatDate and come back through parseDate, which use the same pattern so
 * they round-trip.
 */
package com.es.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.Deflater;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class ContextUtils {

    /**
     * Cache filled by loadInstalledPackages, where null means not loaded yet. getInstalledPackages
     * loads it only on first use, so apps installed later appear only after loadInstalledPackages
     * is called again.
     */
    private static Set<String> installedPackageNames = null;
    /**
     * Total bytes produced by the most recent compress call. It is reset to zero at the start of
     * each call, so it equals the length of the array that call returns.
     */
    public static int compressedLength;
    /**
     * Encoding compress uses to turn the string into bytes before deflating.
     */
    static String CHARSET_NAME = "utf-8";

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px.
     */
    public static int dpToPx(int dp, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Pixel count for a share of the screen height, rounded: fraction 0.25 on a 1920 px screen
     * gives 480.
     */
    public static int heightFraction(Context context, float fraction) {
        int px = context.getResources().getDisplayMetrics().heightPixels;
        return Math.round(px * fraction);
    }

    /**
     * Absolute gap in whole seconds. The dates are swapped so the earlier one is always
     * subtracted, and integer division drops the remainder, so dates 2999 ms apart give 2.
     */
    public static int secondsBetween(Date date1, Date date2) {
        if (date1.after(date2)) {
            Date temp = date1;
            date1 = date2;
            date2 = temp;
        }
        long diffSecond = (date2.getTime() - date1.getTime()) / 1000;
        return (int) diffSecond;
    }

    /**
     * Returns the value part of the first line of /proc/cpuinfo, or null if the file can't be
     * opened or read; failures are logged, not thrown.
     */
    public static String readCpuInfo() {
        String result = null;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            if (fr != null) {
                try {
                    BufferedReader reader = new BufferedReader(fr, 1024);
                    result = reader.readLine();
                    reader.close();
                    fr.close();
                } catch (IOException e) {
                    ExchangeLogger.error(ExchangeConstants.LOG_TAG, "Could not read from file /proc/cpuinfo", e);
                }
            }
        } catch (FileNotFoundException e) {
            ExchangeLogger.error(ExchangeConstants.LOG_TAG, "Could not open file /proc/cpuinfo", e);
        }

        if (result != null) {
            // Keeps the text after the first colon, so a line "name : value" yields "value" after
            // trimming. With no colon, indexOf gives -1 and substring(0) keeps the whole line.
            final int pos = result.indexOf(':');
            result = result.substring(pos + 1);
        }
        return result != null ? result.trim() : null;
    }

    public static String withVersionPrefix(String str) {
        return ExchangeConstants.VERSION_PREFIX + str;
    }

    /**
     * Uses the same pattern as parseDate, so a saved string parses back to the same second;
     * milliseconds are dropped and the default time zone applies.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Stores the time as a formatted string, which getLastRequestTime reads back; commit writes
     * synchronously before returning.
     */
    public static void saveLastRequestTime(Context context, Date lastRequestTime) {
        SharedPreferences preferences = context.getSharedPreferences(ParamKeys.LAST_REQUEST_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ParamKeys.LAST_REQUEST_TIME_KEY, formatDate(lastRequestTime));
        editor.commit();
    }

    /**
     * True only for an exact match with the zh_CN locale string, so other Chinese locales such as
     * zh_TW give false.
     */
    public static boolean isChineseLocale(Context context) {
        Configuration cfig = context.getResources().getConfiguration();
        String language = cfig.locale.toString();
        return language.equals(Locale.CHINA.toString());
    }

    /**
     * Checks whether this app's own package holds the permission, not any other package.
     */
    public static boolean hasPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        int ret = pm.checkPermission(permission, context.getPackageName());
        return (ret == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true for any package the PackageManager can look up. Only NameNotFoundException
     * makes the result false; other exceptions propagate.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        boolean isInstalled = true;
        PackageManager pkManager = context.getPackageManager();
        try {
            pkManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Returns {vendor, renderer} from the GL strings, or an empty array if the query throws, so
     * callers must check the length before indexing.
     */
    public static String[] readGpuInfo(GL10 gl10) {
        String[] gpuInfo;
        try {

            String vendor = gl10.glGetString(GL10.GL_VENDOR);
            String render = gl10.glGetString(GL10.GL_RENDERER);
            gpuInfo = new String[2];
            gpuInfo[0] = vendor;
            gpuInfo[1] = render;
        } catch (Exception e) {
            ExchangeLogger.error(ExchangeConstants.LOG_TAG, "Could not read gpu infor:", e);
            gpuInfo = new String[0];
        }
        return gpuInfo;
    }

    /**
     * Replaces the cache with a new set holding every installed package's name; the HashSet
     * collapses any duplicates.
     */
    public static void loadInstalledPackages(Context context) {
        Set<String> packageNames = new HashSet<String>();
        PackageManager pckManager = context.getPackageManager();
        List<PackageInfo> packageList = pckManager.getInstalledPackages(0);
        for (int i = 0; i < packageList.size(); i++) {
            PackageInfo packageInfo = packageList.get(i);
            packageNames.add(packageInfo.packageName);
        }
        installedPackageNames = packageNames;
    }

    /**
     * True only in the fully mounted state; a read-only mount reports a different state string and
     * gives false.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Deflates the UTF-8 bytes of the string in zlib format at the default level, draining output
     * in 8 KB chunks until the deflater reports it has finished.
     */
    public static byte[] compress(String str) throws IOException {
        compressedLength = 0;
        Deflater compresser = new Deflater();
        compresser.setInput(str.getBytes(CHARSET_NAME));
        // finish marks the input as complete; without it finished() would never turn true and the
        // loop would not end.
        compresser.finish();
        byte[] buf = new byte[8192];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        while (!compresser.finished()) {
            int currentCompressedLength = compresser.deflate(buf);
            compressedLength += currentCompressedLength;

            if (currentCompressedLength > 0) {
                bos.write(buf, 0, currentCompressedLength);
            }
        }
        // end releases the deflater's native memory; the instance cannot be used after this.
        compresser.end();
        return bos.toByteArray();
    }

    /**
     * Returns null instead of throwing when the string is null or doesn't match the pattern.
     */
    public static Date parseDate(String dateStr) {
        Date returnDate = null;
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            returnDate = format.parse(dateStr);
        } catch (Exception e) {
        }
        return returnDate;
    }

    /**
     * Loads the cache on the first call only. The same set object is returned each time, so
     * changes a caller makes to it show up in later calls.
     */
    public static Set<String> getInstalledPackages(Context context) {
        if (installedPackageNames == null) {
            loadInstalledPackages(context);
        }
        return installedPackageNames;
    }

    public static boolean isPortrait(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Collects device and app details into a JSONObject. If any step throws, the error is logged
     * and the fields gathered so far are returned.
     */
    public static JSONObject buildRequestParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            String deviceid = getImei(context);
            params.put(ParamKeys.DEVICE_KEY, deviceid);
            String versionName;
            try {
                // Uses the app's own version name, or ParamKeys.UNKNOWN if the package lookup
                // fails.
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionName = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = ParamKeys.UNKNOWN;
            }
            params.put(ParamKeys.APP_VERSION, versionName);
            //手机版本
            String osVersion = Build.VERSION.RELEASE;
            params.put(ParamKeys.OS_VERSION, osVersion);

            // Reads the system-wide configuration. Country, language and timezone are added only
            // when it carries a locale, so those keys may be absent.
            Configuration conf = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), conf);
            if (conf.locale != null) {
                params.put(ParamKeys.COUNTRY, conf.locale.getCountry());
                params.put(ParamKeys.LANGUAGE, conf.locale.toString());
                params.put(ParamKeys.TIMEZONE, ExchangeUtils.getTimezone(context));
            }

            double lat = 0.0;
            double lng = 0.0;
            params.put(ParamKeys.LAT, lat);
            params.put(ParamKeys.LNG, lng);

            //date and time
            String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // The one formatted timestamp is split at its space, so DATE and TIME come from the
            // same instant.
            String day = date.split(" ")[0];
            String time = date.split(" ")[1];
            params.put(ParamKeys.DATE, day);
            params.put(ParamKeys.TIME, time);
        } catch (Exception e) {
            ExchangeLogger.error("error", e.getMessage());
        }
        return params;
    }

    /**
     * Reads the app-key entry from the manifest meta-data. A value that is absent is logged as a
     * warning; any exception, including one from a missing meta-data bundle, is also logged. Both
     * cases return null.
     */
    public static String readUmengAppKey(Context context) {
        String result = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                Object value = appInfo.metaData.get(ParamKeys.META_UMENG_APPKEY);
                if (value != null) {
                    result = value.toString();
                } else {
                    ExchangeLogger.warn(ExchangeConstants.LOG_TAG,
                            "Could not read " + ParamKeys.META_UMENG_APPKEY
                                    + " meta-data from AndroidManifest.xml.");
                }
            }
        } catch (Exception e) {
            ExchangeLogger.warn(ExchangeConstants.LOG_TAG, "Could not read "
                    + ParamKeys.META_UMENG_APPKEY + " meta-data from AndroidManifest.xml.", e);
        }
        return result;
    }

    /**
     * Returns the numeric version code as a string, or ParamKeys.UNKNOWN when the package lookup
     * fails.
     */
    public static String getVersionCode(Context context) {

        String versionCode;
        try {
            PackageInfo pinfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = ParamKeys.UNKNOWN;
        }
        return versionCode;
    }

    public static Date getLastRequestTime(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences(ParamKeys.LAST_REQUEST_PREFS, Context.MODE_PRIVATE);
        // Used when nothing has been saved yet, so a first run gets a fixed early time rather than
        // null.
        String defaultDateStr = "2011-01-01 00:00:00";
        String dateStr = preferences.getString(ParamKeys.LAST_REQUEST_TIME_KEY, defaultDateStr);
        return parseDate(dateStr);
    }

    /**
     * Returns the telephony device id. Gives ParamKeys.UNKNOWN when the service is missing or the
     * call throws, for example without phone-state permission; a null from getDeviceId is passed
     * through unchanged.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager phoneMgr =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneMgr == null) {
                ExchangeLogger.info(ExchangeConstants.LOG_TAG, "No IMEI.");

                imei = ParamKeys.UNKNOWN;

            } else {
                imei = phoneMgr.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            imei = ParamKeys.UNKNOWN;
        }
        return imei;
    }


    /**
     * Name of the network operator, with the same ParamKeys.UNKNOWN fallbacks as getImei.
     */
    public static String getCarrierName(Context context) {
        String carrierName = null;
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return ParamKeys.UNKNOWN;

            } else {
                carrierName = telephonyManager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            carrierName = ParamKeys.UNKNOWN;
        }
        return carrierName;
    }

    /**
     * Formats the default display size as height*width in pixels, for example 1920*1080 for a
     * portrait phone; any failure gives ParamKeys.UNKNOWN.
     */
    public static String getScreenResolution(Context context) {
        String resolution = null;
        try {
            DisplayMetrics dm = new DisplayMetrics();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            display.getMetrics(dm);

            int width = dm.widthPixels;

            int height = dm.heightPixels;

            StringBuilder resolutionBuilder = new StringBuilder(String.valueOf(height))
                    .append("*").append(String.valueOf(width));

            resolution = resolutionBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            resolution = ParamKeys.UNKNOWN;
        }
        return resolution;
    }

    /**
     * Returns {access type, mobile subtype}, both ParamKeys.UNKNOWN by default. Without
     * ACCESS_NETWORK_STATE nothing is queried.
     */
    public static String[] getNetworkTypes(Context context) {
        String[] networkTypes = { ParamKeys.UNKNOWN, ParamKeys.UNKNOWN };
        PackageManager pckManager = context.getPackageManager();
        ConnectivityManager connectivityManager = null;
        if (pckManager
                .checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            networkTypes[0] = ParamKeys.UNKNOWN;
        } else {

            connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                networkTypes[0] = ParamKeys.UNKNOWN;
            } else {
                NetworkInfo info = null;
                // Wi-Fi is tested first, so when both links are connected the result is WIFI and
                // the subtype stays UNKNOWN.
                info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    networkTypes[0] = ParamKeys.WIFI;
                } else {
                    info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                        networkTypes[0] = ParamKeys.MOBILE_2G_3G;
                        // The subtype name is filled in only on the mobile path.
                        networkTypes[1] = info.getSubtypeName();
                    }
                }

            }
        }
        return networkTypes;
    }

    /**
     * Returns {latitude, longitude}, or {0, 0} when the helper has no location.
     */
    public static double[] getLocation(Context context) {
        double[] locs = new double[2];
        LocationHelper locationHelper = new LocationHelper(context);
        Location location = locationHelper.getLocation();
        if (null != location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            locs[0] = latitude;
            locs[1] = longitude;

        } else {
            locs[0] = 0;
            locs[1] = 0;
        }
        return locs;
    }

    /**
     * Counts a network that is still connecting as available. If getting the manager or its info
     * throws, the initial true is returned.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            isAvailable = ni != null ? ni.isConnectedOrConnecting() : false;
        } catch (Exception e) {
        }
        return isAvailable;
    }

    /**
     * Same manifest lookup as readUmengAppKey but for the UMENG_SLOTID entry. Here metaData is
     * null-checked, so a missing bundle returns null without logging; only exceptions are logged.
     */
    public static String readUmengSlotId(Context context) {

        String result = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object value = appInfo.metaData.get("UMENG_SLOTID");
                if (value != null) {
                    result = value.toString();
                }
            }
        } catch (Exception e) {
            ExchangeLogger.error(ExchangeConstants.LOG_TAG,
                    "Could not read UMENG_SLOTID meta-data from AndroidManifest.xml.",
                    e);
        }
        return result;
    }
}
