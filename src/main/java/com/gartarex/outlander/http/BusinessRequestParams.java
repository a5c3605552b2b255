/*
 * Request parameters for business calls; appendCommonParams adds nothing.
 */
package com.gartarex.outlander.http;

import com.pelvilix.net.MSHttpRequestParams;

/**
 * 专门用于处理业务接口的请求
 *
 */
public class BusinessRequestParams extends MSHttpRequestParams {

    public BusinessRequestParams() {
    }

    @Override
    public void appendCommonParams () {
    }
}
