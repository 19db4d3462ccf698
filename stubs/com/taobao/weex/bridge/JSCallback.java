// Stand-in for the host app's JS callback: what a module hands to invoke() reaches JS.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
