/*
 * Bridges JS pages to a phone-number one-tap login SDK through three JS methods: set the SDK up
 * with an app secret read from manifest meta-data, check whether the device can use one-tap login,
 * and request a login token through a configurable authorization page. Each method stores its JS
 * callback in the shared myCallback field, and each SDK listener reads that field when it fires,
 * so results go to whichever callback was passed most recently. quickMobileLogin uses the helper
 * assigned by one of the first two methods, so one of them must run first. Results reach JS as
 * JSON objects: resultCode and msg for setup and checks, returnCode and returnData for login.
 */
package com.selvetor.ykquickmobileuniplugin_module;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class YKQuickMobileModule extends WXModule {
    // 定义变量
    public static int REQUEST_CODE = 1000;
    String TAG = "YKQuickMobileModule";

    /**
     * SDK提供的认证类
     */
    PhoneNumberAuthHelper mPhoneNumberAuthHelper;

    /**
     * 回调类
     */
    TokenResultListener mTokenResultListener;

    /**
     * js回调方法
     */
    JSCallback myCallback;

    /**
     * 1.初始化接口
     * myCallback： 返回结果
     */
    @JSMethod(uiThread = true)
    public void initAuthSDKCallback(final JSCallback myCallback){
        this.myCallback = myCallback;
        String APPSECRET = null;
        try {
            // The secret comes from the manifest meta-data key YKQuickMobile_APPSECRET; if the
            // package lookup fails it stays null, and null is passed to setAuthSDKInfo.
            ApplicationInfo appInfo = mWXSDKInstance.getContext().getPackageManager().getApplicationInfo(mWXSDKInstance.getContext().getPackageName(), PackageManager.GET_META_DATA);
            APPSECRET = appInfo.metaData.getString("YKQuickMobile_APPSECRET");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 定义回调类
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                // JS gets 600000 with a fixed message, while the SDK's own result string is only
                // logged.
                if (YKQuickMobileModule.this.myCallback != null){
                    JSONObject map = new JSONObject();
                    map.put("resultCode", "600000");
                    map.put("msg","初始化成功");
                    YKQuickMobileModule.this.myCallback.invoke(map);
                }
                Log.e("init","onTokenSuccess: " + s);
            }

            @Override
            public void onTokenFailed(String s) {
                if (YKQuickMobileModule.this.myCallback != null){
                    JSONObject map = new JSONObject();
                    map.put("resultCode", "600001");
                    map.put("msg","初始化失败：" + s);
                    YKQuickMobileModule.this.myCallback.invoke(map);
                }
                Log.e("init","onTokenFailed: " + s);
            }
        };

        // 设置参数：传入context和回调类
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mWXSDKInstance.getContext(),mTokenResultListener);
        // 设置密钥
        mPhoneNumberAuthHelper.setAuthSDKInfo(APPSECRET);
    }

    /**
     * 2.检测本机一键登录环境
     */
    @JSMethod(uiThread = true)
    public void checkVerifyEnableCallback(final JSCallback myCallback){
        this.myCallback = myCallback;
        // Both outcomes report to JS: 600000 with an empty msg on success, and 600001 with the
        // SDK's result text on failure.
        TokenResultListener tokenResultListener = new TokenResultListener() {

            @Override
            public void onTokenSuccess(final String result) {
                Log.i(TAG, "checkEnvAvailable：" +  result);
                if (YKQuickMobileModule.this.myCallback != null){
                    JSONObject map = new JSONObject();
                    map.put("resultCode", "600000");
                    map.put("msg","");
                    YKQuickMobileModule.this.myCallback.invoke(map);
                }
            }

            @Override
            public void onTokenFailed(final String result) {
                if (YKQuickMobileModule.this.myCallback != null){
                    JSONObject map = new JSONObject();
                    map.put("resultCode", "600001");
                    map.put("msg","checkEnvAvailable：" + result);
                    YKQuickMobileModule.this.myCallback.invoke(map);
                }
                Log.e(TAG, "checkEnvAvailable：" + result);
            }
        };

        // 设置参数：传入context和回调类
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mWXSDKInstance.getContext(), tokenResultListener);
        // 检测一键登录环境
        mPhoneNumberAuthHelper.checkEnvAvailable(2);
    }

    /**
     * 3.一键登录接口
     */
    @JSMethod(uiThread = true)
    public void quickMobileLogin(JSONObject jsonObject, final JSCallback myCallback){
        Log.e(TAG, "quickMobileLogin--" + jsonObject);
        this.myCallback = myCallback;

        // 自定义授权页
        configAuthPage(jsonObject);

        // 定义回调类
        TokenResultListener tokenResultListener = new TokenResultListener(){
            @Override
            public void onTokenSuccess(String s) {
                try {
                    // The SDK's result string is parsed as JSON into TokenRet; if parsing fails
                    // the error is printed and nothing reaches JS.
                    TokenRet ret = JSON.parseObject(s, TokenRet.class);
                    // Here 600001 only means the page opened, so it is logged and JS keeps waiting
                    // for the token.
                    if ("600001".equals(ret.getCode())) {
                        // 唤起授权页成功
                        Log.i(TAG, "唤起授权页成功：" + s);
                    }
                    // On 600000 the token goes to JS as returnData and the page is closed; any
                    // other success code is ignored.
                    if ("600000".equals(ret.getCode())) {
                        // 获取loginToken成功
                        Log.i(TAG, "获取token成功");
                        if (YKQuickMobileModule.this.myCallback != null){
                            JSONObject map = new JSONObject();
                            //设置返回参数
                            map.put("returnCode", "600000");
                            map.put("returnData", ret.getToken());
                            YKQuickMobileModule.this.myCallback.invoke(map);
                        }
                        mPhoneNumberAuthHelper.quitLoginPage();//销毁授权页
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                Log.e(TAG, "获取token失败：" + s);
                try {
                    // 关闭授权页，获取loginToken失败
                    TokenRet ret = JSON.parseObject(s, TokenRet.class);
                    if ("700000".equals(ret.getCode())) {
                        // 关闭--获取loginToken失败
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every failure is sent to JS, then closes the page.
                if (YKQuickMobileModule.this.myCallback != null){
                    JSONObject map = new JSONObject();
                    map.put("returnCode", "600001");
                    map.put("returnData", s);
                    YKQuickMobileModule.this.myCallback.invoke(map);
                }
                mPhoneNumberAuthHelper.quitLoginPage();//销毁授权页
            }
        };
        // The listener is attached just before the token request it serves.
        mPhoneNumberAuthHelper.setAuthListener(tokenResultListener);
        //传入 超时时间，单位：毫秒
        mPhoneNumberAuthHelper.getLoginToken(mWXSDKInstance.getContext(),5000);
    }

    /**
     * 自定义授权页
     */
    public void configAuthPage(JSONObject jsonObject) {
        // 授权页点击事件监听
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, JSONObject jsonObj) {
                // 700004 (agreement link clicked) is only logged with its name and url; 700000 and
                // 700001 close the page the same way the back button does.
                switch (code) {
                    case "700004"://点击协议
                        String name = jsonObj.getString("name");
                        String url = jsonObj.getString("url");
                        Log.e(TAG, "点击协议，name: " + name +", url: " + url);
                        break;
                    case "700000":
                    case "700001":
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        mPhoneNumberAuthHelper.quitLoginPage();//销毁授权页
                        break;
                }
            }
        });

        //一键登录配置
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();//清除自定义xml资源
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();//清除自定义布局
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;//设置授权页竖屏
        // Only API 26 uses SCREEN_ORIENTATION_BEHIND; every other version keeps sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        String one = jsonObject.getString("privacyOne");
        String oneUrl = jsonObject.getString("privacyOneUrl");
        String two = jsonObject.getString("privacyTwo");
        String twoUrl = jsonObject.getString("privacyTwoUrl");
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne(one, oneUrl)
                .setAppPrivacyTwo(two, twoUrl)
                .setAppPrivacyColor(Color.GRAY, Color.BLUE)   //设置隐私条款颜色
                .setSwitchAccHidden(false)
                .setSwitchAccText("切换到其他方式")
                .setSwitchAccTextColor(Color.GRAY)
                .setSwitchAccTextSize(18)
                .setLogBtnToastHidden(true)
                .setCheckboxHidden(true)
                .setLightColor(true)                        //是否浅色模式
                .setWebNavTextSize(20)
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavReturnImgPath("icon_close")          //自定义资源路径
                .setNavText("")                             //标题栏文字
                .setSloganText("优品生活，就在示例优选")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color") //设置授权页背景
                .setLogoImgPath("login_logo")               //自定义资源路径
                .setLogBtnBackgroundPath("login_btn_bg")    //自定义资源路径
                .setLogBtnText("本机号码一键登录")
                .setScreenOrientation(orientation)
                .create());
    }


}
