/*
 * Checks the Play licence check that runs when the SDK starts. Offline, it is retried and then
 * abandoned with one log line; online, it is refused and reported once under the FA tag. Each
 * start resets the PlayLicensingChecker instance and SqUtil's API by reflection, so SqUtil.Init
 * sets everything up again. Progress is awaited by counting log lines while advancing the main
 * looper.
 */
package com.lanrato.riversdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;
import com.lanrato.standin.StandInServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayLicensingTest {

    /**
     * Started once for all tests in the class.
     */
    @ClassRule
    public static final StandInServerRule SERVER = new StandInServerRule();

    private static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of 50 ms, so at most about 15 seconds of looper time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // The retries are posted 500 ms ahead: the looper's clock moves on with the test's.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Unity's Init on a new process: the SDK's start runs the licence check. */
    private static void startGame(AtlasPluginDemoActivity activity) throws Exception {
        Field instance = PlayLicensingChecker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next start run a new check instead of reusing the
        // earlier one.
        instance.set(null, null);
        SqUtil.riverSDKApi = null;
        SqUtil.Init(activity);
    }

    /**
     * With no connection the check asks to be retried (291): after three more tries it is given
     * up without a report. Online it is refused outright and reported as not allowed.
     */
    @Test
    public void theLicenceCheckIsRefusedAndItsRetryGivesUp() throws Exception {
        String tag = "RiverSDK_GLOBAL-" + PlayLicensingChecker.TAG;
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No internet connection.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        try {
            startGame(activity);
            waitFor(() -> count(tag, "retry count reach max limit") > 0);
            assertEquals(1, count(tag, "retry count reach max limit"));
            // The abandoned retry reports nothing under FA.
            assertEquals(0, count("FA", "play_licensing"));

            NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
            startGame(activity);
            // The second start reuses the same activity; only the connection differs.
            waitFor(() -> count("FA", "play_licensing") > 0);
        } finally {
            UnitySplashSDK.getInstance().onHideSplash();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked after the finally block, over both starts: one refusal, one report and still one
        // give-up, so the online start did not retry.
        assertEquals(1, count(tag, "the app don't pass the google play licensing!"));
        assertEquals(1, count("FA", "play_licensing={isAllow=0}"));
        assertEquals(1, count(tag, "retry count reach max limit"));
    }
}
