/*
 * Downloads a response body to the file path held by the request: read streams it to disk in 2 KB
 * chunks, reports progress and stores any IOException in mException, and parse then returns that
 * File as data, wrapping a stored failure, so parse relies on read having run first on the same
 * instance.
 */
package com.gartarex.outlander.http;

import com.pelvilix.net.MSHttpException;
import com.pelvilix.net.MSHttpResponseHandler;
import com.pelvilix.utls.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import okio.BufferedSource;

public class FileResponseHandler extends MSHttpResponseHandler {

  /**
   * Shared between read and parse; stays null when the copy finished without error.
   */
  IOException mException;

  @Override
  protected ParseResult parse(byte[] bytes) {
    ParseResult result = new ParseResult();
    result.data = new File(((BusinessRequest) mRequest).getDownloadFilePath());
    if (mException != null) {
      result.exception = new MSHttpException(mException);
    }
    return result;
  }

  @Override
  protected byte[] read(ResponseBody body) {
    String downloadFile = ((BusinessRequest) mRequest).getDownloadFilePath();
    FileOutputStream fileOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(new File(downloadFile));
      BufferedSource is;
      int readLen;
      long totalLen = 0;
      // OkHttp reports -1 when the length is unknown; the value is passed unchanged to each
      // progress call.
      int contentLen = (int) body.contentLength();
      byte[] rdBuf = new byte[2 * 1024];

      is = body.source();
      while ((readLen = is.read(rdBuf)) != -1) {
        fileOutputStream.write(rdBuf, 0, readLen);
        totalLen += readLen;
        mRequest.fireOnProgress((int) totalLen, contentLen);
      }
    } catch (IOException e) {
      mException = e;
    } finally {
      IOUtils.closeSilently(fileOutputStream);
    }
    // The bytes already went to the file, so parse gets nothing to decode.
    return null;
  }
}
