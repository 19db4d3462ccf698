// Stand-in for the host's WeChat sign-in callback entry: it takes WeChat's intent and finishes
// (the host's own sign-in code, which would handle the intent, isn't here).
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AbsWXCallbackActivity", "WeChat sign-in callback: " + getIntent());
        finish();
    }
}
