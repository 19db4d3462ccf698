// Stand-in for the login SDK's result listener: each report is a JSON string of a TokenRet.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String s);

    void onTokenFailed(String s);
}
