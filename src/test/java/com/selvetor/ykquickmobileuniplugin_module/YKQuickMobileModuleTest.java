/*
 * Drives YKQuickMobileModule's JS-facing methods under Robolectric. Every value sent to JS is
 * collected in toJs, and Log output is read by tag through ShadowLog. The tests cover the normal
 * init, check and login path, the same calls with the app secret removed from the meta-data, taps
 * on the login page while it is open, and starting the two entry activities. setUp gives each test
 * a new module holding a WXSDKInstance on the test application.
 */
package com.selvetor.ykquickmobileuniplugin_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.selvetor.xiangfeiandroid.wxapi.WXEntryActivity;
import com.selvetor.xiangfeiandroid.wxapi.WXPayEntryActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YKQuickMobileModuleTest {
    /**
     * Every callback appends here, so the list's size counts the replies that reached JS.
     */
    private final List<Object> toJs = new ArrayList<>();
    private Application app;
    private YKQuickMobileModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        module = new YKQuickMobileModule();
        module.mWXSDKInstance = new WXSDKInstance(app);
    }

    private static JSONObject privacy() {
        JSONObject options = new JSONObject();
        options.put("privacyOne", "用户协议");
        options.put("privacyOneUrl", "https://example.com/terms");
        options.put("privacyTwo", "隐私政策");
        options.put("privacyTwoUrl", "https://example.com/privacy");
        return options;
    }

    /**
     * Joins every message logged under the tag, each ending in a newline, so endsWith checks the
     * last line.
     */
    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private Object last() {
        // Throws IndexOutOfBoundsException when no callback has run yet.
        return toJs.get(toJs.size() - 1);
    }

    @Test
    public void initCheckAndLoginReachJs() {
        module.initAuthSDKCallback(toJs::add);
        assertEquals("600000", ((JSONObject) last()).getString("resultCode"));
        assertEquals("初始化成功", ((JSONObject) last()).getString("msg"));

        module.checkVerifyEnableCallback(toJs::add);
        assertEquals("600000", ((JSONObject) last()).getString("resultCode"));

        module.quickMobileLogin(privacy(), toJs::add);
        JSONObject login = (JSONObject) last();
        // Login replies with returnCode and returnData, not resultCode, and the data must not be
        // empty.
        assertEquals("600000", login.getString("returnCode"));
        assertTrue(login.getString("returnData").length() > 0);
        // Exactly one reply for each of the three calls.
        assertEquals(3, toJs.size());
        String sdk = logs("PhoneNumberAuthHelper");
        // The privacy terms appear in the "name (url), name (url)" form that AuthUIConfig.Builder
        // builds.
        assertTrue(sdk.contains("用户协议 (https://example.com/terms), 隐私政策 (https://example.com/privacy)"));
        assertTrue(sdk.endsWith("login page closed\n"));
    }

    @Test
    public void withoutSecretNothingWorksAndLoginReportsFailure() throws Exception {
        // Removes the secret from the installed package's meta-data before the module reads it, so
        // every call takes its failure path.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("YKQuickMobile_APPSECRET");
        module.initAuthSDKCallback(toJs::add);
        assertEquals("600001", ((JSONObject) last()).getString("resultCode"));
        assertTrue(((JSONObject) last()).getString("msg").startsWith("初始化失败："));

        module.checkVerifyEnableCallback(toJs::add);
        assertEquals("600001", ((JSONObject) last()).getString("resultCode"));

        module.quickMobileLogin(privacy(), toJs::add);
        // Login still answers JS exactly once, with returnCode 600001, and the page still ends
        // closed.
        assertEquals(3, toJs.size());
        assertEquals("600001", ((JSONObject) last()).getString("returnCode"));
        assertTrue(logs("PhoneNumberAuthHelper").endsWith("login page closed\n"));
    }

    @Test
    public void tapsOnTheOpenPage() {
        module.initAuthSDKCallback(toJs::add);
        List<String> seen = new ArrayList<>();
        module.quickMobileLogin(privacy(), result -> {
            // The page is still open while JS gets the token: tap it then.
            JSONObject link = new JSONObject();
            link.put("name", "隐私政策");
            link.put("url", "https://example.com/privacy");
            // The tap with a link object is expected to make the module log the link's name and
            // url under its own tag, which is checked after login.
            module.mPhoneNumberAuthHelper.tapPage("700004", link);
            seen.add(logs("PhoneNumberAuthHelper"));
            module.mPhoneNumberAuthHelper.tapPage("700000", null);
            seen.add(logs("PhoneNumberAuthHelper"));
        });
        assertTrue(logs("YKQuickMobileModule").contains("点击协议，name: 隐私政策, url: https://example.com/privacy"));
        // The first snapshot shows the page still open, and only the second tap leaves the log
        // ending with the page closed.
        assertFalse(seen.get(0).contains("closed"));
        assertTrue(seen.get(1).endsWith("login page closed\n"));
    }

    @Test
    public void weChatEntriesResolveAndRun() {
        for (Class<? extends Activity> entry : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Intent intent = new Intent().setClassName(app, app.getPackageName() + ".wxapi." + entry.getSimpleName());
            assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
            // setup() takes each activity through create, start and resume, and by then it must
            // already be finishing.
            assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
        }
    }
}
