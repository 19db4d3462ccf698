// Stand-in for the login SDK's listener of taps on its login page.
package com.mobile.auth.gatewayauth;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, JSONObject jsonObj);
}
