/*
 * Passes the response body through unchanged as ParseResult data, setting no code, message or
 * exception.
 */
package com.gartarex.outlander.http;

import com.pelvilix.net.MSHttpResponseHandler;

/**
 * 用于处理流响应. 该类直接通过{@link ParseResult#data} 获取byte[]
 *
 */
public class BytesResponseHandler extends MSHttpResponseHandler {

    @Override
    protected ParseResult parse(byte[] data) {
        ParseResult pr = new ParseResult();
        pr.data = data;
        return pr;
    }
}
