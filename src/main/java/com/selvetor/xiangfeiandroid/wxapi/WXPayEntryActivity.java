/*
 * Receives Weixin payment callbacks, relying wholly on the inherited base activity.
 */
package com.selvetor.xiangfeiandroid.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
