package com.lanrato.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SqUtilInitTest {

    /** The SDK's init result as SqUtil's init callback logs it, or null before it arrives. */
    private static String initResult() {
        // Returns the first log line under the activity's tag that carries the init marker, so a
        // later duplicate never replaces it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AtlasPluginDemoActivity.TAG)) {
            if (item.msg.startsWith("----------sqSDKInit-------------")) {
                return item.msg;
            }
        }
        return null;
    }

    @Test
    public void unitysInitRunsTheSdkInitFlowToItsCallback() throws Exception {
        Process server = StandInServer.startInOwnJvm(Integer.getInteger("https.proxyPort"));
        try {
            AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
            // As in a new process: SqUtil sets the SDK up only while it has none.
            SqUtil.riverSDKApi = null;
            SqUtil.Init(activity);
            // Polls at most 200 times with 50 ms sleeps, about ten seconds, idling the main looper
            // each round so posted callbacks can run.
            for (int i = 0; i < 200 && initResult() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            // Runs even when setup throws, so the server process is always stopped.
            server.destroy();
            UnitySplashSDK.getInstance().onHideSplash();
            shadowOf(Looper.getMainLooper()).idle();
        }
        String result = initResult();
        // The result doubles as the failure message, so a timeout shows "null".
        assertTrue(String.valueOf(result), result != null && result.contains("com.lanrato.sdk") && result.contains(":1001")
                && result.contains(":global"));
    }
}
