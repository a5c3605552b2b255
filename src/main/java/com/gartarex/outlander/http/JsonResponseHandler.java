/*
 * Decodes a response body as JSON, trying an object first and then an array; if neither parses,
 * data is null and the result carries a result-encode error quoting the body text.
 */
package com.gartarex.outlander.http;

import com.pelvilix.net.MSHttpException;
import com.pelvilix.net.MSHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler extends MSHttpResponseHandler {
  @Override
  protected ParseResult parse(byte[] body) {
    ParseResult result = new ParseResult();
    // Decoded with the platform default charset.
    String jsonStr = new String(body);

    try {
      result.data = new JSONObject(jsonStr);
    } catch (JSONException e) {
      try {
        result.data = new JSONArray(jsonStr);
      } catch (JSONException e1) {
        result.data = null;
        result.exception = new MSHttpException(BusinessRequestException.ERRCODE_RESULT_ENCODE_ERROR,
            String.format("\"%s\" is not a json", jsonStr));
      }
    }

    return result;
  }
}
