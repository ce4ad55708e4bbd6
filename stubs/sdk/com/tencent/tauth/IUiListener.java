// Stand-in for the Tencent QQ open SDK: result listener of sign-in, user info and share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
