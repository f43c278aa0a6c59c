package com.lanrato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdChannelDataTest {

    /**
     * Stays 0 until init's callback fires, which is what the init loop polls on.
     */
    private int initState;
    private int channelState;
    /**
     * Null until the channel callback fires; awaitChannelData stops as soon as it is set.
     */
    private Map<String, String> channelData;

    /** Runs the main looper until the SDK's ad-channel callback has been heard, for at most 10 s. */
    private void awaitChannelData() throws InterruptedException {
        // 200 rounds of idle plus a 50 ms sleep gives about 10 s; idling runs tasks posted to the
        // main looper, so callbacks posted there can fire.
        for (int i = 0; i < 200 && channelData == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * The calls SqUtil.Init makes (ad-channel callback, init, onCreate): AppsFlyer, started with
     * the game's dev key, hands the install's conversion data to the game's callback, the campaign
     * cut to its id after the last underscore.
     */
    @Test
    public void conversionDataReachesTheGamesAdChannelCallback() throws Exception {
        Process server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        try {
            AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
            RiverSDKApi api = RiverSDKApi.getInstance("global");
            api.sqSDKSetAdChannelDataCallback(activity, new SDKCallback() {
                @Override
                public void onResult(int state, Map<String, String> params) {
                    channelState = state;
                    channelData = params;
                }
            });
            api.sqSDKInit(activity, new SDKCallback() {
                @Override
                public void onResult(int state, Map<String, String> params) {
                    initState = state;
                }
            });
            api.onCreate(activity);
            for (int i = 0; i < 200 && initState == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // A 0 here means init's callback never came within the 200 rounds.
            assertEquals(1, initState);

            Map<String, Object> conversion = new HashMap<>();
            conversion.put("af_status", "Non-organic");
            conversion.put("media_source", "test_network");
            // The expected campaign is "42", the text after the last underscore of
            // "spring_sale_42".
            conversion.put("campaign", "spring_sale_42");
            AppsFlyerLib.getInstance().setConversionData(conversion);
            awaitChannelData();
        } finally {
            server.destroy();
            UnitySplashSDK.getInstance().onHideSplash();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no ad channel data", channelData);
        assertEquals(1, channelState);
        assertEquals("Non-organic", channelData.get("af_status"));
        assertEquals("test_network", channelData.get("media_source"));
        assertEquals("42", channelData.get("campaign"));
        // The input has no "type" key, so this checks a key added on the way to the callback.
        assertEquals("conversion", channelData.get("type"));
    }
}
