/*
 * Stand-in for the QQ open SDK's UiError (not served by any registry): the error's detail.
 */
package com.tencent.tauth;

public class UiError {

    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
