package com.gartarex.outlander.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.pelvilix.ActivityManager;
import com.pelvilix.net.MSHttpRequest;
import com.pelvilix.net.MSHttpRequestParams;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.net.NetStateCheck;
import com.pelvilix.utls.AppUtils;
import com.pelvilix.utls.DeviceUtils;
import com.gartarex.outlander.BaseActivity;
import com.gartarex.outlander.MyApplication;
import com.gartarex.outlander.R;
import com.gartarex.outlander.session.Session;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BusinessRequest extends MSHttpRequest {
    public static final String BUSINESS_RESPONSE_TYPE_JSON = "BUSINESS_RESPONSE_TYPE_JSON";

    public static final String BUSINESS_RESPONSE_TYPE_JSON_BASE64 = "RESPONSE_TYPE_JSON_BASE64";
    public static final String RESPONSE_TYPE_JSON = "RESPONSE_TYPE_JSON";
    public static final String RESPONSE_TYPE_IMAGE = "RESPONSE_TYPE_IMAGE";
    public static final String RESPONSE_TYPE_TEXT = "RESPONSE_TYPE_TEXT";
    public static final String RESPONSE_TYPE_FILE = "RESPONSE_TYPE_FILE";

    private static final String SCHEME_MSVR = "msvr://";


    /**
     * 服务器时间跟系统时间差， 每次请求接口的时间参数需要减去该值
     */
    public static final String kServiceTimeDifference = "ServiceTimeDifference";
    /**
     * Milliseconds subtracted from the local clock so request timestamps follow server time;
     * shared by every request and read once in each constructor.
     */
    private static long TimeDifference = 0;

    /**
     * Keeps the value both in this static field and in the session extras under
     * kServiceTimeDifference; requests already built keep their earlier timestamp.
     */
    public static void setTimeDifference(long diff) {
        TimeDifference = diff;
        Session.getSession().setExtra(kServiceTimeDifference, diff);
    }

    public static long getTimeDifference() {
        return TimeDifference;
    }

    /**
     * 业务API服务器地址
     */
    private static String MainServerAddress;
    /**
     * Maps scheme prefixes ending in "://" to base addresses; while it is null,
     * replaceHostByUrlScheme returns URLs unchanged.
     */
    private static JSONObject ServerAddressList;

    /**
     * 流量分析
     */
    private static String ChannelValue = "";
    private static String ChannelName = "";

    /**
     * 进度对话框
     */
    private static AlertDialog mDialog;
    private static Object mDialogLock = new Object();

    /**
     * http返回类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResponseType {
    }

    /**
     * Read in onExecuteBefore by genResponseHandler; the default selects the non-Base64 JSON
     * business handler.
     */
    private String responseType = BUSINESS_RESPONSE_TYPE_JSON;
    /**
     * When true, onExecuteBefore adds common params, an STOKEN param and the common header map.
     */
    private boolean mIsAddCommonParams = true;
    private boolean mIsShowErrorToast = true;
    private boolean mIsShowLoading = false;
    private String mLoadingMsg = null;
    private boolean mIsShowCloseButton = false;
    private String mFilePath; //请求类型为下载文件时，存放文件地址
    /**
     * Fixed once in the constructor, so the request sends the time of its creation, not of its
     * execution.
     */
    private String mTimestamp;
    private ProgressDialog mProgressDlg;

    /**
     * 签名所需关键字
     */
    private static String[] sDomainName = {
            "orderTime", "timer", "orderId", "productId", "proId", "prodId", "receipt",
            "beans", "type", "loginName", "userPwd", "mobileNo", "smsCode"
    };

    /**
     * Private so that requests come only from Builder. Example: with currentTimeMillis 5000 and
     * TimeDifference 200, the timestamp is "4800".
     */
    private BusinessRequest() {
        setRequestParams(new BusinessRequestParams());
        setMethod(POST);
        getRequestParams().setContentType("application/x-www-form-urlencoded");
        mTimestamp = String.valueOf(System.currentTimeMillis() - TimeDifference);
    }

    public static void setServerAddress(@NonNull JSONObject serverAddress) {
        MainServerAddress = serverAddress.optString(SCHEME_MSVR, "");
        ServerAddressList = serverAddress;
        if (!TextUtils.isEmpty(MainServerAddress) && MainServerAddress.endsWith("/")) {
            MainServerAddress = MainServerAddress.substring(0, MainServerAddress.length() - 1);
        }
    }

    public static String getMainServerAddress() {
        return MainServerAddress;
    }

    public static void setChannelValue(String channelValue) {
        ChannelValue = channelValue;
    }

    public static String getChannelValue() {
        return ChannelValue;
    }

    public static void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    /**
     * 将协议地址转换为url地址
     *
     * @param url 协议地址，为空时返回""
     */
    public static String replaceHostByUrlScheme(String url) {
        // Empty input gives "". A URL without "://", a missing table or an unmapped scheme comes
        // back unchanged.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (ServerAddressList == null) {
            return url;
        }

        int sIndex = url.indexOf("://");
        if (sIndex < 0) {
            return url;
        }
        // The scheme keeps its "://" because the table keys include it.
        final String scheme = url.substring(0, sIndex).concat("://");
        String address = ServerAddressList.optString(scheme, null);
        if (TextUtils.isEmpty(address)) {
            return url;
        }

        // The address is forced to end in "/" so that joining never runs the host and the path
        // together.
        if (!address.endsWith("/")) {
            address += "/";
        }

        if (scheme.length() < address.length() && url.length() > scheme.length() && url.substring(scheme.length(), scheme.length() + 1).equals("/")) {
            return address.concat(url.substring(scheme.length() + 1));
        } else {
            return address.concat(url.substring(scheme.length()));
        }
    }

    /**
     * 获取远程资源绝对路径
     *
     * @param scheme       最终协议头结尾，需要以 :// 结尾
     * @param relativePath 相对路径
     */
    public static String getAbsoluteAddress(@NonNull String scheme, String relativePath) {
        // An empty path resolves the bare scheme, giving the mapped base address with its trailing
        // slash.
        if (TextUtils.isEmpty(relativePath)) {
            return replaceHostByUrlScheme(scheme);
        }

        // Absolute http and https paths bypass the scheme table.
        if (relativePath.startsWith("http://") || relativePath.startsWith("https://")) {
            return relativePath;
        } else {
            // 去掉"/"
            if (relativePath.startsWith("/") && relativePath.length() > 1) {
                relativePath = relativePath.substring(1);
            }
            return replaceHostByUrlScheme(scheme.concat(relativePath));
        }
    }

    /**
     * @param relativePath 相对路径
     */
    public static String getImageAddress(String relativePath) {
        return getAbsoluteAddress("img://", relativePath);
    }

    @NonNull
    public String getTimestamp() {
        return mTimestamp;
    }

    public BusinessRequest showErrorToast(boolean isShow) {
        mIsShowErrorToast = isShow;
        return this;
    }

    public BusinessRequest showLoading(boolean isShow) {
        mIsShowLoading = isShow;
        return this;
    }

    public BusinessRequest setLoadingMsg(String msg) {
        mLoadingMsg = msg;
        return this;
    }

    public BusinessRequest showCloseButton(boolean isShow) {
        mIsShowCloseButton = isShow;
        return this;
    }

    public BusinessRequest setProcessCommonError(boolean isProcess) {
        return this;
    }

    public String getDownloadFilePath() {
        return mFilePath;
    }

    public BusinessRequest setDownloadFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    /**
     * Dismissing first means a visible loading dialog does not outlive the cancelled request.
     */
    @Override
    public void cancel() {
        if (null != mProgressDlg && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
        super.cancel();
    }

    @Override
    protected boolean onExecuteBefore() {
        String url = getUrl();
        url = replaceHostByUrlScheme(url);
        if (!url.contains("://")) {
            url = MainServerAddress.concat(url);
        }
        this.setUrl(url);

        MSHttpRequestParams requestParams = getRequestParams();
        if (mIsAddCommonParams) {
            // With the BusinessRequestParams set in the constructor, appendCommonParams adds
            // nothing, so STOKEN is the only parameter added here.
            requestParams.appendCommonParams();
            requestParams.put("STOKEN", Session.getSession().getUser().getToken());
        }
        if (mIsAddCommonParams) {
            setHeaders(getCommonHeader(mTimestamp));
        }
        // The handler is created at execution time from whatever responseType the Builder left.
        MSHttpResponseHandler handler = genResponseHandler(responseType);
        setResponseHandler(handler);
        return true;
    }

    /**
     * Cancels the shared static dialog under mDialogLock so that concurrent callers cancel it at
     * most once, then clears the reference.
     */
    public static void closeDialog() {
        synchronized (mDialogLock) {
            if (null != mDialog) {
                mDialog.cancel();
                mDialog = null;
            }
        }
    }

    private Map<String, String> getCommonHeader(String timestamp) {
        // LinkedHashMap keeps the headers in insertion order.
        Map<String, String> header = new LinkedHashMap<>();
        String sToken = Session.getSession().getUser().getToken();
        // The token header is sent only when the session holds a non-empty token.
        if (!TextUtils.isEmpty(sToken)) {
            header.put("token", sToken);
        }
        header.put("_appName", "GartaRex");
        header.put("_channel", ChannelValue);
        header.put("_deviceId", DeviceUtils.getDeviceId());
        header.put("_deviceType", encodeHttpHeaderValue(android.os.Build.MODEL));
        header.put("_osv", String.format("Android%s", Build.VERSION.RELEASE));
        header.put("_appv", String.valueOf(AppUtils.getVersionCode()));
        // The same value getTimestamp returns, fixed when the request was built.
        header.put("_time", timestamp);
        try {
            header.put("_channelName", ChannelName);
        } catch (Exception e) {

        }
        return header;
    }

    /**
     * http 请求的HEADER中不支持中文， 如果value字段有中文，则被串路转义
     *
     * @param str 需要转义的字符串
     * @return 如果含中文，返回一份转义过的字符串（转义失败返回""），否则返回原字符串
     */
    private static String encodeHttpHeaderValue(String str) {
        // Any char above 0xff makes the whole string URL-encoded as UTF-8, for example a model
        // name with a CJK character. Latin-1 text is returned as is, and an encoding failure
        // yields "".
        char[] chs = str.toCharArray();
        boolean isCN = false;
        for (char ch : chs) {
            if (ch > 0xff) {
                isCN = true;
                break;
            }
        }
        if (isCN) {
            try {
                return URLEncoder.encode(str, "UTF-8");
            } catch (Exception e) {
                return "";
            }

        }
        return str;
    }

    private String getSign(String orderId, String tel, String timeStamp) {
        Map<String, Object> param = getRequestParams().getObjectParams();
        int count = 0;
        StringBuilder builder = new StringBuilder();
        for (String key : sDomainName) {
            Object value = param.get(key);
            if (value instanceof String || value instanceof Number) {
                count++;
                builder.append(value);
            }
        }
        if (count >= 1) {
            if (tel != null) {
                builder.append(tel);
            }
            builder.append(DeviceUtils.getDeviceId());
            builder.append(timeStamp);
            return builder.toString();
        }
        return "";
    }


    /**
     * Unrecognised or null types fall back to the Base64 JSON business handler.
     */
    private MSHttpResponseHandler genResponseHandler(String responseType) {
        if (TextUtils.equals(BUSINESS_RESPONSE_TYPE_JSON_BASE64, responseType)) {
            return new BusinessJsonResponseHandler(true);
        }else if (TextUtils.equals(BUSINESS_RESPONSE_TYPE_JSON, responseType)) {
            return new BusinessJsonResponseHandler(false);
        }else if (TextUtils.equals(RESPONSE_TYPE_JSON, responseType)) {
            return new JsonResponseHandler();
        } else if (TextUtils.equals(RESPONSE_TYPE_IMAGE, responseType)) {
            return new BytesResponseHandler();
        } else if (TextUtils.equals(RESPONSE_TYPE_TEXT, responseType)) {
            return new TextResponseHandler();
        } else if (TextUtils.equals(RESPONSE_TYPE_FILE, responseType)) {
            return new FileResponseHandler();
        }
        return new BusinessJsonResponseHandler(true);
    }

    /**
     * The dialog needs a top activity, so without one, or with showLoading off, no dialog appears.
     * It is cancelable only when showCloseButton is on, and cancelling it cancels the request
     * through cancel().
     */
    @MainThread
    @Override
    protected void onStart() {
        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        if (mIsShowLoading && null != activity) {
            mProgressDlg = new ProgressDialog(activity);
            if (null == mLoadingMsg) {
                mProgressDlg.setMessage(activity.getString(R.string.loading));
            } else {
                mProgressDlg.setMessage(mLoadingMsg);
            }
            mProgressDlg.setCancelable(mIsShowCloseButton);
            mProgressDlg.setOnCancelListener(dialog -> cancel());
            mProgressDlg.show();
        }
        super.onStart();
    }

    @MainThread
    @Override
    protected void onFinish() {
        // The superclass runs first, then the dialog is cancelled; an exception from cancel is
        // logged and leaves mProgressDlg set.
        super.onFinish();
        if (null != mProgressDlg) {
            try {
                mProgressDlg.cancel();
                mProgressDlg = null;
            } catch (Exception e) {
                Log.i("mProgressDlg: ", e.getMessage());
            }
        }
    }

    /**
     * The toast is shown before the superclass failure handling runs.
     */
    @Override
    protected void onFailure(MSHttpResponseHandler.ParseResult data) {
        Logger.e("业务接口请求失败");
        if (mIsShowErrorToast) {
            toastErrorMessage(this);
        }
        super.onFailure(data);
    }

    /**
     * 显示错误弹框
     *
     * @param request .
     */
    private static void toastErrorMessage(@NonNull MSHttpRequest request) {
        // Offline, a fixed string resource is shown. Online, the message comes from the parsed
        // result's exception, and without one no toast appears.
        String msg = "";
        if (!NetStateCheck.isNetConnected()) {
            msg = MyApplication.getInstance().getString(R.string.business_request_fail);
        } else {
            MSHttpResponseHandler.ParseResult pr = request.getResponseResult();
            if (null != pr && null != pr.exception) {
                msg = pr.exception.getMessage();
            } else {
                return;
            }
        }
        Activity activity = ActivityManager.getActivityManager().getTopActivity();
        // Only a BaseActivity on top can show the toast; otherwise the message is dropped.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) activity).showToast(msg);
    }


    public static class Builder {
        /**
         * The request under construction; each setter writes into it, and build returns this same
         * instance.
         */
        private BusinessRequest request;

        public Builder() {
            request = new BusinessRequest();
        }

        /**
         * 生成一个接口的请求时间
         */
        public String getTimestamp() {
            return request.getTimestamp();
        }

        public Builder needToken(boolean isNeed) {
            if (isNeed) {
                // The token is read from the session when needToken is called and is sent as a
                // "token" body parameter, separate from the STOKEN param and header added in
                // onExecuteBefore.
                String token = Session.getSession().getUser().getToken();
                request.getRequestParams().put("token", token);
            }

            return Builder.this;
        }

        public Builder context(Context mContext) {
            request.setContext(mContext);
            return Builder.this;
        }

        /**
         * Stored in the request and read only when onExecuteBefore chooses the handler.
         */
        public Builder responseType(@ResponseType String val) {
            this.request.responseType = val;
            return Builder.this;
        }

        public Builder isAddCommonParam(boolean isAddCommonParams) {
            request.mIsAddCommonParams = isAddCommonParams;
            return Builder.this;
        }

        public Builder tag(Object obj) {
            request.setTag(obj);
            return Builder.this;
        }


        public Builder url(String baseUrl) {
            request.setUrl(baseUrl);
            return Builder.this;
        }

        public Builder method(int method) {
            request.setMethod(method);
            return Builder.this;
        }

        public Builder param(String key, InputStream stream, String filename) {
            request.getRequestParams().put(key, stream, filename);
            return Builder.this;
        }

        public Builder param(String key, File file) {
            request.getRequestParams().put(key, file);
            return Builder.this;
        }

        public Builder param(JSONObject jsonParams) {
            request.getRequestParams().put(jsonParams);
            return Builder.this;
        }

        public Builder param(String key, Object val) {
            request.getRequestParams().put(key, val);
            return Builder.this;
        }

        public Builder saveFileTo(String localFilePa) {
            request.setDownloadFilePath(localFilePa);
            return Builder.this;
        }

        public Builder showErrorToast(boolean isShow) {
            request.mIsShowErrorToast = isShow;
            return Builder.this;
        }

        public Builder showLoading(boolean show) {
            request.mIsShowLoading = show;
            return Builder.this;
        }

        /**
         * Returns the same object on every call, so building twice gives one shared request.
         */
        public BusinessRequest build() {
            return request;
        }
    }

}
