/*
 * Carries business-API failures with the codes below. The string constructor keeps the server's
 * raw result while forcing the error code to ERRCODE_BUSINESS_FAILURE.
 */
package com.gartarex.outlander.http;

import com.pelvilix.net.MSHttpException;
import com.pelvilix.utls.StringUtils;

/**
 * 业务Request异常
 *
 */
public class BusinessRequestException extends MSHttpException {
    /**
     * 业务请求失败
     */
    public static final int ERRCODE_BUSINESS_FAILURE = -201;
    /**
     * 接口返回数据编码错误(非json)
     */
    public static final int ERRCODE_RESULT_ENCODE_ERROR = -202;
    private String mResult = "1";

    public BusinessRequestException(int errCode, String errMsg) {
        super(errCode, errMsg);
    }

    public BusinessRequestException(String result, String msg) {
        // The parsed result feeds the superclass, then mErrorCode is overwritten with -201, and
        // getResult returns the original string.
        super(StringUtils.str2Int(result), msg);
        mErrorCode = ERRCODE_BUSINESS_FAILURE;
        this.mResult = result;
    }

    public String getResult() {
        return mResult;
    }

}
