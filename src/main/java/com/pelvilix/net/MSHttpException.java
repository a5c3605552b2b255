/*
 * Turns HTTP failures into an IOException that carries a numeric code and a message loaded from
 * resources. One constructor takes an explicit code and message and appends the code to the text.
 * The other maps a caught IOException to a code according to its type. Strings come from the
 * current application's resources and are null when no application is available. In that case
 * getMessage falls back to the superclass message.
 */
package com.pelvilix.net;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.pelvilix.Foundation;
import com.pelvilix.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Http 异常
 * */
public class MSHttpException extends IOException {
    /**
     * Failure codes are negative. ERRCODE_NONE (0) is only the field's initial value, since both
     * constructors assign a code.
     */
    public static final int ERRCODE_CONNECT_TIMEOUT_ERROR = -101;
    public static final int ERRCODE_SOCKET_TIMEOUT_ERROR = -102;
    public static final int ERRCODE_REQUEST_CERTIFICATE_INVALID = -103;
    public static final int ERRCODE_REQUEST_UNKNOWN_ERROR = -199;
    public static final int ERRCODE_UNKNOWN_HOST = -104;
    public static final int ERRCODE_CONNECT_EXCEPTION = -105;
    public static final int ERRCODE_NONE = 0;


    public static String UNKNOWN = "unknown error";

    protected int mErrorCode = ERRCODE_NONE;
    protected String mErrorMessage;


    public MSHttpException(int errorCode, String errorMessage) {
        // This is null when no application is available, and String.format then prints "null",
        // giving for example "request failed null:-101".
        String errorCodeStr = loadErrorString(R.string.errorCode);

        // 错误信息中附带错误码
        if (TextUtils.isEmpty(errorMessage)){
            // An empty message is replaced with a resource string. The fixed English text is used
            // only if that string is also empty or cannot be loaded.
            errorMessage = loadErrorString(R.string.http_008);
        }
        if (TextUtils.isEmpty(errorMessage)) {
            mErrorMessage = String.format("request failed %s:%d", errorCodeStr, errorCode);
        } else {
            // For example, message m, label L and code -105 produce "m L:-105".
            mErrorMessage = String.format("%s %s:%d", errorMessage, errorCodeStr, errorCode);
        }
        mErrorCode = errorCode;
    }

    public MSHttpException(IOException e) {
        super(e);
        // The checks run top to bottom and the first match wins. Any IOException that matches none
        // of them gets ERRCODE_REQUEST_UNKNOWN_ERROR.
        if (e instanceof ConnectTimeoutException) {
            mErrorCode = ERRCODE_CONNECT_TIMEOUT_ERROR;
            mErrorMessage = loadErrorString(R.string.http_001);
        } else if (e instanceof SocketTimeoutException) {
            mErrorCode = ERRCODE_SOCKET_TIMEOUT_ERROR;
            mErrorMessage = loadErrorString(R.string.http_002);
        } else if (e instanceof SSLPeerUnverifiedException) {

            mErrorCode = ERRCODE_REQUEST_CERTIFICATE_INVALID;
            /** 证书异常 */
            // 请求证书异常，证书未通过验证
            mErrorMessage = loadErrorString(R.string.http_003);
        } else if (e instanceof UnknownHostException) {
            //无网络
            mErrorCode = ERRCODE_UNKNOWN_HOST;


            // A value below zero selects one message and any other value selects the second. The
            // code stays ERRCODE_UNKNOWN_HOST in both cases.
            if (NetStateCheck.netStateValue() < 0) {
                mErrorMessage = loadErrorString(R.string.http_004);
            } else {
                mErrorMessage = loadErrorString(R.string.http_005);
            }
        } else if (e instanceof ConnectException) {
            mErrorCode = ERRCODE_CONNECT_EXCEPTION;
            mErrorMessage = loadErrorString(R.string.http_007);
        } else {
            mErrorCode = ERRCODE_REQUEST_UNKNOWN_ERROR;
            mErrorMessage = loadErrorString(R.string.http_006);
        }
    }


    @Override
    public String getMessage() {
        // When mErrorMessage is null or empty, the superclass message is returned instead. For the
        // IOException constructor that is the wrapped exception's toString(); for the code
        // constructor it is null.
        if (!TextUtils.isEmpty(mErrorMessage)) {
            return mErrorMessage;
        }
        return super.getMessage();
    }

    private String loadErrorString(@StringRes int id) {
        // This returns null when there is no current application, so both constructors must
        // tolerate a null string.
        if (Foundation.shareInstance().currentApplication() != null) {
            return Foundation.shareInstance().currentApplication().getString(id);
        }
        return null;
    }
}
