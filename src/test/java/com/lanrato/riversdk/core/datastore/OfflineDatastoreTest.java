/*
 * One end-to-end check of the offline datastore in leisure mode. The SDK starts against a server
 * that StandInServer runs in another JVM, and then the server is stopped. A role report is then
 * kept as a pending entry (status 0). After that the server comes back, the device gets internet,
 * and reportPendingEntries sends entries until none are pending. Progress is awaited by polling
 * the log and the DAO count while running the main looper.
 */
package com.lanrato.riversdk.core.datastore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.SDKSettingKeys;
import com.lanrato.sdk.AtlasPluginDemoActivity;
import com.lanrato.sdk.SqUtil;
import com.lanrato.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineDatastoreTest {

    /**
     * True when any message logged under the tag starts with the given text.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, its clock too, until the entries waiting for upload number {@code count}. */
    private static long waitForPending(DatastoreDao dao, long count) throws InterruptedException {
        for (int i = 0; i < 200 && dao.getDataCountByStatus(0) != count; i++) {
            // Up to 200 rounds, each moving the looper clock 100 ms and sleeping 50 ms of real
            // time for other threads. The count is returned, not checked, so the caller's
            // assertion shows the value reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return dao.getDataCountByStatus(0);
    }

    /**
     * In leisure mode, a role report that cannot reach the server is kept, and sent with the
     * other kept entries once the server answers again.
     */
    @Test
    public void entriesKeptWhileTheHostFailsAreUploadedLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Unboxed at once, so the https.proxyPort property must be set; the server listens on that
        // port.
        int port = Integer.getInteger("https.proxyPort");
        Bundle leisureMode = new Bundle();
        leisureMode.putBoolean(SDKSettingKeys.OPEN_LEISURE_MODE, true);
        // Leisure mode lives in the SDKInformation singleton, so the finally block turns it off
        // again.
        SDKInformation.getInstance().getDataBundle().putBundle(leisureMode);
        Process server = StandInServer.startInOwnJvm(port);
        try {
            AtlasPluginDemoActivity activity = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
            // As in a new process: SqUtil sets the SDK up only while it has none.
            SqUtil.riverSDKApi = null;
            SqUtil.Init(activity);
            for (int i = 0; i < 200 && !logged(AtlasPluginDemoActivity.TAG, "----------sqSDKInit-------------"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            server.destroy();
            // Waiting for the process to end makes sure the report below cannot reach the server.
            server.waitFor();

            DatastoreDao dao = new DatastoreDao(app);
            SqUtil.reportServerCode("{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\"}");
            assertEquals(1, waitForPending(dao, 1));

            // The same port, so the SDK's requests reach the restarted server.
            server = StandInServer.startInOwnJvm(port);
            // The device is online again: what the SDK's network listener hears, it hands on here.
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
            shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
            DatastorePlugin.getInstance().reportPendingEntries(app);
            assertEquals(0, waitForPending(dao, 0));
        } finally {
            server.destroy();
            leisureMode.putBoolean(SDKSettingKeys.OPEN_LEISURE_MODE, false);
            SDKInformation.getInstance().getDataBundle().putBundle(leisureMode);
            UnitySplashSDK.getInstance().onHideSplash();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
