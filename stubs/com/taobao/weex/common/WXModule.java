// Stand-in for the host app's Weex module base: the host sets mWXSDKInstance before it calls a module.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
