// Stand-in for the host's WeChat pay-result entry: it takes WeChat's intent and finishes
// (the host's own pay code, which would handle the intent, isn't here).
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AbsWXPayCallbackActivity", "WeChat pay result: " + getIntent());
        finish();
    }
}
