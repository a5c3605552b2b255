/*
 * Stand-in for the QQ open SDK's IUiListener (not served by any registry): the three callbacks the
 * app implements (the SDK before 3.5, without onWarning).
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
