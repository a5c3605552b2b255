/*
 * Turns a raw business-API response body into a ParseResult: the bytes are optionally
 * Base64-decoded, parsed as a JSON object, and its "code", "msg" and "data" fields are copied out.
 * BusinessRequest creates it with the decode flag chosen from the request's response type.
 */
package com.gartarex.outlander.http;

import android.support.annotation.WorkerThread;
import android.util.Base64;

import com.pelvilix.net.MSHttpException;
import com.pelvilix.net.MSHttpResponseHandler;
import com.gartarex.outlander.BuildConfig;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

/**
 * 业务接口 Response Handle, 对Json数据的处理
 *
 */
public class BusinessJsonResponseHandler extends MSHttpResponseHandler {

    private static final String TAG = "BusinessJsonResponseHandler";
    /**
     * When true, parse treats the body as Base64 text and decodes it before JSON parsing.
     */
    private boolean mBase64Encode = true;

    public BusinessJsonResponseHandler(boolean isBase64Encode) {
        this.mBase64Encode = isBase64Encode;
    }

    @WorkerThread
    @Override
    public final ParseResult parse(byte[] data) {
        ParseResult pr = new ParseResult();
        String dataStr = null;
        if (mBase64Encode) {
            try {
                dataStr = new String(Base64.decode(data, Base64.DEFAULT));
            } catch (Exception e) {
            }
            // A failed decode leaves dataStr null and records the encode-error code.
            if (null == dataStr) {
                pr.exception = new MSHttpException(BusinessRequestException.ERRCODE_RESULT_ENCODE_ERROR, String.format("\"%s\" is not a json", dataStr));
            }
        } else {
            dataStr = new String(data);
        }
        JSONObject json = null;
        try {
            json = new JSONObject(dataStr);
            if (BuildConfig.DEBUG) {
                Logger.t(TAG).json(dataStr);
            }
        } catch (Exception e) {
        }
        if (null == json) {
            // A body that is not a JSON object ends here with ERRCODE_RESULT_ENCODE_ERROR, and
            // code, msg and data stay unset.
            pr.exception = new MSHttpException(BusinessRequestException.ERRCODE_RESULT_ENCODE_ERROR, String.format("\"%s\" is not a json", dataStr));
        } else {
            // A missing "code" or "msg" gives "" rather than null.
            pr.code = json.optString("code", "");
            pr.msg = json.optString("msg", "");
            try {
               // get throws when "data" is absent; the exception is logged, pr.data stays unset,
               // and the result still carries code and msg.
               pr.data = json.get("data");
            }catch (Exception e ){
                Logger.d("BusinessJsonResponseHandler" + "json.get(\"result\")" + e);
            }
        }
        return pr;
    }
}
