/*
 * Shared constants: intent and preference keys, SMS verification purposes, registration result
 * codes, page-source values, fragment tags and location extras. Two source-only annotations,
 * backed by StringDef, restrict String parameters to the SMS purpose set and to a set of intent
 * keys, so lint flags other values where they are applied.
 */
package com.gartarex.outlander.common;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConstDefine {
    /**
     * The standard android attribute namespace URI.
     */
    public static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    /**
     * Both action strings carry the app package as a prefix, which keeps them distinct from other
     * apps' actions.
     */
    public static final String ACTION_NOTIFICATION_CLICKED = "com.gartarex.outlander.NOTIFICATION_CLICKED";
    public static final String ACTION_START_PUSH = "com.gartarex.outlander.action.START_PUSH";
    public static final String INTENT_KEY_USER_ID = "intent_key_user_id";

    /**
     * Senders and readers must use this exact value, firsRegister, for the extra to be found.
     */
    public static final String EXTRA_KEY_FIRST_REGISTER="firsRegister";
    public static final String INTENT_KEY_USER_REMARK = "intent_key_user_remark";

    public static final String INTENT_KEY_LOGIN_TAG = "intent_key_loginFromTag";

    /**
     * Keys into preference storage; renaming one makes values already saved under the old key
     * unreachable.
     */
    public static final String PREFERENCES_KEY_SESSION = "Session";
    public static final String PREFERENCES_KEY_INTEREST_LIST_CODE = "key_interest_list";
    public static final String PREFERENCES_KEY_HAIR_LIST_CODE = "key_hair_list";
    public static final String PREFERENCES_KEY_COLOR_LIST_CODE_UP = "key_color_list_up";
    public static final String PREFERENCES_KEY_COLOR_LIST_CODE_DOWN = "key_color_list_down";
    public static final String PREFERENCES_KEY_JOBS_LIST = "key_jobs_list";
    public static final String PREFERENCES_KEY_VERSION_CODE = "key_version_code";

    /**
     * SMS verification purposes; the SmsCodeTyep annotation below limits annotated parameters to
     * exactly these five.
     */
    public static final String SMS_CODE_REGISTER = "REGISTER";
    public static final String SMS_CODE_BIND = "BIND";
    public static final String SMS_CODE_LOGIN = "LOGIN";
    public static final String SMS_CODE_CHANGEPWD = "CHANGEPWD";
    public static final String SMS_CODE_CHANGEPHONE = "CHANGEPHONE";

    /***
     * 用户注册码，异常码，1：输入信息
     */
    public static final String USER_REGISTER_CODE_ERROR = "-1";
    /**
     * Registration codes are strings, so they are compared by value with equals, not with ==.
     */
    public static final String USER_REGISTER_INPUT_INFO = "1";

    /**
     * Minimum wait between SMS sends in milliseconds: 60 * 1000 = 60000, one minute.
     */
    public static final long SMS_SEND_INTERVAL = 60 * 1000;


    public static final String PAGE_FROM_SOURCE = "page_from_source";
    /**
     * Int values that go with PAGE_FROM_SOURCE; 101 and 102 must stay distinct.
     */
    public static final int TYPE_PAGE_DISCOVER = 101;
    public static final int TYPE_PAGE_CONVERSATION = 102;

    public static final String STYLE_MY_FRAGMENT = "style_my_fragment";
    public static final String STYLE_TA_FRAGMENT = "style_ta_fragment";

    public static final String FRIEND_LIST_FRAGMENT = "friend_list_fragment";
    public static final String DISCOVER_LIST_FRAGMENT = "discover_list_fragment";
    public static final String DISCOVER_LIST_FRAGMENT_AGREE = "discover_list_fragment_agree";
    public static final String DISCOVER_LIST_FRAGMENT_DISLIKE = "discover_list_fragment_dislike";
    public static final String FRIEND_LIST_ID = "friend_list_id";
    public static final String FRIEND_LIST_TOKEN = "friend_list_token";
    public static final String NOT_STAR_NEW_CHAT = "not_star_new_chat";
    public static final String INTENT_KEY_USER_INFO = "intent_key_user_info";

    public static final String ONLY_READ_LOCATION_LONGITUDE = "only_read_location_longitude";
    public static final String ONLY_READ_LOCATION_LATITUDE = "only_read_location_latitude";
    public static final String ONLY_READ_LOCATION_MAP = "only_read_location_map";


    /**
     * SOURCE retention keeps the annotation for compile-time and lint checks only; nothing of it
     * remains at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SMS_CODE_REGISTER, SMS_CODE_BIND, SMS_CODE_LOGIN, SMS_CODE_CHANGEPWD, SMS_CODE_CHANGEPHONE})
    public @interface SmsCodeTyep {
    }

    /**
     * Covers five of the intent keys; keys such as FRIEND_LIST_ID are outside the set, so lint
     * flags them where this annotation is applied.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({INTENT_KEY_USER_ID, INTENT_KEY_USER_REMARK, EXTRA_KEY_FIRST_REGISTER,INTENT_KEY_LOGIN_TAG,INTENT_KEY_USER_INFO})

    public @interface IntentKey {
    }
}
