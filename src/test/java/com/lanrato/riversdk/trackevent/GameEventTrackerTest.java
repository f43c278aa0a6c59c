package com.lanrato.riversdk.trackevent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;
import com.lanrato.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameEventTrackerTest {

    /** The first message under the tag that contains the text, or null. */
    private static String logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return item.msg;
            }
        }
        return null;
    }

    private static void runLooper(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Unity's event goes to AppsFlyer with the player's fields packed under its one key, to
     * Firebase under the game's name with the common parameters, and, as the server set a trigger
     * on it, to the events host's check; an SDK event without a value is dropped before any target.
     */
    @Test
    public void gameEventReachesTheAnalyticsTargetsAndTheEventsHost() throws Exception {
        // The server asks to be consulted (sdkInit/checkTca) before an action on this event.
        System.setProperty("standin.trigger.level_up", "openRule");
        Process server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        try {
            AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
            // As in a new process: SqUtil sets the SDK up only while it has none.
            SqUtil.riverSDKApi = null;
            SqUtil.Init(activity);
            // Up to 200 passes, waiting for the activity's log line that Init has finished.
            for (int i = 0; i < 200 && logged(AtlasPluginDemoActivity.TAG, "----------sqSDKInit-------------") == null; i++) {
                runLooper(1);
            }
            // The SDK's start has its first TCA answer (the privacy rule stored, the triggers set).
            SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("RIVERSDK_GLOBAL_LOGIN_SP_STORAGE", 0);
            for (int i = 0; i < 200 && !login.contains("PREF_SHOW_PRIVACY_RULE"); i++) {
                runLooper(1);
            }
            // AppsFlyer should get the whole eventValues object packed under level_up; Firebase
            // should get level_up=5.
            SqUtil.appsflyerUpLoad("{\"eventName\":\"custom_game\",\"eventValues\":{\"level_up\":\"5\"}}");
            // A null value: this event is expected to reach neither AppsFlyer nor Firebase.
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "empty_sdk_event", null);
            // A fixed 1 s (20 × 50 ms). The assertions below read the log after the server is
            // gone.
            runLooper(20);
        } finally {
            server.destroy();
            System.clearProperty("standin.trigger.level_up");
            UnitySplashSDK.getInstance().onHideSplash();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String appsFlyer = logged("AppsFlyer", "logEvent name=custom_game");
        assertNotNull(appsFlyer);
        assertTrue(appsFlyer, appsFlyer.contains("level_up={") && appsFlyer.contains("\"level_up\":\"5\"")
                && appsFlyer.contains("\"roleId\""));
        String firebase = logged("FA", "logEvent name=level_up");
        assertNotNull(firebase);
        assertTrue(firebase, firebase.contains("level_up=5") && firebase.contains("gameId=1001"));
        String check = logged("RiverSDK_GLOBAL-ActionInterceptor", "requestServerCheckTca callbackSuccess");
        assertNotNull(check);
        assertTrue(check, check.contains("\"eventName\":\"level_up\""));
        assertNull(logged("AppsFlyer", "empty_sdk_event"));
        assertNull(logged("FA", "empty_sdk_event"));
    }
}
