/*
 * Sends the app's HTTP requests to its question-and-answer API and turns each JSON reply into a
 * typed data object handed to an AsyncDataCallback. One lazily created instance builds a
 * User-Agent string from the package version, OS details and a hashed device identifier, then
 * configures the shared BetterHttp client with it, gzip and, when logged in, an Authorization
 * header. Callers pick an endpoint by integer request code: getPostResponse sends form or
 * multipart bodies through sendPostRequest, and getJsonObject appends a query string through
 * readJsonResponse. Both helpers pass the raw body to a Handler, which unwraps the
 * code/message/data envelope with readJsonToBaseData, routes negative codes and transport failures
 * to error, and gives the data text to a per-code AsyncDataResponse that parses it with Gson.
 * Along this path the static HTTP_STAUTS_CODE and the LoginUserInfo changed flag are shared state
 * that later callbacks read.
 */
package com.telvovex.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.github.droidfu.http.BetterHttp;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telvovex.activites.R;
import com.telvovex.common.Utils;
import com.telvovex.data.AnswerInfoData;
import com.telvovex.data.BaseData;
import com.telvovex.data.BingData;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.AnswersResponseData;
import com.telvovex.data.response.CategoriesResponseData;
import com.telvovex.data.response.ClientUpgradeInfoResponseData;
import com.telvovex.data.response.FriendRelationResponseData;
import com.telvovex.data.response.FriendsResponseData;
import com.telvovex.data.response.LoginRegisterResponseData;
import com.telvovex.data.response.MarkerReasonResponseData;
import com.telvovex.data.response.MarkersResponseData;
import com.telvovex.data.response.NotificationsResponseData;
import com.telvovex.data.response.OAuthLoginCallbackResponseData;
import com.telvovex.data.response.OAuthLoginResponseData;
import com.telvovex.data.response.ProvincesResponseData;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.data.response.RepliesResponseData;
import com.telvovex.data.response.UserBindingInfoResonseData;
import com.telvovex.data.response.UsersResponseData;
import com.telvovex.data.response.VoteResponseData;
import com.telvovex.http.HttpConnection.NetworkFuture;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each request helper builds an android.os.Handler with the no-argument constructor, which binds
 * to the calling thread's Looper. Requests must therefore be started on a thread that has a
 * Looper, such as the main thread, and every execute or error callback is delivered back on that
 * thread, never on the network thread.
 */
public class DataRequestor {
    private static final String TAG = "appnet";

    /**
     * Method selectors for readJsonResponse's httpMethod argument; every call in this class passes
     * GET, and POST traffic goes through sendPostRequest instead.
     */
    public static final int GET = 0;
    public static final int POST = 1;

    /**
     * Message.what values that both handlers switch on: DID_START is only logged, DID_ERROR
     * becomes the localized network-error callback, and DID_SUCCEED carries the response body as a
     * String in msg.obj. Neither handler here has a case for DID_IMAGE_SUCCEED.
     */
    public static final int DID_START = 0;
    public static final int DID_ERROR = 1;
    public static final int DID_SUCCEED = 2;
    public static final int DID_IMAGE_SUCCEED = 3;

    public static final int NONE = -1;

    /**
     * Request codes choose the endpoint, the helper and the result type. getPostResponse acts on
     * the login, register, user update, question add and friend add codes, getJsonObject on the
     * codes its own switch lists, and a code absent from the switch being called returns null
     * without sending anything.
     */
    public static final int REQUEST_GET_USER_LOGIN = 1;
    public static final int REQUEST_GET_USER_REGISTER = 2;
    public static final int REQUEST_GET_OAUTH_LOGIN = 3;
    public static final int REQUEST_GET_OAUTH_LOGIN_CALLBACK = 4;
    public static final int REQUEST_GET_USER_BINDINGINFO = 5;
    public static final int REQUEST_GET_USER_GET = 6;
    public static final int REQUEST_GET_QUESTION_CATEGORIES = 7;
    public static final int REQUEST_GET_QUESTION_ADD = 8;
    public static final int REQUEST_GET_GOOGLE_IMAGE_SEARCH = 9;
    public static final int REQUEST_GET_QUESTION_ANSWER_ADD = 10;
    public static final int REQUEST_GET_MY_QUESTIONS = 11;
    public static final int REQUEST_GET_MY_COMMENTED = 12;
    public static final int REQUEST_GET_QUESTION_ANSWERS = 13;
    public static final int REQUEST_UPDATE_USER_INFO = 14;
    public static final int REQUEST_QUESTION_SHARE = 15;
    public static final int REQUEST_GET_OAUTH_BINGDING = 16;
    public static final int REQUEST_GET_OAUTH_UNBINGDING = 17;
    public static final int REQUEST_GET_ANSWER_ADD_STAR = 18;
    public static final int REQUEST_GET_PROVINCEINFO = 19;
    public static final int REQUEST_GET_QUESTION_GET = 20;
    public static final int REQUEST_GET_QUESTION_DELETE = 21;
    public static final int REQUEST_GET_QUESTION_REPORT = 22;
    public static final int REQUEST_GET_FRIENDS_GET = 23;
    public static final int REQUEST_GET_ANSWER_DELETE = 24;
    public static final int REQUEST_GET_FRIEND_ADD = 25;
    public static final int REQUEST_GET_REPLY_GET = 26;
    public static final int REQUEST_GET_ANSWER_CLOSE_REPLY = 27;
    public static final int REQUEST_GET_REPLY_ADD = 28;
    public static final int REQUEST_GET_FRIEND_REQUEST = 29;
    public static final int REQUEST_GET_FRIENDS_DELETE = 30;
    public static final int REQUEST_GET_FRIEND_REJECT = 31;
    public static final int REQUEST_GET_FRIENDS_ACCEPT = 32;
    public static final int REQUEST_GET_QUESTION_FRIEND = 33;
    public static final int REQUEST_GET_FRIEND_STATUS = 34;
    public static final int REQUEST_GET_FRIEND_QUESTION_DELETE = 35;
    public static final int REQUEST_GET_ASK_FRIEND = 36;
    public static final int REQUEST_GET_QUESTION_FRIEND_COUNT = 37;
    public static final int REQUEST_GET_USER_SEARCH = 38;
    public static final int REQUEST_GET_UPGRADE_INFO = 39;
    public static final int REQUEST_GET_FRIEND_REQUEST_COUNT = 40;
    public static final int REQUEST_GET_ANSWER_GET = 41;
    public static final int REQUEST_GET_ANSWER_BLOCK = 42;
    public static final int REQUEST_GET_CATEGORIES_SET = 43;
    public static final int REQUEST_GET_ANSWER_MARKERS_GET = 44;
    public static final int REQUEST_GET_EVENT_QUESTIONS_GET = 45;
    public static final int REQUEST_GET_MARKERS = 46;
    public static final int REQUEST_CATEGORY_SUGGEST = 47;

    /**
     * These two codes sit outside the 1 to 47 run; 101 is the only code whose endpoint is on a
     * different host from the main API.
     */
    public static final int REQUEST_GET_PUBLIC_QUESTIONINFO = 100;
    public static final int REQUEST_NOTIFICATION_PULL = 101;

    /**
     * Created once by getInstance and kept for the process, so the constructor's User-Agent and
     * client setup also run only once.
     */
    private static DataRequestor sInstance;// 单例模式
    /**
     * Always the application context, because getInstance converts whatever it receives before
     * calling the constructor.
     */
    private final Context mContext;
    private final AssetManager mAssets;
    /**
     * Single Gson instance shared by every response callback to map the envelope's data text onto
     * the response classes.
     */
    private final Gson mGson = new Gson();

    /**
     * Last outcome either handler recorded: DID_ERROR (1) after a transport failure, otherwise the
     * envelope code of the latest parsed reply, and -1 before any reply. The upgrade-info and
     * friend-request-count callbacks read it to recognise a code-0 reply that carried no data
     * field.
     */
    public static int HTTP_STAUTS_CODE = -1;
    /**
     * User-Agent text filled in by the constructor; it has to be set before setupBetterHttp copies
     * it into the client's default headers.
     */
    private static String httpHeader = "";

    /**
     * Builds the User-Agent and configures the client. With version 2.1, channel c, release 4.4,
     * language en, model M and a 22-character token t, the header reads
     * QAsk/2.1/c(Android/4.4/en;M/t).
     */
    private DataRequestor(Context c) {
        mContext = c;
        mAssets = c.getAssets();

        // The raw device id never goes into the header: a fixed suffix is appended and the result
        // is hashed by encrypt, giving a per-device token. A null id is concatenated as the text
        // null, so every device without an id gets the same token.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = tm.getDeviceId() + "ZJH110926";
        tmDevice = encrypt(tmDevice);
        StringBuffer userAgent = new StringBuffer();
        // Product token that leads the header; every later segment is appended after it.
        userAgent.append("QAsk");// App name

        String runningVersionName;
        try {
            // Looks up this package's own PackageInfo; the flag 0 requests no optional sections,
            // only basics such as versionName.
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            runningVersionName = packageInfo.versionName;
            userAgent.append("/").append(runningVersionName);
            // The channel segment comes from manifest meta-data and is appended only on this
            // success path.
            userAgent.append("/").append(Utils.getMetaDataByName(c, "UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "error loading version name");
            // Reached only when getPackageInfo throws, before any version or channel text was
            // appended, so the header reads QAsk/1.0.0( and has no channel segment at all.
            userAgent.append("/1.0.0");// empty version name
        }

        // The bracketed part is OS release, default language code from the user.language system
        // property, device model and the hashed token, with the separators shown.
        userAgent.append("(Android/").append(Build.VERSION.RELEASE).append("/")
                .append(System.getProperty("user.language")).append(";").append(Build.MODEL)
                .append("/").append(tmDevice).append(")");

        // Must be assigned before the setupBetterHttp call below, which copies httpHeader into the
        // User-Agent default header; reversing these two lines would send the empty initial value.
        httpHeader = userAgent.toString();

        setupBetterHttp(mContext);
    }

    /**
     * Removes Base64 padding. It trims whitespace, then scans from the end for the last character
     * that is not '=' and keeps everything up to and including it: "abc==" gives "abc", "a=b="
     * gives "a=b". Null, "" or a string made only of '=' gives "".
     */
    private static String trimRightEquals(String str) {
        // "".equals(null) is false, so a null str fails the second test and falls to the else
        // branch instead of reaching trim().
        if (!"".equals(str) && str != null) {
            str = str.trim();
            for (int i = str.length() - 1; i >= 0; i--) {
                if (str.charAt(i) != '=')
                    return str.substring(0, i + 1);
            }
        } else
            return "";
        // Reached only when the loop finds no character other than '=', including the case where
        // trimming left an empty string.
        return "";
    }

    /**
     * A one-way digest, not reversible encryption: MD5 of the input bytes, Base64-encoded, padding
     * stripped. The 16-byte digest Base64-encodes to 24 characters ending in ==, so whenever
     * hashing runs the result is 22 characters. Null or blank input skips hashing and returns "".
     */
    public static String encrypt(String input) {
        String md5 = null;
        if (null != input && input.trim().length() != 0) {
            try {
                // Create MD5 Hash
                MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so the same non-ASCII text can
                // hash differently where that charset differs.
                digest.update(input.getBytes());
                byte messageDigest[] = digest.digest();

                byte[] base64Result = Base64.encodeBase64(messageDigest);
                md5 = new String(base64Result);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return trimRightEquals(md5);
    }

    // add http client connection
    public synchronized void setupBetterHttp(Context context) {
        QAskTrafficStatsUtils.setupQAskTrafficStats(context);
        BetterHttp.setupHttpClient();
        BetterHttp.enableResponseCache(context, 50, 120, 2, 1);
        // The socket timeout is set on the shared client, so it applies to every request this
        // class sends, GET and POST alike.
        BetterHttp.setSocketTimeout(100000);
        // request gzipped responses from the server
        BetterHttp.setDefaultHeader("Accept-Encoding", "gzip");
        BetterHttp.setDefaultHeader("User-Agent", httpHeader);
        // add authorization header if logged in
        addHttpAuthorizationHeader(context);
    }

    /**
     * Adds the stored authorization value as a default header only when it is non-empty and the
     * user is logged in; otherwise any Authorization header already present is left untouched.
     * setupBetterHttp calls it during setup, so after a later login the header appears only if
     * this method is called again.
     */
    public static void addHttpAuthorizationHeader(Context context) {
        if (!TextUtils.isEmpty(Utils.getUserAuthorization(context))
                && Utils.hasLoggedIn(context)) {
            BetterHttp.setDefaultHeader("Authorization", Utils.getUserAuthorization(context));
        }
    }

    /**
     * Removes the header straight from the shared default-header map, so every later request goes
     * without credentials until addHttpAuthorizationHeader is called again after a new login.
     */
    public static void removeHttpAuthorizationHeader() {
        BetterHttp.getDefaultHeaders().remove("Authorization");
    }

    /**
     * Lazily creates the singleton. Only the first call's context is kept, reduced to its
     * application context; later calls ignore their argument. A null context is passed through to
     * the constructor, which dereferences it at once, so the first call needs a real context.
     */
    public static DataRequestor getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new DataRequestor(c != null ? c.getApplicationContext() : null);
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 异步请求原生数据
     * 
     * @param requestCode
     * @param params 实体参数
     * @param callback 回调函数
     * @param cached 是否缓存
     * @return 请求票据
     */
    public NetworkFuture getPostResponse(final int requestCode,
            final Map<String, Object> params, final AsyncDataCallback callback, Boolean... cached) {
        // nw stays null for any request code this switch does not list, and also when
        // sendPostRequest fails while building the body.
        NetworkFuture nw = null;
        Log.d(TAG, requestCodeToString(requestCode));
        // cached is an optional varargs flag: with no extra argument it defaults to false, and
        // only the first element is read, so passing true and then false counts as true.
        boolean currentCached = (cached.length > 0) ? cached[0] : false;
        // Each case pairs an endpoint with an AsyncDataResponse that parses the unwrapped data
        // text and forwards it, plus an error method that passes the message through unchanged.
        switch (requestCode) {
            case REQUEST_GET_USER_LOGIN:
                Log.d(TAG, "User login");
                // Login is sent form-encoded (isMultiPart false), so only String values in params
                // go into the body. The callback receives LoginRegisterResponseData; if the
                // envelope had no data field, execute is not called at all.
                nw = sendPostRequest("http://api.askapp.example/user/login", params,
                        new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    LoginRegisterResponseData loginRegisterResponseData = mGson.fromJson(response,
                                            LoginRegisterResponseData.class);
                                    callback.execute(loginRegisterResponseData);
                                }

                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, false, currentCached);
                break;
            case REQUEST_GET_USER_REGISTER:
                Log.d(TAG, "User register");
                // Same request shape and result type as login; only the endpoint differs.
                nw = sendPostRequest("http://api.askapp.example/user/register", params,
                        new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    LoginRegisterResponseData loginRegisterResponseData = mGson.fromJson(response,
                                            LoginRegisterResponseData.class);
                                    callback.execute(loginRegisterResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, false, currentCached);
                break;
            case REQUEST_UPDATE_USER_INFO:
                // Multipart, so byte[] values in params are sent as file parts. After delivering
                // the parsed UserInfoData it marks LoginUserInfo as changed, and a later
                // parameterless REQUEST_GET_USER_GET clears that flag again.
                nw = sendPostRequest("http://api.askapp.example/user/update", params,
                        new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    UserInfoData userInfoData = mGson.fromJson(response,
                                            UserInfoData.class);
                                    callback.execute(userInfoData);
                                    
                                    // Set after callback.execute, so if the caller's callback
                                    // throws, the flag is not set; the handler only logs that
                                    // exception.
                                    LoginUserInfo.setUserInfoChanged(true);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, true, currentCached);
                break;
            case REQUEST_GET_QUESTION_ADD:
                // Also multipart. The raw data text is written to the devtag log before being
                // parsed into QuestionInfoData, and the changed flag is set after delivery.
                nw = sendPostRequest("http://api.askapp.example/question/add", params,
                        new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    Log.d("devtag", "response: " + response);
                                    QuestionInfoData questionInfoData = mGson.fromJson(response,
                                            QuestionInfoData.class);
                                    callback.execute(questionInfoData);
                                    LoginUserInfo.setUserInfoChanged(true);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, true, currentCached);
                break;
            case REQUEST_GET_FRIEND_ADD:
                // Form-encoded and unparsed: the callback gets the data text as it is, null
                // included when the envelope had no data field.
                nw = sendPostRequest("http://api.askapp.example/friend/add", params,
                        new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, false, currentCached);
                break;
        }
        // Returns whatever the chosen helper returned, or null as described above.
        return nw;
    }

    /**
     * 请求json格式数据
     * 
     * @param requestCode 请求类型
     * @param params 请求参数
     * @param callback 回调函数
     * @return 请求票据
     */
    public NetworkFuture getJsonObject(final int requestCode, final String params,
            final AsyncDataCallback callback, Boolean... cached) {
        // params is a ready-made query string appended after '?'; this method does no encoding, so
        // any percent-encoding must already be applied by the caller.
        NetworkFuture nw = null;
        Log.d(TAG, requestCodeToString(requestCode));
        // Same optional-flag rule as getPostResponse: absent means false, only the first value
        // counts, and here it is forwarded to HttpConnection.get.
        boolean currentCached = (cached.length > 0) ? cached[0] : false;
        // Every case sends a GET and forwards error text unchanged. The parsing cases differ on a
        // missing data field: some skip execute, some call execute(null), and two substitute an
        // empty object when the last recorded code was 0.
        switch (requestCode) {
            case REQUEST_GET_OAUTH_LOGIN:
                // Starts OAuth login; yields OAuthLoginResponseData and stays silent when data is
                // missing.
                nw = readJsonResponse("http://api.askapp.example/oauth/login",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    OAuthLoginResponseData authLoginResponseData = mGson
                                            .fromJson(response,
                                                    OAuthLoginResponseData.class);
                                    callback.execute(authLoginResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_OAUTH_LOGIN_CALLBACK:
                // Second step of OAuth login; parsed into OAuthLoginCallbackResponseData, with no
                // callback when data is missing.
                nw = readJsonResponse("http://api.askapp.example/oauth/callback",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    OAuthLoginCallbackResponseData authLoginResponseData = mGson
                                            .fromJson(response,
                                                    OAuthLoginCallbackResponseData.class);
                                    callback.execute(authLoginResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_USER_BINDINGINFO:
                // Binding info. Unlike most cases, a missing data field still calls execute(null),
                // so a successful reply always reaches the caller.
                nw = readJsonResponse("http://api.askapp.example/user/bindings",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    UserBindingInfoResonseData userBindingInfoResonseData = mGson
                                            .fromJson(response,
                                                    UserBindingInfoResonseData.class);
                                    callback.execute(userBindingInfoResonseData);
                                } else {
                                    callback.execute(null);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_USER_GET:
                // Fetches user info into UserInfoData; with no data field nothing is delivered and
                // the flag is left alone.
                nw = readJsonResponse("http://api.askapp.example/user/get",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    UserInfoData userInfoData = mGson.fromJson(response,
                                            UserInfoData.class);
                                    callback.execute(userInfoData);
                                    //表明已经得到最新的用户数据并已经刷新，标志位置为false
                                    if (params == null) {
                                        LoginUserInfo.setUserInfoChanged(false);
                                    }
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_QUESTION_CATEGORIES:
                // Category list parsed into CategoriesResponseData; no callback when data is
                // missing.
                nw = readJsonResponse("http://api.askapp.example/category/get",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    CategoriesResponseData categoriesResponseData = mGson
                                            .fromJson(response,
                                                    CategoriesResponseData.class);
                                    callback.execute(categoriesResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_QUESTION_SHARE:
                // Share passes the data text through unparsed and skips the callback when it is
                // null.
                nw = readJsonResponse("http://api.askapp.example/question/share",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    callback.execute(response);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_OAUTH_BINGDING:
                // Binding an OAuth account reuses the OAuth login result class,
                // OAuthLoginResponseData.
                nw = readJsonResponse("http://api.askapp.example/oauth/bind",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    OAuthLoginResponseData authLoginResponseData = mGson
                                            .fromJson(response,
                                                    OAuthLoginResponseData.class);
                                    callback.execute(authLoginResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_OAUTH_UNBINGDING:
                // Unbinding returns the raw data text and, like share, calls nothing when data is
                // missing.
                nw = readJsonResponse("http://api.askapp.example/user/unbind",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    callback.execute(response);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_ANSWER_ADD_STAR:
                // Ignores the reply's data and always passes "" to the callback, then marks user
                // info changed; this runs for any non-negative envelope code, even if the data
                // field is absent.
                nw = readJsonResponse("http://api.askapp.example/answer/mark_helpful",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute("");
                                LoginUserInfo.setUserInfoChanged(true);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_PROVINCEINFO:
                // Area list parsed into ProvincesResponseData; silent when data is missing.
                nw = readJsonResponse("http://api.askapp.example/geo/areas",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    ProvincesResponseData responseData = mGson.fromJson(
                                            response, ProvincesResponseData.class);
                                    callback.execute(responseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_QUESTION_GET:
                // A single question parsed into QuestionInfoData, the same class question/add
                // returns.
                nw = readJsonResponse("http://api.askapp.example/question/get",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    QuestionInfoData responseData = mGson.fromJson(response,
                                            QuestionInfoData.class);
                                    callback.execute(responseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_QUESTION_DELETE:
                // Delete, report, answer delete, close reply, friend remove, reject, accept,
                // friend-question remove, answer block and filter set all pass the data text
                // through unparsed, null included, so callers must handle a null success value.
                nw = readJsonResponse("http://api.askapp.example/question/delete",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_QUESTION_REPORT:
                nw = readJsonResponse("http://api.askapp.example/question/mark",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_FRIENDS_GET:
                // Friend list parsed into FriendsResponseData.
                nw = readJsonResponse("http://api.askapp.example/friend/get",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    FriendsResponseData friendsResponseData = mGson.fromJson(
                                            response, FriendsResponseData.class);
                                    callback.execute(friendsResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_ANSWER_DELETE:
                nw = readJsonResponse("http://api.askapp.example/answer/delete",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_REPLY_GET:
                // Replies parsed into RepliesResponseData; nothing is delivered when data is
                // missing.
                nw = readJsonResponse("http://api.askapp.example/reply/get",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    RepliesResponseData repliesResponseData = mGson.fromJson(
                                            response, RepliesResponseData.class);
                                    callback.execute(repliesResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_ANSWER_CLOSE_REPLY:
                nw = readJsonResponse("http://api.askapp.example/answer/close_reply",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_REPLY_ADD:
                // Passes the data through first and then marks user info changed, so a callback
                // that throws leaves the flag unset.
                nw = readJsonResponse("http://api.askapp.example/reply/add",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                                LoginUserInfo.setUserInfoChanged(true);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_FRIEND_REQUEST:
                // Incoming friend requests use the same FriendsResponseData class as the friend
                // list.
                nw = readJsonResponse("http://api.askapp.example/friend/request/get",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    FriendsResponseData friendsResponseData = mGson.fromJson(
                                            response, FriendsResponseData.class);
                                    callback.execute(friendsResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_FRIENDS_DELETE:
                nw = readJsonResponse("http://api.askapp.example/friend/remove",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_FRIEND_REJECT:
                nw = readJsonResponse("http://api.askapp.example/friend/reject",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_FRIENDS_ACCEPT:
                nw = readJsonResponse("http://api.askapp.example/friend/accept",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_QUESTION_FRIEND:
                // Questions from friends, parsed into QuestionsResponseData.
                nw = readJsonResponse("http://api.askapp.example/question/friend",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    QuestionsResponseData questionsResponseData = mGson.fromJson(
                                            response, QuestionsResponseData.class);
                                    callback.execute(questionsResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_FRIEND_STATUS:
                // Relationship status with another user, parsed into FriendRelationResponseData.
                nw = readJsonResponse("http://api.askapp.example/friend/status",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    FriendRelationResponseData friendRelationResponseData = mGson
                                            .fromJson(response,
                                                    FriendRelationResponseData.class);
                                    callback.execute(friendRelationResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_FRIEND_QUESTION_DELETE:
                nw = readJsonResponse("http://api.askapp.example/question/friend/remove",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                callback.execute(response);
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_QUESTION_FRIEND_COUNT:
                // The count endpoint is parsed into QuestionsResponseData as well, so the count
                // arrives inside that class rather than as a bare number.
                nw = readJsonResponse("http://api.askapp.example/question/friend/count",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    QuestionsResponseData questionsResponseData = mGson.fromJson(
                                            response, QuestionsResponseData.class);
                                    callback.execute(questionsResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_USER_SEARCH:
                // User search; a missing data field still produces execute(null).
                nw = readJsonResponse("http://api.askapp.example/user/search",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    UsersResponseData usersResponseData = mGson.fromJson(
                                            response,
                                            UsersResponseData.class);
                                    callback.execute(usersResponseData);
                                } else {
                                    callback.execute(null);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_UPGRADE_INFO:
                // Upgrade check parsed into ClientUpgradeInfoResponseData.
                nw = readJsonResponse("http://api.askapp.example/misc/get_upgrade_info",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    ClientUpgradeInfoResponseData clientUpgradeInfoResponseData = mGson
                                            .fromJson(response,
                                                    ClientUpgradeInfoResponseData.class);
                                    callback.execute(clientUpgradeInfoResponseData);
                                } else {
                                    // HTTP_STAUTS_CODE was set to this reply's envelope code just
                                    // before execute ran, so 0 here means a code-0 reply without
                                    // data, and the caller gets an empty
                                    // ClientUpgradeInfoResponseData. A positive code without data
                                    // produces no callback at all.
                                    if (HTTP_STAUTS_CODE == 0) {
                                        callback.execute(new ClientUpgradeInfoResponseData());
                                    }
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_FRIEND_REQUEST_COUNT:
                // Friend-request count parsed into FriendsResponseData, with the same code-0
                // empty-object rule as the upgrade check.
                nw = readJsonResponse("http://api.askapp.example/friend/request/count",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                    @Override
                    public void execute(String response) {
                        if (response != null) {
                            FriendsResponseData friendRequestCountResponseData = mGson.fromJson(
                                    response,
                                    FriendsResponseData.class);
                            callback.execute(friendRequestCountResponseData);
                        } else {
                            if (HTTP_STAUTS_CODE == 0) {
                                callback.execute(new FriendsResponseData());
                            }
                        }
                    }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_ANSWER_GET:
                // A single answer parsed into AnswerInfoData; silent when data is missing.
                nw = readJsonResponse("http://api.askapp.example/answer/get",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                    @Override
                    public void execute(String response) {
                        if (response != null) {
                            AnswerInfoData answerInfoData = mGson.fromJson(
                                    response,
                                    AnswerInfoData.class);
                            callback.execute(answerInfoData);
                        }
                    }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_ANSWER_BLOCK:
                nw = readJsonResponse("http://api.askapp.example/answer/block",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                    @Override
                    public void execute(String response) {
                        callback.execute(response);
                    }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_CATEGORY_SUGGEST:
                // Sends the request but hands the callback null whatever the reply contained, so
                // only the error path carries information.
                readJsonResponse("http://api.askapp.example/question/category/suggest",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                    @Override
                    public void execute(String response) {
                        callback.execute(null);
                    }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_CATEGORIES_SET:
                // Saves the category filter; the data text is passed through unparsed.
                nw = readJsonResponse("http://api.askapp.example/filter/set",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                    @Override
                    public void execute(String response) {
                        callback.execute(response);
                    }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_ANSWER_MARKERS_GET:
                // Helpful markers for an answer, parsed into MarkersResponseData, or execute(null)
                // when data is missing.
                readJsonResponse("http://api.askapp.example/answer/helpful",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                    @Override
                    public void execute(String response) {
                        if (response != null) {
                            MarkersResponseData markersResponseData = mGson.fromJson(
                                    response,
                                    MarkersResponseData.class);
                            callback.execute(markersResponseData);
                        } else {
                            callback.execute(null);
                        }
                    }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_EVENT_QUESTIONS_GET:
                // Event questions: a debug line is logged, then QuestionsResponseData is
                // delivered, or null when data is missing.
                nw = readJsonResponse("http://api.askapp.example/question/event",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                Log.d("test", "REQUEST_GET_EVENT_QUESTIONS_GET===========");
                                if (response != null) {
                                    QuestionsResponseData questionResponseData = mGson.fromJson(
                                            response,
                                            QuestionsResponseData.class);
                                    callback.execute(questionResponseData);
                                } else {
                                    callback.execute(null);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_MARKERS:
                // Marker reasons parsed into MarkerReasonResponseData, or null when data is
                // missing.
                readJsonResponse("http://api.askapp.example/marker/get",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    MarkerReasonResponseData markerReasons = mGson.fromJson(response,
                                            MarkerReasonResponseData.class);
                                    callback.execute(markerReasons);
                                } else {
                                    callback.execute(null);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;

            case REQUEST_GET_MY_QUESTIONS:
                // Questions the user asked, parsed into QuestionsResponseData; silent when data is
                // missing.
                nw = readJsonResponse("http://api.askapp.example/question/asked",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                    @Override
                    public void execute(String response) {
                        if (response != null) {
                            QuestionsResponseData questionsResponseData = mGson.fromJson(
                                    response,
                                    QuestionsResponseData.class);
                            callback.execute(questionsResponseData);
                        }
                    }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_MY_COMMENTED:
                // Questions the user commented on, same result class and null rule as the asked
                // list.
                nw = readJsonResponse("http://api.askapp.example/question/commented",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                    @Override
                    public void execute(String response) {
                        if (response != null) {
                            QuestionsResponseData questionsResponseData = mGson.fromJson(
                                    response, QuestionsResponseData.class);
                            callback.execute(questionsResponseData);
                        }
                    }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_PUBLIC_QUESTIONINFO:
                // Public question list, same result class and null rule as the two lists above.
                nw = readJsonResponse("http://api.askapp.example/question/public",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    QuestionsResponseData questionResponseData = mGson.fromJson(
                                            response, QuestionsResponseData.class);
                                    callback.execute(questionResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_NOTIFICATION_PULL:
                // Notification pull on the separate host; a missing data field still yields
                // execute(null).
                nw = readJsonResponse("http://n.api.askapp.example/notification/pull",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    NotificationsResponseData notificationsResponseData = mGson
                                            .fromJson(response,
                                                    NotificationsResponseData.class);
                                    callback.execute(notificationsResponseData);
                                } else {
                                    callback.execute(null);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_QUESTION_ANSWERS:
                // The raw answers text is logged before being parsed into AnswersResponseData.
                nw = readJsonResponse("http://api.askapp.example/question/answers",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                Log.d("devtag", "response: " + response);
                                if (response != null) {
                                    AnswersResponseData answersResponseData = mGson.fromJson(
                                            response, AnswersResponseData.class);
                                    callback.execute(answersResponseData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_QUESTION_ANSWER_ADD:
                // Adding an answer is a GET here; the reply is parsed into VoteResponseData and
                // then user info is marked changed.
                nw = readJsonResponse("http://api.askapp.example/answer/add",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    VoteResponseData voteResponseData = mGson.fromJson(response,
                                            VoteResponseData.class);
                                    callback.execute(voteResponseData);
                                    LoginUserInfo.setUserInfoChanged(true);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
            case REQUEST_GET_GOOGLE_IMAGE_SEARCH:
                // Goes to an external image-search host, not the app's API. If that reply has no
                // top-level code field, readJsonToBaseData treats the whole body as data with code
                // 0, and it is parsed into BingData.
                nw = readJsonResponse("http://api.bing.net/json.aspx",
                        DataRequestor.GET, params, new AsyncDataResponse() {
                            @Override
                            public void execute(String response) {
                                if (response != null) {
                                    BingData bingData = mGson.fromJson(response,
                                            BingData.class);
                                    callback.execute(bingData);
                                }
                            }

                            @Override
                            public void error(String error) {
                                callback.error(error);
                            }
                        }, currentCached);
                break;
        }

        // nw is null for any request code the switch does not list.
        return nw;

    }

    // ////////////////////////////////////////////////////////////////////
    // Internal methods to process server responses
    // ////////////////////////////////////////////////////////////////////

    /**
     * @param params 定义参数
     * @param responseCallback 回调函数
     */
    private NetworkFuture readJsonResponse(String url,
            final int httpMethod, String params,
            final AsyncDataResponse responseCallback, boolean cached) {
        // Created on the calling thread, so that thread's Looper runs handleMessage for the
        // messages HttpConnection sends back.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Check response code and return data if all well

                switch (msg.what) {
                    case DID_START:
                        Log.d(TAG, "DID_START...");
                        break;
                    case DID_ERROR:
                        Log.d(TAG, "DID_ERROR...");
                        // Records the failure in the shared status before reporting the localized
                        // network-error string; whatever msg.obj holds is not shown to the caller.
                        HTTP_STAUTS_CODE = DID_ERROR;
                        responseCallback.error(
                                mContext.getString(R.string.datarequestor_network_error));
                        break;
                    case DID_SUCCEED:
                        Log.d(TAG, "DID_SUCCEED...");
                        // For DID_SUCCEED the body arrives as a String in msg.obj.
                        String response = (String) msg.obj;
                        BaseData bd = readJsonToBaseData(response);
                        // The status is updated before any branch below, so callbacks that read
                        // HTTP_STAUTS_CODE see this reply's own code.
                        if (bd != null) {
                            HTTP_STAUTS_CODE = bd.code;
                        }
                        // Null means the body could not be read as a JSON object (malformed text,
                        // an array, a primitive, or a non-numeric code) and is reported as a
                        // generic server error.
                        if (bd == null) {
                            responseCallback.error("服务器错误");
                            break;
                        }
                        // Negative codes are server-side failures: a body of code -2 with message
                        // m calls error("m"), and with no message a fixed unknown-error text is
                        // used. Zero and positive codes count as success.
                        if (bd.code < 0) {
                            Log.d(TAG, "Return error " + bd.code + " " + bd.message);
                            if (bd.message != null) {
                                responseCallback.error(bd.message);
                            } else {
                                responseCallback.error("服务器返回未知错误");
                            }
                            break;

                        }
                        // data text or null; each per-request callback decides what a null means.
                        String json = bd.data;
                        try {
                            responseCallback.execute(json);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "Server response error", e);
                            responseCallback.error("服务器错误");
                        } catch (Exception e) {
                            Log.e(TAG, "Server response error", e);
                        }

                        break;
                }
            }
        };

        // Query string goes after '?'; with null params the URL ends in a bare '?'. For example,
        // question/get with params id=7 requests question/get?id=7.
        String urlParams = url + "?";
        Log.d(TAG, "GET " + urlParams + (params == null ? "" : params));

        HttpConnection connection = new HttpConnection(handler);

        // The cache choice is passed to HttpConnection.get, and the future it returns goes back to
        // getJsonObject.
        return connection.get(urlParams + (params == null ? "" : params), cached);

    }

    /**
     * Same envelope handling as readJsonResponse, but it builds a POST body from params and logs
     * the full response body before unwrapping it.
     */
    private NetworkFuture sendPostRequest(String url, Map<String, Object> params,
            final AsyncDataResponse responseCallback, boolean isMultiPart, boolean cached) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Check response code and return data if all well

                switch (msg.what) {
                    case DID_START:
                        Log.d(TAG, "DID_START...");
                        break;
                    case DID_ERROR:
                        Log.d(TAG, "DID_ERROR...");
                        HTTP_STAUTS_CODE = DID_ERROR;
                        responseCallback.error(
                                mContext.getString(R.string.datarequestor_network_error));
                        break;
                    case DID_SUCCEED:
                        Log.d(TAG, "DID_SUCCEED...");
                        String response = (String) msg.obj;
                        Log.d(TAG, "Response: " + response);
                        BaseData bd = readJsonToBaseData(response);
                        if (bd != null) {
                            HTTP_STAUTS_CODE = bd.code;
                        }
                        if (bd == null) {
                            responseCallback.error("服务器错误");
                            break;
                        }
                        if (bd.code < 0) {
                            Log.d(TAG, "Return error " + bd.code + " " + bd.message);
                            if (bd.message != null) {
                                responseCallback.error(bd.message);
                            } else {
                                responseCallback.error("服务器返回未知错误");
                            }
                            break;
                        }
                        String json = bd.data;
                        try {
                            responseCallback.execute(json);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "Server response error", e);
                            responseCallback.error("服务器错误");
                        } catch (Exception e) {
                            Log.e(TAG, "Server response error", e);
                        }
                        break;
                }
            }
        };
        NetworkFuture nw = null;
        HttpEntity entity = null;
        try {
            // Form mode keeps only String values; byte[] or any other object in params is dropped
            // without notice. A map of user to "a" and pic to bytes sends just user=a.
            if (!isMultiPart) {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    if (param.getValue() instanceof String) {
                        nvps.add(new BasicNameValuePair(param.getKey(), (String) param.getValue()));
                    }
                }
                // Form values are URL-encoded as UTF-8.
                entity = new UrlEncodedFormEntity(nvps, "utf-8");
            } else {
                // Multipart mode: String values become text parts in the platform default charset,
                // byte[] values become parts typed image/jpeg with filename file, and any other
                // value type is skipped.
                entity = new MultipartEntity();
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    if (param.getValue() instanceof String) {
                        ((MultipartEntity) entity).addPart(param.getKey(),
                                new StringBody((String) param.getValue(), Charset.defaultCharset()));
                    } else if (param.getValue() instanceof byte[]) {
                        ((MultipartEntity) entity).addPart(param.getKey(),
                                new ByteArrayBody((byte[]) param.getValue(), "image/jpeg", "file"));
                    }
                }
            }

            // parameters may hold credentials, so only the URL is logged
            Log.d(TAG, "POST " + url);
            HttpConnection connection = new HttpConnection(handler);
            // Only the URL and body go to the connection; the request then runs asynchronously and
            // reports back through the handler.
            nw = connection.post(url, entity);

        } catch (Exception e) {
            // Any failure while building the body or starting the post, including a null params
            // map, is posted as DID_ERROR to the same handler. The caller still gets the
            // network-error callback, later on its looper, and the method returns null.
            handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
        }
        return nw;
    }

    /**
     * Unwraps the server envelope. With a top-level code, a body of code 0, message ok and data
     * {"id":5} yields code 0, message ok, an empty third field, and data as the nested JSON text
     * {"id":5}, because getString renders nested objects as text. Without a code field, the whole
     * body becomes data with code 0 and an empty message.
     */
    private BaseData readJsonToBaseData(String response) {
        BaseData baseData = null;
        Log.d("Test", response);
        try {

            // The cast fails when the body is a JSON array or primitive; that, like malformed text
            // or a non-numeric code, lands in the catch and leaves baseData null.
            JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
            if (jsonObject.has("code")) {
                baseData = new BaseData(
                        jsonObject.getInt("code"),// code
                        jsonObject.has("message") ? jsonObject.getString("message") : null,// message
                        "",
                        jsonObject.has("data") ? jsonObject.getString("data") : null);// data
            } else {
                // no envelope: the whole response is the data
                baseData = new BaseData(0, "", "", response);
            }

        } catch (Exception e) {
            Log.e(TAG, "Problem reading BaseData", e);
            e.printStackTrace();
        }

        // Null only when parsing failed, which both handlers report as a server error.
        return baseData;
    }
    
    // ////////////////////////////////////////////////////////////////////
    // Used for debugging our code
    // ////////////////////////////////////////////////////////////////////

    private String requestCodeToString(int requestCode) {
        // Every code maps to the same label, so the first log line of each dispatcher reads the
        // same for all requests.
        return "Unknown code";
    }

}
