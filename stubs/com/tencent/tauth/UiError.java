// Stand-in for the QQ SDK's UiError (what a failed login or share reports).
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
