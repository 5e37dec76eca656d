// Stand-in for the QQ SDK's error value (com.tencent.tauth.UiError).
package com.tencent.tauth;

public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
