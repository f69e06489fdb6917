/*
 * Integer result codes for the app's HTTP API: 0 means success, and each negative value names one
 * failure, grouped by area such as account, question, answer and third-party binding. Callers
 * compare a returned code against these constants.
 */
package com.telvovex.http;

public class HttpStatusCode {

    /**
     * The only non-negative code; every failure below is negative.
     */
    public static final int NO_ERROR = 0;

    //用户注册登录绑定错误码
    public static final int INVALID_PARAMETER = -1; //错误的参数
    public static final int INVALID_NAME = -2; //错误的用户名(字符有非法字符，长度过长或过短)
    public static final int INVALID_EMAIL = -3; //非法Email
    public static final int INVALID_PASSWORD = -4; //非法密码(长度过短或非法字符)
    public static final int INVALID_BIRTHDAY = -5; //Wrong birthdate form
    public static final int INVALID_GENDER = -6; //非法性别
    public static final int INVALID_MARITAL_STATUS = -7; //非法的婚姻状态
    public static final int INVALID_ACCOUNT = -8; // 不存在的用户或密码错误
    public static final int INVALID_IMAGE_DATA = -9; //非法头像数据
    public static final int INVALID_USER_ID = -10; //非法的用户ID
    public static final int INVALID_OAUTH_REQUEST_TOKEN = -11; //三方平台非法的request_token
    public static final int INVALID_OAUTH_CALLBACK_URL = -12; //三方平台非法的callback_url
    public static final int INVALID_ACCESS_TOKEN = -13; //错误的access-token
    public static final int INVALID_CATEGORY_ID = -14; //非法的类别ID
    public static final int INVALID_QUESTION_ID = -15; //非法的问题ID
    public static final int INVALID_VOTE_ACTION = -16; //Wrong vote action
    public static final int INVALID_ANSWER_ID = -17; //非法的回答Id
    public static final int INVALID_PAGE_NUMBER = -18; //page_num非法
    public static final int INVALID_COUNT = -19; //非法的count

    /**
     * Declared before -20, so the list is not in numeric order; search by value, not by position.
     */
    public static final int INVALID_IOS_DEVICE_ID = -21;//非法的ios设备号


    public static final int INVALID_THIRD_PARTY = -20; // 非法的第三方账号
    public static final int UNSUPPORTED_THIRD_PARTY = -31; // 不支持的第三方账号
    public static final int NAME_ALREADY_EXISTS = -22;
    public static final int EMAIL_ALREADY_EXISTS = -23;
    public static final int EMPTY_QUESTION_TEXT = -24;
    public static final int EMPTY_QUESTION_PHOTO = -25;
    public static final int BIRTHDAY_CAN_NOT_BE_FETURE_TIME = -26;
    public static final int IMAGE_WIDTH_TOO_SMALL = -27;
    public static final int IMAGE_HEIGHT_TOO_SMALL = -28;
    public static final int NOT_QUESATION_AUTHOR = -29;
    public static final int QUESTION_HAS_ALREADY_ANSWERED = -30;


    /**
     * No constant in this class uses -32, or any value from -42 to -48.
     */
    public static final int OAUTH_BOUND_TO_OTHER_USER = -33;
    public static final int CAN_NOT_UNBIND_LOGIN_ACCOUNT = -34;
    public static final int SINA_WEIBO_HAVE_NOT_BINDED = -35;
    public static final int TENCENT_WEIBO_HAVE_NOT_BINDED = -36;

    public static final int CAN_NOT_ANSWER_SELF_ASKED_QUESTION = -37;
    public static final int CAN_NOT_MARK_HELPFUL_ON_EMPTY_COMMENT = -38;

    public static final int QUESTION_HAS_ALREADY_MARKED = -39;
    public static final int INVALID_MARKER_TYPE = -40;
    public static final int NOT_ANSWER_AUTHOR = -41;
    public static final int ALREADY_MARKED_HELPFUL = -31;
    /**
     * Sits well outside the small consecutive range used by the other codes.
     */
    public static final int SINA_UNAME_PWD_ERROR = -200;

    //邀请码错误
    public static final int INVITE_CODE_ERROR = -49;

}
