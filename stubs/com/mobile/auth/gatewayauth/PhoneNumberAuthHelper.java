// Stand-in for the one-tap phone login SDK, a sign-in service: no carrier and no network, it
// answers from what it was given. No person taps its page here, so tapPage stands for a tap.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.UUID;

/**
 * Imitates the one-tap login helper as one shared instance that reports TokenRet JSON to the
 * latest listener; getLoginToken's context lets tapPage reach the click listener until
 * quitLoginPage clears it.
 */
public class PhoneNumberAuthHelper {
    private static final String TAG = "PhoneNumberAuthHelper";
    private static final String SUCCESS = "600000";
    private static final String PAGE_SHOWN = "600001";
    private static final String FAILED = "600011";
    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private String secret;
    private AuthUIControlClickListener clickListener;
    private AuthUIConfig config;
    /** The context of the open login page, null while it is closed. */
    private Context page;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret;
        checkEnvAvailable(0);
    }

    public void checkEnvAvailable(int type) {
        report(hasSecret() ? SUCCESS : FAILED, null);
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.config = config;
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void getLoginToken(Context context, int timeout) {
        if (!hasSecret()) {
            report(FAILED, null);
            return;
        }
        page = context;
        Log.i(TAG, "login page open, privacy terms: " + config);
        report(PAGE_SHOWN, null);
        // A token of a random UUID comes at once, with no tap; the real SDK waits for the user to
        // tap login.
        report(SUCCESS, UUID.randomUUID().toString());
    }

    public void quitLoginPage() {
        page = null;
        Log.i(TAG, "login page closed");
    }

    public void tapPage(String code, JSONObject detail) {
        if (page != null && clickListener != null) {
            clickListener.onClick(code, page, detail);
        }
    }

    private boolean hasSecret() {
        return secret != null && !secret.isEmpty();
    }

    private void report(String code, String token) {
        TokenRet ret = new TokenRet();
        ret.setCode(code);
        ret.setToken(token);
        String s = JSON.toJSONString(ret);
        if (FAILED.equals(code)) {
            listener.onTokenFailed(s);
        } else {
            listener.onTokenSuccess(s);
        }
    }
}
