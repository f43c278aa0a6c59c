/*
 * Sends requests through DoRequestUtil and SDKCloudSettingsMgr to the server run by
 * StandInServerRule, and checks the success and error callbacks and the cloud settings stored from
 * the startup reply. The settings the server hands out come from system properties, set in the
 * static block before the class rule starts the server and cleared after the class. The post
 * helper turns either callback into one result, a JSONObject or an error: string, and polls the
 * main looper until it arrives.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.standin.StandInServerRule;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SdkServerRequestTest {
    // The cloud settings the server holds for the game, set before it starts.
    static {
        System.setProperty("standin.setting.thirdLoginList", "google,line");
        System.setProperty("standin.setting.showBillingErrorDialog", "0");
    }

    @ClassRule
    public static final StandInServerRule SERVER = new StandInServerRule();

    @AfterClass
    public static void clearSettings() {
        System.clearProperty("standin.setting.thirdLoginList");
        // Cleared so these settings do not reach other test classes in the same JVM.
        System.clearProperty("standin.setting.showBillingErrorDialog");
    }

    /** Posts through DoRequestUtil and waits, running the main looper, for the callback. */
    private Object post(String url, Map<String, String> params) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<Object> result = new AtomicReference<>();
        DoRequestUtil.getInstance().post(app, url, params, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                result.set(data);
            }

            @Override
            public void callbackError(String error) {
                result.set("error: " + error);
            }
        });
        // Up to 200 rounds, about 10 seconds, idling the main looper each time so callbacks queued
        // there can run.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("no answer from the SDK's server", result.get());
        return result.get();
    }

    @Test
    public void requestReachesTheServerAndItsAnswerTheCallback() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("gameId", "1001");
        Object answer = post(DiagnosisConfig.getInstance().getUrl(12, "sdk/startup"), params);
        assertTrue(String.valueOf(answer), answer instanceof JSONObject);
        // The stand-in answers result 1 only when the request carried the gameId.
        assertEquals(1, ((JSONObject) answer).getInt("result"));
    }

    @Test
    public void serverFailureReachesTheErrorPath() throws Exception {
        Object answer = post(DiagnosisConfig.getInstance().getUrl(1, "no/such/path"), new HashMap<String, String>());
        // An unknown path must end in callbackError, not in a JSONObject.
        assertTrue(String.valueOf(answer), String.valueOf(answer).startsWith("error: "));
    }

    /** The startup reply, signed with the game's secret, is checked, stored and served as settings. */
    @Test
    public void cloudSettingsAreStoredAndServed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SDKCloudSettingsMgr.INSTANCE.init(app, DiagnosisConfig.getInstance().getUrl(12, "sdk/startup"));
        RiverSDKSettings settings = SDKCloudSettingsMgr.INSTANCE.getRiverSDKSettings(app);
        // The settings are fetched again each round, since they appear only after the startup
        // reply arrives.
        for (int i = 0; i < 200 && settings.getThirdLoginList().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            settings = SDKCloudSettingsMgr.INSTANCE.getRiverSDKSettings(app);
        }
        assertEquals(Arrays.asList("google", "line"), settings.getThirdLoginList());
        assertEquals("0", settings.getShowBillingErrorDialog());
        // A setting the server was not given reads as an empty string.
        assertEquals("", settings.getPurchaseMode());
    }
}
