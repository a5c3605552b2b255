/*
 * Returns the response body as a String decoded with the platform default charset.
 */
package com.gartarex.outlander.http;

import com.pelvilix.net.MSHttpResponseHandler;

public class TextResponseHandler extends MSHttpResponseHandler {
  @Override
  protected ParseResult parse(byte[] body) {
    ParseResult result = new ParseResult();
    result.data = new String(body);
    return result;
  }
}
