/*
 * Plays the host app around YKQuickMobileModule. It gives the module a WXSDKInstance on the test
 * application, then calls init, the availability check and login with two privacy links, printing
 * what each JS callback gets. Next it resolves the two entry activities by class name under the
 * package's wxapi name, starts each with Robolectric and prints the class found and whether it
 * finished.
 */
package com.selvetor.ykquickmobileuniplugin_module;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host's part and no more: mvn -q test -Dtest=PluginHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {
    @Test
    public void run() throws Exception {
        // Sends Robolectric's captured Log output to System.out, so logged lines appear beside the
        // printed callbacks.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        YKQuickMobileModule module = new YKQuickMobileModule();
        module.mWXSDKInstance = new WXSDKInstance(app);

        module.initAuthSDKCallback(result -> System.out.println("JS <- initAuthSDKCallback: " + result));
        module.checkVerifyEnableCallback(result -> System.out.println("JS <- checkVerifyEnableCallback: " + result));
        JSONObject options = new JSONObject();
        options.put("privacyOne", "用户协议");
        options.put("privacyOneUrl", "https://example.com/terms");
        options.put("privacyTwo", "隐私政策");
        options.put("privacyTwoUrl", "https://example.com/privacy");
        module.quickMobileLogin(options, result -> System.out.println("JS <- quickMobileLogin: " + result));

        // WeChat starts the entries by class name in the app's package.
        for (String entry : new String[] {"WXEntryActivity", "WXPayEntryActivity"}) {
            // The intent names the class as package name plus ".wxapi." plus the entry, so it
            // resolves only if the manifest declares an activity under that name.
            Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi." + entry);
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // The class is loaded from the resolved ActivityInfo rather than referenced at compile
            // time, so whatever the manifest maps the name to is what runs.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            System.out.println(entry + " resolved to " + info.activityInfo.name + ", finished: " + activity.isFinishing());
        }
    }
}
