/*
 * Receives Weixin login callbacks, relying wholly on the inherited base activity.
 */
package com.selvetor.xiangfeiandroid.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
