// Stand-in for the Tencent QQ open SDK: an error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
